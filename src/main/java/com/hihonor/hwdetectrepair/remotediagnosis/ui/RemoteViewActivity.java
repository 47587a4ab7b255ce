/*
 * Runs the remote diagnosis screen as a message-driven flow. Detection progress is posted to
 * mHandler, which advances a weighted round progress per item and shows that item's text. When
 * detection ends, mobile data is restored and the result is committed through a ConnectionService
 * binder obtained by bindRemoteService. The service callbacks then show the success, repair,
 * failure or unsupported view. If Wi-Fi has to be put back to its original state first, the
 * outcome is held until a connectivity broadcast or a 10-second timeout delivers it. The flags
 * mIsDetecting, mIsUploading and the lock-guarded mIsUserQuite control whether taps, the back
 * dialog and a late DIATEST_DONE still act.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;

import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.hihonor.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.service.LogCollectionService;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.HasRepairItemUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PhoneInfoUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SystemOriginalState;
import com.hihonor.hwdetectrepair.remotediagnosis.R;
import com.hihonor.hwdetectrepair.remotediagnosis.utils.FinishExecuteTaskInterface;
import com.hihonor.hwdetectrepair.remotediagnosis.utils.RepairUtils;
import com.hihonor.hwdetectrepair.taskmanageradapter.DetectTaskManager;
import com.huawei.android.telephony.TelephonyManagerEx;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * RemoteViewActivity is 远程诊断模式 activity
 *
 */
public class RemoteViewActivity extends RemoteBaseActivity implements FinishExecuteTaskInterface {

    protected static final String TAG = RemoteViewActivity.class.getSimpleName();

    /**
     * Message codes dispatched by RemoteViewHandler. DIATEST_DONE is also passed to setBottomArea
     * as a flag and to commitCheckResult as a code.
     */
    protected static final int DIATEST_DONE = 1;

    protected static final int DIATEST_PROCESS_ANIMATE = 2;

    protected static final int DIATEST_SHOW_SUCCESS = 3;

    protected static final int DIATEST_SHOW_FAIL = 4;

    protected static final int DIATEST_SHOW_UNSUPPORT = 5;

    protected static final int DIATEST_TIMEOUT = 6;

    protected static final int DIATEST_RESTORE_NETWORK_TIMEOUT = 7;

    protected static final int DIATEST_UPLOAD_SCHEDULE = 8;

    protected static final int DIATEST_UPLOAD_SCHEDULE_TO_WEB = 9;

    /**
     * Detect item keys. The Wi-Fi key's text entry in mCheckStrings is rewritten on every
     * animation step.
     */
    protected static final String PREF_WIFI_CHECK = "wifi";

    protected static final String PREF_ROOT_CHECK = "RootStatus";

    /**
     * Items that get special handling: GPS shows an extra notice, and the jank and stability items
     * count double in setRoundProgress.
     */
    private static final String PREF_GPS_CHECK = "gps";

    private static final String PREF_JANK_CHECK = "performance";

    private static final String PREF_STABILITY_CHECK = "LogDiagnostic";

    /**
     * Base value sent with each progress step, multiplied by the item weight, so it is 30 or 60.
     */
    private static final int DIATEST_PROGRESS = 30;

    private static final String DESTROY_FLAG = "destroy_result";

    private static final String DESTROY_RECEIVER_ACTION = "destroyActivity";

    /**
     * Default read when the MOBILE_DATA global setting is absent, so a missing setting compares as
     * -1 against mMobileState.
     */
    protected static final int MOBILE_INVALID = -1;

    /**
     * Shared static intent. onClick puts the USE_EMUI_UI extra on it before each launch.
     */
    private static final Intent WIFI_SETTINGS = new Intent(Settings.ACTION_WIRELESS_SETTINGS);

    private static final String USE_EMUI_UI = "use_emui_ui";

    /**
     * MOBILE_ON marks the saved mobile data state as enabled. The two constants after it limit the
     * reconnect wait in restoreMobileSetting to 10 × 200 ms, at most 2 seconds.
     */
    private static final int MOBILE_ON = 1;

    private static final int MAX_SLEEP_TIMES = 10;

    private static final int SLEEP_INTERVAL = 200;

    /**
     * Asset whose lines have the form key,resourceName. initCheckStrings reads it into
     * mCheckStrings.
     */
    private static final String DETECT_TEXT = "DetectText";

    private static final String WIFI_DISPLAY_TEXT_ID = "rd_diagnostic_analysis_wifi";

