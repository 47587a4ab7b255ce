/*
 * Holds only compile-time constants for the network code: request and response field names,
 * operation and type codes, server method paths, HTTP verbs, and numeric result and error codes.
 * Nothing here holds state or runs logic, so callers just read the values. Because these are
 * static final strings and ints, Java inlines them into the calling classes at compile time, so
 * changing a value means recompiling those callers too.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

/**
 * 协议常量类
 *
 */
public class ConnectionParamsEx {

    /**
     * The private constructor stops instances from being created; every member is static, so the
     * class serves only as a namespace for the values below.
     */
    private ConnectionParamsEx(){}
    // 上传文件类型
    public static final int UPLOAD_HIVIEWLOG = 1;

    /**
     * Operation codes are strings, not ints, so compare them with equals; DETECT_OPERATE is the
     * text one and REPAIR_OPERATE the text two.
     */
    public static final String DETECT_OPERATE = "1";

    public static final String REPAIR_OPERATE = "2";

    /**
     * Kept as the string minus three: parsing it gives -3, while equals compares the full text,
     * sign included.
     */
    public static final String OUT_BYUSER = "-3";

    /**
     * As Java strings these keys compare case-sensitively, so KEY_SN and KEY_SN_NEW, which differ
     * only by a capital S, name two separate fields.
     */
    public static final String KEY_OPERATE = "operate";

    public static final String KEY_VER = "ver";

    public static final String KEY_APP_ID = "appID";

    public static final String KEY_TYPE = "type";

    public static final String KEY_FAULT_CODE = "faultCode";

    public static final String KEY_NSP_KEY = "nspKey";

    /**
     * The short name ts is a different string from TIMESTAMP further down, whose text is
     * timestamp, so the two cannot be swapped.
     */
    public static final String KEY_TIME_STAMP = "ts";

    public static final String KEY_RESPONSE_DATA = "responseData";

    public static final String KEY_APP_UPGRADE = "appUpgrade";

    public static final String KEY_STATUS = "status";

    public static final String KEY_DATA = "data";

    public static final String KEY_ERROR = "error";

    /**
     * These snake-case error keys are different strings from KEY_ERRORCODE and KEY_ERRORMSG
     * further down, which use camel case.
     */
    public static final String KEY_ERROR_CODE = "error_code";

    public static final String KEY_ERROR_MSG = "error_msg";

    /**
     * The text is androidVer, which differs from KEY_ANDROID_VERSION further down, whose text is
     * androidVersion.
     */
    public static final String KEY_APP_VERSION = "androidVer";

    public static final String KEY_APK_VERSION = "apkVer";

    public static final String KEY_DEVICE_MODEL = "deviceModel";

    public static final String KEY_ADAPT_DEVICE = "adaptDevice";

    public static final String KEY_OFFERING_CODE = "offeringCode";

    public static final String KEY_PACKAGE_NAME = "packageName";

    public static final String KEY_SN = "sn";

    public static final String KEY_TRAFFICSTATS = "totalFlow";

    public static final String KEY_AVAILABLESPACE = "availableSpace";

    public static final String KEY_CPU = "cpu";

    public static final String KEY_RAM = "ram";

    public static final String KEY_TEMPERATURE = "phoneTemperature";

    public static final String KEY_FIELD_DIAGNOSE = "field_diagnose";

    public static final String KEY_FIELD_REPAIR = "field_diagnose";

    public static final String KEY_EXTRA = "extra";

    public static final String KEY_SUCCESS = "status";

    public static final String KEY_IS_APP_NEW_VERSION = "isAppNewVer";

    /**
     * Client for third party app.
     */
    public static final String KEY_THRID_APP_CLIENT = "clientVer";

    /**
     * The key text is responseDesc; APP_UPDATE_SUCCESS below is a separate value string, not
     * another key.
     */
    public static final String KEY_APP_UPDATE_SUCCESS = "responseDesc";

    public static final String APP_UPDATE_SUCCESS = "success";

    /**
     * Unlike the METHOD_ paths below, this relative path has no leading slash, so joining it to a
     * base needs a separator that those paths already carry.
     */
    public static final String APPPDATASERVER_METHOD = "ccpcmd/services/dispatch/secured/CCPC/EN/ccpc/queryAppUpgradeV2/1";

