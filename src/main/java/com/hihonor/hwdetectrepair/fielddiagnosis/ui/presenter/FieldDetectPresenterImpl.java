/*
 * Presenter for the field diagnosis screen, running detection work on its own worker thread. The
 * constructor starts a HandlerThread and resets the shared task manager. The public start and init
 * methods post messages to WorkHandler, which then runs them on that thread. A batch of items
 * becomes a queue that startAllDetectEngine consumes head first: automatic items go to
 * DetectTaskManager with a DetectionCallBack, and MMI items launch an interactive detection whose
 * errors move on to the next item. Results and progress reach the attached view, and each view
 * call is skipped while no view is attached unless noted.
 */
package com.hihonor.hwdetectrepair.fielddiagnosis.ui.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.hwdetectrepair.commonbase.common.DetectionListenerInterface;
import com.hihonor.hwdetectrepair.commonbase.common.LoadDetectActivityListener;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.fielddiagnosis.logger.LtaDetect;
import com.hihonor.hwdetectrepair.fielddiagnosis.ui.FieldDetectViewInterface;
import com.hihonor.hwdetectrepair.fielddiagnosis.ui.item.FieldDetectionItem;
import com.hihonor.hwdetectrepair.fielddiagnosis.ui.item.FieldDetectionLoader;
import com.hihonor.hwdetectrepair.taskmanageradapter.DetectTaskManager;
import com.hihonor.hwdetectrepair.taskmanageradapter.saveresult.SaveResultManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps the loaded item list, the pending task queue and a name list. The queue and name list are
 * built on the worker thread when a batch starts.
 */
public class FieldDetectPresenterImpl implements FieldDetectPresenterInterface {

    /**
     * 日志标签
     */
    private static final String TAG = FieldDetectPresenterImpl.class.getSimpleName();

    /**
     * 初始化系统标记位
     */
    private static final int INIT_SYSTEM_MESSAGE = 0;

    /**
     * 收集LTA数据标记位
     */
    private static final int COLLECT_LOG_MESSAGE = 1;

    /**
     * 检测项列表初始容量
     */
    private static final int DETECTION_LIST_SIZE = 35;

    /**
     * 启动所有检测线程标记位
     */
    private static final int START_DETECT_MESSAGE = 2;

    /**
     * 启动单个检测项标记位
     */
    private static final int START_DMD_MESSAGE = 3;

    /**
     * System property read in startMmiDetection; when it is false, the indicator LED item is
     * recorded without being run.
     */
    private static final String SUPPORT_LED = "ro.config.hw_support_led";
    private static final String ITEM_INDICATOR_LED = "indicator_led";
    private HandlerThread mHandlerThread;
    private FieldDetectViewInterface mFieldDetectView;
    private WorkHandler mWorkHandler;
    private FieldDetectionLoader mDetectionLoader;
    private List<FieldDetectionItem> mDetectionItems;
    private Activity mContext;

    /**
     * 检测项具体名
     */
    private List<String> mDetectNameList;

    /**
     * 待检测列表
     */
    private List<FieldDetectionItem> mTaskItemList;

    /**
     * Resets DetectTaskManager after the worker thread exists, so each presenter starts with no
     * leftover tasks. Start messages are only accepted while mWorkHandler is non-null, which holds
     * from here until unAttachDetectUi.
     */
    public FieldDetectPresenterImpl(@NonNull Activity context) {
        mContext = context;
        mDetectionLoader = new FieldDetectionLoader(this);
        mDetectionItems = new ArrayList<>(DETECTION_LIST_SIZE);
        initWorkHandler();
        // 重置所有检测任务
        DetectTaskManager.getInstance().reset();
    }

    @Override
    public void attachDetectUi(FieldDetectViewInterface view) {
        mFieldDetectView = view;
    }

    @Override
    public void startDetection(String taskId) {
        // After unAttachDetectUi the handler is null and the request is dropped silently.
        if (mWorkHandler != null) {
            Message msg = mWorkHandler.obtainMessage(START_DMD_MESSAGE, taskId);
            mWorkHandler.sendMessage(msg);
        }
    }

    @Override
    public void startDetections(@NonNull List<FieldDetectionItem> taskItems) {
        // An empty list posts nothing, so the view gets no completion callback for it.
        if (mWorkHandler != null && taskItems.size() > 0) {
            // Takes an array snapshot, so later changes to the caller's list do not affect the
            // queued batch.
            FieldDetectionItem[] items = taskItems.toArray(new FieldDetectionItem[0]);
            Message msg = mWorkHandler.obtainMessage(START_DETECT_MESSAGE, items);
            mWorkHandler.sendMessage(msg);
        }
    }

    /**
     * Runs one automatic task with a callback counting one completion, so onFinished reaches the
     * view only after that single task completes.
     */
    private void startSpecificDetectEngine(@NonNull String taskId) {
        List<String> taskList = new ArrayList<>(1);
        taskList.add(taskId);
        DetectTaskManager.getInstance().startDetections(taskList, new DetectionCallBack(taskList.size()),
            2);
    }

