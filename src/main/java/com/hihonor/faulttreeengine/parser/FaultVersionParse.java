/*
 * Reads a version number from a log database through a singleton. The constructor queries the
 * event_version table for rows whose VERSION_NAME matches the device's trimmed system version and
 * keeps the highest non-zero _ID in static state. getFaultVersion reads that static value
 * directly, so it returns 0 unless getInstance has run and found such a row.
 */
package com.hihonor.faulttreeengine.parser;

import android.database.Cursor;
import android.database.SQLException;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.hwdetectrepair.commonbase.utils.DeviceInfo;

/**
 * Fault version parse
 */
public class FaultVersionParse {
    private static final String TAG = "FaultVersionParse";
    private static final String DB_PATH = "/data/log/log.db";
    /**
     * The version name is appended in single quotes, followed by SQL_ORDER.
     */
    private static final String SQL_VERSION = "select * from event_version where VERSION_NAME = ";
    private static final String ID_COLUMN = "_ID";
    private static final String SQL_ORDER = " ORDER BY _ID DESC";

    /**
     * Version id read from the log database, 0 while not yet found
     */
    private static int sLogDbVersion;

    /**
     * Check whether the version table exists: true-> existing version table false-> not existing version table
     */
    private static boolean sIsHasVersionTable = true;
    /**
     * Created lazily inside the synchronized getInstance, so the constructor, and with it the
     * query, runs only once.
     */
    private static FaultVersionParse sFaultVersionParse;

    private FaultVersionParse() {
        queryVersion();
    }

    /**
     * Single instance
     *
     * @return FaultVersionParse
     */
    public static synchronized FaultVersionParse getInstance() {
        if (sFaultVersionParse == null) {
            sFaultVersionParse = new FaultVersionParse();
        }
        return sFaultVersionParse;
    }

    /**
     * get Fault Version
     *
     * @return sLogDbVersion
     */
    public static int getFaultVersion() {
        return sLogDbVersion;
    }

    /**
     * Based on this version, query the logDB to obtain the final current version
     */
    private void queryVersion() {
        if (sLogDbVersion == 0 && sIsHasVersionTable) {
            DbUtil db = new DbUtil(DB_PATH);

            if (!db.isOpenDb()) {
                Log.e(TAG, "database path was not exist, open database failed.");
                return;
            }

            // Ordering by _ID descending makes the loop below take the highest non-zero _ID; for
            // example, rows 7 and 5 give 7.
            Cursor cursor = db.query(SQL_VERSION + "'" + DeviceInfo.getSystemVersionEx().trim() + "'" + SQL_ORDER);
            // A null cursor is treated as a missing version table, and the database is closed here
            // because the finally block below is not reached on this path.
            if (cursor == null) {
                sIsHasVersionTable = false;
                Log.e(TAG, "version cursor is null");
                db.closeDb();
                return;
            }

            try {
                int index = cursor.getColumnIndex(ID_COLUMN);
                // A result without an _ID column also clears the flag; this return still runs the
                // finally block, which closes the cursor and the database.
                if (index < 0) {
                    Log.e(TAG, "can't find");
                    sIsHasVersionTable = false;
                    return;
                }
                // Zero IDs are skipped, so if every row is 0 or no row matches, the version stays
                // 0.
                while (cursor.moveToNext()) {
                    sLogDbVersion = cursor.getInt(index);
                    if (sLogDbVersion != 0) {
                        sIsHasVersionTable = true;
                        return;
                    }
                }
            } catch (SQLException e) {
                // A SQLException is logged and the version keeps the last value read.
                Log.e(TAG, "queryVersion error!");
            } finally {
                cursor.close();
                db.closeDb();
            }
        }
    }
}
