/*
 * Singleton that turns a batch of diagnosis repair requests into repair tasks and relays their
 * results to a caller's Handler. startDiagnosisRepair stores the per-run state, then resolves each
 * request against the repair maps that plugins supply; an unknown field or an invalid REPAIR_ANY
 * command is reported at once as idError. The valid entries go to a RepairTaskDispatcher that is
 * posted to the inherited handler; startTaskInner builds a task for each entry by reflection and
 * runs the dispatcher on the inherited executor. DiagnosisRepairListener forwards each completion
 * and the final FINISHED message, then commits the result or, when offline, caches it.
 */
package com.hihonor.hwdetectrepair.taskmanager.repair;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.hihonor.diagnosis.pluginsdk.FunctionMap;
import com.hihonor.diagnosis.pluginsdk.IParsePreprocessedDataGenerator;
import com.hihonor.diagnosis.pluginsdk.IRepairMapGenerator;
import com.hihonor.diagnosis.pluginsdk.ParseRepairTask;
import com.hihonor.diagnosis.pluginsdk.RemoteRepairData;
import com.hihonor.diagnosis.pluginsdk.RepairDiagnosisData;
import com.hihonor.diagnosis.pluginsdk.RepairRemoteParams;
import com.hihonor.diagnosis.pluginsdk.RepairTask;
import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.connection.CommitDetectResultParams;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.RemoteParams;
import com.hihonor.hwdetectrepair.pluginmanager.PluginManager;
import com.hihonor.hwdetectrepair.taskmanager.TaskManager;
import com.hihonor.hwdetectrepair.taskmanager.repair.listener.RepairListener;
import com.hihonor.hwdetectrepair.taskmanager.repair.util.CacheUtils;
import com.hihonor.hwdetectrepair.taskmanager.repair.util.CommitUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * repair task manager
 *
 */
public class RepairTaskManager extends TaskManager {
    /**
     * single instance
     */
    private static volatile RepairTaskManager sInstance;

    private static final String TAG = "RepairTaskManager";

    private static final int INIT_CAPACITY = 16;

    /**
     * repair item configuration xml file name
     */
    private static final String DEFAULT_ASSETS_FILE = "repair_task_items.xml";

    private static final String TASK_PACKAGE_PREFIX = "com.hihonor.detectrepair.detectionengine.repair.";

    private static final String REMOTEDIAGNOSTICTYPE = "RemoteDiagnosticType";

    public static final String IDERROR = "idError";

    public static final String REPAIR_ANY = "REPAIR_ANY";
    public static final String DOUBLE_QUOTES = "\"";
    public static final String SPLIT = ",";

    public static final String COLON = ":";

    // default list capacity
    private static final int DEFAULT_LIST_SIZE = 128;

    private RepairTaskDispatcher mTaskDispatcher;

    /**
     * The detect type, transaction id, start time and outer handler are stored per run and read
     * when the listener finishes, so a new startDiagnosisRepair call overwrites them for any run
     * still in progress.
     */
    private int mDetectType = 0;

    private String mTransactionId = "";

    private String mRepairStartData;

    /**
     * Must be set before initRepairItemList runs, because both idError reports and
     * DiagnosisRepairListener send through it.
     */
    private Handler mHandlerOut;

    private RepairTaskManager() {
        // initialization
        mFile = DEFAULT_ASSETS_FILE;
        // The application context serves as the class loader source for every plugin class loaded
        // by reflection below.
        mAppContext = BaseApplication.getAppContext();
        // initialize the sub-thread
        initializeThread();
    }

