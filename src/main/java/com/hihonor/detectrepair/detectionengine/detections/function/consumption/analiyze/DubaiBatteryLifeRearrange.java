/*
 * Builds, once per process, a per-day table of estimated battery life for the recent week from
 * Dubai records. The constructor, reached through the double-checked getInstance, first reads the
 * daily misc records to keep each day's highest valid full capacity and their average. It then
 * sums each day's hourly screen-on and screen-off discharge amounts and durations into four maps
 * keyed by the same day strings. Each day's life is that capacity, scaled by 0.80, divided by the
 * average discharge per hour, and is stored as a formatted string. All results are computed in the
 * constructor and afterwards only read through the two getters.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.consumption.analiyze;

import android.content.Context;

import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.ObtainChartDataFromDubai;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DailyMiscData;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyComponentBattery;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.battery.BatteryCheck;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.MathUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在当前一周内，每天电池的平均使用时长、放电耗时、放电耗电量、平均电池容量。
 * 这个类负责提取Dubai电池当前一周的放电信息,并计算出电池信息
 */
public class DubaiBatteryLifeRearrange {
    private static final String TAG = "DubaiBatteryLifeRearrange";

    private static final long DEFAULT_LONG_VALUE = 0L; // 默认long值
    // 计算电池寿命时候的电池容量修正系数
    private static final float BATTERY_CAPACITY_CRRECTION = 0.80f;
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile DubaiBatteryLifeRearrange sDubaiBatteryLifeRearrange;

    // 全局变量
    private Map<String, Long> mWeekDisChargeScrOnGasGaugeDurs = new HashMap<>(16); // 每天屏幕亮时放电耗电量
    private Map<String, Long> mWeekDisChargeScrOffGasGaugeDurs = new HashMap<>(16); // 每天屏幕灭时放电耗电量
    private Map<String, Long> mWeekDischargeScrOffDurs = new HashMap<>(16); // 每天屏幕灭屏时长
    private Map<String, Long> mWeekDischargeScrOnDurs = new HashMap<>(16); // 每天屏幕亮屏时长
    private Map<String, Long> mWeekBatteryCapacitys = new HashMap<>(16); // 每天电池容量计算
    private Map<String, String> mWeekBatteryLifes = new HashMap<>(16); // 每天电池寿命
    private long mAvagerBatteryCapacity; // 平均电池容量

    /**
     * All data loading and computation happens here, so the cached instance keeps the figures from
     * its first creation.
     */
    private DubaiBatteryLifeRearrange(Context context) {
        Log.i(TAG, TAG);
        ObtainChartDataFromDubai dataFromDubai = ObtainChartDataFromDubai.getInstance(context);
        handleBatteryInfoFromDatabase(dataFromDubai);
    }

    /**
     * 获取实例
     *
     * @param context 上下文
     * @return 实例
     */
    public static DubaiBatteryLifeRearrange getInstance(@Nullable Context context) {
        if (sDubaiBatteryLifeRearrange == null) {
            synchronized (DubaiBatteryLifeRearrange.class) {
                if (sDubaiBatteryLifeRearrange == null) {
                    sDubaiBatteryLifeRearrange = new DubaiBatteryLifeRearrange(context);
                }
            }
        }
        return sDubaiBatteryLifeRearrange;
    }

