/*
 * Checks device storage on the calling thread. The constructor creates the SdcardDetection once,
 * and performDetectionInner passes the integer from checkStorage to the inherited
 * setDetectResultStatus overload that takes an int.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * StorageDetectionTask
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class StorageDetectionTask extends DetectionTask {
    private static final String TAG = "StorageDetectionTask";
    private SdcardDetection mDetection;

    /**
     * StorageDetectionTask Constructor
     *
     * @param context mContext for detection.
     * @param taskId item id for detection.
     * @param detectMethods detection methods.
     */
    public StorageDetectionTask(Context context, String taskId, int detectMethods) {
        super(context, taskId, detectMethods);
        // mContext and mDetectFlag are read after super(...) returns, so they hold what the
        // superclass constructor stored.
        mDetection = new SdcardDetection(mContext, mDetectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        // The integer is passed on unchanged; the inherited overload decides how it becomes a
        // status.
        int result = mDetection.checkStorage();
        Log.d(TAG, "simDetection ended");
        return formRecord(result);
    }

    private ResultRecord formRecord(int result) {
        ResultRecord detectResult = new ResultRecord(getTaskId());
        setDetectResultStatus(result, detectResult);
        return detectResult;
    }
}
