/*
 * Runs the ringtone check asynchronously: the detection is created with the shared fault tree,
 * given this task as its callback, and started. When the record is formed, success is read from
 * the detection's status rather than from the boolean passed in.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.thirdparty.RingtoneDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;

/**
 * Ringtone detection task
 *
 */
public class RingtoneDetectionTask extends AsyncDetectionTask {
    private RingtoneDetection mDetection = null;

    public RingtoneDetectionTask(Context context, String itemId, int detectFlag) {
        super(context, itemId, detectFlag);
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean testResult) {
        // If no detection was created, status stays 0, which counts as success below; only status
        // 1 marks failure.
        int status = 0;
        if (mDetection != null) {
            status = mDetection.getStatusDetection();
        }
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        setDetectResultStatus(status != 1, resultRecord);
        return resultRecord;
    }

    @Override
    protected void asyncPerformDetection() {
        mDetection = new RingtoneDetection(mContext, mDetectFlag, mFaultTreeInstance);
        mDetection.initRingtoneDetection(this);
        mDetection.startRingtoneDetection();
    }

    @Override
    protected void finishTest() {
        if (mDetection !=null) {
            mDetection.finishTest();
        }
    }
}
