package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Get all events ID.
 *
 */
public class HiViewUtil {
    /**
     * hiview index for camera ANR
     */
    public static final int CAMERA_INDEX_ANR = 901001000;
    /**
     * hiview index for camera dump
     */
    public static final int CAMERA_INDEX_DUMP = 901001001;
    /**
     * hiview index for hiview wifi
     */
    public static final int WIFI_INDEX = 909001004;
    /**
     * hiview index for hiview wifi exception WIFI PCIE LINKDOWN
     */
    public static final int WIFI_INDEX_EXCEPTION_DSM_WIFI_PCIE_LINKDOWN = 909030024;
    /**
     * hiview index for hiview wifi exception DOWNLOAD FAIL
     */
    public static final int WIFI_INDEX_EXCEPTION_DSM_DOWNLOAD_FIRMWARE = 909030033;
    /**
     * hiview index for hiview wifi exception firmware abnormal1103 buck
     */
    public static final int WIFI_INDEX_EXCEPTION_DSM_1103_BUCK = 909030034;

    /**
     * hiview index for hiview wifi exception firmware abnormal 1103 halt
     */
    public static final int WIFI_INDEX_EXCEPTION_DSM_1103_HALT = 909030035;

    /**
     * hiview index for hiview wifi exception  fe merror
     */
    public static final int WIFI_INDEX_EXCEPTION_DSM_WIFI_FEMERROR = 909030036;

    /**
     * constructor
     */
    private HiViewUtil() {

    }

    /******************** power and thermal ********************/

    /**
     * hiview index for power thermal consumption
     */
    public static final Integer CONSUMPTION_INDEX = 903003001;

    /**
     * hiview index for power thermal temperature
     */
    public static final Integer TEMPERATURE_INDEX = 903002010;

    /**
     * hiview index for power thermal
     */
    public static final List<Integer> POWER_THERMAL_TOTAL_INDEX = new ArrayList<Integer>() {
        {
            // Double-brace initialisation creates an anonymous ArrayList subclass; the list stays
            // mutable, so any caller can change the shared index set.
            add(CONSUMPTION_INDEX);
            add(TEMPERATURE_INDEX);
        }
    };

    /*******************************end*******************************/

    /******************** power and thermal for EMUI 6 ********************/

    /**
     * hiview index for power thermal consumption
     */
    public static final Integer CONSUMPTION_EMUI6_INDEX = 903001052;
    /**
     * hiview index for power thermal temperature
     */
    public static final Integer TEMPERATURE_EMUI6_INDEX = 903001055;
    /**
     * hiview index for power thermal
     */
    public static final List<Integer> POWER_THERMAL_EMUI_6_TOTAL_INDEX = new ArrayList<Integer>() {
        {
            // Same shape as the non-EMUI 6 list: consumption first, then temperature, using the
            // EMUI 6 event ids.
            add(CONSUMPTION_EMUI6_INDEX);
            add(TEMPERATURE_EMUI6_INDEX);
        }
    };

    /**
     * hiview index for power thermal
     */
    public static final int POWER_THERMAL_INDEX = HiViewModuleType.POWER_THERMAL.ordinal();

    /**
     * hiview index for power thermal
     */
    public static final int POWER_THERMAL_EMUI_6_INDEX = HiViewModuleType.POWER_THERMAL_EMUI_6.ordinal();

    /*******************************end*******************************/

    /******************** hiview wifi ********************/

    /**
     * hiview index for hiview wifi
     */
    public static final List<Integer> WIFI_TOTAL_INDEX = new ArrayList<Integer>() {
        {
            // Each id listed here is queried separately by ObtainDataFromHiView; adding an id here
            // is enough to have its events fetched for the wifi module.
            add(WIFI_INDEX);
            add(WIFI_INDEX_EXCEPTION_DSM_WIFI_PCIE_LINKDOWN);
            add(WIFI_INDEX_EXCEPTION_DSM_DOWNLOAD_FIRMWARE);
            add(WIFI_INDEX_EXCEPTION_DSM_1103_BUCK);
            add(WIFI_INDEX_EXCEPTION_DSM_1103_HALT);
            add(WIFI_INDEX_EXCEPTION_DSM_WIFI_FEMERROR);
        }
    };

