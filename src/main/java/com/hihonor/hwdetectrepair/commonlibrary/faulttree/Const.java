package com.hihonor.hwdetectrepair.commonlibrary.faulttree;

/**
 * Fault, advice and repair ids of the fault tree
 */
public class Const {

    /**
     * <p>
     * Const for audio dialog no voice
     * </p>
     */
    public static final String BN_DIALOG_NOVOICE = "816001003";
    /**
     * <p>
     * Const for receiver device replace device
     * </p>
     */
    public static final String ADV_REPLACE_DEVICE = "516002003";
    /**
     * <p>
     * Const for bottom speaker replace device
     * </p>
     */
    public static final String ADV_REPLACE_DEVICE_SPEAK = "516001003";
    /**
     * <p>
     * Const for bottom speaker
     * </p>
     */
    public static final String BOTTOM_SPEAKER_LOW_VOICE_FAULT_ID = "816001021";
    /**
     * <p>
     * Const for bottom speaker
     * </p>
     */
    public static final String BOTTOM_SPEAKER_NO_VOICE_FAULT_ID = "816001022";
    /**
     * <p>
     * Const for bottom speaker
     * </p>
     */
    public static final String BOTTOM_SPEAKER_NOISE_FAULT_ID = "816001037";
    /**
     * <p>
     * Const for bottom speaker
     * </p>
     */
    public static final String BOTTOM_SPEAKER_LOW_VOICE_ADVICE_ID = "516001021";
    /**
     * <p>
     * Const for bottom speaker
     * </p>
     */
    public static final String BOTTOM_SPEAKER_NO_VOICE_ADVICE_ID = "516001022";
    /**
     * <p>
     * Const for bottom speaker
     * </p>
     */
    public static final String BOTTOM_SPEAKER_NOISE_ADVICE_ID = "516001037";
    /**
     * <p>
     * Const for secondary speaker
     * </p>
     */
    public static final String TOP_SPEAKER_LOW_VOICE_FAULT_ID = "816001023";
    /**
     * <p>
     * Const for secondary speaker
     * </p>
     */
    public static final String TOP_SPEAKER_NO_VOICE_FAULT_ID = "816001024";
    /**
     * <p>
     * Const for secondary speaker
     * </p>
     */
    public static final String TOP_SPEAKER_NOISE_FAULT_ID = "816001038";
    /**
     * <p>
     * Const for secondary speaker
     * </p>
     */
    public static final String TOP_SPEAKER_LOW_VOICE_ADVICE_ID = "516001023";
    /**
     * <p>
     * Const for secondary speaker
     * </p>
     */
    public static final String TOP_SPEAKER_NO_VOICE_ADVICE_ID = "516001024";
    /**
     * <p>
     * Const for secondary speaker
     * </p>
     */
    public static final String TOP_SPEAKER_NOISE_ADVICE_ID = "516001038";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String NETWORK_ISSUE = "804005002";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String NETWORK_COMPATIBLE = "804005003";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String SIM_CARD_CHR_ERR = "804001003";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String MAIN_CARD_CHR_ERR = "804001013";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String NET_ISSUE_WHEN_CALLING_FAULT = "804004007";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String USIM_FAIL = "804002015";

    /**
     * <p>
     * Const for net work failed .
     * </p>
     */
    public static final String DT_ADV_SIM_BOARD = "504001002";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String DATA_SWITCH_IS_OFF = "804004001";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String DATA_ALWAYS_ON_SWITCH_IS_OFF = "804004002";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String STAY_CONNECTED_DURING_SLEEP_IS_OFF = "804004009";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String DATA_ROAMING_SWITCH_IS_OFF = "804004003";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String DT_CARD_ABSENT = "804001002";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String DT_CARD_NOT_ACTIVE = "804001004";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String SIM_NOT_MATCH = "804001012";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String NO_SIM_CARD_RECORD = "804001028";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String DT_CARD_PIN_OR_PUK_LOCKED = "804001006";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String SIM1_CARD_NOT_ACTIVE = "804001018";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String SIM2_CARD_NOT_ACTIVE = "804001024";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String SIM1_CARD_PIN_OR_PUK_LOCKED = "804001020";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String SIM2_CARD_PIN_OR_PUK_LOCKED = "804001026";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String SIM1_CARD_NOT_DEFAULT_APN = "804002018";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String SIM2_CARD_NOT_DEFAULT_APN = "804002023";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String NOT_DEFAULT_APN = "804002004";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String DEF_CALL_SETTING = "804003003";
    /**
     * <p>
     * Const for CSM
     * </p>
     */
    public static final String DT_ADV_SFT_UPGRADE = "503005005";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String RF_FAIL = "804002008";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String POWER_KEY_HANG_UP = "804003006";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String NETWORK_IS_IN_ROAMING = "804002005";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String NETWORK_4GPOOR = "804002014";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String NETWORK_4G_SWITCH_OFF = "804002001";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String NETWORK_5G_SWITCH_OFF = "804002033";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String RF_CABLE_UNBUCKLE = "804002034";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String OPEN_DATA_SWITCH = "504004001";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String ADV_DATA_ALWAYS_ON_SWITCH_IS_OFF = "504004002";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String ADV_STAY_CONNECTED_DURING_SLEEP_IS_OFF = "504004009";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String OPEN_DATA_ROAMING_SWITCH = "504004003";
    /**
     * <p>
     * Const for CSM
     * </p>
     */
    public static final String DT_ADV_CLOSE_MDM = "503004005";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String SIM_ARREARS = "804002006";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String SIM_0_ARREARS = "804002020";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String SIM_1_ARREARS = "804002025";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String AIRPLANE_MODE_ON = "804001001";

    /**
     * <p>
     * Const for WLAN
     * </p>
     */
    public static final String DT_ADV_WIFI_POLICY = "503004002";
    /**
     * <p>
     * Const for WLAN
     * </p>
     */
    public static final String ADV_CONFIG_WIFI_1 = "530001014";
    /**
     * <p>
     * Const for WLAN
     * </p>
     */
    public static final String ADV_CONFIG_WIFI_2 = "530001015";
    /**
     * <p>
     * Const for WLAN
     * </p>
     */
    public static final String ADV_CONFIG_WIFI_3 = "530001016";
    /**
     * <p>
     * Const for WLAN
     * </p>
     */
    public static final String ADV_WIFI_SFT_BOARD_DEVICE = "530001001";

    /**
     * <p>
     * Const for WLAN
     * </p>
     */
    public static final String ADV_WIFI_FAIL = "530001003";

    /**
     * <p>
     * Const for WLAN
     * </p>
     */
    public static final String WIFI_CONNECTED_NFF = "830001006";

    /**
     * <p>
     * Const for WLAN
     * </p>
     */
    public static final String WIFI_DISCONNECTED_NFF = "830001007";
    /**
     * <p>
     * Const for WLAN
     * </p>
     */
    public static final String WIFI_WEB_NFF = "830001009";

    /**
     * <p>
     * Const for WLAN
     * </p>
     */
    public static final String WIFI_WIRELESS_NOT_FOUND = "830001010";

    /**
     * <p>
     * Const for WLAN
     * </p>
     */
    public static final String WIFI_WIRELESS_OPEN_SUCC = "830001011";
    /**
     * <p>
     * Const for WLAN
     * </p>
     */
    public static final String WIRELESS_WIFI_FAIL_FOUNDPOT = "830001003";

    /**
     * <p>
     * Const for WLAN
     * </p>
     */
    public static final String WIRELESS_WIFI_NOT_CONNECT = "830001005";

    /**
     * <p>
     * Const for WLAN
     * </p>
     */
    public static final String WIRELESS_WIFI_FOUNDPOT = "830001015";

    /**
     * <p>
     * Const for WLAN
     * </p>
     */
    public static final String WIRELESS_WIFI_CONNECT = "830001014";

    /**
     * <p>
     * Const for WLAN
     * </p>
     */
    public static final String ADV_WIFI_RF_CHECK_FAIL = "530001017";

    /**
     * <p>
     * Const for WLAN
     * </p>
     */
    public static final String ADV_WIFI_SPEED_CHECK_FAIL = "530001018";

    /**
     * <p>
     * Const for WLAN
     * </p>
     */
    public static final String ADV_RSSI_CHECK_PASS = "530001019";
    /**
     * <p>
     * Const for WLAN
     * </p>
     */
    public static final String ADV_RSSI_CHECK_NFF = "530001020";
    /**
     * <p>
     * Const for WLAN
     * </p>
     */
    public static final String ADV_RSSI_CHECK_FAIL = "530001021";
    /**
     * <p>
     * Const for WLAN
     * </p>
     */
    public static final String ADV_SOFTWARE_RESTORE = "530001026";
    /**
     * <p>
     * Const for WLAN
     * </p>
     */
    public static final String ADV_HARDWARE_PROBAT = "530001025";
    /**
     * <p>
     * Const for GPS
     * </p>
     */
    public static final String GPS_NORMAL = "831001011";
    /**
     * <p>
     * Const for GPS
     * </p>
     */
    public static final String ADV_GPS_2 = "531001017";
    /**
     * <p>
     * Const for GPS
     * </p>
     */
    public static final String ADV_GPS_1 = "531001016";
    /**
     * <p>
     * Const for GPS
     * </p>
     */
    public static final String GPS_SIGNAL_NFF = "831001012";
    /**
     * <p>
     * Const for GPS
     * </p>
     */
    public static final String GPS_PERMISSION_FAIL = "831001014";
    /**
     * <p>
     * Const for GPS
     * </p>
     */
    public static final String GPS_LOCATION_MODE_FAIL = "831001003";
    /**
     * <p>
     * Const for GPS
     * </p>
     */
    public static final String GPS_OPEN_FAIL = "831001006";
    /**
     * <p>
     * Const for GPS
     * </p>
     */
    public static final String GPS_WLAN_SCAN_OFF = "831001005";
    /**
     * <p>
     * Const for GPS
     * </p>
     */
    public static final String GPS_SWITCH_OFF = "831001002";
    /**
     * <p>
     * Const for GPS
     * </p>
     */
    public static final String ADV_GPS_CON = "531001012";
    /**
     * <p>
     * Const for GPS
     * </p>
     */
    public static final String GPS_INIT_NFF = "831001013";
    /**
     * <p>
     * Const for GPS
     * </p>
     */
    public static final String GPS_OPEN_PASS = "831001009";
    /**
     * <p>
     * Const for GPS
     * </p>
     */
    public static final String GPS_USE_FEW_PASS = "831001010";
    /**
     * <p>
     * Const for GPS
     * </p>
     */
    public static final String ADV_GPS_INCAR_CON = "531001021";
    /**
     * <p>
     * Const for REPAIR
     * </p>
     */
    public static final String REPAIR_SETTING_NOTEBARLIGHT_SWITCH = "REPAIR_SETTING_NOTEBARLIGHT_SWITCH";
    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String ADV_LIVE = "505002007";
    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String TEMP_BACKGROUND_APP = "805002004";
    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String ADV_CLEAN_BACKGROUND = "505002004";
    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String ADV_QUICK_CHARGING = "505002002";
    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String ADV_MAP_NAV = "505002012";
    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String TEMP_MAP_NAV = "805002012";
    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String TEMP_PLAY_GAME = "805002005";
    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String ADV_PLAY_GAME = "505002005";
    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String TEMP_QUICK_CHARGING = "805002002";
    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String ADV_VIDEO_CALL = "505002008";
    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String TEMP_VIDEO_CALL = "805002008";
    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String ADV_HOT_CHARGING = "505002001";
    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String TEMP_CHARGING = "805002001";
    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String ADV_LOW_BRIGHT = "505002003";
    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String ADV_HOT_WEAK_SIGNAL = "505002009";
    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String TEMP_SIGNAL_LOW_CALL = "805002009";
    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String TEMP_CAMERA = "805002006";
    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String ADV_TEMP_CAMERA = "505002006";
    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String ADV_TEMP_CAMERA_SELF = "505002031";
    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String TEMP_CAMERA_SELF = "805002031";
    /**
     * <p>
     * Const for CSM
     * </p>
     */
    public static final String ADV_CSM_NFF_CPU = "503005022";
    /**
     * <p>
     * Const for CSM
     * </p>
     */
    public static final String ADV_CSM_NFF_DISPLAY_HIGH = "503005023";
    /**
     * <p>
     * Const for CSM
     * </p>
     */
    public static final String ADV_CSM_NFF_WIFI_LOW = "503005024";
    /**
     * <p>
     * Const for CSM
     * </p>
     */
    public static final String ADV_CSM_NFF_WIFI_P2P = "503005026";
    /**
     * <p>
     * Const for CSM
     * </p>
     */
    public static final String ADV_CSM_NFF_AOD = "503005027";
    /**
     * <p>
     * Const for CSM
     * </p>
     */
    public static final String ADV_CSM_NFF_MAX_AUDIO = "503005028";
    /**
     * <p>
     * Const for GPS
     * </p>
     */
    public static final String GPS_NOT_USED = "831001016";
    /**
     * <p>
     * Const for GPS
     * </p>
     */
    public static final String GPS_USE_FEW = "831001017";
    /**
     * <p>
     * Const for GPS
     * </p>
     */
    public static final String GPS_SIGNAL_FAIL = "831001023";
    /**
     * <p>
     * Const for GPS
     * </p>
     */
    public static final String GPS_SIGNAL_FAIL_ADV = "531001023";
    /**
     * <p>
     * Const for TP
     * </p>
     */
    public static final String DT_NFF_TOUCH_ABNORMAL = "842002003";
    /**
     * <p>
     * Const for performance
     * </p>
     */
    public static final String PERF_NOTSUPPORTED = "802001001";
    /**
     * <p>
     * Const for performance
     * </p>
     */
    public static final String CPU_LOAD_TOO_HEAVY = "802001006";
    /**
     * <p>
     * Const for CSM
     * </p>
     */
    public static final String CSMP_INFO = "803005012";
    /**
     * <p>
     * Const for CSM
     * </p>
     */
    public static final String CSMP_ADV_DEFAULT_DATE = "503005009";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_WIFI_TO_PDP_AUTO = "847001002";
    /**
     * <p>
     * Const for Camera
     * </p>
     */
    public static final String REAR_CAMERA_SUCCESS = "818001101";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_WIFI_TO_PDP_AUTO_ADVICE = "547001002";
    /**
     * <p>
     * Const for Camera
     * </p>
     */
    public static final String REAR_CAMERA_SUCCESS_ADV = "518001101";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_DATA_ACESS_BACKGROUP = "847001003";
    /**
     * <p>
     * Const for Camera
     * </p>
     */
    public static final String FRONT_CAMERA_SUCCESS = "818001100";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_DATA_ACESS_BACKGROUP_ADVICE = "547001003";
    /**
     * <p>
     * Const for Camera
     * </p>
     */
    public static final String FRONT_CAMERA_SUCCESS_ADV = "518001100";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_METTERED_NET_ACCESS = "847001007";
    /**
     * <p>
     * Const for gyroscope
     * </p>
     */
    public static final String GYROSCOPE_DETECT_PASS = "845004001";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_METTERED_NET_ACCESS_ADVICE = "547001007";
    /**
     * <p>
     * Const for gyroscope
     * </p>
     */
    public static final String GYROSCOPE_FAULT_NA = "845004003";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_BATTERY_OPTIMIZATIONS = "847001004";
    /**
     * <p>
     * Const for gyroscope
     * </p>
     */
    public static final String GYROSCOPE_FAULT_VALUE = "845004002";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_BATTERY_OPTIMIZATIONS_ADVICE = "547001004";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_POWER_SAVEING = "847001006";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_POWER_SAVEING_ADVICE = "547001006";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_SUPER_POWER_SAVEING = "847001005";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_SUPER_POWER_SAVEING_ADVICE = "547001005";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_AUTO_START_MANAGER = "847001008";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_AUTO_START_MANAGER_ADVICE = "547001008";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_NOTIFICAION_PULES = "847001009";
    /**
     * <p>
     * Const for LIGHTSENSOR
     * </p>
     */
    public static final String SENSOR_NOT_FOUND = "845005003";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_NOTIFICAION_PULES_ADVICE = "547001009";
    /**
     * <p>
     * Const for NFC
     * </p>
     */
    public static final String ADV_NFC_HISEE_FAIL = "532001010";
    /**
     * <p>
     * Const for NFC
     * </p>
     */
    public static final String ADV_NFC_READ_FAIL = "532001008";
    /**
     * <p>
     * Const for NFC
     * </p>
     */
    public static final String ADV_NFC_OPEN_FAIL = "532001007";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_NOTIFICAION_ENABLE = "847001010";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_NOTIFICAION_ENABLE_ADVICE = "547001010";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_RINGTONG_NUMBER = "847001012";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_RINGTONG_NUMBER_ADVICE = "547001012";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_DO_NOT_DISTURB = "847001013";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_DO_NOT_DISTURB_ADVICE = "547001013";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_MESSAGE_DO_NOT_DISTURB = "847001014";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_MESSAGE_DO_NOT_DISTURB_ADVICE = "547001014";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_WIFI_SLEEP_POLICY_8_X = "847001015";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_WIFI_SLEEP_POLICY_ADVICE_8_X = "547001015";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_WIFI_SLEEP_POLICY_9_X = "847001017";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_MOBILE_DATA = "847001016";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_MOBILE_DATA_ADVICE = "547001016";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String APP_MOBILE_DATA_ADVICE_9_X = "547001017";
    /**
     * <p>
     * Const for REPAIR
     * </p>
     */
    public static final String REPAIR_SETTING_POWER_SAVING_SWITCH = "REPAIR_SETTING_BATTSAVE_SWITCH";
    /**
     * <p>
     * Const for REPAIR
     * </p>
     */
    public static final String REPAIR_SETTING_AIRPLANE_MODE_OFF = "REPAIR_SETTING_AIRPLANE_MODE_OFF";

