/*
 * Runs the known-fault detection synchronously, with module name KnownFault and a null fourth
 * argument, and maps its integer result to a status on a fresh ResultRecord. Both -1 and 1 give
 * status 3, and 0 gives status 2. Any other value leaves the status as ResultRecord starts it and
 * only writes a log line.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.thirdparty.KnownFaultDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * 既有故障上报检测项
 *
 */
public class KnownFaultTask extends DetectionTask {
    private static final String TAG = "KnownFaultTask";

    /**
     * constructor
     *
     * @param context    context
     * @param detectFlag define detection
     * @param taskId     itemId
     */
    public KnownFaultTask(Context context, String taskId,
        int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        String moduleName = "KnownFault";
        KnownFaultDetection knownFaultDetection = new KnownFaultDetection(mContext, mDetectFlag,
            moduleName, null);
        int result = knownFaultDetection.startDetection();
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        // For example, a result of 2 goes to default, so the record is returned without setStatus
        // being called.
        switch (result) {
            case -1:
                // network error
                resultRecord.setStatus(3);
                // The -1 case differs from the 1 case only by this log line; both set status 3.
                Log.i(TAG, "The network is abnormal and cannot get the result.");
                break;
            case 0:
                // SUCCESS
                resultRecord.setStatus(2);
                break;
            case 1:
                // result fail
                resultRecord.setStatus(3);
                break;
            default:
                Log.i(TAG, "Unknown test result");
                break;
        }
        return resultRecord;
    }
}
