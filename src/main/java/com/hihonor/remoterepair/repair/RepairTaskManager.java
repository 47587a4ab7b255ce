/*
 * Turns a diagnosis request into repair tasks, runs them in the background, and reports each
 * result and a final finish event to a Handler supplied by the caller. startDiagnosisRepair
 * records the request's handler, transaction id, detect type and start time. initRepairItemList
 * then maps each diagnosis item to a RemoteRepairData and reports unknown items at once as id
 * errors. startRepair wraps the list in a TaskDispatcher and posts it to the inherited handler.
 * startTaskInner builds one RepairTask per item by reflection and hands the dispatcher to the
 * shared thread pool. When the tasks end, DiagnosisRepairListener forwards the results and either
 * uploads or caches the saved result file, depending on connectivity.
 */
package com.hihonor.remoterepair.repair;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.base.TaskManager;
import com.hihonor.hwdetectrepair.commonlibrary.connection.CommitDetectResultParams;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.RemoteParams;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ThreadPoolManager;
import com.hihonor.remoterepair.parsetask.ParseRepairTask;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.parsetask.RepairDiagnosisData;
import com.hihonor.remoterepair.parsetask.RepairRemoteParams;
import com.hihonor.remoterepair.repairutil.AssociatedAppUtil;
import com.hihonor.remoterepair.upload.RepairResultSaver;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.RejectedExecutionException;

/**
 * Remote repair management class
 */
public class RepairTaskManager extends TaskManager {
    private static final String TAG = RepairTaskManager.class.getSimpleName();

    /**
     * Initial capacity for the lists built per request; the lists still grow past it.
     */
    private static final int DEFAULT_LIST_SIZE = 128;

    /**
     * Local repair item profile name
     */
    private static final String DEFAULT_ASSETS_FILE = "repair_task_items.xml";
    /**
     * Joined with a task record's name to form the class name that generateTask loads by
     * reflection.
     */
    private static final String TASK_PACKAGE_PREFIX = "com.hihonor.remoterepair.repair.";

    /**
     * Volatile so the double-checked locking in getInstance cannot publish a partly built instance
     * to another thread.
     */
    private static volatile RepairTaskManager sInstance = null;

    /**
     * Handler of the current diagnosis request, set in startDiagnosisRepair. Every per-item and
     * finish message goes through it, so those paths need that call to have run first.
     */
    private Handler mHandlerOut;
    private int mDetectType = 0;
    /**
     * Per-request values kept for the finish step: mStartTime is in milliseconds and gives the
     * duration, and mRepairStartData is a formatted date string for the upload or cache record.
     */
    private long mStartTime;
    private String mTransactionId = "";
    private String mRepairStartData;

    /**
     * Dispatcher from the most recent start message; startTaskInner keeps using it when a message
     * carries some other object.
     */
    private TaskDispatcher mTaskDispatcher;

    /**
     * Fills the inherited file, package and context fields before calling initializeThread.
     */
    private RepairTaskManager() {
        mFile = DEFAULT_ASSETS_FILE;
        mPackage = TASK_PACKAGE_PREFIX;
        mAppContext = BaseApplication.getAppContext();
        initializeThread();
    }

