/*
 * Uploads cached result files when the job scheduler starts this JobService. onStartJob binds
 * ConnectionService, and onServiceConnected posts MSG_COMMIT_RESULT so the upload runs on a
 * private HandlerThread. That thread lists filesDir/upload_cache newest first and commits at most
 * 10 files when Utils.getNetType returns 1, otherwise at most 5. Files older than 720 hours are
 * deleted instead of sent. mCallback deletes a file once its response contains "Succ", so files
 * that fail stay cached for the next run. onDestroy unbinds, drops pending messages and stops the
 * thread.
 */
package com.hihonor.hwdetectrepair.commonlibrary.connection;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallbackOffline;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 上传服务类
 *
 */
public class OfflineUploadService extends JobService {
    /**
     * 30 days times 24 hours gives 720, the age limit passed to DateUtil.isAfterCertainHours.
     */
    private static final int DAYS_30_TO_HOUR = 30 * 24;
    private static final int MAX_FILE_COUNT_10 = 10;
    private static final int MAX_FILE_COUNT_5 = 5;
    private static final int MSG_COMMIT_RESULT = 0;
    private static final String TAG = "OfflineUploadService";
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private ConnectionService.ServerConnector mConnectionService;
    private JobParameters mJobParameters;
    private static final String DEFAULT_CHARSET = "UTF-8";
    private String mData;
    /**
     * Each commit reports through this callback with the path it uploaded. A file is removed only
     * on a response containing "Succ". A null or failed response keeps the file for a later job.
     */
    private ConnectorCallbackOffline mCallback = new ConnectorCallbackOffline() {
        @Override
        public void onServerResponse(String filePath, String response) {
            if (response != null && response.contains("Succ")) {
                Log.d(TAG, "upload detect Result: success");
                Utils.deleteFiles(new File(filePath));
            } else {
                Log.w(TAG, "upload detect result fail");
            }
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            // The binder becomes the connector, or null when the conversion gives an empty
            // Optional. The message hands the upload to the handler thread so that file reads and
            // commits stay off the main thread.
            mConnectionService = Utils.safeTypeConvert(service, ConnectionService.ServerConnector.class).orElse(null);
            Message msg = mHandler.obtainMessage(MSG_COMMIT_RESULT);
            mHandler.sendMessage(msg);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field tells onDestroy there is no live binding to unbind.
            mConnectionService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        initializeThread();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(TAG, "onStartJob is run");
        // This is kept so that jobFinished can be called later from the handler thread.
        mJobParameters = params;
        try {
            Intent serviceIntent = new Intent(this, ConnectionService.class);
            serviceIntent.putExtra("detection_type", 3);
            bindService(serviceIntent, mConnection, BIND_AUTO_CREATE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "service not found");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "service unregistered");
        }
        // Returning true keeps the job running until handleCommitResult calls jobFinished, even
        // when the bind failed.
        return true;
    }

    private void initializeThread() {
        // The guard creates the thread and handler once per service instance. mHandler must exist
        // before onServiceConnected posts to it.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(getClass().getSimpleName());
            mHandlerThread.start();
            mHandler = new ServiceHandler(mHandlerThread.getLooper());
        }
    }

    private class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_COMMIT_RESULT) {
                handleCommitResult();
            }
        }

        /**
         * The listing arrives newest first, so the cap keeps the most recent files. For example,
         * with 12 files and net type 1 only the first 10 are sent; with any other type only 5.
         * jobFinished(..., true) asks for a reschedule even after an empty or null listing.
         */
        private void handleCommitResult() {
            Log.d(TAG, "msg.what == MSG_COMMIT_RESULT");
            File[] compareFiles = getSortCacheFiles();
            if (compareFiles == null || compareFiles.length == 0) {
                jobFinished(mJobParameters, true);
                return;
            }
            int fileCount = compareFiles.length;
            int netType = Utils.getNetType(BaseApplication.getAppContext());
            Log.d(TAG, "netType = " + netType);
            if (netType == 1) {
                if (fileCount > MAX_FILE_COUNT_10) {
                    for (int i = 0; i < MAX_FILE_COUNT_10; i++) {
                        sendData(compareFiles[i].getPath());
                    }
                } else {
                    for (File file : compareFiles) {
                        sendData(file.getPath());
                    }
                }
            } else {
                if (fileCount > MAX_FILE_COUNT_5) {
                    for (int i = 0; i < MAX_FILE_COUNT_5; i++) {
                        sendData(compareFiles[i].getPath());
                    }
                } else {
                    for (File file : compareFiles) {
                        sendData(file.getPath());
                    }
                }
            }
            jobFinished(mJobParameters, true);
        }
    }

    private void sendData(String filePath) {
        Log.d(TAG, "filePath = " + filePath);
        FileInputStream fileInputStream = null;
        try {
            // An overdue file is deleted and skipped. A file that no longer exists passes this
            // check and then fails at FileInputStream, which logs "sendData abnormal".
            if (isDeletedFileOverdue(filePath)) {
                return;
            }
            fileInputStream = new FileInputStream(filePath);
            // The whole file is read in one call, using available() as the size, and decoded as
            // UTF-8 before being committed together with its path.
            byte[] datas = new byte[fileInputStream.available()];
            if (fileInputStream.read(datas) != 0) {
                mData = new String(datas, DEFAULT_CHARSET);
            }
            mConnectionService.jobServiceCommit(filePath, mData, mCallback);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "sendData abnormal");
        } catch (IOException e) {
            Log.e(TAG, "IO failed");
        } finally {
            FileUtil.closeStream(fileInputStream);
        }
    }

    private boolean isDeletedFileOverdue(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        // The file's modification time and the current time are both turned into date strings for
        // the 720-hour comparison.
        String data = DateUtil.getDateString(file.lastModified());
        String fileDate = DateUtil.getCurrentDateString();
        if (DateUtil.isAfterCertainHours(data, fileDate, DAYS_30_TO_HOUR)) {
            if (!file.delete()) {
                Log.e(TAG, "delete file failed");
            } else {
                Log.d(TAG, "delete file success");
            }
            // The method returns true whenever the file was overdue, even if delete failed, so
            // that file is never uploaded.
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // The service is unbound only after a successful connection. The catch covers a binding
        // that is already gone.
        if (mConnectionService != null) {
            try {
                unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "service unregistered");
            }
        }
        if (mHandler != null) {
            // Pending commit messages are removed first. quitSafely then lets a message already
            // being handled finish before the looper stops.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
        super.onDestroy();
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the scheduler to run the job again after an interruption.
        return true;
    }

    /**
     * The method returns an empty array when the cache directory is missing. It returns null if
     * listFiles fails, and handleCommitResult treats null the same as empty.
     */
    private File[] getSortCacheFiles() {
        String path = getBaseContext().getFilesDir() + "/upload_cache";
        File file = new File(path);
        if (!file.exists()) {
            File[] defaultFiles = {};
            return defaultFiles;
        }
        // Only regular files are kept, so subdirectories of upload_cache are never uploaded.
        File[] files = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile();
            }
        });

        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File filter, File currentFilter) {
                    // The arguments are swapped to sort in descending order of modification time.
                    // For example, times 100 and 200 sort as 200 first, then 100.
                    return Long.compare(currentFilter.lastModified(), filter.lastModified());
                }

                @Override
                public boolean equals(Object obj) {
                    return false;
                }

                @Override
                public int hashCode() {
                    return super.hashCode();
                }
            });
        }
        return files;
    }
}
