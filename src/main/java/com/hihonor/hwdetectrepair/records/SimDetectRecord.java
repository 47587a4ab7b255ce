package com.hihonor.hwdetectrepair.records;

import java.util.ArrayList;
import java.util.List;

/**
 * SimDetectRecord
 */
public class SimDetectRecord {
    /**
     * Starting capacity of the repair id list only; it is not a limit on how many ids the list can
     * hold.
     */
    private static final int COLLECTION_DEFAULT_LENGTH = 10;

    private String mTitle;

    private String mContent;

    private String mFaultId;

    private String mFaultName;

    /**
     * Starts empty and never null unless setRepairIds is given null.
     */
    private List<String> mRepairIds = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);

    private String mSmartHandType;

    /**
     * Kept as text; no number parsing is done here.
     */
    private String mIgnoreMaxCount;

    private String mExtra;

    private String mTransactionId;

    /**
     * SimDetectRecord
     *
     * @param title title
     */
    public SimDetectRecord(String title) {
        this.mTitle = title;
    }

    /**
     * getTitle
     *
     * @return String s
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * setTitle
     *
     * @param mTitle mTitle
     */
    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * getContent
     *
     * @return String
     */
    public String getContent() {
        return mContent;
    }

    /**
     * setContent
     *
     * @param mContent mContent
     */
    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    /**
     * getFaultId
     *
     * @return String s
     */
    public String getFaultId() {
        return mFaultId;
    }

    /**
     * setFaultId
     *
     * @param mFaultId mFaultId
     */
    public void setFaultId(String mFaultId) {
        this.mFaultId = mFaultId;
    }

    /**
     * getFaultName
     *
     * @return String
     */
    public String getFaultName() {
        return mFaultName;
    }

    /**
     * setFaultName
     *
     * @param mFaultName mFaultName
     */
    public void setFaultName(String mFaultName) {
        this.mFaultName = mFaultName;
    }

    /**
     * getRepairIds
     *
     * @return List
     */
    public List<String> getRepairIds() {
        // Returns the list itself, not a copy, so callers that change it change this record.
        return mRepairIds;
    }

    /**
     * setRepairIds
     *
     * @param mRepairIds mRepairIds
     */
    public void setRepairIds(List<String> mRepairIds) {
        // Stores the caller's list by reference; no copy is made, so later changes by the caller
        // show up here.
        this.mRepairIds = mRepairIds;
    }

    /**
     * getSmartHandType
     *
     * @return String s
     */
    public String getSmartHandType() {
        return mSmartHandType;
    }

    /**
     * setSmartHandType
     *
     * @param mSmartHandType mSmartHandType
     */
    public void setSmartHandType(String mSmartHandType) {
        this.mSmartHandType = mSmartHandType;
    }

    /**
     * getExtra
     *
     * @return String s
     */
    public String getExtra() {
        return mExtra;
    }

    /**
     * setExtra
     *
     * @param mExtra mExtra
     */
    public void setExtra(String mExtra) {
        this.mExtra = mExtra;
    }

    /**
     * getIgnoreMaxCount
     *
     * @return String s
     */
    public String getIgnoreMaxCount() {
        return mIgnoreMaxCount;
    }

    /**
     * setIgnoreMaxCount
     *
     * @param mIgnoreMaxCount mIgnoreMaxCount
     */
    public void setIgnoreMaxCount(String mIgnoreMaxCount) {
        this.mIgnoreMaxCount = mIgnoreMaxCount;
    }

    /**
     * getTransactionId
     *
     * @return String s
     */
    public String getTransactionId() {
        return mTransactionId;
    }

    /**
     * setTransactionId
     *
     * @param mTransactionId mTransactionId
     */
    public void setTransactionId(String mTransactionId) {
        this.mTransactionId = mTransactionId;
    }

}
