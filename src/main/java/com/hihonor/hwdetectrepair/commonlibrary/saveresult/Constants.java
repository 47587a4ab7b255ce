package com.hihonor.hwdetectrepair.commonlibrary.saveresult;

import android.content.Intent;

import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * 功能描述:常量类
 */
public class Constants {
    /**
     * 没有测试
     */
    public static final int TEST_UNDONE = 1;

    /**
     * 已完成测试
     */
    public static final int TEST_DONE = 0;

    /**
     * 通过
     */
    public static final int PASS = 0;

    /**
     * 失败
     */
    public static final int FAIL = 1;

    /**
     * 未确认
     */
    public static final int UNDETECTED = 2;

    /**
     * 默认整型值
     */
    public static final int NEGATIVE_COMMON_INT_VALUE_IN_DEFAULT = -1;

    /**
     * 表明该项结果仅作为参考, 占时未检测
     */
    public static final int TEST_RESULT_REFERENCED_ONLY = -2;

    /**
     * 仅作为参考返回值
     */
    public static final int NFF = -3;

    /**
     * 占时未检测
     */
    public static final int UNSURE = -4;

    /**
     * 延时时间(单位:毫秒)
     */
    public static final long TIME_OUT_SECOND = 60 * 1000;

    public static final int REPAIR_ITEM_SIZE_ONE = 1;

    /**
     * 重新启动页面
     */
    public static final String RESTORE_HALL_ACTION = "restoreHallAction";

    /**
     * Holds a single comma, for joining or splitting values with no surrounding spaces.
     */
    public static final String COMMA = ",";

    /**
     * 默认喇叭环境数量
     */
    public static final int DEFAULT_SPEAKER_CONDITION = 1;

    /**
     * 四喇叭环境数量
     */
    public static final int FOUR_SPEAKER_CONDITION = 2;

    /**
     * 闪光灯标识
     */
    public static final String FLASH_LIGHT = "flashlight";

    /**
     * 启动蓝牙broadcast标志位
     */
    public static final String BLUETOOTH = "bluetooth";

    /**
     * 上传记录数据的键值
     */
    // 上传时间
    public static final String UPLOADTIME = "uploadTime";
    /**
     * Upload record keys sit beside UPLOADTIME and, like it, are case-sensitive string keys that
     * writer and reader must spell identically.
     */
    public static final String UPLOADFILENAME = "uploadFileName";
    public static final String UPLOADFILETYPE = "uploadFileType";
    /**
     * INTENT_TAG is "uploadHis", a shorter string than the field name suggests; only the value
     * matters to receivers.
     */
    public static final String INTENT_TAG = "uploadHis";

    /**
     * 广播参数传递键值
     */
    public static final String DETECT_FLAG = "detctFlag";
    /**
     * DETECT_FLAG above is spelled "detctFlag", and these two keys are upper case while
     * DETECT_CLASS is camel case, so senders and receivers must use the constants rather than
     * retyping the text.
     */
    public static final String DETECTION_STATE = "DETECTION_STATE";
    public static final String DETECTION_NAME = "DETECTION_NAME";
    public static final String DETECT_CLASS = "detectClass";

    /**
     * 检测结果传递键值
     */
    public static final String DETECTION_TOTAL_LENGTH = "totalLength";
    /**
     * Keys for passing detection results; the names "totalLength", "transaction" and "finishFlag"
     * are the literal strings matched on both sides.
     */
    public static final String DETECTION_TRANSACTION = "transaction";
    public static final String DETECTION_FINISH_FLAG = "finishFlag";

    /**
     * 省电模式延时时间
     */
    public static final int WAIT_BATTERYSAVE_BROADCAST = 1000;

    /**
     * 键值对:独立检测项对应的类
     */
    public static final String COMPONENT_NAME = "component_name";
    /**
     * Differs from COMPONENT_NAME only by the trailing "s", so a typo between the two selects a
     * different key.
     */
    public static final String PREFERENCE_COMPONENT_NAMES = "component_names";