    private static final String WIFI_DISPLAY_TEXT_ID_O = "rd_diagnostic_analysis_wifi_o";

    private static final String TYPE_STRING = "string";

    private static final String COMMA = ",";

    /**
     * Status value sent with setFaultCheckCancel when the user or a destroy broadcast stops the
     * check.
     */
    private static final String FAULT_CHECK_CANCEL_STATUS = "-1";

    private static final int INVALID_DETECT_TYPE = -1;

    private static final int PROGRESS_MAX = 100;

    private static final int TWO = 2;

    /**
     * Built lazily on the first animation message. Maps a detect item key to a string resource id,
     * which is 0 when the name is unknown.
     */
    private Map<String, Integer> mCheckStrings;

    /**
     * Guards mIsUserQuite between finishTest and handleDetectDone. Once the flag is set it is
     * never cleared here, so any later DIATEST_DONE does nothing.
     */
    protected final Object mEndLock = new Object();

    protected boolean mIsUserQuite = false;

    protected Context mContext = null;

    protected BroadcastReceiver mNetworkReceiver = null;

    /**
     * Used by restoreWifiState. Wi-Fi is switched back only when the Wi-Fi item was part of the
     * run and the current state differs from mIsOriginalState.
     */
    protected boolean mIsContainWifi = false;

    protected boolean mIsOriginalState;

    protected String mTransactionId;

    protected List<String> mDetectItems;

    protected String[] mFieldDiagnoses;

    /**
     * True only after onServiceConnected hands over a ServerConnector, and cleared on disconnect.
     * onDestroy unbinds only while it is true.
     */
    protected boolean mIsBindService = false;

    protected RepairUtils mRepairUtils = null;

    /**
     * Created with the no-argument Handler constructor, so messages run on the Looper of the
     * thread that constructs the activity.
     */
    protected Handler mHandler = new RemoteViewHandler(this);

    private ServiceConnection mConnection;

    private BroadcastReceiver mDestroyReceiver = null;

    /**
     * While detecting, back asks for confirmation. While detecting or uploading, tapping the
     * prompt does not resend DIATEST_DONE.
     */
    private boolean mIsDetecting = false;

    private boolean mIsUploading = false;

    /**
     * Index of the next item in mDetectItems, advanced by setRoundProgress. It wraps to 0 once it
     * passes the end.
     */
    private int mIndex = 0;

    /**
     * mobile data state origin
     */
    protected int mMobileState;

    private AlertDialog mIsExitDialog;

    private ConnectionService.ServerConnector mConnectionService;

    /**
     * Receives the commitCheckResult outcome. A result containing "Succ" counts as success, while
     * null or any other text fails. When restoreWifiState starts switching Wi-Fi back, the outcome
     * is not posted here; NetworkReceiver or the restore timeout posts it later.
     */
    private ConnectorCallback mServiceCallback = result -> {
        int what;
        mIsUploading = false;
        if (result != null && result.contains("Succ")) {
            Log.i(TAG, "Fault Check Result success");
            what = DIATEST_SHOW_SUCCESS;
        } else {
            what = DIATEST_SHOW_FAIL;
        }
        if (mHandler == null) {
            Log.e(TAG, "handler is null");
            return;
        }
        if (!restoreWifiState(what)) {
            mHandler.sendEmptyMessage(what);
        }
    };

    /**
     * Progress uploads only log their outcome and never change the UI.
     */
    private ConnectorCallback mServiceScheduleCallback = result -> {
        if (result != null && result.contains("Succ")) {
            Log.i(TAG, "response = " + result + " upload Schedule Result success");
        } else {
            Log.i(TAG, "response = " + result + "upload " + "ScheduleResult fail");
        }
    };

    /**
     * Positive button cancels the server-side check, schedules log deletion and finishes. Negative
     * just closes the dialog and detection goes on.
     */
    private DialogInterface.OnClickListener mDialogClickListener = (dialogInterface, i) -> {
        switch (i) {
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            case DialogInterface.BUTTON_POSITIVE:
                cancelFaultCheck();
                deleteLogs();
                finishTest();
                break;
            default:
                break;
        }
    };

