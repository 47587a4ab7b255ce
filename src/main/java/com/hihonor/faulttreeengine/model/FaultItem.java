/*
 * A plain record for one fault item, with no logic of its own: its id, resolution suggestions, the
 * tree id and type it belongs to, and a user-defined string.
 */
package com.hihonor.faulttreeengine.model;

import java.util.List;

/**
 * FaultItem是ftfata文件的顶级元素项，并不属于故障树的内容，只是在故障树解析完成以后对应故障状态描述的补充
 *
 */
public class FaultItem {
    /**
     * The key matched with equals by the lookups in EventDescription, FatRepairDes and
     * FatSuggestion.
     */
    private String mFaultItemId;
    /**
     * Those lookups return this list by reference, so a caller that edits the returned list edits
     * this item.
     */
    private List<String> mResolutionSuggestions;
    private String mTreeId;
    private String mTreeType;
    private String mUserDefined;

    public String getTreeType() {
        return mTreeType;
    }

    public void setTreeType(String mTreeType) {
        this.mTreeType = mTreeType;
    }

    public String getFaultItemId() {
        return mFaultItemId;
    }

    public void setFaultItemId(String mFaultItemId) {
        this.mFaultItemId = mFaultItemId;
    }

    public List<String> getResolutionSuggestions() {
        return mResolutionSuggestions;
    }

    public void setResolutionSuggestions(List<String> mResolutionSuggestions) {
        this.mResolutionSuggestions = mResolutionSuggestions;
    }

    public String getTreeId() {
        return mTreeId;
    }

    public void setTreeId(String mTreeId) {
        this.mTreeId = mTreeId;
    }

    public String getUserDefined() {
        return mUserDefined;
    }

    public void setUserDefined(String mUserDefined) {
        this.mUserDefined = mUserDefined;
    }
}
