package com.hihonor.detectrepair.detectionengine.detections.function.sim;

/**
 * data clear listener.
 */
public interface EsimDataClearListener {
    /**
     * Called when clearing succeeded.
     */
    void clearSucc();
    /**
     * Called when clearing failed.
     */
    void clearFail();
}
