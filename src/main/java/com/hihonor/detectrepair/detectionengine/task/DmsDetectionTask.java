/*
 * Runs the DMS status parse on the shared DetectTaskExecutor pool and waits for it for up to 10000
 * ms. The status is -1 only when the context is null; otherwise it is 2, whether the parse
 * finished, timed out or was interrupted.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.hihonor.detectrepair.detectionengine.concurrency.DetectTaskExecutor;
import com.hihonor.detectrepair.detectionengine.detections.function.dmd.DsmStatusCheck;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Detection task of DMS.
 *
 */
public class DmsDetectionTask extends DetectionTask {

    private static final String TAG = "DmsDetectionTask";

    /**
     * This latch is created once per task instance with a count of 1. After the first run counts
     * it down it stays at zero, so await returns at once on any later run of the same instance.
     */
    private CountDownLatch mAsyncCountDownLatch = new CountDownLatch(1); //异步超时计数

    /**
     * Constructor
     *
     * @param context context
     * @param taskId taskId
     * @param detectFlag detectFlag
     */
    public DmsDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected ResultRecord performDetectionInner() {
        DsmStatusCheck checkObj = new DsmStatusCheck(mDetectFlag);
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        // The check object is built before this guard, but it is only used after it.
        if (mContext == null) {
            resultRecord.setStatus(-1);
            return resultRecord;
        }
        // The pool task counts the latch down after parseDmd returns, which is what wakes the
        // await below.
        DetectTaskExecutor.THREAD_POOL_EXECUTOR.execute(() -> {
            checkObj.parseDmd(mContext);
            mAsyncCountDownLatch.countDown();
        });
        try {
            // The boolean result of await is ignored, so a timeout and a completed parse give the
            // same outcome.
            mAsyncCountDownLatch.await(10000L,
                    TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "await InterruptedException");
        }
        // Set on every path past the null check, including timeout and interrupt.
        resultRecord.setStatus(2);
        return resultRecord;
    }
}
