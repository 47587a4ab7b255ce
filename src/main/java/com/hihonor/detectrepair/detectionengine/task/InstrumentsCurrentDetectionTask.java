/*
 * Measures instrument current through the asynchronous path of AsyncDetectionTask. In final test
 * mode it skips that path and returns a record whose status comes from setDetectResultStatus(-1).
 * getWaitTime gives the base class the value 10000.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.detectrepair.detectionengine.detections.function.charge.InstrumentsCurrentDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;

/**
 * 仪表电流检测任务
 */
public class InstrumentsCurrentDetectionTask extends AsyncDetectionTask {
    /**
     * constructor
     *
     * @param context    context
     * @param detectFlag detect flag
     * @param taskId     taskId
     */
    public InstrumentsCurrentDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        // The check runs before super.performDetectionInner, so in final test mode the
        // asynchronous detection is never started.
        if (DetectHelper.isFinalTest()) {
            ResultRecord resultRecord = new ResultRecord(getTaskId());
            setDetectResultStatus(-1, resultRecord);
            return resultRecord;
        }
        return super.performDetectionInner();
    }

    @Override
    protected void asyncPerformDetection() {
        InstrumentsCurrentDetection detection = new InstrumentsCurrentDetection(
            mContext, mDetectFlag);
        int result;
        // With a flag of 0 no check runs and result stays 0, which reports as passed below.
        if (mDetectFlag != 0) {
            result = detection.startCheck(mDetectFlag);
        } else {
            result = 0;
        }
        // Only a return of 1 reports a failure. For example, 0, -1 or 2 all call
        // onTestComplete(true).
        onTestComplete(result != 1);
    }

    @Override
    protected long getWaitTime() {
        return 10000;
    }
}
