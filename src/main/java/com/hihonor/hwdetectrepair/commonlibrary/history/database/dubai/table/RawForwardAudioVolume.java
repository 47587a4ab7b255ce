package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * RawForwardAudioVolume, data raw table of forward audio volume.
 *
 */
public class RawForwardAudioVolume {
    /**
     * Table name.
     */
    public static final String TABLE_NAME = "raw_forward_audio_volume";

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
     * Name of column 'screen'.
     */
    private static final String COLUMN_SCREEN = "screen";

    /**
     * Name of column 'volume'.
     */
    private static final String COLUMN_VOLUME = "volume";

    /**
     * Name of column 'state'.
     */
    private static final String COLUMN_STATE = "state";

    /**
     * Name of column 'stream'.
     */
    private static final String COLUMN_STREAM = "stream";

    /**
     * Default int value.
     */
    private static final int DEFAULT_VALUE = 0;

    /**
     * Default charge value.
     */
    private static final int DEFAULT_CHARGE = -1;

    /**
     * String value for empty.
     */
    private static final String STRING_EMPTY = "";

    /**
     * TAG for log.
     */
    private static final String TAG = "RawForwardAudioVolume";

    /**
     * String formatted start time.
     */
    private String mFormattedStartTime;

    /**
     * String formatted end time.
     */
    private String mFormattedEndTime;

    /**
     * Int charge.
     */
    private int mCharge;

    /**
     * Int screen.
     */
    private int mScreen;

    /**
     * Int volume.
     */
    private int mVolume;

    /**
     * Int state.
     */
    private int mState;

    /**
     * Int stream.
     */
    private int mStream;

    /**
     * Constructor.
     *
     * @param cursor raw forward audio volume cursor
     */
    public RawForwardAudioVolume(@NonNull final Cursor cursor) {

        if (NullUtil.isNull(cursor)) {
            return;
        }

        try {
            mFormattedStartTime = DubaiUtil
                    .getStringSafely(cursor, COLUMN_FORMATTED_START_TIME, STRING_EMPTY);
            mFormattedEndTime = DubaiUtil
                    .getStringSafely(cursor, COLUMN_FORMATTED_END_TIME, STRING_EMPTY);

            mCharge = DubaiUtil.getIntSafely(cursor, COLUMN_CHARGE, DEFAULT_CHARGE);
            mScreen = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN, DEFAULT_CHARGE);
            mVolume = DubaiUtil.getIntSafely(cursor, COLUMN_VOLUME, DEFAULT_VALUE);
            mState = DubaiUtil.getIntSafely(cursor, COLUMN_STATE, DEFAULT_CHARGE);
            mStream = DubaiUtil.getIntSafely(cursor, COLUMN_STREAM, DEFAULT_CHARGE);
        } catch (IllegalArgumentException | IllegalStateException e) {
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

    public int getScreen() {
        return mScreen;
    }

    public int getVolume() {
        return mVolume;
    }

    public int getState() {
        return mState;
    }

    public int getStream() {
        return mStream;
    }
}
