/*
 * Stand-in for the vendor's system properties wrapper; hands on to AOSP SystemProperties.
 */
package com.huawei.android.os;

import android.os.SystemProperties;

/**
 * Results come straight from SystemProperties, with no caching or checks here.
 */
public final class SystemPropertiesEx {
    private SystemPropertiesEx() {
    }

    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }

    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }

    public static void set(String key, String value) {
        SystemProperties.set(key, value);
    }
}
