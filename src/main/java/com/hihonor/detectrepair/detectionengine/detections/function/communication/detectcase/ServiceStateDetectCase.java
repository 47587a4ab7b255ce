/*
 * Registers a phone state listener for this case's subscription in setUp and removes it in
 * tearDown. Between those calls, detect waits up to one second for the first service state and
 * signal strength callbacks, then checks that voice service is in service and the voice signal is
 * not weak. On the default data slot it also checks that data service is in service and the data
 * signal is not weak. The latch and the two state fields are shared between the listener callbacks
 * and detect. Below SDK 18 only the in-service result is recorded, and without HW check support
 * detect returns after the ready-SIM wait without recording anything.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication.detectcase;

import android.content.Context;
import android.os.Looper;
import android.telephony.HwTelephonyManager;
import android.telephony.MSimTelephonyManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.detectrepair.detectionengine.listener.PhoneStateListenerWrapper;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.android.telephony.ServiceStateEx;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ServiceStateDetectCase extends DetectCase {
    private static final String CLASS_NAME_SERVICE_STATE = "android.telephony.ServiceState";

    private static final String METHOD_NAME_PHONE_COUNT = "getPhoneCount";
    private static final String METHOD_NAME_SIM_STATE = "getSimState";
    private static final String METHOD_NAME_VOICE_NETWORK_TYPE = "getVoiceNetworkType";
    /**
     * Longest time, in milliseconds, that detect waits for the first callbacks.
     */
    static final int PHONESTATE_INTERVAL = 1000;
    /**
     * One count for the first service state callback and one for the first signal strength
     * callback.
     */
    private static final int COUNT_DOWN_LATCH = 2;
    /**
     * Below this SDK level, detect records only the in-service result and skips the voice and data
     * network checks.
     */
    private static final int SDK_VERSION = 18;
    /**
     * Returned by getSimState when the reflective call yields something other than an Integer; it
     * never equals SIM_STATE_READY, so detect then fails.
     */
    private static final int INITIAL_VALUE = -1;

    /**
     * Counted down by the listener callbacks and awaited in detect.
     */
    CountDownLatch mCountDownLatch;
    TelephonyManager mTelephonyManager;
    /**
     * Null until the first signal strength callback, then replaced by each later callback.
     */
    SignalStrength mSignalStrength;

    /**
     * Null until the first service state callback, then replaced by each later callback.
     */
    ServiceState mServiceState;
    PhoneStateListener mPhoneStateListener;

    @Override
    public void setUp(Looper mainLooper) {
        // Created before the listener is registered, so the first callbacks have a latch to count
        // down.
        mCountDownLatch = new CountDownLatch(COUNT_DOWN_LATCH);
        Object service = mCtx.getSystemService(Context.TELEPHONY_SERVICE);
        if (service instanceof TelephonyManager) {
            mTelephonyManager = (TelephonyManager) service;
        }
        // The listener is built for getSubId() and its callbacks arrive on the main looper; it is
        // kept so tearDown can pass the same instance to stop listening.
        mPhoneStateListener = getPhoneStateListener(getSubId());
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE
            | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        super.setUp(mainLooper);
    }

    @Override
    public void tearDown() {
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.tearDown();
    }

    @Override
    public boolean detect() {
        // Returns false before any waiting when the SIM is not ready, for example absent or
        // locked.
        int simState = getSimState(getSubId());
        if (simState != TelephonyManager.SIM_STATE_READY) {
            return false;
        }
        try {
            // The boolean result of await is ignored, so after a timeout the null checks below
            // decide whether both callbacks arrived.
            mCountDownLatch.await(PHONESTATE_INTERVAL, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e("DetectCase", "[detect] Exception happened");
        }

        // Either callback missing within the second fails the case.
        if (mServiceState == null || mSignalStrength == null) {
            Log.e("DetectCase", "ServiceState invalid");
            return false;
        }
        if (CommonUtils.getSdkVersion() < SDK_VERSION) {
            boolean isServiceState =
                (ServiceState.STATE_IN_SERVICE == mServiceState.getState());
            putDetectResult(getServiceStateKey(),
                isServiceState);
            return true;
        }
        if (!DetectUtil.isSupportHwCheck()) {
            return true;
        }
        voiceNetworkDetect();
        try {
            // Logged only; the operator string feeds no result.
            Log.e("DetectCase", "getSimOperator:" + HwTelephonyManager.getSimOperator(getSubId()));
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e("DetectCase", "get sim operator error.");
        }
        networkTypeDetect();
        return true;
    }

    /**
     * Records whether voice is in service; only when it is, also records the voice RAT, its signal
     * strength and a result that is true when the voice signal is not weak.
     */
    private void voiceNetworkDetect() {
        //  1.检测语音服务状态
        putDetectResult(getServiceStateKey(),
            (ServiceState.STATE_IN_SERVICE == mServiceState.getState()));
        if (ServiceState.STATE_IN_SERVICE != mServiceState.getState()) {
            return;
        }
        int voiceState = ServiceStateEx.getVoiceNetworkType(mServiceState);
        // The raw voice type is mapped by DetectUtil.getNetworkType, and the mapped type selects
        // which strength getSignalStrength reads from mSignalStrength.
        voiceState = DetectUtil.getNetworkType(voiceState);
        int voiceStrength = DetectUtil.getSignalStrength(voiceState, mSignalStrength);
        putDetectExtra("voice_rat", voiceState);
        putDetectExtra("voice_signal_strength", voiceStrength);
        putDetectResult(getWeakSignalKey(),
            !DetectUtil.isWeakVoiceSignal(mServiceState, mSignalStrength));
    }

    public void networkTypeDetect() {
        // Runs only when this case's sub id equals the default data slot id, so one data result is
        // recorded across slots.
        if (getSubId() != DetectUtil.getDefaultDataSlotId(mCtx)) {
            return;
        }
        putDetectResult("ps_service_state_check",
            ServiceState.STATE_IN_SERVICE == ServiceStateEx.getDataState(mServiceState));
        if (ServiceState.STATE_IN_SERVICE != ServiceStateEx.getDataState(mServiceState)) {
            return;
        }
        TelephonyManager manager = null;
        Object service = getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (service instanceof TelephonyManager) {
            manager = (TelephonyManager) service;
        }
        // Stays -1 when the HW API is missing and is still passed through getNetworkType and
        // getSignalStrength.
        int dataType = -1;
        try {
            dataType = HwTelephonyManager.getDataNetworkType(manager, getSubId());
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e("DetectCase", "get data network type error.");
        }
        dataType = DetectUtil.getNetworkType(dataType);
        int dataStrength = DetectUtil.getSignalStrength(dataType, mSignalStrength);
        putDetectExtra("data_rat", dataType);
        putDetectExtra("data_signal_strength", dataStrength);
        putDetectResult("ps_signal_strength_check",
            !DetectUtil.isWeakDataSignal(manager, mSignalStrength, getSubId()));
    }

    /**
     * Asks mTelephonyManager for its phone count by reflection; a non-Integer result or
     * UnsupportedOperationException falls back to MSimTelephonyManager's count.
     */
    private int getSimCount() {
        int tempSimCount;
        try {
            Object tempCount = CompatUtils.invokeMethod(
                METHOD_NAME_PHONE_COUNT, mTelephonyManager, null);
            if (tempCount instanceof Integer) {
                tempSimCount = (int) tempCount;
            } else {
                Log.d("DetectCase", "Object is not an instance of Integer");
                tempSimCount = MSimTelephonyManager.getDefault().getPhoneCount();
            }
        } catch (UnsupportedOperationException e) {
            tempSimCount = MSimTelephonyManager.getDefault().getPhoneCount();
        }
        return tempSimCount;
    }

    private int getSimState(int subId) {
        // Sub 0 on a single-SIM device reads the plain TelephonyManager state; every other case
        // goes through the multi-SIM lookup, then MSimTelephonyManager when that yields null.
        if (0 == subId && getSimCount() == 1) {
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

    private PhoneStateListener getPhoneStateListener(int subId) {

        return new PhoneStateListenerWrapper(subId, Looper.getMainLooper()) {
            final int mSubscription = PhoneStateListenerWrapper.getSubscription(this);

            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                Log.i("DetectCase", "onServiceStateChanged");
                // Counts down only on the first update: three service state updates before any
                // signal update take the latch from 2 to 1, and it reaches 0 only on the first
                // signal update.
                if (mServiceState == null) {
                    mCountDownLatch.countDown();
                }
                mServiceState = serviceState;
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                Log.i("DetectCase", "signalStrength");

                if (mSignalStrength == null) {
                    mCountDownLatch.countDown();
                }
                mSignalStrength = signalStrength;
            }
        };
    }

    /**
     * Sub 1 gets the "1" key; any other sub id, including 0, gets the "0" key.
     */
    private String getServiceStateKey() {
        if (getSubId() == 1) {
            return "service_state1_check";
        }
        return "service_state0_check";
    }

    private String getWeakSignalKey() {
        if (getSubId() == 1) {
            return "signal_strength1_check";
        }
        return "signal_strength0_check";
    }
}
