/*
 * Places a test call from the current SIM to its carrier's service number and judges whether the
 * call connected and stayed up long enough. setUp registers a phone-state listener whose callbacks
 * record the first service state and signal strength and track call progress. startCall clears the
 * call fields, arms a one-shot latch, launches the dial intent and posts a dialing timeout.
 * Precise call-state callbacks stamp dialing, alerting, active and disconnect times and release
 * the latch on the first disconnect after dialing. setCallDetectResult waits on that latch and
 * then publishes the verdict and timings; timeouts posted to mHandler end the call through
 * stopCall.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication.detectcase;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telecom.TelecomManager;
import android.telephony.HwTelephonyManager;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.detectrepair.detectionengine.listener.PhoneStateListenerWrapper;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.android.os.ServiceManagerEx;
import com.huawei.android.telephony.PhoneStateListenerEx;
import com.huawei.android.telephony.PreciseCallStateEx;
import com.huawei.android.telephony.TelephonyManagerEx;
import com.huawei.internal.telephony.ConnectionEx;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Call Detect Case
 */
public class CallDetectCase extends DetectCase {
    private static final int INITIAL_VALUE = -1;

    private static final String TELECOM_CUSTOMER_SERVICE_PHONE = "10000";

    private static final String UNICOM_CUSTOMER_SERVICE_PHONE = "10010";

    private static final String MOBILE_CUSTOMER_SERVICE_PHONE = "10086";

    private static final String EMERGENCY_CALL = "112";

    private static final String EMPTY_STRING = "";

    private static final int LAST_CALL_TYPE_CS = 0;

    private static final int LAST_CALL_TYPE_INVALID = 3;

    private static final int CALL_HOLDING_MIN_DURATION = 2000;

    private static final int CALL_HOLDING_TIMER_LEN = 5000;

    private static final int DAING_TIMER_LEN = 15000;

    private static final int EVENT_CALL_HOLDING_TIME_OUT = 1;

    private static final int EVENT_DAILING_TIME_OUT = 2;

    private static final int GET_LAST_CALL_TYPE = 2002;

    private static final String INTERFACE_NAME = "com.android.ims.internal.IImsService";

    private static final int MAX_PHONE_COUNT_DUAL_SIM = 2;

    /**
     * retry times
     */
    protected static final int RETRY_TIME = 2;

    /**
     * retry interval in milliseconds
     */
    protected static final int RETRY_INTERVAL = 1000;

    /**
     * Wait for Phone state locker
     */
    protected static final int PHONESTATE_INTERVAL = 1000;

    /**
     * Call detect timeout
     */
    private static final int CALL_DETECT_TIMER = 25000;

    /**
     * First service state reported after setUp; only the first callback fills it, and filling it
     * counts down mPhoneStateLocker.
     */
    protected ServiceState mSs;

    /**
     * First signal strength reported after setUp; it is filled once and counts down
     * mPhoneStateLocker in the same way.
     */
    protected SignalStrength mSignalStrength;

    /**
     * Receives the dialing and holding timeouts; every timer method does nothing while this is
     * null.
     */
    protected Handler mHandler;

    /**
     * Starts at two and reaches zero once both the first service state and the first signal
     * strength have arrived, so a waiter on it sees both fields set.
     */
    protected CountDownLatch mPhoneStateLocker;

    TelephonyManager mTelephonyManager;

    private PhoneStateListenerEx mPhoneStateListener;

    /**
     * Call type read from the IMS service at disconnect; it stays LAST_CALL_TYPE_INVALID when no
     * disconnect was seen.
     */
    private int mLastDiscCallType = LAST_CALL_TYPE_INVALID;

    private int mDisconnectCause = -1;

    private int mPreciseDisconectCause = -1;

    /**
     * Released once per call attempt when the call disconnects; setCallDetectResult blocks on it.
     */
    private CountDownLatch mCallStateLocker;

    /**
     * The four timestamps are elapsedRealtime milliseconds, and -1 means that stage was not
     * reached.
     */
    private long mDailStartTime = -1L;

    private long mDailAlartTime = -1L;

