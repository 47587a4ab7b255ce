/*
 * Runs the light sensor check synchronously and turns its integer result into a ResultRecord for
 * this task id. Exactly 0 gives status 2. Any other value gives status 3 plus three auto items:
 * the general failure string tagged 2, the remarks string tagged 3 and the plain number 2 tagged
 * 4.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.sensor.LightDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;

/**
 * RepairEngine的Light检测任务，执行Light检测，获取检测结果，设置检测结果的状态信息。
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class LightDetectionTask extends DetectionTask {
    /**
     * Constructor
     *
     * @param context    context
     * @param detectFlag Detect Mode SELF_DETECTION-BACKTO Intelligent_DETECTION
     * @param taskId     taskId
     */

    public LightDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        LightDetection lightDetection = new LightDetection(mContext, mDetectFlag);
        // Every nonzero return, negative values included, takes the failure branch.
        int isFailed = lightDetection.startCheck(mContext);
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        if (isFailed == 0) {
            resultRecord.setStatus(2);
        } else {
            resultRecord.setStatus(3);
            int repairId = R.string.dt_remarks;
            resultRecord.addAutoItem(R.string.dt_fail, 2);
            resultRecord.addAutoItem(repairId, 3);
            // The last item passes the number 2, not a string resource id, as its first argument;
            // the gravity task passes 3 in the same place.
            resultRecord.addAutoItem(2, 4);
        }
        return resultRecord;
    }
}
