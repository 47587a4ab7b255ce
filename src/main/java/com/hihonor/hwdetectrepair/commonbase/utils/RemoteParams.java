package com.hihonor.hwdetectrepair.commonbase.utils;

import com.hihonor.hwdetectrepair.commonbase.base.Constants;

/**
 * the parameters between the phone and remote consultation vehicle.
 *
 */
public class RemoteParams {
    /**
     * remote diagnosis report path
     */
    public static final String RESULT_FILE_PATH = Constants.DEFAULT_LOG_FILE_DIR
            + Constants.SEPARATOR + "diagnosis_detect_result.xml";

    /**
     * the file name of remote diagnosis report.
     */
    public static final String DIA_TEST_RESULT_FILE_NAME = "diagnosis_detect_result.xml";

    /**
     * the file name of remote repair report.
     */
    public static final String REMOTE_REPAIR_TEST_RESULT_FILE_NAME = "remote_repair_result.xml";

    /**
     * the file name of product detection/maintenance report.
     */
    public static final String SELF_DETECTION_REPAIR_RESULT_FILE_NAME = "self_detection_repair_result.xml";

    /**
     * product detection/maintenance report path
     */
    public static final String SELF_DETECTION_REPAIR_FILE_PATH = Constants.DEFAULT_LOG_FILE_DIR
            + Constants.SEPARATOR + "self_detection_repair_result.xml";

    /**
     * remote consultation activity
     */
    public static final String REMOTE_DIAGNOSE_ACT = "com.hihonor.hwdetectrepair.REMOTE_DIAGNOSIS";

    /**
     * the track code input activity
     */
    public static final String INPUT_VERFIY_ACT = "com.hihonor.hwdetectrepair.INPUT_VERFIY";

    /**
     * remote repair activity
     */
    public static final String REPAIR_ACTION = "com.hihonor.hwdetectrepair.REPAIR_REMOTE_REPAIR";

    /**
     * the log feedback send action.
     */
    public static final String FEEDBACKLOG_ACTION = "com.hihonor.hwdetectrepair.REMOTE_FEEDBACKLOG";

    /**
     * the privacy policy view action.
     */
    public static final String PRIVACYTER_ACTION = "com.hihonor.hwdetectrepair.PRIVACY_POLICY";

    private RemoteParams() {
    }
}
