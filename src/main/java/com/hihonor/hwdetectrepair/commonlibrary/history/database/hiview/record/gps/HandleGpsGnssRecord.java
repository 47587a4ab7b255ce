/*
 * Turns the HiView GPS events for a given number of days into usage statistics, computed once
 * inside the private constructor of a lazily built singleton. The constructor first sums the
 * request counts from ObtainGps.getGpsConnectCount into mGpsConnectCount. It then walks the
 * per-date session lists from ObtainGps.getTenDayGpsCn0. For each date, handleGpsTenDayGpsCnZero
 * filters the sessions, updates the counters in mGpsUsedInfoMap through
 * addGpsCountWhileDuringNavigation, addValidGpsRecord and gpsMaxRecord, and appends one chart
 * point; the chart list is sorted afterwards. HandleGpsHiViewInfo reads the three results through
 * the getters.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.gps;

import android.content.Context;

import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.HiViewModuleType;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.ObtainDataFromHiView;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.GpsJsonInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 解析分析GPS HiView中的关键信息，
 *
 */
public class HandleGpsGnssRecord {
    private static final String TAG = "HandleGpsCommercialRec";
    // 根据打印宠开关打印信息
    private static final boolean IS_DEBUG = false;
    /**
     * Double-checked lazy singleton; volatile makes the constructed object visible to other
     * threads.
     */
    private static volatile HandleGpsGnssRecord sHandleGpsGnssRecord = null;
    private static final int INIT_LIST_SIZE = 10;

    private Context mContext = null;
    // for recored gps msg result
    // GPS 定位成功总次数。
    private int mGpsConnectCount = 0;
    // GPS信号天（最大CN0）图表。
    private List<GpsJsonInfo.GpsChartInfo> mGpsChartInfoList =
            Collections.synchronizedList(new ArrayList<GpsJsonInfo.GpsChartInfo>(INIT_LIST_SIZE));

    // 记录GPS的一些信息，好(KEY_GOOD_GPS_COUNT)坏(KEY_BAD_GPS_COUNT)信号以及导航相关的信号。
    private Map<String, Integer> mGpsUsedInfoMap = new HashMap<>(INIT_LIST_SIZE);

    /***==========================初始化函数 【开始】=========================================*/
    private HandleGpsGnssRecord(Context context, int days) {
        mContext = context;

        ObtainDataFromHiView obtainDataFromHiView = ObtainDataFromHiView.getInstance(context,
                HiViewModuleType.GPS.ordinal(), days);
        if (NullUtil.isNull(obtainDataFromHiView)) {
            return;
        }
        // The same event map feeds both the connect count and the CN0 statistics.
        Map<Integer, List<Event>> allEventList = obtainDataFromHiView.getListEvents();
        // 统计GPS连接次数。
        Map<String, List<GpsGnssRecord>> gpsConnectList =
                ObtainGps.getGpsConnectCount(mContext, allEventList);
        // Returning here also skips the CN0 pass, which leaves the chart list and the usage map
        // empty and the connect count at 0.
        if (NullUtil.isNull(gpsConnectList)) {
            return;
        }
        // add GPS总使用次数统计
        handleGpsConnectRecord(gpsConnectList);

        // 用来统计GPS信号好坏。
        Map<String, List<GpsCommercialRecord>> gpsRequestList =
                ObtainGps.getTenDayGpsCn0(mContext, allEventList);
        if (NullUtil.isNull(gpsRequestList)) {
            return;
        }
        // add today GPS 信号记录
        String date;
        List<GpsCommercialRecord> commercialList = null;
        for (Map.Entry<String, List<GpsCommercialRecord>> subLogid : gpsRequestList.entrySet()) {
            if (subLogid == null) {
                continue;
            }
            // The map key becomes the chart point's date label.
            date = subLogid.getKey();
            commercialList = subLogid.getValue();
            handleGpsTenDayGpsCnZero(date, commercialList);
        }

        // Points are added in the map's iteration order, so this sort sets the order callers see;
        // GpsChartInfo must implement Comparable for this call to compile.
        Collections.sort(mGpsChartInfoList);

        // 5、使用记录
        printGpsConnectRecord(gpsConnectList);
    }

    /*****================初始化函数 【结束】=========================================*/

