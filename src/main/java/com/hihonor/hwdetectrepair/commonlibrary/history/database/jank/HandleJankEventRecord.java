/*
 * Reads every jank event record once, when the singleton is first built, and turns them into three
 * kinds of results: day, hour and app counts for charts, per-app duration stats, and ratios of
 * resource conditions. The constructor runs handleJankEventRecord, which passes each record to
 * saveJankEventInfo, saveJankDayChartInfo and saveAppStatisticInfo. After the loop it derives the
 * ratios and the chart maps, and the getters at the end expose them. getTop3AppList works on its
 * own from a JankInfo model: it sums per-hour app counts across days and keeps up to three apps
 * whose daily average is high.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.jank;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.JankInfo;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.hwdetectrepair.commonlibrary.utils.BigDecimalUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SortHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * All results are computed once in the constructor; no method in this class recomputes them later.
 */
public class HandleJankEventRecord {

    private static final String TAG = "HandleJankEventRecord";
    /**
     * A START_APP event from a well-known app counts as critical only when its duration exceeds
     * this strictly; 5000 exactly is minor.
     */
    private static final int START_APP_DURATION = 5000;
    /**
     * Same split for JANK_FRAME events: a duration of 121 is critical, 120 is minor.
     */
    private static final int JANK_FRAME_DURATION = 120;
    /**
     * An app qualifies in getTopThreeList only when its integer-divided daily average is strictly
     * above this, so 480 over 4 days (120) does not qualify.
     */
    private static final int JANK_COUNT_DAILY = 120;
    /**
     * A record is counted for perf-bug settings when its value is above 0.
     */
    private static final int PERF_BUG_THRESHOLD = 0;
    private static final int TOP_APP_COUNT = 3;
    /**
     * A record counts as high CPU load only when its cpuLoad is strictly above this.
     */
    private static final int MIN_CPU_LOAD = 6000;
    /**
     * A record counts as high temperature when getSystemTempH is strictly above this.
     */
    private static final int HIGH_TEMP_THRESHOLD = 53;
    /**
     * Multiplied by TWO_TIMES to give the low free storage limit of 2048 used in addRecord.
     */
    private static final int MARK_NUM = 1024;
    /**
     * isOver3Days returns false when the day difference is this value or less.
     */
    private static final int MIN_CHECK_DAYS = 3;
    /**
     * Used to drop a leading zero from an hour key, so "09" becomes "9".
     */
    private static final String STRING_ZERO = "0";
    private static final int INIT_LIST_SIZE = 10;
    /**
     * Number of decimal places kept for the perf-bug ratio only.
     */
    private static final int LEFT_TWO_DECIMAL = 2;
    private static final long TWO_TIMES = 2;
    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile HandleJankEventRecord sJankEventRecord = null;

    /**
     * 应用启动统计,统计图表中会用到的数据
     * type:应用启动，key:yyyyMMdd,value:jankEventRecord列表
     */
    private Map<String, ArrayList<JankEventRecord>> mStartAppRecordMap = new HashMap<>(INIT_LIST_SIZE);

    /**
     * 单帧卡顿统计,统计图表中会用到的数据
     * type:JANK_FRAME，key:yyyyMMdd,value:jankEventRecord列表
     */
    private Map<String, ArrayList<JankEventRecord>> mJankFrameRecordMap = new HashMap<>(INIT_LIST_SIZE);

    /**
     * 游戏卡顿比统计,统计图表中会用到的数据
     * type:GAME_LAG_RATIO，key:yyyyMMdd,value:jankEventRecord列表
     */
    private Map<String, ArrayList<JankEventRecord>> mGameLagRatioRecordMap = new HashMap<>(INIT_LIST_SIZE);

    /**
     * 用于统计图表的画图
     */
    private Map<String, Map<String, Map<String, Integer>>> mAllStartAppMap = new HashMap<>(INIT_LIST_SIZE);

    /**
     * Same nesting as mAllStartAppMap (day, hour, app, count), built from JANK_FRAME records.
     */
    private Map<String, Map<String, Map<String, Integer>>> mAllJankFrameMap = new HashMap<>(INIT_LIST_SIZE);

    /**
     * Same nesting, but each record adds its own count instead of 1, because
     * getRealTopAppCrashInfo treats GAME_LAG_RATIO that way.
     */
    private Map<String, Map<String, Map<String, Integer>>> mAllGameLagRatioMap = new HashMap<>(INIT_LIST_SIZE);

