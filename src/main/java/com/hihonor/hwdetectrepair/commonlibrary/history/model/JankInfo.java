/*
 * Holds jank-analysis results for one detection period as a plain mutable data holder. Scalar
 * counts and ratios sit directly on JankInfo, while per-app statistics and per-day charts are kept
 * in lists and maps of the nested static classes. The day charts nest one level further: each day
 * object carries a count plus a map of hour objects, and each hour object carries a count plus a
 * map from app name to an Integer count. Every setter stores the given value or reference and
 * every getter returns it as is, so no copying, validation or cross-field consistency happens
 * here. No call order is required, but the list and map fields of JankInfo stay null until their
 * setters run.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 卡顿信息，含界面卡顿统计信息、启动异常应用统计信息及卡顿帧应用统计信息
 */
public class JankInfo {
    /**
     * Default Map size
     */
    private static final int DEFAULT_MAP_SIZE = 10;

    /**
     * 判断数据库是否可访问
     */
    private boolean mIsJankDbAccessible = false;

    /**
     * 检测日期内，启动异常的启动次数
     */
    private int mStartAppAbnormalCount = 0;

    /**
     * 检测日期内，应用启动总次数
     */
    private int mStartAppCount = 0;

    /**
     * 检测日期内，超出阈值应用的启动占比
     */
    private double mThresholdStartAppRatio = 0.0;

    /**
     * 检测日期内，大量限频引起卡顿的危重界面占比
     */
    private double mLimitFreqCriticalRatio = 0.0;

    /**
     * 检测日期内，系统带hall应用的占比
     */
    private double mSystemHallRatio = 0.0;

    /**
     * 检测日期内，开发者选项命令导致卡顿的占比
     */
    private double mPerfBugSettingsRatio = 0.0;

    /**
     * 检测日期内，少量限频引起卡顿的轻微界面占比
     */
    private double mLimitFreqMinorRatio = 0.0;

    /**
     * 检测日期内，限频引起卡顿的总界面个数占比
     */
    private double mLimitFreqAllRatio = 0.0;

    /**
     * 检测日期内，workqueue及binder资源占用异常导致卡顿的危重界面占比
     */
    private double mLowWorkResourceCriticalRatio = 0.0;

    /**
     * 检测日期内，workqueue及binder资源占用异常导致卡顿的轻微界面占比
     */
    private double mLowWorkResourceMinorRatio = 0.0;

    /**
     * 检测日期内，workqueue及binder资源占用异常导致卡顿的总界面占比
     */
    private double mLowWorkResourceAllRatio = 0.0;

    /**
     * 检测日期内，手机空间严重不足导致卡顿的危重界面占比
     */
    private double mLowFreeStorageCriticalRatio = 0.0;

    /**
     * 检测日期内，手机空间不足导致卡顿的轻微界面占比
     */
    private double mLowFreeStorageMinorRatio = 0.0;

    /**
     * 检测日期内，手机空间不足引起卡顿的总界面占比
     */
    private double mLowFreeStorageAllRatio = 0.0;

    /**
     * 检测日期内，卡顿帧严重应用的统计信息
     */
    private List<AppStatistic> mJankFrameAppList;

    /**
     * 检测日期内，启动异常应用的统计信息
     */
    private List<AppStatistic> mStartAppList;

    /**
     * 按天统计的启动app情况的key是月_日,格式：M_d形式
     */
    private Map<String, StartAppChartByDay> mStartAppChartByDayMap;

    /**
     * 按天统计的卡顿帧情况的key是月_日,格式：M_d形式
     */
    private Map<String, JankFrameChartByDay> mJankFrameChartByDayMap;

    /**
     * 按天统计的游戏帧情况的key是月_日,格式：M_d形式
     */
    private Map<String, GameFrameChartByDay> mGameFrameChartByDayMap;

    /**
     * 游戏帧应用统计的 list
     */
    private List<AppStatistic> mGameFrameAppList;

    /**
     * 应用卡顿top3
     */
    private List<String> mTop3AppList;

