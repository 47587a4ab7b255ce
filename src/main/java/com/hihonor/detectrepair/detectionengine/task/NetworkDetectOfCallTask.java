/*
 * Runs the call-drop and intermittent-call check for the "networkOfCall" module. It turns the
 * integer outcome into a ResultRecord status and stores the raw outcome through the result saver
 * chosen by the detect flag.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.NetworkDetectOfCall;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

/**
 * 通话掉话检测
 *
 */
public class NetworkDetectOfCallTask extends DetectionTask {

    private static final String MODULE = "networkOfCall";

    public NetworkDetectOfCallTask(Context context, String itemId, int detectFlag) {
        super(context, itemId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        // With no context, the new record is returned as is, without running the check or saving
        // anything.
        if (mContext == null) {
            return resultRecord;
        }
        NetworkDetectOfCall networkDetectOfCall = new NetworkDetectOfCall();
        networkDetectOfCall.initializationParameters(mContext, MODULE,
            mDetectFlag);
        int result = networkDetectOfCall.detectCallDropAndIntermittent();
        // Only -1 is passed through as status -1; every other outcome, including 0, gives status
        // 2.
        if (result == -1) {
            resultRecord.setStatus(-1);
        } else {
            resultRecord.setStatus(2);
        }
        setResultOfDetect(MODULE, result);
        return resultRecord;
    }

    /**
     * Saves the raw check outcome, not the record status, under the given item key in the saver
     * picked by mDetectFlag.
     */
    private void setResultOfDetect(String type, int result) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(type, result);
    }
}
