/*
 * Holds one row of the detailed_component_wifi_ap table. It is built only through getInstance,
 * because the constructor is private. Besides storing the columns, the constructor derives mTime
 * from the start time string through DateUtil.zeroTo24 whenever that string looks like a time in
 * the first ten seconds after midnight. The getters return the stored and derived values, and
 * getTime may differ from getFormattedStartTime.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

public class DetailedWifiAp {
    private static final String TAG = "DetailedWifiAp";
    public static final String TABLE_NAME = "detailed_component_wifi_ap";
    private static final String STRING_EMPTY = "";
    private static final int DEFAULT_CHARGE = -1;
    private static final String COLUMN_FORMATTED_START_TIME = "formatted_start_time";
    private static final String COLUMN_FORMATTED_END_TIME = "formatted_end_time";
    private static final String COLUMN_SCREEN_ON_DURATION = "screen_on_duration";
    private static final String COLUMN_SCREEN_OFF_DURATION = "screen_off_duration";
    private static final String COLUMN_SCREEN_ON_ENERGY = "screen_on_energy";
    private static final String COLUMN_SCREEN_OFF_ENERGY = "screen_off_energy";
    private static final String COLUMN_CHARGE = "charge";

    private long mScreenOnEnergy = 0;
    private long mScreenOffEnergy = 0;
    private long mScreenOnDuration = 0;
    private long mScreenOffDuration = 0;

    private String mFormattedStartTime;
    /**
     * Display form of the start time. It equals mFormattedStartTime except when the midnight check
     * below passes, and it stays null if the first read fails or no cursor is given.
     */
    private String mTime;
    private String mFormattedEndTime;
    private int mCharge;

    /**
     * Private, so callers must construct through getInstance. As in the other table classes, a
     * missing cursor or a failed read leaves fields at their Java or initialised defaults.
     */
    private DetailedWifiAp(@NonNull Cursor cursor) {
        if (NullUtil.isNull(cursor)) {
            return;
        }
        try {
            mFormattedStartTime = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_START_TIME,
                    STRING_EMPTY);
            // a start time at midnight is shown as 24:00 of the previous day
            if (mFormattedStartTime != null && mFormattedStartTime.contains("00:00:0")) {
                // For the "yyyy-MM-dd HH:mm:ss" layout passed here, "00:00:0" can only match with
                // an hour of 00, minute 00 and seconds from 00 to 09. So a time ending in
                // "00:00:07" is converted, while one ending in "00:01:00" or "12:00:00" is copied
                // unchanged.
                mTime = DateUtil.zeroTo24(mFormattedStartTime, "yyyy-MM-dd HH:mm:ss");
            } else {
                // Any non-matching start time, including the "" fallback, is copied as is.
                mTime = mFormattedStartTime;
            }
            // The end time is read only after mTime is derived. An exception from zeroTo24, if it
            // is one of the two caught types, would leave the end time and every numeric field at
            // its default.
            mFormattedEndTime = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_END_TIME,
                    STRING_EMPTY);
            // Each long field is passed as its own fallback, and each starts at 0 from its
            // initialiser.
            mScreenOnDuration = DubaiUtil.getLongSafely(cursor, COLUMN_SCREEN_ON_DURATION,
                    mScreenOnDuration);
            mScreenOffDuration = DubaiUtil.getLongSafely(cursor, COLUMN_SCREEN_OFF_DURATION,
                    mScreenOffDuration);
            mScreenOnEnergy = DubaiUtil.getLongSafely(cursor, COLUMN_SCREEN_ON_ENERGY,
                    mScreenOnEnergy);
            mScreenOffEnergy = DubaiUtil.getLongSafely(cursor, COLUMN_SCREEN_OFF_ENERGY,
                    mScreenOffEnergy);
            // Charge falls back to -1 when its read falls back. It stays 0 if construction stopped
            // earlier.
            mCharge = DubaiUtil.getIntSafely(cursor, COLUMN_CHARGE, DEFAULT_CHARGE);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "Exception happened");
        }
    }

    /**
     * Creates an instance from the cursor.
     *
     * @param cursor cursor
     * @return the instance of DetailedWifiAp
     */
    public static DetailedWifiAp getInstance(@NonNull Cursor cursor) {
        return new DetailedWifiAp(cursor);
    }

    public String getFormattedStartTime() {
        return mFormattedStartTime;
    }

    public String getFormattedEndTime() {
        return mFormattedEndTime;
    }

    public long getScreenOnDuration() {
        return mScreenOnDuration;
    }

    public long getScreenOffDuration() {
        return mScreenOffDuration;
    }

    public String getTime() {
        return mTime;
    }

    public long getScreenOnEnergy() {
        return mScreenOnEnergy;
    }

    public long getScreenOffEnergy() {
        return mScreenOffEnergy;
    }

    public int getCharge() {
        return mCharge;
    }
}
