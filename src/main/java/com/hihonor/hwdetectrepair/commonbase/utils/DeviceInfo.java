/*
 * Reads device and build facts from system properties, Build fields and reflection, each through a
 * separate static method with no shared state. Version lookups try a vendor-specific source first
 * and fall back to the standard Android value. getSystemVersionToLowerCase and
 * getSystemVersionDefaultNull post-process getSystemVersion. Some methods return fixed strings
 * such as "unknown" or "NULL" when a value is missing.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.hwdetectrepair.commonbase.Utils;
import com.huawei.android.os.SystemPropertiesEx;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;

/**
 * get device information
 *
 */
public class DeviceInfo {
    private static final String TAG = "Deviceinfo";
    private static final String PROP_RO_BUILD_VERSION_MAGIC = "ro.build.version.magic";
    private static final String CLASS_SYSTEM_BUILD = "android.os.Build";
    private static final String CLASS_SYSTEM_BUILD_EX = "com.huawei.system.BuildEx";
    private static final String FIELD_DISPLAY = "DISPLAY";
    private static final String PROP_RO_BUILD_DISPLAY_ID = "ro.build.display.id";
    private static final String PROP_RO_BUILD_HUAWEI_DISPLAY_ID =
        "ro.huawei.build.display.id";
    private static final String EMUI = "EMUI";
    private static final String MAGIC_UI = "Magic UI";
    private static final String EMPTY_STRING = "";
    private static final String UNKNOWN = "unknown";
    private static final String DEFAULT_NULL_VERSION = "NULL";
    private static final String HISI = "HISI";
    private static final String MTK = "MTK";
    private static final String QUALCOMM = "QUALCOMM";

    private DeviceInfo() {
    }

    /**
     * get chip type
     *
     * @return The chip type, "HISI"、"MTK"、"QUALCOMM"
     */
    public static String getChipType() {
        // Classifies by the prefix of ro.board.platform: msm or qsc in either case gives QUALCOMM,
        // MT or mt (which also covers mtk) gives MTK, and any other value falls through to HISI.
        String chipType = SystemPropertiesEx.get("ro.board.platform", EMPTY_STRING);
        if (chipType == null) {
            return EMPTY_STRING;
        }
        if (chipType.startsWith("msm") || chipType.startsWith("qsc")
            || chipType.startsWith("MSM") || chipType.startsWith("QSC")) {
            return QUALCOMM;
        } else if (chipType.startsWith("MT") || chipType.startsWith("mt")
            || chipType.startsWith("MTK") || chipType.startsWith("mtk")) {
            return MTK;
        }
        return HISI;
    }

    /**
     * get product id
     *
     * @return product id
     */
    public static String getProductId() {
        return Build.PRODUCT;
    }

    /**
     * get current Time
     *
     * @return current Time
     */
    public static String getCurrentTime() {
        // Produces 17 digits from year down to milliseconds, in local time; Locale.US keeps ASCII
        // digits whatever the device locale, and a fresh formatter is built on each call.
        @SuppressLint({"SimpleDateFormat", "ChineseSDPFormat"}) SimpleDateFormat simpleFormatter =
            new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        Date curDate = new Date(System.currentTimeMillis());
        return simpleFormatter.format(curDate);
    }

    /**
     * get shaSerial Number
     *
     * @return shaSerial Number
     */
    public static String getShaSerialNumber() {
        String serialNumber = Build.getSerial();
        // Returns "unknown" when the serial is missing or already "unknown", or when CountryUtils
        // reports a global device; otherwise it returns the Base64 hash from ShaUtils, or null
        // when that yields no value.
        if (NullUtil.isNull(serialNumber) || UNKNOWN.equals(serialNumber)) {
            return UNKNOWN;
        }
        if (CountryUtils.isGlobal()) {
            return UNKNOWN;
        }
        Optional<String> shaBase64 = ShaUtils.shaBase64(serialNumber);
        return shaBase64.orElse(null);
    }

