/*
 * Loads per-day call history for a monitoring window and turns each day into a mic error rate (mic
 * errors divided by calls). It then saves a bar chart of the days and records fault codes under
 * "main_mic". startCheckMic builds the data and calls saveBsdChart, which draws the chart and
 * counts high-error days into mNumErrDays. Only after that does analysisBsdInfo count
 * Bluetooth-heavy days, and getBsdResult turns both counts into faults, so this order must be
 * kept. The two counters are instance fields that only grow, so their values carry over if
 * startCheckMic runs again on the same object.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.mic;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.BsdInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.provide.HistoryProvide;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SortHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of BSD check calling.
 */

public class BsdCheck {
    private static final String TAG = "BsdCheck";

    /**
     * Window length passed to HistoryProvide, the total in the position rule of saveBsdChart, and
     * the first value in each fault description.
     */
    private static final int MONITOR_DAYS = 10;

    /**
     * Used twice: in saveBsdChart, MONITOR_DAYS - count < 3 holds only for count 8 and 9, and in
     * getBsdResult it is raised by one, so the Bluetooth fault needs at least 4 days.
     */
    private static final float BSD_ERR_LAST_DAY_THRESHOLD = 3.0f;

    /**
     * At least 3 high mic error days make startCheckMic return false.
     */
    private static final float BSD_ERR_DAY_THRESHOLD = 3.0f;

    /**
     * A day whose mic error rate exceeds 0.4, for example 5 errors in 10 calls, is an error day on
     * its own.
     */
    private static final float BSD_THRESHOLD = 0.4f;

    /**
     * A day counts as Bluetooth-heavy when its Bluetooth calls exceed 0.4 of all calls, for
     * example 5 of 10 gives 0.5.
     */
    private static final float BT_THRESHOLD = 0.4f;

    /**
     * A rise in error rate over the previous position by more than this flags a late day as an
     * error day even below BSD_THRESHOLD.
     */
    private static final float BSD_DAY_THRESHOLD = 0.12f;

    private static final String STRING_EMPTY = "";

    private static final int STRING_DEFAULT_CAPACITY = 100;

    private static final String STRING_ZERO = "0";

    private static final int MIC_ERR_PERCENT_DEFAULT_LENGTH = 10;

    private static final String BSD_DESC_CONTENT_SEPARATOR = "[1]";

    private static final String STRING_COMMON_FALSE = "false";

    private static final String STRING_COMMON_TRUE = "true";

    private static final String STRING_CHART_BAR_CHART = "bar_chart";

    private Context mContext;

    private int mDetectFlag;

    private int mNumErrDays = 0;

    private int mNumBluetoothDays = 0;

    public BsdCheck(Context context, int detectFlag) {
        mContext = context;
        mDetectFlag = detectFlag;
    }

    /**
     * Start BSD checking mic
     *
     * @return true if bsd checks ok, otherwise return false
     */
    public boolean startCheckMic() {
        BsdInfo bsdInfo = new BsdInfo();
        // The empty BsdInfo is handed over with the window length and is only read from
        // afterwards.
        HistoryProvide.setBsdInfo(MONITOR_DAYS, bsdInfo);

        // Missing context or unsupported data counts as a pass, not a fault.
        if (mContext == null || !bsdInfo.isSupport()) {
            Log.w(TAG, "BSD check not support");
            return true;
        }

        Map<String, BsdInfo.BsdInfoOneDay> bsdMap = bsdInfo.getBsdErrMap();
        Map<String, Float> bsdErrPercentMap = calMicErrPercent(bsdInfo);
        if (NullUtil.isNull(bsdMap) || NullUtil.isNull(bsdErrPercentMap)) {
            return true;
        }

        // This must come before analysisBsdInfo, because getBsdResult reads the error-day count
        // that saveBsdChart builds.
        saveBsdChart(bsdMap, bsdErrPercentMap);

        return analysisBsdInfo(bsdMap, bsdErrPercentMap);
    }

