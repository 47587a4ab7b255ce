/*
 * Null-or-empty checks, overloaded by type. Each overload treats null as empty and also adds a
 * type-specific empty case, such as size 0, "" and "[]" strings, or 0.0. Java picks the overload
 * by static type, so a single String argument goes to isNull(Object), not the varargs form.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * NullUtil
 *
 */
public class NullUtil {
    private static final String EMPTY_STRING = "";

    private static final String STR_NAN = "NaN";

    private static final String EMPTY_ARRAY = "[]";

    private NullUtil() {
    }

    /**
     * Zero counts as null here, including -0.0, since -0.0 == 0.0.
     */
    public static boolean isNull(Double value) {
        return value == null || value == 0.0;
    }

    /**
     * True when no strings are passed, or when any one of them is null or "". For example,
     * isNull("a", "") is true.
     */
    public static boolean isNull(String... value) {
        if (value == null || value.length == 0) {
            return true;
        } else {
            for (int i = 0; i < value.length; i++) {
                if (value[i] == null || EMPTY_STRING.equals(value[i])) {
                    return true;
                }
            }
            return false;
        }
    }

    public static boolean isNull(Object value) {
        // "" and "[]" match only as String values, because String.equals needs a String. An empty
        // JSONArray object passed here is therefore not treated as null.
        return value == null || EMPTY_STRING.equals(value) || EMPTY_ARRAY.equals(value);
    }

    /**
     * isNull
     *
     * @param list list
     * @return boolean
     */
    public static boolean isNull(List<?> list) {
        return list == null || list.size() <= 0;
    }

    public static boolean isNull(Map<?, ?> map) {
        return map == null || map.size() <= 0;
    }

    public static boolean isNull(Set<?> set) {
        return set == null || set.size() <= 0;
    }

    public static boolean isNull(Object[] objects) {
        return objects == null || objects.length <= 0;
    }

    public static boolean isNull(byte[] bs) {
        return bs == null || bs.length <= 0;
    }

    public static boolean isNull(JSONArray jsonArray) {
        return jsonArray == null || jsonArray.length() <= 0;
    }

    /**
     * isNull
     *
     * @param jsonObject jsonObject
     * @return boolean
     */
    public static boolean isNull(JSONObject jsonObject) {
        // Comparing a JSONObject with "" is never equal, so only null counts. An empty object {}
        // is not treated as null.
        return jsonObject == null || EMPTY_STRING.equals(jsonObject);
    }

    /**
     * isNullAndNaN
     *
     * @param value value
     * @return boolean
     */
    public static boolean isNullAndNaN(Object value) {
        // isNull is checked first, so toString is never called on null. A Double NaN or the string
        // "NaN" both yield true.
        return isNull(value) || STR_NAN.equals(value.toString());
    }

    /**
     * isNull
     *
     * @param data data
     * @return boolean
     */
    public static boolean isNull(Integer data) {
        return data == null;
    }
}