    /**
     * 常量:10秒
     */
    public static final long TIME_TEN_SECOND = 10 * 1000;
    /**
     * 常量:20秒
     */
    public static final long TIME_TWENTY_SECOND = 20 * 1000;
    /**
     * 常量:15秒
     */
    public static final long TIME_FIFTEEN_SECOND = 15 * 1000;
    /**
     * 常量:10毫秒
     */
    public static final long TIME_TEN_MILLISECOND = 10;
    /**
     * 常量:200毫秒
     */
    public static final long TIME_TWO_HUNDRED_MILLISECOND = 200;
    /**
     * 常量:400毫秒
     */
    public static final long TIME_FOUR_HUNDRED_MILLISECOND = 400;
    /**
     * 常量:500毫秒
     */
    public static final long TIME_HALF_SECOND = 500;
    /**
     * 常量:1秒
     */
    public static final long TIME_ONE_SECOND = 1 * 1000;
    /**
     * 常量:2秒
     */
    public static final long TIME_TWO_SECOND = 2 * 1000;
    /**
     * 常量:3秒
     */
    public static final long TIME_THREE_SECOND = 3 * 1000;
    /**
     * 常量:5秒
     */
    public static final long TIME_FIVE_SECOND = 5 * 1000;
    /**
     * 常量:30秒
     */
    public static final long TIME_THIRTY_SECOND = 30 * 1000;
    /**
     * 常量:301秒
     */
    public static final long TIME_THREE_ZERO_ONE_SECOND = 301 * 1000;
    /**
     * 常量:300秒
     */
    public static final long TIME_THREE_ZERO_ZERO_SECOND = 300 * 1000;
    /**
     * 常量:1分钟
     */
    public static final long TIME_ONE_MINUTE = 60 * 1000;

    /**
     * Includes the leading dot, so it is appended directly to a base name, for example "log" +
     * ".zip" gives "log.zip".
     */
    public static final String STRING_ZIP = ".zip";

    /**
     * 常量：7天
     */
    public static final int TIME_SEVEN_DAY = 7;

    /**
     * 常量：30天
     */
    public static final int TIME_THIRTY_DAY = 30;

    /**
     * 常量：版本号
     */
    public static final long VALUE_VERSION_CODE = 100005600;

    /**
     * 常量：错误码前缀
     */
    public static final String APP_ERROR_CODE = "ERROR CODE : ";

    /**
     * emui版本号8.0
     */
    public static final double EMUI_VERSION_8_DOUBLE = 8.0;

    /**
     * 华为联系人包名
     */
    public static final String HUAWEI_CONTACT_PACKAGE_NAME = "com.hihonor.contacts";

    public static final int DETECT_TYPE_NUM_GLOBAL = 9;

    public static final int OPEN_LOG_TYPE_NUM = 2;

    /**
     * 默认编码格式
     */
    public static final String DEFAULT_ENCODING_TYPE = "UTF-8";

    public static final String USER_CLICK_CLOSE_TIMES = "FoldScreen_Tip_Record_X";

    /**
     * flightMode On
     */
    public static final String ACTION_TURN_ON_FLIGHTMODE = "com.hihonor.hwdetectrepair.TURN_ON_FLIGHTMODE";

    /**
     * flightMode Off
     */
    public static final String ACTION_TURN_OFF_FLIGHTMODE = "com.hihonor.hwdetectrepair.TURN_OFF_FLIGHTMODE";

    /**
     * 专门给fill机器准备的一个项
     */
    public static final String ACTION_FILL_APK_CHECK = "com.hihonor.hwdetectrepair.FILL_APK_CHECK";

    /**
     * 稳定性项检测
     */
    public static final String ACTION_STABILITY_CHECK_TEST = "com.hihonor.hwdetectrepair.STABILITY_CHECK_TEST";

    /**
     * 卡顿检测
     */
    public static final String ACTION_JANK_CHECK_TEST = "com.hihonor.hwdetectrepair.JANK_CHECK_TEST";

    /**
     * 相机检测
     */
    public static final String ACTION_CAMERA_TEST = "com.hihonor.hwdetectrepair.CAMERA_TEST";

    /**
     * Like the other ACTION_ strings, it spells out the "com.hihonor.hwdetectrepair." prefix
     * literally rather than building it from PACKAGE_NAME, so each literal stands on its own.
     */
    public static final String ACTION_BSD_CHECK_TEST = "com.hihonor.hwdetectrepair.BSD_CHECK_TEST";

    /**
     * 温度检测
     */
    public static final String ACTION_TEMPERATURE_CHECK_TEST = "com.hihonor.hwdetectrepair.TEMPERATURE_CHECK_TEST";

    /**
     * 功耗检测
     */
    public static final String ACTION_CONSUMPTION_CHECK_TEST = "com.hihonor.hwdetectrepair.CONSUMPTION_CHECK_TEST";

    /**
     * LCD+touch+PMU电流
     */
    public static final String ACTION_LCD_TP_PMU_CURRENT_TEST = "com.hihonor.hwdetectrepair.LCD_TP_TEST";

    /**
     * 仪器电流检测
     */
    public static final String ACTION_INSTRUMENTS_CURRENT_TEST = "com.hihonor.hwdetectrepair.INSTRUMENTS_CURRENT_TEST";

    /**
     * rtc,i2c,三轴g-sensor
     */
    public static final String ACTION_RTC_I2C_XSENSOR_TEST = "com.hihonor.hwdetectrepair.RTC_I2C_XSENSOR_TEST";

