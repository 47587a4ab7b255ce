/*
 * Combines a list of OrRuleSingle results with logical OR into one flag that says whether the
 * repair statement for an event id should run.
 */
package com.hihonor.faulttreeengine.model;

import java.util.List;

/**
 * EventRule
 *
 */
public class EventRule {
    //节点的ID
    private String mEventId;
    //规则最终的结果，是否需要执行修复语句
    private boolean mIsRuleResult;
    //或者关系规则列表
    private List<OrRuleSingle> mRuleList;

    public EventRule() {
        /*default construct*/
        mIsRuleResult = false;
    }

    public String getEventId() {
        return mEventId;
    }

    public void setEventId(String mEventId) {
        this.mEventId = mEventId;
    }

    public boolean isRuleResult() {
        return mIsRuleResult;
    }

    public void setRuleResult(boolean mIsRuleResult) {
        this.mIsRuleResult = mIsRuleResult;
    }

    public List<OrRuleSingle> getRuleList() {
        return mRuleList;
    }

    public void setRuleList(List<OrRuleSingle> mRuleList) {
        this.mRuleList = mRuleList;
    }

    /**
     * 逻辑或关系，每一个子规则做与判断，获取最终的结果
     */
    public boolean checkResult() {
        // Every item is evaluated, and the flag is only ever raised here. Once true, it stays true
        // across calls until setRuleResult(false), and an empty list returns the flag unchanged.
        for (OrRuleSingle item : mRuleList) {
            if (item.getResult()) {
                mIsRuleResult = true;
            }
        }
        return mIsRuleResult;
    }
}
