/*
 * Call order is judgeNeedUpload to decide, then generateZipFiles to build the zip and record its
 * path, then uploadZipLogFiles, which works only on the path that the last generateZipFiles
 * recorded. Each generateZipFiles run first clears the stored path, so a failed zip never leaves
 * an older path to upload. Zip names carry the current time in milliseconds, so successive runs
 * don't overwrite each other.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.utils;

import android.content.Context;
import android.os.RemoteException;

import com.hihonor.hwdetectrepair.commonbase.utils.ParametersUtils;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.huawei.lcagent.client.IUploadLogCallback;
import com.huawei.lcagent.client.LogCollectManager;

import java.io.File;
import java.util.Optional;

/**
 * Captures the logs of a remote wireless test into one zip file and hands it to the log agent
 * for upload; the zip file is deleted once the agent reports the upload done.
 */
public class LogUploadManager {
    private static final String TAG = "LogUploadManager";

    private static final String ZIP_SUFFIX = "_REMOTE_Log.zip";

    private static final int IS_REMOTE = 1;

    private static final int UPLOAD_NOW = 1;

    private Context mContext;

    private String mDetectLogZipFile;

    public LogUploadManager(Context context) {
        // Only the application context is kept. A null context turns every step into a no-op:
        // judgeNeedUpload is false, generateZipFiles returns early and uploadZipLogFiles finds no
        // path.
        mContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * Logs are captured and uploaded only when there is a network to send them over.
     *
     * @return true when the logs should be captured and uploaded
     */
    public boolean judgeNeedUpload() {
        return mContext != null && Utils.isNetworkConnected(mContext);
    }

    /**
     * Packs the detection log folder into one zip file in the cache folder.
     */
    public void generateZipFiles() {
        mDetectLogZipFile = null;
        String logDir = ParametersUtils.getLogFileDir();
        if (mContext == null || logDir == null || !new File(logDir).exists()) {
            Log.e(TAG, "no detection log to capture");
            return;
        }
        // The name is built as the cache folder, a separator, the current millis and the suffix,
        // e.g. cache/<millis>_REMOTE_Log.zip.
        String zipPath = mContext.getCacheDir().getPath() + File.separator
                + System.currentTimeMillis() + ZIP_SUFFIX;
        ZipFileUtil.zipFolder(logDir, zipPath);
        // The path is recorded only when the zip file exists afterwards, because zipFolder's
        // outcome is checked in no other way.
        if (new File(zipPath).exists()) {
            mDetectLogZipFile = zipPath;
        }
    }

    /**
     * Path of the zip file made by generateZipFiles, if one was made.
     *
     * @return the zip file path
     */
    public Optional<String> getmDetectLogZipFile() {
        return Optional.ofNullable(mDetectLogZipFile);
    }

    /**
     * Hands the zip file to the log agent; the file is deleted when the upload succeeded.
     */
    public void uploadZipLogFiles() {
        if (mDetectLogZipFile == null) {
            return;
        }
        // Copied to a final local, so the callback deletes the file it uploaded even if a later
        // generateZipFiles changes the field.
        final String zipFile = mDetectLogZipFile;
        try {
            int result = new LogCollectManager(mContext).uploadLogFile(zipFile, IS_REMOTE, UPLOAD_NOW,
                    new IUploadLogCallback.Stub() {
                        @Override
                        public void onProgress(int progress) {
                            Log.i(TAG, "upload progress " + progress);
                        }

                        @Override
                        public void onComplete(boolean isSucceed) {
                            // A failed upload leaves the zip in the cache folder.
                            if (isSucceed) {
                                ZipFileUtil.deleteFile(zipFile);
                            }
                        }
                    });
            Log.i(TAG, "upload started: " + result);
        } catch (RemoteException e) {
            Log.e(TAG, "log agent error");
        }
    }
}
