/*
 * Runs the eSIM check and maps its int result to a status. A result of 0 gives status 2, 1 gives
 * status 3 with fault 804006001, and any other value gives status -1 with fault 804006002. Each
 * case also stores that result code for the "EsimTest" item in the result saver.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.detections.function.sim.EsimDetection;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

/**
 * ESIM卡检测
 *
 */
public class EsimDetectionTask extends DetectionTask {
    private static final String TAG = "EsimDetectionTask";

    /**
     * Constructor
     *
     * @param context context
     * @param taskId taskId
     * @param detectFlag detectFlag
     */
    public EsimDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        EsimDetection esimDetection = new EsimDetection(mContext, mDetectFlag);
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        int result = esimDetection.startCheck();
        // The test-item value written in each branch is the matching code: 0, 1 or -1.
        if (result == 0) {
            resultRecord.setStatus(2);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("EsimTest",
                            0);
        } else if (result == 1) {
            resultRecord.setStatus(3);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(
                            "EsimTest", "804006001", "504006001", 1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("EsimTest",
                            1);
        } else {
            resultRecord.setStatus(-1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice("EsimTest", "804006002",
                            "504006002", 3);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("EsimTest",
                            -1);
        }
        return resultRecord;
    }
}
