package com.hihonor.hwdetectrepair.commonlibrary.fat;

import java.util.List;

/**
 * DetectionNormalResult is a data container,
 * The data from resources will be packaged as this object.
 */

public class DetectionNormalResult {
    private String mTreeId = null;
    /**
     * Tree type can be set but has no getter in this class.
     */
    private String mTreeType = null;
    private String mDefaultId = null;
    private List<String> mRepairIds = null;
    private List<String> mSuggestionIds = null;
    /**
     * Defaults to false until setResult is called.
     */
    private boolean mIsResult;
    private String mUserDefined;

    /**
     * Constructor
     *
     * @param defaultId defaultId
     * @param repairId  repairId
     */
    public DetectionNormalResult(String defaultId, List<String> repairId) {
        this.mDefaultId = defaultId;
        // The list is kept by reference; changes the caller makes to it stay visible through
        // getRepairIds.
        this.mRepairIds = repairId;
    }

    /**
     * Constructor
     */
    public DetectionNormalResult() {
        // With no arguments, the default id and repair ids stay null until the setters run.
        this(null, null);
    }

    /**
     * get isResult to judge normal is result
     *
     * @return isResult
     */
    public boolean isResult() {
        return mIsResult;
    }

    /**
     * get mUserDefined
     *
     * @return mUserDefined
     */
    public String getUserDefined() {
        return mUserDefined;
    }

    /**
     * set mUserDefined
     *
     * @param userDefined userDefined
     */
    public void setUserDefined(String userDefined) {
        this.mUserDefined = userDefined;
    }

    /**
     * set mIsResult
     *
     * @param result result
     */
    public void setResult(boolean result) {
        this.mIsResult = result;
    }

    /**
     * get normal defaultId
     *
     * @return mDefaultId
     */
    public String getDefaultId() {
        return mDefaultId;
    }

    /**
     * set default defaultId
     *
     * @param defaultId defaultId
     */
    public void setDefaultId(String defaultId) {
        this.mDefaultId = defaultId;
    }

    /**
     * get repair ids
     *
     * @return mRepairIds
     */
    public List<String> getRepairIds() {
        return mRepairIds;
    }

    /**
     * set repair repairId
     *
     * @param repairId repairId
     */
    public void setRepairIds(List<String> repairId) {
        this.mRepairIds = repairId;
    }

    /**
     * get mSuggestionIds
     *
     * @return mSuggestionIds
     */
    public List<String> getSuggestionIds() {
        return mSuggestionIds;
    }

    /**
     * set mSuggestionIds
     *
     * @param suggestionIds ids
     */
    public void setSuggestionIds(List<String> suggestionIds) {
        this.mSuggestionIds = suggestionIds;
    }

    /**
     * get treeId
     *
     * @return mTreeId
     */
    public String getTreeId() {
        return mTreeId;
    }

    /**
     * set setTreeId
     *
     * @param treeId treeId
     */
    public void setTreeId(String treeId) {
        this.mTreeId = treeId;
    }

    /**
     * set setTreeType
     *
     * @param treeType type
     */
    public void setTreeType(String treeType) {
        this.mTreeType = treeType;
    }
}