    /**
     * The cancel outcome is only logged, because the activity is already finishing when it
     * arrives.
     */
    private ConnectorCallback mFaultCheckCancelCallback = result -> {
        if (result != null && result.contains("Succ")) {
            Log.i(TAG, "response = " + result + " cancel fault check success");
        } else {
            Log.i(TAG, "response = " + result + " cancel fault check fail");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext must be set before registerDestroyReceiver, which registers on it. Both
        // receivers are unregistered through the same application context.
        mContext = getApplicationContext();
        registerDestroyReceiver();
    }

    @Override
    protected void onPause() {
        // The terms status is true only while the activity is resumed.
        PhoneInfoUtils.setTermsStatus(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        PhoneInfoUtils.setTermsStatus(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog before teardown avoids leaking its window.
        if (mIsExitDialog != null && mIsExitDialog.isShowing()) {
            mIsExitDialog.dismiss();
        }
        PhoneInfoUtils.setTermsStatus(false);
        // unbind remote diagnosis service
        if (mIsBindService && mConnection != null) {
            try {
                getApplicationContext().unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "service unregistered");
            }
        }
        // clear handler's message
        if (mHandler != null) {
            // A null token removes every pending message, so the delayed upload and
            // restore-network timeouts cannot fire after destruction.
            mHandler.removeCallbacksAndMessages(null);
        }
        // unregister receiver
        unregisterNetReceiver();
        unregisterDestroyReceiver();
    }

    @Override
    public void finishAndRemoveTask() {
        // Every quit path goes through here, either from finishTest or from the quit button, so
        // the test mode is always reset on exit.
        DetectHelper.resetTestMode();
        super.finishAndRemoveTask();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button is handled. Returning true for every item means other menu items are
        // consumed without effect.
        if (item.getItemId() == android.R.id.home) {
            showDialog();
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // button3 opens wireless settings, button1 deletes logs and quits, and button2 opens the
        // more-services intent.
        if (viewId == R.id.button3) {
            WIFI_SETTINGS.putExtra(USE_EMUI_UI, true);
            startSecurityActivity(WIFI_SETTINGS);
        } else if (viewId == R.id.button1) {
            deleteLogs();
            finishAndRemoveTask();
        } else if (viewId == R.id.button2) {
            startSecurityActivity(Constants.formMoreServiceIntent());
        } else {
            Log.e(TAG, "viewId is invalid.");
        }
        // Tapping the prompt text or image retries the upload. A pending DIATEST_DONE is removed
        // first so only one stays queued.
        if (viewId == R.id.gray_prompt_text || viewId == R.id.prompt_image) {
            if (!mIsUploading && !mIsDetecting) {
                showReadyDate(R.string.rd_data_feedback);
                mHandler.removeMessages(DIATEST_DONE);
                mHandler.sendEmptyMessage(DIATEST_DONE);
            } else {
                Log.i(TAG, "uploading");
            }
        }
    }

    /**
     * Launches are best effort: a missing target activity is only logged.
     */
    private void startSecurityActivity(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ActivityNotFoundException");
        }
    }

    protected void startAnimation() {
        mCircleView.setScanStatus();
    }

    /**
     * stopAnimation 动画停止
     */
    public void stopAnimation() {
        mCircleView.setCompleteStatus();
        mCircleView.updateScoreImmediately(0);
    }

    /**
     * showDialog 显示Dialog框
     */
    protected void showDialog() {
        // A confirmation dialog appears only while detection runs; otherwise the screen finishes
        // at once.
        if (mIsDetecting) {
            mIsExitDialog = new AlertDialog.Builder(RemoteViewActivity.this)
                .setMessage(R.string.dt_dialog_option_dialog)
                .setPositiveButton(R.string.rd_common_yes_new, mDialogClickListener)
                .setNegativeButton(R.string.rd_common_no, mDialogClickListener).create();
            mIsExitDialog.show();
        } else {
            finishTest();
        }
    }

    private void showDiagnosisSuccess() {
        // Repair is offered when either the result map for this detect type or the task manager's
        // plugin check reports a need.
        boolean isNeedRepair = HasRepairItemUtils.getInstance()
            .analysisDetectResultMap(getDetectType()) || DetectTaskManager.getInstance()
            .needRepairPlugin();
        if (isNeedRepair) {
            mRepairUtils = RepairUtils.getInstance();
            showSuccessViewNeedRepair();
        } else {
            showSuccessView();
        }
    }

    private void cancelFaultCheck() {
        if (mConnectionService != null) {
            // Does nothing if the service has not connected yet. Otherwise it sends the cancel
            // status for the current transaction.
            mConnectionService.setFaultCheckCancel(mTransactionId, FAULT_CHECK_CANCEL_STATUS,
                mFaultCheckCancelCallback);
        }
    }

    protected void bindRemoteService() {
        // initConnection keeps an existing ServiceConnection, so repeated binds reuse one object,
        // which onDestroy later unbinds.
        initConnection();
        try {
            Intent intent = new Intent(RemoteViewActivity.this, ConnectionService.class);
            // Bound through the application context; onDestroy unbinds through the same context,
            // and an IllegalArgumentException there is caught.
            getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "service not found");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "service unregistered");
        }
    }

