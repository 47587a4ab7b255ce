/*
 * Flags RF hardware and cable faults from two days of logged radio events, then records fault ids
 * through DetectResultSaverFactory. The constructor gathers call, PS_SLOW error, call-check and
 * protocol-time statistics once, and performDetectionInner later runs startDetection, which
 * evaluates isRfAbnormal and isCableBuckle. Most checks share one pattern: stitchingSql builds a
 * LIKE filter, getEventListBySql queries the log database, each event's JSON param is parsed, and
 * counts are summed and compared with fixed thresholds. State passes through fields: parsePdErr
 * must fill mPdErrMap before the per-RAT checks read it, and cableBuckleCheck must fill
 * mCableStatusList before either cable judge runs.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.BsdHandler;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.BsdRecord;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.CallHandler;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.CallRecord;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.ChrCallCheck;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.ChrCheck;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.ChrErrorHandler;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.ChrErrorRecord;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.ProtocolTimeHandler;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rf hardware detection with hiview
 *
 */
public class RfHardWareDetectionTask extends DetectionTask {
    /**
     * Holds the latest cable verdict as one string, "1" or "0"; cableJudgeLatestUnbuckle replaces
     * the list on each call, and because it is static it is shared by every instance.
     */
    public static List<String> CableNameExtras = new ArrayList<>();

    // repair task type
    private static final int TYPE_DEFAULT = 0;
    /**
     * Selects the JSON layout in the *Inner parsers: TYPE_NEW_VERSION reads the report key at the
     * top level of the param, while TYPE_DEFAULT reads it nested under
     * PROTOCOL_STATISTICAL_HISIPARA.
     */
    private static final int TYPE_NEW_VERSION = 1;

    /**
     * A single event's REALABNORMALCNT must exceed this for isPdResultFailed to count that event.
     */
    private static final int THRESHOLD_PD_ABNORMAL_VALUE = 100;
    private static final int THRESHOLD_PS_SLOW_PACKET_LOSS = 8; // slow:164942, check count before time
    private static final int THRESHOLD_PS_SLOW_CACHE_LONG = 2; // slow:164943
    /**
     * Compared with the VoLTE fail ratios from checkCall using strict greater-than, so a ratio of
     * exactly 0.3 is not treated as low.
     */
    private static final float THRESHOLD_VOLTE_CALL_FAIL = 0.3f;
    /**
     * Window lengths in days passed to the start-timestamp helper and the record handlers; only
     * isPdAbnormal uses the one-day window.
     */
    private static final int MONITOR_1_DAY = 1;
    private static final int MONITOR_2_DAYS = 2;
    /**
     * isPdAbnormal needs at least 4 over-threshold events across two days, or at least 3 within
     * the last day.
     */
    private static final int THRESHOLD_PD_ABNORMAL_EVENT_COUNT = 4;
    private static final int THRESHOLD_PD_ABNORMAL_EVENT_COUNT_RECENT = 3;
    /**
     * Sentinel compared with the protocol-time on-percentages; a value equal to it is treated as
     * unavailable, so the network-low test is false.
     */
    private static final float FLOAT_ERROR = -1;
    /**
     * On-time share below which 4G/5G presence counts as low; users for whom
     * DetectUtil.isOverSeaUser is true use the lower bound on the next line.
     */
    private static final float STATIONED_NETWORK_LOW = 0.3f;
    private static final float STATIONED_NETWORK_LOW_OVERSEA = 0.1f; // 境外user
    /**
     * Values of the CABLESTATE field: the cable judges treat 1 as unbuckled and 0 as buckled.
     */
    private static final int CABLE_ABNORMAL_VALUE = 1;
    private static final int CABLE_NORMAL_VALUE = 0;
    private static final double EMUI_VERSION_10_1 = 10.1;

    // Build for sql
    private static final String SQL_LIKE_START = "event_info.extra like \"%";
    /**
     * stitchingSql joins these pieces into a chain of event_info.extra LIKE clauses, one clause
     * per key.
     */
    private static final String SQL_LIKE = "%\" and event_info.extra like \"%";
    private static final String SQL_LIKE_END = "%\"";

    // stamp
    private static final String PROTOCOL_STATISTICAL_HISIPARA = "PROTOCOL_STATISTICAL_HISIPARA";
    /**
     * JSON key and LIKE term for cable status events; the value under CABLESTATE inside this block
     * is read as an int.
     */
    private static final String QCOM_MTK_SPRD_RF_CALBE_STATUS = "MTK_RF_CALBE_STATUS_INFO";
    private static final String CALBE_STATUS = "CABLESTATE";
    // feature start
    private static final String EASYRF_PD_ABNORMAL = "EASYRF_PD_ABNORMAL";
    private static final String PD_ERR_CNT = "PDERRCNT";
    private static final String RAT_MODE = "RATMODE";

    // rf PLL
    private static final String EASYRF_RFIC_ABNORMAL = "EASYRF_RFIC_ABNORMAL";
    private static final String PLL_UNLOCK_CNT = "PLLUNLOCKCNT";

    // PS_SLOW
    private static final String EVENT_PS_SLOW = "PS_SLOW";

    // callcheck
    private static final String CALL_IMS_MO_CALL = "IMS_MO_CALL";
    private static final String CALL_IMS_MO_FAIL = "IMS_MO_FAIL";
    private static final String CALL_IMS_MT_CALL = "IMS_MT_CALL";
    private static final String CALL_IMS_MT_FAIL = "IMS_MT_FAIL";
    /**
     * volte bsd fail, keys
     */
    private static final String EVENT_BSD_NOSOUND = "BSD_NOSOUND";
    private static final String EVENT_BSD_INTERRUPTED = "BSD_INTERRUPTED";
    // RA fault key
    private static final String LTE_RA_FAIL_REPORT = "LTERAFAILREPORT";
    private static final String USRAFAIL_GOOD_CELLCNT = "USRAFAILGOODCELLCNT";
    private static final String USPHYCELLID = "USPHYCELLID";
    private static final String NR_RA_FAIL_REPORT = "NRRAFAILREPORT";
    private static final String CELL_ID = "CELLID";
    private static final String RA_COUNT = "RACOUNT";
    private static final String WCDMA_RA_FAIL_REPORT = "WCDMARAFAILREPORT";
    private static final String ULRAFAILCNT_ABOVE_THRESHOLD = "ULRAFAILCNTABOVETHRESHOLD";
    private static final String ULSERV_CELLID_ENTITY = "ULSERVCELLIDENTITY";
    private static final String GSM_RA_FAIL_REPORT = "GSMRAFAILREPORT";
    private static final String US_CELLID = "USCELLID";
    // Xo ppm
    private static final String LPHY_AGENT_CSU_XO_FFO_INFO = "LPHY_AGENT_CSU_XO_FFO_INFO";
    private static final String TIME_STAMP = "TIMESTAMP";
    private static final String ULXOPPMCNT = "ULXOPPMCNT";
    private static final String GSM_XO_PPM_ABNORMAL_EVENT = "GSM_XO_PPM_ABNORMAL_EVENT";
    private static final String UWPPM_ABNORMAL_CNT = "UWPPMABNORMALCNT";
    // ant
    private static final String LPHY_ANT_INVALID_INFO = "LPHY_ANT_INVALID_INFO";
    private static final String USANT1_ABNORMAL_NUM = "USANT1ABNORMALNUM";
    private static final String USANT2_ABNORMAL_NUM = "USANT2ABNORMALNUM";
    // xo temp fault key
    private static final String LPHY_PAXO_TEMP_ABNORMAL = "LPHY_PAXO_TEMP_ABNORMAL";
    private static final String XO_ABNORMAL_CNT = "XOABNORMALCNT";
    // pd abnormal
    private static final String KEY_LPHYSUB_EVENTID_PD_POW_ABNORMAL = "LPHYSUBEVENTID_PD_POW_ABNORMAL";
    private static final String KEY_ABNORMAL_CNT = "REALABNORMALCNT";
    // event id
    private static final int EVENT_RF_ABNORMAL = 904200022;
    private static final int EVENT_LTE_RA_FAIL = 904200112;
    private static final int EVENT_NR_RA_FAIL = 904200116;

