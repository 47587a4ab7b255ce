/*
 * Reports whether several device features are switched on by reading system properties through
 * SystemPropertiesEx and values from Android Settings. Each method reads the current value on each
 * call and keeps no state, so the methods can be called in any order.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.utils;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.android.os.SystemPropertiesEx;

/**
 * UserSetting for user setting query
 */
public class UserSetting {
    private static final String TAG = "UserSetting";

    private static final String KEY_SMART_POWER = "persist.sys.smart_power";
    private static final String POWER_SAVING_ON = "power_saving_on";
    public static final int POWER_SAVE_ON = 1;
    public static final int POWER_SAVE_SUPER_ON = 4;
    public static final int WIFI_CONNECT_OFTEN_ON = 2;
    private static final int SWITCH_POWER_SAVING_ON = 0;
    private static final String KEY_LOG_MODEM = "persist.sys.logsystem.modem";
    public static final String MODEM_LOG_ON = "1";
    private static final String STRING_UNKNOWN = "unknown";

    private static final String PROP_FACE_RECOGNITION = "ro.config.face_recognition";
    private static final String FACE_KEYGUARD_WITH_LOCK = "face_bind_with_lock";
    private static final int FACE_RECOGNITION_STATE_TRUE = 1;
    private static final int FACE_RECOGNITION_STATE_FALSE = 0;

    private UserSetting() {
    }

    /**
     * isPowerSaveOpen
     *
     * @return returns a boolean - isPowerSaveOpen information
     */
    public static boolean isPowerSaveOpen() {
        // True only when the property equals 1. A missing property gives the default 0 and so
        // false, and the value 4 (POWER_SAVE_SUPER_ON) also gives false.
        return (POWER_SAVE_ON == SystemPropertiesEx.getInt(KEY_SMART_POWER, SWITCH_POWER_SAVING_ON));
    }

    /**
     * isWifiConnectOften
     *
     * @param context context
     * @return returns a boolean - isWifiConnectOften information
     */
    public static boolean isWifiConnectOften(@NonNull Context context) {
        // Returns false for a null context despite @NonNull, and always false in repair mode.
        // Otherwise it is true when power_saving_on reads 0, which includes the case where the
        // setting is absent and defaults to 0.
        return null != context && !(CommonUtils.isRepairMode()) && (SWITCH_POWER_SAVING_ON == Settings.System.getInt(
            context.getContentResolver(), POWER_SAVING_ON, SWITCH_POWER_SAVING_ON));
    }

    /**
     * isModemLogOpen
     *
     * @return returns a boolean - isModemLogOpen information
     */
    public static boolean isModemLogOpen() {
        String logProStatus = SystemPropertiesEx.get(KEY_LOG_MODEM, STRING_UNKNOWN);
        // Only the exact string "1" counts as on; the default "unknown" gives false.
        return logProStatus != null && MODEM_LOG_ON.equals(logProStatus);
    }

    /**
     * 查看平台是否支持人脸识别
     *
     * @param context context
     * @return 是(true),否(false)
     */
    public static boolean isFaceRecognitionOn(Context context) {
        if (context == null) {
            return false;
        }
        boolean propertiesBoolean = false;
        try {
            // If the property API class or method is missing, the error is logged and the platform
            // is treated as not supporting face recognition.
            propertiesBoolean = SystemPropertiesEx.getBoolean(PROP_FACE_RECOGNITION, false);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get PROP_FACE_RECOGNITION error.");
        }
        // 人脸识别是否打开
        if (!propertiesBoolean) {
            return false;
        } else {
            // The secure setting must be exactly 1; when it is absent it defaults to 0 and the
            // result is false.
            return Settings.Secure.getInt(context.getContentResolver(),
                FACE_KEYGUARD_WITH_LOCK,
                FACE_RECOGNITION_STATE_FALSE) == FACE_RECOGNITION_STATE_TRUE;
        }
    }
}
