/*
 * Reads device identity and hardware facts for the diagnosis plugins from system properties,
 * reflected Build fields, the telephony service and sysfs nodes. getChipType sorts the chip into a
 * family by checking ro.hardware first and ro.board.platform second, and getCpuName, getPlatform
 * and getBatteryCapacity branch on that family. Most getters are static and keep no state. getImei
 * is the exception: it depends on the Context stored by the first getInstance call, so it returns
 * an empty string until getInstance has run. Failures the code catches are logged and turned into
 * empty strings or default numbers.
 */
package com.hihonor.diagnosis.pluginsdk;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.os.FileUtilsEx;
import com.huawei.android.os.SystemPropertiesEx;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

public class DeviceInfo {
    private static final String TAG = "DeviceInfo";

    // cpu type
    private static final String PLATFORM_UNKNOWN = "UNKNOWN";

    private static final String PLATFORM_HISI = "HISI";

    private static final String PLATFORM_QUALCOMM = "QUALCOMM";

    private static final String PLATFORM_MTK = "MTK";

    // softwareVersion
    private static final String PROPERTY_PLATFORM = "ro.board.platform";

    private static final String BUILD_PROP_DISPLAY_ID = "ro.build.display.id";

    private static final String CLASS_SYSTEM_BUILD = "android.os.Build";

    private static final String CLASS_SYSTEM_BUILD_EX = "com.huawei.system.BuildEx";

    private static final String FIELD_DISPLAY = "DISPLAY";

    // SN
    private static final String BUILD_PROP_BSN = "ro.boardserialno";

    private static final String EMPTY_STRING = "";

    // cpu name
    private static final String PROPERTY_HARDWARE_ALTER = "ro.hardware.alter";

    private static final String PROPERTY_HARDWARE = "ro.hardware";

    private static final String KIRIN_CPU_KEYWORD = "kirin";

    /**
     * Matches one carriage return or line feed, and is used to strip line breaks from sysfs node
     * text.
     */
    private static final String REGEX = "\\r|\\n";

    private static final String MT6750 = "mt6750";

    private static final String QCOM_BATTERY_NODE = "/sys/class/power_supply/bms/charge_full_design";

    /**
     * Divisor applied to the QCOM_BATTERY_NODE reading, so a value of 4000000 becomes 4000.
     */
    private static final int QUALCOMM_BATTERY_SCALE = 1000;

    // battery design capacity
    private static final String HISI_BATTERY_NODE = "/sys/class/power_supply/Battery/charge_full_design";

    /**
     * Returned when the chip family has no battery node here, or when a node cannot be read or
     * parsed.
     */
    private static final int BATTERY_DEFAULT_VALUE = -1;

    /**
     * Maps lower-case ro.board.platform values to CPU names. It is filled once in the static block
     * below and read only by the PLATFORM_HISI branch of getCpuName when ro.hardware.alter is
     * empty.
     */
    private static HashMap<String, String> sPlatformInfos = new HashMap<>();

    private static DeviceInfo sDeviceInfo;

    /**
     * Only the context from the first getInstance call is kept, and contexts passed later are
     * ignored; getImei reads it.
     */
    private static Context sContext;

    static {
        // 在此map中维护新的cpu -> 厂商cpu型号
        sPlatformInfos.put("hi6220", "kirin620");
        sPlatformInfos.put("hi6250", "kirin650");
        sPlatformInfos.put("hi3610", "kirin910");
        sPlatformInfos.put("hi3620", "kirin920");
        sPlatformInfos.put("hi3630", "kirin930");
        sPlatformInfos.put("hi3650", "kirin950");
        sPlatformInfos.put("hi3660", "kirin960");
        sPlatformInfos.put("hi3670", "kirin970");
    }

    private DeviceInfo() {
    }

    /**
     * 获取deviceinfo类，单例模式
     *
     * @param context 首次调用时保存的context
     * @return DeviceInfo类
     */
    public static DeviceInfo getInstance(Context context) {
        // The class lock makes the singleton and the sContext assignment happen once, even with
        // concurrent first callers.
        synchronized (DeviceInfo.class) {
            if (sDeviceInfo == null) {
                sContext = context;
                sDeviceInfo = new DeviceInfo();
            }
            return sDeviceInfo;
        }
    }

    /**
     * Treats the literal "[]" like an empty string, so property or node text equal to "[]" counts
     * as missing.
     */
    private static boolean isNull(String str) {
        return TextUtils.isEmpty(str) || "[]".equals(str);
    }

    /**
     * 获取sn
     *
     * @return sn
     */
    public static String getBsn() {
        return SystemPropertiesEx.get(BUILD_PROP_BSN, EMPTY_STRING);
    }

    public static String getDisplayIdBySystemProperty() {
        return SystemPropertiesEx.get(BUILD_PROP_DISPLAY_ID, EMPTY_STRING);
    }

