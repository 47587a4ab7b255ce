/*
 * Holds fixed paths to sysfs, procfs, device-tree and data nodes for LED brightness, battery,
 * charging, audio, touchscreen, camera and display readings, kept as string constants so the
 * values can be shared from one place. The class cannot be instantiated and has no behaviour of
 * its own.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

/**
 * 文件容器类，定义文件常用路径
 *
 */
public class FileNodes {

    /**
     * 亮度设置前的存储节点路径
     */
    public static final String FILE_LEDS_RED_BRIGHTNESS =
            "/sys/class/leds/red/brightness";

    /**
     * 亮度设置前的存储节点路径
     */
    public static final String FILE_LEDS_GREEN_BRIGHTNESS =
            "/sys/class/leds/green/brightness";

    /**
     * 亮度设置前的存储节点路径
     */
    public static final String FILE_LEDS_BLUE_BRIGHTNESS =
            "/sys/class/leds/blue/brightness";

    /**
     * 循环次数
     */
    public static final String CIRCLE_COUNT_PATH = "/sys/class/power_supply/Battery/cycle_count";

    /**
     * Differs from CIRCLE_COUNT_PATH only in the lower-case "battery" directory, so both spellings
     * of the power-supply folder can be tried.
     */
    public static final String QCOMM_CIRCLE_COUNT_PATH = "/sys/class/power_supply/battery/cycle_count";

    /**
     * 高通mic设备路径
     */
    public static final String QCOMM_MIC_NODE = "/sys/bus/platform/drivers/hw_audio_info/hw_audio_info/audio_property";

    /**
     * Touchscreen capacitance data exposed under procfs, paired with TP_CAP_VALUE_NODE, which
     * points at the rawdata node in the same folder.
     */
    public static final String K3V5_TP_CAP_VALUE_NODE = "/proc/touchscreen/tp_capacitance_data";

    public static final String TP_CAP_VALUE_NODE = "/proc/touchscreen/rawdata";

    /**
     * Unlike most entries, this is a file under /data rather than a kernel-exported node.
     */
    public static final String HISI_CAMERA_VENDOR_NODE = "/data/camera/hisi_sensor0";

    /**
     * HISI 屏ID
     */
    public static final String LCD_MODEL_NODE = "/sys/class/graphics/fb0/lcd_model";

    /**
     * THP_NODE1 and THP_NODE2 are written without a leading slash, so they resolve against the
     * process working directory.
     */
    public static final String THP_NODE1 = "dev/jdi_bu21150";

    public static final String THP_NODE2 = "dev/thp";
    /**
     * HISI ro.product.name
     */
    public static final String PRODUCT_NAME_NODE = "/proc/device-tree/hisi,product_name";

    /**
     * HISI board的名字
     */
    public static final String BOARD_NAME_NODE = "/proc/device-tree/hisi,boardname";

    /**
     * 判断充电状态的节点
     */
    public static final String POWER_UI_ICON_TYPE = "/sys/class/hw_power/power_ui/icon_type";

    /**
     * Adapter type node, in the same hw_power tree as the icon_type node used to judge charging
     * state.
     */
    public static final String CHARGER_ADAPTER_TYPE = "sys/class/hw_power/adapter/adapter_type";

    /**
     * The direct_charger and direct_charger_sc entries sit next to wireless_charger in the charger
     * folder.
     */
    public static final String CHARGER_DIRECT = "/sys/class/hw_power/charger/direct_charger";

    public static final String CHARGER_DIRECT_SC = "/sys/class/hw_power/charger/direct_charger_sc";

    /**
     * 无线充电节点，只有有无线充电功能的手机才有，支持此节点才会检测无线充电
     */
    public static final String CHARGER_WIRELESS = "/sys/class/hw_power/charger/wireless_charger";

    /**
     * Entries from here to TEMP_CURRENT_IIN all live in the charger's charge_data folder: enable
     * switch, input limits, bus current and voltage, and regulation voltage.
     */
    public static final String CHARGING_NODE = "/sys/class/hw_power/charger/charge_data/enable_charger";

    public static final String CIN_LIMIT = "/sys/class/hw_power/charger/charge_data/cin_limit";

    public static final String GRA_CIN_LIMIT = "/sys/class/hw_power/charger/charge_data/iin_runningtest";

    public static final String CURRENT_CHARGER = "/sys/class/hw_power/charger/charge_data/Ibus";

    public static final String VOLTAGE_CHARGER = "/sys/class/hw_power/charger/charge_data/Vbus";

    public static final String VOLTAGE_NODE = "/sys/class/hw_power/charger/charge_data/regulation_voltage";

    public static final String TEMP_CURRENT_IIN = "/sys/class/hw_power/charger/charge_data/temp_current_iin";

    /**
     * FCP status, temperature and full-charge capacities are read from the capitalised Battery
     * power-supply folder.
     */
    public static final String FCP_STATUS = "/sys/class/power_supply/Battery/fcp_status";

    public static final String TEMP_BATTERY = "/sys/class/power_supply/Battery/temp";

    public static final String CHARGE_FULL_PATH = "/sys/class/power_supply/Battery/charge_full";

    public static final String CHARGE_FULL_DESIGN_PATH = "/sys/class/power_supply/Battery/charge_full_design";

    /**
     * Same charge_full and charge_full_design files as the two paths above, but under the
     * lower-case battery folder.
     */
    public static final String QCOMM_CHARGE_FULL_PATH = "/sys/class/power_supply/battery/charge_full";

    public static final String QCOMM_CHARGE_FULL_DESIGN_PATH = "/sys/class/power_supply/battery/charge_full_design";

    /**
     * 电池容量
     */
    public static final String QCOMM_BATTERY_CAPACITY = "/sys/class/power_supply/battery/capacity";

    /**
     * Capitalised counterpart of QCOMM_BATTERY_CAPACITY.
     */
    public static final String HISI_BATTERY_CAPACITY = "/sys/class/power_supply/Battery/capacity";
    /**
     * Private constructor so the class is used only through its static constants.
     */
    private FileNodes() {
     }
}
