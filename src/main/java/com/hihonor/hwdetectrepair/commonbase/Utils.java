/*
 * Static helpers for a device detection and repair app. They read system properties and sysfs/proc
 * nodes to identify the chip platform, product name, storage size and battery level. They also
 * switch charging, radios and display settings, and store values in SharedPreferences.
 * saveSystemStates records switch states in the "current_preferences" file, and
 * isPartialApparatusSate reads that file back so restoreSystemStates can reapply them. Storage
 * tests write a 1024-line numbered file through writeFile and check it with isFileReadTest; both
 * choose ExternalStorageFile or plain java.io from CommonUtils.isSupportNewVersion, so a write and
 * its read must run under the same result of that check. Upgrade requests take their parameters
 * from getSalt, getTimeStamp and the property getters, are signed by getOriginalSignatureData,
 * getSignature and getNspKey, and are assembled by getRequestBody.
 */
package com.hihonor.hwdetectrepair.commonbase;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.commonbase.base.ModuleInfo;
import com.hihonor.hwdetectrepair.commonlibrary.connection.signature.HmacDecoder;
import com.hihonor.hwdetectrepair.commonbase.utils.ApplicationUtils;
import com.hihonor.hwdetectrepair.commonbase.utils.CommonUtils;
import com.hihonor.hwdetectrepair.commonbase.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonbase.utils.FileUtil;
import com.hihonor.hwdetectrepair.commonbase.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonbase.utils.SystemOriginalState;
import com.huawei.android.net.wifi.WifiManagerCommonEx;
import com.huawei.android.os.BuildEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.libcore.io.ExternalStorageFile;
import com.huawei.libcore.io.ExternalStorageFileInputStream;
import com.huawei.libcore.io.ExternalStorageFileOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*
 * Common utility
 *
 */
public class Utils {
    /**
     * App upgrade test url config file path.
     */
    private static final String APPUPGRADETESTURL_CONFIG_PATH =
        ApplicationUtils.getAppDataDir() + "/hwdetectrepair/appupgradetesturl_config.xml";

    /**
     * Sent as the int "state" extra of the CHANGE_MODE_ACTION broadcast in setBatterySaveMode.
     */
    private static final int BATTERY_DISABLE_MODE = 2;
    /**
     * 4 GiB in bytes. The L on the last factor makes the final multiplication long; in pure int
     * arithmetic 4*1024*1024*1024 wraps to 0. getEmmcSize doubles this value until it covers the
     * measured size, and saveEmmcInfo divides by a quarter of it (1 GiB) to turn bytes into GB.
     */
    private static final long STORAGE_CAPACITY = 4 * 1024 * 1024 * 1024L;
    private static final String EMPTY_STRING = "";
    private static final int INT_VALUE_ZERO = 0;
    /**
     * Serves as the number of lines in a storage test file and as the bytes-per-block factor for
     * /proc/partitions counts in getEmmcSize.
     */
    private static final int LENGTH_UNIT = 1024;
    /**
     * Line i of a test file holds 10000 + i, so the 1024 lines run from "10000" to "11023". The
     * readers recompute the expected text from the line index alone.
     */
    private static final int SDCARD_TEST_CONTENT_BASE = 10000;
    /**
     * System property whose leading characters getChipType matches against the prefixes below.
     */
    private static final String RO_BOARD_PLATFORM = "ro.board.platform";
    /**
     * Prefixes are listed in both cases because String.startsWith is case-sensitive.
     */
    private static final String MSM = "MSM";
    private static final String MSM_LOW = "msm";
    private static final String QSC = "QSC";
    private static final String QSC_LOW = "qsc";
    private static final String MT = "MT";
    private static final String MT_LOW = "mt";
    private static final String MTK = "MTK";
    private static final String MTK_LOW = "mtk";
    private static final String HI = "HI";
    private static final String HI_LOW = "hi";
    private static final String HISI = "HISI";
    private static final String KIRIN = "kirin";
    private static final String QUALCOMM = "QUALCOMM";
    /**
     * Chip manufacturer type
     */
    private static final String UNKNOWN = "UNKNOWN";
    /**
     * Added before Math.floor in the progress methods so that total / 3 is rounded to the nearest
     * integer rather than truncated.
     */
    private static final double ROUNDING = 0.5;
    /**
     * getDetectTypeCode keeps only detectType % 10, the last decimal digit.
     */
    private static final int DIVIDE_NUMBER = 10;
    /**
     * dip2px adds this before the int cast so the pixel value is rounded instead of truncated.
     */
    private static final float SCALE_NUMBER = 0.5f;
    /**
     * 62-character alphabet; getSalt draws each salt character uniformly from it.
     */
    private static final String NUMBER_LETTER = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Preference value returned when the preferences cannot be read.
     */
    private static final String FAULT_PREF_STRING_VALUE = "fault_string";

    /**
     * Default value
     */
    public static final int DEFAULT_PREF_VALUE = 0;
    /**
     * Returned by the int and long preference getters only when getSharedPreferences yields null.
     * A null context or a missing key gives 0 instead.
     */
    private static final int FAULT_PREF_VALUE = -1;
    /**
     * Value returned for a null context or a missing key by getPreferenceStringValue.
     */
    private static final String DEFAULT_PREF_STRING_VALUE = "";
    private static final int INT_VALUE_ONE = 1;
    private static final int INT_VALUE_TWO = 2;
    private static final int INT_VALUE_THREE = 3;
    private static final int INT_VALUE_FOUR = 4;
    private static final int INT_VALUE_SIX = 6;
    /**
     * Value restoreSystemStates writes to AIRPLANE_MODE_ON when the snapshot says airplane mode
     * had been on.
     */
    private static final int AIRPLANE_MODE_STATE_ENABLED = 1;
    /**
     * getPercentage divides by this because the percent formatter multiplies by 100 again.
     */
    private static final int CENTESIMAL_SYSTEM = 100;
    private static final int DEFAULT_VALUE = -1;
    /**
     * Query fragments for the upgrade request. The first has no leading '&' because it opens the
     * string. getOriginalSignatureData and getRequestBody join them in different orders.
     */
    private static final String ANDROID_VER = "androidVer=";
    private static final String METHOD = "&method=";
    private static final String APPS = "&apps=";
    private static final String CLIENT_VER = "&clientVer=";
    private static final String EMUI_API_LEVEL = "&emuiApiLevel=";
    private static final String PHONE_TYPE = "&phoneType=";
    private static final String SALT = "&salt=";
    private static final String SP_ID = "&spId=";
    private static final String TS = "&ts=";
    private static final String ANDROID_VER1 = "&androidVer=";
    /**
     * Keys looked up in the params map. Each pairs with the fragment above that carries the same
     * name.
     */
    private static final String ANDROID_VER2 = "androidVer";
    private static final String METHOD1 = "method";
    private static final String APPS1 = "apps";
    private static final String CLIENT_VER1 = "clientVer";
    private static final String EMUI_API_LEVEL_ONE = "emuiApiLevel";
    private static final String PHONE_TYPE1 = "phoneType";
    private static final String SALT1 = "salt";
    private static final String SP_ID1 = "spId";
    private static final String TS1 = "ts";
    /**
     * Attribute that parseStartTag reads from the AppUpgrade element.
     */
    private static final String SERVER_URL = "url";
    /**
     * Value of ro.build.characteristics that isPad looks for.
     */
    private static final String TAG_TABLE = "tablet";
    private static final String PLUS_URL = "%2B";
    private static final String REGEX_PLUS = "\\+";
    private static final String SPACE_URL = "%20";
    /**
     * Regex that getProductNameShort uses to split at either '-' or '_'.
     */
    private static final String REGEX_FULL_BOARD_NAME = "-|_";
    private static final String STAR_URL = "%2A";
    private static final String SP_ID2 = "spId=";
    private static final String REGEX_STAR = "\\*";
    /**
     * Required length of the time part in getDetectNumber; also the initial capacity of the list
     * in saveEmmcInfo.
     */
    private static final int INT_VALUE_TEN = 10;
    /**
     * Error codes that clearPreference logs for a null context or null preferences.
     */
    private static final String UTILS_SET_PREFS_CONTEXT_NULL = "UTILS_SETPREFS_CONTEXT_NULL";
    private static final String UTILS_SET_PREFS_PREFS_NULL = "UTILS_SETPREFS_PREFS_NULL";
    /**
     * A board name needs at least this many '_' parts; the product-name methods keep exactly the
     * first two.
     */
    private static final int FULL_BOARD_NAME_PART = 2;
    /**
     * getBatteryCapacity result for an unsupported chip type, an empty node or unparsable text.
     */
    private static final int ILLEGAL_RETURN_VALUE = -1;
    /**
     * Separator appendMethod puts between items.
     */
    private static final String SPLIT = ",";
    /**
     * Progress string used for the last item or a single-item run. The progress methods write "33"
     * and "67" as literals.
     */
    private static final String FINISH = "100";
    /**
     * Written to enable_charger to stop charging, and prefixed to the digit in getDetectTypeCode.
     */
    private static final String STRING_ZERO = "0";
    private static final String ONE_AND_THREE = "33";
    private static final String TWO_AND_THREE = "67";
    private static final String DEFAULT = "default";
    private static final String FILE_SEPARATOR = "_";
    /**
     * Length of the salt getSalt builds.
     */
    private static final int INIT_ARRAY_NUM = 32;
    private static final int INIT_LIST_SIZE = 10;
    /**
     * Returned by the comparator in sort: a shorter left string counts as greater, so longer
     * strings come first.
     */
    private static final int COMPARE_GT = 1;
    private static final int COMPARE_LT = -1;

    public static final String HW_NOT_DETECTED_STRING = "Not detected";
    public static final String HW_OVER_TIME_OCCURRED_STRING = "Overtime";

    public static final boolean IS_NEED_ENCRYPT = true;

    private static final String TAG = "Utils";

    /**
     * Check rule: black product.
     */
    public static final int CHECK_RULE_BLACK_PRODUCT = 0;

    /**
     * Check rule: detect scene.
     */
    public static final int CHECK_RULE_DETECT_SCENE = 1;

    /**
     * Smart network state is unknown.
     */
    public static final int SMART_NETWORK_DEFAULT = -1;

    /**
     * Smart network is off.
     */
    public static final int SMART_NETWORK_OFF = 0;

    /**
     * Smart network is on.
     */
    public static final int SMART_NETWORK_ON = 1;

    /**
     * EMUI 8 version.
     */
    public static final int EMUI_VERSION_O = 8;

    /**
     * EMUI 9 version.
     */
    public static final int EMUI_VERSION_P = 9;

    /**
     * State USB power change failed.
     */
    public static final int STATE_USB_POWER_CHANGE_FAIL = -1;

    /**
     * State charging success.
     */
    public static final int STATE_CHARGING_CHANGE_PASS = 1;

    /**
     * State charging failed.
     */
    public static final int STATE_CHARGING_CHANGE_FAIL = 0;

    public static final long LONG_TIME_BITS_BY_S = 10;

    /**
     * Default detect scenes.
     */
    private static final String[] DEFAULT_DETECT_SCENE = {"0", "1", "2", "3"};

    /**
     * Stays -1 until setDetectionFlag is called. getDetectType maps 0, 1 and 2, and treats any
     * other value, including -1, as the smart-notify type "5".
     */
    private static int sDetectionFlag = -1;
    /**
     * getDetectType compares this only with SIDE_DETECTION_TYPE_USB; any other value, including
     * -1, yields the Wi-Fi side type.
     */
    private static int sSideDetectionFlag = -1;

    // sFinalTestFlag including PRODUCT FINAL TEST and BOX FINAL TEST
    private static int sFinalTestFlag = -1;

    /**
     * Compared, in lower case, with the extra info of an active mobile network in getNetType.
     */
    private static final String CMNET = "cmnet";
    /**
     * Return codes of getNetType for a mobile network whose extra info is or is not "cmnet". Wi-Fi
     * returns the literal 1.
     */
    private static final int CM_NET_TYPE = 3;
    private static final int UN_CM_NET_TYPE = 2;

    /**
     * Read and lower-cased by getRoProductName.
     */
    private static final String RO_PRODUCT_NAME = "ro.product.name";

    private static final String RO_PRODUCT_MODEL = "ro.product.model";

