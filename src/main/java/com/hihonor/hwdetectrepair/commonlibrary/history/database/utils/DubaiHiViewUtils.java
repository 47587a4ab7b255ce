/*
 * Static helpers for reading device history files: a file-listing scan that matches names by a
 * case-insensitive substring and can recurse into subfolders, several ways of cutting or
 * reformatting date strings, and rounding a non-negative double to two decimals. The class holds
 * no state, and none of its methods depend on one another or on call order.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.utils;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 与 dubai Hiview 相关工具类
 *
 */
public class DubaiHiViewUtils {
    /**
     * 应用包名
     */
    public static final String KEY_PKGNAME = "appName";

    /**
     * current 数据的 key
     */
    public static final String KEY_CURRENT = "current";
    /**
     * 监控的小时数
     */
    public static final int MONITOR_HOURS = 24;

    /**
     * 起始小时
     */
    public static final int START_HOUR = 1;

    private static final String TAG = "dubaiHiviewUtils";
    private static final String PATTERN_FORMAT = "0.00";
    private static final String STRING_NULL = "";
    private static final String STRING_DIVISION = "/";
    private static final String YEAR_FORMAT = "yyyy";
    // 存放 hivew 文本文件路径列表
    private static final int INIT_LIST_SIZE = 30;
    /**
     * Returned by doubleRate both for negative input and when formatting or parsing fails.
     */
    private static final int DEFAULT_VALUE = -1;

    private DubaiHiViewUtils() {
    }

    /**
     * 遍历指定目录下某一文件类型的所有文件
     *
     * @param path        指定hivew 文件路径
     * @param condition   文件后缀
     * @param isIterative 是否迭代
     * @return 文件路径列表
     */
    public static List<String> getFileList(@NonNull final String path, final String condition,
            final boolean isIterative) {
        // listFiles gives null when the path is not a readable directory, so that case returns an
        // empty list after logging.
        File[] files = (new File(path)).listFiles();
        List<String> contentList = new ArrayList<>(INIT_LIST_SIZE);
        if (files == null) {
            Log.e(TAG, "condition is " + condition + ", IsIterative is " + isIterative);
            return contentList;
        }
        for (File file : files) {
            // Subdirectories are entered only when isIterative is true; otherwise they are
            // silently skipped.
            if (file.isDirectory()) {
                // 如果有嵌套文件目录
                if (isIterative) {
                    try {
                        // An IOException from one subdirectory is logged and skipped, and the scan
                        // goes on with the remaining entries.
                        List<String> files2 = getFileList(file.getCanonicalPath(), condition, isIterative);
                        if (!NullUtil.isNull(files2)) {
                            contentList.addAll(files2);
                        }
                    } catch (IOException e) {
                        // 在遍历文件目录中,如果产生异常,打印异常信息后,继续遍历其它文件
                        Log.e(TAG, "get dir file list error in iterative!");
                    }
                }
            } else if (file.getName().toLowerCase(Locale.getDefault())
                    .contains(condition.toLowerCase(Locale.getDefault()))) {
                // 只列出符合类型的文件
                try {
                    // The match is a substring test anywhere in the name, not a suffix test:
                    // ".txt" matches both "a.TXT" and "a.txt.bak". The whole stored path is
                    // lower-cased, directory parts included.
                    contentList.add(file.getCanonicalPath().toLowerCase(Locale.getDefault()));
                } catch (IOException e) {
                    Log.e(TAG, "get file name path error!");
                    // Unlike the directory case, a path failure here ends the whole scan and
                    // returns only the paths gathered so far.
                    return contentList;
                }
            }
        }
        return contentList;
    }

    /**
     * 格式化日期
     * 以日为单位:截取日期字符串
     * @param strTime 字符串型时间
     * @return 截取后的日期
     */
    public static String dateForIndexByDay(String strTime) {
        // Null input or a string shorter than DateUtil.DATE_END_IDX gives "", never a partial
        // string.
        if (strTime != null && strTime.length() >= DateUtil.DATE_END_IDX) {
            return strTime.substring(0, DateUtil.DATE_END_IDX).trim();
        }
        return STRING_NULL;
    }

    /**
     * 格式化日期
     * 截取日期字符串的前 end 个字符
     * @param strTime 字符串型时间
     * @param end     结束标志
     * @return 截取时间
     */
    public static String dateForIndexByDay(String strTime, int end) {
        // The caller picks the cut length; a negative end makes substring throw, because the
        // length check passes.
        if (strTime != null && strTime.length() >= end) {
            return strTime.substring(0, end).trim();
        }
        return STRING_NULL;
    }

    /**
     * 日期格式化 只显示 月/日
     * @param strTime 需要格式化的日期字符串 eg：2018/07/06
     * @return 格式化后的日期字符串 eg：07/06
     */
    public static String dateForShow(String strTime) {
        if (strTime != null && strTime.length() >= DateUtil.DATE_END_IDX) {
            return strTime.substring(DateUtil.START_IDX, DateUtil.DATE_END_IDX).trim();
        }
        return STRING_NULL;
    }

    /**
     * 日期格式化
     * @param oldDate String型的原日期
     * @param oldPattern 日期格式
     * @return 返回格式化后的日期
     */
    public static String formatDate(String oldDate, String oldPattern) {
        if (NullUtil.isNull(oldDate)) {
            return STRING_NULL;
        }

        String date = oldDate;
        // Input that is already yyyy/MM/dd skips the DateUtil conversion; any other pattern is
        // converted to it first.
        if (!"yyyy/MM/dd".equals(oldPattern)) {
            date = DateUtil.formatDate(oldDate, oldPattern, "yyyy/MM/dd");
        }

        // Drops the four year digits and the slash, e.g. "2018/07/06" becomes "07/06". A result
        // shorter than five characters throws, and the catch returns it uncut.
        try {
            // 截取年/月/日 的月/日
            date = date.substring(YEAR_FORMAT.length() + STRING_DIVISION.length());
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "IndexOutOfBoundsException");
        }

        return date;
    }

    /**
     * gps 日期格式化
     * @param oldDate String型的原日期
     * @param oldPattern 日期格式
     * @return 返回格式化后的日期
     */
    public static String formatDateForGps(String oldDate, String oldPattern) {
        if (NullUtil.isNull(oldDate)) {
            return STRING_NULL;
        }

        String date = oldDate;
        // Same conversion as formatDate, but the year is kept, e.g. a date in another pattern
        // comes back as "2018/07/06".
        if (!"yyyy/MM/dd".equals(oldPattern)) {
            date = DateUtil.formatDate(oldDate, oldPattern, "yyyy/MM/dd");
        }

        return date;
    }


    /**
     * 保留两位小数
     * @param num 需要处理的浮点型数
     * @return 保留两位小数的结果
     */
    public static double doubleRate(double num) {
        // Negative input is not rounded; it maps straight to -1.
        if (num < 0) {
            return DEFAULT_VALUE;
        }
        // DecimalFormat uses half-even rounding by default, so ties go to the even last digit.
        DecimalFormat decimalFormat = new DecimalFormat(PATTERN_FORMAT, DecimalFormatSymbols.getInstance(Locale.ROOT));
        double result = DEFAULT_VALUE;
        try {
            // Formatting then parsing rounds to two decimals, e.g. 3.14159 becomes 3.14; the format
            // always uses '.' as decimal separator, whatever the device locale.
            result = Double.parseDouble(decimalFormat.format(num));
        } catch (ArithmeticException e) {
            // Either caught exception leaves result at -1, so callers cannot tell a failure from a
            // negative input.
            Log.e(TAG, "ArithmeticException");
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
        }
        return result;
    }
}
