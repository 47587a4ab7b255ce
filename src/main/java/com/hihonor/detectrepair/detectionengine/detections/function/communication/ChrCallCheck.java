/*
 * Scans the Call table of a call-event database and turns its rows into call-quality verdicts and
 * charts. callTest reads each row into a RowValue and feeds it to three accumulators:
 * infoStatistic updates one whole-window ResultInfo, getChartInfo fills one ResultInfo per day,
 * and getStatisticInfo fills one per region key. After the scan, saveChartInfo, getCallRegionInfo,
 * saveStatisticInfo and getCallResult run in that order, turning those maps into charts, a region
 * table and fault or advice entries. The counters are instance fields that nothing resets, so a
 * second scan on the same instance adds to the first. The three-argument callTest runs only
 * infoStatistic, after which the uplink getters and isGsmCallFail can be read.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.ChrCauseSet;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.XmlNodeUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.db.RepairDbHelperUtil;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.ShaUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ParseUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SortHashMap;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chr logan for network information retrieved from database Call
 *
 */
public class ChrCallCheck {
    // Minimum GSM call failure count
    private static final int VALUE_GSM_CALL_FAIL = 2;

    // Call type column
    private final String mCallType = "CallType";

    // Duration of the call
    private final String mCallDuration = "CallDuration";

    // Network RAT column
    private final String mNetworkRat = "NetworkRAT";

    // Signal strength
    private final String mSignalStrength = "SignalStrength";

    // Timestamp
    private final String mTimeStamp = "TimeStamp";

    // Disconnect cause
    private final String mDisconnectCause = "DisconnectCause";

    // SIM card index
    private final String mSimIndex = "SIM_Index";

    // Location area code
    private final String mLac = "LAC";

    // Cell id
    private final String mCellId = "CellID";

    // Base station id
    private final String mBaseId = "BASEID";

    // System ID
    private final String msId = "SID";

    /**
     * Column name read into RowValue.mnId; callFailRegionCount joins it with the base ID and SID
     * to key CDMA failure regions.
     */
    private final String mnId = "NID";

    // Signal quality
    private final String mSignalQuality = "SignalQuality";

    // Call mode
    private final String mCallMode = "CallMode";

    // mcc
    private final String mMcc = "MCC";

    // mnc
    private final String mMnc = "MNC";

    /**
     * Substrings looked for inside CallType values. mCallTypeStrs lists them in CallTypeEnum index
     * order, and getCallType uses contains(), so a value like CS_MO_FAIL matches MO_FAIL but not
     * MO_CALL.
     */
    private static final String MO_CALL_STR = "MO_CALL";

    private static final String MT_CALL_STR = "MT_CALL";

    private static final String MO_FAIL_STR = "MO_FAIL";

    private static final String MT_FAIL_STR = "MT_FAIL";

    /**
     * Because getCallType tests CALLDROP before CALLDROP_FAIL and the second contains the first,
     * any CallType containing CALLDROP maps to CALL_DROP. The CALL_DROP_FAIL counter slot is
     * filled by setCallTypeNum from the disconnect cause instead.
     */
    private static final String CALL_DROP_STR = "CALLDROP";

    private static final String CALL_DROP_FAIL_STR = "CALLDROP_FAIL";

    /**
     * callFailCount compares the text before the first underscore with CS or IMS while ignoring
     * case; checkCallResult only tests whether the whole CallType contains them, with CS tested
     * first.
     */
    private static final String CS_CALL = "CS";

    private static final String IMS_CALL = "IMS";

    /**
     * checkCallResult treats a CallType as a failure when it contains FAIL or CALLDROP; anything
     * else counts as a normal call.
     */
    private static final String FAIL_STR = "FAIL";

    /**
     * Detect-item codes that getStatisticType hands to CallStatisticInfo, one for each
     * CallStatisticEnum value, from CS_MO through IMS_BSD.
     */
    private static final String CS_MO_STR_TAG = "8049030001";

    private static final String CS_MT_STR_TAG = "8049030002";

    private static final String CS_DROP_STR_TAG = "8049030003";

    private static final String IMS_MO_STR_TAG = "8049030004";

    private static final String IMS_MT_STR_TAG = "8049030005";

    private static final String IMS_DROP_STR_TAG = "8049030006";

    private static final String IMS_BSD_STR_TAG = "8049030007";

    private static final String TAG = "ChrCallCheck";

    /**
     * isCallDateCheckFail skips any day with fewer calls than this when it looks for the day with
     * the worst failure ratio.
     */
    private static final int DAILY_CALL_COUNT = 5;

    private static final int CALL_FAIL_NUM = 10;

    /**
     * One ratio bound shared by three tests: the originating pass ratio, the perceptible drop
     * ratio against connected calls, and the worst daily failure ratio.
     */
    private static final double CALL_FAIL_THRESHOLD = 0.6;

    private static final int IMS_CALL_FAIL_NUM = 30;

    /**
     * Turns a 0–1 fraction from countPercentage into the percent figure shown in text, for example
     * 0.75 becomes 75.00.
     */
    private static final int PERCENT_CONVER = 100;

    /**
     * Used as the 0.5 bound for two shares: SIM-issue failures out of CS failures in
     * callRatioDetection, and the top three regions' failures out of all failures in
     * isCallRegionCheckFail.
     */
    private static final double SIGNAL_STRENGTH_THRESHOLD = 0.5;

    /**
     * isCallModeFail flags a fault when the most frequent call mode holds at least this share of
     * the short failed calls.
     */
    private static final double THRED_TOP1_DATE_CALL_FAIL_RATIO = 0.6;

    private static final String DECIMAL_FORMAT_PATTERN = "0.00";

    /**
     * getChartInfo drops rows whose day is earlier than the date MONITOR_DAYS - 1 days ago, so the
     * per-day map covers at most this many days.
     */
    private static final int MONITOR_DAYS = 365;

    /**
     * Serves twice: it sets mStartDate to this many days before now, and it caps the number of
     * days drawn in the call chart.
     */
    private static final int DISPLAY_DAYS = 7;

    /**
     * getExtraInfo counts an event when its EVENTFAILCAUSE is above the first bound or equal to
     * the second.
     */
    private static final double IMS_INTERMITTERNT_ERROR_THRESHOLD = 3000000;

    private static final double IMS_UPLINK_INTERMITTERNT = 741376;

    /**
     * callModeCount leaves these two modes out of mCallModeMaps, though the short-call total still
     * counts them.
     */
    private static final String SPEAKER_SET_STR = "SPEAKER";

    private static final String HEAD_SET_STR = "HEADSET";

    private static final String QUERY_DATABASE_TABLE_CALL = "Call";

    // thousand
    private static final int THOUSAND = 1000;

    /**
     * getStatisticInfo keys a region only when MCC has 3 characters, MNC has 2, and LAC and CellID
     * each have 44. Forty-four is the Base64 length of a 32-byte digest. getExtraInfo builds its
     * key the same way from ShaUtils.shaBase64 output, so its lookups hit only when that output
     * has the same form as the stored values.
     */
    private static final int MCC_LEN = 3;

    private static final int MNC_LEN = 2;

    private static final int REGION_NUM = 3;

    private static final int SHA256_LEN = 44;

    private static final int COLLECTION_DEFAULT_LENGTH = 10;

    private static final int LIST_LENGTH = 3;

    private static final String SELF_CALL_DETECT = "call";

    /**
     * Besides formatting mStartDate, its length (8) is used to cut the yyyyMMdd day from the front
     * of each TimeStamp value.
     */
    private static final String DATE_FORMATE_STR = "yyyyMMdd";

    private static final String DDT_TIPS_VALUE_TRUE = "true";

    private static final String DDT_TYPE_VALUE_COMPOSE_BAR_CHART = "compose_bar_chart";

    private static final String DDT_TYPE_VALUE_BAR_CHART = "bar_chart";

    private static final int MAP_DEFAULT_INITIAL_CAPACITY = 16;

    /**
     * Level argument that saveChartInfo passes to addItemData for each of the five series in the
     * composite daily bar.
     */
    private static final int MT_CALL_FAIL_DATA_LVL = 2;

    private static final int MO_CALL_FAIL_DATA_LVL = 3;

    private static final int MT_CALL_PASS_DATA_LVL = 4;

    private static final int MO_CALL_PASS_DATA_LVL = 0;

    private static final int CALL_DROP_DATA_LVL = 1;

    /**
     * Day window that callAnomalyDetection passes to DateUtil.isAfterInCertainDays for the stored
     * repair date.
     */
    private static final int DAY_OF_DETECT = 7;

    /**
     * Seven days in seconds (7 × 86400); getCallBsdInfo subtracts it from the current epoch second
     * to get the lower bound for last_occurrence_time.
     */
    private static final int SEC_OF_DETECT = 604800;

    /**
     * Starting value for the best daily ratio. Real ratios are never negative, so the first
     * qualifying day always replaces it, and a value still at -1 means no day qualified.
     */
    private static final int INITIAL_VALUE = -1;

    /**
     * Suffixes on each line of the per-day text: a failure line ends in [1] when its count is
     * above zero, and every other line ends in [0].
     */
    private static final String SUBSCRIPT_0 = "[0]";

    private static final String SUBSCRIPT_1 = "[1]";

    private static final String DB_PATH = "/data/log/log.db";

    private static final String SINGLE_STR = "_SINGLE";

    /**
     * Per-RAT good-signal bounds used by signalDistributeCount. GSM needs strength above -103 and
     * quality not 7. CDMA needs strength above -106. WCDMA needs strength above -105 and quality
     * above -12. LTE needs strength above -115 and quality above -12.
     */
    private static final int SIGNAL_STRENGTH_VALUE_ONE = -115;

    private static final int SIGNAL_STRENGTH_VALUE_TWO = -106;

    private static final int SIGNAL_STRENGTH_VALUE_THREE = -105;

    private static final int SIGNAL_QUALITY = -12;

    private static final int SIGNAL_QUALITY_OTHER = 7;

    private static final int SIGNAL_STRENGTH_VALUE_FOUR = -103;

    // For MTK, disconnect causes strictly inside these ranges are treated as SIM issues
    private static final int MTK_SIM_ERROR_MO_MIN = 112000000;

    private static final int MTK_SIM_ERROR_MO_MAX = 113000000;

    /**
     * Both bounds are exclusive, so a cause of exactly 12000000 or 13000000 is not counted as a
     * SIM issue.
     */
    private static final int MTK_SIM_ERROR_MT_MIN = 12000000;

    private static final int MTK_SIM_ERROR_MT_MAX = 13000000;

    /**
     * isCallRegionCheckFail needs the top three regions to hold more than this many failures
     * before their share is tested at all.
     */
    private static final int TOP_FAIL_CNT = 20;

    /**
     * Set on each callTest call and used for every string resource; it stays null until then, so
     * the report methods must not run before callTest.
     */
    private Context mContext;

