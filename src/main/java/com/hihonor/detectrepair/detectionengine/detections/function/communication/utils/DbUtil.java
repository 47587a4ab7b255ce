/*
 * Reads diagnostic records from an on-device SQLite database and combines them with telephony
 * state to judge whether a SIM slot shows signs of unpaid service or of an IMS/VoLTE problem.
 * Every query method opens its own connection through getSqliteDatabase and closes it in a finally
 * block, so no connection outlives a call. The IMS checks share the static sTime, which
 * getInitialTime sets from the Card table. It must run before the three time-window checks, as
 * isSatisfiedIms and isSatisfiedImsOfDualCtCard do. Stored timestamps are yyyyMMddHHmmss strings,
 * parsed with a root-locale SimpleDateFormat.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication.utils;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.telephony.HwTelephonyManager;
import android.telephony.MSimTelephonyManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.huawei.android.os.BuildEx;
import com.huawei.android.telephony.SubscriptionManagerEx;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Database query instance
 *
 */
public class DbUtil {
    private static final String LOG_TAG = "DbUtil";

    // row in table CHRERROR
    private static final int NET_NOT_SUPP_VOP = 65536;
    private static final int IMS_IS_DISABLED = 74387;
    private static final String IMS_REG_FAIL = "IMS_REG_FAIL";
    private static final String NET_REJECT = "NET_REJECT";
    /**
     * Matches CHRError rows for one SIM index whose ErrorCode is either of two codes and whose
     * EVENTTYPE is the given event; the arguments must be passed as index, code, code, event type.
     */
    private static final String SELECTION_OF_CHRERROR =
            "SIM_Index = ?" + " and " + "(ErrorCode = ?" + " or " + "ErrorCode = ?)"
                    + " and " + "EVENTTYPE = ?";
    private static final String SELECTION_OF_PROTOCOL_TIME = "CardIndex = ?";
    private static final String COLUMN_ERROR_CODE = "ErrorCode";

    // row in table PROTOCOL TIME
    private static final String TABLE_PROTOCOL_TIME = "ProtocolTime";
    private static final String REGL = "VolteRegL";
    private static final String MO_CALL_NUM_VOLTE = "MOCallNumVolte";
    private static final String MT_CALL_NUM_VOLTE = "MTCallNumVolte";
    private static final String CALL_DROP_VOLTE = "VolteConF";
    private static final String VOLTE_MO_FAIL = "VolteMoF";
    private static final String VOLTE_MT_FAIL = "VolteMtF";
    private static final String ID_DESC = "id DESC";

    // row in table Card
    private static final String TABLE_CARD = "Card";
    private static final String START_TIME = "StartTime";
    private static final String END_TIME = "EndTime";
    private static final String SELECTION_OF_CARD = "CardIndex = ?" + " and " + "Iccid = ?";
    private static final String TABLE_NAME_CHR = "CHRError";
    private static final String COLUMN_TIMESTAMP = "TimeStamp";

    /**
     * getSqliteDatabase tries this path first and falls back to the deprecated one only when this
     * file cannot be read.
     */
    private static final String DATABASE_NAME = "/log/chr/HwRepairHelper.db";
    private static final String DATABASE_NAME_DEPRECATED = "/log/Database/HwRepairHelper.db";
    private static final String ERR_CURSOR = "cursors error!";
    private static final String DB_UNAVAILABLE = "db not available";
    private static final String PARSE_EXCEPTION = "ParseException";

    // Date format str
    private static final String DATE_FORMATE_STR = "yyyyMMddHHmmss";
    /**
     * Sentinel for "not found", returned for a missing subscription id, default 4G slot or service
     * state.
     */
    private static final int INITIAL_VALUE = -1;
    private static final int COLLECTION_DEFAULT_LENGTH = 10;
    private static final int TIME_OF_NO_REG = 0;
    private static final int TIME_OF_NO_VOLTE_CALL_OR_CON = 0;