    /**
     * HandleGpsGnssRecord
     * <p>
     * Description:获取当前类的实例
     * <p>
     *
     * @param context Context
     * @param days Need count days
     * @return HandleGpsGnssRecord
     */
    public static HandleGpsGnssRecord getInstance(@Nullable Context context, int days) {
        if (sHandleGpsGnssRecord == null) {
            synchronized (HandleGpsGnssRecord.class) {
                if (sHandleGpsGnssRecord == null) {
                    sHandleGpsGnssRecord = new HandleGpsGnssRecord(context, days);
                }
            }
        }
        return sHandleGpsGnssRecord;
    }

    private void handleGpsConnectRecord(Map<String, List<GpsGnssRecord>> exceptionRecord) {
        if (NullUtil.isNull(exceptionRecord)) {
            return;
        }
        int count;
        List<GpsGnssRecord> gpsConnectList = null;
        // Adds up GPSREQCNT across all groups and skips null groups and records; for example,
        // groups [3, 2] and [4] give 9.
        for (Map.Entry<String, List<GpsGnssRecord>> subLogid : exceptionRecord.entrySet()) {
            if (subLogid == null) {
                continue;
            }
            // 遍历当前会话
            gpsConnectList = subLogid.getValue();
            if (NullUtil.isNull(gpsConnectList)) {
                continue;
            }
            count = 0;
            for (GpsGnssRecord gpsMsgBean : gpsConnectList) {
                if (NullUtil.isNull(gpsMsgBean)) {
                    continue;
                }
                count += gpsMsgBean.getGpsReqCnt();
            }
            mGpsConnectCount += count;
        }
    }

    private void handleGpsTenDayGpsCnZero(String date, List<GpsCommercialRecord> commLst) {
        if (NullUtil.isNull(date) || NullUtil.isNull(commLst)) {
            return;
        }

        long startTime = 0;
        long stopTime = 0;
        long validTime = 0;
        int currMaxCn0 = 0;
        // Declared long only for the comparison; it is narrowed back to int for the chart point.
        long maxCn0 = 0;

        for (GpsCommercialRecord recBean : commLst) {
            if (NullUtil.isNull(recBean)) {
                continue;
            }
            startTime = recBean.getStartTime();
            stopTime = recBean.getStopTime();
            validTime = stopTime - startTime;
            // Sessions shorter than VALID_USE_TIME, in the units of the time fields, are ignored.
            // For example, start 1000 and stop 1100 give 100, which is below 120, so that session
            // counts nowhere. A stop time before the start time gives a negative span and is
            // skipped as well.
            if (validTime < GpsUtil.VALID_USE_TIME) {
                continue;
            }
            // 得到最大信号值。
            currMaxCn0 = recBean.getMaxCn0();
            // A zero peak, which is also what a missing MAXCN0 key parses to, excludes the session
            // from every counter.
            if (currMaxCn0 == 0) {
                continue;
            }
            if (currMaxCn0 > maxCn0) {
                maxCn0 = currMaxCn0;
            }
            // 导航中次数。
            addGpsCountWhileDuringNavigation(recBean);
            // 统计好，坏以及在车内的有效的GPS信号。
            addValidGpsRecord(recBean, currMaxCn0);
        }

        // 添加一天图表记录。
        GpsJsonInfo.GpsChartInfo gpsChartInfo = new GpsJsonInfo.GpsChartInfo();
        // A chart point is added for every date passed in, with a value of 0 if no session passed
        // the filters.
        gpsChartInfo.setDate(date);
        gpsChartInfo.setMaxCn0((int) maxCn0);
        mGpsChartInfoList.add(gpsChartInfo);
    }

    // 统计GPS的各种信号的总次数。
    private void addGpsCountWhileDuringNavigation(GpsCommercialRecord recBean) {
        // 增加导航时记录次数。
        if (GpsUtil.isSessionDuringNavigation(recBean.getApkNames())) {
            int countDuringNavigation = 0;
            // The containsKey guard avoids unboxing a null from get, which would throw on a
            // missing key.
            if (mGpsUsedInfoMap.containsKey(GpsUtil.KEY_GPS_COUNT_DURING_NAV)) {
                countDuringNavigation = mGpsUsedInfoMap.get(GpsUtil.KEY_GPS_COUNT_DURING_NAV);
            }
            countDuringNavigation++;
            mGpsUsedInfoMap.put(GpsUtil.KEY_GPS_COUNT_DURING_NAV, countDuringNavigation);
        }
    }

