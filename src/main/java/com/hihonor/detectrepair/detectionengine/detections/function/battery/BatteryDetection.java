/*
 * Runs the battery health check and reports its outcome to a listener. startTestBattery drives the
 * flow. A capacity check gives the first result. Fault-tree findings tagged "Battery" are then
 * filtered and saved. Any peak-capacity item among them sets a control level, which is checked
 * against the newest peak-capacity event from the event history. The final result is written to
 * the result saver and passed to the listener. The fields carry state between these steps, so
 * their order matters: isIgnorableItem sets the level that detectPeakCapacity later reads.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.battery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.SurfaceHolder;

import com.hihonor.detectrepair.detectionengine.detections.function.battery.model.PeakCapacityRecord;
import com.hihonor.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.hihonor.detectrepair.detectionengine.utils.FtaUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.hihonor.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.battery.BatteryCheck;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.BatteryInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.provide.HistoryProvide;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Implements SurfaceHolder.Callback only to log surface events and to queue one message on the
 * main-looper handler when a surface is created.
 */
public class BatteryDetection implements SurfaceHolder.Callback {
    private static final String TAG = "BatteryDetection";
    private static final int MSG_SURFACECHANGE = 4;

    private static final int SWITCH_USER_SET_OFF = 0;
    private static final int QUERY_DAYS = 60;
    private static final int CHARGE_FULL_PER = 100;
    private static final int BATTERY_RECORD_NUM_MAX = 30;
    /**
     * Used by isFccRecordNormalBySelf: 75 is handed to the history query, and 50 is the cut-off
     * the resulting percentage is compared with.
     */
    private static final double FCC_RECORD_BAD_PERCENT = 50;
    private static final double FCC_GOOD_PERCENT = 75;
    private static final int THRESHOLD_TRIG_COND_LEVEL_ONE = 1;
    private static final int THRESHOLD_TRIG_COND_LEVEL_TWO = 2;
    private static final String TREE_TAG = "Battery";

    /**
     * Events with this id, looked up over the last QUERY_DAYS days, supply the peak-capacity
     * records.
     */
    public static final int EVENT_ID_PEAK_CAPACITY = 930001007;
    private static final int COUNT_RECORD_DEFAULT = 10;

    /**
     * Values stored in mPeakCapacityControlType; 0 means no peak-capacity item was seen.
     */
    private static final int CONTROL_TYPE_LEVEL_ONE = 1;
    private static final int CONTROL_TYPE_LEVEL_TWO = 2;
    private Context mContext;
    private String mModule;
    private TaskListenerInterface mListener;
    /**
     * Raw result of the capacity check; -1 until startTestBatteryCapacity runs.
     */
    private int mTestResult;
    /**
     * Overall result passed to the saver and listener: -1 before a test, then the capacity result,
     * which the fault-tree and peak checks may raise to 1 or -3.
     */
    private int mResult;
    private PowerManager mPowerManager;
    /**
     * Full charge as a percentage of the adjusted design capacity, clamped to 100 after a test.
     */
    private int mChargePer;
    private int mChargecnt;
    private int mChargeFullDesign;
    private int mChargeFull;
    private Handler mHandler;
    private boolean mIsTestSucceed;
    private int mDetectFlag;
    private FaultTreeInstance mFtInstance;
    private List<DetectionNormalResult> mFtaResultList;
    private IncludeTreeInfoResult mIncludeTreeInfoResult;
    private int mPeakCapacityControlType;

    public BatteryDetection(Context context, int detectFlag, FaultTreeInstance mFtInstance) {
        mIsTestSucceed = false;
        mFtaResultList = new ArrayList<>();
        mHandler = new Handler(Looper.getMainLooper());
        mTestResult = -1;
        mResult = -1;
        mPeakCapacityControlType = 0;

        // With a null context only the defaults above are set, and mContext stays null, so
        // initTestBattery returns at once.
        if (context == null) {
            return;
        }
        mContext = context;
        mDetectFlag = detectFlag;
        mModule = "battery_health_status";
        this.mFtInstance = mFtInstance;
    }