    private void saveBsdChart(Map<String, BsdInfo.BsdInfoOneDay> bsdMap, Map<String, Float> bsdErrPercentMap) {
        Map<String, Float> sortBsdErrPercentMap = SortHashMap.sortMapByKey(bsdErrPercentMap, true);
        // Slot i also serves as the previous value for slot i + 1 in the rise rule.
        Float[] values = new Float[bsdMap.size()];

        DdtChartOther apcChart = new DdtChartOther("ItemParent");
        apcChart.setCommonData(STRING_EMPTY, mContext.getString(R.string.bsd_chart_title),
                mContext.getString(R.string.date), mContext.getString(R.string.times), STRING_ZERO);
        apcChart.setSubTitleAndRoundFlag(STRING_EMPTY, STRING_COMMON_FALSE);

        DdtChartOther.ChartItem item = new DdtChartOther.ChartItem();
        item.setData("legend", mContext.getString(R.string.bsd_call_times))
                .setData("type", STRING_CHART_BAR_CHART)
                .setData("tips", STRING_COMMON_TRUE);

        Map<String, BsdInfo.BsdInfoOneDay> sortBsdMap = SortHashMap.sortMapByKey(bsdMap, true);
        // count is the x position and also the index into values, which is filled by the same date
        // keys as the loop goes, so the two stay aligned.
        int count = 0;
        for (Map.Entry<String, BsdInfo.BsdInfoOneDay> entry : sortBsdMap.entrySet()) {
            String date = entry.getKey();
            apcChart.addCommonxLabel(count, date);
            BsdInfo.BsdInfoOneDay value = entry.getValue();
            // values has one slot per day in sortBsdMap. A day with zero calls has no percent
            // entry, so its slot stays null and it is not counted as an error day.
            if (count >= values.length) {
                continue;
            }
            values[count] = sortBsdErrPercentMap.get(date);

            // Worked case: at count 9 a rate of 0.30 after 0.15 is under 0.4, but 10 - 9 = 1 < 3
            // and the rise of 0.15 exceeds 0.12, so the day is an error day; the same rates at
            // count 5 are not. The rule keys off position, not the date, so it can only fire when
            // the map holds at least 9 days.
            if (values[count] != null && (values[count] > BSD_THRESHOLD
                    || (MONITOR_DAYS - count < BSD_ERR_LAST_DAY_THRESHOLD
                            && count - 1 >= 0 && values[count - 1] != null
                            && values[count] - values[count - 1] > BSD_DAY_THRESHOLD))) {
                mNumErrDays++;
                // The third argument is 1 for an error day and 0 otherwise; the last argument is
                // the day's call count as text.
                item.addItemData(count, date, 1, STRING_EMPTY + value.getTimesOfCalling());
            } else {
                item.addItemData(count, date, 0, STRING_EMPTY + value.getTimesOfCalling());
            }
            // Only days with at least one mic error get a detail subchart.
            if (value.getTimesOfMicErr() > 0) {
                apcChart.addSubChart(getBsdChartOneDay(date, value));
            }
            count++;
        }
        addItemDataList(apcChart, item);
    }

    private void addItemDataList(DdtChartOther apcChart, DdtChartOther.ChartItem item) {
        apcChart.addItemDataList(item);
        // The item is always attached to the chart, but the chart is only saved when the item
        // holds data.
        if (item.hasData()) {
            Log.i(TAG, "Save Chart");
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addChart("main_mic", apcChart);
        }
    }

    private boolean analysisBsdInfo(Map<String, BsdInfo.BsdInfoOneDay> bsdMap,
                                    Map<String, Float> bsdErrPercentMap) {
        // This walks only days with a nonzero call count, since calMicErrPercent leaves the others
        // out.
        for (Map.Entry<String, Float> entry : bsdErrPercentMap.entrySet()) {
            BsdInfo.BsdInfoOneDay bsdInfoOneDay = bsdMap.get(entry.getKey());
            // An early return here skips getBsdResult, so no fault is recorded even if
            // saveBsdChart counted error days.
            if (bsdInfoOneDay == null || bsdInfoOneDay.getTimesOfCalling() <= 0) {
                // BSD monitoring function data exception
                return true;
            }

            if (bsdInfoOneDay.getTimesOfCalling() > 0) {
                float btpercent =
                        (float) bsdInfoOneDay.getTimesOfBtCalling() / bsdInfoOneDay.getTimesOfCalling();
                if (btpercent > BT_THRESHOLD) {
                    mNumBluetoothDays++;
                }
            }
        }
        return getBsdResult();
    }

    private boolean getBsdResult() {
        List<String> description = new ArrayList<>();
        Log.i(TAG, "BT Days:" + mNumBluetoothDays);
        // The Bluetooth fault is recorded but never changes the return value; only the mic error
        // branch below returns false. Its description holds the window and the day count, for
        // example 10 and 4.
        if (mNumBluetoothDays >= BSD_ERR_LAST_DAY_THRESHOLD + 1) {
            // In the last 10 days, there were more than 40% BT calls for more than 3 days
            description.clear();
            description.add(String.valueOf(MONITOR_DAYS));
            description.add(String.valueOf(mNumBluetoothDays));
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                    "main_mic", "816004011", STRING_EMPTY,
                    3);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(
                    "main_mic", "816004011", description,
                    3);
        }

