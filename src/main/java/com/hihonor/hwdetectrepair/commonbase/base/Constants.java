/*
 * Gathers the app's shared fixed values in one holder that cannot be instantiated: package and
 * permission names, command words for the DDT socket link, intent actions, preference and extra
 * keys, component and camera names, timeouts, result codes and audio parameter strings. Most
 * fields are compile-time constants, so the compiler copies them into every class that reads them,
 * and a changed value takes effect there only after those classes are rebuilt. The two paths built
 * from ApplicationUtils.getAppDataDir() are different: they are computed once, when Constants is
 * first loaded, and kept for the life of the process. A static block then fills MANUAL_ITEM_NAMES,
 * and formMoreServiceIntent builds a fresh intent from two of the string fields.
 */
package com.hihonor.hwdetectrepair.commonbase.base;

import android.content.Intent;

import com.hihonor.hwdetectrepair.commonbase.utils.ApplicationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Constants for application
 */
public class Constants {
    /**
     * app package name
     *
     */
    public static final String PACKAGE_NAME = "com.hihonor.hwdetectrepair";

    /**
     * app send broad cast premission
     *
     */
    public static final String BROADCAST_PERMISSION = "com.hihonor.ddtTest.permission.MY_BROADCAST";

    /**
     * app log dir path
     *
     */
    public static final String DEFAULT_LOG_FILE_DIR =
            ApplicationUtils.getAppDataDir() + File.separator + "hwdetectrepair";

    /**
     * Resolved at class load like DEFAULT_LOG_FILE_DIR, but joined with a literal slash rather
     * than File.separator; on Android both give the same result, e.g. a data dir of /x yields
     * /x/shared_prefs.
     */
    public static final String SHARGED_PREFS_FILES_PATH = ApplicationUtils.getAppDataDir() + "/shared_prefs";
    /**
     * temporary log directory
     *
     */
    public static final String LOG_TEMP_DIR = File.separator + "logtemp" + File.separator;

    /**
     * repair database directory name
     *
     */
    public static final String DB_DIR_NAME = "databases_repair";

    /**
     * repair database record path
     *
     */
    public static final String REPAIR_DB_RECORD_PATH = "/data/data/com.hihonor.hwdetectrepair/databases_repair";

    /**
     * LCD_TP_PMU_Current test，LCD touch range check file name
     *
     */
    public static final String TP_RANGE_CAPACITANCE_FILE = "tp_range_content.txt";

    /**
     * LCD_TP_PMU_Current test，LCD touch range check file name
     *
     */
    public static final String TP_RANGE_RAW_DATA_FILE = "tp_range_raw_data.txt";

    /**
     * version code
     *
     */
    public static final long VALUE_VERSION_CODE = 100005600;

    /**
     * default upload schedule of results
     *
     */
    public static final int DIATEST_UPLOAD_SCHEDULE = 8;

    /**
     * A charset name, not a Charset object; APIs that take a name, such as
     * String.getBytes(String), throw UnsupportedEncodingException if it is misspelt.
     */
    public static final String DEFAULT_ENCODING_TYPE = "UTF-8";

    /**
     * detect repair mode
     *
     */
    public static final int HW_DETECT_REPAIR = 2;

    /**
     * open log type
     *
     */
    public static final int OPEN_LOG_TYPE_NUM = 2;

    /**
     * android build versions
     *
     */
    public static final int BUILD_VESION_L = 21;
    /**
     * These numbers follow the Android API level numbering, e.g. 23 for M and 29 for Q, so they
     * compare directly with Build.VERSION.SDK_INT; levels 22, 25 and 27 have no constant here.
     */
    public static final int BUILD_VESION_M = 23;
    public static final int BUILD_VESION_N = 24;
    public static final int BUILD_VESION_O = 26;
    public static final int BUILD_VESION_P = 28;
    public static final int BUILD_VESION_Q = 29;

    /**
     * DDT connect character prefix
     *
     */
    public static final String ADB_SOCKET_CMD_PREFIX_STRING = "DDT^";

    /**
     * adb server port
     *
     */
    public static final int ADB_SERVER_PORT = 7100;

    /**
     * create adb connection
     *
     */
    public static final String ADB_SOCKET_CMD_CREATE_CONNECTION_STRING = "REQ_CREATE_CONNECT";