    public void initTestBattery() {
        if (null == mContext) {
            return;
        }
        Log.i(TAG, "initTest Battery");
        if (mContext.getSystemService(Context.POWER_SERVICE) instanceof PowerManager) {
            mPowerManager = Utils.safeTypeConvert(mContext.getSystemService(Context.POWER_SERVICE),
                PowerManager.class).orElse(null);
        }
    }

    public void updateBatteryInfo() {
        int chargeFullDesign = 0;
        mChargeFullDesign = BatteryCheck.chargeFullDesign();
        mChargeFull = BatteryCheck.chargeFull();
        mChargecnt = BatteryCheck.overChargeCount();
        // Multiplying before dividing keeps integer precision, e.g. 3600 * 100 / 4000 gives 90
        // rather than 0.
        int ChargePercentScaled = mChargeFull * 100;
        chargeFullDesign = BatteryCheck.modifyFullDesign(mChargeFullDesign);
        // Guards the division; with a zero adjusted design capacity mChargePer keeps its previous
        // value.
        if (chargeFullDesign != 0) {
            mChargePer = ChargePercentScaled / chargeFullDesign;
        }
    }

    private void startFtaDetect() {
        if (!NullUtil.isNull(mFtaResultList)) {
            mFtaResultList.clear();
        }
        if (null != mFtInstance) {
            mIncludeTreeInfoResult = mFtInstance.getNormalDetectionResult(TREE_TAG);
            // The cleared list is replaced by the tree's list, so results from an earlier run do
            // not accumulate.
            mFtaResultList = mIncludeTreeInfoResult.getDetectionNormalResults();
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultTreeDetails(
                mModule, mIncludeTreeInfoResult.getFaultTrees());
        }
    }

    private void saveFtaResult() {
        if (NullUtil.isNull(mFtaResultList)) {
            return;
        }

        Log.d(TAG, "suggestlist NO: " + mFtaResultList.size());
        // sugNo counts every entry, including the null and ignorable ones skipped below.
        int sugNo = mFtaResultList.size();
        int result = 0;

        for (DetectionNormalResult detectionNormalResult : mFtaResultList) {
            if (detectionNormalResult == null) {
                continue;
            }
            if (isIgnorableItem(detectionNormalResult)) {
                continue;
            }
            String checkItemId = detectionNormalResult.getDefaultId();
            List<String> suggeList = detectionNormalResult.getSuggestionIds();
            ResultItem resultItem = new ResultItem(checkItemId);

            // Only the first suggestion id becomes the advice; an empty or null list gives "".
            resultItem.setAdviceId(NullUtil.isNull(suggeList) ? "" : suggeList.get(0));
            int level = FtaUtil.getFtaLevel(detectionNormalResult);
            resultItem.setLevel(level);
            result = getResult(result, level);
            addRepairAdvice(detectionNormalResult.getRepairIds(), resultItem);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultItem(mModule, resultItem);
        }

        // Only a passing capacity result (0) is replaced by the combined fault-tree result, so a
        // -1 or a non-zero capacity result is kept.
        if (sugNo > 0 && result != 0 && mResult == 0) {
            mResult = result;
        }
    }
    /**
     * @param detectionNormalResult
     * detectionNormalResult
     * @return
     * true is ignore, false is not ignore
     */
    public boolean isIgnorableItem(DetectionNormalResult detectionNormalResult) {
        if (detectionNormalResult == null || NullUtil.isNull(detectionNormalResult.getDefaultId())) {
            return true;
        }
        boolean isIgnored = true;
        // Both peak-current ids stay ignored here and only record a control level;
        // detectPeakCapacity reports them later from event history instead.
        switch (detectionNormalResult.getDefaultId()) {
            case "820005001": // 电池峰值电流问题 1级
                mPeakCapacityControlType = CONTROL_TYPE_LEVEL_ONE;
                break;
            case "820005003": // 电池峰值电流问题 2级
                mPeakCapacityControlType = CONTROL_TYPE_LEVEL_TWO;
                break;
            case "820002020": // 电池满充电容存在异常(低)
                // The low full-charge item is dropped whenever isFccRecordNormalBySelf returns
                // true.
                if (isFccRecordNormalBySelf()) {
                    isIgnored = true;
                } else {
                    isIgnored = false;
                }
                break;
            default:
                isIgnored = false;
        }
        return isIgnored;
    }

