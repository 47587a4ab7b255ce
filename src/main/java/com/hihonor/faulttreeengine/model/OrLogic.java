package com.hihonor.faulttreeengine.model;

import java.util.List;

/**
 * Class to define logical part of Rules
 *
 */
public class OrLogic {

    /**
     * type
     */
    private String mType;

    /**
     * common part id
     */
    private String mCommonPartId;

    /**
     * logic
     */
    private String mLogic;

    /**
     * logictype
     */
    private String mLogicType;

    /**
     * param id
     */
    private String mParamId;

    /**
     * value
     */
    private String mValue;

    /**
     * logic item list
     */
    private List<LogicItem> mLogicItemList;

    /**
     * check logical items
     *
     * @return boolean
     */
    public boolean checkAndListResult() {
        // Starts true, so an empty item list yields true.
        boolean result = true;
        // Throws NullPointerException if the item list was never set.
        for (LogicItem logicItem : mLogicItemList) {
            // Every item is visited with no early exit. The result is true only when all item
            // results are true.
            if (!logicItem.isResult()) {
                result = false;
            }
        }
        return result;

    }

    /**
     * gets out logic item list
     *
     * @return List LogicItem
     */
    public List<LogicItem> getLogicItemList() {
        // Returns the stored list by reference; checkAndListResult reads the same list.
        return mLogicItemList;
    }

    /**
     * setter functions
     *
     * @param logicItemList List LogicItem
     */
    public void setLogicItemList(List<LogicItem> logicItemList) {
        // Keeps the caller's list. It must be non-null before checkAndListResult is called.
        this.mLogicItemList = logicItemList;
    }

    /**
     * gets out common part id
     *
     * @return String
     */
    public String getCommonPartId() {
        return mCommonPartId;
    }

    /**
     * setter functions
     *
     * @param commonPartId String
     */
    public void setCommonPartId(String commonPartId) {
        this.mCommonPartId = commonPartId;
    }

    /**
     * getter functions
     *
     * @return String
     */
    public String getType() {
        return mType;
    }

    /**
     * setter functions
     *
     * @param type String
     */
    public void setType(String type) {
        this.mType = type;
    }

    /**
     * gets out logic
     *
     * @return String
     */
    public String getLogic() {
        return mLogic;
    }

    /**
     * setter functions
     *
     * @param logic String
     */
    public void setLogic(String logic) {
        this.mLogic = logic;
    }

    /**
     * gets out param id
     *
     * @return String
     */
    public String getParamId() {
        return mParamId;
    }

    /**
     * setter functions
     *
     * @param paramId String
     */
    public void setParamId(String paramId) {
        this.mParamId = paramId;
    }

    /**
     * gets out value
     *
     * @return String
     */
    public String getValue() {
        return mValue;
    }

    /**
     * setter
     *
     * @param value String
     */
    public void setValue(String value) {
        this.mValue = value;
    }

    /**
     * gets out logic type
     *
     * @return String logic type
     */
    public String getLogicType() {
        return mLogicType;
    }

    /**
     * setter
     *
     * @param logicType String
     */
    public void setLogicType(String logicType) {
        this.mLogicType = logicType;
    }

    /**
     * Class logical Item fileds
     *
     */
    public static class LogicItem {

        /**
         * logic
         */
        private String mLogic;

        /**
         * logic type
         */
        private String mLogicType;

        /**
         * paramId
         */
        private String mParamId;

        /**
         * value
         */
        private String mValue;

        /**
         * result
         */
        private boolean mIsResult = false;

        /**
         * setter
         *
         * @param logicType String
         */
        public void setLogicType(String logicType) {
            this.mLogicType = logicType;
        }

        /**
         * result
         *
         * @return boolean result
         */
        public boolean isResult() {
            // Defaults to false until setResult is called, so an unevaluated item makes
            // checkAndListResult return false.
            return mIsResult;
        }

        /**
         * setter
         *
         * @param result boolean
         */
        public void setResult(boolean result) {
            this.mIsResult = result;
        }

        /**
         * gets out Logic
         *
         * @return String
         */
        public String getLogic() {
            return mLogic;
        }

        /**
         * setter
         *
         * @param logic String
         */
        public void setLogic(String logic) {
            this.mLogic = logic;
        }

        /**
         * getter
         *
         * @return ParamId
         */
        public String getParamId() {
            return mParamId;
        }

        /**
         * setter
         *
         * @param paramId String
         */
        public void setParamId(String paramId) {
            this.mParamId = paramId;
        }

        /**
         * gets out value
         *
         * @return String
         */
        public String getValue() {
            return mValue;
        }

        /**
         * setter
         *
         * @param value String
         */
        public void setValue(String value) {
            this.mValue = value;
        }

    }

}