    private long mDailConnectedTime = -1L;

    private long mDailDisconnectTime = -1L;

    private boolean mIsCallDailing = false;

    private boolean mIsCallActive = false;

    private boolean mIsCallAlert = false;

    private boolean mIsCallDisconnect = false;

    @Override
    public void setUp(Looper looper) {
        // Created before the listener is registered so that early callbacks always find a latch to
        // count down.
        mPhoneStateLocker = new CountDownLatch(MAX_PHONE_COUNT_DUAL_SIM);
        Object obj = mCtx.getSystemService(Context.TELEPHONY_SERVICE);
        if (obj instanceof TelephonyManager) {
            mTelephonyManager = (TelephonyManager) obj;
        }
        mPhoneStateListener = getPhoneStateListener(getSubId());
        if (mTelephonyManager != null) {
            // service state | call state | signal strengths | precise call state
            mTelephonyManager.listen(mPhoneStateListener, 2337);
        }
        // The listener is registered before the base setup runs.
        super.setUp(looper);
    }

    @Override
    public void tearDown() {
        // Listening with no events unregisters the listener; this relies on setUp having found a
        // TelephonyManager.
        mTelephonyManager.listen(mPhoneStateListener, 0);
        super.tearDown();
    }

    @Override
    public boolean detect() {
        return true;
    }

