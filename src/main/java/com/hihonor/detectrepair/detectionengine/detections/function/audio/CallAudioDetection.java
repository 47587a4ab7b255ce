/*
 * Decides whether call audio looks faulty by setting audio microphone events from the hiview log
 * against the calls made over the past week. startCheck first loads both sources through
 * checkDataBeanList, which also sets the time zone used for day boundaries; if either list is
 * empty it records -1. checkFaultEvent then walks the last seven calendar days (today and six
 * before) and keeps the days that had calls. For each kept day it asks whether in-range events per
 * call stay under a daily ratio. The share of such days among the call days is compared to a
 * weekly ratio, and a positive result is saved as a fault item with -4, otherwise 0.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.audio;

import android.content.Context;
import android.database.Cursor;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CallAudioDetection {
    private static final String TAG = "CallAudioDetection";

    /**
     * Insert position of the second dash in callTimeChangeLong; it counts the first dash already
     * inserted at FOUR_DIGIT.
     */
    private static final int SEVEN_DIGIT = 7;

    /**
     * Number of trailing characters, the hour, cut from a TimeStamp value before it is parsed as a
     * date.
     */
    private static final int TWO_DIGIT = 2;

    private static final int FOUR_DIGIT = 4;

    /**
     * Number of calendar days scanned by checkFaultEvent: offsets 0 (today) up to 6.
     */
    private static final int ONE_WEEK = 7;

    private static final int INIT_SIZE = 10;

    private static final int TWO_DAY = 2;

    private static final int CONSTANT_ZERO = 0;

    /**
     * Exclusive upper bound on in-range events per call for one day to count as satisfied in
     * checkDaySatisfied.
     */
    private static final double ONE_DAY_RATIO = 0.2;

    /**
     * Exclusive upper bound on satisfied days over call days for checkWeekSatisfied to report a
     * fault.
     */
    private static final double MIN_DAY_RATIO = 0.43;

    /**
     * Value Cursor.getColumnIndex returns when the named column is absent.
     */
    private static final int COLUMN_INDEX_VERIFY = -1;

    /**
     * Decimal places kept when either ratio is divided, rounding half up.
     */
    private static final int VALID_NUM = 2;

    /**
     * How many days back both the hiview event query and the Call table query reach.
     */
    private static final int MONITOR_DAYS = 6;

    private static final String LINE = "-";

    private static final String TIME_STAMP = "TimeStamp";

    private static final String HIFI_BSD_DETECT_MIC_STEM_STRU = "HIFI_BSD_DETECT_MIC_STEM_STRU";
    private static final String HIFI_BSD3_0_HISIPARA = "HIFI_BSD3_0_HISIPARA";
    private static final int EVENT_ID = 904200012;

    /**
     * The TimeStamp argument is a yyyyMMddHH string, so the >= filter compares text; with a fixed
     * width this follows time order.
     */
    private static final String QUERY_CALL_AUDIO_TIME_BEAN = "select * from Call where TimeStamp >= ? order by " +
            "TimeStamp Desc";

    private static final String CALL_AUDIO_FAULT_ID = "816003016";

    private static final String CALL_AUDIO_ADV_ID = "516003016";

    private Context mContext;

    /**
     * Offsets in days before today that had at least one call, appended in ascending order by
     * getOneDayCallList and then read back in checkFaultEvent.
     */
    private List<Integer> mValidDayList = new ArrayList<>(INIT_SIZE);

    /**
     * Parsed audio events from the hiview log; set by checkDataBeanList.
     */
    private ArrayList<CallAudioParameterBean> mCallAudioParameterBeanList;

    /**
     * One entry per Call row since the monitor start; set by checkDataBeanList.
     */
    private ArrayList<CallAudioTimeBean> mCallAudioTimeBeanList;

    /**
     * Time zone for day boundaries; checkDataBeanList replaces this default with
     * DateUtil.getTimeZone() before any day is split.
     */
    private String mGmt = "GMT+8";
    private int mDetectFlag;

    private String mModuleName;

    public CallAudioDetection(Context context, int detectFlag, String moduleName) {
        mContext = context;
        mDetectFlag = detectFlag;
        mModuleName = moduleName;
    }

    /**
     * Returns -1 when either source is empty, -4 when checkFaultEvent holds, else 0, and stores
     * the same code for mModuleName in the saver chosen by mDetectFlag. checkDataBeanList must run
     * first because it fills the lists and time zone that checkFaultEvent reads.
     */
    public int startCheck() {
        int detectResult = 0;
        boolean checkBeanListOk = checkDataBeanList();
        if (!checkBeanListOk) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModuleName, -1);
            return -1;
        }

        if (checkFaultEvent()) {
            detectResult = -4;
            // saveFailResult adds the fault item before writing -4 as the item result.
            saveFailResult();
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModuleName, 0);
        }
        Log.i(TAG, "detectResult:" + detectResult);
        return detectResult;
    }

    private void saveFailResult() {
        // Fault id, advice id and level 4 travel together in one ResultItem filed under
        // mModuleName.
        ResultItem item = new ResultItem(CALL_AUDIO_FAULT_ID);
        item.setAdviceId(CALL_AUDIO_ADV_ID);
        item.setLevel(4);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModuleName, item);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModuleName, -4);
    }

    private boolean checkDataBeanList() {
        mGmt = DateUtil.getTimeZone();
        // Events are loaded first; an empty list returns here and the Call table is never opened.
        mCallAudioParameterBeanList = getFaultEventFromHiview();
        if (mCallAudioParameterBeanList.size() == CONSTANT_ZERO) {
            Log.e(TAG, "LOG.DB IS NULL");
            return false;
        }

        mCallAudioTimeBeanList = getHwRepairHelperDb();
        if (mCallAudioTimeBeanList.size() == CONSTANT_ZERO) {
            Log.e(TAG, "HWD.DB IS NULL");
            return false;
        }
        return true;
    }

    /**
     * Example: calls on 5 of the 7 days with 2 of those days passing otherDayCheck gives 2/5 =
     * 0.40, under 0.43, so true. Fewer than two call days, or no satisfied day, returns false
     * before any ratio is taken.
     */
    private boolean checkFaultEvent() {
        int validDays = 0;
        int satisfiedDay = 0;
        boolean satisfiedWeek;
        for (int i = 0; i < ONE_WEEK; i++) {
            boolean validDay = getOneDayCallList(i, mCallAudioTimeBeanList);
            if (validDay) {
                validDays++;
            }
        }

        // With fewer than two call days the week is not judged at all.
        if (validDays < TWO_DAY) {
            return false;
        }

        if (mValidDayList.size() == CONSTANT_ZERO) {
            return false;
        }

        for (Integer day : mValidDayList) {
            boolean daySatisfied = otherDayCheck(day, mCallAudioParameterBeanList, mCallAudioTimeBeanList);
            if (daySatisfied) {
                satisfiedDay++;
            }
        }

        if (satisfiedDay == CONSTANT_ZERO) {
            return false;
        }

        satisfiedWeek = checkWeekSatisfied(satisfiedDay, validDays);
        return satisfiedWeek;
    }

    /**
     * Example: 3 satisfied days of 6 call days gives 0.50, not under 0.43, so false. validDays is
     * at least two when called from checkFaultEvent, so the zero-divisor catch is not reached from
     * there.
     */
    private boolean checkWeekSatisfied(int satisfiedDay, int validDays) {
        try {
            BigDecimal firstdb = new BigDecimal(satisfiedDay);
            BigDecimal sizebd = new BigDecimal(validDays);
            BigDecimal result = firstdb.divide(sizebd, VALID_NUM, BigDecimal.ROUND_HALF_UP);
            // new BigDecimal(double) takes the exact binary value of the double, not the decimal
            // literal as written.
            BigDecimal rate = new BigDecimal(MIN_DAY_RATIO);
            if (result.compareTo(rate) < 0) {
                return true;
            }
        } catch (ArithmeticException arithmetic) {
            Log.e(TAG, "sizebd is zero");
        } catch (IllegalArgumentException illegalargument) {
            Log.e(TAG, "roundingMode is not valid rounding mode");
        }
        return false;
    }

    /**
     * Builds the calendar day lying howManyDaysAgo before today in mGmt and reports whether any
     * call time falls in it; on true the offset is also appended to mValidDayList, a side effect
     * checkFaultEvent relies on.
     */
    private boolean getOneDayCallList(int howManyDaysAgo, ArrayList<CallAudioTimeBean> callXmlBeanList) {
        long startDate;
        if (howManyDaysAgo == 0) {
            startDate = System.currentTimeMillis();
        } else {
            startDate = DateUtil.dateToStamp(DateUtil.getPastDate(howManyDaysAgo));
        }
        // A conversion result of zero or below falls back to now, so today is checked in place of
        // the requested day.
        if (startDate <= 0) {
            Log.e(TAG, "getOneDayCallList dateToStamp error");
            startDate = System.currentTimeMillis();
        }
        long start = DateUtil.getDailyStartTime(startDate, mGmt);
        long end = DateUtil.getDailyEndTime(startDate, mGmt);
        ArrayList<CallAudioTimeBean> onedaycallist = selectOneDayCallList(callXmlBeanList, start, end);
        if (onedaycallist.size() == CONSTANT_ZERO) {
            return false;
        }
        mValidDayList.add(howManyDaysAgo);
        return true;
    }

    /**
     * Keeps events with start <= time < end; the end bound is exclusive here, unlike
     * selectOneDayCallList.
     */
    private ArrayList<CallAudioParameterBean> selectOneDayLogList(ArrayList<CallAudioParameterBean>
                                                                          callAudioXmlBeanList, long start,
                                                                  long end) {
        ArrayList<CallAudioParameterBean> list = new ArrayList<>(INIT_SIZE);
        for (CallAudioParameterBean bean : callAudioXmlBeanList) {
            long time = bean.getTime();
            Log.i(TAG, "selectOneDayLogList time:" + time);
            if (start <= time && time < end) {
                list.add(bean);
            }
        }
        Log.i(TAG, "selectOneDayLogList list:" + list.size());
        return list;
    }

    /**
     * Keeps calls with start <= time <= end, both bounds inclusive.
     */
    private ArrayList<CallAudioTimeBean> selectOneDayCallList(ArrayList<CallAudioTimeBean> callXmlBeanList,
                                                              long start, long end) {
        ArrayList<CallAudioTimeBean> list = new ArrayList<>(INIT_SIZE);
        for (CallAudioTimeBean bean : callXmlBeanList) {
            long time = bean.getTime();
            Log.i(TAG, "selectOneDayCallList time" + time);
            if (start <= time && time <= end) {
                list.add(bean);
            }
        }
        Log.i(TAG, "selectOneDayCallList list" + list.size());
        return list;
    }

    /**
     * Builds the day window the same way as getOneDayCallList; the day is satisfied only when it
     * holds both events and calls and checkDaySatisfied agrees.
     */
    private boolean otherDayCheck(int day, ArrayList<CallAudioParameterBean> callAudioXmlBeanList,
                                  ArrayList<CallAudioTimeBean> callXmlBeanList) {
        long startDate;
        if (day == 0) {
            startDate = System.currentTimeMillis();
        } else {
            startDate = DateUtil.dateToStamp(DateUtil.getPastDate(day));
        }
        if (startDate <= 0) {
            Log.e(TAG, "otherDayCheck dateToStamp error");
            startDate = System.currentTimeMillis();
        }
        long start = DateUtil.getDailyStartTime(startDate, mGmt);
        long end = DateUtil.getDailyEndTime(startDate, mGmt);

        ArrayList<CallAudioParameterBean> onedaylist = selectOneDayLogList(callAudioXmlBeanList,
                start, end);

        ArrayList<CallAudioTimeBean> onedaycallist = selectOneDayCallList(callXmlBeanList, start, end);

        if (onedaylist.size() == CONSTANT_ZERO || onedaycallist.size() == CONSTANT_ZERO) {
            return false;
        }

        return checkDaySatisfied(onedaylist, onedaycallist);
    }

    /**
     * Counts events with at least one positive counter and every counter within 0 to 300, then
     * divides by the day's call count to two decimals. Example: 1 such event and 6 calls gives
     * 0.17, under 0.2, so true; 2 events and 6 calls gives 0.33, so false. No such event returns
     * false.
     */
    private boolean checkDaySatisfied(ArrayList<CallAudioParameterBean> onedaylist, ArrayList<CallAudioTimeBean>
            onedaycallist) {
        // Keeps the divisor below non-zero; otherDayCheck already rejects an empty call list
        // before calling.
        if (onedaycallist.size() == CONSTANT_ZERO) {
            return false;
        }
        int validDays = 0;
        for (CallAudioParameterBean bean : onedaylist) {
            boolean beanOk = CallAudioParameterBean.checkParameterOverZero(bean);
            if (beanOk) {
                Log.i(TAG, "checkDaySatisfied is true");
                boolean unsatisfied = CallAudioParameterBean.checkParameterBeanThreshold(bean);
                if (unsatisfied) {
                    validDays++;
                }
            } else {
                Log.i(TAG, "checkDaySatisfied is flase");
            }
        }

        if (validDays == CONSTANT_ZERO) {
            return false;
        }

        try {
            BigDecimal firstNumBd = new BigDecimal(validDays);
            BigDecimal sizeBd = new BigDecimal(onedaycallist.size());
            BigDecimal result = firstNumBd.divide(sizeBd, VALID_NUM, BigDecimal.ROUND_HALF_UP);
            BigDecimal rate = new BigDecimal(ONE_DAY_RATIO);
            Log.i(TAG, "firstnumbd :" + firstNumBd + "sizebd:" + sizeBd + "result:" + result + "rate:" +
                    rate);
            if (result.compareTo(rate) < 0) {
                return true;
            }
        } catch (ArithmeticException arithmetic) {
            Log.e(TAG, "sizebd is zero");
        } catch (IllegalArgumentException illegalargument) {
            Log.e(TAG, "roundingMode is not valid rounding mode");
        }
        return false;
    }

    /**
     * Reads every Call row whose TimeStamp is at or after the value DateUtil.getDaysAgoStart gives
     * for MONITOR_DAYS; a missing database, table or cursor yields an empty list, which
     * checkDataBeanList treats as no data.
     */
    private ArrayList<CallAudioTimeBean> getHwRepairHelperDb() {
        DbUtil dbUtil = ChrUtil.openHwRepairHelperDb();
        ArrayList<CallAudioTimeBean> callAudioTimeBeanList = new ArrayList<>(INIT_SIZE);
        if (dbUtil == null) {
            Log.e(TAG, "hwRepairHelperDb is null");
            return callAudioTimeBeanList;
        }

        boolean isExist = dbUtil.isExistsTable("Call");
        if (!isExist) {
            Log.e(TAG, "Table Call doesnot exist!");
            return callAudioTimeBeanList;
        }

        String startTimeStamp = DateUtil.getDaysAgoStart(MONITOR_DAYS, "yyyyMMddHH");
        Log.i(TAG, "startTimeStamp" + startTimeStamp);
        Cursor cursor = dbUtil.query(QUERY_CALL_AUDIO_TIME_BEAN, new String[]{startTimeStamp});

        if (cursor == null) {
            Log.e(TAG, "read null from Cursor!");
            return callAudioTimeBeanList;
        }
        while (cursor.moveToNext()) {
            CallAudioTimeBean callAudioTimeBean;
            callAudioTimeBean = new CallAudioTimeBean();
            // A row is added only when the TimeStamp column exists; otherwise the loop moves past
            // it without adding.
            if (cursor.getColumnIndex(TIME_STAMP) != COLUMN_INDEX_VERIFY) {
                callAudioTimeBean.setTime(callTimeChangeLong(cursor.getString(cursor.getColumnIndex(TIME_STAMP))));
                callAudioTimeBeanList.add(callAudioTimeBean);
            }
        }
        // The early returns above all happen before the query, so no cursor is left open on those
        // paths.
        cursor.close();

        Log.i(TAG, "CallAudioTimeBeanList size:" + callAudioTimeBeanList.size());
        return callAudioTimeBeanList;
    }

    // Drops the trailing hour digits and turns yyyyMMdd into yyyy-MM-dd before parsing.
    private long callTimeChangeLong(String time) {
        // Values of two characters or fewer hold no date part and map to 0, which falls outside
        // every recent day window.
        if (time.length() <= TWO_DIGIT) {
            return 0;
        }
        // Example: 1234567890 becomes 12345678, then 1234-5678 after the first insert and
        // 1234-56-78 after the second.
        String timeSub = time.substring(0, time.length() - TWO_DIGIT);
        StringBuilder date = new StringBuilder(timeSub);
        date.insert(FOUR_DIGIT, LINE);
        date.insert(SEVEN_DIGIT, LINE);
        long res = DateUtil.dateToStamp(date.toString());
        // A failed parse falls back to now, so that call counts toward today.
        if (res <= 0) {
            Log.e(TAG, "callTimeChangeLong dateToStamp error");
            res = System.currentTimeMillis();
        }
        return res;
    }

    /**
     * Collects events with EVENT_ID from the last MONITOR_DAYS days; each event's parameters hold
     * a JSON object stored as a string under HIFI_BSD3_0_HISIPARA, which in turn holds the
     * microphone counters as a string under HIFI_BSD_DETECT_MIC_STEM_STRU, so both levels are
     * parsed in turn.
     */
    private ArrayList<CallAudioParameterBean> getFaultEventFromHiview() {
        ArrayList<CallAudioParameterBean> callAudioParameterList = new ArrayList<>(INIT_SIZE);
        List<Event> eventList = ObtainEvent.getEventListAll(mContext, EVENT_ID, MONITOR_DAYS);

        if (NullUtil.isNull(eventList)) {
            Log.e(TAG, "eventList null error");
            return callAudioParameterList;
        }
        Log.i(TAG, "eventList" + eventList.size());
        for (Event event : eventList) {
            JSONObject params = event.getParamJson().orElse(null);
            // Events without parameter JSON are skipped rather than added as empty beans.
            if (params == null) {
                Log.e(TAG, "json param error");
                continue;
            }
            try {
                JSONObject total = new JSONObject(params.getString(HIFI_BSD3_0_HISIPARA));
                JSONObject parameter = new JSONObject(total.getString(HIFI_BSD_DETECT_MIC_STEM_STRU));
                callAudioParameterList.add(CallAudioParameterBean.integrateBean(parameter, event));
            } catch (JSONException e) {
                Log.e(TAG, "JSONObject parse error");
            }
        }
        Log.i(TAG, "callAudioParameterList size:" + callAudioParameterList.size());
        return callAudioParameterList;
    }
}