    private static final int EVENT_WCDMA_RA_FAIL = 904200114;
    private static final int EVENT_LPHY_PAXO_TEMP_ABNORMAL = 904200108;

    /**
     * Event id used by every query on the older layout nested under PROTOCOL_STATISTICAL_HISIPARA,
     * including the PD, XO temperature and RA checks.
     */
    private static final int EVENT_US_RA_FAIL = 904200019;
    /**
     * Minimum summed RA failure count for the LTE, WCDMA and GSM parsers; NR uses the lower
     * VALUE_RA_FAIL_NR.
     */
    private static final int VALUE_RA_FAIL = 24;
    private static final int VALUE_RA_FAIL_NR = 12;

    // volte err
    private static final int ERR_VOLTE_BSD_FAIL = 741376;
    /**
     * checkChrError counts PS_SLOW errors with these codes into mPacketLossSlowCount and
     * mCacheLongSlowCount.
     */
    private static final int ERR_SLOW_PACKET_LOSS = 164942;
    private static final int ERR_SLOW_CACHE_LONG = 164943;

    // TAG
    private static final String TAG = "RfHardWareDetectionTask";
    /**
     * Module name passed with every fault id added in startDetection.
     */
    private static final String DETECT_MODULE = "RfHardWareDetectionTask";

    private static final int NUM_INT_2 = 2;
    /**
     * Keys of mPdErrMap, matching the RATMODE field in EASYRF_PD_ABNORMAL events.
     */
    private static final int RATMODE_GSM = 0;
    private static final int RATMODE_WCDMA = 1;
    private static final int RATMODE_CDMA = 2;
    private static final int RATMODE_LTE = 3;
    private static final int RAT_MODE_NR = 4;
    /**
     * In getPdErrInMap, the summed PD error count for a RAT must be strictly greater than this.
     */
    private static final int PDERRCNT_200 = 200;
    /**
     * Minimum number of distinct cell ids that an RA failure parser must see.
     */
    private static final int NUM_CELLID = 2;
    private static final int NUM_INT_10 = 10;
    /**
     * Abnormal out-of-service time above this sets mIsAbnormalOosErr, which gates the XO and
     * antenna checks.
     */
    private static final long SECOND_ONE_HOUR = 3600;
    private static final int INITIAL_MAP_LENGTH = 10;
    private static final int INITIAL_LIST_LENGTH = 16;
    private static final int REPORT_DEFAULT_LENGTH = 10;

    // disconnect causes counted as call failures
    private static final List<Integer> CAUSE_CALL_IMS_MO_FAIL =
            Arrays.asList(19460, 18933, 135170, 18913, 18836, 19036, 18916, 18832, 19038, 19472);
    private static final List<Integer> CAUSE_CALL_IMS_MT_FAIL =
            Arrays.asList(19470, 208920, 19038, 208896, 208915, 18913, 213093, 18836, 18842, 18852, 19468, 19463);

    // rf is fail
    private Map<Integer, Integer> mPdErrMap = new HashMap<>(INITIAL_MAP_LENGTH);
    // cable
    private List<Integer> mCableStatusList = new ArrayList<>();
    /**
     * Set once in the constructor and used to gate xoTempAbnormal, xoPpmAbnormal and antInvalid;
     * it stays false when the repair-helper database or the protocol statistics are missing.
     */
    private boolean mIsAbnormalOosErr = false; // PSA XO TEMP
    /**
     * Timestamp of the last cable event processed in list order, taken from its TIMESTAMP field
     * and parsed as yyyyMMddHHmmss; it stays -1 until such an event is seen, and
     * cableJudgeLatestUnbuckle compares it with the boot moment.
     */
    private long mLatestTime = -1; // StartTimeStamp

    /**
     * Two-day PS_SLOW counts for the two error codes, filled by checkChrError in the constructor.
     */
    private int mPacketLossSlowCount;
    private int mCacheLongSlowCount;
    /**
     * Failure ratios in the range 0..1 computed by checkCall; each stays 0 when no calls in that
     * direction were logged.
     */
    private float mVolteMoFailPer;
    private float mVolteMtFailPer;

    // callcheck
    private ChrCallCheck mChrCallCheck;

    /**
     * Null when the repair-helper database is absent or the handler returns nothing; every reader
     * checks for null first.
     */
    private ProtocolTimeHandler.ProtocolTimeStatistics mProtocolTimeStatistics;

    /**
     * <p>Constructor instantiation
     *
     * @param context  context
     * @param taskId   get the module id
     * @param callType behind get results of handling
     */
    public RfHardWareDetectionTask(Context context, String taskId, int callType) {
        super(context, taskId, callType);
        // Only the presence of this database is tested here. When it is absent, every statistic
        // keeps its default and mChrCallCheck stays null, so the later checks that depend on them
        // return false.
        DbUtil dbUtil = ChrUtil.openHwRepairHelperDb();
        // HwRepairHelper database does not exist
        if (dbUtil == null) {
            Log.i(TAG, "no HwRepairHelper db found!");
            return;
        }
        mProtocolTimeStatistics = ProtocolTimeHandler.getInstance().handleProtocolTimeRecords(MONITOR_2_DAYS)
                .getAllRecords();
        if (mProtocolTimeStatistics != null) {
            // For example, a value of 4000 against the 3600 limit sets the flag, while exactly
            // 3600 does not.
            mIsAbnormalOosErr =
                    mProtocolTimeStatistics.getTimeAbnormalOos() > SECOND_ONE_HOUR ? true : false;
        }
        // Both scans use the two-day window and must run before any detection, because
        // lteUplinkNoPower reads the counters they fill.
        checkChrError();
        checkCall();
        mChrCallCheck = new ChrCallCheck();
        // callTest fills the per-RAT call-failure data read by the CDMA, WCDMA and GSM checks.
        mChrCallCheck.callTest(context, dbUtil, MONITOR_2_DAYS);
    }

