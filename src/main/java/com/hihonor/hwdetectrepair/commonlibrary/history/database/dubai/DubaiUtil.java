/*
 * Static helpers and constants for reading the DUBAI power database: exception type ids, file and
 * directory paths, table names grouped into lists, cursor readers that fall back to a default
 * value, checks on lists of app type ids, and a night-hour test. The cursor readers return the
 * caller's default instead of failing when a column is absent from the schema. isDuringNight is
 * the filter DubaiRearrange applies to pick its night rows.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * dubai数据库查询工具类.
 */
public class DubaiUtil {
    /**
     * 异常类型: 无异常type_id.
     */
    public static final int EXCEPTION_NONE = 0;

    /**
     * 异常类型: 夜间异常type_id.
     */
    public static final int EXCEPTION_NIGHT = 1;

    /**
     * 异常类型: 息屏异常type_id.
     */
    public static final int EXCEPTION_SCREEN_OFF = 2;

    /**
     * 异常类型: 亮屏异常type_id.
     */
    public static final int EXCEPTION_SCREEN_ON = 3;

    /**
     * 异常类型: 夜间NFF异常type_id.
     */
    public static final int EXCEPTION_NIGHT_NFF = 4;

    /**
     * 异常类型: 亮屏NFF异常type_id.
     */
    public static final int EXCEPTION_SCREEN_ON_NFF = 5;

    /**
     * 异常类型: 息屏NFF异常type_id.
     */
    public static final int EXCEPTION_SCREEN_OFF_NFF = 6;

    /**
     * dubai文件名.
     */
    public static final String DUBAI_FILE_NAME = "dubai";

    /**
     * thermal文件名.
     */
    public static final String THERMAL_FILE_NAME = "thermal_trace";

    /**
     * 默认查询数据库的size.
     */
    public static final int DEFAULT_SIZE = 16;

    /**
     * 默认dubai文件路径.
     */
    public static final String CURRENT_DUBAI_PATH = "/data/log/dubai/" + DUBAI_FILE_NAME + ".db";

    /**
     * 温度查询历史文件路径.
     */
    public static final String HISTORY_THERMAL_PATH = "/data/log/thermal";

    /**
     * 温度查询历史文件path.
     */
    public static final String HISTORY_THERMAL_PATH_TODAY =
        "/data/user_de/0/com.huawei.powergenie/databases/thermal_trace.db";

    /**
     * Table name constant; none of the grouped lists below contains it.
     */
    public static final String HIGH_THERMAL_INFO = "high_thermal_info_tab";

    /**
     * Directory holding the dubai.db file named by CURRENT_DUBAI_PATH; the dump constant below is
     * a subdirectory of it.
     */
    public static final String HISTORY_DUBAI_PATH = "/data/log/dubai";

    public static final String HISTORY_DUBAI_DUMP_PATH = "/data/log/dubai/dump";

    /**
     * 温度查询历史文件path.
     */
    public static final String HISTORY_THERMAL_PATH_TODAY_REPAIRMODE =
        "/data/user_de/127/com.huawei.powergenie/databases/thermal_trace.db";

    /**
     * Log tag shared by every warning and error in this class.
     */
    private static final String TAG = "DubaiUtil";

    /**
     * HOURLY_APPLICATIONS_ACCOUNTING表.
     */
    private static final String HOURLY_APPLICATIONS_ACCOUNTING = "hourly_applications_accounting";

    /**
     * HOURLY_COMPONENT_BATTERY表.
     */
    private static final String HOURLY_COMPONENT_BATTERY = "hourly_component_battery";

    /**
     * RAW_BATTERY_STATE表名.
     */
    private static final String RAW_BATTERY_STATE = "raw_battery_state";

    /**
     * RAW_APP_TYPE表.
     */
    private static final String RAW_APP_TYPE = "raw_app_type";

    /**
     * RAW_THERMAL_HEAT_SCENE表.
     */
    private static final String RAW_THERMAL_HEAT_SCENE = "raw_thermal_heat_scene";

    /**
     * DETAILED_COMPONENT_WIFI_AP表.
     */
    private static final String DETAILED_COMPONENT_WIFI_AP = "detailed_component_wifi_ap";

    /**
     * RAW_FORWARD_POWER_SAVING_MODE表.
     */
    private static final String RAW_FORWARD_POWER_SAVING_MODE = "raw_forward_power_saving_mode";

    /**
     * DAILY_MISS_DATA表.
     */
    private static final String DAILY_MISS_DATA = "daily_misc_data";

    /**
     * DEBUG_ABNORMAL_POWER_OFF_LEAK表.
     */
    private static final String DEBUG_ABNORMAL_POWER_OFF_LEAK = "debug_abnormal_power_off_leak";

