/*
 * Hands tasks to the shared ThreadPoolManager and hides refusals from callers. A null task is
 * ignored, and a rejected task is logged and lost, so callers cannot count on it running.
 */
package com.hihonor.remoterepair.repairutil;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ThreadPoolManager;

import java.util.concurrent.RejectedExecutionException;

/**
 * Runs remote repair work off the main thread on the shared pool.
 */
public final class ThreadUtil {
    private static final String TAG = "ThreadUtil";

    private ThreadUtil() {
    }

    /**
     * Runs the task on the shared pool; a task the full pool refuses is dropped and logged.
     *
     * @param runnable task
     */
    public static void execute(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // Only a rejection is caught; any other exception from execute reaches the caller.
        try {
            ThreadPoolManager.getInstance().execute(runnable);
        } catch (RejectedExecutionException e) {
            Log.e(TAG, "Thread pool is full");
        }
    }
}