    /**
     * <p>
     * Const for REPAIR
     * </p>
     */
    public static final String REPAIR_SETTING_ENABLE_4G_SWITCH = "REPAIR_SETTING_ENABLE_4G_SWITCH";

    /**
     * <p>
     * Const for REPAIR
     * </p>
     */
    public static final String REPAIR_SETTING_DUAL_SIM_4G_SWITCH = "REPAIR_SETTING_DUAL_SIM_4G_SWITCH";
    /**
     * <p>
     * Const for REPAIR
     * </p>
     */
    public static final String REPAIR_SETTING_WLAN_UNAVAILABLE = "REPAIR_SETTING_WLAN_UNAVAILABLE";
    /**
     * <p>
     * Const for REPAIR
     * </p>
     */
    public static final String REPAIR_SETTING_KEEP_WLAN_ON_DURING_SLEEP = "REPAIR_SETTING_KEEP_WLAN_ON_DURING_SLEEP";

    /**
     * <p>
     * Const for REPAIR
     * </p>
     */
    public static final String REPAIR_SETTING_WLAN_UNAVAILABLE_VALUE2 = "REPAIR_SETTING_WLAN_UNAVAILABLE_VALUE2";
    /**
     * <p>
     * Const for REPAIR
     * </p>
     */
    public static final String REPAIR_SETTING_DATACON_SWITCH_ON = "REPAIR_SETTING_DATACON_SWITCH_ON";
    /**
     * <p>
     * Const for REPAIR
     * </p>
     */
    public static final String REPAIR_SETTING_ENABLE_4G_SWITCH_ON = "REPAIR_SETTING_ENABLE_4G_SWITCH_ON";
    /**
     * <p>
     * Const for REPAIR
     * </p>
     */
    public static final String REPAIR_SETTING_MOBILE_NETWORK_CARRIER_SWITCH = "REPAIR_SETTING_MOBILE_NETWORK_CARRIER_SWITCH_ON";
    /**
     * <p>
     * Const for REPAIR
     * </p>
     */
    public static final String REPAIR_SETTING_MOBILE_DATA_ALWAYS_ON_SWITCH_ON = "REPAIR_SETTING_MOBILE_DATA_ALWAYS_ON_SWITCH_ON";
    /**
     * <p>
     * Const for REPAIR
     * </p>
     */
    public static final String REPAIR_SETTING_DATA_ROAMING_SWITCH_ON = "REPAIR_SETTING_DATA_ROAMING_SWITCH_ON";
    /**
     * <p>
     * Const for performance
     * </p>
     */
    public static final String ADV_BETA_TO_USER = "502001008";
    /**
     * <p>
     * Const for performance
     * </p>
     */
    public static final String APP = "802001014";
    /**
     * <p>
     * Const for performance
     * </p>
     */
    public static final String DISK_DEFRAGMENT = "802001017";
    /**
     * <p>
     * Const for performance
     * </p>
     */
    public static final String STORAGE_INSUFFICIENT = "802001007";
    /**
     * <p>
     * Const for performance
     * </p>
     */
    public static final String ADV_CLOSE_MDM = "502001009";
    /**
     * <p>
     * Const for performance
     * </p>
     */
    public static final String ADV_KILL_APP = "502001006";
    /**
     * <p>
     * Const for input method
     * </p>
     */
    public static final String INPUT_METHOD_SECURE_IME_OFF = "847001055";
    /**
     * <p>
     * Const for input method
     * </p>
     */
    public static final String INPUT_METHOD_SECURE_IME_OFF_ADVICE = "547001055";
    /**
     * <p>
     * Const for input method
     * </p>
     */
    public static final String INPUT_METHOD_IS_NOT_DEFAULT = "847001056";
    /**
     * <p>
     * Const for input method
     * </p>
     */
    public static final String INPUT_METHOD_IS_NOT_DEFAULT_ADVICE = "547001056";
    /**
     * <p>
     * Const for input method
     * </p>
     */
    public static final String INPUT_METHOD_DETECT_NONE = "847001058";
    /**
     * <p>
     * Const for input method
     * </p>
     */
    public static final String INPUT_METHOD_DETECT_NONE_ADVICE = "547001058";
    /**
     * <p>
     * Const for input method
     * </p>
     */
    public static final String INPUT_METHOD_DETECT_FAIL = "847001059";
    /**
     * <p>
     * Const for input method
     * </p>
     */
    public static final String INPUT_METHOD_DETECT_FAIL_ADVICE = "547001059";
    /**
     * <p>
     * Const for performance
     * </p>
     */
    public static final String TOP_APP = "802002002";
    /**
     * <p>
     * Const for performance
     * </p>
     */
    public static final String ADV_FREE_MEM = "502001007";
    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String TEMP_NOT_LARGER = "805001001";
    /**
     * <p>
     * Const for performance
     * </p>
     */
    public static final String SDCARD_INSERTED = "802001010";
    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String TEMP_PHONE_OVERHEATED = "805001002";
    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String ADV_TEMP_HOT = "505001003";
    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String ADV_TEMP_SFT_UPGRADE = "505001006";
    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String ADV_NTC = "505001002";
    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String ADV_NO_FEVER = "505001001";
    /**
     * <p>
     * Const for performance
     * </p>
     */
    public static final String CPU_MAX_FREQUENCY_LIMIT = "802001004";
    /**
     * <p>
     * Const for performance
     * </p>
     */
    public static final String CPU_MAX_FREQUENCY_LIMIT_ADV = "502001004";
    /**
     * <p>
     * Const for performance
     * </p>
     */
    public static final String CANNOT_BE_INTERPRETED = "802001002";
    /**
     * <p>
     * Const for performance
     * </p>
     */
    public static final String ZOOM_ENABLE = "802001012";
    /**
     * <p>
     * Const for performance
     * </p>
     */
    public static final String DALTONIZER = "802001013";
    /**
     * <p>
     * Const for performance
     * </p>
     */
    public static final String SAVE_MODEL_ENABLE = "802001018";
    /**
     * <p>
     * Const for performance
     * </p>
     */
    public static final String ADV_SAVE_MODEL = "502001018";
    /**
     * <p>
     * Const for performance
     * </p>
     */
    public static final String BETA_MODE = "802001008";
    /**
     * <p>
     * Const for performance
     * </p>
     */
    public static final String MODEM_LOG_OPEN = "802001009";
    /**
     * <p>
     * Const for performance
     * </p>
     */
    public static final String ADV_DISK_DEFRAGMENT = "502001017";

    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String TEMP_POCKET_MODE = "805001004";
    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String ADV_POCKET_MODE = "505001004";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String CALL_INFO = "804003011";
    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String TEMP_MAX_TEMP_INFO = "805001005";

    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String COMM_MODEM_CRASH = "804002016";
    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String ADV_COMM_MODEM_CRASH = "504002016";
    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_AUDIO_LOW_VOICE = "816003006";

    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_AUDIO_AMPLITUDE_LOW = "816001017";
    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_AUDIO_NOISE = "816003007";
    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_NO_SOUND = "816003005";
    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_SUB_LOW_VOICE = "816003010";

    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_SUB_NO_VOICE = "816003011";
    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_SUB_LOW_VOICE_ADVICE = "516003010";
    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_SUB_NO_VOICE_ADVICE = "516003011";
    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_SUB_NOISE_ADVICE = "516003018";
    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_SUB2_LOW_VOICE = "816003014";

    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_SUB2_NO_VOICE = "816003015";
    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_SUB2_LOW_VOICE_ADVICE = "516003014";
    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_SUB2_NO_VOICE_ADVICE = "516003015";
    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_BSD_BT_FREQUENTLY = "816004011";
    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_BSD_ERROR_CALL_RECENT = "816004012";

    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_SUB_NOISE_FAULT = "816003018";
    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_SUB2_NOISE_FAULT = "816003020";
    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_MAIN_LOW_VOICE = "816003008";

    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_MAIN_NO_VOICE = "816003009";
    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_MAIN2_LOW_VOICE = "816003012";

    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_MAIN2_NO_VOICE = "816003013";

    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_MAIN2_NOISE_FAULT = "816003019";
    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_MAIN_LOW_VOICE_ADVICE = "516003008";

    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_MAIN_NO_VOICE_ADVICE = "516003009";
    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_MAIN2_LOW_VOICE_ADVICE = "516003012";

    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_MAIN2_NO_VOICE_ADVICE = "516003013";

    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_MAIN2_NOISE_ADVICE = "516003019";
    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_MAIN_NOISE_FAULT = "816003017";
    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String POWER_KEY_DETECTION = "604003006";
    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String BLACK_LIST_DETECTION = "604003005";
    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String NOTIFICATION_DETECTION = "602001015";
    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_STEM = "804003008";

    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_MAIN_NOISE_ADVICE = "516003017";
    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String CALL_AUDIO_FAULT_ID = "816003016";
    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_ADV_REPLACE_DEVICE = "516003006";
    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String MIC_ADV_CHECK_MIC_PROTECTIVE_FILM = "516001017";

    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String AUDIO_NOISE = "816002001";

    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String AUDIO_LOW_VOICE = "816002002";
    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String EARPHONE_ADVICE_ID = "516005007";

    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String AUDIO_NO_VOICE = "816002003";

    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String AUDIO_SPK_MODE_NO_VOICE = "816002004";

    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String AUDIO_RECEIVER_TEST_PASS = "816002007";

    /**
     * <p>
     * Const for LCD
     * </p>
     */
    public static final String LCD_BAD_PIXELS = "842001001";

    /**
     * <p>
     * Const for LCD
     * </p>
     */
    public static final String LCD_BGLIGHT_ABNORMAL = "842001002";

    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String AUDIO_RECEIVER_FORCE_FAIL = "816002009";

    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String ADV_RECEIVER_FORCE_FAIL = "516002009";

    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String ADV_RECEIVER_SPK_MODE_FORCE_FAIL = "516002010";

    /**
     * <p>
     * Const for TP
     * </p>
     */
    public static final String TP_RANGE_PASS = "842002008";
    /**
     * <p>
     * Const for TP
     * </p>
     */
    public static final String TP_RANGE_FAIL = "842002006";
    /**
     * <p>
     * Const for TP
     * </p>
     */
    public static final String TP_TOUCH_NORMAL = "842002005";
    /**
     * <p>
     * Const for TP
     * </p>
     */
    public static final String TP_TOUCH_FAIL = "842002004";

