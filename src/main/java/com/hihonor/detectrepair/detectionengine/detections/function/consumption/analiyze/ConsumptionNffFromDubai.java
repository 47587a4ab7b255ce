/*
 * Collects power-consumption fault features from the Dubai platform data by delegating to six
 * rearranger helpers, each obtained once in the constructor through its getInstance(context). The
 * helper references are the only state the class holds. Most public getters follow one pattern: if
 * the helper is null, return an empty map, an empty list, false or 0; otherwise return the
 * helper's weekly result unchanged. The two hourly energy getters also filter the helper's
 * week-wide, hour-keyed maps down to one day and one hour through getDayHourDatas.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.consumption.analiyze;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DailyTopScreenApp;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DebugAbnormalPowerOffLeak;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyTopScreenApp;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.SettingInfoCheckRecord;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取平台大数据的消耗分类故障的故障特征信息
 */
public class ConsumptionNffFromDubai {
    private static final String TAG = "ConsumptionNffFromDubai";
    /**
     * Source for the sleep-current fault flag and the power-off leak records.
     */
    private DubaiNffBatteryCheckRearrange mDubaiNffBatteryRearrange;
    private DubaiCpuRearrange mDubaiCpuRearrange;
    private DubaiBatteryLifeRearrange mDubaiBatteryLifeRearrange;
    /**
     * Source for the per-day screen-on, screen-off and total per-app energy maps, where the outer
     * key is a date and the inner key is an app.
     */
    private DubaiAppScrRearrange mDubaiAppScrRearrange;
    /**
     * Shared by the per-day and per-hour app ranking getters and by the display and wifi-signal
     * exception dates.
     */
    private DubaiAppSortRearrange mDubaiAppSortRearrange;
    private DubaiSettingInfoRearrange mDubaiSettingInfoRearrange;

    /**
     * Every helper is fetched here before any getter runs, so the null guards in the getters only
     * fall back to empty results if a getInstance call returned null.
     */
    public ConsumptionNffFromDubai(Context context) {
        mDubaiNffBatteryRearrange = DubaiNffBatteryCheckRearrange.getInstance(context);
        mDubaiCpuRearrange = DubaiCpuRearrange.getInstance(context);
        mDubaiBatteryLifeRearrange = DubaiBatteryLifeRearrange.getInstance(context);
        mDubaiAppScrRearrange = DubaiAppScrRearrange.getInstance(context);
        mDubaiAppSortRearrange = DubaiAppSortRearrange.getInstance(context);
        mDubaiSettingInfoRearrange = DubaiSettingInfoRearrange.getInstance(context);
    }

    /**
     * 获取平台本周里CPU频率异常数据
     *
     * @return 返回第周的的CPU频率异常数据
     */
    public Map<String, Integer> getWeekCpuAbnormals() {
        // The inverted test gives the same result as the early-return style in
        // getWeekCpuAbnormalExceptions: an empty map when the CPU helper is absent.
        if (!NullUtil.isNull(mDubaiCpuRearrange)) {
            return mDubaiCpuRearrange.getWeekCpuAbnormals();
        }
        return Collections.emptyMap();
    }

    /**
     * 获取平台本周里CPU频率异常时间点
     *
     * @return 返回第周的的CPU频率异常时间点
     */
    public Map<String, Integer> getWeekCpuAbnormalExceptions() {
        if (NullUtil.isNull(mDubaiCpuRearrange)) {
            return Collections.emptyMap();
        }
        return mDubaiCpuRearrange.getWeekCpuAbnormalExceptions();
    }

    /**
     * 获取平台本周的续航的特征参数
     *
     * @return 第n周的续航参数
     */
    public Map<String, String> getWeekBatterLifesInfo() {
        if (!NullUtil.isNull(mDubaiBatteryLifeRearrange)) {
            return mDubaiBatteryLifeRearrange.getWeekBatteryLifes();
        }
        return Collections.emptyMap();
    }

    /**
     * 第n周每天亮屏时app耗电量
     *
     * @return key:date value   key:app value:val
     */
    public Map<String, Map<String,Integer>> getWeekScreenOnGasGauges() {
        if (!NullUtil.isNull(mDubaiAppScrRearrange)) {
            return mDubaiAppScrRearrange.getWeekScreenOnGasGauges();
        }
        return Collections.emptyMap();
    }

