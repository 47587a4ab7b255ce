/*
 * Decides whether the SIM card in a given slot shows wear by counting SIM error events in a CHR
 * error database and comparing the counts with fixed limits. isSimAbrasion opens
 * HwRepairHelper.db, looking under /log/chr/ first and /log/Database/ second, reads the CHRError
 * rows newer than a start timestamp, and passes the cursor to openHelperDb. openHelperDb keeps
 * only SIM events whose Reserve2 value matches the slot's first subscription id, and
 * cntSimErrTimes adds each kept row's ErrorCode to one of the per-instance counters.
 * getSimAbrasionResults then turns the counters into power, detect, transfer and timing checks and
 * clears them. The counters are unsynchronized instance state, so calls on one instance must not
 * overlap.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.huawei.android.telephony.SubscriptionManagerEx;

import java.io.File;

public class ChrSimCheck {
    /**
     * File name and the two directories for the helper database; openHwRepairHelperDb builds the
     * same paths from equal string literals.
     */
    private static final String DB_NAME = "HwRepairHelper.db";

    private static final String DB_PATH = "/log/Database/";

    private static final String DB_PATH_HISI = "/log/chr/";

    /**
     * Limits for the abrasion rules, matching the literal values compared in
     * getSimAbrasionResults.
     */
    private static final int SIM_ERROR_THRESHOLD_I = 5;

    private static final int SIM_ERROR_THRESHOLD_II = 10;

    private static final int SIM_ERROR_THRESHOLD_III = 20;

    private static final int SIM_ERROR_THRESHOLD_IV = 30;

    private static final int SIM_ERROR_THRESHOLD_V = 50;

    private static final int SIM_ERROR_THRESHOLD_VI = 200;

    private static final String TAG = "ChrSimCheck";

    private static final String TB_COLUMN_NAME_ERROR_CODE = "ErrorCode";

    private static final String TB_COLUMN_NAME_EVENT_TYPE = "EVENTTYPE";

    private static final String TB_COLUMN_NAME_RESERVER2 = "Reserve2";

    private static final String TB_COLUMN_NAME_START_WITH_SIM = "SIM";

    /**
     * ErrorCode values from CHR SIM events; cntSimErrTimes maps each one to a counter, and codes
     * 13 and 14 share the counter that code 8 uses.
     */
    private static final int CARD_LOST = 86;

    private static final int CARD_NO_POWER = 81;

    private static final int DET_PIN_EXCEPTION = 87;

    private static final int LDO_OCP = 80;

    private static final int Q_CORRUPT_ATR_RCVD_ERROR = 14;

    private static final int Q_GENERIC_TIMED_OUT_ERROR = 16;

    private static final int Q_NO_ATR_RECEIVE_AIR_ERROR = 13;

    private static final int Q_NO_ATR_RECEIVE_ERROR = 8;

    private static final int Q_PARITY_ERROR = 1;

    private static final int Q_PPS_TIMED_OUT_ERROR = 12;

    private static final int Q_RX_BREAK_ERROR = 6;

    private static final int Q_VOLTAGE_MISMATCH_ERROR = 9;

    private static final int USIM_SCI_ERR_CNT_RPT = 89;

    /**
     * Per-category event counts, filled by cntSimErrTimes during a scan and set back to zero by
     * resetParameter after each verdict.
     */
    private int mCardLostCnt = 0;

    private int mCardNoPowerCnt = 0;

    private int mDetPinExpCnt = 0;

    private int mDetectFlag;

    /**
     * Handle to the helper database; each openHwRepairHelperDb call replaces it, and isSimAbrasion
     * closes it when the scan ends.
     */
    private DbUtil mDb = null;

    private int mLdoOcpCnt = 0;

    private int mQgenericTimedOutErrCnt = 0;

    private int mQnoAtrReceiveErrCnt = 0;

    private int mQparityErrCnt = 0;

    private int mQppsTimedOutErrCnt = 0;

    private int mQrxBreakErrCnt = 0;

    private int mQvoltageMismatchErrCnt = 0;

    private int mUsimSciErrCnt = 0;

    public ChrSimCheck(int detectFlag) {
        mDetectFlag = detectFlag;
    }

    /**
     * Adds one to the counter for errorCode, and the default branch ignores any code not listed.
     * The nested inequality checks run first, so only codes 12, 13 and 14 reach the switch; for
     * example, code 14 passes every check and lands on the shared no-ATR counter, the same one
     * that code 8 increments.
     */
    private void cntSimErrTimes(int errorCode) {
        if (errorCode != Q_PARITY_ERROR) {
            if (errorCode != Q_RX_BREAK_ERROR) {
                if (errorCode != Q_GENERIC_TIMED_OUT_ERROR) {
                    if (errorCode != USIM_SCI_ERR_CNT_RPT) {
                        if (errorCode != Q_NO_ATR_RECEIVE_ERROR) {
                            if (errorCode != Q_VOLTAGE_MISMATCH_ERROR) {
                                if (errorCode != LDO_OCP) {
                                    if (errorCode != CARD_NO_POWER) {
                                        if (errorCode != CARD_LOST) {
                                            if (errorCode != DET_PIN_EXCEPTION) {
                                                switch (errorCode) {
                                                    default:
                                                        return;
                                                    case Q_CORRUPT_ATR_RCVD_ERROR:
                                                    case Q_NO_ATR_RECEIVE_AIR_ERROR:
                                                        mQnoAtrReceiveErrCnt++;
                                                        break;
                                                    case Q_PPS_TIMED_OUT_ERROR:
                                                        mQppsTimedOutErrCnt++;
                                                        break;
                                                }
                                            } else {
                                                mDetPinExpCnt++;
                                            }
                                        } else {
                                            mCardLostCnt++;
                                        }
                                    } else {
                                        mCardNoPowerCnt++;
                                    }
                                } else {
                                    mLdoOcpCnt++;
                                }
                            } else {
                                mQvoltageMismatchErrCnt++;
                            }
                        } else {
                            mQnoAtrReceiveErrCnt++;
                        }
                    } else {
                        mUsimSciErrCnt++;
                    }
                } else {
                    mQgenericTimedOutErrCnt++;
                }
            } else {
                mQrxBreakErrCnt++;
            }
        } else {
            mQparityErrCnt++;
        }
    }

    /**
     * Returns true when the slot's SIM error counts in the recent CHR window break any limit. It
     * returns false when the database cannot be opened or the query gives no cursor. A
     * SQLiteException during the read is logged, and the verdict is still computed from the rows
     * counted before it. Any other throwable closes the cursor and database and is rethrown.
     */
    public boolean isSimAbrasion(int slotId) {
        Log.i("ChrSimCheck", "enter into isSimAbrasion");
        if (!openHwRepairHelperDb()) {
            return false;
        }
        Cursor cursor = null;
        boolean isCursorNull = false;
        try {
            // Rows are limited to those after the start timestamp that ChrUtil works out from the
            // TimeStamp column read newest first, with 15 as its extra argument.
            String startTimeStamp = ChrUtil.getStartTimeStamp(mDb, "select TimeStamp from CHRError order by TimeStamp Desc", 15);
            StringBuilder query = new StringBuilder();
            query.append("select * from CHRError where TimeStamp > ");
            query.append(startTimeStamp);
            cursor = mDb.query(query.toString());
            if (cursor == null) {
                isCursorNull = true;
            } else {
                openHelperDb(cursor, slotId);
            }
        } catch (SQLiteException e) {
            Log.e("ChrSimCheck", "SQLiteException");
        } catch (Throwable e) {
            // Closing here as well keeps the database from staying open when an unexpected error
            // escapes, because the rethrow skips the normal close steps below.
            if (cursor != null) {
                cursor.close();
            }
            mDb.closeDb();
            throw e;
        }
        if (cursor != null) {
            cursor.close();
        }
        mDb.closeDb();
        // A null cursor means no rows were scanned, so the method reports no abrasion without
        // looking at the counters.
        if (isCursorNull) {
            return false;
        }
        return getSimAbrasionResults();
    }

    /**
     * Scans every remaining cursor row and counts the SIM errors for slotId. The subscription
     * lookup uses a platform extension class. If that class or method is missing at run time, or
     * the lookup returns no ids, nothing is counted and the counters stay at zero.
     */
    private void openHelperDb(Cursor cursor, int slotId) {
        int[] subId;
        try {
            subId = SubscriptionManagerEx.getSubId(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e("ChrSimCheck", "get sub id array error.");
            subId = null;
        }
        if (subId != null && subId.length != 0) {
            try {
                while (cursor.moveToNext()) {
                    String eventType = cursor.getString(cursor.getColumnIndex("EVENTTYPE"));
                    int errorCode = cursor.getInt(cursor.getColumnIndex("ErrorCode"));
                    // Reserve2 holds the event's subscription id, which is compared below with the
                    // first id returned for the slot.
                    int recordSubId = cursor.getInt(cursor.getColumnIndex("Reserve2"));
                    // Only SIM events reported for this card's subscription are counted
                    if (eventType != null && eventType.startsWith("SIM") && recordSubId == subId[0]) {
                        cntSimErrTimes(errorCode);
                    }
                }
            } catch (SQLiteException e) {
                Log.e("ChrSimCheck", "SQLiteException");
            }
        }
    }

    /**
     * Combines four checks, and any one that trips means abrasion. The limits differ in
     * strictness: LDO over-current trips above 5, while no-power and card-lost trip at 10 already.
     * For example, 10 card-lost events and nothing else give true. Detect-pin and SCI counts trip
     * above 200, parity above 5, RX break above 200, no-ATR above 50, voltage mismatch above 20,
     * PPS timeout above 30 and generic timeout above 200.
     */
    private boolean getSimAbrasionResults() {
        boolean isPowerAbnormal;
        if (mLdoOcpCnt <= 5 && mCardNoPowerCnt < 10 && mCardLostCnt < 10) {
            isPowerAbnormal = false;
        } else {
            isPowerAbnormal = true;
        }
        boolean isDetectAbnormal;
        if (mDetPinExpCnt <= 200 && mUsimSciErrCnt <= 200) {
            isDetectAbnormal = false;
        } else {
            isDetectAbnormal = true;
        }
        boolean isTransferAbnormal;
        if (mQparityErrCnt <= 5 && mQrxBreakErrCnt <= 200 && mQnoAtrReceiveErrCnt <= 50) {
            isTransferAbnormal = false;
        } else {
            isTransferAbnormal = true;
        }
        boolean isTimingAbnormal;
        if (mQvoltageMismatchErrCnt <= 20 && mQppsTimedOutErrCnt <= 30 && mQgenericTimedOutErrCnt <= 200) {
            isTimingAbnormal = false;
        } else {
            isTimingAbnormal = true;
        }
        boolean isAbrasion;
        if (!isPowerAbnormal && !isDetectAbnormal && !isTransferAbnormal && !isTimingAbnormal) {
            isAbrasion = false;
        } else {
            isAbrasion = true;
        }
        // The counters are cleared before returning, so the next isSimAbrasion call on this
        // instance starts from zero instead of adding to the old totals.
        resetParameter();
        return isAbrasion;
    }

    private void resetParameter() {
        mLdoOcpCnt = 0;
        mCardNoPowerCnt = 0;
        mCardLostCnt = 0;
        mDetPinExpCnt = 0;
        mUsimSciErrCnt = 0;
        mQparityErrCnt = 0;
        mQrxBreakErrCnt = 0;
        mQnoAtrReceiveErrCnt = 0;
        mQvoltageMismatchErrCnt = 0;
        mQppsTimedOutErrCnt = 0;
        mQgenericTimedOutErrCnt = 0;
    }

    /**
     * Chooses the database path and opens it, returning whether DbUtil reports the database open.
     * The /log/chr/ file is preferred. If it is missing, the /log/Database/ path is used even when
     * that file is missing too; that case is only logged, and the open result decides.
     */
    private boolean openHwRepairHelperDb() {
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append("/log/chr/");
        pathBuilder.append("HwRepairHelper.db");
        String dbFullPath = pathBuilder.toString();
        boolean isExist = (new File(dbFullPath)).exists();
        if (!isExist) {
            Log.e("ChrSimCheck", "dbFullPath of openHwRepairHelperDB() not exist!");
            // Fall back to the alternative database location
            pathBuilder = new StringBuilder();
            pathBuilder.append("/log/Database/");
            pathBuilder.append("HwRepairHelper.db");
            dbFullPath = pathBuilder.toString();
        }
        // This second check only logs when neither location has the file.
        isExist = (new File(dbFullPath)).exists();
        if (!isExist) {
            Log.e("ChrSimCheck", "dbFullPath of openHwRepairHelperDB() not exist!");
        }
        this.mDb = new DbUtil(dbFullPath);
        if (!mDb.isOpenDb()) {
            pathBuilder = new StringBuilder();
            pathBuilder.append("open DB fail!");
            Log.e("ChrSimCheck", pathBuilder.toString());
            return false;
        } else {
            return true;
        }
    }
}
