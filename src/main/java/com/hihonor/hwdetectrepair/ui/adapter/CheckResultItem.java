/*
 * Adds to SelfDetectResult a view type for the list adapter and a list of child rows. The list
 * starts empty, and setNeedRepairFaults replaces it with the caller's own list object, not a copy.
 */
package com.hihonor.hwdetectrepair.ui.adapter;

import com.hihonor.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the detection result list: a detection result with its view type and, for the
 * customer repair group row, the faults gathered under it.
 */
public class CheckResultItem extends SelfDetectResult {
    private static final long serialVersionUID = 1L;

    private int mType;

    private List<CheckResultItem> mNeedRepairFaults = new ArrayList<>();

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public List<CheckResultItem> getNeedRepairFaults() {
        return mNeedRepairFaults;
    }

    public void setNeedRepairFaults(List<CheckResultItem> needRepairFaults) {
        mNeedRepairFaults = needRepairFaults;
    }
}
