package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.detections.function.contact.MissedCallNotificationDetection;

/**
 * 未接来电通知检测项，串行检测
 *
 */
public class MissedCallNotificationDetectionTask extends AsyncDetectionTask {
    /**
     * Constructor
     *
     * @param context    context of detected activity
     * @param detectFlag detection way
     * @param taskId     repair id of function want to detect
     */
    public MissedCallNotificationDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    /**
     * This method is only annotated for API O; the class itself is not.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void asyncPerformDetection() {
        MissedCallNotificationDetection missedCallNotificationDetection =
            new MissedCallNotificationDetection(mContext, mDetectFlag);
        missedCallNotificationDetection.startDetection();
        // true is reported unconditionally after startDetection returns.
        onTestComplete(true);
    }
}
