/*
 * Holds the keys of self-detection items and groups them into constant lists, one per detection
 * scope. Each init method passes one list to resetResultSaver on the saver that
 * DetectResultSaverFactory returns for 0. A caller picks the scope by choosing which init method
 * to call. The public keys name system and hardware checks, while the private task names appear
 * only in the SIM, signal, call and data-service lists. No mutable state is kept here, and the
 * class cannot be instantiated.
 */
package com.hihonor.hwdetectrepair.utils;

import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

import java.util.Arrays;

public class SelfDetectionTestItem {
    private static final String TAG = "SelfDetectionTestItem";

    // 系统信息
    public static final String JANK_CHECK = "performance";
    public static final String STABILITY_CHECK = "LogDiagnostic";
    public static final String THIRDPARTYAPP_TEST = "ThirdPartyApp";
    public static final String ROOT_TEST = "RootStatus";
    public static final String UPGRADE_TEST = "upgrade";

    // 管理电量
    public static final String FILL_APK_CHECK = "filling";
    public static final String LAT_CHECK = "lat";

    // 管理散热
    public static final String TEMPERATURE_CHECK = "temperature";

    // 电池状态
    public static final String BATTERY_QUALITY_CHECK = "battery_health_status";

    // 耗电超标
    public static final String CONSUMPTION_CHECK = "consumption";

    // 仪器电流
    public static final String INSTRUMENTS_CURRENT = "charging_exception";

    // 存储详细信息
    public static final String SD_TEST = "storage";

    // 通信
    public static final String COMMUNICATION_NETWORK_TEST = "networkSignal";
    public static final String COMMUNICATION_SIM_TEST = "sim";
    public static final String COMMUNICATION_CALL_TEST = "call";
    public static final String COMMUNICATION_DATA_TEST = "gprs";

    // 网络
    public static final String WIFI_TEST = "wifi";

    // 蓝牙
    public static final String BT_TEST = "bt";

    // 定位
    public static final String GPS_TEST = "gps";

    // 传感器
    public static final String GRAVITY_SENSOR = "gravity_sensor";
    public static final String GYROSCOPE_SENSOR_TEST = "gyroscope";
    public static final String APPROACH_SENSOR_TEST = "proximity_sensor";
    public static final String COMPASS_SENSOR_TEST = "compass";
    public static final String LIGHT_SENSOR_TEST = "light_sensor";
    public static final String HALL_SENSOR = "hall";

    // 指纹
    public static final String FINGERPRINT_TEST = "finger_print";

    // 带屏显设备
    public static final String MLCD_DISPLAY_TEST = "lcd_display";


    // 前摄像头
    public static final String FRONT_CAMERA_TEST = "front_camera";

    // 后摄像头
    public static final String REAR_CAMERA_TEST = "rear_camera";

    // 指示灯
    public static final String INDICATORLED_TEST = "indicator_led";

    // 闪光灯
    public static final String FLASH_LIGHT_TEST = "flashlight";

    // 马达
    public static final String VIBRATOR_TEST = "vibrator";

    // 音量键
    public static final String DMD_TEST = "dmd";

    // nfc
    public static final String NFC_TEST = "nfc";

    // MIC
    public static final String MIC_LOOP_TEST = "micro_phone";

    // 屏幕
    public static final String FINGER_TOUCH_OPTIMIZED_TEST = "tp";

    // 键盘
    public static final String KEY_BOARD_TEST = "keyboard";

    // 扬声器
    public static final String SPECKER_TEST = "speaker";

    // 听筒
    public static final String RECEIVER_TEST = "receiver";

    private SelfDetectionTestItem() {
    }
    /**
     * These task names sit beside the sim key in the SIM, signal, call and data-service lists, so
     * a saver reset with one of those lists receives both kinds of names.
     */
    private static final String APN_TEST = "ApnDetectionTask";

    private static final String SIM_STATE_TEST = "SimStateDetectionTask";

    private static final String SIGNAL_TEST = "SignalDetectionTask";

    private static final String SIM_AGING_TEST = "SimAgingDetectionTask";

    private static final String HISTORY_CALL_TEST = "HistoryCallDetectionTask";

    private static final String NETWORK_CONNECT_TEST = "NetworkConnectDetectionTask";

    private static final String NETWORK_SET_TEST = "NetworkSetDetectionTask";

