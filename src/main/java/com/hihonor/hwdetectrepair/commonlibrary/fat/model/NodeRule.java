package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

import java.util.List;
import java.util.Map;

/**
 * NodeRule
 *
 */
public class NodeRule extends Rule {
    /**
     * Constant returned by getRuleType for every instance, no matter what setType set.
     */
    private static final String NODE_RULE = "NodeRule";

    /**
     * All collections below are held by reference and stay null until set; nothing here checks
     * that they agree with each other.
     */
    private List<NodeInfo> mNodeInfoList;

    private LogicExpression mLogicExpression;

    private List<OrLogic> mConditionList;

    /**
     * Parameters keyed by a string id, presumably the paramId used in conditions, but no lookup
     * happens here.
     */
    private Map<String, Param> mParamMap;

    /**
     * get orLogic condition list
     *
     * @return List
     */
    public List<OrLogic> getConditionList() {
        return mConditionList;
    }

    /**
     * set orLogic condition list
     *
     * @param conditionList List
     */
    public void setConditionList(List<OrLogic> conditionList) {
        mConditionList = conditionList;
    }

    /**
     * get param map
     *
     * @return Map
     */
    public Map<String, Param> getParamMap() {
        return mParamMap;
    }

    /**
     * set param map
     *
     * @param paramMap param map
     */
    public void setParamMap(Map<String, Param> paramMap) {
        mParamMap = paramMap;
    }

    /**
     * get node info list
     *
     * @return List
     */
    public List<NodeInfo> getNodeInfoList() {
        return mNodeInfoList;
    }

    /**
     * set node info list
     *
     * @param nodeInfoList List
     */
    public void setNodeInfoList(List<NodeInfo> nodeInfoList) {
        this.mNodeInfoList = nodeInfoList;
    }

    /**
     * get node logic expression
     *
     * @return logic expression
     */
    public LogicExpression getLogicExpression() {
        return mLogicExpression;
    }

    /**
     * set node logic expression
     *
     * @param logicExpression logic expression
     */
    public void setLogicExpression(LogicExpression logicExpression) {
        this.mLogicExpression = logicExpression;
    }

    @Override
    public String getRuleType() {
        // Fixed string that tells this rule kind apart; it does not use the RuleType enum.
        return NODE_RULE;
    }

    /**
     * LogicExpression
     *
     */
    public static class LogicExpression {
        /**
         * Plain holder for an expression string with its type and return value; nothing is parsed
         * or evaluated in this class.
         */
        private String mType;
        private String mExpress;
        private String mRet;

        /**
         * get logic expression ret
         *
         * @return expression ret
         */
        public String getRet() {
            return mRet;
        }

        /**
         * set logic expression ret
         *
         * @param ret expression ret
         */
        public void setRet(String ret) {
            mRet = ret;
        }

        /**
         * get logic expression type
         *
         * @return expression type
         */
        public String getType() {
            return mType;
        }

        /**
         * set logic expression type
         *
         * @param type expression type
         */
        public void setType(String type) {
            mType = type;
        }

        /**
         * get logic expression
         *
         * @return expression
         */
        public String getExpress() {
            return mExpress;
        }

        /**
         * set logic expression
         *
         * @param express expression
         */
        public void setExpress(String express) {
            mExpress = express;
        }
    }
}
