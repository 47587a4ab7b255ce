/*
 * Gathers the string keys, endpoint paths, values and integer codes shared by the connection code.
 * It holds only static constants, and the private constructor keeps it from being instantiated.
 * Keys are case-sensitive, so near-duplicates with different spelling, such as "TransactionId" and
 * "transactionid" or "error_code" and "errorCode", name different fields and cannot be swapped.
 */
package com.hihonor.hwdetectrepair.commonlibrary.connection;

/**
 * 连接管理拓展参数
 *
 */
public class ConnectionParamsEx {
    /**
     * Snake-case error keys; the camel-case KEY_ERRORCODE and KEY_ERRORMSG further down are
     * distinct strings and match a different field spelling.
     */
    public static final String KEY_ERROR_MSG = "error_msg";
    public static final String KEY_ERROR_CODE = "error_code";
    public static final String KEY_METHOD = "method";
    public static final String KEY_APK_VERSION = "apkVer";
    public static final String KEY_LANGUAGE_CODE = "langCode";
    public static final String KEY_DATA = "data";
    public static final String KEY_APP_ID = "appID";
    public static final String KEY_CONTENT = "content";
    /**
     * Unlike its neighbours this is a value, not a key; its name ties it to
     * KEY_APP_UPDATE_SUCCESS, whose key is "responseDesc".
     */
    public static final String APP_UPDATE_SUCCESS = "success";
    public static final String KEY_APP_UPDATE_SUCCESS = "responseDesc";
    public static final String KEY_SUCCESS = "status";
    public static final String KEY_CUR_APK_VERSION = "curApkVersion";
    public static final String KEY_CUR_APK_VERSION_MARK = "curApkVersionMark";
    public static final String KEY_TARGET_APK_VERSION_MARK = "targetApkVersionMark";
    /**
     * A relative service path with no leading slash, unlike the /faultcheck and /thirdData paths
     * below, which all begin with "/".
     */
    public static final String APP_DATA_SERVER_METHOD =
        "ccpcmd/services/dispatch/secured/CCPC/EN/ccpc/queryAppUpgradeV2/1";

    // 成功日志
    public static final String STAT_SUCC = "Succ";
    // 失败日志
    public static final String STAT_FAIL = "Fail";

    public static final String KEY_IS_APP_NEW_VERSION = "isAppNewVer";

    /**
     * get isLatestApp
     */
    public static final String KEY_IS_LATEST_APP = "isLatestApp";

    /**
     * 第三方App诊断时判断版本号用
     */
    public static final String KEY_THIRD_APP_CLIENT = "clientVer";

    /**
     * 上报侦测结果字段
     */
    public static final String KEY_SN_NEW = "Sn";

    /**
     * 上报侦测结果字段
     */
    public static final String KEY_FILE_ID = "fileId";

    /**
     * 上报侦测结果字段  // PRODUCT
     */
    public static final String KEY_PRODUCT = "Product";

    /**
     * 上报侦测结果字段
     */
    public static final String KEY_VERSION = "Version";

    /**
     * 上报侦测结果字段
     */
    public static final String KEY_DETECTION_START_DATE = "DetectionDate";

    /**
     * 上报侦测结果字段
     */
    public static final String KEY_DETECTION_END_DATE = "DetCloseDate";

    /**
     * 上报侦测结果字段
     */
    public static final String KEY_REPAIR_START_DATE = "RepairDate";

    /**
     * 上报侦测结果字段
     */
    public static final String KEY_REPAIR_END_DATE = "RepCloseDate";

    /**
     * 上报侦测结果字段 key
     */
    public static final String KEY_TRANSACTION_ID = "TransactionId";

    /**
     * 上报侦测结果字段
     */
    public static final String KEY_DETECT_RESULT = "DetResults";

    /**
     * 上报侦测结果字段
     */
    public static final String KEY_REPAIR_RESULT = "RepairResults";

    /**
     * 上报侦测结果字段
     */
    public static final String KEY_USERADVICE_NEW = "UserAdvice";

    /**
     * 上报侦测结果字段
     */
    public static final String KEY_CREATE_DATE = "CreateDate";

    /**
     * Lower-case, unlike the capitalised result-upload keys above, so it must be written exactly
     * as "tag".
     */
    public static final String KEY_TAG_NEW = "tag";

    /**
     * hihicloud上传日志结果查询任务 key
     */
    public static final String KEY_FILE_NAME = "filename";

    /**
     * hihicloud上传日志结果查询任务 key
     */
    public static final String KEY_FILE_PATH = "FILE_PATH";

