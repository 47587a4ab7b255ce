package com.hihonor.hwdetectrepair.commonbase.utils;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DubaiHiViewUtils {
    /**
     * key current
     */
    public static final String KEY_CURRENT = "current";

    /**
     * key pkgname
     */
    public static final String KEY_PKGNAME = "appName";

    /**
     * monitor hours
     */
    public static final int MONITOR_HOURS = 24;

    /**
     * start hour
     */
    public static final int START_HOUR = 1;

    /**
     * string division
     */
    private static final String STRING_DIVISION = "/";

    /**
     * year format
     */
    private static final String YEAR_FORMAT = "yyyy";

    /**
     * pattern_format
     */
    private static final String PATTERN_FORMAT = "0.00";

    /**
     * default value
     */
    private static final int DEFAULT_VALUE = -1;

    private static final String TAG = "dubaiHiviewUtils";

    /**
     * INIT_LIST_SIZE
     */
    private static final int INIT_LIST_SIZE = 30;

    /**
     * string null
     */
    private static final String STRING_NULL = "";

    private DubaiHiViewUtils() {
    }

    /**
     * get appointed dir file list
     *
     * @param dirPath   - dirPath
     * @param condition - condition
     * @param isRecall  - isRecall
     * @return fileList
     */
    public static List<String> getFileList(@NonNull String dirPath, String condition, boolean isRecall) {
        // Collects the canonical, lower-cased paths of files whose names contain the given
        // condition, ignoring case. An unreadable directory or a non-directory path yields an
        // empty list.
        File dir = new File(dirPath);
        File[] fileList = dir.listFiles();
        List<String> listResult = new ArrayList<String>(INIT_LIST_SIZE);
        if (fileList == null) {
            Log.e(TAG, "condition is " + condition + ", IsIterative is " + isRecall);
            return listResult;
        }
        for (File file : fileList) {
            if (file.isDirectory()) {

                if (isRecall) {
                    List<String> list = null;
                    try {
                        // Recursion follows canonical paths. A subfolder whose path cannot be
                        // resolved is skipped.
                        list = getFileList(file.getCanonicalPath(), condition,
                                isRecall);
                    } catch (IOException e) {
                        Log.e(TAG, "get dir file list error in iterative!");
                        continue;
                    }
                    if (!NullUtil.isNull(list)) {
                        listResult.addAll(list);
                    }
                }
            } else {
                String name = file.getName();
                // A null condition throws here. An empty condition matches every file.
                if (name.toLowerCase(Locale.getDefault()).contains(condition.toLowerCase(Locale.getDefault()))) {
                    try {
                        listResult.add(file.getCanonicalPath().toLowerCase(Locale.getDefault()));
                    } catch (IOException e) {
                        Log.e(TAG, "get file name path error!");
                        // A path error on one file stops the scan of the rest of this directory,
                        // unlike the continue used for subdirectories.
                        break;
                    }
                }
            }
        }
        return listResult;
    }

    /**
     * date for index day
     *
     * @param dateString - dateString
     * @return day info
     */
    public static String dateForIndexByDay(String dateString) {
        if (dateString != null && dateString.length() >= DateUtil.DATE_END_IDX) {
            return dateString.substring(0, DateUtil.DATE_END_IDX).trim();
        }
        return STRING_NULL;
    }

    /**
     * get hour
     *
     * @param dateString - dateString
     * @return hour
     */
    public static String getHour(String dateString) {
        if (NullUtil.isNull(dateString)) {
            return STRING_NULL;
        }
        if (dateString.length() >= DateUtil.HOUR_END_IDX) {
            // Returns the characters between the date part and the hour part. The string must be
            // at least HOUR_END_IDX long.
            return dateString.substring(DateUtil.DATE_END_IDX, DateUtil.HOUR_END_IDX).trim();
        }
        return STRING_NULL;
    }

    /**
     * date for index day
     *
     * @param dateString - dateString
     * @return day info
     */
    public static String dateForIndexByHour(String dateString) {
        if (NullUtil.isNull(dateString)) {
            return STRING_NULL;
        }
        if (dateString.length() >= DateUtil.HOUR_END_IDX) {
            return dateString.substring(0, DateUtil.HOUR_END_IDX).trim();
        }
        return STRING_NULL;
    }


    /**
     * 格式化date年份
     *
     * @param dateString - dateString
     * @param length     - length
     * @return 月份日期
     */
    public static String dateForIndexByDay(String dateString, int length) {
        if (dateString != null && dateString.length() >= length) {
            return dateString.substring(0, length).trim();
        }
        return STRING_NULL;
    }

    /**
     * 格式化date显示
     *
     * @param dateString - dateString
     * @return 月份日期
     */
    public static String dateForShow(String dateString) {
        if (dateString != null && dateString.length() >= DateUtil.DATE_END_IDX) {
            return dateString.substring(DateUtil.START_IDX, DateUtil.DATE_END_IDX).trim();
        }
        return STRING_NULL;
    }

    /**
     * format date
     *
     * @param originTime - originTime
     * @param format     - format
     * @return format date
     */
    public static String formatDate(String originTime, String format) {
        if (NullUtil.isNull(originTime)) {
            return STRING_NULL;
        }
        // Converts the input to yyyy/MM/dd first, and then drops the first 5 characters (the year
        // and its slash). For example, 2024/01/02 becomes 01/02.
        if (!"yyyy/MM/dd".equals(format)) {
            // 把origin格式化为yyyy/MM/dd
            originTime = DateUtil.formatDate(originTime, format, "yyyy/MM/dd");
        }
        String resultStr = originTime;
        try {
            resultStr = originTime.substring(5);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "IndexOutOfBoundsException");
        }
        return resultStr;
    }

    /**
     * format date for gps
     *
     * @param originTime - originTime
     * @param format     - format
     * @return format date
     */
    public static String formatDateForGps(String originTime, String format) {
        if (NullUtil.isNull(originTime)) {
            return STRING_NULL;
        }
        String resultStr = originTime;
        if (!"yyyy/MM/dd".equals(format)) {
            // 把origin格式化
            resultStr = DateUtil.formatDate(originTime, format, "yyyy/MM/dd");
        }
        return resultStr;
    }

    /**
     * 保留2位小数
     *
     * @param value - value
     * @return double rate
     */
    public static double doubleRate(double value) {
        // Negative input returns -1 as a sentinel.
        if (value < 0) {
            return DEFAULT_VALUE;
        }
        // Rounds to two decimals through formatting, for example 3.14159 becomes 3.14. The format
        // always uses a dot as the decimal separator, whatever the device locale.
        DecimalFormat format = new DecimalFormat(PATTERN_FORMAT, new DecimalFormatSymbols(Locale.ROOT));
        double resultValue = DEFAULT_VALUE;
        try {
            resultValue = Double.parseDouble(format.format(value));
        } catch (ArithmeticException e) {
            Log.e(TAG, "ArithmeticException");
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
        }
        return resultValue;
    }
}
