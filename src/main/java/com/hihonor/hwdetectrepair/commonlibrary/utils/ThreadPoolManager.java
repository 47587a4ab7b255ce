/*
 * Lazily creates a single process-wide ThreadPoolExecutor and exposes only execute, so every
 * background task shares one bounded set of threads and one bounded queue. Because core and
 * maximum size are equal, up to 16 tasks run at once, and further ones wait in the queue until it
 * is full.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's shared thread pool for background work (detection dispatch, sockets, saving results).
 */
public final class ThreadPoolManager {
    // Tasks such as socket listeners hold a thread for long: the pool starts a thread for each
    // task up to its size before it queues any, so they can't starve the detection dispatcher.
    private static final int MAX_POOL_SIZE = 16;
    private static final int CORE_POOL_SIZE = MAX_POOL_SIZE;
    private static final long KEEP_ALIVE_SECONDS = 30L;
    private static final int QUEUE_CAPACITY = 128;
    private static volatile ThreadPoolManager sInstance;

    private final ThreadPoolExecutor mExecutor;

    private ThreadPoolManager() {
        mExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(QUEUE_CAPACITY));
        // Without this, all 16 core threads would stay alive forever once created; with it, idle
        // threads end after 30 seconds.
        mExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * getInstance
     *
     * @return the shared pool
     */
    public static ThreadPoolManager getInstance() {
        // Double-checked locking: sInstance is volatile, so a thread that sees it non-null also
        // sees the fully built executor.
        if (sInstance == null) {
            synchronized (ThreadPoolManager.class) {
                if (sInstance == null) {
                    sInstance = new ThreadPoolManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Runs a task on the pool.
     *
     * @param runnable the task
     * @throws java.util.concurrent.RejectedExecutionException when the pool and its queue are full
     */
    public void execute(Runnable runnable) {
        // A null task is ignored silently. With 16 tasks running and 128 queued, the next call
        // throws RejectedExecutionException.
        if (runnable != null) {
            mExecutor.execute(runnable);
        }
    }
}
