/*
 * Judges two battery conditions from the week of Dubai records once, when the single instance is
 * built, and exposes the results through two getters. Power-off leak records are kept when their
 * scaled leak current reaches a configured threshold. For sleep current, before-dawn current
 * readings and suspend windows are each grouped by day, and readings that fall inside that day's
 * windows are joined. Per-day minimum and average are then computed. The most recent day is
 * compared against fixed bars, with a higher average bar on days whose AOD setting was recorded as
 * open.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.consumption.analiyze;

import android.content.Context;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.detectionengine.detections.function.consumption.ThresholdParse;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.ObtainChartDataFromDubai;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DailyMiscData;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DailySleepCurrentResult;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DebugAbnormalPowerOffLeak;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedSystemSuspend;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.RawBatterySleepCurrent;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基于Dubai库，数据重整筛选，用于NFF中电池检测数据筛选
 *
 */
public class DubaiNffBatteryCheckRearrange {
    private static final String TAG = "DubaiNffBatteryCheckRearrange";

    /**
     * Initial capacity hint for the lists and maps built here; it does not cap their size.
     */
    private static final int INIT_SIZE = 10;

    /**
     * Average sleep current bar used when the most recent day has no AOD-open record; the average
     * must reach it (>=) to count as a fault.
     */
    private static final int ENERGY_AVERAGE_LOW_THRESHOLD = 100;

    // 开启AOD时使用的平均电流阈值
    private static final int ENERGY_AVERAGE_HIGH_THRESHOLD = 135;

    /**
     * The day's minimum sleep current must be strictly above this value for a fault to be
     * reported.
     */
    private static final int CURRENT_THRESHOLD = 50;

    /**
     * Suspend windows whose span, after RearrangeUtils.convertMin, is below this value are dropped
     * before readings are joined to them.
     */
    private static final int DURATION_THRESHOLD = 5;

    /**
     * Divisor applied to the leak current with integer division before it is compared with the
     * configured threshold.
     */
    private static final int CONVERTED_TO_MA_VALUE = 1000;

    /**
     * Zero doubles as the "no data" result of the min and average helpers, and days where either
     * equals it are skipped.
     */
    private static final int DEFAULT_CURRENT = 0;

    /**
     * A settings_aod value of 1 or 2 marks that day as AOD open; any other value leaves the day
     * unmarked.
     */
    private static final int AOD_OPEN_DAY = 1;

    private static final int AOD_OPEN_HOUR = 2;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile DubaiNffBatteryCheckRearrange sDubaiNffBatteryCheckRearrange;

    // 一个星期内的关机漏电数据
    private List<DebugAbnormalPowerOffLeak> mWeekExceptionPowerOffLeaks = new ArrayList<>(INIT_SIZE);

    // 是否休眠电流异常
    private boolean mIsSleepCurrentFault;

    /**
     * 初始化数据
     *
     * @param context 应用上下文
     */
    private DubaiNffBatteryCheckRearrange(Context context) {
        // With a null context the instance keeps an empty leak list and a false fault flag, and
        // getInstance caches it that way.
        if (NullUtil.isNull(context)) {
            Log.e(TAG, "thresholdParse or context is null.");
            return;
        }

        ObtainChartDataFromDubai dubaiData = ObtainChartDataFromDubai.getInstance(context);
        ThresholdParse thresholdParse = ThresholdParse.getInstance();
        // The leak list is filled only when the threshold config holds power_off_leak/threshold;
        // otherwise it stays empty.
        if (thresholdParse.isHas("power_off_leak", "threshold")) {
            int threshold = thresholdParse.getThreshold("power_off_leak", "threshold");
            handlePowerOffLeakage(dubaiData.getDebugAbnormalPowerOffLeaklWeekList(), threshold);
        }

        // Runs regardless of whether the leak step ran; the two results do not depend on each
        // other.
        handleSleepCurrent(dubaiData);
    }