    /**
     * DDT request for log file
     *
     */
    public static final String ADB_SOCKET_CMD_REQ_LOG_FILE_STRING = "REQ_LOG_FILE";

    /**
     * DDT get test result
     *
     */
    public static final String ADB_SOCKET_CMD_REQ_RESULT_FILE_STRING = "REQ_RESULT_FILE";

    /**
     * DDT send test finish command
     *
     */
    public static final String ADB_SOCKET_CMD_REQ_TEST_FINISH_STRING = "REQ_TEST_FINISH";

    /**
     * DDT send config path to test platform
     *
     */
    public static final String ADB_SOCKET_CMD_REQ_SEND_CONFIG_FILE_STRING = "REQ_SEND_CONFIG_FILE";

    /**
     * DDT FieldDetect results gets generated start command
     *
     */
    public static final String ADB_SOCKET_CMD_REQ_GET_HIVIEW_LOG = "REQ_PHONE_LOG";

    /**
     * DDT delete log command
     *
     */
    public static final String ADB_SOCKET_CMD_REQ_DELETE_LOG = "REQ_DELETE_LOG";

    /**
     * DDT send module file to field detect platform
     *
     */
    public static final String ADB_SOCKET_CMD_REQ_MODULE_FILE = "REQ_MODULE_FILE";

    /**
     * DDT send phone information to field detect platform
     *
     */
    public static final String ADB_SOCKET_CMD_REQ_PHONE_INFO = "REQ_PHONE_INFO";

    /**
     * DDT send product name to field detect platform
     *
     */
    public static final String ADB_SOCKET_CMD_REQ_PRODUCT_NAME = "REQ_PRODUCT_NAME";

    /**
     * DDT send platform name to field detect platform
     *
     */
    public static final String ADB_SOCKET_CMD_REQ_PLATFORM_NAME = "REQ_PLATFORM_NAME";

    /**
     * Like the other ADB_SOCKET_CMD_REQ_ fields, this is a fixed request word. Code that uses it
     * sees the string value, not the field name, so renaming the field is harmless while editing
     * the text changes every use.
     */
    public static final String ADB_SOCKET_CMD_REQ_NEED_CLEAR_ESIM_DATA = "REQ_NEED_CLEAR_ESIM_DATA";

    /**
     * DDT send wifi ap info to field platform
     */
    public static final String ADB_SOCKET_CMD_REQ_SEND_WIFI_AP_INFO = "REQ_SEND_WIFI_AP_INFO";

    /**
     *  DDT send test mode to field platform
     */
    public static final String ADB_SOCKET_CMD_REQ_SEND_TEST_MODE = "REQ_SEND_TESTMODE";

    /**
     * DDT send field fault tree file to field detect platform
     *
     */
    public static final String ADB_SOCKET_CMD_REQ_SEND_FAULT_TREE_FILE = "REQ_SEND_FAULT_TREE_FILE";

    /**
     * ddt verfify cmd
     *
     */
    public static final String ADB_SOCKET_CMD_REQ_CLIENT_VERIFY = "REQ_CLIENT_VERIFY";
    /**
     * ddt RETRY failure cmd
     *
     */
    public static final String ADB_SOCKET_CMD_FAIL_STRING = "..FAIL..";

    /**
     * ddt RETRY ok cmd
     *
     */
    public static final String ADB_SOCKET_CMD_OK_STRING = "..OK..";

    /**
     * country code key
     */
    public static final String COUNTRY_KEY = "countryCode";

    /**
     * Pairs with COUNTRY_KEY; both are lookup keys, and key matching is case-sensitive, so each
     * must stay spelt exactly as stored.
     */
    public static final String LANGUAGE_KEY = "langCode";

    /**
     * 50M max file size
     *
     */
    public static final long MAX_FILE_SIZE = 50 * 1024 * 1024;

    /**
     *  FieldDetect connect type
     */
    public static final int FIELDDETECT_CONNECT_TYPE_WIFIDONGLE = 0;

    /**
     * Counterpart of FIELDDETECT_CONNECT_TYPE_WIFIDONGLE (0); the two values must stay different
     * for a connect type to be told apart.
     */
    public static final int FIELDDETECT_CONNECT_TYPE_WIFI = 1;

    /**
     * upload cache files
     *
     */
    public static final int MAX_CACHE_FILE_COUNT = 10;

