/*
 * Builds, once per process, hourly battery gauge tables from a week of detailed component battery
 * records, then turns them into app energy percentages. The constructor pulls the week list from
 * ObtainChartDataFromDubai and passes each record to storeWeekScrOnAndOffConsumptionState, which
 * skips charging records and feeds saveGasGauge and saveHourAppGasGauge. Screen-on, screen-off and
 * total gauges are summed by day index and two-digit hour, and the total is also summed per app by
 * date-hour. The getHourAppEnergyPer overloads divide an app's energy by that hour's total, so the
 * tables are filled in the constructor before getInstance hands out the object.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.consumption.analiyze;

import android.content.Context;

import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.ObtainChartDataFromDubai;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedComponentBattery;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dubai's APP energy consumption data reorganizes and provides protocol classes
 */
public class DubaiAppScrRearrange {
    private static final String TAG = "DubaiAppScrRearrange";

    private static final String STRING_EMPTY = "";
    private static final int HUNDRED_PERCENT = 100;
    private static final int DEFAULT_VALUE = 0;
    private static final String PERCENT = "%";

    /**
     * Outer key is the day index from DubaiHiViewUtils.dateForIndexByDay, inner key a two-digit
     * hour with midnight stored as "24", value the summed gauge.
     */
    private Map<String, Map<String, Integer>> mWeekScreenOnGasGauges;
    private Map<String, Map<String, Integer>> mWeekScreenOffGasGauges;
    private Map<String, Map<String, Integer>> mWeekScreenTotalGasGauges;

    /**
     * Outer key is a "yyyy-MM-dd HH" hour, inner key the foreground app name, value the summed
     * total gauge of that app's records.
     */
    private Map<String, Map<String, Integer>> mHourAppEnergys;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile DubaiAppScrRearrange sDubaiAppScrRearrange = null;

    /**
     * @param context Context
     */
    private DubaiAppScrRearrange(Context context) {
        mWeekScreenOnGasGauges = new ConcurrentHashMap<>(16);
        mWeekScreenOffGasGauges = new ConcurrentHashMap<>(16);
        mWeekScreenTotalGasGauges = new ConcurrentHashMap<>(16);

        mHourAppEnergys = new ConcurrentHashMap<>(16);

        // All data is loaded here once; nothing in this class refreshes the maps afterwards.
        ObtainChartDataFromDubai dataFromDubai = ObtainChartDataFromDubai.getInstance(context);
        handleScrOnAndOffConsumption(dataFromDubai);
    }

    /**
     * @param date hour
     * @param appName appName
     * @return String data
     */
    public String getHourAppEnergyPer(String date, String appName) {
        if (NullUtil.isNull(date) || NullUtil.isNull(appName)) {
            return STRING_EMPTY;
        }

        // A missing hour or app reads as 0, which leads to an empty result below.
        int hourAppEnergy = mHourAppEnergys.getOrDefault(date, new HashMap<>())
                .getOrDefault(appName, DEFAULT_VALUE);

        // The total table is keyed by day index and "HH", so the date is split into both parts to
        // reach the same cell.
        String day = DubaiHiViewUtils.dateForIndexByDay(date);
        String hour = DateUtil.formatDate(date, "yyyy-MM-dd HH", "HH");
        int hourTotalEenrgy = mWeekScreenTotalGasGauges.getOrDefault(day, new HashMap<>())
                .getOrDefault(hour, DEFAULT_VALUE);
        // Returning early also keeps the division below from dividing by zero.
        if (hourTotalEenrgy == DEFAULT_VALUE) {
            return STRING_EMPTY;
        }
        // Integer division truncates: app 30 of total 200 gives 3000 / 200 = 15, so "15%"; app 1
        // of total 300 gives 0, which returns an empty string.
        int ratio = hourAppEnergy * HUNDRED_PERCENT / hourTotalEenrgy;
        if (ratio == 0) {
            return STRING_EMPTY;
        }
        return ratio + PERCENT;
    }

    /**
     * @param date hour
     * @param energy energy
     * @return String data
     */
    public String getHourAppEnergyPer(String date, int energy) {
        // Zero or negative energy has no share to show, so it returns an empty string before any
        // lookup.
        if (energy <= 0) {
            return STRING_EMPTY;
        }
        String day = DubaiHiViewUtils.dateForIndexByDay(date);
        String hour = DateUtil.formatDate(date, "yyyy-MM-dd HH", "HH");
        int hourTotalEenrgy = mWeekScreenTotalGasGauges.getOrDefault(day, new HashMap<>())
                .getOrDefault(hour, DEFAULT_VALUE);
        if (hourTotalEenrgy == DEFAULT_VALUE) {
            return STRING_EMPTY;
        }
        int ratio = energy * HUNDRED_PERCENT / hourTotalEenrgy;
        if (ratio == 0) {
            return STRING_EMPTY;
        }
        return ratio + PERCENT;
    }

