package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.SQLException;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * description data info of call table
 */
public class CallRecord {
    private static final String TAG = "CallRecord";
    private String mCallType;
    /**
     * Kept as the raw string from the table, with no parsing or format check.
     */
    private String mTimeStamp;
    private int mSimIndex;
    private int mDisconnectCause;
    private int mErrorType;
    private int mCallDuration;

    /**
     * constructor of CallRecord
     *
     * @param cursor cursor of call table
     * @throws SQLException query db error
     * @throws IllegalStateException cursor error
     */
    public CallRecord(Cursor cursor) throws SQLException, IllegalStateException{
        // A null cursor leaves every field at its default: null strings and zero ints, so callers
        // cannot tell an empty record from a real row with zeros.
        if (cursor == null) {
            return;
        }
        // Reads the cursor's current row only; the caller positions the cursor and owns closing
        // it.
        try {
            mCallType = cursor.getString(cursor.getColumnIndex("CallType"));
            mTimeStamp = cursor.getString(cursor.getColumnIndex("TimeStamp"));
            mSimIndex = cursor.getInt(cursor.getColumnIndex("SIM_Index"));
            mDisconnectCause = cursor.getInt(cursor.getColumnIndex("DisconnectCause"));
            mErrorType = cursor.getInt(cursor.getColumnIndex("ErrorType"));
            mCallDuration = cursor.getInt(cursor.getColumnIndex("CallDuration"));
        } catch (SQLException e) {
            Log.e(TAG, "cursor error!");
        }
    }

    /**
     * to get mCallType
     *
     * @return mCallType
     */
    public String getCallType() {
        return mCallType;
    }

    /**
     * to get mTimeStamp
     *
     * @return mTimeStamp
     */
    public String getTimeStamp() {
        return mTimeStamp;
    }

    /**
     * to set mTimeStamp
     *
     * @param timeStamp mTimeStamp
     */
    public void setTimeStamp(String timeStamp) {
        this.mTimeStamp = timeStamp;
    }

    /**
     * to get mSimIndex
     *
     * @return mSimIndex
     */
    public int getSimIndex() {
        return mSimIndex;
    }

    /**
     * to get mDisconnectCause
     *
     * @return mDisconnectCause
     */
    public int getDisconnectCause() {
        return mDisconnectCause;
    }

    @Override
    public String toString() {
        return "CallRecord{"
                + "mCallType='" + mCallType + '\''
                + ", mTimeStamp='" + mTimeStamp + '\''
                + ", mSimIndex=" + mSimIndex
                + ", mDisconnectCause=" + mDisconnectCause
                + ", mErrorType=" + mErrorType
                + ", mCallDuration=" + mCallDuration
                + '}';
    }
}
