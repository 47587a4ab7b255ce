/*
 * Runs a remote diagnosis session on a background HandlerThread. The constructor starts the worker
 * thread and resets the shared task manager. initialize() posts an init message: the worker
 * records the auto-brightness state, unzips the fault-tree file if any requested item needs it,
 * then posts a start message that launches every requested detection. A listener counts down
 * completions and forwards each one to the attached view. When the count reaches zero at
 * onFinished, it closes the fault tree, saves XML results with the elapsed seconds since
 * setStartTime, and tells the view to stop its animation.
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

import com.hihonor.hwdetectrepair.commonbase.common.DetectionListenerInterface;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ResourceReleaseUtils;
import com.hihonor.hwdetectrepair.remotediagnosis.utils.RemoteViewInterface;
import com.hihonor.hwdetectrepair.taskmanageradapter.DetectTaskManager;
import com.hihonor.hwdetectrepair.taskmanageradapter.saveresult.SaveResultManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * presenter of remote diagnosis.
 *
 */
public class DiagnosisTestPresenter implements RemotePresenterInterface {
    private static final String TAG = DiagnosisTestPresenter.class.getSimpleName();

    /**
     * These keys are detection item names, matched against mDetectItems by isNeedDecryFaultFile
     * rather than used as preference file names.
     */
    private static final String PREF_ROOT_CHECK = "RootStatus";

    private static final String PREF_JANK_CHECK = "performance";

    private static final String PREF_STABILITY_CHECK = "LogDiagnostic";

    private static final String PREF_CONSUMP_CHECK = "consumption";

    private static final String PREF_UPDATE_CHECK = "upgrade";

    private static final String PREF_ABROAD_CHECK = "AbroadDetection";

    private static final String PREF_APP_CRASH_CHECK = "AppCrash";

    private static final String PREF_APP_MSG_CHECK = "ThirdPartyApp";

    // 启动检测
    private static final int START_DETECTION = 3;

    // 初始
    private static final int INITIALIZE_STATUS = 2;

    // map默认大小个数
    private static final int DEFAULT_MAP_SIZE = 3;

    /**
     * If any of these names is among the requested items, the fault-tree file is unzipped before
     * detection starts.
     */
    private static final String[] S_NEED_FAULT_TREE_ITEMS = {PREF_JANK_CHECK, PREF_STABILITY_CHECK, PREF_CONSUMP_CHECK,
        PREF_ROOT_CHECK, PREF_UPDATE_CHECK, PREF_APP_MSG_CHECK, PREF_APP_CRASH_CHECK, PREF_ABROAD_CHECK,
        "SingleAppDetection", "AutoPlayRingtones"};

    /**
     * Set by attachDetectUi; the listener calls it without a null check, so it must be attached
     * before the first detection completes.
     */
    private RemoteViewInterface mDiagnosisTestView;

    private Context mContext;

    private HandlerThread mHandlerThread;

    private Handler mWorkHandler;

    /**
     * Both the list that the START_DETECTION message runs and the list scanned for fault-tree
     * items.
     */
    private List<String> mDetectItems;

    /**
     * Epoch milliseconds supplied by setStartTime; onFinished subtracts it from the current time
     * to get the run's duration.
     */
    private long mStartTime;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param detectItems　检测项
     */
    public DiagnosisTestPresenter(@NonNull Context context, @NonNull List<String> detectItems) {
        mContext = context;
        mDetectItems = detectItems;
        initWorkHandler();
        // The shared task manager singleton is reset here, before this presenter can start any
        // detection.
        DetectTaskManager.getInstance().reset();
    }

