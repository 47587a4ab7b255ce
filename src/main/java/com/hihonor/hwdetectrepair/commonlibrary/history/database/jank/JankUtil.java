/*
 * Static helpers for the jank checks. They hold the constants that name the jank database file,
 * its two tables, the candidate directories and the event types, plus queries that read device
 * traits. The traits come from system properties (CPU name, beta user type, modem log), from
 * ActivityManager memory info (RAM bucket, low-memory threshold), from screen size (resolution
 * bucket) and from system or secure settings (save mode, magnification, daltonizer). No method
 * keeps state between calls. Most methods that take a Context return -1, false or an empty list
 * when it is null, and getJankTable fixes the order in which ObtainJank reads the tables.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.jank;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.provider.SettingsEx;
import com.huawei.systemmanager.notificationmanager.HwNotificationManagerEx;
import com.huawei.systemmanager.notificationmanager.IHwNotificationManager;
import com.huawei.systemmanager.spacecleanner.HwStorageManagerEx;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static members; the private constructor below blocks instances.
 */
public class JankUtil {
    public static final String DATABASE_NAME = "JankEventDb.db";
    /**
     * The three fallback directories are tried in this order by ObtainJank, each joined directly
     * with DATABASE_NAME, so each needs its trailing slash.
     */
    public static final String JANK_DB_PATH_1 = "/log/jank/";
    public static final String JANK_DB_PATH_2 = "/log/log/jank/";
    public static final String JANK_DB_PATH_3 = "/data/log/jank/";
    public static final String LOG_DB_PATH = "/data/log/log.db";
    public static final String TABLE_JANK_BD = "JankBd";
    public static final String TABLE_JANK_EVENT = "JankEvent";
    /**
     * These bounds match the ranges JankThreshold clamps to: the start-app ratio to 0..1 and the
     * jank frame count to 0..10000.
     */
    public static final double MIN_THRESHOLD_START_APP = 0.0;
    public static final double MAX_THRESHOLD_START_APP = 1.0;
    public static final int MIN_THRESHOLD_JANK_FRAME_15 = 0;
    public static final int MAX_THRESHOLD_JANK_FRAME_15 = 10000;
    /**
     * Only these three case names are kept from the JankEvent table; TotalCount is the app name
     * that selects the summary rows of the JankBd table.
     */
    public static final String EVENT_TYPE_START_APP = "START_APP";
    public static final String EVENT_TYPE_JANK_FRAME = "JANK_FRAME";
    public static final String EVENT_TYPE_GAME_LAG_RATIO = "GAME_LAG_RATIO";
    public static final String EVENT_TYPE_TOTAL_COUNT = "TotalCount";
    private static final String TAG = "JankUtil";
    private static final String HI3610 = "hi3610";
    private static final String HI3620 = "hi3620";
    private static final String HI3630 = "hi3630";
    private static final String HI3650 = "hi3650";
    private static final String HI3660 = "hi3660";
    private static final String HI3670 = "hi3670";
    private static final String HI6220 = "hi6220";
    private static final String HI6250 = "hi6250";
    private static final String MT6750 = "mt6750";
    private static final String KEY_WORD_CPU_KIRIN = "kirin";
    private static final String KIRIN620 = "kirin620";
    private static final String KIRIN650 = "kirin650";
    private static final String KIRIN910 = "kirin910";
    private static final String KIRIN920 = "kirin920";
    private static final String KIRIN930 = "kirin930";
    private static final String KIRIN950 = "kirin950";
    private static final String KIRIN960 = "kirin960";
    private static final String KIRIN970 = "kirin970";
    /**
     * Byte counts in binary units (4 × 1024³ and so on), compared against
     * ActivityManager.MemoryInfo.totalMem, which is in bytes.
     */
    private static final long MEM_SIZE_4G = 4294967296L;
    private static final long MEM_SIZE_3G = 3221225472L;
    private static final long MEM_SIZE_2G = 2147483648L;
    private static final long MEM_SIZE_1G = 1073741824L;
    // picture resolution
    private static final int RESOLUTION_1280 = 1280;
    /**
     * Exclusive upper bound of the 1280 bucket: a longest side of 1599 maps to 1280 and 1600 maps
     * to 1920.
     */
    private static final int RESOLUTION_LIMIT_1280 = 1600;//1600
    private static final int RESOLUTION_1920 = 1920;
    /**
     * Exclusive upper bound of the 1920 bucket; a longest side of 2240 or more maps to 2560.
     */
    private static final int RESOLUTION_LIMIT_1920 = 2240;//2240
    private static final int RESOLUTION_2560 = 2560;
    // RAM memory configure
    private static final int RAM_SIZE_6 = 6;
    private static final int RAM_SIZE_4 = 4;
    private static final int RAM_SIZE_3 = 3;
    private static final int RAM_SIZE_2 = 2;
    private static final int RAM_SIZE_1 = 1;
    /**
     * Returned as int or long by the lookup methods when the Context, a system service or a remote
     * call is not usable.
     */
    private static final int ERROR_CODE = -1;
    // the switch of save mode / defragment / anti-monochrome is open
    private static final int SWITCH_ON = 1;
    // the switch of save mode / defragment / anti-monochrome is close
    private static final int SWITCH_OFF = 0;
    /**
     * A storage notification level at or above this value makes isDiskDefragment return true.
     */
    private static final int DEFRAGMENT = 3;
    private static final String SMART_MODE_STATUS = "SmartModeStatus";
    /**
     * Value of the SmartModeStatus system setting that isEnableSaveModel treats as save mode.
     */
    private static final int SAVE_MODE = 4;
    private static final String ACCESSIBILITY_DISPLAY_MAGNIFICATION_ENABLED =
            "accessibility_display_magnification_enabled";
    private static final String CLASS_SETTINGS_SECURE = "android.provider.Settings$Secure";
    private static final String DECLARED_FIELD_DISPLAY_DALTONIZER_ENABLED =
            "ACCESSIBILITY_DISPLAY_DALTONIZER_ENABLED";
    private static final int INIT_LIST_SIZE = 10;
    /**
     * Low-memory thresholds that getLowMemoryThreshold returns for devices with more than 3, 2 and
     * 1 GiB of total memory.
     */
    private static final long THRESHOLD_800 = 800L;
    private static final long THRESHOLD_600 = 600L;
    private static final long THRESHOLD_500 = 500L;
    /**
     * Divisor that turns the byte value of MemoryInfo.threshold into mebibytes.
     */
    private static final int MEM_SIZE_1M = 1024 * 1024;

