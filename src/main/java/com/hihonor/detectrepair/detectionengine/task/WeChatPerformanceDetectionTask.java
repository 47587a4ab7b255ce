package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.thirdparty.WeChatPerformanceDetection;

/**
 * Do wechat performance recovery.
 */
public class WeChatPerformanceDetectionTask extends AsyncDetectionTask {
    /**
     * Constructor which represents that constructor arguments are required.
     *
     * @param context mContext for detection.
     * @param taskId item id for detection.
     * @param detectMethods detection methods.
     */
    public WeChatPerformanceDetectionTask(Context context, String taskId, int detectMethods) {
        super(context, taskId, detectMethods);
    }

    /**
     * Always reports true, whatever the detection found.
     */
    @Override
    protected void asyncPerformDetection() {
        WeChatPerformanceDetection mDetection =
            new WeChatPerformanceDetection(mContext, mDetectFlag, mFaultTreeInstance);
        mDetection.startDetection();
        onTestComplete(true);
    }
}
