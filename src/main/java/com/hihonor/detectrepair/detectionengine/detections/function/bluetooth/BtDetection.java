/*
 * Runs a Bluetooth check and records its verdict, fault codes and history charts. initTestBt must
 * run first to build the broadcast filter and the masked device name. startTestBt then registers a
 * receiver and runs runMethod on a pool thread to switch the adapter on and, for detect flags of 2
 * or more, to scan for devices. Each broadcast is passed to LocalHandler on the detection looper,
 * where the state, found and discovery-finished paths update mBtStatus and notify the listener.
 * finishTestBt restores the user's Bluetooth state and unregisters the receiver, optionally reads
 * connection history, and saves results according to the final mBtStatus.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BadParcelableException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.hihonor.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.BtHiViewInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.provide.HistoryProvide;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SystemOriginalState;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ThreadPoolManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.RejectedExecutionException;

/**
 * The class Bluetooth detection
 */
public class BtDetection extends AbstractDetection {
    /**
     * The Module
     */
    private String module;
    private static final String TAG = "BtDetection";
    /**
     * Minimum history connect count before the success rate is judged; below it
     * doHistoryConnectDetermine adds only an advice entry.
     */
    private static final int CONN_NUM_THRESHOLD = 10;
    private static final int CONNECT_SUCC_RATE_THRESHOLD = 100;
    /**
     * A history success rate strictly above 30 counts as normal; exactly 30 falls into the
     * low-rate branch.
     */
    private static final int SUCCESS_CONNRATE_THRESHOLD = 30;
    private static final int EMUI_VERSION_O = 8;
    // whether the device has the bluetooth feature
    private boolean mHasBtSystemFeature = false;
    /**
     * getBtTestResult returns false while this is false; runMethod sets it for flags below 2, and
     * btFoundDevice sets it on any found device.
     */
    private boolean mIsTestBtScanResult = false;

    // bluetooth adapter object
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Holds distinct, non-empty names of found devices. switchScanSuccResult overwrites them with
     * numbered masked labels, so only the count reaches the saved result.
     */
    private List<String> findBtNameList = new ArrayList<>();

    /**
     * Must be set before setTestOver runs; startTestBt assigns it before any path can complete the
     * test.
     */
    private TaskListenerInterface mListener;

    /**
     * Resource name looked up through Utils.getString in initTestBt; it gives the label that
     * replaces real device names.
     */
    private static final String MASK_BT_ID = "auto_initial_bluetooth";
    private static final int MSG_BT_BROADCAST = 1;
    private static final int LEVEL_TWO = 2;
    private static final int LEVEL_THREE = 3;
    /**
     * Delay in milliseconds between cancelling a running discovery and the BT_START_DISCOVERY
     * restart.
     */
    private static final int DELAY_TIME = 1000;
    private static final int BT_START_DISCOVERY = 6;
    private static final int BT_OPEN_FAILED_THRESHOLD = 5;
    private Handler mHandler;

    /**
     * Status saved by finishTestBt. It is set to null afterwards, so a repeated finish call
     * restores state but saves nothing.
     */
    private BtStatus mBtStatus = BtStatus.NOT_FOUND;
    private String mMaskBtName;

    private boolean mIsOriginalState;
    /**
     * Set by uploadDisconn during history reading; saveTestResult consumes and clears it.
     */
    private boolean mIsDisconnTestResult = false;
    private int mTotalConnectCount;
    private double mTotalConnectSuccRate;

    private IntentFilter mBtFilter;// bt
    /**
     * A positive value enables the switch-rate, disconnect-rate and history-connection judgements.
     */
    private int mNewDetectFlag;// 新检测项flag

    private enum BtStatus {
        /**
         * 未找到：设备无蓝牙
         * 打开失败：蓝牙打开失败
         * 打开成功：蓝牙打开成功
         * 扫描失败：未扫描到蓝牙设备
         * 扫描成功：扫描到蓝牙设备
         */
        NOT_FOUND, OPEN_FAIL, OPEN_SUCC, SCAN_FAIL, SCAN_SUCC,
        CONNECT_FAIL,
        CONNECT_SUCC
    }