    /**
     * Per-app duration stats for JANK_FRAME records, keyed by the name JankUtil.extractAppName
     * returns.
     */
    private Map<String, AppStats> mJankFrameAppMap = new HashMap<>(INIT_LIST_SIZE);

    /**
     * Per-app duration stats for START_APP records.
     */
    private Map<String, AppStats> mStartAppMap = new HashMap<>(INIT_LIST_SIZE);

    /**
     * Per-app duration stats for GAME_LAG_RATIO records.
     */
    private Map<String, AppStats> mGameLagRatioAppMap = new HashMap<>(INIT_LIST_SIZE);

    /**
     * These ratios are set only by saveEventRatio; if the record list is empty,
     * handleJankEventRecord returns early and they all stay 0.
     */
    private double mPerfBugSettingsRatio = 0;
    private double mLimitFreqAllRatio = 0;
    private double mLimitFreqCriticalRatio = 0;
    private double mSystemHallRatio = 0;
    private double mLimitFreqMinorRatio = 0;
    private double mLowWorkResourceAllRatio = 0;
    private double mLowWorkResourceCriticalRatio = 0;
    private double mLowWorkResourceMinorRatio = 0;
    private double mLowFreeStorageAllRatio = 0;
    private double mLowFreeStorageCriticalRatio = 0;
    private double mLowFreeStorageMinorRatio = 0;

    /**
     * mAllEvent gets every record. The critical and minor statistics get only START_APP and
     * JANK_FRAME records of well-known apps.
     */
    private EventStatistic mAllEvent;
    private EventStatistic mCriticalAppEvent;
    private EventStatistic mMinorAppEvent;

    /**
     * All aggregation runs synchronously here, so the first getInstance call pays for reading and
     * processing the whole table.
     */
    private HandleJankEventRecord(Context context) {
        mAllEvent = new EventStatistic(false, context);
        mCriticalAppEvent = new EventStatistic(false, context);
        mMinorAppEvent = new EventStatistic(false, context);
        handleJankEventRecord();
    }

    /**
     * Double-checked locking. The context matters only on the first call, because the statistics
     * keep it for the low-memory threshold; contexts passed later are ignored.
     */
    public static HandleJankEventRecord getInstance(Context context) {
        if (sJankEventRecord == null) {
            synchronized (HandleJankEventRecord.class) {
                if (sJankEventRecord == null) {
                    sJankEventRecord = new HandleJankEventRecord(context);
                }
            }
        }
        return sJankEventRecord;
    }

    /**
     * 根据JankEvent表中的记录，计算出各事件的统计记录
     */
    private void handleJankEventRecord() {
        List<JankEventRecord> jankEventRecordList = ObtainJank.getInstance().getJankEventRecordList();
        // When NullUtil reports the list as empty, every map stays empty and every ratio stays 0.
        if (NullUtil.isNull(jankEventRecordList)) {
            Log.e(TAG, "[sJankEventRecord] get null from JankEvent table");
            return;
        }
        for (JankEventRecord jankEventRecord : jankEventRecordList) {
            if (jankEventRecord == null) {
                continue;
            }
            // The three save steps filter on their own: the day chart skips the DDT package, app
            // stats skip records with no extracted name, and the event statistics take every
            // record.
            saveJankEventInfo(jankEventRecord);
            saveJankDayChartInfo(jankEventRecord);
            saveAppStatisticInfo(jankEventRecord);
        }
        // Must run after the loop, because the ratios and the hour charts read the completed
        // accumulations.
        saveEventRatio();
        // Replaces the empty map set at field initialization; an empty source gives an empty map.
        mAllStartAppMap = getChartInfo(mStartAppRecordMap);
        mAllJankFrameMap = getChartInfo(mJankFrameRecordMap);
        mAllGameLagRatioMap = getChartInfo(mGameLagRatioRecordMap);
    }

