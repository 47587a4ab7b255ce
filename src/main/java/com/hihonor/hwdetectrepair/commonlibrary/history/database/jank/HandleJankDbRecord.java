/*
 * Sums app-start totals from jank database records into one process-wide instance. On the first
 * getInstance call, the constructor asks ObtainJank for its record list and accessibility flag,
 * adds up each non-null record's section abnormal and total counts, and keeps the results; the
 * getters then return these stored values.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.jank;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;

/**
 * Processing of Jank database records
 *
 */
public class HandleJankDbRecord {
    private static final String TAG = "HandleJankDbRecord";
    /**
     * Volatile so a thread that sees a non-null reference also sees the fields set in the
     * constructor.
     */
    private static volatile HandleJankDbRecord sJankDbRecord;
    private int mStartAppCount = 0;
    private int mStartAppAbnormalCount;
    private boolean mIsJankDbAccessible = false;

    private HandleJankDbRecord() {
        mStartAppAbnormalCount = 0;
        handleJankDbRecord();
    }

    /**
     * Returns the lazily created singleton instance.
     *
     * @return HandleJankDbRecord
     */
    public static HandleJankDbRecord getInstance() {
        if (sJankDbRecord == null) {
            synchronized (HandleJankDbRecord.class) {
                // Checked again under the lock so two threads that both passed the first check
                // build only one instance.
                if (sJankDbRecord == null) {
                    sJankDbRecord = new HandleJankDbRecord();
                }
            }
        }
        return sJankDbRecord;
    }

    private void handleJankDbRecord() {
        ObtainJank jankDb = ObtainJank.getInstance();
        List<JankDbRecord> jankDbRecords = jankDb.getJankDbRecordList();
        // Read before the null check, so the flag is stored even when no records come back.
        mIsJankDbAccessible = jankDb.isJankDbAccessible();
        if (NullUtil.isNull(jankDbRecords)) {
            Log.e(TAG, "[sJankDbRecord] get null from jankBd.");
            return;
        }
        // For example, records (abnormal 2, total 10), null and (1, 5) give 3 abnormal and 15
        // total starts.
        for (JankDbRecord record : jankDbRecords) {
            if (record == null) {
                continue;
            }
            mStartAppAbnormalCount += record.getSectionAbnormalCount();
            mStartAppCount += record.getSectionTotalCount();
        }

        // A total of zero or less is only logged; the summed values are kept.
        if (mStartAppCount <= 0) {
            Log.e(TAG, "[sJankDbRecord] startAppCount is " + mStartAppCount);
        }
    }

    /**
     * the count of user start app action
     *
     * @return int startAppCount
     */
    public int getStartAppCount() {
        // Set once by the constructor and not refreshed afterwards.
        return mStartAppCount;
    }

    /**
     * the count of user start app abnormal
     *
     * @return int mStartAppAbnormalCount
     */
    public int getStartAppAbnormalCount() {
        return mStartAppAbnormalCount;
    }

    /**
     * whether the jank database can be accessed.
     *
     * @return boolean mIsJankDbAccessible
     */
    public boolean isJankDbAccessible() {
        return mIsJankDbAccessible;
    }
}
