package com.hihonor.hwdetectrepair.commonbase.base;

/**
 * The detection type
 *
 */
public enum DetectionType {
    /**
     * self detection
     */
    SELF_DETECTION_TYPE,

     /**
     * remote detection
     */
    REMOTE_DETECTION_TYPE,

    /**
     * side detection
     */
    SIDE_DETECTION_TYPE,

     /**
     * detection called by Smart Notification type
     */
    SMART_NOTIFY_TYPE,

     /**
     * detection called by Remote Repair type
     */
    REMOTE_REPAIR_TYPE,

     /**
     * detection called by Self Detection and Repair type
     */
    SELF_DETECTION_REPAIR_TYPE;


    /**
     * Enum constructors are implicitly private; the ordinal follows declaration order, so
     * reordering the constants changes any stored ordinal.
     */
    DetectionType() {
    }
}
