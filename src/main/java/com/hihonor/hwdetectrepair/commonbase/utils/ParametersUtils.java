/*
 * Holds the shared string keys for test items, on/off switches, preference names and result XML
 * tags, plus static state that the rest of the app reads and writes directly. initLogFileDir must
 * run first: it fills the directory fields, and loadSharedPreferences looks for the downloaded
 * config file in the log directory. loadSharedPreferences clears the item table and passes the
 * opened XML streams to XmlParseHelper. setPropItem, setThresholdItem, setItem and changeItem
 * build sTestItemsMap from DOM elements, where each entry maps itemKeyName to a small map of
 * propName, switchOrPara and paraValue. initResultItemArray then reads the Boolean switches
 * through isItemValueOk to build the ordered list of result items. addInfoItem keeps a separate
 * table of fault records indexed from zero.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.Utils;
import com.hihonor.hwdetectrepair.commonbase.base.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * get param information class
 *
 */
public class ParametersUtils {
    /**
     * TestParameters
     */
    private static final String TAG = "TestParameters";

    /**
     * IS_SWITCH
     */
    public static final String IS_SWITCH = "switch";

    /**
     * IS_FIXED
     */
    public static final String IS_FIXED = "fixed";

    /**
     * IS_PARA
     */
    public static final String IS_PARA = "para";

    /**
     * TRUE_STR
     */
    private static final String TRUE_STR = "true";

    /**
     * ITEM_PROP_NAME
     */
    public static final String ITEM_PROP_NAME = "propName";

    /**
     * ITEM_KEY_NAME
     */
    public static final String ITEM_KEY_NAME = "itemKeyName";

    /**
     * ITEM_SWITCH_OR_PARA
     */
    public static final String ITEM_SWITCH_OR_PARA = "switchOrPara";

    /**
     * ITEM_PARA_VALUE
     */
    public static final String ITEM_PARA_VALUE = "paraValue";

    /**
     * KEY_EXTRA
     */
    public static final String KEY_EXTRA = "extra";

    /**
     * PROP_NETWORK_SWITCH
     */
    public static final String PROP_NETWORK_SWITCH = "smart_network_switching";

    /**
     * REAR_CAMERA_TEST_SWITCH
     */
    public static final String REAR_CAMERA_TEST_SWITCH = "rearCameraTestSwitch";

    /**
     * REAR_CAMERA_AWB_TEST_SWITCH
     */
    public static final String REAR_CAMERA_AWB_TEST_SWITCH = "rearCameraAWBTestSwitch";

    /**
     * REAR_CAMERA_OIS_TEST_SWITCH
     */
    public static final String REAR_CAMERA_OIS_TEST_SWITCH = "rearCameraOisTestSwitch";

    /**
     * FRONT_CAMERA_TEST_SWITCH
     */
    public static final String FRONT_CAMERA_TEST_SWITCH = "frontCameraTestSwitch";

    /**
     * GRAVITY_SENSOR_TEST_SWITCH
     */
    public static final String GRAVITY_SENSOR_TEST_SWITCH = "gravitySensorTestSwitch";

    /**
     * COMPASS_SENSOR_TEST_SWITCH
     */
    public static final String COMPASS_SENSOR_TEST_SWITCH = "compassSensorTestSwitch";

    /**
     * APPROACH_SENSOR_TEST_SWITCH
     */
    public static final String APPROACH_SENSOR_TEST_SWITCH = "approachSensorTestSwitch";

    /**
     * ENVIRONMENT_LIGHT_SENSOR_TEST_SWITCH
     */
    public static final String ENVIRONMENT_LIGHT_SENSOR_TEST_SWITCH = "environmentLightSensorTestSwitch";

    /**
     * FINGER_PRINT_SENSOR_TEST_SWITCH
     */
    public static final String FINGER_PRINT_SENSOR_TEST_SWITCH = "fingerPrintSensorTestSwitch";

    /**
     * GYROSCOPE_SENSOR_TEST_SWITCH
     */
    public static final String GYROSCOPE_SENSOR_TEST_SWITCH = "gyroscopeSensorTestSwitch";

    /**
     * MMI_LCDDISPLAY_TEST_SWITCH
     */
    public static final String MMI_LCDDISPLAY_TEST_SWITCH = "MMILCDDisplayTestSwitch";

    /**
     * TP_TEST_SWITCH
     */
    public static final String TP_TEST_SWITCH = "tpTestSwitch";

    /**
     * FAKE_TP_TEST_SWITCH
     */
    public static final String FAKE_TP_TEST_SWITCH = "faketpTestSwitch";

    /**
     * FLASH_LIGHT_TEST_SWITCH
     */
    public static final String FLASH_LIGHT_TEST_SWITCH = "flashLightTestSwitch";

    /**
     * RECEIVER_TEST_SWITCH
     */
    public static final String RECEIVER_TEST_SWITCH = "receiverTestSwitch";

    /**
     * SPEAKER_TEST_SWITCH
     */
    public static final String SPEAKER_TEST_SWITCH = "speakerTestSwitch";

    /**
     * BT_TEST_SWITCH
     */
    public static final String BT_TEST_SWITCH = "btTestSwitch";

    /**
     * NFC_TEST_SWITCH
     */
    public static final String NFC_TEST_SWITCH = "nfcTestSwitch";

    /**
     * OTG_TEST_SWITCH
     */
    public static final String OTG_TEST_SWITCH = "otgTestSwitch";

    /**
     * WIFI_FEM_TEST_SWITCH
     */
    public static final String WIFI_FEM_TEST_SWITCH = "wifiFemTestSwitch";

    /**
     * CONTACT_FEM_TEST_SWITCH
     */
    public static final String CONTACT_FEM_TEST_SWITCH = "contactFemTestSwitch";

    /**
     * CALL_NAME_ERROR_FEM_TEST_SWITCH
     */
    public static final String CALL_NAME_ERROR_FEM_TEST_SWITCH = "callNameErrorFemTestSwitch";

    /**
     * CALL_NAME_ERROR_DETECTION
     */
    public static final String CALL_NAME_ERROR_DETECTION = "CallNameErrorDetection";

    /**
     * STABI_CHECK_SWITCH
     */
    public static final String STABI_CHECK_SWITCH = "stabilityCheckSwitch";

    /**
     * JANK_CHECK_SWITCH
     */
    public static final String JANK_CHECK_SWITCH = "jankCheckSwitch";

    /**
     * ABROAD_CHECK_SWITCH
     */
    public static final String ABROAD_CHECK_SWITCH = "abroadUseCheckSwitch";

    /**
     * APPLICATION_CHECK_SWITCH
     */
    public static final String APPLICATION_CHECK_SWITCH = "thirdPartyAppCheckSwitch";

    /**
     * KNOWN_FAULT_TEST_SWITCH
     */
    public static final String KNOWN_FAULT_TEST_SWITCH = "KnownFaultCheckSwitch";

    /**
     * LCD_DROP_CHECK_SWITCH
     */
    public static final String LCD_DROP_CHECK_SWITCH = "lcdDropCheckSwitch";

    /**
     * DSM_CHECK_SWITCH
     */
    public static final String DSM_CHECK_SWITCH = "dsmCheckSwitch";

    /**
     * SIGNAL_TEST_SWITCH
     */
    public static final String SIGNAL_TEST_SWITCH = "signalTestSwitch";

    /**
     * PACKET_TEST_SWITCH
     */
    public static final String PACKET_TEST_SWITCH = "packetTestSwitch";

    /**
     * RD_VIBRATOR_SWITCH
     */
    public static final String RD_VIBRATOR_SWITCH = "RDVibratorSwitch";

    /**
     * RD_FINGERTOUCH_SWITCH
     */
    public static final String RD_FINGERTOUCH_SWITCH = "RDFingerTouchSwitch";

    /**
     * RD_FLASHLIGHT_SWITCH
     */
    public static final String RD_FLASHLIGHT_SWITCH = "RDFlashlightSwitch";

    /**
     * RD_REATCAMERA_SWITCH
     */
    public static final String RD_REATCAMERA_SWITCH = "RDRearCameraSwitch";

    /**
     * RD_FRONTCAMERA_SWITCH
     */
    public static final String RD_FRONTCAMERA_SWITCH = "RDFrontCameraSwitch";

    /**
     * PREF_SIM_TEST
     */
    public static final String PREF_SIM_TEST = "sim";

    /**
     * PREF_SUB_SIM
     */
    public static final String PREF_SUB_SIM = "sub_sim";

    /**
     * PREF_TP
     */
    public static final String PREF_TP = "tp";

    /**
     * PREF_KEYPAD
     */
    public static final String PREF_KEYPAD = "keypad";

    /**
     * PREF_LCD_DISPLAY
     */
    public static final String PREF_LCD_DISPLAY = "lcd_display";

    /**
     * PREF_FLASH_LIGHT
     */
    public static final String PREF_FLASH_LIGHT = "flashlight";

    /**
     * PREF_FLASH_LIGHT_INTERACTION
     */
    public static final String PREF_FLASH_LIGHT_INTERACTION = "flash_light_interaction";

    /**
     * PREF_RECEIVER
     */
    public static final String PREF_RECEIVER = "receiver";

    /**
     * PREF_MAIN_MIC
     */
    public static final String PREF_MAIN_MIC = "main_mic";

    /**
     * PREF_SPEAKER
     */
    public static final String PREF_SPEAKER = "speaker";

    /**
     * PREF_HEADSET_MIC
     */
    public static final String PREF_HEADSET_MIC = "headset_mic";

    /**
     * PREF_MICROPHONE
     */
    public static final String PREF_MICROPHONE = "micro_phone";

    /**
     * PREF_REAR_CAMERA
     */
    public static final String PREF_REAR_CAMERA = "rear_camera";

    /**
     * PREF_REAR_CAMERA_INTERACTION
     */
    public static final String PREF_REAR_CAMERA_INTERACTION = "rear_camera_interaction";

