package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.thirdparty.WeChatMsgDetection;

/**
 * Do wechat msg recovery.
 */
public class WeChatMsgDetectionTask extends AsyncDetectionTask {
    private static final long WAIT_TIME = 3000;
    /**
     * Stays null until asyncPerformDetection runs, so finishTest checks it first.
     */
    private WeChatMsgDetection mDetection = null;

    /**
     * Constructor which represents that constructor arguments are required.
     *
     * @param context mContext for detection.
     * @param taskId item id for detection.
     * @param detectMethods detection methods.
     */
    public WeChatMsgDetectionTask(Context context, String taskId, int detectMethods) {
        super(context, taskId, detectMethods);
    }

    @Override
    protected void finishTest() {
        if (mDetection != null) {
            mDetection.finishTest();
        }
    }

    /**
     * No onTestComplete call here; this task's wait time is WAIT_TIME, 3000 ms.
     */
    @Override
    protected void asyncPerformDetection() {
        mDetection = new WeChatMsgDetection(mContext, mDetectFlag);
        mDetection.startDetection();
    }

    @Override
    protected long getWaitTime() {
        return WAIT_TIME;
    }
}
