/*
 * Reads the fault-tree version for the current system build from an on-device log database and
 * caches it in static fields. The first getInstance call creates the singleton, and its
 * constructor runs the query once; getFaultVersion then returns the cached value, or 0 if no query
 * has run or nothing was found.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;

/**
 * FaultVersionParse
 */
public class FaultVersionParse {
    private static final String TAG = "FaultVersionParse";
    private static final String SQL_VERSION = "select * from event_version where VERSION_NAME = ";
    private static final String ID_COLUMN = "_ID";
    private static final String SQL_ORDER = " ORDER BY _ID DESC";
    private static final String DB_PATH = "/data/log/log.db";
    /**
     * Zero means no version known yet; queryVersion runs only while this is zero.
     */
    private static int sLogDbVersion;
    /**
     * Set to false when the query returns no cursor or the _ID column is missing, which makes
     * later queryVersion calls return immediately.
     */
    private static boolean sIsHasVersionTable = true;
    private static FaultVersionParse sFaultVersionParse;

    private FaultVersionParse() {
        queryVersion();
    }

    /**
     * Instantiates a global entry instance
     */
    public static synchronized FaultVersionParse getInstance() {
        if (sFaultVersionParse == null) {
            sFaultVersionParse = new FaultVersionParse();
        }
        return sFaultVersionParse;
    }

    /**
     * Returns the fault tree version
     */
    public static int getFaultVersion() {
        return sLogDbVersion;
    }

    private void queryVersion() {
        if (sLogDbVersion != 0 || !sIsHasVersionTable) {
            return;
        }

        // query from the database
        DbUtil dbUtil = new DbUtil(DB_PATH);
        if (!dbUtil.isOpenDb()) {
            Log.e(TAG, "database path was not exist, open database failed.");
            return;
        }
        // Rows whose VERSION_NAME equals the trimmed system version, with the value SQL-escaped,
        // newest _ID first, so the first non-zero _ID found is the largest one.
        Cursor cursor = dbUtil.query(SQL_VERSION
                + DatabaseUtils.sqlEscapeString(DeviceInfo.getSystemVersionEx().trim())
                + SQL_ORDER);
        if (cursor == null) {
            sIsHasVersionTable = false;
            Log.e(TAG, "version cursor is null");
            dbUtil.closeDb();
            return;
        }

        // Save query results
        try {
            int idIndex = cursor.getColumnIndex(ID_COLUMN);
            if (idIndex >= 0) {
                while (cursor.moveToNext()) {
                    // Rows whose _ID is 0 are passed over; if every row is 0 or there are no rows,
                    // the version stays 0.
                    sLogDbVersion = cursor.getInt(idIndex);
                    if (sLogDbVersion != 0) {
                        sIsHasVersionTable = true;
                        break;
                    }
                }
            } else {
                Log.e(TAG, "can't find");
                sIsHasVersionTable = false;
            }
        } catch (SQLException e) {
            Log.e(TAG, "queryVersion error!");
        } finally {
            // Cursor and database are closed on every path after a cursor was obtained, including
            // when a SQLException is caught.
            cursor.close();
            dbUtil.closeDb();
        }
    }
}
