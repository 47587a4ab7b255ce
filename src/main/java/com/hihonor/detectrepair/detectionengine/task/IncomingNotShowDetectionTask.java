/*
 * Runs the incoming-call not-shown detection on the AsyncDetectionTask path and then signals
 * completion to the base class.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.contact.IncomingNotShowDetection;

/**
 * RepairEngine的IncomingNotShow检测任务,执行IncomingNotShow检测，获取检测结果，设置检测结果的状态信息。
 *
 */
public class IncomingNotShowDetectionTask extends AsyncDetectionTask {
    /**
     * Constructor
     *
     * @param context    context
     * @param detectFlag Detect Mode SELF_DETECTION-BACKTO Intelligent_DETECTION
     * @param taskId     taskId
     */
    public IncomingNotShowDetectionTask(Context context,
        String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        IncomingNotShowDetection incomingNotShowDetection =
            new IncomingNotShowDetection(mContext, mDetectFlag);
        incomingNotShowDetection.startDetection();
        // True is passed whatever startDetection found, so the completion signal never reports a
        // fault from this detection.
        onTestComplete(true);
    }
}
