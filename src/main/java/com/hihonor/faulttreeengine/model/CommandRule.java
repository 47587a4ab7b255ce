/*
 * Models a command rule: the rule carries a common part domain and name, a map of query return
 * parameters, an analysis method and a reference to a definition database, and always reports its
 * type as a fixed string. The nested types are plain holders linked as CommandRule to
 * AnalysisMethod to SqlItem, where the SQL script, check time, condition groups and parameter id
 * lists sit, while ReferenceDefDb hangs off the rule alongside. All values arrive through setters;
 * only getDefDbNum does work of its own, converting its stored text to an int on each read.
 */
package com.hihonor.faulttreeengine.model;

import android.util.Log;

import java.util.List;
import java.util.Map;

/**
 * This class used for event rule which contains condition of command rule to check.
 */
public class CommandRule extends Rule {
    private static final String COMMAND_RULE = "CommandRule";

    private String mCommonPartDomain;

    private String mCommonPartName;

    /**
     * the parameters returned by the query.
     */
    private Map<String, Param> mQueryReturnParamMap;

    /**
     * the analysis method item.
     */
    private AnalysisMethod mMethod;

    /**
     * the binding definition database item.
     */
    private ReferenceDefDb mReferenceDefDb;

    public String getCommonPartDomain() {
        return mCommonPartDomain;
    }

    public void setCommonPartDomain(String commonPartDomain) {
        mCommonPartDomain = commonPartDomain;
    }

    public String getCommonPartName() {
        return mCommonPartName;
    }

    public void setCommonPartName(String commonPartName) {
        mCommonPartName = commonPartName;
    }

    public Map<String, Param> getQueryReturnParamMap() {
        return mQueryReturnParamMap;
    }

    public void setQueryReturnParamMap(Map<String, Param> queryReturnParamMap) {
        mQueryReturnParamMap = queryReturnParamMap;
    }

    public AnalysisMethod getMethod() {
        return mMethod;
    }

    public void setMethod(AnalysisMethod method) {
        mMethod = method;
    }

    public ReferenceDefDb getReferenceDefDb() {
        return mReferenceDefDb;
    }

    public void setReferenceDefDb(ReferenceDefDb referenceDefDb) {
        mReferenceDefDb = referenceDefDb;
    }

    @Override
    public String getRuleType() {
        // Constant type string, the same for every CommandRule instance.
        return COMMAND_RULE;
    }

    /**
     * the binding defDb information.
     *
     */
    public static class ReferenceDefDb {
        private static final String TAG = "ReferenceDefDb";

        private String mType;

        private String mDefDbDomain;

        private String mDffDbName;

        private String mDefDbNum;

        public String getType() {
            return mType;
        }

        public void setType(String type) {
            mType = type;
        }

        public String getDefDbDomain() {
            return mDefDbDomain;
        }

        public void setDefDbDomain(String defDbDomain) {
            mDefDbDomain = defDbDomain;
        }

        public String getDffDbName() {
            return mDffDbName;
        }

        public void setDffDbName(String dffDbName) {
            mDffDbName = dffDbName;
        }

        /**
         * Unlike AlarmItem, a missing or malformed value falls back to Integer.MAX_VALUE rather
         * than 0: "3" gives 3, while "x" or null is logged and gives Integer.MAX_VALUE, so a
         * stored "2147483647" cannot be told apart from an unset value.
         */
        public int getDefDbNum() {
            // Assigned before parsing so the catch path returns this fallback unchanged.
            int defDbNum = Integer.MAX_VALUE;
            try {
                defDbNum = Integer.parseInt(mDefDbNum);
            } catch (NumberFormatException e) {
                Log.e(TAG, mDefDbNum + "is illegal!");
            }
            return defDbNum;
        }

        public void setDefDbNum(String defDbNum) {
            mDefDbNum = defDbNum;
        }
    }

    /**
     * Defines the structure of SQL items.
     *
     */
    public static class SqlItem {
        private String mType;

        private String mSqlScript;

        /**
         * Null until setCheckTime runs.
         */
        private TimeSet mCheckTime;

        /**
         * Defaults to "1", as in AlarmRule.AlarmItem, until setDetectBeginFlag replaces it.
         */
        private String mDetectBeginFlag = "1";

        /**
         * The setter stores the caller's list itself, so later changes the caller makes to it show
         * through getConditionList.
         */
        private List<OrLogic> mConditionList;

        /**
         * Both parameter id lists stay null until their setters run, so readers must handle null.
         */
        private List<String> mNorTimeParamIdList;

        private List<String> mNormalizeParamIdList;

        public String getType() {
            return mType;
        }

        public void setType(String type) {
            mType = type;
        }

        public String getSqlScript() {
            return mSqlScript;
        }

        public void setSqlScript(String sqlScript) {
            mSqlScript = sqlScript;
        }

        public TimeSet getCheckTime() {
            return mCheckTime;
        }

        public void setCheckTime(TimeSet checkTime) {
            mCheckTime = checkTime;
        }

        public String getDetectBeginFlag() {
            return mDetectBeginFlag;
        }

        public void setDetectBeginFlag(String detectBeginFlag) {
            mDetectBeginFlag = detectBeginFlag;
        }

        public List<OrLogic> getConditionList() {
            return mConditionList;
        }

        public void setConditionList(List<OrLogic> conditionList) {
            mConditionList = conditionList;
        }

        public List<String> getNorTimeParamIdList() {
            return mNorTimeParamIdList;
        }

        public void setNorTimeParamIdList(List<String> mNorTimeParamIdList) {
            // The parameter shadows the field, so "this." is required; without it the assignment
            // would change only the parameter and the field would stay null.
            this.mNorTimeParamIdList = mNorTimeParamIdList;
        }

        public List<String> getNormalizeParamIdList() {
            return mNormalizeParamIdList;
        }

        public void setNormalizeParamIdList(List<String> mNormalizeParamIdList) {
            // Same shadowing as the setter above: "this." is what reaches the field.
            this.mNormalizeParamIdList = mNormalizeParamIdList;
        }
    }

    /**
     * Describe the methods that can be applied to rules.
     */
    public static class AnalysisMethod {
        private String mType;

        /**
         * Besides its type string, this SqlItem is the only payload an AnalysisMethod carries.
         */
        private SqlItem mSqlItem;

        public String getType() {
            return mType;
        }

        public void setType(String type) {
            mType = type;
        }

        public SqlItem getSqlItem() {
            return mSqlItem;
        }

        public void setSqlItem(SqlItem sqlItem) {
            mSqlItem = sqlItem;
        }
    }
}
