/*
 * Runs hardware detection items that plugins provide, and keeps their results for the rest of the
 * app. Batch detections build a DetectTaskDispatcher on the caller's thread and pass it through
 * mHandler to startTaskInner. startTaskInner turns each task id into a DetectionTask and its
 * resources by reflection, then runs the dispatcher on mExecutorService. Interactive and manual
 * detections load an InteractDetectionTask class by name with an Activity constructor, or forward
 * to the IntelligentDetection activity. Every lookup from an id to a class goes through
 * PluginManager, and results live in two Vectors until clearDetectionResults empties both.
 */
package com.hihonor.hwdetectrepair.taskmanager.detect;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Message;

import androidx.annotation.NonNull;

import com.hihonor.diagnosis.pluginsdk.DetectResultListener;
import com.hihonor.diagnosis.pluginsdk.DetectionResult;
import com.hihonor.diagnosis.pluginsdk.DetectionTask;
import com.hihonor.diagnosis.pluginsdk.IFragmentState;
import com.hihonor.diagnosis.pluginsdk.InteractDetectionTask;
import com.hihonor.diagnosis.pluginsdk.ResultItem;
import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.Utils;
import com.hihonor.hwdetectrepair.commonbase.common.DetectInterface;
import com.hihonor.hwdetectrepair.commonbase.common.DetectionListenerInterface;
import com.hihonor.hwdetectrepair.commonbase.common.LoadDetectActivityListener;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonbase.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.pluginmanager.PluginManager;
import com.hihonor.hwdetectrepair.taskmanager.TaskManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;

/**
 * 检测任务管理类
 */
public class DetectTaskManager extends TaskManager implements DetectInterface {
    private static final String TAG = "DetectTaskManager";
    // 智能检测包名
    private static final String PACKAGE_NAME = "com.hihonor.hwdetectrepair";

    // 智能检测主界面Activity名
    private static final String ACTIVITY_INTELLIGENT_DETECTION =
            PACKAGE_NAME + ".activity.IntelligentDetection";

    // 智能检测模块的检测项名 通讯
    private static final String COMMUNICATION = "communication";
    // 智能检测模块的检测项名 指纹采样自检
    private static final String FINGER_TOUCH = "finger_touch";
    // 智能检测模块 通讯 MMI
    private static final String COMMUNICATION_MMI = "communication_mmi";
    private static final String JOB_ID = "jobId";

    private static final String FINGER_CHECK_SELF_DETECT_ACTIVITY =
            "FingerCheckSelfDetectActivity";

    /**
     * 检测类名
     */
    private static final String DETECT_CLASS = "detectClass";
    /**
     * Intent extra key and value sent only on the plugin path of startManualDetectionInner, not
     * with the redirects to the IntelligentDetection activity.
     */
    private static final String DETECT_MODE = "DETECT_MODE";
    private static final String DETECT_MODE_QUICK = "QUICK";
    /**
     * Key in detectParameters whose value is the index, within the task id list, of the next
     * interactive detection to run.
     */
    private static final String DETECTION_FINISH_FLAG = "finishFlag";
    private static final int INIT_CAPACITY = 8;

    /**
     * 交互检测的检测项名称
     */
    private static ArrayList<String> sDetectionNameList = new ArrayList<String>() {
        {
            add("sim");
            add("networkSignal");
            add("call");
            add("gprs");
            add("app_message");
        }
    };

    /**
     * Created lazily by getInstance, so the constructor's side effects run only on the first call.
     */
    private static DetectTaskManager sInstance = null;

    private static final int ERROR_CODE = -1;

    /**
     * The dispatcher last taken by startTaskInner; a later call whose argument is not a dispatcher
     * reuses this one.
     */
    private DetectTaskDispatcher mDetectTaskDispatcher;

    /**
     * Vector is used so that each add and clear is synchronized on the list; results may arrive
     * from other threads while the dispatcher runs on the executor.
     */
    private List<DetectionResult> mInterationDetectionResults = new Vector<>(INIT_CAPACITY);