    /**
     * get system version
     *
     * @return The system version
     */
    public static String getSystemVersion() {
        // The vendor display id is preferred; ro.build.display.id, read with an empty default, is
        // used only when the first property is null per NullUtil.
        String version = SystemPropertiesEx.get(PROP_RO_BUILD_HUAWEI_DISPLAY_ID);
        if (NullUtil.isNull(version)) {
            version = SystemPropertiesEx.get(PROP_RO_BUILD_DISPLAY_ID, EMPTY_STRING);
        }
        return version;
    }

    /**
     * get system ui version
     *
     * @return The system ui version
     */
    public static String getSystemUiVersion() {
        String magicUiVersion = SystemPropertiesEx.get(PROP_RO_BUILD_VERSION_MAGIC);
        // Any value present for the magic version property gives MAGIC_UI; otherwise the method
        // returns EMUI.
        if (!NullUtil.isNull(magicUiVersion)) {
            return MAGIC_UI;
        }
        return EMUI;
    }

    /**
     * get system version ex
     *
     * @return The system version ex
     */
    public static String getSystemVersionEx() {
        String systemVersionEx = EMPTY_STRING;

        try {
            // First reads the static DISPLAY field of the BuildEx class by reflection; when no
            // field is returned, the value stays empty.
            Optional<Class<?>> buildExCls = ReflectionUtils.getClass(CLASS_SYSTEM_BUILD_EX);
            Optional<Field> declaredFieldBuildEx = ReflectionUtils.getDeclaredField(buildExCls.orElse(null), FIELD_DISPLAY);
            Field displayBuildEx = declaredFieldBuildEx.orElse(null);
            if (displayBuildEx != null) {
                Optional<String> systemVersion = Utils.safeTypeConvert(displayBuildEx.get(null), String.class);
                systemVersionEx = systemVersion.orElse(null);
            }
        } catch (IllegalAccessException e) {
            Log.e(TAG, "occur illegal access error.");
        }

        // Falls back to android.os.Build.DISPLAY when the first read gave empty, null or
        // "unknown"; the fallback result is returned even when it is null.
        if (TextUtils.isEmpty(systemVersionEx) || UNKNOWN.equals(systemVersionEx)) {
            Log.i(TAG, "get Build display.");
            try {
                Optional<Class<?>> buildCls = ReflectionUtils.getClass(CLASS_SYSTEM_BUILD);
                Optional<Field> declaredFieldBuild = ReflectionUtils.getDeclaredField(buildCls.orElse(null), FIELD_DISPLAY);
                Field displayBuild = declaredFieldBuild.orElse(null);
                if (displayBuild != null) {
                    Optional<String> systemVersion = Utils.safeTypeConvert(displayBuild.get(null), String.class);
                    systemVersionEx = systemVersion.orElse(null);
                }
            } catch (IllegalAccessException e) {
                Log.e(TAG, "occur illegal access error when get Build display.");
            }
        }

        return systemVersionEx;
    }

    /**
     * get system version to lower case
     *
     * @return The system version to lower case
     */
    public static String getSystemVersionToLowerCase() {
        String systemVersion = getSystemVersion();
        if (!NullUtil.isNull(systemVersion)) {
            // Locale.ROOT keeps the lowercasing the same on every device locale, whatever the
            // user's language.
            systemVersion = systemVersion.toLowerCase(Locale.ROOT);
        }
        return systemVersion;
    }

    /**
     * Returns "NULL" if the system version is null
     *
     * @return The system version
     */
    public static String getSystemVersionDefaultNull() {
        String systemVersion = getSystemVersion();
        if (NullUtil.isNull(systemVersion)) {
            // Callers get the literal text "NULL" in place of a null or empty version.
            return DEFAULT_NULL_VERSION;
        }
        return systemVersion;
    }
}
