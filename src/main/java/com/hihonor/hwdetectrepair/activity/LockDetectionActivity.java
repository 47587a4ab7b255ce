/*
 * Shows a screen that offers to start a lock-related detection flow. On creation it inflates the
 * layout, clears the fullscreen window flag so the status bar is visible, evens out the two
 * buttons' widths, then wires them. The start button opens AvailableWlanActivity and closes this
 * screen, and the cancel button just closes it.
 */
package com.hihonor.hwdetectrepair.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class LockDetectionActivity extends LockDetectionBaseActivity {
    private static final String TAG = "WifiConnectActivity";
    private static final int INIT_BUTTON_LIST_SIZE = 2;
    private Button mStartButton;
    private Button mCancleButton;
    /**
     * Holds the start and cancel buttons, in that order, so ViewUtils can size them as one group.
     */
    private List<Button> mVerticalButtons = new ArrayList<Button>(INIT_BUTTON_LIST_SIZE);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_detection);
        showStatusBar();
        // Runs after setContentView because the buttons are looked up in the inflated layout, and
        // before setButtonsListener, which reads the fields it fills.
        initButtonsWidth();
        setButtonsListener();
    }

    private void showStatusBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // The inverted mask clears only the fullscreen bit, and every other window flag keeps its
        // value.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
    }

    private void initButtonsWidth() {
        mStartButton = findViewById(R.id.id_start);
        mCancleButton = findViewById(R.id.id_cancel);
        mVerticalButtons.add(mStartButton);
        mVerticalButtons.add(mCancleButton);
        ViewUtils.setButtonMinWidth(mVerticalButtons);
    }

    private void setButtonsListener() {
        if (mStartButton != null) {
            mStartButton.setOnClickListener(v -> {
                Intent intent = new Intent(LockDetectionActivity.this, AvailableWlanActivity.class);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "can not get Activity");
                }
                // Runs even when the launch fails, so the screen closes either way.
                finish();
            });
        }
        if (mCancleButton != null) {
            mCancleButton.setOnClickListener(v -> {
                finish();
            });
        }
    }
}
