/*
 * Checks the conditions around app availability. These are recent foreground use of given packages
 * taken from aggregated usage stats, roaming, reachability of test URLs, whether a launcher icon
 * exists, a recent system update, and component enabled state. The JSON key constants name the
 * fields that callers read from a configuration object, and checkComponetEnabled reads its own
 * fields with them. Usage checks share getUsageStatList, which returns empty when the usage
 * service cannot be obtained. checkComponetEnabled also writes the matching component names to the
 * "component_names" preferences, replacing the earlier value.
 */
package com.hihonor.detectrepair.detectionengine.utils;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.fat.FileParse;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GoogleDetectionUtils class
 *
 */
public class GoogleDetectionUtils {
    /**
     * DEFAULT_LIST_SIZE constant value
     */
    private static final int DEFAULT_LIST_SIZE = 64;

    private static final String TAG = "GoogleDetectionUtils";

    /**
     * Used for both the connect and the read timeout, so one probe can wait up to about ten
     * seconds.
     */
    private static final int REQUEST_TIMEOUT = 5 * 1000;

    private static final String REQUEST_GET_METHOD = "GET";

    private static final long ONE_DAYS_MILLISECOND = 24 * 60 * 60 * 1000L;

    private static final long THIRTY_DAYS_MILLISECOND = 30 * 24 * 60 * 60 * 1000L;

    private static final long ONE_MINUTES_MILLISECOND = 60 * 1000L;

    /**
     * JSON_DURATION_DAYS constant
     */
    public static final String JSON_DURATION_DAYS = "duration_days";

    /**
     * JSON_USE_MINUTES constant
     */
    public static final String JSON_USE_MINUTES = "use_minutes";

    /**
     * JSON_GOOGLE_APPS constant
     */
    public static final String JSON_GOOGLE_APPS = "google_apps";

    /**
     * JSON_TEST_URLS constant
     */
    public static final String JSON_TEST_URLS = "test_urls";

    /**
     * JSON_URL constant
     */
    public static final String JSON_URL = "url";

    /**
     * JSON_HISTORY constant
     */
    public static final String JSON_HISTORY = "history";

    /**
     * JSON_CONDITION constant
     */
    public static final String JSON_CONDITION = "condition";

    /**
     * JSON_PKG_NAME constant
     */
    public static final String JSON_PKG_NAME = "pkgName";

    /**
     * JSON_GOOGLE_APP_STORE
     *
     */
    public static final String JSON_GOOGLE_APP_STORE = "play_store_pkg";

    /**
     * JSON_COMPONENTNAME constant
     */
    private static final String JSON_COMPONENTNAME = "componentName";

    /**
     * JSON_COMPONENTNAMES constant
     */
    private static final String JSON_COMPONENTNAMES = "componentNames";

    /**
     * Queries usage aggregated per package over the last durationDays days; for example, 7 days gives a window
     * starting 604,800,000 ms before now.
     */
    private static Optional<List<UsageStats>> getUsageStatList(Context context, int durationDays) {
        // The service is cast only when it really is a UsageStatsManager; otherwise the Optional
        // is empty and callers return false.
        Optional<UsageStatsManager> optional = Utils.safeTypeConvert(
                context.getSystemService(Context.USAGE_STATS_SERVICE), UsageStatsManager.class);
        UsageStatsManager usageStatsManager = optional.orElseGet(() -> null);
        if (usageStatsManager != null) {
            // The result is keyed by package, so each package appears once with its total
            // foreground time summed over the window. durationDays times a long constant is
            // computed in long, so large day counts do not overflow int.
            List<UsageStats> usageStatList = new ArrayList<>(usageStatsManager.queryAndAggregateUsageStats(
                    System.currentTimeMillis() - durationDays * ONE_DAYS_MILLISECOND,
                    System.currentTimeMillis()).values());
            return Optional.of(usageStatList);
        } else {
            return Optional.empty();
        }
    }

