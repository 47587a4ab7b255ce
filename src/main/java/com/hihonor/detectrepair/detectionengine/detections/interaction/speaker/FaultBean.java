/*
 * Immutable pair of a fault id and an advice id; both are set in the constructor and only read
 * after that.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.speaker;

/**
 * The bean of speaker detect
 *
 **/
public class FaultBean {
    private String mFaultId;
    private String mAdviceId;

    public FaultBean(String faultId, String adviceId) {
        mFaultId = faultId;
        mAdviceId = adviceId;
    }

    public String getFaultId() {
        return mFaultId;
    }

    public String getAdviceId() {
        return mAdviceId;
    }
}