    /**
     * PREF_FRONT_CAMERA
     */
    public static final String PREF_FRONT_CAMERA = "front_camera";

    /**
     * PREF_FRONT_CAMERA_INTERACTION
     */
    public static final String PREF_FRONT_CAMERA_INTERACTION = "front_camera_interaction";

    /**
     * PREF_GRAVITY
     */
    public static final String PREF_GRAVITY = "gravity_sensor";

    /**
     * PREF_GRAVITY_TEST
     */
    public static final String PREF_GRAVITY_TEST = "gravity";

    /**
     * PREF_BT
     */
    public static final String PREF_BT = "bt";

    /**
     * PREF_WIFI
     */
    public static final String PREF_WIFI = "wifi";

    /**
     * PREF_GPS
     */
    public static final String PREF_GPS = "gps";

    /**
     * PREF_SD
     */
    public static final String PREF_SD = "sd";

    /**
     * PREF_NFC
     */
    public static final String PREF_NFC = "nfc";

    /**
     * PREF_COMPASS
     */
    public static final String PREF_COMPASS = "compass_sensor";

    /**
     * PREF_PROXIMITY_TEST
     */
    public static final String PREF_PROXIMITY_TEST = "proximity";

    /**
     * PREF_APPROACH
     */
    public static final String PREF_APPROACH = "proximity_sensor";

    /**
     * PREF_ENVIRONMENT_LIGHT
     */
    public static final String PREF_ENVIRONMENT_LIGHT = "light_sensor";

    /**
     * PREF_LED
     */
    public static final String PREF_LED = "led";

    /**
     * PREF_GYROSCOPE
     */
    public static final String PREF_GYROSCOPE = "gyroscope_sensor";

    /**
     * PREF_FINGER_PRINT
     */
    public static final String PREF_FINGER_PRINT = "finger_print";

    /**
     * PREF_FINGER_PRINT_INTERACTION
     */
    public static final String PREF_FINGER_PRINT_INTERACTION = "finger_print_interaction";

    /**
     * PREF_FINGER_TOUCH
     */
    public static final String PREF_FINGER_TOUCH = "finger_touch";

    /**
     * PREF_FINGER_TOUCH_INTERACTION
     */
    public static final String PREF_FINGER_TOUCH_INTERACTION = "finger_touch_interaction";

    /**
     * PREF_VIBRATOR
     */
    public static final String PREF_VIBRATOR = "vibrator";

    /**
     * PREF_VIBRATOR_INTERACTION
     */
    public static final String PREF_VIBRATOR_INTERACTION = "vibrator_interaction";

    /**
     * PREF_SECURITY_CHIP
     */
    public static final String PREF_SECURITY_CHIP = "Security_chip_test";

    /**
     * PREF_SIM_ABRASION_TEST
     */
    public static final String PREF_SIM_ABRASION_TEST = "simAbrasion";

    /**
     * PREF_SIM_AGING_TEST
     */
    public static final String PREF_SIM_AGING_TEST = "simAging";

    /**
     * PREF_CALL_SET_TEST
     */
    public static final String PREF_CALL_SET_TEST = "callSet";

    /**
     * PREF_SIM_FILE_TEST
     */
    public static final String PREF_SIM_FILE_TEST = "simFile";

    /**
     * PREF_SIM_STATE_TEST
     */
    public static final String PREF_SIM_STATE_TEST = "simState";

    /**
     * PREF_PHONE_SIGNAL_TEST
     */
    public static final String PREF_PHONE_SIGNAL_TEST = "phoneSignal";

    /**
     * PREF_NETWORK_SIGNAL_TEST
     */
    public static final String PREF_NETWORK_SIGNAL_TEST = "networkSignal";

    /**
     * PREF_CHARGING_TEST
     */
    public static final String PREF_CHARGING_TEST = "charging";

    /**
     * PREF_CHARGING_CHECK
     */
    public static final String PREF_CHARGING_CHECK = "charging_exception";

    /**
     * PREF_BATTERY_TEST
     */
    public static final String PREF_BATTERY_TEST = "battery";

    /**
     * PREF_BATTERY
     */
    public static final String PREF_BATTERY = "battery_health_status";

    /**
     * PREF_BACKGROUND_NET_TEST
     */
    public static final String PREF_BACKGROUND_NET_TEST = "backgroundNetwork";

    /**
     * PREF_APP_NET_TEST
     */
    public static final String PREF_APP_NET_TEST = "appNetwork";

    /**
     * PREF_BLUETOOTH_TEST
     */
    public static final String PREF_BLUETOOTH_TEST = "bluetooth";

    /**
     * PREF_LIGHT_TEST
     */
    public static final String PREF_LIGHT_TEST = "light";

    /**
     * PREF_NET_CONNECT_TEST
     */
    public static final String PREF_NET_CONNECT_TEST = "networkConnect";

    /**
     * PREF_NET_SET_TEST
     */
    public static final String PREF_NET_SET_TEST = "netSet";

    /**
     * PREF_CALL_TEST
     */
    public static final String PREF_CALL_TEST = "call";

    /**
     * PREF_CALL_TEST_ITEM
     */
    public static final String PREF_CALL_TEST_ITEM = "CallTest";

    /**
     * PREF_SIGNAL_TEST
     */
    public static final String PREF_SIGNAL_TEST = "SignalTest";

    /**
     * PREF_PACKET_TEST
     */
    public static final String PREF_PACKET_TEST = "PacketTest";

    /**
     * PREF_GPRS_TEST
     */
    public static final String PREF_GPRS_TEST = "gprs";

    /**
     * PREF_RF_HARD_TEST
     */
    public static final String PREF_RF_HARD_TEST = "rfHardware";

    /**
     * PREF_REAL_TIME_CALL_TEST
     */
    public static final String PREF_REAL_TIME_CALL_TEST = "realtimeCall";

    /**
     * PREF_HISTORY_CALL_TEST
     */
    public static final String PREF_HISTORY_CALL_TEST = "historyCall";

    /**
     * PREF_APN_CONFIG_TEST
     */
    public static final String PREF_APN_CONFIG_TEST = "apnConfig";

    /**
     * PREF_CONSUMP_CHECK
     */
    public static final String PREF_CONSUMP_CHECK = "consumption";

    /**
     * PREF_COULOMB
     */
    public static final String PREF_COULOMB = "coulomb";

    /**
     * PREF_TEMPER_CHECK
     */
    public static final String PREF_TEMPER_CHECK = "temperature";

    /**
     * PREF_STABI_CHECK
     */
    public static final String PREF_STABI_CHECK = "LogDiagnostic";

    /**
     * PREF_HALL
     */
    public static final String PREF_HALL = "hall";

    /**
     * PREF_JANK_CHECK
     */
    public static final String PREF_JANK_CHECK = "performance";

    /**
     * CONTACT_DETECTION
     */
    public static final String CONTACT_DETECTION = "ContactDetection";

    /**
     * KNOWN_FAULT_CHECK
     */
    public static final String KNOWN_FAULT_CHECK = "KnownFault";

    /**
     * PREF_LCD_DROP_CHECK
     */
    public static final String PREF_LCD_DROP_CHECK = "LcdDropDetection";

    /**
     * PREF_ABROAD_CHECK
     */
    public static final String PREF_ABROAD_CHECK = "AbroadDetection";

    /**
     * PICTURE_LOST_CHECK
     */
    public static final String PICTURE_LOST_CHECK = "PictureLost";

    /**
     * PICTURE_LOST_TEST_SWITCH
     */
    public static final String PICTURE_LOST_TEST_SWITCH = "PictureLostCheckSwitch";

    /**
     * PREF_DUMP_LOG_ORIGINAL_STATUS
     */
    public static final String PREF_DUMP_LOG_ORIGINAL_STATUS = "logcat_original_status";

    /**
     * PREF_BT_ORIGINAL_STATUS
     */
    public static final String PREF_BT_ORIGINAL_STATUS = "bt_original_status";

    /**
     * PREF_WIFI_ORIGINAL_STATUS
     */
    public static final String PREF_WIFI_ORIGINAL_STATUS = "wifi_original_status";

    /**
     * PREF_GPS_ORIGINAL_STATUS
     */
    public static final String PREF_GPS_ORIGINAL_STATUS = "gps_original_status";

    /**
     * PREF_NFC_ORIGINAL_STATUS
     */
    public static final String PREF_NFC_ORIGINAL_STATUS = "nfc_original_status";

    /**
     * PREF_BRIGHTNESS_ORIGINAL_VALUE
     */
    public static final String PREF_BRIGHTNESS_ORIGINAL_VALUE = "brightness_original_value";

    /**
     * PREF_AIRPLANE_ORIGINAL_STATUS
     */
    public static final String PREF_AIRPLANE_ORIGINAL_STATUS = "airplane_original_status";

    /**
     * PREF_AUTOBRIGHTNESS_ORIGINAL_STATUS
     */
    public static final String PREF_AUTOBRIGHTNESS_ORIGINAL_STATUS = "autobrightness_original_status";

    /**
     * PREF_SMART_NETWORK_ORIGINAL_STATUS
     */
    public static final String PREF_SMART_NETWORK_ORIGINAL_STATUS = "smart_network_original_status";

    /**
     * PREF_TEST_FINISH_FLAG
     */
    public static final String PREF_TEST_FINISH_FLAG = "test_finish_flag";

    /**
     * PREF_INDEX_TEST_ITEM
     */
    public static final String PREF_INDEX_TEST_ITEM = "index_test_item";

    /**
     * PREF_CHARGING_MMI_TEST
     */
    public static final String PREF_CHARGING_MMI_TEST = "charging_mmi";

    /**
     * PREF_MAIN_SIM
     */
    public static final String PREF_MAIN_SIM = "main_sim";

    /**
     * PREF_MAIN_MIC_2
     */
    public static final String PREF_MAIN_MIC_2 = "main_mic_2";

    /**
     * PREF_SUB_MIC
     */
    public static final String PREF_SUB_MIC = "sub_mic";

