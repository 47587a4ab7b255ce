package com.hihonor.hwdetectrepair.commonbase.common;

import android.app.Activity;

import java.util.List;
import java.util.Map;

/**
 * HwDetectRepair api alternating interface
 */
public interface DetectInterface {
    /**
     * Start automatic detection
     *
     * @param items    Items to be checked
     * @param callback the listener
     * @param timeOut  the timeout
     */
    void startDetections(List<String> items, DetectionListenerInterface callback, int timeOut);

    /**
     * Start manual detection for no callback
     *
     * @param faultId the fault id
     * @param activity the activity
     * @param index the index
     * @param detectActivityListener the error listener
     */
    void startInteractionDetection(String faultId, Activity activity, int index, LoadDetectActivityListener detectActivityListener);

    /**
     * Start manual detection for with callback
     *
     * @param reqeustId the fault id
     * @param faultId   the activity
     * @param context   the index
     * @param index     the request id
     */
    boolean startManualDetection(String reqeustId, Activity faultId, int context, String index);

    /**
     * Overload of the manual entry point that takes a list of items and a map of extra parameters;
     * failures are reported through the error listener, not a result callback.
     */
    void startInteractionDetection(List<String> itemsList, Activity fragmentActivity, int requestId, Map<String, Object> paramas, LoadDetectActivityListener detectActivityListener);
}