    /**
     * 启动所有测试项
     */
    public void startAllDetectEngine() {
        // The queue is null until the first START_DETECT_MESSAGE has been handled.
        if (mTaskItemList == null) {
            Log.e(TAG, "mDetectionItemList is null");
            return;
        }
        if (mTaskItemList.size() == 0) {
            backStageDetectionFinished();
            return;
        }
        // Type 0 removes the head item here. Type 1 leaves it for startMmiDetection to remove. Any
        // other type logs and returns with the head item still queued, so the queue stops
        // advancing.
        int detectionType = mTaskItemList.get(0).getType();
        String detectionItem = mTaskItemList.get(0).getDetectName();
        if (detectionType == 0) {
            Log.i(TAG, "Detection item : " + detectionItem + ", Detection Type : Automatic");
            mTaskItemList.remove(0);
            startSpecificDetectEngine(detectionItem);
        } else if (detectionType == 1) {
            Log.i(TAG, "Detection item : " + detectionItem + ", Detection Type : MMI");
            startMmiDetection();
        } else {
            Log.i(TAG, "unknown detection type");
        }
    }


    @Override
    public void startInteractionDetection(String detectItemName, Activity context,
        LoadDetectActivityListener listener) {
        DetectTaskManager.getInstance()
            .startInteractionDetection(detectItemName, context, 2, listener);
    }

    @Override
    public void loadDetectItems() {
        // Reuses the items already loaded; only the first call, or a call after an empty load,
        // asks the loader to read configurations.
        if (mDetectionItems.isEmpty()) {
            mDetectionLoader.startLoadConfigurations();
        } else {
            uiOnItemsLoadComplete();
        }
    }

    private void uiOnItemsLoadComplete() {
        if (mFieldDetectView != null) {
            mFieldDetectView.onItemsLoadComplete(mDetectionItems);
        }
    }

    private void uiUpdateDetectionResul(String taskId, ResultRecord resultRecord) {
        if (mFieldDetectView != null) {
            mFieldDetectView.updateDetectionResult(taskId, resultRecord);
        }
    }

    private void uiOnItemDetectComplete() {
        if (mFieldDetectView != null) {
            mFieldDetectView.onItemDetectComplete();
        }
    }

    /**
     * Called when the queue has been drained. Unlike the other view helpers, it does not check for
     * a missing view.
     */
    private void backStageDetectionFinished() {
        mFieldDetectView.onBackStageDetectionFinished();
    }

    @Override
    public void onLoadItemComplete(List<FieldDetectionItem> records) {
        // A null result returns without notifying the view; an empty result keeps the previous
        // items but still notifies.
        if (records == null) {
            Log.e(TAG, "onLoadConfigurationComplete, records=null");
            return;
        }
        Log.i(TAG, "onConfiguration complete, record size : " + records.size());
        if (records.size() > 0) {
            mDetectionItems = records;
        }
        uiOnItemsLoadComplete();
    }

    /**
     * 子线程进行初始化操作
     */
    public void initSystemFirstly() {
        // Only posts the work, so initSystemStatus runs later on the worker thread, in order with
        // any start message sent after it.
        if (mWorkHandler != null) {
            Message m0 = mWorkHandler.obtainMessage(INIT_SYSTEM_MESSAGE);
            mWorkHandler.sendMessage(m0);
        }
    }

    /**
     * 初始化系统状态
     */
    private void initSystemStatus() {
        DetectHelper.initSystemState(mContext);
        // Platform info is filled only when it is still missing, so repeat initialisation keeps
        // the first value.
        if (CommonUtils.getProductPlatform() == null) {
            CommonUtils.setPltFormInfo(mContext);
        }
        // 重置共享偏好存储中的变量值
        CommonUtils.resetSharedPrefs(mContext);
        // 清除特殊的info项目
        ParametersUtils.clearInfoItemsMap();
        SaveResultManager.getInstance().clearUp(2);
    }

    /**
     * 收集测试异常信息
     */
    public void collectLog() {
        // 直接标记LTA日志收集完成
        ltaDetectComplete();
    }

    /**
     * The receiver is registered before the load starts, so a compress-finished broadcast sent
     * during onStartLoad is not missed.
     */
    private void startLtaDetection() {
        LtaDetect ltaDetection = new LtaDetect(mContext);
        // LTA对日志压缩通知为异步，需广播接收
        collectLogBoradcastRec();
        ltaDetection.onStartLoad();
    }

