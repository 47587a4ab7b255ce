/*
 * Fills a JankInfo with jank statistics read from the EMUI 8 HandleJankEventRecord. Resource and
 * storage ratios are copied straight across, and per-app maps become AppStatistic lists. Three
 * day-to-hour-to-app count maps (app starts, frame drops, game lag) become chart objects. Each
 * chart path sorts its map with SortHashMap and picks a reference date with getMaxKeyByMap. It
 * then walks countDayBottom day keys derived from that date, and for each present day walks hours
 * "1" to "24", summing per-app counts into hour and day totals. Apart from its lazily created
 * singleton the class keeps no state.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.jank;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.JankInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SortHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取Jank信息类
 */
public class HandleJankInfo {
    private static final String TAG = "HandleJankInfo";

    /**
     * Hour keys are built as the strings "1" through "24". Data stored under "0", or under
     * zero-padded keys such as "01", is never read.
     */
    private static final int HOUR_24 = 24;

    private static final int INIT_LIST_SIZE = 10;

    /**
     * Appended to ints to build string keys, e.g. 7 + STRING_NULL gives "7". It is also what
     * getMaxKeyByMap returns when no date qualifies.
     */
    private static final String STRING_NULL = "";

    private static final int EMUI_8 = 8;

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile HandleJankInfo sHandleJankInfo;

    /**
     * 获取HandleJankInfo单例对象
     *
     * @return HandleJankInfo
     */
    public static HandleJankInfo getInstance() {
        // The instance has no fields, so every caller on any thread shares the same stateless
        // object.
        if (sHandleJankInfo == null) {
            synchronized (HandleJankInfo.class) {
                if (sHandleJankInfo == null) {
                    sHandleJankInfo = new HandleJankInfo();
                }
            }
        }
        return sHandleJankInfo;
    }

    /**
     * 给jankInfo对象设值
     *
     * @param context        context.
     * @param countDayBottom 底部市区统计需要的前移天数
     * @param jankInfo       JankInfo
     */
    public void setJankInfo(@Nullable Context context, int countDayBottom, @NonNull JankInfo jankInfo) {
        // Guards against null despite @NonNull. In this case, and when no record is available,
        // jankInfo is left untouched.
        if (jankInfo == null) {
            return;
        }
        // The record is null when the JankEvent table could not be set up. Which context counts is
        // decided by the first call ever made to HandleJankForEmui8.getInstance.
        HandleJankEventRecord jankEventRecord = HandleJankForEmui8.getInstance(context).getHandleJankEventRecord();
        if (jankEventRecord == null) {
            Log.e(TAG, "[setJankInfo] get jankEventRecord null.");
            return;
        }
        // 设置资源占用异常次数占比
        setOccupyResourcesInfo(jankEventRecord, jankInfo);
        // 设置存储空间不足次数占比
        setStorageSpaceInfo(jankEventRecord, jankInfo);
        // 设置启动应用按天图表数据
        setStartAppChartInfo(jankEventRecord, countDayBottom, jankInfo);
        // 设置掉帧按天图表数据
        setJankFrameChartInfo(jankEventRecord, countDayBottom, jankInfo);
        // 设置游戏掉帧按天图表数据
        setGameFrameChartInfo(jankEventRecord, countDayBottom, jankInfo);

        // 设置启动最慢应用List
        jankInfo.setStartAppList(getAppStatisticInfo(jankEventRecord.getStartAppMap()));
        // 设置掉帧最多应用List
        jankInfo.setJankFrameAppList(getAppStatisticInfo(jankEventRecord.getJankFrameAppMap()));
        // 设置游戏掉帧率最低应用List
        jankInfo.setGameFrameAppList(getAppStatisticInfo(jankEventRecord.getGameLagRatioAppMap()));
        // getTop3AppList receives jankInfo after every field above has already been set on it.
        jankInfo.setTop3AppList(jankEventRecord.getTop3AppList(jankInfo, countDayBottom));
    }

