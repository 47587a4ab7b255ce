/*
 * Fills a BtHiViewInfo model by combining the HandleBtRecord and HandleBtExceptionRecord
 * singletons. setBtHiViewInfo is the entry point and sets the switch counts first. If no
 * connection map exists it marks the bluetooth info as absent and stops. Otherwise it adds the
 * per-date connection chart, per-device exception chart, disconnect rate, and A2DP and HFP rates.
 * Every ratio is guarded by a positive denominator, so a zero total leaves that rate unset on the
 * model.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.bt;

import android.content.Context;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.BtHiViewInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.BigDecimalUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Handle bluetooth hiview info.
 *
 */
public class HandleBtHiViewInfo {
    private static final String TAG = "HandleBtHiViewInfo";

    private static final int INIT_LIST_SIZE = 10;

    /**
     * Scale passed to BigDecimalUtils.divideBigDecimal; the quotient is then multiplied by
     * PERCENTAGE, so a quotient of 0.75 becomes 75.
     */
    private static final int SCALE = 1000;

    private static final int PERCENTAGE = 100;

    private static volatile HandleBtHiViewInfo sHandleBtHiViewInfo;

    /**
     * Both handler references are reassigned on every setBtHiViewInfo call, and the private
     * setters read them rather than taking them as arguments.
     */
    private HandleBtRecord mHandleBtRecord = null;

    private HandleBtExceptionRecord mHandleBtExceptionRecord = null;

    /**
     * Get the shared instance of handleBtHiViewInfo.
     *
     * @return sHandleBtHiViewInfo
     */
    public static HandleBtHiViewInfo getInstance() {
        if (sHandleBtHiViewInfo == null) {
            synchronized (HandleBtHiViewInfo.class) {
                if (sHandleBtHiViewInfo == null) {
                    sHandleBtHiViewInfo = new HandleBtHiViewInfo();
                }
            }
        }
        return sHandleBtHiViewInfo;
    }

    /**
    * Set BtHiViewInfo for data stored in database.
    *
    * @param context Context
    * @param dataSource  resource
    * @param btHiViewInfo BtHiViewInfo source.
    */
    public void setBtHiViewInfo(Context context, int dataSource, BtHiViewInfo btHiViewInfo) {
        if (NullUtil.isNull(btHiViewInfo)) {
            return;
        }
        // Both handlers are singletons, so context and dataSource only take effect the first time
        // each is created.
        mHandleBtRecord = HandleBtRecord.getInstance(context, dataSource);
        mHandleBtExceptionRecord = HandleBtExceptionRecord.getInstance(context, dataSource);
        if (mHandleBtExceptionRecord == null) {
            return;
        }
        // This runs before the connection-map check, so switch counts are filled even when the
        // info is then marked absent.
        setBtSwitchCountInfo(btHiViewInfo);
        // Without a connection map none of the connection, exception, disconnect, A2DP or HFP data
        // is set.
        if (mHandleBtRecord == null || NullUtil.isNull(mHandleBtRecord.getBtConnectInfoMap())) {
            btHiViewInfo.setBtInfoExist(false);
            return;
        }
        setBtConnectInfo(btHiViewInfo);
        setBtExceptionInfo(btHiViewInfo);
        setBtDisconnectInfo(btHiViewInfo);
        setA2dpConnectInfo(btHiViewInfo);
        setHfpConnectInfo(btHiViewInfo);
        return;
    }

    private void setBtExceptionInfo(BtHiViewInfo btHiViewInfo) {
        if (btHiViewInfo == null || mHandleBtExceptionRecord == null) {
            return;
        }
        Map<String, List<BtHiViewInfo.BtSubChartInfo>> btExceptionInfoMap =
            mHandleBtExceptionRecord.getBtExceptionInfoMap();
        if (NullUtil.isNull(btExceptionInfoMap)) {
            return;
        }
        btHiViewInfo.setBtSubChartInfoMap(btExceptionInfoMap);
    }

    private void setBtDisconnectInfo(BtHiViewInfo btHiViewInfo) {
        if (btHiViewInfo == null || mHandleBtRecord == null || mHandleBtExceptionRecord == null) {
            return;
        }
        int connectTotalTime = mHandleBtRecord.getTotalConnectCount();
        int disconnectCount = mHandleBtExceptionRecord.getDisConnCount();
        // Guards against dividing by zero; for example, 3 disconnects over 60 connections gives
        // 0.05, which is passed to DubaiHiViewUtils.doubleRate.
        if (connectTotalTime > 0) {
            btHiViewInfo.setBtDeviceDiscRate(
                DubaiHiViewUtils.doubleRate(
                    (double) disconnectCount / (double) connectTotalTime));
        }
    }

