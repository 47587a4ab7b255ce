package com.hihonor.faulttreeengine.model;

import java.util.List;
import java.util.Map;

/**
 * Class to hold Node Rules
 *
 */
public class NodeRule extends Rule {

    /**
     * type node rule
     */
    private static final String NODE_RULE = "NodeRule";

    /**
     * class to hold logic expression
     */
    private LogicExpression mLogicExpression;

    /**
     * condition list
     */
    private List<OrLogic> mConditionList;

    /**
     * node info list
     */
    private List<NodeInfo> mNodeInfoList;

    /**
     * params map
     */
    private Map<String, Param> mParamMap;

    /**
     * gets out condition list
     *
     * @return list or logics
     */
    public List<OrLogic> getConditionList() {
        // Returns the stored list by reference; it is null until set.
        return mConditionList;
    }

    /**
     * setter functions
     *
     * @param conditionList list
     */
    public void setConditionList(List<OrLogic> conditionList) {
        this.mConditionList = conditionList;
    }

    /**
     * gets out param map
     *
     * @return Map String and Param
     */
    public Map<String, Param> getParamMap() {
        // Returns the stored map by reference; it is null until set.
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
     * gets out node info list
     *
     * @return List NodeInfo
     */
    public List<NodeInfo> getNodeInfoList() {
        return mNodeInfoList;
    }

    /**
     * setter functions
     *
     * @param nodeInfoList List NodeInfo
     */
    public void setNodeInfoList(List<NodeInfo> nodeInfoList) {
        // The list is kept by reference, not copied.
        this.mNodeInfoList = nodeInfoList;
    }

    /**
     * getter functions
     *
     * @return LogicExpression
     */
    public LogicExpression getLogicExpression() {
        return mLogicExpression;
    }

    /**
     * setter functions
     *
     * @param logicExpression LogicExpression
     */
    public void setLogicExpression(LogicExpression logicExpression) {
        this.mLogicExpression = logicExpression;
    }

    @Override
    public String getRuleType() {

        // Every NodeRule reports the same fixed type string, whatever its configured mType.
        return NODE_RULE;
    }

    /**
     * Class technique filed of Logical expression
     *
     */
    public static class LogicExpression {

        /**
         * result
         */
        private String mRet;

        /**
         * type
         */
        private String mType;
        /**
         * Holds the expression text as a plain string; this class never parses it.
         */
        private String mExpress;

        /**
         * gets out ret
         *
         * @return String
         */
        public String getRet() {
            return mRet;
        }

        /**
         * setter
         *
         * @param ret ret
         */
        public void setRet(String ret) {
            this.mRet = ret;
        }

        /**
         * gets out type
         *
         * @return String
         */
        public String getType() {
            return mType;
        }

        /**
         * setter
         *
         * @param type type
         */
        public void setType(String type) {
            this.mType = type;
        }

        /**
         * gets out Express
         *
         * @return String
         */
        public String getExpress() {
            return mExpress;
        }

        /**
         * setter
         *
         * @param express express
         */
        public void setExpress(String express) {
            this.mExpress = express;
        }
    }
}