    /**
     * 是否最近使用了google_apps app store
     *
     * @param context       Context
     * @param googleApps    google_apps
     * @param googleAppStore app store
     * @param durationDays  使用天数
     * @param useMinutes    使用时间
     * @return true :使用
     */
    public static boolean isGoogleAppStoreUsedRecently(Context context, List<String> googleApps, String googleAppStore,
                                                       int durationDays, int useMinutes) {
        // A null list, store name or context gives false, as does a missing usage service.
        if (NullUtil.isNull(context) || NullUtil.isNull(googleApps) || NullUtil.isNull(googleAppStore)) {
            Log.e(TAG, "any argument is not valid.");
            return false;
        }
        Optional<List<UsageStats>> optional = getUsageStatList(context, durationDays);
        if (!optional.isPresent()) {
            return false;
        }
        List<UsageStats> usageStatList = optional.get();
        if (NullUtil.isNull(usageStatList)) {
            return false;
        }
        boolean appUsed = false;
        boolean appStoreUsed = false;
        for (UsageStats usageStats : usageStatList) {
            // The loop stops once both flags are set. The result needs both: at least one listed
            // app and the store package, each installed and in the foreground for at least
            // useMinutes.
            if (appUsed && appStoreUsed) {
                break;
            }
            if (usageStats == null) {
                continue;
            }
            String pkgName = usageStats.getPackageName();
            if (NullUtil.isNull(pkgName)) {
                continue;
            }
            long totalTimeInForeground = usageStats.getTotalTimeInForeground();
            if (!appUsed) {
                // The threshold is in milliseconds: useMinutes 10 needs a total of at least
                // 600,000 ms in the window. The installed check excludes packages whose stats
                // remain after removal.
                if (googleApps.contains(pkgName) && Utils.isAppInstalled(context, pkgName)
                        && totalTimeInForeground >= useMinutes * ONE_MINUTES_MILLISECOND) {
                    appUsed = true;
                }
            }
            if (!appStoreUsed) {
                if (pkgName.equals(googleAppStore) && Utils.isAppInstalled(context, pkgName)
                        && totalTimeInForeground >= useMinutes * ONE_MINUTES_MILLISECOND) {
                    appStoreUsed = true;
                }
            }
        }
        return appUsed & appStoreUsed;
    }

    /**
     * 是否最近使用app
     *
     * @param context    Context
     * @param pkgList    pkg list
     * @param duration   使用天数
     * @param useMinutes 使用时间
     * @return true:使用
     */
    public static boolean isAppUsedRecently(Context context, List<String> pkgList, int duration, int useMinutes) {
        // Unlike the store check, one listed, installed package over the threshold returns true
        // immediately.
        if (NullUtil.isNull(context) || NullUtil.isNull(pkgList)) {
            Log.e(TAG, "context or pkgList is null");
            return false;
        }
        Optional<List<UsageStats>> optional = getUsageStatList(context, duration);
        if (!optional.isPresent()) {
            return false;
        }
        List<UsageStats> usageStatList = optional.get();
        if (NullUtil.isNull(usageStatList)) {
            return false;
        }
        for (UsageStats usageStats : usageStatList) {
            if (usageStats == null) {
                continue;
            }
            String pkgName = usageStats.getPackageName();
            long totalTimeInForeground = usageStats.getTotalTimeInForeground();
            if (pkgList.contains(pkgName) && Utils.isAppInstalled(context, pkgName)
                    && totalTimeInForeground >= useMinutes * ONE_MINUTES_MILLISECOND) {
                return true;
            }
        }
        return false;
    }


    /**
     * 是否出国
     *
     * @param context Context
     * @return true:出国
     */
    public static boolean isAbroad(Context context) {
        if (NullUtil.isNull(context)) {
            Log.e(TAG, "context is null");
            return false;
        }
        Optional<TelephonyManager> optional = Utils.safeTypeConvert(
                context.getSystemService(Context.TELEPHONY_SERVICE), TelephonyManager.class);
        TelephonyManager telephonyManager = optional.orElseGet(() -> null);
        if (telephonyManager != null) {
            // Network roaming is the only signal used, so a missing telephony service means not
            // abroad.
            return telephonyManager.isNetworkRoaming();
        } else {
            return false;
        }
    }

