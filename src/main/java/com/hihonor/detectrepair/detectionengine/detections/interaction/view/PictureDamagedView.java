/*
 * Shows the picture image and texts for one of two checks, chosen by mUiType: the value 1 means
 * the SD-card check and any other value means the picture crack check. The type picks both the
 * texts and the bottom-area layout for the ready and detecting states. setStepFlag replaces the
 * type, so the next state change follows the new value. isTestFromDdt is forced to true.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.view.View;

import com.hihonor.detectrepair.detectionengine.R;

/**
 * sdcard and picture view
 *
 */
public class PictureDamagedView extends DetectView {
    /**
     * The only mUiType value that selects the SD-card texts. Every other value takes the picture
     * branch.
     */
    private static final int SD_CARD_DETECT = 1;

    private int mUiType;

    public PictureDamagedView(Context context, int uiType) {
        super(context);
        this.mUiType = uiType;
    }

    /**
     * set change stepflag
     *
     * @param flag change stepflag
     */
    public void setStepFlag(int flag) {
        // Takes effect only on the next call to a change-to hook. Nothing already on screen is
        // redrawn here.
        this.mUiType = flag;
    }

    @Override
    protected void changeToReadyViewImp() {
        setImageRes(R.drawable.dt_ic_picture);
        if (mUiType == SD_CARD_DETECT) {
            setText(R.string.dt_sd_card_checking, View.GONE);
            setBottomArea(0);
        } else {
            // Only the picture branch sets up a start button. The SD-card branch shows its
            // checking text straight away with bottom area 0.
            setHorizontalButton(R.string.start_check, View.GONE, View.GONE, View.GONE);
            setText(R.string.dt_picture_crack_check, View.GONE);
            setBottomArea(1);
        }
        // Runs in both branches, so the circle image never takes clicks on this screen.
        findViewById(R.id.circle_image).setClickable(false);
    }

    @Override
    protected void changeToDetectSuccImp() {

    }

    @Override
    protected void changeToDetectFailImp() {

    }

    @Override
    protected void changeToDetectingViewImp() {
        // The SD-card branch repeats its ready text. The picture branch switches to its checking
        // text and passes View.GONE in place of the start and ignore texts.
        if (mUiType == SD_CARD_DETECT) {
            setText(R.string.dt_sd_card_checking, View.GONE);
        } else {
            setText(R.string.dt_picture_crack_checking, View.GONE);
            showStartDetectButton(View.GONE, View.GONE);
        }
    }

    @Override
    protected void setResultButtonContent() {

    }

    @Override
    public boolean isTestFromDdt() {
        return true;
    }
}