    /**
     * hihicloud上传日志结果查询任务 key
     */
    public static final String KEY_RESULT_CONTENT = "result_content";

    /**
     * Pairs with KEY_RESULT_CONTENT; both use snake case, while KEY_FILE_PATH above is upper case
     * "FILE_PATH".
     */
    public static final String KEY_RESULT_FILE_NAME = "result_filename";

    /**
     * sce跳转参数
     */
    public static final String EXTRA_DETECTION_TYPE = "detection_type";

    /**
     * sce跳转参数 key
     */
    public static final String KEY_STATUS = "status";

    // 裸机侦测
    public static final String KEY_PHONE_TYPE = "phoneType";
    /**
     * Device-description keys; KEY_SN ("sn") differs in case from KEY_SN_NEW ("Sn") above and so
     * names a different field.
     */
    public static final String KEY_DEVICE_MODEL = "deviceModel";
    public static final String KEY_CPU = "cpu";
    public static final String KEY_RAM = "ram";
    public static final String KEY_ANDROID_VERSION = "androidVersion";
    public static final String KEY_EMUI_VERSION = "emuiVersion";
    public static final String KEY_OFFERING_CODE = "offeringCode";
    public static final String KEY_IMEI = "imei";
    public static final String KEY_SN = "sn";
    public static final String KEY_KEY_TYPE = "keyType";
    public static final String KEY_SALT = "salt";
    /**
     * The timestamp key here is the short "ts", distinct from TIMESTAMP ("timestamp") further
     * down.
     */
    public static final String KEY_TIME_STAMP = "ts";
    public static final String KEY_SIGNATURE = "signature";
    public static final String KEY_TEMPERATURE = "phoneTemperature";
    public static final String KEY_AVAILABLESPACE = "availableSpace";
    public static final String KEY_TRAFFICSTATS = "totalFlow";
    public static final String KEY_EMUI_API_LEVEL = "emuiApiLevel";
    public static final String COUNTRY_CODE = "countryCode";

    // METHOD
    public static final String METHOD_GET_TASK = "/faultcheck/getTask";
    /**
     * Paths for the fault-check service, each with a leading slash; NetWorkConnector.syncFaultTree
     * takes such a value as its method argument, next to a separate baseUrl.
     */
    public static final String METHOD_GET_DETECTION_BY_CODE = "/faultcheck/getDetectionByCode";
    public static final String METHOD_GET_OPEN_TASK_STATUS = "/faultcheck/getOpenSwitchTaskStatus";
    public static final String METHOD_SET_DETECTION_RESULT = "/faultcheck/setDetectionResult";
    public static final String METHOD_SET_REPAIR = "/faultcheck/setRepairStatus";
    public static final String METHOD_SET_REPAIR_RESULT = "/faultcheck/setRepairResult";
    public static final String METHOD_SET_CANCEL = "/faultcheck/setRepairCancelStatus";
    public static final String METHOD_SET_FAULT_CHECK_CANCEL = "/faultcheck/setFaultCheckCancelStatus";
    public static final String METHOD_SET_OPEN_SWITCH = "/faultcheck/setOpenSwitchSucc";
    public static final String METHOD_SET_CLOSE_SWITCH = "/faultcheck/closeOpenSwitchTask";
    public static final String METHOD_CATCH_LOG_SUCC = "/faultcheck/setCatchLogSucc";
    public static final String METHOD_SET_CHECK_RESULT = "/faultcheck/setFaultCheckResult";
    public static final String METHOD_GET_CHECK_URL = "/faultcheck/checkURL";
    public static final String METHOD_UPLOAD_LOG_SUCC = "/faultcheck/uploadOpenSwitchLogSucc";
    public static final String METHOD_FEEDBACK_LOG_TYPE = "/faultcheck/setUploadType";
    public static final String METHOD_SET_SECRET = "/faultcheck/setFaultCheckSecretStatus";
    public static final String METHOD_SET_CHECK_SCHEDULE_RESULT = "/faultcheck/setFaultCheckSchedule";
    /**
     * The remind variants mirror METHOD_SET_DETECTION_RESULT and METHOD_GET_DETECTION_BY_CODE,
     * with "Remind" inserted in the path.
     */
    public static final String METHOD_SET_DETECTION_RESULT_REMIND =
        "/faultcheck/setRemindDetectionResult";
    public static final String METHOD_GET_DETECTION_BY_CODE_REMIND =
        "/faultcheck/getRemindDetectionByCode";
    /**
     * The only slash path here outside /faultcheck.
     */
    public static final String METHOD_GET_THIRD_DATA = "/thirdData/getThirdData";

