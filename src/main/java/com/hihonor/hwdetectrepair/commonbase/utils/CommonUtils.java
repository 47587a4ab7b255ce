/*
 * Provides static helpers that test and repair flows use around the device. They restore airplane,
 * radio, location and brightness settings from values saved in the current_preferences file, read
 * system properties and sysfs battery and touch nodes, and parse the system version into a double
 * for threshold checks. They also classify the hardware platform, query installed packages, and
 * send or receive the repair-result broadcast. The one shared mutable state is the platform
 * classification: setPltFormInfo matches the product name against an XML asset and stores a
 * PlatformEnum, and the is* platform queries only read it, so setPltFormInfo must run first. Most
 * methods that take a Context return a default on null instead of throwing.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.Utils;
import com.hihonor.hwdetectrepair.commonbase.base.Constants;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.systemmanager.notificationmanager.HwNotificationManagerEx;
import com.huawei.systemmanager.notificationmanager.IHwNotificationManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DDT 相关的公共工具方法
 */
public class CommonUtils {
    private static final String TAG = "DDTUtils";

    /**
     * Full-scale brightness level; setScreenBrightness divides by it to map a 0 to 255 level onto
     * the window's 0.0 to 1.0 range.
     */
    private static final float DEFAULT_SCREEN_BRIGHTNES = 255.0F;

    /**
     * Touch-screen command node; isTpNodeCanAccess refuses only when this node exists and is not
     * writable.
     */
    private static final String COMMAND_FILE_DIR = "/sys/touchscreen/command";

    /**
     * Returned by the two-argument getPartialApparatusValue when the context or preferences are
     * missing, unlike the 0 it returns for a missing key.
     */
    private static final int DEFAULT_APPARATUS_MAX_VALUE = 255;

    private static final String UNKNOWN = "unknown";

    /**
     * Product-name prefixes that, like a name containing UNKNOWN, make getProductInfo fall back to
     * the lower-cased system version and switch to substring matching.
     */
    private static final String MSM = "msm";

    private static final String HI = "hi";

    /**
     * The trailing space is part of the text that getProductInfo removes before splitting the
     * product name on '-'.
     */
    private static final String HUAWEI = "huawei ";

    /**
     * A version expression splits on this into the operator at OPERATOR_INDEX and the version text
     * at EMUI_INDEX.
     */
    private static final String EXPRESS_SPLITOR = ":";

    private static final int OPERATOR_INDEX = 0;

    private static final int EMUI_INDEX = 1;

    private static final String EMUI_STR = "EMUI";

    /**
     * getBatteryCapacityDesign picks one of these two nodes by chip type; chargeFullDesign uses
     * the first as its fallback node.
     */
    private static final String BATTERY_CHARGE_FULL_DESIGN = "/sys/class/power_supply/Battery/charge_full_design";

    private static final String BMS_CHARGE_FULL_DESIGN = "/sys/class/power_supply/bms/charge_full_design";

    /**
     * EMUI8.0 常量
     */
    public static final double EMUI_8_0 = 8.0;

    /**
     * EMUI8.1 常量
     */
    public static final double EMUI8_1 = 8.1;

    /**
     * EMUI9.1 常量
     */
    public static final double EMUI9_1 = 9.1;

    /**
     * EMUI10.0 常量
     */
    public static final double EMUI_10_0 = 10.0;

    /**
     * EMUI10.1 常量
     */
    public static final double EMUI_10_1 = 10.1;

    /**
     * android P的版本
     */
    public static final double VERSION_P = 9.0;

    /**
     * Threshold for isEmuiAbove11x and, through it, for isPowerSavingMode.
     */
    private static final double EMUI_11_0 = 11.0;

    /**
     * 9.1以上的系统支持hiview专属日志
     */
    private static final double VERSION_HIVIEW_SUPPORT = 9.1;

    /**
     * 用于拆分产品名称的split符号
     */
    private static final String SPLITTER = "_|-";

    /**
     * Values of a platform element's value attribute; setPltFormInfo maps each to a PlatformEnum
     * constant, and any other value falls through to chip-type suffix checks.
     */
    private static final String PLAT_K3V3PLUS = "K3V3PLUS";
    private static final String PLAT_K3V3 = "K3V3";
    private static final String PLAT_V8R2 = "V8R2";
    private static final String PLAT_8916 = "8916";
    private static final String PLAT_8909 = "8909";
    private static final String PLAT_8939 = "8939";
    private static final String PLAT_K3V5 = "K3V5";
    private static final String PLAT_K3V6 = "K3V6";
    private static final String PLAT_K3V7 = "K3V7";

    /**
     * 合法表达式的长度值是2
     */
    private static final int EXPRESS_LEGAL_LEN = 2;

    /**
     * Action shared by sendClearFrequencyBroadcast and the receiver from
     * registerClearFrequencyBroadCast; the same permission string is required on both sides.
     */
    private static final String ARBITRATION_NOTIFY_HICURE_RESULT_ACTION = "huawei.intent.action.HICURE_RESULT";
    private static final String EXTRA_HICURE_FAULT_ID = "extra_fault_id";
    private static final String KEY_REPAIR_RESULT = "repair_result";
    private static final String SUCCESS_STATUS = "1";
    /**
     * Preferences file from which the receiver removes a fault's key once a success result
     * arrives.
     */
    private static final String LAST_DETECT_TIME_SHARE_PREF_FILE_NAME = "last_detect_time";
    private static final String SMART_NOFITY_PERMISSION = "huawei.permission.SMART_NOTIFY_FAULT";
    private static final String SPACE_STRING = " ";
    private static final String PERIOD_STRING = ".";
    /**
     * Regex character class for ']', '_' and '.'; getEmuiVersion turns each into a space before
     * splitting.
     */
    private static final String EMUI_VERSION_SPLITTER = "[\\]_.]";

    private static final String DEFAULT_CHARSET = "utf-8";
    /**
     * Matches one carriage return or line feed; readNodeValue uses replaceFirst, so only the first
     * occurrence is removed.
     */
    private static final String REGEX = "\\r|\\n";
    private static final int DEFAULT_INT_VALUE = -1;
    private static final String EMUI_VERSION_KEY = "ro.build.version.emui";
    private static final String TASK_ITEM_NAME = "ordered_detect_items.xml";
    private static final String TASK_ITEM_TAG = "TaskItem";
    private static final String ITEM_KEY_VALUE = "isAntiTheftEnabled";
    private static final String VALUE_KEY = "Value";
    private static final String WIFI_AP_STATE_STR = "getWifiApState";
    private static final int DEFAULT_VALUE_THREE = 3;

    private static final String REPAIRMODE_PAMA = "persist.sys.RepairMode";
    private static final String VALUE_REPAIR_MODE_OPEN = "true";
    private static final String MMI_TEST_PACKAGE = "com.huawei.android.manufacture.MMITestCustEx";
    private static final String METHON_NAME = "getCapacitanceTestResult";

    private static final String EXCEPT = "except";
    private static final String VALUE_STR = "value";
    /**
     * Escaped pipe, because String.split takes a regex and a bare '|' would be an empty
     * alternation.
     */
    private static final String SPLITOR = "\\|";
    private static final String ANTI_THEFT_MANAGER_CLASS_NAME = "com.huawei.android.os.AntiTheftManagerEx";
    private static final String ANTI_THEFT_MANAGER_METHOD_NAME = "isAntiTheftSupported";
    private static final String GET_ENABLE_METHOD_NAME = "getEnable";
    private static final String STRING_EMPTY = "";
    private static final int DEFAULT_VALUE_TWO = 2;
    private static final int DEFAULT_VALUE_TEN = 10;
    private static final int DEFAULT_SIZE = 128;

    private static final String ANDROID_APP_INOTIFICATION_MANAGER_STUB = "android.app.INotificationManager$Stub";
    private static final String ANDROID_OS_SERVICE_MANAGER = "android.os.ServiceManager";
    private static final String AS_INTERFACE = "asInterface";
    private static final String GET_SERVICE = "getService";
    private static final String ARE_NOTIFICATIONS_ENABLED_FOR_PACKAGE = "areNotificationsEnabledForPackage";
    private static final String RO_POWER_SAVING_MODE = "hw_mc.power.powersaving_mode";
    private static final int DEFAULT_VALUE = -1;

    private static final String NAME_TAG = "name";

    private static final String TYPE_TAG = "type";

