/*
 * Serves read-only queries over a log SQLite database at a fixed path, returning event rows from
 * event_info_flow joined with event_info, and with event_version when CommonUtils reports the
 * newer format. query opens the database lazily through isOpenDb, screens projection and selection
 * with SqlInjectionDetector, builds the SQL from the URI match and selectionArgs, then runs
 * rawQuery while holding LogInfoDBHelper.LOCK. Once opened, the one mSqliteDb handle is reused by
 * every later query. insert, update and delete change nothing, and getType maps the two registered
 * URI patterns to MIME strings.
 */
package com.hihonor.hwdetectrepair.commonbase.history.database.hiview.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.utils.CommonUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This EventInfo Provider provide service for HiView Module to get the EventInfoFlow.<br>
 */
public class EventInfoFlowContentProvider extends ContentProvider {
    /**
     * -1 represents NO_MATCH
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * 将content url路径设置为常量
     */
    private static final String AUTHORITY = "com.hihonor.hwdetectrepair.commonbase.history.database.hiview.provider."
            + "EventInfoFlowContentProvider";
    /**
     * path
     */
    private static final String TABLE_NAME_EVENT_INFO_FLOW = "event_info_flow";
    private static final String TAG = "EventInfoFlowContentProvider";
    private static final int EVENT_INFO_FLOW_CONSTANTS = 1;
    private static final int EVENT_INFO_FLOW_CONSTANTS_ID = 2;
    /**
     * Caps each filtered query at 1000 rows through the SQL LIMIT clause; the unfiltered
     * full-table query has no limit.
     */
    private static final int QUERY_LIMIT = 1000;
    /**
     * A filtered query needs exactly two arguments: an event-ID prefix at index 0 and a time
     * string in FORMAT_TIME at index 1.
     */
    private static final int SELECTION_ARGS = 2;
    /**
     * Turns the parsed milliseconds into seconds before they are compared with OCCURRENCE_TIME,
     * for example 1500000000000 ms becomes 1500000000.
     */
    private static final int TIME_ADAPT = 1000;
    /**
     * The same path string is used both for the existence check and for opening the database.
     */
    private static final String NATIVE_DATABASE_PATH = "data/log/log.db";
    private static final String CONTENT_TYPE = "vnd.android.cursor"
            + ".dir/com.huawei.lcagent.EventInfoFlowContentProvider";
    private static final String CONTENT_TYPE_ITEM = "vnd.android.cursor"
            + ".item/com.huawei.lcagent.EventInfoFlowContentProvider";
    /**
     * selectionArgs[1] must match this pattern exactly, or parsing fails and the time bound falls
     * back to 0.
     */
    private static final String FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";

