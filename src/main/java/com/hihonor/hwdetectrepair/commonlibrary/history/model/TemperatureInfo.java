/*
 * Holds a temperature history report as plain data in three levels. At the top sit a support flag,
 * one MaxTempDayInfo and a map from a day key to TempChartByDay. MaxTempDayInfo describes the
 * hottest reading and the device conditions recorded with it, and each TempChartByDay in turn maps
 * an hour key to TempChartByHour. The types only store values through getters and setters and
 * print them in toString; nothing here computes, checks or sorts, so the code that fills the
 * object decides keys, units and order. Setters keep the reference they are given, so maps and
 * lists are shared with the caller. Apart from that, setThermalSceneBusiness wraps a raw database
 * row in a new ThermalSceneBusiness.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.model;

import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table.RawThermalHeatScene;

import java.util.List;
import java.util.Map;

/**
 * Root of the report. A new instance reports support as false and holds null for both
 * MaxTempDayInfo and the day map until their setters run, so readers should check the flag and
 * null before building a chart.
 */
public class TemperatureInfo {
    /** 温度模块图表是否支持 */
    private boolean mIsSupport = false;

    /** 最高温信息属性变量 */
    private MaxTempDayInfo mMaxTempDayInfo;

    /** 展示某一天中外头的温度信息实体类属性变量 */
    private Map<String, TemperatureInfo.TempChartByDay> mTempChartByDayMap;

    /**
     * Reads the flag written by setSupport; it stays false on a new instance, so a report that is
     * never marked reads as unsupported.
     */
    public boolean getSupport() {
        return mIsSupport;
    }

    /**
     * 设置图表是否支持
     *
     * @param isSupport boolean
     */
    public void setSupport(boolean isSupport) {
        this.mIsSupport = isSupport;
    }

    /**
     * Returns null until setMaxTempDayInfo has been called; the object returned is the one passed
     * in, not a copy.
     */
    public MaxTempDayInfo getMaxTempDayInfo() {
        return mMaxTempDayInfo;
    }

    public void setMaxTempDayInfo(MaxTempDayInfo maxTempDayInfo) {
        this.mMaxTempDayInfo = maxTempDayInfo;
    }

    /**
     * Returns the same map object given to setTempChartByDayMap, or null if none was set; the day
     * order callers see is the iteration order of that map's own implementation.
     */
    public Map<String, TemperatureInfo.TempChartByDay> getTempChartByDayMap() {
        return mTempChartByDayMap;
    }

    /**
     * Stores the caller's map without copying, so adding or removing days in it afterwards changes
     * what this report returns.
     */
    public void setTempChartByDayMap(
            Map<String, TemperatureInfo.TempChartByDay> tempChartByDayMap) {
        this.mTempChartByDayMap = tempChartByDayMap;
    }

    @Override
    public String toString() {
        // Builds a debug string that embeds the toString of MaxTempDayInfo and, through
        // Map.toString, of each TempChartByDay, which in turn prints its hour map, so printing the
        // root prints the whole tree down to every hourly entry.
        return "TemperatureInfo{"
                + "mIsSupport=" + mIsSupport
                + ", mMaxTempDayInfo=" + mMaxTempDayInfo
                + ", mTempChartByDayMap=" + mTempChartByDayMap
                + '}';
    }

    /** 展示外头最高温的相关信息的实体类，方便解析 */
    public static class MaxTempDayInfo {
        /** 最高温的默认值 */
        private static final int MAX_TEMP = 35;
        /** 表示初始化值 */
        private static final int INITIAL_VALUE = -1;
        /** 最高温的温度 */
        private int mMaxTemp = MAX_TEMP;
        /** 最高温的时间 */
        private String mMaxTempTime = "";

        /** 外头最耗电的应用的名称 */
        private String mAppName = "";
        /** 外头最耗电的平均功耗 */
        private double mAveragePower = 0;

        /** 温度耗电原因：背屏亮度 */
        private int mBackBrightness = 0;

        /** 温度耗电原因：热点状态 */
        private int mWifiApState = 0;

        /** 温度耗电原因：充电状态 */
        private int mChargingState = 0;

