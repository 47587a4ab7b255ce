/*
 * Builds the WiFi history summary inside a WifiHiViewInfo from per-SSID statistics held by
 * HandleWifiRecord, plus the exception flag of HandleWifiExceptionRecord. setWifiHiViewInfo is the
 * entry point: it stores the record source in mHandleRecords, loads exception counts into
 * wifiInfo, and marks the info as absent when there are neither WiFi records nor exceptions.
 * Otherwise it fills three top-five tables (connection success, abnormal disconnection, internet
 * access failure), a signal-duration check and SSID counts. Each table builder sorts one map by
 * value, walks it and skips SSIDs with missing or out-of-range data. It keeps the first five SSIDs
 * it accepts and averages their rates. The private helpers read mHandleRecords, so they only work
 * after setWifiHiViewInfo has set it.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.wifi;

import android.content.Context;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.WifiHiViewInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SortHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Wifi信息汇总处理类
 */
public class HandleWifiHiViewInfo {
    /**
     * Minimum value an SSID's entry in the signal duration map must reach to count in the
     * signal-duration check.
     */
    private static final long TIME_SWITCH_THREE_HOUR = 10800L;
    private static final int INIT_LIST_SIZE = 10;
    private static final String TAG = "HandleWifiHiViewInfo";
    /**
     * Upper bound on how many entries each top-five table holds.
     */
    private static final int MAX_INDEX_FIVE = 5;
    /**
     * The signal-duration check is skipped entirely when fewer SSIDs than this have level data.
     */
    private static final int MIN_SSID_COUNT = 4;
    private static final long HUNDRED_PERCENT = 100L;
    private static final double PERCENT_MAX = 100.0;
    private static final double PERCENT_ZERO = 0.0;
    /**
     * Returned when a rate is missing; because it is below PERCENT_ZERO, the callers skip that
     * SSID.
     */
    private static final double PERCENT_DEFAULT = -1.0;
    /**
     * Minimum level percentage an SSID needs to count as exceptional in the signal-duration check.
     */
    private static final int MIN_SINGLE_RATE = 80;
    private static volatile HandleWifiHiViewInfo sHandleWifiHiViewInfo = null;
    /**
     * Reassigned on each setWifiHiViewInfo call with the shared exception-record instance.
     */
    private static HandleWifiExceptionRecord sHandleWifiExceptionRecord;
    /**
     * Record source for the latest setWifiHiViewInfo call; every map read by the save helpers
     * comes from it.
     */
    private HandleWifiRecord mHandleRecords = null;

    /**
     * 获取单例
     *
     * @return HandleWifiHiViewInfo
     */
    public static HandleWifiHiViewInfo getInstance() {
        // Double-checked locking; the volatile field makes the published instance visible to other
        // threads.
        if (sHandleWifiHiViewInfo == null) {
            synchronized (HandleWifiHiViewInfo.class) {
                if (sHandleWifiHiViewInfo == null) {
                    sHandleWifiHiViewInfo = new HandleWifiHiViewInfo();
                }
            }
        }
        return sHandleWifiHiViewInfo;
    }