    /**
     * Get isJankDbAccessible
     *
     * @return boolean
     */
    public boolean isJankDbAccessible() {
        // Starts false, so a freshly built instance reports false until
        // setIsJankDbAccessible(true) is called; the counts and ratios then still hold their
        // defaults of 0 and 0.0 unless set separately.
        return mIsJankDbAccessible;
    }

    /**
     * Set isJankDbAccessible
     *
     * @param isJankDbAccessible is Jank Db Accessible
     */
    public void setIsJankDbAccessible(boolean isJankDbAccessible) {
        // Plain assignment; changing the flag neither resets nor loads any other field.
        mIsJankDbAccessible = isJankDbAccessible;
    }

    /**
     * Get mStartAppAbnormalCount
     *
     * @return count
     */
    public int getStartAppAbnormalCount() {
        // Defaults to 0. Nothing here ties this value to getStartAppCount, so the abnormal count
        // is never checked to be at most the total.
        return mStartAppAbnormalCount;
    }

    /**
     * Set startAppAbnormalCount
     *
     * @param startAppAbnormalCount Start App Abnormal Count
     */
    public void setStartAppAbnormalCount(int startAppAbnormalCount) {
        // Any int is accepted, negative values included; no range check is made.
        mStartAppAbnormalCount = startAppAbnormalCount;
    }

    /**
     * Get startAppCount
     *
     * @return startAppCount
     */
    public int getStartAppCount() {
        // Returns 0 when never set, which reads the same as a period with no recorded starts.
        return mStartAppCount;
    }

    /**
     * Set startAppCount
     *
     * @param startAppCount Start App Count
     */
    public void setStartAppCount(int startAppCount) {
        mStartAppCount = startAppCount;
    }

    /**
     * Get thresholdStartAppRatio
     *
     * @return thresholdStartAppRatio
     */
    public double getThresholdStartAppRatio() {
        // Ratio fields default to 0.0 and come back exactly as stored. This class does no scaling,
        // so whether 0.25 or 25.0 means a quarter is up to the code that sets it.
        return mThresholdStartAppRatio;
    }

    /**
     * Set thresholdStartAppRatio
     *
     * @param thresholdStartAppRatio Threshold Start App Ratio
     */
    public void setThresholdStartAppRatio(double thresholdStartAppRatio) {
        // No range check: values outside the expected bounds, NaN or infinity are all stored
        // unchanged.
        mThresholdStartAppRatio = thresholdStartAppRatio;
    }

    /**
     * Get limitFreqCriticalRatio
     *
     * @return limitFreqCriticalRatio
     */
    public double getLimitFreqCriticalRatio() {
        return mLimitFreqCriticalRatio;
    }

    /**
     * Set limitFreqCriticalRatio
     *
     * @param limitFreqCriticalRatio limitFreqCriticalRatio
     */
    public void setLimitFreqCriticalRatio(double limitFreqCriticalRatio) {
        // The critical, minor and all ratios for limit frequency are three independent fields.
        // Setting one does not update the others.
        mLimitFreqCriticalRatio = limitFreqCriticalRatio;
    }


    /**
     * Get systemHallRatio
     *
     * @return systemHallRatio
     */
    public double getSystemHallRatio() {
        // Returned as stored; it defaults to 0.0 like the other ratios.
        return mSystemHallRatio;
    }

    /**
     * Set systemHallRatio
     *
     * @param systemHallRatio systemHallRatio
     */
    public void setSystemHallRatio(double systemHallRatio) {
        mSystemHallRatio = systemHallRatio;
    }

    /**
     * Get perfBugSettingsRatio
     *
     * @return perfBugSettingsRatio
     */
    public double getPerfBugSettingsRatio() {
        return mPerfBugSettingsRatio;
    }

    /**
     * Set perfBugSettingsRatio
     *
     * @param perfBugSettingsRatio perfBugSettingsRatio
     */
    public void setPerfBugSettingsRatio(double perfBugSettingsRatio) {
        // Plain assignment; it has no effect on the limit-frequency, work-resource or storage
        // ratios.
        mPerfBugSettingsRatio = perfBugSettingsRatio;
    }


