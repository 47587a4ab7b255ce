/*
 * Reads call records from the last seven days (today and the six before it) out of the Call table
 * and tallies them per SIM slot, per day and per hour. The counts cover CS and IMS calls,
 * failures, network-caused failures and drops. callChart runs the query newest first, reads each
 * row with getRowValue, and buckets it through getChartInfo, callFailCount and setCallTypeNum into
 * mChartInfoMapMap. That map is shared state: slot, then day key, then a ResultInfo that holds its
 * own hour map. After all rows are read, saveChartInfo turns each slot's days into a bar chart of
 * daily success ratios, with an hourly sub-chart and a text detail per day, and passes it to the
 * result saver chosen by the detect flag. Nothing here clears mChartInfoMapMap, so a second
 * callChart on the same instance adds to the earlier counts.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.telephony.HwTelephonyManager;
import android.telephony.MSimTelephonyManager;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.ChrCauseSet;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtChartOther.ChartItem;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SortHashMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;

public class ChrCallChart {
    private static final String TAG = "ChrCallChart";
    private static final String QUERY_DATABASE_TABLE_CALL = "Call";
    private static final String SIM_INDEX = "SIM_Index";
    private static final String DISCONNECT_CAUSE = "DisconnectCause";
    private static final String CALL_TYPE = "CallType";
    private static final String TIME_STAMP = "TimeStamp";

    private static final String CS_CALL = "CS";
    private static final String IMS_CALL = "IMS";

    /**
     * Sentinel returned by the success-ratio getters when there were no calls of that kind; bars
     * are skipped when they see it.
     */
    private static final int INVALUE = -1;
    private static final int SLOT_INDEX_0 = 0;
    private static final int SLOT_INDEX_1 = 1;
    /**
     * Added to a 0-based slot index to give the 1-based number shown in the chart label.
     */
    private static final int SLOT_ID_DIFF = 1;
    /**
     * Data levels passed with each bar, keeping CS bars and VoLTE bars apart.
     */
    private static final int VOLTE_CALL_PASS_DATA_LVL = 1;
    private static final int CS_CALL_PASS_DATA_LVL = 0;

    /**
     * The hourly sub-chart looks up hour keys "01" to "24" only, so only rows whose timestamp
     * holds exactly those two characters after the 8-character date appear there.
     */
    private static final int DISPLAY_TIMES = 24;
    private static final int NUM_ONEHUNDRED = 100;
    private static final int SUB_NUM_MAX = 2;

    private static final String DDT_TYPE_VALUE_BAR_CHART = "bar_chart";
    private static final String DDT_TIPS_VALUE_TRUE = "true";
    private static final int TITLE_TYPE_CHART_CALL = 1;
    private static final String DATE_FORMATE_STR = "yyyyMMdd";

    /**
     * 2 when the telephony manager reports exactly two phones, otherwise 1; it bounds which slot
     * maps are built and saved.
     */
    private int mSlotNum = 0;
    private Context mContext = null;

    private int mDetectFlag;

    private ChrCauseSet mCallCuaseSet = null;

    /**
     * yyyyMMdd string for six days ago. Fixed-width digits let it be compared as a plain string
     * against the first eight characters of a row timestamp.
     */
    private String mStartTime = "";

    /**
     * Each value is an index into the nine-slot count arrays of ResultInfo, and also the index of
     * its match string in mCallTypeStrs.
     */
    private enum CallTypeEnum {
        MO_CALL(0),
        MO_FAIL(1),
        MT_CALL(2),
        MT_FAIL(3),
        CALL_DROP(4),
        CALL_DROP_FAIL(5),
        MO_NETFAIL(6),
        MT_NETFAIL(7),
        CALL_NETDROP(8);
        private final int callTypeValue;

        CallTypeEnum(int callTypeValue) {
            this.callTypeValue = callTypeValue;
        }

        private int getCallTypeValue() {
            return callTypeValue;
        }
    }

    /**
     * Slot index, then yyyyMMdd day key, then that day's counters; filled lazily by
     * getIndexResultMap.
     */
    private Map<Integer, Map<String, ResultInfo>> mChartInfoMapMap = new HashMap<>();

    // mCallTypeStrs and CallTypeEnum must match
    private String[] mCallTypeStrs = {
        "MO_CALL", "MO_FAIL", "MT_CALL", "MT_FAIL", "CALLDROP", "CALLDROP_FAIL", "MONETFAIL",
        "MTNETFAIL", "CALLNETDROP"
    };

    public ChrCallChart(int detectFlag) {
        mDetectFlag = detectFlag;
        mCallCuaseSet = ChrCauseSet.getInstance();
        // Six days ago plus today gives up to seven day buckets, which matches the seven-bar cap
        // in saveChartInfo.
        mStartTime = DateUtil.getDaysAgo(6, DATE_FORMATE_STR);
        mSlotNum = MSimTelephonyManager.getDefault().getPhoneCount() == SUB_NUM_MAX ? 2 : 1;
    }

    /**
     * Returns true on every path, including a missing context, database, table or cursor, and
     * after an SQLException. The return value therefore carries no success information.
     */
    public boolean callChart(Context context, DbUtil dbUtil) {
        mContext = context;

        if (mContext == null || dbUtil == null || !dbUtil.isExistsTable(QUERY_DATABASE_TABLE_CALL)) {
            Log.d(TAG, "Instance is null or table Call does not exist!");
            return true;
        }
        Cursor cursor = null;
        try {
            // TimeStamp is compared with the bare date string, so rows from the start day onward
            // pass. getChartInfo repeats the check in Java on the first eight characters.
            String sql = "select * from "
                + QUERY_DATABASE_TABLE_CALL
                + " where "
                + TIME_STAMP
                + " >= ? "
                + "order by "
                + TIME_STAMP
                + " Desc";
            cursor = dbUtil.query(sql, new String[] {mStartTime});
            if (cursor != null) {
                // A new RowValue per row keeps fields from an earlier row from leaking into one
                // whose read fails.
                while (cursor.moveToNext()) {
                    RowValue data = new RowValue();
                    if (getRowValue(data, cursor).isPresent()) {
                        getChartInfo(data);
                    }
                }
            } else {
                Log.d(TAG, "read null from Cursor!");
                return true;
            }
        } catch (SQLException e) {
            Log.e(TAG, "SQL exception !");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Only slots 0 to mSlotNum-1 are saved; a slot with no rows logs and produces no chart.
        for (int i = 0; i < mSlotNum; i++) {
            saveChartInfo(i);
        }
        return true;
    }

    /**
     * Builds one parent chart for a slot. It holds a CS bar series and a VoLTE bar series over up
     * to seven days, plus a per-day detail text and an hourly sub-chart per day, and hands it to
     * the saver.
     */
    private void saveChartInfo(int slotAtIndex) {
        Optional<Map<String, ResultInfo>> indexResultMap = getIndexResultMap(slotAtIndex);
        if (!indexResultMap.isPresent() || indexResultMap.get().isEmpty()) {
            Log.i(TAG, "saveChartInfo data is empty.");
            return;
        }
        // The iteration order comes from SortHashMap with false. The first entry visited gets the
        // highest x position and each later one a position lower: with three days the positions
        // are 3, 2, 1.
        Map<String, ResultInfo> dataList = SortHashMap.sortMapByKey(indexResultMap.get(), false);
        DdtChartOther mDDTChartBean = new DdtChartOther("ItemParent");
        // Chart id is "SIM_" plus the 1-based slot from getSlotIdForCallTable, so with default 4G
        // slot 0, slot 1 becomes "SIM_2".
        mDDTChartBean.setCommonData(
            "SIM_" + getSlotIdForCallTable(slotAtIndex),
            mContext.getString(R.string.call_chart_titile),
            mContext.getString(R.string.date),
            mContext.getString(R.string.success_ratio),
            TITLE_TYPE_CHART_CALL);
        mDDTChartBean.setData(
            "subTitle",
            mContext.getString(R.string.call_show_detail));

        ChartItem mCsItem = getChartItem(mContext.getString(R.string.cs_call_success_ratio));
        ChartItem mPsItem = getChartItem(mContext.getString(R.string.volte_call_success_ratio));

        // at most seven days are shown
        int endItem = 7;
        if (endItem > dataList.size()) {
            endItem = dataList.size();
        }
        for (Entry<String, ResultInfo> entry : dataList.entrySet()) {
            // Stops after endItem reaches 0, so no more than seven days (or the map size if
            // smaller) are charted.
            if (endItem < 1) {
                break;
            }
            String time = entry.getKey();
            ResultInfo dayResult = dataList.get(time);
            if (dayResult == null) {
                continue;
            }
            String dayResultFormat = ChrUtil.format(time);
            mDDTChartBean.addCommonxLabel(endItem, dayResultFormat);
            // A day with no CS calls still gets its x label but no CS bar; the same holds for IMS
            // below.
            if (dayResult.getCsCallSucRat() != INVALUE) {
                mCsItem.addItemData(
                    endItem,
                    dayResultFormat,
                    CS_CALL_PASS_DATA_LVL,
                    dayResult.getCsCallSucRat() + "");
            }

            if (dayResult.getImsCallSucRat() != INVALUE) {
                mPsItem.addItemData(
                    endItem,
                    dayResultFormat,
                    VOLTE_CALL_PASS_DATA_LVL,
                    dayResult.getImsCallSucRat() + "");
            }

            chartItemSetData(dayResult, mDDTChartBean, dayResultFormat);
            endItem--;
        }
        mDDTChartBean.addItemDataList(mCsItem);
        mDDTChartBean.addItemDataList(mPsItem);
        // The saver instance is chosen by mDetectFlag and the module name by getCallDetectModule.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
            .addChart(getCallDetectModule(), mDDTChartBean);
    }

    private String getCallDetectModule() {
        // Flag 1 files the chart under "communication"; any other flag files it under "CallTest".
        return mDetectFlag != 1
            ? "CallTest"
            : "communication";
    }

    /**
     * Turns a 0-based slot index into the 1-based label. When the default 4G slot is 0 it just
     * adds 1 (0→1, 1→2). Otherwise the labels swap: slot 0→2, and any other slot→1.
     */
    private int getSlotIdForCallTable(int slotId) {
        int mCallMain4GSlotId = HwTelephonyManager.getDefault().getDefault4GSlotId();
        if (mCallMain4GSlotId == SLOT_INDEX_0) {
            return slotId + SLOT_ID_DIFF;
        } else {
            return slotId == SLOT_INDEX_0 ? SLOT_INDEX_1 + SLOT_ID_DIFF : SLOT_INDEX_0 + SLOT_ID_DIFF;
        }
    }

    /**
     * Appends CS lines only when the day had CS calls: the total first, then each nonzero failure
     * count. Each failure line is followed by its network-caused share, which reuses the same
     * call_fail_network_reason text for MO, MT and drop.
     */
    private void addCsCallDetail(ResultInfo dayResult, StringBuffer detail) {
        if (dayResult.getCsCallTotalNum() > 0) {
            detail
                .append(
                    mContext.getString(R.string.cs_call_times, dayResult.getCsCallTotalNum())
                        + System.lineSeparator());
            if (dayResult.getCsMoFailNum() > 0) {
                detail
                    .append(
                        mContext.getString(R.string.mo_call_fail_times, dayResult.getCsMoFailNum())
                            + System.lineSeparator());
            }
            if (dayResult.getCsMoNetFailNum() > 0) {
                detail
                    .append(
                        mContext.getString(
                                R.string.call_fail_network_reason, dayResult.getCsMoNetFailNum())
                            + System.lineSeparator());
            }
            if (dayResult.getCsMtFailNum() > 0) {
                detail
                    .append(
                        mContext.getString(R.string.mt_call_fail_times, dayResult.getCsMtFailNum())
                            + System.lineSeparator());
            }
            if (dayResult.getCsMtNetFailNum() > 0) {
                detail
                    .append(
                        mContext.getString(
                                R.string.call_fail_network_reason, dayResult.getCsMtNetFailNum())
                            + System.lineSeparator());
            }
            // This count is the CALL_DROP_FAIL slot, so drops whose cause is imperceptible are
            // left out of this line, though they are in the total.
            if (dayResult.getCsCallDropNum() > 0) {
                detail
                    .append(
                        mContext.getString(R.string.call_drop_times, dayResult.getCsCallDropNum())
                            + System.lineSeparator());
            }
            if (dayResult.getCsCallNetDropNum() > 0) {
                detail
                    .append(
                        mContext.getString(
                                R.string.call_fail_network_reason, dayResult.getCsCallNetDropNum())
                            + System.lineSeparator());
            }
        }
    }

    /**
     * Same layout as addCsCallDetail but reads the IMS counters, under the VoLTE heading.
     */
    private void addPsCallDetail(ResultInfo dayResult, StringBuffer detail) {
        if (dayResult.getImsCallTotalNum() > 0) {
            detail
                .append(
                    mContext.getString(R.string.volte_call_times, dayResult.getImsCallTotalNum())
                        + System.lineSeparator());
            if (dayResult.getImsMoFailNum() > 0) {
                detail
                    .append(
                        mContext.getString(R.string.mo_call_fail_times, dayResult.getImsMoFailNum())
                            + System.lineSeparator());
            }
            if (dayResult.getImsMoNetFailNum() > 0) {
                detail
                    .append(
                        mContext.getString(
                                R.string.call_fail_network_reason, dayResult.getImsMoNetFailNum())
                            + System.lineSeparator());
            }
            if (dayResult.getImsMtFailNum() > 0) {
                detail
                    .append(
                        mContext.getString(R.string.mt_call_fail_times, dayResult.getImsMtFailNum())
                            + System.lineSeparator());
            }
            if (dayResult.getImsMtNetFailNum() > 0) {
                detail
                    .append(
                        mContext.getString(
                                R.string.call_fail_network_reason, dayResult.getImsMtNetFailNum())
                            + System.lineSeparator());
            }
            if (dayResult.getImsCallDropNum() > 0) {
                detail
                    .append(
                        mContext.getString(R.string.call_drop_times, dayResult.getImsCallDropNum())
                            + System.lineSeparator());
            }
            if (dayResult.getImsCallNetDropNum() > 0) {
                detail
                    .append(
                        mContext.getString(
                                R.string.call_fail_network_reason, dayResult.getImsCallNetDropNum())
                            + System.lineSeparator());
            }
        }
    }

    /**
     * The detail text opens with the day header, then CS lines, then VoLTE lines. It is stored as
     * an info item whose id is the formatted day, which ties it to that day's x label.
     */
    private void setCallDetail(ResultInfo dayResult, DdtChartOther chartBean, String day) {
        StringBuffer detail =
            new StringBuffer(
                mContext.getString(R.string.call_day_statatic_info, day) + System.lineSeparator());
        addCsCallDetail(dayResult, detail);
        addPsCallDetail(dayResult, detail);
        ChartItem item = new ChartItem();
        item.setData("id", day).setData("data", detail.toString());
        chartBean.addInfoList(item);
    }

    private void chartItemSetData(ResultInfo dayResult, DdtChartOther chartBean, String day) {
        setCallDetail(dayResult, chartBean, day);
        // Only the day-level ResultInfo has entries in mSelfInfoMap; they are its hour buckets.
        Optional<DdtChartOther> subInfoChart = getSubInfoChart(day, dayResult.mSelfInfoMap);
        if (subInfoChart.isPresent()) {
            chartBean.addSubChart(subInfoChart.get());
        }
    }

    /**
     * Builds the hourly chart for one day. It returns empty when no hour had a CS or IMS ratio, so
     * a day with only non-matching hour keys adds no sub-chart.
     */
    private Optional<DdtChartOther> getSubInfoChart(String time, Map<String, ResultInfo> subMap) {
        DdtChartOther mDDTChartBean = new DdtChartOther("ItemChild");
        mDDTChartBean.setCommonData(
            time,
            mContext.getString(R.string.child_call_chart_titile, time),
            mContext.getString(R.string.time),
            mContext.getString(R.string.success_ratio),
            TITLE_TYPE_CHART_CALL);
        ChartItem mCsItem = getChartItem(mContext.getString(R.string.cs_call_success_ratio));
        ChartItem mPsItem = getChartItem(mContext.getString(R.string.volte_call_success_ratio));
        // Hours are formatted as two digits with Locale.ROOT, so "01" matches the hour key
        // regardless of device locale.
        for (int i = 1; i <= DISPLAY_TIMES; i++) {
            String key = String.format(Locale.ROOT, "%02d", i);
            ResultInfo result = subMap.get(key);
            if (result != null) {
                mDDTChartBean.addCommonxLabel(Integer.toString(i), Integer.toString(i));
                if (result.getCsCallSucRat() != INVALUE) {
                    mCsItem.addItemData(
                        i,
                        Integer.toString(i),
                        CS_CALL_PASS_DATA_LVL,
                        result.getCsCallSucRat() + "");
                }

                if (result.getImsCallSucRat() != INVALUE) {
                    mPsItem.addItemData(
                        i,
                        Integer.toString(i),
                        VOLTE_CALL_PASS_DATA_LVL,
                        result.getImsCallSucRat() + "");
                }
            }
        }
        // Both series are added even if only one has bars, keeping the CS/VoLTE pair together as
        // in the parent chart.
        if (mCsItem.hasData() || mPsItem.hasData()) {
            mDDTChartBean.addItemDataList(mCsItem);
            mDDTChartBean.addItemDataList(mPsItem);
            return Optional.of(mDDTChartBean);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Returns the day map for a slot and creates and stores an empty one on first use. Indexes at
     * or above mSlotNum give empty, so rows from an unexpected SIM index are dropped. A negative
     * index is not rejected here, but saveChartInfo only reads slots 0 to mSlotNum-1.
     */
    private Optional<Map<String, ResultInfo>> getIndexResultMap(int index) {
        if (index >= mSlotNum) {
            return Optional.empty();
        }

        if (mChartInfoMapMap.containsKey(index)) {
            return Optional.of(mChartInfoMapMap.get(index));
        }

        Map<String, ResultInfo> indexResultMap = new HashMap<>();
        mChartInfoMapMap.put(index, indexResultMap);
        return Optional.of(indexResultMap);
    }

    /**
     * Every series is a bar chart with tips enabled; only the legend text differs.
     */
    private ChartItem getChartItem(String legend) {
        ChartItem item = new ChartItem();
        item.setData("legend", legend)
            .setData("type", DDT_TYPE_VALUE_BAR_CHART)
            .setData("tips", DDT_TIPS_VALUE_TRUE);
        return item;
    }

    /**
     * Adds one row to both its day bucket and its hour bucket. The day totals therefore equal the
     * sum of that day's hour buckets.
     */
    private void getChartInfo(RowValue data) {
        if (NullUtil.isNull(data.mCallType) || NullUtil.isNull(data.mTimeStamp)) {
            return;
        }

        // At least eight characters are needed to cut the yyyyMMdd day key; shorter timestamps are
        // skipped.
        if (data.mTimeStamp.length() < 8) {
            return;
        }

        String dataBaseTime = data.mTimeStamp.substring(0, 8);
        // String comparison works because both sides are eight fixed-width digits; days before the
        // start day are ignored.
        if (dataBaseTime.compareTo(mStartTime) < 0) {
            return;
        }
        // Rows whose SIM index is outside the slot count are dropped here.
        Optional<Map<String, ResultInfo>> indexResultMap = getIndexResultMap(data.mSimIndex);
        if (!indexResultMap.isPresent()) {
            return;
        }
        Map<String, ResultInfo> resultMap = indexResultMap.get();

        ResultInfo day;
        if (resultMap.containsKey(dataBaseTime)) {
            day = resultMap.get(dataBaseTime);
        } else {
            day = new ResultInfo();
        }
        callFailCount(data, day);

        // Everything after the date is the hour key; with an exactly 10-character timestamp this
        // is the two-digit hour the sub-chart looks up.
        String dataBaseTimeZn = data.mTimeStamp.substring(8);
        ResultInfo dayZn;
        if (day.mSelfInfoMap.containsKey(dataBaseTimeZn)) {
            dayZn = day.mSelfInfoMap.get(dataBaseTimeZn);
        } else {
            dayZn = new ResultInfo();
        }
        callFailCount(data, dayZn);
        // Both puts are needed because a new ResultInfo is created when the key is missing;
        // without them the counts for a new day or hour would be lost.
        day.mSelfInfoMap.put(dataBaseTimeZn, dayZn);
        resultMap.put(dataBaseTime, day);
    }

    /**
     * The text before the first "_" in the call type picks the CS or IMS counter array,
     * case-insensitively. Any other prefix is logged and counts nothing.
     */
    private void callFailCount(RowValue data, ResultInfo result) {
        String[] info = data.mCallType.split("_");
        String callType = info[0];
        if (CS_CALL.equalsIgnoreCase(callType)) {
            setCallTypeNum(data, result.mCsNums);
        } else if (IMS_CALL.equalsIgnoreCase(callType)) {
            setCallTypeNum(data, result.mImsNums);
        } else {
            Log.d(TAG, "no match");
        }
    }

    /**
     * Increments the counters for one row. MO_FAIL and MT_FAIL have no break and fall through, so
     * a failed call is also counted in MO_CALL or MT_CALL and stays in the total. For example, a
     * perceptible MO_FAIL with a network cause adds one each to MO_FAIL, MO_NETFAIL and MO_CALL,
     * while an imperceptible one adds only to MO_CALL.
     */
    private void setCallTypeNum(RowValue data, int[] nums) {
        CallTypeEnum callTypeEnum = getCallType(data.mCallType);
        if (callTypeEnum == null) {
            return;
        }
        switch (callTypeEnum) {
            case MO_FAIL:
                if (!mCallCuaseSet.isImperceptibleCallIssue(data.mDisconnectCause)) {
                    nums[CallTypeEnum.MO_FAIL.getCallTypeValue()] += 1;
                    if (mCallCuaseSet.isNetCallIssue(data.mDisconnectCause)) {
                        nums[CallTypeEnum.MO_NETFAIL.getCallTypeValue()] += 1;
                    }
                }
            // Reached directly for a plain MO call and by fall-through from MO_FAIL.
            case MO_CALL:
                nums[CallTypeEnum.MO_CALL.getCallTypeValue()] += 1;
                break;
            case MT_FAIL:
                if (!mCallCuaseSet.isImperceptibleCallIssue(data.mDisconnectCause)) {
                    nums[CallTypeEnum.MT_FAIL.getCallTypeValue()] += 1;
                    if (mCallCuaseSet.isNetCallIssue(data.mDisconnectCause)) {
                        nums[CallTypeEnum.MT_NETFAIL.getCallTypeValue()] += 1;
                    }
                }
            case MT_CALL:
                nums[CallTypeEnum.MT_CALL.getCallTypeValue()] += 1;
                break;
            // Drops count in CALL_DROP every time and in CALL_DROP_FAIL (and CALL_NETDROP) only
            // when the cause is not imperceptible, keeping drops in the total that the ratio
            // divides by.
            case CALL_DROP:
                if (!mCallCuaseSet.isImperceptibleCallIssue(data.mDisconnectCause)) {
                    nums[CallTypeEnum.CALL_DROP_FAIL.getCallTypeValue()] += 1;
                    if (mCallCuaseSet.isNetCallIssue(data.mDisconnectCause)) {
                        nums[CallTypeEnum.CALL_NETDROP.getCallTypeValue()] += 1;
                    }
                }
                nums[CallTypeEnum.CALL_DROP.getCallTypeValue()] += 1;
                break;
            // Call types that resolve to the fail-only or network-only values count nothing.
            default:
        }
    }

    /**
     * Returns the first value, in enum order, whose match string occurs anywhere in the call type,
     * or null if none does. Order matters: a type containing "CALLDROP_FAIL" also contains
     * "CALLDROP", which is checked first, so it resolves to CALL_DROP.
     */
    private CallTypeEnum getCallType(String callType) {
        for (CallTypeEnum callTypeEnum : CallTypeEnum.values()) {
            if (callType.contains(mCallTypeStrs[callTypeEnum.getCallTypeValue()])) {
                return callTypeEnum;
            }
        }
        return null;
    }

    /**
     * Fills data from the current cursor row and returns it, or empty when a column read throws or
     * the call type or timestamp fails NullUtil.isNull. callChart then skips the row.
     */
    private Optional<RowValue> getRowValue(RowValue data, Cursor cursor) {
        try {
            data.mCallType = cursor.getString(cursor.getColumnIndex(CALL_TYPE));
            data.mDisconnectCause = cursor.getInt(cursor.getColumnIndex(DISCONNECT_CAUSE));
            data.mSimIndex = cursor.getInt(cursor.getColumnIndex(SIM_INDEX));
            data.mTimeStamp = cursor.getString(cursor.getColumnIndex(TIME_STAMP));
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
        if (NullUtil.isNull(data.mCallType) || NullUtil.isNull(data.mTimeStamp)) {
            return Optional.empty();
        }
        return Optional.of(data);
    }

    /**
     * Counters for one day or one hour. Each array has nine slots indexed by CallTypeEnum values,
     * one array for CS and one for IMS.
     */
    private class ResultInfo {
        private Map<String, ResultInfo> mSelfInfoMap = new HashMap<>();
        private int[] mCsNums = {0, 0, 0, 0, 0, 0, 0, 0, 0};
        private int[] mImsNums = {0, 0, 0, 0, 0, 0, 0, 0, 0};

        /**
         * Failures are the perceptible MO, MT and drop counts; the network-only counters are
         * subsets of these and are not added again.
         */
        private int getCsCallFailNum() {
            return mCsNums[CallTypeEnum.MO_FAIL.getCallTypeValue()]
                + mCsNums[CallTypeEnum.MT_FAIL.getCallTypeValue()]
                + mCsNums[CallTypeEnum.CALL_DROP_FAIL.getCallTypeValue()];
        }

        /**
         * Totals already include failed calls through the fall-through in setCallTypeNum, so the
         * failure count can never exceed this sum.
         */
        private int getCsCallTotalNum() {
            return mCsNums[CallTypeEnum.MO_CALL.getCallTypeValue()]
                + mCsNums[CallTypeEnum.MT_CALL.getCallTypeValue()]
                + mCsNums[CallTypeEnum.CALL_DROP.getCallTypeValue()];
        }

        private int getImsCallFailNum() {
            return mImsNums[CallTypeEnum.MO_FAIL.getCallTypeValue()]
                + mImsNums[CallTypeEnum.MT_FAIL.getCallTypeValue()]
                + mImsNums[CallTypeEnum.CALL_DROP_FAIL.getCallTypeValue()];
        }

        private int getImsCallTotalNum() {
            return mImsNums[CallTypeEnum.MO_CALL.getCallTypeValue()]
                + mImsNums[CallTypeEnum.MT_CALL.getCallTypeValue()]
                + mImsNums[CallTypeEnum.CALL_DROP.getCallTypeValue()];
        }

        /**
         * An integer percentage truncated toward zero: 7 calls with 2 failures give (7-2)*100/7 =
         * 500/7 = 71. With no calls it returns INVALUE instead of dividing by zero.
         */
        private int getCsCallSucRat() {
            if (getCsCallTotalNum() == 0) {
                return INVALUE;
            }
            return (getCsCallTotalNum() - getCsCallFailNum()) * NUM_ONEHUNDRED / getCsCallTotalNum();
        }

        private int getImsCallSucRat() {
            if (getImsCallTotalNum() == 0) {
                return INVALUE;
            }
            return (getImsCallTotalNum() - getImsCallFailNum())
                * NUM_ONEHUNDRED
                / getImsCallTotalNum();
        }

        private int getCsMoFailNum() {
            return mCsNums[CallTypeEnum.MO_FAIL.getCallTypeValue()];
        }

        private int getImsMoFailNum() {
            return mImsNums[CallTypeEnum.MO_FAIL.getCallTypeValue()];
        }

        private int getCsMtFailNum() {
            return mCsNums[CallTypeEnum.MT_FAIL.getCallTypeValue()];
        }

        private int getImsMtFailNum() {
            return mImsNums[CallTypeEnum.MT_FAIL.getCallTypeValue()];
        }

        private int getCsCallDropNum() {
            return mCsNums[CallTypeEnum.CALL_DROP_FAIL.getCallTypeValue()];
        }

        private int getImsCallDropNum() {
            return mImsNums[CallTypeEnum.CALL_DROP_FAIL.getCallTypeValue()];
        }

        private int getCsMoNetFailNum() {
            return mCsNums[CallTypeEnum.MO_NETFAIL.getCallTypeValue()];
        }

        private int getImsMoNetFailNum() {
            return mImsNums[CallTypeEnum.MO_NETFAIL.getCallTypeValue()];
        }

        private int getCsMtNetFailNum() {
            return mCsNums[CallTypeEnum.MT_NETFAIL.getCallTypeValue()];
        }

        private int getImsMtNetFailNum() {
            return mImsNums[CallTypeEnum.MT_NETFAIL.getCallTypeValue()];
        }

        private int getCsCallNetDropNum() {
            return mCsNums[CallTypeEnum.CALL_NETDROP.getCallTypeValue()];
        }

        private int getImsCallNetDropNum() {
            return mImsNums[CallTypeEnum.CALL_NETDROP.getCallTypeValue()];
        }
    }

    /**
     * Holds the four columns read from one Call row; it is created fresh per row by callChart.
     */
    public class RowValue {
        private int mSimIndex = 0;
        private int mDisconnectCause = 0;
        private String mCallType = "";
        private String mTimeStamp = "";
    }
}
