/*
 * Loads recent CHRError rows and decides, per SIM, whether network rejects occurred on days the
 * phone seldom stayed on 4G/5G. The expected order is getInstance, handleChrErrorRecords,
 * countNetReject, then isNetReject. The database handle comes from ChrUtil when the object is
 * built; records are read once into mChrErrorRecords and the handle is closed. countNetReject then
 * turns those records into four flags, each from hasNetReject, which narrows records by SIM and
 * code list, counts them per day, and checks days at or over the threshold against
 * ProtocolTimeHandler statistics.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 通信chr数据处理类
 */
public class ChrErrorHandler {
    private static final String TAG = "ChrErrorHandler";
    private static final float THRESHOLD_4G_5G_NETWORK_STATIONED_RATIO = 0.5f;
    private static final int THRESHOLD_NET_REJECT_LIGHT = 4;
    private static final int THRESHOLD_NET_REJECT_OOS = 1;
    private static final String TABLE_CHR_ERROR = "CHRError";
    private static final String SQL_SELECT_ALL =
        String.format(Locale.ENGLISH, "select * from %s where TimeStamp >= ? order by TimeStamp Desc", TABLE_CHR_ERROR);
    private static final String SQL_SELECT_TIME_STAMP =
        String.format(Locale.ENGLISH, "select TimeStamp from %s order by TimeStamp Desc", TABLE_CHR_ERROR);
    private static final String NET_REJECT = "NET_REJECT";
    /**
     * Each code list is also a key in ERROR_TYPES, so the list object itself selects its daily
     * threshold: 4 for these codes, 1 for the list below.
     */
    private static final List<Integer> NET_REJECT_ERROR_CODES = Arrays.asList(14, 15, 19, 111);
    private static final List<Integer> NET_REJECT_OOS_ERROR_CODES = Arrays.asList(2, 3, 6, 7, 8);
    private static final int DATE_STRING_LENGTH = 8; // yyyyMMdd
    private static final int INITIAL_MAP_LENGTH = 10;
    private static final int INITIAL_LIST_LENGTH = 16;
    private static final int MONITOR_DAYS = 3;
    private static final int SIM_INDEX_MAIN = 0;
    private static final int SIM_INDEX_SUB = 1;
    /**
     * Keyed by the code lists, and hasNetReject looks up with the same constants. A list not put
     * here would give null and fail on unboxing.
     */
    private static final Map<List<Integer>, Integer> ERROR_TYPES = new HashMap<>(INITIAL_MAP_LENGTH);

    static {
        ERROR_TYPES.put(NET_REJECT_ERROR_CODES, THRESHOLD_NET_REJECT_LIGHT);
        ERROR_TYPES.put(NET_REJECT_OOS_ERROR_CODES, THRESHOLD_NET_REJECT_OOS);
    }

    private List<ChrErrorRecord> mChrErrorRecords = new ArrayList<>(INITIAL_LIST_LENGTH);
    private boolean mIsNetReject = false;
    private boolean mIsNetRejectOos = false;
    private boolean mIsNetRejectInSub = false;
    private boolean mIsNetRejectOosInSub = false;
    /**
     * Opened once per object, and closed by handleChrErrorRecords on every path past its null
     * check.
     */
    private DbUtil mChrErrorDb = ChrUtil.openHwRepairHelperDb();

    private ChrErrorHandler() {
    }

    /**
     * getInstance
     *
     * @return [ChrErrorRecord] ChrErrorHandler
     */
    public static ChrErrorHandler getInstance() {
        // Returns a fresh object on each call, each with its own handle and an empty record list.
        return new ChrErrorHandler();
    }

