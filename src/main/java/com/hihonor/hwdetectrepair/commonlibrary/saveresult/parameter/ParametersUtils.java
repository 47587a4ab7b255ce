/*
 * Holds process-wide static state for the diagnostic test run: a map of test items keyed by item
 * key name, an ordered list of result item names, an index-keyed map of info records, and a set of
 * working directory paths. loadSharedPreferences opens the bundled and downloaded XML streams and
 * hands them to XmlParseHelper, while setPropItem, setThresholdItem, setItem and changeItem write
 * attribute maps into the item map. initResultItemArray reads switch values from that map through
 * isItemValueOk, so it gives a meaningful list only after the map has been filled. initLogFileDir
 * fills each directory field only while it is still empty and derives the remote result paths from
 * the log directory, so the path getters return empty strings until it has run.
 */
package com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.XmlParseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParametersUtils {
    /**
     * Keys of switch-type items in the test item map; isItemValueOk reads the Boolean paraValue
     * stored under each key.
     */
    public static final String BT_TEST_SWITCH = "btTestSwitch";

    public static final String WIFI_TEST_SWITCH = "wifiTestSwitch";

    public static final String WIFI_FEM_TEST_SWITCH = "wifiFemTestSwitch";

    public static final String GPS_TEST_SWITCH = "gpsTestSwitch";

    public static final String SD_TEST_SWITCH = "sdTestSwitch";

    public static final String UPDATE_CHECK_SWITCH = "updateCheckSwitch";

    public static final String APPROACH_SENSOR_TEST_SWITCH = "approachSensorTestSwitch";

    public static final String GRAVITY_SENSOR_TEST_SWITCH = "gravitySensorTestSwitch";

    public static final String COMPASS_SENSOR_TEST_SWITCH = "compassSensorTestSwitch";

    public static final String GYROSCOPE_SENSOR_TEST_SWITCH = "gyroscopeSensorTestSwitch";

    public static final String FINGER_PRINT_SENSOR_TEST_SWITCH = "fingerPrintSensorTestSwitch";

    public static final String ENVIRONMENT_LIGHT_SENSOR_TEST_SWITCH = "environmentLightSensorTestSwitch";

    public static final String REAR_CAMERA_TEST_SWITCH = "rearCameraTestSwitch";

    public static final String FRONT_CAMERA_TEST_SWITCH = "frontCameraTestSwitch";

    public static final String STABI_CHECK_SWITCH = "stabilityCheckSwitch";

    public static final String DDR_TEST_SWITCH = "ddrTestSwitch";

    public static final String CPU_TEST_SWITCH = "cpuTestSwitch";

    public static final String RTC_TEST_SWITCH = "rtcTestSwitch";

    public static final String PMU_TEST_SWITCH = "pmuTestSwitch";

    public static final String OTG_TEST_SWITCH = "otgTestSwitch";

    public static final String MMI_TP_TEST_SWITCH = "MMITPTestSwitch";

    public static final String MMI_RECEIVER_TEST_SWITCH = "MMIReceiverTestSwitch";

    public static final String MMI_MICLOOP_TEST_SWITCH = "MMIMicLoopTestSwitch";

    public static final String MMI_MICLOOP2_TEST_SWITCH = "MMIMicLoop2TestSwitch";

    public static final String MMI_SPEAKER_TEST_SWITCH = "MMISpeakerTestSwitch";

    public static final String MMI_SUBMICLOOP_TEST_SWITCH = "MMISubMicLoopTestSwitch";

    public static final String MMI_SUBMICLOOP2_TEST_SWITCH = "MMISubMicLoop2TestSwitch";

    public static final String MMI_LED_TEST_SWITCH = "MMILedTestSwitch";

    public static final String RECEIVER_TEST_SWITCH = "receiverTestSwitch";

    public static final String SPEAKER_TEST_SWITCH = "speakerTestSwitch";

    public static final String MAIN_MIC_TEST_SWITCH = "mainMicTestSwitch";

    public static final String SUB_MIC_TEST_SWITCH = "subMicTestSwitch";

    public static final String FLASH_LIGHT_TEST_SWITCH = "flashLightTestSwitch";

    public static final String LCD_DROP_CHECK_SWITCH = "lcdDropCheckSwitch";

    public static final String HEADSET_TEST_SWITCH = "headsetTestSwitch";

    public static final String LCD_BACKLIGHT_TEST_SWITCH = "lcdBacklightTestSwitch";

    public static final String LCD_VSP_TEST_SWITCH = "lcdVspTestSwitch";

    public static final String LCD_GRAM_TEST_SWITCH = "lcdGramTestSwitch";

    public static final String TP_TEST_SWITCH = "tpTestSwitch";

    public static final String FAKE_TP_TEST_SWITCH = "faketpTestSwitch";

    public static final String SIM_TEST_SWITCH = "simTestSwitch";

    public static final String SUB_SIM_TEST_SWITCH = "subSimTestSwitch";

    public static final String ESIM_CARD_TEST_SWITCH = "esimCardTestSwitch";

    public static final String APPLICATION_CHECK_SWITCH = "thirdPartyAppCheckSwitch";

    public static final String KNOWN_FAULT_TEST_SWITCH = "KnownFaultCheckSwitch";

    public static final String DSM_CHECK_SWITCH = "dsmCheckSwitch";

    public static final String JANK_CHECK_SWITCH = "jankCheckSwitch";

    public static final String APP_CRASH_CHECK_SWITCH = "AppCrashCheckSwitch";

    public static final String TEMPER_CHECK_SWITCH = "temperatureCheckSwitch";

    public static final String CONSUMP_CHECK_SWITCH = "consumptionCheckSwitch";

    public static final String BATTERY_TEST_SWITCH = "batteryTestSwitch";

    public static final String CHARGING_TEST_SWITCH = "chargingTestSwitch";


    public static final String COULOMB_TEST_SWITCH = "coulombTestSwitch";

    public static final String FM_TEST_SWITCH = "fmTestSwitch";

    public static final String NFC_TEST_SWITCH = "nfcTestSwitch";

    public static final String CALL_TEST_SWITCH = "callTestSwitch";

    public static final String EMMC_TEST_SWITCH = "emmcTestSwitch";

    public static final String SIGNAL_TEST_SWITCH = "signalTestSwitch";

    public static final String PCBA_CHIP_TEST_SWITCH = "pcbaChipTestSwitch";

    public static final String PACKET_TEST_SWITCH = "packetTestSwitch";

    public static final String CALL_AUDIO_CHECK_SWITCH = "callAudioTestSwitch";

    public static final String NETWORK_CALL_AND_AUDIO_CHECK_SWITCH = "networkOfCallTestSwitch";

    public static final String AUDIO_EARPHONE_SWITCH = "MMIHeadsetMicTestSwitch";

    public static final String ABROAD_CHECK_SWITCH = "abroadUseCheckSwitch";

    public static final String BSD_CHECK_SWITCH = "bsdCheckSwitch";

    public static final String HALL_SENSOR_TEST_SWITCH = "hallSensorTestSwitch";

    public static final String MODEM_PA_TEST_SWITCH = "modemPaTestSwitch";

    public static final String MMI_FLASHLIGHT_TEST_SWITCH = "MMIFlashLightTestSwitch";
    public static final String RD_FLASHLIGHT_SWITCH = "RDFlashlightSwitch";
    public static final String CHARGE_MONITOR_SWITCH = "chargeMonitorSwitch";
    public static final String MMI_LCDDISPLAY_TEST_SWITCH = "MMILCDDisplayTestSwitch";
    public static final String REAR_CAMERA_AWB_TEST_SWITCH = "rearCameraAWBTestSwitch";
    public static final String REAR_CAMERA_OIS_TEST_SWITCH = "rearCameraOisTestSwitch";
    public static final String MMI_LCDBACKLIGHT_TEST_SWITCH = "MMILCDBackLightTestSwitch";
    public static final String HDMI_TEST_SWITCH = "hdmiTestSwitch";
    public static final String MMI_KEYPAD_TEST_SWITCH = "MMIKeypadTestSwitch";
    public static final String MMI_VIBRATOR_TEST_SWITCH = "MMIVibratorTestSwitch";
    public static final String VIBRATOR_TEST_SWITCH = "vibratorTestSwitch";
    /**
     * Result item name added to the result list when the networkOfCallTestSwitch item is on.
     */
    public static final String NETWORKCALL_AND_AUDIO_CHECK = "networkOfCall";

    public static final String SMS_FEM_TEST_SWITCH = "SMSCheckSwitch";

    public static final String SMS_DETECTION = "SMSDetection";

    public static final String SMART_SMS_FEM_TEST_SWITCH = "SmartSMSCheckSwitch";

    public static final String SMART_SMS_DETECTION = "SMART_SMS";

    public static final String SINGLE_APP_CHECK_SWITCH = "SingleAppCheckSwitch";

    public static final String SINGLE_APP_DETECTION = "SingleAppDetection";

    public static final String CONTACT_FEM_TEST_SWITCH = "contactFemTestSwitch";

    public static final String CONTACT_DETECTION = "ContactDetection";

    public static final String CALL_NAME_ERROR_FEM_TEST_SWITCH = "callNameErrorFemTestSwitch";

    public static final String CALL_NAME_ERROR_DETECTION = "CallNameErrorDetection";

    public static final String ESIM_DETECTION = "EsimTest";

    public static final String KNOWN_FAULT_CHECK = "KnownFault";

    public static final String HALL_VALUE = "hall_value";
    public static final String RD_VIBRATOR_SWITCH = "RDVibratorSwitch";
    public static final String RD_FRONTCAMERA_SWITCH = "RDFrontCameraSwitch";
    public static final String RD_REATCAMERA_SWITCH = "RDRearCameraSwitch";
    public static final String RD_FINGERTOUCH_SWITCH = "RDFingerTouchSwitch";

    public static final String CONTACT_SAVE_ERROR_TEST_SWITCH = "contactSaveErrorTestSwitch";

    public static final String EARPHONE_DETECTION = "earphone";

    /**
     * Attribute names read from item elements, also used as keys inside each item's attribute map.
     */
    public static final String ITEM_SWITCH_OR_PARA = "switchOrPara";

    public static final String ITEM_KEY_NAME = "itemKeyName";

    public static final String ITEM_PROP_NAME = "propName";

    public static final String ITEM_PARA_VALUE = "paraValue";

    /**
     * Values of the switchOrPara attribute: "para" items keep paraValue as a String, "switch"
     * items keep it as a Boolean.
     */
    public static final String IS_PARA = "para";

    public static final String IS_SWITCH = "switch";

    /**
     * A propName equal to this value makes changeItem skip the item, so its value cannot be
     * overridden by a later node list.
     */
    public static final String IS_FIXED = "fixed";

    /**
     * Names starting here are what initResultItemArray appends to the result list, each one paired
     * with one or two switch keys.
     */
    public static final String PREF_INDEX_TEST_ITEM = "index_test_item";

    public static final String PREF_COMPASS = "compass_sensor";

    public static final String PREF_HALL = "hall";

    public static final String PREF_FRONT_CAMERA = "front_camera";

    public static final String PREF_REAR_CAMERA = "rear_camera";

    public static final String PREF_ENVIRONMENT_LIGHT = "light_sensor";

    public static final String PREF_FINGER_PRINT = "finger_print";

    public static final String PREF_FINGER_PRINT_INTERACTION = "finger_print_interaction";

    public static final String PREF_GYROSCOPE = "gyroscope_sensor";

    public static final String PREF_APPROACH = "proximity_sensor";

    public static final String PREF_GRAVITY = "gravity_sensor";

    public static final String PREF_SD = "sd";

    public static final String PREF_WIFI = "wifi";

    public static final String PREF_GPS = "gps";

    public static final String PREF_UPDATE_TEST = "upgrade";

    public static final String PREF_COULOMB = "coulomb";

    public static final String PREF_BT = "bt";

    public static final String PREF_MAIN_SIM = "main_sim";

    public static final String PREF_SUB_SIM = "sub_sim";

    public static final String PREF_CHARGING_CHECK = "charging_exception";

    public static final String PREF_DUMP_LOG_ORIGINAL_STATUS = "logcat_original_status";

    public static final String PREF_BATTERY_TEST = "battery";

    public static final String PREF_BATTERY = "battery_health_status";

    public static final String PREF_CHARGING_TEST = "charging";

    public static final String PREF_CHARGING_MMI_TEST = "charging_mmi";

    public static final String PREF_APN_CONFIG_TEST = "apnConfig";

    public static final String PREF_APP_NET_TEST = "appNetwork";

    public static final String PREF_BLUETOOTH_TEST = "bluetooth";

    public static final String PREF_BACKGROUND_NET_TEST = "backgroundNetwork";

    public static final String PREF_NET_SET_TEST = "netSet";

    public static final String PREF_GPRS_TEST = "gprs";

    public static final String PREF_NET_CONNECT_TEST = "networkConnect";

    public static final String PREF_CALL_TEST = "call";

    public static final String PREF_SIM_TEST = "sim";

    public static final String PREF_PROXIMITY_TEST = "proximity";

    public static final String PREF_GRAVITY_TEST = "gravity";

    public static final String PREF_LIGHT_TEST = "light";

    public static final String PREF_TEST_FINISH_FLAG = "test_finish_flag";

    public static final String PREF_BT_ORIGINAL_STATUS = "bt_original_status";

    public static final String PREF_NFC_ORIGINAL_STATUS = "nfc_original_status";

    public static final String PREF_GPS_ORIGINAL_STATUS = "gps_original_status";

    public static final String PREF_WIFI_ORIGINAL_STATUS = "wifi_original_status";

    public static final String PREF_AUTOBRIGHTNESS_ORIGINAL_STATUS = "autobrightness_original_status";

    public static final String PREF_BRIGHTNESS_ORIGINAL_VALUE = "brightness_original_value";

    public static final String PREF_AIRPLANE_ORIGINAL_STATUS = "airplane_original_status";

    public static final String PREF_SMART_NETWORK_ORIGINAL_STATUS = "smart_network_original_status";

    public static final String PREF_CONSUMP_CHECK = "consumption";

    public static final String PREF_RF_HARD_TEST = "rfHardware";

    public static final String PREF_SIM_AGING_TEST = "simAging";

    public static final String PREF_SIM_STATE_TEST = "simState";

    public static final String PREF_SIM_FILE_TEST = "simFile";

    public static final String PREF_MICROPHONE = "micro_phone";

    public static final String PREF_HEADSET_MIC = "headset_mic";

    public static final String PREF_FLASH_LIGHT = "flashlight";

    public static final String PREF_VIBRATOR = "vibrator";

    public static final String PREF_LCD_DISPLAY = "lcd_display";

    public static final String PREF_LED = "led";

    public static final String PREF_TP = "tp";

    public static final String PREF_KEYPAD = "keypad";

    public static final String PREF_RECEIVER = "receiver";

    public static final String PREF_MAIN_MIC = "main_mic";

    public static final String PREF_MAIN_MIC_2 = "main_mic_2";

    public static final String PREF_SUB_MIC = "sub_mic";

    public static final String PREF_SUB_MIC_2 = "sub_mic_2";

    public static final String PREF_SPEAKER = "speaker";

    public static final String PREF_FINGER_TOUCH = "finger_touch";

    public static final String PREF_SIM_ABRASION_TEST = "simAbrasion";

    public static final String PREF_CALL_SET_TEST = "callSet";

    public static final String PREF_CALL_TEST_ITEM = "CallTest";

    public static final String PREF_PHONE_SIGNAL_TEST = "phoneSignal";

    public static final String PREF_NETWORK_SIGNAL_TEST = "networkSignal";

    public static final String PREF_PACKET_TEST = "PacketTest";

    public static final String PREF_FLASH_LIGHT_TEST = "flash_light";

    public static final String PREF_CALL_AUDIO_CHECK = "callAudio";

    public static final String PREF_FLASH_LIGHT_INTERACTION = "flash_light_interaction";

    public static final String PREF_VIBRATOR_INTERACTION = "vibrator_interaction";

    public static final String PREF_REAR_CAMERA_INTERACTION = "rear_camera_interaction";

    public static final String PREF_FRONT_CAMERA_INTERACTION = "front_camera_interaction";

    public static final String PREF_FINGER_TOUCH_INTERACTION = "finger_touch_interaction";

    public static final String PREF_SIGNAL_TEST = "SignalTest";

    public static final String PREF_DDT_FAIL_TIMES = "ddt_fail_times";

    public static final String PREF_DDT_TEST_STARTING_TIME = "ddt_test_start_time";

    public static final String PREF_DDT_TEST_ENDING_TIME = "ddt_test_end_time";

    public static final String PREF_DDT_TEST_TIMES = "ddt_test_times";

    public static final String PREF_DDT_TEST_DURATION = "ddt_test_duration";

    public static final String PREF_DDT_ADV_STRING = "ddt_adv_string";

    public static final String PREF_DDT_EXTRA_STRING = "ddt_extra_string";

    public static final String PREF_ROOT_CHECK = "RootStatus";

    public static final String PREF_APP_CHECK = "ThirdPartyApp";

    public static final String PREF_ABROAD_CHECK = "AbroadDetection";

    public static final String PREF_SECURITY_CHIP = "Security_chip_test";

    public static final String PREF_NFC = "nfc";

    public static final String PREF_STABI_CHECK = "LogDiagnostic";

    public static final String PREF_JANK_CHECK = "performance";

    public static final String PREF_APP_CRASH_CHECK = "AppCrash";

    public static final String PREF_TEMPER_CHECK = "temperature";

    public static final String PREF_HISTORY_CALL_TEST = "historyCall";

    public static final String PREF_REAL_TIME_CALL_TEST = "realtimeCall";

    public static final String PREF_LCD_DROP_CHECK = "LcdDropDetection";

    /**
     * Same text as PREF_ROOT_CHECK.
     */
    public static final String DDT_TEST_RESULT_ROOTSTATUS = "RootStatus";

    /**
     * Replaces every "files" substring of the log directory path when the remote result directory
     * is built.
     */
    private static final String APP_NAME = "hwdetectrepair";

    public static final String DDT_TEST_RESULT_FILE_NAME = "ddt_test_result.xml";

    /**
     * Name of the optional downloaded config file looked up in the log directory;
     * loadSharedPreferences deletes it after parsing.
     */
    public static final String TEST_ITEM_CONFIG_FILE = "ddt_test_config.xml";

    public static final String FAULT_TREE_FILE = "FaultTree.zip";

    public static final String OTHER_CONFIG_FILE = "OtherConfig.zip";

    public static final String CURRENT_PREFERENCE = "current_preferences";

    public static final String SELF_TEST_RESULT_FILE_NAME = "self_test_result.xml";

    public static final String DDT_TEST_RESULT_XML_TAG = "result";

    public static final String DDT_TEST_ITEM = "testItem";

    public static final String KEY_EXTRA = "extra";

    public static final String COLON = ":";

    public static final String DDT_TEST_RESULT_ID = "id";

    public static final String DDT_TEST_RESULT_CODE = "code";

    public static final String DDT_TEST_RESULT_NAME = "name";

    public static final String DDT_TEST_RESULT_OCCUR_TIMES = "occurTimes";

    public static final String DDT_TEST_RESULT_ADVICE = "advice";

    public static final String DDT_TEST_RESULT_REPAIR = "repair";

    public static final String DDT_TEST_RESULT_REPAIRID = "repairid";

    public static final String DDT_TEST_RESULT_FAIL_TIMES = "failTimes";

    public static final String DDT_TEST_RESULT_TOTAL_TIMES = "totalTimes";

    public static final String DDT_TEST_RESULT_DURATION_TIME = "testDurationTime";

    public static final String DDT_TEST_RESULT_TOTAL_TIME = "totalTime";

    public static final String DDT_TEST_RESULT_ADV_STRING = "repairAdv";

    public static final String DDT_TEST_RESULT_EXTRA_STRING = "extraString";

    public static final String DDT_TEST_RESULT_UI_VERSION = "uiVersion";

    public static final String DDT_TEST_RESULT_CALIBRATION = "CalibrationAllResult";

    public static final String DDT_TEST_RESULT_REPAIR_RESULT = "repairresult";

    public static final String DDT_TEST_RESULT_FAULTTREES = "faultTrees";

    public static final String DDT_TEST_RESULT_FAULTTREE_DETAILS = "faultTreeDetails";

    public static final String DDT_TEST_RESULT_FAULTID = "faultid";

    public static final String DDT_TEST_RESULT_ADVICEID = "adviceid";

    public static final String DDT_TEST_RESULT_RESULT = "result";

    public static final String DDT_TEST_RESULT_FAULT = "fault";

    public static final String DDT_TEST_RESULT_ITEM = "item";

    public static final String DDT_TEST_RESULT_FAULTPARA = "faultpara";

    public static final String DDT_TEST_RESULT_ADVICEPARA = "advicepara";

    public static final String DDT_TEST_RESULT_PLATFORM = "platform";

    public static final String DDT_TEST_RESULT_TPLCD_SN = "TpLcdSN";

    public static final String DDT_TEST_RESULT_BATTERY_SN = "BatterySN";

    public static final String DDT_TEST_RESULT_NODE = "node";

    public static final String DDT_TEST_RESULT_VALUE = "value";

    public static final String DDT_TEST_RESULT_TREE_ID = "treeId";

    public static final String DDT_TEST_RESULT_REPAIR_MODE = "repairMode";

    public static final String DDT_TEST_RESULT_FAULT_TREE_VERSION = "faultTreeVersion";

    public static final String DDT_TEST_RESULT_LOCK_DETECT_CONFIG = "lockDetectConfig";

    public static final String DDT_TEST_RESULT_DETECT_TYPE = "detectType";

    public static final String DDT_TEST_RESULT_OCCUR_TIMESTAMP = "occurTimeStamp";

    public static final String DDT_TEST_RESULT_PRODUCT_NAME = "productName";

    public static final String DDT_TEST_RESULT_APP_VERSION = "appVersion";

    public static final String DDT_TEST_RESULT_COUNTRY = "country";

    public static final String DDT_TEST_RESULT_BUILD_NUM = "buildNumber";

    public static final String DDT_TEST_RESULT_BOARD_SN = "BoardSN";

    public static final String DDT_TEST_RESULT_CHART_DATA = "chartData";

    public static final String DDT_TEST_RESULT_LEVEL = "level";

    public static final String DDT_TEST_RESULT_BOARD_NAME = "boardName";

    public static final String DDT_TEST_RESULT_SN_INFO = "snInfo";

    public static final String DDT_TEST_RESULT_REPAIR_ERRNO = "errno";

    public static final String DDT_TEST_RESULT_REPAIR_SUCC = "succ";

    public static final String DDT_TEST_RESULT_REPAIR_FAIL = "fail";

    public static final String DDT_TEST_RESULT_REPAIR_UNSUPPORT = "unsupport";

    public static final String PICTURE_LOST_TEST_SWITCH = "PictureLostCheckSwitch";

    public static final String PICTURE_LOST_CHECK = "PictureLost";

    public static final String PROP_NETWORK_SWITCH = "smart_network_switching";

    /**
     * Suffixes appended to base directories in initLogFileDir.
     */
    private static final String SHARD_DIR = "/shared_prefs";

    private static final String FILE_DIR = "/files";

    /**
     * Substring replaced by APP_NAME in the log directory path when the remote result paths are
     * derived.
     */
    private static final String FILE_STR = "files";

    private static final String CONFIG_DIR = "/config";

    private static final String FAT_DIR = "/faulttree";

    private static final String DB_DIR = "/databases";

    /**
     * Subdirectory of the log directory that clearAudioRecordingFile deletes on every
     * initLogFileDir call.
     */
    private static final String AUDIO_RECORD_DIR = "audio";

    /**
     * Number of colon-separated parts the extra attribute must split into before the single-app
     * name and package are saved.
     */
    private static final int SIZE_EXTRA = 2;

    /**
     * Only this exact lowercase text counts as an enabled switch; "TRUE" or "1" count as off.
     */
    private static final String TRUE_STR = "true";

    private static final String DEFAULT_XML = "default.xml";

    private static final String TAG = "TestParameters";

    private static final int DEFAULT_LIST_SIZE = 10;

    /**
     * Public mutable list that the two SIM helpers at the end of the class query; nothing in this
     * class adds to it.
     */
    public static ArrayList<String> sWirelessTestItemsArrays = new ArrayList<String>();

    /**
     * Item key name to attribute map; a map may hold itemKeyName, propName, switchOrPara and
     * paraValue, where paraValue is a Boolean for switches, a String for paras and an Integer for
     * threshold items.
     */
    private static Map<String, Map<String, Object>> sTestItemsMap = new HashMap<String, Map<String, Object>>(
            DEFAULT_LIST_SIZE);

    /**
     * Used as a list: keys run 0..size-1 because addInfoItem always inserts under the current
     * size, and its merge loop looks entries up by those indices.
     */
    private static Map<Integer, Map<String, String>> sInfoItemsMap = new HashMap<Integer, Map<String, String>>(
            DEFAULT_LIST_SIZE);

    /**
     * Ordered result item names, rebuilt from scratch by initResultItemArray.
     */
    private static ArrayList<String> sResultItemArrays = new ArrayList<String>(DEFAULT_LIST_SIZE);

    /**
     * Directory fields start empty; initLogFileDir sets each one only while it is still empty, so
     * the first successful value persists.
     */
    private static String sFaultTreeDir = "";

    private static String sConfigFileDir = "";

    private static String sDatabaseDir = "";

    private static String sLogFileDir = "";

    private static String sSharedPrefDir = "";

    /**
     * Recomputed from the log directory on every initLogFileDir call.
     */
    private static String sRemoteResultPath = "";

    private static String sRemoteRepairResultPath = "";

    /**
     * Evaluated once when the class is first loaded, so BaseApplication.getAppContext must already
     * be available at that point.
     */
    private static String sAppDirectory = CommonUtils.getAppDataDir(BaseApplication.getAppContext());

    private ParametersUtils() {

    }

    private static void setSharedPrefDir(String sharedPrefDir) {
        sSharedPrefDir = sharedPrefDir;
    }

    public static String getSharedPrefDir() {
        return sSharedPrefDir;
    }

    private static void setLogFileDir(String logFileDir) {
        sLogFileDir = logFileDir;
    }

    public static String getLogFileDir() {
        return sLogFileDir;
    }

    public static void setFaultTreeDir(String dir) {
        ParametersUtils.sFaultTreeDir = dir;
    }

    public static String getFaultTreeDir() {
        return sFaultTreeDir;
    }

    public static void setConfigFileDir(String dir) {
        sConfigFileDir = dir;
    }

    public static String getConfigFileDir() {
        return sConfigFileDir;
    }

    private static void setDatabaseDir(String databaseDir) {
        sDatabaseDir = databaseDir;
    }

    public static String getDatabaseDir() {
        return sDatabaseDir;
    }

    /**
     * Appends the name only when the flag is true and the name is non-null; duplicates are not
     * checked, which is why initResultItemArray clears the list first.
     */
    private static void buildArray(boolean ifValid, String cmpString) {
        if (cmpString != null && ifValid) {
            sResultItemArrays.add(cmpString);
        }
    }

    /**
     * Rebuilds the result list in a fixed order from the current switch values, so it must run
     * after the item map has been loaded; an item whose key is missing from the map counts as off.
     */
    public static void initResultItemArray() {
        sResultItemArrays.clear();
        // Each call contributes at most one name; the list order matches the order of these calls
        // across all three parts.
        buildArray(isItemValueOk(ParametersUtils.NFC_TEST_SWITCH), PREF_NFC);
        buildArray(isItemValueOk(ParametersUtils.COULOMB_TEST_SWITCH), PREF_COULOMB);
        // Either switch enables the name: with tpTestSwitch off and MMITPTestSwitch on, "tp" is
        // still added once.
        buildArray((isItemValueOk(ParametersUtils.TP_TEST_SWITCH) || isItemValueOk(
                ParametersUtils.MMI_TP_TEST_SWITCH)), PREF_TP);
        buildArray(isItemValueOk(ParametersUtils.GRAVITY_SENSOR_TEST_SWITCH), PREF_GRAVITY);
        buildArray(isItemValueOk(ParametersUtils.COMPASS_SENSOR_TEST_SWITCH), PREF_COMPASS);
        buildArray(isItemValueOk(ParametersUtils.ENVIRONMENT_LIGHT_SENSOR_TEST_SWITCH),
                PREF_ENVIRONMENT_LIGHT);
        buildArray(isItemValueOk(ParametersUtils.APPROACH_SENSOR_TEST_SWITCH), PREF_APPROACH);
        buildArray(isItemValueOk(ParametersUtils.FINGER_PRINT_SENSOR_TEST_SWITCH),
                PREF_FINGER_PRINT);
        buildArray(isItemValueOk(ParametersUtils.GYROSCOPE_SENSOR_TEST_SWITCH), PREF_GYROSCOPE);
        buildArray(isItemValueOk(ParametersUtils.MMI_LED_TEST_SWITCH), PREF_LED);
        buildArray(isItemValueOk(ParametersUtils.REAR_CAMERA_TEST_SWITCH), PREF_REAR_CAMERA);
        buildArray(isItemValueOk(ParametersUtils.FRONT_CAMERA_TEST_SWITCH), PREF_FRONT_CAMERA);
        buildArray(isItemValueOk(ParametersUtils.BT_TEST_SWITCH), PREF_BT);
        buildArray(isItemValueOk(ParametersUtils.WIFI_TEST_SWITCH), PREF_WIFI);
        buildArray(isItemValueOk(ParametersUtils.GPS_TEST_SWITCH), PREF_GPS);
        buildArray(isItemValueOk(ParametersUtils.SD_TEST_SWITCH), PREF_SD);
        buildArray(isItemValueOk(ParametersUtils.UPDATE_CHECK_SWITCH), PREF_UPDATE_TEST);
        // RootStatus is added unconditionally, so the list is never empty after this method runs.
        buildArray(true, PREF_ROOT_CHECK);
        buildArray(isItemValueOk(ParametersUtils.APPLICATION_CHECK_SWITCH), PREF_APP_CHECK);
        buildArray(isItemValueOk(ParametersUtils.KNOWN_FAULT_TEST_SWITCH), KNOWN_FAULT_CHECK);
        buildArray(isItemValueOk(ParametersUtils.PICTURE_LOST_TEST_SWITCH), PICTURE_LOST_CHECK);
        buildArray(isItemValueOk(ParametersUtils.APP_CRASH_CHECK_SWITCH), PREF_APP_CRASH_CHECK);
        // The remaining checks are split across two helpers that keep appending to the same list,
        // preserving order.
        initResultSecondPart();
        initResultThirdPart();
    }

    /**
     * Continues the result list; the paired checks below add one name when either the plain or the
     * MMI variant switch is on.
     */
    private static void initResultSecondPart() {
        buildArray((isItemValueOk(ParametersUtils.SPEAKER_TEST_SWITCH) || isItemValueOk(
                ParametersUtils.MMI_SPEAKER_TEST_SWITCH)), PREF_SPEAKER);
        buildArray((isItemValueOk(ParametersUtils.MAIN_MIC_TEST_SWITCH) || isItemValueOk(
                ParametersUtils.MMI_MICLOOP_TEST_SWITCH)), PREF_MAIN_MIC);
        buildArray((isItemValueOk(ParametersUtils.RECEIVER_TEST_SWITCH) || isItemValueOk(
                ParametersUtils.MMI_RECEIVER_TEST_SWITCH)), PREF_RECEIVER);
        buildArray((isItemValueOk(ParametersUtils.SUB_MIC_TEST_SWITCH) || isItemValueOk(
                ParametersUtils.MMI_SUBMICLOOP_TEST_SWITCH)), PREF_SUB_MIC);
        // The second loop items have only an MMI switch, so they depend on that single key.
        buildArray(isItemValueOk(ParametersUtils.MMI_MICLOOP2_TEST_SWITCH), PREF_MAIN_MIC_2);
        buildArray(isItemValueOk(ParametersUtils.MMI_SUBMICLOOP2_TEST_SWITCH), PREF_SUB_MIC_2);
        buildArray(isItemValueOk(ParametersUtils.SIM_TEST_SWITCH), PREF_MAIN_SIM);
        buildArray(isItemValueOk(ParametersUtils.SUB_SIM_TEST_SWITCH), PREF_SUB_SIM);
        buildArray(isItemValueOk(ParametersUtils.BATTERY_TEST_SWITCH), PREF_BATTERY);
        buildArray(isItemValueOk(ParametersUtils.HALL_SENSOR_TEST_SWITCH), PREF_HALL);
        buildArray(isItemValueOk(ParametersUtils.MMI_KEYPAD_TEST_SWITCH), PREF_KEYPAD);
        buildArray(isItemValueOk(ParametersUtils.CONSUMP_CHECK_SWITCH), PREF_CONSUMP_CHECK);
        buildArray(isItemValueOk(ParametersUtils.TEMPER_CHECK_SWITCH), PREF_TEMPER_CHECK);
        buildArray(isItemValueOk(ParametersUtils.STABI_CHECK_SWITCH), PREF_STABI_CHECK);
        buildArray(isItemValueOk(ParametersUtils.JANK_CHECK_SWITCH), PREF_JANK_CHECK);
        buildArray(isItemValueOk(ParametersUtils.PCBA_CHIP_TEST_SWITCH), PREF_SECURITY_CHIP);
        // The charging exception result follows the charge monitor switch rather than
        // chargingTestSwitch.
        buildArray(isItemValueOk(ParametersUtils.CHARGE_MONITOR_SWITCH), PREF_CHARGING_CHECK);
        buildArray(isItemValueOk(ParametersUtils.CALL_TEST_SWITCH), PREF_CALL_TEST_ITEM);
        buildArray(isItemValueOk(ParametersUtils.SIGNAL_TEST_SWITCH), PREF_SIGNAL_TEST);
        buildArray(isItemValueOk(ParametersUtils.PACKET_TEST_SWITCH), PREF_PACKET_TEST);
        buildArray(isItemValueOk(ParametersUtils.MMI_LCDDISPLAY_TEST_SWITCH), PREF_LCD_DISPLAY);
    }

    /**
     * Last part of the result list, mostly interaction and detection items, each tied to a single
     * switch.
     */
    private static void initResultThirdPart() {
        buildArray(isItemValueOk(ParametersUtils.MMI_FLASHLIGHT_TEST_SWITCH), PREF_FLASH_LIGHT);
        buildArray(isItemValueOk(ParametersUtils.NETWORK_CALL_AND_AUDIO_CHECK_SWITCH),
                NETWORKCALL_AND_AUDIO_CHECK);
        buildArray(isItemValueOk(ParametersUtils.MMI_VIBRATOR_TEST_SWITCH), PREF_VIBRATOR);
        buildArray(isItemValueOk(ParametersUtils.RD_FINGERTOUCH_SWITCH), PREF_FINGER_TOUCH_INTERACTION);
        buildArray(isItemValueOk(ParametersUtils.RD_FLASHLIGHT_SWITCH), PREF_FLASH_LIGHT_INTERACTION);
        buildArray(isItemValueOk(ParametersUtils.RD_VIBRATOR_SWITCH), PREF_VIBRATOR_INTERACTION);
        buildArray(isItemValueOk(ParametersUtils.RD_REATCAMERA_SWITCH), PREF_REAR_CAMERA_INTERACTION);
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
        buildArray(isItemValueOk(ParametersUtils.AUDIO_EARPHONE_SWITCH), EARPHONE_DETECTION);
    }

    /**
     * Returns the live list, not a copy; callers that modify it change what later readers see
     * until the next initResultItemArray call.
     */
    public static ArrayList<String> getResultItemArray() {
        return sResultItemArrays;
    }

    /**
     * Reloads the item map from XML: PropName.xml from assets, the optional downloaded config from
     * the log directory, default.xml and the reference XML named by CommonUtils. The default
     * shared preferences are fetched only as a null check and are not read here.
     */
    public static void loadSharedPreferences(Context context) {
        if (context == null) {
            Log.w(TAG, "loadSharedPreferences error");
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref == null) {
            Log.w(TAG, "ERROR CODE : " + "TESTPARA_APP_PREF_LOAD_PREFS_NULL");
            return;
        }
        // The map is cleared before any stream is opened, so if PropName.xml cannot be opened the
        // method returns with an empty item map.
        sTestItemsMap.clear();
        InputStream propXml;
        try {
            propXml = context.getResources().getAssets().open("PropName.xml");
        } catch (IOException ioExp) {
            Log.e(TAG, "prop xml file open failed. IOException");
            return;
        }

        // Depends on initLogFileDir having set the log directory; before that the path is built
        // from an empty directory string.
        File configOut = new File(getLogFileDir() + Constants.SEPARATOR + TEST_ITEM_CONFIG_FILE);
        InputStream config = null;
        // A missing or unopenable config file leaves config null, and the null stream is still
        // passed to the parser.
        if (configOut.exists()) {
            try {
                config = new FileInputStream(configOut);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "config xml file not found.");
                config = null;
            }
        }
        InputStream defaultXml = null;
        InputStream refxml = null;
        try {
            // Both assets share one try: if default.xml fails, refxml is never opened and both
            // stay null; if only the reference file fails, defaultXml stays open and is still
            // used.
            defaultXml = context.getResources().getAssets().open(DEFAULT_XML);
            refxml = context.getResources().getAssets().open(CommonUtils.getRefxmlName());
            Log.i(TAG, "refxml:" + CommonUtils.getRefxmlName());
        } catch (IOException ioExp) {
            Log.e(TAG, "IOException");
            Log.e(TAG, CommonUtils.getRefxmlName() + " can not find");
        }
        // The finally block closes all four streams even when parsing throws, including the nulls
        // left by failed opens.
        try {
            XmlParseHelper.parseTestParaXml(config, defaultXml, refxml, propXml, context);
        } finally {
            FileUtil.closeStream(refxml);
            FileUtil.closeStream(defaultXml);
            FileUtil.closeStream(config);
            FileUtil.closeStream(propXml);
        }
        // Deletes the downloaded config after every load, so its overrides apply to a single parse
        // only.
        Utils.deleteFiles(new File(getLogFileDir() + Constants.SEPARATOR + TEST_ITEM_CONFIG_FILE));
    }

    /**
     * Stores a threshold item whose paraValue is an Integer; an empty or non-numeric paraValue
     * attribute, such as "abc", is logged and stored as 0.
     */
    public static void setThresholdItem(Element itemElement) {
        if (itemElement == null) {
            return;
        }

        String itemKeyName = itemElement.getAttribute(ITEM_KEY_NAME);
        Map<String, Object> thresholdMap = new HashMap<String, Object>(DEFAULT_LIST_SIZE);

        int value = 0;
        try {
            value = Integer.parseInt(itemElement.getAttribute(ITEM_PARA_VALUE));
        } catch (NumberFormatException numberExp) {
            Log.e(TAG, "thresholdValue parse error. NumberFormatException");
        }

        thresholdMap.put(ITEM_KEY_NAME, itemKeyName);
        thresholdMap.put(ITEM_PARA_VALUE, value);

        // The new map replaces any existing entry for the key, so a propName stored earlier by
        // setPropItem is no longer in it.
        setTestItem(itemKeyName, thresholdMap);
    }

    /**
     * Updates an item already present in the map from a config element; elements with unknown keys
     * are ignored, so items must be registered first.
     */
    public static void setItem(Element itemElement) {
        if (itemElement == null) {
            return;
        }

        String key = itemElement.getAttribute(ParametersUtils.ITEM_KEY_NAME);
        if (!getTestItem().containsKey(key)) {
            return;
        }
        Map<String, Object> map = getTestItem().get(key);
        // The first element to set switchOrPara fixes the item's type; a later element with a
        // different type is dropped, while a matching one falls through to the value update.
        if (!map.containsKey(ParametersUtils.ITEM_SWITCH_OR_PARA)) {
            map.put(ParametersUtils.ITEM_SWITCH_OR_PARA,
                    itemElement.getAttribute(ParametersUtils.ITEM_SWITCH_OR_PARA));
        } else if (!itemElement.getAttribute(ParametersUtils.ITEM_SWITCH_OR_PARA)
                .equals(map.get(ParametersUtils.ITEM_SWITCH_OR_PARA))) {
            return;
        } else {
            Log.e(TAG, "item element error");
        }

        // Type is taken from the element: switch items store Boolean true only for the text
        // "true", para items store the raw String, and any other type leaves paraValue unchanged.
        if (IS_SWITCH.equals(itemElement.getAttribute(ParametersUtils.ITEM_SWITCH_OR_PARA))) {
            map.put(ITEM_PARA_VALUE, TRUE_STR.equals(itemElement.getAttribute(ITEM_PARA_VALUE)));
        } else if (IS_PARA.equals(itemElement.getAttribute(ParametersUtils.ITEM_SWITCH_OR_PARA))) {
            map.put(ITEM_PARA_VALUE, itemElement.getAttribute(ITEM_PARA_VALUE));
        } else {
            Log.e(TAG, "xml paraValue set is illegal");
        }

        sTestItemsMap.put(itemElement.getAttribute(ParametersUtils.ITEM_KEY_NAME), map);
    }

    /**
     * Overrides stored values using the elements in the given node list; fixed items and items
     * lacking switchOrPara or paraValue are skipped, and every entry must carry itemKeyName and
     * propName for the toString calls.
     */
    public static void changeItem(NodeList list) {
        for (Entry<String, Map<String, Object>> entry : getTestItem().entrySet()) {
            Map<String, Object> map = entry.getValue();

            String key = map.get(ITEM_KEY_NAME).toString();
            if (IS_FIXED.equals(map.get(ITEM_PROP_NAME).toString())) {
                continue;
            }
            if (!map.containsKey(ITEM_SWITCH_OR_PARA) || !map.containsKey(ITEM_PARA_VALUE)) {
                continue;
            }

            // changeEveryItem may put an existing key back into the map; replacing a value under
            // an existing key is not a structural change, so this loop's iteration stays valid.
            changeEveryItem(list, map, key);
        }
    }

    /**
     * Switch items are re-checked only while they are currently true, so the list can turn a
     * switch off but never turn one on; para items are always looked up.
     */
    private static void changeEveryItem(NodeList list, Map<String, Object> map, String key) {
        if (null == map) {
            return;
        }

        String switchOrPara = map.get(ParametersUtils.ITEM_SWITCH_OR_PARA).toString();
        String value = map.get(ITEM_PARA_VALUE).toString();

        // Anything other than "switch", including "para", takes the para path.
        if (IS_SWITCH.equals(switchOrPara)) {
            if (TRUE_STR.equals(value)) {
                itemSwitch(list, map, key);
            }
        } else {
            itemNotSwitch(list, map, key);
        }
    }

    /**
     * Resets the switch to false, then sets it back to true only if an element with the same key
     * has paraValue "true"; the first such element wins and the element's own switchOrPara is not
     * checked.
     */
    private static void itemSwitch(NodeList list, Map<String, Object> map, String key) {
        if (list == null) {
            Log.w(TAG, "item switch error list is empty");
            return;
        }

        // Because of this reset, a key absent from the list ends up disabled: stored true with no
        // matching element becomes false.
        map.put(ITEM_PARA_VALUE, false);
        int listLength = list.getLength();
        for (int j = 0; j < listLength; j++) {
            // Assumes every node in the list is an Element; the cast fails otherwise.
            Element element = (Element) list.item(j);
            String switchOrPara = element.getAttribute(ParametersUtils.ITEM_SWITCH_OR_PARA);

            if (element.getAttribute(ParametersUtils.ITEM_KEY_NAME).equals(key)
                    && TRUE_STR.equals(element.getAttribute(ITEM_PARA_VALUE))) {
                map.put(ITEM_PARA_VALUE, true);
                sTestItemsMap.put(key, map);
                // The matching element may carry the single-app details, which are saved only on
                // this enabled path.
                saveSingleAppDetectionInfo(key, element);
                break;
            }
        }
    }

    /**
     * Replaces a para value with the first list element that has the same key and type "para";
     * with no match the stored value stays as it was. The list must be non-null here, since there
     * is no null check before getLength.
     */
    private static void itemNotSwitch(NodeList list, Map<String, Object> map, String key) {
        int listLength = list.getLength();

        for (int j = 0; j < listLength; j++) {
            Element element = (Element) list.item(j);

            boolean singleKey = IS_PARA.equals(element.getAttribute(ParametersUtils.ITEM_SWITCH_OR_PARA))
                    && element.getAttribute(ParametersUtils.ITEM_KEY_NAME).equals(key);

            if (!singleKey) {
                continue;
            }
            map.put(ITEM_PARA_VALUE, element.getAttribute(ITEM_PARA_VALUE));
            sTestItemsMap.put(key, map);
            break;
        }
    }

    /**
     * For the single-app switch only, the SingleAppInfo preferences are cleared first, so a
     * malformed or empty extra leaves no stale app name or package behind.
     */
    private static void saveSingleAppDetectionInfo(String key, Element element) {
        if (key.equals(ParametersUtils.SINGLE_APP_CHECK_SWITCH)) {
            Utils.clearPreference(BaseApplication.getAppContext(), "SingleAppInfo");
            String extra = element.getAttribute(ParametersUtils.KEY_EXTRA);
            // extra is expected as "appName:packageName"
            if (extra != null && extra.split(ParametersUtils.COLON).length == SIZE_EXTRA) {
                String singleCheckItemName = extra.split(ParametersUtils.COLON)[0];
                String singleCheckItemPackage = extra.split(ParametersUtils.COLON)[1];
                Utils.setPreferenceStringValue(BaseApplication.getAppContext(), "SingleAppInfo",
                        "singleAppName", singleCheckItemName);
                Utils.setPreferenceStringValue(BaseApplication.getAppContext(), "SingleAppInfo",
                        "singleAppPackage", singleCheckItemPackage);
            }
        }
    }

    /**
     * Registers an item with only its key name and propName, replacing any existing entry; setItem
     * later accepts elements only for keys registered this way or by setThresholdItem.
     */
    public static void setPropItem(@NonNull Element itemElement) {
        if (itemElement == null) {
            Log.w(TAG, "setPropItem input is null");
            return;
        }
        String key = itemElement.getAttribute(ITEM_KEY_NAME);
        Map<String, Object> propMap = new HashMap<String, Object>(DEFAULT_LIST_SIZE);

        propMap.put(ITEM_KEY_NAME, itemElement.getAttribute(ITEM_KEY_NAME));
        propMap.put(ITEM_PROP_NAME, itemElement.getAttribute(ITEM_PROP_NAME));

        setTestItem(key, propMap);
    }

    /**
     * Returns the live map; changes made through it affect every reader in the class.
     */
    public static Map<String, Map<String, Object>> getTestItem() {
        return sTestItemsMap;
    }

    /**
     * HashMap accepts a null key and a null value; an entry with a null map makes isItemValueOk
     * return false for that key.
     */
    public static void setTestItem(@Nullable String key, @Nullable Map<String, Object> mapValue) {
        sTestItemsMap.put(key, mapValue);
    }

    /**
     * The key must already be in the map, since the put is made on the stored attribute map; the
     * return value compares the written flag with what isItemValueOk reads back.
     */
    public static boolean setItemValueBool(@Nullable String key, boolean value) {
        Map<String, Object> map = sTestItemsMap.get(key);
        map.put(ITEM_PARA_VALUE, value);
        return value == isItemValueOk(key);
    }

    /**
     * Returns true only when paraValue is Boolean true; para items holding the String "true" or
     * Integer thresholds read as false, as do missing keys and entries reported null by
     * NullUtil.isNull.
     */
    public static boolean isItemValueOk(@Nullable String key) {
        if (NullUtil.isNull(sTestItemsMap.get(key))) {
            return false;
        }

        Object object = sTestItemsMap.get(key).get(ITEM_PARA_VALUE);
        if (object == null) {
            return false;
        }

        boolean value = false;
        if (object instanceof Boolean) {
            value = (boolean) object;
        }

        return value;
    }

    /**
     * Adds an info record, merging it into an existing record with the same item key name and code
     * by summing occurTimes, or appending a copy when no record matches; records without
     * itemKeyName are ignored.
     */
    public static void addInfoItem(@NonNull Map<String, String> infoMap) {
        if (infoMap == null) {
            Log.w(TAG, "addInfoItem input is null");
            return;
        }
        if (!infoMap.containsKey(ParametersUtils.ITEM_KEY_NAME)) {
            return;
        }
        String code;
        int i = 0;
        // merge into an existing entry with the same key and code, otherwise append a new one
        for (i = 0; i < sInfoItemsMap.size(); i++) {
            try {
                Map<String, String> spMap = sInfoItemsMap.get(i);

                code = infoMap.get(ParametersUtils.DDT_TEST_RESULT_CODE);
                // itemRight is true when the stored record does not match: either key name or
                // either code is missing, or the names or codes differ.
                boolean itemRight = spMap.get(ParametersUtils.ITEM_KEY_NAME) == null || code == null
                        || !spMap.containsKey(ParametersUtils.DDT_TEST_RESULT_CODE)
                        || !spMap.get(ParametersUtils.ITEM_KEY_NAME).equals(infoMap.get(ParametersUtils.ITEM_KEY_NAME))
                        || !spMap.get(ParametersUtils.DDT_TEST_RESULT_CODE).equals(code);
                if (itemRight) {
                    continue;
                }
                // occurTimes are added as integers and stored back as text: stored "2" plus
                // incoming "3" gives "5", and the timestamp becomes the incoming one.
                spMap.put(ParametersUtils.DDT_TEST_RESULT_OCCUR_TIMES,
                        String.valueOf(
                                Integer.parseInt(spMap.get(ParametersUtils.DDT_TEST_RESULT_OCCUR_TIMES))
                                        + Integer.parseInt(
                                                infoMap.get(ParametersUtils.DDT_TEST_RESULT_OCCUR_TIMES))));
                spMap.put(ParametersUtils.DDT_TEST_RESULT_OCCUR_TIMESTAMP,
                        infoMap.get(ParametersUtils.DDT_TEST_RESULT_OCCUR_TIMESTAMP));
                break;
            } catch (NumberFormatException exp) {
                Log.e(TAG, "NumberFormatException");
                break;
            }
        }
        // i equals the size only when the loop ran to the end without a break, meaning no record
        // matched.
        if (i == sInfoItemsMap.size()) {
            Map<String, String> putInfoMap = new HashMap<String, String>(DEFAULT_LIST_SIZE);

            // Entries are copied into a fresh map so later changes to the caller's map do not
            // alter the stored record.
            for (Iterator<Entry<String, String>> iter = infoMap.entrySet().iterator(); iter
                    .hasNext();) {
                Entry<String, String> entry = iter.next();
                putInfoMap.put(entry.getKey(), entry.getValue());
            }
            // Using the current size as key keeps indices contiguous, which the merge loop's
            // lookups by index depend on.
            sInfoItemsMap.put(sInfoItemsMap.size(), putInfoMap);
        }
    }

    /**
     * Both clear methods empty the shared maps in place; references previously returned by the
     * getters see the change.
     */
    public static void clearInfoItemsMap() {
        sInfoItemsMap.clear();
    }

    public static void clearTestItemMap() {
        sTestItemsMap.clear();
    }

    public static Map<Integer, Map<String, String>> getInfoItemsMap() {
        return sInfoItemsMap;
    }

    /**
     * Sets each working directory once; a later call keeps existing non-empty values, but still
     * recomputes both remote result paths and deletes the audio recording directory every time.
     */
    public static void initLogFileDir(Context context) {

        if (context == null) {
            Log.e(TAG, "ERROR CODE : " + "CONTEXT_NULL");
            return;
        }
        if (sSharedPrefDir.isEmpty()) {
            setSharedPrefDir(sAppDirectory + SHARD_DIR);
        }

        if (sLogFileDir.isEmpty()) {
            // The canonical path of the context's files directory is preferred; the fixed suffix
            // under sAppDirectory is used only when getFilesDir returns null.
            File logFile = context.getApplicationContext().getFilesDir();
            if (logFile != null) {
                setLogFileDir(FileUtil.getCanonicalPath(logFile));
            } else {
                setLogFileDir(sAppDirectory + FILE_DIR);
            }
        }

        if (sDatabaseDir.isEmpty()) {
            // Context.getDataDir needs API level 24; if canonicalization throws, the field stays
            // empty and a later call retries.
            try {
                setDatabaseDir(context.getDataDir().getCanonicalPath() + DB_DIR);
            } catch (IOException exception) {
                Log.e(TAG, "DatabaseDir error");
            }
        }

        if (sFaultTreeDir.isEmpty()) {
            // The fault tree directory is based on the passed context's data dir, while the shared
            // pref and config directories are based on sAppDirectory from the application context.
            setFaultTreeDir(CommonUtils.getAppDataDir(context) + FAT_DIR);
        }

        String pkgName = context.getApplicationContext().getPackageName();

        if (sConfigFileDir.isEmpty()) {
            // The package name is appended directly to sAppDirectory, with /config after it.
            setConfigFileDir(sAppDirectory + pkgName + CONFIG_DIR);
        }
        // Both remote paths are built from sLogFileDir, so they must be computed after the log
        // directory is set above.
        setRemoteDiagFilePath();
        setRemoteRepairResultPath();

        clearAudioRecordingFile();
    }

    /**
     * Deletes the audio subdirectory of the log directory so recordings from an earlier run are
     * not carried over.
     */
    private static void clearAudioRecordingFile() {
        String filePath = getLogFileDir() + Constants.SEPARATOR + AUDIO_RECORD_DIR;
        FileUtils.deleteDirOrFile(new File(filePath));
    }

    private static void setRemoteDiagFilePath() {
        // String.replace changes every "files" substring: "/data/user/0/pkg/files" becomes
        // "/data/user/0/pkg/hwdetectrepair", and a package name containing "files" would be
        // altered too.
        String filePath = sLogFileDir.replace(FILE_STR, APP_NAME);
        sRemoteResultPath = filePath + Constants.SEPARATOR + "diagnosis_detect_result.xml";

        File file;
        try {
            // The directory is created when missing, but the result of mkdirs is not checked and
            // the result path is kept either way.
            file = new File(filePath).getCanonicalFile();
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (IOException exception) {
            Log.e(TAG, "sRemoteResultPath create dirs exception");
        }
    }

    private static void setRemoteRepairResultPath() {
        // Same directory derivation as setRemoteDiagFilePath, with a different result file name.
        String filePath = sLogFileDir.replace(FILE_STR, APP_NAME);
        sRemoteRepairResultPath = filePath + Constants.SEPARATOR + "remote_repair_result.xml";

        File file;
        try {
            file = new File(filePath).getCanonicalFile();
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (IOException exception) {
            Log.e(TAG, "sRemoteRepairResultPath create dirs exception");
        }
    }

    public static String getRemoteResultFilePath() {
        return sRemoteResultPath;
    }

    public static String getRemoteRepairResultPath() {
        return sRemoteRepairResultPath;
    }

    /**
     * True only when the main SIM item is present and the sub SIM item is absent; with both
     * present, this and isOnlyCheckSubSim both return false.
     */
    public static boolean isOnlyCheckMainSim() {
        return !sWirelessTestItemsArrays.contains(ParametersUtils.PREF_SUB_SIM)
                && sWirelessTestItemsArrays.contains(ParametersUtils.PREF_MAIN_SIM);
    }

    /**
     * Mirror of isOnlyCheckMainSim: sub SIM present and main SIM absent.
     */
    public static boolean isOnlyCheckSubSim() {
        return !sWirelessTestItemsArrays.contains(ParametersUtils.PREF_MAIN_SIM)
                && sWirelessTestItemsArrays.contains(ParametersUtils.PREF_SUB_SIM);
    }
}
