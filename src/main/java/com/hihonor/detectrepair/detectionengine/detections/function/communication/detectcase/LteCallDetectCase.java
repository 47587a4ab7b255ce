/*
 * Places a test call over LTE on the default 4G slot. detect counts an unsupported call feature as
 * a pass. It points the case at the default 4G slot and needs a ready SIM and a non-overseas user.
 * It records the VoLTE switch state and waits up to 1 s for phone state. Next, it needs an
 * in-service data state and LTE data before making up to two calls. Afterwards it polls up to five
 * times, 2 s apart, for LTE to return. If the network conditions fail, "call_lte_allowd" and the
 * call key are both recorded false.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication.detectcase;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.telephony.HwTelephonyManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.huawei.android.telephony.ServiceStateEx;

import java.util.concurrent.TimeUnit;

/**
 * Detect LTE call
 */
public class LteCallDetectCase extends CallDetectCase {
    private static final int INVALID_VALUE = -1;
    private static final int FR_LTE_INTERVAL = 2 * 1000;
    private static final int WAIT_FR_TIME = 5;
    private Looper mLooper;

    @Override
    public void setUp(Looper looper) {
        super.setUp(looper);
        mLooper = looper;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public boolean detect() {
        Log.d(TAG, "slotIndex:" + getSlotIndex()
                + ",subId:" + getSubId() + " start detect");
        if (!isSupportCall()) {
            Log.d(TAG, "Call not supported, just return.");
            return true;
        }
        int subId = getSubId();
        // subId is captured before storeDetectResult changes it, so the SIM state check and the
        // data type lookup below both use the earlier value.
        if (!storeDetectResult(mLooper, subId)) {
            return false;
        }

        TelephonyManager telephonyManager = null;
        Object manager = getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (manager instanceof TelephonyManager) {
            telephonyManager = (TelephonyManager) manager;
        }

        int volteState = INVALID_VALUE;
        int dataNetworkType = INVALID_VALUE;

        try {
            volteState = ServiceStateEx.getDataState(mSs);
            dataNetworkType = HwTelephonyManager.getDataNetworkType(telephonyManager, subId);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "operate API from EMUI addons error.");
        }

        // A failed lookup leaves -1, which equals neither STATE_IN_SERVICE nor NETWORK_TYPE_LTE,
        // so the call is not allowed.
        boolean isLteAllowed = mSs != null
                && telephonyManager != null
                && volteState == ServiceState.STATE_IN_SERVICE
                && dataNetworkType == TelephonyManager.NETWORK_TYPE_LTE;
        if (isLteAllowed) {
            return isThreadSuccessfullySleep(telephonyManager);
        } else {
            putDetectExtra("call_lte_allowd", false);
            putDetectResult(getCallStateKey(), false);
            Log.e(TAG, "ServiceState invalid");
            return false;
        }
    }

    /**
     * Returns false only when startCall fails. Unlike the GSM case, it does not stop between
     * attempts when service is lost. It always waits for LTE afterwards and returns true.
     */
    private boolean isThreadSuccessfullySleep(TelephonyManager telephonyManager) {
        for (int i = 0; i < 2; i++) {
            if (!startCall(getCallNumber())) {
                return false;
            }
            // set call result
            if (setCallDetectResult()) {
                break;
            }
            try {
                // Go to sleep 1 seconds
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.e(TAG, "InterruptedException");
            }
        }

        waiteForFrLteInterval(telephonyManager);

        return true;
    }

    private void waiteForFrLteInterval(TelephonyManager telephonyManager) {
        // Up to 5 tries of 2 s each. The case does not fail if LTE never comes back.
        for (int i = 0; i < WAIT_FR_TIME; i++) {
            int type = INVALID_VALUE;
            try {
                type = HwTelephonyManager.getDataNetworkType(telephonyManager, getSlotIndex());
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                Log.e(TAG, "get data network type error.");
            }
            if (type == TelephonyManager.NETWORK_TYPE_LTE) {
                break;
            }
            try {
                Thread.sleep(FR_LTE_INTERVAL);
            } catch (InterruptedException e) {
                Log.d(TAG, "InterruptedException");
            }
        }
    }

    private boolean storeDetectResult(Looper looper, int oldSubId) {
        // Creates the call handler and passes the default 4G slot id to setSubId, or -1 if the
        // lookup threw. The SIM state check still uses the id from before that call.
        mHandler = new CallDetectHandler(looper);
        int default4GSlotId = INVALID_VALUE;
        try {
            default4GSlotId = HwTelephonyManager.getDefault().getDefault4GSlotId();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get default 4g slot id error.");
        }
        setSubId(default4GSlotId);
        if (mTelephonyManager == null
                || mTelephonyManager.getSimState(oldSubId) != TelephonyManager.SIM_STATE_READY
                || DetectUtil.isOverSeaUser()) {
            return false;
        }

        // Recorded only when the SIM and user checks pass.
        putDetectResult("volte_switch_check", DetectUtil.isVolteEnabled(mCtx));

        try {
            mPhoneStateLocker.await(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException happened");
        }

        return true;
    }

    @Override
    protected String getCallStateKey() {
        return "lte_call_check";
    }
}
