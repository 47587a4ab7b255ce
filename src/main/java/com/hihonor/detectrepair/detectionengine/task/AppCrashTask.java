/*
 * Runs the app-crash detection on the base class's worker thread, handing itself over as the
 * listener, then builds the record from the detection's own success flag rather than from the
 * value delivered through onTestComplete.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.appcrash.AppCrashDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * 第三方应用崩溃检测任务类
 *
 */
public class AppCrashTask extends AsyncDetectionTask {
    private static final String TAG = "AppCrashTask";

    /**
     * Assigned on the worker thread, so it is still null if the wait ends before
     * asyncPerformDetection runs.
     */
    private AppCrashDetection mAppCrashDetection;

    /**
     * 第三方应用崩溃检测构造函数
     *
     * @param context 第三方应用崩溃检测上下文
     * @param taskId  检测任务id
     */
    public AppCrashTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean isDetectSucceed) {
        boolean isDetectResult;
        // The incoming flag only feeds saveResult; the status comes from isDetectionSuccess, and
        // resources are released here after saving because finishTest is not overridden.
        if (mAppCrashDetection != null) {
            //对结果进行统计和存储
            mAppCrashDetection.saveResult(isDetectSucceed);
            isDetectResult = mAppCrashDetection.isDetectionSuccess();
            //资源释放
            resetResources();
        } else {
            // No detection object means failure, which gives status 3.
            isDetectResult = false;
        }

        ResultRecord resultRecord = new ResultRecord(getTaskId());
        if (isDetectResult) {
            resultRecord.setStatus(2);
        } else {
            resultRecord.setStatus(3);
        }

        return resultRecord;
    }

    @Override
    protected void asyncPerformDetection() {
        Log.d(TAG, "start detection...");
        mAppCrashDetection = new AppCrashDetection(mContext, mDetectFlag, mFaultTreeInstance,
                "AppCrash", null);
        mAppCrashDetection.initAppCrash(this);
        mAppCrashDetection.startAppCrashDetection();
    }

    /**
     * 释放检测资源
     */
    private void resetResources() {
        mAppCrashDetection.resetResources();
        Log.d(TAG, "AppCrash detection complete");
    }
}
