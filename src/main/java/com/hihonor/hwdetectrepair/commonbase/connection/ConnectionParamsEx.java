/*
 * Gathers the constants shared by the connection code: request and response keys, status values,
 * result and error codes, service method paths and HTTP method names. Several keys share a string
 * value, or differ only in case or spelling. Lookups by key are exact, so the constant chosen
 * decides which entry is read or written. The class only holds constants and cannot be
 * instantiated.
 */
package com.hihonor.hwdetectrepair.commonbase.connection;

/**
 * Connection Params
 *
 */
public class ConnectionParamsEx {

    /**
     * Status strings are compared as written; case matters, so Succ and success are different
     * values.
     */
    public static final String STAT_FAIL = "Fail";

    public static final String STAT_SUCC = "Succ";

    public static final String APP_UPDATE_SUCCESS = "success";

    public static final String KEY_OPEN_STATE = "OPEN";

    public static final String KEY_REASON = "reason";

    public static final String KEY_DATA = "data";

    public static final String KEY_FILE_ID = "fileId";

    public static final String KEY_FILE_NAME = "filename";

    /**
     * Holds the same value as KEY_SIGNATURE, so either constant reads the same entry.
     */
    public static final String SIGNATURE = "signature";

    public static final String KEY_FILE_PATH = "FILE_PATH";

    /**
     * Holds the same string as KEY_VER.
     */
    public static final String KEY_FILE_VER = "ver";

    public static final String KEY_DOWNLOAD_URL = "downloadUrl";

    public static final String KEY_ADAPT_DEVICE = "adaptDevice";

    public static final String KEY_TIME_STAMP = "ts";

    public static final String KEY_VER = "ver";

    /**
     * spid here and spId in KEY_SPID differ only in case; string keys match case-sensitively, so
     * the two are not interchangeable.
     */
    public static final String KEY_SPID_AOGW = "spid";

    public static final String KEY_APP_ID = "appID";

    public static final String KEY_SPID = "spId";

    public static final String KEY_APP_TYPE = "appType";

    public static final String KEY_LOCALE = "locale";

    public static final String KEY_IMEI = "imei";

    public static final String KEY_SN = "sn";

    public static final String KEY_PRODUCT = "Product";

    public static final String KEY_APK_VERSION = "apkVer";

    public static final String KEY_EMUI_API_LEVEL = "emuiApiLevel";

    public static final String KEY_ANDROID_VERSION = "androidVersion";

    public static final String KEY_EMUI_VERSION = "emuiVersion";

    public static final String KEY_APP_VERSION = "androidVer";

    public static final String KEY_PHONE_TYPE = "phoneType";

    public static final String KEY_DEVICE_MODEL = "deviceModel";

    public static final String COUNTRY_CODE = "countryCode";

    public static final String KEY_CUR_APK_VERSION = "curApkVersion";

    public static final String KEY_THIRD_APP_CLIENT = "clientVer";

    public static final String KEY_IS_APP_NEW_VERSION = "isAppNewVer";

    /**
     * Holds the same string as KEY_STATUS.
     */
    public static final String KEY_SUCCESS = "status";

    public static final String KEY_NSP_KEY = "nspKey";

    public static final String KEY_SALT = "salt";

    public static final int UPLOAD_HIVIEW_LOG = 1;

    public static final String KEY_DETECT_TYPE = "detect_type";

    public static final String KEY_HANDLE_TYPE = "handleType";

    public static final String KEY_RESULT_FILE_NAME = "result_filename";
    
    public static final String KEY_PACKAGE_NAME = "packageName";
    
    public static final String KEY_APPS = "apps";

    /**
     * errorCode and errorMsg are camel case, while KEY_ERROR_CODE and KEY_ERROR_MSG use error_code
     * and error_msg, so each pair reads a different entry.
     */
    public static final String KEY_ERRORCODE = "errorCode";
    public static final String KEY_ERRORMSG = "errorMsg";
    public static final String METHOD_APP_STORE_AOGW = "openservice.external.getAppinfoByPkg";

    public static final String TYPE_SMART_NOTIFICATION = "2";

    public static final String KEY_CREATE_DATE = "CreateDate";

    public static final String KEY_TOTAL_TIME = "totalTime";

    /**
     * KEY_FIELD_REPAIR and KEY_FIELD_DIAGNOSE hold the same string, so a value stored under one is
     * found under the other.
     */
    public static final String KEY_FIELD_REPAIR = "field_diagnose";

    public static final String KEY_FIELD_DIAGNOSE = "field_diagnose";

    /**
     * Sn differs from the sn in KEY_SN only in case.
     */
    public static final String KEY_SN_NEW = "Sn";

    public static final String KEY_APP_UPGRADE = "appUpgrade";

    public static final String KEY_TYPE = "type";

    public static final String KEY_METHOD = "method";

    public static final String KEY_URL = "url";

    public static final String KEY_APP_UPDATE_SUCCESS = "responseDesc";

    public static final String KEY_ERROR = "error";

    public static final String KEY_EXTRA = "extra";

    public static final String KEY_CONTENT = "content";

    public static final String KEY_ERROR_CODE = "error_code";

    public static final String KEY_ERROR_MSG = "error_msg";

    public static final String KEY_RESULT_CONTENT = "result_content";

    public static final String KEY_CPU = "cpu";

    public static final String KEY_RAM = "ram";

    public static final String KEY_TRAFFICSTATS = "totalFlow";

    public static final String KEY_AVAILABLESPACE = "availableSpace";

    public static final String KEY_LANGUAGE_CODE = "langCode";

