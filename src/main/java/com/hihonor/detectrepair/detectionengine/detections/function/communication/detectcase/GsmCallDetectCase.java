/*
 * Places a test call while the modem is forced to GSM. setUp checks three things: the slot under
 * test is the default 4G slot, it is not a CSIM card, and its data network is LTE. If so, it saves
 * the preferred network type, switches to GSM only and waits 3 s. tearDown writes the saved type
 * back, then polls up to five times, 2 s apart, until the data network type matches the value read
 * in setUp. detect counts an unsupported call feature as a pass. It fails when the SIM is not
 * ready, the user is overseas or service is missing; otherwise it tries up to two calls.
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

import java.util.concurrent.TimeUnit;

/**
 * Detect GSM call method
 */
public class GsmCallDetectCase extends CallDetectCase {
    private static final String CLASS_NAME_TELEPHONY_MANAGER = "android.telephony.TelephonyManager";
    private static final String METHOD_NAME_DEFAULT = "getDefault";
    private static final String METHOD_NAME_PREFERRED_NETWORK_TYPE = "setPreferredNetworkType";
    private static final int SLEEPING_TIME = 3 * 1000;
    private static final int NETWORK_TYPE_INTERVAL = 2 * 1000;
    private static final int WAIT_NETWORK_TPYE_RESTORE_TIME = 5;
    private static final int INITIAL_VALE = -1;
    /**
     * mPrefNetworkType stays -1 unless setPreferredNetworkType read a value, and
     * restorePrefNetworkType uses that to decide whether anything needs undoing. mDataNetworkType
     * is the type seen before the switch.
     */
    private int mPrefNetworkType = INITIAL_VALE;
    private int mDataNetworkType = INITIAL_VALE;
    private Looper mLooper;

    @Override
    public void setUp(Looper looper) {
        super.setUp(looper);
        // Kept for the CallDetectHandler built in detect.
        mLooper = looper;
        setPrefNetworkType();
    }

    @Override
    public void tearDown() {
        restorePrefNetworkType();
        super.tearDown();
    }

    private void setPrefNetworkType() {
        int slotId = INITIAL_VALE;
        try {
            // If either call throws, mDataNetworkType is left at -1, which never equals
            // NETWORK_TYPE_LTE, so no switch takes place.
            slotId = HwTelephonyManager.getDefault().getDefault4GSlotId();
            mDataNetworkType = HwTelephonyManager.getDataNetworkType(mTelephonyManager, getSlotIndex());
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get default Lte slot and network type error.");
        }
        boolean is3GLteSim = slotId == getSlotIndex() && !DetectUtil.isCsimCard(getSlotIndex())
                && mDataNetworkType == TelephonyManager.NETWORK_TYPE_LTE;
        if (!is3GLteSim) {
            return;
        }
        setPreferredNetworkType();
    }

    private void setPreferredNetworkType() {
        try {
            // Read before the write so tearDown can restore it. If this read throws,
            // mPrefNetworkType stays -1 and the restore is skipped.
            mPrefNetworkType = HwTelephonyManager.getDefault().getPreferredNetworkType(getSlotIndex());
            // 1: GSM only
            HwTelephonyManager.getDefault().setPreferredNetworkType(getSlotIndex(), 1);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "operate API from HwTelephonyManager error.");
        }
        Log.i(TAG, "setPreferredNetworkType to GSM Only");
        try {
            // The sleep runs even when the switch call failed, giving the modem time to settle
            // before the call.
            Thread.sleep(SLEEPING_TIME);
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException");
        }
    }

    private void restorePrefNetworkType() {
        // Nothing to undo when no switch took place.
        if (mPrefNetworkType == INITIAL_VALE) {
            return;
        }
        try {
            HwTelephonyManager.getDefault().setPreferredNetworkType(getSlotIndex(), mPrefNetworkType);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "set preferred network type error.");
        }
        Log.d(TAG, "recovery PreferredNetworkType to " + mPrefNetworkType);
        // Blocks until the network is back, so the next queued item does not start on GSM.
        getDataNetworkType();
    }

    private void getDataNetworkType() {
        TelephonyManager mPhone = null;
        Object manager = getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (manager instanceof TelephonyManager) {
            mPhone = (TelephonyManager) manager;
        }
        // Example: up to 5 tries of 2 s each, about 10 s in total. It returns as soon as the type
        // matches. With no TelephonyManager, all five sleeps run.
        for (int i = 0; i < WAIT_NETWORK_TPYE_RESTORE_TIME; i++) {
            int type = INITIAL_VALE;
            if (mPhone != null) {
                try {
                    type = HwTelephonyManager.getDataNetworkType(mPhone, getSlotIndex());
                } catch (NoClassDefFoundError | NoSuchMethodError e) {
                    Log.e(TAG, "get data network type error.");
                }
                if (type == mDataNetworkType) {
                    return;
                }
            }
            try {
                Thread.sleep(NETWORK_TYPE_INTERVAL);
            } catch (InterruptedException e) {
                /* do nothing */
            }
        }
    }

    /**
     * test interface
     *
     * @return true/false
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean detect() {
        if (!isSupportCall()) {
            Log.d(TAG, "Call not support");
            return true;
        }

        // Built here on the case's own looper, which stays free while this thread waits below.
        mHandler = new CallDetectHandler(mLooper);

        if (mTelephonyManager.getSimState(getSlotIndex()) != TelephonyManager.SIM_STATE_READY
            || DetectUtil.isOverSeaUser()) {
            return false;
        }

        try {
            // Waits at most one second. On timeout it goes on, and the checks below fail the case
            // if the service state or signal strength is still missing.
            mPhoneStateLocker.await(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException");
        }

        if (mSs == null || mSignalStrength == null || mSs.getState() != ServiceState.STATE_IN_SERVICE) {
            Log.e(TAG, "ServiceState invalid");
            return false;
        }
        return tryCallDetection();
    }

    /**
     * Makes at most two attempts and returns false only when startCall fails. It stops early when
     * setCallDetectResult returns true or service is lost. It still returns true when both
     * attempts give false from setCallDetectResult.
     */
    private boolean tryCallDetection() {
        int count = 0;
        for (; count < 2; count++) {
            if (!startCall(getCallNumber())) {
                return false;
            }
            if (setCallDetectResult()) {
                break;
            }
            if (mSs.getState() != ServiceState.STATE_IN_SERVICE) {
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                /* do nothing */
            }
        }
        return true;
    }
}