    /**
     * 第n周每天灭屏时app耗电量
     *
     * @return key:date value   key:app value:val
     */
    public Map<String, Map<String,Integer>> getWeekScreenOffGasGauges() {
        if (!NullUtil.isNull(mDubaiAppScrRearrange)) {
            return mDubaiAppScrRearrange.getWeekScreenOffGasGauges();
        }
        return Collections.emptyMap();
    }

    /**
     * 第n周每天app耗电量
     *
     * @return key:date value   key:app value:val
     */
    public Map<String, Map<String,Integer>> getWeekScreenTotalGasGauges() {
        if (!NullUtil.isNull(mDubaiAppScrRearrange)) {
            return mDubaiAppScrRearrange.getWeekScreenTotalGasGauges();
        }
        return Collections.emptyMap();
    }
    /**
     * 第n周每天亮屏时app耗电排列
     *
     * @return key:date value排序后的app耗电信息
     */
    public Map<String, List<DailyTopScreenApp>> getWeekDayAppScrOnTopN() {
        if (!NullUtil.isNull(mDubaiAppSortRearrange)) {
            return mDubaiAppSortRearrange.getWeekDayAppScrOnTopN();
        }
        return Collections.emptyMap();
    }

    /**
     * 第n周每天灭屏时app耗电排列
     *
     * @return key:date value排序后的app耗电信息
     */
    public Map<String, List<DailyTopScreenApp>> getWeekDayAppScrOffTopN() {
        if (!NullUtil.isNull(mDubaiAppSortRearrange)) {
            return mDubaiAppSortRearrange.getWeekDayAppScrOffTopN();
        }
        return Collections.emptyMap();
    }

    /**
     * 第n周指定日期指定小时亮屏时app耗电排列
     *
     * @return 指定日期和小时的排序后的app耗电信息
     */
    public Map<String, HourlyTopScreenApp> getWeekHourScrOnEnergyTopN(String day, int hour) {
        // A null day returns empty at once and skips the helper lookup; getDayHourDatas checks day
        // again for its own callers.
        if (NullUtil.isNull(day)) {
            return Collections.emptyMap();
        }
        if (!NullUtil.isNull(mDubaiAppSortRearrange)) {
            // The helper returns the whole week's hourly data, keyed by a "yyyy-MM-dd HH" style
            // string, and it is narrowed here to the requested day and hour.
            return getDayHourDatas(day, hour, mDubaiAppSortRearrange.getWeekHourScrOnEnergyTopN());
        }
        return Collections.emptyMap();
    }

    /**
     * 第n周指定日期指定小时灭屏时app耗电排列
     *
     * @return 指定日期和小时的排序后的app耗电信息
     */
    public Map<String, HourlyTopScreenApp> getWeekHourScrOffEnergyTopN(String day, int hour) {
        if (NullUtil.isNull(day)) {
            return Collections.emptyMap();
        }
        if (!NullUtil.isNull(mDubaiAppSortRearrange)) {
            // Same filtering as the screen-on variant, but applied to the screen-off hourly
            // ranking map.
            return getDayHourDatas(day, hour, mDubaiAppSortRearrange.getWeekHourScrOffEnergyTopN());
        }
        return Collections.emptyMap();
    }

    /**
     * Scans every hour key and keeps the inner map of the key whose day part equals day and whose
     * hour equals hour. If nothing matches, the result is an empty new HashMap. If several keys
     * match, the key visited last wins, because each match replaces the previous one.
     */
    private Map<String, HourlyTopScreenApp> getDayHourDatas(String day, int hour,
                                                            Map<String, Map<String, HourlyTopScreenApp>> hourDatas) {
        if (NullUtil.isNull(hourDatas) || NullUtil.isNull(day)) {
            return Collections.emptyMap();
        }
        Map<String, HourlyTopScreenApp> dayHourDatas = new HashMap<>();
        for (String dateKey : hourDatas.keySet()) {
            // Converts the full key into the day string that is compared with the day argument, so
            // callers must pass day in the format this utility returns.
            String dateTemp = DubaiHiViewUtils.dateForIndexByDay(dateKey);
            // Reformats the key from the pattern "yyyy-MM-dd HH" to just "HH". For example, a key
            // ending in " 09" gives "09", which parses to 9 and matches hour 9.
            String hourTemp = DateUtil.formatDate(dateKey, "yyyy-MM-dd HH", "HH");
            // Keys that don't yield a numeric hour are logged and skipped instead of failing the
            // scan, which keeps Integer.parseInt below from throwing NumberFormatException.
            if (NullUtil.isNull(hourTemp) || !TextUtils.isDigitsOnly(hourTemp)) {
                Log.e(TAG, "hourTemp is empty or not digit : " + dateKey);
                continue;
            }
            int hourTempVal = Integer.parseInt(hourTemp.trim());
            if (day.equals(dateTemp) && hourTempVal == hour) {
                // The key comes from the map's own keySet, so the default only applies if the key
                // is absent; a key that maps to null still yields null.
                dayHourDatas = hourDatas.getOrDefault(dateKey, new HashMap<String, HourlyTopScreenApp>());
            }
        }
        return dayHourDatas;
    }


