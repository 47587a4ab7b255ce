/*
 * Static helpers that set a light's brightness, read display and battery information strings, and
 * write display OEM info through HIDL services named by fixed strings. Each public method calls a
 * synchronized private one and turns an UnsupportedOperationException into -1 or an empty string.
 * The private method fills a HidlCallArgs with a request action that writes the arguments and a
 * reply action that reads the results into HidlReturn holders. It then calls
 * HidlUtil.callHidlMethod with the service name, a transaction code and an int argument, and
 * finally inspects the holders. Parcel reads and writes go through CompatUtils.invokeMethod by
 * method name.
 */
package com.hihonor.hwdetectrepair;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.utils.CompatUtils;
import com.hihonor.hwdetectrepair.commonbase.utils.HidlCallArgs;
import com.hihonor.hwdetectrepair.commonbase.utils.HidlUtil;

public class MmiTestManager {
    private static final String DISPLAY_SERVICE_FULL_NAME = "vendor.huawei.hardware.hwdisplay@1.0::IDisplay";
    private static final String DISPLAY_SERVICE_V_1_1_FULL_NAME = "vendor.huawei.hardware.hwdisplay@1.1::IDisplay";
    private static final String LIGHT_SERVICE_FULL_NAME = "vendor.huawei.hardware.light@2.0::ILight";
    private static final String POWER_SERVICE_FULL_NAME = "vendor.huawei.hardware.power@1.0::IHWPower";
    private static final String TAG = "MmiTestManager";
    /**
     * The transaction codes select the service method and must match the codes the service
     * expects.
     */
    private static final int TRANSACT_CODE_GET_BATTERY_SN = 11;
    private static final int TRANSACT_CODE_GET_TP_LCD_SN = 21;
    private static final int TRANSACT_CODE_SET_LIGHT = 5;
    private static final int WRITE_DISPLAY_OEM_INFO_ACT_CODE = 25;

    /**
     * Private, so the class is used only through its static methods.
     */
    private MmiTestManager() {
    }

    /**
     * Returns the int status from the light service, or -1 when the call throws or no Integer is
     * read back.
     */
    public static int setLightBrightness(int light, int brightness) {
        try {
            return setLightBrightnessByHidl(light, brightness);
        } catch (UnsupportedOperationException unused) {
            Log.e(TAG, "light hidl call fail");
            return -1;
        }
    }

    /**
     * Static synchronized methods lock on the class, so the four HIDL helpers never run at the
     * same time. The request writes light, then brightness, as two int32 values.
     */
    private static synchronized int setLightBrightnessByHidl(int light, int brightness) {
        HidlCallArgs callArgs = new HidlCallArgs();
        callArgs.setRequestAction(parcel -> {
            CompatUtils.invokeMethod("writeInt32", parcel, new Object[]{Integer.valueOf(light)});
            CompatUtils.invokeMethod("writeInt32", parcel, new Object[]{Integer.valueOf(brightness)});
        });
        HidlUtil.HidlReturn hr = new HidlUtil.HidlReturn();
        // The lambda stores the status in the holder, because a lambda cannot assign to a local
        // variable.
        callArgs.setReplyAction(parcel -> hr.setReturnObj(CompatUtils.invokeMethod("readInt32", parcel, (Object[]) null)));
        try {
            HidlUtil.callHidlMethod("vendor.huawei.hardware.light@2.0::ILight", TRANSACT_CODE_SET_LIGHT, 0, callArgs);
        } catch (UnsupportedOperationException unused) {
            Log.e(TAG, "set light error");
        }
        // If the reply action never ran, for example because the call failed and was logged above,
        // the holder is empty and -1 is returned.
        if (hr.getReturnObj() instanceof Integer) {
            return ((Integer) hr.getReturnObj()).intValue();
        }
        return -1;
    }

    public static String displayGetInfo(int display) {
        try {
            return getDisplayInfoByHidl(display);
        } catch (UnsupportedOperationException unused) {
            Log.e(TAG, "get display info by hidl fail");
            return "";
        }
    }

