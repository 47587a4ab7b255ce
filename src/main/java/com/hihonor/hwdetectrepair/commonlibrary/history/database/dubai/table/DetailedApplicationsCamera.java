/*
 * Reads one row of detailed_applications_camera into start and end time strings, a name and four
 * int columns: charge, camera id, screen-on duration and screen-off duration. The values are read
 * once in the constructor, and each getter returns the stored field.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * DetailedApplicationsCamera
 */
public class DetailedApplicationsCamera {
    private static final String TAG = "DetailedApplicationsCamera";
    private static final String COLUMN_FORMATTED_START_TIME = "formatted_start_time";
    private static final String COLUMN_FORMATTED_END_TIME = "formatted_end_time";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_CHARGE = "charge";
    private static final String COLUMN_CAMERA_ID = "camera_id";
    private static final String COLUMN_SCREEN_ON_DURATION = "screen_on_duration";
    private static final String COLUMN_SCREEN_OFF_DURATION = "screen_off_duration";
    /**
     * Despite its name, this -1 is the fallback for all four int columns, camera id and both
     * durations included, not just charge.
     */
    private static final int DEFAULT_CHARGE = -1;
    private static final String STRING_EMPTY = "";
    public static final String TABLE_NAME = "detailed_applications_camera";

    private String mFormattedStartTime;
    private String mFormattedEndTime;
    private String mName;
    private int mCharge;
    private int mCameraId;
    private int mScreenOnDuration;
    private int mScreenOffDuration;

    /**
     * Constructor
     *
     * @param detailedApplicationsCameraCursor same as DetailedApplicationsCamera format
     */
    public DetailedApplicationsCamera(@NonNull Cursor detailedApplicationsCameraCursor) {
        // On a null cursor, the strings stay null and every int field stays 0 rather than -1. A
        // caller checking for -1 therefore won't catch this case.
        if (NullUtil.isNull(detailedApplicationsCameraCursor)) {
            return;
        }
        // The reads run in the order written. For example, if the charge read throws, the name is
        // already set, but camera id and both durations stay 0.
        try {
            mFormattedStartTime = DubaiUtil.getStringSafely(detailedApplicationsCameraCursor, COLUMN_FORMATTED_START_TIME, STRING_EMPTY);
            mFormattedEndTime = DubaiUtil.getStringSafely(detailedApplicationsCameraCursor, COLUMN_FORMATTED_END_TIME, STRING_EMPTY);
            mName = DubaiUtil.getStringSafely(detailedApplicationsCameraCursor, COLUMN_NAME, STRING_EMPTY);
            mCharge = DubaiUtil.getIntSafely(detailedApplicationsCameraCursor, COLUMN_CHARGE, DEFAULT_CHARGE);
            // Camera id uses the charge fallback too, so getCameraId returns -1 when this read
            // falls back.
            mCameraId = DubaiUtil.getIntSafely(detailedApplicationsCameraCursor, COLUMN_CAMERA_ID, DEFAULT_CHARGE);
            mScreenOnDuration = DubaiUtil.getIntSafely(detailedApplicationsCameraCursor, COLUMN_SCREEN_ON_DURATION, DEFAULT_CHARGE);
            mScreenOffDuration = DubaiUtil.getIntSafely(detailedApplicationsCameraCursor, COLUMN_SCREEN_OFF_DURATION, DEFAULT_CHARGE);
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

    public int getCameraId() {
        return mCameraId;
    }

    public int getScreenOnDuration() {
        return mScreenOnDuration;
    }

    public int getScreenOffDuration() {
        return mScreenOffDuration;
    }
}
