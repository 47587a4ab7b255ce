/*
 * Holds a battery history summary: one FCC percentage plus a list of per-date chart points, each
 * with a date string, a capacity retention percentage and a cycle count. Every member is a plain
 * getter or setter with no validation, so callers fill and read the fields directly.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.model;

import java.util.ArrayList;
import java.util.List;

public class BatteryInfo {
    /**
     * Only the starting capacity of the default list; the list still grows past 30 entries.
     */
    private static final int INIT_LIST_SIZE = 30;

    private double mFccPercent = 0.0;

    /**
     * Starts as an empty mutable list so callers can add to getChartInfoList() without setting one
     * first; setChartInfoList replaces it, and passing null makes the getter return null.
     */
    private List<BatteryChartInfo> mChartInfoList = new ArrayList<>(INIT_LIST_SIZE);

    public static class BatteryChartInfo {

        private String mDate = "";

        private double mCapacityRetentionPerc = 0;

        private int mCyclesNum = 0;

        public String getDate() {
            return mDate;
        }

        public void setDate(String date) {
            this.mDate = date;
        }

        public double getCapacityRetentionPerc() {
            return mCapacityRetentionPerc;
        }

        public void setCapacityRetentionPerc(double perc) {
            this.mCapacityRetentionPerc = perc;
        }

        public int getCyclesNum() {
            return mCyclesNum;
        }

        public void setCyclesNum(int num) {
            this.mCyclesNum = num;
        }

        @Override
        public String toString() {
            return "BatteryChartInfo{"
                    + "date='" + mDate + '\''
                    + ", capacityRetentionPerc=" + mCapacityRetentionPerc
                    + ", cyclesNum=" + mCyclesNum
                    + '}';
        }
    }

    public double getFccPercent() {
        return mFccPercent;
    }

    public void setFccPercent(double fccPercent) {
        this.mFccPercent = fccPercent;
    }

    public List<BatteryChartInfo> getChartInfoList() {
        // Returns the live field rather than a copy, so additions made by the caller change this
        // object.
        return mChartInfoList;
    }

    public void setChartInfoList(List<BatteryChartInfo> chartInfoList) {
        this.mChartInfoList = chartInfoList;
    }

}
