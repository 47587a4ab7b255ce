/*
 * Runs the security chip detection on the asynchronous task path and turns its integer result into
 * a result record. asyncPerformDetection stores the result in mResult and reports success only
 * when it is 0. formDetectionRecord later reads mResult to set the record's status.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.securitychip.SecurityChipDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;

/**
 * SecurityChip检测结果记录
 *
 */
public class SecurityChipDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "SecurityChipDetectionTask";
    /**
     * Stays -1 until startDetection returns, so a record formed earlier carries -1.
     */
    private int mResult = -1;

    public SecurityChipDetectionTask(Context context, String hardwareId, int reportId) {
        super(context, hardwareId, reportId);
    }

    @Override
    protected void asyncPerformDetection() {
        SecurityChipDetection securityChipDetection = new SecurityChipDetection(mContext, mDetectFlag);
        mResult = securityChipDetection.startDetection();
        onTestComplete(mResult == 0);
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean isSuccessfulExecuted) {
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        setDetectResultStatus(mResult, resultRecord);
        return resultRecord;
    }

    /**
     * Ten seconds, expressed in milliseconds, handed to the base class.
     */
    @Override
    protected long getWaitTime() {
        // set wait time 10 seconds
        return 1000 * 10L;
    }

    @Override
    protected void finishTest() {

    }
}
