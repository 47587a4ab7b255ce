/*
 * Runs the update detection on the calling thread. It builds UpdateDetection with the fault tree
 * instance, starts it, and records whether getResult returned 0.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.detections.function.rootupdate.UpdateDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * UpdateDetectionTask
 */
public class UpdateDetectionTask extends DetectionTask {
    private static final String TAG = "UpdateDetectionTask";

    /**
     * UpdateDetectionTask constructor
     *
     * @param context argument.
     * @param taskId argument.
     * @param detectMethods argument.
     */
    public UpdateDetectionTask(Context context, String taskId, int detectMethods) {
        super(context, taskId, detectMethods);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected ResultRecord performDetectionInner() {
        Log.d(TAG, "UpdateDetectionTask start...");
        UpdateDetection detection = new UpdateDetection(mContext, mDetectFlag, mFaultTreeInstance);
        detection.startDetection();
        ResultRecord record = new ResultRecord(getTaskId());
        // A result of 0 passes true to setDetectResultStatus; any other value, such as 1 or -1,
        // passes false.
        setDetectResultStatus(detection.getResult() == 0, record);
        return record;
    }
}
