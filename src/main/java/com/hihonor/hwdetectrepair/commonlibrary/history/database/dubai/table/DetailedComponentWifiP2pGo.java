/*
 * Holds one row of the detailed_component_wifi_p2p_go table: start and end time strings, screen-on
 * and screen-off durations and energies, and a charge. The constructor reads each column by name
 * through DubaiUtil with a fallback, and the getters return the stored results. The four long
 * fields start at 0 and serve as their own fallbacks, so a row read, a skipped read and a failed
 * read can all leave them at 0.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;
import android.util.Log;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

public class DetailedComponentWifiP2pGo {
    private static final String TAG = "DetailedComponentWifiP2pGo";
    public static final String TABLE_NAME = "detailed_component_wifi_p2p_go";
    private static final String STRING_EMPTY = "";
    private static final int DEFAULT_CHARGE = -1;
    private static final String COLUMN_FORMATTED_START_TIME = "formatted_start_time";
    private static final String COLUMN_FORMATTED_END_TIME = "formatted_end_time";
    private static final String COLUMN_SCREEN_ON_DURATION = "screen_on_duration";
    private static final String COLUMN_SCREEN_OFF_DURATION = "screen_off_duration";
    private static final String COLUMN_SCREEN_ON_ENERGY = "screen_on_energy";
    private static final String COLUMN_SCREEN_OFF_ENERGY = "screen_off_energy";
    private static final String COLUMN_CHARGE = "charge";

    /**
     * These initialisers run before the constructor body, so when the long fields are passed below
     * as fallbacks their value is 0.
     */
    private long mScreenOnEnergy = 0;
    private long mScreenOffEnergy = 0;
    private long mScreenOnDuration = 0;
    private long mScreenOffDuration = 0;

    private String mFormattedStartTime;
    private String mFormattedEndTime;
    private int mCharge;

    /**
     * Reads the row values from the cursor.
     *
     * @param cursor cursor
     */
    public DetailedComponentWifiP2pGo(@NonNull Cursor cursor) {
        // The early return leaves the long fields at their initialised 0. The strings stay null,
        // and mCharge stays 0 instead of DEFAULT_CHARGE.
        if (NullUtil.isNull(cursor)) {
            return;
        }
        try {
            mFormattedStartTime = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_START_TIME,
                    STRING_EMPTY);
            mFormattedEndTime = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_END_TIME,
                    STRING_EMPTY);
            // Each long field is passed in as its own default. For example, if screen_on_duration
            // cannot be read, getLongSafely receives 0 and mScreenOnDuration stays 0.
            mScreenOnDuration = DubaiUtil.getLongSafely(cursor, COLUMN_SCREEN_ON_DURATION,
                    mScreenOnDuration);
            mScreenOffDuration = DubaiUtil.getLongSafely(cursor, COLUMN_SCREEN_OFF_DURATION,
                    mScreenOffDuration);
            mScreenOnEnergy = DubaiUtil.getLongSafely(cursor, COLUMN_SCREEN_ON_ENERGY,
                    mScreenOnEnergy);
            mScreenOffEnergy = DubaiUtil.getLongSafely(cursor, COLUMN_SCREEN_OFF_ENERGY,
                    mScreenOffEnergy);
            // Charge is read last. Any exception on an earlier column skips this read, and mCharge
            // then keeps 0 rather than -1.
            mCharge = DubaiUtil.getIntSafely(cursor, COLUMN_CHARGE, DEFAULT_CHARGE);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // The failure is only logged, and the partly filled object is still returned to the
            // caller.
            Log.e(TAG, "Exception happened");
        }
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
