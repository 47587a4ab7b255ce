/*
 * Holds GPS usage totals: total use times, total use days, a max Cn0 value and a list of per-date
 * chart points. Each chart point carries a date string, its own max Cn0, and a day and month, and
 * points sort by their date string in descending order.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.model;

import java.util.ArrayList;
import java.util.List;

public class GpsJsonInfo {

    private static final int INIT_LIST_SIZE = 10;

    /**
     * The fixed return values of GpsChartInfo.compareTo, which clamps the string comparison to -1,
     * 0 or 1.
     */
    private static final int COMPARE_BIGGER = 1;

    private static final int COMPARE_EQUAL = 0;

    private static final int COMPARE_SMALLER = -1;

    private int mUseTotalTimes = 0;

    private int mUseTotalDays = 0;

    private int mMaxCn0 = 0;

    private List<GpsChartInfo> mChartInfoList = new ArrayList<>(INIT_LIST_SIZE);

    @Override
    public String toString() {
        return "GpsJsonInfo{"
                + "useTotalTimes=" + mUseTotalTimes
                + ", useTotalDays=" + mUseTotalDays
                + ", maxCn0=" + mMaxCn0
                + ", chartInfoList=" + mChartInfoList + '}';
    }

    /**
     * Day and month are stored apart from the date string and play no part in compareTo or
     * toString.
     */
    public static class GpsChartInfo implements Comparable<GpsChartInfo> {
        private String mDate = "";

        private int mMaxCn0 = 0;

        private int mDay = 0;

        private int mMonth = 0;

        @Override
        public String toString() {
            return "GpsChartInfo{"
                    + "date='" + mDate + '\''
                    + ", maxCn0=" + mMaxCn0 + '}';
        }

        public int getDay() {
            return mDay;
        }

        public void setDay(int day) {
            this.mDay = day;
        }

        public int getMonth() {
            return mMonth;
        }

        public void setMonth(int month) {
            this.mMonth = month;
        }

        public String getDate() {
            return mDate;
        }

        public void setDate(String date) {
            this.mDate = date;
        }

        public int getMaxCn0() {
            return mMaxCn0;
        }

        public void setMaxCn0(int maxCn0) {
            this.mMaxCn0 = maxCn0;
        }

        /**
         * Compares the argument's date against this one's, the reverse of the usual order, which
         * gives descending, case-insensitive order by date string; dates differing only in letter
         * case compare equal.
         */
        @Override
        public int compareTo(GpsChartInfo gpsChartInfo) {
            // A null argument gives -1, so a non-null point orders before null.
            if (gpsChartInfo == null) {
                return COMPARE_SMALLER;
            }

            // 按日期字符串倒序排序
            int sortWay = gpsChartInfo.mDate.compareToIgnoreCase(mDate);
            // Clamps any positive or negative difference to 1 or -1. For example, if this date is
            // "b" and the other is "a", then "a".compareToIgnoreCase("b") is negative, so the
            // result is -1 and "b" sorts first.
            if (sortWay > COMPARE_EQUAL) {
                return COMPARE_BIGGER;
            } else {
                return (sortWay < COMPARE_EQUAL) ? COMPARE_SMALLER : COMPARE_EQUAL;
            }
        }
    }

    public List<GpsChartInfo> getChartInfoList() {
        return mChartInfoList;
    }

    public void setChartInfoList(List<GpsChartInfo> chartInfoList) {
        this.mChartInfoList = chartInfoList;
    }


    public int getUseTotalTimes() {
        return mUseTotalTimes;
    }

    public void setUseTotalTimes(int useTotalTimes) {
        this.mUseTotalTimes = useTotalTimes;
    }

    public int getUseTotalDays() {
        return mUseTotalDays;
    }

    public void setUseTotalDays(int useTotalDays) {
        this.mUseTotalDays = useTotalDays;
    }

    public int getMaxCn0() {
        return mMaxCn0;
    }

    public void setMaxCn0(int maxCn0) {
        this.mMaxCn0 = maxCn0;
    }

}
