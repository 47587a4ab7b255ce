/*
 * Inspects call settings and 15 days of call and dropped-call history to decide whether a VoLTE
 * switch that is off goes with mostly circuit-switched calls and drops. performDetectionInner
 * waits, then checks network-mode and default-dialer settings through DetectUtil and the power-key
 * end-call option. Next it computes candidate slots from call records and from dropped-call
 * records. slotIdOfCsCall must run first because it fills mCsCallCounts, which slotIdOfBsd divides
 * by. A slot flagged by both lists whose VoLTE switch is off gets fault advice. Separately,
 * getSubId maps a modem id to a sub id depending on the platform.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.provider.Settings;
import android.telephony.HwTelephonyManager;
import android.text.TextUtils;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.BsdHandler;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.BsdRecord;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.CallHandler;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.CallRecord;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.List;
import java.util.Locale;

/**
 * Detect the Call settings item.
 *
 */
public class CallSetDetectionTask extends DetectionTask {
    /**
     * A modem's non-LTE drops must exceed 70% of its CS call count for slotIdOfBsd to flag it.
     */
    private static final double PERCENTAGE_OF_DROPPED_CALLS = 0.7;
    private static final int SLOT_0 = 0;
    private static final int SLOT_1 = 1;
    private static final int SIM_COUNT = 2;
    /**
     * In the slot arrays -1 marks a slot as unflagged; in the count arrays it marks a modem as not
     * yet counted.
     */
    private static final int INITIAL_VALUE = -1;

    private static final int SUB_0 = 0;
    private static final int SUB_1 = 1;
    private static final int ARRAY_SUBSCRIPT = 2;
    private static final String MODULE = "CallSetDetectionTask";
    private static final String MTK_PERSIST_SIM_SWITCH = "persist.vendor.radio.simswitch";
    private static final String RAT_LTE = "LTE";
    /**
     * A modem is flagged when at least 80% of its calls in the window are CS calls.
     */
    private static final float THRESHOLD_CS_CALL = 0.8F;
    /**
     * Settings keys: index 1 is read for slot 0 and index 2 for slot 1, while index 0 is not read
     * here.
     */
    private static final String[] HW_VOLTE_USER_SWITCH_DUALIMS = {
        "hw_volte_user_switch",
        "hw_volte_user_switch_0",
        "hw_volte_user_switch_1"
    };
    private static final String TAG = "CallSetDetectionTask";
    private static final int SUB_NUM = 3;
    /**
     * Days of call and dropped-call history fetched from the handlers.
     */
    private static final int MONITOR_15_DAYS = 15;
    /**
     * Per-modem counts filled by slotIdOfCsCall and read by slotIdOfBsd; they stay -1 for a modem
     * with no records.
     */
    private int[] mTotalCallCounts = {INITIAL_VALUE, INITIAL_VALUE};
    private int[] mCsCallCounts = {INITIAL_VALUE, INITIAL_VALUE};