    /**
     * <p>
     * Const for TP
     * </p>
     */
    public static final String TP_CALIBRATION_PASS = "842002010";
    /**
     * <p>
     * Const for TP
     * </p>
     */
    public static final String TP_CALIBRATION_FAIL = "842002011";

    /**
     * <p>
     * Const for LCD
     * </p>
     */
    public static final String LCD_CHECK_SCREEN = "842001008";
    /**
     * <p>
     * Const for LCD
     * </p>
     */
    public static final String LCD_NORMAL_SCREEN = "842001009";
    /**
     * <p>
     * Const for LCD
     * </p>
     */
    public static final String LCD_FORCE_FAIL = "842001010";
    /**
     * <p>
     * Const for LCD
     * </p>
     */
    public static final String LCD_ADV_REPLACE_DEVICE_DISPLAY = "542001001";

    /**
     * <p>
     * Const for LCD
     * </p>
     */
    public static final String LCD_ADV_REPLACE_DEVICE = "542001002";
    /**
     * <p>
     * Const for TP
     * </p>
     */
    public static final String TP_ADV_SFT_DEVICE = "542002006";
    /**
     * <p>
     * Const for TP
     * </p>
     */
    public static final String TP_ADV_TOUCH_FAIL = "542002004";

    /**
     * <p>
     * Const for LCD
     * </p>
     */
    public static final String LCD_ADV_CHECK_SCREEN = "542001008";

    /**
     * <p>
     * Const for LCD
     * </p>
     */
    public static final String LCD_ADV_NORMAL_SCREEN = "542001009";
    /**
     * <p>
     * Const for LCD
     * </p>
     */
    public static final String LCD_ADV_FORCE_FAIL = "542001010";
    /**
     * <p>
     * Const for LGS
     * </p>
     */
    public static final String GRAVITY_SENSOR_DETECT_PASS = "845001004";
    /**
     * <p>
     * Const for LGS
     * </p>
     */
    public static final String GRAVITY_SENSOR_VALUE_ABNORMAL = "845001002";
    /**
     * <p>
     * Const for LGS
     * </p>
     */
    public static final String GRAVITY_SENSOR_NUMBER_FAIL = "845001003";
    /**
     * <p>
     * Const for LGS
     * </p>
     */
    public static final String GRAVITY_SENSOR_NOTFOUND = "845001005";
    /**
     * <p>
     * Const for LGS
     * </p>
     */
    public static final String GRAVITY_WIRELESS_OPEN_FAIL = "845001001";
    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String CAMERA_FAIL_ID = "818001003";
    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String NO_CAMERA = "818001001";
    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String CAMERA_SUB_FAIL_ID = "818001005";
    /**
     * <p>
     * Const for LED
     * </p>
     */
    public static final String LED_DETECT_PASS = "845006001";
    /**
     * <p>
     * Const for LED
     * </p>
     */
    public static final String LED_FAULT_NOT_BLINK = "845006002";
    /**
     * <p>
     * Const for LED
     * </p>
     */
    public static final String LED_FAULT_FLASHING_NOT_FULL = "845006003";
    /**
     * <p>
     * Const for LED
     * </p>
     */
    public static final String LED_FAULT = "845006005";

    /**
     * <p>
     * Const for LED
     * </p>
     */
    public static final String LED_FAULT_NA = "845006004";
    /**
     * <p>
     * Const for gravity sensor
     * </p>
     */
    public static final String ADV_CFM_SUPPORT_DEVICE = "545001005";
    /**
     * <p>
     * Const for LIGHTSENSOR
     * </p>
     */
    public static final String LIGHT_SENSOR_PASS = "845005001";
    /**
     * <p>
     * Const for LIGHTSENSOR
     * </p>
     */
    public static final String LIGHT_SENSOR_FAIL = "845005002";
    /**
     * <p>
     * Const for LIGHTSENSOR
     * </p>
     */
    public static final String LIGHT_SENSOR_OPEN_FAIL = "845005008";
    /**
     * <p>
     * Const for CAMERA
     * </p>
     */
    public static final String FLASH_LIGHT_ABNORMAL = "818003001";
    /**
     * <p>
     * Const for VIBRATION
     * </p>
     */
    public static final String RESULT_VIBRATION_ALWAYS_ON = "844001004";
    /**
     * <p>
     * Const for LIGHTSENSOR
     * </p>
     */
    public static final String FAULT_ID_LIGHT_CALIBRATION_PASS = "845005009";
    /**
     * <p>
     * Const for VIBRATION
     * </p>
     */
    public static final String RESULT_VIBRATION_NOISE = "844001003";
    /**
     * <p>
     * Const for VIBRATION
     * </p>
     */
    public static final String RESULT_VIBRATION_WEAK = "844001002";
    /**
     * <p>
     * Const for VIBRATION
     * </p>
     */
    public static final String RESULT_NOT_VIBRATE = "844001001";
    /**
     * <p>
     * Const for KEY
     * </p>
     */
    public static final String KEY_VOLUME_UP_FAIL = "844002011";
    /**
     * <p>
     * Const for KEY
     * </p>
     */
    public static final String KEY_VOLUME_UP_ERROR = "844002012";
    /**
     * <p>
     * Const for KEY
     * </p>
     */
    public static final String KEY_VOLUME_UP_NORMAL = "844002010";
    /**
     * <p>
     * Const for KEY
     * </p>
     */
    public static final String KEY_POWER_FAIL = "844002005";
    /**
     * <p>
     * Const for KEY
     * </p>
     */
    public static final String KEY_POWER_ERROR = "844002006";
    /**
     * <p>
     * Const for KEY
     * </p>
     */
    public static final String KEY_POWER_NORMAL = "844002004";
    /**
     * <p>
     * Const for KEY
     * </p>
     */
    public static final String KEY_VOLUME_DOWN_FAIL = "844002014";
    /**
     * <p>
     * Const for KEY
     * </p>
     */
    public static final String KEY_VOLUME_DOWN_ERROR = "844002015";
    /**
     * <p>
     * Const for KEY
     * </p>
     */
    public static final String KEY_VOLUME_DOWN_NORMAL = "844002013";
    /**
     * <p>
     * Const for KEY
     * </p>
     */
    public static final String KEY_HOME_FAIL = "844002008";
    /**
     * <p>
     * Const for KEY
     * </p>
     */
    public static final String KEY_HOME_ERROR = "844002009";
    /**
     * <p>
     * Const for KEY
     * </p>
     */
    public static final String KEY_HOME_NORMAL = "844002007";
    /**
     * <p>
     * Const for BATTERY
     * </p>
     */
    public static final String BATTERY_FAIL = "820002011";
    /**
     * <p>
     * Const for SDCARD
     * </p>
     */
    public static final String FAULT_NO_SDCARD = "843001001";
    /**
     * <p>
     * Const for SDCARD
     * </p>
     */
    public static final String FAULT_SDCARD_WRITE_FAIL = "843001002";
    /**
     * <p>
     * Const for SDCARD
     * </p>
     */
    public static final String FAULT_SDCARD_READ_FAIL = "843001003";
    /**
     * <p>
     * Const for FINGERPRINT
     * </p>
     */
    public static final String FP_AREA_LOW = "848001003";
    /**
     * <p>
     * Const for FINGERPRINT
     * </p>
     */
    public static final String FP_FINGER_TIMEOUT = "848001007";
    /**
     * <p>
     * Const for FINGERPRINT
     * </p>
     */
    public static final String FP_QUALITY_LOW_1 = "848001004";
    /**
     * <p>
     * Const for FINGERPRINT
     * </p>
     */
    public static final String FP_QUALITY_LOW_2 = "848001005";
    /**
     * <p>
     * Const for FINGERPRINT
     * </p>
     */
    public static final String FP_UNLOCK_LOW = "848001002";
    /**
     * <p>
     * Const for FINGERPRINT
     * </p>
     */
    public static final String FP_SELF_TEST_ABNORMAL = "848001006";
    /**
     * <p>
     * Const for FINGERPRINT
     * </p>
     */
    public static final String FP_SN_FAIL = "848001008";
    /**
     * <p>
     * Const for FINGERPRINT
     * </p>
     */
    public static final String FP_UNKNOWN_ERROR = "848001009";

    /**
     * <p>
     * Const for Previous exception (power on).
     * </p>
     */
    public static final String EXCEPTION_POWER_OFF_LEAK = "803005020";

    /**
     * <p>
     * Const for Previous exception (power on).
     * </p>
     */
    public static final String ADV_EXCEPTION_POWER_OFF_LEAK = "503005020";

    /**
     * <p>
     * Const for CSM
     * </p>
     */
    public static final String WIFI_AP_INFO = "803005018";

    /**
     * <p>
     * Const for CSM
     * </p>
     */
    public static final String ADV_WIFI_AP_INFO = "503005018";

    /**
     * <p>
     * Const for CSM
     * </p>
     */
    public static final String EXCEPTION_STAND_BY_IN_NIGHT = "803002015";
    /**
     * <p>
     * Const for CSM
     * </p>
     */
    public static final String ADV_STAND_BY_IN_NIGHT = "503002015";

    /**
     * <p>
     * Const for CSM
     * </p>
     */
    public static final String EXCEPTION_DISCHARGE_SCREEN_OFF = "803002016";

    /**
     * <p>
     * Const for CSM
     * </p>
     */
    public static final String EXCEPTION_ENDURANCE_SCREEN_ON = "803003003";

    /**
     * <p>
     * Const for CSM
     * </p>
     */
    public static final String ADV_ENDURANCE_SCREEN_ON = "503003003";

    /**
     * <p>
     * Const for CSM
     * </p>
     */
    public static final String ADV_DISCHARGE_SCREEN_OFF = "503002016";

    /**
     * <p>
     * Const for CSM
     * </p>
     */
    public static final String EXCEPTION_SCREEN_ON = "803005015";

    /**
     * <p>
     * Const for CSM
     * </p>
     */
    public static final String ADV_EXCEPTION_SCREEN_ON = "503005015";

    /**
     * <p>
     * Const for CSM
     * </p>
     */
    public static final String EXCEPTION_NIGHT = "803005016";

    /**
     * <p>
     * Const for CSM
     * </p>
     */
    public static final String ADV_EXCEPTION_NIGHT = "503005016";

    /**
     * <p>
     * Const for CSM
     * </p>
     */
    public static final String EXCEPTION_SCREEN_OFF = "803005017";

    /**
     * <p>
     * Const for CSM
     * </p>
     */
    public static final String ADV_EXCEPTION_SCREEN_OFF = "503005017";

    /**
     * <p>
     * Const for BT
     * </p>
     */
    public static final String WIRELESS_OPEN_SUCC = "833001005";
    /**
     * <p>
     * Const for BT
     * </p>
     */
    public static final String WIRELESS_NOT_FOUND = "833001004";
    /**
     * <p>
     * Const for BT
     * </p>
     */
    public static final String WIRELESS_OPENFAIL = "833001001";
    /**
     * <p>
     * Const for BT
     * </p>
     */
    public static final String BT_HOT_SPOT_NAME = "833001003";
    /**
     * <p>
     * Const for BT
     * </p>
     */
    public static final String SEARCH_NO_DONGLE = "833001002";
    /**
     * <p>
     * Const for BT
     * </p>
     */
    public static final String ADV_BT_DONGLE = "533001002";
    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String WECHAT_NAT_CHECK_DATA_FAIL = "847001023";

    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String PACKET_DISCONNECT_FAULT = "804004006";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String NETWORK_IMEI_LOST = "804002002";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String PACKET_SIGNAL_WEAK_FAULT = "804004004";
    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String THIRD_APP_USAGE_DATA_LIMIT = "804004012";
    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String PREVIEW_ABNORMAL = "818001002";

    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String REAR_WIDE_CAMERA_SUCCESS = "818001102";

    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String REAR_TELE_CAMERA_SUCCESS = "818001103";

    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String REAR_MONOCHROME_CAMERA_SUCCESS = "818001104";

    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String REAR_DEPTH_CAMERA_SUCCESS = "818001105";

    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String REAR_DIMENSIONAL_CAMERA_SUCCESS = "818001106";

    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String REAR_MICRO_CAMERA_SUCCESS = "818001107";
    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String REAR_CV_CAMERA_SUCCESS = "818001108";
    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String FRONT_WIDE_CAMERA_SUCCESS = "818001109";
    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String FRONT_TELE_CAMERA_SUCCESS = "818001110";
    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String FRONT_MONOCHROME_CAMERA_SUCCESS = "818001111";
    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String FRONT_DEPTH_CAMERA_SUCCESS = "818001112";
    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String FRONT_TOF_CAMERA_SUCCESS = "818001113";
    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String FRONT_MICRO_CAMERA_SUCCESS = "818001114";

    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String REAR_WIDE_CAMERA_SUCCESS_ADV = "518001102";

    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String REAR_TELE_CAMERA_SUCCESS_ADV = "518001103";

    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String REAR_MONOCHROME_CAMERA_SUCCESS_ADV = "518001104";

    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String REAR_DEPTH_CAMERA_SUCCESS_ADV = "518001105";

    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String REAR_DIMENSIONAL_CAMERA_SUCCESS_ADV = "518001106";

    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String REAR_MICRO_CAMERA_SUCCESS_ADV = "518001107";
    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String REAR_CV_CAMERA_SUCCESS_ADV = "518001108";
    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String FRONT_WIDE_CAMERA_SUCCESS_ADV = "518001109";
    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String FRONT_TELE_CAMERA_SUCCESS_ADV = "518001110";
    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String FRONT_MONOCHROME_CAMERA_SUCCESS_ADV = "518001111";
    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String FRONT_DEPTH_CAMERA_SUCCESS_ADV = "518001112";
    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String FRONT_TOF_CAMERA_SUCCESS_ADV = "518001113";
    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String FRONT_MICRO_CAMERA_SUCCESS_ADV = "518001114";
    /**
     * <p>
     * Const for BATTERY
     * </p>
     */
    public static final String BATTERY_CHARGE_CNT_0 = "820002017";
    /**
     * <p>
     * Const for BATTERY
     * </p>
     */
    public static final String BATTERY_VERSION_NA = "820002016";
    /**
     * <p>
     * Const for BATTERY
     * </p>
     */
    public static final String BATTERY_CAPACITY_PASS_3 = "820002021";
    /**
     * <p>
     * Const for BATTERY
     * </p>
     */
    public static final String BATTERY_CAPACITY_PASS_2 = "820002022";
    /**
     * <p>
     * Const for BATTERY
     * </p>
     */
    public static final String BATTERY_CAPACITY_PASS_1 = "820002023";
    /**
     * <p>
     * Const for BATTERY
     * </p>
     */
    public static final String BATTERY_CAPACITY_FAIL_3 = "820002024";