        // For example, 3 error days out of 10 give the description 10 and 3 and a false result.
        if (mNumErrDays >= BSD_ERR_DAY_THRESHOLD) {
            // At least 3 days with a high mic error rate in the monitored days
            description.clear();
            description.add(String.valueOf(MONITOR_DAYS));
            description.add(String.valueOf(mNumErrDays));
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                    "main_mic", "816004012", STRING_EMPTY,
                    2);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(
                    "main_mic", "816004012", description,
                    2);
            return false;
        } else {
            return true;
        }
    }

    private DdtChartOther getBsdChartOneDay(String date, BsdInfo.BsdInfoOneDay bsdOneDay) {
        DdtChartOther oneDayBsd = new DdtChartOther("ItemData");

        // A null day yields an empty chart shell with no date or item.
        if (bsdOneDay == null) {
            return oneDayBsd;
        }

        oneDayBsd.setCommonData(date);
        DdtChartOther.ChartItem item = new DdtChartOther.ChartItem();
        item.setData("title", date);

        StringBuilder dataBuf = new StringBuilder(STRING_DEFAULT_CAPACITY);
        dataBuf.append(mContext.getString(R.string.bsd_calling_times, bsdOneDay.getTimesOfCalling()));
        dataBuf.append(System.lineSeparator());
        if (bsdOneDay.getTimesOfBtCalling() > 0) {
            dataBuf.append(
                    mContext.getString(R.string.bsd_btcall_times, bsdOneDay.getTimesOfBtCalling()));
            dataBuf.append(System.lineSeparator());
        }

        dataBuf.append(mContext.getString(R.string.bsd_exception_times, bsdOneDay.getTimesOfMicErr()));
        dataBuf.append(BSD_DESC_CONTENT_SEPARATOR);
        dataBuf.append(System.lineSeparator());

        List<BsdInfo.BsdErrorDesc> bsdErrList = bsdOneDay.getMicErrList();
        // Without an error list the chart returns with only its date set, and the text built above
        // is dropped.
        if (bsdErrList == null) {
            return oneDayBsd;
        }

        // Advice is collected once per distinct text: errors at CODEC, EC_REF and MIC_IN add the
        // software advice, skip it the second time, then add the hardware advice. An unknown
        // position gives an empty string, which contains always finds, so nothing is added.
        StringBuilder adviceBuf = new StringBuilder(STRING_DEFAULT_CAPACITY);
        for (BsdInfo.BsdErrorDesc bsdError : bsdErrList) {
            dataBuf.append(getErrorDescription(bsdError, bsdError.getCount()));
            String advice = getErrorAdvice(bsdError);
            if (!adviceBuf.toString().contains(advice)) {
                adviceBuf.append(advice);
            }
        }
        dataBuf.append(System.lineSeparator());
        dataBuf.append(adviceBuf.toString());

        item.setData("id", date).setData("data", dataBuf.toString());
        oneDayBsd.addItemDataList(item);
        return oneDayBsd;
    }

    private Map<String, Float> calMicErrPercent(BsdInfo bsdInfo) {
        Map<String, Float> percentMap = new HashMap<>(MIC_ERR_PERCENT_DEFAULT_LENGTH);

        Map<String, BsdInfo.BsdInfoOneDay> bsdMap = bsdInfo.getBsdErrMap();
        if (NullUtil.isNull(bsdMap)) {
            return percentMap;
        }

        for (Map.Entry<String, BsdInfo.BsdInfoOneDay> entry : bsdMap.entrySet()) {
            String date = entry.getKey();
            BsdInfo.BsdInfoOneDay value = entry.getValue();
            if (NullUtil.isNull(value)) {
                continue;
            }
            // Zero-call days are left out to avoid dividing by zero; such a day then shows an
            // empty value slot and is not analysed.
            if (value.getTimesOfCalling() == 0) {
                continue;
            }
            // For example, 2 mic errors in 8 calls give 0.25.
            float percent = (float) value.getTimesOfMicErr() / value.getTimesOfCalling();
            percentMap.put(date, percent);
        }
        return percentMap;
    }

    private String getErrorDescription(BsdInfo.BsdErrorDesc err, int times) {
        StringBuilder des = new StringBuilder();
        switch (err.getPosition()) {
            case MIC_IN:
                des.append(mContext.getString(R.string.bsd_up_micin, times));
                break;
            case CODE_IN:
                des.append(mContext.getString(R.string.bsd_up_codein, times));
                break;
            case LINE_OUT:
                des.append(mContext.getString(R.string.bsd_up_lineout, times));
                break;
            case CODEC:
                des.append(mContext.getString(R.string.bsd_up_codec, times));
                break;
            case EC_REF:
                des.append(mContext.getString(R.string.bsd_up_ecref, times));
                break;
            default:
                Log.i(TAG, "getErrorDescription: unknown err:" + err.getPosition());
                break;
        }
        return des.toString();
    }

    private String getErrorAdvice(BsdInfo.BsdErrorDesc err) {
        StringBuilder adviceBuf = new StringBuilder(STRING_DEFAULT_CAPACITY);
        switch (err.getPosition()) {
            // MIC_IN maps to hardware advice and the other four known positions map to software
            // advice.
            case MIC_IN:
                adviceBuf.append(mContext.getString(R.string.bsd_advice_hardware));
                break;
            case CODE_IN:
            case LINE_OUT:
            case CODEC:
            case EC_REF:
                adviceBuf.append(mContext.getString(R.string.bsd_advice_software));
                break;
            default:
                Log.i(TAG, err.getPosition() + " doesn't match any advice");
                break;
        }
        return adviceBuf.toString();
    }
}
