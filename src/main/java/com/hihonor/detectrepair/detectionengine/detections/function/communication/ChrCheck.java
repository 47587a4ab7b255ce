/*
 * Reads error records from the on-device HwRepairHelper.db SQLite database, sorts them into call,
 * signal, packet, SIM-card and modem statistics, applies per-day thresholds to decide which faults
 * to report, and returns an overall result code. checkChr is the entry point: it opens the
 * database by probing three directories, builds the accumulators in init, and runs checkChrError,
 * which queries the recent window and feeds each record through addErrDay, allocateRecord and the
 * SIM counters. It then runs the separate call, signal and packet checkers, compares historically
 * used SIM operators with the cards now inserted, closes the database and saves the collected
 * ModuleInfo list. init must run before any record is read, because the accumulators it creates
 * are written during the query. The inner classes read the outer mErrDays, so the number of
 * distinct error days is the divisor for every per-day average. The modem-reset flag and the
 * module labels are static, so they are shared by all instances.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.telephony.HwTelephonyManager;
import android.telephony.MSimTelephonyManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.TelephonyUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtFaultAdvice;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 解析数据库操作类
 *
 */
public class ChrCheck {
    private static final String TAG = "ChrCheck";

    private static final String EMPTY_STRING = "";

    private static final String TB_COLUMN_NAME_EVENT_TYPE = "EVENTTYPE";
    private static final String TB_COLUMN_NAME_TIME_STAMP = "TimeStamp";
    private static final String TB_COLUMN_NAME_ERROR_CODE = "ErrorCode";
    private static final String TB_COLUMN_NAME_ERROR_TYPE = "ErrorType";
    private static final String TB_COLUMN_NAME_SIM_INDEX = "SIM_Index";
    private static final String TB_COLUMN_NAME_MCC = "MCC";
    private static final String TB_COLUMN_NAME_MNC = "MNC";
    private static final String TB_COLUMN_NAME_VOIC_RAT = "Voic_RAT";
    private static final String TB_COLUMN_NAME_HPLMN = "Hplmn";
    private static final String TB_COLUMN_NAME_TIME_IN_USE = "TimeInUse";

    private static final String TB_NAME_CARD = "Card";
    private static final String SLASH_SEPARATOR = "/";
    private static final String PHONE_PROBLEM_STR = "PHONE_PROBLEM";
    private static final String MO_CALL_STRING = "MO_CALL";
    private static final String NOT_RESUME_STRING = "NOT_RESUME";
    private static final String METHOD_NAME_SIM_STATE = "getSimState";

    /**
     * Minimum share of total SIM use time for a SIM to count as frequently used in isFreqUsed; for
     * example, 25 of 100 is 0.25, which passes.
     */
    private static final float TIME_RADIO = 0.2f;

    private final int mChrTypeCommunication = 0;
    private final int mChrTypeSim = 1;
    private static final int TIME_STAMP_LENGTH = 8;
    private static final int INITIAL_VALUE = -1;
    private static final int SIM_DROP_IDX = 0;
    private static final int SIM_NOCARD_IDX = 1;
    private static final int SIM_SCI_ERR_COUNT_RPT_IDX = 2;
    private static final int MONITOR_DAYS_2 = 2;
    private static final int COLLECTION_DEFAULT_LENGTH = 10;
    private static final int SLOT_0 = 0;
    private static final int SLOT_1 = 1;


    /**
     * 海外special number list
     */
    public static final List<String> SPECIAL_MCC_LIST = Arrays.asList("502", "260");

    /**
     * Inclusive error-code range; SpecialState.addRecord counts any record whose code falls in it
     * into mNet.
     */
    private final int mNetErrmin = 100265;
    private final int mNetErrmax = 100269;
    /**
     * Window length passed to ChrUtil.getStartTimeStamp, which sets the earliest TimeStamp that
     * queryChrEvent reads.
     */
    private final int mMonitorDays = 15;

    /**
     * Multiplied by 15 in allocateRecord to give the window after a modem reset, in the units that
     * DateUtil.dateStr2Lng returns.
     */
    private final long mBaseNum = 1000L;

    /**
     * Static, so a modem reset seen in one instance still affects the next record that any later
     * instance processes.
     */
    private static boolean sIsMdmRstOccur = false;
    private static String sMdmRstOccurTime = null;

    /**
     * Localized module labels filled in by init and prefixed to the no-fault-found advice texts.
     */
    private static String sCallModule = "";
    private static String sPacketModule = "";
    private static String sSignalModule = "";
    /**
     * Order must match SIM_DROP_IDX, SIM_NOCARD_IDX and SIM_SCI_ERR_COUNT_RPT_IDX, because
     * ChrSimErrStat.add indexes this array with those constants.
     */
    private static String[] sSimEventTypes = {"SIM_DROP", "SIM_NOCARD", "SIM_SCI_ERR_COUNT_RPT"};

    /**
     * Error codes that make ChrRecord.isCall return false even when the event type is a call
     * event.
     */
    private final int[] mNetCallErrs = {802, 727, 741, 738, 114, 100102, 230102, 100027, 41, 100041, 230041, 38,
        1000038, 230038, 200400, 31, 100031, 230031};

    private final String[] mCallEventTypes = {"MT_CALL", "MO_CALL", "DROP_CALL", "CS_MO_FAIL", "CS_CALLDROP",
        "CS_MT_FAIL", "HUNGUP_ERROR"};

    private final String[] mSignalEventTypes = {"LOST_NETWORK", "NOT_RESUME"};
    private final String[] mPacketEventTypes = {"PS_DROP", "PS_FAIL", "PS_LOWTRANS", "PS_INVALID"};

    /**
     * Event types counted by getCallDataErrorCount; matching is exact and case-sensitive through
     * List.contains.
     */
    private final List<String> mCallDataErrorTypes = new ArrayList<String>() {
        {
            add("PS_FAIL");
            add("CS_MO_FAIL");
            add("CS_MT_FAIL");
            add("CS_CALLDROP");
            add("IMS_MO_FAIL");
            add("IMS_MT_FAIL");
            add("IMS_CALLDROP");
        }
    };

    /**
     * Each of these is set to 1 when its check fails; in checkChr any one of them being 1 forces
     * the total result to -3.
     */
    private int mCallTestResult = 0;
    private int mSignalTestResult = 0;
    private int mPacketTestResult = 0;
    private int mCommonResult = 0;
    private int mTotalResult = 0;

    /**
     * Converted times of the first and last rows read by queryChrEvent, kept only for logging.
     */
    private long mStartTime = 0;
    private long mEndTime = 0;

    /**
     * Candidate directories, probed in openHwRepairHelperDb in the order mDbPathHisi, then
     * mDbPathQcom, then mDbPathQcomNewPlatform.
     */
    private String mDbPathQcom = "/log/Database/";
    private String mDbPathQcomNewPlatform = "/log/chr/Database/";
    private String mDbPathHisi = "/log/chr/";

    private String mDbName = "HwRepairHelper.db";
    private String module = EMPTY_STRING;
    private int mDetectFlag;
    private DbUtil mChrDbUtil = null;
    private ChrErrStatViaClass mChrErrStatViaCls = null;

    private ChrErrStatViaType mCallTestErr = null;
    private ChrErrStatViaType mSignalTestErr = null;
    private ChrErrStatViaType mPacketTestErr = null;
    private ChrSimErrStat mChrSimErrStat = null;
    private SpecialState mSpecialState = null;

