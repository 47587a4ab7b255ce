/*
 * Mutable holder for one day's sleep-current summary: a date string plus minimum and average
 * current as ints. Nothing is validated, and unset fields read as null or 0.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

/**
 * DailySleepCurrentResult
 */
public class DailySleepCurrentResult {
    private String mDateDay;
    private int mMinCurrent;
    private int mAverageCurrent;

    public void setMinCurrent(int minCurrent) {
        mMinCurrent = minCurrent;
    }

    public int getMinCurrent() {
        return mMinCurrent;
    }

    public void setAverageCurrent(int averageCurrent) {
        mAverageCurrent = averageCurrent;
    }

    public int getAverageCurrent() {
        return mAverageCurrent;
    }

    public void setDate(String dateDay) {
        mDateDay = dateDay;
    }

    public String getDateDay() {
        return mDateDay;
    }
}