    /**
     * 获取各应用的统计信息
     *
     * @param appMap 应用数据统计
     * @return 应用统计信息
     */
    private List<JankInfo.AppStatistic> getAppStatisticInfo(
            Map<String, HandleJankEventRecord.AppStats> appMap) {
        // Null or empty input yields an empty list rather than null, so the setters in setJankInfo
        // never receive null.
        if (NullUtil.isNull(appMap)) {
            return new ArrayList<>(INIT_LIST_SIZE);
        }
        List<JankInfo.AppStatistic> appList = new ArrayList<>(INIT_LIST_SIZE);
        // Produces one AppStatistic per non-null value, in the map's iteration order. Map keys are
        // not copied; only the five fields held in AppStats are.
        for (Map.Entry<String, HandleJankEventRecord.AppStats> entry : appMap.entrySet()) {
            if (entry == null) {
                continue;
            }
            HandleJankEventRecord.AppStats appStats = entry.getValue();
            if (appStats == null) {
                continue;
            }
            JankInfo.AppStatistic appStatistic = new JankInfo.AppStatistic();
            appStatistic.setAppName(appStats.getAppName());
            appStatistic.setMaxOccurTime(appStats.getMaxOccurTime());
            appStatistic.setMaxStartTime(appStats.getMaxStartTime());
            appStatistic.setStartNumberCount(appStats.getStartNumberCount());
            appStatistic.setStartTimeTotal(appStats.getStartTimeTotal());
            appList.add(appStatistic);
        }
        return appList;
    }

    /**
     * 设置占用资源异常的信息
     *
     * @param jankEventRecord JankEventRecord
     * @param jankInfo        JankInfo
     */
    private void setOccupyResourcesInfo(HandleJankEventRecord jankEventRecord, JankInfo jankInfo) {
        // Ratios are taken as the record computed them; nothing is recalculated or rounded here.
        jankInfo.setLimitFreqAllRatio(jankEventRecord.getLimitFreqAllRatio());
        jankInfo.setLimitFreqMinorRatio(jankEventRecord.getLimitFreqMinorRatio());
        jankInfo.setLimitFreqCriticalRatio(jankEventRecord.getLimitFreqCriticalRatio());
        jankInfo.setSystemHallRatio(jankEventRecord.getSystemHallRatio());
        jankInfo.setPerfBugSettingsRatio(jankEventRecord.getPerfBugSettingsRatio());
    }

    /**
     * 设置存储空间的信息
     *
     * @param jankEventRecord JankEventRecord
     * @param jankInfo        JankInfo
     */
    private void setStorageSpaceInfo(HandleJankEventRecord jankEventRecord, JankInfo jankInfo) {
        jankInfo.setLowFreeStorageAllRatio(jankEventRecord.getLowFreeStorageAllRatio());
        jankInfo.setLowFreeStorageMinorRatio(jankEventRecord.getLowFreeStorageMinorRatio());
        jankInfo.setLowFreeStorageCriticalRatio(jankEventRecord.getLowFreeStorageCriticalRatio());
        jankInfo.setLowWorkResourceAllRatio(jankEventRecord.getLowWorkResourceAllRatio());
        jankInfo.setLowWorkResourceMinorRatio(jankEventRecord.getLowWorkResourceMinorRatio());
        jankInfo.setLowWorkResourceCriticalRatio(jankEventRecord.getLowWorkResourceCriticalRatio());
    }

    /**
     * 设置启动应用按天图表数据
     *
     * @param jankEventRecord jankEventRecord
     * @param countDayBottom  底部市区统计需要的前移天数
     * @param jankInfo        jankInfo
     */
    private void setStartAppChartInfo(HandleJankEventRecord jankEventRecord, int countDayBottom, JankInfo jankInfo) {
        // Repeats the null check so the method stands on its own, although setJankInfo already
        // returns early on a null record.
        if (jankEventRecord == null) {
            return;
        }
        Map<String, Map<String, Map<String, Integer>>> startAppMap = jankEventRecord.getAllStartAppMap();
        // 先按时间排序
        startAppMap = SortHashMap.sortMapByKey(startAppMap, false);
        // Checked after sorting. A null or empty result leaves the start-app chart on jankInfo
        // unset, not set to an empty map.
        if (NullUtil.isNull(startAppMap)) {
            return;
        }
        Log.d(TAG, "[setStartAppChartInfo] " + startAppMap.toString());
        // maxDate is the first key, in sorted order, whose data holds some count of at least 1. It
        // is an empty string when no key does.
        String maxDate = getMaxKeyByMap(startAppMap);
        Map<String, JankInfo.StartAppChartByDay> startAppChartByDayMap =
            obtainStartAppChartByDayMap(countDayBottom, maxDate, startAppMap);
        jankInfo.setStartAppChartByDayMap(startAppChartByDayMap);
    }

