/*
 * Runs queued detection tasks one after another and reports each step to a listener. Tasks are
 * added with addDetectionTask and run on whichever thread calls run. When the queue is empty the
 * dispatcher signals that it has finished, then drops its listener, so one dispatcher reports only
 * one full run.
 */
package com.hihonor.detectrepair.detectionengine.manager;

import com.hihonor.detectrepair.detectionengine.task.DetectionTask;
import com.hihonor.hwdetectrepair.commonbase.common.DetectionListenerInterface;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 检测任务分发器
 */
public class TaskDispatcher implements Runnable {
    /**
     * 检测中Log打印TAG定义
     */
    private static final String TAG = "TaskDispatcher";

    /**
     * 任务ID列表
     */
    private List<String> mTaskIds;

    /**
     * 任务队列
     */
    private Queue<DetectionTask> mTaskQueue = new LinkedBlockingQueue<DetectionTask>();

    /**
     * 任务监听器
     */
    private DetectionListenerInterface mListener;

    /**
     * 任务标识
     */
    private int mDetectFlag;

    /**
     * 任务分发器初始化
     *
     * @param taskId 任务ID
     * @param listener 任务监听器
     * @param detectFlag 任务标识
     */
    public TaskDispatcher(List<String> taskId, DetectionListenerInterface listener, int detectFlag) {
        // Only an ArrayList is copied, through clone, so later changes to the caller's list do not
        // affect this one. Any other list type leaves mTaskIds null.
        if (taskId instanceof ArrayList) {
            Object taskList = ((ArrayList<String>) taskId).clone();
            if (taskList instanceof ArrayList) {
                this.mTaskIds = (ArrayList<String>) taskList;
            }
        } else {
            Log.e(TAG, "class cast error");
        }
        mListener = listener;
        mDetectFlag = detectFlag;
    }

    /**
     * 任务分发器初始化
     *
     * @param listener 任务监听器
     */
    public TaskDispatcher(DetectionListenerInterface listener) {
        // mTaskIds stays null and mDetectFlag stays 0 with this constructor.
        mListener = listener;
    }

    /**
     * 获取任务监听器
     *
     * @return 任务监听器
     */
    public DetectionListenerInterface getTaskListener() {
        return mListener;
    }

    /**
     * 线程运行时
     */
    @Override
    public void run() {
        disPatcher();
    }

    /**
     * 添加任务
     *
     * @param task 任务
     */
    public void addDetectionTask(DetectionTask task) {
        if (mTaskQueue != null) {
            mTaskQueue.add(task);
        }
    }

    /**
     * 获取任务列表ID列表
     *
     * @return 任务id列表
     */
    public List<String> getTaskId() {
        return mTaskIds;
    }

    /**
     * 检测循环遍历器
     */
    private void disPatcher() {
        // Loops until poll finds the queue empty. For every task, begin is reported before
        // performDetection, and complete only when the task returns a result, so a task with no
        // result gets a begin without a complete.
        if (mTaskQueue == null) {
            Log.w(TAG, "disPatcher failed, mTaskQueue is null");
            return;
        }
        while (!mTaskQueue.isEmpty()) {
            DetectionTask task = mTaskQueue.poll();
            if (task == null) {
                continue;
            }
            if (mListener != null) {
                mListener.onDetectionBegin(task.getTaskId());
            }
            Optional<ResultRecord> optional = task.performDetection();
            ResultRecord result = optional.orElse(null);
            if (mListener != null && result != null) {
                mListener.onDetectionComplete(task.getTaskId(), result);
            }
        }
        // onFinished is sent even when the queue was empty. The listener is then cleared, so a
        // later run or getTaskListener sees null.
        if (mListener != null) {
            mListener.onFinished();
        }
        mListener = null;
    }

    public int getDetectFlag() {
        return mDetectFlag;
    }
}
