/*
 * Erases the eSIM's profiles through the vendor telephony manager and reports the outcome to an
 * EsimDataClearListener. clearData checks that the mode and device allow it, registers a receiver,
 * switches to the eSIM slot if needed, reads the EID and requests a memory reset whose
 * PendingIntent broadcasts back into this app. The receiver posts a success message to a private
 * HandlerThread, while the finally block of clearData queues a failure message delayed by ten
 * seconds as a timeout. The message handled on that thread calls finishProcess, which notifies the
 * listener, stops the thread and unregisters the receiver.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.sim;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.HwTelephonyManager;
import android.telephony.euicc.EuiccManager;
import android.text.TextUtils;

import com.hihonor.detectrepair.detectionengine.utils.EsimUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.android.util.NoExtAPIException;

/**
 * 擦除eSIM相关数据，结果通过EsimDataClearListener回调
 */
public class EsimDataClearProcess {
    private static final String TAG = "EsimDataClearProcess";

    /**
     * Pause in milliseconds after a slot switch, before the EID is read.
     */
    private static final long ESIM_SWITCH_TIME = 2000;

    private static final int REQUEST_CODE_CLEAR = 10;

    private static final int MSG_ESIM_CLEAR_SUCC = 101;

    private static final int MSG_ESIM_CLEAR_FAIL = 102;

    /**
     * Reset option bits passed together to resetMemory: 1 | 4 gives the mask 5.
     */
    private static final int RESET_OPTION_DELETE_OPERATIONAL_PROFILES = 1;

    private static final int RESET_OPTION_RESET_DEFAULT_SMDP_ADDRESS = 4;

    private static final int SHIFT_NUMBER = 2;

    /**
     * Pause in milliseconds after the reset request returns, before clearData reaches its finally
     * block.
     */
    private static final long ESIM_CLEAR_TIME = 100;

    /**
     * Timeout in milliseconds: the failure message fires this long after clearData ends unless a
     * success message removes it first.
     */
    private static final long ESIM_FAIL_OUT_TIME = 10000;

    private static final String CLEAR_MSG_THREAD_NAME = "CLEAR_MSG_THREAD";

    /**
     * Action of the broadcast that the reset PendingIntent sends and the receiver listens for; the
     * intent is scoped to this app's package.
     */
    private static final String CLEAR_ACTION = "HW_DDT_DETECT_CLEAR_ESIM_DATA_ACTION";

    private Context mContext = null;

    private EsimDataClearListener mClearListener = null;

    private HandlerThread mClearMsgThread = null;

    private Handler mClearMsgHandler = null;

    /**
     * Any broadcast delivered here counts as success; the receiver is registered only for
     * CLEAR_ACTION. onReceive runs on the main thread (no scheduler is given) and only hands off
     * to the handler thread.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "clear eSim data succ");
            sendClearSuccMsg();
        }
    };

    /**
     * Must run before anything posts messages, since the send helpers do nothing while
     * mClearMsgHandler is null.
     */
    private void initParameter(Context context, EsimDataClearListener listener) {
        mContext = context;
        mClearListener = listener;
        startClearMsgThread();
    }

