/*
 * Runs a remote detection session as a queue of item names, consumed from the front on a dedicated
 * HandlerThread. initialize posts the list, records the auto-brightness setting and unpacks the
 * fault tree. startAllDetectEngine then takes the head item each pass and starts either an
 * interactive MMI test or an automatic engine run; completion callbacks post the next pass. When
 * two entries remain, a dmd run follows unless this is a final test. Then the results are saved as
 * XML, the fault tree is finished, and the last two entries are consumed by log capture and upload
 * before the view is told the outcome.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.MmiTestManager;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationAllResultSave;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.detectrepair.detectionengine.utils.ChargingUtil;
import com.hihonor.hwdetectrepair.commonbase.common.DetectionListenerInterface;
import com.hihonor.hwdetectrepair.commonbase.common.LoadDetectActivityListener;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.LockDetection;
import com.hihonor.hwdetectrepair.commonlibrary.utils.TpLcdSnParser;
import com.hihonor.hwdetectrepair.remotediagnosis.utils.LogUploadManager;
import com.hihonor.hwdetectrepair.remotediagnosis.utils.RemoteViewInterface;
import com.hihonor.hwdetectrepair.taskmanageradapter.DetectTaskManager;
import com.hihonor.hwdetectrepair.taskmanageradapter.saveresult.SaveResultManager;
import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.os.SystemPropertiesEx;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * wireless test presenter
 *
 */
public class WirelessTestPresenter implements RemotePresenterInterface {
    private static final String TAG = "WirelessTestPresenter";
    /**
     * Message codes handled by WorkHandler: 0 starts a run, 1 the dmd step, 2 log capture and
     * upload, 3 initialization. They must stay distinct.
     */
    private static final int START_DETECT_MESSAGE = 0;
    /**
     * Poll interval while waiting for the upload; with mTimeout at 60, the wait is bounded at
     * about 60 seconds.
     */
    private static final long THREAD_SLEEP_ONE_THOUSAND = 1000;
    private static final int START_DMD_MESSAGE = 1;
    private static final String DMD_TEST = "dmd";
    private static final int INITIALIZE_STATUS = 3;
    private static final int MSG_CAPTURE_UPLOAD_LOG = 2;
    private static final String ITEM_PROXIMITY_MMI = "proximity_mmi";
    private static final String ITEM_LIGHT_MMI = "light_mmi";
    private static final String ITEM_HALL = "hall";
    private static final String ITEM_FINGER_TOUCH = "finger_touch";
    private static final String ITEM_FINGER_PRINT = "finger_print";
    private static final String ITEM_FLASH_LIGHT = "flash_light";
    private static final String ITEM_VIBRATOR = "vibrator";
    private static final String ITEM_MICRO_PHONE = "micro_phone";
    private static final String ITEM_REAR_CAMERA = "rear_camera";
    private static final String ITEM_FRONT_CAMERA = "front_camera";
    private static final String ITEM_LCD_DISPLAY = "lcd_display";
    private static final String ITEM_LOUD_SPEAKER = "loud_speaker";
    private static final String ITEM_TELEPHONE_RECEIVER = "telephone_receiver";
    private static final String ITEM_KEYBOARD = "keyboard";
    private static final String ITEM_NFC = "nfc";
    private static final String ITEM_EARPHONE = "earphone";
    private static final String ITEM_INDICATOR_LED = "indicator_led";
    /**
     * System property checked before the indicator LED test; an absent property counts as LED
     * supported.
     */
    private static final String SUPPORT_LED = "ro.config.hw_support_led";
    /**
     * Initial capacities only; the MMI list holds 16 to 18 names, and ArrayList grows past 15 as
     * needed.
     */
    private static final int DETECTION_LIST_SIZE = 35;
    private static final int MMI_LIST_SIZE = 15;
    private Activity mActivity;
    /**
     * Names run as interactive MMI tests; any other queued name goes to the automatic engine.
     */
    private List<String> mAllMmiList = new ArrayList<>(MMI_LIST_SIZE);
    private HandlerThread mHandlerThread;
    private Handler mWorkHandler;
    private RemoteViewInterface mWirelessTestView;
    /**
     * Work queue: the caller's list object itself, shrunk from the front as items start, so it
     * must be mutable. Its head is the next item.
     */
    private List<String> mDetectList;
    private LogUploadManager mLogUploadManager;
    /**
     * Copy of the whole queue taken when a run starts, before any item is removed.
     */
    private List<String> mDetectNameList;
    /**
     * Maximum number of one-second checks while waiting for the uploaded zip to disappear.
     */
    private int mTimeout = 60;
    private String mConfigVersion;
    /**
     * Wall-clock milliseconds at which the run began, used for the total time written to the XML.
     */
    private long mStartTime;

