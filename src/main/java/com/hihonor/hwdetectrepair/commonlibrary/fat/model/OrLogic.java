package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

import java.util.List;

/**
 * OrLogic
 *
 */
public class OrLogic {
    private List<LogicItem> mLogicItemList;
    private String mCommonPartId;
    /**
     * Type, logic, paramId and value mirror the fields of LogicItem. This class only stores them.
     */
    private String mType;
    private String mLogic;
    private String mParamId;
    private String mValue;
    private String mLogicType;

    /**
     * Judge whether all logic items are results
     *
     * @return result
     */
    public boolean checkAndListResult() {
        // Despite the class name, this is an AND over the items: it is true only if every item is
        // true, and also true for an empty list. A null list throws NullPointerException.
        boolean finalResult = true;

        // Does not stop early; it visits all items.
        for (LogicItem logicItem : mLogicItemList) {
            if (!logicItem.isResult()) {
                finalResult = false;
            }
        }
        return finalResult;
    }

    /**
     * get or logic item list
     *
     * @return List
     */
    public List<LogicItem> getLogicItemList() {
        // Returns the shared list reference, which may be null.
        return mLogicItemList;
    }

    /**
     * set or logic item list
     *
     * @param logicItemList or logic item list
     */
    public void setLogicItemList(List<LogicItem> logicItemList) {
        mLogicItemList = logicItemList;
    }

    /**
     * get common part id
     *
     * @return common part id
     */
    public String getCommonPartId() {
        return mCommonPartId;
    }

    /**
     * set common part id
     *
     * @param commonPartId common part id
     */
    public void setCommonPartId(String commonPartId) {
        mCommonPartId = commonPartId;
    }

    /**
     * get type
     *
     * @return type
     */
    public String getType() {
        return mType;
    }

    /**
     * set type
     *
     * @param type type
     */
    public void setType(String type) {
        mType = type;
    }

    /**
     * get logic
     *
     * @return logic
     */
    public String getLogic() {
        return mLogic;
    }

    /**
     * set logic
     *
     * @param logic logic
     */
    public void setLogic(String logic) {
        mLogic = logic;
    }

    /**
     * get param id
     *
     * @return paramId
     */
    public String getParamId() {
        return mParamId;
    }

    /**
     * set param id
     *
     * @param paramId param id
     */
    public void setParamId(String paramId) {
        mParamId = paramId;
    }

    /**
     * get value
     *
     * @return value
     */
    public String getValue() {
        return mValue;
    }

    /**
     * set value
     *
     * @param value value
     */
    public void setValue(String value) {
        mValue = value;
    }

    /**
     * get logic type
     *
     * @return logic type
     */
    public String getLogicType() {
        return mLogicType;
    }

    /**
     * set logic type
     *
     * @param logicType logic type
     */
    public void setLogicType(String logicType) {
        mLogicType = logicType;
    }

    /**
     * LogicItem
     *
     */
    public static class LogicItem {
        /**
         * Write-only here: there is a setter but no getter.
         */
        private String mLogicType;
        /**
         * Starts false until an evaluator sets it. checkAndListResult reads this flag.
         */
        private boolean mIsResult = false;
        private String mLogic;
        private String mParamId;
        private String mValue;

        /**
         * set logic type
         *
         * @param logicType logic type
         */
        public void setLogicType(String logicType) {
            mLogicType = logicType;
        }

        public boolean isResult() {
            return mIsResult;
        }

        public void setResult(boolean isResult) {
            mIsResult = isResult;
        }

        public String getLogic() {
            return mLogic;
        }

        public void setLogic(String logic) {
            mLogic = logic;
        }

        public String getParamId() {
            return mParamId;
        }

        public void setParamId(String paramId) {
            mParamId = paramId;
        }

        public String getValue() {
            return mValue;
        }

        public void setValue(String value) {
            mValue = value;
        }
    }
}
