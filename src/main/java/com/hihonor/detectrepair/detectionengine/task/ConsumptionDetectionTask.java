package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.consumption.ConsumptionDetection;

/**
 * Used to inspect the battery power consumption.
 *
 */
public class ConsumptionDetectionTask extends AsyncDetectionTask {
    private static final Long CSMP_WAIT_LONG_TIME_OUT = 3 * 60 * 1000L;

    /**
     * Our own ConsumptionDetectionTask Constructor
     *
     * @param context   the context value
     * @param parentTag The tag of the parent fault
     * @param detectFlag The flag of detection
     */
    public ConsumptionDetectionTask(Context context, String parentTag, int detectFlag) {
        super(context, parentTag, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        ConsumptionDetection consumptionDetection =
            new ConsumptionDetection(mContext, mDetectFlag, mFaultTreeInstance);
        consumptionDetection.startDetection();
        // Success is always reported; the wait time below only bounds how long the run may take.
        onTestComplete(true);
    }

    @Override
    protected long getWaitTime() {
        // Detect flags 1 and 2 allow 3 minutes (180000 ms); all other flags allow 1 minute.
        if (mDetectFlag == 2 || mDetectFlag == 1) {
            return CSMP_WAIT_LONG_TIME_OUT;
        }
        return 60 * 1000L;
    }
}