    /**
     * bt,wifi,gps,cpu,ddr,emmc
     */
    public static final String ACTION_BT_WIFI_GPS_CPU_DDR_EMMC_TEST = "com.hihonor.hwdetectrepair.BT_WIFI_GPS_CPU_DDR_EMMC_TEST";

    /**
     * sim卡
     */
    public static final String ACTION_SIM_TEST = "com.hihonor.hwdetectrepair.SD_SIM_TEST";

    /**
     * The action text ends in "PA_WIFIFEM_FUNCTION_TEST", which differs from the constant's name;
     * receivers match the value, not the name.
     */
    public static final String ACTION_PA_FUNCTION_TEST = "com.hihonor.hwdetectrepair.PA_WIFIFEM_FUNCTION_TEST";

    /**
     * 包名广播使用的权限。
     */
    public static final String BROADCAST_PERMISSION = "com.hihonor.ddtTest.permission.MY_BROADCAST";

    /**
     * Android 私有权限，用以限制本应用相关广播的发送和接收对象
     */
    public static final String LOCAL_BROAD_CAST_PERMISSION = "com.hihonor.hwdetectrepair.BROADCAST_ACCESS";

    /**
     * Used together with PUSH_CONNECT_PKG by formMoreServiceIntent below; both target the same
     * external package.
     */
    public static final String MORE_SERVICE_ACTION = "com.hihonor.phoneservice.MORE_SERVICE";

    public static final String PUSH_CONNECT_PKG = "com.hihonor.phoneservice";

    /**
     * 仅作为用来获取本应用包名的成员变量，避免直接写死
     */
    public static final String DDT_PACKAGE_NAME = Constants.PACKAGE_NAME;

    /**
     * 本应用包名
     */
    public static final String PACKAGE_NAME = "com.hihonor.hwdetectrepair";

    /**
     * 微信包名
     */
    public static final String PACKAGENAME_WECHAT = "com.tencent.mm";

    /**
     * 返回值不定
     */
    public static final int FUNCTION_RETURN_DEFAULT = -1;

    /**
     * 函数返回值为1
     */
    public static final int FUNCTION_TRUE = 1;

    /**
     * 默认摄像头频率
     */
    public static final String DEFAULT_CAMERA_FREQ = "60hz";

    /**
     * 分隔符-在检测结果字符串中用到
     */
    public static final String JOINT_MARK = "-";

    /**
     * 传递交互检测项列表的键值
     */
    public static final String INTERACTION_DETECTION_LIST = "interactionList";

    /**
     * 传递交互项索引的键值
     */
    public static final String INTERACTION_DETECTION_INDEX = "interactionIndex";

    /**
     * 传递交互检测参数的键值
     */
    public static final String INTERACTION_DETECTION_BUNDLE = "interactionBundle";

    /**
     * 超时标识
     */
    public static final String TIME_OUT = "timeout";

    /**
     * HiView包名
     */
    public static final String HIVIEW = "com.huawei.hiview";

    /**
     * 命令
     */
    public static final short REQ_AUTO_STOPPLAYMUSIC = -74;
    /**
     * Command codes are negative shorts and all distinct; REQ_AUTO_CAMERAFLASHSET at -130 fits a
     * short but lies below the byte range of -128 to 127.
     */
    public static final short REQ_AUTO_PLAYMUSIC = -91;
    public static final short REQ_AUTO_STOPRECORD = -68;
    public static final short REQ_AUTO_SETSPEAKEROUTTYPE = -90;
    public static final short REQ_AUTO_SETMICINTYPE = -89;
    public static final short REQ_AUTO_CAMERAFLASHSET = -130;

    /**
     * Each service class name starts with the matching PACKAGE_NAME_ value plus ".", for example
     * "com.google.android.marvin.talkback" + ".TalkBackService", so each pair must change
     * together.
     */
    public static final String SERVICE_NAME_BJBYHD_SCREENREADER =
        "com.bjbyhd.screenreader_huawei.ScreenReaderService";
    public static final String SERVICE_NAME_GOOGLE_TALKBACK =
        "com.google.android.marvin.talkback.TalkBackService";

    public static final String PACKAGE_NAME_BJBYHD_SCREENREADER =
        "com.bjbyhd.screenreader_huawei";
    public static final String PACKAGE_NAME_GOOGLE_TALKBACK =
        "com.google.android.marvin.talkback";
    /**
     * Stands alone with no matching service class name in this class.
     */
    public static final String PACKAGE_NAME_GSF = "com.google.android.gsf";

    /**
     * These are actual speaker counts, unlike the SPEAKER_CONDITION codes above: the four-speaker
     * condition code is 2, while FOUR_SPEAKER_COUNT is 4.
     */
    public static final int ONE_SPEAKER_COUNT = 1;
    public static final int TWO_SPEAKER_COUNT = 2;
    public static final int FOUR_SPEAKER_COUNT = 4;