    // init static variable URI_MATCHER
    static {
        // The bare table path maps to the collection code, which is the only code query handles.
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME_EVENT_INFO_FLOW, EVENT_INFO_FLOW_CONSTANTS);
        // "#" matches a numeric last segment. getType accepts such a URI, but query sends it to
        // the default branch and throws.
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME_EVENT_INFO_FLOW + "/#", EVENT_INFO_FLOW_CONSTANTS_ID);
    }

    // read-only handle to the native log database, opened lazily
    private SQLiteDatabase mSqliteDb = null;

    /**
     * called when contentProvider created
     *
     * @return true
     */
    public boolean onCreate() {
        // Nothing is opened here; the database is opened on the first query instead.
        return true;
    }

    /**
     * query function
     *
     * @param uri
     *            input uri
     * @param projection
     *            projection
     * @param selection
     *            selection
     * @param selectionArgs
     *            args
     * @param sortOrder
     *            null
     * @return Cursor
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // return if the database cannot be opened
        if (!isOpenDb()) {
            Log.e(TAG, "cannot open db, maybe db is not exist or unauthorized");
            // A database that is missing or cannot be opened gives the caller a null cursor, not
            // an exception.
            return null;
        }
        // This check runs before the URI is matched, so rejected parameters return null even for
        // an unknown URI. projection, selection and sortOrder are never placed into the SQL in any
        // branch.
        if (!SqlInjectionDetector.isSafeParameter(projection, selection)) {
            Log.i(TAG, "!SQLInjectionDetector.isSafeParameter");
            return null;
        }

        String query = null;
        // queryArgs stays null for the unfiltered query, which has no "?" placeholders.
        String[] queryArgs = null;
        switch (URI_MATCHER.match(uri)) {
            case EVENT_INFO_FLOW_CONSTANTS:
                if (selectionArgs == null) {
                    // With no selectionArgs, every row of event_info_flow is returned, with no
                    // join and no limit.
                    query = "select * from " + TABLE_NAME_EVENT_INFO_FLOW;
                } else if (selectionArgs.length != SELECTION_ARGS) {
                    // For example, an array of length 1 or 3 is rejected here with a null result.
                    Log.e(TAG, "selectionArgs is invalid");
                    return null;
                } else {
                    // the event id prefix is bound as a parameter
                    queryArgs = new String[] {selectionArgs[0] + "%"};
                    // The two branches differ in schema: the newer one also joins event_version
                    // and drops rows whose VERSION_NAME contains "-BD".
                    if (!CommonUtils.isSupportNewVersion()) {
                        // Only the event-ID prefix is bound as "?". For example, "909030" becomes
                        // "909030%" and matches every ID starting with it. The time bound is a
                        // computed long, inlined as a number.
                        query = "select event_info.EVENT_ID,event_info.EXTRA," + "event_info_flow.OCCURRENCE_TIME from "
                                + "event_info_flow left join event_info" + " where event_info_flow.EVENT_PID"
                                + " = event_info._ID and event_info.EVENT_ID like ?"
                                + " and " + "event_info_flow.OCCURRENCE_TIME > "
                                + (stringToTimeMillis(selectionArgs[1], FORMAT_TIME) / TIME_ADAPT)
                                + " LIMIT " + QUERY_LIMIT;
                    } else {
                        query = "select event_info.EVENT_ID,event_info.EXTRA,"
                                + "event_info_flow.OCCURRENCE_TIME," + "event_version.VERSION_NAME" + " from "
                                + "event_info_flow" + " left join" + " event_info on "
                                + "event_info_flow.EVENT_PID = event_info._ID" + " left join"
                                + " event_version on event_info.version_id = event_version._ID"
                                + " where event_info.EVENT_ID" + " like ?"
                                + " and event_version.VERSION_NAME"
                                + " not like '%-BD%' and event_info_flow" + ".OCCURRENCE_TIME > "
                                + stringToTimeMillis(selectionArgs[1], FORMAT_TIME) / TIME_ADAPT
                                + " LIMIT " + QUERY_LIMIT;
                    }
                }
                break;
            default:
                // Any URI other than the bare table path ends here, including the "/#" item form.
                throw new IllegalArgumentException("Unknown URI" + uri);
        }

        Cursor query1 = null;
        // The rawQuery call holds the same LOCK object that LogInfoDBHelper exposes, and the
        // cursor is returned from inside the block.
        synchronized (LogInfoDBHelper.LOCK) {
            query1 = mSqliteDb.rawQuery(query, queryArgs);
            // Registering the notification URI lets observers of this URI be told of changes; it
            // is skipped when there is no context.
            if (query1 != null && getContext() != null) {
                query1.setNotificationUri(getContext().getContentResolver(), uri);
            }
            return query1;
        }
    }

    /**
     * insert
     *
     * @param uri
     *            inset uri
     * @param values
     *            content value
     * @return null
     */
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are not supported: insert always returns null, and update and delete below always
        // return 0.
        return null;
    }

    /**
     * update
     *
     * @param uri
     *            update uri
     * @param values
     *            content value
     * @param selection
     *            selection
     * @param selectionArgs
     *            args
     * @return int
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * delete
     *
     * @param uri
     *            input uri
     * @param selection
     *            selection
     * @param selectionArgs
     *            args
     * @return int
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * open the native log database read-only
     *
     * @return true is open successfully, false is other
     */
    private boolean isOpenDb() {
        // A handle that is already open is reused, so the file is checked and opened only once per
        // provider instance.
        if (mSqliteDb != null) {
            return true;
        }

        File file = new File(NATIVE_DATABASE_PATH);
        // If the file is missing, no open is attempted and query returns null.
        if (!file.exists()) {
            Log.e(TAG, "database not exists");
            return false;
        }
        try {
            // The database is opened with OPEN_READONLY, so this handle cannot modify the log
            // database.
            mSqliteDb = SQLiteDatabase.openDatabase(NATIVE_DATABASE_PATH, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException ex) {
            Log.e(TAG, "database cannot opened,"
                + " maybe donnot have " + "authority to read file");
            return false;
        } catch (IllegalStateException ex) {
            Log.e(TAG, "IllegalStateException happens.");
            return false;
        } catch (Exception ex) {
            Log.e(TAG, "SQLiteDatabase openDatabase Exception");
            return false;
        }
        // Any failure path leaves mSqliteDb null, so the next query tries to open it again.
        if (mSqliteDb == null) {
            Log.e(TAG, "mSqliteDb is null");
            return false;
        }
        return true;
    }

    /**
     * 字符串时间转换为long
     *
     * @param time
     *            时间参数
     * @param type
     *            格式化的类型
     * @return 转换后的long类型
     */
    private long stringToTimeMillis(String time, String type) {
        // A new formatter is built on each call with the default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(type, Locale.getDefault());
        Date date;
        // If parsing fails, this method returns 0, which makes the OCCURRENCE_TIME filter "> 0".
        long millis = 0;
        try {
            date = simpleDateFormat.parse(time);
            millis = date.getTime();
        } catch (ParseException e) {
            Log.e(TAG, "stringToTimeMillis throw exception.");
        }
        return millis;
    }

    /**
     * getType
     *
     * @param uri
     *            input uri
     * @return type
     */
    @Override
    public String getType(Uri uri) {
        // Both registered patterns resolve here, while any other URI throws, just as in query.
        switch (URI_MATCHER.match(uri)) {
            case EVENT_INFO_FLOW_CONSTANTS:
                return getCollectionType();
            case EVENT_INFO_FLOW_CONSTANTS_ID:
                return getInstanceType();
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
    }

    /**
     * 返回集合MIME类型
     *
     * @return 类型的字符串
     */
    private String getCollectionType() {
        return CONTENT_TYPE;
    }

    /**
     * 获取实例的MIME类型
     *
     * @return 返回类型的字符串
     */
    private String getInstanceType() {
        return CONTENT_TYPE_ITEM;
    }
}