    /**
     * <p>Performing testing functions in inheritance parent
     */
    @Override
    protected ResultRecord performDetectionInner() {
        // Waits via DetectUtil.threadSleepSecs before running the checks. The returned record
        // carries only the task id, because faults are reported through the result saver inside
        // startDetection.
        DetectUtil.threadSleepSecs();
        ResultRecord detectResult = new ResultRecord(getTaskId());
        if (mContext == null) {
            return detectResult;
        }
        // When PlatformUtils.isDraPlatform is true, no detection runs and the empty record is
        // returned.
        if (PlatformUtils.isDraPlatform()) {
            return detectResult;
        }
        startDetection();
        return detectResult;
    }

    /**
     * <p>Start radio frequency detection task.
     */
    public void startDetection() {
        Log.d(TAG, "start rf hard ware detection");
        // Fault 804002008 is added once when any RF sub-check trips.
        if (isRfAbnormal()) {
            // RF ABNORMAL
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultId(
                            DETECT_MODULE, "804002008", 1);
        }
        // A cable fault is added only if some CABLESTATE in the window was 1. Its value is 1 when
        // the latest reading is unbuckled and was logged since boot, and 2 otherwise.
        if (isCableBuckle()) {
            if (cableJudgeLatestUnbuckle()) {
                // Cable Handle faults,last unbuckle
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultId(
                                DETECT_MODULE, "804002034", 1);
            } else {
                // Cable Handle faults,last buckle
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultId(DETECT_MODULE, "804002034", 2);
            }
        }
    }

    /**
     * <p>< Detect whether the cable plate is faulty</p>
     *
     * @return boolean
     */
    public boolean isCableBuckle() {
        // Data Preparation for detection
        cableBuckleCheck();
        // judge whether the cable was ever unbuckled
        return cableJudgeHistoryUnbuckle();
    }

    /**
     * detect rf abnormal
     *
     * @return boolean
     */
    public boolean isRfAbnormal() {
        // reduction pd err
        parsePdErr();
        // The checks are evaluated left to right with short-circuit OR, so once one returns true
        // the remaining database queries are skipped. parsePdErr must run first because the
        // per-RAT checks read mPdErrMap.
        return nrUplinkNoPower()
                || lteUplinkNoPower()
                || cdmaUplinkNoPower()
                || wcdmaUplinkNoPower()
                || gsmUplinkNoPower()
                || rficFail()
                || xoTempAbnormal()
                || xoPpmAbnormal()
                || antInvalid();
    }

    /**
     * Counts two-day PS_SLOW records by error code; other event types and other codes are ignored,
     * and each record can match at most one counter.
     */
    private void checkChrError() {
        for (ChrErrorRecord record : ChrErrorHandler.getInstance()
                .handleChrErrorRecords(MONITOR_2_DAYS)
                .getRecords()) {
            if (!EVENT_PS_SLOW.equals(record.getEventType())) {
                continue;
            }
            int errorCode = record.getErrorCode();
            if (errorCode == ERR_SLOW_PACKET_LOSS) {
                mPacketLossSlowCount++;
            }
            if (errorCode == ERR_SLOW_CACHE_LONG) {
                mCacheLongSlowCount++;
            }
        }
        Log.d(TAG, "mPacketLossSlowCount:" + mPacketLossSlowCount + " mCacheLongSlowCount:"
                + mCacheLongSlowCount);
    }

    /**
     * Computes VoLTE originating and terminating failure ratios over two days. A FAIL record
     * always counts as a call but counts as a failure only when its disconnect cause is in the
     * matching list. For example, 3 MO_CALL plus 2 MO_FAIL records with one listed cause give 1/5
     * = 0.2, which is below the 0.3 threshold.
     */
    private void checkCall() {
        int moCall = 0;
        int moFail = 0;
        int mtCall = 0;
        int mtFail = 0;
        for (CallRecord record : CallHandler.getInstance()
                .handleCallRecords(MONITOR_2_DAYS).getRecords()) {
            String eventType = record.getCallType();
            // Records without a call type are skipped entirely and count as neither calls nor
            // failures.
            if (eventType == null) {
                continue;
            }
            switch (eventType) {
                case CALL_IMS_MO_CALL:
                    moCall++;
                    break;
                case CALL_IMS_MO_FAIL:
                    moCall++;
                    if (CAUSE_CALL_IMS_MO_FAIL.contains(record.getDisconnectCause())) {
                        moFail++;
                    }
                    break;
                case CALL_IMS_MT_CALL:
                    mtCall++;
                    break;
                case CALL_IMS_MT_FAIL:
                    mtCall++;
                    if (CAUSE_CALL_IMS_MT_FAIL.contains(record.getDisconnectCause())) {
                        mtFail++;
                    }
                    break;
                default:
                    break;
            }
        }
        // Guards against division by zero; with no calls in a direction, that ratio keeps its
        // default of 0.
        if (moCall != 0) {
            mVolteMoFailPer = (float) moFail / moCall;
        }
        if (mtCall != 0) {
            mVolteMtFailPer = (float) mtFail / mtCall;
        }
    }

