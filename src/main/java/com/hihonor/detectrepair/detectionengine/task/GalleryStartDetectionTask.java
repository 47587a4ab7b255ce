/*
 * Runs the gallery start detection on the async path and always reports completion with true once
 * it returns.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.picture.GalleryStartDetection;

public class GalleryStartDetectionTask extends AsyncDetectionTask {

    public GalleryStartDetectionTask(Context context, String taskId,
            int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        // mFaultTreeInstance is null when the task id maps to no category. For this class's id
        // "GalleryStart" it maps to Application.
        GalleryStartDetection galleryDetObj = new GalleryStartDetection(mContext, mDetectFlag,
            mFaultTreeInstance);
        galleryDetObj.startDetection();
        onTestComplete(true);
    }
}
