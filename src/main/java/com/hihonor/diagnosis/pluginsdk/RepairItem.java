/*
 * Holds one repair's outcome as strings: id, description, result, error number and associated
 * items. Id, description, result, error number and the combined associated items start as empty
 * strings. The success, fail and unsupport item strings start as null, so code reading those three
 * must allow for null until their setters run.
 */
package com.hihonor.diagnosis.pluginsdk;

public class RepairItem {

    private String mRepairId = "";
    private String mRepairDescription = "";
    private String mRepairResult = "";
    private String mErrorNo = "";
    private String mSuccessAssociatedItems;
    private String mFailAssociatedItems;
    private String mUnsupportAssociatedItems;
    private String mAssociatedItems = "";

    public String getRepairDescription() {
        return mRepairDescription;
    }

    public void setRepairDescription(String mRepairText) {
        this.mRepairDescription = mRepairText;
    }

    public String getRepairId() {
        return mRepairId;
    }

    public void setRepairId(String mRepairId) {
        this.mRepairId = mRepairId;
    }

    public String getRepairResult() {
        return mRepairResult;
    }

    public void setRepairResult(String mRepairResult) {
        this.mRepairResult = mRepairResult;
    }

    public String getErrorNo() {
        return mErrorNo;
    }

    public void setErrorNo(String mErrorNo) {
        this.mErrorNo = mErrorNo;
    }

    public String getSuccessAssociatedItems() {
        return mSuccessAssociatedItems;
    }

    public void setSuccessAssociatedItems(String successAssociatedItems) {
        this.mSuccessAssociatedItems = successAssociatedItems;
    }

    public String getFailAssociatedItems() {
        return mFailAssociatedItems;
    }

    public void setFailAssociatedItems(String failAssociatedItems) {
        this.mFailAssociatedItems = failAssociatedItems;
    }

    public String getUnsupportAssociatedItems() {
        return mUnsupportAssociatedItems;
    }

    public void setUnsupportAssociatedItems(String unsupportAssociatedItems) {
        this.mUnsupportAssociatedItems = unsupportAssociatedItems;
    }

    public String getAssociatedItems() {
        return mAssociatedItems;
    }

    public void setAssociatedItems(String associatedItems) {
        this.mAssociatedItems = associatedItems;
    }
}