    /**
     * 指定obj对象转换为T对象
     *
     * @param obj       Object
     * @param classType Class<T>
     * @param <T>       T
     * @return Optional<T>
     */
    public static <T> Optional<T> safeTypeConvert(Object obj, Class<T> classType) {
        // Null input gives an empty Optional without logging. A non-null value of the wrong type
        // is logged and also gives empty, so callers cannot tell the two cases apart.
        if (obj == null) {
            return Optional.empty();
        }
        T ret = null;
        try {
            ret = classType.cast(obj);
        } catch (ClassCastException e) {
            Log.e(TAG, "safeTypeConvert error: " + classType.getSimpleName());
        }
        return Optional.ofNullable(ret);
    }

    /**
     * Reads the static DISPLAY field of BuildEx reflectively. If that field is not found, the
     * method returns an empty string at once without trying android.os.Build.
     */
    public static String getDisplayIdByBuildEx() {
        String displayID = "";
        try {
            Optional<Field> displayFieldOptional = ReflectionUtils.getDeclaredField(
                    ReflectionUtils.getClass(CLASS_SYSTEM_BUILD_EX).orElse(null),
                    FIELD_DISPLAY);
            Field displayField = displayFieldOptional.orElse(null);
            if (displayField == null) {
                return EMPTY_STRING;
            }
            Optional<String> resultStr = safeTypeConvert(displayField.get(null), String.class);
            if (resultStr.isPresent()) {
                displayID = resultStr.get();
            }
        } catch (IllegalAccessException exp) {
            Log.e(TAG, "occur illegal access error.");
        }

        // An empty, "[]" or "unknown" BuildEx value triggers a retry with
        // android.os.Build.DISPLAY. If that field is not found, the BuildEx value is returned as
        // is.
        if (isNull(displayID) || "unknown".equals(displayID)) {
            try {
                Optional<Field> displayFieldOptional = ReflectionUtils.getDeclaredField(
                        ReflectionUtils.getClass(CLASS_SYSTEM_BUILD).orElse(null), FIELD_DISPLAY);
                Field displayField = displayFieldOptional.orElse(null);
                if (displayField == null) {
                    return displayID;
                }
                Optional<String> resultStr = safeTypeConvert(displayField.get(null),
                        String.class);
                if (resultStr.isPresent()) {
                    displayID = resultStr.get();
                }
            } catch (IllegalAccessException exp) {
                Log.e(TAG, "occur illegal access error when get Build display.");
            }
        }
        return displayID;
    }