    private void startClearMsgThread() {
        mClearMsgThread = new HandlerThread(CLEAR_MSG_THREAD_NAME);
        mClearMsgThread.start();
        // Both result paths end here, so the listener is called from this thread, not from the
        // caller of clearData.
        mClearMsgHandler = new Handler(mClearMsgThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.i(TAG, "handleMessage msg:" + msg.what);
                switch (msg.what) {
                    case MSG_ESIM_CLEAR_SUCC:
                        // Cancels the pending timeout so the listener is not also told of failure.
                        removeMessages(MSG_ESIM_CLEAR_FAIL);
                        finishProcess(true);
                        break;
                    case MSG_ESIM_CLEAR_FAIL:
                        finishProcess(false);
                        break;
                    default:
                        Log.e(TAG, "ClearMsgHandler handleMessage msg error");
                        break;
                }
            }
        };
    }

    /**
     * quitSafely lets messages already due finish and drops delayed ones, so a pending timeout
     * does not fire after the thread stops. If join is interrupted, the fields keep their values.
     */
    private void stopClearMsgThread() {
        if (mClearMsgThread == null) {
            mClearMsgHandler = null;
            return;
        }
        try {
            mClearMsgThread.quitSafely();
            // finishProcess runs on this very thread; joining it from itself would wait forever,
            // so join is skipped there.
            if (Thread.currentThread() != mClearMsgThread) {
                mClearMsgThread.join();
            }
            mClearMsgThread = null;
            mClearMsgHandler = null;
        } catch (InterruptedException error) {
            Log.e(TAG, "stopClearMsgThread error");
        }
    }

    private void sendClearSuccMsg() {
        if (mClearMsgHandler != null) {
            mClearMsgHandler.sendEmptyMessage(MSG_ESIM_CLEAR_SUCC);
        } else {
            Log.e(TAG, "sendClearMsgSucc null error");
        }
    }

    /**
     * Posts the timeout rather than an immediate failure; a success message within
     * ESIM_FAIL_OUT_TIME removes it.
     */
    private void sendClearFailMsg() {
        if (mClearMsgHandler != null) {
            mClearMsgHandler.sendEmptyMessageDelayed(MSG_ESIM_CLEAR_FAIL, ESIM_FAIL_OUT_TIME);
        } else {
            Log.e(TAG, "sendClearMsgFail null error");
        }
    }

    /**
     * 擦除eSIM所有相关数据，结果通过listener回调。
     *
     * @param context  context
     * @param listener listener
     */
    public void clearData(Context context, EsimDataClearListener listener) {
        // A null context fails at once without starting the thread or registering the receiver.
        if (context == null) {
            Log.e(TAG, "clearData context null error");
            listener.clearFail();
            return;
        }
        initParameter(context, listener);
        // Repair mode reports success without touching the eSIM.
        if (CommonUtils.isRepairMode()) {
            Log.i(TAG, "emui version or repair mode unsupported");
            listener.clearSucc();
            return;
        }
        // The outer try exists for its finally: every path below, including the early return and
        // each caught error, still reaches sendClearFailMsg, so after a caught error the listener
        // hears only through that timeout.
        try {
            HwTelephonyManager hwTelephonyManager = null;
            try {
                EuiccManager euiccManager = null;
                hwTelephonyManager = HwTelephonyManager.getDefault();
                Object euiccObj = context.getSystemService(Context.EUICC_SERVICE);
                if (euiccObj instanceof EuiccManager) {
                    euiccManager = (EuiccManager) euiccObj;
                }
                // The thread is stopped before returning, so the finally block finds no handler
                // and the listener gets only this success.
                if (!checkEsimSupported(euiccManager, hwTelephonyManager)) {
                    stopClearMsgThread();
                    listener.clearSucc();
                    return;
                }
                // Registered before the reset is requested so the result broadcast has a receiver
                // when it arrives.
                registerReceiver(context);

                int esimType = EsimUtil.getEsimType();
                // May block for ESIM_SWITCH_TIME on sub-switch devices.
                switchEsimSlots(esimType, hwTelephonyManager);

                String esimIdStr = "";
                if (euiccManager != null) {
                    esimIdStr = euiccManager.getEid();
                }
                Log.i(TAG, "esimIdStr:" + esimIdStr);
                // A null or empty EID reports failure at once and no reset is requested.
                if (!TextUtils.isEmpty(esimIdStr)) {
                    resetEsimMemory(context, hwTelephonyManager, esimIdStr);
                } else {
                    listener.clearFail();
                }
            } catch (NoExtAPIException error) {
                Log.e(TAG, "NoExtAPIException :" + error.toString());
            } catch (InterruptedException error) {
                Log.e(TAG, "InterruptedException :" + error.toString());
            } catch (IllegalArgumentException error) {
                Log.e(TAG, "IllegalArgumentException :" + error.toString());
            } catch (NoClassDefFoundError | NoSuchMethodError error) {
                Log.e(TAG, "operate API from HwTelephonyManager error.");
            }
        } finally {
            sendClearFailMsg();
        }
    }

    private void switchEsimSlots(int esimType, HwTelephonyManager hwTelephonyManager)
            throws InterruptedException, NoClassDefFoundError, NoSuchMethodError {
        if (hwTelephonyManager == null) {
            Log.e(TAG, "switchEsimSlots hwTelephonyManager null error");
            return;
        }

        // Only sub-switch eSIM types need the slot moved, and only when the eSIM is not already in
        // use. The result of switchSlots is only logged; the wait happens either way.
        if (EsimUtil.isSubSwitchType(esimType)) {
            boolean isCurrentUseEsim = hwTelephonyManager.isEuicc(1);
            Log.i(TAG, "isCurrentUseEsim:" + isCurrentUseEsim);
            if (!isCurrentUseEsim) {
                boolean isOpSwitchSuccess = hwTelephonyManager.switchSlots(EsimUtil.SWITCH_ESIM_ON);
                Log.i(TAG, "isEsimSwitchSuccess:" + isOpSwitchSuccess);
                Thread.sleep(ESIM_SWITCH_TIME);
            }
        }
    }

    /**
     * Builds the broadcast the reset reports through; setPackage limits delivery to this app and
     * REQUEST_CODE_CLEAR identifies the PendingIntent.
     */
    private PendingIntent getPendingIntent(Context context) {
        Intent intent = new Intent(CLEAR_ACTION);
        String currentPackageName = context.getPackageName();
        intent.setPackage(currentPackageName);
        return PendingIntent.getBroadcast(context, REQUEST_CODE_CLEAR, intent, 2);
    }

    private void resetEsimMemory(Context context, HwTelephonyManager hwTelephonyManager,
                                 String esimIdStr)
            throws InterruptedException, NoClassDefFoundError, NoSuchMethodError {
        // The outcome comes back through the PendingIntent, not a return value.
        hwTelephonyManager.resetMemory(esimIdStr, RESET_OPTION_DELETE_OPERATIONAL_PROFILES
                | RESET_OPTION_RESET_DEFAULT_SMDP_ADDRESS, getPendingIntent(context));
        Thread.sleep(ESIM_CLEAR_TIME);
    }

    /**
     * True only when both managers exist, EsimUtil reports eSIM hardware for the current type and
     * the eUICC is enabled; checks run in that order, so a null manager stops before EsimUtil is
     * asked.
     */
    private boolean checkEsimSupported(EuiccManager euiccManager,
                                       HwTelephonyManager hwTelephonyManager)
            throws NoExtAPIException {
        if (euiccManager == null || hwTelephonyManager == null) {
            Log.i(TAG, "device manager unsupported");
            return false;
        }

        int esimType = EsimUtil.getEsimType();
        Log.i(TAG, "esimType:" + esimType);
        if (!EsimUtil.isHasEsimHardWare(esimType)) {
            Log.i(TAG, "esimType unsupported");
            return false;
        }

        if (!euiccManager.isEnabled()) {
            Log.i(TAG, "euiccManager unsupported");
            return false;
        }

        return true;
    }

    /**
     * Only senders holding the named permission can deliver to this receiver.
     */
    private void registerReceiver(Context context) {
        final String deviceCtrlPermission = "com.hihonor.hwdetectrepair.BROADCAST_ACCESS";

        IntentFilter filter = new IntentFilter();
        filter.addAction(CLEAR_ACTION);
        context.registerReceiver(mBroadcastReceiver, filter, deviceCtrlPermission, null);
    }

    private void unregisterReceiver(Context context) {
        // Uses the context stored by initParameter.
        if (context != null && mBroadcastReceiver != null) {
            context.unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * Runs on the handler thread; it calls the listener first, then stops the thread (without
     * joining itself) and unregisters the receiver.
     */
    private void finishProcess(boolean isClearSucc) {
        if (mClearListener == null) {
            Log.e(TAG, "finishProcess Listener null error");
            return;
        }
        if (isClearSucc) {
            mClearListener.clearSucc();
        } else {
            mClearListener.clearFail();
        }
        stopClearMsgThread();
        unregisterReceiver(mContext);
    }
}
