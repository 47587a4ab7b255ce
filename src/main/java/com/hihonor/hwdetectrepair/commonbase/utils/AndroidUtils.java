/*
 * Static helpers that use a Context to report whether an active network is available and where the
 * app's private data directory is, plus one that returns the app's version name. The two traffic
 * methods do the same work: each reads the mobile traffic figure and the stored figure from
 * DevicesInfoUtils and writes the first back only when the two differ. getAppVersion takes no
 * Context because it uses the Application found by ApplicationUtils.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.hihonor.hwdetectrepair.commonbase.Utils;

/**
 * Android构造方法操作
 *
 */

public class AndroidUtils {

    private AndroidUtils() {

    }

    /**
     * 判断是否有网络连接
     *
     * @param context context
     * @return boolean true表示网络连接
     */

    public static boolean isNetworkConnected(Context context) {
        // The instanceof test sends a null or unexpected service object straight to the final
        // return false.
        if (context != null && (context.getSystemService(Context.CONNECTIVITY_SERVICE) instanceof
                ConnectivityManager)) {
            ConnectivityManager connectivity =
                    Utils.safeTypeConvert(context.getSystemService(Context.CONNECTIVITY_SERVICE),
                            ConnectivityManager.class).orElse(null);
            // safeTypeConvert's result is unwrapped with orElse(null), so a failed conversion also
            // ends as false.
            if (connectivity == null) {
                return false;
            }
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // With no active network, getActiveNetworkInfo gives null and the method reports no
            // connection; otherwise the answer is that network's isAvailable flag.
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

    /**
     * 修改app内部TrafficStatus状态
     *
     * @param context 上下文
     */
    public static void setAppTrafficStats(Context context) {
        if (context == null) {
            return;
        }
        long mobileTraffic = DevicesInfoUtils.getMobileTrafficStats(context);
        long currentTrafficStats = DevicesInfoUtils.getTrafficStats();
        // Skips the write when the stored value already matches, so repeated calls with unchanged
        // traffic do nothing.
        if (mobileTraffic == currentTrafficStats) {
            return;
        }
        DevicesInfoUtils.setTrafficStats(mobileTraffic);
    }

    /**
     * 获取app data路径
     *
     * @param context 上下文
     * @return App data路径
     */
    @SuppressLint("ObsoleteSdkInt")
    public static String getAppDataDir(Context context) {
        String path = null;
        if (context != null) {
            // getDataDir exists only from API 24 (N); older releases use the parent of the files
            // directory, which is normally the same folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                path = context.getDataDir().getPath();
            } else {
                path = context.getFilesDir().getParent();
            }
        }
        return path;
    }

    /**
     * 修改app内部TrafficStatus状态
     *
     * @param context 上下文
     */
    public static void setAppTrafficstats(Context context) {
        if (context == null) {
            return;
        }
        long mobileTraffic = DevicesInfoUtils.getMobileTrafficStats(context);
        long currentTrafficStats = DevicesInfoUtils.getTrafficStats();
        if (mobileTraffic == currentTrafficStats) {
            return;
        }
        DevicesInfoUtils.setTrafficStats(mobileTraffic);
    }

    /**
     * 获取应用程序版本
     *
     * @return 程序版本
     */
    public static String getAppVersion() {
        // Whatever getApplication returns is handed to PlatformUtils, including null when its
        // reflective lookup fails.
        Application application = ApplicationUtils.getApplication();
        return PlatformUtils.getAppVersionName(application);
    }
}