    /**
     * Stores its verdict in mIsSleepCurrentFault, which stays false whenever any stage yields no
     * data.
     */
    private void handleSleepCurrent(ObtainChartDataFromDubai dataFromDubai) {
        if (NullUtil.isNull(dataFromDubai)) {
            Log.d(TAG, "handleSleepCurrent dataFromDubai is null.");
            return;
        }

        Map<String, List<RawBatterySleepCurrent>> sleepCurrentMap = filterRawBatSleepCurrent(
                dataFromDubai.getRawBatterySleepCurrentWeekList());

        Map<String, List<DetailedSystemSuspend>> filterDetailList = filterDetailSysSuspend(
                dataFromDubai.getDetailedSystemSuspendWeekList());

        Map<String, Boolean> aodIsOpen = filterDailyMiscData(dataFromDubai.getDialyMiscDataWeekList());
        // Only the readings and the suspend windows gate the analysis; an empty AOD map just means
        // every day is treated as AOD off.
        if (NullUtil.isNull(sleepCurrentMap) || NullUtil.isNull(filterDetailList)) {
            Log.d(TAG, "handleSleepCurrent filterDateCurrentMaps or filterDetailSysList is null or empty.");
            return;
        }

        Map<String, List<RawBatterySleepCurrent>> associatedDatas =
                associatedDataInit(sleepCurrentMap, filterDetailList);

        List<DailySleepCurrentResult> dailyCurrentResults = getDailySleepCurrentResults(associatedDatas);
        mIsSleepCurrentFault = analysisSleepCurrent(dailyCurrentResults, aodIsOpen);
    }

    /**
     * Example: min 60 and average 110 with AOD off gives bar 100, so 60 > 50 and 110 >= 100
     * returns true; with AOD open the bar is 135 and the result is false.
     */
    private boolean analysisSleepCurrent(List<DailySleepCurrentResult> dailyCurrentResults,
            Map<String, Boolean> aodIsOpen) {
        if (NullUtil.isNull(dailyCurrentResults)) {
            Log.d(TAG, "analysisSleepCurrent dailyCurrentResults is null or empty.");
            return false;
        }

        // Index 0 is the most recent day because getDailySleepCurrentResults sorts by date
        // descending; older days are never judged.
        DailySleepCurrentResult dailySleepCurrentResult = dailyCurrentResults.get(0);
        if (NullUtil.isNull(dailySleepCurrentResult)) {
            Log.d(TAG, "analysisSleepCurrent dailySleepCurrentResult is null.");
            return false;
        }

        boolean isAodOpen = false;
        String recentDay = dailySleepCurrentResult.getDateDay();
        if (!NullUtil.isNull(aodIsOpen)) {
            // A day missing from the AOD map counts as AOD off.
            isAodOpen = aodIsOpen.getOrDefault(recentDay, false);
        }
        int averageTh = isAodOpen ? ENERGY_AVERAGE_HIGH_THRESHOLD : ENERGY_AVERAGE_LOW_THRESHOLD;

        int minCurrent = dailySleepCurrentResult.getMinCurrent();
        int average = dailySleepCurrentResult.getAverageCurrent();
        return minCurrent > CURRENT_THRESHOLD && average >= averageTh;
    }

    /**
     * Joins readings to suspend windows per day. For each day that has windows, it collects that
     * day's readings lying inside each window. Days whose windows contain no readings get no
     * entry.
     */
    private Map<String, List<RawBatterySleepCurrent>> associatedDataInit(
            Map<String, List<RawBatterySleepCurrent>> sleepCurrentMap,
            Map<String, List<DetailedSystemSuspend>> filterDetailList) {
        if (NullUtil.isNull(sleepCurrentMap) || NullUtil.isNull(filterDetailList)) {
            Log.d(TAG, "filterDateCurrentMaps or filterDetailSysList is null or empty.");
            return Collections.emptyMap();
        }

        Map<String, List<RawBatterySleepCurrent>> sleepCurrentResultMap = new HashMap<>();
        for (Map.Entry<String, List<DetailedSystemSuspend>> entry : filterDetailList.entrySet()) {
            String day = entry.getKey();
            List<DetailedSystemSuspend> dailyDetailSuspendList = entry.getValue();
            if (NullUtil.isNull(dailyDetailSuspendList)) {
                continue;
            }

            for (DetailedSystemSuspend detailedSystemSuspend : dailyDetailSuspendList) {
                String suspend = detailedSystemSuspend.getFormattedSuspend();
                String resume = detailedSystemSuspend.getFormattedResume();
                // Windows are keyed by the day of their suspend time and readings by their own
                // timestamp's day, so only same-day readings are matched.
                List<RawBatterySleepCurrent> currentList = sleepCurrentMap.get(day);
                List<RawBatterySleepCurrent> currentInbreak = getAssociateData(suspend, resume, currentList);
                if (NullUtil.isNull(currentInbreak)) {
                    continue;
                }

                // A reading that lies inside two overlapping windows of the same day is appended
                // twice, and so weighs twice in the average.
                List<RawBatterySleepCurrent> currentResult = sleepCurrentResultMap.getOrDefault(day, new ArrayList<>());
                if (currentResult != null) {
                    currentResult.addAll(currentInbreak);
                    sleepCurrentResultMap.put(day, currentResult);
                }
            }
        }

        return sleepCurrentResultMap;
    }

