package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;

import java.util.Optional;

/**
 * RawAppType, App type of raw app type table.
 *
 *
 */
public class RawAppType {
    /**
     * table name.
     */
    public static final String TABLE_NAME = "raw_app_type";

    /**
     * App type: camera.
     */
    public static final int APP_TYPE_CAMERA = 24;

    /**
     * App type: game.
     */
    public static final int APP_TYPE_GAME = 5;

    /**
     * App type: instant message.
     */
    public static final int APP_TYPE_IM = 11;

    /**
     * App type: music.
     */
    public static final int APP_TYPE_MUSIC = 12;

    /**
     * App type: video.
     */
    public static final int APP_TYPE_VIDEO = 8;

    /**
     * Initial value for member variables.
     */
    private static final int INITIAL_VALUE = -1;

    /**
     * Name of column 'name'.
     */
    private static final String COLUMN_NAME = "name";

    /**
     * Name of column 'type'.
     */
    private static final String COLUMN_TYPE = "type";

    /**
     * TAG for log.
     */
    private static final String TAG = "RawAppType";

    /**
     * Package name of the App.
     */
    private String mPackageName = "";

    /**
     * App type.
     */
    private int mAppType = INITIAL_VALUE;

    /**
     * Private constructor.
     *
     * @param cursor Cursor type parameter
     */
    private RawAppType(@NonNull final Cursor cursor) {
        // Fields are read in order, so if the type lookup throws, the package name read before it
        // is kept while the app type stays -1.
        try {
            mPackageName = DubaiUtil.getStringSafely(cursor, COLUMN_NAME, mPackageName);
            mAppType = DubaiUtil.getIntSafely(cursor, COLUMN_TYPE, mAppType);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // The failure is only logged, so the object is still built and holds whatever fields
            // were filled before the exception.
            Log.e(TAG, "Exception happened");
        }
    }

    /**
     * Get an instance of RawAppType.
     *
     * @param cursor Cursor of database
     * @return Instance of RawAppType
     */
    public static Optional<RawAppType> getInstance(@NonNull final Cursor cursor) {
        // Optional.of is given a new object, which is never null, so the result is never empty
        // even when the row could not be read.
        return Optional.of(new RawAppType(cursor));
    }

    /**
     * Get package name of the App.
     *
     * @return package name of the App
     */
    public String getPackageName() {
        // Empty string when the name column could not be read.
        return mPackageName;
    }

    /**
     * Get type of the App.
     *
     * @return type of the App
     */
    public int getAppType() {
        // -1 when the type column could not be read; compare against the APP_TYPE constants.
        return mAppType;
    }
}