    /**
     * 以LOC事件作为上报时间，前(近)days天的CHRError记录
     *
     * @param days days
     * @return [ChrErrorRecord] ChrErrorHandler
     */
    public ChrErrorHandler handleChrErrorRecords(int days) {
        Cursor cursor = null;
        if (mChrErrorDb == null) {
            Log.e(TAG, "mChrErrorDb not available");
            return this;
        }
        if (!mChrErrorDb.isExistsTable(TABLE_CHR_ERROR)) {
            Log.e(TAG, "table " + TABLE_CHR_ERROR + " not exists");
            mChrErrorDb.closeDb();
            return this;
        }
        // ChrUtil derives the lower bound from the TimeStamp values, read newest first, and from
        // days. It is formatted as yyyyMMddHHmmss to compare with the TimeStamp column.
        String LocTimeStamp = ChrUtil.getStartTimeStamp(mChrErrorDb, SQL_SELECT_TIME_STAMP, days,
            "yyyyMMddHHmmss");
        try {
            cursor = mChrErrorDb.query(SQL_SELECT_ALL, new String[]{LocTimeStamp});
            while (cursor != null && cursor.moveToNext()) {
                mChrErrorRecords.add(new ChrErrorRecord(cursor));
            }
        } catch (SQLException | IllegalStateException e) {
            // Rows added before the error stay in the list.
            Log.e(TAG, "cursor error! " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mChrErrorDb.closeDb();
        }
        // Returns this so countNetReject can be chained.
        return this;
    }

    /**
     * 更新网络拒绝的状态
     *
     */
    public void countNetReject() {
        // With no records, all four flags stay false.
        if (NullUtil.isNull(mChrErrorRecords)) {
            Log.w(TAG, "mChrErrorRecords is empty");
            return;
        }
        mIsNetReject = hasNetReject(NET_REJECT_ERROR_CODES, SIM_INDEX_MAIN);
        mIsNetRejectOos = hasNetReject(NET_REJECT_OOS_ERROR_CODES, SIM_INDEX_MAIN);
        mIsNetRejectInSub = hasNetReject(NET_REJECT_ERROR_CODES, SIM_INDEX_SUB);
        mIsNetRejectOosInSub = hasNetReject(NET_REJECT_OOS_ERROR_CODES, SIM_INDEX_SUB);
    }

    /**
     * 是否有网络拒绝
     *
     * @return [boolean]
     */
    public boolean isNetReject(int simIndex) {
        // Any index other than 0 reads the sub SIM flags. Each SIM is true if either code group
        // fired.
        return simIndex == SIM_INDEX_MAIN
            ? mIsNetReject || mIsNetRejectOos
            : mIsNetRejectInSub || mIsNetRejectOosInSub;
    }

    private boolean hasNetReject(List<Integer> errorCodes, int simIndex) {
        List<ChrErrorRecord> chrErrorRecords = mChrErrorRecords;
        // Filters run in order: SIM index first, then code list, event type and MCC.
        chrErrorRecords = getRecords(simIndex, chrErrorRecords);
        chrErrorRecords = getRecords(errorCodes, chrErrorRecords);
        // 按天过滤记录
        Map<String, Integer> filteredRecords = getFilteredRecords(chrErrorRecords);
        if (NullUtil.isNull(filteredRecords)) {
            Log.w(TAG, "filter record empty, condition: " + errorCodes.toString() + " in SIM " + simIndex);
        }
        for (Entry<String, Integer> entry : filteredRecords.entrySet()) {
            int dailyNetRejectCount = entry.getValue();
            Log.d(TAG, "dailyNetRejectCount: " + dailyNetRejectCount);
            // Example: with the light list, a day with 3 matching rows is skipped and a day with 4
            // goes on; with the OOS list, one row is enough.
            if (dailyNetRejectCount < ERROR_TYPES.get(errorCodes)) {
                continue;
            }
            ProtocolTimeHandler protocolTimeHandler = ProtocolTimeHandler.getInstance();
            // Protocol statistics are loaded for three days and matched by the 8-character day
            // key, so a day not among them is skipped.
            protocolTimeHandler.handleProtocolTimeRecords(MONITOR_DAYS);
            Map<String, ProtocolTimeHandler.ProtocolTimeStatistics> dailyRecords = protocolTimeHandler
                .getDailyRecords(simIndex);
            String timeStamp = entry.getKey();
            if (!dailyRecords.containsKey(timeStamp)) {
                continue;
            }
            Log.d(TAG, "timeStamp: " + timeStamp);
            ProtocolTimeHandler.ProtocolTimeStatistics protocolTimeStatistics = dailyRecords.get(timeStamp);
            if (protocolTimeStatistics == null) {
                continue;
            }
            Log.d(TAG, "ProtocolTimeStatistics: " + protocolTimeStatistics.toString());
            // Example: a qualifying day with a 4G/5G on ratio of 0.3 returns true at once, while
            // 0.5 or more moves on to the next day.
            if (protocolTimeStatistics.get4g5gOnPer() < THRESHOLD_4G_5G_NETWORK_STATIONED_RATIO) {
                Log.w(TAG, "net reject occurred in SIM " + simIndex);
                return true;
            }
        }
        return false;
    }

    private Map<String, Integer> getFilteredRecords(List<ChrErrorRecord> chrErrorRecords) {
        Map<String, Integer> filteredRecords = new HashMap<>();
        for (ChrErrorRecord chrRecord : chrErrorRecords) {
            String timeStamp = chrRecord.getTimeStamp();
            if (TextUtils.isEmpty(timeStamp) || timeStamp.length() < DATE_STRING_LENGTH) {
                continue;
            }
            // Only the first 8 characters are kept, so rows from the same day share a counter.
            // Empty or shorter stamps are not counted.
            timeStamp = timeStamp.substring(0, DATE_STRING_LENGTH);
            if (!filteredRecords.containsKey(timeStamp)) {
                filteredRecords.put(timeStamp, 1);
            } else {
                filteredRecords.put(timeStamp, filteredRecords.get(timeStamp) + 1);
            }
        }
        return filteredRecords;
    }

    private List<ChrErrorRecord> getRecords(int simIndex, List<ChrErrorRecord> chrErrorRecords) {
        return getRecords(chrErrorRecord -> simIndex == chrErrorRecord.getSimIndex(), chrErrorRecords);
    }

    private List<ChrErrorRecord> getRecords(List<Integer> errorCodes, List<ChrErrorRecord> chrErrorRecords) {
        // A record matches only with a listed code, event type NET_REJECT, and an MCC not in
        // ChrCheck.SPECIAL_MCC_LIST.
        return getRecords(chrErrorRecord -> (errorCodes.contains(chrErrorRecord.getErrorCode()))
            && NET_REJECT.equals(chrErrorRecord.getEventType()) && !ChrCheck.SPECIAL_MCC_LIST.contains
            (chrErrorRecord.getMcc()), chrErrorRecords);
    }

    private List<ChrErrorRecord> getRecords(ChrErrorRecordFilter chrErrorRecordFilter,
        List<ChrErrorRecord> chrErrorRecords) {
        // Builds a new list and leaves the input untouched.
        List<ChrErrorRecord> filteredChrErrorRecords = new ArrayList<>();
        for (ChrErrorRecord chrErrorRecord : chrErrorRecords) {
            if (chrErrorRecordFilter.accept(chrErrorRecord)) {
                filteredChrErrorRecords.add(chrErrorRecord);
            }
        }
        return filteredChrErrorRecords;
    }

    public List<ChrErrorRecord> getRecords() {
        // Returns the live list, so changes made by callers show in later counts.
        return mChrErrorRecords;
    }

    /**
     * Predicate the getRecords overloads apply to each record.
     */
    interface ChrErrorRecordFilter {
        /**
         * 过滤规则
         *
         * @param chrRecord chrRecord
         * @return [boolean] boolean
         */
        boolean accept(ChrErrorRecord chrRecord);
    }
}
