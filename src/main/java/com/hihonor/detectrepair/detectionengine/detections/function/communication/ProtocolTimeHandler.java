/*
 * Loads ProtocolTime rows into ProtocolTimeRecord objects and turns them into time totals per
 * signal generation. handleProtocolTimeRecords must run first, because it fills the shared record
 * list and closes the database handle that the constructor opened. getAllRecords then sums every
 * loaded record, while getDailyRecords filters by SIM slot and groups records by the date prefix
 * of StartTime. Both build ProtocolTimeStatistics, which derives 5G time as whatever screen-on
 * time remains after out-of-service and 2G/3G/4G time.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hwrepairhelper.ObtainChr;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Protocol time
 *
 */
public class ProtocolTimeHandler {
    private static final String TAG = "ProtocolTimeHandler";
    private static final int INITIAL_LIST_VALUE = 16;
    private static final int INITIAL_MAP_VALUE = 10;
    /**
     * Loads only rows with some screen-on time at or after the start timestamp, newest first; the
     * bound is passed as a selection argument rather than concatenated.
     */
    private static final String SQL_SELECT_ALL =
            "select * from ProtocolTime where TimeScreenOn > 0 and StartTime >= ?" + " order by StartTime Desc";
    private static final String SQL_SELECT_TIME_STAMP =
            "select" + " StartTime from ProtocolTime order by StartTime Desc";
    private static final float RATIO_DEFAULT = 100.0f;
    private static final String TABLE_PROTOCOL_TIME = "ProtocolTime";
    /**
     * Length of the yyyyMMdd prefix (8 characters), used as the daily grouping key.
     */
    private static final int DATE_STRING_LENGTH = "yyyyMMdd".length();
    private List<ProtocolTimeRecord> mProtocolTimeRecords;
    private DbUtil mProtocolTimeDb;

    private ProtocolTimeHandler() {
        mProtocolTimeRecords = new ArrayList<ProtocolTimeRecord>(INITIAL_LIST_VALUE);
        mProtocolTimeDb = ChrUtil.openHwRepairHelperDb();
    }

    /**
     * creates a new handler
     *
     * @return new handler
     */
    public static ProtocolTimeHandler getInstance() {
        // Returns a fresh handler on every call, each with its own database handle, so callers
        // never share loaded records.
        return new ProtocolTimeHandler();
    }

