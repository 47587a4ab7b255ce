package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.CommunicationDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

/**
 * The task of signal detection.
 *
 */
public class CommunicationDetectionTask extends DetectionTask {
    /**
     * Create this Task.
     *
     * @param context the context value
     * @param parentTag The tag of the parent fault
     */
    public CommunicationDetectionTask(Context context, String parentTag, int detectFlag) {
        super(context, parentTag, detectFlag);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected ResultRecord performDetectionInner() {
        // On the dra platform the record is returned without any status set.
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        // adaptation for dra platform
        if (PlatformUtils.isDraPlatform()) {
            return resultRecord;
        }
        CommunicationDetection mCommunicationDetection =
            new CommunicationDetection(mContext, mFaultTreeInstance);
        // Passing the record lets the detection set its status directly.
        mCommunicationDetection.startDetection(mDetectFlag, resultRecord);
        return resultRecord;
    }
}
