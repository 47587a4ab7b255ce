/*
 * Holds string constants shared across the library: names of local stores, keys saved under them,
 * JSON field names and a few parameter keys. Only constants are declared, so changing a value
 * changes what is read from or written to existing stored data and messages. COUNT_VERTIFY and
 * TIMES_VERTIFY have the same value, so both address one entry. LOCAL_ID and
 * JSON_KEY_TRANSACTIONID differ only in letter case, so they are not interchangeable.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

/**
 * 公共参数
 *
 */
public class VariableParams {
    /**
     * Only constants; the private constructor prevents instances.
     */
    private VariableParams() {
    }

    /**
     * 反馈信息保存使用的sharename
     */
    public static final String LOCAL_SHARE_NAME = "feedback";

    /**
     * 关闭用户无网不提示状态
     */
    public static final String LOCAL_CLOSE_FEEDBACK = "closewithoutnet";

    /**
     * JSON键值
     */
    public static final String JSON_KEY_TRANSACTIONID = "transactionid";

    /**
     * JSON键值
     */
    public static final String JSON_KEY_STATUS = "status";

    /**
     * JSON键值
     */
    public static final String JSON_KEY_DETECT_SCENE = "detectscene";

    /**
     * JSON键值
     */
    public static final String JSON_KEY_TIMEOUT = "timeout";

    /**
     * JSON键值
     */
    public static final String JSON_KEY_EXTRA = "extra";

    /**
     * JSON键值
     */
    public static final String JSON_KEY_TYPE = "type";

    /**
     * 打开开关结果的id键值
     */
    public static final String OPEN_SWITCH_RESULT_ID = "openSwitchResultId";

    /**
     * 本地保存的诊断次数的sharename
     */
    public static final String TIMES_SHARENAME = "diagonsistimes";

    /**
     * 本地保存的远程诊断时间
     */
    public static final String TIME_DIAGONSIS = "remotetiems";

    /**
     * 本地保存的远程诊断数据
     */
    public static final String DATA_DIAGONSIS_DATE = "remotedata";

    /**
     * JSON数据的键值
     */
    public static final String KEY_JSON = "JSON";

    /**
     * 网络断开异常代码
     */
    public static final String STAT_NET_ERROR = "NetError";

    /**
     * 本地保存的验证次数
     */
    public static final String COUNT_VERTIFY = "vertifycount";

    /**
     * 验证次数
     */
    public static final String TIMES_VERTIFY = "vertifycount";

    /**
     * 验证时间
     */
    public static final String TIME_VERTIFY = "vertifytime";

    /**
     * 验证码
     */
    public static final String VERIFY_CODE = "verify_code";


    /**
     * 本地保存的transactionID的键值
     */
    public static final String LOCAL_ID = "transactionId";

    /**
     * start_type
     */
    public static final String START_TYPE = "start_type";

    /**
     * 单个应用信息
     */
    public static final String SINGLE_APP_INFO = "SingleAppInfo";

    /**
     * app name
     */
    public static final String SINGLE_APP_NAME = "singleAppName";

    /**
     * single app package name
     */
    public static final String SINGLE_APP_PACKAGE = "singleAppPackage";
}
