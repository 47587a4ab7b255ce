/*
 * Fingerprint check screen that sets its content only in the ready state: the touch notice is
 * hidden, the fingerprint icon and start tip are shown and the start and ignore buttons appear.
 * The other hooks are empty, and the overridden onDetectReady and onDetectSucc only call the base
 * behaviour.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.view.View;

import com.hihonor.detectrepair.detectionengine.R;

public class FingerprintView extends DetectView {
    private static final String TAG = "FingerprintView";

    public FingerprintView(Context context) {
        super(context);
    }

    @Override
    public void onDetectReady() {
        super.onDetectReady();
    }

    @Override
    public void onDetectSucc() {
        super.onDetectSucc();
    }

    @Override
    protected void setResultButtonContent() {
    }

    @Override
    protected void changeToReadyViewImp() {
        // Hides the touch notice that changeToReadyView shows whenever the DDT flag is off.
        findViewById(R.id.tv_touch_notice).setVisibility(GONE);
        setImageRes(R.drawable.dt_ic_fingerprint);
        setText(R.string.dt_manual_initial_fingerprint_start_tip, View.GONE);
        showStartDetectButton(R.string.start_check, R.string.ignore_check);
        setBottomArea(FLAG_SHOW_VERTICAL_AREA);
    }

    @Override
    protected void changeToDetectingViewImp() {

    }

    @Override
    protected void changeToDetectSuccImp() {

    }

    @Override
    protected void changeToDetectFailImp() {

    }
}
