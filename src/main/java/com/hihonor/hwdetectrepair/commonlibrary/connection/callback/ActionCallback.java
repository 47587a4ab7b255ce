package com.hihonor.hwdetectrepair.commonlibrary.connection.callback;

/**
 * 处理请求结果回调接口
 */
public interface ActionCallback {
    /**
     * 处理结果
     * @param result boolean
     */
    void onResult(boolean result);
}