    private void addRepairAdvice(List<String> repairIds, ResultItem resultItem) {
        if (!NullUtil.isNull(repairIds)) {
            for (String repairid : repairIds) {
                resultItem.addRepairAdvice(repairid, "");
            }
        }
    }

    private int getResult(int result, int level) {
        int firstResult = 0;
        int subResult = 0;
        firstResult = FtaUtil.getFtaResult(level);
        // 1 takes precedence over -3, which takes precedence over 0. For example, result -3 with
        // firstResult 1 gives 1, while result 0 with firstResult 0 gives 0.
        if ((result == 1) || (firstResult == 1)) {
            subResult = 1;
        } else if ((result == -3) || (firstResult == -3)) {
            subResult = -3;
        }
        return subResult;
    }


    /**
     * start tast
     * @param listener
     *  listener
     * @param detectFlag
     *  detect flag
     */
    public void startTestBattery(TaskListenerInterface listener, int detectFlag) {
        if (listener == null) {
            return;
        }
        mListener = listener;
        Log.i(TAG, "start to test Battery, detect flag is " + detectFlag);
        // The capacity result seeds mResult, which saveFtaResult and checkPeakCapacity may change
        // afterwards.
        mResult = startTestBatteryCapacity();
        if (detectFlag == 1
            || detectFlag == 2
            || detectFlag == 0) {
            startFtaDetect();
        }
        // A -1 capacity result skips everything below, so the listener is not notified.
        if (-1 != mResult) {
            if (0 == mResult && NullUtil.isNull(mFtaResultList)) {
                mIsTestSucceed = true;
            } else {
                mIsTestSucceed = false;
                saveFtaResult();
            }
            // Must follow saveFtaResult, which sets the control level through isIgnorableItem, and
            // precede setTestOver, which reports the mResult this step may change.
            detectPeakCapacity();
            setTestOver();
            updateBatteryInfo();
            // Clamps values above 100, e.g. 104 becomes 100.
            if (mChargePer > CHARGE_FULL_PER) {
                mChargePer = CHARGE_FULL_PER;
            }
        }
    }

    public void finishTestBattery(Context context) {
        // Only drops the PowerManager reference; the context argument is not used.
        if (mPowerManager != null) {
            mPowerManager = null;
        }
    }

    public void setTestOver() {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
            .updateResultOfTestItem(mModule, mResult);
        // mIsTestSucceed is recomputed here from mResult alone, replacing the value set earlier in
        // startTestBattery.
        if (mResult == 0) {
            mIsTestSucceed = true;
        } else {
            mIsTestSucceed = false;
        }
        // Requires mListener, which only startTestBattery assigns.
        mListener.onTestComplete(mIsTestSucceed);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.i(TAG, "surfaceCreated");
        // Removing before sending leaves at most one pending MSG_SURFACECHANGE when surfaces are
        // created repeatedly.
        mHandler.removeMessages(MSG_SURFACECHANGE);
        mHandler.sendEmptyMessage(MSG_SURFACECHANGE);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        Log.i(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.i(TAG, "surfaceDestroyed");
    }

    public int startTestBatteryCapacity() {
        mTestResult = BatteryCheckDdt.startBatteryCapacityCheck(mContext, mDetectFlag);
        // With flag 0 the result is returned but not stored in the saver here.
        if (mDetectFlag != 0) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(mModule, mTestResult);
            BatteryCheckDdt.saveCapacityResult(mModule, mTestResult, mDetectFlag);
        }
        return mTestResult;
    }

    public boolean isFccRecordNormalBySelf() {
        BatteryInfo batteryInfo = new BatteryInfo();
        // Fills batteryInfo from up to BATTERY_RECORD_NUM_MAX history records, with
        // FCC_GOOD_PERCENT as the good percentage.
        HistoryProvide
            .setBatteryInfo(mContext, BATTERY_RECORD_NUM_MAX, batteryInfo, FCC_GOOD_PERCENT);
        return isFccRecordNormal(batteryInfo, FCC_RECORD_BAD_PERCENT);
    }

