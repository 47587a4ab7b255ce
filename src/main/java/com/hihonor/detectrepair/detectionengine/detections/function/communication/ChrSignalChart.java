/*
 * Builds, for each SIM slot, a daily bar chart and per-day hourly sub-charts of how much of the
 * tracked time the radio spent on NR, on NR or LTE, and at signal grades 3 to 5, using rows of the
 * network_flow table from the last days. signalChart drives the run: protocolDbQuery feeds each
 * row to getChartInfo, which credits the time since the previous row to the previous RAT, band and
 * grade. The makeUp methods fill whole hours and days lying between two rows, and all results go
 * into the shared per-SIM map and the per-SIM last-day and last-hour markers. Power-on search,
 * speed-limit and SIM error events from two other databases are then attached to day entries that
 * already exist, and saveChartInfo renders each slot and hands it to the detect result saver.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.telephony.MSimTelephonyManager;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SortHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ChrSignalChart
 * <p>the class of ChrSignalChart is for network signal charts.</p>
 */

public class ChrSignalChart {
    private static final String TAG = "ChrSignalChart";

    private static final String QUERY_DATABASE_TABLE_NETWORK_FLOW = "network_flow";

    /**
     * These values 0, 1 and 2 are the series index given as the third argument of addItemData;
     * saveChartInfo passes the literals 0, 1 and 2, while getSubInfoChart passes 0, 1 and
     * GODD_SIGNAL_DATA_LVL.
     */
    private static final int NR_RAT_DATA_LVL = 0;

    private static final int MAIN_RAT_DATA_LVL = 1;

    private static final int GODD_SIGNAL_DATA_LVL = 2;

    /**
     * getGoodSignalSec walks grades from GRAD_FIVE down to, but not including, GRAD_TWO, so grades
     * 5, 4 and 3 count as good signal.
     */
    private static final int GRAD_TWO = 2;

    private static final int GRAD_FIVE = 5;

    private static final int SUB_NUM_MAX = 2;

    private static final int SEC_NUM_ONE_MIN = 60;

    private static final int MIN_NUM_ONE_HOUR = 60;

    private static final int ONE_DAY = 1;

    private static final int ONE_HOUR = 1;

    private static final int HOUR_NUM_ONE_DAY = 24;

    private static final int MILLSEC_NUM_ONE_SEC = 1000;

    /**
     * 60 * 60 = 3600 seconds, the time credited to each whole hour that is filled in without rows
     * of its own.
     */
    private static final int TOTAL_SEC_ONE_HOUR = SEC_NUM_ONE_MIN * MIN_NUM_ONE_HOUR;

    /**
     * 3600 * 24 = 86400 seconds, the time credited to each whole day lying between two days that
     * have rows.
     */
    private static final int TOTAL_SEC_ONE_DAY = TOTAL_SEC_ONE_HOUR * HOUR_NUM_ONE_DAY;

    /**
     * Its length, 8, is used to cut the day key off a yyyyMMddHHmmss timestamp; getDayGapValue
     * also uses it as the pattern when stepping dates.
     */
    private static final String DATE_FORMATE_STR = "yyyyMMdd";

    /**
     * Only the length, 10, is used, to cut the yyyyMMddHH hour prefix in getEndOfHourDate and
     * getStartOfHourDate.
     */
    private static final String HOUR_FORMATE_STR = "yyyyMMddHH";

    /**
     * Appended to an 8-character day prefix to give the first and last second of that day in
     * yyyyMMddHHmmss form.
     */
    private static final String START_HOUR_STR = "000000";

    private static final String END_HOUR_STR = "235959";

    /**
     * Appended to a 10-character hour prefix to give the first and last second of that hour.
     */
    private static final String START_MINUTE_STR = "0000";

    private static final String END_MINUTE_STR = "5959";

    /**
     * Keys read from the JSON text in the extra column of event_info.
     */
    private static final String CARD_INDEX = "CARDINDEX";

    /**
     * Columns of the network_flow table read by getRowValue and used in the protocolDbQuery SQL.
     */
    private static final String SUB_INFO = "SubInfo";

    private static final String TIME_STAMP = "TIMESTAMP";

    private static final String TIME_STAMP_FOR_PRT = "Timestamp";

    private static final String PARAMS = "Params";

    /**
     * TimeStamp column of the CHRError table, read by querySimInfo.
     */
    private static final String TIME_STAMP_HELPER_DB = "TimeStamp";

    private static final String COLUMN_NAME_EXTRA = "extra";

    /**
     * getNetSearchInfo keeps an event only when EVENTFAILCAUSE equals this value and EVENTSCENARIO
     * equals POWER_ON_SEARCH exactly; logDbQuery uses POWER_ON_SEARCH only as a substring test on
     * the raw JSON.
     */
    private static final int POWER_ON_ID = 100005;

    private static final String POWER_ON_SEARCH = "NW_POWERON";

    private static final String EVENT_SCENARIO = "EVENTSCENARIO";

    private static final String EVENT_FAIL_CAUSE = "EVENTFAILCAUSE";

    private static final String LOSTNET_DURATION = "LOSTNETDURATION";

    private static final String LPHY_SUBEVENTID_ENVPARA = "LPHYSUBEVENTID_ENVPARA";

    private static final String BAND_WITH = "BANDWITH";

    /**
     * Appended after each speed limit value in the text lines of getSpeedLimitString.
     */
    private static final String SPEED_LIMIT_UNIT = "KB/s";

    private static final String SPEED_LIMIT = "SPEEDLIMIT";

    private static final String DATA_TRANSFER_HISIPARA = "DATATRANSFER_HISIPARA";

    /**
     * A SPEEDLIMIT equal to this value makes getSpeedLimitInfo skip the event.
     */
    private static final int INVALID_NUM = -1;

    private static final int TITLE_TYPE_CHART_SIGNAL = 2;

    /**
     * SubInfo / 10 % 10 in getRowValue takes the tens digit of SubInfo as the SIM index.
     */
    private static final int NUM_TEN = 10;

    private static final int NUM_ONEHUNDRED = 100;

    /**
     * Columns of the CHRError table read by querySimInfo; SIM_Index is used as is as the card key.
     */
    private static final String ERROR_CODE = "ErrorCode";

    private static final String SIM_INDEX = "SIM_Index";

    private static final String COMMA = ",";

    /**
     * Placed in the text lines when there are no events of a kind for the day.
     */
    private static final String STRING_NA = "NA";

    /**
     * Positions in the comma-separated Params column: field 1 is the RAT name, field 2 the integer
     * signal grade and field 4 the band, so a row needs at least 5 fields.
     */
    private static final int RAT_COL = 1;

    private static final int BAND_COL = 4;

    private static final int GRAD_COL = 2;

    /**
     * Legend type and tips values that getChartItem puts into every series it builds.
     */
    private static final String DDT_TYPE_VALUE_BAR_CHART = "bar_chart";

    private static final String DDT_TIPS_VALUE_TRUE = "true";

    // keys are sim indexes, inner keys are dates, values are the signal statistics of each date.
    private Map<Integer, Map<String, SignalInfo>> mChartInfoMapMap = new HashMap<>();

    /**
     * Lower bound of the tracked period as a yyyyMMdd string; rows and events on days before it
     * are skipped, and since all are digit strings of the same width, String.compareTo orders them
     * by date.
     */
    private String mStartTime = "";

    /**
     * Per SIM index, the day key of the last row handled by getChartInfo; the empty string means
     * no row has been seen yet for that SIM.
     */
    private String[] mLastStaDays = new String[2];

    /**
     * Per SIM index, the getHourString key of the last row handled; the empty string means no row
     * has been seen yet.
     */
    private String[] mLastStaHours = new String[2];

    /**
     * 2 on a phone reporting two SIM slots, otherwise 1; getIndexResultMap rejects any index at or
     * above it, so rows of a second SIM are dropped on a single-slot phone.
     */
    private int mSlotNum = 0;

    /**
     * Passed to DetectResultSaverFactory to pick the saver that receives the charts.
     */
    private int mDetectFlag;

    /**
     * Set on each signalChart call and used for all resource strings, so the render methods need
     * signalChart to have stored it first.
     */
    private Context mContext = null;

    /**
     * The ChrSignalChart
     * <p>construct function</p>
     */
    public ChrSignalChart(int detectFlag) {
        mDetectFlag = detectFlag;
        // The start date is DateUtil.getDaysAgo(6) in yyyyMMdd form; saveChartInfo shows at most 7
        // days.
        mStartTime = DateUtil.getDaysAgo(6, DATE_FORMATE_STR);
        if (MSimTelephonyManager.getDefault().getPhoneCount() == SUB_NUM_MAX) {
            mSlotNum = SUB_NUM_MAX;
        } else {
            mSlotNum = 1;
        }
        // Both entries are set to the empty string, the no-row marker getChartInfo compares
        // against; the arrays have SUB_NUM_MAX entries whatever mSlotNum is.
        for (int index = 0; index < SUB_NUM_MAX; index++) {
            mLastStaDays[index] = "";
            mLastStaHours[index] = "";
        }
    }

