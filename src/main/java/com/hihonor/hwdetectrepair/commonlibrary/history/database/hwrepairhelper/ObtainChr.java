/*
 * Reads grouped call and BSD rows from the HwRepairHelper database file into two lists kept on a
 * process-wide instance. Construction looks for the file in one of two log directories and opens
 * it. obtainBsdEvent then checks that both tables exist, computes a start stamp, and runs the Call
 * query before the BSD query, appending each row as a record. HandleBsdErrorRecord reads the lists
 * and the support flag afterwards, so obtainBsdEvent must run before they hold anything.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.hwrepairhelper;

import android.database.Cursor;
import android.database.SQLException;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Obtains BSD and call records from the CHR database.
 * <p>
 */
public class ObtainChr {
    private static final String TAG = "ObtainChr";
    /**
     * Floor used by getStartTimeStamp. A computed start that falls before the point this many days
     * ago is replaced by that point.
     */
    private static final int QUERY_DAYS = 60;
    private static final String DATABASE_NAME = "HwRepairHelper.db";
    private static final String DATABASE_PATH = "/log/chr/";
    private static final String DATABASE_PATH_EMUI8 = "/log/Database/";
    private static final String TABLE_BSD = "BSD";
    private static final String TABLE_CALL = "Call";
    private static final String INVALID_DATE = "0";

    private static final int BSD_CONTAINER_INITIAL_CAPACITY = 10;
    private static volatile ObtainChr sObtainChr;
    /**
     * Counts BSD rows per TimeStamp prefix and ErrorCode, newest first, with both %s slots taking
     * the start and end stamps. Its prefix is two characters shorter than the Call query's.
     */
    private static final String QUERY_BSD = "select "
            + "substr(TimeStamp,0,9) as TimeStamp,"
            + "ErrorCode,"
            + "count(*) as Count from BSD where TimeStamp > %s "
            + "and TimeStamp < %s "
            + "group by "
            + "substr(TimeStamp,0,9),"
            + "ErrorCode order by TimeStamp desc;";
    /**
     * Counts calls of positive duration per TimeStamp prefix and CallMode. Zero-duration calls
     * therefore never create a day entry downstream.
     */
    private static final String QUERY_CALL = "select "
            + "substr(TimeStamp,0,11) as TimeStamp,"
            + "CallMode,count(*) as Count "
            + "from Call "
            + "where CallDuration > 0 and "
            + "TimeStamp > %s "
            + "and TimeStamp < %s "
            + "group by substr(TimeStamp,0,11),"
            + "CallMode";
    /**
     * Assigned only when a database file is found. obtainBsdEvent uses it only after the
     * accessible flag is true.
     */
    private DbUtil mChrDb = null;
    private boolean mIsChrDbAccessible = false;
    /**
     * Set once both tables exist, before the queries run, so it stays true even if a query then
     * fails.
     */
    private boolean mIsSupportBsd = false;
    /**
     * Both lists grow on every obtainBsdEvent call and are never cleared in this class.
     */
    private List<BsdEventRecord> mBsdList;
    private List<CallTableRecord> mCallList;

    private ObtainChr() {
        mBsdList = new ArrayList<BsdEventRecord>(BSD_CONTAINER_INITIAL_CAPACITY);
        mCallList = new ArrayList<CallTableRecord>(BSD_CONTAINER_INITIAL_CAPACITY);
        // The database is located and opened once, when the singleton is created.
        mIsChrDbAccessible = isOpenHwRepairHelperDb();
    }

    public List<BsdEventRecord> getBsdList() {
        return mBsdList;
    }

    public List<CallTableRecord> getCallList() {
        return mCallList;
    }

    public static ObtainChr getInstance() {
        if (sObtainChr == null) {
            synchronized (ObtainChr.class) {
                if (sObtainChr == null) {
                    sObtainChr = new ObtainChr();
                }
            }
        }
        return sObtainChr;
    }

    /**
     * Determine whether obtained database is accessible.
     *
     * @return boolean true if Database exists,
     *                 false if Database not exists.
     */
    private boolean isOpenHwRepairHelperDb() {
        // Tries the first directory and falls back to the second when that file is missing. The
        // existence check is then repeated on whichever path was chosen.
        String dbFullPath = DATABASE_PATH + DATABASE_NAME;
        File file = new File(dbFullPath);
        if (!file.exists()) {
            //EMUI8 database path is different
            dbFullPath = DATABASE_PATH_EMUI8 + DATABASE_NAME;
        }
        file = new File(dbFullPath);
        if (!file.exists()) {
            Log.e(TAG, "dbFullPath of openHwRepairHelperDb() not exist!");
            return false;
        }
        // The only assignment of mChrDb, so it stays null when neither file exists.
        mChrDb = new DbUtil(dbFullPath);
        return mChrDb.isOpenDb();
    }