    /**
     * 获取图表统计数据，每天根据最大时间最前依次往前推
     *
     * @param countDayBottom 底部市区统计需要的前移天数
     * @param maxDate        最大时间
     * @param startAppMap    时间-日期次数map
     * @return Map对象
     */
    private Map<String, JankInfo.StartAppChartByDay> obtainStartAppChartByDayMap(int countDayBottom, String maxDate,
            Map<String, Map<String, Map<String, Integer>>> startAppMap) {
        // A HashMap, so the returned days carry no order; the day key is the only link to the
        // date.
        Map<String, JankInfo.StartAppChartByDay> startAppMapByDay = new HashMap<>(INIT_LIST_SIZE);
        // 设置天
        for (int i = 0; i < countDayBottom; i++) {
            JankInfo.StartAppChartByDay startAppChartByDay = new JankInfo.StartAppChartByDay();
            String key = DateUtil.getDateBefore(i, maxDate, "yyyyMMdd");
            // The derived date is reshaped with dateForIndexByDay before it is looked up in
            // startAppMap, so it must end up in the same format as that map's keys.
            key = DubaiHiViewUtils.dateForIndexByDay(key, DateUtil.DATE_END_IDX2);
            // A day with no entry still gets a chart object with count 0, so every offset appears
            // in the result.
            if (!startAppMap.containsKey(key)) {
                startAppChartByDay.setStartAppCount(0);
                startAppMapByDay.put(key, startAppChartByDay);
                continue;
            }
            Map<String, Map<String, Integer>> hourMap = startAppMap.get(key);
            // A day key that is present but holds a null or empty hour map is treated like a
            // missing day.
            if (NullUtil.isNull(hourMap)) {
                startAppChartByDay.setStartAppCount(0);
                startAppMapByDay.put(key, startAppChartByDay);
                continue;
            }
            Log.d(TAG, "[setStartAppChartInfo] hourMap: " + hourMap.toString());
            Map<String, JankInfo.StartAppChartByHour> startAppChartByHourMap = new HashMap<>(INIT_LIST_SIZE);
            // Fills startAppChartByHourMap in place and returns the day total. For example, hour
            // "9" with {a=2, b=1} and hour "20" with {c=4} give 3 + 4 = 7.
            int dayCount = getDayCountForAppChartByDay(hourMap, startAppChartByHourMap);
            startAppChartByDay.setStartAppCount(dayCount);
            startAppChartByDay.setStartAppChartByHourMap(startAppChartByHourMap);
            startAppMapByDay.put(key, startAppChartByDay);
        }
        return startAppMapByDay;
    }

    /**
     * 按天统计信息
     *
     * @param hourMap             小时-应用出
     * @param startAppChartByHour 小时-应用统计数
     * @return 结果对象
     */
    private int getDayCountForAppChartByDay(Map<String, Map<String, Integer>> hourMap,
            Map<String, JankInfo.StartAppChartByHour> startAppChartByHour) {
        int dayCount = 0;
        // 设置小时
        for (int i = 1; i <= HOUR_24; i++) {
            JankInfo.StartAppChartByHour startAppByHour = new JankInfo.StartAppChartByHour();
            // Each hour from "1" to "24" gets an entry, with count 0 when absent or empty, so
            // every present day carries exactly 24 hour entries.
            if (!hourMap.containsKey(i + STRING_NULL)) {
                startAppByHour.setStartAppCount(0);
                startAppChartByHour.put(i + STRING_NULL, startAppByHour);
                continue;
            }
            // 应用
            Map<String, Integer> topAppsMap = hourMap.get(i + STRING_NULL);
            if (NullUtil.isNull(topAppsMap)) {
                startAppByHour.setStartAppCount(0);
                startAppChartByHour.put(i + STRING_NULL, startAppByHour);
                continue;
            }
            // The hour total is the sum of all its app counts, and dayCount accumulates those
            // sums. The same topAppsMap object is then passed to setTopAppsMap.
            int resultCount = obtainHourCountFromTopAppsMap(topAppsMap);
            dayCount = dayCount + resultCount;
            startAppByHour.setStartAppCount(resultCount);
            startAppByHour.setTopAppsMap(topAppsMap);
            startAppChartByHour.put(i + STRING_NULL, startAppByHour);
        }
        return dayCount;
    }

