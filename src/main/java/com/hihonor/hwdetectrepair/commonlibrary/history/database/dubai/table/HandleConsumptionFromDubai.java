/*
 * Builds a week of per-day battery and power summaries from Dubai history records once, then
 * serves them by date. The private constructor reads four record lists from
 * ObtainChartDataFromDubai and folds each into maps keyed by the day index from
 * DubaiHiViewUtils.dateForIndexByDay. Derived values such as total drop, endurance, equivalent
 * screen-on time, chart durations and power-saving totals are computed right after their source
 * maps are filled, so the constructor's order of steps matters. Public getters turn a caller's
 * date into the same day index and read the maps, and getExceptionState merges three day checks
 * into one code.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.DubaiRearrange;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.ObtainChartDataFromDubai;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SortHashMap;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * HandleConsumptionFromDubai
 *
 */
public class HandleConsumptionFromDubai {
    /**
     * Scales a drain into the time a full 100-level discharge would take, in
     * getEndRanceAndEquiScrFromWeekDischargeDur.
     */
    private static final int ONE_HUNDRED = 100;

    /**
     * Threshold in hours (about 36 seconds) below which the night duration counts as short in
     * isExceptionNoneInJudgeWeekStandInNight.
     */
    private static final double MIN_STAND_BY_DUR = 0.01;

    private static final String POINT_STRING = ".";

    private static final int EQUI_SCR_ON_DUR = 10;

    private static final int ENDURANCE_DUR = 18;

    /**
     * Seconds per hour. Multiplied by 1000 it turns millisecond durations into hours, and alone it
     * divides app energy values.
     */
    private static final int HOUR_IN_SECOND = 3600;

    private static final int DEFAULT_VALUE = 0;

    private static final int INIT_LIST_SIZE = 10;

    /**
     * Drain-speed threshold in levels per hour. A day's screen-off drain is flagged only at or
     * above this speed.
     */
    private static final int MIN_DISCHARGE_SCREEN_OFF_SPD = 5;

    /**
     * A night drop below this many levels is not flagged by the night check.
     */
    private static final int MAX_STAND_BY_IN_NIGHT_CONSUMPTION = 10;

    /**
     * Screen-off time in hours below which the drain speed is treated as zero, so short screen-off
     * periods are never flagged.
     */
    private static final int MIN_DISCHARGE_SCREEN_OFF_DUR = 5;

    /**
     * Days whose total discharge level is below this get fixed endurance and equivalent screen-on
     * values instead of computed ones.
     */
    private static final int MIN_DISCHARGE_LVL = 5;

    private static final int END_RANCE_TIME_24 = 24;

    /**
     * Upper bound, in hours, for each duration written into the chart points. One day cannot show
     * more than 24 hours.
     */
    private static final float MAX_DISCHARGE_HOUR = 24f;

    /**
     * Equivalent screen-on threshold used by judgeWeekScreenOnState. Twice this value is also the
     * fixed value for low-drop days, which keeps those days from being flagged.
     */
    private static final float EQUI_SCREEN_ON_DUR = 5.0f;

    private static final String NULL_STRING = "";

    private static final int PRECISION = 2;

    private static final String TAG = "HandleConsumptionDubai";

    private static final int NEW_SCALE = 2;

    /**
     * Only forward power-saving records whose getMode() equals this value are summed into
     * mPowerDayPoints.
     */
    private static final int POWERSTATE = 4;

    /**
     * Power-saving durations are written with two fixed decimals and no forced integer digit, so
     * half an hour becomes ".50". BigDecimal still parses this when the durations are summed.
     */
    private static final String DATA_FORMAT = "#.00";

    /**
     * Pattern passed to Utils.getDecimalFormat for the hourly app values and the chart durations.
     */
    private static String sPattern = "0.00";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile HandleConsumptionFromDubai sHandleConsumptionFromDubai;

    /**
     * The ChartDayPoints Map
     */
    private Map<String, Map<String, String>> mChartDayPoints = new HashMap<>(INIT_LIST_SIZE);

    /**
     * The WeekAppInfos Map
     */
    private Map<String, Map<String, Map<String, Float>>> mWeekAppInfos
            = new HashMap<>(INIT_LIST_SIZE);

    /**
     * The WeekBackgroundAppInfos Map
     */
    private Map<String, Map<String, Float>> mWeekBackgroundAppInfos
            = new HashMap<>(INIT_LIST_SIZE);

    /**
     * The WeekBatteryDrops Map
     */
    private Map<String, Map<String, String>> mWeekBatteryDrops
            = new HashMap<>(INIT_LIST_SIZE);

    /**
     * The WeekBatteryLevelInfos Map
     */
    private Map<String, Map<String, String>> mWeekBatteryLevelInfos
            = new HashMap<>(INIT_LIST_SIZE);

    /**
     * The WeekBatteryChargeStates Map
     */
    private Map<String, Map<String, String>> mWeekBatteryChargeStates
            = new HashMap<>(INIT_LIST_SIZE);

    /**
     * The PowerDayPoints Map
     */
    private Map<String, Map<String, String>> mPowerDayPoints
            = new HashMap<>(INIT_LIST_SIZE);

    /**
     * The WeekPowerDrops Map
     */
    private Map<String, Map<String, String>> mWeekPowerDrops
            = new HashMap<>(INIT_LIST_SIZE);

    /**
     * Screen-on energy per day and component. The outer key is a yyyy-MM-dd date, not the day
     * index the other week maps use, and the inner key is the component value as a string.
     */
    private Map<String, Map<String, Integer>> mScreenOnComponentEnergy
            = new HashMap<>(16);

    /**
     * Screen-off counterpart of mScreenOnComponentEnergy, with the same keys and filled from the
     * same records.
     */
    private Map<String, Map<String, Integer>> mScreenOffComponentEnergy
            = new HashMap<>(16);

    /**
     * The WeekStandByInNightDurs Map
     */
    private Map<String, Integer> mWeekStandByInNightDurs
            = new HashMap<>(INIT_LIST_SIZE);

    /**
     * The WeekStandByInNightLevels Map
     */
    private Map<String, Integer> mWeekStandByInNightLevels
            = new HashMap<>(INIT_LIST_SIZE);

    /**
     * The WeekDischargeScrOffDurs Map
     */
    private Map<String, Long> mWeekDischargeScrOffDurs
            = new HashMap<>(INIT_LIST_SIZE);

