package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.SQLException;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * description data info of card table
 */
public class CardRecord {
    private static final String TAG = "CardRecord";
    private int mCardIndex;
    private int mIccid;
    private String mHplmn;
    private String mStartTime;

    /**
     * constructor method of CardRecord
     *
     * @param cursor cursor of card table
     * @throws SQLException query db error
     * @throws IllegalStateException cursor error
     */
    public CardRecord(Cursor cursor) throws SQLException, IllegalStateException {
        // A null cursor leaves the record with zero ints and null strings.
        if (cursor == null) {
            return;
        }
        // Reads the row the cursor is currently on; advancing and closing it are the caller's job.
        try {
            mCardIndex = cursor.getInt(cursor.getColumnIndex("CardIndex"));
            mIccid = cursor.getInt(cursor.getColumnIndex("Iccid"));
            mHplmn = cursor.getString(cursor.getColumnIndex("Hplmn"));
            mStartTime = cursor.getString(cursor.getColumnIndex("StartTime"));
        } catch (SQLException e) {
            Log.e(TAG, "cursor error!");
        }
    }

    /**
     * to get mCardIndex
     *
     * @return mCardIndex
     */
    public int getCardIndex() {
        return mCardIndex;
    }

    /**
     * to get mIccid
     *
     * @return mIccid
     */
    public int getIccid() {
        return mIccid;
    }

    /**
     * to get mHplmn
     *
     * @return mHplmn
     */
    public String getHplmn() {
        return mHplmn;
    }

    /**
     * to get mStartTime
     *
     * @return mStartTime
     */
    public String getStartTime() {
        return mStartTime;
    }

    @Override
    public String toString() {
        return "CardRecord{"
                + "mStartTime='" + mStartTime + '\''
                + ", mCardIndex=" + mCardIndex
                + '}';
    }
}
