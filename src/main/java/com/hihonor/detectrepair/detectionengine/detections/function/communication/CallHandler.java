/*
 * Reads rows of the Call table into CallRecord objects and judges, for each SIM, whether calls
 * often fail for network causes. getInstance opens a database handle, and either handleCallRecords
 * method loads rows newest first and closes it. countNetworkCauses then takes the records from the
 * latest seven call dates, splits them by SIM index 0 and 1, and sets a flag per SIM that
 * isFailedCallInNetwork reads. getRecordsInDays shares mDays with countNetworkCauses and shortens
 * each record's timestamp in place.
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Call Handler.
 *
 */
public class CallHandler {
    private static final String TAG = "CallHandler";
    private static final int INITIAL_LIST_VALUE = 16;
    private static final int MONITOR_DAYS_VALID = 7;
    private static final int SIM_COUNT = 2;
    private static final int SIM_INDEX_MAIN = 0;
    /**
     * A SIM is flagged only when at least 40% of its calls fail for network causes and the
     * whole-number average of such failures per call date is at least 3.
     */
    private static final float THRESHOLD_FAILED_CALL_RATIO = 0.4f;
    private static final int THRESHOLD_FAILED_CALL_AVERAGE_COUNT = 3;
    /**
     * Length of a yyyyMMdd prefix, 8, used to cut a timestamp down to its date.
     */
    private static final int DATE_STRING_LENGTH = "yyyyMMdd".length();
    private static final String CALL_TYPE_CS = "CS";
    private static final String CALL_TYPE_IMS = "IMS";
    private static final String TABLE_CALL = "Call";
    private static final String SQL_SELECT_TIME_STAMP = "select TimeStamp from " + TABLE_CALL
        + " order by " + "TimeStamp Desc";
    private static final String SQL_SELECT_ALL =
        "select * from " + TABLE_CALL + " where TimeStamp >= ? order by TimeStamp Desc";

    // disconnect causes of CS calls that are counted as network failures
    private static final List<Integer> CS_NETWORK_CAUSES =
        Arrays.asList(101793, 100027, 104002, 104012, 104014, 104013, 102328, 104015, 101798, 101811,
            104009, 12002, 27, 41, 102, 127, 230102, 230127, 230126, 230031);

    // disconnect causes of IMS calls that are counted as network failures
    private static final List<Integer> IMS_NETWORK_CAUSES = Arrays.asList(19470, 274454, 274453,
        19470, 208920);
    /**
     * Rows from every load are appended here, and getRecords hands out this same list.
     */
    private List<CallRecord> mCallRecords = new ArrayList<>(INITIAL_LIST_VALUE);
    private DbUtil mCallDb;
    /**
     * Count of distinct dates seen by the latest getRecordsInDays call, shared by both SIMs; it is
     * 0 before any call.
     */
    private int mDays;
    private boolean mIsFailedCallByNetwork;
    private boolean mIsFailedCallByNetworkInSub;

    private CallHandler() {
        mCallDb = ChrUtil.openHwRepairHelperDb();
    }

    public static CallHandler getInstance() {
        return new CallHandler();
    }

    /**
     * Handle Call Records.
     *
     * @param days Need Read Days
     * @return CallHandler
     */
    public CallHandler handleCallRecords(int days) {
        if (!isCallDbExist()) {
            return this;
        }
        String startTimeStamp =
            ChrUtil.getStartTimeStamp(mCallDb, SQL_SELECT_TIME_STAMP, days, "yyyyMMddHHmmss");
        queryCallDb(null, startTimeStamp);
        return this;
    }

    /**
     * Same as handleCallRecords, but the start timestamp comes from ChrUtil.getStartFromCurrent.
     */
    public CallHandler handleCallRecordsFromCurrentTime(int days) {
        if (!isCallDbExist()) {
            return this;
        }
        String startTimeStamp =
            ChrUtil.getStartFromCurrent(mCallDb, SQL_SELECT_TIME_STAMP, days, "yyyyMMddHHmmss");
        queryCallDb(null, startTimeStamp);
        return this;
    }

