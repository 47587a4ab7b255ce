/*
 * Holds one ProtocolTime row read at the cursor's current position and collapses its per-radio
 * signal-grid times into 2G, 3G and 4G totals. The constructor chooses between two column layouts
 * by probing for the TimeGsmLevel0 column. One of two setters then copies the same set of fields
 * from whichever naming the table uses. ProtocolTimeHandler builds one record per row and reads
 * only the totals, start time, slot, screen-on time and out-of-service times.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.SQLException;

/**
 * protocol time record
 *
 */
public class ProtocolTimeRecord {
    /**
     * Value that Cursor.getColumnIndex returns for a column the cursor does not have.
     */
    private static final int COLUMN_INDEX_ERROR = -1;
    private String mStartTime;
    private int mTimeAbnormalOos;
    private int mCardIndex;
    private int mTimeNormalOos;
    private int mTimeCdmaGrid0;
    private int mTimeCdmaGrid1;
    private int mTimeCdmaGrid2;
    private int mTimeCdmaGridOther;
    private int mTimeWcdmaGrid0;
    private int mTimeWcdmaGrid1;
    private int mTimeWcdmaGrid2;
    private int mTimeWcdmaGridOther;
    private int mTimeTdsGrid0;
    private int mTimeTdsGrid1;
    private int mTimeTdsGrid2;
    private int mTimeTdsGridOther;
    private int mTimeGsmGrid0;
    private int mTimeGsmGrid1;
    private int mTimeGsmGrid2;
    private int mTimeGsmGridOther;
    private int mTimeHdrGrid0;
    private int mTimeHdrGrid1;
    private int mTimeHdrGrid2;
    private int mTimeHdrGridOther;
    private int mTimeLteGrid0;
    private int mTimeLteGrid1;
    private int mTimeLteGrid2;
    private int mTimeLteGridOther;
    private int mTimeScreenOn;

    /**
     * @param cursor database search cursor
     * @throws SQLException          cursor query
     * @throws IllegalStateException cursor state
     */
    public ProtocolTimeRecord(Cursor cursor) throws SQLException, IllegalStateException {
        // A null cursor leaves every field at its default: a null start time, which
        // getDailyRecords skips, and zero times, which add nothing to sums. Otherwise the cursor
        // must already point at a row. Exceptions from the cursor propagate to the caller, and in
        // ProtocolTimeHandler they end the loading loop.
        if (cursor == null) {
            return;
        }
        // Presence of TimeGsmLevel0 selects the older Level naming, and any table without it is
        // read with the SigGrid names, so the other radio columns are never probed one by one.
        boolean isOld = cursor.getColumnIndex("TimeGsmLevel0") != COLUMN_INDEX_ERROR;
        if (isOld) {
            setParametersByOld(cursor);
        } else {
            setParametersByNew(cursor);
        }
    }

