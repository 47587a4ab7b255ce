package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.SQLException;

/**
 * ChrErrorRecord
 *
 */
public class ChrErrorRecord {
    /*
     * eventType
     */
    private String mEventType;

    /*
     * timeStamp
     */
    private String mTimeStamp;

    /*
     * the index of sim card
     */
    private int mSimIndex;

    /*
     * errorType
     */
    private int mErrorType;

    /*
     * errorCode
     */
    private int mErrorCode;

    /*
     * mcc
     */
    private String mMcc;

    /*
     * mnc
     */
    private String mMnc;

    /**
     * construct function
     * @param cursor from db by query
     */
    public ChrErrorRecord(Cursor cursor) throws SQLException, IllegalStateException {
        // A null cursor leaves every field at its default: strings null, ints 0.
        if (cursor == null) {
            return;
        }

        // Reads only the row the cursor is on now, so the caller must position it first. Column
        // names are matched exactly as written here.
        mEventType = cursor.getString(cursor.getColumnIndex("EVENTTYPE"));
        mTimeStamp = cursor.getString(cursor.getColumnIndex("TimeStamp"));
        mSimIndex = cursor.getInt(cursor.getColumnIndex("SIM_Index"));
        mErrorCode = cursor.getInt(cursor.getColumnIndex("ErrorCode"));
        mErrorType = cursor.getInt(cursor.getColumnIndex("ErrorType"));
        mMcc = cursor.getString(cursor.getColumnIndex("MCC"));
        mMnc = cursor.getString(cursor.getColumnIndex("MNC"));
    }

    /**
     * getEventType
     * @return mEventType
     */
    public String getEventType() {
        return mEventType;
    }

    /**
     * getTimeStamp
     * @return mTimeStamp
     */
    public String getTimeStamp() {
        return mTimeStamp;
    }

    /**
     * getSimIndex
     * @return mSimIndex, the index of sim card
     */
    public int getSimIndex() {
        return mSimIndex;
    }

    /**
     * getErrorCode
     * @return mErrorCode
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * getErrorType
     * @return mErrorType
     */
    public int getErrorType() {
        return mErrorType;
    }

    /**
     * getMcc
     * @return mMcc
     */
    public String getMcc() {
        return mMcc;
    }

    /**
     * getMnc
     * @return mMnc
     */
    public String getMnc() {
        return mMnc;
    }

    /**
     * method to string
     * @return ErrorRecord
     */
    @Override
    public String toString() {
        return "ChrErrorRecord{" + "mEventType='" + mEventType + '\'' + ", mTimeStamp='" + mTimeStamp
                + '\'' + ", mMcc='" + mMcc + '\'' + ", mMnc='" + mMnc + '\'' + ", mSimIndex=" + mSimIndex
                + ", mErrorCode=" + mErrorCode + ", mErrorType=" + mErrorType + '}';
    }
}
