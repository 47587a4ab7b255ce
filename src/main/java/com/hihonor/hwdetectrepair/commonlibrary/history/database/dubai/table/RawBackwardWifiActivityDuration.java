package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;
import android.util.Log;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * RawBackwardWifiActivityDuration, data of raw_backward_wifi_activity_duration table.
 *
 */
public class RawBackwardWifiActivityDuration {
    /**
     * Table name.
     */
    public static final String TABLE_NAME = "raw_backward_wifi_activity_duration";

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
     * Name of column 'signal_level_0'.
     */
    private static final String COLUMN_SIGNAL_LEVEL_0 = "signal_level_0";

    /**
     * Name of column 'signal_level_1'.
     */
    private static final String COLUMN_SIGNAL_LEVEL_1 = "signal_level_1";

    /**
     * Name of column 'signal_level_2'.
     */
    private static final String COLUMN_SIGNAL_LEVEL_2 = "signal_level_2";

    /**
     * Name of column 'signal_level_3'.
     */
    private static final String COLUMN_SIGNAL_LEVEL_3 = "signal_level_3";

    /**
     * Name of column 'signal_level_4'.
     */
    private static final String COLUMN_SIGNAL_LEVEL_4 = "signal_level_4";

    /**
     * Name of column 'screen'.
     */
    private static final String COLUMN_SCREEN = "screen";

    /**
     * Name of column 'charge'.
     */
    private static final String COLUMN_CHARGE = "charge";

    /**
     * TAG for log.
     */
    private static final String TAG = "RawBackwardWifiActivityDuration";

    /**
     * String value for empty.
     */
    private static final String STRING_EMPTY = "";

    /**
     * Int value for default.
     */
    private static final int DEFAULT_VALUE = 0;

    /**
     * Int value for charge.
     */
    private static final int CHARGE_DEFAULT = -1;

    /**
     * Formatted start time.
     */
    private String mFormattedStartTime;

    /**
     * Formatted end time.
     */
    private String mFormattedEndTime;

    /**
     * Signal level 0 for the WiFi.
     */
    private int mSignalLevel0;

    /**
     * Signal level 1 for the WiFi.
     */
    private int mSignalLevel1;

    /**
     * Signal level 2 for the WiFi.
     */
    private int mSignalLevel2;

    /**
     * Signal level 3 for the WiFi.
     */
    private int mSignalLevel3;

    /**
     * Signal level 4 for the WiFi.
     */
    private int mSignalLevel4;

    /**
     * Status of the screen.
     */
    private int mScreen;

    /**
     * Charge.
     */
    private int mCharge;

    /**
     * Constructor.
     *
     * @param cursor raw backward wifi activity duration cursor
     */
    public RawBackwardWifiActivityDuration(@NonNull final Cursor cursor) {

        // A null cursor leaves the strings null and every int at 0, including screen and charge,
        // which otherwise default to -1.
        if (NullUtil.isNull(cursor)) {
            return;
        }

        // The five signal-level counts default to 0, while screen and charge default to -1 so that
        // an unread state is kept apart from a real value.
        try {
            mFormattedStartTime = DubaiUtil
                    .getStringSafely(cursor, COLUMN_FORMATTED_START_TIME, STRING_EMPTY);
            mFormattedEndTime = DubaiUtil
                    .getStringSafely(cursor, COLUMN_FORMATTED_END_TIME, STRING_EMPTY);

            mSignalLevel0 = DubaiUtil.getIntSafely(cursor, COLUMN_SIGNAL_LEVEL_0, DEFAULT_VALUE);
            mSignalLevel1 = DubaiUtil.getIntSafely(cursor, COLUMN_SIGNAL_LEVEL_1, DEFAULT_VALUE);
            mSignalLevel2 = DubaiUtil.getIntSafely(cursor, COLUMN_SIGNAL_LEVEL_2, DEFAULT_VALUE);
            mSignalLevel3 = DubaiUtil.getIntSafely(cursor, COLUMN_SIGNAL_LEVEL_3, DEFAULT_VALUE);
            mSignalLevel4 = DubaiUtil.getIntSafely(cursor, COLUMN_SIGNAL_LEVEL_4, DEFAULT_VALUE);
            // Screen shares the charge default of -1.
            mScreen = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN, CHARGE_DEFAULT);
            mCharge = DubaiUtil.getIntSafely(cursor, COLUMN_CHARGE, CHARGE_DEFAULT);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // The object is kept; fields not read before the exception keep their Java defaults.
            Log.e(TAG, "Exception happened");
        }
    }

    public String getFormattedStartTime() {
        // Null when the cursor was null.
        return mFormattedStartTime;
    }

    public String getFormattedEndTime() {
        return mFormattedEndTime;
    }

    public int getCharge() {
        // -1 when the charge column could not be read.
        return mCharge;
    }

    /**
     * The signal-level getters return 0 both for a stored zero and for a column that could not be
     * read.
     */
    public int getSignalLevel0() {
        return mSignalLevel0;
    }

    public int getSignalLevel1() {
        return mSignalLevel1;
    }

    public int getSignalLevel2() {
        return mSignalLevel2;
    }

    public int getSignalLevel3() {
        return mSignalLevel3;
    }

    public int getSignalLevel4() {
        return mSignalLevel4;
    }

    public int getScreen() {
        // -1 when the screen column could not be read.
        return mScreen;
    }

}
