/*
 * Static helpers that report device identity and firmware details: product name, a compact
 * timestamp, a hashed serial, a UI family label and several forms of the build display version.
 * getSystemVersion reads system properties and feeds getSystemVersionToLowerCase and
 * getSystemVersionDefaultNull. getSystemVersionEx reaches a similar value through reflection on
 * build classes instead. No state is kept between calls, and each method queries the platform
 * afresh.
 */
package com.hihonor.hwdetectrepair.commonlibrary.logcollection.util;

import android.os.Build;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ReflectionUtils;
import com.huawei.android.os.SystemPropertiesEx;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;

/**
 * device info class
 */
public class DeviceInfo {
    private static final String TAG = "Deviceinfo";

    private static final String UNKNOWN = "unknown";
    private static final String MAGIC_UI = "Magic UI";
    private static final String EMUI = "EMUI";

    /**
     * default format for datetime
     */
    private static final String DATE_FORMAT_DEFAULT = "yyyyMMddHHmmssSSS";

    private static final String DEFAULT_NULL_VERSION = "NULL";

    /**
     * class names used for reflection lookup
     */
    private static final String CLASS_SYSTEM_BUILD_EX = "com.huawei.system.BuildEx";
    private static final String CLASS_SYSTEM_BUILD = "android.os.Build";

    /**
     * some field to display(version).
     */
    private static final String FIELD_DISPLAY = "DISPLAY";

    /**
     * key of device version in systemProperties
     */
    private static final String PROP_RO_BUILD_HUAWEI_DISPLAY_ID
            = "ro.huawei.build.display.id";

    private static final String PROP_RO_BUILD_DISPLAY_ID
            = "ro.build.display.id";

    /**
     * gets the Key to magic ui.
      */
    private static final String PROP_RO_BUILD_VERSION_MAGIC
            = "ro.build.version.magic";

    private static final String EMPTY_STRING = "";

    /**
     * private construction.
     */
    private DeviceInfo() {
    }

    /**
     * gets product id
     * @return product id
     */
    public static String getProductId() {
        return Build.PRODUCT;
    }

    /**
     * Formats the current time as 17 digits, from year down to milliseconds, in the default time
     * zone; Locale.US keeps the digits ASCII whatever the device locale.
     */
    public static String getCurrentTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                DATE_FORMAT_DEFAULT, Locale.US);
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * get serial number, then calculate sha value
     *
     * @return current device's serial number
     */
    public static String getShaSerialNumber() {
        // Build.getSerial throws SecurityException when the caller lacks the privileged
        // phone-state permission that recent Android requires.
        String serial = Build.getSerial();

        // The raw serial is never returned: a missing serial, the placeholder value or a
        // global-region build all yield the literal unknown, and any other serial is hashed and
        // Base64-encoded by ShaUtils.
        if (NullUtil.isNull(serial) || UNKNOWN.equals(serial) || CountryUtils.isGlobal()) {
            return UNKNOWN;
        } else {
            return ShaUtils.shaBase64(serial);
        }
    }

    public static String getSystemVersion() {
        // The vendor display id takes priority; ro.build.display.id is read only when that is null
        // per NullUtil, and this second read defaults to empty, so the result can be an empty
        // string.
        String version = SystemPropertiesEx.get(PROP_RO_BUILD_HUAWEI_DISPLAY_ID);
        if (NullUtil.isNull(version)) {
            version = SystemPropertiesEx.get(PROP_RO_BUILD_DISPLAY_ID, EMPTY_STRING);
        }
        return version;
    }

    public static String getSystemUiVersion() {
        String magicVersion = SystemPropertiesEx.get(PROP_RO_BUILD_VERSION_MAGIC);
        // Returns only a UI family label, never a version number: any magic property that NullUtil
        // does not treat as null means Magic UI.
        return NullUtil.isNull(magicVersion) ? EMUI : MAGIC_UI;
    }

    /**
     * get device version, preferred use BuildEx if not got, then use Build
     *
     * @return current device version
     */
    public static String getSystemVersionEx() {
        String version = EMPTY_STRING;
        try {
            // The first pass reads the static DISPLAY field of the vendor BuildEx class; get(null)
            // works because the field is static.
            Optional<Class<?>> internalObjectOpt = ReflectionUtils.getClass(CLASS_SYSTEM_BUILD_EX);
            Class<?> internalObjectClass = internalObjectOpt.orElse(null);
            Optional<Field> display = ReflectionUtils.getDeclaredField(internalObjectClass, FIELD_DISPLAY);
            Field field = display.orElse(null);
            if (field != null) {
                Field finalField = display.get();
                Object displayVersionObj = finalField.get(null);
                Optional<String> displayVersionOptional = Utils.safeTypeConvert(displayVersionObj, String.class);
                // A non-String value leaves version null, which the empty check below treats as
                // missing.
                version = displayVersionOptional.orElse(null);
            }
        } catch (IllegalAccessException e) {
            Log.e(TAG, "occur illegal access error.");
        }
        // Falls back to android.os.Build.DISPLAY when the vendor value is null, empty or unknown;
        // if this pass also finds nothing, the earlier null, empty or unknown value is returned.
        if (TextUtils.isEmpty(version) || UNKNOWN.equals(version)) {
            try {
                Optional<Class<?>> internalObjectOpt = ReflectionUtils.getClass(CLASS_SYSTEM_BUILD);
                Class<?> internalObjectClass = internalObjectOpt.orElse(null);

                Optional<Field> display = ReflectionUtils.getDeclaredField(internalObjectClass, FIELD_DISPLAY);
                Field field = display.orElse(null);
                if (field != null) {
                    Field finalField = display.get();
                    Object displayVersionObj = finalField.get(null);
                    Optional<String> displayVersionOptional = Utils.safeTypeConvert(displayVersionObj, String.class);
                    version = displayVersionOptional.orElse(null);
                }
            } catch (IllegalAccessException e) {
                Log.e(TAG, "occur illegal access error when get Build display.");
            }
        }
        return version;
    }

    /**
     * gets version in lower case
     *
     * @return current version in lower case
     */
    public static String getSystemVersionToLowerCase() {
        String version = getSystemVersion();
        if (!NullUtil.isNull(version)) {
            // Locale.ROOT gives locale-independent lowercasing, so rules such as the Turkish
            // dotted and dotless i never alter the version text.
            version = version.toLowerCase(Locale.ROOT);
        }
        return version;
    }

    /**
     * gets system version if null transfers to default null.
     * @return system version
     */
    public static String getSystemVersionDefaultNull() {
        String version = getSystemVersion();
        // Maps a version that NullUtil treats as null to the literal NULL, so callers always
        // receive text.
        return NullUtil.isNull(version) ? DEFAULT_NULL_VERSION : version;
    }
}
