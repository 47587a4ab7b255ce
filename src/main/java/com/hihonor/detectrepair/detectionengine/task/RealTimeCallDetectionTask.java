/*
 * Waits through DetectUtil.threadSleepSecs, then returns a new record with its default status.
 * This task runs no call check and saves no result.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;

/**
 * 实时通话检测
 *
 */
public class RealTimeCallDetectionTask extends DetectionTask {

    public RealTimeCallDetectionTask(Context context, String itemId, int detectFlag) {
        super(context, itemId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        DetectUtil.threadSleepSecs();
        return new ResultRecord(getTaskId());
    }
}
