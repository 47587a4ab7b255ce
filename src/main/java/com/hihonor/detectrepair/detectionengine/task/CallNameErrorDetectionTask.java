package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.contact.CallNameErrorDetection;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * Runs the call name error detection.
 *
 */
public class CallNameErrorDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "CallNameErrorDetectionTask";

    /**
     * Create this Task by Context
     *
     * @param context the context value
     * @param parentTag The tag of the parent fault
     */
    public CallNameErrorDetectionTask(Context context, String parentTag, int detectFlag) {
        super(context, parentTag, detectFlag);
    }

    /**
     * Completion is always reported as success, whatever the detection found.
     */
    @Override
    protected void asyncPerformDetection() {
        CallNameErrorDetection callNameErrorDetection = new CallNameErrorDetection(mContext, mDetectFlag);
        callNameErrorDetection.startDetection();
        onTestComplete(true);
    }

    @Override
    protected void finishTest() {
        Log.i(TAG, "CallNameErrorDetectionTask finish");
    }
}
