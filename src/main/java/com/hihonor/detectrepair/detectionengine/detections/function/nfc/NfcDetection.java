/*
 * Runs an NFC function check. The constructor runs on the caller's thread: when the current user
 * is REPAIR_MODE_USER_ID it may prod the NFC service process to start, then records whether the
 * device has the NFC feature and a default adapter, and starts a private handler thread. The
 * public initTestNFC, startTestNFC and finishTestNFC calls only post messages, so their work runs
 * one at a time on that thread in the order posted: init snapshots the NFC state, start tries to
 * enable the adapter and tells the listener pass or fail, and stop turns NFC off, saves the status
 * and restores the snapshot. startTestNFC must come before anything that reaches setTestOver,
 * because that is where the listener is stored.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.nfc;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.hihonor.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.hihonor.detectrepair.detectionengine.utils.UserUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SystemOriginalState;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class NfcDetection extends AbstractDetection {
    private static final String TAG = "NFCDetection";

    private static final String PACKAGE_NAME = "com.android.nfc";

    private static final String NFC_BOOT_COMPLETE_RECEIVER = "com.android.nfc.NfcBootCompletedReceiver";

    private static final String BOOT_COMPLETE_ACTION = "android.intent.action.BOOT_COMPLETED";

    private static final String MODULE_NAME_FOR_REMOTE = "nfc_detection";

    private static final String MASK_NFC_ID = "auto_initial_nfc";

    /**
     * Used as a poll count, not a duration: 5 tries with a sleep of TIME_TO_WAIT_ADAPTER (1000 ms)
     * between them wait up to about five seconds.
     */
    private static final int FIVE_SECONDS = 5;

    private static final int TIME_TO_WAIT_ADAPTER = 1000;

    /**
     * Compared with UserUtil.getUserId in the constructor; only that user gets the boot broadcast
     * and wait.
     */
    private static final int REPAIR_MODE_USER_ID = 127;

    // save different status
    private enum NFCStatus {
        /**
         * Chooses the branch in saveTestResult. It starts as OPEN_SUCC, becomes NA when the
         * feature or adapter is missing, becomes OPEN_FAIL when enabling fails, and openNFC sets
         * OPEN_SUCC again if NFC is already on.
         */
        OPEN_FAIL,
        OPEN_SUCC,
        NA
    }

    private static final String NFC_HANDLER_THREAD_NAME = "NFCThread";

    /**
     * Looper of the thread that built this object, from Looper.myLooper(). It is null if that
     * thread has none, and handleStopNFCDetection quits it.
     */
    private Looper mLooper;

    private HandlerThread mHandlerThread;

    private static final int MSG_INIT_NFC_DETECTION = 101;

    private static final int MSG_START_NFC_DETECTION = 102;

    private static final int MSG_STOP_NFC_DETECTION = 103;

    private TaskListenerInterface mListener;

    private boolean mHasNFCSystemFeature = false;

    private boolean mTestNFCOpenResult = false;

    private boolean mOriginNFCOpened = false;

    private NFCStatus mNFCStatus = NFCStatus.OPEN_SUCC;

    private boolean mTestNFCResult;

    private NfcAdapter mNfcAdapter;

    /**
     * Filled by the init message and written back at stop. If init was never posted it stays
     * false, so stop leaves NFC off.
     */
    private boolean mOriginalState;

    private NFCDetectionHandler mHandler = null;

    private boolean mReqFromMMI = false;

    /**
     * Key for every saved result. The constructor replaces it with MODULE_NAME_FOR_REMOTE when
     * funFlag is 1.
     */
    private String moduleName = "nfc";

    /**
     * Constructor of NfcDetection
     *
     * @param context context
     * @param funFlag funFlag
     */
    public NfcDetection(Context context, int funFlag) {
        super(context, funFlag);
        ActivityManager mActivityManager = null;
        // Returning here skips creating mHandler, so each public method later only logs and
        // returns.
        if (context.getSystemService(Context.ACTIVITY_SERVICE) == null) {
            Log.e(TAG, "getSystemService is null");
            return;
        }
        // If the service is not an ActivityManager, the manager stays null and isProcessRunning
        // then reports false.
        if (context.getSystemService(Context.ACTIVITY_SERVICE) instanceof ActivityManager) {
            mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }

        int currentId = UserUtil.getUserId(context);

        if (currentId == REPAIR_MODE_USER_ID) {
            waitForProcessInDetectMode(context, mActivityManager);
        }

        // The check is only logged; construction goes on whether or not the NFC process is up.
        boolean res = isProcessRunning(mActivityManager, PACKAGE_NAME);

        if (!res) {
            Log.e(TAG, "process can not start after 5 seconds");
        }

        PackageManager packageManager = mContext.getPackageManager();
        if (packageManager == null) {
            Log.e(TAG, "ERROR CODE : INSTRUMENTS_PACKAGEMANAGER_NULL");
        } else {
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)) {
                mHasNFCSystemFeature = true;
            }
        }

        // May be null on devices without NFC. startTestNFC then reports NA, and the handler skips
        // the test.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if (mNfcAdapter == null) {
            Log.e(TAG, "ERROR CODE : INSTRUMENTS_NFC_ADAPTER_NULL");
        }

        this.mDetectFlag = funFlag;
        if (mDetectFlag == 1) {
            moduleName = MODULE_NAME_FOR_REMOTE;
        }
        // Captured before the handler thread exists, so it is the constructing thread's looper and
        // not NFCThread's.
        mLooper = Looper.myLooper();
        mHandlerThread = new HandlerThread(NFC_HANDLER_THREAD_NAME);
        mHandlerThread.start();
        // Binds the handler to NFCThread's looper, so all message handling runs off the
        // constructing thread.
        mHandler = new NFCDetectionHandler(mHandlerThread.getLooper());
    }

    /**
     * Sends an explicit BOOT_COMPLETED broadcast to the NFC package's receiver, then checks for
     * the process up to FIVE_SECONDS times. It sleeps one second after each miss and stops at the
     * first hit, blocking the constructor's thread. An interrupt is logged and polling goes on.
     */
    private void waitForProcessInDetectMode(Context context, ActivityManager mActivityManager) {
        Intent intent = new Intent();
        intent.setAction(BOOT_COMPLETE_ACTION);
        intent.setComponent(new ComponentName(PACKAGE_NAME, NFC_BOOT_COMPLETE_RECEIVER));
        context.sendBroadcast(intent);
        Log.e(TAG, "send broadcast done!");

        for (int i = 0; i < FIVE_SECONDS; ++i) {
            if (isProcessRunning(mActivityManager, PACKAGE_NAME)) {
                break;
            } else {
                try {
                    Thread.sleep(TIME_TO_WAIT_ADAPTER);
                } catch (InterruptedException e) {
                    Log.e(TAG, "exception occured while sleep to wait for adapter");
                }
            }
        }
    }

    /**
     * Linear scan of running processes with an exact name match through TextUtils.equals. A null
     * manager or a null process list gives false.
     */
    private boolean isProcessRunning(ActivityManager activityManager, String processName) {
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
                if (TextUtils.equals(appProcess.processName, processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * process of test NFC
     *
     * @param fromMMI is MMI org
     */
    public void initTestNFC(boolean fromMMI) {
        if (mHandler == null) {
            Log.e(TAG, "startTestNFC mHandler == null!");
            return;
        }

        // fromMMI is boxed into the message obj; the handler reads it only if it is a Boolean.
        Message message = mHandler.obtainMessage(MSG_INIT_NFC_DETECTION, fromMMI);
        mHandler.sendMessage(message);
    }

    /**
     * process of test NFC
     *
     * @param listener mListener
     */
    public void startTestNFC(TaskListenerInterface listener) {
        mListener = listener;
        if (mHandler == null) {
            Log.e(TAG, "startTestNFC mHandler == null!");
            return;
        }

        // Here the listener is told "fail" at once on the caller's thread, because
        // mTestNFCOpenResult is still false, and the status NA is kept for saving at stop.
        if (!mHasNFCSystemFeature || mNfcAdapter == null) {
            Log.e(TAG, "This device has no NFC systemFeature." + "mHasNFCSystemFeature:" + mHasNFCSystemFeature);
            mNFCStatus = NFCStatus.NA;
            setTestOver(true);
        }

        // Still posted in the missing-feature case; handleStartNFCDetection then just logs.
        Message message = mHandler.obtainMessage(MSG_START_NFC_DETECTION);
        mHandler.sendMessage(message);
    }

    /**
     * open NFC and report the result
     *
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void startTest() {
        // On failure the status becomes OPEN_FAIL and the listener gets false. On success the
        // status keeps its current value, OPEN_SUCC unless earlier set otherwise, and the listener
        // gets true. In both cases setTestOver may switch NFC back off.
        if (!openNFC()) {
            Log.d(TAG, "Can not open nfc!");
            mNFCStatus = NFCStatus.OPEN_FAIL;
            mTestNFCOpenResult = false;
            setTestOver(true);

            return;
        }

        Log.d(TAG, "Open nfc success!");
        mTestNFCOpenResult = true;
        setTestOver(true);
        if (DetectHelper.isFinalTest()) {
        }
    }

    /**
     * process of NFC test is finished
     *
     * @param context context
     */
    public void finishTestNFC(Context context) {
        if (mHandler == null) {
            Log.e(TAG, "finishTestNFC mHandler == null!");
            return;
        }

        Message message = mHandler.obtainMessage(MSG_STOP_NFC_DETECTION);
        mHandler.sendMessage(message);
    }

    private boolean openNFC() {
        Log.i(TAG, "start to open Nfc");
        // Relies on mNfcAdapter being non-null, which handleStartNFCDetection checks first. An
        // already enabled adapter counts as success without calling enable.
        if (!mNfcAdapter.isEnabled()) {
            if (!isEnableNfc()) {
                Log.i(TAG, "start to open Nfc, failed");
                return false;
            }
        } else {
            mNFCStatus = NFCStatus.OPEN_SUCC;
        }
        return true;
    }

    private boolean isEnableNfc() {
        boolean isNfcEnabled = false;
        try {
            // NfcAdapter.enable is found by reflection through CompatUtils. A missing method, a
            // non-Boolean return or an invocation exception all give false.
            Method enableMethod = CompatUtils.getMethod(NfcAdapter.class, "enable").orElse(null);
            if (enableMethod != null) {
                Object invoke = enableMethod.invoke(mNfcAdapter);
                if (invoke instanceof Boolean) {
                    isNfcEnabled = (boolean) invoke;
                }
            }
        } catch (IllegalAccessException | InvocationTargetException exception) {
            Log.e(TAG, "enable nfc error");
        }

        return isNfcEnabled;
    }

    /**
     * Without the NFC feature nothing is written. Otherwise NFC is switched off through
     * SystemOriginalState. Both paths return false, and no caller uses the value.
     */
    private boolean closeNFC(Context context) {
        Log.i(TAG, "start to close NFC");
        if (!mHasNFCSystemFeature) {
            Log.i(TAG, "This device has no NFC systemFeature");
            return false;
        }

        SystemOriginalState.setNfcState(mContext, false);

        return false;
    }

    /**
     * Copies mTestNFCOpenResult into mTestNFCResult and returns it, so the reported result is
     * exactly whether enabling succeeded.
     */
    private boolean getNFCTestResult() {
        Log.i(TAG, "The mTestNFCOpenResult: " + mTestNFCOpenResult);

        if (!mTestNFCOpenResult) {
            mTestNFCResult = false;
        } else {
            mTestNFCResult = true;
        }
        return mTestNFCResult;
    }

    /**
     * Calls mListener directly, so startTestNFC must have stored a listener first. NFC is then
     * turned off unless mOriginNFCOpened is set.
     */
    private void setTestOver(boolean isReset) {
        mListener.onTestComplete(getNFCTestResult());
        if (!mOriginNFCOpened) {
            closeNFC(mContext);
        }
    }

    /**
     * Maps the status onto the saver picked by mDetectFlag. OPEN_FAIL records 1 plus fault advice
     * and a ModuleInfo entry, and NA records -1 plus a fault id. OPEN_SUCC records 0 only when
     * mDetectFlag is below 2, for example 0 or 1; with a flag of 2 it records -1 and a fault id
     * instead.
     */
    private void saveTestResult(NFCStatus status) {
        if (status == null) {
            return;
        }
        Log.i(TAG, "save status, status:" + status.toString());
        switch (status) {
            case OPEN_FAIL: {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(moduleName, 1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(moduleName, "834001001", "533001001", 1);
                ModuleInfo moduleInfo = new ModuleInfo(null, moduleName, "OPEN_FAIL");
                ModuleInfo.save(moduleInfo);
                break;
            }
            case NA: {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(moduleName, -1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultId(moduleName, "832001001", 3);
                break;
            }
            case OPEN_SUCC: {
                Log.d(TAG, "Self and Remote nfc test success.");
                if (mDetectFlag < 2) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem(moduleName, 0);
                } else {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem(moduleName, -1);
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultId(moduleName, "834001005", 3);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * startTest is reached only on Android M or later, matching its RequiresApi annotation.
     */
    private void handleStartNFCDetection() {
        if (!mHasNFCSystemFeature || mNfcAdapter == null) {
            Log.e(TAG, "handleStartNFCDetection: this device has no NFC systemFeature.");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startTest();
        }
    }

    /**
     * Order matters: NFC is switched off, the constructing thread's looper is quit, the status is
     * saved, and the snapshot from init is restored last, so the device ends in the state recorded
     * before the test.
     */
    private void handleStopNFCDetection() {
        if (!mOriginNFCOpened) {
            closeNFC(mContext);
        }
        try {
            if (mLooper != null) {
                mLooper.quit();
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
        }
        saveTestResult(mNFCStatus);
        Log.i(TAG, "restore original NFC state:" + mOriginalState);
        SystemOriginalState.setNfcState(mContext, mOriginalState);
    }

    /**
     * Handles messages one at a time on NFCThread, so init, start and stop run in the order they
     * were posted.
     */
    private class NFCDetectionHandler extends Handler {
        NFCDetectionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_NFC_DETECTION: {
                    Log.i(TAG, "init to Test NFC");
                    // Taken before the start message can enable NFC, so the state from before the
                    // test is what stop restores.
                    mOriginalState = SystemOriginalState.getNfcState(mContext);
                    Log.i(TAG, "NFC origin openend:" + mOriginalState);
                    if (msg.obj instanceof Boolean) {
                        mReqFromMMI = (Boolean) msg.obj;
                    }
                    break;
                }
                case MSG_START_NFC_DETECTION: {
                    Log.i(TAG, "start to Test NFC");
                    handleStartNFCDetection();
                    break;
                }
                case MSG_STOP_NFC_DETECTION: {
                    Log.i(TAG, "stop to Test NFC");
                    handleStopNFCDetection();

                    break;
                }
                default: {
                    Log.e(TAG, "do not support this message");
                    break;
                }
            }
        }
    }
}
