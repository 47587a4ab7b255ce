/*
 * Pauses through DetectUtil.threadSleepSecs and returns a record holding only the task id, with no
 * status set and no detection performed.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;

/**
 * 使用联网接口检测任务
 */
public class AppNetworkDetectionTask extends DetectionTask {

    /**
     * 任务构造函数
     *
     * @param taskId 任务的Id
     */
    public AppNetworkDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        // The pause runs on the calling thread and delays the record.
        DetectUtil.threadSleepSecs();
        return new ResultRecord(getTaskId());
    }
}
