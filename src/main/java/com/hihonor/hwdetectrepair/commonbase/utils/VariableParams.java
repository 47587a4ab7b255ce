/*
 * Collects string constants used as keys: app name, package and info entries, feedback and
 * diagnosis names, verification and timing values, and JSON field names. The class only declares
 * constants and cannot be instantiated.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

/*
 * 配置参数
 */
public class VariableParams {
    /**
     * SINGLE_APP_NAME and SINGLE_APP_PACKAGE are separate keys for one app's display name and
     * package.
     */
    public static final String SINGLE_APP_NAME = "singleAppName";

    public static final String SINGLE_APP_PACKAGE  = "singleAppPackage";

    // APP 信息
    public static final String SINGLE_APP_INFO  = "SingleAppInfo";

    // 智能诊断 开关 传递的ID
    public static final String LOCAL_ID  = "transactionId";

    public static final String LOCAL_SHARE_NAME = "feedback";

    public static final String LOCAL_CLOSE_FEEDBACK = "closewithoutnet";

    public static final String TIME_VERTIFY = "vertifytime";

    public static final String DATA_DIAGONSIS_DATE = "remotedata";

    public static final String TIME_DIAGONSIS = "remotetiems";

    public static final String TIMES_SHARENAME = "diagonsistimes";

    public static final String TIMES_VERTIFY = "vertifycount";

    public static final String COUNT_VERTIFY = "vertifycount";

    public static final String START_TYPE = "start_type";

    public static final String STAT_NET_ERROR = "NetError";

    public static final String VERIFY_CODE  = "verify_code";

    /**
     * The JSON_KEY_ constants are lowercase field names. JSON keys are case-sensitive, so they
     * must match the other side's spelling exactly.
     */
    public static final String JSON_KEY_STATUS  = "status";

    public static final String JSON_KEY_TIMEOUT  = "timeout";

    public static final String JSON_KEY_TYPE  = "type";

    public static final String JSON_KEY_EXTRA  = "extra";

    public static final String JSON_KEY_TRANSACTIONID  = "transactionid";

    public static final String JSON_KEY_DETECT_SCENE = "detectscene";

    /**
     * Unlike the JSON field keys, this value is uppercase.
     */
    public static final String KEY_JSON = "JSON";

    public static final String OPEN_SWITCH_RESULT_ID = "openSwitchResultId";

    private VariableParams() {

    }
}
