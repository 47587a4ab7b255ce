/*
 * Builds thread pools for detection work: a fixed number of threads, one more than the processor
 * count, fed from a bounded queue, with extra tasks silently dropped. Each pool gets its own
 * thread factory, so thread numbering restarts at 1 for every pool.
 */
package com.hihonor.hwdetectrepair.taskmanager.detect.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Executor factory
 *
 */
public class ExecutorFactory {
    /**
     * Core and maximum sizes are equal, so the pool never grows past this; with 8 processors that
     * is 9 threads.
     */
    private static final int MAXIMUM_POOL_SIZE = Runtime.getRuntime().availableProcessors() + 1;
    /**
     * This is the work-queue capacity, not a thread count: with 9 busy threads and 256 queued
     * tasks, the next submit is discarded without an error.
     */
    private static final int MAX_POOL_SIZE = 256;
    private static final int CORE_POOL_SIZE = MAXIMUM_POOL_SIZE;
    private static final long KEEP_ALIVE = 1;

    /**
     * detection thread name separator
     */
    private static final String THREAD_NAME_SEPERATOR = " #";

    private ExecutorFactory() {

    }

    /**
     * create normal executor
     *
     * @param executorName  executorName
     * @param isKeepAlive isKeepAlive
     * @return ThreadPoolExecutor
     */
    public static ThreadPoolExecutor createNormalExecutor(String executorName, boolean isKeepAlive) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                TimeUnit.SECONDS, new LinkedBlockingQueue<>(MAX_POOL_SIZE), new DetectionThreadFactory(executorName),
                new ThreadPoolExecutor.DiscardPolicy());
        // When the flag is true, even core threads end after one idle second, so an idle pool
        // holds no threads.
        if (isKeepAlive) {
            executor.allowCoreThreadTimeOut(isKeepAlive);
        }
        return executor;
    }

    private static class DetectionThreadFactory implements ThreadFactory {
        private final AtomicLong mCount = new AtomicLong(1);

        private String mExecutorName;

        DetectionThreadFactory(String executorName) {
            mExecutorName = executorName;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, mExecutorName + THREAD_NAME_SEPERATOR + mCount.getAndIncrement());
        }
    }
}
