package com.hihonor.faulttreeengine.model;

/**
 * This class used for event rule which contains condition of code rule to check.
 */
public class CodeRule extends Rule {
    /**
     * Returned by getRuleType to tell code rules apart from the other rule kinds.
     */
    private static final String CODE_RULE = "CodeRule";

    private CodeItem mCodeItem;

    private String mUserDefinedInfoItem;

    public CodeItem getCodeItem() {
        return mCodeItem;
    }

    public void setCodeItem(CodeItem codeItem) {
        mCodeItem = codeItem;
    }

    public String getUserDefinedInfoItem() {
        return mUserDefinedInfoItem;
    }

    public void setUserDefinedInfoItem(String userDefinedInfoItem) {
        mUserDefinedInfoItem = userDefinedInfoItem;
    }

    @Override
    public String getRuleType() {
        return CODE_RULE;
    }

    /**
     * Defines the structure of code items.
     *
     */
    public static class CodeItem {
        private String mId;

        public String getId() {
            return mId;
        }

        public void setId(String id) {
            mId = id;
        }
    }
}
