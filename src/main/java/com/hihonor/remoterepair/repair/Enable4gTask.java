/*
 * Switches LTE service on or off for the default 4G SIM slot through HwTelephonyManager and
 * returns the outcome as a result string. performRepairTaskResult first caches the slot in
 * mDefault4gSlotId, because the support check, the state read and both setters pass that field to
 * the telephony manager. It then reports Dra platforms, and slots without an inserted, active SIM,
 * as unsupported. It writes the LTE setting only when the requested state differs from the current
 * one. Each telephony call catches NoClassDefFoundError and NoSuchMethodError, so a device without
 * that API logs the error and keeps the default value instead of crashing.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.telephony.HwTelephonyManager;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SimCardUtils;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.preprocess.SuperAirMobilePreProcessor;
import com.hihonor.remoterepair.repairutil.RepairResultToJsonUtil;

/**
 * 4G network repair class
 * Turns the LTE service of the default 4G slot on or off
 *
 */
public class Enable4gTask extends RepairTask {
    private static final int SUB_STRING_LENGTH = 2;

    private static final String TAG = "Enable4gTask";

    private static final String OPERATE_MOVEO = "00";

    private static final String OPERATE_MOVEE = "08";

    private static final String OPERATE_MOVET = "02";

    private static final String OPERATE_MOVES = "07";

    /**
     * Slot index from getDefault4GSlotId; it stays -1 when the lookup failed, which isSupport
     * treats as unsupported.
     */
    private int mDefault4gSlotId = -1;

    public Enable4gTask(@NonNull Context context, @NonNull RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperAirMobilePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        // Obtain the 4G mobile card ID.
        getDefaultSlotId();
        if (PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil
                    .writeFailOrUnsupportResultToJson("unsupport", "199207000");
        }
        if (!isSupport()) {
            return RepairResultToJsonUtil
                    .writeFailOrUnsupportResultToJson("unsupport", "199201000");
        }
        // A failed read gives -1, which never equals a requested 0 or 1, so the write is still
        // attempted. For example, requested 1 with current 0 calls doTurnOn and returns "true",
        // while a requested 2 makes doSetValue return false and yields the fail result.
        if (getCurrentState() != mData.getState()) {
            boolean isEnabled = doSetValue(mData.getState());
            if (!isEnabled) {
                return RepairResultToJsonUtil
                        .writeFailOrUnsupportResultToJson("fail", "199201000");
            }
            return String.valueOf(isEnabled);
        }
        // Already in the requested state: nothing is written and success is reported.
        return String.valueOf(true);
    }

    private boolean doSetValue(int state) {
        // The result only reflects whether state is 0 or 1; an error inside doTurnOn or doTurnOff
        // is logged, not returned.
        boolean result = true;
        switch (state) {
            case 0:
                doTurnOff();
                break;
            case 1:
                doTurnOn();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Obtain the 4G mobile card ID.
     */
    private void getDefaultSlotId() {
        try {
            HwTelephonyManager telephonyManager = HwTelephonyManager.getDefault();
            mDefault4gSlotId = telephonyManager.getDefault4GSlotId();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get default 4G slot id error.");
        }
    }

    /**
     * Obtains the 4G network status.
     */
    private int getCurrentState() {
        int state = -1;
        try {
            HwTelephonyManager telephonyManager = HwTelephonyManager.getDefault();
            state = telephonyManager.getLteServiceAbility(mDefault4gSlotId);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get LTE service ability error.");
        }
        return state;
    }

    /**
     * Do turn on the 4G network.
     */
    private void doTurnOn() {
        try {
            HwTelephonyManager telephonyManager = HwTelephonyManager.getDefault();
            telephonyManager.setLteServiceAbility(mDefault4gSlotId, 1);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "set LTE service ability on error.");
        }
    }

    /**
     * Disable the 4G network.
     */
    private void doTurnOff() {
        try {
            HwTelephonyManager telephonyManager = HwTelephonyManager.getDefault();
            telephonyManager.setLteServiceAbility(mDefault4gSlotId, 0);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "set LTE service ability off error.");
        }
    }

    private boolean isSupport() {
        // Short-circuit evaluation means the SIM check runs only for a real slot index.
        if (mDefault4gSlotId == -1 ||
                !SimCardUtils.isSimInsert(mDefault4gSlotId, mContext)) {
            return false;
        }
        // 1 means the sub is active.
        int subActiveState = -1;
        try {
            HwTelephonyManager telephonyManager = HwTelephonyManager.getDefault();
            subActiveState = telephonyManager.getSubState(mDefault4gSlotId);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get sub state error.");
        }
        // If getSubState threw, subActiveState stays -1 and the slot counts as unsupported.
        return subActiveState == 1;
    }
}