    /**
     * Groups durations by app for the three event kinds: the first record of an app creates its
     * AppStats and later ones add to it. Unlike the day chart, this step does not skip the DDT
     * package.
     */
    private void saveAppStatisticInfo(JankEventRecord jankEventRecord) {
        if (jankEventRecord == null) {
            return;
        }
        String filterAppName = JankUtil.extractAppName(jankEventRecord.getPkgName());
        if (NullUtil.isNull(filterAppName)) {
            return;
        }
        String timeStamp = jankEventRecord.getTimeStamp();
        int duration = jankEventRecord.getDuration();
        if (isEventStartApp(jankEventRecord.getCaseName())) {
            if (mStartAppMap.containsKey(filterAppName)) {
                AppStats temp = mStartAppMap.get(filterAppName);
                if (temp != null) {
                    temp.addEventValue(duration, timeStamp);
                }
            } else {
                mStartAppMap.put(filterAppName, new AppStats(filterAppName, duration, timeStamp));
            }
        } else if (isEventJankFrame(jankEventRecord.getCaseName())) {
            if (mJankFrameAppMap.containsKey(filterAppName)) {
                AppStats temp = mJankFrameAppMap.get(filterAppName);
                if (temp != null) {
                    temp.addEventValue(duration, timeStamp);
                }
            } else {
                mJankFrameAppMap.put(filterAppName, new AppStats(filterAppName, duration, timeStamp));
            }
        } else if (isEventGameFrame(jankEventRecord.getCaseName())) {
            if (mGameLagRatioAppMap.containsKey(filterAppName)) {
                AppStats temp = mGameLagRatioAppMap.get(filterAppName);
                if (temp != null) {
                    temp.addEventValue(duration, timeStamp);
                }
            } else {
                mGameLagRatioAppMap.put(filterAppName, new AppStats(filterAppName, duration, timeStamp));
            }
        } else {
            // Any other case name is logged and dropped.
            Log.e(TAG, "nothing to do in save app statistic info!");
        }
    }

    /**
     * Turns a day-keyed record map into day, then hour, then app, then count. For example, two
     * JANK_FRAME records of one app in the same hour on one day give {day: {hour: {app: 2}}}.
     */
    private Map<String, Map<String, Map<String, Integer>>> getChartInfo(Map<String,
            ArrayList<JankEventRecord>> jankDayRecordMap) {
        if (NullUtil.isNull(jankDayRecordMap)) {
            return Collections.emptyMap();
        }
        Map<String, Map<String, Map<String, Integer>>> chartMap = new HashMap<>(INIT_LIST_SIZE);
        for (Map.Entry<String, ArrayList<JankEventRecord>> entry : jankDayRecordMap.entrySet()) {
            if (entry == null) {
                continue;
            }
            String key = entry.getKey();
            ArrayList<JankEventRecord> value = entry.getValue();
            // Days with a null key or an empty record list are left out of the chart.
            if (NullUtil.isNull(key) || NullUtil.isNull(value)) {
                continue;
            }
            Map<String, List<JankEventRecord>> jankEventRecordHourMap = obtainHourRecordsMap(value);
            chartMap.put(key, getTopAppChartInfo(jankEventRecordHourMap));
        }
        return chartMap;
    }

    /**
     * Buckets one day's records by hour, using the timestamp characters between
     * DateUtil.DATE_END_IDX2 and DateUtil.HOUR_END_IDX2. Records whose timestamp is too short to
     * hold that range are skipped.
     */
    private Map<String, List<JankEventRecord>> obtainHourRecordsMap(ArrayList<JankEventRecord> recordList) {
        Map<String, List<JankEventRecord>> recordMap = new HashMap<>(INIT_LIST_SIZE);
        for (JankEventRecord jankEventRecord : recordList) {
            if (jankEventRecord == null) {
                continue;
            }
            String timeStamp = jankEventRecord.getTimeStamp();
            if (NullUtil.isNull(timeStamp) || timeStamp.length() < DateUtil.HOUR_END_IDX2) {
                continue;
            }
            String hour = timeStamp.substring(DateUtil.DATE_END_IDX2, DateUtil.HOUR_END_IDX2).trim();
            // The length check keeps a lone "0" as "0"; "00" becomes "0" and "09" becomes "9".
            if (hour.length() > 1 && STRING_ZERO.equals(hour.substring(0, 1))) {
                hour = hour.substring(1);
            }
            if (!recordMap.containsKey(hour)) {
                recordMap.put(hour, new ArrayList<JankEventRecord>(INIT_LIST_SIZE));
            }
            // The get cannot return null because the list was created just above when the key was
            // missing.
            recordMap.get(hour).add(jankEventRecord);
        }
        return recordMap;
    }

