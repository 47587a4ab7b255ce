/*
 * Runs temperature detection on the asynchronous task path. The boolean from startDetection is
 * handed straight to onTestComplete, and getWaitTime raises the task's wait to 60000.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.temperature.TemperatureDetection;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * async thread TemperatureDetectionTask
 */

public class TemperatureDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "TemperatureDetectionTask";
    private TemperatureDetection mDetection;

    /**
     * async thread TemperatureDetectionTask construction
     *
     * @param context argument.
     * @param taskId argument.
     * @param detectMethods argument.
     */
    public TemperatureDetectionTask(Context context, String taskId, int detectMethods) {
        super(context, taskId, detectMethods);
    }

    @Override
    protected void finishTest() {
        Log.d(TAG, "TemperatureDetectionTask finish");
    }

    @Override
    protected void asyncPerformDetection() {
        // A new detection is created on each run and kept in mDetection.
        mDetection = new TemperatureDetection(mContext, mDetectFlag);
        boolean result = mDetection.startDetection();
        onTestComplete(result);
    }

    @Override
    protected long getWaitTime() {
        // Overrides the inherited wait time for this task only.
        return 60000L;
    }
}
