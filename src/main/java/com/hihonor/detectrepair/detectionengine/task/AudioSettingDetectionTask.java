/*
 * Runs the audio setting detection synchronously with this task's context and flag, mapping a
 * return of 0 to status 2 and anything else to status 3.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.audio.AudioSettingDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;

public class AudioSettingDetectionTask extends DetectionTask {
    private Context mContext;
    private AudioSettingDetection mDetection;

    public AudioSettingDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
        mContext = context;
    }

    @Override
    protected ResultRecord performDetectionInner() {
        ResultRecord record = new ResultRecord(getTaskId());
        // A new detection object replaces the previous one on every run.
        mDetection = new AudioSettingDetection();
        int ret = mDetection.startDetection(mContext, mDetectFlag);
        if (ret == 0) {
            record.setStatus(2);
        } else {
            record.setStatus(3);
        }
        return record;
    }
}
