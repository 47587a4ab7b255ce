package com.hihonor.faulttreeengine.model;

import com.hihonor.faulttreeengine.FaultTreeResult;

import java.util.List;

/**
 * operation on the FaultTrees
 *
 */
public class FaultTrees {
    /**
     * fault tree list
     */
    private List<FaultTreeResult> faultTreeDetailsList;

    /**
     * gets out fault tree details list
     *
     * @return List
     */
    public List<FaultTreeResult> getFaultTreeDetailsList() {
        // Returns the stored list itself, so callers that change it change this object. It is null
        // until the setter is called.
        return faultTreeDetailsList;
    }

    /**
     * setter functions
     *
     * @param faultTreeDetailsList list
     */
    public void setFaultTreeDetailsList(List<FaultTreeResult> faultTreeDetailsList) {
        // Stores the caller's list by reference and does not copy it. Null is accepted.
        this.faultTreeDetailsList = faultTreeDetailsList;
    }
}
