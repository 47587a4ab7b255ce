/*
 * Answers lookups on a FaultItem list by fault item id, returning either the whole item or just
 * its resolution suggestions.
 */
package com.hihonor.faulttreeengine.model;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * FAT suggestion info
 *
 */
public class FatSuggestion {
    private List<FaultItem> mFaultItems;

    public void setFaultItemsList(List<FaultItem> faultItems) {
        mFaultItems = faultItems;
    }

    /**
     * get fault item by faultItemId
     */
    public Optional<FaultItem> getFaultItemById(String faultItemId) {
        // Returns the first item with that id, so when an id appears twice, the earlier item is
        // found.
        for (FaultItem item : mFaultItems) {
            if (faultItemId.equals(item.getFaultItemId())) {
                return Optional.ofNullable(item);
            }
        }
        return Optional.empty();
    }

    /**
     * get suggestion by faultItemId
     */
    public List<String> getResolutionSuggestion(String faultItemId) {
        // A null id gives an empty list but an unknown id gives null, and with duplicate ids the
        // last item's suggestions win.
        if (faultItemId == null) {
            return Collections.emptyList();
        }
        List<String> suggestions = null;
        for (FaultItem item : mFaultItems) {
            if (faultItemId.equals(item.getFaultItemId())) {
                suggestions = item.getResolutionSuggestions();
            }
        }
        return suggestions;
    }
}