    /**
     * Parsing cable status info.
     */
    private void cableBuckleCheck() {
        String start = getStartTime();
        // Matches events whose extra contains both keys, giving event_info.extra like
        // "%MTK_RF_CALBE_STATUS_INFO%" and event_info.extra like "%CABLESTATE%".
        String sql = stitchingSql(QCOM_MTK_SPRD_RF_CALBE_STATUS, CALBE_STATUS);
        List<Event> eventList = getEventListBySql(mContext, EVENT_RF_ABNORMAL, start, sql);
        if (eventList == null || eventList.isEmpty()) {
            Log.d(TAG, "parseCableInfo eventList is null");
            return;
        }
        // Analyze the param parsing to get the cable status to detect if the cable is unbuckled
        for (Event event : eventList) {
            String param = event.getParam();
            if (!NullUtil.isNull(param)) {
                try {
                    // timestamp
                    mLatestTime = DateUtil.dateStr2Lng(
                            new JSONObject(param).optString(TIME_STAMP, ""), "yyyyMMddHHmmss");
                    // mLatestTime is updated before this lookup, so an event whose status block is
                    // missing still moves the timestamp but adds no status. Statuses are appended
                    // in list order, and cableJudgeLatestUnbuckle treats the last one as the
                    // latest.
                    JSONObject jsonObject = new JSONObject(param).getJSONObject(QCOM_MTK_SPRD_RF_CALBE_STATUS);
                    int cableResult = jsonObject.getInt(CALBE_STATUS);
                    // The list is appended to and never reset here, so calling isCableBuckle again
                    // adds the same readings a second time.
                    mCableStatusList.add(cableResult);
                } catch (JSONException e) {
                    Log.e(TAG, "parseCableInfo parse:" + e.toString());
                }
            }
        }
    }

