/*
 * Runs a Wi-Fi check on an Android device, driven by Wi-Fi system broadcasts and by a Handler on
 * its own HandlerThread, and stores the outcome plus history-based advice and charts through
 * DetectResultSaverFactory. Callers run initTestWifi and then startTestWifi; for detect flags 0, 1
 * and 2 this starts the looper and posts an init check that turns Wi-Fi on or starts a scan, and
 * arms timeouts. Scan, state and network broadcasts then advance wifiTestResult. Modes 0 and 1 end
 * once a scan returns any network, while mode 2 looks for a target SSID, connects to it and may
 * run a speed test on a separate thread. Every ending path, each timeout included, goes through
 * setTestStatus(0), which acts once: it cancels timeouts, unregisters the receiver, saves results,
 * stops the looper and notifies the listener two seconds later.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BadParcelableException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.wifi.WifiUtil;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.WifiHiViewInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.WifiHiViewInfo.ConnectSuccChartInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.WifiHiViewInfo.InternetChartInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.WifiHiViewInfo.InterruptedChartInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.provide.HistoryProvide;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DdtChartOther.ChartItem;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SystemOriginalState;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Function: Test Wifi Connection.<br>
 */
public class WifiDetection {
    private static final String TAG = "WifiDetection";

    /** Constance value: 0. */
    private static final int EVENT_WIFI_INIT_CHECK = 0;

    /** Constance value: 1. */
    private static final int EVENT_WIFI_OPEN_CHECK = 1;

    /** Constance value: 2. */
    private static final int EVENT_WIFI_CONNECTED_CHECK = 2;

    /** Constance value: 3. */
    private static final int EVENT_WIFI_SPEED_CHECK = 3;

    /** Constance value: 4. */
    private static final int EVENT_WIFI_SPEED_RESULT_CHECK = 4;

    /** Constance value: 5. */
    private static final int EVENT_WIFI_OPEN_SCAN_TEST_TIMEOUT = 5;

    /** Constance value: 6. */
    private static final int EVENT_WIFI_CONNECT_TEST_TIMEOUT = 6;

    /** Constance value: 7. */
    private static final int EVENT_WIFI_SPEED_TEST_TIMEOUT = 7;

    /** Constance value: 8. */
    private static final int EVENT_WIFI_OPEN_TEST_TIMEOUT = 8;

    /** CONSTANCE VALUE: 0. */
    private static final int WIFI_SPEED_TEST_FAIL = 0;

    /** CONSTANCE VALUE: 1. */
    private static final int WIFI_SPEED_TEST_SUCC = 1;

    /**
     * Multiplied as 10 * 5 * 10 in startDdtTest, this gives the 500 ms delay before
     * EVENT_WIFI_INIT_CHECK runs.
     */
    private static final int LOOP_TIME_INIT = 5;

    /** Constance value: -1. */
    private static final int SAVE_TEST_RESULT_FAIL = -1;

    /** Constance value: 0. */
    private static final int SAVE_TEST_RESULT_DEFAULT = 0;

    /**
     * Any SSID's first-seen scan level at or above -70 makes doCurrentRssiDetect return valid at
     * once, whatever the other levels are.
     */
    private static final int RSSI_VALID_THRESHOLD = -70;

    /**
     * Compared with the truncated integer average of the recorded scan levels; an average below
     * -80 means the live signal counts as invalid.
     */
    private static final int RSSI_INVALID_THRESHOLD = -80;

    /**
     * isWeakSignal treats a WifiAdmin signal level at or below this value as weak, and the speed
     * test is then skipped.
     */
    private static final int WEAK_SIGNAL_THRESHOLD = -75;

    /**
     * Initial capacity for the lists and maps below; it is not a limit on their size.
     */
    private static final int DEFAULT_SIZE = 10;

    /**
     * Reference lines for the connect success chart: 70 is passed as the "commonly" line and 40 as
     * the "serious" line.
     */
    private static final String STRING_WIFI_CONNECT_SUCC_SERIOUS = "40";

    private static final String STRING_WIFI_CONNECT_SUCC_COMMONLY = "70";

    /**
     * Reference lines for the disconnect rate chart: 15 is the "commonly" line and 40 the
     * "serious" line.
     */
    private static final String STRING_WIFI_DISCONNECT_SERIOUS = "40";

    private static final String STRING_WIFI_DISCONNECT_COMMONLY = "15";

    /**
     * Reference lines for the not-online chart: 100 is the "commonly" line and 250 the "serious"
     * line, matching the 250.0 fail-rate check in doCheckEnvironment.
     */
    private static final String STRING_WIFI_NOT_ONLINE_COMMONLY = "100";

    private static final String STRING_WIFI_NOT_ONLINE_SERIOUS = "250";

    /**
     * Resource name resolved through Utils.getString in initTestWifi; the resulting text becomes
     * the prefix of masked SSID labels.
     */
    private static final String MASK_WIFI_ID = "auto_initial_wifi";

    private static final String MASK_WIFI_ID_O = "auto_initial_wifi_o";

    /**
     * Substring searched for in scanned SSIDs and in the connected SSID; when no speed-test SSID
     * and key are usable, ssidMatchCheck connects to this SSID with an empty key.
     */
    private static final String NFF_TEST_SSID = "nff_test";

    /**
     * getMaskName returns any SSID containing this text unchanged instead of giving it a numbered
     * label.
     */
    private static final String UNKNOWN_SSID = "unknown ssid";

    /**
     * Upper bound for percentage values; the success and interrupted rates must lie in 0..100, or
     * the history is rejected or the chart entry is skipped.
     */
    private static final int MAX_CONNECT_SUCC_RATE = 100;

    private static final String STRING_EMPTY = "";

    private static final String PERCENT_SIGN = "%";

    /** Constance value: 0. */
    private static final int RSSI_LEVEL_VALID = 0;

    /** Constance value: -1. */
    private static final int RSSI_LEVEL_INVALID = -1;

    /**
     * X-axis label passed to setCommonData for all three charts.
     */
    private static final String STRING_SSID = "SSID";

    private final Context mContext;

    /**
     * Fetched in the constructor only so that a null manager is logged; initTestWifi asks the
     * context again for its own feature check.
     */
    private PackageManager mPackageManager;

    /**
     * Built in initTestWifi, so initTestWifi must run before the receiver is registered from
     * startTestWifi or from the init check.
     */
    private IntentFilter mWifiFilter;

    /**
     * Wraps the Wi-Fi calls (scan, open, connect, SSID and signal level); initTestWifi replaces it
     * with a new instance once FEATURE_WIFI is confirmed.
     */
    private WifiAdmin mWifiAdmin;

    /**
     * Receives onTestComplete from the Timer thread two seconds after the test ends.
     */
    private TaskListenerInterface mListener;

    /**
     * Created in initTestWifi; a Java Thread can be started only once, so mIsWifiSpeedChecking
     * keeps the speed check from being posted twice.
     */
    private Thread wifiSpeedTestThread;

    /**
     * Filled only in mode 2 by updateWifiSpeedTestConfig; it holds the "ssid" and "key" entries
     * and is passed whole to WifiSpeedTest.speedTest.
     */
    private Map<String, String> apInfoMap = null;

    /**
     * Target SSID for mode 2, matched as a substring against scan results and the connected SSID.
     */
    private String mSpeedTestWifiSsid = null;

    private String mSpeedTestWifiKey = null;

    /**
     * Distinct SSIDs seen across all scans of the current run; cleared when the init check runs.
     */
    private List<String> wifiPotList = new ArrayList<>(DEFAULT_SIZE);

    /**
     * Elapsed-realtime timestamp taken when the init check is posted; ssidMatchCheck uses it to
     * place the connect timeout 30 s after this point.
     */
    private long mStartTimeInitCheck = 0;

    private boolean mHasWifiSystemFeature = false;

    private boolean mTestWifiOpenResult = false;

    /**
     * Set once a scan returns at least one network or a connected network broadcast arrives;
     * getWifiTestResult reports a pass whenever this is true.
     */
    private boolean mTestWifiScanResult = false;

    private boolean mTestWifiResult = false;

    /**
     * Guards the one-time posting of EVENT_WIFI_SPEED_CHECK, since the speed test thread cannot be
     * started twice.
     */
    private boolean mIsWifiSpeedChecking = false;