    /**
     * PREF_SUB_MIC_2
     */
    public static final String PREF_SUB_MIC_2 = "sub_mic_2";

    /**
     * PREF_DDT_TEST_DURATION
     */
    public static final String PREF_DDT_TEST_DURATION = "ddt_test_duration";

    /**
     * PREF_DDT_EXTRA_STRING
     */
    public static final String PREF_DDT_EXTRA_STRING = "ddt_extra_string";

    /**
     * PREF_DDT_TEST_TIMES
     */
    public static final String PREF_DDT_TEST_TIMES = "ddt_test_times";

    /**
     * PREF_DDT_FAIL_TIMES
     */
    public static final String PREF_DDT_FAIL_TIMES = "ddt_fail_times";

    /**
     * PREF_DDT_TEST_STARTING_TIME
     */
    public static final String PREF_DDT_TEST_STARTING_TIME = "ddt_test_start_time";

    /**
     * PREF_DDT_TEST_ENDING_TIME
     */
    public static final String PREF_DDT_TEST_ENDING_TIME = "ddt_test_end_time";

    /**
     * PREF_DDT_ADV_STRING
     */
    public static final String PREF_DDT_ADV_STRING = "ddt_adv_string";

    /**
     * PREF_APP_CHECK
     */
    public static final String PREF_APP_CHECK = "ThirdPartyApp";

    /**
     * PREF_APP_CRASH_CHECK
     */
    public static final String PREF_APP_CRASH_CHECK = "AppCrash";

    /**
     * APP_CRASH_CHECK_SWITCH
     */
    public static final String APP_CRASH_CHECK_SWITCH = "AppCrashCheckSwitch";

    /**
     * SINGLE_APP_DETECTION
     */
    public static final String SINGLE_APP_DETECTION = "SingleAppDetection";

    /**
     * SINGLE_APP_CHECK_SWITCH
     */
    public static final String SINGLE_APP_CHECK_SWITCH = "SingleAppCheckSwitch";

    /**
     * ESIM_DETECTION
     */
    public static final String ESIM_DETECTION = "EsimTest";

    /**
     * ESIM_CARD_TEST_SWITCH
     */
    public static final String ESIM_CARD_TEST_SWITCH = "esimCardTestSwitch";

    /**
     * SMS_DETECTION
     */
    public static final String SMS_DETECTION = "SMSDetection";

    /**
     * SMS_FEM_TEST_SWITCH
     */
    public static final String SMS_FEM_TEST_SWITCH = "SMSCheckSwitch";

    /**
     * SMART_SMS_DETECTION
     */
    public static final String SMART_SMS_DETECTION = "SMART_SMS";

    /**
     * SMART_SMS_FEM_TEST_SWITCH
     */
    public static final String SMART_SMS_FEM_TEST_SWITCH = "SmartSMSCheckSwitch";

    /**
     * UPDATE_CHECK_SWITCH
     */
    public static final String UPDATE_CHECK_SWITCH = "updateCheckSwitch";

    /**
     * PREF_UPDATE_TEST
     */
    public static final String PREF_UPDATE_TEST = "upgrade";

    /**
     * PREF_ROOT_CHECK
     */
    public static final String PREF_ROOT_CHECK = "RootStatus";

    /**
     * BSD_CHECK_SWITCH
     */
    public static final String BSD_CHECK_SWITCH = "bsdCheckSwitch";

    /**
     * DDR_TEST_SWITCH
     */
    public static final String DDR_TEST_SWITCH = "ddrTestSwitch";

    /**
     * CPU_TEST_SWITCH
     */
    public static final String CPU_TEST_SWITCH = "cpuTestSwitch";

    /**
     * EMMC_TEST_SWITCH
     */
    public static final String EMMC_TEST_SWITCH = "emmcTestSwitch";

    /**
     * HDMI_TEST_SWITCH
     */
    public static final String HDMI_TEST_SWITCH = "hdmiTestSwitch";

    /**
     * MMI_TP_TEST_SWITCH
     */
    public static final String MMI_TP_TEST_SWITCH = "MMITPTestSwitch";

    /**
     * MMI_SPEAKER_TEST_SWITCH
     */
    public static final String MMI_SPEAKER_TEST_SWITCH = "MMISpeakerTestSwitch";

    /**
     * MMI_RECEIVER_TEST_SWITCH
     */
    public static final String MMI_RECEIVER_TEST_SWITCH = "MMIReceiverTestSwitch";

    /**
     * MMI_MICLOOP_TEST_SWITCH
     */
    public static final String MMI_MICLOOP_TEST_SWITCH = "MMIMicLoopTestSwitch";

    /**
     * SUB_MIC_TEST_SWITCH
     */
    public static final String SUB_MIC_TEST_SWITCH = "subMicTestSwitch";

    /**
     * MMI_MICLOOP2_TEST_SWITCH
     */
    public static final String MMI_MICLOOP2_TEST_SWITCH = "MMIMicLoop2TestSwitch";

    /**
     * MMI_SUBMICLOOP2_TEST_SWITCH
     */
    public static final String MMI_SUBMICLOOP2_TEST_SWITCH = "MMISubMicLoop2TestSwitch";

    /**
     * TEMPER_CHECK_SWITCH
     */
    public static final String TEMPER_CHECK_SWITCH = "temperatureCheckSwitch";

    /**
     * CONSUMP_CHECK_SWITCH
     */
    public static final String CONSUMP_CHECK_SWITCH = "consumptionCheckSwitch";

    /**
     * BATTERY_TEST_SWITCH
     */
    public static final String BATTERY_TEST_SWITCH = "batteryTestSwitch";

    /**
     * CHARGING_TEST_SWITCH
     */
    public static final String CHARGING_TEST_SWITCH = "chargingTestSwitch";

    /**
     * CHARGE_MONITOR_SWITCH
     */
    public static final String CHARGE_MONITOR_SWITCH = "chargeMonitorSwitch";

    /**
     * COULOMB_TEST_SWITCH
     */
    public static final String COULOMB_TEST_SWITCH = "coulombTestSwitch";

    /**
     * MMI_LED_TEST_SWITCH
     */
    public static final String MMI_LED_TEST_SWITCH = "MMILedTestSwitch";

    /**
     * MMI_VIBRATOR_TEST_SWITCH
     */
    public static final String MMI_VIBRATOR_TEST_SWITCH = "MMIVibratorTestSwitch";

    /**
     * VIBRATOR_TEST_SWITCH
     */
    public static final String VIBRATOR_TEST_SWITCH = "vibratorTestSwitch";

    /**
     * AUDIO_EARPHONE_SWITCH
     */
    public static final String AUDIO_EARPHONE_SWITCH = "MMIHeadsetMicTestSwitch";

    /**
     * MMI_SUBMICLOOP_TEST_SWITCH
     */
    public static final String MMI_SUBMICLOOP_TEST_SWITCH = "MMISubMicLoopTestSwitch";

    /**
     * PMU_TEST_SWITCH
     */
    public static final String PMU_TEST_SWITCH = "pmuTestSwitch";

    /**
     * EARPHONE_DETECTION
     */
    public static final String EARPHONE_DETECTION = "earphone";

    /**
     * MAIN_MIC_TEST_SWITCH
     */
    public static final String MAIN_MIC_TEST_SWITCH = "mainMicTestSwitch";

    /**
     * MMI_KEYPAD_TEST_SWITCH
     */
    public static final String MMI_KEYPAD_TEST_SWITCH = "MMIKeypadTestSwitch";

    /**
     * MMI_FLASHLIGHT_TEST_SWITCH
     */
    public static final String MMI_FLASHLIGHT_TEST_SWITCH = "MMIFlashLightTestSwitch";

    /**
     * MMI_LCDBACKLIGHT_TEST_SWITCH
     */
    public static final String MMI_LCDBACKLIGHT_TEST_SWITCH = "MMILCDBackLightTestSwitch";

    /**
     * LCD_BACKLIGHT_TEST_SWITCH
     */
    public static final String LCD_BACKLIGHT_TEST_SWITCH = "lcdBacklightTestSwitch";

    /**
     * LCD_GRAM_TEST_SWITCH
     */
    public static final String LCD_GRAM_TEST_SWITCH = "lcdGramTestSwitch";

    /**
     * LCD_VSP_TEST_SWITCH
     */
    public static final String LCD_VSP_TEST_SWITCH = "lcdVspTestSwitch";

    /**
     * HEADSET_TEST_SWITCH
     */
    public static final String HEADSET_TEST_SWITCH = "headsetTestSwitch";

    /**
     * DDT_TEST_RESULT_FILE_NAME
     */
    public static final String DDT_TEST_RESULT_FILE_NAME = "ddt_test_result.xml";

    /**
     * SELF_TEST_RESULT_FILE_NAME
     */
    public static final String SELF_TEST_RESULT_FILE_NAME = "self_test_result.xml";

    /**
     * FAULT_TREE_FILE
     */
    public static final String FAULT_TREE_FILE = "FaultTree.zip";

    /**
     * OTHER_CONFIG_FILE
     */
    public static final String OTHER_CONFIG_FILE = "OtherConfig.zip";

    /**
     * TEST_ITEM_CONFIG_FILE
     */
    public static final String TEST_ITEM_CONFIG_FILE = "ddt_test_config.xml";

    /**
     * CALL_AUDIO_CHECK_SWITCH
     */
    public static final String CALL_AUDIO_CHECK_SWITCH = "callAudioTestSwitch";

    /**
     * PREF_CALL_AUDIO_CHECK
     */
    public static final String PREF_CALL_AUDIO_CHECK = "callAudio";

    /**
     * NETWORKCALL_AND_AUDIO_CHECK
     */
    public static final String NETWORKCALL_AND_AUDIO_CHECK = "networkOfCall";

    /**
     * NETWORK_CALL_AND_AUDIO_CHECK_SWITCH
     */
    public static final String NETWORK_CALL_AND_AUDIO_CHECK_SWITCH = "networkOfCallTestSwitch";

