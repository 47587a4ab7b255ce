package com.hihonor.detectrepair.detectionengine.detections.interaction.tpview;

/**
 * ItpTouchListener
 *
 */
public interface ItpTouchListener {
    /**
     * on Normal touched
     */
    void onTouchedNormal();

    /**
     * on Error touched
     */
    void onTouchedError();

    /**
     * on Detect End
     */
    void onDetectEnd();
}