    private List<DailySleepCurrentResult> getDailySleepCurrentResults(
            Map<String, List<RawBatterySleepCurrent>> associatedDatas) {
        if (NullUtil.isNull(associatedDatas)) {
            Log.d(TAG, "associatedDatas is null or empty.");
            return Collections.emptyList();
        }

        List<DailySleepCurrentResult> dailyCurrentResults = new ArrayList<>(INIT_SIZE);
        for (Map.Entry<String, List<RawBatterySleepCurrent>> entry : associatedDatas.entrySet()) {
            int minSleepCurrent = getMinSleepCurrent(entry.getValue());
            int averageSleepCurrent = getAverageSleepCurrent(entry.getValue());
            // A zero min or average means the day had no usable readings, so it yields no result
            // and cannot become the judged day.
            if (NullUtil.isNull(entry.getKey()) || minSleepCurrent == DEFAULT_CURRENT
                    || averageSleepCurrent == DEFAULT_CURRENT) {
                continue;
            }

            DailySleepCurrentResult dailySleepCurrentResults = createDailyResults(entry.getKey(),
                    minSleepCurrent, averageSleepCurrent);
            dailyCurrentResults.add(dailySleepCurrentResults);
        }

        // 按日期降序排列，最近一天排在最前
        dailyCurrentResults.sort((o1, o2) -> Long.compare(DateUtil.dateStrToLong(o2.getDateDay(), "yyyy-MM-dd"),
                DateUtil.dateStrToLong(o1.getDateDay(), "yyyy-MM-dd")));
        return dailyCurrentResults;
    }

    private DailySleepCurrentResult createDailyResults(String day, int minSleepCurrent, int averageSleepCurrent) {
        DailySleepCurrentResult dailySleepCurrentResults = new DailySleepCurrentResult();
        dailySleepCurrentResults.setDate(day);
        dailySleepCurrentResults.setMinCurrent(minSleepCurrent);
        dailySleepCurrentResults.setAverageCurrent(averageSleepCurrent);
        return dailySleepCurrentResults;
    }

    /**
     * Sums the non-null readings and divides by the full list size with integer division. For
     * example, 30, 40 and 50 give 40, and 10 and 11 give 10.
     */
    private int getAverageSleepCurrent(List<RawBatterySleepCurrent> rawBatteryCurrentList) {
        if (NullUtil.isNull(rawBatteryCurrentList)) {
            return DEFAULT_CURRENT;
        }

        int averCurrent = 0;
        for (RawBatterySleepCurrent rawBatterySleepCurrent : rawBatteryCurrentList) {
            if (NullUtil.isNull(rawBatterySleepCurrent)) {
                continue;
            }

            averCurrent += rawBatterySleepCurrent.getCurrent();
        }

        return averCurrent / rawBatteryCurrentList.size();
    }

    /**
     * Uses zero as "unset": the first non-null reading seeds the minimum, and later ones are
     * folded in with Math.min. For example, 70, 60 and 80 give 60.
     */
    private int getMinSleepCurrent(List<RawBatterySleepCurrent> rawBatteryCurrentList) {
        if (NullUtil.isNull(rawBatteryCurrentList)) {
            return DEFAULT_CURRENT;
        }

        int minCurrent = 0;
        for (RawBatterySleepCurrent rawBatterySleepCurrent : rawBatteryCurrentList) {
            if (NullUtil.isNull(rawBatterySleepCurrent)) {
                continue;
            }

            if (minCurrent == DEFAULT_CURRENT) {
                minCurrent = rawBatterySleepCurrent.getCurrent();
            } else {
                minCurrent = Math.min(minCurrent, rawBatterySleepCurrent.getCurrent());
            }
        }

        return minCurrent;
    }

