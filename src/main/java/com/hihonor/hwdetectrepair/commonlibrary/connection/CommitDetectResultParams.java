/*
 * Holds the values for one detection-result upload as a mutable bean. The transaction id is fixed
 * by the constructor. Every other field starts at null or zero and is filled through its setter
 * before the getters are read.
 */
package com.hihonor.hwdetectrepair.commonlibrary.connection;

/**
 * 上传侦测结果请求参数
 *
 */
public class CommitDetectResultParams {
    /**
     * Set only by the constructor and never reassigned, so one instance stays bound to a single
     * transaction.
     */
    private String mTransId;
    private String mStartTime;
    private String mCloseTime;
    private String mFileName;
    private String mUploadFilePath;
    private String mType;
    /**
     * An int rather than a String like the other codes, so an unset value reads back as 0, not
     * null.
     */
    private int mDetectType;
    private String mOperate;
    private String mHandleType;
    private String mFaultCode;
    /**
     * Defaults to 0 until setTotalTime is called; the class does no unit conversion, so callers
     * must agree on the unit.
     */
    private long totalTime;

    public CommitDetectResultParams(String transId) {
        this.mTransId = transId;
    }

    public String getTransId() {
        return mTransId;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public String getCloseTime() {
        return mCloseTime;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getUploadFilePath() {
        return mUploadFilePath;
    }

    public String getType() {
        return mType;
    }

    public int getDetectType() {
        return mDetectType;
    }

    public String getOperate() {
        return mOperate;
    }

    public void setStartTime(String startTime) {
        this.mStartTime = startTime;
    }

    public void setCloseTime(String closeTime) {
        this.mCloseTime = closeTime;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public void setUploadFilePath(String uploadFilePath) {
        this.mUploadFilePath = uploadFilePath;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public void setDetectType(int detectType) {
        this.mDetectType = detectType;
    }

    public void setOperate(String operate) {
        this.mOperate = operate;
    }

    public void setHandleType(String handleType) {
        mHandleType = handleType;
    }

    public void setFaultCode(String faultCode) {
        mFaultCode = faultCode;
    }

    public String getHandleType() {
        return mHandleType;
    }

    public String getFaultCode() {
        return mFaultCode;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public long getTotalTime() {
        return totalTime;
    }
}
