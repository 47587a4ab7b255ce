package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.util.List;
import java.util.Map;

/**
 * PerformanceCommon
 *
 */
public class PerformanceCommon {
    /**
     * Maps and lists are stored by reference and stay null until set.
     */
    private Map<String, Param> mSystemParamMap;

    /**
     * Write-only: set but never read in this class.
     */
    private String mPlatform;

    private String mName;

    private String mType;

    private List<ThresholdItem> mThresholdItemList;

    private Map<String, Param> mThresholdMap;

    private List<HiviewDataItem> mHiviewDataList;

    /**
     * get Performance name
     *
     * @return Performance name
     */
    public String getName() {
        return mName;
    }

    /**
     * set Performance name
     *
     * @param name Performance name
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * set Performance platform
     *
     * @param platform Performance platform
     */
    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    /**
     * get Performance type
     *
     * @return Performance type
     */
    public String getType() {
        return mType;
    }

    /**
     * set Performance type
     *
     * @param type Performance type
     */
    public void setType(String type) {
        mType = type;
    }

    /**
     * get Performance system param map
     *
     * @return Performance system param map
     */
    public Map<String, Param> getSystemParamMap() {
        return mSystemParamMap;
    }

    /**
     * set Performance system param map
     *
     * @param systemParamMap Performance system param map
     */
    public void setSystemParamMap(Map<String, Param> systemParamMap) {
        this.mSystemParamMap = systemParamMap;
    }

    /**
     * get Performance threshold map
     *
     * @return Performance threshold map
     */
    public Map<String, Param> getThresholdMap() {
        return mThresholdMap;
    }

    /**
     * set Performance threshold map
     *
     * @param thresholdMap Performance threshold map
     */
    public void setThresholdMap(Map<String, Param> thresholdMap) {
        this.mThresholdMap = thresholdMap;
    }

    /**
     * get Performance threshold item list
     *
     * @return Performance threshold item list
     */
    public List<ThresholdItem> getThresholdItemList() {
        return mThresholdItemList;
    }

    /**
     * set Performance threshold item list
     *
     * @param thresholdItemList Performance threshold item list
     */
    public void setThresholdItemList(List<ThresholdItem> thresholdItemList) {
        this.mThresholdItemList = thresholdItemList;
    }

    /**
     * get Performance hiview data list
     *
     * @return Performance hiview data list
     */
    public List<HiviewDataItem> getHiviewDataList() {
        return mHiviewDataList;
    }

    /**
     * set Performance hiview data list
     *
     * @param hiviewDataList Performance hiview data list
     */
    public void setHiviewDataList(List<HiviewDataItem> hiviewDataList) {
        this.mHiviewDataList = hiviewDataList;
    }

    /**
     * ThresholdItem
     *
     */
    public static class ThresholdItem {
        private String mType;

        private String mConditionType;

        /**
         * Conditions use Logic entries. How they combine depends on mConditionType, which is
         * interpreted elsewhere.
         */
        private List<Logic> mConditionList;

        private List<Threshold> mThresholdList;

        /**
         * get Performance condition type
         *
         * @return Performance condition type
         */
        public String getConditionType() {
            return mConditionType;
        }

        /**
         * set Performance condition type
         *
         * @param conditionType Performance condition type
         */
        public void setConditionType(String conditionType) {
            this.mConditionType = conditionType;
        }

        /**
         * get Performance type
         *
         * @return Performance type
         */
        public String getType() {
            return mType;
        }

        /**
         * set Performance type
         *
         * @param type Performance type
         */
        public void setType(String type) {
            this.mType = type;
        }

        /**
         * get Performance condition list
         *
         * @return Performance condition list
         */
        public List<Logic> getConditionList() {
            return mConditionList;
        }

        /**
         * set Performance condition list
         *
         * @param conditionList Performance condition list
         */
        public void setConditionList(List<Logic> conditionList) {
            this.mConditionList = conditionList;
        }

        /**
         * get Performance threshold list
         *
         * @return Performance threshold list
         */
        public List<Threshold> getThresholdList() {
            return mThresholdList;
        }

        /**
         * set Performance threshold list
         *
         * @param thresholdList Performance threshold list
         */
        public void setThresholdList(List<Threshold> thresholdList) {
            this.mThresholdList = thresholdList;
        }
    }

    /**
     * Threshold
     *
     */
    public static class Threshold {
        /**
         * Both fields are raw strings. A numeric value is not checked when it is set.
         */
        private String id;

        private String value;

        /**
         * get Performance id
         *
         * @return Performance id
         */
        public String getId() {
            return id;
        }

        /**
         * set Performance id
         *
         * @param id Performance id
         */
        public void setId(String id) {
            this.id = id;
        }

        /**
         * get Performance value
         *
         * @return Performance value
         */
        public String getValue() {
            return value;
        }

        /**
         * set Performance value
         *
         * @param value Performance value
         */
        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * HiviewDataItem
     */
    public static class HiviewDataItem {
        private static final String TAG = "HiviewDataItem";

        /**
         * Alarm id bounds are kept as strings and parsed on every get.
         */
        private String mAlarmIdMin;

        private String mAlarmIdMax;

        private String type;

        private Map<String, Param> mParamMap;

        /**
         * get Performance type
         *
         * @return Performance type
         */
        public String getType() {
            return type;
        }

        /**
         * set Performance type
         *
         * @param type Performance type
         */
        public void setType(String type) {
            this.type = type;
        }

        /**
         * get Performance minimum id of alarm
         *
         * @return Performance minimum id of alarm
         */
        public int getAlarmIdMin() {
            // Gives 0 when the value is empty or not a number, so callers cannot tell a bad value
            // from a real 0.
            return parseAlarmIdToInt(mAlarmIdMin);
        }

        /**
         * set Performance minimum id of alarm
         *
         * @param alarmIdMin Performance minimum id of alarm
         */
        public void setAlarmIdMin(String alarmIdMin) {
            this.mAlarmIdMin = alarmIdMin;
        }

        /**
         * get Performance maximum id of alarm
         *
         * @return Performance maximum id of alarm
         */
        public int getAlarmIdMax() {
            return parseAlarmIdToInt(mAlarmIdMax);
        }

        /**
         * set Performance maximum id of alarm
         *
         * @param alarmIdMax Performance maximum id of alarm
         */
        public void setAlarmIdMax(String alarmIdMax) {
            this.mAlarmIdMax = alarmIdMax;
        }

        /**
         * get Performance param map
         *
         * @return Performance param map
         */
        public Map<String, Param> getParamMap() {
            return mParamMap;
        }

        /**
         * set Performance param map
         *
         * @param paramMap Performance param map
         */
        public void setParamMap(Map<String, Param> paramMap) {
            this.mParamMap = paramMap;
        }

        /**
         * "" and text that is not a number give 0. null is not caught by the empty check, but
         * Integer.parseInt(null) throws NumberFormatException, so it also gives 0 and is logged.
         */
        private int parseAlarmIdToInt(String alarmId) {
            try {
                if (!"".equals(alarmId)) {
                    return Integer.parseInt(alarmId);
                }
            } catch (NumberFormatException exception) {
                // The log message has no space before "is".
                Log.e(TAG, "NumberFormatException: " + alarmId + "is not a int");
            }
            return 0;
        }
    }
}
