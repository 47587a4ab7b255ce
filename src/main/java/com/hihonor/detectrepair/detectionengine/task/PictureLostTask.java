/*
 * Runs picture loss detection with the shared fault tree inside the async hook. When that call
 * returns, it reports completion with true whatever the detection found.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.picture.PictureLossDetection;

/**
 * 图片缺失检测
 *
 */
public class PictureLostTask extends AsyncDetectionTask {

    public PictureLostTask(Context context, String itemId, int detectFlag) {
        super(context, itemId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        PictureLossDetection detection =
                new PictureLossDetection(mContext, mDetectFlag, mFaultTreeInstance);
        detection.startDetection();
        onTestComplete(true);
    }

}
