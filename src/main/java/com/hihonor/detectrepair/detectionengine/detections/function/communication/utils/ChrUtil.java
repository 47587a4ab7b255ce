/*
 * Helpers for reading CHR call data: they locate and open the HwRepairHelper.db database, turn
 * stored timestamps into a query start time, and shorten dates for display. The two start-time
 * methods read a stored timestamp from the DbUtil by key and return "0" when there is no database
 * or no value. Otherwise they pass a candidate start through getStartTimeString, which normalizes
 * it to yyyyMMddHHmmss, falls back to the start of a day some days back, and limits how far back
 * it reaches. openHwRepairHelperDb relies on isFileExists to pick the first readable database
 * path.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication.utils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.File;

/**
 * Utils for CHR service
 *
 */
public class ChrUtil {
    private static final String TAG = "ChrUtil";

    /**
     * Returned instead of a timestamp when no start time can be derived.
     */
    private static final String TIME_STAMP_ZERO_STR = "0";

    private static final String DATE_FORMATE_STR = "yyyy/";

    private static final String DATABASE_PATH = "/log/chr/";

    private static final String DATABASE_PATH_EMUI8 = "/log/Database/";

    private static final String DBPATH_HISI = "/log/log/Database/";

    private static final String DATABASE_NAME = "HwRepairHelper.db";

    /**
     * chr call cache days
     */
    public static final int DAYS_TO_CHECK = 15;

    /**
     * chr call detection days
     */
    public static final int MONITOR_DAYS = 7;

    /**
     * chr run log days
     */
    public static final int TWO_MONTHS_TO_CHECK = 60;

    /**
     * chr backup table call
     */
    public static final String TABLE_CALL = "Call";

    private ChrUtil() {
    }

    /**
     * format string to MM/DD
     *
     * @param dataStr data string
     * @return string
     */
    public static String format(String dataStr) {
        String current = DateUtil.formatDate(dataStr, "yyyyMMdd", "yyyy/MM/dd");
        // The converted text has the form yyyy/MM/dd, so substring(5) drops the four-digit year
        // and its slash and leaves MM/dd. When conversion gives null or a string shorter than five
        // characters, the input is returned unchanged.
        return  !NullUtil.isNull(current) && current.length() >= 5 ? current.substring(5) : dataStr;
    }

    /**
     * getStartTimeStamp
     *
     * @param db DbUtil
     * @param key key
     * @param beforeDays days
     * @param format format
     * @return string
     */
    public static String getStartTimeStamp(DbUtil db, String key, int beforeDays, String format) {
        if (db == null) {
            Log.d(TAG, "db is null");
            return TIME_STAMP_ZERO_STR;
        }

        String timeStamp = db.getString(key, null);
        if (NullUtil.isNull(timeStamp)) {
            Log.d(TAG, "[getStartTimeStamp] no TimeStamp received.");
            return TIME_STAMP_ZERO_STR;
        }

        // The candidate start is the stored timestamp moved back beforeDays days; for example,
        // MONITOR_DAYS gives a start seven days before the last stored point.
        String result = DateUtil.getDateBefore(beforeDays, timeStamp, format);
        return getStartTimeString(beforeDays, format, result);
    }

    private static String getStartTimeString(int beforeDays, String format, String result) {
        String ret = result;
        // An hour-precision value is widened to the 14-digit form, so the comparison with
        // twoMonthsAgo below works in one format.
        if ("yyyyMMddHH".equals(format)) {
            ret = DateUtil.formatDate(ret, "yyyyMMddHH", "yyyyMMddHHmmss");
        }

        if (NullUtil.isNull(ret)) {
            // If no start could be computed, this falls back to the start of the day beforeDays
            // ago.
            ret = DateUtil.getDaysAgoStart(beforeDays, "yyyyMMddHHmmss");
        }

        String twoMonthsAgo = DateUtil
        .getDateBefore(TWO_MONTHS_TO_CHECK, DateUtil.getCurrentDateString("yyyyMMddHHmmss"),
            "yyyyMMddHHmmss");
        // When DateUtil.isAfter reports the 60-days-ago point as later than ret, the start is
        // raised to that point. This limits the query window to TWO_MONTHS_TO_CHECK days.
        if (DateUtil.isAfter(twoMonthsAgo, ret, "yyyyMMddHHmmss")) {
            ret = twoMonthsAgo;
        }

        // This is the last resort when no usable start time was produced, so the sentinel is
        // returned.
        if (NullUtil.isNull(ret)) {
            ret = TIME_STAMP_ZERO_STR;
        }
        return ret;
    }

    /**
     * getStartFromCurrent
     *
     * @param db DbUtil
     * @param key key
     * @param monitorDays days
     * @param format format
     * @return string
     */
    public static String getStartFromCurrent(DbUtil db, String key, int monitorDays, String format) {
        if (db == null) {
            Log.d(TAG, "db is null");
            return TIME_STAMP_ZERO_STR;
        }

        String timeStamp = db.getString(key, null);
        if (NullUtil.isNull(timeStamp)) {
            Log.d(TAG, "[getStartFromCurrent] no TimeStamp received.");
            return TIME_STAMP_ZERO_STR;
        }

        // The stored timestamp only has to exist and its value is ignored. Passing null as the
        // candidate lets getStartTimeString fall back to the start of the day monitorDays ago,
        // with the same 60-day limit applied.
        return getStartTimeString(monitorDays, format, null);
    }

    /**
     * 获取打点时间戳
     *
     * @param db DbUtil
     * @param key key value
     * @param monitorDays 监控时间 days
     * @return string
     */
    public static String getStartTimeStamp(DbUtil db, String key, int monitorDays) {
        return getStartTimeStamp(db, key, monitorDays, "yyyyMMddHHmmss");
    }

    /**
     * 依次查找各路径并打开chr数据库
     *
     * @return DbUtil
     */
    public static DbUtil openHwRepairHelperDb() {
        // Paths are tried in order: the HISI log directory, then the EMUI8 Database directory,
        // then the chr directory. The first file that exists and is readable is used.
        StringBuilder dbPath = new StringBuilder(DBPATH_HISI);
        dbPath.append(DATABASE_NAME);
        String databaseName = dbPath.toString();
        if (!ChrUtil.isFileExists(databaseName)) {
            Log.i(TAG, databaseName + " not exist!");
            databaseName = DATABASE_PATH_EMUI8 + DATABASE_NAME;
        }

        if (!isFileExists(databaseName)) {
            Log.i(TAG, databaseName + " not exist!");
            databaseName = DATABASE_PATH + DATABASE_NAME;
        }

        if (!isFileExists(databaseName)) {
            Log.i(TAG, databaseName + " not exist!");
            return null;
        }

        DbUtil db = new DbUtil(databaseName);
        // A file that exists but fails to open also yields null, so callers must null-check the
        // result.
        if (!db.isOpenDb()) {
            return null;
        }
        return db;
    }

    /**
     * 文件是否存在
     *
     * @param fileName filePath
     * @return isFileExists
     */
    public static boolean isFileExists(String fileName) {
        File file = new File(fileName);
        // A file that exists but cannot be read is treated as missing, so openHwRepairHelperDb
        // moves on to the next path.
        if (!file.exists() || !file.canRead()) {
            Log.i(TAG, "File of isFileExists() exists: " + file.exists() + ", file can read: " + file.canRead());
            return false;
        } else {
            return true;
        }
    }
}