    /**
     * A name prefix ending in an underscore, so a suffix appended directly gives names such as
     * selfservice_upload_cache_1.
     */
    public static final String UPLOAD_CACHE_FILE_NAME_NODE = "selfservice_upload_cache_";

    /**
     * 5 * 1024 = 5120; the trailing note gives the unit as KB, unlike MAX_FILE_SIZE above, which
     * is already in bytes (52,428,800).
     */
    public static final int CACHE_FILE_MAX_SIZE = 5 * 1024; // KB

    /**
     * Starts with a slash and has none at the end, so it is appended to a directory path that has
     * no trailing separator of its own.
     */
    public static final String SELF_SERVICE_RESULT_CACHE_PATH = "/upload_cache";

    /**
     * test state
     *
     */
    public static final int TEST_DONE = 0;

    /**
     * With TEST_DONE (0) and UNDETECTED (2), this gives three distinct state codes from 0 to 2.
     */
    public static final int TEST_UNDONE = 1;

    public static final int UNDETECTED = 2;
    /**
     * upload info keys
     *
     */
    public static final String MAX_FILE_SIZE_BYTES = "maxFileSizeBytes";

    /**
     * Keys of the upload info group, alongside MAX_FILE_SIZE_BYTES; each is a plain camel-case
     * string and must match the key used wherever the data is read.
     */
    public static final String UPLOADFILENAME = "uploadFileName";

    public static final String UPLOADFILETYPE = "uploadFileType";

    public static final String UPLOADTIME = "uploadTime";


    /**
     * metric id
     *
     */
    public static final String METRIC_ID = "metricId";

    /**
     * Declared out of order: METRICID_TWO is 402 and METRICID_ONE is 401, one apart.
     */
    public static final int METRICID_TWO = 402;

    public static final int METRICID_ONE = 401;

    /**
     * LTA compress info keys
     *
     */
    public static final String LTA_COMPRESS_FINISH = "ltaCompressFinish";

    public static final String FILE_PATH = "filePath";

    /**
     * Int type value defined in case which not define value in source code
     *
     */
    public static final int NEGATIVE_COMMON_INT_VALUE_IN_DEFAULT = -1;

    /**
     * check point 20 second
     *
     */
    public static final long TIME_TWENTY_SECOND = 20000;

    /**
     * check point 10 second
     *
     */
    public static final long TIME_TEN_SECOND = 10000;

    /**
     * check point 15 second
     *
     */
    public static final long TIME_FIFTEEN_SECOND = 15000;

    /**
     * check point 3 second
     *
     */
    public static final long TIME_THREE_SECOND = 3000;

    /**
     * check point 5 second
     *
     */
    public static final long TIME_FIVE_SECOND = 5000;

    /**
     * check point 2 second
     *
     */
    public static final long TIME_TWO_SECOND = 2000;

    /**
     * check point 1 second
     *
     */
    public static final long TIME_ONE_SECOND = 1000;

    /**
     * check point 1 minute
     *
     */
    public static final long TIME_ONE_MINUTE = 60000;

    /**
     * check point 200 millisecond
     *
     */
    public static final long TIME_TWO_HUNDRED_MILLISECOND = 200;

    /**
     * check point 1.5 minute
     *
     */
    public static final long TIME_NINETY_SECOND = 90000;

    /**
     * check point 70 second
     *
     */
    public static final long TIME_SEVENTY_SECOND = 70000;

    /**
     * check point 7 day
     *
     */
    public static final int TIME_SEVEN_DAY = 7;

    /**
     * check point 30 day
     *
     */
    public static final int TIME_THIRTY_DAY = 30;

    /**
     * 100 * 4 = 400, in milliseconds like the other TIME_ values stored as long.
     */
    public static final long TIME_FOUR_HUNDRED_MILLISECOND = 100 * 4;

    /**
     * files directory suffix
     *
     */
    public static final String FILES_PATH = "/files";

    /**
     * language config preferences name
     *
     */
    public static final String SHREDPREFERENCES_NAME = "languageConfig";

    /**
     * DDT start test cmd
     *
     */
    public static final String ADB_SOCKET_CMD_REQ_START_TEST_STRING = "REQ_START_TEST";

    /**
     * default camera frequency
     *
     */
    public static final String DEFAULT_CAMERA_FREQ = "60hz";

    /**
     * 500ms
     *
     */
    public static final long TIME_HALF_SECOND = 500;