    /**
     * The query result replaces the cursor argument. The finally block closes the cursor and the
     * database on every path, so an instance loads once; rows read before an exception stay in the
     * list.
     */
    private void queryCallDb(Cursor cursor, String startTimeStamp) {
        try {
            cursor = mCallDb.query(SQL_SELECT_ALL, new String[] {startTimeStamp});
            while (cursor != null && cursor.moveToNext()) {
                mCallRecords.add(new CallRecord(cursor));
            }
        } catch (SQLException | IllegalStateException e) {
            Log.e(TAG, "cursor error! " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mCallDb.closeDb();
        }
    }

    private boolean isCallDbExist() {
        if (mCallDb == null) {
            Log.e(TAG, "mCallDb not available");
            return false;
        }
        // A missing table closes the database before returning false; a null handle has nothing to
        // close.
        if (!mCallDb.isExistsTable(TABLE_CALL)) {
            Log.e(TAG, "table Call not exists");
            mCallDb.closeDb();
            return false;
        }
        return true;
    }

    public void countNetworkCauses() {
        // No records, or none with a usable date, leave both flags unchanged.
        if (NullUtil.isNull(mCallRecords)) {
            Log.w(TAG, "mCallRecords is empty");
            return;
        }
        List<CallRecord> callRecordsInDays = getRecordsInDays(MONITOR_DAYS_VALID);
        if (NullUtil.isNull(callRecordsInDays)) {
            Log.w(TAG, "mCallRecordsInDays is empty");
            return;
        }

        for (int subIndex = 0; subIndex < SIM_COUNT; subIndex++) {
            List<CallRecord> callRecordsInSub = getRecords(subIndex, callRecordsInDays);
            if (NullUtil.isNull(callRecordsInSub)) {
                Log.w(TAG, "callRecordsInDays of SIM " + subIndex + " is empty");
                continue;
            }

            int totalCallCount = callRecordsInSub.size();
            int failedCallCountInNetwork = getRecords(callRecordsInSub).size();
            Log.d(TAG, "totalCallCount: " + totalCallCount + ", failedCallCountInNetwork: "
                + failedCallCountInNetwork);

            // For example, 10 calls with 6 network failures over 2 dates give 0.6 and 6 / 2 = 3,
            // so the SIM is flagged. With 5 failures, 5 / 2 = 2 in integer division and the SIM is
            // skipped. mDays is at least 1 here, since the dated list is not empty.
            if ((float) failedCallCountInNetwork / totalCallCount < THRESHOLD_FAILED_CALL_RATIO
                || (failedCallCountInNetwork / mDays) < THRESHOLD_FAILED_CALL_AVERAGE_COUNT) {
                continue;
            }

            Log.w(TAG, "network causes failed call in SIM " + subIndex);
            if (subIndex == SIM_INDEX_MAIN) {
                mIsFailedCallByNetwork = true;
            } else {
                mIsFailedCallByNetworkInSub = true;
            }
        }
    }

    /**
     * Index 0 reads the main flag and any other index reads the secondary one; both flags start
     * false and are never cleared.
     */
    public boolean isFailedCallInNetwork(int subIndex) {
        return subIndex == SIM_INDEX_MAIN ? mIsFailedCallByNetwork : mIsFailedCallByNetworkInSub;
    }

    /**
     * Relies on the records being newest first. Each record with a timestamp of at least 8 chars
     * has that timestamp cut to yyyyMMdd in place and is kept. The walk stops at the record that
     * brings the distinct dates up to days, so with days 7 only the first record met for the
     * seventh date is kept.
     */
    public List<CallRecord> getRecordsInDays(int days) {
        List<CallRecord> recordsInDays = new ArrayList<>(INITIAL_LIST_VALUE);
        Set<String> callDate = new HashSet<>(INITIAL_LIST_VALUE);
        for (CallRecord record : mCallRecords) {
            String timeStamp = record.getTimeStamp();
            if (TextUtils.isEmpty(timeStamp)) {
                continue;
            }
            int length = timeStamp.length();
            if (length < DATE_STRING_LENGTH) {
                continue;
            }
            String date = timeStamp.substring(0, DATE_STRING_LENGTH);
            record.setTimeStamp(date);
            recordsInDays.add(record);
            callDate.add(date);
            if (callDate.size() == days) {
                break;
            }
        }
        mDays = callDate.size();
        return recordsInDays;
    }

    public List<CallRecord> getRecords(int simIndex, List<CallRecord> callRecords) {
        return getRecords((CallRecord callRecord) -> simIndex == callRecord.getSimIndex(),
            callRecords);
    }

    /**
     * Call types starting with IMS are matched against the IMS cause list; every other type, empty
     * included, is matched against the CS list.
     */
    private List<CallRecord> getRecords(List<CallRecord> callRecords) {
        return getRecords((CallRecord record) -> {
            if (TextUtils.isEmpty(record.getCallType()) || !record.getCallType()
                .startsWith(CALL_TYPE_IMS)) {
                return CS_NETWORK_CAUSES.contains(record.getDisconnectCause());
            } else {
                return IMS_NETWORK_CAUSES.contains(record.getDisconnectCause());
            }
        }, callRecords);
    }

    private List<CallRecord> getRecords(CallRecordFilter filter, List<CallRecord> callRecords) {
        List<CallRecord> filtedRecords = new ArrayList<>(INITIAL_LIST_VALUE);
        for (CallRecord record : callRecords) {
            if (filter.accept(record)) {
                filtedRecords.add(record);
            }
        }
        return filtedRecords;
    }

    public List<CallRecord> getRecords() {
        return mCallRecords;
    }

    /**
     * Only types starting with CS are kept. An empty type is dropped here, unlike the network
     * filter, which treats it as CS.
     */
    public List<CallRecord> getCsRecords(List<CallRecord> callRecords) {
        // The filter runs on this instance, so no further database handle is opened.
        return getRecords(record -> !TextUtils.isEmpty(record.getCallType())
            && record.getCallType().startsWith(CALL_TYPE_CS), callRecords);
    }

    interface CallRecordFilter {
        boolean accept(CallRecord record);
    }
}