    /**
     * Get limitFreqMinorRatio
     *
     * @return limitFreqMinorRatio limitFreqMinorRatio
     */
    public double getLimitFreqMinorRatio() {
        return mLimitFreqMinorRatio;
    }

    /**
     * Set limitFreqMinorRatio
     *
     * @param limitFreqMinorRatio limitFreqMinorRatio
     */
    public void setLimitFreqMinorRatio(double limitFreqMinorRatio) {
        mLimitFreqMinorRatio = limitFreqMinorRatio;
    }


    /**
     * Get mLimitFreqAllRatio
     *
     * @return limitFreqAllRatio
     */
    public double getLimitFreqAllRatio() {
        // Read as stored, not computed. For example, a critical ratio of 0.1 and a minor ratio of
        // 0.2 do not yield 0.3 here unless the caller sets it.
        return mLimitFreqAllRatio;
    }

    /**
     * Set limitFreqAllRatio
     *
     * @param limitFreqAllRatio limitFreqAllRatio
     */
    public void setLimitFreqAllRatio(double limitFreqAllRatio) {
        mLimitFreqAllRatio = limitFreqAllRatio;
    }

    /**
     * Get lowWorkResourceCriticalRatio
     *
     * @return lowWorkResourceCriticalRatio
     */
    public double getLowWorkResourceCriticalRatio() {
        return mLowWorkResourceCriticalRatio;
    }

    /**
     * Set lowWorkResourceCriticalRatio
     *
     * @param lowWorkResourceCriticalRatio lowWorkResourceCriticalRatio
     */
    public void setLowWorkResourceCriticalRatio(double lowWorkResourceCriticalRatio) {
        // As with limit frequency, the critical, minor and all work-resource ratios are set one by
        // one, with nothing linking them.
        mLowWorkResourceCriticalRatio = lowWorkResourceCriticalRatio;
    }

    /**
     * Get LowWorkResourceMinorRatio
     *
     * @return lowWorkResourceMinorRatio lowWorkResourceMinorRatio
     */
    public double getLowWorkResourceMinorRatio() {
        return mLowWorkResourceMinorRatio;
    }

    /**
     * Set LowWorkResourceMinorRatio
     *
     * @param lowWorkResourceMinorRatio lowWorkResourceMinorRatio
     */
    public void setLowWorkResourceMinorRatio(double lowWorkResourceMinorRatio) {
        mLowWorkResourceMinorRatio = lowWorkResourceMinorRatio;
    }

    /**
     * Get LowWorkResourceAllRatio
     *
     * @return LowWorkResourceAllRatio
     */
    public double getLowWorkResourceAllRatio() {
        return mLowWorkResourceAllRatio;
    }

    /**
     * Set LowWorkResourceAllRatio
     *
     * @param lowWorkResourceAllRatio lowWorkResourceAllRatio
     */
    public void setLowWorkResourceAllRatio(double lowWorkResourceAllRatio) {
        mLowWorkResourceAllRatio = lowWorkResourceAllRatio;
    }

    /**
     * Get LowFreeStorageCriticalRatio
     *
     * @return LowFreeStorageCriticalRatio
     */
    public double getLowFreeStorageCriticalRatio() {
        return mLowFreeStorageCriticalRatio;
    }

    /**
     * Set LowFreeStorageCriticalRatio
     *
     * @param lowFreeStorageCriticalRatio lowFreeStorageCriticalRatio
     */
    public void setLowFreeStorageCriticalRatio(double lowFreeStorageCriticalRatio) {
        // Stores the value unchanged; the minor and all storage ratios keep their own values.
        mLowFreeStorageCriticalRatio = lowFreeStorageCriticalRatio;
    }

    /**
     * Get lowFreeStorageMinorRatio
     *
     * @return lowFreeStorageMinorRatio
     */
    public double getLowFreeStorageMinorRatio() {
        return mLowFreeStorageMinorRatio;
    }

