/*
 * Runs the stability detection on the asynchronous task path and turns its status into a record.
 * asyncPerformDetection keeps the detection object in mDetection. It starts detection only for a
 * non-zero flag and always completes with true. formDetectionRecord then reads mDetection's status
 * and ignores the boolean it is given.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.stability.StabilityDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * StabilityDetectionTask
 */
public class StabilityDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "StabilityDetectionTask";
    private StabilityDetection mDetection;

    /**
     * StabilityDetectionTask Constructor
     *
     * @param context mContext for detection.
     * @param taskId item id for detection.
     * @param detectMethods detection methods.
     */
    public StabilityDetectionTask(Context context, String taskId, int detectMethods) {
        super(context, taskId, detectMethods);
    }

    @Override
    protected void asyncPerformDetection() {
        mDetection = new StabilityDetection(mContext, mDetectFlag, mFaultTreeInstance);
        // A zero flag creates the detection without starting it; formDetectionRecord still reads
        // its status.
        if (mDetectFlag != 0) {
            mDetection.startDetection();
        }
        onTestComplete(true);
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean result) {
        ResultRecord baseResultRecord = new ResultRecord(getTaskId());
        // Defaults to 3, so a record formed before asyncPerformDetection has run gets status 3.
        int statusDetection = 3;
        if (mDetection != null) {
            statusDetection = mDetection.getStatusDetection();
        }
        // Only a detection status of 0 maps to record status 2; any other value, such as 1 or -1,
        // maps to 3.
        if (statusDetection == 0) {
            baseResultRecord.setStatus(2);
        } else {
            baseResultRecord.setStatus(3);
        }
        return baseResultRecord;
    }

    @Override
    protected void finishTest() {
        Log.d(TAG, "StabilityDetectionTask finish");
    }
}