        /** 温度耗电原因：通话状态 */
        private int mCallState = 0;

        /** 温度耗电原因：充电温度，充电器温度 */
        private int mChargeTemp = 0;

        /** 温度耗电原因：充电电流，充电电流数据 */
        private double mBatteryCurrent = 0;

        /** 温度耗电原因：电池温度，电池温度数据 */
        private int mBatteryTemp = 0;

        /** 温度耗电原因：PA温度，支路的温度 */
        private int mPaTemp = 0;

        /** 温度耗电原因：CPU温度,Ap数据 */
        private int mApTemp = 0;

        /** 温度耗电原因：闪光灯温度 */
        private int mFlashTemp = 0;

        /** 温度耗电原因：信号等级 */
        private int mSignalLevel = 0;

        /** 温度耗电原因：信号类型 */
        private String mSignalKind = "";

        /** 前台进程的APPType */
        private int mForeAppType = INITIAL_VALUE;

        /**
         * Reading read and written by getAmTemp and setAmTemp below; it starts at 0 and, like the
         * thermal scene, is not part of this class's toString output.
         */
        private int mAmTemp = 0;

        /** 热场景 */
        private ThermalSceneBusiness mThermalSceneBusiness;

        /** top应用 */
        private Map<String, Double> mTopAppMap;

        /**
         * App name and average power are stored independently and nothing ties them together, so
         * whoever sets one should set the other to keep them describing the same app; the name
         * starts as an empty string and the power as 0.
         */
        public String getAppName() {
            return mAppName;
        }

        public void setAppName(String appName) {
            this.mAppName = appName;
        }

        public double getAveragePower() {
            return mAveragePower;
        }

        public void setAveragePower(double averagePower) {
            this.mAveragePower = averagePower;
        }

        /**
         * Before setMaxTemp is called this returns 35 from MAX_TEMP rather than 0, so a value of
         * 35 may be either a real reading or the untouched default.
         */
        public int getMaxTemp() {
            return mMaxTemp;
        }

        public void setMaxTemp(int maxTemp) {
            this.mMaxTemp = maxTemp;
        }

        /**
         * Starts as an empty string; the time format is whatever the caller stores, nothing here
         * parses it.
         */
        public String getMaxTempTime() {
            return mMaxTempTime;
        }

        public void setMaxTempTime(String maxTempTime) {
            this.mMaxTempTime = maxTempTime;
        }

        /**
         * Each cause reading from back brightness through signal level starts at 0, so a zero
         * cannot be told apart from a field that was never set.
         */
        public int getBackBrightness() {
            return mBackBrightness;
        }

        /**
         * 设置背屏亮度
         *
         * @param backBrightness int
         */
        public void setBackBrightness(int backBrightness) {
            this.mBackBrightness = backBrightness;
        }

        public int getWifiApState() {
            return mWifiApState;
        }

        /**
         * 设置热点状态
         *
         * @param wifiApState int
         */
        public void setWifiApState(int wifiApState) {
            this.mWifiApState = wifiApState;
        }

        public int getChargingState() {
            return mChargingState;
        }

        /**
         * 设置充电状态
         *
         * @param chargingState int
         */
        public void setChargingState(int chargingState) {
            this.mChargingState = chargingState;
        }

        public int getCallState() {
            return mCallState;
        }

        /**
         * 设置通话状态
         *
         * @param callState int
         */
        public void setCallState(int callState) {
            this.mCallState = callState;
        }

        public int getChargeTemp() {
            return mChargeTemp;
        }

        /**
         * 设置充电器温度
         *
         * @param chargeTemp int
         */
        public void setChargeTemp(int chargeTemp) {
            this.mChargeTemp = chargeTemp;
        }

        /**
         * Unlike the other cause readings this one is a double, so fractional current values are
         * kept as given.
         */
        public double getBatteryCurrent() {
            return mBatteryCurrent;
        }

        /**
         * 设置充电电流
         *
         * @param batteryCurrent double
         */
        public void setBatteryCurrent(double batteryCurrent) {
            this.mBatteryCurrent = batteryCurrent;
        }

        public int getBatteryTemp() {
            return mBatteryTemp;
        }

