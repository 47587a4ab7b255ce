package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.sms.SmsDetection;

/**
 * SmsDetectionTask
 */
public class SmsDetectionTask extends AsyncDetectionTask {

    /**
     * Constructor which represents that constructor arguments are required.
     *
     * @param context mContext for detection.
     * @param taskId item id for detection.
     * @param detectMethods detection methods.
     */
    public SmsDetectionTask(Context context, String taskId, int detectMethods) {
        super(context, taskId, detectMethods);
    }

    @Override
    protected void asyncPerformDetection() {
        // The reported outcome is read as soon as startDetection returns.
        SmsDetection smsDetection = new SmsDetection(mContext, mDetectFlag);
        smsDetection.startDetection();
        onTestComplete(smsDetection.getDetectResult());
    }
}
