/*
 * Holds a code rule: a CodeItem that carries only an id, plus a free-form user-defined info
 * string, with getRuleType naming the kind "CodeRule". Both fields stay null until their setters
 * run.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

public class CodeRule extends Rule {
    private static final String CODE_RULE = "CodeRule";
    private CodeItem mCodeItem;
    private String mUserDefinedInfoItem;

    public CodeItem getCodeItem() {
        return mCodeItem;
    }

    public void setCodeItem(CodeItem codeItem) {
        this.mCodeItem = codeItem;
    }

    public String getUserDefinedInfoItem() {
        return mUserDefinedInfoItem;
    }

    public void setUserDefinedInfoItem(String userDefinedInfoItem) {
        this.mUserDefinedInfoItem = userDefinedInfoItem;
    }

    @Override
    public String getRuleType() {
        return CODE_RULE;
    }

    /**
     * Wraps a single id string, which is null until setId runs.
     */
    public static class CodeItem {
        private String mId;

        public String getId() {
            return mId;
        }

        public void setId(String id) {
            this.mId = id;
        }
    }
}
