/*
 * Holds the string keys that name detection items, such as the camera, SIM, audio, sensor, app and
 * contact checks, together with the CURRENT_PREFERENCE name and the LOG_FILE_DIR directory taken
 * from Constants. The class only holds constants: every member is public static final, and the
 * private constructor blocks instances. Many values are the same strings that ModuleInfo declares
 * as module names, for example rear_camera, RootStatus and CLOUD_CONTACTS_ERROR. A value edited
 * here therefore no longer equals its ModuleInfo twin unless both are changed. ModuleInfo.save
 * builds its output directory from LOG_FILE_DIR.
 */
package com.hihonor.hwdetectrepair.commonlibrary.saveresult;

/**
 * DetectionParameters
 *
 */
public class DetectionParameters {
    /**
     * REAR_CAMERA
     */
    public static final String PREF_REAR_CAMERA = "rear_camera";
    /**
     * FRONT_CAMERA
     */
    public static final String PREF_FRONT_CAMERA = "front_camera";
    /**
     * FINGERPRINT
     */
    public static final String PREF_FINGER_PRINT = "finger_print";
    /**
     * ROOT DETECT
     */
    public static final String PREF_ROOT_CHECK = "RootStatus";
    /**
     * ddtTestDuration
     */
    public static final String PREF_DDT_TEST_DURATION = "ddt_test_duration";
    /**
     * TP
     */
    public static final String PREF_TP = "tp";
    /**
     * GPS
     */
    public static final String PREF_GPS = "gps";
    /**
     * lcdDisplay
     */
    public static final String PREF_LCD_DISPLAY = "lcd_display";
    /**
     * MAIN_SIM
     */
    public static final String PREF_MAIN_SIM = "main_sim";
    /**
     * MAIN_SIM_CALL_T
     */
    public static final String PREF_CALL_TEST = "CallTest";
    /**
     * APPROACH
     */
    public static final String PREF_APPROACH = "proximity_sensor";

    /**
     * sub sim detect
     */
    public static final String PREF_SUB_SIM = "sub_sim";

    /**
     * Audio
     */
    public static final String PREF_SPEAKER = "speaker";
    /**
     * Microphone
     */
    public static final String PREF_MICROPHONE = "micro_phone";
    /**
     * COMM
     */
    public static final String PREF_COMM_CHECK = "communication";

    /**
     * MainMIC
     */
    public static final String PREF_MAIN_MIC = "main_mic";

    /**
     * SUBMIC
     */
    public static final String PREF_SUB_MIC = "sub_mic";

    /**
     * MAINMIC2
     */
    public static final String PREF_MAIN_MIC_2 = "main_mic_2";

    /**
     * SUBMIC2
     */
    public static final String PREF_SUB_MIC_2 = "sub_mic_2";

    /**
     * RECEIVER
     */
    public static final String PREF_RECEIVER = "receiver";

    /**
     * HEADSETMIC
     */
    public static final String PREF_HEADSET_MIC = "headset_mic";

    /**
     * wifi
     */
    public static final String PREF_WIFI = "wifi";
    /**
     * VIB
     */
    public static final String PREF_VIBRATOR = "vibrator";

    /**
     * CHARGE
     */
    public static final String PREF_CHARGING_CHECK = "charging_exception";

    /**
     * CONSUMPTION
     */
    public static final String PREF_CONSUMP_CHECK = "consumption";

    /**
     * TEMPERATURA
     */
    public static final String PREF_TEMPER_CHECK = "temperature";
    /**
     * JANK
     */
    public static final String PREF_JANK_CHECK = "performance";

    /**
     * GALLERY_DELETE
     */
    public static final String PREF_GALLERY_DELETE = "GalleryDelete";

    /**
     * PICTURE
     */
    public static final String PREF_PICTURE_DAMAGED = "PictureDamaged";

    /**
     * COLOR
     */
    public static final String PREF_COLOR_SETTINGS_CHECK = "ColorSettings";

    /**
     * THIRD PARTY APP
     */
    public static final String PREF_APP_CHECK = "ThirdPartyApp";

    /**
     * UPGRADE
     */
    public static final String PREF_UPGRADE_TEST = "upgrade";

    /**
     * INPUTMETHOD
     */
    public static final String PREF_INPUT_METHOE = "InputMethod";

    /**
     * APP CRASH
     */
    public static final String PREF_APP_CRASH_CHECK = "AppCrash";

    /**
     * MISS CALL NOTIFICATION
     */
    public static final String PREF_MISSEDCALL_NOTIFICATION_CHECK = "MISSEDCALL_NOTIFICATION";

    /**
     *  AUDIO SETTING
     */
    public static final String PREF_AUDIO_SETTING_CHECK = "AudioSetting";

