package com.hihonor.hwdetectrepair.commonbase.common;

/**
 * DetectResultListener
 *
 */
public interface DetectResultListener {
    /**
     * Detect fragment result
     *
     * @param reqId  the request id
     * @param result the result
     * @param index  the index
     */
    void onDetectFragmentResult(String reqId, ResultRecord result, String index);
}
