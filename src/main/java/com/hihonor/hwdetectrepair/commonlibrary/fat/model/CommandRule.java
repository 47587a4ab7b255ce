/*
 * Describes a command rule as plain data: a common-part domain and name, a map of query return
 * parameters, an analysis method and a reference def db. The analysis method pairs a type string
 * with a SqlItem holding the script, a check time, OR-logic conditions and two lists of parameter
 * ids. getRuleType names the kind "CommandRule". ReferenceDefDb converts its stored count text to
 * an int only when it is read.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.util.List;
import java.util.Map;

public class CommandRule extends Rule {
    private static final String COMMAND_RULE = "CommandRule";
    private String mCommonPartDomain;
    private String mCommonPartName;
    /**
     * Keyed by string and held by reference, so getQueryReturnParamMap returns the map given to
     * the setter, or null.
     */
    private Map<String, Param> mQueryReturnParamMap;
    private AnalysisMethod mMethod;
    private ReferenceDefDb mReferenceDefDb;

    public String getCommonPartDomain() {
        return mCommonPartDomain;
    }

    public void setCommonPartDomain(String commonPartDomain) {
        this.mCommonPartDomain = commonPartDomain;
    }

    public String getCommonPartName() {
        return mCommonPartName;
    }

    public void setCommonPartName(String commonPartName) {
        this.mCommonPartName = commonPartName;
    }

    public Map<String, Param> getQueryReturnParamMap() {
        return mQueryReturnParamMap;
    }

    public void setQueryReturnParamMap(Map<String, Param> queryReturnParamMap) {
        this.mQueryReturnParamMap = queryReturnParamMap;
    }

    public AnalysisMethod getMethod() {
        return mMethod;
    }

    public void setMethod(AnalysisMethod method) {
        this.mMethod = method;
    }

    public ReferenceDefDb getReferenceDefDb() {
        return mReferenceDefDb;
    }

    public void setReferenceDefDb(ReferenceDefDb referenceDefDb) {
        this.mReferenceDefDb = referenceDefDb;
    }

    @Override
    public String getRuleType() {
        return COMMAND_RULE;
    }

    /**
     * Holds the method type and its SqlItem as two independent fields.
     */
    public static class AnalysisMethod {
        private String mType;
        private SqlItem mSqlItem;

        public String getType() {
            return mType;
        }

        public void setType(String type) {
            this.mType = type;
        }

        public SqlItem getSqlItem() {
            return mSqlItem;
        }

        public void setSqlItem(SqlItem sqlItem) {
            this.mSqlItem = sqlItem;
        }
    }

    /**
     * Groups the SQL script text with its check time, OR-logic conditions and the two parameter-id
     * lists. Every field except the detect-begin flag is null until set.
     */
    public static class SqlItem {
        private String mType;
        private String mSqlScript;
        private TimeSet mCheckTime;
        private String mDetectBeginFlag;
        private List<OrLogic> mConditionList;
        private List<String> mNorTimeParamIdList;
        private List<String> mNormalizeParamIdList;

        /**
         * The detect-begin flag defaults to "1", the same default AlarmRule.AlarmItem uses.
         */
        public SqlItem() {
            mDetectBeginFlag = "1";
        }

        public String getType() {
            return mType;
        }

        public void setType(String type) {
            this.mType = type;
        }

        public String getSqlScript() {
            return mSqlScript;
        }

        public void setSqlScript(String sqlScript) {
            this.mSqlScript = sqlScript;
        }

        public TimeSet getCheckTime() {
            return mCheckTime;
        }

        public void setCheckTime(TimeSet checkTime) {
            this.mCheckTime = checkTime;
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
            this.mConditionList = conditionList;
        }

        public List<String> getNorTimeParamIdList() {
            return mNorTimeParamIdList;
        }

        public void setNorTimeParamIdList(List<String> norTimeParamIdList) {
            this.mNorTimeParamIdList = norTimeParamIdList;
        }

        public List<String> getNormalizeParamIdList() {
            return mNormalizeParamIdList;
        }

        public void setNormalizeParamIdList(List<String> normalizeParamIdList) {
            this.mNormalizeParamIdList = normalizeParamIdList;
        }
    }

    /**
     * Names a def db by type, domain and name. The count is kept as text, so a value that does not
     * parse is reported only when getDefDbNum reads it.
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
            this.mType = type;
        }

        public String getDefDbDomain() {
            return mDefDbDomain;
        }

        public void setDefDbDomain(String defDbDomain) {
            this.mDefDbDomain = defDbDomain;
        }

        public String getDffDbName() {
            return mDffDbName;
        }

        public void setDffDbName(String dffDbName) {
            this.mDffDbName = dffDbName;
        }

        /**
         * Starts from Integer.MAX_VALUE and keeps it when parsing fails, so a null, empty or
         * non-numeric count such as "x" gives Integer.MAX_VALUE with an error log, while "5" gives
         * 5. Callers comparing against the result therefore see a failed parse as the largest
         * possible count.
         */
        public int getDefDbNum() {
            int result = Integer.MAX_VALUE;
            try {
                result = Integer.parseInt(mDefDbNum);
            } catch (NumberFormatException exp) {
                Log.e(TAG, Integer.MAX_VALUE + "is illegal!");
            }
            return result;
        }

        public void setDefDbNum(String defDbNum) {
            this.mDefDbNum = defDbNum;
        }
    }
}