    private boolean mIsSpeedTestSsidMatched = false;

    private boolean mIsNffTestSsidMatched = false;

    /**
     * True only after initTestWifi has confirmed FEATURE_WIFI; without it startDdtTest ends at
     * once with NOT_FOUND, and stopWifiTest skips the unregister call.
     */
    private boolean mIsWifiDetected = false;

    /**
     * Once true, scan-results broadcasts stop calling ssidMatchCheck; it is set when a connection
     * attempt starts, when a target SSID is connected, and when the test stops.
     */
    private boolean mIsScanResultMatched = false;

    /**
     * Once true, network-connected broadcasts no longer post EVENT_WIFI_CONNECTED_CHECK.
     */
    private boolean mIsTargetApConnected = false;

    /**
     * Whether Wi-Fi was already on when initTestWifi ran.
     */
    private boolean mOriginWifiOpened = false;

    private WirelessStatus mWifiStatus = WirelessStatus.NOT_FOUND;

    /**
     * Maps each real SSID to its masked label, so the same network gets the same label in every
     * chart and advice entry of a run.
     */
    private Map<String, String> mMaskMap = new HashMap<>(DEFAULT_SIZE);

    /**
     * Null before startLooper and again after stopLooper; the speed test thread and sendMessage
     * check it to know whether the test is still running.
     */
    private ClientHandler mClientHandler = null;

    private HandlerThread mHandlerThread = null;

    /**
     * Parallel to wifiPotList: the scan level of each SSID at its first sighting, read by
     * doCurrentRssiDetect.
     */
    private List<Integer> wifiPotRssiRecordList = new ArrayList<>(DEFAULT_SIZE);

    /**
     * Wi-Fi state read from SystemOriginalState in initTestWifi and written back by finishTestWifi
     * in modes 0 and 2.
     */
    private boolean mOriginalState;

    /**
     * Furthest stage the test has reached; saveTestResult turns it into the saved item result, and
     * a timeout freezes whatever value it holds.
     */
    private WirelessStatus wifiTestResult = WirelessStatus.NOT_FOUND;

    // 1 while the test is running, 0 once it is done
    private int wifiTestStatus = 1;

    /**
     * Count of distinct SSIDs across the run, saved as extra description for the scan-success
     * advice.
     */
    private int findWifiCount = 0;

    /**
     * Test mode: 0, 1 and 2 use the handler-driven flow, only 2 connects to a target and
     * speed-tests it, and the value also decides which results and history checks are saved.
     */
    private int mDetectFlag;

    /**
     * Label prefix taken from a string resource; getMaskName appends a space and a running number.
     */
    private String mMaskWifi;

    /**
     * Next number for a masked SSID label; reset to 1 by initTestWifi, so numbering restarts on
     * each run.
     */
    private int mIndex;

    /**
     * WiFi test.
     *
     * @param context Context
     * @param ddtInterface ddtInterface
     */
    public WifiDetection(Context context, int ddtInterface) {
        // A WifiAdmin is built here even when the context is null; initTestWifi builds a fresh one
        // after FEATURE_WIFI is confirmed.
        if (mWifiAdmin == null) {
            mWifiAdmin = new WifiAdmin(context);
        }
        mContext = context;
        if (mContext != null) {
            mPackageManager = mContext.getPackageManager();
        }
        if (mPackageManager == null) {
            Log.e(TAG, "ERROR CODE : INSTRUMENTS_PACKAGEMANAGER_NULL");
        }
        // The flag is fixed for the lifetime of the instance, and each later step branches on it.
        mDetectFlag = ddtInterface;
        Log.i(TAG, "mDetectFlag:" + mDetectFlag);
    }

    /**
     * Handles NETWORK_STATE_CHANGED: a connected network marks the open and scan stages passed and
     * may trigger the mode 2 connected check; otherwise a new scan keeps scan-result broadcasts
     * coming so SSID matching can retry.
     */
    private void doNetworkStateChangeAction(Intent intent) {
        try {
            // A malformed parcel can throw BadParcelableException while the extra is read; the
            // catch below turns that into a logged no-op.
            Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            if ((parcelableExtra == null) || !(parcelableExtra instanceof NetworkInfo)) {
                return;
            }
            NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;

            Log.i(TAG, "### WIFI NETWORK_STATE_CHANGED  ### " + networkInfo.getState().toString());
            if (networkInfo.isConnected()) {
                mTestWifiOpenResult = true;
                mTestWifiScanResult = true;
                sendMessage();
            } else {
                mWifiAdmin.startScan();
                Log.i(TAG, "getWifiInfo: start new scan");
            }
        } catch (BadParcelableException | ClassCastException ex) {
            Log.e(TAG, "TypeCastException...");
        }
    }

    /**
     * Acts only in mode 2, while the handler is alive and no target is connected yet; it records
     * CONNECT_SUCC before the connected SSID has been checked.
     */
    private void sendMessage() throws ClassCastException {
        if ((mDetectFlag == 2) && (mClientHandler != null)
                && !mIsTargetApConnected) {
            wifiTestResult = WirelessStatus.CONNECT_SUCC;
            String ssid = mWifiAdmin.getSsid();

            getWifiOption(ssid);
        }
    }

    /**
     * Posts the connected check only when NullUtil does not report the SSID as null;
     * doEventWifiConnectedCheck then decides whether the SSID is one of the targets.
     */
    private void getWifiOption(String ssid) {
        if (!NullUtil.isNull(ssid)) {
            mClientHandler.sendEmptyMessage(EVENT_WIFI_CONNECTED_CHECK);
            Log.i(TAG, "wifi connected goto check is match targer SSID ...");
        }
    }

