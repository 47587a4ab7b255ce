package com.hihonor.hwdetectrepair.commonlibrary.connection.callback;

/**
 * 离线上传回调接口
 *
 */
public interface ConnectorCallbackOffline {
    /**
     * response msg
     * @param filePathAbsolute filePath
     * @param msg msg <T> msg
     */
    void onServerResponse(String filePathAbsolute,String msg);
}
