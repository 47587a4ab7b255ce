/*
 * Static helpers for device diagnostics: reading and writing small system files, shared-preference
 * values, device properties, screen and network state, charging control, storage size and
 * read/write tests, and request signing. Most helpers return a fallback (-1, 0, false, an empty
 * string or an empty Optional) instead of throwing when input is null or a file, setting or class
 * is missing. The static detection flags set through setDetectionFlag, setSideDetectionFlag and
 * setFinalTestFlag are read by getDetectType, which feeds isCheckedRuleAttribute. saveSystemStates
 * must run before restoreSystemStates, because both use the "current_preferences" file. The
 * storage test writes with isFileWriteTest and checks with isFileReadTest on the same path, and
 * getNspKey signs the same parameters that getRequestBody assembles.
 */
package com.hihonor.hwdetectrepair.commonlibrary;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;
import androidx.core.text.TextUtilsCompat;

import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.connection.signature.HmacDecoder;
import com.hihonor.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.Rule;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SystemOriginalState;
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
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
import java.util.Collections;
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

/**
 * Holds only static members, and the detection flags below are process-wide state shared by every
 * caller.
 */
public class Utils {

    /**
     * Charset name passed to getBytes, URLEncoder and the XML parser.
     */
    private static final String UTF_8 = "UTF-8";

    /**
     * Computed once, when the class is first loaded, from the application context available at
     * that moment; readAppUpgradeServerUrlFromXml reads this file.
     */
    private static final String APP_UPGRADE_TEST_URL_CONFIG_PATH =
            CommonUtils.getAppDataDir(BaseApplication.getAppContext())
                    + "/hwdetectrepair/appupgradetesturl_config.xml";

    /**
     * Fully qualified name of the generated string-resource class, loaded by name in getString so
     * that a resource id can be looked up from a string built at runtime.
     */
    private static final String CLASS_NAME_OF_STRING_RES = "com.hihonor.hwdetectrepair.R$string";

    private static final String CLASS_NAME_OF_ARRAY_RES = "com.hihonor.hwdetectrepair.R$array";

    private static final String TAG = "Utils";

    /**
     * Returned by getBatteryCapacity when the chip type is unknown or the capacity text cannot be
     * parsed.
     */
    private static final int ILLEGAL_RETURN_VALUE = -1;

    /**
     * 4 GiB in bytes (4 × 1073741824); getEmmcSize starts from this value and doubles it until it
     * covers the measured flash size.
     */
    private static final long STORAGE_CAPACITY = 4294967296L;

    // GB的单位量
    private static final String UNIT_GB = "GB";

    // 模式切换广播中状态的key值
    private static final String CHANGE_MODE_STATE = "state";

    // 省电模式切换的action
    private static final String CHANGE_MODE_ACTION =
            "huawei.intent.action.POWER_MODE_CHANGED_ACTION";

    // 开机完成广播的action
    private static final String BOOT_COMPLETE_ACTION = "android.intent.action.BOOT_COMPLETED";

    private static final int AIRPLANE_MODE_STATE_ENABLED = 1;

    // 进入省电模式
    private static final int BATTERY_DISABLE_MODE = 2;

    // 从省电模式恢复到正常模式
    private static final int BATTERY_NORMAL_MODE = 1;

    /**
     * Regex-escaped star and plus for replaceAll in getOriginalSignatureData, where an unescaped
     * '*' or '+' would be a quantifier and the pattern would not compile.
     */
    private static final String REGEX_STAR = "\\*";

    private static final String REGEX_PLUS = "\\+";

    private static final String STAR_URL = "%2A";

    private static final String SPACE_URL = "%20";

    private static final String PLUS_URL = "%2B";

    private static final int INT_VALUE_ZERO = 0;

    private static final int INT_VALUE_TEN = 10;

    /**
     * getSignatures falls back to HmacSHA1 when no algorithm is given, while getNspKey passes
     * HmacSHA256.
     */
    private static final String HMAC_SHA1 = "HmacSHA1";

    private static final String HMAC_SHA256 = "HmacSHA256";

    private static final int DIVIDE_NUMBER = 10;

    private static final int CENTESIMAL_SYSTEM = 100;

    public static final long LONG_TIME_BITS_BY_S = 10L;

    private static final String METHOD1 = "method";

    private static final String CLIENT_VER1 = "clientVer";

    /**
     * Alphabet of 62 digits and letters from which getSalt draws each character.
     */
    private static final String NUMBER_LETTER =
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    // Url计算时的独立字段
    private static final String CLIENT_VER = "&clientVer=";

    private static final String ANDROID_VER1 = "&androidVer=";

    private static final String ANDROID_VER2 = "androidVer";

    private static final String EMUI_API_LEVEL = "&emuiApiLevel=";

    private static final String EMUI_API_LEVEL_ONE = "emuiApiLevel";

    private static final String LOW_VOLTAGE = "3504";

    private static final String MIN_CURRENT = "100";

    private static final String DETECT_SELF_TYPE = "0";

    private static final String DETECT_REMOTE_TYPE = "1";

    private static final String DETECT_SIDE_USB_TYPE = "2";

    private static final String DETECT_SIDE_WIFI_TYPE = "3";

    private static final String DETECT_SIDE_FINAL_TYPE = "4";

    private static final String DETECT_SMART_NOTIFY_TYPE = "5";

    private static final int INT_VALUE_FOUR = 4;

    private static final int INT_VALUE_THREE = 3;

    private static final int INT_VALUE_TWO = 2;

    private static final int INT_VALUE_ONE = 1;

    private static final int INT_VALUE_SIX = 6;

    // salt的长度
    private static final int INIT_ARRAY_NUM = 32;

    // 产品名的分隔规则
    private static final String FILE_SEPARATOR = "_|-";

    public static final String NFC_PACKAGE_NAME = "com.android.nfc";

    private static final String NFC_BOOT_COMPLETE_RECEIVER = "com.android.nfc.NfcBootCompletedReceiver";

    private static final String PROPERTY_BOARD_ID = "ro.board.boardid";

    private static final String PROPERTY_BOARD_NAME = "ro.board.boardname";

    /**
     * Matches a /proc/partitions row for mmcblk0 (major, minor, block count, name) and captures
     * the block count, which that file gives in 1024-byte units.
     */
    private static final String RES_SMMC_BLK = "\\s\\d+\\s+\\d+\\s+(\\d+)\\smmcblk0";

    private static final String PROC_PARTITIONS = "/proc/partitions";

    /**
     * Read by getEmmcSize as a count that it multiplies by 512 to get bytes.
     */
    private static final String SIZE_FILE = "/proc/bootdevice/size";

    /**
     * getEmmcSize picks its size source by whether this path exists.
     */
    private static final String UFS_FILE = "/sys/block/mmcblk0";

    private static final String CHARGE_CURRENT = "1";

    private static final int COMPARE_LT = -1;

    private static final int COMPARE_GT = 1;

    /**
     * The '#' before the point makes the integer digit optional while two decimals are forced, so
     * 64.0 prints as "64.00" and 0.5 as ".50".
     */
    private static final String PATTERN = "#.00";

    /**
     * Chunk size of each read in readFileByChars.
     */
    private static final int CHAR_CAPACITY = 512;

    /**
     * Added before Math.floor in the progress helpers so the one-third mark rounds to nearest: 10
     * items give floor(3.33 + 0.5) = 3.
     */
    private static final double ROUNDING = 0.5;

    // 进度1/3
    private static final int PROGRESS_THREE = 3;

    // 进度2/3
    private static final int PROGRESS_TWO = 2;

    /**
     * Progress text for the last item and for single-item runs.
     */
    private static final String FINISH = "100";

    /**
     * Added in dip2px before the int cast so the pixel value rounds to nearest instead of
     * truncating.
     */
    private static final float SCALE_NUMBER = 0.5f;

    // 默认检测场景
    private static final String[] DEFAULT_DETECT_SCENES =
            new String[]{DETECT_SELF_TYPE, DETECT_REMOTE_TYPE, DETECT_SIDE_USB_TYPE,
                    DETECT_SIDE_WIFI_TYPE};

    private static final String OPTB_PROPERTIES_EX = "ro.config.hw_optb";

    private static final String OPTB_VALUE = "156";

    private static final String RO_PRODUCT_MODEL = "ro.product.model";

    private static final String RO_BUILD_HW_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";

    private static final String UTILS_SET_PREFS_CONTEXT_NULL = "UTILS_SETPREFS_CONTEXT_NULL";

    private static final String UTILS_SET_PREFS_PREFS_NULL = "UTILS_SETPREFS_PREFS_NULL";

    private static final String EMMC_IO_EXCEPTION_WRITE_FILE_WRITER =
            "EMMC_IO_EXCEPTION_WRITE_FILE_WRITER";

    private static final String EMMC_IO_EXCEPTION_NEW_FILE_WRITER =
            "EMMC_IO_EXCEPTION_NEW_FILE_WRITER";

    private static final String EMMC_IO_EXCEPTION_CLOSE_FILE_WRITER =
            "EMMC_IO_EXCEPTION_CLOSE_FILE_WRITER";

    /**
     * First value written by the storage write test: line n of the test file holds 10000 + n, so
     * the 1024 lines run from "10000" to "11023" and each has five digits.
     */
    private static final int SDCARD_TEST_CONTENT_BASE = 10000;

    private static final String KOB2_RO_NAME_SUBSTRING = "KOB2";

    /**
     * Detection mode read by getDetectType; its initial value -1 selects the smart-notify scene
     * until a setter runs.
     */
    private static int sDetectionFlag = -1;

    /**
     * Only compared with SIDE_DETECTION_TYPE_USB; any other value counts as the Wi-Fi side scene.
     */
    private static int sSideDetectionFlag = -1;

    /**
     * Process step flag; see isFinalTest for the values that count as a final test.
     */
    private static int sFinalTestFlag = -1;

    // feature 是否支持Natural/Saturation tone
    private static final String DISPLAY_ENGINE_MANAGER_FULL_PATH =
            "com.huawei.displayengine.DisplayEngineManager";

    private static final String GET_SUPPORTED_METHOD_NAME = "getSupported";

    // rule checker相关
    public static final int CHECK_RULE_BLACK_PRODUCT = 0;

    /**
     * Selector for isCheckedRuleAttribute that matches the current detect scene against the rule's
     * scene list, using DEFAULT_DETECT_SCENES when the rule has none.
     */
    public static final int CHECK_RULE_DETECT_SCENE = 1;

    // 返回代码
    public static final String HW_OVER_TIME_OCCURRED_STRING = "Overtime";

    public static final String HW_NOT_DETECTED_STRING = "Not detected";

    public static final int EMUI_VERSION_O = 8;

    // 库伦计复位值
    public static final String COULOMETER_RESET_VALUE = "hidl 1";

    /**
     * Value of sSideDetectionFlag that getDetectType maps to the USB side scene; the Wi-Fi and LAN
     * values both map to the Wi-Fi scene.
     */
    public static final int SIDE_DETECTION_TYPE_USB = 4;

    public static final int SIDE_DETECTION_TYPE_WIFI = 5;

    public static final int SIDE_DETECTION_TYPE_LAN = 6;

    // 云加密参数
    public static final boolean IS_NEED_ENCRYPT = true;

    public static final int SMART_NETWORK_ON = 1;

    public static final int SMART_NETWORK_OFF = 0;

    public static final int SMART_NETWORK_DEFAULT = -1;


    /**
     * Return codes of getNetType for a mobile network: 3 when the active network's extra info is
     * "cmnet" in any case, 2 for any other non-null extra info.
     */
    private static final int UN_CM_NET_TYPE = 2;

    private static final int CM_NET_TYPE = 3;

    private static final String CMNET = "cmnet";

    private static final String DEFAULT = "default";

    private static final String CHM = "chm";

    private static final String CHERRY_PLUS = "cherry_plus";

