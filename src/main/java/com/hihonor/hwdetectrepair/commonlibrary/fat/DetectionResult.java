package com.hihonor.hwdetectrepair.commonlibrary.fat;

import java.io.Serializable;
import java.util.List;

/**
 * DetectionResult is a data container,
 * The data from resources will be packaged as this object.
 */

public class DetectionResult implements Serializable {
    /**
     * Replace type -1 marks a result whose replace type was never given; the no-argument
     * constructor uses it.
     */
    private static final int VALUE = -1;
    protected String mFaultDescriptionId = null;
    protected String mRepairSuggestionId = null;
    protected List<String> mRepairIds = null;
    protected int mReplaceType = VALUE;
    /**
     * The translation arrays are stored and returned by reference, with no copy made in either
     * direction.
     */
    protected int[] mFaultDescriptionTransArray = null;
    protected int[] mRepairSuggestionTransArray = null;
    /**
     * The two extra data lists have no initializer, so they are null until their setters run.
     */
    protected List<String> mFaultExtraDataList;
    protected List<String> mAdviceExtraDataList;
    protected String mFaultCustomAtrribute = null;

    /**
     * Constructor
     *
     * @param faultDes     faultDescriptionId
     * @param repairSug    repairSuggestionId
     * @param repairId     repairId
     * @param replacedType replacedType
     */
    public DetectionResult(String faultDes, String repairSug, List<String> repairId,
                           int replacedType) {
        this.mFaultDescriptionId = faultDes;
        this.mRepairIds = repairId;
        this.mRepairSuggestionId = repairSug;
        this.mReplaceType = replacedType;
    }

    /**
     * Constructor
     */
    public DetectionResult() {
        // Every reference field starts null and the replace type starts at -1.
        this(null, null, null, VALUE);
    }

    /**
     * get faultDescriptionId
     *
     * @return mFaultDescriptionId
     */
    public String getFaultDescriptionId() {
        return mFaultDescriptionId;
    }

    /**
     * set mFaultDescriptionId
     *
     * @param faultDescriptionId faultDescriptionId
     */
    public void setFaultDescriptionId(String faultDescriptionId) {
        this.mFaultDescriptionId = faultDescriptionId;
    }

    /**
     * get repairId
     *
     * @return mRepairIds
     */
    public List<String> getRepairId() {
        // May return null; callers must check before iterating.
        return mRepairIds;
    }

    /**
     * set repairId
     *
     * @param repairId repairId
     */
    public void setRepairId(List<String> repairId) {
        this.mRepairIds = repairId;
    }

    /**
     * get repairSuggestionId
     *
     * @return mRepairSuggestionId
     */
    public String getSuggestionId() {
        return mRepairSuggestionId;
    }

    /**
     * set repairSuggestionId
     *
     * @param suggestionId repairSuggestionId
     */
    public void setSuggestionId(String suggestionId) {
        this.mRepairSuggestionId = suggestionId;
    }

    /**
     * get mFaultExtraDataList
     *
     * @return mFaultExtraDataList
     */
    public List<String> getFaultExtraData() {
        return mFaultExtraDataList;
    }

    /**
     * set mFaultExtraDataList
     *
     * @param extraDataList mFaultExtraDataList
     */
    public void setFaultExtraData(List<String> extraDataList) {
        this.mFaultExtraDataList = extraDataList;
    }

    /**
     * get mAdviceExtraDataList
     *
     * @return mAdviceExtraDataList
     */
    public List<String> getAdviceExtraData() {
        return mAdviceExtraDataList;
    }

    /**
     * set mAdviceExtraDataList
     *
     * @param extraDataList extraDataList
     */
    public void setAdviceExtraData(List<String> extraDataList) {
        this.mAdviceExtraDataList = extraDataList;
    }

    /**
     * set mFaultDescriptionTransArray
     *
     * @param faultDes faultDes
     */
    public void setFaultDescriptionTransArray(int[] faultDes) {
        this.mFaultDescriptionTransArray = faultDes;
    }

    /**
     * set mRepairSuggestionTransArray
     *
     * @param repairSug repairSug
     */
    public void setRepairSuggestionTransArray(int[] repairSug) {
        this.mRepairSuggestionTransArray = repairSug;
    }

    /**
     * get mFaultDescriptionTransArray
     *
     * @return mFaultDescriptionTransArray
     */
    public int[] getFaultDescriptionTransArray() {
        return mFaultDescriptionTransArray;
    }

    /**
     * get mRepairSuggestionTransArray
     *
     * @return mRepairSuggestionTransArray
     */
    public int[] getRepairSuggestionTransArray() {
        return mRepairSuggestionTransArray;
    }

    /**
     * get mReplaceType
     *
     * @return mReplaceType
     */
    public int getReplaceType() {
        return mReplaceType;
    }

    /**
     * set mReplaceType
     *
     * @param type replaceType
     */
    public void setReplaceType(int type) {
        this.mReplaceType = type;
    }

    /**
     * get mFaultCustomAtrribute
     *
     * @return mFaultCustomAtrribute
     */
    public String getFaultCustomAttribute() {
        return mFaultCustomAtrribute;
    }

    /**
     * set mFaultCustomAtrribute
     *
     * @param faultCustomAtrribute FaultCustomAtrribute
     */
    public void setFaultCustomAttribute(String faultCustomAtrribute) {
        this.mFaultCustomAtrribute = faultCustomAtrribute;
    }
}