    /**
     * Despite its name, this keeps every app in every hour; it does no ranking and no cut to
     * three.
     */
    private Map<String, Map<String, Integer>> getTopAppChartInfo(Map<String, List<JankEventRecord>> jankEventRecordHourMap) {
        if (NullUtil.isNull(jankEventRecordHourMap)) {
            return Collections.emptyMap();
        }
        Map<String, Map<String, Integer>> topAppMap = new HashMap<>(INIT_LIST_SIZE);
        for (Map.Entry<String, List<JankEventRecord>> entry : jankEventRecordHourMap.entrySet()) {
            if (entry == null) {
                continue;
            }
            Map<String, Integer> map = new HashMap<>(INIT_LIST_SIZE);
            for (JankEventRecord jankEventRecord : entry.getValue()) {
                if (jankEventRecord == null) {
                    continue;
                }
                getRealTopAppCrashInfo(map, jankEventRecord);
            }
            topAppMap.put(entry.getKey(), map);
        }
        return topAppMap;
    }

    /**
     * GAME_LAG_RATIO records add their count field, and every other record adds 1. Two game
     * records with counts 4 and 6 give 10; two jank frames give 2.
     */
    private void getRealTopAppCrashInfo(Map<String, Integer> map, JankEventRecord jankEventRecord) {
        String filterAppName = JankUtil.extractAppName(jankEventRecord.getPkgName());
        if (NullUtil.isNull(filterAppName)) {
            return;
        }
        if ("GAME_LAG_RATIO".equals(jankEventRecord.getCaseName())) {
            int count = jankEventRecord.getCount();
            if (map.containsKey(filterAppName)) {
                int countTmp = map.get(filterAppName);
                countTmp += count;
                map.put(filterAppName, countTmp);
            } else {
                map.put(filterAppName, count);
            }
        } else {
            if (map.containsKey(filterAppName)) {
                Integer countTmp = map.get(filterAppName);
                map.put(filterAppName, countTmp + 1);
            } else {
                map.put(filterAppName, 1);
            }
        }
    }

    /**
     * Files each record under its date prefix, the first DateUtil.DATE_END_IDX2 characters of the
     * timestamp, in the list for its event kind. Records from Constants.DDT_PACKAGE_NAME are left
     * out of the charts.
     */
    private void saveJankDayChartInfo(JankEventRecord jankEventRecord) {
        String timeStamp = jankEventRecord.getTimeStamp();
        // Timestamps too short for a date prefix are logged and skipped before any substring is
        // taken.
        if (NullUtil.isNull(timeStamp) || timeStamp.length() < DateUtil.DATE_END_IDX2) {
            Log.e(TAG, "time format error. " + timeStamp);
            return;
        }
        String appName = JankUtil.extractAppName(jankEventRecord.getPkgName());
        if (Constants.DDT_PACKAGE_NAME.equals(appName)) {
            return;
        }
        String key = timeStamp.substring(0, DateUtil.DATE_END_IDX2);
        if (isEventStartApp(jankEventRecord.getCaseName())) {
            if (!mStartAppRecordMap.containsKey(key)) {
                mStartAppRecordMap.put(key, new ArrayList<JankEventRecord>(INIT_LIST_SIZE));
            }
            mStartAppRecordMap.get(key).add(jankEventRecord);
        } else if (isEventJankFrame(jankEventRecord.getCaseName())) {
            if (!mJankFrameRecordMap.containsKey(key)) {
                mJankFrameRecordMap.put(key, new ArrayList<JankEventRecord>(INIT_LIST_SIZE));
            }
            mJankFrameRecordMap.get(key).add(jankEventRecord);
        } else if (isEventGameFrame(jankEventRecord.getCaseName())) {
            if (!mGameLagRatioRecordMap.containsKey(key)) {
                mGameLagRatioRecordMap.put(key, new ArrayList<JankEventRecord>(INIT_LIST_SIZE));
            }
            mGameLagRatioRecordMap.get(key).add(jankEventRecord);
        } else {
            // Other case names are logged and not charted.
            Log.e(TAG, "nothing to do in save jank day chart info!");
        }
    }

