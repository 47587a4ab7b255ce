/*
 * Reads connection statistics from the ProtocolTime table to record data-service fault advice and
 * to build a daily failure-ratio chart. packetCheck runs two independent passes over the database:
 * queryProtocolTime sums recent rows into the shared mPacketInfo, which analysePacketData compares
 * against ratio thresholds; getChartData groups the last year's rows by day into mConnInfoMap,
 * which addChart turns into chart points. Both passes add into instance fields that are never
 * reset, so a second packetCheck call on the same instance adds to the totals of the first.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SortHashMap;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ChrPacketCheck
 *
 */
public class ChrPacketCheck {
    private static final String TAG = "ChrPacketCheck";

    private static final int ONE_YEAR_DAYS = 365;

    private static final String TABLE_PROTOCOL_TIME = "ProtocolTime";

    private static final String COLUMN_START_TIME = "StartTime";

    private static final String COLUMN_CARD_INDEX = "CardIndex";

    private static final String COLUMN_CONNECT_TIME = "DsConnectTime";

    private static final String COLUMN_CONNECT_FAIL_TIME = "DsConnectFailTime";

    private static final String COLUMN_TIME4GGOOD = "DcTime4GGood";

    private static final String COLUMN_TIME4GPOOR = "DcTime4GPoor";

    private static final String COLUMN_TIME3GGOOD = "DcTime3GGood";

    private static final String COLUMN_TIME3GPOOR = "DcTime3GPoor";

    private static final String COLUMN_TIME2GGOOD = "DcTime2GGood";

    private static final String COLUMN_TIME2GPOOR = "DcTime2GPoor";

    private static final String COLUMN_TIME_TOTAL = "DcTimeTotal";

    /**
     * Used both as the factor that turns a fraction into a percentage and as the cap on that
     * percentage in ConnInfo.getRatio.
     */
    private static final int PERCENTAGE_RATIO_THRESHOLD = 100;

    /**
     * ratio Thread Hold for data disconnect
     */
    private static final double RATIO_THRED_DISCONNECT = 0.80;

    /**
     * ratio Thread Hold for poor signal
     */
    private static final double RATIO_THRED_POOR_SIGNAL = 0.60;

    /**
     * ratio Thread Hold for 2G
     */
    private static final double RATIO_THRED_2G = 0.60;

    /**
     * Percentage above which a day's failure point is flagged with 3 and "[1]"; the same value is
     * drawn as the dashed reference line.
     */
    private static final int RATIO_THRESHOLD = 30;

    private static final String TRUE_STR = "true";

    private static final String FALSE_STR = "false";

    private static final String TYPE_NAME_DASH_LINE_CHART = "dash_line_chart";

    private static final String TYPE_NAME_LINE_CHART = "line_chart";

    private static final int MAP_DEFAULT_INITIAL_CAPACITY = 16;

    private String mPacketModule = "";

    /**
     * Running sums filled by queryProtocolTime and read by analysePacketData.
     */
    private PacketInfo mPacketInfo = new PacketInfo();