    /**
     * Sums every value, e.g. {a=2, b=3} gives 5, and an empty map gives 0. All three chart paths
     * share this method for their hour totals.
     */
    private int obtainHourCountFromTopAppsMap(Map<String, Integer> topAppsMap) {
        int hourCount = 0;
        for (Map.Entry<String, Integer> entry : topAppsMap.entrySet()) {
            if (entry == null) {
                continue;
            }
            int value = entry.getValue();
            hourCount = hourCount + value;
        }
        return hourCount;
    }

    /**
     * 设置掉帧按天图表数据
     *
     * @param jankEventRecord jankEventRecord
     * @param countDayBottom  底部市区统计需要的前移天数
     * @param jankInfo        jankInfo
     */
    private void setJankFrameChartInfo(HandleJankEventRecord jankEventRecord, int countDayBottom, JankInfo jankInfo) {
        if (jankEventRecord == null) {
            return;
        }
        // Same pipeline as the start-app chart, except that the day loop lives in
        // dealFrameChartByDay, which writes into the map it is given.
        Map<String, Map<String, Map<String, Integer>>> jankMap = jankEventRecord.getAllJankFrameMap();
        // 先按时间排序
        jankMap = SortHashMap.sortMapByKey(jankMap, false);
        // As with start apps, a null or empty sorted map leaves the frame chart unset on jankInfo.
        if (NullUtil.isNull(jankMap)) {
            return;
        }
        Log.d(TAG, "[setJankFrameChartInfo] " + jankMap.toString());
        String maxDate = getMaxKeyByMap(jankMap);
        Map<String, JankInfo.JankFrameChartByDay> jankFrameChartByDayMap = new HashMap<>(INIT_LIST_SIZE);
        // 设置天
        dealFrameChartByDay(countDayBottom, jankMap, maxDate, jankFrameChartByDayMap);
        jankInfo.setJankFrameChartByDayMap(jankFrameChartByDayMap);
    }

    /**
     * 处理掉帧到天统计
     *
     * @param countDayBottom        底部市区统计需要的前移天数
     * @param jankMap               掉帧map
     * @param maxDate               最大时间
     * @param jankFrameChartByDayMap 输出日期统计
     */
    private void dealFrameChartByDay(int countDayBottom, Map<String, Map<String, Map<String, Integer>>> jankMap,
            String maxDate, Map<String, JankInfo.JankFrameChartByDay> jankFrameChartByDayMap) {
        // Mirrors obtainStartAppChartByDayMap: one entry per offset from maxDate, with zero-count
        // entries for absent or empty days.
        for (int i = 0; i < countDayBottom; i++) {
            JankInfo.JankFrameChartByDay jankFrameChartByDay = new JankInfo.JankFrameChartByDay();
            String key = DateUtil.getDateBefore(i, maxDate, "yyyyMMdd");
            key = DubaiHiViewUtils.dateForIndexByDay(key, DateUtil.DATE_END_IDX2);
            if (!jankMap.containsKey(key)) {
                jankFrameChartByDay.setJankFrameCount(0);
                jankFrameChartByDayMap.put(key, jankFrameChartByDay);
                continue;
            }
            // 小时
            Map<String, Map<String, Integer>> hourMap = jankMap.get(key);
            if (NullUtil.isNull(hourMap)) {
                jankFrameChartByDay.setJankFrameCount(0);
                jankFrameChartByDayMap.put(key, jankFrameChartByDay);
                continue;
            }
            Log.d(TAG, "[setJankFrameChartInfo] hourMap: " + hourMap.toString());
            Map<String, JankInfo.JankFrameChartByHour> jankFrameChartByHourMap = new HashMap<>(INIT_LIST_SIZE);
            // Fills the 24 hour entries and returns their summed per-app counts as the day's frame
            // total.
            int dayCount = getDayCountForFrameChartByDay(hourMap, jankFrameChartByHourMap);
            jankFrameChartByDay.setJankFrameCount(dayCount);
            jankFrameChartByDay.setJankFrameChartByHourMap(jankFrameChartByHourMap);
            jankFrameChartByDayMap.put(key, jankFrameChartByDay);
        }
    }

