/*
 * Builds bluetooth exception statistics from HiView events, created once through a double-checked
 * singleton. The constructor fetches the events for the bluetooth index and turns them into
 * exception records grouped by date through ObtainBt. Two passes then read that map. One sorts
 * each date's records by device name and counts them as user, device, timeout or other errors. The
 * other sums disconnects and open failures across all dates. The getters expose the results, and
 * any early return leaves the maps empty and the counts at 0.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.bt;

import android.content.Context;

import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.HiViewUtil;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.ObtainDataFromHiView;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.BtHiViewInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Collects bluetooth exception records and counts them per date and device.
 *
 */
public class HandleBtExceptionRecord {
    private static final String TAG = "HandleBtExceptionRecord";

    private static final int INIT_LIST_SIZE = 10;

    /**
     * volatile is required so the double-checked locking in getInstance never hands another thread
     * a reference to a half-constructed object.
     */
    private static volatile HandleBtExceptionRecord sHandleBtExceptionRecord;

    /**
     * Exception records keyed by date string; the constructor replaces this initial empty map with
     * the one from ObtainBt.
     */
    private Map<String, List<BtExceptionRecord>> mBtExceptionRecordMap = new HashMap<>(INIT_LIST_SIZE);

    /**
     * Chart data per date: one entry per distinct device name, each holding error counters filled
     * by saveErrCode.
     */
    private Map<String, List<BtHiViewInfo.BtSubChartInfo>> mBtExceptionInfoMap =
        new HashMap<>(INIT_LIST_SIZE);

    /**
     * Totals across every date rather than per date, because readExceptionCountFromRecords adds to
     * them for each date's list.
     */
    private int mDisConnCount = 0;

    private int mBtOpenFailed = 0;

    private Context mContext;

    /**
     * Loads the bluetooth exception records and evaluates them.
     *
     * @param context context
     * @param dataSource dataSource
     */
    public HandleBtExceptionRecord(@Nullable Context context, int dataSource) {
        mContext = context;
        ObtainDataFromHiView obtainDataFromHiView =
            ObtainDataFromHiView.getInstance(mContext, HiViewUtil.BT_INDEX,
                dataSource);
        // Each early return here leaves the instance with empty maps and zero counts, and because
        // of the singleton it stays that way for the process.
        if (obtainDataFromHiView == null) {
            return;
        }
        Map<Integer, List<Event>> listMap = obtainDataFromHiView.getListEvents();
        if (NullUtil.isNull(listMap)) {
            return;
        }
        mBtExceptionRecordMap = ObtainBt.getBtExceptionRecord(mContext, listMap);
        if (NullUtil.isNull(mBtExceptionRecordMap)) {
            return;
        }
        // The two passes read the same record map but write separate fields, so their order does
        // not change the results.
        saveBtExceptionInfo();
        saveBtDisconnectInfo();
    }

    /**
     * Method to getting the handleBtExceptionRecord.
     *
     * @param context Context
     * @param dataSource  resource
     * @return return to the handleBtExceptionRecord
     */
    public static HandleBtExceptionRecord getInstance(@Nullable Context context, int dataSource) {
        if (sHandleBtExceptionRecord == null) {
            synchronized (HandleBtExceptionRecord.class) {
                if (sHandleBtExceptionRecord == null) {
                    // Only the first call's context and data source are used; later calls get the
                    // cached instance whatever arguments they pass.
                    sHandleBtExceptionRecord = new HandleBtExceptionRecord(context, dataSource);
                }
            }
        }
        return sHandleBtExceptionRecord;
    }

    private void saveBtDisconnectInfo() {
        if (NullUtil.isNull(mBtExceptionRecordMap)) {
            return;
        }
        for (String date : mBtExceptionRecordMap.keySet()) {
            List<BtExceptionRecord> lists = mBtExceptionRecordMap.get(date);
            if (NullUtil.isNull(lists)) {
                Log.e(TAG, "BT exceptionRecord data NULL.");
                continue;
            }
            // The counters are never reset here, so they reflect one full pass over all dates only
            // because this runs once from the constructor.
            readExceptionCountFromRecords(lists);
        }
    }