    /**
     * Every record counts toward mAllEvent, even with no app name or an unknown case name. Only
     * well-known apps are split by duration, and a GAME_LAG_RATIO record of a well-known app goes
     * only into mAllEvent.
     */
    private void saveJankEventInfo(JankEventRecord jankEventRecord) {
        mAllEvent.addRecord(jankEventRecord);
        String appName = JankUtil.extractAppName(jankEventRecord.getPkgName());
        if (NullUtil.isNull(appName)) {
            return;
        }
        if (JankUtil.isWellKnownApp(appName)) {
            if (isEventStartApp(jankEventRecord.getCaseName())) {
                if (jankEventRecord.getDuration() > START_APP_DURATION) {
                    mCriticalAppEvent.addRecord(jankEventRecord);
                } else {
                    mMinorAppEvent.addRecord(jankEventRecord);
                }
            } else if (isEventJankFrame(jankEventRecord.getCaseName())) {
                if (jankEventRecord.getDuration() > JANK_FRAME_DURATION) {
                    mCriticalAppEvent.addRecord(jankEventRecord);
                } else {
                    mMinorAppEvent.addRecord(jankEventRecord);
                }
            } else {
                Log.e(TAG, "nothing to do in save jank event info!");
            }
        }
    }

    /**
     * Copies each statistic's ratios into fields so the getters need no recomputation.
     */
    private void saveEventRatio() {
        if (mAllEvent == null || mCriticalAppEvent == null || mMinorAppEvent == null) {
            return;
        }
        mLimitFreqAllRatio = mAllEvent.getLimitFrequencyRatio();
        mLimitFreqCriticalRatio = mCriticalAppEvent.getLimitFrequencyRatio();
        mSystemHallRatio = mAllEvent.getSystemhRatio();
        mPerfBugSettingsRatio = mAllEvent.getPerfBugSettingsRatio();
        mLimitFreqMinorRatio = mMinorAppEvent.getLimitFrequencyRatio();
        mLowWorkResourceAllRatio = mAllEvent.getLowWorkResourceRatio();
        mLowWorkResourceCriticalRatio = mCriticalAppEvent.getLowWorkResourceRatio();
        mLowWorkResourceMinorRatio = mMinorAppEvent.getLowWorkResourceRatio();
        mLowFreeStorageAllRatio = mAllEvent.getLowFreeStorageRatio();
        mLowFreeStorageCriticalRatio = mCriticalAppEvent.getLowFreeStorageRatio();
        mLowFreeStorageMinorRatio = mMinorAppEvent.getLowFreeStorageRatio();
    }

    /**
     * 获取top3 应用列表
     *
     * @param jankInfo 卡顿模型
     * @param days     天数
     * @return list
     */
    public List<String> getTop3AppList(@NonNull JankInfo jankInfo, int days) {
        // Although the parameter is marked @NonNull, a null input still returns an empty list
        // instead of failing.
        if (jankInfo == null) {
            return new ArrayList<>(TOP_APP_COUNT);
        }
        HashMap<String, Integer> topAppMap = new HashMap<>(INIT_LIST_SIZE);
        Map<String, JankInfo.StartAppChartByDay> startAppChartByDayMap = jankInfo.getStartAppChartByDayMap();
        Map<String, JankInfo.JankFrameChartByDay> jankFrameChartByDayMap = jankInfo.getJankFrameChartByDayMap();
        Map<String, JankInfo.GameFrameChartByDay> gameFrameChartByDayMap = jankInfo.getGameFrameChartByDayMap();
        // Each chart family adds to topAppMap only when isOver3Days accepts it; counts for the
        // same app are summed across the families.
        if (!NullUtil.isNull(startAppChartByDayMap)) {
            dealAppChartByDay(topAppMap, startAppChartByDayMap);
        }
        if (!NullUtil.isNull(jankFrameChartByDayMap)) {
            getJankFrameHourMap(topAppMap, jankFrameChartByDayMap);
        }
        if (!NullUtil.isNull(gameFrameChartByDayMap)) {
            getGameFrameHourMap(topAppMap, gameFrameChartByDayMap);
        }
        return getTopThreeList(days, topAppMap);
    }

