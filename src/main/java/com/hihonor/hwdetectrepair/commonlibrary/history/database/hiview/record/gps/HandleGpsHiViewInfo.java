/*
 * Fills a GpsHiViewInfo with GPS statistics taken from the two singletons above. setGpsHiViewInfo
 * obtains HandleGpsGnssRecord for the usage window and HandleGpsGnssErrorRecord for the error
 * window. It then copies the total use count and chart list, then the error count, and finally the
 * valid use count, the navigation count, and the good, bad and in-car bad rates. Each rate is a
 * counter divided by the valid use count. A field is only set when its source value passes a
 * check, so a skipped field keeps whatever the GpsHiViewInfo already held.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.gps;

import android.content.Context;

import com.hihonor.hwdetectrepair.commonlibrary.history.model.GpsHiViewInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.Map;

/**
 * 解析GPS信息
 */
public class HandleGpsHiViewInfo {
    private static final String TAG = "HandleGpsHiviewInfo";
    private static final int INITIAL_VALUE = -1;
    /**
     * Lazily built singleton; volatile pairs with the double-checked locking in getInstance.
     */
    private static volatile HandleGpsHiViewInfo sHandleGpsHiViewInfo;

    /**
     * Assigned on each setGpsHiViewInfo call and read by the private helpers, so those helpers
     * must only run after it is set.
     */
    private HandleGpsGnssRecord mHandleGpsGnssRecord = null;

    public static HandleGpsHiViewInfo getInstance() {
        if (sHandleGpsHiViewInfo == null) {
            synchronized (HandleGpsHiViewInfo.class) {
                if (sHandleGpsHiViewInfo == null) {
                    sHandleGpsHiViewInfo = new HandleGpsHiViewInfo();
                }
            }
        }
        return sHandleGpsHiViewInfo;
    }

    /**
     * setGpsHiViewInfo
     * Description:解析HiView GPS定位数据并封装。
     *
     * @param context Context
     * @param deliveryDate days counted for GPS usage records
     * @param last30dayDate days counted for GPS error records
     * @param gpsHiViewInfo GpsHiViewInfo
     */
    public void setGpsHiViewInfo(Context context, int deliveryDate,
            int last30dayDate, GpsHiViewInfo gpsHiViewInfo) {
        if (context == null || gpsHiViewInfo == null) {
            return;
        }
        // Because both record classes are singletons, the day counts take effect only on the first
        // call in the process; later calls reuse the first statistics.
        mHandleGpsGnssRecord = HandleGpsGnssRecord.getInstance(context, deliveryDate);
        HandleGpsGnssErrorRecord handleGpsGnssErrorRecord =
                HandleGpsGnssErrorRecord.getInstance(context, last30dayDate);
        if (mHandleGpsGnssRecord == null || handleGpsGnssErrorRecord == null) {
            return;
        }
        // 根据HiView数据，设置GPS模块使用信息数据和异常信息数据。
        setGpsGnssRecord(gpsHiViewInfo);
        // 请求服务失败次数
        int initErrorCount = handleGpsGnssErrorRecord.getErrCnt();
        if (initErrorCount >= 0) {
            gpsHiViewInfo.setInitErrorCount(initErrorCount);
        }
        // 根据GPS信息统计数据并设置和信号好坏次数，以及导航次数。
        setGpsUsedInfo(gpsHiViewInfo);
    }

    private void setGpsGnssRecord(GpsHiViewInfo gpsHiViewInfo) {
        // GPS使用总次数。
        int gpsConnectCount = mHandleGpsGnssRecord.getGpsConnectCount();
        if (gpsConnectCount >= 0) {
            gpsHiViewInfo.setUseTotalTimes(gpsConnectCount);
        }

        // 返回图表信息List。
        if (!NullUtil.isNull(mHandleGpsGnssRecord.getGpsChartInfoList())) {
            // The chart list is passed by reference and stays shared with HandleGpsGnssRecord.
            gpsHiViewInfo.setChartInfoList(mHandleGpsGnssRecord.getGpsChartInfoList());
        }
    }

