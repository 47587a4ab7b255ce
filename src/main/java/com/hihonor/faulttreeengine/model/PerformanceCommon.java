package com.hihonor.faulttreeengine.model;

import com.hihonor.hwdetectrepair.commonbase.Log;

import java.util.List;
import java.util.Map;

/**
 * The common entity for Performance Rule.
 *
 */
public class PerformanceCommon {

    /**
     * name
     */
    private String mName;

    /**
     * platform
     */
    private String mPlatform;

    /**
     * type
     */
    private String mType;

    /**
     * system param map
     */
    private Map<String, Param> mSystemParamMap;

    /**
     * threshold map
     */
    private Map<String, Param> mThresholdMap;

    /**
     * threshold item list
     */
    private List<ThresholdItem> mThresholdItemList;

    /**
     * Hiview data item list
     */
    private List<HiviewDataItem> mHiviewDataList;

    /**
     * getter
     *
     * @return String Name
     */
    public String getName() {
        // Plain getter. mPlatform has a setter but no getter in this class.
        return mName;
    }

    /**
     * setter
     *
     * @param name String
     */
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * setter
     *
     * @param platform String
     */
    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    /**
     * getter
     *
     * @return String
     */
    public String getType() {
        return mType;
    }

    /**
     * setter
     *
     * @param type String
     */
    public void setType(String type) {
        this.mType = type;
    }

    /**
     * getter
     *
     * @return Map param
     */
    public Map<String, Param> getSystemParamMap() {
        // Returns the stored map by reference; it is null until set.
        return mSystemParamMap;
    }

    /**
     * setter
     *
     * @param systemParamMap Map param
     */
    public void setSystemParamMap(Map<String, Param> systemParamMap) {
        this.mSystemParamMap = systemParamMap;
    }

    /**
     * getter
     *
     * @return Map param
     */
    public Map<String, Param> getThresholdMap() {
        return mThresholdMap;
    }

    /**
     * setter
     *
     * @param thresholdMap Map Param
     */
    public void setThresholdMap(Map<String, Param> thresholdMap) {
        this.mThresholdMap = thresholdMap;
    }

    /**
     * getter
     *
     * @return list thresholds
     */
    public List<ThresholdItem> getThresholdItemList() {
        // Returns the stored list by reference; it is null until set.
        return mThresholdItemList;
    }

    /**
     * setter
     *
     * @param thresholdItemList list of thresholds
     */
    public void setThresholdItemList(List<ThresholdItem> thresholdItemList) {
        this.mThresholdItemList = thresholdItemList;
    }

    /**
     * getter
     *
     * @return list HiviewData
     */
    public List<HiviewDataItem> getHiviewDataList() {
        // Returns the stored list by reference; it is null until set.
        return mHiviewDataList;
    }

    /**
     * setter
     *
     * @param hiviewDataList List HiviewData
     */
    public void setHiviewDataList(List<HiviewDataItem> hiviewDataList) {
        this.mHiviewDataList = hiviewDataList;
    }

    /**
     * class threshold item
     *
     */
    public static class ThresholdItem {

        /**
         * condition type
         */
        private String mConditionType;

        /**
         * type
         */
        private String mType;

        /**
         * condition list
         */
        private List<Logic> mConditionList;

        /**
         * Threshold list
         */
        private List<Threshold> mThresholdList;

        /**
         * getter
         *
         * @return String conditon Type
         */
        public String getConditionType() {
            // Stored as raw text; this class does not interpret the value.
            return mConditionType;
        }

        /**
         * setter
         *
         * @param conditionType String Constions types
         */
        public void setConditionType(String conditionType) {
            this.mConditionType = conditionType;
        }

        /**
         * getter
         *
         * @return String type
         */
        public String getType() {
            return mType;
        }

        /**
         * setter
         *
         * @param type String type
         */
        public void setType(String type) {
            this.mType = type;
        }

        /**
         * getter
         *
         * @return List Conditions
         */
        public List<Logic> getConditionList() {
            // Returns the stored list of Logic entries by reference.
            return mConditionList;
        }

