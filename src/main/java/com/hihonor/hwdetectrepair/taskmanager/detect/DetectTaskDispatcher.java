/*
 * Runs one batch of DetectionTask objects and reports progress to a DetectionListenerInterface.
 * Callers queue tasks with addDetectionTask, which initialises each with a
 * DetectionTaskCallbackImpl; run then submits every queued task to the executor from
 * DetectTaskExecutors, waits on each future, shuts that executor down and calls onFinished.
 * Results arrive through the callback, which stores them in DetectTaskManager's shared list and
 * forwards a ResultRecord while the listener is still set.
 */
package com.hihonor.hwdetectrepair.taskmanager.detect;

import android.content.res.Resources;

import com.hihonor.diagnosis.pluginsdk.DetectionResult;
import com.hihonor.diagnosis.pluginsdk.DetectionTask;
import com.hihonor.diagnosis.pluginsdk.DetectionTaskCallback;
import com.hihonor.diagnosis.pluginsdk.RepairItem;
import com.hihonor.diagnosis.pluginsdk.ResultItem;
import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.common.DetectionListenerInterface;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.taskmanager.detect.concurrent.DetectTaskExecutors;
import com.hihonor.hwdetectrepair.taskmanager.xmlresult.XmlResultManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * This is dispatcher for detection execution.
 */

public class DetectTaskDispatcher implements Runnable {
    private static final String TAG = "DetectTaskDispatcher";

    private static final String MODULE_ROOT = "RootStatus";

    private List<String> mTaskIds;

    private DetectionListenerInterface mListener;

    private static final int INIT_CAPACITY_OF_TASK_QUEUE = 128;

    private int mDetectFlag;

    /**
     * Bounded at 128: Queue.add on a full LinkedBlockingQueue throws IllegalStateException, so
     * adding more than 128 tasks before run drains the queue fails.
     */
    private Queue<DetectionTask> mTaskQueue =
            new LinkedBlockingQueue<>(INIT_CAPACITY_OF_TASK_QUEUE);

    /**
     * DetectTaskDispatcher Constructor.
     *
     * @param taskIds taskIds
     * @param listener listener
     * @param detectFlag detection type
     */
    public DetectTaskDispatcher(
            List<String> taskIds, DetectionListenerInterface listener, int detectFlag) {
        // Only an ArrayList is copied, and clone makes a shallow copy of the list; any other List
        // type leaves mTaskIds null, which getTaskId then returns.
        if (taskIds instanceof ArrayList) {
            Object obj = ((ArrayList)taskIds).clone();
            if (obj instanceof ArrayList) {
                mTaskIds = (ArrayList)obj;
            }
        } else {
            Log.e(TAG, "class cast error");
        }
        mListener = listener;
        mDetectFlag = detectFlag;
    }

    public DetectionListenerInterface getTaskListener() {
        return mListener;
    }

    @Override
    public void run() {
        disPatcher();
    }

    /**
     * generate resultRecord
     *
     * @param detectionResult detectionResult
     * @return ResultRecord
     */
    private ResultRecord generateResultRecord(DetectionResult detectionResult) {
        ResultRecord resultRecord = new ResultRecord(detectionResult.getTaskName());
        String status = detectionResult.getStatus();
        // Status "1" becomes record status 3; any other value, null included, becomes 2.
        if (String.valueOf(1).equals(status)) {
            resultRecord.setStatus(3);
        } else {
            resultRecord.setStatus(2);
        }
        List<ResultItem> resultItems = detectionResult.getResultItems();
        if (!NullUtil.isNull(resultItems)) {
            // Only the first ResultItem supplies the fault and repair ids; each RepairItem of that
            // item is passed to setRepairItems in list order.
            ResultItem resultItem = resultItems.get(0);
            resultRecord.setFaultId(resultItem.getFaultDescriptionId());
            resultRecord.setRepairId(resultItem.getRepairSuggestionId());
            List<RepairItem> repairItems = resultItem.getRepairItems();
            if (!NullUtil.isNull(repairItems)) {
                for (RepairItem repairItem : repairItems) {
                    resultRecord.setRepairItems(repairItem.getRepairId());
                }
            }
        }
        return resultRecord;
    }

