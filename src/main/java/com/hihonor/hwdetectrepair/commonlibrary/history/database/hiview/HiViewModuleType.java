package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview;

/**
 * Enum type of hiview.
 *
 */
public enum HiViewModuleType {
    /**
     * power thermal
     */
    POWER_THERMAL,
    /**
     * power thermal for EMUI 6 version
     */
    POWER_THERMAL_EMUI_6,
    /**
     * wifi
     */
    WIFI,
    /**
     * bt
     */
    BT,
    /**
     * gps
     */
    GPS,
    /**
     * battery
     */
    BATTERY,
    /**
     * camera
     */
    CAMERA
}