    // status of test modem log, "1" means open
    private static final String MODEM_LOG_ON = "1";

    // hardware property for modem log switch
    private static final String SYSTEM_PROPERTY_MODEM_LOG = "persist.sys.logsystem.modem";
    /**
     * When this property is empty, the CPU name is mapped from ro.board.platform instead.
     */
    private static final String SYSTEM_PROPERTY_ALTER = "ro.hardware.alter";
    private static final String STRING_DIVISION = "/";
    private static final String STRING_NULL = "";
    private static final String STRING_UNKNOWN = "unknown";
    private static final String RO_BOARD_PLATFORM = "ro.board.platform";
    private static final String RO_LOG_SYSTEM_USER_TYPE = "ro.logsystem.usertype";

    // hardware property for commercial machine
    private static final int DOMESTIC_COMMERCIAL = 1;

    // hardware property for domestic beta machine
    private static final int DOMESTIC_BETA = 3;
    // hardware property for overseas beta machine
    private static final int OVERSEA_BETA = 5;

    /**
     * isWellKnownApp searches this list by exact package name.
     */
    private static final String[] WELL_KNOWN_APPS = new String[]{"com.hihonor.contacts",
            "com.android.systemui", "com.hihonor.mms", "com.hihonor.android.launcher",
            "com.huawei.camera", "com.huawei.appmarket", "com.android.settings",
            "com.android.gallery3d", "com.hihonor.photos", "com.tencent.mm", "com.hihonor.contacts"};

