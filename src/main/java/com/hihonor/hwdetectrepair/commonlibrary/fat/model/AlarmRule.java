/*
 * Models an alarm rule as a list of alarm items, each with an id range, three time sets, a
 * parameter map and OR-logic conditions. getRuleType labels every instance as the "AlarmRule"
 * kind. Alarm ids are kept as the raw strings they were set with and are converted to int only
 * when read.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.util.List;
import java.util.Map;

public class AlarmRule extends Rule {
    private static final String ALARM_RULE = "AlarmRule";
    private List<AlarmItem> mAlarms;

    public List<AlarmItem> getAlarms() {
        return mAlarms;
    }

    public void setAlarms(List<AlarmItem> alarms) {
        this.mAlarms = alarms;
    }

    @Override
    public String getRuleType() {
        return ALARM_RULE;
    }

    /**
     * One alarm entry. Its id bounds stay as strings, so a value that fails to parse is reported
     * only when a getter reads it, not when it is stored.
     */
    public static class AlarmItem {
        private static final String TAG = "AlarmItem";
        private static final String EMPTY_STRING = "";
        private String mType;
        private boolean mIsResult;
        private String mAlarmIdMin;
        private String mAlarmIdMax;
        private TimeSet mDurationTime;
        private TimeSet mDailyTime;
        private TimeSet mLatestTime;
        private Map<String, Param> mParamMap;
        private List<OrLogic> mConditionList;
        private String mDetectBeginFlag;

        /**
         * Items start with a false result and a detect-begin flag of "1"; every other field is
         * null until set.
         */
        public AlarmItem() {
            mIsResult = false;
            mDetectBeginFlag = "1";
        }

        public String getType() {
            return mType;
        }

        public void setType(String type) {
            this.mType = type;
        }

        /**
         * Parses on every call, as getAlarmIdMax does; see parseAlarmIdToInt for what an empty,
         * null or non-numeric bound becomes.
         */
        public int getAlarmIdMin() {
            return parseAlarmIdToInt(mAlarmIdMin);
        }

        public boolean getResult() {
            return mIsResult;
        }

        public void setResult(boolean isResult) {
            mIsResult = isResult;
        }

        public void setAlarmIdMin(String alarmIDMin) {
            mAlarmIdMin = alarmIDMin;
        }

        public int getAlarmIdMax() {
            return parseAlarmIdToInt(mAlarmIdMax);
        }

        public void setAlarmIdMax(String alarmIdMax) {
            mAlarmIdMax = alarmIdMax;
        }

        public TimeSet getDurationTime() {
            return mDurationTime;
        }

        public void setDurationTime(TimeSet durationTime) {
            this.mDurationTime = durationTime;
        }

        public TimeSet getDailyTime() {
            return mDailyTime;
        }

        public void setDailyTime(TimeSet dailyTime) {
            this.mDailyTime = dailyTime;
        }

        public TimeSet getLatestTime() {
            return mLatestTime;
        }

        public void setLatestTime(TimeSet latestTime) {
            this.mLatestTime = latestTime;
        }

        public Map<String, Param> getParamMap() {
            return mParamMap;
        }

        public void setParamMap(Map<String, Param> paramMap) {
            this.mParamMap = paramMap;
        }

        public List<OrLogic> getConditionList() {
            return mConditionList;
        }

        public void setConditionList(List<OrLogic> conditionList) {
            this.mConditionList = conditionList;
        }

        public String getDetectBeginFlag() {
            return mDetectBeginFlag;
        }

        public void setDetectBeginFlag(String detectBeginFlag) {
            mDetectBeginFlag = detectBeginFlag;
        }

        /**
         * Returns 0 for the empty string without logging. Null or non-numeric text also gives 0,
         * after an error log, because Integer.parseInt throws NumberFormatException for both. "42"
         * gives 42 and "4a" gives 0, so a real id of 0 cannot be told apart from bad input.
         */
        private int parseAlarmIdToInt(String aliIdStr) {
            int result = 0;
            try {
                if (!EMPTY_STRING.equals(aliIdStr)) {
                    result = Integer.parseInt(aliIdStr);
                }
            } catch (NumberFormatException exp) {
                Log.e(TAG, aliIdStr + "is not a number");
            }
            return result;
        }
    }
}