    /**
     * Builds the MMI name set and starts the work thread before anything can post to it, then
     * initializes and resets the shared DetectTaskManager for this run.
     */
    public WirelessTestPresenter(@NonNull Activity activity) {
        mActivity = activity;
        mLogUploadManager = new LogUploadManager(mActivity);
        initMmiList();
        initWorkHandler();
        DetectTaskManager.getInstance().init();
        DetectTaskManager.getInstance().reset();
    }

    /**
     * set lockDetection Config version.
     *
     * @param configVersion lockDetection configVersion
     */
    public void setLockDetectConfigVer(String configVersion) {
        mConfigVersion = configVersion;
    }

    private void initMmiList() {
        // Foldable devices do not treat the front camera as an MMI item, and they also drop it
        // from the queue in both the initialize and start steps.
        if (!HwFoldScreenManagerEx.isFoldable()) {
            mAllMmiList.add(ITEM_FRONT_CAMERA);
        }
        mAllMmiList.add(ITEM_FINGER_TOUCH);
        mAllMmiList.add(ITEM_LCD_DISPLAY);
        mAllMmiList.add(ITEM_LOUD_SPEAKER);
        mAllMmiList.add(ITEM_TELEPHONE_RECEIVER);
        mAllMmiList.add(ITEM_MICRO_PHONE);
        mAllMmiList.add(ITEM_FLASH_LIGHT);
        mAllMmiList.add(ITEM_VIBRATOR);
        mAllMmiList.add(ITEM_REAR_CAMERA);
        mAllMmiList.add(ITEM_FINGER_PRINT);
        mAllMmiList.add(ITEM_PROXIMITY_MMI);
        mAllMmiList.add(ITEM_LIGHT_MMI);
        mAllMmiList.add(ITEM_HALL);
        mAllMmiList.add(ITEM_KEYBOARD);
        mAllMmiList.add(ITEM_NFC);
        mAllMmiList.add(ITEM_INDICATOR_LED);
        mAllMmiList.add(ITEM_EARPHONE);
        if (ChargingUtil.isSupportChargingMmiDetect(mActivity)) {
            mAllMmiList.add("charging");
        }
    }

