package com.hihonor.hwdetectrepair.taskmanager.detect.concurrent;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * detect task executors
 *
 */
public class DetectTaskExecutors {
    private static final String DETECT_THREAD_NAME = "detect_thread";
    private static ThreadPoolExecutor sDetectTaskExecutor;

    private DetectTaskExecutors() {

    }

    public static ThreadPoolExecutor getDetectTaskExecutor() {
        return sDetectTaskExecutor;
    }

    /**
     * prepare executors
     */
    public static void prepare() {
        // A new pool is built only when none exists or the previous one has been shut down, so
        // repeated calls reuse a live pool instead of leaking threads.
        if (sDetectTaskExecutor == null || sDetectTaskExecutor.isShutdown()) {
            sDetectTaskExecutor = ExecutorFactory.createNormalExecutor(DETECT_THREAD_NAME, true);
        }
    }

}
