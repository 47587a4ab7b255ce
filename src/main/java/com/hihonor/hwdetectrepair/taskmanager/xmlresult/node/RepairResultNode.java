/*
 * Builds the root result XML node for a repair run. Callers fill the header fields through the
 * setters, then adapt() adds the header key/value nodes and after them one RepairItemResultNode
 * for each non-null RepairResult. The setters must run before adapt(), since addHeader() reads the
 * fields at that moment; any field left unset is passed to KeyValueNode as null. The root-status
 * flag is stored and exposed but never written by adapt().
 */
package com.hihonor.hwdetectrepair.taskmanager.xmlresult.node;

import com.hihonor.diagnosis.pluginsdk.RepairResult;
import com.hihonor.diagnosis.pluginsdk.XmlNode;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;

/**
 * 修复结果的节点
 *
 */
public class RepairResultNode extends XmlNode {
    private static final String TAG = "RepairResultNode";
    private static final String TAG_RESULT = "result";
    private static final String TAG_HEADER_BOARD_NAME = "boardName";
    private static final String TAG_HEADER_PLATFORM = "platform";

    private static final String TAG_HEADER_SN_INFO = "snInfo";
    private static final String TAG_HEADER_DETECT_TYPE = "detectType";
    private static final String TAG_HEADER_PRODUCT_NAME = "productName";
    private static final String TAG_HEADER_BUILD_NUMBER = "buildNumber";
    private static final String TAG_HEADER_UI_VERSION = "uiVersion";
    private static final String TAG_HEADER_TEST_DURATION_TIME = "testDurationTime";

    /**
     * Kept by reference as passed in; getDetectionResults returns this same list.
     */
    private List<RepairResult> mRepairResults;
    private String mPlatform;
    private String mBoardName;
    private String mSnInfo;
    private String mDetectType;
    private String mProductName;
    private String mBuildNumber;
    private boolean mIsRootStatus;
    private String mUiVersion;
    private String mTestDurationTime;

    public RepairResultNode(List<RepairResult> repairResults) {
        super(TAG_RESULT);
        mRepairResults = repairResults;
    }

    @Override
    public void adapt() {
        // Header nodes are added before any item node.
        addHeader();
        if (!NullUtil.isNull(mRepairResults)) {
            for (RepairResult result : mRepairResults) {
                // Null entries are skipped so the rest are still written; e.g. a list [a, null, b]
                // yields two testItem children.
                if (result == null) {
                    continue;
                }
                RepairItemResultNode detectItemResultNode = new RepairItemResultNode(result);
                addChild(detectItemResultNode);
            }
        }
    }

    /**
     * Adds header children in a fixed order: platform, boardName, optional snInfo, detectType,
     * productName, buildNumber, uiVersion, testDurationTime.
     */
    private void addHeader() {
        KeyValueNode platformNode = new KeyValueNode(TAG_HEADER_PLATFORM, mPlatform);
        addChild(platformNode);
        KeyValueNode boardNameNode = new KeyValueNode(TAG_HEADER_BOARD_NAME, mBoardName);
        addChild(boardNameNode);

        // snInfo is the only header field left out when NullUtil.isNull reports it empty; every
        // other field gets a node even when its value is null.
        if (!NullUtil.isNull(mSnInfo)) {
            KeyValueNode snInfoNode = new KeyValueNode(TAG_HEADER_SN_INFO, mSnInfo);
            addChild(snInfoNode);
        }
        KeyValueNode detectTypeNode = new KeyValueNode(TAG_HEADER_DETECT_TYPE, mDetectType);
        addChild(detectTypeNode);
        KeyValueNode productNameNode = new KeyValueNode(TAG_HEADER_PRODUCT_NAME, mProductName);
        addChild(productNameNode);
        KeyValueNode buildVersionNode = new KeyValueNode(TAG_HEADER_BUILD_NUMBER, mBuildNumber);
        addChild(buildVersionNode);
        KeyValueNode uiVersionNode = new KeyValueNode(TAG_HEADER_UI_VERSION, mUiVersion);
        addChild(uiVersionNode);
        KeyValueNode testDurationTime = new KeyValueNode(TAG_HEADER_TEST_DURATION_TIME, mTestDurationTime);
        addChild(testDurationTime);
    }

    public String getPlatform() {
        return mPlatform;
    }

    public void setPlatform(String mPlatform) {
        this.mPlatform = mPlatform;
    }

    public String getBoardName() {
        return mBoardName;
    }

    public void setBoardName(String mBoardName) {
        this.mBoardName = mBoardName;
    }

    public String getSnInfo() {
        return mSnInfo;
    }

    public void setSnInfo(String mSnInfo) {
        this.mSnInfo = mSnInfo;
    }

    public String getDetectType() {
        return mDetectType;
    }

    public void setDetectType(String mDetectType) {
        this.mDetectType = mDetectType;
    }

    public String getProductName() {
        return mProductName;
    }

    public void setProductName(String mProductName) {
        this.mProductName = mProductName;
    }

    public String getBuildNumber() {
        return mBuildNumber;
    }

    /**
     * The parameter name differs, but the value is the one written under buildNumber.
     */
    public void setBuildNumber(String mBuildVersion) {
        this.mBuildNumber = mBuildVersion;
    }

    public boolean isIsRootStatus() {
        return mIsRootStatus;
    }

    public void setIsRootStatus(boolean mIsRootStatus) {
        this.mIsRootStatus = mIsRootStatus;
    }

    public String getUiVersion() {
        return mUiVersion;
    }

    public void setUiVersion(String mUiVersion) {
        this.mUiVersion = mUiVersion;
    }

    public String getTestDurationTime() {
        return mTestDurationTime;
    }

    public void setTestDurationTime(String mTestDurationTime) {
        this.mTestDurationTime = mTestDurationTime;
    }

    /**
     * Returns the repair results list given to the constructor, not detection results.
     */
    public List<RepairResult> getDetectionResults() {
        return mRepairResults;
    }
}