    private static synchronized String getDisplayInfoByHidl(int display) {
        HidlCallArgs callArgs = new HidlCallArgs();
        // The request always carries a 0, whatever the display value; the display value goes to
        // callHidlMethod as its int argument.
        callArgs.setRequestAction(parcel -> CompatUtils.invokeMethod("writeInt32", parcel, new Object[]{Integer.valueOf(0)}));
        HidlUtil.HidlReturn hr1 = new HidlUtil.HidlReturn();
        HidlUtil.HidlReturn hr2 = new HidlUtil.HidlReturn();
        callArgs.setReplyAction(parcel -> {
            Object temp = CompatUtils.invokeMethod("readInt32", parcel, (Object[]) null);
            // The status and the string are stored only when the status is 0; a status of 3, for
            // example, leaves both holders empty, so the method returns "".
            if (temp instanceof Integer && ((Integer) temp).intValue() == 0) {
                hr1.setReturnObj(temp);
                hr2.setReturnObj(CompatUtils.invokeMethod("readString", parcel, (Object[]) null));
            }
        });
        try {
            HidlUtil.callHidlMethod("vendor.huawei.hardware.hwdisplay@1.0::IDisplay", TRANSACT_CODE_GET_TP_LCD_SN, display, callArgs);
        } catch (UnsupportedOperationException unused) {
            Log.e(TAG, "fail get tplcd info");
        }
        // Both holders must be set: an Integer status of 0 and a String read after it.
        if ((hr1.getReturnObj() instanceof Integer) && (hr2.getReturnObj() instanceof String)) {
            return (String) hr2.getReturnObj();
        }
        return "";
    }

    public static String batteryGetInfo(int batteryType, String requestInfo) {
        try {
            return getBatteryInfoByHidl(batteryType, requestInfo);
        } catch (UnsupportedOperationException unused) {
            Log.e(TAG, "get battery info by hidl fail");
            return "";
        }
    }

    private static synchronized String getBatteryInfoByHidl(int batteryType, String requestInfo) {
        HidlCallArgs callArgs = new HidlCallArgs();
        callArgs.setRequestAction(parcel -> {
            CompatUtils.invokeMethod("writeInt32", parcel, new Object[]{Integer.valueOf(0)});
            // The request writes 0, then requestInfo; batteryType goes to callHidlMethod as its
            // int argument.
            CompatUtils.invokeMethod("writeString", parcel, new Object[]{requestInfo});
        });
        HidlUtil.HidlReturn hr1 = new HidlUtil.HidlReturn();
        HidlUtil.HidlReturn hr2 = new HidlUtil.HidlReturn();
        callArgs.setReplyAction(parcel -> {
            Object temp = CompatUtils.invokeMethod("readInt32", parcel, (Object[]) null);
            // Unlike the display path, the status is stored for any value, but the string is read
            // only when the status is 0, so a non-zero status still returns "".
            hr1.setReturnObj(temp);
            if (temp instanceof Integer && ((Integer) temp).intValue() == 0) {
                hr2.setReturnObj(CompatUtils.invokeMethod("readString", parcel, (Object[]) null));
            }
        });
        try {
            HidlUtil.callHidlMethod("vendor.huawei.hardware.power@1.0::IHWPower", TRANSACT_CODE_GET_BATTERY_SN, batteryType, callArgs);
        } catch (UnsupportedOperationException unused) {
            Log.e(TAG, "fail get battery info");
        }
        if ((hr1.getReturnObj() instanceof Integer) && (hr2.getReturnObj() instanceof String)) {
            return (String) hr2.getReturnObj();
        }
        return "";
    }

    public static int writeDisplayOemInfo() {
        try {
            return writeDisplayOemInfoByHidl();
        } catch (UnsupportedOperationException unused) {
            Log.e(TAG, "write display oem info fail");
            return -1;
        }
    }

    /**
     * Sends a single int32 value of 0 to the 1.1 display service and returns its int32 status, or
     * -1 when none is read.
     */
    private static synchronized int writeDisplayOemInfoByHidl() {
        HidlCallArgs callArgs = new HidlCallArgs();
        callArgs.setRequestAction(parcel -> {
            CompatUtils.invokeMethod("writeInt32", parcel, new Object[]{Integer.valueOf(0)});
        });
        HidlUtil.HidlReturn hr = new HidlUtil.HidlReturn();
        callArgs.setReplyAction(parcel -> hr.setReturnObj(CompatUtils.invokeMethod("readInt32", parcel, (Object[]) null)));
        try {
            HidlUtil.callHidlMethod("vendor.huawei.hardware.hwdisplay@1.1::IDisplay", WRITE_DISPLAY_OEM_INFO_ACT_CODE, 0, callArgs);
        } catch (UnsupportedOperationException unused) {
            Log.e(TAG, "fail write display oem info");
        }
        if (hr.getReturnObj() instanceof Integer) {
            return ((Integer) hr.getReturnObj()).intValue();
        }
        return -1;
    }
}