    /**
     * The handler is bound to the worker thread's looper, so handleMessage and everything it calls
     * run off the caller's thread; getLooper waits until that looper is ready.
     */
    private void initWorkHandler() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(TAG);
        }
        mHandlerThread.start();
        if (mWorkHandler == null) {
            mWorkHandler = new WorkHandler(mHandlerThread.getLooper());
        }
    }

    /**
     * release HandlerThread and Handler.
     */
    public void releaseHandler() {
        ResourceReleaseUtils.releaseHandlerThread(mHandlerThread, mWorkHandler);
    }

    /**
     * 设置测试开始时间
     *
     * @param startTime 检测开始时间
     */
    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    @Override
    public void attachDetectUi(RemoteViewInterface remoteViewInterface) {
        mDiagnosisTestView = remoteViewInterface;
    }

    @Override
    public void startDetections(List<String> detectionList) {
        // The listener starts its counter at the list size; onFinished saves results only after
        // that many completions. For example, a three-item list needs three onDetectionComplete
        // calls.
        DetectionListenerInterface listener = new DiagnosisListenerInterface(detectionList.size());
        DetectTaskManager.getInstance().startDetections(detectionList, listener, 1);
    }

    @Override
    public String getNextDetectItemName() {
        // Detections run as one batch through startDetections, so there is no per-step next item
        // to report.
        return "";
    }

    @Override
    public void startDetection(String detectionItem) {
    }

    @Override
    public List<String> startInteractionDetection(List<String> detectionList, Activity context, String message,
            int totalLength, int diagnoseType) {
        // Three entries go to the task manager: the stop-animation finish flag, the interaction
        // message and the total sub-item count.
        Map<String, Object> otherMsg = new HashMap<>(DEFAULT_MAP_SIZE);
        otherMsg.put("finishFlag", FINISH_STOP_ANIMATION);
        otherMsg.put("transaction", message);
        otherMsg.put("totalLength", totalLength);
        Log.i(TAG, "startInteractionDetection222");
        return DetectTaskManager.getInstance().startInteractionDetection(detectionList, context, diagnoseType,
                otherMsg);
    }

    /**
     * 触发初始化
     */
    public void initialize() {
        // 检测初始化
        if (mWorkHandler != null) {
            // Only posts the message; the work itself runs later on the worker thread, and nothing
            // happens if the handler is absent.
            Message initMsg = mWorkHandler.obtainMessage(INITIALIZE_STATUS);
            mWorkHandler.sendMessage(initMsg);
        }
    }

    /**
     * Runs on the worker thread. START_DETECTION is posted only after the brightness flag is saved
     * and the fault-tree file is unzipped, so detections never begin before the fault tree is
     * ready.
     */
    private void setStatusAndDecryFaultTree() {
        if (mContext != null) {
            SharedPreferences sharedPreferences =
                    mContext.getSharedPreferences("current_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor workEditor = sharedPreferences.edit();

            // 设置亮度原始状态
            workEditor.putBoolean("autobrightness_original_status",
                    Utils.isAutoBrightness(mContext.getContentResolver()));
            // commit writes synchronously, which is acceptable here because this method runs on
            // the worker thread, not the caller's.
            workEditor.commit();
        }

        // 解密故障树文件
        decryFaultFile();
        if (mWorkHandler != null) {
            Message startMsg = mWorkHandler.obtainMessage(START_DETECTION);
            mWorkHandler.sendMessage(startMsg);
        }
    }

    private void decryFaultFile() {
        if (isNeedDecryFaultFile()) {
            FaultTreeInstance.getInstance(mContext).unzipFaultTreeFile();
        }
    }

    /**
     * 是否需要解密故障树文件.
     * 检测项中包含需要故障树的检测项时为true
     *
     * @return  true需要解密，false不需要解密
     */
    protected boolean isNeedDecryFaultFile() {
        Log.i(TAG, "mDetectItems:" + mDetectItems);
        // Returns true at the first listed item found. For example, ["AppCrash"] gives true, while
        // an empty item list gives false.
        for (String item : S_NEED_FAULT_TREE_ITEMS) {
            if (mDetectItems.contains(item)) {
                Log.i(TAG, "isNeedDecryFaultFile: true, item:" + item);
                return true;
            }
        }
        return false;
    }

    private class DiagnosisListenerInterface implements DetectionListenerInterface {

        private AtomicInteger mCallCount;

        DiagnosisListenerInterface(int count) {
            mCallCount = new AtomicInteger(count);
        }

        @Override
        public void onDetectionBegin(String detectionItems) {
            Log.i(TAG, "detect begin -> " + detectionItems);
        }

        @Override
        public void onDetectionComplete(String detectionItems, ResultRecord resultRecord) {
            // Decremented for every completion whatever the result, so the count tracks how many
            // items are still outstanding.
            mCallCount.decrementAndGet();
            Log.i(TAG, "detect complete -> " + detectionItems);
            // 更新ui
            mDiagnosisTestView.updateDetectProcess(detectionItems);
        }

        @Override
        public void onFinished() {
            Log.i(TAG, "onFinished, call:" + mCallCount.get());
            // 所有检测项完成后才保存结果
            if (mCallCount.get() != 0) {
                return;
            }

            Log.i(TAG, "finish to save...");
            // 检测完成
            FaultTreeInstance.getInstance(mContext).finish();
            // Converts to whole seconds by integer division, e.g. 125400 ms becomes 125.
            long totalTime = (System.currentTimeMillis() - mStartTime) / 1000L;
            SaveResultManager.getInstance()
                    .totalTime(totalTime)
                    .filePath(ParametersUtils.getRemoteResultFilePath())
                    .saveXml(mContext, 1, DetectResultSaver.DetectionType.REMOTE_DETECTION_TYPE);

            // 更新ui
            mDiagnosisTestView.onDetectFinished(FINISH_STOP_ANIMATION);
        }
    }

    private class WorkHandler extends Handler {

        WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages form a chain: INITIALIZE_STATUS runs setStatusAndDecryFaultTree, which
            // posts START_DETECTION, which then starts all of mDetectItems, all on this worker
            // thread.
            switch (msg.what) {
                case INITIALIZE_STATUS:
                    // 设置远程诊断状态
                    setStatusAndDecryFaultTree();
                    break;
                case START_DETECTION:
                    startDetections(mDetectItems);
                    break;
                default:
                    break;
            }
        }
    }
}
