/*
 * Forms the root result element of a detection report. XmlResultManager fills its header fields
 * through the setters before calling adapt(). adapt() first emits the header as key/value child
 * elements in a fixed order, then one testItem child for each non-null DetectionResult. Some
 * header elements are conditional: snInfo depends on NullUtil, the three SN elements depend on the
 * field-detect flag, and lockDetectConfig appears only when its version is non-null.
 */
package com.hihonor.hwdetectrepair.taskmanager.xmlresult.node;

import com.hihonor.diagnosis.pluginsdk.DetectionResult;
import com.hihonor.diagnosis.pluginsdk.XmlNode;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;

/**
 * This is the node of detection result
 *
 */
public class DetectionResultNode extends XmlNode {
    private static final String TAG = "DetectionResultNode";

    /**
     * The root element name; the header and item elements all become its children.
     */
    private static final String TAG_RESULT = "result";

    private static final String TAG_HEADER_PLATFORM = "platform";

    private static final String TAG_HEADER_BOARD_NAME = "boardName";

    /**
     * The element name keeps this spelling, matching the mTcpLcdSn field and its setter.
     */
    private static final String TAG_HEADER_TP_LCD_SN = "TcpLcdSN";

    private static final String TAG_HEADER_BATTERY_SN = "BatterySN";

    private static final String TAG_HEADER_BOARD_SN = "BoardSN";

    private static final String TAG_HEADER_SN_INFO = "snInfo";

    private static final String TAG_HEADER_DETECT_TYPE = "detectType";

    private static final String TAG_HEADER_PRODUCT_NAME = "productName";

    private static final String TAG_HEADER_BUILD_NUMBER = "buildNumber";

    private static final String TAG_HEADER_UI_VERSION = "uiVersion";

    private static final String TAG_HEADER_APP_VERSION = "appVersion";

    private static final String TAG_HEADER_ROOT_STATUS = "RootStatus";

    private static final String TAG_HEADER_TEST_DURATION_TIME = "testDurationTime";

    private static final String TAG_HEADER_FAULTTREEVERSION = "faultTreeVersion";

    private static final String TAG_HEADER_REPAIR_MODE = "repairMode";

    private static final String TAG_HEADER_LOCK_CONFIG_VERSION = "lockDetectConfig";

    /**
     * Each non-null entry becomes one testItem; the list itself may be null, which yields a
     * header-only document.
     */
    private List<DetectionResult> mDetectionResults;

    private String mPlatform;

    private String mBoardName;

    private String mSnInfo;

    private String mDetectType;

    private String mProductName;

    private String mBuildNumber;

    /**
     * Written as the text "true" or "false"; it stays false unless setIsRootStatus is called.
     * mIsRepairMode is handled the same way.
     */
    private boolean mIsRootStatus;

    private String mUiVersion;

    private String mAppVersion;

    private String mTestDurationTime;

    private String mFaultTreeVersion;

    private boolean mIsRepairMode;

    /**
     * Gates the TcpLcdSN, BatterySN and BoardSN elements; when false, those three values are
     * ignored even if set.
     */
    private boolean mIsFieldDetect;

    private String mTcpLcdSn;

    private String mBatterySn;

    private String mBoardSn;

    private String mLockConfigVersion;

    /**
     * constructor of result node
     *
     * @param results the node's result list
     */
    public DetectionResultNode(List<DetectionResult> results) {
        super(TAG_RESULT);
        mDetectionResults = results;
    }

    /**
     * The header goes first so its elements come before every testItem in the output. Null list
     * entries are skipped rather than producing empty items.
     */
    @Override
    public void adapt() {
        addHeader();
        if (!NullUtil.isNull(mDetectionResults)) {
            for (DetectionResult it : mDetectionResults) {
                if (it == null) {
                    continue;
                }
                addChild(new DetectItemResultNode(it));

            }
        }
    }

