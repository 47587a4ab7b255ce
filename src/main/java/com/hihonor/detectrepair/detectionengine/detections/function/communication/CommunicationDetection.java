/*
 * Runs the communication check: startDetection starts a SIM check through SimDetection and blocks
 * the calling thread on mAsyncLock for up to 60 seconds, until the inner listener's onTestComplete
 * notifies it. That callback picks a category from mDetectFlag and takes one of two paths. The
 * SIM-present path runs an item loop, CHR statistics and checks, RF and cable checks, settings
 * checks through DetectUtil, and a data roaming query through CommunicationDetectionClient. The
 * no-SIM path runs a CHR check and adds no-SIM advice. Both paths write fault advice and item
 * results to the saver that DetectResultSaverFactory returns for mDetectFlag, and several steps
 * update mDetectResult, which is finally mapped onto the status of the ResultRecord.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;
import android.os.Build;
import android.telephony.HwTelephonyManager;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DbUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.sim.SimDetection;
import com.hihonor.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.hihonor.detectrepair.detectionengine.task.RfHardWareDetectionTask;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.db.RepairDbHelperUtil;
import com.hihonor.hwdetectrepair.commonlibrary.fat.AlarmRuleParser;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;

/**
 * CommunicationDetection Class
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class CommunicationDetection {
    private static final int SLOT_0 = 0;
    private static final int SLOT_1 = 1;
    /**
     * Upper bound in milliseconds (60000) for the wait in startDetection.
     */
    private static final long WAIT_TIME_OUT = 60 * 1000;
    private static final String TAG = CommunicationDetection.class.getSimpleName();
    /**
     * Network reject cause that triggers detectNetCompatibleItem when it appears in the recent
     * records returned by DbUtil.
     */
    private static final int NET_COMPATIBLE_CODE = 10003;
    /**
     * Suffix appended to the repair name when its last repair date is queried.
     */
    private static final String SINGLE_STR = "_SINGLE";
    /**
     * Days of card and call history read by simCardAndCallRecordDetect.
     */
    private static final int MONITOR_30_DAYS = 30;
    /**
     * Day gap passed to DateUtil.isAfterInCertainDays in detectNetCompatibleItem.
     */
    private static final int GAP_DAYS = 7;
    /**
     * Category used when mDetectFlag is anything other than 1.
     */
    private static final String PREF_COMM_CHECK = "CallTest";
    /**
     * Default value of mDetectFlag; with it, simCardAndCallRecordDetect also runs and
     * NetworkDetectOfCall is skipped.
     */
    private static final int SIDE_DETECTION_TYPE = 2;
    /**
     * Slot returned by ChrDataCheck in detectWithSimCard, set there before totalDetection passes
     * it to the SIM fee item check.
     */
    private int mIssuedSlot;
    private Context mContext;
    private FaultTreeInstance mFtInstance;
    /**
     * Detection type; the values 1 and SIDE_DETECTION_TYPE select different categories, repair
     * entries and extra checks below.
     */
    private int mDetectFlag;
    /**
     * Outcome accumulated by the CHR checks and RF or cable faults; onTestComplete maps -1 to
     * status -1, and 1 or -3 to status 3.
     */
    private int mDetectResult;
    /**
     * Monitor that startDetection waits on and onTestComplete notifies.
     */
    private final Object mAsyncLock;
    private SimDetection mSimDetection;
    private ResultRecord mResultRecord;
    private ChrDataCheck mChrDataCheck;

    /**
     * CommunicationDetection Construction
     *
     * @param context    : context
     * @param ftInstance : ftInstance
     */
    public CommunicationDetection(Context context, FaultTreeInstance ftInstance) {
        mDetectFlag = SIDE_DETECTION_TYPE;
        mDetectResult = 0;
        mAsyncLock = new Object();
        mContext = context;
        mFtInstance = ftInstance;
    }

    /**
     * startDetection
     *
     * @param flag : flag which type of detection is
     * @param record : record
     */
    public void startDetection(int flag, ResultRecord record) {
        // Flag and record are stored before the SIM check starts, because the listener reads both
        // when it completes.
        mDetectFlag = flag;
        mResultRecord = record;
        mSimDetection = new SimDetection();
        mSimDetection.checkSimInCommunication(new CommunicationTaskListener());

        // Blocked on the loop unless there are results
        try {
            synchronized (mAsyncLock) {
                long curTime = System.currentTimeMillis();
                // The wait ends at the listener's notifyAll or after WAIT_TIME_OUT; the
                // elapsed-time check below only tells the two apart for logging.
                mAsyncLock.wait(WAIT_TIME_OUT);
                if (System.currentTimeMillis() > curTime + WAIT_TIME_OUT) {
                    Log.d(TAG, "wait timeout for detection : CommunicationDetection");
                }
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "thread interrupted:");
        }
    }

    /**
     * simCardAndCallRecordDetect
     *
     * @param category : category
     */
    public void simCardAndCallRecordDetect(String category) {
        // Both 30-day lists are fetched first. When NullUtil.isNull reports the card list, the
        // first advice is added and the call list is ignored. Otherwise, an empty call list adds
        // the second advice, and when both lists have entries nothing is recorded.
        List<CardRecord> listCard = CardHandler.getInstance()
            .handleCardRecordsFromCurrentTime(MONITOR_30_DAYS)
            .getRecords();
        List<CallRecord> listCall = CallHandler.getInstance()
            .handleCallRecordsFromCurrentTime(MONITOR_30_DAYS)
            .getRecords();
        if (NullUtil.isNull(listCard)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(category, "804001028", "504001028", 3);
        } else {
            if (NullUtil.isNull(listCall)) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(category, "804003031", "504003031",
                        3);
            } else {
                Log.i(TAG, "Have card and call record");
            }
        }
    }

    private class CommunicationTaskListener implements TaskListenerInterface {
        @Override
        public void onTestBegin(String category) {
            // nothing to do
        }

        @Override
        public void onTestComplete(boolean params) {
            Log.i(TAG, "The result is :" + params);
            // Status 2 is the default and is overwritten below only when mDetectResult is -1, 1 or
            // -3.
            mResultRecord.setStatus(2);
            // This client is only closed at the end; detectWithSimCard creates its own client for
            // the roaming query.
            CommunicationDetectionClient sCommDetectionClient = new
                CommunicationDetectionClient(mContext);
            String category;
            // Flag 1 gives category "communication"; any other flag, including the default 2,
            // gives "CallTest".
            if (mDetectFlag == 1) {
                category = "communication";
            } else {
                category = PREF_COMM_CHECK;
            }
            if (params) {
                detectWithSimCard(category);
            } else {
                promptNoSimCard(category);
            }
            if (mDetectFlag == SIDE_DETECTION_TYPE) {
                simCardAndCallRecordDetect(category);
            }
            // Example: a no-SIM run with flag 2 where the CHR check returns 0 has mDetectResult
            // set to -1 in promptNoSimCard, so the status becomes -1 here.
            if (mDetectResult == -1) {
                mResultRecord.setStatus(-1);
            }
            if (mDetectResult == 1 || mDetectResult
                == -3) {
                mResultRecord.setStatus(3);
            }
            sCommDetectionClient.closeService();
            // Releases startDetection from its wait once every result has been written.
            synchronized (mAsyncLock) {
                mAsyncLock.notifyAll();
            }
        }

        private List<String> initCategorys() {
            boolean isPhoneCall = mDetectFlag != 1;
            boolean isMobileNetwork = true;
            boolean isSetData = DetectUtil.isUserDataEnabled(mContext);
            List<String> faultKeyList = DetectItem.getDetectCategory(isPhoneCall,
                isMobileNetwork, isSetData);
            return faultKeyList;
        }

        /**
         * Runs a fixed sequence of hardware and settings checks after detectWithSimCard has set
         * mIssuedSlot. The roaming query is the only use of sClient, so the client is unbound
         * right after it.
         */
        private void totalDetection(CommunicationDetectionClient sClient, String category) {
            detectPaCableItem(category);
            // some basic detection items
            DetectUtil.detectNetIssueItem();
            DetectUtil.detectSimCardFeeItem(mIssuedSlot);
            // Only one of the 5G or LTE switch checks runs, chosen by DetectUtil.isSupport5G.
            if (DetectUtil.isSupport5G()) {
                DetectUtil.detect5gSwitchStatusItem();
            } else {
                DetectUtil.detectLteSwitchStatusItem();
            }
            DetectUtil.detectSimStateItem();
            detectDataRoaming(sClient, category);
            sClient.closeService();
            detectBlackListAndPowerKey(category);
            DetectUtil.detectDefaultDialerSettingsItem();
            DetectUtil.detectSimAbrasionItem();

            DetectUtil.detectApnSettingsItem();

            // NoClassDefFoundError and NoSuchMethodError are caught so that an unavailable
            // HwTelephonyManager API does not stop the remaining checks.
            try {
                HwTelephonyManager.getDefault().getDefault4GSlotId();
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                Log.e(TAG, "get default 4G slot id error.");
            }

            // NetworkDetectOfCall
            if (mDetectFlag != 2) {
                // Call drop and intermittent checks run for every flag except 2.
                NetworkDetectOfCall detect = new NetworkDetectOfCall();
                detect.initializationParameters(mContext, category, mDetectFlag);
                detect.detectCallDropAndIntermittent();
            }
        }

        /**
         * Order matters here: ChrCheck sets mDetectResult before totalDetection, whose RF and
         * cable checks may overwrite it with 1, and the final updateResultOfTestItem writes
         * whatever value remains.
         */
        private void detectWithSimCard(String category) {
            boolean isPhoneCall = mDetectFlag != 1;
            boolean isMobileNetwork = true;
            boolean userDataEnabled = DetectUtil.isUserDataEnabled(mContext);
            List<DetectItem> networkItems = DetectItem.getDetectItemByCategory(
                DetectItem.getDetectCategory(isPhoneCall, isMobileNetwork, userDataEnabled));
            DetectResult specialResult = null;

            // Traverse
            for (int i = 0; i < networkItems.size(); i++) {
                // The loop stops after the first item whose detail bundle has
                // ps_signal_strength_check true or lacks that key, since the default is true. For
                // example, if the first item's bundle has no such key, no other item runs.
                DetectItem item = networkItems.get(i);
                // Execute detection items and get results
                specialResult = DetectUtil.handleDetectEvent(mContext, item);
                // Judged by the result set of special detection items
                boolean isWeakSignal = specialResult.getDetailResult()
                    .getBoolean("ps_signal_strength_check", true);
                if (isWeakSignal) {
                    break;
                }
            }
            DeviceStatusStatistic dS = new DeviceStatusStatistic(
                mDetectFlag, mContext, mFtInstance);
            // Count to table
            dS.tableStatus();

            // summarize
            ChrChart chrChart = new ChrChart(mDetectFlag);
            chrChart.chartChr(mContext);

            // CHR checking is skipped in final test mode, which leaves mDetectResult unchanged.
            if (!DetectHelper.isFinalTest()) {
                ChrCheck checkChr = new ChrCheck(mDetectFlag);
                // check chr
                mDetectResult = checkChr.checkChr(mContext,
                    0);
            }
            mChrDataCheck = new ChrDataCheck(mContext);
            // The returned slot is kept for DetectUtil.detectSimCardFeeItem in totalDetection.
            mIssuedSlot = mChrDataCheck.startChrDataCheckDetection();

            // Recent network reject causes; the same list goes to
            // DetectUtil.initializationParameters, which is called before the DetectUtil checks
            // that follow.
            List<Integer> listNetworkRecord = DbUtil.getRecentNetworkRejCause(
                1);

            DetectUtil.initializationParameters(
                mContext, listNetworkRecord, category, mDetectFlag);
            CommunicationDetectionClient sClient = new
                CommunicationDetectionClient(mContext);
            if (listNetworkRecord.contains(NET_COMPATIBLE_CODE)) {
                detectNetCompatibleItem(category);
            }
            totalDetection(sClient, category);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(category, mDetectResult);
        }

        /**
         * detectPaCableItem
         *
         * @param category : category
         */
        private void detectPaCableItem(String category) {

            // RF abnormality adds advice with last argument 1 and sets mDetectResult to 1. A
            // buckled cable adds description extras and advice for the same code. When the latest
            // judgement is unbuckled, these use 1 and set mDetectResult to 1; otherwise they use 2
            // and leave mDetectResult unchanged.
            RfHardWareDetectionTask rfHardWareDetectionTask = new
                RfHardWareDetectionTask(
                mContext, category, mDetectFlag);
            if (rfHardWareDetectionTask.isRfAbnormal()) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(category, "804002008", "504002008",
                        1);
                mDetectResult = 1;
            }

            if (rfHardWareDetectionTask.isCableBuckle()) { // Cable buckle
                // Cable judged as unbuckled latest
                if (rfHardWareDetectionTask.cableJudgeLatestUnbuckle()) {
                    List<String> extra = RfHardWareDetectionTask.CableNameExtras;
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultDescExtra(category, "804002034",
                            extra,
                            1);

                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(category, "804002034", "504002034",
                            1);
                    mDetectResult = 1;
                } else {
                    List<String> extra = RfHardWareDetectionTask.CableNameExtras;
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultDescExtra(category, "804002034",
                            extra,
                            2);

                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(category, "804002034", "504002034",
                            2);
                }
            }
        }

        private void detectDataRoaming(CommunicationDetectionClient sClient, String category) {
            // Check the data roaming switch
            boolean userDataRoamingEnabled = sClient.isUserDataRoamingEnabled();
            // isUserDataRoamingEnabled blocks up to 60 seconds and returns false on timeout, so
            // while roaming an unanswered query is treated the same as a disabled switch.
            if (DetectUtil.isRoaming(mContext) && !userDataRoamingEnabled) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                    category, "804004003", "504004003",
                    3);
                // The repair entry is added only for flag 1 or the side type.
                if (mDetectFlag == 1
                    || mDetectFlag == SIDE_DETECTION_TYPE) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultRepairResult(
                        category, "804004003", "REPAIR_SETTING_DATA_ROAMING_SWITCH", "",
                        3);
                }
            }
        }

        private void detectNetCompatibleItem(String category) {
            boolean isShowNetAdvice = false;
            boolean isSetNet = false;
            // Last recorded time of the communication enhancement repair, parsed below with the
            // pattern yyyy-MM-dd HH:mm:ss.
            String date = RepairDbHelperUtil.getInstance().queryRepairDate(
                "REPAIR_COMMUNICATION_ENHANCEMENT" + SINGLE_STR);
            Log.i(TAG, "date is :" + date);
            long curTime = System.currentTimeMillis();
            long dateLng = DateUtil.dateStr2Lng(date, "yyyy-MM-dd HH:mm:ss");
            // Advice is shown when no date is stored (null or empty), or when
            // DateUtil.isAfterInCertainDays is false for the current time against the stored date
            // with GAP_DAYS. The repair entry then follows only for flag 1.
            if ((date != null && !DateUtil.isAfterInCertainDays(curTime, dateLng, GAP_DAYS))
                || TextUtils.isEmpty(date)) {
                isShowNetAdvice = true;
            }
            if (isShowNetAdvice) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                    category, "804005003", "504005003", 3);
                isSetNet = true;
            }
            if (isSetNet) {
                if (mDetectFlag
                    == 1) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultRepairResult(
                        category, "804005003", "REPAIR_COMMUNICATION_ENHANCEMENT",
                        "", 3);
                }
            }
        }

        private void detectBlackListAndPowerKey(String category) {
            // Each check runs only when AlarmRuleParser enables its item id; the advice ids come
            // from the fault tree and are null when the tree has no entry.
            if (AlarmRuleParser.isRunDetectItem("604003005")) {
                Log.i(TAG, "Black List detect run");
                int blacklist = DetectUtil.getBlackListCount(mContext);
                // Any nonzero blacklist count adds advice.
                if (blacklist != 0) {
                    String eventDescId = mFtInstance.getEventDescription("604003005")
                        .orElse(null);
                    String resolutionSuggestionId = mFtInstance
                        .getResolutionSuggestion("604003005")
                        .orElse(null);
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                        category, eventDescId, resolutionSuggestionId,
                        3);
                }
            }
            if (AlarmRuleParser.isRunDetectItem("604003006")) {
                Log.i(TAG, "Power key detect run");
                boolean hasSettingKey = DetectUtil.isSetPowerEndCall(mContext);
                if (hasSettingKey) {
                    String eventDescId = mFtInstance.getEventDescription("604003006")
                        .orElse(null);
                    String resolutionSuggestionId = mFtInstance
                        .getResolutionSuggestion("604003006")
                        .orElse(null);
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                        category, eventDescId, resolutionSuggestionId,
                        3);
                }
            }
        }

        /**
         * A Wi-Fi-only device gets result -1 and no advice. Otherwise the CHR result is recorded,
         * as-is for flag 1 and with 0 replaced by -1 for other flags, and the no-SIM advice is
         * then added.
         */
        private void promptNoSimCard(String category) {
            // isSimCard holds the answer of DetectUtil.isWifiOnly.
            boolean isSimCard = DetectUtil.isWifiOnly(mContext);

            if (isSimCard) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(category, -1);
            } else {
                if (!DetectHelper.isFinalTest()) {
                    ChrCheck checkChr = new ChrCheck(mDetectFlag);
                    mDetectResult = checkChr.checkChr(mContext, 0);
                }
                if (mDetectFlag == 1) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem(category, mDetectResult);
                } else {
                    // Example: a CHR result of 0 becomes -1, while a result of 1 stays 1.
                    mDetectResult = mDetectResult != 0
                        ? mDetectResult : -1;
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem(category, mDetectResult);
                }
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                    category, "804001002", "504001002",
                    3);
            }
        }
    }
}
