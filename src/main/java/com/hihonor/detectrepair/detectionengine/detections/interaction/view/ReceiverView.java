/*
 * Builds the earpiece check screens. setResultButtonContent pairs four entry indices with result
 * codes and labels, then passes four mResultStrs entries to setDetectResultButton. In quick
 * intelligent detection, the detecting screen swaps in a two-choice yes/no set. The success and
 * failure screens change only when isTestFromDdt() returns false.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;

/**
 * Receiver ui view
 *
 */
public class ReceiverView extends DetectView {
    /**
     * Result codes handed to setResourceAlight: 0 normal, 1 no sound, 2 too quiet, 3 noisy, 4
     * forced failure.
     */
    private static final int NORMAL = 0;

    /**
     * Description: Receive result
     *
     */
    private static final int FORCE_FAIL = 4;

    private static final int STRING_INDEX = 2;
    private static final int NO_VOICE = 1;
    private static final int LOW_VOICE = 2;
    private static final int NOISE = 3;

    public ReceiverView(Context context) {
        super(context);
    }

    public ReceiverView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setResultButtonContent() {
        // The index order differs from the code order: index 1 maps to code 0, index 2 to code 3
        // (noisy), index 3 to code 2 (too quiet), and index 4 to code 1 (no sound).
        setResourceAlight(1, NORMAL, R.string.dt_mmi_manual_normal);
        setResourceAlight(STRING_INDEX, NOISE, R.string.dt_mmi_manual_noisy);
        setResourceAlight(3, LOW_VOICE, R.string.dt_mmi_manual_too_small);
        setResourceAlight(FORCE_FAIL, NO_VOICE, R.string.dt_mmi_manual_nosound);
        // Reads mResultStrs at positions 0, 3, 2, 1 in that order and passes View.GONE for the
        // fifth slot.
        setDetectResultButton(mResultStrs.get(0), mResultStrs.get(3), mResultStrs.get(STRING_INDEX),
            mResultStrs.get(1), View.GONE);
    }

    @Override
    protected void changeToReadyViewImp() {
        setBottomArea(0);
        setText(R.string.dt_mmi_manual_earpiece_start, R.string.dt_mmi_manual_earpiece_tips);
        setImageRes(R.drawable.dt_mmi_receiver);
    }

    @Override
    protected void changeToDetectingViewImp() {
        setImageRes(R.drawable.dt_mmi_receiver);
        // Both branches below end with a setText call for the speaker title and notice, which
        // follows this earpiece text.
        setText(R.string.dt_mmi_manual_earpiece_start, View.GONE);
        if (DetectHelper.isQuickIntelligentDetection()) {
            setNewSelfDetectView();
        } else {
            setText(R.string.dt_mmi_manual_speaker_title, R.string.dt_mmi_manual_speaker_notice);
        }
        // Runs after either branch, so the detecting screen always uses bottom area 2.
        setBottomArea(2);
    }

    /**
     * Re-registers indices 1 and 2 with codes 0 and 1 (yes and no) and shows only mResultStrs
     * positions 0 and 1. The other three slots get View.GONE.
     */
    private void setNewSelfDetectView() {
        setResourceAlight(1, 0, R.string.dt_mmi_check_yes);
        setResourceAlight(STRING_INDEX, 1, R.string.dt_mmi_check_no);
        setDetectResultButton(mResultStrs.get(0), mResultStrs.get(1), View.GONE,
            View.GONE, View.GONE);
        setText(R.string.dt_mmi_manual_speaker_title, R.string.dt_mmi_manual_speaker_notice);
        setImageRes(R.drawable.dt_ic_receiver);
    }

    @Override
    protected void changeToDetectSuccImp() {
        if (!isTestFromDdt()) {
            setBottomArea(1);
            setHorizontalButton(View.GONE, View.GONE, R.string.dt_mmi_tryagain1, View.GONE);
            setText(View.GONE, R.string.dt_mmi_remarks);
            setImageRes(R.drawable.dt_ic_noproplem);
        }
    }

    @Override
    protected void changeToDetectFailImp() {
        if (!isTestFromDdt()) {
            setBottomArea(1);
            setHorizontalButton(View.GONE, View.GONE, R.string.dt_mmi_tryagain1, R.string.dt_mmi_more_services);
            // STRING_INDEX acts here only as the number 2, so the fail string is formatted with 1
            // and 2.
            setAdvice(String.format(getString(R.string.dt_mmi_fail), 1, STRING_INDEX));
            setImageRes(R.drawable.dt_ic_caveat);
        }
    }
}
