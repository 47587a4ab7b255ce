/*
 * Runs device detections as a lazily created singleton on top of TaskManager, which this class
 * configures with an asset file name, a task package prefix and the application context.
 * Detections that need a screen are sent to activities whose class names are built from
 * ACTIVITY_PACKAGE_PREFIX and each TaskRecord's activity name, and some communication items are
 * sent to the intelligent-detection activity instead. Automatic detections are wrapped in a
 * TaskDispatcher and posted to the inherited handler. startTaskInner then builds one DetectionTask
 * per id by reflection and hands the dispatcher to the shared thread pool. The interaction fields
 * carry arguments from startInteractionDetection to doStartInteractionDetection.
 */
package com.hihonor.detectrepair.detectionengine.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.hihonor.detectrepair.detectionengine.task.DetectionTask;
import com.hihonor.hwdetectrepair.commonbase.common.DetectInterface;
import com.hihonor.hwdetectrepair.commonbase.common.DetectionListenerInterface;
import com.hihonor.hwdetectrepair.commonbase.common.LoadDetectActivityListener;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.base.TaskManager;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.TaskRecord;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ThreadPoolManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.RejectedExecutionException;

/**
 * description Detection task manager
 *
 *
 */
public class DetectTaskManager extends TaskManager implements DetectInterface {
    /**
     * The asset file name is passed to the base class through mFile in the constructor.
     */
    private static final String DEFAULT_ASSETS_FILE = "detect_task_items.xml";

    /**
     * This prefix is joined with a record's task name to form the class that generateTask loads,
     * e.g. task name "Foo" gives "com.hihonor.detectrepair.detectionengine.task.Foo".
     */
    private static final String TASK_PACKAGE_PREFIX =
            "com.hihonor.detectrepair.detectionengine.task.";

    /**
     * This prefix is joined with a record's activity name to form the screen that the manual and
     * interactive paths start.
     */
    private static final String ACTIVITY_PACKAGE_PREFIX =
            "com.hihonor.detectrepair.detectionengine.detections.interaction.";

    private static final String ACTIVITY_INTELLIGENT_DETECTION =
            "com.hihonor.hwdetectrepair.activity.IntelligentDetection";

    private static final String DETECT_CLASS = "detectClass";

    private static final String FINGER_CHECK_SELF_DETECT_ACTIVITY = "FingerCheckSelfDetectActivity";

    private static final String FINGER_TOUCH = "finger_touch";

    private static final String COMMUNICATION_MMI = "communication_mmi";

    private static final String COMMUNICATION = "communication";

    private static final String PACKAGE_NAME = "com.hihonor.hwdetectrepair";

    private static final String JOB_ID = "jobId";

    /**
     * These detection names are sent by startManualDetectionInner to the intelligent-detection
     * screen, with the name itself as detectClass, instead of to their own activity.
     */
    private static ArrayList<String> sDetectionNameList =
            new ArrayList<String>() {
                {
                    add("sim");
                    add("networkSignal");
                    add("call");
                    add("gprs");
                    add("app_message");
                }
            };

    /**
     * A background thread started in the constructor and exposed only through
     * getDetectionHandlerThreadLooper.
     */
    private HandlerThread mDetectionHandlerThread;
    private static final String DETECT_MODE = "DETECT_MODE";
    private static final String DETECT_MODE_QUICK = "QUICK";

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static DetectTaskManager sInstance;

    /**
     * Holds the dispatcher last taken by startTaskInner; notifyDetectError reports through its
     * listener.
     */
    private TaskDispatcher mTaskDispatcher;
    /**
     * These four fields hold the arguments of the list-based startInteractionDetection until
     * doStartInteractionDetection reads them.
     */
    private int mDetectFlag;
    private Activity mIntentActivity;
    private List<String> mInterItems;
    private Map<String, Object> mInterActionDatas;
    private static final String TAG = "DetectTaskManager";

    /**
     * description Constructor
     */
    private DetectTaskManager() {
        // The inherited file, package prefix and context are set before initializeThread runs.
        mFile = DEFAULT_ASSETS_FILE;
        mPackage = TASK_PACKAGE_PREFIX;
        mAppContext = BaseApplication.getAppContext();
        initializeThread();
        // The thread is started only if none exists yet; getDetectionHandlerThreadLooper repeats
        // the same lazy start.
        if (mDetectionHandlerThread == null) {
            mDetectionHandlerThread = new HandlerThread(getClass().getSimpleName());
            mDetectionHandlerThread.start();
        }
    }