    /**
     * Package names checked one by one by listPerfKillerApps; only those installed on the device
     * are reported.
     */
    private static final String[] PERFORMANCE_KILLER_APPS = new String[]{
            "com.qihoo360.mobilesafe", "com.qihoo.vpnmaster", "com.qihoo.antivirus",
            "com.tencent.qqpimsecure", "com.tencent.powermanager", "com.tencent.token"};

    private JankUtil() {
    }

    public static List<String> getJankTable() {
        // Double-brace initialisation builds an anonymous ArrayList subclass holding JankEvent
        // first and JankBd second; ObtainJank reads the tables in this order.
        return new ArrayList<String>(INIT_LIST_SIZE) {
            {
                add(TABLE_JANK_EVENT);
                add(TABLE_JANK_BD);
            }
        };
    }

    /**
     * get CPU information of device
     *
     * @return String : if success return cpu name, otherwise return empty string
     */
    public static String getDeviceCpuName() {
        String cpuName = "";
        // The result depends only on the chip type; any type other than the three handled below
        // yields an empty string.
        String chipType = PlatformUtils.getChipType();
        switch (chipType) {
            case "HISI": {
                // The alter-hardware property is lower-cased and the text after the word kirin is
                // trimmed, so "Kirin 970" becomes "kirin970".
                String productHardware = SystemPropertiesEx.get(SYSTEM_PROPERTY_ALTER, "");
                if (NullUtil.isNull(productHardware)) {
                    // Without the property, the name falls back to the board-platform lookup,
                    // which may also give an empty string.
                    cpuName = getCpuNameByPlatform();
                    break;
                }
                productHardware = productHardware.toLowerCase(Locale.getDefault());
                // locate the string "kirin"
                int kirinPosition = productHardware.indexOf(KEY_WORD_CPU_KIRIN);
                if (kirinPosition < 0) {
                    // Returns at once, skipping the trailing assignment, when the property text
                    // has no kirin in it.
                    return "";
                }
                int kirinEndPosition = kirinPosition + KEY_WORD_CPU_KIRIN.length();
                cpuName = productHardware.substring(kirinEndPosition);
                cpuName = KEY_WORD_CPU_KIRIN + cpuName.trim();
                break;
            }

            case "QUALCOMM":
                // Here the name is simply the lower-cased board platform property, or an empty
                // string when that is unset.
                cpuName = SystemPropertiesEx.get(RO_BOARD_PLATFORM, "")
                        .toLowerCase(Locale.getDefault());
                break;

            case "MTK":
                // Every chip of this type reports the same fixed name, whatever the actual part.
                cpuName = MT6750;
                break;

            default:
                break;
        }
        return cpuName;
    }

    private static String getCpuNameByPlatform() {
        String cpuName = "";
        // Lower-cased before matching, so upper-case platform values still hit the cases; unknown
        // platforms give an empty string.
        String platform = SystemPropertiesEx.get(RO_BOARD_PLATFORM, "");
        platform = platform.toLowerCase(Locale.getDefault());
        switch (platform) {
            case HI3610:
                cpuName = KIRIN910;
                break;
            case HI3620:
                cpuName = KIRIN920;
                break;
            case HI3630:
                cpuName = KIRIN930;
                break;
            case HI3650:
                cpuName = KIRIN950;
                break;
            case HI3660:
                cpuName = KIRIN960;
                break;
            case HI3670:
                cpuName = KIRIN970;
                break;
            case HI6220:
                cpuName = KIRIN620;
                break;
            case HI6250:
                cpuName = KIRIN650;
                break;
            default:
                break;
        }
        return cpuName;
    }