        /**
         * 设置电池温度
         *
         * @param batteryTemp int
         */
        public void setBatteryTemp(int batteryTemp) {
            this.mBatteryTemp = batteryTemp;
        }

        public int getPaTemp() {
            return mPaTemp;
        }

        /** 设置PA温度 */
        public void setPaTemp(int paTemp) {
            this.mPaTemp = paTemp;
        }

        public int getApTemp() {
            return mApTemp;
        }

        /**
         * 设置CPU温度
         *
         * @param apTemp int
         */
        public void setApTemp(int apTemp) {
            this.mApTemp = apTemp;
        }

        public int getFlashTemp() {
            return mFlashTemp;
        }

        /**
         * 设置闪光灯温度
         *
         * @param flashTemp int
         */
        public void setFlashTemp(int flashTemp) {
            this.mFlashTemp = flashTemp;
        }

        public int getSignalLevel() {
            return mSignalLevel;
        }

        /**
         * 设置信号等级
         *
         * @param signalLevel int
         */
        public void setSignalLevel(int signalLevel) {
            this.mSignalLevel = signalLevel;
        }

        /**
         * Starts as an empty string and holds whatever text the caller passes; no fixed set of
         * kinds is enforced here.
         */
        public String getSignalKind() {
            return mSignalKind;
        }

        /**
         * 设置正在使用的信号类型
         *
         * @param signalKind 信号类型
         */
        public void setSignalKind(String signalKind) {
            this.mSignalKind = signalKind;
        }

        /**
         * Returns the map given to setTopAppMap, or null if it was never set; keys are app names
         * and values their power figures, with order and size left to the caller.
         */
        public Map<String, Double> getTopAppMap() {
            return mTopAppMap;
        }

        /** 设置top应用和功耗 **/
        public void setTopAppMap(Map<String, Double> topAppMap) {
            this.mTopAppMap = topAppMap;
        }

        public int getAmTemp() {
            return mAmTemp;
        }

        public void setAmTemp(int amTemp) {
            this.mAmTemp = amTemp;
        }

        /**
         * 设置前台APPType
         *
         * @param foreAppType APPType
         */
        public void setForeAppType(int foreAppType) {
            mForeAppType = foreAppType;
        }

        /**
         * Returns -1 from INITIAL_VALUE until setForeAppType is called, so -1 marks a type that
         * was never recorded.
         */
        public int getForeAppType() {
            return mForeAppType;
        }

        /**
         * Null until setThermalSceneBusiness runs; the value is not included in toString, so it
         * does not show up when the report is printed.
         */
        public ThermalSceneBusiness getThermalSceneBusiness() {
            return mThermalSceneBusiness;
        }

        /** 设置热场景 **/
        public void setThermalSceneBusiness(RawThermalHeatScene rawItem) {
            // Builds a new ThermalSceneBusiness from the raw row on every call instead of keeping
            // the row, so each set replaces the wrapper and the getter returns a different object
            // afterwards.
            this.mThermalSceneBusiness = new ThermalSceneBusiness(rawItem);
        }

        @Override
        public String toString() {
            // Prints fields with string values in single quotes; topAppMap goes through
            // Map.toString and prints null when it was never set.
            return "MaxTempDayInfo{"
                    + "maxTemp=" + mMaxTemp
                    + ", maxTempTime='" + mMaxTempTime + '\''
                    + ", appName='" + mAppName + '\''
                    + ", averagePower=" + mAveragePower
                    + ", backBrightness=" + mBackBrightness
                    + ", wifiApState=" + mWifiApState
                    + ", chargingState=" + mChargingState
                    + ", callState=" + mCallState
                    + ", chargeTemp=" + mChargeTemp
                    + ", batteryCurrent=" + mBatteryCurrent
                    + ", batteryTemp=" + mBatteryTemp
                    + ", paTemp=" + mPaTemp
                    + ", apTemp=" + mApTemp
                    + ", flashTemp=" + mFlashTemp
                    + ", signalLevel=" + mSignalLevel
                    + ", signalKind='" + mSignalKind + '\''
                    + ", topAppMap=" + mTopAppMap
                    + ", mForeAppType=" + mForeAppType
                    + '}';
        }
    }