    /**
     * The WeekDischargeScrOffLevels Map
     */
    private Map<String, Integer> mWeekDischargeScrOffLevels
            = new HashMap<>(INIT_LIST_SIZE);

    /**
     * The WeekEndRanceDurs Map
     */
    private Map<String, Float> mWeekEndRanceDurs
            = new HashMap<>(INIT_LIST_SIZE);

    /**
     * The WeekEquiScrOnDurs Map
     */
    private Map<String, Float> mWeekEquiScrOnDurs
            = new HashMap<>(INIT_LIST_SIZE);

    /**
     * The WeekDischargeScrOnDurs Map
     */
    private Map<String, Long> mWeekDischargeScrOnDurs
            = new HashMap<>(INIT_LIST_SIZE);

    /**
     * The WeekDischargeDurs Map
     */
    private Map<String, Long> mWeekDischargeDurs
            = new HashMap<>(INIT_LIST_SIZE);

    /**
     * The WeekDischargeLevels Map
     */
    private Map<String, Integer> mWeekDischargeLevels
            = new HashMap<>(INIT_LIST_SIZE);

    /**
     * The WeekChargeDurs Map
     */
    private Map<String, Long> mWeekChargeDurs
            = new HashMap<>(INIT_LIST_SIZE);

    /**
     * The mDubaiRearrange
     */
    private DubaiRearrange mDubaiRearrange;

    private HandleConsumptionFromDubai(Context context) {
        // If the data source is null, construction stops here. mDubaiRearrange then stays null and
        // every map stays empty, so the getters return empty results.
        ObtainChartDataFromDubai obtainChartDataFromDubai = ObtainChartDataFromDubai
                .getInstance(context);
        if (obtainChartDataFromDubai == null) {
            return;
        }
        mDubaiRearrange = DubaiRearrange.getInstance(context);
        List<HourlyApplicationsAccounting> hourlyApplicationsAccountingList
                = obtainChartDataFromDubai.getHourApplicationsAccountingInWeek();
        List<HourlyComponentBattery> componentBatteryList
                = obtainChartDataFromDubai.getHourlyComponentBatteryInWeek();
        List<RawBatteryState> batteryStateList
                = obtainChartDataFromDubai.getRawBatteryStateInWeek();
        // Battery drops must be handled before the exception checks read the discharge and night
        // maps. Each handler writes different maps, except that both battery handlers write
        // mChartDayPoints.
        handleApplicationInfoFromDatabase(hourlyApplicationsAccountingList);
        handleBatteryDropFromDatabase(componentBatteryList);
        handleBatteryStateFromDatabase(batteryStateList);
        List<RawForwardPowerSavingMode> forwardPowerSavingModeList
                = obtainChartDataFromDubai.getRawForwardPowerSavingModeInWeek();
        forwardPowerDropFromDatabase(forwardPowerSavingModeList);
    }

    /**
     * The context is used only by the first call that builds the instance. Later calls return the
     * same object with data frozen at construction time, whatever context they pass.
     */
    public static HandleConsumptionFromDubai getInstance(@Nullable Context context) {
        if (sHandleConsumptionFromDubai == null) {
            synchronized (HandleConsumptionFromDubai.class) {
                if (sHandleConsumptionFromDubai == null) {
                    sHandleConsumptionFromDubai = new HandleConsumptionFromDubai(context);
                }
            }
        }
        return sHandleConsumptionFromDubai;
    }

    /**
     * getConsumptionByDay
     *
     * @return Map<String, Map < String, String>>
     */
    public Map<String, Map<String, String>> getConsumptionByDay() {
        // Returns the live internal map, not a copy. It is keyed by day index, and each day holds
        // TOTALBATDROP plus the duration keys added by putDuration2ChartPoint.
        if (NullUtil.isNull(mChartDayPoints)) {
            return Collections.emptyMap();
        }
        return mChartDayPoints;
    }

    /**
     * getPowerByDay
     *
     * @return Map<String, Map < String, String>>
     */
    public Map<String, Map<String, String>> getPowerByDay() {
        // Returns the live map of day index to TOTAL_POWER_SAVING totals built by
        // getPowerDropInfo.
        if (NullUtil.isNull(mPowerDayPoints)) {
            return Collections.emptyMap();
        }
        return mPowerDayPoints;
    }

    /**
     * getBatteryLevelByDay
     *
     * @param timestamp timestamp
     * @param str       str
     * @return map
     */
    public Map<String, String> getBatteryLevelByDay(String timestamp, String str) {
        if (NullUtil.isNull(timestamp) || NullUtil.isNull(mWeekBatteryLevelInfos)) {
            return Collections.emptyMap();
        }
        // str is the pattern that timestamp is written in. The value is normalized to a full
        // date-time before the day index is taken, and only this getter trims that index.
        String formattedDate = DateUtil.formatDate(timestamp, str, "yyyy-MM-dd HH:mm:ss");
        String index = DubaiHiViewUtils.dateForIndexByDay(formattedDate).trim();
        if (NullUtil.isNull(mWeekBatteryLevelInfos.get(index))) {
            Log.e(TAG, "getBatteryLevelByDay is not contain key " + index);
            return Collections.emptyMap();
        }
        return mWeekBatteryLevelInfos.get(index);
    }

    /**
     * getBatteryChargeState
     *
     * @param timestamp timestamp
     * @param str       str
     * @return map
     */
    public Map<String, String> getBatteryChargeState(String timestamp, String str) {
        if (NullUtil.isNull(timestamp) || NullUtil.isNull(mWeekBatteryChargeStates)) {
            return Collections.emptyMap();
        }
        String formattedDate = DateUtil.formatDate(timestamp, str, "yyyy-MM-dd HH:mm:ss");
        // The result maps time strings to charge states. On a missing day the null map lookup
        // result is passed straight back, unlike the level getter, which returns an empty map.
        String index = DubaiHiViewUtils.dateForIndexByDay(formattedDate);
        Map<String, String> map = mWeekBatteryChargeStates.get(index);
        if (NullUtil.isNull(map)) {
            Log.e(TAG, "getBatteryChargeState is not contain key " + index);
            return map;
        }
        return map;
    }