    /**
     * Returns false when the context or protocol database is missing, the network_flow table is
     * absent or the protocol query fails; results of the two later queries do not change the
     * return value. Calling it a second time on the same object adds to the map filled by the
     * first call.
     */
    public boolean signalChart(Context context, DbUtil protocolDbUtil, DbUtil logDbUtil, DbUtil chrDbUtil) {
        mContext = context;
        if (mContext == null || protocolDbUtil == null
                || !protocolDbUtil.isExistsTable(QUERY_DATABASE_TABLE_NETWORK_FLOW)) {
            Log.d(TAG, "Instance is null or table " + QUERY_DATABASE_TABLE_NETWORK_FLOW + " does not exist!");
            return false;
        }

        // The protocol rows must be loaded first, because the log and helper queries only attach
        // events to day entries that this step created.
        if (!protocolDbQuery(protocolDbUtil)) {
            return false;
        }

        if (logDbUtil != null) {
            logDbQuery(logDbUtil);
        }

        if (chrDbUtil != null) {
            helperDbQuery(chrDbUtil);
        }

        // Renders slot 0 and, on two-slot phones, slot 1; an empty slot produces no chart.
        for (int index = 0; index < mSlotNum; index++) {
            saveChartInfo(index);
        }

        return true;
    }

    /**
     * Streams network_flow rows in Timestamp order into getChartInfo and returns true only when
     * the whole cursor was read. The order matters, because each row credits the time since the
     * previous row of the same SIM.
     */
    private boolean protocolDbQuery(DbUtil protocolDbUtil) {
        String selection = "select * from " + QUERY_DATABASE_TABLE_NETWORK_FLOW + " where "
                + TIME_STAMP_FOR_PRT + " >= " + mStartTime + " order by " + TIME_STAMP_FOR_PRT;
        Cursor cursorSig = null;
        try {
            cursorSig = protocolDbUtil.query(selection);
            if (cursorSig == null) {
                Log.e(TAG, "read null from Cursor!");
                return false;
            }
            // A new RowValue per row, so fields of a rejected row never leak into the next one.
            while (cursorSig.moveToNext()) {
                RowValue rowValue = new RowValue();
                if (getRowValue(rowValue, cursorSig).isPresent()) {
                    getChartInfo(rowValue);
                }
            }
            return true;
        } catch (IllegalArgumentException exception) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (IllegalStateException exception) {
            Log.e(TAG, "IllegalStateException");
        } catch (SQLException exception) {
            Log.e(TAG, "Failed to get database data");
        } finally {
            if (cursorSig != null) {
                cursorSig.close();
            }
        }
        return false;
    }

    /**
     * Attaches physical SIM exception records after the start date to the matching day of the
     * matching card; returns false on a null cursor or a SQLiteException, and the caller ignores
     * the result.
     */
    private boolean helperDbQuery(DbUtil helperDbUtil) {
        String sql = "select * from CHRError where EVENTTYPE = 'SIM_EXCEPTION_PHYSIC' and TimeStamp > " + mStartTime;
        final Cursor cursor = helperDbUtil.query(sql);
        if (cursor == null) {
            return false;
        }
        try {
            while (cursor.moveToNext()) {
                querySimInfo(cursor);
            }
        } catch (SQLiteException exception) {
            Log.e(TAG, "get extra fail");
            return false;
        } finally  {
            cursor.close();
        }
        return true;
    }

    /**
     * The day key is the first 8 characters of TimeStamp. A record whose card has no map, or whose
     * day has no signal data, is dropped. Two records with the same full TimeStamp keep only the
     * later error code.
     */
    private void querySimInfo(Cursor cursor) {
        try {
            int cardIndex = cursor.getInt(cursor.getColumnIndex(SIM_INDEX));
            String date = cursor.getString(cursor.getColumnIndex(TIME_STAMP_HELPER_DB));
            int errorCode = cursor.getInt(cursor.getColumnIndex(ERROR_CODE));
            Map<String, SignalInfo> mapCard = mChartInfoMapMap.get(cardIndex);
            if (mapCard == null || !mapCard.containsKey(date.substring(0, DATE_FORMATE_STR.length()))) {
                return;
            }
            mapCard.get(date.substring(0, DATE_FORMATE_STR.length())).mSimErrors.put(date, errorCode);
        } catch (IllegalStateException exception) {
            Log.e(TAG, "querySimInfo IllegalStateException!");
        }
    }

    /**
     * Reads the extra JSON of three event ids seen in the last 15 days and routes each one to the
     * power-on search or speed limit parser.
     */
    private boolean logDbQuery(DbUtil logDbUtil) {
        String sql = "select * from event_info where event_id in " + "(904200000, 904200058, 904200065) "
                + "and last_occurrence_time > ?";
        // 1296000000 ms is 15 days; the bound is divided by 1000 and passed as whole seconds.
        String[] para = new String[]{String.valueOf((System.currentTimeMillis() - 1296000000L) / MILLSEC_NUM_ONE_SEC)};
        final Cursor cursor2 = logDbUtil.query(sql, para);
        if (cursor2 == null) {
            Log.i(TAG, "logDbQuery logDbUtil null");
            return false;
        }
        // All extras are collected first so the cursor is closed before any JSON parsing starts.
        List<String> eventInfos = new ArrayList<>();
        try {
            while (cursor2.moveToNext()) {
                String net = cursor2.getString(cursor2.getColumnIndex(COLUMN_NAME_EXTRA));
                eventInfos.add(net);
            }
        } catch (SQLiteException exception) {
            Log.e(TAG, "get extra fail");
            return false;
        } finally  {
            cursor2.close();
        }
        // Both tests are substring checks on the raw text, so one extra can be given to both
        // parsers, and each parser does its own stricter checks.
        for (String eventInfo : eventInfos) {
            if (eventInfo.contains(POWER_ON_SEARCH)) {
                getNetSearchInfo(eventInfo);
            }
            if (eventInfo.contains(SPEED_LIMIT)) {
                getSpeedLimitInfo(eventInfo);
            }
        }
        return true;
    }

    private void getBandWithInfo(String eventInfo) {
        try {
            String timeStamp = "";
            int cardIndex = 0;
            JSONObject eventJson = new JSONObject(eventInfo);
            JSONObject eventPara =
                eventJson.getJSONObject(DATA_TRANSFER_HISIPARA).getJSONObject(LPHY_SUBEVENTID_ENVPARA);
            if (eventPara.has(BAND_WITH)) {
                timeStamp = eventJson.getString(TIME_STAMP);
                cardIndex = eventJson.getInt(CARD_INDEX);
                Log.i(TAG, "date:" + timeStamp + "cardIndex:" + cardIndex);
            } else {
                return;
            }
            Map<String, SignalInfo> mapCard = mChartInfoMapMap.get(cardIndex);
            if (mapCard == null || !mapCard.containsKey(timeStamp.substring(0, DATE_FORMATE_STR.length()))) {
                return;
            }
            mapCard.get(timeStamp.substring(0, DATE_FORMATE_STR.length()))
                    .mNarrowBandInfos.put(timeStamp, eventPara.getInt(BAND_WITH));
            Log.i(TAG, "BAND_WITH:" + eventPara.getInt(BAND_WITH));
        } catch (JSONException exception) {
            Log.e(TAG, "getBandWithInfo JSONException occurred");
        }
    }

    /**
     * Stores SPEEDLIMIT under the full event TIMESTAMP in the day entry of the given CARDINDEX.
     * Any missing key or wrong type throws JSONException, and the event is logged and dropped.
     */
    private void getSpeedLimitInfo(String eventInfo) {
        try {
            String timeStamp = "";
            JSONObject jobj = new JSONObject(eventInfo);
            int speedLimit = jobj.getInt(SPEED_LIMIT);
            if (speedLimit == INVALID_NUM) {
                return;
            }
            timeStamp = jobj.getString(TIME_STAMP);
            int cardIndex = jobj.getInt(CARD_INDEX);
            Map<String, SignalInfo> mapCard = mChartInfoMapMap.get(cardIndex);
            if (mapCard == null || !mapCard.containsKey(timeStamp.substring(0, DATE_FORMATE_STR.length()))) {
                return;
            }
            mapCard.get(timeStamp.substring(0, DATE_FORMATE_STR.length())).mSpeedInfos.put(timeStamp, speedLimit);
        } catch (JSONException exception) {
            Log.e(TAG, "getSpeedLimitInfo JSONException occurred!");
        }
    }

    /**
     * Stores LOSTNETDURATION under the full event TIMESTAMP for power-on search failures;
     * getRegTime later averages these values per day.
     */
    private void getNetSearchInfo(String eventInfo) {
        try {
            int cardIndex = 0;
            String timeStamp = "";
            JSONObject jobj = new JSONObject(eventInfo);
            String eventScenario = jobj.getString(EVENT_SCENARIO);
            int eventFailCause = jobj.getInt(EVENT_FAIL_CAUSE);
            // compareTo returning 0 means the scenario string must be exactly NW_POWERON, not
            // merely contain it as logDbQuery checked.
            if (eventScenario.compareTo(POWER_ON_SEARCH) != 0 || eventFailCause != POWER_ON_ID) {
                return;
            } else {
                timeStamp = jobj.getString(TIME_STAMP);
                cardIndex = jobj.getInt(CARD_INDEX);
            }
            Map<String, SignalInfo> mapCard = mChartInfoMapMap.get(cardIndex);
            if (mapCard == null || !mapCard.containsKey(timeStamp.substring(0, DATE_FORMATE_STR.length()))) {
                return;
            }
            mapCard.get(timeStamp.substring(0, DATE_FORMATE_STR.length()))
                .mRegTimes.put(timeStamp, jobj.getInt(LOSTNET_DURATION));
        } catch (JSONException exception) {
            Log.e(TAG, "getNetSearchInfo JSONException occurred");
        }
    }

