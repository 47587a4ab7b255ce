/*
 * Gathers the constants shared by the remote detection flows: the intent action names for remote
 * diagnosis, problem confirmation, privacy policy, remote repair and feedback-log requests, plus
 * the XML result file names. Two full paths are built at class load by joining
 * Constants.DEFAULT_LOG_FILE_DIR, Constants.SEPARATOR and a file name. The remote repair result
 * file has only a name here, so its users supply the directory.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import com.hihonor.hwdetectrepair.commonlibrary.saveresult.Constants;

/**
 * 远程检测请求参数
 *
 */
public class RemoteParams {
    /**
     * 远程诊断action
     */
    public static final String REMOTE_DIAGNOSE_ACTION = "com.hihonor.hwdetectrepair.REMOTE_DIAGNOSIS";

    /**
     * 问题确认action
     */
    public static final String INPUT_VERFIY_ACTION = "com.hihonor.hwdetectrepair.INPUT_VERFIY";

    /**
     * 隐私协议action
     */
    public static final String PRIVACY_POLICY_ACTION = "com.hihonor.hwdetectrepair.PRIVACY_POLICY";
    /**
     * 远程维修action
     */
    public static final String REPAIR_ACTION = "com.hihonor.hwdetectrepair.REPAIR_REMOTE_REPAIR";

    /**
     * 反馈日志action
     */
    public static final String FEEDBACK_LOG_ACTION = "com.hihonor.hwdetectrepair.REMOTE_FEEDBACKLOG";

    /**
     * 远程检测结果文件
     */
    public static final String DIA_TEST_RESULT_FILE_NAME = "diagnosis_detect_result.xml";

    /**
     * remote result
     */
    public static final String RESULT_FILE_PATH = Constants.DEFAULT_LOG_FILE_DIR + Constants.SEPARATOR
            + DIA_TEST_RESULT_FILE_NAME;

    /**
     * 远程维修结果文件
     */
    public static final String REMOTE_REPAIR_TEST_RESULT_FILE_NAME = "remote_repair_result.xml";

    /**
     * 自助检测维修结果文件
     */
    public static final String SELF_DETECTION_REPAIR_RESULT_FILE_NAME = "self_detection_repair_result.xml";

    /**
     * 自助检测维修结果文件路径
     */
    public static final String SELF_DETECTION_REPAIR_FILE_PATH = Constants.DEFAULT_LOG_FILE_DIR + Constants.SEPARATOR
            + SELF_DETECTION_REPAIR_RESULT_FILE_NAME;

    /**
     * Private constructor so the class serves only its constants and cannot be created from
     * outside.
     */
    private RemoteParams() {
    }
}