    /**
     * default interaction list size
     *
     */
    public static final int DEFAULT_INTERACTION_LIST_SIZE = 5;

    /**
     * Three related key strings sharing the "interaction" prefix, declared next to
     * DEFAULT_INTERACTION_LIST_SIZE (5).
     */
    public static final String INTERACTION_DETECTION_LIST = "interactionList";

    public static final String INTERACTION_DETECTION_INDEX = "interactionIndex";

    public static final String INTERACTION_DETECTION_BUNDLE = "interactionBundle";
    /**
     * default camera list size
     */
    public static final int CAMERA_DEFAULT_LIST_SIZE = 30;

    /**
     * Same text as Boolean.toString(true) and Boolean.toString(false), so
     * Boolean.parseBoolean(TRUE) gives true and parseBoolean(FALSE) gives false.
     */
    public static final String TRUE = "true";

    public static final String FALSE = "false";

    public static final String CALL = "call";

    public static final String SYSTEM_PERFORMANCE = "system_performance";
    /**
     * Component name strings follow. Match on the value, not the field name, since several differ,
     * e.g. LOAD_SPEAKER_NAME holds "loud_speaker" and GPS_NAME holds "gps_mmi".
     */
    public static final String REAR_CAMERA_NAME = "rear_camera";

    public static final String FRONT_CAMERA_NAME = "front_camera";

    public static final String FLASH_LIGHT_NAME = "flash_light";

    public static final String VIBRATOR_NAME = "vibrator";

    public static final String LOAD_SPEAKER_NAME = "loud_speaker";

    public static final String TELEPHONE_RECEIVER_NAME = "telephone_receiver";

    public static final String PROXIMITY_NAME = "proximity";

    public static final String FINGER_PRINT_NAME = "finger_print";

    public static final String MICRO_PHONE_NAME = "micro_phone";

    public static final String LIGHT_NAME = "light";

    public static final String KEYBOARD_NAME = "keyboard";

    public static final String GPS_NAME = "gps_mmi";

    public static final String LCD_DISPLAY_NAME = "lcd_display";

    public static final String NFC_NAME = "nfc";

    public static final String INDICATOR_LED_NAME = "indicator_led";

    public static final String FINGER_TOUCH_NAME = "finger_touch";

    /**
     * Differs from FLASH_LIGHT_NAME ("flash_light") by the underscore, so the two never compare
     * equal; only FLASH_LIGHT_NAME is placed in MANUAL_ITEM_NAMES.
     */
    public static final String FLASH_LIGHT = "flashlight";

    public static final String GRAVITY = "gravity";

    /**
     * MANUAL_ITEM_NAMES holds these _mmi forms, not PROXIMITY_NAME or LIGHT_NAME.
     */
    public static final String PROXIMITY_MMI_NAME = "proximity_mmi";

    public static final String LIGHT_MMI_NAME = "light_mmi";

    /**
     * "charging" is the value added to MANUAL_ITEM_NAMES; CHARGE below holds a different word,
     * "charge".
     */
    public static final String PREF_CHARGING_TEST = "charging";

    public static final String CHARGE = "charge";

    public static final String EMPTY_STRING = "" ;
    public static final String JOINT_MARK = "-" ;
    /**
     * ERROR_MIC_ENABLED is ERROR_MIC_EXTRA followed by "=true", and DUAL_MIC_ENABLED is built the
     * same way from DUAL_MIC_EXTRA; if a key changes, its key=value partner must change with it.
     */
    public static final String ERROR_MIC_ENABLED = "huawei_error_mic_exist=true";
    public static final String ERROR_MIC_EXTRA = "huawei_error_mic_exist";
    public static final String DUAL_MIC_ENABLED = "dualmic_enabled=true";
    public static final String DUAL_MIC_EXTRA = "dualmic_enabled";
    /**
     * Both feed formMoreServiceIntent, which sets the first as the action and the second as the
     * target package.
     */
    public static final String MORE_SERVICE_ACTION = "com.hihonor.phoneservice.MORE_SERVICE";
    public static final String PUSH_CONNECT_PKG = "com.hihonor.phoneservice";

    /**
     * final fixes only the reference. The ArrayList itself stays modifiable, so any code holding
     * it can add or remove entries for the whole process.
     */
    public static final List<String> MANUAL_ITEM_NAMES = new ArrayList<String>();

