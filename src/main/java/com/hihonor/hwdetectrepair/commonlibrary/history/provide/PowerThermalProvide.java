/*
 * Answers power and thermal history queries, mostly by delegating to one history object built from
 * the context in the constructor. Each delegating method first checks that object for null; if it
 * is null, the method returns an empty immutable collection, or 0 for the exception state, instead
 * of querying. The other methods return fixed values: empty advice and exception-date lists, a
 * fail count of 0, and the end time "24" whatever dates are passed. Callers must not modify the
 * empty collections returned, because the Collections empty instances reject any change.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.provide;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.service.ConsumptionHistoryFromDubai;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PowerThermalProvide {
    /**
     * getEndTime returns this for every input.
     */
    private static final String END_TIME = "24";

    private int mMonitorDays;

    private Context mContext;

    private ConsumptionHistoryFromDubai mConsumptionHistoryFromDubai = null;

    /**
     * 构造方法.
     */
    public PowerThermalProvide(@Nullable Context context, int item, int result) {
        // The context may be null, as the annotation allows, and it is handed straight to the
        // history object. item becomes mMonitorDays, and result is not kept.
        mContext = context;
        mMonitorDays = item;
        mConsumptionHistoryFromDubai = new ConsumptionHistoryFromDubai(context);
    }

    /**
     * 获取电量消耗Top 按小时.
     *
     * @param startDate 开始时间
     * @param endDate   结束时间
     * @param isToDay   为false时返回空结果
     */
    public Map<String, List<Map<String, String>>> getTopAppByHour(String startDate, String endDate, boolean isToDay) {
        // A false isToDay returns an empty map even when the history object exists, so the date
        // strings are never looked at in that case.
        if (!isToDay || NullUtil.isNull(mConsumptionHistoryFromDubai)) {
            return Collections.<String, List<Map<String, String>>>emptyMap();
        }
        return mConsumptionHistoryFromDubai.getTopAppByHour(startDate, endDate);
    }

    /**
     * 获取电量消耗Top 按天数.
     *
     * @param startDate 开始时间
     * @param endDate   结束时间
     */
    public Map<String, Float> getTopAppByDay(String startDate, String endDate) {
        // This is the same guard every delegating method uses: a null history object yields an
        // empty map, and otherwise the dates are passed through unchanged.
        if (NullUtil.isNull(mConsumptionHistoryFromDubai)) {
            return Collections.<String, Float>emptyMap();
        }
        return mConsumptionHistoryFromDubai.getTopAppByDay(startDate, endDate);
    }

    /**
     * 获取后台电量消耗Top 按天数.
     *
     * @param startDate 开始时间
     * @param endDate   结束时间
     */
    public Map<String, Float> getTopBackgroundAppByDay(String startDate, String endDate) {
        if (NullUtil.isNull(mConsumptionHistoryFromDubai)) {
            return Collections.<String, Float>emptyMap();
        }
        return mConsumptionHistoryFromDubai.getTopBackgroundAppByDay(startDate, endDate);
    }

    /**
     * 获取建议对象，始终为空列表.
     */
    public List<Map<String, String>> getAdvice() {
        // A fixed empty list; no query is made.
        return Collections.<Map<String, String>>emptyList();
    }

    /**
     * 获取每天电池电量.
     *
     * @param startDate 开始时间
     * @param endDate   结束时间
     */
    public Map<String, String> getBatteryLevelByDay(String startDate, String endDate) {
        if (NullUtil.isNull(mConsumptionHistoryFromDubai)) {
            return Collections.<String, String>emptyMap();
        }
        return mConsumptionHistoryFromDubai.getBatteryLevelByDay(startDate, endDate);
    }

    /**
     * 获取电池充电状态.
     *
     * @param startDate 开始时间
     * @param endDate   结束时间
     */
    public Map<String, String> getBatteryChargeState(String startDate, String endDate) {
        if (NullUtil.isNull(mConsumptionHistoryFromDubai)) {
            return Collections.<String, String>emptyMap();
        }
        return mConsumptionHistoryFromDubai.getBatteryChargeState(startDate, endDate);
    }

    /**
     * 获取每天电池掉电情况.
     *
     * @param startDate 开始时间
     * @param endDate   结束时间
     */
    public Map<String, String> getBatteryDropByDay(String startDate, String endDate) {
        if (NullUtil.isNull(mConsumptionHistoryFromDubai)) {
            return Collections.<String, String>emptyMap();
        }
        return mConsumptionHistoryFromDubai.getBatteryDropByDay(startDate, endDate);
    }

    /**
     * 获取每天正常途径电池耗电.
     *
     * @return 详见 {@link ConsumptionHistoryFromDubai}
     */
    public Map<String, Map<String, String>> getConsumptionByDay() {
        if (NullUtil.isNull(mConsumptionHistoryFromDubai)) {
            return Collections.<String, Map<String, String>>emptyMap();
        }
        return mConsumptionHistoryFromDubai.getConsumptionByDay();
    }

    /**
     * 获取每天电池控制能耗.
     *
     * @return 详见 {@link ConsumptionHistoryFromDubai}
     */
    public Map<String, Map<String, String>> getPowerByDay() {
        if (NullUtil.isNull(mConsumptionHistoryFromDubai)) {
            return Collections.<String, Map<String, String>>emptyMap();
        }
        return mConsumptionHistoryFromDubai.getPowerByDay();
    }

    /**
     * 获取耗电异常检测结论.
     *
     * @return 无数据源时为0
     */
    public int getExceptionState(String caseType, String result) {
        if (NullUtil.isNull(mConsumptionHistoryFromDubai)) {
            // A caller cannot tell this fallback 0 apart from a queried result of 0 by the value
            // alone.
            return 0;
        }
        return mConsumptionHistoryFromDubai.getExceptionState(caseType, result);
    }

    /**
     * 获取wifi上网时间，ap存在时间.
     *
     * @return 以日期为Key, 以Pair<Long, Long>为Value存储.
     */
    public Map<String, Pair<Long, Long>> getWifiApWeekInfo() {
        // Pair is the Android util type. The empty map here means no history object is held, not
        // that the days had no Wi-Fi or AP time.
        if (NullUtil.isNull(mConsumptionHistoryFromDubai)) {
            return Collections.<String, Pair<Long, Long>>emptyMap();
        }
        return mConsumptionHistoryFromDubai.getWifiApWeekInfo();
    }

    /**
     * 获取异常日期，始终为空列表.
     */
    public List<String> getExceptionDate() {
        return Collections.<String>emptyList();
    }

    /**
     * 获取结束时间.
     *
     * @param startDate 开始时间
     * @param endDate   结束时间
     * @return String 结束时间
     */
    public String getEndTime(String startDate, String endDate) {
        // Both date arguments are ignored.
        return END_TIME;
    }

    /**
     * 获取总异常.
     *
     * @return 失败项总数
     */
    public int getFailCount() {
        // Always 0, whatever the history object holds.
        return 0;
    }
}
