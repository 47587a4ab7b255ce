/*
 * Stores an event rule as an event id, an occurrence count, a look-back period in days and a
 * repair name, and turns the period into a start time on request.
 */
package com.hihonor.hwdetectrepair.commonlibrary.faulttree;

import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;

/**
 * EventInfo class including event info.
 */
public class EventInfo {
    private static final String TAG = "EventInfo";
    /**
     * event id.
     */
    private int mEventId;

    /**
     * times.
     */
    private int mTimes;

    /**
     * period in days.
     */
    private int mPeriod;
    /**
     * repair name.
     */
    private String mRepairName;

    public EventInfo() {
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

    public void setTimes(int Times) {
        mTimes = Times;
    }

    public int getPeriod() {
        return mPeriod;
    }

    public void setPeriod(int period) {
        mPeriod = period;
    }

    /**
     * Not stored: computed from the current mPeriod through DateUtil.getDaysAgo on each call, so a
     * later setPeriod changes the result.
     */
    public String getStartTime() {
        return DateUtil.getDaysAgo(getPeriod());
    }

    public String getRepairName() {
        return mRepairName;
    }

    public void setRepairName(String repairTime) {
        mRepairName = repairTime;
    }
}