    /**
     * 从Dubai数据中获取电池信息
     */
    private void handleBatteryInfoFromDatabase(ObtainChartDataFromDubai dataFromDubai) {
        if (NullUtil.isNull(dataFromDubai)) {
            Log.e(TAG, "dataFromDubai is null!");
            return;
        }
        List<DailyMiscData> dailyMiscDataWeekList = dataFromDubai.getDialyMiscDataWeekList();
        if (NullUtil.isNull(dailyMiscDataWeekList)) {
            Log.e(TAG, "dailyMiscDataWeekList is empty or is null!");
            return;
        }
        for (DailyMiscData miscData : dailyMiscDataWeekList) {
            if (NullUtil.isNull(miscData)) {
                continue;
            }
            String key = miscData.getName();
            long value = miscData.getValue();
            // Only records named battery_full_capacity that pass BatteryCheck.isValidBatteryValue
            // feed the capacity map; every other misc record is ignored.
            if ("battery_full_capacity".equals(key)) {
                if (BatteryCheck.isValidBatteryValue(value)) {
                    storeWeekBatteryCapacity(miscData);
                }
            }
        }
        // Computed before the hourly list is checked, so the average capacity is still set when
        // hourly data is missing, and the per-day lives simply stay empty.
        mAvagerBatteryCapacity = getBatteryCapacityAvager(); // 平均电池容量
        List<HourlyComponentBattery> hourlyComponentBatteryInWeeks = dataFromDubai
                .getHourlyComponentBatteryInWeek();
        if (NullUtil.isNull(hourlyComponentBatteryInWeeks)) {
            Log.e(TAG, "hourlyComponentBatteryInWeeks is empty or is null!");
            return;
        }
        for (HourlyComponentBattery componentBattery : hourlyComponentBatteryInWeeks) {
            if (NullUtil.isNull(componentBattery)) {
                continue;
            }
            storeWeekBatteryInfo(componentBattery);
        }
        // 计算图表的电池寿命
        makeWeeklyChartForBatteryLife();
    }

    /**
     * 计算一周内每天电池容量的平均值
     */
    private long getBatteryCapacityAvager() {
        if (NullUtil.isNull(mWeekBatteryCapacitys)) {
            return 0;
        }
        long batteryCapacity = 0;
        // The sum is a long and the result uses integer division, which truncates; for example,
        // capacities 4000 and 4001 average to 4000.
        for (String date : mWeekBatteryCapacitys.keySet()) {
            long capacity = mWeekBatteryCapacitys.get(date);
            batteryCapacity = batteryCapacity + capacity;
        }
        return batteryCapacity / mWeekBatteryCapacitys.size();
    }

    /**
     * 每天电池容量的评估，同一天取最大的电池容量
     *
     * @param dailyMiscData 电池容量
     */
    private void storeWeekBatteryCapacity(DailyMiscData dailyMiscData) {
        String lastUpdateTime = dailyMiscData.getFormattedTimeStamp();
        String reportdate = DubaiHiViewUtils.dateForIndexByDay(lastUpdateTime);
        long batteryCapacity = dailyMiscData.getValue();
        // Keeps the larger value when one day has several records; for example, 3900 followed by
        // 4050 stores 4050.
        if (mWeekBatteryCapacitys.containsKey(reportdate)) {
            batteryCapacity = Math.max(batteryCapacity, mWeekBatteryCapacitys.get(reportdate));
        }
        mWeekBatteryCapacitys.put(reportdate, batteryCapacity);
    }

    /**
     * 每天屏幕亮时放电耗电量， 每天屏幕灭时放电耗电量，每天屏幕亮时放电时长， 每天屏幕灭时放电时长
     *
     * @param componentBattery 放电信息
     */
    private void storeWeekBatteryInfo(HourlyComponentBattery componentBattery) {
        String timestamp = componentBattery.getFormattedTimestamp();
        String reportDate = DubaiHiViewUtils.dateForIndexByDay(timestamp);
        // 每天屏幕亮时放电耗电量
        addTotalDateParams(reportDate, componentBattery.getDischargeScreenOnGasGauege(),
                mWeekDisChargeScrOnGasGaugeDurs);
        // 每天屏幕灭时放电耗电量
        addTotalDateParams(reportDate, componentBattery.getDischargeScreenOffGasGauege(),
                mWeekDisChargeScrOffGasGaugeDurs);
        // 每天屏幕灭时放电时长
        addTotalDateParams(reportDate, componentBattery.getDischargeScreenOffDuration(), mWeekDischargeScrOffDurs);
        // 每天屏幕亮时放电时长
        addTotalDateParams(reportDate, componentBattery.getDischargeScreenOnDuration(), mWeekDischargeScrOnDurs);
    }

