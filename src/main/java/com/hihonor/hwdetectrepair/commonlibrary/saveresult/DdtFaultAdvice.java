/*
 * Holds one fault description with its advice text, read back through getters; the fault, advice
 * and repair ids and the level have no setters, so they stay at their defaults of empty strings
 * and zero.
 */
package com.hihonor.hwdetectrepair.commonlibrary.saveresult;

public class DdtFaultAdvice {
    private String mFault = "";
    private String mAdvice = "";
    private String mFaultId = "";
    private String mAdviceId = "";
    private String mRepairId = "";
    private int mLevel = 0;

    public DdtFaultAdvice(String fault, String advice) {
        mFault = fault;
        mAdvice = advice;
    }

    public String getFault() {
        return mFault;
    }

    public String getAdvice() {
        return mAdvice;
    }

    public int getLevel() {
        return mLevel;
    }

    public String getFaultId() {
        return mFaultId;
    }

    public String getAdviceId() {
        return mAdviceId;
    }

    public String getRepairId() {
        return mRepairId;
    }
}
