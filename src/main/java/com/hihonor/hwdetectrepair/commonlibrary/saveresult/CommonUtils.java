/*
 * Static helpers for device checks: they read system properties, sysfs nodes, package and settings
 * data, and shared preferences, and write some of these back. restoreSystemStates reads the saved
 * airplane, radio, location and brightness states from the "current_preferences" file and
 * reapplies them. resetSharedPrefs clears the per-test counter files and zeroes the timing keys in
 * that same file. setPltFormInfo must run before the isK3V3, is8916 or isHisi style queries,
 * because it alone fills the shared static platform value by matching the product name against the
 * platform_info.xml asset; until then that value is null and every such query returns false.
 * sendClearFrequencyBroadcast and registerClearFrequencyBroadCast work as a pair: a successful
 * repair broadcast removes that fault id's entry from the "last_detect_time" preferences.
 */
package com.hihonor.hwdetectrepair.commonlibrary.saveresult;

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
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Xml;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileOpenHelper;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ParseUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SystemOriginalState;
import com.hihonor.hwdetectrepair.commonlibrary.utils.XmlParseHelper;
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
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Has only a private constructor and static members; the mutable state shared across calls is the
 * platform value set by setPltFormInfo and the flag written by setNeedLogSwitch.
 */
public class CommonUtils {
    /**
     * 0
     */
    private static final int OPERATOR_INDEX = 0;
    /**
     * An expression such as "ge:EMUI9.1" must split on EXPRESS_SPLITOR into at least this many
     * parts, with the operator at OPERATOR_INDEX and the version at EMUI_INDEX; shorter clauses
     * never match.
     */
    private static final int EXPRESS_LEGAL_LEN = 2;
    /**
     * Compare results that parseEmuiExpress tests against: it treats 1 as higher, 0 as equal and
     * -1 as lower; any other value satisfies only the "ne" operator.
     */
    private static final int HIGHER_VERSION = 1;
    private static final int EQUAL_VERSION = 0;
    private static final int LOWER_VERSION = -1;
    private static final String ITEM_KEY_VALUE = "isAntiTheftEnabled";
    private static final String LOGIC_TYPE_GT = "gt";
    private static final String LOGIC_TYPE_LT = "lt";
    private static final String LOGIC_TYPE_GE = "ge";
    private static final String LOGIC_TYPE_LE = "le";
    private static final String LOGIC_TYPE_EQ = "eq";
    private static final String LOGIC_TYPE_NE = "ne";
    private static final String EXPRESS_SPLITOR = ":";
    /**
     * 1
     */
    private static final int EMUI_INDEX = 1;
    private static final String EMUI_STR = "EMUI";
    private static final String EMUI_VERSION_KEY = "ro.build.version.emui";
    /**
     * 反射用的类名和方法名
     */
    private static final String ANDROID_OS_SERVICE_MANAGER = "android.os.ServiceManager";
    private static final String GET_ENABLE_METHOD_NAME = "getEnable";
    private static final String ANTI_THEFT_MANAGER_METHOD_NAME = "isAntiTheftSupported";
    private static final String AS_INTERFACE = "asInterface";
    private static final String GET_SERVICE = "getService";
    private static final String ANDROID_APP_INOTIFICATION_MANAGER_STUB = "android.app.INotificationManager$Stub";
    private static final String ARE_NOTIFICATIONS_ENABLED_FOR_PACKAGE = "areNotificationsEnabledForPackage";
    private static final String TAG = "DDTUtils";
    private static final String DETECT_INTERUPT_FILE_NAME = "detect_interupt_file_name";
    private static final String LAST_DETECT_TIME_SHARE_PREF_FILE_NAME = "last_detect_time";
    private static final String ARBITRATION_NOTIFY_HICURE_RESULT_ACTION = "huawei.intent.action.HICURE_RESULT";
    private static final String EXTRA_HICURE_FAULT_ID = "extra_fault_id";
    private static final String KEY_REPAIR_RESULT = "repair_result";
    private static final String SMART_NOFITY_PERMISSION = "huawei.permission.SMART_NOTIFY_FAULT";

    /**
     * Divisor applied to the bms design-capacity node in getBatteryCapacityDesign, so a reading of
     * 4000000 becomes 4000.
     */
    private static final int DEFAULT_QUALCOMM_VALUE = 1000;
    private static final String DEFAULT_CHARSET = "utf-8";
    private static final String STRING = "string";
    private static final int DEFAULT_SIZE = 128;
    private static final String ANTI_THEFT_MANAGER_CLASS_NAME = "com.huawei.android.os.AntiTheftManagerEx";
    private static final String VALUE_KEY = "Value";
    /**
     * Regex character class matching ']', '_' or '.'; getEmuiVersion and getEmuiVersionStr turn
     * each one into a space before splitting, so "A_9.1.0" becomes "A 9 1 0".
     */
    private static final String EMUI_VERSION_SPLITTER = "[\\]_.]";
    /**
     * The pipe is escaped because String.split takes a regex; it separates alternative clauses in
     * isEmuiVersionEnable.
     */
    private static final String SPLITOR = "\\|";
    /**
     * Together with DEFAULT_APPARATUS_MAX_VALUE this scales setScreenBrightness: 255 / (255 * 255)
     * equals 1/255, which maps a 0-255 input onto the 0.0-1.0 window brightness range.
     */
    private static final float DEFAULT_SCREEN_BRIGHTNES = 255.0f;
    /**
     * Also the value that the two-argument getPartialApparatusValue returns when there is no
     * context, which is different from the 0 it returns for a missing key.
     */
    private static final int DEFAULT_APPARATUS_MAX_VALUE = 255;
    private static final String SERIALNO = "ro.serialno";
    private static final String ROOT_SERIALNO = "ro.boot.serialno";
    private static final String PLAT_8916 = "8916";
    private static final String PLAT_8909 = "8909";
    private static final String PLAT_8939 = "8939";
    private static final String PLAT_K3V3PLUS = "K3V3PLUS";
    private static final String PLAT_K3V3 = "K3V3";
    private static final String PLAT_K3V5 = "K3V5";
    private static final String PLAT_K3V6 = "K3V6";
    private static final String PLAT_K3V7 = "K3V7";
    private static final String PLAT_V8R2 = "V8R2";
    private static final String MSM = "msm";
    private static final String UNKNOWN = "unknown";
    private static final String EMPTY_STRING = "";
    private static final String HUAWEI = "huawei ";
    /**
     * Matches a single carriage return or line feed; readNodeValue removes only the first one via
     * replaceFirst.
     */
    private static final String REGEX = "\\r|\\n";
    private static final String PLATFORM_INFO_FILE_NAME = "platform_info.xml";
    private static final String PLATFORM_ELEMENT_TAG = "platform";
    private static final String VALUE_STR = "value";
    private static final String PHONE_MODEL_ELEMENT_NAME = "phonemodel";
    private static final String EXCEPT = "except";
    /**
     * 分号分隔符
     */
    private static final String SEMICOLON = ";";
    private static final int DEFAULT_INT_VALUE = -1;
    private static final String HI = "hi";

    public static final double EMUI8_1 = 8.1;
    public static final double EMUI9_1 = 9.1;

    private static final String MMI_TEST_PACKAGE = "com.huawei.android.manufacture.MMITestCustEx";
    private static final String METHON_NAME = "getCapacitanceTestResult";
    private static final String RO_POWER_SAVING_MODE = "hw_mc.power.powersaving_mode";

    private static final String SPACE_STRING = " ";
    private static final String PERIOD_STRING = ".";
    /**
     * Regex for '_' or '-', used by getRefxmlName to cut the lower-case product name into parts.
     */
    private static final String SPLITTER = "_|-";
    private static final String STRING_FILE_XML = ".xml";
    private static final String COMP_PRODUCT_VERSION = "ro.comp.product_version";
    private static final String COMMAND_FILE_DIR = "/sys/touchscreen/command";
    private static final String BMS_CHARGE_FULL_DESIGN = "/sys/class/power_supply/bms/charge_full_design";
    private static final String BATTERY_CHARGE_FULL_DESIGN = "/sys/class/power_supply/Battery/charge_full_design";

