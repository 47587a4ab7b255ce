/*
 * Runs the gravity sensor check synchronously and turns its integer result into a ResultRecord for
 * this task id. A return of exactly 0 gives status 2. Any other value, negative ones included,
 * gives status 3 plus three auto items: the gravity failure string tagged 2, the remarks string
 * tagged 3 and the plain number 3 tagged 4.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.sensor.GravityDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;

/**
 * RepairEngine的Gravity检测任务，执行Gravity检测，获取检测结果，设置检测结果的状态信息。
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class GravityDetectionTask extends DetectionTask {

    /**
     * Constructor
     *
     * @param context    context
     * @param detectFlag Detect Mode SELF_DETECTION-BACKTO Intelligent_DETECTION
     * @param taskId     taskId
     */
    public GravityDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        GravityDetection gravityDetection = new GravityDetection(mContext, mDetectFlag);
        int isFailed = gravityDetection.startCheck(mContext);
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        if (isFailed == 0) {
            resultRecord.setStatus(2);
        } else {
            resultRecord.setStatus(3);
            int repairId = R.string.dt_remarks;
            resultRecord.addAutoItem(R.string.dt_fail_gravity, 2);
            // The second argument keeps the three entries apart (2, 3, 4). The last call passes
            // the number 3, not a string resource id, as its first argument.
            resultRecord.addAutoItem(repairId, 3);
            resultRecord.addAutoItem(3, 4);
        }
        return resultRecord;
    }
}