    // GPS坏的、好的（包括在车内）等信号处理。
    private void setGpsUsedInfo(GpsHiViewInfo gpsHiViewInfo) {
        Map<String, Integer> gpsUsedInfo = mHandleGpsGnssRecord.getGpsUsedInfo();
        if (NullUtil.isNull(gpsUsedInfo)) {
            return;
        }

        // 设置Gps有效使用次数,并返回次数，如果是0次返回。
        int useValidTimes = setGpsUseValidTimes(gpsHiViewInfo, gpsUsedInfo);
        // 获取次数异常或者是0次。
        if (useValidTimes == INITIAL_VALUE) {
            return;
        }

        // 设置导航时记录次数。
        if (gpsUsedInfo.containsKey(GpsUtil.KEY_GPS_COUNT_DURING_NAV)) {
            int countDuringNavigation = gpsUsedInfo.get(GpsUtil.KEY_GPS_COUNT_DURING_NAV);
            if (countDuringNavigation >= 0) {
                gpsHiViewInfo.setNavValidTimes(countDuringNavigation);
            }
        }

        // 好的、坏的（包括在车内）等信号次数处理。
        setGpsSignalCountRate(gpsHiViewInfo, gpsUsedInfo, useValidTimes);
    }

    // 设置Gps有效使用次数
    private int setGpsUseValidTimes(GpsHiViewInfo gpsHiViewInfo, Map<String, Integer> gpsUsedInfo) {
        // A missing valid key and a stored 0 both end in INITIAL_VALUE, but a stored 0 is still
        // written to the info before returning.
        int useValidTimes = 0;
        if (gpsUsedInfo.containsKey(GpsUtil.KEY_VALID_GPS_COUNT)) {
            useValidTimes = gpsUsedInfo.get(GpsUtil.KEY_VALID_GPS_COUNT);
            if (useValidTimes >= 0) {
                gpsHiViewInfo.setUseValidTimes(useValidTimes);
            }
        }

        if (useValidTimes <= 0) {
            return INITIAL_VALUE;
        }
        return useValidTimes;
    }

    // 好的、坏的（包括在车内）等信号次数处理
    private void setGpsSignalCountRate(GpsHiViewInfo gpsHiViewInfo, Map<String, Integer> gpsUsedInfo,
            int useValidTimes) {
        // 好的信号。
        if (gpsUsedInfo.containsKey(GpsUtil.KEY_GOOD_GPS_COUNT)) {
            int goodGpsCount = gpsUsedInfo.get(GpsUtil.KEY_GOOD_GPS_COUNT);
            if (goodGpsCount > 0) {
                // For example, 5 good sessions out of 20 valid give 0.25; a count of 0 leaves the
                // rate unset instead of writing 0.0.
                gpsHiViewInfo.setGoodTimesRate((double) goodGpsCount / useValidTimes);
            }
        }

        // 信号坏的。
        if (gpsUsedInfo.containsKey(GpsUtil.KEY_BAD_GPS_COUNT)) {
            int badGpsCount = gpsUsedInfo.get(GpsUtil.KEY_BAD_GPS_COUNT);
            if (badGpsCount > 0) {
                gpsHiViewInfo.setBadTimesRate((double) badGpsCount / useValidTimes);
            }
        }

        // 信号在车内。
        if (gpsUsedInfo.containsKey(GpsUtil.KEY_BAD_GPS_COUNT_IN_CAR)) {
            int inCarBadGpsCount = gpsUsedInfo.get(GpsUtil.KEY_BAD_GPS_COUNT_IN_CAR);
            if (inCarBadGpsCount > 0) {
                // In-car bad sessions are only counted alongside a bad session, so this rate never
                // exceeds the bad rate.
                gpsHiViewInfo.setInCarBadTimesRate((double) inCarBadGpsCount / useValidTimes);
            }
        }
    }
}