    /**
     * Set lowFreeStorageMinorRatio
     *
     * @param lowFreeStorageMinorRatio lowFreeStorageMinorRatio
     */
    public void setLowFreeStorageMinorRatio(double lowFreeStorageMinorRatio) {
        mLowFreeStorageMinorRatio = lowFreeStorageMinorRatio;
    }

    /**
     * Get LowFreeStorageAllRatio
     *
     * @return LowFreeStorageAllRatio
     */
    public double getLowFreeStorageAllRatio() {
        return mLowFreeStorageAllRatio;
    }

    /**
     * Set LowFreeStorageAllRatio
     *
     * @param lowFreeStorageAllRatio lowFreeStorageAllRatio
     */
    public void setLowFreeStorageAllRatio(double lowFreeStorageAllRatio) {
        // Plain assignment; no total is derived from the critical and minor storage ratios.
        mLowFreeStorageAllRatio = lowFreeStorageAllRatio;
    }

    /**
     * Get jankFrameApps
     *
     * @return jankFrameAppList
     */
    public List<AppStatistic> getJankFrameAppList() {
        // Returns the stored list itself, or null if setJankFrameAppList was never called. Changes
        // the caller makes to this list are visible through this object.
        return mJankFrameAppList;
    }

    /**
     * Set jankFrameAppList
     *
     * @param jankFrameAppList jankFrameAppList
     */
    public void setJankFrameAppList(List<AppStatistic> jankFrameAppList) {
        // Keeps the caller's list reference, so later changes by the caller also show here.
        // Passing null returns the field to its unset state.
        mJankFrameAppList = jankFrameAppList;
    }

    /**
     * Get startAppList
     *
     * @return startAppList
     */
    public List<AppStatistic> getStartAppList() {
        // Null until set; callers must check for null before iterating.
        return mStartAppList;
    }

    /**
     * Set startAppList
     *
     * @param startAppList startAppList
     */
    public void setStartAppList(List<AppStatistic> startAppList) {
        mStartAppList = startAppList;
    }

    /**
     * Get startAppChartByDayMap
     *
     * @return startAppChartByDayMap
     */
    public Map<String, StartAppChartByDay> getStartAppChartByDayMap() {
        // Null until set. Day entries are found by their M_d string; for example "3_7" for 7
        // March, and a day with no entry yields null from Map.get.
        return mStartAppChartByDayMap;
    }

    /**
     * Set startAppChartByDayMap
     *
     * @param startAppChartByDayMap startAppChartByDayMap
     */
    public void setStartAppChartByDayMap(
        Map<String, StartAppChartByDay> startAppChartByDayMap) {
        // Only the outer map reference is stored; the day objects inside keep their own hour maps,
        // which are not touched here.
        mStartAppChartByDayMap = startAppChartByDayMap;
    }

    /**
     * Get jankFrameChartByDayMap
     *
     * @return jankFrameChartByDayMap
     */
    public Map<String, JankFrameChartByDay> getJankFrameChartByDayMap() {
        // Same null-until-set and M_d key rules as the start-app day map.
        return mJankFrameChartByDayMap;
    }

    /**
     * Set jankFrameChartByDayMap
     *
     * @param jankFrameChartByDayMap jankFrameChartByDayMap
     */
    public void setJankFrameChartByDayMap(
        Map<String, JankFrameChartByDay> jankFrameChartByDayMap) {
        mJankFrameChartByDayMap = jankFrameChartByDayMap;
    }

    /**
     * Get mGameFrameAppList
     *
     * @return GameFrameAppList
     */
    public List<AppStatistic> getGameFrameAppList() {
        // Null until set; the AppStatistic entries are the same type used for the start-app and
        // jank-frame lists.
        return mGameFrameAppList;
    }


    /**
     * Set GameFrameAppList
     *
     * @param gameFrameAppList GameFrameAppList
     */
    public void setGameFrameAppList(List<AppStatistic> gameFrameAppList) {
        mGameFrameAppList = gameFrameAppList;
    }

    /**
     * Get GameFrameChartByDayMap
     *
     * @return GameFrameChartByDayMap
     */
    public Map<String, GameFrameChartByDay> getGameFrameChartByDayMap() {
        // Null until set, keyed the same way as the other day maps.
        return mGameFrameChartByDayMap;
    }


