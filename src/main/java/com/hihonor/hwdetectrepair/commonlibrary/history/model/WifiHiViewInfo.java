/*
 * Holds one snapshot of Wi-Fi history statistics as plain mutable state. It carries an existence
 * flag, two SSID counts, three aggregate rates, five long exception counters, an int RSSI duration
 * rate, a list of SSID strings, and three lists of per-SSID chart rows built from the nested
 * static classes. Nothing here computes or checks values: producers fill the object through
 * setters and consumers read it through getters, so every rate and count is whatever the last
 * setter stored. List getters return the live lists and list setters keep the caller's reference,
 * so the holder and its callers share those lists.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.model;

import java.util.ArrayList;
import java.util.List;

public class WifiHiViewInfo {
    /**
     * Initial capacity for every list field; it is only a sizing hint, so a list grows past ten
     * entries when more rows are added.
     */
    private static final int INIT_LIST_SIZE = 10;

    /**
     * Starts true, so a freshly built object reports Wi-Fi info as present until
     * setIsWifiInfoExist(false) is called.
     */
    private boolean mIsWifiInfoExist = true;

    private int mConnectTotalSsidCnt = 0;

    private int mConnectDuraSsidCnt = 0;

    /**
     * The aggregate rates default to 0.0 and are set on their own; nothing here recomputes them
     * from the rows in the chart lists.
     */
    private double mConnectSuccRate = 0.0;

    private double mInterruptedRate = 0.0;

    private double mInternetAccessFailRate = 0.0;

    /**
     * Initialised non-null, so the getter on a fresh object returns an empty list; the setter can
     * later replace it with any reference the caller passes, null included.
     */
    private List<ConnectSuccChartInfo> connectSuccChartInfoList = new ArrayList<ConnectSuccChartInfo>(INIT_LIST_SIZE);

    private List<InterruptedChartInfo> interruptedChartInfoList = new ArrayList<InterruptedChartInfo>(INIT_LIST_SIZE);

    private List<InternetChartInfo> internetChartInfoList = new ArrayList<InternetChartInfo>(INIT_LIST_SIZE);

    /**
     * SSID strings supplied through setExcepSsids; like the chart lists, this list is stored by
     * reference.
     */
    private List<String> mExcepSsids = new ArrayList<String>(INIT_LIST_SIZE);

    /**
     * The exception counters are longs starting at 0, and each has its own getter and setter pair;
     * none is reset, summed or compared here.
     */
    private long mWifiExceptionDsmWifiPcieLinkDownFailCount = 0;
    private long mWifiExceptionDsmDownloadFwFailCount = 0;
    private long mWifiExceptionDsm1103BuckFailCount = 0;
    private long mWifiExceptionDsm1103HaltFailCount = 0;
    private long mWifiExceptionDsmWifiFemErrorCount = 0;
    /**
     * Stored as int, so setTotalMatchRssiDurationLevelRate takes an int while its getter widens
     * the value to long.
     */
    private int mWifiTotalMatchRssiDurationLevelRate = 0;

    @Override
    public String toString() {
        return "WifiHiviewInfo{"
                + "isWifiInfoExist=" + mIsWifiInfoExist
                + ", connectSuccRate=" + mConnectSuccRate
                + ", interruptedRate=" + mInterruptedRate
                + ", internetAccessiFailRate=" + mInternetAccessFailRate
                + ", connectSuccChartInfoList=" + connectSuccChartInfoList
                + ", interruptedChartInfoList=" + interruptedChartInfoList
                + ", internetChartInfoList=" + internetChartInfoList
                + "}";
    }

    public int getConnectTotalSsidCnt() {
        return mConnectTotalSsidCnt;
    }

    public void setConnectTotalSsidCnt(int mConnectTotalSsidCnt) {
        this.mConnectTotalSsidCnt = mConnectTotalSsidCnt;
    }

    public int getConnectDuraSsidCnt() {
        return mConnectDuraSsidCnt;
    }

    public void setConnectDuraSsidCnt(int mConnectDuraSsidCnt) {
        this.mConnectDuraSsidCnt = mConnectDuraSsidCnt;
    }

    public boolean isWifiInfoExist() {
        return mIsWifiInfoExist;
    }

    public void setIsWifiInfoExist(boolean isWifiInfoExist) {
        this.mIsWifiInfoExist = isWifiInfoExist;
    }

    /**
     * One per-SSID row of connection success counts. The rate is a separate field and is never
     * derived from the two counts, so a caller that changes either count must also set the rate.
     */
    public static class ConnectSuccChartInfo {
        private String mSsid = "";

        private int mConnectSuccTimes = 0;

        private int mConnectTotalTimes = 0;

        private double mConnectSuccRate = 0.0;

        @Override
        public String toString() {
            return "ConnectSuccChartInfo{"
                    + "ssid='" + mSsid + '\''
                    + ", connectSuccTimes=" + mConnectSuccTimes
                    + ", connectTotalTimes=" + mConnectTotalTimes
                    + ", connectSuccRate=" + mConnectSuccRate
                    + '}';
        }

        public double getConnectSuccRate() {
            return mConnectSuccRate;
        }

        public void setConnectSuccRate(double mConnectSuccRate) {
            this.mConnectSuccRate = mConnectSuccRate;
        }

        public String getSsid() {
            return mSsid;
        }

        public void setSsid(String mSsid) {
            this.mSsid = mSsid;
        }

        public int getConnectSuccTimes() {
            return mConnectSuccTimes;
        }

        public void setConnectSuccTimes(int mConnectSuccTimes) {
            this.mConnectSuccTimes = mConnectSuccTimes;
        }

        public int getConnectTotalTimes() {
            return mConnectTotalTimes;
        }

        public void setConnectTotalTimes(int mConnectTotalTimes) {
            this.mConnectTotalTimes = mConnectTotalTimes;
        }
    }

    /**
     * Returns the live list rather than a copy, so adding or removing rows through the result
     * changes this object.
     */
    public List<ConnectSuccChartInfo> getConnectSuccChartInfoList() {
        return connectSuccChartInfoList;
    }

    /**
     * Keeps the given reference as is, so later changes the caller makes to that list show up
     * here.
     */
    public void setConnectSuccChartInfoList(List<ConnectSuccChartInfo> connectSuccChartInfoList) {
        this.connectSuccChartInfoList = connectSuccChartInfoList;
    }

    /**
     * One per-SSID row of interruption counts. The SSID is held in mSsidName but is reached
     * through getSsid and setSsid, and toString labels it ssidName; as with the success row,
     * mInterruptedRate is stored rather than computed from the counts.
     */
    public static class InterruptedChartInfo {

        private String mSsidName = "";

        private int mConnectSuccessTimes = 0;

        private int mInterruptedTimes = 0;

        private int mConnectTotalTimes = 0;

        private double mInterruptedRate = 0.0;

        @Override
        public String toString() {
            return "InterruptedChartInfo{"
                    + "ssidName='" + mSsidName + '\''
                    + ", connectSuccTimes=" + mConnectSuccessTimes
                    + ", interruptedTimes=" + mInterruptedTimes
                    + ", connectTotalTimes=" + mConnectTotalTimes
                    + ", interruptedRate=" + mInterruptedRate
                    + '}';
        }

        public String getSsid() {
            return mSsidName;
        }

        public void setSsid(String mSsid) {
            this.mSsidName = mSsid;
        }

        public int getConnectSuccTimes() {
            return mConnectSuccessTimes;
        }

        public void setConnectSuccTimes(int mConnectSuccTimes) {
            this.mConnectSuccessTimes = mConnectSuccTimes;
        }

        public double getInterruptedRate() {
            return mInterruptedRate;
        }

        public int getConnectTotalTimes() {
            return mConnectTotalTimes;
        }

        public void setConnectTotalTimes(int mConnectTotalTimes) {
            this.mConnectTotalTimes = mConnectTotalTimes;
        }

        public void setInterruptedRate(double mInterruptedRate) {
            this.mInterruptedRate = mInterruptedRate;
        }

        public int getInterruptedTimes() {
            return mInterruptedTimes;
        }

        public void setInterruptedTimes(int mInterruptedTimes) {
            this.mInterruptedTimes = mInterruptedTimes;
        }
    }

    /**
     * One per-SSID row of internet-access failures. The failure count is an int while the total
     * connection duration and the rate are doubles, and all three are set independently of one
     * another.
     */
    public static class InternetChartInfo {
        private String mSsid = "";

        private int mInternetAccessiFailTimes = 0;

        private double mConnectTotalDuration = 0.0;

        private double mInternetRate = 0.0;

        @Override
        public String toString() {
            return "InternetChartInfo{"
                    + "ssid='" + mSsid + '\''
                    + ", internetAccessiFailTimes=" + mInternetAccessiFailTimes
                    + ", connectTotalDuration=" + mConnectTotalDuration
                    + ", internetRate=" + mInternetRate
                    + '}';
        }

        public double getInternetRate() {
            return mInternetRate;
        }

        public void setInternetRate(double mInternetRate) {
            this.mInternetRate = mInternetRate;
        }

        public String getSsid() {
            return mSsid;
        }

        public void setSsid(String mSsid) {
            this.mSsid = mSsid;
        }

        public int getInternetAccessiFailTimes() {
            return mInternetAccessiFailTimes;
        }

        public void setInternetAccessiFailTimes(int mInternetAccessiFailTimes) {
            this.mInternetAccessiFailTimes = mInternetAccessiFailTimes;
        }

        public double getConnectTotalDuration() {
            return mConnectTotalDuration;
        }

        public void setConnectTotalDuration(double mConnectTotalDuration) {
            this.mConnectTotalDuration = mConnectTotalDuration;
        }
    }

    /**
     * Follows the same sharing rule as the success list: the getter returns the live list and the
     * setter keeps the caller's reference.
     */
    public List<InterruptedChartInfo> getInterruptedChartInfoList() {
        return interruptedChartInfoList;
    }

    public void setInterruptedChartInfoList(List<InterruptedChartInfo> interruptedChartInfoList) {
        this.interruptedChartInfoList = interruptedChartInfoList;
    }

    public List<InternetChartInfo> getInternetChartInfoList() {
        return internetChartInfoList;
    }

    public void setInternetChartInfoList(List<InternetChartInfo> internetChartInfoList) {
        this.internetChartInfoList = internetChartInfoList;
    }

    public double getConnectSuccRate() {
        return mConnectSuccRate;
    }

    public void setConnectSuccRate(double mConnectSuccRate) {
        this.mConnectSuccRate = mConnectSuccRate;
    }

    public double getInterruptedRate() {
        return mInterruptedRate;
    }

    public void setInterruptedRate(double mInterruptedRate) {
        this.mInterruptedRate = mInterruptedRate;
    }

    /**
     * Reads and writes the same field that toString prints under the key internetAccessiFailRate.
     */
    public double getInternetAccessiFailRate() {
        return mInternetAccessFailRate;
    }

    public void setInternetAccessiFailRate(double mInternetAccessFailRate) {
        this.mInternetAccessFailRate = mInternetAccessFailRate;
    }

    public void setTotalMatchRssiDurationLevelRate(int totalMatchRssiDurationLevelRate) {
        this.mWifiTotalMatchRssiDurationLevelRate = totalMatchRssiDurationLevelRate;
    }

    public long getTotalMatchRssiDurationLevelRate() {
        return mWifiTotalMatchRssiDurationLevelRate;
    }

    public long getWifiExceptionDsmWifiPcieLinkdownFailCount() {
        return mWifiExceptionDsmWifiPcieLinkDownFailCount;
    }

    public void setWifiExceptionDsmWifiPcieLinkdownFailCount(long count) {
        this.mWifiExceptionDsmWifiPcieLinkDownFailCount = count;
    }

    public long getWifiExceptionDsmDownloadFwFailCount() {
        return mWifiExceptionDsmDownloadFwFailCount;
    }

    public void setWifiExceptionDsmDownloadFwFailCount(long count) {
        this.mWifiExceptionDsmDownloadFwFailCount = count;
    }

    public long getWifiExceptionDsm1103BuckFailCount() {
        return mWifiExceptionDsm1103BuckFailCount;
    }

    public void setWifiExceptionDsm1103BuckFailCount(long count) {
        this.mWifiExceptionDsm1103BuckFailCount = count;
    }

    public long getWifiExceptionDsm1103HaltFailCount() {
        return mWifiExceptionDsm1103HaltFailCount;
    }

    public void setWifiExceptionDsm1103HaltFailCount(long count) {
        this.mWifiExceptionDsm1103HaltFailCount = count;
    }

    public long getWifiExceptionDsmWifiFemErrorCount() {
        return mWifiExceptionDsmWifiFemErrorCount;
    }

    public void setWifiExceptionDsmWifiFemErrorCount(long count) {
        this.mWifiExceptionDsmWifiFemErrorCount = count;
    }

    /**
     * Replaces the list created at construction with the caller's reference instead of copying the
     * entries into it.
     */
    public void setExcepSsids(List<String> ssiFixedList) {
        mExcepSsids = ssiFixedList;
    }

    public List<String> getExcepSsids() {
        return mExcepSsids;
    }
}