    /**
     * WIFI_TEST_SWITCH
     */
    public static final String WIFI_TEST_SWITCH = "wifiTestSwitch";

    /**
     * SIM_TEST_SWITCH
     */
    public static final String SIM_TEST_SWITCH = "simTestSwitch";

    /**
     * SUB_SIM_TEST_SWITCH
     */
    public static final String SUB_SIM_TEST_SWITCH = "subSimTestSwitch";

    /**
     * GPS_TEST_SWITCH
     */
    public static final String GPS_TEST_SWITCH = "gpsTestSwitch";

    /**
     * SD_TEST_SWITCH
     */
    public static final String SD_TEST_SWITCH = "sdTestSwitch";

    /**
     * PCBA_CHIP_TEST_SWITCH
     */
    public static final String PCBA_CHIP_TEST_SWITCH = "pcbaChipTestSwitch";

    /**
     * CALL_TEST_SWITCH
     */
    public static final String CALL_TEST_SWITCH = "callTestSwitch";

    /**
     * RTC_TEST_SWITCH
     */
    public static final String RTC_TEST_SWITCH = "rtcTestSwitch";

    /**
     * MODEM_PA_TEST_SWITCH
     */
    public static final String MODEM_PA_TEST_SWITCH = "modemPaTestSwitch";

    /**
     * HALL_SENSOR_TEST_SWITCH
     */
    public static final String HALL_SENSOR_TEST_SWITCH = "hallSensorTestSwitch";

    /**
     * FM_TEST_SWITCH
     */
    public static final String FM_TEST_SWITCH = "fmTestSwitch";

    /**
     * PREF_FLASH_LIGHT_TEST
     */
    public static final String PREF_FLASH_LIGHT_TEST = "flash_light";

    /**
     * DEFAULT_LIST_SIZE
     */
    private static final int DEFAULT_LIST_SIZE = 10;

    /**
     * sResultItemArrays
     */
    private static ArrayList<String> sResultItemArrays = new ArrayList<>(DEFAULT_LIST_SIZE);

    /**
     * DEFAULT_XML
     */
    private static final String DEFAULT_XML = "default.xml";

    /**
     * COLON
     */
    public static final String COLON = ":";

    /**
     * HALL_VALUE
     */
    public static final String HALL_VALUE = "hall_value";

    /**
     * sTestItemsMap
     */
    private static Map<String, Map<String, Object>> sTestItemsMap = new HashMap<>(DEFAULT_LIST_SIZE);

    /**
     * sDetectionInfoList
     */
    private static List<String> sDetectionInfoList = new ArrayList<>(DEFAULT_LIST_SIZE);

    /**
     * sInfoItemsMap
     */
    private static Map<Integer, Map<String, String>> sInfoItemsMap =
            new HashMap<>(DEFAULT_LIST_SIZE);

    /**
     * sFaultTreeDir
     */
    private static String sFaultTreeDir = "";

    /**
     * sConfigFileDir
     */
    private static String sConfigFileDir = "";

    /**
     * sDatabaseDir
     */
    private static String sDatabaseDir = "";

    /**
     * sLogFileDir
     */
    private static String sLogFileDir = "";

    /**
     * sSharedPrefDir
     */
    private static String sSharedPrefDir = "";

    /**
     * sAppDirectory
     */
    private static String sAppDirectory = ApplicationUtils.getAppDataDir();

    /**
     * sRemoteResultPath
     */
    private static String sRemoteResultPath = "";

    /**
     * sRemoteRepairResultPath
     */
    private static String sRemoteRepairResultPath = "";

    /**
     * SIZE_EXTRA
     */
    private static final int SIZE_EXTRA = 2;

    /**
     * APP_NAME
     */
    private static final String APP_NAME = "hwdetectrepair";

    /**
     * DDT_TEST_RESULT_XML_TAG
     */
    public static final String DDT_TEST_RESULT_XML_TAG = "result";

    // ddt test result constant
    /**
     * DDT_TEST_RESULT_CODE
     */
    public static final String DDT_TEST_RESULT_CODE = "code";

    /**
     * DDT_TEST_RESULT_VALUE
     */
    public static final String DDT_TEST_RESULT_VALUE = "value";

    /**
     * DDT_TEST_RESULT_ID
     */
    public static final String DDT_TEST_RESULT_ID = "id";

    /**
     * DDT_TEST_RESULT_RESULT
     */
    public static final String DDT_TEST_RESULT_RESULT = "result";

    /**
     * DDT_TEST_RESULT_DURATION_TIME
     */
    public static final String DDT_TEST_RESULT_DURATION_TIME = "testDurationTime";

    /**
     * DDT_TEST_RESULT_FAULTTREES
     */
    public static final String DDT_TEST_RESULT_FAULTTREES = "faultTrees";

    /**
     * DDT_TEST_RESULT_TREE_ID
     */
    public static final String DDT_TEST_RESULT_TREE_ID = "treeId";

    /**
     * DDT_TEST_RESULT_FAULTID
     */
    public static final String DDT_TEST_RESULT_FAULTID = "faultid";

    /**
     * DDT_TEST_RESULT_FAULTPARA
     */
    public static final String DDT_TEST_RESULT_FAULTPARA = "faultpara";

    /**
     * DDT_TEST_RESULT_REPAIR
     */
    public static final String DDT_TEST_RESULT_REPAIR = "repair";

    /**
     * DDT_TEST_RESULT_REPAIRID
     */
    public static final String DDT_TEST_RESULT_REPAIRID = "repairid";

    /**
     * DDT_TEST_RESULT_ADVICEPARA
     */
    public static final String DDT_TEST_RESULT_ADVICEPARA = "advicepara";

    /**
     * DDT_TEST_RESULT_REPAIR_SUCC
     */
    public static final String DDT_TEST_RESULT_REPAIR_SUCC = "succ";

    /**
     * DDT_TEST_RESULT_REPAIR_UNSUPPORT
     */
    public static final String DDT_TEST_RESULT_REPAIR_UNSUPPORT = "unsupport";

    /**
     * DDT_TEST_RESULT_REPAIR_FAIL
     */
    public static final String DDT_TEST_RESULT_REPAIR_FAIL = "fail";

    /**
     * DDT_TEST_RESULT_REPAIR_RESULT
     */
    public static final String DDT_TEST_RESULT_REPAIR_RESULT = "repairresult";

    /**
     * DDT_TEST_RESULT_REPAIR_ERRNO
     */
    public static final String DDT_TEST_RESULT_REPAIR_ERRNO = "errno";

    /**
     * DDT_TEST_RESULT_NAME
     */
    public static final String DDT_TEST_RESULT_NAME = "name";

    /**
     * DDT_TEST_RESULT_FAULT
     */
    public static final String DDT_TEST_RESULT_FAULT = "fault";

    /**
     * DDT_TEST_RESULT_NODE
     */
    public static final String DDT_TEST_RESULT_NODE = "node";

    /**
     * DDT_TEST_RESULT_TPLCD_SN
     */
    public static final String DDT_TEST_RESULT_TPLCD_SN = "TpLcdSN";

    /**
     * DDT_TEST_RESULT_BATTERY_SN
     */
    public static final String DDT_TEST_RESULT_BATTERY_SN = "BatterySN";

    /**
     * DDT_TEST_RESULT_BOARD_SN
     */
    public static final String DDT_TEST_RESULT_BOARD_SN = "BoardSN";

    /**
     * DDT_TEST_RESULT_BOARD_NAME
     */
    public static final String DDT_TEST_RESULT_BOARD_NAME = "boardName";

    /**
     * DDT_TEST_RESULT_ROOTSTATUS
     */
    public static final String DDT_TEST_RESULT_ROOTSTATUS = "RootStatus";

    /**
     * DDT_TEST_RESULT_PLATFORM
     */
    public static final String DDT_TEST_RESULT_PLATFORM = "platform";

    /**
     * DDT_TEST_RESULT_COUNTRY
     */
    public static final String DDT_TEST_RESULT_COUNTRY = "country";

    /**
     * DDT_TEST_RESULT_FAULTTREE_DETAILS
     */
    public static final String DDT_TEST_RESULT_FAULTTREE_DETAILS = "faultTreeDetails";

    /**
     * DDT_TEST_RESULT_ADVICE
     */
    public static final String DDT_TEST_RESULT_ADVICE = "advice";

    /**
     * DDT_TEST_RESULT_ADVICEID
     */
    public static final String DDT_TEST_RESULT_ADVICEID = "adviceid";

    /**
     * DDT_TEST_RESULT_CALIBRATION
     */
    public static final String DDT_TEST_RESULT_CALIBRATION = "CalibrationAllResult";

    /**
     * DDT_TEST_RESULT_INTERCEPT_RESULT
     */
    public static final String DDT_TEST_RESULT_INTERCEPT_RESULT = "InterceptResult";

    /**
     * DDT_TEST_RESULT_ITEM
     */
    public static final String DDT_TEST_RESULT_ITEM = "item";

    /**
     * DDT_TEST_ITEM
     */
    public static final String DDT_TEST_ITEM = "testItem";

    /**
     * DDT_TEST_RESULT_TOTAL_TIMES
     */
    public static final String DDT_TEST_RESULT_TOTAL_TIMES = "totalTimes";

    /**
     * DDT_TEST_RESULT_FAIL_TIMES
     */
    public static final String DDT_TEST_RESULT_FAIL_TIMES = "failTimes";

    /**
     * DDT_TEST_RESULT_DETECT_TYPE
     */
    public static final String DDT_TEST_RESULT_DETECT_TYPE = "detectType";

    /**
     * DDT_TEST_RESULT_APP_VERSION
     */
    public static final String DDT_TEST_RESULT_APP_VERSION = "appVersion";

    /**
     * DDT_TEST_RESULT_UI_VERSION
     */
    public static final String DDT_TEST_RESULT_UI_VERSION = "uiVersion";