    private static final String SIM_ABRASION_TEST = "SimAbrasionDetectionTask";

    private static final String CALL_SET_TEST = "CallSetDetectionTask";

    private static final String REAL_TIME_CALL_TEST = "RealTimeCallDetectionTask";

    private static final String SIM_FILE_TEST = "SimFileDetectionTask";

    private static final String RF_HARD_WARE_TEST = "RfHardWareDetectionTask";

    private static final String APP_NETWORK_TEST = "AppNetworkDetectionTask";

    private static final String BACK_GROUND_NETWORK_TEST = "BackgroundNetworkDetectionTask";

    /**
     * The system, communication, power and hardware lists are joined here in that order, 34 keys
     * in all. The first layer ends at lcd_display, and the second layer holds the remaining 13
     * hardware keys. A key added to one of those four lists but not here is left out of
     * initAllItems.
     */
    private static final String[] SELF_DETEION_ITEMS = {
            // first layer
            JANK_CHECK,
            STABILITY_CHECK,
            THIRDPARTYAPP_TEST,
            ROOT_TEST,
            UPGRADE_TEST,
            COMMUNICATION_DATA_TEST,
            COMMUNICATION_NETWORK_TEST,
            COMMUNICATION_CALL_TEST,
            COMMUNICATION_SIM_TEST,
            CONSUMPTION_CHECK,
            TEMPERATURE_CHECK,
            BATTERY_QUALITY_CHECK,
            INSTRUMENTS_CURRENT,
            WIFI_TEST,
            BT_TEST,
            GPS_TEST,
            GRAVITY_SENSOR,
            SPECKER_TEST,
            RECEIVER_TEST,
            MIC_LOOP_TEST,
            MLCD_DISPLAY_TEST,
            // second layer
            FLASH_LIGHT_TEST,
            VIBRATOR_TEST,
            NFC_TEST,
            FINGER_TOUCH_OPTIMIZED_TEST,
            KEY_BOARD_TEST,
            FINGERPRINT_TEST,
            INDICATORLED_TEST,
            APPROACH_SENSOR_TEST,
            LIGHT_SENSOR_TEST,
            GYROSCOPE_SENSOR_TEST,
            COMPASS_SENSOR_TEST,
            FRONT_CAMERA_TEST,
            REAR_CAMERA_TEST
    };

    // 系统信息
    private static final String[] SELF_DETECTION_SYSTEM_ITEMS = {
            JANK_CHECK,
            STABILITY_CHECK,
            THIRDPARTYAPP_TEST,
            ROOT_TEST,
            UPGRADE_TEST
    };

    // 通信
    private static final String[] SELF_DETECTION_COMMUNICATION_ITEMS = {
            COMMUNICATION_DATA_TEST,
            COMMUNICATION_NETWORK_TEST,
            COMMUNICATION_CALL_TEST,
            COMMUNICATION_SIM_TEST
    };

    // sim卡信息
    private static final String[] SELF_DETECTION_SIM_ITEMS = {
            COMMUNICATION_SIM_TEST,
            SIM_ABRASION_TEST,
            SIM_AGING_TEST,
            SIM_FILE_TEST,
            SIM_STATE_TEST
    };

    // 信号
    private static final String[] SELF_DETECTION_SIGNAL_ITEMS = {
            COMMUNICATION_SIM_TEST,
            RF_HARD_WARE_TEST,
            SIGNAL_TEST,
            APN_TEST,
            NETWORK_SET_TEST
    };

    // 通话
    private static final String[] SELF_DETECTION_CALL_ITEMS = {
            COMMUNICATION_SIM_TEST,
            RF_HARD_WARE_TEST,
            SIGNAL_TEST,
            CALL_SET_TEST,
            REAL_TIME_CALL_TEST,
            HISTORY_CALL_TEST
    };

    // 数据业务
    private static final String[] SELF_DETECTION_GPRS_ITEMS = {
            COMMUNICATION_SIM_TEST,
            RF_HARD_WARE_TEST,
            SIGNAL_TEST,
            APN_TEST,
            NETWORK_CONNECT_TEST,
            NETWORK_SET_TEST,
            APP_NETWORK_TEST,
            BACK_GROUND_NETWORK_TEST
    };

