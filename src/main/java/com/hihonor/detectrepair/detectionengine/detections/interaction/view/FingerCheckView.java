/*
 * Fingerprint-touch check screen whose start and ignore buttons are set during DetectView's
 * construction through setResultButtonContent. Every state hook shows the same start tip as the
 * title, hides the notice and keeps the vertical bottom area. Only the fail hook uses a different
 * indicator image.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.detectionengine.R;

public class FingerCheckView extends DetectView {
    private static final String TAG = "FingerCheckView";

    public FingerCheckView(Context context) {
        super(context);
    }

    public FingerCheckView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setResultButtonContent() {
        // Runs from the base constructor, so the buttons are labelled before any state change.
        showStartDetectButton(R.string.dt_mmi_start_check, R.string.ignore_check);
    }

    @Override
    protected void changeToReadyViewImp() {
        // View.GONE as the notice argument hides the notice that changeToReadyView has just made
        // visible.
        setText(R.string.dt_mmi_tp_touch_start_tip, View.GONE);
        setImageRes(R.drawable.dt_ic_fingertouch_quick);
        setBottomArea(FLAG_SHOW_VERTICAL_AREA);
    }

    @Override
    protected void changeToDetectingViewImp() {
        setText(R.string.dt_mmi_tp_touch_start_tip, View.GONE);
        setImageRes(R.drawable.dt_ic_fingertouch_quick);
        setBottomArea(FLAG_SHOW_VERTICAL_AREA);
    }

    @Override
    protected void changeToDetectSuccImp() {
        setText(R.string.dt_mmi_tp_touch_start_tip, View.GONE);
        setImageRes(R.drawable.dt_ic_fingertouch_quick);
        setBottomArea(FLAG_SHOW_VERTICAL_AREA);
    }

    @Override
    protected void changeToDetectFailImp() {
        setText(R.string.dt_mmi_tp_touch_start_tip, View.GONE);
        setImageRes(R.drawable.dt_mmi_fingertouch);
        setBottomArea(FLAG_SHOW_VERTICAL_AREA);
    }
}
