package com.hihonor.faulttreeengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Class holding basic characteristics of Mcs
 *
 */
public class Mcs {

    /**
     *
     * Initial list size.
     */
    private static final int INIT_LIST_SIZE = 10;

    /**
     * List of Mcs entity.
     */
    private List<CutSet> mMcsItems = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * Starts with an empty cut-set list; items are added only through add().
     */
    public Mcs() {
    }

    /**
     * Get list of Mcs items.
     *
     * @return list of cut sets
     */
    public List<CutSet> getMcsItems() {
        // Returns the live list, so changes made through it affect this object.
        return mMcsItems;
    }

    /**
     * Add Mcs item
     *
     * @param mcsItem cut set to add
     */
    public void add(CutSet mcsItem) {
        // Null and duplicate cut sets are stored as given.
        mMcsItems.add(mcsItem);
    }
}