    /**
     * Keyed by day string in yyyyMMdd form, so each key holds the sums of all rows that start on
     * that day; addChart replaces it with a sorted copy.
     */
    private Map<String, ConnInfo> mConnInfoMap = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);

    /**
     * Selects the result saver in analysePacketData, and the value 1 switches the fault display
     * name to "communication".
     */
    private int mDetectFlag;

    /**
     * analyse packet and connection data
     *
     * @param flag flag to express detect type
     */
    public ChrPacketCheck(int flag) {
        mDetectFlag = flag;
    }

    /**
     * packetCheck
     *
     * @param context Context
     * @param dbUtil DbUtil
     * @return boolean
     */
    public boolean packetCheck(Context context, DbUtil dbUtil) {
        // A missing database counts as normal: no advice is recorded and no chart is built.
        if (dbUtil == null) {
            Log.d(TAG, "dbUtil is null");
            return true;
        }

        // Only a high disconnect ratio makes the result false; poor-signal and 2G advice is
        // recorded without changing it.
        boolean isNormal = true;

        mPacketModule = context.getString(R.string.module_packet);
        // When the query yields no rows or fails, the analysis is skipped and the result stays
        // true.
        if (queryProtocolTime(dbUtil)) {
            if (!analysePacketData(context, mPacketInfo)) {
                isNormal = false;
            }
        }
        // The chart depends only on its own query, so it can be added even when the analysis was
        // skipped.
        if (getChartData(dbUtil)) {
            addChart(context);
        }

        return isNormal;
    }

    private boolean getChartData(DbUtil dbUtil) {
        boolean isSuccess = false;
        if (dbUtil == null || !dbUtil.isExistsTable(TABLE_PROTOCOL_TIME)) {
            return false;
        }

        // Limits rows to those starting on or after the start of the day 365 days ago, formatted
        // like the stored StartTime values.
        String sql = "select * from " + TABLE_PROTOCOL_TIME + " where " + COLUMN_START_TIME + " >= "
                + DateUtil.getDaysAgoStart(ONE_YEAR_DAYS, "yyyyMMddHHmmss");

        Cursor cursor = dbUtil.query(sql);
        if (cursor == null) {
            Log.e(TAG, "read null from " + TABLE_PROTOCOL_TIME + ".");
            return false;
        }

        try {
            int countNum = cursor.getCount();
            if (countNum == 0) {
                Log.e(TAG, "getCount is zero from " + TABLE_PROTOCOL_TIME + "!");
                return false;
            }
            // Guards the getColumnIndex calls below, which would return -1 for a missing column.
            if (!checkChrConnColumn(cursor)) {
                return false;
            }

            while (cursor.moveToNext()) {
                int connectTime = cursor.getInt(cursor.getColumnIndex(COLUMN_CONNECT_TIME));
                int connectFailTime = cursor.getInt(cursor.getColumnIndex(COLUMN_CONNECT_FAIL_TIME));
                // Cuts StartTime down to its day so that rows from the same day merge; e.g. rows
                // with 3600/600 and 7200/0 on one day become one entry of 10800 connect and 600
                // failed.
                String startTime =
                        DateUtil.getDateString(DateUtil.dateStr2Lng(cursor.getString(cursor.getColumnIndex(COLUMN_START_TIME))),
                                "yyyyMMdd");
                if (!mConnInfoMap.containsKey(startTime)) {
                    ConnInfo info = new ConnInfo(startTime, connectTime, connectFailTime);
                    mConnInfoMap.put(startTime, info);
                } else {
                    ConnInfo info = mConnInfoMap.get(startTime);
                    info.addConnInfo(connectTime, connectFailTime);
                    mConnInfoMap.put(startTime, info);
                }
                // Success means at least one row was read, even if an exception stops the loop
                // later.
                isSuccess = true;
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "read data from Cursor error!");
        } finally {
            cursor.close();
        }

        return isSuccess;
    }

    private boolean checkChrConnColumn(Cursor cursor) {
        String[] columns = cursor.getColumnNames();
        if (columns != null && columns.length > 0) {
            List<String> columnlist = Arrays.asList(columns);
            return columnlist.contains(COLUMN_CONNECT_TIME) && columnlist.contains(COLUMN_CONNECT_FAIL_TIME)
                    && columnlist.contains(COLUMN_START_TIME);
        }

        return false;
    }

    private boolean queryProtocolTime(DbUtil dbUtil) {
        if (dbUtil == null || !dbUtil.isExistsTable(TABLE_PROTOCOL_TIME)) {
            return false;
        }

        // Builds derived columns: 3G sums EVDO, WCDMA and TDS, 2G sums GSM and CDMA, and the total
        // sums all twelve good and poor columns. The lower bound on StartTime comes from ChrUtil,
        // using the StartTime values ordered newest first.
        String sql = "select StartTime, EndTime, " + COLUMN_CARD_INDEX + ", " + COLUMN_CONNECT_TIME + ", "
                + COLUMN_CONNECT_FAIL_TIME + "," + "DcLteGood as " + COLUMN_TIME4GGOOD + ", "
                + "DcLtePoor as " + COLUMN_TIME4GPOOR + "," + "DcEvdoGood + DcWcdmaGood + DcTdsGood as "
                + COLUMN_TIME3GGOOD + "," + "DcWcdmaPoor + DcEvdoPoor + DcTdsPoor as " + COLUMN_TIME3GPOOR
                + ","
                + "DcGsmGood + DcCdmaGood as " + COLUMN_TIME2GGOOD + "," + "DcGsmPoor + DcCdmaPoor as "
                + COLUMN_TIME2GPOOR + ","
                + "DcLtePoor+DcWcdmaPoor+DcTdsPoor+DcEvdoPoor+DcGsmPoor+DcCdmaPoor+DcLteGood+"
                + "DcWcdmaGood+DcTdsGood+DcEvdoGood+DcGsmGood+DcCdmaGood as " + COLUMN_TIME_TOTAL
                + " from ProtocolTime where StartTime >= " + ChrUtil.getStartTimeStamp(dbUtil,
                "select StartTime from ProtocolTime order by StartTime Desc", 15);

        Cursor cursor = dbUtil.query(sql);
        try {
            // An empty result returns false, so analysePacketData is not run on all-zero sums.
            if (cursor == null || cursor.getCount() == 0) {
                Log.e(TAG, "read null from ProtocolTime!");
                return false;
            }

            // Each row's values are added to mPacketInfo, so the thresholds apply to the whole
            // window rather than to single rows.
            while (cursor.moveToNext()) {
                mPacketInfo.mConnectTime += cursor.getInt(cursor.getColumnIndex(COLUMN_CONNECT_TIME));
                mPacketInfo.mConnectFailTime += cursor.getInt(cursor.getColumnIndex(COLUMN_CONNECT_FAIL_TIME));
                int totalTime = cursor.getInt(cursor.getColumnIndex(COLUMN_TIME_TOTAL));
                mPacketInfo.mTotalTime += totalTime;
                mPacketInfo.m4gGoodTime += cursor.getInt(cursor.getColumnIndex(COLUMN_TIME4GGOOD));
                mPacketInfo.m4gPoorTime += cursor.getInt(cursor.getColumnIndex(COLUMN_TIME4GPOOR));
                mPacketInfo.m3gGoodTime += cursor.getInt(cursor.getColumnIndex(COLUMN_TIME3GGOOD));
                mPacketInfo.m3gPoorTime += cursor.getInt(cursor.getColumnIndex(COLUMN_TIME3GPOOR));
                mPacketInfo.m2gGoodTime += cursor.getInt(cursor.getColumnIndex(COLUMN_TIME2GGOOD));
                mPacketInfo.m2gPoorTime += cursor.getInt(cursor.getColumnIndex(COLUMN_TIME2GPOOR));
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "read data from Cursor error!");
            // On a read error the sums already added stay in mPacketInfo, but false stops the
            // analysis from using them.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Builds one chart with a solid failure-ratio line and a dashed reference line at
     * RATIO_THRESHOLD, one point per day.
     */
    private void addChart(Context context) {
        DdtChartOther chartData = new DdtChartOther("ItemParent");

        chartData.setData("label", context.getString(R.string.comm_chart_packet_fail))
                .setData("title", context.getString(R.string.comm_chart_packet_fail))
                .setData("xTitle", context.getString(R.string.date))
                .setData("yTitle", context.getString(R.string.comm_chart_ratio));

        DdtChartOther.ChartItem failItem = new DdtChartOther.ChartItem();
        setData(failItem, context, R.string.comm_fail_ratio, TYPE_NAME_LINE_CHART, TRUE_STR);

        DdtChartOther.ChartItem tempItem = new DdtChartOther.ChartItem();
        setData(tempItem, context, R.string.comm_chart_refline, TYPE_NAME_DASH_LINE_CHART, FALSE_STR);

        // At most seven days are plotted; xIncrement starts at the smaller of seven and the day
        // count and goes down to 1, so the first day taken from the sorted map gets the highest x
        // position.
        int xIncrement = 7;
        mConnInfoMap = SortHashMap.sortMapByKey(mConnInfoMap, false);
        if (xIncrement > mConnInfoMap.size()) {
            xIncrement = mConnInfoMap.size();
        }
        for (Map.Entry<String, ConnInfo> entry : mConnInfoMap.entrySet()) {
            if (xIncrement < 1) {
                break;
            }
            String mapKey = entry.getKey();
            ConnInfo info = mConnInfoMap.get(mapKey);
            // Days with no connect time are skipped and use up no x slot, which also keeps
            // getRatio from dividing by zero.
            if (info != null && info.getConnTime() > 0) {
                String labelValue = ChrUtil.format(mapKey);
                chartData.addCommonxLabel(xIncrement, labelValue);
                tempItem.addItemData(xIncrement, labelValue, 0, RATIO_THRESHOLD + "");

                DdtChartOther.ChartItem temp = new DdtChartOther.ChartItem();
                float ratio = info.getRatio();
                String allInfo = info.getConnDetail(context);

                // E.g. 600 failed out of 10800 gives about 5.56 percent, which is not above 30, so
                // the point gets flag 0 and "[0]" is added to the detail text.
                if (ratio > RATIO_THRESHOLD) {
                    failItem.addItemData(xIncrement, labelValue, 3, ratio + "");
                    allInfo += "[1]" + System.lineSeparator();
                } else {
                    failItem.addItemData(xIncrement, labelValue, 0, ratio + "");
                    allInfo += "[0]" + System.lineSeparator();
                }
                temp.setData("id", labelValue).setData("data", allInfo);
                chartData.addInfoList(temp);
                xIncrement--;
            }
        }
        chartData.addItemDataList(failItem);
        chartData.addItemDataList(tempItem);
        // The chart is saved under "CallTest" whatever mDetectFlag is, and only when failItem
        // reports data.
        if (failItem.hasData()) {
            Log.i(TAG, "add packet chart");
            DdtResultSaver.getInstance().addChart("CallTest", chartData);
        }
    }

    /**
     * Fills the fields shared by both chart lines: legend text from a string resource, line type,
     * tips flag and a dot flag that is always "true".
     */
    private void setData(DdtChartOther.ChartItem temp, Context context, int idRes, String type, String tips) {
        temp.setData("legend", context.getString(idRes)).setData("type", type)
                .setData("tips", tips)
                .setData("dotFlag", TRUE_STR);
    }

    /**
     * Each threshold is checked separately, so up to three fault advices can be recorded in one
     * call.
     */
    private boolean analysePacketData(Context context, PacketInfo packetInfo) {
        boolean isNormal = true;
        String displayName = "CallTest";
        if (mDetectFlag == 1) {
            displayName = "communication";
        }
        // Only this case also saves a ModuleInfo entry and uses level 2; the two checks below use
        // level 3.
        if (packetInfo.isDisconnectRatioHigh()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(displayName,
                    "804004006", "504004006", 2);
            ModuleInfo.save(new ModuleInfo(null, "CallTest", "DATA_SERVICE_INVALID"));
            isNormal = false;
        }

        if (packetInfo.isPoorSignalRatioHigh()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(displayName,
                    "804004004", "504004004", 3);
        }

        if (packetInfo.is2gRatioHigh()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(displayName,
                    "804004005", "504004005", 3);
        }
        return isNormal;
    }

    /**
     * Time sums across all rows in the query window; each ratio check returns false when its
     * denominator is zero or negative.
     */
    private class PacketInfo {
        int mConnectTime = 0;

        int mConnectFailTime = 0;

        int m4gPoorTime = 0;

        int m4gGoodTime = 0;

        int m3gPoorTime = 0;

        int m3gGoodTime = 0;

        int m2gPoorTime = 0;

        int m2gGoodTime = 0;

        int mTotalTime = 0;

        private PacketInfo() {
        }

        /**
         * check packet disconnect time ratio is high
         *
         * @return true if data disconnect ratio is high
         */
        private boolean isDisconnectRatioHigh() {
            // The ratio is failed time over failed plus connected time; e.g. 900 failed and 100
            // connected gives 0.9, above 0.80, so it is high.
            if (mConnectFailTime + mConnectTime <= 0) {
                return false;
            } else {
                double ratio = mConnectFailTime * 1.0 / (mConnectFailTime + mConnectTime);
                return ratio > RATIO_THRED_DISCONNECT;
            }
        }

        /**
         * check packet poor signal time ratio is high
         *
         * @return true if signal poor ratio is high
         */
        private boolean isPoorSignalRatioHigh() {
            // Poor time over all RATs divided by the total; e.g. 700 poor out of 1000 gives 0.7,
            // above 0.60.
            if (mTotalTime <= 0) {
                return false;
            } else {
                double ratio = (m4gPoorTime + m3gPoorTime + m2gPoorTime) * 1.0 / mTotalTime;
                return ratio > RATIO_THRED_POOR_SIGNAL;
            }
        }

        /**
         * check packet 2G good and poor signal time ratio is high
         *
         * @return if 2G good and poor signal ratio is high
         */
        private boolean is2gRatioHigh() {
            // Counts both good and poor 2G time, so this reflects time spent on 2G whatever the
            // signal quality.
            if (mTotalTime <= 0) {
                return false;
            } else {
                double ratio = (m2gPoorTime + m2gGoodTime) * 1.0 / mTotalTime;
                return ratio > RATIO_THRED_2G;
            }
        }
    }

    /**
     * Per-day sums of connect and failed-connect time, created on a day's first row and added to
     * by later rows of that day.
     */
    private class ConnInfo {
        int mConnTime = 0;

        int mConnFailTime = 0;

        String mStartTime = "";

        ConnInfo(String startTime, int connTime, int connFailTime) {
            mStartTime = startTime;
            mConnTime = connTime;
            mConnFailTime = connFailTime;
        }

        int getConnTime() {
            return mConnTime;
        }

        private void addConnInfo(int connTime, int connFailTime) {
            mConnTime += connTime;
            mConnFailTime += connFailTime;
        }

        int getConnFailTime() {
            return mConnFailTime;
        }

        /**
         * Computes failed time as a percentage of connect time, capped at 100 and then rounded by
         * CommonUtils.roundNumber. E.g. 200 failed and 100 connected gives 200, which is capped to
         * 100; 600 and 10800 gives about 5.56 before rounding.
         */
        private float getRatio() {
            if (mConnTime <= 0) {
                return 0;
            }

            double allRatio = mConnFailTime * 1.0 * PERCENTAGE_RATIO_THRESHOLD / mConnTime;
            BigDecimal ratio = new BigDecimal(allRatio);
            // BigDecimal is built from the double value, so the comparison uses its exact binary
            // value.
            if (ratio.compareTo(new BigDecimal(PERCENTAGE_RATIO_THRESHOLD)) >= 0) {
                allRatio = PERCENTAGE_RATIO_THRESHOLD;
            }

            allRatio = CommonUtils.roundNumber(allRatio);
            return (float) allRatio;
        }

        /**
         * Failed time is capped at connect time so the text never shows more failed hours than
         * connected hours; the result looks like failed hours, a slash, then connected hours, each
         * followed by the hour unit string.
         */
        private String getConnDetail(Context context) {
            int connFailTime = getConnFailTime();
            int connTime = getConnTime();
            if (connFailTime > connTime) {
                connFailTime = connTime;
            }
            return DateUtil.secondToHour(connFailTime) + context.getString(R.string.hour) + "/"
                    + DateUtil.secondToHour(connTime) + context.getString(R.string.hour);
        }
    }
}
