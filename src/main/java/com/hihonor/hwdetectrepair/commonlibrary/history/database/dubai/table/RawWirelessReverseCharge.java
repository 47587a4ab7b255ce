/*
 * Maps one row of the raw_wireless_reverse_charge table, at the cursor's current position, into a
 * formatted timestamp, a numeric timestamp and a status. All three are read once in the
 * constructor and exposed only through getters.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;
import android.util.Log;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * RawWirelessReverseCharge, data of raw_wireless_reverse_charge table.
 *
 */
public class RawWirelessReverseCharge {
    /**
     * Table name.
     */
    public static final String TABLE_NAME = "raw_wireless_reverse_charge";

    /**
     * Name of column 'formatted_timestamp'.
     */
    private static final String COLUMN_FORMATTED_TIMESTAMP =
            "formatted_timestamp";

    /**
     * Name of column 'timestamp'.
     */
    private static final String COLUMN_TIMESTAMP = "timestamp";

    /**
     * Name of column 'status'.
     */
    private static final String COLUMN_STATUS = "status";

    /**
     * TAG for log.
     */
    private static final String TAG = "RawWirelessReverseCharge";

    /**
     * String value for empty.
     */
    private static final String STRING_EMPTY = "";

    /**
     * Int value for default.
     */
    private static final int DEFAULT_VALUE = -1;

    /**
     * Long value for default.
     */
    private static final long DEFAULT_LONG_VALUE = 0L;

    /**
     * Formatted timestamp.
     */
    private String mFormattedTimestamp;

    /**
     * Timestamp.
     */
    private long mTimestamp;

    /**
     * Status.
     */
    private int mStatus;

    /**
     * Constructor.
     *
     * @param cursor raw wireless reverse charge cursor
     */
    public RawWirelessReverseCharge(@NonNull final Cursor cursor) {

        // With a null cursor the status stays 0 rather than DEFAULT_VALUE of -1, and both strings
        // stay null.
        if (cursor == null) {
            return;
        }

        try {
            // Must come before the timestamp read, since that read's fallback parses this text.
            mFormattedTimestamp = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_TIMESTAMP, STRING_EMPTY);
            mTimestamp = DubaiUtil.getLongSafely(cursor, COLUMN_TIMESTAMP, DEFAULT_LONG_VALUE);
            // A zero read counts as unset and is replaced by the parse of the formatted text with
            // the pattern yyyy-MM-dd HH:mm:ss, but only when that text is not null per NullUtil.
            if (mTimestamp == DEFAULT_LONG_VALUE && !NullUtil.isNull(mFormattedTimestamp)) {
                mTimestamp = DateUtil.dateStr2Lng(mFormattedTimestamp, "yyyy-MM-dd HH:mm:ss");
            }
            // Passes -1 as the default here, unlike the USB table's state, which gets 0.
            mStatus = DubaiUtil.getIntSafely(cursor, COLUMN_STATUS, DEFAULT_VALUE);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // If a read throws before the status line, mStatus keeps its Java default of 0, not
            // -1.
            Log.e(TAG, "Exception happened");
        }
    }

    public String getFormattedTimestamp() {
        return mFormattedTimestamp;
    }


    public int getStatus() {
        return mStatus;
    }

    /**
     * Either the column value or the value parsed from the formatted timestamp.
     */
    public long getTimestamp() {
        return mTimestamp;
    }
}
