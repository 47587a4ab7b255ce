/*
 * Holds one repair action: its id, a description and a result. The description and result start
 * empty, so they read as "" until set.
 */
package com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items;

/**
 * Repair item info
 */

public class RepairItem {
    private String mRepair = "";
    private String mRepairId = "";
    private String mResult = "";

    /**
     * ResultItem creates these keyed by repair id and fills the description and the result in
     * separate calls.
     */
    public RepairItem(String repairId) {
        mRepairId = repairId;
    }

    public String getRepair() {
        return mRepair;
    }

    public void setRepair(String repair) {
        mRepair = repair;
    }

    public String getRepairId() {
        return mRepairId;
    }

    public void setRepairId(String repairId) {
        mRepairId = repairId;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }
}
