/*
 * Holds one row of the detailed_system_suspend table: formatted suspend and resume times, a charge
 * and an energy value. The constructor fetches these by column name through DubaiUtil, and the
 * getters return them.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

public class DetailedSystemSuspend {
    private static final String TAG = "DetailedSystemSuspend";
    public static final String TABLE_NAME = "detailed_system_suspend";
    private static final String STRING_EMPTY = "";
    /**
     * Shared fallback for both int columns. Unlike the other table classes shown, charge here
     * falls back to 0, not -1.
     */
    private static final int DEFAULT_VALUE = 0;
    private static final String COLUMN_FORMATTED_SUSPEND = "formatted_suspend";
    private static final String COLUMN_FORMATTED_RESUME = "formatted_resume";
    private static final String COLUMN_CHARGE = "charge";
    private static final String COLUMN_ENERGY = "energy";

    private String mFormattedSuspend;
    private String mFormattedResume;
    private int mCharge;
    private int mEnergy;

    /**
     * Reads the row values from the cursor.
     *
     * @param cursor cursor
     */
    public DetailedSystemSuspend(@NonNull Cursor cursor) {
        // Without a cursor both strings remain null and both ints remain 0.
        if (NullUtil.isNull(cursor)) {
            return;
        }
        // The strings are read before the ints. An exception on the resume column therefore leaves
        // charge and energy at 0 and mFormattedResume null.
        try {
            mFormattedSuspend = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_SUSPEND,
                    STRING_EMPTY);
            mFormattedResume = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_RESUME,
                    STRING_EMPTY);
            mCharge = DubaiUtil.getIntSafely(cursor, COLUMN_CHARGE, DEFAULT_VALUE);
            mEnergy = DubaiUtil.getIntSafely(cursor, COLUMN_ENERGY, DEFAULT_VALUE);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // The error is logged and the constructor returns normally with the fields assigned so
            // far.
            Log.e(TAG, "Exception happened");
        }
    }

    public String getFormattedSuspend() {
        return mFormattedSuspend;
    }

    public String getFormattedResume() {
        return mFormattedResume;
    }

    public int getCharge() {
        return mCharge;
    }

    public int getEnergy() {
        return mEnergy;
    }
}
