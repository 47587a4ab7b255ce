package com.hihonor.hwdetectrepair.smartnotify.utils;

import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;

/**
 * 智能提醒常量
 *
 */
public class Constants {
    /**
     * Application Name
     */
    public static final String APP_NAME = CountryUtils.isTestMode() ? "HwdetectrepairHonorTest" : "HwdetectrepairHonor";

    /**
     * instant message
     */
    public static final String INSTANT_MESSAGE = "InstantMessage";

    /**
     * Key for broadcast data
     */
    public static final String FLAG_BROADCAST_MSG = "FLAG_BRAODCAST_MSG";

    /**
     * Key for broadcast data
     */
    public static final String FLAG_BROADCAST_NOTITY_DATA = "FLAG_BROADCAST_NOTITY_DATA";

    /**
     * Key for broadcast data
     */
    public static final String FLAG_BROADCAST_TYPE = "FLAG_BROADCAST_TYPE";

    /**
     * Key for config service
     */
    public static final String CONFIG_SERVICE_KEY = "ROOT";

    /**
     * config service name
     */
    public static final String CONFIG_SERVICE_NAME = "com.hihonor.configserver";

    /**
     * default value when not configured
     */
    public static final String NOT_CONFIG_DEFAULT_VALUE = "";

    /**
     * 0
     */
    public static final String ZERO = "0";

    /**
     * replace type
     */
    public static final int REPLACE_INT_TYPE = 0;

    /**
     * 故障ID（MIC故障ID）
     */
    public static final String MIC_BLOCK_FAULT_DES_ID = "804003008";

    /**
     * 故障ID（电池重耗开关）
     */
    public static final String BATTERY_HEAVY_SWITCH_FAULT_DES_ID = "820005001";

    /**
     * handle type of Find More Page
     */
    public static final String HANDLETYPE_FIND_MORE = "5";

    /**
     * shared preference file name
     */
    public static final String LAST_DETECT_TIME_SHARE_PREF_FILE_NAME = "last_detect_time";

    /**
     * shared preference file name
     */
    public static final String LAST_UPDATE_TIME_SHARE_PREF_FILE_NAME = "last_update_time";

    /**
     * shared preference file name
     */
    public static final String NOTIFIED_COUNT_SHARE_PREF_FILE_NAME = "notified_count";

    /**
     * config update record shared preference file
     */
    public static final String UPDATE_CONFIG_RECORD_SHARE_PREF_TAG = "update_config_record";

    /**
     * 故障ID（谷歌应用）
     */
    public static final String GOOGLE_APP_FAULT_ID = "847003005";

    /**
     * 故障ID（海外网络）
     */
    public static final String OVERSEA_NET_FAULT_ID = "847003003";

    /**
     * 故障ID（应用商店）
     */
    public static final String PLAY_STORE_FAULT_ID = "847003004";

    /**
     * extra key
     */
    public static final String KEY_EXTRA_INFO = "EXTRA_INFO";

    /**
     * extra key
     */
    public static final String KEY_REPAIR_ID = "REPAIR_ID";

    /**
     * extra key
     */
    public static final String KEY_FAULT_CODE = "FAULT_CODE";

    /**
     * intent key
     */
    public static final String KEY_EXTRA_FAULT_STAT = "FAULT_STAT";

    /**
     * intent key
     */
    public static final String KEY_REPLACE_TYPE = "REPLACE_TYPE";

    /**
     * fault stat value
     */
    public static final int FAULT_STAT_VALUE = 0;

    /**
     * extra key
     */
    public static final String KEY_FAULT_SUGGESTION = "FAULT_SUGGESTION";

    /**
     * extra key
     */
    public static final String KEY_FAULT_DESCRIPTION = "FAULT_DESCRIPTION";

    /**
     * extra key
     */
    public static final String KEY_FAULT_DESCRIPTION_EXTRA = "FAULT_DESCRIPTION_EXTRA";

    /**
     * extra key
     */
    public static final String KEY_REPAIR_SUGGESTION_EXTRA = "REPAIR_SUGGESTION_EXTRA";

    /**
     * detection flag for smart notify detection
     */
    public static final int DETECTION_FLAG_SMARTNOTIFY = 2;

    /**
     * upload type of smart notify
     */
    public static final String TYPE_SMART_NOTIFY = "2";

    /**
     * key for get push token time
     */
    public static final String KEY_GET_PUSH_TOKEN_TIME = "get_token_time";

    /**
     * smart notify detect result file name
     */
    public static final String DETECT_RESULT_FILE_NAME = "smartnotify_detect_result.xml";

    /**
     * smart notify detect result file  parent name
     */
    public static final String DETECT_RESULT_FILE_NAME_PARENT = "/hwdetectrepair";

    /**
     * max notify fault count for unlimited fault
     */
    public static final String MAX_NOTIFY_UNLIMITED_STR = "UNLIMITED";

    /**
     * 故障ID(USB检测进水)
     */
    public static final String USB_LIQUID_FAULT_DES_ID = "820001047";

