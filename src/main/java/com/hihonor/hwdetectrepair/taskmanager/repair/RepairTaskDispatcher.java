/*
 * Runs one batch of repair tasks in sequence and reports each outcome. addRepairTask initializes a
 * task with its data and a callback, then queues it; run drains the queue, calling performRepair
 * on each task. Every result, whether returned or reported through the callback, is stored and
 * matched by task id to an entry of the constructor's list, which is updated and passed to the
 * listener. Once the queue is empty, all results are written to the XML result file and onFinished
 * is called, so tasks must be queued before run starts.
 */
package com.hihonor.hwdetectrepair.taskmanager.repair;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.hihonor.diagnosis.pluginsdk.RemoteRepairData;
import com.hihonor.diagnosis.pluginsdk.RepairItem;
import com.hihonor.diagnosis.pluginsdk.RepairResult;
import com.hihonor.diagnosis.pluginsdk.RepairTask;
import com.hihonor.diagnosis.pluginsdk.RepairTaskCallback;
import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonbase.utils.ParametersUtils;
import com.hihonor.hwdetectrepair.taskmanager.repair.listener.RepairListener;
import com.hihonor.hwdetectrepair.taskmanager.xmlresult.XmlResultManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * task dispatcher
 *
 */
public class RepairTaskDispatcher implements Runnable {
    private static final String TAG = "RepairTaskDispatcher";

    private static final String COLON = ":";

    private static final String SPLIT = ",";

    private static final int INIT_CAPACITY = 8;

    /**
     * Lookup list: results are matched to these entries by repair id, and the matched entries are
     * updated in place.
     */
    private List<RemoteRepairData> mTaskIds;

    /**
     * Unbounded (capacity Integer.MAX_VALUE), so add throws the IllegalStateException caught below
     * only if that limit is reached.
     */
    private Queue<RepairTask> mTaskQueue = new LinkedBlockingQueue<>();

    /**
     * Collects results from both the task callbacks and the dispatch loop; the whole list is
     * written to XML at the end, and Vector synchronizes each add.
     */
    private List<RepairResult> mRepairResults = new Vector<>(INIT_CAPACITY);

    private RepairListener mListener;

    /**
     * constructor
     *
     * @param taskIds   taskIds
     * @param listener listener
     */
    public RepairTaskDispatcher(@NonNull List<RemoteRepairData> taskIds, @NonNull RepairListener listener) {
        mTaskIds = taskIds;
        mListener = listener;
    }

    @Override
    public void run() {
        disPatcher();
    }

    /**
     * add repair task
     *
     * @param task  repair task
     * @param data real repair data from local
     */
    public void addRepairTask(RepairTask task, RemoteRepairData data) {
        // The callback is attached before the task is queued, so a result reported through
        // onRepairComplete is stored and forwarded the same way as one returned by performRepair.
        task.init(data, new RepairTaskCallback() {
            @Override
            public void onRepairComplete(String remoteField, RepairResult repairResult) {
                // Null results are dropped here, while the dispatch loop stores whatever
                // performRepair returns.
                if (repairResult == null) {
                    return;
                }
                mRepairResults.add(repairResult);
                if (mListener == null) {
                    return;
                }
                Optional<RemoteRepairData> optional = generateRemoteRepairData(repairResult);

                if (optional.isPresent()) {
                    mListener.onRepairComplete(optional.get());
                }
            }

            @Override
            public void onTaskDone(int errorcode) {

            }

            @Override
            public void onTimeOut(String remoteField) {
            }

            @Override
            public void onFail(String reason) {

            }
        });

        if (mTaskQueue != null) {
            try {
                mTaskQueue.add(task);
            } catch (IllegalStateException e) {
                Log.e(TAG, "IllegalStateException, Queue full");
            }

        }
    }

    public List<RemoteRepairData> getTaskId() {
        return mTaskIds;
    }

