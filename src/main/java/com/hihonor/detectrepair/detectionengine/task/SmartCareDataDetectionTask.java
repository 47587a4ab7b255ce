/*
 * Runs a staged diagnosis of the mobile data connection and reports each verdict both as a
 * broadcast to a system receiver and in one shared ResultRecord. performDetectionInner calls the
 * checks in a fixed order: airplane mode, SIM readiness, virtual SIM, service-state signal, data
 * and roaming switches, then APN state. Each check (isVsimEnabled inverted) returns false once it
 * has reached a verdict; by then it has called notifyHicureResult and set a status on
 * mResultRecord, and the caller returns that record at once. Later checks rely on the earlier ones
 * having passed.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.HwTelephonyManager;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.CommunicationDetectionClient;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.DetectItem;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.DetectResult;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.detectcase.DataDetectCase;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.TelephonyUtil;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.huawei.android.os.BuildEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.telephony.SubscriptionManagerEx;

import java.util.List;

/**
 * Perform data detection for SmartCare detection service.
 */
public class SmartCareDataDetectionTask extends DetectionTask {
    private static final String TAG = "SmartCareDataDetectionTask";
    /**
     * Package that notifyHicureResult targets when EMUI_SDK_INT is 21 or higher;
     * HIDATA_PACKAGE_NAME is used below that.
     */
    private static final String HIGH_VERSION_HIDATA_PACKAGE_NAME = "com.huawei.systemserver";
    private static final String HIDATA_PACKAGE_NAME = "android";
    /**
     * The broadcast action and the permission a receiver must hold to get it, both passed to
     * sendBroadcastAsUser.
     */
    private static final String ARBITRATION_NOTIFY_HICURE_RESULT_ACTION =
        "huawei.intent.action.HICURE_RESULT";
    private static final String ARBITRATION_BCM_PERMISSION =
        "huawei.permission.NOTIFY_HICURE_RESULT";
    /**
     * Keys of the extras notifyHicureResult puts on the broadcast; the names must match what the
     * receiver reads.
     */
    private static final String EXTRA_RESULT = "extra_result";
    private static final String EXTRA_TMER_LENGTH = "extra_timer_result";
    private static final String EXTRA_DIAGNOSE_RESULT = "extra_diagnose_result";
    private static final double HICURE_SUPPORT_MAX_VERSION = 9.1;

    /**
     * The diagnose codes 1 to 5 share their numbers with the method codes below, so apnStateCheck
     * and setApnResult pass one constant in both slots.
     */
    private static final int DIAGNOSE_RESULT_OTHER = 0;
    private static final int DIAGNOSE_RESULT_DATA_SWITCH = 1;
    private static final int DIAGNOSE_RESULT_ROAMING_SWITCH = 2;
    private static final int DIAGNOSE_RESULT_APN = 3;
    private static final int DIAGNOSE_RESULT_CONNETCT = 4;
    private static final int DIAGNOSE_RESULT_ATACH = 5;
    private static final String EXTRA_METHOD = "extra_method";
    private static final int METHOD_NULL = 0;
    private static final int OPEN_DATA_SWITCH = 1;
    private static final int OPEN_ROAMING_SWITCH = 2;
    private static final int RESET_APN = 3;
    private static final int RECONNETCT = 4;
    private static final int REATACH = 5;
    private static final String EXTRA_HICURE_FAULT_ID = "extra_fault_id";
    /**
     * Codes sent under extra_result; RESULT_FAIL is sent only when every check has passed without
     * a verdict.
     */
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_NORMAL = 2;
    private static final int RESULT_NOT_CURE = 3;
    private static final int RESULT_FAIL = 0;
    /**
     * Fault id sent with every verdict that carries no specific fault.
     */
    private static final String DEFAULT_FAULT_ID = "000000000";
    /**
     * Fault and repair id pairs chosen by setApnResult: the first pair on single-SIM devices,
     * otherwise a pair for SIM slot 0 or for the other slot.
     */
    private static final String APN_SETTING_FAULTID = "804002004";
    private static final String APN_SETTING_REPAIRID = "504002004";
    private static final String SIM1_APN_SETTING_FAULTID = "804002018";
    private static final String SIM1_APN_SETTING_REPAIRID = "504002018";
    private static final String SIM2_APN_SETTING_FAULTID = "804002023";
    private static final String SIM2_APN_SETTING_REPAIRID = "504002023";
    /**
     * Values sent under extra_timer_result, one for each result code; the in-call branch of
     * apnStateCheck sends the normal length with a not-cure result.
     */
    private static final int RESULT_FAIL_TIMER_LEHGTH = 180;
    private static final int RESULT_NORMAL_TIMER_LENGTH = 30;
    private static final int RESULT_NOT_CURE_TIMER_LENGTH = 60;
    private static final int RESULT_SUCCESS_TIMER_LENGTH = 30;

