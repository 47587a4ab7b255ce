/*
 * Runs the Hall sensor check synchronously and records the outcome through the boolean overload of
 * the base class helper setDetectResultStatus, on a fresh ResultRecord for this task id.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.detections.function.sensor.HallDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;

/**
 * RepairEngine的Hall检测任务，执行Hall检测，获取检测结果，设置检测结果的状态信息。
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class HallDetectionTask extends DetectionTask {
    private static final String TAG = "HallDetectionTask";

    /**
     * Constructor
     *
     * @param context    context of detected activity
     * @param detectFlag detection way
     * @param taskId     repair id of function want to detect
     */
    public HallDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        HallDetection hallDetection = new HallDetection(mContext, mDetectFlag);
        int isFailed = hallDetection.startCheck(mContext);
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        // Only a return of exactly 1 passes true. A return of 0, -1 or any other code passes
        // false, so the helper cannot tell those codes apart.
        setDetectResultStatus(isFailed == 1, resultRecord);
        return resultRecord;
    }
}
