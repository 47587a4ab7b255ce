package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Mcs
 *
 */
public class Mcs {
    private static final int INIT_LIST_SIZE = 10;
    /**
     * Starts empty and is never replaced, so getMcsItems() is never null.
     */
    private List<CutSet> mMcsItems = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * get minimum cut sets
     *
     * @return minimum cut sets
     */
    public List<CutSet> getMcsItems() {
        // Live list; adding through it also changes this object.
        return mMcsItems;
    }

    /**
     * Add each smallest cut set to the collection.
     *
     * @param mcsItem each smallest cut set
     */
    public void add(CutSet mcsItem) {
        // No duplicate check; the same cut set can be added twice.
        mMcsItems.add(mcsItem);
    }
}
