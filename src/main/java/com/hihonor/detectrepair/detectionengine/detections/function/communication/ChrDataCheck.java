/*
 * Scans the last day of packet service performance events in log.db to decide whether the default
 * data slot has a data problem. startChrDataCheckDetection runs the steps in a fixed order. init
 * sets a one-day window in seconds and fresh per-slot counters, and openDatabase queries the rows
 * newest first. startDataDetection then counts DNS-invalid causes and listed setup failure reasons
 * per card index from each row's JSON extra. Finally, thresholds and a network validation check
 * pick the slot to report; counters are zeroed and the cursor and database closed before that slot
 * id, or -1, is returned.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.telephony.HwTelephonyManager;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ChrDataCheck
 */
public class ChrDataCheck {
    private static final String TAG = "ChrDataCheck";
    private static final String DB_PATH = "/data/log/log.db";
    private static final int PACKET_SERVICE_PERFORMANCE_EVENT_ID = 904200001;
    /**
     * The query filters on the same event id that tryUpdateStatisticInfo switches on. It sorts
     * newest first so the scan can stop at the first row outside the window.
     */
    private static final String QUERY_SQL = "select * from event_info where event_id = 904200001 "
            + "order by last_occurrence_time DESC";
    private static final String CHINA_MCC = "460";
    private static final long SECONDS_OF_ONE_DAY = 86400;
    private static final long MILLISECONDS_OF_ONE_SECOND = 1000;
    /**
     * A slot is flagged only when the count is strictly above this value: a count of 100 does not
     * notify, 101 does.
     */
    private static final int THRESHOLD_DEFIND_FAILURE_REASON_HAPPEN_TIMES = 100;
    /**
     * One DNS-invalid event is enough, but only when the ping check also fails.
     */
    private static final int THRESHOLD_DNS_INVALID_HAPPEN_TIMES = 1;
    private static final String CARD_INDEX_KEY = "CARDINDEX";
    private static final String SETUP_FAILURE_REASON_KEY = "SETUPFAILUREREASON";
    private static final String EVENT_FAILCAUSE_KEY = "EVENTFAILCAUSE";
    private static final int DNS_INVALID_FAILCAUSE = 0x00028507;
    private static final int NETWORK_ISSUE_FAILCAUSE = 0x00028521;
    private static final int DUAL_SLOT_PHONE_NUM = 2;
    private static final long DEFAULT_TIMESTAMP = 0;
    private static final int FIRST_INDEX = 0;
    private static final int SECOND_INDEX = 1;
    private static final int INVALID_VALUE = -1;
    /**
     * Values are in ascending order, which Arrays.binarySearch in parseJsonDataAndUpdateInfo
     * needs. A new entry must keep that order or lookups can miss.
     */
    private static final int[] DEFINED_FAILCAUSES = {
        0x00000024, 0x00000026, 0x00000027, 0x00000032, 0x000000A9, 0x00000124,
        0x00000127, 0x00000132, 0x00000204, 0x00000206, 0x00000309, 0x0000030A,
        0x00000328, 0x00000708, 0x00000B00, 0x00000B0A, 0x00000B0C, 0x00000C09,
        0x00000C0A, 0x00000C0D, 0x00000C0F, 0x00000C13, 0x00000C16, 0x00000C28
    };
    private static final String EMPTY_STRING = "";
    private Context mContext;
    /**
     * Entries 0 and 1 hold the counters for the two card slots, and the card index read from each
     * event selects the entry.
     */
    private StatisticInfo[] mStatisticInfo = new StatisticInfo[DUAL_SLOT_PHONE_NUM];
    private String mExtra;
    private int mLastOccurrenceTime;
    private int mSlotReaded;
    /**
     * mBeginTime and mCurrentTime are seconds since the epoch, not milliseconds, and bound the
     * one-day window.
     */
    private long mBeginTime;
    private long mCurrentTime;
    private JSONObject mJsonObject;
    private Cursor mCursor;
    private DbUtil mDbUtil;
    /**
     * Slot to report. It stays -1 unless a notify rule fires for the default data slot.
     */
    private int mIssuedSlot;

    public ChrDataCheck(Context context) {
        mContext = context;
    }

    /**
     * Must run before the scan: it fixes the window and replaces both counters, so each detection
     * starts from zero.
     */
    private void init() {
        getTimeInterval();
        mStatisticInfo[FIRST_INDEX] = new StatisticInfo();
        mStatisticInfo[SECOND_INDEX] = new StatisticInfo();
        mCursor = null;
        mIssuedSlot = INVALID_VALUE;
    }