    /**
     * DEBUG_ABNORMAL_CPU表.
     */
    private static final String DEBUG_ABNORMAL_CPU = "debug_abnormal_cpu";

    /**
     * DETAILED_SYSTEM_SUSPEND表.
     */
    private static final String DETAILED_SYSTEM_SUSPEND = "detailed_system_suspend";

    /**
     * RAW_BATTERY_SLEEP_CURRENT表.
     */
    private static final String RAW_BATTERY_SLEEP_CURRENT = "raw_battery_sleep_current";

    /**
     * DETAILED_COMPONENT_BATTERY表.
     */
    private static final String DETAILED_COMPONENT_BATTERY = "detailed_component_battery";

    /**
     * DETAILED_APPLICATIONS_DISPLAY表.
     */
    private static final String DETAILED_APPLICATIONS_DISPLAY = "detailed_applications_display";

    /**
     * RAW_BACKWARD_SCREEN_BRIGTHNESS表.
     */
    private static final String RAW_BACKWARD_SCREEN_BRIGTHNESS = "raw_backward_screen_brightness";

    /**
     * DETAILED_APPLICATIONS_MODEM_DATA表.
     */
    private static final String DETAILED_APPLICATIONS_MODEM_DATA = "detailed_applications_modem_data";

    /**
     * DETAILED_APPLICATIONS_WIFI_DATA表.
     */
    private static final String DETAILED_APPLICATIONS_WIFI_DATA = "detailed_applications_wifi_data";

    /**
     * RAW_FORWARD_AUDIO_VOLUME表.
     */
    private static final String RAW_FORWARD_AUDIO_VOLUME = "raw_forward_audio_volume";

    /**
     * DETAILED_APPLICATIONS_CAMERA表.
     */
    private static final String DETAILED_APPLICATIONS_CAMERA = "detailed_applications_camera";

    /**
     * RAW_BACKWARD_WIFI_ACTIVITY_DURATION表.
     */
    private static final String RAW_BACKWARD_WIFI_ACTIVITY_DURATION =
        "raw_backward_wifi_activity_duration";

    /**
     * DETAILED_COMPONENT_WIFI_P2P_GO表.
     */
    private static final String DETAILED_COMPONENT_WIFI_P2P_GO = "detailed_component_wifi_p2p_go";

    /**
     * RAW_USB_DEVICE表.
     */
    private static final String RAW_USB_DEVICE = "raw_usb_device";

    /**
     * RAW_WIRELESS_REVERSE_CHARGE表.
     */
    private static final String RAW_WIRELESS_REVERSE_CHARGE = "raw_wireless_reverse_charge";

    /**
     * 夜间结束时间:早6点.
     */
    private static final int NIGHT_END_HOUR = 6;

    /**
     * 变量初始值.
     */
    private static final int INITIAL_VALUE = -1;

    /**
     * POWER_THERMAL_TOTAL_TABLE.
     */
    public static final List<String> POWER_THERMAL_TOTAL_TABLE = new ArrayList<String>() {
        {
            // An instance initializer of an anonymous ArrayList subclass fills these seven names,
            // in this order, when the class is loaded.
            add(RAW_BATTERY_STATE);
            add(HOURLY_APPLICATIONS_ACCOUNTING);
            add(HOURLY_COMPONENT_BATTERY);
            add(RAW_THERMAL_HEAT_SCENE);
            add(RAW_APP_TYPE);
            add(DETAILED_COMPONENT_WIFI_AP);
            add(RAW_FORWARD_POWER_SAVING_MODE);
        }
    };

    /**
     * CONSUMPTION_NFF_BATTERY_TOTAL_TABLES.
     */
    public static final List<String> CONSUMPTION_NFF_BATTERY_TOTAL_TABLES = new ArrayList<String>() {
        {
            // Five table names, added in this order.
            add(DAILY_MISS_DATA);
            add(DEBUG_ABNORMAL_POWER_OFF_LEAK);
            add(DEBUG_ABNORMAL_CPU);
            add(DETAILED_SYSTEM_SUSPEND);
            add(RAW_BATTERY_SLEEP_CURRENT);
        }
    };

    /**
     * CONSUMPTION_NFF_APP_TOTAL_TABLES.
     */
    public static final List<String> CONSUMPTION_NFF_APP_TOTAL_TABLES = new ArrayList<String>() {
        {
            // Eight table names, added in this order.
            add(DETAILED_COMPONENT_BATTERY);
            add(DETAILED_APPLICATIONS_DISPLAY);
            add(RAW_BACKWARD_SCREEN_BRIGTHNESS);
            add(DETAILED_APPLICATIONS_MODEM_DATA);
            add(DETAILED_APPLICATIONS_WIFI_DATA);
            add(RAW_FORWARD_AUDIO_VOLUME);
            add(DETAILED_APPLICATIONS_CAMERA);
            add(RAW_BACKWARD_WIFI_ACTIVITY_DURATION);
        }
    };

