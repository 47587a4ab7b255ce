/*
 * Models an alarm-based rule: an AlarmRule reports its type as a fixed string and carries a list
 * of AlarmItem entries. Each AlarmItem is a plain holder filled through setters with alarm id
 * bounds, time windows, a parameter map and condition groups. The alarm id bounds are kept as text
 * and turned into ints only when read, so a bad value shows up at read time as 0 rather than being
 * rejected when it is set.
 */
package com.hihonor.faulttreeengine.model;

import com.hihonor.hwdetectrepair.commonbase.Log;

import java.util.List;
import java.util.Map;

/**
 * This class used for event rule which contains condition of alarm rule to check.
 */
public class AlarmRule extends Rule {
    private static final String ALARM_RULE = "AlarmRule";

    private List<AlarmItem> mAlarms;

    public List<AlarmItem> getAlarms() {
        return mAlarms;
    }

    public void setAlarms(List<AlarmItem> alarms) {
        mAlarms = alarms;
    }

    @Override
    public String getRuleType() {
        // The type string is a constant, so every AlarmRule reports the same value whatever items
        // it holds.
        return ALARM_RULE;
    }

    /**
     * Rule item defined by the users.
     *
     */
    public static class AlarmItem {
        private static final String TAG = "AlarmItem";

        private static final String EMPTY_STRING = "";

        private String mType;

        /**
         * Stored as a raw string; getAlarmIdMin and getAlarmIdMax convert it on every call, so the
         * setters never reject input.
         */
        private String mAlarmIdMin;

        private String mAlarmIdMax;

        /**
         * Stays false until setResult is called.
         */
        private boolean mIsResult = false;

        private TimeSet mDurationTime;

        private TimeSet mDailyTime;

        private TimeSet mLatestTime;

        private Map<String, Param> mParamMap;

        private List<OrLogic> mConditionList;

        /**
         * Defaults to "1" until setDetectBeginFlag replaces it; CommandRule.SqlItem uses the same
         * default.
         */
        private String mDetectBeginFlag = "1";

        public String getType() {
            return mType;
        }

        public void setType(String type) {
            mType = type;
        }

        public int getAlarmIdMin() {
            return parseAlarmIdToInt(mAlarmIdMin);
        }

        public boolean getResult() {
            return mIsResult;
        }

        public void setResult(boolean isResult) {
            mIsResult = isResult;
        }

        public void setAlarmIdMin(String alarmIdMin) {
            mAlarmIdMin = alarmIdMin;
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
            mDurationTime = durationTime;
        }

        public TimeSet getDailyTime() {
            return mDailyTime;
        }

        public void setDailyTime(TimeSet dailyTime) {
            mDailyTime = dailyTime;
        }

        public TimeSet getLatestTime() {
            return mLatestTime;
        }

        public void setLatestTime(TimeSet latestTime) {
            mLatestTime = latestTime;
        }

        public Map<String, Param> getParamMap() {
            return mParamMap;
        }

        public void setParamMap(Map<String, Param> paramMap) {
            mParamMap = paramMap;
        }

        public List<OrLogic> getConditionList() {
            return mConditionList;
        }

        public void setConditionList(List<OrLogic> conditionList) {
            mConditionList = conditionList;
        }

        public String getDetectBeginFlag() {
            return mDetectBeginFlag;
        }

        public void setDetectBeginFlag(String detectBeginFlag) {
            mDetectBeginFlag = detectBeginFlag;
        }

        private int parseAlarmIdToInt(String alarmIdString) {
            // Starts at 0 so that both the skipped empty case and the catch path fall through to
            // it: "42" gives 42, while "", "12a" and null all give 0.
            int ret = 0;
            try {
                // The empty string skips parsing with no log entry; null is not equal to it, so
                // null reaches parseInt, throws NumberFormatException and is logged below.
                if (!EMPTY_STRING.equals(alarmIdString)) {
                    ret = Integer.parseInt(alarmIdString);
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, alarmIdString + "is not a number");
            }
            // A caller cannot tell an unset or malformed bound from a real bound of 0.
            return ret;
        }
    }
}