    /**
     * AppStore for GetURL.
     */
    public static final String METHOD_APP_STORE_AOGW = "openservice.external.getAppinfoByPkg";

    public static final String KEY_METHOD = "method";

    public static final String KEY_SPID_AOGW = "spid";

    /**
     * Paired by name with KEY_SPID_AOGW, whose text is spid in lower case; KEY_SPID further down
     * is spId, a distinct string.
     */
    public static final String VALUE_SPID_AOGW = "rom_00001";

    /**
     * 各参数对应常量
     */
    public static final String KEY_CREATE_DATE = "CreateDate";

    public static final String KEY_VERSION = "Version";

    public static final String TYPE_SMART_NOTIFICATION = "2";

    public static final String KEY_OPEN_STATE = "OPEN";

    public static final String KEY_USERADVICE_NEW = "UserAdvice";

    public static final String KEY_KEY_TYPE = "keyType";

    public static final String KEY_CONTENT = "content";

    public static final String KEY_IMEI = "imei";

    public static final String KEY_SN_NEW = "Sn";

    public static final String KEY_PHONE_TYPE = "phoneType";

    public static final String KEY_EMUI_VERSION = "emuiVersion";

    public static final String KEY_CUR_APK_VERSION = "curApkVersion";

    public static final String KEY_PRODUCT = "Product";

    /**
     * HTTP request method names in upper case, since HTTP method tokens are case-sensitive.
     */
    public static final String TYPE_POST = "POST";

    public static final String TYPE_GET = "GET";

    public static final String KEY_ERRORCODE = "errorCode";

    public static final String KEY_ERRORMSG = "errorMsg";

    /**
     * Integer result codes in one 1000xx range, held as ints, unlike the string status values
     * STAT_SUCC and STAT_FAIL below.
     */
    public static final int  RESULTCODE_NO_EXIST = 100001;

    public static final int  RESULTCODE_PARAM_FAULT = 100002;

    public static final int RESULTCODE_BUSY = 100004;

    public static final String STAT_SUCC = "Succ";

    public static final String STAT_FAIL = "Fail";

    public static final String KEY_URL = "url";

    public static final String KEY_SALT = "salt";

    public static final String KEY_SIGNATURE = "signature";

    public static final String KEY_FILE_NAME = "filename";

    public static final String KEY_RESULT_FILE_NAME = "result_filename";

    public static final String KEY_REASON = "reason";

    public static final String KEY_DETECTION_START_DATE = "DetectionDate";

    public static final String KEY_DETECT_TYPE = "detect_type";

    public static final String KEY_LANGUAGE_CODE = "langCode";

    public static final String KEY_TAG_NEW = "tag";

    public static final String KEY_SPID = "spId";

    public static final String KEY_APPS = "apps";

    public static final String KEY_DETECTION_END_DATE = "DetCloseDate";

    public static final String KEY_REPAIR_START_DATE = "RepairDate";

    public static final String KEY_REPAIR_END_DATE = "RepCloseDate";

    public static final String KEY_DETECT_RESULT = "DetResults";

    public static final String KEY_REPAIR_RESULT = "RepairResults";

    /**
     * The text is ver, the same as KEY_VER, so both constants name one and the same field.
     */
    public static final String KEY_FILE_ID = "fileId";

    public static final String KEY_FILE_VER = "ver";

    /**
     * KEY_TRANS_ID and KEY_TRANSID are different strings: the all-lower-case transactionid versus
     * TransactionId.
     */
    public static final String KEY_TRANS_ID = "transactionid";

    public static final String KEY_TRANSID = "TransactionId";

    public static final String KEY_CUR_APK_VERSION_MARK = "curApkVersionMark";

    public static final String KEY_TARGET_APK_VERSION_MARK = "targetApkVersionMark";

    public static final String KEY_LOCALE = "locale";

    public static final String COUNTRY_CODE = "countryCode";

    public static final String KEY_ANDROID_VERSION = "androidVersion";

    public static final String KEY_EMUI_API_LEVEL = "emuiApiLevel";

