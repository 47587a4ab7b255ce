/*
 * Runs the abroad detection synchronously on the calling thread and turns its integer result into
 * a record status.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.abroad.AbroadDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * 国内国外检测任务
 *
 */
public class AbroadDetectionTask extends DetectionTask {
    private static final String TAG = "AbroadDetectionTask";

    /**
     * 国内国外检测任务构造函数
     *
     * @param taskId 检测项Id
     */
    public AbroadDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        Log.e(TAG, "--start--");
        AbroadDetection detection = new AbroadDetection(mContext, mDetectFlag, mFaultTreeInstance);
        // The result is read only after startDetection returns.
        detection.startDetection();

        ResultRecord resultRecord = new ResultRecord(getTaskId());
        int result = detection.getResult();
        // Only a result of 0 maps to status 2; any other value, such as 1 or -1, maps to status 3.
        if (result == 0) {
            resultRecord.setStatus(2);
        } else {
            resultRecord.setStatus(3);
        }

        return resultRecord;
    }

}
