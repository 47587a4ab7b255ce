/*
 * Bridges callback-style detections to the synchronous performDetectionInner: the subclass's
 * asyncPerformDetection runs on a shared thread pool while the calling thread waits on mAsyncLock
 * until onTestComplete signals or getWaitTime elapses. mIsComplete and mIsDetectSucceed are the
 * state both threads share under that lock. After the wait, finishTest runs and then
 * formDetectionRecord builds the record from the last reported success flag, so subclasses
 * override those two hooks for cleanup and for custom records.
 */
package com.hihonor.detectrepair.detectionengine.task;

import android.content.Context;

import com.hihonor.detectrepair.detectionengine.concurrency.DetectTaskExecutor;
import com.hihonor.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * 抽象测试类 实现 TaskListenerInterface ，需要由子类根据需求进行实现
 * <p>
 * 此处不指定检测方式只对结果处理的类,应用可以直接继承实现asyncPerformDetection方法,
 * 在无需对耗时操作线程进行阻塞与通知的情况下,可以直接使用onTestComplete方法传递检测结果或直接返回true
 *
 */

public abstract class AsyncDetectionTask extends DetectionTask implements TaskListenerInterface {
    private static final String TAG = "AsyncDetectionTask";

    protected static final long WAIT_LONG_TIME_OUT = 60 * 1000;

    private static final long WAIT_TIME_OUT = 10 * 1000;

    private final Object mAsyncLock = new Object();
    private boolean mIsDetectSucceed = false;
    private boolean mIsComplete = false;

    /**
     * 检测任务构造方法
     *
     * @param context 上下文
     * @param taskId  检测项Id
     */
    public AsyncDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    /**
     * A detect flag of 1 or 2 waits 60 000 ms and any other flag waits 10 000 ms; subclasses
     * override this to fix their own limit.
     */
    protected long getWaitTime() {
        if ((mDetectFlag == 2) || (mDetectFlag == 1)) {

            return WAIT_LONG_TIME_OUT;
        } else {

            return WAIT_TIME_OUT;
        }
    }

    @Override
    protected ResultRecord performDetectionInner() {
        //新起线程处理异步操作
        synchronized (mAsyncLock) {
            // Cleared before dispatch so that a completion from an earlier run cannot end this
            // wait at once.
            mIsComplete = false;
        }
        DetectTaskExecutor.THREAD_POOL_EXECUTOR.execute(() -> {
            Log.i(TAG, getTaskId() + " start");
            asyncPerformDetection();
        });
        try {
            //休眠阻塞当前线程，当onTestComplete方法被调用时通知此处结束阻塞
            synchronized (mAsyncLock) {
                //本次阻塞时长，单位毫秒
                long waitTime = getWaitTime();
                Log.d(TAG, "waitTime is: " + waitTime);
                // Waits until completion or timeout; a timeout keeps mIsDetectSucceed
                // at its previous value, false unless it was set earlier.
                long timeout = System.currentTimeMillis() + waitTime;
                long remaining = waitTime;
                // Checking the flag first covers a completion that arrives before this thread
                // starts waiting; recomputing remaining after each wake stops early wakeups from
                // stretching the limit, e.g. a wake at 4 000 ms of 10 000 leaves 6 000 ms.
                while (!mIsComplete && remaining > 0) {
                    mAsyncLock.wait(remaining);
                    remaining = timeout - System.currentTimeMillis();
                }
                if (!mIsComplete) {
                    Log.d(TAG, "wait timeout for detection : " + getTaskId());
                }
            }
        } catch (InterruptedException ex) {
            // An interrupt ends the wait early; finishTest and the record still follow.
            Log.e(TAG, "thread interrupted");
        }
        finishTest();
        //生成最终的检测结果
        return formDetectionRecord(mIsDetectSucceed);
    }

    /**
     * 形成测试结果，并更新测试列表项
     *
     * @param isDetectSucceed 成功或失败
     * @return ResultRecord 测试结果记录
     */
    protected ResultRecord formDetectionRecord(boolean isDetectSucceed) {
        //创建测试记录对象
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        setDetectResultStatus(isDetectSucceed, resultRecord);
        return resultRecord;
    }

    /**
     * 如果任务需要检测成功要在finishTest()方法中恢复或释放测试的资源
     */
    protected void finishTest() {
        Log.i(TAG, getTaskId() + " finish");
    }

    @Override
    public void onTestBegin(String title) {
        //当任务开始时此方法将会被调用，可以在此记录一些事件
    }

    /**
     * 此方法在任务完成时会调用此方法，参数为检测是否成功
     */
    @Override
    public final void onTestComplete(boolean isDetectSucceed) {
        // Declared final so that every report goes through the lock; a later call simply
        // overwrites the stored flag.
        Log.d(TAG, "detection complete for " + getTaskId());
        //当任务完成时此方法将会被调用，并返回检测是否成功
        synchronized (mAsyncLock) {
            //通知等待中的线程继续执行
            mIsDetectSucceed = isDetectSucceed;
            mIsComplete = true;
            mAsyncLock.notify();
        }

    }

    /**
     * 子类需要实现的耗时操作，当前线程算作非主线程，在此进行的界面更新操作需抛给主线程处理
     * 本次操作的操作结果需要在调用onTestComplete(boolean result)方法时通过参数传递
     * 在此asyncPerformDetection()方法中必须调用onTestComplete方法以释放之前的线程阻塞
     * result为检测是否成功
     */
    protected abstract void asyncPerformDetection();
}
