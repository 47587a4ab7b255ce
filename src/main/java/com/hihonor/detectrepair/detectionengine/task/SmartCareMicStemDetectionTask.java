package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;

/**
 * it is to perform Detection by MicStemDetectionTask
 */
public class SmartCareMicStemDetectionTask extends DetectionTask {

    private static final String TAG = "SmartCareMicStemDetectionTask";


    /**
     * Constructor which represents that constructor arguments are required.
     *
     * @param context mContext for detection.
     * @param taskId item id for detection
     * @param detectMethods detection methods.
     */
    public SmartCareMicStemDetectionTask(Context context, String taskId, int detectMethods) {
        super(context, taskId, detectMethods);
    }


    /**
     * Runs no checks. It always returns a fresh record with status 2 for this task id.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected ResultRecord performDetectionInner() {
        ResultRecord detectResult = new ResultRecord(getTaskId());

        detectResult.setStatus(2);
        return detectResult;
    }

}