    private static final String COMP_PRODUCT_VERSION = "ro.comp.product_version";

    private static final String VERSION_P_STR = "9.0";

    private static final String DETECT_INTERUPT_FILE_NAME = "detect_interupt_file_name";

    /**
     * 空字符串
     */
    private static final String EMPTY_STRING = "";

    private static final String STRING_FILE_XML = ".xml";
    private static final String LOGIC_TYPE_EQ = "eq";
    private static final String LOGIC_TYPE_NE = "ne";
    private static final String LOGIC_TYPE_GE = "ge";
    private static final String LOGIC_TYPE_GT = "gt";
    private static final String LOGIC_TYPE_LT = "lt";
    private static final String LOGIC_TYPE_LE = "le";

    /**
     * Divisor applied to the design-capacity node value on the chip type tested first in
     * getBatteryCapacityDesign.
     */
    private static final int DEFAULT_QUALCOMM_VALUE = 1000;

    /**
     * Separates both the value list and the except list of a phonemodel element.
     */
    private static final String SEMICOLON = ";";

    private static final int INIT_LIST_SIZE = 38;

    private static final int FLAGS = 0;

    private static final String LOG_GET_PROP_ERR = "get prop error";
    private static final String LOG_CONTEXT_NULL = "context is null";

    /**
     * 原始系统属性: SerialNo
     */
    private static final String SERIALNO = "ro.serialno";

    /**
     * 原始系统属性: RootSerialNo
     */
    private static final String ROOT_SERIALNO = "ro.boot.serialno";

    /**
     * 平台信息对应的文件名
     */
    private static final String PLATFORM_INFO_FILE_NAME = "platform_info.xml";
    /**
     * Each platform element in the asset holds phonemodel children whose value attribute lists
     * product names separated by SEMICOLON.
     */
    private static final String PLATFORM_ELEMENT_TAG = "platform";
    private static final String PHONE_MODEL_ELEMENT_NAME = "phonemodel";
    private static final String STRING = "string";
    private static final int TASK_ITEMS_LIST_SIZE = 38;
    private static final String STRING_LINE = "-";
    private static final String STRING_UNDERLINE = "_";

    /**
     * Private constructor, as the class holds only static members.
     */
    private CommonUtils() {}

    /**
     * 获取维修模式属性值
     *
     * @return 维修模式属性值
     */
    public static String getRepairMode() {
        return SystemPropertiesEx.get(REPAIRMODE_PAMA);
    }

    /**
     * 维修模式检测项
     *
     * @return true 是维修模式 false 非 维修模式
     */
    public static boolean isRepairMode() {
        // Case-insensitive, so "TRUE" also counts; any other value, an empty one or null means
        // repair mode is off.
        String repairModeStr = getRepairMode();
        return VALUE_REPAIR_MODE_OPEN.equalsIgnoreCase(repairModeStr);
    }

    /**
     * 获取当前产品平台信息
     *
     * @return 平台信息
     */
    public static Constants.PlatformEnum getProductPlatform() {
        // Null until setPltFormInfo has run; the == based is* queries then all report false, and
        // isHisi guards null explicitly.
        return sProductPlatform;
    }

    /**
     * 设置当前产品平台信息
     *
     * @param productPlatform 平台信息
     */
    private static void setProductPlatform(Constants.PlatformEnum productPlatform) {
        CommonUtils.sProductPlatform = productPlatform;
    }

    /**
     * Written only through setProductPlatform from setPltFormInfo and read by getProductPlatform.
     */
    private static Constants.PlatformEnum sProductPlatform;
    /**
     * Written by setNeedLogSwitch.
     */
    private static boolean sIsNeedLog = true;

    /**
     * 设置打印开关
     *
     * @param logSwitch true打开打印， false关闭打印
     */
    public static void setNeedLogSwitch(boolean logSwitch) {
        CommonUtils.sIsNeedLog = logSwitch;
    }

    /**
     * 获取安卓SDK的版本
     *
     * @return SDK版本
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 得到Emui版本
     *
     * @return Emui版本
     */
    public static String getAndroidVersion() {
        // Formats the parsed double, so a property that parses to 10.1 gives "10.1" and an
        // unparseable one gives "0.0"; this is the emuiVer form isEmuiVersionEnable expects.
        double emuiVersion = getEmuiVersion();
        return String.valueOf(emuiVersion);
    }

    /**
     * 在所在检测项退出时恢复设置
     *
     * @param context 上下文对象
     */
    public static void restoreSystemStates(Context context) {
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_RESTORE_STATE_CONTEXT_NULL");
            return;
        }
        // Only checks that the preferences file is reachable; each restore step below reads its
        // own saved flag or value again.
        SharedPreferences sharedPrefs = context.getSharedPreferences("current_preferences", Context.MODE_PRIVATE);
        if (sharedPrefs == null) {
            Log.e(TAG, "ERROR CODE : UTILS_RESTORE_STATE_PREFS_NULL");
            return;
        }

