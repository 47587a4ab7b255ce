/*
 * Provides checks the repair flow uses around other apps: whether an activity or package exists on
 * the device, whether a package is on an allow list, and which of several known packages a class
 * name belongs to. It also writes a global power-saving flag. For repair ids ending in "_SINGLE",
 * it decides whether the item is shown even when its app is missing, or is repaired together with
 * linked items. The allow list is a static set that starts empty. It is refilled from the fixed
 * list on each isMeetWhiteList call and also keeps any installed packages that addToWhiteList
 * adds.
 */
package com.hihonor.remoterepair.repairutil;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArraySet;

import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.Arrays;
import java.util.Set;

/**
 * 通用设置类（检查某个页面安装情况、启动某个页面、判断App安装情况等）
 */
public class MutualSettingUtil {
    public static final String PACKAGE_SETTINGS = "com.android.settings";

    public static final String PACKAGE_DEVICEMANAGER = "com.hihonor.devicemanager";

    public static final String PACKAGE_SYSTEMMANAGER = "com.hihonor.systemmanager";

    public static final String GALLERY_PACKAGE_NAME = "com.android.gallery3d";

    public static final String MEDIA_PACKAGE_NAME = "com.android.providers.media";

    public static final String PACKAGE_PHOTOS = "com.hihonor.photos";

    private static final int POWER_SAVING_ENABLED = 1;

    private static final int POWER_SAVING_DISABLED = 0;

    private static final String PACKAGE_HWOUC = "com.hihonor.ouc";

    /**
     * The two _HIHONOR constants are only the strings searched for in class names. When
     * getPackageName finds one, it returns PACKAGE_HWOUC or PACKAGE_SYSTEMMANAGER, not the
     * constant that matched.
     */
    private static final String PACKAGE_HWOUC_HIHONOR = "com.huawei.android.hwouc";

    private static final String PACKAGE_SYSTEMMANAGER_HIHONOR = "com.huawei.systemmanager";

    private static final String PACKAGE_DSDSCARDMANAGER = "com.huawei.android.dsdscardmanager";

    private static final String PACKAGE_DSDSCARDMANAGER_NEW = "com.huawei.dsdscardmanager";

    private static final String PACKAGE_APPMARKET = "com.huawei.appmarket";

    public static final String CONTACT_HUAWEI_PACKAGE_NAME = "com.hihonor.contacts";

    public static final String SMS_SETTING_PACKAGE_NAME = "com.android.permissioncontroller";

    public static final String SMS_SETTING_PACKAGE_NAME_GOOGLE = "com.google.android.permissioncontroller";

    /**
     * PACKAGE_NAME_CONTACT
     */
    private static final String CONTACT_PACKAGE_NAME = "com.hihonor.contacts";

    private static final String TELECOM_PACKAGE_NAME = "com.android.server.telecom";

    private static final String PACKAGE_DIALER = "com.android.dialer";

    /**
     * Fixed allow list copied into sPackageWhiteList by isMeetWhiteList. The two contacts
     * constants hold the same string, which the set stores only once.
     */
    private static final String[] PACKAGE_WHITELIST = new String[] {PACKAGE_HWOUC,
        PACKAGE_SYSTEMMANAGER, PACKAGE_DEVICEMANAGER, PACKAGE_DSDSCARDMANAGER,
        PACKAGE_DSDSCARDMANAGER_NEW, PACKAGE_SETTINGS, PACKAGE_APPMARKET,
        CONTACT_PACKAGE_NAME, SMS_SETTING_PACKAGE_NAME, SMS_SETTING_PACKAGE_NAME_GOOGLE, CONTACT_HUAWEI_PACKAGE_NAME,
        TELECOM_PACKAGE_NAME, PACKAGE_DIALER, GALLERY_PACKAGE_NAME, PACKAGE_PHOTOS};

    private static final String EMPTY_PACKAGE = "";

    /**
     * Both arrays hold the same single repair item. They back isShowNoInstallAppRepair and
     * isMutualLevelRepair respectively, so the two checks differ only if one array is edited.
     */
    private static final String[] MUTUAL_REPAIRED_NO_INSTALLED_SHOW_TYPES = new String[] {"REPAIR_MANUAL_APPGALLERY_DETAILS"};

