package com.hihonor.hwdetectrepair.commonbase.common;

/**
 * Detection listener
 *
 */

public interface DetectionListenerInterface {
    /**
     * Detection begin
     *
     * @param faultId the fault id
     */
    void onDetectionBegin(String faultId);

    /**
     * Detection complete.
     *
     * @param faultId the fault id
     * @param result the result
     */
    void onDetectionComplete(String faultId, ResultRecord result);

    /**
     * Called once all requested detections have finished, after the per-item completion callbacks.
     */
    void onFinished();
}