    /**
     * 展示某一天中外头的温度信息实体类，方便解析
     */
    public static class TempChartByDay {
        /** 日期 */
        private String mDate;
        /** 起始时间 */
        private long mStartTime = 0L;
        /** 结束时间 */
        private long mEndTime = 0L;
        /** 这一天中最热时间段 */
        private String mTopTime = "";
        /** 这一天中最高温温度 */
        private int mMaxTemp = 0;
        /** 这一天中的平均环境温度 */
        private int mAmbientTemp = 0;
        /** 这一天中的充电状态 */
        private int mChargingState = 0;
        /** 这一天中外头最耗电的应用名称 */
        private String mAppName = "";
        /** 这一天中外头最耗电的应用功耗 */
        private double mAveragePower = 0;
        /** 这一天中每小时外头温度相关数据 */
        private Map<String, TemperatureInfo.TempChartByHour> mTempChartByHourMap;

        /**
         * Has no initializer, so the date is null until setDate runs, unlike this class's other
         * strings, which start as an empty string.
         */
        public String getDate() {
            return mDate;
        }

        public void setDate(String date) {
            this.mDate = date;
        }

        /**
         * The day's maximum starts at 0 here, whereas MaxTempDayInfo starts its maximum at 35, so
         * an unset day and an unset report read differently.
         */
        public int getMaxTemp() {
            return mMaxTemp;
        }

        public void setMaxTemp(int maxTemp) {
            this.mMaxTemp = maxTemp;
        }

        public String getAppName() {
            return mAppName;
        }

        public void setAppName(String appName) {
            this.mAppName = appName;
        }

        public int getAmbientTemp() {
            return mAmbientTemp;
        }

        /**
         * 设置环境温度
         *
         * @param ambientTemp int
         */
        public void setAmbientTemp(int ambientTemp) {
            this.mAmbientTemp = ambientTemp;
        }

        public int getChargingState() {
            return mChargingState;
        }

        /**
         * 设置使用期间充电状态
         *
         * @param chargingState int
         */
        public void setChargingState(int chargingState) {
            this.mChargingState = chargingState;
        }

        public double getAveragePower() {
            return mAveragePower;
        }

        public void setAveragePower(double averagePower) {
            this.mAveragePower = averagePower;
        }

        /**
         * Returns the hour map as set, or null; the map is shared with whoever passed it to
         * setTempChartByHourMap.
         */
        public Map<String, TemperatureInfo.TempChartByHour> getTempChartByHourMap() {
            return mTempChartByHourMap;
        }

        public void setTempChartByHourMap(
                Map<String, TemperatureInfo.TempChartByHour> tempChartByHourMap) {
            this.mTempChartByHourMap = tempChartByHourMap;
        }

        /**
         * Start and end both start at 0L; nothing here checks that start is not after end, and
         * their unit is whatever the caller stores.
         */
        public long getEndTime() {
            return mEndTime;
        }

        public void setEndTime(long endTime) {
            this.mEndTime = endTime;
        }

        public long getStartTime() {
            return mStartTime;
        }

        public void setStartTime(long startTime) {
            this.mStartTime = startTime;
        }

        /**
         * Starts as an empty string and stays that way until setTopTime is called.
         */
        public String getTopTime() {
            return mTopTime;
        }

        public void setTopTime(String topTime) {
            this.mTopTime = topTime;
        }

        @Override
        public String toString() {
            // Start time, end time and top time are not printed, so two days that differ only in
            // those fields produce the same string.
            return "TempChartByDay{" + "date='" + mDate + '\''
                    + ", maxTemp=" + mMaxTemp
                    + ", ambientTemp=" + mAmbientTemp
                    + ", chargingState=" + mChargingState
                    + ", appName='" + mAppName + '\''
                    + ", averagePower=" + mAveragePower
                    + ", tempChartByHourMap=" + mTempChartByHourMap
                    + '}';
        }
    }

