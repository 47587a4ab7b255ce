package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.jank.JankDetection;

/**
 * RepairEngine的Jank检测任务，执行Jank检测，获取检测结果，设置检测结果的状态信息
 *
 */
public class JankDetectionTask extends AsyncDetectionTask {
    /**
     * Constructor
     *
     * @param context    context of detected activity
     * @param detectFlag detection way
     * @param taskId     repair id of function want to detect
     */
    public JankDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    /**
     * The fault tree instance is passed into the detection; completion is always reported as
     * passed.
     */
    @Override
    protected void asyncPerformDetection() {
        JankDetection jankDetection = new JankDetection(mContext, mDetectFlag, mFaultTreeInstance);
        jankDetection.startDetection();
        onTestComplete(true);
    }
}
