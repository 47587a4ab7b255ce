package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;

/**
 * AndroidUtils
 *
 */
public class AndroidUtils {
    /**
     * constructor
     */
    private AndroidUtils() {
    }

    /**
     * judge connected network or not
     *
     * @param context context
     * @return result true or false
     */
    public static boolean isNetworkConnected(Context context) {
        // The instanceof check also rules out a null service, so the conversion below is only a
        // second guard.
        if ((context == null
                || !(context.getSystemService(Context.CONNECTIVITY_SERVICE)
                instanceof ConnectivityManager))) {
            return false;
        }
        ConnectivityManager cm = Utils.safeTypeConvert(
                context.getSystemService(Context.CONNECTIVITY_SERVICE),
                ConnectivityManager.class)
                .orElse(null);
        if (cm == null) {
            return false;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Only the active network counts; isAvailable is used rather than isConnected, so a
        // network that is available but still connecting counts as connected.
        return activeNetwork != null && activeNetwork.isAvailable();
    }

    /**
     * set app traffic stats
     *
     * @param context context
     */
    public static void setAppTrafficStats(Context context) {
        if (context == null) {
            return;
        }
        // get mobile traffic data
        long flow = DevicesInfoUtils.getMobileTrafficStats(context);
        // get stored value
        long appTraffic = DevicesInfoUtils.getTrafficStats();
        // store traffic data when changed
        if (flow != appTraffic) {
            // Writes only on change, to avoid repeated stores of the same value.
            DevicesInfoUtils.setTrafficStats(flow);
        }
    }

    /**
     * get app data storage directory
     *
     * @param context context
     * @return PathFile appdata dir
     */
    public static String getAppDataDir(Context context) {
        String apkDataDir = null;
        if (context != null) {
            // getDataDir exists only from API 24; on older devices the parent of the files
            // directory is the same data root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                apkDataDir = context.getDataDir().getPath();
            } else {
                apkDataDir = context.getFilesDir().getParent();
            }
        }
        // Returns null when context is null.
        return apkDataDir;
    }

    /**
     * set app traffic stats
     *
     * @param context context
     */
    public static void setAppTrafficstats(Context context) {
        if (context == null) {
            return;
        }
        // get mobile traffic data
        long flow = DevicesInfoUtils.getMobileTrafficStats(context);
        // get stored value
        long appTraffic = DevicesInfoUtils.getTrafficStats();
        // store traffic data when changed
        if (flow != appTraffic) {
            DevicesInfoUtils.setTrafficStats(flow);
        }
    }

    /**
     * get app version
     *
     * @return version
     */
    public static String getAppVersion() {
        return PlatformUtils.getAppVersionName(BaseApplication.getAppContext());
    }
}
