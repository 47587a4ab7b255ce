/*
 * Runs root detection synchronously with the shared fault tree and marks the record successful
 * only when its result is 0.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.detections.function.rootupdate.RootDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * Root 检测
 *
 */
public class RootDetectionTask extends DetectionTask {

    private static final String TAG = "RootDetectionTask";

    public RootDetectionTask(Context context, String itemId, int detectFlag) {
        super(context, itemId, detectFlag);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected ResultRecord performDetectionInner() {
        Log.d(TAG, "RootDetectionTask start");
        RootDetection rootDetection = new RootDetection(mContext, mDetectFlag, mFaultTreeInstance);
        // getResult is read from the same instance only after startDetection returns; any nonzero
        // result counts as failure.
        rootDetection.startDetection();
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        setDetectResultStatus(rootDetection.getResult() == 0, resultRecord);
        return resultRecord;
    }
}