    private static final int DEFAULT_VALUE = -1;
    private static final int DEFAULT_VALUE_ONE = 1;
    private static final int DEFAULT_VALUE_TWO = 2;
    private static final int DEFAULT_VALUE_THREE = 3;
    private static final int DEFAULT_VALUE_TEN = 10;
    private static final int FLAGS = 0;
    private static final String NAME_TAG = "name";
    private static final int TASK_ITEMS_LIST_SIZE = 38;
    private static final int INIT_LIST_SIZE = 38;
    private static final String TYPE_TAG = "type";
    private static final String PACKAGE_NAME_PREFIX = "com.";
    private static final String TASK_ITEM_TAG = "TaskItem";
    private static final String TASK_ITEM_NAME = "ordered_detect_items.xml";
    private static final String VALUE_REPAIR_MODE_OPEN = "true";
    private static final String SUCCESS_STATUS = "1";
    private static final String WIFI_AP_STATE_STR = "getWifiApState";
    private static final String REPAIRMODE_PAMA = "persist.sys.RepairMode";
    private static final String STRING_UNDERLINE = "_";
    private static final String STRING_LINE = "-";
    private static final String STRING_EMPTY = "";

    private CommonUtils() {
    }

    private static boolean sIsNeedLog = true;
    /**
     * Written only by setPltFormInfo through setProductPlatform; it stays null until that runs, so
     * each platform query returns false before then.
     */
    private static Constants.PlatformEnum sProductPlatform;

    public static final double VERSION_P = 9.0;
    private static final String VERSION_P_STR = "9.0";
    private static final double VERSION_HIVIEW_SUPPORT = 9.1;

    /**
     * emui10.0版本
     */
    public static final double EMUI_10_0 = 10.0;
    /**
     * emui10.1版本
     */
    public static final double EMUI_10_1 = 10.1;
    /**
     * emui11.0版本
     */
    public static final double EMUI_11_0 = 11.0;
    /**
     * emui8.0版本
     */
    public static final double EMUI_8_0 = 8.0;

    /**
     * 查询RepairMode
     *
     * @return 单板的维修状态
     */
    public static String getRepairMode() {
        return SystemPropertiesEx.get(REPAIRMODE_PAMA);
    }

    /**
     * 查询RepairMode
     *
     * @return 是否RepairMode
     */
    public static boolean isRepairMode() {
        // The comparison ignores case, so "TRUE" also counts; a null property value gives false
        // because equalsIgnoreCase(null) is false.
        return VALUE_REPAIR_MODE_OPEN.equalsIgnoreCase(getRepairMode());
    }

    public static Constants.PlatformEnum getProductPlatform() {
        return sProductPlatform;
    }

    private static void setProductPlatform(Constants.PlatformEnum platform) {
        sProductPlatform = platform;
    }

    public static void setNeedLogSwitch(boolean needLog) {
        sIsNeedLog = needLog;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 检测结束后，恢复状态,在公共库提供默认的状态恢复机制，
     * 飞行模式，蓝牙，GPS，WIFI，亮度 如果恢复异常，则输出错误信息
     *
     * @param context 全局上下文
     */
    public static void restoreSystemStates(Context context) {
        // Reads nothing itself; the five setters below each read their own saved key from
        // "current_preferences" through Utils or getPartialApparatusValue.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_RESTORE_STATE_CONTEXT_NULL");
            return;
        }
        SharedPreferences preferenceXml = context.getSharedPreferences("current_preferences", Context.MODE_PRIVATE);
        if (preferenceXml == null) {
            Log.e(TAG, "ERROR CODE : UTILS_RESTORE_STATE_PREFS_NULL");
            return;
        }
        // Order is airplane mode, Bluetooth, Wi-Fi, GPS, then brightness. Airplane mode is only
        // ever switched on here, never off, so a device whose saved airplane status is false keeps
        // its current airplane state.
        setAirPlaneMode(context);
        setBluetoothState(context);
        setWifiState(context);
        setGpsState(context);
        setBrightness(context);
    }

    private static void setBrightness(Context context) {
        // The two-argument getPartialApparatusValue returns 0 for a key that was never saved, so a
        // missing brightness also takes the auto-brightness branch. For example, a saved value of
        // 0 with auto status false still enables auto mode, while a saved 120 is handed to
        // Utils.setAppBrightness as a manual level.
        int brightnessValue = getPartialApparatusValue(context, "brightness_original_value");
        if (Utils.isPartialApparatusSate(context, "autobrightness_original_status") || brightnessValue == 0) {
            startAutoBrightness(context.getContentResolver());
        } else {
            // 使用保存的亮度值进行恢复
            Utils.setAppBrightness(context.getContentResolver(), brightnessValue);
        }
    }

    private static void setGpsState(Context context) {
        // The GPS, Wi-Fi and Bluetooth setters each pass the saved boolean straight to
        // SystemOriginalState, turning the feature on or off to match.
        if (Utils.isPartialApparatusSate(context, "gps_original_status")) {
            SystemOriginalState.setGpsState(context, true);
        } else {
            SystemOriginalState.setGpsState(context, false);
        }
    }

    private static void setWifiState(Context context) {
        if (Utils.isPartialApparatusSate(context, "wifi_original_status")) {
            SystemOriginalState.setWifiState(context, true);
        } else {
            SystemOriginalState.setWifiState(context, false);
        }
    }

    private static void setBluetoothState(Context context) {
        if (Utils.isPartialApparatusSate(context, "bt_original_status")) {
            SystemOriginalState.setBluetoothState(context, true);
        } else {
            SystemOriginalState.setBluetoothState(context, false);
        }
    }

    private static void setAirPlaneMode(Context context) {
        if (Utils.isPartialApparatusSate(context, "airplane_original_status")) {
            Utils.setAirPlaneMode(context, 1);
        }
    }

