/*
 * Holds one row of the grouped Call query: a timestamp prefix, the call mode text and the number
 * of calls in that group. All three are read once from the cursor's current row, and the mode is
 * later matched against BsdInfo.CallModeEnum names.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hwrepairhelper;

import android.database.Cursor;
import android.database.SQLException;

import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;

/**
 * Class for Call Table
 * <p>
 */
public class CallTableRecord {
    private static final String TIME_STAMP = "TimeStamp";

    private static final String CALL_MODE = "CallMode";

    private static final String COUNT = "Count";

    private String mTimeStamp;

    private String mCallMode;

    private int mCount;

    public CallTableRecord(Cursor cursor) throws SQLException, IllegalStateException {
        if (cursor == null) {
            return;
        }
        this.mTimeStamp = cursor.getString(cursor.getColumnIndex(TIME_STAMP));
        this.mCallMode = cursor.getString(cursor.getColumnIndex(CALL_MODE));
        this.mCount = cursor.getInt(cursor.getColumnIndex(COUNT));
    }

    /**
     * Cuts the stamp to DateUtil.DATE_END_IDX2 characters like BsdEventRecord does. A null stamp
     * comes back as null rather than an empty string, and null is then a valid HashMap key.
     */
    public String getTimeStamp() {
        if (mTimeStamp != null && mTimeStamp.length() >= DateUtil.DATE_END_IDX2) {
            return mTimeStamp.substring(0, DateUtil.DATE_END_IDX2);
        } else {
            return mTimeStamp;
        }
    }

    public String getCallMode() {
        return mCallMode;
    }

    public int getCount() {
        return mCount;
    }
}
