/*
 * Runs the call audio check synchronously and writes both a record status and a saved result for
 * the callAudio item.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.audio.CallAudioDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

/**
 * 听筒检测任务初始化类
 *
 */
public class CallAudioDetectionTask extends DetectionTask {
    private static final String TAG = "CallAudioDetectionTask";

    public CallAudioDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        Log.i(TAG, "CallAudioDetectionTask performDetectionInner");
        CallAudioDetection detection = new CallAudioDetection(mContext, mDetectFlag, "callAudio");
        int result = detection.startCheck();
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        // -1 passes through to both; 0 gives status 2 and a saved 0; any other value also gives
        // status 2 but a saved -4, so a return of 5 is stored as -4.
        if (result == -1) {
            resultRecord.setStatus(-1);
            setResultOfDetect(-1);
        } else if (result == 0) {

            resultRecord.setStatus(2);
            setResultOfDetect(0);
        } else {
            resultRecord.setStatus(2);
            setResultOfDetect(-4);
        }
        return resultRecord;
    }

    /**
     * Updates the callAudio item in the saver chosen by this task's detect flag.
     */
    private void setResultOfDetect(int result) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("callAudio",
                result);
    }
}
