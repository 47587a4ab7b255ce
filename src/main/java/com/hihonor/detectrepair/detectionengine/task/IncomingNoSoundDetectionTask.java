/*
 * Runs the incoming-call no-sound detection on the AsyncDetectionTask path and then signals
 * completion to the base class.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.contact.IncomingNoSoundDetection;

/**
 * RepairEngine的IncomingNoSound检测任务,执行IncomingNoSound检测，获取检测结果，设置检测结果的状态信息。
 *
 */
public class IncomingNoSoundDetectionTask extends AsyncDetectionTask {
    /**
     * Constructor
     *
     * @param context    context
     * @param detectFlag Detect Mode SELF_DETECTION-BACKTO Intelligent_DETECTION
     * @param taskId     taskId
     */
    public IncomingNoSoundDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        IncomingNoSoundDetection incomingNoSoundDetection = new IncomingNoSoundDetection(
            mContext, mDetectFlag);
        incomingNoSoundDetection.startDetections();
        // True is passed no matter what startDetections found, so the completion signal never
        // carries a fault. Any findings are not passed back through this call.
        onTestComplete(true);
    }
}