    /**
     * getBatteryDropByDay
     *
     * @param timestamp timestamp
     * @param str       str
     * @return map
     */
    public Map<String, String> getBatteryDropByDay(String timestamp, String str) {
        if (NullUtil.isNull(timestamp) || NullUtil.isNull(mWeekBatteryDrops)) {
            return Collections.emptyMap();
        }
        String formattedDate = DateUtil.formatDate(timestamp, str, "yyyy-MM-dd");
        String index = DubaiHiViewUtils.dateForIndexByDay(formattedDate);
        // The returned map is keyed by hour without a leading zero, such as "9", and holds each
        // hour's screen-on plus screen-off level drop as a string.
        Map<String, String> map = mWeekBatteryDrops.get(index);
        if (NullUtil.isNull(map)) {
            Log.e(TAG, "getBatteryDropByDay is not contain key " + index);
            return map;
        }
        return map;
    }

    /**
     * getTopBackgroundAppByDay
     *
     * @param timestamp timestamp
     * @param str       str
     * @return map
     */
    public Map<String, Float> getTopBackgroundAppByDay(String timestamp, String str) {
        if (NullUtil.isNull(timestamp) || NullUtil.isNull(mWeekBackgroundAppInfos)) {
            return Collections.emptyMap();
        }
        String formattedDate = DateUtil.formatDate(timestamp, str, "yyyy-MM-dd");
        String index = DubaiHiViewUtils.dateForIndexByDay(formattedDate);
        // Values are summed background energy per app for the day, each record's value divided by
        // 3600 in storeDayBackgroundAppInfo.
        if (mWeekBackgroundAppInfos.containsKey(index)) {
            return mWeekBackgroundAppInfos.get(index);
        }
        return Collections.emptyMap();
    }

    /**
     * getTopBackgroundAppByHour
     *
     * @param timestamp timestamp
     * @param str       str
     * @return map
     */
    public List<Map<String, String>> getTopBackgroundAppByHour(String timestamp, String str) {
        if (NullUtil.isNull(timestamp) || NullUtil.isNull(mWeekBackgroundAppInfos)) {
            return Collections.emptyList();
        }
        List<Map<String, String>> list = new ArrayList<>(INIT_LIST_SIZE);
        // Walks every stored day, not only the day of the given timestamp. Each non-empty day's
        // list is assigned to list in turn.
        for (Map.Entry<String, Map<String, Float>> entry : mWeekBackgroundAppInfos.entrySet()) {
            // Ordered by SortHashMap.sortMapByValue with its flag set to false. The loop below
            // keeps the order this map iterates in.
            Map<String, Float> weekBackgroundAppMap = SortHashMap.sortMapByValue(
                    entry.getValue(), false);
            if (NullUtil.isNull(weekBackgroundAppMap)) {
                continue;
            }
            list = getBackgroundAppDropInfoListByHour(weekBackgroundAppMap);
        }
        return list;
    }

