package com.hihonor.hwdetectrepair.commonlibrary.saveresult;

import java.util.List;

/**
 * Store detection results.
 *
 */
public class SelfDetectResult extends WhitelistItem {

    /**
     * Labels written before each value in toString; the order of appends fixes the order of
     * sections in the dump.
     */
    private static final String HANDLER_ACTION_STR = "handleAction:";

    private static final String CLICK_MORE_STR = "clickMore:";

    private static final String HANDLE_TYPE_STR = "HandleType:";

    private static final String FAULT_ID_STR = "faultId:";

    private static final String ADVISE_ID_STR = "adviseId:";

    private static final String FAULT_DES_STR = "faultDes:";

    private static final String ADVISE_DES_STR = "adviseDes:";

    /**
     * START_STR and END_STR wrap the whole dump so it reads as a single comment-like block.
     */
    private static final String START_STR = "/*start:";

    private static final String END_STR = " end.*/  ";

    private static final String REPAIR_ID_STR = "repairIds:";

    private static final String FAULT_LIST_STR = "mFaultExtraDataList:";

    private static final String ADVICE_LIST_STR = "mAdviceExtraDataList:";

    private static final String CHECKED_STATE_STR = "checkedState:";

    /**
     * Initial capacity only; the StringBuffer grows as values are appended.
     */
    private static final int STRING_BUFFER_SIZE = 16;

    /**
     * Written after every list element, the last one included, so ["a","b"] renders as "a,b,".
     */
    private static final String SEPARATOR_COMMA = ",";

    /**
     * Integer fault description; it is only stored and printed in this class, and it stays 0 until
     * setFaultDes is called.
     */
    protected int mFaultDes;

    protected int mAdviseDes;

    /**
     * Stays 0 until setCheckedState is called; it is printed in toString but not in toJsonString.
     */
    protected int mCheckedState;

    /**
     * Free-form state string with a plain getter and setter; neither text form prints it.
     */
    protected String mState;

    /**
     * All four parent values start null; toString then prints "null" for them.
     */
    public SelfDetectResult() {
        super(null, null, null, null);
    }

    /**
     * Constructor.
     *
     * @param handleType Handling type
     * @param handleAction Handling action
     * @param clickMore Click more operation
     * @param faultDescriptionId Fault ID
     */
    public SelfDetectResult(String handleType, String handleAction, String clickMore,
        String faultDescriptionId) {
        // The parent constructor takes the fault ID first, while this constructor takes it last,
        // so the arguments are reordered here.
        super(faultDescriptionId, handleType, handleAction, clickMore);
    }

    /**
     * Sets the recommended data for fault detection.
     *
     * @param recoId Suggestion ID
     * @param repairIds Repair ID
     * @param faultInfo Fault information
     * @param recoInfo Fault suggestion information
     */
    public void setSelfDetectResultData(String recoId, List<String> repairIds, List<String> faultInfo,
        List<String> recoInfo) {
        // The lists are stored as references, not copied, so later changes the caller makes to
        // them appear in toString.
        mRepairSuggestionId = recoId;
        mRepairIds = repairIds;
        mFaultExtraDataList = faultInfo;
        mAdviceExtraDataList = recoInfo;
    }

    /**
     * Obtains the fault description.
     *
     * @return int fault description
     */
    public int getFaultDes() {
        return mFaultDes;
    }

    /**
     * Sets the fault description.
     *
     * @param faultDes Fault description
     */
    public void setFaultDes(int faultDes) {
        this.mFaultDes = faultDes;
    }

    /**
     * Obtains the advice description.
     *
     * @return int
     */
    public int getAdviseDes() {
        return mAdviseDes;
    }

    /**
     * Sets the advice description.
     *
     * @param adviseDes Advice description
     */
    public void setAdviseDes(int adviseDes) {
        mAdviseDes = adviseDes;
    }

    /**
     * Returns 0 until setCheckedState has been called.
     */
    public int getCheckedState() {
        return mCheckedState;
    }

    public String getState() {
        return mState;
    }

    public void setState(String state) {
        mState = state;
    }

    /**
     * Sets the selection status.
     *
     * @param checkedState Selection status
     */
    public void setCheckedState(int checkedState) {
        this.mCheckedState = checkedState;
    }

    @Override
    public String toString() {
        // StringBuffer.append prints a null String field as "null", while a null list goes through
        // appendTmpString and prints as empty text.
        StringBuffer body = new StringBuffer(STRING_BUFFER_SIZE);
        // Each section is a label, its value and the platform line separator. The last list is
        // followed by END_STR and then one more separator.
        body.append(START_STR).append(FAULT_ID_STR).append(mFaultDescriptionId)
            .append(System.lineSeparator())
            .append(FAULT_DES_STR).append(mFaultDes).append(System.lineSeparator())
            .append(ADVISE_ID_STR).append(mRepairSuggestionId).append(System.lineSeparator())
            .append(ADVISE_DES_STR).append(mAdviseDes).append(System.lineSeparator())
            .append(CHECKED_STATE_STR).append(mCheckedState).append(System.lineSeparator())
            .append(HANDLER_ACTION_STR).append(mHandleAction).append(System.lineSeparator())
            .append(CLICK_MORE_STR).append(mClickMore).append(System.lineSeparator())
            .append(HANDLE_TYPE_STR).append(mHandleType).append(System.lineSeparator())
            .append(REPAIR_ID_STR).append(appendTmpString(mRepairIds)).append(System.lineSeparator())
            .append(FAULT_LIST_STR).append(appendTmpString(mFaultExtraDataList)).append(System.lineSeparator())
            .append(ADVICE_LIST_STR).append(appendTmpString(mAdviceExtraDataList))
            .append(END_STR).append(System.lineSeparator());
        return body.toString();
    }

    /**
     * Joins list elements, each followed by a comma. A null or empty list gives "", and a null
     * element prints as "null".
     */
    private String appendTmpString(List<String> srcList) {
        StringBuffer body = new StringBuffer(STRING_BUFFER_SIZE);
        if (srcList != null) {
            int length = srcList.size();
            for (int i = 0; i < length; i++) {
                body.append(srcList.get(i));
                body.append(SEPARATOR_COMMA);
            }
        }
        return body.toString();
    }

    /**
     * String of JSON format.
     *
     * @return JSON
     */
    public String toJsonString() {
        // String concatenation turns null IDs into "null". For example, faultId 847001007 with
        // nothing else set gives {faultId:847001007,faultDes:0,adviseDes:0,adviseId:null}.
        return "{faultId:" + mFaultDescriptionId
            + ",faultDes:" + mFaultDes
            + ",adviseDes:" + mAdviseDes
            + ",adviseId:" + mRepairSuggestionId + "}";
    }
}