    /**
     * get the resolution of the picture which device support
     *
     * @param context the context of CheckItem
     * @return int the resolution of the picture
     */
    public static int getDeviceResolution(@NonNull Context context) {
        if (context == null) {
            Log.e(TAG, "getDeviceResolution : context is null !");
            return ERROR_CODE;
        }
        int width = Utils.getScreenWidth(context);
        int height = Utils.getScreenHeight(context);
        int resolution = ERROR_CODE;
        // A zero or negative dimension from Utils leaves the result at ERROR_CODE.
        if (width <= 0 || height <= 0) {
            return resolution;
        }
        // Bucketing uses the longer screen side, so orientation does not matter: 1080×2340 gives
        // 2340, which is at least 2240, so the result is 2560, while 720×1280 gives 1280.
        int picSize = width > height ? width : height;
        if (picSize < RESOLUTION_LIMIT_1280) {
            resolution = RESOLUTION_1280;
        } else if (picSize < RESOLUTION_LIMIT_1920) {
            resolution = RESOLUTION_1920;
        } else {
            resolution = RESOLUTION_2560;
        }
        return resolution;
    }

    /**
     * @param context CheckItem's context
     * @return int represent RAM memory: 1, 2, 3, 4, 6 G
     * if return 0 means device support memory resultSize smaller than 1G
     * if return -1 means can't obtain the memory resultSize from ActivityManager
     */
    public static int getDeviceRamSize(@NonNull Context context) {
        if (context == null) {
            return ERROR_CODE;
        }
        Object amService = context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager activityManager = null;
        // Any missing or non-ActivityManager service leads to ERROR_CODE.
        if (amService != null && amService instanceof ActivityManager) {
            activityManager = (ActivityManager) amService;
        }
        if (activityManager == null) {
            return ERROR_CODE;
        }
        int ramSize = ERROR_CODE;
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(outInfo);
        // The comparisons are strict and checked from the top down: a totalMem of 3.8 GB (about
        // 3,800,000,000 bytes) exceeds 3 GiB but not 4 GiB, so it reports 4, and anything above 4
        // GiB reports 6.
        if (outInfo.totalMem > MEM_SIZE_4G) {
            ramSize = RAM_SIZE_6;
        } else if (outInfo.totalMem > MEM_SIZE_3G) {
            ramSize = RAM_SIZE_4;
        } else if (outInfo.totalMem > MEM_SIZE_2G) {
            ramSize = RAM_SIZE_3;
        } else if (outInfo.totalMem > MEM_SIZE_1G) {
            ramSize = RAM_SIZE_2;
        } else if (outInfo.totalMem > 0) {
            ramSize = RAM_SIZE_1;
        } else {
            // Only a totalMem of zero or below reaches this branch, so it yields 0 rather than
            // ERROR_CODE.
            ramSize = 0;
        }
        return ramSize;
    }

    /**
     * get LOW_MEMORY_THRESHOLD
     *
     * @param context the context of CheckItem
     * @return long
     */
    public static long getLowMemoryThreshold(Context context) {
        if (context == null) {
            return ERROR_CODE;
        }
        Object amService = context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager activityManager = null;
        if (amService != null && amService instanceof ActivityManager) {
            activityManager = (ActivityManager) amService;
        }
        if (activityManager == null) {
            return ERROR_CODE;
        }
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(outInfo);
        long mem = ERROR_CODE;
        // Devices above 1 GiB get a fixed value by memory tier. Smaller devices get the system
        // threshold converted from bytes: 104857600 bytes gives 100.
        if (outInfo.totalMem > MEM_SIZE_3G) {
            mem = THRESHOLD_800;
        } else if (outInfo.totalMem > MEM_SIZE_2G) {
            mem = THRESHOLD_600;
        } else if (outInfo.totalMem > MEM_SIZE_1G) {
            mem = THRESHOLD_500;
        } else {
            mem = outInfo.threshold / MEM_SIZE_1M;
        }
        return mem;
    }

