package com.hihonor.hwdetectrepair.commonlibrary.connection;

/**
 * Receives either succ or fail for each request.
 */
public interface HttpCallBack {
    /**
     * 成功回调
     *
     * @param data 回调信息
     */
    void succ(String data);

    /**
     * 失败回调
     *
     * @param error 错误信息
     */
    void fail(NetError error);
}
