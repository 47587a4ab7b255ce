package com.hihonor.hwdetectrepair.commonbase.utils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * judge the object is null or not.
 *
 */
public class NullUtil {
    private static final String STR_NAN = "NaN";

    private static final String EMPTY_STRING = "";

    private static final String EMPTY_ARRAY = "[]";

    private NullUtil() {
    }

    /**
     * judge the object is null or not.
     *
     * @param param object
     * @return if null return true else return false.
     */
    public static boolean isNull(Object param) {
        // The string "[]" and the empty string both count as null, along with a real null.
        return param == null || EMPTY_STRING.equals(param) || EMPTY_ARRAY.equals(param);
    }

    public static boolean isNull(Double param) {
        // Zero is treated as null, so a measured value of 0.0 cannot be told apart from a missing
        // one.
        return param == null || 0 == param;
    }

    public static boolean isNull(Integer param) {
        return param == null;
    }

    /**
     * judge the object is null or not.
     *
     * @param params object
     * @return if null return true else return false.
     */
    public static boolean isNull(final String... params) {
        // A varargs call with no arguments reaches the length check below and is treated as null.
        if (params == null) {
            return true;
        }
        if (params.length == 0) {
            return true;
        }

        for (int i = 0; i < params.length; i++) {
            // Any single null or empty element makes the whole set count as null.
            if (params[i] == null || EMPTY_STRING.equals(params[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * judge the list is null or not.
     *
     * @param param List
     * @return is null return true else return false.
     */
    public static boolean isNull(List<?> param) {
        // The size check below zero is never true; only null or size zero give true.
        return param == null || param.size() <= 0;
    }

    /**
     * judge the map is null or not.
     *
     * @param param Map
     * @return is null return true else return false.
     */
    public static boolean isNull(Map<?, ?> param) {
        return param == null || param.size() <= 0;
    }

    /**
     * judge the set is null or not.
     *
     * @param param Set
     * @return is null return true else return false.
     */
    public static boolean isNull(Set<?> param) {
        return param == null || param.size() <= 0;
    }

    /**
     * judge the Object Arrays is null or not.
     *
     * @param param object arrays.
     * @return is null return true else return false.
     */
    public static boolean isNull(Object[] param) {
        return param == null || param.length <= 0;
    }

    /**
     * judge the Arrays is null or not.
     *
     * @param param Arrays.
     * @return is null return true else return false.
     */
    public static boolean isNull(byte[] param) {
        return param == null || param.length <= 0;
    }

    /**
     * judge the json array is null or not.
     *
     * @param param JSONArray
     * @return is null return true else return false.
     */
    public static boolean isNull(JSONArray param) {
        return param == null || param.length() <= 0;
    }

    /**
     * judge the json object is null or not.
     *
     * @param param JSONObject
     * @return is null return true else return false.
     */
    public static boolean isNull(JSONObject param) {
        // A JSONObject never equals a String, so only a null object counts as null here, even one
        // with no keys.
        return param == null || EMPTY_STRING.equals(param);
    }

    /**
     * judge the object is null or NaN.
     *
     * @param param data param.
     * @return is null or NaN return true else return false.
     */
    public static boolean isNullAndNaN(Object param) {
        // isNull runs first, so toString is never called on null; NaN is matched by its string
        // form, from a Double or a String.
        return isNull(param) || STR_NAN.equals(param.toString());
    }
}
