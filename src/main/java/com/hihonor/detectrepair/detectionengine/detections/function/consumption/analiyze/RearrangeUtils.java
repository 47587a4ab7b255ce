/*
 * Static helpers for the setting-info analysis. They convert per-day millisecond and energy sums
 * into minutes and divided energy, test whether time values or date-time strings fall in a range,
 * and pick exception dates. Exception dates come from thresholds that ThresholdParse supplies
 * under the service_suggestion group.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.consumption.analiyze;

import android.text.TextUtils;

import com.hihonor.detectrepair.detectionengine.detections.function.consumption.ThresholdParse;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 重编排数据的工具类
 */
public class RearrangeUtils {
    private static final String TAG = "RearrangeUtils";
    private static final int CONVERTED_MAH_VALUE = 3600;
    private static final int CONVERTED_MIN_VALUE = 60000;
    /**
     * 21600000 ms equals six hours, the length of the window that isBeforeDawn checks.
     */
    private static final int ADD_SIX_HOUR_VALUE = 21600000;
    private static final String STRING_EMPTY = "";
    private static final int DEFAULT_SIZE = 1;

    private RearrangeUtils() {
    }

    /**
     * Keeps the latest day whose minutes are strictly above the threshold, so the list holds zero
     * or one date. With threshold 30 and days A=45 and B=20, only A can be chosen, and a day with
     * exactly 30 is excluded.
     */
    private static List<String> getExceptionDate(int threshold, Map<String, Integer> durations) {
        if (NullUtil.isNull(durations)) {
            return Collections.emptyList();
        }
        String date = STRING_EMPTY;
        for (Map.Entry<String, Integer> day : durations.entrySet()) {
            if (day.getValue() <= threshold) {
                continue;
            }
            if (DateUtil.dateStr2Lng(day.getKey(),
                "yyyy-MM-dd") > DateUtil.dateStr2Lng(date, "yyyy-MM-dd")) {
                date = day.getKey();
            }
        }
        List<String> dateList = new ArrayList<>(DEFAULT_SIZE);
        if (!NullUtil.isNull(date)) {
            dateList.add(date);
        }
        return dateList;
    }

    /**
     * Converts every day's millisecond total with convertMin, keeping the same keys. A null input
     * yields an empty map, never null.
     */
    public static Map<String, Integer> convertDurationMin(Map<String, Long> durations) {
        Map<String, Integer> returnMap = new HashMap<>(16);
        if (NullUtil.isNull(durations)) {
            return returnMap;
        }
        for (Map.Entry<String, Long> day : durations.entrySet()) {
            returnMap.put(day.getKey(), convertMin(day.getValue()));
        }
        return returnMap;
    }

    public static Map<String, Long> convertEnergyMah(Map<String, Long> energys) {
        Map<String, Long> returnMap = new HashMap<>(16);
        if (NullUtil.isNull(energys)) {
            return returnMap;
        }
        for (Map.Entry<String, Long> day : energys.entrySet()) {
            // Integer division truncates, so 7199 becomes 1 and anything below 3600 becomes 0.
            long energymAh = day.getValue() / CONVERTED_MAH_VALUE;
            returnMap.put(day.getKey(), energymAh);
        }
        return returnMap;
    }

    /**
     * Example: 150000 ms gives 2, because the remaining 30000 ms is truncated.
     */
    public static int convertMin(long duration) {
        return (int) duration / CONVERTED_MIN_VALUE;
    }

    /**
     * Parses all three strings with the full date-time pattern and then applies the inclusive
     * numeric range test. Any null argument gives false.
     */
    public static boolean isDurationRange(String value, String start, String end) {
        if (NullUtil.isNull(value) || NullUtil.isNull(start) || NullUtil.isNull(end)) {
            return false;
        }
        long valueTime = DateUtil.dateStr2Lng(value,"yyyy-MM-dd HH:mm:ss");
        long startTime = DateUtil.dateStr2Lng(start,"yyyy-MM-dd HH:mm:ss");
        long endTime = DateUtil.dateStr2Lng(end,"yyyy-MM-dd HH:mm:ss");
        return isDurationRange(valueTime, startTime, endTime);
    }

    public static boolean isBeforeDawn(String dateStr) {
        if (NullUtil.isNull(dateStr)) {
            return false;
        }
        // Tests whether the time lies between that day's midnight and six hours later, both ends
        // inclusive. So 06:00:00 counts and 06:00:01 does not.
        long time = DateUtil.dateStrToLong(dateStr,"yyyy-MM-dd HH:mm:ss");
        String day = DubaiHiViewUtils.dateForIndexByDay(dateStr);
        long morting = DateUtil.dateStrToLong(day,"yyyy-MM-dd");
        return isDurationRange(time,morting,morting + ADD_SIX_HOUR_VALUE);
    }

    /**
     * Normalizes a digit-only hour by parsing it and printing it back, so "07" becomes "7". Null
     * or non-digit input returns "".
     */
    public static String getHourIntString(String hour) {
        if (NullUtil.isNull(hour) || !TextUtils.isDigitsOnly(hour)) {
            Log.e(TAG, "hour is null or digit : " + hour);
            return STRING_EMPTY;
        }
        String result = STRING_EMPTY;
        try {
            int hourInt = Integer.parseInt(hour.trim());
            result += hourInt;
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
        }
        return result;
    }

    public static boolean isDurationRange(long value, long start, long end) {
        // An inverted range matches nothing, and the bounds themselves count as inside.
        if (start > end) {
            return false;
        }
        return value >= start && value <= end;
    }

    /**
     * If the key has no threshold under service_suggestion, the result is empty rather than every
     * day being flagged.
     */
    public static List<String> getExceptionData(String key, Map<String, Integer> mDurations) {
        if (NullUtil.isNull(key) || NullUtil.isNull(mDurations)) {
            return Collections.emptyList();
        }
        ThresholdParse thresholdParse = ThresholdParse.getInstance();
        if (!thresholdParse.isHas("service_suggestion", key)) {
            Log.e(TAG, "threshold is not obtain from fault tree.");
            return Collections.emptyList();
        }
        int threshold = thresholdParse.getThreshold("service_suggestion", key);
        return RearrangeUtils.getExceptionDate(threshold, mDurations);
    }
}
