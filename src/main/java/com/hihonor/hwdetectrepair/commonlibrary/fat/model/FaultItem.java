package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

import java.util.List;

/**
 * Correspond to the nodes inside the FaultItem node of the fault library configuration XML
 *
 */
public class FaultItem {
    /**
     * Plain holder for one FaultItem node; nothing is validated, and every field stays null until
     * its setter is called.
     */
    private String mFaultItemId;
    private String mTreeType;
    private String mTreeId;
    private String mUserDefined;
    /**
     * The list reference is stored and returned as given, so callers share it; the getter returns
     * null if the setter was never called.
     */
    private List<String> mResolutionSuggestions;

    /**
     * get type of the  FaultItem
     *
     * @return type of FaultItem
     */
    public String getTreeType() {
        return mTreeType;
    }

    /**
     * set type of FaultItem
     *
     * @param treeType type of the  FaultItem
     */
    public void setTreeType(String treeType) {
        mTreeType = treeType;
    }

    /**
     * get the id of the FaultItem
     *
     * @return id of the FaultItem
     */
    public String getFaultItemId() {
        return mFaultItemId;
    }

    /**
     * set the id of the FaultItem
     *
     * @param faultItemId id of the FaultItem
     */
    public void setFaultItemId(String faultItemId) {
        mFaultItemId = faultItemId;
    }

    /**
     * get resolution suggestions of FaultItem in the fault library configuration XML
     *
     * @return the resolution suggestions of FaultItem
     */
    public List<String> getResolutionSuggestions() {
        // May be null when no suggestions were set.
        return mResolutionSuggestions;
    }

    /**
     * set the resolution suggestions of FaultItem in the fault library configuration XML
     *
     * @param resolutionSuggestions the resolution suggestions of FaultItem
     */
    public void setResolutionSuggestions(List<String> resolutionSuggestions) {
        // Keeps the caller's list itself, so later changes to that list show through this item.
        mResolutionSuggestions = resolutionSuggestions;
    }

    /**
     * get the faulTree id of the FaultItem
     *
     * @return faulTree id of the FaultItem
     */
    public String getTreeId() {
        return mTreeId;
    }

    /**
     * set the faulTree id of the FaultItem
     *
     * @param treeId faulTree id of the FaultItem
     */
    public void setTreeId(String treeId) {
        // Only the tree id is stored here; nothing in this class checks it against any FaultTree.
        mTreeId = treeId;
    }

    /**
     * get the user define of the FaultItem
     *
     * @return user define of FaultItem
     */
    public String getUserDefined() {
        return mUserDefined;
    }

    /**
     * set the user define of the FaultItem
     *
     * @param userDefined the user define of the FaultItem
     */
    public void setUserDefined(String userDefined) {
        mUserDefined = userDefined;
    }
}
