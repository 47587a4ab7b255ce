/*
 * Finds voice calls with intermittent or silent audio, and dropped calls, for each SIM by reading
 * call logs from a SQLite database, and reports faults through the result saver. Callers must call
 * initializationParameters first, then detectIntermittent or detectCallDropAndIntermittent, which
 * check one modem or both. Each check scans the last three days first and scans the last seven
 * days only if the three-day scan finds nothing. Scans write counters, window flags, the current
 * record's parameter strings and the threshold into instance fields, which the evaluation methods
 * read and reset, so calls on one instance must not overlap. A fault is raised only when a count
 * or ratio passes the limit for its window and at least 60% of the records kept in the cell map
 * share one cell.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DbUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class NetworkDetectOfCall {
    /**
     * Joins each quality record to its call and returns the newest first; the intermittent scan
     * relies on this order to stop at the first record older than the window.
     */
    private static final String SQL_SELECT = "select CallQualityPara.id, CallQualityPara.TimeStamp, "
            + "CallQualityPara.HifiQualityPara,CallQualityPara.VolteRtpPara, CallQualityPara.VolteL2Para, "
            + "Call.CallType, Call.SIM_Index,Call.DisconnectCause, Call.LAC, Call.CellID "
            + "from CallQualityPara inner join Call on CallQualityPara.CallId = Call.id "
            + "order by CallQualityPara.TimeStamp Desc";
    private static final String ID_DESC = "id DESC";
    /**
     * The four placeholders are, in order, the call type, the SIM index and two disconnect causes;
     * getCursorOfPlatform fills them.
     */
    private static final String SELECTION = "CallType = ? "
            + "and SIM_Index = ? and (DisconnectCause = ? or DisconnectCause = ?)";
    private static final String TAG = "NetworkDetectOfCall";
    private static final String LAC = "LAC";
    private static final String CELL_ID = "CellID";
    private static final int MEDIA_BEAR_LOST_OF_HISI = 274453;
    private static final int MEDIA_BEAR_LOST_OF_MTK = 400058;
    private static final int IMS_SERVICE_UNAVAILABLE = 503;
    private static final int IMS_SERVICE_UNAVAILABLE_OF_QCOM = 400392;
    private static final int IMS_SERVICE_UNAVAILABLE_OF_HSII = 18935;
    private static final String IMS_CALLDROP = "IMS_CALLDROP";
    private static final String SIM_INDEX = "SIM_Index";
    private static final String TIME_STAMP = "TimeStamp";
    private static final String HIFI_QUALITY_PARA = "HifiQualityPara";
    private static final String VOLTE_RTP_PARA = "VolteRtpPara";
    private static final String VOLTE_L2_PARA = "VolteL2Para";
    private static final String CALL_TABLE = "Call";
    private static final int INDEX_OF_DLUNRECVCNT = 7;
    private static final int INDEX_OF_DLROHCFAILCNT = 9;
    private static final int INDEX_OF_BADNUM = 31;
    private static final int INDEX_OF_ALLRXNUM = 27;
    private static final int INDEX_OF_ULRXCNT = 6;
    private static final int INDEX_OF_RXRTPLOSTCNT = 4;
    private static final int INDEX_OF_RXRTPEXCEPTCNT = 3;
    /**
     * The ratio limit for the side detection run (flag 2); flags 0 and 1 use MIN_EXCEPTION_RROP
     * instead.
     */
    private static final float SIDE_DETECTION_THRESHOLD = 0.3f;
    /**
     * The share of counted records that one LAC and cell pair must reach in isSameCell.
     */
    private static final float MIN_EXCEPTION_RROP_OF_SAME_CELL = 0.6f;
    private static final float MIN_EXCEPTION_RROP = 0.1f;

    // Set the interval of days
    private static final long THREE_DAYS = 3 * 24 * 60 * 60 * 1000;
    private static final long SEVEN_DAYS = 7 * 24 * 60 * 60 * 1000;
    /**
     * The share of abnormal records among all records of the card that marks intermittent audio,
     * checked as an alternative to the count limit.
     */
    private static final float SELF_REMOTE_DETECTION_THRESHOLD = 0.1f;
    private static final int PRIMARY_MODEM = 0;
    private static final int SECONDARY_MODEM = 1;
    private static final int SLOT_0 = 0;
    private static final int SLOT_1 = 1;
    private static final int ARRAY_CAPACITY = 64;
    private static final int INITIAL_CAPACITY_OF_MAP = 10;
    private static final int INITIAL_SIZE_OF_LIST = 16;
    private static final int TEN_TIMES = 10;
    private static final int FIVE_TIMES = 5;
    private static final String COMMA_SEPARATOR = ",";

    private Context mContext;
    private String mDetectModule = "";
    /**
     * Chooses the result saver and, for intermittent checks, the per-record ratio threshold.
     */
    private int mDetectFlag;
    /**
     * Abnormal record counts for the card being scanned, split by the parameter group that flagged
     * them; intermittentOfNetWorkProblem sums them and then sets them back to zero before the next
     * window.
     */
    private int mL2AbnormalNumOfCurrentCard = 0;
    private int mRtpAbnormalNumOfCurrentCard = 0;
    private int mHifiAbnormalNumOfCurrentCard = 0;
    /**
     * Set by the evaluation methods and cleared by the caller that reads them, so a true value
     * never carries over into the next check.
     */
    private boolean mIs3dayOfIntermittent = false;
    private boolean mIs7dayOfIntermittent = false;
    private boolean mIs3dayOfCallDrop = false;
    private boolean mIs7dayOfCallDrop = false;
    /**
     * Raw comma-separated parameter strings of the current record; the inner class reads them, so
     * they must be set before getParam runs.
     */
    private String mVolteL2 = null;
    private String mVolteRtp = null;
    private String mHifiQuality = null;
    /**
     * Stays at its last value, starting at 0, when the detect flag is not 0, 1 or 2.
     */
    private float mMinExceptionProp = 0;
    /**
     * Only the last modem checked sets this, so in a dual-SIM run the value returned is the second
     * modem's result.
     */
    private int mDetectResult = -1;

    /**
     * The initializationParameters function needs to be called to initialize the parameters.
     *
     * @param context The context, by which you can get some useful informations.
     * @param detectModule The detectModule that the detections auto group used.
     * @param detectFlag The detectFlag that the detections auto group used.
     */
    public void initializationParameters(Context context, String detectModule, int detectFlag) {
        this.mContext = context;
        this.mDetectModule = detectModule;
        this.mDetectFlag = detectFlag;
    }

    /**
     * 通话间断音或静音检测方法
     * 检测前要调用initializationParameters函数初始化基本参数信息
     *
     * @return 检测通过返回0，否则返回-4
     */
    public int detectIntermittent() {
        if (DetectUtil.isSimStateReady(mContext, SLOT_0)
            && DetectUtil.isSimStateReady(mContext, SLOT_1)) {
            detectCallIntermittentByModemId(PRIMARY_MODEM);
            detectCallIntermittentByModemId(SECONDARY_MODEM);
        } else {
            detectCallIntermittentByModemId(PRIMARY_MODEM);
        }
        return mDetectResult;
    }

    /**
     * 通话掉话检测方法
     *
     * @return 检测通过返回0，否则返回-4
     */
    public int detectCallDropAndIntermittent() {
        if (DetectUtil.isSimStateReady(mContext, SLOT_0)
            && DetectUtil.isSimStateReady(mContext, SLOT_1)) {
            detectCallDropByModemId(PRIMARY_MODEM);
            detectCallDropByModemId(SECONDARY_MODEM);
        } else {
            detectCallDropByModemId(PRIMARY_MODEM);
        }
        return mDetectResult;
    }

    /**
     * 检测指定modem的通话是否存在掉话现象，存在时上报故障
     *
     * @param modemId modem id
     */
    public void detectCallDropByModemId(int modemId) {
        int slotId = DetectUtil.getSlotIdByModemId(modemId);
        List<String> slotPara = new ArrayList<>(INITIAL_SIZE_OF_LIST);
        slotPara.add(String.valueOf(slotId + 1));
        if (isNetProblemOfCallDrop(modemId)) {
            if (slotId == SLOT_0) {
                simCallDropOrCallIntermittent(slotPara, "804103005", "504103005");
            } else {
                simCallDropOrCallIntermittent(slotPara, "804103006", "504103006");
            }
        }
    }

    /**
     * 检测指定modem的通话是否存在间断音或静音，存在时上报故障
     *
     * @param modemId modem id
     */
    public void detectCallIntermittentByModemId(int modemId) {
        int slotId = DetectUtil.getSlotIdByModemId(modemId);
        List<String> cardPara = new ArrayList<>(INITIAL_SIZE_OF_LIST);
        cardPara.add(String.valueOf(slotId + 1));
        if (isNetProblemOfCallIntermittent(modemId)) {
            if (slotId == SLOT_0) {
                simCallDropOrCallIntermittent(cardPara, "804103007", "504103007");
            } else {
                simCallDropOrCallIntermittent(cardPara, "804103008", "504103008");
            }
        }
    }

    /**
     * Records the slot list as extra fault detail and adds the advice for the fault code; the same
     * saver is fetched for each call by the detect flag.
     */
    private void simCallDropOrCallIntermittent(List<String> slotPara, String faultCode,
        String exceptionCode) {
        DetectResultSaverFactory.getDetectResultSaver(
            mDetectFlag).addFaultDescExtra(mDetectModule, faultCode, slotPara, 3);
        DetectResultSaverFactory.getDetectResultSaver(
            mDetectFlag).addFaultAdvice(mDetectModule, faultCode, exceptionCode, 3);
    }

    /**
     * The parameter is passed on as the SIM index matched against the SIM_Index column. Example: a
     * record whose L2 loss ratio is 0.2 counts as abnormal with flags 0 and 1 (limit 0.1), but not
     * with flag 2 (limit 0.3).
     */
    private boolean isNetProblemOfCallIntermittent(int slot) {
        if (mDetectFlag == 0 || mDetectFlag == 1) {
            mMinExceptionProp = MIN_EXCEPTION_RROP;
        } else if (mDetectFlag == 2) {
            mMinExceptionProp = SIDE_DETECTION_THRESHOLD;
        }
        connectAndGeneralTable(THREE_DAYS, slot);
        if (mIs3dayOfIntermittent) {
            mDetectResult = -4;
            // The flag is cleared as soon as it is read, so the next check of another modem starts
            // from false.
            mIs3dayOfIntermittent = false;
            return true;
        }
        // The seven-day window rescans from the newest record, so the three-day records are
        // counted again inside it.
        connectAndGeneralTable(SEVEN_DAYS, slot);
        if (mIs7dayOfIntermittent) {
            mDetectResult = -4;
            mIs7dayOfIntermittent = false;
            return true;
        }

        mDetectResult = 0;
        return false;
    }

    /**
     * Uses the same three-day then seven-day order as the intermittent check, but with drop counts
     * only.
     */
    private boolean isNetProblemOfCallDrop(int slot) {
        detectCallDrop(THREE_DAYS, slot);
        if (mIs3dayOfCallDrop) {
            mDetectResult = -4;
            mIs3dayOfCallDrop = false;
            return true;
        }

        detectCallDrop(SEVEN_DAYS, slot);
        if (mIs7dayOfCallDrop) {
            mDetectResult = -4;
            mIs7dayOfCallDrop = false;
            return true;
        }

        mDetectResult = 0;
        return false;
    }

    /**
     * Counts every record of the slot within the window, but puts only abnormal records that have
     * both LAC and cell into cellInfo. Then passes both to the evaluation.
     */
    private void connectAndGeneralTable(long internalOfDays, int slot) {
        Cursor query = null;
        int intermittentNum = 0;
        // Receives the per-cell count returned for each abnormal record; the evaluation does not
        // use it.
        int intermittentNumOfCell = 1;
        Map<String, Integer> cellInfo = new HashMap<>(INITIAL_CAPACITY_OF_MAP);
        SQLiteDatabase sqLiteDatabase = DbUtil.getSqliteDatabase();
        if (sqLiteDatabase == null) {
            return;
        }
        try {
            query = sqLiteDatabase.rawQuery(SQL_SELECT, null);
            if (query == null) {
                return;
            }
            long currentTimestamp = System.currentTimeMillis();
            // An empty result returns before the evaluation, so no flag is set for this window.
            if (!query.moveToNext()) {
                return;
            }
            do {
                String timestampOfCurrentLine = query.getString(query.getColumnIndex(TIME_STAMP));
                if (timestampOfCurrentLine == null) {
                    continue;
                }
                // 记录按时间倒序排列，超出检测时间范围后不再统计
                if (!isInSpecialTime(internalOfDays, currentTimestamp, timestampOfCurrentLine)) {
                    break;
                }
                // The slot is filtered in code here, not in the SQL, so records of other SIMs
                // still pass the time check above.
                if (query.getInt(query.getColumnIndex(SIM_INDEX)) != slot) {
                    continue;
                }
                // 记录该sim卡的通话日志记录的数目
                intermittentNum++;

                String lac = query.getString(query.getColumnIndex(LAC));
                String cellId = query.getString(query.getColumnIndex(CELL_ID));
                // Records without LAC or cell are still counted in intermittentNum but never
                // classified or added to the cell map.
                if (lac != null && cellId != null) {
                    intermittentNumOfCell = getNumOfIntermittentOfCurrentCell(intermittentNumOfCell, cellInfo,
                            query, lac, cellId);
                }
            } while (query.moveToNext());
        } catch (SQLException | IllegalStateException e) {
            Log.e(TAG, "cursors error!");
        } finally {
            if (query != null) {
                query.close();
            }
            // The database is closed after each scan, so each scan fetches a fresh handle from
            // DbUtil.
            sqLiteDatabase.close();
        }
        // Runs only when the loop finished or broke; the early returns above skip it.
        intermittentOfNetWorkProblem(internalOfDays, intermittentNum, cellInfo);
    }

    /**
     * Classifies the current record by checking the L2 ratio, then RTP, then audio quality, and
     * stops at the first group over the threshold. A record is therefore counted at most once even
     * if several groups are abnormal. Example: ulRxCnt 100, dlUnrecvCnt 8, dlRohcFailCnt 5 gives
     * 13/100 = 0.13, which is over 0.1.
     */
    private int getNumOfIntermittentOfCurrentCell(int num, Map<String, Integer> cellInfo,
                                                  Cursor query, String lac, String cellId) {
        int intermittentNum = num;
        // These fields must be filled before getParam, which reads them through the outer
        // instance.
        mVolteL2 = query.getString(query.getColumnIndex(VOLTE_L2_PARA));
        mVolteRtp = query.getString(query.getColumnIndex(VOLTE_RTP_PARA));
        mHifiQuality = query.getString(query.getColumnIndex(HIFI_QUALITY_PARA));
        CallAndCallQualityInfo callAndCallQualityInfo = new CallAndCallQualityInfo();
        callAndCallQualityInfo.getParam();

        // A zero denominator skips a group instead of dividing by zero, and the next group is
        // tried.
        if (!TextUtils.isEmpty(mVolteL2) && callAndCallQualityInfo.ulRxCnt != 0
                && ((float) (callAndCallQualityInfo.dlUnrecvCnt + callAndCallQualityInfo.dlRohcFailCnt)
                / callAndCallQualityInfo.ulRxCnt) > mMinExceptionProp) {
            mL2AbnormalNumOfCurrentCard++;
            intermittentNum = getIntermittentNumOfCell(cellInfo, lac, cellId, intermittentNum);
        } else if (!TextUtils.isEmpty(mVolteRtp) && callAndCallQualityInfo.rxRtpExceptCnt != 0
                && ((float) (callAndCallQualityInfo.rxRtpLostCnt) / callAndCallQualityInfo.rxRtpExceptCnt)
                > mMinExceptionProp) {
            mRtpAbnormalNumOfCurrentCard++;
            intermittentNum = getIntermittentNumOfCell(cellInfo, lac, cellId, intermittentNum);
        } else if (!TextUtils.isEmpty(mHifiQuality) && callAndCallQualityInfo.allRxNum != 0
                && ((float) (callAndCallQualityInfo.badNum) / callAndCallQualityInfo.allRxNum)
                > mMinExceptionProp) {
            mHifiAbnormalNumOfCurrentCard++;
            intermittentNum = getIntermittentNumOfCell(cellInfo, lac, cellId, intermittentNum);
        } else {
            Log.i(TAG, "No interruption or silence");
        }
        return intermittentNum;
    }

    /**
     * Keys the cell by joining LAC and cell id. It returns the new count when the cell was already
     * present, and returns the incoming num unchanged when the cell is added with count 1.
     */
    private int getIntermittentNumOfCell(Map<String, Integer> cellInfo, String lac,
                                         String cellId, int num) {
        int intermittentNumOfCurrentCell = num;
        if (cellInfo.containsKey(lac + cellId)) {
            intermittentNumOfCurrentCell = cellInfo.get(lac + cellId) + 1;
            cellInfo.put(lac + cellId, intermittentNumOfCurrentCell);
        } else {
            cellInfo.put(lac + cellId, 1);
        }
        return intermittentNumOfCurrentCell;
    }

    /**
     * Picks the count limit by window: more than 5 abnormal records in three days or more than 10
     * in seven. Any other interval returns at once without resetting the abnormal counters.
     */
    private void intermittentOfNetWorkProblem(long internalOfDays, int intermittentNumOfCurrentCard,
                                              Map<String, Integer> cellInfo) {
        int firstOrSecondTimes;
        if (internalOfDays == THREE_DAYS) {
            firstOrSecondTimes = FIVE_TIMES;
        } else if (internalOfDays == SEVEN_DAYS) {
            firstOrSecondTimes = TEN_TIMES;
        } else {
            Log.i(TAG, "days is not special time");
            return;
        }

        intermittentOfNetWorkProblem(internalOfDays, intermittentNumOfCurrentCard, cellInfo,
                firstOrSecondTimes);
    }

    /**
     * Example for three days: 20 records with 3 abnormal fail the count test (3 is not over 5) but
     * pass the ratio test (0.15 is over 0.1), so the flag is set if one cell holds at least 60% of
     * the mapped abnormal records.
     */
    private void intermittentOfNetWorkProblem(long internalOfDays, int intermittentNumOfCurrentCard,
                                              Map<String, Integer> cellInfo, int firstOrSecondTimes) {
        int exceptionNumOfCurrentCard = mL2AbnormalNumOfCurrentCard + mRtpAbnormalNumOfCurrentCard
                + mHifiAbnormalNumOfCurrentCard;
        Log.i(TAG,
                "exceptionNumOfCurrentCard = " + exceptionNumOfCurrentCard
                        + ", intermittentNumOfCurrentCard = "
                        + intermittentNumOfCurrentCard + ", perfTimes = " + firstOrSecondTimes);
        // A zero record count short-circuits before the division, so no flag is set.
        if (intermittentNumOfCurrentCard != 0
            && (exceptionNumOfCurrentCard > firstOrSecondTimes || ((float) exceptionNumOfCurrentCard
                / (float) intermittentNumOfCurrentCard > SELF_REMOTE_DETECTION_THRESHOLD))
            && isSameCell(cellInfo)) {
            if (internalOfDays == THREE_DAYS) {
                mIs3dayOfIntermittent = true;
            }
            if (internalOfDays == SEVEN_DAYS) {
                mIs7dayOfIntermittent = true;
            }
        }
        // Resets the counters whatever the outcome, because the next window or modem scan
        // accumulates into the same fields.
        mL2AbnormalNumOfCurrentCard = 0;
        mRtpAbnormalNumOfCurrentCard = 0;
        mHifiAbnormalNumOfCurrentCard = 0;
    }

    /**
     * Filters by slot, call type and disconnect causes in the query itself, so every row within
     * the window counts as a drop. The cell map is built from every drop that has both LAC and
     * cell.
     */
    private void detectCallDrop(long internalOfDays, int slot) {
        Cursor query = null;
        int callDropNum = 0;
        Map<String, Integer> cellInfo = new HashMap<>(INITIAL_CAPACITY_OF_MAP);
        SQLiteDatabase sqLiteDatabase = DbUtil.getSqliteDatabase();
        if (sqLiteDatabase == null) {
            return;
        }
        try {
            // Each platform branch uses its own pair of disconnect causes; on a platform matching
            // none of them the method returns without evaluating.
            if (DetectUtil.isHisiPlatform()) {
                query = getCursorOfPlatform(slot, sqLiteDatabase, IMS_SERVICE_UNAVAILABLE_OF_HSII,
                        MEDIA_BEAR_LOST_OF_HISI);
            } else if (DetectUtil.isMtkPlatform()) {
                query = getCursorOfPlatform(slot, sqLiteDatabase, IMS_SERVICE_UNAVAILABLE,
                        MEDIA_BEAR_LOST_OF_MTK);
            } else if (DetectUtil.isQcomPlatform()) {
                query = getCursorOfPlatform(slot, sqLiteDatabase, IMS_SERVICE_UNAVAILABLE,
                        IMS_SERVICE_UNAVAILABLE_OF_QCOM);
            } else if (DetectUtil.isSprdPlatform()) {
                query = getCursorOfPlatform(slot, sqLiteDatabase, IMS_SERVICE_UNAVAILABLE,
                    IMS_SERVICE_UNAVAILABLE);
            } else {
                return;
            }

            if (query == null) {
                return;
            }
            long currentTimestamp = System.currentTimeMillis();
            // The loop treats id-descending order as newest first and stops at the first record
            // older than the window.
            if (!query.moveToFirst()) {
                return;
            }
            do {
                String timestampOfCurrentLine = query.getString(query.getColumnIndex(
                        TIME_STAMP));
                if (timestampOfCurrentLine == null) {
                    continue;
                }
                // 记录按时间倒序排列，超出检测时间范围后不再统计
                if (!isInSpecialTime(internalOfDays, currentTimestamp, timestampOfCurrentLine)) {
                    break;
                }
                // 记录该sim卡的掉话记录的数目
                callDropNum++;
                // Passes 1 so that each drop adds one to its cell's count.
                getCellInfoOfCallDrop(1, cellInfo, query);
            } while (query.moveToNext());
        } catch (SQLException | IllegalStateException e) {
            Log.e(TAG, "cursors error!");
        } finally {
            if (query != null) {
                query.close();
            }
            sqLiteDatabase.close();
        }
        callDropOfNetworkProblem(internalOfDays, callDropNum, cellInfo);
    }

    /**
     * Selects every column from the call table and orders by descending id; the two causes are
     * joined by OR in SELECTION.
     */
    private Cursor getCursorOfPlatform(int slot, SQLiteDatabase sqLiteDatabase,
                                       int disconnectCause1, int disconnectCause2) {
        return sqLiteDatabase.query(CALL_TABLE, null, SELECTION,
                new String[]{IMS_CALLDROP, String.valueOf(slot),
                        String.valueOf(disconnectCause1), String.valueOf(disconnectCause2)},
                null, null, ID_DESC);
    }

    /**
     * Timestamps are parsed as year, month, day and hour, so the window edge is compared at hour
     * precision. Example: a record stamped three days and one hour before now is outside
     * THREE_DAYS and returns false.
     */
    private boolean isInSpecialTime(long internalOfDays, long currentTimestamp,
                                    String timestampOfCurrentLine) {
        long timestamp = 0;
        try {
            // On a parse failure the timestamp stays 0, which is before any window start, so the
            // caller's loop ends there.
            timestamp = new SimpleDateFormat("yyyyMMddHH",
                Locale.ROOT).parse(timestampOfCurrentLine).getTime();
        } catch (ParseException e) {
            Log.e(TAG, "ParseException");
        }
        if (timestamp < currentTimestamp - internalOfDays) {
            Log.i(TAG, "This line is not within the specified time of,break");
            return false;
        }
        return true;
    }

    /**
     * Adds num to the count of the record's LAC and cell key; records missing either value are
     * left out of the map.
     */
    private void getCellInfoOfCallDrop(int num, Map<String, Integer> cellInfo,
                                       Cursor query) {
        int callDropNumOfCurrentCell;
        String lac = query.getString(query.getColumnIndex(LAC));
        String cellId = query.getString(query.getColumnIndex(CELL_ID));
        if (lac != null && cellId != null) {
            if (cellInfo.containsKey(lac + cellId)) {
                callDropNumOfCurrentCell = cellInfo.get(lac + cellId) + num;
                cellInfo.put(lac + cellId, callDropNumOfCurrentCell);
            } else {
                cellInfo.put(lac + cellId, num);
            }
        }
    }

    /**
     * A drop fault needs more than 5 drops in three days or more than 10 in seven, and one
     * dominant cell; unlike the intermittent check there is no ratio test.
     */
    private void callDropOfNetworkProblem(long internalOfDays, int callDropNumOfCurrentCard,
                                          Map<String, Integer> cellInfo) {
        int firstTimes;
        if (internalOfDays == THREE_DAYS) {
            firstTimes = FIVE_TIMES;
        } else if (internalOfDays == SEVEN_DAYS) {
            firstTimes = TEN_TIMES;
        } else {
            Log.i(TAG, "days is not special time");
            return;
        }
        Log.i(TAG, "callDropNumOfCurrentCard = " + callDropNumOfCurrentCard + ", perfTimes = "
                + firstTimes);
        if (callDropNumOfCurrentCard > firstTimes && isSameCell(cellInfo)) {
            if (internalOfDays == THREE_DAYS) {
                mIs3dayOfCallDrop = true;
            }
            if (internalOfDays == SEVEN_DAYS) {
                mIs7dayOfCallDrop = true;
            }
        }
    }

    /**
     * Sums all cell counts, then returns true on the first cell whose share is at least 0.6.
     * Example: counts 4 and 2 give a share of 4/6 = 0.67, so it returns true; an empty map returns
     * false.
     */
    private boolean isSameCell(Map<String, Integer> cellInfo) {
        int num = 0;
        Set<Map.Entry<String, Integer>> entrySet = cellInfo.entrySet();
        for (Map.Entry<String, Integer> entry : entrySet) {
            num += entry.getValue();
            Log.i(TAG, "num = " + num);
        }
        for (Map.Entry<String, Integer> entry : entrySet) {
            int numOfSameCell = entry.getValue();
            Log.i(TAG, "numOfSameCell = " + numOfSameCell);
            if (((float) numOfSameCell) / num >= MIN_EXCEPTION_RROP_OF_SAME_CELL) {
                Log.i(TAG, "is same cell");
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the counters parsed from the current record's three parameter strings; a group with an
     * empty string keeps its counters at 0.
     */
    private class CallAndCallQualityInfo {
        private int badNum = 0;
        private int allRxNum = 0;
        private int rxRtpLostCnt = 0;
        private int rxRtpExceptCnt = 0;
        private int ulRxCnt = 0;
        private int dlUnrecvCnt = 0;
        private int dlRohcFailCnt = 0;
        private String[] volteL2Paras = new String[ARRAY_CAPACITY];
        private String[] volteRtpParas = new String[ARRAY_CAPACITY];
        private String[] hifiQualityParas = new String[ARRAY_CAPACITY];

        /**
         * Reads each group only when its string is non-empty, taking the values at fixed
         * comma-separated positions; the split replaces the preset 64-slot array.
         */
        private void getParam() {
            if (!TextUtils.isEmpty(mVolteL2)) {
                volteL2Paras = mVolteL2.split(COMMA_SEPARATOR);
                ulRxCnt = Integer.valueOf(volteL2Paras[INDEX_OF_ULRXCNT]);
                dlUnrecvCnt = Integer.valueOf(volteL2Paras[INDEX_OF_DLUNRECVCNT]);
                dlRohcFailCnt = Integer.valueOf(volteL2Paras[INDEX_OF_DLROHCFAILCNT]);
            }
            if (!TextUtils.isEmpty(mVolteRtp)) {
                volteRtpParas = mVolteRtp.split(COMMA_SEPARATOR);
                rxRtpLostCnt = Integer.valueOf(volteRtpParas[INDEX_OF_RXRTPLOSTCNT]);
                rxRtpExceptCnt = Integer.valueOf(volteRtpParas[INDEX_OF_RXRTPEXCEPTCNT]);
            }
            if (!TextUtils.isEmpty(mHifiQuality)) {
                hifiQualityParas = mHifiQuality.split(COMMA_SEPARATOR);
                badNum = Integer.valueOf(hifiQualityParas[INDEX_OF_BADNUM]);
                allRxNum = Integer.valueOf(hifiQualityParas[INDEX_OF_ALLRXNUM]);
            }
        }
    }
}