    /**
     * hiview index for hiview wifi
     */
    public static final int HI_VIEW_WIFI_INDEX = HiViewModuleType.WIFI.ordinal();

    /*******************************end*******************************/

    /******************** hiview BT ********************/

    /**
     * hiview index for hiview bt success based on kpi
     */
    public static final Integer BT_INDEX_KPI = 913001002;

    /**
     * hiview index for hiview bt exception based on exception log
     */
    public static final Integer BT_INDEX_EXCEPTION = 913000004;

    /**
     * hiview index for hiview bt
     */
    public static final List<Integer> BT_TOTAL_INDEX = new ArrayList<Integer>() {
        {
            // The KPI id is listed before the exception id; the result map is keyed by id, so this
            // order only affects query order.
            add(BT_INDEX_KPI);
            add(BT_INDEX_EXCEPTION);
        }
    };

    /**
     * hiview index for hiview bt
     */
    public static final int BT_INDEX = HiViewModuleType.BT.ordinal();

    /*******************************end*******************************/

    /******************** hiview GPS ********************/

    /**
     * hiview index for hiview gps connect status
     */
    public static final Integer GPS_INDEX_CONNECT = 910000006;

    /**
     * hiview index for hiview gps location
     */
    public static final Integer GPS_INDEX_LOCATION = 910009039;

    /**
     * hiview index for hiview gps exception
     */
    public static final Integer GPS_INDEX_EXCEPTION = 910000007;

    /**
     * hiview index for hiview gps
     */
    public static final List<Integer> GPS_TOTAL_INDEX = new ArrayList<Integer>() {
        {
            // Three ids for GPS, each fetched with its own paged query loop.
            add(GPS_INDEX_CONNECT);
            add(GPS_INDEX_LOCATION);
            add(GPS_INDEX_EXCEPTION);
        }
    };

    /**
     * hiview index for hiview gps
     */
    public static final int GPS_INDEX = HiViewModuleType.GPS.ordinal();

    /*******************************end*******************************/

    /******************** hiview battery ********************/

    /**
     * hiview index for hiview battery
     */
    public static final Integer BATTERY_BATCAP_INDEX = 930001001;

    /**
     * hiview index for hiview battery
     */
    public static final List<Integer> BATTERY_TOTAL_INDEX = new ArrayList<Integer>() {
        {
            add(BATTERY_BATCAP_INDEX);
        }
    };

    /**
     * hiview index for hiview battery
     */
    public static final int BATTERY_INDEX = HiViewModuleType.BATTERY.ordinal();

    /*******************************end*******************************/

    /******************** camera ********************/

    /**
     * hiview index for camera
     */
    public static final List<Integer> CAMERA_TOTAL_INDEX = new ArrayList<Integer>(30) {
        {
            // The initial capacity of 30 only presizes the backing array; the list still holds
            // just these two ids.
            add(CAMERA_INDEX_ANR);
            add(CAMERA_INDEX_DUMP);
        }
    };

    /**
     * hiview index for hiview camera
     */
    public static final int CAMERA_INDEX = HiViewModuleType.CAMERA.ordinal();

    /*******************************end*******************************/

    /**
     * hiview index for hiview key: module index of HiViewModuleType value: All hiview index of the module.
     */
    public static final Map<Integer, List<Integer>> ALL_HIVIEW_MODULE = new HashMap<Integer, List<Integer>>() {
        {
            // Keys are module ordinals and values are the per-module id lists; a type missing from
            // this map makes ObtainDataFromHiView return an empty event map.
            put(POWER_THERMAL_INDEX, POWER_THERMAL_TOTAL_INDEX);
            put(POWER_THERMAL_EMUI_6_INDEX, POWER_THERMAL_EMUI_6_TOTAL_INDEX);
            put(HI_VIEW_WIFI_INDEX, WIFI_TOTAL_INDEX);
            put(BT_INDEX, BT_TOTAL_INDEX);
            put(GPS_INDEX, GPS_TOTAL_INDEX);
            put(BATTERY_INDEX, BATTERY_TOTAL_INDEX);
            put(CAMERA_INDEX, CAMERA_TOTAL_INDEX);
        }
    };
}
