/*
 * Reads one row of debug_abnormal_cpu into a start time, an end time and an integer usage rate.
 * The values are read once in the constructor and only exposed through getters afterwards.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;

/**
 * DebugAbnormalCpu
 */
public class DebugAbnormalCpu {
    private static final String TAG = "DebugAbnormalCpu";
    private static final String COLUMN_FORMATTED_START_TIME = "formatted_start_time";
    private static final String COLUMN_FORMATTED_END_TIME = "formatted_end_time";
    private static final String COLUMN_USAGE_RATE = "usage_rate";
    /**
     * Fallback for usage_rate. It is the same 0 the field holds when the constructor skips or
     * aborts the read, so a 0 from getUsageRate doesn't show which case happened.
     */
    private static final int DEFAULT_VALUE = 0;
    private static final String STRING_EMPTY = "";
    public static final String TABLE_NAME = "debug_abnormal_cpu";

    private String mFormattedStartTime;
    private String mFormattedEndTime;
    private int mUsageRate;

    /**
     * Constructor
     *
     * @param abnormalCpuCursor same as debug_abnormal_cpu format
     */
    public DebugAbnormalCpu(@NonNull Cursor abnormalCpuCursor) {
        // On a null cursor, both time strings stay null and the usage rate stays 0.
        if (abnormalCpuCursor == null) {
            return;
        }
        // A failure on an earlier read leaves the later fields unset; for example, a failed
        // start-time read keeps the end time null.
        try {
            mFormattedStartTime = DubaiUtil.getStringSafely(abnormalCpuCursor, COLUMN_FORMATTED_START_TIME, STRING_EMPTY);
            mFormattedEndTime = DubaiUtil.getStringSafely(abnormalCpuCursor, COLUMN_FORMATTED_END_TIME, STRING_EMPTY);
            mUsageRate = DubaiUtil.getIntSafely(abnormalCpuCursor, COLUMN_USAGE_RATE, DEFAULT_VALUE);
        } catch (IllegalArgumentException | IllegalStateException exception) {
            Log.e(TAG, "Exception happened");
        }
    }

    /**
     * Returns the start-time string read by the constructor, or null if the cursor was null or the
     * read threw.
     */
    public String getFormattedStratTime() {
        return mFormattedStartTime;
    }

    public String getFormattedEndTime() {
        return mFormattedEndTime;
    }

    public int getUsageRate() {
        return mUsageRate;
    }
}
