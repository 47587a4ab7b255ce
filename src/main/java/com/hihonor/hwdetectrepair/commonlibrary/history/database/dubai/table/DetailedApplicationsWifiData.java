/*
 * Wraps one row of the detailed_applications_wifi_data table in a plain value object. The
 * constructor reads each column by name through the DubaiUtil getters, supplying fallback values,
 * and the getters return what was stored. The cursor is used only during construction, and the
 * constructor never moves it, so the values come from whichever row the caller has positioned it
 * on.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

public class DetailedApplicationsWifiData {
    private static final String TAG = "DetailedApplicationsWifiData";
    public static final String TABLE_NAME = "detailed_applications_wifi_data";
    private static final String STRING_EMPTY = "";
    /**
     * Fallback passed to getIntSafely for the charge column and also for all four byte columns, so
     * each of those five reads has -1 as its default.
     */
    private static final int DEFAULT_CHARGE = -1;
    private static final String COLUMN_FORMATTED_START_TIME = "formatted_start_time";
    private static final String COLUMN_FORMATTED_END_TIME = "formatted_end_time";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_CHARGE = "charge";
    private static final String COLUMN_SCREEN_ON_TX_BYTES = "screen_on_tx_bytes";
    private static final String COLUMN_SCREEN_ON_RX_BYTES = "screen_on_rx_bytes";
    private static final String COLUMN_SCREEN_OFF_TX_BYTES = "screen_off_tx_bytes";
    private static final String COLUMN_SCREEN_OFF_RX_BYTES = "screen_off_rx_bytes";

    private String mFormattedStartTime;
    private String mFormattedEndTime;
    private String mName;
    private int mCharge;
    /**
     * The byte counters are held as int, so each getter returns the int value that getIntSafely
     * produced for its column.
     */
    private int mScreenOnTxBytes;
    private int mScreenOnRxBytes;
    private int mScreenOffTxBytes;
    private int mScreenOffRxBytes;

    /**
     * Reads the row values from the cursor.
     *
     * @param cursor cursor
     */
    public DetailedApplicationsWifiData(@NonNull Cursor cursor) {
        // On this early return no column is read, so every field keeps its Java default: null for
        // the three strings and 0 for the five ints, not the "" and -1 fallbacks.
        if (NullUtil.isNull(cursor)) {
            return;
        }
        // Columns are read in the order written. If one read throws, the fields before it keep
        // their values and the later ones keep Java defaults. For example, a failure on the charge
        // column leaves the times and name set, with charge and all byte counts at 0.
        try {
            mFormattedStartTime = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_START_TIME,
                    STRING_EMPTY);
            mFormattedEndTime = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_END_TIME,
                    STRING_EMPTY);
            mName = DubaiUtil.getStringSafely(cursor, COLUMN_NAME, STRING_EMPTY);
            mCharge = DubaiUtil.getIntSafely(cursor, COLUMN_CHARGE, DEFAULT_CHARGE);
            mScreenOnTxBytes = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN_ON_TX_BYTES,
                    DEFAULT_CHARGE);
            mScreenOnRxBytes = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN_ON_RX_BYTES,
                    DEFAULT_CHARGE);
            mScreenOffTxBytes = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN_OFF_TX_BYTES,
                    DEFAULT_CHARGE);
            mScreenOffRxBytes = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN_OFF_RX_BYTES,
                    DEFAULT_CHARGE);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // The exception is not rethrown, so the caller still receives an object, possibly only
            // partly filled, and this log line is the only sign of the failure.
            Log.e(TAG, "Exception happened");
        }
    }

    public String getFormattedStartTime() {
        return mFormattedStartTime;
    }

    public String getFormattedEndTime() {
        return mFormattedEndTime;
    }

    public String getName() {
        return mName;
    }

    public int getCharge() {
        return mCharge;
    }

    public int getScreenOnTxBytes() {
        return mScreenOnTxBytes;
    }

    public int getScreenOnRxBytes() {
        return mScreenOnRxBytes;
    }

    public int getScreenOffTxBytes() {
        return mScreenOffTxBytes;
    }

    public int getScreenOffRxBytes() {
        return mScreenOffRxBytes;
    }
}
