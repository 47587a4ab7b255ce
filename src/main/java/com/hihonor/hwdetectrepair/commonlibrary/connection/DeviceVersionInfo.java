/*
 * Builds a holder of device description strings once, lazily, and hands the same instance to every
 * caller: a system version, the build product, the last IMEI digit, a device type and a
 * form-factor label. getInstance saves the context in a static field before creating the instance,
 * because getImeiLastNumInner reads that field. The context passed on later calls is ignored.
 */
package com.hihonor.hwdetectrepair.commonlibrary.connection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.util.Optional;

/**
 * 设备版本信息
 *
 */
public class DeviceVersionInfo {
    private static final String TAG = "DeviceVersionInfo";
    private static final String EMPTY_STRING = "";

    private String mEmuiVersion = null;
    private String mProductType = null;
    private String mImeiLastNum = null;
    private String mDeviceType = null;
    private String mSimpleProductInfo = null;

    /**
     * Created on the first getInstance call and never replaced, so the values read at that moment
     * last for the process.
     */
    private static DeviceVersionInfo sDeviceVersionInfo = null;

    private static Context sContext = null;

    private DeviceVersionInfo(String emuiVersion, String productType, String imeiLastNum, String deviceType,
        String simpleProductInfo) {
        mEmuiVersion =  emuiVersion;
        mProductType = productType;
        mImeiLastNum = imeiLastNum;
        mDeviceType = deviceType;
        mSimpleProductInfo = simpleProductInfo;
    }

    /**
     * 获取单实例
     *
     * @return DeviceVersionInfo
     */
    public static DeviceVersionInfo getInstance(Context context) {
        // The class lock makes the null check and the creation atomic, so concurrent first calls
        // still build one instance.
        synchronized (DeviceVersionInfo.class) {
            if (sDeviceVersionInfo == null) {
                // Must be assigned before getImeiLastNumInner runs below, since that method reads
                // sContext rather than taking a parameter.
                sContext = context;
                String emuiVersion = String.valueOf(CommonUtils.getEmuiVersion());
                sDeviceVersionInfo = new DeviceVersionInfo(
                    emuiVersion,
                    Build.PRODUCT,
                    getImeiLastNumInner(),
                    PlatformUtils.getDeviceType(),
                    PlatformUtils.getSimpleProductInfo());
            }
            return sDeviceVersionInfo;
        }
    }

    @SuppressLint("HardwareIds")
    private static String getImeiLastNumInner() {
        Optional telephonyManagerOptional = Utils.safeTypeConvert(sContext.getSystemService(Context.TELEPHONY_SERVICE),
                TelephonyManager.class);
        String deviceId = null;
        TelephonyManager telephonyManager = (TelephonyManager) telephonyManagerOptional.orElse(null);
        // No telephony service gives an empty string, unlike the "0" used when the IMEI itself is
        // unavailable.
        if (telephonyManager == null) {
            return "";
        }
        try {
            // getImei exists from API 26; on older releases deviceId stays null and falls through
            // to "0".
            if (Build.VERSION.SDK_INT >= 26) {
                deviceId = telephonyManager.getImei();
            }
        } catch (SecurityException ignore) {
            Log.e(TAG, "get device id exception");
        }

        if (deviceId == null) {
            Log.d(TAG, "device id is null: assign 0");
            deviceId = "0";
        } else {
            // Keeps only the final character, e.g. "12345" gives "5".
            deviceId = deviceId.substring(deviceId.length() - 1, deviceId.length());
        }
        Log.d(TAG, "device id last num: " + deviceId);
        return deviceId;
    }

    /**
     *
     * @return mEmuiVersion
     */
    public String getEmuiVersion() {
        return mEmuiVersion;
    }

    /**
     *
     * @return mProductType
     */
    public String getProductType() {
        return mProductType;
    }

    /**
     *
     * @return mImeiLastNum
     */
    public String getImeiLastNum() {
        return mImeiLastNum;
    }

    /**
     *
     * @return mDeviceType
     */
    public String getDeviceType() {
        return mDeviceType;
    }

    /**
     * 区分形态信息
     *
     * @return mSimpleProductInfo
     */
    public String getSimpleProductInfo() {
        return mSimpleProductInfo;
    }
}
