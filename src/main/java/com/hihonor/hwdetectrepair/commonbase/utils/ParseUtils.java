package com.hihonor.hwdetectrepair.commonbase.utils;

import com.hihonor.hwdetectrepair.commonbase.Log;

/**
 * Parse utils.
 *
 */
public class ParseUtils {
    private static final String TAG = "ParseUtils";

    private ParseUtils() {
    }

    /**
     * parse a String value to a Long value.
     *
     * @param data String value
     * @return Long value
     */
    public static long parseLong(String data) {
        try {
            return Long.parseLong(data);
        } catch (NumberFormatException e) {
            Log.e(TAG, " long parse exception.");
        }
        return 0L;
    }

    /**
     * parse a String value to a int value.
     *
     * @param data String value
     * @return int value
     */
    public static int parseInt(String data) {
        try {
            return Integer.parseInt(data);
        } catch (NumberFormatException e) {
            Log.e(TAG, " int parse exception.");
        }
        return 0;
    }

    /**
     * parse a String value to a float value.
     *
     * @param data String value
     * @return float value
     */
    public static float parseFloat(String data) {
        try {
            return Float.parseFloat(data);
        } catch (NumberFormatException | NullPointerException e) {
            Log.e(TAG, " float parse exception.");
        }
        return 0.0f;
    }

    /**
     * parse a String value to a Integer value.
     *
     * @param data String value
     * @return Integer value
     */
    public static Integer intValueOf(String data) {
        Integer result = 0;
        try {
            result = Integer.valueOf(data);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Integer valueOf exception.");
        }
        return result;
    }

    /**
     * parse a String value to a Long value.
     *
     * @param data String value.
     * @return a long value.
     */
    public static Long longValueOf(String data) {
        Long result = 0L;
        try {
            result = Long.valueOf(data);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Long valueOf exception.");
        }
        return result;
    }
}
