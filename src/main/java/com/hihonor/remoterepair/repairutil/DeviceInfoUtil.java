package com.hihonor.remoterepair.repairutil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;

/**
 * This is a device information check and get a util class.
 *
 */
public class DeviceInfoUtil {
    private static final String TAG = "DeviceInfoUtil";
    private static final String EMPTY_STRING = "";
    private static final String SPLIT = ",";
    private static final String STRING_USB_CONFIG = "sys.usb.config";
    private static final String USB_MODE_MANUFACTURE = "manufacture";

    private DeviceInfoUtil() {
    }

    /**
     * return huawei health app exist or not
     *
     * @param context context
     * @return true or false
     */
    public static boolean isHwHealthPackageExist(Context context) {
        if (context == null) {
            return false;
        }
        try {
            PackageInfo pkgInfo = null;
            pkgInfo = context.getPackageManager()
                    .getPackageInfo("com.huawei.health", PackageManager.GET_META_DATA);
            // getPackageInfo throws for a missing package, so a normal return means it is
            // installed.
            return (pkgInfo != null);
        } catch (PackageManager.NameNotFoundException error) {
            return false;
        }
    }

    /**
     * return a judge that support step counter sensor or not
     *
     * @param context context
     * @return boolean
     */
    public static boolean isSupportStandStepCounter(Context context) {
        if (context == null) {
            return false;
        }
        Object service = context.getSystemService(Context.SENSOR_SERVICE);
        SensorManager sensorManager = null;
        // The instanceof check also handles a null service, leaving sensorManager null and the
        // result false.
        if (service instanceof SensorManager) {
            sensorManager = (SensorManager) service;
        }
        Sensor sensor = null;
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        }
        if (sensor != null) {
            return true;
        }
        return false;
    }

    /**
     * usb mode is manufacture or not
     *
     * @return boolean true means it is manufacture mode
     */
    public static boolean isManufactureMode() {
        String usbConfig = SystemPropertiesEx.get(STRING_USB_CONFIG, EMPTY_STRING);

        // 1. check whether usb config is empty
        if (TextUtils.isEmpty(usbConfig)) {
            return false;
        }

        // Only the first comma-separated entry is compared: "manufacture,adb" gives true and
        // "adb,manufacture" gives false.
        int split = usbConfig.indexOf(SPLIT);
        String usbMode;
        // A leading comma (split 0) keeps the whole string, which then cannot equal "manufacture".
        if (split > 0) {
            usbMode = usbConfig.substring(0, split);
        } else {
            usbMode = usbConfig;
        }

        // 2. check whether usb mode is manufacture
        if (USB_MODE_MANUFACTURE.equals(usbMode)) {
            return true;
        }
        return false;
    }
}