    // 声音常量
    public static final String PARAMETER_MASTER_MIC = "dualmic_type=masterMic";

    /**
     * All three share the "dualmic_type=" key and differ only in the value after "=".
     */
    public static final String PARAMETER_SECOND_MIC = "dualmic_type=secondMic";
    public static final String PARAMETER_DUAL_MIC = "dualmic_type=dualMic";

    // MMI音频测试参数
    public static final String PARAMETERS_AUDIO_OFF = "mmi_test=off";

    /**
     * Each value is a semicolon-separated list of key=value pairs that switches mmi_test on and
     * names one device; PARAMETERS_AUDIO_OFF carries only "mmi_test=off" with no device.
     */
    public static final String PARAMETERS_OUTPUT_SPEAKER
        = "mmi_test=on;output_device=speaker";
    public static final String PARAMETERS_OUTPUT_HEADPHONE
        = "mmi_test=on;output_device=headphone";

    public static final String PARAMETERS_INPUT_MAIN_MIC
        = "mmi_test=on;input_device=mainmic";
    /**
     * The slave variants add a "2" to the device value, "mainmic2" here and "submic2" below,
     * matching SLAVE_MAIN_MIC and SLAVE_AUXILIARY_MIC among the channel indices.
     */
    public static final String PARAMETERS_INPUT_SLAVE_MAIN_MIC
        = "mmi_test=on;input_device=mainmic2";// MainMic2
    public static final String PARAMETERS_INPUT_AUXILIARY_MIC
        = "mmi_test=on;input_device=submic";// AuxiliaryMic
    public static final String PARAMETERS_INPUT_SLAVE_AUXILIARY_MIC
        = "mmi_test=on;input_device=submic2";// AuxiliaryMic2
    public static final String PARAMETERS_INPUT_HEADSET_MIC
        = "mmi_test=on;input_device=hsmic";// HeadsetMic

    // adb socket命令前缀
    public static final String ADB_SOCKET_CMD_PREFIX_STRING = "DDT^";

    // 建立socket连接命令
    public static final String ADB_SOCKET_CMD_CREATE_CONNECTION_STRING
        = "REQ_CREATE_CONNECT";

    // 当前版本验证通知命令
    public static final String ADB_SOCKET_CMD_REQ_CLIENT_VERIFY
        = "REQ_CLIENT_VERIFY";

    // 用户在云平台主动点击OK进行测试
    public static final String ADB_SOCKET_CMD_REQ_START_TEST_STRING
        = "REQ_START_TEST";

    // 用户在云平台主动点击SEND进行结果发送
    public static final String ADB_SOCKET_CMD_REQ_TEST_FINISH_STRING
        = "REQ_TEST_FINISH";

    // 用户在云平台主动点击重启按钮
    public static final String ADB_SOCKET_CMD_REQ_RESTART_MODE
        = "REQ_RESTART_DEVICE";

    // 用户在云平台主动点击清空日志
    public static final String ADB_SOCKET_CMD_REQ_DELETE_LOG
        = "REQ_DELETE_LOG";
    // 用戶在云平台主動點擊獲取手机日誌
    public static final String ADB_SOCKET_CMD_REQ_GET_HIVIEW_LOG
        = "REQ_PHONE_LOG";

    // 用戶在云平台主动点击弹出需要清除ESIM卡中证书的提示通知
    public static final String ADB_SOCKET_CMD_REQ_NEED_CLEAR_ESIM_DATA
        = "REQ_NEED_CLEAR_ESIM_DATA";

    // 主动向云平台请求日志文件
    public static final String ADB_SOCKET_CMD_REQ_LOG_FILE_STRING
        = "REQ_LOG_FILE";

    // 用戶在云平台主动点击鼠标右键保存结果项
    public static final String ADB_SOCKET_CMD_REQ_RESULT_FILE_STRING
        = "REQ_RESULT_FILE";

    // 用戶在云平台主动点击鼠标右键保存捕获的相机OTP文件
    public static final String ADB_SOCKET_CMD_REQ_RESULT_CAMERA_OTP
        = "REQ_RESULT_CAMERA_OTP";

    // 用戶在云平台主动点击鼠标右键传送配置文件
    public static final String ADB_SOCKET_CMD_REQ_SEND_CONFIG_FILE_STRING
        = "REQ_SEND_CONFIG_FILE";

    // 用戶在云平台主动点击"产品名字"字段,向手机索要正确的产品名字值
    public static final String ADB_SOCKET_CMD_REQ_PRODUCT_NAME
        = "REQ_PRODUCT_NAME";

