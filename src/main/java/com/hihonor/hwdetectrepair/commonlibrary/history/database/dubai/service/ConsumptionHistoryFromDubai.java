package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.service;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.HandleConsumptionFromDubai;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * ConsumptionHistoryFromDubai
 */
public class ConsumptionHistoryFromDubai {
    private static final String TAG = "ConsumptionHistoryDubai";

    /**
     * May be null when HandleConsumptionFromDubai.getInstance returns null, so every getter below
     * checks it before delegating.
     */
    private HandleConsumptionFromDubai mHandleConsumptionFromDubai;

    /**
     * Constructor
     *
     * @param context Context
     */
    public ConsumptionHistoryFromDubai(@Nullable final Context context) {
        // The handler is fetched once here and kept for the life of this object; a null result is
        // not retried later.
        mHandleConsumptionFromDubai = HandleConsumptionFromDubai.getInstance(context);
    }

    /**
     * get the consumption by day
     *
     * @return Map<String, Map < String, String>>
     */
    public Map<String, Map<String, String>> getConsumptionByDay() {
        // With no handler this returns an immutable empty map, so callers must not try to add to
        // the result.
        if (!NullUtil.isNull(mHandleConsumptionFromDubai)) {
            return mHandleConsumptionFromDubai.getConsumptionByDay();
        }
        // Collections.emptyMap is shared and unmodifiable; a put on it throws
        // UnsupportedOperationException.
        return Collections.emptyMap();
    }

    /**
     * get the power by day
     *
     * @return Map<String, Map < String, String>>
     */
    public Map<String, Map<String, String>> getPowerByDay() {
        if (!NullUtil.isNull(mHandleConsumptionFromDubai)) {
            return mHandleConsumptionFromDubai.getPowerByDay();
        }
        return Collections.emptyMap();
    }

    /**
     * get the battery level by day
     *
     * @param startTime String start time
     * @param endTime   String end time
     * @return Map<String, String>
     */
    public Map<String, String> getBatteryLevelByDay(final String startTime, final String endTime) {
        // The start and end strings are handed through unchanged; this class does not check their
        // format or order.
        if (!NullUtil.isNull(mHandleConsumptionFromDubai)) {
            return mHandleConsumptionFromDubai.getBatteryLevelByDay(startTime, endTime);
        }
        return Collections.emptyMap();
    }

    /**
     * get the battery charge state
     *
     * @param startTime String start time
     * @param endTime   String end time
     * @return Map<String, String>
     */
    public Map<String, String> getBatteryChargeState(final String startTime, final String endTime) {
        if (!NullUtil.isNull(mHandleConsumptionFromDubai)) {
            return mHandleConsumptionFromDubai.getBatteryChargeState(startTime, endTime);
        }
        return Collections.emptyMap();
    }

    /**
     * get the battery drop by day
     *
     * @param startTime String start time
     * @param endTime   String end time
     * @return Map<String, String>
     */
    public Map<String, String> getBatteryDropByDay(final String startTime, final String endTime) {
        if (!NullUtil.isNull(mHandleConsumptionFromDubai)) {
            return mHandleConsumptionFromDubai.getBatteryDropByDay(startTime, endTime);
        }
        return Collections.emptyMap();
    }

    /**
     * get the top app by hour
     *
     * @param startTime String start time
     * @param endTime   String end time
     * @return Map<String, List<Map<String, String>>>
     */
    public Map<String, List<Map<String, String>>> getTopAppByHour(final String startTime, final String endTime) {
        // Without a handler callers get an empty immutable map rather than null, so they can
        // iterate it without a null check.
        if (!NullUtil.isNull(mHandleConsumptionFromDubai)) {
            return mHandleConsumptionFromDubai.getTopAppByHour(startTime, endTime);
        }
        return Collections.emptyMap();
    }

    /**
     * get the top app by day
     *
     * @param startTime String start time
     * @param endTime   String end time
     * @return Map<String, Float>
     */
    public Map<String, Float> getTopAppByDay(final String startTime, final String endTime) {
        if (!NullUtil.isNull(mHandleConsumptionFromDubai)) {
            return mHandleConsumptionFromDubai.getTopAppByDay(startTime, endTime);
        }
        return Collections.emptyMap();
    }

    /**
     * get the top background app by day
     *
     * @param startTime String start time
     * @param endTime   String end time
     * @return Map<String, Float>
     */
    public Map<String, Float> getTopBackgroundAppByDay(final String startTime, final String endTime) {
        if (!NullUtil.isNull(mHandleConsumptionFromDubai)) {
            return mHandleConsumptionFromDubai.getTopBackgroundAppByDay(startTime, endTime);
        }
        return Collections.emptyMap();
    }

    /**
     * get the exception state
     *
     * @param startTime String start time
     * @param endTime   String end time
     * @return int
     */
    public int getExceptionState(final String startTime, final String endTime) {
        // Zero is returned when no handler exists, so callers cannot tell that case apart from a
        // real state of zero.
        if (!NullUtil.isNull(mHandleConsumptionFromDubai)) {
            return mHandleConsumptionFromDubai.getExceptionState(startTime, endTime);
        }
        return 0;
    }

    /**
     * get the wifi ap info of the week
     *
     * @return Map<String, Pair<Long, Long>>
     */
    public Map<String, Pair<Long, Long>> getWifiApWeekInfo() {
        // The public name differs from the delegate's getWeekDetailedWifiAp; the two refer to the
        // same data.
        if (!NullUtil.isNull(mHandleConsumptionFromDubai)) {
            return mHandleConsumptionFromDubai.getWeekDetailedWifiAp();
        }
        return Collections.emptyMap();
    }
}
