/*
 * Opens a database file, hands every row of each requested table to a caller-supplied callback,
 * and closes the database, all inside the constructor. The constructor opens one DbUtil, calls
 * queryDb for each table in list order and closes it after the loop. queryDb owns each cursor and
 * always releases it through closeDb. The callback sees the cursor on the current row and should
 * not move or close it, because the loop advances it.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;

/**
 * obtain data from each table
 */
public class ObtainDbTable {

    private static final String TAG = "ObtainDbTable";

    /**
     * Construction method,queryDb
     *
     * @param path databasePath
     * @param tables tables
     * @param callback callback
     */
    public ObtainDbTable(String path, @NonNull List<String> tables, Callback callback) {
        // When NullUtil rejects the path or list, the object is still built but nothing is read
        // and the callback never runs.
        if (NullUtil.isNull(path) || NullUtil.isNull(tables)) {
            return;
        }
        DbUtil dbUtil = new DbUtil(path);
        if (!dbUtil.isOpenDb()) {
            Log.e(TAG, "db is not open!");
            return;
        }
        for (String table : tables) {
            queryDb(table, callback, dbUtil);
        }
        dbUtil.closeDb();
    }

    /**
     * A table missing from the database is logged and skipped, so the remaining tables are still
     * visited.
     */
    private void queryDb(String table, Callback callback, DbUtil dbUtil) {
        if (!dbUtil.isExistsTable(table)) {
            Log.e(TAG, table + " is not exist!");
            return;
        }
        Cursor cursor = null;
        try {
            cursor = dbUtil.queryCursor(table);
            if (NullUtil.isNull(cursor)) {
                return;
            }
            // The callback is checked per row, so with a null callback the rows are stepped
            // through but nothing receives them.
            while (cursor.moveToNext()) {
                if (!NullUtil.isNull(callback)) {
                    callback.onTraversal(table, cursor);
                }
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "query db fail");
        } finally {
            closeDb(cursor);
        }
    }

    /**
     * Accepts null so the finally block works when the query threw before a cursor was assigned.
     */
    private void closeDb(Cursor cursor) {
        if (NullUtil.isNull(cursor)) {
            return;
        }
        cursor.close();
    }

    /**
     * Callback interface
     */
    public interface Callback {
        /**
         * traversal each table
         *
         * @param table table
         * @param cursor cursor
         */
        void onTraversal(String table, Cursor cursor);
    }
}