    /**
     * querying time parameters of network protocol
     *
     * @param mCardIndex the slot of sim card
     */
    public ProtocolTimeHandler handleProtocolTimeRecords(int mCardIndex) {
        // Returns this for chaining in every case, leaving the list empty when the handle is
        // missing, the table is absent or the query fails. Every path past the null check closes
        // the handle, so a second call on the same handler finds it closed. Records added before a
        // cursor exception stay in the list.
        if (mProtocolTimeDb == null) {
            Log.e(TAG, "mProtocolTimeDb not available");
            return this;
        }
        if (!mProtocolTimeDb.isExistsTable(TABLE_PROTOCOL_TIME)) {
            Log.e(TAG, "table CHRError not exists");
            mProtocolTimeDb.closeDb();
            return this;
        }
        // The lower bound for StartTime comes from ObtainChr in the same yyyyMMddHHmmss form that
        // the query compares StartTime against.
        String startTimeStamp =
                ObtainChr.getStartTimeStamp(mProtocolTimeDb, SQL_SELECT_TIME_STAMP, mCardIndex,
                        "yyyyMMddHHmmss");
        Cursor cursor = null;
        try {
            cursor = mProtocolTimeDb.query(SQL_SELECT_ALL, new String[]{startTimeStamp});
            while (cursor != null && cursor.moveToNext()) {
                mProtocolTimeRecords.add(new ProtocolTimeRecord(cursor));
            }
        } catch (SQLException | IllegalStateException e) {
            Log.e(TAG, "cursor error! " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mProtocolTimeDb.closeDb();
        }
        return this;
    }

    /**
     * get all records
     *
     * @return summary records
     */
    public ProtocolTimeStatistics getAllRecords() {
        // Sums records from every SIM slot, unlike getDailyRecords. When NullUtil.isNull flags the
        // list it returns null rather than an all-zero total, so callers must check for null.
        if (NullUtil.isNull(mProtocolTimeRecords)) {
            Log.w(TAG, "dailyRecords is empty");
            return null;
        }
        final ProtocolTimeStatistics statistics = new ProtocolTimeStatistics();
        for (ProtocolTimeRecord item : mProtocolTimeRecords) {
            statistics.add(new ProtocolTimeStatistics(item));
        }
        Log.d(TAG, "sums records: " + statistics.toString());
        return statistics;
    }

    /**
     * get daily records
     *
     * @return daily records
     */
    public Map<String, ProtocolTimeStatistics> getDailyRecords(int mCardIndex) {
        return getDailyRecords(getRecords(mCardIndex));
    }

    /**
     * Keys are the first 8 characters of StartTime, and records with an empty or shorter StartTime
     * are skipped. Example: two records whose StartTime shares those 8 characters, with 300 and
     * 200 screen-on, end as one entry with 500. Each record gets a new statistics object that
     * absorbs the earlier entry for its day, so objects already in the map are not mutated.
     */
    private Map<String, ProtocolTimeStatistics> getDailyRecords(List<ProtocolTimeRecord> records) {
        if (NullUtil.isNull(records)) {
            return new HashMap<String, ProtocolTimeStatistics>(INITIAL_MAP_VALUE);
        }
        final Map<String, ProtocolTimeStatistics> dailyRecords =
                new HashMap<String, ProtocolTimeStatistics>(INITIAL_MAP_VALUE);
        for (ProtocolTimeRecord item : records) {
            String startTime = item.getStartTime();
            if (TextUtils.isEmpty(startTime) || startTime.length() < DATE_STRING_LENGTH) {
                continue;
            }
            String dateString = startTime.substring(0, DATE_STRING_LENGTH);
            ProtocolTimeStatistics statistics = new ProtocolTimeStatistics(item);
            if (dailyRecords.containsKey(dateString)) {
                ProtocolTimeStatistics preData = dailyRecords.get(dateString);
                if (preData != null) {
                    statistics.add(preData);
                }
            }
            dailyRecords.put(dateString, statistics);
        }
        Log.i(TAG, "daily records: " + dailyRecords.toString());
        return dailyRecords;
    }

    private List<ProtocolTimeRecord> getRecords(int cardIndex) {
        return getRecords(new ProtocolTimeRecordFilter() {
            @Override
            public boolean accept(ProtocolTimeRecord item) {
                return cardIndex == item.getCardIndex();
            }
        });
    }

    /**
     * Builds a new list so the loaded records stay untouched, and returns an empty list, not null,
     * when nothing was loaded.
     */
    private List<ProtocolTimeRecord> getRecords(ProtocolTimeRecordFilter filter) {
        if (NullUtil.isNull(mProtocolTimeRecords)) {
            return new ArrayList<ProtocolTimeRecord>(INITIAL_LIST_VALUE);
        }
        List<ProtocolTimeRecord> resultRecords = new ArrayList<ProtocolTimeRecord>(INITIAL_LIST_VALUE);
        for (ProtocolTimeRecord item : mProtocolTimeRecords) {
            if (filter.accept(item)) {
                resultRecords.add(item);
            }
        }
        return resultRecords;
    }

    interface ProtocolTimeRecordFilter {
        boolean accept(ProtocolTimeRecord item);
    }

    /**
     * Inner class with private constructors, so only the handler creates totals; each value is a
     * sum of times read from record columns.
     */
    public class ProtocolTimeStatistics {
        private int mTimeOn5g;
        private int mTimeOn4g;
        private int mTimeOn3g;
        private int mTimeOn2g;
        private int mTimeScreenOn;
        private int mTimeNormalOos;
        private int mTimeAbnormalOos;

        private ProtocolTimeStatistics() {
        }

        /**
         * 5G time is derived as a remainder rather than read. Example: screen-on 1000, normal OOS
         * 100, abnormal OOS 50, 4G 600, 3G 100 and 2G 50 give 1000 - 150 - 750 = 100. The value
         * turns negative when the other times add up to more than screen-on.
         */
        private ProtocolTimeStatistics(ProtocolTimeRecord record) {
            mTimeOn2g = record.getTime2gOn();
            mTimeOn3g = record.getTime3gOn();
            mTimeOn4g = record.getTime4gOn();
            mTimeAbnormalOos = record.getTimeAbnormalOos();
            mTimeNormalOos = record.getTimeNormalOos();
            mTimeScreenOn = record.getTimeScreenOn();
            mTimeOn5g = mTimeScreenOn - (mTimeNormalOos + mTimeAbnormalOos) - (mTimeOn4g + mTimeOn3g + mTimeOn2g);
        }

        /**
         * returns the rate of connect to 4g/5g
         *
         * @return 4g/5g connect rate
         */
        public float get4g5gOnPer() {
            // The denominator leaves out normal out-of-service time but keeps abnormal
            // out-of-service time. With the numbers above, (100 + 600) / (1000 - 100) is about
            // 0.78. A denominator of zero or less returns 100.0f instead of dividing.
            if (mTimeScreenOn - mTimeNormalOos <= 0) {
                return RATIO_DEFAULT;
            }
            return (float) (mTimeOn5g + mTimeOn4g) / (mTimeScreenOn - mTimeNormalOos);
        }

        /**
         * returns the rate of connect to 5g
         *
         * @return 5g connect rate
         */
        public float get5gOnPer() {
            // Uses the same denominator and fallback as get4g5gOnPer; the example above gives 100
            // / 900, about 0.11.
            if (mTimeScreenOn - mTimeNormalOos <= 0) {
                return RATIO_DEFAULT;
            }
            return (float) mTimeOn5g / (mTimeScreenOn - mTimeNormalOos);
        }

        public int getTimeOn4g() {
            return mTimeOn4g;
        }

        public int getTimeOn3g() {
            return mTimeOn3g;
        }

        public int getTimeOn2g() {
            return mTimeOn2g;
        }

        public int getTimeScreenOn() {
            return mTimeScreenOn;
        }

        public int getTimeNormalOos() {
            return mTimeNormalOos;
        }

        public int getTimeAbnormalOos() {
            return mTimeAbnormalOos;
        }

        /**
         * Fields are summed, including the other record's 5G time, which is added to the current
         * 5G value.
         */
        private void add(ProtocolTimeStatistics statistics) {
            // The derived 5G time is a linear combination of the other fields, so summing it gives
            // the same value as deriving it from the summed fields.
            this.mTimeOn4g += statistics.getTimeOn4g();
            this.mTimeOn2g += statistics.getTimeOn2g();
            this.mTimeOn3g += statistics.getTimeOn3g();
            this.mTimeAbnormalOos += statistics.getTimeAbnormalOos();
            this.mTimeNormalOos += statistics.getTimeNormalOos();
            this.mTimeScreenOn += statistics.getTimeScreenOn();
            this.mTimeOn5g += statistics.mTimeOn5g;
        }

        @Override
        public String toString() {
            return "ProtocolTimeStatistics{" +
                    "mTimeOn5g=" + mTimeOn5g +
                    ", mTimeOn4g=" + mTimeOn4g +
                    ", mTimeOn3g=" + mTimeOn3g +
                    ", mTimeOn2g=" + mTimeOn2g +
                    ", mTimeScreenOn=" + mTimeScreenOn +
                    ", mTimeNormalOos=" + mTimeNormalOos +
                    ", mTimeAbnormalOos=" + mTimeAbnormalOos +
                    '}';
        }
    }
}