    /**
     * Version property that isEmuiVersion, isOverEmuiVersion and isBelowEmuiVersion split into
     * fields at '_' and '.'.
     */
    private static final String RO_BUILD_VERSION = "ro.build.version.emui";

    private static final String VERSION_SPLIT_REGEX = "[_.]";
    /**
     * Product-name substrings that make the charging helpers use the temp_current_iin and
     * cin_limit nodes instead of iin_runningtest.
     */
    private static final String CHM = "chm";
    private static final String CHERRY_PLUS = "cherry_plus";
    /**
     * Written by chargingIsEnable: 1200 to cin_limit for the products matched above, 2000 to
     * iin_runningtest otherwise.
     */
    private static final String LIMIT_VALUE = "1200";
    private static final String GRA_LIMIT_VALUE = "2000";
    /**
     * Written to the same current nodes by chargingIsNotEnable when charging is turned off.
     */
    public static final String MIN_CURRENT = "100";
    /**
     * Read by getEmmcSize only when UFS_FILE is missing or unreadable.
     */
    private static final String SIZE_FILE = "/proc/bootdevice/size";
    /**
     * getEmmcSize tests this path with isFileExists; if it exists and is readable, the property
     * and /proc/partitions branch is taken.
     */
    private static final String UFS_FILE = "/sys/block/mmcblk0";
    private static final String UNIT_GB = "GB";
    /**
     * Two fixed decimals and no forced leading digit, so 0.5 prints as ".50" and 7.6294 as "7.63".
     */
    private static final String PATTERN = "#.00";
    private static final String REPLACEMENT = " ";
    private static final String PROC_PARTITIONS = "/proc/partitions";
    /**
     * Captures the block count, the third number, from the first /proc/partitions line matching
     * "<major> <minor> <blocks> mmcblk0". For "  179  0  61071360 mmcblk0", group 1 is "61071360".
     */
    private static final String RES_SMMC_BLK = "\\s\\d+\\s+\\d+\\s+(\\d+)\\smmcblk0";
    /**
     * Settings.System key that setBatterySaveMode sets to 1.
     */
    private static final String PROP_SMARTMODE_STATUS = "SmartModeStatus";
    private static final String CHANGE_MODE_ACTION = "huawei.intent.action.POWER_MODE_CHANGED_ACTION";
    /**
     * Extra name shared by two broadcasts: a boolean in setAirPlaneMode, an int in
     * setBatterySaveMode.
     */
    private static final String CHANGE_MODE_STATE = "state";
    private static final int BATTERY_NORMAL_MODE = 1;

    /**
     * Final test flags.
     */
    private static final int FLAG_FINAL_TEST = 1;
    /**
     * isFinalTest accepts 1 (FLAG_FINAL_TEST) and 3.
     */
    private static final int FLAG_BOX_FINAL_TEST = 3;
    /**
     * Written to enable_charger to turn charging on.
     */
    private static final String CHARGE_CURRENT = "1";
    /**
     * regulation_voltage values written only on K3V3P: the first when charging is enabled, the
     * second when it is disabled.
     */
    private static final String NORMAL_VOLTAGE = "4352";
    private static final String LOW_VOLTAGE = "3504";
    /**
     * isChinaVersion compares this property with OPTB_VALUE; an unset property reads as "" and
     * gives false.
     */
    private static final String OPTB_PROPERTIESEX = "ro.config.hw_optb";
    /**
     * Board-name property used by getProductName and getProductNameToLower when no chip-specific
     * branch matches.
     */
    private static final String PROPERTY_BOARD_NAME = "ro.board.boardname";
    /**
     * Side detection kinds. getDetectType tests only the USB value; every other value counts as
     * Wi-Fi.
     */
    public static final int SIDE_DETECTION_TYPE_USB = 4;
    public static final int SIDE_DETECTION_TYPE_WIFI = 5;
    public static final int SIDE_DETECTION_TYPE_LAN = 6;

    // detection type define
    private static final String DETECT_SELF_TYPE = "0";
    /**
     * Codes returned by getDetectType, one per detection mode.
     */
    private static final String DETECT_REMOTE_TYPE = "1";
    private static final String DETECT_SIDE_USB_TYPE = "2";
    private static final String DETECT_SIDE_WIFI_TYPE = "3";
    private static final String DETECT_SIDE_FINAL_TYPE = "4";
    private static final String DETECT_SMART_NOTIFY_TYPE = "5";
    /**
     * When set, getEmmcSize returns this integer as-is and skips the rounding to a power-of-two
     * size.
     */
    private static final String RO_CONFIG_HW_EMMC_SIZE = "ro.config.hw_emmcSize";
    /**
     * Read by getEmuiApiLevel; an unset property reads as 0.
     */
    private static final String RO_BUILD_HW_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
    private static final String OPTB_VALUE = "156";
    /**
     * Property isPad compares with "tablet".
     */
    private static final String RO_CHARACTERISTICS = "ro.build.characteristics";
    /**
     * Element whose url attribute parseStartTag returns.
     */
    private static final String TAG_APP_UPGRADE = "AppUpgrade";
    /**
     * getSignature falls back to HmacSHA1 when no algorithm is passed; getNspKey always passes
     * HmacSHA256.
     */
    private static final String HMAC_SHA1 = "HmacSHA1";
    private static final String HMAC_SHA256 = "HmacSHA256";
    private static final String UTF_8 = "UTF-8";
    /**
     * Generated resource classes that getArray and getString load by reflection.
     */
    private static final String CLASS_NAME_OF_ARRAY_RES = "com.hihonor.hwdetectrepair.R$array";
    private static final String CLASS_NAME_OF_STRING_RES = "com.hihonor.hwdetectrepair.R$string";
    private static final String RO_BUILD_PRODUCT = "ro.build.product";
    /**
     * Read and trimmed by getBoardId.
     */
    private static final String PROPERTY_BOARD_ID = "ro.board.boardid";
    /**
     * Error codes isWriteFileByNormalFile logs when opening, writing or closing its writer fails.
     */
    private static final String EMMC_IO_EXCEPTION_NEW_FILE_WRITER = "EMMC_IO_EXCEPTION_NEW_FILE_WRITER";
    private static final String EMMC_IO_EXCEPTION_WRITE_FILE_WRITER = "EMMC_IO_EXCEPTION_WRITE_FILE_WRITER";
    private static final String EMMC_IO_EXCEPTION_CLOSE_FILE_WRITER = "EMMC_IO_EXCEPTION_CLOSE_FILE_WRITER";
    /**
     * Multipliers in the progress methods: one third of the total gives 33%, two thirds give 67%.
     */
    private static final int PROGRESS_TWO = 2;
    private static final int PROGRESS_THREE = 3;

    /**
     * Obtain the string resource id by name.
     *
     * @param string
     *            Obtain the string id.
     */
    public static int getString(String string) {
        // Reads a public static int field named by the argument from the generated string resource
        // class. A name that NullUtil.isNull rejects, a missing class or field, or an access
        // failure all leave -1, so callers must treat -1 as "no resource".
        int temp = -1;

        if (NullUtil.isNull(string)) {
            Log.w(TAG, "string is null");
            return temp;
        }
        try {
            Class<?> cls = Class.forName(CLASS_NAME_OF_STRING_RES);
            Field field = cls.getField(string);
            // For a static field, Field.getInt ignores its object argument, so the class passed
            // here does not affect the result.
            temp = field.getInt(R.string.class);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException in get String");
        } catch (NoSuchFieldException ne) {
            Log.e(TAG, "NoSuchFieldException in get String");
        } catch (IllegalArgumentException ie) {
            Log.e(TAG, "IllegalArgumentException in get String");
        } catch (IllegalAccessException ie) {
            Log.e(TAG, "IllegalAccessException in get String");
        }
        return temp;
    }

    /**
     * Obtain random integers.
     *
     * @param low
     *            Low values.
     * @param high
     *            High values.
     */
    public static int getRandInt(int low, int high) {
        // Inclusive at both ends: low 1 and high 6 call nextInt(6), which gives 0..5, so the
        // result is 1..6. high must be at least low, since nextInt throws IllegalArgumentException
        // for a bound of 0 or less. Each call builds a new SecureRandom.
        return low + new SecureRandom().nextInt(high - low + 1);
    }

    /**
     * Obtain the array resource id by name.
     *
     * @param string
     *            Obtain the string.
     */
    public static int getArray(String string) {
        // Same lookup as getString but against the array resource class. The result is -1 whenever
        // the name is rejected or reflection fails.
        int temp = -1;

        if (NullUtil.isNull(string)) {
            Log.w(TAG, "string is null");
            return temp;
        }
        try {
            Class<?> cls = Class.forName(CLASS_NAME_OF_ARRAY_RES);
            Field field = cls.getField(string);
            temp = field.getInt(cls);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException in get array");
        } catch (NoSuchFieldException ne) {
            Log.e(TAG, "NoSuchFieldException in get array");
        } catch (IllegalArgumentException ie) {
            Log.e(TAG, "IllegalArgumentException in get array");
        } catch (IllegalAccessException ie) {
            Log.e(TAG, "IllegalAccessException in get array");
        }
        return temp;
    }

    /**
     * True only when CommonUtils.isSupportNewVersion is false and ro.config.hw_optb equals
     * OPTB_VALUE.
     */
    public static boolean isOreoVersionChina() {
        return !CommonUtils.isSupportNewVersion() && isChinaVersion();
    }

    /**
     * Judge whether the screen is on.
     *
     */
    public static boolean isScreenOn(Context context) {
        // Returns false for a null context or when the power service is not a PowerManager;
        // otherwise it reports PowerManager.isScreenOn.
        boolean isScreenOn = false;
        if (null == context) {
            Log.e(TAG, "context is null");
            return false;
        }
        Object powerObject1 = context.getSystemService(Context.POWER_SERVICE);
        if (powerObject1 instanceof PowerManager) {
            PowerManager powerObject = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            isScreenOn = powerObject.isScreenOn();
        }
        return isScreenOn;
    }

    /**
     * get ro.product.name.
     *
     */
    public static String getRoProductName() {
        // Lower-cased with the default locale. A property that NullUtil.isNull rejects becomes "",
        // never null.
        String tempStr = SystemPropertiesEx.get(RO_PRODUCT_NAME);
        if (!NullUtil.isNull(tempStr)) {
            tempStr = tempStr.toLowerCase(Locale.getDefault());
        } else {
            tempStr = "";
        }
        return tempStr;
    }

    /**
     * Judge whether the type is valid or not. Current product is base on
     * product name.
     *
     */
    public static boolean isProductByRoName(String productName) {
        // Compares only the first segment of ro.product.name, split at '_' or '-', and ignores
        // case. With a property of "abc-al00", isProductByRoName("ABC") is true and
        // isProductByRoName("abc-al00") is false.
        if (NullUtil.isNull(productName)) {
            return false;
        }

        String currentPName = getRoProductName();
        if (NullUtil.isNull((currentPName))) {
            return false;
        }
        String[] baseNameSet = currentPName.split("_|-");
        // A name made only of separators, such as "_", splits into an empty array; this check
        // stops the baseNameSet[0] access in that case.
        if ((NullUtil.isNull((baseNameSet))) || baseNameSet.length <= 0) {
            return false;
        }

        return productName.equalsIgnoreCase(baseNameSet[0]);
    }

    /**
     * Get the version.
     *
     */
    public static boolean isEmuiVersion() {
        // Replaces '_' and '.' with spaces and needs at least three fields. It builds
        // "field1.field2", appends field3 with no separator, and returns true when that parses to
        // a non-zero number. "ver_9.1.0" gives [ver, 9, 1, 0] and the grade "9.10", which is 9.1,
        // so true. "ver_10" has only two fields and gives false; fields after the fourth are
        // ignored.
        double versionValue = 0.0;

        String originalRawVersion = SystemPropertiesEx.get(RO_BUILD_VERSION);

        String rawVersion = originalRawVersion.replaceAll(VERSION_SPLIT_REGEX, " ");

        String[] versionSplit = rawVersion.split(" ");

        if (versionSplit.length <= INT_VALUE_TWO) {
            return false;
        }
        try {
            String grade = versionSplit[1] + "." + versionSplit[2];
            if (versionSplit.length > INT_VALUE_THREE) {
                grade += versionSplit[INT_VALUE_THREE];
            }
            versionValue = Double.parseDouble(grade);
        } catch (NumberFormatException numberFormatException) {
            Log.e(TAG, "[getEmuiVersion] get EMUI version error.");
            return false;
        }
        return versionValue != 0.0;
    }

