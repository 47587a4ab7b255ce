/*
 * Thin wrappers over android.util.Log; only debug output is gated, by the static isDebug flag that
 * AccessCloudSDK.setDebug sets.
 */
package com.hihonor.bd.accesscloud;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtils {
    public static boolean isDebug;

    /** debug日志，仅在isDebug为true时输出 */
    public static void logD(String tag, String msg) {
        if (isDebug == true) {
            Log.d(tag, msg);
        }
    }

    public static void logI(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logE(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }

    public static void logW(String tag, String msg) {
        Log.w(tag, msg);
    }
}
