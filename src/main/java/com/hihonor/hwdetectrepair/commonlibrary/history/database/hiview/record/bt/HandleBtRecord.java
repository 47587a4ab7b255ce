/*
 * Loads Bluetooth KPI events from ObtainDataFromHiView, groups them by day through ObtainBt, and
 * reduces them to per-day connect counts and success percentages plus overall A2DP, HFP, switch
 * and connect totals. All work happens in the constructor: it fetches the events, builds
 * mBtRecordsMap, then calls saveBtConnectInfo to fill the result fields, which the getters only
 * read. getInstance caches the first instance, so every later caller sees figures computed for the
 * first context and index.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.bt;

import android.content.Context;

import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.HiViewUtil;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.ObtainDataFromHiView;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SortHashMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 将蓝牙记录汇总为按日期统计的连接数据
 *
 */
public class HandleBtRecord {
    private static final String TAG = "HandleBtRecord";

    private static final int DEFAULT_MAP_SIZE = 16;

    private static final int DOUBLE_RATE_ONE_HUNDRED = 100;

    private int mA2dpAllCount = 0;

    private int mA2dpSuccCount = 0;

    private int mHfpAllCount = 0;

    private int mHfpSuccCount = 0;

    private int mBtSuccSwitchCount = 0;

    private Context mContext;

    private static volatile HandleBtRecord sHandleBtRecord;

    private Map<String, List<BtRecord>> mBtRecordsMap = new HashMap<>(DEFAULT_MAP_SIZE);

    private Map<String, Map<String, Integer>> mBtConnectInfoMap = new HashMap<>(DEFAULT_MAP_SIZE);

    private Map<String, Double> mBtConnectSuccRateMap = new HashMap<>(DEFAULT_MAP_SIZE);

    private double mTotalConnectSuccRate = 0.0;

    private int mTotalConnectCount = 0;

    private int mBtSwitchTotalCount = 0;

    /**
     * Each early return leaves the result maps empty and the counters at zero, so the getters
     * still return usable defaults. saveBtConnectInfo runs only after ObtainBt has produced the
     * dated record map.
     */
    public HandleBtRecord(@Nullable Context context, int index) {
        mContext = context;
        ObtainDataFromHiView obtainDataFromHiView = ObtainDataFromHiView
                .getInstance(context, HiViewUtil.BT_INDEX, index);
        if (obtainDataFromHiView == null) {
            return;
        }

        Map<Integer, List<Event>> listMap = obtainDataFromHiView.getListEvents();
        if (NullUtil.isNull(listMap)) {
            return;
        }

        mBtRecordsMap = ObtainBt.getBtRecord(mContext, listMap);
        if (NullUtil.isNull(mBtRecordsMap)) {
            return;
        }
        saveBtConnectInfo();
    }

    /**
     * Double-checked locking on the volatile field creates one shared instance. Context and index
     * are used only by the first call, and later arguments are ignored.
     */
    public static HandleBtRecord getInstance(@Nullable Context context, int index) {
        if (sHandleBtRecord == null) {
            synchronized (HandleBtRecord.class) {
                if (sHandleBtRecord == null) {
                    sHandleBtRecord = new HandleBtRecord(context, index);
                }
            }
        }

        return sHandleBtRecord;
    }

    /**
     * Walks each date's records and sums connect successes and attempts per day. It also
     * accumulates the A2DP, HFP and switch counters over all records that pass the negative-count
     * check.
     */
    private void saveBtConnectInfo() {
        if (NullUtil.isNull(mBtRecordsMap)) {
            return;
        }

        int totalSuccount = 0;
        int totalAllount = 0;
        for (String dataStr : mBtRecordsMap.keySet()) {
            List<BtRecord> btRecords = mBtRecordsMap.get(dataStr);
            if (NullUtil.isNull(btRecords)) {
                continue;
            }

            Map<String, Integer> counts = new HashMap<>(DEFAULT_MAP_SIZE);

            if (this.mBtConnectInfoMap.containsKey(dataStr)) {
                counts = this.mBtConnectInfoMap.get(dataStr);
            }

            int succCount = 0;
            int allCount = 0;
            for (BtRecord btRecord : btRecords) {
                if (NullUtil.isNull(btRecord)) {
                    continue;
                }
                // A record with a negative connect or success count is dropped entirely, so none
                // of its counters contribute.
                if (btRecord.getConnectCount() < 0 || btRecord.getConnetSuccCount() < 0) {
                    continue;
                }
                succCount += btRecord.getConnetSuccCount();
                allCount += btRecord.getConnectCount();

                // These overall counters are added before the per-day check below, so they also
                // include records of dates that are later skipped.
                mA2dpSuccCount += btRecord.getA2dpSuccCount();
                mA2dpAllCount += btRecord.getA2dpAllCount();

                mHfpAllCount += btRecord.getHfpAllCount();
                mHfpSuccCount += btRecord.getHfpSuccCount();

                mBtSuccSwitchCount += btRecord.getBtSuccSwitchCount();
                mBtSwitchTotalCount += btRecord.getBtSwitchTotalCount();
            }

            // A date with no attempts would divide by zero, and more successes than attempts is
            // inconsistent. Such a date gets no entry in either map and adds nothing to the
            // connect totals.
            if (allCount == 0 || allCount < succCount) {
                Log.e(TAG, "record data error, dataStr: " + dataStr);
                continue;
            }
            counts.put("connectSuccTimes", succCount);
            counts.put("connectTotalTimes", allCount);

            this.mBtConnectInfoMap.put(dataStr, counts);

            // Example: 45 successes out of 50 attempts gives 45.0 / 50 * 100 = 90.0 before
            // DubaiHiViewUtils.doubleRate is applied.
            double dayConnectSuccRate = DubaiHiViewUtils
                    .doubleRate((double) succCount / allCount * DOUBLE_RATE_ONE_HUNDRED);
            mBtConnectSuccRateMap.put(dataStr, dayConnectSuccRate);

            totalSuccount = totalSuccount + succCount;
            totalAllount = totalAllount + allCount;
        }

        // The field is replaced by the map SortHashMap returns when ordering by key, while
        // mBtConnectSuccRateMap stays a plain HashMap.
        mBtConnectInfoMap = SortHashMap.sortMapByKey(mBtConnectInfoMap, true);

        mTotalConnectCount = totalAllount;

        // When no successes were counted, the total rate keeps its 0.0 default. Otherwise
        // totalAllount is at least one, because only dates with attempts reach the sums. Example:
        // days of 9/10 and 1/10 give 10 / 20 * 100 = 50.0.
        if (totalSuccount != 0) {
            double totalSuccRate = (double) totalSuccount / totalAllount * DOUBLE_RATE_ONE_HUNDRED;
            mTotalConnectSuccRate = DubaiHiViewUtils.doubleRate(totalSuccRate);
        }
    }

    public Map<String, Double> getBtConnectSuccRateMap() {
        return mBtConnectSuccRateMap;
    }

    public double getTotalConnectSuccRate() {
        return this.mTotalConnectSuccRate;
    }

    public int getTotalConnectCount() {
        return this.mTotalConnectCount;
    }

    public int getBtSwitchTotalCount() {
        return mBtSwitchTotalCount;
    }

    public int getA2dpSuccCount() {
        return mA2dpSuccCount;
    }

    public int getA2dpAllCount() {
        return mA2dpAllCount;
    }

    public int getHfpSuccCount() {
        return mHfpSuccCount;
    }

    public int getHfpAllCount() {
        return mHfpAllCount;
    }

    public Map<String, Map<String, Integer>> getBtConnectInfoMap() {
        return mBtConnectInfoMap;
    }
}
