/*
 * Groups fixed values for system-manager checks, and the private constructor keeps the class from
 * being instantiated. It holds three ascending case-temperature thresholds (35, 40, 45), column
 * names for an event table, string keys for charge and discharge data, and log file names and file
 * suffixes.
 */
package com.hihonor.hwdetectrepair.commonbase.base;

/**
 * system manager constants.
 *
 */
public class SysMgrConstant {
    public static final int MONITOR_POWER_THERMAL_DAYS = 7;
    /**
     * temperature case alarm limit.
     */
    public static final int CASE_TEMP_ALARM_LIMIT = 35;
    /**
     * temperature case limit low.
     */
    public static final int CASE_TEMP_LIMIT_LOW = 40;
    /**
     * temperature case limit.
     */
    public static final int CASE_TEMP_LIMIT = 45;
    /**
     * column event id.
     */
    public static final String COLUMN_EVENT_ID = "event_id";
    /**
     * column occured times.
     */
    public static final String COLUMN_OCCURED_TIMES = "occured_times";
    /**
     * column reported times.
     */
    public static final String COLUMN_REPORTED_TIMES = "reported_times";
    /**
     * column last occurrence time.
     */
    public static final String COLUMN_LAST_OCCURRENCE_TIME = "last_occurrence_time";
    /**
     * column extra data.
     */
    public static final String COLUMN_EXTRA = "extra";

    /**
     * Several of these key strings keep a different case from their constant names; for example,
     * KEY_CURRENT is "current". String lookups are case-sensitive, so the exact values matter.
     */
    public static final String KEY_CHARGETIME = "CHARGETIME";
    public static final String KEY_CURRENT = "current";
    public static final String KEY_TOTALBATDROP = "TOTALBATDROP";
    public static final String KEY_DISCHARGETIME = "DISCHARGETIME";
    public static final String KEY_DISCHARGE_SCR_ON_TIME = "DISCHARGE_SCR_ON_TIME";
    public static final String KEY_DISCHARGE_SCR_OFF_TIME = "DISCHARGE_SCR_OFF_TIME";

    /**
     * Value 7, the same value as MONITOR_POWER_THERMAL_DAYS.
     */
    public static final int SHOW_DAY = 7;

    /**
     * Each STATE_ constant's value is the number in its own name.
     */
    public static final int STATE_19 = 19;
    public static final int STATE_14 = 14;
    public static final int STATE_13 = 13;
    public static final int STATE_1 = 1;
    public static final int STATE_110 = 110;
    public static final int STATE_120 = 120;

    /**
     * LIGHT_USER (55) is lower than SERIOUS_USER (95).
     */
    public static final int LIGHT_USER = 55;
    public static final int SERIOUS_USER = 95;
    public static final int POWER = 3;

    public static final String STABILIZATION = "Stabilization";
    public static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
    public static final String MM_PACKAGE_NAME = "com.tencent.mm";
    /**
     * These keys are spelled differently from COLUMN_EVENT_ID ("event_id"), so they cannot be used
     * in its place.
     */
    public static final String HAPPENTIME = "HappenTime";
    public static final String EVENT_ID = "Eventid";

    /**
     * Keys for a temperature fault description and the matching advice text.
     */
    public static final String TEMP_KEY_FAULT_DES = "tempDes";
    public static final String TEMP_KEY_ADV = "tempAdvice";

    public static final int PERCENTAGE_NXTLCD_STANDARD = 4900;

    public static final String HW_CAMERA_SERVER = "HwCamCfgSvr";
    /**
     * This one is an absolute file path, unlike the bare name on the previous line.
     */
    public static final String HW_CAMERA_EMUI8 = "/vendor/bin/CameraDaemon";

    /**
     * Plain file names with no directory part.
     */
    public static final String EVENTINFO_LOG = "eventinfo.log";
    public static final String STABI_LOG_FILE_5 = "Stability_log_emui5.txt";
    public static final String STABI_LOG_FILE_8 = "Stability_log_emui8.txt";
    public static final String KEY_PKGNAME = "appName";

    /**
     * Suffixes are stored without a leading dot.
     */
    public static final String SUFFIX_TXT = "txt";
    public static final String SUFFIX_LOST = "lost";
    public static final String SUFFIX_GZ = "gz";
    public static final String SUFFIX_ZIP = "zip";
    /**
     * Private construction method
     *
     */
    private SysMgrConstant() {
    }
}