    /**
     * Renders one slot: one bar per day in three series (NR share, NR-or-LTE share, good-signal
     * share), plus a text block and an hourly sub-chart for each day drawn.
     */
    private void saveChartInfo(int index) {
        String key = "";

        // get each card data
        Optional<Map<String, SignalInfo>> mapCard = getIndexResultMap(index);
        // getIndexResultMap creates an empty map for an unseen slot, so this check also covers
        // slots that got no rows.
        if (!mapCard.isPresent() || mapCard.get().size() < 1) {
            return;
        }
        DdtChartOther detectChartController =
            new DdtChartOther("ItemParent");
        // Slot index 0 becomes the title SIM_1 and index 1 becomes SIM_2.
        detectChartController.setCommonData("SIM_" + Integer.toString(index + 1),
            mContext.getString(R.string.signal_chart_titile),
            mContext.getString(R.string.date), mContext.getString(R.string.comm_chart_ratio), TITLE_TYPE_CHART_SIGNAL);
        detectChartController.setData("subTitle", mContext.getString(R.string.call_show_detail));
        DdtChartOther.ChartItem nrRatRatio = getChartItem(mContext.getString(R.string.nr_rat_ratio));
        DdtChartOther.ChartItem nrLterRatRatio = getChartItem(mContext.getString(R.string.nr_lte_rat_ratio));
        DdtChartOther.ChartItem goodSignalRatio = getChartItem(mContext.getString(R.string.good_signal_ratio));

        // Days are visited in the order SortHashMap.sortMapByKey gives with false; the first days
        // visited get the highest x positions.
        Map<String, SignalInfo> map =
                SortHashMap.sortMapByKey(mapCard.get(), false);
        // 24 - 17 = 7, the largest number of days drawn; with fewer days stored, the number of
        // days is used instead.
        int count = HOUR_NUM_ONE_DAY - 17;
        if (map.size() < HOUR_NUM_ONE_DAY - 17) {
            count = map.size();
        }
        for (Map.Entry<String, SignalInfo> cardinfo : map.entrySet()) {
            // Stops once 7 days with data have been drawn; any further days in the sorted order
            // are left out.
            if (count < 1) {
                break;
            }
            String tmp = cardinfo.getKey();
            SignalInfo signalInfo = map.get(tmp);
            // Days with zero tracked seconds are skipped and do not use up a position, which also
            // keeps the ratio divisions below from dividing by zero.
            if (signalInfo != null && signalInfo.mTotalTimeDurationForDay != 0) {
                key = ChrUtil.format(tmp);
                detectChartController.addCommonxLabel(count, key);
                // Percentages use integer division: with 21600 s on NR, 43200 s on LTE and 86400 s
                // in total, the NR bar is 25 and the NR-or-LTE bar is (21600 + 43200) * 100 /
                // 86400 = 75.
                nrRatRatio.addItemData(count, key, 0,
                        String.valueOf(signalInfo.getNrRatSec() * NUM_ONEHUNDRED / signalInfo.mTotalTimeDurationForDay));
                nrLterRatRatio.addItemData(count, key, 1,
                        String.valueOf((signalInfo.getNrRatSec() + signalInfo.getLteRatSec()) * NUM_ONEHUNDRED
                                / signalInfo.mTotalTimeDurationForDay));
                goodSignalRatio.addItemData(count, key, 2,
                        String.valueOf(signalInfo.getGoodSignalSec() * NUM_ONEHUNDRED
                                / signalInfo.mTotalTimeDurationForDay));
                // Adds the text block and hourly sub-chart for this day under the same formatted
                // key as the bar.
                chartItemSetData(signalInfo, detectChartController, key);
                count--;
            }
        }
        detectChartController.addItemDataList(nrRatRatio);
        detectChartController.addItemDataList(nrLterRatRatio);
        detectChartController.addItemDataList(goodSignalRatio);
        // The chart is saved under the communication module only after all three series are
        // complete.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addChart(getSignalDetectModule(), detectChartController);
    }

    /**
     * Builds the day's text from a header with the date, then the SIM error lines (on Hisi
     * platforms only), the average search delay and the speed limit lines, each ending in a line
     * separator.
     */
    private void chartItemSetData(SignalInfo signalInfo,
                                  DdtChartOther detectChartController, String key) {
        String key3 = "";
        key3 = mContext.getString(R.string.signal_day_statatic_info, key);
        key3 += System.lineSeparator();
        key3 += getSimInfoString(signalInfo);
        key3 += getRegInfoString(signalInfo);
        key3 += getSpeedLimitString(signalInfo);
        DdtChartOther.ChartItem infoItem = new DdtChartOther.ChartItem();
        infoItem.setData("id", key).setData("data", key3);
        detectChartController.addInfoList(infoItem);
        // The hourly sub-chart is added only when at least one hour of the day had tracked time.
        Optional<DdtChartOther> subChart = getSubInfoChart(key, signalInfo);
        if (subChart.isPresent()) {
            detectChartController.addSubChart(subChart.get());
        }
    }

    /**
     * Counts error codes of the day that are among the four tracked values; returns that total
     * only if some value occurs more often than its threshold, otherwise 0. Example: six code 80
     * and three code 87 give counts {6, 3, 0, 0}; 6 > 5, so the result is 9.
     */
    private int getSimErrTimes(SignalInfo signalInfo) {
        if (signalInfo.mSimErrors.isEmpty()) {
            Log.i(TAG, "getSimErrInfo null");
            return 0;
        }
        int totalTime = 0;
        int[] countArray = {0, 0, 0, 0};
        for (Integer simErr : signalInfo.mSimErrors.values()) {
            // Codes outside mSimErrValues are ignored; indexOf gives the slot shared with
            // mSimErrBars.
            if (Arrays.asList(signalInfo.mSimErrValues).contains(simErr)) {
                countArray[Arrays.asList(signalInfo.mSimErrValues).indexOf(simErr)]++;
                totalTime++;
            }
        }
        for (int index = 0; index < countArray.length; index++) {
            // The check is strictly greater, so exactly 5 occurrences of code 80 stay under its
            // threshold.
            if (countArray[index] > signalInfo.mSimErrBars[index]) {
                return totalTime;
            }
        }
        return 0;
    }

    /**
     * Uses the same counts and thresholds as getSimErrTimes, returning the reason string when some
     * threshold is exceeded and NA otherwise, including when the day has no errors.
     */
    private String getSimErrReason(SignalInfo signalInfo) {
        if (signalInfo.mSimErrors.isEmpty()) {
            return STRING_NA;
        }
        int[] countArray = {0, 0, 0, 0};
        int totalTime = 0;
        for (Integer simErr : signalInfo.mSimErrors.values()) {
            if (Arrays.asList(signalInfo.mSimErrValues).contains(simErr)) {
                countArray[Arrays.asList(signalInfo.mSimErrValues).indexOf(simErr)]++;
                totalTime++;
            }
        }
        Log.i(TAG, "getSimErrInfo errorTotalTime " + totalTime);
        for (int index = 0; index < countArray.length; index++) {
            if (countArray[index] > signalInfo.mSimErrBars[index]) {
                return mContext.getString(R.string.sim_drop_reason_fray);
            }
        }
        return STRING_NA;
    }

    /**
     * Integer mean of the day's search durations, 0 when there are none; durations 3 and 4 give 7
     * / 2 = 3.
     */
    private int getRegTime(SignalInfo signalInfo) {
        if (signalInfo.mRegTimes.isEmpty()) {
            return 0;
        }
        int totalTime = 0;
        int len = 0;
        for (Integer time : signalInfo.mRegTimes.values()) {
            totalTime += time;
            len++;
        }
        return totalTime / len;
    }

    private String getRegInfoString(SignalInfo signalInfo) {
        String regInfoString = mContext.getString(R.string.network_search_delay, getRegTime(signalInfo));
        regInfoString += System.lineSeparator();
        return regInfoString;
    }

