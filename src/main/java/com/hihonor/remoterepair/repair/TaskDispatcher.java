/*
 * Runnable that drains a queue of RepairTask objects in FIFO order on whichever thread runs it,
 * performing each repair in turn. Tasks are queued with addRepairTask; the thread-safe queue also
 * picks up tasks added while run is draining it, as long as it has not yet emptied. Each non-null
 * result of a task with a non-empty task id is copied into that task's RemoteRepairData by
 * setRepairResultData and reported through onRepairComplete. Once the queue is empty, onFinished
 * is called. The list given to the constructor is only kept for getTaskId.
 */
package com.hihonor.remoterepair.repair;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * multi-thread dispatcher
 *
 */
public class TaskDispatcher implements Runnable {

    private static final String TAG = "TaskDispatcher";

    private static final String SPLIT = ",";

    private static final String COLON = ":";

    /**
     * Unbounded LinkedBlockingQueue, so add succeeds under normal use and can be called from
     * another thread.
     */
    private Queue<RepairTask> mTaskQueue = new LinkedBlockingQueue<>();

    private RepairTaskManager.InterfaceRepairListener mListener;

    private List<RemoteRepairData> mTaskIds;

    /**
     * construction function
     *
     * @param taskIds  task data
     * @param listener repair result listener
     */
    public TaskDispatcher(@NonNull List<RemoteRepairData> taskIds,
                          @NonNull RepairTaskManager.InterfaceRepairListener listener) {
        this.mTaskIds = taskIds;
        this.mListener = listener;
    }

    @Override
    public void run() {
        disPatcher();
    }

    /**
     * Adds the specified element to the tail of this queue. If the queue rejects it,
     * an IllegalStateException is caught and logged.
     *
     * @param task task need to execute
     */
    public void addRepairTask(@NonNull RepairTask task) {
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
     * Keeps the part before the first colon of each comma-separated entry, e.g.
     * "com.a:199201000,com.b:199201000" becomes ["com.a","com.b"]. A null input gives an empty
     * Optional. An entry of just ":" splits into an empty array, so the entry itself is kept.
     */
    @RequiresApi(api = 24)
    private static Optional<String[]> splitString(String splitters) {
        if (splitters == null) {
            return Optional.empty();
        }
        String[] packageAndResults = splitters.split(SPLIT);
        List<String> packageList = new ArrayList<>(packageAndResults.length);
        for (String str : packageAndResults) {
            String[] tmpList = str.split(COLON);
            if (tmpList.length > 0) {
                packageList.add(tmpList[0]);
            } else {
                packageList.add(str);
            }
        }
        return Optional.ofNullable(packageList.toArray(new String[packageList.size()]));
    }

    private void disPatcher() {
        if (mTaskQueue == null) {
            Log.e(TAG, "disPatcher failed, mTaskQueue is null");
            return;
        }

        // Runs until the queue is empty; a task whose performRepair returns null produces no
        // callback.
        while (!mTaskQueue.isEmpty()) {
            RepairTask taskHandler = mTaskQueue.poll();
            if (taskHandler == null) {
                continue;
            }

            String repairResult = taskHandler.performRepair();
            if (repairResult == null) {
                continue;
            }

            setRepairResult(taskHandler, repairResult);
        }
        // Called once per run after the drain, even if no task was queued.
        if (mListener != null) {
            mListener.onFinished();
        }
    }

    private void setRepairResult(RepairTask taskHandler, String repairResult) {
        // Results of tasks without a task id are dropped without calling onRepairComplete.
        if (mListener == null || TextUtils.isEmpty(taskHandler.getTaskId())) {
            return;
        }
        setRepairResultData(taskHandler, repairResult);
    }

    @RequiresApi(api = 24)
    private void setRepairResultData(RepairTask taskHandler, String repairResult) {
        RemoteRepairData temp = taskHandler.getData();
        // The checks run in order. A result containing "associatedItem" is treated as a per-item
        // JSON, and the task's fail, success and unsupported lists are copied. Otherwise the first
        // substring found among "fail", "unsupport" and "manual" replaces the whole result;
        // anything else, such as "true", is stored verbatim.
        if (repairResult.contains("associatedItem")) {
            if (!TextUtils.isEmpty(taskHandler.getFail())) {
                temp.setFailPackage(splitString(taskHandler.getFail()).orElse(null));
            }
            if (!TextUtils.isEmpty(taskHandler.getSucc())) {
                // Success entries are split on commas only, without the colon stripping applied to
                // the fail and unsupported lists.
                temp.setSuccPackage(taskHandler.getSucc().split(SPLIT));
            }
            if (!TextUtils.isEmpty(taskHandler.getUnsupport())) {
                temp.setUnsupportPackage(splitString(taskHandler.getUnsupport()).orElse(null));
            }
            temp.setRepairResultStr(taskHandler.getResult());
            temp.setAssociatedItem(taskHandler.getAssociatedItem());
        } else if (repairResult.contains("fail")
                && !repairResult.contains("associatedItem")) {
            temp.setRepairResultStr("fail");
        } else if (repairResult.contains("unsupport")
                && !repairResult.contains("associatedItem")) {
            temp.setRepairResultStr("unsupport");
        } else if (repairResult.contains("manual")
                && !repairResult.contains("associatedItem")) {
            temp.setRepairResultStr("manual");
        } else {
            temp.setRepairResultStr(repairResult);
        }
        mListener.onRepairComplete(temp);
    }

}