    /**
     * Pauses passed to Thread.sleep after a repair action, before the connection is checked again.
     */
    private static final int THREE_SECONDS = 3000;
    private static final int TWO_SECONDS = 2000;
    private static final int FIVE_SECONDS = 5000;
    private static final int INVALID_VALUE = -1;
    private static final int SLOT_0 = 0;
    private static final int SLOT_1 = 1;

    /**
     * Field initializers run after the superclass constructor returns, so this client and
     * mResultRecord see the mContext and task id it stored.
     */
    private CommunicationDetectionClient mCommunicationDetectionClient =
        new CommunicationDetectionClient(mContext);
    /**
     * Shared by every check; the status and ids set last are what performDetectionInner returns.
     */
    private ResultRecord mResultRecord = new ResultRecord(getTaskId());

    public SmartCareDataDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    /**
     * With airplane mode on, reports not-cure with status 0 and stops the chain.
     */
    private boolean airPlaneModeCheck() {
        boolean isOn = DetectUtil.isAirplaneModeOn(mContext);
        if (isOn) {
            notifyHicureResult(RESULT_NOT_CURE,
                RESULT_NOT_CURE_TIMER_LENGTH,
                DIAGNOSE_RESULT_OTHER,
                METHOD_NULL,
                DEFAULT_FAULT_ID);
            mResultRecord.setStatus(0);
            return false;
        }
        return true;
    }

    /**
     * Stops only when neither slot 0 nor slot 1 is ready, so one usable SIM is enough to go on.
     */
    private boolean simStateCheck() {
        if (!DetectUtil.isSimStateReady(mContext, SLOT_0)
            && !DetectUtil.isSimStateReady(mContext, SLOT_1)) {
            notifyHicureResult(RESULT_NOT_CURE,
                RESULT_NOT_CURE_TIMER_LENGTH,
                DIAGNOSE_RESULT_OTHER,
                METHOD_NULL,
                DEFAULT_FAULT_ID);
            mResultRecord.setStatus(0);
            return false;
        }
        return true;
    }

    /**
     * Passes when any "service_state" item reports a normal PS signal. For results [false, true]
     * the loop breaks on the second item and the check passes; for [false, false] it reports
     * not-cure. An empty list leaves isNormal true and passes.
     */
    private boolean detectItemCheck() {

        int index;
        boolean isNormal = true;
        List<DetectItem> detectItems = DetectItem.getDetectItemByCategory("service_state");
        // A null list sets status -1 and sends no broadcast.
        if (detectItems == null) {
            mResultRecord.setStatus(-1);
            return false;
        }
        final int size = detectItems.size();
        for (index = 0; index < size; index++) {
            DetectItem detectItem = detectItems.get(index);
            // A missing "ps_signal_strength_check" key counts as normal because of the default
            // true.
            isNormal = DetectUtil.handleDetectEvent(mContext, detectItem).getDetailResult().getBoolean(
               "ps_signal_strength_check", true);
            if (isNormal) {
                break;
            }
        }
        if (!isNormal) {
            notifyHicureResult(RESULT_NOT_CURE,
                RESULT_NOT_CURE_TIMER_LENGTH,
                DIAGNOSE_RESULT_OTHER,
                METHOD_NULL,
                DEFAULT_FAULT_ID);
            mResultRecord.setStatus(0);
            return false;
        }
        return true;
    }