    /**
     * description Singleton mode
     *
     * @return DetectTaskManager
     */
    public static DetectTaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new DetectTaskManager();
        }
        return sInstance;
    }

    @Override
    public boolean startManualDetection(
            String detectionName, Activity activity, int detectFlag, String jobId) {
        // The global detection flag is set before the launch, so the started screen sees the new
        // mode.
        Utils.setDetectionFlag(detectFlag);
        return startManualDetectionInner(detectionName, activity, detectFlag, jobId);
    }

    private boolean startManualDetectionInner(
            String detectionName, Activity activity, int detectFlag, String jobId) {
        // A null activity fails without side effects, while a null name also finishes the calling
        // activity.
        if (activity == null) {
            return false;
        }
        if (detectionName == null) {
            activity.finish();
            return false;
        }
        try {
            // Taking and at once releasing one permit makes this call wait until the inherited
            // semaphore has a free permit before mTaskRecords is read; an interrupt is only
            // logged, and the method goes on.
            semaphore.acquire(1);
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException");
        }
        semaphore.release();
        TaskRecord taskRecord = mTaskRecords.get(detectionName);
        // An unknown detection name finishes the caller and returns false.
        if (taskRecord == null) {
            activity.finish();
            return false;
        }
        Intent intent = new Intent();
        intent.putExtra(JOB_ID, jobId);
        // "communication_mmi" is shown on the intelligent-detection screen as detectClass
        // "communication".
        if (COMMUNICATION_MMI.equals(detectionName)) {
            setDataAndStartActivity(intent, activity, COMMUNICATION);
            return true;
        }
        // A listed name such as "gprs" goes to the same screen with detectClass "gprs", and the
        // caller is finished.
        for (String tempStr : sDetectionNameList) {
            if (detectionName.equals(tempStr)) {
                setDataAndStartActivity(intent, activity, tempStr);
                return true;
            }
        }
        String activityName = ACTIVITY_PACKAGE_PREFIX + taskRecord.getActivityName();
        // "finger_touch" always uses FingerCheckSelfDetectActivity, whatever activity name its
        // record holds.
        if (detectionName.equals(FINGER_TOUCH)) {
            activityName = ACTIVITY_PACKAGE_PREFIX + FINGER_CHECK_SELF_DETECT_ACTIVITY;
        }
        // The extra key is spelled "detctFlag"; screens that read it must use the same spelling.
        // This manual path always sets the mode to QUICK.
        intent.putExtra("detctFlag", detectFlag);
        intent.putExtra("DETECTION_NAME", detectionName);
        intent.putExtra(DETECT_MODE, DETECT_MODE_QUICK);
        intent.setClassName(mAppContext.getPackageName(), activityName);
        PackageManager packageManager = mAppContext.getPackageManager();
        // resolveActivity checks that the built class name matches an activity in this package
        // before it is started.
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Unlike the earlier failures, an unresolved activity returns false without finishing the
        // caller.
        if (resolveInfo == null) {
            Log.d(TAG, "target activity not exits");
            return false;
        }
        // On this path the caller stays open, while setDataAndStartActivity finishes it.
        activity.startActivity(intent);
        return true;
    }

    /**
     * Adds detectClass, targets the intelligent-detection activity, starts it and then finishes
     * the caller.
     */
    private void setDataAndStartActivity(Intent intent, Activity activity, String detectClass) {
        intent.putExtra(DETECT_CLASS, detectClass);
        intent.setPackage(PACKAGE_NAME);
        intent.setClassName(mAppContext.getPackageName(), ACTIVITY_INTELLIGENT_DETECTION);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void startDetections(List<String> taskId, DetectionListenerInterface listener, int mFlag) {
        // The work runs when the handler processes MSG_START_DETECTIONS, so this returns before
        // any task is built; the dispatcher travels as the message object.
        TaskDispatcher dispatcher = new TaskDispatcher(taskId, listener, mFlag);
        Utils.setDetectionFlag(mFlag);
        Message msg = mHandler.obtainMessage(MSG_START_DETECTIONS, dispatcher);
        mHandler.sendMessage(msg);
    }

    /**
     * Run the given detections in the default mode.
     *
     * @param taskId   ids of the detections
     * @param listener listener told of each result
     */
    public void startDetections(List<String> taskId, DetectionListenerInterface listener) {
        // Mode 0 is the default detection flag.
        startDetections(taskId, listener, 0);
    }

    /**
     * Run one detection in the default mode.
     *
     * @param taskId   id of the detection
     * @param listener listener told of its result
     */
    public void startSpecificDetection(String taskId, DetectionListenerInterface listener) {
        // A null id is dropped silently, and the listener is never called.
        if (taskId == null) {
            return;
        }
        List<String> taskIds = new ArrayList<>(1);
        taskIds.add(taskId);
        startDetections(taskIds, listener, 0);
    }

    /**
     * Open the interactive screen of one detection.
     *
     * @param detectName     id of the detection
     * @param intentActivity activity that starts the screen
     * @param detectFlag     detection mode
     */
    public void startInteractionDetection(String detectName, Activity intentActivity, int detectFlag) {
        // A null listener means a missing record or activity is not reported.
        startInteractionDetection(detectName, intentActivity, detectFlag, null);
    }

    @Override
    public void startInteractionDetection(
            List<String> mainActivityItemList,
            Activity activity,
            int detectFlag,
            Map<String, Object> actionData,
            LoadDetectActivityListener listener) {
        // The listener argument is not passed on.
        startInteractionDetection(mainActivityItemList, activity, detectFlag, actionData);
    }

    @Override
    public void startInteractionDetection(
            String detectName, Activity intentActivity, int detectFlag, LoadDetectActivityListener listener) {
        Utils.setDetectionFlag(detectFlag);
        startInteractionDetectionInner(detectName, intentActivity, detectFlag, listener);
    }

    public void startInteractionDetection(
            List<String> mainActivityItemList,
            Activity activity,
            int detectFlag,
            Map<String, Object> actionData) {
        // MSG_START_INTERACTION_DETECTIONS carries no data, so the arguments are kept in fields for
        // doStartInteractionDetection. A second call before the message is handled overwrites
        // them.
        mInterItems = mainActivityItemList;
        mIntentActivity = activity;
        mDetectFlag = detectFlag;
        mInterActionDatas = actionData;
        Message message = mHandler.obtainMessage(MSG_START_INTERACTION_DETECTIONS);
        mHandler.sendMessage(message);
    }

    @Override
    public void doStartInteractionDetection() {
        // Reads the arguments stored by the list-based startInteractionDetection, so it must run
        // after that call.
        Utils.setDetectionFlag(mDetectFlag);
        startInteractionDetectionInner(mInterItems, mIntentActivity, mDetectFlag, mInterActionDatas);
    }

    private void startInteractionDetectionInner(
            List<String> mainActivityItemList,
            Activity activity,
            int detectFlag,
            Map<String, Object> actionData) {
        // actionData must hold Integer values under "finishFlag" and "totalLength"; a missing key
        // or a null map throws NullPointerException on unboxing. finishFlag is the index of the
        // next item, e.g. with 3 items a value of 1 opens the second item and a value of 3 returns
        // at once.
        int finishFlag = (int) actionData.get("finishFlag");
        if (finishFlag >= mainActivityItemList.size()) {
            return;
        }
        String detectionName = mainActivityItemList.get(finishFlag);
        if (detectionName == null) {
            return;
        }
        Utils.setDetectionFlag(detectFlag);
        TaskRecord taskRecord = mTaskRecords.get(detectionName);
        if (taskRecord == null) {
            return;
        }
        String activityName = ACTIVITY_PACKAGE_PREFIX + taskRecord.getActivityName();
        Intent intent = new Intent();
        intent.putExtra("detctFlag", detectFlag);
        intent.putExtra("DETECTION_NAME", detectionName);
        intent.setClassName(mAppContext.getPackageName(), activityName);
        Bundle data = new Bundle();
        // Only an ArrayList can be put as a string array list; any other List type is sent as an
        // empty bundle.
        if (mainActivityItemList instanceof ArrayList<?>) {
            data.putStringArrayList("interactionList", (ArrayList<String>) mainActivityItemList);
        }
        intent.putExtra("interactionBundle", data);
        intent.putExtra("interactionIndex", finishFlag);
        int totalLength = (int) actionData.get("totalLength");
        // "transaction" becomes an empty string when it is missing or is not a String.
        String transaction =
                actionData.get("transaction") instanceof String
                        ? (String) actionData.get("transaction")
                        : "";
        intent.putExtra("totalLength", totalLength);
        intent.putExtra("transaction", transaction);

        PackageManager packageManager = mAppContext.getPackageManager();
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // An unresolved activity is dropped silently, since this overload has no listener.
        if (resolveInfo == null) {
            return;
        }
        if (activity != null) {
            try {
                // The request code is the item's index in MANUAL_ITEM_NAMES. A name not in that
                // list gives -1, and Android returns no result for a negative request code.
                activity.startActivityForResult(
                        intent, Constants.MANUAL_ITEM_NAMES.indexOf(detectionName));
            } catch (ActivityNotFoundException exception) {
                Log.e(TAG, "activity not found");
            }
        }
    }

    private void startInteractionDetectionInner(
            String detectName, Activity intentActivity, int detectFlag, LoadDetectActivityListener listener) {
        // A null name is only logged; the listener is not told.
        if (detectName == null) {
            Log.w(TAG, "startInteractionDetectionInner is failed! name is null");
            return;
        }
        Utils.setDetectionFlag(detectFlag);
        TaskRecord taskRecord = mTaskRecords.get(detectName);
        if (taskRecord == null) {
            // A missing record and an unresolved activity are both reported as
            // listener.error(name, -1).
            if (listener != null) {
                listener.error(detectName, -1);
            }
            return;
        }
        String activityName = ACTIVITY_PACKAGE_PREFIX + taskRecord.getActivityName();
        Intent intent = new Intent();
        intent.putExtra("detctFlag", detectFlag);
        intent.putExtra("DETECTION_NAME", detectName);
        intent.setClassName(mAppContext.getPackageName(), activityName);
        PackageManager packageManager = mAppContext.getPackageManager();
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (resolveInfo == null) {
            if (listener != null) {
                listener.error(detectName, -1);
            }
            return;
        }
        // A null activity means nothing starts, and the listener is not told.
        if (intentActivity != null) {
            try {
                intentActivity.startActivityForResult(
                        intent,
                        Constants.MANUAL_ITEM_NAMES.indexOf(detectName));
            } catch (ActivityNotFoundException exception) {
                Log.e(TAG, "activity not found");
            }
        }
    }

    /**
     * Reports an id that could not run by sending a begin and then a complete with a fresh
     * ResultRecord(id), so the listener still hears about every requested id. It relies on
     * startTaskInner having set mTaskDispatcher.
     */
    private void notifyDetectError(String id) {
        DetectionListenerInterface dispatcherListener = mTaskDispatcher.getTaskListener();
        if (dispatcherListener != null) {
            dispatcherListener.onDetectionBegin(id);
            dispatcherListener.onDetectionComplete(id, new ResultRecord(id));
        }
    }

    @Override
    public void startTaskInner(Object obj) {
        // Any other object leaves the earlier mTaskDispatcher in place, and that dispatcher is
        // then used again.
        if (obj instanceof TaskDispatcher) {
            mTaskDispatcher = (TaskDispatcher) obj;
        }
        if (mTaskDispatcher == null) {
            Log.w(TAG, "Detection failed, dispatcher is null");
            return;
        }
        List<String> taskId = mTaskDispatcher.getTaskId();
        int detectFlag = mTaskDispatcher.getDetectFlag();
        Log.i(TAG, "detectFlag: " + detectFlag);
        // When the records or the ids are null, nothing runs and the listener is not told.
        if (mTaskRecords == null || taskId == null) {
            Log.w(TAG, "Detection failed, taskId is null");
            return;
        }

        // The ids are handled in list order. An id with no record, or one whose task cannot be
        // built, is reported at once through notifyDetectError, and the others are added to the
        // dispatcher.
        for (String id : taskId) {
            Log.i(TAG, "generate Task: " + id);
            if (mTaskRecords.get(id) == null) {
                notifyDetectError(id);
                continue;
            }
            DetectionTask task = generateTask(id, detectFlag).orElse(null);
            if (task != null) {
                mTaskDispatcher.addDetectionTask(task);
            } else {
                notifyDetectError(id);
            }
        }
        try {
            // If the pool rejects the dispatcher, the error is only logged; none of its tasks run,
            // and the listener gets no result for them.
            ThreadPoolManager.getInstance().execute(mTaskDispatcher);
        } catch (RejectedExecutionException executionException) {
            Log.e(TAG, "Thread pool is full");
            executionException.printStackTrace();
        }
    }

    private Optional<DetectionTask> generateTask(String taskId, int detectFlag) {
        // An id is used only when it is present and mapped to a non-null record.
        if (mTaskRecords.containsKey(taskId) && mTaskRecords.get(taskId) != null) {
            TaskRecord taskRecord = mTaskRecords.get(taskId);
            return generateTask(taskId, taskRecord.getTaskName(), detectFlag);
        } else {
            Log.e(TAG, "no such record in manager : " + taskId);
            return Optional.empty();
        }
    }

    private Optional<DetectionTask> generateTask(
            String taskId, String taskName, int detectFlag) {
        // The class is loaded by name and must declare a constructor taking (Context, String,
        // int), which receives the context, the id and the flag. Each listed reflection failure is
        // logged and gives Optional.empty.
        String className = TASK_PACKAGE_PREFIX + taskName;
        try {
            Class<?> itemClass = Class.forName(className);
            Constructor<?> constructor =
                    itemClass.getDeclaredConstructor(Context.class, String.class, int.class);
            Object obj = constructor.newInstance(mAppContext, taskId, detectFlag);
            return Optional.of((DetectionTask) obj);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "ClassNotFound");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "no such constructor");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccess");
        } catch (InstantiationException e) {
            Log.e(TAG, "Instantiation");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTarget");
        }
        return Optional.empty();
    }

    public Looper getDetectionHandlerThreadLooper() {
        // The thread is recreated lazily if it is missing. HandlerThread.getLooper waits until the
        // started thread has its looper ready.
        if (mDetectionHandlerThread == null) {
            mDetectionHandlerThread = new HandlerThread(getClass().getSimpleName());
            mDetectionHandlerThread.start();
        }
        return mDetectionHandlerThread.getLooper();
    }
}