    /**
     * <p>
     * Const for BATTERY
     * </p>
     */
    public static final String BATTERY_CAPACITY_FAIL_2 = "820002025";
    /**
     * <p>
     * Const for BATTERY
     * </p>
     */
    public static final String BATTERY_CAPACITY_FAIL_1 = "820002026";
    /**
     * <p>
     * Const for BATTERY
     * </p>
     */
    public static final String ADV_CHARGE_DECAY_FAST = "520002011";
    /**
     * <p>
     * Const for BATTERY
     * </p>
     */
    public static final String BATTERY_ATTENUATION_FAULT = "820002020";

    /**
     * <p>
     * Const for SOFT FAULT
     * </p>
     */
    public static final String EXCEPTION_STANDARD_SATISFIED = "803005014";
    /**
     * <p>
     * Const for SOFT FAULT
     * </p>
     */
    public static final String ADV_THRESHOLD_SATISFIED = "503005014";

    /**
     * <p>
     * Const for LCD_DROP
     * </p>
     */
    public static final String LCD_DROP_ADVICE_ID = "545008001";

    /**
     * <p>
     * Const for LCD_DROP
     * </p>
     */
    public static final String LCD_DROP_FAULT_ID = "845008001";

    /**
     * <p>
     * Const for Display Color Cast
     * </p>
     */
    public static final String FAULT_ID_DISPLAY_COLOR_CAST = "842001006";

    /**
     * <p>
     * Const for Display Color Cast Advice
     * </p>
     */
    public static final String ADVICE_ID_DISPLAY_COLOR_CAST = "542001006";

    /**
     * <p>
     * Const for Display Flowers Screen
     * </p>
     */
    public static final String FAULT_ID_DISPLAY_FLOWERS_SCREEN = "842001007";

    /**
     * <p>
     * Const for Display Flowers Screen Advice
     * </p>
     */
    public static final String ADVICE_ID_DISPLAY_FLOWERS_SCREEN = "542001007";

    /**
     * <p>
     * Const for NFC
     * </p>
     */
    public static final String NFC_WIRELESS_NOT_FOUND = "832001001";

    /**
     * <p>
     * Const for NFC
     * </p>
     */
    public static final String NFC_MAINTENANCE_MODE_ADV = "832001006";

    /**
     * <p>
     * Const for camera auto focus fail
     * </p>
     */
    public static final String DT_MMI_CAMERA_AF_FAIL = "518002004";

    /**
     * <p>
     * Const for camera OTP
     * </p>
     */
    public static final String ADV_ID_CAM_OTP_SUCCESS = "518006001";
    /**
     * Fault id for a successful camera OTP check. It ends in the same eight digits as
     * ADV_ID_CAM_OTP_SUCCESS just above. Fault and advice ids across this class pair up the same
     * way. These are compile-time String constants, so callers compiled against them keep the old
     * value until they are rebuilt.
     */
    public static final String FAULT_ID_CAM_OTP_SUCCESS = "818006001";

    /**
     * <p>
     * Const for camera OTP
     * </p>
     */
    public static final String ADV_ID_CAM_OTP_FAIL = "518006002";
    /**
     * Fault id for a failed OTP check. Its advice partner is ADV_ID_CAM_OTP_FAIL, with the same
     * trailing eight digits.
     */
    public static final String FAULT_ID_CAM_OTP_FAIL = "818006002";

    /**
     * <p>
     * Const for 通话记录为空
     * </p>
     */
    public static final String NO_CALL_RECORD = "804003031";

    /**
     * <p>
     * Const for 双卡双待
     * </p>
     */
    public static final String DUAL_CT_SIM_CARD = "804003030";

    /**
     * <p>
     * Const for NFC打开失败
     * </p>
     */
    public static final String NFC_OPENFAIL = "834001001";

    /**
     * <p>
     * Const for NFC打开成功
     * </p>
     */
    public static final String NFC_OPEN_SUCC = "834001005";

    /**
     * <p>
     * Const for USB或转接线有液体功能兼容
     * </p>
     */
    public static final String USB_LIQUID_FAULT_ID = "820001047";

    /**
     * <p>
     * Const for 功耗异常
     * </p>
     */
    public static final String DT_CSMP_LARGE = "803005007";
    /**
     * Its advice partner by trailing digits is DT_ADV_SFT_UPGRADE (503005005), not a constant with
     * a matching name.
     */
    public static final String DT_CSMP_NO_IDLE_INFO = "803005005";
    /**
     * Its advice partner by trailing digits is DT_ADV_RESET_SFT_1 (503005006). It is a different
     * id from DT_CONSUMPTION_ABNORMAL_ONEDAY (803005008), so the two names cannot stand in for
     * each other.
     */
    public static final String DT_CONSUMPTION_ABNORMAL_24 = "803005006";
    /**
     * Its advice partner is DT_ADV_CHECK_LEAK (503005004), which ends in the same eight digits.
     */
    public static final String DT_LEAK_CURRENT_ABNORMAL = "803005004";

    /**
     * <p>
     * Const for USB或转接线有液体建议id
     * </p>
     */
    public static final String USB_LIQUID_SUGGESTION_ID = "520001047";

    /**
     * 充电类告警
     * <p>
     * Const for 无法充电
     * </p>
     */
    public static final String FAULT_ID_NON_CHARGING = "820001115";

    /**
     * <p>
     * Const for 充电温度异常
     * </p>
     */
    public static final String FAULT_ID_TEMPERATUREL_IMIT = "820001116";

    /**
     * <p>
     * Const for 充电孔或线有液体
     * </p>
     */
    public static final String FAULT_ID_CHARGING_HISTORY = "820001117";

    /**
     * These three advice ids pair one to one with FAULT_ID_NON_CHARGING,
     * FAULT_ID_TEMPERATUREL_IMIT and FAULT_ID_CHARGING_HISTORY above. Each pair differs only in
     * the leading digit.
     */
    public static final String ADV_ID_NON_CHARGING = "520001115";
    /**
     * Partner of FAULT_ID_TEMPERATUREL_IMIT (820001116). The spelling of the name is kept as
     * written wherever it is referenced.
     */
    public static final String ADV_ID_TEMPERATUREL_IMIT = "520001116";
    /**
     * Partner of FAULT_ID_CHARGING_HISTORY (820001117).
     */
    public static final String ADV_ID_CHARGING_HISTORY = "520001117";

    /**
     * <p>
     * Const for 电池FCC认证不合格建议
     * </p>
     */
    public static final String ADV_FCC_FAIL_1 = "520002026";

    /**
     * <p>
     * Const for 电池FCC认证不合格建议
     * </p>
     */
    public static final String ADV_FCC_FAIL_2 = "520002025";

    /**
     * <p>
     * Const for 电池FCC认证不合格建议
     * </p>
     */
    public static final String ADV_FCC_FAIL_3 = "520002024";

    /**
     * <p>
     * Const for 电池FCC认证合格建议
     * </p>
     */
    public static final String ADV_FCC_PASS_1 = "520002023";

    /**
     * <p>
     * Const for 电池FCC认证合格建议
     * </p>
     */
    public static final String ADV_FCC_PASS_2 = "520002022";

    /**
     * <p>
     * Const for 电池FCC认证合格建议
     * </p>
     */
    public static final String ADV_FCC_PASS_3 = "520002021";

    /**
     * <p>
     * Const for wireless charging unsupported
     * </p>
     */
    public static final String FAULT_RESULT_WIRELESS_UNSUPPORT = "820001100";

    /**
     * <p>
     * Const for 电池FCC认证不合格
     * </p>
     */
    public static final String DT_FCC_FAIL = "803001001";

    /**
     * 兼容类告警
     * <p>
     * Const for 有线充电兼容类
     * </p>
     */
    public static final String FAULT_WIRED_CHARGING = "820001090";

    /**
     * <p>
     * Const for 有线充电兼容类
     * </p>
     */
    public static final String FAULT_WIRED_PERIPHERAL = "820001091";

    /**
     * <p>
     * Const for 有线充电兼容类
     * </p>
     */
    public static final String FAULT_WIRED_DIRECT_RESISTANCE = "820001092";

    /**
     * <p>
     * Const for 有线充电兼容类
     * </p>
     */
    public static final String FAULT_WIRED_DIRECT = "820001093";

    /**
     * <p>
     * Const for 有线充电兼容类
     * </p>
     */
    public static final String FAULT_WIRED_DIRECT_PERIPHERAL = "820001094";

    /**
     * <p>
     * Const for 有线充电兼容类
     * </p>
     */
    public static final String FAULT_WIRED_NORMAL_DIRECT = "820001095";

    /**
     * <p>
     * Const for 有线充电兼容类
     * </p>
     */
    public static final String FAULT_WIRED_NORMAL = "820001096";

    /**
     * <p>
     * Const for 无线充电兼容类
     * </p>
     */
    public static final String FAULT_WIRELESS_CHARGING = "820001097";

    /**
     * <p>
     * Const for 无线充电兼容类
     * </p>
     */
    public static final String FAULT_WIRELESS_DIRECT = "820001098";

    /**
     * <p>
     * Const for 无线充电兼容类
     * </p>
     */
    public static final String FAULT_WIRELESS_NORMAL_DIRECT = "820001099";

    /**
     * <p>
     * Const for 无线充电兼容类
     * </p>
     */
    public static final String FAULT_WIRELESS_NORMAL = "820001101";

    /**
     * <p>
     * Const for 兼容类
     * </p>
     */
    public static final String FAULT_UNDETECT = "820001102";

    /**
     * <p>
     * Const for 前景模组损坏，无法检测
     * </p>
     */
    public static final String FP_WIRELESS_NOTFOUND = "848001012";

    /**
     * <p>
     * Const for battery peak capacity
     * </p>
     */
    public static final String ADV_ID_BATTERY_PEAK_CAPACITY_SWITCH_OFF = "520005001";
    /**
     * Fault id paired with ADV_ID_BATTERY_PEAK_CAPACITY_SWITCH_OFF on the line above. The peak
     * capacity ids run in advice and fault pairs.
     */
    public static final String FAULT_ID_BATTERY_PEAK_CAPACITY_SWITCH_OFF = "820005001";
    /**
     * The switch-on pair uses 005002 in both ids, one above the switch-off pair's 005001.
     */
    public static final String ADV_ID_BATTERY_PEAK_CAPACITY_SWITCH_ON = "520005002";
    public static final String FAULT_ID_BATTERY_PEAK_CAPACITY_SWITCH_ON = "820005002";
    /**
     * The aging pair follows with 005003. Keep new peak capacity ids in advice and fault pairs so
     * the trailing digits stay matched.
     */
    public static final String ADV_ID_BATTERY_PEAK_CAPACITY_AGING = "520005003";
    public static final String FAULT_ID_BATTERY_PEAK_CAPACITY_AGING = "820005003";

    /**
     * <p>
     * Const for ringtone modified
     * </p>
     */
    public static final String RINGTONE_SYSTEM_MODIFIED = "847003001";
    /**
     * Advice partner of RINGTONE_SYSTEM_MODIFIED (847003001).
     */
    public static final String RINGTONE_SYSTEM_MODIFIED_ADVICE = "547003001";

    /**
     * The app ringtone pair is 847003002 and 547003002.
     */
    public static final String RINGTONE_APP_MODIFIED = "847003002";
    public static final String RINGTONE_APP_MODIFIED_ADVICE = "547003002";

    /**
     * The slot 1 and slot 2 SMS ringtone ids differ by one, 003 and 004. The advice id always
     * carries the same suffix.
     */
    public static final String RINGTONE_SMS_SLOT_1_MODIFIED = "847003003";
    public static final String RINGTONE_SMS_SLOT_1_MODIFIED_ADVICE = "547003003";

    /**
     * The slot 2 fault id is 847003004.
     */
    public static final String RINGTONE_SMS_SLOT_2_MODIFIED = "847003004";
    public static final String RINGTONE_SMS_SLOT_2_MODIFIED_ADVICE = "547003004";

    /**
     * <p>
     * Const for Google services
     * </p>
     */
    public static final String PLAY_STORE_FAULT_ID = "847003004";
    public static final String PLAY_SERVICE_FAULT_ID = "847003005";
    public static final String GSF_FORBIDDEN_FAULT_ID = "847003006";
    public static final String OVERSEA_NETWORK_FAULT_ID = "847003003";

    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String FAULT_ID_TEMP_FEVER_NORMAL = "805002029";

    /**
     * Temperature scene fault ids. No advice constant for them is declared here. The trailing
     * numbers do not follow declaration order; for example FAST_USE is 016 and WIRELESS_USE is
     * 017. Refer to them by name, never by position.
     */
    public static final String FAULT_ID_TEMP_FEVER = "805002030";

    /**
     * The camera model scene id is 805002015. It is a different id from TEMP_CAMERA (805002006)
     * and TEMP_CAMERA_SELF (805002031).
     */
    public static final String FAULT_ID_TEMP_CAMERA_MODEL = "805002015";

    public static final String FAULT_ID_TEMP_GAME_HIGH_FRAME = "805002014";

    public static final String FAULT_ID_TEMP_CHARGING_WIRELESS_USE = "805002017";

    /**
     * The charging-in-use id, 805002018. It is separate from TEMP_CHARGING (805002001) and
     * TEMP_QUICK_CHARGING (805002002).
     */
    public static final String FAULT_ID_TEMP_CHARGING_USE = "805002018";

