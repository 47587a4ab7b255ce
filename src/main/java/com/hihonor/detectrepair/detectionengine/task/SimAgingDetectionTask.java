/*
 * Only pauses through DetectUtil.threadSleepSecs and returns a record holding only the task id; no
 * check runs.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;

/**
 * sim卡是否老化
 *
 */
public class SimAgingDetectionTask extends DetectionTask {
    public SimAgingDetectionTask(Context context, String hardwareId, int reportId) {
        super(context, hardwareId, reportId);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        DetectUtil.threadSleepSecs();
        return new ResultRecord(getTaskId());
    }
}
