/*
 * Collects HiView event IDs into one list per module and maps each list, in ALL_HIVIEW_MODULE,
 * under the ordinal of the matching HiViewModuleType, so a caller can go from a module to the
 * event IDs that belong to it. The lists and the map are filled by instance-initializer blocks of
 * anonymous ArrayList and HashMap subclasses, which run while the static fields are initialized in
 * textual order. The map keys are enum ordinals, so they follow the declaration order of
 * HiViewModuleType: POWER_THERMAL is 0 and CAMERA is 6.
 */
package com.hihonor.hwdetectrepair.commonbase.history.database.hiview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * hiview几大模块类型
 *
 */
public class HiViewUtil {
    /**
     * 电量部分
     */
    public static final Integer CONSUMPTION_INDEX = 903003001;

    /**
     * 温度部分
     */
    public static final Integer TEMPERATURE_INDEX = 903002010;

    /**
     * 功耗数据集合
     */
    public static final List<Integer> POWER_THERMAL_TOTAL_INDEX = new ArrayList<Integer>() {
        {
            // CONSUMPTION_INDEX and TEMPERATURE_INDEX are boxed Integer fields, not compile-time
            // constants, so they are only assigned when static initialization reaches them; they
            // must stay declared above this list or add() would store null.
            add(CONSUMPTION_INDEX);
            add(TEMPERATURE_INDEX);
        }
    };

    /**
     * 电量部分，emui6
     */
    public static final Integer CONSUMPTION_EMUI6_INDEX = 903001052;

    /**
     * 温度部分，emui6
     */
    public static final Integer TEMPERATURE_EMUI6_INDEX = 903001055;

    /**
     * 功耗数据集合，emui6
     */
    public static final List<Integer> POWER_THERMAL_EMUI6_TOTAL_INDEX = new ArrayList<Integer>() {
        {
            // Same ordering rule as the other power list: both EMUI6 Integer fields are declared
            // above, so they are already assigned when these add() calls run.
            add(CONSUMPTION_EMUI6_INDEX);
            add(TEMPERATURE_EMUI6_INDEX);
        }
    };

    /**
     * 功耗索引
     */
    public static final int POWER_THERMAL_INDEX = HiViewModuleType.POWER_THERMAL.ordinal();

    /**
     * 功耗索引，emui6
     */
    public static final int POWER_THERMAL_EMUI6_INDEX = HiViewModuleType.POWER_THERMAL_EMUI6.ordinal();

    // wifi dsm异常事件ID
    /**
     * wifi模块异常1
     */
    public static final int WIFI_INDEX_EXCEPTION_DSM_WIFI_PCIE_LINKDOWN = 909030024;
    /**
     * wifi模块异常2
     */
    public static final int WIFI_INDEX_EXCEPTION_DSM_DOWNLOAD_FIRMWARE = 909030033;
    /**
     * wifi模块交易失败异常，BUCK导致
     */
    public static final int WIFI_INDEX_EXCEPTION_DSM_1103_BUCK = 909030034;
    /**
     * wifi模块交易失败异常，HALT导致
     */
    public static final int WIFI_INDEX_EXCEPTION_DSM_1103_HALT = 909030035;
    /**
     * wifi直接测试失败异常，FEM_ERROR导致
     */
    public static final int WIFI_INDEX_EXCEPTION_DSM_WIFI_FEMERROR = 909030036;
    // event id
    /**
     * wifi模块调用接口过程有异常的eventid
     */
    public static final int WIFI_INDEX = 909001004;  // wifi
    /**
     * wifi模块数据索引
     */
    public static final List<Integer> WIFI_TOTAL_INDEX = new ArrayList<Integer>() {
        {
            // WIFI_INDEX is the general interface-exception event and is added first; the five
            // exception IDs that follow are plain int constants, autoboxed here, so their position
            // in the file does not matter.
            add(WIFI_INDEX);
            add(WIFI_INDEX_EXCEPTION_DSM_WIFI_PCIE_LINKDOWN);
            add(WIFI_INDEX_EXCEPTION_DSM_DOWNLOAD_FIRMWARE);
            add(WIFI_INDEX_EXCEPTION_DSM_1103_BUCK);
            add(WIFI_INDEX_EXCEPTION_DSM_1103_HALT);
            add(WIFI_INDEX_EXCEPTION_DSM_WIFI_FEMERROR);
        }
    };

