package com.hihonor.hwdetectrepair.commonbase.history.database.hiview;

/**
 * module type
 *
 */
public enum HiViewModuleType {
    /**
     * POWER_THERMAL
     */
    POWER_THERMAL, // power and thermal
    /**
     * POWER_THERMAL_EMUI6
     */
    POWER_THERMAL_EMUI6, // power and thermal for emui6
    /**
     * WIFI
     */
    WIFI, // wifi exception
    /**
     * BT
     */
    BT, // blue tooth
    /**
     * GPS
     */
    GPS, // gps
    /**
     * BATTERY
     */
    BATTERY, // battery
    /**
     * CAMERA
     */
    CAMERA, // camera
}
