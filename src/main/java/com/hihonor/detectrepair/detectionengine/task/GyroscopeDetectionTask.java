/*
 * Runs the gyroscope check synchronously and hands its raw integer result to the base class helper
 * setDetectResultStatus, which sets the status on a fresh ResultRecord for this task id. No
 * failure items are added here, so the way each code maps to a status is decided entirely by that
 * helper.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.detections.function.sensor.GyroscopeDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;

/**
 * RepairEngine的Gyroscope检测任务，执行Gyroscope检测，获取检测结果，设置检测结果的状态信息。
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class GyroscopeDetectionTask extends DetectionTask {
    private static final String TAG = "GyroscopeDetectionTask";

    /**
     * Constructor
     *
     * @param context    context of detected activity
     * @param detectFlag detection way
     * @param taskId     repair id of function want to detect
     */
    public GyroscopeDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        GyroscopeDetection gyroscopeDetection = new GyroscopeDetection(mContext, mDetectFlag);
        int isFailed = gyroscopeDetection.startCheck(mContext);
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        // This is the int overload, so every code from startCheck reaches the helper unchanged,
        // not just 0 or 1.
        setDetectResultStatus(isFailed, resultRecord);
        return resultRecord;
    }
}
