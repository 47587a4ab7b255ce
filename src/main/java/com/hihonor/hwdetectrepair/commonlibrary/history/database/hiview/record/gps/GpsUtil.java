/*
 * Static helpers and shared constants for the GPS statistics. The map keys and CN0 thresholds are
 * used by HandleGpsGnssRecord to fill its usage map and by HandleGpsHiViewInfo to read it back.
 * The class also holds a set of error codes that count as failures and a list of navigation app
 * package names. It cannot be instantiated.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.gps;

import java.util.ArrayList;
import java.util.List;

public class GpsUtil {
    private static final int GPS_POS_START_FAILED = 1;
    private static final int GPS_SET_POS_MODE_FAILED = 5;
    private static final int GPS_INIT_FAILED = 24;
    private static final int GPS_BRCM_ASSERT = 30;

    /**
     * These keys must match between HandleGpsGnssRecord, which writes the map, and
     * HandleGpsHiViewInfo, which reads it; a key only appears in the map once its counter has been
     * incremented.
     */
    static final String KEY_BAD_GPS_COUNT_IN_CAR = "bad_gps_count_in_car_key";
    static final String KEY_GOOD_GPS_COUNT = "good_gps_count_key";
    static final String KEY_BAD_GPS_COUNT = "bad_gps_count_key";
    static final String KEY_VALID_GPS_COUNT = "valid_gps_count_key";
    static final String KEY_GPS_COUNT_DURING_NAV = "gps_count_during_navigation_key";

    static final int VALID_USE_TIME = 120;
    /**
     * A session whose peak CN0 is 35 or more counts as good, one below BAD_GPS_CN0 counts as bad,
     * and 30 to 34 counts as neither.
     */
    static final int GOOD_GPS_CN0 = 35;
    static final int BAD_GPS_CN0 = 30;
    static final int BAD_GPS_CN0_IN_CAR = 30;

    private static final List<Integer> GPS_ERR_CODE_LIST = new ArrayList<Integer>() {
        {
            add(GPS_POS_START_FAILED);
            add(GPS_SET_POS_MODE_FAILED);
            add(GPS_INIT_FAILED);
            add(GPS_BRCM_ASSERT);
        }
    };

    private static final List<String> NAV_APK_LIST = new ArrayList<String>() {
        {
            add("com.autonavi.minimap");
            add("com.baidu.BaiduMap");
            add("com.autonavi.xmgd.navigator");
            add("com.tencent.map");
            add("com.ovital.ovitalMap");
            add("com.google.android.apps.maps");
            add("com.baidu.navi");
            add("com.waze");
        }
    };

    private GpsUtil() {
    }

    public static boolean isGpsErrCode(int errCode) {
        // Membership test against the fixed error codes above; any other value, including the
        // default 0, returns false.
        return GPS_ERR_CODE_LIST.contains(errCode);
    }

    /**
     * Returns true as soon as any app name matches the navigation list; a null array, or null or
     * empty entries, never match.
     */
    public static boolean isSessionDuringNavigation(String[] strApks) {
        boolean isDuringNav = false;
        if (strApks != null) {
            for (int j = 0; j < strApks.length; j++) {
                if (NAV_APK_LIST.contains(strApks[j])) {
                    isDuringNav = true;
                    break;
                }
            }
        }
        return isDuringNav;
    }
}