    /**
     * The strings HISI, MTK and UNKNOWN equal PlatformEnum constant names, so PlatformEnum.valueOf
     * accepts them. "QUALCOMM" does not match QCOMM, and valueOf on it throws
     * IllegalArgumentException.
     */
    public static final String PLATFORM_HISI = "HISI";
    public static final String PLATFORM_MTK = "MTK";
    public static final String PLATFORM_QUALCOMM = "QUALCOMM";
    public static final String PLATFORM_UNKNOWN = "UNKNOWN";
    static {
        // Runs once during class initialisation, before any other class can read the list, and
        // adds 17 distinct names; the list keeps the order of these add calls, with the speaker
        // first and charging last.
        MANUAL_ITEM_NAMES.add(LOAD_SPEAKER_NAME);
        MANUAL_ITEM_NAMES.add(TELEPHONE_RECEIVER_NAME);
        MANUAL_ITEM_NAMES.add(MICRO_PHONE_NAME);
        MANUAL_ITEM_NAMES.add(FINGER_TOUCH_NAME);
        MANUAL_ITEM_NAMES.add(FLASH_LIGHT_NAME);
        MANUAL_ITEM_NAMES.add(VIBRATOR_NAME);
        MANUAL_ITEM_NAMES.add(FRONT_CAMERA_NAME);
        MANUAL_ITEM_NAMES.add(REAR_CAMERA_NAME);
        MANUAL_ITEM_NAMES.add(GPS_NAME);
        MANUAL_ITEM_NAMES.add(FINGER_PRINT_NAME);
        MANUAL_ITEM_NAMES.add(PROXIMITY_MMI_NAME);
        MANUAL_ITEM_NAMES.add(LIGHT_MMI_NAME);
        MANUAL_ITEM_NAMES.add(KEYBOARD_NAME);
        MANUAL_ITEM_NAMES.add(LCD_DISPLAY_NAME);
        MANUAL_ITEM_NAMES.add(NFC_NAME);
        MANUAL_ITEM_NAMES.add(INDICATOR_LED_NAME);
        MANUAL_ITEM_NAMES.add(PREF_CHARGING_TEST);
    }

    /**
     * file separator
     *
     */
    public static final String SEPARATOR = File.separator;

    /**
     * ddt compressed file directories
     *
     */
    public static final String FIELD_DETECT_LOG_ZIP_DIR = "/data/log/remote_debug/fielddetect/";

    /**
     * Both log directories end with a slash, so a file name can be appended directly; they differ
     * only in the last segment.
     */
    public static final String FIELD_DETECT_LOG_ZIP_TOSERVER_DIR = "/data/log/remote_debug/hwdetectrepair/";


    /**
     * broad cast for DataCollection data
     *
     */
    public static final String FIELD_DIAGOSIS_LOG_GOT_ACTION
            = "com.hihonor.hwdetectrepair.HIVIEW_LOG_GOT";

    /**
     * local broadcast permission
     *
     */
    public static final String LOCAL_BROAD_CAST_PERMISSION
            = "com.hihonor.hwdetectrepair.BROADCAST_ACCESS";
    /**
     * field check log return code
     *
     */
    public static final String APP_ERROR_CODE = "ERROR CODE : ";
    /**
     * Key strings mix upper-case and lower-case forms. Lookups are case-sensitive, so each value
     * must be used exactly as written, e.g. DETECT_FLAG holds "detctFlag".
     */
    public static final String DETECTION_STATE = "DETECTION_STATE";
    public static final String DETECTION_NAME = "DETECTION_NAME";
    public static final String DETECTION_RESULT = "detection_result";
    public static final String COMPONENT_NAME = "component_name";
    public static final String DETECTION_TOTAL_LENGTH = "totalLength";
    public static final String DETECTION_PROGRESS = "progress";
    public static final String DETECTION_FINISH_FLAG = "finishFlag";
    public static final String DETECTION_TRANSACTION = "transaction";
    public static final String DETECT_FLAG = "detctFlag";
    public static final String DETECT_CLASS = "detectClass";
    public static final String PREFERENCE_COMPONENT_NAMES = "component_names";
    /**
     * Package names, some paired with a service class name that begins with the same package, so
     * each pair can form a ComponentName.
     */
    public static final String PACKAGE_NAME_GOOGLE_TALKBACK = "com.google.android.marvin.talkback";
    public static final String SERVICE_NAME_GOOGLE_TALKBACK = "com.google.android.marvin.talkback.TalkBackService";
    public static final String PACKAGE_NAME_GSF = "com.google.android.gsf";
    public static final String PACKAGE_NAME_BJBYHD_SCREENREADER = "com.bjbyhd.screenreader_huawei";
    public static final String SERVICE_NAME_BJBYHD_SCREENREADER = "com.bjbyhd.screenreader_huawei.ScreenReaderService";
    public static final String PACKAGENAME_WECHAT = "com.tencent.mm";

