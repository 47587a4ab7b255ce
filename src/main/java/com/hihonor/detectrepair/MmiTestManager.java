/*
 * Wraps four vendor HIDL transactions: setting a backlight, reading a display info string, reading
 * a battery info string and writing display OEM info. Each public method calls a private static
 * synchronized helper and turns an UnsupportedOperationException into a failure value of -1 or "".
 * Each helper builds HidlCallArgs with a request action that writes arguments into the parcel
 * through reflective CompatUtils calls. A reply action copies results into HidlUtil.HidlReturn
 * holders, which the helper checks after HidlUtil.callHidlMethod returns. All helpers lock on the
 * class, so only one of these transactions runs at a time.
 */
package com.hihonor.detectrepair;

import com.hihonor.detectrepair.detectionengine.utils.HidlCallArgs;
import com.hihonor.detectrepair.detectionengine.utils.HidlUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

/**
 * AI 管家特有测试项工具类
 */
public class MmiTestManager {
    /**
     * 日志标识
     */
    private static final String TAG = MmiTestManager.class.getSimpleName();

    private static final String LIGHT_SERVICE_FULL_NAME = "vendor.huawei.hardware.light@2.0::ILight";

    private static final String POWER_SERVICE_FULL_NAME = "vendor.huawei.hardware.power@1.0::IHWPower";

    private static final String DISPLAY_SERVICE_FULL_NAME = "vendor.huawei.hardware.hwdisplay@1.0::IDisplay";

    private static final String DISPLAY_SERVICE_V_1_1_FULL_NAME = "vendor.huawei.hardware.hwdisplay@1.1::IDisplay";

    /**
     * Each transaction code pairs with one service name: 11 with power, 21 with display 1.0, 5
     * with light and 25 with display 1.1.
     */
    private static final int TRANSACT_CODE_GET_BATTERY_SN = 11;

    private static final int TRANSACT_CODE_GET_TP_LCD_SN = 21;

    private static final int TRANSACT_CODE_SET_LIGHT = 5;

    private static final int WRITE_DISPLAY_OEM_INFO_ACT_CODE = 25;

    private MmiTestManager() {
    }