    /**
     * Results of chargingEnable: 1 when every write succeeded, 0 when the first enable_charger
     * write failed (also returned when the chip needs no writes), -1 when a later limit or voltage
     * write failed.
     */
    private static final int STATE_CHARGING_CHANGE_PASS = 1;

    private static final int STATE_CHARGING_CHANGE_FAIL = 0;

    private static final int STATE_USB_POWER_CHANGE_FAIL = -1;

    private static final String ANDROID_VER = "androidVer=";

    private static final String APPS = "&apps=";

    private static final String APPS1 = "apps";

    private static final String DEFAULT_PREF_STRING_VALUE = "";

    private static final int DEFAULT_PREF_VALUE = 0;

    private static final int DEFAULT_VALUE = -1;

    private static final String EMPTY_STRING = "";

    /**
     * Returned by getPreferenceStringValue only when getSharedPreferences gives null, so callers
     * can tell it apart from a missing key, which yields "".
     */
    private static final String FAULT_PREF_STRING_VALUE = "fault_string";

    private static final int FAULT_PREF_VALUE = -1;

    /**
     * isFinalTest accepts either this value or FLAG_FINAL_TEST.
     */
    private static final int FLAG_BOX_FINAL_TEST = 3;

    private static final int FLAG_FINAL_TEST = 1;

    /**
     * getProductNameShort needs at least this many parts, so a name with no separator yields an
     * empty string.
     */
    private static final int FULL_BOARD_NAME_PART = 2;

    private static final String GRA_LIMIT_VALUE = "2000";

    private static final int INIT_LIST_SIZE = 10;

    private static final int LENGTH_UNIT = 1024;

    private static final String LIMIT_VALUE = "1200";

    private static final String METHOD = "&method=";

    private static final String NORMAL_VOLTAGE = "4352";

    private static final String NSP_KEY = "&nspKey=";

    private static final String NSP_KEY1 = "nspKey";

    /**
     * Progress texts for the one-third and two-thirds marks used by calDetectionProgress and
     * getDetectionProgress.
     */
    private static final String ONE_AND_THREE = "33";

    private static final String PHONE_TYPE = "&phoneType=";

    private static final String PHONE_TYPE1 = "phoneType";

    private static final String PROP_SMART_MODE_STATUS = "SmartModeStatus";

    private static final String REGEX_FULL_BOARD_NAME = "-|_";

    private static final String RO_BUILD_PRODUCT = "ro.build.product";

    private static final String RO_CHARACTERISTICS = "ro.build.characteristics";

    private static final String RO_CONFIG_HW_EMMC_SIZE = "ro.config.hw_emmcSize";

    private static final String RO_PRODUCT_NAME = "ro.product.name";

    private static final String SALT = "&salt=";

    private static final String SALT1 = "salt";

    private static final String SERVER_URL = "url";

    private static final String SPLIT = ",";

    private static final String SP_ID = "&spId=";

    private static final String SP_ID1 = "spId";

    private static final String SP_ID2 = "spId=";

    private static final String STRING_ZERO = "0";

    private static final String TAG_APP_UPGRADE = "AppUpgrade";

    private static final String TAG_TABLE = "tablet";

    private static final String TS = "&ts=";

    private static final String TS1 = "ts";

    private static final String TWO_AND_THREE = "67";

    /**
     * 防止被继承.
     */
    private Utils() {

    }

    /**
     * @param pattern String
     * @return 设置格式化参数.
     */
    public static Optional<DecimalFormat> getDecimalFormat(String pattern) {

        // A null or empty pattern gives an empty Optional; the formatter is built for
        // Locale.ENGLISH, so the decimal separator is '.' whatever the device language.
        if (TextUtils.isEmpty(pattern)) {
            Log.e(TAG, "pattern is null");
            return Optional.empty();
        }

        // getNumberInstance is declared to return NumberFormat, so the type is checked before the
        // cast; if another subclass came back the result would be empty.
        if (NumberFormat.getNumberInstance(Locale.ENGLISH) instanceof DecimalFormat) {
            DecimalFormat decimalFormat =
                    (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
            decimalFormat.applyPattern(pattern);
            return Optional.ofNullable(decimalFormat);
        }

        return Optional.empty();
    }

    /**
     * 根据名称获取字符串资源, 主要用于动态变量名称.
     *
     * @param string String
     * @return RInt
     */
    public static int getString(String string) {
        // Looks the resource id up by field name on the generated R$string class through
        // reflection, so a name built at runtime can be resolved; every failure path, including an
        // unknown name, returns -1.
        if (NullUtil.isNull(string)) {
            Log.w(TAG, "string is null");
            return -1;
        }

        int ret;

        try {
            Class<?> classz;
            classz = Class.forName(CLASS_NAME_OF_STRING_RES);
            Field mField = classz.getField(string);
            // Resource ids are static fields, so the object handed to getInt is ignored.
            ret = mField.getInt(R.string.class);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException in get String");
            ret = -1;
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "NoSuchFieldException in get String");
            ret = -1;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException in get String");
            ret = -1;
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException in get String");
            ret = -1;
        }
        return ret;
    }

    /**
     * Returns a uniformly drawn value in the inclusive range [min, max]: for min 3 and max 7,
     * nextInt(5) gives 0..4 and adding 3 gives 3..7. max must not be below min, otherwise nextInt
     * gets a non-positive bound and throws.
     */
    public static int getRandInt(int min, int max) {
        SecureRandom random = new SecureRandom();
        return random.nextInt(max - min + 1) + min;
    }

