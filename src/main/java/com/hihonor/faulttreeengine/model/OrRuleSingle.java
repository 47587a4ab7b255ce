package com.hihonor.faulttreeengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder pairing a rule name and a name list with a boolean result.
 */
public class OrRuleSingle {

    /**
     *
     * Rule
     */
    private String mRuleName;

    /**
     * List of Rule names
     */
    private List<String> mRuleNames;

    /**
     * Result of rules.
     */
    private boolean mIsResult;

    /**
     * Type
     */
    private String mType;

    /**
     * The name list starts empty rather than null, so getRuleNames is non-null unless the setter
     * is given null.
     */
    public OrRuleSingle() {
        mRuleNames = new ArrayList<>();
        mIsResult = false;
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
     * setter functions
     *
     * @param type String
     */
    public void setType(String type) {
        this.mType = type;
    }

    /**
     * gets out rule name
     *
     * @return String
     */
    public String getRuleName() {
        return mRuleName;
    }

    /**
     * setter functions
     *
     * @param ruleName String
     */
    public void setRuleName(String ruleName) {
        this.mRuleName = ruleName;
    }

    /**
     * gets out result
     *
     * @return boolean
     */
    public boolean getResult() {
        return mIsResult;
    }

    /**
     * setter functions
     *
     * @param result boolean
     */
    public void setResult(boolean result) {
        this.mIsResult = result;
    }

    /**
     * List of rule names
     *
     * @return List
     */
    public List<String> getRuleNames() {
        // Returns the live list; names added through it are kept here.
        return mRuleNames;
    }

    /**
     * setter functions
     *
     * @param ruleNames List String
     */
    public void setRuleNames(List<String> ruleNames) {
        // Replaces the list by reference and accepts null.
        this.mRuleNames = ruleNames;
    }

}
