package com.hihonor.hwdetectrepair.commonlibrary.connection.callback;

/**
 * connection回调接口
 *
 */
public interface ConnectorCallback {
    /**
     * response msg
     * @param msg msg <T> msg
     */
    void onServerResponse(String msg);
}
