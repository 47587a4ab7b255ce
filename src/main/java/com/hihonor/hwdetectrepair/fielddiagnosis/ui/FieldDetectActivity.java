/*
 * Runs the on-site detection screen. It binds to ConnectManagerService, holds screen and CPU wake
 * locks, and hosts a FieldDetectFragment that steps through detection items with a
 * FieldDetectPresenterImpl. Each interactive detection comes back through onActivityResult, which
 * saves its result, stamps the end time once the fragment has no items left, and starts the next
 * item. setDetectResult writes the XML result, device serials and a compressed log folder, then
 * sends a one-way binder call to the service, shows the finish button and unbinds. Finishing
 * resets test settings and schedules a kill of the whole process one second later, while onStop
 * and onDestroy release the wake locks and restore saved system states.
 */
package com.hihonor.hwdetectrepair.fielddiagnosis.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.detectrepair.MmiTestManager;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationAllResultSave;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.recording.RecordHelper;
import com.hihonor.detectrepair.detectionengine.detections.function.battery.BatteryCheckDdt;
import com.hihonor.diagnosis.pluginsdk.DetectionResult;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.fieldlog.FieldLogConstant;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.fieldlog.FieldLogUtils;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SystemOriginalState;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ThreadPoolManager;
import com.hihonor.hwdetectrepair.commonlibrary.utils.TpLcdSnParser;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.hihonor.hwdetectrepair.fielddiagnosis.R;
import com.hihonor.hwdetectrepair.fielddiagnosis.communication.ConnectManagerService;
import com.hihonor.hwdetectrepair.fielddiagnosis.ui.presenter.FieldDetectPresenterImpl;
import com.hihonor.hwdetectrepair.fielddiagnosis.util.ApkUtil;
import com.hihonor.hwdetectrepair.fielddiagnosis.util.TestUtils;
import com.hihonor.hwdetectrepair.taskmanageradapter.DetectTaskManager;
import com.hihonor.hwdetectrepair.taskmanageradapter.ParametersUtils;
import com.hihonor.hwdetectrepair.taskmanageradapter.saveresult.SaveResultManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * 现场检测
 *
 */
public class FieldDetectActivity extends BaseFieldDetectActivity implements ServiceConnection {
    /**
     * Tag for this screen's log output and the two wake lock tags, kept apart so each lock can be
     * seen on its own in power diagnostics.
     */
    private static final String TAG = FieldDetectActivity.class.getSimpleName();
    private static final String RUNNING_TEST_WAKE = "RunningTest_wake";
    private static final String RUNNING_TEST_PARTIAL = "RunningTest_partial";

    /**
     * Matched against the end of the connected component's short class name in onServiceConnected,
     * so only ConnectManagerService's binder is kept.
     */
    private static final String SERVICE_CLASS_NAME = "ConnectManagerService";
    /**
     * Default hall value used when no saved hall_value is found while restoring the hall state.
     */
    private static final int HALL_SWITCH_ON = 1;
    /**
     * Initial capacity of mVerticalButtons, which only ever holds the finish button.
     */
    private static final int BUTTON_LIST_SIZE = 1;

    private Context mContext;
    private PowerManager.WakeLock mWakeLock = null;
    private PowerManager.WakeLock mPartialLock = null;
    /**
     * Guards the delayed process kill in testCanceled so a second task queued by another finish
     * call does nothing once the first has run.
     */
    private boolean mIsThreadFinished = false;
    /**
     * Raw binder from ConnectManagerService, used for the one-way transactions to the PC side;
     * null until connected and after disconnect.
     */
    private IBinder mServiceBinder = null;
    /**
     * Local service object, set only when the binder is the in-process MyBinder; setDetectResult
     * unbinds only when this is non-null.
     */
    private ConnectManagerService mService = null;
    private BroadcastReceiver mHallSersonReceiver;
    private FieldDetectFragment mDetectFragment;
    private BroadcastReceiver mLogGotReceiver;
    private FieldDetectPresenterImpl mDetectPresenter = null;
    private Button mFinishButton;
    private List<Button> mVerticalButtons;
    /**
     * True only when bindService succeeded, so unbindService is never called for a binding that
     * was not made.
     */
    private boolean mIsBinded = false;
    /**
     * Start time in milliseconds passed in by the launching intent, used for the total time
     * written to the XML result; 0 when the extra is absent.
     */
    private long mStartTime;