    /**
     * 叠加求和每天之间的数据
     *
     * @param date 日期
     * @param addPrams 增加的参数
     * @param daysPrams 综合的存储容器
     */
    private void addTotalDateParams(String date, long addPrams, Map<String, Long> daysPrams) {
        // The first record of a day starts from 0, and later records of the same day add to the
        // running total.
        long dischargeScreenOnGasGauegTotal = daysPrams.getOrDefault(date, 0L); // 求和
        dischargeScreenOnGasGauegTotal = dischargeScreenOnGasGauegTotal + addPrams;
        // 存入当前日期的累计值
        daysPrams.put(date, dischargeScreenOnGasGauegTotal);
    }

    /**
     * 计算每天的电池寿命，将数据存入全局变量图表
     */
    private void makeWeeklyChartForBatteryLife() {
        if (NullUtil.isNull(mWeekDischargeScrOffDurs)) {
            return;
        }
        // Only days that have hourly discharge data get a life entry, because the shared key set
        // comes from the hourly records rather than the capacity map.
        for (String reportDate : mWeekDischargeScrOffDurs.keySet()) {
            long batteryCapacity = mAvagerBatteryCapacity;
            // 有当天的电池容量时使用当天的，否则使用平均容量
            if (mWeekBatteryCapacitys.containsKey(reportDate)) {
                batteryCapacity = mWeekBatteryCapacitys.get(reportDate);
            }
            // 电池容量无效时跳过
            if (!BatteryCheck.isValidBatteryValue(batteryCapacity)) {
                Log.e(TAG, "battery capacity is invalid!");
                continue;
            }
            // 当天亮灭屏放电耗电量总和
            long dischargeScrOnGauegTotalVal = mWeekDisChargeScrOnGasGaugeDurs.getOrDefault(reportDate, 0L);
            long dischargeScrOffGauegTotalVal = mWeekDisChargeScrOffGasGaugeDurs.getOrDefault(reportDate, 0L);
            // Screen-on and screen-off consumption are summed as one total for the day before
            // being divided by the hours.
            float disChargeScrGasGaugeTotalHour = dischargeScrOnGauegTotalVal + dischargeScrOffGauegTotalVal;
            // 计算亮灭屏总时长
            long dischargeScrOnDurs = mWeekDischargeScrOnDurs.getOrDefault(reportDate, 0L);
            long dischargeScrOffDurs = mWeekDischargeScrOffDurs.getOrDefault(reportDate, 0L);
            float dischargeScrTotalHour =
                    DateUtil.convertToHour(dischargeScrOnDurs) + DateUtil.convertToHour(dischargeScrOffDurs);
            // 电池寿命 = 电池容量 * 电池容量修正系数 / 每小时放电耗电量
            if (MathUtils.isEqualsZero(disChargeScrGasGaugeTotalHour)
                    || MathUtils.isEqualsZero(dischargeScrTotalHour)) {
                Log.i(TAG, "disChargeScrGasGaugeTotalHour is 0 or dischargeScrTotalHour is 0");
                continue;
            }
            // Worked example: capacity 4000 times 0.80 gives 3200; consumption 1000 on plus 600
            // off is 1600 over 8 hours, so 200 per hour, and 3200 / 200 gives 16.
            float batteryLife = batteryCapacity * BATTERY_CAPACITY_CRRECTION
                    / (disChargeScrGasGaugeTotalHour / dischargeScrTotalHour);
            // 将数据存入全局变量
            mWeekBatteryLifes.put(reportDate, MathUtils.getFormatFloatValue(batteryLife));
        }
    }

    /**
     * 获取电池的预计寿命
     *
     * @return 每天电池的预计使用时长
     */
    public Map<String, String> getWeekBatteryLifes() {
        // Returns the instance's own map rather than a copy, so changes made by a caller alter the
        // shared singleton state.
        return mWeekBatteryLifes;
    }

    /**
     * 获取电池的平均容量
     *
     * @return 电池的平均容量
     */
    public long getWeekAvagerBatteryCapacity() {
        // Integer average of the daily maximum capacities, or 0 when no valid capacity was found.
        return mAvagerBatteryCapacity;
    }
}
