/*
 * Runs the display color settings check and returns a record with a fixed status.
 * ColorSettingsDetection.startCheck receives the context and detect flag and reports its findings
 * through its own calls.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.display.ColorSettingsDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;

/**
 * Checking display effects settings
 *
 */
public class ColorSettingsDetectionTask extends DetectionTask {
    /**
     * Construct
     *
     * @param context the context value
     * @param parentTag The tag of the parent fault
     */
    public ColorSettingsDetectionTask(Context context, String parentTag, int detectFlag) {
        super(context, parentTag, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        ColorSettingsDetection colorSettingsDetection = new ColorSettingsDetection();
        colorSettingsDetection.startCheck(mContext, mDetectFlag);
        // Status 2 is set without condition, since nothing from startCheck is read here.
        resultRecord.setStatus(2);
        return resultRecord;
    }
}