    // 用戶在云平台主动点击"平台名字"字段,向手机索要正确的平台名字值
    public static final String ADB_SOCKET_CMD_REQ_PLATFORM_NAME
        = "REQ_PLATFORM_NAME";

    // 用戶在云平台主动点击获取"PHONE_INFO"字段值,向手机索要正确的手机常见值
    public static final String ADB_SOCKET_CMD_REQ_PHONE_INFO
        = "REQ_PHONE_INFO";

    // 发送相机OTP的ID
    public static final String ADB_SOCKET_CMD_REQ_SEND_CAMERA_OTP_IDS
        = "REQ_SEND_CAMERA_OTP_IDS";

    // 请求模块相关的文件
    public static final String ADB_SOCKET_CMD_REQ_MODULE_FILE
        = "REQ_MODULE_FILE";

    // 发送测试模式
    public static final String ADB_SOCKET_CMD_REQ_SEND_TEST_MODE
        = "REQ_SEND_TESTMODE";

    // 发送建立wifi连接的ap热点信息
    public static final String ADB_SOCKET_CMD_REQ_SEND_WIFI_AP_INFO
        = "REQ_SEND_WIFI_AP_INFO";

    // 发送故障树文件
    public static final String ADB_SOCKET_CMD_REQ_SEND_FAULT_TREE_FILE
        = "REQ_SEND_FAULT_TREE_FILE";

    // 消息发送返回结果的标识
    public static final String ADB_SOCKET_CMD_OK_STRING = "..OK..";
    /**
     * Together with "..OK.." above, these are the two reply markers, each wrapped in two dots on
     * either side.
     */
    public static final String ADB_SOCKET_CMD_FAIL_STRING = "..FAIL..";

    // adb socket服务端口
    public static final int ADB_SERVER_PORT = 7100;

    // 服务消息：发送结果文件
    public static final int SERVICE_MSG_SEND_RESULT_FILE = 0;

    // 服务消息：发送检测中的项
    public static final int SERVICE_MSG_SEND_TESTING_ITEM = 1;

    // 检测项名称
    public static final String REAR_CAMERA_NAME = "rear_camera";
    /**
     * Item name values go by the string, not the constant name: LOAD_SPEAKER_NAME holds
     * "loud_speaker" and GPS_NAME holds "gps_mmi".
     */
    public static final String HALL_NAME = "hall";
    public static final String LOAD_SPEAKER_NAME = "loud_speaker";
    public static final String TELEPHONE_RECEIVER_NAME = "telephone_receiver";
    public static final String MICRO_PHONE_NAME = "micro_phone";
    public static final String FINGER_TOUCH_NAME = "finger_touch";
    public static final String FLASH_LIGHT_NAME = "flash_light";
    public static final String FRONT_CAMERA_NAME = "front_camera";
    public static final String VIBRATOR_NAME = "vibrator";
    public static final String KEYBOARD_NAME = "keyboard";
    public static final String GPS_NAME = "gps_mmi";
    public static final String FINGER_PRINT_NAME = "finger_print";
    public static final String NFC_NAME = "nfc";
    public static final String LCD_DISPLAY_NAME = "lcd_display";
    public static final String INDICATOR_LED_NAME = "indicator_led";
    /**
     * The only item name in camel case; the others here use lower case with underscores.
     */
    public static final String PICTURE_LOCATION_NAME = "PictureLocation";
    /**
     * The "_mmi" and plain variants of light and proximity are distinct names, and only the "_mmi"
     * ones are put in MANUAL_ITEM_NAMES.
     */
    public static final String LIGHT_MMI_NAME = "light_mmi";
    public static final String LIGHT_NAME = "light";
    public static final String PROXIMITY_MMI_NAME = "proximity_mmi";
    public static final String PROXIMITY_NAME = "proximity";
    /**
     * GRAVITY and SYSTEM_PERFORMANCE are item names that MANUAL_ITEM_NAMES does not include.
     */
    public static final String GRAVITY = "gravity";
    public static final String SYSTEM_PERFORMANCE = "system_performance";

    // 手机info信息
    public static final String COUNTRY_KEY = "countryCode";
    public static final String LANGUAGE_KEY = "langCode";
    /**
     * Names the preference store that holds the country and language codes under the two keys
     * above.
     */
    public static final String SHREDPREFERENCES_NAME = "languageConfig";

    public static final int COLLECTION_DEFAULT_CAPACITY = 10;
    /**
     * Computed once when the class is initialized, as the app data directory plus the separator
     * plus "hwdetectrepair", with no trailing separator; appending LOG_TEMP_DIR gives
     * ".../hwdetectrepair/logtemp/".
     */
    public static final String DEFAULT_LOG_FILE_DIR =
        CommonUtils.getAppDataDir(BaseApplication.getAppContext()) + File.separator
            + "hwdetectrepair";
    /**
     * Starts and ends with the separator, so it joins a directory path that lacks a trailing one
     * and lets a file name follow directly.
     */
    public static final String LOG_TEMP_DIR = File.separator + "logtemp" + File.separator;

