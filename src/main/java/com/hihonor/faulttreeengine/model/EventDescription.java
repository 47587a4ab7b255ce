/*
 * Maps a fault item id to its resolution suggestions, using a FaultItem list that must be set
 * before getDescription is called.
 */
package com.hihonor.faulttreeengine.model;

import java.util.List;

/**
 * ftfat 返回的故障的描述
 *
 */
public class EventDescription {
    private List<FaultItem> mFaultItems;

    public void setFaultItemsList(List<FaultItem> faultItemList) {
        mFaultItems = faultItemList;
    }

    /**
     * 根据故障ID获取对应的故障描述
     */
    public List<String> getDescription(String faultItemId) {
        // There is no early exit: if several items share the id, the last one's suggestions are
        // returned, and no match or a null id gives null.
        List<String> result = null;
        for (FaultItem item : mFaultItems) {
            if (faultItemId != null && faultItemId.equals(item.getFaultItemId())) {
                result = item.getResolutionSuggestions();
            }
        }
        return result;
    }
}
