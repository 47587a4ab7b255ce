/*
 * Decides whether a SIM slot has an abnormal share of out-of-service time by reading the
 * ProtocolTime table through a database handle that ChrCheck supplies in the constructor.
 * noService runs the same fifteen-day query once per column through getItemCount, sums
 * TimeAbnormalOos and TimeScreenOn, and compares their ratio to a fixed threshold. endDetection
 * closes the shared handle afterwards.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;

/**
 * Class for querying protocol time.
 *
 */
public class NoServiceDetection {
    /**
     * noService reports true only when the ratio of abnormal out-of-service time to screen-on time
     * is strictly above this value.
     */
    private static final double NO_SEVICE_SCREENON_THRESHOLD = 0.5;
    private static final String TAG = "NoServiceDetection";
    private static final int HALF_MONTH = 15;
    private static final String TB_NAME_PROTOCOL_TIME = "ProtocolTime";
    private static final String COLUMN_NAME_TIME_ABNORMAL_OOS = "TimeAbnormalOos";
    private static final String COLUMN_NAME_TIME_SCREEN_ON = "TimeScreenOn";
    private DbUtil mDb;

    public NoServiceDetection(int mSimNumber) {
        ChrCheck chr = new ChrCheck(mSimNumber);
        mDb = chr.getOpenHwRepairHelperDb();
    }

    /**
     * Example: 600 abnormal OOS against 1000 screen-on gives 0.6, which is above 0.5, so the
     * result is true. 500 against 1000 gives exactly 0.5 and returns false. Zero screen-on time,
     * which every failure path of getItemCount also produces, returns false before any division.
     */
    public boolean noService() {
        String protocolSql =
                "select * from ProtocolTime where StartTime >= " + DateUtil.getDaysAgo(HALF_MONTH,
                        "yyyyMMddHHmmss");
        int timeAbnormalOos = getItemCount(protocolSql, TB_NAME_PROTOCOL_TIME, COLUMN_NAME_TIME_ABNORMAL_OOS);
        int timeScreenOn = getItemCount(protocolSql, TB_NAME_PROTOCOL_TIME, COLUMN_NAME_TIME_SCREEN_ON);
        if (timeScreenOn == 0) {
            return false;
        }
        if (timeAbnormalOos / (double) timeScreenOn > NO_SEVICE_SCREENON_THRESHOLD) {
            return true;
        }
        return false;
    }

    /**
     * Sums the integer column item over all rows of sql. A missing handle or table, a null cursor
     * or an empty result yields 0, while an SQLiteException in the loop keeps the partial sum read
     * so far.
     */
    private int getItemCount(String sql, String tableName, String item) {
        if (mDb == null || !mDb.isExistsTable(tableName)) {
            return 0;
        }
        Cursor cursor = mDb.query(sql);
        if (cursor == null) {
            Log.e(TAG, "read null from " + TB_NAME_PROTOCOL_TIME + "!");
            return 0;
        }
        int result = 0;
        try {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    result += cursor.getInt(cursor.getColumnIndex(item));
                }
            } else {
                Log.e(TAG, "getCount is zero from " + TB_NAME_PROTOCOL_TIME + "!");
                return 0;
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "read data from Cursor error!");
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * 释放数据库资源
     */
    public void endDetection() {
        mDb.closeDb();
    }
}
