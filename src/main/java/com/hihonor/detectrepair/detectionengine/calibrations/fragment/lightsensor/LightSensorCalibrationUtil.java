/*
 * Static helpers for under-screen light sensor calibration. They decide whether calibration is
 * needed from a system property and a sysfs node. They check written calibration data by reading
 * it back from another sysfs node and comparing it with an int array. They also push a brightness
 * level through a PowerManager method that is looked up by name. Nothing is cached, so each call
 * reads or writes the device again.
 */
package com.hihonor.detectrepair.detectionengine.calibrations.fragment.lightsensor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.Arrays;
import java.util.regex.PatternSyntaxException;

/**
 * light sensor calibration util
 *
 */
public class LightSensorCalibrationUtil {
    private static final String TAG = "LightSensorCalibrationUtil";

    private static final String TYPE_MANUFACTURE_PROCESS = "ManufactureProcess";
    private static final String TYPE_SCENE = "Scene";
    private static final String TYPE_LEVEL = "Level";
    private static final String TYPE_ANIMATION_TIME = "AnimationTime";
    private static final String METHOD_BRIGHTNESS_SET_DATA = "hwBrightnessSetData";
    private static final String METHOD_MANUFACTURE_BRIGHTNESS = "ManufactureBrightness";

    private static final String UNDER_SCREEN_CALIBRATION_SWITCH = "vendor.msc.display.cwb_global_switch";

    private static final String DEFAULT_NODE_VALUE = "0";
    private static final String TRUE = "true";
    private static final String FALSE = "false";

    /**
     * Static-only holder, so it cannot be instantiated.
     */
    private LightSensorCalibrationUtil() {
    }

    /**
     * 判断是否需要进入屏下光感校准
     *
     * @return boolean
     */
    public static boolean isNeedLightCalibration() {
        // A property value of exactly "true" short-circuits, and the sysfs node is not read at
        // all. A missing property defaults to "false", which falls through to the node check.
        if (TRUE.equals(SystemPropertiesEx.get(UNDER_SCREEN_CALIBRATION_SWITCH, FALSE))) {
            return true;
        }
        String node = Utils.readFileByChars(
            "/sys/class/sensors/als_sensor/als_calibrate_after_sale");
        Log.i(TAG, "isNeedLightCalibration: " + node);
        // An empty result from the node means calibration is not needed.
        if (TextUtils.isEmpty(node)) {
            return false;
        }
        // Any non-empty value other than "0" means calibration is needed. For example, "1" returns
        // true and "0" returns false.
        return !TextUtils.equals(node, DEFAULT_NODE_VALUE);
    }

    /**
     * 判断设置和读取的光感屏幕校准值是否相等
     *
     * @param saveCalData 设置的光感值
     * @return boolean
     */
    public static boolean getLightCalibrationCompareResult(int[] saveCalData) {
        String calData = Utils.readFileByChars(
            "/sys/class/sensors/als_sensor/set_als_under_tp_calidata");
        if (TextUtils.isEmpty(calData)) {
            return false;
        }
        try {
            // The read-back is expected to be comma-separated integers. For example, "12,34,56"
            // becomes [12, 34, 56], which matches only if saveCalData has the same length and
            // order.
            String[] calDataArr = calData.split(",");
            int[] calDataNumbers = new int[calDataArr.length];
            for (int j = 0; j < calDataNumbers.length; j++) {
                calDataNumbers[j] = Integer.parseInt(calDataArr[j]);
            }
            return Arrays.equals(calDataNumbers, saveCalData);
        } catch (PatternSyntaxException exception) {
            // Any parse failure, such as a non-numeric field like " 34" with a space, is logged
            // and ends in the false below. Callers cannot tell a mismatch from unreadable data.
            Log.e(TAG, "getUnderScreenLightCompareResult pattern error :" + exception.toString());
        } catch (NumberFormatException e) {
            Log.e(TAG, "getUnderScreenLightCompareResult number error :" + e.toString());
        }
        return false;
    }

    /**
     * 隐藏背光设置
     *
     * @param activity 页面activity
     * @param level 亮度
     */
    public static void setHideBackgroundLight(Activity activity, int level) {
        // The activity must be non-null, because it is dereferenced before any check.
        Object systemService = activity.getSystemService(Context.POWER_SERVICE);
        PowerManager powerManager = (systemService instanceof PowerManager) ? (PowerManager) systemService : null;
        if (powerManager == null) {
            Log.e(TAG, "setHideBackgroundLight error");
            return;
        }
        // Process, scene and animation time are always sent as 0, so only the brightness level
        // varies between calls.
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE_MANUFACTURE_PROCESS, 0);
        bundle.putInt(TYPE_SCENE, 0);
        bundle.putInt(TYPE_LEVEL, level);
        bundle.putInt(TYPE_ANIMATION_TIME, 0);
        try {
            // The method is resolved as (String, Bundle) on PowerManager. If the lookup finds
            // nothing, null is passed as the method. An UnsupportedOperationException from the
            // call is logged and swallowed, so the caller gets no failure signal.
            CompatUtils.invoke(powerManager, CompatUtils.getMethod(PowerManager.class,
                METHOD_BRIGHTNESS_SET_DATA, String.class, Bundle.class).orElse(null),
                METHOD_MANUFACTURE_BRIGHTNESS, bundle);
        } catch (UnsupportedOperationException exception) {
            Log.e(TAG, "setHideBackgroundLight error UnsupportedOperationException");
        }
    }
}
