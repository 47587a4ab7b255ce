/*
 * Runs the battery detection on the worker thread, collects its outcome through an inner listener,
 * then finishes the battery test and reports that outcome to the base class's waiting thread.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.detections.function.battery.BatteryDetection;
import com.hihonor.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * 电池检测
 *
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class BatteryDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "BatteryDetectionTask";

    /**
     * Defaults to true, so success is reported if the inner listener has not fired by the time
     * onTestComplete is called.
     */
    private boolean mIsSucceed = true;
    private BatteryDetection mDetection;

    public BatteryDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        mDetection = new BatteryDetection(mContext, mDetectFlag, mFaultTreeInstance);
        mDetection.initTestBattery();
        mDetection.startTestBattery(new TaskListenerInterface() {

            @Override
            public void onTestBegin(String title) {
                Log.i(TAG, "onTestBegin");

            }

            @Override
            public void onTestComplete(boolean isSucceed) {
                Log.i(TAG, "onTestComplete");
                mIsSucceed = isSucceed;
            }
        }, mDetectFlag);
        mDetection.finishTestBattery(mContext);
        // Reported only after finishTestBattery, so cleanup is done before the waiting thread
        // resumes.
        onTestComplete(mIsSucceed);

    }

    @Override
    protected long getWaitTime() {
        // A fixed 10 000 ms for every detect flag.
        return 10 * 1000;
    }
}