    /**
     * Roaming with the roaming switch off is tested first, so that branch wins even when the data
     * switch is on. Example: roaming, data on, roaming off gives fault 804004003 with both switch
     * repair items. Not roaming with data off gives 804004001. Both set status 3.
     */
    private boolean netWorkDataCheck() {
        boolean isDataSwitchOn = DetectUtil.isUserDataEnabled(mContext);
        boolean isDataRoamingSwitchOn = mCommunicationDetectionClient.isUserDataRoamingEnabled();
        if (DetectUtil.isRoaming(mContext) && !isDataRoamingSwitchOn) {
            Log.d(TAG, "please enable data service and data roaming switch");
            mResultRecord.setFaultId("804004003");
            mResultRecord.setRepairId("504004003");
            mResultRecord.setRepairItems("REPAIR_SETTING_DATACON_SWITCH_ON");
            mResultRecord.setRepairItems("REPAIR_SETTING_DATA_ROAMING_SWITCH_ON");
            mResultRecord.setStatus(3);
            notifyHicureResult(RESULT_SUCCESS,
                RESULT_SUCCESS_TIMER_LENGTH,
                DIAGNOSE_RESULT_ROAMING_SWITCH,
                OPEN_ROAMING_SWITCH,
                "804004003");
            return false;
        } else if (!isDataSwitchOn) {
            Log.d(TAG, "please enable data service switch");
            mResultRecord.setFaultId("804004001");
            mResultRecord.setRepairId("504004001");
            mResultRecord.setRepairItems("REPAIR_SETTING_DATACON_SWITCH_ON");
            mResultRecord.setStatus(3);
            notifyHicureResult(RESULT_SUCCESS,
                RESULT_SUCCESS_TIMER_LENGTH,
                DIAGNOSE_RESULT_DATA_SWITCH,
                OPEN_DATA_SWITCH,
                "804004001");
            return false;
        }
        return true;
    }

    /**
     * Returns false when data is already connected: there is nothing to repair, so it reports
     * RESULT_NORMAL with status 0.
     */
    private boolean dataConnectedCheck() {
        boolean isDataConnected = DetectUtil.isDataConnected(mContext);
        if (isDataConnected) {
            notifyHicureResult(RESULT_NORMAL,
                RESULT_NORMAL_TIMER_LENGTH,
                DIAGNOSE_RESULT_OTHER,
                METHOD_NULL,
                DEFAULT_FAULT_ID);
            mResultRecord.setStatus(0);
            return false;
        }
        return true;
    }

    /**
     * Reports not-cure, sets status 0 and returns false without testing any version.
     */
    private boolean emuiVersionCheck() {
        notifyHicureResult(RESULT_NOT_CURE,
            RESULT_NOT_CURE_TIMER_LENGTH,
            DIAGNOSE_RESULT_OTHER,
            METHOD_NULL,
            DEFAULT_FAULT_ID);
        mResultRecord.setStatus(0);
        return false;
    }

