/*
 * Reads charging and battery state from sysfs nodes and from BatteryManager so the charging test
 * can decide whether it may run and what hardware the device has. Feature checks test only whether
 * a node exists. Numeric reads go through getNodeVauleToInt, which returns -1 on any missing,
 * empty or non-numeric value. isTempFill and isCapacityFill gate the test on a battery temperature
 * of 10 to 45 and a charge level of 3 to 95, both bounds inclusive.
 */
package com.hihonor.detectrepair.detectionengine.utils;

import android.content.Context;
import android.os.BatteryManager;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.File;

/**
 * ChargingUtil
 *
 */
public class ChargingUtil {
    private static final String TAG = "ChargingUtil";
    /**
     * Inclusive bounds, in the units returned by getBatteryTemp.
     */
    public static final int TEMP_DETECT_MIN = 10;
    public static final int TEMP_DETECT_MAX = 45;
    /**
     * Inclusive bounds on BATTERY_PROPERTY_CAPACITY, the charge level in percent.
     */
    public static final int CAPACITY_DETECT_MIN = 3;
    public static final int CAPACITY_DETECT_MAX = 95;

    // temp node of battery
    private static final String TEMP_NODE_PATH = "/sys/class/power_supply/Battery/temp";

    // node for direct charge
    private static final String DIRECT_CHARGER_NODE_PATH1 = "/sys/class/power_supply/Battery/fcp_status";
    /**
     * Any one of these three nodes existing is enough for isDeviceDirectCharger.
     */
    private static final String DIRECT_CHARGER_NODE_PATH2 = "/sys/class/hw_power/charger/direct_charger_sc";
    private static final String DIRECT_CHARGER_NODE_PATH3 = "/sys/class/hw_power/charger/direct_charger";

    // node for wireless charge
    private static final String WIRELESS_CHARGER_NODE_PATH = "/sys/class/hw_power/charger/wireless_charger";

    // node for charger voltage
    private static final String CHARGER_VOLTAGE_NODE_PATH = "/sys/class/hw_power/charger/charge_data/Vbus";

    // node for charger electric current
    private static final String CHARGER_CURRENT_NODE_PATH = "/sys/class/hw_power/charger/charge_data/Ibus";

    // node for charger adapter type
    private static final String CHARGER_ADAPTER_TYPE_PATH = "sys/class/hw_power/adapter/adapter_type";

    // node for quick charge
    private static final String QUICK_CHARGE_NODE_PATH = "/sys/class/hw_power/power_ui/icon_type";

    private static final int UNIT_TEN = 10;
    /**
     * Sentinel returned for any failed node read. Callers have to tell it apart from a real
     * reading of -1.
     */
    private static final int INT_ERROR = -1;

    private ChargingUtil() {
    }

    public static boolean isSupportChargingMmiDetect(Context context) {
        // Delegates to the shared singleton, so the product list loaded there is reused.
        return ChargingSupportType.getInstance().isSupportChargingMmiDetect(context);
    }

    public static int getBatteryTemp() {
        int temp = getNodeVauleToInt(TEMP_NODE_PATH);
        if (temp == INT_ERROR) {
            return temp;
        } else {
            // The node value is divided by 10 with integer truncation, so a reading of 352 becomes
            // 35.
            return temp / UNIT_TEN;
        }
    }

    public static boolean isTempFill() {
        // A failed read yields -1. That is below TEMP_DETECT_MIN, so the check returns false.
        int temp = getBatteryTemp();
        return (temp <= TEMP_DETECT_MAX && temp >= TEMP_DETECT_MIN);
    }

    public static boolean isCapacityFill(Context context) {
        // getSystemService is checked with instanceof, so a null or unexpected service falls into
        // the null branch instead of throwing.
        Object obj = context.getSystemService(Context.BATTERY_SERVICE);
        BatteryManager batteryManager = null;
        if (obj instanceof BatteryManager) {
            batteryManager = (BatteryManager) obj;
        }
        if (batteryManager == null) {
            Log.e(TAG, "BatteryManager is null");
            return false;
        }
        // If the property is not supported, the returned value falls outside 3..95 only when it is
        // below 3 or above 95, so the result depends on that value.
        int capacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        return (capacity <= CAPACITY_DETECT_MAX && capacity >= CAPACITY_DETECT_MIN);
    }

    /**
     * check whether direct charge
     *
     * @return true if is
     */
    public static boolean isDeviceDirectCharger() {
        // Short-circuit evaluation: later nodes are checked only if the earlier ones are absent.
        return isFileExists(DIRECT_CHARGER_NODE_PATH1)
            || isFileExists(DIRECT_CHARGER_NODE_PATH2)
            || isFileExists(DIRECT_CHARGER_NODE_PATH3);
    }

    /**
     * check whether wireless charge
     *
     * @return true if is
     */
    public static boolean isDeviceWirelessCharger() {
        return isFileExists(WIRELESS_CHARGER_NODE_PATH);
    }

    /**
     * get charger voltage
     *
     * @return voltage int
     */
    public static int getChargerVoltage() {
        // The raw node value is returned unscaled, or -1 on failure.
        return getNodeVauleToInt(CHARGER_VOLTAGE_NODE_PATH);
    }

    /**
     * get charger electric current
     *
     * @return electric current int
     */
    public static int getChargerCurrent() {
        return getNodeVauleToInt(CHARGER_CURRENT_NODE_PATH);
    }

    /**
     * get charger adapter type
     *
     * @return adapter type
     */
    public static String getChargerAdapterType() {
        // Returns whatever the shared reader yields for this node, with no parsing or trimming
        // here.
        return Utils.readFileByChars(CHARGER_ADAPTER_TYPE_PATH);
    }

    /**
     * check whether the quick charge optimized
     *
     * @return true if is
     */
    public static boolean isQuickChargeOptimized() {
        return isFileExists(QUICK_CHARGE_NODE_PATH);
    }

    private static boolean isFileExists(String mmiNodePath) {
        File file = new File(mmiNodePath);
        // Only existence is tested; the node's contents and readability are not checked.
        return file.exists();
    }

    private static int getNodeVauleToInt(String path) {
        if (NullUtil.isNull(path)) {
            Log.d(TAG, "getNodeVauleToInt:" + path + " not exist");
            return INT_ERROR;
        }
        String readData = Utils.readFileByChars(path);
        if (NullUtil.isNull(readData)) {
            Log.d(TAG, "getNodeVauleToInt:" + path + " read null");
            return INT_ERROR;
        }
        int value;
        try {
            // trim removes the trailing newline that sysfs nodes usually end with. Without it,
            // "352\n" would fail to parse.
            value = Integer.parseInt(readData.trim());
        } catch (NumberFormatException e) {
            value = INT_ERROR;
            Log.e(TAG, "get node value exception: " + readData);
        }
        return value;
    }
}