    /**
     * Constructor
     */
    public BtDetection(Context context, int newDetectFlag) {
        // The adapter may stay null here; startTestBt ends the test as NOT_FOUND unless both the
        // feature and the adapter exist.
        super(context, newDetectFlag);
        PackageManager pm = context.getPackageManager();
        // if package manager is null, print the error
        if (pm == null) {
            Log.e(TAG, "ERROR CODE : INSTRUMENTS_PACKAGEMANAGER_NULL");
        } else {
            mHasBtSystemFeature = pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
        }
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // if bluetooth adapter is null, print the error
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "ERROR CODE : INSTRUMENTS_BT_ADAPTER_NULL");
        }
        module = "bt";
        // All broadcast handling and discovery restarts run on this looper's thread, so state
        // changes happen one message at a time.
        mHandler = new LocalHandler(DetectTaskManager.getInstance().getDetectionHandlerThreadLooper());
        mNewDetectFlag = newDetectFlag;
    }

    /**
     * Init the test bluetooth
     */
    public void initTestBt() {
        // Must be called before startTestBt, because registerReceiver uses mBtFilter and the chart
        // and label code use mMaskBtName.
        Log.i(TAG, "Init Test BT");
        // Get original states, enable or not
        mIsOriginalState = SystemOriginalState.getBluetoothState(mContext);
        // Build the bluetooth broadcast filter
        mBtFilter = new IntentFilter();
        mBtFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mBtFilter.addAction(BluetoothDevice.ACTION_FOUND);
        mBtFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mMaskBtName = mContext.getResources().getString(Utils.getString(MASK_BT_ID));
    }

    /**
     * Runs on a pool thread. Below flag 2, an already-enabled adapter ends the test at once with
     * OPEN_SUCC, which gives true. Otherwise enable is requested, and an accepted request waits
     * for the STATE_ON broadcast. At flag 2 or above, an enabled adapter starts discovery here,
     * and the later openBluetooth call then returns true without completing the test.
     */
    private void runMethod() {
        // flags below 2 are self and remote detection
        if (mDetectFlag < 2) {
            mIsTestBtScanResult = true;
            mBtStatus = BtStatus.OPEN_FAIL;
            if (!mBluetoothAdapter.isEnabled()) {
                if (!openBluetooth()) {
                    mBtStatus = BtStatus.OPEN_FAIL;
                    setTestOver();
                }
            } else {
                mBtStatus = BtStatus.OPEN_SUCC;
                setTestOver();
            }
        } else {
            if (mBluetoothAdapter.isEnabled()) {
                startBluetoothDiscovery();
            } else {
                // If enable is accepted below, the STATE_ON broadcast later moves this to
                // SCAN_FAIL and starts the scan.
                mBtStatus = BtStatus.OPEN_FAIL;
            }
            if (!openBluetooth()) {
                mBtStatus = BtStatus.OPEN_FAIL;
                setTestOver();
            }
        }
    }

    /**
     * Called only from LocalHandler, so the three actions below are handled one after another on
     * the detection thread.
     */
    private void broadcastHandle(Intent intent) {
        // if proper action ACTION_STATE_CHANGED
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            Log.i(TAG, "### Bluetooth State has changed ##");
            // A missing extra defaults to STATE_OFF, which btStateChanged only logs.
            btStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        }
        // if proper action Bluetooth ACTION_FOUND
        else if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
            Log.i(TAG, "### Bluetooth ACTION_FOUND ##");
            // A malformed device extra is logged and dropped, so the scan continues until the next
            // broadcast.
            try {
                // get bluetooth device
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                btFoundDevice(device);
            } catch (BadParcelableException e) {
                Log.i(TAG, "BadParcelableException");
            }
        }
        // if proper action ACTION_DISCOVERY_FINISHED
        else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
            Log.i(TAG, "### Bluetooth ACTION_DISCOVERY_FINISHED ##");
            discoveryFinished();
        } else {
            Log.i(TAG, "unknown action");
        }
    }

    /**
     * Only STATE_ON drives the test; the other states are only printed.
     */
    private void btStateChanged(int btState) {
        // Print BT State
        printBtState(btState);
        if (btState == BluetoothAdapter.STATE_ON) {
            Log.i(TAG, "### Bluetooth State is open ##");
            if (mDetectFlag < 2) {
                Log.d(TAG, "Self and Remote detection receive open succ.");
                mBtStatus = BtStatus.OPEN_SUCC;
                setTestOver();
            } else {
                // The status is set to SCAN_FAIL before discovery so that, if nothing is ever
                // found, the saved result reports a scan failure.
                mBtStatus = BtStatus.SCAN_FAIL;
                startBluetoothDiscovery();
            }
        }
    }

    /**
     * Every non-null device sets SCAN_SUCC and calls setTestOver, so the listener is told once per
     * ACTION_FOUND broadcast while the receiver stays registered. A device whose name NullUtil
     * treats as null still counts as success but is not listed.
     */
    private void btFoundDevice(BluetoothDevice device) {
        // if a device was found, finish the test
        if (device != null) {
            // set the test result TRUE
            Log.i(TAG, "Bluetooth device not null");
            mIsTestBtScanResult = true;
            mBtStatus = BtStatus.SCAN_SUCC;
            if (!NullUtil.isNull(device.getName())) {
                if (!findBtNameList.contains(device.getName())) {
                    findBtNameList.add(device.getName());
                }
            }
            setTestOver();
        }
    }

    /**
     * While the name list counts as empty, discovery is restarted after each finish, so scanning
     * repeats until a named device is recorded or the receiver is removed.
     */
    private void discoveryFinished() {
        // if no device has been discovered, scan again
        if (NullUtil.isNull(findBtNameList)) {
            // 打开成功 扫描失败
            if (mBtStatus == BtStatus.NOT_FOUND || mBtStatus == BtStatus.OPEN_FAIL) {
                // An earlier SCAN_SUCC is left unchanged; only NOT_FOUND or OPEN_FAIL becomes
                // SCAN_FAIL.
                mBtStatus = BtStatus.SCAN_FAIL;
            }
            // 重新扫描
            startBluetoothDiscovery();
        } else {
            setTestOver();
        }
    }

    /**
     * start test bluetooth
     */
    public void startTestBt(TaskListenerInterface listener) {
        mListener = listener;
        Log.i(TAG, "start to Test BlueTooth");
        // The receiver is registered before runMethod starts, so the STATE_ON broadcast caused by
        // enabling is not missed.
        if (mHasBtSystemFeature && mBluetoothAdapter != null) {
            mContext.registerReceiver(mBluetoothReciever, mBtFilter);
            Log.i(TAG, "Register BluetoothReciever!");
        } else {
            Log.e(TAG, "This device has no BlueTooth systemFeature.");
            mBtStatus = BtStatus.NOT_FOUND;
            // mIsTestBtScanResult is still false here, so the listener receives false.
            setTestOver();
            return;
        }
        try {
            // runMethod runs off the caller's thread; if the pool rejects it, only a log is
            // written and the test is not started.
            ThreadPoolManager.getInstance().execute(() -> {
                Log.d(TAG, "DetectFlag: " + mDetectFlag);
                runMethod();
            });
        } catch (RejectedExecutionException e) {
            Log.e(TAG, "Thread pool is full");
            e.printStackTrace();
        }
    }

    /**
     * Finish test bluetooth
     */
    public void finishTestBt(Context context) {
        // restore to original state and unRegister bluetooth broadcast
        Log.i(TAG, "restore original BT state: " + mIsOriginalState);
        // The original state is restored before the null guard, so even a repeated call switches
        // Bluetooth back.
        SystemOriginalState.setBluetoothState(mContext, mIsOriginalState);
        if (mBtStatus == null) {
            return;
        }
        // 注销广播
        if (mHasBtSystemFeature) {
            try {
                // Android throws IllegalArgumentException when the receiver is not registered, as
                // on the path where the adapter was null.
                mContext.unregisterReceiver(mBluetoothReciever);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Exception happened");
            }
        }
        if (!(DetectHelper.isFinalTest())) {
            // Must run before saveTestResult, which reads mTotalConnectCount and
            // mIsDisconnTestResult set during history reading.
            doBtHiviewHistory();
        }
        saveTestResult(mBtStatus);
        if (mBtStatus != null) {
            mBtStatus = null;
        }
    }

    /**
     * If discovery is already running, it is cancelled and restarted one second later through
     * BT_START_DISCOVERY; a refused start is only logged.
     */
    private void startBluetoothDiscovery() {
        // if Bluetooth is Discovering
        if (mBluetoothAdapter.isDiscovering()) {
            Log.d(TAG, "Bluetooth is Discovering, Re-Start Discovery().");
            mBluetoothAdapter.cancelDiscovery();
            mHandler.sendEmptyMessageDelayed(BT_START_DISCOVERY, DELAY_TIME);
        } else if (mBluetoothAdapter.startDiscovery()) {
            Log.d(TAG, "Bluetooth startDiscovery");
        } else {
            Log.d(TAG, "startDiscovery fail!!");
        }
    }

    /**
     * Returns true when the adapter is already on or when enable() accepts the request. Enabling
     * is asynchronous, so the actual switch-on arrives later as a STATE_ON broadcast.
     */
    private boolean openBluetooth() {
        Log.i(TAG, "start to open bluetooth");
        boolean ret = false;
        // enable bluetooth
        if (!mBluetoothAdapter.isEnabled()) {
            if (!mBluetoothAdapter.enable()) {
                Log.i(TAG, "enable false");
            } else {
                ret = true;
            }
        } else {
            ret = true;
        }
        return ret;
    }

    private void printBtState(int state) {
        switch (state) {
            case BluetoothAdapter.STATE_ON:
                Log.v(TAG, "BT State :BluetoothAdapter.STATE_ON ###");
                break;
            case BluetoothAdapter.STATE_OFF:
                Log.v(TAG, "BT State :BluetoothAdapter.STATE_OFF ###");
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                Log.v(TAG, "BT State :BluetoothAdapter.STATE_TURNING_ON ###");
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                Log.v(TAG, "BT State :BluetoothAdapter.STATE_TURNING_OFF ###");
                break;
            default:
                break;
        }
    }

    /**
     * Below flag 2 only OPEN_SUCC passes; at flag 2 or above any recorded scan passes. For
     * example, flag 0 with OPEN_SUCC gives true, flag 3 after a found device gives true, and flag
     * 3 with nothing found gives false.
     */
    private boolean getBtTestResult() {
        Log.i(TAG, "Get BTTestResult");
        Log.i(TAG, "The mIsTestBtScanResult: " + mIsTestBtScanResult);
        boolean testResult = false;
        // test result from the bluetooth scan result
        if (mIsTestBtScanResult) {
            if (mDetectFlag < 2) {
                testResult = (mBtStatus == BtStatus.OPEN_SUCC);
            } else {
                testResult = true;
            }
        }
        return testResult;
    }

    private void setTestOver() {
        // Reads mListener without a check, so it relies on startTestBt having set it.
        mListener.onTestComplete(getBtTestResult());
    }

    // bluetooth boradcast reciever
    private BroadcastReceiver mBluetoothReciever = new BroadcastReceiver() {
        /**
         * receive the broadcast
         * get state bt state and found bluetooth device
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            Log.d(TAG, "received some broadcast");
            Message msg = mHandler.obtainMessage(MSG_BT_BROADCAST, intent);
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Maps the final status to a result code and fault entries, then adds the history connection
     * judgement. The -3 disconnect code is written last, so it replaces whatever code the switch
     * set.
     */
    private void saveTestResult(BtStatus btStatus) {
        if (btStatus == null) {
            return;
        }
        Log.i(TAG, "save status:" + module + " status:" + btStatus.toString());
        switch (btStatus) {
            case NOT_FOUND:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module,
                    -1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId(module,
                    "833001004", 1);
                ModuleInfo.save(new ModuleInfo(null, module, "NOT_EXISTS"));
                break;
            case OPEN_FAIL:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module,
                    1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(module,
                    "833001001", "533001001", 1);
                ModuleInfo.save(new ModuleInfo(null, module, "OPEN_FAIL"));
                break;
            case OPEN_SUCC:
                handleOpenSuccResult();
                break;
            case SCAN_FAIL:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module,
                    1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                    addFaultAdvice(module, "833001002", "533001002", LEVEL_THREE);
                break;
            case SCAN_SUCC:
                switchScanSuccResult();
                break;
            default:
                break;
        }
        if (mNewDetectFlag > 0 && mTotalConnectCount > 0) {
            doHistoryConnectDetermine();
        }
        if (mIsDisconnTestResult) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module,
                -3);
            mIsDisconnTestResult = false;
        }
    }

    /**
     * Below flag 2, an open adapter is the whole test and scores 0; otherwise it scores -1 with
     * fault 833001005.
     */
    private void handleOpenSuccResult() {
        if (mDetectFlag < 2) {
            Log.d(TAG, "Self and Remote don't scan bluetooth devices.");
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(module, 0);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module,
                -1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId(module,
                "833001005", LEVEL_THREE);
        }
    }

    /**
     * Scores 0. With named devices, the real names are swapped for numbered masked labels; for
     * example, three names become the mask label followed by 1, 2 and 3. These labels are copied
     * into btList. With no named device, only fault 833001003 is added.
     */
    private void switchScanSuccResult() {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module,
            0);
        if (NullUtil.isNull(findBtNameList)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultId(module, "833001003", 0);
        } else {
            List<String> btList = new ArrayList<>();
            int btNum = findBtNameList.size();
            findBtNameList.clear();
            for (int i = 0; i < btNum; i++) {
                findBtNameList.add(mMaskBtName + " " + (i + 1));
            }
            btList.addAll(findBtNameList);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultDescExtra(module, "833001006", btList, 0);
        }
    }

    /**
     * Example: a count of 8 gives only the advice; a count of 20 at a 45 percent rate adds
     * 833001012; a count of 20 at exactly 30 percent sets -3 with a level-two advice.
     */
    private void doHistoryConnectDetermine() {
        if (mTotalConnectCount < CONN_NUM_THRESHOLD) {
            // 数量不足，建议人工判断
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(module, "833001010", "533001010", LEVEL_THREE);
        } else if (mTotalConnectSuccRate > SUCCESS_CONNRATE_THRESHOLD) {
            // 连接成功率正常
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultId(module, "833001012", 0);
        } else {
            // 连接成功率过低
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module,
                -3);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(module, "833001011", "533001010", LEVEL_TWO);
        }
    }

    private void doBtHiviewHistory() {
        BtHiViewInfo btInfo = new BtHiViewInfo();
        // Fills btInfo in place through HistoryProvide; the null check below guards the instance,
        // not the data inside it.
        HistoryProvide.setBtHiviewInfo(mContext, 7, btInfo);
        if (NullUtil.isNull(btInfo)) {
            return;
        }
        if (mNewDetectFlag > 0) {
            // The switch rate is reported before the isBtInfoExist check, so it is sent even when
            // there is no connection history.
            uploadBtSwitchSuccConnRate(btInfo.getBtSwitchTotalCount(), btInfo.getBtSuccSwitchRate());
        }
        if (!btInfo.isBtInfoExist()) {
            return;
        }
        // Kept for saveTestResult, which runs doHistoryConnectDetermine only when this count is
        // above zero.
        mTotalConnectCount = btInfo.getTotalConnectCount();
        mTotalConnectSuccRate = btInfo.getConnectSuccRate();
        saveBtChart(btInfo.getBtChartInfoList(), btInfo.getBtSubChartInfoMap());
        if (mNewDetectFlag > 0) {
            double disConnRate = btInfo.getBtDeviceDiscRate();
            uploadDisconn(disConnRate);
        }
    }

    /**
     * Only a rate strictly above 0.06 counts. For example, 0.07 adds the advice and sets the flag
     * that makes saveTestResult write -3, while 0.06 does nothing.
     */
    private void uploadDisconn(double disConnRate) {
        Log.i(TAG, "uploadDisconn() enter. disConnRate = " + disConnRate);
        if (disConnRate > 0.06) {
            mIsDisconnTestResult = true;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                addFaultAdvice(module, "833001008", "533001008", LEVEL_TWO);
            Log.i(TAG, "disConnRate > 0.06, upload LVL_NFF!!!");
        }
    }

    /**
     * A count below 10 gives an advice only; otherwise a rate above 5.0 gives an advice, and
     * anything else adds 833001016. For example, a count of 12 at a rate of 3.0 adds 833001016.
     */
    private void uploadBtSwitchSuccConnRate(int totalCount, double succConnRate) {
        if (totalCount < 10) {
            // totalCount < 10, LVL_SUSPECTED_FAIL
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                addFaultAdvice(module, "833001015", "533001011", LEVEL_THREE);
        } else if (succConnRate > 5.0) {
            // succConnRate > 5%，LVL_SUSPECTED_FAIL
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                addFaultAdvice(module, "833001017", "533001011", LEVEL_THREE);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                addFaultId(module, "833001016", 0);
        }
    }

    /**
     * Handles forwarded broadcasts and delayed discovery restarts on the looper passed in by the
     * constructor.
     */
    private class LocalHandler extends Handler {
        LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "msg.what" + msg.what);
            switch (msg.what) {
                case MSG_BT_BROADCAST:
                    Intent intent = null;
                    // The instanceof check drops any message whose obj is not an Intent, including
                    // null.
                    if (msg.obj instanceof Intent) {
                        intent = (Intent) msg.obj;
                    }
                    if (intent == null) {
                        return;
                    }
                    broadcastHandle(intent);
                    break;
                case BT_START_DISCOVERY:
                    // restart the device discovery
                    if (mBluetoothAdapter.startDiscovery()) {
                        Log.d(TAG, "Bluetooth startDiscovery");
                    } else {
                        Log.d(TAG, "startDiscovery fail!!");
                    }
                    break;
                default:
                    Log.d(TAG, "no involve for this msg");
                    break;
            }
        }
    }
    /**
     * Adds one bar per day of history. A day is skipped when the entry or its date is missing, its
     * rate is outside 0 to 100, its success count is negative, or its total is zero or less. The x
     * index is the list position plus one, so skipped days leave gaps.
     */
    private void saveBtChart(List<BtHiViewInfo.BtChartInfo> infos, Map<String,
        List<BtHiViewInfo.BtSubChartInfo>> subInfo) {
        if (NullUtil.isNull(infos)) {
            return;
        }
        DdtChartOther chartOther = new DdtChartOther("ItemParent");
        chartOther.setCommonData("", mContext.getString(R.string.bt_chart_tital),
            mContext.getString(R.string.date), "%", "");
        DdtChartOther.ChartItem barChart = getChartItem(mContext.getString(R.string.bt_chart_tital));
        int size = infos.size();
        // The pattern has no required integer digit. For example, 87.5 prints as "87.50" and 0.5
        // as ".50".
        DecimalFormat decimalFormat = new DecimalFormat(".00");
        for (int i = 0; i < size; i++) {
            BtHiViewInfo.BtChartInfo info = infos.get(i);
            if (NullUtil.isNull(info)) {
                continue;
            }
            String date = info.getDate();
            if (NullUtil.isNull(date)) {
                continue;
            }
            double succRate = info.getConnectSuccRate();
            int succTimes = info.getConnectSuccTimes();
            int totalTimes = info.getConnectTotalTimes();
            boolean error = (succRate < 0) || (succRate > 100.0)
                || (succTimes < 0) || (totalTimes <= 0);
            if (error) {
                continue;
            }
            int index = i + 1;
            chartOther.addCommonxLabel(index, date);
            DdtChartOther.ChartItem subItem = new DdtChartOther.ChartItem();
            String recordInfo = mContext.getString(R.string.wifi_connect_times, totalTimes) +
                mContext.getString(R.string.wifi_connect_succ_times, succTimes);
            subItem.setData("id", date).setData("data", recordInfo);
            chartOther.addInfoList(subItem);
            // A day that has failure details gets a sub-chart, and its bar carries 2; days without
            // a produced sub-chart carry 0.
            if (!NullUtil.isNull(subInfo) && subInfo.containsKey(date)) {
                // 此天连接异常
                int hasSubInfo = 0;
                DdtChartOther subChart = getSubInfoChart(date, subInfo.get(date)).orElse(null);
                if (!NullUtil.isNull(subChart)) {
                    hasSubInfo = 2;
                    chartOther.addSubChart(subChart);
                }
                barChart.addItemData(index, date, hasSubInfo, decimalFormat.format(succRate));
            } else {
                barChart.addItemData(index, date, 0, decimalFormat.format(succRate));
            }
        }
        // The chart is saved only if at least one day passed the checks.
        if (barChart.hasData()) {
            chartOther.addItemDataList(barChart);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addChart(module, chartOther);
        }
    }

    /**
     * Builds a per-device failure breakdown for one day as four stacked series: timeout, user,
     * device and other. Series indexes 0 to 3 are passed with each value. Devices are labelled by
     * list position with the masked name, so the third entry becomes the mask label followed by 3.
     * Entries without a name or with a negative count are skipped. The result is empty only when
     * NullUtil treats the list as null; otherwise a chart is returned even if every entry was
     * skipped.
     */
    private Optional<DdtChartOther> getSubInfoChart(String parentDate,
        List<BtHiViewInfo.BtSubChartInfo> infos) {
        if (NullUtil.isNull(infos)) {
            return Optional.empty();
        }
        DdtChartOther composChart = new DdtChartOther("ItemChild");
        composChart.setCommonData(parentDate, mContext.getString(R.string.bt_fail_title) + "(" +
            parentDate + ")", "", mContext.getString(R.string.times), "");
        DdtChartOther.ChartItem connTimesOut = getComposeChartItem(mContext.getString(R.string.bt_error_time_out));
        DdtChartOther.ChartItem connUserRej = getComposeChartItem(mContext.getString(R.string.bt_error_user));
        DdtChartOther.ChartItem connDevRej = getComposeChartItem(mContext.getString(R.string.bt_error_dev));
        DdtChartOther.ChartItem connOtherRej = getComposeChartItem(mContext.getString(R.string.bt_error_other));
        int size = infos.size();
        for (int i = 0; i < size; i++) {
            BtHiViewInfo.BtSubChartInfo subInfo = infos.get(i);
            if (NullUtil.isNull(subInfo)) {
                continue;
            }
            if (NullUtil.isNull(subInfo.getDeviceName())) {
                continue;
            }
            String name = mMaskBtName + " " + (i + 1);
            int timeOut = subInfo.getTimeOutErrNum();
            int dev = subInfo.getDeviceErrNum();
            int user = subInfo.getUserErrNum();
            int other = subInfo.getOtherErrNum();
            boolean illegalData = (timeOut < 0) || (dev < 0) || (user < 0) || (other < 0);
            if (illegalData) {
                continue;
            }
            int rank = i + 1;
            composChart.addCommonxLabel(rank, name);
            connTimesOut.addItemData(rank, name, 0, "" + timeOut);
            connUserRej.addItemData(rank, name, 1, "" + user);
            connDevRej.addItemData(rank, name, 2, "" + dev);
            connOtherRej.addItemData(rank, name, 3, "" + other);
            DdtChartOther.ChartItem subItem = new DdtChartOther.ChartItem();
            String recordInfo = mContext.getString(R.string.bt_time_out_times, timeOut) +
                mContext.getString(R.string.bt_user_times, user)
                + mContext.getString(R.string.bt_device_times, dev) +
                mContext.getString(R.string.bt_other_times, other);
            subItem.setData("id", name).setData("data", recordInfo);
            composChart.addInfoList(subItem);
        }
        composChart.addItemDataList(connTimesOut);
        composChart.addItemDataList(connUserRej);
        composChart.addItemDataList(connDevRej);
        composChart.addItemDataList(connOtherRej);
        return Optional.ofNullable(composChart);
    }

    /**
     * Plain bar series used for the daily success-rate chart; it differs from getComposeChartItem
     * only in its type value.
     */
    private DdtChartOther.ChartItem getChartItem(String connType) {
        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        chartItem.setData("legend", connType).setData("type", "bar_chart")
            .setData("tips", "true");
        return chartItem;
    }

    private DdtChartOther.ChartItem getComposeChartItem(String connType) {
        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        chartItem.setData("legend", connType).setData("type", "compose_bar_chart")
            .setData("tips", "true");
        return chartItem;
    }
}
