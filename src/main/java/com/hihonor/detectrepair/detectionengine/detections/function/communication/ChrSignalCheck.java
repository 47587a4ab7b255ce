/*
 * Reads per-SIM signal-time statistics from a CHR database through DbUtil and turns them into a 4G
 * coverage verdict and per-day signal-score bar charts. signalCheck loads SignalTime rows into
 * CardSignalDesc objects held by SignalStat, picks a main and a secondary card, and analysis4G
 * records a fault with advice when the main card spends too little usable time on 4G.
 * signalChartStats loads the last seven days of ProtocolTime rows, sums every radio type per card
 * and day in SignalDayStat, scores each day, and hands the charts to DdtResultSaver. Both paths
 * use getSignalInfoFromTb to split a row's column group into strong, normal and weak time. The two
 * stats objects are instance fields that no method clears, so each call adds to what earlier calls
 * loaded.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SortHashMap;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChrSignalCheck {
    private static final String TAG = "ChrSignalCheck";
    /**
     * Rows with this CardIndex never compete for main or secondary card; their 4G and 3G times are
     * folded into the main card's totals instead.
     */
    private static final int CARD_ID = 2;
    private static final String TB_NAME_SIGNAL_TIME = "SignalTime";
    private static final String TB_NAME_PROTOCOL_TIME = "ProtocolTime";
    private static final String COLUMN_NAME_START_TIME = "StartTime";
    private static final String COLUMN_NAME_START_WITH_TIME = "Time";
    private static final String COLUMN_NAME_END_WITH_GRID_0 = "SigGrid0";
    private static final String COLUMN_NAME_END_WITH_GRID_1 = "SigGrid1";
    private static final String COLUMN_NAME_END_WITH_GRID_2 = "SigGrid2";
    private static final String COLUMN_NAME_END_WITH_GRID_3 = "SigGrid3";
    private static final String COLUMN_NAME_END_WITH_OTHER = "LevelOther";
    private static final String COLUMN_NAME_TIME_SCREEN_ON = "TimeScreenOn";
    private static final String COLUMN_NAME_TIME_LTE_CA_IN_NET = "TimeLteCaInNet";
    private static final String COLUMN_NAME_TIME_NORMAL_OOS = "TimeNormalOos";
    private static final String COLUMN_NAME_CARD_INDEX = "CardIndex";
    private static final String PERCENTAGE_FORMATTING_STRS = "#.##%";
    private static final int INITIAL_VALUE = -1;
    private static final String TIPS_NAME_FALSE = "false";
    private static final int TWO_TIMES_MULTIPLE = 2;
    private static final int THREE_TIMES_MULTIPLE = 3;

    // one week is seven days
    private static final int ONE_WEEK_DAYS = 7;
    /**
     * Day-score bands: a score of at least 2.5 is charted as strong, at least 1.5 as good,
     * anything lower as weak; the same values are drawn as reference lines.
     */
    private static final float STRONG_POINTS_THRESHOLD = 2.5f;
    private static final float GOOD_POINTS_THRESHOLD = 1.5f;
    private static final int MAP_DEFAULT_INITIAL_CAPACITY = 16;
    private static final int COLLECTION_DEFAULT_LENGTH = 10;
    /**
     * Scale for rounding a day score to two decimals, e.g. 2.4567 becomes round(245.67) / 100 =
     * 2.46.
     */
    private static final int PERCENTAGE_FORMATTING = 100;
    private static final String TYPE_NAME_BAR_CHART = "bar_chart";
    private int mDetectFlag;

    /**
     * Each value matches the ordinal and indexes CardSignalDesc.mSignalDescs, while the constant's
     * name, as returned by toString(), is spliced into column names such as "TimeLteSigGrid0", so
     * renaming a constant changes which database columns are read.
     */
    private enum SignalTypeEnum {
        Gsm(0),

        Wcdma(1),

        Tds(2),

        Lte(3),

        Cdma(4),

        Hdr(5);
        private final int signalTypeValue;
        SignalTypeEnum(int signalTypeValue) {
            this.signalTypeValue = signalTypeValue;
        }

        /**
         * Get the signal type value
         * @return int
         */
        public int getSignalTypeValue() {
            return signalTypeValue;
        }
    }

    /**
     * Time one radio type spent in each signal band: strong, weak and total, with normal time
     * being total minus strong minus weak.
     */
    private class SignalDesc {
        private SignalTypeEnum mType;
        private int mTotalTime = 0;
        private int mWeakTime = 0;
        private int mStrongTime = 0;
        private static final String NET_TYPE_4G = "4G";
        private static final String NET_TYPE_3G = "3G";
        private static final String NET_TYPE_2G = "2G";

        SignalDesc() {
        }

        SignalDesc(SignalTypeEnum type, int totalTime, int strongTime, int weakTime) {
            this.mType = type;
            this.mTotalTime = totalTime;
            this.mStrongTime = strongTime;
            this.mWeakTime = weakTime;
        }

        /**
         * Adds the other object's three times into this one; the type of this object is left
         * unchanged, so merged totals keep whatever type (or none) this instance started with.
         */
        public void addSignal(SignalDesc signalDesc) {
            if (signalDesc == null) {
                Log.d(TAG, "signalDesc is null");
                return;
            }
            this.mStrongTime += signalDesc.mStrongTime;
            this.mWeakTime += signalDesc.mWeakTime;
            this.mTotalTime += signalDesc.mTotalTime;
        }

        /**
         * Groups the six radio types into 2G, 3G and 4G; CardSignalDesc compares this label to
         * decide which generation bucket receives a type's times.
         */
        public String getTypeName() {
            switch (mType) {
                case Gsm:
                case Cdma:
                    return NET_TYPE_2G;
                case Wcdma:
                case Hdr:
                case Tds:
                    return NET_TYPE_3G;
                case Lte:
                    return NET_TYPE_4G;
                default:
                    return "";
            }
        }
    }

    /**
     * One SignalTime row for one card, holding screen-on and normal out-of-service time plus
     * strong and total time summed per network generation.
     */
    private class CardSignalDesc {
        private int mCardId = 0;
        private int mTimeScreenOn = 0;
        private int mTimeNormalOos = 0;
        private SignalDesc[] mSignalDescs = new SignalDesc[SignalTypeEnum.values().length];

        long m4gGoodTime = 0;
        long m4gTotalTime = 0;
        long m3GsGoodTime = 0;
        long m3gTotalTime = 0;
        long m2gGoodTime = 0;
        long m2gTotalTime = 0;
        private static final String NET_TYPE_4G = "4G";
        private static final String NET_TYPE_3G = "3G";
        private static final String NET_TYPE_2G = "2G";

        CardSignalDesc(int cardId) {
            this.mCardId = cardId;
        }

        /**
         * signalDesc must be non-null because its fields are read below; an out-of-range type is
         * not stored in the array but is still added to the generation totals.
         */
        void addSignalInfo(int type, SignalDesc signalDesc) {
            if (type >= 0 && type < mSignalDescs.length) {
                mSignalDescs[type] = signalDesc;
            }
            // Signal types without any recorded time are not counted
            if (signalDesc.mTotalTime == 0) {
                return;
            }
            // Example: Gsm with total 100 and strong 40 and Cdma with total 50 and strong 10 both
            // label as 2G, giving m2gGoodTime 50 and m2gTotalTime 150.
            if (signalDesc.getTypeName().equals(NET_TYPE_4G)) {
                m4gGoodTime += signalDesc.mStrongTime;
                m4gTotalTime += signalDesc.mTotalTime;
            }
            if (signalDesc.getTypeName().equals(NET_TYPE_3G)) {
                m3GsGoodTime += signalDesc.mStrongTime;
                m3gTotalTime += signalDesc.mTotalTime;
            }
            if (signalDesc.getTypeName().equals(NET_TYPE_2G)) {
                m2gGoodTime += signalDesc.mStrongTime;
                m2gTotalTime += signalDesc.mTotalTime;
            }
        }
    }

    /**
     * Collects every card read from SignalTime and reduces them to main-card and secondary-card
     * totals used by the 4G check.
     */
    private class SignalStat {
        /**
         * Minimum share of the main card's usable time that must be spent on 4G for the check to
         * pass.
         */
        private static final float NET_STANDARD_STRONG_THRESHOLD = 0.5f;

        private List<CardSignalDesc> mSignalInfoList = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);

        private long mMainCardTotal = 0;
        private long mMainCard4gStrong = 0;
        private long mMainCard4gTotal = 0;
        private long mMainCard3gStrong = 0;
        private long mMainCard3gTotal = 0;
        private long mMainCard2gStrong = 0;
        private long mMainCard2gTotal = 0;

        private long mSubCardTotal = 0;
        private long mSubCard4gStrong = 0;
        private long mSubCard4gTotal = 0;
        private long mSubCard3gStrong = 0;
        private long mSubCard3gTotal = 0;
        private long mSubCard2gStrong = 0;
        private long mSubCard2gTotal = 0;

        void addCardSignal(CardSignalDesc cardSignalDesc) {
            mSignalInfoList.add(cardSignalDesc);
        }

        /**
         * Must run after all cards are added and before analysis4G, which reads only the fields
         * set here.
         */
        void updateSignalStat() {
            // Get main card and secondary card info from result list
            CardSignalDesc mainCardDesc = null;
            CardSignalDesc subCardDesc = null;
            CardSignalDesc cardId2Desc = null;

            for (CardSignalDesc entry : mSignalInfoList) {
                if (entry.mCardId == CARD_ID) {
                    cardId2Desc = entry;
                    continue;
                }

                // The one with longer 4G total time is the main card
                if ((mainCardDesc == null) || (entry.m4gTotalTime > mainCardDesc.m4gTotalTime)) {
                    subCardDesc = mainCardDesc;
                    mainCardDesc = entry;
                } else {
                    subCardDesc = entry;
                }
            }

            // Main card info
            if (mainCardDesc != null) {
                // Usable time is screen-on time minus time normally out of service; the
                // subtraction is done on int fields before widening to long.
                mMainCardTotal = mainCardDesc.mTimeScreenOn - mainCardDesc.mTimeNormalOos;
                mMainCard4gStrong = mainCardDesc.m4gGoodTime;
                mMainCard4gTotal = mainCardDesc.m4gTotalTime;
                mMainCard3gStrong = mainCardDesc.m3GsGoodTime;
                mMainCard3gTotal = mainCardDesc.m3gTotalTime;
                mMainCard2gStrong = mainCardDesc.m2gGoodTime;
                mMainCard2gTotal = mainCardDesc.m2gTotalTime;
            }

            // Collect data from cardId 2
            if (cardId2Desc != null) {
                mMainCard4gStrong += cardId2Desc.m4gGoodTime;
                mMainCard4gTotal += cardId2Desc.m4gTotalTime;
                mMainCard3gStrong += cardId2Desc.m3GsGoodTime;
                mMainCard3gTotal += cardId2Desc.m3gTotalTime;
            }

            // Secondary card info
            if (subCardDesc != null) {
                mSubCardTotal = subCardDesc.mTimeScreenOn - subCardDesc.mTimeNormalOos;
                mSubCard4gStrong = subCardDesc.m4gGoodTime;
                mSubCard4gTotal = subCardDesc.m4gTotalTime;
                mSubCard3gStrong = subCardDesc.m3GsGoodTime;
                mSubCard3gTotal = subCardDesc.m3gTotalTime;
                mSubCard2gStrong = subCardDesc.m2gGoodTime;
                mSubCard2gTotal = subCardDesc.m2gTotalTime;
            }
        }

        /**
         * Returns true when there is no usable main-card time or when 4G covers enough of it;
         * otherwise records the fault and returns false.
         */
        boolean analysis4G() {
            String resultFlag;
            // A detect flag of 1 files the result under the communication item, any other value
            // under the call test item.
            if (mDetectFlag == 1) {
                resultFlag = "communication";
            } else {
                resultFlag = "CallTest";
            }

            if (mMainCardTotal <= 0) {
                return true;
            }

            // Example: 4G total 300 over usable time 1000 gives 0.3, below 0.5, so the fault is
            // recorded with "30%"; a ratio above 1 is capped so the percentage never exceeds 100%.
            float rate = (float) mMainCard4gTotal / mMainCardTotal;
            rate = (rate > 1) ? 1 : rate;

            if (rate < NET_STANDARD_STRONG_THRESHOLD) {
                List<String> params = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
                DecimalFormat decimalFormat = new DecimalFormat(PERCENTAGE_FORMATTING_STRS);
                // The formatted percentage is the only parameter passed with the fault
                // description; the same fault code is then paired with its advice.
                params.add(decimalFormat.format(rate));

                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(resultFlag,
                        "804002014", params, 2);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(resultFlag,
                        "804002014", "504002014", 2);
                return false;
            }

            return true;
        }
    }

    private SignalStat mSignalStat = new SignalStat();
    private SignalDayStat mSignalDayStat = new SignalDayStat();

    private String mSignalModule = "";

    /**
     * Structural method.
     * @param detectFlag detectFlag
     */
    public ChrSignalCheck(int detectFlag) {
        this.mDetectFlag = detectFlag;
    }

    /**
     * Signal Check
     *
     * @param context context
     * @param chrDbUtil chrDbUtil
     * @return Status of test item
     */
    public boolean signalCheck(Context context, DbUtil chrDbUtil) {
        // context must be non-null here; the module name is stored but not read elsewhere in this
        // class.
        mSignalModule = context.getString(R.string.module_signal);

        // A missing table or failed read makes this return true, so lack of data never fails the
        // check; 4G is only judged after a successful read.
        if (querySignalTime(chrDbUtil)) {
            mSignalStat.updateSignalStat();

            if (!check4g()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true only when the cursor was obtained and all rows were read without an exception;
     * cards added before an exception stay in mSignalStat.
     */
    private boolean querySignalTime(DbUtil chrDbUtil) {
        if (chrDbUtil == null || !chrDbUtil.isExistsTable(TB_NAME_SIGNAL_TIME)) {
            Log.e(TAG, "Table SignalTime doesnot exist!");
            return false;
        }

        String queryTb = "select * from " + TB_NAME_SIGNAL_TIME;
        Cursor cursor = null;
        boolean res = false;

        try {
            cursor = chrDbUtil.query(queryTb);
            if (cursor != null) {
                Log.i(TAG, "SignalTime record number:" + cursor.getCount());

                // Each row becomes one CardSignalDesc, and all six radio types are added so every
                // generation total is filled before the card is stored.
                while (cursor.moveToNext()) {
                    int cardId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CARD_INDEX));
                    CardSignalDesc cardSignalDesc = new CardSignalDesc(cardId);
                    cardSignalDesc.mTimeNormalOos =
                            cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TIME_NORMAL_OOS));
                    cardSignalDesc.mTimeScreenOn =
                            cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TIME_SCREEN_ON));

                    cardSignalDesc.addSignalInfo(SignalTypeEnum.Gsm.getSignalTypeValue(),
                            getSignalInfoFromTb(cursor, SignalTypeEnum.Gsm));
                    cardSignalDesc.addSignalInfo(SignalTypeEnum.Wcdma.getSignalTypeValue(),
                            getSignalInfoFromTb(cursor, SignalTypeEnum.Wcdma));
                    cardSignalDesc.addSignalInfo(SignalTypeEnum.Tds.getSignalTypeValue(),
                            getSignalInfoFromTb(cursor, SignalTypeEnum.Tds));
                    cardSignalDesc.addSignalInfo(SignalTypeEnum.Lte.getSignalTypeValue(),
                            getSignalInfoFromTb(cursor, SignalTypeEnum.Lte));
                    cardSignalDesc.addSignalInfo(SignalTypeEnum.Cdma.getSignalTypeValue(),
                            getSignalInfoFromTb(cursor, SignalTypeEnum.Cdma));
                    cardSignalDesc.addSignalInfo(SignalTypeEnum.Hdr.getSignalTypeValue(),
                            getSignalInfoFromTb(cursor, SignalTypeEnum.Hdr));

                    mSignalStat.addCardSignal(cardSignalDesc);
                }
                res = true;
            } else {
                Log.e(TAG, "read null from Cursor!");
                res = false;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (IllegalStateException illegalStateException) {
            Log.e(TAG, "IllegalStateException");
        } catch (SQLException exception) {
            Log.e(TAG, "Failed to get database data");
        } finally {
            // The cursor is closed on every path, including after a caught exception.
            if (cursor != null) {
                cursor.close();
            }
        }

        return res;
    }

    /**
     * Weak time is Grid0 plus Grid1, normal time is Grid2 (Grid3 for Cdma), and strong time is
     * LevelOther. Example for Gsm: TimeGsmSigGrid0 10, TimeGsmSigGrid1 5, TimeGsmSigGrid2 20,
     * TimeGsmLevelOther 65 gives weak 15, strong 65 and total 100.
     */
    private SignalDesc getSignalInfoFromTb(Cursor cursor, SignalTypeEnum signalType) {
        int weakPointsTime = cursor.getInt(cursor.getColumnIndex(
                COLUMN_NAME_START_WITH_TIME + signalType.toString() + COLUMN_NAME_END_WITH_GRID_0))
                + cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_START_WITH_TIME + signalType.toString()
                + COLUMN_NAME_END_WITH_GRID_1));
        int normalPointsTime = (signalType == SignalTypeEnum.Cdma)
                ? cursor.getInt(cursor.getColumnIndex(
                COLUMN_NAME_START_WITH_TIME + signalType.toString() + COLUMN_NAME_END_WITH_GRID_3))
                : cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_START_WITH_TIME + signalType.toString()
                + COLUMN_NAME_END_WITH_GRID_2));
        int otherTime = cursor.getInt(cursor.getColumnIndex(
                COLUMN_NAME_START_WITH_TIME + signalType.toString() + COLUMN_NAME_END_WITH_OTHER));
        // 4G has the additional column "TimeLteCaInNet"
        if ((signalType == SignalTypeEnum.Lte)
                    && (cursor.getColumnIndex(COLUMN_NAME_TIME_LTE_CA_IN_NET) != -1)) {
            otherTime += cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TIME_LTE_CA_IN_NET));
        }

        int strongTime = otherTime;
        int totalTime = weakPointsTime + normalPointsTime + strongTime;
        return new SignalDesc(signalType, totalTime, strongTime, weakPointsTime);
    }

    /**
     * On devices that support 5G the 4G share is not judged and the check passes.
     */
    private boolean check4g() {
        if (DetectUtil.isSupport5G()) {
            return true;
        }
        return mSignalStat.analysis4G();
    }

    /**
     * Per-card, per-day signal totals for charting; index 0 and 1 of the list hold SIM 0 and SIM
     * 1, each map keyed by a yyyyMMdd day string in insertion order.
     */
    class SignalDayStat {
        private List<LinkedHashMap<String, SignalDesc>> mDayStates = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);

        SignalDayStat() {
            mDayStates.add(new LinkedHashMap<String, SignalDesc>(MAP_DEFAULT_INITIAL_CAPACITY));
            mDayStates.add(new LinkedHashMap<String, SignalDesc>(MAP_DEFAULT_INITIAL_CAPACITY));
        }

        /**
         * cardId must be 0 or 1, which the caller enforces. A second row for the same day is
         * merged into the object already stored, so that stored object is modified in place.
         */
        private void addSignalDesc(int cardId, String time, SignalDesc signalDesc) {
            LinkedHashMap<String, SignalDesc> hashMap = mDayStates.get(cardId);
            if (!hashMap.containsKey(time)) {
                hashMap.put(time, signalDesc);
            } else {
                hashMap.get(time).addSignal(signalDesc);
            }
        }

        /**
         * Score is the weighted average of band times: strong counts 3, normal 2 and weak 1,
         * giving a value from 1 to 3, or 0 when a day has no time. Example: strong 50, weak 10,
         * total 100 gives 1.5 + 0.8 + 0.1 = 2.4. A card index outside the list yields an empty
         * map.
         */
        private Map<String, Float> calSignalPoint(int cardId) {
            Map<String, Float> map = new LinkedHashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);
            LinkedHashMap<String, SignalDesc> hashMap = null;
            if (cardId < mDayStates.size()) {
                hashMap = mDayStates.get(cardId);
            }
            if (hashMap != null) {
                for (Map.Entry<String, SignalDesc> entry : hashMap.entrySet()) {
                    SignalDesc signalDesc = entry.getValue();
                    float point = 0.0f;
                    if (signalDesc.mTotalTime != 0) {
                        point = (signalDesc.mStrongTime / (float) signalDesc.mTotalTime) * THREE_TIMES_MULTIPLE
                                + ((signalDesc.mTotalTime - signalDesc.mStrongTime - signalDesc.mWeakTime)
                                / (float) signalDesc.mTotalTime) * TWO_TIMES_MULTIPLE
                                + (signalDesc.mWeakTime / (float) signalDesc.mTotalTime);
                    }
                    map.put(entry.getKey(), java.lang.Math.round(point * PERCENTAGE_FORMATTING)
                            / (float) PERCENTAGE_FORMATTING);
                }
            }
            return map;
        }
    }

    /**
     * Protocol Chart Statistical
     *
     * @param context   context
     * @param chrDbUtil chrDbUtil
     */
    public void signalChartStats(Context context, DbUtil chrDbUtil) {
        if (context == null || chrDbUtil == null) {
            Log.d(TAG, "context is null or chrDbUtil is null");
            return;
        }

        // Start of the window seven days back, in the same yyyyMMddHHmmss form as StartTime so the
        // two can be compared in the where clause.
        String startDays = DateUtil.getDaysAgoStart(ONE_WEEK_DAYS, "yyyyMMddHHmmss");
        Log.i(TAG, "signalChartStats start Days " + startDays);

        String sql = "select * from " + TB_NAME_PROTOCOL_TIME + " where " + COLUMN_NAME_START_TIME
                + " >= " + startDays;
        if (!queryProtocolSignalTime(chrDbUtil, sql)) {
            Log.i(TAG, "no chart to added");
            return;
        }

        // Only SIM 0 and SIM 1 are charted, matching the two maps kept by SignalDayStat.
        for (int cardId = 0; cardId <= 1; cardId++) {
            Map<String, Float> dayPointMap = mSignalDayStat.calSignalPoint(cardId);
            Log.i(TAG, "cardIdx " + cardId + " " + dayPointMap.size());
            // A card with no days is skipped, and the next card is still charted.
            if (dayPointMap.size() == 0) {
                continue;
            }

            // Each card builds its own chart with three bar series (strong, good, weak) and a
            // reference line per band.
            DdtChartOther ddtChart = new DdtChartOther("ItemParent");
            dayPointMap = SortHashMap.sortMapByKey(dayPointMap, false);
            String signalTestStr = getSignalInfo(context, cardId);
            ddtChart.setData("label", context.getString(
                    R.string.comm_signal)).setData("title", signalTestStr).setData(
                    "xTitle", context.getString(R.string.date))
                    .setData("yTitle", context.getString(R.string.comm_points));

            DdtChartOther.ChartItem signalStrong = new DdtChartOther.ChartItem();
            signalStrong.setData("legend", context.getString(
                    R.string.comm_signal_strong)).setData("type", TYPE_NAME_BAR_CHART)
                    .setData("tips", TIPS_NAME_FALSE);
            // The last argument of each reference line matches the value passed with the bars of
            // the same band in addItemDataLists.
            ddtChart.addStandLine(STRONG_POINTS_THRESHOLD + "", context.getString(
                    R.string.comm_signal_strong), "0");

            DdtChartOther.ChartItem signalGood = new DdtChartOther.ChartItem();
            signalGood.setData("legend", context.getString(
                    R.string.comm_signal_good)).setData("type", TYPE_NAME_BAR_CHART)
                    .setData("tips", TIPS_NAME_FALSE);
            ddtChart.addStandLine(GOOD_POINTS_THRESHOLD + "", context.getString(
                    R.string.comm_signal_good), "3");

            DdtChartOther.ChartItem signalWeak = new DdtChartOther.ChartItem();
            signalWeak.setData("legend", context.getString(
                    R.string.comm_signal_weak)).setData("type", TYPE_NAME_BAR_CHART)
                    .setData("tips", TIPS_NAME_FALSE);
            // The weak line is drawn at 0.5, below the lowest non-zero score of 1, so it marks the
            // bottom of the weak band rather than a cut-off used in classification.
            ddtChart.addStandLine("0.5", context.getString(
                    R.string.comm_signal_weak), "1");

            addItemDataLists(dayPointMap, ddtChart, signalStrong, signalGood, signalWeak);
        }
    }

    /**
     * Prefixes the chart title with the SIM label for cards 0 and 1; any other index gets the bare
     * title.
     */
    private String getSignalInfo(Context context, int cardId) {
        String signalInfo = context.getString(R.string.comm_chart_signal_strength);
        if (cardId == 0) {
            signalInfo = context.getString(R.string.sim_0) + signalInfo;
        }

        if (cardId == 1) {
            signalInfo = context.getString(R.string.sim_1) + signalInfo;
        }

        return signalInfo;
    }

    /**
     * Places at most seven days on the chart, classifies each score into one series and saves the
     * chart only if it carries some non-zero score.
     */
    private void addItemDataLists(Map<String, Float> dayPointMap, DdtChartOther ddtChart,
                                  DdtChartOther.ChartItem signalStrong,
                                  DdtChartOther.ChartItem signalGood, DdtChartOther.ChartItem signalWeak) {
        // Caps the count at seven; it then counts down to 1 and serves as the x position of each
        // successive entry, so with three days the first entry gets position 3 and the last gets
        // 1.
        int addNumber = ONE_WEEK_DAYS > dayPointMap.size() ? dayPointMap.size() : ONE_WEEK_DAYS;
        boolean isAllZero = true;
        for (Map.Entry<String, Float> entry : dayPointMap.entrySet()) {
            if (addNumber < 1) {
                break;
            }

            String key = entry.getKey();
            String day = ChrUtil.format(key);
            ddtChart.addCommonxLabel(addNumber, day);
            float point = dayPointMap.get(key);

            if (point > 0) {
                isAllZero = false;
            }
            // Both sides are built from floats, so a score rounded to exactly 2.5 compares equal
            // to the threshold and goes to the strong series. Example: 2.4 is below 2.5 but at
            // least 1.5, so it is added to the good series.
            BigDecimal bigPoint = new BigDecimal(point);
            if (bigPoint.compareTo(new BigDecimal(STRONG_POINTS_THRESHOLD)) >= 0) {
                signalStrong.addItemData(addNumber, day, 0, "" + point);
            } else if (bigPoint.compareTo(new BigDecimal(GOOD_POINTS_THRESHOLD)) >= 0) {
                signalGood.addItemData(addNumber, day, 3, "" + point);
            } else {
                signalWeak.addItemData(addNumber, day, 1, "" + point);
            }
            addNumber--;
        }

        ddtChart.addItemDataList(signalStrong);
        ddtChart.addItemDataList(signalGood);
        ddtChart.addItemDataList(signalWeak);
        // A chart whose days all score 0 is dropped; charts are always saved under the call test
        // item regardless of mDetectFlag.
        if (!isAllZero && (signalStrong.hasData() || signalGood.hasData() || signalWeak.hasData())) {
            DdtResultSaver.getInstance().addChart("CallTest", ddtChart);
        }
    }

    /**
     * Caller ensures chrDbUtil is non-null. Returns true when at least one row was read before any
     * exception, even if every row belonged to a card that is not charted.
     */
    private boolean queryProtocolSignalTime(DbUtil chrDbUtil, String queryTb) {
        if (!chrDbUtil.isExistsTable(TB_NAME_PROTOCOL_TIME)) {
            return false;
        }

        Cursor cursor = chrDbUtil.query(queryTb);
        if (cursor == null) {
            Log.e(TAG, "read null from ProtocolTime!");
            return false;
        }

        // An empty result closes the cursor here because the finally block below is not reached on
        // this path.
        if (cursor.getCount() == 0) {
            Log.e(TAG, "getCount is zero from ProtocolTime!");
            cursor.close();
            return false;
        }

        boolean res = false;
        try {
            SignalDesc signalDesc;
            while (cursor.moveToNext()) {
                String startTime = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_START_TIME));
                long longStartTime = DateUtil.dateStr2Lng(startTime);
                // Reducing the start time to a day string lets several rows from the same day
                // merge into one entry.
                String startDays = DateUtil.getDateString(longStartTime, "yyyyMMdd");

                // A fresh object sums all six radio types of the row, so a day's score reflects
                // every network type; its type stays unset and only its times are used.
                signalDesc = new SignalDesc();
                signalDesc.addSignal(getSignalInfoFromTb(cursor,
                        SignalTypeEnum.Gsm));
                signalDesc.addSignal(getSignalInfoFromTb(cursor,
                        SignalTypeEnum.Wcdma));
                signalDesc.addSignal(getSignalInfoFromTb(cursor,
                        SignalTypeEnum.Tds));
                signalDesc.addSignal(getSignalInfoFromTb(cursor,
                        SignalTypeEnum.Lte));
                signalDesc.addSignal(getSignalInfoFromTb(cursor,
                        SignalTypeEnum.Cdma));
                signalDesc.addSignal(getSignalInfoFromTb(cursor,
                        SignalTypeEnum.Hdr));
                int cardId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CARD_INDEX));

                // Only SIM slots 0 and 1 are charted
                if (cardId == 0
                        || cardId == 1) {
                    // Rows for any other card index are read but not stored.
                    mSignalDayStat.addSignalDesc(cardId, startDays, signalDesc);
                }
                res = true;
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (IllegalStateException illegalStateException) {
            Log.e(TAG, "IllegalStateException");
        } catch (SQLException exception) {
            Log.e(TAG, "Failed to get database data");
        } finally {
            // Closes the cursor once reading ends, whether all rows were processed or an exception
            // was caught.
            cursor.close();
        }

        return res;
    }
}
