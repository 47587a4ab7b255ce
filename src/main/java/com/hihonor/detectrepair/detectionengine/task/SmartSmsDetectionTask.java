package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.sms.SmartSmsDetection;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * SmartSmsDetectionTask
 */
public class SmartSmsDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "SmartSmsDetectionTask";

    /**
     * Constructor which represents that constructor arguments are required.
     *
     * @param context mContext for detection.
     * @param taskId item id for detection.
     * @param detectMethods detection methods.
     */
    public SmartSmsDetectionTask(Context context, String taskId, int detectMethods) {
        super(context, taskId, detectMethods);
    }

    @Override
    protected void finishTest() {
        Log.i(TAG, "SmartSmsDetectionTask finish");
    }

    /**
     * getDetectResult is read as soon as startDetection returns, so the outcome must be ready by
     * then.
     */
    @Override
    protected void asyncPerformDetection() {
        SmartSmsDetection smartSmsDetection = new SmartSmsDetection(mContext, mDetectFlag);
        smartSmsDetection.startDetection();
        onTestComplete(smartSmsDetection.getDetectResult());
    }
}
