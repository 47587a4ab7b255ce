/*
 * Keeps a static lookup table from numeric fault ID strings to repair ID strings naming a setting
 * repair. initRepairMap empties the shared HashMap and fills it with 30 entries, the first 17
 * itself and the remaining 13 through addOtherMap. getRepairId then reads the table. The table is
 * empty until initRepairMap runs, so every lookup before that returns null. Several fault IDs can
 * point at the same repair ID, so the table is many-to-one and cannot be inverted safely.
 */
package com.hihonor.hwdetectrepair.commonlibrary.saveresult;

import java.util.HashMap;
import java.util.Map;

/**
 * Maintains the mapping relationship between FaultId and RepairId.
 *
 */
public class RepairIdMap {
    /**
     * Repair ID for fault 847001003, placed in the table by initRepairMap.
     */
    private static final String APP_DATA_ACESS_BACKGROUP_DATA =
        "REPAIR_SETTING_NETWORKED_APPS_SWITCH_ON";

    // 省电模式关闭
    private static final String APP_POWER_SAVEING_DATA =
        "REPAIR_SETTING_BATTSAVE_SWITCH_OFF";

    // APP节能模式
    private static final String APP_BATTERY_OPTIMIZATIONS_DATA =
        "REPAIR_SETTING_IGNORE_BATTERY_OPTIMISATION_SWITCH";

    // APP计量网络数据访问
    private static final String APP_METTERED_NET_ACCESS_DATA =
        "REPAIR_SETTING_DATA_SAVER_APPS_SWITCH_ON";

    // 关联启动(管理)
    private static final String APP_AUTO_START_MANAGER_DATA =
        "REPAIR_SETTING_LAUNCH_APPS_SWITCH_OFF";

    // 推送小通知
    private static final String APP_NOTIFICAION_ENABLE_DATA =
        "REPAIR_SETTING_ALLOW_NOTIFICATIONS_SWITCH_ON";

    /**
     * Repair ID for fault 847001009.
     */
    private static final String APP_NOTIFICAION_PULES_DATA =
        "REPAIR_SETTING_NOTEBARLIGHT_SWITCH_ON";

    /**
     * Repair ID for fault 802001012.
     */
    private static final String ZOOM_ENABLE_DATA =
        "REPAIR_SETTING_MAGINFICATION_SWITCH_OFF";

    /**
     * Repair ID for fault 803004001.
     */
    private static final String DT_AUTO_BRIGHTNESS_OFF_DATA =
        "REPAIR_SETTING_AUTOLIGHT_SWITCH_ON";

    // 色彩矫正
    private static final String DALTONIZER_DATA =
        "REPAIR_SETTING_COLORCORRECTION_SWITCH_OFF";

    /**
     * Repair ID for fault 847001002.
     */
    private static final String APP_WIFI_TO_PDP_AUTO_DATA =
        "REPAIR_SETTING_WLAN_UNAVAILABLE_VALUE2";

    // 在休眠状态下保持WLAN连接
    private static final String DT_WIFI_ALWAYS_CONNECTION_DATA =
        "REPAIR_SETTING_WIFI_SWITCH_OFF";

    // 个人热点
    private static final String DT_WIFI_HOT_OPEN_DATA =
        "REPAIR_SETTING_HOTSPOT_SWITCH_OFF";

    // 蓝牙
    private static final String DT_BT_OPEN_DATA =
        "REPAIR_SETTING_BLUETOOTH_SWITCH_OFF";

    // Bluetooth did not turn on during the detection
    private static final String BT_OPEN_FAIL_DATA =
        "REPAIR_SETTING_BLUETOOTH_SWITCH_ON";

    // onceclean
    private static final String FAT_ID_STR_802001015 = "802001015";

    /**
     * Repair ID paired with FAT_ID_STR_802001015, the one fault ID that is held in a constant
     * instead of an inline literal.
     */
    private static final String FAT_ID_STR_802001015_DATA =
        "REPAIR_SETTING_NOTIFICATIONS_CLEAR_SINGLE";

    /**
     * Repair ID for fault 847001012, added by addOtherMap.
     */
    private static final String APP_RINGTONG_NUMBER_REPAIR_ID =
            "REPAIR_SETTING_SOUND";

    // 勿扰模式
    private static final String APP_MESSAGE_DO_NOT_DISTURB_REPAIR_ID =
            "REPAIR_SETTING_NOT_DISTURB_OFF";

    // APP_WIFI_SLEEP_POLICY_9.X_REPAIR_ID 待机策略
    private static final String APP_WIFI_SLEEP_POLICY_9_X_REPAIR_ID =
            "APP_WIFI_SLEEP_POLICY_9_X_REPAIR_ON";

    // 息屏通知
    private static final String FAULT_ID_CLOSE_SCREEN_NOTIFY_REPAIR_ID =
        "REPAIR_ID_CLOSE_SCREEN_NOTIFY_VALUE1";

    // 智能息屏通知
    private static final String FAULT_ID_INTELLECT_CLOSE_SCREEN_NOTIFY_REPAIR_ID =
        "REPAIR_ID_INTELLECT_CLOSE_SCREEN_NOTIFY_OFF";

    // 新消息静音
    private static final String REPAIR_ID_NEW_MSG_SILENT =
        "REPAIR_ID_NEW_MSG_SILENT_OFF";

    // 新消息通知横幅
    private static final String REPAIR_ID_NEW_MSG_BANNER =
        "REPAIR_ID_NEW_MSG_BANNER_ON";

    // 新消息震动提醒
    private static final String REPAIR_ID_NEW_MSG_VIBRATE =
        "REPAIR_ID_NEW_MSG_VIBRATE_ON";

