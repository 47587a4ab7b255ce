package com.hihonor.hwdetectrepair.commonlibrary.utils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * 类型转换工具类
 * 1) 由于类型转换时，会抛出异常导致直接崩溃
 * 2) 提供抽象的类型转换，返回该类型的默认值
 *
 */
public class ParseUtils {
    private static final String TAG = "ParseUtils";
    private ParseUtils() {
    }

    /**
     * parseLong.
     *
     * @param str string
     * @return long
     */
    public static long parseLong(String str) {
        try {
            // Long.parseLong throws NumberFormatException for null, empty and out-of-range input
            // as well, so all of these come back as 0L and can't be told apart from a real "0".
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            Log.e(TAG, " long parse exception.");
            return 0L;
        }
    }

    /**
     * parseInt.
     *
     * @param str string
     * @return int
     */
    public static int parseInt(String str) {
        // 0 is what the caller gets for null, blank, non-numeric or out-of-range text; the failure
        // itself is only logged.
        int res = 0;
        try {
            res = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            Log.e(TAG, " int parse exception.");
        }
        return res;
    }

    /**
     * parseFloat.
     *
     * @param str string
     * @return float
     */
    public static float parseFloat(String str) {
        // Float.parseFloat throws NullPointerException on null, not NumberFormatException, so a
        // null argument is caught alongside it here.
        float res = 0.0F;
        try {
            res = Float.parseFloat(str);
        } catch (NumberFormatException | NullPointerException e) {
            Log.e(TAG, " float parse exception.");
        }
        return res;
    }

    /**
     * intValueOf.
     *
     * @param str string
     * @return Integer
     */
    public static Integer intValueOf(String str) {
        // Returns a boxed 0 instead of null on bad input, so callers never need a null check.
        Integer res = 0;
        try {
            res = Integer.valueOf(str);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Integer valueOf exception.");
        }
        return res;
    }

    /**
     * longValueOf.
     *
     * @param str string
     * @return Long
     */
    public static Long longValueOf(String str) {
        Long res = 0L;
        try {
            res = Long.valueOf(str);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Long valueOf exception.");
        }
        return res;
    }
}