    public static final String KEY_HANDLE_TYPE = "handleType";

    public static final String KEY_DOWNLOAD_URL = "downloadUrl";

    public static final String KEY_APP_TYPE = "appType";

    /**
     * Upper case with an underscore, unlike the camel-case keys around it, so it must be written
     * exactly as FILE_PATH.
     */
    public static final String KEY_FILE_PATH = "FILE_PATH";

    /**
     * Every METHOD_ path from here to METHOD_CATCH_LOG_SUCC begins with a slash and shares the
     * faultcheck prefix; METHOD_GET_THIRD_DATA uses its own thirdData prefix.
     */
    public static final String METHOD_GET_TASK = "/faultcheck/getTask";

    public static final String METHOD_GET_CHECK_URL = "/faultcheck/checkURL";

    public static final String METHOD_SET_CHECK_RESULT = "/faultcheck/setFaultCheckResult";

    public static final String METHOD_SET_DETECTION_RESULT = "/faultcheck/setDetectionResult";

    public static final String METHOD_GET_DETECTIONBYCODE = "/faultcheck/getDetectionByCode";

    public static final String METHOD_SET_DETECTION_RESULT_REMIND = "/faultcheck/setRemindDetectionResult";

    public static final String METHOD_GET_DETECTIONBYCODE_REMIND = "/faultcheck/getRemindDetectionByCode";

    public static final String METHOD_SET_REPAIR = "/faultcheck/setRepairStatus";

    public static final String METHOD_FEEDBACK_LOG_TYPE = "/faultcheck/setUploadType";

    public static final String METHOD_SET_CHECK_SCHEDULE_RESULT = "/faultcheck/setFaultCheckSchedule";

    public static final String METHOD_SET_REPAIR_RESULT = "/faultcheck/setRepairResult";

    public static final String METHOD_SET_CANCEL = "/faultcheck/setRepairCancelStatus";

    public static final String METHOD_SET_FAULT_CHECK_CANCEL = "/faultcheck/setFaultCheckCancelStatus";

    public static final String METHOD_SET_SECRET = "/faultcheck/setFaultCheckSecretStatus";

    public static final String METHOD_SET_OPEN_SWITCH = "/faultcheck/setOpenSwitchSucc";

    /**
     * 上传日志是否成功
     */
    public static final String METHOD_UPLOAD_LOG_SUCC = "/faultcheck/uploadOpenSwitchLogSucc";

    /**
     * 获取开启总开关结果 轮询结果
     */
    public static final String METHOD_GET_OPEN_TASK_STATUS = "/faultcheck/getOpenSwitchTaskStatus";

    /**
     * 关闭总开关任务
     */
    public static final String METHOD_SET_CLOSE_SWITCH = "/faultcheck/closeOpenSwitchTask";

    /**
     * Same text as KEY_SIGNATURE, so either constant names the same field.
     */
    public static final String SIGNATURE = "signature";

    public static final String TIMESTAMP = "timestamp";

    /**
     * 回传上传日志结果给服务器
     */
    public static final String METHOD_CATCH_LOG_SUCC = "/faultcheck/setCatchLogSucc";

    public static final String METHOD_GET_THIRD_DATA = "/thirdData/getThirdData";

    /**
     * HTTP Error Code.
     */
    public static final int HTTP_ERROR_URL = 1;

    /**
     * Local error codes numbered from one, HTTP_ERROR_URL through HTTP_ERROR_CONNET_FAIL, not HTTP
     * status values such as 404.
     */
    public static final int HTTP_ERROR_IO = 2;

    public static final int HTTP_ERROR_CONNET_FAIL = 3;

    // Default appId value.
    public static final String DEFAULT_APP_ID = "900001";

    /**
     * 检测类型
     */
    public static final String EXTRA_DETECTION_TYPE = "detection_type";

    public static final String DETE_SCHEDULE = "schedule";

    /**
     * 结果内容
     */
    public static final String KEY_RESULT_CONTENT = "result_content";

    /**
     * The bare result key, a different string from KEY_RESULT_CONTENT and from
     * KEY_RESULT_FILE_NAME.
     */
    public static final String KEY_RESULT = "result";

}
