/*
 * Serves read-only queries over a log database opened from a fixed file path, exposing the
 * event_info_flow table through a content URI. query opens the database lazily through isOpenDb,
 * which caches the handle in mSQLiteDb for later calls. It then screens projection and selection
 * with SqlInjectionDetector. With no selection arguments it returns the whole table; with two it
 * joins event_info and event_version to return events whose id starts with a prefix and that
 * occurred after a given time. Queries run under LogInfoDBHelper.LOCK, the same monitor
 * LogServiceContentProvider takes, and insert, update and delete change nothing.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class EventInfoFlowContentProvider extends ContentProvider {
    private static final String AUTHORITY = "com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.provider."
                                            + "EventInfoFlowContentProvider";
    private static final String NATIVE_DATABASE_PATH = "data/log/log.db";
    private static final String TABLE_NAME_EVENT_INFO_FLOW = "event_info_flow";
    private static final String CONTENT_TYPE_ITEM =
        "vnd.android.cursor.item/com.huawei.lcagent.EventInfoFlowContentProvider";
    private static final String CONTENT_TYPE = "vnd.android.cursor.dir/com.huawei.lcagent.EventInfoFlowContentProvider";

    /**
     * Caps the joined query at 1000 rows; the whole-table query has no cap.
     */
    private static final int QUERY_LIMIT = 1000;
    /**
     * Divisor that turns the milliseconds from stringToTimeMillis into seconds before the
     * comparison with OCCURRENCE_TIME.
     */
    private static final int TIME_ADAPT = 1000;
    private static final String FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String TAG = "EventInfoFlowContentProvider";
    private static final int EVENT_INFO_FLOW_CONSTANTS = 1;
    private static final int EVENT_INFO_FLOW_CONSTANTS_ID = 2;
    private static final UriMatcher URI_MATCHER;

    /**
     * The joined query expects exactly two arguments: index 0 is the event id prefix and index 1
     * is a time text in FORMAT_TIME.
     */
    private static final int SELECTION_ARGS = 2;
    private SQLiteDatabase mSQLiteDb = null;

    static {
        URI_MATCHER = new UriMatcher(-1);
        URI_MATCHER.addURI(AUTHORITY, "event_info_flow", EVENT_INFO_FLOW_CONSTANTS);
        URI_MATCHER.addURI(AUTHORITY, "event_info_flow/#", EVENT_INFO_FLOW_CONSTANTS_ID);
    }

    @Override
    public boolean onCreate() {
        // The database is opened on the first query in isOpenDb, not here, so creation succeeds
        // even when the file is absent or unreadable.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // When opening fails mSQLiteDb stays null, so the next query tries to open the file again.
        if (!isOpenDb()) {
            Log.e(TAG, "cannot open db, maybe db is not exist or unauthorized");
            return null;
        }
        if (!SqlInjectionDetector.isSafeParameter(projection, selection)) {
            return null;
        }
        Cursor cursor = null;
        String sql;
        String[] queryArgs = null;
        switch (URI_MATCHER.match(uri)) {
            case EVENT_INFO_FLOW_CONSTANTS:
                if (selectionArgs == null) {
                    sql = "select * from " + TABLE_NAME_EVENT_INFO_FLOW;
                } else {
                    if (selectionArgs.length != SELECTION_ARGS) {
                        Log.e(TAG, "selectionArgs is invalid");
                        sql = null;
                        break;
                    }
                    // Worked: args {"ABC", time text} bind EVENT_ID like "ABC%", and a time
                    // parsing to 1,500,000,000,000 ms becomes "> 1500000000". Only the prefix is a
                    // bound argument; the cutoff is concatenated as a number. Because the where
                    // clause tests event_info and event_version columns, flow rows with no
                    // matching event or version drop out despite the left joins, and versions
                    // containing "-BD" are excluded.
                    sql =
                        "select event_info.EVENT_ID,event_info.EXTRA,event_info_flow.OCCURRENCE_TIME,event_version"
                        + ".VERSION_NAME"
                        + " from event_info_flow"
                        + " left join event_info on event_info_flow.EVENT_PID = event_info._ID"
                        + " left join event_version on event_info.version_id = event_version._ID"
                        + " where event_info.EVENT_ID like ?"
                        + " and event_version.VERSION_NAME not like '%-BD%'"
                        + " and event_info_flow.OCCURRENCE_TIME > "
                        + (stringToTimeMillis(selectionArgs[1], FORMAT_TIME) / TIME_ADAPT) + " LIMIT "
                        + QUERY_LIMIT;
                    // event id prefix is bound as an argument instead of being concatenated
                    queryArgs = new String[] {selectionArgs[0] + "%"};
                }
                break;
            // Only the collection URI is served; an event_info_flow/# URI also lands here and
            // throws.
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
        // The shared lock keeps this read from interleaving with writes that
        // LogServiceContentProvider makes under the same monitor.
        synchronized (LogInfoDBHelper.LOCK) {
            cursor = mSQLiteDb.rawQuery(sql, queryArgs);
            if ((cursor != null) && (getContext() != null)) {
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        }
        return cursor;
    }

    /**
     * Returns true at once when a handle is cached. Otherwise it opens the file read-only only if
     * it exists, and each exception path returns false with mSQLiteDb left null.
     */
    private boolean isOpenDb() {
        File logDbFile;
        if (mSQLiteDb != null) {
            return true;
        }
        logDbFile = new File(NATIVE_DATABASE_PATH);
        if (logDbFile.exists()) {
            try {
                mSQLiteDb = SQLiteDatabase.openDatabase(NATIVE_DATABASE_PATH, null, SQLiteDatabase.OPEN_READONLY);
            } catch (android.database.sqlite.SQLiteException sqlException) {
                Log.e(TAG, "database cannot opened, maybe donnot have authority to read file");
                return false;
            } catch (IllegalStateException e) {
                Log.e(TAG, "IllegalStateException happens.");
                return false;
            } catch (Exception e) {
                Log.e(TAG, "SQLiteDatabase openDatabase Exception");
                return false;
            }
            if (mSQLiteDb == null) {
                Log.e(TAG, "mSQLiteDb is null");
                return false;
            }
            return true;
        } else {
            return false;
        }
    }
    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case EVENT_INFO_FLOW_CONSTANTS:
                return getCollectionType();
            case EVENT_INFO_FLOW_CONSTANTS_ID:
                return getInstanceType();
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Parses the text with the given pattern in the default locale. On ParseException it returns
     * 0, so the cutoff becomes 0 and the time filter keeps every row with a positive time.
     */
    private long stringToTimeMillis(String time, String format) {
        long timeMillis = 0L;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        try {
            timeMillis = simpleDateFormat.parse(time).getTime();
        } catch (ParseException e) {
            Log.e(TAG, "stringToTimeMillis throw exception.");
        }
        return timeMillis;
    }

    // return vnd.android.cursor.dir/...的常量
    private String getCollectionType() {
        return CONTENT_TYPE;
    }

    // return vnd.android.cursor.item/...的常量
    private String getInstanceType() {
        return CONTENT_TYPE_ITEM;
    }
}