    private static final String[] MUTUAL_REPAIRED_ASSOCIATE_TYPES = new String[] {"REPAIR_MANUAL_APPGALLERY_DETAILS"};

    private static final String TAG_SINGLE = "_SINGLE";

    private static final int INIT_SET_SIZE = 16;

    /**
     * Only ever grows; nothing in this class removes entries. ArraySet ignores duplicates, so
     * refilling it on each isMeetWhiteList call does not make it larger.
     */
    private static Set<String> sPackageWhiteList = new ArraySet<String>(INIT_SET_SIZE);

    private MutualSettingUtil() {
    }

    /**
     * check Application
     *
     * @param context context
     * @param className class name
     * @return boolean
     */
    public static boolean checkApplication(Context context, String className) {
        if (context == null || className == null) {
            return false;
        }
        try {
            Intent intent = new Intent();
            // 同一包名下的应用
            String mainName = getPackageName(className);
            intent.setClassName(mainName, className);
            // MATCH_DEFAULT_ONLY limits the match to activities that accept the DEFAULT category.
            // A null result means no such activity is installed.
            if (context.getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                return true;
            }
        } catch (ActivityNotFoundException exception) {
            return false;
        }
        return false;
    }

    /**
     * is Activity Exist
     *
     * @param context context
     * @param intent intent
     * @return Activity Exist
     */
    public static boolean isActivityExist(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        return context.getPackageManager().resolveActivity(intent,
            PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    /**
     * is Package Installed or Not
     *
     * @param context context
     * @param packageName package name
     * @return Package Installed or Not
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags of 0 request only basic package info. The call is used only to see whether it
            // throws NameNotFoundException, which tells an installed package from a missing one.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException notFoundException) {
            return false;
        }
    }

    /**
     * is Meet WhiteList
     *
     * @param packageName package name
     * @return Meet WhiteList
     */
    public static boolean isMeetWhiteList(String packageName) {
        if (NullUtil.isNull(packageName)) {
            return false;
        }
        // Adds the fixed list and the contacts package from the system property on every call, so
        // the set holds them before the lookup. Entries added earlier by addToWhiteList stay in
        // the set as well.
        sPackageWhiteList.addAll(Arrays.asList(PACKAGE_WHITELIST));
        String defaultContactPackageName = SystemPropertiesEx.get("ro.packagename.contacts");
        if (!NullUtil.isNull(defaultContactPackageName)) {
            sPackageWhiteList.add(defaultContactPackageName);
        }
        if (sPackageWhiteList.contains(packageName)) {
            return true;
        }
        return false;
    }

    /**
     * add To WhiteList
     *
     * @param context context
     * @param packageName package name
     */
    public static void addToWhiteList(Context context, String packageName) {
        // packageName已安装则添加
        if (!NullUtil.isNull(packageName) && isPackageInstalled(context, packageName)) {
            // Only installed packages are added. A package added here is accepted by later
            // isMeetWhiteList calls for the rest of the process.
            sPackageWhiteList.add(packageName);
        }
    }

    /**
     * get Package Name
     *
     * @param className class name
     * @return Package Name
     */
    public static String getPackageName(String className) {
        if (className == null) {
            return EMPTY_PACKAGE;
        }
        String packageName = EMPTY_PACKAGE;
        // The first substring match wins, in this order. For example, "com.android.settings.Foo"
        // gives PACKAGE_SETTINGS, and a name that matches none of them gives the empty package.
        if (className.contains(PACKAGE_HWOUC_HIHONOR)) {
            packageName = PACKAGE_HWOUC;
        } else if (className.contains(PACKAGE_SYSTEMMANAGER_HIHONOR)) {
            packageName = PACKAGE_SYSTEMMANAGER;
        } else if (className.contains(PACKAGE_DSDSCARDMANAGER)) {
            packageName = PACKAGE_DSDSCARDMANAGER;
        } else if (className.contains(PACKAGE_SETTINGS)) {
            packageName = PACKAGE_SETTINGS;
        } else if (className.contains(PACKAGE_APPMARKET)) {
            packageName = PACKAGE_APPMARKET;
        } else if (className.contains(PACKAGE_DSDSCARDMANAGER_NEW)) {
            packageName = PACKAGE_DSDSCARDMANAGER_NEW;
        }
        return packageName;
    }

    /**
     * set power saving enabled
     *
     * @param context context
     */
    public static void setPowerSavingEnabled(Context context) {
        if (context == null) {
            return;
        }
        // Writes 1 under the global key "detect_repair_power_saving_enabled", and
        // setPowerSavingDisabled writes 0 to the same key. Writing global settings needs the
        // system permission for secure settings.
        Settings.Global.putInt(context.getContentResolver(),
            "detect_repair_power_saving_enabled",
            POWER_SAVING_ENABLED);
    }

    /**
     * set power saving disabled
     *
     * @param context context
     */
    public static void setPowerSavingDisabled(Context context) {
        if (context == null) {
            return;
        }
        Settings.Global.putInt(context.getContentResolver(),
            "detect_repair_power_saving_enabled",
            POWER_SAVING_DISABLED);
    }

    /**
     * Whether to show not installed apps
     *
     * @param data RemoteRepairData
     * @return boolean
     */
    public static boolean isShowNoInstallAppRepair(RemoteRepairData data) {
        // 判断是否需要联动修复项，需要返回true；如果不需要联动修复项，返回false
        if (NullUtil.isNull(data)) {
            return false;
        }
        // An id such as "REPAIR_MANUAL_APPGALLERY_DETAILS_SINGLE" is cut at the first "_SINGLE" to
        // give "REPAIR_MANUAL_APPGALLERY_DETAILS", which is then looked up in the list. Ids
        // without the suffix return false.
        String repairId = data.getRepairId();
        // 只需关心单个修复项的ID包含若包含 _SINGLE
        if (!repairId.endsWith(TAG_SINGLE)) {
            return false;
        }
        // 获取对应修复项
        String repairItem = repairId.substring(0,
            repairId.indexOf(TAG_SINGLE));
        // 判断当前对应修复项不一定是联动的修复项，需判断
        if (Arrays.asList(MUTUAL_REPAIRED_NO_INSTALLED_SHOW_TYPES).contains(repairItem)) {
            return true;
        }
        return false;
    }

    /**
     * Whether to show not installed apps
     *
     * @param repairItem repair item
     * @return boolean
     */
    public static boolean isShowNoInstallAppRepair(String repairItem) {
        // 判断是否需要联动修复项，需要返回true；如果不需要联动修复项，返回false
        if (NullUtil.isNull(repairItem)) {
            return false;
        }
        // 判断当前对应修复项不一定是联动的修复项，需判断
        if (Arrays.asList(MUTUAL_REPAIRED_NO_INSTALLED_SHOW_TYPES).contains(repairItem)) {
            // Expects the bare item name, such as "REPAIR_MANUAL_APPGALLERY_DETAILS". A full id
            // that still carries the "_SINGLE" suffix does not match.
            return true;
        }
        return false;
    }

    /**
     * Determine whether the item is a linked repair
     *
     * @param data RemoteRepairData
     * @return boolean
     */
    public static boolean isMutualLevelRepair(RemoteRepairData data) {
        // 判断是否需要联动修复项，需要返回true；如果不需要联动修复项，返回false
        if (NullUtil.isNull(data)) {
            return false;
        }
        // Strips the suffix the same way as isShowNoInstallAppRepair(RemoteRepairData), but checks
        // the stripped item against MUTUAL_REPAIRED_ASSOCIATE_TYPES.
        String repairId = data.getRepairId();
        // 只需关心单个修复项的ID包含若包含 _SINGLE
        if (!repairId.endsWith(TAG_SINGLE)) {
            return false;
        }
        // 获取对应修复项
        String repairItem = repairId.substring(0,
            repairId.indexOf(TAG_SINGLE));
        // 判断当前对应修复项不一定是联动的修复项，需判断
        if (Arrays.asList(MUTUAL_REPAIRED_ASSOCIATE_TYPES).contains(repairItem)) {
            return true;
        }
        return false;
    }
}