    /**
     * Keeps the part before the first colon of each comma-separated entry, e.g. "a:x,b" gives
     * ["a", "b"]; an entry that is only ":" splits into nothing and is kept whole. Optional needs
     * API 24, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private static Optional<String[]> splitString(String input) {
        if (input == null) {
            return Optional.empty();
        }
        String[] split = input.split(SPLIT);
        List<String> strArray = new ArrayList<>(split.length);
        for (String str : split) {
            String[] itemSplit = str.split(COLON);
            if (itemSplit.length > 0) {
                strArray.add(itemSplit[0]);
            } else {
                strArray.add(str);
            }
        }
        return Optional.of(strArray.toArray(new String[0]));
    }

    /**
     * dispatcher
     */
    private void disPatcher() {
        if (mTaskQueue == null) {
            Log.e(TAG, "disPatcher failed, mTaskQueue is null");
            return;
        }

        // Tasks run one at a time on the calling thread, in the order they were added; a task
        // added after the queue is seen empty is not run in this pass.
        while (!mTaskQueue.isEmpty()) {
            RepairTask task = mTaskQueue.poll();
            if (task == null) {
                continue;
            }
            RepairResult repairResult = task.performRepair();
            Log.i(TAG, "repair:" + repairResult);
            mRepairResults.add(repairResult);
            if (mListener == null || repairResult == null) {
                continue;
            }

            // repairResult is not null here; generateRemoteRepairData reads its task id.
            Optional<RemoteRepairData> optional = generateRemoteRepairData(repairResult);

            if (optional.isPresent()) {
                mListener.onRepairComplete(optional.get());
            }

        }
        // Results are written only after every queued task has returned, and onFinished follows
        // the write.
        saveXmlResult();
        if (mListener != null) {
            mListener.onFinished();
        }
    }

    /**
     * saveXmlResult
     */
    private void saveXmlResult() {
        String repairPath = ParametersUtils.getRemoteRepairResultPath();
        Log.i(TAG, "file:" + repairPath);
        XmlResultManager.on().repair().file(repairPath).writeRepairResult(mRepairResults);
    }

    /**
     * generate object for diagnosis
     *
     * @param repairResult  repairResult
     * @return Optional < RemoteRepairData>
     */
    private Optional<RemoteRepairData> generateRemoteRepairData(RepairResult repairResult) {
        RemoteRepairData findRepairData = null;
        List<RemoteRepairData> remoteRepairData = mTaskIds;
        Log.i(TAG, "repair result taskid:" + repairResult.getTaskId());
        // Linear search for the first entry whose repair id equals the result's task id; each
        // entry's repair id must be non-null, since equals is called on it.
        for (RemoteRepairData data : remoteRepairData) {
            if (data.getRepairId().equals(repairResult.getTaskId())) {
                Log.i(TAG, "reapir:" + data.getRepairId());
                findRepairData = data;
                break;
            }
        }
        if (findRepairData == null) {
            return Optional.empty();
        }
        Log.i(TAG, "data repair id:" + findRepairData.getRepairId());
        // Changes the entry in the constructor's list itself, so the listener receives that same
        // object with its status and package lists filled in.
        findRepairData.setRepairResultStr(repairResult.getStatus());
        List<RepairItem> items = repairResult.getRepairItems();
        if (NullUtil.isNull(items)) {
            return Optional.of(findRepairData);
        }
        // Only the first item whose repair id matches the entry fills the success, fail and
        // unsupported package lists; if no item matches, those fields keep their earlier values.
        for (RepairItem item : items) {
            Log.i(TAG, "item:" + item.getRepairId());
            if (item.getRepairId().equals(findRepairData.getRepairId())) {
                findRepairData.setSuccPackage(splitString(item.getSuccessAssociatedItems()).orElse(null));
                findRepairData.setFailPackage(splitString(item.getFailAssociatedItems()).orElse(null));
                findRepairData.setUnsupportPackage(splitString(item.getUnsupportAssociatedItems()).orElse(null));
                findRepairData.setAssociatedItem(item.getAssociatedItems());
                break;
            }
        }

        return Optional.of(findRepairData);
    }
}
