package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * RawBackwardScreenBrigthness, data of raw_backward_screen_brightness table.
 *
 */
public class RawBackwardScreenBrigthness {
    /**
     * Table name.
     */
    public static final String TABLE_NAME = "raw_backward_screen_brightness";

    /**
     * Name of column 'formatted_start_time'.
     */
    private static final String COLUMN_FORMATTED_START_TIME =
            "formatted_start_time";

    /**
     * Name of column 'formatted_end_time'.
     */
    private static final String COLUMN_FORMATTED_END_TIME =
            "formatted_end_time";

    /**
     * Name of column 'charge'.
     */
    private static final String COLUMN_CHARGE = "charge";

    /**
     * Name of column 'brightness'.
     */
    private static final String COLUMN_BRIGHTNESS = "brightness";

    /**
     * Name of column 'duration'.
     */
    private static final String COLUMN_DURATION = "duration";

    /**
     * Name of column 'type'.
     */
    private static final String COLUMN_TYPE = "type";

    /**
     * TAG for log.
     */
    private static final String TAG = "RawBackwardScreenBrigthness";

    /**
     * Int value for default.
     */
    private static final int DEFUALT_VALUE = 0;

    /**
     * Int value for charge default.
     */
    private static final int CHARGE_DEFAULT = -1;

    /**
     * Int value for type default.
     */
    private static final int TYPE_DEFAULT = -1;

    /**
     * String value for empty.
     */
    private static final String STRING_EMPTY = "";

    /**
     * formatted start time.
     */
    private String mFormattedStartTime;

    /**
     * formatted end time.
     */
    private String mFormattedEndTime;

    /**
     * charge.
     */
    private int mCharge;

    /**
     * Bright ness.
     */
    private int mBrightness;

    /**
     * Duration.
     */
    private int mDuration;

    /**
     * Type.
     */
    private int mType;

    /**
     * Constructor.
     *
     * @param cursor raw backward screen brigthness cursor
     */
    public RawBackwardScreenBrigthness(@NonNull final Cursor cursor) {

        // On a null cursor every field keeps the Java default, so both time strings are null
        // rather than empty.
        if (NullUtil.isNull(cursor)) {
            return;
        }

        // Charge and type fall back to -1, while brightness and duration fall back to 0, so a
        // missing brightness cannot be told apart from a real zero.
        try {
            mFormattedStartTime = DubaiUtil
                    .getStringSafely(cursor, COLUMN_FORMATTED_START_TIME, STRING_EMPTY);
            mFormattedEndTime = DubaiUtil
                    .getStringSafely(cursor, COLUMN_FORMATTED_END_TIME, STRING_EMPTY);
            mCharge = DubaiUtil.getIntSafely(cursor, COLUMN_CHARGE, CHARGE_DEFAULT);
            mBrightness = DubaiUtil.getIntSafely(cursor, COLUMN_BRIGHTNESS, DEFUALT_VALUE);
            mDuration = DubaiUtil.getIntSafely(cursor, COLUMN_DURATION, DEFUALT_VALUE);
            mType = DubaiUtil.getIntSafely(cursor, COLUMN_TYPE, TYPE_DEFAULT);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // Fields after the failing read keep their Java defaults, not the column defaults
            // given above.
            Log.e(TAG, "Exception happened");
        }
    }

    public String getFormattedStartTime() {
        // Null when the cursor was null, otherwise empty if the column could not be read.
        return mFormattedStartTime;
    }

    public String getFormattedEndTime() {
        return mFormattedEndTime;
    }

    public int getCharge() {
        // -1 marks a charge value that could not be read.
        return mCharge;
    }

    public int getBrightness() {
        return mBrightness;
    }

    public int getDuration() {
        return mDuration;
    }

    /**
     * -1 marks a type that could not be read.
     */
    public int getType() {
        return mType;
    }
}
