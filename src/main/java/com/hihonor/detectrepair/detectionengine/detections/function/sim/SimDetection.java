/*
 * Runs a SIM card check on one background handler thread and reports a single pass/fail to a
 * TaskListenerInterface. Either public entry posts MSG_INIT. The handler then resets state and
 * telephony managers and runs the AT-command probe with a timeout. Next it reads each slot's SIM
 * state, asking the user by dialog in local mode when a card looks absent. On chips not ending in
 * "MTK" with a ready card, it polls signal strength and service state a few times before
 * completing. Per-slot outcomes go to NetworkDetectionTask as they settle, and the overall verdict
 * is the AND of the AT probe and the slot check.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.sim;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.MSimTelephonyManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.hihonor.detectrepair.detectionengine.task.NetworkDetectionTask;
import com.hihonor.detectrepair.detectionengine.utils.DialogUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.LockDetection;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 本地检测、远程协助同时检测
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class SimDetection {
    private static final String TAG = SimDetection.class.getSimpleName();

    /**
     * Slot indices; they also index mSimCheckResults, which has room for exactly these two slots.
     */
    private static final int SECOND_SIM_CARD = 1;

    private static final int FIRST_SIM_CARD = 0;

    /**
     * Message codes for LocalHandler; a run posts MSG_INIT, MSG_CHECK_AT, MSG_CHECK_MULTIPLE, then
     * MSG_CHECK_STRENGTH one or more times.
     */
    private static final int MSG_CHECK_STRENGTH = 1;

    private static final int MSG_INIT = 2;

    private static final int MSG_CHECK_AT = 3;

    private static final int MSG_CHECK_MULTIPLE = 4;

    /**
     * With the 500 ms re-post, three rounds means the strength poll ends about one second after it
     * starts (rounds at 0, 500 and 1000 ms).
     */
    private static final int STR_CHECK_MAX_TIMES = 3;

    /**
     * Sentinel for a slot result or service state that nothing has written yet.
     */
    private static final int STATUS_NO_UPDATE = -1;

    /**
     * Sentinel used when getDbm cannot be found, fails or returns a non-Integer; a reading equal
     * to it is dropped.
     */
    private static final int MAX_STRENGTH = 100;

    private static final String PLATFORM_MTK = "MTK";

    private static final String PHONE_TYPE_GSM = "GSM";

    private static final String PHONE_TYPE_WCDMA = "WCDMA";

    private static final String PHONE_TYPE_CDMA = "CDMA";

    private static final String PHONE_TYPE_EVDO = "EVDO";

    private static final String PHONE_TYPE_LTE = "LTE";

    private static final String PHONE_TYPE_UNKNOWN = "unknown";

    private static final String CLASS_TELEPHONE_MANAGER = "android.telephony.TelephonyManager";

    private static final String METHOD_GET_DBM = "getDbm";

    private static final String METHOD_GET_NETWORK_TYPE = "getNetworkType";

    private static final String METHOD_GET_SIM_STATE = "getSimState";

    private static final String METHOD_GET_PHONE_COUNT = "getPhoneCount";

    /**
     * Milliseconds checkAtCmd waits for the AT callback before treating the probe as failed.
     */
    private static final long WAIT_CHR_TIME_OUT = 5000;

    private static final int ARRAY_CAPACITY = 2;

    private static final int MAP_CAPACITY = 16;

    // 获取主题
    private static final String IDENTIFIER = "androidhwext:style/Theme.Emui.Dialog.Alert";

    private TaskListenerInterface mDetectionListener;// 用于监听检测结果

    MSimTelephonyManager mSimTelephonyManager = null;

    TelephonyManager mTelephonyManager = null;

    /**
     * Monitor that pairs the AT worker thread's notify with the handler thread's timed wait.
     */
    private final Object mAtLock = new Object();

    /**
     * Counts MSG_CHECK_STRENGTH rounds; initTestParameter sets it back to 0.
     */
    private int mSimStrengthCheckTimes = 0;

    private Context mContext = BaseApplication.getAppContext();

    /**
     * Indexed by slot id and sized to the phone count; slots that got no listener stay null.
     */
    private PhoneStateListener[] mPhoneStateListeners = null;

    /**
     * Per slot: -1 not set yet or user said no card; 0 card detected (or READY in remote mode); 1
     * user said a card is inserted though none was read, or not READY in remote mode.
     */
    private int[] mSimCheckResults = new int[ARRAY_CAPACITY];

    /**
     * SimInfo per slot id, filled by setSimValue and read by the listeners and the strength poll.
     */
    private HashMap<Integer, SimInfo> mSimInfos = new HashMap<>(MAP_CAPACITY);

    /**
     * Fault lists and codes written by the AT callback; the codes start at -1 and 0 means that SIM
     * passed.
     */
    private List<ATCmdDetection.AtFault> mMainSimExs = null;

    private List<ATCmdDetection.AtFault> mSubSimExs = null;

    private int mMainSimResult = STATUS_NO_UPDATE;

    private int mSubSimResult = STATUS_NO_UPDATE;

    /**
     * Running verdict; each stage ANDs its own result into it, so one failing stage makes the run
     * fail.
     */
    private boolean mIsResultSuccess = true;

    /**
     * Set by checkSimInCommunication; switches setSimValue from user dialogs to deciding from the
     * SIM state alone.
     */
    private boolean mIsCheckInRemote = false;

    private HandlerThread mHandlerThread;

    private Handler mHandler;

    /**
     * SimDetection
     */
    public SimDetection() {
        // The handler thread exists from construction, so either entry point can post at once.
        initThread();
    }

    /**
     * 检测结果
     *
     * @param isFullCheck boolean
     *
     * @param listener TaskListenerInterface
     */
    public void checkSim(boolean isFullCheck, TaskListenerInterface listener) {
        synchronized (this) {
            // The listener is stored before MSG_INIT is posted so the completion calls of this run
            // reach it.
            mDetectionListener = listener;
            mHandler.sendEmptyMessage(MSG_INIT);
        }
    }

    /**
     * 供远程派单中的sim卡检测调用
     *
     * @param listener TaskListenerInterface
     */
    public void checkSimInCommunication(TaskListenerInterface listener) {
        // Same message flow as checkSim, but remote mode is flagged first so no dialogs are shown.
        this.mIsCheckInRemote = true;
        this.mDetectionListener = listener;
        mHandler.sendEmptyMessage(MSG_INIT);
    }

    /**
     * checkAtCmd
     *
     * @return boolean
     */
    private boolean checkAtCmd() {
        ATCmdDetection atCmdDetection = new ATCmdDetection();
        // The lock is taken before the worker starts; the callback's own synchronized block cannot
        // notify until wait() has released the lock, so an early reply is not lost.
        synchronized (mAtLock) {
            ATCmdDetection.AtCmdCallBack callBack = (mainSimExs, mainSimResult, subSimExs, subSimResult) -> {
                mMainSimExs = mainSimExs;
                mSubSimExs = subSimExs;
                mMainSimResult = mainSimResult;
                mSubSimResult = subSimResult;
                synchronized (mAtLock) {
                    mAtLock.notify();
                }
            };

            // The probe runs on its own thread so the handler thread can bound the wait.
            new Thread(() -> atCmdDetection.checkAtCmd(callBack)).start();
            try {
                long start = System.currentTimeMillis();
                mAtLock.wait(WAIT_CHR_TIME_OUT);
                // Timeout is judged by elapsed time, since wait() returns the same way on notify
                // and on timeout; a reply arriving at exactly 5000 ms still counts as a timeout.
                if ((System.currentTimeMillis() - start) >= WAIT_CHR_TIME_OUT) {
                    Log.e(TAG, "check ATCmd timeout");
                    return false;
                }
            } catch (InterruptedException e) {
                // An interrupt only logs; the result is then judged from whatever codes the
                // callback has set.
                Log.e(TAG, "at lock interrupted for");
            }
        }
        boolean atCmdTestResult = isAtCheckSucceed();
        Log.d(TAG, "at check result : " + atCmdTestResult);
        return atCmdTestResult;
    }

    private boolean isAtCheckSucceed() {
        // Passes if either SIM's AT code is 0; the non-short-circuit | evaluates both sides with
        // the same outcome as ||.
        return (mMainSimResult == 0)
            | (mSubSimResult == 0);
    }

    private boolean multiSimTest(boolean isSupportMSim) {
        Log.i(TAG, "enter multi sim test");
        int simCount;
        try {
            // Phone count comes from getPhoneCount by reflection, is 0 without a TelephonyManager,
            // or comes from MSimTelephonyManager when the reflective call throws.
            simCount = mTelephonyManager != null
                ? (int) CompatUtils.invokeMethod(METHOD_GET_PHONE_COUNT, mTelephonyManager, null) : 0;
        } catch (UnsupportedOperationException e) {
            simCount = MSimTelephonyManager.getDefault().getPhoneCount();
        }
        if (simCount > 0) {
            List<Integer> simIds = new ArrayList<>();
            for (int i = 0; i < simCount; i++) {
                simIds.add(i);
            }
            // Slots are walked through an iterator chain rather than a loop, so a slot can pause
            // on a dialog and resume from its button handler.
            setSimState(isSupportMSim, simIds, simCount, simIds.iterator());
        } else {
            // With no slots, both untouched results are reported with the last-slot flag set so
            // NetworkDetectionTask still gets a final update.
            NetworkDetectionTask.setMultiSimTest(mSimCheckResults[0], mSimCheckResults[1], true);
        }
        boolean msimCheckResult = false;
        // Only 0 counts as a pass. In local mode a slot whose dialog is still open holds -1 here,
        // because dialog clicks are handled only after this message finishes.
        for (int res : mSimCheckResults) {
            if (res == 0) {
                msimCheckResult = true;
                break;
            }
        }
        // Listeners are registered after the state walk, since regSimListener reads the SimInfo
        // entries it created.
        regSimListener(simCount);
        return msimCheckResult;
    }

    private void setSimState(boolean isSupportMSim, List<Integer> simIds, int simCount, Iterator iterator) {
        // Advances the chain by one slot; once the iterator is exhausted the chain ends.
        synchronized (simIds) {
            if (iterator.hasNext()) {
                setSimValue((Integer) iterator.next(), isSupportMSim, simIds, simCount, iterator);
            }
        }
    }

    private void setSimValue(Integer simId, boolean isSupportMSim, List<Integer> simIds, int simCount,
        Iterator iterator) {
        // Handles one slot, then continues the chain directly, after a dialog answer, or not at
        // all.
        int simStatus = TelephonyManager.SIM_STATE_ABSENT;
        int id = simId;
        SimInfo simInfo = new SimInfo();
        // A single-SIM device reads slot 0 from the default manager; other slots use a per-slot
        // reflective call with an MSimTelephonyManager fallback.
        if (simId == 0 && simCount == 1) {
            simStatus = mTelephonyManager.getSimState();
        } else {
            // Without multi-SIM support slot 1 is dropped and the chain stops here.
            if (!isSupportMSim && id == 1) {
                return;
            }
            Object objectStatus = invokerMultiSimMethod(METHOD_GET_SIM_STATE, id);
            simStatus =
                objectStatus == null ? MSimTelephonyManager.getDefault().getSimState(id) : (int) objectStatus;
        }
        simInfo.setSimStatus(simStatus);
        mSimInfos.put(id, simInfo);
        if (!mIsCheckInRemote) {
            // Any state other than ABSENT or UNKNOWN, for example PIN_REQUIRED, counts as a card
            // present.
            if (simStatus != TelephonyManager.SIM_STATE_ABSENT && simStatus != TelephonyManager.SIM_STATE_UNKNOWN) {
                mSimCheckResults[id] = 0;
                setDialogValue(id, isSupportMSim, simIds, simCount, iterator);
            } else {
                // When only the other slot is under test, the absent slot is reported without
                // asking the user.
                if (isOnlyCheckSim(simCount, id)) {
                    setDialogValue(id, isSupportMSim, simIds, simCount, iterator);
                } else {
                    // Labels the slot "1" or "2" in the dialog text on multi-SIM devices and
                    // leaves it blank on single-SIM ones; id 1 with simCount 2 gives "2".
                    String slotIndex = simCount > 1 ? String.valueOf(id + 1) : "";

                    // 要获取的主题名称
                    Resources res = BaseApplication.getAppContext().getResources();
                    // The theme is resolved by name at run time; getIdentifier returns 0 when the
                    // name is not found.
                    int dialogTheme = res.getIdentifier(IDENTIFIER, null, null);

                    AlertDialog simCheckDialog = new AlertDialog.Builder(mContext, dialogTheme).setTitle(
                        R.string.dt_mmi_camera_title).setMessage(
                        mContext.getString(R.string.device_confirm_with_card, slotIndex)).setPositiveButton(
                        R.string.device_with_card, (dialogInterface, which) -> {
                            // The user says a card is inserted although none was read, so the slot
                            // is marked 1 rather than 0.
                            mSimCheckResults[id] = 1;
                            setDialogValue(id, isSupportMSim, simIds, simCount, iterator);
                        }).setNegativeButton(R.string.no_sim_card, (dialogInterface, which) -> {
                            // The user confirms the slot is empty, so it keeps the -1 code.
                            mSimCheckResults[id] = -1;
                            setDialogValue(id, isSupportMSim, simIds, simCount, iterator);
                        }).setCancelable(false).create();

                    // Uses a keyguard dialog during lock-screen detection and an app overlay
                    // otherwise, since the dialog is built on the application context;
                    // setCancelable(false) means the chain only resumes from a button.
                    int windowsType = LockDetection.getIsLockDetection() ? WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG
                        : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    simCheckDialog.getWindow().setType(windowsType);
                    simCheckDialog.show();
                    DialogUtil.simDialogKeyEvent(simCheckDialog);
                }
            }
        } else {
            // Remote mode only fills a slot still at -1 and counts anything but READY as 1.
            if (mSimCheckResults[id] == STATUS_NO_UPDATE) {
                if (simStatus != TelephonyManager.SIM_STATE_READY) {
                    mSimCheckResults[id] = 1;
                } else {
                    mSimCheckResults[id] = 0;
                }
            }
            setSimState(isSupportMSim, simIds, simCount, iterator);
        }
    }

    private void setDialogValue(Integer simId, boolean isSupportMSim, List<Integer> simIds, int simCount,
        Iterator iterator) {
        // Reports both slots after each one settles; the flag is true only for the last slot, e.g.
        // simCount 2 and simId 1 give (2 - 1) == 1.
        NetworkDetectionTask.setMultiSimTest(mSimCheckResults[0], mSimCheckResults[1], (simCount - 1) == simId);
        setSimState(isSupportMSim, simIds, simCount, iterator);
    }

    private boolean isOnlyCheckSim(int simCount, int id) {
        // Decides whether an absent slot may skip the dialog: slot 0 defers to checkSubSimOnly,
        // slot 1 and a lone SIM to checkMainSimOnly.
        if (simCount == 1) {
            return NetworkDetectionTask.checkMainSimOnly();
        }

        if (id == 0) {
            return NetworkDetectionTask.checkSubSimOnly();
        } else {
            return NetworkDetectionTask.checkMainSimOnly();
        }
    }

    /**
     * 方法用途: 初始化线程<br>
     */
    private void initThread() {
        // Guarded so a repeated call keeps the existing thread and handler.
        if (Objects.isNull(mHandlerThread)) {
            mHandlerThread = new HandlerThread(getClass().getSimpleName());
            mHandlerThread.start();
            mHandler = new LocalHandler(mHandlerThread.getLooper());
        }
    }

    /**
     * regSimListener
     * <p>
     * 注册监听
     *
     * @param phoneCount int
     */
    private void regSimListener(int phoneCount) {
        // A fresh array each run; only slots whose SIM is READY, on chips not ending in "MTK", get
        // a listener.
        mPhoneStateListeners = new PhoneStateListener[phoneCount];
        for (Map.Entry<Integer, SimInfo> entry : mSimInfos.entrySet()) {
            int simId = entry.getKey();
            SimInfo simInfo = entry.getValue();
            if (simInfo.isReady() && !PlatformUtils.getChipType().endsWith(PLATFORM_MTK)) {
                registerSimListener(simId, simInfo);
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void registerSimListener(int id, SimInfo simInfo) {
        // 获取当前网络类型
        if (id == 0) {
            // Slot 0's network type comes from the default TelephonyManager; other slots use the
            // reflective per-slot call with MSimTelephonyManager fallback.
            TelephonyManager telephonyManager = Utils.safeTypeConvert(BaseApplication.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE), TelephonyManager.class).orElse(null);
            if (telephonyManager != null) {
                simInfo.mNetworkType = telephonyManager.getNetworkType();
            }
        } else {
            Object objectNetworkType = invokerMultiSimMethod(METHOD_GET_NETWORK_TYPE, id);
            simInfo.mNetworkType = objectNetworkType == null ? MSimTelephonyManager.getDefault().getNetworkType(id)
                : (int) objectNetworkType;
        }
        mPhoneStateListeners[id] = getPhoneStateListener(id);
        // Registers on the multi-SIM manager when initTestParameter found one, else on the default
        // manager; unregisterSignalListener picks the same way.
        if (mSimTelephonyManager != null) {
            mSimTelephonyManager.listen(mPhoneStateListeners[id],
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
        } else {
            mTelephonyManager.listen(mPhoneStateListeners[id],
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
        }
    }

    private void unregisterSignalListener() {
        // Relies on regSimListener having built the array; it stops every registered listener once
        // the check completes.
        for (int i = 0; i < mPhoneStateListeners.length; i++) {
            if (mPhoneStateListeners[i] != null) {
                if (mSimTelephonyManager != null) {
                    mSimTelephonyManager.listen(mPhoneStateListeners[i], PhoneStateListener.LISTEN_NONE);
                } else {
                    mTelephonyManager.listen(mPhoneStateListeners[i], PhoneStateListener.LISTEN_NONE);
                }
            }
        }
    }

    private PhoneStateListener getPhoneStateListener(int id) {
        final int subId = id;
        return new PhoneStateListenerWrapper(subId) {
            // The slot id is read back from the wrapper and used as the mSimInfos key in both
            // callbacks.
            final int mSubscription = PhoneStateListenerWrapper.getSubscription(this);

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                Log.d(TAG, "onSignalStrengthsChanged");
                getStrenghtInfo(mSubscription, signalStrength);
            }

            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                super.onServiceStateChanged(serviceState);
                // Stores the raw ServiceState code, which makes isServiceStateUpdated true for
                // that slot.
                if (serviceState == null || mSimInfos == null) {
                    return;
                }
                Log.i(TAG, "Sim" + mSubscription + " serviceState:" + serviceState.getState());
                SimInfo simInfo = mSimInfos.get(mSubscription);
                if (simInfo != null) {
                    simInfo.setServiceStatus(serviceState.getState());
                }
            }
        };
    }

    /**
     * getStrenghtInfo
     * <p>
     * 获取Strenght信息
     *
     * @param id int
     * @param signalStrength SignalStrength
     */
    private void getStrenghtInfo(int id, SignalStrength signalStrength) {
        // Reads dBm by reflection on getDbm; any failure falls back to the MAX_STRENGTH sentinel
        // and the reading is ignored.
        Method methodStrength = CompatUtils.getMethod(SignalStrength.class, METHOD_GET_DBM).orElse(null);
        Object tmpStrength = methodStrength != null
            ? CompatUtils.invoke(signalStrength, methodStrength).orElse(MAX_STRENGTH) : MAX_STRENGTH;
        int objectStrength = tmpStrength instanceof Integer ? (int) tmpStrength : MAX_STRENGTH;
        if (objectStrength == MAX_STRENGTH) {
            return;
        }

        SimInfo simInfo = mSimInfos.get(id);
        if (simInfo == null) {
            return;
        }
        int netType = simInfo.mNetworkType;
        String type;
        // Groups the stored network type into a family label for logs and SimInfo; unlisted types
        // such as NETWORK_TYPE_NR fall to "unknown".
        switch (netType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GSM:
                type = PHONE_TYPE_GSM;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                type = PHONE_TYPE_WCDMA;
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                type = PHONE_TYPE_CDMA;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                type = PHONE_TYPE_EVDO;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                type = PHONE_TYPE_LTE;
                break;
            default:
                type = PHONE_TYPE_UNKNOWN;
                break;
        }
        Log.i(TAG, "Sim" + id + "mNetworkType:" + netType + " " + type + ":" + objectStrength + "db");
        // A nonzero strength makes isStrengthUpdated true; a reading of exactly 0 dBm leaves it
        // false.
        simInfo.mNetworkStrength = objectStrength;
        simInfo.setNetworkTypeName(type);
    }

    private boolean isSimAbsent() {
        // True unless some slot is READY, so an empty map also counts as absent.
        boolean isSimAbsent = true;
        for (Map.Entry<Integer, SimInfo> entry : mSimInfos.entrySet()) {
            SimInfo simInfo = entry.getValue();
            if (simInfo.isReady()) {
                isSimAbsent = false;
                break;
            }
        }
        Log.d(TAG, "isSimAbsent : " + isSimAbsent);
        return isSimAbsent;
    }

    private boolean isSignalStrengthUpdated() {
        // Every slot must be updated, including slots with no listener; with one READY and one
        // absent slot this stays false and the poll runs to its round limit. An empty map gives
        // true.
        boolean isUpdated = true;
        for (Map.Entry<Integer, SimInfo> entry : mSimInfos.entrySet()) {
            if (!entry.getValue().isStrengthUpdated()) {
                isUpdated = false;
                break;
            }
        }
        return isUpdated;
    }

    private boolean isServiceStateUpdated() {
        boolean isUpdated = true;
        for (Map.Entry<Integer, SimInfo> entry : mSimInfos.entrySet()) {
            if (!entry.getValue().isServiceStateUpdated()) {
                isUpdated = false;
                break;
            }
        }
        return isUpdated;
    }

    private Object invokerMultiSimMethod(String methodName, int subscription) {
        Object[] args = {subscription};
        Object object = null;
        try {
            // Builds a fresh TelephonyManager through its Context constructor by reflection and
            // calls the named method with the slot id; returns null on
            // UnsupportedOperationException, which callers treat as a cue to use
            // MSimTelephonyManager.
            object = CompatUtils.invokeMethod(methodName,
                CompatUtils.newInstance(CompatUtils.getConstructor(CompatUtils.getClass(CLASS_TELEPHONE_MANAGER)
                    .orElse(null), Context.class).orElse(null), mContext).orElse(null), args);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "occur unsupported operation exception.");
        }
        return object;
    }

    private void initTestParameter() {
        Log.i(TAG, "init test parameter");
        mSimStrengthCheckTimes = 0;
        mTelephonyManager = Utils.safeTypeConvert(mContext.getSystemService(Context.TELEPHONY_SERVICE),
            TelephonyManager.class).orElse(null);
        // The multi-SIM service name is read from an MSIM_TELEPHONY_SERVICE field on the context
        // class; if that service resolves, listeners are registered on it instead of the default
        // manager.
        Field msimField = CompatUtils.getField(mContext.getClass(), "MSIM_TELEPHONY_SERVICE").orElse(null);
        if (msimField != null) {
            try {
                String msimNmae = Utils.safeTypeConvert(msimField.get(mContext), String.class).orElse(null);
                if (!TextUtils.isEmpty(msimNmae)) {
                    mSimTelephonyManager = Utils.safeTypeConvert(mContext.getSystemService(msimNmae),
                        MSimTelephonyManager.class).orElse(null);
                }
            } catch (IllegalAccessException e) {
                Log.e(TAG, "IllegalAccessException");
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "IllegalArgumentException");
            }
            if (mSimTelephonyManager == null) {
                Log.i(TAG, "mSimTelephonyManager is null");
            }
        } else {
            Log.e(TAG, "msimField is null");
        }

        // Clears both slot results so this run's checks start from -1.
        if (mSimCheckResults.length > 1) {
            mSimCheckResults[FIRST_SIM_CARD] = STATUS_NO_UPDATE;
            mSimCheckResults[SECOND_SIM_CARD] = STATUS_NO_UPDATE;
        }
    }

    private class LocalHandler extends Handler {
        LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        // 内部类子线程handle，注释只能在子线程处理的代码
        public void handleMessage(Message msg) {
            // Each step posts the next one, so the whole check runs in order on this thread and
            // the caller is never blocked.
            Log.d(TAG, "received msg : " + msg.what);
            switch (msg.what) {
                case MSG_CHECK_STRENGTH:
                    mSimStrengthCheckTimes++;
                    // Completes when every slot has reported both strength and service state, or
                    // after three rounds; either way the verdict passed is mIsResultSuccess, and
                    // signal state is only logged.
                    if (mSimStrengthCheckTimes >= STR_CHECK_MAX_TIMES
                        || (isSignalStrengthUpdated() && isServiceStateUpdated())) {
                        if (!isSignalStrengthUpdated() || !isServiceStateUpdated()) {
                            Log.i(TAG, "checkSimStrength failed, isSignalStrengthUpdated "
                                + isSignalStrengthUpdated() + "isServiceStateUpdated " + isServiceStateUpdated());
                        }
                        mDetectionListener.onTestComplete(mIsResultSuccess);
                        unregisterSignalListener();
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_CHECK_STRENGTH, 500);
                    }
                    break;
                case MSG_INIT:
                    initTestParameter();
                    mHandler.sendEmptyMessage(MSG_CHECK_AT);
                    break;
                case MSG_CHECK_MULTIPLE:
                    // Runs after the AT step, so mIsResultSuccess already holds the AT outcome.
                    mIsResultSuccess = multiSimTest(true) && mIsResultSuccess;
                    // Signal polling is skipped for chip types ending in "MTK" or when no slot is
                    // READY, and the check completes at once.
                    if (!PlatformUtils.getChipType().endsWith(PLATFORM_MTK) && !isSimAbsent()) {
                        // 如果有卡，检测信号
                        mHandler.sendEmptyMessage(MSG_CHECK_STRENGTH);
                    } else {
                        // 无卡，单独结束检测
                        mDetectionListener.onTestComplete(mIsResultSuccess);
                    }
                    break;
                case MSG_CHECK_AT:
                    // MTK不有检测AT指令
                    if (!PLATFORM_MTK.equals(PlatformUtils.getChipType())) {
                        mIsResultSuccess = checkAtCmd() && mIsResultSuccess;
                    }
                    mHandler.sendEmptyMessage(MSG_CHECK_MULTIPLE);
                    break;
            }
        }
    }

    /**
     * SimInfo
     */
    public class SimInfo {
        private static final String NETWORK_TYPE_NAME_4G = "4G";

        private static final String NETWORK_TYPE_NAME_3G = "3G";

        private static final String NETWORK_TYPE_NAME_2G = "2G";

        // TD-SCDMA网络类型
        private static final String NETWORK_TYPE_NAME_TDS = "TDS";

        private static final String NETWORK_TYPE_NAME_WCDMA = "WCDMA";

        private static final String NETWORK_TYPE_NAME_CDMA = "CDMA";

        private static final String NETWORK_TYPE_NAME_EVDO = "EVDO";

        private static final String NETWORK_TYPE_NAME_LTE = "LTE";

        /**
         * -1 until the first service-state callback for this slot.
         */
        private int mServiceStatus = -1;

        /**
         * A TelephonyManager network type code, set when the listener is registered.
         */
        private int mNetworkType = 0;

        private int mSimStatus = TelephonyManager.SIM_STATE_UNKNOWN;

        /**
         * 0 means no usable signal reading yet.
         */
        private int mNetworkStrength = 0;

        /**
         * Raw family label; mNetworkTypeName holds the generation derived from it.
         */
        private String mNetworkTypeNameDetail = "UNKNOWN";

        private String mNetworkTypeName = "UNKNOWN";

        /**
         * setSimStatus
         *
         * @param status int
         */
        public void setSimStatus(int status) {
            this.mSimStatus = status;
        }

        /**
         * setServiceStatus
         *
         * @param status int
         */
        public void setServiceStatus(int status) {
            this.mServiceStatus = status;
        }

        /**
         * isReady
         * <p>
         * sim卡是否已经装入
         *
         * @return boolean
         */
        public boolean isReady() {
            // Only READY counts; a PIN-locked card is not ready here even though setSimValue
            // treats it as present, so it gets no listener.
            return mSimStatus == TelephonyManager.SIM_STATE_READY;
        }

        /**
         * isStrengthUpdated
         * <p>
         * sim卡强度是否更新
         *
         * @return boolean
         */
        public boolean isStrengthUpdated() {
            return mNetworkStrength != 0;
        }

        /**
         * isServiceStateUpdated
         *
         * @return boolean
         */
        public boolean isServiceStateUpdated() {
            return mServiceStatus != STATUS_NO_UPDATE;
        }

        /**
         * setNetworkTypeName
         *
         * @param name String
         */
        public void setNetworkTypeName(String name) {
            mNetworkTypeNameDetail = name;
            // LTE maps to 4G; TDS, CDMA, WCDMA and EVDO to 3G; anything else, including "GSM" and
            // "unknown", to 2G. For example "EVDO" gives "3G".
            if (PHONE_TYPE_LTE.equals(name)) {
                mNetworkTypeName = NETWORK_TYPE_NAME_4G;
            } else if (NETWORK_TYPE_NAME_TDS.equals(name) || NETWORK_TYPE_NAME_CDMA.equals(name)
                || NETWORK_TYPE_NAME_WCDMA.equals(name) || NETWORK_TYPE_NAME_EVDO.equals(name)) {
                mNetworkTypeName = NETWORK_TYPE_NAME_3G;
            } else {
                mNetworkTypeName = NETWORK_TYPE_NAME_2G;
            }
        }
    }
}
