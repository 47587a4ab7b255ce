/*
 * Checks whether call barring or call forwarding is active for the SIM in one slot. The
 * constructor starts a private HandlerThread and attaches a handler chosen by the check item. Each
 * public check sends an asynchronous telephony query whose reply Message targets that handler,
 * then blocks the calling thread on mAsyncLock for up to 30 seconds. The handler chains follow-up
 * queries and ends with notifyResult, which stores mIsResult and wakes the waiter. The caller must
 * not be on the handler's own thread, because the reply could not be handled until the wait ended;
 * releaseHandlerThread frees the thread afterwards.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.telephony.CarrierConfigManager;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DbUtil;
import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ResourceReleaseUtils;
import com.huawei.android.os.AsyncResultEx;

import java.lang.reflect.Field;

/**
 * CallDetection.
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class CallDetection {
    private static final String TAG = CallDetection.class.getSimpleName();
    /**
     * Maximum wait, 30,000 ms, for a whole query chain to finish.
     */
    private static final long WAIT_TIME_OUT = 30 * 1000L;
    private static final int CF_ACTION_ENABLE = 1;
    private static final String CALL_BARRING = "CB";
    // Call Forward reason
    private static final int CF_REASON_UNCONDITIONAL = 0;
    private static final int CF_REASON_BUSY = 1;
    /**
     * Message code for the unconditional call forward query.
     */
    private static final int CF_REASON_UNCONDITIONAL_INT = 11;
    /**
     * Message code for the busy call forward query.
     */
    private static final int CF_REASON_BUSY_INT = 12;
    private static final String CLASS_NAME_TELEPHONY_CALL_FORWARD =
        "com.android.internal.telephony.CallForwardInfo";
    private static final String FIELD_NAME_STATUS = "status";
    private static final String FIELD_NAME_SERVICE_CLASS = "serviceClass";
    /**
     * Monitor that the calling thread waits on and that the handler thread notifies.
     */
    private final Object mAsyncLock = new Object();
    private static final int CB_UNCHECKED = 0;
    /**
     * Message codes 1 to 5 follow the barring chain order AO, OI, OX, AI, IR. Each code travels
     * with its facility string and marks which reply a message carries.
     */
    private static final int CB_FACILITY_BAOC_INT = CB_UNCHECKED + 1;
    private static final String CB_FACILITY_BAOC = "AO";
    private static final int CB_FACILITY_BAOIC_INT = CB_FACILITY_BAOC_INT + 1;
    private static final String CB_FACILITY_BAOIC = "OI";
    private static final int CB_FACILITY_BAOICXH_INT = CB_FACILITY_BAOIC_INT + 1;
    private static final String CB_FACILITY_BAOICXH = "OX";
    private static final int CB_FACILITY_BAIC_INT = CB_FACILITY_BAOICXH_INT + 1;
    private static final String CB_FACILITY_BAIC = "AI";
    private static final int CB_FACILITY_BAICR_INT = CB_FACILITY_BAIC_INT + 1;
    private static final String CB_FACILITY_BAICR = "IR";
    /**
     * Carrier config key; when it is true, the barring check starts at AI and skips the outgoing
     * facilities.
     */
    private static final String DISABLE_CALLBARRING = "carrier_disable_callBarring";
    /**
     * Bit tested in a forwarding entry's service class to tell whether voice calls are covered.
     */
    private static final int SERVICE_CLASS_VOICE = 1;

    private Context mContext;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * Set when a wait expires, so both handlers drop replies that arrive late; it is reset at the
     * start of each wait.
     */
    private boolean mIsTimeOut = false;
    /**
     * Outcome handed from the handler thread to the waiting thread; notifyResult writes it under
     * mAsyncLock.
     */
    private boolean mIsResult = false;
    private int mSlotId;

    /**
     * CallDetection.
     *
     * @param context       context
     * @param idForSlot     SIM card slot id
     * @param checkItemName check item, call barring or call forward
     */
    public CallDetection(Context context, int idForSlot, String checkItemName) {
        mContext = context;
        mSlotId = idForSlot;
        // Fields start null in a new instance, so this branch runs once for each object.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(getClass().getSimpleName());
            mHandlerThread.start();
            // Only "CB" selects the barring handler; any other item, null included, selects
            // forwarding. On a mismatched instance the reply code falls into a default case, so
            // the check reports false.
            if (CALL_BARRING.equals(checkItemName)) {
                mHandler = new LocalHandler(mHandlerThread.getLooper());
            } else {
                mHandler = new CallForwardHandler(mHandlerThread.getLooper());
            }
        }
    }

    /**
     * release Handler Thread.
     *
     */
    public void releaseHandlerThread() {
        // Call this once the checks are finished; nothing else in this class stops the handler
        // thread.
        ResourceReleaseUtils.releaseHandlerThread(mHandlerThread,mHandler);
    }

    /**
     * Check Call Barring
     *
     * @return true if Call Barring is active, else false
     */
    public boolean isCallbarringOpen() {
        boolean hasDisableCallbarring = false;
        Object systemService = mContext.getSystemService(Context.CARRIER_CONFIG_SERVICE);
        if (systemService != null && systemService instanceof CarrierConfigManager) {
            CarrierConfigManager carrierConfigManager = (CarrierConfigManager) systemService;
            // The subscription id of the SIM in mSlotId selects the carrier config.
            PersistableBundle configForSubId = carrierConfigManager.getConfigForSubId(DbUtil.getSubIdBySlotId(mSlotId));
            if (configForSubId != null) {
                hasDisableCallbarring = configForSubId.getBoolean(DISABLE_CALLBARRING);
            }
            // Without the carrier flag the chain starts at AO and can walk all five facilities;
            // with it, only AI and IR are asked.
            if (!hasDisableCallbarring) {
                DetectUtil.getCallbarringOption(mContext,
                    mSlotId, CB_FACILITY_BAOC,
                    mHandler.obtainMessage(CB_FACILITY_BAOC_INT));
            } else {
                DetectUtil.getCallbarringOption(mContext,
                    mSlotId, CB_FACILITY_BAIC,
                    mHandler.obtainMessage(CB_FACILITY_BAIC_INT));
            }
            // Blocks until the handler chain calls notifyResult or the timeout passes.
            return isGetResult();
        } else {
            Log.d(TAG, "configManager is null in isCallbarringOpen() method");
            // With no carrier config service, no query is sent and the check reports false at
            // once.
            return false;
        }
    }

    /**
     * get rssi for all card
     *
     * @return rssiLevel
     */
    public int getRssiForSubid() {
        // The signal level comes straight from DetectUtil for this slot and does not use the
        // handler or the lock.
        return DetectUtil.getRssiForSubid(mSlotId);
    }

    /**
     * Check Call Forward
     *
     * @return true if Call Forward is enabled, else false
     */
    public boolean isCallForwardOpen() {
        // Unconditional forwarding is asked first; CallForwardHandler follows with the busy reason
        // when that is not active.
        DetectUtil.getCallForward(mContext, mSlotId, CF_REASON_UNCONDITIONAL,
            mHandler.obtainMessage(CF_REASON_UNCONDITIONAL_INT));
        return isGetResult();
    }

    /**
     * Wait for the result from mHandler.
     *
     * @return True if getMessage ok
     */
    private boolean isGetResult() {
        mIsTimeOut = false;
        try {
            synchronized (mAsyncLock) {
                long startTime = System.currentTimeMillis();
                mAsyncLock.wait(WAIT_TIME_OUT);
                // wait returns the same way on a notify and on a timeout, so elapsed time tells
                // them apart. A reply after 2,000 ms keeps mIsResult, while more than 30,000 ms
                // marks a timeout and reports false. An interrupt returns whatever mIsResult last
                // held.
                if (System.currentTimeMillis() > (startTime + WAIT_TIME_OUT)) {
                    Log.d(TAG, "wait timeout for detection : isCallbarringOpen");
                    mIsResult = false;
                    mIsTimeOut = true;
                }
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "thread interrupted");
        }
        return mIsResult;
    }

    /**
     * Wake up the lock.
     *
     * @param isSuccess True when the getMessage is ok
     */
    public void notifyResult(boolean isSuccess) {
        // Writing and notifying under the lock makes the result visible to the waiting thread when
        // it wakes.
        synchronized (mAsyncLock) {
            mIsResult = isSuccess;
            mAsyncLock.notifyAll();
        }
    }

    /**
     * get cf return result
     *
     * @param ar call forward info objects
     * @return true if voice call forward is enabled
     */
    private boolean handleGetcfResponse(Object[] ar) {
        // Reads each call forward entry by reflection on CallForwardInfo and returns true at the
        // first entry whose service class has the voice bit set and whose status equals 1. For
        // example, serviceClass 3 with status 1 counts, while serviceClass 2 is skipped because 2
        // & 1 is 0. Reflection failures of the caught kinds leave the result false.
        boolean isSuccess = false;
        if (ar != null && ar.length > 0) {
            try {
                Class<?> callForwardInfoClass =
                    CompatUtils.getClass(CLASS_NAME_TELEPHONY_CALL_FORWARD).orElse(null);
                Field serviceClassField =
                    CompatUtils.getField(callForwardInfoClass, FIELD_NAME_SERVICE_CLASS)
                        .orElse(null);
                Field statusField =
                    CompatUtils.getField(callForwardInfoClass, FIELD_NAME_STATUS).orElse(null);
                int callForwardLength = ar.length;
                for (int i = 0; i < callForwardLength; i++) {
                    Object serviceClassValue =
                        CompatUtils.getFieldValue(ar[i], serviceClassField).orElse(null);
                    if (serviceClassValue instanceof Integer
                        && (((int) serviceClassValue & SERVICE_CLASS_VOICE) != 0)) {
                        // get service class,not null, any service class include SERVICE_CLASS_VOICE , is
                        // open
                        Object statusValue =
                            CompatUtils.getFieldValue(ar[i], statusField).orElse(null);
                        if ((statusValue instanceof Integer) && ((int) statusValue == CF_ACTION_ENABLE)) {
                            isSuccess = true;
                            break;
                        }
                    }
                }
            } catch (SecurityException e) {
                Log.e(TAG, "SecurityException");
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "IllegalArgumentException");
            } catch (UnsupportedOperationException e) {
                Log.e(TAG, "UnsupportedOperationException exception");
            }
        } else {
            Log.d(TAG, "results array is empty");
        }
        return isSuccess;
    }

    private class LocalHandler extends Handler {
        LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after a timeout is ignored; a reply carrying an exception ends
            // the chain with false.
            Log.d(TAG, "LocalHandler received msg : " + msg.what);
            if (mIsTimeOut) {
                Log.d(TAG, "LocalHandler message TimeOut ,just return.");
                return;
            }
            // The wrapper of msg.obj is checked for null here and again in the second
            // handleMessage, where null counts as a failed reply.
            AsyncResultEx asyncResultEx = AsyncResultEx.from(msg.obj);
            if (asyncResultEx != null && asyncResultEx.getException() != null) {
                Log.d(TAG, "LocalHandler asyncResultEx.exception");
                notifyResult(false);
                return;
            }
            handleMessage(asyncResultEx, msg);
        }

        /**
         * Barring replies are expected as a non-empty int[] whose first element is nonzero when
         * the facility is active. A null result, another type, an empty array or an unknown code
         * each end the chain with false.
         */
        private void handleMessage(AsyncResultEx asyncResultEx, Message msg) {
            if (asyncResultEx == null || asyncResultEx.getResult() == null) {
                notifyResult(false);
                return;
            }
            if (asyncResultEx.getResult() instanceof int[]) {
                int[] callBarringState = (int[]) asyncResultEx.getResult();
                if (callBarringState.length != 0) {
                    switch (msg.what) {
                        case CB_FACILITY_BAOC_INT:
                            // check AO,if false,then check OI
                            getCallBarringOptions(callBarringState, CB_FACILITY_BAOIC,
                                CB_FACILITY_BAOIC_INT);
                            return;
                        case CB_FACILITY_BAOIC_INT:
                            // check OI,if false,then check OX
                            getCallBarringOptions(callBarringState, CB_FACILITY_BAOICXH,
                                CB_FACILITY_BAOICXH_INT);
                            return;
                        case CB_FACILITY_BAOICXH_INT:
                            // check OX,if false,then check AI
                            getCallBarringOptions(callBarringState, CB_FACILITY_BAIC,
                                CB_FACILITY_BAIC_INT);
                            return;
                        case CB_FACILITY_BAIC_INT:
                            // check AI,if false,then check IR
                            getCallBarringOptions(callBarringState, CB_FACILITY_BAICR,
                                CB_FACILITY_BAICR_INT);
                            return;
                        // IR is the last facility, so its state alone decides the final answer.
                        case CB_FACILITY_BAICR_INT:
                            // check IR, and get final result
                            boolean isSuccess = callBarringState[0] != 0;
                            notifyResult(isSuccess);
                            return;
                        default:
                            break;
                    }
                }
            }
            notifyResult(false);
        }

        /**
         * The two parameters name the next facility to query and its message code. An active
         * current state finishes with true; otherwise the next query is sent and the wait goes on
         * without a notify.
         */
        private void getCallBarringOptions(int[] callBarringState, String CB_FACILITY_OX,
            int CB_FACILITY_OX_INT) {
            if (callBarringState == null) {
                notifyResult(false);
                return;
            }
            // service status active, call barring is open
            if (callBarringState[0] != 0) {
                notifyResult(true);
                return;
            }
            // check next item ,wait for result
            DetectUtil.getCallbarringOption(mContext,
                mSlotId, CB_FACILITY_OX,
                mHandler.obtainMessage(CB_FACILITY_OX_INT));
        }
    }

    private class CallForwardHandler extends Handler {
        CallForwardHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "CallForwardHandler received msg : " + msg.what);
            if (mIsTimeOut) {
                Log.d(TAG, "CallForwardHandler message TimeOut ,just return.");
                return;
            }
            AsyncResultEx asyncResultEx = AsyncResultEx.from(msg.obj);
            if (asyncResultEx != null && asyncResultEx.getException() != null) {
                Log.d(TAG, "CallForwardHandler asyncResultEx.exception");
                notifyResult(false);
                return;
            }
            // Unconditional forwarding is checked first. If its reply is missing, of another type
            // or not active, the busy reason is queried next. The busy reply is the last step and
            // decides the outcome.
            switch (msg.what) {
                case CF_REASON_UNCONDITIONAL_INT:
                    if (asyncResultEx != null && asyncResultEx.getResult() instanceof Object[]) {
                        if (handleGetcfResponse((Object[]) asyncResultEx.getResult())) {
                            notifyResult(true);
                            return;
                        }
                    }
                    DetectUtil.getCallForward(mContext,
                        mSlotId, CF_REASON_BUSY,
                        mHandler.obtainMessage(CF_REASON_BUSY_INT));
                    return;
                case CF_REASON_BUSY_INT:
                    if (asyncResultEx != null && asyncResultEx.getResult() instanceof Object[]) {
                        if (handleGetcfResponse((Object[]) asyncResultEx.getResult())) {
                            notifyResult(true);
                            return;
                        }
                    }
                    notifyResult(false);
                    return;
                default:
                    break;
            }
            // Any other message code ends the wait with false.
            notifyResult(false);
        }
    }
}