    /**
     * 设置WifiHiViewInfo
     *
     * @param context    Context
     * @param hiViewDays 天数
     * @param wifiInfo   WifiHiViewInfo
     */
    public void setWifiHiViewInfo(Context context, int hiViewDays, WifiHiViewInfo wifiInfo) {
        // Missing input leaves wifiInfo untouched, including its existence flag.
        if ((context == null) || (wifiInfo == null)) {
            return;
        }

        // 实例化HandleWifiRecord
        mHandleRecords = HandleWifiRecord.getInstance(context, hiViewDays);
        // A null record source stops the build before any field of wifiInfo is written.
        if (mHandleRecords == null) {
            Log.w(TAG, "mHandleRecords is null");
            return;
        }

        // 获取Wifi异常DsmLog
        sHandleWifiExceptionRecord = HandleWifiExceptionRecord.getInstance();
        if (sHandleWifiExceptionRecord == null) {
            Log.w(TAG, "sHandleWifiExceptionRecord is null");
            return;
        }
        // Must run before the existence check below, because it sets the exception flag that the
        // check reads and fills the exception counts in wifiInfo.
        sHandleWifiExceptionRecord.loadExceptionRecord(context, hiViewDays, wifiInfo);

        // 判断是否有Wifi信息或异常DmsLog
        if (!mHandleRecords.isWifiInfoExist() && !sHandleWifiExceptionRecord.isWifiExceptionExist()) {
            // Only the existence flag is written in this case; none of the table or check data is
            // filled.
            wifiInfo.setIsWifiInfoExist(false);
            return;
        }

        // 保存wifi历史记录信息的汇总数据
        saveTop5Info(wifiInfo);

        // 保存信号强度与信号持续时间check相关的数据
        saveRssiDuraCheckInfo(wifiInfo);

        // wifi上报ssid总数
        if (!NullUtil.isNull(mHandleRecords.getConnectTotalCntMap())) {
            // Counts distinct SSIDs that have a total connect count entry.
            wifiInfo.setConnectTotalSsidCnt(mHandleRecords.getConnectTotalCntMap().size());
        }

        // 有信号持续时间ssid的总数
        if (!NullUtil.isNull(mHandleRecords.getConnectedDuraMap())) {
            // Counts distinct SSIDs that have a connected-duration entry.
            wifiInfo.setConnectDuraSsidCnt(mHandleRecords.getConnectedDuraMap().size());
        }
    }

    /**
     * The three builders write separate fields of wifiInfo, and each returns early on its own when
     * one of its maps is missing, so a gap in one table does not block the others.
     */
    private void saveTop5Info(WifiHiViewInfo wifiInfo) {
        // 获取Top5连接成功率信息
        saveTop5ConnectInfo(wifiInfo);

        // 获取Top5异常断开链接信息
        saveTop5InterruptedInfo(wifiInfo);

        // 获取Top5外网慢接入信息
        saveTop5InternetInfo(wifiInfo);
    }

    /**
     * Marks SSIDs whose level percentage is at least MIN_SINGLE_RATE and whose duration is at
     * least TIME_SWITCH_THREE_HOUR, and stores their share of all SSIDs as an integer percentage.
     */
    private void saveRssiDuraCheckInfo(WifiHiViewInfo wifiInfo) {
        if (mHandleRecords == null) {
            return;
        }

        // 信号持续时间水平Map
        Map<String, Double> rssiDuraInfoMap = mHandleRecords.getRssiDuraLevelInfoMap();

        // 信号持续时间Map
        Map<String, Double> rssiDuraMap = mHandleRecords.getRssiDuraMap();

        // With fewer than four SSIDs, neither the exception list nor the rate is written, leaving
        // their earlier values in wifiInfo.
        if (NullUtil.isNull(rssiDuraInfoMap) || (rssiDuraInfoMap.size() < MIN_SSID_COUNT)) {
            Log.w(TAG, "rssiDuraInfoMap size:" + (rssiDuraInfoMap == null ? 0 : rssiDuraInfoMap.size()));
            return;
        }

        // Kept as a double so the percentage below is computed in floating point before
        // truncation.
        double i = 0;
        List<String> excepSsids = new ArrayList<>(INIT_LIST_SIZE);
        for (String key: rssiDuraInfoMap.keySet()) {
            double percent = rssiDuraInfoMap.get(key);
            // Both the level and the duration must reach their thresholds; failing either one
            // leaves the SSID out.
            if (percent < MIN_SINGLE_RATE || rssiDuraMap.get(key) < TIME_SWITCH_THREE_HOUR) {
                continue;
            }
            i++;

            // 信号持续水平测试异常ssids
            excepSsids.add(key);
        }

        // 异常率
        if (rssiDuraInfoMap.size() > 0) {
            wifiInfo.setExcepSsids(excepSsids);
            // Example: 6 SSIDs with 1 qualifying gives 1 * 100 / 6 = 16.67, which the cast turns
            // into 16.
            wifiInfo.setTotalMatchRssiDurationLevelRate((int) ((i * HUNDRED_PERCENT) / rssiDuraInfoMap.size()));
        } else {
            wifiInfo.setTotalMatchRssiDurationLevelRate(0);
        }
    }

