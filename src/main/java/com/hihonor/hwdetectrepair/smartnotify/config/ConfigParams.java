/*
 * Shared constants for the smart-notify configuration download: request keys, server paths, HTTP
 * method names, result codes, and the IDs, names and folders of the downloaded files.
 * ConfigUpdateJobService combines the GRS base URL with CONFIG_METHOD and TYPE_POST to build its
 * request, stores the download under the app files directory plus CONFIG_FILE_PATH as
 * CONFIG_FILE_NAME, and passes FAULT_TREE_CONFIG_FILE_ID as the file to update. The result codes
 * use the HTTP status values for success, not modified, bad request, not found, server error and
 * service unavailable. KEY_VER and KEY_FILE_VER hold the same key "ver", and EQUAL and AND are the
 * separators of key=value&key=value strings.
 */
package com.hihonor.hwdetectrepair.smartnotify.config;

/**
 * Constants
 *
 */
public class ConfigParams {
    /**
     * KEY_SIGNATURE
     */
    public static final String KEY_SIGNATURE = "signature";
    /**
     * KEY_VER
     */
    public static final String KEY_VER = "ver";
    /**
     * KEY_TIMESTAME
     */
    public static final String KEY_TIMESTAME = "timestamp";
    /**
     * KEY_PRODUCT_TYPE
     */
    public static final String KEY_PRODUCT_TYPE = "product_type";
    /**
     * KEY_EMUI_VERSION
     */
    public static final String KEY_EMUI_VERSION = "emui_version";
    /**
     * KEY_IMEI_LAST_NUM
     */
    public static final String KEY_IMEI_LAST_NUM = "imei_last_num";
    /**
     * CONFIG_METHOD
     */
    public static final String CONFIG_METHOD = "/servicesupport/updateserver/data/com.hihonor.hwdetectrepair"
            + "_SmartNotifyModule_notifyConfig";
    /**
     * TEST_CONFIG_METHOD
     */
    public static final String TEST_CONFIG_METHOD = "/idap/getLatestVersion";
    /**
     * TEST_CONFIG_METHOD_REMIND
     */
    public static final String TEST_CONFIG_METHOD_REMIND = "/idap/getRemindLatestVersion";
    /**
     * KEY_APP_ID
     */
    public static final String KEY_APP_ID = "appID";
    /**
     * RESULTCODE_SUCCESS
     */
    public static final int RESULTCODE_SUCCESS = 200;
    /**
     * RESULTCODE_LATEST
     */
    public static final int RESULTCODE_LATEST = 304;
    /**
     * RESULTCODE_PARAM_FAULT
     */
    public static final int RESULTCODE_PARAM_FAULT = 400;
    /**
     * RESULTCODE_NO_EXIST
     */
    public static final int RESULTCODE_NO_EXIST = 404;
    /**
     * RESULTCODE_SERVER_ERROR
     */
    public static final int RESULTCODE_SERVER_ERROR = 500;
    /**
     * RESULTCODE_SERVER_FLOW_CONTROL
     */
    public static final int RESULTCODE_SERVER_FLOW_CONTROL = 503;
    /**
     * FAULT_TREE_CONFIG_FILE_ID
     */
    public static final String FAULT_TREE_CONFIG_FILE_ID = "smFat";
    /**
     * CONFIG_FILE_PATH
     */
    public static final String CONFIG_FILE_PATH = "/smartnotify_faulttree";
    /**
     * CONFIG_FILE_NAME
     */
    public static final String CONFIG_FILE_NAME = "NotifyConfig.zip";
    /**
     * NOTIFY_RULE_OVERSEA_FILE_NAME
     */
    public static final String NOTIFY_RULE_OVERSEA_FILE_NAME = "NotifyRules_oversea.xml";
    /**
     * NOTIFY_RULE_FILE_NAME
     */
    public static final String NOTIFY_RULE_FILE_NAME = "NotifyRules.xml";
    /**
     * NOTIFY_WHITELIST_FILE_NAME
     */
    public static final String NOTIFY_WHITELIST_FILE_NAME = "631.xml";
    /**
     * NOTIFY_THRESHOLD_FILE_NAME
     */
    public static final String NOTIFY_THRESHOLD_FILE_NAME = "632.xml";
    /**
     * OTHER_CONFIG_FILE_PATH
     */
    public static final String OTHER_CONFIG_FILE_PATH = "/config";
    /**
     * TYPE_POST
     */
    public static final String TYPE_POST = "POST";
    /**
     * TYPE_GET
     */
    public static final String TYPE_GET = "GET";
    /**
     * WHILTE_LIST_GPS_TAG
     */
    public static final String WHILTE_LIST_GPS_TAG = "gps_notify_white_list";
    /**
     * FAIL
     */
    public static final String FAIL = "Fail";
    /**
     * EQUAL
     */
    public static final String EQUAL = "=";
    /**
     * AND
     */
    public static final String AND = "&";
    /**
     * DETECT_OPERATE
     */
    public static final String DETECT_OPERATE = "1";
    /**
     * KEY_STATUS
     */
    public static final String KEY_STATUS = "status";
    /**
     * KEY_FILE_VER
     */
    public static final String KEY_FILE_VER = "ver";
    /**
     * KEY_DOWNLOADURL
     */
    public static final String KEY_DOWNLOADURL = "downloadUrl";
    /**
     * KEY_FILE_ID
     */
    public static final String KEY_FILE_ID = "fileId";

    /**
     * The private constructor keeps the class from being instantiated, so every member is reached
     * statically as ConfigParams.NAME.
     */
    private ConfigParams() {}
}