    /**
     * Totals across every scanned row; getCallResult and callRatioDetection judge the device from
     * it.
     */
    private ResultInfo mResultInfo;

    // key: date, value: call statistics of that date
    private Map<String, ResultInfo> mChartInfoMap;

    /**
     * Keyed by LAC + CellID + MCC + MNC concatenated; getExtraInfo adds BSD counts only to keys
     * that getStatisticInfo already created.
     */
    private Map<String, ResultInfo> mStatisticInfoMap;

    /**
     * Filled by getCallRegionInfo, then written out by saveStatisticInfo; it is never cleared.
     */
    private List<CallStatisticInfo> mStatisticInfoList;

    /**
     * yyyyMMdd lower bound for getStatisticInfo. Fixed-width digit strings compare by compareTo in
     * the same order as the dates.
     */
    private String mStartDate;

    /**
     * Earliest and latest row days seen by getStatisticInfo; an empty start means no row has been
     * seen yet. They frame the statistic table.
     */
    private String mStaticStartTime;

    private String mStaticEndTime;

    /**
     * Localized module name that callAnomalyDetection places in front of the advice text.
     */
    private String mCallModule;

    /**
     * Written as a side effect of isCallDateCheckFail with the day that has the highest failure
     * ratio.
     */
    private String top1Date;

    /**
     * Decides which disconnect causes count as imperceptible; those rows count as calls but not as
     * failures.
     */
    private ChrCauseSet mCallCuaseSet = null;

    /**
     * 0, 1 or 2 choose the module name in getCallDetectModule and the saver from
     * DetectResultSaverFactory. Only 2 makes saveStatisticInfo write the region table, and the
     * repair key in callAnomalyDetection differs between 0 and 1 or 2.
     */
    private int mDetectFlag = 0;

    /**
     * Incremented by checkUplinkCallFail for every row scanned by either callTest overload, then
     * read through the public getters.
     */
    private int mCdmaUplinkCallFailCount = 0;

    private int mWcdmaUplinkCallFailCount = 0;

    private int mGsmCallFailCount = 0;

    // Call type strings indexed by CallTypeEnum value:
    // MO_CALL, MO_FAIL, MT_CALL, MT_FAIL, CALLDROP, CALLDROP_FAIL
    private String[] mCallTypeStrs;

    public ChrCallCheck() {
        // Flag 0 makes getCallDetectModule report the module as call.
        this(0);
    }