    private void uploadSchedule(Message message, boolean isWeb) {
        // message.obj must not be null; its toString is the progress payload for the current
        // transaction.
        String result = message.obj.toString();
        if (isWeb) {
            uploadScheduleToWeb(result);
        } else {
            uploadSchedule(result);
        }
    }

    private void diatestRestoreNetworkTimeout(Message msg) {
        // msg.obj carries the outcome code saved by registerNetReceiver, and defaults to fail.
        // Reposting it shows the result even when the network never reached the expected state
        // within 10 seconds.
        int message = DIATEST_SHOW_FAIL;
        if (msg.obj instanceof Integer) {
            message = (int) msg.obj;
        }
        mHandler.sendEmptyMessage(message);
    }

    private void initConnection() {
        if (mConnection != null) {
            return;
        }
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                RemoteViewActivity.this.connectedService(iBinder);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                mConnectionService = null;
                mIsBindService = false;
            }
        };
    }

    private void connectedService(IBinder iBinder) {
        // A binder of any other type leaves mConnectionService null and mIsBindService false.
        if (iBinder instanceof ConnectionService.ServerConnector) {
            mConnectionService = (ConnectionService.ServerConnector) iBinder;
            mIsBindService = true;
        }
    }

    /**
     * setStateAndUpdate 设置状态并更新
     */
    protected void setStateAndUpdate() {
        mIsDetecting = true;
        if (mDetectItems == null || mDetectItems.size() == 0) {
            Log.e(TAG, "no task");
            return;
        }
        setState(DETECT_STATE_DOING);
        // Only detect type 1 starts the item animation here, with the first item. The base type
        // (-1) never does.
        if (getDetectType() == 1) {
            updateProcess(mDetectItems.get(0));
        }
    }

    /**
     * deleteLogs 删除日志
     */
    protected void deleteLogs() {
        // Paths are captured now and deleted 5000 ms later on the Timer's own thread. Each call
        // creates a new Timer.
        Timer timer = new Timer();
        final String zipPath = LogCollectionService.FULL_ZIP_PATH;
        final String hweFile = LogCollectionService.getRemoteCompressFile();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Utils.deleteFiles(new File(ParametersUtils.getRemoteResultFilePath()));
                Utils.deleteFiles(new File(zipPath + Constants.SEPARATOR + hweFile));
            }
        }, 5000);
    }

    private void handleDetectDone() {
        // If finishTest already set the quit flag, the state change, mobile restore and upload are
        // all skipped.
        synchronized (mEndLock) {
            if (mIsUserQuite) {
                Log.w(TAG, "detection interrupted by user.");
                return;
            }
        }
        setState(DETECT_STATE_SUCCESS);
        mIsDetecting = false;
        // Mobile data is restored before the connectivity check, because the upload needs a
        // network.
        restoreMobileSetting();
        if (Utils.isNetworkConnected(this) && mConnectionService != null) {
            mIsUploading = true;
            // 20-second watchdog. If the callback has not arrived by then, the DIATEST_TIMEOUT
            // path shows failure. The success and failure views remove it.
            mHandler.sendEmptyMessageDelayed(DIATEST_TIMEOUT, 20000L);
            Log.i(TAG, "isNetworkConnected");
            showRoundProcessView();
            mCircleView.setCompleteStatus();
            mCircleView.updateScore(PROGRESS_MAX);
            mRoundProcess.setNumberByProgress(PROGRESS_MAX, PROGRESS_MAX);

            // Commits the compressed log file name and result file path for this transaction.
            // mServiceCallback decides which view follows.
            mConnectionService.commitCheckResult(mTransactionId,
                LogCollectionService.getRemoteCompressFile(),
                ParametersUtils.getRemoteResultFilePath(), DIATEST_DONE, mServiceCallback);
        } else {
            // Without a network or a connected service, a no-network view with a single
            // set-network button is shown instead.
            showFailView(R.string.rd_internet_no_connection);
            setBottomArea(FLAG_SHOW_ONE_AREA);
            setButtonText(R.string.rd_set_network);
        }
    }

    private void restoreMobileSetting() {
        // Nothing to do when the current setting already equals the saved state.
        if (Settings.Global.getInt(getContentResolver(), Settings.Global.MOBILE_DATA, MOBILE_INVALID)
                == mMobileState) {
            return;
        }

        TelephonyManager telephonyManager = null;
        Object systemService = getSystemService(Context.TELEPHONY_SERVICE);
        if (systemService instanceof TelephonyManager) {
            telephonyManager = (TelephonyManager) systemService;
        }
        if (telephonyManager == null) {
            return;
        }
        // Enables data when the saved state was 1, otherwise disables it.
        TelephonyManagerEx.setDataEnabled(telephonyManager, mMobileState == MOBILE_ON);
        // when the network is changed from wifi to mobile data, wifi maybe not switched to the
        // mobile data immediately, so we should wait for some time. it is released when the
        // network is changed or the limit sleep times is reached.
        if (mMobileState == MOBILE_ON) {
            // Runs on the handler's thread and blocks it for up to 10 × 200 ms. It stops early
            // once a network is connected and the setting matches.
            for (int times = 0; times < MAX_SLEEP_TIMES; times++) {
                int mobileSetting = Settings.Global.getInt(getContentResolver(),
                        Settings.Global.MOBILE_DATA, MOBILE_INVALID);
                if (Utils.isNetworkConnected(this) && mobileSetting == mMobileState) {
                    break;
                } else {
                    try {
                        Thread.sleep(SLEEP_INTERVAL);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "restoreSettings: sleep fail!");
                    }
                }
            }
        }
    }

    /**
     * setRoundProgress 设置圆形进度显示
     */
    protected void setRoundProgress() {
        // Past the last item, the index wraps to 0 and no progress is sent.
        if (mIndex >= mDetectItems.size()) {
            mIndex = 0;
            return;
        }
        // For example, with 4 items where the first is "performance", the weight is 2. mIndex
        // becomes 1 and the call sends target 25 with 60.
        int weight = 1;
        if (PREF_STABILITY_CHECK.equals(mDetectItems.get(mIndex))
            || PREF_JANK_CHECK.equals(mDetectItems.get(mIndex))) {
            weight = TWO;
        }
        ++mIndex;
        mRoundProcess.setNumberByProgressWithStartDetect((int) getCurrentTargetProgress(mIndex),
            DIATEST_PROGRESS * weight);
    }

    private float getCurrentTargetProgress(int index) {
        // Target is 100 / size × index. For example, 3 items and index 2 give 66.67, which the
        // caller truncates to 66. An index beyond the size gives 99, and a list NullUtil reports
        // as null gives 100.
        float perItemTarget = PROGRESS_MAX;
        if (!NullUtil.isNull(mDetectItems)) {
            perItemTarget = PROGRESS_MAX * 1.0f / mDetectItems.size();
            if (index > mDetectItems.size()) {
                return 99.0f;
            } else {
                return perItemTarget * index;
            }
        }
        return perItemTarget;
    }

    private int getStringId(String id) {
        // Resolves a string resource by name in this package. Resources.getIdentifier returns 0
        // when no such string exists.
        return mContext.getResources()
            .getIdentifier(id, TYPE_STRING, mContext.getPackageName());
    }

    private void initCheckStrings() {
        mCheckStrings = new HashMap<>();
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        String checkString;
        try {
            inputStream = RemoteViewActivity.this.getAssets().open(DETECT_TEXT);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            // Lines that do not split into exactly two comma-separated parts are skipped. After an
            // IOException the map keeps the entries read so far and is not reloaded, because it is
            // no longer null.
            while ((checkString = bufferedReader.readLine()) != null) {
                String[] strings = checkString.split(COMMA);
                if (strings.length == TWO) {
                    int id = getStringId(strings[1]);
                    mCheckStrings.put(strings[0], id);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "read " + DETECT_TEXT + " error");
        } finally {
            // Both streams are closed without throwing, whether or not reading failed.
            FileUtils.closeFileStreamNotThrow(inputStream);
            FileUtils.closeFileStreamNotThrow(bufferedReader);
        }
    }

    private void handleDetectionAnimation(String item) {
        // Progress advances for every animation message, including items with no matching text.
        setRoundProgress();
        if (mCheckStrings == null) {
            initCheckStrings();
        }
        // Overwrites any Wi-Fi entry from the asset with the value Utils.getString returns for the
        // Wi-Fi text name.
        mCheckStrings.put(PREF_WIFI_CHECK, Utils.getString(WIFI_DISPLAY_TEXT_ID));
        if (mCheckStrings.containsKey(item)) {
            setText(mCheckStrings.get(item), 0);
            if (PREF_GPS_CHECK.equals(item)) {
                setText(R.string.gps_remote_test_notify);
            }
        } else {
            Log.i(TAG, "no match detect item");
        }
    }

    private void showSuccessView() {
        // Removing the watchdog first keeps a late DIATEST_TIMEOUT from replacing success with
        // failure.
        mHandler.removeMessages(DIATEST_TIMEOUT);
        mLoadingProgressArea.setVisibility(View.GONE);
        mPromptScrollView.setVisibility(View.GONE);
        mPercentView.setVisibility(View.GONE);
        mRoundProcess.setVisibility(View.GONE);
        setStateView(R.drawable.ic_diagnosis_complete, true);
        setText(R.string.rd_common_finish, GONE);
        setBottomArea(DIATEST_DONE);
        setButtonText(R.string.rd_diagnosis_touch_button_quit, R.string.rd_more_services);
    }

    private void showSuccessViewNeedRepair() {
        // 屏幕上出现按钮时，已经是全息诊断阶段，需要去除超时监听
        if (mHandler.hasMessages(DIATEST_TIMEOUT)) {
            mHandler.removeMessages(DIATEST_TIMEOUT);
        }
        mPromptScrollView.setVisibility(View.GONE);
        mPercentView.setVisibility(View.GONE);
        mRoundProcess.setVisibility(View.GONE);
        setStateView(R.drawable.ic_diagnosis_complete, true);
        setText(R.string.rd_common_finish, GONE);
        setBottomArea(DIATEST_DONE);
        setButtonText(R.string.rd_diagnosis_touch_button_quit, R.string.start_repair);
        // The repair button connects through the current service and registers this activity for
        // finishExecute, which shows the repair error view.
        setSecondButtonListener(view -> {
            mRepairUtils = RepairUtils.getInstance();
            mRepairUtils.executeConnectNetWork(mConnectionService, RemoteViewActivity.this);
            mRepairUtils.setCallback(RemoteViewActivity.this);
            showReadyDate(R.string.had_repair_date);
        });
    }

    private void showFailView(int promptId) {
        // Cancels the upload watchdog so it cannot redraw this view later.
        mHandler.removeMessages(DIATEST_TIMEOUT);
        mLoadingProgressArea.setVisibility(View.GONE);
        mFrame.setVisibility(View.GONE);
        mPercentView.setVisibility(View.GONE);
        mRoundProcess.setVisibility(View.GONE);
        setNoNetworkView(promptId);
        setText(GONE, GONE);
    }

    /**
     * showNoServerView 没有服务时显示界面
     */
    protected void showNoServerView() {
        // Hides both scroll areas and the bottom buttons, leaving only the no-service text.
        mPromptScrollView.setVisibility(View.GONE);
        mScrollView.setVisibility(View.GONE);
        mNoServiceTv.setVisibility(View.VISIBLE);
        Log.i(TAG, "no service");
        setBottomArea(FLAG_SHOW_NONE);
    }

    private void showUnsupportView() {
        mScrollView.setVisibility(View.VISIBLE);
        mPromptScrollView.setVisibility(View.GONE);
        mPercentView.setVisibility(View.GONE);
        mRoundProcess.setVisibility(View.GONE);
        setStateView(R.drawable.ic_diagnosis_not_support, true);
        setText(R.string.rd_device_unsupported, GONE);
    }

    /**
     * showRoundProcessView 显示圆形过程的界面
     */
    protected void showRoundProcessView() {
        mLoadingProgressArea.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);
        mPromptScrollView.setVisibility(View.GONE);
        mFrame.setVisibility(View.VISIBLE);
        mPercentView.setVisibility(View.VISIBLE);
        mRoundProcess.setVisibility(View.VISIBLE);
        setImageRes(GONE);
        setText(GONE, GONE);
        setBottomArea(FLAG_SHOW_NONE);
    }

    /**
     * Reached only from the DIATEST_UPLOAD_SCHEDULE message and needs mConnectionService to be
     * connected. The web variant below has the same requirement.
     */
    private void uploadSchedule(String result) {
        mConnectionService.uploadDetectSchedule(mTransactionId, result, mServiceScheduleCallback);
    }

    private void uploadScheduleToWeb(String result) {
        mConnectionService.uploadDetectScheduleToWeb(mTransactionId, result,
            mServiceScheduleCallback);
    }

    /**
     * 子类需实现返回检测类型
     *
     * @return int 子类需实现返回检测类型
     */
    protected int getDetectType() {
        // -1 matches no type, so the base class never starts the first-item animation in
        // setStateAndUpdate.
        return INVALID_DETECT_TYPE;
    }

    /**
     * updateProcess 更新进度
     *
     * @param task task
     */
    protected void updateProcess(String task) {
        // The item name travels as msg.obj and reaches handleDetectionAnimation 200 ms later
        // through toString.
        Message message = mHandler.obtainMessage(DIATEST_PROCESS_ANIMATE, task);
        mHandler.sendMessageDelayed(message, 200);
    }

    @Override
    protected void getExtraInformation() {
        Intent intent = this.getIntent();
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // A missing transaction id becomes an empty string. mFieldDiagnoses stays null when the
        // extra is absent.
        mTransactionId = bundle.getString("transactionid", "");
        try {
            mFieldDiagnoses = bundle.getStringArray("field_diagnose");
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "field_diagnose : is null !");
        }
    }

    /**
     * Returns true only when it started switching Wi-Fi back. Callers then must not post the
     * outcome themselves, because the receiver or the timeout will.
     */
    private boolean restoreWifiState(int msg) {
        if (mContext == null) {
            Log.e(TAG, "context is null");
            return false;
        }
        boolean stateConnected = SystemOriginalState.getWifiState(mContext);
        boolean isWifiRestore = false;
        if (mIsContainWifi && stateConnected != mIsOriginalState) {
            isWifiRestore = true;
        }
        if (isWifiRestore) {
            SystemOriginalState.setWifiState(mContext, mIsOriginalState);
            registerNetReceiver(msg);
        }
        return isWifiRestore;
    }

    private void registerNetReceiver(int msg) {
        // Holds the outcome code in a 10-second DIATEST_RESTORE_NETWORK_TIMEOUT message.
        // NetworkReceiver removes it when the expected state arrives first.
        Message message = mHandler.obtainMessage(DIATEST_RESTORE_NETWORK_TIMEOUT, msg);
        mHandler.sendMessageDelayed(message, 10000L);
        mNetworkReceiver = new NetworkReceiver(msg);
        IntentFilter mNetworkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mNetworkReceiver, mNetworkFilter);
    }

    private void unregisterNetReceiver() {
        if (mContext != null && mNetworkReceiver != null) {
            mContext.unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }
    }

    private void registerDestroyReceiver() {
        mDestroyReceiver = new DestroyReceiver();
        IntentFilter destroyFilter = new IntentFilter(DESTROY_RECEIVER_ACTION);
        // Only senders holding the named permission can deliver the destroy broadcast.
        mContext.registerReceiver(mDestroyReceiver, destroyFilter,
            "com.hihonor.ddtTest.permission.MY_BROADCAST", null);
    }

    private void unregisterDestroyReceiver() {
        if (mContext != null && mDestroyReceiver != null) {
            mContext.unregisterReceiver(mDestroyReceiver);
            mDestroyReceiver = null;
        }
    }

    class DestroyReceiver extends BroadcastReceiver {
        private boolean isDestroyed = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag defaults to false, so a broadcast without the extra is ignored.
            isDestroyed = intent.getBooleanExtra(DESTROY_FLAG, false);
            if (isDestroyed) {
                // cancel fault check
                cancelFaultCheck();
                // finish activity
                finishTest();
            }
        }
    }

    class NetworkReceiver extends BroadcastReceiver {
        /**
         * Outcome code to post once the network has settled.
         */
        int messageWhat;

        NetworkReceiver(int message) {
            messageWhat = message;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Object systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
            ConnectivityManager connectivity = null;
            if (systemService instanceof ConnectivityManager) {
                connectivity = (ConnectivityManager) systemService;
            }
            if (connectivity == null) {
                Log.e(TAG, "ConnectivityManager is error");
                return;
            }
            NetworkInfo.State wifiConnect = null;
            if (connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
                wifiConnect = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            }
            NetworkInfo.State mobileConnect = null;
            if (connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
                mobileConnect = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            }
            // Both Wi-Fi and mobile info are required. If either is missing, the broadcast is
            // ignored and the 10-second timeout delivers the outcome.
            if (wifiConnect == null || mobileConnect == null) {
                Log.e(TAG, "network state is error");
                return;
            }
            // Matches only when the original Wi-Fi state was off and the device is now on mobile
            // data alone. If Wi-Fi was originally on, this never matches and the timeout delivers
            // the outcome.
            if (!mIsOriginalState && wifiConnect != NetworkInfo.State.CONNECTED
                && mobileConnect == NetworkInfo.State.CONNECTED) {
                unregisterNetReceiver();
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(messageWhat);
                    mHandler.removeMessages(DIATEST_RESTORE_NETWORK_TIMEOUT);
                }
            } else {
                Log.i(TAG, "not connected mobile data");
            }
        }
    }

    @Override
    public void finishExecute() {
        // runOnUiThread runs the view changes on the UI thread, whichever thread finishExecute is
        // called from.
        runOnUiThread(this::hadRepairDateError);
    }

    private void hadRepairDateError() {
        setProgressHint(GONE);
        mLoadingProgressArea.setVisibility(View.GONE);
        mPromptScrollView.setVisibility(View.GONE);
        mPercentView.setVisibility(View.GONE);
        mRoundProcess.setVisibility(View.GONE);
        setStateView(R.drawable.dt_ic_caveat, true);
        setText(R.string.had_repair_date_error, GONE);
        setBottomArea(DIATEST_DONE);
        setButtonText(R.string.rd_diagnosis_touch_button_quit, R.string.rd_more_services);
    }

    /**
     * A static class with a WeakReference keeps queued messages from holding a finished activity.
     * Messages are dropped once it has been collected.
     */
    private static class RemoteViewHandler extends Handler {
        WeakReference<RemoteViewActivity> mActivity;

        RemoteViewHandler(RemoteViewActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RemoteViewActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case DIATEST_DONE:
                    activity.handleDetectDone();
                    break;
                case DIATEST_PROCESS_ANIMATE:
                    activity.handleDetectionAnimation(msg.obj.toString());
                    break;
                case DIATEST_SHOW_SUCCESS:
                    activity.showDiagnosisSuccess();
                    break;
                case DIATEST_TIMEOUT:
                    // When a Wi-Fi restore starts, the failure arrives later through the receiver
                    // or the timeout. Otherwise the case falls through into DIATEST_SHOW_FAIL.
                    activity.mIsUploading = false;
                    if (activity.restoreWifiState(DIATEST_SHOW_FAIL)) {
                        return;
                    }
                    // reset the connection's work thread, then show the failure
                    if (activity.mConnectionService != null) {
                        activity.mConnectionService.resetWorkThread();
                    }
                case DIATEST_SHOW_FAIL:
                    activity.showFailView(R.string.rd_server_no_connection);
                    activity.setBottomArea(FLAG_SHOW_NONE);
                    break;
                case DIATEST_SHOW_UNSUPPORT:
                    activity.showUnsupportView();
                    break;
                case DIATEST_RESTORE_NETWORK_TIMEOUT:
                    activity.diatestRestoreNetworkTimeout(msg);
                    break;
                case DIATEST_UPLOAD_SCHEDULE:
                    activity.uploadSchedule(msg, false);
                    break;
                case DIATEST_UPLOAD_SCHEDULE_TO_WEB:
                    activity.uploadSchedule(msg, true);
                    break;
                // An unknown message code ends the test.
                default:
                    Log.e(TAG, "The message is out of range,do not support the message");
                    activity.finishTest();
                    break;
            }
        }
    }

    private void finishTest() {
        // The flag is set under the lock before the messages are removed, so a DIATEST_DONE
        // already being handled also returns early.
        synchronized (mEndLock) {
            mIsUserQuite = true;
        }
        setResult(RESULT_OK);

        // Only the animation, done and upload-timeout messages are removed here. onDestroy clears
        // whatever remains.
        mHandler.removeMessages(DIATEST_PROCESS_ANIMATE);
        mHandler.removeMessages(DIATEST_DONE);
        mHandler.removeMessages(DIATEST_TIMEOUT);
        finishAndRemoveTask();
    }
}