    /**
     * Keeps the readings whose timestamp RearrangeUtils.isDurationRange places between suspend and
     * resume. Null inputs yield an empty list, which the caller skips.
     */
    private List<RawBatterySleepCurrent> getAssociateData(String formattedSuspend, String formattedResume,
            List<RawBatterySleepCurrent> currentList) {
        if (NullUtil.isNull(formattedSuspend) || NullUtil.isNull(formattedResume) || NullUtil.isNull(currentList)) {
            Log.d(TAG, "formattedTime or filterDateCurrentMaps is null or empty.");
            return Collections.emptyList();
        }

        List<RawBatterySleepCurrent> dailyCurrents = new ArrayList<>(INIT_SIZE);
        for (RawBatterySleepCurrent rawBatterySleepCurrent : currentList) {
            if (RearrangeUtils.isDurationRange(rawBatterySleepCurrent.getFormattedTimeStamp(), formattedSuspend,
                    formattedResume)) {
                dailyCurrents.add(rawBatterySleepCurrent);
            }
        }
        return dailyCurrents;
    }

    /**
     * Groups usable suspend windows by the day of their suspend time.
     */
    private Map<String, List<DetailedSystemSuspend>> filterDetailSysSuspend(List<DetailedSystemSuspend> detailedSystemSuspends) {
        Log.i(TAG, "filterDetailSysSuspend");
        if (NullUtil.isNull(detailedSystemSuspends)) {
            Log.d(TAG, "detailedSystemSuspends is null or empty.");
            return Collections.emptyMap();
        }

        Map<String, List<DetailedSystemSuspend>> sysSuspends = new HashMap<>(INIT_SIZE);
        for (DetailedSystemSuspend detailedSystemSuspend : detailedSystemSuspends) {
            String suspend = detailedSystemSuspend.getFormattedSuspend();
            String resume = detailedSystemSuspend.getFormattedResume();
            if (NullUtil.isNull(detailedSystemSuspend) || NullUtil.isNull(suspend) || NullUtil.isNull(resume)) {
                continue;
            }

            // Windows with a nonzero charge value are dropped, as are windows whose
            // resume-minus-suspend span, after convertMin, is under DURATION_THRESHOLD.
            if (detailedSystemSuspend.getCharge() != 0
                    || RearrangeUtils.convertMin(DateUtil.dateStrToLong(resume, "yyyy-MM-dd HH:mm:ss")
                    - DateUtil.dateStrToLong(suspend, "yyyy-MM-dd HH:mm:ss")) < DURATION_THRESHOLD) {
                continue;
            }

            // A window crossing midnight is filed under the day it started.
            String day = DubaiHiViewUtils.dateForIndexByDay(suspend);
            List<DetailedSystemSuspend> dailyDetailSuspendList = sysSuspends.getOrDefault(day, new ArrayList<>(INIT_SIZE));
            if (dailyDetailSuspendList != null) {
                dailyDetailSuspendList.add(detailedSystemSuspend);
                sysSuspends.put(day, dailyDetailSuspendList);
            }
        }
        return sysSuspends;
    }

    /**
     * Groups current readings by day, keeping only those RearrangeUtils.isBeforeDawn accepts. This
     * limits the daily statistics to that part of the night.
     */
    private Map<String, List<RawBatterySleepCurrent>> filterRawBatSleepCurrent(List<RawBatterySleepCurrent> rawBatSuspends) {
        Log.i(TAG, "filterRawBatSleepCurrentData");
        if (NullUtil.isNull(rawBatSuspends)) {
            Log.d(TAG, "rawBatCurrents is null or empty.");
            return Collections.emptyMap();
        }

        Map<String, List<RawBatterySleepCurrent>> sleepSuspends = new HashMap<>(INIT_SIZE);
        for (RawBatterySleepCurrent rawBatterySleepCurrent : rawBatSuspends) {
            String formattedTimeStamp = rawBatterySleepCurrent.getFormattedTimeStamp();
            if (NullUtil.isNull(rawBatterySleepCurrent) || NullUtil.isNull(formattedTimeStamp)) {
                continue;
            }

            if (!RearrangeUtils.isBeforeDawn(formattedTimeStamp)) {
                continue;
            }

            String day = DubaiHiViewUtils.dateForIndexByDay(formattedTimeStamp);
            List<RawBatterySleepCurrent> sleepCurrent = sleepSuspends.getOrDefault(day, new ArrayList<>(INIT_SIZE));
            if (sleepCurrent != null) {
                sleepCurrent.add(rawBatterySleepCurrent);
                sleepSuspends.put(day, sleepCurrent);
            }
        }
        return sleepSuspends;
    }

