package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.io.File;
import java.util.Optional;

/**
 * Database utility class
 */
public class DbUtil {
    private static final String LOG_TAG = "DbUtil";

    private static final String LOGIC_OR = "|";

    private static final String LOGIC_AND = "&";

    private static final String EMPTY_STRING = "";

    private String mDbFullPath = null;

    private SQLiteDatabase mDb = null;

    /**
     * DbUtil constructor
     *
     * @param dbFullPath DB full path
     */
    public DbUtil(String dbFullPath) {
        mDbFullPath = dbFullPath;
    }

    /**
     * Inspection of sql parameters injections
     *
     * @param param sql parameters
     * @return filtered results
     */
    public static final Optional<String> formatSqlParam(String param) {
        // A parameter containing "|" or "&" is rejected, and the empty Optional tells the caller
        // not to use it in SQL. Any other text, including an empty string, passes unchanged. A
        // null param throws NullPointerException.
        if (param.contains(LOGIC_OR) || param.contains(LOGIC_AND)) {
            Log.e(LOG_TAG, "sql may be injected, check for this param : " + param);
            return Optional.empty();
        }
        return Optional.of(param);
    }

    /**
     * Check the database is open
     *
     * @return check result. True is opened
     */
    public boolean isOpenDb() {
        // The database opens read-only, so this class can only read. The method returns false when
        // the file is missing or SQLite can't open it. In those cases mDb keeps whatever it held
        // before.
        boolean ret = false;
        File db = new File(mDbFullPath);
        if (db.exists()) {
            try {
                mDb = SQLiteDatabase.openDatabase(mDbFullPath, null,
                        SQLiteDatabase.OPEN_READONLY);
                ret = true;
            } catch (SQLiteException exception) {
                Log.e(LOG_TAG, "mDbFullPath of " + "openDb() open fail.");
            }
        } else {
            Log.d(LOG_TAG, " can't find mDbFullPath in openDb.");
            ret = false;
        }
        return ret;
    }

    /**
     * Database .close ()
     */
    public void closeDb() {
        // Call only after isOpenDb() has returned true. Otherwise mDb is null and this throws
        // NullPointerException.
        mDb.close();
    }

    /**
     * Query the database
     *
     * @param sql sql string
     * @return Cursor, a database query result set
     */
    public Cursor query(String sql) {
        // Returns null when no database is open or the SQL fails. A returned cursor belongs to the
        // caller, who must close it.
        Cursor cursor = null;
        if (mDb != null) {
            try {
                cursor = mDb.rawQuery(sql, null);
            } catch (SQLiteException exception) {
                Log.d(LOG_TAG, "occur sqlite error.");
            }
        }
        return cursor;
    }

    /**
     * Query the database
     *
     * @param sql           sql string
     * @param selectionArgs query arguments
     * @return Cursor, a database query result set
     */
    public Cursor query(String sql, String[] selectionArgs) {
        if (mDb != null) {
            try {
                return mDb.rawQuery(sql, selectionArgs);
            } catch (SQLiteException exception) {
                Log.d(LOG_TAG, "occur sqlite error.");
            }
        }
        return null;
    }

    /**
     * Check to see if the database table exists
     *
     * @param tableName Database table name
     * @return Check the result
     */
    public boolean isExistsTable(String tableName) {
        boolean ret = false;
        Cursor cursor = null;
        try {
            final Optional<String> validTableName = formatSqlParam(tableName);
            if (validTableName.isPresent()) {
                // The name is passed as a bound argument, not concatenated into the SQL.
                // sqlite_master lists tables, indexes, views and triggers, so any schema object
                // with this name counts as existing.
                cursor = query("select * from sqlite_master where name = ?", new String[] {tableName});
                if (cursor != null && cursor.getCount() > 0) {
                    ret = true;
                }
            }
        } catch (SQLiteException exception) {
            Log.e(LOG_TAG, "query db fail");
        } finally {
            // The cursor is closed here on every path, including the early exit when the name is
            // rejected.
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Uses DatabaseUtils. StringForQuery () to access strings
     *
     * @return Db string
     */
    public String getString(String sql, String[] args) {
        try {
            // Returns the first column of the first row. No rows raises SQLiteDoneException, an
            // SQLException, so "" is returned for both "no row" and "query failed".
            return DatabaseUtils.stringForQuery(mDb, sql, args);
        } catch (SQLException e) {
            Log.e(LOG_TAG, "[getString] obtain data error!");
            return EMPTY_STRING;
        }
    }

    /**
     * Get a cursor over all rows and columns of the table
     */
    public Cursor queryCursor(String tableName) {
        if (NullUtil.isNull(mDb)) {
            return null;
        }

        Cursor cursor = null;
        try {
            // The null arguments mean all columns, all rows and no ordering. Returns null when the
            // table is missing or the query fails.
            cursor = mDb.query(tableName, null, null, null, null, null, null);
        } catch (SQLException exception) {
            Log.e(LOG_TAG, tableName + "query fail.");
        }
        return cursor;
    }
}
