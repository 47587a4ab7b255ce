package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.contact.CloudContactsErrorDetection;

/**
 * Runs the cloud contacts error detection.
 *
 */
public class CloudContactsErrorDetectionTask extends AsyncDetectionTask {
    /**
     * Create this Task by Context
     *
     * @param context the context value
     * @param parentTag The tag of the parent fault
     */
    public CloudContactsErrorDetectionTask(Context context, String parentTag, int detectFlag) {
        super(context, parentTag, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        // Runs the detection to completion, then always reports success.
        CloudContactsErrorDetection cloudDetection = new CloudContactsErrorDetection(mContext, mDetectFlag);
        cloudDetection.startDetection();
        // Completion is reported as success regardless of what the detection found.
        onTestComplete(true);
    }
}