    /**
     * extract app package name from component name.
     *
     * @param componentName the component name, may not null.
     * @return the app package name.
     */
    public static String extractAppName(String componentName) {
        // Input that NullUtil.isNull rejects yields an empty string, never null.
        if (NullUtil.isNull(componentName)) {
            return STRING_NULL;
        }

        // Keeps the part before the first slash: "com.example.app/.MainActivity" gives
        // "com.example.app", and a name without a slash comes back unchanged.
        int position = componentName.indexOf(STRING_DIVISION, 0);
        if (position < 0) {
            return componentName;
        } else {
            return componentName.substring(0, position);
        }
    }

    /**
     * whether the app is well known to average users.
     *
     * @param packageName package name of the app.
     * @return true if it's a well known app, false otherwise.
     */
    public static boolean isWellKnownApp(String packageName) {
        // the list is not sorted, so a linear lookup is needed
        return Arrays.asList(WELL_KNOWN_APPS).contains(packageName);
    }

    /**
     * get the external storage is available or not
     *
     * @param context CheckItem's context
     * @return the external storage is available or not
     */
    public static boolean isHasAvailableExtStorage(@NonNull Context context) {
        return false;
    }

    /**
     * judge if it belongs beta user
     *
     * @return true means beta user, false means commercial user
     */
    public static boolean isBetaUserType() {
        // The property is read twice with DOMESTIC_COMMERCIAL (1) as the default, so a missing
        // property counts as non-beta; only the values 3 and 5 return true.
        return (SystemPropertiesEx.getInt(RO_LOG_SYSTEM_USER_TYPE, DOMESTIC_COMMERCIAL)
                == DOMESTIC_BETA)
                || (SystemPropertiesEx.getInt(RO_LOG_SYSTEM_USER_TYPE, DOMESTIC_COMMERCIAL)
                == OVERSEA_BETA);
    }

    /**
     * whether enable the save model
     *
     * @param context CheckItem's Context
     * @return true means the save model is open
     */
    public static boolean isEnableSaveModel(@NonNull Context context) {
        if (context == null) {
            Log.e(TAG, "isEnableSaveModel : context is null !");
            return false;
        }
        boolean isOpen = false;
        // The default passed here is SWITCH_ON (1), which differs from SAVE_MODE (4), so an unset
        // SmartModeStatus reads as not in save mode.
        if (SettingsEx.System.getIntForUser(context.getContentResolver(), SMART_MODE_STATUS,
                SWITCH_ON, 0) == SAVE_MODE) {
            isOpen = true;
        }
        return isOpen;
    }

