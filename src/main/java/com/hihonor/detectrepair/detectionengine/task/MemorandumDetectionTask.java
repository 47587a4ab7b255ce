/*
 * Runs the memorandum sound detection on the AsyncDetectionTask path and then signals completion
 * to the base class.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.memorandum.MemorandumDetection;

/**
 * 备忘录声音检测类
 *
 */
public class MemorandumDetectionTask extends AsyncDetectionTask {
    /**
     * Constructor
     *
     * @param context    context
     * @param detectFlag detect flag
     * @param taskId     taskId
     */
    public MemorandumDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        MemorandumDetection memorandumDetection = new MemorandumDetection(mContext, mDetectFlag);
        memorandumDetection.startDetection();
        // True is passed whatever startDetection found, so the completion signal never reports a
        // fault.
        onTestComplete(true);
    }
}