    /**
     * DDT_TEST_RESULT_FAULT_TREE_VERSION
     */
    public static final String DDT_TEST_RESULT_FAULT_TREE_VERSION = "faultTreeVersion";

    /**
     * DDT_TEST_RESULT_PRODUCT_NAME
     */
    public static final String DDT_TEST_RESULT_PRODUCT_NAME = "productName";

    /**
     * DDT_TEST_RESULT_LOCK_DETECT_CONFIG
     */
    public static final String DDT_TEST_RESULT_LOCK_DETECT_CONFIG = "lockDetectConfig";

    /**
     * DETECTION_INFO
     */
    public static final String DETECTION_INFO = "detectionInfo";

    /**
     * DDT_TEST_RESULT_SN_INFO
     */
    public static final String DDT_TEST_RESULT_SN_INFO = "snInfo";

    /**
     * DDT_TEST_RESULT_CHART_DATA
     */
    public static final String DDT_TEST_RESULT_CHART_DATA = "chartData";

    /**
     * DDT_TEST_RESULT_EXTRA_STRING
     */
    public static final String DDT_TEST_RESULT_EXTRA_STRING = "extraString";

    /**
     * DDT_TEST_RESULT_TOTAL_TIME
     */
    public static final String DDT_TEST_RESULT_TOTAL_TIME = "totalTime";

    /**
     * DDT_TEST_RESULT_BUILD_NUM
     */
    public static final String DDT_TEST_RESULT_BUILD_NUM = "buildNumber";

    /**
     * DDT_TEST_RESULT_REPAIR_MODE
     */
    public static final String DDT_TEST_RESULT_REPAIR_MODE = "repairMode";

    /**
     * DDT_TEST_RESULT_ADV_STRING
     */
    public static final String DDT_TEST_RESULT_ADV_STRING = "repairAdv";

    /**
     * DDT_TEST_RESULT_OCCUR_TIMES
     */
    public static final String DDT_TEST_RESULT_OCCUR_TIMES = "occurTimes";

    /**
     * DDT_TEST_RESULT_OCCUR_TIMESTAMP
     */
    public static final String DDT_TEST_RESULT_OCCUR_TIMESTAMP = "occurTimeStamp";

    /**
     * DDT_TEST_RESULT_LEVEL
     */
    public static final String DDT_TEST_RESULT_LEVEL = "level";

    /**
     * CONFIG_DIR
     */
    private static final String CONFIG_DIR = "/config";

    /**
     * DB_DIR
     */
    private static final String DB_DIR = "/databases";

    /**
     * FILE_DIR
     */
    private static final String FILE_DIR = "/files";

    /**
     * SHARD_DIR
     */
    private static final String SHARD_DIR = "/shared_prefs";

    /**
     * FAT_DIR
     */
    private static final String FAT_DIR = "/faulttree";

    /**
     * AUDIO_RECORD_DIR
     */
    private static final String AUDIO_RECORD_DIR = "audio";

    /**
     * CURRENT_PREFERENCE
     */
    public static final String CURRENT_PREFERENCE = "current_preferences";

    /**
     * FILE_STR
     */
    private static final String FILE_STR = "files";

    /**
     * Private so the class cannot be instantiated; every field and method is static, so all
     * callers share one set of maps, lists and paths.
     */
    private ParametersUtils() {
    }

    /**
     * get detection info list
     *
     * @return List
     */
    public static List<String> getDetectionInfoList() {
        // Returns the live list rather than a copy, so edits made by a caller change the shared
        // state. The next loadSharedPreferences call clears it.
        return sDetectionInfoList;
    }

    /**
     * set detection info list
     *
     * @param detectionInfoList list
     */
    public static void setDetectionInfoList(List<String> detectionInfoList) {
        // Stores the caller's list object itself. A later loadSharedPreferences call clears that
        // same object, and the caller sees it emptied. Passing null would make that clear call
        // throw.
        sDetectionInfoList = detectionInfoList;
    }

    /**
     * set detection info shard preference dir
     *
     * @param sharedPrefDir SharePreferences File Dir
     */
    private static void setSharedPrefDir(String sharedPrefDir) {
        // Private because only initLogFileDir sets it, and only while the field is still empty.
        sSharedPrefDir = sharedPrefDir;
    }

    /**
     * get detection info share preference dir
     *
     * @return sharedPrefDir
     */
    public static String getSharedPrefDir() {
        // Stays an empty string until initLogFileDir has run with a non-null context.
        return sSharedPrefDir;
    }

    /**
     * set log dir
     *
     * @param logFileDir: log file dir
     */
    private static void setLogFileDir(String logFileDir) {
        // Private. initLogFileDir sets it once, from the context's files directory or from the app
        // data directory plus "/files".
        sLogFileDir = logFileDir;
    }

    /**
     * get log dir
     *
     * @return String
     */
    public static String getLogFileDir() {
        // Empty until initLogFileDir runs. The config file lookup in loadSharedPreferences, the
        // audio folder cleanup and both remote result paths are all built from this value, so they
        // depend on that call having run first.
        return sLogFileDir;
    }

    /**
     * set fault tree dir
     *
     * @param faultTreeDir: fault tree dir
     */
    public static void setFaultTreeDir(String faultTreeDir) {
        // Public, unlike the log and database setters. initLogFileDir fills this only when it is
        // still empty, so a value set here before that call is kept.
        sFaultTreeDir = faultTreeDir;
    }

    /**
     * get fault tree dir
     *
     * @return String
     */
    public static String getFaultTreeDir() {
        // Returns the empty string until initLogFileDir or setFaultTreeDir assigns a value.
        return sFaultTreeDir;
    }

    /**
     * set config file dir
     *
     * @param configFileDir: config file dir
     */
    public static void setConfigFileDir(String configFileDir) {
        // Public. initLogFileDir keeps any value set here beforehand, because it only fills an
        // empty config directory.
        sConfigFileDir = configFileDir;
    }

    /**
     * get config file dir
     *
     * @return String
     */
    public static String getConfigFileDir() {
        // Returns the empty string until a directory is assigned.
        return sConfigFileDir;
    }

    /**
     * set databases dir
     *
     * @param databaseDir: database dir
     */
    private static void setDatabaseDir(String databaseDir) {
        // Private, set only from initLogFileDir.
        sDatabaseDir = databaseDir;
    }

    /**
     * get databases dir
     *
     * @return String
     */
    public static String getDatabaseDir() {
        // Can stay empty after initLogFileDir if resolving the canonical data directory threw an
        // IOException. In that case the next initLogFileDir call retries.
        return sDatabaseDir;
    }

    /**
     * build result item array
     *
     * @param flag     whether the item is added
     * @param itemName item name
     */
    private static void buildArray(boolean flag, String itemName) {
        // Adds the name only when the flag is true and the name is non-null. Duplicates are not
        // checked, so initResultItemArray clears the list before it rebuilds it.
        if ((itemName != null) && flag) {
            sResultItemArrays.add(itemName);
        }
    }

    /**
     * init result item array
     */
    public static void initResultItemArray() {
        // Clearing first means a second call rebuilds the list instead of appending duplicates.
        // The order of the calls below becomes the order of the list.
        sResultItemArrays.clear();
        // Each switch is read with isItemValueOk, so a switch missing from sTestItemsMap, or
        // holding a non-Boolean value, leaves its item out.
        buildArray(isItemValueOk(NFC_TEST_SWITCH), PREF_NFC);
        buildArray(isItemValueOk(COULOMB_TEST_SWITCH), PREF_COULOMB);
        // Touch panel results are listed when either the plain switch or the MMI variant is on,
        // and the name is added only once.
        buildArray(isItemValueOk(TP_TEST_SWITCH) || isItemValueOk(MMI_TP_TEST_SWITCH), PREF_TP);
        buildArray(isItemValueOk(GRAVITY_SENSOR_TEST_SWITCH), PREF_GRAVITY);
        buildArray(isItemValueOk(COMPASS_SENSOR_TEST_SWITCH), PREF_COMPASS);
        buildArray(isItemValueOk(ENVIRONMENT_LIGHT_SENSOR_TEST_SWITCH),
                PREF_ENVIRONMENT_LIGHT);
        buildArray(isItemValueOk(APPROACH_SENSOR_TEST_SWITCH),
                PREF_APPROACH);
        buildArray(isItemValueOk(FINGER_PRINT_SENSOR_TEST_SWITCH),
                PREF_FINGER_PRINT);
        buildArray(isItemValueOk(GYROSCOPE_SENSOR_TEST_SWITCH),
                PREF_GYROSCOPE);
        buildArray(isItemValueOk(MMI_LED_TEST_SWITCH), PREF_LED);
        buildArray(isItemValueOk(REAR_CAMERA_TEST_SWITCH), PREF_REAR_CAMERA);
        buildArray(isItemValueOk(FRONT_CAMERA_TEST_SWITCH),
                PREF_FRONT_CAMERA);
        buildArray(isItemValueOk(BT_TEST_SWITCH), PREF_BT);
        buildArray(isItemValueOk(WIFI_TEST_SWITCH), PREF_WIFI);
        buildArray(isItemValueOk(GPS_TEST_SWITCH), PREF_GPS);
        buildArray(isItemValueOk(SD_TEST_SWITCH), PREF_SD);
        buildArray(isItemValueOk(UPDATE_CHECK_SWITCH), PREF_UPDATE_TEST);
        // Root status is added unconditionally, so after this method the list always contains at
        // least that one entry, even if no config has been loaded.
        buildArray(true, PREF_ROOT_CHECK);
        buildArray(isItemValueOk(APPLICATION_CHECK_SWITCH), PREF_APP_CHECK);
        buildArray(isItemValueOk(KNOWN_FAULT_TEST_SWITCH), KNOWN_FAULT_CHECK);
        buildArray(isItemValueOk(PICTURE_LOST_TEST_SWITCH), PICTURE_LOST_CHECK);
        buildArray(isItemValueOk(APP_CRASH_CHECK_SWITCH), PREF_APP_CRASH_CHECK);
        // The second and third groups are appended after the first, which keeps a fixed overall
        // ordering across the three helpers.
        initResultSecondPart();
        initResultThirdPart();
    }

