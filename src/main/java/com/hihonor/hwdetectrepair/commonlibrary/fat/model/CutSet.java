/*
 * Collects event strings in insertion order in a list created empty at construction; getEvents
 * returns that same list, not a copy.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

import java.util.ArrayList;
import java.util.List;

public class CutSet {
    private static final int INIT_LIST_SIZE = 10;
    private List<String> mEvents;

    public CutSet() {
        mEvents = new ArrayList<>(INIT_LIST_SIZE);
    }

    public void add(String event) {
        if (mEvents != null) {
            mEvents.add(event);
        }
    }

    public List<String> getEvents() {
        return mEvents;
    }
}