    public static final String FAULT_ID_TEMP_CHARGING_FAST_USE = "805002016";

    public static final String FAULT_ID_TEMP_CHARGING_FAST_STANDBY = "805002019";

    /**
     * The standby charging ids run 019 for fast, 020 for wireless and 021 for plain.
     */
    public static final String FAULT_ID_TEMP_CHARGING_WIRELESS_STANDBY = "805002020";

    public static final String FAULT_ID_TEMP_CHARGING_STANDBY = "805002021";

    public static final String FAULT_ID_TEMP_VIDEO = "805002022";

    public static final String FAULT_ID_TEMP_VR = "805002023";

    public static final String FAULT_ID_TEMP_CPU_HIGH_LOAD = "805002024";

    public static final String FAULT_ID_TEMP_RF_HIGH_TRANSMIT = "805002025";

    public static final String FAULT_ID_TEMP_NR = "805002026";

    public static final String FAULT_ID_TEMP_HIGH_TRANSPORT = "805002027";

    /**
     * FAULT_ID_TEMP_NORMAL (028) and FAULT_ID_TEMP_FEVER_NORMAL (029) are separate ids.
     */
    public static final String FAULT_ID_TEMP_NORMAL = "805002028";

    public static final String FAULT_ID_TEMP_LOW_MODEM_LEVEL = "805002036";

    public static final String FAULT_ID_TEMP_LOW_WIFI_LEVEL = "805002037";

    /**
     * HIGH_BRIGHTNESS is 039 and HIGH_AUDIO is 038, declared in the opposite order to their
     * values.
     */
    public static final String FAULT_ID_TEMP_HIGH_BRIGHTNESS = "805002039";

    public static final String FAULT_ID_TEMP_HIGH_AUDIO = "805002038";

    /**
     * <p>
     * Const for Teton screen
     * </p>
     */
    public static final String ADV_ID_TETON_SCREEN_PASS = "522002004";

    /**
     * The Teton screen ids come in two pairs, pass with 004 and fail with 005. Each advice id
     * differs from its fault id only in the leading digit.
     */
    public static final String ADV_ID_TETON_SCREEN_FAIL = "522002005";

    /**
     * Fault partner of ADV_ID_TETON_SCREEN_PASS.
     */
    public static final String FAULT_ID_TETON_SCREEN_PASS = "822002004";

    /**
     * Fault partner of ADV_ID_TETON_SCREEN_FAIL.
     */
    public static final String FAULT_ID_TETON_SCREEN_FAIL = "822002005";

    /**
     * <p>
     * Const for 折叠屏相关
     * </p>
     */
    public static final String ADV_FULL_SCREEN_ABNORMAL_ON = "547002001";
    /**
     * In this group the KEY_ prefix marks the fault id, not a key. Each KEY_ constant ends in the
     * same eight digits as the ADV_ constant declared beside it.
     */
    public static final String KEY_FULL_SCREEN_ABNORMAL_ON = "847002001";

    /**
     * The pairs below go up one step each, 002 through 011, always an ADV_ and KEY_ couple.
     */
    public static final String ADV_FULL_SCREEN_ABNORMAL_OFF = "547002002";
    public static final String KEY_FULL_SCREEN_ABNORMAL_OFF = "847002002";

    public static final String ADV_NOTCH_SCREEN_AUTO_SHOW = "547002003";
    public static final String KEY_NOTCH_SCREEN_AUTO_SHOW = "847002003";

    public static final String ADV_NOTCH_SCREEN_AUTO_HIDE = "547002004";
    public static final String KEY_NOTCH_SCREEN_AUTO_HIDE = "847002004";

    /**
     * SHOW_AUTO (005) and AUTO_SHOW (003) are different ids. The word order in the name matters.
     */
    public static final String ADV_NOTCH_SCREEN_SHOW_AUTO = "547002005";
    public static final String KEY_NOTCH_SCREEN_SHOW_AUTO = "847002005";

    public static final String ADV_NOTCH_SCREEN_SHOW_HIDE = "547002006";
    public static final String KEY_NOTCH_SCREEN_SHOW_HIDE = "847002006";
    
    /**
     * HIDE_AUTO (007) is a different id from AUTO_HIDE (004), in the same way.
     */
    public static final String ADV_NOTCH_SCREEN_HIDE_AUTO = "547002007";
    public static final String KEY_NOTCH_SCREEN_HIDE_AUTO = "847002007";

    public static final String ADV_NOTCH_SCREEN_HIDE_SHOW = "547002008";
    public static final String KEY_NOTCH_SCREEN_HIDE_SHOW = "847002008";
    
    /**
     * The fold screen pairs are 009 for full, 010 and 011.
     */
    public static final String ADV_FOLD_SCREEN_FULL = "547002009";
    public static final String KEY_FOLD_SCREEN_FULL = "847002009";

    public static final String ADV_FOLD_SCREEN_16_9 = "547002010";
    public static final String KEY_FOLD_SCREEN_16_9 = "847002010";

    public static final String ADV_FOLD_SCREEN_4_3 = "547002011";
    public static final String KEY_FOLD_SCREEN_4_3 = "847002011";

    /**
     * <p>
     * Const for TP
     * </p>
     */
    public static final String DT_NFF_TP_ACCURACY_FORCE_FAIL = "842002015";
    /**
     * This force-fail id (842002016) is separate from DT_NFF_RANDOM_TOUCH_ABNORMAL (842002014).
     * The accuracy pair is likewise 842002015 against 842002013.
     */
    public static final String DT_NFF_TP_RANDOM_TOUCH_FORCE_FAIL = "842002016";

    /**
     * <p>
     * Const for eSIM
     * </p>
     */
    public static final String ESIM_ERROR_FAULT_ID = "804006001";
    /**
     * The eSIM ids form two pairs, error with 001 and unsupported with 002. Each advice id matches
     * its fault id except for the leading digit.
     */
    public static final String ESIM_ERROR_ADV_ID = "504006001";
    /**
     * Fault id for the unsupported case, 804006002.
     */
    public static final String ESIM_UNSUPPORT_FAULT_ID = "804006002";
    public static final String ESIM_UNSUPPORT_ADV_ID = "504006002";

    /**
     * <p>
     * Const for earphone
     * </p>
     */
    public static final String ADV_ID_EARPHONE_NO_HOOK = "516005008";
    /**
     * Earphone advice ids. Each ADV_ID_EARPHONE_ constant ends in the same eight digits as the
     * FAULT_ID_EARPHONE_ constant with the same suffix below.
     */
    public static final String ADV_ID_EARPHONE_IN_IDENTIFY = "516005001";
    public static final String ADV_ID_EARPHONE_NO_RESPONE = "516005003";
    /**
     * Same value as EARPHONE_ADVICE_ID, so both names match one id.
     */
    public static final String ADV_ID_EARPHONE_IN_USB = "516005007";
    public static final String FAULT_ID_EARPHONE_NO_HOOK = "816005008";
    public static final String FAULT_ID_EARPHONE_IN_IDENTIFY = "816005001";
    public static final String FAULT_ID_EARPHONE_NO_RESPONE = "816005003";
    /**
     * Same value as EARPHONE_FAULT_ID, so both names match one id.
     */
    public static final String FAULT_ID_EARPHONE_IN_USB = "816005007";

    /**
     * <p>
     * Const for light sensor calibration
     * </p>
     */
    public static final String ADV_ID_LIGHT_CALIBRATION_DATA_ERROR_FAIL = "545005012";

    /**
     * <p>
     * Const for fingerprint calibration
     * </p>
     */
    public static final String ADV_ID_FP_CALIBRATION_FAIL = "548001028";
    /**
     * The fingerprint calibration ids pair up as 027 for pass, 028 for fail and 029 for not
     * calibrated, in both the 548 and 848 families.
     */
    public static final String FAULT_ID_FP_CALIBRATION_FAIL = "848001028";
    public static final String ADV_ID_FP_CALIBRATION_PASS = "548001027";
    public static final String FAULT_ID_FP_CALIBRATION_PASS = "848001027";
    public static final String ADV_ID_FP_UN_CALIBRATION = "548001029";
    public static final String FAULT_ID_FP_UN_CALIBRATION = "848001029";

    /**
     * <p>
     * Const for call message notification
     * </p>
     */
    public static final String ADVICE_ID_CALL_MSG_SILENT = "547001070";
    /**
     * Fault partner of ADVICE_ID_CALL_MSG_SILENT (547001070).
     */
    public static final String FAULT_ID_CALL_MSG_SILENT = "847001070";

    /**
     * The banner pair uses 071.
     */
    public static final String ADVICE_ID_CALL_MSG_BANNER = "547001071";
    public static final String FAULT_ID_CALL_MSG_BANNER = "847001071";
    /**
     * The vibrate (072) and lock screen (073) fault ids have no advice constant here.
     */
    public static final String FAULT_ID_CALL_MSG_VIBRATE = "847001072";
    public static final String FAULT_ID_CALL_MSG_LOCK_SCREEN = "847001073";

    /**
     * Repair keys hold their own name as the value, not a numeric id. The spelling is part of the
     * key, so the string must stay exactly as written wherever it is matched.
     */
    public static final String REPAIR_SETTINGS_INPUTMETHOD_CLERA_DATA = "REPAIR_SETTINGS_INPUTMETHOD_CLERA_DATA";
    public static final String REPAIR_SETTINGS_INPUTMETHOD_CLERA_CACHE = "REPAIR_SETTINGS_INPUTMETHOD_CLERA_CACHE";
    public static final String REPAIR_SETTINGS_OPEN_SECURE_KEYBOARD = "REPAIR_SETTINGS_OPEN_SECURE_KEYBOARD";
    public static final String REPAIR_MANUAL_SET_DEFAULT_INPUTMETHOD = "REPAIR_MANUAL_SET_DEFAULT_INPUTMETHOD";
    public static final String REPAIR_COMMUNICATION_ENHANCEMENT = "REPAIR_COMMUNICATION_ENHANCEMENT";
    public static final String REPAIR_SETTING_NOTIFICATIONS_CLEAR = "REPAIR_SETTING_NOTIFICATIONS_CLEAR";
    /**
     * The _ON variant and REPAIR_SETTINGS_ACTIVE_SIMCARD below are two separate keys.
     */
    public static final String REPAIR_SETTINGS_ACTIVE_SIMCARD_ON = "REPAIR_SETTINGS_ACTIVE_SIMCARD_ON";
    public static final String REPAIR_SETTINGS_ACTIVE_SIMCARD = "REPAIR_SETTINGS_ACTIVE_SIMCARD";

    /**
     * <p>
     * Const for REPAIR
     * </p>
     */
    public static final String REPAIR_SETTING_AUTOLIGHT_SWITCH = "REPAIR_SETTING_AUTOLIGHT_SWITCH";
    /**
     * Repair keys whose value equals the constant name, as with the group above.
     */
    public static final String REPAIR_SETTING_CLERA_CACHE_APPS = "REPAIR_SETTING_CLERA_CACHE_APPS";
    public static final String REPAIR_SETTING_COLORCORRECTION_SWITCH = "REPAIR_SETTING_COLORCORRECTION_SWITCH";
    /**
     * A different key from REPAIR_SETTING_MOBILE_DATA_ALWAYS_ON_SWITCH_ON. The strings differ, so
     * neither matches the other.
     */
    public static final String REPAIR_SETTING_DATA_ALWAYS_ON_SWITCH_ON = "REPAIR_SETTING_DATA_ALWAYS_ON_SWITCH_ON";
    /**
     * Without the _ON suffix this is a separate key from REPAIR_SETTING_DATA_ROAMING_SWITCH_ON.
     */
    public static final String REPAIR_SETTING_DATA_ROAMING_SWITCH = "REPAIR_SETTING_DATA_ROAMING_SWITCH";
    public static final String REPAIR_SETTING_LAUNCH_APPS_SWITCH = "REPAIR_SETTING_LAUNCH_APPS_SWITCH";
    public static final String REPAIR_SETTING_MAGINFICATION_SWITCH = "REPAIR_SETTING_MAGINFICATION_SWITCH";
    /**
     * A separate key from REPAIR_SETTING_MOBILE_DATA_ALWAYS_ON_SWITCH_ON, which carries the _ON
     * suffix.
     */
    public static final String REPAIR_SETTING_MOBILE_DATA_ALWAYS_ON_SWITCH = "REPAIR_SETTING_MOBILE_DATA_ALWAYS_ON_SWITCH";
    public static final String REPAIR_SETTING_NETWORKED_APPS_SWITCH = "REPAIR_SETTING_NETWORKED_APPS_SWITCH";
    public static final String REPAIR_SETTING_SOFTWARE_UPDATE = "REPAIR_SETTING_SOFTWARE_UPDATE";

    /**
     * <p>
     * Const for performance
     * </p>
     */
    public static final String ACC_ENABLE = "802001011";
    /**
     * Advice partner of SDCARD_INSERTED (802001010).
     */
    public static final String ADV_CHECK_SD = "502001010";
    public static final String ADV_CLOSE_IN_SETTINGS_1 = "502001011";
    /**
     * ADV_CLOSE_IN_SETTINGS_2 ends like ZOOM_ENABLE (012), and _3 ends like DALTONIZER (013).
     */
    public static final String ADV_CLOSE_IN_SETTINGS_2 = "502001012";
    public static final String ADV_CLOSE_IN_SETTINGS_3 = "502001013";
    /**
     * Advice partner of APP (802001014).
     */
    public static final String ADV_UNINSTALL = "502001014";
    /**
     * Advice partner of TOP_APP (802002002).
     */
    public static final String ADV_TOP_APP = "502002002";