    /**
     * Continues the list started in initResultItemArray. It is only called from there, after the
     * clear, so its entries follow the first group.
     */
    private static void initResultSecondPart() {
        // 2nd
        buildArray(isItemValueOk(SPEAKER_TEST_SWITCH) || isItemValueOk(MMI_SPEAKER_TEST_SWITCH),
                PREF_SPEAKER);
        // The main microphone item is enabled by either the dedicated switch or the MMI mic loop
        // switch. Similar either-or pairs cover speaker, receiver and sub microphone.
        buildArray(isItemValueOk(MAIN_MIC_TEST_SWITCH) || isItemValueOk(MMI_MICLOOP_TEST_SWITCH),
                PREF_MAIN_MIC);
        buildArray(isItemValueOk(RECEIVER_TEST_SWITCH) || isItemValueOk(MMI_RECEIVER_TEST_SWITCH),
                PREF_RECEIVER);
        buildArray(isItemValueOk(SUB_MIC_TEST_SWITCH)
                || isItemValueOk(MMI_SUBMICLOOP_TEST_SWITCH), PREF_SUB_MIC);
        // The second-loop microphones have only MMI switches, so each depends on a single key.
        buildArray(isItemValueOk(MMI_MICLOOP2_TEST_SWITCH), PREF_MAIN_MIC_2);
        buildArray(isItemValueOk(MMI_SUBMICLOOP2_TEST_SWITCH), PREF_SUB_MIC_2);
        // The main SIM result uses the plain SIM switch but is stored under the main_sim name, not
        // the sim name.
        buildArray(isItemValueOk(SIM_TEST_SWITCH), PREF_MAIN_SIM);
        buildArray(isItemValueOk(SUB_SIM_TEST_SWITCH), PREF_SUB_SIM);

        // Battery, hall, keypad, consumption, temperature, stability and jank items each map one
        // switch to one result name.
        buildArray(isItemValueOk(BATTERY_TEST_SWITCH), PREF_BATTERY);
        buildArray(isItemValueOk(HALL_SENSOR_TEST_SWITCH), PREF_HALL);
        buildArray(isItemValueOk(MMI_KEYPAD_TEST_SWITCH), PREF_KEYPAD);
        buildArray(isItemValueOk(CONSUMP_CHECK_SWITCH), PREF_CONSUMP_CHECK);
        buildArray(isItemValueOk(TEMPER_CHECK_SWITCH), PREF_TEMPER_CHECK);
        buildArray(isItemValueOk(STABI_CHECK_SWITCH), PREF_STABI_CHECK);
        buildArray(isItemValueOk(JANK_CHECK_SWITCH), PREF_JANK_CHECK);

        // The PCBA chip switch controls the item named by PREF_SECURITY_CHIP, and the charge
        // monitor switch controls the charging exception item. The switch and result names differ
        // here.
        buildArray(isItemValueOk(PCBA_CHIP_TEST_SWITCH), PREF_SECURITY_CHIP);
        buildArray(isItemValueOk(CHARGE_MONITOR_SWITCH), PREF_CHARGING_CHECK);
        buildArray(isItemValueOk(CALL_TEST_SWITCH), PREF_CALL_TEST_ITEM);
        buildArray(isItemValueOk(SIGNAL_TEST_SWITCH), PREF_SIGNAL_TEST);
        buildArray(isItemValueOk(PACKET_TEST_SWITCH), PREF_PACKET_TEST);
        // The LCD display item depends only on the MMI display switch.
        buildArray(isItemValueOk(MMI_LCDDISPLAY_TEST_SWITCH), PREF_LCD_DISPLAY);
    }

    /**
     * Third and last group of result items, appended after initResultSecondPart.
     */
    private static void initResultThirdPart() {
        // 3rd
        buildArray(isItemValueOk(MMI_FLASHLIGHT_TEST_SWITCH), PREF_FLASH_LIGHT);
        // Network-of-call results are listed under NETWORKCALL_AND_AUDIO_CHECK when its combined
        // switch is on.
        buildArray(isItemValueOk(NETWORK_CALL_AND_AUDIO_CHECK_SWITCH),
                NETWORKCALL_AND_AUDIO_CHECK);
        buildArray(isItemValueOk(MMI_VIBRATOR_TEST_SWITCH), PREF_VIBRATOR);
        // The RD switches add the interaction variants of finger touch, flashlight, vibrator and
        // cameras. These are separate names from the plain camera and vibrator entries added
        // elsewhere.
        buildArray(isItemValueOk(RD_FINGERTOUCH_SWITCH), PREF_FINGER_TOUCH_INTERACTION);
        buildArray(isItemValueOk(RD_FLASHLIGHT_SWITCH), PREF_FLASH_LIGHT_INTERACTION);
        buildArray(isItemValueOk(RD_VIBRATOR_SWITCH), PREF_VIBRATOR_INTERACTION);
        buildArray(isItemValueOk(RD_REATCAMERA_SWITCH), PREF_REAR_CAMERA_INTERACTION);
        buildArray(isItemValueOk(RD_FRONTCAMERA_SWITCH), PREF_FRONT_CAMERA_INTERACTION);
        buildArray(isItemValueOk(CONTACT_FEM_TEST_SWITCH), CONTACT_DETECTION);
        buildArray(isItemValueOk(CALL_NAME_ERROR_FEM_TEST_SWITCH), CALL_NAME_ERROR_DETECTION);
        buildArray(isItemValueOk(ABROAD_CHECK_SWITCH), PREF_ABROAD_CHECK);
        buildArray(isItemValueOk(LCD_DROP_CHECK_SWITCH), PREF_LCD_DROP_CHECK);
        buildArray(isItemValueOk(CALL_AUDIO_CHECK_SWITCH), PREF_CALL_AUDIO_CHECK);
        buildArray(isItemValueOk(SINGLE_APP_CHECK_SWITCH), SINGLE_APP_DETECTION);
        buildArray(isItemValueOk(ESIM_CARD_TEST_SWITCH), ESIM_DETECTION);
        buildArray(isItemValueOk(SMS_FEM_TEST_SWITCH), SMS_DETECTION);
        buildArray(isItemValueOk(SMART_SMS_FEM_TEST_SWITCH), SMART_SMS_DETECTION);
        // The earphone detection entry is controlled by the MMI headset mic switch.
        buildArray(isItemValueOk(AUDIO_EARPHONE_SWITCH), EARPHONE_DETECTION);
    }

    /**
     * get ResultItemArray
     *
     * @return ArrayList
     */
    public static ArrayList<String> getResultItemArray() {
        // Returns the live list. It only reflects the switches as they were at the last
        // initResultItemArray call.
        return sResultItemArrays;
    }

    /**
     * load the test parameters from the xml config files
     *
     * @param context Context
     */
    public static void loadSharedPreferences(Context context) {
        // With a null context nothing is cleared, so the previously loaded items stay in place.
        if (context == null) {
            Log.w(TAG, "loadSharedPreferences error");
            return;
        }
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        // This check runs before the clears below, so an early return here also leaves the old
        // data intact.
        if (sharedPreferences == null) {
            Log.w(TAG, "ERROR CODE : TESTPARA_APP_PREF_LOAD_PREFS_NULL");
            return;
        }

        // From here on both tables are emptied, so any failure below leaves them empty or only
        // partly rebuilt.
        sTestItemsMap.clear();
        sDetectionInfoList.clear();

        InputStream propsXml = null;

        try {
            // PropName.xml from the assets is required. If it cannot be opened the method returns
            // with the tables already cleared and nothing parsed.
            propsXml = context.getResources().getAssets().open("PropName.xml");
        } catch (IOException catchException) {
            Log.e(TAG, "prop xml file open failed. IOException");
            return;
        }
        InputStream configXml = null;
        FileInputStream fileInputStream = null;
        // The optional config file is looked up in the log directory. If initLogFileDir has not
        // run, the path starts with just the separator and the file name.
        File sdCardFile =
                new File(getLogFileDir() + Constants.SEPARATOR + TEST_ITEM_CONFIG_FILE);
        // When the file is missing, or opening it fails, configXml stays null and is passed to the
        // parser as null.
        if (sdCardFile.exists()) {
            try {
                fileInputStream = new FileInputStream(sdCardFile);
                configXml = fileInputStream;
            } catch (FileNotFoundException exception) {
                Log.e(TAG, "config xml file not found.");
            }
        }
        InputStream defaultXml = null;
        InputStream refXml = null;
        // default.xml opens before the reference XML. If the first fails, both stay null. If only
        // the second fails, defaultXml is open and refXml is null. Either way parsing still goes
        // ahead.
        try {
            defaultXml = context.getResources().getAssets().open(DEFAULT_XML);
            // CommonUtils.getRefxmlName is called here and again in the log line, and again in the
            // catch, so its result must stay stable between calls for the log to match the file
            // opened.
            refXml = context.getResources().getAssets().open(CommonUtils.getRefxmlName());
            Log.i(TAG, "refxml:" + CommonUtils.getRefxmlName());
        } catch (IOException e) {
            Log.e(TAG, "IOException");
            Log.e(TAG, CommonUtils.getRefxmlName() + " can not find");
        }

        try {
            // The four streams are parsed in one call. The finally block closes every stream
            // reference, including null ones, even if parsing throws.
            XmlParseHelper.parseTestParaXml(configXml, defaultXml, refXml, propsXml, context);
        } finally {
            // Streams are handed to closing in the reverse of their opening order.
            FileUtil.closeStream(refXml);
            FileUtil.closeStream(defaultXml);
            FileUtil.closeStream(configXml);
            FileUtil.closeStream(propsXml);
        }
        // delete the config file once it has been parsed
        Utils.deleteFiles(new File(getLogFileDir() + Constants.SEPARATOR + TEST_ITEM_CONFIG_FILE));
    }

