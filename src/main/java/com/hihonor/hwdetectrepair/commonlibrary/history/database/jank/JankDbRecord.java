/*
 * Holds one row of jank history read from a database cursor: a case name, app name, time stamp and
 * eight per-section counts. The constructor copies the row once, and the getters expose the
 * strings and two sums over the counts.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.jank;

import android.database.Cursor;
import android.database.SQLException;

/**
 * jank history Record
 *
 */
class JankDbRecord {
    /**
     * Column names looked up by name in the cursor, so they must match the table's column names
     * exactly.
     */
    private static final String COLUMN_CASENANE = "CaseName";

    private static final String COLUMN_TIMESTAMP = "TimeStamp";

    private static final String COLUMN_APPNAME = "AppName";

    private static final String COLUMN_SECTION1_CNT = "Section1_cnt";

    private static final String COLUMN_SECTION2_CNT = "Section2_cnt";

    private static final String COLUMN_SECTION3_CNT = "Section3_cnt";

    private static final String COLUMN_SECTION4_CNT = "Section4_cnt";

    private static final String COLUMN_SECTION5_CNT = "Section5_cnt";

    private static final String COLUMN_SECTION6_CNT = "Section6_cnt";

    private static final String COLUMN_SECTION7_CNT = "Section7_cnt";

    private static final String COLUMN_SECTION8_CNT = "Section8_cnt";

    /**
     * These defaults stay in place when the constructor receives a null cursor.
     */
    private String mCcaseName = "";

    private String mAppName = "";

    // 记录生成的时间
    private String mTimeStamp = "";

    private int mSection1Cnt = 0;

    private int mSection2Cnt = 0;

    private int mSection3Cnt = 0;

    private int mSection4Cnt = 0;

    private int mSection5Cnt = 0;

    private int mSection6Cnt = 0;

    private int mSection7Cnt = 0;

    private int mSection8Cnt = 0;

    /**
     * init method to get data from cursor.
     *
     * @param cr cursor
     * @throws IllegalStateException jank event history SQLException
     * @throws SQLException illegal jank event history SQLException
     */
    JankDbRecord(Cursor cr) throws SQLException, IllegalStateException {
        // A null cursor yields a record with empty strings and all counts at zero.
        if (cr == null) {
            return;
        }

        // Values come from the cursor's current row, so the caller must position the cursor before
        // constructing the record.
        int index = cr.getColumnIndex(COLUMN_CASENANE);
        mCcaseName = cr.getString(index);

        index = cr.getColumnIndex(COLUMN_TIMESTAMP);
        mTimeStamp = cr.getString(index);

        index = cr.getColumnIndex(COLUMN_APPNAME);
        mAppName = cr.getString(index);

        index = cr.getColumnIndex(COLUMN_SECTION1_CNT);
        mSection1Cnt = cr.getInt(index);

        index = cr.getColumnIndex(COLUMN_SECTION2_CNT);
        mSection2Cnt = cr.getInt(index);

        index = cr.getColumnIndex(COLUMN_SECTION3_CNT);
        mSection3Cnt = cr.getInt(index);

        index = cr.getColumnIndex(COLUMN_SECTION4_CNT);
        mSection4Cnt = cr.getInt(index);

        index = cr.getColumnIndex(COLUMN_SECTION5_CNT);
        mSection5Cnt = cr.getInt(index);

        index = cr.getColumnIndex(COLUMN_SECTION6_CNT);
        mSection6Cnt = cr.getInt(index);

        index = cr.getColumnIndex(COLUMN_SECTION7_CNT);
        mSection7Cnt = cr.getInt(index);

        index = cr.getColumnIndex(COLUMN_SECTION8_CNT);
        mSection8Cnt = cr.getInt(index);
    }

    /**
     * Sum of all eight section counts; for example, counts 10, 5, 0, 0, 0, 2, 1, 0 give 18.
     */
    public int getSectionTotalCount() {
        return mSection1Cnt
                + mSection2Cnt
                + mSection3Cnt
                + mSection4Cnt
                + mSection5Cnt
                + mSection6Cnt
                + mSection7Cnt
                + mSection8Cnt;
    }

    /**
     * Sum of sections 6 to 8 only, always part of getSectionTotalCount; with the counts above this
     * is 2 + 1 + 0 = 3.
     */
    public int getSectionAbnormalCount() {
        return mSection6Cnt + mSection7Cnt + mSection8Cnt;
    }

    public String getCaseName() {
        return mCcaseName;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public String getAppName() {
        return mAppName;
    }

    @Override
    public String toString() {
        return "JankDbRecord{"
                + "caseName='"
                + mCcaseName
                + '\''
                + ", appName='"
                + mAppName
                + '\''
                + ", timeStamp='"
                + mTimeStamp
                + '\''
                + ", mSection1Cnt="
                + mSection1Cnt
                + ", mSection2Cnt="
                + mSection2Cnt
                + ", mSection3Cnt="
                + mSection3Cnt
                + ", mSection4Cnt="
                + mSection4Cnt
                + ", mSection5Cnt="
                + mSection5Cnt
                + ", mSection6Cnt="
                + mSection6Cnt
                + ", mSection7Cnt="
                + mSection7Cnt
                + ", mSection8Cnt="
                + mSection8Cnt
                + '}';
    }
}