    /**
     * This method is used for adding detection task instance.
     *
     * @param detectionTask detection task instance
     * @param detectFlag detection type
     * @param resource resource
     * @param taskId taskId
     */
    public void addDetectionTask(Resources resource, DetectionTask detectionTask,
                              String taskId, int detectFlag) {
        detectionTask.init(
                BaseApplication.getAppContext(),
                resource,
                detectFlag,
                taskId,
                new DetectionTaskCallbackImpl()
        );
        if (mTaskQueue != null) {
            mTaskQueue.add(detectionTask);
            Log.i(TAG, "add task ok");
        }
    }

    public List<String> getTaskId() {
        return mTaskIds;
    }

    private void disPatcher() {
        // prepare is called before the executor is fetched, and the same executor is shut down at
        // the end of this method.
        DetectTaskExecutors.prepare();
        List<Future<?>> futureList = new ArrayList<>(mTaskQueue.size());
        long startTime = System.currentTimeMillis();
        Future<?> future;
        // Drains the queue on the calling thread, telling the listener each task has begun before
        // submitting it, so every onDetectionBegin precedes any waiting.
        while (!mTaskQueue.isEmpty()) {
            DetectionTask detectionTask = mTaskQueue.poll();
            if (detectionTask == null) {
                continue;
            }
            if (mListener != null) {
                mListener.onDetectionBegin(detectionTask.getTaskId());
            }
            // The single-argument FutureTask wraps the task as a Callable; exceptions it throws
            // stay in that inner FutureTask, so the returned future only signals that the task has
            // run.
            future = DetectTaskExecutors.getDetectTaskExecutor().submit(
                    new FutureTask(detectionTask));
            futureList.add(future);
        }
        for(Future<?> future1:futureList) {
            try {
                // Futures are awaited in submit order, each for up to one minute from when its own
                // get starts, so three slow tasks can hold this thread about three minutes; a
                // timeout is only logged and the task is not cancelled.
                future1.get(1, TimeUnit.MINUTES);
                Log.i(TAG, "future get....");
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                Log.e(TAG, "InterruptedException | ExecutionException | TimeoutException");
            }
        }
        // shutdown stops new submissions but does not interrupt tasks still running after a
        // timeout.
        DetectTaskExecutors.getDetectTaskExecutor().shutdown();
        Log.i(TAG, "detect take time:" + (System.currentTimeMillis() - startTime));
        if (mListener != null) {
            Log.i(TAG, "onFinished");
            mListener.onFinished();
        }
        // Clearing the listener stops later callbacks from reaching it; their results are still
        // stored.
        mListener = null;
    }

    /**
     * get detectFlag.
     *
     * @return detectFlag integer
     */
    public int getDetectFlag() {
        return mDetectFlag;
    }

    private class DetectionTaskCallbackImpl implements DetectionTaskCallback {
        /**
         * onTaskDone, onFail and onTimeOut take no action, so a failing or timed-out task reports
         * nothing to the listener here.
         */
        @Override
        public void onTaskDone(int result) {
        }

        /**
         * Called by tasks, possibly on executor threads; a null result is only logged and is
         * neither stored nor forwarded.
         */
        @Override
        public void onDetectComplete(String module, DetectionResult detectionResult) {
            Log.i(TAG, "module:" + module + ", detectionResult:" + detectionResult);
            if (detectionResult == null) {
                Log.e(TAG, "detectionResult is null, module:" + module);
                return;
            }
            // A RootStatus result with any result items sets the root flag on XmlResultManager
            // before the result is stored.
            if (MODULE_ROOT.equals(detectionResult.getTaskName())
                    && !NullUtil.isNull(detectionResult.getResultItems())) {
                XmlResultManager.on().root(true);
            }
            // Locks this dispatcher so its tasks' callbacks do the check-then-add on the shared
            // list one at a time; contains relies on equals, so an equal result is stored once but
            // still forwarded each time.
            synchronized (DetectTaskDispatcher.this) {
                List<DetectionResult> list = DetectTaskManager.getInstance().getDetectionResults();
                if (!list.contains(detectionResult)) {
                    Log.i(TAG, "add detection result");
                    list.add(detectionResult);
                }
                if (mListener != null) {
                    // detectionResult is non-null here; generateResultRecord dereferences it.
                    mListener.onDetectionComplete(module, generateResultRecord(detectionResult));
                }
            }
        }

        @Override
        public void onFail(String module) {
        }

        @Override
        public void onTimeOut(String module) {
        }
    }
}