    /**
     * Reads the older layout, where buckets 0 to 2 and the Other bucket of every radio all use
     * Level names.
     */
    private void setParametersByOld(Cursor cursor) throws SQLException, IllegalStateException {
        mStartTime = cursor.getString(cursor.getColumnIndex("StartTime"));
        mTimeScreenOn = cursor.getInt(cursor.getColumnIndex("TimeScreenOn"));
        mCardIndex = cursor.getInt(cursor.getColumnIndex("CardIndex"));
        mTimeAbnormalOos = cursor.getInt(cursor.getColumnIndex("TimeAbnormalOos"));
        mTimeNormalOos = cursor.getInt(cursor.getColumnIndex("TimeNormalOos"));
        // These two column names follow the same Level naming as the other old-layout columns.
        mTimeCdmaGrid0 = cursor.getInt(cursor.getColumnIndex("TimeCdmaLevel0"));
        mTimeCdmaGrid1 = cursor.getInt(cursor.getColumnIndex("TimeCdmaLevel1"));
        mTimeCdmaGrid2 = cursor.getInt(cursor.getColumnIndex("TimeCdmaLevel2"));
        mTimeCdmaGridOther = cursor.getInt(cursor.getColumnIndex("TimeCdmaLevelOther"));
        mTimeWcdmaGrid0 = cursor.getInt(cursor.getColumnIndex("TimeWcdmaLevel0"));
        mTimeWcdmaGrid1 = cursor.getInt(cursor.getColumnIndex("TimeWcdmaLevel1"));
        mTimeWcdmaGrid2 = cursor.getInt(cursor.getColumnIndex("TimeWcdmaLevel2"));
        mTimeWcdmaGridOther = cursor.getInt(cursor.getColumnIndex("TimeWcdmaLevelOther"));
        mTimeTdsGrid0 = cursor.getInt(cursor.getColumnIndex("TimeTdsLevel0"));
        mTimeTdsGrid1 = cursor.getInt(cursor.getColumnIndex("TimeTdsLevel1"));
        mTimeTdsGrid2 = cursor.getInt(cursor.getColumnIndex("TimeTdsLevel2"));
        mTimeTdsGridOther = cursor.getInt(cursor.getColumnIndex("TimeTdsLevelOther"));
        mTimeGsmGrid0 = cursor.getInt(cursor.getColumnIndex("TimeGsmLevel0"));
        mTimeGsmGrid1 = cursor.getInt(cursor.getColumnIndex("TimeGsmLevel1"));
        mTimeGsmGrid2 = cursor.getInt(cursor.getColumnIndex("TimeGsmLevel2"));
        mTimeGsmGridOther = cursor.getInt(cursor.getColumnIndex("TimeGsmLevelOther"));
        mTimeHdrGrid0 = cursor.getInt(cursor.getColumnIndex("TimeHdrLevel0"));
        mTimeHdrGrid1 = cursor.getInt(cursor.getColumnIndex("TimeHdrLevel1"));
        mTimeHdrGrid2 = cursor.getInt(cursor.getColumnIndex("TimeHdrLevel2"));
        mTimeHdrGridOther = cursor.getInt(cursor.getColumnIndex("TimeHdrLevelOther"));
        mTimeLteGrid0 = cursor.getInt(cursor.getColumnIndex("TimeLteLevel0"));
        mTimeLteGrid1 = cursor.getInt(cursor.getColumnIndex("TimeLteLevel1"));
        mTimeLteGrid2 = cursor.getInt(cursor.getColumnIndex("TimeLteLevel2"));
        mTimeLteGridOther = cursor.getInt(cursor.getColumnIndex("TimeLteLevelOther"));
    }

    /**
     * StartTime, TimeScreenOn, CardIndex and both out-of-service times are read by the same names
     * as in setParametersByOld; only the grid buckets differ.
     */
    private void setParametersByNew(Cursor cursor) throws SQLException, IllegalStateException {
        mStartTime = cursor.getString(cursor.getColumnIndex("StartTime"));
        mTimeScreenOn = cursor.getInt(cursor.getColumnIndex("TimeScreenOn"));
        mCardIndex = cursor.getInt(cursor.getColumnIndex("CardIndex"));
        mTimeAbnormalOos = cursor.getInt(cursor.getColumnIndex("TimeAbnormalOos"));
        mTimeNormalOos = cursor.getInt(cursor.getColumnIndex("TimeNormalOos"));
        mTimeCdmaGrid0 = cursor.getInt(cursor.getColumnIndex("TimeCdmaSigGrid0"));
        mTimeCdmaGrid1 = cursor.getInt(cursor.getColumnIndex("TimeCdmaSigGrid1"));
        // fall back to the TimeCdmaSigGrid3 column when TimeCdmaSigGrid2 is missing
        int cdmaGrid2Index = cursor.getColumnIndex("TimeCdmaSigGrid2");
        mTimeCdmaGrid2 = cursor.getInt(cdmaGrid2Index == COLUMN_INDEX_ERROR
                ? cursor.getColumnIndex("TimeCdmaSigGrid3") : cdmaGrid2Index);
        // As in the older layout, the Other bucket keeps its LevelOther name here and for every
        // radio below.
        mTimeCdmaGridOther = cursor.getInt(cursor.getColumnIndex("TimeCdmaLevelOther"));
        mTimeWcdmaGrid0 = cursor.getInt(cursor.getColumnIndex("TimeWcdmaSigGrid0"));
        mTimeWcdmaGrid1 = cursor.getInt(cursor.getColumnIndex("TimeWcdmaSigGrid1"));
        mTimeWcdmaGrid2 = cursor.getInt(cursor.getColumnIndex("TimeWcdmaSigGrid2"));
        mTimeWcdmaGridOther = cursor.getInt(cursor.getColumnIndex("TimeWcdmaLevelOther"));
        mTimeTdsGrid0 = cursor.getInt(cursor.getColumnIndex("TimeTdsSigGrid0"));
        mTimeTdsGrid1 = cursor.getInt(cursor.getColumnIndex("TimeTdsSigGrid1"));
        mTimeTdsGrid2 = cursor.getInt(cursor.getColumnIndex("TimeTdsSigGrid2"));
        mTimeTdsGridOther = cursor.getInt(cursor.getColumnIndex("TimeTdsLevelOther"));
        mTimeGsmGrid0 = cursor.getInt(cursor.getColumnIndex("TimeGsmSigGrid0"));
        mTimeGsmGrid1 = cursor.getInt(cursor.getColumnIndex("TimeGsmSigGrid1"));
        mTimeGsmGrid2 = cursor.getInt(cursor.getColumnIndex("TimeGsmSigGrid2"));
        mTimeGsmGridOther = cursor.getInt(cursor.getColumnIndex("TimeGsmLevelOther"));
        mTimeHdrGrid0 = cursor.getInt(cursor.getColumnIndex("TimeHdrSigGrid0"));
        mTimeHdrGrid1 = cursor.getInt(cursor.getColumnIndex("TimeHdrSigGrid1"));
        mTimeHdrGrid2 = cursor.getInt(cursor.getColumnIndex("TimeHdrSigGrid2"));
        mTimeHdrGridOther = cursor.getInt(cursor.getColumnIndex("TimeHdrLevelOther"));
        mTimeLteGrid0 = cursor.getInt(cursor.getColumnIndex("TimeLteSigGrid0"));
        mTimeLteGrid1 = cursor.getInt(cursor.getColumnIndex("TimeLteSigGrid1"));
        mTimeLteGrid2 = cursor.getInt(cursor.getColumnIndex("TimeLteSigGrid2"));
        mTimeLteGridOther = cursor.getInt(cursor.getColumnIndex("TimeLteLevelOther"));
    }