    /**
     * 网络是否稳定
     *
     * @param testUrlList Test url list
     * @return true： 稳定
     */
    public static boolean isNetworkAvailable(List<String> testUrlList) {
        if (NullUtil.isNull(testUrlList)) {
            Log.e(TAG, "testUrlList is null");
            return false;
        }
        for (String url : testUrlList) {
            if (isCanReachUrl(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断App icon是否存在
     *
     * @param context Context
     * @param pkgName pkg name
     * @return ture: App icon存在， false：App icon不存在
     */
    public static boolean isAppIconExist(Context context, String pkgName) {
        // Both a null context and a missing launcher service default to true, meaning the icon is
        // assumed to exist.
        if (NullUtil.isNull(context)) {
            Log.e(TAG, "context is null");
            return true;
        }
        Optional<LauncherApps> optional = Utils.safeTypeConvert(
                context.getSystemService(Context.LAUNCHER_APPS_SERVICE), LauncherApps.class);
        LauncherApps launcherApps = optional.orElseGet(() -> null);
        if (launcherApps != null) {
            // The icon counts as present only when the package has at least one launcher activity
            // for the current user; an empty or null list gives false.
            List<LauncherActivityInfo> list = launcherApps.getActivityList(pkgName, android.os.Process.myUserHandle());
            return !NullUtil.isNull(list);
        } else {
            return true;
        }
    }

    /**
     * 是否在最近一个月内进行过升级
     *
     * @return ture : 最近一个月内进行过升级
     */
    public static boolean isUpgradedRecently() {
        // parseLogService runs first, presumably to fill the update time that the static
        // getUpdateTime reads. An update time in the future also gives true, because the
        // difference is negative.
        FileParse fileParse = new FileParse();
        fileParse.parseLogService();
        long updateTime = FileParse.getUpdateTime();
        return System.currentTimeMillis() - updateTime <= THIRTY_DAYS_MILLISECOND;
    }

    /**
     * 判断Component是否注册
     *
     * @param context     Context
     * @param jsonObject  JSonObject
     * @return boolean
     */
    public static boolean checkComponetEnabled(Context context, JSONObject jsonObject) {
        if (NullUtil.isNull(context) || NullUtil.isNull(jsonObject)) {
            Log.e(TAG, "context or object is null");
            return false;
        }
        // pkgName and condition fall back to "" and false when absent, so a missing condition
        // looks for disabled components.
        String packageName = jsonObject.optString(JSON_PKG_NAME);
        boolean condition = jsonObject.optBoolean(JSON_CONDITION);
        JSONArray jsonArray = jsonObject.optJSONArray(JSON_COMPONENTNAMES);
        if (NullUtil.isNull(jsonArray)) {
            Log.e(TAG, "json component name is null");
            return false;
        }
        int size = jsonArray.length();

        List<String> componentNameList = new ArrayList<>(DEFAULT_LIST_SIZE);
        boolean result = false;
        for (int i = 0; i < size; i++) {
            String componentName = jsonArray.optJSONObject(i).optString(JSON_COMPONENTNAME);
            // A component is collected when its enabled state equals condition. result is true if
            // any entry matched, and unmatched entries are simply skipped.
            if (condition == isComponentEnabled(context, packageName, componentName)) {
                Log.d(TAG, "component name : " + componentName);
                componentNameList.add(componentName);
                result = true;
            }
        }
        // Runs on every call that gets this far, so an empty match list still overwrites the
        // stored value with "[]".
        addComponentToShared(context, componentNameList);
        return result;
    }

    private static boolean isComponentEnabled(Context context, String pkgName, String componentName) {
        try {
            ComponentName cn = new ComponentName(pkgName, componentName);
            int componentEnabledSetting = context.getPackageManager().getComponentEnabledSetting(cn);
            // COMPONENT_ENABLED_STATE_DEFAULT (0) and ENABLED (1) both count as enabled; any
            // disabled state is above ENABLED.
            return componentEnabledSetting <= PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } catch (IllegalArgumentException e) {
            // getComponentEnabledSetting throws this for a component the package manager does not
            // know, which counts as not enabled.
            Log.e(TAG, "unknown component:" + componentName);
            return false;
        }
    }

    /**
     * 将ComponentName转存json字符串到已知sharedPreferences
     *
     * @param context           Context
     * @param componentNameList Component Name list
     */
    private static void addComponentToShared(Context context, List<String> componentNameList) {
        // The "component_name" key in the private "component_names" file holds a JSON array
        // string, such as ["a","b"].
        SharedPreferences sharedPreferences = context.getSharedPreferences("component_names",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        JSONArray jsonArray = new JSONArray();
        if (NullUtil.isNull(componentNameList)) {
            return;
        }
        for (int i = 0, size = componentNameList.size(); i < size; i++) {
            jsonArray.put(componentNameList.get(i));
        }
        editor.putString("component_name", jsonArray.toString());
        // commit writes synchronously, so the value is stored before this method returns.
        editor.commit();
    }

    /**
     * 自启动管理器中Google自启动接收广播效果
     *
     * @param packageName String
     * @param condition   boolean
     * @return true: 生效
     */
    public static boolean checkAutomaticStartManager(String packageName, boolean condition) {
        // Not supported, always false
        return false;
    }

    /**
     * 是否可以访问url
     *
     * @param httpUrl url
     * @return true:可以访问
     */
    public static boolean isCanReachUrl(String httpUrl) {
        // Empty or null URLs fail at once, without opening a connection.
        if (TextUtils.isEmpty(httpUrl)) {
            Log.e(TAG, "url is empty");
            return false;
        }
        boolean canNet = false;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(httpUrl);
            URLConnection urlConn = url.openConnection();
            // Only HTTP(S) connections are probed; any other URL scheme leaves canNet false.
            if (urlConn instanceof HttpURLConnection) {
                urlConnection = (HttpURLConnection) urlConn;
                urlConnection.setRequestMethod(REQUEST_GET_METHOD);
                urlConnection.setConnectTimeout(REQUEST_TIMEOUT);
                urlConnection.setReadTimeout(REQUEST_TIMEOUT);
                urlConnection.setDoInput(true);
                urlConnection.connect();
                int code = urlConnection.getResponseCode();
                // Reachability means exactly HTTP 204 No Content; a 200 or a redirect counts as
                // unreachable.
                canNet = code == HttpURLConnection.HTTP_NO_CONTENT;
            }
        } catch (MalformedURLException e1) {
            Log.e(TAG, "isCanReachUrl MalformedURLException：");
        } catch (ProtocolException e2) {
            Log.e(TAG, "isCanReachUrl ProtocolException：");
        } catch (IOException e3) {
            Log.e(TAG, "isCanReachUrl IOException：");
        } finally {
            // The connection is released on both the success and the exception paths; it stays
            // null if it was never an HTTP connection.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return canNet;
    }
}
