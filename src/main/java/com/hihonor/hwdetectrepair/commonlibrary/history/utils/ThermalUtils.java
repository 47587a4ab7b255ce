/*
 * Fills the hourly power-consumption field of a temperature chart entry, and picks which thermal
 * database file or folder to read. setConsumptionInfo calls getConsumptionByHour, which turns the
 * log time into a day key and an hour key. It loads the day's hour-to-value map from
 * HandleConsumptionFromDubai once per day and keeps it in the static sWeekConsumptionValueMap, so
 * later hours of the same day are served from memory. getTodayDatabase and getHistoryDatabase
 * check first whether the sece thermal path exists, and only fall back to the fixed paths when it
 * does not.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.utils;

import android.content.Context;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.HandleConsumptionFromDubai;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.TemperatureInfo;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * thermal utils, judge consumption value
 */
public class ThermalUtils {
    private static final String TAG = "ThermalUtils";
    private static final int DEFAULT_MAP_SIZE = 10;
    private static final String THERMAL_SECE_TODAY =
            "/data/user/0/com.huawei.powergenie/databases/secethermal/thermal_trace_sece.db";
    private static final String THERMAL_SECE_HISTORY =
            "/data/user/0/com.huawei.powergenie/databases/secethermal";
    // max week temperature threshold
    public static final int WEEK_MAX_TEMP_THRESHOLD = 35;
    private static final double ANDROID_VERSION_OREO = 8.0;
    // 每天的耗电量
    private static Map<String, Map<String, String>> sWeekConsumptionValueMap = new HashMap<>(DEFAULT_MAP_SIZE);

    private ThermalUtils() {
    }

    /**
     * set consumption info
     *
     * @param tempChartByHour tempChartByHour
     * @param ltm             string
     * @param lt              string
     * @param context         context
     * @param maxTemp         max temperature
     */
    public static void setConsumptionInfo(TemperatureInfo.TempChartByHour tempChartByHour, String ltm, String lt,
                                          Context context, int maxTemp) {
        if (!NullUtil.isNull(context) && !NullUtil.isNull(tempChartByHour) && !NullUtil.isNull(ltm)) {
            int consumption = getConsumptionByHour(ltm, lt, context, maxTemp);
            // Zero is returned for a missing hour, a missing day, a bad number and a real zero
            // alike, so in each of these cases any consumption already on the chart entry is left
            // unchanged.
            if (consumption != 0) {
                tempChartByHour.setConsumption(consumption);
            }
        }
    }

    /**
     * 获取某一小时的耗电量
     *
     * @param ltm     log产生的时间
     * @param lt      当天log的处理时间
     * @param context context上下文
     * @param maxTemp 每周最高温度
     * @return 耗电量
     */
    private static int getConsumptionByHour(String ltm, String lt, Context context, int maxTemp) {
        int result = 0;
        if (!NullUtil.isNull(ltm) && !NullUtil.isNull(context) && !NullUtil.isNull(maxTemp)) {
            String hourStr = DateUtil.getHourString(ltm, lt);
            // When no hour can be derived from ltm and lt, there is no key to look up, so 0 is
            // returned.
            if (NullUtil.isNull(hourStr)) {
                return result;
            }
            // The full timestamp is cut down to the day, so every hour of one day shares one cache
            // entry.
            String dateStr = DateUtil.formatDate(ltm, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
            Map<String, String> map;
            if (sWeekConsumptionValueMap.containsKey(dateStr)) {
                map = sWeekConsumptionValueMap.get(dateStr);
            } else {
                map = getBatteryDropByDay(dateStr, "yyyy-MM-dd", context, maxTemp);
                // A null map from the query is cached as well, so containsKey is then true and
                // that day is not queried again; each later lookup for it returns 0.
                sWeekConsumptionValueMap.put(dateStr, map);
            }
            if (NullUtil.isNull(map)) {
                return result;
            }
            String value = map.get(hourStr);
            if (!NullUtil.isNull(value)) {
                try {
                    // A non-numeric value is logged and result stays 0.
                    result = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "NumberFormatException");
                }
            }
        }

        return result;
    }

    /**
     * 获取某一天的耗电量的Map
     *
     * @param date        某一天时间
     * @param format      格式化
     * @param context     context
     * @param maxTempWeek 每周最高温
     * @return 耗电量
     */
    private static Map<String, String> getBatteryDropByDay(String date, String format, Context context,
                                                           int maxTempWeek) {
        HandleConsumptionFromDubai consumptionFromDubai = HandleConsumptionFromDubai.getInstance(context);
        return consumptionFromDubai.getBatteryDropByDay(date, format);
    }

    /**
     * getTodayDatabase
     *
     * @return returns a string - getTodayDatabase information
     */
    public static String getTodayDatabase() {
        String databasePath = "/data/user_de/0/com.huawei.powergenie/databases/thermal_trace.db";
        try {
            // The sece file takes precedence over both the normal path and the repair-mode path.
            if (new File(THERMAL_SECE_TODAY).exists()) {
                Log.i(TAG, "use sece thermal today database");
                return THERMAL_SECE_TODAY;
            }
            // In repair mode the user 127 directory is read instead of the user 0 directory.
            if (CommonUtils.isRepairMode()) {
                databasePath = "/data/user_de/127/com.huawei.powergenie/databases/thermal_trace.db";
            }
            return databasePath;
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "getTodayDatabase failed " + e.getMessage());
            return databasePath;
        }
    }

    /**
     * getHistoryDatabase
     *
     * @return returns a string - getHistoryDatabase information
     */
    public static String getHistoryDatabase() {
        // Unlike getTodayDatabase, this returns a folder and not a single database file.
        if (new File(THERMAL_SECE_HISTORY).exists()) {
            Log.i(TAG, "use sece thermal history database");
            return THERMAL_SECE_HISTORY;
        }
        return "/data/log/thermal";
    }
}
