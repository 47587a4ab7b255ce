/*
 * Checks call-microphone health from two SQLite databases. The static path opens the log database
 * at a fixed path and reads the extra column of rows for one event id seen in the last day. It
 * reports damage when any extra text holds a nonzero MIC_ERR value under two nested JSON keys.
 * Each instance takes a helper database from ChrCheck in its constructor and counts matching rows
 * in a named table. endDetection closes that database once counting is done.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detect whether the call mic stem has too many mic stem report
 *
 */
public class MicStemDetection {
    private static final int CONVERSION_MULTIPLE = 1000;
    private static final String COLUMN_NAME_EVENT_TYPE = "EVENTTYPE";
    private static final String COLUMN_NAME_CALL_DURATION = "CallDuration";
    /**
     * One day in milliseconds; the query subtracts it from the current time and divides by
     * CONVERSION_MULTIPLE to get a cutoff in seconds, so a now of 1,700,000,000,000 ms gives
     * 1,699,913,600.
     */
    private static final int INTERVAL = 86400000;
    private static final int COLLECTION_DEFAULT_LENGTH = 10;
    private static final String COLUMN_NAME_EXTRA = "extra";
    private static final String MIC_ERR_ATTRIBUTE_STRING = "MIC_ERR";
    /**
     * The key wrapped in double quotes, used as a quick substring test so only likely matches are
     * parsed as JSON.
     */
    private static final String MIC_ERR_IDENTIFICATION_MARK = "\"MIC_ERR\"";
    private static final String HIFI_BSD3_0_HISIPARA = "HIFI_BSD3_0_HISIPARA";
    private static final String HIFI_BSD_DETECT_MIC_STEM_STRU = "HIFI_BSD_DETECT_MIC_STEM_STRU";
    private static final double MIC_STEM_THRESHOLD = 0.1;
    private static final String EVENT_TYPE_MIC_STEM_REPORT = "MIC_STEM_REPORT";
    private static final int DETECTION_DAYS = 3;
    private static final String DB_FULL_PATH = "/data/log/log.db";
    /**
     * Set once by the constructor and possibly null, which getItemCount treats as a count of zero.
     */
    private DbUtil mDb;
    private static final String TB_NAME_CALL = "Call";
    private static final String TB_NAME_BSD = "BSD";
    private static final String TAG = "MicStemDetection";

    /**
     * get detection instance
     *
     * @param chrId = chr id
     */
    public MicStemDetection(int chrId) {
        mDb = new ChrCheck(chrId).getOpenHwRepairHelperDb();
    }

    /**
     * Returns false when the database cannot open, the query gives no cursor or reading fails;
     * otherwise returns true at the first extra that passes both the mark test and the JSON check.
     */
    private static boolean isMicrophoneDamaged() {
        DbUtil openDb = new DbUtil(DB_FULL_PATH);
        if (!openDb.isOpenDb()) {
            return false;
        }
        String sql = "select * from event_info where event_id = 904200012 and last_occurrence_time > "
                + String.valueOf((System.currentTimeMillis() - INTERVAL) / CONVERSION_MULTIPLE);
        Cursor cursor = openDb.query(sql);
        if (cursor == null) {
            return false;
        }
        List<String> collection = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
        try {
            while (cursor.moveToNext()) {
                collection.add(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EXTRA)));
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "get extra fail");
            return false;
        } finally {
            // Runs on every exit path, including the early return, so the loop below works only on
            // the strings already copied out.
            cursor.close();
            openDb.closeDb();
        }
        for (String count : collection) {
            if (count.contains(MIC_ERR_IDENTIFICATION_MARK)) {
                if (isMicrophoneError(count)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Missing keys, malformed JSON or a non-integer value leave errCode at 0, so any parse failure
     * reads as no error; an object whose nested MIC_ERR is 2 returns true.
     */
    private static boolean isMicrophoneError(String result) {
        int errCode = 0;
        try {
            JSONObject json = new JSONObject(result);
            errCode = json.getJSONObject(HIFI_BSD3_0_HISIPARA).getJSONObject(HIFI_BSD_DETECT_MIC_STEM_STRU)
                    .getInt(MIC_ERR_ATTRIBUTE_STRING);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException occurred");
        }
        return errCode != 0;
    }

    /**
     * For the BSD table, counts rows whose column equals MIC_STEM_REPORT; for any other table,
     * counts rows whose integer column is positive, so values 0, 5 and 12 give 2. Returns 0 when
     * the database is null, the table is missing, or the cursor is null or empty. A read error
     * returns the count reached so far.
     */
    private int getItemCount(String sql, String tbName, String colName) {
        int count = 0;
        if (mDb == null || !mDb.isExistsTable(tbName)) {
            return 0;
        }
        Cursor cursor = mDb.query(sql);
        if (cursor == null) {
            Log.e(TAG, "read null from ProtocolTime!");
            return 0;
        }
        try {
            if (cursor.getCount() != 0) {
                if (tbName.equals(TB_NAME_BSD)) {
                    while (cursor.moveToNext()) {
                        String value = cursor.getString(cursor.getColumnIndex(colName));
                        if (value.equals(EVENT_TYPE_MIC_STEM_REPORT)) {
                            count++;
                        }
                    }
                } else {
                    while (cursor.moveToNext()) {
                        int value = cursor.getInt(cursor.getColumnIndex(colName));
                        if (value > 0) {
                            count++;
                        }
                    }
                }
                return count;
            } else {
                Log.e(TAG, "getCount is zero from ProtocolTime!");
            }
        } catch (SQLiteException exception) {
            Log.e(TAG, "read data from Cursor error!");
            return count;
        } finally {
            cursor.close();
        }
        return 0;
    }

    /**
     * Closes the detection database.
     */
    public void endDetection() {
        // The constructor may have left mDb null, so closing is skipped in that case.
        if (mDb != null) {
            mDb.closeDb();
        }
    }
}
