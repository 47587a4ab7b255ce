/*
 * Holds one jank event row read from a database cursor. Each column is read by name: case name,
 * time, CPU load, free memory and storage, frequency limit, system mode flags, duration, package
 * and three counters. The constructor first switches the column-name fields to the upper-case
 * constants, then reads each column from the current row and reformats the time stamp as yyyyMMdd
 * HH:mm:ss. Getters return the stored values; getPkgName chooses between two columns and getCount
 * sums three counters.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.jank;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;

/**
 * Jank detection history Record
 *
 */
public class JankEventRecord {
    /**
     * The constructor reads the first four of these names directly; changeColumnName assigns the
     * rest to the column-name fields.
     */
    private static final String COLUMN_CNT_4 = "CNT4";

    private static final String COLUMN_CNT_5 = "CNT5";

    private static final String COLUMN_CNT_6 = "CNT6";

    private static final String COLUMN_FIELD_NAME = "FIELDNAME";

    private static final String CASE_NAME = "CASENAME";

    private static final String OCCURRENCE_TIME = "occurrence_time";

    private static final String CPU_LOAD = "CPULOAD";

    private static final String FREE_MEM = "FREEMEM";

    private static final String FREE_DISK = "FREEDISK";

    private static final String LIMIT_FREQ = "LIMIT_FREQ";

    private static final String SYSTEM_H = "SYSTEM_H";

    private static final String ARG_TOW = "ARG2";

    private static final String ARG_ONE = "ARG1";

    private static final String NPERF_BUG_SETTINGS = "NPERFBUGSETTINGS";

    private static final int EMUI_VERSION_8 = 8;

    // 检测项名称
    private String mCaseName;

    // 记录生成的时间 yyyyMMdd HH:mm:ss
    private String mTimeStamp;

    // cpu图实际检测负载
    private int mCpuLoad;

    // 剩余内存
    private long mFreeMemory;

    // reserved 剩余存储空间
    private int mFreeStorage;

    // cpu锁频状态
    private int mLimitFrequency;

    // 系统H档 or 能效模式
    private int mSystemH;

    // 硬件增强
    private int mPerfBugSettings;

    // 启动App引用的耗时, 事件检测时间
    private int mDuration;

    // 包名（ARG1 为空时使用 FIELDNAME）
    private String mPkgName;

    private String mFiledName;

    private int mCntFour;

    private int mCntFive;

    private int mCntSix;

    /**
     * Initial column names; changeColumnName overwrites all ten before the constructor reads any
     * column, so lookups use the upper-case constants above.
     */
    private String mColumnCaseName = "CaseName";

    private String mColumnTimeStamp = "TimeStamp";

    private String mColumnCpuLoad = "CpuLoad";

    private String mColumnMem = "FreeMem";

    private String mColumnFreeStorage = "FreeStorage";

    private String mColumnLimitFreq = "Limit_Freq";

    private String mColumnArgTwo = "Arg2";

    private String mColumnArgOne = "Arg1";

    private String mSystemTempH = "System_H";

    private String mPerfBugSettingsCol = "nPerfBugSettings";

    /**
     * init method to get data from cursor.
     *
     * @param cr cursor
     * @throws IllegalStateException jank event history SQLException
     * @throws SQLException illegal jank event history SQLException
     */
    JankEventRecord(Cursor cr) throws SQLException, IllegalStateException {
        // Must run first, as it sets the column-name fields that every lookup below uses. cr is
        // dereferenced without a check and must be non-null and positioned on a row.
        changeColumnName();
        int index = cr.getColumnIndex(mColumnCaseName);
        mCaseName = cr.getString(index);

        index = cr.getColumnIndex(mColumnTimeStamp);
        mTimeStamp = cr.getString(index);
        // Converts a numeric time string to yyyyMMdd HH:mm:ss; non-numeric text is kept as read.
        mTimeStamp = transferFormat(mTimeStamp);

        index = cr.getColumnIndex(mColumnCpuLoad);
        mCpuLoad = cr.getInt(index);

        index = cr.getColumnIndex(mColumnMem);
        // Read as an int and widened into the long field.
        mFreeMemory = cr.getInt(index);

        index = cr.getColumnIndex(mColumnFreeStorage);
        mFreeStorage = cr.getInt(index);

        index = cr.getColumnIndex(mColumnLimitFreq);
        mLimitFrequency = cr.getInt(index);

        index = cr.getColumnIndex(mSystemTempH);
        mSystemH = cr.getInt(index);

        index = cr.getColumnIndex(mPerfBugSettingsCol);
        mPerfBugSettings = cr.getInt(index);

        index = cr.getColumnIndex(mColumnArgTwo);
        // The ARG2 column is stored as the duration.
        mDuration = cr.getInt(index);

        index = cr.getColumnIndex(mColumnArgOne);
        mPkgName = cr.getString(index);

        index = cr.getColumnIndex(COLUMN_FIELD_NAME);
        mFiledName = cr.getString(index);

        index = cr.getColumnIndex(COLUMN_CNT_4);
        mCntFour = cr.getInt(index);

        index = cr.getColumnIndex(COLUMN_CNT_5);
        mCntFive = cr.getInt(index);

        index = cr.getColumnIndex(COLUMN_CNT_6);
        mCntSix = cr.getInt(index);
    }

    /**
     * Switches all ten column-name fields from their mixed-case initial values to the upper-case
     * constants.
     */
    private void changeColumnName() {
        mColumnCaseName = CASE_NAME;
        mColumnTimeStamp = OCCURRENCE_TIME;
        mColumnCpuLoad = CPU_LOAD;
        mColumnMem = FREE_MEM;
        mColumnFreeStorage = FREE_DISK;
        mColumnLimitFreq = LIMIT_FREQ;
        mSystemTempH = SYSTEM_H;
        mPerfBugSettingsCol = NPERF_BUG_SETTINGS;
        mColumnArgTwo = ARG_TOW;
        mColumnArgOne = ARG_ONE;
    }

    /**
     * Parses time as a long and formats it with DateUtil using the pattern yyyyMMdd HH:mm:ss. If
     * parsing fails, the input is returned unchanged; for example "abc" stays "abc", and null
     * stays null because Long.parseLong throws NumberFormatException for it.
     */
    private String transferFormat(String time) {
        String res = time;
        try {
            res = DateUtil.getDateString(Long.parseLong(time), "yyyyMMdd HH:mm:ss");
        } catch (NumberFormatException e) {
            // exception when parseLong
        }
        return res;
    }

    public String getCaseName() {
        return mCaseName;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public int getCpuLoad() {
        return mCpuLoad;
    }

    public long getFreeMemory() {
        return mFreeMemory;
    }

    public int getFreeStorage() {
        return mFreeStorage;
    }

    public int getLimitFrequency() {
        return mLimitFrequency;
    }

    public int getSystemTempH() {
        return mSystemH;
    }

    public int getPerfBugSettings() {
        return mPerfBugSettings;
    }

    public int getDuration() {
        return mDuration;
    }

    /**
     * Prefers the ARG1 value; when that is null or empty, the FIELDNAME column value is returned
     * instead.
     */
    public String getPkgName() {
        return !TextUtils.isEmpty(mPkgName) ? mPkgName : mFiledName;
    }

    /**
     * Sum of the CNT4, CNT5 and CNT6 columns; for example, 2, 0 and 3 give 5.
     */
    public int getCount() {
        return mCntFour + mCntFive + mCntSix;
    }
}
