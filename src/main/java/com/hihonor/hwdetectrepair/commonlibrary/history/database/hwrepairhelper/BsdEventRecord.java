/*
 * Wraps one row of the grouped BSD query: the timestamp prefix, the error code and how many times
 * that code occurred. HandleBsdErrorRecord uses the trimmed timestamp as the day key that matches
 * these rows against call rows.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hwrepairhelper;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;

/**
 * Bsd Record
 * <p>
 */
public class BsdEventRecord {
    private static final String TIME_STAMP = "TimeStamp";

    private static final String ERROR_CODE = "ErrorCode";

    private static final String COUNT = "Count";

    private static final String EMPTY_STRING = "";

    private String mTimeStamp;

    private int mErrorCode;

    private int mCount;

    /**
     * Reads the cursor's current row, so the caller must already have moved onto a row. A null
     * cursor leaves a null stamp and a zero code and count.
     */
    public BsdEventRecord(Cursor cursor) throws SQLException, IllegalStateException {
        if (cursor == null) {
            return;
        }
        this.mTimeStamp = cursor.getString(cursor.getColumnIndex(TIME_STAMP));
        this.mErrorCode = cursor.getInt(cursor.getColumnIndex(ERROR_CODE));
        this.mCount = cursor.getInt(cursor.getColumnIndex(COUNT));
    }

    /**
     * Returns an empty string for a null or empty stamp. Otherwise it returns at most the first
     * DateUtil.DATE_END_IDX2 characters, the same cut that CallTableRecord applies.
     */
    public String getTimeStamp() {
        if (TextUtils.isEmpty(mTimeStamp)) {
            return EMPTY_STRING;
        } else if (mTimeStamp.length() >= DateUtil.DATE_END_IDX2) {
            return mTimeStamp.substring(0, DateUtil.DATE_END_IDX2);
        } else {
            return mTimeStamp;
        }
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getCount() {
        return mCount;
    }
}