    /**
     * get begin time stamp
     *
     * @param chrDb          chrDb
     * @param queryDate      query date
     * @param queryTimeRange amount of day
     * @param format         time format
     * @return String yyyyMMddHHmmss
     */
    public static String getStartTimeStamp(DbUtil chrDb,
            String queryDate, int queryTimeRange, String format) {
        // Takes the query's result as the newest stamp. When that value is missing, the method
        // returns "0".
        String endDate = chrDb.getString(queryDate, null);
        if (NullUtil.isNull(endDate)) {
            Log.e(TAG, "[getStartTimeStamp] no TimeStamp received.");
            return INVALID_DATE;
        }
        // Steps back queryTimeRange days from that stamp in the given format. An hour-precision
        // result is widened to yyyyMMddHHmmss so that later comparisons share one format.
        String startDate = DateUtil.getDateBefore(queryTimeRange, endDate, format);
        if ("yyyyMMddHH".equals(format)) {
            startDate = DateUtil
                    .formatDate(startDate, "yyyyMMddHH", "yyyyMMddHHmmss");
        }
        if (NullUtil.isNull(startDate)) {
            startDate = DateUtil.getDaysAgoStart(queryTimeRange, "yyyyMMddHHmmss");
        }
        String startDateM = DateUtil.getDateBefore(QUERY_DAYS, DateUtil
                .getCurrentDateString("yyyyMMddHHmmss"), "yyyyMMddHHmmss");

        // When DateUtil.isAfter puts the point QUERY_DAYS days before now after the computed
        // start, that point becomes the start. The window therefore never reaches further back
        // than QUERY_DAYS days.
        if (DateUtil.isAfter(startDateM, startDate, "yyyyMMddHHmmss")) {
            startDate = startDateM;
        }
        if (NullUtil.isNull(startDate)) {
            return INVALID_DATE;
        } else {
            return startDate;
        }
    }

    /**
     * obtain BsdEvent
     *
     * @param days days
     * @return void
     */
    public void obtainBsdEvent(int days) {
        // Without an open database nothing is read and the support flag stays false.
        if (!mIsChrDbAccessible) {
            return;
        }
        if (!mChrDb.isExistsTable(TABLE_BSD)
                || !mChrDb.isExistsTable(TABLE_CALL)) {
            // If either table is missing, the database is closed and support stays false.
            mChrDb.closeDb();
            return;
        }
        mIsSupportBsd = true;

        Cursor cursorBsdEvent = null;
        Cursor cursorCall = null;
        try {
            // ChrUtil steps back days - 1 (6 when days is 7) from the newest Call stamp at hour
            // precision, and returns "0" when no stamp is found. Both queries use the same bounds.
            String startTimeStamp = ChrUtil.getStartTimeStamp(mChrDb,
                    "select TimeStamp from Call order by TimeStamp Desc", days - 1, "yyyyMMddHH");
            String nowTimeStamp = DateUtil.getCurrentDateString("yyyyMMddHHmmss");
            cursorCall = mChrDb.query(String.format(QUERY_CALL, startTimeStamp, nowTimeStamp,
                    Locale.ENGLISH));
            // A null cursor stops here, so the BSD query is not run either. The finally block
            // still closes any cursor that was opened.
            if (cursorCall == null) {
                return;
            }
            // Each record reads the cursor's current row, so it must be built before the next
            // moveToNext.
            while (cursorCall.moveToNext()) {
                mCallList.add(new CallTableRecord(cursorCall));
            }
            cursorBsdEvent = mChrDb.query(String.format(QUERY_BSD, startTimeStamp, nowTimeStamp,
                    Locale.ENGLISH));
            if (cursorBsdEvent == null) {
                return;
            }
            while (cursorBsdEvent.moveToNext()) {
                mBsdList.add(new BsdEventRecord(cursorBsdEvent));
            }
        } catch (SQLException e) {
            // Errors are logged, and any rows read so far stay in the lists.
            Log.e(TAG, "obtainBsdEvent : sql error");
        } catch (IllegalStateException e) {
            Log.e(TAG, "obtainBsdEvent : IllegalState error");
        } finally {
            if (cursorCall != null) {
                cursorCall.close();
            }
            if (cursorBsdEvent != null) {
                cursorBsdEvent.close();
            }
        }
    }

    /**
     * Determine whether is Support CHR Events.
     *
     * @return boolean true if CHR Events exists,
     *                 false otherwise.
     */
    public boolean isSupportBsd() {
        return mIsSupportBsd;
    }
}