    /**
     * Ranks SSIDs by total connect attempts, most first; any missing map ends the method without
     * touching wifiInfo.
     */
    private void saveTop5ConnectInfo(WifiHiViewInfo wifiInfo) {
        Map<String, Map<String, Double>> rateInfoMap = mHandleRecords.getRateInfoMap();
        if (NullUtil.isNull(rateInfoMap)) {
            return;
        }
        Map<String, Integer> connectedCntMap = mHandleRecords.getConnectedCntMap();
        if (NullUtil.isNull(connectedCntMap)) {
            return;
        }
        Map<String, Integer> connectTotalCntMap = mHandleRecords.getConnectTotalCntMap();
        if (NullUtil.isNull(connectTotalCntMap)) {
            return;
        }

        // 获取connectTotalCntMap按照value降序排列后的key
        Map<String, Integer> connectTotalSortedCntMap = SortHashMap
                .sortMapByValue(connectTotalCntMap, false);
        saveTop5ConnectInfo(wifiInfo, connectTotalSortedCntMap, connectedCntMap, rateInfoMap);
    }

    private void saveTop5ConnectInfo(WifiHiViewInfo wifiInfo, Map<String, Integer> connectTotalSortedCntMap,
        Map<String, Integer> connectedCntMap, Map<String, Map<String, Double>> rateInfoMap) {
        double avgConnRate = 0;
        List<WifiHiViewInfo.ConnectSuccChartInfo> connectSuccChartInfoList = new ArrayList<>(INIT_LIST_SIZE);

        // 获取Top5成功连接率
        int i = 0; // i为Top连接成功率记录索引,获取Top5的连接成功率信息
        // Relies on the sorted map's iteration order, so the SSIDs accepted first are those with
        // the most attempts.
        for (String key: connectTotalSortedCntMap.keySet()) {
            int connectTotalTimes = connectTotalSortedCntMap.get(key);
            if (connectTotalTimes <= 0) {
                continue;
            }
            // An SSID needs a success count and a rate entry as well as an attempt count to be
            // listed.
            if (!connectedCntMap.containsKey(key) || !rateInfoMap.containsKey(key)) {
                continue;
            }

            // 连接成功次数
            int connectSuccTimes = connectedCntMap.get(key);
            if (connectedCntMap.get(key) < 0) {
                continue;
            }
            // A missing rate comes back as PERCENT_DEFAULT and is rejected by the range check
            // below, like any value outside 0 to 100.
            double rate = getConnectSuccessRate(rateInfoMap, key);
            if (rate < PERCENT_ZERO || rate > PERCENT_MAX) {
                continue;
            }
            connectSuccChartInfoList
                .add(obtainConnectSuccChartInfo(key, connectSuccTimes, connectTotalTimes, rate));
            avgConnRate += rate;

            i++;
            // Counts only accepted SSIDs, so skipped ones do not use up the five slots.
            if (i >= MAX_INDEX_FIVE) {
                break;
            }
        }

        // 设置Top5连接成功率列表数据
        dealWifiHiViewConnectInfo(wifiInfo, connectSuccChartInfoList, avgConnRate, i);
    }

    /**
     * Looks up the connectSuccRate entry in the SSID's rate map, or returns PERCENT_DEFAULT if the
     * map or the entry is absent.
     */
    private double getConnectSuccessRate(Map<String, Map<String, Double>> rateInfoMap, String key) {
        Map<String, Double> tempRateMap = rateInfoMap.get(key);
        if (NullUtil.isNull(tempRateMap)) {
            return PERCENT_DEFAULT;
        }

        // 获取当前key对应的成功率
        if (!tempRateMap.containsKey("connectSuccRate")) {
            return PERCENT_DEFAULT;
        }
        return tempRateMap.get("connectSuccRate");
    }

