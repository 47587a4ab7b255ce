/*
 * Decides, from JSON configuration strings, whether an installed app is missing a setting the
 * configuration cares about: an ordinary permission, a notification channel's importance, or the
 * overlay (system alert window) app-op. Each public check parses an "Apps" array and finds the
 * entry for the given package. It returns false unless such an entry exists and the installed
 * version satisfies that entry's operator and version. Otherwise it asks the package manager, the
 * notification manager or the app-ops service, and inverts the answer. getChannel lists the
 * configured channels present on the device, and getFaultBean builds an AppCrashBean from string
 * limits. All methods are static and share no mutable state.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.appcrash;

import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.systemmanager.notificationmanager.HwNotificationManagerEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionHelper {
    /**
     * Keys of each map that getChannel returns.
     */
    public static final String CHANNEL_ID = "channel_id";

    public static final String CHANNEL_NAME = "channel_name";

    /**
     * isSatisfyVersionName tests CompareVersionUtil.compareVersion's result with == against these:
     * higher (1), equal (0) or lower (-1) than the configured version.
     */
    private static final int EQUAL_VERSION = 0;

    /**
     * Operator names accepted in an entry's operator field; any other value makes both version
     * comparisons yield false.
     */
    private static final String EQ_OPERATOR = "eq";

    private static final String GE_OPERATOR = "ge";

    private static final String GT_OPERATOR = "gt";

    private static final int HIGHER_VERSION = 1;

    /**
     * Initial capacity for the channel list and for each channel map, which holds two entries.
     */
    private static final int INIT_ARRAY_CAPACITY = 3;

    /**
     * Top-level key whose value is read with getString and parsed again as the per-app array; each
     * entry carries pkgName, operator, versionName and versionCode, and channel configs also carry
     * channel_id and condition.
     */
    private static final String JSON_APP_KEY = "Apps";

    private static final String JSON_CHANNEL_ID_KEY = "channel_id";

    private static final String JSON_CONDITION_KEY = "condition";

    private static final String JSON_OPERATOR_KEY = "operator";

    private static final String JSON_PACKAGE_NAME_KEY = "pkgName";

    /**
     * Read from the top-level object, not from an app entry, so one permission applies to every
     * configured app.
     */
    private static final String JSON_PERMISSION_KEY = "permission";

    private static final String JSON_VERSION_CODE_KEY = "versionCode";

    private static final String JSON_VERSION_NAME_KEY = "versionName";

    private static final String LE_OPERATOR = "le";

    private static final int LOWER_VERSION = -1;

    private static final String LT_OPERATOR = "lt";

    private static final String TAG;

    static {
        TAG = "PermissionHelper";
    }

    private PermissionHelper() {
    }

    /**
     * check the permission
     *
     * @param permissionsStr ：permission configuration JSON
     * @param context：context
     * @param pkgName：package name of the app
     * @return true：app lacks the permission,false：otherwise
     */
    public static boolean isMeetOrdinaryPermissions(
            String permissionsStr, Context context, String pkgName) {
        String permission;
        String appPackageName = "";
        String operator = "";
        String versionName = "";
        String versionCode = "";
        boolean isBypass = false;
        try {
            JSONObject jsonObject = new JSONObject(permissionsStr);
            String appStr = jsonObject.getString(JSON_APP_KEY);
            JSONArray jsonArray = new JSONArray(appStr);

            // The loop does not stop at a match, so when several entries share the package name,
            // the last one supplies operator and versions.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);

                String appObjPackageName = obj.getString(JSON_PACKAGE_NAME_KEY);
                if (pkgName.equals(appObjPackageName)) {
                    operator = obj.getString(JSON_OPERATOR_KEY);
                    versionName = obj.getString(JSON_VERSION_NAME_KEY);
                    versionCode = obj.getString(JSON_VERSION_CODE_KEY);
                    appPackageName = obj.getString(JSON_PACKAGE_NAME_KEY);
                }
            }
            // appPackageName stays empty unless an entry matched, so an unconfigured package
            // returns false here.
            if (!pkgName.equals(appPackageName)) {
                return false;
            }

            // True from checkVersionNameAndCode means the app is not installed or is outside the
            // configured version range, so the permission is not checked.
            if (checkVersionNameAndCode(context, pkgName, operator, versionName, versionCode)) {
                return false;
            }

            permission = jsonObject.getString(JSON_PERMISSION_KEY);
            isBypass = hasPermision(permission, context, pkgName);
        } catch (JSONException e) {
            // pkgName is read from every entry, so one entry without it makes the whole check
            // return false, as does any other missing key or malformed JSON.
            Log.e(TAG, "isMeetOrdinaryPermissions JSONException");
            return false;
        }
        // Inverted: true when the package does not hold the permission.
        return !isBypass;
    }

    /**
     * permission check
     *
     * @param permission ：permission
     * @param context ：context
     * @param packageName ：package name of the app
     * @return permission result
     */
    private static boolean hasPermision(
            String permission, Context context, String packageName) {
        // Anything other than PERMISSION_GRANTED counts as not holding the permission.
        int permissionResult =
            context.getPackageManager().checkPermission(permission, packageName);
        if (permissionResult == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * ChannelID and importance check
     *
     * @param channelPermissionsStr ：channel configuration JSON
     * @param context ：context
     * @param packageName ：package name of the app
     * @param channnelId ：notification channel id
     * @return check result
     */
    public static boolean isMeetBannerPermissions(
            String channelPermissionsStr, Context context,
            String packageName, String channnelId) {
        String appPackageName = "";
        String appChannelID = "";
        String operator = "";
        String condition = "";
        String versionName = "";
        String versionCode = "";
        boolean isBypass = false;
        try {
            JSONObject jsonObject = new JSONObject(channelPermissionsStr);
            String appStr = jsonObject.getString(JSON_APP_KEY);
            JSONArray jsonArray = new JSONArray(appStr);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);

                String appObjPackageName = obj.getString(JSON_PACKAGE_NAME_KEY);
                // channel_id is read from every entry before matching, so an entry without it
                // throws JSONException and the check returns false.
                String appObjChannelID = obj.getString(JSON_CHANNEL_ID_KEY);
                if (packageName.equals(appObjPackageName)
                        && channnelId.equals(appObjChannelID)) {
                    appChannelID = obj.getString(JSON_CHANNEL_ID_KEY);
                    operator = obj.getString(JSON_OPERATOR_KEY);
                    appPackageName = obj.getString(JSON_PACKAGE_NAME_KEY);
                    versionName = obj.getString(JSON_VERSION_NAME_KEY);
                    versionCode = obj.getString(JSON_VERSION_CODE_KEY);
                    condition = obj.getString(JSON_CONDITION_KEY);
                    // Unlike the other two checks, the first entry matching both package and
                    // channel wins.
                    break;
                }
            }
            // Empty when no entry matched, or when the matched id itself is empty.
            if (NullUtil.isNull(appChannelID)) {
                return false;
            }
            if (!packageName.equals(appPackageName)) {
                return false;
            }

            if (checkVersionNameAndCode(context, packageName, operator, versionName, versionCode)) {
                return false;
            }

            // condition is compared with NotificationChannel.getImportance(); a non-integer value
            // is caught below and gives false.
            int conditionNumber = Integer.parseInt(condition);
            isBypass =
                hasBannerPermision(context, conditionNumber, packageName, appChannelID);
        } catch (JSONException e) {
            Log.e(TAG, "isMeetBannerPermissions JSONException");
            return false;
        } catch (NumberFormatException e) {
            Log.e(TAG, "isMeetBannerPermissions NumberFormatException");
            return false;
        }
        // True when the named channel does not have exactly the configured importance, including
        // when hasBannerPermision could not read the channels.
        return !isBypass;
    }

    /**
     * Looks up the app's uid, fetches its notification channels through HwNotificationManagerEx,
     * and reports whether the channel named channelId has importance equal to condition. A failed
     * service call, an unknown package or the class being absent at runtime (NoClassDefFoundError)
     * is logged and gives false.
     */
    private static boolean hasBannerPermision(Context context, int condition,
            String packageName, String channelId) {
        PackageManager pkgManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = pkgManager.getApplicationInfo(packageName, 0);
            List<NotificationChannel> channels =
                HwNotificationManagerEx.getNotificationManager().getNotificationChannelsForPackage(packageName,
                    applicationInfo.uid, false);
            for (NotificationChannel channel : channels) {
                // Equality, not a threshold: a channel whose importance differs from condition in
                // either direction yields false.
                if (channel.getId().equals(channelId) && channel.getImportance() == condition) {
                    return true;
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException");
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "NoClassDefFoundError");
        }
        return false;
    }

    /**
     * overlay window check
     *
     * @param upperlevelPermissionStr ：permission configuration JSON
     * @param context ：context
     * @return upperlevelPermission check result
     */
    public static boolean isMeetUpperLevelPermissions(String upperlevelPermissionStr,
            Context context, String name) {
        String appPackageName = "";
        String operator = "";
        String versionName = "";
        String versionCode = "";

        boolean isBypass = false;
        try {
            JSONObject jsonObject = new JSONObject(upperlevelPermissionStr);
            String appStr = jsonObject.getString(JSON_APP_KEY);
            JSONArray jsonArray = new JSONArray(appStr);

            // Same lookup as isMeetOrdinaryPermissions: the last matching entry wins.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);

                String appObjPackageName = obj.getString(JSON_PACKAGE_NAME_KEY);
                if (name.equals(appObjPackageName)) {
                    appPackageName = obj.getString(JSON_PACKAGE_NAME_KEY);
                    operator = obj.getString(JSON_OPERATOR_KEY);
                    versionName = obj.getString(JSON_VERSION_NAME_KEY);
                    versionCode = obj.getString(JSON_VERSION_CODE_KEY);
                }
            }
            if (!name.equals(appPackageName)) {
                return false;
            }

            if (checkVersionNameAndCode(context, name, operator, versionName, versionCode)) {
                return false;
            }
            // The result is inverted below, so true means the overlay op is not allowed.
            isBypass = hasUpperLevelPermission(context, name);
        } catch (JSONException e) {
            Log.e(TAG, "isMeetUpperLevelPermissions JSONException");
            return false;
        }
        return !isBypass;
    }

    /**
     * Returns true when the caller should skip its check. An empty installed version name gives
     * true; an empty operator, or both versions empty, gives false (no constraint). A parseable
     * versionCode decides alone; otherwise versionName decides. Example: operator "ge",
     * versionCode "100", installed code 90: 90 >= 100 is false, so this returns true and the
     * public check returns false.
     */
    private static boolean checkVersionNameAndCode(Context context, String name,
            String operator, String versionName, String versionCode) {
        String currentVersionName = getAppVersionNameByPackage(context, name);
        // getAppVersionNameByPackage returns an empty name for a package that is not found, so
        // such an app is skipped.
        if (NullUtil.isNull(currentVersionName)) {
            return true;
        }
        if (NullUtil.isNull(operator)) {
            return false;
        }
        if (NullUtil.isNull(versionName) && NullUtil.isNull(versionCode)) {
            return false;
        }
        if (!NullUtil.isNull(versionCode)) {
            int currentVersionCode = getAppVersionCodeByPackage(context, name);
            try {
                int compareToVersionCode = Integer.parseInt(versionCode);
                // The code takes priority over the name; versionName is consulted only when
                // versionCode is empty or not an integer.
                return !isSatisfyVersionCode(currentVersionCode, compareToVersionCode, operator);
            } catch (NumberFormatException e) {
                // Falls through to the versionName comparison.
                Log.e(TAG, "NumberFormatException");
            }
        }
        if (!NullUtil.isNull(versionName)) {
            return !isSatisfyVersionName(currentVersionName, versionName, operator);
        }
        return false;
    }

    /**
     * noteOpNoThrow returns the OPSTR_SYSTEM_ALERT_WINDOW mode for the app's uid. Only
     * MODE_ALLOWED counts, so any other mode gives false. An unknown package also gives false.
     */
    private static boolean hasUpperLevelPermission(Context context, String packageName) {
        AppOpsManager appOpsManager =
            (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            int mode = appOpsManager.noteOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                    applicationInfo.uid, packageName);
            if (mode == AppOpsManager.MODE_ALLOWED) {
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException");
        }
        return false;
    }

    /**
     * Compares current against configured with the operator; for example "lt" with 5 and 7 gives
     * true. An unrecognised operator gives false, which checkVersionNameAndCode turns into a skip.
     */
    private static boolean isSatisfyVersionCode(int currentVersionCode, int compareToVersionCode,
            String operator) {
        boolean isByPass = false;
        switch (operator) {
            case GT_OPERATOR:
                isByPass = currentVersionCode > compareToVersionCode;
                break;
            case LT_OPERATOR:
                isByPass = currentVersionCode < compareToVersionCode;
                break;
            case LE_OPERATOR:
                isByPass = currentVersionCode <= compareToVersionCode;
                break;
            case GE_OPERATOR:
                isByPass = currentVersionCode >= compareToVersionCode;
                break;
            case EQ_OPERATOR:
                isByPass = currentVersionCode == compareToVersionCode;
                break;
            default:
                break;
        }
        return isByPass;
    }

    /**
     * Same operators applied to version name strings; "le" and "ge" call compareVersion twice and
     * accept either of two results.
     */
    private static boolean isSatisfyVersionName(String currentVersionName,
            String compareToVersionName, String operator) {
        boolean isByPass = false;
        switch (operator) {
            case GT_OPERATOR:
                isByPass = CompareVersionUtil.compareVersion(
                        currentVersionName, compareToVersionName) == HIGHER_VERSION;
                break;
            case LT_OPERATOR:
                isByPass = CompareVersionUtil.compareVersion(
                        currentVersionName, compareToVersionName) == LOWER_VERSION;
                break;
            case LE_OPERATOR:
                isByPass = CompareVersionUtil.compareVersion(
                        currentVersionName, compareToVersionName) == LOWER_VERSION
                        || CompareVersionUtil.compareVersion(
                        currentVersionName, compareToVersionName) == EQUAL_VERSION;
                break;
            case GE_OPERATOR:
                isByPass = CompareVersionUtil.compareVersion(
                        currentVersionName, compareToVersionName) == HIGHER_VERSION
                        || CompareVersionUtil.compareVersion(
                        currentVersionName, compareToVersionName) == EQUAL_VERSION;
                break;
            case EQ_OPERATOR:
                isByPass = CompareVersionUtil.compareVersion(
                        currentVersionName, compareToVersionName) == EQUAL_VERSION;
                break;
            default:
                break;
        }
        return isByPass;
    }

    /**
     * Returns 0 when the package is not found, which then compares as version code 0.
     */
    private static int getAppVersionCodeByPackage(Context context, String packageName) {
        int versionCode = 0;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG,
                "version code can not find app package name " + "or app already uninstall");
        }
        return versionCode;
    }

    /**
     * Returns an empty string when the package is not found.
     */
    private static String getAppVersionNameByPackage(Context context, String packageName) {
        String versionName = "";
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG,
                "version name can not find app package name " + "or app already uninstall");
        }
        return versionName;
    }

    /**
     * Parses maxCount and resetTime into an AppCrashBean and returns null if either is not an
     * integer, so callers must check the result. The display name is looked up from packageName,
     * while the bean's package is set to appPackageName.
     */
    public static AppCrashBean getFaultBean(
            Context context, @NonNull String maxCount, @NonNull String resetTime, String packageName,
            String appPackageName) {
        AppCrashBean faultBean = null;
        String programName = Utils.getProgramNameByPackageName(context, packageName);
        try {
            int maxNum = Integer.parseInt(maxCount);
            int resetTimeNum = Integer.parseInt(resetTime);
            faultBean = new AppCrashBean(maxNum, resetTimeNum);
            faultBean.setAppName(programName);
            faultBean.setPackageName(appPackageName);
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
        }
        return faultBean;
    }

    /**
     * For every entry whose pkgName equals packageName, collects the installed notification
     * channels with that entry's channel_id, each as a CHANNEL_ID/CHANNEL_NAME map. Malformed JSON
     * is logged, and whatever was collected before the error is returned, so the list may be empty
     * but is never null.
     */
    public static List<HashMap<String, String>> getChannel(Context context,
            String channelPermissionsStr, String packageName) {
        String appPackageName;
        String appChannelID;
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>(
                INIT_ARRAY_CAPACITY);
        try {
            JSONObject jsonObject = new JSONObject(channelPermissionsStr);
            String appStr = jsonObject.getString(JSON_APP_KEY);
            JSONArray jsonArray = new JSONArray(appStr);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                appPackageName = obj.getString(JSON_PACKAGE_NAME_KEY);
                appChannelID = obj.getString(JSON_CHANNEL_ID_KEY);
                // There is no break, so each matching entry triggers its own channel query, and an
                // id listed twice appears twice in the result.
                if (packageName.equals(appPackageName)) {
                    addChannel(context, packageName, appChannelID, list);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "getChannel JSONException");
        }
        return list;
    }

    /**
     * Appends to the caller's list; a lookup failure is logged and adds nothing for this id.
     */
    private static void addChannel(Context context, String packageName, String channelId,
            List<HashMap<String, String>> list) {
        PackageManager pkgManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = pkgManager.getApplicationInfo(packageName, 0);
            final List<NotificationChannel> channels =
                HwNotificationManagerEx.getNotificationManager().getNotificationChannelsForPackage(packageName,
                    applicationInfo.uid, false);
            for (NotificationChannel channel : channels) {
                if (channel.getId().equals(channelId)) {
                    HashMap<String, String> map = new HashMap<String, String>(INIT_ARRAY_CAPACITY);
                    map.put(CHANNEL_ID, channelId);
                    // getName() returns a CharSequence, converted to fit the String map.
                    map.put(CHANNEL_NAME, channel.getName().toString());
                    list.add(map);
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "addChannel RemoteException");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "addChannel NameNotFoundException");
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "addChannel NoClassDefFoundError");
        }
    }
}