    // 功耗 无APP消息
    private static final String[] SELF_DETECTION_POWER_ITEMS = {
            CONSUMPTION_CHECK,
            TEMPERATURE_CHECK,
            BATTERY_QUALITY_CHECK,
            INSTRUMENTS_CURRENT
    };

    // 硬件
    private static final String[] SELF_DETECTION_HARDWARE_ITEMS = {
            WIFI_TEST,
            BT_TEST,
            GPS_TEST,
            GRAVITY_SENSOR,
            SPECKER_TEST,
            RECEIVER_TEST,
            MIC_LOOP_TEST,
            MLCD_DISPLAY_TEST,
            FLASH_LIGHT_TEST,
            VIBRATOR_TEST,
            NFC_TEST,
            FINGER_TOUCH_OPTIMIZED_TEST,
            KEY_BOARD_TEST,
            FINGERPRINT_TEST,
            INDICATORLED_TEST,
            APPROACH_SENSOR_TEST,
            LIGHT_SENSOR_TEST,
            GYROSCOPE_SENSOR_TEST,
            COMPASS_SENSOR_TEST,
            FRONT_CAMERA_TEST,
            REAR_CAMERA_TEST
    };

    /**
     * Arrays.asList gives a fixed-size view backed by the static array. The saver cannot add to or
     * remove from it, and a set on it would change the constant for every later call.
     */
    public static void initAllItems() {
        DetectResultSaverFactory.getDetectResultSaver(0)
                .resetResultSaver(Arrays.asList(SELF_DETEION_ITEMS));
    }

    /**
     * System scope: the five keys from performance through upgrade.
     */
    public static void initSystemItems() {
        DetectResultSaverFactory.getDetectResultSaver(0)
                .resetResultSaver(Arrays.asList(SELF_DETECTION_SYSTEM_ITEMS));
    }

    /**
     * Communication scope: the four keys gprs, networkSignal, call and sim.
     */
    public static void initCommunicationItems() {
        DetectResultSaverFactory.getDetectResultSaver(0)
                .resetResultSaver(Arrays.asList(SELF_DETECTION_COMMUNICATION_ITEMS));
    }

    /**
     * SIM scope: the sim key plus four SIM task names, five entries.
     */
    public static void initSimItems() {
        DetectResultSaverFactory.getDetectResultSaver(0)
                .resetResultSaver(Arrays.asList(SELF_DETECTION_SIM_ITEMS));
    }

    /**
     * App-message scope uses one literal key that no constant here holds, so it has no counterpart
     * in SELF_DETEION_ITEMS.
     */
    public static void initAppMsgItems() {
        DetectResultSaverFactory.getDetectResultSaver(0)
                .resetResultSaver(Arrays.asList(new String[] {"app_message"}));
    }

    /**
     * Signal scope: sim, the RF hardware and signal tasks, then the APN and network-setting tasks.
     */
    public static void initSignalItems() {
        DetectResultSaverFactory.getDetectResultSaver(0)
                .resetResultSaver(Arrays.asList(SELF_DETECTION_SIGNAL_ITEMS));
    }

    /**
     * Call scope: the first three signal entries, then the call-setting, real-time-call and
     * call-history tasks, six entries.
     */
    public static void initCallItems() {
        DetectResultSaverFactory.getDetectResultSaver(0)
                .resetResultSaver(Arrays.asList(SELF_DETECTION_CALL_ITEMS));
    }

    /**
     * Data-service scope, the largest task list at eight entries, adds the network-connect,
     * app-network and background-network tasks to the five signal entries.
     */
    public static void initGprsItems() {
        DetectResultSaverFactory.getDetectResultSaver(0)
                .resetResultSaver(Arrays.asList(SELF_DETECTION_GPRS_ITEMS));
    }

    /**
     * Power scope: the consumption, temperature, battery health and charging_exception keys.
     */
    public static void initPowerItems() {
        DetectResultSaverFactory.getDetectResultSaver(0)
                .resetResultSaver(Arrays.asList(SELF_DETECTION_POWER_ITEMS));
    }

    /**
     * Hardware scope: all 21 hardware keys, the eight first-layer ones from wifi to lcd_display
     * followed by the 13 second-layer ones.
     */
    public static void initHardwareItems() {
        DetectResultSaverFactory.getDetectResultSaver(0)
                .resetResultSaver(Arrays.asList(SELF_DETECTION_HARDWARE_ITEMS));
    }
}
