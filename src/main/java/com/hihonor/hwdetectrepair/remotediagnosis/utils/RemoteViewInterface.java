package com.hihonor.hwdetectrepair.remotediagnosis.utils;

/**
 * A remote test screen as its presenter sees it.
 */
public interface RemoteViewInterface {
    /**
     * All requested items have run.
     *
     * @param result 0 when the log capture and upload ran, else 1
     */
    void onDetectFinished(int result);

    /**
     * An item is about to run.
     *
     * @param name item name
     */
    void updateDetectProcess(String name);
}