    /**
     * 设置屏幕背光亮度
     *
     * @param lightType 背光类型
     * @param color 亮度值
     *
     * @return 0:setLightBrightness is successful，他非0值设置失败
     *         - 0 success
     *         - -1 fail
     */
    public static int setLightBrightness(int lightType, int color) {
        // Preset to -1 so a helper that throws still leaves the caller with the failure value.
        int ret = -1;
        try {
            ret = setLightBrightnessByHidl(lightType, color);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "light hidl call fail");
        }
        return ret;
    }

    private static synchronized int setLightBrightnessByHidl(int lightType, int color) {
        HidlCallArgs hidlCallArgs = new HidlCallArgs();
        // The two int32 values are written in this order, lightType first and then color.
        hidlCallArgs.setRequestAction(obj -> {
            CompatUtils.invokeMethod("writeInt32", obj, new Object[]{lightType});
            CompatUtils.invokeMethod("writeInt32", obj, new Object[]{color});
        });
        HidlUtil.HidlReturn hidlReturn = new HidlUtil.HidlReturn();
        // The holder stays null unless the reply action runs and readInt32 yields an Integer.
        hidlCallArgs.setReplyAction(obj
                -> hidlReturn.setReturnObj(CompatUtils.invokeMethod("readInt32", obj, (Object[]) null)));
        try {
            // A failed call is only logged here, so control falls through to the result check
            // below.
            HidlUtil.callHidlMethod(LIGHT_SERVICE_FULL_NAME, TRANSACT_CODE_SET_LIGHT, 0, hidlCallArgs);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "set light error");
        }
        // MTK 平台始终按成功处理
        if ("MTK".equals(PlatformUtils.getChipType())) {
            return 0;
        }
        // A reply of 0 returns 0, and any other Integer reply is returned unchanged. If no reply
        // was read, the holder is null and the result is -1.
        return (hidlReturn.getReturnObj() instanceof Integer) ? (Integer) hidlReturn.getReturnObj() : -1;
    }

    /**
     * 获取tp/lcd sn
     *
     * @param type 类型
     *
     * @return empty string if get fail; the sn if get success
     */
    public static String displayGetInfo(int type) {
        String ret = "";
        try {
            ret = getDisplayInfoByHidl(type);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "get display info by hidl fail");
        }
        return ret;
    }

    private static synchronized String getDisplayInfoByHidl(int type) {
        HidlCallArgs hidlCallArgs = new HidlCallArgs();
        // The request carries only a fixed 0. The caller's type goes to callHidlMethod as its
        // integer argument.
        hidlCallArgs.setRequestAction(obj -> CompatUtils.invokeMethod("writeInt32", obj, new Object[] {0}));
        HidlUtil.HidlReturn res = new HidlUtil.HidlReturn();
        HidlUtil.HidlReturn stringRes = new HidlUtil.HidlReturn();
        // The status int32 is read first, and the string is read only when the status is 0. Any
        // other status leaves both holders null.
        hidlCallArgs.setReplyAction(obj -> {
            Object readInt = CompatUtils.invokeMethod("readInt32", obj, (Object[]) null);
            if (readInt instanceof Integer) {
                if ((Integer) readInt == 0) {
                    res.setReturnObj(readInt);
                    stringRes.setReturnObj(CompatUtils.invokeMethod("readString", obj, (Object[]) null));
                }
            }
        });
        try {
            HidlUtil.callHidlMethod(DISPLAY_SERVICE_FULL_NAME, TRANSACT_CODE_GET_TP_LCD_SN, type, hidlCallArgs);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "fail get tplcd info");
        }
        // Both holders must be set for a string to come back. For example, a status of 3 or a
        // missing reply gives "".
        return (res.getReturnObj() instanceof Integer && stringRes.getReturnObj() instanceof String)
                ? (String) stringRes.getReturnObj() : "";
    }

    /**
     * batteryGetInfo
     *
     * @param capacity battery percentage
     * @param key battery param
     * @return batteryInfor
     */
    public static String batteryGetInfo(int capacity, String key) {
        String ret = "";
        try {
            ret = getBatteryInfoByHidl(capacity, key);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "get battery info by hidl fail");
        }
        return ret;
    }

    private static synchronized String getBatteryInfoByHidl(int capacity, String key) {
        HidlCallArgs hidlCallArgs = new HidlCallArgs();
        hidlCallArgs.setRequestAction(obj -> {
            CompatUtils.invokeMethod("writeInt32", obj, new Object[] {0});
            // The battery key is written as a string after the leading int32 0.
            CompatUtils.invokeMethod("writeString", obj, new Object[] {key});
        });
        HidlUtil.HidlReturn res = new HidlUtil.HidlReturn();
        HidlUtil.HidlReturn stringRes = new HidlUtil.HidlReturn();
        hidlCallArgs.setReplyAction(obj -> {
            Object readInt32 = CompatUtils.invokeMethod("readInt32", obj, (Object[]) null);
            // Unlike the display helper, this stores the status whatever its value. The string
            // holder is still filled only on status 0, so the outcome matches.
            res.setReturnObj(readInt32);
            if (readInt32 instanceof Integer) {
                if ((Integer) readInt32 == 0) {
                    stringRes.setReturnObj(CompatUtils.invokeMethod("readString", obj, (Object[]) null));
                }
            }
        });
        try {
            // The capacity goes to callHidlMethod as its integer argument, not into the request
            // parcel.
            HidlUtil.callHidlMethod(POWER_SERVICE_FULL_NAME, TRANSACT_CODE_GET_BATTERY_SN, capacity, hidlCallArgs);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "fail get battery info");
        }
        return (res.getReturnObj() instanceof Integer && stringRes.getReturnObj() instanceof String)
                ? (String) stringRes.getReturnObj() : "";
    }

    /**
     * Write display oem info
     *
     * @return {@code 0} if write oem info successful
     *         - -1 fail
     */
    public static int writeDisplayOemInfo() {
        int ret = -1;
        try {
            ret = writeDisplayOemInfoByHidl();
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "write display oem info fail");
        }
        return ret;
    }

    private static synchronized int writeDisplayOemInfoByHidl() {
        HidlCallArgs hidlCallArgs = new HidlCallArgs();
        // The request is a single int32 0 with no caller input.
        hidlCallArgs.setRequestAction(obj -> CompatUtils.invokeMethod("writeInt32", obj, new Object[] {0}));
        HidlUtil.HidlReturn res = new HidlUtil.HidlReturn();
        hidlCallArgs.setReplyAction(obj ->
                res.setReturnObj(CompatUtils.invokeMethod("readInt32", obj, (Object[]) null)));
        try {
            HidlUtil.callHidlMethod(DISPLAY_SERVICE_V_1_1_FULL_NAME, WRITE_DISPLAY_OEM_INFO_ACT_CODE, 0,
                    hidlCallArgs);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "fail write display oem info");
        }

        // Any Integer reply is passed through as is, so the service's own nonzero codes reach the
        // caller. If no reply was read, the result is -1.
        return res.getReturnObj() instanceof Integer ? (Integer) res.getReturnObj() : -1;
    }
}