    private List<Map<String, String>> getBackgroundAppDropInfoListByHour(
            Map<String, Float> map) {
        List<Map<String, String>> list = new ArrayList<>(INIT_LIST_SIZE);
        for (Map.Entry<String, Float> value : map.entrySet()) {
            if (value == null) {
                continue;
            }
            Map<String, String> dropMap = new HashMap<>(INIT_LIST_SIZE);
            dropMap.put("appName", value.getKey());
            try {
                // The "current" entry is added only when Utils.getDecimalFormat yields a
                // formatter. If formatting throws IllegalArgumentException, the raw float text is
                // used instead.
                Utils.getDecimalFormat(sPattern)
                        .ifPresent(decimalFormat -> dropMap.put("current",
                                decimalFormat.format(value.getValue())));
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "getTopAppByHour format exception");
                dropMap.put("current", String.valueOf(value.getValue()));
            }
            list.add(dropMap);
        }
        return list;
    }

    /**
     * getTopAppByHour
     *
     * @param str       str
     * @param timeStamp ts
     * @return map
     */
    public Map<String, List<Map<String, String>>> getTopAppByHour(String str, String timeStamp) {
        Map<String, List<Map<String, String>>> topTemp = new HashMap<>(INIT_LIST_SIZE);
        if (NullUtil.isNull(str) || NullUtil.isNull(mWeekAppInfos)) {
            return topTemp;
        }
        // Here str is the date value and timeStamp is its pattern, the reverse of the parameter
        // roles in the sibling getters.
        String formattedDate = DateUtil.formatDate(str, timeStamp, "yyyy-MM-dd");
        String index = DubaiHiViewUtils.dateForIndexByDay(formattedDate);
        Map<String, Map<String, Float>> weekAppMap = mWeekAppInfos.get(index);
        if (NullUtil.isNull(weekAppMap)) {
            return topTemp;
        }
        // Builds one list per stored hour key. Hours whose app map is empty after sorting are left
        // out of the result.
        for (Map.Entry<String, Map<String, Float>> entry : weekAppMap.entrySet()) {
            List<Map<String, String>> list = getAppDropInfoListByHour(entry)
                    .orElse(null);
            if (list == null) {
                continue;
            }
            topTemp.put(entry.getKey(), list);
        }
        return topTemp;
    }

    private Optional<List<Map<String, String>>> getAppDropInfoListByHour(
            Map.Entry<String, Map<String, Float>> app) {
        if (app == null) {
            return Optional.empty();
        }
        // Each hour's apps are reordered by value before being turned into {appName, current}
        // maps, so list order follows the sort.
        Map<String, Float> sortedAppMap = SortHashMap.sortMapByValue(app.getValue(), false);
        if (NullUtil.isNull(sortedAppMap)) {
            return Optional.empty();
        }
        List<Map<String, String>> entryList = new ArrayList<>(INIT_LIST_SIZE);
        for (Map.Entry<String, Float> drop : sortedAppMap.entrySet()) {
            Map<String, String> appDropInfoMap = getAppDropInfoMapFromDropEntry(drop)
                    .orElse(null);
            if (appDropInfoMap == null) {
                continue;
            }
            entryList.add(appDropInfoMap);
        }
        return Optional.ofNullable(entryList);
    }

    private Optional<Map<String, String>> getAppDropInfoMapFromDropEntry(
            Map.Entry<String, Float> mapEntry) {
        if (mapEntry == null) {
            return Optional.empty();
        }
        Map<String, String> dropMap = new HashMap<>(INIT_LIST_SIZE);
        String packageName = mapEntry.getKey();
        // Names without a dot are dropped, so only package-style names reach the output.
        if (NullUtil.isNull(packageName) || !packageName.contains(POINT_STRING)) {
            return Optional.empty();
        }
        dropMap.put("appName", packageName);
        try {
            Utils.getDecimalFormat(sPattern)
                    .ifPresent(decimalFormat -> dropMap.put("current",
                            decimalFormat.format(mapEntry.getValue())));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getTopAppByHour format exception");
            dropMap.put("current", String.valueOf(mapEntry.getValue()));
        }
        return Optional.ofNullable(dropMap);
    }

    /**
     * getTopAppByDay
     *
     * @param timeStamp timeStamp
     * @param pattern   pattern
     * @return map
     */
    public Map<String, Float> getTopAppByDay(String timeStamp, String pattern) {
        if (NullUtil.isNull(timeStamp) || NullUtil.isNull(mWeekAppInfos)) {
            return Collections.emptyMap();
        }
        String formattedDate = DateUtil.formatDate(timeStamp, pattern, "yyyy-MM-dd");
        String index = DubaiHiViewUtils.dateForIndexByDay(formattedDate);
        // Adds each app's energy across all hours of the day. For example, 1.25 at hour 9 and 0.5
        // at hour 10 give 1.75 for that app.
        Map<String, Float> dropMap = calculateAppDropMapFromHourRecord(index)
                .orElse(null);
        if (dropMap == null) {
            return Collections.emptyMap();
        }
        return SortHashMap.sortMapByValue(dropMap, false);
    }

    private Optional<Map<String, Float>> calculateAppDropMapFromHourRecord(String index) {
        Map<String, Map<String, Float>> hourAppMap = mWeekAppInfos.get(index);
        if (NullUtil.isNull(hourAppMap)) {
            return Optional.empty();
        }
        Map<String, Float> map = new HashMap<>(INIT_LIST_SIZE);
        // hourAppMap holds hour key to app energies for a single day.
        for (String hour : hourAppMap.keySet()) {
            Map<String, Float> appMap = hourAppMap.get(hour);
            if (NullUtil.isNull(appMap)) {
                continue;
            }
            for (String name : appMap.keySet()) {
                // Entries without a dot are skipped, the same filter as the hourly view.
                if (NullUtil.isNull(name) || !name.contains(POINT_STRING)) {
                    continue;
                }
                try {
                    // The running total is rounded half-up to two decimals after every addition,
                    // not once at the end.
                    BigDecimal bd = getResult(appMap, name, map);
                    map.put(name, bd.setScale(NEW_SCALE, RoundingMode.HALF_UP)
                            .floatValue());
                } catch (ArithmeticException e) {
                    // An exception for one app is logged and that app keeps its previous total,
                    // while the other apps go on.
                    Log.e(TAG, "getTopAppByDay ArithmeticException exception");
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "getTopAppByDay IllegalArgumentException exception");
                }
            }
        }
        return Optional.ofNullable(map);
    }

    private BigDecimal getResult(Map<String, Float> appMap, String name, Map<String,
            Float> map) throws ArithmeticException, IllegalArgumentException {
        // The float is widened to double before the exact BigDecimal is built. The sum then
        // carries that binary value until setScale rounds it.
        BigDecimal bd = new BigDecimal(appMap.get(name));
        if (map.containsKey(name)) {
            bd = bd.add(new BigDecimal(map.get(name)));
        }
        return bd;
    }

    /**
     * Returns 0 when there is no night data for the day or nothing to report. Otherwise it returns
     * 4 when DubaiUtil reports background top apps for that night, or 1 when it does not.
     */
    private int judgeWeekStandInNightState(String index) {
        if (NullUtil.isNull(mWeekStandByInNightDurs)
                || !mWeekStandByInNightDurs.containsKey(index)) {
            return 0;
        }
        if (NullUtil.isNull(mWeekStandByInNightLevels)
                || !mWeekStandByInNightLevels.containsKey(index)) {
            return 0;
        }
        // Because the map checks above return first, mDubaiRearrange is only reached for days that
        // have night data.
        if (isExceptionNoneInJudgeWeekStandInNight(index)) {
            return 0;
        }
        if (DubaiUtil.hasBackgroundTopApps(mDubaiRearrange
                .getWeekNightTopAppType().get(index))) {
            return 4;
        }
        return 1;
    }

    private boolean isExceptionNoneInJudgeWeekStandInNight(String index) {
        // milliseconds to hours
        float standByInNightDur = mWeekStandByInNightDurs.get(index) / (HOUR_IN_SECOND * 1000f);
        Integer standByInNightLevel = mWeekStandByInNightLevels.get(index);
        // The day is reported only when the night duration is under 0.01 h and the drop is at
        // least 10. For example, 0.005 h with a drop of 12 gives false here, so the night check
        // goes on.
        if (standByInNightDur < MIN_STAND_BY_DUR && standByInNightLevel != null) {
            return standByInNightLevel < MAX_STAND_BY_IN_NIGHT_CONSUMPTION;
        }
        return true;
    }

    /**
     * Returns 5 or 3 when the day's endurance is under 18 h and its equivalent screen-on time is
     * under 5 h. It returns 5 when DubaiUtil finds foreground top apps and 3 when it does not, and
     * 0 in every other case.
     */
    private int judgeWeekScreenOnState(String index) {
        if (NullUtil.isNull(mWeekEndRanceDurs)
                || !mWeekEndRanceDurs.containsKey(index)) {
            return 0;
        }
        if (NullUtil.isNull(mWeekEquiScrOnDurs)
                || !mWeekEquiScrOnDurs.containsKey(index)) {
            return 0;
        }
        float endRanceDur = mWeekEndRanceDurs.get(index);
        float equiScrOnDur = mWeekEquiScrOnDurs.get(index);
        // Low-drop days were given fixed values of 24 and 10 earlier, so they always fail this
        // test.
        if (endRanceDur < ENDURANCE_DUR && equiScrOnDur < EQUI_SCREEN_ON_DUR) {
            if (DubaiUtil.hasForegroundTopApps(mDubaiRearrange
                    .getWeekScreenOnTopAppType().get(index))) {
                return 5;
            }
            return 3;
        }
        return 0;
    }

    /**
     * Returns 6 when DubaiUtil finds background top apps for the day's screen-off period, 2 when
     * it does not, and 0 when data is missing or the drain is not high enough.
     */
    private int judgeWeekScreenOffState(String index) {
        if (NullUtil.isNull(mWeekDischargeScrOffDurs)
                || !mWeekDischargeScrOffDurs.containsKey(index)) {
            return 0;
        }
        if (NullUtil.isNull(mWeekDischargeScrOffLevels)
                || !mWeekDischargeScrOffLevels.containsKey(index)) {
            return 0;
        }
        if (isExceptionNoneInJudgeWeekScreenOff(index)) {
            return 0;
        }
        if (DubaiUtil.hasBackgroundTopApps(mDubaiRearrange
                .getWeekScreenOffTopAppType().get(index))) {
            return 6;
        }
        return 2;
    }

    private boolean isExceptionNoneInJudgeWeekScreenOff(String index) {
        // milliseconds to hours
        float discharSrcOffDur = mWeekDischargeScrOffDurs.get(index) / (HOUR_IN_SECOND * 1000f);
        Integer discharSrcOffLevel = mWeekDischargeScrOffLevels.get(index);
        // A zero duration returns early, which avoids dividing by zero in the speed below.
        if (discharSrcOffDur == DEFAULT_VALUE || discharSrcOffLevel == null) {
            return true;
        }
        // Speed is in levels per hour. For example, 48 levels over 8 h gives 6, which is not below
        // 5, so the day is flagged.
        float speed = discharSrcOffLevel / discharSrcOffDur;
        // Screen-off time under 5 h forces the speed to 0, so such days always count as not
        // flagged.
        if (discharSrcOffDur < MIN_DISCHARGE_SCREEN_OFF_DUR) {
            speed = DEFAULT_VALUE;
        }
        return speed < MIN_DISCHARGE_SCREEN_OFF_SPD;
    }

    /**
     * getExceptionState
     *
     * @param str       str
     * @param timeStamp ts
     * @return int
     */
    public int getExceptionState(String str, String timeStamp) {
        String formattedDate = DateUtil.formatDate(str, timeStamp, "yyyy-MM-dd");
        String index = DubaiHiViewUtils.dateForIndexByDay(formattedDate);
        // The checks run in a fixed priority: night, then screen-on, then screen-off. The first
        // non-zero code wins, so a day matching several checks reports only the earliest.
        int state = judgeWeekStandInNightState(index);
        if (state != 0) {
            return state;
        }
        state = judgeWeekScreenOnState(index);
        if (state != 0) {
            return state;
        }
        state = judgeWeekScreenOffState(index);
        if (state != 0) {
            return state;
        }
        return 0;
    }

    /**
     * Each accounting record feeds both the per-day app maps and the per-date component energy
     * maps.
     */
    private void handleApplicationInfoFromDatabase(
            List<HourlyApplicationsAccounting> accountingList) {
        if (NullUtil.isNull(accountingList)) {
            return;
        }
        for (HourlyApplicationsAccounting accounting : accountingList) {
            storeWeekAppInfo(accounting);
            storeWeekComponentInfo(accounting);
        }
    }

    private Map<String, Float> storeDayBackgroundAppInfo(String formattedDate,
                                                         HourlyApplicationsAccounting
                                                                 applicationsAccounting,
                                                         Map<String, Float> backgroundMap) {
        Map<String, Float> resMap = new HashMap<>(INIT_LIST_SIZE);
        if (NullUtil.isNull(formattedDate) || backgroundMap == null
                || applicationsAccounting == null) {
            Log.w(TAG, "[storeDayBackgroundAppInfo]: formattedDate is " + formattedDate);
            return resMap;
        }
        try {
            String name = applicationsAccounting.getName();
            // Background energy is divided by 3600 and summed per app name for the day. A null
            // name is stored under the null key.
            float bgHour = applicationsAccounting.getBackgroundEnergy() / (float) HOUR_IN_SECOND;
            if (backgroundMap.containsKey(name)) {
                float bgHourTemp = backgroundMap.get(name);
                bgHourTemp += bgHour;
                backgroundMap.put(name, bgHourTemp);
            } else {
                backgroundMap.put(name, bgHour);
            }
            // The caller's map is changed in place and returned, so the put in storeWeekAppInfo
            // stores the same object back.
            return backgroundMap;
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "[storeDayAppInfo]: formattedDate is " + formattedDate);
        }
        return backgroundMap;
    }

    private Map<String, Map<String, Float>> storeDayAppInfo(String formattedDate,
                                                            HourlyApplicationsAccounting
                                                                    applicationsAccounting,
                                                            Map<String, Map<String, Float>>
                                                                    appInfoMap) {
        if (NullUtil.isNull(formattedDate) || appInfoMap == null
                || applicationsAccounting == null) {
            return Collections.emptyMap();
        }
        try {
            // The hour is cut from fixed positions of the formatted timestamp and parsed as an
            // int. For example, "09" becomes 9, so the key becomes "9".
            int hour = Integer.parseInt(formattedDate.substring(
                    DateUtil.DATE_END_IDX, DateUtil.HOUR_END_IDX).trim());
            Map<String, Float> map = generateHourAppInfoMap(applicationsAccounting,
                    appInfoMap, hour);
            // A bad timestamp is logged and that record is skipped, and the map comes back without
            // changes.
            appInfoMap.put(hour + NULL_STRING, map);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "[storeDayAppInfo]: formattedDate is " + formattedDate);
        } catch (NumberFormatException e) {
            Log.e(TAG, "[storeDayAppInfo]: hour parseInt: exception");
        }
        return appInfoMap;
    }

    private Map<String, Float> generateHourAppInfoMap(HourlyApplicationsAccounting accounting,
                                                      Map<String, Map<String, Float>> appInfoMap,
                                                      int hour)
            throws IndexOutOfBoundsException, NumberFormatException {
        String name = accounting.getName();
        // Background plus foreground energy is divided by 3600 and rounded to two places before it
        // is added. For example, 3600 plus 1800 gives 1.5.
        float energy = (float) CommonUtils.roundNumber((accounting.getBackgroundEnergy() +
                accounting.getForegroundEnergy()) / ((double) HOUR_IN_SECOND), PRECISION);
        Map<String, Float> map = new HashMap<>(INIT_LIST_SIZE);
        // An existing hour map is changed in place and a repeated app name is added to its total.
        // An hour not seen before gets a new single-entry map.
        if (appInfoMap.containsKey(hour + NULL_STRING)) {
            map = appInfoMap.get(hour + NULL_STRING);
            if (map.containsKey(name)) {
                float energyTemp = map.get(name);
                energyTemp += energy;
                map.put(name, energyTemp);
            } else {
                map.put(name, energy);
            }
        } else {
            map.put(name, energy);
        }
        return map;
    }

    private void storeWeekAppInfo(HourlyApplicationsAccounting applicationsAccounting) {
        if (applicationsAccounting == null) {
            return;
        }
        String formattedDate = applicationsAccounting.getFormattedTimestamp();
        String index = DubaiHiViewUtils.dateForIndexByDay(formattedDate);
        Map<String, Map<String, Float>> map = new HashMap<>(INIT_LIST_SIZE);
        if (mWeekAppInfos.containsKey(index)) {
            map = mWeekAppInfos.get(index);
        }
        Map<String, Map<String, Float>> temp = storeDayAppInfo(formattedDate,
                applicationsAccounting, map);
        // The map is written back even when it was already present, so a new day index is added on
        // its first record.
        mWeekAppInfos.put(index, temp);
        Map<String, Float> backgroundMap = new HashMap<>(INIT_LIST_SIZE);
        if (mWeekBackgroundAppInfos.containsKey(index)) {
            backgroundMap = mWeekBackgroundAppInfos.get(index);
        }
        Map<String, Float> backgroundMapTemp = storeDayBackgroundAppInfo(
                formattedDate, applicationsAccounting, backgroundMap);
        mWeekBackgroundAppInfos.put(index, backgroundMapTemp);
    }

    private void storeWeekComponentInfo(HourlyApplicationsAccounting applicationsAccounting) {
        // Component energy is keyed by a reformatted yyyy-MM-dd date, so its keys can differ from
        // the day index used by the other maps.
        String dayTime = DateUtil.formatDate(applicationsAccounting.getFormattedTimestamp(),
                "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        String component = String.valueOf(applicationsAccounting.getComponent());
        saveDailyComponentEnergy(mScreenOnComponentEnergy, dayTime, component,
                applicationsAccounting.getScreenOnEnergy());
        saveDailyComponentEnergy(mScreenOffComponentEnergy, dayTime, component,
                applicationsAccounting.getScreenOffEnergy());
    }

    private void saveDailyComponentEnergy(Map<String, Map<String, Integer>> recordMap,
                                          String dayTime,
                                          String component,
                                          Integer screenOnEnergy) {
        // Creates the day map on first use and adds the energy to that component's running total,
        // starting from 0.
        Map<String, Integer> dailyMap = recordMap.getOrDefault(dayTime, new HashMap<>());
        dailyMap.put(component, dailyMap.getOrDefault(component, 0) + screenOnEnergy);
        recordMap.put(dayTime, dailyMap);
    }

    private void handleBatteryDropFromDatabase(List<HourlyComponentBattery> batteryList) {
        if (NullUtil.isNull(batteryList)) {
            return;
        }
        for (HourlyComponentBattery battery : batteryList) {
            if (battery == null) {
                continue;
            }
            // packaging battery drop map
            storeWeekBatteryDrop(battery);
            // package the standby map at night
            storeStandbyInNightInfo(battery);
        }
        // This must run before the duration steps. getDropInfo replaces each day's chart entry
        // with a new map, while putDuration2ChartPoint merges into whatever entry is there.
        prepareKeyMapToGetDropInfo();
        // Needs the discharge totals summed in the loop above, so it cannot run before the loop.
        getEndRanceAndEquiScrFromWeekDischargeDur();
        putDuration2ChartPoint(mWeekDischargeScrOnDurs, "DISCHARGE_SCR_ON_TIME");
        putDuration2ChartPoint(mWeekDischargeDurs, "DISCHARGETIME");
        putDuration2ChartPoint(mWeekChargeDurs, "CHARGETIME");
        putDuration2ChartPoint(mWeekDischargeScrOffDurs, "DISCHARGE_SCR_OFF_TIME");
    }

    private void putDuration2ChartPoint(Map<String, Long> durations, String key) {
        if (durations == null || durations.isEmpty()) {
            return;
        }

        for (String date : durations.keySet()) {
            // Milliseconds become hours and are capped at 24. For example, 30,600,000 ms gives
            // 8.5, which is formatted as "8.50".
            float hour = durations.get(date) / (HOUR_IN_SECOND * 1000f);
            if (hour > MAX_DISCHARGE_HOUR) {
                hour = MAX_DISCHARGE_HOUR;
            }
            String hourStr = "";
            try {
                DecimalFormat decimalFormat = Utils.getDecimalFormat(sPattern).orElse(null);
                if (decimalFormat != null) {
                    hourStr = decimalFormat.format(hour);
                }
            } catch (ArithmeticException e) {
                Log.e(TAG, "putDuration2ChartPoint format exception");
            }
            Map<String, String> pointMap = new HashMap<>(INIT_LIST_SIZE);
            pointMap.put(key, hourStr);
            // Values already stored for the day are copied over the new key. Because each key is
            // written once per call, this keeps TOTALBATDROP and earlier durations.
            if (mChartDayPoints.containsKey(date)) {
                pointMap.putAll(mChartDayPoints.get(date));
            }
            mChartDayPoints.put(date, pointMap);
        }
    }

    private void getEndRanceAndEquiScrFromWeekDischargeDur() {
        if (NullUtil.isNull(mWeekDischargeDurs)
                || NullUtil.isNull(mWeekDischargeLevels)
                || NullUtil.isNull(mWeekDischargeScrOnDurs)) {
            return;
        }

        // All four discharge maps get their keys together in storeWeekBatteryDeal, so the lookups
        // for a date are present and unbox without null.
        for (String date : mWeekDischargeDurs.keySet()) {
            long discharSpdDur = mWeekDischargeDurs.get(date);
            long discharLvl = mWeekDischargeLevels.get(date);
            long discharSpdScrOnDur = mWeekDischargeScrOnDurs.get(date);

            // A zero drop level is skipped, which avoids dividing by zero. Such days then have no
            // endurance or screen-on entry, so judgeWeekScreenOnState returns 0 for them.
            if (discharLvl == 0) {
                continue;
            }
            // Endurance is the hours a full 100-level drain would take. For example, 36,000,000 ms
            // over 50 levels gives 3,600,000,000 / 50 = 72,000,000 ms, which is 20 h. The same
            // formula is applied to the screen-on time.
            float endRanceDur = (discharSpdDur * ONE_HUNDRED) / discharLvl
                    / (HOUR_IN_SECOND * 1000.0f);
            float equiScrOnDur = (discharSpdScrOnDur * ONE_HUNDRED) / discharLvl
                    / (HOUR_IN_SECOND * 1000.0f);
            // Drops below 5 levels are too small to scale, so they get a fixed endurance of 24 and
            // a fixed equivalent screen-on time of 10.
            if (discharLvl < MIN_DISCHARGE_LVL) {
                endRanceDur = END_RANCE_TIME_24;
                equiScrOnDur = EQUI_SCREEN_ON_DUR * 2;
            }
            mWeekEndRanceDurs.put(date, endRanceDur);
            mWeekEquiScrOnDurs.put(date, equiScrOnDur);
        }
    }

    private void prepareKeyMapToGetDropInfo() {
        if (mWeekBatteryDrops == null || mWeekBatteryDrops.isEmpty()) {
            return;
        }
        for (Map.Entry<String, Map<String, String>> weekEntry : mWeekBatteryDrops.entrySet()) {
            if (weekEntry == null) {
                continue;
            }
            getDropInfo(weekEntry.getKey(), weekEntry.getValue());
        }
    }

    private void getDropInfo(String index, Map<String, String> drop) {
        if (NullUtil.isNull(drop) || index == null) {
            return;
        }
        Integer totalDrop = DEFAULT_VALUE;
        for (String item : drop.values()) {
            try {
                // Adds the hourly drop strings. A value that does not parse is logged and left out
                // of the total.
                totalDrop += Integer.parseInt(item);
            } catch (NumberFormatException e) {
                Log.e(TAG, "[HandleBatteryStateFromDatabase]" +
                        " NumberFormatException drop is " + item);
            }
        }
        Map<String, String> dropTemp = new HashMap<>(INIT_LIST_SIZE);
        // Starts a new chart map for the day holding only the total drop. The duration keys are
        // added to it afterwards.
        dropTemp.put("TOTALBATDROP", totalDrop + NULL_STRING);
        mChartDayPoints.put(index, dropTemp);
    }

    private void storeWeekBatteryDrop(HourlyComponentBattery battery) {
        String formattedDate = battery.getFormattedTimestamp();
        String index = DubaiHiViewUtils.dateForIndexByDay(formattedDate);
        Map<String, String> value = new HashMap<>(INIT_LIST_SIZE);
        if (mWeekBatteryDrops != null && mWeekBatteryDrops.containsKey(index)) {
            value = mWeekBatteryDrops.get(index);
        }
        int totalBatteryDrop = DEFAULT_VALUE;
        int hour = DEFAULT_VALUE;
        try {
            // An hour's drop is its screen-on plus screen-off level drop. A later record for the
            // same hour replaces the earlier value rather than adding to it.
            totalBatteryDrop = battery.getDischargeScreenOnLevel() +
                    battery.getDischargeScreenOffLevel();
            hour = Integer.parseInt(formattedDate.substring(DateUtil.DATE_END_IDX,
                    DateUtil.HOUR_END_IDX).trim());
            value.put(hour + "", totalBatteryDrop + "");
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "[storeWeekBatteryDrop]" +
                    " IndexOutOfBoundsException formattedDate is " + formattedDate);
            // On a bad timestamp the record is dropped completely, and its durations are not added
            // to the day totals either.
            return;
        } catch (NumberFormatException e) {
            Log.e(TAG, "[storeWeekBatteryDrop] " +
                    "NumberFormatException hour is " + hour);
            return;
        }
        if (mWeekBatteryDrops != null) {
            mWeekBatteryDrops.put(index, value);
        }
        // Only reached after the hourly drop was stored, so both the hourly and daily views hold
        // the same records.
        storeWeekBatteryDeal(battery, index);
    }

    private void storeWeekBatteryDeal(HourlyComponentBattery battery, String index) {
        // Each total is read, added to and written back for the day. Durations are summed as long
        // and levels as int.
        long screenOffDur = battery.getDischargeScreenOffDuration();
        if (mWeekDischargeScrOffDurs.containsKey(index)) {
            screenOffDur += mWeekDischargeScrOffDurs.get(index);
        }
        mWeekDischargeScrOffDurs.put(index, screenOffDur);
        int screenOffLevel = battery.getDischargeScreenOffLevel();
        if (mWeekDischargeScrOffLevels.containsKey(index)) {
            screenOffLevel += mWeekDischargeScrOffLevels.get(index);
        }
        mWeekDischargeScrOffLevels.put(index, screenOffLevel);
        long screenOnDur = battery.getDischargeScreenOnDuration();
        if (mWeekDischargeScrOnDurs.containsKey(index)) {
            screenOnDur += mWeekDischargeScrOnDurs.get(index);
        }
        mWeekDischargeScrOnDurs.put(index, screenOnDur);
        // Total discharge covers screen-on and screen-off. These totals feed the endurance
        // calculation and the DISCHARGETIME chart point.
        long speedDur = battery.getDischargeScreenOnDuration() +
                battery.getDischargeScreenOffDuration();
        int speedLvl = battery.getDischargeScreenOnLevel() +
                battery.getDischargeScreenOffLevel();
        if (mWeekDischargeDurs.containsKey(index)) {
            speedDur += mWeekDischargeDurs.get(index);
        }
        if (mWeekDischargeLevels.containsKey(index)) {
            speedLvl += mWeekDischargeLevels.get(index);
        }
        mWeekDischargeDurs.put(index, speedDur);
        mWeekDischargeLevels.put(index, speedLvl);
        long chargeDur = battery.getChargeScreenOnDuration() +
                battery.getChargeScreenOffDuration();
        if (mWeekChargeDurs.containsKey(index)) {
            chargeDur += mWeekChargeDurs.get(index);
        }
        mWeekChargeDurs.put(index, chargeDur);
    }

    private void storeStandbyInNightInfo(HourlyComponentBattery battery) {
        String formattedDate = battery.getFormattedTimestamp();
        String index = DubaiHiViewUtils.dateForIndexByDay(formattedDate);
        if (!DubaiUtil.isDuringNight(formattedDate)) {
            return;
        }
        // The night duration adds the discharge screen-on time to the charge screen-on and
        // screen-off times. The night drop adds both discharge levels.
        int duration = battery.getDischargeScreenOnDuration() +
                battery.getChargeScreenOnDuration() + battery.getChargeScreenOffDuration();
        if (mWeekStandByInNightDurs.containsKey(index)) {
            duration += mWeekStandByInNightDurs.get(index);
        }
        mWeekStandByInNightDurs.put(index, duration);
        int drop = battery.getDischargeScreenOnLevel() + battery.getDischargeScreenOffLevel();
        if (mWeekStandByInNightLevels.containsKey(index)) {
            drop += mWeekStandByInNightLevels.get(index);
        }
        mWeekStandByInNightLevels.put(index, drop);
    }

    private void handleBatteryStateFromDatabase(List<RawBatteryState> batteryStateList) {
        if (NullUtil.isNull(batteryStateList)) {
            return;
        }
        for (RawBatteryState batteryState : batteryStateList) {
            storeWeekBatteryState(batteryState);
        }
    }

    private void storeWeekBatteryState(RawBatteryState batteryState) {
        if (batteryState == null) {
            return;
        }
        String formattedDate = batteryState.getFormattedTimestamp();
        String index = DubaiHiViewUtils.dateForIndexByDay(formattedDate);
        try {
            // The key is the time part cut from fixed positions of the timestamp. Two records at
            // the same time overwrite each other in both maps.
            String time = formattedDate.substring(DateUtil.DATE_END_IDX,
                    DateUtil.TIME_END_IDX).trim();
            Map<String, String> levelMap = new HashMap<>(INIT_LIST_SIZE);
            if (mWeekBatteryLevelInfos.containsKey(index)) {
                levelMap = mWeekBatteryLevelInfos.get(index);
            }
            levelMap.put(time, batteryState.getLevel() + NULL_STRING);
            mWeekBatteryLevelInfos.put(index, levelMap);
            Map<String, String> chargeMap = new HashMap<>(INIT_LIST_SIZE);
            if (mWeekBatteryChargeStates.containsKey(index)) {
                chargeMap = mWeekBatteryChargeStates.get(index);
            }
            chargeMap.put(time, batteryState.getCharge());
            mWeekBatteryChargeStates.put(index, chargeMap);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "[storeWeekBatteryState] formattedDate is " + formattedDate);
        }
    }

    private void forwardPowerDropFromDatabase(List<RawForwardPowerSavingMode>
                                                      forwardPowerSavingModeList) {
        if (NullUtil.isNull(forwardPowerSavingModeList)) {
            return;
        }
        for (RawForwardPowerSavingMode savingMode : forwardPowerSavingModeList) {
            // Skips null records and any mode other than POWERSTATE. Daily totals are built only
            // once all records are stored.
            if (NullUtil.isNull(savingMode) || savingMode.getMode() != POWERSTATE) {
                continue;
            }
            storeWeekPowerDrop(savingMode);
        }
        if (NullUtil.isNull(mWeekPowerDrops)) {
            return;
        }
        // Each day's chart entry is replaced by a new map holding only its summed duration.
        for (Map.Entry<String, Map<String, String>> entry : mWeekPowerDrops.entrySet()) {
            if (NullUtil.isNull(entry)) {
                continue;
            }
            getPowerDropInfo(entry.getKey(), entry.getValue());
        }
    }

    private void storeWeekPowerDrop(RawForwardPowerSavingMode savingMode) {
        String formattedDate = savingMode.getFormattedStartTime();
        if (NullUtil.isNull(formattedDate)) {
            return;
        }
        String index = DubaiHiViewUtils.dateForIndexByDay(formattedDate);
        Map<String, String> value = new HashMap<>(INIT_LIST_SIZE);
        if (!NullUtil.isNull(mWeekPowerDrops) && mWeekPowerDrops.containsKey(index)) {
            value = mWeekPowerDrops.get(index);
        }
        double time = savingMode.getStartTime();
        double endtime = savingMode.getEndTime();
        // Start and end are in milliseconds, so dividing gives hours. For example, 5,400,000 ms
        // becomes "1.50" and 1,800,000 ms becomes ".50".
        double duration = (endtime - time) / (1000 * HOUR_IN_SECOND);
        DecimalFormat decimalFormat = new DecimalFormat(DATA_FORMAT);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        String durationTime = decimalFormat.format(duration);
        // The key is the formatted start time, so two records with the same start keep only the
        // later one.
        value.put(savingMode.getFormattedStartTime(), durationTime + NULL_STRING);
        if (mWeekPowerDrops != null) {
            mWeekPowerDrops.put(index, value);
        }
    }

    private void getPowerDropInfo(String index, Map<String, String> drop) {
        if (NullUtil.isNull(drop) || NullUtil.isNull(index)) {
            return;
        }
        // BigDecimal adds the formatted strings exactly and keeps their scale. For example, "1.50"
        // plus ".50" gives "2.00".
        BigDecimal totalPowerTime = new BigDecimal(0);
        for (String item : drop.values()) {
            try {
                totalPowerTime = totalPowerTime.add(new BigDecimal(item));
            } catch (NumberFormatException e) {
                Log.e(TAG, "[HandleBatteryStateFromDatabase] " +
                        "NumberFormatException drop is " + item);
            }
        }

        Map<String, String> dropTemp = new HashMap<>(INIT_LIST_SIZE);
        dropTemp.put("TOTAL_POWER_SAVING", totalPowerTime + NULL_STRING);
        mPowerDayPoints.put(index, dropTemp);
    }

    /**
     * get week detailed wifi ap
     *
     * @return the map
     */
    public Map<String, Pair<Long, Long>> getWeekDetailedWifiAp() {
        // Passes the call to DubaiRearrange, which was set in the constructor only when the data
        // source was available.
        return mDubaiRearrange.getWeekDetailedWifiAp();
    }

    public Map<String, Map<String, Integer>> getScreenOnComponentEnergy() {
        // Returns the live map built during construction, keyed by yyyy-MM-dd then by component.
        return mScreenOnComponentEnergy;
    }

    public Map<String, Map<String, Integer>> getScreenOffComponentEnergy() {
        return mScreenOffComponentEnergy;
    }
}
