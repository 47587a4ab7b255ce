/*
 * Runs detection Runnables on one static thread pool built once in the class initializer, so every
 * DetectTaskExecutor instance shares the same pool and its threads.
 */
package com.hihonor.detectrepair.detectionengine.concurrency;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.taskmanager.detect.concurrent.ExecutorFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The executor for detection tasks, running them on a shared thread pool.<br>
 *
 */

public class DetectTaskExecutor implements Executor {
    public static final ThreadPoolExecutor THREAD_POOL_EXECUTOR;

    private static final String TAG = "DetectTaskExecutor";

    static {
        THREAD_POOL_EXECUTOR = ExecutorFactory.createNormalExecutor(TAG, true);
    }

    @Override
    public void execute(Runnable command) {
        // A null command is logged and dropped instead of being passed to the pool.
        if (command == null) {
            Log.e(TAG, "execute, parma is null!");
            return;
        }
        THREAD_POOL_EXECUTOR.execute(command);
    }
}
