/*
 * Holds one row of the hourly per-app energy table, read from a database cursor: timestamp, app
 * name, and the foreground, background, screen-on, screen-off and component values. The
 * constructor reads the cursor's current row, so the caller positions the cursor first.
 * getInstance wraps the new object in an Optional that is empty only for a null cursor.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.Optional;

/**
 * 每小时电量统计详情
 *
 */
public class HourlyApplicationsAccounting {
    /**
     * 应用耗电ｔａｂｌｅ的表名
     */
    public static final String TABLE_NAME = "hourly_applications_accounting";

    // column name
    private static final String COLUMN_BACKGROUND_ENERGY = "background_energy";

    private static final String COLUMN_SCREEN_OFF_ENERGY = "screen_off_energy";

    private static final String COLUMN_SCREEN_ON_ENERGY = "screen_on_energy";

    private static final String COLUMN_COMPONENT = "component";

    private static final String COLUMN_FOREGROUND_ENERGY = "foreground_energy";

    private static final String COLUMN_FORMATTED_TIMESTAMP = "formatted_timestamp";

    private static final String COLUMN_NAME = "name";

    private static final String TAG = "HourlyAppsAccounting";

    /**
     * These defaults (empty strings and zeros) remain when the cursor is null or when reading
     * stops at an exception.
     */
    private String mFormattedTimestamp = "";

    private String mName = "";

    private int mForegroundEnergy = 0;

    private int mBackgroundEnergy = 0;

    private int mScreenOnEnergy = 0;

    private int mScreenOffEnergy = 0;

    private int mComponent = 0;

    public HourlyApplicationsAccounting(@NonNull Cursor cursor) {
        if (NullUtil.isNull(cursor)) {
            return;
        }
        try {
            String formattedTimestamp = cursor.getString(cursor.getColumnIndex
                    (COLUMN_FORMATTED_TIMESTAMP));
//            [24:00:00,00:00:00]格式兼容
            if (formattedTimestamp != null && formattedTimestamp.contains("00:00:0")) {
                // The rewrite uses the same pattern as the column text, so mFormattedTimestamp
                // keeps one format. A null column value is stored as null.
                formattedTimestamp =
                        DateUtil.zeroTo24(formattedTimestamp, "yyyy-MM-dd HH:mm:ss");
            }
            mFormattedTimestamp = formattedTimestamp;
            mName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
            // The foreground and background columns are read directly. The next three columns go
            // through DubaiUtil.getIntSafely, passing the field's current value, 0.
            mForegroundEnergy = cursor.getInt(cursor.getColumnIndex(COLUMN_FOREGROUND_ENERGY));
            mBackgroundEnergy = cursor.getInt(cursor.getColumnIndex(COLUMN_BACKGROUND_ENERGY));
            mScreenOffEnergy = DubaiUtil.getIntSafely(cursor,
                    COLUMN_SCREEN_OFF_ENERGY, mScreenOffEnergy);
            mScreenOnEnergy = DubaiUtil.getIntSafely(cursor,
                    COLUMN_SCREEN_ON_ENERGY, mScreenOnEnergy);
            mComponent = DubaiUtil.getIntSafely(cursor,
                    COLUMN_COMPONENT, mComponent);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "[HourlyApplicationsAccounting] Exception happened");
        }
    }

    /**
     * Empty only for a null cursor. Otherwise a constructed object is always present.
     */
    public static Optional<HourlyApplicationsAccounting> getInstance(@NonNull Cursor cursor) {
        if (cursor == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(new HourlyApplicationsAccounting(cursor));
    }

    public String getFormattedTimestamp() {
        return mFormattedTimestamp;
    }

    public String getName() {
        return mName;
    }

    /**
     * Name is the only field that can change after construction.
     */
    public void setName(String name) {
        this.mName = name;
    }

    public int getForegroundEnergy() {
        return mForegroundEnergy;
    }

    public int getBackgroundEnergy() {
        return mBackgroundEnergy;
    }

    public int getScreenOnEnergy() {
        return mScreenOnEnergy;
    }

    public int getScreenOffEnergy() {
        return mScreenOffEnergy;
    }

    public int getComponent() {
        return mComponent;
    }
}
