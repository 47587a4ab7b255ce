/*
 * Counts, once per process, how many background high-load CPU records fall on each day of the
 * recent week, and which days exceed a report threshold. The constructor reads the duration and
 * load thresholds from ThresholdParse. It counts records whose run time in minutes is above zero
 * and at most the duration, with a usage rate above the load. It then copies the days whose count
 * exceeds cpu_load_times into a second map. Both maps are filled only in the constructor, so a
 * missing threshold or a null context leaves them empty for the life of the cached instance.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.consumption.analiyze;

import android.content.Context;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.detectionengine.detections.function.consumption.ThresholdParse;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.ObtainChartDataFromDubai;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.DebugAbnormalCpu;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cpu Rearrange
 * 当前1周内，每天后台高负载Cpu的异常次数
 * 这个类负责提取Dubai Cpu相关的异常情况
 *
 */
public class DubaiCpuRearrange {
    private static final String TAG = "DubaiCpuRearrange";

    /**
     * 60000 milliseconds; the start to end difference is divided by this value to get whole
     * minutes.
     */
    private static final int CONVERTED_SECONDS_VALUE = 60 * 1000; // 每分钟的毫秒数，用于将Cpu持续时长转换为分钟
    private static final int DEFAULT_VALUE = 0; // 默认的整型值

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile DubaiCpuRearrange sDubaiCpuRearrange;

    // 全局变量
    private Map<String, Integer> mWeekCpuAbnormals = new HashMap<>(16); // 全量Cpu异常详情
    // Cpu上报次数异常
    private Map<String, Integer> mExceptionCountMap = new HashMap<>(16); // week cpu abnormal times > cpuTimesAbnormal

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    private DubaiCpuRearrange(Context context) {
        if (NullUtil.isNull(context)) {
            Log.e(TAG, "context is null.");
            return;
        }
        ThresholdParse thresholdParse = ThresholdParse.getInstance();
        // 获取异常的判定条件
        boolean bool =
                thresholdParse.isHasAll("cpu_background_load", new String[] {"duration", "load"});
        // Without both thresholds nothing is counted, and both maps stay empty.
        if (!bool) {
            Log.e(TAG, "thresholds is not obtained from the fault tree.");
            return;
        }
        int cpuDuration = thresholdParse.getThreshold("cpu_background_load", "duration");
        int cpuLoad = thresholdParse.getThreshold("cpu_background_load", "load");
        ObtainChartDataFromDubai dataFromDubai = ObtainChartDataFromDubai.getInstance(context);
        List<DebugAbnormalCpu> debugAbnormalCpuWeekList = dataFromDubai.getDebugAbnormalCpuWeekList();
        // 统计满足 Cpu运行时长<=duration 且 Cpu占用率>load 的后台高负载Cpu
        handleCpuAbnormalFromDatabase(debugAbnormalCpuWeekList, cpuDuration, cpuLoad);
        // Checked only after the daily counts exist; if this threshold is missing, the daily
        // counts remain but the exception map stays empty.
        bool = thresholdParse.isHas("service_suggestion", "cpu_load_times");
        if (!bool) {
            Log.e(TAG, "cpu_load_times is not obtained from the fault tree.");
            return;
        }
        // 判定异常
        int cpuTimesAbnormal = ThresholdParse.getInstance().getThreshold("service_suggestion", "cpu_load_times");
        // Must follow the counting step, because it only scans mWeekCpuAbnormals as filled above.
        handleCpuExceptionCount(cpuTimesAbnormal);
    }

    /**
     * 记录1周中后台高负载Cpu异常次数超过阈值的日期
     */
    private void handleCpuExceptionCount(int cpuTimesAbnormal) {
        for (Map.Entry<String, Integer> entry : mWeekCpuAbnormals.entrySet()) {
            String date = entry.getKey();
            int times = entry.getValue();
            // week cpu abnormal times > cpuTimesAbnormal
            if (times > cpuTimesAbnormal) {
                mExceptionCountMap.put(date, times);
            }
        }
    }