    /**
     * automatic test actions
     *
     */
    public static final String ACTION_RTC_I2C_XSENSOR_TEST = "com.hihonor.hwdetectrepair.RTC_I2C_XSENSOR_TEST";
    /**
     * Each action begins with PACKAGE_NAME and a dot. Values do not always echo the field name,
     * e.g. ACTION_SIM_TEST holds SD_SIM_TEST and ACTION_LCD_TP_PMU_CURRENT_TEST holds LCD_TP_TEST.
     */
    public static final String ACTION_CAMERA_TEST = "com.hihonor.hwdetectrepair.CAMERA_TEST";
    public static final String ACTION_SIM_TEST = "com.hihonor.hwdetectrepair.SD_SIM_TEST";
    public static final String ACTION_BT_WIFI_GPS_CPU_DDR_EMMC_TEST = "com.hihonor.hwdetectrepair.BT_WIFI_GPS_CPU_DDR_EMMC_TEST";
    public static final String ACTION_FILL_APK_CHECK = "com.hihonor.hwdetectrepair.FILL_APK_CHECK" ;
    public static final String ACTION_BSD_CHECK_TEST = "com.hihonor.hwdetectrepair.BSD_CHECK_TEST" ;
    public static final String ACTION_JANK_CHECK_TEST = "com.hihonor.hwdetectrepair.JANK_CHECK_TEST" ;
    public static final String ACTION_STABILITY_CHECK_TEST = "com.hihonor.hwdetectrepair.STABILITY_CHECK_TEST" ;
    public static final String ACTION_TEMPERATURE_CHECK_TEST = "com.hihonor.hwdetectrepair.TEMPERATURE_CHECK_TEST" ;
    public static final String ACTION_CONSUMPTION_CHECK_TEST = "com.hihonor.hwdetectrepair.CONSUMPTION_CHECK_TEST" ;
    public static final String ACTION_PA_FUNCTION_TEST = "com.hihonor.hwdetectrepair.PA_WIFIFEM_FUNCTION_TEST" ;
    public static final String ACTION_INSTRUMENTS_CURRENT_TEST = "com.hihonor.hwdetectrepair.INSTRUMENTS_CURRENT_TEST" ;
    public static final String ACTION_LCD_TP_PMU_CURRENT_TEST = "com.hihonor.hwdetectrepair.LCD_TP_TEST" ;
    /**
     * The two flight mode actions differ only in OFF and ON.
     */
    public static final String ACTION_TURN_OFF_FLIGHTMODE = "com.hihonor.hwdetectrepair.TURN_OFF_FLIGHTMODE" ;
    public static final String ACTION_TURN_ON_FLIGHTMODE = "com.hihonor.hwdetectrepair.TURN_ON_FLIGHTMODE" ;

    /**
     * component names
     *
     */
    public static final String BLUETOOTH = "bluetooth";
    public static final String WIFI = "wifi";

    /**
     * Camera type labels; THREE_DIMENSIONAL holds "3D", which starts with a digit, and the last
     * three fields hold key-like names rather than types.
     */
    public static final String CAMERA_TYPE_OF_MAIN = "Main";
    public static final String CAMERA_TYPE_OF_TELE = "Tele";
    public static final String CAMERA_TYPE_OF_WIDE = "Wide";
    public static final String CAMERA_TYPE_OF_MONOCHROME = "Monochrome";
    public static final String CAMERA_TYPE_OF_DEPTH = "Depth";
    public static final String CAMERA_TYPE_OF_MICRO = "Micro";
    public static final String CAMERA_TYPE_OF_THREE_DIMENSIONAL = "3D";
    public static final String CAMERA_TYPE_NAME = "CameraTypeName";
    public static final String CAMERA_ID = "CameraId";
    public static final String CAMERA_MASK_ID = "MaskId";

