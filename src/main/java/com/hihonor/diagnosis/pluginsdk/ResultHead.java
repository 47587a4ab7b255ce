/*
 * Carries the header of a detection result, which describes the tested device and the run:
 * platform, board, serial, detection mode, product, build, root state, tool and fault-tree
 * versions, test duration and repair mode. It is a plain holder in which each field is a string
 * with its own getter and setter, and no checks or conversions link one field to another.
 */
package com.hihonor.diagnosis.pluginsdk;

/**
 * 检测结果头部信息：描述被检测设备相关信息
 *
 */
public class ResultHead {
    /**
     * 平台 例如：mt6782
     */
    private String mPlatform;

    /**
     * 单板名称 例如：YAL-TL00
     */
    private String mBoardName;

    /**
     * SN信息
     */
    private String mSnInfo;

    /**
     * 检测方式 SELF TOOLS
     */
    private String mDetectType;

    /**
     * 产品名称
     */
    private String mProductName;

    /**
     * 版本号
     */
    private String mBuildNumber;

    /**
     * root状态：root、unroot
     */
    private String mRootStatus;

    /**
     * 工具版本
     */
    private String mAppVersion;

    /**
     * 故障树版本
     */
    private String mFaultTreeVersion;

    /**
     * 测试总时长，单位：秒
     */
    private String mTestDurationTime;

    /**
     * 修复方式
     */
    private String mRepairMode;

    /**
     * Every field starts as "", so a header that is never filled still returns empty strings
     * rather than null; a setter given null does store null.
     */
    public ResultHead() {
        this.mPlatform = "";
        this.mBoardName = "";
        this.mSnInfo = "";
        this.mDetectType = "";
        this.mProductName = "";
        this.mBuildNumber = "";
        this.mRootStatus = "";
        this.mAppVersion = "";
        this.mTestDurationTime = "";
        this.mFaultTreeVersion = "";
        this.mRepairMode = "";
    }

    public String getPlatform() {
        return mPlatform;
    }

    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    public String getBoardName() {
        return mBoardName;
    }

    public void setBoardName(String boardName) {
        this.mBoardName = boardName;
    }

    public String getSnInfo() {
        return mSnInfo;
    }

    public void setSnInfo(String snInfo) {
        this.mSnInfo = snInfo;
    }

    public String getDetectType() {
        return mDetectType;
    }

    /**
     * Any string is accepted; the SELF and TOOLS values named on the field are not enforced.
     */
    public void setDetectType(String detectType) {
        this.mDetectType = detectType;
    }

    public String getProductName() {
        return mProductName;
    }

    public void setProductName(String productName) {
        this.mProductName = productName;
    }

    public String getBuildNumber() {
        return mBuildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        this.mBuildNumber = buildNumber;
    }

    public String getRootStatus() {
        return mRootStatus;
    }

    /**
     * The root and unroot values named on the field are not checked; any text is stored as given.
     */
    public void setRootStatus(String rootStatus) {
        this.mRootStatus = rootStatus;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String appVersion) {
        this.mAppVersion = appVersion;
    }

    public String getTestDurationTime() {
        return mTestDurationTime;
    }

    /**
     * The duration stays text in seconds, with no numeric parsing or range check here, so callers
     * format it themselves.
     */
    public void setTestDurationTime(String testDurationTime) {
        this.mTestDurationTime = testDurationTime;
    }

    public String getFaultTreeVersion() {
        return mFaultTreeVersion;
    }

    public void setFaultTreeVersion(String faultTreeVersion) {
        this.mFaultTreeVersion = faultTreeVersion;
    }

    public String getRepairMode() {
        return mRepairMode;
    }

    public void setRepairMode(String repairMode) {
        this.mRepairMode = repairMode;
    }
}
