/*
 * Compatibility constants: a fault-id-to-handle-type map and a list of fault ids that depend on a
 * service. Both are built with double-brace initializers, anonymous subclasses of HashMap and
 * ArrayList whose instance blocks fill them once at class load.
 */
package com.hihonor.hwdetectrepair.smartnotify.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 兼容性相关常量类
 *
 */
public class CompatibleConstants {
    /**
     * MIC兼容处理开关
     */
    public static final String HANDLETYPE_ABILITY = "handleType:6";

    /**
     * 初始列表容量
     */
    public static final int INIT_LIST_SIZE = 10;

    /**
     * 初始Map容量
     */
    public static final int INIT_MAP_SIZE = 10;

    /**
     * ConfigServer维护的通知兼容性开关
     */
    public static final String NOTIFY_ABILITY = "base";

    /**
     * HANDLE_TYPE兼容映射Map:Key-需要兼容的faultId，Value-目标产品UI界面的HandleType
     * 新增兼容时在此处配置"faultId", "HandleType"即可
     */
    public static final Map<String, String> HANDLETYPE_COMPATIBLE_MAP = new HashMap<String, String>(INIT_MAP_SIZE) {
        {
            // One entry, mapping the MIC block fault id to HANDLETYPE_FIND_MORE ("5").
            put(Constants.MIC_BLOCK_FAULT_DES_ID, Constants.HANDLETYPE_FIND_MORE);
        }
    };

    /**
     * 依赖服务的故障Id列表
     */
    public static final List<String> DEPENDENCE_SERVICE_FAULT_ID_LIST = new ArrayList<String>(INIT_LIST_SIZE) {
        {
            // Six fault ids in total: the battery heavy-switch id plus five wireless and wired
            // charging ids.
            add(Constants.BATTERY_HEAVY_SWITCH_FAULT_DES_ID);
            add(Constants.WIRELESS_CHARGING_ADAPTER_OR_CABLE_FAULT_DES_ID);
            add(Constants.WIRELESS_CHARGING_ADAPTER_FAULT_DES_ID);
            add(Constants.WIRELESS_CHARGING_CABLE_FAULT_DES_ID);
            add(Constants.WIRELESS_CHARGING_ADAPTER_AND_CABLE_FAULT_DES_ID);
            add(Constants.WIRED_CHARGING_FAULT_DES_ID);
        }
    };

    private CompatibleConstants() {
    }
}