    /**
     * Set GameFrameChartByDayMap
     *
     * @param gameFrameChartByDayMap GameFrameChartByDayMap
     */
    public void setGameFrameChartByDayMap(Map<String, GameFrameChartByDay> gameFrameChartByDayMap) {
        mGameFrameChartByDayMap = gameFrameChartByDayMap;
    }

    /**
     * Get Top3AppList
     *
     * @return top3AppList
     */
    public List<String> getTop3AppList() {
        // Holds app names only, with no counts. The list size is not limited here; the caller
        // decides how many names it holds.
        return mTop3AppList;
    }


    /**
     * Set top3AppList
     *
     * @param top3AppList Top3AppList
     */
    public void setTop3AppList(List<String> top3AppList) {
        // Stores the reference as given, so null or an empty list are both accepted.
        mTop3AppList = top3AppList;
    }

    @Override
    public String toString() {
        // Builds one line by string concatenation. Nested lists and maps render through their
        // elements' own toString, so each AppStatistic and chart-by-day object prints its fields.
        // A list or map that is still null prints as the text null.
        return "JankInfo{" + "mBJankDbAccessible=" + mIsJankDbAccessible
            + ", mStartAppAbnormalCount=" + mStartAppAbnormalCount + ", mStartAppCount="
            + mStartAppCount + ", mThresholdStartAppRatio=" + mThresholdStartAppRatio
            + ", mLimitFreqCriticalRatio=" + mLimitFreqCriticalRatio
            + ", mLimitFreqMinorRatio=" + mLimitFreqMinorRatio + ", mLimitFreqAllRatio="
            + mLimitFreqAllRatio + ", mLowWorkResourceCriticalRatio="
            + mLowWorkResourceCriticalRatio + ", mLowWorkResourceMinorRatio="
            + mLowWorkResourceMinorRatio + ", mLowWorkResourceAllRatio="
            + mLowWorkResourceAllRatio + ", mLowFreeStorageCriticalRatio="
            + mLowFreeStorageCriticalRatio + ", mLowFreeStorageMinorRatio="
            + mLowFreeStorageMinorRatio + ", mLowFreeStorageAllRatio="
            + mLowFreeStorageAllRatio + ", mJankFrameAppList=" + mJankFrameAppList
            + ", mStartAppList=" + mStartAppList + ", mStartAppChartByDayMap="
            + mStartAppChartByDayMap + ", mJankFrameChartByDayMap="
            + mJankFrameChartByDayMap + '}';
    }


    /**
     * 应用统计信息静态类
     */
    public static class AppStatistic {
        /**
         * 应用名称
         */
        private String mAppName = "";

        /**
         * 启动时间的总和
         */
        private long mStartTimeTotal = 0;

        /**
         * 启动次数的总和
         */
        private long mStartNumberCount = 0;

        /**
         * 最大启动时间
         */
        private long mMaxStartTime = 0;

        /**
         * 最大启动时间发生时间
         */
        private String mMaxOccurTime = "";

        /**
         * Get
         *
         * @return appName
         */
        public String getAppName() {
            // Defaults to "", so this returns an empty string rather than null unless null was
            // passed to setAppName.
            return mAppName;
        }

        /**
         * Set
         *
         * @param appName appName
         */
        public void setAppName(String appName) {
            this.mAppName = appName;
        }

        /**
         * Get
         *
         * @return startTimeTotal
         */
        public long getStartTimeTotal() {
            // Defaults to 0 and is returned as stored.
            return mStartTimeTotal;
        }

        /**
         * Set
         *
         * @param startTimeTotal startTimeTotal
         */
        public void setStartTimeTotal(long startTimeTotal) {
            // Replaces the total rather than adding to it. Recording a further start takes get,
            // add, then set.
            this.mStartTimeTotal = startTimeTotal;
        }

        /**
         * Get
         *
         * @return startNumberCount
         */
        public long getStartNumberCount() {
            // Defaults to 0.
            return mStartNumberCount;
        }