    /**
     * 故障ID(USB待机检测进水)
     */
    public static final String USB_STANDBY_LIQUID_FAULT_DES_ID = "820001048";

    /**
     * USB检测进水需要支持的版本号
     */
    public static final long USB_LIQUID_VERSION_CODE = 100103400;

    /**
     * key for care policy version
     */
    public static final String CARE_POLICY = "care_policy";

    /**
     * key for care policy url h5
     */
    public static final String CARE_URL_H5 = "care_url_h5";

    /**
     * key for care policy url dp
     */
    public static final String CARE_URL_DP = "care_url_dp";

    /**
     * key for action url
     */
    public static final String ACTION_URL = "action_url";

    /**
     * tag for gps app switch repair setting
     */
    public static final String TAG_STR_REPAIR_SETTING_GPS_APP_SWITCH_ON = "REPAIR_SETTING_GPS_APP_SWITCH";

    /**
     * id for gps app switch repair setting
     */
    public static final String ID_STR_REPAIR_SETTING_GPS_APP_SWITCH_ON = "REPAIR_SETTING_GPS_APP_SWITCH_ON";

    /**
     * keys for service profile
     */
    public static final String SERVICE_PROFILE_NAME = "sp_key";

    /**
     * keys for user profile
     */
    public static final String USER_PROFILE_NAME = "up_key";

    /**
     * keys for service profile
     */
    public static final String SERVICE_PROFILE_VALUE = "sp_value";

    /**
     * keys for user profile
     */
    public static final String USER_PROFILE_VALUE = "up_value";

    /**
     * keys for service profile
     */
    public static final String SERVICE_PROFILE_UP_JOIN = "sp_up_join";

    /**
     * id for attribute
     */
    public static final int INDEX_OF_FAULTID_REPRESENT = 0;

    /**
     * id for attribute
     */
    public static final String FAULT_ID = "fault_id";

    /**
     * id for attribute
     */
    public static final String KEY_FAULT_STAT = "fault_stat";

    /**
     * id for attribute
     */
    public static final String HANDLE_TYPE = "handle_type";

    /**
     * id for attribute
     */
    public static final String EXTRA_INFO = "extra_info";

    /**
     * id for attribute
     */
    public static final String NOTIFY_TITLE = "notify_title";

    /**
     * id for attribute
     */
    public static final String NOTIFY_CONTENT = "notify_content";

    /**
     * id for attribute
     */
    public static final String NOTIFY_TYPE = "notify_type";

    /**
     * id for attribute
     */
    public static final String KEY_ACTIVITY_NAME = "activity_name";

    /**
     * id for attribute
     */
    public static final String KEY_PACKAGE_NAME = "package_name";

    /**
     * id for attribute
     */
    public static final String KEY_GUIDE_ACTION = "guide_action";

    /**
     * id for attribute
     */
    public static final String KEY_AUTO_REMOVE = "auto_remove";

    /**
     * id for attribute
     */
    public static final String BUTTON_DESCRIPTION_CODE = "button_description_code";

    /**
     * id for attribute
     */
    public static final String IGNORE_MAX_COUNT = "ignore_max_count";

    /**
     * id for attribute
     */
    public static final String UPDATE_CONFIG = "update_config";

    /**
     * Key for get emui version info
     */
    public static final String KEY_EMUI_VERSION = "emui_version";

    /**
     * Key for get emui version info
     */
    public static final String EMUI_VERSION = "emui_version";

    /**
     * key for module
     */
    public static final String MODULE = "module";

    /**
     * key for type
     */
    public static final String TYPE = "type";

    /**
     * key for production
     */
    public static final String PRODUCTION = "production";

    /**
     * key for detection name
     */
    public static final String DETECTION_NAME = "detection_name";

    /**
     * key for fault type
     */
    public static final String FAULT_TYPE = "fault_type";

    /**
     * usb liquid state
     */
    public static final String USB_LIQUID_STATE = "usb_liquid_state";

    /**
     * 无线充电霍尔适配器需要支持的故障id(820001110)
     */
    public static final String WIRELESS_CHARGING_ADAPTER_OR_CABLE_FAULT_DES_ID = "820001110";

    /**
     * 无线充电霍尔对接线缆适配器需要支持的故障id(820001111)
     */
    public static final String WIRELESS_CHARGING_ADAPTER_FAULT_DES_ID = "820001111";

    /**
     * 无线充电霍尔对接无线适配器需要支持的故障id(820001112)
     */
    public static final String WIRELESS_CHARGING_CABLE_FAULT_DES_ID = "820001112";

    /**
     * 无线充电霍尔对接线缆和无线适配器需要支持的故障id(820001113)
     */
    public static final String WIRELESS_CHARGING_ADAPTER_AND_CABLE_FAULT_DES_ID = "820001113";

    /**
     * 有线充电霍尔对接适配器需要支持的故障id(820001114)
     */
    public static final String WIRED_CHARGING_FAULT_DES_ID = "820001114";

    private Constants() {
    }
}
