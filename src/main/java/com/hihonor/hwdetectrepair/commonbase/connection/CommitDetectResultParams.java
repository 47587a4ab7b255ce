/*
 * Holds the values of one detection-result commit as a mutable bean. The transaction id is fixed
 * in the constructor and has no setter, while every other value is filled in through its setter
 * and read back through its getter. Nothing is checked, so unset strings read as null and the
 * detect type and total time read as 0.
 */
package com.hihonor.hwdetectrepair.commonbase.connection;

public class CommitDetectResultParams {
    private String mStartTime;

    private String mCloseTime;

    private String mFileName;

    private String mUploadFilePath;

    private String mType;

    private int mDetectType;

    private String mOperate;

    private String mHandleType;

    private String mFaultCode;

    private String mTransId;

    /**
     * Stays 0 until setTotalTime is called.
     */
    private long totalTime;

    /**
     * The transaction id is set only here, so an instance keeps one id for its whole life.
     */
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

    public void setStartTime(String mStartTime) {
        this.mStartTime = mStartTime;
    }

    public void setCloseTime(String mCloseTime) {
        this.mCloseTime = mCloseTime;
    }

    public void setFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public void setUploadFilePath(String mUploadFilePath) {
        this.mUploadFilePath = mUploadFilePath;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public void setDetectType(int mDetectType) {
        this.mDetectType = mDetectType;
    }

    public void setOperate(String mOperate) {
        this.mOperate = mOperate;
    }

    public void setHandleType(String mHandleType) {
        this.mHandleType = mHandleType;
    }

    public void setFaultCode(String mFaultCode) {
        this.mFaultCode = mFaultCode;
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
