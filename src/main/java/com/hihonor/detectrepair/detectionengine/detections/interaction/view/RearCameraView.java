/*
 * Builds the rear camera check's ready screen. It shows start and ignore buttons, hides the touch
 * notice, sets the rear camera image, and then fills the title and notice with strings from
 * mContext. The detecting, success, fail and result-button hooks are empty.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * rear camera view
 *
 */
public class RearCameraView extends DetectView {
    private static final String TAG = "RearCameraView";

    /**
     * Passed as the format argument of the notice string, so its placeholder reads 3.
     */
    private static final int TIME_THREE = 3;

    /**
     * Both constructors leave the context in DetectView's mContext, so the ready view can set its
     * texts either way.
     */
    public RearCameraView(@NonNull Context context) {
        // Passes a null AttributeSet, so both constructors reach the same superclass constructor.
        this(context, null);
    }

    public RearCameraView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void changeToReadyViewImp() {
        setBottomArea(2);
        showStartDetectButton(R.string.start_check, R.string.ignore_check);
        TextView touchTip = findViewById(R.id.tv_touch_notice);
        touchTip.setVisibility(View.GONE);
        setImageRes(R.drawable.dt_ic_camera_rear_quick);
        // The buttons and image are already set. With no context the method returns early and only
        // the two texts stay unset.
        if (mContext == null) {
            Log.e(TAG, "changeToReadyViewImp null context");
            return;
        }
        setText(mTitleTextView, mContext.getString(R.string.dt_mmi_manual_test_rear_camera_start_title));
        // getString with an argument formats the resource, so a placeholder such as %d becomes 3.
        setText(mNoticeTextView, mContext.getString(R.string.dt_mmi_manual_camera_start_new, TIME_THREE));
    }

    @Override
    protected void changeToDetectSuccImp() {

    }

    @Override
    protected void changeToDetectFailImp() {

    }

    @Override
    protected void changeToDetectingViewImp() {

    }

    @Override
    protected void setResultButtonContent() {

    }
}
