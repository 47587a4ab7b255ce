/*
 * Holds one decision rule: a logic string plus lists of time (continuity), scatter and unused-time
 * sub-rules. RuleDataUtils reads only the first entry of each list when it builds a
 * FaultToleranceData.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.stability.model;

import java.util.ArrayList;
import java.util.List;

// 稳定性算法设计需要基于离散性、连续性、自适应规则，该类则是定义和故障相关的数值
public class DecisionRule {

    private static final int DEFAULT_LIST_SIZE = 10;

    private String mLogic;

    private List<UnUsedTime> mUnUsedTimes;

    /**
     * Starts as an empty list while the other two lists start null, so getTimeRuleList is non-null
     * until a setter passes null.
     */
    private List<TimeRule> mTimeRuleList = new ArrayList<>(DEFAULT_LIST_SIZE);

    private List<ScatterRule> mScatterRuleList;

    /**
     * 设置逻辑判别
     *
     * @param logic 逻辑
     */
    public void setLogic(String logic) {
        this.mLogic = logic;
    }

    /**
     * 获取逻辑判别
     *
     * @return String
     */
    public String getLogic() {
        return mLogic;
    }

    /**
     * 设置类型判别-离散
     *
     * @param mScatterRule 离散规则
     */
    public void setScatterRule(List<ScatterRule> mScatterRule) {
        this.mScatterRuleList = mScatterRule;
    }

    /**
     * 设置连续性判别
     *
     * @param timeRuleList 连续性
     */
    public void setTimeRuleList(List<TimeRule> timeRuleList) {
        this.mTimeRuleList = timeRuleList;
    }

    public List<TimeRule> getTimeRuleList() {
        return mTimeRuleList;
    }

    public List<ScatterRule> getScatterRuleList() {
        return mScatterRuleList;
    }

    public void setUnUsedTime(List<UnUsedTime> unUsedTime) {
        this.mUnUsedTimes = unUsedTime;
    }

    public List<UnUsedTime> getUnUsedTime() {
        return mUnUsedTimes;
    }
}