    /**
     * Sums PDERRCNT per RATMODE across the two-day EASYRF_PD_ABNORMAL events into mPdErrMap;
     * events missing either field are skipped by the catch. For example, LTE events with counts
     * 150 and 60 give an entry of 3 mapped to 210. The map is not cleared here, so a second call
     * adds the counts again.
     */
    private void parsePdErr() {
        String start = getStartTime();
        String sql = stitchingSql(EASYRF_PD_ABNORMAL, RAT_MODE, PD_ERR_CNT);
        List<Event> eventList = getEventListBySql(mContext, EVENT_RF_ABNORMAL, start, sql);
        if (eventList == null || eventList.isEmpty()) {
            Log.d(TAG, "parsePdErr eventList is null");
            return;
        }

        for (Event event : eventList) {
            String param = event.getParam();
            if (!NullUtil.isNull(param)) {
                try {
                    JSONObject jsonObject = new JSONObject(param).getJSONObject(EASYRF_PD_ABNORMAL);
                    int ratMode = jsonObject.getInt(RAT_MODE);
                    int pdErrCnt = jsonObject.getInt(PD_ERR_CNT);
                    if (!mPdErrMap.containsKey(ratMode)) {
                        mPdErrMap.put(ratMode, pdErrCnt);
                    } else {
                        Integer errCnt = mPdErrMap.get(ratMode);
                        if (errCnt != null) {
                            mPdErrMap.put(ratMode, errCnt + pdErrCnt);
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "parsePdErr parse:" + e.toString());
                }
            }
        }
    }

    /**
     * Returns the start of the two-day window as a string; getEventListBySql rejects it unless it
     * is exactly 10 digits.
     */
    private String getStartTime() {
        return DateUtil.getHiviewDbStartTimestamp(MONITOR_2_DAYS);
    }

    /**
     * True when any reading in mCableStatusList is 1. An empty list gives false, which also stops
     * cableJudgeLatestUnbuckle from being reached with no entries.
     */
    private boolean cableJudgeHistoryUnbuckle() {
        for (int i = 0; i < mCableStatusList.size(); i++) {
            if (mCableStatusList.get(i) == CABLE_ABNORMAL_VALUE) { // 1 unbuckle; 0 buckle
                return true;
            }
        }
        return false;
    }

    /**
     * cableJudgeLatestUnbuckle
     *
     * @return boolean
     */
    public boolean cableJudgeLatestUnbuckle() {
        // Precondition: mCableStatusList must be non-empty, or get throws. startDetection calls
        // this only after isCableBuckle has found a 1. The last entry is the reading from the last
        // event processed.
        int cableResult = mCableStatusList.get(mCableStatusList.size() - 1);
        CableNameExtras = new ArrayList<>(REPORT_DEFAULT_LENGTH);
        // wall-clock time of the last boot
        long oneDayBeforeTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        // Both conditions are needed: a last reading of 1 logged before the boot moment still
        // returns false and records "0".
        if ((cableResult == CABLE_ABNORMAL_VALUE) && (mLatestTime >= oneDayBeforeTime)) {
            CableNameExtras.add(String.valueOf(CABLE_ABNORMAL_VALUE));
            return true;
        } else {
            CableNameExtras.add(String.valueOf(CABLE_NORMAL_VALUE));
            return false;
        }
    }

    /**
     * Reports NR no-power only when three signals agree: a 5G on-time share below 0.1 for oversea
     * users or 0.3 otherwise (and not the -1 sentinel), NR PD errors above 200, and isNrRaFail.
     * Because of the && short circuit, the RA query runs only when the first two hold.
     */
    private boolean nrUplinkNoPower() {
        boolean protocolAbnomal =
                mProtocolTimeStatistics != null
                        && mProtocolTimeStatistics.get5gOnPer() != FLOAT_ERROR
                        && mProtocolTimeStatistics.get5gOnPer()
                        < (DetectUtil.isOverSeaUser()
                        ? STATIONED_NETWORK_LOW_OVERSEA
                        : STATIONED_NETWORK_LOW);
        boolean pdAbnormal = getPdErrInMap(RAT_MODE_NR, PDERRCNT_200);
        // pdAbnomal NR mode
        if (protocolAbnomal && pdAbnormal && isNrRaFail()) {
            return true;
        }
        return false;
    }

    /**
     * Sums RACOUNT over NR RA failure events and collects distinct CELLID values; the result is a
     * failure when at least 2 cells and a sum of at least 12 are seen. For example, cells 7 and 9
     * with counts 5 and 8 give 13 from 2 cells, so true, while the same 13 from one cell gives
     * false. An event missing CELLID has already added its count before getInt throws.
     */
    private boolean isNrRaFail() {
        String start = getStartTime();
        String sql = stitchingSql(NR_RA_FAIL_REPORT, RA_COUNT, CELL_ID);
        List<Event> eventList = getEventListBySql(mContext, EVENT_NR_RA_FAIL, start, sql);
        if (eventList == null || eventList.isEmpty()) {
            Log.d(TAG, "isNrRaFail eventList is null");
            return false;
        }
        int sum = 0;
        List<Integer> cellIdList = new ArrayList<>(INITIAL_LIST_LENGTH);
        for (Event event : eventList) {
            String param = event.getParam();
            if (!NullUtil.isNull(param)) {
                try {
                    JSONObject jsonObject = new JSONObject(param).getJSONObject(NR_RA_FAIL_REPORT);
                    int cnt = jsonObject.getInt(RA_COUNT);
                    sum += cnt;
                    int cellId = jsonObject.getInt(CELL_ID);
                    if (!cellIdList.contains(cellId)) {
                        cellIdList.add(cellId);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "isNrRaFail parse:" + e.toString());
                }
            }
        }
        Log.d(TAG, "nr cell has:" + cellIdList.size() + ", cnt: " + sum);
        // judge threshold
        if (cellIdList.size() >= NUM_CELLID && sum >= VALUE_RA_FAIL_NR) {
            return true;
        }
        return false;
    }

    /**
     * Uses a strict comparison against the summed count for the RAT; a mode absent from the map,
     * as when parsePdErr found nothing, gives false.
     */
    private boolean getPdErrInMap(int mode, int threshold) {
        if (mPdErrMap.containsKey(mode)) {
            Integer errCnt = mPdErrMap.get(mode);
            if (errCnt != null) {
                Log.d(TAG, mode + ":" + errCnt);
                return errCnt > threshold;
            }
        }
        return false;
    }

    /**
     * Requires all three groups: a degraded-service signal (low 4G/5G on-time share, at least 8
     * packet-loss or 2 cache-long PS_SLOW errors, or VoLTE trouble), an LTE RA failure from either
     * event layout, and an LTE PD problem from either the summed PD map or isPdAbnormal. Each
     * group is computed before the final test, so the RA and PD queries run even when the first
     * group is false.
     */
    private boolean lteUplinkNoPower() {
        boolean fourFiveGOnPerLow = mProtocolTimeStatistics != null
                && mProtocolTimeStatistics.get4g5gOnPer() != FLOAT_ERROR
                && mProtocolTimeStatistics.get4g5gOnPer()
                < (DetectUtil.isOverSeaUser() ? STATIONED_NETWORK_LOW_OVERSEA : STATIONED_NETWORK_LOW);
        boolean packetLossSlow = mPacketLossSlowCount >= THRESHOLD_PS_SLOW_PACKET_LOSS;
        boolean cacheLongSlow = mCacheLongSlowCount >= THRESHOLD_PS_SLOW_CACHE_LONG;
        // calltest
        boolean volteMoLow = mVolteMoFailPer > THRESHOLD_VOLTE_CALL_FAIL;
        boolean volteMtLow = mVolteMtFailPer > THRESHOLD_VOLTE_CALL_FAIL;
        boolean volteLow = volteMoLow || volteMtLow || isVolteBsdFail();
        // 4g or 5g connect low
        boolean tempLow = fourFiveGOnPerLow || packetLossSlow || cacheLongSlow || volteLow;
        boolean lteRaFail = isLteRaFail() || checkLteRaFail();
        // RA FAIL
        boolean raError = lteRaFail;
        boolean ltePdAbnomal = getPdErrInMap(RATMODE_LTE, PDERRCNT_200) || isPdAbnormal();
        // no power result
        if (tempLow && raError && ltePdAbnomal) {
            return true;
        }
        return false;
    }

    /**
     * Counts two-day BSD records with error code 741376 and an interrupted or no-sound event type;
     * because the test is sum > 1, at least 2 such records are needed.
     */
    private boolean isVolteBsdFail() {
        List<BsdRecord> records =
                BsdHandler.getInstance().handleCallRecords(MONITOR_2_DAYS).getRecords();
        int sum = 0;
        for (BsdRecord record : records) {
            if (ERR_VOLTE_BSD_FAIL == record.getErrorCode() && record.getEventType() != null) {
                String eventType = record.getEventType();
                if (EVENT_BSD_INTERRUPTED.equals(eventType) || EVENT_BSD_NOSOUND.equals(eventType)) {
                    sum++;
                }
            }
        }
        Log.d(TAG, "bsd fail count:" + sum);
        return sum > 1 ? true : false;
    }

    /**
     * Reads the newer layout, where LTERAFAILREPORT is a top-level key of the event param.
     */
    private boolean isLteRaFail() {
        String start = getStartTime();
        String sql = stitchingSql(LTE_RA_FAIL_REPORT, USRAFAIL_GOOD_CELLCNT, USPHYCELLID);
        List<Event> eventList = getEventListBySql(mContext, EVENT_LTE_RA_FAIL, start, sql);
        return isLteRaFailInner(eventList, TYPE_NEW_VERSION);
    }

    /**
     * Sums USRAFAILGOODCELLCNT and collects distinct USPHYCELLID values across events; the result
     * is true when there are at least 2 cells and a sum of at least 24. For example, cells 101 and
     * 102 with counts 10 and 14 sum to 24 and pass, but counts 10 and 13 do not. A JSON error
     * skips only the rest of that event.
     */
    private boolean isLteRaFailInner(List<Event> eventList, int repairType) {
        if (eventList == null || eventList.isEmpty()) {
            Log.d(TAG, "isLteRaFailInner eventList is null");
            return false;
        }
        int sum = 0;
        List<Integer> cellIdList = new ArrayList<>(INITIAL_LIST_LENGTH);
        for (Event event : eventList) {
            String param = event.getParam();
            if (!NullUtil.isNull(param)) {
                try {
                    JSONObject jsonObject;
                    if (repairType == TYPE_NEW_VERSION) {
                        jsonObject = new JSONObject(param).getJSONObject(LTE_RA_FAIL_REPORT);
                    } else {
                        jsonObject = new JSONObject(param)
                                .getJSONObject(PROTOCOL_STATISTICAL_HISIPARA)
                                .getJSONObject(LTE_RA_FAIL_REPORT);
                    }
                    int cnt = jsonObject.getInt(USRAFAIL_GOOD_CELLCNT);
                    sum += cnt;
                    int cellId = jsonObject.getInt(USPHYCELLID);
                    if (!cellIdList.contains(cellId)) {
                        cellIdList.add(cellId);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "isLteRaFailInner parse:" + e.toString());
                }
            }
        }
        // point cellid>=2
        Log.d(TAG, "lte cell has:" + cellIdList.size() + ", cnt: " + sum);
        if (cellIdList.size() >= NUM_CELLID && sum >= VALUE_RA_FAIL) {
            return true;
        }
        return false;
    }

    /**
     * Applies the same LTE test to the older layout, nested under PROTOCOL_STATISTICAL_HISIPARA
     * and logged under event id 904200019.
     */
    private boolean checkLteRaFail() {
        String start = getStartTime();
        String sql =
                stitchingSql(PROTOCOL_STATISTICAL_HISIPARA, LTE_RA_FAIL_REPORT, USRAFAIL_GOOD_CELLCNT,
                        USPHYCELLID);
        List<Event> eventList = getEventListBySql(mContext, EVENT_US_RA_FAIL, start, sql);
        return isLteRaFailInner(eventList, TYPE_DEFAULT);
    }

    /**
     * Tries the one-day window first, which needs at least 3 events with REALABNORMALCNT above
     * 100; only if that fails does it query the two-day window, which needs at least 4. The
     * two-day query includes the one-day events, so 2 recent plus 2 older qualifying events pass
     * only on the second query.
     */
    private boolean isPdAbnormal() {
        String sql =
                stitchingSql(
                        PROTOCOL_STATISTICAL_HISIPARA, KEY_LPHYSUB_EVENTID_PD_POW_ABNORMAL, KEY_ABNORMAL_CNT);
        String startTime = DateUtil.getHiviewDbStartTimestamp(MONITOR_1_DAY);
        List<Event> eventList = getEventListBySql(mContext, EVENT_US_RA_FAIL, startTime, sql);
        boolean isFailedOneDayAgo = isPdResultFailed(eventList, MONITOR_1_DAY);
        if (isFailedOneDayAgo) {
            Log.w(TAG, "pd failed in one day");
            return true;
        } else {
            startTime = DateUtil.getHiviewDbStartTimestamp(MONITOR_2_DAYS);
            eventList = getEventListBySql(mContext, EVENT_US_RA_FAIL, startTime, sql);
            return isPdResultFailed(eventList, MONITOR_2_DAYS);
        }
    }

    /**
     * Counts events, rather than summing values, whose nested REALABNORMALCNT exceeds 100, then
     * applies the limit for the given window. A monitorDays other than 1 or 2 always yields false.
     */
    private boolean isPdResultFailed(List<Event> eventList, int monitorDays) {
        if (NullUtil.isNull(eventList)) {
            Log.d(TAG, "isPdResultFailed event is null");
            return false;
        }
        int count = 0;
        for (Event event : eventList) {
            String param = event.getParam();
            if (!TextUtils.isEmpty(param)) {
                try {
                    JSONObject jsonObject = new JSONObject(param);
                    JSONObject stampsPa = jsonObject.getJSONObject(PROTOCOL_STATISTICAL_HISIPARA);
                    JSONObject pdJson = stampsPa.getJSONObject(KEY_LPHYSUB_EVENTID_PD_POW_ABNORMAL);
                    int pdCount = pdJson.getInt(KEY_ABNORMAL_CNT);
                    if (pdCount > THRESHOLD_PD_ABNORMAL_VALUE) {
                        count++;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "isPdResultFailed error: " + e.toString());
                }
            }
        }
        if (monitorDays == MONITOR_1_DAY
                && count >= THRESHOLD_PD_ABNORMAL_EVENT_COUNT_RECENT) {
            return true;
        }
        return monitorDays == MONITOR_2_DAYS
                && count >= THRESHOLD_PD_ABNORMAL_EVENT_COUNT;
    }

    /**
     * CDMA no-power needs more than 2 uplink call failures from ChrCallCheck and CDMA PD errors
     * above 200; no RA check is made for CDMA.
     */
    private boolean cdmaUplinkNoPower() {
        boolean callFail = mChrCallCheck != null
                && mChrCallCheck.getCdmaUplinkCallFailCount() > NUM_INT_2;
        boolean pdAbnomal = getPdErrInMap(RATMODE_CDMA, PDERRCNT_200);
        // no power result
        if (callFail && pdAbnomal) {
            return true;
        }
        return false;
    }

    /**
     * WCDMA adds an RA failure check from either event layout, and that check is queried only
     * after the call and PD conditions hold.
     */
    private boolean wcdmaUplinkNoPower() {
        boolean callFail = mChrCallCheck != null
                && mChrCallCheck.getWcdmaUplinkCallFailCount() > NUM_INT_2;
        boolean pdAbnormal = getPdErrInMap(RATMODE_WCDMA, PDERRCNT_200);
        // WCDMA ON
        if (callFail && pdAbnormal) {
            return isWcdmaRaFail() || checkWcdmaRaFail();
        }
        return false;
    }

    private boolean checkWcdmaRaFail() {
        String start = getStartTime();
        String sql =
                stitchingSql(
                        PROTOCOL_STATISTICAL_HISIPARA, WCDMA_RA_FAIL_REPORT,
                        ULRAFAILCNT_ABOVE_THRESHOLD, ULSERV_CELLID_ENTITY);
        List<Event> eventList = getEventListBySql(mContext, EVENT_US_RA_FAIL, start, sql);
        return isWcdmaRaFailInner(eventList, TYPE_DEFAULT);
    }

    /**
     * Uses the same accumulation as the LTE parser with the WCDMA keys: ULRAFAILCNTABOVETHRESHOLD
     * is summed and ULSERVCELLIDENTITY values are collected, needing at least 2 distinct cells and
     * a sum of at least 24.
     */
    private boolean isWcdmaRaFailInner(List<Event> eventList, int repairType) {
        if (eventList == null || eventList.isEmpty()) {
            Log.d(TAG, "isWcdmaRaFailInner eventList is null");
            return false;
        }
        int sum = 0;
        List<Integer> cellIdList = new ArrayList<>(INITIAL_LIST_LENGTH);
        for (Event event : eventList) {
            String param = event.getParam();
            if (!NullUtil.isNull(param)) {
                try {
                    JSONObject jsonObject;
                    if (repairType == TYPE_NEW_VERSION) {
                        jsonObject = new JSONObject(param).getJSONObject(WCDMA_RA_FAIL_REPORT);
                    } else {
                        jsonObject = new JSONObject(param)
                                .getJSONObject(PROTOCOL_STATISTICAL_HISIPARA)
                                .getJSONObject(WCDMA_RA_FAIL_REPORT);
                    }
                    int cnt = jsonObject.getInt(ULRAFAILCNT_ABOVE_THRESHOLD);
                    sum += cnt;
                    int cellId = jsonObject.getInt(ULSERV_CELLID_ENTITY);
                    if (!cellIdList.contains(cellId)) {
                        cellIdList.add(cellId);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "isWcdmaRaFailInner parse:" + e.toString());
                }
            }
        }
        Log.d(TAG, "Wcdma cell has:" + cellIdList.size() + ",cnt:" + sum);
        if (cellIdList.size() >= NUM_CELLID && sum >= VALUE_RA_FAIL) {
            return true;
        }
        return false;
    }

    /**
     * Reads the newer layout, with the report key at the top level and its own event id.
     */
    private boolean isWcdmaRaFail() {
        String start = getStartTime();
        String sql =
                stitchingSql(
                        WCDMA_RA_FAIL_REPORT, ULRAFAILCNT_ABOVE_THRESHOLD, ULSERV_CELLID_ENTITY);
        List<Event> eventList = getEventListBySql(mContext, EVENT_WCDMA_RA_FAIL, start, sql);
        return isWcdmaRaFailInner(eventList, TYPE_NEW_VERSION);
    }

    /**
     * GSM relies only on ChrCallCheck.isGsmCallFail and GSM PD errors above 200.
     */
    private boolean gsmUplinkNoPower() {
        boolean callFail = mChrCallCheck != null && mChrCallCheck.isGsmCallFail();
        boolean pdAbnomal = getPdErrInMap(RATMODE_GSM, PDERRCNT_200);
        // no power result
        if (callFail && pdAbnomal) {
            return true;
        }
        return false;
    }

    /**
     * Parses GSM RA failure reports from the nested layout with the same thresholds as the LTE and
     * WCDMA parsers: at least 2 distinct USCELLID values and a summed count of at least 24.
     */
    private boolean checkGsmRaFail() {
        String start = getStartTime();
        String sql =
                stitchingSql(
                        PROTOCOL_STATISTICAL_HISIPARA, GSM_RA_FAIL_REPORT,
                        ULRAFAILCNT_ABOVE_THRESHOLD, US_CELLID);
        List<Event> eventList = getEventListBySql(mContext, EVENT_US_RA_FAIL, start, sql);
        if (eventList == null || eventList.isEmpty()) {
            Log.d(TAG, "checkGsmRaFail eventList is null");
            return false;
        }
        int sum = 0;
        List<Integer> cellIdList = new ArrayList<>(INITIAL_LIST_LENGTH);
        for (Event event : eventList) {
            String param = event.getParam();
            if (!NullUtil.isNull(param)) {
                try {
                    JSONObject jsonObject =
                            new JSONObject(param)
                                    .getJSONObject(PROTOCOL_STATISTICAL_HISIPARA)
                                    .getJSONObject(GSM_RA_FAIL_REPORT);

                    int cnt = jsonObject.getInt(ULRAFAILCNT_ABOVE_THRESHOLD);
                    sum += cnt;
                    int cellId = jsonObject.getInt(US_CELLID);
                    if (!cellIdList.contains(cellId)) {
                        cellIdList.add(cellId);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "checkGsmRaFail parse:" + e.toString());
                }
            }
        }
        Log.d(TAG, "Gsm cell has:" + cellIdList.size() + ",cnt:" + sum);
        if (cellIdList.size() >= NUM_CELLID && sum >= VALUE_RA_FAIL) {
            return true;
        }
        return false;
    }

    /**
     * Builds a fresh ChrCheck on each call; the PLL-unlock query runs only when its call-data
     * error count exceeds 10.
     */
    private boolean rficFail() {
        ChrCheck chrCheck = new ChrCheck();
        boolean callDataFail = chrCheck.getCallDataErrorCount() > NUM_INT_10;
        return callDataFail && checkRficFail();
    }

    /**
     * Sums PLLUNLOCKCNT over two days; a total above 10, for example 6 and 5 giving 11, counts as
     * an RFIC failure.
     */
    private boolean checkRficFail() {
        String start = getStartTime();
        String sql = stitchingSql(EASYRF_RFIC_ABNORMAL, PLL_UNLOCK_CNT);
        List<Event> eventList = getEventListBySql(mContext, EVENT_RF_ABNORMAL, start, sql);
        if (eventList == null || eventList.isEmpty()) {
            Log.d(TAG, "checkRficFail eventList is null");
            return false;
        }
        int sum = 0;
        for (Event event : eventList) {
            String param = event.getParam();
            if (!NullUtil.isNull(param)) {
                try {
                    JSONObject jsonObject =
                            new JSONObject(param).getJSONObject(EASYRF_RFIC_ABNORMAL);
                    int cnt = jsonObject.getInt(PLL_UNLOCK_CNT);
                    sum += cnt;
                } catch (JSONException e) {
                    Log.e(TAG, "checkRficFail parse:" + e.toString());
                }
            }
        }
        Log.d(TAG, "rfic fail count:" + sum);
        return sum > NUM_INT_10;
    }

    /**
     * Gated by mIsAbnormalOosErr; when the flag is false, neither XO temperature query runs.
     */
    private boolean xoTempAbnormal() {
        // is_abnomal_oos_err PSA TEMP
        return mIsAbnormalOosErr && (isXoTempFail() || xoTempFail());
    }

    private boolean isXoTempFail() {
        String start = getStartTime();
        String sql = stitchingSql(LPHY_PAXO_TEMP_ABNORMAL, XO_ABNORMAL_CNT);
        List<Event> eventList = getEventListBySql(mContext, EVENT_LPHY_PAXO_TEMP_ABNORMAL, start, sql);
        return isXoTempFailInner(eventList, TYPE_NEW_VERSION);
    }

    /**
     * Counts events with a positive XOABNORMALCNT rather than summing the values. For example, 3
     * events with count 1 pass (3 > 2), while 1 event with count 50 does not.
     */
    private boolean isXoTempFailInner(List<Event> eventList, int repairType) {
        if (eventList == null || eventList.isEmpty()) {
            Log.d(TAG, "isXoTempFailInner eventList is null");
            return false;
        }
        int sum = 0;
        for (Event event : eventList) {
            String param = event.getParam();
            if (!NullUtil.isNull(param)) {
                try {
                    JSONObject jsonObject;
                    if (repairType == TYPE_NEW_VERSION) {
                        jsonObject = new JSONObject(param).getJSONObject(LPHY_PAXO_TEMP_ABNORMAL);
                    } else {
                        jsonObject = new JSONObject(param)
                                .getJSONObject(PROTOCOL_STATISTICAL_HISIPARA)
                                .getJSONObject(LPHY_PAXO_TEMP_ABNORMAL);
                    }
                    int cnt = jsonObject.getInt(XO_ABNORMAL_CNT);
                    if (cnt > 0) {
                        sum++;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "isXoTempFailInner parse:" + e.toString());
                }
            }
        }
        Log.d(TAG, "xo temp fail count:" + sum);
        return sum > NUM_INT_2;
    }

    /**
     * Reads the older nested layout of the same XO temperature report.
     */
    private boolean xoTempFail() {
        String start = getStartTime();
        String sql =
                stitchingSql(PROTOCOL_STATISTICAL_HISIPARA, LPHY_PAXO_TEMP_ABNORMAL, XO_ABNORMAL_CNT);
        List<Event> eventList = getEventListBySql(mContext, EVENT_US_RA_FAIL, start, sql);
        return isXoTempFailInner(eventList, TYPE_DEFAULT);
    }

    /**
     * Both XO PPM counts are queried before the flag is checked, so these queries run even when
     * mIsAbnormalOosErr is false. Their sum must exceed 10; for example, 7 LTE plus 4 GSM gives
     * 11.
     */
    private boolean xoPpmAbnormal() {
        int lte = getXoLteAbnormalRecordCount();
        int gsm = getXoGsmAbnormalRecordCount();
        return mIsAbnormalOosErr && (lte + gsm) > NUM_INT_10;
    }

    /**
     * Adds only positive ULXOPPMCNT values, so zero or negative entries do not reduce the total;
     * returns 0 when no events match.
     */
    private int getXoLteAbnormalRecordCount() {
        String start = getStartTime();
        String sql = stitchingSql(LPHY_AGENT_CSU_XO_FFO_INFO, ULXOPPMCNT);
        List<Event> eventList = getEventListBySql(mContext, EVENT_RF_ABNORMAL, start, sql);
        if (eventList == null || eventList.isEmpty()) {
            Log.d(TAG, "getXoLteAbnormalRecordCount eventList is null");
            return 0;
        }
        int sum = 0;
        for (Event event : eventList) {
            String param = event.getParam();
            if (!NullUtil.isNull(param)) {
                try {
                    JSONObject jsonObject =
                            new JSONObject(param).getJSONObject(LPHY_AGENT_CSU_XO_FFO_INFO);
                    int cnt = jsonObject.getInt(ULXOPPMCNT);
                    if (cnt > 0) {
                        sum += cnt;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "getXoLteAbnormalRecordCount parse:" + e.toString());
                }
            }
        }
        Log.d(TAG, "xo lte abnormal count:" + sum);
        return sum;
    }

    /**
     * GSM counterpart, using UWPPMABNORMALCNT with the same handling of non-positive values.
     */
    private int getXoGsmAbnormalRecordCount() {
        String start = getStartTime();
        String sql = stitchingSql(GSM_XO_PPM_ABNORMAL_EVENT, UWPPM_ABNORMAL_CNT);
        List<Event> eventList = getEventListBySql(mContext, EVENT_RF_ABNORMAL, start, sql);
        if (eventList == null || eventList.isEmpty()) {
            Log.d(TAG, "getXoGsmAbnormalRecordCount eventList is null");
            return 0;
        }
        int sum = 0;
        for (Event event : eventList) {
            String param = event.getParam();
            if (!NullUtil.isNull(param)) {
                try {
                    JSONObject jsonObject =
                            new JSONObject(param).getJSONObject(GSM_XO_PPM_ABNORMAL_EVENT);
                    int cnt = jsonObject.getInt(UWPPM_ABNORMAL_CNT);
                    if (cnt > 0) {
                        sum += cnt;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "getXoGsmAbnormalRecordCount parse:" + e.toString());
                }
            }
        }
        Log.d(TAG, "xo gsm abnormal count:" + sum);
        return sum;
    }

    /**
     * The antenna query runs only when the out-of-service flag is set.
     */
    private boolean antInvalid() {
        return mIsAbnormalOosErr && checkAntFail();
    }

    /**
     * Adds both antenna counts per event without filtering negatives, and a total above 2 means
     * failure. An event missing either key contributes nothing, because both reads come before the
     * add.
     */
    private boolean checkAntFail() {
        String start = getStartTime();
        String sql = stitchingSql(LPHY_ANT_INVALID_INFO, USANT1_ABNORMAL_NUM, USANT2_ABNORMAL_NUM);
        List<Event> eventList = getEventListBySql(mContext, EVENT_RF_ABNORMAL, start, sql);
        if (eventList == null || eventList.isEmpty()) {
            Log.d(TAG, "checkAntFail eventList is null");
            return false;
        }
        int sum = 0;
        for (Event event : eventList) {
            String param = event.getParam();
            if (!NullUtil.isNull(param)) {
                try {
                    JSONObject jsonObject = new JSONObject(param).getJSONObject(LPHY_ANT_INVALID_INFO);
                    int cnt1 = jsonObject.getInt(USANT1_ABNORMAL_NUM);
                    int cnt2 = jsonObject.getInt(USANT2_ABNORMAL_NUM);
                    sum += cnt1 + cnt2;
                } catch (JSONException e) {
                    Log.e(TAG, "checkAntFail parse:" + e.toString());
                }
            }
        }
        Log.d(TAG, "ant fail cntTotal:" + sum);
        return sum > NUM_INT_2;
    }

    /**
     * Turns each key into its own LIKE clause on event_info.extra and joins them with and. For
     * example, args A and B give event_info.extra like "%A%" and event_info.extra like "%B%", and
     * no args give event_info.extra like "%%". Keys are inserted as-is.
     */
    private String stitchingSql(String... args) {
        StringBuilder builder = new StringBuilder(SQL_LIKE_START);
        int size = args.length;
        for (int i = 0; i < size; i++) {
            if (i == size - 1) {
                builder.append(args[i]);
            } else {
                builder.append(args[i]).append(SQL_LIKE);
            }
        }
        builder.append(SQL_LIKE_END);
        return builder.toString();
    }

    /**
     * Returns the new empty list when start is not exactly 10 digits or the log database cannot be
     * opened; otherwise it passes the query result to ObtainEvent.getEventList.
     */
    private List<Event> getEventListBySql(Context context, Integer event, String start, String sql) {
        // eventlist
        List<Event> eventList = new ArrayList<>(INITIAL_LIST_LENGTH);
        // start is concatenated into the query without quotes, so this check insists on exactly 10
        // digits.
        if (NullUtil.isNull(start) || start.length() != NUM_INT_10 || !TextUtils.isDigitsOnly(start)) {
            Log.e(TAG, "start timestamp error");
            return eventList;
        }
        String simpleSql =
                "select event_info.EVENT_ID,event_info.EXTRA,"
                        + "event_info_flow.OCCURRENCE_TIME,event_version.VERSION_NAME "
                        + "from event_info_flow "
                        + "left join event_info on event_info_flow.EVENT_PID = event_info._ID "
                        + "left join event_version on event_info.version_id = event_version._ID "
                        + "where event_info.EVENT_ID like '"
                        + event
                        + "%' "
                        + "and event_version.VERSION_NAME not like '%-BD%' "
                        + "and event_info_flow.OCCURRENCE_TIME > "
                        + start;

        // The filter from stitchingSql is appended as extra AND conditions.
        if (!NullUtil.isNull(sql)) {
            simpleSql += " and " + sql;
        }
        // Caps the query at 1000 rows, so any rows beyond the first 1000 returned are not
        // examined.
        simpleSql += " LIMIT 1000";
        // Opens the fixed log database path on each call; no handle is kept in a field between
        // queries.
        DbUtil db = new DbUtil("/data/log/log.db");
        if (!db.isOpenDb()) {
            Log.e(TAG, "open Db failed!");
            return eventList;
        }

        // Rows are converted to Event objects by ObtainEvent, which is given the occurrence_time
        // column name.
        return ObtainEvent.getEventList(context, db.query(simpleSql), "occurrence_time");
    }
}