    /**
     * <p>
     * Const for APP
     * </p>
     */
    public static final String ADVICE_ID_CLOSE_SCREEN_NOTIFY = "547001062";
    public static final String ADVICE_ID_INTELLECT_CLOSE_SCREEN_NOTIFY = "547001063";
    /**
     * The new message advice ids cover banner (067) and silent (066). Lock screen (069) and
     * vibrate (068) have fault ids only.
     */
    public static final String ADVICE_ID_NEW_MSG_BANNER = "547001067";
    public static final String ADVICE_ID_NEW_MSG_SILENT = "547001066";
    public static final String FAULT_ID_CLOSE_SCREEN_NOTIFY = "847001062";
    public static final String FAULT_ID_INTELLECT_CLOSE_SCREEN_NOTIFY = "847001063";
    public static final String FAULT_ID_NEW_MSG_BANNER = "847001067";
    public static final String FAULT_ID_NEW_MSG_LOCK_SCREEN = "847001069";
    public static final String FAULT_ID_NEW_MSG_SILENT = "847001066";
    public static final String FAULT_ID_NEW_MSG_VIBRATE = "847001068";
    /**
     * Same value as ADVICE_ID_INTELLECT_CLOSE_SCREEN_NOTIFY, so either name matches the same id.
     */
    public static final String APP_FACE_RECOGNITION = "547001063";
    /**
     * Same value as ADVICE_ID_CLOSE_SCREEN_NOTIFY, so either name matches the same id.
     */
    public static final String APP_LOCK_SCREEN_NOTIFY = "547001062";
    /**
     * Advice partner of APP_MSG_RCV_OTHER_SCREEN_MAGAZINE (847001064).
     */
    public static final String APP_OTHER_SCREEN_MAGAZINE = "547001064";
    /**
     * A lower-case word, not a nine-digit id like the constants around it.
     */
    public static final String APP_MESSAGE = "app_message";
    /**
     * No advice id for the app lock case is declared here.
     */
    public static final String APP_MSG_RCV_APP_LOCK = "847001065";
    /**
     * A different id from APP_BATTERY_OPTIMIZATIONS (847001004), so the two are not
     * interchangeable.
     */
    public static final String APP_MSG_RCV_BATTERY_OPT = "847001039";
    public static final String APP_MSG_RCV_DATA_USAGE = "847001040";
    /**
     * Same value as FAULT_ID_INTELLECT_CLOSE_SCREEN_NOTIFY, so either name matches the same id.
     */
    public static final String APP_MSG_RCV_FACE_RECOGNITION = "847001063";
    /**
     * Same value as FAULT_ID_CLOSE_SCREEN_NOTIFY, so either name matches the same id.
     */
    public static final String APP_MSG_RCV_LOCK_SCREEN_NOTIFY = "847001062";
    public static final String APP_MSG_RCV_NOTIFICATION = "847001041";
    public static final String APP_MSG_RCV_OTHER_SCREEN_MAGAZINE = "847001064";
    /**
     * The VERSION11 pair (074) is separate from APP_POWER_SAVEING and its advice (006).
     */
    public static final String APP_POWER_SAVEING_VERSION11 = "847001074";
    public static final String APP_POWER_SAVEING_ADVICE_VERSION11 = "547001074";
    public static final String APP_THIRD_PARTY_COMPATIBILITY = "847001021";
    /**
     * This advice id is named _DEVICE but pairs with APP_THIRD_PARTY_COMPATIBILITY through the
     * trailing digits 021.
     */
    public static final String APP_THIRD_PARTY_COMPATIBILITY_DEVICE = "547001021";
    public static final String APP_THIRD_PARTY_INCOMPATIBILITY = "847001022";
    /**
     * Advice partner of APP_THIRD_PARTY_INCOMPATIBILITY (022).
     */
    public static final String APP_THIRD_PARTY_INCOMPATIBILITY_DEVICE = "547001022";
    /**
     * Advice partner of WECHAT_NAT_CHECK_DATA_FAIL (847001023).
     */
    public static final String WECHAT_NAT_CHECK_DATA_FAIL_ADVICE = "547001023";
    /**
     * The WLAN variant uses 024 in both ids.
     */
    public static final String WECHAT_NAT_CHECK_WIFI_FAIL = "847001024";
    public static final String WECHAT_NAT_CHECK_WIFI_FAIL_ADVICE = "547001024";
    public static final String PICTURE_LOSE_ADVICE = "547001011";

    /**
     * <p>
     * Const for app ringtone and volume
     * </p>
     */
    public static final String APP_NOTIFICATION_SOUND_NONE = "816001019";
    public static final String APP_NOTIFICATION_SOUND_NONE_ADVICE = "516001019";
    public static final String APP_RINGTONG_NONE = "816001016";
    public static final String APP_RINGTONG_NONE_ADVICE = "516001016";
    public static final String APP_RING_AIRMODE = "816001018";
    public static final String APP_RING_AIRMODE_ADVICE = "516001018";
    /**
     * The zero volume pair is 816001020 and 516001020.
     */
    public static final String APP_VOLUME_ZERO = "816001020";
    public static final String APP_VOLUME_ZERO_ADVICE = "516001020";

    /**
     * <p>
     * Const for LCD
     * </p>
     */
    public static final String ADVICE_ID_DISPLAY_LINE_DEFECT = "542001005";
    public static final String ADVICE_ID_DISPLAY_POINT_DEFECT = "542001004";
    public static final String ADVICE_ID_DISPLAY_UNEVEN = "542001003";
    /**
     * Fault partner of ADVICE_ID_DISPLAY_LINE_DEFECT.
     */
    public static final String FAULT_ID_DISPLAY_LINE_DEFECT = "842001005";
    public static final String FAULT_ID_DISPLAY_POINT_DEFECT = "842001004";
    public static final String FAULT_ID_DISPLAY_UNEVEN = "842001003";

    /**
     * <p>
     * Const for network
     * </p>
     */
    public static final String ADV_AIRPLANE_MODE_ON = "504001001";
    /**
     * The WLAN-to-PDP ids here use 104004, unlike APP_WIFI_TO_PDP_AUTO in the 847001 family. The
     * two sets do not match each other.
     */
    public static final String ADV_APP_WIFI_NOT_TO_PDP_AUTO = "504104004";
    public static final String APP_WIFI_NOT_TO_PDP_AUTO = "804104004";
    /**
     * The SIM1 and SIM2 call drop ids differ by one, 005 and 006, in both the advice and fault
     * families.
     */
    public static final String ADV_CALL_DROP_OF_NETWORK_SIM1 = "504103005";
    public static final String ADV_CALL_DROP_OF_NETWORK_SIM2 = "504103006";
    /**
     * The call fail advice ids, region 013 through IMS 016, each pair with the CALL_FAIL_ fault id
     * of the same suffix below.
     */
    public static final String ADV_CALL_FAIL_IMS_EXCEPTION = "504003016";
    public static final String ADV_CALL_FAIL_MODE_EXCEPTION = "504003014";
    public static final String ADV_CALL_FAIL_REGION_CONCENTRATED = "504003013";
    public static final String ADV_CALL_FAIL_SIM_ISSUE = "504003015";
    public static final String ADV_CALL_INFO = "504003011";
    /**
     * The intermittent call pairs use 007 for SIM1 and 008 for SIM2.
     */
    public static final String ADV_CALL_INTERMITTENT_OF_NETWORK_SIM1 = "504103007";
    public static final String ADV_CALL_INTERMITTENT_OF_NETWORK_SIM2 = "504103008";
    public static final String CALL_DROP_OF_NETWORK_SIM1 = "804103005";
    public static final String CALL_DROP_OF_NETWORK_SIM2 = "804103006";
    public static final String CALL_FAIL_IMS_EXCEPTION = "804003016";
    public static final String CALL_FAIL_MODE_EXCEPTION = "804003014";
    public static final String CALL_FAIL_REGION_CONCENTRATED = "804003013";
    public static final String CALL_FAIL_SIM_ISSUE = "804003015";
    public static final String CALL_INTERMITTENT_OF_NETWORK_SIM1 = "804103007";
    public static final String CALL_INTERMITTENT_OF_NETWORK_SIM2 = "804103008";
    /**
     * Advice partner of DEF_CALL_SETTING (804003003).
     */
    public static final String ADV_DEF_CALL_SETTING = "504003003";
    /**
     * Advice partner of DT_CARD_NOT_ACTIVE (804001004).
     */
    public static final String ADV_DT_CARD_NOT_ACTIVE = "504001004";
    /**
     * Advice partner of DUAL_CT_SIM_CARD (804003030).
     */
    public static final String ADV_DUAL_CT_SIM_CARD = "504003030";
    /**
     * The manual selection ids come in three pairs, 029, 030 and 031. The SIM_0 and SIM_1 variants
     * are separate ids from the general one.
     */
    public static final String ADV_IS_MANUAL_SELECTION = "504002029";
    public static final String ADV_IS_MANUAL_SELECTION_SIM_0 = "504002030";
    public static final String ADV_IS_MANUAL_SELECTION_SIM_1 = "504002031";
    public static final String IS_MANUAL_SELECTION = "804002029";
    public static final String IS_MANUAL_SELECTION_SIM_0 = "804002030";
    public static final String IS_MANUAL_SELECTION_SIM_1 = "804002031";
    /**
     * Advice partner of MAIN_CARD_CHR_ERR (804001013).
     */
    public static final String ADV_MAIN_CARD_CHR_ERR = "504001013";
    /**
     * Advice partner of MIC_STEM (804003008), which is declared in the VC group.
     */
    public static final String ADV_MIC_STEM = "504003008";
    /**
     * Each ADV_NETWORK_ id here shares its trailing eight digits with the NETWORK_ fault id of the
     * same name.
     */
    public static final String ADV_NETWORK_4GPOOR = "504002014";
    public static final String ADV_NETWORK_4G_SWITCH_OFF = "504002001";
    public static final String ADV_NETWORK_5G_SWITCH_OFF = "504002033";
    public static final String ADV_NETWORK_COMPATIBLE = "504005003";
    public static final String ADV_NETWORK_IMEI_LOST = "504002002";
    public static final String ADV_NETWORK_ISSUE = "504005002";
    public static final String ADV_NETWORK_IS_IN_ROAMING = "504002005";
    /**
     * Advice partner of NET_ISSUE_WHEN_CALLING_FAULT (804004007).
     */
    public static final String ADV_NET_ISSUE_WHEN_CALLING_FAULT = "504004007";
    public static final String ADV_NOT_DEFAULT_APN = "504002004";
    public static final String ADV_NO_CALL_RECORD = "504003031";
    public static final String ADV_NO_SIM_CARD_RECORD = "504001028";
    /**
     * Advice partner of PACKET_2G_FAULT (804004005), declared three lines below.
     */
    public static final String ADV_PACKET_2G_FAULT = "504004005";
    public static final String ADV_PACKET_DISCONNECT_FAULT = "504004006";
    public static final String ADV_PACKET_SIGNAL_WEAK_FAULT = "504004004";
    public static final String PACKET_2G_FAULT = "804004005";
    /**
     * Advice partner of POWER_KEY_HANG_UP (804003006).
     */
    public static final String ADV_POWER_KEY_HANG_UP = "504003006";
    public static final String ADV_RF_CABLE_UNBUCKLE = "504002034";
    public static final String ADV_RF_FAIL = "504002008";
    /**
     * The 2/3G call exception pairs use 003 for SIM1 and 004 for SIM2 in the 103 group.
     */
    public static final String ADV_SIM1_CARD_2_3G_CALL_EXCEPTION = "504103003";
    /**
     * The per-SIM advice ids here pair with the SIM1_ and SIM2_ fault ids of the same name through
     * their trailing digits.
     */
    public static final String ADV_SIM1_CARD_NOT_ACTIVE = "504001018";
    public static final String ADV_SIM1_CARD_NOT_DEFAULT_APN = "504002018";
    public static final String ADV_SIM1_CARD_PIN_OR_PUK_LOCKED = "504001020";
    public static final String ADV_SIM2_CARD_2_3G_CALL_EXCEPTION = "504103004";
    public static final String ADV_SIM2_CARD_NOT_ACTIVE = "504001024";
    public static final String ADV_SIM2_CARD_NOT_DEFAULT_APN = "504002023";
    public static final String ADV_SIM2_CARD_PIN_OR_PUK_LOCKED = "504001026";
    public static final String SIM1_CARD_2_3G_CALL_EXCEPTION = "804103003";
    public static final String SIM2_CARD_2_3G_CALL_EXCEPTION = "804103004";
    /**
     * Advice partners of SIM_0_ARREARS (020), SIM_1_ARREARS (025) and SIM_ARREARS (006).
     */
    public static final String ADV_SIM_0_ARREARS = "504002020";
    public static final String ADV_SIM_1_ARREARS = "504002025";
    public static final String ADV_SIM_ARREARS = "504002006";
    public static final String ADV_SIM_CARD_CHR_ERR = "504001003";
    public static final String ADV_SIM_NOT_MATCH = "504001012";
    /**
     * Advice partner of SUB_CARD_CHR_ERR on the next line.
     */
    public static final String ADV_SUB_CARD_CHR_ERR = "504001014";
    public static final String SUB_CARD_CHR_ERR = "804001014";
    /**
     * Advice partner of USIM_FAIL (804002015).
     */
    public static final String ADV_USIM_FAIL = "504002015";
    /**
     * Advice partner of DT_CARD_PIN_OR_PUK_LOCKED (804001006).
     */
    public static final String DT_ADV_SIM_PIN_OR_PUK_LOCKED = "504001006";

