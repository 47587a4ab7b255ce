/*
 * Holds a GPS usage summary: total, valid and navigation-valid use counts, good, bad and in-car
 * bad rates, an init error count, a max Cn0 flag, and a list of per-date chart points reused from
 * GpsJsonInfo. Values are stored exactly as set, and no rate is derived from the counts here.
 * Because the list holds GpsJsonInfo.GpsChartInfo, sorting it with Collections.sort orders entries
 * by descending date string through that class's compareTo.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.model;

import java.util.ArrayList;
import java.util.List;

/**
 * GPS Hiview信息
 */
public class GpsHiViewInfo {
    private static final int INIT_LIST_SIZE = 10;

    private int mUseTotalTimes = 0;

    private int mUseValidTimes = 0;

    private int mNavValidTimes = 0;

    private double mGoodTimesRate = 0.0;

    private double mBadTimesRate = 0.0;

    private double mInCarBadTimesRate = 0.0;

    private int mInitErrorCount = 0;

    /**
     * Defaults to true, so an instance reports a max Cn0 as present until setIsHasMaxCn0(false) is
     * called; the getter is named isMaxCn0 rather than after the field.
     */
    private boolean mIsHasMaxCn0 = true;

    /**
     * Starts empty and mutable; the setter replaces it and can make the getter return null.
     */
    private List<GpsJsonInfo.GpsChartInfo> mChartInfoList = new ArrayList<>(INIT_LIST_SIZE);

    @Override
    public String toString() {
        // Prints the flag under the label isMaxCn0, the getter's name, rather than the field's
        // name.
        return "GpsHiviewInfo{"
                + "mUseTotalTimes=" + mUseTotalTimes
                + ", mUseValidTimes=" + mUseValidTimes
                + ", mNavValidTimes=" + mNavValidTimes
                + ", mGoodTimesRate=" + mGoodTimesRate
                + ", mBadTimesRate=" + mBadTimesRate
                + ", mInCarBadTimesRate=" + mInCarBadTimesRate
                + ", mInitErrorCount=" + mInitErrorCount
                + ", isMaxCn0=" + mIsHasMaxCn0
                + ", mChartInfoList=" + mChartInfoList + '}';
    }

    public int getInitErrorCount() {
        return mInitErrorCount;
    }

    public void setInitErrorCount(int initErrorCount) {
        this.mInitErrorCount = initErrorCount;
    }

    public int getUseTotalTimes() {
        return mUseTotalTimes;
    }

    public void setUseTotalTimes(int useTotalTimes) {
        this.mUseTotalTimes = useTotalTimes;
    }

    public int getUseValidTimes() {
        return mUseValidTimes;
    }

    public void setUseValidTimes(int useValidTimes) {
        this.mUseValidTimes = useValidTimes;
    }

    public int getNavValidTimes() {
        return mNavValidTimes;
    }

    public void setNavValidTimes(int navValidTimes) {
        this.mNavValidTimes = navValidTimes;
    }

    public double getGoodTimesRate() {
        return mGoodTimesRate;
    }

    public void setGoodTimesRate(double goodTimesRate) {
        this.mGoodTimesRate = goodTimesRate;
    }

    public double getBadTimesRate() {
        return mBadTimesRate;
    }

    public void setBadTimesRate(double badTimesRate) {
        this.mBadTimesRate = badTimesRate;
    }

    public double getInCarBadTimesRate() {
        return mInCarBadTimesRate;
    }

    public void setInCarBadTimesRate(double inCarBadTimesRate) {
        this.mInCarBadTimesRate = inCarBadTimesRate;
    }

    public List<GpsJsonInfo.GpsChartInfo> getChartInfoList() {
        return mChartInfoList;
    }

    public void setChartInfoList(List<GpsJsonInfo.GpsChartInfo> chartInfoList) {
        this.mChartInfoList = chartInfoList;
    }

    public boolean isMaxCn0() {
        return mIsHasMaxCn0;
    }

    public void setIsHasMaxCn0(boolean isHasMaxCn0) {
        this.mIsHasMaxCn0 = isHasMaxCn0;
    }

}