    /**
     * The 2G total is the four Cdma buckets plus the four Gsm buckets. Example: Cdma 10, 0, 5, 5
     * and Gsm 20, 10, 0, 0 give 50.
     */
    public int getTime2gOn() {
        return mTimeCdmaGrid0
                + mTimeCdmaGrid1
                + mTimeCdmaGrid2
                + mTimeCdmaGridOther
                + mTimeGsmGrid0
                + mTimeGsmGrid1
                + mTimeGsmGrid2
                + mTimeGsmGridOther;
    }

    /**
     * get total connect  time of 3g
     *
     * @return total connect  time of 3g
     */
    public int getTime3gOn() {
        // Counts the Wcdma, Tds and Hdr buckets, twelve fields in all, as 3G.
        // ProtocolTimeStatistics subtracts this total from screen-on time when it derives 5G time.
        return mTimeWcdmaGrid0
                + mTimeWcdmaGrid1
                + mTimeWcdmaGrid2
                + mTimeWcdmaGridOther
                + mTimeTdsGrid0
                + mTimeTdsGrid1
                + mTimeTdsGrid2
                + mTimeTdsGridOther
                + mTimeHdrGrid0
                + mTimeHdrGrid1
                + mTimeHdrGrid2
                + mTimeHdrGridOther;
    }

    /**
     * get total connect  time of 4g
     *
     * @return total connect  time of 4g
     */
    public int getTime4gOn() {
        // Only the four Lte buckets make up 4G; for example, 10, 20, 30 and 40 give 100, which
        // get4g5gOnPer adds to the derived 5G time.
        return mTimeLteGrid0 + mTimeLteGrid1 + mTimeLteGrid2 + mTimeLteGridOther;
    }

    /**
     * Raw StartTime text; ProtocolTimeHandler uses its first 8 characters as the day key.
     */
    public String getStartTime() {
        return mStartTime;
    }

    /**
     * Slot the row belongs to, which getDailyRecords compares with the requested slot.
     */
    public int getCardIndex() {
        return mCardIndex;
    }

    public int getTimeNormalOos() {
        return mTimeNormalOos;
    }

    public int getTimeAbnormalOos() {
        return mTimeAbnormalOos;
    }

    /**
     * The handler's query loads only rows where this value is above zero, and the statistics
     * derive 5G time from it.
     */
    public int getTimeScreenOn() {
        return mTimeScreenOn;
    }
}