    private void collectLogBoradcastRec() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ltaCompressFinish");
        LocalBroadcastManager localBroadcastManager =
            LocalBroadcastManager.getInstance(BaseApplication.getAppContext());
        localBroadcastManager.registerReceiver(mBroadcastReceiver, filter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        // 接收到压缩完成的意图，表示LTA日志收集成功
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("ltaCompressFinish")) {
                ltaDetectComplete();
            }
        }
    };

    /**
     * Shared end of log collection, reached directly from collectLog or from the broadcast.
     * Unregistering is wrapped so an exception there does not stop the view from being told the
     * step finished.
     */
    private void ltaDetectComplete() {
        try {
            LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "mBroadcasetReceiver exception");
        }
        if (mFieldDetectView != null) {
            mFieldDetectView.updateLatDection("lat", 2);
        }
    }

    /**
     * 创建工作线程
     */
    private void initWorkHandler() {
        // HandlerThread.start must come before getLooper, which waits for the looper to be
        // prepared. Calling start a second time on the same thread would throw, and only the
        // constructor calls this method.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(TAG);
        }

        // 启动线程
        mHandlerThread.start();
        if (mWorkHandler == null) {
            mWorkHandler = new WorkHandler(mHandlerThread.getLooper());
        }
    }

    public void unAttachDetectUi() {
        // quitSafely lets already queued messages run and drops later ones. Nulling the handler
        // makes both start methods ignore further requests.
        if (mHandlerThread != null) {
            mWorkHandler.getLooper().quitSafely();
            mWorkHandler = null;
        }

        if (mWorkHandler != null) {
            mWorkHandler = null;
        }
    }

    /**
     * Built from the whole batch before any item is removed, so its size is the batch total used
     * in transactionInfo.
     */
    private void initDetectNameList() {
        mDetectNameList = new ArrayList<>(DETECTION_LIST_SIZE);
        for (FieldDetectionItem detectionItem : mTaskItemList) {
            mDetectNameList.add(detectionItem.getDetectName());
        }
    }

    /**
     * 启动MMI检测
     */
    private void startMmiDetection() {
        if (mTaskItemList == null || mTaskItemList.isEmpty()) {
            Log.e(TAG, "mTaskItemList size is null or empty");
            return;
        }
        // Example: with names [a, b, indicator_led] and head item b, transactionInfo becomes
        // "b-1-3", meaning name, index in the batch, batch size. With duplicate names, lastIndexOf
        // reports the last position.
        String detectId = mTaskItemList.get(0).getDetectName();
        mTaskItemList.remove(0);
        String transactionInfo = detectId + "-" + mDetectNameList.lastIndexOf(detectId) + "-" + mDetectNameList.size();

        boolean supportLed = CommonUtils.getSystemPropertyBoolean(SUPPORT_LED, true);
        // An unsupported LED is recorded with result -1 and the queue advances at once, with no
        // interactive screen and no PC transaction message.
        if (ITEM_INDICATOR_LED.equals(detectId) && !supportLed) {
            SaveResultManager.getInstance()
                .addDetectionResult("led", "845006004", 3, -1);
            mFieldDetectView.updateDetectItem(detectId, -1);
            startAllDetectEngine();
        } else {
            mFieldDetectView.safeDetectTransaction2Pc(1, transactionInfo);
            startInteractionDetection(detectId, mContext, new LoadDetectActivityCallBack());
        }
    }

    /**
     * Only the error path is handled here: the failed item gets its result id and the queue
     * advances to the next item.
     */
    class LoadDetectActivityCallBack implements LoadDetectActivityListener {
        @Override
        public void error(String detectName, int resultid) {
            mFieldDetectView.updateDetectItem(detectName, resultid);
            startAllDetectEngine();
        }
    }

    private class WorkHandler extends Handler {
        WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every case runs on the worker thread, in the order the messages were posted.
            switch (msg.what) {
                case INIT_SYSTEM_MESSAGE:
                    initSystemStatus();
                    break;
                case COLLECT_LOG_MESSAGE:
                    startLtaDetection();
                    break;
                case START_DETECT_MESSAGE:
                    // A payload that is not an item array is ignored without any log.
                    if (msg.obj instanceof FieldDetectionItem[]) {
                        FieldDetectionItem[] items = (FieldDetectionItem[]) msg.obj;
                        // 创建待检测任务列表
                        mTaskItemList = new ArrayList<>(Arrays.asList(items));
                        initDetectNameList();
                        startAllDetectEngine();
                    }
                    break;
                case START_DMD_MESSAGE:
                    String taskId = (String) msg.obj;
                    startSpecificDetectEngine(taskId);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * mCallCount starts at the number of tasks started and drops once per completion; onFinished
     * passes through to the view only when it reaches zero.
     */
    class DetectionCallBack implements DetectionListenerInterface {
        private AtomicInteger mCallCount;

        DetectionCallBack(int callCount) {
            mCallCount = new AtomicInteger(callCount);
        }

        @Override
        public void onDetectionBegin(String taskId) {
            Log.i(TAG, "Begin detection");
            // Tasks with the id "dmd" still count toward completion but are never shown in the
            // view.
            if ("dmd".equals(taskId)) {
                return;
            }
            uiUpdateDetectionResul(taskId, null);
        }

        @Override
        public void onDetectionComplete(String taskId, ResultRecord result) {
            Log.i(TAG, "onDetectionComplete taskId = " + taskId);
            mCallCount.decrementAndGet();
            if ("dmd".equals(taskId)) {
                return;
            }
            uiUpdateDetectionResul(taskId, result);
        }

        @Override
        public void onFinished() {
            // A finish reported before every expected completion has arrived is ignored.
            if (mCallCount.get() != 0) {
                return;
            }
            uiOnItemDetectComplete();
        }
    }
}
