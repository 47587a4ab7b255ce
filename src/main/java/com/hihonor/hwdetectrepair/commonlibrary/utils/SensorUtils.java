/*
 * Answers whether the device has usable sensors, using the application context from
 * BaseApplication. The light and proximity checks need both the package manager's system feature
 * flag and a default Sensor from SensorManager. The proximity check also reads a system property
 * and reports false when that property marks the sensor as ultrasonic. isSupportSensorFeature
 * checks only the feature flag, for any feature string.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.android.os.SystemPropertiesEx;

/**
 * Sensor handler
 *
 */
public class SensorUtils {
    /**
     * TAG
     */
    public static final String TAG = SensorUtils.class.getSimpleName();

    /**
     * System property whose integer value marks an ultrasonic proximity sensor. The default of -1
     * keeps the check false when the property is absent.
     */
    private static final String ULTRASONIC_ANTI_MISCONTACT = "msc.sensor.psensor.full_ultrasonic";

    private static final String NOT_ULTRASONIC_TYPE = "-1";

    /**
     * 询问是否支持某个传感器
     *
     * @param feature package feature
     * @return true means support, false means not support
     */
    public static boolean isSupportSensorFeature(String feature) {
        // Consults only the declared feature; no SensorManager lookup follows, unlike the light
        // and proximity checks.
        return BaseApplication.getAppContext().getPackageManager().hasSystemFeature(feature);
    }

    /**
     * 询问是否支持light sensor
     *
     * @return true means support, false means not support
     */
    public static boolean isSupportLightSensor() {
        PackageManager pm = BaseApplication.getAppContext().getPackageManager();
        if (NullUtil.isNull(pm)) {
            return false;
        }
        // Both the feature flag and a real default sensor must be present. A declared feature
        // without a sensor still gives false.
        if (pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT)) {
            return isSensorExist(Sensor.TYPE_LIGHT);
        }
        return false;
    }

    /**
     * 询问是否支持proximity sensor
     *
     * @return true means support, false means not support
     */
    public static boolean isSupportProximitySensor() {
        PackageManager pm = BaseApplication.getAppContext().getPackageManager();
        if (NullUtil.isNull(pm)) {
            return false;
        }
        if (pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY)) {
            return isSensorExist(Sensor.TYPE_PROXIMITY);
        }
        return false;
    }

    /**
     * Returns false when the sensor service is not a SensorManager (null included) or when no
     * default sensor of that type exists. For proximity it also returns false when
     * isUltrasonicSensor is true.
     */
    private static boolean isSensorExist(int type) {
        Context context = BaseApplication.getAppContext();
        Object obj = context.getSystemService(Context.SENSOR_SERVICE);
        if (obj instanceof SensorManager) {
            SensorManager sm = (SensorManager) obj;
            if (sm.getDefaultSensor(type) == null) {
                return false;
            } else if (type == Sensor.TYPE_PROXIMITY && isUltrasonicSensor()) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * whether the device support ultrasonic
     *
     * @return true means support, false means not support
     */
    private static boolean isUltrasonicSensor() {
        // An unset property gives "-1", which parses to -1 and so false. An unparseable value also
        // leaves result at -1. Example: a value of "0" parses to 0, gives true, and makes the
        // proximity sensor count as unsupported.
        String support = SystemPropertiesEx.get(ULTRASONIC_ANTI_MISCONTACT, NOT_ULTRASONIC_TYPE);
        int result = -1;
        try {
            result = Integer.parseInt(support);
        } catch (NumberFormatException e) {
            Log.i(TAG, "isUltrasonicSensor: " + e.toString());
        }
        Log.i("DetectEngine", "isUltrasonicSensor: support = " + result);
        // result >= 0 means use ultrasonic sensor
        return result >= 0;
    }
}