    /**
     * The order matters: mContext is set before any helper that reads it, and the presenter is
     * created before initSystemFirstly and initView, which both use it. Binding failures are only
     * logged, so the screen still opens without a service connection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TestUtils.setIsRunningTest(true);
        try {
            Intent bindIntent = new Intent().setClass(this, ConnectManagerService.class);
            mIsBinded = bindService(bindIntent, this, Context.BIND_AUTO_CREATE);
        } catch (ActivityNotFoundException exception) {
            Log.e(TAG, "service not found");
        } catch (IllegalArgumentException exception) {
            Log.e(TAG, "service unregistered");
        }
        mContext = getApplicationContext();
        ParametersUtils.getInstance().initLogFileDir(mContext);
        setContentView(R.layout.field_detect_activity);
        mDetectPresenter = new FieldDetectPresenterImpl(this);
        getWakeLocks(mContext);
        initSystemFirstly();
        initHallSersonReceiver();
        initView();

        DetectTaskManager.getInstance().init();
    }

    /**
     * On fold screens a change in window size changes the usable width, so the finish button's
     * width is recalculated for the new layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FoldScreenUtils.updateButtonListViewWidth(findViewById(R.id.ll_detect_finish), mVerticalButtons);
    }

    /**
     * The fragment is created only if none exists and is given the presenter before it is added,
     * so it can drive detections as soon as it starts.
     */
    private void initView() {
        initActionBar();
        mFinishButton = findViewById(R.id.field_finish_button);
        mVerticalButtons = new ArrayList<>(BUTTON_LIST_SIZE);
        mVerticalButtons.add(mFinishButton);
        ViewUtils.setButtonMinWidth(mVerticalButtons);
        mFinishButton.setOnClickListener(view -> finishDetection());
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (null == mDetectFragment) {
            mDetectFragment = new FieldDetectFragment();
        }
        mDetectFragment.attachPresenter(mDetectPresenter);
        transaction.add(R.id.field_fragment_container, mDetectFragment);
        transaction.commit();
        // When the test flag is 0 and the run was not interrupted, finishing stays blocked until
        // the local HIVIEW_LOG_GOT broadcast arrives, which turns the finish button back on.
        if (DetectHelper.getTestFlag() == 0 && !CommonUtils.isDetectInterupt(mContext)) {
            mFinishButton.setEnabled(false);
            mLogGotReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.i(TAG, "make finish button enable");
                    mFinishButton.setEnabled(true);
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.hihonor.hwdetectrepair.HIVIEW_LOG_GOT");
            LocalBroadcastManager.getInstance(this).registerReceiver(mLogGotReceiver, intentFilter);
        }
    }

    /**
     * On the local restoreHallAction broadcast, waits 3000 ms and then restores the hall sensor
     * state from the saved hall_value, falling back to HALL_SWITCH_ON. The Handler is created
     * inside onReceive, so it posts to the looper of the thread that delivers the broadcast.
     */
    private void initHallSersonReceiver() {
        mHallSersonReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Handler handler = new Handler();
                handler.postDelayed(
                        () -> SystemOriginalState.setHallState(
                                FieldDetectActivity.this.mContext,
                                CommonUtils.getPartialApparatusValue(FieldDetectActivity.this.mContext, "hall_value",
                                        HALL_SWITCH_ON)), 3000L);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("restoreHallAction");
        LocalBroadcastManager.getInstance(this).registerReceiver(mHallSersonReceiver, intentFilter);
    }

