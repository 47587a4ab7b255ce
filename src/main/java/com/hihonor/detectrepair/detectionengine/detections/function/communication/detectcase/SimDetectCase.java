/*
 * Checks one SIM slot: whether the slot exists and whether a card is present. It then checks
 * whether the card is ready with a non-empty serial number and subscriber id, and on HW-capable
 * devices where the default 4G slot is and whether that slot holds a UICC card. detect sets
 * mPhoneCount first, and isSimSupport and getSimState depend on that value.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication.detectcase;

import android.content.Context;
import android.os.Looper;
import android.telephony.HwTelephonyManager;
import android.telephony.MSimTelephonyManager;
import android.telephony.TelephonyManager;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.TelephonyUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.huawei.android.telephony.TelephonyManagerEx;

/**
 * sim detect case
 *
 */
public class SimDetectCase extends DetectCase {
    private static final String METHOD_NAME_SIM_STATE = "getSimState";
    private static final int INITIAL_VALUE = -1;
    TelephonyManager mTelephonyManager;
    /**
     * Zero until detect runs; while it is zero, isSimSupport is false for any sub id of 0 or more.
     */
    private int mPhoneCount = 0;

    public SimDetectCase() {
    }

    @Override
    public void setUp(Looper mainLooper) {
        Object service = mCtx.getSystemService(Context.TELEPHONY_SERVICE);
        if (service instanceof TelephonyManager) {
            mTelephonyManager = (TelephonyManager) service;
        }
        super.setUp(mainLooper);
    }

    private int getSimState(int subId) {
        // Sub 0 on a single-SIM device reads the plain TelephonyManager; other slots use the
        // multi-SIM lookup and then MSimTelephonyManager.
        if (0 == subId && mPhoneCount == 1) {
            return mTelephonyManager.getSimState();
        }
        Object object = DetectUtil
            .invokerMultiSimMethod(METHOD_NAME_SIM_STATE, getContext(), getSubId());
        if (object == null) {
            return MSimTelephonyManager.getDefault().getSimState(subId);
        }
        if (object instanceof Integer) {
            return (int) object;
        }
        return INITIAL_VALUE;
    }

    public boolean isSimSupport() {
        // With a phone count of 2, sub ids 0 and 1 are supported and 2 is not.
        return getSubId() < mPhoneCount;
    }

    public boolean isSimPreset() {
        int subId = getSubId();
        int simState = getSimState(subId);
        // Any state other than absent or unknown counts as present, so a PIN-locked card is
        // present but not ready.
        return simState != TelephonyManager.SIM_STATE_ABSENT
            && simState != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    public boolean isSimStateReady() {
        int subId = getSubId();
        int simState = getSimState(subId);
        if (TelephonyManager.SIM_STATE_READY != simState) {
            return false;
        }

        if (!DetectUtil.isSupportHwCheck()) {
            return true;
        }
        boolean isIdEmpty;
        try {
            // Empty serial or subscriber id makes the SIM not ready; missing HW classes or methods
            // also return false.
            isIdEmpty = (DetectUtil.isEmpty(HwTelephonyManager.getDefault()
                .getSimSerialNumber(mTelephonyManager, subId)))
                || (DetectUtil.isEmpty(
                TelephonyManagerEx.getSubscriberId(mTelephonyManager, subId)));
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e("DetectCase", "operate API from EMUI addons error.");
            return false;
        }
        if (isIdEmpty) {
            return false;
        }

        // An empty ATR adds only an extra flag and does not fail the ready check.
        String iccAtr = DetectUtil.getIccAtr(subId);
        if (DetectUtil.isEmpty(iccAtr)) {
            putDetectExtra("sim_atr_invalid", true);
        }
        return true;
    }

    @Override
    public boolean detect() {
        mPhoneCount = TelephonyUtil.getSimCount(mCtx);
        // A slot beyond the device's count returns true with no results recorded.
        if (!isSimSupport()) {
            return true;
        }
        boolean simPresentResult = isSimPreset();
        putDetectResult(getSimPresentKey(), simPresentResult);
        // Stays false when no card is present, which keeps the LTE card check below from running.
        boolean simStateResult = false;
        if (simPresentResult) {
            simStateResult = isSimStateReady();
            putDetectResult(getSimStateKey(), simStateResult);
        }
        if (!DetectUtil.isSupportHwCheck()) {
            return true;
        }
        // Stays -1 when the HW API is missing, so 4g_slot_check is recorded as failed.
        int default4GSlotId = -1;
        try {
            default4GSlotId = HwTelephonyManager.getDefault()
                .getDefault4GSlotId();
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e("DetectCase", "get default 4G slot id error.");
        }
        putDetectResult("4g_slot_check", (0 == default4GSlotId));
        // The UICC check runs only on the slot that is the default 4G slot and holds a present,
        // ready card.
        if (default4GSlotId == getSubId() && simPresentResult && simStateResult) {
            putDetectResult("lte_card_check", DetectUtil.isUiccCard(default4GSlotId));
        }
        return true;
    }

    /**
     * Sub 1 maps to the "sim1" keys and every other sub id to the "sim0" keys.
     */
    String getSimPresentKey() {
        if (getSubId() == 1) {
            return "sim1_present_check";
        }
        return "sim0_present_check";
    }

    String getSimStateKey() {
        if (getSubId() == 1) {
            return "sim1_state_check";
        }
        return "sim0_state_check";
    }
}