    /**
     * Detect the Call settings item.
     *
     * @param context the context value
     * @param parentTag The tag of the parent fault
     */
    public CallSetDetectionTask(Context context, String parentTag, int detectFlag) {
        super(context, parentTag, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        // Wait before detecting
        DetectUtil.threadSleepSecs();
        String parentTag = MODULE;
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        // A null context ends the task before any setting is read, returning a record with only
        // the task id.
        if (mContext == null) {
            return resultRecord;
        }
        // adaptation for dra platform
        if (PlatformUtils.isDraPlatform()) {
            return resultRecord;
        }
        // DetectUtil keeps these values as shared state for the detect calls that follow, so this
        // call must come first.
        DetectUtil.initializationParameters(mContext, parentTag, mDetectFlag);
        // Checks the 5G switch on 5G-capable devices and the LTE switch otherwise, never both.
        if (DetectUtil.isSupport5G()) {
            DetectUtil.detect5gSwitchStatusItem();
        } else {
            DetectUtil.detectLteSwitchStatusItem();
        }
        DetectUtil.detectDefaultDialerSettingsItem();
        powerKeyDetection(parentTag);
        // Order matters: slotIdOfCsCall fills mCsCallCounts, which slotIdOfBsd uses as the
        // denominator.
        int[] csSlotIds = slotIdOfCsCall();
        int[] bsdSlotIds = slotIdOfBsd();

        // VoLTE switch of slot 0
        boolean isWarning0 = !((csSlotIds[SLOT_0] != SLOT_0 && csSlotIds[SLOT_1] != SLOT_0)
                || (bsdSlotIds[SLOT_0] != SLOT_0 && bsdSlotIds[SLOT_1] != SLOT_0));
        // The negated expression above reduces to: slot 0 appears in either entry of csSlotIds and
        // in either entry of bsdSlotIds. The warning additionally needs the slot 0 VoLTE switch to
        // be off.
        isWarning0 = !isVolteEnabledOfSlot0(mContext) && isWarning0;
        if (isWarning0) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(MODULE, "804103003",
                    "504103003", 3);
        }

        // VoLTE switch of slot 1
        boolean isWarningOne = (csSlotIds[SLOT_0] == SLOT_1 || csSlotIds[SLOT_1] == SLOT_1)
                && (bsdSlotIds[SLOT_0] == SLOT_1 || bsdSlotIds[SLOT_1] == SLOT_1);
        // Same rule for slot 1, written directly: slot 1 appears in both lists and its VoLTE
        // switch is off.
        isWarningOne = !isVolteEnabledOfSlot1(mContext) && isWarningOne;
        if (isWarningOne) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(MODULE, "804103004",
                    "504103004", 3);
        }
        return resultRecord;
    }

    /**
     * is volte enabled of slot0.
     *
     * @param context Context
     * @return true: VoLTE function is enabled for slot 0, false: VoLTE function
     *         is disabled for slot 0.
     */
    private static boolean isVolteEnabledOfSlot0(Context context) {
        // An absent setting reads as 0, so a missing key counts as VoLTE disabled.
        int switchState = Settings.System.getInt(context.getContentResolver(),
            HW_VOLTE_USER_SWITCH_DUALIMS[SUB_1], 0);
        return switchState != 0;
    }

    /**
     * is volte enabled of slot1.
     *
     * @param context Context
     * @return true: VoLTE function is enabled for slot 1, false: VoLTE function
     *         is disabled for slot 1.
     */
    private static boolean isVolteEnabledOfSlot1(Context context) {
        int switchState = Settings.System.getInt(context.getContentResolver(),
            HW_VOLTE_USER_SWITCH_DUALIMS[SUB_1 + 1], 0);
        return switchState != 0;
    }

    /**
     * power key detection.
     */
    private void powerKeyDetection(String parentTag) {
        // Unlike the call task, this check is not gated by the alarm rules and uses fixed
        // description and advice ids.
        if (DetectUtil.isSetPowerEndCall(mContext)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(parentTag, "804003006",
                    "504003006", 3);
        }
    }

    private int[] slotIdOfBsd() {
        int[] slotIds = {INITIAL_VALUE, INITIAL_VALUE};
        // Counts, per SIM index, the dropped-call records whose data RAT is anything other than
        // "LTE", including a null RAT.
        List<BsdRecord> bsdRecords = BsdHandler.getInstance()
            .handleCallRecords(MONITOR_15_DAYS).getRecords();

        // The default 4G slot decides how the drop counts are paired with modem CS counts in the
        // overload below.
        int defaultVoiceSub = HwTelephonyManager.getDefault().getDefault4GSlotId();
        int csBsdSlot0Count = 0;
        int csBsdSlot1Count = 0;
        int index0 = 0;
        while (index0 < bsdRecords.size()) {
            boolean isRatNotLte = bsdRecords.get(index0).getSimIndex() == SLOT_0
                && !RAT_LTE.equals(bsdRecords.get(index0).getDataRat());
            if (isRatNotLte) {
                csBsdSlot0Count++;
            }
            boolean isRat2NotLte = bsdRecords.get(index0).getSimIndex() == SLOT_1
                && !RAT_LTE.equals(bsdRecords.get(index0).getDataRat());
            if (isRat2NotLte) {
                csBsdSlot1Count++;
            }
            index0++;
        }
        slotIdOfBsd(slotIds, defaultVoiceSub, (float) csBsdSlot0Count,
            (float) csBsdSlot1Count);
        return slotIds;
    }

    /**
     * When the default 4G slot is 0, SIM 0 drops are compared with modem 0 CS calls and SIM 1
     * drops with modem 1. Otherwise the pairing crosses and the stored slot ids swap. Example:
     * with default slot 0, 8 non-LTE drops on SIM 0 and 10 CS calls on modem 0 give 0.8 > 0.7, so
     * slotIds[0] = 0. An uncounted modem (-1) yields a negative ratio and is never flagged, and a
     * count of 0 is skipped before dividing.
     */
    private void slotIdOfBsd(int[] slotIds, int defaultVoiceSub, float csBsdSlot1Count,
        float csBsdSlot2Count) {
        if (defaultVoiceSub == SLOT_0) {
            boolean slot0Condition1 = mCsCallCounts[SLOT_0] != 0
                && (csBsdSlot1Count / mCsCallCounts[SLOT_0]) > PERCENTAGE_OF_DROPPED_CALLS;
            if (slot0Condition1) {
                slotIds[SLOT_0] = SLOT_0;
            }
            boolean slot0Condition2 = mCsCallCounts[SLOT_1] != 0
                && (csBsdSlot2Count / mCsCallCounts[SLOT_1]) > PERCENTAGE_OF_DROPPED_CALLS;
            if (slot0Condition2) {
                slotIds[SLOT_1] = SLOT_1;
            }
        } else {
            boolean slot1Condition1 = mCsCallCounts[SLOT_0] != 0
                && (csBsdSlot2Count / mCsCallCounts[SLOT_0]) > PERCENTAGE_OF_DROPPED_CALLS;
            if (slot1Condition1) {
                slotIds[SLOT_0] = SLOT_1;
            }
            boolean slot1Condition2 = mCsCallCounts[SLOT_1] != 0
                && (csBsdSlot1Count / mCsCallCounts[SLOT_1]) > PERCENTAGE_OF_DROPPED_CALLS;
            if (slot1Condition2) {
                slotIds[SLOT_1] = SLOT_0;
            }
        }
    }

    private int[] slotIdOfCsCall() {
        int[] slotIds = {INITIAL_VALUE, INITIAL_VALUE};
        List<CallRecord> callRecords = CallHandler.getInstance().handleCallRecords(MONITOR_15_DAYS)
            .getRecords();
        // With no records in the window, both slots stay -1, and neither VoLTE warning can fire.
        boolean isEmpty = NullUtil.isNull(callRecords);
        if (isEmpty) {
            Log.w(MODULE, "mCallRecordsInDays is empty");
            return slotIds;
        }
        // Both modems are examined only when both SIMs are ready; otherwise only modem 0 is.
        boolean isSlotsReady = DetectUtil.isSimStateReady(mContext, SUB_0)
                && DetectUtil.isSimStateReady(mContext, SUB_1);
        if (isSlotsReady) {
            for (int i = SUB_0; i < SIM_COUNT; ++i) {
                slotIdOfCsCall(slotIds, callRecords, i);
            }
        } else {
            slotIdOfCsCall(slotIds, callRecords, SUB_0);
        }
        return slotIds;
    }

    private void slotIdOfCsCall(int[] slotIds, List<CallRecord> callRecords, int slot) {
        List<CallRecord> callRecordsInDays = CallHandler.getInstance()
            .getRecords(slot, callRecords);
        if (NullUtil.isNull(callRecordsInDays)) {
            Log.w(MODULE, "callRecordsInDays of SIM " + slot + " is empty");
            return;
        }
        // These counts stay on the instance so that slotIdOfBsd can read them later.
        mTotalCallCounts[slot] = callRecordsInDays.size();
        mCsCallCounts[slot] = CallHandler.getInstance()
            .getCsRecords(callRecordsInDays).size();
        Log.d(MODULE, "mTotalCallCounts: "
            + mTotalCallCounts[slot]
            + ", mCsCallCounts: "
            + mCsCallCounts[slot]);
        // The float cast avoids integer division; for example, 8 CS calls out of 10 gives 0.8,
        // which meets the threshold.
        if ((float) mCsCallCounts[slot] / mTotalCallCounts[slot] >= THRESHOLD_CS_CALL) {
            Log.w(MODULE, "cs call per > 0.8 in Modem " + slot);
            // The stored value is the slot id mapped from the modem index, not the index itself.
            slotIds[slot] = DetectUtil.getSlotIdByModemId(slot);
        }
    }

    /**
     * Get sub id by modem id
     *
     * @param modemId modem id
     * @return sub id
     */
    public int getSubId(int modemId) {
        // Ids outside 0..2 return 0 without checking the platform.
        if (!isModemIdValid(modemId)) {
            Log.e(TAG, "getSubId: modemId is invalid!");
            return 0;
        }
        if (DetectUtil.isHisiPlatform()) {
            int defaultVoiceSub = HwTelephonyManager.getDefault().getDefault4GSlotId();
            // The modem matching the default 4G slot is sub 0, and every other valid modem is sub
            // 1.
            int subId = modemId == defaultVoiceSub ? 0 : 1;
            Log.i(TAG, String.format(Locale.ROOT, "getSubId: subId: %s, modemId: %s",
                subId, modemId));
            return subId;
        }
        if (DetectUtil.isMtkPlatform()) {
            int defaultSub = getMtkDefault4GslotId();
            int subId = modemId == defaultSub ? 0 : 1;
            Log.d(TAG, "getSubId: Default4GSlotId:"
                + defaultSub + ", subId:" + subId + ", modemId:" + modemId);
            return subId;
        }
        Log.d(TAG, "getSubId: unkown platform.");
        // Neither platform check matched, so sub 0 is returned.
        return 0;
    }

    private int getMtkDefault4GslotId() {
        final int defaultValue = 0;
        // The property holds a 1-based slot, and subtracting 1 makes it 0-based, so "2" gives 1.
        // When the property is absent, the default "0" yields -1, which matches no valid modem id,
        // so getSubId returns 1.
        String strPrimarySim = SystemPropertiesEx.get(MTK_PERSIST_SIM_SWITCH,
            String.valueOf(defaultValue));
        int primarySim = defaultValue;
        if (!TextUtils.isEmpty(strPrimarySim)) {
            try {
                primarySim = Integer.parseInt(strPrimarySim) - 1;
            } catch (NumberFormatException e) {
                // An unparsable value leaves primarySim at 0.
                Log.e(TAG, "NumberFormatException: strPrimarySim = " + strPrimarySim);
            }
        }
        return primarySim;
    }

    private boolean isModemIdValid(int modemId) {
        // The valid range is 0 to SUB_NUM - 1, that is 0..2.
        if (modemId < 0 || modemId >= SUB_NUM) {
            Log.e(TAG, "invalid modemId = " + modemId + ", SUB_NUM = " + SUB_NUM);
            return false;
        }
        return true;
    }
}