    /**
     * Same value as NA and MIC_ID_DEFAULT (-1), so a bare -1 cannot tell which of these it came
     * from.
     */
    public static final int FUNCTION_RETURN_DEFAULT = -1 ;

    /**
     * The app package name.
     */
    public static final String DDT_PACKAGE_NAME = Constants.PACKAGE_NAME;
    /**
     * A font family name of the kind Typeface.create(String, int) accepts.
     */
    public static final String FONT_FAMILY_MEDIUM = "sans-serif-medium";

    // Airplane mode setting
    public static final int SET_AIRPLANE_MODE_OFF = 0;
    /**
     * Off is 0 and on is 1.
     */
    public static final int SET_AIRPLANE_MODE_ON = 1;

    // Mic ids
    public static final int AUXILIARY_MIC = 2;
    /**
     * Mic ids in this class run from 0 to 4: MAIN_MIC 0, SLAVE_MAIN_MIC 1, AUXILIARY_MIC 2,
     * SLAVE_AUXILIARY_MIC 3, HEADSET_MIC 4, with MIC_ID_DEFAULT at -1.
     */
    public static final int HEADSET_MIC = 4;

    // Test results
    public static final int PASS = 0;
    /**
     * Only PASS and FAIL are non-negative. The other outcomes use distinct negatives: NA -1,
     * TEST_RESULT_REFERENCED_ONLY -2, NFF -3, UNSURE -4.
     */
    public static final int FAIL = 1;
    public static final int NA = -1 ;
    public static final int NFF = -3 ;
    public static final int UNSURE = -4 ;
    public static final int TEST_RESULT_REFERENCED_ONLY = -2 ;
    /**
     * A compile-time false that is inlined into the code reading it, so any branch guarded by it
     * is fixed at build time.
     */
    public static final boolean IS_TEST_FROM_NFF = false;

    /**
     * Parameter strings are semicolon-separated key=value pairs. Each "on" string pairs
     * mmi_test=on with one output_device or input_device, while PARAMETERS_AUDIO_OFF carries only
     * mmi_test=off.
     */
    public static final String PARAMETERS_AUDIO_OFF = "mmi_test=off";

    public static final String PARAMETERS_OUTPUT_HEADPHONE = "mmi_test=on;output_device=headphone";
    public static final String PARAMETERS_OUTPUT_SPEAKER = "mmi_test=on;output_device=speaker";

    public static final String PARAMETERS_INPUT_AUXILIARY_MIC = "mmi_test=on;input_device=submic";
    public static final String PARAMETERS_INPUT_HEADSET_MIC = "mmi_test=on;input_device=hsmic";
    public static final String PARAMETERS_INPUT_MAIN_MIC = "mmi_test=on;input_device=mainmic";
    public static final String PARAMETERS_INPUT_SLAVE_AUXILIARY_MIC = "mmi_test=on;input_device=submic2";
    public static final String PARAMETERS_INPUT_SLAVE_MAIN_MIC = "mmi_test=on;input_device=mainmic2";
    /**
     * These three set only dualmic_type, to masterMic, secondMic or dualMic.
     */
    public static final String PARAMETER_MASTER_MIC = "dualmic_type=masterMic";
    public static final String PARAMETER_SECOND_MIC = "dualmic_type=secondMic";
    public static final String PARAMETER_DUAL_MIC = "dualmic_type=dualMic";

    public static final int MAIN_MIC = 0;
    public static final int SLAVE_MAIN_MIC = 1;
    public static final int SLAVE_AUXILIARY_MIC = 3;
    public static final int MIC_ID_DEFAULT = -1;

    /**
     * Speaker indexes run from 0 to 3: main left and right are 0 and 1, secondary left and right
     * are 2 and 3.
     */
    public static final int MAIN_SPEAKER_LEFT = 0;
    public static final int MAIN_SPEAKER_RIGHT = 1;

    public static final int SEC_SPEAKER_LEFT = 2;
    public static final int SEC_SPEAKER_RIGHT = 3;


    /**
     * Conversion factors, e.g. 2 hours = 2 * 3600 = 7200 s = 7,200,000 ms via
     * RATIO_SECOND_TO_MILLS. Multiply in long, because an int product overflows past about 24.8
     * days in milliseconds.
     */
    public static final int RATIO_HOUR_TO_SECOND = 3600;
    public static final int RATIO_MIN_TO_SECOND = 60;
    public static final int RATIO_SECOND_TO_MILLS = 1000;

