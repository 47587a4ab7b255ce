/*
 * Answers package-manager questions about other installed apps: whether a package exists and what
 * its display label is. Both methods fetch PackageInfo with no extra flags. They treat a null
 * context or an empty package name as not found. A NameNotFoundException is turned into a debug
 * log and a negative answer: false or an empty string.
 */
package com.hihonor.detectrepair.detectionengine.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * 第三方应用信息工具类
 */
public class ThirdPartyUtil {
    private static final String TAG = "ThirdPartyUtil";

    /**
     * No extra PackageManager flags are needed, since only the existence and the application info
     * are used.
     */
    private static final int FLAGS = 0;

    private ThirdPartyUtil() {
    }

    /**
     * 检查某个包名的应用是否安装
     *
     * @param context 上下文
     * @param packName 包名
     * @return 是否安装了包名对应的应用
     */
    public static boolean isPkgInstalled(Context context, String packName) {
        if (context == null || TextUtils.isEmpty(packName)) {
            return false;
        }

        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(packName, FLAGS);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "NameNotFoundException while check if package is installed.");
        }

        // The info stays null only when the lookup threw, so true means the package manager knows
        // the package.
        return (packageInfo != null);
    }

    /**
     * 通过apk的package name获取应用程序名
     *
     * @param context 上下文
     * @param packName 包名
     * @return 应用程序名
     */
    public static String getAppNameByPkgName(Context context, String packName) {
        if (context == null || TextUtils.isEmpty(packName)) {
            return "";
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packName, FLAGS);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "NameNotFoundException while get app's label name by package name.");
        }
        // The label is loaded from the application info through the package manager, giving the
        // app's display name; an unknown package gives an empty string.
        return (packageInfo != null) ? (packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString()) : "";
    }
}
