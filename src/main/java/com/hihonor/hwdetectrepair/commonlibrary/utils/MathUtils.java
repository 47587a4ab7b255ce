/*
 * Static numeric helpers used across the app: two-decimal formatting, a float zero test, a
 * weighted average built from a SparseIntArray, byte-to-megabyte and byte-to-gigabyte conversion,
 * a float read from a JSON string, and an integer sum. Failures are logged, and the helpers return
 * defaults instead of throwing.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.util.SparseIntArray;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MathUtils
 *
 */
public class MathUtils {
    private static final String TAG = "MathUtils";

    private static final String PATTERN = "0.00";

    private static final float EPSILON = 0.000001f;

    private static final int DEFAULT_VALUE = 0;

    private static final String DEFAULT_FLOAT_VALUE = "0.00";

    private static final int CONVERT_TO_MB = 1024 * 1024;

    private static final int CONVERT_TO_GB = 1000000000;

    private static final String MB = "Mb";

    private static final String FORMAT = "%.2f";

    private static final String EMPTY_STRING = "";

    private MathUtils() {
    }

    /**
     * getFormatFloatValue
     *
     * @param value 待格式化的float值
     * @return 返回格式化后的值
     */
    public static String getFormatFloatValue(float value) {
        String result = DEFAULT_FLOAT_VALUE;
        try {
            // Uses the default locale's symbols, so the decimal separator may be "," instead of
            // ".". The "0.00" pattern has no grouping, so 1234.5f gives "1234.50" in an English
            // locale.
            DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance();
            decimalFormat.applyPattern(PATTERN);
            result = decimalFormat.format(value);
        } catch (ArithmeticException arithmeticException) {
            Log.e(TAG, "ArithmeticException");
        }
        return result;
    }

    /**
     * isEqualsZero
     *
     * @param value float值
     * @return true为等于0
     */
    public static boolean isEqualsZero(float value) {
        // Values whose magnitude is below 1e-6 count as zero, so 0.0000005f is zero and 0.00001f
        // is not.
        return Math.abs(value) < EPSILON;
    }

    /**
     * getAverageDes
     *
     * @param array 利用SparseIntArray的key和value计算平均值
     * @return 返回平均值
     */
    public static String getAverageDes(SparseIntArray array) {
        // SparseIntArray resolves to the Object overload of isNull, which is true only for null.
        // An empty array therefore reaches the loop and returns "" because count stays 0.
        if (NullUtil.isNull(array)) {
            return EMPTY_STRING;
        }
        int avg = DEFAULT_VALUE;
        int len = array.size();
        int sum = DEFAULT_VALUE;
        int count = DEFAULT_VALUE;
        for (int i = 0; i < len; i++) {
            // Each key is a value and each entry value is its count. For keys 10→2 and 20→1, sum =
            // 40 and count = 3, and integer division gives "13".
            sum += array.keyAt(i) * array.valueAt(i);
            count = count + array.valueAt(i);
        }
        if (count > 0) {
            avg = sum / count;
            return avg + "";
        } else {
            return EMPTY_STRING;
        }
    }

    /**
     * getDataMbDes
     *
     * @param size 字节数，小于0时返回0
     * @return 返回文件字节的Mb值
     */
    public static int getDataMbDes(long size) {
        int result = DEFAULT_VALUE;
        if (size < 0) {
            return result;
        }
        // Integer division by 1,048,576 truncates. For example, 3,000,000 bytes gives 2.
        long presetSize = size / CONVERT_TO_MB;
        result = (int) presetSize;
        return result;
    }

    /**
     * getGigabytes
     *
     * @param size size
     * @return String
     */
    public static String getGigabytes(float size) {
        // Divides by 10^9, unlike getDataMbDes, which divides by 2^20. Locale.ROOT keeps "." as
        // separator, so 2.5e9 gives "2.50".
        return String.format(Locale.ROOT, FORMAT, size / CONVERT_TO_GB);
    }

    /**
     * getConfiguredValue
     *
     * @param jsonStr json
     * @param key key
     * @param defaultValue defaultValue
     * @return key对应的值，解析失败时为缺省值
     */
    public static float getConfiguredValue(String jsonStr, String key, float defaultValue) {
        float value = defaultValue;
        try {
            JSONObject json = new JSONObject(jsonStr);
            // optString returns "" for a missing key, so parseFloat throws NumberFormatException
            // and the default is returned.
            value = Float.parseFloat(json.optString(key));
        } catch (JSONException e) {
            Log.e(TAG, "json error");
        } catch (NumberFormatException e) {
            Log.e(TAG, "number format error");
        }
        return value;
    }

    /**
     * getSum
     *
     * @param numList numList数据集合
     * @return 返回数字和
     */
    public static int getSum(Collection<Integer> numList) {
        // A Collection binds to the Object overload of isNull, so only null returns early. An
        // empty collection sums to 0 in the loop.
        if (NullUtil.isNull(numList)) {
            return 0;
        }

        int sum = 0;
        for (Integer num : numList) {
            sum += num;
        }
        return sum;
    }
}