    /**
     * 获取指定信息
     *
     * @param context      全局上下文引用
     * @param sharedPrefer 指定寄存器
     * @param defaultValue 默认值
     * @return 指定信息，未取到时返回默认值
     */
    public static int getPartialApparatusValue(Context context, @NonNull String sharedPrefer, int defaultValue) {
        // Returns defaultValue both when context is null and when the key is absent, unlike the
        // two-argument overload, which uses different fallbacks for those two cases.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GET_STATE_CONTEXT_NULL");
            return defaultValue;
        }
        SharedPreferences preferenceXml = context.getSharedPreferences("current_preferences", Context.MODE_PRIVATE);
        if (preferenceXml == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GET_STATE_PREFS_NULL");
            return defaultValue;
        }
        return preferenceXml.getInt(sharedPrefer, defaultValue);
    }

    /**
     * Wi-Fi是否打开
     *
     * @param context 上下文
     * @return true打开、false关闭
     */
    public static boolean isWifiEnable(Context context) {
        if (context == null) {
            return false;
        }
        Object manager = context.getSystemService(Context.WIFI_SERVICE);
        if (manager instanceof WifiManager) {
            return ((WifiManager) manager).isWifiEnabled();
        }
        return false;
    }

    /**
     * Wi-Fi AP是否打开
     *
     * @param context 上下文
     * @return true打开、false关闭
     */
    public static boolean isWifiApEnable(Context context) {
        if (context == null) {
            return false;
        }
        Object manager = context.getSystemService(Context.WIFI_SERVICE);
        if (manager instanceof WifiManager) {
            WifiManager wifiManager = (WifiManager) manager;
            try {
                // getWifiApState is looked up by reflection on the runtime WifiManager class; any
                // lookup or call failure is logged and reported as false.
                Method getWifiApState = wifiManager.getClass().getMethod(WIFI_AP_STATE_STR);
                // 通过reflect来判断Ap是否打开
                Object state = getWifiApState.invoke(wifiManager);
                // A non-Integer result falls back to 10, and codes above 10 are reduced by 10, so
                // both a raw 3 and a raw 13 land on index 3, WIFI_AP_STATE_ENABLED. The fallback
                // 10 is not above 10, so it stays 10, fails the range check and yields false.
                int code = state instanceof Integer ? (Integer) state : 10;
                if (code > 10) {
                    code -= 10;
                }
                int size = WifiApState.class.getEnumConstants().length;
                // With five enum constants, only codes 1 to 4 survive as an index; 0, negative
                // values and anything larger become DEFAULT_VALUE, and only index 3 gives true.
                code = (code > 0 && code < size) ? code : DEFAULT_VALUE;
                return (code != DEFAULT_VALUE) && WifiApState.class.getEnumConstants()[code]
                        == WifiApState.WIFI_AP_STATE_ENABLED;
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "Wifi Ap Enable No Such");
                return false;
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Wifi Ap Enable Illegal Access");
                return false;
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Wifi Ap Enable Invocation Target");
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 获取指定信息
     *
     * @param context      全局上下文引用
     * @param sharedPrefer 指定寄存器
     * @return 指定信息，未保存时为0
     */
    public static int getPartialApparatusValue(Context context, @NonNull String sharedPrefer) {
        // The fallback depends on the cause: 255 (DEFAULT_APPARATUS_MAX_VALUE) when there is no
        // context or preferences object, 0 when the key is simply missing. setBrightness relies on
        // that 0 to choose auto brightness.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GET_STATE_CONTEXT_NULL");
            return DEFAULT_APPARATUS_MAX_VALUE;
        }
        SharedPreferences preferenceXml = context.getSharedPreferences("current_preferences", Context.MODE_PRIVATE);
        if (preferenceXml == null) {
            Log.e(TAG, "ERROR CODE : UTILS_GET_STATE_PREFS_NULL");
            return DEFAULT_APPARATUS_MAX_VALUE;
        }
        return preferenceXml.getInt(sharedPrefer, 0);
    }

    /**
     * 利用外部存储空间，判断SDcard是否挂载 是true 否则false
     *
     * @return 返回状态值
     */
    public static boolean checkSdcardIfMounted() {
        // 利用外部存储空间，判断SDcard是否挂载
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    /**
     * 根据产品名生成参考xml文件名
     *
     * @return xml文件名
     */
    public static String getRefxmlName() {
        // Splits on '_' or '-'. With three or more parts, the first two are joined by an
        // underscore; otherwise only the first part is used. For example "ab-cd-ef" gives
        // "ab_cd.xml", while "ab-cd" (two parts) gives "ab.xml".
        String[] names = Utils.getProductNameToLower().split(SPLITTER);
        if (names.length > DEFAULT_VALUE_TWO) {
            return names[0] + STRING_UNDERLINE + names[1] + STRING_FILE_XML;
        }
        return names[0] + STRING_FILE_XML;
    }

    /**
     * 读取系统属性中的sn，读取不到时依次尝试Build.getSerial和ro.boot.serialno
     *
     * @return 返回sn
     */
    public static String getPropSn() {
        // Three sources are tried in order: the ro.serialno property, Build.getSerial, then
        // ro.boot.serialno. Build.getSerial throws SecurityException without the needed
        // permission; that is caught so the last property is still tried, and its value is
        // returned without further checks.
        String sn = SystemPropertiesEx.get(SERIALNO);
        if (NullUtil.isNull(sn)) {
            try {
                sn = Build.getSerial();
            } catch (SecurityException e) {
                Log.e(TAG, "Security exception");
            }
        }
        return NullUtil.isNull(sn) ? SystemPropertiesEx.get(ROOT_SERIALNO) : sn;
    }

    /**
     * FullScreen 反射获取Prange值
     *
     * @param context 全局上下文指针
     * @return 返回结果
     */
    public static int reflectGetPrangeResult(@Nullable Context context) {
        if (context == null) {
            Log.w(TAG, "reflectGetPrangeResult input is null");
            return DEFAULT_INT_VALUE;
        }
        try {
            // The touchscreen command node is checked first; if it exists but is not writable, the
            // capacitance test is skipped and -1 is returned.
            if (!isTpNodeCanAccess()) {
                return DEFAULT_INT_VALUE;
            }
            Class<?> mmiTest = Class.forName(MMI_TEST_PACKAGE);
            Method getCapacitanceTestResult = mmiTest.getMethod(METHON_NAME, Context.class);
            // The method is invoked with the Class object as receiver, which works for a static
            // method because the receiver is ignored; the text of the result is parsed by
            // ParseUtils.parseInt. Each caught failure, including a missing native library
            // surfacing as UnsatisfiedLinkError, ends in -1.
            Object result = getCapacitanceTestResult.invoke(mmiTest, context);
            return ParseUtils.parseInt(result.toString());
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
        return DEFAULT_INT_VALUE;
    }

    /**
     * 判断文件是否存在，如果不存在，则创建文件
     *
     * @param fileName 文件名称
     * @return 返回文件是否创建成功
     */
    public static Optional<File> createFile(String fileName) {
        if (fileName == null) {
            Log.w(TAG, "file name null");
            return Optional.empty();
        }
        File file = null;
        try {
            // new File does not fail for a non-null name, so the returned Optional holds the File
            // even when createNewFile or the IOException path left nothing on disk; callers should
            // check exists(). An existing file is left untouched.
            file = new File(fileName);
            if (!file.exists()) {
                normalizerFileName(fileName, file);
                file.createNewFile();
            }
        } catch (IOException e) {
            Log.e(TAG, "[createFile] IOException");
        }
        return Optional.ofNullable(file);
    }

    private static void normalizerFileName(String fileName, File file) {
        // Parent directories are created only when the NFKC-normalised name contains the path
        // separator. mkdirs also returns false when the directories already exist; in that case
        // only the warning is logged and createNewFile still runs.
        if (Normalizer.normalize(fileName, Normalizer.Form.NFKC).contains(File.separator)) {
            if (!file.getParentFile().mkdirs()) {
                Log.w(TAG, "dir make failure");
            }
        }
    }

    /**
     * 默认情况下的状态重置，本函数专门提供给公共库的状态相关的属性进行重置，
     * 各个业务状态的重置，可以按照各自的业务，自行进行重置
     *
     * @param context 上下文
     */
    public static void resetSharedPrefs(Context context) {
        if (context == null) {
            Log.e(TAG, "ERROR CODE : UTILS_CONTEXT_NULL");
            return;
        }
        // 删除寄存器存储中的值
        context.getSharedPreferences("ddt_test_times", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("ddt_fail_times", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("ddt_extra_string", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("ddt_adv_string", Context.MODE_PRIVATE).edit().clear().commit();
        Utils.setPreferenceValue(context, "current_preferences",
                "test_finish_flag", 0);
        Utils.setPreferenceLongValue(context, "current_preferences",
                "ddt_test_duration", 0);
        Utils.setPreferenceLongValue(context, "current_preferences",
                "ddt_test_start_time", 0);
        Utils.setPreferenceLongValue(context, "current_preferences",
                "ddt_test_end_time", 0);
    }

    /**
     * 设置屏幕亮度
     *
     * @param activity   当前活动对象
     * @param brightness 亮度大小 0-255
     */
    public static void setScreenBrightness(Activity activity, int brightness) {
        if (activity == null) {
            Log.w(TAG, "screen brightness activity null");
            return;
        }
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        // The factor reduces to brightness / 255, so 255 gives 1.0 and 128 gives about 0.502. The
        // value applies only to this activity's window, not to the system brightness setting.
        layoutParams.screenBrightness = brightness * (DEFAULT_SCREEN_BRIGHTNES / (DEFAULT_APPARATUS_MAX_VALUE * DEFAULT_APPARATUS_MAX_VALUE));
        activity.getWindow().setAttributes(layoutParams);
    }

    /**
     * 设置背光为自动调节亮度
     *
     * @param contentResolver 配置管理器
     */
    public static void startAutoBrightness(@NonNull ContentResolver contentResolver) {
        // Writes SCREEN_BRIGHTNESS_MODE in the system settings, which affects the whole device
        // rather than one window; the stored manual level is left as it is.
        if (contentResolver == null) {
            return;
        }
        // 设置系统亮度为自动调节亮度
        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    /**
     * 获取电池的设计容量
     *
     * @param defaultValue 默认值
     * @return 返回设计容量
     */
    public static int getBatteryCapacityDesign(int defaultValue) {
        if ("QUALCOMM".equals(PlatformUtils.getChipType())) {
            // The sysfs node read depends on PlatformUtils.getChipType. One chip type reads the
            // bms node and divides by 1000, so 4000000 becomes 4000; the other reads the Battery
            // node unchanged. Any other chip type gets defaultValue without a read.
            return readNodeValue(BMS_CHARGE_FULL_DESIGN, defaultValue) / DEFAULT_QUALCOMM_VALUE;
        }
        if ("HISI".equals(PlatformUtils.getChipType())) {
            return readNodeValue(BATTERY_CHARGE_FULL_DESIGN, defaultValue);
        }
        return defaultValue;
    }

    private static int readNodeValue(String path, @Nullable int defaultValue) {
        if (path == null) {
            return defaultValue;
        }
        String result = FileOpenHelper.readFileWithoutNewLine(path);
        if (!TextUtils.isEmpty(result)) {
            try {
                // Only the first CR or LF is stripped before parsing. Text containing spaces or
                // other characters makes parseInt throw, and that is turned into defaultValue, as
                // is empty content.
                return Integer.parseInt(result.replaceFirst(REGEX, EMPTY_STRING));
            } catch (NumberFormatException ioException) {
                Log.e(TAG, "buffReader IOException: ");
                return defaultValue;
            }
        }
        return defaultValue;
    }

    private static boolean getProductInfo(@NonNull StringBuilder productNameBuilder, @NonNull StringBuilder roProductNameStr) {
        String roProductName = Utils.getRoProductName();
        boolean isHisiorQual;
        // Decides how asset entries will be matched. When the ro product name contains "unknown"
        // or starts with "hi" or "msm", the lower-case system version is used and the returned
        // flag selects substring matching. Otherwise the HUAWEI prefix is removed and the rest is
        // split on '-': "ab-cd" yields "ab" as the name for exact matching and "cd" as the suffix
        // checked against except lists.
        if (roProductName.contains(UNKNOWN) || roProductName.startsWith(HI) || roProductName.startsWith(MSM)) {
            productNameBuilder.append(DeviceInfo.getSystemVersionToLowerCase());
            isHisiorQual = true;
        } else {
            String[] value = roProductName.replace(HUAWEI, EMPTY_STRING).split(STRING_LINE);
            productNameBuilder.append(value[0]);
            if (value.length > 1) {
                roProductNameStr.append(value[1]);
            }
            isHisiorQual = false;
        }
        return isHisiorQual;
    }

    private static String getPlatformInfo(Context context) {
        if (context == null) {
            return UNKNOWN;
        }
        // 当前产品的系统版本号
        StringBuilder productNameBuilder = new StringBuilder();
        StringBuilder roProductNameStr = new StringBuilder();
        boolean isHisiorQual = getProductInfo(productNameBuilder, roProductNameStr);
        InputStream inputStream = null;
        try {
            // platform_info.xml in the app's assets holds platform elements, each with phonemodel
            // children whose value attribute is a ';'-separated list. The first phonemodel in
            // document order with a matching item decides, and its parent platform's value
            // attribute is returned. No match, a failed parser init or an IOException gives
            // "unknown".
            inputStream = context.getResources().getAssets().open(PLATFORM_INFO_FILE_NAME);
            boolean initOk = XmlParseHelper.initXmlParseByPath(inputStream, context);
            if (!initOk) {
                return UNKNOWN;
            }

            // 获取文档结构
            Document document = XmlParseHelper.getDocument();
            NodeList platformNodeList = document.getElementsByTagName(PLATFORM_ELEMENT_TAG);
            int platformNodeListCount = platformNodeList.getLength();
            for (int i = 0; i < platformNodeListCount; i++) {
                // 获取平台的元素节点
                Node platformNode = platformNodeList.item(i);
                if (!(platformNode instanceof Element)) {
                    continue;
                }
                Element platformElement = (Element) platformNode;

                // 获取一个子平台
                NodeList phonemodelNodeList = platformElement.getElementsByTagName(PHONE_MODEL_ELEMENT_NAME);
                int phonemodelNodeListCount = phonemodelNodeList.getLength();
                for (int j = 0; j < phonemodelNodeListCount; j++) {
                    Node phoneModelNode = phonemodelNodeList.item(j);
                    if (!(phoneModelNode instanceof Element)) {
                        continue;
                    }
                    Element phoneModelElement = (Element) phoneModelNode;

                    String phoneModelTag = phoneModelElement.getAttribute(VALUE_STR);
                    String[] items = phoneModelTag.split(SEMICOLON);

                    // 获取获取本文件中对应平台的匹配情况
                    int itemIndex = getPlatformInfoMethods(items, isHisiorQual, productNameBuilder, roProductNameStr, phoneModelElement);
                    // 如果平台信息有匹配，返回对于的平台字符串
                    if (itemIndex < items.length && items.length > 0) {
                        // getPlatformInfoMethods returns items.length when nothing matched, so an
                        // index below the length is a hit. For example, items ["a","b"] matching
                        // on "b" return 1, and this platform wins.
                        return platformElement.getAttribute(VALUE_STR);
                    }
                }
            }
            return UNKNOWN;
        } catch (IOException e) {
            Log.e(TAG, "IOException");
            return UNKNOWN;
        }
    }

    private static int getPlatformInfoMethods(String[] items, boolean isHisiorQual, StringBuilder productNameBuilder,
                                              StringBuilder roProductNameStr, Element phoneModelElement) {
        if (items == null || phoneModelElement == null) {
            return 0;
        }
        // Linear scan that stops at the first item getInfoMethods accepts and returns its index,
        // or items.length when none is accepted.
        int itemIndex = 0;
        while (itemIndex < items.length) {
            if (getInfoMethods(items[itemIndex], isHisiorQual, productNameBuilder, roProductNameStr, phoneModelElement)) {
                break;
            }
            itemIndex++;
        }
        return itemIndex;
    }

    private static boolean getInfoMethods(String items, boolean isHisiorQual, StringBuilder productNameBuilder,
                                          StringBuilder roProductNameStr, Element phoneModelElement) {
        // In exact mode (flag false) an item must equal the product name. A phonemodel without an
        // except attribute then matches at once. With one, its ';'-separated entries are tested as
        // substrings of the ro name suffix; any hit rejects the item, and matching continues with
        // later items and elements.
        if (!isHisiorQual && productNameBuilder.toString().equals(items)) {
            // 判断是否有例外机型，如果平台信息匹配，但是其机型是例外机型，则继续进行平台匹配
            if (!phoneModelElement.hasAttribute(EXCEPT)) {
                return true;
            }
            String exceptTag = phoneModelElement.getAttribute(EXCEPT);
            String[] exceptItems = exceptTag.split(SEMICOLON);
            int exceptIndex = 0;
            while (exceptIndex < exceptItems.length) {
                if (roProductNameStr.toString().contains(exceptItems[exceptIndex])) {
                    break;
                }
                exceptIndex++;
            }
            // The loop reached the end of the except list without a hit, so the suffix is not
            // excluded. For example, suffix "cd" with except "xy;zz" matches, but with except
            // "c;zz" it does not.
            if (exceptIndex == exceptItems.length && exceptItems.length > 0) {
                return true;
            }
        } else {
            // In substring mode (flag true) the item only has to appear inside the system version.
            // In exact mode, a name that is not equal also arrives here, logs and returns false.
            if (isHisiorQual && productNameBuilder.toString().contains(items)) {
                return true;
            }
            Log.e(TAG, "PlatformInfoMethods");
        }
        return false;
    }

    /**
     * 当前的平台信息
     *
     * @param context 上下文
     */
    public static void setPltFormInfo(Context context) {
        if (context == null) {
            Log.w(TAG, "set platfrom info error");
            return;
        }
        // Maps the string from getPlatformInfo to an enum constant. The switch compares
        // case-sensitively, so only the exact strings held in the PLAT_ constants are recognised.
        switch (getPlatformInfo(context)) {
            case PLAT_8916:
                CommonUtils.setProductPlatform(Constants.PlatformEnum.QCOMM8916);
                break;
            case PLAT_8909:
                CommonUtils.setProductPlatform(Constants.PlatformEnum.QCOMM8909);
                break;
            case PLAT_8939:
                CommonUtils.setProductPlatform(Constants.PlatformEnum.QCOMM8939);
                break;
            case PLAT_K3V5:
                CommonUtils.setProductPlatform(Constants.PlatformEnum.HISIK3V5);
                break;
            case PLAT_K3V6:
                CommonUtils.setProductPlatform(Constants.PlatformEnum.HISIK3V6);
                break;
            case PLAT_K3V7:
                CommonUtils.setProductPlatform(Constants.PlatformEnum.HISIK3V7);
                break;
            case PLAT_K3V3PLUS:
                CommonUtils.setProductPlatform(Constants.PlatformEnum.HISIK3V3PLUS);
                break;
            case PLAT_K3V3:
                CommonUtils.setProductPlatform(Constants.PlatformEnum.HISIK3V3);
                break;
            case PLAT_V8R2:
                CommonUtils.setProductPlatform(Constants.PlatformEnum.HISIV8R2);
                break;
            default:
                // Any unrecognised string, including "unknown", first sets UNKNOWN. The suffix of
                // PlatformUtils.getChipType then refines it to the generic HISI, QCOMM or MTK
                // constant; a type with none of those suffixes keeps UNKNOWN.
                CommonUtils.setProductPlatform(Constants.PlatformEnum.UNKNOWN);
                String type = PlatformUtils.getChipType();
                if (type.endsWith("HISI")) {
                    CommonUtils.setProductPlatform(Constants.PlatformEnum.HISI);
                }
                if (type.endsWith("QUALCOMM")) {
                    CommonUtils.setProductPlatform(Constants.PlatformEnum.QCOMM);
                }
                if (type.endsWith("MTK")) {
                    CommonUtils.setProductPlatform(Constants.PlatformEnum.MTK);
                }
                break;
        }

    }

    /**
     * 是K3V3Plus平台
     *
     * @return 返回结果
     */
    public static boolean isK3V3P() {
        return CommonUtils.getProductPlatform() == Constants.PlatformEnum.HISIK3V3PLUS;
    }

    /**
     * 查询是否K3V3
     *
     * @return 返回结果
     */
    public static boolean isK3V3() {
        return CommonUtils.getProductPlatform() == Constants.PlatformEnum.HISIK3V3;
    }

    /**
     * 查询是否是V8R2
     *
     * @return 返回结果
     */
    public static boolean isV8R2() {
        return CommonUtils.getProductPlatform() == Constants.PlatformEnum.HISIV8R2;
    }

    /**
     * 查询是否是8916
     *
     * @return 返回结果
     */
    public static boolean is8916() {
        return CommonUtils.getProductPlatform() == Constants.PlatformEnum.QCOMM8916;
    }

    /**
     * 查询是否是8909
     *
     * @return 返回结果
     */
    public static boolean is8909() {
        return CommonUtils.getProductPlatform() == Constants.PlatformEnum.QCOMM8909;
    }

    /**
     * 查询是否是8939
     *
     * @return 返回结果
     */
    public static boolean is8939() {
        return CommonUtils.getProductPlatform() == Constants.PlatformEnum.QCOMM8939;
    }

    /**
     * 查询是否是K3V5
     *
     * @return 返回结果
     */
    public static boolean isK3V5() {
        return CommonUtils.getProductPlatform() == Constants.PlatformEnum.HISIK3V5;
    }

    /**
     * 查询是否是高通8916平台
     *
     * @return 返回结果
     */
    public static boolean isQcomm() {
        // Matches only QCOMM8916, not QCOMM8909, QCOMM8939 or the generic QCOMM value set by the
        // fallback in setPltFormInfo.
        return CommonUtils.getProductPlatform() == Constants.PlatformEnum.QCOMM8916;
    }

    /**
     * 查询是否是海思平台
     *
     * @return 返回结果
     */
    public static boolean isHisi() {
        if (CommonUtils.getProductPlatform() != null) {
            // Tests whether the constant's toString text contains HISI instead of comparing
            // against a fixed list, so every constant whose text contains it counts; a null
            // platform gives false.
            return CommonUtils.getProductPlatform().toString().contains("HISI");
        } else {
            return false;
        }
    }

    /**
     * 检测是否可以访问tp node
     *
     * @return 能否访问
     */
    public static boolean isTpNodeCanAccess() {
        File file = new File("/sys/touchscreen/command");
        // A missing node counts as accessible; only a node that exists but cannot be written
        // returns false.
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
     * 获取资源文件的结果
     *
     * @param context 上下文
     * @param name    资源文件的name
     * @return 返回的资源文件string
     */
    public static String getResString(Context context, String name) {
        if (context != null && name != null) {
            // 获取不同语言环境下的id值
            int id = context.getResources().getIdentifier(name, STRING, context.getPackageName());
            // getIdentifier returns 0 when this package has no string resource of that name, so
            // unknown names and null arguments both give an empty string. The lookup uses the
            // current resources, so the text follows the active locale.
            if (id > 0) {
                return context.getResources().getString(id);
            }
        }
        return EMPTY_STRING;
    }

    /**
     * 保存防盗锁的开启状态
     */
    public static void saveAntiThefStatus() {
        // The reflected class may be absent; then orElse gives null and addInfoItem only logs. An
        // UnsupportedOperationException from the reflective calls is caught here.
        Class<?> antiTheftManagerEx = CompatUtils.getClass(ANTI_THEFT_MANAGER_CLASS_NAME).orElse(null);
        try {
            addInfoItem(antiTheftManagerEx);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "invokeMethod getPublickey failed");
        }
    }

    private static void addInfoItem(Class<?> antiTheftManagerEx) {
        if (antiTheftManagerEx != null) {
            // The enable state is read only when isAntiTheftSupported returns true. It is recorded
            // as a parameter item whose itemKeyName is "isAntiTheftEnabled" and whose Value is
            // "true" or "false".
            if (isAntiTheftSupported(antiTheftManagerEx)) {
                boolean value = isEnable(antiTheftManagerEx);
                Map<String, String> keyValueMap = new HashMap<>(DEFAULT_SIZE);
                keyValueMap.put("itemKeyName", ITEM_KEY_VALUE);
                keyValueMap.put(VALUE_KEY, String.valueOf(value));
                ParametersUtils.addInfoItem(keyValueMap);
            }
        } else {
            Log.w(TAG, "AntiTheftManagerEx is null");
        }
    }

    private static boolean isAntiTheftSupported(Class<?> antiTheftManagerEx) {
        // Static methods are called reflectively with a null argument list. Any non-Boolean
        // result, including null, counts as false, and isEnable below follows the same rule.
        Object supported = CompatUtils.invokeMethod(ANTI_THEFT_MANAGER_METHOD_NAME, antiTheftManagerEx, null);
        if (supported instanceof Boolean) {
            return (boolean) supported;
        } else {
            return false;
        }
    }

    private static boolean isEnable(Class<?> antiTheftManagerEx) {
        Object result = CompatUtils.invokeMethod(GET_ENABLE_METHOD_NAME, antiTheftManagerEx, null);
        if (result instanceof Boolean) {
            return (boolean) result;
        } else {
            return false;
        }
    }

    /**
     * 通过包名获取应用名
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 应用名
     */
    public static String getProgramNameByPackageName(Context context, @Nullable String packageName) {
        if (context == null) {
            Log.w(TAG, "ProgramNameByPackageName error");
            return packageName;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            // Falls back to the given package name both for a null context and for an unknown
            // package. GET_SIGNATURES is requested, but only the application label is used.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /**
     * 用string 将集合list链接起来
     *
     * @param itemsList 链表
     * @param split     分隔符
     * @return 返回连接起来的结果
     */
    public static String listToString(ArrayList<?> itemsList, @Nullable char split) {
        if (NullUtil.isNull(itemsList)) {
            return "";
        }
        // Each element is appended followed by the separator, and the final character, which is
        // that trailing separator, is cut off: [a, b] with ',' gives "a,b," and then "a,b".
        StringBuilder itemsString = new StringBuilder(INIT_LIST_SIZE);
        int len = itemsList.size();
        for (int i = 0; i < len; i++) {
            itemsString.append(itemsList.get(i));
            itemsString.append(split);
        }
        String resultStr = itemsString.toString();
        return resultStr.substring(0, resultStr.length() - 1);
    }

    /**
     * 取四舍五入一位有效值
     *
     * @param doubleValue 输入double值
     * @return 返回float值
     */
    public static float roundNumber(double doubleValue) {
        // Rounds to one decimal through the double overload and narrows the result to float, so
        // 3.14159 gives 3.1f.
        return (float) roundNumber(doubleValue, 1);
    }

    /**
     * 取四舍五入 幂次为auractNum
     *
     * @param doubleValue 输入double值
     * @param auractNum   幂次
     * @return 返回值
     */
    public static double roundNumber(double doubleValue, int auractNum) {
        try {
            // new BigDecimal(double) keeps the exact binary value, then HALF_UP rounds at
            // auractNum decimals, so 2.25 with 1 gives 2.3. NaN or infinity make the constructor
            // throw NumberFormatException, and the input is then returned unchanged.
            BigDecimal b = new BigDecimal(doubleValue);
            return b.setScale(auractNum, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (NumberFormatException e) {
            Log.e(TAG, "roundNumber error!");
        }
        return doubleValue;
    }

    /**
     * 获取EMUI版本号 若转化失败，返回0
     *
     * @return 返回EMUI系统版本号
     */
    public static double getEmuiVersion() {
        String emuiVer = SystemPropertiesEx.get(EMUI_VERSION_KEY);
        emuiVer = emuiVer.replaceAll(EMUI_VERSION_SPLITTER, " ");
        // Worked example: "A_9.1.0" becomes "A 9 1 0" and splits into four parts. The version
        // starts as "9.1", and the fourth part is appended without a dot, giving "9.10", parsed as
        // 9.1; "A_9.1.1" would give 9.11. Fewer than three parts, such as "A_9", returns 0, as
        // does a number that fails to parse.
        String[] strArray = emuiVer.split(SPACE_STRING);
        if (strArray.length > DEFAULT_VALUE_TWO) {
            String version = strArray[EMUI_INDEX] + PERIOD_STRING + strArray[EMUI_INDEX + 1];
            try {
                if (strArray.length > DEFAULT_VALUE_THREE) {
                    version += strArray[EMUI_INDEX + DEFAULT_VALUE_TWO];
                }
                return Double.parseDouble(version);
            } catch (NumberFormatException exception) {
                Log.e(TAG, "[getEmuiVersion] get EMUI version error.");
            }
        }
        return 0;
    }

    /**
     * 获取EMUI版本号 若获取失败，返回空字符串
     *
     * @return 返回EMUI版本号
     */
    public static String getEmuiVersionStr() {
        String emuiVer = SystemPropertiesEx.get(EMUI_VERSION_KEY);
        emuiVer = emuiVer.replaceAll(EMUI_VERSION_SPLITTER, " ");
        String[] strArray = emuiVer.split(SPACE_STRING);
        String version = EMPTY_STRING;
        if (strArray.length > DEFAULT_VALUE_TWO) {
            // Uses the same splitting as getEmuiVersion, but the third number is joined with a
            // dot, so "A_9.1.0" gives "9.1.0". Fewer than three parts returns an empty string.
            version = strArray[EMUI_INDEX] + PERIOD_STRING + strArray[EMUI_INDEX + 1];
            if (strArray.length > DEFAULT_VALUE_THREE) {
                version += PERIOD_STRING + strArray[EMUI_INDEX + DEFAULT_VALUE_TWO];
            }
            return version;
        }
        return  version;
    }

    /**
     * 判断节电模式开关是否打开
     *
     * @return 节能模式
     */
    public static boolean isPowerSavingMode() {
        // Reads the boolean system property on each call, with false as the default.
        return SystemPropertiesEx.getBoolean(RO_POWER_SAVING_MODE, false);
    }

    /**
     * 采用系统接口判断当前屏幕是否锁屏
     *
     * @param context 上下文
     * @return true 锁屏 false 没有上锁
     */
    public static boolean checkScreenIsLocked(Context context) {
        if (context == null) {
            Log.w(TAG, "check screen lock error");
            return false;
        }
        Object manager = context.getSystemService(Context.KEYGUARD_SERVICE);
        if (manager instanceof KeyguardManager) {
            // isKeyguardLocked reports whether the lock screen is shown, which can be true even
            // without a secure lock such as a PIN.
            return ((KeyguardManager) manager).isKeyguardLocked();
        } else {
            return false;
        }
    }

    /**
     * 将字符串数组list中的字符串，拼接为一个大的字符串，拼串分隔符为splitStr
     *
     * @param list     字符串列表
     * @param splitStr 分割类型
     * @return 返回结果
     */
    public static String spliceStrings(List<String> list, @Nullable String splitStr) {
        if (list == null) {
            return EMPTY_STRING;
        }
        int len = list.size();
        String result = EMPTY_STRING;
        for (int i = 0; i < len; i++) {
            String str = list.get(i);
            // Null entries count as empty text but still get a separator, so ["a", null, "c"] with
            // "," gives "a,,c". No separator follows the last element, and an empty list gives an
            // empty string.
            if (str == null) {
                str = EMPTY_STRING;
            }
            if (i == len - 1) {
                result += str;
            } else {
                result += str + splitStr;
            }
        }
        return result;
    }

    /**
     * 返回应用的数据目录
     *
     * @param context 上下文
     * @return 返回的数据目录
     */
    public static String getAppDataDir(Context context) {
        String dataDir = null;
        if (context == null) {
            return null;
        }
        // Context.getDataDir exists only from API 24 (N); earlier releases use the parent of the
        // files directory instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dataDir = context.getDataDir().getPath();
        } else {
            dataDir = context.getFilesDir().getParent();
        }
        return dataDir;
    }


    /**
     * 从assets的xml中加载有序的检测任务项
     *
     * @param context 上下文
     * @return 返回加载的任务列表
     */
    public static List<TaskItem> loadOrderedItem(Context context) {
        List<TaskItem> taskItems = new ArrayList<>(TASK_ITEMS_LIST_SIZE);
        if (context == null) {
            return taskItems;
        }
        InputStream inputStream = null;
        // The asset is opened through getResourcesForApplication for the app's own package. Items
        // parsed before an exception stay in the returned list, and the stream is closed in
        // finally either way; a null context returns an empty list.
        try {
            inputStream = context.getPackageManager()
                .getResourcesForApplication(context.getPackageName()).getAssets()
                .open(TASK_ITEM_NAME);
            // 通过PullParser解析
            parseXml(inputStream, taskItems);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            Log.e(TAG, "NameNotFoundException load asset failed");
        } catch (IOException ioException) {
            Log.e(TAG, "load asset failed");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioException) {
                    Log.i(TAG, "inputStream exception");
                }
            }
        }
        return taskItems;
    }

    private static void parseXml(@NonNull InputStream inputStream, @NonNull List<TaskItem> taskItems) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            // The pull loop passes every event to setTaskList until END_DOCUMENT. A malformed
            // document stops the loop at the failing event, keeping the items already added.
            parser.setInput(inputStream, DEFAULT_CHARSET);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                setTaskList(taskItems, parser, eventType);
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "load xml error ");
        }
    }

    private static void setTaskList(@NonNull List<TaskItem> taskItems, XmlPullParser parser, int eventType) {
        if (eventType == XmlPullParser.START_TAG) {
            String tagName = parser.getName();
            // Only START_TAG events named TaskItem create an entry, in document order. A missing
            // name or type attribute is stored as null, since getAttributeValue returns null for
            // an absent attribute.
            if (TASK_ITEM_TAG.equals(tagName)) {
                String namespace = parser.getNamespace();
                String name = parser.getAttributeValue(namespace, NAME_TAG);
                String type = parser.getAttributeValue(namespace, TYPE_TAG);
                taskItems.add(new TaskItem(name, type));
            }
        }
    }

    /**
     * 获取Battery design的值
     *
     * @return 返回的design值
     */
    public static int chargeFullDesign() {
        String path = "/sys/class/power_supply/battery/charge_full_design";
        // Tries the lower-case battery directory first and falls back to the capitalised Battery
        // directory without checking that it exists; readValue gives -1 when nothing numeric is
        // read.
        if (Utils.isFileExists(path)) {
            return readValue(path);
        }
        path = BATTERY_CHARGE_FULL_DESIGN;
        return readValue(path);
    }

    /**
     * 获取Battery full的值
     *
     * @return 返回full的值
     */
    public static int chargeFull() {
        // Uses the same order as chargeFullDesign, lower-case directory first and capitalised
        // fallback second, for the charge_full node.
        String path = "/sys/class/power_supply/battery/charge_full";
        if (Utils.isFileExists(path)) {
            return readValue(path);
        }
        path = "/sys/class/power_supply/Battery/charge_full";
        return readValue(path);
    }

    private static int readValue(@NonNull String path) {
        int value = -1;
        // Content is trimmed before parsing; empty text, or a value parseInt rejects such as
        // "12a", yields -1.
        String chargeFullDesign = Utils.readFileByChars(path).trim();
        if (TextUtils.isEmpty(chargeFullDesign)) {
            return value;
        }

        try {
            value = Integer.parseInt(chargeFullDesign);
        } catch (NumberFormatException e) {
            Log.e(TAG, "parse int failed,the value = " + chargeFullDesign);
        }
        return value;
    }

    /**
     * 获取App VersionCode
     *
     * @param context     上下文
     * @param packageName App包名
     * @return 获取到的VersionCode
     */
    public static long getAppVersionCode(Context context, String packageName) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return 0;
        }
        if (TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "packageName is null");
            return 0;
        }
        long versionCode = 0;
        try {
            PackageInfo info = context.getApplicationContext().getPackageManager().getPackageInfo(packageName, FLAGS);
            // From API 28 (P) the long version code is read; older releases use the int
            // versionCode field. A missing package leaves 0, as do the null and empty checks
            // above.
            versionCode = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "nameNotFoundException");
        }
        return versionCode;
    }

    /**
     * 根据版本号判断服务App是否已更新
     *
     * @param context         上下文
     * @param targetVersionCode versionCode门限值
     * @return 是否已更新
     */
    public static boolean isServiceAppUpdatedByVersionCode(Context context, long targetVersionCode) {
        long appVersionCode = getAppVersionCode(context, "com.hihonor.phoneservice");
        // A service app that is not installed gives version 0, so the result is false for any
        // positive target. An installed 120 against a target of 100 gives true, and equal codes
        // also count as updated.
        if (appVersionCode < targetVersionCode) {
            Log.d(TAG, "appVersionCode: " + appVersionCode + ", ServiceApp is not updated");
            return false;
        }
        return true;
    }

    /**
     * 发送清除检测频次记录的广播
     *
     * @param faultId 错误码
     * @param context 上下文
     */
    public static void sendClearFrequencyBroadcast(String faultId, Context context) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        if (TextUtils.isEmpty(faultId)) {
            Log.e(TAG, "faultId is empty");
            return;
        }
        // Sent to all users with the fault id and repair result "1" as extras; only receivers
        // holding SMART_NOFITY_PERMISSION get it. registerClearFrequencyBroadCast sets up the
        // matching receiver.
        Intent intent = new Intent(ARBITRATION_NOTIFY_HICURE_RESULT_ACTION);
        intent.putExtra(EXTRA_HICURE_FAULT_ID, faultId);
        intent.putExtra(KEY_REPAIR_RESULT, SUCCESS_STATUS);
        context.sendBroadcastAsUser(intent, UserHandleEx.ALL, SMART_NOFITY_PERMISSION);
    }

    /**
     * 判断读屏模式是否开启
     *
     * @param context 上下文
     * @return 是否打开读屏 true开启 false未开启
     */
    public static boolean isScreenReaderEnabled(Context context) {
        if (context == null) {
            return false;
        }
        // Accessibility must be on (accessibility_enabled equal to 1) before the list of enabled
        // services is examined; a missing setting counts as off.
        boolean open = Settings.Secure.getInt(context.getContentResolver(), "accessibility_enabled", 0) == 1;
        if (!open) {
            return false;
        }
        String readerApp = Settings.Secure.getString(context.getContentResolver(), "enabled_accessibility_services");
        if (TextUtils.isEmpty(readerApp)) {
            return false;
        }
        ComponentName googleComponentName = new ComponentName("com.google.android.marvin.talkback",
            "com.google.android.marvin.talkback.TalkBackService");
        ComponentName huaweiComponentName = new ComponentName("com.bjbyhd.screenreader_huawei",
            "com.bjbyhd.screenreader_huawei.ScreenReaderService");

        // The enabled-services setting is one flat string of component names, so a substring test
        // against the flattened package/class form of either of the two screen-reader services
        // decides the result.
        return readerApp.contains(googleComponentName.flattenToString()) || readerApp.contains(huaweiComponentName.flattenToString());
    }

    /**
     * 注册清除检测频次记录的广播
     *
     * @param context 上下文
     * @return 返回注册的broadCast
     */
    public static Optional<BroadcastReceiver> registerClearFrequencyBroadCast(Context context) {
        if (context == null) {
            Log.e(TAG, "context null");
            return Optional.empty();
        }
        IntentFilter arbitrationFilter = new IntentFilter();
        arbitrationFilter.addAction(ARBITRATION_NOTIFY_HICURE_RESULT_ACTION);
        // The receiver ignores other actions and any repair result other than "1". Otherwise it
        // removes the fault id key from the "last_detect_time" preferences with an asynchronous
        // apply.
        BroadcastReceiver clearReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (context == null || intent == null) {
                    Log.e(TAG, "context or intent is null");
                    return;
                }
                if (!ARBITRATION_NOTIFY_HICURE_RESULT_ACTION.equals(intent.getAction())) {
                    return;
                }
                String faultId = intent.getStringExtra(EXTRA_HICURE_FAULT_ID);
                String repairResult = intent.getStringExtra(KEY_REPAIR_RESULT);
                if (!SUCCESS_STATUS.equals(repairResult)) {
                    return;
                }
                SharedPreferences sharedPreferences = context
                    .getSharedPreferences(LAST_DETECT_TIME_SHARE_PREF_FILE_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.remove(faultId);
                editor.apply();

            }
        };

        // SMART_NOFITY_PERMISSION is passed as the broadcaster permission, so only senders holding
        // it are delivered. With a null scheduler, onReceive runs on the main thread. The caller
        // owns the returned receiver and must unregister it with the same context.
        context.registerReceiver(clearReceiver, arbitrationFilter, SMART_NOFITY_PERMISSION, null);
        return Optional.ofNullable(clearReceiver);
    }

    /**
     * 设置检测异常的标志位，用于记录异常退出的
     *
     * @param context 应用上下文
     * @param isInter 是否异常退出
     */
    public static void setDetectInterupt(Context context, boolean isInter) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        SharedPreferences sharedPreferences = context
            .getSharedPreferences(DETECT_INTERUPT_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored under "interupt" in its own preferences file via apply, which writes
        // asynchronously; isDetectInterupt reads the same key and defaults to false.
        editor.putBoolean("interupt", isInter);
        editor.apply();
    }

    /**
     * 获取检测异常退出的标志
     *
     * @param context 应用上下文
     * @return 是否异常退出
     */
    public static boolean isDetectInterupt(Context context) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences(DETECT_INTERUPT_FILE_NAME,
            Context.MODE_PRIVATE);
        return sp.getBoolean("interupt", false);
    }

    /**
     * 线程等待
     *
     * @param time 需要等待的时间
     */
    public static void threadSleep(long time) {
        try {
            // InterruptedException is only logged. Catching it leaves the thread's interrupt flag
            // cleared, and the sleep simply ends early.
            Thread.sleep(time);
        } catch (InterruptedException e) {
            Log.w(TAG, "thread wait error");
        }
    }

    /**
     * 兼容获取属性
     *
     * @param key           参数名称
     * @param defaultResult 默认值
     * @return 获取到的值
     */
    public static boolean getSystemPropertyBoolean(String key, boolean defaultResult) {
        try {
            // The three getSystemProperty helpers catch linkage errors, so a device lacking
            // SystemPropertiesEx or the method returns defaultResult instead of crashing.
            return SystemPropertiesEx.getBoolean(key, defaultResult);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get prop error");
        }
        return defaultResult;
    }

    /**
     * 兼容获取属性
     *
     * @param key           参数名称
     * @param defaultResult 默认值
     * @return 获取到的值
     */
    public static String getSystemPropertyString(String key, String defaultResult) {
        try {
            return SystemPropertiesEx.get(key, defaultResult);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get prop error");
        }
        return defaultResult;
    }

    /**
     * 兼容获取属性
     *
     * @param key           参数名称
     * @param defaultResult 默认值
     * @return 获取到的值
     */
    public static int getSystemPropertyInt(String key, int defaultResult) {
        try {
            return SystemPropertiesEx.getInt(key, defaultResult);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get prop error");
        }
        return defaultResult;
    }

    /**
     * 判断应用包名是否有效
     *
     * @param context     全局上下文
     * @param packageName 应用包名
     * @return true: 有效 false: 无效
     */
    public static boolean isApkNameValid(Context context, String packageName) {
        // Checks run left to right and stop at the first true: an updated system app, then a
        // package name containing "com." anywhere, then an app that answers the HOME intent.
        return isUpdateSystemApp(context, packageName) || isAppPackageName(packageName) || isLauncherSystemApp(context, packageName);
    }

    /**
     * 判断应用是否为已更新的系统应用
     *
     * @param context     全局上下文
     * @param packageName 应用包名
     * @return true: 已更新的系统应用 false: 其他应用
     */
    private static boolean isUpdateSystemApp(Context context, String packageName) {
        if (context != null && packageName != null) {
            PackageManager pm = context.getPackageManager();
            try {
                int flag = pm.getPackageInfo(packageName, FLAGS).applicationInfo.flags;
                // FLAG_UPDATED_SYSTEM_APP is set only for a system app replaced by an update; an
                // unknown package is logged and reported as false.
                return (flag & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
            } catch (PackageManager.NameNotFoundException e) {
                Log.i(TAG, "PackageManager.NameNotFoundException");
            }
        }
        return false;
    }

    /**
     * 判断是否可以入口图标应用
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 是否可以入口图标应用
     */
    private static boolean isEntryIconApp(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        PackageManager pckMan = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> totalNum = pckMan.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : totalNum) {
            if (TextUtils.equals(resolveInfo.activityInfo.packageName, packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否为com包名应用
     *
     * @param packageName 包名
     * @return 是否为com包名应用
     */
    private static boolean isAppPackageName(String packageName) {
        // A substring test rather than a prefix test, so "org.com.x" also passes, while "com"
        // alone does not.
        if (packageName.contains(PACKAGE_NAME_PREFIX)) {
            return true;
        }
        return false;
    }

    /**
     * 判断应用是否为桌面应用
     *
     * @param context     全局上下文
     * @param packageName 应用包名
     * @return true: 桌面应用 false: 非桌面应用
     */
    private static boolean isLauncherSystemApp(Context context, String packageName) {
        if (context != null && packageName != null) {
            PackageManager pckMan = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // Queries activities for MAIN with CATEGORY_HOME and compares each resolved package
            // with the given name; no matching package gives false.
            List<ResolveInfo> totalNum = pckMan.queryIntentActivities(intent, 0);
            for (ResolveInfo resolveInfo : totalNum) {
                if (TextUtils.equals(resolveInfo.activityInfo.packageName, packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取应用的通知权限
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 是否开启通知权限
     */
    public static boolean isNotificationEnable(Context context, String packageName) {
        // uid stays -1 when the package is not found, and the notification manager is still asked
        // with that uid; a RemoteException gives false.
        int uid = -1;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            uid = applicationInfo.uid;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, packageName + "not found");
        }
        IHwNotificationManager manager = HwNotificationManagerEx.getNotificationManager();
        try {
            return manager.areNotificationsEnabledForPackage(packageName, uid);
        } catch (RemoteException e) {
            Log.d(TAG, "NotificationManager RemoteException");
        }
        return false;
    }

    /**
     * 获取Global表的值
     *
     * @param context      上下文
     * @param name         Key值
     * @param defaultValue 默认值
     * @return integer类型的value
     */
    public static int getGlobalIntSetting(Context context, String name, int defaultValue) {
        if (NullUtil.isNull(context) || TextUtils.isEmpty(name)) {
            return defaultValue;
        }
        try {
            // Settings.Global.getInt without a default throws SettingNotFoundException for an
            // absent key, which maps to defaultValue, as do a null context or an empty name.
            return Settings.Global.getInt(context.getContentResolver(), name);
        } catch (Settings.SettingNotFoundException exception) {
            return defaultValue;
        }
    }

    /**
     * 根据表达式传输判断EMUI版本是否满足使用
     *
     * @param emuiVersion    emui版本号
     * @param versionExpress 版本表达式
     * @return 是否满足
     */
    public static boolean isEmuiVersionEnable(String emuiVersion, String versionExpress) {
        if (emuiVersion == null || versionExpress == null) {
            return false;
        }
        // An empty versionExpress means no restriction and is always satisfied, while null inputs
        // never are. Otherwise the '|'-separated clauses are ORed, so "lt:EMUI9.0|ge:EMUI10.0"
        // holds when either clause holds.
        if (EMPTY_STRING.equals(versionExpress)) {
            return true;
        }
        String[] expresses = versionExpress.split(SPLITOR);
        for (String express : expresses) {
            if (express == null) {
                continue;
            }
            if (parseEmuiExpress(emuiVersion, express)) {
                return true;
            }
        }
        return false;
    }

    private static boolean parseEmuiExpress(String emuiVersion, String express) {
        // A clause is an operator, a ':' and a version: "ge:EMUI9.1" splits into "ge" and
        // "EMUI9.1", and "EMUI" is stripped to leave "9.1" for the comparison with emuiVersion.
        // For "ge", a compare result of 1 or 0 makes the clause true; an unknown operator or a
        // clause without ':' is false.
        String[] splitExpress = express.split(EXPRESS_SPLITOR);
        boolean isEnable = false;
        if (splitExpress.length >= EXPRESS_LEGAL_LEN) {
            int compareResult = CompareVersionUtil.compareVersion(emuiVersion,
                splitExpress[EMUI_INDEX].replace(EMUI_STR, EMPTY_STRING));
            String expressType = splitExpress[OPERATOR_INDEX];
            switch (expressType) {
                case LOGIC_TYPE_GT:
                    isEnable = compareResult == HIGHER_VERSION;
                    break;
                case LOGIC_TYPE_LT:
                    isEnable = compareResult == LOWER_VERSION;
                    break;
                case LOGIC_TYPE_GE:
                    isEnable = compareResult == EQUAL_VERSION || compareResult == HIGHER_VERSION;
                    break;
                case LOGIC_TYPE_LE:
                    isEnable = compareResult == EQUAL_VERSION || compareResult == LOWER_VERSION;
                    break;
                case LOGIC_TYPE_EQ:
                    isEnable = compareResult == EQUAL_VERSION;
                    break;
                case LOGIC_TYPE_NE:
                    isEnable = compareResult != EQUAL_VERSION;
                    break;
                default:
                    isEnable = false;
                    break;
            }
        }
        return isEnable;
    }

    /**
     * 对侧结果的整合
     *
     * @param leftResult  左侧的结果
     * @param rightResult 右侧的结果
     * @return 返回结果
     */
    public static int checkTestResult(int leftResult, int rightResult) {
        // Priority order: a 1 on either side wins, then -3, then 0, and everything else gives -1.
        // For example (0, -3) gives -3, (1, -3) gives 1, (-1, 0) gives 0 and (5, 7) gives -1.
        if (leftResult == 1 || rightResult == 1) {
            return 1;
        } else if (leftResult == -3 || rightResult == -3) {
            return -3;
        } else if (leftResult == 0 || rightResult == 0) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * WIFI AP各个状态
     */
    public enum WifiApState {
        /**
         * isWifiApEnable indexes this enum with the adjusted state code, so the declaration order
         * fixes the mapping: index 3 is ENABLED and is the only one treated as on. Reordering or
         * inserting constants changes that result.
         */
        WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
    }
}
