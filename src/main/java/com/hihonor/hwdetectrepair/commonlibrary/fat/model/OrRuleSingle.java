package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * OrRuleSingle
 *
 */
public class OrRuleSingle {
    /**
     * Initial capacity only.
     */
    private static final int INIT_LIST_SIZE = 10;

    private String mType;

    private String mRuleName;

    /**
     * Defaults to false until set.
     */
    private boolean mIsResult = false;

    /**
     * Starts as an empty list, but setRuleNames can replace it with null.
     */
    private List<String> mRuleNames = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * get the Including OrRule Single's type
     *
     * @return type
     */
    public String getType() {
        return mType;
    }

    /**
     * set the Including OrRule Single's type
     *
     * @param type type
     */
    public void setType(String type) {
        mType = type;
    }

    /**
     * get the Including OrRule Single's ruleName
     *
     * @return ruleName
     */
    public String getRuleName() {
        return mRuleName;
    }

    /**
     * set the Including OrRule Single's ruleName
     *
     * @param ruleName ruleName
     */
    public void setRuleName(String ruleName) {
        mRuleName = ruleName;
    }

    /**
     * get the Including OrRule Single's isResult
     *
     * @return isResult
     */
    public boolean getResult() {
        return mIsResult;
    }

    /**
     * set the Including OrRule Single's isResult
     *
     * @param isResult isResult
     */
    public void setResult(boolean isResult) {
        mIsResult = isResult;
    }

    /**
     * get list of ruleName
     *
     * @return list of ruleName
     */
    public List<String> getRuleNames() {
        return mRuleNames;
    }

    /**
     * set list of ruleName
     *
     * @param ruleNames list of ruleName
     */
    public void setRuleNames(List<String> ruleNames) {
        // Keeps the caller's list by reference.
        this.mRuleNames = ruleNames;
    }
}