    /**
     * Turns off the up arrow so the only way out is the finish button or back, and shows the
     * activity title.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (null == actionBar) {
            Log.e(TAG, "actionBar is null");
            return;
        }

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle(getTitle());
    }

    /**
     * get wake locks
     *
     * @param context context
     */
    @SuppressLint("InvalidWakeLockTag")
    public void getWakeLocks(Context context) {
        // The full lock with ACQUIRE_CAUSES_WAKEUP turns the screen on and keeps it on during
        // tests. The partial lock keeps the CPU running. Both are taken only here, from onCreate,
        // so after releaseWakeLocks runs in onStop they stay released for the rest of this
        // activity instance.
        Log.i(TAG, "get wake locks");
        if (context == null) {
            return;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            Log.e(TAG, "ERROR CODE : DDT_POWERMANAGER_NULL");
            return;
        }
        mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                RUNNING_TEST_WAKE);
        if (mWakeLock != null) {
            mWakeLock.acquire();
        }
        mPartialLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, RUNNING_TEST_PARTIAL);
        if (mPartialLock != null) {
            mPartialLock.acquire();
        }
    }

    /**
     * Leaving the foreground may trigger an uninstall of the helper package when ApkUtil says one
     * is needed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (ApkUtil.isNeedUninstallApk()) {
            ApkUtil.uninstallIfInBackground(this, true);
        }
    }

    /**
     * Releases the wake locks, deletes the detection log and puts system states back whenever the
     * screen is no longer visible. onDestroy repeats these steps in case onStop did not finish
     * them.
     */
    @Override
    protected void onStop() {
        super.onStop();
        releaseWakeLocks();
        Log.deleleDdtLog();
        CommonUtils.restoreSystemStates(mContext);
    }

    /**
     * Receivers are unregistered here because they were registered in onCreate. The interrupt flag
     * is cleared so the next run starts with the finish button gated again. The presenter is
     * detached and nulled so it keeps no reference to this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLogGotReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mLogGotReceiver);
        }
        if (mHallSersonReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mHallSersonReceiver);
        }
        CommonUtils.setDetectInterupt(FieldDetectActivity.this, false);
        releaseWakeLocks();
        if (mDetectPresenter != null) {
            mDetectPresenter.unAttachDetectUi();
            mDetectPresenter = null;
        }
        Log.deleleDdtLog();
        CommonUtils.restoreSystemStates(mContext);
        ApkUtil.uninstallApkFinishDetection(this);
    }

    /**
     * The request and result codes are only logged, and every return from a child detection, even
     * one without data, moves on to the next item.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "requestCode :" + requestCode);
        Log.i(TAG, "resultCode :" + resultCode);
        startInteratcionDetection(data);
    }

    /**
     * Reads the item name and state (state defaults to 0) from the returned intent, updates the
     * fragment and saves any plugin DetectionResult. When the fragment reports 0 remaining
     * detections the end time is recorded, and startNextDetect is then called in every case.
     */
    private void startInteratcionDetection(Intent data) {
        if (mDetectFragment == null) {
            Log.e(TAG, "DetectionFragment is null!");
            return;
        }
        if (data != null) {
            String detectItem = data.getStringExtra("DETECTION_NAME");
            int detectState = data.getIntExtra("DETECTION_STATE", 0);
            mDetectFragment.updateDetectItem(detectItem, detectState);
            DetectionResult result = (DetectionResult) data.getSerializableExtra("detection_result");
            if (result != null) {
                Log.i(TAG, "save result");
                DetectTaskManager.getInstance().saveInteractionDetectionResultForPlugin(result);
            }
        }
        if (mDetectFragment.getDetectionSize() == 0) {
            calTestTime();
        }
        mDetectFragment.startNextDetect();
    }

    private void finishDetection() {
        finish();
    }

    /**
     * Extends the normal finish so that leaving by the button or by back both clear the running
     * flag, reset test mode and brightness, and schedule the process kill in testCanceled.
     */
    @Override
    public void finish() {
        super.finish();
        TestUtils.setIsRunningTest(false);
        testCanceled();
        DetectHelper.resetTestMode();
        DetectHelper.resetAutoBrightness(this);
    }

    /**
     * release wake locks
     */
    public void releaseWakeLocks() {
        // Each lock is released only if it is still held and is nulled afterwards, so calling this
        // from both onStop and onDestroy releases each lock once.
        Log.i(TAG, "release wake locks");
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
        if (mPartialLock != null && mPartialLock.isHeld()) {
            mPartialLock.release();
            mPartialLock = null;
        }
    }

    /**
     * Saves the current time as ddt_test_start_time for calTestTime's duration. The log multiplies
     * it by 1000 before formatting, so it is treated as seconds. mStartTime instead comes from the
     * intent and is in milliseconds.
     */
    private void initSystemFirstly() {
        if (null != mDetectPresenter) {
            mDetectPresenter.initSystemFirstly();
        }
        long startTime = getCurrentTime();
        Utils.setPreferenceLongValue(mContext, "current_preferences", "ddt_test_start_time",
                startTime);
        Intent intent = getIntent();
        mStartTime = intent.getLongExtra("ddt_test_start_time", 0);
        Log.i(TAG, "ddt starting time : " + DateUtil.dateLng2Str(startTime * 1000, "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Shared preferences are reset at once. The pooled task waits 1000 ms, closes the fault tree
     * instance and kills this app's own process, ending the run fully. If the pool rejects the
     * task, only a log is written and the process is not killed.
     */
    private void testCanceled() {
        CommonUtils.resetSharedPrefs(mContext);
        try {
            ThreadPoolManager.getInstance().execute(() -> {
                if (!mIsThreadFinished) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "ERROR CODE : DDT_SLEEP_INTERRUPTED");
                    }
                    FaultTreeInstance.getInstance(mContext).finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    mIsThreadFinished = true;
                }
            });
        } catch (RejectedExecutionException e) {
            Log.e(TAG, "Thread pool is full");
            e.printStackTrace();
        }
    }

    /**
     * The binder is kept only for ConnectManagerService. The service object is taken only when the
     * binder is its in-process MyBinder type.
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iServiceBinder) {
        if (componentName.getShortClassName().endsWith(SERVICE_CLASS_NAME)) {
            mServiceBinder = iServiceBinder;
            if (mServiceBinder instanceof ConnectManagerService.MyBinder) {
                mService = ((ConnectManagerService.MyBinder) mServiceBinder).getService();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.i(TAG, "onServiceDisconnected");
        mService = null;
        mServiceBinder = null;
    }

    /**
     * send msg to pc by transaction
     *
     * @param iCode  transact iCode
     * @param strMsg transact msg
     */
    public void transaction2Pc(int iCode, String strMsg) {
        // Writes the message length followed by its chars and sends it one-way with code iCode, so
        // no reply is read. A null message sends an empty parcel. With no binder connected nothing
        // is sent, and the parcel is recycled in either case.
        Parcel data = Parcel.obtain();
        if (data == null) {
            return;
        }
        if (strMsg != null) {
            data.writeInt(strMsg.length());
            data.writeCharArray(strMsg.toCharArray());
        }

        try {
            if (null != mServiceBinder) {
                mServiceBinder.transact(iCode, data, null, IBinder.FLAG_ONEWAY);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "remote Error");
        }
        data.recycle();
    }

    /**
     * calculate detection result and test time
     */
    public void setDetectResult() {
        // Saves eMMC, anti-theft, battery and calibration data first so they are in place before
        // the XML result is built.
        Utils.saveEmmcInfo();
        CommonUtils.saveAntiThefStatus();
        BatteryCheckDdt.saveBatInfo();
        Log.i(TAG, "prepare to create xml result file");
        CalibrationAllResultSave.addCalibrationResult();

        // The XML result and serials are written only when the SD card is mounted. Serials are
        // added only for non-global builds whose software supports reading device info.
        if (CommonUtils.checkSdcardIfMounted()) {
            if (!CountryUtils.isGlobal() && DevicesInfoUtils.isSoftwareSupportGetDeviceInfo()) {
                addDeviceSnResult();
            }

            // Elapsed time is the current millisecond clock minus mStartTime, divided by
            // Constants.RATIO_SECOND_TO_MILLS. For example, with a ratio of 1000, a run that
            // started 90,000 ms earlier gives 90.
            long totalTime = (System.currentTimeMillis() - mStartTime) / Constants.RATIO_SECOND_TO_MILLS;
            String filePath = com.hihonor.hwdetectrepair.commonbase.utils.ParametersUtils.getLogFileDir()
                    + Constants.SEPARATOR + "ddt_test_result.xml";
            Log.i(TAG, "filePath:" + filePath);
            SaveResultManager.getInstance()
                    .totalTime(totalTime)
                    .filePath(filePath)
                    .saveXml(mContext, 2,
                            DetectResultSaver.DetectionType.SIDE_DETECTION_TYPE);
        }

        // Logs are copied and compressed only for runs that are not the final test.
        if (!DetectHelper.isFinalTest()) {
            saveCompressLogFolder();
        }
        Log.i(TAG, "--> start to call clearWindowFlags() to clear flags");
        DetectHelper.restoreOriginalState(mContext);
        // Transaction code 0 with an empty parcel is sent one-way to tell the service the run has
        // ended, and the parcel is recycled in the finally block even if the call fails.
        Parcel data = Parcel.obtain();
        try {
            if (null != mServiceBinder) {
                mServiceBinder.transact(0, data, null, IBinder.FLAG_ONEWAY);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException");
        } finally {
            if (data != null) {
                data.recycle();
            }
        }
        // The finish button is shown and the service is unbound only when both a service object
        // and a successful binding exist. mIsBinded is cleared so a second call does not unbind
        // again.
        mFinishButton.setVisibility(View.VISIBLE);
        if (mService != null && mIsBinded) {
            try {
                unbindService(this);
            } catch (IllegalArgumentException exception) {
                Log.e(TAG, "service unregistered");
            }
            mIsBinded = false;
        }
        TestUtils.setIsRunningTest(false);
    }

    /**
     * Reads touch panel/LCD info for index 0 and parses it into a panel serial, reads and formats
     * the main battery serial, and saves both under type 2, the same type passed to saveXml.
     */
    private void addDeviceSnResult() {
        String tpLcdInfo = MmiTestManager.displayGetInfo(0);
        TpLcdSnParser tpLcdSnParser = new TpLcdSnParser();
        String touchPanelRegsiter = tpLcdSnParser.parseTpLcdSn(this, tpLcdInfo);
        String batteryInfo = MmiTestManager.batteryGetInfo(0, "main");
        batteryInfo = DevicesInfoUtils.formatBatterySn(batteryInfo);
        SaveResultManager.getInstance().saveSn(2, touchPanelRegsiter, batteryInfo);
    }

    /**
     * The test_finish_flag preference makes sure the end time and duration are written only the
     * first time it runs. For example, a start of 100 and an end of 160 store a duration of 60 in
     * the same unit as getCurrentTime.
     */
    private void calTestTime() {
        long flag = Utils.getPreferenceValue(mContext, "current_preferences", "test_finish_flag");
        if (flag != 1) {
            Utils.setPreferenceValue(mContext, "current_preferences", "test_finish_flag",
                    1);
            long endTime = getCurrentTime();
            Utils.setPreferenceLongValue(mContext, "current_preferences", "ddt_test_end_time",
                    endTime);
            long beginTime = Utils.getPreferenceLongValue(mContext, "current_preferences",
                    "ddt_test_start_time");
            Utils.setPreferenceLongValue(mContext, "current_preferences", "ddt_test_duration",
                    endTime - beginTime);
        }
    }

    /**
     * save compress log folder
     */
    private void saveCompressLogFolder() {
        // Runs only when both the detect report and the field log exist and the temp folder can be
        // made. The two files and the audio recording folder are copied into the temp folder, and
        // the original recordings are deleted. The temp folder is then encrypted and compressed,
        // and the outcome is only logged.
        File detectFile = new File(FieldLogConstant.DETECT_REPORT_FILE);
        File fieldLogFile = new File(FieldLogConstant.FIELD_LOG_FILE);
        boolean isFilesExists = detectFile.exists() && fieldLogFile.exists();
        if (isFilesExists && FileUtils.isMakeDir(FieldLogConstant.TEMP_FORDER_PATH)) {
            FileUtils.copyFile(detectFile, FieldLogConstant.TEMP_FORDER_PATH);
            FileUtils.copyFile(fieldLogFile, FieldLogConstant.TEMP_FORDER_PATH);
            FileUtils.copyDir(RecordHelper.getRecordAudioDir(),
                    FieldLogConstant.TEMP_FORDER_PATH + RecordHelper.getRecordAudioDirName());
            FileUtils.deleteDirOrFile(new File(RecordHelper.getRecordAudioDir()));
            boolean isCompressModelLog = FieldLogUtils.isEncryptAndCompressFile(FieldLogConstant.TEMP_FORDER_PATH);
            Log.i(TAG, "saveCompressLogFolder result :" + isCompressModelLog);
        } else {
            Log.e(TAG, "isFilesExists : " + isFilesExists);
        }
    }
}
