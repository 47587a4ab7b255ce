/*
 * Counts the faults whose age in days falls inside one window (begin, end]; RulesCheck resets the
 * count, passes every fault timestamp through setDayDuration, then reads it back.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.stability.model;

/**
 * 类功能描述: 时间范围对应的卡顿次数. <br>
 */
public class TimeRange {
    private int mBeginTime;

    private int mEndTime;

    private int mCount;

    /**
     * TimeRange
     *
     * @param begin    begin
     * @param end      end
     */
    public TimeRange(int begin, int end) {
        mBeginTime = begin;
        mEndTime = end;
        mCount = 0;
    }

    public int getBeginTime() {
        return mBeginTime;
    }

    public int getEndTime() {
        return mEndTime;
    }

    public int getCount() {
        return mCount;
    }

    /**
     * setDayDuration
     *
     * @param faultTimestamp faultTimestamp
     */
    public void setDayDuration(long faultTimestamp) {
        // 计算现在（启动检查的时间戳）距离测试时时间长（天）
        double diffDay = (System.currentTimeMillis() - faultTimestamp) / (24.0 * 60.0 * 60.0
            * 1000.0);
        // The lower bound is exclusive and the upper inclusive: with begin 0 and end 7, a fault
        // exactly 7.0 days old counts, while one exactly 0 days old or dated in the future does
        // not.
        if (diffDay > mBeginTime && diffDay <= mEndTime) {
            mCount++;
        }
    }

    public void resetCounts() {
        mCount = 0;
    }
}