    /**
     * InitTestWifi.
     */
    public void initTestWifi() {
        // Must run before startTestWifi: it records the Wi-Fi state to restore, builds the intent
        // filter, resets label numbering and creates the speed test thread.
        mOriginalState = SystemOriginalState.getWifiState(mContext);
        mWifiFilter = new IntentFilter();
        mWifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mWifiFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mWifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mIndex = 1;
        mMaskMap.clear();

        // Any early return below leaves mIsWifiDetected false, so startDdtTest later saves
        // NOT_FOUND instead of running the test.
        if (mContext == null) {
            Log.e(TAG, "mContext is null");
            return;
        }
        mMaskWifi = mContext.getResources().getString(Utils.getString(MASK_WIFI_ID));
        mOriginWifiOpened = mWifiAdmin.isEnable();

        PackageManager packageManager = mContext.getPackageManager();
        if (packageManager == null) {
            Log.e(TAG, "ERROR CODE : INSTRUMENTS_PACKAGEMANAGER_NULL");
            return;
        }
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI)) {
            Log.e(TAG, "don't has PackageManager.FEATURE_WIFI");
            return;
        }

        mIsWifiDetected = true;
        mWifiAdmin = new WifiAdmin(mContext);

        // The thread blocks on WifiSpeedTest.speedTest and then returns its boolean to the handler
        // as arg1 of EVENT_WIFI_SPEED_RESULT_CHECK, so the result is handled on the looper thread.
        wifiSpeedTestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "enter wifiSpeedTestThread ");

                boolean testSuccess = WifiSpeedTest.getInstance().speedTest(mContext, apInfoMap);
                Log.i(TAG, "enter wifiSpeedTestThread: " + testSuccess);
                // A null handler means the looper was already stopped; setTestStatus(0) then
                // returns at once, because the status is already 0.
                if (null == mClientHandler) {
                    Log.i(TAG, "mClientHandler is null , test down");
                    wifiTestResult = WirelessStatus.CONNECT_SUCC;
                    setTestStatus(0);
                } else {
                    Message message = Message.obtain(mClientHandler,
                            EVENT_WIFI_SPEED_RESULT_CHECK);
                    message.arg1 = testSuccess ? WIFI_SPEED_TEST_SUCC : WIFI_SPEED_TEST_FAIL;
                    // The message targets mClientHandler, which may have been nulled by
                    // stopLooper; its queue then belongs to a looper that has quit.
                    mClientHandler.sendMessageDelayed(message, 10);
                }
            }
        });
    }

    /**
     * Start test WiFi.
     *
     * @param listener listener
     */
    public void startTestWifi(TaskListenerInterface listener) {
        // Modes 0, 1 and 2 take the handler-driven path and do not reach the lines below.
        if (2 == mDetectFlag || 1 == mDetectFlag || 0 == mDetectFlag) {
            startDdtTest(listener);
            return;
        }

        // Other flag values register the receiver guarded by a broadcast permission, only when
        // mHasWifiSystemFeature is true, and start no looper.
        mListener = listener;
        Log.i(TAG, "Start to test Wifi");
        Log.i(TAG, "current state of Wifi: " + mWifiAdmin.checkState());

        if (!mHasWifiSystemFeature) {
            Log.e(TAG, "This device has no Wifi systemFeature.");
            mWifiStatus = WirelessStatus.NOT_FOUND;
        } else {
            Log.i(TAG, "Register mWifiReceiver!");
            mContext.registerReceiver(mWifiReceiver, mWifiFilter,
                    "com.hihonor.hwdetectrepair.BROADCAST_ACCESS", null);
        }
    }

    /**
     * Logs the Wi-Fi state from a state-changed broadcast; only WIFI_STATE_ENABLED changes state,
     * by setting mTestWifiOpenResult.
     */
    private void printWiFiState(int wifiState) {
        switch (wifiState) {
            case WifiManager.WIFI_STATE_ENABLING:
                Log.i(TAG, "WIFI_STATE_ENABLING###");
                break;
            case WifiManager.WIFI_STATE_DISABLING:
                Log.i(TAG, "WIFI_STATE_DISABLING###");
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                mTestWifiOpenResult = true;
                Log.i(TAG, "WIFI_STATE_ENABLED###");
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                Log.i(TAG, "WIFI_STATE_DISABLED ###");
                break;
            default:
                break;

        }
    }

    /**
     * Wifi Signal Strength is weak.
     *
     * @return wifi signal
     */
    private boolean isWeakSignal() {
        // Example: a level of -80 is at or below -75 and returns true, so doEventWifiSpeedCheck
        // ends the test without a speed test; -60 returns false.
        int rssi = mWifiAdmin.getSignalLevel();
        Log.e(TAG, "current RSSI : " + rssi);
        if (rssi <= WEAK_SIGNAL_THRESHOLD) {
            Log.e(TAG, "current RSSI isWeakSignal need bypass the speed test");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get WiFi test result.
     *
     * @return test result
     */
    public boolean getWifiTestResult() {
        // Computed fresh on each call; a scan that returned networks is enough to pass, so in mode
        // 2 a later WIFI_SPEED_TEST_FAIL still yields true when scans saw any network.
        Log.i(TAG, "Get WifiTestResult");
        Log.i(TAG, "The mTestWifiOpenResult: " + mTestWifiOpenResult
                + ";The mTestWifiScanResult: " + mTestWifiScanResult);
        if (mTestWifiScanResult || wifiTestResult.equals(WirelessStatus.CONNECT_SUCC)) {
            mTestWifiResult = true;
        } else {
            mTestWifiResult = false;
        }
        return mTestWifiResult;
    }

    public WirelessStatus getWifiStatus() {
        return mWifiStatus;
    }

    /**
     * End wifiTest.
     *
     * @param context context
     */
    public void finishTestWifi(Context context) {
        // Safe to call after the test has already ended, because setTestStatus(0) does nothing
        // when the status is already 0.
        Log.i(TAG, "Finish the wifiTest");

        // Mode 2 always restores the Wi-Fi state recorded by initTestWifi, mode 0 only when
        // WifiUtil reports no QR-code Wi-Fi use, and mode 1 leaves Wi-Fi as it is.
        if (2 == mDetectFlag
                || ((0 == mDetectFlag)
                && !WifiUtil.getInstance().isQrCodeUsingWifi())) {
            Log.i(TAG, "restore original Wifi state:" + mOriginalState);
            SystemOriginalState.setWifiState(context, mOriginalState);
        }
        setTestStatus(0);
    }

    /**
     * Broadcast receiver of wifi.
     */
    private BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        // Registered in the init check without a scheduler, so it runs on the main thread while
        // ClientHandler runs on its HandlerThread; both read and write the same fields.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "receive broadcast ");

            if (intent == null) {
                Log.i(TAG, "intent is null");
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                Log.i(TAG, "action is null");
                return;
            }

            // Scan results are ignored once mIsScanResultMatched is set, so a connection attempt
            // in progress is not restarted by later scans.
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                Log.i(TAG, "### WIFI SCAN_RESULTS_AVAILABLE_ACTION ###");
                if (!mIsScanResultMatched) {
                    mClientHandler.ssidMatchCheck();
                }
            } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                Log.i(TAG, "### WIFI_STATE_CHANGED_ACTION ###");
                // A missing extra defaults to WIFI_STATE_DISABLED, which falls through to logging
                // only.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_DISABLED);

                // An enabled report moves the stage to OPEN_SUCC or beyond and cancels the pending
                // 10 s open timeout, so that timeout cannot end the test; setWifiOpenTestResult
                // also starts the scan whose results arrive as the next broadcast.
                if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    Log.i(TAG, "received wifi started broardcast...");
                    mClientHandler.setWifiOpenTestResult(wifiState);
                    if (mClientHandler != null
                            && mClientHandler.hasMessages(EVENT_WIFI_OPEN_TEST_TIMEOUT)) {
                        mClientHandler.removeMessages(EVENT_WIFI_OPEN_TEST_TIMEOUT);
                    }
                }
                printWiFiState(wifiState);
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                doNetworkStateChangeAction(intent);
            } else {
                Log.i(TAG, "do not deal with this action");
            }
        }
    };

    /**
     * Wifi status.
     */
    private enum WirelessStatus {
        /**
         * NOT_FOUND.
         */
        NOT_FOUND,
        /**
         * OPEN_FAIL.
         */
        OPEN_FAIL,
        /**
         * OPEN_SUCC.
         */
        OPEN_SUCC,
        /**
         * SCAN_HOTSPOT_FAIL.
         */
        SCAN_HOTSPOT_FAIL,
        /**
         * SCAN_HOTSPOT_SUCC.
         */
        SCAN_HOTSPOT_SUCC,
        /**
         * CONNECT_FAIL.
         */
        CONNECT_FAIL,
        /**
         * CONNECT_SUCC.
         */
        CONNECT_SUCC,
        /**
         * WIFI_SPEED_TEST_FAIL.
         */
        WIFI_SPEED_TEST_FAIL,
        /**
         * WIFI_SPEED_TEST_SUCC.
         */
        WIFI_SPEED_TEST_SUCC
    }

    /**
     * Define Client Handler for wifi test.
     */
    protected class ClientHandler extends Handler {
        /**
         * Constructor.
         *
         * @param looper looper
         */
        public ClientHandler(Looper looper) {
            super(looper);
        }

        /**
         * Sets OPEN_SUCC, or CONNECT_SUCC when a target is already matched or connected, then
         * starts a scan so that a SCAN_RESULTS broadcast follows.
         */
        private void setWifiOpenTestResult(int wifiState) {
            Log.d(TAG, "setWifiOpenTestResult: " + wifiState);
            wifiTestResult = WirelessStatus.OPEN_SUCC;
            if (mIsTargetApConnected || mIsScanResultMatched) {
                wifiTestResult = WirelessStatus.CONNECT_SUCC;
            }
            mWifiAdmin.startScan();
        }

        /**
         * If an earlier scan found a target SSID, this either ends the test as already connected
         * or starts a connection and replaces the scan timeout with a connect timeout; otherwise
         * getWifiInfo reads the current scan.
         */
        private void ssidMatchCheck() {
            Log.i(TAG, "enter ssidMatchCheck ... ");
            if (mIsNffTestSsidMatched || mIsSpeedTestSsidMatched) {
                if (mWifiAdmin.isWifiConnected()) {
                    wifiTestResult = WirelessStatus.CONNECT_SUCC;
                    setTestStatus(0);
                    return;
                }

                // The speed-test AP is used only when its SSID and key are both present; otherwise
                // the nff_test network is joined with an empty key.
                if (mIsSpeedTestSsidMatched && !NullUtil.isNull(mSpeedTestWifiSsid)
                        && !NullUtil.isNull(mSpeedTestWifiKey)) {
                    mWifiAdmin.connectWifiSSID(mSpeedTestWifiSsid, mSpeedTestWifiKey);
                } else {
                    mWifiAdmin.connectWifiSSID(NFF_TEST_SSID, "");
                }
                mClientHandler.removeMessages(EVENT_WIFI_OPEN_SCAN_TEST_TIMEOUT);
                // The delay works out to 30 s after mStartTimeInitCheck: matched 6000 ms in,
                // loopDelay is 9000 and the timeout fires 24000 ms later; matched 20000 ms in,
                // loopDelay is -5000 and it fires after 10000 ms.
                long loopDelay = 15000L
                        - (SystemClock.elapsedRealtime() - mStartTimeInitCheck);
                loopDelay = ((loopDelay > 15000L))
                        ? 0 : loopDelay;
                mClientHandler.sendEmptyMessageDelayed(EVENT_WIFI_CONNECT_TEST_TIMEOUT,
                        15000L + loopDelay);

                Log.i(TAG, "start connect target ap");
                // Set after the connect call so that later scan-result broadcasts skip this
                // method; the connected broadcast then drives the next step.
                mIsScanResultMatched = true;
            } else {
                getWifiInfo();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the HandlerThread looper; each case either advances the flow or ends the
            // test through setTestStatus(0).
            switch (msg.what) {
                case EVENT_WIFI_INIT_CHECK:
                    // Clearing the SSID and level records here makes each run count networks from
                    // scratch.
                    wifiPotList.clear();
                    wifiPotRssiRecordList.clear();
                    mContext.registerReceiver(mWifiReceiver, mWifiFilter);

                    // With Wi-Fi already on, a scan starts at once; otherwise opening is deferred
                    // 500 ms to EVENT_WIFI_OPEN_CHECK.
                    if (mWifiAdmin.isEnable()) {
                        Log.i(TAG, "wifi is enabled ... trigger new scan");
                        mWifiAdmin.startScan();
                    } else {
                        Log.i(TAG, "wifi is close, will open wifi...");
                        if (mClientHandler != null) {
                            mClientHandler.sendEmptyMessageDelayed(EVENT_WIFI_OPEN_CHECK, 500);
                        }
                    }
                    Log.i(TAG, "start wifi open and scan action");
                    // start 15s timer for scan
                    if (mClientHandler != null) {
                        // This 15 s window covers both opening and scanning; only ssidMatchCheck
                        // or a speed-test SSID match removes it before it ends the test.
                        mClientHandler.sendEmptyMessageDelayed(EVENT_WIFI_OPEN_SCAN_TEST_TIMEOUT,
                                15000L);
                    }
                    break;
                case EVENT_WIFI_OPEN_CHECK:
                    // OPEN_FAIL is provisional: setWifiOpenTestResult overwrites it when the
                    // enabled broadcast arrives, so it is saved only if the open timeout fires
                    // first.
                    wifiTestResult = WirelessStatus.OPEN_FAIL;
                    mWifiAdmin.openWifi();
                    Log.i(TAG, "check over EVENT_WIFI_OPEN_CHECK");
                    // start 10s timer for open check, if receive brocast ,should remove this msg
                    if (mClientHandler != null) {
                        mClientHandler.sendEmptyMessageDelayed(EVENT_WIFI_OPEN_TEST_TIMEOUT,
                                10000L);
                    }
                    break;
                case EVENT_WIFI_CONNECTED_CHECK:
                    doEventWifiConnectedCheck();
                    break;
                case EVENT_WIFI_SPEED_CHECK:
                    doEventWifiSpeedCheck();
                    break;
                case EVENT_WIFI_SPEED_RESULT_CHECK:
                    Log.i(TAG, "wifi abnormal disconnect : msg.arg1 = " + msg.arg1);
                    setWifiSpeedTestResult(msg.arg1);
                    break;
                // Every timeout ends the test with whatever wifiTestResult holds at that moment,
                // for example OPEN_FAIL when the open timeout fires before Wi-Fi reports enabled.
                case EVENT_WIFI_OPEN_SCAN_TEST_TIMEOUT:
                case EVENT_WIFI_CONNECT_TEST_TIMEOUT:
                case EVENT_WIFI_SPEED_TEST_TIMEOUT:
                case EVENT_WIFI_OPEN_TEST_TIMEOUT:
                    Log.d(TAG, "EVENT TEST TIMEOUT is: " + msg.what
                            + " ;(5@15s/6@10s/7@25s) goto TEST_DONE");
                    setTestStatus(0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Records CONNECT_SUCC and checks the connected SSID: nff_test ends the test, the speed-test
     * SSID leads to a speed test (or ends it during a final test), and any other SSID changes no
     * flags and leaves the timeouts running.
     */
    private void doEventWifiConnectedCheck() {
        Log.i(TAG, "check EVENT_WIFI_CONNECTED_CHECK:");
        wifiTestResult = WirelessStatus.CONNECT_SUCC;

        String ssid = mWifiAdmin.getSsid();
        if (!NullUtil.isNull(ssid) && ssid.contains(NFF_TEST_SSID)) {
            Log.i(TAG, "nff test ssid matched");
            mIsScanResultMatched = true;
            mIsTargetApConnected = true;
            setTestStatus(0);
        } else if (!NullUtil.isNull(ssid) && !NullUtil.isNull(mSpeedTestWifiSsid)
                && ssid.contains(mSpeedTestWifiSsid)) {
            Log.i(TAG, "speed test ssid matched");
            // Both pending timeouts are cancelled here because the speed test arms its own 25 s
            // timeout.
            mClientHandler.removeMessages(EVENT_WIFI_OPEN_SCAN_TEST_TIMEOUT);
            mClientHandler.removeMessages(EVENT_WIFI_CONNECT_TEST_TIMEOUT);
            mIsScanResultMatched = true;
            mIsTargetApConnected = true;
            if (DetectHelper.isFinalTest()) {
                Log.v(TAG, "FinalTest test done");
                setTestStatus(0);
            } else {
                Log.i(TAG, "scan done wifi auto connected, then goto speed test");

                // Checking the guard means a repeated connected broadcast cannot post a second
                // speed check, which would start the same Thread twice.
                if (!mIsWifiSpeedChecking) {
                    mIsWifiSpeedChecking = true;
                    mClientHandler.sendEmptyMessageDelayed(EVENT_WIFI_SPEED_CHECK, 500);
                }
            }
        } else {
            Log.i(TAG, "wifi connected. but no match any ssid");
        }
    }

    /**
     * Ends the test when there is no thread, no AP info or a weak signal, with wifiTestResult
     * still CONNECT_SUCC from the connected check; otherwise arms a 25 s timeout and starts the
     * thread.
     */
    private void doEventWifiSpeedCheck() {
        if (null != wifiSpeedTestThread) {
            if (apInfoMap == null) {
                Log.d(TAG, "SpeedTest: apInfoMap is null; test stop");
                setTestStatus(0);
            } else if (isWeakSignal()) {
                Log.d(TAG, "current RSSI isWeakSignal; test stop");
                setTestStatus(0);
            } else {
                Log.i(TAG, "wifiSpeedTestThread will start ...");
                mClientHandler.sendEmptyMessageDelayed(EVENT_WIFI_SPEED_TEST_TIMEOUT,
                        25000L);
                Log.i(TAG, "timer3 25s start for connect doing speed test ...");
                wifiSpeedTestThread.start();
            }
        } else {
            Log.i(TAG, "wifiSpeedTestThread is null, goto test down");
            wifiTestResult = WirelessStatus.CONNECT_SUCC;
            setTestStatus(0);
        }
    }

    /**
     * Stops the looper first so no further handler messages run, then reports to the listener from
     * a Timer thread 2 s later using the current getWifiTestResult.
     */
    private void setTestOver(boolean flag) {
        stopLooper();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mListener.onTestComplete(getWifiTestResult());
            }
        }, 2 * 1000);
    }

    /**
     * arg1 equal to WIFI_SPEED_TEST_SUCC records success; any other value, including 0, records
     * WIFI_SPEED_TEST_FAIL.
     */
    private void setWifiSpeedTestResult(int testResult) {
        Log.i(TAG, "wifi speed test result is : " + testResult);
        if (testResult == WIFI_SPEED_TEST_SUCC) {
            wifiTestResult = WirelessStatus.WIFI_SPEED_TEST_SUCC;
            Log.i(TAG, "wifi speed test success");
        } else {
            wifiTestResult = WirelessStatus.WIFI_SPEED_TEST_FAIL;
            Log.i(TAG, "wifi speed test fail");
        }
        setTestStatus(0);
    }

    /**
     * Idempotent: the handler thread and ClientHandler are created only when none exists, so a
     * second call reuses the running looper.
     */
    private void startLooper() {
        if (null == mHandlerThread) {
            mHandlerThread = new HandlerThread("startDdtTest");
            mHandlerThread.start();
            mClientHandler = new ClientHandler(mHandlerThread.getLooper());
            Log.i(TAG, "startLooper");
        }
    }

    /**
     * HandlerThread.quit drops pending messages without running them, so queued timeouts never
     * fire after this; the nulled handler tells other threads the test is over.
     */
    private void stopLooper() {
        if (null != mHandlerThread) {
            mHandlerThread.quit();
            mClientHandler = null;
            mHandlerThread = null;
            Log.i(TAG, "stopLooper");
        }
    }

    /**
     * Loads the speed-test AP settings; if the map is null the SSID and key stay null, so only
     * nff_test can be matched and the speed check ends early.
     */
    private void updateWifiSpeedTestConfig() {
        WifiSpeedTest.initWifiApInfoForSpeedTest();
        apInfoMap = WifiSpeedTest.getApInfoMap();
        if (apInfoMap == null) {
            Log.d(TAG, "apInfoMap is null");
            return;
        }
        mSpeedTestWifiSsid = apInfoMap.get("ssid");
        mSpeedTestWifiKey = apInfoMap.get("key");
        if (!NullUtil.isNull(mSpeedTestWifiSsid)) {
            Log.e(TAG, "get apInfoMap is : wifiSSID= " + mSpeedTestWifiSsid);
        }
    }

    /**
     * Without a confirmed Wi-Fi feature the test ends at once and saves NOT_FOUND; otherwise the
     * looper starts and the init check is posted 500 ms later.
     */
    private void startDdtTest(TaskListenerInterface listener) {
        mListener = listener;
        if (!mIsWifiDetected) {
            wifiTestResult = WirelessStatus.NOT_FOUND;
            setTestStatus(0);
        } else {
            Log.i(TAG, "Register mWifiReceiver!111");
            startLooper();
            if (2 == mDetectFlag) {
                updateWifiSpeedTestConfig();
            }
            Log.i(TAG, "will send EVENT_WIFI_INIT_CHECK to mClientHandler");
            mClientHandler.sendEmptyMessageDelayed(EVENT_WIFI_INIT_CHECK,
                    10 * LOOP_TIME_INIT * 10);
            // Taken after posting, so the 30 s connect deadline in ssidMatchCheck is measured from
            // this point rather than from when the init check runs.
            mStartTimeInitCheck = SystemClock.elapsedRealtime();
            Log.i(TAG, "startTimeInitCheck :" + mStartTimeInitCheck);
        }
    }

    /**
     * Acts only on a change: the status starts at 1 and nothing here sets it back, so the stop,
     * save and notify sequence runs at most once per instance.
     */
    private void setTestStatus(int status) {
        if (wifiTestStatus == status) {
            return;
        }
        wifiTestStatus = status;

        switch (wifiTestStatus) {
            case 0:
                stopWifiTest();
                setTestOver(true);
                break;
            default:
                break;
        }
    }

    /**
     * Cancels all timeouts and sets both match flags so that late broadcasts trigger no more
     * matching or connected checks, then unregisters the receiver and saves the result.
     */
    private void stopWifiTest() {
        if (null != mClientHandler) {
            mClientHandler.removeMessages(EVENT_WIFI_OPEN_TEST_TIMEOUT);
            mClientHandler.removeMessages(EVENT_WIFI_OPEN_SCAN_TEST_TIMEOUT);
            mClientHandler.removeMessages(EVENT_WIFI_CONNECT_TEST_TIMEOUT);
            mClientHandler.removeMessages(EVENT_WIFI_SPEED_TEST_TIMEOUT);
        }
        Log.i(TAG, "stop wifi Test, mIsWifiDetected : " + mIsWifiDetected);
        mIsScanResultMatched = true;
        mIsTargetApConnected = true;

        if (mIsWifiDetected) {
            try {
                // Unregistering a receiver that was never registered throws
                // IllegalArgumentException, which is caught so saving still happens.
                mContext.unregisterReceiver(mWifiReceiver);
                Log.i(TAG, " unregisterReceiver mWifiReceiver");
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "IllegalArgumentException wifi unregisterReceiver fail");
            }
        }
        // Example: OPEN_FAIL returns -1, and in mode 0 the history check then decides the result;
        // in mode 2 a SCAN_HOTSPOT_FAIL also returns -1 but no history is consulted.
        int pos = saveTestResult();
        if (pos == SAVE_TEST_RESULT_FAIL) {
            Log.d(TAG, "saveTestResult fail");
            if (mDetectFlag == 0) {
                pos = doWifiHiviewHistory();
                // The history verdict replaces the item result only when the saver does not
                // already hold 1 and the history check itself did not return -1.
                if (DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).getResultOfTestItem("wifi") != 1
                        && pos != SAVE_TEST_RESULT_FAIL) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("wifi", pos);
                }
            }
        } else if (mDetectFlag != 0
                && (!DetectHelper.isFinalTest() || mDetectFlag == 1)) {
            pos = doWifiHiviewHistory();
            if (DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).getResultOfTestItem("wifi") != 1
                    && pos != SAVE_TEST_RESULT_FAIL) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("wifi", pos);
            }
        }
    }

    /**
     * Adds the masked connected SSID and the current signal level as extra description to the
     * connection advice.
     */
    private void getWifiConnInfo() {
        int rssi = mWifiAdmin.getSignalLevel();
        List<String> advice = new ArrayList<>(DEFAULT_SIZE);
        advice.add(getMaskName(mWifiAdmin.getSsid()));
        advice.add(rssi + "");
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("wifi",
                "830001014", "530001014", 0);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra("wifi",
                "830001014", advice, 0);
    }

    /**
     * Maps the final stage to the saved item result (0 for passing stages, 1 for failing ones, -1
     * for NOT_FOUND) and returns -1 when the stage counts as failed, which tells stopWifiTest to
     * consult the history in mode 0.
     */
    private int saveTestResult() {
        Log.i(TAG, "save wifi result:" + wifiTestResult.toString());

        switch (wifiTestResult) {
            // NOT_FOUND stores -1 as the item result but still returns the default 0.
            case NOT_FOUND:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                        "wifi", -1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId("wifi",
                        "830001010", 3);
                break;
            case OPEN_FAIL:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                        "wifi", 1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("wifi",
                        "830001001",
                        "530001001",
                        1);
                return SAVE_TEST_RESULT_FAIL;
            case OPEN_SUCC:
                doOpenSucc();
                break;
            case SCAN_HOTSPOT_FAIL:
                return doScanHotSpotFail();
            case SCAN_HOTSPOT_SUCC:
                doScanHotSpotSucc();
                break;
            case CONNECT_FAIL:
                return doWifiConnectFail();
            case CONNECT_SUCC:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                        "wifi", 0);
                getWifiConnInfo();
                break;
            case WIFI_SPEED_TEST_SUCC:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                        "wifi", 0);
                getWifiConnInfo();
                break;
            case WIFI_SPEED_TEST_FAIL:
                return doWifiSpeedTestFail();
            default:
                break;
        }

        return SAVE_TEST_RESULT_DEFAULT;
    }

    private void doOpenSucc() {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                "wifi", 0);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId("wifi",
                "830001011", 3);
    }

    /**
     * Only mode 2 records a scan failure; other modes save nothing here and return the default.
     */
    private int doScanHotSpotFail() {
        if (mDetectFlag == 2) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    "wifi", 1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("wifi",
                    "830001003",
                    "530001003",
                    1);
            return SAVE_TEST_RESULT_FAIL;
        }
        return SAVE_TEST_RESULT_DEFAULT;
    }

    /**
     * Stores a pass with the count of distinct SSIDs found as extra advice text.
     */
    private void doScanHotSpotSucc() {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                "wifi", 0);
        List<String> list = new ArrayList<>(DEFAULT_SIZE);
        list.add(findWifiCount + "");
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("wifi",
                "830001015",
                "530001015",
                0);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra("wifi",
                "830001015", list,
                0);

        if (!mTestWifiScanResult) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("wifi",
                    "830001016",
                    "530001016",
                    0);
        }
    }

    /**
     * As with scan failure, only mode 2 records the connect failure and returns -1.
     */
    private int doWifiConnectFail() {
        if (mDetectFlag == 2) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    "wifi", 1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("wifi",
                    "830001005",
                    "530001003",
                    1);
            return SAVE_TEST_RESULT_FAIL;
        }
        return SAVE_TEST_RESULT_DEFAULT;
    }

    /**
     * Only mode 2 records the speed test failure; other modes save nothing and return the default.
     */
    private int doWifiSpeedTestFail() {
        if (mDetectFlag == 2) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    "wifi", 1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("wifi",
                    "830001018",
                    "530001018",
                    1);
            return SAVE_TEST_RESULT_FAIL;
        }
        return SAVE_TEST_RESULT_DEFAULT;
    }

    /**
     * Reads the latest scan: null returns without a new scan, an empty list starts another scan,
     * and a non-empty list records each new SSID and sets the target-match flags before modes 0
     * and 1 end the test.
     */
    private void getWifiInfo() {
        List<ScanResult> scanResults;

        scanResults = mWifiAdmin.getScanResults();
        if (null == scanResults) {
            Log.i(TAG, "WIFI SCAN_RESULTS is NULL!");
            return;
        }

        if (scanResults.size() == 0) {
            Log.i(TAG, "WIFI SCAN_RESULTS size is 0");
            mWifiAdmin.startScan();
            return;
        }

        if (scanResults.size() > 0) {
            Log.i(TAG, "scanResult count: " + scanResults.size());
            wifiTestResult = WirelessStatus.SCAN_HOTSPOT_SUCC;
            mTestWifiScanResult = true;
            Log.i(TAG, "mTestWifiScanResult is true");
        }

        for (ScanResult result : scanResults) {
            // Deduplicates by SSID across scans: scans of A, B and then A, C give a count of 3 and
            // keep the level of each SSID's first sighting.
            if (!wifiPotList.contains(result.SSID)) {
                findWifiCount++;
                wifiPotList.add(result.SSID);
                wifiPotRssiRecordList.add(result.level);
            }
            // Substring match: a target of "lab" also matches a scanned "lab_5g".
            if (!NullUtil.isNull(mSpeedTestWifiSsid) && result.SSID.contains(mSpeedTestWifiSsid)) {
                mIsSpeedTestSsidMatched = true;
                Log.i(TAG, "find speedTestWifiSsid: " + mSpeedTestWifiSsid);
            }
            if (result.SSID.contains(NFF_TEST_SSID)) {
                mIsNffTestSsidMatched = true;
                Log.i(TAG, "find nff_test_SSID: " + NFF_TEST_SSID);
            }
        }

        // Mode 2 falls through to a new scan, so that the next scan-results broadcast runs
        // ssidMatchCheck with the match flags now set.
        if (mTestWifiScanResult) {
            if (1 == mDetectFlag
                    || 0 == mDetectFlag) {
                Log.i(TAG, "the current detect type is: " + mDetectFlag + " goto test down");
                setTestStatus(0);
                return;
            }
        }
        mWifiAdmin.startScan();
        Log.i(TAG, "getWifiInfo: start new scan");
    }

    /**
     * Judges the live signal from recorded first-sighting levels: any level of -70 or above is
     * valid at once, otherwise an integer average below -80 is invalid; an empty list is valid.
     */
    private int doCurrentRssiDetect() {
        int rssiValueAveLevel = 0;
        int size = wifiPotRssiRecordList.size();
        Log.d(TAG, "doCurrentRssiDetect size" + size);
        for (int i = 0; i < size; i++) {
            int rssiNum = wifiPotRssiRecordList.get(i);
            Log.i(TAG, "CurrentRssiAveLevel: " + rssiNum);
            if (rssiNum >= RSSI_VALID_THRESHOLD) {
                return RSSI_LEVEL_VALID;
            }
            rssiValueAveLevel += rssiNum;
        }

        if (size > 0) {
            // Example: levels -85, -72 and -90 sum to -247, and integer division gives -82, which
            // is below -80, so the result is RSSI_LEVEL_INVALID.
            int value = rssiValueAveLevel / size;
            Log.i(TAG, "getCurrentRssiAveLevel: rssiValueAveLevel/size: " + value);
            if (value < RSSI_INVALID_THRESHOLD) {
                return RSSI_LEVEL_INVALID;
            }
        }

        return RSSI_LEVEL_VALID;
    }

    /**
     * Loads history into WifiHiViewInfo with the argument 30, rejects out-of-range rates with -1,
     * then runs the hardware, soft and environment checks in order, and the first non-zero result
     * is returned.
     */
    private int doWifiHiviewHistory() {
        WifiHiViewInfo wifiHiviewInfo = new WifiHiViewInfo();
        HistoryProvide.setWifiHiviewInfo(mContext, 30,
                wifiHiviewInfo);

        if (NullUtil.isNull(wifiHiviewInfo) || !wifiHiviewInfo.isWifiInfoExist()) {
            Log.i(TAG, "wifiHiviewInfo null.");
            return SAVE_TEST_RESULT_FAIL;
        }
        double connectSuccRate = wifiHiviewInfo.getConnectSuccRate();
        if (connectSuccRate < 0 || connectSuccRate > MAX_CONNECT_SUCC_RATE) {
            Log.i(TAG, "connectSuccRate is exception");
            return SAVE_TEST_RESULT_FAIL;
        }
        double interruptedRate = wifiHiviewInfo.getInterruptedRate();
        if (interruptedRate < 0 || interruptedRate > MAX_CONNECT_SUCC_RATE) {
            Log.i(TAG, "interruptedRate is exception");
            return SAVE_TEST_RESULT_FAIL;
        }
        double internetAccessiFailRate = wifiHiviewInfo.getInternetAccessiFailRate();
        if (internetAccessiFailRate < 0) {
            Log.i(TAG, "internetAccessiFailRate is exception");
            return SAVE_TEST_RESULT_FAIL;
        }
        // Hardware checks end with the RSSI check, so a weak-history verdict can stop the soft and
        // environment checks.
        int exceptionCheck = doCheckHardwareException(wifiHiviewInfo);
        if (exceptionCheck != 0) {
            return exceptionCheck;
        }
        exceptionCheck = doCheckSoftException(wifiHiviewInfo);
        if (exceptionCheck != 0) {
            return exceptionCheck;
        }
        return doCheckEnvironment(wifiHiviewInfo);
    }

    /**
     * A count above 12 for the first counter or above 3 for the second records the same fault
     * advice and returns 1.
     */
    private int doCheckHardwareException(WifiHiViewInfo wifiHiviewInfo) {
        if (wifiHiviewInfo.getWifiExceptionDsmWifiPcieLinkdownFailCount() > 12L) {
            Log.i(TAG, "FAIL wifiHiviewInfo.getWifiExceptionDsmWifiPcieLinkdownFailCount"
                    + "(909030024): "
                    + wifiHiviewInfo.getWifiExceptionDsmWifiPcieLinkdownFailCount());
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("wifi",
                    "830001025",
                    "530001025", 1);
            return 1;
        }

        if (wifiHiviewInfo.getWifiExceptionDsm1103BuckFailCount() > 3L) {
            Log.i(TAG, "FAIL wifiHiviewInfo.getWifiExceptionDsm1103BuckFailCount(909030034): "
                    +  wifiHiviewInfo.getWifiExceptionDsm1103BuckFailCount());
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("wifi",
                    "830001025",
                    "530001025", 1);
            return 1;
        }
        return doCheckRssiException(wifiHiviewInfo);
    }

    /**
     * When the history rate is 80 or more, mode 0 returns 1, mode 1 returns -3, and mode 2 decides
     * from the live scan levels; below 80 it records advice with the exception SSIDs and returns 0
     * so the checks continue.
     */
    private int doCheckRssiException(WifiHiViewInfo wifiHiviewInfo) {
        if (wifiHiviewInfo.getTotalMatchRssiDurationLevelRate() >= 80L) {
            if (mDetectFlag == 0) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("wifi",
                        "830001021",
                        "530001021", 1);
                return 1;
            } else if (mDetectFlag == 1) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("wifi",
                        "830001020",
                        "530001020",
                        2);
                return -3;
            }
            if (doCurrentRssiDetect() == RSSI_LEVEL_INVALID) {
                Log.i(TAG, "RSSI_LEVEL_INVALID . wifiHiviewInfo.getTotalMatchRssiDurationLevelRa"
                        + "te(909010004): "
                        + wifiHiviewInfo.getTotalMatchRssiDurationLevelRate());
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("wifi",
                        "830001021",
                        "530001021", 1);
                return 1;
            } else {
                Log.i(TAG, "RSSI_LEVEL_VALID but nff check fail. wifiHiviewInfo"
                        + ".getTotalMatchRssiDurationLevelRate(909010004): "
                        + wifiHiviewInfo.getTotalMatchRssiDurationLevelRate());
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("wifi",
                        "830001020",
                        "530001020",
                        2);
                return -3;
            }
        }
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("wifi",
                "830001019", "530001019",
                0);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra("wifi",
                "830001019", wifiHiviewInfo.getExcepSsids(),
                0);
        return SAVE_TEST_RESULT_DEFAULT;
    }

    /**
     * Counts above 4, 10 or 15 for the three counters each record fault advice and return 1; the
     * first one exceeded wins.
     */
    private int doCheckSoftException(WifiHiViewInfo wifiHiviewInfo) {
        if (wifiHiviewInfo.getWifiExceptionDsmDownloadFwFailCount() > 4L) {
            Log.i(TAG, "FAIL wifiHiviewInfo.getWifiExceptionDsmDownloadFwFailCount(909030033): "
                    + wifiHiviewInfo.getWifiExceptionDsmDownloadFwFailCount());
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("wifi",
                    "830001026",
                    "530001026", 1);
            return 1;
        }

        if (wifiHiviewInfo.getWifiExceptionDsm1103HaltFailCount() > 10L) {
            Log.i(TAG, "FAIL wifiHiviewInfo.getWifiExceptionDsm1103HaltFailCount(909030035): "
                    + wifiHiviewInfo.getWifiExceptionDsm1103HaltFailCount());
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("wifi",
                    "830001026",
                    "530001026",
                    1);
            return 1;
        }

        if (wifiHiviewInfo.getWifiExceptionDsmWifiFemErrorCount() > 15L) {
            Log.i(TAG, "FAIL wifiHiviewInfo.getWifiExceptionDsmWifiFemErrorCount(909030036): "
                    +  wifiHiviewInfo.getWifiExceptionDsmWifiFemErrorCount());
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("wifi",
                    "830001017",
                    "530001017", 1);
            return 1;
        }
        return SAVE_TEST_RESULT_DEFAULT;
    }

    /**
     * Needs history from at least 3 SSIDs: with fewer, ret becomes -1; otherwise it saves the
     * connect and disconnect charts and returns -3 for a success rate below 40 or an interrupted
     * rate of 40 or more.
     */
    private int doCheckEnvironment(WifiHiViewInfo wifiHiviewInfo) {
        int ret = SAVE_TEST_RESULT_DEFAULT;
        if (wifiHiviewInfo.getConnectTotalSsidCnt() < 3) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("wifi",
                    "830001012",
                    null, 3);
            ret = SAVE_TEST_RESULT_FAIL;
        } else {
            saveWifiConnectSuccChart(wifiHiviewInfo.getConnectSuccChartInfoList());
            saveWifiInterruptedChart(wifiHiviewInfo.getInterruptedChartInfoList());

            if (wifiHiviewInfo.getConnectSuccRate() < 40.0) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("wifi",
                        "830001006",
                        "530001006", 2);
                return -3;
            } else if (wifiHiviewInfo.getInterruptedRate() >= 40.0) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("wifi",
                        "830001007",
                        "530001007", 2);
                return -3;
            }
        }

        // Fewer than 3 SSIDs with duration data adds a fault ID and combines ret with -1 through
        // CommonUtils.checkTestResult; a result other than 0 or -1 is returned at once.
        if (wifiHiviewInfo.getConnectDuraSsidCnt() < 3) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId("wifi",
                    "830001008", 3);
            ret = CommonUtils.checkTestResult(ret, SAVE_TEST_RESULT_FAIL);
            if (ret != 0
                    && ret != SAVE_TEST_RESULT_FAIL) {
                return ret;
            }
        } else {
            saveWifiInternetChart(wifiHiviewInfo.getInternetChartInfoList());

            // Example: with 5 total SSIDs, a 65 success rate, 10 interrupted rate, 4 duration
            // SSIDs and a 120 fail rate, all three charts are saved and the method returns 0.
            if (wifiHiviewInfo.getInternetAccessiFailRate() >= 250.0) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("wifi",
                        "830001009",
                        "530001009", 2);
                return -3;
            }
        }
        return ret;
    }

    /**
     * Sorts the caller's list in place by connect success count, largest first, and charts at most
     * the first five; skipped entries leave gaps because x positions follow the sorted index.
     */
    private void saveWifiInterruptedChart(List<InterruptedChartInfo> interruptInfoList) {
        if (NullUtil.isNull(interruptInfoList)) {
            return;
        }

        DdtChartOther ddtChartOther = getDisconnectedChart();

        interruptInfoList.sort(new ConnectedComparator());
        int interruptChartInfoListSize = interruptInfoList.size();
        // Caps the chart at five bars: 8 entries give 5, and 3 entries give 3.
        int sortedListSize = 5;
        if (interruptChartInfoListSize < 5) {
            sortedListSize = interruptInfoList.size();
        }
        ChartItem connectDisRate = getChartItem(
                mContext.getString(R.string.wifi_disconnect_rate_rate));
        for (int i = 0; i < sortedListSize; i++) {
            InterruptedChartInfo interruptInfo = interruptInfoList.get(i);
            if (NullUtil.isNull(interruptInfo)) {
                continue;
            }
            String ssid = interruptInfo.getSsid();
            if (NullUtil.isNull(ssid)) {
                continue;
            }
            String ssidLabel = getMaskName(ssid);
            int succTime = interruptInfo.getConnectSuccTimes();
            int failTime = interruptInfo.getInterruptedTimes();
            if (succTime < 0 || failTime < 0) {
                continue;
            }
            int linkTime = interruptInfo.getConnectTotalTimes();
            double disconnectRate = interruptInfo.getInterruptedRate();
            // Only entries with at least one connection and a non-negative disconnect rate add a
            // bar, an x label and an info line.
            if (linkTime > 0 && !(disconnectRate < 0.0)) {
                ddtChartOther.addCommonxLabel(i + 1, ssidLabel);
                connectDisRate.addItemData(i + 1, ssidLabel, 0,
                        disconnectRate + "");
                ChartItem info = new ChartItem();
                String infoText = mContext.getString(R.string.wifi_connect_succ_times, succTime)
                        + mContext.getString(R.string.wifi_connect_fail_times, failTime);
                info.setData("id", ssidLabel)
                        .setData("data", infoText);
                ddtChartOther.addInfoList(info);
            }
        }

        // The chart is saved only when at least one bar was added, so an all-skipped list saves
        // nothing.
        if (connectDisRate.hasData()) {
            ddtChartOther.addItemDataList(connectDisRate);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addChart("wifi", ddtChartOther);
        }
    }

    /**
     * Builds the disconnect chart frame: a percent unit with reference lines at 15 and 40.
     */
    private DdtChartOther getDisconnectedChart() {
        DdtChartOther ddtChartOther = new DdtChartOther("ItemParent");
        String unit = PERCENT_SIGN;
        ddtChartOther.setCommonData(STRING_EMPTY,
                mContext.getString(R.string.wifi_disconnect_rate_title), STRING_SSID, unit,
                "");
        ddtChartOther.addStandLine(STRING_WIFI_DISCONNECT_COMMONLY,
                mContext.getString(R.string.comm_signal_commonly), "0");
        ddtChartOther.addStandLine(STRING_WIFI_DISCONNECT_SERIOUS,
                mContext.getString(R.string.comm_signal_serious), "1");
        return ddtChartOther;
    }

    /**
     * Gives each new SSID the next numbered label and returns the stored label for one already
     * seen: "home" gets mMaskWifi plus " 1", "office" gets " 2", and "home" again gets " 1".
     */
    private String getMaskName(String ssid) {
        if (ssid == null) {
            return STRING_EMPTY;
        }
        if (ssid.contains(UNKNOWN_SSID)) {
            return ssid;
        }
        String showName;
        if (mMaskMap.containsKey(ssid)) {
            showName = mMaskMap.get(ssid);
            return showName;
        } else {
            showName = mMaskWifi + " " + mIndex;
        }
        mMaskMap.put(ssid, showName);
        mIndex++;
        return showName;
    }

    /**
     * Orders by total connected duration, largest first, because the arguments are passed to
     * Double.compare in reverse order.
     */
    static class ConnectedDuralComparator implements Comparator<InternetChartInfo> {
        @Override
        public int compare(InternetChartInfo socket1, InternetChartInfo socket2) {
            return Double.compare(socket2.getConnectTotalDuration(),
                    socket1.getConnectTotalDuration());
        }
    }

    /**
     * Charts the not-online rate for the five SSIDs with the longest connected duration, skipping
     * entries with no duration or with negative counts or rates.
     */
    private void saveWifiInternetChart(List<InternetChartInfo> portalInfoList) {
        if (NullUtil.isNull(portalInfoList)) {
            return;
        }

        DdtChartOther ddtChartOther = new DdtChartOther("ItemParent");
        String unit = mContext.getString(R.string.wifi_not_online_unit);
        ddtChartOther.setCommonData(STRING_EMPTY,
                mContext.getString(R.string.wifi_not_online_rate_title), STRING_SSID, unit,
                STRING_EMPTY);
        ddtChartOther.addStandLine(STRING_WIFI_NOT_ONLINE_COMMONLY,
                mContext.getString(R.string.comm_signal_commonly), "0");
        ddtChartOther.addStandLine(STRING_WIFI_NOT_ONLINE_SERIOUS,
                mContext.getString(R.string.comm_signal_serious), "1");

        // Sorts the caller's list in place before the top five are taken.
        portalInfoList.sort(new ConnectedDuralComparator());
        int portalInfoListSize = portalInfoList.size();
        int sortedListSize = 5;
        if (portalInfoListSize < 5) {
            sortedListSize = portalInfoList.size();
        }
        ChartItem notOnline = getChartItem(mContext.getString(R.string.wifi_not_online_rate));
        for (int i = 0; i < sortedListSize; i++) {
            InternetChartInfo portalInfo = portalInfoList.get(i);
            if (NullUtil.isNull(portalInfo)) {
                continue;
            }
            String ssid = portalInfo.getSsid();
            if (NullUtil.isNull(ssid)) {
                continue;
            }
            String ssidLabel = getMaskName(ssid);
            double connectSuccDur = portalInfo.getConnectTotalDuration();
            int failTimes = portalInfo.getInternetAccessiFailTimes();
            double failRate = portalInfo.getInternetRate();
            if (connectSuccDur <= 0.0 || failTimes < 0 || failRate < 0.0) {
                continue;
            }
            ddtChartOther.addCommonxLabel(i + 1, ssidLabel);
            notOnline.addItemData(i + 1, ssidLabel, 0,
                    portalInfoList.get(i).getInternetRate() + "");
            ChartItem info = new ChartItem();
            // Formats the duration to one decimal place, so 12.36 is shown as "12.4".
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            String infoText = mContext.getString(R.string.wifi_connect_time_count,
                    decimalFormat.format(connectSuccDur));
            infoText += mContext.getString(R.string.wifi_not_online_times, failTimes);
            info.setData("id", ssidLabel).setData("data",
                    infoText);
            ddtChartOther.addInfoList(info);
        }

        if (notOnline.hasData()) {
            ddtChartOther.addItemDataList(notOnline);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addChart("wifi", ddtChartOther);
        }
    }

    /**
     * Orders by connect success count, largest first, by reversing the arguments to
     * Double.compare.
     */
    static class ConnectedComparator implements Comparator<InterruptedChartInfo> {
        @Override
        public int compare(InterruptedChartInfo socket1, InterruptedChartInfo socket2) {
            return Double.compare(socket2.getConnectSuccTimes(), socket1.getConnectSuccTimes());
        }
    }

    /**
     * Orders by total connection attempts, largest first, so the chart shows the most used SSIDs.
     */
    static class ConnectTotalComparator implements Comparator<ConnectSuccChartInfo> {
        @Override
        public int compare(ConnectSuccChartInfo socket1, ConnectSuccChartInfo socket2) {
            return Double.compare(socket2.getConnectTotalTimes(), socket1.getConnectTotalTimes());
        }
    }

    /**
     * Charts the connect success rate for the five SSIDs with the most attempts, with reference
     * lines at 70 and 40, skipping rates outside 0..100 and entries with no attempts.
     */
    private void saveWifiConnectSuccChart(List<ConnectSuccChartInfo> connectChartInfoList) {
        if (NullUtil.isNull(connectChartInfoList)) {
            return;
        }

        DdtChartOther ddtChartOther = new DdtChartOther("ItemParent");
        String unit = PERCENT_SIGN;
        ddtChartOther.setCommonData(STRING_EMPTY,
                mContext.getString(R.string.wifi_connect_succ_rate_title), STRING_SSID, unit,
                STRING_EMPTY);
        ddtChartOther.addStandLine(STRING_WIFI_CONNECT_SUCC_COMMONLY,
                mContext.getString(R.string.comm_signal_commonly), "0");
        ddtChartOther.addStandLine(STRING_WIFI_CONNECT_SUCC_SERIOUS,
                mContext.getString(R.string.comm_signal_serious), "1");


        connectChartInfoList.sort(new ConnectTotalComparator());
        int connectChartInfoListSize = connectChartInfoList.size();
        int sortedListSize = 5;
        if (connectChartInfoListSize < 5) {
            sortedListSize = connectChartInfoList.size();
        }
        ChartItem linkSuc = getChartItem(mContext.getString(R.string.wifi_connect_succ_rate));
        for (int i = 0; i < sortedListSize; i++) {
            ConnectSuccChartInfo connectSuccChartInfo = connectChartInfoList.get(i);
            double connectSuccRate;

            if (NullUtil.isNull(connectSuccChartInfo)) {
                continue;
            }
            String ssid = connectSuccChartInfo.getSsid();
            if (NullUtil.isNull(ssid)) {
                continue;
            }
            String ssidLabel = getMaskName(ssid);
            connectSuccRate = connectSuccChartInfo.getConnectSuccRate();
            if (connectSuccRate > MAX_CONNECT_SUCC_RATE || connectSuccRate < 0.0) {
                continue;
            }
            int succTimes = connectSuccChartInfo.getConnectSuccTimes();
            int linkTimes = connectSuccChartInfo.getConnectTotalTimes();
            if (succTimes < 0 || linkTimes <= 0) {
                continue;
            }
            ddtChartOther.addCommonxLabel(i + 1, ssidLabel);
            linkSuc.addItemData(i + 1, ssidLabel, 0, connectSuccRate + "");

            ChartItem info = new ChartItem();
            String infoText = mContext.getString(R.string.wifi_connect_times, linkTimes);
            infoText += mContext.getString(R.string.wifi_connect_succ_times, succTimes);
            info.setData("id", ssidLabel).setData("data",
                    infoText);
            ddtChartOther.addInfoList(info);
        }

        if (linkSuc.hasData()) {
            ddtChartOther.addItemDataList(linkSuc);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addChart("wifi", ddtChartOther);
        }
    }

    /**
     * Builds a chart series with the given legend, shown as a bar chart with tips enabled.
     */
    private ChartItem getChartItem(String legend) {
        ChartItem item = new ChartItem();
        item.setData("legend", legend)
                .setData("type", "bar_chart")
                .setData("tips", "true");
        return item;
    }

    /**
     * Same as getChartItem except that the series type is compose_bar_chart.
     */
    private ChartItem getComposeChartItem(String legend) {
        ChartItem item = new ChartItem();
        item.setData("legend", legend)
                .setData("type", "compose_bar_chart")
                .setData("tips", "true");
        return item;
    }
}
