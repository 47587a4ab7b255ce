/*
 * Collects the apps eligible for app cloning and queries the cloned user profile. Candidate apps
 * come from three sources applied in order: first the launcher activities of a user, then a filter
 * by a customization XML of package entries (getXmlFromCust), then a split by the type stored in
 * the settings package's shared preferences. Type "0" entries form the default list and all others
 * the other list. getCloneAppMap then matches system-reported package names against those two
 * lists. The remaining helpers look up the cloned profile through UserManager and broadcast a
 * notification-whitelist refresh to the system manager package. All methods are static and hold no
 * state between calls.
 */
package com.hihonor.remoterepair.repairutil;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.UserManager;
import android.util.Xml;

import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.remoterepair.parsetask.AppCloneInfoData;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.admin.DevicePackageManager;
import com.huawei.android.content.pm.PackageManagerEx;
import com.huawei.android.content.pm.UserInfoEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.os.UserManagerEx;
import com.huawei.cust.HwCfgFilePolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*
 * app Clone功能的关键方法工具类
 *
 */
public class AppCloneUtils {
    /**
     * Shared-preferences file, read from the settings package context, whose entries map package
     * names to clone types.
     */
    private static final String APP_CLONE_SHARED_NAME = "com.android.settings_appclone";
    /**
     * Customization config path resolved through HwCfgFilePolicy; its package tags supply the
     * candidate set in getAppListFormUser.
     */
    private static final String CONFIG_FILE_PATH = "xml/hw_clone_app_list.xml";

    private static final String TAG = "AppCloneUtils";

    private static final String STRING_PACKAGE = "package";
    private static final String STRING_NAME = "name";
    private static final String STRING_TYPE = "type";

    private static final String STRING_UTF8 = "utf-8";
    /**
     * Type value marking a default clone app; it is also assigned when a package tag has no type
     * attribute.
     */
    private static final String RECOMMEND_TYPE = "0";
    private static final String COM_ANDROID_SETTINGS = "com.android.settings";
    private static final String BROADCAST_PKG_NAME = "com.hihonor.systemmanager";
    private static final String POLICY_NAME = "policy_name";
    private static final String POLICY_UPDATE_NFN_WHITE_LIST_DATA =
            "com.huawei.systemmanager.update_notification_white_list_data";
    private static final String NOTIFICATION_INTENT_ACTION =
            "com.huawei.devicepolicy.action.POLICY_CHANGED";
    /**
     * Sentinel user ID returned by getClonedProfileUserId when no cloned profile is found or the
     * context is null.
     */
    public static final int NULL_CLONE_USER = -1000;
    /**
     * Same value as the platform's match flag for direct-boot-unaware components, passed to the
     * per-user launcher query.
     */
    private static final int MATCH_DIRECT_BOOT_UNAWARE = 0x00040000;
    /**
     * Only an initial capacity for the maps, sets and lists created here; it puts no limit on
     * their size.
     */
    private static final int DEFAULT_MAP_SIZE = 128;

    /**
     * app安装结果
     *
     * <p>成功
     */
    public static final int INSTALL_SUCC = 1;

    private AppCloneUtils() {
    }