    public ChrCallCheck(int detectFlag) {
        mContext = null;
        mResultInfo = new ResultInfo();
        mChartInfoMap = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);
        mStatisticInfoMap = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);
        mStatisticInfoList = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
        mStartDate = "";
        mStaticStartTime = "";
        mStaticEndTime = "";
        mCallModule = "";
        top1Date = "";
        // Array positions must match CallTypeEnum values, because getCallType and setCallTypeNum
        // index with getCallTypeValue.
        mCallTypeStrs =
                new String[] {
                    MO_CALL_STR, MO_FAIL_STR, MT_CALL_STR, MT_FAIL_STR, CALL_DROP_STR, CALL_DROP_FAIL_STR
                };
        mDetectFlag = detectFlag;
        mCallCuaseSet = ChrCauseSet.getInstance();
    }

    /**
     * Check database Call
     *
     * @return {@link boolean}
     */
    public boolean callTest(Context context, DbUtil dbUtil) {
        // Returns true, meaning no fault, when there is no context, no database or no Call table.
        // Otherwise it scans the rows and returns the verdict from getCallResult.
        Log.d(TAG, "Enter callTest");
        mContext = context;
        if (mContext == null || dbUtil == null || !dbUtil.isExistsTable(QUERY_DATABASE_TABLE_CALL)) {
            Log.d(TAG, "Instance is null or table Call does not exist!");
            return true;
        }
        mCallModule = mContext.getString(R.string.module_call);
        // ChrUtil.getStartTimeStamp receives the newest-first TimeStamp query and returns the
        // lower bound for the full scan below.
        String timeSelect = ChrUtil.getStartTimeStamp(dbUtil,
                "select " + mTimeStamp + " from Call order by " + mTimeStamp + " Desc", 15,"yyyyMMddHH");
        // Seven days before now, as yyyyMMdd. Only getStatisticInfo uses it; the chart has its own
        // 365-day window.
        mStartDate = (LocalDateTime.now().minusDays(DISPLAY_DAYS))
            .format(DateTimeFormatter.ofPattern(DATE_FORMATE_STR));
        Cursor cursor = null;
        try {
            // TimeStamp is bound as a string parameter, so the bound and the column must share a
            // format for the >= comparison to follow time order.
            cursor = dbUtil.query("select * from Call where TimeStamp >= ? order by TimeStamp Desc" , new String[]{timeSelect});
            if (cursor == null) {
                Log.d(TAG, "read null from Cursor!");
                return true;
            }
            while (cursor.moveToNext()) {
               // Rows whose columns cannot be read, or that lack CallType or TimeStamp, come back
               // empty and are skipped by every accumulator.
               RowValue rowValue = getRowValue(new RowValue(), cursor).orElse(null);
                if (rowValue != null) {
                    infoStatistic(rowValue);
                    getChartInfo(rowValue);
                    getStatisticInfo(rowValue);
                }
            }
        } catch (SQLException sqlEx) {
            // An SQL error ends the scan early, but the report steps after the finally block still
            // run on whatever rows were read.
            Log.e(TAG, "SQL exception !");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Order matters here. getCallRegionInfo adds BSD counts to mStatisticInfoMap and fills
        // mStatisticInfoList, which saveStatisticInfo then writes. getCallResult reads mResultInfo
        // last.
        saveChartInfo();
        getCallRegionInfo();
        saveStatisticInfo();
        return getCallResult();
    }

    /**
    * Check database Call for table api
    *
    */
    public void callTest(Context context, DbUtil dbUtil, int days) {
        // Lighter scan over the last days: it only updates mResultInfo and the uplink counters
        // through infoStatistic, and saves no charts or verdict.
        mContext = context;
        if (!dbUtil.isExistsTable(QUERY_DATABASE_TABLE_CALL)) {
            Log.e(TAG, "Table Call doesnot exist!");
            return;
        }
        // DateUtil.getDaysAgoStart supplies the yyyyMMddHHmmss lower bound for the rows to read.
        Cursor cursor = dbUtil.query("select * from Call where TimeStamp >= ? order by TimeStamp Desc" , new String[]{DateUtil.getDaysAgoStart(days, "yyyyMMddHHmmss")});
        if (cursor == null) {
            Log.e(TAG, "read null from Cursor!");
            return;
        }

        while (cursor.moveToNext()) {
            RowValue rowValue = getRowValue(new RowValue(), cursor).orElse(null);
            if (rowValue != null) {
                infoStatistic(rowValue);
            }
        }
        cursor.close();
    }

    /**
     * Runs only when DetectUtil's platform check passes and the log database opens. It adds BSD
     * error counts to the per-region ResultInfo entries before getCallRegionInfo ranks them.
     */
    private void getCallBsdInfo() {
        if (!DetectUtil.isHisiPlatform()) {
            return ;
        }
        DbUtil logan = new DbUtil(DB_PATH);
        if (!logan.isOpenDb()) {
            return ;
        }
        Cursor cursor = null;
        // Current epoch time in seconds minus seven days gives the lower bound compared with
        // last_occurrence_time.
        long timeSelect = System.currentTimeMillis() / THOUSAND - SEC_OF_DETECT;
        try {
            // Reads rows for the two listed event ids newer than the bound; each row's extra
            // column holds the JSON that getExtraInfo parses.
            cursor = logan.query("select * from event_info where event_id in (904200012, 904200013) and last_occurrence_time > ?" , new String[]{String.valueOf(timeSelect)});
            if (cursor != null && cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    String extra = cursor.getString(cursor.getColumnIndex("extra"));
                    getExtraInfo(extra);
                }
            }
        } catch (SQLException se) {
            Log.e(TAG, "SQLException occur!");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The database opened here is closed in finally even when the query throws.
            logan.closeDb();
        }
    }

    /**
     * Parses one event's JSON. A missing key throws JSONException, which is logged, and the event
     * then adds nothing.
     */
    private void getExtraInfo(String extra) {
        try {
            JSONObject jsonObjectExtra = new JSONObject(extra);
            // getInt is widened to double to compare against the two bounds.
            double eventId = jsonObjectExtra.getInt("EVENTFAILCAUSE");
            if (eventId > IMS_INTERMITTERNT_ERROR_THRESHOLD || eventId == IMS_UPLINK_INTERMITTERNT) {
                String mcc = jsonObjectExtra.getString(mMcc);
                String mnc = jsonObjectExtra.getString(mMnc);
                JSONObject jsonObject = jsonObjectExtra.getJSONObject("COMMONPARA_SENSITIVE_INFO");
                int lac = jsonObject.getInt("LAC");
                int cellId = jsonObject.getInt("CELLID");
                // LAC and CellID are hashed and joined with MCC and MNC in the same order
                // getStatisticInfo uses for its keys.
                String shaLac = ShaUtils.shaBase64(String.valueOf(lac));
                String shaCellId = ShaUtils.shaBase64(String.valueOf(cellId));
                String regionInfo = shaLac + shaCellId + mcc + mnc;
                // Events in regions with no Call row in the statistic window are dropped, because
                // only existing keys are incremented.
                if (mStatisticInfoMap.containsKey(regionInfo)) {
                    mStatisticInfoMap.get(regionInfo).mBsdErrNum++;
                }
            }
        } catch (JSONException je) {
            Log.e(TAG, "getExtraInfo JSONException occurred");
        }
    }

    /**
     * save call chart
     */
    private void saveChartInfo() {
        // Builds one parent chart with five daily series: MO pass, MO fail, MT pass, MT fail and
        // drops. Each drawn day also gets a text block and, when any failure category is non-zero,
        // a sub chart.
        DdtChartOther item = new DdtChartOther("ItemParent");
        item.setCommonData("", mContext.getString(R.string.call_data), mContext.getString(R.string.date),
                mContext.getString(R.string.times), "");
        item.setData("subTitle", mContext.getString(R.string.call_show_detail));
        DdtChartOther.ChartItem moPassItem = getChartItem(mContext.getString(R.string.call_mo_pass));
        DdtChartOther.ChartItem moFailItem = getChartItem(mContext.getString(R.string.call_mo_fail));
        DdtChartOther.ChartItem mtPassItem = getChartItem(mContext.getString(R.string.call_mt_pass));
        DdtChartOther.ChartItem mtFailItem = getChartItem(mContext.getString(R.string.call_mt_fail));
        DdtChartOther.ChartItem callDropItem = getChartItem(mContext.getString(R.string.call_drop_call));
        // The loop below takes entries in the order SortHashMap.sortMapByKey returns them.
        mChartInfoMap = SortHashMap.sortMapByKey(mChartInfoMap, false);
        // x positions run from count down to 1. With ten days of data, count is 7, the first seven
        // entries get 7,6,…,1, and the break skips the rest. With three days, they get 3,2,1.
        int count = DISPLAY_DAYS;
        if (DISPLAY_DAYS > mChartInfoMap.size()) {
            count = mChartInfoMap.size();
        }
        for (Map.Entry<String, ResultInfo> tem : mChartInfoMap.entrySet()) {
            if (count < 1) {
                break;
            }
            String key = tem.getKey();
            ResultInfo value = mChartInfoMap.get(key);
            if (value == null) {
                continue;
            }
            String formatKey = ChrUtil.format(key);
            item.addCommonxLabel(count, formatKey);
            // Pass counts are calls minus counted failures. Imperceptible failures are in the call
            // count but not the failure count, so they show as passes. Example: 5 MO rows, 2 of
            // them MO_FAIL and one of those imperceptible, gives 4 pass and 1 fail.
            moPassItem.addItemData(count, formatKey, MO_CALL_PASS_DATA_LVL, "" + (value.getMoCallNum() - value.getMoFailNum()));
            mtPassItem.addItemData(count, formatKey, MT_CALL_PASS_DATA_LVL, "" + (value.getMtCallNum() - value.getMtFailNum()));
            moFailItem.addItemData(count, formatKey, MO_CALL_FAIL_DATA_LVL, "" + value.getMoFailNum());
            mtFailItem.addItemData(count, formatKey, MT_CALL_FAIL_DATA_LVL, "" + value.getMtFailNum());
            callDropItem.addItemData(count, formatKey, CALL_DROP_DATA_LVL, "" + value.getCallDropNum());
            chartItemSetData(value, item, formatKey);
            count--;
        }
        item.addItemDataList(moPassItem);
        item.addItemDataList(mtPassItem);
        item.addItemDataList(moFailItem);
        item.addItemDataList(mtFailItem);
        item.addItemDataList(callDropItem);
        // The chart is saved only when at least one series received data.
        boolean isPassCallInfo = moPassItem.hasData() || mtPassItem.hasData();
        boolean isFailCallInfo = moFailItem.hasData() || mtFailItem.hasData();
        if (isPassCallInfo || isFailCallInfo || callDropItem.hasData()) {
            DdtResultSaver.getInstance().addChart("CallTest", item);
        }
    }

    /**
     * Set chart item data
     *
     * @param resultInfo resultInfo
     * @param item item
     * @param formatKey formatKey
     */
    private void chartItemSetData(ResultInfo resultInfo, DdtChartOther item, String formatKey) {
        // Builds the per-day text with one line each for MO pass, MT pass, MO fail, MT fail and
        // perceptible drops, in that order. The pass counts use the same subtraction as the bars.
        String mCallInfo;

        mCallInfo = mContext.getString(R.string.call_mo_pass_times,
                (resultInfo.getMoCallNum() - resultInfo.getMoFailNum())) + SUBSCRIPT_0
                + System.lineSeparator() + mContext.getString(R.string.call_mt_pass_times,
                (resultInfo.getMtCallNum() - resultInfo.getMtFailNum())) + SUBSCRIPT_0
                + System.lineSeparator();

        if (resultInfo.getMoFailNum() > 0) {
            mCallInfo += mContext.getString(R.string.call_mo_fail_times, resultInfo.getMoFailNum()) + SUBSCRIPT_1
                + System.lineSeparator();
        } else {
            mCallInfo += mContext.getString(R.string.call_mo_fail_times, resultInfo.getMoFailNum()) + SUBSCRIPT_0
                + System.lineSeparator();
        }

        if (resultInfo.getMtFailNum() > 0) {
            mCallInfo += mContext.getString(R.string.call_mt_fail_times, resultInfo.getMtFailNum()) + SUBSCRIPT_1
                + System.lineSeparator();
        } else {
            mCallInfo += mContext.getString(R.string.call_mt_fail_times, resultInfo.getMtFailNum()) + SUBSCRIPT_0
                + System.lineSeparator();
        }

        if (resultInfo.getCallDropNum() > 0) {
            mCallInfo += mContext.getString(R.string.call_drop_call_times, resultInfo.getCallDropNum()) + SUBSCRIPT_1
                + System.lineSeparator();
        } else {
            mCallInfo += mContext.getString(R.string.call_drop_call_times, resultInfo.getCallDropNum()) + SUBSCRIPT_0
                + System.lineSeparator();
        }
        // The text is keyed by the formatted day, so it lines up with that day's x label.
        DdtChartOther.ChartItem info = new DdtChartOther.ChartItem();
        info.setData("id", formatKey).setData("data", mCallInfo);
        item.addInfoList(info);

        DdtChartOther subItem = getSubInfoChart(formatKey, resultInfo).orElse(null);
        if (subItem != null) {
            item.addSubChart(subItem);
        }
    }

    /**
     * get SubInfo Chart
     *
     * @param formatKey formatKey
     * @param resultInfo resultInfo
     */
    private Optional<DdtChartOther> getSubInfoChart(String formatKey, ResultInfo resultInfo) {
        // The label and count arrays are matched by index, so they must list categories in the
        // same order.
        String[] callExcArray = {
            mContext.getString(R.string.call_network_fail_times),
            mContext.getString(R.string.call_network_resource_times),
            mContext.getString(R.string.call_end_fail_times),
            mContext.getString(R.string.call_user_error_times),
            mContext.getString(R.string.call_other_times),
            mContext.getString(R.string.call_ims_mobile_times),
            mContext.getString(R.string.call_ims_telecom_times),
            mContext.getString(R.string.call_ims_other_times),
        };
        int[] subInfoArray = {
            resultInfo.mNetworkFailNum,         resultInfo.mNetworkResourceNum, resultInfo.mEndFailNum,
            resultInfo.mUserErrorNum,           resultInfo.mOtherNum,           resultInfo.mImsMobileNum,
            resultInfo.mImsTelecomNum,          resultInfo.mImsOtherNum
        };
        DdtChartOther subItem = new DdtChartOther("ItemChild");
        subItem.setCommonData(formatKey, mContext.getString(R.string.call_exceptions), "", mContext.getString(R.string.times), "");
        DdtChartOther.ChartItem detailInfo = new DdtChartOther.ChartItem();
        detailInfo.setData("legend", mContext.getString(R.string.times))
            .setData("type", DDT_TYPE_VALUE_BAR_CHART).setData("tips", DDT_TIPS_VALUE_TRUE);
        // Only non-zero categories get a bar, numbered from 1 with no gaps. Example: 2 network
        // failures and 1 other give bar 1 for network failures with 2 and bar 2 for other with 1.
        int xAxis = 1;
        for (int i = 0; i < callExcArray.length; i++) {
            if (subInfoArray[i] > 0) {
                subItem.addCommonxLabel(Integer.toString(xAxis), callExcArray[i]);
                detailInfo.addItemData(xAxis, callExcArray[i], 0, subInfoArray[i] + "");
                xAxis++;
            }
        }
        // A day with every category at zero gets no sub chart.
        if (!detailInfo.hasData()) {
            return Optional.empty();
        }
        subItem.addItemDataList(detailInfo);
        return Optional.of(subItem);
    }

    /**
     * getChartItem
     *
     * @param keyname keyname
     * @return ChartItem
     */
    private DdtChartOther.ChartItem getChartItem(String keyname) {
        // Common legend, bar type and tips settings for each of the five daily series.
        DdtChartOther.ChartItem chart = new DdtChartOther.ChartItem();
        chart.setData("legend", keyname).setData("type", DDT_TYPE_VALUE_COMPOSE_BAR_CHART)
                .setData("tips", DDT_TIPS_VALUE_TRUE);
        return chart;
    }

    /**
     * get Chart data
     *
     * @param rowValue rowValue
     */
    private void getChartInfo(RowValue rowValue) {
        // Updates the ResultInfo for the row's day. The call and failure counts always grow; a
        // failure category is added only for perceptible CS or IMS failures.
        if (NullUtil.isNull(rowValue.mCallType) || NullUtil.isNull(rowValue.mTimeStamp)) {
            return;
        }
        // Rows whose disconnect cause is 0 are left out of the daily chart entirely, including
        // their call counts.
        if (rowValue.mDisconnectCause == 0) {
            return;
        }
        String time;
        if (rowValue.mTimeStamp.length() < DATE_FORMATE_STR.length()) {
            Log.d(TAG, "mTimeStam length is less than DATE_FORMATE_STR length");
            return;
        }
        time = rowValue.mTimeStamp.substring(0, DATE_FORMATE_STR.length());
        // Days earlier than 364 days ago are ignored, so the per-day map spans at most one year.
        if (time.compareTo(DateUtil.getDaysAgo((MONITOR_DAYS - 1), DATE_FORMATE_STR)) < 0) {
            return;
        }
        ResultInfo info;
        if (mChartInfoMap.containsKey(time)) {
            info = mChartInfoMap.get(time);
        } else {
            info = new ResultInfo();
        }
        callFailCount(rowValue, info);
        // Imperceptible causes still add to the call counts through callFailCount above, but they
        // get no failure category.
        if (!mCallCuaseSet.isImperceptibleCallIssue(rowValue.mDisconnectCause)) {
            if (checkCallResult(rowValue.mCallType) == CallResultEnum.CS_CALL_FAIL) {
                setFailTypeNum(rowValue, info, CS_CALL);
            } else if (checkCallResult(rowValue.mCallType) == CallResultEnum.IMS_CALL_FAIL) {
                setFailTypeNum(rowValue, info, IMS_CALL);
            } else {
                Log.d(TAG, "no match result");
            }
        }
        mChartInfoMap.put(time, info);
    }

    /**
     * Groups rows by region for the statistic table. Unlike the chart, it keeps rows with cause 0
     * and uses the seven-day mStartDate window.
     */
    private void getStatisticInfo(RowValue rowValue) {
        if (NullUtil.isNull(rowValue.mCallType) || NullUtil.isNull(rowValue.mTimeStamp)) {
            return;
        }
        String time;
        if (rowValue.mTimeStamp.length() < DATE_FORMATE_STR.length()) {
            return;
        }
        time = rowValue.mTimeStamp.substring(0, DATE_FORMATE_STR.length());
        if (time.compareTo(mStartDate) < 0) {
            return;
        }
        // The first qualifying row seeds both ends of the date range. Later rows widen it, even
        // rows whose region fields fail the check below.
        if (NullUtil.isNull(mStaticStartTime)) {
            mStaticStartTime = time;
            mStaticEndTime = time;
        }
        mStaticStartTime = (time.compareTo(mStaticStartTime) < 0) ? time : mStaticStartTime;
        mStaticEndTime = (time.compareTo(mStaticEndTime) > 0) ? time : mStaticEndTime;
        // Rows with region fields of the wrong length are left out of the region map but are
        // already counted in the date range.
        if (rowValue.mLac.length() != SHA256_LEN || rowValue.mCellId.length() != SHA256_LEN
                || rowValue.mMcc.length() != MCC_LEN || rowValue.mMnc.length() != MNC_LEN) {
            return;
        }
        String regionInfo = rowValue.mLac + rowValue.mCellId + rowValue.mMcc + rowValue.mMnc;
        ResultInfo info;
        if (mStatisticInfoMap.containsKey(regionInfo)) {
            info = mStatisticInfoMap.get(regionInfo);
        } else {
            info = new ResultInfo();
        }
        callFailCount(rowValue, info);
        mStatisticInfoMap.put(regionInfo, info);
    }

    /**
     * setErrorNum
     *
     * @param rowValue rowValue phone values
     * @param resultInfo Information in statistical file
     * @param callMode call mode
     */
    private void setFailTypeNum(RowValue rowValue, ResultInfo resultInfo, String callMode) {
        // Adds one to the category counter that getFailType picks; no counter changes when it
        // returns null.
        FailTypeEnum type = getFailType(rowValue, resultInfo, callMode);
        if (type == null) {
            return;
        }
        switch (type) {
            case networkFail:
                resultInfo.mNetworkFailNum++;
                break;
            case networkResource:
                resultInfo.mNetworkResourceNum++;
                break;
            case endFail:
                resultInfo.mEndFailNum++;
                break;
            case userError:
                resultInfo.mUserErrorNum++;
                break;
            case other:
                resultInfo.mOtherNum++;
                break;
            case imsMobile:
                resultInfo.mImsMobileNum++;
                break;
            case imsTelecom:
                resultInfo.mImsTelecomNum++;
                break;
            case imsOther:
                resultInfo.mImsOtherNum++;
                break;
            default:
                break;
        }
    }

    /**
     * Get call failure type
     *
     * @param rowValue rowValue
     * @param resultInfo resultInfo
     * @param callMode callMode
     * @return FailTypeEnum
     */
    private FailTypeEnum getFailType(RowValue rowValue, ResultInfo resultInfo, String callMode) {
        // CS failures are classified by disconnect cause, checking the network-fail,
        // network-resource, end-to-end and user lists in order and taking the first hit. Cause 6
        // appears in the first two lists and counts as a network failure. A cause in no list
        // counts as other.
        FailTypeEnum type = null;
        int disconnectError = 0;
        if (callMode.equals(CS_CALL)) {
            disconnectError = rowValue.mDisconnectCause;
            type = FailTypeEnum.other;
            if (containsErro(resultInfo.mNetworkFails, disconnectError)) {
                type = FailTypeEnum.networkFail;
            } else if (containsErro(resultInfo.mNetworkResources, disconnectError)) {
                type = FailTypeEnum.networkResource;
            } else if (containsErro(resultInfo.mEndToEndFails, disconnectError)) {
                type = FailTypeEnum.endFail;
            } else if (containsErro(resultInfo.mUserErrors, disconnectError)) {
                type = FailTypeEnum.userError;
            } else {
                Log.i(TAG, "No match");
            }
        }
        if (callMode.equals(IMS_CALL)) {
            type = FailTypeEnum.imsOther;
            // IMS failures are classified by MCC followed by MNC parsed as a number. For example,
            // MCC 460 and MNC 00 give 46000, which is in the mobile list; a code in neither list
            // counts as IMS other.
            disconnectError = ParseUtils.parseInt(rowValue.mMcc + rowValue.mMnc);
            if (containsErro(resultInfo.mImsMobiles, disconnectError)) {
                type = FailTypeEnum.imsMobile;
            } else if (containsErro(resultInfo.mImsTelecoms, disconnectError)) {
                type = FailTypeEnum.imsTelecom;
            }
        }
        return type;
    }

    /**
     * if errors contain error
     *
     * @param errors array of error
     * @param error error
     * @return boolean
     */
    private boolean containsErro(final int[] errors, final int error) {
        // Linear scan with no early exit; an empty array gives false.
        boolean isContain = false;
        for (int i = 0; i < errors.length; i++) {
            if (errors[i] == error) {
                isContain = true;
            }
        }
        return isContain;
    }

    /**
     * Flag 0 maps to call, 1 to communication, and 2 or any other value to CallTest.
     */
    private String getCallDetectModule() {
        switch (mDetectFlag) {
            case 0:
                return "call";
            case 1:
                return "communication";
            default:
                return "CallTest";
        }
    }

    /**
     * Returns true when there is no CS or IMS call count at all. Otherwise it records module info,
     * runs callRatioDetection, and returns callAnomalyDetection's verdict.
     */
    private boolean getCallResult() {
        String callModule = getCallDetectModule();
        if (isResultNull()) {
            Log.i(TAG, "result is null.");
            return true;
        }
        // Pass ratio = (MO calls - counted MO failures) / MO calls. Drop ratio = perceptible drops
        // / calls with a duration above zero. Both are 0–1 fractions, and each is 0 when its
        // denominator is 0.
        float mMoPassPercent = countPercentage(mResultInfo.getMoCallNum() - mResultInfo.getMoFailNum(),
                mResultInfo.getMoCallNum());
        float mDropCallPercent = countPercentage(mResultInfo.getCallDropNum(),
                mResultInfo.mTotalConnCall);
        Log.i(TAG, "mMoPassPercent: " + mMoPassPercent + " mDropCallPercent: " + mDropCallPercent);
        // && binds tighter than ||, so this fires when MO calls exist with pass below 0.6, or when
        // drops exceed 0.6. Example: 10 MO calls with 5 failures give 0.5, which saves
        // CALL_MO_FAIL.
        if (mResultInfo.getMoCallNum() != 0 && mMoPassPercent < CALL_FAIL_THRESHOLD
                || mDropCallPercent > CALL_FAIL_THRESHOLD) {
            ModuleInfo.save(new ModuleInfo(null, "CallTest", "CALL_MO_FAIL"));
        }
        // The text starts with the count of connected calls that did not drop, followed by the
        // drop count.
        String callInfo = mContext.getString(R.string.comm_call_info,
                (mResultInfo.mTotalConnCall - mResultInfo.getCallDropNum()), mResultInfo.getCallDropNum());
        // Each percentage is appended only when its denominator is non-zero, so the text never
        // shows the 0 that countPercentage returns for an empty input.
        if (mResultInfo.getMoCallNum() != 0) {
            callInfo += mContext.getString(R.string.comm_call_mo_pass_percentage,
                    new DecimalFormat(DECIMAL_FORMAT_PATTERN).format(mMoPassPercent * PERCENT_CONVER));
        }
        if (mResultInfo.mTotalConnCall != 0) {
            callInfo += mContext.getString(R.string.comm_call_hang_up_normal_percentage,
                    new DecimalFormat(DECIMAL_FORMAT_PATTERN).format((1 - mDropCallPercent) * PERCENT_CONVER));
        }

        // Region, call-mode and SIM-issue faults are added here whatever the method returns.
        callRatioDetection(callModule);
        return callAnomalyDetection(mMoPassPercent, mDropCallPercent, callInfo, callModule);
    }

    private boolean callAnomalyDetection(float mMoPassPercent, float mDropCallPercent, String callInfo,
        String callModule) {
        // A stored repair date for the single-clear-cache key can suppress the fault.
        // isFixOnSUSingleTime is false only when a non-empty date exists and
        // DateUtil.isAfterInCertainDays returns true for the seven-day window.
        String repairValue = RepairDbHelperUtil.getInstance().queryRepairDate(
            "REPAIR_SETTING_CLERA_CACHE_APPS" + SINGLE_STR);
        Log.i(TAG, " date: " + repairValue);
        boolean isFixOnSUSingleTime = true;
        long currentTime = System.currentTimeMillis();
        long currentLngTime = DateUtil.dateStr2Lng(repairValue, "yyyy-MM-dd HH:mm:ss");
        if ((repairValue != null && !DateUtil.isAfterInCertainDays(currentTime, currentLngTime, DAY_OF_DETECT))
            || repairValue == null || "".equals(repairValue)) {
            isFixOnSUSingleTime = true;
        } else {
            isFixOnSUSingleTime = false;
        }

        // A fault here needs both a low pass ratio and a high drop ratio, while the module-info
        // check above needs only one. Example: pass 0.5, drop 0.7 and no stored repair date add
        // fault 804003011 and return false.
        if (mResultInfo.getMoCallNum() != 0 && mMoPassPercent < CALL_FAIL_THRESHOLD
                && mDropCallPercent > CALL_FAIL_THRESHOLD && isFixOnSUSingleTime) {
            // Fault description arguments, in order: calls completed without a drop, drop count,
            // MO pass percent, and normal hang-up percent.
            List<String> alarmPara = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
            alarmPara.add(String.valueOf(mResultInfo.mTotalConnCall - mResultInfo.getCallDropNum()));
            alarmPara.add(String.valueOf(mResultInfo.getCallDropNum()));
            alarmPara.add(new DecimalFormat(DECIMAL_FORMAT_PATTERN).format(mMoPassPercent * PERCENT_CONVER));
            alarmPara.add(new DecimalFormat(DECIMAL_FORMAT_PATTERN).format((1 - mDropCallPercent) * PERCENT_CONVER));
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(callModule,
                "804003011", "504003011", 2);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(callModule,
                "804003011", alarmPara, 2);
            // Flags 1 and 2 get the plain repair key and flag 0 gets the _SINGLE key, which
            // matches the key read above.
            if (mDetectFlag == 1 || mDetectFlag == 2) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultRepairResult(callModule,
                    "804003011", "REPAIR_SETTING_CLERA_CACHE_APPS", "", 2);
            }
            if (mDetectFlag == 0) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultRepairResult(callModule,
                    "804003011", "REPAIR_SETTING_CLERA_CACHE_APPS_SINGLE", "", 2);
            }
            return false;
        }
        // A float ratio is compared with the exact binary value of the double 0.6. For example, 3
        // of 5 gives 0.6f, which is slightly above 0.6, so this line is appended, and a drop ratio
        // of exactly 3 of 5 does not get the line below.
        if (new BigDecimal(mMoPassPercent).compareTo(new BigDecimal(CALL_FAIL_THRESHOLD)) >= 0) {
            callInfo += mContext.getString(R.string.comm_call_mo_pass_percentage_low);
        }
        if (new BigDecimal(mDropCallPercent).compareTo(new BigDecimal(CALL_FAIL_THRESHOLD)) <= 0) {
            callInfo += mContext.getString(R.string.comm_call_hang_up_normal_percentage_low);
        }
        // Pass path: advice text with the module name, the summary, and the top failure mode that
        // isCallModeFail set earlier. That mode stays null when no call mode was tallied.
        DdtResultSaver.getInstance().addNffAdvice(callModule,
            mCallModule + callInfo, mContext.getString(R.string.adv_call_fail_mode_exception, mResultInfo.mTop1CallFailModeString));
        return true;
    }

    /**
     * Three independent checks, each adding its own level-0 fault advice to the saver for the
     * current flag.
     */
    public void callRatioDetection(String callModule) {
        if (isCallRegionCheckFail(mResultInfo)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(callModule,
                "804003013", "504003013", 0);
        }
        if (isCallModeFail(mResultInfo.mCallModeMaps)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(callModule,
                "804003014", "504003014", 0);
        }
        // SIM-issue rows divided by CS failures, where CS failures are MO_FAIL + MT_FAIL + every
        // CS drop row. Example: 4 SIM-issue rows out of 6 give 0.667, which adds the fault. With
        // no CS failures the share is 0.
        double simIssuePercent = countPercentage(mResultInfo.mSimIssueCnt, mResultInfo.getCsCallFailNum());
        if (new BigDecimal(simIssuePercent).compareTo(new BigDecimal(SIGNAL_STRENGTH_THRESHOLD)) >= 0) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(callModule,
                "804003015", "504003015", 0);
        }
    }

    /**
     * Stores the most frequent mode in mTop1CallFailModeString as a side effect, then compares its
     * count with all short failed calls, including the headset and speaker ones that were left out
     * of the map. Example: 3 of 5 is 0.6f, which is at least 0.6, so it fails.
     */
    private boolean isCallModeFail(Map<String, Integer> callModeMaps) {
        boolean isFail = false;
        ArrayList<Entry<String, Integer>> topValue = sortMap(callModeMaps);
        if (topValue.size() > 0) {
            mResultInfo.mTop1CallFailModeString = topValue.get(0).getKey();
            double callModeRatio = countPercentage(topValue.get(0).getValue(), mResultInfo.mShortTimeLoHangupCnt);
            if (new BigDecimal(callModeRatio).compareTo(new BigDecimal(THRED_TOP1_DATE_CALL_FAIL_RATIO)) >= 0) {
                isFail = true;
            }
        }
        return isFail;
    }

    private boolean isCallRegionCheckFail(ResultInfo resultInfo) {
        boolean ret = false;
        // Merges the three region maps. A key present in more than one map keeps the value from
        // the last putAll, so an LTE count replaces an equal GSM/WCDMA key.
        Map<String, Integer> mTmpMap = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);
        mTmpMap.putAll(resultInfo.mCallGutdInfoMaps);
        mTmpMap.putAll(resultInfo.mCallCdmaInfoMaps);
        mTmpMap.putAll(resultInfo.mCallLteInfoMaps);
        ArrayList<Entry<String, Integer>> top3Region = sortMap(mTmpMap);
        if (top3Region == null || top3Region.isEmpty()) {
            return false;
        }
        int regionCount = 0;
        int size = top3Region.size();
        // Adds up the failure counts of the first three entries after sorting by count, highest
        // first.
        for (int i = 0; i < REGION_NUM && i < size; i++) {
            regionCount += top3Region.get(i).getValue();
        }
        // With three or fewer distinct failing regions holding no more than TOP_FAIL_CNT failures,
        // the count test below cannot pass, so the region check passes early.
        if (top3Region.size() <= REGION_NUM && regionCount <= TOP_FAIL_CNT) {
            return false;
        }
        // Example: top three regions with 10 + 8 + 5 = 23 failures, which is above 20, out of 40
        // CS plus IMS failures give 0.575, which is at least 0.5, so the check fails.
        double top3Ratio = countPercentage(regionCount, (resultInfo.getCsCallFailNum() + resultInfo.getImsCallFailNum()));
        if (regionCount > TOP_FAIL_CNT && new BigDecimal(top3Ratio).compareTo(new BigDecimal(SIGNAL_STRENGTH_THRESHOLD)) >= 0) {
            return true;
        }
        return ret;
    }

    /**
     * Maps a statistic type to its detect-item code; unknown types get an empty string.
     */
    private String getStatisticType(CallStatisticEnum type) {
        switch (type) {
            case CS_MO:
                return CS_MO_STR_TAG;
            case CS_MT:
                return CS_MT_STR_TAG;
            case CS_DROP:
                return CS_DROP_STR_TAG;
            case IMS_MO:
                return IMS_MO_STR_TAG;
            case IMS_MT:
                return IMS_MT_STR_TAG;
            case IMS_DROP:
                return IMS_DROP_STR_TAG;
            case IMS_BSD:
                return IMS_BSD_STR_TAG;
            default:
                return "";
        }
    }

    /**
     * For each statistic type, it ranks the regions by that type's abnormal count and records up
     * to three with more than one abnormal call. Example: counts 5, 2, 1, 4 record the regions
     * with 5, 4 and 2.
     */
    private void getCallRegionInfo() {
        // BSD counts must be merged first so that the IMS_BSD ranking below sees them.
        getCallBsdInfo();
        for (CallStatisticEnum type : CallStatisticEnum.values()) {
            ArrayList<Entry<String, ResultInfo>> keyResultInfoList = sortMap(mStatisticInfoMap, type);
            if (keyResultInfoList == null || keyResultInfoList.isEmpty()) {
                // Every type sorts the same map, so an empty map stops the whole loop at the first
                // type.
                break;
            }
            int size = keyResultInfoList.size();
            for (int i = 0; i < REGION_NUM && i < size; i++) {
                int abNormalCallNum = keyResultInfoList.get(i).getValue().getAbnormalNum(type);
                if (abNormalCallNum > 1) {
                    String region = keyResultInfoList.get(i).getKey();
                    int totalCallNum = keyResultInfoList.get(i).getValue().getTotalNum(type);
                    String callItem = getStatisticType(type);
                    mStatisticInfoList.add(new CallStatisticInfo(callItem, abNormalCallNum, totalCallNum, region));
                }
            }
        }
    }

    /**
     * Writes the region table only for flag 2; for other flags the list built by getCallRegionInfo
     * goes unused.
     */
    private void saveStatisticInfo() {
        if (mDetectFlag != 2) {
            return;
        }
        XmlNodeUtil util = new XmlNodeUtil("statisticData", BaseApplication.getAppContext());
        util.setCallInfoRecords(mStatisticInfoList);
        util.addCallStatisticTable(mStaticStartTime, mStaticEndTime);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addExtraChart(getCallDetectModule(), util);
    }

    /**
     * Sorts entries highest count first. Subtraction is safe because the counts are small and
     * non-negative. Collections.sort is stable, so ties keep the HashMap's iteration order.
     */
    private ArrayList<Entry<String, Integer>> sortMap(Map<String, Integer> map) {
        ArrayList<Entry<String, Integer>> list = new ArrayList<>(map.entrySet());
        Collections.sort(list, new Comparator<Entry<String, Integer>>() {
            @Override
            public int compare(Entry<String, Integer> mapping1, Entry<String, Integer> mapping2) {
                return (mapping2.getValue() - mapping1.getValue());
            }
        });
        return list;
    }

    /**
     * Same ordering, but by the abnormal count for the given statistic type, so each type gets its
     * own ranking.
     */
    private ArrayList<Entry<String, ResultInfo>> sortMap(Map<String, ResultInfo> map, CallStatisticEnum type) {
        ArrayList<Entry<String, ResultInfo>> list = new ArrayList<>(map.entrySet());
        Collections.sort(list, new Comparator<Entry<String, ResultInfo>>() {
            @Override
            public int compare(Entry<String, ResultInfo> mapping1, Entry<String, ResultInfo> mapping2) {
                return (mapping2.getValue().getAbnormalNum(type) - mapping1.getValue().getAbnormalNum(type));
            }
        });
        return list;
    }

    /**
     * True when all twelve CS and IMS counters are zero, which happens when no row's CallType
     * matched a known call type.
     */
    private boolean isResultNull() {
        return isArrayNull(mResultInfo.mCsNums) && isArrayNull(mResultInfo.mImsNums);
    }

    private boolean isArrayNull(int[] nums) {
        if (NullUtil.isNull(nums)) {
            return true;
        }
        boolean result = true;
        for (int i = 0; i < nums.length; i++) {
            if (nums[i] != 0) {
                result = false;
            }
        }
        return result;
    }

    /**
     * infoStatistic
     *
     * @param rowValue rowValue
     */
    private void infoStatistic(RowValue rowValue) {
        // Each step reads the row independently and updates mResultInfo or the uplink counters, so
        // their order does not change the totals.
        callFailCount(rowValue, mResultInfo);
        signalDistributeCount(rowValue);
        callFailDateCount(rowValue);
        callFailRegionCount(rowValue);
        callModeCount(rowValue);
        simIssueCount(rowValue);
        checkUplinkCallFail(rowValue);
    }

    /**
     * Counts rows that CommRecordHelper matches to each RAT group and judges to be CS failures;
     * each group is checked separately.
     */
    private void checkUplinkCallFail(RowValue rowValue) {
        if (rowValue == null) {
            return;
        }
        if (CommRecordHelper.isCallNetWorkRatConform(ResultInfo.CDMA, rowValue)) {
            if (CommRecordHelper.isCallCsFail(rowValue)) {
                mCdmaUplinkCallFailCount++;
            }
        }
        if (CommRecordHelper.isCallNetWorkRatConform(ResultInfo.WCDMA, rowValue)) {
            if (CommRecordHelper.isCallCsFail(rowValue)) {
                mWcdmaUplinkCallFailCount++;
            }
        }
        if (CommRecordHelper.isCallNetWorkRatConform(ResultInfo.GSM, rowValue)) {
            if (CommRecordHelper.isCallCsFail(rowValue)) {
                mGsmCallFailCount++;
            }
        }
    }

    public int getCdmaUplinkCallFailCount() {
        Log.d(TAG, "CdmaUplinkCallFailCount:" + mCdmaUplinkCallFailCount);
        return mCdmaUplinkCallFailCount;
    }

    public int getWcdmaUplinkCallFailCount() {
        Log.d(TAG, "WcdmaUplinkCallFailCount:" + mWcdmaUplinkCallFailCount);
        return mWcdmaUplinkCallFailCount;
    }

    public boolean isGsmCallFail() {
        Log.d(TAG, "GsmCallFailCount:" + mGsmCallFailCount);
        // Needs at least two GSM CS failures and a worst day with a failure ratio of at least 0.6.
        // Calling it also sets top1Date.
        return (mGsmCallFailCount >= VALUE_GSM_CALL_FAIL) && isCallDateCheckFail();
    }

    /**
     *
     * simIssueCount
     *
     * @param rowValue rowValue
     */
    private void simIssueCount(RowValue rowValue) {
        // Only failed or dropped rows, CS or IMS, are checked. Each cause list applies only when
        // its DetectUtil platform check holds, and the first matching branch adds exactly one.
        // Example: cause 12003 appears in all three lists, so it counts on any of those platforms.
        if (checkCallResult(rowValue.mCallType) != CallResultEnum.CALL_NORMAL) {
            if (containsErro(mResultInfo.mQcomSimIssueErrors, rowValue.mDisconnectCause)
                && DetectUtil.isQcomPlatform()) {
                mResultInfo.mSimIssueCnt++;
                Log.i(TAG, "is simIssue of Qcom DisconnectCaue: " + rowValue.mDisconnectCause);
            } else if (containsErro(mResultInfo.mSprdSimIssueErrors, rowValue.mDisconnectCause)
                && DetectUtil.isSprdPlatform()) {
                Log.i(TAG, "is simIssue of Sprd DisconnectCaue: " + rowValue.mDisconnectCause);
                mResultInfo.mSimIssueCnt++;
            } else if (DetectUtil.isMtkPlatform()
                && (containsErro(mResultInfo.mMtkSimIssueErrors, rowValue.mDisconnectCause)
                || (rowValue.mDisconnectCause > MTK_SIM_ERROR_MT_MIN
                && rowValue.mDisconnectCause < MTK_SIM_ERROR_MT_MAX)
                || (rowValue.mDisconnectCause > MTK_SIM_ERROR_MO_MIN
                && rowValue.mDisconnectCause < MTK_SIM_ERROR_MO_MAX))) {
                Log.i(TAG, "is simIssue of Mtk DisconnectCaue: " + rowValue.mDisconnectCause);
                mResultInfo.mSimIssueCnt++;
            } else {
                Log.e(TAG, "is simIssue of unknown DisconnectCaue: " + rowValue.mDisconnectCause);
            }
        }
    }

    private boolean isCallDateCheckFail() {
        boolean result = false;
        // Finds the day with the highest failures-to-calls ratio among days with at least five
        // calls. Example: day A with 7 failures in 10 calls gives 0.7; day B with 4 calls is
        // skipped. The result is 0.7, which is at least 0.6, so it returns true and top1Date
        // becomes A.
        if (NullUtil.isNull(mResultInfo.dailyCallFailMap) || NullUtil.isNull(mResultInfo.dailyCallMap)) {
            return result;
        }
        double mMostFailRatio = INITIAL_VALUE;
        for (Map.Entry<String, Integer> entry : mResultInfo.dailyCallMap.entrySet()) {
            int countDay = entry.getValue();
            String daySec = entry.getKey();
            // Days with no failures are absent from dailyCallFailMap; skipping them changes
            // nothing, since their ratio would be 0.
            if (countDay < DAILY_CALL_COUNT || !mResultInfo.dailyCallFailMap.containsKey(daySec)) {
                continue;
            }
            double callFailRatio = (double)mResultInfo.dailyCallFailMap.get(daySec) / countDay;
            if (mMostFailRatio < callFailRatio) {
                mMostFailRatio = callFailRatio;
                top1Date = daySec;
            }
        }
        Log.i(TAG, "top date callFailRatio: " + mMostFailRatio);
        // If no day qualified, the ratio is still -1 and the result is false.
        result = mMostFailRatio < CALL_FAIL_THRESHOLD ? false : true;
        return result;
    }

    /**
     * callModeCount
     *
     * @param rowValue rowValue
     */
    private void callModeCount(RowValue rowValue) {
        // A failed or dropped row whose CallDuration is exactly 1 counts as a short hang-up. Its
        // call mode is tallied unless it is empty, headset or speaker.
        if (checkCallResult(rowValue.mCallType) != CallResultEnum.CALL_NORMAL && rowValue.mCallDuration == 1) {
            mResultInfo.mShortTimeLoHangupCnt++;
            if (!NullUtil.isNull(rowValue.mCallMode) && !rowValue.mCallMode.equals(HEAD_SET_STR)
                && !rowValue.mCallMode.equals(SPEAKER_SET_STR)) {
                putMap(mResultInfo.mCallModeMaps, rowValue.mCallMode);
            }
        }
    }

    /**
     * callFailRegionCount
     *
     * @param rowValue rowValue
     */
    private void callFailRegionCount(RowValue rowValue) {
        // CS failures on GSM or WCDMA RATs are keyed by LAC + CellID, and on CDMA by BaseID + SID
        // + NID. IMS failures are keyed by LAC + CellID only on LTE.
        if (checkCallResult(rowValue.mCallType) == CallResultEnum.CS_CALL_FAIL) {
            // The two RAT lists are joined into one string, and getNetWork matches the row's RAT
            // as a substring of it.
            if (getNetWork(ResultInfo.GSM + "||" + ResultInfo.WCDMA, rowValue)) {
                String lac = rowValue.mLac;
                String cellId = rowValue.mCellId;
                String mLacCellId = lac + cellId;
                putMap(mResultInfo.mCallGutdInfoMaps, mLacCellId);
            } else if (getNetWork(ResultInfo.CDMA, rowValue)) {
                String baseId = rowValue.mBaseId;
                String sid = rowValue.msId;
                String nid = rowValue.mnId;
                String sidNid = baseId + sid + nid;
                putMap(mResultInfo.mCallCdmaInfoMaps, sidNid);
            } else {
                Log.d(TAG, "no putMap");
            }
        }
        if (checkCallResult(rowValue.mCallType) == CallResultEnum.IMS_CALL_FAIL) {
            if (getNetWork(ResultInfo.LTE, rowValue)) {
                String lac = rowValue.mLac;
                String cellId = rowValue.mCellId;
                String mLacCellId = lac + cellId;
                putMap(mResultInfo.mCallLteInfoMaps, mLacCellId);
            }
        }
    }

    /**
     * callFailDateCount
     *
     * @param rowValue rowValue
     */
    private void callFailDateCount(RowValue rowValue) {
        // Rows whose TimeStamp is shorter than eight characters throw here and are left out of
        // both daily maps.
        String testTime;
        try {
            testTime = rowValue.mTimeStamp.substring(0, DATE_FORMATE_STR.length());
        } catch (IndexOutOfBoundsException io) {
            Log.e(TAG, "[callFailDateCount] IndexOutOfBoundsException");
            return;
        }
        // Every row counts toward its day's total, but only perceptible failures count toward its
        // day's failures.
        if (checkCallResult(rowValue.mCallType) != CallResultEnum.CALL_NORMAL
                && !mCallCuaseSet.isImperceptibleCallIssue(rowValue.mDisconnectCause)) {
            putMap(mResultInfo.dailyCallFailMap, testTime);
        }
        putMap(mResultInfo.dailyCallMap, testTime);
    }

    /**
     * putMap
     *
     * @param clonedMap clonedMap
     * @param key key
     */
    private void putMap(Map<String, Integer> clonedMap, String key) {
        // Null keys are ignored; an existing key goes up by one, and a new key starts at 1.
        if (NullUtil.isNull(key)) {
            return;
        }
        if (clonedMap.containsKey(key)) {
            clonedMap.put(key, clonedMap.get(key) + 1);
        } else {
            clonedMap.put(key, 1);
        }
    }

    /**
     * signalDistributeCount
     *
     * @param rowValue rowValue
     */
    private void signalDistributeCount(RowValue rowValue) {
        // Counts failed calls made with good signal, by RAT, using the bounds noted at
        // SIGNAL_STRENGTH_VALUE_ONE. Normal calls and rows with no RAT are skipped.
        if (checkCallResult(rowValue.mCallType) == CallResultEnum.CALL_NORMAL) {
            return;
        }
        if (NullUtil.isNull(rowValue.mNetworkRat)) {
            return;
        }
        if (checkCallResult(rowValue.mCallType) == CallResultEnum.CS_CALL_FAIL) {
            if (getNetWork(ResultInfo.GSM, rowValue) && rowValue.mSignalStrength > SIGNAL_STRENGTH_VALUE_FOUR
                    && rowValue.mSignalQuality != SIGNAL_QUALITY_OTHER) {
                mResultInfo.mGoodSignalNumGsm++;
            } else if (getNetWork(ResultInfo.CDMA, rowValue)
                    && rowValue.mSignalStrength > SIGNAL_STRENGTH_VALUE_TWO) {
                mResultInfo.mGoodSignalNumCdma++;
            } else if (getNetWork(ResultInfo.WCDMA, rowValue)
                    && rowValue.mSignalStrength > SIGNAL_STRENGTH_VALUE_THREE
                    && rowValue.mSignalQuality > SIGNAL_QUALITY) {
                mResultInfo.mGoodSignalNum3g++;
            } else {
                Log.d(TAG, "No match");
            }
        }
        // IMS failures on LTE with good signal are added to the same counter as GSM.
        if (checkCallResult(rowValue.mCallType) == CallResultEnum.IMS_CALL_FAIL
                && getNetWork(ResultInfo.LTE, rowValue)) {
            if (rowValue.mSignalStrength > SIGNAL_STRENGTH_VALUE_ONE
                    && rowValue.mSignalQuality > SIGNAL_QUALITY) {
                mResultInfo.mGoodSignalNumGsm++;
            }
        }
    }

    /**
     * Check call status.
     *
     * @param callResult callResult
     * @return the call result type
     */
    private CallResultEnum checkCallResult(String callResult) {
        // Examples: CS_MO_FAIL gives CS_CALL_FAIL, IMS_CALLDROP gives IMS_CALL_FAIL, and
        // CS_MO_CALL gives CALL_NORMAL. A failure string containing neither CS nor IMS also counts
        // as normal.
        CallResultEnum normal = CallResultEnum.CALL_NORMAL;
        if (!(callResult.contains(FAIL_STR) || callResult.contains(CALL_DROP_STR))) {
            return normal;
        }
        if (callResult.contains(CS_CALL)) {
            return CallResultEnum.CS_CALL_FAIL;
        }
        if (callResult.contains(IMS_CALL)) {
            return CallResultEnum.IMS_CALL_FAIL;
        }
        return normal;
    }

    /**
     * Check whether the network RAT of the row is in the given network list
     *
     * @param network   network
     * @param rowValue  rowValue
     * @return {@link boolean}
     */
    private boolean getNetWork(String network, RowValue rowValue) {
        // True when the row's RAT occurs as a substring of the list string; for example, UMTS_HSPA
        // is found in the WCDMA list.
        if (NullUtil.isNull(network) || NullUtil.isNull(rowValue) || NullUtil.isNull(rowValue.mNetworkRat)) {
            return false;
        }
        return network.contains(rowValue.mNetworkRat);
    }

    /**
     * Count call failure number
     *
     * @param rowValue The information obtained in the database
     * @param resultInfo resultInfo
     */
    private void callFailCount(RowValue rowValue, ResultInfo resultInfo) {
        // The prefix before the first underscore, compared without regard to case, picks the CS or
        // IMS counter array; other prefixes add no call counts. A row with a duration above zero
        // counts as connected whatever its prefix.
        String netWork = rowValue.mCallType.split("_")[0];
        if (netWork.equalsIgnoreCase(CS_CALL)) {
            setCallTypeNum(rowValue, resultInfo.mCsNums);
        } else if (netWork.equalsIgnoreCase(IMS_CALL)) {
            setCallTypeNum(rowValue, resultInfo.mImsNums);
        } else {
            Log.d(TAG, "no match");
        }
        if (rowValue.mCallDuration > 0) {
            resultInfo.mTotalConnCall++;
        }
    }

    /**
     * Each failure or drop row also adds to its base call counter. Only perceptible ones add to
     * the failure slot. Example: an imperceptible MO_FAIL raises MO_CALL only.
     */
    private void setCallTypeNum(RowValue rowValue, int[] nums) {
        CallTypeEnum callType = getCallType(rowValue.mCallType);
        if (callType == null) {
            return;
        }
        switch (callType) {
            case MO_FAIL:
                if (!mCallCuaseSet.isImperceptibleCallIssue(rowValue.mDisconnectCause)) {
                    nums[CallTypeEnum.MO_FAIL.getCallTypeValue()]++;
                }
                nums[CallTypeEnum.MO_CALL.getCallTypeValue()]++;
                break;
            case MO_CALL:
                nums[CallTypeEnum.MO_CALL.getCallTypeValue()]++;
                break;
            case MT_FAIL:
                if (!mCallCuaseSet.isImperceptibleCallIssue(rowValue.mDisconnectCause)) {
                    nums[CallTypeEnum.MT_FAIL.getCallTypeValue()]++;
                }
                nums[CallTypeEnum.MT_CALL.getCallTypeValue()]++;
                break;
            case MT_CALL:
                nums[CallTypeEnum.MT_CALL.getCallTypeValue()]++;
                break;
            case CALL_DROP:
                if (!mCallCuaseSet.isImperceptibleCallIssue(rowValue.mDisconnectCause)) {
                    nums[CallTypeEnum.CALL_DROP_FAIL.getCallTypeValue()]++;
                }
                nums[CallTypeEnum.CALL_DROP.getCallTypeValue()]++;
                break;
            default:
                break;
        }
    }

    /**
     * Get the first call type whose string is contained in the given call type
     *
     * @param callType call type from the database
     * @return CallTypeEnum, or null if none matches
     */
    private CallTypeEnum getCallType(String callType) {
        // Returns the first enum value, in declaration order, whose string the CallType contains,
        // or null when none matches.
        for (CallTypeEnum type : CallTypeEnum.values()) {
            if (callType.contains(mCallTypeStrs[type.getCallTypeValue()])) {
                return type;
            }
        }
        return null;
    }

    /**
     * Get the information obtained from the database
     *
     * @param rowValue row to fill
     * @param cursor cursor
     * @return rowValueResult
     */
    private Optional<RowValue> getRowValue(RowValue rowValue, Cursor cursor) {
        // Fills the given RowValue from the current cursor row. Text columns go through
        // setRowValue, so they are never null. An exception while reading any column discards the
        // whole row.
        try {
            rowValue.mBaseId = setRowValue(cursor.getString(cursor.getColumnIndex(mBaseId)));
            rowValue.mCallDuration = cursor.getInt(cursor.getColumnIndex(mCallDuration));
            rowValue.mCallMode = setRowValue(cursor.getString(cursor.getColumnIndex(mCallMode)));
            rowValue.mCallType = setRowValue(cursor.getString(cursor.getColumnIndex(mCallType)));
            rowValue.mCellId = setRowValue(cursor.getString(cursor.getColumnIndex(mCellId)));
            rowValue.mDisconnectCause = cursor.getInt(cursor.getColumnIndex(mDisconnectCause));
            rowValue.mLac = setRowValue(cursor.getString(cursor.getColumnIndex(mLac)));
            rowValue.mNetworkRat = setRowValue(cursor.getString(cursor.getColumnIndex(mNetworkRat)));
            rowValue.mnId = setRowValue(cursor.getString(cursor.getColumnIndex(mnId)));
            rowValue.msId = setRowValue(cursor.getString(cursor.getColumnIndex(msId)));
            rowValue.mSignalQuality = cursor.getInt(cursor.getColumnIndex(mSignalQuality));
            rowValue.mSignalStrength = cursor.getInt(cursor.getColumnIndex(mSignalStrength));
            rowValue.mSimIndex = cursor.getInt(cursor.getColumnIndex(mSimIndex));
            rowValue.mTimeStamp = setRowValue(cursor.getString(cursor.getColumnIndex(mTimeStamp)));
            rowValue.mMcc = setRowValue(cursor.getString(cursor.getColumnIndex(mMcc)));
            rowValue.mMnc = setRowValue(cursor.getString(cursor.getColumnIndex(mMnc)));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
            return Optional.empty();
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException");
            return Optional.empty();
        } catch (SQLException e) {
            Log.e(TAG, "Failed to get database data");
            return Optional.empty();
        }
        // Downstream code calls contains and substring on these two fields without checking, so
        // rows without them are rejected here.
        if (NullUtil.isNull(rowValue.mCallType) || NullUtil.isNull(rowValue.mTimeStamp)) {
            return Optional.empty();
        }
        return Optional.of(rowValue);
    }

    /**
     * Set rowValue
     *
     * @param callInfo callInfo
     * @return String
     */
    private String setRowValue(String callInfo) {
        // Maps null or empty column text to "", so later string calls on the row fields do not
        // meet null.
        return TextUtils.isEmpty(callInfo) ? "" : callInfo;
    }

    /**
     * Calculate the percentage
     *
     * @param callNum call num
     * @param allCallNum all call num
     * @return percentage
     */
    private float countPercentage(int callNum, int allCallNum) {
        // Returns a fraction, not a percent: 3 of 4 gives 0.75. A zero denominator gives 0 instead
        // of dividing by zero.
        return allCallNum == 0
                ? 0
                : callNum / (float) allCallNum;
    }

    /**
     * Each value is an index into the six-slot count arrays and into mCallTypeStrs. Declaration
     * order is also the search order in getCallType.
     */
    private enum CallTypeEnum {
        /**
         * MO_CALL
         */
        MO_CALL(0),

        /**
         * MO_FAIL
         */
        MO_FAIL(1),

        /**
         * MT_CALL
         */
        MT_CALL(2),

        /**
         * MT_FAIL
         */
        MT_FAIL(3),

        /**
         * call drop of type
         */
        CALL_DROP(4),

        /**
         * call drop of type and disconnect reason abnormal
         */
        CALL_DROP_FAIL(5);

        private final int callTypeValue;

        CallTypeEnum(int callTypeValue) {
            this.callTypeValue = callTypeValue;
        }

        /**
         * Obtain the type value
         *
         * @return int type value
         */
        public int getCallTypeValue() {
            return callTypeValue;
        }
    }

    /**
     * Result class of a row as decided by checkCallResult from its CallType text.
     */
    private enum CallResultEnum {
        /**
         * call normal
         */
        CALL_NORMAL,

        /**
         * call fail of type CS
         */
        CS_CALL_FAIL,

        /**
         * call fail of type IMS
         */
        IMS_CALL_FAIL
    }

    /**
     * Declaration order is the order in which getCallRegionInfo builds the region table. Each
     * value has a detect-item code and matching total and abnormal counts in ResultInfo.
     */
    private enum CallStatisticEnum {
        /**
         * CS_MO
         */
        CS_MO,

        /**
         * CS_MT
         */
        CS_MT,

        /**
         * CS_DROP
         */
        CS_DROP,

        /**
         * IMS_MO
         */
        IMS_MO,

        /**
         * IMS_MT
         */
        IMS_MT,

        /**
         * IMS_DROP
         */
        IMS_DROP,

        /**
         * IMS_BSD
         */
        IMS_BSD
    }

    /**
     * One row of the region statistic table, built by getCallRegionInfo; its getters return the
     * numbers as strings for the XML writer.
     */
    public class CallStatisticInfo {
        private String mDetectItem;
        private String mRegionInfo;
        private int mTotalNum;
        private int mAbnormalNum;
        /**
         * Never changed, so getOrgin always returns "1".
         */
        private int mOrgin = 1;

        public CallStatisticInfo(String detectItem, int abnormalNum, int totalNum, String regionInfo) {
            mDetectItem = detectItem;
            mAbnormalNum = abnormalNum;
            mTotalNum = totalNum;
            mRegionInfo = regionInfo;
        }

        public String getDetectItem() {
            return mDetectItem;
        }

        public String getRegionInfo() {
            return mRegionInfo;
        }

        public String getTotalNum() {
            return String.valueOf(mTotalNum);
        }

        public String getAbnormalNum() {
            return String.valueOf(mAbnormalNum);
        }

        public String getOrgin() {
            return String.valueOf(mOrgin);
        }
    }

    /**
     * The first five values classify CS failures by disconnect cause; the last three classify IMS
     * failures by MCC+MNC.
     */
    private enum FailTypeEnum {
        /**
         * networkFail
         */
        networkFail,

        /**
         * networkResource
         */
        networkResource,

        /**
         * endFail
         */
        endFail,

        /**
         * userError
         */
        userError,

        /**
         * other
         */
        other,

        /**
         * imsMobile
         */
        imsMobile,

        /**
         * imsTelecom
         */
        imsTelecom,

        /**
         * imsOther
         */
        imsOther
    }

    /**
     * One parsed Call row. Unread fields keep their defaults of "" or 0.
     */
    public class RowValue {
        private int mSimIndex = 0;
        private int mDisconnectCause = 0;
        private int mCallDuration = 0;
        private int mSignalStrength = 0;
        private int mSignalQuality = 0;
        private String mCallType = "";
        private String mTimeStamp = "";
        private String mNetworkRat = "";
        private String mLac = "";
        private String mCellId = "";
        private String mBaseId = "";
        private String msId = "";
        private String mnId = "";
        private String mCallMode = "";
        private String mMnc = "";
        private String mMcc = "";
        public String getNetworkRat() {
            return mNetworkRat;
        }
        public String getCallType() {
            return mCallType;
        }
    }

    /**
     * Counters shared by three scopes: one instance for the whole scan, one per day, and one per
     * region. Fields a scope never touches stay zero.
     */
    private class ResultInfo {
        /**
         * RAT lists joined with ||; getNetWork matches a row's RAT as a substring of these
         * strings.
         */
        public static final String CDMA = "CDMA_1x";
        public static final String GSM = "GSM_VOICE||GSM_GPRS||GSM_EDGE";
        public static final String LTE = "LTE";
        public static final String WCDMA = "UMTS||UMTS_HSPA||TD_SCDMA";

        // QCOM SIM ISSUE DisconnectCause:217, 12003, 400217
        final int[] mQcomSimIssueErrors = {217, 12003, 400217};

        // SPRD SIM ISSUE DisconnectCause:12003, 612003
        final int[] mSprdSimIssueErrors = {12003, 612003};

        // MTK SIM ISSUE DisconnectCause:12003, 400012, 400112
        final int[] mMtkSimIssueErrors = {12003, 400012, 400112};

        // networkFails errors
        final int[] mNetworkFails = {3, 6, 8, 24, 25, 27, 29, 38, 41, 42, 43, 50, 58, 63, 65, 69, 88, 91, 100003, 100006,
            100008, 100024, 100025, 100027, 100029, 100038, 100041, 100042, 100043, 100050, 100058, 100063, 100065,
            100069, 100088, 100091, 230003, 230006, 230008, 230024, 230025, 230027, 230029, 230038, 230041, 230042,
            230043, 230050, 230058, 230063, 230065, 230069, 230088, 230091};

        // networkResources errors
        final int[] mNetworkResources = {6, 34, 44, 47, 100006, 100034, 100044, 100047, 230006, 230034, 230044, 230047};

        // endToEndFails errors
        final int[] mEndToEndFails = {31, 126, 127, 100031, 100126, 100127, 230031, 230126, 230127};

        //userError errors
        final int[] mUserErrors = {1, 28, 57};

        // call failure type of ims mobile
        final int[] mImsMobiles = {46000, 46002, 46004, 46007};

        // call failure type of telecom
        final int[] mImsTelecoms = {46003, 46011};

        // Network failure count
        private int mNetworkFailNum;

        // Network resource count
        private int mNetworkResourceNum;

        // End fail count
        private int mEndFailNum;

        // User error count
        private int mUserErrorNum;

        // Other count
        private int mOtherNum;

        // Ims mobile count
        private int mImsMobileNum;

        // Ims telecom count
        private int mImsTelecomNum;

        // Ims other count
        private int mImsOtherNum;

        // SimIssue count
        private int mSimIssueCnt;

        // Total connect call count
        private int mTotalConnCall;

        // bsd error count
        private int mBsdErrNum;

        /**
         * Good-signal failure counts. signalDistributeCount adds LTE cases to mGoodSignalNumGsm,
         * and mGoodSignalNumLte stays at zero.
         */
        private int mGoodSignalNumGsm;

        private int mGoodSignalNumCdma;

        private int mGoodSignalNum3g;

        private int mGoodSignalNumLte;

        // number of Short time conversation with low hangup
        private int mShortTimeLoHangupCnt;

        // name of top1 call failure mode
        private String mTop1CallFailModeString;

        // CallCheckResult calls count including all call type
        // {MO_CALL, MO_FAIL, MT_CALL, MT_FAIL, Call_drop, Call_drop_fail }
        private int[] mCsNums;

        // CallCheckResult calls count including all call type
        // {MO_CALL, MO_FAIL, MT_CALL, MT_FAIL, Call_drop, Call_drop_fail }
        private int[] mImsNums;

        // Number of failed calls per day
        private Map<String, Integer> dailyCallFailMap;

        // The number of calls per day
        private Map<String, Integer> dailyCallMap;

        // Call failures per date
        private Map<String, Integer> mCallFailDateMaps;

        // Region information，key = lac+cellid, value = call fail count
        private Map<String, Integer> mCallGutdInfoMaps;

        /**
         * Failure counts keyed by BaseID + SID + NID for CDMA, and by LAC + CellID for LTE.
         */
        private Map<String, Integer> mCallCdmaInfoMaps;

        private Map<String, Integer> mCallLteInfoMaps;

        /**
         * Short failed calls counted by call mode, without headset and speaker.
         */
        private Map<String, Integer> mCallModeMaps;

        public ResultInfo() {
            mSimIssueCnt = 0;
            // Six slots each, in CallTypeEnum order; every call-count getter below reads these two
            // arrays.
            mCsNums = new int[] {0, 0, 0, 0, 0, 0};
            mImsNums = new int[] {0, 0, 0, 0, 0, 0};
            mCallModeMaps = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);
            mNetworkFailNum = 0;
            mNetworkResourceNum = 0;
            mEndFailNum = 0;
            mUserErrorNum = 0;
            mOtherNum = 0;
            mImsMobileNum = 0;
            mImsTelecomNum = 0;
            mImsOtherNum = 0;
            mBsdErrNum = 0;
            dailyCallFailMap = new HashMap<>();
            dailyCallMap = new HashMap<>();
            mCallFailDateMaps = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);
            mCallGutdInfoMaps = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);
            mCallCdmaInfoMaps = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);
            mCallLteInfoMaps = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);
            mGoodSignalNumGsm = 0;
            mGoodSignalNumCdma = 0;
            mGoodSignalNum3g = 0;
            mGoodSignalNumLte = 0;
            mShortTimeLoHangupCnt = 0;
            mTop1CallFailModeString = null;
        }

        /**
         * Sum of the three non-LTE good-signal counters.
         */
        private int getGoodSignalNum() {
            return mGoodSignalNumGsm + mGoodSignalNumCdma + mGoodSignalNum3g;
        }

        private int getCsMoFailCallNum() {
            return mCsNums[CallTypeEnum.MO_FAIL.getCallTypeValue()];
        }

        private int getCsMtFailCallNum() {
            return mCsNums[CallTypeEnum.MT_FAIL.getCallTypeValue()];
        }

        private int getCsDropFailCallNum() {
            return mCsNums[CallTypeEnum.CALL_DROP_FAIL.getCallTypeValue()];
        }

        /**
         * MO_FAIL + MT_FAIL + every CS drop row. Example: 2, 1 and 3 give 6.
         */
        private int getCsCallFailNum() {
            return mCsNums[CallTypeEnum.MO_FAIL.getCallTypeValue()]
                    + mCsNums[CallTypeEnum.MT_FAIL.getCallTypeValue()]
                    + mCsNums[CallTypeEnum.CALL_DROP.getCallTypeValue()];
        }

        private int getImsMoFailCallNum() {
            return mImsNums[CallTypeEnum.MO_FAIL.getCallTypeValue()];
        }

        private int getImsMtFailCallNum() {
            return mImsNums[CallTypeEnum.MT_FAIL.getCallTypeValue()];
        }

        private int getImsDropFailCallNum() {
            return mImsNums[CallTypeEnum.CALL_DROP_FAIL.getCallTypeValue()];
        }

        /**
         * Caps the BSD count at the IMS total for this region. Example: 9 BSD events against 6 IMS
         * calls and drops give 6.
         */
        private int getImsBsdCallNum() {
            if (mBsdErrNum > getTotalNum(CallStatisticEnum.IMS_BSD)) {
                return getTotalNum(CallStatisticEnum.IMS_BSD);
            }
            return mBsdErrNum;
        }

        /**
         * Perceptible IMS failures: MO_FAIL + MT_FAIL + CALL_DROP_FAIL.
         */
        private int getImsCallFailNum() {
            return mImsNums[CallTypeEnum.MO_FAIL.getCallTypeValue()]
                    + mImsNums[CallTypeEnum.MT_FAIL.getCallTypeValue()]
                    + mImsNums[CallTypeEnum.CALL_DROP_FAIL.getCallTypeValue()];
        }

        private int getMoCallNum() {
            return mCsNums[CallTypeEnum.MO_CALL.getCallTypeValue()]
                    + mImsNums[CallTypeEnum.MO_CALL.getCallTypeValue()];
        }

        private int getCsMoCallNum() {
            return mCsNums[CallTypeEnum.MO_CALL.getCallTypeValue()];
        }

        private int getImsMoCallNum() {
            return mImsNums[CallTypeEnum.MO_CALL.getCallTypeValue()];
        }

        /**
         * Counted MO failures; imperceptible causes are not included, so MO calls minus this gives
         * the pass count.
         */
        private int getMoFailNum() {
            return mCsNums[CallTypeEnum.MO_FAIL.getCallTypeValue()]
                    + mImsNums[CallTypeEnum.MO_FAIL.getCallTypeValue()];
        }

        private int getMtCallNum() {
            return mCsNums[CallTypeEnum.MT_CALL.getCallTypeValue()]
                    + mImsNums[CallTypeEnum.MT_CALL.getCallTypeValue()];
        }

        private int getCsMtCallNum() {
            return mCsNums[CallTypeEnum.MT_CALL.getCallTypeValue()];
        }

        private int getImsMtCallNum() {
            return mImsNums[CallTypeEnum.MT_CALL.getCallTypeValue()];
        }

        private int getMtFailNum() {
            return mCsNums[CallTypeEnum.MT_FAIL.getCallTypeValue()]
                    + mImsNums[CallTypeEnum.MT_FAIL.getCallTypeValue()];
        }

        /**
         * Perceptible drops only; getCallDropTotalNum below counts every drop row.
         */
        private int getCallDropNum() {
            return mCsNums[CallTypeEnum.CALL_DROP_FAIL.getCallTypeValue()]
                    + mImsNums[CallTypeEnum.CALL_DROP_FAIL.getCallTypeValue()];
        }

        private int getCallDropTotalNum() {
            return mCsNums[CallTypeEnum.CALL_DROP.getCallTypeValue()]
                    + mImsNums[CallTypeEnum.CALL_DROP.getCallTypeValue()];
        }

        private int getCsCallDropTotalNum() {
            return mCsNums[CallTypeEnum.CALL_DROP.getCallTypeValue()];
        }

        private int getImsCallDropTotalNum() {
            return mImsNums[CallTypeEnum.CALL_DROP.getCallTypeValue()];
        }

        /**
         * Denominator for each statistic type. The drop types use MO + MT + drop rows. Example: CS
         * with 4 MO, 3 MT and 2 drops gives 9. IMS_BSD shares the IMS_DROP total.
         */
        private int getTotalNum(CallStatisticEnum type) {
            switch (type) {
                case CS_MO:
                    return getCsMoCallNum();
                case CS_MT:
                    return getCsMtCallNum();
                case CS_DROP:
                    return getCsMoCallNum() + getCsMtCallNum() + getCsCallDropTotalNum();
                case IMS_MO:
                    return getImsMoCallNum();
                case IMS_MT:
                    return getImsMtCallNum();
                case IMS_DROP:
                case IMS_BSD:
                    return getImsMoCallNum() + getImsMtCallNum() + getImsCallDropTotalNum();
                default:
                    return 0;
            }
        }

        /**
         * Numerator for each statistic type, which getCallRegionInfo uses to rank regions and to
         * require more than one abnormal call.
         */
        private int getAbnormalNum(CallStatisticEnum type) {
            switch (type) {
                case CS_MO:
                    return getCsMoFailCallNum();
                case CS_MT:
                    return getCsMtFailCallNum();
                case CS_DROP:
                    return getCsDropFailCallNum();
                case IMS_MO:
                    return getImsMoFailCallNum();
                case IMS_MT:
                    return getImsMtFailCallNum();
                case IMS_DROP:
                    return getImsDropFailCallNum();
                case IMS_BSD:
                    return getImsBsdCallNum();
                default:
                    return 0;
            }
        }
    }
}
