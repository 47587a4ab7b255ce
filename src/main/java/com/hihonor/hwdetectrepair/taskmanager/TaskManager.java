/*
 * Base for managers that run work on a background HandlerThread plus a two-thread pool.
 * initializeThread creates both lazily, takes the single semaphore permit and posts
 * MSG_INIT_LOAD_CONFIG; the handler gives the permit back when it processes that message, so a
 * second call blocks until the first call's message has been handled. A MSG_START_DETECTIONS
 * message hands its obj to the subclass's startTaskInner on the handler thread.
 */
package com.hihonor.hwdetectrepair.taskmanager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * TaskManager
 */
public abstract class TaskManager {
    private static final String TAG = "TaskManager";

    /**
     * Msg_start_detection
     */
    public static final int MSG_START_DETECTIONS = 1;

    /**
     * Msg_init_load_config
     */
    public static final int MSG_INIT_LOAD_CONFIG = 2;

    protected Context mAppContext;

    protected Handler mHandler;

    protected HandlerThread mHandlerThread;

    protected ExecutorService mExecutorService;

    protected Semaphore mSemaphore = new Semaphore(1);

    /**
     * Core and max size are both two and the queue holds 50, so with the default abort policy a
     * submit beyond two running plus 50 waiting tasks throws RejectedExecutionException.
     */
    private final static int WORK_QUEUE_CAPACITY = 50;

    private final static int THREAD_COUNT = 2;

    protected String mFile;

    /**
     * initializeThread
     */
    public void initializeThread() {
        if (null == mExecutorService) {
            mExecutorService = new ThreadPoolExecutor(THREAD_COUNT, THREAD_COUNT, 1,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<>(WORK_QUEUE_CAPACITY));
        }
        if (null == mHandlerThread) {
            mHandlerThread = new HandlerThread(this.getClass().getSimpleName());
            mHandlerThread.start();
            mHandler = new LocalHandler(mHandlerThread.getLooper());
        }

        try {
            // If interrupted, no permit is taken, yet the message below is still sent and its
            // handling still releases one permit.
            mSemaphore.acquire(1);
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException");
        }

        mHandler.sendEmptyMessage(TaskManager.MSG_INIT_LOAD_CONFIG);
    }

    /**
     * startTaskInner
     *
     * @param obj Object obj
     */
    public abstract void startTaskInner(Object obj);

    /**
     * Runs on mHandlerThread's looper; as an inner class it calls the concrete subclass's
     * startTaskInner.
     */
    private class LocalHandler extends Handler {
        LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage : " + msg.what);
            switch (msg.what) {
                case MSG_START_DETECTIONS:
                    startTaskInner(msg.obj);
                    break;
                case MSG_INIT_LOAD_CONFIG:
                    mSemaphore.release();
                    break;
                default:
                    break;
            }
        }
    }
}
