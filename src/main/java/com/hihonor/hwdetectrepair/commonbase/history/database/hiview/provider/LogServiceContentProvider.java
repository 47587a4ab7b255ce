/*
 * Exposes the package_log_info SQLite table as a content provider for query, insert, update and
 * delete, with the database opened through LogInfoDBHelper using a device-protected storage
 * context. Query, update and delete first screen their string arguments with SqlInjectionDetector.
 * Each operation then checks the database handle and URI, and resolves the URI through URI_MATCHER
 * to a table and an optional row id. The statement runs under LogInfoDBHelper.LOCK after
 * checkTable has recreated the table if needed. onCreate must open mMdb first, and the static
 * sDeContext it sets is also used to notify observers of the affected URI.
 */
package com.hihonor.hwdetectrepair.commonbase.history.database.hiview.provider;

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

import com.hihonor.hwdetectrepair.commonbase.Log;

import java.util.HashMap;
import java.util.List;

/**
 * LogServiceContentProvider
 *
 */
public class LogServiceContentProvider extends ContentProvider {
    private static final String TAG = "LogServiceContentProvider";

    /**
     * Authority under which both the collection URI and the single-row URI are registered in
     * URI_MATCHER.
     */
    private static final String AUTHORITY = "com.huawei.lcagent.db.LogServiceContentProvider";
    private static final String EQUALS = "=";

    /**
     * Match codes returned by URI_MATCHER: one for the whole table and one for a single row
     * selected by numeric id.
     */
    private static final int PACKAGE_LOG_INFO_CONSTANTS = 1;
    private static final int PACKAGE_LOG_INFO_CONSTANTS_ID = 2;

    private static final int EVENT_QUEUE_CONSTANTS = 5;
    private static final int EVENT_QUEUE_CONSTANTS_ID = 6;

    private static final String TABLE_NAME_PACKAGE_LOG_INFO = "package_log_info";

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private static final String VND_ANDROID_CURSOR_DIR = "vnd.android.cursor.dir/com.huawei.lcagent.LogServiceContentProvider";
    private static final String VND_ANDROID_CURSOR_ITEM = "vnd.android.cursor.item/com.huawei.lcagent.LogServiceContentProvider";
    private static final String UNKNOWN_URI = "Unknown URI";
    private static final String INSERT_FAILED = "Failed to insert row into";

    /**
     * error code when table is null
     */
    private static final int TABLE_NULL_ERROR = -1;

    private static final int DEFAULT_MAP_SIZE = 16;

    private static final String START_STR = " AND (";
    private static final String END_STR = ")";
    private static final String NULL_STR = "";

    /**
     * Static context shared by every instance; initContext sets it, and it supplies the helper and
     * the content resolver used for notifications.
     */
    private static Context sDeContext = null;
    private static HashMap<String, String> sPackageLogInfoColumnMap = new HashMap<>(DEFAULT_MAP_SIZE);

    /**
     * Writable database opened in onCreate; while it is null, every query, insert, update and
     * delete returns early.
     */
    private SQLiteDatabase mMdb = null;
    private LogInfoDBHelper mDbHelper = null;

    /**
     * construction method of LogServiceContentProvider
     */
    public LogServiceContentProvider() {
    }

