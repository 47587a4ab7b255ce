/*
 * Runs a detection on a new worker thread while the calling thread waits on a latch for up to one
 * minute. performDetection calls performBegin, starts asynPerformDetection, and blocks until
 * onTestComplete counts the latch down or the wait ends. It then calls performEnd and returns
 * getResult, so subclasses must fill the result before they signal completion.
 */
package com.hihonor.diagnosis.pluginsdk;

import android.content.Context;

import com.hihonor.hwdetectrepair.commonbase.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 异步检测任务
 */
public abstract class AsynDetectionTask extends DetectionTask implements TaskListenerInterface {
    private static final String TAG = "AsynDetectionTask";
    /**
     * Longest wait, in milliseconds, for the worker to report completion.
     */
    private static final long WAIT_MILLS = 60_000L;

    private Detection mDetection;
    /**
     * Starts at one, so a single onTestComplete releases the waiting thread; the latch is never
     * replaced.
     */
    private CountDownLatch mCountDownLatch = new CountDownLatch(1);

    public AsynDetectionTask(Context context) {
        super(context);
    }

    /**
     * 开始检测
     *
     * @return 检测结果
     */
    @Override
    public DetectionResult performDetection() {
        performBegin();
        if (mDetection != null) {
            mDetection.initTaskListener(this);
        }
        final long startTimeMs = System.currentTimeMillis();
        new Thread("AsynDetectionTask-" + this.getClass().getSimpleName()) {
            @Override
            public void run() {
                asynPerformDetection();
            }
        }.start();
        try {
            // On timeout or interrupt the method still goes on to performEnd and returns whatever
            // getResult holds at that moment.
            mCountDownLatch.await(WAIT_MILLS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException exception) {
            Log.e(TAG, "countdownLatch wait, InterruptedException");
        }
        long cosTime = System.currentTimeMillis() - startTimeMs;
        Log.i(TAG, mTaskId + " take time: " + cosTime);
        performEnd();
        return getResult();
    }

    @Override
    public void onTestBegin(String result) {
    }

    @Override
    public void onTestComplete(boolean result) {
        // The boolean is not read; any completion ends the wait.
        mCountDownLatch.countDown();
    }

    /**
     * 异步开始检测
     */
    public abstract void asynPerformDetection();

    public abstract void performBegin();

    public abstract void performEnd();

    /**
     * 返回结果
     *
     * @return 检测结果
     */
    public abstract DetectionResult getResult();
}
