package com.hihonor.hwdetectrepair.commonlibrary.logcollection.fieldlog;

import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.TestParameters;

import java.io.File;

/**
 * field log file names and paths
 */
public class FieldLogConstant {
    /**
     * Device detection report file name
     * 设备检测报告文件名称
     */
    public static final String DETECT_REPORT_FILENAME = "ddt_test_result.xml";

    /**
     * field log file name
     */
    public static final String FIELD_LOG_FILENAME = "ddt_test_log.txt";

    /**
     * wifi auto diagnostics test report filename
     */
    public static final String WIFI_DETECT_REPORT_FILENAME = "diagnosis_detect_result.xml";

    /**
     * Device detection report file save path
     * 设备检测报告文件保存路径
     */
    public static final String DETECT_REPORT_PATH = ParametersUtils.getLogFileDir() + Constants.SEPARATOR;

    /**
     * field log file save path
     * 日志文件保存路径,使用"/"作为分隔符。
     */
    public static final String FIELD_LOG_PATH = TestParameters.LOG_FILE_DIR + Constants.SEPARATOR;

    /**
     * field log file, include file name
     * 底层的日志输出文件，含路径与文件名。
     */
    public static final String FIELD_LOG_FILE = FIELD_LOG_PATH + FIELD_LOG_FILENAME;

    /**
     * Device detection report file
     * 含路径与文件名。
     */
    public static final String DETECT_REPORT_FILE = DETECT_REPORT_PATH + DETECT_REPORT_FILENAME;

    /**
     * Tmp folder path for usb
     * 在usb连接时，将要上传的文件集中到的临时文件夹名称
     */
    public static final String TEMP_FORDER_PATH = FIELD_LOG_PATH + "apk_log_report" + File.separator;

    /**
     * wifi is diagnosing test result file
     * 含路径与文件名。
     */
    public static final String WIFI_DETECT_REPORT_FILE
            = FIELD_LOG_PATH + "diagnosis_detect_result.xml";

    /**
     * log zip save path
     */
    public static final String LOG_ZIP_SAVE_PATH = File.separator + "data"
            + File.separator + "log" + File.separator + "remote_debug"
            + File.separator + "hwdetectrepair" + File.separator;

    /**
     * Wifi temp folder path
     */
    public static final String WIFI_TEMP_FOLDER_PATH = File.separator
            + "data" + File.separator + "log" + File.separator
            + "hwdetectrepair" + File.separator;

    /**
     * usb local compress temp file  name
     */
    public static final String USB_COMPRESS_TEMP_FILENAME = DeviceInfo.getCurrentTime()
            + "_Usb_Compress_Temp.zip";
    /**
     * usb local compress temp file, include path
     */
    public static final String USB_COMPRESS_FILE = FIELD_LOG_PATH + USB_COMPRESS_TEMP_FILENAME;

    /**
     * Only static constants; not meant to be instantiated.
     */
    private FieldLogConstant() {
    }
}