    /**
     * 获取每周睡眠电流异常的产生漏电的app系列化信息
     *
     * @return 返回 睡眠电流异常的产生漏电的app系列化信息
     */
    public List<DebugAbnormalPowerOffLeak> getWeekExceptionPowerOffLeaks() {
        // Delegates directly to the battery-check helper; the result is the helper's list of leak
        // records for the week.
        return mDubaiNffBatteryRearrange.getWeekExceptionPowerOffLeaks();
    }

    /**
     * 获取是否每周睡眠电流异常
     *
     * @return true：表示本周有异常
     */
    public boolean getIsSleepCurrentFault() {
        // Reports no sleep-current fault when the battery-check helper is missing, rather than
        // failing.
        if (NullUtil.isNull(mDubaiNffBatteryRearrange)) {
            return false;
        }
        return mDubaiNffBatteryRearrange.getIsSleepCurrentFault();

    }

    /**
     * 获取上周所有的特性变化记录
     *
     * @return 获取上周所有的特性变化记录
     */
    public List<SettingInfoCheckRecord> getAllSettingInfoRecords() {
        // Setting-change records and the audio, AOD and wifi P2P exception dates all come from the
        // setting-info helper, so each of these getters returns an empty list when it is absent.
        if (NullUtil.isNull(mDubaiSettingInfoRearrange)) {
            return Collections.emptyList();
        }
        return mDubaiSettingInfoRearrange.getAllSettingInfoRecords();
    }

    /**
     * 获取上周音量过大的日期
     */
    public List<String> getMaxAudioExDate() {
        if (NullUtil.isNull(mDubaiSettingInfoRearrange)) {
            return Collections.emptyList();
        }
        return mDubaiSettingInfoRearrange.getMaxAudioExDate();
    }

    /**
     * 获取上周息屏显示(AOD)异常的日期
     */
    public List<String> getAodExDate() {
        if (NullUtil.isNull(mDubaiSettingInfoRearrange)) {
            return Collections.emptyList();
        }
        return mDubaiSettingInfoRearrange.getAodExDate();
    }

    /**
     * 获取上周wifi p2p异常的日期
     */
    public List<String> getWifiP2pExDate() {
        if (NullUtil.isNull(mDubaiSettingInfoRearrange)) {
            return Collections.emptyList();
        }
        return mDubaiSettingInfoRearrange.getWifiP2pExDate();
    }

    /**
     * 获取上周屏幕亮度的异常日期
     */
    public List<String> getDisplayExceptionDate() {
        // Display-brightness and wifi-signal exception dates come from the app-sort helper rather
        // than the setting-info helper.
        if (NullUtil.isNull(mDubaiAppSortRearrange)) {
            return Collections.emptyList();
        }
        return mDubaiAppSortRearrange.getDisplayExceptionDate();
    }

    /**
     * 获取上周wifi信号的异常日期
     */
    public List<String> getWifiSignalExceptionDate() {
        if (NullUtil.isNull(mDubaiAppSortRearrange)) {
            return Collections.emptyList();
        }
        return mDubaiAppSortRearrange.getWifiSignalExceptionDate();
    }

    /**
     * 获取近七天的平均电池容量
     */
    public long getWeekAvagerBatteryCapacity() {
        // Returns 0 as the average capacity when the battery-life helper is absent, so callers
        // can't tell a missing helper apart from a real zero value.
        if (NullUtil.isNull(mDubaiBatteryLifeRearrange)) {
            return 0;
        }
        return mDubaiBatteryLifeRearrange.getWeekAvagerBatteryCapacity();
    }


}
