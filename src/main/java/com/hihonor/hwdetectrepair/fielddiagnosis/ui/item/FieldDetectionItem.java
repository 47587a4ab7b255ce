package com.hihonor.hwdetectrepair.fielddiagnosis.ui.item;

import androidx.annotation.NonNull;

/**
 * FieldDetectionItem
 *
 */
public class FieldDetectionItem {

    /**
     * do not detect
     */
    public static final int STAT_DETECT_NA = -1;

    /**
     * idle for detect
     */
    public static final int STAT_IDLE = 0;

    /**
     * do detection
     */
    public static final int STAT_DETECTING = 1;

    /**
     * detection completed
     */
    public static final int STAT_SUCCEED = 2;

    /**
     * detection failed
     */
    public static final int STAT_FAILED = 3;

    private static final String STR_NAME = "mName : ";

    private static final String STR_STATUS = "mStatus : ";

    private String mDetectName;

    private String mTitleName;

    private int mDetectStatus;

    /**
     * Set to 1 for MMI-type tasks and 0 otherwise by FieldDetectionLoader.
     */
    private int mType;

    /**
     * Constructor
     * @param detectName detectName
     * @param titleName titleName
     * @param detectStatus detectStatus
     * @param type type
     */
    public FieldDetectionItem(@NonNull String detectName, @NonNull String titleName,
                              int detectStatus, int type) {
        this.mDetectName = detectName;
        this.mTitleName = titleName;
        this.mDetectStatus = detectStatus;
        mType = type;
    }

    /**
     * getTitleName
     * @return name
     */
    public String getTitleName() {
        return mTitleName;
    }

    /**
     * getDetectionName
     * @return name
     */
    public String getDetectName() {
        return mDetectName;
    }

    /**
     * getDetectionStatus
     * @return status of detection
     */
    public int getDetectStatus() {
        return mDetectStatus;
    }

    /**
     * setDetectionStatus
     * @param status status
     */
    public void setDetectStatus(int status) {
        // No range check; values outside the STAT_ constants are stored and later ignored by the
        // adapter's status switch.
        mDetectStatus = status;
    }

    public int getType() {
        return mType;
    }

    @Override
    public String toString() {
        // Only the name and status are included; the title and type are left out.
        return STR_NAME + mDetectName + ", " + STR_STATUS + mDetectStatus;
    }
}