    /**
     * Adds every hour's app counts from the game chart into topAppMap, but only when the earliest
     * game day passes isOver3Days.
     */
    private void getGameFrameHourMap(Map<String, Integer> topAppMap, Map<String,
            JankInfo.GameFrameChartByDay> gameFrameChartByDayMap) {
        if (isOver3Days(gameFrameChartByDayMap)) {
            for (Entry<String, JankInfo.GameFrameChartByDay> entry : gameFrameChartByDayMap.entrySet()) {
                if (entry == null) {
                    continue;
                }
                Map<String, JankInfo.GameFrameChartByHour> gameFrameChartByHourMap =
                        entry.getValue().getGameFrameChartByHourMap();
                if (NullUtil.isNull(gameFrameChartByHourMap)) {
                    continue;
                }
                for (Entry<String, JankInfo.GameFrameChartByHour> jankHourChartMap : gameFrameChartByHourMap.entrySet()) {
                    Map<String, Integer> topAppsMap = jankHourChartMap.getValue().getTopAppsMap();
                    putInfoTwoMap(topAppMap, topAppsMap);
                }
            }
        }
    }

    /**
     * Same summing as getGameFrameHourMap, over the jank-frame chart.
     */
    private void getJankFrameHourMap(Map<String, Integer> topAppMap, Map<String,
            JankInfo.JankFrameChartByDay> jankFrameChartByDayMap) {
        if (isOver3Days(jankFrameChartByDayMap)) {
            for (Entry<String, JankInfo.JankFrameChartByDay> entry : jankFrameChartByDayMap.entrySet()) {
                if (entry == null) {
                    continue;
                }
                Map<String, JankInfo.JankFrameChartByHour> jankFrameChartByHourMap =
                        entry.getValue().getJankFrameChartByHourMap();
                if (NullUtil.isNull(jankFrameChartByHourMap)) {
                    continue;
                }
                for (Entry<String, JankInfo.JankFrameChartByHour> jankHourChartMap : jankFrameChartByHourMap.entrySet()) {
                    Map<String, Integer> topAppsMap = jankHourChartMap.getValue().getTopAppsMap();
                    putInfoTwoMap(topAppMap, topAppsMap);
                }
            }
        }
    }

    /**
     * Same summing, over the start-app chart.
     */
    private void dealAppChartByDay(Map<String, Integer> topAppMap, Map<String,
            JankInfo.StartAppChartByDay> startAppChartByDayMap) {
        if (isOver3Days(startAppChartByDayMap)) {
            for (Entry<String, JankInfo.StartAppChartByDay> entry : startAppChartByDayMap.entrySet()) {
                if (entry == null) {
                    continue;
                }
                Map<String, JankInfo.StartAppChartByHour> startAppChartByHourMap =
                        entry.getValue().getStartAppChartByHourMap();
                if (NullUtil.isNull(startAppChartByHourMap)) {
                    continue;
                }
                for (Entry<String, JankInfo.StartAppChartByHour> startAppEntry : startAppChartByHourMap.entrySet()) {
                    Map<String, Integer> topAppsMap = startAppEntry.getValue().getTopAppsMap();
                    putInfoTwoMap(topAppMap, topAppsMap);
                }
            }
        }
    }

    /**
     * Looks only at the first TOP_APP_COUNT entries, in the order SortHashMap.sortMapByValue
     * returns. The counter also advances on entries that fail the threshold, so a later qualifying
     * app is never reached. With days 4, a total of 500 gives 125 and is kept; 483 gives 120 and
     * is dropped.
     */
    private List<String> getTopThreeList(int days, Map<String, Integer> topAppMap) {
        int i = 0;
        Map<String, Integer> sourceMap = SortHashMap.sortMapByValue(topAppMap, false);
        List<String> topThreeAppList = new ArrayList<>(TOP_APP_COUNT);
        for (Entry<String, Integer> entry : sourceMap.entrySet()) {
            // days == 0 returns an empty list before any division by zero can happen.
            if (i >= TOP_APP_COUNT || days == 0) {
                break;
            }
            if (entry.getValue() / days > JANK_COUNT_DAILY) {
                topThreeAppList.add(entry.getKey());
            }
            i++;
        }
        return topThreeAppList;
    }

    /**
     * Sorts the day keys with SortHashMap.sortMapByKey(true) and takes the first key whose value
     * is not null. It returns true only when DateUtil.getDayDiff of today and that key exceeds
     * MIN_CHECK_DAYS: a difference of 4 passes and 3 fails.
     */
    private boolean isOver3Days(Map<String, ?> startAppChartByDayMap) {
        boolean isThree = true;
        Map<String, ?> startSortedMap = SortHashMap.sortMapByKey(startAppChartByDayMap, true);
        // Seeds dayTime with the first key, so if every value is null that first key is still
        // used.
        String dayTime = startSortedMap.entrySet().iterator().next().getKey();
        for (Entry<String, ?> entry : startSortedMap.entrySet()) {
            if (entry == null || entry.getValue() == null) {
                continue;
            }
            dayTime = entry.getKey();
            break;
        }
        if (TextUtils.isEmpty(dayTime)) {
            return false;
        }
        long diffDays = DateUtil.getDayDiff(DateUtil.getDateString(System.currentTimeMillis(), "yyyyMMdd"), dayTime, "yyyyMMdd");
        if (diffDays <= MIN_CHECK_DAYS) {
            isThree = false;
        }
        return isThree;
    }