    private void addValidGpsRecord(GpsCommercialRecord recBean, int currMaxCn0) {
        // 有效信号次数+1
        int validGpsCount = 0;
        // Every session that passes the duration and nonzero-peak filters counts as valid,
        // whatever its signal class. This total is the denominator for the rates in
        // HandleGpsHiViewInfo.
        if (mGpsUsedInfoMap.containsKey(GpsUtil.KEY_VALID_GPS_COUNT)) {
            validGpsCount = mGpsUsedInfoMap.get(GpsUtil.KEY_VALID_GPS_COUNT);
        }
        validGpsCount++;
        mGpsUsedInfoMap.put(GpsUtil.KEY_VALID_GPS_COUNT, validGpsCount);

        // Gps各种信号的统计。
        gpsMaxRecord(recBean, currMaxCn0);
    }

    // GPS CN0好的、坏的以及坏的（在车内）的信号记录。
    private void gpsMaxRecord(GpsCommercialRecord recBean, int currMaxCn0) {
        // 记录有用GPS信号好坏等信息。好： 35以上，坏： 30以下。
        int goodGpsCount = 0;
        // Worked cases: a peak of 40 counts as good; a peak of 28 counts as bad and may also count
        // as bad in car; a peak of 32 falls between the thresholds and only logs.
        if (currMaxCn0 >= GpsUtil.GOOD_GPS_CN0) {
            if (mGpsUsedInfoMap.containsKey(GpsUtil.KEY_GOOD_GPS_COUNT)) {
                goodGpsCount = mGpsUsedInfoMap.get(GpsUtil.KEY_GOOD_GPS_COUNT);
            }
            mGpsUsedInfoMap.put(GpsUtil.KEY_GOOD_GPS_COUNT, goodGpsCount + 1);
        } else if (currMaxCn0 < GpsUtil.BAD_GPS_CN0) {
            int badGpsCount = 0;
            if (mGpsUsedInfoMap.containsKey(GpsUtil.KEY_BAD_GPS_COUNT)) {
                badGpsCount = mGpsUsedInfoMap.get(GpsUtil.KEY_BAD_GPS_COUNT);
            }
            mGpsUsedInfoMap.put(GpsUtil.KEY_BAD_GPS_COUNT, badGpsCount + 1);

            // 单独处理在车，次数的统计获取。
            int sumAvgCn0OfTripUsedMillis = 0;
            // 40KM以上CN0的平均值。
            sumAvgCn0OfTripUsedMillis = recBean.getAvgCn040kmph();
            // The in-car check runs only for bad sessions and needs a nonzero average. For
            // example, peak 28 with average 25 increments both bad and bad-in-car, while peak 28
            // with average 0 increments bad only.
            if (sumAvgCn0OfTripUsedMillis == 0) {
                return;
            }

            // gps在车内。
            if (sumAvgCn0OfTripUsedMillis < GpsUtil.BAD_GPS_CN0_IN_CAR) {
                int badGpsCountInCar = 0;
                if (mGpsUsedInfoMap.containsKey(GpsUtil.KEY_BAD_GPS_COUNT_IN_CAR)) {
                    badGpsCountInCar = mGpsUsedInfoMap.get(GpsUtil.KEY_BAD_GPS_COUNT_IN_CAR);
                }
                mGpsUsedInfoMap.put(GpsUtil.KEY_BAD_GPS_COUNT_IN_CAR, badGpsCountInCar + 1);
            }
        } else {
            Log.e(TAG, "nothing to do !");
        }
    }

    // 返回图表信息List。
    public List<GpsJsonInfo.GpsChartInfo> getGpsChartInfoList() {
        // Returns the live list, so callers share it with this singleton.
        return mGpsChartInfoList;
    }

    public int getGpsConnectCount() {
        return mGpsConnectCount;
    }

    /**
     * Returns the live map; a key that is absent here means its count is zero.
     */
    public Map<String, Integer> getGpsUsedInfo() {
        return mGpsUsedInfoMap;
    }

    private void printGpsConnectRecord(Map<String, List<GpsGnssRecord>> gpsConnectList) {
    }
}
