package com.hihonor.detectrepair.detectionengine.detections.interaction.view;

/**
 * listener of touch callback
 *
 */
public interface TouchViewListener {
    /**
     * touch finish
     */
    void touchFinish();

    /**
     * get raw point info
     *
     * @param rawX x location
     * @param rawY y location
     */
    void touchRawXy(float rawX, float rawY);
}