    /*
     *  返回应用是否存在于传递的列表
     *
     * @parm appName 应用包名
     * @parm add 默认列表
     * @parm other 其他列表
     */
    public static boolean isAppContains(String appName,
                                        List<AppCloneInfoData> add,
                                        List<AppCloneInfoData> other) {
        // Returns true on the first package-name match in either list, checking the default list
        // first; lists flagged by NullUtil.isNull are skipped, so two such lists give false.
        if (!NullUtil.isNull(add)) {
            for (AppCloneInfoData app : add) {
                if (app.getPackageName().equals(appName)) {
                    return true;
                }
            }
        }
        if (!NullUtil.isNull(other)) {
            for (AppCloneInfoData app : other) {
                if (app.getPackageName().equals(appName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * 获取需要克隆的app列表
     *
     * @param packageNames 系统标识的克隆应用包名
     * @param addDefaultAppList 默认克隆的app列表
     * @param otherApkNameList 其他克隆的app列表
     */
    public static Map<String, AppCloneInfoData> getCloneAppMap(
            List<String> packageNames,
            List<AppCloneInfoData> addDefaultAppList,
            List<AppCloneInfoData> otherApkNameList
    ) {
        // Keys are package names from packageNames; each value is the matching entry from the
        // default list, replaced by a matching entry from the other list when both contain it,
        // since that list is merged afterwards.
        final Map<String, AppCloneInfoData> appMap = new HashMap<>(DEFAULT_MAP_SIZE);

        // An empty default list also ends here, so matches in the other list are then not returned
        // either.
        if (NullUtil.isNull(packageNames)) {
            Log.e(TAG, "packageNames is null or size is 0");
            return appMap;
        }
        if (NullUtil.isNull(addDefaultAppList)) {
            Log.e(TAG, "recommendAppList is null or size is 0");
            return appMap;
        }

        // Within one list, if several entries share a package name, the last one put wins.
        // Example: packageNames [a, b], default list [a] and other list [a, b] give a and b both
        // mapped to their other-list entries.
        for (String packageName : packageNames) {
            for (AppCloneInfoData appCloneInfo : addDefaultAppList) {
                if (appCloneInfo.getPackageName().equals(packageName)) {
                    appMap.put(packageName, appCloneInfo);
                }
            }
        }
        return getOtherAppMap(appMap, packageNames, otherApkNameList);
    }

    /*
     * 返回需要克隆的app列表
     *
     * @param map 已有的克隆app映射
     * @param packageNames 系统标识的克隆应用包名
     * @param otherApkNameList 其他克隆的app列表
     */
    private static Map<String, AppCloneInfoData> getOtherAppMap(Map<String, AppCloneInfoData> map,
                                                                List<String> packageNames,
                                                                List<AppCloneInfoData> otherApkNameList) {
        // Mutates and returns the same map passed in; a null or empty other list leaves it as
        // built from the default list.
        if (NullUtil.isNull(otherApkNameList)) {
            return map;
        }

        for (String packageName : packageNames) {
            for (AppCloneInfoData appCloneInfo : otherApkNameList) {
                if (appCloneInfo.getPackageName().equals(packageName)) {
                    map.put(packageName, appCloneInfo);
                }
            }
        }
        return map;
    }

    /*
     * 获取UserManager
     */
    private static Optional<UserManager> getUserManager(Context context) {
        // Empty Optional when the context is null or the user service is not a UserManager,
        // letting callers treat both cases alike.
        if (context == null) {
            return Optional.empty();
        }
        Object service = context.getSystemService(Context.USER_SERVICE);
        final UserManager result = service instanceof UserManager ? (UserManager) service : null;
        return Optional.ofNullable(result);
    }

    /*
     * 判断是否为分身用户空间，true:是，false：不是
     *
     * @param context context
     * @param userId 用户ID
     * @return true：分身用户，false：非分身用户
     */
    public static boolean isClonedProfile(Context context, int userId) {
        // False without a UserManager or when no user info exists for userId.
        UserManager userManager = getUserManager(context).orElse(null);
        if (userManager == null) {
            return false;
        }

        UserInfoEx userInfoEx = UserManagerEx.getUserInfoEx(userManager, userId);
        if (userInfoEx != null) {
            return userInfoEx.isClonedProfile();
        }

        return false;
    }

    /*
     * 判断当前是否存在分身用户,true:存在，false:不存在
     *
     * @param context context
     * @return true:存在，false:不存在
     */
    public static boolean isCloneProfileExisted(Context context) {
        UserManager userManager = getUserManager(context).orElse(null);
        if (userManager == null) {
            return false;
        }

        // Scans every user on the device; true as soon as one is a cloned profile.
        List<UserInfoEx> userInfos = UserManagerEx.getUsers(userManager);
        for (UserInfoEx ui : userInfos) {
            if (ui.isClonedProfile()) {
                return true;
            }
        }

        return false;
    }

    /*
     * 获取克隆用户ID
     *
     * @param context context
     * @return 分身用户userId,如果不存在分身用户，则返回-1000
     */
    public static int getClonedProfileUserId(Context context) {
        if (context == null) {
            return NULL_CLONE_USER;
        }

        // Returns the ID of the first cloned profile in the user list, so if several exist the
        // others are ignored.
        Object service = context.getSystemService(Context.USER_SERVICE);
        if (service instanceof UserManager) {
            List<UserInfoEx> userInfos = UserManagerEx.getUsers((UserManager) service);
            for (UserInfoEx ui : userInfos) {
                if (ui.isClonedProfile()) {
                    return ui.getUserInfoId();
                }
            }
        }

        return NULL_CLONE_USER;
    }

    /*
     * 获取默认克隆app列表
     */
    public static List<AppCloneInfoData> getDefaultAppList(Context context) {
        ArrayList<AppCloneInfoData> defaultAppInfoList = new ArrayList<>(DEFAULT_MAP_SIZE);
        if (context == null) {
            return defaultAppInfoList;
        }

        // Candidates come from the calling process's own user, not from the cloned profile.
        int myUserId = UserHandleEx.myUserId();

        List<AppCloneInfoData> listApps = getAppListFormUser(context, myUserId);
        // If either source is empty there are no defaults; otherwise the result is the launcher
        // apps whose package is marked type "0" in the settings preferences.
        Set<String> xmlAppPackageList = getDefaultAppListFormXml(context);
        if (xmlAppPackageList.size() == 0 || listApps.size() == 0) {
            return defaultAppInfoList;
        }

        return getAppListFromUserApps(listApps, xmlAppPackageList, context);
    }

    /*
     * 获取用户空间所有app列表
     *
     * @param context context
     * @param userId 用户ID
     * @return 包名列表
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static List<AppCloneInfoData> getAppListFormUser(Context context, int userId) {
        List<AppCloneInfoData> userApps = new ArrayList<>(DEFAULT_MAP_SIZE);
        if (context == null) {
            return userApps;
        }

        // Only packages with a launcher activity are considered; apps without one never appear in
        // the result.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Directboot模式下列表
        List<ResolveInfo> result = PackageManagerEx.queryIntentActivitiesAsUser(
                context.getPackageManager(),
                intent,
                MATCH_DIRECT_BOOT_UNAWARE,
                userId);
        if (result == null) {
            return userApps;
        }
        final PackageManager pm = context.getPackageManager();
        // The customization XML is parsed once per call, before the loop; if it is missing or
        // unreadable, every entry is skipped and the list comes back empty.
        Optional<Map<String, String>> xmlApps = getXmlFromCust();
        Set<String> packages = new HashSet<>(DEFAULT_MAP_SIZE);
        ApplicationInfo appInfo = null;
        for (ResolveInfo info : result) {
            String name = info.activityInfo.packageName;
            // A package with several launcher activities is added only once, with the label of its
            // first matching activity's application.
            if (packages.contains(name)) {
                continue;
            }
            if (!xmlApps.isPresent()) {
                continue;
            }
            if (xmlApps.get().containsKey(name)) {
                appInfo = info.activityInfo.applicationInfo;
                userApps.add(new AppCloneInfoData(false, name, appInfo.loadLabel(pm).toString()));
                packages.add(name);
            }
        }

        return userApps;
    }

    /*
     * 获取默认克隆的app包名列表
     *
     * @param context context
     * @return 包名列表
     */
    public static Set<String> getDefaultAppListFormXml(Context context) {
        Set<String> set = new HashSet<>(DEFAULT_MAP_SIZE);
        if (context == null) {
            return set;
        }

        Context packageContext;
        try {
            // Reads the preferences of the settings package rather than this app's own, so a
            // missing settings package yields an empty set.
            packageContext = context.createPackageContext(COM_ANDROID_SETTINGS,
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException");
            packageContext = null;
        }
        if (packageContext == null) {
            return set;
        }

        Map<String, String> appPackages = getXmlPackages(packageContext);
        if (appPackages == null) {
            return set;
        }

        // Keeps only keys whose stored value equals "0"; getOtherAppListFormXml keeps the
        // complementary keys.
        for (Map.Entry<String, String> appItem : appPackages.entrySet()) {
            if ((appItem != null) && appItem.getValue().equals(RECOMMEND_TYPE)) {
                set.add(appItem.getKey());
            }
        }
        return set;
    }

    /**
     * Returns every entry of the clone preferences, cast unchecked to string values; the
     * instanceof test fails only for a null map, which returns null.
     */
    private static Map<String, String> getXmlPackages(Context context) {
        SharedPreferences apps = context.getSharedPreferences(APP_CLONE_SHARED_NAME,
                Context.MODE_PRIVATE);
        Map<String, String> resultSet = null;
        Map<?, ?> map = apps.getAll();
        if (map instanceof Map<?, ?>) {
            resultSet = (Map<String, String>) map;
        }
        return resultSet;
    }

    /*
     * 从用户列表里面获取克隆app列表
     *
     * @param userApps 所有包名
     * @param xmlPkgSet xml文件里面的克隆包名
     * @return 默认克隆app列表
     */
    public static List<AppCloneInfoData> getAppListFromUserApps(List<AppCloneInfoData> userApps,
                                                                Set<String> xmlPkgSet,
                                                                Context context) {
        // Keeps the user apps whose package is in xmlPkgSet and builds fresh entries marked false;
        // a null context or empty input gives an empty list.
        List<AppCloneInfoData> packagesInfo = new ArrayList<>(DEFAULT_MAP_SIZE);
        if (context == null) {
            return packagesInfo;
        }

        if (NullUtil.isNull(userApps)) {
            return packagesInfo;
        }

        if (NullUtil.isNull(xmlPkgSet)) {
            return packagesInfo;
        }

        PackageManager pm = context.getPackageManager();
        // Order follows userApps; a package appears once per matching set entry, and its label is
        // reloaded from the package manager.
        for (AppCloneInfoData appCloneInfo : userApps) {
            String pkg = appCloneInfo.getPackageName();
            for (String tmp : xmlPkgSet) {
                if (pkg.equals(tmp)) {
                    packagesInfo.add(new AppCloneInfoData(false, pkg, getPackageLabel(pm, pkg)));
                }
            }
        }
        return packagesInfo;
    }

    /*
     * 从定制配置xml中获取克隆应用信息
     *
     * @return 应用列表
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static Optional<Map<String, String>> getXmlFromCust() {
        // Any failure, from a missing file to a read or parse error, yields an empty Optional; a
        // partly parsed map is never returned after an exception because the result is only
        // assigned when parsing completes.
        File configFile = HwCfgFilePolicy.getCfgFile(CONFIG_FILE_PATH, 0);
        if (configFile == null) {
            return Optional.empty();
        }

        if (!configFile.exists()) {
            return Optional.empty();
        }

        FileInputStream in = null;
        Map<String, String> recommendAppsSet = null;
        try {
            in = new FileInputStream(configFile);
            recommendAppsSet = getXmlFromStream(in);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error FileNotFound while trying to read from "
                    + "hw_clone_app_list");
        } catch (XmlPullParserException e) {
            Log.e(TAG, "Error XmlPullParser while trying to read from "
                    + "hw_clone_app_list");
        } catch (IOException e) {
            Log.e(TAG, "Error while trying to read from hw_clone_app_list");
        } finally {
            // Runs on every path, so the stream opened above is closed whether or not parsing
            // succeeded.
            FileUtils.closeFileStreamNotThrow(in);
        }

        return Optional.ofNullable(recommendAppsSet);
    }

    /*
     * 解析Xml流
     *
     * @param in xml文件
     * @return 以K-V形式返回包名及类型，字符串
     */
    private static Map<String, String> getXmlFromStream(InputStream in)
            throws XmlPullParserException, IOException {
        // Maps each package tag's name attribute to its type attribute in document order, so a
        // repeated name keeps its last type.
        Map<String, String> recommendMap = new HashMap<>(DEFAULT_MAP_SIZE);
        String packageName;
        String packageType;
        XmlPullParser pullParser = Xml.newPullParser();
        pullParser.setInput(in, STRING_UTF8);
        int event = pullParser.next();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    if (STRING_PACKAGE.equals(pullParser.getName())) {
                        packageName = pullParser.getAttributeValue(null, STRING_NAME);
                        packageType = pullParser.getAttributeValue(null, STRING_TYPE);
                        // A package tag without a name stops parsing at once and returns the
                        // entries read so far; later tags are ignored.
                        if (NullUtil.isNull(packageName)) {
                            return recommendMap;
                        }

                        // Example: a package tag with name x and no type is stored as x -> "0",
                        // treating an untyped entry as a default clone app.
                        if (NullUtil.isNull(packageType)) {
                            recommendMap.put(packageName, RECOMMEND_TYPE);
                            break;
                        }

                        recommendMap.put(packageName, packageType);
                    }
                    break;
                default:
            }
            event = pullParser.next();
        }

        return recommendMap;
    }

    /*
     * 获取app名称
     *
     * @param pm package manager
     * @param packageName 包名
     * @return app Label 名称
     */
    public static String getPackageLabel(PackageManager pm, String packageName) {
        // Returns an empty string when pm is null or the package is not installed, so callers get
        // a string rather than an exception for a missing package.
        String appLabel = "";
        if (pm == null) {
            return appLabel;
        }
        try {
            appLabel = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                    .applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "not found ");
        }
        return appLabel;
    }

    /*
     *获取除去默认以外的其他克隆app列表
     *
     * @param context context
     * @return 未出现在默认列表的其他应用
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static List<AppCloneInfoData> getAppListWithoutDefault(Context context) {
        ArrayList<AppCloneInfoData> otherAppInfoList = new ArrayList<>(DEFAULT_MAP_SIZE);
        if (context == null) {
            return otherAppInfoList;
        }

        // Same pipeline as getDefaultAppList but filtered by the non-default set, so the two
        // results share no package for a given preferences state.
        int myUserId = UserHandleEx.myUserId();

        List<AppCloneInfoData> listApps = getAppListFormUser(context, myUserId);
        Set<String> xmlAppPackageList = getOtherAppListFormXml(context);
        if (xmlAppPackageList.size() == 0 || listApps.size() == 0) {
            return otherAppInfoList;
        }

        return getAppListFromUserApps(listApps, xmlAppPackageList, context);
    }

    /*
     *获取非默认克隆的app包名列表
     *
     * @param context context
     * @return set 非默认克隆的应用包名
     */
    public static Set<String> getOtherAppListFormXml(Context context) {
        Set<String> set = new HashSet<>(DEFAULT_MAP_SIZE);
        if (context == null) {
            return set;
        }

        Map<?, ?> map;
        Context packageContext;
        try {
            packageContext = context.createPackageContext(COM_ANDROID_SETTINGS,
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException");
            packageContext = null;
        }
        if (packageContext == null) {
            return set;
        }

        SharedPreferences apps = packageContext.getSharedPreferences(APP_CLONE_SHARED_NAME,
                Context.MODE_PRIVATE);
        map = apps.getAll();
        if (!(map instanceof Map<?, ?>)) {
            map = null;
        }
        if (map == null) {
            return set;
        }

        // Keeps every key whose value is not the string "0", including entries with non-string or
        // missing values.
        Set<?> keys = map.entrySet();
        for (Map.Entry<?, ?> item : (Set<Map.Entry<?, ?>>) keys) {
            if (!RECOMMEND_TYPE.equals(item.getValue())) {
                set.add((String) item.getKey());
            }
        }

        return set;
    }

    /*
     * 是否存在通知白名单
     *
     * @return true:存在，false:不存在
     */
    public static boolean isHasNotificationWhiteList() {
        // Queries the device policy for the allowed-notification apps; true only for a non-null,
        // non-empty list.
        List<String> noficationList = new DevicePackageManager()
                .getAllowNotificationApps(null);
        if (noficationList != null && !noficationList.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * 发送广播给安全中心更新数据
     *
     * @param context context
     */
    public static void notifyDataForHwSystemManager(Context context) {
        if (context == null) {
            return;
        }

        // The broadcast is sent only when a whitelist exists; it is restricted to the system
        // manager package and addressed to the current user reported by ActivityManagerEx rather
        // than the caller's user.
        if (isHasNotificationWhiteList()) {
            Intent intentUpdate = new Intent(NOTIFICATION_INTENT_ACTION);
            intentUpdate.setPackage(BROADCAST_PKG_NAME);
            intentUpdate.putExtra(POLICY_NAME, POLICY_UPDATE_NFN_WHITE_LIST_DATA);
            context.sendBroadcastAsUser(intentUpdate,
                    UserHandleEx.of(ActivityManagerEx.getCurrentUser()));
        }
    }
}
