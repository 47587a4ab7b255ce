/*
 * Shows the picture image, a single start button and the video detection text when ready. While
 * detecting, it switches to the checking text and passes View.GONE for the start buttons. The
 * success, fail and result-button hooks are empty, and isTestFromDdt is forced to true.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.view.View;

import com.hihonor.detectrepair.detectionengine.R;

/**
 * Video Detection UI
 *
 */
public class VideoDetectView extends DetectView {
    public VideoDetectView(Context context) {
        super(context);
    }

    @Override
    protected void changeToReadyViewImp() {
        setImageRes(R.drawable.dt_ic_picture);
        setHorizontalButton(R.string.start_check, View.GONE, View.GONE, View.GONE);
        setText(R.string.dt_video_detection_text, View.GONE);
        setBottomArea(1);
    }

    @Override
    protected void changeToDetectingViewImp() {
        setText(R.string.checking, View.GONE);
        showStartDetectButton(View.GONE, View.GONE);
    }

    @Override
    protected void changeToDetectSuccImp() {

    }

    @Override
    protected void changeToDetectFailImp() {

    }

    @Override
    protected void setResultButtonContent() {

    }

    @Override
    public boolean isTestFromDdt() {
        // Fixed to true for every instance, whatever the caller sets up.
        return true;
    }
}