    /**
     * Plain int codes from 0 to 3 rather than Android color values; the nested class holds only
     * these fields.
     */
    public static class Color {
        public static final int GREEN = 0;
        public static final int RED = 1;
        public static final int PURPLE = 2;
        public static final int YELLOW = 3;
    }

    public static final String STRING_M = "M";

    // 日志与数据文件路径
    public static final String FIELD_DETECT_LOG_ZIP_DIR =
        "/data/log/remote_debug/fielddetect/";
    public static final String FIELD_DETECT_LOG_ZIP_TOSERVER_DIR =
        "/data/log/remote_debug/hwdetectrepair/";
    public static final String TP_RANGE_RAW_DATA_FILE = "tp_range_raw_data.txt";
    public static final String TP_RANGE_CAPACITANCE_FILE
        = "tp_range_content.txt";

    // CPU type constants
    public static final String PLATFORM_MTK = "MTK";
    /**
     * PLATFORM_MTK, PLATFORM_HISI and PLATFORM_UNKNOWN equal the names of PlatformEnum constants,
     * but "QUALCOMM" is not one; the enum's counterpart is QCOMM.
     */
    public static final String PLATFORM_QUALCOMM = "QUALCOMM";
    public static final String PLATFORM_HISI = "HISI";
    public static final String PLATFORM_UNKNOWN = "UNKNOWN";

    /**
     * Computed at class initialization like DEFAULT_LOG_FILE_DIR, but joined with a literal "/"
     * instead of File.separator, and with no trailing slash.
     */
    public static final String SHARGED_PREFS_FILES_PATH =
        CommonUtils.getAppDataDir(BaseApplication.getAppContext())
            + "/shared_prefs";
    public static final String DB_DIR_NAME = "databases_repair";
    /**
     * A hard-coded absolute path whose package segment repeats PACKAGE_NAME and whose last segment
     * repeats DB_DIR_NAME; it is a literal, so it does not follow changes to either constant.
     */
    public static final String REPAIR_DB_RECORD_PATH =
        "/data/data/com.hihonor.hwdetectrepair/databases_repair";
    /**
     * Same value as NEGATIVE_COMMON_INT_VALUE_IN_DEFAULT, FUNCTION_RETURN_DEFAULT and
     * MIC_ID_DEFAULT.
     */
    public static final int NA = -1;
    public static final String FILE_PATH = "filePath";
    public static final String ERROR_MIC_EXTRA = "huawei_error_mic_exist";
    /**
     * Concatenating two constants is itself a constant expression, giving
     * "huawei_error_mic_exist=true"; DUAL_MIC_ENABLED likewise becomes "dualmic_enabled=true", in
     * the same key=value form as the audio parameters.
     */
    public static final String ERROR_MIC_ENABLED = ERROR_MIC_EXTRA + "=true";
    public static final String DUAL_MIC_EXTRA = "dualmic_enabled";
    public static final String DUAL_MIC_ENABLED = DUAL_MIC_EXTRA + "=true";

    // 智能运维共享日志
    public static final String LOG_COLLECT_SERVICE =
        "com.huawei.lcagent.service.LogCollectService";
    public static final String UPLOAD_LOG_INTENT =
        "com.huawei.lcagent.SUBUSER_UPLOAD_LOG";
    public static final String CAPTRURE_LOG_INTENT =
        "com.huawei.lcagent.SUBUSER_CAPTURE_LOG";
    /**
     * Plain string tags, distinct from the action strings above.
     */
    public static final String NFF_LOG_CAPTURE = "nff_log_capture";
    public static final String NFF_LOG_UPLOAD = "nff_log_upload";
    public static final String LTA_COMPRESS_FINISH = "ltaCompressFinish";

    // 日志文件大小限制
    public static final String MAX_FILE_SIZE_BYTES = "maxFileSizeBytes";
    public static final long MAX_FILE_SIZE = 52428800L;
    public static final String MAX_SINGLE_FILE_SIZE_BYTES = "maxSingleFileSizeBytes";
    /**
     * Equals 10 × 1024 × 1024 bytes, one fifth of MAX_FILE_SIZE, so five files at this single-file
     * limit reach the total limit exactly.
     */
    public static final long MAX_SINGLE_FILE_SIZE = 10485760L;

    public static final int DETECT_TYPE_NUM = 1;
    /**
     * Shares the app's own action prefix, unlike the external lcagent actions above.
     */
    public static final String FIELD_DIAGOSIS_LOG_GOT_ACTION =
        "com.hihonor.hwdetectrepair.HIVIEW_LOG_GOT";

