/*
 * Reads one row of debug_abnormal_power_off_leak into a timestamp string and an integer leak
 * current. Both are read once in the constructor and exposed through getters.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * DebugAbnormalPowerOffLeak
 */
public class DebugAbnormalPowerOffLeak {
    private static final String TAG = "DebugAbnormalPowerOffLeak";
    private static final String COLUMN_FORMATTED_TIMESTAMP = "formatted_timestamp";
    private static final String COLUMN_LEAK_CURRENT = "leak_current";
    /**
     * Fallback for leak_current. It matches the field's Java default, so getLeakCurrent returns 0
     * both when the read falls back and when it never ran.
     */
    private static final int DEFAULT_VALUE = 0;
    private static final String STRING_EMPTY = "";
    public static final String TABLE_NAME = "debug_abnormal_power_off_leak";

    private String mFormattedTimeStamp;
    private int mLeakCurrent;


    /**
     * Constructor
     *
     * @param abnormalPowerOffLeakCursor same as DebugAbnormalPowerOffLeak format
     */
    public DebugAbnormalPowerOffLeak(@NonNull Cursor abnormalPowerOffLeakCursor) {
        // A null cursor leaves the timestamp null, which is different from the empty-string
        // fallback used when the column read itself falls back.
        if (NullUtil.isNull(abnormalPowerOffLeakCursor)) {
            return;
        }
        try {
            mFormattedTimeStamp = DubaiUtil.getStringSafely(abnormalPowerOffLeakCursor, COLUMN_FORMATTED_TIMESTAMP, STRING_EMPTY);
            // Read after the timestamp: if the timestamp read throws, this line is skipped and the
            // leak current stays 0.
            mLeakCurrent = DubaiUtil.getIntSafely(abnormalPowerOffLeakCursor, COLUMN_LEAK_CURRENT, DEFAULT_VALUE);
        } catch (IllegalArgumentException | IllegalStateException exception) {
            Log.e(TAG, "Exception happened");
        }
    }

    public String getFormattedTimeStamp() {
        return mFormattedTimeStamp;
    }

    public int getLeakCurrent() {
        return mLeakCurrent;
    }
}
