/*
 * Serializable holder for the device type, version string and a production value that are reported
 * during a config update. All three are set once in the constructor and read through getters.
 */
package com.hihonor.hwdetectrepair.smartnotify.config;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * 配置升级时回传的手机信息
 */
public class NotifyDeviceInfo implements Serializable {

    private static final long serialVersionUID = 6598065658658154597L;
    private String mDeviceType;
    private String mEmuiVersion;
    private String mProductionInfo;

    /**
     * 手机信息构造函数
     *
     * @param deviceType 设备类型
     * @param emuiVersion emui版本
     * @param imei 产品信息
     */
    public NotifyDeviceInfo(
            @NonNull String deviceType,
            @NonNull String emuiVersion,
            @NonNull String imei) {
        this.mDeviceType = deviceType;
        this.mEmuiVersion = emuiVersion;
        // The argument named imei is stored as mProductionInfo and returned by getProductionInfo.
        this.mProductionInfo = imei;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getEmuiVersion() {
        return mEmuiVersion;
    }

    public String getProductionInfo() {
        return mProductionInfo;
    }
}