    private void readExceptionCountFromRecords(List<BtExceptionRecord> lists) {
        for (BtExceptionRecord btExceptionRecord : lists) {
            if (NullUtil.isNull(btExceptionRecord)) {
                continue;
            }
            // Example: a record with error code 5 and sub code 2 counts as one disconnect.
            if (btExceptionRecord.getBtErrCode() == BtUtils.STACK_ERROR_CODE
                && btExceptionRecord.getBtSubErrCode() ==
                BtUtils.STACK_ERROR_TYPE_DEV_DISCONNECT) {
                mDisConnCount++;
            }
            // Error code 1 with sub code 25 or 26 counts as an open failure. Since this needs code
            // 1 and the disconnect test needs code 5, a record adds to at most one of the two
            // counters.
            if ((btExceptionRecord.getBtErrCode() == BtUtils.BT_SERVICE_ERROR_CODE
                && btExceptionRecord.getBtSubErrCode() ==
                BtUtils.BT_BREDR_START_TIMEOUT)
                || (btExceptionRecord.getBtErrCode() == BtUtils.BT_SERVICE_ERROR_CODE
                && btExceptionRecord.getBtSubErrCode() ==
                BtUtils.BT_ENABLE_TIMEOUT)) {
                mBtOpenFailed++;
            }
        }
    }

    /**
     * Method of obtain the times of Bt disconnect.
     *
     * @return mDisConnCount
     */
    public int getDisConnCount() {
        return mDisConnCount;
    }

    /**
     * Method of obtain the times of open Bt failed.
     *
     * @return mBtOpenFailed
     */
    public int getBtOpenFailed() {
        return mBtOpenFailed;
    }

    private void saveBtExceptionInfo() {
        if (NullUtil.isNull(mBtExceptionRecordMap)) {
            return;
        }
        for (String date : mBtExceptionRecordMap.keySet()) {
            List<BtExceptionRecord> lists = mBtExceptionRecordMap.get(date);
            if (NullUtil.isNull(lists)) {
                Log.e(TAG, "BT exceptionRecord data NULL.");
                continue;
            }
            List<BtHiViewInfo.BtSubChartInfo> btSubChartInfoList =
                new ArrayList<>(INIT_LIST_SIZE);
            // Reuses a list already stored for this date so that device entries from earlier
            // records are added to rather than replaced.
            if (mBtExceptionInfoMap.containsKey(date)) {
                btSubChartInfoList = mBtExceptionInfoMap.get(date);
            }
            for (BtExceptionRecord btExceptionRecord : lists) {
                if (NullUtil.isNull(btExceptionRecord)) {
                    continue;
                }
                String devName = btExceptionRecord.getBtDevName();
                // Records without a device name are left out of the chart data, though the
                // disconnect and open-failure pass still counts them.
                if (NullUtil.isNull(devName)) {
                    Log.i(TAG, "BT exception deviceName Null");
                    continue;
                }
                Optional<BtHiViewInfo.BtSubChartInfo> btSubChartInfo = getDeviceNameInfo(devName,
                        btSubChartInfoList);
                BtHiViewInfo.BtSubChartInfo tmpBtSubChartInfo =
                        btSubChartInfo.orElse(null);
                // The first record for a device creates its entry with that one error already
                // counted; later records for the same name only increment counters.
                if (NullUtil.isNull(tmpBtSubChartInfo)) {
                    BtHiViewInfo.BtSubChartInfo tmpInfo = new BtHiViewInfo.BtSubChartInfo();
                    tmpInfo.setDeviceName(devName);
                    saveErrCode(tmpInfo, btExceptionRecord.getBtErrCode(),
                            btExceptionRecord.getBtSubErrCode());
                    btSubChartInfoList.add(tmpInfo);
                } else {
                    saveErrCode(tmpBtSubChartInfo, btExceptionRecord.getBtErrCode(),
                            btExceptionRecord.getBtSubErrCode());
                }
            }
            // The list is put back under its date only when NullUtil does not treat it as null.
            if (!NullUtil.isNull(btSubChartInfoList)) {
                mBtExceptionInfoMap.put(date, btSubChartInfoList);
            }
        }
    }

