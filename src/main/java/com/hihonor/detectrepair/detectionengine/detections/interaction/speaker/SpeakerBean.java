/*
 * Mutable record for one speaker under test. Name, parameter, display string and sort key are set
 * at construction, while state, detect result, fault id and advice id are set later by callers.
 * The natural ordering sorts speakers by their sort key.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.speaker;

/**
 * The bean of speaker detect
 *
 **/
public class SpeakerBean implements Comparable<SpeakerBean> {
    /**
     * speaker name
     */
    private String mSpeakerName;

    private String mParameter;

    private String mSpeakerStr;

    /**
     * sort key used to order speakers
     */
    private String mSort;

    /**
     * speaker detect result
     */
    private int mDetectResult;

    /**
     * A plain int kept apart from mDetectResult; neither value is range-checked here.
     */
    private int mSpeakerState;

    /**
     * fault id
     */
    private String mFaultId;

    /**
     * advice id
     */
    private String mAdviceId;

    public SpeakerBean(String speakerName, String sort) {
        // Parameter and speaker string start as empty strings, not null.
        this(speakerName, "", "", sort);
    }

    public SpeakerBean(String speakerName, String parameter, String speakerStr, String sort) {
        mSpeakerName = speakerName;
        mParameter = parameter;
        mSpeakerStr = speakerStr;
        mSort = sort;
    }

    public int getSpeakerState() {
        return mSpeakerState;
    }

    public void setSpeakerState(int speakerState) {
        mSpeakerState = speakerState;
    }

    public String getSpeakerStr() {
        return mSpeakerStr;
    }

    public String getSpeakerName() {
        return mSpeakerName;
    }

    public String getParameter() {
        return mParameter;
    }

    public String getSort() {
        return mSort;
    }

    public void setParameter(String parameter) {
        mParameter = parameter;
    }

    public int getDetectResult() {
        return mDetectResult;
    }

    public void setDetectResult(int detectResult) {
        mDetectResult = detectResult;
    }

    public String getFaultId() {
        return mFaultId;
    }

    public void setFaultId(String faultId) {
        mFaultId = faultId;
    }

    public String getAdviceId() {
        return mAdviceId;
    }

    public void setAdviceId(String adviceId) {
        mAdviceId = adviceId;
    }

    @Override
    public int compareTo(SpeakerBean bean) {
        // Plain String comparison, so keys sort by character and not by number: "10" comes before
        // "9". A null mSort on either side throws NullPointerException.
        return this.mSort.compareTo(bean.mSort);
    }
}
