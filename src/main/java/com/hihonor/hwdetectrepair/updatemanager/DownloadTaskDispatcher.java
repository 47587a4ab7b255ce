/*
 * Downloads queued plugin packages one at a time on a single-thread executor. enqueue places
 * PluginDetails into a four-slot deque, and run takes each task and downloads it over HTTPS to a
 * "_temp" file. The file is then handed to FileTools.replaceFile with the expected SHA-256. Every
 * outcome, success or failure, goes through notifyDownloadError, which calls onUpdate and then
 * onComplete once the count of distinct package names reaches the count from setTaskCount. init
 * creates the executor and starts the loop if needed; close stops the loop, shuts down the
 * executor and drops the callback.
 */
package com.hihonor.hwdetectrepair.updatemanager;

import android.text.TextUtils;
import android.util.Log;

import com.hihonor.hwdetectrepair.commonbase.utils.ApplicationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

public class DownloadTaskDispatcher implements Runnable {

    private static final int HTTP_RESPONSE_CODE_SUCCESS = 200;

    private static final String TAG = "DownloadTaskDispatcher";

    /**
     * enqueue uses offer, so while four tasks wait, a fifth is not added.
     */
    private static final int INIT_CAPACITY = 4;

    /**
     * Sizes both the executor's runnable queue and the initial capacity of the reported-package
     * list.
     */
    private static final int INIT_DEQUE_CAPACITY = 40;

    private static final int EOF = -1;

    private static final int BUFFER_SIZE = 1024 * 10;

    private Thread mWorkThread;

    private LinkedBlockingDeque<PluginDetails> mQueue;

    private UpdateCallback mCallback;

    /**
     * Set by close and read by the worker loop before and after each take.
     */
    private boolean mIsFinishing;

    private int mTaskCount;

    /**
     * Distinct package names reported in the current batch; completion is measured against
     * mTaskCount.
     */
    private List<String> mUpdatedPacakages = new ArrayList<>(INIT_DEQUE_CAPACITY);

    private ExecutorService mExecutorService;

    /**
     * Guards against submitting the run loop twice; close resets it.
     */
    private boolean mIsstarted;

    /**
     * Constructs a new {@code DownloadTaskDispatcher} object.
     */
    public DownloadTaskDispatcher() {
        mQueue = new LinkedBlockingDeque<>(INIT_CAPACITY);
        createNewExecutorService();
    }

    /**
     * start task
     */
    public void start() {
        // Repeated start calls submit the loop only once until close clears the flag.
        synchronized (this) {
            if (mIsstarted) {
                return;
            }
            mIsstarted = true;
            mIsFinishing = false;
        }
        mExecutorService.execute(this);
    }

