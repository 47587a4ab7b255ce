package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;

import java.util.Optional;

/**
 * RawBatteryState represents data in dubai db raw_battery_state table.
 *
 */
public class RawBatteryState {
    /**
     * Table name.
     */
    public static final String TABLE_NAME = "raw_battery_state";

    /**
     * Column name.
     */
    private static final String COLUMN_LEVEL = "level";

    /**
     * Column name.
     */
    private static final String COLUMN_CHARGE = "charge";

    /**
     * Column name.
     */
    private static final String COLUMN_FORMATTED_TIMESTAMP = "formatted_timestamp";

    /**
     * Log tag.
     */
    private static final String TAG = "RawBatteryState";

    /**
     * These initial values stay only if the cursor is null or the timestamp read throws before the
     * assignments.
     */
    private int mLevel = 0;

    private String mCharge = "";

    private String mFormattedTimestamp = "";

    /**
     * Constructor.
     *
     * @param cursor Cursor of db
     */
    public RawBatteryState(@NonNull Cursor cursor) {
        // An early return keeps the field defaults: level 0, charge and timestamp empty.
        if (cursor == null) {
            return;
        }
        try {
            // getColumnIndex returns -1 for an unknown column, and reading index -1 throws, which
            // the catch below handles.
            String dbStr = cursor.getString(cursor.getColumnIndex(COLUMN_FORMATTED_TIMESTAMP));
            // A time whose hour, minute and tens of seconds are all zero is passed through
            // DateUtil.zeroTo24 with this pattern, for example "2020-01-02 00:00:05".
            if (dbStr != null
                    && dbStr.contains("00:00:0")) {
                mFormattedTimestamp = DateUtil
                        .zeroTo24(dbStr, "yyyy-MM-dd HH:mm:ss");
            } else {
                // A null column value is stored as null here, replacing the empty default.
                mFormattedTimestamp = dbStr;
            }
            // Level and charge are read after the timestamp, so if the timestamp lookup throws
            // they keep 0 and empty.
            mLevel = cursor.getInt(cursor.getColumnIndex(COLUMN_LEVEL));
            // Charge is held as a string here, unlike the int charge in the other table classes.
            mCharge = cursor.getString(cursor.getColumnIndex(COLUMN_CHARGE));
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "Exception happened");
        }
    }

    /**
     * Get an instance of RawBatteryState.
     *
     * @param cursor Cursor of db
     * @return An instance of Optional of RawBatteryState
     */
    public static Optional<RawBatteryState> getInstance(@NonNull Cursor cursor) {
        // Only this null check gives an empty Optional; a row that fails to parse still gives a
        // present object.
        if (cursor == null) {
            return Optional.empty();
        } else {
            // The new object is never null, so ofNullable always gives a present Optional here.
            return Optional.ofNullable(new RawBatteryState(cursor));
        }
    }

    /**
     * Get level.
     *
     * @return level
     */
    public int getLevel() {
        return mLevel;
    }

    /**
     * Set level status.
     *
     * @param level status
     */
    public void setLevel(int level) {
        this.mLevel = level;
    }

    /**
     * Get charge.
     *
     * @return charge
     */
    public String getCharge() {
        return mCharge;
    }

    /**
     * Set charge status.
     *
     * @param charge status
     */
    public void setCharge(String charge) {
        this.mCharge = charge;
    }

    /**
     * Get formatted timestamp.
     *
     * @return formatted timestamp
     */
    public String getFormattedTimestamp() {
        return mFormattedTimestamp;
    }

    /**
     * Set formatted timestamp.
     *
     * @param formattedTimestamp formatted timestamp
     */
    public void setFormattedTimestamp(String formattedTimestamp) {
        this.mFormattedTimestamp = formattedTimestamp;
    }
}