    /**
     * 按天将掉帧到小时
     *
     * @param hourMap                 小时map
     * @param jankFrameChartByHourMap 掉帧输出对象
     * @return 掉帧
     */
    private int getDayCountForFrameChartByDay(Map<String, Map<String, Integer>> hourMap,
                Map<String, JankInfo.JankFrameChartByHour> jankFrameChartByHourMap) {
        int dayCount = 0;
        // 设置小时
        for (int i = 1; i <= HOUR_24; i++) {
            JankInfo.JankFrameChartByHour jankFrameChartByHour = new JankInfo.JankFrameChartByHour();
            // Same hour walk as getDayCountForAppChartByDay, only producing JankFrameChartByHour
            // objects.
            if (!hourMap.containsKey(i + STRING_NULL)) {
                jankFrameChartByHour.setJankFrameCount(0);
                jankFrameChartByHourMap.put(i + STRING_NULL, jankFrameChartByHour);
                continue;
            }
            Map<String, Integer> topAppsMap = hourMap.get(i + STRING_NULL);
            if (NullUtil.isNull(topAppsMap)) {
                jankFrameChartByHour.setJankFrameCount(0);
                jankFrameChartByHourMap.put(i + STRING_NULL, jankFrameChartByHour);
                continue;
            }
            int resultCount = obtainHourCountFromTopAppsMap(topAppsMap);
            dayCount = dayCount + resultCount;
            jankFrameChartByHour.setJankFrameCount(resultCount);
            jankFrameChartByHour.setTopAppsMap(topAppsMap);
            jankFrameChartByHourMap.put(i + STRING_NULL, jankFrameChartByHour);
        }
        return dayCount;
    }

    /**
     * 设置游戏掉帧按天图表数据
     *
     * @param jankEventRecord jankEventRecord
     * @param countDayBottom  底部市区统计需要的前移天数
     * @param jankInfo        jankInfo
     */
    private void setGameFrameChartInfo(HandleJankEventRecord jankEventRecord, int countDayBottom, JankInfo jankInfo) {
        if (jankEventRecord == null) {
            return;
        }
        // Game lag chart: same sort, reference-date and day-offset steps, but each day is built by
        // initGameFrameDayRatio.
        Map<String, Map<String, Map<String, Integer>>> gameLagRatioMap = jankEventRecord.getAllGameLagRatioMap();
        // 先按时间排序
        gameLagRatioMap = SortHashMap.sortMapByKey(gameLagRatioMap, false);
        if (NullUtil.isNull(gameLagRatioMap)) {
            return;
        }
        Log.d(TAG, "[setGameFrameChartInfo] " + gameLagRatioMap.toString());
        String maxDate = getMaxKeyByMap(gameLagRatioMap);
        Map<String, JankInfo.GameFrameChartByDay> gameFrameChartByDayMap = new HashMap<>(INIT_LIST_SIZE);
        // 设置天
        for (int i = 0; i < countDayBottom; i++) {
            String key = DateUtil.getDateBefore(i, maxDate, "yyyyMMdd");
            key = DubaiHiViewUtils.dateForIndexByDay(key, DateUtil.DATE_END_IDX2);
            // initGameFrameDayRatio always returns a non-null object, so each offset produces an
            // entry.
            JankInfo.GameFrameChartByDay gameFrameChartByDay = initGameFrameDayRatio(gameLagRatioMap, key);
            gameFrameChartByDayMap.put(key, gameFrameChartByDay);
        }
        jankInfo.setGameFrameChartByDayMap(gameFrameChartByDayMap);
    }