    public static final String KEY_URL = "url";
    /**
     * Generic keys; KEY_ERROR ("error") is separate from both error-code spellings.
     */
    public static final String KEY_RESULT = "result";
    public static final String KEY_EXTRA = "extra";
    public static final String KEY_TRANS_ID = "transactionid";
    /**
     * KEY_SPID ("spId") and KEY_SPID_AOGW ("spid") differ only in case; the latter pairs with
     * VALUE_SPID_AOGW below.
     */
    public static final String KEY_SPID = "spId";
    public static final String KEY_SPID_AOGW = "spid";
    public static final String KEY_OPERATE = "operate";
    public static final String KEY_HANDLE_TYPE = "handleType";
    public static final String KEY_FAULT_CODE = "faultCode";
    /**
     * Its name matches CommitDetectResultParams.totalTime; likewise KEY_OPERATE, KEY_HANDLE_TYPE
     * and KEY_FAULT_CODE match that class's fields.
     */
    public static final String KEY_TOTAL_TIME = "totalTime";
    public static final String KEY_LOCALE = "locale";
    public static final String KEY_RESPONSE_DATA = "responseData";
    public static final String KEY_ERROR = "error";
    public static final String KEY_ERRORCODE = "errorCode";
    public static final String KEY_ERRORMSG = "errorMsg";
    public static final String KEY_REASON = "reason";
    public static final String KEY_TYPE = "type";
    public static final String KEY_NSP_KEY = "nspKey";
    public static final String KEY_DETECT_TYPE = "detect_type";
    public static final String KEY_APPS = "apps";
    public static final String KEY_APP_TYPE = "appType";
    public static final String KEY_PACKAGE_NAME = "packageName";
    public static final String KEY_APP_UPGRADE = "appUpgrade";
    public static final String KEY_ADAPT_DEVICE = "adaptDevice";
    public static final String KEY_FIELD_DIAGNOSE = "field_diagnose";
    public static final String KEY_FIELD_REPAIR = "field_diagnose";
    public static final String DEFAULT_APP_ID = "900001";
    /**
     * Holds the same string as KEY_SIGNATURE, so either constant addresses the same field.
     */
    public static final String SIGNATURE = "signature";
    public static final String TIMESTAMP = "timestamp";
    public static final String KEY_APP_VERSION = "androidVer";
    /**
     * KEY_VER and KEY_FILE_VER below both hold "ver" and therefore name one field.
     */
    public static final String KEY_VER = "ver";

    /**
     * get FileVersion from appstore dl
     */
    public static final String KEY_FILE_VER = "ver";

    /**
     * get downloadUrl from appstore
     */
    public static final String KEY_DOWNLOAD_URL = "downloadUrl";
    /**
     * Small local failure codes (1 to 3), kept apart from the six-digit result codes that follow;
     * all are ints, the same type as NetError's error code.
     */
    public static final int HTTP_ERROR_URL = 1;
    public static final int HTTP_ERROR_IO = 2;
    public static final int HTTP_ERROR_CON_NET_FAIL = 3;
    public static final int RESULT_CODE_BUSY = 100004;
    public static final int RESULT_CODE_PARAM_FAULT = 100002;
    public static final int RESULT_CODE_NO_EXIST = 100001;
    public static final int UPLOAD_HIVIEW_LOG = 1;
    /**
     * Operation codes held as the strings "1" and "2", matching the String type of
     * CommitDetectResultParams's operate field.
     */
    public static final String DETECT_OPERATE = "1";
    public static final String REPAIR_OPERATE = "2";
    /**
     * Holds the same string "2" as REPAIR_OPERATE; the two differ only by where they are used.
     */
    public static final String TYPE_SMART_NOTIFICATION = "2";
    public static final String DETE_SCHEDULE = "schedule";
    /**
     * A negative number kept as a string, not an int.
     */
    public static final String OUT_BY_USER = "-3";

    // AOGW
    public static final String METHOD_APP_STORE_AOGW = "openservice.external.getAppinfoByPkg";
    /**
     * Grouped with METHOD_APP_STORE_AOGW, whose dotted method name differs in form from the slash
     * paths above.
     */
    public static final String VALUE_SPID_AOGW = "rom_00001";
    public static final String KEY_OPEN_STATE = "OPEN";


    // TYPE
    public static final String TYPE_GET = "GET";
    public static final String TYPE_POST = "POST";

    /**
     * Private and empty, so the constant holder cannot be created.
     */
    private ConnectionParamsEx() {
    }
}