    /**
     * 获取实例
     *
     * @param context 上下文
     * @return 实例
     */
    public static DubaiCpuRearrange getInstance(@Nullable Context context) {
        if (sDubaiCpuRearrange == null) {
            synchronized (DubaiCpuRearrange.class) {
                if (sDubaiCpuRearrange == null) {
                    sDubaiCpuRearrange = new DubaiCpuRearrange(context);
                }
            }
        }
        return sDubaiCpuRearrange;
    }

    /**
     * 处理近一周时间内的debugAbnormalCpus
     * 标准：Cpu运行时长<=cpuDuration 并且 Cpu使用率>cpuLoad
     *
     * @param debugAbnormalCpuWeekList 近一周时间内的debugAbnormalCpus
     */
    private void handleCpuAbnormalFromDatabase(List<DebugAbnormalCpu> debugAbnormalCpuWeekList, int cpuDuration,
            int cpuLoad) {
        Log.i(TAG, "handleCpuAbnormalFromDatabase");
        if (NullUtil.isNull(debugAbnormalCpuWeekList)) {
            Log.e(TAG, "debugAbnormalCpuWeekList is null or empty.");
            return;
        }
        for (DebugAbnormalCpu debugAbnormalCpu : debugAbnormalCpuWeekList) {
            storeWeekCpuAbnormalState(debugAbnormalCpu, cpuDuration, cpuLoad);
        }
    }

    /**
     * 记录近一周DebugAbnormalCpu异常情况
     * 标准：Cpu运行时长<=cpuDuration 并且 Cpu使用率>cpuLoad
     *
     * @param debugAbnormalCpu debugAbnormalCpu
     */
    private void storeWeekCpuAbnormalState(DebugAbnormalCpu debugAbnormalCpu, int cpuDuration, int cpuLoad) {
        if (NullUtil.isNull(debugAbnormalCpu)) {
            return;
        }
        // Only IndexOutOfBoundsException is caught; the affected record is then left uncounted and
        // processing continues with the next one.
        try {
            String startTime = debugAbnormalCpu.getFormattedStratTime();
            String endTime = debugAbnormalCpu.getFormattedEndTime();
            // The day is taken from the start time, so a record that crosses midnight counts
            // toward the day it began.
            String reportDate = DubaiHiViewUtils.dateForIndexByDay(startTime);
            // Cpu持续时长转换为分钟
            long startTimeLng = DateUtil.dateStr2Lng(startTime, "yyyy-MM-dd HH:mm:ss");
            long endTimeLng = DateUtil.dateStr2Lng(endTime, "yyyy-MM-dd HH:mm:ss");
            // Integer division truncates; a 90-second run gives 1 minute, and anything under 60
            // seconds gives 0, which the check below rejects.
            long cpuRunTimeDur = (endTimeLng - startTimeLng) / CONVERTED_SECONDS_VALUE;
            // Cpu占用率
            int cpuRunRate = debugAbnormalCpu.getUsageRate();
            // 满足后台高负载Cpu条件
            if (cpuRunTimeDur > DEFAULT_VALUE && cpuRunTimeDur <= cpuDuration && cpuRunRate > cpuLoad) {
                int originalAbnormalCount = mWeekCpuAbnormals.getOrDefault(reportDate, 0);
                // 满足异常条件后，异常次数加1
                mWeekCpuAbnormals.put(reportDate, originalAbnormalCount + 1);
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "storeWeekCpuAbnormalState IndexOutOfBoundsException");
        }
    }

    /**
     * 获取1周之内的Cpu的详细异常次数
     *
     * @return mWeekCpuAbnormals
     */
    public Map<String, Integer> getWeekCpuAbnormals() {
        // Returns the internal map itself, so changes made by a caller alter the counts seen by
        // every later caller.
        return mWeekCpuAbnormals;
    }

    /**
     * 1周中后台高负载Cpu异常次数超过阈值的日期及次数
     *
     * @return mExceptionCountMap
     */
    public Map<String, Integer> getWeekCpuAbnormalExceptions() {
        return mExceptionCountMap;
    }
}