    private void handleScrOnAndOffConsumption(ObtainChartDataFromDubai dataFromDubai) {
        if (NullUtil.isNull(dataFromDubai)) {
            Log.e(TAG, "dataFromDubai is null.");
            return;
        }
        // When this returns early the maps stay empty, so both getHourAppEnergyPer overloads
        // return empty strings.
        List<DetailedComponentBattery> detailedBatteryList = dataFromDubai.getDetailedComponentBatteryWeekList();
        if (NullUtil.isNull(detailedBatteryList)) {
            Log.e(TAG, "detailedComponentBatteryWeekList is null or empty.");
            return;
        }

        for (DetailedComponentBattery detailedBattery : detailedBatteryList) {
            storeWeekScrOnAndOffConsumptionState(detailedBattery);
        }
    }

    /**
     * Stores the screen-on, screen-off and total gas gauge of a non-charging record per day and hour,
     * and adds the total to the foreground app's hourly energy
     */
    private void storeWeekScrOnAndOffConsumptionState(DetailedComponentBattery detailedBattery) {
        if (NullUtil.isNull(detailedBattery)) {
            Log.e(TAG, "detailedBattery is null!");
            return;
        }
        // An IndexOutOfBoundsException is logged and only this record is skipped; the loop carries
        // on with the rest.
        try {
            // Remove charge part
            if (detailedBattery.getCharge() != 0) {
                return;
            }
            // The hour string returned by DateUtil.dateAddHour is the key source for all four
            // tables.
            String hour = DateUtil.dateAddHour(detailedBattery.getFormattedStartTime(), "yyyy-MM-dd HH:mm:ss");
            int screenOnGasgauge = detailedBattery.getScrOnGasGauge();
            int screenOffGasgauge = detailedBattery.getScrOffGasGauge();

            // Both screen states count toward the total credited to the hour and to the app.
            int totalGasgauge = screenOnGasgauge + screenOffGasgauge;

            saveGasGauge(hour, screenOnGasgauge, mWeekScreenOnGasGauges);
            saveGasGauge(hour, screenOffGasgauge, mWeekScreenOffGasGauges);
            saveGasGauge(hour, totalGasgauge, mWeekScreenTotalGasGauges);

            // Only the total, not the screen-on part, is credited to the foreground app.
            saveHourAppGasGauge(hour, detailedBattery.getForeground(), totalGasgauge, mHourAppEnergys);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "storeWeekCpuAbnormalState IndexOutOfBoundsException");
        }
    }

    private void saveHourAppGasGauge(String hour, String appName,
                                     int totalGasgauge, Map<String, Map<String, Integer>> map) {
        if (NullUtil.isNull(hour) || NullUtil.isNull(appName)) {
            return;
        }
        // Matches the "yyyy-MM-dd HH" form that getHourAppEnergyPer(String, String) looks up.
        String key = DateUtil.formatDate(hour, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH");
        // hour表示到小时
        Map<String, Integer> appMap = map.getOrDefault(key,
            new HashMap<>(16));
        // Adds to any earlier value, so two records in the same hour for one app sum, e.g. 40 + 25
        // = 65.
        appMap.put(appName, appMap.getOrDefault(appName, DEFAULT_VALUE) + totalGasgauge);
        // The put is needed because getOrDefault does not store the new default map.
        map.put(key, appMap);
    }

    private void saveGasGauge(String hour, int gasGauge, Map<String, Map<String, Integer>> map) {
        String keyTemp = DubaiHiViewUtils.dateForIndexByDay(hour);
        String hourTemp = DateUtil.formatDate(hour, "yyyy-MM-dd HH:mm:ss", "HH");
        // A "00" hour is stored under "24" rather than "00".
        if ("00".equals(hourTemp)) {
            hourTemp = "24";
        }
        if (NullUtil.isNull(hourTemp)) {
            Log.e(TAG, "hourTemp is null or empty.");
            return;
        }
        // Negative gauges are clamped to 0 so they cannot lower a sum.
        if (gasGauge < 0) {
            gasGauge = 0;
        }
        Map<String, Integer> hourGasgauge = map.getOrDefault(keyTemp,
                new HashMap<>(16));
        hourGasgauge.put(hourTemp, hourGasgauge.getOrDefault(hourTemp, 0) + gasGauge);
        map.put(keyTemp, hourGasgauge);
    }

    /**
     * Provides a constructor method for instantiating the class
     * @param context Context
     * @return Instance object
     */
    public static DubaiAppScrRearrange getInstance(@Nullable Context context) {
        // Only the first call's context is used; later calls return the same instance and ignore
        // their argument.
        if (sDubaiAppScrRearrange == null) {
            synchronized (DubaiAppScrRearrange.class) {
                if (sDubaiAppScrRearrange == null) {
                    sDubaiAppScrRearrange = new DubaiAppScrRearrange(context);
                }
            }
        }
        return sDubaiAppScrRearrange;
    }
    /**
     * These getters return the live internal maps, not copies.
     */
    public Map<String, Map<String, Integer>> getWeekScreenOnGasGauges() {
        return mWeekScreenOnGasGauges;
    }
    public Map<String, Map<String, Integer>> getWeekScreenOffGasGauges() {
        return mWeekScreenOffGasGauges;
    }
    public Map<String, Map<String, Integer>> getWeekScreenTotalGasGauges() {
        return mWeekScreenTotalGasGauges;
    }

}
