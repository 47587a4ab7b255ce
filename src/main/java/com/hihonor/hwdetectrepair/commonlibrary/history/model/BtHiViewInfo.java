/*
 * Holds a Bluetooth history summary: success rates and totals for connections, switching, A2DP and
 * HFP, a device disc rate, a per-date list of connection chart points, and a map from string keys
 * to per-device error breakdowns. Rates and counts are stored exactly as given and never derived
 * from each other, so a rate matches its count only if the caller keeps them in step. The
 * existence flag defaults to true, so an instance reads as present until a caller clears it.
 * Nested chart types are plain holders filled through setters.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BtHiViewInfo {
    /**
     * Initial capacity for both the chart list and the sub-chart map; it does not cap their size.
     */
    private static final int INIT_LIST_SIZE = 10;

    /* 蓝牙Hiview信息是否存在 */
    private boolean mIsBtInfoExist = true;

    /**
     * All rate fields start at 0.0 and all counts at 0, so an untouched instance reports zero
     * activity rather than missing data.
     */
    private double mHfpSuccRate = 0.0;

    private double mBtSuccSwitchRate = 0.0;

    private double mA2dpSuccRate = 0.0;

    private int mA2dpAllCount = 0;

    private int mHfpAllCount = 0;

    private double mConnectSuccRate = 0.0;

    private double mBtDeviceDiscRate = 0.0;

    /**
     * Both collections start empty and mutable, so callers can add to what the getters return; the
     * setters replace them, and a null passed in is returned as is.
     */
    private List<BtChartInfo> mBtChartInfoList = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * Each key maps to a list of per-device breakdowns; HashMap keeps no key order, so callers
     * needing ordered keys must sort them.
     */
    private Map<String, List<BtSubChartInfo>> mBtSubChartInfoMap = new HashMap<>(INIT_LIST_SIZE);

    private int mTotalConnectCount = 0;

    private int mBtSwitchTotalCount = 0;

    /**
     * Leaves out the A2DP, HFP, switch, disc and total count fields, so log lines built from it
     * omit those values.
     */
    @Override
    public String toString() {
        return "BtHiviewInfo{"
                + "isBtInfoExist=" + mIsBtInfoExist
                + ", mConnectSuccRate=" + mConnectSuccRate
                + ", mBtChartInfoList=" + mBtChartInfoList
                + ", mBtSubChartInfoMap=" + mBtSubChartInfoMap + '}';
    }

    /**
     * One chart point: connection attempts and successes for a date, plus a separately stored
     * rate. Nothing here computes the rate, so 8 successes out of 10 still leave it at 0.0 unless
     * the caller sets it.
     */
    public static class BtChartInfo {
        private String mDate = "";

        private int mConnectTotalTimes = 0;

        private int mConnectSuccTimes = 0;

        private double mConnectSuccRate = 0.0;

        @Override
        public String toString() {
            return "BtChartInfo{"
                    + "date='" + mDate + '\''
                    + ", mConnectTotalTimes=" + mConnectTotalTimes
                    + ", mConnectSuccTimes=" + mConnectSuccTimes
                    + ", mConnectSuccRate=" + mConnectSuccRate + '}';
        }

        public String getDate() {
            return mDate;
        }

        public void setDate(String date) {
            this.mDate = date;
        }

        public int getConnectTotalTimes() {
            return mConnectTotalTimes;
        }

        public void setConnectTotalTimes(int connectTotalTimes) {
            this.mConnectTotalTimes = connectTotalTimes;
        }

        public int getConnectSuccTimes() {
            return mConnectSuccTimes;
        }

        public void setConnectSuccTimes(int connectSuccTimes) {
            this.mConnectSuccTimes = connectSuccTimes;
        }

        public double getConnectSuccRate() {
            return mConnectSuccRate;
        }

        public void setConnectSuccRate(double connectSuccRate) {
            this.mConnectSuccRate = connectSuccRate;
        }
    }

    public boolean isBtInfoExist() {
        return mIsBtInfoExist;
    }

    public void setBtInfoExist(boolean btInfoExist) {
        this.mIsBtInfoExist = btInfoExist;
    }

    public double getConnectSuccRate() {
        return mConnectSuccRate;
    }

    public void setConnectSuccRate(double connectSuccRate) {
        this.mConnectSuccRate = connectSuccRate;
    }

    public List<BtChartInfo> getBtChartInfoList() {
        return mBtChartInfoList;
    }

    public void setBtChartInfoList(List<BtChartInfo> btChartInfoList) {
        this.mBtChartInfoList = btChartInfoList;
    }

    public Map<String, List<BtSubChartInfo>> getBtSubChartInfoMap() {
        return mBtSubChartInfoMap;
    }

    public void setBtSubChartInfoMap(Map<String,
            List<BtSubChartInfo>> btSubChartInfoMap) {
        this.mBtSubChartInfoMap = btSubChartInfoMap;
    }

    /**
     * Per-device error breakdown split into user, device, timeout and other counts; no total is
     * kept, so a caller wanting one adds the four, e.g. 1 + 2 + 0 + 3 = 6.
     */
    public static class BtSubChartInfo {

        private String mDeviceName = "";

        private int mUserErrNum = 0;

        private int mDeviceErrNum = 0;

        private int mTimeOutErrNum = 0;

        private int mOtherErrNum = 0;

        @Override
        public String toString() {
            return "BtSubChartInfo{"
                    + "mDeviceName='" + mDeviceName + '\''
                    + ", mUserErrNum=" + mUserErrNum
                    + ", mDeviceErrNum=" + mDeviceErrNum
                    + ", mTimeOutErrNum=" + mTimeOutErrNum
                    + ", mOtherErrNum=" + mOtherErrNum + '}';
        }

        public String getDeviceName() {
            return mDeviceName;
        }

        public void setDeviceName(String deviceName) {
            this.mDeviceName = deviceName;
        }

        public int getUserErrNum() {
            return mUserErrNum;
        }

        public void setUserErrNum(int userErrNum) {
            this.mUserErrNum = userErrNum;
        }

        public int getDeviceErrNum() {
            return mDeviceErrNum;
        }

        public void setDeviceErrNum(int deviceErrNum) {
            this.mDeviceErrNum = deviceErrNum;
        }

        public int getTimeOutErrNum() {
            return mTimeOutErrNum;
        }

        public void setTimeOutErrNum(int timeOutErrNum) {
            this.mTimeOutErrNum = timeOutErrNum;
        }

        public int getOtherErrNum() {
            return mOtherErrNum;
        }

        public void setOtherErrNum(int otherErrNum) {
            this.mOtherErrNum = otherErrNum;
        }
    }

    public void setBtDeviceDiscRate(double btDeviceDiscRate) {
        this.mBtDeviceDiscRate = btDeviceDiscRate;
    }

    public double getBtDeviceDiscRate() {
        return mBtDeviceDiscRate;
    }

    /**
     * Stored independently of the per-date chart totals; nothing here ties it to their sum.
     */
    public int getTotalConnectCount() {
        return mTotalConnectCount;
    }

    public void setTotalConnectCount(int totalConnectCount) {
        this.mTotalConnectCount = totalConnectCount;
    }

    public int getA2dpAllCount() {
        return mA2dpAllCount;
    }

    public void setA2dpAllCount(int a2dpAllCount) {
        this.mA2dpAllCount = a2dpAllCount;
    }

    public double getA2dpSuccRate() {
        return mA2dpSuccRate;
    }

    public void setA2dpSuccRate(double a2dpSuccRate) {
        this.mA2dpSuccRate = a2dpSuccRate;
    }

    public double getHfpSuccRate() {
        return mHfpSuccRate;
    }

    public void setHfpSuccRate(double hfpSuccRate) {
        this.mHfpSuccRate = hfpSuccRate;
    }

    public void setHfpAllCount(int hfpAllCount) {
        this.mHfpAllCount = hfpAllCount;
    }

    public int getHfpAllCount() {
        return mHfpAllCount;
    }

    public int getBtSwitchTotalCount() {
        return mBtSwitchTotalCount;
    }

    public void setBtSwitchTotalCount(int btSwitchTotalCount) {
        this.mBtSwitchTotalCount = btSwitchTotalCount;
    }

    public double getBtSuccSwitchRate() {
        return mBtSuccSwitchRate;
    }

    public void setBtSuccSwitchRate(double btSuccSwitchRate) {
        this.mBtSuccSwitchRate = btSuccSwitchRate;
    }

}