    /**
     * Builds one day's game chart: count 0 for a missing or empty day, otherwise the sum of its
     * hour totals. The stored values are added as plain integers, the same way as in the other two
     * charts.
     */
    private JankInfo.GameFrameChartByDay initGameFrameDayRatio(Map<String,
            Map<String, Map<String, Integer>>> gameLagRatioMap, String day) {
        JankInfo.GameFrameChartByDay gameFrameChartByDay = new JankInfo.GameFrameChartByDay();
        if (!gameLagRatioMap.containsKey(day)) {
            gameFrameChartByDay.setGameFrameCount(0);
            return gameFrameChartByDay;
        }
        // 小时
        Map<String, Map<String, Integer>> hourMap = gameLagRatioMap.get(day);
        if (NullUtil.isNull(hourMap)) {
            gameFrameChartByDay.setGameFrameCount(0);
            return gameFrameChartByDay;
        }
        Log.d(TAG, "[setGameFrameChartInfo] hourMap: " + hourMap.toString());
        Map<String, JankInfo.GameFrameChartByHour> gameFrameChartByHourMap = new HashMap<>(INIT_LIST_SIZE);
        // dayCount is the sum, over the 24 hours, of every app value recorded for that day.
        int dayCount = getDayCountForFrameRatioChart(hourMap, gameFrameChartByHourMap);
        gameFrameChartByDay.setGameFrameCount(dayCount);
        gameFrameChartByDay.setGameFrameChartByHourMap(gameFrameChartByHourMap);
        return gameFrameChartByDay;
    }

    /**
     * 帧到小时
     *
     * @param hourMap                 小时-应用
     * @param gameFrameChartByHourMap 帧-小时
     * @return 帧结果
     */
    private int getDayCountForFrameRatioChart(Map<String, Map<String, Integer>> hourMap,
            Map<String, JankInfo.GameFrameChartByHour> gameFrameChartByHourMap) {
        int dayCount = 0;
        for (int i = 1; i <= HOUR_24; i++) {
            JankInfo.GameFrameChartByHour gameFrameChartByHour = new JankInfo.GameFrameChartByHour();
            // Same hour walk as the other two charts, producing GameFrameChartByHour objects keyed
            // "1" to "24".
            if (!hourMap.containsKey(i + STRING_NULL)) {
                gameFrameChartByHour.setGameFrameCount(0);
                gameFrameChartByHourMap.put(i + STRING_NULL, gameFrameChartByHour);
                continue;
            }
            Map<String, Integer> topAppsMap = hourMap.get(i + STRING_NULL);
            if (NullUtil.isNull(topAppsMap)) {
                gameFrameChartByHour.setGameFrameCount(0);
                gameFrameChartByHourMap.put(i + STRING_NULL, gameFrameChartByHour);
                continue;
            }
            int resultCount = obtainHourCountFromTopAppsMap(topAppsMap);
            dayCount = dayCount + resultCount;
            gameFrameChartByHour.setGameFrameCount(resultCount);
            gameFrameChartByHour.setTopAppsMap(topAppsMap);
            gameFrameChartByHourMap.put(i + STRING_NULL, gameFrameChartByHour);
        }
        return dayCount;
    }

    /**
     * 获取map中的最大时间
     *
     * @param map Map集合
     * @return String
     */
    private String getMaxKeyByMap(Map<String, Map<String, Map<String, Integer>>> map) {
        // Returns an empty string for a null or empty map, and also when no entry passes
        // getMaxKeyInEntry.
        if (NullUtil.isNull(map)) {
            return STRING_NULL;
        }
        String maxTimes = STRING_NULL;
        for (Map.Entry<String, Map<String, Map<String, Integer>>> entry : map.entrySet()) {
            if (entry == null) {
                continue;
            }
            Map<String, Map<String, Integer>> hourMap = entry.getValue();
            if (NullUtil.isNull(hourMap)) {
                continue;
            }
            // 必须从前往后，直到比较一次大于0即为最大
            if (getMaxKeyInEntry(entry)) {
                // The loop stops at the first qualifying key in iteration order, so the chosen
                // date depends on the order sortMapByKey produced. For example, with keys in order
                // D2, D1 where D2 holds only zeros, D1 is returned.
                maxTimes = entry.getKey();
                break;
            }
        }
        return maxTimes;
    }

    /**
     * True as soon as any app count in any hour of this day is at least 1. Days holding only zero
     * or negative counts, or only empty hour maps, are skipped.
     */
    private boolean getMaxKeyInEntry(Map.Entry<String, Map<String, Map<String, Integer>>> entry) {
        for (Map<String, Integer> topAppsMap : entry.getValue().values()) {
            if (NullUtil.isNull(topAppsMap)) {
                continue;
            }
            for (Integer count : topAppsMap.values()) {
                if (count >= 1) {
                    return true;
                }
            }
        }
        return false;
    }
}
