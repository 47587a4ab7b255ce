package com.hihonor.hwdetectrepair.commonbase.common;

/**
 * Receives load failures from the interaction detection entry points.
 */
public interface LoadDetectActivityListener {
    /**
     * The level grades how severe the reported error is.
     */
    void error(String errorStr, int level);
}