    /**
     * Adds each app's count into topAppMap; {"a":3} merged into {"a":5} gives {"a":8}.
     */
    private void putInfoTwoMap(Map<String, Integer> topAppMap, Map<String, Integer> twoMap) {
        if (NullUtil.isNull(twoMap)) {
            return;
        }
        for (Entry<String, Integer> entry : twoMap.entrySet()) {
            if (entry == null) {
                continue;
            }
            String key = entry.getKey();
            int value = entry.getValue();
            if (topAppMap.containsKey(key)) {
                int countTmp = topAppMap.get(key);
                countTmp += value;
                topAppMap.put(key, countTmp);
            } else {
                topAppMap.put(key, value);
            }
        }
    }

    /**
     * Case names match exactly and are case-sensitive; any other string falls through to the log
     * branches.
     */
    private boolean isEventStartApp(String caseName) {
        return "START_APP".equals(caseName);
    }

    private boolean isEventJankFrame(String caseName) {
        return "JANK_FRAME".equals(caseName);
    }

    private boolean isEventGameFrame(String caseName) {
        return "GAME_LAG_RATIO".equals(caseName);
    }

    /**
     * 内部类，事件统计信息
     */
    class EventStatistic {
        /**
         * Plain counters. One record can raise several of them, because addRecord tests each
         * condition on its own.
         */
        private int mTotalEventNum = 0;
        private int mLowMemoryNum = 0;
        private int mHighLoadNum = 0;
        private int mLowFreeStorageNum = 0;
        private int mLimitFreqNum = 0;
        private int mSystemHnum = 0;
        private int mPerfBugSettingsNum = 0;
        private boolean mIsCritical;
        private Context mContext;

        EventStatistic(boolean isCritical, Context context) {
            mIsCritical = isCritical;
            mContext = context;
        }

        /**
         * Each call increases the total once and each matching condition counter once. A record
         * with cpuLoad 7000 and temperature 60 raises both mHighLoadNum and mSystemHnum.
         */
        void addRecord(JankEventRecord jankEventRecord) {
            mTotalEventNum++;
            // The low-memory threshold comes from JankUtil for the stored context, which is why
            // the statistic keeps a Context.
            if (jankEventRecord.getFreeMemory() < JankUtil.getLowMemoryThreshold(mContext)) {
                mLowMemoryNum++;
            }
            if (jankEventRecord.getCpuLoad() > MIN_CPU_LOAD) {
                mHighLoadNum++;
            }
            if (jankEventRecord.getFreeStorage() < MARK_NUM * TWO_TIMES) {
                mLowFreeStorageNum++;
            }
            if (jankEventRecord.getLimitFrequency() > 0) {
                mLimitFreqNum++;
            }
            if (jankEventRecord.getSystemTempH() > HIGH_TEMP_THRESHOLD) {
                mSystemHnum++;
            }
            if (jankEventRecord.getPerfBugSettings() > PERF_BUG_THRESHOLD) {
                mPerfBugSettingsNum++;
            }
        }

        /**
         * Every ratio returns 0 when there are no events, so it never divides by zero. 3 limited
         * records out of 12 give 0.25.
         */
        double getLimitFrequencyRatio() {
            if (mTotalEventNum <= 0) {
                return 0;
            }
            return (double) mLimitFreqNum / (double) mTotalEventNum;
        }

        double getSystemhRatio() {
            if (mTotalEventNum <= 0) {
                return 0;
            }
            return (double) mSystemHnum / (double) mTotalEventNum;
        }

        double getPerfBugSettingsRatio() {
            if (mTotalEventNum <= 0) {
                return 0;
            }
            // Kept to LEFT_TWO_DECIMAL places by BigDecimalUtils, while the other ratios are plain
            // double division.
            return BigDecimalUtils.divideBigDecimal(mPerfBugSettingsNum, mTotalEventNum, LEFT_TWO_DECIMAL);
        }