    private void setBtConnectInfo(BtHiViewInfo btHiViewInfo) {
        if (btHiViewInfo == null || mHandleBtRecord == null) {
            return;
        }
        Map<String, Map<String, Integer>> connectInfoMap = mHandleBtRecord.getBtConnectInfoMap();
        if (NullUtil.isNull(connectInfoMap)) {
            return;
        }
        Map<String, Double> connectSuccMap =
            mHandleBtRecord.getBtConnectSuccRateMap();
        // Both the count map and the per-date success-rate map must be present, because each chart
        // entry needs values from both.
        if (NullUtil.isNull(connectSuccMap)) {
            return;
        }
        List<BtHiViewInfo.BtChartInfo> btChartInfoList =
            obtainConnectInfoList(connectInfoMap, connectSuccMap);
        if (!NullUtil.isNull(btChartInfoList)) {
            btHiViewInfo.setBtChartInfoList(btChartInfoList);
            btHiViewInfo.setTotalConnectCount(mHandleBtRecord.getTotalConnectCount());
            double btConnectRate = mHandleBtRecord.getTotalConnectSuccRate();
            // A negative overall rate leaves the model's success rate unset while the chart list
            // and total count are still stored.
            if (btConnectRate >= 0) {
                btHiViewInfo.setConnectSuccRate(btConnectRate);
            }
        }
    }

    private List<BtHiViewInfo.BtChartInfo> obtainConnectInfoList(
        Map<String, Map<String, Integer>> connectInfoMap, Map<String, Double> connectSuccMap) {
        List<BtHiViewInfo.BtChartInfo> btChartInfoList = new ArrayList<>(INIT_LIST_SIZE);
        // Builds one chart entry per date, skipping null dates, missing per-date maps and dates
        // with zero total attempts.
        for (String dateStr : connectInfoMap.keySet()) {
            if (NullUtil.isNull(dateStr)) {
                Log.e(TAG, "data error, dateStr null");
                continue;
            }
            Map<String, Integer> connectInfo = connectInfoMap.get(dateStr);
            if (NullUtil.isNull(connectInfo)) {
                Log.e(TAG, "data error, connectInfo null.");
                continue;
            }
            // The per-date map is read through the BtUtils count keys, which must match the keys
            // HandleBtRecord writes.
            int connectSuccTimes = connectInfo.get(BtUtils.KEY_CONNECT_SUCCESS_COUNT);
            int connectTotalTimes = connectInfo.get(BtUtils.KEY_CONNECT_TOTAL_COUNT);
            if (connectTotalTimes == 0) {
                continue;
            }
            BtHiViewInfo.BtChartInfo btChartInfo = new BtHiViewInfo.BtChartInfo();
            btChartInfo.setConnectSuccTimes(connectSuccTimes);
            btChartInfo.setConnectTotalTimes(connectTotalTimes);
            btChartInfo.setDate(dateStr);
            double btConnectSuccRate = connectSuccMap.get(dateStr);
            // A date enters the chart only when its success rate for the same date is
            // non-negative.
            if (btConnectSuccRate >= 0) {
                btChartInfo.setConnectSuccRate(btConnectSuccRate);
                btChartInfoList.add(btChartInfo);
            }
        }
        return btChartInfoList;
    }

    private void setA2dpConnectInfo(BtHiViewInfo btHiViewInfo) {
        if (btHiViewInfo == null || mHandleBtRecord == null) {
            return;
        }
        int a2dpAllCount = mHandleBtRecord.getA2dpAllCount();
        int a2dpSuccCount = mHandleBtRecord.getA2dpSuccCount();
        // The attempt count is always stored, but the rate only when attempts are positive; for
        // example, 9 successes of 10 gives 90.
        btHiViewInfo.setA2dpAllCount(a2dpAllCount);
        if (a2dpAllCount > 0) {
            btHiViewInfo.setA2dpSuccRate(
                BigDecimalUtils.divideBigDecimal(a2dpSuccCount, a2dpAllCount, SCALE)
                    * PERCENTAGE);
        }
    }

    private void setHfpConnectInfo(BtHiViewInfo btHiViewInfo) {
        if (btHiViewInfo == null || mHandleBtRecord == null) {
            return;
        }
        int hfpAllCount = mHandleBtRecord.getHfpAllCount();
        int hfpSuccCount = mHandleBtRecord.getHfpSuccCount();
        // Same rule as for A2DP: the count is always set and the percentage only when there was at
        // least one attempt.
        btHiViewInfo.setHfpAllCount(hfpAllCount);
        if (hfpAllCount > 0) {
            btHiViewInfo.setHfpSuccRate(
                BigDecimalUtils.divideBigDecimal(hfpSuccCount, hfpAllCount, SCALE)
                    * PERCENTAGE);
        }
    }

    private void setBtSwitchCountInfo(BtHiViewInfo btHiViewInfo) {
        if (btHiViewInfo == null || mHandleBtRecord == null || mHandleBtExceptionRecord == null) {
            return;
        }
        int btSwitchTotalCount = mHandleBtRecord.getBtSwitchTotalCount();
        int btOpenFailedCount = mHandleBtExceptionRecord.getBtOpenFailed();
        btHiViewInfo.setBtSwitchTotalCount(btSwitchTotalCount);
        // The value given to setBtSuccSwitchRate is the open-failure count over the switch total
        // as a percentage; for example, 2 failures in 40 switches gives 5.
        if (btSwitchTotalCount > 0) {
            btHiViewInfo.setBtSuccSwitchRate(
                BigDecimalUtils
                    .divideBigDecimal(btOpenFailedCount, btSwitchTotalCount, SCALE)

                    * PERCENTAGE);
        }
    }
}