    private void initWorkHandler() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(TAG);
        }
        // getLooper waits until the started thread has prepared its looper, so the handler below
        // is bound to this thread.
        mHandlerThread.start();
        if (mWorkHandler == null) {
            mWorkHandler = new WorkHandler(mHandlerThread.getLooper());
        }
    }

    /**
     * set time
     *
     * @param startTime detection start time in milliseconds
     */
    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    /**
     * Dispatches the four message codes on the work thread, in the order they were sent.
     */
    private class WorkHandler extends Handler {
        WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_DETECT_MESSAGE:
                    startWirelessDetect(msg);
                    break;
                case START_DMD_MESSAGE:
                    startDmdTest();
                    break;
                case MSG_CAPTURE_UPLOAD_LOG:
                    startLogCaptureAndUpload();
                    break;
                case INITIALIZE_STATUS:
                    // Stores the queue early so getNextDetectItemName can answer before the run
                    // starts. The front camera is removed here and again in startWirelessDetect,
                    // where the second remove finds nothing.
                    if (msg.obj != null && msg.obj instanceof List<?>) {
                        mDetectList = (List<String>) msg.obj;
                        if (mDetectList != null && HwFoldScreenManagerEx.isFoldable()) {
                            mDetectList.remove(ITEM_FRONT_CAMERA);
                        }
                    }
                    // Runs even when obj is not a list; startDetections then gets the previous
                    // queue, possibly null, and startWirelessDetect ignores a null obj.
                    setStatusAndDecryFaultTree();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void attachDetectUi(RemoteViewInterface view) {
        mWirelessTestView = view;
    }

    @Override
    public void startDetections(List<String> needDetectionItemList) {
        // Only queues the start; the run itself happens in startWirelessDetect on the work thread.
        if (mWorkHandler != null) {
            Message message = mWorkHandler.obtainMessage(START_DETECT_MESSAGE, needDetectionItemList);
            mWorkHandler.sendMessage(message);
        }
    }

    /**
     * Single-item starts are not used by this presenter; the call does nothing.
     */
    @Override
    public void startDetection(String needDetectionItem) {
    }

    @Override
    public List<String> startInteractionDetection(List<String> detectTaskList, Activity removeUi,
                                                  String module, int storeByDeviceType, int timeoutSec) {
        return Collections.emptyList();
    }

    @Override
    public String getNextDetectItemName() {
        // Peeks without removing, and returns the empty string when there is no queue or it is
        // empty.
        if (mDetectList != null && mDetectList.size() > 0) {
            return mDetectList.get(0);
        }
        return "";
    }

    /**
     * start detect on work thread
     */
    public void startDetectOnWorkThread() {
        // Callbacks continue the loop through here, so whatever thread they arrive on, the next
        // pass runs on the work thread.
        if (mWorkHandler != null) {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    startAllDetectEngine();
                }
            });
        }
    }

    /**
     * start AllDetectEngine
     */
    public void startAllDetectEngine() {
        if (mDetectList != null && !mDetectList.isEmpty()) {
            // Exactly two entries left is the end condition: startLogCaptureAndUpload removes them
            // for its capture and upload steps, so they are never run as tests. Example:
            // [rear_camera, X, Y] runs rear_camera, then sees size 2 and moves to the dmd step.
            if (mDetectList.size() == 2) {
                if (!DetectHelper.isFinalTest() && mWorkHandler != null) {
                    Message msg = mWorkHandler.obtainMessage(START_DMD_MESSAGE);
                    mWorkHandler.sendMessage(msg);
                } else {
                    // Final tests skip dmd and log upload: results are saved and the view gets 0
                    // at once.
                    stopFaultTreeAndSaveXml();
                    mWirelessTestView.onDetectFinished(0);
                }
            } else {
                String itemName = mDetectList.get(0);
                // MMI items are removed inside startMmiDetection; automatic ones are removed here
                // before their engine starts, so the pass that the callback triggers sees the next
                // item.
                if (isMmiTest(itemName)) {
                    Log.i(TAG, "Detection item : " + itemName + ", Detection Type : MMI");
                    startMmiDetection();
                } else {
                    Log.i(TAG, "Detection item : " + itemName + ", Detection Type : Automatic");
                    mDetectList.remove(0);
                    startSpecificDetectEngine(itemName);
                }
            }
        } else {
            // With no queue the loop just stops; the view gets no finish call from here.
            Log.e(TAG, "mDetectTaskList is null");
        }
    }

    /**
     * isMmiTest
     *
     * @param itemName itemName
     * @return boolean isMmiTest
     */
    public boolean isMmiTest(String itemName) {
        // Exact, case-sensitive match against the names built in initMmiList.
        return mAllMmiList.contains(itemName);
    }

    /**
     * Start detect engine of specific module.
     *
     * @param detectItemName Item name.
     */
    public void startSpecificDetectEngine(@NonNull String detectItemName) {
        // Each automatic item runs alone; the callback count of 1 lets its onFinished continue the
        // loop only after this item completes.
        Utils.setSideDetectionFlag(5);
        List<String> mRunningDetectTaskList = new ArrayList<>(1);
        mRunningDetectTaskList.add(detectItemName);
        DetectTaskManager.getInstance().startDetections(mRunningDetectTaskList,
                new DetectionCallBack(mRunningDetectTaskList.size()), 2);
    }

    private void startDmdTest() {
        Log.i(TAG, "startDmdTest() ");
        if (DetectTaskManager.getInstance() != null) {
            // Without a task manager, the dmd step is skipped and the run goes straight to log
            // capture.
            Utils.setSideDetectionFlag(5);
            List<String> detectList = new ArrayList<>();
            detectList.add(DMD_TEST);
            // Completion goes to DmdDetectionCallBack, which saves results instead of continuing
            // the queue.
            DetectTaskManager.getInstance().startDetections(detectList,
                    new DmdDetectionCallBack(detectList.size()), 2);
        } else if (mWorkHandler != null) {
            mWorkHandler.sendEmptyMessage(MSG_CAPTURE_UPLOAD_LOG);
        }
    }

    /**
     * Detection callback.
     *
     */
    class DetectionCallBack implements DetectionListenerInterface {
        /**
         * Completions still expected; onFinished proceeds only once this reaches zero.
         */
        private AtomicInteger mCallCount;

        DetectionCallBack(int count) {
            mCallCount = new AtomicInteger(count);
        }

        @Override
        public void onDetectionBegin(String module) {
            Log.i(TAG, "Begin detection");
        }

        @Override
        public void onDetectionComplete(String module, ResultRecord resultRecord) {
            mCallCount.decrementAndGet();
            // dmd is not a queue entry, so it gets no progress update in the view.
            if (DMD_TEST.equals(module)) {
                return;
            }
            mWirelessTestView.updateDetectProcess(module);
        }

        @Override
        public void onFinished() {
            int result = mCallCount.get();
            if (result != 0) {
                return;
            }
            if (mActivity == null) {
                return;
            }
            // A finishing activity ends the loop here, and no further item is started.
            if (!mActivity.isFinishing()) {
                startDetectOnWorkThread();
            }
        }
    }

    private void stopFaultTreeAndSaveXml() {
        // Writes calibration results, serial numbers and the lock config version into the result
        // store before the XML is saved from it.
        CalibrationAllResultSave.addCalibrationResult();
        // Tp/LCD and battery serial numbers are collected only for non-global builds on devices
        // that support reading device info.
        if (!CountryUtils.isGlobal() && DevicesInfoUtils.isSoftwareSupportGetDeviceInfo()) {
            String displayInfo = MmiTestManager.displayGetInfo(0);
            String tpSn = new TpLcdSnParser().parseTpLcdSn(mActivity, displayInfo);
            String batteryInfo = MmiTestManager.batteryGetInfo(0, "main");
            String batterySn = DevicesInfoUtils.formatBatterySn(batteryInfo);
            SaveResultManager.getInstance().saveSn(2, tpSn, batterySn);
        }
        if (LockDetection.getIsLockDetection()) {
            SaveResultManager.getInstance().saveLockDetectConfigVer(2,
                    mConfigVersion);
        }
        // Integer division truncates: a start at 10,000 ms and a save at 75,500 ms give 65
        // seconds. If setStartTime was never called, mStartTime is 0 and the count runs from the
        // epoch.
        long elapsedSeconds = (System.currentTimeMillis() - mStartTime) / 1000;
        SaveResultManager.getInstance().totalTime(elapsedSeconds).filePath(ParametersUtils.getRemoteResultFilePath()).
                saveXml(mActivity, 2,
                        DetectResultSaver.DetectionType.SIDE_DETECTION_TYPE);
        // The fault tree is finished only after every result has been written.
        FaultTreeInstance.getInstance(mActivity).finish();
    }

    class DmdDetectionCallBack implements DetectionListenerInterface {
        private AtomicInteger mCallCount;

        DmdDetectionCallBack(int count) {
            mCallCount = new AtomicInteger(count);
        }

        @Override
        public void onDetectionBegin(String module) {
            Log.i(TAG, "Begin detection");
        }

        @Override
        public void onDetectionComplete(String module, ResultRecord resultRecord) {
            mCallCount.decrementAndGet();
        }

        @Override
        public void onFinished() {
            Log.i(TAG, "DmdDetectionCallBack onFinished..");
            int result = mCallCount.get();
            if (result != 0) {
                return;
            }
            stopFaultTreeAndSaveXml();
            // Log capture and upload runs as a separate message after the XML is saved.
            mWorkHandler.sendEmptyMessage(MSG_CAPTURE_UPLOAD_LOG);
        }
    }

    /**
     * Handles START_DETECT_MESSAGE: installs the queue, snapshots it and begins the first pass; a
     * null obj leaves everything unchanged.
     */
    private void startWirelessDetect(Message msg) {
        if (msg.obj != null && msg.obj instanceof List<?>) {
            mDetectList = (List<String>) msg.obj;
            if (mDetectList != null && HwFoldScreenManagerEx.isFoldable()) {
                mDetectList.remove(ITEM_FRONT_CAMERA);
            }
            mDetectNameList = new ArrayList<>(DETECTION_LIST_SIZE);
            mDetectNameList.addAll(mDetectList);
            startAllDetectEngine();
        }
    }

    private void startLogCaptureAndUpload() {
        Log.i(TAG, "start capture and upload log");
        // When no upload is needed, the two tail entries stay queued and the view gets 1 instead
        // of 0.
        if (mLogUploadManager != null && mLogUploadManager.judgeNeedUpload()) {
            try {
                // Consumes the first of the two tail entries and reports capture progress.
                mDetectList.remove(0);
                mWirelessTestView.updateDetectProcess("nff_log_capture");
                mLogUploadManager.generateZipFiles();
                File zipLogFile = null;
                // No zip path means nothing to wait for: the loop below is skipped, though the
                // upload call still runs.
                if (mLogUploadManager.getmDetectLogZipFile().isPresent()) {
                    Log.i(TAG, "capture log success");
                    zipLogFile = new File(mLogUploadManager.getmDetectLogZipFile().get());
                }
                mDetectList.remove(0);
                mWirelessTestView.updateDetectProcess("nff_log_upload");
                mLogUploadManager.uploadZipLogFiles();
                if (zipLogFile != null) {
                    // The zip no longer existing counts as upload success; it is checked once a
                    // second up to mTimeout times. An interrupted sleep is logged and the loop
                    // goes on.
                    for (int index = 0; index < mTimeout; index++) {
                        Log.i(TAG, "upload index " + index);
                        if (!zipLogFile.exists()) {
                            Log.i(TAG, "upload nff log success");
                            break;
                        }
                        try {
                            Thread.sleep(THREAD_SLEEP_ONE_THOUSAND);
                        } catch (InterruptedException e) {
                            Log.e(TAG, "thread error");
                        }
                    }
                }
            } catch (IndexOutOfBoundsException listIndexErro) {
                Log.e(TAG, "mDetectList out of Bounds");
                listIndexErro.printStackTrace();
            }
            mWirelessTestView.onDetectFinished(0);
        } else {
            mWirelessTestView.onDetectFinished(1);
        }
    }

    /**
     * Start the next MMI detection item.
     */
    public void startMmiDetection() {
        // Returns without any callback when empty, so the loop stops here as well.
        if (mDetectList.size() == 0) {
            Log.i(TAG, "mDetectList size is 0");
            return;
        }
        String itemNamebyTracker = mDetectList.get(0);
        // The head is removed before its test starts, so the next pass through
        // startAllDetectEngine picks the following item.
        mDetectList.remove(0);
        // When the LED is unsupported, a fixed result is recorded for it and the loop moves on at
        // once on the current thread, without opening a test.
        if (ITEM_INDICATOR_LED.equals(itemNamebyTracker)
                && !SystemPropertiesEx.getBoolean(SUPPORT_LED, true)) {
            SaveResultManager.getInstance().addDetectionResult("led", "845006004", 3, -1);
            startAllDetectEngine();
        } else {
            Utils.setSideDetectionFlag(5);
            // The loop continues through MmiCallBack.error, which posts the next pass to the work
            // thread.
            DetectTaskManager.getInstance().startInteractionDetection(itemNamebyTracker, mActivity,
                    2, new MmiCallBack());
        }
    }

    /**
     * release work thread
     */
    public void releaseHandler() {
        if (mWorkHandler != null) {
            // Pending steps are dropped before quitSafely, so no queued step or later repost will
            // run after this.
            mWorkHandler.removeCallbacksAndMessages(null);
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
    }

    /**
     * Starts a run: queued as INITIALIZE_STATUS so preference writing and fault-tree unpacking
     * happen on the work thread before the first item.
     */
    public void initialize(@NonNull List<String> detectList) {
        if (mWorkHandler != null) {
            Message message = mWorkHandler.obtainMessage(INITIALIZE_STATUS);
            message.obj = detectList;
            mWorkHandler.sendMessage(message);
        }
    }

    private void setStatusAndDecryFaultTree() {
        if (mActivity != null) {
            // Saves the current auto-brightness setting synchronously via commit, before the first
            // item starts.
            SharedPreferences sharedPreferences = mActivity.getSharedPreferences("current_preferences",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("autobrightness_original_status",
                    Utils.isAutoBrightness(mActivity.getContentResolver()));
            editor.commit();
        }
        decryFaultFile();
        Utils.setSideDetectionFlag(5);
        // Posts the queue as START_DETECT_MESSAGE, so the first item starts only after this
        // message has been handled.
        startDetections(mDetectList);
    }

    private void decryFaultFile() {
        FaultTreeInstance.getInstance(mActivity).unzipFaultTreeFile();
    }

    /**
     * Only error is handled here; each error report advances the queue on the work thread.
     */
    class MmiCallBack implements LoadDetectActivityListener {
        @Override
        public void error(String module, int errorCode) {
            startDetectOnWorkThread();
        }
    }
}