    /**
     * 获取device id
     *
     * @return device_id
     */
    public static String getImei() {
        // With no stored context (getInstance not yet called) or no telephony service, the result
        // is an empty string.
        TelephonyManager telephonyManager = null;
        if (sContext != null) {
            telephonyManager = safeTypeConvert(sContext.getSystemService(
                    Context.TELEPHONY_SERVICE),
                TelephonyManager.class).orElse(null);
        }
        String deviceID = "";
        if (telephonyManager == null) {
            return deviceID;
        }
        try {
            // TelephonyManager.getImei exists from API 26, so on older releases the result stays
            // empty. A missing permission surfaces as SecurityException, which is logged and also
            // leaves the result empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                deviceID = telephonyManager.getImei();
            }
        } catch (SecurityException e) {
            Log.e(TAG, "get device id exception, " + e.getMessage());
        }
        return deviceID;
    }

    /**
     * 获取uuid
     *
     * @return uuid
     */
    public static String getUuid() {
        // Each call returns a fresh random UUID, so values differ between calls.
        return UUID.randomUUID().toString();
    }

    /**
     * 获取设备分辨率
     *
     * @return 分辨率
     */
    public static String getDeviceResolution() {
        return "";
    }

    /**
     * 获取deviceType
     *
     * @return deviceType
     */
    public static String getDeviceType() {
        return "";
    }

    /**
     * 获取RAM大小
     *
     * @return the size of RAM
     */
    public static String getRamSize() {
        return "";
    }

    /**
     * 获取CPU型号
     *
     * @return CPU型号
     */
    public static String getCpuName() {
        // The chip family decides which property is read, and an unrecognised family yields an
        // empty string.
        String type = getChipType();

        String cpuName = "";

        switch (type) {
            case PLATFORM_HISI:
                String altHardware = SystemPropertiesEx.get(PROPERTY_HARDWARE_ALTER, "");
                // Without ro.hardware.alter, ro.board.platform is mapped through sPlatformInfos,
                // for example "hi3660" gives "kirin960". Platforms not in the map give an empty
                // string.
                if (isNull(altHardware)) {
                    String platform = SystemPropertiesEx.get(PROPERTY_PLATFORM, "")
                            .toLowerCase(Locale.getDefault());
                    cpuName = sPlatformInfos.getOrDefault(platform, "");
                } else {
                    altHardware = altHardware.toLowerCase(Locale.getDefault());
                    // Keeps the text after "kirin" with spaces trimmed: "Kirin 980" lowercases to
                    // "kirin 980" and becomes "kirin980". Text without the keyword gives an empty
                    // result.
                    int index = altHardware.indexOf(KIRIN_CPU_KEYWORD);
                    if (index < 0) {
                        return "";
                    }
                    cpuName = KIRIN_CPU_KEYWORD + altHardware
                            .substring(index + KIRIN_CPU_KEYWORD.length()).trim();
                }
                break;
            case PLATFORM_QUALCOMM:
                // For this family the lower-cased ro.board.platform value is reported directly.
                String tmpStr = SystemPropertiesEx.get(PROPERTY_PLATFORM, "");
                if (!isNull(tmpStr)) {
                    cpuName = tmpStr.toLowerCase(Locale.getDefault());
                }
                break;
            case PLATFORM_MTK:
                // Every device in this family reports the fixed name mt6750, whatever its
                // properties say.
                cpuName = MT6750;
                break;
            default:
                break;
        }

        return cpuName;
    }

    /**
     * 获取芯片平台类型（小写）
     *
     * @return 芯片平台类型
     */
    public static String getPlatform() {
        // Lower-cases the family name, so PLATFORM_QUALCOMM gives "qualcomm" and an unrecognised
        // chip gives "unknown".
        return getChipType().toLowerCase(Locale.ENGLISH);
    }

    public static String getChipType() {
        // ro.board.platform is consulted only when ro.hardware classifies as PLATFORM_UNKNOWN.
        String chipType = parseChipTypeStr(SystemPropertiesEx.get(PROPERTY_HARDWARE, ""));
        if (chipType.equals(PLATFORM_UNKNOWN)) {
            return parseChipTypeStr(SystemPropertiesEx.get(PROPERTY_PLATFORM, ""));
        }
        return chipType;
    }

    /**
     * Classifies by prefix after lower-casing in the English locale, checking the
     * PLATFORM_QUALCOMM prefixes first, then PLATFORM_MTK, then PLATFORM_HISI. For example,
     * "msm8998" gives PLATFORM_QUALCOMM and "hi3660" gives PLATFORM_HISI. str must be non-null,
     * because it is lower-cased before the empty check.
     */
    private static String parseChipTypeStr(String str) {
        String myStr = str.toLowerCase(Locale.ENGLISH);
        if (isNull(myStr)) {
            return PLATFORM_UNKNOWN;
        }

        if (myStr.startsWith("msm") || myStr.startsWith("qsc") || myStr.startsWith("qcom")) {
            return PLATFORM_QUALCOMM;
        } else if (myStr.startsWith("mt") || myStr.startsWith("mtk")) {
            return PLATFORM_MTK;
        } else if (myStr.startsWith("hi") || myStr.startsWith("kirin")) {
            return PLATFORM_HISI;
        }

        return PLATFORM_UNKNOWN;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    /**
     * 获取电池设计容量
     *
     * @return int 电池容量
     */
    public static int getBatteryCapacity() {
        // Only the PLATFORM_QUALCOMM and PLATFORM_HISI families have a node. The PLATFORM_QUALCOMM
        // reading is divided by 1000, so a failed read there gives -1 / 1000 = 0 in integer
        // division.
        if (PLATFORM_QUALCOMM.equals(getChipType())) {
            return readNodeValue(QCOM_BATTERY_NODE, BATTERY_DEFAULT_VALUE)
                / QUALCOMM_BATTERY_SCALE;
        } else if (PLATFORM_HISI.equals(getChipType())) {
            return readNodeValue(HISI_BATTERY_NODE, BATTERY_DEFAULT_VALUE);
        } else {
            Log.e(TAG, "battery capacity design error");
            return BATTERY_DEFAULT_VALUE;
        }
    }

    /**
     * Returns errorValue for a null path, an empty or "[]" file, or text that is not a decimal
     * int; "3900\n" parses to 3900.
     */
    private static int readNodeValue(String nodePath, int errorValue) {
        if (nodePath == null) {
            return errorValue;
        }
        int returnValue = errorValue;
        String value = readFileWithoutNewLine(nodePath);
        if (!isNull(value)) {
            try {
                returnValue = Integer.parseInt(value.replaceFirst(REGEX, ""));
            } catch (NumberFormatException e) {
                Log.e(TAG, "buffReader IOException: ");
            }
        }
        return returnValue;
    }

    /**
     * 从filePath中读取内容
     *
     * @param filePath 读取节点路径filePath
     * @return 读取节点值
     */
    public static String readFile(String filePath) {
        // Returns an empty string for a null path, a missing or unreadable file, an IOException or
        // a null read result, so callers never receive null.
        if (filePath == null) {
            return "";
        }
        try {
            File file = new File(filePath);
            if (file.exists() && file.canRead()) {
                String result = FileUtilsEx.readTextFile(file, 0, null);
                if (result != null) {
                    return result;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "read file failed.");
        }
        return "";
    }

    /**
     * 从filePath中读取内容并去掉换行
     *
     * @param filePath 读取节点路径filePath
     * @return 内容
     */
    public static String readFileWithoutNewLine(String filePath) {
        String value = readFile(filePath);
        // Removes every CR and LF anywhere in the text, not only a trailing one.
        return value.replaceAll(REGEX, "");
    }
}