        /**
         * Set
         *
         * @param startNumberCount startNumberCount
         */
        public void setStartNumberCount(long startNumberCount) {
            // This class computes no average. A caller that divides getStartTimeTotal by this
            // count as long values gets an ArithmeticException when the count is 0.
            this.mStartNumberCount = startNumberCount;
        }

        /**
         * Get
         *
         * @return maxStartTime
         */
        public long getMaxStartTime() {
            return mMaxStartTime;
        }

        /**
         * Set
         *
         * @param maxStartTime maxStartTime
         */
        public void setMaxStartTime(long maxStartTime) {
            // The maximum start time and its occurrence string have separate setters, and nothing
            // keeps them paired. Updating one without the other leaves them describing different
            // starts.
            this.mMaxStartTime = maxStartTime;
        }

        /**
         * Get
         *
         * @return maxOccurTime
         */
        public String getMaxOccurTime() {
            return mMaxOccurTime;
        }

        /**
         * Set
         *
         * @param maxOccurTime maxOccurTime
         */
        public void setMaxOccurTime(String maxOccurTime) {
            // Free-form string defaulting to "", with no date parsing or format check.
            this.mMaxOccurTime = maxOccurTime;
        }

        @Override
        public String toString() {
            // Wraps the two string fields in single quotes so that an empty app name shows as ''
            // instead of disappearing from the output.
            return "AppStatistic{" + "appName='" + mAppName + '\''
                + ", startTimeTotal=" + mStartTimeTotal + ", startNumberCount="
                + mStartNumberCount + ", maxStartTime=" + mMaxStartTime
                + ", maxOccurTime='" + mMaxOccurTime + '\'' + '}';
        }
    }

    /**
     * 启动app的按天统计信息的静态类
     */
    public static class StartAppChartByDay {
        /**
         * 启动app的次数
         */
        private int mStartAppCount;

        /**
         * 按小时统计的启动app信息
         */
        private Map<String, StartAppChartByHour> mStartAppChartByHourMap;

        /**
         * Get
         *
         * @return startAppCount
         */
        public int getStartAppCount() {
            // Defaults to 0 from Java's int default, since the field has no explicit initializer.
            return mStartAppCount;
        }

        /**
         * Set
         *
         * @param startAppCount startAppCount
         */
        public void setStartAppCount(int startAppCount) {
            // Not recomputed from the hour map; for example, hours holding 3 and 4 starts leave
            // this at whatever was last set, not 7.
            this.mStartAppCount = startAppCount;
        }

        /**
         * Get
         *
         * @return startAppChartByHourMap
         */
        public Map<String, StartAppChartByHour> getStartAppChartByHourMap() {
            // Null until set, unlike the hour classes, whose top-app maps start as empty HashMaps.
            // Iterating it requires a null check first.
            return mStartAppChartByHourMap;
        }

        /**
         * Set
         *
         * @param startAppChartByHourMap startAppChartByHourMap
         */
        public void setStartAppChartByHourMap(
            Map<String, StartAppChartByHour> startAppChartByHourMap) {
            // Stores the caller's map reference, so later edits to it by the caller are seen here.
            this.mStartAppChartByHourMap = startAppChartByHourMap;
        }

        @Override
        public String toString() {
            // Prints the day count followed by the hour map, whose entries render through
            // StartAppChartByHour.toString.
            return "StartAppChartByDay{" + "mStartAppCount=" + mStartAppCount
                + ", startAppChartByHourMap=" + mStartAppChartByHourMap + '}';
        }
    }

    /**
     * 按天统计的游戏帧情况的静态类
     */
    public static class GameFrameChartByDay {
        /**
         * 游戏帧的次数
         */
        private int mGameFrameCount;

        /**
         * 按小时统计的游戏帧信息
         */
        private Map<String, GameFrameChartByHour> mGameFrameChartByHourMap;

        /**
         * Get gameFrameCount
         *
         * @return gameFrameCount
         */
        public int getGameFrameCount() {
            // Defaults to 0; no link to the hour map's counts is kept.
            return mGameFrameCount;
        }

