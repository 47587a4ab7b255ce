package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.contact.ContactSaveErrorDetection;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * Runs the contact save error detection.
 *
 */
public class ContactSaveErrorDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "ContactSaveErrorDetectionTask";

    /**
     * Create this Task by Context
     *
     * @param context the context value
     * @param parentTag The tag of the parent fault
     */
    public ContactSaveErrorDetectionTask(Context context, String parentTag, int detectFlag) {
        super(context, parentTag, detectFlag);
    }

    @Override
    protected void finishTest() {
        Log.i(TAG, "ContactSaveErrorDetectionTask finish");
    }

    @Override
    protected void asyncPerformDetection() {
        Log.i(TAG, "ContactSaveErrorDetectionTask startDetection");
        ContactSaveErrorDetection contactSaveErrorDetection =
            new ContactSaveErrorDetection(mContext, mDetectFlag);
        contactSaveErrorDetection.startDetection();
        // Unlike the sibling contact tasks, the completion flag is the detection's own result.
        onTestComplete(contactSaveErrorDetection.getDetectResult());
    }
}