    /**
     * singleton mode
     *
     * @return RepairTaskManager
     */
    public static RepairTaskManager getInstance() {
        // Double-checked locking; the volatile field ensures other threads see a fully built
        // instance.
        if (sInstance == null) {
            synchronized (RepairTaskManager.class) {
                if (sInstance == null) {
                    sInstance = new RepairTaskManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * start repair task
     *
     * @param tasks list of taskId
     * @param listener listener
     */
    public void startRepair(List<RemoteRepairData> tasks, RepairListener listener) {
        // The task list is only read later on the handler thread in startTaskInner.
        RepairTaskDispatcher dispatcher = new RepairTaskDispatcher(tasks, listener);
        Message message = mHandler.obtainMessage(MSG_START_DETECTIONS, dispatcher);
        mHandler.sendMessage(message);
    }

    /**
     * start repair diagnosis task
     *
     * @param repairItems list of taskId to repair
     * @param transactionId test id for one test
     * @param detectType detect type for repair
     * @param handlerOut handler
     */
    public void startDiagnosisRepair(@NonNull List<RepairDiagnosisData> repairItems,
            @NonNull String transactionId, int detectType, Handler handlerOut) {
        // Start time captured here and paired with the end time taken in onFinished when the
        // result is committed or cached.
        mRepairStartData = DateUtil.getCurrentDateString();

        // target handler
        mHandlerOut = handlerOut;
        mTransactionId = transactionId;
        mDetectType = detectType;

        // Runs on the caller's thread: plugin maps are loaded and idError messages sent before the
        // dispatcher is posted.
        initRepairList(repairItems);
    }

    /**
     * get all repair map
     *
     * @return all repair data
     */
    public Map<String, RemoteRepairData> getRepairMap() {
        // Loads every plugin class that getAllRepairMap names and merges its map; a later plugin's
        // entry replaces an earlier one under the same key. A class that is not an
        // IRepairMapGenerator is skipped, and a class that fails to load or instantiate is logged
        // and skipped; newInstance needs an accessible no-argument constructor.
        Map<String, RemoteRepairData> finalRepairMap = new HashMap<>(INIT_CAPACITY);

        List<String> pluginNames = PluginManager.getInstance(mAppContext).getAllRepairMap();
        for (String pluginName : pluginNames) {
            IRepairMapGenerator remoteRepairMapGen = null;
            try {
                Object repairMapGenerator =
                        mAppContext.getClassLoader().loadClass(pluginName).newInstance();
                if (repairMapGenerator instanceof IRepairMapGenerator) {
                    remoteRepairMapGen = (IRepairMapGenerator) repairMapGenerator;
                }
                if (remoteRepairMapGen == null) {
                    continue;
                }
                finalRepairMap.putAll(remoteRepairMapGen.getRepairMap());
            } catch (ClassNotFoundException
                    | InstantiationException
                    | IllegalAccessException exception) {
                Log.e(TAG, "ClassNotFoundException | InstantiationException | IllegalAccessException");
            }
        }
        return finalRepairMap;
    }

    /**
     * get preprocessed data
     *
     * @return preprocessed data
     */
    public FunctionMap<String> getPreprocessedDatas() {
        // Same reflective pattern as getRepairMap, but results are collected with
        // FunctionMap.addAll rather than merged by key.
        FunctionMap<String> finalPreprocessedDatasMap = new FunctionMap<String>();
        List<String> pluginNames = PluginManager.getInstance(mAppContext).getAllFunctionMap();
        for (String pluginName : pluginNames) {
            IParsePreprocessedDataGenerator functionMapGen = null;
            try {
                Object functionMapGenerator =
                        mAppContext.getClassLoader().loadClass(pluginName).newInstance();
                if (functionMapGenerator instanceof IParsePreprocessedDataGenerator) {
                    functionMapGen = (IParsePreprocessedDataGenerator) functionMapGenerator;
                }
                if (functionMapGen == null) {
                    continue;
                }
                finalPreprocessedDatasMap.addAll(functionMapGen.getPreprocessedDatas());
            } catch (InstantiationException
                    | IllegalAccessException
                    | ClassNotFoundException exception) {
                Log.e(TAG, "InstantiationException | IllegalAccessException | ClassNotFoundException");
            }
        }
        return finalPreprocessedDatasMap;
    }

    /**
     * change the type of list
     *
     * @param repairItems list of taskId to repair
     */
    private void initRepairList(List<RepairDiagnosisData> repairItems) {
        // A null list sends nothing at all, not even FINISHED.
        if (repairItems == null) {
            return;
        }
        initRepairItemList(repairItems);
    }

    /**
     * initialize the list of task
     * then init the task
     *
     * @param repairItems list
     */
    private void initRepairItemList(List<RepairDiagnosisData> repairItems) {
        // Holds the result of the latest setDataFromRemoteField call; true means the REPAIR_ANY
        // command parsed and the item goes on to be repaired.
        boolean isAllRepairError = false;
        List<RemoteRepairData> repairDatas = new ArrayList<>(DEFAULT_LIST_SIZE);
        ParseRepairTask parseRepairTask = ParseRepairTask.getInstances();
        Map<String, RemoteRepairData> repairMap = getRepairMap();
        for (RepairDiagnosisData repairItem : repairItems) {
            if (repairItem == null) {
                continue;
            }

            // The field name is the key into the repair map; it may be null, and a null field not
            // present in the map is reported as idError below.
            String field = parseRepairTask.getFieldName(repairItem.getRemoteField());
            int repairAny = 0;
            // A field starting with REPAIR_ANY skips the map lookup; its data is built from the
            // remote field text instead.
            if (field != null && field.startsWith(REPAIR_ANY)) {
                repairAny = 1;
            }

            if (!repairMap.containsKey(field) && repairAny == 0) {
                sendMessage(new RemoteRepairData(), repairItem);
                continue;
            }
            // Each item takes its entry from a freshly built map, so two items of the same field
            // in one batch get their own objects instead of overwriting one shared entry.
            RemoteRepairData temp = getRepairMap().get(field);

            // A REPAIR_ANY item replaces any mapped entry with a new object filled from the raw
            // remote field.
            if (repairAny != 0) {
                temp = new RemoteRepairData();
                isAllRepairError = temp.setDataFromRemoteField(repairItem.getRemoteField());
                // An invalid REPAIR_ANY command is reported as idError and skipped; the other items
                // are still repaired.
                if (!isAllRepairError) {
                    Log.e(TAG, field + " is invalid command!");
                    sendMessage(temp, repairItem);
                    continue;
                }
            }

            // The entry's repair id is set to the full remote field, which is what the dispatcher
            // later compares with each result's task id.
            temp.setState(mAppContext, parseRepairTask.getFieldState(repairItem.getRemoteField()));
            temp.setRepairId(repairItem.getRemoteField());
            temp.setRepairType(REMOTEDIAGNOSTICTYPE);
            temp.setPropValue(parseRepairTask.getFieldProp(repairItem.getRemoteField()));

            // Each associated item is kept in full and also cut to its package part, e.g.
            // "proc:logic" adds "proc" to associatedItems and "proc:logic" to associatedSubItems.
            List<String> relatedItems = repairItem.getAssociatedItems();
            if (relatedItems != null && relatedItems.size() > 0) {
                List<String> associatedItems = new ArrayList<>(DEFAULT_LIST_SIZE);
                List<String> associatedSubitems = new ArrayList<>(DEFAULT_LIST_SIZE);
                for (String item : relatedItems) {
                    associatedItems.add(getPackageName(item));
                    associatedSubitems.add(item);
                }
                temp.setAssociatedItems(associatedItems);
                temp.setAssociatedSubItems(associatedSubitems);
            }
            repairDatas.add(temp);
        }
        // Clears only the lookup map; the entries in repairDatas came from separate getRepairMap
        // calls or were newly built, so they are unaffected.
        repairMap.clear();
        // Even an empty list is passed on, so the dispatcher finds no tasks and goes straight to
        // writing results and calling onFinished.
        startRepair(repairDatas, new DiagnosisRepairListener());
    }

    /**
     * returns the part before the first colon, e.g. "proc:logic" returns proc
     *
     * @param naturalIndex string
     * @return package name
     */
    public static String getPackageName(String naturalIndex) {
        // Returns the text before the first colon: "proc:logic" gives "proc" and ":x" gives an
        // empty string. Text with no colon, and null, are returned unchanged; ":" alone splits
        // into nothing and is also returned unchanged.
        try {
            if (naturalIndex != null && naturalIndex.contains(COLON)) {
                String[] arr = naturalIndex.split(COLON);
                if (arr.length > 0) {
                    return arr[0];
                }
            }
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (StringIndexOutOfBoundsException exception) {
            Log.e(TAG, "StringIndexOutOfBoundsException");
        } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
            Log.e(TAG, "ArrayIndexOutOfBoundsException");
        }
        return naturalIndex;
    }

    /**
     * send an id error result to the outer handler
     *
     * @param temp  repair data
     * @param repairItem repair item
     */
    private void sendMessage(RemoteRepairData temp, RepairDiagnosisData repairItem) {
        // Marks the entry with the request's remote field and the idError result before it is
        // sent.
        temp.setRepairId(repairItem.getRemoteField());
        temp.setRepairResultStr(IDERROR);
        // Uses REPAIRCOMPLETE, as a normal completion does; only the idError result string tells
        // the two apart.
        Message newMsg = mHandlerOut.obtainMessage(RepairRemoteParams.REPAIRCOMPLETE, temp);
        newMsg.sendToTarget();
    }

    @Override
    public void startTaskInner(Object taskInput) {
        // mTaskDispatcher keeps the last dispatcher received, so the null check below fails only
        // before the first one arrives.
        if (taskInput instanceof RepairTaskDispatcher) {
            mTaskDispatcher = (RepairTaskDispatcher) taskInput;
        }

        if (mTaskDispatcher == null) {
            Log.e(TAG, "repair failed, dispatcher is null");
            return;
        }

        List<RemoteRepairData> taskId = mTaskDispatcher.getTaskId();
        if (taskId != null) {
            for (RemoteRepairData data : taskId) {
                // Entries with no task class are logged and dropped; their data gets no completion
                // message, although the dispatcher still runs the rest.
                Optional<RepairTask> optional = generateTask(data);
                if (optional.isPresent()) {
                    Log.i(TAG, "RepairTask name : " + optional.get().getClass().getSimpleName());
                    mTaskDispatcher.addRepairTask(optional.get(), data);
                } else {
                    Log.e(TAG, "not support,task is null.");
                }
            }
        }
        // The dispatcher then drains its queue on the executor rather than on the handler thread,
        // so long repairs do not block later messages.
        mExecutorService.execute(mTaskDispatcher);
    }

    private Optional<RepairTask> generateTask(RemoteRepairData data) {
        if (mAppContext == null || data == null) {
            return Optional.empty();
        }

        // The entry's numeric type, as a string, is the key the plugin manager uses to find the
        // task class name.
        return generateTaskByReflect(String.valueOf(data.getType()));
    }

    private Optional<RepairTask> generateTaskByReflect(String repairFullName) {
        Optional<String> fullNameOptional = PluginManager.getInstance(mAppContext).getRepairTask(repairFullName);
        if (!fullNameOptional.isPresent()) {
            return Optional.empty();
        }
        Log.i(TAG, "full:" + fullNameOptional.get());
        try {
            // newInstance needs an accessible no-argument constructor; each failure case below is
            // logged and yields an empty Optional.
            Object repairTask = mAppContext.getClassLoader().loadClass(fullNameOptional.get()).newInstance();
            if (repairTask == null) {
                return Optional.empty();
            }
            return Utils.safeTypeConvert(repairTask, RepairTask.class);
        } catch (ClassNotFoundException exception) {
            Log.w(TAG, "ClassNotFound");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccess");
        } catch (java.lang.InstantiationException ie) {
            Log.e(TAG, "Instantiation");
        } catch (ClassCastException classCastException) {
            Log.e(TAG, "ClassCast");
        }
        return Optional.empty();
    }

    /**
     * Listener for runs started by startDiagnosisRepair; it forwards results to mHandlerOut using
     * the run state stored on the manager.
     */
    private class DiagnosisRepairListener implements RepairListener {

        @Override
        public void onStart(List<RemoteRepairData> mTaskDatas) {
        }

        @Override
        public void onRepairComplete(RemoteRepairData repairData) {
            // Real results use the same message code as idError reports, so the receiver tells
            // them apart by the result string in the data.
            Message newMessage = mHandlerOut
                    .obtainMessage(RepairRemoteParams.REPAIRCOMPLETE, repairData);
            newMessage.sendToTarget();
        }

        @Override
        public void onFinished() {
            String repairEnd = DateUtil.getCurrentDateString();
            // The end message is sent before the commit or cache work; while offline the
            // result is cached so it can be uploaded later.
            mHandlerOut.sendEmptyMessage(RepairRemoteParams.FINISHED);
            // When connected, the result is committed with the stored detect type, transaction id
            // and start and end times; otherwise the same data plus the repair result file name
            // and path is saved to the cache.
            if (Utils.isNetworkConnected(mAppContext)) {
                new CommitUtils(mAppContext).detectType(mDetectType).transactionId(mTransactionId)
                        .time(mRepairStartData, repairEnd).commitResult();
            } else {
                CommitDetectResultParams param = new CommitDetectResultParams(mTransactionId);
                param.setStartTime(mRepairStartData);
                param.setCloseTime(repairEnd);
                param.setFileName("self_detection_repair_result.xml");
                param.setUploadFilePath(RemoteParams.SELF_DETECTION_REPAIR_FILE_PATH);
                param.setType("1");
                param.setDetectType(mDetectType);
                param.setOperate("2");
                CacheUtils.saveResultCacheFile(param, mAppContext);
            }
        }
    }
}