    /**
     * One line per speed limit event, with its full timestamp and value plus KB/s; a day with no
     * events gets a single line with NA for both. HashMap iteration order is unspecified, so the
     * lines are in no set order.
     */
    private String getSpeedLimitString(SignalInfo signalInfo) {
        String speedLimitInfoString = "";
        if (signalInfo.mSpeedInfos.isEmpty()) {
            Log.i(TAG, "getRegTime null");
            speedLimitInfoString = mContext.getString(R.string.data_speed_limit_info, STRING_NA, STRING_NA);
            speedLimitInfoString += System.lineSeparator();
            return speedLimitInfoString;
        }
        Iterator<Map.Entry<String, Integer>> iter = signalInfo.mSpeedInfos.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = iter.next();
            speedLimitInfoString += mContext.getString(R.string.data_speed_limit_info, entry.getKey(),
                    Integer.toString((Integer) entry.getValue()) + SPEED_LIMIT_UNIT);
            speedLimitInfoString += System.lineSeparator();
        }
        return speedLimitInfoString;
    }

    /**
     * Returns the empty string off Hisi platforms, so the SIM error lines appear only on Hisi
     * devices.
     */
    private String getSimInfoString(SignalInfo signalInfo) {
        String simInfoString = "";
        if (DetectUtil.isHisiPlatform()) {
            simInfoString = mContext.getString(R.string.sim_drop_times, getSimErrTimes(signalInfo));
            simInfoString += System.lineSeparator();
            simInfoString += mContext.getString(R.string.fail_reason) + getSimErrReason(signalInfo);
            simInfoString += System.lineSeparator();
        }
        return simInfoString;
    }

    private String getNarrowBandString(SignalInfo signalInfo) {
        String narrowBandString = "";
        if (signalInfo.mNarrowBandInfos.isEmpty()) {
            Log.i(TAG, "getNarrowBandString null");
            narrowBandString = mContext.getString(R.string.narrow_bandwith_info, STRING_NA);
            narrowBandString += System.lineSeparator();
            return narrowBandString;
        }
        Iterator<Map.Entry<String, Integer>> iter = signalInfo.mNarrowBandInfos.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = iter.next();
            narrowBandString += mContext.getString(R.string.narrow_bandwith_info, (((String) entry.getKey()) + ":" + Integer.toString((Integer) entry.getValue())));
            narrowBandString += System.lineSeparator();
        }
        return narrowBandString;
    }

    /**
     * Builds a sub-chart for one day from its hourly SignalInfo entries, using the same three
     * percentages as the daily bars, with hours as the x axis.
     */
    private Optional<DdtChartOther> getSubInfoChart(String key, SignalInfo signalInfo) {
        String date = "";
        DdtChartOther detectChartController = new DdtChartOther("ItemChild");
        detectChartController.setCommonData(key, mContext.getString(R.string.child_signal_chart_titile, key),
                mContext.getString(R.string.time), mContext.getString(R.string.comm_chart_ratio), TITLE_TYPE_CHART_SIGNAL);

        DdtChartOther.ChartItem nrRatRatio = getChartItem(mContext.getString(R.string.nr_rat_ratio));
        DdtChartOther.ChartItem nrLteRatRatio = getChartItem(mContext.getString(R.string.nr_lte_rat_ratio));
        DdtChartOther.ChartItem goodSignalRatio = getChartItem(mContext.getString(R.string.good_signal_ratio));

        // Hours are looked up with the unpadded decimal keys "1" to "24", so only mSelfInfoMap
        // entries whose getHourString key has that form are drawn; the x position and the label
        // are that same number.
        for (int count = 1; count <= HOUR_NUM_ONE_DAY; count++) {
            date = String.format(Locale.ROOT, "%d", count);
            SignalInfo hourSignalInfo = signalInfo.mSelfInfoMap.get(date);
            if (hourSignalInfo == null) {
                continue;
            }
            // An hour with zero tracked seconds is skipped so the percentage division never
            // divides by zero.
            if (hourSignalInfo.mTotalTimeDurationForHour == 0) {
                continue;
            }
            detectChartController.addCommonxLabel(Integer.toString(count), Integer.toString(count));
            nrRatRatio.addItemData(count, Integer.toString(count), 0,
                    String.valueOf(hourSignalInfo.getNrRatSec() * NUM_ONEHUNDRED
                            / hourSignalInfo.mTotalTimeDurationForHour));
            nrLteRatRatio.addItemData(count, Integer.toString(count), 1,
                    String.valueOf((hourSignalInfo.getNrRatSec() + hourSignalInfo.getLteRatSec()) * NUM_ONEHUNDRED
                            / hourSignalInfo.mTotalTimeDurationForHour));
            goodSignalRatio.addItemData(count, Integer.toString(count), GODD_SIGNAL_DATA_LVL,
                    String.valueOf(hourSignalInfo.getGoodSignalSec() * NUM_ONEHUNDRED
                            / hourSignalInfo.mTotalTimeDurationForHour));
        }
        // All three series get data in the same iterations, so when they are empty no hour
        // qualified and the day gets no sub-chart.
        if ((!nrLteRatRatio.hasData()) && (!goodSignalRatio.hasData())) {
            return Optional.empty();
        }
        detectChartController.addItemDataList(nrRatRatio);
        detectChartController.addItemDataList(nrLteRatRatio);
        detectChartController.addItemDataList(goodSignalRatio);
        return Optional.of(detectChartController);
    }

    /**
     * Every series is a bar chart with tips turned on and the given string as its legend.
     */
    private DdtChartOther.ChartItem getChartItem(String mTitle) {
        DdtChartOther.ChartItem detectChartItem = new DdtChartOther.ChartItem();
        detectChartItem.setData("legend", mTitle)
                .setData("type", DDT_TYPE_VALUE_BAR_CHART)
                .setData("tips", DDT_TIPS_VALUE_TRUE);
        return detectChartItem;
    }

    /**
     * Adds one protocol row to the day and hour statistics of its SIM. When the row starts a new
     * day or hour, the gap since the previous row is first filled in for the earlier period; the
     * new row's own state only begins counting at its own timestamp.
     */
    private void getChartInfo(RowValue rowValue) {
        if (rowValue.mTimeStamp.length() < DATE_FORMATE_STR.length()) {
            Log.d(TAG, "getChartInfo mTimestamp length is less than DATE_FORMATE_STR length");
            return;
        }
        // The first 8 characters of a yyyyMMddHHmmss timestamp are the day key of the per-SIM map.
        String curDate = rowValue.mTimeStamp.substring(0, DATE_FORMATE_STR.length());

        // Repeats the SQL date bound in Java as a plain string comparison of day keys.
        if (curDate.compareTo(mStartTime) < 0) {
            return;
        }
        // Rejects a SIM index at or above mSlotNum; this also guarantees the index is valid for
        // mLastStaDays and mLastStaHours below.
        Optional<Map<String, SignalInfo>> mapCard = getIndexResultMap(rowValue.mSimIndex);
        if (!mapCard.isPresent()) {
            return;
        }
        Map<String, SignalInfo> map = mapCard.get();

        // may be the last row for a date, so we left the data here for use next time
        if (mLastStaDays[rowValue.mSimIndex].compareTo(curDate) != 0
                && mLastStaDays[rowValue.mSimIndex].compareTo("") != 0) {
            // deal with new day
            makeUpSignalStasticByDay(map.get(mLastStaDays[rowValue.mSimIndex]), rowValue, map);
        }

        // When the day makeup above ran, this day already exists with its time since midnight
        // credited and its last timestamp set to this row, so signalStasticForDay adds 0 seconds
        // and only records the row's state.
        SignalInfo signalInfo;
        if (map.containsKey(curDate)) {
            signalInfo = map.get(curDate);
        } else {
            signalInfo = new SignalInfo();
        }
        // The map is updated before the hour makeup below, because makeUpSignalStaByHourNewDay
        // writes hour entries into this day's object.
        signalStasticForDay(rowValue, signalInfo);
        map.put(curDate, signalInfo);

        String curHour = DateUtil.getHourString(rowValue.mTimeStamp, "yyyyMMddHHmmss");
        // && binds tighter than ||, so the makeup runs on a day change or on an hour change, each
        // only after a first row exists. The SignalInfo passed in is the previous day's, whose
        // hour-state fields mirror its last hour.
        if (mLastStaDays[rowValue.mSimIndex].compareTo(curDate) != 0
                && mLastStaDays[rowValue.mSimIndex].compareTo("") != 0
                || mLastStaHours[rowValue.mSimIndex].compareTo(curHour) != 0
                && mLastStaHours[rowValue.mSimIndex].compareTo("") != 0) {
            makeUpSignalStasticByHour(map.get(mLastStaDays[rowValue.mSimIndex]), rowValue, map);
        }
        SignalInfo signalHourInfo;
        if (signalInfo.mSelfInfoMap.containsKey(curHour)) {
            signalHourInfo = signalInfo.mSelfInfoMap.get(curHour);
        } else {
            signalHourInfo = new SignalInfo();
        }
        // After the makeup, this hour's entry already exists with the seconds from the top of the
        // hour credited, so only the row's state is recorded here.
        signalStasticForHour(rowValue, signalHourInfo, signalInfo);
        signalInfo.mSelfInfoMap.put(curHour, signalHourInfo);

        // The markers move only after both statistics are done, so the next row compares against
        // this row's day and hour.
        mLastStaDays[rowValue.mSimIndex] = curDate;
        mLastStaHours[rowValue.mSimIndex] = curHour;
    }

    /**
     * Closes the previous day by crediting the seconds from its last row to 23:59:59 to its last
     * grade, band and RAT; a last row at 22:00:00 adds 7199 s. The last timestamp then moves to
     * 23:59:59 so the time is not counted twice.
     */
    private void makeUpSignalStaByDayPreDay(SignalInfo signalInfo) {
        int totalTime = 0;

        // deal with last day end.
        totalTime = getSecBetweenDays(signalInfo.mLastTimeStampForDay,
                getEndOfDayDate(signalInfo.mLastTimeStampForDay),
                "yyyyMMddHHmmss");

        // the signal level
        int timeValue = 0;
        if (signalInfo.mGradInfoMap.containsKey(signalInfo.mLastGradForDay)) {
            timeValue = signalInfo.mGradInfoMap.get(signalInfo.mLastGradForDay) + totalTime;
        } else {
            timeValue = totalTime;
        }
        signalInfo.mGradInfoMap.put(signalInfo.mLastGradForDay, timeValue);

        // the bandwide
        timeValue = 0;
        if (signalInfo.mBandInfoMap.containsKey(signalInfo.mLastBandForDay)) {
            timeValue = signalInfo.mBandInfoMap.get(signalInfo.mLastBandForDay) + totalTime;
        } else {
            timeValue = totalTime;
        }
        signalInfo.mBandInfoMap.put(signalInfo.mLastBandForDay, timeValue);

        // the rat
        timeValue = 0;
        if (signalInfo.mRatInfoMap.containsKey(signalInfo.mLastRatForDay)) {
            timeValue = signalInfo.mRatInfoMap.get(signalInfo.mLastRatForDay) + totalTime;
        } else {
            timeValue = totalTime;
        }
        signalInfo.mRatInfoMap.put(signalInfo.mLastRatForDay, timeValue);
        signalInfo.mLastTimeStampForDay = getEndOfDayDate(signalInfo.mLastTimeStampForDay);
        signalInfo.mTotalTimeDurationForDay += totalTime;
    }

    /**
     * Creates each whole day strictly between the previous day and the row's day, giving it 86400
     * s at the previous day's last state; a gap from day D to D+3 gives getDayGapValue 3 and fills
     * D+1 and D+2.
     */
    private void makeUpSignalStaByDayMidDay(SignalInfo signalInfo, RowValue rowValue,
                                            Map<String, SignalInfo> map) {
        int dayBetees = 0;
        String strStaDate = signalInfo.mLastTimeStampForDay;
        dayBetees = getDayGapValue(signalInfo.mLastTimeStampForDay, rowValue.mTimeStamp);
        for (int trySub = 1; trySub < dayBetees; trySub++) {
            // add        mid-day data.
            strStaDate = DateUtil.dateToString(DateUtil.addDay(DateUtil.stringToDate(strStaDate,
                    "yyyyMMddHHmmss"), ONE_DAY), "yyyyMMddHHmmss");
            // Existing days are left as they are, so a day that has its own rows is never
            // overwritten.
            if (!map.containsKey(strStaDate.substring(0, DATE_FORMATE_STR.length()))) {
                SignalInfo daySignalInfo = new SignalInfo();
                // The last state and end-of-day timestamp are carried forward so the hour makeup
                // and the next gap can start from this day.
                daySignalInfo.mGradInfoMap.put(signalInfo.mLastGradForDay, TOTAL_SEC_ONE_DAY);
                daySignalInfo.mBandInfoMap.put(signalInfo.mLastBandForDay, TOTAL_SEC_ONE_DAY);
                daySignalInfo.mRatInfoMap.put(signalInfo.mLastRatForDay, TOTAL_SEC_ONE_DAY);
                daySignalInfo.mLastTimeStampForDay = getEndOfDayDate(strStaDate);
                daySignalInfo.mTotalTimeDurationForDay += TOTAL_SEC_ONE_DAY;
                daySignalInfo.mLastGradForDay = signalInfo.mLastGradForDay;
                daySignalInfo.mLastBandForDay = signalInfo.mLastBandForDay;
                daySignalInfo.mLastRatForDay = signalInfo.mLastRatForDay;
                map.put(strStaDate.substring(0, DATE_FORMATE_STR.length()), daySignalInfo);
            }
        }
    }

    /**
     * Creates the row's day with the seconds from midnight to the row credited to the previous
     * day's last state; a row at 06:00:00 gives 21600 s.
     */
    private void makeUpSignalStaByDayNewDay(SignalInfo signalInfo, RowValue rowValue,
                                            Map<String, SignalInfo> map) {
        int dateTime = 0;
        String curDate = rowValue.mTimeStamp.substring(0, DATE_FORMATE_STR.length());
        // If the day already exists its own rows are kept and nothing is made up.
        if (map.containsKey(curDate)) {
            return;
        }
        SignalInfo daySignalInfo = new SignalInfo();
        dateTime = getSecBetweenDays(getStartOfDayDate(rowValue.mTimeStamp),
                rowValue.mTimeStamp, "yyyyMMddHHmmss");
        daySignalInfo.mGradInfoMap.put(signalInfo.mLastGradForDay, dateTime);
        daySignalInfo.mBandInfoMap.put(signalInfo.mLastBandForDay, dateTime);
        daySignalInfo.mRatInfoMap.put(signalInfo.mLastRatForDay, dateTime);

        daySignalInfo.mLastGradForDay = signalInfo.mLastGradForDay;
        daySignalInfo.mLastBandForDay = signalInfo.mLastBandForDay;
        daySignalInfo.mLastRatForDay = signalInfo.mLastRatForDay;
        // The last timestamp is the row itself, so the signalStasticForDay call that follows in
        // getChartInfo adds a 0-second period.
        daySignalInfo.mLastTimeStampForDay = rowValue.mTimeStamp;
        daySignalInfo.mTotalTimeDurationForDay += dateTime;
        map.put(curDate, daySignalInfo);
    }

    /**
     * Fills in day statistics between the previous day's last row and a row on a later day. The
     * steps must run in this order: close the old day, add the whole days in between, then open
     * the new day.
     */
    private void makeUpSignalStasticByDay(SignalInfo signalInfo, RowValue rowValue, Map<String, SignalInfo> map) {
        // An empty timestamp means there is nothing to measure from or to, so no time is credited.
        if (signalInfo.mLastTimeStampForDay.compareTo("") == 0
                || rowValue.mTimeStamp.compareTo("") == 0) {
            return;
        }

        makeUpSignalStaByDayPreDay(signalInfo);

        // fill in the whole days between the last day and the new one
        makeUpSignalStaByDayMidDay(signalInfo, rowValue, map);

        // a new date, we make up the time gap by clear data firstly.
        makeUpSignalStaByDayNewDay(signalInfo, rowValue, map);
    }

    /**
     * Closes the previous hour by crediting the seconds from its last row to MM:59:59 of that hour
     * to the hour's last grade, band and RAT; a last row at 10:30:00 adds 1799 s. The day's hour
     * timestamp then moves to the end of that hour.
     */
    private void addPreHourInfoForHourMakeup(SignalInfo signalInfo) {
        int secBetees = 0;
        secBetees = getSecBetweenDays(signalInfo.mLastTimeStampForHour,
                getEndOfHourDate(signalInfo.mLastTimeStampForHour), "yyyyMMddHHmmss");
        SignalInfo hourSignalInfo = signalInfo.mSelfInfoMap.get(
                DateUtil.getHourString(signalInfo.mLastTimeStampForHour, "yyyyMMddHHmmss"));
        // If the hour entry cannot be found nothing is credited and the day's hour timestamp is
        // left unchanged.
        if (hourSignalInfo != null) {
            int timeValue = 0;
            if (hourSignalInfo.mGradInfoMap.containsKey(hourSignalInfo.mLastGradForHour)) {
                timeValue = hourSignalInfo.mGradInfoMap.get(hourSignalInfo.mLastGradForHour) + secBetees;
            } else {
                timeValue = secBetees;
            }
            hourSignalInfo.mGradInfoMap.put(hourSignalInfo.mLastGradForHour, timeValue);

            timeValue = 0;
            if (hourSignalInfo.mBandInfoMap.containsKey(hourSignalInfo.mLastBandForHour)) {
                timeValue = hourSignalInfo.mBandInfoMap.get(hourSignalInfo.mLastBandForHour) + secBetees;
            } else {
                timeValue = secBetees;
            }
            hourSignalInfo.mBandInfoMap.put(hourSignalInfo.mLastBandForHour, timeValue);

            timeValue = 0;
            if (hourSignalInfo.mRatInfoMap.containsKey(hourSignalInfo.mLastRatForHour)) {
                timeValue = hourSignalInfo.mRatInfoMap.get(hourSignalInfo.mLastRatForHour) + secBetees;
            } else {
                timeValue = secBetees;
            }
            hourSignalInfo.mRatInfoMap.put(hourSignalInfo.mLastRatForHour, timeValue);

            hourSignalInfo.mLastTimeStampForHour = getEndOfHourDate(hourSignalInfo.mLastTimeStampForHour);
            hourSignalInfo.mTotalTimeDurationForHour += secBetees;
            signalInfo.mLastTimeStampForHour = getEndOfHourDate(hourSignalInfo.mLastTimeStampForHour);
        }
    }

    /**
     * Closes the last hour, then fills whole hours up to the row's hour, or to the end of the day
     * if the row is on a later day. Returns true in that later-day case so the caller also handles
     * the days after it.
     */
    private boolean makeUpSignalStaByHourPreDay(SignalInfo signalInfo, RowValue rowValue) {
        boolean outOfDay = false;
        int hourBetees = 0;
        addPreHourInfoForHourMakeup(signalInfo);
        // A row past 23:59:59 of the last hour's day means the day changed, so filling stops at
        // the end of that day.
        if (rowValue.mTimeStamp.compareTo(getEndOfDayDate(signalInfo.mLastTimeStampForHour)) > 0) {
            hourBetees = getHourBetweenDates(signalInfo.mLastTimeStampForHour,
                    getEndOfDayDate(signalInfo.mLastTimeStampForHour),
                    "yyyyMMddHHmmss");
            outOfDay = true;
        } else {
            hourBetees = getHourBetweenDates(signalInfo.mLastTimeStampForHour,
                    rowValue.mTimeStamp, "yyyyMMddHHmmss");
            outOfDay = false;
        }
        String strStaDate = signalInfo.mLastTimeStampForHour;
        if (hourBetees > 0) {
            // Example: last hour closed at 10:59:59 and row at 13:20:00 gives 2 whole hours, so
            // hours 11 and 12 each get 3600 s, and the partial hour 13 then gets the 1200 s from
            // 13:00:00.
            for (int trySub = 0; trySub < hourBetees; trySub++) {
                strStaDate = DateUtil.dateToString(DateUtil.addHour(DateUtil.stringToDate(strStaDate,
                        "yyyyMMddHHmmss"), ONE_HOUR), "yyyyMMddHHmmss");
                addHourSignalStasticByHour(signalInfo, strStaDate);
            }
        }
        // Within the same day the row's own hour is started here; on a day change
        // makeUpSignalStaByHourNewDay starts it in the new day's object.
        if (!outOfDay) {
            addRowBeforeHourSignalInfo(signalInfo, rowValue);
        }
        return outOfDay;
    }

    /**
     * Fills all 24 hours of each whole day between the last hour's day and the row's day, using
     * the previous day's last hour state.
     */
    private void makeUpSignalStaByHourMidDay(SignalInfo signalInfo, RowValue rowValue,
                                             Map<String, SignalInfo> map) {
        int dayBetees = 0;
        String strStaDate = signalInfo.mLastTimeStampForHour;
        dayBetees = getDayGapValue(signalInfo.mLastTimeStampForHour, rowValue.mTimeStamp);
        // A gap of 0 or 1 days has no whole day in between.
        if (dayBetees > 1) {
            for (int trySub = 1; trySub < dayBetees; trySub++) {
                // add mid-day data.
                strStaDate = DateUtil.dateToString(DateUtil.addDay(DateUtil.stringToDate(strStaDate,
                        "yyyyMMddHHmmss"), ONE_DAY), "yyyyMMddHHmmss");
                // These day entries were created by makeUpSignalStaByDayMidDay, which getChartInfo
                // runs earlier for the same row; their end-of-day timestamp is what
                // addHourSignalStasticByDay starts from.
                if (map.containsKey(strStaDate.substring(0, DATE_FORMATE_STR.length()))) {
                    SignalInfo daySignalInfo = map.get(strStaDate.substring(0, DATE_FORMATE_STR.length()));
                    hourInfoToDayInfo(signalInfo, daySignalInfo);
                    addHourSignalStasticByDay(daySignalInfo);
                } else {
                    Log.e(TAG, "makeUpSignalStasticByHour : midday dose not have data!!!");
                }
            }
        }
    }

    /**
     * Fills the new day's whole hours from midnight to the row's hour with the previous day's last
     * hour state, then starts the row's partial hour; a row at 06:20:00 fills hours 00 to 05 with
     * 3600 s each and gives the hour 06 entry 1200 s.
     */
    private void makeUpSignalStaByHourNewDay(SignalInfo signalInfo, RowValue rowValue,
                                             Map<String, SignalInfo> map) {
        int gapHours = 0;
        String strStaDate = rowValue.mTimeStamp;
        String key = strStaDate.substring(0, DATE_FORMATE_STR.length());
        // getHourBetweenDates truncates, so the partial hour holding the row is not part of this
        // count.
        gapHours = getHourBetweenDates(getStartOfDayDate(rowValue.mTimeStamp),
                rowValue.mTimeStamp, "yyyyMMddHHmmss");
        if (gapHours > 0) {
            strStaDate = getStartOfDayDate(rowValue.mTimeStamp);
            if (map.containsKey(key)) {
                SignalInfo daySignalInfo = map.get(key);
                // hourInfoToDayInfo copies the previous day's last hour state into the new day's
                // object, which addHourSignalStasticByHour then uses for each filled hour.
                for (int trySub = 0; trySub < gapHours; trySub++) {
                    hourInfoToDayInfo(signalInfo, daySignalInfo);
                    addHourSignalStasticByHour(daySignalInfo, strStaDate);
                    strStaDate = DateUtil.dateToString(DateUtil.addHour(
                            DateUtil.stringToDate(strStaDate, "yyyyMMddHHmmss"), ONE_HOUR), "yyyyMMddHHmmss");
                }
            } else {
                Log.e(TAG, "makeUpSignalStaByHourNewDay: newday dose not have data!!!");
            }
        }
        // The row's hour is started through addRowBeforeHourSignalInfo, so the later
        // signalStasticForHour call counts its own state from the row time.
        if (map.containsKey(key)) {
            if (map.get(key).mSelfInfoMap.containsKey(getStartOfHourDate(rowValue.mTimeStamp))) {
                Log.e(TAG, "makeUpSignalStasticByHourNewDay: newday has hour data!!!");
            } else {
                hourInfoToDayInfo(signalInfo, map.get(key));
                addRowBeforeHourSignalInfo(map.get(key), rowValue);
            }
        } else {
            Log.e(TAG, "makeUpSignalStaByHourNewDay: midday dose not have data!!!");
        }
    }

    /**
     * Fills in hour statistics between the last hour's row and a row in a later hour; a change
     * within the same day is finished by the first step alone.
     */
    private void makeUpSignalStasticByHour(SignalInfo signalInfo, RowValue rowValue, Map<String, SignalInfo> map) {
        if (signalInfo.mLastTimeStampForHour.compareTo("") == 0
                || rowValue.mTimeStamp.compareTo("") == 0) {
            return;
        }
        boolean outOfDay = false;
        outOfDay = makeUpSignalStaByHourPreDay(signalInfo, rowValue);
        // false means the row is on the same day, so there are no whole days or new-day hours to
        // fill.
        if (!outOfDay) {
            return;
        }
        makeUpSignalStaByHourMidDay(signalInfo, rowValue, map);
        makeUpSignalStaByHourNewDay(signalInfo, rowValue, map);
    }

    /**
     * Creates the hour entry for the row's hour with the seconds from the top of the hour to the
     * row credited to the last hour state; a row at 13:20:00 gives 1200 s.
     */
    private void addRowBeforeHourSignalInfo(SignalInfo signalInfo, RowValue rowValue) {
        SignalInfo hourSignalInfo = new SignalInfo();
        // getStartOfHourDate gives the yyyyMMddHH0000 time of the row's hour.
        int secondGap = getSecBetweenDays(getStartOfHourDate(rowValue.mTimeStamp),
                rowValue.mTimeStamp, "yyyyMMddHHmmss");
        hourSignalInfo.mGradInfoMap.put(signalInfo.mLastGradForHour, secondGap);
        hourSignalInfo.mBandInfoMap.put(signalInfo.mLastBandForHour, secondGap);
        hourSignalInfo.mRatInfoMap.put(signalInfo.mLastRatForHour, secondGap);

        hourSignalInfo.mLastTimeStampForHour = rowValue.mTimeStamp;
        hourSignalInfo.mTotalTimeDurationForHour = secondGap;

        // Both the new hour entry and the owning object take the row time as the last hour
        // timestamp, so the next period is measured from the row.
        signalInfo.mLastTimeStampForHour = rowValue.mTimeStamp;
        hourSignalInfo.mLastGradForHour = signalInfo.mLastGradForHour;
        hourSignalInfo.mLastBandForHour = signalInfo.mLastBandForHour;
        hourSignalInfo.mLastRatForHour = signalInfo.mLastRatForHour;

        signalInfo.mSelfInfoMap.put(
                DateUtil.getHourString(rowValue.mTimeStamp, "yyyyMMddHHmmss"), hourSignalInfo);
    }

    /**
     * Adds one whole hour of 3600 s at the owner's last hour state, keyed by the hour of
     * strStaDate; an hour that already has an entry is left as it is.
     */
    private void addHourSignalStasticByHour(SignalInfo signalInfo, String strStaDate) {
        if (signalInfo.mSelfInfoMap.containsKey(
                DateUtil.getHourString(strStaDate, "yyyyMMddHHmmss"))) {
            return;
        }
        SignalInfo hourSignalInfo = new SignalInfo();

        hourSignalInfo.mGradInfoMap.put(signalInfo.mLastGradForHour, TOTAL_SEC_ONE_HOUR);
        hourSignalInfo.mBandInfoMap.put(signalInfo.mLastBandForHour, TOTAL_SEC_ONE_HOUR);
        hourSignalInfo.mRatInfoMap.put(signalInfo.mLastRatForHour, TOTAL_SEC_ONE_HOUR);

        hourSignalInfo.mLastTimeStampForHour = getEndOfHourDate(strStaDate);
        // The owner's hour timestamp moves to the end of this hour, so after a run of filled hours
        // it sits at the end of the last one.
        signalInfo.mLastTimeStampForHour = getEndOfHourDate(strStaDate);
        hourSignalInfo.mTotalTimeDurationForHour = TOTAL_SEC_ONE_HOUR;

        hourSignalInfo.mLastGradForHour = signalInfo.mLastGradForHour;
        hourSignalInfo.mLastBandForHour = signalInfo.mLastBandForHour;
        hourSignalInfo.mLastRatForHour = signalInfo.mLastRatForHour;
        signalInfo.mSelfInfoMap.put(DateUtil.getHourString(strStaDate, "yyyyMMddHHmmss"), hourSignalInfo);
    }

    /**
     * Fills all 24 hours of a day, starting at 00:00:00 of the day given by its last day timestamp
     * and stepping one hour at a time.
     */
    private void addHourSignalStasticByDay(SignalInfo daySignalInfo) {
        String strStaDate = getStartOfDayDate(daySignalInfo.mLastTimeStampForDay);
        for (int trySub = 0; trySub < HOUR_NUM_ONE_DAY; trySub++) {
            addHourSignalStasticByHour(daySignalInfo, strStaDate);
            strStaDate = DateUtil.dateToString(DateUtil.addHour(DateUtil.stringToDate(strStaDate,
                    "yyyyMMddHHmmss"), ONE_HOUR), "yyyyMMddHHmmss");
        }
    }

    /**
     * Whole seconds from date1 to date2, taking the DateUtil.dateStr2Lng values as milliseconds;
     * negative when date2 is earlier.
     */
    private int getSecBetweenDays(String date1, String date2, String formatStr) {
        long time1 = DateUtil.dateStr2Lng(date1, formatStr);
        long time2 = DateUtil.dateStr2Lng(date2, formatStr);
        long millisec = time2 - time1;
        return (int) millisec / MILLSEC_NUM_ONE_SEC;
    }

    /**
     * Whole hours from date1 to date2, truncated; 2 h 20 min 1 s gives 2.
     */
    private int getHourBetweenDates(String date1, String date2, String formatStr) {
        long time1 = DateUtil.dateStr2Lng(date1, formatStr);
        long time2 = DateUtil.dateStr2Lng(date2, formatStr);
        long millisec = time2 - time1;
        return (int) millisec / (MIN_NUM_ONE_HOUR * MILLSEC_NUM_ONE_SEC * SEC_NUM_ONE_MIN);
    }

    /**
     * Precondition: the input has at least 8 characters, or substring throws
     * StringIndexOutOfBoundsException; the same holds for getStartOfDayDate.
     */
    private String getEndOfDayDate(String date) {
        return date.substring(0, DATE_FORMATE_STR.length()) + END_HOUR_STR;
    }

    private String getStartOfDayDate(String date) {
        return date.substring(0, DATE_FORMATE_STR.length()) + START_HOUR_STR;
    }

    /**
     * Precondition: the input has at least 10 characters; the same holds for getStartOfHourDate.
     */
    private String getEndOfHourDate(String date) {
        return date.substring(0, HOUR_FORMATE_STR.length()) + END_MINUTE_STR;
    }

    private String getStartOfHourDate(String date) {
        return date.substring(0, HOUR_FORMATE_STR.length()) + START_MINUTE_STR;
    }

    /**
     * Counts calendar days from the start's day to the end's day by stepping one day at a time;
     * same day, an end before the start, or either string shorter than 8 characters gives 0. Day D
     * to day D+3 gives 3.
     */
    private int getDayGapValue(String startTime, String endTime) {
        int dayBetees = 0;
        int strLen = startTime.length();
        if (strLen < DATE_FORMATE_STR.length() || endTime.length() < DATE_FORMATE_STR.length()) {
            return dayBetees;
        }
        String startStrDate = startTime.substring(0, DATE_FORMATE_STR.length());
        String endStrDate = endTime.substring(0, DATE_FORMATE_STR.length());
        while (startStrDate.compareTo(endStrDate) < 0) {
            dayBetees++;
            startStrDate = DateUtil.dateToString(DateUtil.addDay(DateUtil.stringToDate(startStrDate,
                    DATE_FORMATE_STR), ONE_DAY), DATE_FORMATE_STR);
        }
        return dayBetees;
    }

    /**
     * Credits the seconds since the day's last row to the grade, band and RAT that the last row
     * reported, then stores this row's values as the new last state. Example: grade 3 at 10:00:00
     * and the next row at 10:05:00 add 300 s to grade 3.
     */
    private void signalStasticForDay(RowValue rowValue, SignalInfo signalInfo) {
        String[] paraMembers = rowValue.mParams.split(COMMA);
        // Rows with fewer than 5 fields are ignored entirely; they neither add time nor change the
        // last state.
        if (paraMembers.length <= BAND_COL) {
            return;
        }

        // format protocol data
        int curSignalValue = Integer.valueOf(paraMembers[GRAD_COL]);
        String curRat = paraMembers[RAT_COL];
        String curBand = paraMembers[BAND_COL];
        // The first row of a day only sets the starting state, because there is no earlier row to
        // measure from.
        if (signalInfo.mLastTimeStampForDay.compareTo("") == 0) {
            signalInfo.mLastTimeStampForDay = rowValue.mTimeStamp;
            signalInfo.mLastBandForDay = curBand;
            signalInfo.mLastGradForDay = curSignalValue;
            signalInfo.mLastRatForDay = curRat;
            return;
        }

        // get last period
        int lastperioid = 0;
        lastperioid = getSecBetweenDays(signalInfo.mLastTimeStampForDay,
                rowValue.mTimeStamp, "yyyyMMddHHmmss");
        // The same period goes to the day total and to each of the three maps, so each map's
        // values sum to the day total.
        signalInfo.mTotalTimeDurationForDay += lastperioid;

        // the signal level
        int timeValue = 0;
        if (signalInfo.mGradInfoMap.containsKey(signalInfo.mLastGradForDay)) {
            timeValue = signalInfo.mGradInfoMap.get(signalInfo.mLastGradForDay) + lastperioid;
            signalInfo.mGradInfoMap.put(signalInfo.mLastGradForDay, timeValue);
        } else {
            signalInfo.mGradInfoMap.put(signalInfo.mLastGradForDay, lastperioid);
        }
        signalInfo.mLastGradForDay = curSignalValue;

        // the bandwide
        timeValue = 0;
        if (signalInfo.mBandInfoMap.containsKey(signalInfo.mLastBandForDay)) {
            timeValue = signalInfo.mBandInfoMap.get(signalInfo.mLastBandForDay) + lastperioid;
            signalInfo.mBandInfoMap.put(signalInfo.mLastBandForDay, timeValue);
        } else {
            signalInfo.mBandInfoMap.put(signalInfo.mLastBandForDay, lastperioid);
        }
        signalInfo.mLastBandForDay = curBand;

        // the rat
        timeValue = 0;
        if (signalInfo.mRatInfoMap.containsKey(signalInfo.mLastRatForDay)) {
            timeValue = signalInfo.mRatInfoMap.get(signalInfo.mLastRatForDay) + lastperioid;
            signalInfo.mRatInfoMap.put(signalInfo.mLastRatForDay, timeValue);
        } else {
            signalInfo.mRatInfoMap.put(signalInfo.mLastRatForDay, lastperioid);
        }
        signalInfo.mLastRatForDay = curRat;
        signalInfo.mLastTimeStampForDay = rowValue.mTimeStamp;
    }

    /**
     * Does for the hour entry what signalStasticForDay does for the day, and then copies the
     * hour's last state and timestamp onto the day object, which the hour makeup reads on the next
     * hour change.
     */
    private void signalStasticForHour(RowValue rowValue, SignalInfo signalInfo, SignalInfo signalInfoDay) {
        String[] paraMembers = rowValue.mParams.split(COMMA);
        if (paraMembers.length <= BAND_COL) {
            return;
        }
        // format protocol data
        int curSignalValue = Integer.valueOf(paraMembers[GRAD_COL]);
        String curRat = paraMembers[RAT_COL];
        String curBand = paraMembers[BAND_COL];
        if (signalInfo.mLastTimeStampForHour.compareTo("") == 0) {
            signalInfo.mLastTimeStampForHour = rowValue.mTimeStamp;
            signalInfo.mLastBandForHour = curBand;
            signalInfo.mLastGradForHour = curSignalValue;
            signalInfo.mLastRatForHour = curRat;
            // Only the first row the day object sees sets its hour timestamp here; later new hours
            // are already set by the makeup methods.
            if (signalInfoDay.mLastTimeStampForHour.compareTo("") == 0) {
                signalInfoDay.mLastTimeStampForHour = rowValue.mTimeStamp;
                hourInfoToDayInfo(signalInfo, signalInfoDay);
            }
            return;
        }

        // get last period
        int lastperioid = 0;
        lastperioid = getSecBetweenDays(signalInfo.mLastTimeStampForHour,
                rowValue.mTimeStamp, "yyyyMMddHHmmss");
        signalInfo.mTotalTimeDurationForHour += lastperioid;

        // the signal level
        int timeValue = 0;
        if (signalInfo.mGradInfoMap.containsKey(signalInfo.mLastGradForHour)) {
            timeValue = signalInfo.mGradInfoMap.get(signalInfo.mLastGradForHour) + lastperioid;
            signalInfo.mGradInfoMap.put(signalInfo.mLastGradForHour, timeValue);
        } else {
            signalInfo.mGradInfoMap.put(signalInfo.mLastGradForHour, lastperioid);
        }
        signalInfo.mLastGradForHour = curSignalValue;

        // the bandwide
        timeValue = 0;
        if (signalInfo.mBandInfoMap.containsKey(signalInfo.mLastBandForHour)) {
            timeValue = signalInfo.mBandInfoMap.get(signalInfo.mLastBandForHour) + lastperioid;
            signalInfo.mBandInfoMap.put(signalInfo.mLastBandForHour, timeValue);
        } else {
            signalInfo.mBandInfoMap.put(signalInfo.mLastBandForHour, lastperioid);
        }
        signalInfo.mLastBandForHour = curBand;

        // the rat
        timeValue = 0;
        if (signalInfo.mRatInfoMap.containsKey(signalInfo.mLastRatForHour)) {
            timeValue = signalInfo.mRatInfoMap.get(signalInfo.mLastRatForHour) + lastperioid;
            signalInfo.mRatInfoMap.put(signalInfo.mLastRatForHour, timeValue);
        } else {
            signalInfo.mRatInfoMap.put(signalInfo.mLastRatForHour, lastperioid);
        }
        signalInfo.mLastRatForHour = curRat;
        // The day object's copy must be current, because makeUpSignalStasticByHour works from it
        // rather than from the hour entry.
        hourInfoToDayInfo(signalInfo, signalInfoDay);
        signalInfo.mLastTimeStampForHour = rowValue.mTimeStamp;
        signalInfoDay.mLastTimeStampForHour = rowValue.mTimeStamp;
    }

    /**
     * Copies only the last RAT, band and grade of the hour state; timestamps and totals are
     * handled by the callers.
     */
    private void hourInfoToDayInfo(SignalInfo signalInfoHour, SignalInfo signalInfoDay) {
        signalInfoDay.mLastBandForHour = signalInfoHour.mLastBandForHour;
        signalInfoDay.mLastGradForHour = signalInfoHour.mLastGradForHour;
        signalInfoDay.mLastRatForHour = signalInfoHour.mLastRatForHour;
    }

    /**
     * Returns the per-SIM day map, creating and storing an empty one on first use, or empty for an
     * index at or above mSlotNum.
     */
    private Optional<Map<String, SignalInfo>> getIndexResultMap(int index) {
        if (index >= mSlotNum) {
            return Optional.empty();
        } else {
            if (mChartInfoMapMap.containsKey(index)) {
                return Optional.of(mChartInfoMapMap.get(index));
            } else {
                Map<String, SignalInfo> resultMap = new HashMap<>();
                mChartInfoMapMap.put(index, resultMap);
                return Optional.of(resultMap);
            }
        }
    }

    /**
     * Fills the given RowValue from the cursor's current row and returns it, or returns empty when
     * a column read fails, when NullUtil.isNull reports the params or timestamp, or when the SIM
     * index is outside 0..1.
     */
    private Optional<RowValue> getRowValue(RowValue rowValue, Cursor cursor) {
        try {
            int subInfo = cursor.getInt(cursor.getColumnIndex(SUB_INFO));
            // The SIM index is the tens digit of SubInfo; SubInfo 12 gives 1 and 105 gives 0.
            rowValue.mSimIndex = subInfo / NUM_TEN % NUM_TEN;
            rowValue.mTimeStamp = cursor.getString(cursor.getColumnIndex(TIME_STAMP_FOR_PRT));
            rowValue.mParams = cursor.getString(cursor.getColumnIndex(PARAMS));
        } catch (IllegalArgumentException exception) {
            Log.e(TAG, "IllegalArgumentException");
            return Optional.empty();
        } catch (IllegalStateException exception) {
            Log.e(TAG, "IllegalStateException");
            return Optional.empty();
        } catch (SQLException exception) {
            Log.e(TAG, "Failed to get database data");
            return Optional.empty();
        }
        if (NullUtil.isNull(rowValue.mParams) || NullUtil.isNull(rowValue.mTimeStamp)
            || rowValue.mSimIndex < 0 || rowValue.mSimIndex >= 2) {
            return Optional.empty();
        }
        return Optional.of(rowValue);
    }

    private String getSignalDetectModule() {
        return "communication";
    }

    /**
     * Time statistics for one day or one hour: seconds per RAT, band and grade, plus the last
     * row's state used to credit the next period. Day objects also hold their hour entries and the
     * events attached to that day.
     */
    private class SignalInfo {
        /**
         * Seconds per RAT name; summed by getNrRatSec and getLteRatSec.
         */
        private HashMap<String, Integer> mRatInfoMap = new HashMap<String, Integer>();

        private HashMap<String, Integer> mBandInfoMap = new HashMap<String, Integer>();

        /**
         * Seconds per integer signal grade; grades 3 to 5 count as good signal.
         */
        private HashMap<Integer, Integer> mGradInfoMap = new HashMap<Integer, Integer>();

        /**
         * On day objects only, the hour entries keyed by DateUtil.getHourString of a timestamp.
         */
        private Map<String, SignalInfo> mSelfInfoMap = new HashMap<>();

        /**
         * Event maps keyed by the full event timestamp, filled by the log and helper queries for
         * day objects only.
         */
        private Map<String, Integer> mRegTimes = new HashMap<>();

        private Map<String, Integer> mNarrowBandInfos = new HashMap<>();

        private Map<String, Integer> mSpeedInfos = new HashMap<>();

        private Map<String, Integer> mSimErrors = new HashMap<>();

        /**
         * Timestamp of the last row counted at day level; the empty string means no row yet.
         */
        private String mLastTimeStampForDay = "";

        private String mLastTimeStampForHour = "";

        /**
         * Seconds tracked for an hour entry; the divisor of the hourly percentages.
         */
        private int mTotalTimeDurationForHour = 0;

        /**
         * Seconds tracked for a day; the divisor of the daily percentages.
         */
        private int mTotalTimeDurationForDay = 0;

        /**
         * State of the last row, credited with the time until the next row or the end of the
         * period; -1 for the grade means none seen yet.
         */
        private String mLastRatForDay = "";

        private String mLastBandForDay = "";

        private int mLastGradForDay = -1;

        /**
         * Last hour state, kept on hour entries and mirrored on their day object by
         * hourInfoToDayInfo.
         */
        private String mLastRatForHour = "";

        private String mLastBandForHour = "";

        private int mLastGradForHour = -1;

        private final String[] mNRRats =
                new String[] {"NRSA", "NRNSA_NONE_ENDC", "NRNSA_ENDC"};

        private final String[] mLteRats = new String[] {"LTE", "LTE_CA"};

        /**
         * The four SIM error codes counted by getSimErrTimes and getSimErrReason, each at the same
         * index as its threshold in mSimErrBars.
         */
        private final Integer[] mSimErrValues = new Integer[] {80, 87, 81, 86};

        // occurrence thresholds for each value of mSimErrValues
        private final Integer[] mSimErrBars = new Integer[] {5, 20, 10, 10};

        /**
         * Sum of seconds on the three NR RAT names; names that never occurred add nothing.
         */
        private int getNrRatSec() {
            int totalTime = 0;
            for (String rat : mNRRats) {
                if (mRatInfoMap.containsKey(rat)) {
                    totalTime += mRatInfoMap.get(rat);
                }
            }
            return totalTime;
        }

        /**
         * Sum of seconds on LTE and LTE_CA.
         */
        private int getLteRatSec() {
            int totalTime = 0;
            for (String rat : mLteRats) {
                if (mRatInfoMap.containsKey(rat)) {
                    totalTime += mRatInfoMap.get(rat);
                }
            }
            return totalTime;
        }

        /**
         * Sum of seconds on grades 5, 4 and 3; a grade map {2: 100, 3: 200, 5: 50} gives 250.
         */
        private int getGoodSignalSec() {
            int totalTime = 0;
            for (int index = GRAD_FIVE; index > GRAD_TWO; index--) {
                if (mGradInfoMap.containsKey(index)) {
                    totalTime += mGradInfoMap.get(index);
                }
            }
            return totalTime;
        }
    }

    /**
     * One network_flow row: the SIM index taken from SubInfo, the yyyyMMddHHmmss timestamp and the
     * comma-separated Params text.
     */
    public class RowValue {
        private int mSimIndex = 0;

        private String mTimeStamp = "";

        private String mParams = "";
    }
}
