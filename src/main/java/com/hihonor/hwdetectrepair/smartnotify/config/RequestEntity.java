/*
 * Holds the request URL, interface name and HTTP method used by NotifyConfigUpdate for the config
 * check. The URL starts as baseUrl plus interfaceName, and setUrlWithRules can later append device
 * query parameters to it.
 */
package com.hihonor.hwdetectrepair.smartnotify.config;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.connection.DeviceVersionInfo;

/**
 * 画像配置文件请求实体，包含地址和请求方法
 */
public class RequestEntity {
    private static final String AND_TAG = "&";
    private static final String EQUAL_TAG = "=";
    private static final String QUESTION_TAG = "?";
    private String mConfigUrl;
    private String mMethod;
    private String mConnectionType;

    /**
     * 画像配置文件请求实体构造方法
     *
     * @param baseUrl 请求地址
     * @param interfaceName 请求动作
     * @param connectionDetail 请求方法
     */
    public RequestEntity(
            @NonNull String baseUrl,
            @NonNull String interfaceName,
            @NonNull String connectionDetail) {
        // Joined with no separator; for example, baseUrl "B/" and interfaceName "list" give
        // "B/list". mMethod keeps the bare name, which NotifyConfigUpdate uses for its call and
        // success counts.
        mConfigUrl = baseUrl + interfaceName;
        mMethod = interfaceName;
        mConnectionType = connectionDetail;
    }

    public String getConfigUrl() {
        return mConfigUrl;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getConnectionType() {
        return mConnectionType;
    }

    /**
     * url添加动态规则，例如emui版本，产品类型，IMEI尾号等
     *
     * @param deviceVersionInfo 手机信息
     */
    public void setUrlWithRules(DeviceVersionInfo deviceVersionInfo) {
        // Builds the query from the current mConfigUrl, e.g. "B/list" becomes
        // "B/list?emui_version=V&product_type=P&imei_last_num=N". The values are appended as
        // given, without URL encoding.
        StringBuilder builder = new StringBuilder(13);
        builder.append(mConfigUrl)
                .append(QUESTION_TAG)
                .append("emui_version")
                .append(EQUAL_TAG)
                .append(deviceVersionInfo.getEmuiVersion())
                .append(AND_TAG)
                .append("product_type")
                .append(EQUAL_TAG)
                .append(deviceVersionInfo.getProductType())
                .append(AND_TAG)
                .append("imei_last_num")
                .append(EQUAL_TAG)
                .append(deviceVersionInfo.getImeiLastNum());
        mConfigUrl = builder.toString();
    }
}
