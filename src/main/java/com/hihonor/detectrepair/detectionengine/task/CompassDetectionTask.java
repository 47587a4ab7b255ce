package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.detections.function.sensor.CompassDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;

/**
 * The compass detection is started.
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class CompassDetectionTask extends DetectionTask {
    /**
     * Create an constructor.
     *
     * @param context   the context value
     * @param parentTag The tag of the parent fault
     */
    public CompassDetectionTask(Context context, String parentTag, int detectFlag) {
        super(context, parentTag, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        CompassDetection compassDetection = new CompassDetection(mContext, mDetectFlag);
        // The returned code is mapped to a record status by the base class.
        int detectResult = compassDetection.startCheck(mContext);
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        setDetectResultStatus(detectResult, resultRecord);
        return resultRecord;
    }
}