    /**
     * <p>
     * Const for camera
     * </p>
     */
    public static final String ADV_ASSEMBLY_CAMERA_BOARD_1 = "518001001";
    public static final String ADV_ASSEMBLY_CAMERA_BOARD_2 = "518001002";
    /**
     * ADV_ASSEMBLY_CAMERA_BOARD_3 ends like PHOTO_ABNORMAL (818002001). ADV_CAMERA_BOARD_1 and _2
     * end like OIS_ABNORMAL and AWB_ABNORMAL.
     */
    public static final String ADV_ASSEMBLY_CAMERA_BOARD_3 = "518002001";
    public static final String ADV_CAMERA_BOARD_1 = "518002002";
    public static final String ADV_CAMERA_BOARD_2 = "518002003";
    /**
     * Advice partner of CAMERA_DUMP_ANR on the next line.
     */
    public static final String ADV_CAMERA_DUMP_ANR = "518001004";
    public static final String CAMERA_DUMP_ANR = "818001004";
    /**
     * Advice partner of FLASH_LIGHT_ABNORMAL (818003001).
     */
    public static final String ADV_FLASHLIGHT_REPLACE = "518003001";
    /**
     * Fault partner of DT_MMI_CAMERA_AF_FAIL (518002004).
     */
    public static final String AF_ABNORMAL = "818002004";
    public static final String AWB_ABNORMAL = "818002003";
    public static final String OIS_ABNORMAL = "818002002";
    public static final String PHOTO_ABNORMAL = "818002001";
    /**
     * Per-camera ids. From MAIN through THREE_DIMENSIONAL, each front id is one below its rear
     * counterpart; for example MAIN_FRONT is 518001009 and MAIN_REAR is 518001010. CV has a rear
     * id only, at 023.
     */
    public static final String CV_REAR_CAMERA_ADV = "518001023";
    public static final String CV_REAR_CAMERA_FAULT = "818001023";
    public static final String DEPTH_FRONT_CAMERA_ADV = "518001013";
    public static final String DEPTH_FRONT_CAMERA_FAULT = "818001013";
    public static final String DEPTH_REAR_CAMERA_ADV = "518001014";
    public static final String DEPTH_REAR_CAMERA_FAULT = "818001014";
    /**
     * The main camera pair is 009 and 010. Every _ADV and _FAULT couple shares its trailing eight
     * digits.
     */
    public static final String MAIN_FRONT_CAMERA_ADV = "518001009";
    public static final String MAIN_FRONT_CAMERA_FAULT = "818001009";
    public static final String MAIN_REAR_CAMERA_ADV = "518001010";
    public static final String MAIN_REAR_CAMERA_FAULT = "818001010";
    public static final String MICRO_FRONT_CAMERA_ADV = "518001015";
    public static final String MICRO_FRONT_CAMERA_FAULT = "818001015";
    public static final String MICRO_REAR_CAMERA_ADV = "518001016";
    public static final String MICRO_REAR_CAMERA_FAULT = "818001016";
    public static final String MONOCHROME_FRONT_CAMERA_ADV = "518001019";
    public static final String MONOCHROME_FRONT_CAMERA_FAULT = "818001019";
    public static final String MONOCHROME_REAR_CAMERA_ADV = "518001020";
    public static final String MONOCHROME_REAR_CAMERA_FAULT = "818001020";
    public static final String TELE_FRONT_CAMERA_ADV = "518001017";
    public static final String TELE_FRONT_CAMERA_FAULT = "818001017";
    public static final String TELE_REAR_CAMERA_ADV = "518001018";
    public static final String TELE_REAR_CAMERA_FAULT = "818001018";
    public static final String THREE_DIMENSIONAL_FRONT_CAMERA_ADV = "518001021";
    public static final String THREE_DIMENSIONAL_FRONT_CAMERA_FAULT = "818001021";
    public static final String THREE_DIMENSIONAL_REAR_CAMERA_ADV = "518001022";
    public static final String THREE_DIMENSIONAL_REAR_CAMERA_FAULT = "818001022";
    public static final String WIDE_FRONT_CAMERA_ADV = "518001011";
    public static final String WIDE_FRONT_CAMERA_FAULT = "818001011";
    public static final String WIDE_REAR_CAMERA_ADV = "518001012";
    public static final String WIDE_REAR_CAMERA_FAULT = "818001012";
    /**
     * The TOF ids use a separate 007 group, with dark, bright and noise variants at 003, 004 and
     * 005.
     */
    public static final String TOF_FRONT_CAMERA_ADV = "518007001";
    public static final String TOF_FRONT_CAMERA_FAULT = "818007001";
    public static final String TOF_FRONT_CAMERA_DARK_ADV = "518007003";
    public static final String TOF_FRONT_CAMERA_DARK_FAULT = "818007003";
    public static final String TOF_FRONT_CAMERA_BRIGHT_ADV = "518007004";
    public static final String TOF_FRONT_CAMERA_BRIGHT_FAULT = "818007004";
    public static final String TOF_FRONT_CAMERA_NOISE_ADV = "518007005";
    public static final String TOF_FRONT_CAMERA_NOISE_FAULT = "818007005";

    /**
     * <p>
     * Const for BATTERY
     * </p>
     */
    public static final String ADV_BATTERY_CNT_0 = "520002017";
    /**
     * Advice partner of BATTERY_VERSION_NA (820002016).
     */
    public static final String ADV_BATTERY_SFT_UPGRADE = "520002016";
    /**
     * The charging pair uses 027 in both ids.
     */
    public static final String CHARGING_ADVICE_ID = "520002027";
    public static final String CHARGING_FAULT_ID = "820002027";
    /**
     * Advice partner of DT_FCC_FAIL (803001001). It is a different id from ADV_CHARGE_DECAY_FAST
     * (520002011).
     */
    public static final String DT_ADV_CHARGE_DECAY_FAST = "503001001";

    /**
     * <p>
     * Const for BT
     * </p>
     */
    public static final String ADV_BT_CONN_DISCONN_NFF = "533001008";
    public static final String ADV_BT_HISTORY_CONN_NFF = "533001010";
    public static final String ADV_BT_HISTORY_SWITCH_NFF = "533001011";
    /**
     * Advice partner by trailing digits of WIRELESS_OPENFAIL (833001001).
     */
    public static final String ADV_BT_SFT_BOARD_DEVICE = "533001001";
    public static final String BT_CONN_DISCONN_NFF = "833001008";
    public static final String BT_HISTORY_A2DP_CONN_NFF = "833001014";
    public static final String BT_HISTORY_CONN_NFF = "833001011";
    public static final String BT_HISTORY_CONN_SIZE_INFO = "833001010";
    public static final String BT_HISTORY_CONN_SUCC = "833001012";
    public static final String BT_HISTORY_HFP_CONN_NFF = "833001013";
    public static final String BT_HISTORY_SWITCH_NFF = "833001017";
    public static final String BT_HISTORY_SWITCH_SIZE_LESS = "833001015";
    public static final String BT_HISTORY_SWITCH_SUCC = "833001016";
    /**
     * A separate id from BT_HOT_SPOT_NAME (833001003).
     */
    public static final String BT_HOT_SPOT_NAME_PARAM = "833001006";

    /**
     * <p>
     * Const for VC
     * </p>
     */
    public static final String ADV_CHECK_AUDIO_DEVICE_1 = "516002001";
    public static final String ADV_CHECK_AUDIO_DEVICE_2 = "516002002";
    public static final String ADV_CHECK_AUDIO_DEVICE_3 = "516002005";
    /**
     * Advice partner of MIC_NO_SOUND (816003005).
     */
    public static final String ADV_CHECK_MIC_DEVICE = "516003005";
    /**
     * Advice partner of MIC_AUDIO_NOISE (816003007).
     */
    public static final String MIC_AUDIO_NOISE_ADVICE = "516003007";
    /**
     * Advice partner of MIC_SUB2_NOISE_FAULT (816003020).
     */
    public static final String MIC_SUB2_NOISE_ADVICE = "516003020";
    /**
     * Advice partner of CALL_AUDIO_FAULT_ID (816003016).
     */
    public static final String CALL_AUDIO_ADVICE_ID = "516003016";
    /**
     * Same value as FAULT_ID_EARPHONE_IN_USB, so both names match one id.
     */
    public static final String EARPHONE_FAULT_ID = "816005007";

    /**
     * <p>
     * Const for bottom speaker
     * </p>
     */
    public static final String BOTTOM_SPEAKER_LOW_VOICE_ADVICE_ID_1 = "516001025";
    public static final String BOTTOM_SPEAKER_LOW_VOICE_ADVICE_ID_2 = "516001029";
    public static final String BOTTOM_SPEAKER_LOW_VOICE_FAULT_ID_1 = "816001025";
    public static final String BOTTOM_SPEAKER_LOW_VOICE_FAULT_ID_2 = "816001029";
    public static final String BOTTOM_SPEAKER_NOISE_ADVICE_ID_1 = "516001039";
    public static final String BOTTOM_SPEAKER_NOISE_ADVICE_ID_2 = "516001041";
    public static final String BOTTOM_SPEAKER_NOISE_FAULT_ID_1 = "816001039";
    public static final String BOTTOM_SPEAKER_NOISE_FAULT_ID_2 = "816001041";
    public static final String BOTTOM_SPEAKER_NO_VOICE_ADVICE_ID_1 = "516001026";
    public static final String BOTTOM_SPEAKER_NO_VOICE_ADVICE_ID_2 = "516001030";
    public static final String BOTTOM_SPEAKER_NO_VOICE_FAULT_ID_1 = "816001026";
    public static final String BOTTOM_SPEAKER_NO_VOICE_FAULT_ID_2 = "816001030";

    /**
     * <p>
     * Const for secondary speaker
     * </p>
     */
    public static final String TOP_SPEAKER_LOW_VOICE_ADVICE_ID_1 = "516001027";
    public static final String TOP_SPEAKER_LOW_VOICE_ADVICE_ID_2 = "516001031";
    public static final String TOP_SPEAKER_LOW_VOICE_FAULT_ID_1 = "816001027";
    public static final String TOP_SPEAKER_LOW_VOICE_FAULT_ID_2 = "816001031";
    public static final String TOP_SPEAKER_NOISE_ADVICE_ID_1 = "516001040";
    public static final String TOP_SPEAKER_NOISE_ADVICE_ID_2 = "516001042";
    public static final String TOP_SPEAKER_NOISE_FAULT_ID_1 = "816001040";
    public static final String TOP_SPEAKER_NOISE_FAULT_ID_2 = "816001042";
    public static final String TOP_SPEAKER_NO_VOICE_ADVICE_ID_1 = "516001028";
    public static final String TOP_SPEAKER_NO_VOICE_ADVICE_ID_2 = "516001032";
    public static final String TOP_SPEAKER_NO_VOICE_FAULT_ID_1 = "816001028";
    public static final String TOP_SPEAKER_NO_VOICE_FAULT_ID_2 = "816001032";

    /**
     * <p>
     * Const for SDCARD
     * </p>
     */
    public static final String ADV_CHECK_CARD_INSERT = "543001001";
    /**
     * Read is 003 and write is 002, the same as FAULT_SDCARD_READ_FAIL and
     * FAULT_SDCARD_WRITE_FAIL.
     */
    public static final String ADV_SDCARD_READ_FAIL = "543001003";
    public static final String ADV_SDCARD_WRITE_FAIL = "543001002";

    /**
     * <p>
     * Const for temperature
     * </p>
     */
    public static final String ADV_CLOSE_WIFI_HOTSPOT = "505002010";
    /**
     * Fault partner of ADV_TEMP_HOT (505001003).
     */
    public static final String TEMP_HOT_USE = "805001003";
    /**
     * Fault partner of ADV_LIVE (505002007).
     */
    public static final String TEMP_LIVE = "805002007";
    /**
     * Fault partner by trailing digits of ADV_TEMP_SFT_UPGRADE (505001006).
     */
    public static final String TEMP_NOT_SUPPORT = "805001006";
    /**
     * Fault partner by trailing digits of ADV_LOW_BRIGHT (505002003).
     */
    public static final String TEMP_SCREEN_TOO_BRIGHT = "805002003";
    public static final String TEMP_WIFI_OPEN = "805002010";

    /**
     * <p>
     * Const for SENSOR
     * </p>
     */
    public static final String ADV_COMPASS_SFT_SMALL_BOARD = "545003002";
    public static final String COMPASS_DETECT_PASS = "845003001";
    public static final String COMPASS_FAULT_NA = "845003003";
    public static final String COMPASS_FAULT_VALUE = "845003002";
    /**
     * Advice partner of GYROSCOPE_FAULT_VALUE (845004002).
     */
    public static final String ADV_GYR_SFT_SMALL_BOARD = "545004002";
    /**
     * The hall ids form two pairs, not supported with 001 and abnormal with 002.
     */
    public static final String ADV_ID_HALL_ABNORMAL = "545009002";
    public static final String ADV_ID_HALL_NOTSUPPORTED = "545009001";
    public static final String FAULT_ID_HALL_ABNORMAL = "845009002";
    public static final String FAULT_ID_HALL_NOTSUPPORTED = "845009001";
    /**
     * The light calibration pairs are 009 for pass and 010 for fail. The pass fault id is
     * FAULT_ID_LIGHT_CALIBRATION_PASS, declared in the LIGHTSENSOR group.
     */
    public static final String ADV_ID_LIGHT_CALIBRATION_FAIL = "545005010";
    public static final String ADV_ID_LIGHT_CALIBRATION_PASS = "545005009";
    public static final String FAULT_ID_LIGHT_CALIBRATION_FAIL = "845005010";
    /**
     * ADV_LED_FAIL ends like LED_FAULT_NOT_BLINK (002). ADV_LED_FAIL_NOT_FULL ends like
     * LED_FAULT_FLASHING_NOT_FULL (003).
     */
    public static final String ADV_LED_FAIL = "545006002";
    public static final String ADV_LED_FAIL_NOT_FULL = "545006003";
    /**
     * Advice partner by trailing digits of SENSOR_NOT_FOUND (845005003).
     */
    public static final String ADV_LIGHT_CFM_SUPPORT_DEVICE = "545005003";
    /**
     * Advice partners of LIGHT_SENSOR_OPEN_FAIL (008) and LIGHT_SENSOR_FAIL (002).
     */
    public static final String ADV_OPEN_FAIL_LIGHT_SENSOR_DEVICE = "545005008";
    public static final String ADV_REPLACE_LIGHT_SENSOR_DEVICE = "545005002";
    /**
     * The proximity advice ids pair with the APPROACH_ fault ids: OPEN_FAIL with FAULT_OPEN (007),
     * SFT_SMALL_BOARD with FAULT_VALUE (002), VALUE_TP with FAULT_VALUE_TP (008).
     */
    public static final String ADV_PROXI_OPEN_FAIL = "545002007";
    public static final String ADV_PROXI_SFT_SMALL_BOARD = "545002002";
    public static final String ADV_PROXI_VALUE_TP = "545002008";
    public static final String APPROACH_DETECT_PASS = "845002001";
    public static final String APPROACH_FAULT_NA = "845002003";
    public static final String APPROACH_FAULT_OPEN = "845002007";
    public static final String APPROACH_FAULT_VALUE = "845002002";
    public static final String APPROACH_FAULT_VALUE_TP = "845002008";
    /**
     * The security chip ids come in two pairs, 001 and 002.
     */
    public static final String ADV_SECURITY_CHIP = "545007001";
    public static final String ADV_SECURITY_CHIP_UNSUPPORTED = "545007002";
    public static final String FAULT_SECURITY_CHIP = "845007001";
    public static final String FAULT_SECURITY_CHIP_UNSUPPORTED = "845007002";
    /**
     * These end like the gravity sensor fault ids: 001 like GRAVITY_WIRELESS_OPEN_FAIL, 002 like
     * GRAVITY_SENSOR_VALUE_ABNORMAL, 003 like GRAVITY_SENSOR_NUMBER_FAIL.
     */
    public static final String ADV_SFT_BOARD_DEVICE = "545001001";
    public static final String ADV_SFT_SMALL_BOARD = "545001002";
    public static final String ADV_SFT_SMALL_BOARD_03 = "545001003";

