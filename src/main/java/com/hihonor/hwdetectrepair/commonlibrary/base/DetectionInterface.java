package com.hihonor.hwdetectrepair.commonlibrary.base;

/**
 * detection interface
 *
 */
public interface DetectionInterface {

    /**
     * Self-detection type:0.
     */
    int SELF_DETECTION_TYPE = 0;

    /**
     * Remote detection type:1.
     */
    int REMOTE_DETECTION_TYPE = 1;

    /**
     * Side detection type:2.
     */
    int SIDE_DETECTION_TYPE = 2;

    /**
     * Smart notification detection type:3.
     */
    int SMART_NOTIFY_DETECTION_TYPE = 3;
}