    static {
        // The "#" pattern matches only a numeric path segment, so package_log_info/12 maps to the
        // item code, while package_log_info/abc matches nothing.
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME_PACKAGE_LOG_INFO, PACKAGE_LOG_INFO_CONSTANTS);
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME_PACKAGE_LOG_INFO + "/#", PACKAGE_LOG_INFO_CONSTANTS_ID);

        // Each column maps to itself, so the projection map passes listed columns through
        // unchanged, and SQLiteQueryBuilder rejects any requested column not in the map.
        sPackageLogInfoColumnMap.put(PackageLogInfoColumn._ID, PackageLogInfoColumn._ID);
        sPackageLogInfoColumnMap.put(PackageLogInfoColumn.PACKAGE_NAME, PackageLogInfoColumn.PACKAGE_NAME);
        sPackageLogInfoColumnMap.put(PackageLogInfoColumn.PACKAGE_ID, PackageLogInfoColumn.PACKAGE_ID);
        sPackageLogInfoColumnMap.put(PackageLogInfoColumn.FILE_NAME, PackageLogInfoColumn.FILE_NAME);
        sPackageLogInfoColumnMap.put(PackageLogInfoColumn.PACKAGE_ENCRYPT, PackageLogInfoColumn.PACKAGE_ENCRYPT);

        sPackageLogInfoColumnMap.put(PackageLogInfoColumn.LOG_STATE, PackageLogInfoColumn.LOG_STATE);
        sPackageLogInfoColumnMap.put(PackageLogInfoColumn.LOG_UPLOAD_ERR_CODE, PackageLogInfoColumn.LOG_UPLOAD_ERR_CODE);
        sPackageLogInfoColumnMap.put(PackageLogInfoColumn.LOG_UPLOAD_TIME, PackageLogInfoColumn.LOG_UPLOAD_TIME);
    }

    /**
     * Sets up the storage context, builds the helper and opens a writable database. It returns
     * false and leaves mMdb null if opening throws IllegalStateException or
     * SQLiteCantOpenDatabaseException, or if it yields null.
     */
    @Override
    public boolean onCreate() {
        Log.i(TAG, "onCreate");
        initContext();
        mDbHelper = new LogInfoDBHelper(sDeContext);
        try {
            mMdb = mDbHelper.getWritableDatabase();
        } catch (IllegalStateException | SQLiteCantOpenDatabaseException e) {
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
        // The device-protected context is created only on API 24 (N) and above; on older releases
        // sDeContext keeps its previous value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sDeContext = getContext().createDeviceProtectedStorageContext();
        }
    }

    /**
     * Returns null for a suspicious projection, selection or sortOrder, a missing database or a
     * null URI, and throws IllegalArgumentException for an unmatched URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!SqlInjectionDetector.isSafeParameter(projection, selection)
                || !SqlInjectionDetector.isSafeParameter(sortOrder)) {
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

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (URI_MATCHER.match(uri)) {
            case PACKAGE_LOG_INFO_CONSTANTS: {
                builder.setTables(TABLE_NAME_PACKAGE_LOG_INFO);
                builder.setProjectionMap(sPackageLogInfoColumnMap);
                break;
            }
            case PACKAGE_LOG_INFO_CONSTANTS_ID: {
                builder.setTables(TABLE_NAME_PACKAGE_LOG_INFO);
                builder.setProjectionMap(sPackageLogInfoColumnMap);
                // For package_log_info/12, path segment 1 is "12", so the query is limited to
                // _id=12 in addition to any caller selection.
                builder.appendWhere(PackageLogInfoColumn._ID + EQUALS + uri.getPathSegments().get(1));
                break;
            }
            default: {
                throw new IllegalArgumentException(UNKNOWN_URI + uri);
            }
        }

        String orderBy;
        // A null or empty sortOrder falls back to ascending _id.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = PackageLogInfoColumn.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }
        // The table check and the query share the helper's lock, so another caller holding the
        // same lock cannot recreate the table between them.
        synchronized (LogInfoDBHelper.LOCK) {
            checkTable();
            Cursor cursor = builder.query(mMdb, projection, selection, selectionArgs, null, null, orderBy);
            // Registering the queried URI lets the notifyChange calls in insert, update and delete
            // refresh this cursor.
            cursor.setNotificationUri(sDeContext.getContentResolver(), uri);
            return cursor;
        }
    }

    /**
     * A successful insert on .../package_log_info that yields row id 7 returns
     * .../package_log_info/7, and observers of that URI are notified.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri insertUri;
        if (mMdb == null) {
            Log.e(TAG, "insert mdb is null");
            return null;
        }
        if (uri == null) {
            Log.e(TAG, "insert uri is null");
            return null;
        }

        // The table is checked once before the lock and again inside it, right before the insert
        // runs.
        checkTable();
        String table = getTableByUri(uri);
        synchronized (LogInfoDBHelper.LOCK) {
            checkTable();
            long insert = mMdb.insert(table, null, values);
            // SQLiteDatabase.insert reports failure as -1; any id of zero or less is turned into
            // an IllegalArgumentException.
            if (insert <= 0) {
                throw new IllegalArgumentException(INSERT_FAILED + uri);
            }
            insertUri = ContentUris.withAppendedId(uri, insert);
            sDeContext.getContentResolver().notifyChange(insertUri, null);
            return insertUri;
        }
    }

    /**
     * Returns 0 for a suspicious selection, a missing database or a null URI, and TABLE_NULL_ERROR
     * (-1) when the URI matches no table; otherwise it returns the number of changed rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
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

        String table = getTableByUri(uri);
        if (table == null) {
            Log.e(TAG, "uri is invalid");
            return TABLE_NULL_ERROR;
        }
        // An unmatched URI has already returned above, so building the condition cannot throw
        // here.
        String condition = obtainConditionFromUri(uri, selection, table);
        synchronized (LogInfoDBHelper.LOCK) {
            checkTable();
            count = mMdb.update(table, values, condition, selectionArgs);
        }
        // Notification is skipped when sDeContext was never set.
        if (sDeContext != null) {
            sDeContext.getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Returns 0 for a suspicious selection, a missing database or a null URI, and otherwise the
     * number of deleted rows. An unmatched URI is not caught here: it reaches
     * obtainConditionFromUri, which throws IllegalArgumentException.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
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
        String table = getTableByUri(uri);
        checkTable();
        String condition = obtainConditionFromUri(uri, selection, table);
        synchronized (LogInfoDBHelper.LOCK) {
            checkTable();
            count = mMdb.delete(table, condition, selectionArgs);
        }
        if (sDeContext != null) {
            sDeContext.getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Collection URIs keep the caller's selection unchanged, item URIs get a clause restricted to
     * _id, and any other match code throws IllegalArgumentException.
     */
    private String obtainConditionFromUri(Uri uri, String selection, String table) throws IllegalArgumentException {
        String condition;
        switch (URI_MATCHER.match(uri)) {
            case PACKAGE_LOG_INFO_CONSTANTS:
            case EVENT_QUEUE_CONSTANTS: {
                Log.d(TAG, table + ", contents");
                condition = selection;
                break;
            }
            case PACKAGE_LOG_INFO_CONSTANTS_ID:
            case EVENT_QUEUE_CONSTANTS_ID: {
                Log.d(TAG, table + ", contents_id");
                List<String> pathSegments = uri.getPathSegments();
                String id = NULL_STR;
                // The size guard keeps get(1) from throwing when fewer than two segments exist, in
                // which case id stays empty.
                if (pathSegments != null && pathSegments.size() > 1) {
                    id = pathSegments.get(1);
                }
                // For package_log_info/5 with selection "log_state=1", the clause becomes "_id=5
                // AND (log_state=1)"; with an empty selection it is just "_id=5".
                condition = PackageLogInfoColumn._ID + EQUALS + id + (!TextUtils.isEmpty(selection) ? START_STR + selection + END_STR : NULL_STR);
                Log.d(TAG, "condition: " + condition);
                break;
            }
            default: {
                throw new IllegalArgumentException(UNKNOWN_URI + uri);
            }
        }
        return condition;
    }

    /**
     * Collection URIs map to the dir MIME type and single-row URIs to the item type; an unmatched
     * URI throws IllegalArgumentException.
     */
    @Override
    public String getType(Uri uri) {
        Log.i(TAG, "getType");
        String type;
        switch (URI_MATCHER.match(uri)) {
            case PACKAGE_LOG_INFO_CONSTANTS:
                type = getCollectionType();
                break;
            case PACKAGE_LOG_INFO_CONSTANTS_ID:
                type = getInstanceType();
                break;
            case EVENT_QUEUE_CONSTANTS:
                type = getCollectionType();
                break;
            case EVENT_QUEUE_CONSTANTS_ID:
                type = getInstanceType();
                break;
            default:
                throw new IllegalArgumentException(UNKNOWN_URI + uri);
        }
        return type;
    }

    /**
     * Both the collection URI and the item URI resolve to package_log_info; anything else yields
     * null, which update reports as TABLE_NULL_ERROR.
     */
    private String getTableByUri(Uri uri) {
        String table;
        switch (URI_MATCHER.match(uri)) {
            case PACKAGE_LOG_INFO_CONSTANTS:
            case PACKAGE_LOG_INFO_CONSTANTS_ID:
                table = TABLE_NAME_PACKAGE_LOG_INFO;
                break;
            default:
                Log.e(TAG, "uri is invalid");
                table = null;
        }
        return table;
    }

    /**
     * is table exist.
     *
     * @param table table name
     * @return result
     */
    public boolean isTableExist(String table) {
        if (table == null) {
            Log.e(TAG, "table is null");
            return false;
        }
        if (mMdb == null) {
            Log.e(TAG, "isTableExist db is null");
            return false;
        }
        // Only package_log_info is checked; any other name returns false.
        if (TABLE_NAME_PACKAGE_LOG_INFO.equals(table)) {
            // Asks sqlite_master how many tables carry the name in this literal. A count in column
            // 0 above zero gives true, while a null or empty cursor leaves false.
            Cursor cursor = mMdb.rawQuery("select count(*) as c from sqlite_master where type = 'table' " + "and name = 'packge_log_info'", null);
            boolean result = false;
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
            // The cursor is closed whenever one was obtained, before the result is returned.
            if (cursor != null) {
                cursor.close();
            }
            return result;
        } else {
            Log.e(TAG, "table is invalid");
            return false;
        }
    }

    /**
     * check table.
     */
    public void checkTable() {
        // Runs before each database statement in this provider. When the existence check reports
        // false, LogInfoDBHelper.initTable is asked to create the table on mMdb.
        if (!isTableExist(TABLE_NAME_PACKAGE_LOG_INFO)) {
            Log.d(TAG, "package_log_infois not exist, start init");
            mDbHelper.initTable(mMdb);
        }
    }

    private String getCollectionType() {
        return VND_ANDROID_CURSOR_DIR;
    }

    private String getInstanceType() {
        return VND_ANDROID_CURSOR_ITEM;
    }

    /**
     * Fields defined in the PackageLogInfo table
     */
    public static final class PackageLogInfoColumn implements BaseColumns {
        /**
         * item package name
         */
        public static final String PACKAGE_NAME = "package_name";

        /**
         * item package id
         */
        public static final String PACKAGE_ID = "package_ID";

        /**
         * item file name
         */
        public static final String FILE_NAME = "file_name";

        /**
         * item package encrypt
         */
        public static final String PACKAGE_ENCRYPT = "package_encrypt";

        /**
         * item log state
         */
        public static final String LOG_STATE = "log_state";

        /**
         * item log upload err code
         */
        public static final String LOG_UPLOAD_ERR_CODE = "log_upload_err_code";

        /**
         * item upload time
         */
        public static final String LOG_UPLOAD_TIME = "log_upload_time";

        /**
         * default sort order is by id
         */
        public static final String DEFAULT_SORT_ORDER = "_id asc";

        /**
         * The private constructor keeps this holder of column-name constants from being
         * instantiated.
         */
        private PackageLogInfoColumn() {

        }
    }
}