    // 现场检测连接方式
    public static final int FIELDDETECT_CONNECT_TYPE_WIFIDONGLE = 0;
    public static final int FIELDDETECT_CONNECT_TYPE_WIFI = 1;

    // 输入长度定义
    public static final int SIMLIST_TOTLE_LENGTH = 2;

    /*
     * 图片和视频检测项字段定义
     */
    public static final String METRIC_ID = "metricId";
    public static final String MODULE_NAME = "ModuleName";
    public static final int METRICID_ONE = 401;
    public static final int METRICID_TWO = 402;

    /**
     * Conversion factors: 3600 is 60 × 60, so 2 hours gives 7200 seconds, and multiplying by
     * RATIO_SECOND_TO_MILLS gives 7,200,000 milliseconds.
     */
    public static final int RATIO_SECOND_TO_MILLS = 1000;
    public static final int RATIO_MIN_TO_SECOND = 60;
    public static final int RATIO_HOUR_TO_SECOND = 3600;

    public static final int REPAIR_TYPE_NUM = 3;

    /**
     * Camera type strings are case-sensitive labels; CAMERA_TYPE_OF_MAIN_SUB holds just "Sub",
     * distinct from "Sub-Aux" below.
     */
    public static final int CAMERA_DEFAULT_LIST_SIZE = 30;
    public static final int DIATEST_UPLOAD_SCHEDULE = 8;
    public static final String CAMERA_ID = "CameraId";
    public static final String CAMERA_TYPE_NAME = "CameraTypeName";
    public static final String CAMERA_MASK_ID = "MaskId";
    public static final String MULTIPLE_CAMERA_MAP = "MultipleCameraBean";
    public static final String CAMERA_TYPE_OF_MAIN = "Main";
    public static final String CAMERA_TYPE_OF_MAIN_SUB = "Sub";
    public static final String CAMERA_TYPE_OF_TELE = "Tele";
    public static final String CAMERA_TYPE_OF_WIDE = "Wide";
    public static final String CAMERA_TYPE_OF_MONOCHROME = "Mono";
    public static final String CAMERA_TYPE_OF_MICRO = "Micro";
    public static final String CAMERA_TYPE_OF_DEPTH = "Depth";
    /**
     * "Sub-Aux" contains the same "-" character as JOINT_MARK.
     */
    public static final String CAMERA_TYPE_OF_SUB_AUX_DEPTH = "Sub-Aux";
    public static final String CAMERA_TYPE_OF_CV = "CV";
    public static final String CAMERA_TYPE_OF_THREE_DIMENSIONAL = "3D";
    public static final String CAMERA_TIME_OF_FLIGHT = "TOF";
    public static final int DEFAULT_INTERACTION_LIST_SIZE = 5;

    // 将麦克风通道做多个常量定义
    public static final int MAIN_MIC = 0;
    public static final int SLAVE_MAIN_MIC = 1;
    public static final int AUXILIARY_MIC = 2;
    public static final int SLAVE_AUXILIARY_MIC = 3;
    public static final int HEADSET_MIC = 4;
    public static final int MIC_ID_DEFAULT = -1;

    /**
     * Speaker positions 0 and 1 are the main left and right and 2 and 3 the secondary pair, so a
     * four-speaker device uses indices 0 to 3, matching FOUR_SPEAKER_COUNT.
     */
    public static final int SEC_SPEAKER_LEFT = 2;
    public static final int SEC_SPEAKER_RIGHT = 3;
    public static final int MAIN_SPEAKER_LEFT = 0;
    public static final int MAIN_SPEAKER_RIGHT = 1;

    // 设置飞行模式关闭和打开
    public static final int SET_AIRPLANE_MODE_ON = 1;
    public static final int SET_AIRPLANE_MODE_OFF = 0;
    public static final int HW_DETECT_REPAIR = 2;

    // Android SDK版本号
    public static final int BUILD_VESION_L = 21;
    public static final int BUILD_VESION_M = 23;
    public static final int BUILD_VESION_N = 24;
    public static final int BUILD_VESION_O = 26;
    public static final int BUILD_VESION_P = 28;
    public static final int BUILD_VESION_Q = 29;

    public static final int START_CALIBRATION_REQUEST_CODE = 818005070;

