/*
 * Loads rows of the BSD table into BsdRecord objects. getInstance returns a new handler that opens
 * its own database handle. handleCallRecords selects rows from a start timestamp onward, newest
 * first, and closes the handle on every path after the null check. It returns the handler so that
 * getRecords can be chained. Records accumulate in one list per instance.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.SQLException;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;

import java.util.ArrayList;
import java.util.List;

public class BsdHandler {
    private static final String TAG = "BsdHandler";
    private static final String TABLE_BSD = "BSD";
    private static final String SQL_SELECT_TIME_STAMP = "select TimeStamp from BSD order by " + "TimeStamp "
        + "Desc";
    private static final String SQL_SELECT_ALL =
        "select * from BSD where TimeStamp >= ? order by TimeStamp Desc";
    private static final int INITIAL_LIST_VALUE = 16;
    private List<BsdRecord> mBsdRecords;
    private DbUtil mDbUtil;

    private BsdHandler() {
        mBsdRecords = new ArrayList<>(INITIAL_LIST_VALUE);
        mDbUtil = ChrUtil.openHwRepairHelperDb();
    }

    public static BsdHandler getInstance() {
        return new BsdHandler();
    }

    /**
     * Handle Bsd Records.
     *
     * @param days Need Read Days
     * @return BsdHandler
     */
    public BsdHandler handleCallRecords(int days) {
        if (mDbUtil == null) {
            Log.e(TAG, "mDbUtil not available");
            return this;
        }
        if (!mDbUtil.isExistsTable(TABLE_BSD)) {
            Log.e(TAG, "table BSD not exists");
            mDbUtil.closeDb();
            return this;
        }
        // ChrUtil works out the start from the newest-first timestamp query, the day count and the
        // yyyyMMddHHmmss pattern; rows whose TimeStamp is at or after it are read.
        String startTimeStamp =
            ChrUtil.getStartTimeStamp(mDbUtil, SQL_SELECT_TIME_STAMP, days, "yyyyMMddHHmmss");
        Cursor cursor = mDbUtil.query(SQL_SELECT_ALL, new String[] {startTimeStamp});
        if (cursor == null) {
            Log.e(TAG, "table BSD is block");
            mDbUtil.closeDb();
            return this;
        }
        while (cursor.moveToNext()) {
            // A row that fails to convert is logged and skipped, so one bad row does not drop the
            // rest.
            try {
                mBsdRecords.add(new BsdRecord(cursor));
            } catch (SQLException | IllegalStateException e) {
                Log.e(TAG, "cursor error! " + e.toString());
            }
        }
        cursor.close();
        mDbUtil.closeDb();
        return this;
    }

    public List<BsdRecord> getRecords() {
        return mBsdRecords;
    }
}
