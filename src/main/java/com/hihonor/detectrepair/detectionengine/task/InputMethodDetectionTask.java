/*
 * Starts an input method detection and hands it this task through initInputMethodDetection.
 * asyncPerformDetection never calls onTestComplete itself. formDetectionRecord builds the record,
 * and finishTest lets the base class stop the running detection.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.InputMethodDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;

/**
 * 输入法检测任务类
 */
public class InputMethodDetectionTask extends AsyncDetectionTask {
    /**
     * Kept so that finishTest can reach the detection started by asyncPerformDetection. It is null
     * until that method runs.
     */
    private InputMethodDetection mDetection;

    /**
     * Constructor
     *
     * @param context    context
     * @param detectFlag detect flag
     * @param taskId     taskId
     */
    public InputMethodDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean isPassed) {
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        // isPassed is ignored, so the record always gets the status that setDetectResultStatus
        // assigns for true.
        setDetectResultStatus(true, resultRecord);
        return resultRecord;
    }

    @Override
    protected void asyncPerformDetection() {
        mDetection = new InputMethodDetection(mContext, mDetectFlag);
        mDetection.initInputMethodDetection(this);
        mDetection.startInputMethodDetection();
    }

    @Override
    protected void finishTest() {
        // Covers finishTest being called before asyncPerformDetection has created the detection.
        if (mDetection != null) {
            mDetection.finishDetect();
        }
    }
}
