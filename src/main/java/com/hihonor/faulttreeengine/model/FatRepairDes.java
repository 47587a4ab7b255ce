/*
 * Looks up the resolution suggestions for a fault item id in a FaultItem list that is set through
 * setFaultItemsList.
 */
package com.hihonor.faulttreeengine.model;

import java.util.List;

/**
 * ftfat 故障对应的描述
 *
 */
public class FatRepairDes {
    private List<FaultItem> mFaultItemList;

    public void setFaultItemsList(List<FaultItem> faultItemList) {
        mFaultItemList = faultItemList;
    }

    /**
     * 遍历faultitems列表，获取faultid对应的描述
     */
    public List<String> getRepairDes(String faultItemId) {
        List<String> repairDes = null;
        // faultItemId has equals called on it, so it must not be null; the last matching item
        // wins, and no match returns null.
        for (FaultItem faultItem : mFaultItemList) {
            if (faultItemId.equals(faultItem.getFaultItemId())) {
                repairDes = faultItem.getResolutionSuggestions();
            }
        }
        return repairDes;
    }
}