    /**
     * Flags the APN when the selected one is not among the defaults and data is down. Otherwise it
     * goes on to the version check, then the connection check. After those it tries a reconnect or
     * a default-APN restore, and then a re-attach, reading the connection state after each wait.
     */
    private boolean apnStateCheck() {

        int methodValue;
        DataDetectCase dataDetectCase = new DataDetectCase();
        DetectResult detectResult = new DetectResult();
        // onCreate is called with a fresh DetectResult before the case object is used for APN
        // queries.
        dataDetectCase.onCreate(mContext,detectResult);
        int subIdDds = DetectUtil.getDefaultDataSubId(mContext);
        // Maps the default data subscription to its SIM slot; it is -1 when the framework call is
        // missing.
        int realSlotId = getSlotIndex(subIdDds);
        String selectedApn = DataDetectCase.getSelectedApn(mContext);
        List<String> defaultApnList = dataDetectCase.getDefaultApnList(mContext, subIdDds);
        // A null selectedApn is looked up like any other value. defaultApnList must not be null
        // here.
        if (!defaultApnList.contains(selectedApn)
            && !DetectUtil.isDataConnected(mContext)) {
            setApnResult(realSlotId);
            return false;
        }
        // Check emui version
        if (!emuiVersionCheck()) {
            return false;
        }
        // Check data connected
        if (!dataConnectedCheck()) {
            return false;
        }

        // check fix type state
        if (!DetectUtil.isCallStateIdle(mContext) || DetectUtil.isDoRecovery(mContext)) {
            Log.d(TAG, "in call or doRecovery");
            notifyHicureResult(RESULT_NOT_CURE,
                RESULT_NORMAL_TIMER_LENGTH,
                DIAGNOSE_RESULT_OTHER,
                METHOD_NULL,
                DEFAULT_FAULT_ID);
            mResultRecord.setStatus(0);
            return false;
        }

        // With an APN selected and defaults known, data is reconnected and checked after 2000.
        // Otherwise the default APN is restored and checked after 5000.
        if (selectedApn != null && defaultApnList.size() != 0) {
            // re-connect data
            mCommunicationDetectionClient.reConnectData();
            sleepCertainTime(TWO_SECONDS);
            methodValue = RECONNETCT;
        } else {
            // no selected apn,try to set default apn
            dataDetectCase.restoreDefaultApn(subIdDds);
            sleepCertainTime(FIVE_SECONDS);
            methodValue = RESET_APN;
            Log.i(TAG, "restore default apn succ");
        }
        boolean isDataConnected = DetectUtil.isDataConnected(mContext);
        if (isDataConnected) {
            // methodValue fills both slots: RECONNETCT (4) equals DIAGNOSE_RESULT_CONNETCT and
            // RESET_APN (3) equals DIAGNOSE_RESULT_APN.
            notifyHicureResult(RESULT_SUCCESS,
                RESULT_SUCCESS_TIMER_LENGTH,
                methodValue,
                methodValue,
                DEFAULT_FAULT_ID);
            mResultRecord.setStatus(2);
            return false;
        }
        // detach and attach
        mCommunicationDetectionClient.reAttach();
        sleepCertainTime(THREE_SECONDS);
        boolean isDataConnectedNew = DetectUtil.isDataConnected(mContext);
        if (isDataConnectedNew) {
            notifyHicureResult(RESULT_SUCCESS,
                RESULT_SUCCESS_TIMER_LENGTH,
                REATACH,
                REATACH,
                DEFAULT_FAULT_ID);
            mResultRecord.setStatus(2);
            return false;
        }
        // True only when data is still down after every repair, which leads the caller to the
        // RESULT_FAIL broadcast.
        return true;
    }

    /**
     * An interrupt ends the wait early and is logged, and the detection goes on.
     */
    private void sleepCertainTime(long timeMs) {
        try {
            Thread.sleep(timeMs);
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException happened");
        }
    }

    /**
     * The order of checks sets which verdict wins. For example, airplane mode hides any SIM or APN
     * problem.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    protected ResultRecord performDetectionInner() {
        if (!airPlaneModeCheck()) {
            return mResultRecord;
        }
        if (!simStateCheck()) {
            return mResultRecord;
        }
        // Unlike the other checks, this returns true to stop, once it has reported not-cure.
        if (isVsimEnabled()) {
            return mResultRecord;
        }
        if (!detectItemCheck()) {
            return mResultRecord;
        }
        if (!netWorkDataCheck()) {
            return mResultRecord;
        }
        if (!apnStateCheck()) {
            return mResultRecord;
        }
        // Reached only when every check returned true: reports failure with timer length 180 and
        // status 3.
        notifyHicureResult(RESULT_FAIL,
            RESULT_FAIL_TIMER_LEHGTH,
            DIAGNOSE_RESULT_OTHER,
            METHOD_NULL,
            DEFAULT_FAULT_ID);
        mResultRecord.setStatus(3);
        return mResultRecord;
    }

    /**
     * If the platform lacks the HwTelephonyManager class or method, the error is logged and VSim
     * counts as disabled.
     */
    private boolean isVsimEnabled() {
        boolean isVsimEnable = false;
        try {
            isVsimEnable = HwTelephonyManager.getDefault().isVSimEnabled();
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "judge if is VSim enabled error.");
        }

