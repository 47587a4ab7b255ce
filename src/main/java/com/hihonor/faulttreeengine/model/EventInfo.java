/*
 * Holds an event id, a count, a period and a repair name; getStartTime turns the period into a
 * start-time string by passing it to DateUtil.getDaysAgo.
 */
package com.hihonor.faulttreeengine.model;

import com.hihonor.hwdetectrepair.commonbase.utils.DateUtil;

/**
 * CheckEvent的实体类，对应<event>元素
 *
 */
public class EventInfo {
    private static final String TAG = "EventInfo";

    // eventid
    private int mEventId;

    // count信息
    private int mTimes;

    // period
    private int mPeriod;

    private String mRepairName;

    /**
     * All int fields start at 0, so getStartTime uses a period of 0 until setPeriod is called.
     */
    public EventInfo() {
        /* default constructor */
    }

    public int getEventId() {
        return mEventId;
    }

    public void setEventId(int eventId) {
        mEventId = eventId;
    }

    public int getTimes() {
        return mTimes;
    }

    public void setTimes(int times) {
        this.mTimes = times;
    }

    public int getPeriod() {
        return mPeriod;
    }

    public void setPeriod(int period) {
        this.mPeriod = period;
    }

    public String getStartTime() {
        return DateUtil.getDaysAgo(getPeriod());
    }

    public String getRepairName() {
        return mRepairName;
    }

    public void setRepairName(String repairName) {
        this.mRepairName = repairName;
    }
}