    /**
     * <p>
     * Const for CSM
     * </p>
     */
    public static final String ADV_EXCEPTION_SLEEP_CURRENT = "503005030";
    public static final String CSM_EXCEPTION_SLEEP_CURRENT = "803005030";
    /**
     * Each CSM_NFF_ fault id shares its trailing digits with the ADV_CSM_NFF_ advice id of the
     * same suffix.
     */
    public static final String CSM_NFF_AOD = "803005027";
    public static final String CSM_NFF_CPU = "803005022";
    public static final String CSM_NFF_DISPLAY_HIGH = "803005023";
    public static final String CSM_NFF_MAX_AUDIO = "803005028";
    public static final String CSM_NFF_WIFI_LOW = "803005024";
    public static final String CSM_NFF_WIFI_P2P = "803005026";
    /**
     * Advice partner by trailing digits of DT_CSMP_LARGE (803005007).
     */
    public static final String DT_ADV_CFM_USE_PHONE = "503005007";
    public static final String DT_ADV_CHECK_LEAK = "503005004";
    /**
     * The 503004 advice ids pair with the 803004 fault ids of the same suffix below: close BT with
     * DT_BT_OPEN (012), close hotspot with DT_WIFI_HOT_OPEN (004), auto brightness with
     * DT_AUTO_BRIGHTNESS_OFF (001).
     */
    public static final String DT_ADV_CLOSE_BT = "503004012";
    public static final String DT_ADV_CLOSE_WIFI_HOTSPOT = "503004004";
    public static final String DT_ADV_OPEN_AUTO_BRIGHTNESS = "503004001";
    /**
     * Advice partners of DT_POWER_SAVE_OFF (011) and DT_PICKUP_WAKEUP_ON (013).
     */
    public static final String DT_ADV_OPEN_POWER_SAVE = "503004011";
    public static final String DT_ADV_PICKUP_WAKEUP = "503004013";
    /**
     * _1 ends like DT_CONSUMPTION_ABNORMAL_24 (006) and _2 ends like
     * DT_CONSUMPTION_ABNORMAL_ONEDAY (008).
     */
    public static final String DT_ADV_RESET_SFT_1 = "503005006";
    public static final String DT_ADV_RESET_SFT_2 = "503005008";
    /**
     * Advice partner of DT_USE_TIME_SHORT (803005001).
     */
    public static final String DT_ADV_USE_SHORT = "503005001";
    public static final String DT_AUTO_BRIGHTNESS_OFF = "803004001";
    public static final String DT_BT_OPEN = "803004012";
    public static final String DT_CONSUMPTION_ABNORMAL_ONEDAY = "803005008";
    /**
     * Fault partner by trailing digits of DT_ADV_CLOSE_MDM (503004005). It is not paired with
     * MODEM_LOG_OPEN (802001009).
     */
    public static final String DT_MODEM_LOG_OPEN = "803004005";
    public static final String DT_PICKUP_WAKEUP_ON = "803004013";
    public static final String DT_POWER_SAVE_OFF = "803004011";
    public static final String DT_USE_TIME_SHORT = "803005001";
    public static final String DT_USE_TOOLONG = "803005002";
    /**
     * Fault partner by trailing digits of DT_ADV_WIFI_POLICY (503004002).
     */
    public static final String DT_WIFI_ALWAYS_CONNECTION = "803004002";
    public static final String DT_WIFI_HOT_OPEN = "803004004";
    /**
     * Fault partner by trailing digits of CSMP_ADV_DEFAULT_DATE (503005009).
     */
    public static final String EXCEPTION_HISTORY_DATA_ABNOMAL = "803005009";

    /**
     * <p>
     * Const for KEY
     * </p>
     */
    public static final String ADV_KEY_HOME_ERROR = "544002009";
    public static final String ADV_KEY_HOME_FAIL = "544002008";
    public static final String ADV_KEY_HOME_NORMAL = "544002007";
    public static final String ADV_KEY_POWER_ERROR = "544002006";
    public static final String ADV_KEY_POWER_FAIL = "544002005";
    public static final String ADV_KEY_POWER_NORMAL = "544002004";
    public static final String ADV_KEY_VOLUME_DOWN_ERROR = "544002015";
    public static final String ADV_KEY_VOLUME_DOWN_FAIL = "544002014";
    public static final String ADV_KEY_VOLUME_DOWN_NORMAL = "544002013";
    public static final String ADV_KEY_VOLUME_UP_ERROR = "544002012";
    public static final String ADV_KEY_VOLUME_UP_FAIL = "544002011";
    public static final String ADV_KEY_VOLUME_UP_NORMAL = "544002010";

    /**
     * <p>
     * Const for VIBRATION
     * </p>
     */
    public static final String DT_ADV_ASSEMBLY_REPLACE = "544001003";
    public static final String DT_ADV_REBOOT_REPLACE = "544001001";
    public static final String DT_ADV_REBOOT_REPLACE_VIB = "544001004";
    public static final String DT_ADV_SFT_ASSEMBLY_REPLACE = "544001002";

    /**
     * <p>
     * Const for TP
     * </p>
     */
    public static final String DT_ADV_SFT_DEVICE = "542002003";
    public static final String DT_NFF_ACCURACY_TOUCH_ABNORMAL = "842002013";
    public static final String DT_NFF_RANDOM_TOUCH_ABNORMAL = "842002014";
    /**
     * Advice partners of DT_NFF_ACCURACY_TOUCH_ABNORMAL (013) and DT_NFF_RANDOM_TOUCH_ABNORMAL
     * (014).
     */
    public static final String TP_ADV_ACCURACY_FAIL = "542002013";
    public static final String TP_ADV_RANDOM_TOUCH_FAIL = "542002014";

    /**
     * <p>
     * Const for FINGERPRINT
     * </p>
     */
    public static final String ADV_FINGER_SFT_UPGRADE = "548001009";
    /**
     * Advice partner of SFP_AREA_LOW (848001010), not of FP_AREA_LOW (848001003).
     */
    public static final String ADV_FP_AREA = "548001010";
    /**
     * ADV_FP_CLEAN ends like FP_QUALITY_LOW_2 (005) and ADV_FP_CLEAN_SFT ends like FP_AREA_LOW
     * (003).
     */
    public static final String ADV_FP_CLEAN = "548001005";
    public static final String ADV_FP_CLEAN_SFT = "548001003";
    /**
     * ADV_FP_FINGER ends like FP_FINGER_TIMEOUT (007) and ADV_FP_REPLACE ends like
     * FP_SELF_TEST_ABNORMAL (006).
     */
    public static final String ADV_FP_FINGER = "548001007";
    public static final String ADV_FP_REPLACE = "548001006";
    /**
     * Advice partner by trailing digits of FINGERPRINT_NFF_ABNORMAL (848001013).
     */
    public static final String ADV_FP_SFT_SMALL_BOARD = "548001013";
    /**
     * The ADV_SFP_CLEAN_SFT_ suffixes do not follow their ids: _1 ends like FP_UNLOCK_LOW (002),
     * _2 like FP_QUALITY_LOW_1 (004), _3 like FP_FRONT_UNLOCK_LOW (017).
     */
    public static final String ADV_SFP_CLEAN_SFT_1 = "548001002";
    public static final String ADV_SFP_CLEAN_SFT_2 = "548001004";
    public static final String ADV_SFP_CLEAN_SFT_3 = "548001017";
    /**
     * Advice partner of FP_FINGER_ABNORMAL (031), not of FP_SLAVE_FINGER_ABNORMAL (030).
     */
    public static final String ADV_SFP_FINGER_SIDE_ABNORMAL = "548001031";
    /**
     * The ADV_SFP_ ids from 018 to 021 pair with the FP_SLAVE_ fault ids of the same suffix.
     */
    public static final String ADV_SFP_FINGER_TIMEOUT = "548001019";
    public static final String ADV_SFP_INTERRUPT_TEST = "548001020";
    public static final String ADV_SFP_NFF_ABNORMAL = "548001021";
    public static final String ADV_SFP_SELF_TEST = "548001018";
    public static final String FINGERPRINT_NFF_ABNORMAL = "848001013";
    public static final String FP_CANT_TEST = "848001011";
    public static final String FP_FINGER_ABNORMAL = "848001031";
    public static final String FP_FRONT_UNLOCK_LOW = "848001017";
    /**
     * The mark ids 022, 023 and 025, and FP_CANT_TEST (011), have no advice constant here.
     */
    public static final String FP_MARK_FAIL = "848001023";
    public static final String FP_MARK_PASS = "848001025";
    public static final String FP_SLAVE_FINGER_ABNORMAL = "848001030";
    public static final String FP_SLAVE_FINGER_TIMEOUT = "848001019";
    public static final String FP_SLAVE_INTERRUPT_TEST_ABNORMAL = "848001020";
    public static final String FP_SLAVE_MARK_FAIL = "848001022";
    public static final String FP_SLAVE_NFF_ABNORMAL = "848001021";
    public static final String FP_SLAVE_SELF_TEST_ABNORMAL = "848001018";
    public static final String SFP_AREA_LOW = "848001010";

    /**
     * <p>
     * Const for GPS
     * </p>
     */
    public static final String ADV_GPS_CONFIRM = "531001018";
    /**
     * Advice partner of GPS_INIT_NFF (831001013).
     */
    public static final String ADV_GPS_INIT = "531001013";
    /**
     * Advice partner of GPS_SIGNAL_MAGNETIC_WEAK (831001024).
     */
    public static final String ADV_GPS_MAGNETIC_WEAK = "531001024";
    /**
     * Each GPS_ _ADV id here shares its trailing digits with the GPS_ fault id of the same name
     * without the suffix.
     */
    public static final String GPS_DETECT_ABNORMAL_ADV = "531001001";
    public static final String GPS_LOCATION_MODE_FAIL_ADV = "531001003";
    public static final String GPS_OPEN_FAIL_ADV = "531001006";
    public static final String GPS_PERMISSION_FAIL_ADV = "531001014";
    public static final String GPS_SWITCH_OFF_ADV = "531001002";
    public static final String GPS_WLAN_SCAN_OFF_ADV = "531001005";
    /**
     * The three normal pass ids run 019, 020 and 021.
     */
    public static final String GPS_NORMAL_PASS0 = "831001019";
    public static final String GPS_NORMAL_PASS1 = "831001020";
    public static final String GPS_NORMAL_PASS2 = "831001021";
    public static final String GPS_SIGNAL_MAGNETIC_WEAK = "831001024";
    public static final String GPS_USE_FEW_DAY = "831001018";

    /**
     * <p>
     * Const for NFC
     * </p>
     */
    public static final String NFC_HISEE_FAIL = "832001010";
    /**
     * A different id from NFC_OPENFAIL (834001001), so the two names are not interchangeable.
     */
    public static final String NFC_OPEN_FAIL = "832001007";
    public static final String NFC_READ_FAIL = "832001008";

    /**
     * <p>
     * Const for WLAN
     * </p>
     */
    public static final String ADV_WIFI_CONNECTED_NFF = "530001006";
    public static final String ADV_WIFI_DISCONNECTED_NFF = "530001007";
    public static final String ADV_WIFI_WEB_NFF = "530001009";
    /**
     * The SSID count ids are 008 for duration and 012 for total. No advice id is declared for them
     * here.
     */
    public static final String CONNECT_DURATION_SSID_CNT_LOW = "830001008";
    public static final String CONNECT_TOTAL_SSID_CNT_LOW = "830001012";
    /**
     * Each WIFI_ fault id here shares its trailing digits with the ADV_ advice id of the matching
     * name.
     */
    public static final String WIFI_HARDWARE_PROBAT = "830001025";
    public static final String WIFI_RF_CHECK_FAIL = "830001017";
    public static final String WIFI_RSSI_CHECK_FAIL = "830001021";
    public static final String WIFI_RSSI_CHECK_NFF = "830001020";
    public static final String WIFI_RSSI_CHECK_PASS = "830001019";
    public static final String WIFI_SOFTWARE_RESTORE = "830001026";
    /**
     * The WLAN open-fail id, 830001001. It is a different id from WIRELESS_OPENFAIL (833001001) in
     * the BT group, and it ends like ADV_WIFI_SFT_BOARD_DEVICE.
     */
    public static final String WIRELESS_OPEN_FAIL = "830001001";
    /**
     * Fault partner by trailing digits of ADV_CONFIG_WIFI_3 (530001016). ADV_CONFIG_WIFI_1 and _2
     * end like WIRELESS_WIFI_CONNECT and WIRELESS_WIFI_FOUNDPOT.
     */
    public static final String WIRELESS_WIFI_CONFIG_POT = "830001016";
    /**
     * Fault partner of ADV_WIFI_SPEED_CHECK_FAIL (530001018).
     */
    public static final String WIRELESS_WIFI_SPEED_CHECK_FAIL = "830001018";
}