        if (isVsimEnable) {
            notifyHicureResult(RESULT_NOT_CURE,
                RESULT_NOT_CURE_TIMER_LENGTH,
                DIAGNOSE_RESULT_OTHER,
                METHOD_NULL,
                DEFAULT_FAULT_ID);
            mResultRecord.setStatus(0);
        }
        return isVsimEnable;
    }

    private void setApnResult(int realSlotId) {
        // Single-SIM devices get the generic ids. Otherwise slot 0 gets the SIM1 ids, and any
        // other slot, including -1 from a failed lookup, gets the SIM2 ids. Each branch sets
        // status 3 and sends RESULT_SUCCESS.
        if (TelephonyUtil.getSimCount(mContext) == 1) {
            mResultRecord.setFaultId(APN_SETTING_FAULTID);
            mResultRecord.setRepairId(APN_SETTING_REPAIRID);
            mResultRecord.setStatus(3);
            notifyHicureResult(RESULT_SUCCESS,
                RESULT_SUCCESS_TIMER_LENGTH,
                DIAGNOSE_RESULT_APN,
                DIAGNOSE_RESULT_APN,
                APN_SETTING_FAULTID);
        } else if (realSlotId == SLOT_0) {
            mResultRecord.setFaultId(SIM1_APN_SETTING_FAULTID);
            mResultRecord.setRepairId(SIM1_APN_SETTING_REPAIRID);
            mResultRecord.setStatus(3);
            notifyHicureResult(RESULT_SUCCESS,
                RESULT_SUCCESS_TIMER_LENGTH,
                DIAGNOSE_RESULT_APN,
                DIAGNOSE_RESULT_APN,
                SIM1_APN_SETTING_FAULTID);
        } else {
            mResultRecord.setFaultId(SIM2_APN_SETTING_FAULTID);
            mResultRecord.setRepairId(SIM2_APN_SETTING_REPAIRID);
            mResultRecord.setStatus(3);
            notifyHicureResult(RESULT_SUCCESS,
                RESULT_SUCCESS_TIMER_LENGTH,
                DIAGNOSE_RESULT_APN,
                DIAGNOSE_RESULT_APN,
                SIM2_APN_SETTING_FAULTID);
        }
    }

    /**
     * Builds one broadcast from the five values, then closes the detection client's service. Every
     * check that reports a verdict therefore ends the client's use.
     */
    private void notifyHicureResult(int result,
                                    int timerLength,
                                    int diagnoseResult,
                                    int method,
                                    String faultId) {
        Log.i(TAG,
            "notifyHicureResult result["
                + result
                + "] timerlength["
                + timerLength
                + "] methode["
                + method
                + "] faultid["
                + faultId
                + "]");
        Intent intentToArb = new Intent(ARBITRATION_NOTIFY_HICURE_RESULT_ACTION);
        // EMUI SDK level 21 or higher targets the system server package; lower levels target
        // "android".
        if (BuildEx.VERSION.EMUI_SDK_INT >= 21) {
            intentToArb.setPackage(HIGH_VERSION_HIDATA_PACKAGE_NAME);
        } else {
            intentToArb.setPackage(HIDATA_PACKAGE_NAME);
        }
        // FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at runtime, so
        // manifest receivers are not woken.
        intentToArb.setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        intentToArb.putExtra(EXTRA_RESULT, result);
        intentToArb.putExtra(EXTRA_TMER_LENGTH, timerLength);
        intentToArb.putExtra(EXTRA_DIAGNOSE_RESULT, diagnoseResult);
        intentToArb.putExtra(EXTRA_METHOD, method);
        intentToArb.putExtra(EXTRA_HICURE_FAULT_ID, faultId);
        // Sent to all users; receivers must hold ARBITRATION_BCM_PERMISSION.
        mContext.sendBroadcastAsUser(intentToArb, UserHandleEx.ALL,
            ARBITRATION_BCM_PERMISSION);
        // Runs after every broadcast, including the final RESULT_FAIL one.
        mCommunicationDetectionClient.closeService();
    }

    /**
     * Returns -1 when SubscriptionManagerEx or its getSlotIndex method is missing at runtime.
     */
    private int getSlotIndex(int subId) {
        int slotIndex = -1;
        try {
            slotIndex = SubscriptionManagerEx.getSlotIndex(subId);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "get slot index error.");
        }
        return slotIndex;
    }
}
