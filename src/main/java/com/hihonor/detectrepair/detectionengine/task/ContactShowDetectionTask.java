package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.contact.ContactShowDetection;

/**
 * Runs the contact show detection.
 *
 */
public class ContactShowDetectionTask extends AsyncDetectionTask {
    /**
     * Create this Task by Context
     *
     * @param context the context value
     * @param parentTag The tag of the parent fault
     * @param detectFlag The flag of detection
     */
    public ContactShowDetectionTask(Context context, String parentTag, int detectFlag) {
        super(context, parentTag, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        ContactShowDetection contactShowDetection = new ContactShowDetection(mContext, mDetectFlag);
        contactShowDetection.startDetection();
        // Completion is always reported as success, whatever the detection found.
        onTestComplete(true);
    }
}