    /**
     * set threshold item
     *
     * @param elementItem Element
     */
    public static void setThresholdItem(Element elementItem) {
        // Null elements are ignored. Otherwise a fresh map replaces any earlier entry with the
        // same key, which drops a propName or switchOrPara stored by setPropItem or setItem.
        if (elementItem == null) {
            return;
        }
        String key = elementItem.getAttribute(ITEM_KEY_NAME);
        Map<String, Object> map = new HashMap<>(DEFAULT_LIST_SIZE);
        int paraValue = 0;
        try {
            // The value is parsed as an int, so "30" stores Integer 30. A missing or non-numeric
            // attribute logs an error and stores 0. Because the value is an Integer, isItemValueOk
            // returns false for this key.
            paraValue = Integer.parseInt(elementItem.getAttribute(ITEM_PARA_VALUE));
        } catch (NumberFormatException e) {
            Log.e(TAG, "thresholdValue parse error. NumberFormatException");
        }
        map.put(ITEM_KEY_NAME, key);
        map.put(ITEM_PARA_VALUE, paraValue);
        setTestItem(key, map);
    }

    /**
     * set bool item
     *
     * @param elementItem: element item
     */
    public static void setItem(Element elementItem) {
        // Updates an existing entry from a DOM element. Null input is ignored.
        if (elementItem == null) {
            return;
        }
        String key = elementItem.getAttribute(ITEM_KEY_NAME);
        // Only keys already registered, for example by setPropItem, are updated. Elements with
        // unknown keys are dropped.
        if (!getTestItem().containsKey(key)) {
            return;
        }

        Map<String, Object> map = getTestItem().get(key);
        // The first element seen for a key fixes its type in the map. A later element with a
        // different type is dropped. One with the same type falls through and overwrites the value
        // below.
        if (!map.containsKey(ITEM_SWITCH_OR_PARA)) {
            String value = elementItem.getAttribute(ITEM_SWITCH_OR_PARA);
            map.put(ITEM_SWITCH_OR_PARA, value);
        } else {
            if (!elementItem.getAttribute(ITEM_SWITCH_OR_PARA)
                    .equals(map.get(ITEM_SWITCH_OR_PARA))) {
                return;
            }
            Log.e(TAG, "item element error");
        }

        // A switch stores a Boolean that is true only for the exact text "true", so "TRUE" or "1"
        // give false. A para keeps the raw string. Any other type leaves the value unchanged.
        if (IS_SWITCH.equals(elementItem.getAttribute(ITEM_SWITCH_OR_PARA))) {
            // get bool value
            map.put(
                    ITEM_PARA_VALUE,
                    TRUE_STR.equals(elementItem.getAttribute(ITEM_PARA_VALUE)));
        } else if (IS_PARA.equals(elementItem.getAttribute(ITEM_SWITCH_OR_PARA))) {
            // get threshold value
            map.put(ITEM_PARA_VALUE, elementItem.getAttribute(ITEM_PARA_VALUE));
        } else {
            Log.e(TAG, "xml paraValue set is illegal");
        }
        // Puts back the same map object already stored under this key, so the entry now carries
        // the updated type and value.
        sTestItemsMap.put(elementItem.getAttribute(ITEM_KEY_NAME), map);
    }

    /**
     * change item
     *
     * @param elementItems: node list
     */
    public static void changeItem(NodeList elementItems) {
        // Walks every registered item and lets the element list adjust its value. Puts made during
        // the walk reuse existing keys, which does not structurally modify the HashMap, so the
        // iteration is not disturbed.
        for (Map.Entry<String, Map<String, Object>> testItem : getTestItem().entrySet()) {
            // get everyItem
            Map<String, Object> map = testItem.getValue();

            // The key comes from the stored map, not from the outer map key. setPropItem and
            // setThresholdItem keep the two equal.
            String key = map.get(ITEM_KEY_NAME).toString();
            // Fixed items, and items still lacking a type or a value, are skipped. A prop-only
            // entry that setItem never completed is therefore left alone.
            if (IS_FIXED.equals(map.get(ITEM_PROP_NAME).toString())
                    || !map.containsKey(ITEM_SWITCH_OR_PARA)
                    || !map.containsKey(ITEM_PARA_VALUE)) {
                continue;
            }
            changeEveryItem(elementItems, map, key);
        }
    }

    /**
     * change Every Item
     *
     * @param elementItems: NodeList
     * @param map           : map
     * @param key           : key
     */
    private static void changeEveryItem(NodeList elementItems, Map<String, Object> map,
                                        String key) {
        // Splits items by their stored type. A Boolean true prints as "true", so only switches
        // that are currently on reach itemSwitch.
        if (map == null) {
            return;
        }
        // Both values are read as text. A switch stored as Boolean false gives "false" and is
        // skipped, so this pass can turn an enabled switch off but never enables a disabled one.
        String switchOrPara = map.get(ITEM_SWITCH_OR_PARA).toString();
        String paraValue = map.get(ITEM_PARA_VALUE).toString();
        if (IS_SWITCH.equals(switchOrPara)) {
            if (TRUE_STR.equals(paraValue)) {
                // Only enabled switches are rechecked against the element list.
                itemSwitch(elementItems, map, key);
            }
        } else {
            // Every non-switch type, including any unexpected value, goes to the para path. There,
            // only elements marked para can change it.
            itemNotSwitch(elementItems, map, key);
        }
    }

    /**
     * item switch
     *
     * @param elementItems: node list
     * @param map           : map
     * @param key           : key
     */
    private static void itemSwitch(NodeList elementItems, Map<String, Object> map, String key) {
        // A null list returns before the reset below, so the switch keeps its current value.
        if (elementItems == null) {
            Log.w(TAG, "item switch error list is empty");
            return;
        }
        // The switch is reset to false before the search. If the list has no element with this key
        // and the text "true", the switch ends up off. For example, a stored true with a matching
        // "false" element becomes false, and so does a stored true with no element for the key at
        // all.
        map.put(ITEM_PARA_VALUE, false);
        int length = elementItems.getLength();
        for (int i = 0; i < length; i++) {
            // Each node is cast to Element, so the list is expected to hold only element nodes.
            Element elementItem = (Element) elementItems.item(i);
            String switchOrPara = elementItem.getAttribute(ITEM_SWITCH_OR_PARA);
            String itemKey = elementItem.getAttribute(ITEM_KEY_NAME);
            // The first element with a matching key and value "true" wins, and the loop stops. The
            // element's own switchOrPara attribute is not compared.
            if (itemKey.equals(key) && TRUE_STR.equals(elementItem.getAttribute(ITEM_PARA_VALUE))) {
                map.put(ITEM_PARA_VALUE, true);
                sTestItemsMap.put(key, map);
                // When the single-app switch stays on, the chosen app is saved from the same
                // element.
                saveSingleAppDetectionInfo(key, elementItem);
                break;
            }
        }
    }

    /**
     * item not switch
     *
     * @param elementItems: node list
     * @param map           : map
     * @param key           : key
     */
    private static void itemNotSwitch(
            NodeList elementItems, Map<String, Object> map, String key) {
        // Unlike itemSwitch there is no null check here, so a null list throws at getLength. If no
        // element matches, the stored threshold is left unchanged.
        int length = elementItems.getLength();
        for (int i = 0; i < length; i++) {
            Element elementItem = (Element) elementItems.item(i);
            String switchOrPara = elementItem.getAttribute(ITEM_SWITCH_OR_PARA);
            String keyName = elementItem.getAttribute(ITEM_KEY_NAME);
            // Only an element marked para with the same key replaces the value. The new value is
            // stored as a string and the search stops at the first hit.
            if (IS_PARA.equals(switchOrPara) && keyName.equals(key)) {
                // set threshold value
                map.put(ITEM_PARA_VALUE, elementItem.getAttribute(ITEM_PARA_VALUE));
                sTestItemsMap.put(key, map);
                break;
            }
        }
    }

    /**
     * Acts only for the single-app switch key. Any other key returns without touching preferences.
     */
    private static void saveSingleAppDetectionInfo(String key, Element elementItem) {
        if (key.equals(SINGLE_APP_CHECK_SWITCH)) {
            // Saved app info is cleared before the extra attribute is read, so a missing or
            // malformed extra leaves no app stored.
            Utils.clearPreference(ApplicationUtils.getApplication(), "SingleAppInfo");
            String extra = elementItem.getAttribute(KEY_EXTRA);
            // The extra must split on ":" into exactly two parts. For example "App:pkg.name" gives
            // name "App" and package "pkg.name". "a:b:c" gives three parts and is rejected. An
            // absent attribute is the empty string under DOM, which splits into one part and is
            // also rejected.
            if ((extra != null) && extra.split(COLON).length == SIZE_EXTRA) {
                String appName = extra.split(COLON)[0];
                String packageName = extra.split(COLON)[1];
                Utils.setPreferenceStringValue(
                        ApplicationUtils.getApplication(),
                        "SingleAppInfo",
                        "singleAppName",
                        appName);
                Utils.setPreferenceStringValue(
                        ApplicationUtils.getApplication(),
                        "SingleAppInfo",
                        "singleAppPackage",
                        packageName);
            }
        }
    }

    /**
     * set Prop Item
     *
     * @param itemKey: element item
     */
    public static void setPropItem(@NonNull Element itemKey) {
        // Despite the NonNull annotation, null is still checked and only logged.
        if (itemKey == null) {
            Log.w(TAG, "setPropItem input is null");
            return;
        }
        String key = itemKey.getAttribute(ITEM_KEY_NAME);
        // A fresh map with just key and prop name replaces any earlier entry. isItemValueOk
        // returns false for it until setItem supplies a value.
        Map<String, Object> map = new HashMap<>(DEFAULT_LIST_SIZE);
        map.put(ITEM_KEY_NAME, itemKey.getAttribute(ITEM_KEY_NAME));
        map.put(ITEM_PROP_NAME, itemKey.getAttribute(ITEM_PROP_NAME));
        setTestItem(key, map);
    }