    // the unit time is millisecond
    private static final int INTERVAL = 24 * 60 * 60 * 1000;
    /**
     * 15 days in milliseconds is 1,296,000,000, which still fits in the int arithmetic used to
     * compute it.
     */
    private static final long TIME_OF_HALF_MONTH = 15 * 24 * 60 * 60 * 1000;
    /**
     * Start of the current card's lifetime in epoch milliseconds, written only by getInitialTime
     * and read by the time-window checks. It is static, so it keeps its last value across calls
     * and slots. It stays 0 until a Card row is parsed, and then the window is simply the last 15
     * days.
     */
    private static long sTime = 0;
    /**
     * Network reject cause values counted by isSimCardFee: either of the first two marks a slot at
     * once, while the third counts only when it occurs more than SIM_FEE_THRESHOLD times.
     */
    private static final int SIM_ARREARS = 7;
    private static final int SIM_ARREARS_OTHER = 8;
    private static final int SIM_ARREARS_ANOTHER = 15;
    /**
     * These equal the android.telephony.ServiceState values for out of service and emergency only.
     */
    private static final int STATE_OUT_OF_SERVICE = 1;
    private static final int STATE_EMERGENCY_ONLY = 2;
    private static final int SIM_FEE_THRESHOLD = 3;

    private DbUtil() {
    }

    /**
     * Obtain SQLiteDatabase
     *
     * @return SQLiteDatabase sqLiteDatabase
     */
    public static SQLiteDatabase getSqliteDatabase() {
        // The first place to get the database
        File sourceDbFile = new File(DATABASE_NAME);
        // Returns null when neither file is readable or opening throws SQLiteException; callers
        // must check for null and close the returned database themselves.
        SQLiteDatabase sourceDb = null;
        try {
            // canRead is false for a missing file, so openOrCreateDatabase here only opens a file
            // that already exists.
            if (sourceDbFile.canRead()) {
                sourceDb = SQLiteDatabase.openOrCreateDatabase(sourceDbFile, null);
            } else {
                // Use the deprecated path with DATABASE_NAME_DEPRECATED to get database again
                sourceDbFile = new File(DATABASE_NAME_DEPRECATED);
                if (sourceDbFile.canRead()) {
                    sourceDb = SQLiteDatabase.openOrCreateDatabase(sourceDbFile, null);
                }
            }
        } catch (SQLiteException exception) {
            Log.e(LOG_TAG, "Failed to get database data");
        }
        return sourceDb;
    }

    /**
     * Query Net Reject cause
     *
     * @param cardIndex cardIndex
     * @return List<Integer> List
     */
    public static List<Integer> getRecentNetworkRejCause(int cardIndex) {
        // Collects the ErrorCode of every NET_REJECT event logged for the slot in the last 24
        // hours. The list is empty when the database is unavailable, and it keeps any codes
        // already read if the query fails midway.
        List<Integer> netWorkRejCauseArray = new ArrayList<Integer>(COLLECTION_DEFAULT_LENGTH);
        String[] selectionArgs = new String[3];
        selectionArgs[0] = NET_REJECT;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMATE_STR, Locale.ROOT);
        // The cutoff uses the same fixed-width yyyyMMddHHmmss pattern as the stored TimeStamp, so
        // the SQL string comparison TimeStamp > ? orders rows the same way as time does.
        selectionArgs[1] = simpleDateFormat.format(new Date(System.currentTimeMillis() - INTERVAL));
        selectionArgs[2] = String.valueOf(cardIndex);
        final String selection = "EVENTTYPE=? and TimeStamp>? and SIM_Index=?";
        Cursor cursor = null;
        SQLiteDatabase db = getSqliteDatabase();
        if (db == null) {
            return netWorkRejCauseArray;
        }
        try {
            cursor = db.query(TABLE_NAME_CHR, null, selection, selectionArgs, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                int errCode = cursor.getInt(cursor.getColumnIndex(COLUMN_ERROR_CODE));
                netWorkRejCauseArray.add(errCode);
            }
        } catch (SQLException sqlException) {
            Log.e(LOG_TAG, "getRecentNetworkRejCause fail");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        Log.i(LOG_TAG, "getRecentNetworkRejCause:" + netWorkRejCauseArray);
        return netWorkRejCauseArray;
    }

