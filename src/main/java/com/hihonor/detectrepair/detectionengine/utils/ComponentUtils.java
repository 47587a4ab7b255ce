/*
 * Maps a component id string to its localized display name for the detection results. Ids "0"
 * through "10" are keys into a fixed map of string resource ids. Any other id, or a null argument,
 * yields an empty string.
 */
package com.hihonor.detectrepair.detectionengine.utils;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 组件Util which is used to get component name according to component id
 *
 */
public class ComponentUtils {
    /**
     * Ids are compared as strings, so "03" or " 3" do not match "3".
     */
    private static final String COMPONENT_AUDIO = "0";
    private static final String COMPONENT_DISPLAY = "1";
    private static final String COMPONENT_BT = "2";
    private static final String COMPONENT_FRONT_CAMERA = "3";
    private static final String COMPONENT_REAR_CAMERA = "4";
    private static final String COMPONENT_CPU = "5";
    private static final String COMPONENT_FLASHLIGHT = "6";
    private static final String COMPONENT_GPS = "7";
    private static final String COMPONENT_GPU = "8";
    private static final String COMPONENT_MODEM = "9";
    private static final String COMPONENT_WIFI = "10";
    private static final int DEFAULT_SIZE = 8;
    private static final String EMPTY_STRING = "";

    /**
     * Eleven entries are placed in a map created with an initial capacity of 8; HashMap grows as
     * needed, so the capacity does not limit the content.
     */
    private static final Map<String, Integer> COMPONENT_NAMES = new HashMap<String, Integer>(DEFAULT_SIZE) {
        {
            put(COMPONENT_AUDIO, R.string.csmp_audio_frequency);
            put(COMPONENT_DISPLAY, R.string.csmp_screen);
            put(COMPONENT_BT, R.string.csmp_bluetooth);
            put(COMPONENT_FRONT_CAMERA, R.string.csmp_front_camera);
            put(COMPONENT_REAR_CAMERA, R.string.csmp_rear_camera);
            put(COMPONENT_CPU, R.string.csmp_cpu);
            put(COMPONENT_FLASHLIGHT, R.string.csmp_flashlight);
            put(COMPONENT_GPS, R.string.csmp_gps);
            put(COMPONENT_GPU, R.string.csmp_gpu);
            put(COMPONENT_MODEM, R.string.csmp_moving_data);
            put(COMPONENT_WIFI, R.string.csmp_wifi);
        }
    };

    private ComponentUtils() {
    }

    /**
     * 获取component名称
     *
     * @param context context
     * @param componentId component id
     * @return String
     */
    public static String getComponentName(Context context, String componentId) {
        // The containsKey check must come before get. Unboxing the null that get returns for an
        // unknown id would throw.
        if (NullUtil.isNull(context) || NullUtil.isNull(componentId) || NullUtil.isNull(COMPONENT_NAMES)
            || !COMPONENT_NAMES.containsKey(componentId)) {
            return EMPTY_STRING;
        }
        int resId = COMPONENT_NAMES.get(componentId);
        // Resolved on every call, so the name follows the context's current locale.
        return context.getString(resId);
    }
}