    private void getTimeInterval() {
        Calendar nowCalendar = Calendar.getInstance();
        if (nowCalendar == null) {
            mBeginTime = DEFAULT_TIMESTAMP;
            mCurrentTime = DEFAULT_TIMESTAMP;
            return;
        }
        // Example: 172800000 ms gives mCurrentTime 172800 and mBeginTime 86400.
        mCurrentTime = nowCalendar.getTimeInMillis() / MILLISECONDS_OF_ONE_SECOND;
        mBeginTime = mCurrentTime - SECONDS_OF_ONE_DAY;
        Log.i(TAG, "mCurrentTime:" + mCurrentTime + " mBeginTime:" + mBeginTime);
    }

    private void openDatabase() {
        mDbUtil = new DbUtil(DB_PATH);
        if (mDbUtil.isOpenDb()) {
            Log.i(TAG, "open db success.");
            // mCursor stays null when the open fails, and startDataDetection treats that as no
            // data.
            mCursor = mDbUtil.query(QUERY_SQL);
        } else {
            mDbUtil = null;
            Log.e(TAG, "open database fail!");
        }
    }

    private void startDataDetection() {
        if (mCursor == null) {
            Log.e(TAG, "mCursor was null , select database log.db failed ,detection result NA");
            return;
        }
        int colEvtId = mCursor.getColumnIndex("event_id");
        int colExt = mCursor.getColumnIndex("extra");
        int colTime = mCursor.getColumnIndex("last_occurrence_time");
        Log.i(TAG, "start mCursor db, count:" + mCursor.getCount());
        while (mCursor.moveToNext()) {
            mExtra = mCursor.getString(colExt);
            // The time is read as an int and compared with the second-based window bounds.
            mLastOccurrenceTime = mCursor.getInt(colTime);
            // Rows come newest first, so the first row outside the window ends the scan. A row
            // stamped at or after mCurrentTime also ends it.
            if (!isOneDayData(mLastOccurrenceTime)) {
                Log.i(TAG, "db data before one day");
                return;
            }
            tryUpdateStatisticInfo(mCursor.getInt(colEvtId));
        }
    }

    private boolean isNotifyForDefinedFailureReason(int slotId) {
        return mStatisticInfo[slotId].inDefinedFailReasonTimes > THRESHOLD_DEFIND_FAILURE_REASON_HAPPEN_TIMES;
    }

    private boolean isNotifyForInvalidDns(boolean isRoaming, int slotId) {
        if (mStatisticInfo[slotId].dnsInvalidTimes >=  THRESHOLD_DNS_INVALID_HAPPEN_TIMES) {
            return !isPingOk(isRoaming);
        }
        return false;
    }

    private boolean isPingOk(boolean isRoaming) {
        // The double negation means a China SIM, not roaming, with user data enabled. In every
        // other case the check is skipped and counts as ok, so DNS events alone cannot flag the
        // slot.
        if (!(!isChinaUserAtHome(isRoaming) || !DetectUtil.isUserDataEnabled(mContext))) {
            // the active network counts as reachable unless it is known to be unvalidated
            Object service = mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (service != null && service instanceof ConnectivityManager) {
                ConnectivityManager connectivityManager = (ConnectivityManager) service;
                NetworkCapabilities networkCapabilities =
                    connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (networkCapabilities == null || networkCapabilities.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    Log.d(TAG, "isPingOk: PING_OK_PRINTOUT");
                    return true;
                }
                return false;
            }
            // Without a ConnectivityManager the check also reports ok.
            return true;
        }
        Log.i(TAG, "isPingOk: no need to ping");
        return true;
    }

    private boolean isChinaUserAtHome(boolean isRoaming) {
        // When HwTelephonyManager is unavailable the operator is the empty string, and this
        // returns false.
        String simOperator = getSimOperator(getDefault4gSlotId());
        return simOperator != null && !simOperator.isEmpty()
                && simOperator.startsWith(CHINA_MCC) && !isRoaming;
    }

    private boolean isOneDayData(int time) {
        return time > mBeginTime && time < mCurrentTime;
    }

    private void tryUpdateStatisticInfo(int eventId) {
        switch (eventId) {
            case PACKET_SERVICE_PERFORMANCE_EVENT_ID:
                parseJsonDataAndUpdateInfo();
                break;
            default:
                // do nothings
        }
    }