    public boolean isSupportCall() {
        return mTelephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Chooses a number from the operator of the current slot; an unrecognised operator yields the
     * emergency number, which startCall refuses because it is not in its allowed pool.
     */
    public String getCallNumber() {
        int slotId = getSlotIndex();
        String simOperator = getSimOperator(slotId);
        if (DetectUtil.isCmccCard(simOperator)) {
            return MOBILE_CUSTOMER_SERVICE_PHONE;
        } else if (DetectUtil.isChinaUnicomCard(simOperator)) {
            return UNICOM_CUSTOMER_SERVICE_PHONE;
        } else if (DetectUtil.isChinaTelcomCard(simOperator)) {
            return TELECOM_CUSTOMER_SERVICE_PHONE;
        }

        return EMERGENCY_CALL;
    }

    @SuppressWarnings("serial")
    public boolean startCall(String call) {
        Log.i("DetectCase", "startCall");
        // State must be cleared before the new latch and intent, or flags left from a previous
        // call would make the first callbacks of this call be ignored.
        resetCallState();
        mCallStateLocker = new CountDownLatch(1);
        List<String> pool = new ArrayList<String>() {
            {
                add(MOBILE_CUSTOMER_SERVICE_PHONE);
                add(UNICOM_CUSTOMER_SERVICE_PHONE);
                add(TELECOM_CUSTOMER_SERVICE_PHONE);
            }
        };

        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.putExtra("subscription", getSubId());

        // Only the three service numbers may be dialed; any other number, including the emergency
        // number, returns false before an activity is started.
        if (!pool.contains(call)) {
            return false;
        }

        intent.setData(Uri.parse("tel:" + call));
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mCtx.startActivity(intent);
            // The dialing timeout starts only after the call activity has launched, so a refused
            // or failed launch leaves no timer pending.
            startDailingTimer();
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Blocks for up to 25 seconds and then judges the call, so it must run off the thread that
     * delivers call-state callbacks and after startCall.
     */
    public boolean setCallDetectResult() {
        try {
            if (mCallStateLocker != null) {
                Log.d("DetectCase", "mCallStateLocker start await, count:"
                        + mCallStateLocker.getCount());
                // The wait ends early when a disconnect is seen; on timeout the disconnect time is
                // still -1, so the duration comes out negative and the call fails.
                mCallStateLocker.await(CALL_DETECT_TIMER, TimeUnit.MILLISECONDS);
            }
            Log.i("DetectCase", "setCallDetectResult break");
        } catch (InterruptedException e) {
            Log.e("DetectCase", "InterruptedException");
        }

        // Example: connected at 10000 ms and disconnected at 12500 ms gives 2500 ms, which meets
        // the 2000 ms minimum; 1500 ms would fail.
        long callDuration = mDailDisconnectTime - mDailConnectedTime;

        // A call passes only if it reached active, was held at least two seconds and ended with a
        // cause that isFailCall accepts.
        boolean result = mIsCallActive
                && callDuration >= CALL_HOLDING_MIN_DURATION
                && !isFailCall(mDisconnectCause);

        Log.i("DetectCase", "setCallDetectResult:" + result);

        putDetectResult(getCallStateKey(), result);
        putDetectExtra("call_type", mLastDiscCallType);
        putDetectExtra("call_alerted", mIsCallAlert);
        putDetectExtra("call_alerted", mIsCallAlert);
        putDetectExtra("call_actived", mIsCallActive);
        putDetectExtra("call_sim_operator", getSimOperator(getSlotIndex()));

        // Durations are measured from the first dialing callback, so they are reported only for
        // stages that were reached.
        if (mIsCallAlert) {
            long alertDuration = mDailAlartTime - mDailStartTime;
            Log.i("DetectCase", "alertDuration:" + alertDuration);
            putDetectExtra("call_alert_duration", alertDuration);
        }

        if (mIsCallActive) {
            long connDuration = mDailConnectedTime - mDailStartTime;
            putDetectExtra("call_connect_duration", connDuration);
            putDetectExtra("call_holding_duration", callDuration);
        }

        return result;
    }

    /**
     * Slot 1 maps to the call1 key; any other slot index, including an invalid one, maps to the
     * call0 key.
     */
    protected String getCallStateKey() {
        if (getSlotIndex() == 1) {
            return "gsm_call1_check";
        }
        return "gsm_call0_check";
    }

    @SuppressLint("MissingPermission")
    public void stopCall() {
        Log.i("DetectCase", "stopCall");

        // Timers are cancelled first so that no pending timeout calls stopCall again after this
        // hang-up.
        stopCallHoldingTimer();
        stopDailingTimer();

        Object telecomService = mCtx.getSystemService(Context.TELECOM_SERVICE);
        Object telephonyService = mCtx.getSystemService(Context.TELEPHONY_SERVICE);

        TelecomManager tmService = null;
        TelephonyManager tmMgr = null;
        if (telecomService instanceof TelecomManager) {
            tmService = (TelecomManager) telecomService;
        }
        if (telephonyService instanceof TelephonyManager) {
            tmMgr = (TelephonyManager) telephonyService;
        }

        // The call is ended only when both managers are available and a call is in progress;
        // otherwise this does nothing.
        if (tmService != null && tmService.isInCall() && tmMgr != null) {
            try {
                Log.d("DetectCase", "endCall by TelecomManger");
                // Ending the call goes through reflection on TelecomManager first, and the vendor
                // TelephonyManagerEx path is used only when that throws
                // UnsupportedOperationException.
                CompatUtils.invokeMethod("endCall", tmService, null);
            } catch (UnsupportedOperationException e) {
                Log.e("DetectCase", "reflect error! " + e.toString());
                TelephonyManagerEx.endCall(tmMgr);
            }
        }
    }

    /**
     * Asks the IMS service for the type of the last disconnected call on the slot and returns
     * LAST_CALL_TYPE_CS when the slot is not the default 4G slot, when the service is missing or
     * when the binder call fails.
     */
    public int getLastDiscCallType(int slotId) {
        Parcel request = null;
        Parcel reply = null;
        int calltype = LAST_CALL_TYPE_CS;
        int default4gslot = getDefault4gSlotId();

        // When the default 4G slot cannot be read it is -1, which differs from any non-negative
        // slot, so CS is returned without a binder call.
        if (default4gslot != slotId) {
            Log.e("DetectCase", "getLastDiscCallType cs");
            return calltype;
        }

        try {
            request = Parcel.obtain();
            reply = Parcel.obtain();
            IBinder b = ServiceManagerEx.getService("ims");
            if (request != null && reply != null && b != null) {
                request.writeInterfaceToken(INTERFACE_NAME);
                // The request carries only the interface token; the reply holds an exception
                // header, which readException checks, followed by the call type as an int.
                b.transact(GET_LAST_CALL_TYPE, request, reply, 0);
                reply.readException();

                calltype = reply.readInt();
            }
        } catch (RemoteException e) {
            Log.e("DetectCase", "getLastDiscCallType RemoteException");
        } finally {
            if (reply != null) {
                reply.recycle();
            }
            if (request != null) {
                request.recycle();
            }
        }

        Log.i("DetectCase", "getLastDiscCallType" + calltype);
        return calltype;
    }

    /**
     * Returns false when the cause is in the accepted list and true otherwise; -1, meaning no
     * cause was reported, counts as accepted.
     */
    private boolean isFailCall(int disconnectcause) {

        int[] successCause = new int[] {
                ConnectionEx.DisconnectCause.LOCAL.ordinal(),
                ConnectionEx.DisconnectCause.NORMAL.ordinal(),
                ConnectionEx.DisconnectCause.BUSY.ordinal(),
                ConnectionEx.DisconnectCause.POWER_OFF.ordinal(),
                ConnectionEx.DisconnectCause.INCOMING_REJECTED.ordinal(),
                -1
        };

        for (int val : successCause) {
            if (disconnectcause == val) {
                return false;
            }
        }
        Log.i("DetectCase", "isFailCall:" + disconnectcause);
        return true;
    }

    private void onCallStateChanged(int state) {
        Log.i("DetectCase", "onCallStateChanged: state = " + state + " subscription: "
                + this.getSubId());
    }

    private void onPreciseCallStateChanged(PreciseCallStateEx callState) {
        // A cause is stored only when one is reported, so later callbacks that carry -1 do not
        // erase a cause already recorded.
        if (PreciseCallStateEx.getDisconnectCause(callState) != -1) {
            mDisconnectCause = PreciseCallStateEx.getDisconnectCause(callState);
            mPreciseDisconectCause = PreciseCallStateEx.getPreciseDisconnectCause(callState);
            Log.i("DetectCase", "mDisconnectCause:" + mDisconnectCause
                    + " mPreciseDisconectCause:" + mPreciseDisconectCause);
        }

        int state = PreciseCallStateEx.getForegroundCallState(callState);
        Log.i("DetectCase", "onPreciseCallStateChanged: state=" + state + " subscription: "
                + this.getSubId());

        switch (state) {
            case 1: // active
                // Each stage records its timestamp only on its first report, so repeated callbacks
                // for the same state keep the earliest time.
                if (!mIsCallActive) {
                    mIsCallActive = true;
                    mDailConnectedTime = SystemClock.elapsedRealtime();
                    // Reaching active starts the five-second holding timer, which hangs up and so
                    // triggers the disconnect branch below.
                    startCallHoldingTimer();
                }
                break;
            case 4: // alerting
                if (!mIsCallAlert) {
                    mIsCallAlert = true;
                    mDailAlartTime = SystemClock.elapsedRealtime();
                }
                break;
            case 3: // dialing
                if (!mIsCallDailing) {
                    mIsCallDailing = true;
                    mDailStartTime = SystemClock.elapsedRealtime();
                }
                break;
            case 7: // disconnected
            case 0: // idle
                Log.i("DetectCase", "mIsCallDailing:" + mIsCallDailing
                        + " mIsCallDisconnect:" + mIsCallDisconnect);
                // Idle or disconnected counts only after dialing was seen and only once; an idle
                // report that arrives before dialing starts neither stops timers nor releases the
                // latch.
                if (mIsCallDailing && !mIsCallDisconnect) {
                    mIsCallDisconnect = true;
                    stopCallHoldingTimer();
                    stopDailingTimer();
                    mDailDisconnectTime = SystemClock.elapsedRealtime();
                    // The binder query runs on the callback thread, before the latch is released,
                    // so the result reads a settled call type.
                    mLastDiscCallType = getLastDiscCallType(getSlotIndex());
                    if (mCallStateLocker != null) {
                        mCallStateLocker.countDown();
                    }
                }
                break;
            default:
                Log.d("DetectCase", "call state error:" + state);
                break;
        }
    }

    private void startDailingTimer() {
        // Any pending dialing timeout is removed before posting, so at most one is queued; if
        // nothing disconnects the call within 15 seconds, the handler hangs up.
        if (mHandler != null) {
            stopDailingTimer();
            Message msg = mHandler.obtainMessage(EVENT_DAILING_TIME_OUT);
            mHandler.sendMessageDelayed(msg, DAING_TIMER_LEN);
        }
    }

    private void stopDailingTimer() {
        if (mHandler != null) {
            mHandler.removeMessages(EVENT_DAILING_TIME_OUT);
        }
    }

    /**
     * Pending holding timeouts are not removed here; a repeat is prevented because only the first
     * active report calls this.
     */
    private void startCallHoldingTimer() {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(EVENT_CALL_HOLDING_TIME_OUT);
            mHandler.sendMessageDelayed(msg, CALL_HOLDING_TIMER_LEN);
        }
    }

    private void stopCallHoldingTimer() {
        if (mHandler != null) {
            mHandler.removeMessages(EVENT_CALL_HOLDING_TIME_OUT);
        }
    }

    /**
     * Puts every call field back to its sentinel, so setCallDetectResult sees -1 times and false
     * flags for stages the next call never reaches.
     */
    protected void resetCallState() {
        mLastDiscCallType = LAST_CALL_TYPE_INVALID;

        mDisconnectCause = -1;
        mPreciseDisconectCause = -1;

        mDailStartTime = -1L;
        mDailAlartTime = -1L;
        mDailConnectedTime = -1L;
        mDailDisconnectTime = -1L;

        mIsCallDailing = false;
        mIsCallActive = false;
        mIsCallAlert = false;
        mIsCallDisconnect = false;
    }

    private PhoneStateListenerEx getPhoneStateListener(int subId) {
        // Callbacks arrive on the main looper, so the call fields they update are written on that
        // thread while setCallDetectResult reads them after the latch.
        return new PhoneStateListenerWrapper(subId, Looper.getMainLooper()) {
            final int mSubscription = PhoneStateListenerWrapper.getSubscription(this);

            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                Log.i("DetectCase", "onServiceStateChanged:" + serviceState);
                // Only the first report sets the field and counts down, so later updates cannot
                // push the shared latch past its two expected events.
                if (CallDetectCase.this.mSs == null) {
                    CallDetectCase.this.mSs = serviceState;
                    CallDetectCase.this.mPhoneStateLocker.countDown();
                }
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                if (CallDetectCase.this.mSignalStrength == null) {
                    CallDetectCase.this.mSignalStrength = signalStrength;
                    CallDetectCase.this.mPhoneStateLocker.countDown();
                }
            }

            // Forwards precise call-state updates to the tracking logic in the enclosing class.
            public void onPreciseCallStateChangedCallBack(PreciseCallStateEx callState) {
                CallDetectCase.this.onPreciseCallStateChanged(callState);
            }

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                CallDetectCase.this.onCallStateChanged(state);
            }
        };
    }

    /**
     * Returns an empty string when the vendor telephony class or method is missing on the device.
     */
    private String getSimOperator(int mSlotId) {
        String simOpt = EMPTY_STRING;
        try {
            simOpt = HwTelephonyManager.getSimOperator(mSlotId);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e("DetectCase", "get sim operator error.");
        }
        return simOpt;
    }

    /**
     * Returns -1 when the vendor telephony API is unavailable.
     */
    private int getDefault4gSlotId() {
        int multiSimId = -1;
        try {
            multiSimId = HwTelephonyManager.getDefault().getDefault4GSlotId();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e("DetectCase", "get default 4G slot id error.");
        }
        return multiSimId;
    }

    /**
     * Handles both timeouts the same way, by hanging up, and ignores every other message.
     */
    protected class CallDetectHandler extends Handler {
        CallDetectHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_DAILING_TIME_OUT:
                case EVENT_CALL_HOLDING_TIME_OUT:
                    stopCall();
                    break;
                default:
                    break;
            }
        }
    }
}
