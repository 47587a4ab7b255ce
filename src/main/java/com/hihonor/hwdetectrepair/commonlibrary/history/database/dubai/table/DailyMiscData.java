/*
 * Reads one row of the daily_misc_data table into a timestamp string, a name and a long value. All
 * three are read once in the constructor and exposed through getters. The public name constants
 * are values that can be compared with getName() to pick out a setting or battery row.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * DailyMiscData
 */
public class DailyMiscData {
    private static final String TAG = "DailyMiscData";
    private static final String COLUMN_FORMATTED_TIMESTAMP = "formatted_timestamp";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_VALUE = "value";
    private static final String STRING_EMPTY = "";
    /**
     * Fallback passed to DubaiUtil for the value column. It differs from the 0 that mValue keeps
     * when the constructor returns early or throws before that read.
     */
    private static final long DEFAULT_VALUE = -1;
    public static final String TABLE_NAME = "daily_misc_data";
    public static final String NAME_SETTINGS_AOD = "settings_aod";
    public static final String NAME_BATTERY_CAPACITY_NAME = "battery_full_capacity";

    private String mFormattedTimeStamp;
    private String mName;
    private long mValue;

    /**
     * Constructor
     *
     * @param dailyMiscDataCursor same as DailyMiscData format
     */
    public DailyMiscData(@NonNull Cursor dailyMiscDataCursor) {
        // On a null cursor, both strings stay null and mValue stays 0, not the -1 fallback.
        if (NullUtil.isNull(dailyMiscDataCursor)) {
            return;
        }
        // The reads run in order. If one throws, the fields after it keep their Java defaults; for
        // example, a failure on the name leaves mName null and mValue 0.
        try {
            mFormattedTimeStamp = DubaiUtil.getStringSafely(dailyMiscDataCursor, COLUMN_FORMATTED_TIMESTAMP, STRING_EMPTY);
            mName = DubaiUtil.getStringSafely(dailyMiscDataCursor, COLUMN_NAME, STRING_EMPTY);
            mValue = DubaiUtil.getLongSafely(dailyMiscDataCursor, COLUMN_VALUE, DEFAULT_VALUE);
        } catch (IllegalArgumentException | IllegalStateException exception) {
            Log.e(TAG, "Exception happened");
        }
    }

    public String getFormattedTimeStamp() {
        return mFormattedTimeStamp;
    }

    public String getName() {
        return mName;
    }

    public long getValue() {
        return mValue;
    }
}
