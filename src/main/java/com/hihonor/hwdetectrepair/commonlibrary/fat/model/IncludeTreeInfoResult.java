package com.hihonor.hwdetectrepair.commonlibrary.fat.model;

import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.FaultTrees;

import java.util.List;

/**
 * include tree info result
 *
 */
public class IncludeTreeInfoResult {
    /**
     * Plain holder pairing normal detection results with fault tree info; either may be null until
     * set.
     */
    private List<DetectionNormalResult> mDetectionNormalResults;

    private FaultTrees mFaultTrees;

    /**
     * get detection normal result
     *
     * @return detection normal results
     */
    public List<DetectionNormalResult> getDetectionNormalResults() {
        // Returns the stored list itself, not a copy.
        return mDetectionNormalResults;
    }

    /**
     * set detection normal result
     *
     * @param detectionNormalResults detection normal results
     */
    public void setDetectionNormalResults(List<DetectionNormalResult> detectionNormalResults) {
        mDetectionNormalResults = detectionNormalResults;
    }

    /**
     * get fault trees info
     *
     * @return fault trees info
     */
    public FaultTrees getFaultTrees() {
        return mFaultTrees;
    }

    /**
     * set fault trees info
     *
     * @param faultTrees fault trees info
     */
    public void setFaultTrees(FaultTrees faultTrees) {
        // The reference is kept as given.
        mFaultTrees = faultTrees;
    }
}
