package com.hihonor.hwdetectrepair.commonlibrary.fat;

import com.hihonor.hwdetectrepair.commonlibrary.fat.model.FaultItem;

import java.util.List;

/**
 * get mFaultItemList to judge repair item and get Suggestions.
 */

public class FatRepairDes {
    private List<FaultItem> mFaultItemList;

    /**
     * set FaultItemList
     *
     * @param faultlist faultItemList
     */
    public void setFaultItemsList(List<FaultItem> faultlist) {
        this.mFaultItemList = faultlist;
    }

    /**
     * get the resolution suggestions of the fault item with the given id
     *
     * @param suggestions fault item id
     * @return faultItems faultItems
     */
    public List<String> getRepairDes(String suggestions) {
        // Returns null when the list is unset or no item matches.
        List<String> faultItems = null;

        if (mFaultItemList != null) {
            for (FaultItem faultItem : mFaultItemList) {
                // suggestions must not be null, or a NullPointerException is thrown once the list
                // holds items. The last matching item wins.
                if (faultItem != null && suggestions.equals(faultItem.getFaultItemId())) {
                    faultItems = faultItem.getResolutionSuggestions();
                }
            }
        }
        return faultItems;
    }
}
