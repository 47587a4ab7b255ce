/*
 * Describes one fault level rule: its level and weight parsed from text, the alarm id it applies
 * to, a default flag and the decision rule used to judge it. RuleDataUtils skips default rules,
 * matches the alarm id against configured ids and reads getDecisionRule. WeightAlgorithm reads the
 * level and weight of the rule that RulesCheck returns.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.stability.model;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 故障等级数据处理
 */
public class FaultLevelRule {
    private static final String TAG = "FaultLevelRule";
    private static final int DEFAULT_LIST_SIZE = 10;
    private static final int DEFAULT_VALUE = 0;

    /**
     * True marks a rule that RuleDataUtils.getFaultCheckRule skips.
     */
    private boolean mIsDefaultFlag = false;

    /**
     * 故障等级
     */
    private int mFaultLevel;

    /**
     * 故障等级权重
     */
    private double mFaultLevelWeight;

    /**
     * BO规则
     */
    private List<DecisionRule> mDecisionRuleList = new ArrayList<>(DEFAULT_LIST_SIZE);

    /**
     * The single rule RuleDataUtils reads. The list above is stored separately and starts empty.
     */
    private DecisionRule mDecisionRule;

    private String mId;

    /**
     * 设置故障等级权重
     *
     * @param faultLevelWeight 故障等级权重
     */
    public void setFaultLevelWeight(String faultLevelWeight) {
        // Null input sets 0. An unparsable string leaves the previous value, which is 0.0 on a new
        // object. Example: "1.5" gives 1.5, while "abc" keeps the old weight.
        if (NullUtil.isNull(faultLevelWeight)) {
            mFaultLevelWeight = DEFAULT_VALUE;
        } else {
            try {
                mFaultLevelWeight = Double.parseDouble(faultLevelWeight);
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException");
            }
        }
    }

    /**
     * 设置故障等级
     *
     * @param faultLevel 故障等级
     */
    public void setFaultLevel(String faultLevel) {
        // Same rules as the weight: null gives level 0, and an unparsable string keeps the old
        // level.
        if (NullUtil.isNull(faultLevel)) {
            mFaultLevel = DEFAULT_VALUE;
        } else {
            try {
                mFaultLevel = Integer.parseInt(faultLevel);
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException");
            }
        }
    }

    /**
     * 设置 decisionRuleList
     *
     * @param decisionRuleList 决策规则列表
     */
    public void setDecisionRuleList(List<DecisionRule> decisionRuleList) {
        this.mDecisionRuleList = decisionRuleList;
    }

    public void setDecisionRule(DecisionRule decisionRule) {
        this.mDecisionRule = decisionRule;
    }

    public void setDefaultFlag(boolean defaultFlag) {
        this.mIsDefaultFlag = defaultFlag;
    }

    /**
     * RuleDataUtils compares this id by equals with the configured alarm ids.
     */
    public void setAlarmId(String id) {
        this.mId = id;
    }

    public boolean isDefaultFlag() {
        return mIsDefaultFlag;
    }

    /**
     * 获取故障等级
     *
     * @return int
     */
    public int getFaultLevel() {
        return mFaultLevel;
    }

    /**
     * 获取故障等级权重
     *
     * @return double
     */
    public double getFaultLevelWeight() {
        return mFaultLevelWeight;
    }

    /**
     * 获取决策规则列表
     *
     * @return {@link List<DecisionRule>}
     */
    public List<DecisionRule> getDecisionRuleList() {
        return mDecisionRuleList;
    }

    public DecisionRule getDecisionRule() {
        return mDecisionRule;
    }

    public String getAlarmId() {
        return mId;
    }
}