    private WifiHiViewInfo.ConnectSuccChartInfo obtainConnectSuccChartInfo(String key, int connectSuccTimes,
        int connectTotalTimes, double rate) {
        WifiHiViewInfo.ConnectSuccChartInfo connectSuccChartInfo
                = new WifiHiViewInfo.ConnectSuccChartInfo();
        connectSuccChartInfo.setSsid(key);
        connectSuccChartInfo.setConnectSuccTimes(connectSuccTimes);
        connectSuccChartInfo.setConnectTotalTimes(connectTotalTimes);
        connectSuccChartInfo.setConnectSuccRate(rate);
        return connectSuccChartInfo;
    }

    /**
     * Stores the list even when it is empty; with i at zero the sum stays 0, and 0 is written as
     * the average. Example: rates 90, 80 and 70 sum to 240, and 240 / 3 = 80 goes through
     * doubleRate before the range check.
     */
    private void dealWifiHiViewConnectInfo(WifiHiViewInfo wifiInfo,
            List<WifiHiViewInfo.ConnectSuccChartInfo> connectSuccChartInfoList, double avgConnRate, int i) {
        // 设置Top5连接成功率列表数据
        wifiInfo.setConnectSuccChartInfoList(connectSuccChartInfoList);

        // 计算Top5的平均连接成功率
        if (i != 0) {
            avgConnRate = DubaiHiViewUtils.doubleRate(avgConnRate / i);
        }

        if (avgConnRate >= PERCENT_ZERO && avgConnRate <= PERCENT_MAX) {
            wifiInfo.setConnectSuccRate(avgConnRate);
        }
    }

    /**
     * Ranks SSIDs by successful connect count rather than by attempts, and also needs the total,
     * abnormal-disconnect and rate maps; any missing map ends the method.
     */
    private void saveTop5InterruptedInfo(WifiHiViewInfo wifiInfo) {
        Map<String, Map<String, Double>> rateInfoMap = mHandleRecords.getRateInfoMap();
        if (NullUtil.isNull(rateInfoMap)) {
            return;
        }
        Map<String, Integer> connectedCntMap = mHandleRecords.getConnectedCntMap();
        if (NullUtil.isNull(connectedCntMap)) {
            return;
        }

        // 获取connectedCntMap按照value降序排列后的key
        Map<String, Integer> connectedSortedCntMap = SortHashMap
                .sortMapByValue(connectedCntMap, false);

        // 异常断开链接次数
        Map<String, Integer> abDisconnCntMap = mHandleRecords.getAbDisconnCntMap();
        if (NullUtil.isNull(abDisconnCntMap)) {
            return;
        }
        Map<String, Integer> connectTotalCntMap = mHandleRecords.getConnectTotalCntMap();
        if (NullUtil.isNull(connectTotalCntMap)) {
            return;
        }
        saveTop5InterruptedInfo(wifiInfo, connectedSortedCntMap,
                connectTotalCntMap, abDisconnCntMap, rateInfoMap);
    }

