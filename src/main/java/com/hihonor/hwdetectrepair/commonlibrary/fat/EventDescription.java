package com.hihonor.hwdetectrepair.commonlibrary.fat;

import com.hihonor.hwdetectrepair.commonlibrary.fat.model.FaultItem;

import java.util.List;

/**
 * get ID to judge fault item and get SuggestionId.
 */

public class EventDescription {
    private List<FaultItem> mFaultItems;

    /**
     * set setFaultItemsList
     *
     * @param faultItems faultItems
     */
    public void setFaultItemsList(List<FaultItem> faultItems) {
        this.mFaultItems = faultItems;
    }

    /**
     * get the resolution suggestions of the fault item with the given id
     *
     * @param faultItemId faultItemId
     * @return faultItems faultItems
     */
    public List<String> getDescription(String faultItemId) {
        // Returns null when the list is unset, the id is null or nothing matches. If several items
        // share the id, the last match wins.
        List<String> faultItems = null;

        if (mFaultItems != null) {
            for (FaultItem faultItem : mFaultItems) {
                if (faultItemId != null && faultItemId.equals(faultItem.getFaultItemId())) {
                    faultItems = faultItem.getResolutionSuggestions();
                }
            }
        }
        return faultItems;
    }
}
