/*
 * Copies the EVENTTYPE, ErrorCode, SIM_Index and Data_RAT columns of a cursor's current row into a
 * value object with getters.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.SQLException;

/**
 * Bsd Record.
 *
 */
public class BsdRecord {
    private static final String EVENT_TYPE = "EVENTTYPE";
    private static final String ERROR_CODE = "ErrorCode";
    private static final String SIM_INDEX = "SIM_Index";
    private static final String DATA_RAT = "Data_RAT";
    private String mEventType;
    private int mErrorCode;
    private int mSimIndex;
    private String mDataRat;

    /**
     * A null cursor leaves every field at its default, which is null for the strings and zero for
     * the ints. The cursor must already be positioned on a row. Read failures surface as the
     * declared exceptions, which BsdHandler catches row by row.
     */
    public BsdRecord(Cursor cursor) throws SQLException, IllegalStateException {
        if (cursor == null) {
            return;
        }
        mEventType = cursor.getString(cursor.getColumnIndex(EVENT_TYPE));
        mErrorCode = cursor.getInt(cursor.getColumnIndex(ERROR_CODE));
        mSimIndex = cursor.getInt(cursor.getColumnIndex(SIM_INDEX));
        mDataRat = cursor.getString(cursor.getColumnIndex(DATA_RAT));
    }

    public String getEventType() {
        return mEventType;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getSimIndex() {
        return mSimIndex;
    }

    public String getDataRat() {
        return mDataRat;
    }
}
