/*
 * Stores a rule's time window as two ints (period and threshold), a type string and a
 * DateUtil.TimeType, and reports through checkUseful whether the window can be evaluated at all.
 * Both ints start at 0 and the other fields at null, so a window that was never configured is not
 * useful.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;

import java.io.Serializable;

/**
 * Time window of an alarm or command rule: how far back to look (period, in days) and how many events must be found in it (threshold).
 */
public class TimeSet implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mPeriod;

    private int mThreshold;

    private String mType;

    private DateUtil.TimeType mTimeType;

    public int getPeriod() {
        return mPeriod;
    }

    public void setPeriod(int period) {
        mPeriod = period;
    }

    public int getThreshold() {
        return mThreshold;
    }

    public void setThreshold(int threshold) {
        mThreshold = threshold;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public DateUtil.TimeType getTimeType() {
        return mTimeType;
    }

    public void setTimeType(DateUtil.TimeType timeType) {
        mTimeType = timeType;
    }

    /**
     * A window can be checked only when it covers some time and asks for at least one event.
     *
     * @return true if both period and threshold are positive
     */
    public boolean checkUseful() {
        // For example, period 7 with threshold 3 passes, while period 0 or a negative threshold
        // fails.
        return mPeriod > 0 && mThreshold > 0;
    }
}