    /**
     * 根据名称获arry取资源. 主要用于动态变量名称.
     *
     * @param array String
     * @return Integer
     */
    public static int getArray(String array) {
        // Same reflective lookup as getString but against R$array; -1 means the name was null or
        // not found.
        if (NullUtil.isNull(array)) {
            Log.w(TAG, "string is null");
            return -1;
        }

        int ret;
        try {
            Class<?> classz = Class.forName(CLASS_NAME_OF_ARRAY_RES);
            Field mField = classz.getField(array);
            ret = mField.getInt(classz);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException in get array");
            ret = -1;
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "NoSuchFieldException in get array");
            ret = -1;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException in get array");
            ret = -1;
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException in get array");
            ret = -1;
        }
        return ret;
    }

    /**
     * 判断亮屏灭屏状态.
     *
     * @param context 上下文
     * @return 反回值
     */
    public static boolean isScreenOn(Context context) {
        // False covers both a null context and a service that is not a PowerManager, so false does
        // not prove the screen is off.
        if (context == null) {
            Log.e(TAG, "context is null");
            return false;
        }
        if (!(context.getSystemService(Context.POWER_SERVICE) instanceof PowerManager)) {
            return false;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    /**
     * @return {@link SystemPropertiesEx#get(String)}
     */
    public static String getRoProductName() {

        // The property is lowercased with the device's default locale; an unset value gives an
        // empty string.
        String roProductName = SystemPropertiesEx.get(RO_PRODUCT_NAME);
        if (!NullUtil.isNull(roProductName)) {
            return roProductName.toLowerCase(Locale.getDefault());
        }

        return "";
    }

    /**
     * 首先将字符串转为小写.然后分割为2段.取第一段与目标字符串比对.
     *
     * @param productName 产品名
     * @return 是否相同
     */
    public static boolean isProductByRoName(String productName) {

        // Compares only the first '_' or '-' separated part of ro.product.name, ignoring case:
        // with "abc-w09" as the property, "ABC" matches and "abc-w09" does not.
        if (NullUtil.isNull(productName)) {
            return false;
        }

        String roProductName = getRoProductName();
        if (NullUtil.isNull(roProductName)) {
            return false;
        }

        String[] betBoardName = roProductName.split(FILE_SEPARATOR);
        if (NullUtil.isNull(betBoardName)) {
            return false;
        }

        return productName.equalsIgnoreCase(betBoardName[0]);
    }

    public static boolean isTopSpeaker() {
        // Delegates to isProductByRoName, so true only when the first part of ro.product.name is
        // "kob2" in any case.
        return isProductByRoName(KOB2_RO_NAME_SUBSTRING);
    }

    /**
     * @param file file
     * @return 判断文件是否存在，可读
     */
    public static boolean isFileTestable(String file) {

        // Requires both existence and read permission; the path is used as given, while
        // isFileExists first resolves it to its canonical form.
        if (NullUtil.isNull(file)) {
            return false;
        }

        File fi = new File(file);
        return fi.exists() && fi.canRead();
    }

    /**
     * 获取配置文件中的整形数值.
     *
     * @param context 上下文
     * @param name    文件名
     * @param key     key
     * @return 文件值
     */
    public static int getPreferenceValue(Context context, String name, String key) {

        // Fallbacks differ by failure: a null context gives 0, null preferences give -1 and a
        // missing key gives DEFAULT_PREF_VALUE (0), so 0 alone does not show that the key was
        // stored.
        int ret;
        if (context == null) {
            Log.e(TAG, "ERROR CODE : DDTErrorCode.UTILS_GETPREFS_CONTEXT_NULL");
            ret = 0;
        } else {
            SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);

            if (prefs == null) {
                Log.e(TAG, "ERROR CODE : DDTErrorCode.UTILS_GETPREFS_PREFS_NULL");
                ret = -1;
            } else {
                ret = prefs.getInt(key, DEFAULT_PREF_VALUE);
            }
        }
        return ret;
    }

    /**
     * 获取配置文件中的长整形数值.
     *
     * @param context 上下文
     * @param file    文件名
     * @param key     key
     * @return 文件值
     */
    public static long getPreferenceLongValue(Context context, String file, String key) {

        // Same fallbacks as getPreferenceValue for long values: 0 for a null context, -1 for null
        // preferences, 0 for a missing key.
        long ret;
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GETPREFS_CONTEXT_NULL");
            ret = 0;
        } else {
            SharedPreferences prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);

            if (prefs == null) {
                Log.e(TAG, "ERROR CODE : UTILS_GETPREFS_PREFS_NULL");
                ret = -1;
            } else {
                ret = prefs.getLong(key, DEFAULT_PREF_VALUE);
            }
        }
        return ret;
    }

    /**
     * 读取字符串.
     *
     * @param context 上下文
     * @param file    String
     * @param key     String
     * @return String
     */
    public static String getPreferenceStringValue(Context context, String file, String key) {

        // A null context and a missing key both give "", while null preferences give
        // "fault_string".
        String ret;

        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GETPREFS_CONTEXT_NULL");
            ret = DEFAULT_PREF_STRING_VALUE;
        } else {
            SharedPreferences prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
            if (prefs == null) {
                Log.e(TAG, "ERROR CODE : UTILS_GETPREFS_PREFS_NULL");
                ret = FAULT_PREF_STRING_VALUE;
            } else {
                ret = prefs.getString(key, DEFAULT_PREF_STRING_VALUE);
            }
        }

        return ret;
    }

    /**
     * private method preferences.
     *
     * @param context 上下文
     * @param file    文件名
     * @param key     key
     * @param value   value
     */
    public static void setPreferenceStringValue(Context context, String file, String key, String value) {
        // Writes through commit, which saves synchronously before returning; its boolean result is
        // not checked, and a null context or null preferences make the call a no-op apart from the
        // log.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_SETPREFS_CONTEXT_NULL set String value");
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);

        if (prefs == null) {
            Log.e(TAG, "ERROR CODE : UTILS_SETPREFS_PREFS_NULL set String value");
            return;
        }

        SharedPreferences.Editor localEditor = prefs.edit();
        localEditor.putString(key, value);
        localEditor.commit();
    }

    /**
     * 删除一个配置文件.
     *
     * @param context 上下文
     * @param file    文件名
     */
    public static void clearPreference(Context context, String file) {

        // Removes every key of the named preferences file through clear and a synchronous commit;
        // the file is emptied, not deleted.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_SETPREFS_CONTEXT_NULL");
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);

        if (prefs == null) {
            Log.e(TAG, "ERROR CODE : UTILS_SETPREFS_PREFS_NULL");
            return;
        }
        SharedPreferences.Editor localEditor = prefs.edit();
        localEditor.clear();
        localEditor.commit();
    }

    /**
     * 保存数值.
     *
     * @param context Context
     * @param file    String
     * @param key     String
     * @param value   int
     */
    public static void setPreferenceValue(Context context, String file, String key, int value) {
        // Stores an int with a synchronous commit; getPreferenceValue reads it back with the same
        // file and key.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_SETPREFS_CONTEXT_NULL set int value");
            return;
        } else {
            SharedPreferences prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);

            if (prefs == null) {
                Log.e(TAG, "ERROR CODE : UTILS_SETPREFS_PREFS_NULL set int value");
                return;
            } else {
                Editor localEditor = prefs.edit();
                localEditor.putInt(key, value);
                localEditor.commit();
            }
        }
    }

    /**
     * private method preferences.
     *
     * @param context 上下文
     * @param file    文件名
     * @param key     key
     * @param value   value
     */
    public static void setPreferenceLongValue(Context context, String file, String key, long value) {
        // Long counterpart of setPreferenceValue, read back with getPreferenceLongValue.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_SETPREFS_CONTEXT_NULL set long value");
            return;
        } else {
            SharedPreferences prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);

            if (prefs == null) {
                Log.e(TAG, "ERROR CODE : UTILS_SETPREFS_PREFS_NULL set long value");
                return;
            } else {
                Editor localEditor = prefs.edit();
                localEditor.putLong(key, value);
                localEditor.commit();
            }
        }
    }

    /**
     * 保存系统环境的初始状态.
     *
     * @param context 上下文
     */
    public static void saveSystemStates(Context context) {

        // Snapshots auto-brightness, airplane, Bluetooth, Wi-Fi, GPS, logcat and NFC states, the
        // brightness level and the hall value into "current_preferences" in one commit.
        // restoreSystemStates and isPartialApparatusSate read these keys back, so this must run
        // first; a later call overwrites the earlier snapshot.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_SAVE_STATE_CONTEXT_NULL");
            return;
        }

        SharedPreferences prefs =
                context.getSharedPreferences("current_preferences", Context.MODE_PRIVATE);

        if (prefs == null) {
            Log.e(TAG, "ERROR CODE : UTILS_SAVE_STATE_PREFS_NULL");
            return;
        }

        Editor localEditor = prefs.edit();
        boolean isAutoBrightness = isAutoBrightness(context.getContentResolver());
        localEditor.putBoolean("autobrightness_original_status", isAutoBrightness);
        localEditor.putBoolean("airplane_original_status",
                SystemOriginalState.getAirplaneState(context));
        localEditor.putBoolean("bt_original_status", SystemOriginalState.getBluetoothState(context));
        localEditor.putBoolean("wifi_original_status", SystemOriginalState.getWifiState(context));
        localEditor.putBoolean("gps_original_status", SystemOriginalState.getGpsState(context));
        localEditor.putBoolean("logcat_original_status", SystemOriginalState.getLogcatState());
        localEditor.putBoolean("nfc_original_status", SystemOriginalState.getNfcState(context));

        int oriBrightness = SystemOriginalState.getOriginalBrightness(context);
        localEditor.putInt("brightness_original_value", oriBrightness);
        localEditor.putInt("hall_value", SystemOriginalState.getHallState(context));
        localEditor.commit();
    }

    /**
     * 恢复系统环境的状态.
     *
     * @param context 上下文
     */
    public static void restoreSystemStates(Context context) {

        // Re-enables charging before restoring radios; chargingEnable only writes on the chip
        // families it checks and does nothing elsewhere.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_RESTORE_STATE_CONTEXT_NULL");
            return;
        }

        /**
         * 判空.
         */
        final SharedPreferences prefs =
                context.getSharedPreferences("current_preferences", Context.MODE_PRIVATE);
        if (prefs == null) {
            Log.e(TAG, "ERROR CODE : UTILS_RESTORE_STATE_PREFS_NULL");
            return;
        }

        // 允许充电
        chargingEnable(true);
        // Airplane mode is only switched on when the saved state was on and never switched off
        // here, while Bluetooth, Wi-Fi and GPS are set both ways, so without an earlier
        // saveSystemStates the false default turns all three off.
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
     * 判断设备状态是否正常.
     *
     * @param context  上下文
     * @param spString String
     * @return 是否正常
     */
    public static boolean isPartialApparatusSate(Context context, String spString) {

        // Reads a boolean written by saveSystemStates; a null context, null preferences or a key
        // that was never saved all give false.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GET_STATE_CONTEXT_NULL");
            return false;
        }

        SharedPreferences prefs =
                context.getSharedPreferences("current_preferences", Context.MODE_PRIVATE);
        if (prefs == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GET_STATE_PREFS_NULL");
            return false;
        }
        return prefs.getBoolean(spString, false);
    }

    /**
     * 按字符读取文件内容.
     *
     * @param file 文件名
     * @return 去除首尾空白后的文件内容
     */
    public static String readFileByChars(String file) {

        // Returns "" for a null path or a file that is missing or unreadable; if reading fails
        // midway, whatever was read so far is returned. The reader uses the platform default
        // charset and the result is trimmed, so a trailing newline in the file is dropped.
        if (file == null) {
            Log.w(TAG, "readFileByChars input is null");
            return "";
        }

        File fi = new File(file);
        if (!fi.exists() || !fi.canRead()) {
            return "";
        }

        Reader reader = null;
        char[] tempChars = new char[CHAR_CAPACITY];
        StringBuilder builder = new StringBuilder(INT_VALUE_TEN);
        int charread;
        try {
            reader = new InputStreamReader(new FileInputStream(file));
            // read returns how many chars it placed in the buffer and only that many are appended,
            // so a short final chunk adds no stale characters left from an earlier read.
            while ((charread = reader.read(tempChars)) != -1) {
                builder.append(tempChars, 0, charread);
            }
        } catch (IOException e) {
            Log.e(TAG, "read file name error, file name is:" + file);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException reader close exception");
                }
            }
        }
        return builder.toString().trim();
    }

    /**
     * 写入文件.
     *
     * @param str  str
     * @param file file
     * @return 是否写入成功
     */
    public static boolean isWriteStrIntoFile(String str, String file) {

        // Only writes to a file that already exists and is writable; it never creates one. The
        // string replaces the previous content as UTF-8 bytes, and any failure, including one
        // while closing, returns false.
        if (str == null || file == null) {
            Log.e(TAG, "ERROR CODE : UTILS_WRITE_CONTENT_NULL");
            return false;
        }

        File fi = new File(file);
        if (!fi.exists()) {
            Log.i(TAG, file + " file not exists");
            return false;
        } else if (!fi.canWrite()) {
            Log.e(TAG, file + " UTILS_WRITE_DENIED");
            return false;
        } else {
            OutputStream writer = null;
            boolean resultFlag = true;
            try {
                // The stream is opened without the append flag, so the earlier content is replaced
                // rather than extended.
                writer = new BufferedOutputStream(new FileOutputStream(fi));
                byte[] bz = str.getBytes(Charset.forName(UTF_8));
                writer.write(bz);
                writer.flush();
            } catch (IllegalCharsetNameException e) {
                Log.e(TAG, "ERROR CODE : UTILS_ILLEGALCHARSET_EXCEPTION");
                resultFlag = false;
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "ERROR CODE : UTILS_UNSURPPORT_ENCODING_EXCEPTION");
                resultFlag = false;
            } catch (IOException e) {
                Log.e(TAG, "ERROR CODE : UTILS_IO_EXCEPTION");
                resultFlag = false;
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        Log.e(TAG, "IOException when closing the FileOutputStream");
                        resultFlag = false;
                    }
                } else {
                    resultFlag = false;
                }
            }
            return resultFlag;
        }
    }

    // The first two parts of a name, joined by the single separator character found between them.
    private static String joinFirstTwoParts(String name, String[] parts) {
        // Index parts[0].length() in name is the separator that split removed after the first
        // part, so the original '-' or '_' is kept; name must be the string that was split and
        // parts must have at least two entries.
        return parts[0] + name.charAt(parts[0].length()) + parts[INT_VALUE_ONE];
    }

    /**
     * 获取版本信息.
     *
     * @return 产品名称
     */
    public static String getProductName() {

        // Picks the source by chip family: K3V3, K3V3P and K3V5 read the device-tree board name,
        // V8R2 reads the device-tree product name, and all other chips read ro.product.name.
        String productName;
        if (CommonUtils.isK3V3()) {
            String name = DEFAULT;
            productName = readFileByChars("/proc/device-tree/hisi,boardname").trim();
            // On K3V3 and similar chips the name keeps only the first two '_' or '-' separated
            // parts. For example, "pl2-c63-x" gives "pl2-c63". The separator written back is the
            // single character found after the first part. With fewer than two parts,
            // "default" is returned.
            String[] betBoardName = productName.split(FILE_SEPARATOR);

            if (betBoardName != null && betBoardName.length >= INT_VALUE_TWO) {
                name = joinFirstTwoParts(productName, betBoardName);
            }

            return name.toLowerCase(Locale.ROOT);
        } else if (CommonUtils.isV8R2()) {
            /*
             * 1：判空. 2：只保留字母、数字、下划线和连字符.
             */
            productName = readFileByChars("/proc/device-tree/hisi,product_name");
            // An unreadable or empty device-tree entry comes back from readFileByChars as "",
            // which passes this check, so the method then returns an empty string.
            if (productName != null) {
                // Removes every character outside letters, digits, '_' and '-': "ab c" becomes
                // "abc".
                productName = productName.replaceAll("[^0-9a-zA-Z_-]+", "");
            } else {
                return DEFAULT;
            }

            return productName.toLowerCase(Locale.ROOT);
        } else if (CommonUtils.isK3V3P() || CommonUtils.isK3V5()) {
            // Same two-part extraction and "default" fallback as the K3V3 branch, read from the
            // same board-name file.
            String name = DEFAULT;
            productName = readFileByChars("/proc/device-tree/hisi,boardname").trim();
            String[] betBoardName = productName.split(FILE_SEPARATOR);

            if (betBoardName != null && betBoardName.length >= INT_VALUE_TWO) {
                name = joinFirstTwoParts(productName, betBoardName);
            }

            return name.toLowerCase(Locale.ROOT);
        } else {
            // Unlike the other branches the result is not lowercased; a name with a single part,
            // such as "abc", gives "default".
            productName = SystemPropertiesEx.get(RO_PRODUCT_NAME);
            String[] betBoardName = productName.split(FILE_SEPARATOR);

            String name = DEFAULT;
            if (betBoardName.length >= INT_VALUE_TWO) {
                name = joinFirstTwoParts(productName, betBoardName);
            }
            return name;
        }
    }

    /**
     * pl2-c63\pl2-c63cs->pl2.
     * pl2-a-91->pl2.
     *
     * @return 简化版产品名称
     */
    public static String getProductNameShort() {

        // Splits the result of getProductName and keeps the first part only when there are at
        // least two: "default", or any other name without '-' or '_', gives "".
        String shortProductName;
        String productName = getProductName();
        if (TextUtils.isEmpty(productName)) {
            return "";
        }

        String[] betBoardName = productName.split(REGEX_FULL_BOARD_NAME);

        if (betBoardName == null || betBoardName.length < FULL_BOARD_NAME_PART) {
            shortProductName = "";
        } else {
            shortProductName = betBoardName[0];
        }
        return shortProductName;
    }

    /**
     * 获取版本信息转换为小写.
     *
     * @return 产品名称
     */
    public static String getProductNameToLower() {
        // Same branch selection and two-part extraction as getProductName, but every branch,
        // including the ro.product.name fallback, lowercases with the default locale instead of
        // Locale.ROOT.
        String productName = DEFAULT;
        if (CommonUtils.isK3V3()) {
            productName = readFileByChars("/proc/device-tree/hisi,boardname").trim();
            String[] betBoardName = productName.split(FILE_SEPARATOR);

            if (!NullUtil.isNull(betBoardName) && betBoardName.length >= INT_VALUE_TWO) {
                productName = joinFirstTwoParts(productName, betBoardName);
            } else {
                productName = DEFAULT;
            }

            return productName.toLowerCase(Locale.getDefault());
        }

        if (CommonUtils.isV8R2()) {
            /*
             * 1：判空. 2：只保留字母、数字、下划线和连字符.
             */
            productName = readFileByChars("/proc/device-tree/hisi,product_name");
            if (NullUtil.isNull(productName)) {
                return DEFAULT;
            }
            productName = productName.replaceAll("[^0-9a-zA-Z_-]+", "");

            return productName.toLowerCase(Locale.getDefault());
        }

        if (CommonUtils.isK3V3P() || CommonUtils.isK3V5()) {
            productName = readFileByChars("/proc/device-tree/hisi,boardname").trim();
            String[] betBoardName = productName.split(FILE_SEPARATOR);

            if (!NullUtil.isNull(betBoardName) && betBoardName.length >= INT_VALUE_TWO) {
                productName = joinFirstTwoParts(productName, betBoardName);
            } else {
                productName = DEFAULT;
            }

            return productName.toLowerCase(Locale.getDefault());
        }

        productName = SystemPropertiesEx.get(RO_PRODUCT_NAME);
        String[] betBoardName = productName.split(FILE_SEPARATOR);

        if (betBoardName.length >= INT_VALUE_TWO) {
            productName = joinFirstTwoParts(productName, betBoardName);
        } else {
            productName = DEFAULT;
        }

        return productName.toLowerCase(Locale.getDefault());
    }

    /**
     * 判断文件是否存在.
     *
     * @param fileName 文件名称
     * @return 是否存在
     */
    public static boolean isFileExists(String fileName) {

        /* 容错 */
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        // Resolving the canonical path first follows symbolic links and removes "." and ".."
        // segments, so the existence and read checks apply to the real target; a failed resolution
        // gives false.
        File file = new File(fileName);
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
            file = new File(canonicalPath);
        } catch (IOException e) {
            Log.e(TAG, "getCanonicalPath error");
            return false;
        }
        return file.exists() && file.canRead();
    }

    /**
     * 删除文件.
     *
     * @param fi File
     */
    public static void deleteFiles(File fi) {

        // Deletes regular files and walks directories recursively, but directories themselves are
        // not removed, so the folder tree is left empty; a missing path is ignored and the result
        // of delete is not checked.
        if (fi == null) {
            Log.e(TAG, "ERROR CODE : UTILS_FILE_NONEXISTENCE");
            return;
        }

        if (fi.exists()) { // 判断文件是否存在
            if (fi.isFile()) { // 判断是否是文件
                fi.delete(); // 删除文件
            } else if (fi.isDirectory()) { // 如果是文件夹
                // listFiles gives null when the directory cannot be listed, which ends the walk
                // for that branch.
                File[] files = fi.listFiles(); // 声明目录下所有的文件 files[];
                if (files == null) {
                    return;
                }

                for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
                    deleteFiles(files[i]); // 把每个文件用这个方法进行迭代
                }
            } else {
                Log.e(TAG, "other situation");
            }
        }
    }

    /**
     * 获取用户设置的亮度值.
     *
     * @param resolver 上下文
     * @return 用户设置的亮度值
     */
    public static int getScreenBrightness(ContentResolver resolver) {
        // Returns 0 when the setting is absent, otherwise the system brightness level.
        int curBrightness = 0;
        try {
            curBrightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (SettingNotFoundException e) {
            Log.e(TAG, "SettingNotFoundException in get brightness.");
        }
        return curBrightness;
    }

    /**
     * 判断系统是否进入自动亮度模式.
     *
     * @param resolver 上下文
     * @return true/false
     */
    public static boolean isAutoBrightness(ContentResolver resolver) {
        // False when the mode is manual or the setting is absent.
        boolean automicBrightness = false;
        try {
            automicBrightness = Settings.System.getInt(resolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE)
                    == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (SettingNotFoundException e) {
            Log.e(TAG, "SettingNotFoundException");
        }
        return automicBrightness;
    }

    /**
     * 屏蔽自动亮度.
     * 停止自动调节屏幕亮度
     * @param resolver 上下文
     */
    public static void stopAutoBrightness(ContentResolver resolver) {
        // Writes the system-wide mode, so manual mode stays after this app stops until
        // setAutoBrightness or the user changes it.
        Log.i(TAG, "stopAutoBrightness");
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * 开启自动调节屏幕亮度，放开屏蔽自动亮度.
     *
     * @param resolver 上下文
     */
    public static void setAutoBrightness(ContentResolver resolver) {
        Log.i(TAG, "setAutoBrightness");
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    /**
     * 设置应用亮度.
     *
     * @param resolver   ContentResolver
     * @param brightness 亮度值
     */
    public static void setAppBrightness(ContentResolver resolver, int brightness) {
        // Writes the system-wide brightness setting rather than a window-level value.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    /**
     * 设置飞行模式.
     *
     * @param context      上下文
     * @param airPlaneMode int
     */
    public static void setAirPlaneMode(Context context, int airPlaneMode) {
        // Writes the global setting first and then broadcasts ACTION_AIRPLANE_MODE_CHANGED with a
        // "state" extra that is true only for mode 1, so receivers that read the setting see the
        // new value.
        if (context == null) {
            Log.e(TAG, "setAirPlaneMode context is null");
            return;
        }
        // 首先改变Setting中的值
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON,
                airPlaneMode);

        // 发送广播，强制系统更新
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        // 将当前飞行模式的状态也告诉接受者
        intent.putExtra(CHANGE_MODE_STATE, airPlaneMode == 1);
        context.sendBroadcast(intent);
    }

    /**
     * 获得飞行模式的状态值.
     *
     * @param context 上下文
     * @return 飞行模式的状态值
     */
    public static int getAirPlaneMode(Context context) {
        // Returns 0 for a null context or an absent setting, otherwise the stored airplane-mode
        // value.
        int result = 0;
        if (context == null) {
            Log.e(TAG, "context is null");
            return result;
        }
        ContentResolver cr = context.getContentResolver();

        try {
            result = Settings.System.getInt(cr, Settings.Global.AIRPLANE_MODE_ON);
        } catch (SettingNotFoundException e) {
            Log.e(TAG, "SettingNotFoundException in getAirPlaneMode");
        }
        return result;
    }

    /**
     * 进入省电模式.
     *
     * @param context 上下文
     */
    public static void setBatterySaveMode(Context context) {
        // Writes SmartModeStatus = 1 before broadcasting the power-mode action with state
        // BATTERY_DISABLE_MODE (2), so receivers that read the setting already see it.
        if (context == null) {
            Log.e(TAG, "setBatterySaveMode context is null");
            return;
        }

        Settings.System.putInt(context.getContentResolver(), PROP_SMART_MODE_STATUS, 1);
        Intent batteryIntent = new Intent(CHANGE_MODE_ACTION);
        batteryIntent.putExtra(CHANGE_MODE_STATE, BATTERY_DISABLE_MODE);
        context.sendBroadcast(batteryIntent);
    }

    /**
     * 获取电池电量.
     *
     * @return 电池电量
     */
    public static int getBatteryCapacity() {

        // The two chip types differ only in the capitalisation of the battery node in the sysfs
        // path; any other chip type returns -1 without reading.
        String intCapacity;
        int returnValue = ILLEGAL_RETURN_VALUE;
        if ("QUALCOMM".equals(PlatformUtils.getChipType())) {
            intCapacity = readFileByChars("/sys/class/power_supply/battery/capacity").trim();
        } else if ("HISI".equals(PlatformUtils.getChipType())) {
            intCapacity = readFileByChars("/sys/class/power_supply/Battery/capacity").trim();
        } else {
            return returnValue;
        }

        // An empty read and unparsable text both give -1, the same value as an unknown chip, so
        // callers cannot tell the cases apart.
        if (TextUtils.isEmpty(intCapacity)) {
            Log.e(TAG, "get battery capacity error");
            return -1;
        }

        try {
            returnValue = Integer.parseInt(intCapacity);
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException in get battery capacity.");
        }
        return returnValue;
    }

    /**
     * 允许充电.
     *
     * @param enable true/false
     */
    public static int chargingEnable(boolean enable) {

        // Only V8R2, K3V3P and K3V5 devices get any writes; on other chips 0 is returned at once,
        // which is also the value used when the first enable_charger write fails.
        int returnValue = 0;
        String productName = getProductName();
        boolean enableHightVol = false;
        if (CommonUtils.isV8R2() || CommonUtils.isK3V3P() || CommonUtils.isK3V5()) {
            enableHightVol = true;
        }

        if (!enableHightVol) {
            return returnValue;
        }

        if (enable) {
            return chargingIsEnable(productName);
        } else {
            return chargingIsNotEnable(productName);
        }
    }

    /**
     * Writes "1" to enable_charger first; if that fails, 0 is returned and nothing else is
     * written. Names containing "cherry_plus" or "chm" then get "1" in temp_current_iin and "1200"
     * in cin_limit, other products "2000" in iin_runningtest, and K3V3P also gets "4352" in
     * regulation_voltage. A failure after the first write returns -1 and leaves earlier writes in
     * place.
     */
    private static int chargingIsEnable(String productName) {
        int returnValue = 0;
        if (!isWriteStrIntoFile("1", "/sys/class/hw_power/charger/charge_data/enable_charger")) {
            returnValue = STATE_CHARGING_CHANGE_FAIL;
        } else {
            if (productName.contains(CHERRY_PLUS) || productName.contains(CHM)) {
                if (!isWriteStrIntoFile(CHARGE_CURRENT,
                        "/sys/class/hw_power/charger/charge_data/temp_current_iin")) {
                    return STATE_USB_POWER_CHANGE_FAIL;
                }
                if (!isWriteStrIntoFile("1200",
                        "/sys/class/hw_power/charger/charge_data/cin_limit")) {
                    return STATE_USB_POWER_CHANGE_FAIL;
                }
            } else {
                if (!isWriteStrIntoFile("2000",
                        "/sys/class/hw_power/charger/charge_data/iin_runningtest")) {
                    return STATE_USB_POWER_CHANGE_FAIL;
                }
            }
            if (CommonUtils.isK3V3P()) {
                if (!isWriteStrIntoFile(NORMAL_VOLTAGE,
                        "/sys/class/hw_power/charger/charge_data/regulation_voltage")) {
                    return STATE_USB_POWER_CHANGE_FAIL;
                }
            }
            returnValue = STATE_CHARGING_CHANGE_PASS;
        }
        return returnValue;
    }

    /**
     * Mirror of chargingIsEnable: "0" goes to enable_charger, then "100" to the same limit files
     * chosen by product name, and on K3V3P "3504" to regulation_voltage, with the same return
     * codes.
     */
    private static int chargingIsNotEnable(String productName) {
        int returnValue = 0;
        if (!isWriteStrIntoFile(STRING_ZERO,
                "/sys/class/hw_power/charger/charge_data/enable_charger")) {
            returnValue = STATE_CHARGING_CHANGE_FAIL;
        } else {
            if (productName.contains(CHERRY_PLUS) || productName.contains(CHM)) {
                if (!isWriteStrIntoFile(MIN_CURRENT,
                        "/sys/class/hw_power/charger/charge_data/temp_current_iin")) {
                    return STATE_USB_POWER_CHANGE_FAIL;
                }
                if (!isWriteStrIntoFile(MIN_CURRENT,
                        "/sys/class/hw_power/charger/charge_data/cin_limit")) {
                    return STATE_USB_POWER_CHANGE_FAIL;
                }
            } else {
                if (!isWriteStrIntoFile(MIN_CURRENT,
                        "/sys/class/hw_power/charger/charge_data/iin_runningtest")) {
                    return STATE_USB_POWER_CHANGE_FAIL;
                }
            }
            if (CommonUtils.isK3V3P()) {
                if (!isWriteStrIntoFile(LOW_VOLTAGE,
                        "/sys/class/hw_power/charger/charge_data/regulation_voltage")) {
                    return STATE_USB_POWER_CHANGE_FAIL;
                }
            }
            returnValue = STATE_CHARGING_CHANGE_PASS;
        }
        return returnValue;
    }

    /**
     * The storage write test always goes through the ExternalStorageFile variant.
     */
    private static boolean isWriteFile(String file) {
        return isWriteFileByExternalStorageFile(file);
    }

    /**
     * @param fileName 文件路径
     * @return 是否写入文件成功
     */
    private static boolean isWriteFileByExternalStorageFile(String fileName) {
        // Creates missing parent folders, then overwrites the file with 1024 lines, line n holding
        // 10000 + n, so the first line is "10000" and the last "11023"; isFileReadTestPsVersion
        // expects exactly this content.
        int i = 0;
        ExternalStorageFileOutputStream efo = null;
        boolean result = false;
        try {
            ExternalStorageFile externalFile = new ExternalStorageFile(fileName);
            File parentFile = externalFile.getParentFile();
            if (parentFile == null) {
                return false;
            }
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            efo = new ExternalStorageFileOutputStream(externalFile,
                    false);
            // The loop only ends normally with i at 1024, because any IOException returns false
            // before the check below; the stream is closed in finally either way.
            for (; i < 1024; i++) {
                int transfer = SDCARD_TEST_CONTENT_BASE + i;
                String temp = Integer.toString(transfer);
                efo.write(temp.getBytes(StandardCharsets.UTF_8));
                efo.write(System.lineSeparator().getBytes(StandardCharsets.UTF_8));
            }
            efo.flush();
        } catch (IOException e) {
            Log.e(TAG, "ERROR CODE : EMMC_IO_EXCEPTION_WRITE_FILE_WRITER");
            return false;
        } finally {
            FileUtils.closeFileStreamNotThrow(efo);
        }

        /* 1024行全部写入即为写入成功 */
        if (i == 1024) {
            result = true;
        }

        return result;
    }

    /**
     * @param fileName 文件路径
     * @return 是否写入文件成功
     */
    private static boolean isWriteFileByNormalFile(String fileName) {
        // Writes the same 1024-line pattern through a plain FileWriter in the platform default
        // charset, the layout isFileReadTestOsVersion checks.
        int i = 0;
        FileWriter fw = null;
        boolean result = false;
        try {
            File file1 = new File(fileName);
            if (!file1.getParentFile().exists()) {
                file1.getParentFile().mkdirs();
            }
            // Opening is kept in its own try so that a failure returns before the second try,
            // whose finally block closes fw and needs it to be non-null.
            fw = new FileWriter(file1, false);
        } catch (IOException e) {
            Log.e(TAG, "ERROR CODE : EMMC_IO_EXCEPTION_NEW_FILE_WRITER");
            return result;
        }

        try {
            for (; i < 1024; i++) {
                int transfer = SDCARD_TEST_CONTENT_BASE + i;
                fw.write(Integer.toString(transfer));
                fw.write(System.lineSeparator());
            }
            fw.flush();
        } catch (IOException e) {
            Log.e(TAG, "ERROR CODE : EMMC_IO_EXCEPTION_WRITE_FILE_WRITER");
            return result;
        } finally {
            try {
                fw.close();
            } catch (IOException exception) {
                Log.e(TAG, "ERROR CODE : EMMC_IO_EXCEPTION_CLOSE_FILE_WRITER");
            }
        }

        /* 1024行全部写入即为写入成功 */
        if (i == 1024) {
            result = true;
        }

        return result;
    }

    /**
     * Public entry of the storage write test; pair it with isFileReadTest on the same path.
     */
    public static boolean isFileWriteTest(String file) {

        boolean result;
        if (isWriteFile(file)) {
            result = true;
        } else {
            result = false;
            Log.e(TAG, "writeFile fail");
        }
        return result;
    }

    /**
     * Checks the file written by isFileWriteTest.
     */
    public static boolean isFileReadTest(String file) {

        // 读取测试统一由isFileReadTestPsVersion实现
        return isFileReadTestPsVersion(file);
    }

    /**
     * Passes only when the file exists, is readable and holds exactly the 1024 lines "10000" to
     * "11023" in order, read as UTF-8. The first wrong line stops reading; a shorter file fails
     * the count check, and a longer one fails either on the extra line or on the count.
     */
    public static boolean isFileReadTestPsVersion(String fileName) {
        boolean result = true;
        ExternalStorageFile externalFile = new ExternalStorageFile(fileName);
        if (!externalFile.exists()) {
            Log.w(TAG, "ERROR CODE : EMMC_WRITTEN_FILE_NONEXISTENCE in read Pie system file.");
            return false;
        }

        if (!externalFile.canRead()) {
            Log.e(TAG, "ERROR CODE : EMMC_READ_DENIED in read Pie system file.");
            return false;
        }

        InputStream in = null;
        BufferedReader reader = null;
        try {
            in = new BufferedInputStream(new ExternalStorageFileInputStream(externalFile));
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;

            int count = 0;
            while ((line = reader.readLine()) != null) {
                if (!line.equals(Integer.toString(SDCARD_TEST_CONTENT_BASE + count))) {
                    String message = "this content is not right at line " + count + " and value is : "
                            + line + " in read Pie system file.";
                    Log.e(TAG, message);
                    result = false;
                    break;
                }
                count++;
            }

            /* 1024即为写入的内容大小，表明全部读对了，不是全部则为emmc测试未通过 */
            if (count != 1024) {
                result = false;
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "ERROR CODE : EMMC_FILE_NOT_FOUND_EXCEPTION in read Pie system file.");
            result = false;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG,
                    "ERROR CODE : EMMC_FILE_UNSURPPORT_ENCODING_EXCEPTION in read Pie system file.");
            result = false;
        } catch (IOException e) {
            Log.e(TAG,
                    "ERROR CODE : EMMC_IO_EXCEPTION_READ_BUFFERREADER in read Pie system file.");
            result = false;
        } finally {
            // Both are closed even though the reader wraps in, so in is still released when the
            // reader was never created.
            FileUtils.closeFileStreamNotThrow(reader);
            FileUtils.closeFileStreamNotThrow(in);
        }

        return result;
    }

    /**
     * Same line-by-line check as isFileReadTestPsVersion, but through java.io.File and
     * FileInputStream instead of ExternalStorageFile.
     */
    public static boolean isFileReadTestOsVersion(String file) {

        if (file == null) {
            return false;
        }

        File fi = new File(file);
        if (!fi.exists()) {
            Log.e(TAG, "ERROR CODE : EMMC_WRITTEN_FILE_NONEXISTENCE in read Oreo system file.");
            return false;
        }

        if (!fi.canRead()) {
            Log.e(TAG, "ERROR CODE : EMMC_READ_DENIED in read Oreo system file.");
            return false;
        }

        InputStream in = null;
        BufferedReader read = null;
        boolean result = true;
        try {
            in = new BufferedInputStream(new FileInputStream(fi));
            read = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;

            int count = 0;
            while ((line = read.readLine()) != null) {
                if (!line.equals(Integer.toString(SDCARD_TEST_CONTENT_BASE + count))) {
                    String message = "this content is not right at line " + count + " and value is : "
                            + line + " in read Oreo system file.";
                    Log.e(TAG, message);
                    result = false;
                    break;
                }
                count++;
            }

            /* 1024即为写入的内容大小，表明全部读对了，不是全部则为emmc测试未通过 */
            if (count != 1024) {
                result = false;
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "ERROR CODE : EMMC_FILE_NOT_FOUND_EXCEPTION in read Oreo system file.");
            result = false;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG,
                    "ERROR CODE : EMMC_FILE_UNSURPPORT_ENCODING_EXCEPTION in read Oreo system file.");
            result = false;
        } catch (IOException e) {
            Log.e(TAG, "ERROR CODE : EMMC_IO_EXCEPTION_READ_BUFFERREADER in read Oreo system file.");
            result = false;
        } finally {
            FileUtils.closeFileStreamNotThrow(read);
            FileUtils.closeFileStreamNotThrow(in);
        }

        return result;
    }

    /**
     * 手机屏幕的真实宽度.
     *
     * @param context 上下文
     * @return 手机屏幕宽度
     */
    public static int getScreenWidth(Context context) {

        // getRealMetrics reports the full display size, including areas used by system bars, so
        // this can exceed the app window width; -1 means a null context.
        if (context == null) {
            Log.e(TAG, "getScreenWidth context is null");
            return -1;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * 手机屏幕的真实高度.
     *
     * @param context 上下文
     * @return 手机屏幕高度
     */
    public static int getScreenHeight(Context context) {

        // Height counterpart of getScreenWidth, with the same full-display measurement and -1 for
        // a null context.
        if (context == null) {
            Log.e(TAG, "getScreenHeight context is null");
            return -1;
        }
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * 获取EMMC的总空间大小（以GB为单位）可能为4,8,16,32.
     *
     * @return EMMC空间大小
     */
    public static double getEmmcSize() {

        // Returns a power-of-two size in GiB of at least 4 by rounding the byte count up through
        // doubling from 4 GiB. For 122142720 blocks of 512 bytes (62537072640 bytes) the capacity
        // doubles 4→8→16→32→64 GiB and 64.0 is returned; an unparsable size counts as 0 bytes and
        // gives 4.0.
        long blocks;
        long flash_size;
        int emmc_size;

        // 判断是UFS还是EMMC
        if (!isFileExists(UFS_FILE)) {
            // When the path is absent the size comes from SIZE_FILE, read as a block count and
            // multiplied by 512.
            String dBlocks = Utils.readFileByChars(SIZE_FILE);
            try {
                blocks = Long.parseLong(dBlocks);
                flash_size = blocks * 512;
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException while parse long in get EMMC size.");
                flash_size = 0;
            }
        } else {
            // Any property value other than the -1 default is returned as is, skipping both the
            // partition table and the rounding below.
            emmc_size = SystemPropertiesEx.getInt(RO_CONFIG_HW_EMMC_SIZE, -1);
            if (emmc_size != -1) {
                return emmc_size;
            }
            String dBlocks = Utils.readFileByChars(PROC_PARTITIONS);
            String total_length = "";
            Pattern p = Pattern.compile(RES_SMMC_BLK);
            // Only the first matching mmcblk0 row is used; if none matches, total_length stays ""
            // and the parse below falls back to 0 bytes.
            Matcher m = p.matcher(dBlocks);
            if (m.find()) {
                total_length = m.group(1);
            }

            try {
                blocks = Long.parseLong(total_length);
                // /proc/partitions counts 1024-byte blocks, hence the factor 1024.
                flash_size = blocks * 1024;
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException while parse total length in get EMMC size.");
                flash_size = 0;
            }
        }

        long total_capacity = STORAGE_CAPACITY;
        // The comparison is strict, so a size that is exactly a power of two keeps that value:
        // exactly 8 GiB gives 8.0.
        while (flash_size > total_capacity) {
            total_capacity *= 2;
        }

        // Dividing by 2^30 turns bytes into GiB; float is exact here because every candidate is a
        // power of two.
        return total_capacity / 1073741824.0f;
    }

    /**
     * 保存EMMC的总空间,可用空间,剩余空间信息到模块信息表中.
     */
    public static void saveEmmcInfo() {

        // Records capacity, total and free figures for external storage as one "emmc" module
        // entry; nothing is saved when external storage is not mounted.
        try {
            String sStatus = Environment.getExternalStorageState();
            String storagePath = null;
            if (Environment.MEDIA_MOUNTED.equals(sStatus)) {
                storagePath = Environment.getExternalStorageDirectory().getPath();
            }
            if (storagePath == null) {
                return;
            }
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            // Total and free sizes are block counts times block size, divided by 2^30, while
            // "[Capacity]" uses the rounded power-of-two value from getEmmcSize, so the two
            // figures can differ.
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            long availableBlocks = stat.getAvailableBlocks();

            // Unlike getDecimalFormat, this formatter uses the default locale's symbols, so the
            // decimal separator may be a comma.
            DecimalFormat decimalFormat = new DecimalFormat(PATTERN);

            ModuleInfo module = new ModuleInfo(null, "emmc", "INFO");
            module.addUniqInfo("[Capacity]:", decimalFormat.format(
                    Utils.getEmmcSize()) + UNIT_GB);
            module.addUniqInfo("[Available Capacity]:",
                    decimalFormat.format(totalBlocks * blockSize
                            / 1073741824.0f) + UNIT_GB);
            module.addUniqInfo("[Free Capacity]:",
                    decimalFormat.format(availableBlocks * blockSize
                            / 1073741824.0f) + UNIT_GB);
            List<ModuleInfo> info = new ArrayList<>(INIT_LIST_SIZE);
            info.add(module);
            ModuleInfo.save(info);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Invalid path");
        }
    }

    /**
     * 通过包名获取应用程序的名称.
     *
     * @param context     上下文
     * @param packageName 应用程序包名
     * @return 返回包名所对应的应用程序的名称
     */
    public static String getProgramNameByPackageName(Context context, String packageName) {

        // Returns "" for null input but null when the package is not found, so callers must handle
        // both.
        if (!NullUtil.isNull(context) && !NullUtil.isNull(packageName)) {
            PackageManager m = context.getPackageManager();
            String name = null;
            try {
                PackageInfo p = m.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                name = p.applicationInfo.loadLabel(m).toString();
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "name not found");
            }
            return name;
        } else {
            return "";
        }
    }

    /**
     * 获取应用当前版本号.
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 应用当前版本号
     */
    public static String getAppCurrentVersionName(Context context, String packageName) {

        // Returns "" for null input or an unknown package; versionName itself may be null when the
        // package declares none.
        if (NullUtil.isNull(context) || NullUtil.isNull(packageName)) {
            return "";
        }

        String versionName = "";

        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "can not find app package name or app already uninstall");
        }

        return versionName;
    }

    public static boolean isAppInstalled(Context context, String packageName) {

        // Flags 0 requests no extra package data; NameNotFoundException is the normal "not
        // installed" result.
        if (NullUtil.isNull(context) || NullUtil.isNull(packageName)) {
            Log.w(TAG, "Parameter is empty");
            return false;
        }

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, INT_VALUE_ZERO);
            return pi != null;
        } catch (PackageManager.NameNotFoundException e) {
            // 如果抛出找不到的异常，说明该程序没有被安装
            Log.e(TAG, "NameNotFoundException");
            return false;
        }
    }

    /**
     * 判断应用是否作为系统应用安装.
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 是否为已安装的系统应用
     */
    public static boolean isGmsInstalled(Context context, String packageName) {

        // True only when the package is installed and its ApplicationInfo carries FLAG_SYSTEM; a
        // null context, null name or unknown package gives false.
        if (NullUtil.isNull(context) || NullUtil.isNull(packageName)) {
            Log.d(TAG, "Parameter is empty");
            return false;
        }

        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(packageName, INT_VALUE_ZERO);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "PackageManager.NameNotFoundException");
        }

        if (pi != null) {
            return (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } else {
            return false;
        }
    }

    /**
     * 检测网络是否可用.
     *
     * @param context 上下文
     * @return 网络是否可用
     */
    public static boolean isNetworkConnected(Context context) {
        // Uses isAvailable on the active network, which reports whether a connection is possible
        // rather than established; no active network gives false.
        if (context != null) {
            ConnectivityManager mConnectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Check if the current WiFi's type is metered or not.
     *
     * @param context 上下文
     * @return 网络类型
     */
    public static boolean isAp(Context context) {
        // Returns the metered hint from the vendor Wi-Fi API; devices without that API throw
        // NoExtAPIException and get false.
        try {
            return WifiManagerCommonEx.getHwMeteredHint(context);
        } catch (NoExtAPIException e) {
            Log.e(TAG, "failed to judge whether current wifi is an AP");
        }

        return false;
    }

    /**
     * 获取网络类型(wifi、cmwap、uniwap、3gnet、uniwap).
     *
     * @param context 上下文
     * @return int cm,unicom net type
     */
    public static int getNetType(Context context) {

        // Returns 1 for Wi-Fi, 3 for mobile whose extra info is "cmnet" in any case, 2 for mobile
        // with other extra info, and -1 for a null context, no active network, mobile with null
        // extra info or any other type.
        int netType = -1;

        if (NullUtil.isNull(context)) {
            return netType;
        }
        ConnectivityManager mConnectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        String extraInfo = networkInfo.getExtraInfo();
        if (nType == ConnectivityManager.TYPE_MOBILE && extraInfo != null) {
            if (CMNET.equals(extraInfo.toLowerCase(Locale.ENGLISH))) {
                netType = CM_NET_TYPE;
            } else {
                netType = UN_CM_NET_TYPE;
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        } else {
            Log.e(TAG, "networkInfo value equals other value");
        }

        return netType;
    }

    /**
     * 更新测试项的测试次数.
     *
     * @param context 上下文
     * @param name    测试项名称
     */
    public static void updateTimesOfTestItem(Context context, String name) {
        // Reads the current count from "ddt_test_times" (0 if absent) and commits count + 1, so
        // the first call stores 1.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_UPDATE_TIMES_CONTEXT_NULL");
            return;
        }

        SharedPreferences prefs =
                context.getSharedPreferences("ddt_test_times", Context.MODE_PRIVATE);

        if (prefs == null) {
            Log.e(TAG, "ERROR CODE : UTILS_UPDATE_TIMES_PREFS_NULL");
            return;
        }

        int times = prefs.getInt(name, 0);

        Editor localEditor = prefs.edit();
        localEditor.putInt(name, times + 1);
        localEditor.commit();
    }

    /**
     * 适配显示尺寸，根据手机的分辨率从 dp 的单位转成为 px(像素).
     *
     * @param context 上下文
     * @param dpValue 展示的dp值
     * @return 像素值
     */
    public static int dip2px(Context context, float dpValue) {

        // Multiplies by the display density and adds 0.5 before truncating: 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28 px. A null context returns -1.
        if (context == null) {
            Log.e(TAG, "context is null");
            return -1;
        }

        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + SCALE_NUMBER);
    }

    /**
     * @param detectType 检测类型
     * @return 两位的检测类型编码
     */
    private static String getDetectTypeCode(int detectType) {

        // Keeps only the last decimal digit behind a leading "0": 4 gives "04" and 14 also gives
        // "04". A negative type gives a three-character code such as "0-3", which getDetectNumber
        // rejects through its length check.
        String detectCode = "0";
        int type = detectType % 10;
        return detectCode + String.valueOf(type);
    }

    /**
     * 生成检测编号: 检测类型编码 + 时间 + uuid前6位.
     *
     * @param detectType 检测类型
     * @return 检测编号
     */
    public static Optional<String> getDetectNumber(int detectType) {

        // Builds an 18-character id from the 2-character type code, 10 characters of the current
        // time and the first 6 characters of a random UUID in upper case; any part with an
        // unexpected length yields an empty Optional.
        String type = getDetectTypeCode(detectType);
        Log.d(TAG, type);
        if (type.length() != 2) {
            Log.e(TAG, "get detect type number error");
            return Optional.empty();
        }
        String time = DateUtil.getCurrentDateString("yyyyMMddHHmmss");
        String subTime = null;
        String uuid = null;
        // Dropping two characters at each end of the 14-character yyyyMMddHHmmss stamp removes the
        // century and the seconds, leaving the 10 characters yyMMddHHmm.
        if (time != null && time.length() > 4) {
            // 去除年份的前2位
            subTime = time.substring(INT_VALUE_TWO, time.length() - INT_VALUE_TWO);
        }

        if (subTime == null || subTime.length() != INT_VALUE_TEN) {
            Log.e(TAG, "get time sub number error");
            return Optional.empty();
        }

        String uuidRes = getUuid();
        // A UUID string starts with 8 hex digits, so the first 6 characters are always hex digits
        // and the length check passes.
        if (null != uuidRes && uuidRes.length() > INT_VALUE_SIX) {
            // 取出前6位
            uuid = uuidRes.substring(INT_VALUE_ZERO, INT_VALUE_SIX).toUpperCase(Locale.ROOT);
        }

        if (null != uuid && uuid.length() == INT_VALUE_SIX) {
            final StringBuilder sb = new StringBuilder(10);
            sb.append(type).append(subTime).append(uuid);
            Log.d(TAG, sb.toString());
            return Optional.ofNullable(sb.toString());
        } else {
            Log.e(TAG, "get uuid sub number error");
            return Optional.empty();
        }
    }

    public static String getUuid() {

        // Random UUID in the standard 36-character form with hyphens.
        final UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    public static boolean isRightToLeft(Context context) {

        // True only when the app declares RTL support in its manifest and the default locale is
        // right-to-left.
        if (Build.VERSION.SDK_INT < 17 && context == null) {
            return false;
        }
        boolean languageRtl = false;
        boolean localeRtl = false;

        // 应用声明支持RTL且当前语言为从右到左
        languageRtl = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) == 0x400000;
        // getLayoutDirectionFromLocale returns 1, View.LAYOUT_DIRECTION_RTL, for right-to-left
        // locales.
        int direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        localeRtl = direction == 1;

        return languageRtl && localeRtl;
    }

    public static boolean isChinaVersion() {
        // 中国版，值为156
        final String optbValue = "156";
        // An unset property gives "" and therefore false.
        String optb = SystemPropertiesEx.get(OPTB_PROPERTIES_EX, "");
        return optbValue.equals(optb);
    }

    /**
     * 判断是否为平板.
     *
     * @return 是否为平板
     */
    public static boolean isPad() {
        // True only when ro.build.characteristics is exactly "tablet"; a comma-separated list that
        // contains tablet does not match.
        String pad = "tablet";
        return pad.equals(SystemPropertiesEx.get("ro.build.characteristics", ""));
    }

    /**
     * 从xml文件中读取应用测试升级服务器url.
     *
     * @return 服务器url
     */
    public static String readAppUpgradeServerUrlFromXml() {

        // Returns "" when the config file is absent. Each start tag overwrites url, so the value
        // comes from the last start tag in the document: for <config><AppUpgrade
        // url="x"/></config> the result is "x", but any element after AppUpgrade resets it to "".
        XmlPullParser parser = Xml.newPullParser();
        File file = new File(APP_UPGRADE_TEST_URL_CONFIG_PATH);
        String url = "";
        if (!file.exists()) {
            return url;
        }
        FileInputStream inputStream = null;
        int type;
        try {
            inputStream = new FileInputStream(file);
            parser.setInput(inputStream, UTF_8);

            type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                Log.d(TAG, "eventType=" + type);
                if (type != XmlPullParser.START_DOCUMENT) {
                    if (type == XmlPullParser.START_TAG) {
                        url = parseStartTag(parser);
                    }
                }
                type = parser.next();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException while parse url from file!");
        } catch (XmlPullParserException e) {
            Log.e(TAG, "XmlPullParserException while parse url from file!");
        } catch (IOException e) {
            Log.e(TAG, "IOException while parse url from file!");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException while close file after parse url!");
                }
            }
        }
        return url;
    }

    /**
     * Returns the url attribute of an AppUpgrade element, looked up in that element's namespace;
     * other elements give "", and a missing attribute gives null from the parser.
     */
    public static String parseStartTag(XmlPullParser parser) {
        if (parser == null) {
            Log.e(TAG, "parseStartTag parser is null");
            return "";
        }

        // 判断是不是“AppUpgrade”节点
        if (TAG_APP_UPGRADE.equals(parser.getName())) {
            return parser.getAttributeValue(parser.getNamespace(), SERVER_URL);
        }

        return "";
    }

    /**
     * 删除应用测试升级服务器配置文件.
     */
    public static void deleteXmlFile(String filePath) {
        // Delegates to deleteFiles, so a directory path is emptied of files rather than removed.
        if (filePath == null) {
            return;
        }

        File xmlFile = new File(filePath);
        deleteFiles(xmlFile);
    }

    /**
     * 判断当前使用机主用户，否则一些功能无法使用（例如：支持语言更新）.
     *
     * @return true, 管理员用户； false,非管理员用户.
     */
    public static boolean isOwnerUser() {
        // User id 0 is the device owner; secondary users and profiles get false.
        int userId = UserHandleEx.myUserId();
        return userId == 0;
    }

    /**
     * 配置检测方式.
     *
     * @param flag int
     */
    public static void setDetectionFlag(int flag) {
        // Shared process-wide and read by getDetectType on every rule check, so it must be set
        // before checks for the current scene run.
        sDetectionFlag = flag;
    }

    /**
     * Only consulted by getDetectType when the detection flag is 2 and no final test is flagged.
     */
    public static void setSideDetectionFlag(int sideFlag) {
        sSideDetectionFlag = sideFlag;
    }

    public static int getSideDetectionFlag() {
        return sSideDetectionFlag;
    }

    /**
     * 配置输出流程工序.
     *
     * @param flag int
     */
    public static void setFinalTestFlag(int flag) {
        // Values 1 and 3 make getDetectType report the final-test scene during side detection.
        sFinalTestFlag = flag;
    }

    /**
     * With CHECK_RULE_BLACK_PRODUCT the result is true unless ro.build.product appears in the
     * rule's '|' separated black list; with CHECK_RULE_DETECT_SCENE it is true only when the
     * current scene appears in the rule's list, or in DEFAULT_DETECT_SCENES when the rule has
     * none. Unknown types and a null rule give false.
     */
    public static boolean isCheckedRuleAttribute(int type, Rule rule) {

        if (rule == null) {
            Log.w(TAG, "rule is null");
            return false;
        }

        String detectTypes;
        String ruleType;

        switch (type) {
            case CHECK_RULE_BLACK_PRODUCT:
                detectTypes = rule.getBlackProducts();
                ruleType = SystemPropertiesEx.get(RO_BUILD_PRODUCT);
                // An unset product property passes the black-list check without looking at the
                // list.
                if (TextUtils.isEmpty(ruleType)) {
                    return true;
                }
                break;
            case CHECK_RULE_DETECT_SCENE:
                detectTypes = rule.getDetectScene();
                ruleType = getDetectType();
                break;
            default:
                Log.i(TAG, "the type is not exit");
                return false;
        }

        boolean enable = false;
        if (detectTypes != null) {
            // Entries are compared exactly, without trimming: "abc|def" matches "def" but "abc |
            // def" does not.
            for (String dt : detectTypes.split("\\|")) {
                if (ruleType.equals(dt)) {
                    enable = true;
                    break;
                }
            }
        } else {
            if (type == CHECK_RULE_DETECT_SCENE) {
                // Without a scene list only scenes "0" to "3" are allowed, so the final-test "4"
                // and smart-notify "5" scenes need an explicit entry.
                for (String defaultDt : DEFAULT_DETECT_SCENES) {
                    if (ruleType.equals(defaultDt)) {
                        enable = true;
                        break;
                    }
                }
            } else {
                return true;
            }
        }

        // For the black list a match means blocked, so the found flag is inverted: product "abc"
        // with list "abc|xyz" gives false.
        if (type == CHECK_RULE_BLACK_PRODUCT) {
            enable = !enable;
        }

        return enable;
    }

    /**
     * Maps the static flags to a scene code: side detection (2) gives "4" for a final test, else
     * "2" for USB and "3" otherwise; 1 gives "1", 0 gives "0", and anything else gives "5".
     */
    private static String getDetectType() {
        if (sDetectionFlag == 2) { // 侧边检测
            if (isFinalTest(sFinalTestFlag)) {
                return DETECT_SIDE_FINAL_TYPE;
            }

            if (sSideDetectionFlag == SIDE_DETECTION_TYPE_USB) {
                return DETECT_SIDE_USB_TYPE;
            }

            return DETECT_SIDE_WIFI_TYPE;
        } else if (sDetectionFlag == 1) { // 远程检测
            return DETECT_REMOTE_TYPE;
        } else if (sDetectionFlag == 0) { // 自检
            return DETECT_SELF_TYPE;
        } else {
            return DETECT_SMART_NOTIFY_TYPE;
        }
    }

    /**
     * 拼接添加字符串.
     *
     * @param togetherString 拼接字符串
     * @param otherString    添加
     * @return 拼接结果
     */
    public static String appendMethod(StringBuilder togetherString, String otherString) {
        // Appends to the caller's builder in place and returns its new content: "a" plus "b" gives
        // "a,b", an empty builder plus "b" gives "b", and a null builder gives "" with otherString
        // dropped.
        String connectResult;
        if (NullUtil.isNull(togetherString)) {
            Log.w(TAG, "togetherString is null");
            connectResult = "";
        } else {
            if (togetherString.length() > 0) {
                togetherString.append(SPLIT).append(otherString);
                connectResult = togetherString.toString();
            } else {
                togetherString.append(otherString);
                connectResult = togetherString.toString();
            }
        }
        return connectResult;
    }

    /**
     * 获取系统时间.
     *
     * @return 系统时间
     */
    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 获取系统的安卓版本.
     *
     * @return 安卓版本号
     */
    public static String getAndroidVersionNum() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取系统的EMUI版本.
     *
     * @return EMUI版本号
     */
    public static int getEmuiApiLevel() {
        // 0 when the property is unset.
        return SystemPropertiesEx.getInt(RO_BUILD_HW_EMUI_API_LEVEL, 0);
    }

    /**
     * 获取手机型号.
     *
     * @return 手机型号
     */
    public static String getPhoneType() {
        return SystemPropertiesEx.get(RO_PRODUCT_MODEL, "");
    }

    /**
     * 获取salt字段.
     *
     * @return salt
     */
    public static String getSalt() {
        // Draws each of the 32 characters independently and uniformly from the 62-character
        // alphabet with SecureRandom.
        char[] charData = NUMBER_LETTER.toCharArray();

        char[] saltData = new char[INIT_ARRAY_NUM];

        SecureRandom sr = new SecureRandom();
        int saltDataLength = saltData.length;
        for (int i = 0; i < saltDataLength; i++) {
            saltData[i] = charData[sr.nextInt(charData.length)];
        }
        return new String(saltData);
    }

    /**
     * 获取nspKey的字段.
     *
     * @param urlParams url请求中的公共参数
     * @param context   上下文
     * @return nspKey
     */
    public static String getNspKey(Map<String, String> urlParams, Context context) {

        // Signs the canonical parameter string from getOriginalSignatureData with HMAC-SHA256
        // under the key returned by HmacDecoder and returns the signature as single-line Base64.
        // Null input, an empty decrypted key or any crypto or encoding error gives "".
        byte[] postBody;

        // 解密HMAC密钥所用的盐值
        byte[] salt2 = {0, 0, 0, 0};
        String decryptHmacKey;
        String nspKey = "";

        if ((urlParams == null) || (context == null)) {
            Log.e(TAG, "Invalid params for getNspKey()");
            return "";
        }
        String originalData = getOriginalSignatureData(urlParams);

        try {
            HmacDecoder hmacDecoder = new HmacDecoder("app_store_config", context, salt2);
            decryptHmacKey = hmacDecoder.decryptHmacKey();
            if (decryptHmacKey == null || decryptHmacKey.length() == 0) {
                return nspKey;
            }
            postBody = originalData.getBytes(UTF_8);
            byte[] bytes = getSignatures(postBody, decryptHmacKey.getBytes(UTF_8), HMAC_SHA256);
            // NO_WRAP omits line breaks; getRequestBody URL-encodes the result because Base64 text
            // can contain '+', '/' and '='.
            nspKey = new String(Base64.encode(bytes, Base64.NO_WRAP));
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "getNspKey NoSuchAlgorithmException");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "getNspKey UnsupportedEncodingException");
        } catch (InvalidKeyException e) {
            Log.e(TAG, "getNspKey InvalidKeyException");
        }
        return nspKey;
    }

    /**
     * 计算检测的进度.
     *
     * @param tag     当前检测项序号
     * @param count   检测项总数
     * @param handler Handler
     */
    public static void calDetectionProgress(int tag, int count, Handler handler) {

        // Sends a message with what 8 and the progress text only at the one-third, two-thirds and
        // last items. For count 9 the mark is floor(3 + 0.5) = 3, so tag 2 sends "33", tag 5 sends
        // "67" and tag 8 sends "100"; other tags send nothing.
        String progress = "";

        if (count == 1) {
            progress = FINISH;
        } else if (tag + 1 < count) {
            if (tag + 1 == Math.floor(count / (float) PROGRESS_THREE + ROUNDING)) {
                progress = ONE_AND_THREE;
            } else if (tag + 1 == Math.floor(count / (float) PROGRESS_THREE + ROUNDING) * PROGRESS_TWO) {
                progress = TWO_AND_THREE;
            } else {
                Log.w(TAG, "calDetectionProgress do nothing");
            }
        } else {
            progress = FINISH;
        }

        if (!"".equals(progress) && handler != null) {
            handler.sendMessage(handler.obtainMessage(8, progress));
        }
    }

    /**
     * 计算检测的进度.
     *
     * @param tag   当前检测项序号
     * @param count 检测项总数
     */
    public static String getDetectionProgress(int tag, int count) {

        // Returns the text calDetectionProgress would send for the same arguments, or "" for items
        // between the marks.
        String progress = "";

        if (count == 1) {
            progress = FINISH;
        } else if (tag + 1 < count) {
            if (tag + 1 == Math.floor(count / (float) PROGRESS_THREE + ROUNDING)) {
                progress = ONE_AND_THREE;
            } else if (tag + 1 == Math.floor(count / (float) PROGRESS_THREE + ROUNDING) * PROGRESS_TWO) {
                progress = TWO_AND_THREE;
            } else {
                Log.i(TAG, "calDetectionProgress do nothing");
            }
        } else {
            progress = FINISH;
        }

        return progress;
    }

    /**
     * 获取nspKey的原始签名数据.
     *
     * @param urlParams 公共请求Url参数
     * @return key
     */
    private static String getOriginalSignatureData(Map<String, String> urlParams) {

        // Builds the signed string from nine parameters in alphabetical key order (androidVer,
        // apps, clientVer, emuiApiLevel, method, phoneType, salt, spId, ts), each value
        // URL-encoded as UTF-8; URLEncoder writes spaces as '+', and these are rewritten to "%20",
        // while '*' becomes "%2A".
        StringBuffer origStringBuffer = new StringBuffer(32);

        if (urlParams == null) {
            return origStringBuffer.toString();
        }

        try {
            // 1、androidVer=
            origStringBuffer.append(ANDROID_VER)
                    .append(URLEncoder.encode(urlParams.get(ANDROID_VER2), UTF_8));
            // 2、&apps=
            origStringBuffer.append(APPS)
                    .append(URLEncoder.encode(urlParams.get(APPS1), UTF_8));

            // 3、&clientVer=
            origStringBuffer.append(CLIENT_VER)
                    .append(URLEncoder.encode(urlParams.get(CLIENT_VER1), UTF_8));
            // 4、&emuiApiLevel=
            origStringBuffer.append(EMUI_API_LEVEL)
                    .append(URLEncoder.encode(urlParams.get(EMUI_API_LEVEL_ONE), UTF_8));

            // 5、&method=
            origStringBuffer.append(METHOD)
                    .append(URLEncoder.encode(urlParams.get(METHOD1), UTF_8));
            // 6、&phoneType=
            origStringBuffer.append(PHONE_TYPE)
                    .append(URLEncoder.encode(urlParams.get(PHONE_TYPE1), UTF_8));
            // 7、&salt=
            origStringBuffer.append(SALT)
                    .append(URLEncoder.encode(urlParams.get(SALT1), UTF_8));
            // 8、&spId=
            origStringBuffer.append(SP_ID)
                    .append(URLEncoder.encode(urlParams.get(SP_ID1), UTF_8));
            // 9、&ts=
            origStringBuffer.append(TS)
                    .append(URLEncoder.encode(urlParams.get(TS1), UTF_8));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "getOriginalSignatureData, UnsupportedEncodingException");
        }

        // “+”替换为“%20”
        return origStringBuffer.toString().replaceAll(PLUS_URL, SPACE_URL).replaceAll(REGEX_PLUS,
                SPACE_URL).replaceAll(REGEX_STAR, STAR_URL);
    }

    /**
     * 获取一个字符数组的第二层签名Hex结果, byte[]类型，secretKey为16进制字符集，algorithm为签名算法.
     *
     * @param dataByte   输入字符数组
     * @param secretKey  密钥key
     * @param algorithm  加密算法
     * @return 签名byte数组
     * @throws InvalidKeyException NoSuchAlgorithmException
     */
    public static byte[] getSignatures(byte[] dataByte, byte[] secretKey, String algorithm)
            throws InvalidKeyException, NoSuchAlgorithmException {
        // The same algorithm name selects both the key spec and the Mac, and the raw MAC bytes are
        // returned: 32 for HmacSHA256, 20 for HmacSHA1.
        String realAlgorithm;
        if (algorithm == null) {
            realAlgorithm = HMAC_SHA1;
        } else {
            realAlgorithm = algorithm;
        }
        SecretKeySpec signingKey = new SecretKeySpec(secretKey, realAlgorithm);

        Mac mac = Mac.getInstance(realAlgorithm);
        mac.init(signingKey);

        return mac.doFinal(dataByte);
    }

    /**
     * 组装请求的body.
     *
     * @param urlParams 公共请求Url参数
     * @return POST请求的正文
     */
    public static String getRequestBody(Map<String, String> urlParams) {

        // Lists the parameters in a different order from the signed string, starting with spId and
        // ending with nspKey; only nspKey is URL-encoded here, the other values are appended as
        // stored, and a null map gives "".
        StringBuffer postDataBuffer = new StringBuffer(32);
        if (urlParams == null) {
            return "";
        }

        try {
            // 1、spId
            postDataBuffer.append(SP_ID2).append(urlParams.get(SP_ID1));

            // 2、&ts
            postDataBuffer.append(TS).append(urlParams.get(TS1));

            // 3、&method
            postDataBuffer.append(METHOD).append(urlParams.get(METHOD1));

            // 4、&androidVer
            postDataBuffer.append(ANDROID_VER1).append(urlParams.get(ANDROID_VER2));

            // 5、&emuiApiLevel
            postDataBuffer.append(EMUI_API_LEVEL).append(urlParams.get(EMUI_API_LEVEL_ONE));

            // 6、&phoneType
            postDataBuffer.append(PHONE_TYPE).append(urlParams.get(PHONE_TYPE1));

            // 7、&salt
            postDataBuffer.append(SALT).append(urlParams.get(SALT1));

            // 8、&apps
            postDataBuffer.append(APPS).append(urlParams.get(APPS1));

            // 9、&clientVer
            postDataBuffer.append(CLIENT_VER).append(urlParams.get(CLIENT_VER1));

            // 10、&nspKey
            postDataBuffer.append(NSP_KEY).append(URLEncoder.encode(urlParams.get(NSP_KEY1), UTF_8));

            return postDataBuffer.toString();
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "getRequestBody, UnsupportedEncodingException");
        }

        return "";
    }

    /**
     * 把double转换为百分比数值类型.
     *
     * @param value double
     * @return String
     */
    public static String getPercentage(double value) {
        // Takes a value already in percent: 45.6 becomes 0.456 and the default-locale percent
        // format, which shows no fraction digits by default, prints about "46%".
        return NumberFormat.getPercentInstance().format(value / CENTESIMAL_SYSTEM);
    }

    /**
     * 对组件进行排列.
     *
     * @param viewSet View集合
     * @return 集合, TreeSet
     */
    public static Set<String> sort(Set<String> viewSet) {
        // Orders strings longest first and ties alphabetically: {"b", "abc", "ab", "aa"} gives
        // abc, aa, ab, b. A null set gives an empty immutable set, and a non-null one a new
        // TreeSet that leaves the input untouched.
        if (viewSet == null) {
            return Collections.emptySet();
        }

        Set<String> result = new TreeSet<>(new Comparator<String>() {
            @Override
            public int compare(String left, String right) {
                if (left.length() < right.length()) {
                    return COMPARE_GT;
                } else if (left.length() > right.length()) {
                    return COMPARE_LT;
                } else {
                    // Equal-length strings fall back to compareTo, so only identical strings
                    // compare as 0 and the TreeSet drops no distinct element.
                    return left.compareTo(right);
                }
            }
        });

        for (String view : viewSet) {
            result.add(view);
        }
        return result;
    }

    /**
     * Returns the object typed as clazz when it is an instance of it, otherwise an empty Optional;
     * null input is also empty.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static <T> Optional<T> safeTypeConvert(Object obj, Class<T> clazz) {
        if (obj == null) {
            return Optional.empty();
        }

        T result = null;
        try {
            result = clazz.cast(obj);
        } catch (ClassCastException e) {
            Log.e(TAG, "safeTypeConvert error: " + clazz.getSimpleName());
        }

        return Optional.ofNullable(result);
    }

    /**
     * @return 去除首尾空白的board id
     */
    public static String getBoardId() {
        // Trimmed ro.board.boardid, or "" when NullUtil.isNull rejects the raw value.
        String boardId = SystemPropertiesEx.get(PROPERTY_BOARD_ID);
        if (NullUtil.isNull(boardId)) {
            return "";
        } else {
            return boardId.trim();
        }
    }

    /**
     * 取EMUI版本对应的SDK版本号.
     *
     * @return 返回SDK版本整数.
     */
    public static int getEmuiSdkInt() {
        // Catches the linkage errors raised when BuildEx or its field is missing at run time, so
        // such devices report 0 instead of crashing.
        int emuiSdkInt;
        try {
            emuiSdkInt = BuildEx.VERSION.EMUI_SDK_INT;
        } catch (NoSuchFieldError | NoClassDefFoundError e) {
            emuiSdkInt = 0;
            Log.e(TAG, "BuildEx or sdk int not found");
        }
        return emuiSdkInt;
    }

    /**
     * feature 是否支持Natural/Saturation tone.
     *
     * @param type feature类型
     * @return 是/否
     */
    public static boolean isSupportDisplayFeature(int type) {
        // Creates a DisplayEngineManager instance through reflection and calls getSupported(type);
        // true only when that call returns the Integer 1, and an absent instance gives false.
        boolean check = false;
        try {
            Optional<Class<?>> clazzOptional =
                    CompatUtils.getDeclaredClass(DISPLAY_ENGINE_MANAGER_FULL_PATH);
            Class<?> clazz = clazzOptional.orElse(null);
            Optional<Constructor<?>> constructorOptional =
                    CompatUtils.getClassConstructor(clazz);
            Constructor<?> constructor = constructorOptional.orElse(null);
            Optional<Object> objectOptional = CompatUtils.newClassInstance(constructor);
            Object objectInstance = objectOptional.orElse(null);
            if (NullUtil.isNull(objectInstance)) {
                return false;
            }

            Object objectResult = CompatUtils.invokeMethod(GET_SUPPORTED_METHOD_NAME,
                    objectInstance, type);
            if (objectResult instanceof Integer
                    && ((Integer) objectResult) == 1) {
                check = true;
            } else {
                check = false;
            }
        } catch (UnsupportedOperationException | ClassCastException e) {
            Log.e(TAG, "natural tone not support");
        }

        return check;
    }

    /**
     * 调用故障树算法.
     *
     * @param context  上下文
     * @param treeName 故障树算法名
     * @param callBack InterfaceRuleValidator 事件回调
     */
    public static void invokeTree(Context context, String treeName,
                                  InterfaceRuleValidator callBack) {
        // Order matters: the tree config is parsed before the callback is installed and detection
        // runs, and the callback is cleared afterwards so the instance does not keep it past this
        // call.
        FaultTreeInstance instance = FaultTreeInstance.getInstance(context);
        instance.parseFaultTreeConfig(treeName, FaultTreeInstance.FaultTreeType.DEFAULT);
        instance.setInterfaceRuleValidator(callBack);
        instance.getNormalDetectionResult(treeName);
        instance.setInterfaceRuleValidator(null);
    }

    /**
     * 判断系统应用是否存在.
     *
     * @param context 上下文
     * @param intent 意图
     * @return 是否存在
     */
    public static boolean hasSystemActivity(Context context, Intent intent) {
        // MATCH_SYSTEM_ONLY limits resolution to system packages, and the resolved activity must
        // also be enabled; null input gives false.
        boolean hasActivity = false;
        if (context == null || intent == null) {
            return hasActivity;
        }

        PackageManager pm = context.getPackageManager();
        ResolveInfo resolveInfo = pm.resolveActivity(intent,
                PackageManager.MATCH_SYSTEM_ONLY);

        if (resolveInfo != null && resolveInfo.activityInfo.enabled) {
            hasActivity = true;
        }
        return hasActivity;
    }

    /**
     * 判断系统服务是否存在.
     *
     * @param context 上下文
     * @param intent 意图
     * @return 是否存在
     */
    public static boolean hasSystemServices(Context context, Intent intent) {
        // Service counterpart of hasSystemActivity, checking the resolved service's enabled flag.
        boolean hasActivity = false;
        if (context == null || intent == null) {
            return hasActivity;
        }

        PackageManager pm = context.getPackageManager();
        ResolveInfo resolveInfo = pm.resolveService(intent,
                PackageManager.MATCH_SYSTEM_ONLY);

        if (resolveInfo != null && resolveInfo.serviceInfo.enabled) {
            hasActivity = true;
        }
        return hasActivity;
    }

    /**
     * 发送Nfc服务的广播.
     *
     * @param context 上下文
     */
    public static void startNfcServiceBroadcast(Context context) {
        // Sends BOOT_COMPLETED explicitly to the NFC package's boot receiver, so only that
        // component is targeted; context must not be null.
        Intent it = new Intent();
        it.setAction(BOOT_COMPLETE_ACTION);
        ComponentName comp = new ComponentName(NFC_PACKAGE_NAME,
                NFC_BOOT_COMPLETE_RECEIVER);
        it.setComponent(comp);
        context.sendBroadcast(it);
        Log.e(TAG, "send NFC Servise broadcast done!");
    }

    /**
     * 判断是否是RTL.
     *
     * @param context 上下文
     * @return 是否是RTL
     */
    public static boolean isRtl(Context context) {
        // Checks the first locale of the current configuration, without the manifest RTL check
        // that isRightToLeft adds; Configuration.getLocales needs API 24.
        Configuration config = context.getResources().getConfiguration();
        return TextUtilsCompat.getLayoutDirectionFromLocale(config.getLocales().get(0))
                == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * 判断是否是最终测试工序.
     *
     * @param testFlag 工序标记
     * @return 是否是最终测试工序
     */
    private static boolean isFinalTest(int testFlag) {
        // Values 1 and 3 both count as a final test.
        return testFlag == FLAG_FINAL_TEST || testFlag == FLAG_BOX_FINAL_TEST;
    }
}