    public static final String KEY_TEMPERATURE = "phoneTemperature";

    public static final String KEY_USERADVICE_NEW = "UserAdvice";

    public static final String KEY_TAG_NEW = "tag";

    public static final String KEY_CUR_APK_VERSION_MARK = "curApkVersionMark";

    public static final String KEY_TARGET_APK_VERSION_MARK = "targetApkVersionMark";

    public static final String KEY_RESPONSE_DATA = "responseData";

    /**
     * Result codes compared as ints.
     */
    public static final int RESULT_CODE_NO_EXIST = 100001;

    public static final int RESULT_CODE_PARAM_FAULT = 100002;

    public static final int RESULT_CODE_BUSY = 100004;

    /**
     * Codes 1 to 3 for the URL, I/O and connection-failure errors.
     */
    public static final int HTTP_ERROR_URL = 1;

    public static final int HTTP_ERROR_IO = 2;

    public static final int HTTP_ERROR_CON_NET_FAIL = 3;

    public static final String EXTRA_DETECTION_TYPE = "detection_type";

    public static final String KEY_DETECTION_START_DATE = "DetectionDate";

    public static final String KEY_DETECTION_END_DATE = "DetCloseDate";

    /**
     * TransactionId here and transactionid in KEY_TRANS_ID differ in case, so they name different
     * entries.
     */
    public static final String KEY_TRANSACTION_ID = "TransactionId";

    public static final String KEY_VERSION = "Version";

    public static final String KEY_DETECT_RESULT = "DetResults";

    public static final String KEY_REPAIR_END_DATE = "RepCloseDate";

    public static final String KEY_REPAIR_RESULT = "RepairResults";

    public static final String KEY_REPAIR_START_DATE = "RepairDate";

    public static final String KEY_TRANS_ID = "transactionid";

    public static final String KEY_RESULT = "result";

    public static final String KEY_STATUS = "status";

    public static final String KEY_OPERATE = "operate";

    public static final String KEY_FAULT_CODE = "faultCode";

    public static final String KEY_OFFERING_CODE = "offeringCode";

    public static final String DETE_SCHEDULE = "schedule";

    /**
     * Holds only a path, with no scheme or host.
     */
    public static final String APP_DATA_SERVER_METHOD = "ccpcmd/services/dispatch/secured/CCPC/EN/ccpc/queryAppUpgradeV2/1";

    public static final String TYPE_POST = "POST";

    public static final String TYPE_GET = "GET";

    /**
     * The operate values are strings, so 1 for detect and 2 for repair compare as text, not as
     * numbers.
     */
    public static final String DETECT_OPERATE = "1";

    public static final String REPAIR_OPERATE  = "2";

    /**
     * A negative value stored as a string.
     */
    public static final String OUT_BY_USER = "-3";

    public static final String DEFAULT_APP_ID = "900001";

    /**
     * Each service method path starts with a slash and holds no host.
     */
    public static final String METHOD_GET_DETECTION_BY_CODE = "/faultcheck/getDetectionByCode";

    public static final String METHOD_GET_TASK = "/faultcheck/getTask";

    public static final String METHOD_GET_OPEN_TASK_STATUS = "/faultcheck/getOpenSwitchTaskStatus";

    public static final String METHOD_SET_DETECTION_RESULT = "/faultcheck/setDetectionResult";

    public static final String METHOD_SET_CHECK_RESULT = "/faultcheck/setFaultCheckResult";

    public static final String METHOD_SET_CHECK_SCHEDULE_RESULT = "/faultcheck/setFaultCheckSchedule";

    public static final String METHOD_GET_CHECK_URL = "/faultcheck/checkURL";

    public static final String METHOD_SET_OPEN_SWITCH = "/faultcheck/setOpenSwitchSucc";

    public static final String METHOD_SET_CLOSE_SWITCH = "/faultcheck/closeOpenSwitchTask";

    public static final String METHOD_SET_CANCEL = "/faultcheck/setRepairCancelStatus";

    public static final String METHOD_SET_FAULT_CHECK_CANCEL = "/faultcheck/setFaultCheckCancelStatus";

    public static final String METHOD_SET_REPAIR = "/faultcheck/setRepairStatus";

    public static final String METHOD_SET_REPAIR_RESULT = "/faultcheck/setRepairResult";

    public static final String METHOD_SET_SECRET = "/faultcheck/setFaultCheckSecretStatus";

    public static final String METHOD_GET_DETECTION_BY_CODE_REMIND = "/faultcheck/getRemindDetectionByCode";

    public static final String METHOD_SET_DETECTION_RESULT_REMIND = "/faultcheck/setRemindDetectionResult";

    public static final String METHOD_UPLOAD_LOG_SUCC = "/faultcheck/uploadOpenSwitchLogSucc";

    public static final String METHOD_CATCH_LOG_SUCC = "/faultcheck/setCatchLogSucc";

    public static final String METHOD_FEEDBACK_LOG_TYPE= "/faultcheck/setUploadType";

    public static final String METHOD_GET_THIRD_DATA= "/thirdData/getThirdData";

    public static final String VALUE_SPID_AOGW = "rom_00001";

    public static final String KEY_KEY_TYPE = "keyType";

    public static final String KEY_SIGNATURE = "signature";

    /**
     * timestamp is a different key from the ts in KEY_TIME_STAMP.
     */
    public static final String TIMESTAMP = "timestamp";

    /**
     * The private constructor keeps the class from being instantiated, so its members are used
     * through the class name.
     */
    private ConnectionParamsEx() {
    }
}