    /**
     * Distinct yyyyMMdd prefixes of the error records read; its size is the day count used as the
     * divisor in every per-day threshold.
     */
    private List<String> mErrDays = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
    /**
     * Phone and network error summaries collected during the checks and written out by
     * ModuleInfo.save at the end of checkChr.
     */
    private List<ModuleInfo> mChrInfoList = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);

    /**
     * 构造函数，创建类对象
     */
    public ChrCheck() {
    }

    /**
     * 构造函数，创建类对象
     *
     * @param flag 检测标识
     */
    public ChrCheck(int flag) {
        // Value 1 makes faults be reported under module "communication" rather than "CallTest";
        // value 2 is the only value for which a SIM mismatch can set the result to -1. It is also
        // passed to each sub-checker.
        this.mDetectFlag = flag;
    }

    /**
     * 获取CallDataError异常数
     *
     * @return 0normal,其他异常
     */
    public int getCallDataErrorCount() {
        // Opens the database through ChrUtil on its own, independently of mChrDbUtil, so this
        // method can be called without checkChr.
        DbUtil chrDbUtil = ChrUtil.openHwRepairHelperDb();
        if (chrDbUtil == null) {
            Log.i(TAG, "openHwRepairHelperDB fail!");
            return 0;
        }
        int callErrCount = 0;
        List<ChrRecord> records = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
        // Reads only records newer than the start of the day MONITOR_DAYS_2 days back, formatted
        // as yyyyMMddHHmmss for comparison with the TimeStamp column.
        queryChrError(chrDbUtil, records, MONITOR_DAYS_2);
        for (ChrRecord record : records) {
            String eventType = record.mEventType;
            // Only the event type counts here; error codes and SIM index are ignored.
            if (mCallDataErrorTypes.contains(eventType)) {
                callErrCount++;
            }
        }
        Log.d(TAG, "CallDataErrorCount:" + callErrCount);
        return callErrCount;
    }

    /**
     * 查询对应天数的异常信息
     * @param hwRepairHelperDb   DbUtil
     * @param list   List<ChrRecord>
     * @param days  异常天数
     */
    private void queryChrError(DbUtil hwRepairHelperDb, List<ChrRecord> list, int days) {
        // With a null list there is nowhere to put results, so the query is skipped entirely.
        if (list == null) {
            return;
        }

        Cursor cursor = null;
        try {
            // The start time is bound as a parameter, so TimeStamp is compared with a
            // yyyyMMddHHmmss string.
            cursor = hwRepairHelperDb.query("select * from CHRError where TimeStamp > ?",
                    new String[] {DateUtil.getDaysAgoStart(days, "yyyyMMddHHmmss")});
            if (cursor != null) {
                // The list is cleared only once a cursor exists, so when the query returns null
                // the caller's list is left as it was.
                list.clear();

                while (cursor.moveToNext()) {
                    ChrRecord chrEvent = new ChrRecord();
                    // Statistics event
                    chrEvent.mEventType = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_EVENT_TYPE));
                    chrEvent.mTimeStamp = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_TIME_STAMP));
                    chrEvent.mErrorCode = cursor.getInt(cursor.getColumnIndex(TB_COLUMN_NAME_ERROR_CODE));
                    chrEvent.mErrorType = cursor.getInt(cursor.getColumnIndex(TB_COLUMN_NAME_ERROR_TYPE));
                    chrEvent.mSimIndex = cursor.getInt(cursor.getColumnIndex(TB_COLUMN_NAME_SIM_INDEX));
                    chrEvent.mMcc = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_MCC));
                    chrEvent.mMnc = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_MNC));
                    chrEvent.mVoicRat = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_VOIC_RAT));
                    list.add(chrEvent);
                }
                Log.d(TAG, "[queryCHRError] list.size() = " + list.size());
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException");
        } catch (SQLException e) {
            Log.e(TAG, "SQLException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Creates fresh accumulators for one run and stores the caller's starting result, which
     * checkChr may later overwrite with -1 or -3.
     */
    private void init(Context context, int totalResult) {
        sCallModule = context.getString(R.string.module_call);
        sPacketModule = context.getString(R.string.module_packet);
        sSignalModule = context.getString(R.string.module_signal);
        mTotalResult = totalResult;
        Log.i(TAG, "mTotalResult: " + mTotalResult);
        mSpecialState = new SpecialState(context);
        mChrErrStatViaCls = new ChrErrStatViaClass(context);
        mCallTestErr = new ChrErrStatViaType();
        mSignalTestErr = new ChrErrStatViaType();
        mPacketTestErr = new ChrErrStatViaType();
        mChrSimErrStat = new ChrSimErrStat();
    }

    /**
     * 获取打开的数据库对象实例
     *
     * @return 数据库
     */
    public DbUtil getOpenHwRepairHelperDb() {
        // The open status is discarded; callers get null when no candidate file exists, or a
        // DbUtil that may have failed to open.
        openHwRepairHelperDb();
        return this.mChrDbUtil;
    }

    private boolean openHwRepairHelperDb() {
        // If the file in the first directory exists, fileName keeps that path and the two later
        // existence checks pass on the same file.
        String fileName = mDbPathHisi + mDbName;
        File file = new File(fileName);
        if (!file.exists()) {
            Log.i(TAG, "The HwRepairHelper.db file in the /log/chr/ directory does not exist!");
            fileName = mDbPathQcom + mDbName;
        }

        // Reached on the same fileName when the first path existed; otherwise this tests the
        // second candidate.
        file = new File(fileName);
        if (!file.exists()) {
            Log.i(TAG, "The HwRepairHelper.db file under /log/Database/ does not exist!");
            fileName = mDbPathQcomNewPlatform + mDbName;
        }

        // Only the last remaining candidate can fail here, which ends the search with false and
        // leaves mChrDbUtil unchanged.
        file = new File(fileName);
        if (!file.exists()) {
            Log.i(TAG, "The HwRepairHelper.db file in the /log/chr/Database/ directory does not exist!");
            return false;
        }

        // mChrDbUtil is set even when the open fails, so it can hold an unopened handle after a
        // false return.
        mChrDbUtil = new DbUtil(fileName);

        if (!mChrDbUtil.isOpenDb()) {
            Log.d(TAG, "openHwRepairHelperDb failed.");
            return false;
        }

        return true;
    }

    /**
     * detectFlag 0 makes queryChrEvent pass every record to allocateRecord.
     */
    private boolean getChrRecord(DbUtil hwRepairHelperDb, int detectFlag) {
        return queryChrEvent(hwRepairHelperDb, detectFlag);
    }

    /**
     * Records a distinct error day from the first eight characters of the yyyyMMddHHmmss
     * timestamp, the yyyyMMdd part.
     */
    private void addErrDay(ChrRecord chrRecord) {
        if (chrRecord == null) {
            return;
        }

        // Timestamps shorter than a full date are ignored and do not add to the day count.
        if (chrRecord.mTimeStamp.length() < TIME_STAMP_LENGTH) {
            return;
        }
        String timeStamp = chrRecord.mTimeStamp.substring(0, TIME_STAMP_LENGTH);

        // contains keeps each day once, so ten records on one day add a single entry.
        if (mErrDays != null && !mErrDays.contains(timeStamp)) {
            mErrDays.add(timeStamp);
        }
    }

    /**
     * Logs a counter only when it is non-zero, which keeps the logs to the counters that matter.
     */
    private void printNullZeroNum(String name, int num) {
        if (num != 0) {
            Log.i(TAG, name + ": " + num);
        }
    }

    /**
     * Returns 0 when the database cannot be opened, -1 when the SIM check fails for detect flag 2,
     * -3 when any sub-check fails, and otherwise the totalResult passed in.
     */
    public int checkChr(Context context, int totalResult) {
        if (!openHwRepairHelperDb()) {
            Log.i(TAG, "openHwRepairHelperDB fail!");
            return 0;
        }

        // Must come after the database opens and before checkChrError, which writes into the
        // accumulators built here.
        init(context, totalResult);
        checkChrError(context);

        Log.i(TAG, "ChrCallCheck");
        ChrCallCheck chrCallCheck = new ChrCallCheck(mDetectFlag);
        // Each sub-checker receives the shared open handle, so the database must stay open until
        // checkSimMatch has run.
        if (!chrCallCheck.callTest(context, mChrDbUtil)) {
            Log.i(TAG, "Call check Failed!");
            mCallTestResult = 1;
        }

        Log.i(TAG, "ChrSignalCheck");
        ChrSignalCheck signalChrTest = new ChrSignalCheck(mDetectFlag);
        if (!signalChrTest.signalCheck(context, mChrDbUtil)) {
            Log.i(TAG, "Signal check Failed!");
            mSignalTestResult = 1;
        }
        // Runs whether or not the signal check failed.
        signalChrTest.signalChartStats(context, mChrDbUtil); // 统计信号图表信息

        Log.i(TAG, "ChrPacketCheck");
        ChrPacketCheck chrPacketTest = new ChrPacketCheck(mDetectFlag);
        if (!chrPacketTest.packetCheck(context, mChrDbUtil)) {
            Log.i(TAG, "Packet check Failed!");
            mPacketTestResult = 1;
        }

        // 取号失败的卡和实时检测的卡对比
        if (!checkSimMatch(context) && mTotalResult != -3
                && mTotalResult != 1 && mDetectFlag == 2) {
            // Applied only when the result is not already -3 or 1 and the detect flag is 2; a
            // later sub-check failure can still replace -1 with -3.
            mTotalResult = -1;
        }

        // Closed only after checkSimMatch, which still queries mChrDbUtil.
        if (mChrDbUtil != null) {
            mChrDbUtil.closeDb();
            mChrDbUtil = null;
        }

        // Any failed sub-check or a modem crash set in storeChrTestResults takes priority over
        // every other result.
        if (mCallTestResult == 1 || mSignalTestResult == 1
                || mPacketTestResult == 1 || mCommonResult == 1) {
            mTotalResult = -3;
        }

        // Saves all collected summaries, including any added during checkChrError.
        ModuleInfo.save(mChrInfoList);

        return mTotalResult;
    }

    /**
     * Returns false, after recording a fault with the frequently used SIM names as extra data,
     * only when history shows frequently used operators that none of the currently ready cards
     * match; every missing input returns true.
     */
    private boolean checkSimMatch(Context context) {
        // Without the Card table there is no usage history to compare, so the check passes.
        if (NullUtil.isNull(mChrDbUtil) || !mChrDbUtil.isExistsTable(TB_NAME_CARD)) {
            return true;
        }

        // Rows with a null Hplmn are excluded; TimeInUse of each remaining row is summed as the
        // base for usage shares.
        Cursor cursor = mChrDbUtil.query("select * from " + TB_NAME_CARD + " where " + TB_COLUMN_NAME_HPLMN
                + " is not null");
        if (cursor == null) {
            return true;
        }

        int totalUseTime = 0;
        List<SimRecord> records = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
        try {
            while (cursor.moveToNext()) {
                // Statistics event
                String hplmn = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_HPLMN));
                int timeInUse = cursor.getInt(cursor.getColumnIndex(TB_COLUMN_NAME_TIME_IN_USE));
                records.add(new SimRecord(hplmn, timeInUse));
                totalUseTime += timeInUse;
            }
        } catch (SQLiteException | IllegalArgumentException e) {
            Log.e(TAG, "get cursor error");
        } finally {
            cursor.close();
        }

        // A zero or negative total would make every share meaningless, so there is nothing to
        // compare.
        if (NullUtil.isNull(records) || totalUseTime <= 0) {
            return true;
        }

        // The comparison runs only where DetectUtil reports that the check is supported.
        if (!DetectUtil.isSupportHwCheck()) {
            return true;
        }

        // An empty usedSim means no frequently used SIM maps to a known operator, so there is
        // nothing to mismatch.
        String usedSim = getUsedSim(context, records, totalUseTime);
        if (TextUtils.isEmpty(usedSim) || isTestingSimMatchedHistory(context, usedSim, totalUseTime)) {
            return true;
        }

        List<String> strings = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
        strings.add(usedSim);
        String errorCode = "804001012";
        String errorConclusion = "504001012";
        // Same module selection as the other faults: flag 1 reports under "communication", any
        // other flag under "CallTest".
        module = mDetectFlag == 1 ? "communication" : "CallTest";
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdviceExtra(module, errorCode,
                errorConclusion, strings, 3);
        return false;
    }

    /**
     * Checks whether any operator label of the currently ready cards appears in the historical
     * label string passed as hplmn, for example "A/B". When no label can be formed, the check
     * counts as matched.
     */
    private boolean isTestingSimMatchedHistory(Context context, String hplmn, int totalUseTime) {
        Object obtainService = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (NullUtil.isNull(obtainService) || !(obtainService instanceof TelephonyManager)) {
            return true;
        }

        // Each ready slot gets the full totalUseTime, so its share is 1 and isFreqUsed always
        // accepts it.
        List<SimRecord> curRecords = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
        if (getSimState(SLOT_0, context) == TelephonyManager.SIM_STATE_READY) {
            String operator = getSimOperator(SLOT_0);
            curRecords.add(new SimRecord(operator, totalUseTime));
        }
        if (getSimState(SLOT_1, context) == TelephonyManager.SIM_STATE_READY) {
            String operator = getSimOperator(SLOT_1);
            curRecords.add(new SimRecord(operator, totalUseTime));
        }

        // Uses the same operator mapping as the history, so both strings are built from the same
        // labels and can be compared.
        String curSimName = getUsedSim(context, curRecords, totalUseTime);
        if (NullUtil.isNull(curSimName)) {
            return true;
        }

        // With two ready cards the labels are joined by "/", and one contained label is enough to
        // match.
        if (curSimName.contains(SLASH_SEPARATOR)) {
            String[] sims = curSimName.split(SLASH_SEPARATOR);
            for (String sim : sims) {
                if (hplmn.contains(sim)) {
                    return true;
                }
            }
            return false;
        } else {
            // A single current label must appear somewhere in the historical string; otherwise the
            // result is a mismatch.
            if (hplmn.contains(curSimName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Falls back to an empty operator when the platform class or method is missing at runtime,
     * which then maps to no operator label.
     */
    private String getSimOperator(int phoneId) {
        String operator;
        try {
            operator = HwTelephonyManager.getSimOperator(phoneId);
        } catch (NoClassDefFoundError | NoSuchMethodError ignore) {
            operator = EMPTY_STRING;
            Log.e(TAG, "get sim operator error.");
        }
        return operator;
    }

    /**
     * Returns the slot's SIM state, 0 when no TelephonyManager is available, or -1 when the
     * reflective call returns something other than an Integer.
     */
    private int getSimState(int index, Context context) {
        int ret = 0;
        Object obtainService = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (NullUtil.isNull(obtainService) || !(obtainService instanceof TelephonyManager)) {
            return ret;
        }

        TelephonyManager telephonyManager = (TelephonyManager) obtainService;
        int simCount = TelephonyUtil.getSimCount(context);
        // A single-SIM device answers slot 0 with the plain TelephonyManager state.
        if (index == SLOT_0 && simCount == 1) {
            ret = telephonyManager.getSimState();
            return ret;
        }

        // Multi-SIM devices are queried reflectively by method name; a null result falls back to
        // MSimTelephonyManager.
        Object object = DetectUtil.invokerMultiSimMethod(METHOD_NAME_SIM_STATE, context, index);
        if (object == null) {
            ret = MSimTelephonyManager.getDefault().getSimState(index);
            return ret;
        }

        if (object instanceof Integer) {
            ret = (int) object;
            return ret;
        }

        ret = -1;
        return ret;
    }

    /**
     * Builds a "/"-joined list of operator labels for SIMs whose share of totalTime is at least
     * TIME_RADIO, each label at most once; for example, shares of 0.8 and 0.2 for two different
     * operators give both labels, while a share of 0.1 is skipped.
     */
    private String getUsedSim(Context context, List<SimRecord> records, int totalTime) {
        if (NullUtil.isNull(context) || NullUtil.isNull(records)) {
            return EMPTY_STRING;
        }

        String usedSim = EMPTY_STRING;
        for (SimRecord record : records) {
            // Rarely used SIMs, below 20 percent of the total, never contribute a label.
            if (!isFreqUsed(record.mTimeUse, totalTime)) {
                continue;
            }

            String simType = EMPTY_STRING;
            // The contains checks skip an operator already in the result, so two frequent SIMs of
            // one operator produce one label.
            if (DetectUtil.isCmccCard(record.mHplmn) && !usedSim.contains(context.getString(R.string.cmcc))) {
                simType = context.getString(R.string.cmcc);
            } else if (DetectUtil.isChinaUnicomCard(record.mHplmn) && !usedSim.contains(context.getString(
                    R.string.cucc))) {
                simType = context.getString(R.string.cucc);
            } else if (DetectUtil.isChinaTelcomCard(record.mHplmn) && !usedSim.contains(context.getString(R.string.ct))) {
                simType = context.getString(R.string.ct);
            }

            // The first label replaces the empty start value; later labels are appended only when
            // they are not empty, which avoids a stray separator.
            if (NullUtil.isNull(usedSim)) {
                usedSim = simType;
            } else if (!NullUtil.isNull(simType)) {
                usedSim += SLASH_SEPARATOR + simType;
            }
        }

        return usedSim;
    }

    /**
     * Reads the recent records and then reports, in order, per-card SIM faults, the special-state
     * or call verdict, and the signal, packet and modem-crash verdicts.
     */
    public void checkChrError(Context context) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }

        // A failed query ends the check before any SIM or call verdict is reported.
        if (!getChrRecord(mChrDbUtil, 0)) {
            return;
        }

        String errorCode;
        String errorConclusion;
        // The distinct error-day count turns the raw SIM counters into per-day rates; card 0 and
        // card 1 are judged separately.
        if (mChrSimErrStat.isMainSimErr(mErrDays.size())) {
            Log.i(TAG, "has MainSimErr");
            errorCode = "804001013";
            errorConclusion = "504001013";
            module = mDetectFlag == 1 ? "communication" : "CallTest";
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(module, errorCode,
                    errorConclusion, 3);
        }

        if (mChrSimErrStat.isSubSimErr(mErrDays.size())) {
            Log.i(TAG, "has SubSimErr");
            errorCode = "804001014";
            errorConclusion = "504001014";
            module = mDetectFlag == 1 ? "communication" : "CallTest";
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(module, errorCode,
                    errorConclusion, 3);
        }

        mChrErrStatViaCls.printLog();
        mSpecialState.printLog();

        // A special-state match records its own advice and suppresses the call verdict; the call
        // verdict in turn takes priority over the network summary.
        if (mSpecialState.isMatch("CallTest", mChrErrStatViaCls.isMultiDays())) {
            Log.i(TAG, "Match SpecialState");
        } else if (mChrErrStatViaCls.hasCallErr()) {
            mCallTestResult = 1;
            DdtResultSaver.getInstance().addNffAdvice("CallTest", sCallModule
                    + mChrErrStatViaCls.getErrDescription(), context.getString(R.string.adv_weak_signal_fault));
            mChrInfoList.add(new ModuleInfo(null, "CallTest", PHONE_PROBLEM_STR, null,
                    mCallTestErr.getPhoneErrors()));
        } else if (mCallTestErr.mTotalErr > 0 && mCallTestErr.getNetworkErrNum() > 0) {
            // Reached only when no call fault was reported but network-type call errors exist; the
            // summary lists the top network error codes.
            ModuleInfo info = new ModuleInfo(null, "CallTest", "NET_PROBLEM", null,
                    mCallTestErr.getNetErrors());
            mChrInfoList.add(info);
        }

        // Passes an empty name, so the signal and packet descriptions start directly with the
        // module label.
        storeChrTestResults(context, EMPTY_STRING);
    }

    private void storeChrTestResults(Context context, String name) {
        // isMatch runs again here and records its advice again when it matches; a match suppresses
        // only the signal verdict, not the packet or modem verdicts.
        if (mSpecialState.isMatch("CallTest", mChrErrStatViaCls.isMultiDays())) {
            Log.i(TAG, "Match SpecialState");
        } else if (mChrErrStatViaCls.hasSignalErr()) {
            mSignalTestResult = 1;
            DdtResultSaver.getInstance().addNffAdvice("CallTest", sSignalModule
                    + name + mChrErrStatViaCls.getErrDescription(), context.getString(R.string.adv_weak_signal_fault));
            mChrInfoList.add(new ModuleInfo(null, "CallTest", PHONE_PROBLEM_STR, null,
                    mSignalTestErr.getPhoneErrors()));
        } else if (mSignalTestErr.mTotalErr > 0 && mSignalTestErr.getNetworkErrNum() > 0) {
            ModuleInfo info = new ModuleInfo(null, "CallTest", "NET_PROBLEM", null,
                    mSignalTestErr.getNetErrors());
            mChrInfoList.add(info);
        }

        // The packet verdict is independent of the special-state result. mErrDes already holds
        // text from earlier checks, so the appended description includes it.
        if (mChrErrStatViaCls.hasPacketErr()) {
            mPacketTestResult = 1;
            DdtResultSaver.getInstance().addNffAdvice("CallTest", sPacketModule
                    + name + mChrErrStatViaCls.getErrDescription(), context.getString(R.string.adv_weak_signal_fault));
            mChrInfoList.add(new ModuleInfo(null, "CallTest", PHONE_PROBLEM_STR, null,
                    mPacketTestErr.getPhoneErrors()));
        } else if (mPacketTestErr.mTotalErr > 0 && mPacketTestErr.getNetworkErrNum() > 0) {
            ModuleInfo info = new ModuleInfo(null, "CallTest", "NET_PROBLEM", null,
                    mPacketTestErr.getNetErrors());
            mChrInfoList.add(info);
        }

        // Set when any single day within the crash window had at least MDM_CRASH_THRESHOLD
        // crashes; mCommonResult then forces -3 in checkChr.
        if (mChrErrStatViaCls.hasMdmCrash()) {
            mCommonResult = 1;
            String errorCode = "804002016";
            String errorConclusion = "504002016";
            module = mDetectFlag == 1 ? "communication" : "CallTest";
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(module, errorCode,
                    errorConclusion, 2);
        }
    }

    /**
     * Returns false only when reading rows throws; a missing handle or cursor returns true, so the
     * caller goes on and reports from empty counters.
     */
    private boolean queryChrEvent(DbUtil chrDbUtil, int detectFlag) {
        if (chrDbUtil == null) {
            Log.d(TAG, "chrDbUtil is null");
            return true;
        }

        // The start timestamp is computed by ChrUtil from the newest TimeStamp and the monitor
        // window, and is appended to the SQL text rather than bound.
        Cursor cursor = chrDbUtil.query("select * from CHRError where TimeStamp > " + ChrUtil.getStartTimeStamp(
                chrDbUtil, "select TimeStamp from CHRError order by TimeStamp Desc", mMonitorDays));

        if (cursor == null) {
            return true;
        }

        try {
            int count = 0;
            while (cursor.moveToNext()) {
                ChrRecord chrRecord = new ChrRecord();

                //Statistics event
                chrRecord.mEventType = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_EVENT_TYPE));
                chrRecord.mTimeStamp = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_TIME_STAMP));
                chrRecord.mErrorCode = cursor.getInt(cursor.getColumnIndex(TB_COLUMN_NAME_ERROR_CODE));
                chrRecord.mErrorType = cursor.getInt(cursor.getColumnIndex(TB_COLUMN_NAME_ERROR_TYPE));
                chrRecord.mSimIndex = cursor.getInt(cursor.getColumnIndex(TB_COLUMN_NAME_SIM_INDEX));
                chrRecord.mMcc = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_MCC));
                chrRecord.mMnc = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_MNC));
                chrRecord.mVoicRat = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_VOIC_RAT));

                // Every record counts toward the error days, whatever its type, so unrelated
                // events also enlarge the per-day divisor.
                addErrDay(chrRecord);

                // Only flag 0 feeds the per-class, per-type and special-state accumulators.
                if (detectFlag == 0) {
                    allocateRecord(chrRecord);
                }

                // SIM events are counted even when detectFlag is not 0.
                if (chrRecord.isSimErr()) {
                    mChrSimErrStat.add(chrRecord);
                }

                // The first and last rows are taken in the order the cursor returns them, since
                // the query has no ORDER BY.
                if (count == 0) {
                    mStartTime = DateUtil.dateStr2Lng(chrRecord.mTimeStamp, "yyyyMMddHHmmss");
                }
                mEndTime = DateUtil.dateStr2Lng(chrRecord.mTimeStamp, "yyyyMMddHHmmss");

                count++;
            }
            Log.i(TAG, "mStartTime: " + DateUtil.dateLng2Str(mStartTime, "yyyyMMddHHmmss")
                    + " mEndTime: " + DateUtil.dateLng2Str(mEndTime, "yyyyMMddHHmmss") + " count: "
                    + count);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
            return false;
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException");
            return false;
        } catch (SQLException e) {
            Log.e(TAG, "Failed to get database data");
            return false;
        } finally {
            cursor.close();
        }
        // The cursor is closed in finally on both the success and the error path.
        return true;
    }

    /**
     * Routes one record into the per-type accumulators, then into either the reset-related or the
     * normal class counters, and finally into the special-state counters.
     */
    private void allocateRecord(ChrRecord chrRecord) {
        if (chrRecord.isCall()) {
            if (mCallTestErr != null) {
                mCallTestErr.add(chrRecord);
            }
        }

        if (chrRecord.isSignal()) {
            if (mSignalTestErr != null) {
                mSignalTestErr.add(chrRecord);
            }
        }

        if (chrRecord.isPacket()) {
            if (mPacketTestErr != null) {
                mPacketTestErr.add(chrRecord);
            }
        }

        // 紧随 modem 复位之后的记录单独统计
        if (sIsMdmRstOccur && (DateUtil.dateStr2Lng(chrRecord.mTimeStamp, "yyyyMMddHHmmss")
                - DateUtil.dateStr2Lng(sMdmRstOccurTime, "yyyyMMddHHmmss") < mBaseNum * 15)) {
            // A record less than mBaseNum * 15 time units after the last modem reset is counted
            // only as reset-related and not as an ordinary error.
            mChrErrStatViaCls.addMdmrstErr(chrRecord);
        } else {
            // The first record outside the window clears the flag, so later records count normally
            // until the next reset.
            mChrErrStatViaCls.addErr(chrRecord);
            sIsMdmRstOccur = false;
        }

        // The flag is set after the routing above, so the reset record itself was counted as a
        // normal error and each following record is measured from this reset's time.
        if (chrRecord.isModemReset()) {
            sIsMdmRstOccur = true;
            sMdmRstOccurTime = chrRecord.mTimeStamp;
        }

        // Crashes also count in addErr; this separate call handles the per-day crash threshold.
        if (chrRecord.isModemCrash()) {
            mChrErrStatViaCls.addMdmCrash(chrRecord);
        }

        // Every allocated record reaches SpecialState, whatever its event type.
        mSpecialState.addRecord(chrRecord);
    }

    /**
     * Guarding totalTime first avoids dividing by zero; for example, 19 of 100 gives 0.19 and is
     * rejected, while 20 of 100 passes.
     */
    private boolean isFreqUsed(int timeUse, int totalTime) {
        return totalTime > 0 && ((float) timeUse / (float) totalTime) >= TIME_RADIO;
    }

    /**
     * The int values match the ErrorType column; ChrErrStatViaType sizes its counter array with
     * values().length, which is six.
     */
    private enum ErrorType {
        NULL(0), // 0
        handset(1), // 1
        network(2), // 2
        simcard(3), // 3
        man_made(4), // 4
        hardware(5);

        private final int errorTypeValue;

        ErrorType(int value) {
            this.errorTypeValue = value;
        }

        public int getErrorTypeValue() {
            return this.errorTypeValue;
        }
    }

    /**
     * CHR 异常记录
     */
    public class ChrRecord {
        /**
         * 信号丢失
         */
        private static final String LOST_NETWORK_STR = "LOST_NETWORK";
        private static final String MODEM_RESET_STR = "MODEM_RESET";
        private static final String MODEM_CRASH_STR = "MODEM_CRASH";

        /**
         * Filled from one CHRError row; a column missing from the cursor makes getColumnIndex
         * fail, which the query methods catch.
         */
        private String mEventType = null;
        private String mTimeStamp = null;
        private String mMcc = null;
        private String mMnc = null;
        private String mVoicRat = null;

        private int mSimIndex = 0;
        private int mErrorCode = 0;
        private int mErrorType = 0;

        /**
         * A record is a phone problem when its stored error type equals the handset value, 1.
         */
        private boolean isPhoneProb() {
            return mErrorType == ErrorType.handset.getErrorTypeValue();
        }

        /**
         * Call events carrying an error code listed in mNetCallErrs are excluded, so they are not
         * counted as call errors anywhere.
         */
        private boolean isCall() {
            for (String event : mCallEventTypes) {
                if (event.equalsIgnoreCase(this.mEventType) && !isNetCallErr()) {
                    return true;
                }
            }
            return false;
        }

        private boolean isNetCallErr() {
            for (int errorCode : mNetCallErrs) {
                if (errorCode == this.mErrorCode) {
                    return true;
                }
            }
            return false;
        }

        private boolean isSignal() {
            for (String event : mSignalEventTypes) {
                if (event.equalsIgnoreCase(this.mEventType)) {
                    return true;
                }
            }
            return false;
        }

        private boolean isResumeSignal() {
            return NOT_RESUME_STRING.equals(mEventType);
        }

        /**
         * NOT_RESUME events also count as lost network, so they raise both the not-resume and the
         * lost-network counters.
         */
        private boolean isLostnetworkSignal() {
            return LOST_NETWORK_STR.equals(mEventType) || isResumeSignal();
        }

        private boolean isPacket() {
            for (String event : mPacketEventTypes) {
                if (event.equalsIgnoreCase(this.mEventType)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Reset matching is case-sensitive while crash matching ignores case.
         */
        private boolean isModemReset() {
            return MODEM_RESET_STR.equals(mEventType);
        }

        private boolean isModemCrash() {
            return MODEM_CRASH_STR.equalsIgnoreCase(this.mEventType);
        }

        /**
         * Case-insensitive here, whereas ChrSimErrStat.add compares case-sensitively, so a
         * differently cased event is sent there but counted under no heading.
         */
        private boolean isSimErr() {
            for (String simEvent : sSimEventTypes) {
                if (simEvent.equalsIgnoreCase(this.mEventType)) {
                    return true;
                }
            }
            return false;
        }
    }

    private class SimRecord {
        String mHplmn = EMPTY_STRING;
        int mTimeUse = 0;

        SimRecord(String hplmn, int time) {
            this.mHplmn = hplmn;
            this.mTimeUse = time;
        }
    }

    /**
     * Counts SIM drop, no-card and SCI-error events separately for card index 0 and card index 1,
     * and judges each card against per-day thresholds.
     */
    public class ChrSimErrStat {
        private static final int DROP_SIM_COUNT = 3;

        private static final String LOG_NAME_DROP_SIM_CARD = "dropSimCard";
        private static final String LOG_NAME_SIM_NOCARD_COUNT = "simNoCardCount";
        private static final String LOG_NAME_SIM_SCI_ERROR_COUNT = "simSciErrCount";
        private static final String LOG_NAME_TOTAL_DAYS = "totalDays";
        private static final int SIM_DROP_ERROR_CODE = 86;
        private static final int SIM_SCI_ERROR_CODE = 89;
        private static final int SIM_SCI_ERROR_COUNT = 20;
        private static final int SIM_NOCARD_ERROR_CODE = 80;

        private int mMainCardDropSimCount = 0;
        private int mMainCardSimNoCardCount = 0;
        private int mMainCardSimSciErrCount = 0;
        private int mSubCardDropSimCount = 0;
        private int mSubCardSimNoCardCount = 0;
        private int mSubCardSimSciErrCount = 0;

        /**
         * An event is counted only when both its exact event type and its expected error code
         * match; other SIM indexes are ignored.
         */
        public void add(ChrRecord record) {
            // Guards the fixed indexes used below against a shorter event-type array.
            if (sSimEventTypes.length <= SIM_SCI_ERR_COUNT_RPT_IDX) {
                return;
            }

            if (record.mSimIndex == 0) {
                if (record.mErrorCode == SIM_DROP_ERROR_CODE
                        && record.mEventType.equals(sSimEventTypes[SIM_DROP_IDX])) {
                    ++mMainCardDropSimCount;
                }

                if (record.mErrorCode == SIM_NOCARD_ERROR_CODE
                        && record.mEventType.equals(sSimEventTypes[SIM_NOCARD_IDX])) {
                    ++mMainCardSimNoCardCount;
                }

                if (record.mErrorCode == SIM_SCI_ERROR_CODE
                        && record.mEventType.equals(sSimEventTypes[SIM_SCI_ERR_COUNT_RPT_IDX])) {
                    ++mMainCardSimSciErrCount;
                }
            }
            if (record.mSimIndex == 1) {
                if (record.mErrorCode == SIM_DROP_ERROR_CODE
                        && record.mEventType.equals(sSimEventTypes[SIM_DROP_IDX])) {
                    ++mSubCardDropSimCount;
                }

                if (record.mErrorCode == SIM_NOCARD_ERROR_CODE
                        && record.mEventType.equals(sSimEventTypes[SIM_NOCARD_IDX])) {
                    ++mSubCardSimNoCardCount;
                }

                if (record.mErrorCode == SIM_SCI_ERROR_CODE
                        && record.mEventType.equals(sSimEventTypes[SIM_SCI_ERR_COUNT_RPT_IDX])) {
                    ++mSubCardSimSciErrCount;
                }
            }
        }

        /**
         * Uses integer division per day: three no-card events over two days give 3 / 2 = 1, which
         * reaches 1 and flags a fault, while five drops over two days give 2, below
         * DROP_SIM_COUNT. With zero days nothing is flagged.
         */
        public boolean isSimErr(int simNoCardCount, int dropSimCount, int simSciErrCount, int totalDays) {
            printNullZeroNum(LOG_NAME_TOTAL_DAYS, totalDays);
            printNullZeroNum(LOG_NAME_SIM_NOCARD_COUNT, simNoCardCount);
            printNullZeroNum(LOG_NAME_DROP_SIM_CARD, dropSimCount);
            printNullZeroNum(LOG_NAME_SIM_SCI_ERROR_COUNT, simSciErrCount);

            boolean res = false;
            // A rate of at least one no-card event per day is enough.
            if (totalDays > 0 && simNoCardCount / totalDays >= 1) {
                Log.i(TAG, LOG_NAME_SIM_NOCARD_COUNT);
                res = true;
            }

            // Drops need an average of at least three per day.
            if (totalDays > 0 && dropSimCount / totalDays >= DROP_SIM_COUNT) {
                Log.i(TAG, LOG_NAME_DROP_SIM_CARD);
                res = true;
            }

            // SCI errors need an average of at least twenty per day.
            if (totalDays > 0 && simSciErrCount / totalDays >= SIM_SCI_ERROR_COUNT) {
                Log.i(TAG, LOG_NAME_SIM_SCI_ERROR_COUNT);
                res = true;
            }

            return res;
        }

        /**
         * Card index 0 counters, judged with the same day count as card 1.
         */
        public boolean isMainSimErr(int totalDays) {
            return isSimErr(mMainCardSimNoCardCount, mMainCardDropSimCount, mMainCardSimSciErrCount, totalDays);
        }

        public boolean isSubSimErr(int totalDays) {
            return isSimErr(mSubCardSimNoCardCount, mSubCardDropSimCount, mSubCardSimSciErrCount, totalDays);
        }
    }

    /**
     * Aggregates records by category into counters and judges call, signal, packet and modem-crash
     * faults against thresholds that depend on whether errors span more than one day. Each
     * positive verdict appends text to one shared description.
     */
    public class ChrErrStatViaClass {
        private static final int ERROR_PHONE_NUM = 5;
        private static final int CALL_ERROR_NUM_THRESHOLD = 10;
        private static final int NOTRESUME_THRESHOLD = 20;
        private static final int MDM_CRASH_THRESHOLD = 3;
        private static final int QUERY_DAYS = 7;

        /**
         * error day map default initial capacity
         */
        private static final int MAP_DEFAULT_INITIAL_CAPACITY = 16;
        private static final int TIME_STAMP_LENGTH = 8;

        private static final String LOG_NAME_ERR_DAYS = "errDays";
        private static final String LOG_NAME_CALL_ERR_NUM = "callErrNum";
        private static final String LOG_NAME_CALL_ERR_PHONE_NUM = "callErrPhoneNum";
        private static final String LOG_NAME_SIGNAL_ERR_PHONE_NUM = "signalErrPhoneNum";
        private static final String LOG_NAME_NOTRESUME_NUM = "notresumeNum";
        private static final String LOG_NAME_LOST_NETWORK_PROB_NUM = "lostnetworkProbNum";
        private static final String LOG_NAME_PACKET_ERR_NUM = "packetErrNum";
        private static final String LOG_NAME_PACKET_ERR_PHONE_NUM = "packetErrPhoneNum";

        private static final String LOG_NAME_MDMRST_CALL_ERR_NUM = "mdmrstCallErrNum";
        private static final String LOG_NAME_MDMRST_PHONE_ERR_NUM = "mdmrstPhoneErrNum";
        private static final String LOG_NAME_MDMRST_ERR_NUM = "mdmrstErrNum";
        private static final String LOG_NAME_MDM_CRASH_NUM = "mdmCrashNum";

        /**
         * Counters for records handled by addErr, outside any modem-reset window.
         */
        private int mCallErrNum = 0;
        private int mCallErrPhoneNum = 0;
        private int mSignalErrPhoneNum = 0;
        private int mLostnetworkProbNum = 0;
        private int mNotresumeNum = 0;
        private int mPacketErrNum = 0;
        private int mPacketErrPhoneNum = 0;

        /**
         * Counters for records inside a reset window, plus the reset and crash counts themselves;
         * they are only logged.
         */
        private int mDmrstCallErrNum = 0;
        private int mDmrstPhoneErrNum = 0;
        private int mDmrstErrNum = 0;
        private int mDmCrashNum = 0;
        private String mErrDes = EMPTY_STRING;
        /**
         * Per-day modem crash counts keyed by yyyyMMdd; mIsMdmCrash stays true once any day
         * reaches the threshold.
         */
        Map<String, Integer> mMdmCrashMap = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);
        boolean mIsMdmCrash = false;
        private Context mContext = null;

        ChrErrStatViaClass(Context context) {
            this.mContext = context;
        }

        /**
         * A call record in the window counts as a reset call error even if it is also a phone
         * problem; other record kinds are only logged.
         */
        public void addMdmrstErr(ChrRecord record) {
            if (record != null && record.isCall()) {
                ++mDmrstCallErrNum;
            } else if (record != null && record.isPhoneProb()) {
                ++mDmrstPhoneErrNum;
            } else {
                Log.d(TAG, "add error message fail");
            }
        }

        /**
         * Modem crashes are counted first and independently; the remaining kinds are exclusive,
         * with reset taking priority over call, signal and packet.
         */
        public void addErr(ChrRecord record) {
            if (record == null) {
                Log.d(TAG, "chrRecord is null");
                return;
            }

            // A crash record can also be counted again below if it matches one of the later kinds.
            if (record.isModemCrash()) {
                ++mDmCrashNum;
            }
            // Reset records are not counted as call, signal or packet errors.
            if (record.isModemReset()) {
                ++mDmrstErrNum;
            } else if (record.isCall()) {
                ++mCallErrNum;
                if (record.isPhoneProb()) {
                    ++mCallErrPhoneNum;
                }
            } else if (record.isSignal()) {
                if (record.isResumeSignal()) {
                    ++mNotresumeNum;
                }

                if (record.isLostnetworkSignal()) {
                    ++mLostnetworkProbNum;
                }

                if (record.isPhoneProb()) {
                    ++mSignalErrPhoneNum;
                }
            } else if (record.isPacket()) {
                ++mPacketErrNum;
                if (record.isPhoneProb()) {
                    ++mPacketErrPhoneNum;
                }
            } else {
                Log.d(TAG, "No match");
            }
        }

        /**
         * With more than one error day, flags when phone-problem calls average at least one per
         * day or all call errors average at least ten per day. With one day or none, any
         * phone-problem call, any phone-problem signal, or more than ten call errors is enough.
         */
        private boolean hasCallErr() {
            boolean res = false;

            final int multiDaysConst = 1;

            int totalErrCount = mCallErrPhoneNum;

            // 多天前提条件
            if (mErrDays.size() > multiDaysConst) {
                // Integer division runs before BigDecimal wraps the result; for example, 30 call
                // errors over 3 days give 10, which reaches the threshold, while 2 phone errors
                // over 3 days give 0.
                if ((new BigDecimal(totalErrCount / mErrDays.size()).compareTo(new BigDecimal(multiDaysConst)) >= 0)
                        || (new BigDecimal(mCallErrNum / mErrDays.size()).compareTo(
                        new BigDecimal(CALL_ERROR_NUM_THRESHOLD)) >= 0)) {
                    res = true;
                }
            } else {
                // 单天前提条件
                if (totalErrCount > 0 || mSignalErrPhoneNum > 0 || mCallErrNum > CALL_ERROR_NUM_THRESHOLD) {
                    // On a single day, ten call errors do not flag a fault; eleven do.
                    res = true;
                }
            }
            // The description is appended only on a positive verdict, so a check that finds
            // nothing adds no text.
            if (res) {
                if (mCallErrPhoneNum != 0) {
                    mErrDes += mContext.getString(R.string.comm_call_phone_problem) + mCallErrPhoneNum + "; ";
                }
                if (mCallErrNum != 0) {
                    mErrDes += mContext.getString(R.string.comm_call_problem) + mCallErrNum;
                }
            }

            return res;
        }

        /**
         * Flags when phone-problem signal errors average at least one per day, or, on the
         * HiSilicon platform as reported by DetectUtil, when not-resume events exceed twenty
         * across several days or reach twenty on a single day.
         */
        private boolean hasSignalErr() {
            boolean res = false;

            final int multiDaysConst = 1;

            int totalErrCount = mSignalErrPhoneNum;

            // 多天前提条件
            if (mErrDays.size() > multiDaysConst) {
                // For several days the not-resume limit uses a strict greater-than, while the
                // single-day branch uses greater-or-equal.
                if ((new BigDecimal(totalErrCount / mErrDays.size()).compareTo(new BigDecimal(multiDaysConst)) >= 0)
                        || (DetectUtil.isHisiPlatform() && (mNotresumeNum > NOTRESUME_THRESHOLD))) {
                    res = true;
                }
            } else {
                // 单天前提条件
                if (totalErrCount > 0 || (DetectUtil.isHisiPlatform() && (mNotresumeNum >= NOTRESUME_THRESHOLD))) {
                    // Any single phone-problem signal error on one day is enough.
                    res = true;
                }
            }
            if (res) {
                if (mSignalErrPhoneNum != 0) {
                    mErrDes += mContext.getString(R.string.comm_signal_phone_problem, mSignalErrPhoneNum);
                }
                if (mLostnetworkProbNum != 0) {
                    mErrDes += mContext.getString(R.string.comm_signal_lost_network, mLostnetworkProbNum);
                }
            }
            return res;
        }

        /**
         * Only phone-problem packet errors are judged; the total packet count appears only in the
         * description.
         */
        private boolean hasPacketErr() {
            boolean res = false;

            final int multiDaysConst = 1;

            int totalErrCount = mPacketErrPhoneNum;

            // 多天前提条件
            if (mErrDays.size() > multiDaysConst) {
                // For example, 10 phone-problem packet errors over 2 days give 5, which reaches
                // ERROR_PHONE_NUM.
                if (new BigDecimal(totalErrCount / mErrDays.size()).compareTo(new BigDecimal(ERROR_PHONE_NUM)) >= 0) {
                    res = true;
                }
            } else {
                // 单天前提条件
                if (totalErrCount > ERROR_PHONE_NUM) {
                    // On a single day exactly five is not enough; six or more flags the fault.
                    res = true;
                }
            }
            if (res) {
                if (mPacketErrPhoneNum != 0) {
                    mErrDes += mContext.getString(R.string.comm_packet_phone_problem) + mPacketErrPhoneNum + "; ";
                }
                if (mPacketErrNum != 0) {
                    mErrDes += mContext.getString(R.string.comm_packet_problem) + mPacketErrNum;
                }
            }
            return res;
        }

        /**
         * Counts a crash toward its day only when DateUtil places its time within QUERY_DAYS of
         * now; records with short or null timestamps are ignored.
         */
        private void addMdmCrash(ChrRecord record) {
            long curTimeMills = System.currentTimeMillis();
            if (!(NullUtil.isNull(record) || NullUtil.isNull(record.mTimeStamp))) {
                if (record.mTimeStamp.length() >= TIME_STAMP_LENGTH) {
                    long recordTimeMills = DateUtil.dateStr2Lng(record.mTimeStamp,
                            "yyyyMMddHHmmss");
                    if (!DateUtil.isAfterInCertainDays(recordTimeMills, curTimeMills, QUERY_DAYS)) {
                        return;
                    }
                    // The yyyyMMdd prefix groups crashes by calendar day, so three crashes on
                    // different days never reach the threshold.
                    String date = record.mTimeStamp.substring(0, TIME_STAMP_LENGTH);
                    if (!mMdmCrashMap.containsKey(date)) {
                        mMdmCrashMap.put(date, 1);
                    } else {
                        int count = mMdmCrashMap.get(date) + 1;
                        mMdmCrashMap.put(date, count);
                    }
                    // The flag is never cleared, so one bad day within the window keeps
                    // hasMdmCrash true for the rest of the run.
                    if (mMdmCrashMap.get(date) >= MDM_CRASH_THRESHOLD) {
                        mIsMdmCrash = true;
                    }
                }
            }
        }

        private boolean hasMdmCrash() {
            return mIsMdmCrash;
        }

        /**
         * Reads the outer distinct-day list, so it reflects every record read, not only the
         * classified ones.
         */
        public boolean isMultiDays() {
            return mErrDays.size() > 1;
        }

        /**
         * Holds the text accumulated by every earlier positive verdict, so later callers see the
         * earlier text as well.
         */
        public String getErrDescription() {
            return mErrDes;
        }

        public void printLog() {
            printNullZeroNum(LOG_NAME_ERR_DAYS, mErrDays.size());
            printNullZeroNum(LOG_NAME_CALL_ERR_NUM, mCallErrNum);
            printNullZeroNum(LOG_NAME_CALL_ERR_PHONE_NUM, mCallErrPhoneNum);
            printNullZeroNum(LOG_NAME_SIGNAL_ERR_PHONE_NUM, mSignalErrPhoneNum);
            printNullZeroNum(LOG_NAME_NOTRESUME_NUM, mNotresumeNum);
            printNullZeroNum(LOG_NAME_LOST_NETWORK_PROB_NUM, mLostnetworkProbNum);
            printNullZeroNum(LOG_NAME_PACKET_ERR_NUM, mPacketErrNum);
            printNullZeroNum(LOG_NAME_PACKET_ERR_PHONE_NUM, mPacketErrPhoneNum);

            printNullZeroNum(LOG_NAME_MDMRST_CALL_ERR_NUM, mDmrstCallErrNum);
            printNullZeroNum(LOG_NAME_MDMRST_PHONE_ERR_NUM, mDmrstPhoneErrNum);
            printNullZeroNum(LOG_NAME_MDMRST_ERR_NUM, mDmrstErrNum);
            printNullZeroNum(LOG_NAME_MDM_CRASH_NUM, mDmCrashNum);
        }
    }

    /**
     * Counts the records of one check category by ErrorType and tracks how often each error code
     * occurs for phone and network problems, so that the most frequent codes can be reported.
     */
    public class ChrErrStatViaType {
        /**
         * top error number
         */
        private static final int TOP_ERROR_NUM = 10;
        private static final int TIME_STAMPT_LENGTH = 8;
        private static final int MAP_DEFAULT_INITIAL_CAPACITY = 16;

        /**
         * One counter per ErrorType value, indexed directly by the record's stored error type.
         */
        private int mTotalErrType = ErrorType.values().length;
        private int mTotalErr = 0;
        private int[] mCountArrarys = new int[mTotalErrType];

        /**
         * Phone error counts grouped by yyyyMMdd day, then by error code.
         */
        private Map<String, Map<Integer, Integer>> mPhoneErrDayMap = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);
        private Map<Integer, Integer> mPhoneErrMap = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);
        private Map<Integer, Integer> mNetworkErrMap = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);

        /**
         * mTotalErr counts only records whose error type is below the array length; records with
         * larger values still reach the code maps below.
         */
        public void add(ChrRecord chrRecord) {
            if (chrRecord.mErrorType < mTotalErrType) {
                ++mCountArrarys[chrRecord.mErrorType];
                ++mTotalErr;
            }

            // Network-typed records feed the network code map used by getNetErrors.
            if (chrRecord.mErrorType == ErrorType.network.getErrorTypeValue()) {
                addNetworkErrorErrCode(chrRecord.mErrorCode);
            }

            if (chrRecord.isPhoneProb()) {
                addPhoneErrCode(chrRecord);
            }

        }

        /**
         * Increments the overall count for the code, then the count for that code on the record's
         * day.
         */
        public void addPhoneErrCode(ChrRecord chrRecord) {
            if (mPhoneErrMap.containsKey(chrRecord.mErrorCode)) {
                mPhoneErrMap.put(chrRecord.mErrorCode, mPhoneErrMap.get(chrRecord.mErrorCode) + 1);
            } else {
                mPhoneErrMap.put(chrRecord.mErrorCode, 1);
            }

            // A timestamp shorter than a date still counts in the overall map but is left out of
            // the per-day map.
            if (chrRecord.mTimeStamp.toString().length() < TIME_STAMPT_LENGTH) {
                return;
            }

            // The first eight characters are the yyyyMMdd day.
            String date = chrRecord.mTimeStamp.toString().substring(0, 8);
            if (mPhoneErrDayMap.containsKey(date)) {
                Map<Integer, Integer> phoneMap = mPhoneErrDayMap.get(date);
                if (phoneMap.containsKey(chrRecord.mErrorCode)) {
                    phoneMap.put(chrRecord.mErrorCode, phoneMap.get(chrRecord.mErrorCode) + 1);
                } else {
                    phoneMap.put(chrRecord.mErrorCode, 1);
                }
            } else {
                Map<Integer, Integer> phoneMap = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);
                phoneMap.put(chrRecord.mErrorCode, 1);
                mPhoneErrDayMap.put(date, phoneMap);
            }
        }

        /**
         * Returns the most frequent phone error codes as text built by getTopErr.
         */
        public String getPhoneErrors() {
            return getTopErr(mPhoneErrMap, TOP_ERROR_NUM);
        }

        public void addNetworkErrorErrCode(int errorCode) {
            if (mNetworkErrMap.containsKey(errorCode)) {
                mNetworkErrMap.put(errorCode, mNetworkErrMap.get(errorCode) + 1);
            } else {
                mNetworkErrMap.put(errorCode, 1);
            }
        }

        public String getNetErrors() {
            return getTopErr(mNetworkErrMap, TOP_ERROR_NUM);
        }

        /**
         * Lists entries by descending count as "(code,count)," pieces; for example, {802:3, 41:5}
         * gives "(41,5),(802,3),".
         */
        private String getTopErr(Map<Integer, Integer> errMap, int topNum) {
            List<Map.Entry<Integer, Integer>> errList = new ArrayList<>(errMap.entrySet());
            // Subtraction is used for ordering; counts are small positive tallies, so it does not
            // overflow here. Ties keep no defined order relative to each other.
            Collections.sort(errList, new Comparator<Map.Entry<Integer, Integer>>() {
                @Override
                public int compare(Map.Entry<Integer, Integer> o1, Map.Entry<Integer, Integer> o2) {
                    return o2.getValue() - o1.getValue();
                }
            });

            String errDes = EMPTY_STRING;
            int size = errList.size();
            // The entry is appended before the index test, so the loop emits up to topNum + 1
            // entries, that is eleven for TOP_ERROR_NUM.
            for (int index = 0; index < size; index++) {
                if (errList.get(index) != null) {
                    errDes += "(" + errList.get(index).getKey() + "," + errList.get(index).getValue() + "),";
                }
                if (index >= topNum) {
                    break;
                }
            }

            return errDes;
        }

        /**
         * Number of records counted with the network error type, read from the per-type array.
         */
        public int getNetworkErrNum() {
            return mCountArrarys[ErrorType.network.getErrorTypeValue()];
        }
    }

    /**
     * Counts specific error-code and operator patterns that point to causes outside the handset,
     * such as weak network coverage or a SIM in the secondary slot, and reports advice when they
     * exceed set limits.
     */
    public class SpecialState {
        private static final String NET_REJECT_STRING = "NET_REJECT";
        private static final String LTE_FAIL_STRING = "LTE_FAIL";
        private static final String WEAK_NET_COVER_STRING = "WEAK_NET_COVER";
        private static final String USIM_STRING = "USIM";

        /**
         * new advice map default initial capacity
         */
        private static final int MAP_DEFAULT_INITIAL_CAPACITY = 16;

        private static final String LOG_NAME_LTE_15 = "lte_15";

        private static final String LOG_NAME_CARD_7 = "card_7";
        private static final String LOG_NAME_CALL_UNICOM_CARD = "callUnicomCard";
        private static final String LOG_NAME_SIGNAL_UNICOM_CRAD = "signalUnicomCard";
        private static final String LOG_NAME_NET = "net";
        private static final String EVENT_TYPE_MT_CALL = "MT_CALL";
        private static final String EVENT_TYPE_DROP_CALL = "DROP_CALL";
        private static final String MCC_STR = "460";
        private static final String MNC_STR = "01";
        private static final String LTE_STR = "LTE";

        private static final int VOIC_RAT_ERROR_CODE = 15;
        private static final int VOIC_RAT_OTHER_ERROR_CODE = 7;
        private static final int MO_CALL_ERROR_CODE = 1802;
        private static final int MO_CALL_OTHER_ERROR_CODE = 1812;
        private static final int MT_CALL_ERROR_CODE = 200003;
        private static final int DROP_CALL_ERROR_CODE = 101812;

        private static final int DROP_CALL_OTHER_ERROR_CODE = 100265;
        private static final int MULTIDAY_CALL_USIM_LIMIT = 5;
        private static final int MULTIDAY_SIGNAL_USIM_LIMIT = 5;
        private static final int ONEDAY_CALL_USIM_LIMIT = 5;
        private static final int MULTIDAY_SIGNAL_WEAKNET_LIMIT = 5;
        private static final int ONEDAY_SIGNAL_WEAKNET_LIMIT = 2;
        /**
         * mLte and mCard are only logged; isMatch decides using mNet, mCallUnicomCard and
         * mSignalUnicomCard.
         */
        private int mLte = 0;
        private int mCard = 0;
        private int mNet = 0;
        private int mCallUnicomCard = 0;
        private int mSignalUnicomCard = 0;
        /**
         * Fault and advice text pairs prepared once from resources and looked up by key in
         * isMatch.
         */
        private Map<String, DdtFaultAdvice> mAdvMap = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);

        public SpecialState(Context context) {
            mLte = 0;
            mCard = 0;
            mNet = 0;
            mCallUnicomCard = 0;
            mSignalUnicomCard = 0;

            mAdvMap.put(LTE_FAIL_STRING, new DdtFaultAdvice(context.getString(R.string.comm_lte_fail),
                    context.getString(R.string.adv_contact_operator)));
            mAdvMap.put(NET_REJECT_STRING, new DdtFaultAdvice(context.getString(R.string.comm_lte_fail),
                    context.getString(R.string.adv_contact_operator)));
            mAdvMap.put(WEAK_NET_COVER_STRING, new DdtFaultAdvice(context.getString(R.string.comm_network_cover),
                    context.getString(R.string.adv_cfm_net_coverage)));
            mAdvMap.put(USIM_STRING, new DdtFaultAdvice(context.getString(R.string.comm_usim),
                    context.getString(R.string.adv_usim_to_main)));
        }

        /**
         * Each counter is independent, so one record can raise several of them.
         */
        public void addRecord(ChrRecord record) {
            // Needs both the voice RAT string LTE_STR and error code VOIC_RAT_ERROR_CODE.
            if (record.mVoicRat != null && record.mVoicRat.equals(LTE_STR) && record.mErrorCode == VOIC_RAT_ERROR_CODE) {
                ++mLte;
            }

            // Counted on the error code alone, whatever the event type.
            if (record.mErrorCode == VOIC_RAT_OTHER_ERROR_CODE) {
                ++mCard;
            }

            // Uses the outer inclusive range mNetErrmin..mNetErrmax.
            if (record.mErrorCode >= mNetErrmin && record.mErrorCode <= mNetErrmax) {
                ++mNet;
            }

            // Set only when both MCC and MNC equal MCC_STR and MNC_STR; a null MCC or MNC leaves
            // it false.
            boolean unicomCard = false;
            if ((record.mMcc != null && record.mMcc.equals(MCC_STR)) && (record.mMnc != null && record.mMnc.equals
                    (MNC_STR))) {
                unicomCard = true;
            }

            // Only records from SIM index 1 with that operator count toward the two SIM-slot
            // counters.
            if (record.mSimIndex == 1 && unicomCard) {
                if (record.mErrorCode == DROP_CALL_OTHER_ERROR_CODE) {
                    ++mSignalUnicomCard;
                }

                if (record.mEventType != null) {
                    // A call counts when its event type and error code form one of four pairs:
                    // MO_CALL with either of two codes, MT_CALL with one code, or DROP_CALL with
                    // one code.
                    boolean moCall = (record.mErrorCode == MO_CALL_ERROR_CODE && record.mEventType.equals
                            (MO_CALL_STRING) || record.mErrorCode == MO_CALL_OTHER_ERROR_CODE && record
                            .mEventType.equals(MO_CALL_STRING));
                    boolean mtCall = record.mErrorCode == MT_CALL_ERROR_CODE && record.mEventType.equals
                            (EVENT_TYPE_MT_CALL);
                    boolean dropCall = record.mErrorCode == DROP_CALL_ERROR_CODE && record.mEventType.equals
                            (EVENT_TYPE_DROP_CALL);

                    if (mtCall || moCall || dropCall) {
                        ++mCallUnicomCard;
                    }
                }
            }
        }

        /**
         * Returns true only for "CallTest" when the slot-1 signal count exceeds its limit or the
         * network count exceeds the day-dependent limit. The slot-1 call advice can be recorded
         * without making the result true.
         */
        public boolean isMatch(String module, boolean isMultiDays) {
            boolean res = false;
            // Several error days allow more than five network-range errors before a match; a
            // single day allows more than two.
            int limit = isMultiDays ? MULTIDAY_SIGNAL_WEAKNET_LIMIT : ONEDAY_SIGNAL_WEAKNET_LIMIT;

            // Any other module name never matches and records nothing.
            if (module.equals("CallTest")) {
                // Reads the counters through the outer mSpecialState field rather than this
                // instance's own fields; both are the same object when called through
                // mSpecialState.
                if (mSpecialState.mCallUnicomCard > MULTIDAY_CALL_USIM_LIMIT) {
                    DdtResultSaver.getInstance().addNffAdvice("CallTest", sCallModule
                            + mAdvMap.get(USIM_STRING).getFault(), mAdvMap.get(USIM_STRING).getAdvice());
                    Log.i(TAG, mAdvMap.get(USIM_STRING).getFault());
                }
                String moduleName = mDetectFlag == 1 ? "communication" : "CallTest";
                // The slot-1 signal fault takes priority, and the weak-coverage advice is checked
                // only when it does not apply.
                if (mSpecialState.mSignalUnicomCard > MULTIDAY_SIGNAL_USIM_LIMIT) {
                    String errorCode = "804002015";
                    String errorConclusion = "504002015";
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(moduleName, errorCode,
                            errorConclusion, 3);
                    Log.i(TAG, mAdvMap.get(USIM_STRING).getFault());
                } else if (mSpecialState.mNet > limit) {
                    DdtResultSaver.getInstance().addNffAdvice("CallTest", sSignalModule
                            + mAdvMap.get(WEAK_NET_COVER_STRING).getFault(), mAdvMap.get(WEAK_NET_COVER_STRING)
                            .getAdvice());
                    Log.i(TAG, mAdvMap.get(WEAK_NET_COVER_STRING).getFault());
                } else {
                    // Nothing beyond the optional call advice applies, so the caller goes on to
                    // its own call or signal verdict.
                    return res;
                }
                res = true;
            }
            return res;
        }

        /**
         * Logs only the non-zero special-state counters, as printNullZeroNum skips zeros.
         */
        public void printLog() {
            printNullZeroNum(LOG_NAME_LTE_15, mLte);
            printNullZeroNum(LOG_NAME_CARD_7, mCard);
            printNullZeroNum(LOG_NAME_CALL_UNICOM_CARD, mCallUnicomCard);
            printNullZeroNum(LOG_NAME_SIGNAL_UNICOM_CRAD, mSignalUnicomCard);
            printNullZeroNum(LOG_NAME_NET, mNet);
        }
    }
}
