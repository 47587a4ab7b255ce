package com.hihonor.hwdetectrepair.commonbase.base;

/**
 * Fault And Advice Element
 */
public class DdtFaultAdvice {
    /**
     * Empty-string defaults. The id fields and level are never set in the code shown, so they stay
     * "" and 0.
     */
    private String mFault = "";
    private String mAdvice = "";
    private String mFaultId = "";
    private String mAdviceId = "";
    private String mRepairId = "";
    private int mLevel = 0;

    /**
     * constructor
     *
     * @param fault
     * failed item
     * @param advice
     * failed advice
     */
    public DdtFaultAdvice(String fault, String advice) {
        // Stored as given; a null argument stays null, unlike the "" default.
        this.mFault = fault;
        this.mAdvice = advice;
    }

    /**
     * get fault description
     *
     * @return String
     */
    public String getFault() {
        return mFault;
    }

    /**
     * get advice description
     *
     * @return String
     */
    public String getAdvice() {
        return mAdvice;
    }

    /**
     * get fault level
     *
     * @return int
     */
    public int getLevel() {
        return mLevel;
    }

    /**
     * get FaultID
     *
     * @return faultId
     */
    public String getFaultId() {
        return mFaultId;
    }
    /**
     * get AdviceID
     *
     * @return adviceId
     */
    public String getAdviceId() {
        return mAdviceId;
    }
    /**
     * get repairID
     *
     * @return repairId
     */
    public String getRepairId() {
        return mRepairId;
    }
}