    /**
     * whether defragment the disk
     *
     * @param context CheckItem's Context
     * @return true means defragment the disk
     */
    public static boolean isDiskDefragment(@NonNull Context context) {
        // Only on API levels above O_MR1 (28 and later) is the storage manager asked; older
        // releases and a null context give false.
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) && (context != null)) {
            HwStorageManagerEx hwStorageManager = new HwStorageManagerEx(context);
            int notification = hwStorageManager.getNotificationLevel();

            return notification >= DEFRAGMENT;
        } else {
            return false;

        }
    }

    /**
     * whether open the modem log
     *
     * @return true means open, false means close
     */
    public static boolean isOpenModemLog() {
        // The default "unknown" and any value other than "1" both give false.
        String modemLog = SystemPropertiesEx.get(SYSTEM_PROPERTY_MODEM_LOG, STRING_UNKNOWN);
        if (NullUtil.isNull(modemLog)) {
            return false;
        }
        return MODEM_LOG_ON.equals(modemLog);
    }

    /**
     * judge whether the gesture of zooming out the screen is switched on.
     *
     * @param context CheckItem's context
     * @return true means switching on,otherwise close
     */
    public static boolean isEnableZoomGesture(@NonNull Context context) {
        if (context == null) {
            return false;
        }
        // An unset magnification setting falls back to SWITCH_OFF, so it reads as disabled.
        return Settings.Secure
                .getInt(context.getContentResolver(), ACCESSIBILITY_DISPLAY_MAGNIFICATION_ENABLED,
                        SWITCH_OFF) == SWITCH_ON;
    }

    /**
     * Determine switching on or not for anti-monochrome mode
     *
     * @param context CheckItem's context
     * @return true means open anti-monochrome mode
     */
    public static boolean isEnableDaltonizer(@NonNull Context context) {
        Field field = null;
        String daltonizer = null;
        try {
            // The setting key comes from the named static field of Settings.Secure, read by
            // reflection. If the field is missing, inaccessible or not a String, the method
            // returns false without reading any setting.
            field = Class.forName(CLASS_SETTINGS_SECURE)
                    .getDeclaredField(DECLARED_FIELD_DISPLAY_DALTONIZER_ENABLED);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException");
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "NoSuchFieldException");
        }

        if (field == null) {
            return false;
        }
        try {
            // A null target is used because the field is static.
            Object obj = field.get(null);
            if (obj != null && obj instanceof String) {
                daltonizer = (String) obj;
            }
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException");
            daltonizer = null;
        }
        if (daltonizer == null) {
            return false;
        }
        // The context check comes only after the reflection steps, so reflection errors are logged
        // even when the context is null.
        if (context == null) {
            return false;
        }
        // The key taken from the reflected field is read from the secure settings; an unset value
        // falls back to SWITCH_OFF and reads as disabled.
        return SWITCH_ON == Settings.Secure
                .getInt(context.getContentResolver(), daltonizer, SWITCH_OFF);
    }

    /**
     * get the notifications num of one app
     *
     * @param context CheckItem's context
     * @return the package notification
     */
    public static int getNotificationsNum(Context context) {
        if (context == null) {
            return ERROR_CODE;
        }
        // Counts the clearable notifications of the calling package itself, via the notification
        // manager service; a RemoteException becomes ERROR_CODE.
        String packageName = context.getPackageName();
        IHwNotificationManager hwNotificationManager =
                HwNotificationManagerEx.getNotificationManager();
        try {
            return hwNotificationManager.getClearableNotificationsNum(packageName);
        } catch (RemoteException e) {
            Log.e(TAG, "getClearableNotificationsNum RemoteException");
            return ERROR_CODE;
        }
    }

    /**
     * get performance killer apps
     *
     * @param context CheckItem's context
     * @return List<String> a list of label of the performance killer apps
     */
    public static ArrayList<String> listPerfKillerApps(@NonNull Context context) {
        ArrayList<String> detectedPerfKillerApps = new ArrayList<>(INIT_LIST_SIZE);
        if (context == null) {
            return detectedPerfKillerApps;
        }
        PackageManager pkgManager = context.getPackageManager();
        // Apps are checked in array order, so labels come back in that order. A package that is
        // not installed throws NameNotFoundException, which is caught and the package skipped.
        for (String app : PERFORMANCE_KILLER_APPS) {
            PackageInfo packageInfo = null;
            if (app == null) {
                continue;
            }
            try {
                packageInfo = pkgManager.getPackageInfo(app, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // ignore, means package not found.
                packageInfo = null;
            }
            if (packageInfo == null) {
                continue;
            }

            // The added label is null when getAppLabel cannot resolve a plain String label.
            detectedPerfKillerApps.add(getAppLabel(app, pkgManager));
        }

        return detectedPerfKillerApps;
    }

    private static String getAppLabel(String appPackageName, PackageManager pm) {
        String appLabel = null;
        try {
            // Returns null when the package lookup fails, when the label is empty, or when the
            // label is a CharSequence other than String, such as styled text.
            CharSequence label = pm.getApplicationLabel(pm.getApplicationInfo(appPackageName, 0));
            if (!TextUtils.isEmpty(label) && label instanceof String) {
                appLabel = (String) label;
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException");
        }

        return appLabel;
    }
}
