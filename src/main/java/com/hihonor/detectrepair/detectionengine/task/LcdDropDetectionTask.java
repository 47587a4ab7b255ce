/*
 * Runs the LCD drop check synchronously, passing the base class's mFaultTreeInstance, and maps the
 * result onto a fresh ResultRecord. A result of 0 gives status 2, 1 gives status 3, and every
 * other code gives status -1.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.lcd.LcdDropDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;

/**
 * RepairEngine的Lcddrop检测任务，执行Lcddrop检测，获取检测结果，设置检测结果的状态信息。
 *
 */
public class LcdDropDetectionTask extends DetectionTask {
    private static final String TAG = "LcdDropDetectionTask";

    /**
     * Constructor
     *
     * @param context    context of detected activity
     * @param detectFlag detection way
     * @param taskId     repair id of function want to detect
     */
    public LcdDropDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        LcdDropDetection lcdDropDetection = new LcdDropDetection(mContext, mDetectFlag,
            mFaultTreeInstance);
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        int checkResult = lcdDropDetection.startCheck();
        if (checkResult == 0) {
            resultRecord.setStatus(2);
        } else if (checkResult == 1) {
            resultRecord.setStatus(3);
        } else {
            // Codes outside 0 and 1, such as 2 or -1, are kept apart as -1 rather than being
            // folded into status 3.
            resultRecord.setStatus(-1);
        }
        return resultRecord;
    }
}
