/*
 * Holds an event id and its OR rules; checkResult turns the result flag true when any rule reports
 * true.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

import java.util.List;

public class EventRule {
    private String mEventId;
    private boolean mIsRuleResult;
    private List<OrRuleSingle> mRuleList;

    public EventRule() {
        mIsRuleResult = false;
    }

    public String getEventId() {
        return mEventId;
    }

    public void setEventId(String eventId) {
        this.mEventId = eventId;
    }

    public boolean isRuleResult() {
        return mIsRuleResult;
    }

    public void setRuleResult(boolean ruleResult) {
        this.mIsRuleResult = ruleResult;
    }

    public List<OrRuleSingle> getRuleList() {
        return mRuleList;
    }

    public void setRuleList(List<OrRuleSingle> ruleList) {
        this.mRuleList = ruleList;
    }

    /**
     * Check result
     *
     * @return boolean has true, else false
     */
    public boolean checkResult() {
        // The flag is only ever set here, never cleared, so a true from an earlier call persists
        // until setRuleResult(false), and an empty list returns the current flag. mRuleList must
        // be set first.
        for (OrRuleSingle orRule : mRuleList) {
            if (orRule.getResult()) {
                mIsRuleResult = true;
            }
        }
        return mIsRuleResult;
    }
}
