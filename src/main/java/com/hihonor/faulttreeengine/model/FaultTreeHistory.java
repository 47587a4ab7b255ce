/*
 * Records one fault-tree run: the tree id, a result flag and a list of events; the list has only a
 * setter and is kept by reference.
 */
package com.hihonor.faulttreeengine.model;

import java.util.List;

/**
 * FaultTreeHistory
 *
 */
public class FaultTreeHistory {
    private String mFaultTreeId;
    private boolean mIsResult;
    private List<Event> mFaultEventList;

    public String getFaultTreeId() {
        return mFaultTreeId;
    }

    public void setFaultTreeId(String mFaultTreeId) {
        this.mFaultTreeId = mFaultTreeId;
    }

    public boolean getResult() {
        return mIsResult;
    }

    public void setResult(boolean mIsResult) {
        this.mIsResult = mIsResult;
    }

    public void setFaultEvent(List<Event> mFaultEventList) {
        this.mFaultEventList = mFaultEventList;
    }
}