        /**
         * Set gameFrameCount
         *
         * @param gameFrameCount gameFrameCount
         */
        public void setGameFrameCount(int gameFrameCount) {
            // Any int is stored, including negatives.
            mGameFrameCount = gameFrameCount;
        }

        /**
         * Get gameFrameChartByHourMap
         *
         * @return gameFrameChartByHourMap
         */
        public Map<String, GameFrameChartByHour> getGameFrameChartByHourMap() {
            // Null until setGameFrameChartByHourMap is called.
            return mGameFrameChartByHourMap;
        }

        /**
         * Set gameFrameChartByHourMap
         *
         * @param gameFrameChartByHourMap gameFrameChartByHourMap
         */
        public void setGameFrameChartByHourMap(
            Map<String, GameFrameChartByHour> gameFrameChartByHourMap) {
            // Keeps the given map reference without copying.
            mGameFrameChartByHourMap = gameFrameChartByHourMap;
        }

        @Override
        public String toString() {
            // Prints the count and the hour map, with each hour entry rendered by
            // GameFrameChartByHour.toString.
            return "GameFrameChartByDay{" + "gameFrameCount=" + mGameFrameCount
                + ", gameFrameChartByHourMap=" + mGameFrameChartByHourMap + '}';
        }
    }


    /**
     * 按天统计的界面卡顿帧情况的静态类
     */
    public static class JankFrameChartByDay {
        /**
         * 界面卡顿帧的次数
         */
        private int mJankFrameCount;

        /**
         * 按小时统计的界面卡顿帧信息
         */
        private Map<String, JankFrameChartByHour> mJankFrameChartByHourMap;

        /**
         * Get jankFrameCount
         *
         * @return jankFrameCount
         */
        public int getJankFrameCount() {
            // Defaults to 0 and is independent of the hour entries below it.
            return mJankFrameCount;
        }

        /**
         * Set jankFrameCount
         *
         * @param jankFrameCount jankFrameCount
         */
        public void setJankFrameCount(int jankFrameCount) {
            // Plain assignment; the hour map is left as it is.
            this.mJankFrameCount = jankFrameCount;
        }

        /**
         * Get jankFrameChartByHourMap
         *
         * @return jankFrameChartByHourMap
         */
        public Map<String, JankFrameChartByHour> getJankFrameChartByHourMap() {
            // Null until set, so callers must check for null before reading hours from it.
            return mJankFrameChartByHourMap;
        }

        /**
         * Set jankFrameChartByHourMap
         *
         * @param jankFrameChartByHourMap jankFrameChartByHourMap
         */
        public void setJankFrameChartByHourMap(
            Map<String, JankFrameChartByHour> jankFrameChartByHourMap) {
            // Stores the reference as given; null is accepted.
            mJankFrameChartByHourMap = jankFrameChartByHourMap;
        }

        @Override
        public String toString() {
            // Prints the frame count and then the hour map, whose values render via
            // JankFrameChartByHour.toString.
            return "JankFrameChartByDay{" + "mStartAppCount=" + mJankFrameCount
                + ", startAppChartByHourMap=" + mJankFrameChartByHourMap + '}';
        }
    }

    /**
     * 按小时统计的界面卡顿帧情况的静态类
     */
    public static class JankFrameChartByHour {
        /**
         * 界面卡顿帧的次数
         */
        private int mJankFrameCount = 0;

        /**
         * 卡顿帧的top应用信息
         * 类型：app名称
         * 类型：次数
         */
        private Map<String, Integer> mTopAppsMap = new HashMap<String, Integer>(DEFAULT_MAP_SIZE);

        /**
         * Get jankFrameCount
         *
         * @return jankFrameCount
         */
        public int getJankFrameCount() {
            // Explicitly initialized to 0.
            return mJankFrameCount;
        }

        /**
         * Set jankFrameCount
         *
         * @param jankFrameCount jankFrameCount
         */
        public void setJankFrameCount(int jankFrameCount) {
            // Replaces the count; the top-app map is not adjusted to match it.
            this.mJankFrameCount = jankFrameCount;
        }

