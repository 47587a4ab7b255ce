/*
 * Reads one row of detailed_applications_display into start and end time strings, a name, and int
 * charge, duration and energy. The values are read once in the constructor and exposed through
 * getters.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * DetailedApplicationsDisplay
 */
public class DetailedApplicationsDisplay {
    private static final String TAG = "DetailedApplicationsDisplay";
    private static final String COLUMN_FORMATTED_START_TIME = "formatted_start_time";
    private static final String COLUMN_FORMATTED_END_TIME = "formatted_end_time";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_CHARGE = "charge";
    private static final String COLUMN_DURATION = "duration";
    private static final String COLUMN_ENERGY = "energy";
    /**
     * Fallback for duration and energy; charge uses CHARGE_DEFAULT instead.
     */
    private static final int DEFAULT_VALUE = 0;
    /**
     * Fallback used only for charge, so a failed charge read gives -1 while duration and energy
     * give 0.
     */
    private static final int CHARGE_DEFAULT = -1;
    private static final String STRING_EMPTY = "";
    public static final String TABLE_NAME = "detailed_applications_display";

    private String mFormattedStartTime;
    private String mFormattedEndTime;
    private String mName;
    private int mCharge;
    private int mDuration;
    private int mEnergy;

    /**
     * Constructor
     *
     * @param detailedApplicationsDisplayCursor same as DetailedApplicationsDisplay format
     */
    public DetailedApplicationsDisplay(@NonNull Cursor detailedApplicationsDisplayCursor) {
        // A null cursor leaves the strings null and all three ints 0, including charge, which then
        // reads 0 instead of -1.
        if (NullUtil.isNull(detailedApplicationsDisplayCursor)) {
            return;
        }
        try {
            mFormattedStartTime = DubaiUtil.getStringSafely(detailedApplicationsDisplayCursor, COLUMN_FORMATTED_START_TIME, STRING_EMPTY);
            mFormattedEndTime = DubaiUtil.getStringSafely(detailedApplicationsDisplayCursor, COLUMN_FORMATTED_END_TIME, STRING_EMPTY);
            // Charge is read before the name here. If this read throws, mName, mDuration and
            // mEnergy keep their Java defaults: null, 0 and 0.
            mCharge = DubaiUtil.getIntSafely(detailedApplicationsDisplayCursor, COLUMN_CHARGE, CHARGE_DEFAULT);
            mName = DubaiUtil.getStringSafely(detailedApplicationsDisplayCursor, COLUMN_NAME, STRING_EMPTY);
            mDuration = DubaiUtil.getIntSafely(detailedApplicationsDisplayCursor, COLUMN_DURATION, DEFAULT_VALUE);
            mEnergy = DubaiUtil.getIntSafely(detailedApplicationsDisplayCursor, COLUMN_ENERGY, DEFAULT_VALUE);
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

    public int getCharge() {
        return mCharge;
    }

    public String getName() {
        return mName;
    }

    public int getDuration() {
        return mDuration;
    }

    public int getEnergy() {
        return mEnergy;
    }
}