    /**
     * Returns the first entry whose name equals devName exactly, skipping null entries. The caller
     * must pass a non-null devName because equals is called on it.
     */
    private Optional<BtHiViewInfo.BtSubChartInfo> getDeviceNameInfo(String devName,
        List<BtHiViewInfo.BtSubChartInfo> btSubChartInfoList) {
        if (!NullUtil.isNull(btSubChartInfoList)) {
            for (BtHiViewInfo.BtSubChartInfo btSubChartInfo : btSubChartInfoList) {
                if (NullUtil.isNull(btSubChartInfo)) {
                    continue;
                }
                if (devName.equals(btSubChartInfo.getDeviceName())) {
                    return Optional.ofNullable(btSubChartInfo);
                }
            }
        }
        return Optional.empty();
    }

    private void saveErrCode(BtHiViewInfo.BtSubChartInfo tmpInfo, int err, int subErr) {
        // Negative codes are ignored entirely and add to no counter.
        if (NullUtil.isNull(tmpInfo) || err < 0 || subErr < 0) {
            return;
        }

        // Checks run in a fixed order and each match returns, so every accepted record adds
        // exactly one to one counter. Code 1 with sub 2 or 6 is a user error; code 1 with sub 4 is
        // a device error; code 2 or 3 with sub 201 is a timeout. Anything else, such as code 5
        // with sub 2, counts as other.
        if (isErrorBelongsToUserErr(err, subErr)) {
            tmpInfo.setUserErrNum(tmpInfo.getUserErrNum() + 1);
            return;
        }
        if (isErrorBelongsToDeviceErr(err, subErr)) {
            tmpInfo.setDeviceErrNum(tmpInfo.getDeviceErrNum() + 1);
            return;
        }
        if (isErrorBelongsToTimeOutErr(err, subErr)) {
            tmpInfo.setTimeOutErrNum(tmpInfo.getTimeOutErrNum() + 1);
            return;
        }

        tmpInfo.setOtherErrNum(tmpInfo.getOtherErrNum() + 1);
    }

    /**
     * Method to get the bluetooth exception information.
     *
     * @return mBtExceptionInfoMap
     */
    public Map<String, List<BtHiViewInfo.BtSubChartInfo>> getBtExceptionInfoMap() {
        // Returns the field itself rather than a copy, so a caller that changes the map changes
        // this singleton's data.
        return mBtExceptionInfoMap;
    }

    private boolean isErrorBelongsToDeviceErr(int err, int subErr) {
        return err == BtUtils.BT_SERVICE_ERROR_CODE
            && subErr ==
            BtUtils.UNBOND_REASON_REMOTE_DEVICE_DOWN_SUB_ERROR_CODE;
    }

    private boolean isErrorBelongsToTimeOutErr(int err, int subErr) {
        return (err == BtUtils.A2DP_ERROR_CODE
            || err == BtUtils.HFP_ERROR_CODE)
            && subErr == BtUtils.CONNECT_TIMEOUT_SUB_ERROR_CODE;
    }

    private boolean isErrorBelongsToUserErr(int err, int subErr) {
        return err == BtUtils.BT_SERVICE_ERROR_CODE
            && (subErr ==
            BtUtils.UNBOND_REASON_AUTH_REJECTED_SUB_ERROR_CODE
            || subErr ==
            BtUtils.UNBOND_REASON_AUTH_TIMEOUT_SUB_ERROR_CODE);
    }
}
