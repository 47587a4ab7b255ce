package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * RawBatterySleepCurrent, data of raw_battery_sleep_current table.
 *
 */
public class RawBatterySleepCurrent {
    /**
     * Table name.
     */
    public static final String TABLE_NAME = "raw_battery_sleep_current";

    /**
     * Name of column 'formatted_timestamp'.
     */
    private static final String COLUMN_FORMATTED_TIMESTAMP = "formatted_timestamp";

    /**
     * Name of column 'current'.
     */
    private static final String COLUMN_CURRENT = "current";

    /**
     * String value for empty.
     */
    private static final String STRING_EMPTY = "";

    /**
     * Int value for default.
     */
    private static final int DEFAULT_VALUE = 0;

    /**
     * TAG for log.
     */
    private static final String TAG = "RawBatterySleepCurrent";

    /**
     * Formatted timestamp.
     */
    private String mFormattedTimeStamp;

    /**
     * Current.
     */
    private int mCurrent;

    /**
     * Constructor.
     *
     * @param cursor raw battery sleep current cursor
     */
    public RawBatterySleepCurrent(@NonNull final Cursor cursor) {
        // A null cursor leaves the timestamp null and the current at 0.
        if (NullUtil.isNull(cursor)) {
            return;
        }

        // The timestamp is read before the current, so a failure on the current still keeps the
        // timestamp.
        try {
            mFormattedTimeStamp = DubaiUtil
                    .getStringSafely(cursor, COLUMN_FORMATTED_TIMESTAMP, STRING_EMPTY);
            // 0 is used both for a stored zero current and for a column that could not be read.
            mCurrent = DubaiUtil.getIntSafely(cursor, COLUMN_CURRENT, DEFAULT_VALUE);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // The object is still returned with the fields read so far.
            Log.e(TAG, "Exception happened");
        }
    }

    public String getFormattedTimeStamp() {
        return mFormattedTimeStamp;
    }

    public int getCurrent() {
        return mCurrent;
    }
}
