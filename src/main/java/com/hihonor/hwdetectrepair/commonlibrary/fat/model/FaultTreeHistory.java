package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

import java.util.List;

/**
 * Special historical record
 *
 */
public class FaultTreeHistory {
    /**
     * Record of one fault tree's outcome with the events that led to it.
     */
    private String mFaultTreeId;
    private boolean mIsResult;
    private List<Event> mFaultEventList;

    /**
     * get fault tree id
     *
     * @return fault tree id
     */
    public String getFaultTreeId() {
        return mFaultTreeId;
    }

    /**
     * set fault tree id
     *
     * @param faultTreeId fault tree id
     */
    public void setFaultTreeId(String faultTreeId) {
        mFaultTreeId = faultTreeId;
    }

    /**
     * get isResult
     *
     * @return isResult
     */
    public boolean getResult() {
        return mIsResult;
    }

    /**
     * set isResult
     *
     * @param isResult isResult
     */
    public void setResult(boolean isResult) {
        mIsResult = isResult;
    }

    /**
     * set fault history event
     *
     * @param event fault history event
     */
    public void setFaultEvent(List<Event> event) {
        // Stores the caller's list as is. The class has no getter for it.
        mFaultEventList = event;
    }
}