    // 新消息锁屏通知
    private static final String REPAIR_ID_NEW_MSG_LOCK_SCREEN =
        "REPAIR_ID_NEW_MSG_LOCK_SCREEN_ON";

    // 来电静音
    private static final String REPAIR_ID_CALL_MSG_SILENT =
        "REPAIR_ID_CALL_MSG_SILENT_OFF";

    // 来电通知横幅
    private static final String REPAIR_ID_CALL_MSG_BANNER =
        "REPAIR_ID_CALL_MSG_BANNER_ON";

    // 来电震动提醒
    private static final String REPAIR_ID_CALL_MSG_VIBRATE =
        "REPAIR_ID_CALL_MSG_VIBRATE_ON";

    // 来电锁屏通知
    private static final String REPAIR_ID_CALL_MSG_LOCK_SCREEN =
        "REPAIR_ID_CALL_MSG_LOCK_SCREEN_ON";

    // 完整maps容量 128
    private static final int DEFAULT_SIZE = 128;

    /**
     * One map shared by every caller of this class. A capacity of 128 with HashMap's default load
     * factor of 0.75 gives a resize threshold of 96, well above the 30 entries that are put, so
     * filling it never triggers a rehash.
     */
    private static final Map<String, String> REPAIR_MAP = new HashMap<>(DEFAULT_SIZE);

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private RepairIdMap() {
    }

    /**
     * Maps fault IDs to repair IDs.
     */
    public static void initRepairMap() {
        // Clearing first makes repeated calls rebuild exactly the same 30 entries and not keep
        // anything put in between.
        REPAIR_MAP.clear();
        REPAIR_MAP.put("847001007", APP_METTERED_NET_ACCESS_DATA);
        REPAIR_MAP.put("847001002", APP_WIFI_TO_PDP_AUTO_DATA);
        REPAIR_MAP.put("847001004", APP_BATTERY_OPTIMIZATIONS_DATA);
        REPAIR_MAP.put("847001008", APP_AUTO_START_MANAGER_DATA);
        REPAIR_MAP.put("847001010", APP_NOTIFICAION_ENABLE_DATA);
        REPAIR_MAP.put("802001012", ZOOM_ENABLE_DATA);
        REPAIR_MAP.put("802001013", DALTONIZER_DATA);
        REPAIR_MAP.put(FAT_ID_STR_802001015, FAT_ID_STR_802001015_DATA);
        REPAIR_MAP.put("847001003", APP_DATA_ACESS_BACKGROUP_DATA);
        REPAIR_MAP.put("847001006", APP_POWER_SAVEING_DATA);
        // 847001006 and 847001074 both map to the power-saving repair ID, so one repair ID can
        // answer two faults.
        REPAIR_MAP.put("847001074", APP_POWER_SAVEING_DATA);
        REPAIR_MAP.put("847001009", APP_NOTIFICAION_PULES_DATA);
        REPAIR_MAP.put("803004002", DT_WIFI_ALWAYS_CONNECTION_DATA);
        REPAIR_MAP.put("803004004", DT_WIFI_HOT_OPEN_DATA);
        REPAIR_MAP.put("803004012", DT_BT_OPEN_DATA);
        // Fault 833001001 maps to the Bluetooth switch-on repair ID, while fault 803004012 maps to
        // the switch-off one, so the two faults lead to opposite repairs.
        REPAIR_MAP.put("833001001", BT_OPEN_FAIL_DATA);
        REPAIR_MAP.put("803004001", DT_AUTO_BRIGHTNESS_OFF_DATA);
        // The remaining 13 entries are added after the clear. Calling addOtherMap on its own would
        // add them without clearing.
        addOtherMap();
    }

    /**
     * Only called from initRepairMap. It puts fault IDs 847001012 through 847001073 into the
     * table; none of them overlaps an earlier key.
     */
    private static void addOtherMap() {
        REPAIR_MAP.put("847001012", APP_RINGTONG_NUMBER_REPAIR_ID);
        REPAIR_MAP.put("847001014", APP_MESSAGE_DO_NOT_DISTURB_REPAIR_ID);
        REPAIR_MAP.put("847001017", APP_WIFI_SLEEP_POLICY_9_X_REPAIR_ID);
        REPAIR_MAP.put("847001062", FAULT_ID_CLOSE_SCREEN_NOTIFY_REPAIR_ID);
        REPAIR_MAP.put("847001063", FAULT_ID_INTELLECT_CLOSE_SCREEN_NOTIFY_REPAIR_ID);
        REPAIR_MAP.put("847001066", REPAIR_ID_NEW_MSG_SILENT);
        REPAIR_MAP.put("847001067", REPAIR_ID_NEW_MSG_BANNER);
        REPAIR_MAP.put("847001068", REPAIR_ID_NEW_MSG_VIBRATE);
        REPAIR_MAP.put("847001069", REPAIR_ID_NEW_MSG_LOCK_SCREEN);
        REPAIR_MAP.put("847001070", REPAIR_ID_CALL_MSG_SILENT);
        REPAIR_MAP.put("847001071", REPAIR_ID_CALL_MSG_BANNER);
        REPAIR_MAP.put("847001072", REPAIR_ID_CALL_MSG_VIBRATE);
        REPAIR_MAP.put("847001073", REPAIR_ID_CALL_MSG_LOCK_SCREEN);
    }

    /**
     * Obtains the repairId.
     *
     * @param faultId error code
     * @return repairId
     */
    public static String getRepairId(String faultId) {
        // Plain HashMap lookup. It returns null for an unknown ID, for a null faultId (no null key
        // is ever put) and for every ID before initRepairMap has run. Example: "847001074" gives
        // "REPAIR_SETTING_BATTSAVE_SWITCH_OFF".
        return REPAIR_MAP.get(faultId);
    }
}
