/*
 * Mutable, serializable bean. Period and threshold start at 0, so a new TimeSet fails checkUseful
 * until both are set positive.
 */
package com.hihonor.faulttreeengine.model;

import java.io.Serializable;

/**
 * Time window of an alarm or command rule: how far back to look (period) and how many events
 * must be found in it (threshold).
 */
public class TimeSet implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mPeriod;

    private int mThreshold;

    /**
     * The text type and the enum are stored separately; nothing here keeps them in step.
     */
    private String mType;

    private TimeType mTimeType;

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

    public TimeType getTimeType() {
        return mTimeType;
    }

    public void setTimeType(TimeType timeType) {
        mTimeType = timeType;
    }

    /**
     * A window can be checked only when it covers some time and asks for at least one event.
     *
     * @return true if both period and threshold are positive
     */
    public boolean checkUseful() {
        // Example: period 7 with threshold 0 gives false; period 7 with threshold 2 gives true; a
        // negative period gives false.
        return mPeriod > 0 && mThreshold > 0;
    }

    /**
     * Kind of window: events counted over the whole period, per day, or the latest ones.
     */
    public enum TimeType {
        DURATION_TIME_TYPE,
        DAILY_TIME_TYPE,
        LATEST_TIME_TYPE
    }
}