    /**
     * 展示某一小时中外头的温度信息，方便解析
     */
    public static class TempChartByHour {
        /** 表示初始化值 */
        private static final int INITIAL_VALUE = -1;
        /** 某一小时中最高温的温度 */
        private int mMaxTemp = 0;
        /** 某一小时中应用的功耗 */
        private double mConsumption = 0;
        /** 某一小时中外头最耗电的应用的名称 */
        private String mAppName = "";
        /** 某一小时中耗电时间 */
        private String mUseTime = "0s";
        /** 后摄温度 */
        private int mRearCameraTemp = 0;
        /** 前摄温度 */
        private int mFrontCameraTemp = 0;
        /** Ap温度 */
        private int mApTemp = 0;
        /** 充电温度 */
        private int mChargeTemp = 0;
        /** PA温度 */
        private int mPaTemp = 0;
        /** DCXO温度 */
        private int mDcxoTemp = 0;
        /** 闪光灯的温度 */
        private int mFlashlightTemp = 0;
        /** 环温提供的亮度 */
        private int mAmLight = 0;
        /** 环境温度 */
        private int mAmbientTemp = 0;
        /** 功耗 */
        private double mAveragePower = 0;
        /** 信号强度 */
        private int mSignalLevel = 0;

        /** 热点状态 */
        private int mWifiApState = 0;

        // 某一小时中充电状态
        private int mChargeState = 0;

        // 背屏亮度
        private int mBackBrightness = 0;

        // 第二个环境温度
        private int mAmTempTwo = 0;

        // 某一小时中top3
        private List<String> mTopCupAppList;

        // 某一小时中top5App
        private Map<String, Double> mTop5AppMap;

        /** 前台进程的APPType */
        private int mForeAppType = INITIAL_VALUE;

        /**
         * Every numeric reading in this class starts at 0 except mForeAppType, so a zero reading
         * cannot be told apart from one never set.
         */
        public int getMaxTemp() {
            return mMaxTemp;
        }

        public void setMaxTemp(int maxTemp) {
            this.mMaxTemp = maxTemp;
        }

        public double getConsumption() {
            return mConsumption;
        }

        public void setConsumption(double consumption) {
            this.mConsumption = consumption;
        }

        public String getAppName() {
            return mAppName;
        }

        public void setAppName(String appName) {
            this.mAppName = appName;
        }

        /**
         * Use time is kept as text and starts as "0s", so callers display or parse the string as
         * stored rather than reading a number.
         */
        public String getUseTime() {
            return mUseTime;
        }

        public void setUseTime(String useTime) {
            this.mUseTime = useTime;
        }

        public int getRearCameraTemp() {
            return mRearCameraTemp;
        }

        public void setRearCameraTemp(int rearCameraTemp) {
            this.mRearCameraTemp = rearCameraTemp;
        }

        public int getFrontCameraTemp() {
            return mFrontCameraTemp;
        }

        public void setFrontCameraTemp(int frontCameraTemp) {
            this.mFrontCameraTemp = frontCameraTemp;
        }

        public int getApTemp() {
            return mApTemp;
        }

        public void setApTemp(int apTemp) {
            this.mApTemp = apTemp;
        }

        public int getChargeTemp() {
            return mChargeTemp;
        }

        public void setChargeTemp(int chargeTemp) {
            this.mChargeTemp = chargeTemp;
        }

        public int getPaTemp() {
            return mPaTemp;
        }

        public void setPaTemp(int paTemp) {
            this.mPaTemp = paTemp;
        }

        public int getDcxoTemp() {
            return mDcxoTemp;
        }

        public void setDcxoTemp(int dcxoTemp) {
            this.mDcxoTemp = dcxoTemp;
        }

        public int getFlashlightTemp() {
            return mFlashlightTemp;
        }

        public void setFlashlightTemp(int flashlightTemp) {
            this.mFlashlightTemp = flashlightTemp;
        }

        public int getAmLight() {
            return mAmLight;
        }

        public void setAmLight(int amLight) {
            this.mAmLight = amLight;
        }

        public int getSignalLevel() {
            return mSignalLevel;
        }

        /**
         * 设置信号强度
         *
         * @param signalLevel int
         */
        public void setSignalLevel(int signalLevel) {
            this.mSignalLevel = signalLevel;
        }