    /**
     * Get data that can be read in files.
     *
     */
    public static boolean isFileTestable(String path) {
        // True only for an existing, readable path. The path must not be null, since new
        // File(null) throws NullPointerException; isFileExists is the variant that accepts null.
        File file = new File(path);

        if (file.exists()) {
            if (file.canRead()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get int preference value.
     *
     * @param context
     *            Obtain the context.
     * @param preferenceName
     *            Preference name.
     * @param key
     *            Key values.
     * @return Preference values.
     */
    public static int getPreferenceValue(Context context, String preferenceName, String key) {
        // A null context and a missing key both give 0; only a null preferences object gives -1. A
        // stored 0 therefore cannot be told apart from "not stored".
        if (context == null) {
            Log.e(TAG, "ERROR CODE : DDTErrorCode.UTILS_GETPREFS_CONTEXT_NULL");
            return DEFAULT_PREF_VALUE;
        }
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        if (settings == null) {
            Log.e(TAG, "ERROR CODE : DDTErrorCode.UTILS_GETPREFS_PREFS_NULL");
            return FAULT_PREF_VALUE;
        }
        return settings.getInt(key, DEFAULT_PREF_VALUE);
    }

    /**
     * Get long preference value.
     *
     * @param context
     *            Obtain the context.
     * @param preferenceName
     *            Preference name.
     * @param key
     *            Key values.
     * @return Preference values.
     */
    public static long getPreferenceLongValue(Context context, String preferenceName, String key) {
        // Same rules as getPreferenceValue, with the int defaults widened to long: 0 for a null
        // context or a missing key, -1 for null preferences.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GETPREFS_CONTEXT_NULL");
            return DEFAULT_PREF_VALUE;
        }
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        if (settings == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GETPREFS_PREFS_NULL");
            return FAULT_PREF_VALUE;
        }
        return settings.getLong(key, DEFAULT_PREF_VALUE);
    }

    /**
     * Get string preference value.
     *
     * @param context
     *            Obtain the context.
     * @param preferenceName
     *            Preference name.
     * @param key
     *            Key values.
     * @return Preference values.
     */
    public static String getPreferenceStringValue(Context context, String preferenceName, String key) {
        // A null context or a missing key gives ""; null preferences give "fault_string", so
        // callers can tell the two failures apart.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GETPREFS_CONTEXT_NULL");
            return DEFAULT_PREF_STRING_VALUE;
        }
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        if (settings == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GETPREFS_PREFS_NULL");
            return FAULT_PREF_STRING_VALUE;
        }
        return settings.getString(key, DEFAULT_PREF_STRING_VALUE);
    }

    /**
     * Set string preference value.
     *
     * @param context
     *            Obtain the context.
     * @param preferenceName
     *            Preference name.
     * @param key
     *            Key values.
     * @param value
     *            Set value.
     */
    public static void setPreferenceStringValue(Context context, String preferenceName, String key, String value) {
        // The editor's commit() writes to storage synchronously before returning, so calling from
        // the main thread blocks on disk I/O. Its boolean result is not checked.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_SETPREFS_CONTEXT_NULL set String value");
            return;
        }
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        if (settings == null) {
            Log.e(TAG, "ERROR CODE : UTILS_SETPREFS_PREFS_NULL set String value");
            return;
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Clear preference value.
     *
     * @param context
     *            Obtain the context.
     * @param preferenceName
     *            Preference name.
     */
    public static void clearPreference(Context context, String preferenceName) {
        // Removes every key in the named preferences file, committed synchronously.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : " + UTILS_SET_PREFS_CONTEXT_NULL);
            return;
        }
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        if (settings == null) {
            Log.e(TAG, "ERROR CODE : " + UTILS_SET_PREFS_PREFS_NULL);
            return;
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Set int preference value.
     *
     * @param context
     *            Obtain the context.
     * @param preferenceName
     *            Preference name.
     * @param key
     *            Key values.
     * @param value
     *            Set value.
     */
    public static void setPreferenceValue(Context context, String preferenceName, String key, int value) {
        // Same flow as setPreferenceStringValue for an int value; nothing is written when the
        // context or preferences are null.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_SETPREFS_CONTEXT_NULL set int value");
            return;
        }
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        if (settings == null) {
            Log.e(TAG, "ERROR CODE : UTILS_SETPREFS_PREFS_NULL set int value");
            return;
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Set long preference value.
     *
     * @param context
     *            Obtain the context.
     * @param preferenceName
     *            Preference name.
     * @param key
     *            Key values.
     * @param value
     *            Set value.
     */
    public static void setPreferenceLongValue(Context context, String preferenceName, String key, long value) {
        // Same flow as setPreferenceStringValue for a long value.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_SETPREFS_CONTEXT_NULL set long value");
            return;
        }
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        if (settings == null) {
            Log.e(TAG, "ERROR CODE : UTILS_SETPREFS_PREFS_NULL set long value");
            return;
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Save system states.
     *
     * @param context
     *            Obtain the context.
     */
    public static void saveSystemStates(Context context) {
        // Snapshots nine device states into "current_preferences". restoreSystemStates and
        // isPartialApparatusSate read that same file name, so all three must change together.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_SAVE_STATE_CONTEXT_NULL");
            return;
        }
        SharedPreferences settings = context.getSharedPreferences("current_preferences", Context.MODE_PRIVATE);
        if (settings == null) {
            Log.e(TAG, "ERROR CODE : UTILS_SAVE_STATE_PREFS_NULL");
            return;
        }
        SharedPreferences.Editor editor = settings.edit();
        // isAutoBrightness reports false when the brightness-mode setting is missing, so that case
        // is stored as manual.
        editor.putBoolean("autobrightness_original_status", isAutoBrightness(context.getContentResolver()));
        editor.putBoolean("airplane_original_status", SystemOriginalState.getAirplaneState(context));
        editor.putBoolean("bt_original_status", SystemOriginalState.getBluetoothState(context));
        editor.putBoolean("wifi_original_status", SystemOriginalState.getWifiState(context));
        editor.putBoolean("gps_original_status", SystemOriginalState.getGpsState(context));
        editor.putBoolean("logcat_original_status", SystemOriginalState.getLogcatState());
        editor.putBoolean("nfc_original_status", SystemOriginalState.getNfcState(context));
        editor.putInt("brightness_original_value", SystemOriginalState.getOriginalBrightness(context));
        editor.putInt("hall_value", SystemOriginalState.getHallState(context));
        // One commit writes all nine values together, so a reader never sees part of the snapshot.
        editor.commit();
    }

    /**
     * restore system status.
     */
    public static void restoreSystemStates(Context context) {
        // Reapplies part of the snapshot. Charging is re-enabled first. Airplane mode is switched
        // on only if it had been on; it is never switched off here. Bluetooth, Wi-Fi and GPS are
        // set to their saved values. The brightness, NFC, logcat and hall entries are not applied
        // by this method.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_RESTORE_STATE_CONTEXT_NULL");
            return;
        }
        SharedPreferences settings = context.getSharedPreferences("current_preferences", Context.MODE_PRIVATE);
        if (settings == null) {
            Log.e(TAG, "ERROR CODE : UTILS_RESTORE_STATE_PREFS_NULL");
            return;
        }
        // chargingEnable acts only on V8R2, K3V3P or K3V5 platforms; elsewhere it writes nothing
        // and returns 0.
        chargingEnable(true);
        if (isPartialApparatusSate(context, "airplane_original_status")) {
            setAirPlaneMode(context, AIRPLANE_MODE_STATE_ENABLED);
        }
        if (isPartialApparatusSate(context, "bt_original_status")) {
            SystemOriginalState.setBluetoothState(context, true);
        } else {
            SystemOriginalState.setBluetoothState(context, false);
        }
        if (isPartialApparatusSate(context, "wifi_original_status")) {
            SystemOriginalState.setWifiState(context, true);
        } else {
            SystemOriginalState.setWifiState(context, false);
        }
        if (isPartialApparatusSate(context, "gps_original_status")) {
            SystemOriginalState.setGpsState(context, true);
        } else {
            SystemOriginalState.setGpsState(context, false);
        }
    }

    /**
     * Judge system status.
     */
    public static boolean isPartialApparatusSate(Context context, String apparatusState) {
        // A missing key reads as false. If saveSystemStates never ran, restoreSystemStates
        // therefore turns Bluetooth, Wi-Fi and GPS off.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GET_STATE_CONTEXT_NULL");
            return false;
        }
        SharedPreferences settings = context.getSharedPreferences("current_preferences", Context.MODE_PRIVATE);
        if (settings == null) {
            Log.e(TAG, "ERROR CODE : UTILS_CURRENT_PREFERENCEGET_STATE_PREFS_NULL");
            return false;
        }
        return settings.getBoolean(apparatusState, false);
    }

    /**
     * Size of the char buffer readFileByChars fills on each read call.
     */
    private static final int CHAR_CAPACITY = 512;

    /**
     * Read byte information from file.
     * Get file information.
     */
    public static String readFileByChars(String fileName) {
        // Determine whether the file name is null.
        if (fileName == null) {
            Log.w(TAG, "readFileByChars input is null");
            return EMPTY_STRING;
        }

        // Returns "" for a null name or a missing or unreadable file. If an IOException occurs
        // mid-read, the characters read so far are still returned, trimmed.
        File file = new File(fileName);
        if (file.exists() && file.canRead()) {
            Reader reader = null;
            char[] tempChars = new char[CHAR_CAPACITY];
            int charRead;
            StringBuilder fileContent = new StringBuilder(10);
            try {
                // InputStreamReader without a charset argument decodes with the platform default
                // charset.
                reader = new InputStreamReader(new FileInputStream(fileName));

                while ((charRead = reader.read(tempChars)) != -1) {
                    fileContent.append(tempChars, 0, charRead);
                }
            } catch (IOException fileNotFound) {
                Log.e(TAG, "read file name error, file name is:" + fileName);
            } finally {
                if (null != reader) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "IOException reader close exception");
                    }
                }
            }

            // trim drops the trailing newline that sysfs and proc nodes end with, so callers can
            // pass values such as "85\n" straight to Integer.parseInt.
            return fileContent.toString().trim();
        } else {
            return "";
        }
    }

    /**
     * Write the string to the file.
     *
     * @param content
     *            Written content.
     * @param fileName
     *            File name.
     * @return true : Write success.
     *         false : Write failed.
     */
    public static boolean writeStrIntoFile(String content, String fileName) {
        // Replaces the whole contents of an existing, writable file with the UTF-8 bytes of
        // content. Returns true only when the write and the flush succeed and the close does not
        // throw.
        if (content == null || fileName == null) {
            Log.e(TAG, "ERROR CODE : UTILS_WRITE_CONTENT_NULL");
            return false;
        }
        File file = new File(fileName);
        // Missing files are not created. For the charger nodes written by chargingIsEnable and
        // chargingIsNotEnable, false here means the node is absent.
        if (!file.exists()) {
            Log.i(TAG, fileName + " file not exists");
            return false;
        }
        if (!file.canWrite()) {
            Log.e(TAG, fileName + " UTILS_WRITE_DENIED");
            return false;
        }
        OutputStream output = null;
        boolean isWritten = false;
        try {
            // FileOutputStream without the append flag truncates the file first, so the new
            // content replaces the old.
            output = new BufferedOutputStream(new FileOutputStream(file));
            output.write(content.getBytes(Charset.forName(UTF_8)));
            output.flush();
            isWritten = true;
        } catch (IllegalCharsetNameException illegalCharsetNameException) {
            Log.e(TAG, "ERROR CODE : UTILS_ILLEGALCHARSET_EXCEPTION");
        } catch (UnsupportedEncodingException unsupportEncodingException) {
            Log.e(TAG, "ERROR CODE : UTILS_UNSURPPORT_ENCODING_EXCEPTION");
        } catch (IOException ioException) {
            Log.e(TAG, "ERROR CODE : UTILS_IO_EXCEPTION");
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException when closing the FileOutputStream");
                    // A failed close turns the result false even after a successful flush.
                    isWritten = false;
                }
            }
        }
        return isWritten;
    }

    /**
     * Get the product name, read from the device tree or the board name
     * property.
     *
     */
    public static String getProductName() {
        // Chooses the source by platform. K3V3, K3V3P and K3V5 read the device-tree board name and
        // keep its first two '_' parts in lower case, so "abc_l09_v1" becomes "abc_l09". V8R2
        // reads the device-tree product name. Other platforms use ro.board.boardname, also cut to
        // two parts but not lower-cased. Any name with fewer than two parts becomes "default".
        if (CommonUtils.isK3V3()) {
            String tempStr = readFileByChars("/proc/device-tree/hisi,boardname").trim();
            String[] name = tempStr.split("_");
            // A missing node reads as "", and "".split("_") is a one-element array, so that case
            // also ends up as "default".
            if (name == null || name.length < FULL_BOARD_NAME_PART) {
                return "default".toLowerCase(Locale.ROOT);
            } else {
                return (name[0] + "_" + name[1]).toLowerCase(Locale.ROOT);
            }
        }
        if (CommonUtils.isV8R2()) {
            String productName = readFileByChars("/proc/device-tree/hisi,product_name");
            // readFileByChars returns "" rather than null for a missing node, so in that case this
            // branch returns "".
            if (productName == null) {
                return "default";
            }
            // Deletes every character outside letters, digits, '_' and '-', such as a trailing NUL
            // byte from a device-tree string, before lower-casing.
            return productName.replaceAll("[^0-9a-zA-Z_-]+", "").toLowerCase(Locale.ROOT);
        }
        if (CommonUtils.isK3V3P() || CommonUtils.isK3V5()) {
            String tempStr = readFileByChars("/proc/device-tree/hisi,boardname").trim();
            String[] name = tempStr.split("_");
            if (name == null || name.length < FULL_BOARD_NAME_PART) {
                return "default".toLowerCase(Locale.ROOT);
            } else {
                return (name[0] + "_" + name[1]).toLowerCase(Locale.ROOT);
            }
        }
        // This fallback is not lower-cased; getProductNameToLower is the variant that also
        // lower-cases it.
        String[] tempStr = SystemPropertiesEx.get(PROPERTY_BOARD_NAME).split("_");
        return (tempStr.length < FULL_BOARD_NAME_PART ? "default" : (tempStr[0] + "_" + tempStr[1]));
    }

    /**
     * get product name short like crl,xpl,vtr etc.
     *
     */
    public static String getProductNameShort() {
        // Returns the first '-' or '_' segment of getProductName, and only if there are at least
        // two segments. "abc_l09" gives "abc", while "default" gives "".
        String productName = getProductName();
        if (TextUtils.isEmpty(productName)) {
            return EMPTY_STRING;
        }
        String[] name = productName.split(REGEX_FULL_BOARD_NAME);
        if (name == null || name.length < FULL_BOARD_NAME_PART) {
            return EMPTY_STRING;
        }
        return name[0];
    }

    /**
     * Get product name lower case.
     *
     */
    public static String getProductNameToLower() {
        // Same platform branches as getProductName, but every result, including the board-name
        // fallback, is lower-cased with the device's default locale instead of Locale.ROOT.
        if (CommonUtils.isK3V3()) {
            String tempStr = readFileByChars("/proc/device-tree/hisi,boardname").trim();
            String[] name = tempStr.split("_");
            if (NullUtil.isNull(name) || name.length < FULL_BOARD_NAME_PART) {
                return "default".toLowerCase(Locale.getDefault());
            } else {
                return (name[0] + "_" + name[1]).toLowerCase(Locale.getDefault());
            }
        }
        if (CommonUtils.isV8R2()) {
            String productName = readFileByChars("/proc/device-tree/hisi,product_name");
            if (NullUtil.isNull(productName)) {
                return "default";
            }
            return productName.replaceAll("[^0-9a-zA-Z_-]+", "").toLowerCase(Locale.getDefault());
        }
        if (CommonUtils.isK3V3P() || CommonUtils.isK3V5()) {
            String tempStr = readFileByChars("/proc/device-tree/hisi,boardname").trim();
            String[] name = tempStr.split("_");
            if (NullUtil.isNull(name) || name.length < FULL_BOARD_NAME_PART) {
                return "default".toLowerCase(Locale.getDefault());
            } else {
                return (name[0] + "_" + name[1]).toLowerCase(Locale.getDefault());
            }
        }
        String[] tempStr = SystemPropertiesEx.get(PROPERTY_BOARD_NAME).split("_");
        return (tempStr.length < FULL_BOARD_NAME_PART ? "default" : (tempStr[0] + "_" + tempStr[1]))
            .toLowerCase(Locale.getDefault());
    }

    /**
     * Judge whether the file exists.
     *
     * @param path
     *            File path.
     * @return true : File exists.
     *         false : File does not exist.
     */
    public static boolean isFileExists(String path) {
        // Null-safe: a null path gives false. Otherwise the result is true only if the path exists
        // and is readable.
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (file.exists() && file.canRead()) {
            return true;
        }

        return false;
    }

    /**
     * Delete the file that already exists.
     *
     * @param file
     *            Delete the file.
     */
    public static void deleteFiles(File file) {
        // Recursive. Plain files are deleted; directories are walked and their files deleted, but
        // the directories themselves are not removed, so a tree of empty directories remains.
        // Results of delete() are not checked.
        if (file == null) {
            Log.e(TAG, "ERROR CODE : UTILS_FILE_NONEXISTENCE");
            return;
        }
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                // listFiles returns null on an I/O error or when the path is not a directory; that
                // subtree is then skipped.
                if (files == null) {
                    return;
                }
                for (int index = 0; index < files.length; index++) {
                    deleteFiles(files[index]);
                }
            } else {
                Log.e(TAG, "other situation");
            }
        }
    }

    /**
     * Obtain screen luminance values.
     *
     * @param contentResolver
     *            context.getContentResolver().
     * @return Return screen luminance values.
     */
    public static int getScreenBrightness(ContentResolver contentResolver) {
        // Returns 0 when the brightness setting is missing.
        int nowBrightnessValue = 0;
        try {
            nowBrightnessValue = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "SettingNotFoundException in get brightness.");
        }
        return nowBrightnessValue;
    }

    /**
     * Judge whether automatic brightness is on.
     *
     * @param contentResolver
     *            context.getContentResolver().
     * @return true : The automatic brightness is on.
     *         false : The automatic brightness is off.
     */
    public static boolean isAutoBrightness(ContentResolver contentResolver) {
        // True only when the brightness-mode setting is present and equals the automatic mode; a
        // missing setting gives false.
        boolean automicBrightness = false;
        try {
            automicBrightness = Settings.System
                .getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e1) {
            Log.e(TAG, "SettingNotFoundException");
        }
        return automicBrightness;
    }

    /**
     * Stop automatic brightness.
     *
     * @param contentResolver
     *            context.getContentResolver().
     */
    public static void stopAutoBrightness(ContentResolver contentResolver) {
        // Sets the brightness mode to manual, so a value written by setAppBrightness is not
        // overridden by automatic adjustment.
        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * Set program brightness value.
     *
     * @param contentResolver
     *            context.getContentResolver().
     * @param value
     *            Brightness value - 0 to 255.
     */
    public static void setAppBrightness(ContentResolver contentResolver, int value) {
        // Writes the value as given; the range is not checked here.
        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, value);
    }

    /**
     * Set airplane mode status.
     *
     * @param context
     *            context.
     * @param state
     *            Status 1 or 0.
     */
    public static void setAirPlaneMode(Context context, int state) {
        // Writes the global setting first, then broadcasts ACTION_AIRPLANE_MODE_CHANGED. The
        // boolean "state" extra is true only for state 1, so any other value is stored as-is and
        // announced as off.
        if (context == null) {
            Log.e(TAG, "setAirPlaneMode context is null");
            return;
        }
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, state);
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intent.putExtra(CHANGE_MODE_STATE, state == INT_VALUE_ONE);
        context.sendBroadcast(intent);
    }

    /**
     * Obtain the airplane mode status.
     *
     * @param context
     *            context.
     * @return int Status 1 or 0.
     */
    public static int getAirPlaneMode(Context context) {
        int airplaneMode = 0;
        try {
            // Returns 0 when the setting is missing. The context must be non-null.
            airplaneMode = Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "SettingNotFoundException");
        }
        return airplaneMode;
    }

    /**
     * Set battery saver mode.
     *
     * @param context
     *            context.
     */
    public static void setBatterySaveMode(Context context) {
        // Sets SmartModeStatus to 1 and broadcasts CHANGE_MODE_ACTION with state 2. The context
        // must be non-null.
        Settings.System.putInt(context.getContentResolver(), PROP_SMARTMODE_STATUS, INT_VALUE_ONE);
        Intent intent = new Intent(CHANGE_MODE_ACTION);
        intent.putExtra(CHANGE_MODE_STATE, BATTERY_DISABLE_MODE);
        context.sendBroadcast(intent);
    }

    /**
     * Obtain the charging capacity.
     *
     * @return Return the charging capacity.
     */
    public static int getBatteryCapacity() {
        int intCapacity = ILLEGAL_RETURN_VALUE;
        String capacity;
        // QUALCOMM reads the "battery" supply node and HISI the "Battery" node. MTK and UNKNOWN
        // return -1 without reading anything. getChipType may be evaluated twice here.
        if ("QUALCOMM".equals(getChipType())) {
            capacity = readFileByChars("/sys/class/power_supply/battery/capacity").trim();
        } else if ("HISI".equals(getChipType())) {
            capacity = readFileByChars("/sys/class/power_supply/Battery/capacity").trim();
        } else {
            return ILLEGAL_RETURN_VALUE;
        }
        if (capacity != null && !EMPTY_STRING.equals(capacity)) {
            try {
                // A node containing "85" gives 85. Text that does not parse leaves the initial -1.
                intCapacity = Integer.parseInt(capacity);
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException in get battery capacity.");
            }
        } else {
            Log.e(TAG, "get battery capacity error");
            return ILLEGAL_RETURN_VALUE;
        }
        return intCapacity;
    }

    /**
     * Manage battery enable/disable. When we finish testing the battery
     * capacity, enable charging before other tests. We also need to disable
     * charging if we want to test the battery capacity.
     *
     * @param enable
     *            Enable flag.
     */
    public static int chargingEnable(boolean enable) {
        // Returns 1 when every write succeeds, 0 when the platform is not V8R2, K3V3P or K3V5 or
        // when the first enable_charger write fails, and -1 when a later node write fails. The two
        // platform branches call the same helpers.
        String productName = getProductName();
        // 先切换到充电模式并限流
        if (CommonUtils.isV8R2()) {
            if (enable) {
                return chargingIsEnable(productName);
            } else {
                return chargingIsNotEnable(productName);
            }
        } else if (CommonUtils.isK3V3P() || CommonUtils.isK3V5()) {
            if (enable) {
                return chargingIsEnable(productName);
            } else {
                return chargingIsNotEnable(productName);
            }
        }
        return 0;
    }

    /**
     * Writes enable_charger first and returns 0 without touching other nodes if that fails. It
     * then writes the current limit: "1" and "1200" to temp_current_iin and cin_limit for products
     * whose name contains "chm" or "cherry_plus", otherwise "2000" to iin_runningtest. On K3V3P it
     * also sets regulation_voltage. After a -1, charging is already enabled but the limits may be
     * only partly written.
     */
    private static int chargingIsEnable(String productName) {
        // enable charging
        if (!writeStrIntoFile(CHARGE_CURRENT, "/sys/class/hw_power/charger/charge_data/enable_charger")) {
            return 0;
        }
        if (productName.contains(CHERRY_PLUS) || productName.contains(CHM)) {
            if (!writeStrIntoFile("1", "/sys/class/hw_power/charger/charge_data/temp_current_iin")) {
                return -1;
            }
            if (!writeStrIntoFile(LIMIT_VALUE, "/sys/class/hw_power/charger/charge_data/cin_limit")) {
                return -1;
            }
        } else {
            if (!writeStrIntoFile(GRA_LIMIT_VALUE, "/sys/class/hw_power/charger/charge_data/iin_runningtest")) {
                return -1;
            }
        }

        if (CommonUtils.isK3V3P()) {
            if (!writeStrIntoFile(NORMAL_VOLTAGE, "/sys/class/hw_power/charger/charge_data/regulation_voltage")) {
                return -1;
            }
        }
        return 1;
    }

    /**
     * Mirror of chargingIsEnable. It writes "0" to enable_charger, then "100" to the same current
     * nodes, and "3504" to regulation_voltage on K3V3P. The return codes mean the same.
     */
    private static int chargingIsNotEnable(String productName) {
        // 禁充，恢复到100ma
        if (!writeStrIntoFile(STRING_ZERO, "/sys/class/hw_power/charger/charge_data/enable_charger")) {
            return 0;
        }
        if (productName.contains(CHERRY_PLUS) || productName.contains(CHM)) {
            if (!writeStrIntoFile(MIN_CURRENT, "/sys/class/hw_power/charger/charge_data/temp_current_iin")) {
                return -1;
            }
            if (!writeStrIntoFile(MIN_CURRENT, "/sys/class/hw_power/charger/charge_data/cin_limit")) {
                return -1;
            }
        } else {
            if (!writeStrIntoFile(MIN_CURRENT, "/sys/class/hw_power/charger/charge_data/iin_runningtest")) {
                return -1;
            }
        }

        if (CommonUtils.isK3V3P()) {
            if (!writeStrIntoFile(LOW_VOLTAGE, "/sys/class/hw_power/charger/charge_data/regulation_voltage")) {
                return -1;
            }
        }
        return 1;
    }

    /**
     * Writes the 1024-line test file through ExternalStorageFile, overwriting any existing file.
     * The result of mkdirs is not checked; a failed directory creation shows up as an IOException
     * when the stream opens.
     */
    private static boolean writeFileByExternalStorageFile(String file) {
        boolean sucessWrite = false;
        ExternalStorageFileOutputStream fileWriter2 = null;
        try {
            ExternalStorageFile file1 = new ExternalStorageFile(file);
            File parent = file1.getParentFile();
            if (parent == null) {
                return false;
            }
            if (!parent.exists()) {
                parent.mkdirs();
            }
            fileWriter2 = new ExternalStorageFileOutputStream(file1, false);

            int len = 0;
            // Each line is the five-digit value 10000 + i followed by System.lineSeparator(),
            // giving 1024 lines from "10000" to "11023".
            for (int i = 0; i < LENGTH_UNIT; i++) {
                String index = Integer.toString(SDCARD_TEST_CONTENT_BASE + i);
                fileWriter2.write(index.getBytes(StandardCharsets.UTF_8));
                fileWriter2.write(System.lineSeparator().getBytes(StandardCharsets.UTF_8));
                len = i;
            }
            fileWriter2.flush();
            // len holds the last loop index, 1023 after a full run. Any IOException jumps to the
            // catch before this assignment, leaving the result false.
            sucessWrite = len == LENGTH_UNIT-1;
        } catch (IOException e) {
            Log.e(TAG, "ERROR CODE : EMMC_IO_EXCEPTION_WRITE_FILE_WRITER");
        } finally {
            FileUtil.closeFileStreamNotThrow(fileWriter2);
        }
        return sucessWrite;

    }

    /**
     * Same content as writeFileByExternalStorageFile, written with java.io. FileWriter uses the
     * default charset, but the digits and separators are ASCII, so the bytes match the other
     * writer.
     */
    private static boolean isWriteFileByNormalFile(String file) {
        boolean sucessWrite = false;
        FileWriter fileWriter1;
        File file1;
        try {
            file1 = new File(file);
            if (!file1.getParentFile().exists()) {
                file1.getParentFile().mkdirs();
            }
            fileWriter1 = new FileWriter(file1, false);
        } catch (IOException e) {
            Log.e(TAG, "ERROR CODE : " + EMMC_IO_EXCEPTION_NEW_FILE_WRITER);
            return false;
        }
        // Opening and writing use separate try blocks, so a failed open returns before the finally
        // that closes fileWriter1, which is only reached once the writer exists.
        try {
            int len = 0;
            for (int i = 0; i < LENGTH_UNIT; i++) {
                String index = Integer.toString(SDCARD_TEST_CONTENT_BASE + i);
                fileWriter1.write(index);
                fileWriter1.write(System.lineSeparator());
                len = i;
            }
            fileWriter1.flush();
            sucessWrite = len == LENGTH_UNIT-1;
        } catch (IOException e) {
            Log.e(TAG, "ERROR CODE : " + EMMC_IO_EXCEPTION_WRITE_FILE_WRITER);
        } finally {
            try {
                fileWriter1.close();
            } catch (IOException e) {
                Log.e(TAG, "ERROR CODE : " + EMMC_IO_EXCEPTION_CLOSE_FILE_WRITER);
            }
        }
        return sucessWrite;
    }

    /**
     * Chooses the writer with the same CommonUtils.isSupportNewVersion check that isFileReadTest
     * uses to choose the reader.
     */
    private static boolean writeFile(String file) {
        boolean sucessWrite = false;
        if (CommonUtils.isSupportNewVersion()) {
            sucessWrite = writeFileByExternalStorageFile(file);
        } else {
            sucessWrite = isWriteFileByNormalFile(file);
        }
        return sucessWrite;
    }

    /**
     * Write the test document.
     *
     * @param file
     *            used to write the test file.
     * @return success or failed.
     */
    public static boolean isFileWriteTest(String file) {
        // Returns writeFile's result unchanged, only logging the failure case.
        boolean sucessWrite = writeFile(file);
        if (!sucessWrite) {
            Log.e(TAG, "writeFile fail");
            return false;
        }
        return true;
    }

    /**
     * Read the test document (In the new framework).
     *
     * @param file
     *            used to write the test file.
     * @return success or failed.
     */
    public static boolean isFileReadTestPsVersion(String file) {
        // Reads the file as UTF-8, one line at a time. Line n must equal 10000 + n, and exactly
        // 1024 lines must be present. A file cut after 500 lines ends with len 500 and fails; an
        // extra correct line "11024" passes the line check but gives len 1025 and fails.
        boolean sucessRead = false;
        ExternalStorageFile file1 = new ExternalStorageFile(file);
        if (file1.exists()) {
            if (file1.canRead()) {
                BufferedInputStream inputStream = null;
                BufferedReader fileReader1 = null;
                try {
                    inputStream = new BufferedInputStream(new ExternalStorageFileInputStream(file1));
                    fileReader1 = new BufferedReader(new InputStreamReader(inputStream, UTF_8));
                    String str = null;
                    int len = 0;
                    // readLine strips "\n" or "\r\n", so the comparison does not depend on the
                    // line separator the writer used.
                    while ((str = fileReader1.readLine()) != null) {
                        if (!str.equals(Integer.toString(SDCARD_TEST_CONTENT_BASE + len))) {
                            Log.e(TAG, "this content is not right at line " + len + " and value is : " + str
                                + " in read Pie system file.");
                            sucessRead = false;
                            return sucessRead;
                        }
                        len++;
                    }
                    sucessRead = (len == LENGTH_UNIT);
                } catch (FileNotFoundException e1) {
                    Log.e(TAG, "ERROR CODE : EMMC_FILE_NOT_FOUND_EXCEPTION in read Pie system file.");
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "ERROR CODE : EMMC_FILE_UNSURPPORT_ENCODING_EXCEPTION in read Pie system file.");
                } catch (IOException e) {
                    Log.e(TAG, "ERROR CODE : EMMC_IO_EXCEPTION_READ_BUFFERREADER in read Pie system file.");
                } finally {
                    FileUtil.closeFileStreamNotThrow(fileReader1);
                    FileUtil.closeFileStreamNotThrow(inputStream);
                }
            } else {
                Log.e(TAG, "ERROR CODE : EMMC_READ_DENIED in read Pie system file.");
                sucessRead = false;
            }
        } else {
            Log.e(TAG, "ERROR CODE : EMMC_WRITTEN_FILE_NONEXISTENCE in read Pie system file.");
            sucessRead = false;
        }
        return sucessRead;
    }

    /**
     * Read the test document (In the old framework).
     *
     * @param file
     *            used to write the test file.
     * @return success or failed.
     */
    public static boolean isFileReadTestOsVersion(String file) {
        // Same check as isFileReadTestPsVersion, using java.io. A null file name returns false
        // before any File is built.
        boolean sucessRead = false;
        if (file == null) {
            return sucessRead;
        }
        File file1 = new File(file);
        if (file1.exists()) {
            if (file1.canRead()) {
                BufferedInputStream inputStream = null;
                BufferedReader fileReader2 = null;
                try {
                    inputStream = new BufferedInputStream(new FileInputStream(file1));
                    fileReader2 = new BufferedReader(new InputStreamReader(inputStream, UTF_8));
                    String str = null;
                    int len = 0;
                    while ((str = fileReader2.readLine()) != null) {
                        if (!str.equals(Integer.toString(SDCARD_TEST_CONTENT_BASE + len))) {
                            Log.e(TAG, "this content is not right at line " + len + " and value is : " + str
                                + " in read Oreo system file.");
                            sucessRead = false;
                            return sucessRead;
                        }
                        len++;
                    }
                    sucessRead = (len == LENGTH_UNIT);
                } catch (FileNotFoundException e1) {
                    Log.e(TAG, "ERROR CODE : EMMC_FILE_NOT_FOUND_EXCEPTION in read Oreo system file.");
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "ERROR CODE : EMMC_FILE_UNSURPPORT_ENCODING_EXCEPTION in read Oreo system file.");
                } catch (IOException e) {
                    Log.e(TAG, "ERROR CODE : EMMC_IO_EXCEPTION_READ_BUFFERREADER in read Oreo system file.");
                } finally {
                    FileUtil.closeFileStreamNotThrow(fileReader2);
                    FileUtil.closeFileStreamNotThrow(inputStream);
                }
            } else {
                Log.e(TAG, "ERROR CODE : EMMC_READ_DENIED in read Oreo system file.");
                sucessRead = false;
            }
        } else {
            Log.e(TAG, "ERROR CODE : EMMC_WRITTEN_FILE_NONEXISTENCE in read Oreo system file.");
            sucessRead = false;
        }
        return sucessRead;
    }

    /**
     * Read the test document.
     *
     * @param file
     *            used to write the test file.
     * @return success or failed.
     */
    public static boolean isFileReadTest(String file) {
        // Must be used under the same CommonUtils.isSupportNewVersion result as isFileWriteTest,
        // so the file is read through the same storage API that wrote it.
        boolean sucessRead = false;
        if (CommonUtils.isSupportNewVersion()) {
            sucessRead = isFileReadTestPsVersion(file);
        } else {
            sucessRead = isFileReadTestOsVersion(file);
        }
        return sucessRead;
    }

    /**
     * Get chip producer.
     *
     * @return chip manufacturer.
     */
    public static String getChipType() {
        // An unset property reads as "" and gives "UNKNOWN". Checks run in order: "msm1234" gives
        // "QUALCOMM", "mt1234" gives "MTK", and "hi1234" gives "HISI".
        String roboardPlatform = SystemPropertiesEx.get(RO_BOARD_PLATFORM, "");
        if (roboardPlatform.startsWith(MSM_LOW) || roboardPlatform.startsWith(QSC_LOW)
            || roboardPlatform.startsWith(MSM) || roboardPlatform.startsWith(QSC)) {
            return QUALCOMM;
        } else if (roboardPlatform.startsWith(MT) || roboardPlatform.startsWith(MT_LOW)
            || roboardPlatform.startsWith(MTK) || roboardPlatform.startsWith(MTK_LOW)) {
            return MTK;
        } else if (roboardPlatform.startsWith(HI) || roboardPlatform.startsWith(HI_LOW)
            || roboardPlatform.startsWith(KIRIN)) {
            return HISI;
        } else {
            return UNKNOWN;
        }
    }

    /**
     * Set corresponding status to the corresponding unit success.
     *
     * @param statusArray
     *            The status of unit array.
     * @param index
     *            Status that save the unit index position.
     * @param status
     *            Status that save the unit index position.
     * @return True : Check done.
     *         False : Have not yet checked or failed.
     */
    public static boolean isSetStatusSuccess(int[] statusArray, int index, int status) {
        // If the index is in range and already holds status, it returns false and changes nothing;
        // otherwise it stores status. An out-of-range index leaves the array untouched but still
        // reaches the completion check. [0,1,0] with index 1 and status 0 becomes [0,0,0] and
        // returns true; repeating that call returns false because the slot already holds 0.
        if (index >= 0 && index < statusArray.length) {
            if (statusArray[index] == status) {
                return false;
            } else {
                statusArray[index] = status;
            }
        }
        // Status 0 means the unit test succeeded.
        if (status == INT_VALUE_ZERO) {
            // Only a success status (0) can complete the run, so the array is scanned only in that
            // case.
            return isCheckDone(statusArray);
        }
        return false;
    }

    /**
     * check if the all status is success or not.
     *
     */
    public static boolean isCheckDone(int[] state) {
        // Stops at the first non-zero entry; the scan reached the end only if all entries are 0.
        // An empty array counts as done.
        int index;
        for (index = 0; index < state.length; index++) {
            if (state[index] != INT_VALUE_ZERO) {
                break;
            }
        }
        if (index == state.length) {
            return true;
        }
        return false;
    }

    /**
     * Get the screen width.
     *
     */
    public static int getScreenWidth(Context context) {
        // getRealMetrics reports the full display size, including areas taken by system bars.
        // Returns -1 for a null context or when the window service is not a WindowManager.
        if (null == context) {
            Log.e(TAG, "getScreenWidth context is null");
            return -1;
        }

        WindowManager wmPhone = null;
        Object windowService = context.getSystemService(Context.WINDOW_SERVICE);
        if ((windowService != null) && (windowService instanceof WindowManager)) {
            wmPhone = (WindowManager) (windowService);
        }
        if (null == wmPhone) {
            Log.e(TAG, "get window manager service is null");
            return -1;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        wmPhone.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Get the screen height.
     *
     */
    public static int getScreenHeight(Context context) {
        // Height counterpart of getScreenWidth, with the same -1 cases.
        if (null == context) {
            Log.e(TAG, "getScreenHeight context is null");
            return -1;
        }

        WindowManager wmPhone = null;
        Object windowService = context.getSystemService(Context.WINDOW_SERVICE);
        if ((windowService != null) && (windowService instanceof WindowManager)) {
            wmPhone = (WindowManager) (windowService);
        }
        if (null == wmPhone) {
            Log.e(TAG, "get window manager service is null");
            return -1;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        wmPhone.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Obtain the memory capacity.
     *
     * @return Memory capacity, in GB.
     */
    public static double getEmmcSize() {
        // Generate the initial product query, size, get the length of the file.
        long totalLength = 0;

        if (!isFileExists(UFS_FILE)) {
            // If the parse fails, totalLength stays 0 and the rounding below yields 4.0.
            String content = readFileByChars(SIZE_FILE);
            try {
                // The size file counts 512-byte blocks.
                totalLength = Long.parseLong(content) * 512L;
            } catch (NumberFormatException numberFormatException) {
                Log.e(TAG, "NumberFormatException while parse long in get EMMC size.");
            }
        } else {
            // A set property is returned unchanged as a double and skips the power-of-two
            // rounding.
            int emmcLength = SystemPropertiesEx.getInt(RO_CONFIG_HW_EMMC_SIZE, -1);
            if (emmcLength != -1) {
                return emmcLength;
            }
            String content = readFileByChars(PROC_PARTITIONS);

            // The captured count is multiplied by 1024 below because /proc/partitions reports
            // sizes in 1 KiB blocks. Without a match, counts stays "" and the parse fails, leaving
            // totalLength 0.
            Pattern pattern = Pattern.compile(RES_SMMC_BLK);
            Matcher matcher = pattern.matcher(content);
            String counts = "";
            if (matcher.find()) {
                counts = matcher.group(1);
            }
            try {
                totalLength = Long.parseLong(counts) * LENGTH_UNIT;
            } catch (NumberFormatException numberFormatException) {
                Log.i(TAG, "NumberFormatException while parse total length in get EMMC size.");
            }
        }
        // Doubles the 4 GiB unit until it reaches the measured bytes, then converts to GiB.
        // 61071360 blocks × 1024 = 62537072640 bytes. 4 GiB × 16 = 68719476736 is the first
        // multiple not below it, so the result is 64.0. A zero length stops at once and gives 4.0.
        int capacityMultiple = 1;
        while (totalLength > STORAGE_CAPACITY * capacityMultiple) {
            capacityMultiple *= 2;
        }
        // Gigabyte unit.
        return (STORAGE_CAPACITY * capacityMultiple) / (1024 * 1024 * 1024.0f);
    }

    /**
     * Save EMMC initial information.
     */
    public static void saveEmmcInfo() {
        // Does nothing unless external storage is mounted. A StatFs on an invalid path throws
        // IllegalArgumentException, which is caught and logged.
        try {
            // Cell size.
            long block = 0;
            // Total storage.
            long total = 0;
            // Free capacity.
            long value = 0;
            String path = null;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                path = Environment.getExternalStorageDirectory().getPath();
            }
            if (path == null) {
                return;
            }

            File pathFile = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(pathFile.getPath());
            // Block size and counts come from StatFs. The byte totals below are long products
            // divided by 1 GiB as a float.
            block = stat.getBlockSize();
            total = stat.getBlockCount();
            value = stat.getAvailableBlocks();
            DecimalFormat df = new DecimalFormat(PATTERN);
            ModuleInfo info3 = new ModuleInfo(null, "emmc", "INFO");
            info3.addUniqInfo("[Capacity]:", df.format(getEmmcSize()) + UNIT_GB);
            // The "[Available Capacity]" entry is computed from the total block count. For
            // example, 2000000 blocks × 4096 bytes = 8192000000 bytes ÷ 1073741824 gives about
            // 7.6294, printed as "7.63GB".
            info3.addUniqInfo(
                "[Available Capacity]:", df.format(total * block / (STORAGE_CAPACITY / 4.0f)) + UNIT_GB);
            // The "[Free Capacity]" entry is computed from the available block count, with the
            // same conversion.
            info3.addUniqInfo(
                "[Free Capacity]:", df.format(value * block / (STORAGE_CAPACITY / 4.0f)) + UNIT_GB);
            List<ModuleInfo> emmcDetailList = new ArrayList<ModuleInfo>(INT_VALUE_TEN);
            emmcDetailList.add(info3);
            ModuleInfo.save(emmcDetailList);
        } catch (IllegalArgumentException ilegalPath) {
            Log.e(TAG, "Invalid path");
        }
    }

    /**
     * Obtain the corresponding program name (app name) based on the package
     * name.
     *
     */
    public static String getProgramNameByPackageName(Context context, String packageName) {
        // Returns "" for a rejected context or package name, but null when the package is not
        // installed, so callers must handle both.
        if (NullUtil.isNull(context) || NullUtil.isNull(packageName)) {
            return EMPTY_STRING;
        }
        PackageManager pm = context.getPackageManager();
        String name = null;
        try {
            name = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException ne) {
            Log.e(TAG, "name not found");
        }
        return name;
    }

    /**
     * Get the version name of an app.
     *
     * @param context
     *            get the package manager
     * @param packageName
     *            check app packagename
     * @return app version name
     */
    public static String getAppCurrentVersionName(Context context, String packageName) {
        // Returns "" for rejected input or a package that is not installed; otherwise the manifest
        // versionName.
        String name = EMPTY_STRING;

        if (NullUtil.isNull(context) || NullUtil.isNull(packageName)) {
            return name;
        }
        PackageManager pm = context.getPackageManager();

        try {
            name = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException ne) {
            Log.d(TAG, "can not find app package name or app already uninstall");
        }
        return name;
    }

    /**
     * Check to see if an application is installed on the phone.
     *
     * @param context
     *            Get the context.
     * @param packageName
     *            Check the application's package name.
     * @return true : Installed.
     *         false : Not installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // getPackageInfo with flags 0 succeeds only for an installed package;
        // NameNotFoundException maps to false.
        if (NullUtil.isNull(context) || NullUtil.isNull(packageName)) {
            Log.d(TAG, "Parameter is empty");
            return false;
        }
        boolean isInstalled = false;
        try {
            PackageInfo packageInfo;
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                isInstalled = true;
            } else {
                isInstalled = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException");
            return false;
        }
        return isInstalled;
    }

    /**
     * Check whether an application is installed as a system app.
     *
     * @param context
     *            Get the context.
     * @param packageName
     *            Check the application's package name.
     * @return true : Installed as a system app.
     *         false : Not installed or not a system app.
     */
    public static boolean isGmsInstalled(Context context, String packageName) {
        // True only when the package exists and its ApplicationInfo has the FLAG_SYSTEM bit, so a
        // user-installed app with the same package name gives false.
        if (NullUtil.isNull(context) || NullUtil.isNull(packageName)) {
            Log.d(TAG, "Parameter is empty");
            return false;
        }
        PackageInfo packageInfo = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "PackageManager.NameNotFoundException");
        }
        if (packageInfo != null) {
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if the network is connected.
     *
     * @param context
     *            Get the context.
     * @return true : Connected.
     *         false : Not connected.
     */
    public static boolean isNetworkConnected(Context context) {
        // Reports NetworkInfo.isAvailable for the active network. A null context, a missing
        // service or no active network gives false.
        if (context != null) {
            Object connectServiceObject = context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectServiceObject instanceof ConnectivityManager) {
                ConnectivityManager connectivity =
                    (ConnectivityManager) (context.getSystemService(Context.CONNECTIVITY_SERVICE));
                NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();

                if (networkInfo != null) {
                    return networkInfo.isAvailable();
                }
            }
        }
        return false;
    }

    /**
     * Check if current WIFI is ap.
     *
     * @param context The context.
     * @return true: WIFI type is ap.
     *         false: WIFI type is not ap.
     */
    public static boolean isAp(Context context) {
        // Returns WifiManagerCommonEx.getHwMeteredHint, or false when that extension API is
        // missing and throws NoExtAPIException.
        boolean res = false;
        try {
            res = WifiManagerCommonEx.getHwMeteredHint(context);
        } catch (NoExtAPIException e) {
            Log.e(TAG, "failed to judge whether current wifi is an AP");
        }
        return res;
    }

    /**
     * Get the current network type.
     *
     * @param context
     *            Get the context.
     * @return Network type - CMNET (3), WIFI (1), other mobile (2) or -1.
     */
    public static int getNetType(Context context) {
        // Returns 3 for a mobile network whose extra info is "cmnet" in any case, 2 for a mobile
        // network with any other non-null extra info (for example "internet"), 1 for Wi-Fi, and -1
        // otherwise. The -1 cases include a mobile network with null extra info, other network
        // types and no active network.
        if (NullUtil.isNull(context)) {
            return -1;
        }
        ConnectivityManager connectManager = null;
        Object connectServiceObject = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if ((connectServiceObject != null) && (connectServiceObject instanceof ConnectivityManager)) {
            connectManager = (ConnectivityManager) (connectServiceObject);
        }
        if (null == connectManager) {
            Log.e(TAG, "get connect manager service is null");
            return -1;
        }
        NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();

        if (networkInfo == null) {
            return -1;
        }

        int netType = networkInfo.getType();
        String netTypeName = networkInfo.getExtraInfo();
        int outNetType;

        if (netType == ConnectivityManager.TYPE_MOBILE && null != netTypeName) {
            if (CMNET.equals(netTypeName.toLowerCase(Locale.ENGLISH))) {
                // Mobile CMNET type.
                outNetType = CM_NET_TYPE;
            } else {
                // Unicom networking.
                outNetType = UN_CM_NET_TYPE;
            }
        } else if (netType == ConnectivityManager.TYPE_WIFI) {
            // Wifi networking.
            outNetType = 1;
        } else {
            Log.e(TAG, "networkInfo value equals other value");
            return -1;
        }
        return outNetType;
    }

    /**
     * Save the current application to the local test position.
     *
     * @param context
     *            Obtain the context.
     * @param itemName
     *            Potential archiving key values.
     */
    public static void updateTimesOfTestItem(Context context, String itemName) {
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_UPDATE_TIMES_CONTEXT_NULL");
            return;
        }
        SharedPreferences settings = context.getSharedPreferences("ddt_test_times", Context.MODE_PRIVATE);
        if (settings == null) {
            Log.e(TAG, "ERROR CODE : UTILS_UPDATE_TIMES_PREFS_NULL");
            return;
        }
        // A missing key starts at 0, so the first call stores 1. Each call reads, adds one and
        // commits.
        int times = settings.getInt(itemName, Utils.INT_VALUE_ZERO);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(itemName, times + INT_VALUE_ONE);
        editor.commit();
    }

    /**
     * Determine whether the current system version is above a specified version.
     *
     * @param originalRawVersion
     *            The specified version.
     * @return true : The current system version is higher than the specified
     *         version.
     *         false : The current system version is less than the specified
     *         version.
     *
     */
    public static boolean isOverEmuiVersion(int originalRawVersion) {
        boolean isTrue = false;
        String versionOfEmui = SystemPropertiesEx.get(RO_BUILD_VERSION);
        String rawVersion = versionOfEmui.replaceAll("[_.]", " ");
        String[] versionSplit = rawVersion.split(" ");
        if (versionSplit != null && versionSplit.length > 1) {
            try {
                // Only field 1, the major number, is compared. "ver_9.1.0" gives 9.0, so
                // isOverEmuiVersion(9) is true and isOverEmuiVersion(10) is false. A missing or
                // unparsable field gives false.
                float cureentVersion = Float.parseFloat(versionSplit[1]);
                if (cureentVersion >= originalRawVersion) {
                    isTrue = true;
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException while judge if value is over EMUI version.");
            }
        }
        return isTrue;
    }

    /**
     * Determine whether the current system version is below a specified version.
     *
     * @param originalRawVersion
     *            The specified version.
     * @return true : The current system version is less than the specified
     *         version.
     *         false : The current system version is higher than the specified
     *         version.
     *
     */
    public static boolean isBelowEmuiVersion(int originalRawVersion) {
        boolean isTrue = false;
        String versionOfEmui = SystemPropertiesEx.get(RO_BUILD_VERSION);
        String rawVersion = versionOfEmui.replaceAll("[_.]", " ");
        String[] versionSplit = rawVersion.split(" ");
        if (versionSplit.length > INT_VALUE_ONE) {
            try {
                // An unparsable or missing major number also gives false here, so
                // isOverEmuiVersion and isBelowEmuiVersion can both be false for the same device.
                float cureentVersion = Float.parseFloat(versionSplit[INT_VALUE_ONE]);
                if (cureentVersion < originalRawVersion) {
                    isTrue = true;
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException while judge if value is below EMUI version.");
            }
        }
        return isTrue;
    }

    /**
     * Convert a dip value to pixels.
     *
     * @param dipValue
     *            The value in dip.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // With density 2.75, 10 dp gives 27.5 + 0.5 = 28.0, cast to 28. The context must be
        // non-null.
        return (int) (dipValue * scale + SCALE_NUMBER);
    }

    /**
     * get detection type flag.
     *
     * @param detectType
     *            present detect type.
     */
    private static String getDetectTypeCode(int detectType) {
        // 23 gives "03". A negative input keeps its sign under Java's %, so -3 gives "0-3", which
        // getDetectNumber rejects by length.
        return STRING_ZERO + String.valueOf(detectType % DIVIDE_NUMBER);
    }

    /**
     * get detection device number.
     *
     * @param detectType
     *            present detect type.
     */
    public static Optional<String> getDetectNumber(int detectType) {
        // Builds an 18-character number: the 2-character type code, 10 time digits and 6
        // upper-case UUID characters. It returns empty when any part has the wrong length.
        String detectNumber = null;
        String detectTypeCode = getDetectTypeCode(detectType);
        String timeItem = null;
        String uuidNumber = null;
        Log.d(TAG, detectTypeCode);
        if (detectTypeCode.length() != INT_VALUE_TWO) {
            Log.e(TAG, "get detect type number error");
            return Optional.empty();
        }
        timeItem = DateUtil.getCurrentDateString("yyyyMMddHHmmss");
        if (timeItem != null && timeItem.length() > INT_VALUE_FOUR) {
            // The 14-digit yyyyMMddHHmmss string loses its first two and last two characters,
            // leaving the 10 digits yyMMddHHmm.
            timeItem =
                timeItem.substring(INT_VALUE_TWO, timeItem.length() - INT_VALUE_TWO);
        } else {
            timeItem = null;
        }
        if (timeItem == null || timeItem.length() != INT_VALUE_TEN) {
            Log.e(TAG, "get time sub number error");
            return Optional.empty();
        }
        uuidNumber = getUuid();
        // The first six characters of a random UUID string are hex digits, because its first
        // hyphen comes at index 8.
        if (uuidNumber != null && uuidNumber.length() > INT_VALUE_SIX) {
            uuidNumber = uuidNumber.substring(0, INT_VALUE_SIX).toUpperCase(Locale.ROOT);
        } else {
            uuidNumber = null;
        }
        if (uuidNumber == null || uuidNumber.length() != INT_VALUE_SIX) {
            Log.e(TAG, "get uuid sub number error");
            return Optional.empty();
        }

        StringBuilder result = new StringBuilder(10);
        result.append(detectTypeCode).append(timeItem).append(uuidNumber);
        Log.d(TAG, result.toString());
        detectNumber = result.toString();
        return Optional.ofNullable(detectNumber);
    }

    /**
     * get the unique UUID.
     *
     */
    public static String getUuid() {
        // Returns the 36-character hyphenated form of a random version 4 UUID.
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * Confirms whether the layout is right to left.
     *
     * @param context
     *            The contex.
     * @return Whether right to left layout is used.
     */
    public static boolean isRightToLeft(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || context == null) {
            return false;
        }

        // Right to left only when the app declares RTL support and the default locale's layout
        // direction is RTL. Below API 17, or with a null context, the result is false.
        boolean flag =
            (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) == ApplicationInfo.FLAG_SUPPORTS_RTL;
        boolean isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        return flag && isRtl;
    }

    /**
     * Judge whether current system is china version by checking a system
     * PropertiesEx.
     *
     * @return true : This is the China regional version of DDT.
     *         false : This is not the China regional version of DDT.
     *
     */
    public static boolean isChinaVersion() {
        // Missing property reads as "", so the result is false.
        return OPTB_VALUE.equals(SystemPropertiesEx.get(OPTB_PROPERTIESEX, ""));
    }

    /**
     * Judge current system is Pad by checking the target PropertiesEx.
     *
     * @return Pad : true; Not Pad : false.
     *
     */
    public static boolean isPad() {
        // True only when ro.build.characteristics is exactly "tablet".
        return TAG_TABLE.equals(SystemPropertiesEx.get(RO_CHARACTERISTICS, ""));
    }

    /**
     * Parse the app upgrade test url config file to read the server url.
     *
     * @return Return the acquired server url, if not, return Empty string.
     *
     */
    public static String readAppUpgradeServerUrlFromXml() {
        // Returns "" when the config file does not exist or parsing fails. Each start tag
        // reassigns serverUrl through parseStartTag, which gives "" for any element other than
        // AppUpgrade, so the result comes from the last start tag in the document.
        String serverUrl = "";

        XmlPullParser parser = Xml.newPullParser();
        File file = new File(APPUPGRADETESTURL_CONFIG_PATH);
        if (!file.exists()) {
            return serverUrl;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // The stream is decoded as UTF-8 regardless of any encoding declared in the file.
            parser.setInput(fis, UTF_8);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                Log.d(TAG, "eventType=" + eventType);
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        serverUrl = parseStartTag(parser);
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (FileNotFoundException e) {
            Log.d(TAG, "FileNotFoundException while parse url from file!");
        } catch (XmlPullParserException e) {
            Log.d(TAG, "XmlPullParserException while parse url from file!");
        } catch (IOException e) {
            Log.d(TAG, "IOException while parse url from file!");
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.d(TAG, "IOException while close file after parse url!");
                }
            }
        }
        return serverUrl;
    }

    /**
     * Parser the start tag in the xml file to get the server url.
     *
     * @param parser
     *            XmlPullParser.
     * @return Return the acquired server url, if not, return Empty string.
     *
     */
    public static String parseStartTag(XmlPullParser parser) {
        if (parser == null) {
            Log.e(TAG, "parseStartTag parser is null");
            return EMPTY_STRING;
        }
        String serverUrl = EMPTY_STRING;
        // To parser name label.
        if (TAG_APP_UPGRADE.equals(parser.getName())) {
            // The attribute is looked up in the element's own namespace.
            // XmlPullParser.getAttributeValue returns null when the element has no url attribute,
            // so null can be returned.
            serverUrl = parser.getAttributeValue(parser.getNamespace(), SERVER_URL);
        }
        return serverUrl;
    }

    /**
     * Delete the file or directory at the given path.
     *
     */
    public static void deleteXmlFile(String path) {
        // Passes any path to deleteFiles, so files under a directory are removed, not only XML
        // files. A null path does nothing.
        if (path == null) {
            return;
        }
        File fileDir = new File(path);
        deleteFiles(fileDir);
    }

    public static boolean isOwnerUser() {
        // User 0 is the device owner.
        if (UserHandleEx.myUserId() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Read by getDetectType; nothing in this class resets it.
     */
    public static void setDetectionFlag(int detFlag) {
        sDetectionFlag = detFlag;
    }

    /**
     * Only SIDE_DETECTION_TYPE_USB changes getDetectType's answer; any other stored value means
     * Wi-Fi.
     */
    public static void setSideDetectionFlag(int detFlag) {
        sSideDetectionFlag = detFlag;
    }

    public static int getSideDetectionFlag() {
        return sSideDetectionFlag;
    }

    /**
     * Only 1 or 3 count as a final test in isFinalTest.
     */
    public static void setFinalTestFlag(int detFlag) {
        sFinalTestFlag = detFlag;
    }

    private static String getDetectType() {
        // A final-test flag takes priority over the side flag. Detection flag 2 with final flag 3
        // gives "4" whatever the side flag is; flag 2 with side flag 5 gives "3"; the initial -1
        // gives "5".
        String detectType = DETECT_SMART_NOTIFY_TYPE;
        // Detection flags: 2 side detection, 1 remote detection, 0 self detection.
        if (sDetectionFlag == 2) {
            if (isFinalTest(sFinalTestFlag)) {
                // Side detection PRODUCT FINAL TEST or BOX FINAL TEST
                detectType = DETECT_SIDE_FINAL_TYPE;
            } else if (sSideDetectionFlag == SIDE_DETECTION_TYPE_USB) {
                detectType = DETECT_SIDE_USB_TYPE;
            } else {
                detectType = DETECT_SIDE_WIFI_TYPE;
            }
        } else if (sDetectionFlag == 1) {
            detectType = DETECT_REMOTE_TYPE;
        } else if (sDetectionFlag == 0) {
            detectType = DETECT_SELF_TYPE;
        }
        return detectType;
    }

    private static boolean isFinalTest(int finalTestFlag) {
        return finalTestFlag == FLAG_FINAL_TEST || finalTestFlag == FLAG_BOX_FINAL_TEST;
    }

    /**
     * Append string in turn.
     *
     * @param togetherString
     *            String to be appended.
     * @param string
     *            Characters to be add.
     * @return The appended string.
     */
    public static String appendMethod(StringBuilder togetherString, String string) {
        // Changes the caller's builder and returns its full text. Starting empty, appending "a"
        // and then "b" gives "a,b". A null string is appended as the text "null".
        if (NullUtil.isNull(togetherString)) {
            Log.w(TAG, "togetherString is null");
            return EMPTY_STRING;
        }
        if (togetherString.length() > 0) {
            togetherString.append(SPLIT);
            togetherString.append(string);
        } else {
            togetherString.append(string);
        }
        return togetherString.toString();
    }

    /**
     * Get the timestamp.
     *
     * @return Timestamp.
     */
    public static String getTimeStamp() {
        // Milliseconds since the epoch as a decimal string; it fills the ts parameter of the
        // upgrade request.
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Get hardware features - Android version.
     *
     * @return Hardware features.
     */
    public static String getAndroidVersionNum() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Get hardware features - Android emui version.
     *
     * @return Hardware features.
     */
    public static int getEmuiApiLevel() {
        // Returns 0 when the property is unset.
        return SystemPropertiesEx.getInt(RO_BUILD_HW_EMUI_API_LEVEL, 0);
    }

    /**
     * Gets the current device model.
     *
     * @return Device models.
     */
    public static String getPhoneType() {
        return SystemPropertiesEx.get(RO_PRODUCT_MODEL, EMPTY_STRING);
    }

    /**
     * Get salt.
     *
     * @return salt.
     */
    public static String getSalt() {
        // Each of the 32 characters is drawn independently with nextInt(62), so any of the 62
        // letters or digits can appear, with repeats.
        char[] numberLetters = NUMBER_LETTER.toCharArray();
        char[] randBuffer = new char[INIT_ARRAY_NUM];
        SecureRandom random = new SecureRandom();
        for (int index = 0; index < randBuffer.length; index++) {
            randBuffer[index] = numberLetters[random.nextInt(numberLetters.length)];
        }
        return new String(randBuffer);
    }

    /**
     * Get NspKey.
     *
     * @param params
     *            The data.
     * @param context
     *            Context.
     * @return NspKey.
     */
    public static String getNspKey(Map<String, String> params, Context context) {
        // Returns "" when params or context is null, when the decoded key is empty, or when an
        // HMAC step throws. params must hold all nine keys read by getOriginalSignatureData, since
        // each value has toString() called on it.
        String nspKey = EMPTY_STRING;
        String originalSignatureDataString = null;
        byte[] saltForDeocode = null;
        if (params == null || context == null) {
            Log.e(TAG, "Invalid params for getNspKey()");
            return nspKey;
        }
        // The signed text lists the keys in alphabetical order. This is a different order from the
        // request body built by getRequestBody.
        originalSignatureDataString = getOriginalSignatureData(params);
        // Placeholder salt for decoding the stored HMAC key.
        saltForDeocode = new byte[] {0x00, 0x00, 0x00, 0x00};
        try {
            String authKey =
                new HmacDecoder("app_store_config", context, saltForDeocode).decryptHmacKey();
            if (authKey == null || authKey.length() == 0) {
                return nspKey;
            }
            // HMAC-SHA256 produces 32 bytes. Base64 with NO_WRAP turns them into one 44-character
            // line with no newline, which getRequestBody then URL-encodes.
            nspKey =
                new String(Base64.encode(getSignature(originalSignatureDataString.getBytes(UTF_8), authKey.getBytes(UTF_8),
                    HMAC_SHA256), Base64.NO_WRAP));
        } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            Log.e(TAG, "getNspKey NoSuchAlgorithmException");
        } catch (UnsupportedEncodingException ex) {
            Log.e(TAG, "getNspKey UnsupportedEncodingException");
        } catch (InvalidKeyException invalidKey) {
            Log.e(TAG, "getNspKey InvalidKeyException");
        }
        return nspKey;
    }

    /**
     * Get DecimalFormat instance with a parameter.
     *
     * @return Instance of DecimalFormat.
     */
    public static Optional<DecimalFormat> getDecimalFormat(String pattern) {
        // The English number instance fixes '.' as the decimal separator whatever the device
        // locale. Pattern "#.00" formats 3.14159 as "3.14". An empty pattern returns empty, and an
        // invalid pattern makes applyPattern throw IllegalArgumentException.
        Optional<DecimalFormat> decimalFormat = Optional.empty();
        if (TextUtils.isEmpty(pattern)) {
            Log.e(TAG, "pattern is null");
            return decimalFormat;
        }
        if (NumberFormat.getNumberInstance(Locale.ENGLISH) instanceof DecimalFormat) {
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
            formatter.applyPattern(pattern);
            decimalFormat = Optional.ofNullable(formatter);
        }
        return decimalFormat;
    }

    /**
     * Sends message 8 to the handler with "100", "33" or "67", and sends nothing for other items.
     * The handler must be non-null.
     */
    public static void calDetectionProgress(int index, int total, Handler handler) {
        String progress = FINISH;
        if (total != 1 && index + 1 < total) {
            // For total 7, floor(7 / 3 + 0.5) = 2, so item 2 gives "33", item 4 gives "67", item 7
            // gives "100", and the rest send nothing. For total 2 the third is 1, so item 1 gives
            // "33" and "67" never occurs.
            if ((index + 1) == Math.floor(total / (float) PROGRESS_THREE + ROUNDING)) {
                progress = "33";
            } else if ((index + 1) == PROGRESS_TWO
                *Math.floor(total / (float) PROGRESS_THREE + ROUNDING)) {
                progress = "67";
            } else {
                Log.i(TAG, "calDetectionProgress do nothing");
                progress = "";
            }
        }

        if (!"".equals(progress)) {
            // Message id 8 carries the detection percentage.
            Message percentMsg = handler.obtainMessage(8, progress);
            handler.sendMessage(percentMsg);
        }
    }

    /**
     * Same rule as calDetectionProgress, but it returns the string, with "" where nothing would be
     * sent. A single-item run, or the last index, always gives "100".
     */
    public static String getDetectionProgress(int index, int total) {
        String progress = FINISH;
        if (total == 1 || index + 1 >= total) {
            return progress;
        }
        if ((index + 1) == Math.floor(total / (float) PROGRESS_THREE + ROUNDING)) {
            progress = "33";
        } else if ((index + 1) == PROGRESS_TWO
            * Math.floor(total / (float) PROGRESS_THREE + ROUNDING)) {
            progress = "67";
        } else {
            Log.i(TAG, "calDetectionProgress do nothing");
            progress = "";
        }

        return progress;
    }

    /**
     * Joins the nine parameters in alphabetical key order, each value URL-encoded as UTF-8; only
     * the first pair lacks a leading '&'. A null map gives "".
     */
    private static String getOriginalSignatureData(Map<String, String> params) {
        StringBuffer content = new StringBuffer(32);
        try {
            if (params != null) {
                content.append(ANDROID_VER);
                content.append(URLEncoder.encode(params.get(ANDROID_VER2).toString(), UTF_8));
                content.append(APPS);
                content.append(URLEncoder.encode(params.get(APPS1).toString(), UTF_8));
                content.append(CLIENT_VER);
                content.append(URLEncoder.encode(params.get(CLIENT_VER1).toString(), UTF_8));
                content.append(EMUI_API_LEVEL);
                content.append(URLEncoder.encode(params.get(EMUI_API_LEVEL_ONE).toString(), UTF_8));
                content.append(METHOD);
                content.append(URLEncoder.encode(params.get(METHOD1).toString(), UTF_8));
                content.append(PHONE_TYPE);
                content.append(URLEncoder.encode(params.get(PHONE_TYPE1).toString(), UTF_8));
                content.append(SALT);
                content.append(URLEncoder.encode(params.get(SALT1).toString(), UTF_8));
                content.append(SP_ID);
                content.append(URLEncoder.encode(params.get(SP_ID1).toString(), UTF_8));
                content.append(TS);
                content.append(URLEncoder.encode(params.get(TS1).toString(), UTF_8));
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "getOriginalSignatureData, UnsupportedEncodingException");
        }

        String signatureData = content.toString().substring(0, content.toString().length());
        // Turns URLEncoder output into percent-encoding. "a b+c*" is encoded to "a+b%2Bc*".
        // Replacing "%2B" gives "a+b%20c*", replacing '+' gives "a%20b%20c*", and replacing '*'
        // gives "a%20b%20c%2A".
        return signatureData.replaceAll(PLUS_URL, SPACE_URL).replaceAll(REGEX_PLUS, SPACE_URL)
            .replaceAll(REGEX_STAR, STAR_URL);
    }

    /**
     * With alg null, HmacSHA1 is used and the result is 20 bytes; HmacSHA256 gives 32.
     * Mac.getInstance throws NoSuchAlgorithmException for an unknown name, and init throws
     * InvalidKeyException for a key it rejects.
     */
    public static byte[] getSignature(byte[] data, byte[] key, String alg)
        throws InvalidKeyException, NoSuchAlgorithmException {
        byte[] signature = null;
        String algorithm = HMAC_SHA1;
        if (alg != null) {
            algorithm = alg;
        }
        SecretKeySpec signingKey = new SecretKeySpec(key, algorithm);
        Mac mac = Mac.getInstance(algorithm);

        mac.init(signingKey);

        signature = mac.doFinal(data);

        return signature;
    }

    public static String getRequestBody(Map<String, String> params) {
        StringBuffer newRequestBodyString = new StringBuffer(32);

        try {
            if (params != null) {
                // Puts spId first, then ts, method, androidVer, emuiApiLevel, phoneType, salt,
                // apps, clientVer and nspKey. Every value except nspKey is appended without
                // encoding, and a null value appears as "null". A null map gives "".
                newRequestBodyString.append(SP_ID2);
                newRequestBodyString.append(params.get(SP_ID1));
                newRequestBodyString.append(TS);
                newRequestBodyString.append(params.get(TS1));
                newRequestBodyString.append(METHOD);
                newRequestBodyString.append(params.get(METHOD1));
                newRequestBodyString.append(ANDROID_VER1);
                newRequestBodyString.append(params.get(ANDROID_VER2));
                newRequestBodyString.append(EMUI_API_LEVEL);
                newRequestBodyString.append(params.get(EMUI_API_LEVEL_ONE));
                newRequestBodyString.append(PHONE_TYPE);
                newRequestBodyString.append(params.get(PHONE_TYPE1));
                newRequestBodyString.append(SALT);
                newRequestBodyString.append(params.get(SALT1));
                newRequestBodyString.append(APPS);
                newRequestBodyString.append(params.get(APPS1));
                newRequestBodyString.append(CLIENT_VER);
                newRequestBodyString.append(params.get(CLIENT_VER1));
                newRequestBodyString.append(NSP_KEY);
                // The Base64 key can contain '+', '/' and '=', which URLEncoder turns into %2B,
                // %2F and %3D. A missing nspKey entry throws NullPointerException here.
                newRequestBodyString.append(URLEncoder.encode(params.get(NSP_KEY1).toString(), UTF_8));
                return newRequestBodyString.toString();
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "getRequestBody, UnsupportedEncodingException");
        }

        return EMPTY_STRING;
    }

    private static final String NSP_KEY = "&nspKey=";
    private static final String NSP_KEY1 = "nspKey";

    /**
     * Format the progress value as a percentage.
     *
     */
    public static String getPercentage(double progress) {
        NumberFormat nf = NumberFormat.getPercentInstance();
        // The percent formatter multiplies by 100 and shows no fraction digits by default, in the
        // device locale. A progress of 45.6 becomes 0.456 and then "46%".
        return nf.format(progress / CENTESIMAL_SYSTEM);
    }

    public static Set<String> sort(Set<String> pkg) {
        Set<String> set = new TreeSet<String>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // Orders by length, longest first, then alphabetically for equal lengths. {"ab",
                // "c", "abc", "bd"} becomes [abc, ab, bd, c]. Equal strings compare as 0, so
                // duplicates collapse, and the input set is not changed.
                if (lhs.length() < rhs.length()) {
                    return COMPARE_GT;
                } else if (lhs.length() > rhs.length()) {
                    return COMPARE_LT;
                } else {
                    return lhs.compareTo(rhs);
                }
            }
        });
        for (String temp : pkg) {
            set.add(temp);
        }
        return set;
    }

    /**
     * Safe type convert.
     * @param object object.
     * @param cls cls
     * @param <T> T
     * @return T
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static <T> Optional<T> safeTypeConvert(Object object, Class<T> cls) {
        if (object == null) {
            return Optional.empty();
        }
        T provider = null;
        try {
            // Class.cast throws ClassCastException for an incompatible object, which becomes
            // empty. safeTypeConvert("x", Integer.class) is empty, and a null object returns empty
            // before any cast.
            provider = cls.cast(object);
        } catch (ClassCastException classException) {
            Log.e(TAG, "safeTypeConvert error: " + cls.getSimpleName());
        }
        return Optional.ofNullable(provider);
    }

    /**
     * getBoardId.
     *
     * @return board id
     */
    public static String getBoardId() {
        // Returns "" when NullUtil.isNull rejects the property; otherwise the trimmed value.
        String boardId = SystemPropertiesEx.get(PROPERTY_BOARD_ID);
        if (NullUtil.isNull(boardId)) {
            return "";
        }
        return boardId.trim();
    }

    /**
     * getEmuiSdkInt.
     *
     * @return emui sdk int
     */
    public static int getEmuiSdkInt() {
        try {
            // Catches the linkage errors raised when BuildEx or its field is absent at runtime,
            // and returns 0 in that case.
            return BuildEx.VERSION.EMUI_SDK_INT;
        } catch (NoSuchFieldError | NoClassDefFoundError e) {
            Log.e(TAG, "BuildEx or sdk int not found");
        }
        return 0;
    }
}