    /**
     * A length of 16.
     */
    public static final int SN_LENGTH = 16;

    // Automatic test requests
    public static final short REQ_AUTO_CAMERAFLASHSET = -130;
    /**
     * Request codes are negative shorts, all distinct and ranging from -130 to -68, so they can
     * share one switch without clashing.
     */
    public static final short REQ_AUTO_PLAYMUSIC = -91;
    public static final short REQ_AUTO_SETMICINTYPE = -89;
    public static final short REQ_AUTO_SETSPEAKEROUTTYPE = -90;
    public static final short REQ_AUTO_STOPPLAYMUSIC = -74;
    public static final short REQ_AUTO_STOPRECORD = -68;

    // Service messages
    public static final int SERVICE_MSG_SEND_RESULT_FILE = 0;
    /**
     * Message codes 0 and 1, kept distinct.
     */
    public static final int SERVICE_MSG_SEND_TESTING_ITEM = 1;

    /**
     * detect type numbers
     *
     */
    public static final int DETECT_TYPE_NUM = 1;
    public static final int DETECT_TYPE_NUM_GLOBAL = 9;
    public static final int REPAIR_TYPE_NUM = 3;

    /**
     * 10 ms as a long; WAIT_BATTERYSAVE_BROADCAST is 1000 but typed int, unlike the long TIME_
     * values.
     */
    public static final long TIME_TEN_MILLISECOND = 10;
    public static final int WAIT_BATTERYSAVE_BROADCAST = 1000;

    public static final int MIN_TOTAL_RATE = 80;
    public static final int MIN_FEM_ERR_COUNT = 15;
    public static final int MIN_DSM_DOWNFAIL_COUNT = 4;
    public static final int MIN_1103HALT_COUNT = 10;
    public static final int MIN_1103BUCK_COUNT = 3;
    public static final int MIN_PCIELINKFAIL_COUNT = 12;
    public static final int XML_STRING_CAPACITY = 1000 ;

    public static final int REPAIR_ITEM_SIZE_ONE = 1;

    public static final int SIMLIST_TOTLE_LENGTH = 2;

    /**
     * Private and empty, so Constants cannot be instantiated from outside; everything is reached
     * through static members.
     */
    private Constants() {}

    /**
     * create intent to open more service
     *
     * @return intent
     */
    public static Intent formMoreServiceIntent() {
        // Builds a new Intent on each call, so a caller can add extras or flags without affecting
        // others; setting the package limits resolution to components in that one package.
        Intent intent = new Intent();
        intent.setAction(MORE_SERVICE_ACTION);
        intent.setPackage(PUSH_CONNECT_PKG);
        return intent;
    }

    /**
     * color values
     */
    public static class Color {
        /**
         * Values are not in declaration order: GREEN 0, RED 1, PURPLE 2, YELLOW 3.
         */
        public static final int GREEN = 0;
        public static final int PURPLE = 2;
        public static final int RED = 1;
        public static final int YELLOW = 3;
    }

    /**
     * platform types
     */
    public enum PlatformEnum {
        /**
         * ordinal() follows this declaration order, so inserting or moving a constant shifts the
         * ordinal of every constant after it.
         */
        HISIK3V3PLUS,
        HISIK3V3,
        HISIV8R2,
        QCOMM8909,
        QCOMM8916,
        QCOMM8939,
        HISIK3V5,
        HISIK3V6,
        HISIK3V7,
        QCOMM,
        HISI,
        MTK,
        UNKNOWN
    }

    /**
     * product platform types
     */
    public enum ProductPlatformEnum {
        /**
         * Same names as PlatformEnum minus HISIK3V6 and HISIK3V7, so ordinals differ from QCOMM
         * onward (9 there, 7 here). Convert between the two by name(), not ordinal(); converting
         * HISIK3V6 or HISIK3V7 by name throws IllegalArgumentException.
         */
        HISIK3V3PLUS,
        HISIK3V3,
        HISIV8R2,
        QCOMM8909,
        QCOMM8916,
        QCOMM8939,
        HISIK3V5,
        QCOMM,
        HISI,
        MTK,
        UNKNOWN
    }
}
