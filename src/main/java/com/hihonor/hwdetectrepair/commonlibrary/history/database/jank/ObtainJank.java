/*
 * Loads the device's jank history once into memory, through a lazily created singleton. The first
 * getInstance call runs the whole load in the constructor: it finds the database file, opens it,
 * then reads the JankEvent and JankBd tables in the order JankUtil.getJankTable gives. Event rows
 * with one of three case names, and JankBd start-app summary rows from the 30 days before the
 * newest JankBd timestamp, go into two lists. The getters then return those lists and the
 * accessibility flag, and nothing reloads them later.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.jank;

import android.database.Cursor;
import android.database.SQLException;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

public class ObtainJank {
    private static final int INIT_LIST_SIZE = 10;
    private static final String TAG = "ObtainJank";
    private static final String STRING_NULL = "";
    private static final String STRING_DIVISION = "/";
    private static final String OCCURRENCE_TIME = "occurrence_time";
    private static final String TIME_STAMP = "TimeStamp";
    private static final int DAYS_AGO = 30;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ObtainJank sObtainJank = null;
    private DbUtil mJankDb = null;

    // 记录有效的jank记录
    private List<JankDbRecord> mJankDbRecordList = new ArrayList<>(INIT_LIST_SIZE);
    private List<JankEventRecord> mJankEventRecordList = new ArrayList<>(INIT_LIST_SIZE);
    private static final int EMUI_8 = 8;

    // 历史记录是否可访问
    private boolean mIsJankDbAccessible = false;

    /**
     * The constructor does all the database I/O, so the first getInstance call blocks until
     * loading ends.
     */
    private ObtainJank() {
        obtainJankEvent();
    }

    /**
     * singleton.
     *
     * @return ObtainJank
     */
    public static ObtainJank getInstance() {
        if (sObtainJank == null) {
            synchronized (ObtainJank.class) {
                if (sObtainJank == null) {
                    sObtainJank = new ObtainJank();
                }
            }
        }
        return sObtainJank;
    }

    /**
     * Sets mJankDb as a side effect, and obtainJankEvent relies on that for its queries.
     */
    private boolean isOpenJankDb() {
        String dbPath = getJankDbPath();
        if (NullUtil.isNull(dbPath)) {
            Log.e(TAG, "[isOpenJankDb] no Jank db found!");
            return false;
        }

        mJankDb = new DbUtil(dbPath);
        if (!mJankDb.isOpenDb()) {
            Log.e(TAG, "[isOpenJankDb] open jank db fail!");
            return false;
        }
        return true;
    }

    private void obtainJankEvent() {
        mIsJankDbAccessible = isOpenJankDb();
        if (!mIsJankDbAccessible) {
            // jank 历史记录数据库不可访问，直接结束
            return;
        }

        // Stays empty while JankEvent, which comes first, is read; only the JankBd branch sets it
        // before its own rows are filtered.
        String recordTimeStamp = STRING_NULL;
        for (String jankTalbe : JankUtil.getJankTable()) {
            if (!mJankDb.isExistsTable(jankTalbe)) {
                Log.e(TAG, jankTalbe + " not exists~!");
                continue;
            }

            if (JankUtil.TABLE_JANK_BD.equals(jankTalbe)) {
                // 筛选一个月前的卡顿数据，用于后续比对
                String sqlQuery = "select " + TIME_STAMP + " from " + JankUtil.TABLE_JANK_BD
                        + " order by " + TIME_STAMP + " Desc";
                recordTimeStamp = mJankDb.getString(sqlQuery, null);
                // The cutoff is 30 days before the timestamp that getString returns from this
                // newest-first query.
                recordTimeStamp =
                        DateUtil.getDateBefore(DAYS_AGO, recordTimeStamp, "yyyyMMdd HH:mm:ss");
            }

            String sql = "select * from " + jankTalbe + " order by " + OCCURRENCE_TIME + " Desc";
            Cursor cursorTable = mJankDb.query(sql);
            if (cursorTable == null) {
                Log.e(TAG, "[sObtainJank] read null from db.");
                // A null cursor ends the whole load, so any table after this one is not read.
                return;
            }
            dealJankDbRecord(recordTimeStamp, jankTalbe, cursorTable);
        }
    }

    private void dealJankDbRecord(String recordTimeStamp, String jankTalbe, Cursor cursorTable) {
        // Exceptions are caught per row, so a bad row is skipped and the loop goes on; the cursor
        // is closed after the last row.
        while (cursorTable.moveToNext()) {
            try {
                if (JankUtil.TABLE_JANK_EVENT.equals(jankTalbe)) {
                    obtainJankEventRecord(cursorTable);
                } else if (JankUtil.TABLE_JANK_BD.equals(jankTalbe)) {
                    obtainJankDbRecord(recordTimeStamp, cursorTable);
                } else {
                    Log.e(TAG, "nothing is done");
                }
            } catch (SQLException e) {
                Log.e(TAG, "SQLException while deal jank database record!");
            } catch (IllegalStateException e) {
                Log.e(TAG, "IllegalStateException while deal jank database record!");
            }
        }
        cursorTable.close();
    }

    private void obtainJankEventRecord(Cursor cursorTable) throws
            SQLException, IllegalStateException {
        JankEventRecord recordJank = new JankEventRecord(cursorTable);
        if (JankUtil.EVENT_TYPE_START_APP.equals(recordJank.getCaseName())
                || JankUtil.EVENT_TYPE_JANK_FRAME.equals(recordJank.getCaseName())
                || JankUtil.EVENT_TYPE_GAME_LAG_RATIO.equals(recordJank.getCaseName())) {
            mJankEventRecordList.add(recordJank);
        }
    }

    private void obtainJankDbRecord(String recordTimeStamp, Cursor cursorTable) throws
            SQLException, IllegalStateException {
        JankDbRecord recordItem = new JankDbRecord(cursorTable);
        // A row is dropped when DateUtil.isAfter reports the cutoff as after the row's timestamp.
        if (DateUtil.isAfter(recordTimeStamp, recordItem.getTimeStamp(), "yyyyMMdd HH:mm:ss")) {
            // 仅记录一个月以内的卡顿数据
            return;
        }
        String caseName = recordItem.getCaseName();
        String appName = recordItem.getAppName();
        if ((JankUtil.EVENT_TYPE_START_APP.equals(caseName))
                && (JankUtil.EVENT_TYPE_TOTAL_COUNT.equals(appName))) {
            mJankDbRecordList.add(recordItem);
        }
    }

    /**
     * get path of jank db
     *
     * @return String : jank db file path
     */
    private String getJankDbPath() {
        // Tries the app database directory first, then the three jank directories in turn, and
        // returns an empty string when none holds the file.
        String dbPath = ParametersUtils.getDatabaseDir() + STRING_DIVISION + JankUtil.DATABASE_NAME;

        if (Utils.isFileExists(dbPath)) {
            return dbPath;
        }

        dbPath = JankUtil.JANK_DB_PATH_1 + JankUtil.DATABASE_NAME;
        if (!Utils.isFileExists(dbPath)) {
            Log.e(TAG, "dbPath 1 not exists!");
            dbPath = JankUtil.JANK_DB_PATH_2 + JankUtil.DATABASE_NAME;
        }

        if (!Utils.isFileExists(dbPath)) {
            Log.e(TAG, "dbPath 2 not exists!");
            dbPath = JankUtil.JANK_DB_PATH_3 + JankUtil.DATABASE_NAME;
        }

        if (!Utils.isFileExists(dbPath)) {
            Log.e(TAG, "dbPath 3 not exists!");
            dbPath = STRING_NULL;
        }
        return dbPath;
    }

    /**
     * Hands out the singleton's own list, so changes a caller makes are seen by every other
     * caller.
     */
    public List<JankDbRecord> getJankDbRecordList() {
        return mJankDbRecordList;
    }

    public List<JankEventRecord> getJankEventRecordList() {
        return mJankEventRecordList;
    }

    public boolean isJankDbAccessible() {
        return mIsJankDbAccessible;
    }


}