    /**
     * wifi模块数据索引
     */
    public static final int HI_VIEW_WIFI_INDEX = HiViewModuleType.WIFI.ordinal();

    /**
     * 蓝牙KPI数据索引
     */
    public static final Integer BT_INDEX_KPI = 913001002;  // 蓝牙KPI

    /**
     * 蓝牙异常数据索引
     */
    public static final Integer BT_INDEX_EXCEPTION = 913000004;  // 蓝牙异常

    /**
     * 蓝牙数据索引集合
     */
    public static final List<Integer> BT_TOTAL_INDEX = new ArrayList<Integer>() {
        {
            // Both Bluetooth IDs are Integer fields declared just above, so they are set before
            // this initializer runs.
            add(BT_INDEX_KPI);
            add(BT_INDEX_EXCEPTION);
        }
    };

    /**
     * 蓝牙索引
     */
    public static final int BT_INDEX = HiViewModuleType.BT.ordinal();

    /**
     * gps连接索引
     */
    public static final Integer GPS_INDEX_CONNECT = 910000006;  // gps连接

    /**
     * gps定位索引
     */
    public static final Integer GPS_INDEX_LOCATION = 910009039;  // gps定位

    /**
     * gps异常索引
     */
    public static final Integer GPS_INDEX_EXCEPTION = 910000007;  // gps异常

    /**
     * gps数据索引集合
     */
    public static final List<Integer> GPS_TOTAL_INDEX = new ArrayList<Integer>() {
        {
            // Three GPS IDs for connection, location and exception are added in that order, and
            // the list keeps that order.
            add(GPS_INDEX_CONNECT);
            add(GPS_INDEX_LOCATION);
            add(GPS_INDEX_EXCEPTION);
        }
    };

    /**
     * gps索引
     */
    public static final int GPS_INDEX = HiViewModuleType.GPS.ordinal();

    /**
     * 电池数据索引
     */
    public static final Integer BATTERY_BATCAP_INDEX = 930001001;

    /**
     * 电池数据索引集
     */
    public static final List<Integer> BATTERY_TOTAL_INDEX = new ArrayList<Integer>() {
        {
            // The battery module has exactly one event ID in its list.
            add(BATTERY_BATCAP_INDEX);
        }
    };

    /**
     * 电池数据索引
     */
    public static final int BATTERY_INDEX = HiViewModuleType.BATTERY.ordinal();

    /**
     * 摄像头ANR异常
     */
    public static final int CAMERA_INDEX_ANR = 901001000;  // 摄像头ANR异常
    /**
     * 摄像头DUMP异常
     */
    public static final int CAMERA_INDEX_DUMP = 901001001;  // 摄像头DUMP异常

    /**
     * 摄像头数据索引集
     */
    public static final List<Integer> CAMERA_TOTAL_INDEX = new ArrayList<Integer>(30) {
        {
            // The list is created with an initial capacity of 30, but that only sizes the backing
            // array; it holds just these two camera IDs.
            add(CAMERA_INDEX_ANR);
            add(CAMERA_INDEX_DUMP);
        }
    };

    /**
     * 摄像头索引
     */
    public static final int CAMERA_INDEX = HiViewModuleType.CAMERA.ordinal();

    /**
     * 所有模块的Map键值对
     */
    public static final Map<Integer, List<Integer>> ALL_HIVIEW_MODULE = new HashMap<Integer, List<Integer>>() {
        {
            // power and thermal
            put(POWER_THERMAL_INDEX, POWER_THERMAL_TOTAL_INDEX);
            // Every put uses a different ordinal (0 through 6), so no entry overwrites another.
            // This map is declared last so that all seven lists are already assigned; declared
            // earlier, its values would be null.
            put(POWER_THERMAL_EMUI6_INDEX, POWER_THERMAL_EMUI6_TOTAL_INDEX);
            // wifi
            put(HI_VIEW_WIFI_INDEX, WIFI_TOTAL_INDEX);
            // bt
            put(BT_INDEX, BT_TOTAL_INDEX);
            // gps
            put(GPS_INDEX, GPS_TOTAL_INDEX);
            // battery
            put(BATTERY_INDEX, BATTERY_TOTAL_INDEX);
            // camera
            put(CAMERA_INDEX, CAMERA_TOTAL_INDEX);
        }
    };

    /**
     * Only static data lives here, so the private constructor keeps the class from being
     * instantiated.
     */
    private HiViewUtil() {
    }
}