        double getLowWorkResourceRatio() {
            if (mTotalEventNum <= 0) {
                return 0;
            }
            // Uses the larger of the two counts, not their union. With 5 low-memory and 3
            // high-load events out of 20, it gives 0.25 whether or not those events overlap.
            int lowResourceNum = mLowMemoryNum > mHighLoadNum ? mLowMemoryNum : mHighLoadNum;
            return (double) lowResourceNum / (double) mTotalEventNum;
        }

        double getLowFreeStorageRatio() {
            if (mTotalEventNum <= 0) {
                return 0;
            }
            return (double) mLowFreeStorageNum / (double) mTotalEventNum;
        }
    }

    /**
     * 内部类，各应用启动的统计
     */
    class AppStats {
        /**
         * Running totals for one app. The fields are named for start times, but they hold
         * durations of whichever event kind owns the map.
         */
        private String mAppName;
        private long mStartTimeTotal;
        private long mStartNumberCount;
        private long mMaxStartTime;
        private String mMaxOccurTime;

        AppStats(String appName, int duration, String timeStamp) {
            mAppName = appName;
            mStartTimeTotal = duration;
            mStartNumberCount = 1;
            mMaxStartTime = mStartTimeTotal;
            mMaxOccurTime = timeStamp;
        }

        /**
         * Ties keep the earlier timestamp because only a strictly larger duration replaces the
         * maximum. Durations 300, 500, 500 give total 1300, count 3 and max 500 at the second
         * timestamp.
         */
        void addEventValue(int duration, String timeStamp) {
            mStartNumberCount++;
            mStartTimeTotal += duration;
            if (duration > mMaxStartTime) {
                mMaxStartTime = duration;
                mMaxOccurTime = timeStamp;
            }
        }

        public String getAppName() {
            return mAppName;
        }

        public long getStartTimeTotal() {
            return mStartTimeTotal;
        }

        public long getStartNumberCount() {
            return mStartNumberCount;
        }

        public long getMaxStartTime() {
            return mMaxStartTime;
        }

        public String getMaxOccurTime() {
            return mMaxOccurTime;
        }
    }

    /**
     * Like the other ratio getters, this returns the value fixed when the instance was built.
     */
    public double getLimitFreqAllRatio() {
        return mLimitFreqAllRatio;
    }

    public double getLimitFreqCriticalRatio() {
        return mLimitFreqCriticalRatio;
    }

    public double getSystemHallRatio() {
        return mSystemHallRatio;
    }

    public double getPerfBugSettingsRatio() {
        return mPerfBugSettingsRatio;
    }

    public double getLimitFreqMinorRatio() {
        return mLimitFreqMinorRatio;
    }

    public double getLowWorkResourceAllRatio() {
        return mLowWorkResourceAllRatio;
    }

    public double getLowWorkResourceCriticalRatio() {
        return mLowWorkResourceCriticalRatio;
    }

    public double getLowWorkResourceMinorRatio() {
        return mLowWorkResourceMinorRatio;
    }

    public double getLowFreeStorageAllRatio() {
        return mLowFreeStorageAllRatio;
    }

    public double getLowFreeStorageCriticalRatio() {
        return mLowFreeStorageCriticalRatio;
    }

    public double getLowFreeStorageMinorRatio() {
        return mLowFreeStorageMinorRatio;
    }

    /**
     * Returns the held map instance itself, so changes made by a caller are seen by every later
     * caller.
     */
    public Map<String, Map<String, Map<String, Integer>>> getAllStartAppMap() {
        return mAllStartAppMap;
    }

    public Map<String, Map<String, Map<String, Integer>>> getAllJankFrameMap() {
        return mAllJankFrameMap;
    }

    public Map<String, Map<String, Map<String, Integer>>> getAllGameLagRatioMap() {
        return mAllGameLagRatioMap;
    }

    /**
     * Keys are the names JankUtil.extractAppName returns, not raw package names.
     */
    public Map<String, AppStats> getJankFrameAppMap() {
        return mJankFrameAppMap;
    }

    public Map<String, AppStats> getStartAppMap() {
        return mStartAppMap;
    }

    public Map<String, AppStats> getGameLagRatioAppMap() {
        return mGameLagRatioAppMap;
    }
}