    /**
     * The result holds only true entries; the caller treats an absent day as AOD off.
     */
    private Map<String, Boolean> filterDailyMiscData(List<DailyMiscData> dailyMiscDataList) {
        Log.i(TAG, "filterDailyMiscData");
        if (NullUtil.isNull(dailyMiscDataList)) {
            Log.d(TAG, "dailyMiscDataWeekList is null or empty.");
            return Collections.emptyMap();
        }

        Map<String, Boolean> sleepSuspends = new HashMap<>(INIT_SIZE);
        for (DailyMiscData dailyMiscData : dailyMiscDataList) {
            String formattedTimeStamp = dailyMiscData.getFormattedTimeStamp();
            if (NullUtil.isNull(dailyMiscData) || NullUtil.isNull(formattedTimeStamp)) {
                Log.d(TAG, "dailyMiscData is null or empty.");
                continue;
            }

            // Timestamps containing "00:00:0" are rewritten by DateUtil.zeroTo24 before the day
            // key is taken, so the key comes from the rewritten string.
            if (formattedTimeStamp.contains("00:00:0")) {
                formattedTimeStamp = DateUtil.zeroTo24(formattedTimeStamp, "yyyy-MM-dd HH:mm:ss");
            }

            if (!"settings_aod".equals(dailyMiscData.getName())) {
                continue;
            }

            long value = dailyMiscData.getValue();
            if (value != AOD_OPEN_DAY && value != AOD_OPEN_HOUR) {
                continue;
            }

            String day = DubaiHiViewUtils.dateForIndexByDay(formattedTimeStamp);
            // Several qualifying records for the same day collapse into one entry.
            sleepSuspends.put(day, true);
        }
        return sleepSuspends;
    }

    /**
     * Appends to the instance's list, so it relies on running once, from the constructor.
     */
    private void handlePowerOffLeakage(List<DebugAbnormalPowerOffLeak> debugAbPowerLeakWeekList, int threshold) {
        Log.i(TAG, "handlePowerOffLeakage");
        if (NullUtil.isNull(debugAbPowerLeakWeekList)) {
            Log.e(TAG, "debugAbPowerLeakWeekList is null or empty.");
            return;
        }

        for (DebugAbnormalPowerOffLeak debugAbnormalPowerOffLeak : debugAbPowerLeakWeekList) {
            if (NullUtil.isNull(debugAbnormalPowerOffLeak)
                    || NullUtil.isNull(debugAbnormalPowerOffLeak.getFormattedTimeStamp())) {
                continue;
            }

            // Example: with threshold 25, a leak current of 25999 becomes 25 and is kept, while
            // 24999 becomes 24 and is skipped.
            if ((debugAbnormalPowerOffLeak.getLeakCurrent()/ CONVERTED_TO_MA_VALUE) >= threshold) {
                mWeekExceptionPowerOffLeaks.add(debugAbnormalPowerOffLeak);
            }
        }
    }

    /**
     * 获取一个星期内关机漏电超过阈值的数据
     */
    public List<DebugAbnormalPowerOffLeak> getWeekExceptionPowerOffLeaks() {
        // Returns the field list itself rather than a copy, so callers share and can change it.
        return mWeekExceptionPowerOffLeaks;
    }

    /**
     * 是否休眠电流异常，如果最近一日的休眠电流超过阈值，返回true
     */
    public boolean getIsSleepCurrentFault() {
        Log.d(TAG, "mIsSleepCurrentFault : " + mIsSleepCurrentFault);
        return mIsSleepCurrentFault;
    }

    /**
     * 提供一个获取该类的实例对象的函数
     *
     * @param context context
     * @return The instance object of this class
     */
    public static DubaiNffBatteryCheckRearrange getInstance(@Nullable Context context) {
        // The context matters only on the first call that creates the instance; later calls return
        // the cached object whatever context they pass.
        if (sDubaiNffBatteryCheckRearrange == null) {
            synchronized (DubaiNffBatteryCheckRearrange.class) {
                if (sDubaiNffBatteryCheckRearrange == null) {
                    sDubaiNffBatteryCheckRearrange = new DubaiNffBatteryCheckRearrange(context);
                }
            }
        }
        return sDubaiNffBatteryCheckRearrange;
    }
}