        /**
         * Get topAppsMap
         *
         * @return topAppsMap
         */
        public Map<String, Integer> getTopAppsMap() {
            // Returns the live map, which starts empty and is not null unless setTopAppsMap(null)
            // was called. Map.get on a missing app name returns null, and unboxing that into an
            // int throws NullPointerException, so increments must handle the absent case.
            return mTopAppsMap;
        }


        /**
         * Set topAppsMap
         *
         * @param topAppsMap topAppsMap
         */
        public void setTopAppsMap(Map<String, Integer> topAppsMap) {
            // Replaces the initial empty map, which is then dropped; the given map is used as is.
            this.mTopAppsMap = topAppsMap;
        }

        @Override
        public String toString() {
            // Prints the hour's frame count and the app-to-count map.
            return "JankFrameChartByHour{" + ", mStartAppCount=" + mJankFrameCount
                + ", mTopAppsMap=" + mTopAppsMap + '}';
        }
    }

    /**
     * 启动app的按小时统计信息的静态类
     */
    public static class StartAppChartByHour {
        /**
         * 启动app的次数
         */
        private int mStartAppCount = 0;

        /**
         * 启动app的top应用信息
         * 类型：app名称
         * 类型：次数
         */
        private Map<String, Integer> mTopAppsMap = new HashMap<String, Integer>(DEFAULT_MAP_SIZE);

        /**
         * Get startAppCount
         *
         * @return startAppCount
         */
        public int getStartAppCount() {
            // Explicitly initialized to 0.
            return mStartAppCount;
        }

        /**
         * Set startAppCount
         *
         * @param startAppCount startAppCount
         */
        public void setStartAppCount(int startAppCount) {
            // Any int is stored; it is not checked against the sum of the top-app counts.
            this.mStartAppCount = startAppCount;
        }

        /**
         * Get topAppsMap
         *
         * @return topAppsMap
         */
        public Map<String, Integer> getTopAppsMap() {
            // The initial map is a HashMap sized by DEFAULT_MAP_SIZE. That size is only a capacity
            // hint, so more than 10 apps can be stored.
            return mTopAppsMap;
        }

        /**
         * Set topAppsMap
         *
         * @param topAppsMap topAppsMap
         */
        public void setTopAppsMap(Map<String, Integer> topAppsMap) {
            // Stores the caller's map reference directly, so later edits by the caller show
            // through this object.
            this.mTopAppsMap = topAppsMap;
        }

        @Override
        public String toString() {
            // Prints the start count and top-app map on one line.
            return "StartAppChartByHour{" + ", startAppCount=" + mStartAppCount
                + ", topAppsMap=" + mTopAppsMap + '}';
        }
    }

    /**
     * 游戏帧按小时统计的静态类
     */
    public static class GameFrameChartByHour {
        /**
         * 游戏帧的次数
         */
        private int mGameFrameCount = 0;

        /**
         * top应用信息
         * 类型：app名称
         * 类型：次数
         */
        private Map<String, Integer> mTopAppsMap = new HashMap<String, Integer>(DEFAULT_MAP_SIZE);

        /**
         * Returns the count as stored, 0 by default.
         */
        public int getGameFrameCount() {
            return mGameFrameCount;
        }

        /**
         * Plain assignment with no range check.
         */
        public void setGameFrameCount(int gameFrameCount) {
            mGameFrameCount = gameFrameCount;
        }

        /**
         * Returns the live map shared with this object; editing it changes this hour's data.
         */
        public Map<String, Integer> getTopAppsMap() {
            return mTopAppsMap;
        }

        /**
         * Replaces the default empty map with the caller's reference; null is accepted.
         */
        public void setTopAppsMap(Map<String, Integer> topAppsMap) {
            mTopAppsMap = topAppsMap;
        }

        @Override
        public String toString() {
            // Prints the hour's game frame count and its app-to-count map.
            return "gameFrameChartByHour{" + "jankFrameCount=" + mGameFrameCount
                + ", topAppsMap=" + mTopAppsMap + '}';
        }
    }
}
