/*
 * Holds only string constants, and the private constructor keeps the class from being
 * instantiated. The first group names common test items and the second names specific function
 * checks. Most common-item values are the same strings as the module-name constants in ModuleInfo,
 * so an item key and the module name recorded for it can be compared directly. For example,
 * PREF_SD and ModuleInfo.SD_MODULE_NAME are both "sd". LOG_FILE_DIR is not defined here; it copies
 * Constants.DEFAULT_LOG_FILE_DIR, the directory ModuleInfo.save writes its record file into.
 */
package com.hihonor.hwdetectrepair.commonbase.base;

/**
 * Log detection parameters
 *
 */
public class DetectionParameters {
    /** common module item name **/
    public static final String PREF_LCD_DISPLAY = "lcd_display";
    /**
     * This is an upper-case key, unlike most common items, and it matches
     * ModuleInfo.MISSEDCALL_MODULE_NAME exactly. Lookups that compare these strings are
     * case-sensitive, so the spelling must stay as it is.
     */
    public static final String PREF_MISSEDCALL_NOTIFICATION_CHECK = "MISSEDCALL_NOTIFICATION";
    public static final String AUTO_DIALING = "AUTO_DIALING";
    public static final String PREF_SD = "sd";
    public static final String PREF_WIFI = "wifi";
    public static final String PREF_BT = "bt";
    public static final String PREF_GPS = "gps";
    public static final String PREF_FLASH_LIGHT = "flashlight";
    public static final String PREF_TP = "tp";
    public static final String PREF_KEYPAD = "keypad";
    /**
     * The "approach" name maps to the proximity sensor key, the same value as
     * ModuleInfo.APPROACH_MODULE_NAME.
     */
    public static final String PREF_APPROACH = "proximity_sensor";
    public static final String PREF_GRAVITY = "gravity_sensor";
    public static final String PREF_ENVIRONMENT_LIGHT = "light_sensor";
    public static final String PREF_MICROPHONE = "micro_phone";
    public static final String PREF_SPEAKER = "speaker";
    public static final String PREF_RECEIVER = "receiver";
    public static final String PREF_HEADSET_MIC = "headset_mic";
    public static final String PREF_VIBRATOR = "vibrator";
    public static final String PREF_CALL_TEST = "CallTest";
    public static final String SMS_NOTIFICATION_SOUND = "SMS_NOTIFICATION_SOUND";
    public static final String PREF_FRONT_CAMERA = "front_camera";
    public static final String PREF_REAR_CAMERA = "rear_camera";
    public static final String PREF_FINGER_PRINT = "finger_print";
    /**
     * The abbreviated CHECK names below carry full words as values: "consumption",
     * "charging_exception", "temperature" and so on. Each equals the matching ModuleInfo
     * module-name constant.
     */
    public static final String PREF_CONSUMP_CHECK = "consumption";
    public static final String PREF_CHARGING_CHECK = "charging_exception";
    public static final String PREF_TEMPER_CHECK = "temperature";
    public static final String PREF_COMM_CHECK = "communication";
    /**
     * "LogDiagnostic" is shared with ModuleInfo.STABILITY_MODULE_NAME, and "performance" below is
     * shared with ModuleInfo.JANK_MODULE_NAME, despite the different constant names.
     */
    public static final String PREF_STABI_CHECK = "LogDiagnostic";
    public static final String PREF_JANK_CHECK = "performance";
    public static final String PREF_ROOT_CHECK = "RootStatus";
    public static final String PREF_APP_CHECK = "ThirdPartyApp";
    public static final String PREF_APP_CRASH_CHECK = "AppCrash";
    /**
     * This value has no counterpart among ModuleInfo's module names, unlike the item keys around
     * it.
     */
    public static final String CURRENT_PREFERENCE = "current_preferences";
    public static final String PREF_UPGRADE_TEST = "upgrade";
    public static final String PREF_MAIN_MIC = "main_mic";
    public static final String PREF_SUB_MIC = "sub_mic";
    public static final String PREF_MAIN_MIC_2 = "main_mic_2";
    public static final String PREF_SUB_MIC_2 = "sub_mic_2";
    /**
     * Besides these keys, ModuleInfo also defines the module names "emmc", "led" and
     * "battery_health_status", which have no matching constant in this class.
     */
    public static final String PREF_NFC = "nfc";
    public static final String PREF_MAIN_SIM = "main_sim";
    public static final String PREF_SUB_SIM = "sub_sim";
    public static final String PREF_HALL = "hall";
    public static final String CALL_AUDIO_CHECK = "callAudio";

    /** specific function module **/
    public static final String KNOWN_FAULT_CHECK = "KnownFault";
    public static final String SMS_CHECK = "SMSDetection";
    public static final String PREF_CONTACT_CHECK = "ContactDetection";
    public static final String PREF_CALL_NAME_ERROR_CHECK = "CALL_NAME_ERROR";
    public static final String LCD_DROP_CHECK = "LcdDropDetection";
    public static final String MEMORANDUM_CHECK = "MemorandumDetection";
    public static final String PREF_AUDIO_SETTING_CHECK = "AudioSetting";
    public static final String WECHAT_PERFORMANCE = "WeChat_Performance";
    public static final String PREF_INPUT_METHOE = "InputMethod";
    public static final String ESIM_CHECK = "EsimTest";
    public static final String PICTURE_LOCATION_CHECK = "PictureLocation";
    public static final String PICTURE_LOSE_CHECK = "PictureLost";
    public static final String SMART_SMS_CHECK = "SMART_SMS";
    public static final String PREF_COLOR_SETTINGS_CHECK = "ColorSettings";
    public static final String INCOMING_NOT_SHOW_CHECK = "INCOMING_NOT_SHOWING";
    /**
     * This is the same string as ModuleInfo.PICTURE_DAMAGED, which sits among ModuleInfo's failure
     * codes rather than its module names.
     */
    public static final String PREF_PICTURE_DAMAGED = "PictureDamaged";
    public static final String PREF_DDT_TEST_DURATION = "ddt_test_duration";
    public static final String PREF_RINGTONE_CHECK = "AutoPlayRingtones";

    /**
     * Path and prefix of log files are stored in
     */
    public static final String LOG_FILE_DIR = com.hihonor.hwdetectrepair.commonbase.base.
                                              Constants.DEFAULT_LOG_FILE_DIR;

    /**
     * Private construction
     *
     */
    private DetectionParameters() {
    }

}
