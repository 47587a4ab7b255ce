/*
 * Reads battery and charger state for charging checks, mostly from sysfs nodes. Integer nodes go
 * through getNodeVauleToInt, which returns -1 on any failure. getBatteryTemp scales its raw value
 * down by ten, and isTempFill and isCapacityFill test readings against the inclusive ranges
 * defined at the top. Charger features are detected by whether their node exists, and
 * isSupportChargingMmiDetect matches the phone type against a product list.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import android.content.Context;
import android.os.BatteryManager;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.Utils;

import java.io.File;
import java.util.Locale;

/**
 * 充电工具类
 *
 */
public class ChargingUtil {

    /**
     * 保守温度值 <br>
     */
    public static final int TEMP_DETECT_MAX = 45;

    /**
     * 保守温度值 <br>
     */
    public static final int TEMP_DETECT_MIN = 10;

    /**
     * BATTERY_PROPERTY_CAPACITY <br>
     */
    public static final int CAPACITY_DETECT_MAX = 95;

    /**
     * BATTERY_PROPERTY_CAPACITY <br>
     */
    public static final int CAPACITY_DETECT_MIN = 3;
    private static final String TAG = "ChargingUtil";
    private static final int INT_ERROR = -1;
    /**
     * Divisor for the raw temperature node: for example, a raw 365 becomes 36 because integer
     * division drops the fraction.
     */
    private static final int UNIT_TEN = 10;
    /**
     * Matched case-insensitively as substrings of the phone type, so any type containing one of
     * these strings qualifies.
     */
    private static final String[] CHARGING_MMI_PRODUCTS = {"LION", "LIO", "TAURUS", "TAS"};

    private ChargingUtil() {
    }

    /**
     * 读取电池实时温度
     *
     * @return 电池实时温度
     */
    public static int getBatteryTemp() {
        String node = "/sys/class/power_supply/Battery/temp";
        int value = getNodeVauleToInt(node);
        // The -1 error code passes through unscaled so callers can still recognise it.
        if (value != INT_ERROR) {
            value = value / UNIT_TEN;
        }

        return value;
    }

    /**
     * 判断电池温度是否在合适的范围
     *
     * @return 电池温度是否在合适的范围
     */
    public static boolean isTempFill() {
        int value = getBatteryTemp();
        // A failed read gives -1, which is below TEMP_DETECT_MIN, so an unreadable temperature
        // counts as out of range; a raw 365 gives 36 and true, while a raw 470 gives 47 and false.
        return value <= TEMP_DETECT_MAX && value >= TEMP_DETECT_MIN;
    }

    /**
     * 电池电量是否适合检测
     *
     * @param contextEx App的上下文
     * @return boolean 电池电量是否适合检测
     */
    public static boolean isCapacityFill(Context contextEx) {
        Object service = contextEx.getSystemService(Context.BATTERY_SERVICE);
        // A missing or unexpected service makes the check return false rather than throw;
        // contextEx itself must not be null.
        BatteryManager bm = service instanceof BatteryManager ? (BatteryManager) service : null;
        if (bm == null) {
            Log.e(TAG, "BatteryManager is null");
            return false;
        }
        int capacity = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        // Both bounds are inclusive: 3 and 95 pass, 2 and 96 do not.
        return capacity <= CAPACITY_DETECT_MAX && capacity >= CAPACITY_DETECT_MIN;
    }


    /**
     * 判断是否支持快充
     *
     * @return boolean
     */
    public static boolean isDeviceDirectCharger() {
        // Any one of the three nodes existing is enough; their contents are not read.
        if (isFileExists("/sys/class/power_supply/Battery/fcp_status")
            || isFileExists("/sys/class/hw_power/charger/direct_charger_sc")
            || isFileExists("/sys/class/hw_power/charger/direct_charger")) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否支持无线充电
     *
     * @return boolean
     */
    public static boolean isDeviceWirelessCharger() {
        if (isFileExists("/sys/class/hw_power/charger/wireless_charger")) {
            return true;
        }
        return false;
    }

    /**
     * getChargerVoltage <br>
     *
     * @return int
     */
    public static int getChargerVoltage() {
        String node = "/sys/class/hw_power/charger/charge_data/Vbus";
        // Returns the parsed node value unchanged, or -1 when the node cannot be read or parsed.
        return getNodeVauleToInt(node);
    }

    /**
     * getChargerCurrent <br>
     *
     * @return int
     */
    public static int getChargerCurrent() {
        String node = "/sys/class/hw_power/charger/charge_data/Ibus";
        return getNodeVauleToInt(node);
    }

    /**
     * getChargerAdapterType <br>
     *
     * @return String 适配器
     */
    public static String getChargerAdapterType() {
        String path = "sys/class/hw_power/adapter/adapter_type";
        // The raw text of the node is returned without trimming or parsing.
        return Utils.readFileByChars(path);

    }

    /**
     * 是否支持快充
     *
     * @return boolean
     */
    public static boolean isQuickChargeOptimized() {
        String path = "/sys/class/hw_power/power_ui/icon_type";
        return isFileExists(path);
    }

    /**
     * 判断文件是否存在
     *
     * @param name 名字
     * @return boolean
     */
    private static boolean isFileExists(String name) {
        File file = new File(name);
        return file.exists();
    }

    /**
     * getNodeVauleToInt <br>
     *
     * @param path 路径
     * @return int 节点的整数值，失败返回-1
     */
    private static int getNodeVauleToInt(String path) {
        // Checks only the path string, not whether the file exists.
        if (NullUtil.isNull(path)) {
            Log.d(TAG, "getNodeVauleToInt:" + path + " not exist");
            return INT_ERROR;
        }

        String value = Utils.readFileByChars(path);
        if (NullUtil.isNull(value)) {
            Log.d(TAG, "getNodeVauleToInt:" + path + " read null");
            return INT_ERROR;
        }

        int intValue;
        try {
            // Trimming first lets values with surrounding whitespace parse, so "5000\n" gives
            // 5000; non-numeric text falls back to -1.
            intValue = Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            Log.e(TAG, "get node value exception: " + value);
            intValue = INT_ERROR;
        }

        return intValue;
    }

    /**
     * 根据机型判断是否支持快充Mmi检测
     *
     * @return true: 支持，false: 不支持
     */
    public static boolean isSupportChargingMmiDetect() {
        String phoneType = Utils.getPhoneType();
        // A null phone type counts as no match.
        if (phoneType == null) {
            return false;
        }
        for (String tempType : CHARGING_MMI_PRODUCTS) {
            if (phoneType.toUpperCase(Locale.ENGLISH).contains(tempType.toUpperCase(Locale.ENGLISH))) {
                return true;
            }
        }

        return false;
    }
}