        public int getWifiApState() {
            return mWifiApState;
        }

        /**
         * 设置热点状态
         *
         * @param wifiApState int
         */
        public void setWifiApState(int wifiApState) {
            this.mWifiApState = wifiApState;
        }

        public int getAmbientTemp() {
            return mAmbientTemp;
        }

        /**
         * 设置环境温度
         *
         * @param ambientTemp int
         */
        public void setAmbientTemp(int ambientTemp) {
            this.mAmbientTemp = ambientTemp;
        }

        public double getAveragePower() {
            return mAveragePower;
        }

        public void setAveragePower(double averagePower) {
            this.mAveragePower = averagePower;
        }

        public int getChargeState() {
            return mChargeState;
        }

        /**
         * 设置充电状态
         *
         * @param chargeState int
         */
        public void setChargeState(int chargeState) {
            this.mChargeState = chargeState;
        }

        /**
         * Null until set and stored as given; nothing here limits the list to three entries
         * despite the field's naming.
         */
        public List<String> getTopCupAppList() {
            return mTopCupAppList;
        }

        /**
         * 设置某一小时中top3应用
         *
         * @param topCupAppList List
         */
        public void setTopCupAppList(List<String> topCupAppList) {
            this.mTopCupAppList = topCupAppList;
        }

        /**
         * Null until set and stored without copying; nothing here limits the map to five entries
         * or orders them.
         */
        public Map<String, Double> getTop5AppMap() {
            return mTop5AppMap;
        }

        /**
         * 设置Top5应用和功耗
         *
         * @param top5AppMap Map
         */
        public void setTop5AppMap(Map<String, Double> top5AppMap) {
            this.mTop5AppMap = top5AppMap;
        }

        public int getBackBrightness() {
            return mBackBrightness;
        }

        /**
         * 设置背屏亮度
         *
         * @param backBrightness int
         */
        public void setBackBrightness(int backBrightness) {
            this.mBackBrightness = backBrightness;
        }

        /**
         * The getter and setter named AmTemp read and write the field mAmTempTwo, and toString
         * prints it as amTemp_2, so all three must change together if the field is renamed.
         */
        public int getAmTemp() {
            return mAmTempTwo;
        }

        public void setAmTemp(int amTempTwo) {
            this.mAmTempTwo = amTempTwo;
        }

        /**
         * 设置前台进程的APPType
         *
         * @param foreAppType APPType
         */
        public void setForeAppType(int foreAppType) {
            mForeAppType = foreAppType;
        }

        /**
         * Returns -1 from INITIAL_VALUE until setForeAppType is called, the same marker
         * MaxTempDayInfo uses for an unset type.
         */
        public int getForeAppType() {
            return mForeAppType;
        }

        @Override
        public String toString() {
            // Prints every field of the hour entry, with mAmTempTwo shown under the label
            // amTemp_2; unset top app list and map print as null.
            return "TempChartByHour{" + "maxTemp=" + mMaxTemp
                    + ", consumption=" + mConsumption
                    + ", appName='" + mAppName + '\''
                    + ", useTime='" + mUseTime + '\''
                    + ", rearCameraTemp=" + mRearCameraTemp
                    + ", frontCameraTemp=" + mFrontCameraTemp
                    + ", apTemp=" + mApTemp
                    + ", chargeTemp=" + mChargeTemp
                    + ", paTemp=" + mPaTemp
                    + ", dcxoTemp=" + mDcxoTemp
                    + ", flashlightTemp=" + mFlashlightTemp
                    + ", amLight=" + mAmLight
                    + ", ambientTemp=" + mAmbientTemp
                    + ", averagePower=" + mAveragePower
                    + ", signalLevel=" + mSignalLevel
                    + ", wifiApState=" + mWifiApState
                    + ", chargeState=" + mChargeState
                    + ", backBrightness=" + mBackBrightness
                    + ", amTemp_2=" + mAmTempTwo
                    + ", topCupAppList=" + mTopCupAppList
                    + ", top5AppMap=" + mTop5AppMap
                    + ", mForeAppType=" + mForeAppType
                    + '}';
        }
    }
}