    private List<DetectionResult> mDetectionResults = new Vector<>(INIT_CAPACITY);

    private LoadDetectActivityListener mLoadDetectTaskListener;

    private String mSaveFilePath;

    /**
     * The application context is kept instead of a caller's context, and initializeThread runs
     * once here, when the singleton is first built.
     */
    private DetectTaskManager() {
        mAppContext = BaseApplication.getAppContext();
        initializeThread();
    }

    /**
     * 获取检测管理器实例
     *
     * @return DetectTaskManager
     */
    public static DetectTaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new DetectTaskManager();
        }
        return sInstance;
    }


    /**
     * 保存交互检测项检测结果
     *
     * @param itemResult DetectionResult
     */
    public void saveInteractionDetectionResult(DetectionResult itemResult) {
        // Appends without checking for duplicates, so saving the same result twice lists it twice
        // in getAllDetectionResults.
        mInterationDetectionResults.add(itemResult);
    }

    /**
     * 获得所有检测项结果数据
     *
     * @return List
     */
    public List<DetectionResult> getAllDetectionResults() {
        // Returns a new list, with interaction results first and automatic ones after. For
        // example, 2 interaction and 3 automatic results give 5 entries, and the interaction ones
        // sit at indexes 0 and 1.
        List<DetectionResult> results = new ArrayList<>();
        results.addAll(mInterationDetectionResults);
        results.addAll(mDetectionResults);
        return results;
    }

    /**
     * 获得自动检测项列表
     *
     * @return List mDetectionResults
     */
    public List<DetectionResult> getDetectionResults() {
        // Returns the live Vector, not a copy, so callers see later additions and
        // clearDetectionResults.
        return mDetectionResults;
    }

    /**
     * 获得交互检测项列表
     *
     * @return List
     */
    public List<DetectionResult> getInterationDetectionResults() {
        return mInterationDetectionResults;
    }

    /**
     * 清空自动检测和交互检测项结果
     */
    public void clearDetectionResults() {
        mDetectionResults.clear();
        mInterationDetectionResults.clear();
    }

    /**
     * To check whether the item needs repair.
     *
     * @return res whether the item needs repair
     */
    public boolean needRepair() {
        // Returns true at the first ResultItem whose repair item list is not null or empty.
        // Results with no result items are skipped, and an empty result set gives false.
        boolean res = false;
        List<DetectionResult> results = getAllDetectionResults();
        for (DetectionResult result : results) {
            List<ResultItem> resultItems = result.getResultItems();
            if (NullUtil.isNull(resultItems)) {
                continue;
            }
            for (ResultItem item : resultItems) {
                if (!NullUtil.isNull(item.getRepairItems())) {
                    return true;
                }
            }
        }
        return res;
    }

    /**
     * 设置保存文件路径
     *
     * @param saveFilePath - 检测结果保存的文件路径
     */
    public void setSaveFilePath(String saveFilePath) {
        mSaveFilePath = saveFilePath;
    }

    /**
     * 获取保存文件路径
     * @return 保存文件路径
     */
    public String getSaveFilePath() {
        return mSaveFilePath;
    }

    @Override
    public void startDetections(List<String> taskId, DetectionListenerInterface taskListener,
                                int detectFlag) {
        // Returns as soon as the message is queued; callbacks for the ids reach taskListener
        // later, from startTaskInner and the dispatcher.
        Log.i(TAG, "startDetections:" + taskId);
        DetectTaskDispatcher dispatcher = new DetectTaskDispatcher(taskId,
                taskListener, detectFlag);
        // The dispatcher is handed to the handler thread, which calls startTaskInner, so tasks are
        // built off the caller's thread. Each message carries its own dispatcher.
        Message message = mHandler.obtainMessage(MSG_START_DETECTIONS, dispatcher);
        mHandler.sendMessage(message);
    }

    public void startDetections(@NonNull List<String> taskId,
                                DetectionListenerInterface taskListener) {
        // Uses a detect flag of 0 by default.
        startDetections(taskId, taskListener, 0);
    }

    public void startSpecificDetection(String taskId, DetectionListenerInterface taskListener) {
        // A null id returns at once, and the listener gets no begin or complete callback.
        if (taskId == null) {
            return;
        }
        List<String> List = new ArrayList<>();
        List.add(taskId);
        startDetections(List, taskListener, 0);
    }

    public void startSpecificDetection(String taskId, DetectionListenerInterface taskListener,
                                       int detectFlag) {
        // Same as the two-argument overload, but passes detectFlag through instead of 0.
        if (taskId == null) {
            return;
        }
        List<String> List = new ArrayList<>();
        List.add(taskId);

        startDetections(List, taskListener, detectFlag);
    }

    // 交互式检测 专项
    @Override
    public void startInteractionDetection(List<String> taskId,
                                          Activity activity, int detectFlag,
                                          Map<String, Object> detectParameters,
                                          LoadDetectActivityListener detectListener) {
        // Runs one detection per call: the finishFlag value picks the id. With ids [a, b, c] and
        // finishFlag 1, b runs; a finishFlag of 3 or more returns without running anything. With
        // no parameters, the index is 0.
        int detectIndex = 0;
        String detectionName;

        boolean needFinish = false;
        if (detectParameters != null) {
            // When detectParameters is given, it must hold an integer under finishFlag, because
            // the value is cast and unboxed to int.
            detectIndex = (int) detectParameters.get(DETECTION_FINISH_FLAG);
            if (detectIndex >= taskId.size()) {
                needFinish = true;
            }
        }
        if (NullUtil.isNull(taskId)) {
            needFinish = true;
        }
        if (needFinish) {
            return;
        }
        detectionName = taskId.get(detectIndex);

        if (detectionName == null) {
            return;
        }

        Log.i(TAG, "detectionName:" + detectionName);
        Optional<String> taskClass = PluginManager.getInstance(mAppContext)
                .findDetectClassName(detectionName);
        // An id with no registered class is reported to detectListener with ERROR_CODE, so the
        // caller can move on.
        if (!taskClass.isPresent()) {
            if (detectListener != null) {
                detectListener.error(detectionName, ERROR_CODE);
            }
            return;
        }
        String taskclass = taskClass.get();
        Log.i(TAG, "taskclass:" + taskclass);
        try {
            // The class must have a public constructor that takes exactly one Activity, since
            // getConstructor only finds public ones.
            Class<?> strcutClass = mAppContext.getApplicationContext().getClassLoader()
                    .loadClass(taskclass);
            Constructor<?> tempConstructor = strcutClass.getConstructor(
                    new Class[]{Activity.class});
            InteractDetectionTask interactDetectionTask =
                    (InteractDetectionTask) tempConstructor.newInstance(activity);
            // The task gets two init calls: first the id list, flag and parameters, then the app
            // context, plugin resources and its own name. performDetection only runs after both.
            interactDetectionTask.init(taskId, detectFlag, detectParameters);
            // A detection whose class is found but whose resources are missing is reported to
            // the listener as an error.
            Resources hwdettaskResources = PluginManager.getInstance(mAppContext)
                    .getPluginResource(detectionName).orElse(null);
            if (hwdettaskResources == null) {
                if (detectListener != null) {
                    detectListener.error(detectionName, ERROR_CODE);
                }
                return;
            }
            interactDetectionTask.init(
                    BaseApplication.getAppContext(),
                    hwdettaskResources, detectFlag, detectionName, null);
            interactDetectionTask.performDetection();
        } catch (ClassNotFoundException // 指定的类找不到
                | NoSuchMethodException // 方法找不到
                | InstantiationException
                | IllegalAccessException
                | InvocationTargetException ex) {
            // A reflection failure is only logged; detectListener is not told, unlike the missing
            // class and missing resources cases.
            Log.i(TAG,
                    "ClassNotFoundException | NoSuchMethodException | "
                            + "InstantiationException | IllegalAccessException |"
                            + " InvocationTargetException");
        }
    }

    @Override
    public void startTaskInner(Object object) {
        if (object instanceof DetectTaskDispatcher) {
            mDetectTaskDispatcher = (DetectTaskDispatcher) object;
        }
        if (mDetectTaskDispatcher == null) {
            Log.w(TAG, "Detection failed, dispatcher is null");
            return;
        }
        List<String> taskIds = null;
        int detectFlag = 0;
        taskIds = mDetectTaskDispatcher.getTaskId();
        detectFlag = mDetectTaskDispatcher.getDetectFlag();

        if (taskIds == null) {
            Log.w(TAG, "Detection failed, taskId is null");
            return;
        }

        // The fallback callbacks in this loop run on the current thread before the dispatcher is
        // executed, so ids with no plugin finish before any real task starts.
        for (String taskId : taskIds) {
            Log.i(TAG, "generate Task: " + taskId);

            Optional<DetectionTask> detectionTask = generateTask(taskId);
            // A task that could be built but has no plugin resources is handled like a task id
            // with no class.
            Resources resources = detectionTask.isPresent()
                    ? PluginManager.getInstance(mAppContext)
                            .getPluginResource(taskId).orElse(null)
                    : null;
            if (resources != null) {
                mDetectTaskDispatcher
                        .addDetectionTask(resources, detectionTask.get(), taskId, detectFlag);
            } else {
                // A task id with no class or resources still gets a begin and a complete
                // callback, with an empty ResultRecord, so listeners that count completions see
                // every requested id.
                DetectionListenerInterface locallistener =
                        mDetectTaskDispatcher.getTaskListener();
                if (locallistener != null) {
                    locallistener.onDetectionBegin(taskId);
                    ResultRecord resultRecord = new ResultRecord(taskId);
                    locallistener.onDetectionComplete(taskId, resultRecord);
                }
                // Also reported to the load listener when one is set, alongside the detection
                // listener.
                if (mLoadDetectTaskListener != null) {
                    mLoadDetectTaskListener.error(taskId, ERROR_CODE);
                }
            }
        }
        // Executed even when no task was added, for example when none of the ids resolved; the
        // dispatcher then has no tasks of its own to run.
        mExecutorService.execute(mDetectTaskDispatcher);
    }

    /**
     * 根据检测项ID生成对应的DetectionTask任务类
     *
     * @param taskId 检测的ID
     * @return DetectionTask
     */
    private Optional<DetectionTask> generateTask(String taskId) {
        // Returns empty when PluginManager knows no class for the id, and also when any step of
        // the reflective construction fails.
        Optional<String> taskClass = PluginManager.getInstance(mAppContext)
                .findDetectClassName(taskId);
        if (!taskClass.isPresent()) {
            return Optional.empty();
        }

        return generateTaskByReflect(taskClass.get());
    }

    private Optional<DetectionTask> generateTaskByReflect(String taskClassName) {
        try {
            Class<?> strcutClass = mAppContext.getClassLoader().loadClass(taskClassName);
            // 利用反射拿到含Context构造函数
            Constructor<?> tempConstructor = strcutClass.getDeclaredConstructor(Context.class);
            // 创建DetectionTask对象
            DetectionTask tempDetectionTask =
                    (DetectionTask) tempConstructor.newInstance(mAppContext);
            // Each call creates a new instance, so running the same id twice gives two independent
            // task objects.
            Log.i(TAG, "task object create ok:" + tempDetectionTask);
            return Optional.of(tempDetectionTask);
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

    /**
     * 自动检测Fragment加载入口
     *
     * @param packageContext packageContext
     * @param taskId         检测的ID
     * @param initState      初始状态
     * @param listener       检测的结果监听回调
     * @return 自动检测Fragment界面
     */
    public Optional<Fragment> startDetectFragment(Context packageContext, String taskId,
                                                  int initState, DetectResultListener listener) {
        // Uses the PluginManager built from packageContext, and loads the class through that
        // context's class loader, not the stored app context.
        Optional<String> optionalFragmentName = PluginManager.getInstance(packageContext)
                .findAutoDetectClassName(taskId);
        Log.i(TAG, "fragment:" + optionalFragmentName);
        if (!optionalFragmentName.isPresent()) {
            return Optional.empty();
        }
        return loadFragment(packageContext, optionalFragmentName.get(), initState, listener);
    }

    /**
     * Use reflect way to load Fragment
     *
     * @param context               Framework context interface to create or load detect task
     *                              module
     * @param fragmentName          the name of the detect item
     * @param initState             initial state of the fragment
     * @param initializationMonitor detect result listener
     * @return Fragment
     */
    private Optional<Fragment> loadFragment(Context context, String fragmentName, int initState,
                                            DetectResultListener initializationMonitor) {
        try {
            // The class needs an accessible no-argument constructor, since Class.newInstance calls
            // it.
            Class clazz = context.getClassLoader().loadClass(fragmentName);
            Object fragment = clazz.newInstance();
            if (fragment == null) {
                return Optional.empty();
            }
            Optional<IFragmentState> fragmentInitState = Utils.safeTypeConvert(
                    fragment, IFragmentState.class);
            // A loaded object that does not convert to IFragmentState is dropped without setting
            // its state or listener.
            if (!fragmentInitState.isPresent()) {
                Log.i(TAG, "loadFragment return empty.");
                return Optional.empty();
            }
            // Config init state and set listener
            fragmentInitState.get().setInitState(initState);
            fragmentInitState.get().setDetectResultListener(initializationMonitor);
            // Even after configuration the result can still be empty if the object does not
            // convert to Fragment.
            return Utils.safeTypeConvert(fragment, Fragment.class);
        } catch (ClassNotFoundException exception) {
            com.hihonor.hwdetectrepair.commonlibrary.Log.e(TAG, "ClassNotFound");
        } catch (IllegalAccessException exception) {
            com.hihonor.hwdetectrepair.commonlibrary.Log.e(TAG, "IllegalAccess");
        } catch (InstantiationException exception) {
            com.hihonor.hwdetectrepair.commonlibrary.Log.e(TAG, "InstantiationException");
        }
        return Optional.empty();
    }

    /**
     * Returns the ids with no registered detect class, in input order and with duplicates kept.
     * For example, [a, b, a] where only b resolves gives [a, a]; a null or empty input gives an
     * immutable empty list.
     */
    public List<String> getExceptDetectItems(List<String> totalDetectItems) {
        if (NullUtil.isNull(totalDetectItems)) {
            return Collections.emptyList();
        }
        List<String> exceptItems = new ArrayList<>(totalDetectItems.size());
        for (String detectItem : totalDetectItems) {
            if (PluginManager.getInstance(mAppContext).findDetectClassName(detectItem)
                    .isPresent()) {
                continue;
            }
            exceptItems.add(detectItem);
        }
        return exceptItems;
    }

    /**
     * 检测项是否已经安装
     *
     * @param detectItem - 检测的ID
     * @return true:已安装，false:未安装
     */
    public boolean isDetectionItemExsit(String detectItem) {
        Optional<String> taskClass = PluginManager.getInstance(mAppContext)
                .findDetectClassName(detectItem);
        // Besides finding a class, this requires the class name itself to pass NullUtil's non-null
        // check, which isPluginExist does not test.
        if (taskClass.isPresent() && !NullUtil.isNull(taskClass.get())) {
            return true;
        }
        return false;
    }

    public boolean isPluginExist(String detectionName) {
        // A null or empty name gives false without calling PluginManager.
        if (NullUtil.isNull(detectionName)) {
            return false;
        }
        Optional<String> taskResult = PluginManager.getInstance(mAppContext).findDetectClassName(
                detectionName);
        return taskResult.isPresent();
    }

    @Override
    public boolean startManualDetection(String detectItem, Activity hostAct, int detectFlag,
                                        String jobId) {
        // Stores the flag through Utils before launching, so code that reads it later sees this
        // run's value.
        Utils.setDetectionFlag(detectFlag);
        return startManualDetectionInner(detectItem, hostAct, detectFlag, jobId);
    }

    private boolean startManualDetectionInner(String detectItem, Activity hostAct, int detectFlag,
                                              String jobId) {
        // The order of checks sets what happens to the host. A null activity returns false and
        // nothing is finished. A null item finishes the host. Redirected ids finish it after the
        // new activity starts. A missing plugin class finishes it, but a reflection failure leaves
        // it open.
        if (hostAct == null) {
            return false;
        }
        if (detectItem == null) {
            hostAct.finish();
            return false;
        }

        // 设置Intent数据跳转
        Intent intent =  new Intent();
        // jobId is put first, so it travels with both the redirect intents and the plugin intent.
        intent.putExtra(JOB_ID, jobId);
        // The MMI communication id is not in sDetectionNameList; it is sent under the name
        // communication instead of its own.
        if (COMMUNICATION_MMI.equals(detectItem)) {
            setDataAndStartActivity(intent, hostAct, COMMUNICATION);
            return true;
        }
        for (String name : sDetectionNameList) {
            if (detectItem.equals(name)) {
                setDataAndStartActivity(intent, hostAct, name);
                return true;
            }
        }

        // These extras go only to plugin tasks, because the redirect branches above return before
        // reaching them.
        intent.putExtra("detctFlag", detectFlag);
        intent.putExtra("DETECTION_NAME", detectItem);
        intent.putExtra(DETECT_MODE, DETECT_MODE_QUICK);

        Log.i(TAG, "detectionName:" + detectItem);
        Optional<String> taskClass = PluginManager.getInstance(mAppContext)
                .findDetectClassName(detectItem);
        if (!taskClass.isPresent()) {
            hostAct.finish();
            return false;
        }
        String taskclass = taskClass.get();
        Log.i(TAG, "taskclass:" + taskclass);

        try {
            Class<?> strcutClass = mAppContext.getApplicationContext()
                    .getClassLoader().loadClass(taskclass);
            // As on the interactive path, a public constructor with one Activity parameter is
            // required; the task then reads its settings from the intent.
            Constructor<?> tempConstructor = strcutClass.getConstructor(
                    new Class[]{Activity.class});

            InteractDetectionTask interactionTask =
                    (InteractDetectionTask) tempConstructor.newInstance(hostAct);
            interactionTask.startManualDetection(intent);
            return true;
        } catch (ClassNotFoundException // 指定的类找不到
                | NoSuchMethodException // 方法找不到
                | InstantiationException
                | IllegalAccessException
                | InvocationTargetException ex) {
            // Returns false after logging, and the host activity is not finished on this failure
            // path.
            Log.i(TAG,
                    "ClassNotFoundException | NoSuchMethodException"
                            + " | InstantiationException | IllegalAccessException "
                            + "| InvocationTargetException");
        }
        return false;
    }
    /**
     * The intent is aimed at the IntelligentDetection activity and carries typeName as the detect
     * class. Its component package comes from mAppContext, while setPackage uses the fixed package
     * name. The host is finished right after startActivity, so it closes once the launch is
     * requested.
     */
    private void setDataAndStartActivity(Intent intent, Activity hostAct, String typeName) {
        intent.putExtra(DETECT_CLASS, typeName);
        intent.setPackage(PACKAGE_NAME);
        intent.setClassName(mAppContext.getPackageName(),
                ACTIVITY_INTELLIGENT_DETECTION);
        hostAct.startActivity(intent);
        hostAct.finish();
    }


    @Override
    public void startInteractionDetection(String detectionName, Activity activity, int detectFlag,
                                          LoadDetectActivityListener detectListener) {
        // Wraps the name in a one-element list and passes null parameters, so the list overload
        // picks index 0 and runs this name, unless it is null.
        List<String> taskList = new ArrayList<>(1);
        taskList.add(detectionName);
        startInteractionDetection(taskList, activity, detectFlag, null, detectListener);
    }
}
