/*
 * Small detection-engine helpers: one builds an intent aimed at the phone-service app's "more
 * service" entry, and one checks whether the device has a vibration motor.
 */
package com.hihonor.detectrepair.detectionengine.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

/**
 * 系检工具类
 *
 */
public class DtUtils {
    private static final String TAG = "DDTUtils";

    /**
     * 返回跳转到hiCare的Intent
     *
     * @return hiCareIntent
     */
    public static Intent formMoreServiceIntent() {
        Intent hiCareIntent = new Intent();
        // The intent sets both an action and a package, so it only resolves within that one app.
        hiCareIntent.setAction("com.hihonor.phoneservice.MORE_SERVICE");
        hiCareIntent.setPackage("com.hihonor.phoneservice");
        return hiCareIntent;
    }

    /**
     * 判断设备是否有马达
     *
     * @param context 上下文
     * @return  true:有马达，false:无马达
     */
    public static boolean isDeviceSupportVibrator(Context context) {
        if (context == null) {
            return false;
        }
        // A null or non-Vibrator service counts as having no motor, instead of throwing.
        Object vibratorService = context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibratorService instanceof Vibrator) {
            Vibrator vibrator = (Vibrator) vibratorService;
            return vibrator.hasVibrator();
        }
        return false;
    }
}