    /**
     * Obtaining An Instance
     *
     * @return RepairTaskManager
     */
    public static RepairTaskManager getInstance() {
        if (sInstance == null) {
            synchronized (RepairTaskManager.class) {
                if (sInstance == null) {
                    sInstance = new RepairTaskManager();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void doStartInteractionDetection() {

    }

    /**
     * Start to repair.
     *
     * @param repairList Repair information list
     * @param listener Repair completion listener
     */
    public void startRepair(@NonNull List<RemoteRepairData> repairList, @NonNull InterfaceRepairListener listener) {
        TaskDispatcher dispatcher = new TaskDispatcher(repairList, listener);
        // The dispatcher travels in the message so startTaskInner() receives it as obj.
        Message msg = mHandler.obtainMessage(MSG_START_DETECTIONS, dispatcher);
        mHandler.sendMessage(msg);
    }

    /**
     * Starts to diagnose and repair.
     *
     * @param diagnosisList Self-diagnosis repair information list
     * @param transId transactionId
     * @param detectType Detection information
     * @param taskHandler Handler receiving the repair events
     */
    public void startDiagnosisRepair(
            @NonNull List<RepairDiagnosisData> diagnosisList,
            @NonNull String transId,
            int detectType,
            final Handler taskHandler) {
        // All request state is stored before initRepairList, because items it rejects are reported
        // through mHandlerOut straight away.
        mRepairStartData = DateUtil.getCurrentDateString();
        mHandlerOut = taskHandler;
        mTransactionId = transId;
        mDetectType = detectType;
        mStartTime = System.currentTimeMillis();
        initRepairList(diagnosisList);
    }

    private void initRepairList(List<RepairDiagnosisData> diagnosisList) {
        // A null list returns without starting any dispatcher, so the caller then gets no FINISHED
        // message.
        if (diagnosisList == null) {
            return;
        }
        initRepairItemList(diagnosisList);
    }

    private void initRepairItemList(List<RepairDiagnosisData> diagnosisList) {
        List<RemoteRepairData> repairList = new ArrayList<>(DEFAULT_LIST_SIZE);
        ParseRepairTask taskInstance = ParseRepairTask.getInstances();
        // This map is cleared at the end of every pass, so each call
        // relies on ParseRepairTask to supply it again.
        Map<String, RemoteRepairData> localRepairMap = taskInstance.getRepairMap();
        for (RepairDiagnosisData repairIdName : diagnosisList) {
            if (repairIdName == null) {
                continue;
            }

            // ParseRepairTask translates the raw remote field into the key that is looked up in
            // the local repair map.
            String remoteField = taskInstance.getFieldName(repairIdName.getRemoteField());

            // Full repair
            boolean isRepairAny = false;
            // A key starting with REPAIR_ANY does not need to be in the map, because such items
            // build their data from the raw field below.
            if (remoteField != null && remoteField.startsWith("REPAIR_ANY")) {
                isRepairAny = true;
            }
            // An unknown key that is not REPAIR_ANY gets an empty data object, which is reported
            // as idError and gets no task.
            if (!localRepairMap.containsKey(remoteField) && !isRepairAny) {
                sendMessage(new RemoteRepairData(), repairIdName);
                continue;
            }

            // Each item takes its entry from a freshly built map, so two items of the same field
            // in one request get their own objects instead of overwriting one shared entry.
            RemoteRepairData remoteRepairData = taskInstance.getRepairMap().get(remoteField);
            // A REPAIR_ANY item builds its own data from the raw remote field; if that fails the
            // item is reported as an id error and skipped, and the remaining items still run.
            if (isRepairAny) {
                remoteRepairData = new RemoteRepairData();
                if (!remoteRepairData.setDataFromRemoteField(repairIdName.getRemoteField())) {
                    sendMessage(remoteRepairData, repairIdName);
                    continue;
                }
            }

            // State, id, type label and property all come from the raw field and override the
            // map's defaults; tasks such as SetPropTask later read the state.
            remoteRepairData.setState(mAppContext, taskInstance.getFieldState(repairIdName.getRemoteField()));
            remoteRepairData.setRepairId(repairIdName.getRemoteField());
            remoteRepairData.setRepairType("RemoteDiagnosticType");
            remoteRepairData.setPropValue(taskInstance.getFieldProp(repairIdName.getRemoteField()));

            List<String> associateList = repairIdName.getAssociatedItems();
            // An item without associations is queued as it is.
            if (NullUtil.isNull(associateList)) {
                repairList.add(remoteRepairData);
                continue;
            }
            // The association item is not null.
            List<String> associatedItems = new ArrayList<>(DEFAULT_LIST_SIZE);
            List<String> associatedSubItems = new ArrayList<>(DEFAULT_LIST_SIZE);
            // The two lists stay aligned by index: position i holds the package name resolved for
            // an associated id and that id itself.
            for (String associateIdName : associateList) {
                associatedItems.add(AssociatedAppUtil.getPackageName(associateIdName));
                associatedSubItems.add(associateIdName);
            }
            remoteRepairData.setAssociatedItems(associatedItems);
            remoteRepairData.setAssociatedSubItems(associatedSubItems);
            repairList.add(remoteRepairData);
        }
        localRepairMap.clear();
        // Items reported as idError are already settled before the dispatcher starts, and an empty
        // list still goes through startRepair.
        startRepair(repairList, new DiagnosisRepairListener());
    }

    /**
     * Requires startDiagnosisRepair() to have set mHandlerOut; the same REPAIRCOMPLETE code
     * carries normal per-item results.
     */
    private void sendMessage(RemoteRepairData remoteRepairData, RepairDiagnosisData repairIdName) {
        // The rejected item's raw field becomes its id, so the receiver can tell which request
        // item failed.
        remoteRepairData.setRepairId(repairIdName.getRemoteField());
        remoteRepairData.setRepairResultStr("idError");
        mHandlerOut.obtainMessage(RepairRemoteParams.REPAIRCOMPLETE, remoteRepairData).sendToTarget();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void startTaskInner(Object obj) {
        // A message object that is not a TaskDispatcher leaves the earlier dispatcher in place;
        // the method aborts only if no dispatcher was ever set.
        if (obj instanceof TaskDispatcher) {
            mTaskDispatcher = (TaskDispatcher) obj;
        }

        if (mTaskDispatcher == null) {
            Log.e(TAG, "repair failed, dispatcher is null");
            return;
        }

        List<RemoteRepairData> remoteRepairDataList = mTaskDispatcher.getTaskId();
        if (remoteRepairDataList != null) {
            // Items with no matching record or class are logged and dropped, and the rest still
            // run.
            for (RemoteRepairData data : remoteRepairDataList) {
                RepairTask task = generateTask(data).orElse(null);
                if (task != null) {
                    mTaskDispatcher.addRepairTask(task);
                } else {
                    Log.e(TAG, "not support,task is null.");
                }
            }
        }
        // If the pool rejects the dispatcher, the error is only logged, so no completion or finish
        // callback follows.
        try {
            ThreadPoolManager manager = ThreadPoolManager.getInstance();
            manager.execute(mTaskDispatcher);
        } catch (RejectedExecutionException exception) {
            Log.e(TAG, "Thread pool is full");
            exception.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private Optional<RepairTask> generateTask(RemoteRepairData remoteRepairData) {
        RepairTask task = null;
        if (mAppContext == null || remoteRepairData == null) {
            return Optional.empty();
        }
        // The item's numeric type, turned into a string, is the key into the inherited task
        // records; for example, type 3 looks up "3".
        String taskId = String.valueOf(remoteRepairData.getType());
        if (mTaskRecords.containsKey(taskId) && mTaskRecords.get(taskId) != null) {
            task = generateTask(mTaskRecords.get(taskId).getTaskName(), remoteRepairData).orElse(null);
        } else {
            Log.e(TAG, "no such record in manager : " + taskId);
        }
        return Optional.ofNullable(task);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private Optional<RepairTask> generateTask(String taskItemName, RemoteRepairData remoteRepairData) {
        RepairTask result = null;
        // For a record named SetPropTask this loads com.hihonor.remoterepair.repair.SetPropTask.
        // That class must declare a (Context, RemoteRepairData) constructor, as SetPropTask does.
        String key = TASK_PACKAGE_PREFIX + taskItemName;
        try {
            // Generate the RemoteTask.
            result = (RepairTask) Class.forName(key)
                    .getDeclaredConstructor(Context.class, RemoteRepairData.class)
                    .newInstance(mAppContext, remoteRepairData);
        } catch (ClassNotFoundException exception) {
            // Each reflection failure is logged by its kind and yields an empty Optional, so one
            // bad record does not stop the other items.
            Log.e(TAG, "ClassNotFound");
        } catch (NoSuchMethodException exception) {
            Log.e(TAG, "NoSuchMethod");
        } catch (IllegalAccessException exception) {
            Log.e(TAG, "IllegalAccess");
        } catch (InstantiationException exception) {
            Log.e(TAG, "Instantiation");
        } catch (InvocationTargetException exception) {
            Log.e(TAG, "InvocationTarget");
        } catch (ClassCastException exception) {
            Log.e(TAG, "ClassCast");
        }
        return Optional.ofNullable(result);
    }

    /**
     * Internal repair listener
     *
     */
    private class DiagnosisRepairListener implements InterfaceRepairListener {
        @Override
        public void onRepairComplete(RemoteRepairData data) {
            // Each finished item is forwarded with the same REPAIRCOMPLETE code that is used for
            // idError reports.
            mHandlerOut.obtainMessage(RepairRemoteParams.REPAIRCOMPLETE, data).sendToTarget();
        }

        @Override
        public void onFinished() {
            // The end date is taken before FINISHED is sent, and both branches below pass it on
            // together with the start date.
            String repairEndData = DateUtil.getCurrentDateString();
            // Repair complete
            mHandlerOut.sendEmptyMessage(RepairRemoteParams.FINISHED);

            RepairResultSaver repairResultSaver = RepairResultSaver.getInstance();
            long endTime = System.currentTimeMillis();
            // Duration in whole seconds, truncated: a start 125,400 ms before the end gives 125.
            long totalTime = (endTime - mStartTime) / 1000L;
            // Both branches give the saver the same file path, stored test-duration preference and
            // detection type. They differ only in uploading now or caching for later.
            if (Utils.isNetworkConnected(mAppContext)) {
                // If the network is connected, save the result file and start the upload service.
                repairResultSaver.saveResultXmlFile(mAppContext,
                        RemoteParams.SELF_DETECTION_REPAIR_FILE_PATH,
                        Utils.getPreferenceLongValue(mAppContext,
                                "current_preferences",
                                "ddt_test_duration"),
                        totalTime,
                        DetectResultSaver.DetectionType.SELF_DETECTION_REPAIR_TYPE);

                // Dates, transaction id and detect type are set on the shared saver before
                // initService, which runs last with them in place.
                repairResultSaver.setRepairData(mRepairStartData, repairEndData);
                repairResultSaver.setTransactionId(mTransactionId);
                repairResultSaver.setDetectType(mDetectType);
                repairResultSaver.initService();
            } else {
                // If the network is disconnected, cache the result for a later commit.
                CommitDetectResultParams commitDetectResultParams = new CommitDetectResultParams(mTransactionId);
                // The cache record repeats the upload metadata and adds the fixed file name, type
                // "1", operate "2" and the total time.
                commitDetectResultParams.setStartTime(mRepairStartData);
                commitDetectResultParams.setCloseTime(repairEndData);
                commitDetectResultParams.setFileName("self_detection_repair_result.xml");
                commitDetectResultParams.setUploadFilePath(RemoteParams.SELF_DETECTION_REPAIR_FILE_PATH);
                commitDetectResultParams.setType("1");
                commitDetectResultParams.setDetectType(mDetectType);
                commitDetectResultParams.setOperate("2");
                commitDetectResultParams.setTotalTime(totalTime);
                repairResultSaver.saveResultCache(commitDetectResultParams,
                        RemoteParams.SELF_DETECTION_REPAIR_FILE_PATH,
                        Utils.getPreferenceLongValue(mAppContext,
                                "current_preferences",
                                "ddt_test_duration"),
                        mAppContext,
                        DetectResultSaver.DetectionType.SELF_DETECTION_REPAIR_TYPE);
            }
        }
    }

    /**
     * Used to listen whether the current detection task is finished.
     *
     */
    public interface InterfaceRepairListener {
        /**
         * Repair complete
         *
         * @param data repairSingle repair information
         */
        void onRepairComplete(RemoteRepairData data);

        /**
         * All repairs complete
         */
        void onFinished();
    }
}