    private void saveTop5InterruptedInfo(WifiHiViewInfo wifiInfo, Map<String, Integer> connectedSortedCntMap,
        Map<String, Integer> connectTotalCntMap, Map<String, Integer> abDisconnCntMap,
        Map<String, Map<String, Double>> rateInfoMap) {
        double avgDisConRate = 0;
        List<WifiHiViewInfo.InterruptedChartInfo> interruptedChartInfoList = new ArrayList<>(INIT_LIST_SIZE);

        // 获取Top5异常断开率
        int i = 0; // i为Top异常断开记录索引,获取Top5的异常断开信息
        for (String key: connectedSortedCntMap.keySet()) {
            // Negative success counts are skipped; zero is kept, but a total of zero or less is
            // skipped below.
            if (connectedSortedCntMap.get(key) < 0) {
                continue;
            }
            if (!connectTotalCntMap.containsKey(key) || !abDisconnCntMap.containsKey(key)) {
                continue;
            }
            if (!rateInfoMap.containsKey(key)) {
                continue;
            }
            int connectSuccTimes = connectedSortedCntMap.get(key);

            // 连接总次数
            int connectTotalTimes = connectTotalCntMap.get(key);
            if (connectTotalTimes <= 0) {
                continue;
            }

            // 异常断连次数
            int interruptedTimes = abDisconnCntMap.get(key);
            if (interruptedTimes < 0) {
                continue;
            }
            // Reads abDisconnRate; a missing value, or one outside 0 to 100, drops the SSID.
            double rate = getDisconnectRate(rateInfoMap, key);
            if (rate < PERCENT_ZERO || rate > PERCENT_MAX) {
                continue;
            }
            interruptedChartInfoList.add(obtainInterruptedChartInfo(
                    key, connectSuccTimes, connectTotalTimes, interruptedTimes, rate));
            avgDisConRate += rate;
            i++;
            if (i >= MAX_INDEX_FIVE) {
                break;
            }
        }
        dealWifiHiViewInterruptedInfo(wifiInfo, interruptedChartInfoList, avgDisConRate, i);
    }

    private double getDisconnectRate(Map<String, Map<String, Double>> rateInfoMap, String key) {
        Map<String, Double> tempRateMap = rateInfoMap.get(key);
        if (NullUtil.isNull(tempRateMap)) {
            return PERCENT_DEFAULT;
        }

        // 获取当前key对应的断开率
        if (!tempRateMap.containsKey("abDisconnRate")) {
            return PERCENT_DEFAULT;
        }
        return tempRateMap.get("abDisconnRate");
    }

    private WifiHiViewInfo.InterruptedChartInfo obtainInterruptedChartInfo(String key, int connectSuccTimes,
        int connectTotalTimes, int interruptedTimes, double rate) {
        WifiHiViewInfo.InterruptedChartInfo disconnectedChartInfo
                = new WifiHiViewInfo.InterruptedChartInfo();
        disconnectedChartInfo.setSsid(key);
        disconnectedChartInfo.setConnectSuccTimes(connectSuccTimes);
        disconnectedChartInfo.setConnectTotalTimes(connectTotalTimes);
        disconnectedChartInfo.setInterruptedRate(rate);
        disconnectedChartInfo.setInterruptedTimes(interruptedTimes);
        return disconnectedChartInfo;
    }

    /**
     * Same averaging as the connection table: the list is stored even when empty, and with no
     * entries 0 is written as the average rate.
     */
    private void dealWifiHiViewInterruptedInfo(WifiHiViewInfo wifiInfo,
            List<WifiHiViewInfo.InterruptedChartInfo> interruptedChartInfoList, double avgDisConRate, int i) {

        // 设置Top5异常断开连接列表数据
        wifiInfo.setInterruptedChartInfoList(interruptedChartInfoList);

        // 计算Top5的平均异常断开率
        if (i != 0) {
            avgDisConRate = DubaiHiViewUtils.doubleRate(avgDisConRate / i);
        }

        if (avgDisConRate >= PERCENT_ZERO && avgDisConRate <= PERCENT_MAX) {
            wifiInfo.setInterruptedRate(avgDisConRate);
        }
    }

    /**
     * Ranks SSIDs by total connected duration, longest first, and also needs the web failure count
     * map and the rate map.
     */
    private void saveTop5InternetInfo(WifiHiViewInfo wifiInfo) {
        Map<String, Map<String, Double>> rateInfoMap = mHandleRecords.getRateInfoMap();
        if (NullUtil.isNull(rateInfoMap)) {
            return;
        }
        Map<String, Double> connectedDuraMap = mHandleRecords.getConnectedDuraMap();
        if (NullUtil.isNull(connectedDuraMap)) {
            return;
        }

        // 获取connectedDuraMap按照value降序排列后的key
        Map<String, Double> connectedSortedDuraMap = SortHashMap
                .sortMapByValue(connectedDuraMap, false);

        // 获取上网类异常次数
        Map<String, Integer> accWebFailCntMap = mHandleRecords.getAccWebFailCntMap();
        if (NullUtil.isNull(accWebFailCntMap)) {
            return;
        }
        saveTop5InternetInfo(wifiInfo, connectedSortedDuraMap, accWebFailCntMap, rateInfoMap);
    }

