package com.hihonor.hwdetectrepair.smartnotify.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * db helper
 *
 */
public class DbHelper {
    private static final String TAG = "DBHelper";

    private ContentResolver mResolver = null;

    public DbHelper(Context context) {
        if (context != null) {
            mResolver = context.getContentResolver();
        } else {
            Log.e(TAG, "context null");
        }
    }

    /**
     * query data
     *
     * @param uri query uri
     * @param columns query values
     * @param selection query selection
     * @param selectionArgs query args
     * @param orderBy query order
     * @return cursor
     */
    public Cursor query(@NonNull Uri uri, @NonNull String[] columns, @NonNull String selection,
        @NonNull String[] selectionArgs, @NonNull String orderBy) {
        Cursor cursor = null;
        try {
            if (mResolver != null) {
                cursor = mResolver.query(uri, columns, selection, selectionArgs, orderBy);
            } else {
                Log.e(TAG, "resolver null");
            }
        } catch (SQLException exception) {
            Log.e(TAG, "query error");
        }
        return cursor;
    }
}
