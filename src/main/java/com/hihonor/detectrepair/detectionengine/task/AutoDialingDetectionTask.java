/*
 * Runs the auto-dialing detection on the base class's worker thread and always reports success
 * once startDetection returns.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.autodialing.AutoDialingDetection;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * 自动拨号检测，用于检测是否有误拨电话现象
 *
 */
public class AutoDialingDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "AutoDialingDetectionTask";

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param taskId  检测任务Id
     */
    public AutoDialingDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void finishTest() {
        // Replaces the base finishTest, so only this fixed message is logged instead of the task
        // id.
        Log.i(TAG, "AutoDialingDetectionTask finish");
    }

    @Override
    protected void asyncPerformDetection() {
        AutoDialingDetection detection = new AutoDialingDetection(mContext, mDetectFlag);
        detection.startDetection();
        // Completion is signalled unconditionally, so the record depends only on whether this line
        // is reached before the timeout.
        onTestComplete(true);
    }
}
