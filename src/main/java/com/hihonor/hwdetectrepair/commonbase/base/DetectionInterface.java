package com.hihonor.hwdetectrepair.commonbase.base;

/**
 * self detect
 */
public interface DetectionInterface{
    /**
     * self detection type
     */
    int SELF_DETECTION_TYPE = 0;

    /**
     * remote detection type
     */
    int REMOTE_DETECTION_TYPE = 1;

    /**
     * side build automation line
     */
    int SIDE_DETECTION_TYPE = 2;

    /**
     * smart notify detect
     */
    int SMART_NOTIFY_DETECTION_TYPE = 3;
}
