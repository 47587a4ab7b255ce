/*
 * Builds per-SSID Wi-Fi statistics from HiView Wi-Fi events of the last numDays days, all at
 * construction time. The constructor fetches the events and has ObtainWifi group them into
 * WifiRecord lists by SSID. It then runs saveRecordInfo for each SSID, which sums that SSID's
 * records and hands the totals to three helpers. Each helper fills its own result maps only when a
 * minimum sample size is met. The getters only read those maps, so an SSID can appear in some maps
 * and be missing from others.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.wifi;

import android.content.Context;

import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.HiViewModuleType;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.ObtainDataFromHiView;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HandleWifiRecord {
    private static final String TAG = "HandleWifiRecord";

    private static final int DEFAULT_MAP_SIZE = 16;

    /**
     * Used in two ways: as the millisecond-to-second factor on connected duration, and as the
     * scale of the web-failure rate, which is counted per 1000 connected hours.
     */
    private static final int CONNECTED_DURA = 1000;

    private static final int CONNECT_TOTAL_TIMES = 100;

    //规避除分母为0的错误值
    private static final long MIN_CONNECTION_TIME = 600L;

    //百分比参数
    private static final long HUNDRED_PERCENT = 100L;

    /**
     * 参与时长统计的RSSI档位数
     */
    private static final long RSSI_INFO_SIZE = 5L;

    /**
     * Set once by getInstance; from then on the instance keeps the context and day count of the
     * first call.
     */
    private static volatile HandleWifiRecord sHandleWifiRecord;

    /**
     * SSID to its records; stays an empty map, or whatever ObtainWifi returned, when the
     * constructor stops early.
     */
    private Map<String, List<WifiRecord>> mWifiRecordsMap = new HashMap<>(DEFAULT_MAP_SIZE);

    /**
     * Set true once the record map passes the NullUtil.isNull check, even if no SSID later meets
     * any threshold.
     */
    private boolean mIsWifiInfoExist = false;

    private Context mContext;

    /**
     * This map and the next two are written together by connectTimesRecord, so an SSID is in all
     * three or in none.
     */
    private Map<String, Integer> mConnectedCntMap = new HashMap<>(DEFAULT_MAP_SIZE);

    private Map<String, Integer> mConnectTotalCntMap = new HashMap<>(DEFAULT_MAP_SIZE);

    private Map<String, Integer> mAbDisconnCntMap = new HashMap<>(DEFAULT_MAP_SIZE);

    /**
     * Connected hours per SSID, written together with mAccWebFailCntMap by ssidConnectRate.
     */
    private Map<String, Double> mConnectedDuraMap = new HashMap<>(DEFAULT_MAP_SIZE);

    private Map<String, Integer> mAccWebFailCntMap = new HashMap<>(DEFAULT_MAP_SIZE);

    /**
     * Per SSID, the rate map built in saveRecordInfo, keyed by the WifiUtil KEY_* names; it holds
     * only the rates whose thresholds passed.
     */
    private Map<String, Map<String, Double>> mRateInfoMap = new HashMap<>(DEFAULT_MAP_SIZE);

    /**
     * 前两个RSSI档位时长占比（百分比）
     */
    private Map<String, Double> mRssiDuraLevelRateInfoMap = new HashMap<>(DEFAULT_MAP_SIZE);

    /**
     * Summed duration of the first five RSSI levels, kept only for SSIDs that reached
     * MIN_CONNECTION_TIME.
     */
    private Map<String, Double> mRssiDuraMap = new HashMap<>(DEFAULT_MAP_SIZE);

    /**
     * If HiView gives no data or the record map is rejected, the object keeps empty maps and
     * isWifiInfoExist stays false; SSID keys that NullUtil.isNull rejects are skipped.
     */
    public HandleWifiRecord(@Nullable Context context, int numDays) {
        mContext = context;
        ObtainDataFromHiView obtainDataFromHiView = ObtainDataFromHiView.getInstance(mContext, HiViewModuleType.WIFI.ordinal(), numDays);
        if (obtainDataFromHiView == null) {
            Log.w(TAG, "obtainDataFromHiview is null");
            return;
        }
        Map<Integer, List<Event>> listEvents = obtainDataFromHiView.getListEvents();
        mWifiRecordsMap = ObtainWifi.getWifiRecord(mContext, listEvents);
        if (NullUtil.isNull(mWifiRecordsMap)) {
            Log.e(TAG, "mWifiRecordsMap is null");
            return;
        }
        mIsWifiInfoExist = true;
        Set<String> ssidSet = mWifiRecordsMap.keySet();
        for (String ssid : ssidSet) {
            if (NullUtil.isNull(ssid)) {
                continue;
            }
            saveRecordInfo(ssid);
        }
    }

    /**
     * Double-checked locking on the volatile field; arguments of later calls are ignored, so a
     * different numDays never rebuilds the data.
     */
    public static HandleWifiRecord getInstance(@Nullable Context context, int numDays) {
        if (sHandleWifiRecord == null) {
            synchronized (HandleWifiRecord.class) {
                if (sHandleWifiRecord == null) {
                    sHandleWifiRecord = new HandleWifiRecord(context, numDays);
                }
            }
        }
        return sHandleWifiRecord;
    }

    /**
     * Sums all records of one SSID and passes the totals to the three helpers; an SSID whose list
     * NullUtil.isNull rejects gets no entry in any map.
     */
    private void saveRecordInfo(String ssid) {
        if (NullUtil.isNull(ssid)) {
            Log.e(TAG, "wifiRecord ssid is null.");
            return;
        }
        List<WifiRecord> wifiRecordList = mWifiRecordsMap.get(ssid);
        if (NullUtil.isNull(wifiRecordList)) {
            return;
        }
        int connectedCnt = 0;
        int connectTotalCnt = 0;
        int abDisconnCnt = 0;
        int accWebFailCnt = 0;
        double connectedDura = 0;
        double rssiDuraSum = 0;
        double rssiDuraGoodSum = 0;
        //10个档位,每个档位2个元素
        long[][] duraInfo = {
                {0L, 0L}, {0L, 0L}, {0L, 0L}, {0L, 0L}, {0L, 0L},
                {0L, 0L}, {0L, 0L}, {0L, 0L}, {0L, 0L}, {0L, 0L}};
        for (WifiRecord wifiRecord : wifiRecordList) {
            // A record whose own SSID differs from the key is logged and left out of every sum.
            if (!ssid.equals(wifiRecord.getSsid())) {
                Log.e(TAG, "data save error. ssid: " + ssid + ", record.ssid: " + wifiRecord.getSsid());
                continue;
            }
            // Connection counts come only from records with at least one attempt; duration and
            // web-failure count come only from records with positive connected duration.
            if (wifiRecord.getConnectTotalCnt() > 0) {
                connectedCnt += wifiRecord.getConnectedCnt();
                connectTotalCnt += wifiRecord.getConnectTotalCnt();
                abDisconnCnt += wifiRecord.getAbDisconnCnt();
            }
            if (wifiRecord.getConnectedDura() > 0) {
                connectedDura += wifiRecord.getConnectedDura();
                accWebFailCnt += wifiRecord.getAccWebFailCnt();
            }
            // Every WifiRecord table has 10 rows, so rows 0 to 4 exist; only their durations in
            // column 1 are summed, and rows 0 and 1 also form the good share.
            long[][] rssiDuraInfos = wifiRecord.getRssiDuration();
            for (int i = 0; i < RSSI_INFO_SIZE; i++) {
                rssiDuraSum = rssiDuraSum + rssiDuraInfos[i][1];
            }
            rssiDuraGoodSum = rssiDuraGoodSum + (rssiDuraInfos[0][1] + rssiDuraInfos[1][1]);
        }
        // One map per SSID is shared by the three helpers: the first two add rates to it, and
        // ssidRssiLevelRecord stores it in mRateInfoMap unless NullUtil.isNull rejects it.
        Map<String, Double> recordRateInfoMap = new HashMap<>(DEFAULT_MAP_SIZE);
        connectTimesRecord(ssid, connectedCnt, connectTotalCnt, abDisconnCnt, recordRateInfoMap);
        ssidConnectRate(ssid, connectedCnt, connectTotalCnt, abDisconnCnt, connectedDura, accWebFailCnt, recordRateInfoMap);
        ssidRssiLevelRecord(ssid, rssiDuraSum, rssiDuraGoodSum, recordRateInfoMap);
    }

    private void ssidRssiLevelRecord(String ssid, double rssiDuraSum, double rssiDuraGoodSum,
                                     Map<String, Double> recordRateInfoMap) {
        if (!NullUtil.isNull(recordRateInfoMap)) {
            mRateInfoMap.put(ssid, recordRateInfoMap);
        }
        // Example: durations 300, 150, 200, 100 and 150 give a sum of 900 and a good share of 450,
        // so 100 * 450 / 900 = 50.0 is stored; a sum below 600 stores nothing.
        if ((double) MIN_CONNECTION_TIME <= rssiDuraSum && rssiDuraGoodSum >= 0) {
            mRssiDuraMap.put(ssid, rssiDuraSum);
            mRssiDuraLevelRateInfoMap.put(ssid, HUNDRED_PERCENT * rssiDuraGoodSum / rssiDuraSum);
        }
    }

    private void ssidConnectRate(String ssid, int connectedCnt, int connectTotalCnt, int abDisconnCnt, double connectedDura, int accWebFailCnt, Map<String, Double> rateInfo) {
        // Connected duration is divided by 3600 and by 1000, so it is in milliseconds; the 7200
        // limit is scaled by 1000 to match, so 7,200,000 gives 2 hours.
        if ((double) WifiUtil.MIN_CONNECT_DURATION * CONNECTED_DURA <= connectedDura) {
            //连接时间不足两小时不计算
            double hours = DubaiHiViewUtils.doubleRate(connectedDura / WifiUtil.HOUR_IN_SECOND / CONNECTED_DURA);
            // Failures per 1000 connected hours. Example: connectedDura 10,800,000 gives 3.0
            // hours, and 6 failures give 6 / 3.0 * 1000 = 2000 before doubleRate.
            double accWebFailRate = DubaiHiViewUtils.doubleRate((double) accWebFailCnt / hours * CONNECTED_DURA);
            // A negative result from doubleRate skips all three writes.
            if (accWebFailRate >= 0) {
                rateInfo.put(WifiUtil.KEY_ACCESS_WEB_FAIL_RATE, accWebFailRate);
                mConnectedDuraMap.put(ssid, hours);
                mAccWebFailCntMap.put(ssid, accWebFailCnt);
            }
        }
    }

    private void connectTimesRecord(String ssid, int connectedCnt, int connectTotalCnt, int abDisconnCnt,
                                    Map<String, Double> recordRateInfoMap) {
        // Needs at least MIN_CONNECT_TIMES (10) attempts, and neither successes nor abnormal
        // disconnects may exceed the total, so both rates stay within 0 to 100.
        if (connectTotalCnt < WifiUtil.MIN_CONNECT_TIMES
                || connectTotalCnt < connectedCnt || connectTotalCnt < abDisconnCnt) {
            return;
        }
        // Example: 18 connected and 3 abnormal out of 20 attempts give 90.0 and 15.0 before
        // doubleRate.
        double connectSuccRate = DubaiHiViewUtils.doubleRate((double) connectedCnt / connectTotalCnt * HUNDRED_PERCENT);
        double abDisconnRate = DubaiHiViewUtils.doubleRate((double) abDisconnCnt / connectTotalCnt * HUNDRED_PERCENT);
        if (connectSuccRate < 0 || abDisconnRate < 0) {
            return;
        }
        recordRateInfoMap.put(WifiUtil.KEY_CONNECT_SUCCESS_RATE, connectSuccRate);
        recordRateInfoMap.put(WifiUtil.KEY_ABNORMAL_DISCONNECT_RATE, abDisconnRate);
        mConnectedCntMap.put(ssid, connectedCnt);
        mConnectTotalCntMap.put(ssid, connectTotalCnt);
        mAbDisconnCntMap.put(ssid, abDisconnCnt);
    }

    /**
     * Each of these getters returns the field itself, not a copy, unless NullUtil.isNull rejects
     * it; in that case an immutable empty map is returned.
     */
    public Map<String, Integer> getConnectedCntMap() {
        return !NullUtil.isNull(mConnectedCntMap) ? mConnectedCntMap : Collections.emptyMap();
    }

    public Map<String, Integer> getConnectTotalCntMap() {
        return !NullUtil.isNull(mConnectTotalCntMap) ? mConnectTotalCntMap : Collections.emptyMap();
    }

    public Map<String, Integer> getAbDisconnCntMap() {
        return !NullUtil.isNull(mAbDisconnCntMap) ? mAbDisconnCntMap : Collections.emptyMap();
    }

    public Map<String, Integer> getAccWebFailCntMap() {
        return !NullUtil.isNull(mAccWebFailCntMap) ? mAccWebFailCntMap : Collections.emptyMap();
    }

    public Map<String, Double> getConnectedDuraMap() {
        return !NullUtil.isNull(mConnectedDuraMap) ? mConnectedDuraMap : Collections.emptyMap();
    }

    public Map<String, Map<String, Double>> getRateInfoMap() {
        return !NullUtil.isNull(mRateInfoMap) ? mRateInfoMap : Collections.emptyMap();
    }

    public Map<String, Double> getRssiDuraLevelInfoMap() {
        return !NullUtil.isNull(mRssiDuraLevelRateInfoMap) ? mRssiDuraLevelRateInfoMap : Collections.emptyMap();
    }

    public boolean isWifiInfoExist() {
        return mIsWifiInfoExist;
    }

    /**
     * Unlike the other getters, this one returns the field with no empty-map fallback.
     */
    public Map<String, Double> getRssiDuraMap() {
        return mRssiDuraMap;
    }
}
