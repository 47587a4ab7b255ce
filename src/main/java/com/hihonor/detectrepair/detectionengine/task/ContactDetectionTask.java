/*
 * Runs the contact detection on the asynchronous task path and maps a boolean outcome to a record
 * status. asyncPerformDetection starts ContactDetection and then reports through onTestComplete.
 * formDetectionRecord turns a result of true into status 2 and false into status 3, always tagged
 * with the task id.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.contact.ContactDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * Runs the contact detection.
 *
 */
public class ContactDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "ContactDetectionTask";

    /**
     * Create this Task by Context
     *
     * @param context the context value
     * @param parentTag The tag of the parent fault
     */
    public ContactDetectionTask(Context context, String parentTag, int detectFlag) {
        super(context, parentTag, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        Log.i(TAG, "ContactDetectionTask start");
        ContactDetection contactDetection = new ContactDetection(mContext, mDetectFlag);
        contactDetection.startDetection();
        // Passes true once startDetection returns; the detection's own outcome is not read in this
        // task.
        onTestComplete(true);
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean detectResult) {
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        if (detectResult) {
            resultRecord.setStatus(2);
        } else {
            resultRecord.setStatus(3);
        }
        return resultRecord;
    }

    @Override
    protected void finishTest() {
        Log.i(TAG, "ContactDetectionTask finish");
    }
}