    /**
     * CONSUMPTION_NFF_SETTING_INFO_TOTAL_TABLES.
     */
    public static final List<String> CONSUMPTION_NFF_SETTING_INFO_TOTAL_TABLES = new ArrayList<String>() {
        {
            // Three table names, added in this order.
            add(DETAILED_COMPONENT_WIFI_P2P_GO);
            add(RAW_USB_DEVICE);
            add(RAW_WIRELESS_REVERSE_CHARGE);
        }
    };

    /**
     * Private constructor: the class holds only static members and is never instantiated.
     */
    private DubaiUtil() {
    }

    /**
     * 查询int数据,不存在时使用默认值.
     *
     * @param cursor       cursor
     * @param field        字段名
     * @param defaultValue 默认值
     * @return 结果
     */
    public static int getIntSafely(@NonNull Cursor cursor, String field, int defaultValue) {
        // Cursor.getColumnIndex returns -1 for an unknown column, which matches INITIAL_VALUE, so
        // a missing field logs a warning and yields defaultValue instead of an error.
        int index = cursor.getColumnIndex(field);
        if (index == INITIAL_VALUE) {
            Log.w(TAG, field + " not exists!");
            return defaultValue;
        }
        // Reads the current row, so the cursor must already be positioned on a row.
        return cursor.getInt(index);
    }

    /**
     * 查询long数据,不存在时使用默认值.
     *
     * @param cursor       cursor
     * @param field        字段名
     * @param defaultValue 默认值
     * @return 结果
     */
    public static long getLongSafely(@NonNull Cursor cursor, String field, long defaultValue) {
        // Same lookup-then-fallback steps as getIntSafely, reading a long.
        int index = cursor.getColumnIndex(field);
        if (index == INITIAL_VALUE) {
            Log.w(TAG, field + " not exists!");
            return defaultValue;
        }
        return cursor.getLong(index);
    }

    /**
     * 查询字符串数据,不存在时使用默认值.
     *
     * @param cursor       cursor
     * @param field        字段名
     * @param defaultValue 默认值
     * @return 结果
     */
    public static String getStringSafely(@NonNull Cursor cursor, String field, String defaultValue) {
        // Same lookup-then-fallback steps as getIntSafely, reading a String.
        int index = cursor.getColumnIndex(field);
        if (index == INITIAL_VALUE) {
            Log.w(TAG, field + " not exists!");
            return defaultValue;
        }
        return cursor.getString(index);
    }

    /**
     * 判断是否包含后台应用.
     *
     * @param list 应用列表
     * @return 是否包含
     */
    public static boolean hasBackgroundTopApps(List<Integer> list) {
        // Anything NullUtil flags gives false, the same result as a list with no match.
        if (NullUtil.isNull(list)) {
            return false;
        }
        for (Integer type : list) {
            // Type ids 12 and 11 count as background apps; the first match returns true without
            // scanning the rest.
            if (type == 12
                || type == 11) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否包含前台应用.
     *
     * @param list 应用列表
     * @return 是否包含
     */
    public static boolean hasForegroundTopApps(List<Integer> list) {
        if (NullUtil.isNull(list)) {
            return false;
        }
        for (Integer type : list) {
            // Type ids 5, 8 and 24 count as foreground apps; the -1 that DubaiRearrange uses for
            // unknown packages matches neither this check nor the background one.
            if (type == 5
                || type == 8
                || type == 24) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断时间是否在夜间.
     *
     * @param idx 时间字符串
     * @return 是否在夜间
     */
    public static boolean isDuringNight(String idx) {
        try {
            // A null input gives false rather than throwing.
            if (NullUtil.isNull(idx)) {
                return false;
            }
            // Takes the characters between DateUtil.DATE_END_IDX and HOUR_END_IDX as the hour,
            // trimming them so surrounding spaces do not make the parse fail.
            int hour = Integer.parseInt(idx.substring(DateUtil.DATE_END_IDX, DateUtil.HOUR_END_IDX).trim());
            // Inclusive bound: hours 0 through 6 count as night, e.g. 6 gives true and 7 gives
            // false.
            return hour <= NIGHT_END_HOUR;
        } catch (IndexOutOfBoundsException ignore) {
            // A string too short for the hour field makes substring throw;
            // StringIndexOutOfBoundsException is a subclass of this exception, so it is caught
            // here and the result is false.
            Log.e(TAG, "[isDuringNight] IndexOutOfBoundsException: " + idx);
            return false;
        } catch (NumberFormatException ignore) {
            // An hour field that is not a number is logged and treated as not night.
            Log.e(TAG, "[isDuringNight] NumberFormatException: " + idx);
            return false;
        }
    }
}
