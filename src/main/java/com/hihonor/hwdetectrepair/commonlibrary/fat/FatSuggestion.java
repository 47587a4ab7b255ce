package com.hihonor.hwdetectrepair.commonlibrary.fat;

import com.hihonor.hwdetectrepair.commonlibrary.fat.model.FaultItem;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Fault item problem handling suggestions
 *
 */
public class FatSuggestion {
    private List<FaultItem> mFaultItems;

    /**
     * set faultItems list
     *
     * @param faultItems faultItems
     */
    public void setFaultItemsList(List<FaultItem> faultItems) {
        this.mFaultItems = faultItems;
    }

    /**
     * get fault item
     *
     * @param faultItemId fault item id
     * @return faultItem
     */
    public Optional<FaultItem> getFaultItemById(String faultItemId) {
        for (FaultItem item : mFaultItems) {
            if (faultItemId != null && faultItemId.equals(item.getFaultItemId())) {
                return Optional.of(item);
            }
        }
        return Optional.empty();
    }

    /**
     * get resolution suggestion
     *
     * @param faultItemId faultItemId
     * @return suggestion list
     */
    public List<String> getResolutionSuggestion(String faultItemId) {
        if (faultItemId == null) {
            return Collections.emptyList();
        }
        List<String> descList = null;
        for (FaultItem item : mFaultItems) {
            if (faultItemId.equals(item.getFaultItemId())) {
                descList = item.getResolutionSuggestions();
            }
        }
        return descList;
    }
}
