/*
 * Answers questions about one SIM slot by reaching hidden telephony classes through reflection:
 * whether a call barring facility is active, whether voice call forwarding is on, and the signal
 * strength in dBm. For the barring and forwarding checks, the public method clears the wait flags,
 * sends a query whose reply Message targets a handler on the instance's own HandlerThread, then
 * blocks on mAsyncLock for up to 30 seconds. That handler either sends the next query in a fixed
 * chain or calls notifyResult, which wakes the caller. The constructor tag picks the handler, so
 * each instance serves one kind of check; the signal query is synchronous.
 */
package com.hihonor.hwdetectrepair.commonbase.communication.services;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.telephony.CarrierConfigManager;
import android.telephony.SignalStrength;

import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.utils.CompatUtils;
import com.huawei.android.os.AsyncResultEx;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Queries call barring, call forwarding and signal strength of a slot through telephony reflection
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class CallOperationExecution {
    private static final String TAG = CallOperationExecution.class.getSimpleName();
    /**
     * Tag value that makes the constructor install LocalHandler; any other tag gets
     * CallForwardHandler.
     */
    private static final String CALL_BARRING = "CB";
    /**
     * Barring facility codes, queried in the order AO, OI, OX, AI, IR by the LocalHandler chain.
     */
    private static final String CB_FACILITY_BAOC = "AO";
    private static final String CB_FACILITY_BAOIC = "OI";
    private static final String CB_FACILITY_BAOICXH = "OX";
    private static final String CB_FACILITY_BAIC = "AI";
    private static final String CB_FACILITY_BAICR = "IR";
    private static final int SERVICE_CLASS_VOICE = 1;
    /**
     * Message codes for the five facilities; each reply's msg.what tells LocalHandler which
     * facility answered and so which one to query next.
     */
    private static final int CB_FACILITY_BAOC_INT = 1;
    private static final int CB_FACILITY_BAOIC_INT = 2;
    private static final int CB_FACILITY_BAOICXH_INT = 3;
    private static final int CB_FACILITY_BAIC_INT = 4;
    private static final int CB_FACILITY_BAICR_INT = 5;
    /**
     * class name: com.android.internal.telephony.PhoneFactory
     */
    private static final String CLASS_NAME_TELEPHONY_PHONEFACTORY = "com.android.internal.telephony.PhoneFactory";
    /**
     * Method name: getPhone
     */
    private static final String METHOD_NAME_PHONE = "getPhone";
    /**
     * Field names read reflectively from each CallForwardInfo entry in handleGetcfResponse.
     */
    private static final String FIELD_NAME_SERVICE_CLASS = "serviceClass";
    private static final String FIELD_NAME_STATUS = "status";
    /**
     * The signal strength is not updated
     */
    private static final int RSSI_DBM = -255;
    /**
     * The timeout is 30000 ms
     */
    private static final long WAIT_TIME_OUT = 30000L;
    /**
     * Lock for waiting on asynchronous results
     */
    private final Object mAsyncLock = new Object();
    /**
     * Call forward is enabled
     */
    private static final int CF_ACTION_ENABLE = 1;
    /**
     * Unconditional call forwarding reason
     */
    private static final int CF_REASON_UNCONDITIONAL = 0;
    /**
     * The other party is busy
     */
    private static final int CF_REASON_BUSY = 1;
    /**
     * CF busy check id
     */
    private static final int CF_REASON_BUSY_INT = 12;
    /**
     * CF unconditional id
     */
    private static final int CF_REASON_UNCONDITIONAL_INT = 11;
    /**
     * A first reply element equal to this means the facility is not active, so the chain moves on
     * to the next facility.
     */
    private static final int CB_UNCHECKED = 0;
    private static final String METHOD_NAME_CALL_FORWARDING_OPTION = "getCallForwardingOption";
    private static final String CLASS_NAME_TELEPHONY_CALL_FORWARD = "com.android.internal.telephony.CallForwardInfo";
    private static final String METHOD_NAME_SIGNAL_STRENGTH = "getSignalStrength";
    private static final String METHOD_NAME_DBM = "getDbm";
    private static final String METHOD_NAME_CALL_BARRING_OPTION = "getCallbarringOption";
    /**
     * Carrier config key; when true, the outgoing facilities are skipped and the chain starts at
     * AI, so only AI and IR are queried.
     */
    private static final String DISABLE_CALLBARRING = "carrier_disable_callBarring";
    /**
     * Used for the carrier config lookup only; the reflective calls take it but do not use it.
     */
    private Context mContext;
    /**
     * Passed as the index to PhoneFactory.getPhone and as the id to getConfigForSubId.
     */
    private int mSlotId;
    /**
     * Whether the last wait for an asynchronous result timed out
     */
    private boolean mIsTimeOut = false;
    /**
     * Answer of the last notifyResult, or false after a timeout; returned by isGetResult.
     */
    private boolean mIsResult = false;
    /**
     * Set by notifyResult and cleared by prepareWait; the wait loop ends when it becomes true.
     */
    private boolean mIsNotified = false;
    /**
     * Target of every reply Message, so all replies are handled on mHandlerThread, never on the
     * caller's thread.
     */
    private Handler mHandler;
    private HandlerThread mHandlerThread;


    /**
     * constructor
     *
     * @param context
     * @param slotId
     */
    public CallOperationExecution(Context context, int slotId, String tag) {
        this.mContext = context;
        this.mSlotId = slotId;
        // Always true inside the constructor, so every instance starts its own handler thread.
        // releaseHandlerThread quits that thread.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(this.getClass().getSimpleName());
            mHandlerThread.start();
            // The handler type fixes which message codes this instance understands:
            // isCallbarringOpen needs the "CB" tag and isCallForwardOpen any other tag, since each
            // handler answers false to the other's codes.
            if (CALL_BARRING.equals(tag)) {
                mHandler = new LocalHandler(mHandlerThread.getLooper());
            } else {
                mHandler = new CallForwardHandler(mHandlerThread.getLooper());
            }
        }
    }

    /**
     * Quits the handler thread once the instance's query is done; replies that come later are
     * dropped.
     */
    public void releaseHandlerThread() {
        mHandlerThread.quitSafely();
    }

    /**
     * Whether the call barring is on
     */
    public boolean isCallbarringOpen() {
        // getSystemService may return null; the check then gives false without sending any query.
        Object call = mContext.getSystemService(Context.CARRIER_CONFIG_SERVICE);
        if (call == null || !(call instanceof CarrierConfigManager)) {
            Log.d(TAG, "configManager is null in isCallbarringOpen() method");
            return false;
        }
        CarrierConfigManager cm = (CarrierConfigManager) call;
        PersistableBundle bundle = cm.getConfigForSubId(mSlotId);
        boolean isDisableCallBarring = false;
        if (bundle != null) {
            // A missing bundle or key leaves the flag false, so the full five-facility chain is
            // used.
            isDisableCallBarring = bundle.getBoolean(DISABLE_CALLBARRING);
        }
        // Flags must be cleared before the query is sent; clearing them afterwards could erase a
        // fast reply and turn it into a 30 second timeout.
        prepareWait();
        if (!isDisableCallBarring) {
            getCallBarringOption(mContext, mSlotId, CB_FACILITY_BAOC, mHandler.obtainMessage(CB_FACILITY_BAOC_INT));
        } else {
            getCallBarringOption(mContext, mSlotId, CB_FACILITY_BAIC, mHandler.obtainMessage(CB_FACILITY_BAIC_INT));
        }
        // Blocks the calling thread for up to 30 seconds; calling it from this instance's handler
        // thread would stall the reply until the timeout.
        return isGetResult();
    }

    /**
     * getRssiForSubid
     *
     * @return the signal strength in dBm
     */
    public int getRssiForSubid() {
        return getRssiForSubid(mSlotId);
    }

    /**
     * Synchronous: getPhone(index).getSignalStrength().getDbm() through reflection. Any reflection
     * failure, a non-SignalStrength result or a non-Integer dBm value leaves the sentinel -255 as
     * the answer.
     */
    private static int getRssiForSubid(int subId) {
        int ret = RSSI_DBM;
        try {
            Class<?> phoneFactory = Class.forName(CLASS_NAME_TELEPHONY_PHONEFACTORY);
            Method methodGet = phoneFactory.getMethod(METHOD_NAME_PHONE, int.class);
            Object phone = methodGet.invoke(phoneFactory, subId);
            Method getSsMethod = phone.getClass().getMethod(METHOD_NAME_SIGNAL_STRENGTH);
            Object object = getSsMethod.invoke(phone);
            if (object == null || !(object instanceof SignalStrength)) {
                android.util.Log.e(TAG, "signalStrength is null");
                return RSSI_DBM;
            }
            SignalStrength signalStrength = (SignalStrength) object;
            Method getDbmMethod = signalStrength.getClass().getMethod(METHOD_NAME_DBM);
            Object result = getDbmMethod.invoke(signalStrength);
            if (result instanceof Integer) {
                ret = (int) result;
            }
        } catch (ClassNotFoundException e) {
            android.util.Log.e(TAG, "ClassNotFoundException happened");
        } catch (NoSuchMethodException e) {
            android.util.Log.e(TAG, "NoSuchFieldException happened");
        } catch (IllegalArgumentException e) {
            android.util.Log.e(TAG, "IllegalArgumentException happened");
        } catch (IllegalAccessException e) {
            android.util.Log.e(TAG, "IllegalAccessException happened");
        } catch (InvocationTargetException e) {
            android.util.Log.e(TAG, "InvocationTargetException happened");
        }
        return ret;
    }

    /**
     * Whether the call transfer is on
     */
    public boolean isCallForwardOpen() {
        // Starts with the unconditional reason; CallForwardHandler queries the busy reason only if
        // no voice entry is enabled there.
        prepareWait();
        getCallForward(mContext, mSlotId, CF_REASON_UNCONDITIONAL, mHandler.obtainMessage(CF_REASON_UNCONDITIONAL_INT));
        return isGetResult();
    }

    /**
     * Runs under the lock so the handler thread sees the cleared flags before any reply can
     * arrive.
     */
    private void prepareWait() {
        synchronized (mAsyncLock) {
            mIsTimeOut = false;
            mIsNotified = false;
        }
    }

    /**
     * Waits on mAsyncLock for up to WAIT_TIME_OUT, then returns mIsResult; on interruption it logs
     * and returns mIsResult as it stands.
     */
    private boolean isGetResult() {
        //wait timout mechanism
        try {
            synchronized (mAsyncLock) {
                long enter = System.currentTimeMillis();
                long remaining = WAIT_TIME_OUT;
                // Waits until a result has been notified or the time runs out.
                while (!mIsNotified && remaining > 0) {
                    // wait can return early or without a notify, so the deadline is recomputed
                    // from the entry time: waking after 12000 ms leaves remaining = 18000 and the
                    // loop waits again.
                    mAsyncLock.wait(remaining);
                    remaining = enter + WAIT_TIME_OUT - System.currentTimeMillis();
                }
                if (!mIsNotified) {
                    Log.d(TAG, "wait timeout for detection : isCallbarringOpen");
                    //wait timeout
                    mIsResult = false;
                    // Marks the round as timed out so both handlers drop replies that arrive late
                    // instead of overwriting the answer.
                    mIsTimeOut = true;
                }
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "thread interrupted");
        }
        return mIsResult;
    }

    /**
     * notifyResult
     *
     * @param result
     */
    public void notifyResult(boolean result) {
        synchronized (mAsyncLock) {
            // A reply that arrives before the caller starts waiting is kept through the flag.
            mIsResult = result;
            mIsNotified = true;
            mAsyncLock.notifyAll();
        }
    }

    /**
     * Returns true as soon as one entry covers voice and has status enabled; null, empty or no
     * match gives false. Example: serviceClass 3 has bit 1 set, so with status 1 the entry counts
     * as enabled forwarding.
     */
    private boolean handleGetcfResponse(Object[] cfInfoArr) {
        if (cfInfoArr == null || cfInfoArr.length <= 0) {
            Log.d(TAG, "results array is empty");
            return false;
        }
        try {
            // The class and fields are looked up once per reply and reused for every entry in the
            // array.
            Class mCallForwardClass = CompatUtils.getClass(CLASS_NAME_TELEPHONY_CALL_FORWARD).orElse(null);
            Field fieldServiceClass = CompatUtils.getField(mCallForwardClass, FIELD_NAME_SERVICE_CLASS).orElse(null);
            Field fieldStatus = CompatUtils.getField(mCallForwardClass, FIELD_NAME_STATUS).orElse(null);
            int length = cfInfoArr.length;
            for (int i = 0; i < length; i++) {
                Object serviceClassObj = CompatUtils.getFieldValue(cfInfoArr[i], fieldServiceClass).orElse(null);
                //Get the corresponding serviceClass
                if (serviceClassObj != null && (serviceClassObj instanceof Integer)
                    && (((int) serviceClassObj & SERVICE_CLASS_VOICE) != 0)) {
                    Object statusObj = CompatUtils.getFieldValue(cfInfoArr[i], fieldStatus).orElse(null);
                    if (statusObj != null && (statusObj instanceof Integer) && ((int) statusObj == CF_ACTION_ENABLE)) {
                        // Stops at the first match; remaining entries are not inspected.
                        return true;
                    }
                }
            }
        } catch (SecurityException se) {
            Log.e(TAG, "SecurityException");
        } catch (IllegalArgumentException iae) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (UnsupportedOperationException uoe) {
            Log.e(TAG, "UnsupportedOperationException exception");
        }
        return false;
    }

    /**
     * getCallBarringOption
     *
     * @param context
     * @param slotId
     * @param facility
     * @param message
     */
    private static void getCallBarringOption(Context context, int slotId, String facility, Message message) {
        // Starts one asynchronous barring query whose answer comes back as message to mHandler.
        // Failures are only logged and no reply is posted from here, so the waiting caller falls
        // through to the timeout and false.
        try {
            Class<?> phoneFactory = Class.forName(CLASS_NAME_TELEPHONY_PHONEFACTORY);
            Method methodGet = phoneFactory.getMethod(METHOD_NAME_PHONE, int.class);
            Object phone = methodGet.invoke(phoneFactory, slotId);
            Method method = phone.getClass().getMethod(METHOD_NAME_CALL_BARRING_OPTION, String.class, String.class, Message.class);
            // The second string argument is passed empty; the reply's result is read as an int
            // array by LocalHandler.
            method.invoke(phone, facility, "", message);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Capture ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Capture NoSuchFieldException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Capture IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Capture IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "Capture InvocationTargetException");
        }
    }

    /**
     * Same reflective path as the barring query, but asks getCallForwardingOption for one reason;
     * the reply's result is read as an array of CallForwardInfo objects.
     */
    private static void getCallForward(Context context, int slotId, int reason, Message message) {
        try {
            Class<?> phoneFactory = Class.forName(CLASS_NAME_TELEPHONY_PHONEFACTORY);
            Method methodGet = phoneFactory.getMethod(METHOD_NAME_PHONE, int.class);
            Object phone = methodGet.invoke(phoneFactory, slotId);
            Method method = phone.getClass().getMethod(METHOD_NAME_CALL_FORWARDING_OPTION, int.class, Message.class);
            method.invoke(phone, reason, message);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Capture ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Capture NoSuchFieldException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Capture IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Capture IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "Capture InvocationTargetException");
        }
    }

    /**
     * CallForward Handler
     */
    private class CallForwardHandler extends Handler {
        CallForwardHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "CallForwardHandler received msg : " + msg.what);
            // Replies that come after the caller gave up are ignored so they do not change the
            // flags for a later round.
            if (mIsTimeOut) {
                Log.d(TAG, "CallForwardHandler message TimeOut ,just return.");
                return;
            }
            AsyncResultEx asyncResultEx = AsyncResultEx.from(msg.obj);
            // An error in the reply ends the check with false at once, without trying the busy
            // reason.
            if (asyncResultEx != null && asyncResultEx.getException() != null) {
                Log.d(TAG, "CallForwardHandler asyncResultEx.exception");
                notifyResult(false);
                return;
            }
            switch (msg.what) {
                case CF_REASON_UNCONDITIONAL_INT:
                    if (asyncResultEx != null) {
                        Object obj = asyncResultEx.getResult();
                        if (obj instanceof Object[]) {
                            Object[] callForwardInfoArray = (Object[]) obj;
                            if (handleGetcfResponse(callForwardInfoArray)) {
                                notifyResult(true);
                                break;
                            }
                        }
                    }
                    // Reached when the unconditional reply has no enabled voice entry or no usable
                    // result; the busy reply then decides the answer.
                    getCallForward(mContext, mSlotId, CF_REASON_BUSY, mHandler.obtainMessage(CF_REASON_BUSY_INT));
                    break;
                case CF_REASON_BUSY_INT:
                    if (asyncResultEx != null) {
                        Object obj = asyncResultEx.getResult();
                        if (obj instanceof Object[]) {
                            Object[] callForwardInfoArray = (Object[]) obj;
                            if (handleGetcfResponse(callForwardInfoArray)) {
                                notifyResult(true);
                                break;
                            }
                        }
                    }
                    notifyResult(false);
                    break;
                default:
                    notifyResult(false);
                    break;
            }
        }
    }

    /**
     * LocalHandler
     */
    private class LocalHandler extends Handler {
        /**
         * constructor
         *
         * @param locolLooper
         */
        LocalHandler(Looper locolLooper) {
            super(locolLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "LocalHandler received msg : " + msg.what);
            if (mIsTimeOut) {
                Log.d(TAG, "LocalHandler message TimeOut ,just return.");
                return;
            }
            AsyncResultEx asyncResultEx = AsyncResultEx.from(msg.obj);
            if (asyncResultEx != null && asyncResultEx.getException() != null) {
                Log.d(TAG, "LocalHandler asyncResultEx.exception");
                notifyResult(false);
                return;
            }
            handleMessage(asyncResultEx, msg);
        }

        /**
         * A missing or non-int[] result, or an empty array, ends the chain with false, so later
         * steps can safely read rs[0].
         */
        private void handleMessage(AsyncResultEx asyncResultEx, Message msg) {
            if (asyncResultEx == null || asyncResultEx.getResult() == null) {
                notifyResult(false);
                return;
            }
            Object obj = asyncResultEx.getResult();
            if (!(obj instanceof int[])) {
                notifyResult(false);
                return;
            }
            int[] rs = (int[]) obj;
            if (rs.length == 0) {
                notifyResult(false);
                return;
            }
            // Each case checks the facility that just replied and, if it is inactive, queries the
            // next one. Example: AO replies [0], so OI is queried; OI replies [1], so the answer
            // is true and no further query is sent.
            switch (msg.what) {
                case CB_FACILITY_BAOC_INT:
                    getCallBarringOptions(rs, CB_FACILITY_BAOIC, CB_FACILITY_BAOIC_INT);
                    break;
                case CB_FACILITY_BAOIC_INT:
                    getCallBarringOptions(rs, CB_FACILITY_BAOICXH, CB_FACILITY_BAOICXH_INT);
                    break;
                case CB_FACILITY_BAOICXH_INT:
                    getCallBarringOptions(rs, CB_FACILITY_BAIC, CB_FACILITY_BAIC_INT);
                    break;
                case CB_FACILITY_BAIC_INT:
                    getCallBarringOptions(rs, CB_FACILITY_BAICR, CB_FACILITY_BAICR_INT);
                    break;
                case CB_FACILITY_BAICR_INT:
                    // Last facility in the chain: its own first element decides the answer.
                    notifyResult(rs[0] != CB_UNCHECKED ? true : false);
                    break;
                default:
                    notifyResult(false);
                    break;
            }
        }

        /**
         * A nonzero first element means the facility that replied is active, which ends the chain
         * with true; zero sends the query for the given facility, tagged with messageWhat so the
         * next reply is routed to the right case.
         */
        private void getCallBarringOptions(int[] rs, String facility, int messageWhat) {
            if (rs == null) {
                notifyResult(false);
            } else if (rs[0] != CB_UNCHECKED) {
                notifyResult(true);
            } else {
                getCallBarringOption(mContext, mSlotId, facility, mHandler.obtainMessage(messageWhat));
            }
        }
    }
}
