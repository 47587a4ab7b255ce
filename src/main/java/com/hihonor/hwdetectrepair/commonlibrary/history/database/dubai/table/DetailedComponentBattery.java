/*
 * Holds one row of the detailed_component_battery table: two formatted time strings, a charge,
 * screen-on and screen-off gas gauge readings and a foreground string. The constructor is the only
 * place the cursor is read, and each column is fetched by name with its own fallback. The getters
 * then return those stored values unchanged.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

public class DetailedComponentBattery {
    private static final String TAG = "DetailedComponentBattery";
    public static final String TABLE_NAME = "detailed_component_battery";
    private static final String STRING_EMPTY = "";
    /**
     * Fallback for the two gas gauge columns. Charge uses DEFAULT_CHARGE_VALUE instead, so a
     * fallback charge reads as -1 while a fallback gauge reads as 0.
     */
    private static final int DEFAULT_VALUE = 0;
    private static final int DEFAULT_CHARGE_VALUE = -1;
    private static final String COLUMN_FORMATTED_START_TIME = "formatted_start_time";
    private static final String COLUMN_FORMATTED_END_TIME = "formatted_end_time";
    private static final String COLUMN_CHARGE = "charge";
    private static final String COLUMN_SCREEN_ON_GAS_GAUGE = "screen_on_gas_gauge";
    private static final String COLUMN_SCREEN_OFF_GAS_GAUGE = "screen_off_gas_gauge";
    private static final String COLUMN_FOREGROUND = "foreground";

    private String mFormattedStartTime;
    private String mFormattedEndTime;
    private int mCharge;
    private int mScrOnGasGauge;
    private int mScrOffGasGauge;
    private String mForeground;

    /**
     * Reads the row values from the cursor.
     *
     * @param cursor cursor
     */
    public DetailedComponentBattery(@NonNull Cursor cursor) {
        // With no cursor the constructor reads nothing. The strings stay null and all three ints
        // stay 0, including charge, rather than taking the -1 fallback.
        if (NullUtil.isNull(cursor)) {
            return;
        }
        // Reads run top to bottom, and the foreground string comes last. An exception on any
        // earlier column therefore leaves mForeground null rather than "".
        try {
            mFormattedStartTime = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_START_TIME,
                    STRING_EMPTY);
            mFormattedEndTime = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_END_TIME,
                    STRING_EMPTY);
            mCharge = DubaiUtil.getIntSafely(cursor, COLUMN_CHARGE, DEFAULT_CHARGE_VALUE);
            mScrOnGasGauge = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN_ON_GAS_GAUGE,
                    DEFAULT_VALUE);
            mScrOffGasGauge = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN_OFF_GAS_GAUGE,
                    DEFAULT_VALUE);
            mForeground = DubaiUtil.getStringSafely(cursor, COLUMN_FOREGROUND,
                    STRING_EMPTY);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // The exception is logged and swallowed, and construction still completes with
            // whatever fields were assigned before the failure.
            Log.e(TAG, "Exception happened");
        }
    }

    public String getFormattedStartTime() {
        return mFormattedStartTime;
    }

    public String getFormattedEndTime() {
        return mFormattedEndTime;
    }

    public int getCharge() {
        return mCharge;
    }

    public int getScrOnGasGauge() {
        return mScrOnGasGauge;
    }

    public int getScrOffGasGauge() {
        return mScrOffGasGauge;
    }

    public String getForeground() {
        return mForeground;
    }
}
