package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * RawForwardPowerSavingMode, data of raw_forward_power_saving_mode table.
 *
 */
public class RawForwardPowerSavingMode {
    /**
     * Table name.
     */
    public static final String TABLE_NAME = "raw_forward_power_saving_mode";

    /**
     * Name of column 'formatted_start_time'.
     */
    private static final String FORMATTED_START_TIME =
            "formatted_start_time";

    /**
     * Name of column 'start_time'.
     */
    private static final String START_TIME = "start_time";

    /**
     * Name of column 'end_time'.
     */
    private static final String END_TIME = "end_time";

    /**
     * The mode of the power saving.
     */
    private static final String MODE = "mode";

    /**
     * TAG for log.
     */
    private static final String TAG = "RawForwardPowerSavingMode";

    /**
     * String value for empty.
     */
    private static final String STRING_EMPTY = "";

    /**
     * Int value for default.
     */
    private static final int DEFAULT_VALUE = 0;

    /**
     * Formatted start time.
     */
    private String mFormattedStartTime;

    /**
     * Start time.
     */
    private long mStartTime = 0;

    /**
     * End time.
     */
    private long mEndTime = 0;

    /**
     * The mode of the power saving.
     */
    private int mMode;

    /**
     * Private constructor.
     *
     * @param cursor power saving mode cursor
     */
    private RawForwardPowerSavingMode(@NonNull final Cursor cursor) {
        // A null cursor leaves the formatted time null and the mode at 0, while both times keep
        // their initial 0.
        if (NullUtil.isNull(cursor)) {
            return;
        }

        try {
            // The long reads pass the current field value, 0, as their fallback.
            mFormattedStartTime = DubaiUtil.getStringSafely(cursor, FORMATTED_START_TIME, STRING_EMPTY);
            mStartTime = DubaiUtil.getLongSafely(cursor, START_TIME, mStartTime);
            mEndTime = DubaiUtil.getLongSafely(cursor, END_TIME, mEndTime);
            // Mode 0 is used both for a stored zero and for a column that could not be read.
            mMode = DubaiUtil.getIntSafely(cursor, MODE, DEFAULT_VALUE);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // The object is still returned with the fields read before the exception.
            Log.e(TAG, "[HourlyComponentBattery] Exception happened");
        }
    }

    /**
     * Get an instance of RawForwardPowerSavingMode.
     *
     * @param cursor Cursor of database
     * @return Instance of RawForwardPowerSavingMode
     */
    public static RawForwardPowerSavingMode getInstance(@NonNull final Cursor cursor) {
        // This never returns null and does no check of its own; a null cursor gives an object with
        // defaults.
        return new RawForwardPowerSavingMode(cursor);
    }

    /**
     * Get power saving mode.
     *
     * @return power saving mode
     */
    public int getMode() {
        return mMode;
    }

    /**
     * Set power saving mode.
     *
     * @param mode power saving mode
     */
    public void setMode(int mode) {
        this.mMode = mode;
    }

    /**
     * Get start time.
     *
     * @return start time
     */
    public long getStartTime() {
        // 0 when the column was missing or could not be read.
        return mStartTime;
    }

    /**
     * Set start time.
     *
     * @param startTime start time
     */
    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    /**
     * Get end time.
     *
     * @return end time
     */
    public long getEndTime() {
        // 0 when the column was missing or could not be read.
        return mEndTime;
    }

    /**
     * Set end time.
     *
     * @param endTime end time
     */
    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    /**
     * Get formatted start time.
     *
     * @return formatted start time
     */
    public String getFormattedStartTime() {
        return mFormattedStartTime;
    }

    /**
     * Set formatted start time.
     *
     * @param formattedStartTime formatted start time
     */
    public void setFormattedStartTime(String formattedStartTime) {
        this.mFormattedStartTime = formattedStartTime;
    }
}
