/*
 * Collects the ids of the nodes that make up one cut set or sequence, in the order add is called,
 * keeping duplicates; getEvents returns that same list, not a copy.
 */
package com.hihonor.faulttreeengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * cutset/seq的实体类，代表cutset/seq的信息
 *
 */
public class CutSet {
    private static final int INIT_LIST_SIZE = 10;
    // cutset或者seq所包含的节点id列表
    private List<String> mEvents;

    public CutSet() {
        mEvents = new ArrayList<String>(INIT_LIST_SIZE);
    }

    public void add(String str) {
        if (mEvents != null) {
            mEvents.add(str);
        }
    }

    public List<String> getEvents() {
        return mEvents;
    }
}
