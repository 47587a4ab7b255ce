/*
 * Displays how to unlock a SIM, taking the text from the intent's "PIN" string extra and showing
 * it in tv_content; the up button closes the activity. Without that extra the layout's own text
 * stays.
 */
package com.hihonor.hwdetectrepair.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Resources;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseActivity;

public class HowToUnlockSimActivity extends BaseActivity {
    private static final String TAG = "HowToUnlockSimActivity";

    private static final String PIN = "PIN";

    private TextView mContentTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_sim);
        initActionBar();
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        if (intent == null) {
            Log.i(TAG, "intent is null");
            return;
        }
        // Reading an extra unparcels the intent's bundle, which can throw BadParcelableException;
        // that and a missing resource are logged and leave the view unchanged.
        try {
            String pin = intent.getStringExtra(PIN);
            if (pin != null) {
                mContentTextView = findViewById(R.id.tv_content);
                mContentTextView.setText(pin);
            }
        } catch (BadParcelableException error) {
            Log.e(TAG, "BadParcelableException");
        } catch (Resources.NotFoundException error) {
            Log.e(TAG, "not found text");
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            Log.e(TAG, "mActionBar is null");
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getTitle());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as consumed because true is returned for all of them; only home
        // finishes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            Log.i(TAG, "enter defalut message id is:" + item.getItemId());
        }
        return true;
    }
}
