package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.detections.function.thirdparty.AppMsgDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;

/**
 * 应用通知
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class AppMsgDetectionTask extends AsyncDetectionTask {
    private AppMsgDetection mDetection = null;

    public AppMsgDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean isDetectSucceed) {
        // With no detection, detectionStatus stays 0, which counts as success because only a
        // status of 1 is treated as failure.
        int detectionStatus = 0;
        if (mDetection == null) {
            detectionStatus = 0;
        } else {
            detectionStatus = mDetection.getStatusDetection();
        }
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        // Success is passed as detectionStatus != 1, so any status other than 1, including 0,
        // counts as a pass.
        setDetectResultStatus(detectionStatus != 1, resultRecord);
        return resultRecord;
    }

    @Override
    protected void asyncPerformDetection() {
        mDetection = new AppMsgDetection(mContext, mDetectFlag, mFaultTreeInstance);
        mDetection.initAppMsgDetection(this);
        mDetection.startAppMsgDetection();
    }

    @Override
    protected void finishTest() {
        if (mDetection != null) {
            mDetection.finishTest();
        }
    }
}