    private void createNewExecutorService() {
        // A new executor is built only when none is usable. close sets the field to null, so the
        // next init builds a fresh one.
        if (mExecutorService == null || mExecutorService.isShutdown() || mExecutorService
                .isTerminated()) {
            // One thread with a queue of 40 runnables. DiscardPolicy drops any extra submission
            // without an error.
            mExecutorService =
                    new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(INIT_DEQUE_CAPACITY),
                            new ThreadPoolExecutor.DiscardPolicy());
            Log.i(TAG, "new ThreadPoolExecutor");
        }
    }

    private void checkShutdown() {
        createNewExecutorService();
        start();
    }

    /**
     * config the callback
     *
     * @param callback UpdateCallback
     */
    public void init(UpdateCallback callback) {
        // The loop is restarted before the callback is stored, so a dispatcher that was closed can
        // be reused through init.
        checkShutdown();
        mCallback = callback;
    }

    /**
     * notify download error and finish task.
     *
     * @param task PluginDetails;
     * @param e    Exception
     */
    public void notifyDownloadError(PluginDetails task, Exception e) {
        if (task == null) {
            return;
        }
        // Repeated reports for the same package are counted once, so they do not advance
        // completion.
        if (task != null && !mUpdatedPacakages.contains(task.getPackageName())) {
            mUpdatedPacakages.add(task.getPackageName());
        }
        if (mCallback != null) {
            // A null exception means the download and replace succeeded, because download passes
            // result.orElse(null).
            mCallback.onUpdate(mTaskCount, task.getIndex(), task, e);
        }
        // The sizes are compared with ==, so the packages list must stay below the count until the
        // last one. setTaskCount clears it for each batch.
        if (mUpdatedPacakages.size() == mTaskCount) {
            if (mCallback != null) {
                mCallback.onComplete();
            }
        }
    }

    /**
     * add data to the queue.
     *
     * @param task PluginDetails;
     */
    public void enqueue(PluginDetails task) {
        if (task == null) {
            return;
        }
        mQueue.offer(task);
    }

    /**
     * reset the task count
     *
     * @param count for plugin task
     */
    public void setTaskCount(int count) {
        // Call before enqueuing a batch. Clearing the list restarts the completion count.
        mTaskCount = count;
        mUpdatedPacakages.clear();
    }

    /**
     * take tasks from the queue and download them
     */
    @Override
    public void run() {
        // The worker thread is recorded so that close can interrupt a blocked take.
        mWorkThread = Thread.currentThread();
        while (!mIsFinishing) {
            try {
                PluginDetails task = mQueue.take();
                // take may return after close has set the flag, so the task is checked again and
                // skipped.
                if (mIsFinishing) {
                    return;
                }
                download(task);
            } catch (InterruptedException e) {
                Log.e(TAG, "run(), InterruptedException");
                break;
            }
        }
    }

    /**
     * close the dispetcher
     */
    public void close() {
        // The flag is set before the interrupt, so the loop exits rather than waiting again.
        mIsFinishing = true;
        if (mWorkThread != null) {
            mWorkThread.interrupt();
        }
        mExecutorService.shutdown();
        mExecutorService = null;
        synchronized (this) {
            mIsstarted = false;
        }
        mCallback = null;
    }

    private HttpsURLConnection getConnection(String urlStr) throws IOException {
        URL url = new URL(urlStr);
        URLConnection connection = url.openConnection();
        if (connection instanceof HttpsURLConnection) {
            return (HttpsURLConnection) connection;
        } else {
            return null;
        }
    }

    private void download(PluginDetails task) {
        if (task == null || TextUtils.isEmpty(task.getFileName()) || TextUtils
                .isEmpty(task.getFullUrl())) {
            return;
        }
        // Downloads go to "<fileName>_temp", and any leftover from an earlier run is removed
        // first.
        File file = new File(task.getFileName() + "_temp");
        if (file.exists()) {
            file.delete();
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            HttpsURLConnection connection = getConnection(task.getFullUrl());
            // With no HTTPS connection the method only logs and returns here.
            if (connection == null) {
                Log.e(TAG, "open connection fail");
                return;
            }
            connection.setRequestProperty("User-Agent",
                    "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
            in = connection.getInputStream();
            // Any status other than 200 is reported as an IllegalStateException carrying the code.
            int responseCode = connection.getResponseCode();
            if (responseCode != HTTP_RESPONSE_CODE_SUCCESS) {
                notifyDownloadError(task,
                        new IllegalStateException("status code is " + responseCode));
                return;
            }
            byte[] buf = new byte[BUFFER_SIZE];
            // createNewFile returns false if the temp file already exists, which is reported as an
            // error.
            boolean isExist = file.createNewFile();
            if (!isExist) {
                notifyDownloadError(task, new IllegalStateException("create a apk file fail"));
                return;
            }
            out = new FileOutputStream(file);
            // Copies in 10 KB chunks until read returns -1.
            int len = in.read(buf);
            while (len != EOF) {
                out.write(buf, 0, len);
                len = in.read(buf);
            }
            out.flush();
            // The stream is closed before replaceFile so that the temp file is complete. Closing
            // it again in finally is harmless.
            FileTools.closeStream(out);
            // An empty Optional from replaceFile is reported as success; otherwise its exception
            // is reported.
            Optional<Exception> result = FileTools
                    .replaceFile(ApplicationUtils.getApplication(), file, task.getFileName(),
                            task.getSha256());
            notifyDownloadError(task, result.orElse(null));
        } catch (IOException e) {
            Log.e(TAG, "download IOException");
            // The partial temp file is removed before the error is reported.
            file.delete();
            notifyDownloadError(task, e);
        } finally {
            FileTools.closeStream(in);
            FileTools.closeStream(out);
        }
    }
}
