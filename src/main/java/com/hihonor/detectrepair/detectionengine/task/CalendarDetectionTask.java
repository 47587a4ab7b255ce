/*
 * Runs the system calendar detection on the worker thread, always reports success once it returns,
 * and lets the detection finish its test afterward.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.calendar.CalendarDetection;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * 系统自带日历功能检测
 *
 */
public class CalendarDetectionTask extends AsyncDetectionTask {

    private static final String TAG = "CalendarDetectionTask";

    private CalendarDetection mCalendarDetection;

    public CalendarDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
        Log.i(TAG, "taskId: " + taskId);
    }

    @Override
    protected void finishTest() {
        // The detection is null if the wait ended before it was created.
        if (mCalendarDetection != null) {
            mCalendarDetection.finishTest();
        }
    }

    @Override
    protected void asyncPerformDetection() {
        mCalendarDetection = new CalendarDetection(mContext, mDetectFlag);
        mCalendarDetection.startDetection();
        // Success is reported whatever startDetection found.
        onTestComplete(true);
    }
}
