/*
 * Wraps a list of FaultTreeDetails; the list starts null, and the setter stores the caller's list
 * itself, not a copy.
 */
package com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items;

import java.util.List;

/**
 * FaultTrees bean
 */

public class FaultTrees {
    private List<FaultTreeDetails> mFaultTreeDetailsList;

    public List<FaultTreeDetails> getFaultTreeDetailsList() {
        return mFaultTreeDetailsList;
    }

    public void setFaultTreeDetailsList(List<FaultTreeDetails> faultTreeDetailsList) {
        mFaultTreeDetailsList = faultTreeDetailsList;
    }
}
