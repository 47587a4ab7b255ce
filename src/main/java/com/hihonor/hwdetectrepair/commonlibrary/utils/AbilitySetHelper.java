/*
 * Queries a content provider at one fixed URI with the caller's projection and no selection or
 * sort order, and returns the cursor wrapped in an Optional. The result is empty when the context
 * or its resolver is null, when the query throws SQLException or IllegalArgumentException (both
 * only logged), or when the query itself returns null. A present cursor is handed over open, and
 * the caller is left to close it.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.util.Optional;

/**
 * set ability helper class
 *
 */
public class AbilitySetHelper {
    private static final String ABILITY_SET_URL
            = "content://com.hihonor.phoneservice.smart_provider/smartabilityset";
    private static final String TAG = "AbilitySetHelper";

    private Context mContext;

    /**
     * constructor
     *
     * @param context context
     */
    public AbilitySetHelper(Context context) {
        mContext = context;
    }

    /**
     * get ability set
     *
     * @param projection string[]
     * @return cursor optional cursor
     */
    public Optional<Cursor> getAbilitySet(String[] projection) {
        // Both null checks come before any provider access, so a helper built with a null context
        // always yields an empty Optional.
        if (mContext == null) {
            Log.e(TAG, "context is null.");
            return Optional.empty();
        }
        ContentResolver resolver = mContext.getContentResolver();
        if (resolver == null) {
            Log.e(TAG, "resolver null");
            return Optional.empty();
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(Uri.parse(ABILITY_SET_URL), projection, null, null,
                    null);
        } catch (SQLException exception) {
            Log.e(TAG, "the cursor has problem.");
        } catch (IllegalArgumentException exception) {
            Log.e(TAG, "URI error.");
        }
        // Stays null if either exception was caught, so a failed query and a null result look the
        // same to the caller.
        return Optional.ofNullable(cursor);
    }
}