    /**
     * STABILITY DIAGNOSIS
     */
    public static final String PREF_STABI_CHECK = "LogDiagnostic";

    /**
     * PICTURE LOSE
     */
    public static final String PICTURE_LOSE_CHECK = "PictureLost";

    /**
     * PICTURE INCREASE
     */
    public static final String PICTURE_INCREASE_CHECK = "PictureIncrease";

    /**
     * SMS
     */
    public static final String SMS_CHECK = "SMSDetection";

    /**
     * KEYPAD
     */
    public static final String PREF_KEYPAD = "keypad";
    /**
     * LED
     */
    public static final String PREF_FLASH_LIGHT = "flashlight";
    /**
     * HALL
     */
    public static final String PREF_HALL = "hall";
    /**
     * NFC
     */
    public static final String PREF_NFC = "nfc";
    /**
     * light
     */
    public static final String PREF_ENVIRONMENT_LIGHT = "light_sensor";
    /**
     * bt
     */
    public static final String PREF_BT = "bt";
    /**
     * gravity
     */
    public static final String PREF_GRAVITY = "gravity_sensor";
    /**
     * SD
     */
    public static final String PREF_SD = "sd";

    /**
     * CONTACT
     */
    public static final String PREF_CONTACT_CHECK = "ContactDetection";

    /**
     * CURRENT_PREFERENCE.
     */
    public static final String CURRENT_PREFERENCE = "current_preferences";
    /**
     * log file directory
     */
    public static final String LOG_FILE_DIR = Constants.DEFAULT_LOG_FILE_DIR;

    /**
     * Contact Check
     */
    public static final String CONTACT_SHOW_DETECT = "CONTACT_SHOW_ERROR";
    /**
     * Key for the cloud contacts error check. The same string is declared as
     * ModuleInfo.CLOUD_CONTACTS_ERROR_MODULE_NAME, so renaming either side makes the two strings
     * differ. Like the other contact and call keys near it, it is upper case, unlike the
     * lower-case hardware keys above.
     */
    public static final String CLOUD_CONTACTS_ERROR_CHECK = "CLOUD_CONTACTS_ERROR";
    /**
     * Key for the contact save error check. ModuleInfo has no module name with this value, so
     * there is no twin to keep in step.
     */
    public static final String CONTACT_SAVE_ERROR_CHECK = "CONTACT_SAVE_ERROR";

    /**
     * SMART SMS
     */
    public static final String SMART_SMS_CHECK = "SMART_SMS";

    /**
     * CALL_NAME_ERROR
     */
    public static final String PREF_CALL_NAME_ERROR_CHECK = "CALL_NAME_ERROR";

    /**
     * SMS_NOTIFICATION_SOUND
     */
    public static final String SMS_NOTIFICATION_SOUND = "SMS_NOTIFICATION_SOUND";

    /**
     * AUTO_DIALING
     */
    public static final String AUTO_DIALING = "AUTO_DIALING";

    /**
     * MEMORANDUM
     */
    public static final String MEMORANDUM_CHECK = "MemorandumDetection";

    /**
     * NOT_RING
     */
    public static final String INCOMING_NO_SOUND = "INCOMING_NO_SOUND";

    /**
     * INCOMING_NOT_SHOW
     */
    public static final String INCOMING_NOT_SHOW_CHECK = "INCOMING_NOT_SHOWING";

    /**
     * CALENDAR
     */
    public static final String CALENDAR = "Calendar";

    /**
     * gallery start
     */
    public static final String GALLERY_START_CHECK = "GalleryStart";

    /**
     * WECHAT_PERFORMANCE
     */
    public static final String WECHAT_PERFORMANCE = "WeChat_Performance";

    /**
     * LCD_DROP_DETECTION
     */
    public static final String LCD_DROP_CHECK = "LcdDropDetection";
    /**
     * esim test
     */
    public static final String ESIM_CHECK = "EsimTest";
    /**
     * call audio
     */
    public static final String CALL_AUDIO_CHECK = "callAudio";
    /**
     * KNOWN_FAULT
     */
    public static final String KNOWN_FAULT_CHECK = "KnownFault";
    /**
     * PREF_RINGTONE
     */
    public static final String PREF_RINGTONE_CHECK = "AutoPlayRingtones";

    /**
     * PREF_VIDEO_PLAY
     */
    public static final String PREF_VIDEO_PLAY = "VideoPlay";

    /**
     * PICTURE LOCATION
     */
    public static final String PICTURE_LOCATION_CHECK = "PictureLocation";

    /**
     * Private and empty, so the class cannot be instantiated from other classes and its constants
     * are read through the class name.
     */
    private DetectionParameters() {
    }
}