        // Restores in this order: airplane mode, Bluetooth, Wi-Fi, GPS, then brightness, each from
        // a key saved under current_preferences.
        setAirPlaneMode(context);
        setBluetoothState(context);
        setWifiState(context);
        setGpsState(context);
        setBrightness(context);
    }

    /**
     * 亮度还原
     *
     * @param context 上下文
     */
    private static void setBrightness(Context context) {
        // A missing saved value reads as 0, which the next check treats as automatic brightness;
        // e.g. saved 120 with the auto flag unset restores manual level 120.
        int brightness = getPartialApparatusValue(context, "brightness_original_value");
        boolean isAutoBright = Utils.isPartialApparatusSate(context, "autobrightness_original_status") ||
                brightness == 0;
        if (isAutoBright) {
            startAutoBrightness(context.getContentResolver());
        } else {
            Utils.setAppBrightness(context.getContentResolver(), brightness);
        }
    }

    /**
     * Gps的状态还原
     *
     * @param context 上下文对象
     */
    private static void setGpsState(Context context) {
        // Applies the saved flag as-is, switching GPS on or off to match; the Wi-Fi and Bluetooth
        // steps below follow the same pattern.
        if (Utils.isPartialApparatusSate(context, "gps_original_status")) {
            SystemOriginalState.setGpsState(context, true);
        } else {
            SystemOriginalState.setGpsState(context, false);
        }
    }

    /**
     * wifi的状态还原
     *
     * @param context 上下文对象
     */
    private static void setWifiState(Context context) {
        if (Utils.isPartialApparatusSate(context, "wifi_original_status")) {
            SystemOriginalState.setWifiState(context, true);
        } else {
            SystemOriginalState.setWifiState(context, false);
        }
    }

    /**
     * 蓝牙的状态还原
     *
     * @param context 上下文对象
     */
    private static void setBluetoothState(Context context) {
        if (Utils.isPartialApparatusSate(context, "bt_original_status")) {
            SystemOriginalState.setBluetoothState(context, true);
        } else {
            SystemOriginalState.setBluetoothState(context, false);
        }
    }

    /**
     * 飞行模式的状态还原
     *
     * @param context 上下文对象
     */
    private static void setAirPlaneMode(Context context) {
        // Airplane mode is only switched on when it was on originally; with the flag unset nothing
        // is changed here.
        if (Utils.isPartialApparatusSate(context, "airplane_original_status")) {
            Utils.setAirPlaneMode(context, 1);
        }
    }

    /**
     * get partial apparatus status value
     *
     * @param context context
     * @param key     state title
     * @param defVal  def val
     * @return status value
     */
    public static int getPartialApparatusValue(Context context, @NonNull String key, int defVal) {
        // Returns defVal for a null context, missing preferences or a missing key, unlike the
        // two-argument overload below.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GET_STATE_CONTEXT_NULL");
            return defVal;
        }

        SharedPreferences sharedPrefs = context.getSharedPreferences("current_preferences", Context.MODE_PRIVATE);

        if (sharedPrefs == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GET_STATE_PREFS_NULL");
            return defVal;
        }

        return sharedPrefs.getInt(key, defVal);
    }

    /**
     * wifi 是否已经启动
     *
     * @param context 上下文
     * @return wifi 是否已经启动
     */
    public static boolean isWifiEnable(Context context) {
        if (context == null) {
            return false;
        }

        // getSystemService may return null or another type; the instanceof check covers both and
        // yields false.
        Object wifiService = context.getSystemService(Context.WIFI_SERVICE);
        if (wifiService instanceof WifiManager) {
            return ((WifiManager)wifiService).isWifiEnabled();
        }

        return false;
    }

    /**
     * WifiAP 是否已经启动
     *
     * @param context 上下文
     * @return WifiAP 是否已经启动
     */
    public static boolean isWifiApEnable(Context context) {
        if (context == null) {
            return false;
        }

        final Object wifiService = context.getSystemService(Context.WIFI_SERVICE);
        if (!(wifiService instanceof WifiManager)) {
            return false;
        }

        WifiManager wifiManager = (WifiManager)wifiService;
        try {
            // getWifiApState is looked up and called by name through reflection; a missing method
            // or a failing call is logged and yields false.
            Method method = wifiManager.getClass().getMethod(WIFI_AP_STATE_STR);
            final Object obj = method.invoke(wifiManager);
            // Starts at 10 so a null or non-Integer result stays at 10 and falls outside the
            // WifiApState index range.
            int state = DEFAULT_VALUE_TEN;
            if (obj instanceof Integer) {
                state = (int)obj;
            }
            // Values above 10 are shifted down by 10 to become WifiApState ordinals; e.g. 13
            // becomes 3, WIFI_AP_STATE_ENABLED, and 3 itself maps the same way, while 10 is not
            // shifted.
            if (state > DEFAULT_VALUE_TEN) {
                state -= DEFAULT_VALUE_TEN;
            }
            int lenth = WifiApState.class.getEnumConstants().length;
            // Index 0 and any index at or past the enum's 5 constants are rejected before the
            // array lookup, so only ordinal 3 returns true.
            return state > 0 && state < lenth &&
                    WifiApState.class.getEnumConstants()[state] == WifiApState.WIFI_AP_STATE_ENABLED;
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Wifi Ap Enable No Such");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Wifi Ap Enable Illegal Access");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "Wifi Ap Enable Invocation Target");
        }
        return false;
    }

    /**
     * get partial apparatus status value
     *
     * @param context context
     * @param key     state title
     * @return status value
     */
    public static int getPartialApparatusValue(Context context, @NonNull String key) {
        // Null context or preferences give 255, while a missing key gives 0; setBrightness relies
        // on that 0 to pick automatic brightness.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GET_STATE_CONTEXT_NULL");
            return DEFAULT_APPARATUS_MAX_VALUE;
        }

        SharedPreferences sharedPrefs = context.getSharedPreferences("current_preferences", Context.MODE_PRIVATE);

        if (sharedPrefs == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GET_STATE_PREFS_NULL");
            return DEFAULT_APPARATUS_MAX_VALUE;
        }

        return sharedPrefs.getInt(key, 0);
    }

    /**
     * 检测SDCARD是否存在
     *
     * @return SDCARD 是否存在
     */
    public static boolean checkSdcardIfMounted() {
        boolean result = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            result = true;
        }
        return result;
    }

    /**
     * 得到refname即.xml文件的名称
     *
     * @return refname名
     */
    public static String getRefxmlName() {
        // The lower-cased product name splits on '_' or '-'; e.g. "abc-al00_x" has three parts and
        // gives "abc_al00.xml", while "abc-al00" has only two and gives "abc.xml".
        String productName = Utils.getProductNameToLower();
        String[] pnames = productName.split(SPLITTER);
        if (pnames.length > 2) {
            productName = pnames[0] + STRING_UNDERLINE + pnames[1] + STRING_FILE_XML;
        } else {
            productName = pnames[0] + STRING_FILE_XML;
        }
        return productName;
    }

    /**
     * 获取SN号
     *
     * @return SN号
     */
    public static String getPropSn() {
        // Serial sources are tried in order: ro.serialno, then Build.getSerial, then
        // ro.boot.serialno; each later one runs only while NullUtil still treats the value as
        // null.
        String roSerialno = SystemPropertiesEx.get(SERIALNO);
        if (NullUtil.isNull(roSerialno)) {
            try {
                roSerialno = Build.getSerial();
            } catch (SecurityException e) {
                // Build.getSerial throws SecurityException when the caller lacks the permission it
                // needs; the error is logged and the next source is tried.
                Log.e(TAG, "Security exception");
            }
        }

        if (NullUtil.isNull(roSerialno)) {
            roSerialno = SystemPropertiesEx.get(ROOT_SERIALNO);
        }
        return roSerialno;
    }

    /**
     * 获取Prange的检测值
     *
     * @param context 上下文对象
     * @return 检测到的值
     */
    public static int reflectGetPrangeResult(@Nullable Context context) {
        // -1 is returned for a null context, an unwritable touch node, or any failure caught
        // below.
        int result = -1;
        if (context == null) {
            Log.w(TAG, "reflectGetPrangeResult input is null");
            return -1;
        }
        try {
            if (!isTpNodeCanAccess()) {
                return -1;
            }
            // invoke passes the Class object as the receiver, which Method.invoke ignores for a
            // static method; the result's string form is parsed through ParseUtils.
            Class<?> clazz = Class.forName(MMI_TEST_PACKAGE);
            Method method = clazz.getMethod(METHON_NAME, Context.class);
            result = ParseUtils.parseInt(method.invoke(clazz, context).toString());
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchFieldException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnsatisfiedLinkError");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "reflect Get Prange Result Invocation Target");
        }
        return result;
    }

    /**
     * 创建文件
     *
     * @param name 文件名
     * @return 创建的文件类
     */
    public static Optional<File> createFile(String name) {
        if (null == name) {
            Log.w(TAG, "file name null");
            return Optional.empty();
        }
        // new File does not throw, so for any non-null name the Optional holds a File whether the
        // file already existed, was created, or createNewFile failed with a logged IOException.
        File file = null;
        try {
            file = new File(name);
            if (!file.exists()) {
                // Parent directories are made first because createNewFile throws IOException when
                // the parent path is missing.
                normalizerFileName(name, file);
                file.createNewFile();
            }
        } catch (IOException e) {
            Log.e(TAG, "[createFile] IOException");
        }
        return Optional.ofNullable(file);
    }

    private static void normalizerFileName(String name, File file) {
        // The separator test runs on the NFKC form of the name, but the directories come from the
        // File built from the raw name.
        String result = Normalizer.normalize(name, Normalizer.Form.NFKC);
        if (result.contains(File.separator)) {
            // getParentFile is only consulted when the normalised name contains a separator. The
            // directories are made before createNewFile runs.
            if (!file.getParentFile().mkdirs()) {
                Log.w(TAG, "dir make failure");
            }
        }
    }

    /**
     * 清除sharepreference
     *
     * @param context 上下文
     */
    public static void resetSharedPrefs(Context context) {
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_CONTEXT_NULL");
            return;
        }
        // commit writes synchronously, so all four files are cleared on disk before the counters
        // below are reset.
        SharedPreferences sharedTempPrefs = context.getSharedPreferences("ddt_test_times", Context.MODE_PRIVATE);
        sharedTempPrefs.edit().clear().commit();
        sharedTempPrefs = context.getSharedPreferences("ddt_fail_times", Context.MODE_PRIVATE);
        sharedTempPrefs.edit().clear().commit();
        sharedTempPrefs = context.getSharedPreferences("ddt_extra_string", Context.MODE_PRIVATE);
        sharedTempPrefs.edit().clear().commit();
        sharedTempPrefs = context.getSharedPreferences("ddt_adv_string", Context.MODE_PRIVATE);
        sharedTempPrefs.edit().clear().commit();

        // Resets the finish flag and the three timing values in current_preferences to zero.
        Utils.setPreferenceValue(context, "current_preferences", "test_finish_flag", 0);
        Utils.setPreferenceLongValue(context, "current_preferences", "ddt_test_duration", 0L);
        Utils.setPreferenceLongValue(context, "current_preferences", "ddt_test_start_time", 0L);
        Utils.setPreferenceLongValue(context, "current_preferences", "ddt_test_end_time", 0L);
    }

    /**
     * 设置屏幕亮度
     *
     * @param activity   上下文
     * @param brightness 屏幕亮度
     */
    public static void setScreenBrightness(Activity activity, int brightness) {
        if (activity == null) {
            Log.w(TAG, "screen brightness activity null");
            return;
        }

        WindowManager.LayoutParams windowlp = activity.getWindow().getAttributes();
        // e.g. level 128 gives 128 / 255, about 0.502; the change applies to this activity's
        // window only, not to the system brightness setting.
        windowlp.screenBrightness = brightness * (1.0f / DEFAULT_SCREEN_BRIGHTNES);
        activity.getWindow().setAttributes(windowlp);
    }

    /**
     * 设置自动亮度
     *
     * @param contentResolver 内容解释器
     */
    public static void startAutoBrightness(@NonNull ContentResolver contentResolver) {
        if (contentResolver == null) {
            return;
        }
        // Writes the system setting, which needs the permission to modify system settings; the
        // saved manual level is left as it is.
        Settings.System.putInt(contentResolver, "screen_brightness_mode",
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    /**
     * 获取电池标准容量
     *
     * @param defaultValue 默认值
     * @return 电池标准容量
     */
    public static int getBatteryCapacityDesign(int defaultValue) {
        // Chooses the sysfs node by chip type; on the first branch the parsed node value is
        // divided by 1000, e.g. 4000000 becomes 4000, and other chip types return the default.
        if ("QUALCOMM".equals(PlatformUtils.getChipType())) {
            return readNodeValue(BMS_CHARGE_FULL_DESIGN, defaultValue) / DEFAULT_QUALCOMM_VALUE;
        } else if ("HISI".equals(PlatformUtils.getChipType())) {
            return readNodeValue(BATTERY_CHARGE_FULL_DESIGN, defaultValue);
        }
        return defaultValue;
    }

    private static int readNodeValue(String node, @Nullable int defaultValue) {
        int value = defaultValue;
        if (node == null) {
            return defaultValue;
        }
        // An empty read, or text that still fails Integer.parseInt after its first line break is
        // removed, leaves the default.
        String nodeStr = FileOpenHelper.readFileWithoutNewLine(node);
        if (!TextUtils.isEmpty(nodeStr)) {
            try {
                value = Integer.parseInt(nodeStr.replaceFirst(REGEX, ""));
            } catch (NumberFormatException e) {
                Log.e(TAG, "buffReader IOException: ");
            }
        }
        return value;
    }

    /**
     * Fills product, and possibly version, from the product name and returns true when matching
     * must be by substring on the system version rather than by exact product name.
     */
    private static boolean getProductInfo(@NonNull StringBuilder product,
                                          @NonNull StringBuilder version) {
        String productInfo = Utils.getRoProductName();
        if (productInfo.contains(UNKNOWN) || productInfo.startsWith(HI) || productInfo.startsWith(MSM)) {
            product.append(DeviceInfo.getSystemVersionToLowerCase());
            return true;
        }

        // e.g. "xyz-al00" gives product "xyz" and version "al00"; a name without '-' leaves
        // version empty, and parts after the second are ignored.
        String[] pnames = productInfo.replace(HUAWEI, EMPTY_STRING).split(STRING_LINE);

        product.append(pnames[0]);
        if (pnames.length > 1) {
            version.append(pnames[1]);
        }

        return false;
    }

    /**
     * 获取TBD标记数组的大小
     *
     * @param PlatformInfoItems 平台信息的数组
     * @param isContainSystemVer true包含系统版本，false不包含
     * @param product 当前的产品
     * @param version 产品版本
     * @param phonemodel 平台信息phonemode值
     * @return okLen 包含的数目
     */
    private static int getPlatformInfoMethods(String[] PlatformInfoItems, boolean isContainSystemVer,
                                              StringBuilder product, StringBuilder version,
                                              Element phonemodel) {
        // Returns the index of the first item getInfoMethods accepts, or the item count when none
        // is accepted; getPlatformInfo treats any smaller value as a hit.
        int okLen = 0;
        for (; PlatformInfoItems != null && phonemodel != null && okLen < PlatformInfoItems.length; ) {
            String platformInfo = PlatformInfoItems[okLen];
            if (getInfoMethods(platformInfo, isContainSystemVer, product, version, phonemodel)) {
                break;
            }
            okLen++;
        }
        return okLen;
    }

    private static boolean getInfoMethods(String platformInfo, boolean isContainSystemVer,
                                          StringBuilder product, StringBuilder version,
                                          Element phonemodel) {
        // Exact-name mode: the product must equal the item, and an except attribute can still veto
        // the match by version.
        if (!isContainSystemVer && product.toString().equals(platformInfo)) {
            if (!phonemodel.hasAttribute(EXCEPT)) {
                return true;
            }

            // 产品版本命中except列表中的任意一项则不匹配
            int exceptLen = 0;
            String exceptModel = phonemodel.getAttribute(EXCEPT);
            String[] projectNames = exceptModel.split(SEMICOLON);
            while (exceptLen < projectNames.length) {
                String exceptPlatformStr = projectNames[exceptLen];
                if (version.toString().contains(exceptPlatformStr)) {
                    break;
                }
                exceptLen++;
            }
            // exceptLen reaches the list length only when no entry occurs in version; e.g. except
            // "al00;tl00" with version "al00" stops at 0 and fails, while version "l29" runs to 2
            // and matches.
            return exceptLen == projectNames.length && projectNames.length > 0;
        }
        // Substring mode: the system version text only needs to contain the item, and except is
        // not consulted.
        if (isContainSystemVer && product.toString().contains(platformInfo)) {
            return true;
        }
        Log.e(TAG, "PlatformInfoMethods");
        return false;
    }

    /**
     * 获取平台信息
     *
     * @param context 上下文对象
     * @return 平台信息
     */
    private static String getPlatformInfo(Context context) {
        String curPlatFormInfo = UNKNOWN;
        if (context == null) {
            return curPlatFormInfo;
        }
        StringBuilder product = new StringBuilder();
        StringBuilder version = new StringBuilder();
        // Computed once before the scan; product and version are reused for every phonemodel
        // element.
        boolean isContainSystemVer = getProductInfo(product, version);
        try {
            AssetManager assetManager = context.getResources().getAssets();
            InputStream inputStream = assetManager.open(PLATFORM_INFO_FILE_NAME);
            // The asset is parsed through XmlParseHelper, whose shared Document is read next; a
            // failed parse skips the scan and returns "unknown".
            boolean isParseSuccess = XmlParseHelper.initXmlParseByPath(inputStream, context);
            if (isParseSuccess) {
                Document doc = XmlParseHelper.getDocument();
                // Scans platform elements and their phonemodel children in document order and
                // returns the platform value attribute for the first matching phonemodel; an
                // IOException while opening the asset also gives "unknown".
                NodeList nList = doc.getElementsByTagName(PLATFORM_ELEMENT_TAG);
                int listLen;
                listLen = nList.getLength();
                for (int i = 0; i < listLen; i++) {
                    Node nNode = nList.item(i);
                    if (nNode instanceof Element) {
                        Element ele = (Element)nNode;
                        NodeList nModelList = ele.getElementsByTagName(PHONE_MODEL_ELEMENT_NAME);

                        for (int j = 0; j < nModelList.getLength(); j++) {
                            Node item = nModelList.item(j);
                            if (item instanceof Element) {
                                Element phonemodel = (Element)item;
                                String casMSG = phonemodel.getAttribute(VALUE_STR);

                                // e.g. a value "abc;xyz" splits into two items; product "xyz"
                                // matches item 1, so okLen 1 is below 2 and this platform is
                                // returned.
                                String[] PlatformInfoItems = casMSG.split(SEMICOLON);
                                int okLen = getPlatformInfoMethods(PlatformInfoItems,
                                        isContainSystemVer, product, version, phonemodel);
                                if (okLen < PlatformInfoItems.length) {
                                    if (PlatformInfoItems.length > 0) {
                                        return ele.getAttribute(VALUE_STR);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException");
        }
        return curPlatFormInfo;
    }

    /**
     * 设置不同的平台信息
     *
     * @param context 上下文对象
     */
    public static void setPltFormInfo(Context context) {
        if (context == null) {
            Log.w(TAG, "set platfrom info error");
            return;
        }
        String pltFromInfo = getPlatformInfo(context);
        // getPlatformInfo never returns null, so an unmatched product reaches the default branch
        // with "unknown".
        switch (pltFromInfo) {
            case (PLAT_K3V3PLUS) :
                setProductPlatform(Constants.PlatformEnum.HISIK3V3PLUS);
                break;
            case (PLAT_K3V3) :
                setProductPlatform(Constants.PlatformEnum.HISIK3V3);
                break;
            case (PLAT_V8R2) :
                setProductPlatform(Constants.PlatformEnum.HISIV8R2);
                break;
            case (PLAT_8916) :
                setProductPlatform(Constants.PlatformEnum.QCOMM8916);
                break;
            case (PLAT_8909) :
                setProductPlatform(Constants.PlatformEnum.QCOMM8909);
                break;
            case (PLAT_8939) :
                setProductPlatform(Constants.PlatformEnum.QCOMM8939);
                break;
            case (PLAT_K3V5) :
                setProductPlatform(Constants.PlatformEnum.HISIK3V5);
                break;
            case (PLAT_K3V6) :
                setProductPlatform(Constants.PlatformEnum.HISIK3V6);
                break;
            case (PLAT_K3V7) :
                setProductPlatform(Constants.PlatformEnum.HISIK3V7);
                break;
            default :
                // Starts from UNKNOWN and then tests the chip type's suffix against three names; a
                // chip type matching none of them leaves UNKNOWN.
                setProductPlatform(Constants.PlatformEnum.UNKNOWN);
                String chipType = PlatformUtils.getChipType();
                if (chipType.endsWith("HISI")) {
                    setProductPlatform(Constants.PlatformEnum.HISI);
                }
                if (chipType.endsWith("QUALCOMM")) {
                    setProductPlatform(Constants.PlatformEnum.QCOMM);
                }
                if (chipType.endsWith("MTK")) {
                    setProductPlatform(Constants.PlatformEnum.MTK);
                }
                break;
        }
    }

    /**
     * is k3v3p platform
     *
     * @return return the state
     */
    public static boolean isK3V3P() {
        return getProductPlatform() == Constants.PlatformEnum.HISIK3V3PLUS;
    }

    /**
     * is k3v3 platform
     *
     * @return return the stateis
     */
    public static boolean isK3V3() {
        return getProductPlatform() == Constants.PlatformEnum.HISIK3V3;
    }

    /**
     * is v8r2
     *
     * @return true if yes
     */
    public static boolean isV8R2() {
        return getProductPlatform() == Constants.PlatformEnum.HISIV8R2;
    }

    /**
     * is 8916 platform
     *
     * @return return the state
     */
    public static boolean is8916() {
        return getProductPlatform() == Constants.PlatformEnum.QCOMM8916;
    }

    /**
     * Compares the platform stored by setPltFormInfo; false before it has run.
     */
    public static boolean is8909() {
        return getProductPlatform() == Constants.PlatformEnum.QCOMM8909;
    }

    public static boolean is8939() {
        return getProductPlatform() == Constants.PlatformEnum.QCOMM8939;
    }

    /**
     * is k3v5 platform
     *
     * @return return the state
     */
    public static boolean isK3V5() {
        return getProductPlatform() == Constants.PlatformEnum.HISIK3V5;
    }

    /**
     * 是否是Qcomm平台
     *
     * @return true 是 false 不是
     */
    public static boolean isQcomm() {
        // True only for QCOMM8916; the QCOMM, QCOMM8909 and QCOMM8939 constants give false here.
        return getProductPlatform() == Constants.PlatformEnum.QCOMM8916;
    }

    /**
     * 是否是Hisi平台
     *
     * @return true 是 false 不是
     */
    public static boolean isHisi() {
        boolean hisi = false;
        if (getProductPlatform() != null) {
            // Tests whether the constant's toString text contains "HISI", so the generic HISI
            // value and each HISI-prefixed constant count.
            hisi = getProductPlatform().toString().contains("HISI");
        }
        return hisi;
    }

    /**
     * 检查node节点是否可被访问
     *
     * @return true 可以 false 不可以
     */
    public static boolean isTpNodeCanAccess() {
        // A missing node counts as accessible; only an existing node that cannot be written
        // returns false.
        File file = new File(COMMAND_FILE_DIR);
        if (!file.exists()) {
            return true;
        }
        if (!file.canWrite()) {
            Log.e(TAG, "UTILS_WRITE_DENIED");
            return false;
        }
        return true;
    }

    /**
     * get item's name
     *
     * @param context 上下文对象
     * @param name    item key name
     * @return item's name
     */
    public static String getResString(Context context, String name) {
        if (context == null || name == null) {
            return "";
        }

        // getIdentifier returns 0 when this package has no string resource of that name, which
        // gives "".
        int resId = context.getResources().getIdentifier(name, STRING, context.getPackageName());
        if (resId > 0) {
            return context.getResources().getString(resId);
        }

        return "";
    }

    /**
     * save anti theft status
     */
    public static void saveAntiThefStatus() {
        // A class that cannot be loaded becomes null, which addInfoItem logs and ignores; an
        // UnsupportedOperationException from the reflective calls is caught here.
        Class<?> clazz = CompatUtils.getClass(ANTI_THEFT_MANAGER_CLASS_NAME).orElse(null);
        try {
            addInfoItem(clazz);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "invokeMethod getPublickey failed");
        }
    }

    private static void addInfoItem(Class<?> clazz) {
        if (clazz == null) {
            Log.w(TAG, "AntiTheftManagerEx is null");
            return;
        }

        // Nothing is recorded unless the support query returns Boolean true.
        boolean isSupported = isAntiTheftSupported(clazz);
        if (!isSupported) {
            return;
        }

        boolean isEnable = isEnable(clazz);

        // Records one item keyed isAntiTheftEnabled whose value is "true" or "false", through
        // ParametersUtils.
        Map<String, String> itemMap = new HashMap<>(CommonUtils.DEFAULT_SIZE);
        itemMap.put("itemKeyName", ITEM_KEY_VALUE);
        itemMap.put(VALUE_KEY, String.valueOf(isEnable));
        ParametersUtils.addInfoItem(itemMap);
    }

    private static boolean isAntiTheftSupported(Class<?> clazz) {
        // Called on the class with no arguments; a missing or non-Boolean result counts as false,
        // and isEnable below works the same way.
        Object result = CompatUtils.invokeMethod(ANTI_THEFT_MANAGER_METHOD_NAME, clazz, null).orElse(null);
        return (result instanceof Boolean) ? (boolean)result : false;
    }

    private static boolean isEnable(Class<?> clazz) {
        Object result = CompatUtils.invokeMethod(GET_ENABLE_METHOD_NAME, clazz, null).orElse(null);
        return (result instanceof Boolean) ? (boolean)result : false;
    }

    /**
     * 根据包名获取程序名称
     *
     * @param context     上下文对象
     * @param packageName 报名
     * @return 程序名称
     */
    public static String getProgramNameByPackageName(Context context, @Nullable String packageName) {
        // Falls back to the package name itself for a null context or a package the PackageManager
        // cannot find.
        if (context == null) {
            Log.w(TAG, "ProgramNameByPackageName error");
            return packageName;
        }
        PackageManager pm = context.getPackageManager();
        String name = packageName;
        try {
            PackageInfo packageinfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            name = packageinfo.applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            name = packageName;
        }
        return name;
    }

    /**
     * 将列表的值合成字符串
     *
     * @param stringList 列表
     * @param signal     分隔符
     * @return 字符串
     */
    public static String listToString(ArrayList<?> stringList, @Nullable char signal) {
        if (NullUtil.isNull(stringList)) {
            return "";
        }
        // Each element is followed by the separator and the final character is then dropped; e.g.
        // [1, 2] with ',' builds "1,2," and returns "1,2".
        StringBuilder result = new StringBuilder(INIT_LIST_SIZE);
        int size = stringList.size();
        for (int i = 0; i < size; i++) {
            result.append(stringList.get(i)).append(signal);
        }
        return result.toString().substring(0, result.toString().length() - 1);
    }

    /**
     * round half vaild value
     *
     * @param value original value
     * @return float result
     */
    public static float roundNumber(double value) {
        // Rounds half up to one decimal place and then narrows to float; e.g. 2.25 becomes 2.3.
        return (float) roundNumber(value, 1);
    }

    /**
     * round double vaild value
     *
     * @param value original value
     * @param scale scale of the result
     * @return double result
     */
    public static double roundNumber(double value, int scale) {
        double ret = value;

        try {
            // new BigDecimal(double) keeps the exact binary value, so 1.005 at scale 2 rounds to
            // 1.0 because it is stored slightly below 1.005; NaN or infinity throws
            // NumberFormatException and the input comes back unchanged.
            BigDecimal impl = new BigDecimal(value);
            impl = impl.setScale(scale, BigDecimal.ROUND_HALF_UP);
            ret = impl.doubleValue();
        } catch (NumberFormatException e) {
            Log.e(TAG, "roundNumber error!");
        }

        return ret;
    }

    /**
     * 获取EMUI版本号
     *
     * @return EMUI版本号
     */
    public static double getEmuiVersion() {
        String emuiVersion = SystemPropertiesEx.get(EMUI_VERSION_KEY);
        // e.g. "X_10.1.0" becomes "X 10 1 0" and splits into [X, 10, 1, 0]; the leading part is
        // always skipped.
        String[] splits = emuiVersion.replaceAll(EMUI_VERSION_SPLITTER, SPACE_STRING).split(SPACE_STRING);
        double version = 0.0;
        // Fewer than three parts, such as an empty property, leaves 0.0, which every version
        // threshold in this class treats as the oldest version.
        if (splits.length > DEFAULT_VALUE_TWO) {
            try {
                StringBuilder emuiVersionStr = new StringBuilder();
                // Joins parts 1 and 2 with a dot and appends part 3 with no dot; [X, 9, 1, 1]
                // gives 9.11, [X, 10, 0] gives 10.0, and any later parts are ignored.
                emuiVersionStr = emuiVersionStr.append(splits[1]).append(PERIOD_STRING).append(splits[2]);
                if (splits.length > DEFAULT_VALUE_THREE) {
                    emuiVersionStr = emuiVersionStr.append(splits[3]);
                }
                version = Double.parseDouble(emuiVersionStr.toString());
            } catch (NumberFormatException e) {
                Log.e(TAG, "[getEmuiVersion] get EMUI version error.");
            }
        }
        return version;
    }

    /**
     * 当前版本是否支持EMUI8
     *
     * @return true支持，false不支持
     */
    public static boolean isEmui8x() {
        double emuiVersion = getEmuiVersion();
        // Half-open range from 8.0 up to but not including 9.0, with VERSION_P reused as the 9.0
        // bound.
        return (emuiVersion >= EMUI_8_0) && (emuiVersion < VERSION_P);
    }

    /**
     * 当前版本是否支持EMUI9
     *
     * @return true支持，false不支持
     */
    public static boolean isEmuiNinex() {
        double emuiVersion = getEmuiVersion();
        // Half-open range from 9.0 up to but not including 10.0.
        return (emuiVersion >= VERSION_P) && (emuiVersion < EMUI_10_0);
    }

    /**
     * 当前版本是否支持EMUI10
     *
     * @return true支持，false不支持
     */
    public static boolean isEmuiAbove10x() {
        double emuiVersion = getEmuiVersion();
        return emuiVersion >= EMUI_10_0;
    }

    /**
     * 当前版本是否支持EMUI11
     *
     * @return true支持，false不支持
     */
    public static boolean isEmuiAbove11x() {
        double emuiVersion = getEmuiVersion();
        return emuiVersion >= EMUI_11_0;
    }

    /**
     * 是否支新版本
     *
     * @return true支持，false不支持
     */
    public static boolean isSupportNewVersion() {
        double emuiDouble = getEmuiVersion();
        // At or above 9.0; isNotificationEnable uses this to choose between its two lookup paths.
        return emuiDouble >= CommonUtils.VERSION_P;
    }

    /**
     * 是否已经锁屏
     *
     * @param context 上下文对象
     * @return true已锁屏，false未锁屏
     */
    public static boolean checkScreenIsLocked(Context context) {
        if (context == null) {
            Log.w(TAG, "check screen lock error");
            return false;
        }
        Object kmService = context.getSystemService(Context.KEYGUARD_SERVICE);
        // False when the keyguard service is absent or of another type.
        return kmService instanceof KeyguardManager &&
                ((KeyguardManager)kmService).isKeyguardLocked();
    }

    /**
     * 将数组的结果拼接
     *
     * @param strings 字符串数组
     * @param signal  分隔符
     * @return 拼接好的字符串
     */
    public static String spliceStrings(List<String> strings, @Nullable String signal) {
        // e.g. ["a", null, "b"] with "," gives "a,,b"; a null separator is concatenated as the
        // text "null", and an empty list gives "".
        if (strings == null) {
            return "";
        }

        int size = strings.size();
        String result = EMPTY_STRING;
        for (int i = 0; i < size; i++) {
            String tmp = strings.get(i);
            if (tmp == null) {
                tmp = EMPTY_STRING;
            }

            if (i == size - 1) {
                result += tmp;
            } else {
                result += tmp + signal;
            }
        }

        return result;
    }

    /**
     * get apk data dir
     *
     * @param context the context
     * @return path
     */
    public static String getAppDataDir(Context context) {
        if (context == null) {
            return null;
        }

        String currentPath;
        // Context.getDataDir exists from API 24; earlier releases use the parent of the files
        // directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 7.0及以上版本的支持支持
            currentPath = context.getDataDir().getPath();
        } else {
            currentPath = context.getFilesDir().getParent();
        }

        return currentPath;
    }

    /**
     * 是否支持系统hiview日志打印
     *
     * @return true支持 false 不支持
     */
    public static boolean isSupportHiviewLog() {
        double emuiVersion = getEmuiVersion();
        // At or above 9.1 the log is supported and below 9.0 it is not; in between, e.g. 9.0 or
        // 9.05, ro.comp.product_version decides, and containing "9.0" means unsupported.
        if (emuiVersion >= VERSION_HIVIEW_SUPPORT) {
            return true;
        }

        if (emuiVersion < VERSION_P) {
            return false;
        } else if (SystemPropertiesEx.get(COMP_PRODUCT_VERSION).contains(VERSION_P_STR)) {
            return false;
        }
        return true;
    }

    /**
     * 电池的标准容量
     *
     * @return 电池标称的设计容量
     */
    public static int chargeFullDesign() {
        // Prefers the lower-case battery node and falls back to the capitalised one; readValue
        // gives -1 when the chosen file is empty or unparsable.
        String charChargeDesignPath = "/sys/class/power_supply/battery/charge_full_design";
        if (Utils.isFileExists(charChargeDesignPath)) {
            return readValue(charChargeDesignPath);
        } else {
            return readValue(BATTERY_CHARGE_FULL_DESIGN);
        }
    }

    /**
     * 电池的实际容量
     *
     * @return 电池的实际容量
     */
    public static int chargeFull() {
        // Same node choice as chargeFullDesign, for the current full-charge value.
        String chargeFullPath = "/sys/class/power_supply/battery/charge_full";
        if (Utils.isFileExists(chargeFullPath)) {
            return readValue(chargeFullPath);
        } else {
            return readValue("/sys/class/power_supply/Battery/charge_full");
        }
    }

    private static int readValue(@NonNull String filePath) {
        int value = -1;
        // Trimmed before parsing, so surrounding whitespace or a trailing newline does not cause a
        // parse failure.
        String valueStr = Utils.readFileByChars(filePath).trim();
        if (!TextUtils.isEmpty(valueStr)) {
            try {
                value = Integer.parseInt(valueStr);
            } catch (NumberFormatException e) {
                Log.e(TAG, "parse int failed,the value = " + valueStr);
            }
        }
        return value;
    }

    /**
     * 根据包名得到应用程序版本
     *
     * @param context     上下文
     * @param packageName 包名
     * @return version
     */
    public static long getAppVersionCode(Context context, String packageName) {
        // 0 is returned for a null context, an empty package name or a package that is not
        // installed.
        long versionCode = 0L;
        if (context == null) {
            Log.e(TAG, "context is null");
            return versionCode;
        }
        if (TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "packageName is null");
            return versionCode;
        }
        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(packageName, FLAGS);
            // getLongVersionCode exists from API 28 and also carries the major version in its high
            // 32 bits; earlier releases only have the int versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "nameNotFoundException");
        }
        return versionCode;
    }

    /**
     * 判断服务应用是否已经更新
     *
     * @param context           上下文对象
     * @param appVersionCodeMax 比较的最大版本号
     * @return 是否已经更新，true表示更新，false表示未更新
     */
    public static boolean isServiceAppUpdatedByVersionCode(Context context, long appVersionCodeMax) {
        // A package that is not installed reads as 0, so it counts as not updated whenever
        // appVersionCodeMax is positive.
        final long appVersionCode = getAppVersionCode(context, "com.hihonor.phoneservice");
        if (appVersionCode < appVersionCodeMax) {
            Log.d(TAG, "appVersionCode: " + appVersionCode + ", ServiceApp is not updated");
            return false;
        }
        return true;
    }

    /**
     * 发送清除降频的广播
     *
     * @param faultId 检测故障
     * @param context 上下文对象
     */
    public static void sendClearFrequencyBroadcast(String faultId, Context context) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        } else if (TextUtils.isEmpty(faultId)) {
            Log.e(TAG, "faultId is empty");
            return;
        }
        // Sent to all users and delivered only to receivers holding the permission; result "1" is
        // the value the receiver from registerClearFrequencyBroadCast treats as success.
        Intent intent = new Intent(ARBITRATION_NOTIFY_HICURE_RESULT_ACTION);
        intent.putExtra(EXTRA_HICURE_FAULT_ID, faultId);
        intent.putExtra(KEY_REPAIR_RESULT, SUCCESS_STATUS);
        context.sendBroadcastAsUser(intent, UserHandleEx.ALL, SMART_NOFITY_PERMISSION);
    }

    /**
     * 读屏模式是否已经开启
     *
     * @param context 上下文对象
     * @return 读屏是否开启，true表示开启， false表示关闭
     */
    public static boolean isScreenReaderEnabled(Context context) {
        if (context == null) {
            return false;
        }
        // Both must hold: the accessibility switch equals 1 and the enabled-services setting
        // contains one of the two screen-reader components below.
        boolean accessibilityEnabled = Settings.Secure.getInt(
                context.getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED,
                0) == 1 ? true : false;

        if (!accessibilityEnabled) {
            return false;
        }
        String enabledServicesSetting = "";
        enabledServicesSetting = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabledServicesSetting)) {
            return false;
        }
        ComponentName goolgeTTSName = new ComponentName("com.google.android.marvin.talkback",
                "com.google.android.marvin.talkback.TalkBackService");
        ComponentName htTTSName = new ComponentName("com.bjbyhd.screenreader_huawei",
                "com.bjbyhd.screenreader_huawei.ScreenReaderService");
        // Substring tests on the colon-separated service list against each component's flattened
        // "package/class" form.
        boolean isGoogleTTSEnabled = enabledServicesSetting.contains(goolgeTTSName.flattenToString());
        boolean isHtTTSEnabled = enabledServicesSetting.contains(htTTSName.flattenToString());
        return isGoogleTTSEnabled || isHtTTSEnabled;
    }

    /**
     * 注册取消降频的广播类
     *
     * @param context 上下文对象
     * @return 注册的广播接收器
     */
    public static Optional<BroadcastReceiver> registerClearFrequencyBroadCast(Context context) {
        if (context == null) {
            Log.e(TAG, "context null");
            return Optional.empty();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ARBITRATION_NOTIFY_HICURE_RESULT_ACTION);
        // The receiver's own context parameter shadows the outer one, so preferences are edited
        // through the context the broadcast is delivered with.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (null == context || null == intent) {
                    Log.e(TAG, "context or intent is null");
                    return;
                }
                if (!ARBITRATION_NOTIFY_HICURE_RESULT_ACTION.equals(intent.getAction())) {
                    return;
                }
                String faultId = intent.getStringExtra(EXTRA_HICURE_FAULT_ID);
                String repairStatus = intent.getStringExtra(KEY_REPAIR_RESULT);
                // Only result "1" removes the fault's key from last_detect_time; other results
                // leave it, and apply writes asynchronously.
                if (SUCCESS_STATUS.equals(repairStatus)) {
                    SharedPreferences.Editor editor = context.getSharedPreferences(
                            LAST_DETECT_TIME_SHARE_PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
                    editor.remove(faultId);
                    editor.apply();
                }
            }
        };
        // Broadcasts are accepted only from senders holding the permission; the returned receiver
        // is what the caller must pass to unregisterReceiver, since this method keeps no reference
        // to it.
        context.registerReceiver(receiver, filter, SMART_NOFITY_PERMISSION, null);
        return Optional.ofNullable(receiver);
    }

    /**
     * 设置检测中断
     *
     * @param context 上下文
     * @param isError true 中断 false 未中断
     */
    public static void setDetectInterupt(Context context, boolean isError) {
        if (context == null) {
            Log.e(TAG, LOG_CONTEXT_NULL);
            return;
        }
        // Shares the file and the "interupt" key with isDetectInterupt; apply writes to disk
        // asynchronously, but later reads in this process see the new value at once.
        SharedPreferences detectRecord = context.getSharedPreferences(DETECT_INTERUPT_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = detectRecord.edit();
        editor.putBoolean("interupt", isError);
        editor.apply();
    }

    /**
     * 检测中断
     *
     * @param context 上下文
     * @return true 中断了 false 未中断
     */
    public static boolean isDetectInterupt(Context context) {
        if (context == null) {
            Log.e(TAG, LOG_CONTEXT_NULL);
            return false;
        }
        SharedPreferences detectRecord = context.getSharedPreferences(DETECT_INTERUPT_FILE_NAME, Context.MODE_PRIVATE);
        return detectRecord.getBoolean("interupt", false);
    }

    /**
     * 线程休眠
     *
     * @param millis 休眠时间，单位毫秒
     */
    public static void threadSleep(long millis) {
        try {
            // An interrupt ends the sleep early and is only logged; catching InterruptedException
            // leaves the thread's interrupted status cleared.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Log.w(TAG, "thread wait error");
        }
    }

    /**
     * 获取处理的boolean值
     *
     * @param key          关键值
     * @param defaultValue 默认值
     * @return boolean 返回值
     */
    public static boolean getSystemPropertyBoolean(String key, boolean defaultValue) {
        // Linkage errors on a device without the extension class or method are caught and leave
        // the default; the String and int variants below work the same way.
        boolean result = defaultValue;
        try {
            result = SystemPropertiesEx.getBoolean(key, defaultValue);
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, LOG_GET_PROP_ERR);
        } catch (NoSuchMethodError e) {
            Log.e(TAG, LOG_GET_PROP_ERR);
        }
        return result;
    }

    /**
     * 获取处理的String
     *
     * @param key          关键值
     * @param defaultValue 默认值
     * @return String 返回值
     */
    public static String getSystemPropertyString(String key, String defaultValue) {
        String result = defaultValue;
        try {
            result = SystemPropertiesEx.get(key, defaultValue);
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, LOG_GET_PROP_ERR);
        } catch (NoSuchMethodError e) {
            Log.e(TAG, LOG_GET_PROP_ERR);
        }
        return result;
    }

    /**
     * 获取处理的Int值
     *
     * @param key          关键值
     * @param defaultValue 默认值
     * @return int 返回值
     */
    public static int getSystemPropertyInt(String key, int defaultValue) {
        int result = defaultValue;
        try {
            result = SystemPropertiesEx.getInt(key, defaultValue);
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, LOG_GET_PROP_ERR);
        } catch (NoSuchMethodError e) {
            Log.e(TAG, LOG_GET_PROP_ERR);
        }
        return result;
    }

    /**
     * 判断包名是此手机中的系统更新应用或者入口应用程序
     *
     * @param context     上下文对象
     * @param packageName 包名
     * @return true 是系统的，false 不是系统的
     */
    public static boolean isApkNameValid(Context context, String packageName) {
        boolean ret = false;
        // Short-circuits left to right: updated system app, then app with a launcher icon, then
        // home app; a null context or package makes every check false.
        ret = isUpdateSystemApp(context, packageName) || isEntryIconApp(context, packageName)
                || isLauncherSystemApp(context, packageName);
        return ret;
    }

    /**
     * judge whether the app is update app
     *
     * @param context     context
     * @param packageName packageName
     * @return true if update
     */
    private static boolean isUpdateSystemApp(Context context, String packageName) {
        boolean isUpdateSysyem = false;
        if (context != null && packageName != null) {
            PackageManager packageManager = context.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                // Set only for a system app that has received an update; a preinstalled app never
                // updated, or a user app, gives false.
                if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    isUpdateSysyem = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.i(TAG, "PackageManager.NameNotFoundException");
            }
        }

        return isUpdateSysyem;
    }

    /**
     * judge whether the app is it's in the launcher menu,can be lauched by user
     *
     * @param context     context
     * @param packageName packageName
     * @return true if yes
     */
    private static boolean isEntryIconApp(Context context, String packageName) {
        if (context != null && packageName != null) {
            PackageManager packageManager = context.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Lists the activities matching ACTION_MAIN with CATEGORY_LAUNCHER and matches their
            // package names against the given one.
            List<ResolveInfo> homeAppList = packageManager.queryIntentActivities(mainIntent, 0);
            for (ResolveInfo resolveInfo : homeAppList) {
                if (TextUtils.equals(resolveInfo.activityInfo.packageName, packageName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * judge whether the app is launcher system app,can be lauched by user
     *
     * @param context     context
     * @param packageName packageName
     * @return true if yes
     */
    private static boolean isLauncherSystemApp(Context context, String packageName) {
        if (context != null && packageName != null) {
            PackageManager packageManager = context.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_HOME);
            // Same scan as isEntryIconApp but with CATEGORY_HOME, so it matches apps that can act
            // as the home screen.
            List<ResolveInfo> homeAppList = packageManager.queryIntentActivities(mainIntent, 0);
            for (ResolveInfo resolveInfo : homeAppList) {
                if (TextUtils.equals(resolveInfo.activityInfo.packageName, packageName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 通过包名判断应用程序的通知是否开启
     *
     * @param context     上下文对象
     * @param packageName 包名
     * @return true 通知已开启，false 通知未开启
     */
    public static boolean isNotificationEnable(Context context, String packageName) {
        boolean result = false;
        // uid stays -1 when the package is not found, and that -1 is still passed to the queries
        // below.
        int uid = -1;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().
                    getApplicationInfo(packageName, FLAGS);
            uid = applicationInfo.uid;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, packageName + "not found");
        }
        // From version 9.0 the extension notification manager is asked directly; a RemoteException
        // leaves the result false.
        if (CommonUtils.isSupportNewVersion()) {
            IHwNotificationManager hwNoficationManager = HwNotificationManagerEx.getNotificationManager();
            try {
                result = hwNoficationManager.areNotificationsEnabledForPackage(packageName, uid);
            } catch (RemoteException e) {
                Log.d(TAG, "NotificationManager RemoteException");
            }
        } else {
            // Older versions reach the hidden framework service by reflection:
            // ServiceManager.getService("notification"), then
            // INotificationManager.Stub.asInterface, then areNotificationsEnabledForPackage; a
            // failing step yields null, and anything but a Boolean ends as false.
            Class<?> serviceManagerClass = CompatUtils.getClass(
                    ANDROID_OS_SERVICE_MANAGER).orElse(null);
            Object serviceEx = CompatUtils.invokeMethod(
                    GET_SERVICE, serviceManagerClass,
                    new Object[]{"notification"}).orElse(null);
            Class<?> classStub =
                    CompatUtils.getClass(ANDROID_APP_INOTIFICATION_MANAGER_STUB).orElse(null);
            Object iNotificationManager = CompatUtils.invokeMethod(
                    AS_INTERFACE, classStub,
                    new Object[]{serviceEx}).orElse(null);
            Object obj = CompatUtils.invokeMethod(
                    ARE_NOTIFICATIONS_ENABLED_FOR_PACKAGE, iNotificationManager,
                    new Object[]{packageName, uid});
            Boolean flag = Utils.safeTypeConvert(obj, Boolean.class)
                    .orElse(false);

            result = flag;
        }

        return result;
    }

    /**
     * 获取全局设置值
     *
     * @param context      上下文对象
     * @param item         获取的项
     * @param defaultValue 默认值
     * @return 获取的全局的值
     */
    public static int getGlobalIntSetting(Context context, String item, int defaultValue) {
        // Returns the default for a null context, an empty key, or a key absent from
        // Settings.Global.
        if (NullUtil.isNull(context) || TextUtils.isEmpty(item)) {
            return defaultValue;
        }
        try {
            return Settings.Global.getInt(context.getContentResolver(), item);
        } catch (Settings.SettingNotFoundException e) {
            return defaultValue;
        }
    }

    /**
     * 当前emui版本是否满足条件
     *
     * @param emuiVer      当前的emui的版本号，参考getAndroidVersion的接口
     * @param EmuiVersion 提供的判断的条件，如 ge:EMUI4.0|gt:EMUI7.0，以|分隔，任一条件满足即可
     * @return true满足，false不满足
     */
    public static boolean isEmuiVersionEnable(String emuiVer, String EmuiVersion) {
        // Null inputs fail and an empty condition passes; otherwise the condition splits on '|',
        // and any one expression that holds makes the result true.
        if (emuiVer == null || EmuiVersion == null) {
            return false;
        }

        if ("".equals(EmuiVersion)) {
            return true;
        }

        //解析表达式
        String[] theExpress = EmuiVersion.split(SPLITOR);

        for (String curExpress : theExpress) {
            if (curExpress == null) {
                continue;
            }

            //实现每个表达式的计算结果，如果某个分量满足，认为满足条件
            if (parseEmuiExpress(emuiVer, curExpress)) {
                return true;
            }
        }

        return false;
    }

    private static boolean parseEmuiExpress(String emuiVer, String curExpress) {
        try {
            //得到当前手机的version
            double realEMUI = Double.parseDouble(emuiVer);
            //解析表达式
            String[] tempExpress = curExpress.split(EXPRESS_SPLITOR);

            //合法的表达式个数为2
            if (tempExpress.length < EXPRESS_LEGAL_LEN) {
                // Text with no ':' cannot be an operator and version pair and fails.
                return false;
            }

            //解析当前表达式
            //移除EMUI header
            String standardEmui = tempExpress[EMUI_INDEX].replace(EMUI_STR, "");
            // e.g. emuiVer "10.1" with operator ge and version text 10.0 gives 10.1 >= 10.0, which
            // is true; a non-numeric version part throws NumberFormatException, caught below as
            // false.
            double standardVersion = Double.parseDouble(standardEmui);
            String realEmuiStr = String.valueOf(realEMUI);

            switch (tempExpress[OPERATOR_INDEX]) {
                case LOGIC_TYPE_EQ:
                    // eq and ne compare text, not numbers: the device side is
                    // String.valueOf(double), so a stated "10" never equals 10.0 while "10.0"
                    // does. The other operators compare numerically.
                    return realEmuiStr.equals(standardEmui);
                case LOGIC_TYPE_NE:
                    return !realEmuiStr.equals(standardEmui);
                case LOGIC_TYPE_GE:
                    return realEMUI >= standardVersion;
                case LOGIC_TYPE_GT:
                    return realEMUI > standardVersion;
                case LOGIC_TYPE_LT:
                    return realEMUI < standardVersion;
                case LOGIC_TYPE_LE:
                    return realEMUI <= standardVersion;
                default:
            }
            // An operator that is none of the six cases falls through to false.
            return false;

        } catch (NumberFormatException e) {
            Log.e(TAG, "convert emuiVer to double error");
            return false;
        }
    }

    /**
     * 当前是否为超级省电模式
     *
     * @return true 是超级省电模式，false 非超级省电模式
     */
    public static boolean isPowerSavingMode() {
        // True whenever the version is below 11.0; from 11.0 on it follows the
        // hw_mc.power.powersaving_mode property, defaulting to false.
        return (!isEmuiAbove11x()) || (SystemPropertiesEx.getBoolean(RO_POWER_SAVING_MODE, false));
    }

    /**
     * WifiAP 的状态
     */
    public enum WifiApState {
        /**
         * disabling
         */
        WIFI_AP_STATE_DISABLING,

        /**
         * disabled
         */
        WIFI_AP_STATE_DISABLED,

        /**
         * enabling
         */
        WIFI_AP_STATE_ENABLING,

        /**
         * ap state enable
         */
        WIFI_AP_STATE_ENABLED,

        /**
         * ap state fail
         */
        WIFI_AP_STATE_FAILED
    }

    /**
     * 测试结果，若正常返回0，异常返回1，不支持返回-3，未检测返回-1
     */
    public static int checkTestResult(final int testResult, final int ddtTestResult) {
        //注意：测试结果0、1、-3；先判断1和-3，1优先级高于-3；都不为1或-3，再判断0
        //如果测试结果为1，上报1
        if ((testResult == 1) || (ddtTestResult == 1)) {
            return 1;
            //如果测试结果为-3，上报-3
        } else if ((testResult == -3) || (ddtTestResult == -3)) {
            return -3;
            //其余情况上报结果为0
        } else if ((testResult == 0) || (ddtTestResult == 0)) {
            return 0;
        }
        // Reached only when neither input is 1, -3 or 0; worked cases: (0, -3) gives -3, (1, -3)
        // gives 1, (-1, 0) gives 0, and (-1, 5) gives -1.
        return -1;
    }
}