    /**
     * Path fragments begin with "/" and have no trailing one, so they are appended to a directory
     * that lacks a trailing separator.
     */
    public static final String FILES_PATH = "/files";
    public static final String FONT_FAMILY_MEDIUM = "sans-serif-medium";
    /**
     * Copies File.separator, which is not a compile-time constant, so reading this field loads the
     * class and runs its initialization.
     */
    public static final String SEPARATOR = File.separator;
    public static final String SELF_SERVICE_RESULT_CACHE_PATH
        = "/upload_cache";
    /**
     * Ends with an underscore so that a suffix can follow directly to form the cache file name.
     */
    public static final String UPLOAD_CACHE_FILE_NAME_NODE =
        "selfservice_upload_cache_";
    /**
     * Works out to 5 × 1024 = 5120.
     */
    public static final int CACHE_FILE_MAX_SIZE = 5 * 1024;
    // 存储结果数据的 xml 字符串容量
    public static final int XML_STRING_CAPACITY = 1000;
    // 缓存文件最大个数
    public static final int MAX_CACHE_FILE_COUNT = 10;
    /**
     * TRUE and FALSE are strings, not booleans, for comparison with text values.
     */
    public static final String CHARGE = "charge";
    public static final String EMPTY_STRING = "";
    public static final String TRUE = "true";
    public static final String FALSE = "false";

    public static final String CALL = "call";
    public static final String WIFI = "wifi";

    /**
     * A compile-time constant, so callers compiled against it inline false, and changing it
     * requires recompiling them.
     */
    public static final boolean IS_TEST_FROM_NFF = false;

    public static final int SN_LENGTH = 16;
    private static final int DEFAULT_SIZE = 128;
    /**
     * The final modifier fixes only the reference; the list itself is an ordinary ArrayList filled
     * in the static block below.
     */
    public static final List<String> MANUAL_ITEM_NAMES = new ArrayList<>();

    static {
        MANUAL_ITEM_NAMES.add(LOAD_SPEAKER_NAME);
        MANUAL_ITEM_NAMES.add(TELEPHONE_RECEIVER_NAME);
        MANUAL_ITEM_NAMES.add(MICRO_PHONE_NAME);
        MANUAL_ITEM_NAMES.add(FINGER_TOUCH_NAME);
        MANUAL_ITEM_NAMES.add(FLASH_LIGHT_NAME);
        MANUAL_ITEM_NAMES.add(VIBRATOR_NAME);
        // Front camera is added before rear camera, the reverse of their declaration order above.
        MANUAL_ITEM_NAMES.add(FRONT_CAMERA_NAME);
        MANUAL_ITEM_NAMES.add(REAR_CAMERA_NAME);
        MANUAL_ITEM_NAMES.add(PICTURE_LOCATION_NAME);
        MANUAL_ITEM_NAMES.add(GPS_NAME);
        MANUAL_ITEM_NAMES.add(FINGER_PRINT_NAME);
        MANUAL_ITEM_NAMES.add(PROXIMITY_MMI_NAME);
        MANUAL_ITEM_NAMES.add(LIGHT_MMI_NAME);
        MANUAL_ITEM_NAMES.add(HALL_NAME);
        MANUAL_ITEM_NAMES.add(KEYBOARD_NAME);
        MANUAL_ITEM_NAMES.add(LCD_DISPLAY_NAME);
        MANUAL_ITEM_NAMES.add(NFC_NAME);
        MANUAL_ITEM_NAMES.add(INDICATOR_LED_NAME);
        // From here the names are literals, so renaming an item means editing the text here as
        // well.
        MANUAL_ITEM_NAMES.add("charging");
        MANUAL_ITEM_NAMES.add("earphone");
        MANUAL_ITEM_NAMES.add("PictureDamaged");
        MANUAL_ITEM_NAMES.add("GalleryDelete");
        MANUAL_ITEM_NAMES.add("PictureIncrease");
        MANUAL_ITEM_NAMES.add("VideoPlay");
    }

    public static final int MIN_DSM_DOWNFAIL_COUNT = 4;
    public static final int MIN_FEM_ERR_COUNT = 15;
    public static final int MIN_PCIELINKFAIL_COUNT = 12;
    public static final int MIN_1103BUCK_COUNT = 3;
    public static final int MIN_1103HALT_COUNT = 10;
    public static final int MIN_TOTAL_RATE = 80;

    /**
     * The private constructor prevents instances; everything is reached statically.
     */
    private Constants() {}

    /**
     * make Intent
     * @return intent
     */
    public static Intent formMoreServiceIntent() {
        Intent intent = new Intent();
        // Sets the action and limits resolution to components of the PUSH_CONNECT_PKG package.
        intent.setAction(MORE_SERVICE_ACTION);
        intent.setPackage(PUSH_CONNECT_PKG);
        return intent;
    }

    /**
     * 平台类型
     */
    public enum PlatformEnum {
        /**
         * platform
         */
        HISIK3V3PLUS, HISIK3V3, HISIV8R2,
        /**
         * platform
         */
        QCOMM8909, QCOMM8916, QCOMM8939,
        /**
         * platform
         */
        HISIK3V5, HISIK3V6, HISIK3V7,
        /**
         * platform
         */
        QCOMM, HISI, MTK, UNKNOWN,
    }
}
