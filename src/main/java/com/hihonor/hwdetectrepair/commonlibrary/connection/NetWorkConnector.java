package com.hihonor.hwdetectrepair.commonlibrary.connection;

import java.net.SocketTimeoutException;
import java.util.Map;

/**
 * 供others模块上层app复用的云连接口
 *
 */
public interface NetWorkConnector {
    /**
     * 发送同步HTTP POST请求
     * @param baseUrl 域名地址baseurl
     * @param method getDetectionByCode或setDetectionResult
     * @param data 上报结果的数据
     * @param httpCallBack 回调
     * @throws SocketTimeoutException 网络连接异常
     */
    void syncFaultTree(String baseUrl, final String method, final String data, HttpCallBack httpCallBack)
        throws SocketTimeoutException;

    /**
     * 发送同步HTTP POST multipart/form-data请求
     *
     * @param baseUrl       域名地址baseurl
     * @param params        相关参数
     * @param fileName      上传文件名
     * @param statusCallBack 回调
     * @throws SocketTimeoutException 网络连接异常
     */
    void syncUpload(String baseUrl, Map<String, String> params, String fileName, HttpCallBack statusCallBack)
        throws SocketTimeoutException;

    /**
     * 发送同步HTTP POST multipart/form-data请求
     *
     * @param baseUrl       域名地址baseurl
     * @param params        相关参数
     * @param httpCallBack 回调
     * @throws SocketTimeoutException 网络连接异常
     */
    void syncUpload(String baseUrl, Map<String, String> params, HttpCallBack httpCallBack) throws
            SocketTimeoutException;
}