    private void parseJsonDataAndUpdateInfo() {
        if (mExtra == null || mExtra.isEmpty()) {
            return;
        }
        try {
            mJsonObject = new JSONObject(mExtra);
            // 获取卡的索引值
            mSlotReaded = mJsonObject.getInt(CARD_INDEX_KEY);
            switch (mJsonObject.getInt(EVENT_FAILCAUSE_KEY)) {
                case DNS_INVALID_FAILCAUSE:
                    mStatisticInfo[mSlotReaded].dnsInvalidTimes++;
                    break;
                case NETWORK_ISSUE_FAILCAUSE:
                    int setupFailReason = mJsonObject.getInt(SETUP_FAILURE_REASON_KEY);
                    // binarySearch returns a non-negative index only when the reason is in the
                    // list.
                    if (Arrays.binarySearch(DEFINED_FAILCAUSES, setupFailReason) >=  FIRST_INDEX) {
                        mStatisticInfo[mSlotReaded].inDefinedFailReasonTimes++;
                    }
                    break;
                default:
                    // do nothings
            }
        } catch (JSONException exception) {
            // A row with bad JSON or a missing key is skipped after logging, and counts from
            // earlier rows remain.
            Log.e(TAG, "parsePdErr JSONException");
        }
    }

    private void resetAll() {
        int slot = 0;
        // Counters are cleared after the summary log, so the returned slot is the only result
        // left.
        while (slot <= SECOND_INDEX) {
            mStatisticInfo[slot].dnsInvalidTimes = 0;
            mStatisticInfo[slot].inDefinedFailReasonTimes = 0;
            slot++;
        }
    }

    private void closeDatabase() {
        if (mCursor != null) {
            mCursor.close();
        } else {
            Log.e(TAG, "closeDatabase(): mCursor was null.... ");
        }
        if (mDbUtil != null) {
            mDbUtil.closeDb();
            Log.i(TAG, "close db success.");
        } else {
            Log.e(TAG, "closeDatabase(): mDbUtil was null.... ");
        }
    }

    /**
     * startChrDataCheckDetection
     *
     * @return int
     */
    public int startChrDataCheckDetection() {
        boolean isRoaming;
        int dataSlotId;
        Log.i(TAG, "startChrDataCheckDetection starts.");
        if (mContext == null) {
            Log.e(TAG, "mContext is null");
            return INVALID_VALUE;
        }
        init();
        openDatabase();
        startDataDetection();
        dataSlotId = getDefault4gSlotId();
        isRoaming = DetectUtil.isRoaming(mContext);
        // Without a default data slot (-1) no slot is issued.
        if (dataSlotId != INVALID_VALUE
                && (isNotifyForDefinedFailureReason(dataSlotId) || isNotifyForInvalidDns(isRoaming, dataSlotId))) {
            Log.i(TAG, "needNotifyForDefinedFailureReason:" + isNotifyForDefinedFailureReason(dataSlotId)
                    + " needNotifyForInvalidDns:" + isNotifyForInvalidDns(isRoaming, dataSlotId));
            mIssuedSlot = dataSlotId;
        }
        Log.i(TAG,
                "finishDataDetection inDefinedFailReasonTimes[0]:" + mStatisticInfo[FIRST_INDEX].inDefinedFailReasonTimes
                        + " inDefinedFailReasonTimes[1]:" + mStatisticInfo[SECOND_INDEX].inDefinedFailReasonTimes
                        + " dnsInvalidTimes[0]:" + mStatisticInfo[FIRST_INDEX].dnsInvalidTimes
                        + " dnsInvalidTimes[1]:" + mStatisticInfo[SECOND_INDEX].dnsInvalidTimes
                        + " dataSlotId:" + dataSlotId + " mIssuedSlot:" + mIssuedSlot);
        // Reset and close run on every path after the null context check, including when no cursor
        // was obtained.
        resetAll();
        closeDatabase();
        return mIssuedSlot;
    }

    private int getDefault4gSlotId() {
        try {
            // If HwTelephonyManager or this method is absent at runtime, the linkage error is
            // caught and -1 is returned, which turns off slot reporting.
            return HwTelephonyManager.getDefault().getDefault4GSlotId();
        } catch (NoClassDefFoundError | NoSuchMethodError exception) {
            Log.e(TAG, "get default 4G slot id error.");
            return INVALID_VALUE;
        }
    }

    private String getSimOperator(int slotId) {
        try {
            return HwTelephonyManager.getSimOperator(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError exception) {
            Log.e(TAG, "get sim operator error.");
            return EMPTY_STRING;
        }
    }

    private class StatisticInfo {
        /**
         * Both counts only grow during a scan, and resetAll zeroes them.
         */
        int dnsInvalidTimes = 0;
        int inDefinedFailReasonTimes = 0;
    }
}
