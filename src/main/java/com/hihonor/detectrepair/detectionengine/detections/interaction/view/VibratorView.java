/*
 * Builds the vibration motor check screens. setResultButtonContent registers seven entries, each
 * an index from 1 to 7 with a result code and label. It then passes entries to
 * setDetectResultButton with the second slot hidden. The detecting screen shows yes/no buttons
 * unless isTestFromDdt() returns true. The success and fail screens change only when it returns
 * false.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;

/**
 * Vibrator ui view
 *
 */
public class VibratorView extends DetectView {
    /**
     * Result codes handed to setResourceAlight: 1 normal, 2 no vibration, 3 weak, 4 noisy and
     * weak, 5 does not stop.
     */
    private static final int RESULT_NORMAL = 1;

    private static final int RESULT_NOT_VIBRATE = 2;

    private static final int STRING_INDEX = 2;

    private static final int RESULT_VIBRATION_WEAK = 3;

    private static final int RESULT_VIBRATION_NOISE = 4;

    private static final int RESULT_VIBRATION_ALWAYS_ON = 5;

    public VibratorView(Context context) {
        super(context);
    }

    public VibratorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setResultButtonContent() {
        setResourceAlight(1, RESULT_NORMAL, R.string.dt_mmi_manual_normal);
        // Index 2 takes the literal 3, the same value as RESULT_VIBRATION_WEAK.
        setResourceAlight(2, 3, R.string.dt_vibrator_bn_dialog_vibration_weak);
        setResourceAlight(3, RESULT_NOT_VIBRATE, R.string.dt_vibrator_bn_dialog_not_vibrate);
        setResourceAlight(4, RESULT_VIBRATION_NOISE, R.string.dt_vibrator_bn_dialog_vibration_noise_and_weak);
        setResourceAlight(RESULT_VIBRATION_ALWAYS_ON, RESULT_VIBRATION_ALWAYS_ON,
                R.string.dt_vibrator_bn_dialog_vibration_not_stop);
        // Indices 6 and 7 repeat the normal and no-vibration codes and labels under new indices.
        setResourceAlight(6, RESULT_NORMAL, R.string.dt_mmi_manual_normal);
        setResourceAlight(7, RESULT_NOT_VIBRATE, R.string.dt_vibrator_bn_dialog_not_vibrate);
        // Reads mResultStrs at positions 1, 2, 4 and 5, with View.GONE in the second slot.
        setDetectResultButton(mResultStrs.get(RESULT_NORMAL), View.GONE, mResultStrs.get(RESULT_NOT_VIBRATE),
            mResultStrs.get(4), mResultStrs.get(RESULT_VIBRATION_ALWAYS_ON));
    }

    @Override
    protected void changeToReadyViewImp() {
        setText(R.string.dt_mmi_manual_motor_start, View.GONE);
        setImageRes(R.drawable.dt_mmi_vibrator);
        setBottomArea(0);
    }

    @Override
    protected void changeToDetectingViewImp() {
        setImageRes(R.drawable.dt_mmi_vibrator);
        setText(R.string.dt_mmi_manual_motor_start, View.GONE);
        // In quick intelligent detection only the image changes. The text is set to the same
        // string again.
        if (DetectHelper.isQuickIntelligentDetection()) {
            setImageRes(R.drawable.dt_ic_vibrator);
            setText(R.string.dt_mmi_manual_motor_start, View.GONE);
        }
        if (isTestFromDdt()) {
            setBottomArea(2);
        } else {
            setHorizontalButton(R.string.dt_mmi_manual_motor_yes, R.string.dt_mmi_manual_motor_no, View.GONE, View.GONE);
            setBottomArea(1);
        }
    }

    @Override
    protected void changeToDetectSuccImp() {
        if (!isTestFromDdt()) {
            setImageRes(R.drawable.dt_ic_noproplem);
            setHorizontalButton(View.GONE, View.GONE, R.string.dt_mmi_tryagain1, View.GONE);
            setBottomArea(1);
            setText(View.GONE, R.string.dt_mmi_remarks);
        }
    }

    @Override
    protected void changeToDetectFailImp() {
        if (!isTestFromDdt()) {
            setImageRes(R.drawable.dt_ic_caveat);
            setBottomArea(1);
            setHorizontalButton(View.GONE, View.GONE, R.string.dt_mmi_tryagain1, R.string.dt_mmi_more_services);
            // Formats the fail string with the numbers 1 and 2.
            setAdvice(String.format(getString(R.string.dt_mmi_fail), 1, 2));
        }
    }
}