    /**
     * Elements are written in source order. platform, boardName, detectType, productName,
     * buildNumber, uiVersion, appVersion, testDurationTime and faultTreeVersion are added whatever
     * their values.
     */
    private void addHeader() {
        addChild(new KeyValueNode(TAG_HEADER_PLATFORM, mPlatform));
        addChild(new KeyValueNode(TAG_HEADER_BOARD_NAME, mBoardName));
        // snInfo is left out whenever NullUtil reports it null, which is the case when
        // XmlResultManager produced no serial.
        if (!NullUtil.isNull(mSnInfo)) {
            addChild(new KeyValueNode(TAG_HEADER_SN_INFO, mSnInfo));
        }
        addChild(new KeyValueNode(TAG_HEADER_DETECT_TYPE, mDetectType));
        addChild(new KeyValueNode(TAG_HEADER_PRODUCT_NAME, mProductName));
        addChild(new KeyValueNode(TAG_HEADER_BUILD_NUMBER, mBuildNumber));
        addChild(new KeyValueNode(TAG_HEADER_ROOT_STATUS, String.valueOf(mIsRootStatus)));
        addChild(new KeyValueNode(TAG_HEADER_UI_VERSION, mUiVersion));
        addChild(new KeyValueNode(TAG_HEADER_APP_VERSION, mAppVersion));
        addChild(new KeyValueNode(TAG_HEADER_TEST_DURATION_TIME, mTestDurationTime));
        addChild(new KeyValueNode(TAG_HEADER_FAULTTREEVERSION, mFaultTreeVersion));
        addChild(new KeyValueNode(TAG_HEADER_REPAIR_MODE, String.valueOf(mIsRepairMode)));
        // Field-detect SNs always come as a group of three and follow repairMode.
        if (mIsFieldDetect) {
            addChild(new KeyValueNode(TAG_HEADER_TP_LCD_SN, mTcpLcdSn));
            addChild(new KeyValueNode(TAG_HEADER_BATTERY_SN, mBatterySn));
            addChild(new KeyValueNode(TAG_HEADER_BOARD_SN, mBoardSn));
        }
        if (mLockConfigVersion != null) {
            addChild(new KeyValueNode(TAG_HEADER_LOCK_CONFIG_VERSION, mLockConfigVersion));
        }
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public void setBoardName(String boardName) {
        mBoardName = boardName;
    }

    public void setSnInfo(String snInfo) {
        mSnInfo = snInfo;
    }

    public void setDetectType(String detectType) {
        mDetectType = detectType;
    }

    public void setProductName(String productName) {
        mProductName = productName;
    }

    public void setBuildNumber(String buildNumber) {
        mBuildNumber = buildNumber;
    }

    public void setIsRootStatus(boolean isRootStatus) {
        mIsRootStatus = isRootStatus;
    }

    public void setUiVersion(String uiVersion) {
        mUiVersion = uiVersion;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public void setTestDurationTime(String detectDurationTime) {
        mTestDurationTime = detectDurationTime;
    }

    public void setFaultTreeVersion(String faultTreeVersion) {
        mFaultTreeVersion = faultTreeVersion;
    }

    public void setIsRepairMode(boolean isRepairMode) {
        mIsRepairMode = isRepairMode;
    }

    public void setIsFieldDetect(boolean isFieldDetect) {
        mIsFieldDetect = isFieldDetect;
    }

    public void setTcpLcdSn(String tcpLcdSn) {
        mTcpLcdSn = tcpLcdSn;
    }

    public void setBatterySn(String batterySn) {
        mBatterySn = batterySn;
    }

    public void setBoardSn(String boardSn) {
        mBoardSn = boardSn;
    }

    /**
     * Leaving this unset (null) omits lockDetectConfig entirely.
     */
    public void setLockConfigVersion(String lockConfigVersion) {
        mLockConfigVersion = lockConfigVersion;
    }
}