    private void saveTop5InternetInfo(WifiHiViewInfo wifiInfo, Map<String, Double> connectedSortedDuraMap,
            Map<String, Integer> accWebFailCntMap, Map<String, Map<String, Double>> rateInfoMap) {
        double avgInterNetRate = 0;
        List<WifiHiViewInfo.InternetChartInfo> interNetChartInfoList = new ArrayList<>(INIT_LIST_SIZE);

        // 获取Top5上网失败率
        int i = 0; // i为Top上网失败记录索引,获取Top5的上网失败信息
        for (String key: connectedSortedDuraMap.keySet()) {
            double connectTotalDuration = connectedSortedDuraMap.get(key);
            // SSIDs with no positive connected time are left out of the internet table.
            if (connectTotalDuration <= 0) {
                continue;
            }
            if (!accWebFailCntMap.containsKey(key) || !rateInfoMap.containsKey(key)) {
                continue;
            }

            int internetAccessiFailTimes = accWebFailCntMap.get(key);
            if (internetAccessiFailTimes < 0) {
                continue;
            }
            double rate = getAccWebFailRate(rateInfoMap, key);
            // Only the lower bound is checked here, so a rate above PERCENT_MAX is kept and
            // counted in the average.
            if (rate < PERCENT_ZERO) {
                continue;
            }

            interNetChartInfoList.add(obtainInternetChartInfo(
                    key, internetAccessiFailTimes, connectTotalDuration, rate));
            avgInterNetRate += rate;
            i++;
            if (i >= MAX_INDEX_FIVE) {
                break;
            }
        }
        dealWifiHiViewInternetInfo(wifiInfo, interNetChartInfoList, avgInterNetRate, i);
    }

    /**
     * Looks up accWebFailRate for the SSID, or returns PERCENT_DEFAULT when it is absent.
     */
    private double getAccWebFailRate(Map<String, Map<String, Double>> rateInfoMap, String key) {
        Map<String, Double> tempRateMap = rateInfoMap.get(key);
        if (NullUtil.isNull(tempRateMap)) {
            return PERCENT_DEFAULT;
        }

        // 获取当前key对应的上网失败率
        if (!tempRateMap.containsKey("accWebFailRate")) {
            return PERCENT_DEFAULT;
        }
        return tempRateMap.get("accWebFailRate");
    }

    private WifiHiViewInfo.InternetChartInfo obtainInternetChartInfo(String key, int internetAccessiFailTimes,
        double connectTotalDuration, double rate) {
        WifiHiViewInfo.InternetChartInfo internetChartInfo
                = new WifiHiViewInfo.InternetChartInfo();
        internetChartInfo.setSsid(key);
        internetChartInfo.setInternetAccessiFailTimes(internetAccessiFailTimes);
        internetChartInfo.setConnectTotalDuration(connectTotalDuration);
        internetChartInfo.setInternetRate(rate);
        return internetChartInfo;
    }

    private void dealWifiHiViewInternetInfo(WifiHiViewInfo wifiInfo,
            List<WifiHiViewInfo.InternetChartInfo> interNetChartInfoList, double avgInterNetRate, int i) {

        // 设置Top5上网异常列表数据
        wifiInfo.setInternetChartInfoList(interNetChartInfoList);

        // 计算Top5的平均上网失败率
        if (i != 0) {
            avgInterNetRate = DubaiHiViewUtils.doubleRate(avgInterNetRate / i);
        }
        // Only non-negative averages are stored; unlike the other two tables, there is no upper
        // limit.
        if (avgInterNetRate >= PERCENT_ZERO) {
            wifiInfo.setInternetAccessiFailRate(avgInterNetRate);
        }
    }
}