    public boolean isFccRecordNormal(BatteryInfo batteryInfo, double fccRecordPercent) {
        if (batteryInfo == null) {
            Log.d(TAG, "battery info is null");
            return false;
        }

        if (NullUtil.isNull(batteryInfo.getChartInfoList())) {
            Log.d(TAG, "battery chart info list is null or empty");
            return false;
        }

        final double needCheckFccPercent =
                batteryInfo.getFccPercent();
        Log.d(TAG, "fcc record percent:" + needCheckFccPercent);


        // Strict comparison: with a threshold of 50, a percentage of 40 gives true and 50 gives
        // false. Null info or an empty chart list gives false.
        return needCheckFccPercent < fccRecordPercent;
    }
    private void detectPeakCapacity() {
        Log.d(TAG, "mPeakCapacityControlType:" + mPeakCapacityControlType);
        // Stays 0 when no peak-current item passed through isIgnorableItem, including when
        // saveFtaResult was skipped.
        if (mPeakCapacityControlType == 0) {
            return;
        }

        Optional<PeakCapacityRecord> result;
        result = getLatestRecord(ObtainEvent.getEventListAll(mContext, EVENT_ID_PEAK_CAPACITY, QUERY_DAYS));
        if (!result.isPresent()) {
            return;
        }

        checkPeakCapacity(result.get());
    }

    private void checkPeakCapacity(PeakCapacityRecord peakCapacityRecord) {
        if (peakCapacityRecord == null) {
            return;
        }

        String checkItemId = null;
        String suggestId = null;
        int faultLevel = 3;
        switch (mPeakCapacityControlType) {
            case CONTROL_TYPE_LEVEL_ONE:
                // Level one needs a trigger condition of at least 1. It marks the test -3 without
                // lowering an existing 1 and picks the item by the user switch: 0 gives 820005001,
                // anything else 820005002.
                if (peakCapacityRecord.getTrigCond() >= THRESHOLD_TRIG_COND_LEVEL_ONE) {
                    if (mResult != 1) {
                        mResult = -3;
                    }
                    faultLevel = 2;
                    if (peakCapacityRecord.getUserSet() == SWITCH_USER_SET_OFF) {
                        checkItemId = "820005001";
                        suggestId = "520005001";
                    } else {
                        checkItemId= "820005002";
                        suggestId = "520005002";
                    }
                }
                break;
            case CONTROL_TYPE_LEVEL_TWO:
                // Level two needs a trigger condition of at least 2, and then forces mResult to 1.
                // For example, a trigger of 1 under level two adds no advice and leaves mResult
                // unchanged.
                if (peakCapacityRecord.getTrigCond() >= THRESHOLD_TRIG_COND_LEVEL_TWO) {
                    mResult = 1;
                    faultLevel = 1;
                    checkItemId = "820005003";
                    suggestId = "520005003";
                }
                break;
             default:
                break;
        }

        // No threshold was met, so nothing is added to the saver.
        if (checkItemId == null) {
            return;
        }

        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                mModule, checkItemId, suggestId, faultLevel);
    }

    public Optional<PeakCapacityRecord> getLatestRecord(List<Event> eventList) {
        Optional<PeakCapacityRecord> result = Optional.empty();
        if (NullUtil.isNull(eventList)) {
            Log.d(TAG, "eventList is null or empty");
            return result;
        }

        ArrayList<PeakCapacityRecord> peakCapacityRecordList = new ArrayList<PeakCapacityRecord>(COUNT_RECORD_DEFAULT);
        for (Event event : eventList) {
            PeakCapacityRecord peakCapacityRecord = new PeakCapacityRecord(event);
            // Skips records with a negative trigger condition or user setting, or a non-positive
            // time, so only usable records compete for newest.
            if (peakCapacityRecord.getTrigCond() < 0
                || peakCapacityRecord.getUserSet() < 0
                || peakCapacityRecord.getOccurrenceTime() <= 0) {
                continue;
            }
            peakCapacityRecordList.add(peakCapacityRecord);
        }
        if (NullUtil.isNull(peakCapacityRecordList)) {
            Log.d(TAG, "not effective PeakCapacityRecord");
            return result;
        }

        // newest record first
        peakCapacityRecordList.sort((o1, o2) -> Long.compare(o2.getOccurrenceTime(), o1.getOccurrenceTime()));
        // After the descending sort the first entry has the largest occurrence time; List.sort is
        // stable, so equal times keep their event-list order.
        return Optional.of(peakCapacityRecordList.get(0));
    }
}
