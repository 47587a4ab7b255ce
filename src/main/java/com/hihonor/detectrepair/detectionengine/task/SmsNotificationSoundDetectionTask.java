package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.sms.SmsNotificationSoundDetection;

/**
 * SmsNotificationSoundDetectionTask
 */
public class SmsNotificationSoundDetectionTask extends AsyncDetectionTask {

    /**
     * Constructor which represents that constructor arguments are required.
     *
     * @param context     mContext for detection.
     * @param taskId      item id for detection.
     * @param detectMethods detect methods
     */
    public SmsNotificationSoundDetectionTask(Context context, String taskId,
                                             int detectMethods) {
        super(context, taskId, detectMethods);
    }

    /**
     * Always reports true, whatever startDetection found.
     */
    @Override
    protected void asyncPerformDetection() {
        SmsNotificationSoundDetection smsNotificationSoundDetection =
                new SmsNotificationSoundDetection(mContext, mDetectFlag);
        smsNotificationSoundDetection.startDetection();
        onTestComplete(true);
    }
}