        /**
         * setter
         *
         * @param conditionList List Conditions
         */
        public void setConditionList(List<Logic> conditionList) {
            this.mConditionList = conditionList;
        }

        /**
         * getter
         *
         * @return List Threshold
         */
        public List<Threshold> getThresholdList() {
            // Returns the stored list by reference; it is null until set.
            return mThresholdList;
        }

        /**
         * setter
         *
         * @param thresholdList List Threshold
         */
        public void setThresholdList(List<Threshold> thresholdList) {
            this.mThresholdList = thresholdList;
        }
    }

    /**
     * Class Threshold
     *
     */
    public static class Threshold {
        /**
         * id
         */
        private String id;

        /**
         * value
         */
        private String value;

        /**
         * gets out id
         *
         * @return String
         */
        public String getId() {
            // Id and value are raw strings; no numeric parsing happens here.
            return id;
        }

        /**
         * setter functions
         *
         * @param id String
         */
        public void setId(String id) {
            this.id = id;
        }

        /**
         * gets out value
         *
         * @return String
         */
        public String getValue() {
            return value;
        }

        /**
         * setter functions
         *
         * @param value String
         */
        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Class HiviewData Item
     *
     */
    public static class HiviewDataItem {

        /**
         * log tag
         */
        private static final String TAG = "HiviewDataItem";

        /**
         * type
         */
        private String type;

        /**
         * alarm id min
         */
        private String mAlarmIdMin;

        /**
         * alarm id max
         */
        private String mAlarmIdMax;

        /**
         * param map
         */
        private Map<String, Param> mParamMap;

        /**
         * gets out type
         *
         * @return String
         */
        public String getType() {
            return type;
        }

        /**
         * setter functions
         *
         * @param type String
         */
        public void setType(String type) {
            this.type = type;
        }

        /**
         * gets out alarm id min
         *
         * @return int
         */
        public int getAlarmIdMin() {
            // Parsed on every call from the stored string, so a bad value logs an error each time
            // and returns 0.
            return parseAlarmIdToInt(mAlarmIdMin);
        }

        /**
         * setter functions
         *
         * @param alarmIdMin String
         */
        public void setAlarmIdMin(String alarmIdMin) {
            // The string is stored unvalidated. Parsing is deferred to the getter.
            this.mAlarmIdMin = alarmIdMin;
        }

        /**
         * gets out alarm id max
         *
         * @return int
         */
        public int getAlarmIdMax() {
            // Parsed the same way as the minimum. For example, "300" gives 300, while "" or "3a"
            // gives 0.
            return parseAlarmIdToInt(mAlarmIdMax);
        }

        /**
         * setter functions
         *
         * @param alarmIdMax String
         */
        public void setAlarmIdMax(String alarmIdMax) {
            // The string is stored unvalidated. Parsing is deferred to the getter.
            this.mAlarmIdMax = alarmIdMax;
        }

        /**
         * gets out param map
         *
         * @return Map
         */
        public Map<String, Param> getParamMap() {
            return mParamMap;
        }

        /**
         * setter functions
         *
         * @param paramMap Map String and Param
         */
        public void setParamMap(Map<String, Param> paramMap) {
            this.mParamMap = paramMap;
        }

        /**
         * Returns 0 for an empty string, a null string (parseInt throws NumberFormatException,
         * which is caught), a non-number, or a value outside the int range. A genuine 0 therefore
         * cannot be told apart from bad input.
         */
        private int parseAlarmIdToInt(String alarmIdStr) {
            int alarmId = 0;
            try {
                // The empty string is skipped so that no exception is logged for it.
                if (!"".equals(alarmIdStr)) {
                    alarmId = Integer.parseInt(alarmIdStr);
                }
            } catch (NumberFormatException numberFormatException) {
                // No separator is placed before "is", so the logged text runs together with the
                // value.
                Log.e(TAG, "NumberFormatException: " + alarmIdStr + "is not a int");
            }
            return alarmId;
        }
    }
}
