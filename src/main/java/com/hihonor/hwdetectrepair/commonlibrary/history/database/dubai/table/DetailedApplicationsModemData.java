/*
 * Reads one row of detailed_applications_modem_data into start and end time strings, a name, an
 * int charge and four int byte counters. The counters cover transmit and receive, each split into
 * screen-on and screen-off. The values are read once in the constructor and only read back through
 * getters.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * DetailedApplicationsModemData
 */
public class DetailedApplicationsModemData {
    private static final String TAG = "DetailedApplicationsModemData";
    private static final String COLUMN_FORMATTED_START_TIME = "formatted_start_time";
    private static final String COLUMN_FORMATTED_END_TIME = "formatted_end_time";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_CHARGE = "charge";
    private static final String COLUMN_SCREEN_ON_TX_BYTES = "screen_on_tx_bytes";
    private static final String COLUMN_SCREEN_ON_RX_BYTES = "screen_on_rx_bytes";
    private static final String COLUMN_SCREEN_OFF_TX_BYTES = "screen_off_tx_bytes";
    private static final String COLUMN_SCREEN_OFF_RX_BYTES = "screen_off_rx_bytes";
    /**
     * Fallback only for the charge column.
     */
    private static final int DEFAULT_CHARGE = -1;
    /**
     * Fallback for the four byte counters, so a counter read that falls back gives 0, like one
     * that was never read.
     */
    private static final int DEFAULT_VALUE = 0;
    private static final String STRING_EMPTY = "";
    public static final String TABLE_NAME = "detailed_applications_modem_data";

    private String mFormattedStartTime;
    private String mFormattedEndTime;
    private String mName;
    private int mCharge;
    /**
     * The byte counters are int fields, so each can hold at most Integer.MAX_VALUE (2147483647).
     */
    private int mScreenOnTxBytes;
    private int mScreenOnRxBytes;
    private int mScreenOffTxBytes;
    private int mScreenOffRxBytes;

    /**
     * Constructor
     *
     * @param detailedApplicationsModemDataCursor same as DetailedApplicationsModemData format
     */
    public DetailedApplicationsModemData(@NonNull Cursor detailedApplicationsModemDataCursor) {
        // On a null cursor, the strings stay null and charge and all counters stay 0, so charge
        // never shows its -1 fallback in this case.
        if (NullUtil.isNull(detailedApplicationsModemDataCursor)) {
            return;
        }
        // The reads run in the order written. For example, a failure on the screen-on transmit
        // read leaves that counter and the three after it at 0, while the strings and charge are
        // already set.
        try {
            mFormattedStartTime = DubaiUtil.getStringSafely(detailedApplicationsModemDataCursor, COLUMN_FORMATTED_START_TIME, STRING_EMPTY);
            mFormattedEndTime = DubaiUtil.getStringSafely(detailedApplicationsModemDataCursor, COLUMN_FORMATTED_END_TIME, STRING_EMPTY);
            mName = DubaiUtil.getStringSafely(detailedApplicationsModemDataCursor, COLUMN_NAME, STRING_EMPTY);
            mCharge = DubaiUtil.getIntSafely(detailedApplicationsModemDataCursor, COLUMN_CHARGE, DEFAULT_CHARGE);
            mScreenOnTxBytes = DubaiUtil.getIntSafely(detailedApplicationsModemDataCursor, COLUMN_SCREEN_ON_TX_BYTES, DEFAULT_VALUE);
            mScreenOnRxBytes = DubaiUtil.getIntSafely(detailedApplicationsModemDataCursor, COLUMN_SCREEN_ON_RX_BYTES, DEFAULT_VALUE);
            mScreenOffTxBytes = DubaiUtil.getIntSafely(detailedApplicationsModemDataCursor, COLUMN_SCREEN_OFF_TX_BYTES, DEFAULT_VALUE);
            // Last read. It runs only if every read before it completed without throwing.
            mScreenOffRxBytes = DubaiUtil.getIntSafely(detailedApplicationsModemDataCursor, COLUMN_SCREEN_OFF_RX_BYTES, DEFAULT_VALUE);
        } catch (IllegalArgumentException | IllegalStateException exception) {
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
