/*
 * Turns the cached battery event records into chart points and a percentage of records below a
 * capacity threshold, written into a BatteryInfo. Both setBatteryInfo overloads set
 * mBatcapThreshold and then call handleBatteryInfo. That method resets mFccPercentTimes and has
 * batCapPer count each record below the threshold. batCapLow80 then reads that count, so it must
 * run after the loop. Both fields are instance state on a shared singleton and carry over between
 * calls.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.battery;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.BatteryInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.BatteryInfo.BatteryChartInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class HandleBatteryInfo {

    private static final String TAG = "HandleBatteryInfo";

    private static final double BAT_CAP_THRESHOLD = 80.0;
    private static final double BAT_CAP_FULL = 100.0;
    private static final int DATA_MAX_NUM = 30;
    private static volatile HandleBatteryInfo sHandleBatteryInfo = null;
    /**
     * Number of records, in the current handleBatteryInfo pass, whose rounded retention fell below
     * mBatcapThreshold.
     */
    private int mFccPercentTimes = 0;


    /**
     * 电池容量阈值变量，默认80
     */
    private double mBatcapThreshold = BAT_CAP_THRESHOLD;

    private HandleBatteryInfo() {
    }

    public static HandleBatteryInfo getInstance() {
        if (sHandleBatteryInfo == null) {
            synchronized (HandleBatteryInfo.class) {
                if (sHandleBatteryInfo == null) {
                    sHandleBatteryInfo = new HandleBatteryInfo();
                }
            }
        }
        return sHandleBatteryInfo;
    }

    /**
     * Resets the threshold to 80 so a custom value set by the other overload does not carry over.
     */
    public void setBatteryInfo(Context context, int moduleType, BatteryInfo batteryInfo) {
        Log.d(TAG, "[setBatteryInfo] EmuiVersion >= 8.0");
        mBatcapThreshold = BAT_CAP_THRESHOLD;
        handleBatteryInfo(context, moduleType, batteryInfo);
    }

    /**
     * A threshold of 0 falls back to the default of 80; any other value is used as given.
     */
    public void setBatteryInfo(Context context, int moduleType, BatteryInfo batteryInfo, double batcapThreshold) {
        mBatcapThreshold = BAT_CAP_THRESHOLD;
        if (batcapThreshold != 0) {
            mBatcapThreshold = batcapThreshold;
        }

        handleBatteryInfo(context, moduleType, batteryInfo);
    }

    /**
     * 功能描述：从HiView获取电池数据，解析后填充到BatteryInfo中供图表和检测使用
     */
    private void handleBatteryInfo(Context context, int moduleType, BatteryInfo info) {
        if (info == null) {
            return;
        }
        // Must be cleared on every pass because the singleton keeps the count from the previous
        // call.
        mFccPercentTimes = 0;
        List<BatteryEventRecord> batteryEventRecordList =
            HandleBatteryEventRecord.getInstance(context, moduleType).getBatteryEventRecordList();

        if (NullUtil.isNull(batteryEventRecordList)) {
            Log.d(TAG, "[handleBatteryInfo] batteryEventRecordList.size() <= 0 ");
            return;
        }
        List<BatteryChartInfo> chartInfoList = new ArrayList<>(DATA_MAX_NUM);

        for (BatteryEventRecord batteryEventRecord : batteryEventRecordList) {
            if (batteryEventRecord == null) {
                continue;
            }
            // Records whose CHINT is not a valid timestamp get no chart point and are not counted
            // toward the threshold, yet they still enlarge the denominator in batCapLow80.
            Optional<String> chintOptional = BatteryUtil.switchDateToNumber(batteryEventRecord.getChint());
            String chintStr = chintOptional.orElse(null);
            if (TextUtils.isEmpty(chintStr)) {
                continue;
            }
            BatteryChartInfo batteryChartInfo = new BatteryChartInfo();
            batteryChartInfo.setCyclesNum(batteryEventRecord.getChCyc());
            batteryChartInfo.setCapacityRetentionPerc(batCapPer(batteryEventRecord));
            batteryChartInfo.setDate(chintStr);
            chartInfoList.add(batteryChartInfo);
        }

        // 计算电池容量低于阈值的百分比
        info.setFccPercent(batCapLow80(batteryEventRecordList));
        // The chart list can be empty while the percentage is still set, for example when no CHINT
        // parses.
        info.setChartInfoList(chartInfoList);
    }

    private double batCapPer(BatteryEventRecord batteryEventRecord) {
        if (batteryEventRecord == null) {
            return 0;
        }
        int batCap = batteryEventRecord.getBatCap();
        int capFcc = batteryEventRecord.getCapFcc();
        double retentionPercent = 0.0;
        if (capFcc > 0 && batCap > 0) {
            // Retention is CAPFCC as a percentage of BATCAP: 3900 against 4000 gives 97.5, which
            // rounds to 97.5; zero or negative inputs return 0 and are never counted.
            double capacityPercent = capFcc * BAT_CAP_FULL / batCap * 1.0;
            // 超过100%，按100%显示
            if (capacityPercent > BAT_CAP_FULL) {
                capacityPercent = BAT_CAP_FULL;
            }
            // Round半进位, 四舍五入取整到保留小数点后两位
            retentionPercent = (Math.round(capacityPercent * BAT_CAP_FULL)) / BAT_CAP_FULL;
            // Compared after rounding, so with the default 80 a value of 79.996 rounds to 80.0 and
            // is not counted.
            if (retentionPercent < mBatcapThreshold) {
                ++mFccPercentTimes;
            }
        }

        return retentionPercent;
    }

    /**
     * 功能描述：获取最大容量低于阈值的次数与采集到的总次数的比
     *
     * @param batteryDataList 充电数据列表
     * @return 低于阈值的次数与采集到的总数之比
     */
    private double batCapLow80(List<BatteryEventRecord> batteryDataList) {
        if (batteryDataList == null) {
            return 0.0;
        }
        // The denominator is the full record list, including records skipped for a bad CHINT.
        int amount = batteryDataList.size();
        double percent = 0.0;
        if (mFccPercentTimes > 0 && amount > 0) {
            // For example, 3 counted records out of 12 give 3 * 100 / 12 = 25.0 percent.
            double fccPercent = mFccPercentTimes * BAT_CAP_FULL / amount * 1.0;
            if (fccPercent > BAT_CAP_FULL) {
                fccPercent = BAT_CAP_FULL;
            }
            // Round半进位, 四舍五入取整到保留小数点后两位
            percent = (Math.round(fccPercent * BAT_CAP_FULL)) / BAT_CAP_FULL;
        }
        return percent;
    }
}
