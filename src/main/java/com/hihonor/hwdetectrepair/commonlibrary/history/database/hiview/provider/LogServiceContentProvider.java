/*
 * Exposes the package_log_info table of the database built by LogInfoDBHelper through content
 * URIs, either for the whole table or for one row by _id. onCreate opens a writable database
 * through a device-protected storage context and keeps it in mMdb. Each of query, insert, update
 * and delete checks mMdb, maps the URI to a table and an optional id condition, and then works
 * under LogInfoDBHelper.LOCK after checkTable recreates the table if it is missing. query, update
 * and delete first screen caller text with SqlInjectionDetector, and query also checks the sort
 * order. Changes are announced through the content resolver of the static sDeContext.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.util.HashMap;
import java.util.List;

public class LogServiceContentProvider extends ContentProvider {
    /**
     * Package log info column
     */
    public static final class PackageLogInfoColumn implements BaseColumns {

        private PackageLogInfoColumn(){
        }
        /**
         * Package log info colum PACKAGE_NAME
         */
        public static final String PACKAGE_NAME = "package_name";

        /**
         * Package log info colum PACKAGE_ID
         */
        public static final String PACKAGE_ID = "package_ID";

        /**
         * Package log info colum FILE_NAME
         */
        public static final String FILE_NAME = "file_name";

        /**
         * Package log info colum PACKAGE_ENCRYPT
         */
        public static final String PACKAGE_ENCRYPT = "package_encrypt";

        /**
         * Package log info colum LOG_UPLOAD_TIME
         */
        public static final String LOG_UPLOAD_TIME = "log_upload_time";

        /**
         * Package log info colum LOG_UPLOAD_ERR_CODE
         */
        public static final String LOG_UPLOAD_ERR_CODE = "log_upload_err_code";

        /**
         * Package log info colum LOG_STATE
         */
        public static final String LOG_STATE = "log_state";

        /**
         * Default sort order
         */
        public static final String DEFAULT_SORT_ORDER = "_id asc";
    }

    // Provider authority for the package log info table.
    private static final String AUTHORITY = "com.huawei.lcagent.db.LogServiceContentProvider";

    private static final String TABLE_NAME_PACKAGE_LOG_INFO = "package_log_info";

    private static final String VND_ANDROID_CURSOR_DIR =
        "vnd.android.cursor.dir/" + "com.huawei.lcagent.LogServiceContentProvider";

    private static final String VND_ANDROID_CURSOR_ITEM =
        "vnd.android.cursor.item/" + "com.huawei.lcagent.LogServiceContentProvider";

    private static final String TAG = "LogServiceContentProvider";

    private static final String NULL_STR = "";

    private static final String END_STR = ")";

    /**
     * Fragments that obtainConditionFromUri uses to append a caller selection, wrapped in
     * parentheses, after the id condition.
     */
    private static final String START_STR = " AND (";

    private static final String EQUALS = "=";

    private static final int DEFAULT_MAP_SIZE = 16;

    /**
     * Returned by update when the URI maps to no table, so it differs from a count of 0 rows.
     */
    private static final int TABLE_NULL_ERROR = -1;

    private static final String UNKNOWN_URI = "Unknown URI";

    private static final String INSERT_FAILED = "Failed to insert row into";

    /**
     * Build URI_MATCHER
     */
    private static final int PACKAGE_LOG_INFO_CONSTANTS = 1;

    private static final int PACKAGE_LOG_INFO_CONSTANTS_ID = 2;

    private static final int EVENT_QUEUE_CONSTANTS = 5;

    private static final int EVENT_QUEUE_CONSTANTS_ID = 6;

    private static final UriMatcher URI_MATCHER;

    /**
     * Identity map of the eight column names. query uses it as the projection map, and
     * isKnownColumn uses its keys as the allowed names in sort terms.
     */
    private static HashMap<String, String> sPackageLogInfoColumnMap;

    /**
     * Static, so it is shared by every instance of the provider; it stays null until onCreate runs
     * on API N or later.
     */
    private static Context sDeContext = null;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME_PACKAGE_LOG_INFO, PACKAGE_LOG_INFO_CONSTANTS);
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME_PACKAGE_LOG_INFO + "/#", PACKAGE_LOG_INFO_CONSTANTS_ID);
        sPackageLogInfoColumnMap = new HashMap<String, String>(DEFAULT_MAP_SIZE);
        sPackageLogInfoColumnMap.put(PackageLogInfoColumn._ID, PackageLogInfoColumn._ID);
        sPackageLogInfoColumnMap.put(PackageLogInfoColumn.PACKAGE_NAME, PackageLogInfoColumn.PACKAGE_NAME);
        sPackageLogInfoColumnMap.put(PackageLogInfoColumn.PACKAGE_ID, PackageLogInfoColumn.PACKAGE_ID);
        sPackageLogInfoColumnMap.put(PackageLogInfoColumn.FILE_NAME, PackageLogInfoColumn.FILE_NAME);
        sPackageLogInfoColumnMap.put(PackageLogInfoColumn.PACKAGE_ENCRYPT, PackageLogInfoColumn.PACKAGE_ENCRYPT);
        sPackageLogInfoColumnMap.put(PackageLogInfoColumn.LOG_STATE, PackageLogInfoColumn.LOG_STATE);
        sPackageLogInfoColumnMap.put(PackageLogInfoColumn.LOG_UPLOAD_ERR_CODE, PackageLogInfoColumn.LOG_UPLOAD_ERR_CODE);
        sPackageLogInfoColumnMap.put(PackageLogInfoColumn.LOG_UPLOAD_TIME, PackageLogInfoColumn.LOG_UPLOAD_TIME);
    }

    private SQLiteDatabase mMdb = null;

    private LogInfoDBHelper mDbHelper = null;

    @Override
    public boolean onCreate() {
        // initContext must run first because the helper is built on sDeContext.
        initContext();
        mDbHelper = new LogInfoDBHelper(sDeContext);
        try {
            // getWritableDatabase creates or upgrades the file through LogInfoDBHelper. On failure
            // onCreate returns false and mMdb stays null, so later calls return null or 0.
            mMdb = mDbHelper.getWritableDatabase();
        } catch (IllegalStateException | SQLiteCantOpenDatabaseException exception) {
            Log.e(TAG, "get writable database error!");
            return false;
        }
        if (mMdb == null) {
            Log.e(TAG, "mdb is null");
            return false;
        }
        return true;
    }

    private void initContext() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Device-protected storage keeps the database file in storage that is available before
            // the user unlocks the device.
            sDeContext = getContext().createDeviceProtectedStorageContext();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection and selection are checked before anything else; text containing a character
        // from the detector's pattern, such as a quote, parenthesis or semicolon, yields null.
        if (!SqlInjectionDetector.isSafeParameter(projection, selection)) {
            return null;
        }
        // The sort order is passed to the query as text, so it is checked separately against the
        // known column names.
        if (!isValidSortOrder(sortOrder)) {
            Log.e(TAG, "sortOrder is invalid");
            return null;
        }
        if (mMdb == null) {
            Log.e(TAG, "mdb is null");
            return null;
        }

        if (uri == null) {
            Log.e(TAG, "query uri is null");
            return null;
        }

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (URI_MATCHER.match(uri)) {
            case PACKAGE_LOG_INFO_CONSTANTS:
                qb.setTables(TABLE_NAME_PACKAGE_LOG_INFO);
                qb.setProjectionMap(sPackageLogInfoColumnMap);
                break;
            case PACKAGE_LOG_INFO_CONSTANTS_ID:
                qb.setTables(TABLE_NAME_PACKAGE_LOG_INFO);
                qb.setProjectionMap(sPackageLogInfoColumnMap);
                // Worked: .../package_log_info/7 has path segments [package_log_info, 7], so
                // "_id=7" is added to the where clause alongside any selection. The # pattern
                // guarantees that the segment is numeric.
                qb.appendWhere(PackageLogInfoColumn._ID + EQUALS + uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException(UNKNOWN_URI + uri);
        }

        String orderBy = sortOrder;
        // An empty sort order falls back to ascending _id.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = PackageLogInfoColumn.DEFAULT_SORT_ORDER;
        }

        Cursor cursor = null;
        synchronized (LogInfoDBHelper.LOCK) {
            // checkTable runs inside the lock, so the existence check and any re-creation do not
            // race other provider work.
            checkTable();
            cursor = qb.query(mMdb, projection, selection, selectionArgs, null, null, orderBy);
            cursor.setNotificationUri(sDeContext.getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case PACKAGE_LOG_INFO_CONSTANTS:
                return getCollectionType();
            case PACKAGE_LOG_INFO_CONSTANTS_ID:
                return getInstanceType();
            case EVENT_QUEUE_CONSTANTS:
                return getCollectionType();
            case EVENT_QUEUE_CONSTANTS_ID:
                return getInstanceType();
            default:
                throw new IllegalArgumentException(UNKNOWN_URI + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        if (mMdb == null) {
            Log.e(TAG, "insert mdb is null");
            return null;
        }

        if (uri == null) {
            Log.e(TAG, "insert uri is null");
            return null;
        }
        // The table is checked here and again inside the lock. The values are passed to
        // SQLiteDatabase.insert as ContentValues and are not screened.
        checkTable();
        String table = getTableByUri(uri);
        synchronized (LogInfoDBHelper.LOCK) {
            checkTable();
            long rowId = mMdb.insert(table, null, initialValues);
            // A positive row id means success. Worked: .../package_log_info with row id 12 gives
            // .../package_log_info/12, and observers of that URI are notified; any other result
            // falls through to the throw below.
            if (rowId > 0) {
                Uri insertUri = ContentUris.withAppendedId(uri, rowId);
                sDeContext.getContentResolver().notifyChange(insertUri, null);
                return insertUri;
            }
        }

        throw new IllegalArgumentException(INSERT_FAILED + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only the selection is screened; the values reach the update as ContentValues.
        if (!SqlInjectionDetector.isSafeParameter(selection)) {
            return 0;
        }
        if (mMdb == null) {
            Log.e(TAG, "update mdb is null");
            return 0;
        }

        if (uri == null) {
            Log.e(TAG, "update uri is null");
            return 0;
        }

        String where = selection;
        String table = getTableByUri(uri);
        // Unknown URIs return TABLE_NULL_ERROR (-1) instead of throwing.
        if (table == null) {
            Log.e(TAG, "uri is invalid");
            return TABLE_NULL_ERROR;
        }
        where = obtainConditionFromUri(uri, selection, table);
        int count = 0;
        synchronized (LogInfoDBHelper.LOCK) {
            checkTable();
            count = mMdb.update(table, values, where, selectionArgs);
        }

        // sDeContext stays null below API N, so the notification is skipped there. Otherwise it is
        // sent even when no row matched.
        if (sDeContext != null) {
            sDeContext.getContentResolver().notifyChange(uri, null);
        }

        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!SqlInjectionDetector.isSafeParameter(selection)) {
            return 0;
        }
        if (mMdb == null) {
            Log.e(TAG, "delete mdb is null");
            return 0;
        }

        if (uri == null) {
            Log.e(TAG, "delete uri is null");
            return 0;
        }

        // The table is not checked here, so for an unknown URI obtainConditionFromUri throws
        // IllegalArgumentException.
        String table = getTableByUri(uri);
        String where = selection;
        checkTable();
        where = obtainConditionFromUri(uri, selection, table);
        int count = 0;
        synchronized (LogInfoDBHelper.LOCK) {
            checkTable();
            count = mMdb.delete(table, where, selectionArgs);
        }

        if (sDeContext != null) {
            sDeContext.getContentResolver().notifyChange(uri, null);
        }

        return count;
    }

    /**
     * Returns the caller selection unchanged for collection URIs, and for id URIs prefixes it with
     * the id condition. It throws IllegalArgumentException for URIs the matcher does not know.
     */
    private String obtainConditionFromUri(Uri uri, String selection, String table) throws IllegalArgumentException {
        String condition = selection;
        switch (URI_MATCHER.match(uri)) {
            case PACKAGE_LOG_INFO_CONSTANTS:
                Log.d(TAG, table + ", contents");
                break;
            case PACKAGE_LOG_INFO_CONSTANTS_ID:
            case EVENT_QUEUE_CONSTANTS_ID:
                Log.d(TAG, table + ", contents_id");
                List<String> segmentList = uri.getPathSegments();
                String segment = NULL_STR;
                if (segmentList != null && segmentList.size() > 1) {
                    segment = segmentList.get(1);
                }
                // Worked: .../package_log_info/5 with selection "log_state=1" gives "_id=5 AND
                // (log_state=1)", and an empty selection gives "_id=5". The parentheses keep an OR
                // in the caller selection from loosening the id restriction.
                condition =
                    PackageLogInfoColumn._ID
                    + EQUALS
                    + segment
                    + (TextUtils.isEmpty(selection) ? NULL_STR : START_STR + selection + END_STR);
                Log.d(TAG, "condition: " + condition);
                break;
            case EVENT_QUEUE_CONSTANTS:
                Log.d(TAG, table + ", contents");
                break;
            default:
                throw new IllegalArgumentException(UNKNOWN_URI + uri);
        }
        return condition;
    }

    /**
     * Each comma-separated term must be one known column optionally followed by asc or desc, in
     * any case. Worked: "log_state DESC, _id" passes. "_id," fails because split with -1 keeps the
     * trailing empty term, which is not a column. "_id asc x" fails because it has three words.
     */
    private static boolean isValidSortOrder(String sortOrder) {
        if (TextUtils.isEmpty(sortOrder)) {
            return true;
        }
        for (String term : sortOrder.split(",", -1)) {
            String[] parts = term.trim().split("\\s+");
            if (parts.length == 0 || parts.length > 2 || !isKnownColumn(parts[0])) {
                return false;
            }
            if (parts.length == 2 && !"asc".equalsIgnoreCase(parts[1]) && !"desc".equalsIgnoreCase(parts[1])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Case-insensitive linear scan over the eight keys of sPackageLogInfoColumnMap.
     */
    private static boolean isKnownColumn(String name) {
        for (String column : sPackageLogInfoColumnMap.keySet()) {
            if (column.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private String getCollectionType() {
        return VND_ANDROID_CURSOR_DIR;
    }

    private String getInstanceType() {
        return VND_ANDROID_CURSOR_ITEM;
    }

    /**
     * Only the two package_log_info URIs map to a table; any other URI is logged and gives null.
     */
    private String getTableByUri(Uri uri) {
        String table = null;
        switch (URI_MATCHER.match(uri)) {
            case PACKAGE_LOG_INFO_CONSTANTS:
            case PACKAGE_LOG_INFO_CONSTANTS_ID:
                table = TABLE_NAME_PACKAGE_LOG_INFO;
                break;
            default:
                Log.e(TAG, "uri is invalid");
                break;
        }
        return table;
    }

    /**
     * isTableExist
     *
     * @param table string
     * @return true if the table exists in the database
     */
    public boolean isTableExist(String table) {
        // Only package_log_info is recognised. For it, the method counts matching rows in
        // sqlite_master and returns true when the count is above 0. Other names, a null name or a
        // missing database give false.
        boolean result = false;
        if (table == null) {
            Log.e(TAG, "table is null");
            return false;
        }
        if (mMdb == null) {
            Log.e(TAG, "isTableExist db is null");
            return false;
        }
        if (TABLE_NAME_PACKAGE_LOG_INFO.equals(table)) {
            String sql = "select count(*) as c from sqlite_master where type = 'table' and name = 'package_log_info'";
            Cursor cursor = mMdb.rawQuery(sql, null);
            if (cursor == null) {
                Log.e(TAG, "cursor is null");
            } else if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            } else {
                Log.e(TAG, "nothing to do !");
            }

            if (cursor != null) {
                cursor.close();
            }
        } else {
            Log.e(TAG, "table is invalid");
        }
        return result;
    }

    /**
     * check table, creating it when it does not exist
     */
    public void checkTable() {
        // Re-creation goes through initTable, which uses CREATE TABLE IF NOT EXISTS, so the call
        // does no harm when the table was created in the meantime.
        if (!isTableExist(TABLE_NAME_PACKAGE_LOG_INFO)) {
            Log.d(TAG, TABLE_NAME_PACKAGE_LOG_INFO + "is not exist, start init");
            mDbHelper.initTable(mMdb);
        }
    }
}