    /**
     * get test item
     *
     * @return map
     */
    public static Map<String, Map<String, Object>> getTestItem() {
        // Returns the live table, which setItem and changeItem read and modify directly.
        return sTestItemsMap;
    }

    /**
     * set test item
     *
     * @param key: item key
     * @param map: item
     */
    public static void setTestItem(
            @Nullable String key, @Nullable Map<String, Object> map) {
        // Overwrites any existing entry. HashMap accepts one null key and null values, which
        // matches the Nullable annotations.
        sTestItemsMap.put(key, map);
    }

    /**
     * set item value bool
     *
     * @param key: item key
     * @param value: value
     * @return whether the stored value matches the given value
     */
    public static boolean setItemValueBool(@Nullable String key, boolean value) {
        // The key must already be registered. Otherwise get returns null and put throws. The
        // stored Boolean is read back through isItemValueOk, so the result reports whether the
        // readback equals what was written.
        sTestItemsMap.get(key).put(ITEM_PARA_VALUE, value);
        return value == isItemValueOk(key);
    }

    /**
     * is item value ok
     *
     * @param key: item key
     * @return boolean
     */
    public static boolean isItemValueOk(@Nullable String key) {
        // Returns true only for a stored Boolean true. A missing key, a missing value, a para
        // string or an Integer threshold all give false.
        boolean value;
        Map<String, Object> map = sTestItemsMap.get(key);
        // A key with no entry counts as off, which is how initResultItemArray treats switches that
        // no config mentions.
        if (NullUtil.isNull(map)) {
            value = false;
        } else {
            Object obj = map.get(ITEM_PARA_VALUE);
            if (obj == null) {
                value = false;
            } else if (obj instanceof Boolean) {
                value = (boolean) obj;
            } else {
                value = false;
            }
        }
        return value;
    }

    /**
     * add info item
     *
     * @param map: item
     */
    public static void addInfoItem(@NonNull Map<String, String> map) {
        // Despite the NonNull annotation, a null map is checked and only logged.
        if (map == null) {
            Log.w(TAG, "addInfoItem input is null");
            return;
        }
        // add new item, non key name, return directly
        if (!map.containsKey(ITEM_KEY_NAME)) {
            return;
        }
        // item exists, add times, update time stamp
        int loop = sInfoItemsMap.size();
        // Declared outside the loop so its final value shows whether a match ended the loop early.
        int iterator = 0;

        // Entries are stored under keys 0 to size minus one, because new records use the current
        // size as their key, so an index lookup reaches each of them.
        for (; iterator < loop; ++iterator) {
            try {
                Map<String, String> infoItem = sInfoItemsMap.get(iterator);
                String keyCode = map.get(DDT_TEST_RESULT_CODE);
                // A record matches when both itemKeyName and code are present and equal. Records
                // without a code are never merged and are always appended.
                if ((infoItem.get(ITEM_KEY_NAME) != null)
                        && (keyCode != null)
                        && infoItem.containsKey(DDT_TEST_RESULT_CODE)
                        && infoItem.get(ITEM_KEY_NAME).equals(map.get(ITEM_KEY_NAME))
                        && infoItem.get(DDT_TEST_RESULT_CODE).equals(keyCode)) {
                    // update occur times
                    String occurTimes = infoItem.get(DDT_TEST_RESULT_OCCUR_TIMES);
                    // The stored and new occurrence counts are added as ints, so stored "2" plus
                    // new "3" stores "5". A missing or non-numeric count throws
                    // NumberFormatException.
                    int storedTimes = Integer.parseInt(occurTimes);
                    String newOccurTimes = map.get(DDT_TEST_RESULT_OCCUR_TIMES);
                    int newTimes = Integer.parseInt(newOccurTimes);
                    occurTimes = String.valueOf(storedTimes + newTimes);
                    infoItem.put(DDT_TEST_RESULT_OCCUR_TIMES, occurTimes);

                    // update time stamp
                    String timeStamp = map.get(DDT_TEST_RESULT_OCCUR_TIMESTAMP);
                    // The timestamp is replaced by the newer record's value, even when that value
                    // is null.
                    infoItem.put(DDT_TEST_RESULT_OCCUR_TIMESTAMP, timeStamp);
                    break;
                }
            } catch (NumberFormatException exception) {
                // Breaking here leaves the index below the size, so a record whose count fails to
                // parse is neither merged nor appended.
                Log.e(TAG, "NumberFormatException");
                break;
            }
        }
        // add new item to sInfoItemsMap
        if (iterator == sInfoItemsMap.size()) {
            // The fields are copied into a new map, so later changes to the caller's map do not
            // reach the stored record. It is keyed by the current size, so with records 0 and 1
            // present it gets 2.
            Map<String, String> tempMap = new HashMap<>(DEFAULT_LIST_SIZE);
            for (Map.Entry<String, String> item : map.entrySet()) {
                tempMap.put(item.getKey(), item.getValue());
            }
            sInfoItemsMap.put(sInfoItemsMap.size(), tempMap);
        }
    }

    /**
     * clear info items
     */
    public static void clearInfoItemsMap() {
        // Emptying the map also restarts record numbering at 0 for addInfoItem.
        sInfoItemsMap.clear();
    }

    /**
     * clear test items map
     */
    public static void clearTestItemMap() {
        // Clears all registered items. isItemValueOk then returns false for every switch until a
        // config is loaded again.
        sTestItemsMap.clear();
    }

    /**
     * get info items map
     *
     * @return map
     */
    public static Map<Integer, Map<String, String>> getInfoItemsMap() {
        // Returns the live table of fault records keyed by insertion index.
        return sInfoItemsMap;
    }

    /**
     * init log dir, context is null,return directly
     *
     * @param context: Context
     */
    public static void initLogFileDir(Context context) {
        // Without a context nothing is set, and all directory getters keep returning empty
        // strings.
        if (context == null) {
            Log.e(TAG, "ERROR CODE : CONTEXT_NULL");
            return;
        }

        // Each directory is filled only while empty, so values set earlier, for example through
        // setFaultTreeDir, survive, and repeated calls keep the first result.
        if (sSharedPrefDir.isEmpty()) {
            setSharedPrefDir(sAppDirectory + SHARD_DIR);
        }

        if (sLogFileDir.isEmpty()) {
            // The context's files directory is preferred. The fixed "/files" under the app data
            // directory is used only when getFilesDir returns null.
            File file = context.getApplicationContext().getFilesDir();
            if (file != null) {
                setLogFileDir(FileUtil.getCanonicalPath(file));
            } else {
                setLogFileDir(sAppDirectory + FILE_DIR);
            }
        }
        if (sDatabaseDir.isEmpty()) {
            try {
                // An IOException while resolving the data directory leaves the database path
                // empty, and the next call tries again.
                setDatabaseDir(context.getDataDir().getCanonicalPath() + DB_DIR);
            } catch (IOException e) {
                Log.e(TAG, "DatabaseDir error");
            }
        }

        if (sFaultTreeDir.isEmpty()) {
            // The fault tree directory comes from CommonUtils.getAppDataDir, not from the
            // sAppDirectory field used for the other paths.
            setFaultTreeDir(CommonUtils.getAppDataDir(context) + FAT_DIR);
        }

        // The package name is joined directly after the app directory with no separator added,
        // then "/config" is appended.
        String packageName = context.getApplicationContext().getPackageName();
        if (sConfigFileDir.isEmpty()) {
            setConfigFileDir(sAppDirectory + packageName + CONFIG_DIR);
        }
        // Both remote paths are rebuilt on every call from the log directory, so they must come
        // after the log directory is set.
        setRemoteDiagFilePath();
        setRemoteRepairResultPath();
        // Recorded audio under the log directory is deleted on every call, not only on the first.
        clearAudioRecordingFile();
    }

    private static void clearAudioRecordingFile() {
        // The audio folder is the "audio" subdirectory of the log directory. When the log
        // directory is empty, the path starts at the separator.
        String audioPath = getLogFileDir() + Constants.SEPARATOR + AUDIO_RECORD_DIR;
        FileUtil.deleteDirOrFile(new File(audioPath));
    }

    /**
     * set remote diag result path, in the app name dir beside the files dir
     */
    private static void setRemoteDiagFilePath() {
        // String.replace substitutes every occurrence of "files" in the path. For example
        // "/data/user/0/pkg/files" becomes "/data/user/0/pkg/hwdetectrepair".
        String dir = sLogFileDir.replace(FILE_STR, APP_NAME);
        // The result path is set before the directory is created, so it is assigned even if
        // creation fails. The mkdirs outcome is not checked.
        sRemoteResultPath = dir + Constants.SEPARATOR + "diagnosis_detect_result.xml";
        File file = new File(dir);
        try {
            file = file.getCanonicalFile();
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (IOException e) {
            Log.e(TAG, "sRemoteResultPath create dirs exception");
        }
    }

    private static void setRemoteRepairResultPath() {
        // Uses the same directory derivation as the diagnosis result path, so both result files
        // sit side by side.
        String dir = sLogFileDir.replace(FILE_STR, APP_NAME);
        sRemoteRepairResultPath = dir + Constants.SEPARATOR + "remote_repair_result.xml";
        File file = new File(dir);
        try {
            file = file.getCanonicalFile();
            // The directory is created only when missing. An IOException from canonicalization is
            // logged, and the path string set above is kept.
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (IOException e) {
            Log.e(TAG, "sRemoteRepairResultPath create dirs exception");
        }
    }


    /**
     * get remote diag path
     *
     * @return sRemoteResultPath
     */
    public static String getRemoteResultFilePath() {
        // Empty until initLogFileDir has run with a non-null context.
        return sRemoteResultPath;
    }

    /**
     * get remote repair result path
     *
     * @return remote repair result path
     */
    public static String getRemoteRepairResultPath() {
        // Empty until initLogFileDir has run with a non-null context.
        return sRemoteRepairResultPath;
    }
}
