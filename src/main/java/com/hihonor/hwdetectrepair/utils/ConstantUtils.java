/*
 * Shared string keys and values for intent extras and detection category names, plus two
 * custom-scheme URIs and a service name. The class only holds constants and has a private
 * constructor.
 */
package com.hihonor.hwdetectrepair.utils;

/**
 * Constant utils tool classes.
 */
public class ConstantUtils {
    public static final String TOPIC_CODE = "TOPIC_CODE";
    public static final String FROM = "from";
    public static final String DETECT_CLASS = "detectClass";
    /**
     * Source codes 0, 1 and 2, one for each named caller kind: unspecified, troubleshooting and
     * customer service.
     */
    public static final int FROM_UNSPECIFIED = 0;
    public static final int FROM_TROUBLE_SHOOTING = 1;
    public static final int FROM_CUSTOM_SERVICE = 2;
    /**
     * Detection category names. Most values equal the lowercase constant name; SIGNAL is the
     * exception, with the value networkSignal.
     */
    public static final String WLAN_NAME = "wlan_name";
    public static final String SYSTEM = "system";
    public static final String BLUETOOTH = "bluetooth";
    public static final String GPRS = "gprs";
    public static final String PROXIMITY = "proximity";
    public static final String SIGNAL = "networkSignal";
    public static final String POWER = "power";
    public static final String LIGHT = "light";
    public static final String GRAVITY = "gravity";
    public static final String HW_PHONE_SERVICE_HARDWAREMORE =
            "honorphoneservice://dispatchapp/hardwaremore";
    public static final String HW_PHONE_SERVICE_OTHERSERVICES =
            "honorphoneservice://dispatchapp/otherservices";
    public static final String CUSTOM_SERVICE_NAME = "venus";
    public static final String CALL = "call";
    public static final String COMMUNICATION = "communication";
    public static final String HARDWARE = "hardware";
    public static final String SIM = "sim";
    public static final String START_TYPE = "start_type";
    public static final String URL_TYPE = "url_type";
    public static final String NO_SERVER = "no_server";
    public static final String START_TIME = "start_time";

    private ConstantUtils() {
    }
}
