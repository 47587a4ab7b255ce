package com.hihonor.hwdetectrepair.fielddiagnosis.util;

/**
 * Utils for field detection
 */

public class TestUtils {
    /**
     * judge MLCD Display Test is running
     */
    public static final String MLCD_DISPLAY_TEST = "lcd_display";
    /**
     * judge Auto Audio Test is running
     */
    public static final String AUTOAUDIO_TEST = "AutoAudio";

    /**
     * judge Loud Speaker Test is running
     */
    public static final String SPECKER_TEST = "loud_speaker";
    /**
     * judge Telephone Receiver Test is running
     */
    public static final String RECEIVER_TEST = "telephone_receiver";
    /**
     * judge FrontCamera Test is running
     */
    public static final String FRONT_CAMERA_TEST = "front_camera";
    /**
     * judge RearCamera Test is running
     */
    public static final String REAR_CAMERA_TEST = "rear_camera";

    /**
     * judge GPS Test is running
     */
    public static final String GPS_TEST = "gps";
    /**
     * judge micro_phone loopback Test is running
     */
    public static final String MIC_LOOP_TEST = "micro_phone";
    /**
     * judge key board Test is running
     */
    public static final String KEY_BOARD_TEST = "keyboard";
    /**
     * judge LightSensor_mmi Test is running
     */
    public static final String LIGHT_SENSOR_TEST = "light_mmi";

    /**
     * judge proximity_mmi Test is running
     */
    public static final String APPROACH_SENSOR_TEST = "proximity_mmi";

    /**
     * judge Compass_mmi Test is running
     */
    public static final String COMPASS_SENSOR_TEST = "compass";

    /**
     * judge Gravity_mmi Test is running
     */
    public static final String GRAVITY_SENSOR = "gravity";
    /**
     * judge Gyroscope_mmi Test is running
     */
    public static final String GYROSCOPE_SENSOR_TEST = "gyroscope";
    /**
     * judge Hall_mmi Test is running
     */
    public static final String HALL_SENSOR = "hall";
    /**
     * judge FingerprintTest is running
     */
    public static final String FINGERPRINT_TEST = "finger_print";
    /**
     * judge flashlight  Test is running
     */
    public static final String FLASH_LIGHT_TEST = "flash_light";
    /**
     * judge electronic vibration Test is running
     */
    public static final String VIBRATOR_TEST = "vibrator";
    /**
     * call audio test
     */
    public static final String CALL_AUDIO_TEST = "callAudio";
    /**
     * upgrade  test
     */
    public static final String UPGRADE_TEST = "upgrade";
    /**
     * judge network condition Test is running
     */
    public static final String SIM_TEST = "network_connection";
    /**
     * judge bluetooth Test is running
     */
    public static final String BT_TEST = "bluetooth";

    /**
     * wifi TEST
     */
    public static final String WIFI_TEST = "wifi";
    /**
     * DMD TEST
     */
    public static final String DMD_TEST = "dmd";
    /**
     * wifi name id
     */
    public static final String WIFI_NAME_ID = "field_initial_wifi_test";
    /**
     * wifi name id, o version
     */
    public static final String WIFI_NAME_ID_O = "field_initial_wifi_test_o";

    /**
     * indicator led test
     */
    public static final String INDICATORLED_TEST = "indicator_led";
    /**
     * whether a test is running
     */
    private static boolean sIsRunningTest;
    /**
     * ESIM_TEST
     */
    public static final String ESIM_TEST = "EsimTest";

    /**
     * NFC_TEST
     */
    public static final String NFC_TEST = "nfc";

    /**
     * SdCard test
     */
    public static final String SD_TEST = "storage";

    /**
     * EARPHONE test
     */
    public static final String EARPHONE = "earphone";

    /**
     * COMMUNICATION test
     */
    public static final String COMMUNICATION_TEST = "communication";

    /**
     * LCD_DROP_TEST test
     */
    public static final String LCD_DROP_TEST = "LcdDropDetection";

    /**
     * NETWORK_CALL_TEST test
     */
    public static final String NETWORK_CALL_TEST = "networkOfCall";

    /**
     * PICTURE_LOST_TEST test
     */
    public static final String PICTURE_LOST_TEST = "PictureLost";

    /**
     * ABROAD_APP_TEST test
     */
    public static final String ABROAD_APP_TEST = "AbroadDetection";

    /**
     * APP_CRASH_TEST test
     */
    public static final String APP_CRASH_TEST = "AppCrash";

    /**
     * REAR_CONTACT_TEST test
     */
    public static final String REAR_CONTACT_TEST = "ContactDetection";

    /**
     * SMS_TEST test
     */
    public static final String SMS_TEST = "SMSDetection";

    /**
     * ROOT_TEST test
     */
    public static final String ROOT_TEST = "RootStatus";

    /**
     * KNOWFAULT_TEST test
     */
    public static final String KNOWFAULT_TEST = "KnownFault";

    /**
     * THIRDPARTYAPP_TEST test
     */
    public static final String THIRDPARTYAPP_TEST = "ThirdPartyApp";

    /**
     * LogDiagnostic test
     */
    public static final String STABILITY_CHECK = "LogDiagnostic";

    /**
     * performance
     */
    public static final String JANK_CHECK = "performance";

    /**
     * 续航能力
     */
    public static final String CONSUMPTION_CHECK = "consumption";

    /**
     * 温度热点测试
     */
    public static final String TEMPERATURE_CHECK = "temperature";

    /**
     * 电池健康测试
     */
    public static final String BATTERY_QUALITY_CHECK = "battery";

    /**
     * lat
     */
    public static final String LAT_CHECK = "lat";

    /**
     * charging
     */
    public static final String INSTRUMENTS_CURRENT = "charging";

    /**
     * 指纹触控优化
     */
    public static final String FINGER_TOUCH_OPTIMIZED_TEST = "finger_touch";

    /**
     * OTHER_TYPE
     */
    public static final int OTHER_TYPE = 0;

    /**
     * MMI_TYPE
     */
    public static final int MMI_TYPE = 1;

    /**
     * ALL_TYPE
     */
    public static final int ALL_TYPE = 2;

    /**
     * Holds only constants and a static flag, so it is never instantiated.
     */
    private TestUtils() {
    }

    /**
     * set IsRunningTest
     *
     * @param isRunningTest isRunningTest
     */
    public static void setIsRunningTest(boolean isRunningTest) {
        // A plain static field with no synchronization; writes from another thread may not be seen
        // right away.
        sIsRunningTest = isRunningTest;
    }

    /**
     * get whether a test is running
     *
     * @return sIsRunningTest
     */
    public static boolean getIsRunningTest() {
        return sIsRunningTest;
    }
}
