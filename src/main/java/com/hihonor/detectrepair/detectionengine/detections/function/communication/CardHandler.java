/*
 * Loads rows of the Card table from the repair helper database into CardRecord objects, newest
 * first, keeping only rows whose StartTime is at or after a computed start stamp. The constructor
 * opens the database; either handle method checks that the table exists, asks ChrUtil for a start
 * stamp in yyyyMMddHHmmss form, then queries and closes the database. Callers then read the
 * gathered list through getRecords.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.SQLException;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * description CardHandler operator db info of card table
 */
public class CardHandler {
    /**
     * StartTime is compared as text, which orders correctly because fixed-width yyyyMMddHHmmss
     * digit strings sort the same as the times they encode.
     */
    private static final String SQL_SELECT_ALL = "select * from Card where StartTime >= ? order"
            + " by StartTime Desc";

    private static final String SQL_SELECT_START_TIME = "select StartTime from Card order by"
            + " StartTime Desc";

    private static final String TABLE_CARD = "Card";

    private static final String TAG = "CardHandler";

    private static final int INITIAL_LIST_VALUE = 16;

    private DbUtil mCardDb;
    private List<CardRecord> mCardRecords = new ArrayList<>(INITIAL_LIST_VALUE);

    private CardHandler() {
        mCardDb = ChrUtil.openHwRepairHelperDb();
    }

    /**
     * public method getInstance
     *
     * @return CardHandler
     */
    public static CardHandler getInstance() {
        // Each call builds a new instance, so every caller gets its own record list and database
        // handle.
        return new CardHandler();
    }

    /**
     * to handle cards  from the set number of days
     *
     * @param days number of days
     * @return CardHandler
     */
    public CardHandler handleCardRecords(int days) {
        // On a missing database or table the list stays empty and the caller still gets this
        // instance.
        if (!isCardDbExist()) {
            return this;
        }
        String startTimeStamp = ChrUtil.getStartTimeStamp(mCardDb,
                SQL_SELECT_START_TIME, days, "yyyyMMddHHmmss");
        queryCardDb(null, startTimeStamp);
        return this;
    }

    /**
     * to handle cards  from the set number of days
     *
     * @param days days from now
     * @return CardHandler
     */
    public CardHandler handleCardRecordsFromCurrentTime(int days) {
        if (!isCardDbExist()) {
            return this;
        }
        String startTimeStamp = ChrUtil.getStartFromCurrent(mCardDb,
                SQL_SELECT_START_TIME, days, "yyyyMMddHHmmss");
        queryCardDb(null, startTimeStamp);
        return this;
    }

    /**
     * The cursor argument only serves as a local variable; both callers pass null.
     */
    private void queryCardDb(Cursor cursor, String startTimeStamp) {
        try {
            cursor = mCardDb.query(SQL_SELECT_ALL, new String[]{startTimeStamp});
            while (cursor != null && cursor.moveToNext()) {
                mCardRecords.add(new CardRecord(cursor));
            }
        } catch (SQLException | IllegalStateException e) {
            Log.e(TAG, "cursor error! " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The database is closed after every query, whether it succeeded or failed.
            mCardDb.closeDb();
        }
    }

    private boolean isCardDbExist() {
        if (mCardDb == null) {
            Log.e(TAG, "mCardDb not available");
            return false;
        }
        if (!mCardDb.isExistsTable(TABLE_CARD)) {
            Log.e(TAG, "table " + TABLE_CARD + " not exists");
            // Closed here because no query will follow.
            mCardDb.closeDb();
            return false;
        }
        return true;
    }

    public List<CardRecord> getRecords() {
        return mCardRecords;
    }
}