    /**
     * Judge whether it is SIM card fee
     *
     * @param cardIndex cardIndex
     * @return Returning a value
     */
    public static boolean isSimCardFee(int cardIndex) {
        // Checks the rejection history for slot indexes 0 through getPhoneCount() inclusive. A
        // slot counts as affected when its causes contain SIM_ARREARS or SIM_ARREARS_OTHER, or
        // when SIM_ARREARS_ANOTHER appears four or more times.
        final int SIM_COUNT = MSimTelephonyManager.getDefault().getPhoneCount();
        for (int index = 0; index <= SIM_COUNT; ++index) {
            List<Integer> netWorkRejCauseArray = DbUtil.getRecentNetworkRejCause(index);
            int counter = 0;
            for (Integer netWorkRejCause : netWorkRejCauseArray) {
                if (netWorkRejCause == SIM_ARREARS_ANOTHER) {
                    counter++;
                }
            }
            boolean isCardExpired = netWorkRejCauseArray.contains(SIM_ARREARS)
                    || netWorkRejCauseArray.contains(SIM_ARREARS_OTHER);
            if (isCardExpired || counter > SIM_FEE_THRESHOLD) {
                int sub1 = getDefault4gSlotId();
                Log.d(LOG_TAG, "getDefault4GSlotId == " + sub1);
                // The rejection index is mapped through XOR with the default 4G slot before it is
                // compared with cardIndex. With default slot 0 the mapping is identity; with
                // default slot 1, index 0 maps to 1 and index 1 maps to 0. A failed lookup gives
                // -1, and -1 ^ index is negative, so it never matches a nonnegative cardIndex.
                int sub2 = sub1 ^ index;
                boolean isSubIndexTrue = (cardIndex == sub2);
                // A match still needs getServiceState to report the card ready but out of service
                // or emergency only; otherwise the loop moves on to the next index.
                if (isSubIndexTrue && getServiceState(cardIndex)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int getDefault4gSlotId() {
        int defaultSlotId = INITIAL_VALUE;
        try {
            // Linkage errors from HwTelephonyManager are caught, leaving INITIAL_VALUE as the
            // result.
            defaultSlotId = HwTelephonyManager.getDefault().getDefault4GSlotId();
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(LOG_TAG, "get default 4G slot id error.");
        }
        return defaultSlotId;
    }

    /**
     * The query card status
     *
     * @param cardIndex cardIndex
     * @return Returning a value
     */
    public static boolean getServiceState(int cardIndex) {
        int subId;
        int stateOutService;
        // From EMUI SDK level 21 the slot index is passed straight to getStateOutService. On older
        // levels it is first mapped to a subscription id, and a missing id makes the card count as
        // not out of service.
        if (BuildEx.VERSION.EMUI_SDK_INT >= 21) {
            stateOutService = getStateOutService(cardIndex);
        } else {
            subId = getSubIdBySlotId(cardIndex);
            if (subId == INITIAL_VALUE) {
                return false;
            }
            stateOutService = getStateOutService(subId);
        }
        Log.d(LOG_TAG, "The value of stateOutService is" + stateOutService);
        boolean isCardReady =
                MSimTelephonyManager.getDefault().getSimState(cardIndex) == TelephonyManager.SIM_STATE_READY;
        boolean isOutOfService = false;
        if (stateOutService == STATE_OUT_OF_SERVICE || stateOutService == STATE_EMERGENCY_ONLY) {
            isOutOfService = true;
        }
        // True only when the SIM is READY and the network state is out of service or emergency
        // only, that is, a working card without normal service.
        return isCardReady && isOutOfService;
    }

    /**
     * The query card status
     *
     * @param subId subId
     * @return Returning a value
     */
    public static int getStateOutService(int subId) {
        int defServiceState;
        ServiceState serviceState = null;
        try {
            serviceState = HwTelephonyManager.getServiceStateForSubscriber(subId);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(LOG_TAG, "get service state from subscriber error.");
        }
        // INITIAL_VALUE results when the framework call cannot be linked or returns no
        // ServiceState; getServiceState then treats the card as not out of service.
        if (serviceState != null) {
            defServiceState = serviceState.getState();
        } else {
            defServiceState = INITIAL_VALUE;
        }
        return defServiceState;
    }

    /**
     * The query is IMS
     *
     * @param cardIndex cardIndex
     * @return Returning a value
     */
    public static boolean isSatisfiedImsOfDualCtCard(int cardIndex) {
        // Works like isSatisfiedIms without the IMS_REG_FAIL requirement. It is true when the card
        // has ProtocolTime records and the rows scanned inside the window show neither IMS
        // registration time nor VoLTE call activity.
        getInitialTime(cardIndex);
        if (!isSatisfiedImsRegDuration(cardIndex)) {
            Log.i(LOG_TAG, "not satisfied ImsReg,return false");
            return false;
        }
        if (!isSatisfiedImsCall(cardIndex)) {
            Log.i(LOG_TAG, "not satisfied ImsCall,return false");
            return false;
        }
        Log.i(LOG_TAG, "all satisfied,return true");
        return true;
    }

    /**
     * The query is IMS
     *
     * @param cardIndex cardIndex
     * @return Returning a value
     */
    public static boolean isSatisfiedIms(int cardIndex) {
        // Loads sTime for this slot first. It then requires, in this order, a recent IMS_REG_FAIL
        // record, no IMS registration time and no VoLTE call activity in the window; the first
        // check that fails short-circuits to false.
        getInitialTime(cardIndex);
        if (!isSatisfiedImsRegFail(cardIndex)) {
            Log.i(LOG_TAG, "not satisfied ImsRegFail,return false");
            return false;
        }
        if (!isSatisfiedImsRegDuration(cardIndex)) {
            Log.i(LOG_TAG, "not satisfied ImsReg,return false");
            return false;
        }
        if (!isSatisfiedImsCall(cardIndex)) {
            Log.i(LOG_TAG, "not satisfied ImsCall,return false");
            return false;
        }
        Log.i(LOG_TAG, "all satisfied,return true");
        return true;
    }

    /**
     * Query whether the condition is satisfied by IMS_REG_FAIL
     *
     * @param cardIndex cardIndex
     * @return Returning a value
     */
    public static boolean isSatisfiedImsRegFail(int cardIndex) {
        // measures the time of 15 days ago
        SQLiteDatabase db = getSqliteDatabase();
        if (db == null) {
            Log.e(LOG_TAG, DB_UNAVAILABLE);
            return false;
        }
        Cursor cursor = null;
        try {
            String[] selectionArgs =
                    new String[]{String.valueOf(cardIndex), String.valueOf(NET_NOT_SUPP_VOP),
                            String.valueOf(IMS_IS_DISABLED), IMS_REG_FAIL};
            String sortOrder = ID_DESC;
            cursor = db.query(TABLE_NAME_CHR, null, SELECTION_OF_CHRERROR, selectionArgs, null,
                    null, sortOrder);
            if (cursor == null) {
                return false;
            }
            // Only the newest matching row is examined, since rows are sorted by id descending.
            long halfMonthTime = System.currentTimeMillis();
            if (cursor.moveToFirst()) {
                String timeStamp = cursor.getString(cursor.getColumnIndex(COLUMN_TIMESTAMP));
                if (timeStamp == null) {
                    Log.e(LOG_TAG, "timeStamp = null,return false");
                    return false;
                }
                SimpleDateFormat simpleDateFormat =
                        new SimpleDateFormat(DATE_FORMATE_STR, Locale.ROOT);
                Date date = simpleDateFormat.parse(timeStamp);
                long time = date.getTime();
                long compareTime = 0;
                // The window start is the later of "now minus 15 days" and sTime. For example, a
                // card first seen 3 days ago gives a 3-day window, while one first seen 40 days
                // ago, or an sTime of 0, gives 15 days.
                if (halfMonthTime - sTime > TIME_OF_HALF_MONTH) {
                    compareTime = halfMonthTime - TIME_OF_HALF_MONTH;
                } else {
                    compareTime = sTime;
                }
                if (time < compareTime) {
                    Log.i(LOG_TAG, "hasn't IMS_REG_FAIL within the specified sTime, return false");
                    return false;
                }
            } else {
                Log.i(LOG_TAG, "hasn't needed record in table");
                return false;
            }
        } catch (SQLException sqlException) {
            // Caught exceptions fall through to the true result below, the same outcome as finding
            // a record inside the window.
            Log.e(LOG_TAG, ERR_CURSOR);
        } catch (IllegalStateException illegalStateException) {
            Log.e(LOG_TAG, ERR_CURSOR);
        } catch (ParseException parseException) {
            Log.e(LOG_TAG, PARSE_EXCEPTION);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        Log.i(LOG_TAG, "satisfied IMS_REG_FAIL within the specified sTime,next to judge the IMS call.");
        return true;
    }

    /**
     * Query IMS duration
     *
     * @param cardIndex cardIndex
     * @return Returning a value
     */
    public static boolean isSatisfiedImsRegDuration(int cardIndex) {
        // measures the time of 15 days ago
        SQLiteDatabase db = getSqliteDatabase();
        if (db == null) {
            Log.i(LOG_TAG, DB_UNAVAILABLE);
            return false;
        }
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{String.valueOf(cardIndex)};
            String sortOrder = ID_DESC;
            cursor = db.query(TABLE_PROTOCOL_TIME, null, SELECTION_OF_PROTOCOL_TIME, selectionArgs,
                    null, null, sortOrder);
            if (cursor == null) {
                return false;
            }
            // The helper returns true when it finds an in-window row with registration time, or
            // when the card has no rows at all; either makes this method return false. So true
            // here means rows exist and the rows scanned in the window recorded no IMS
            // registration time.
            if (isSatisfiedImsRegDuration(cursor)) {
                return false;
            }
        } catch (SQLException sqlException) {
            Log.e(LOG_TAG, ERR_CURSOR);
        } catch (IllegalStateException illegalStateException) {
            Log.e(LOG_TAG, ERR_CURSOR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        Log.i(LOG_TAG, "without IMS reg duration within the specified sTime,next to judge IMS call");
        return true;
    }

    /**
     * Scans ProtocolTime rows newest first. Rows with a null EndTime are skipped, and the first
     * row ending before the window start stops the scan with false. The first in-window row with
     * VolteRegL above zero returns true. An empty cursor returns true, and running out of rows
     * returns false.
     */
    private static boolean isSatisfiedImsRegDuration(Cursor cursor) {
        long compareTime = 0;
        long halfMonthTime = System.currentTimeMillis();
        if (cursor.moveToFirst()) {
            SimpleDateFormat endTimeFormat = new SimpleDateFormat(DATE_FORMATE_STR, Locale.ROOT);
            do {
                String endTimeOfString = cursor.getString(cursor.getColumnIndex(END_TIME));
                if (endTimeOfString == null) {
                    Log.e(LOG_TAG, "endTimeOfString = null,continue");
                    // continue in a do-while jumps to the moveToNext condition, so a null row is
                    // skipped rather than read again.
                    continue;
                }
                long regDurationOfEndTime = 0;
                try {
                    // An EndTime that fails to parse leaves 0, which is earlier than any window
                    // start, so that row ends the scan with false.
                    Date endDurationDate = endTimeFormat.parse(endTimeOfString);
                    regDurationOfEndTime = endDurationDate.getTime();
                } catch (ParseException e) {
                    Log.e(LOG_TAG, PARSE_EXCEPTION);
                }
                if (halfMonthTime - sTime > TIME_OF_HALF_MONTH) {
                    compareTime = halfMonthTime - TIME_OF_HALF_MONTH;
                } else {
                    compareTime = sTime;
                }
                if (regDurationOfEndTime < compareTime) {
                    Log.i(LOG_TAG,
                            "This line is not within the specified sTime of ims res duration,break");
                    return false;
                }
                int regTime = cursor.getInt(cursor.getColumnIndex(REGL));
                if (regTime > TIME_OF_NO_REG) {
                    Log.i(LOG_TAG, "has IMS reg duration within the specified sTime");
                    return true;
                }
            } while (cursor.moveToNext());
        } else {
            Log.i(LOG_TAG, "hasn't needed record in table");
            return true;
        }
        return false;
    }

    /**
     * The query is IMS_CALL
     *
     * @param cardIndex cardIndex
     * @return Returning a value
     */
    public static boolean isSatisfiedImsCall(int cardIndex) {
        // measures the time of 15 days ago
        SQLiteDatabase db = getSqliteDatabase();
        if (db == null) {
            Log.i(LOG_TAG, DB_UNAVAILABLE);
            return false;
        }
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{String.valueOf(cardIndex)};
            String sortOrder = ID_DESC;
            cursor = db.query(TABLE_PROTOCOL_TIME, null, SELECTION_OF_PROTOCOL_TIME, selectionArgs,
                    null, null, sortOrder);
            if (cursor == null) {
                return false;
            }
            // Uses the same inversion as the registration check: true means rows exist and the
            // rows scanned in the window recorded no VoLTE call, drop or failure count.
            if (isSatisfiedImsCall(cursor)) {
                return false;
            }
        } catch (SQLException sqlException) {
            Log.e(LOG_TAG, ERR_CURSOR);
        } catch (IllegalStateException illegalStateException) {
            Log.e(LOG_TAG, ERR_CURSOR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        Log.i(LOG_TAG, "without IMS_CALL within the specified sTime");
        return true;
    }

    /**
     * Runs the same newest-first scan as the registration helper. Here a row counts as activity
     * when any of MOCallNumVolte, MTCallNumVolte, VolteConF, VolteMoF or VolteMtF is above zero.
     */
    private static boolean isSatisfiedImsCall(Cursor cursor) {
        long compareTime = 0;
        long halfMonthTime = System.currentTimeMillis();
        if (cursor.moveToFirst()) {
            SimpleDateFormat endTimeFormat = new SimpleDateFormat(DATE_FORMATE_STR, Locale.ROOT);
            do {
                String endTime = cursor.getString(cursor.getColumnIndex(END_TIME));
                if (endTime == null) {
                    Log.e(LOG_TAG, "endTime = null,continue");
                    continue;
                }
                long endTimeOfCall = 0;
                try {
                    // As in the registration helper, a parse failure leaves 0, so the row ends the
                    // scan with false.
                    Date endTimeDate = endTimeFormat.parse(endTime);
                    endTimeOfCall = endTimeDate.getTime();
                } catch (ParseException e) {
                    Log.e(LOG_TAG, PARSE_EXCEPTION);
                }
                if (halfMonthTime - sTime > TIME_OF_HALF_MONTH) {
                    compareTime = halfMonthTime - TIME_OF_HALF_MONTH;
                } else {
                    compareTime = sTime;
                }
                if (endTimeOfCall < compareTime) {
                    Log.i(LOG_TAG, "This line is not within the specified sTime of ims call,break");
                    return false;
                }
                int moCallNum = cursor.getInt(cursor.getColumnIndex(MO_CALL_NUM_VOLTE));
                int mtCallNum = cursor.getInt(cursor.getColumnIndex(MT_CALL_NUM_VOLTE));
                int callDropFailure = cursor.getInt(cursor.getColumnIndex(CALL_DROP_VOLTE));
                int voLteMoFail = cursor.getInt(cursor.getColumnIndex(VOLTE_MO_FAIL));
                int voLteMtFail = cursor.getInt(cursor.getColumnIndex(VOLTE_MT_FAIL));
                if (moCallNum > TIME_OF_NO_VOLTE_CALL_OR_CON
                        || mtCallNum > TIME_OF_NO_VOLTE_CALL_OR_CON
                        || callDropFailure > TIME_OF_NO_VOLTE_CALL_OR_CON
                        || voLteMoFail > TIME_OF_NO_VOLTE_CALL_OR_CON
                        || voLteMtFail > TIME_OF_NO_VOLTE_CALL_OR_CON) {
                    Log.i(LOG_TAG, "has IMS call in special sTime");
                    return true;
                }
            } while (cursor.moveToNext());
        } else {
            Log.i(LOG_TAG, "hasn't needed record in table");
            return true;
        }
        return false;
    }

    /**
     * Sets sTime from the StartTime of the first Card row whose CardIndex is the slot and whose
     * Iccid column equals the slot's subscription id as a string. When there is no subscription
     * id, database, row or StartTime, or when parsing fails, sTime keeps the value from the
     * previous call.
     */
    private static void getInitialTime(int slotId) {
        int subId = getSubIdBySlotId(slotId);
        if (subId == INITIAL_VALUE) {
            return;
        }
        Log.i(LOG_TAG, "slotId = " + slotId + ", subId = " + subId);
        SQLiteDatabase db = getSqliteDatabase();
        if (db == null) {
            Log.i(LOG_TAG, DB_UNAVAILABLE);
            return;
        }
        Cursor cursor = null;
        try {
            String[] columns = new String[]{START_TIME};
            String[] selectionArgs = new String[]{String.valueOf(slotId), String.valueOf(subId)};
            cursor = db.query(TABLE_CARD, columns, SELECTION_OF_CARD, selectionArgs, null, null, null);
            if (cursor == null) {
                return;
            }
            if (cursor.moveToFirst()) {
                String time = cursor.getString(cursor.getColumnIndex(START_TIME));
                if (time != null) {
                    SimpleDateFormat simpleDateFormat =
                            new SimpleDateFormat(DATE_FORMATE_STR, Locale.ROOT);
                    Date date = simpleDateFormat.parse(time);
                    sTime = date.getTime();
                    Log.i(LOG_TAG, "Reference sTime = " + sTime);
                } else {
                    Log.e(LOG_TAG, "time = null,return");
                }
            }
        } catch (SQLException sqlException) {
            Log.e(LOG_TAG, ERR_CURSOR);
        } catch (IllegalStateException illegalStateException) {
            Log.e(LOG_TAG, ERR_CURSOR);
        } catch (ParseException parseException) {
            Log.e(LOG_TAG, PARSE_EXCEPTION);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }

    /**
     * Returns the first subscription id for the slot, or INITIAL_VALUE when the framework returns
     * null or an empty array or the call cannot be linked.
     */
    public static int getSubIdBySlotId(int slotId) {
        int[] subIds = null;
        try {
            subIds = SubscriptionManagerEx.getSubId(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(LOG_TAG, "get sub id array error.");
        }
        if (subIds == null || subIds.length <= 0) {
            return INITIAL_VALUE;
        }
        return subIds[0];
    }
}
