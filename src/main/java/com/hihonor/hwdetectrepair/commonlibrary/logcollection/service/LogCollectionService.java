/*
 * Runs one log-collection pass per intent on the IntentService worker thread. It copies files from
 * "/log/LogService/" and from the validated path lists into a "logs/" staging folder, within a 50
 * s deadline and a 32 MB byte budget, then zips that folder and deletes it. For local runs it also
 * encrypts the zip in place with AES, and it reports progress and result codes through
 * LogStatusRecorder. Control runs onHandleIntent → startCollectLog → isEncryptAndCompressFile →
 * isCopiedLogBasePriority (which uses the recursive copyLogsToSdCard) → isCompressedFileAndEncrypt
 * → isEncryptPlainWithAes. The static storage paths and archive name are shared with other classes
 * through the getters and setters.
 */
package com.hihonor.hwdetectrepair.commonlibrary.logcollection.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.AesEncryptionAndDecryption;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.LogCollectionParamEX;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.LogCompressUtil;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.LogStatusRecorder;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * IntentService handles queued intents one at a time on a single worker thread, so the instance
 * fields below are only touched from that thread during a run.
 */
public class LogCollectionService extends IntentService {
    private static final String REMOTE_LOG_ZIP = "_REMOTE_Log.zip";
    private static final String TAG = "LogCollectionService";

    /**
     * Pause of one second before the local finish broadcast.
     */
    private static final long THREAD_SLEEP_TIME = 1 * 1000;

    private static final String SEPARATOR = "_";

    private static final String ALL_VALID_LOGS_ARE_SUCCESSFULLY_COMPRESSED_ENCRYPTED =
            "All valid logs are successfully compressed & encrypted";

    private static final String LOGS_LST_FILE_IS_MISSING_EMPTY_OR_NO_LOGS_REQUESTED =
            "logs.lst file is Missing/Empty or no logs requested";

    private static final String COULD_NOT_CREATE = "Could not create ";

    private static final String NO_FILE_WAS_NOTHING_TO_COMPRESS = "no file was nothing to compress/";

    private static final String COMPRESSION_STARTED_FOR = "Compression started for:";

    private static final String COMPRESSION_FOR = "Compression for:";

    private static final String FAILED = " failed";

    private static final String ENCRYPT_BEGIN = "Encrypt begin";

    private static final String ENCRYPTION_PASS = "Encryption pass.";

    private static final String ENCRYPTION_FAIL = "Encryption fail.";

    private static final String COM_HUAWEI_ANDROID_LTA = "/com.huawei.android.lta/";

    private static final String STRING_SEPARATOR = "/";

    private static final String DATA_APP_CRASH = "data_app_crash@";

    private static final String DATA_SYSTEM_DROPBOX = "data/system/dropbox";

    private static final String SYSTEM_APP_CRASH = "system_app_crash@";

    private static final String SYSTEM_BOOT = "system_boot@";

    private static final String SYSTEM_LAST_KMSG = "system_last_kmsg@";

    private static final String SYSTEM_APP_WTF = "system_app_wtf@";

    private static final String EVENT_LOG = "event_log@";

    private static final String EVENT_DATA = "event_data@";

    private static final String APP_POWER = "app_power@";

    private static final int INIT_LIST_SIZE = 10;

    /**
     * Resolves to "/data/log/remote_debug" on Android; FULL_ZIP_PATH adds "/hwdetectrepair" below
     * it.
     */
    private static final String ZIP_PATH = File.separator + "data" + File.separator + "log"
            + File.separator + "remote_debug";

    public static final String FULL_ZIP_PATH = ZIP_PATH + File.separator + "hwdetectrepair";

    // file name of the remote diagnosis log archive
    private static String sRemoteCompressFile = "REMOTE_Log.zip";

    /**
     * Read in onHandleIntent after FileUtils.setStoragePath(); when it is null or empty, that run
     * collects nothing.
     */
    private static String sStorageDirectory;

    /**
     * Storage directory plus "/com.huawei.android.lta/", ending in a slash so "logs/", "logs.zip"
     * and "enLogs.zip" can be appended directly.
     */
    private static String sLogStoragePath;

    /**
     * Chooses the zip location and, when true, skips the emptiness check, the encryption and the
     * finish broadcast.
     */
    private boolean mIsRemoteDiagnosis = false;

    /**
     * Source path arrays copied after the LogService folder, in the order they were added; under
     * the byte cap, earlier arrays win.
     */
    private List<String[]> mValidFileList = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * Validated TP data paths; besides being copied, they are deleted at their source after a
     * complete, in-time copy.
     */
    private String[] mTpDataLists;

    public LogCollectionService() {
        super(TAG);
    }

    /**
     * Holds "REMOTE_Log.zip" until the first run builds the device-specific name in
     * isEncryptAndCompressFile.
     */
    public static String getRemoteCompressFile() {
        return sRemoteCompressFile;
    }

    public static String getStorageDirectory() {
        return sStorageDirectory;
    }

    public static void setStorageDirectory(String storageDirectory) {
        sStorageDirectory = storageDirectory;
    }

    public static String getLogStoragePath() {
        return sLogStoragePath;
    }

    public static void setLogStoragePath(String logStoragePath) {
        sLogStoragePath = logStoragePath;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Collects, compresses and encrypts the requested logs on the worker thread.
     *
     * @param intent Intent, the intent to launch this service.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            Log.w(TAG, "intent is null");
            return;
        }

        // This flag is set again for every intent, so each run is handled as remote only when its
        // own intent asks for it.
        mIsRemoteDiagnosis = intent.getExtras() != null
                && "remote_diagonsis".equals(intent.getStringExtra("extra"));

        // Must come before getStorageDirectory() so the directory read below reflects this call.
        FileUtils.setStoragePath();
        String dictionary = getStorageDirectory();
        if (dictionary != null && !"".equals(dictionary)) {
            setLogStoragePath(dictionary + COM_HUAWEI_ANDROID_LTA);
            // Creates the base folder and the named subfolders before any copying starts.
            FileUtils.makedirs(getLogStoragePath(),
                    LogCollectionParamEX.BUG_REPORT_PATH,
                    "transfer.detail.log",
                    LogCollectionParamEX.REMOTE_DIAGONSIS_DIR);
            startCollectLog();
            // Runs only when a storage directory exists, after the status entries from
            // startCollectLog are written.
            LogStatusRecorder.isWriteToStatusFile();
        }

        /*
         * wait 1 sec before announcing that compression has finished
         */
        if (!mIsRemoteDiagnosis) {
            // Local runs wait one second, then send the finish signal even when no storage
            // directory was found.
            letThreadSleep(THREAD_SLEEP_TIME);
            Intent intentLta = new Intent("ltaCompressFinish");
            // Limits the broadcast to this app's own package.
            intentLta.setPackage(getPackageName());
            LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(intentLta);
        }
    }

    private void letThreadSleep(long dwMilliseconds) {
        try {
            Thread.sleep(dwMilliseconds);
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException");
        }
    }

    /**
     * Status codes used here: "1000" for an empty request list, "3000" when the staging folder
     * cannot be made, and "2000" for full success.
     */
    private void startCollectLog() {
        String type = PlatformUtils.getChipType();
        // MTK chips skip this check, so they still run with an empty LST_CONTENTS.
        if (LogCollectionParamEX.LST_CONTENTS.length < 1 && !"MTK".equals(type)) {
            LogStatusRecorder.isUpdatedLogFile(LOGS_LST_FILE_IS_MISSING_EMPTY_OR_NO_LOGS_REQUESTED);
            LogStatusRecorder.updateError("1000");
            return;
        }

        String[] lstContents = LogStatusRecorder.validateRequestedLogs(LogCollectionParamEX.LST_CONTENTS);
        String[] serviceLstContents = LogStatusRecorder
                .validateRequestedLogs(LogCollectionParamEX.LST_LOGSERVICE_PRIORITY);
        String[] dataLstContents = LogStatusRecorder.validateRequestedLogs(LogCollectionParamEX.LST_LOGDATA_PRIORITY_MTK);
        mTpDataLists = LogStatusRecorder.validateRequestedLogs(LogCollectionParamEX.LST_TP_DATAS);
        mValidFileList.add(lstContents);
        mValidFileList.add(mTpDataLists);
        // Both platform lists are validated, but only one is queued: the MTK data list on MTK
        // chips, the LogService priority list elsewhere.
        if ("MTK".equals(type)) {
            mValidFileList.add(dataLstContents);
        } else {
            mValidFileList.add(serviceLstContents);
        }

        String dynamicPath = getLogStoragePath() + "logs/";
        if (FileUtils.isMakeDir(dynamicPath)) {
            Log.d(TAG, "create log dir success");
            // When this is false no success status is written here; the failure codes come from
            // isCompressedFileAndEncrypt.
            boolean isCopied = isEncryptAndCompressFile(dynamicPath);
            if (isCopied) {
                LogStatusRecorder.updateError("2000");
                LogStatusRecorder.isUpdatedLogFile(ALL_VALID_LOGS_ARE_SUCCESSFULLY_COMPRESSED_ENCRYPTED);
            }
        } else {
            LogStatusRecorder.updateError("3000");
            LogStatusRecorder.isUpdatedLogFile(COULD_NOT_CREATE + dynamicPath);
        }
    }

    private boolean isEncryptAndCompressFile(String logsPath) {
        boolean isCopied;
        String storeName;
        String logsZip;
        /*
         * copying may take at most 50 s
         */
        isCopied = isCopiedLogBasePriority(logsPath, SystemClock.elapsedRealtime() + 50 * 1000);
        // Produces a name like "PRODUCT_VERSION_SERIAL_TIME_REMOTE_Log.zip", stored statically for
        // getRemoteCompressFile; it is rebuilt on every run, including local ones.
        sRemoteCompressFile = DeviceInfo.getProductId()
                + SEPARATOR
                + DeviceInfo.getSystemVersionEx()
                + SEPARATOR
                + DeviceInfo.getShaSerialNumber()
                + SEPARATOR
                + DeviceInfo.getCurrentTime()
                + REMOTE_LOG_ZIP;
        // Remote archives go to REMOTE_DIAGONSIS_DIR under the device name; local runs always
        // write the fixed name "logs.zip", replacing the previous archive's path.
        if (mIsRemoteDiagnosis) {
            storeName =
                    LogCollectionParamEX.REMOTE_DIAGONSIS_DIR + File.separator + sRemoteCompressFile;
        } else {
            storeName = getLogStoragePath() + "logs.zip";
        }
        logsZip = storeName;

        isCopied = isCompressedFileAndEncrypt(logsPath, logsZip, isCopied);
        return isCopied;
    }

    /**
     * Writes the ciphertext to encryptPath. If that file is empty it returns false and leaves the
     * plain zip. Otherwise it deletes the plain file and renames the ciphertext onto its name, so
     * the caller's path then holds encrypted data.
     */
    private boolean isEncryptPlainWithAes(String filePath, String encryptPath) {
        AesEncryptionAndDecryption.crypt(filePath, encryptPath);
        boolean result = true;
        File encryptFile = new File(filePath);
        File zipFile = new File(encryptPath);
        if (zipFile.length() < 1) {
            return false;
        }

        if (!encryptFile.delete()) {
            // A failed delete is only logged; the rename that follows can then fail and turn the
            // result false.
            Log.e(TAG, "delete file error!");
        }

        if (!zipFile.renameTo(encryptFile)) {
            Log.e(TAG, "rename error!");
            result = false;
        }
        // The result is false when encryption produced nothing or the rename failed.
        return result;
    }

    private boolean isCompressedFileAndEncrypt(String destFile, String logsZip, boolean isCopied) {
        LogStatusRecorder.isUpdatedLogFile(COMPRESSION_STARTED_FOR + destFile);
        // The staging folder is deleted next whether or not compression succeeded.
        boolean isCompressed = new LogCompressUtil().isCompressed(destFile, logsZip);
        isCopied = isCompressed && isCopied;
        FileUtils.deleteDirOrFile(new File(destFile));
        // Remote runs return the combined copy and compress flag without the size check or
        // encryption.
        if (mIsRemoteDiagnosis) {
            return isCopied;
        }
        // check if zip file is created but nothing was written inside
        File remoteLog = new File(logsZip);
        // The empty-archive check comes before the compression result, so an empty zip reports
        // "1000" and is deleted even if compression failed.
        if (remoteLog.length() < 1) {
            LogStatusRecorder.isUpdatedLogFile(NO_FILE_WAS_NOTHING_TO_COMPRESS);
            LogStatusRecorder.updateError("1000");
            Log.d(TAG, "delete result = " + remoteLog.delete());
            isCopied = false;
        } else if (!isCompressed) {
            LogStatusRecorder.updateError("3000");
            LogStatusRecorder.isUpdatedLogFile(COMPRESSION_FOR + destFile + FAILED);
            isCopied = false;
        } else {
            /*
             * To call the encryption algorithm to start encryption
             */
            LogStatusRecorder
                    .isUpdatedLogFile(ENCRYPT_BEGIN);
            // "enLogs.zip" is only a temporary output, renamed back onto logsZip on success.
            if (isEncryptPlainWithAes(logsZip, getLogStoragePath() + "enLogs.zip")) {
                File file = new File(logsZip);
                // Measured after the rename, so the recorded size is that of the encrypted
                // archive.
                LogStatusRecorder.updateFileSize(file.length());
                LogStatusRecorder.isUpdatedLogFile(ENCRYPTION_PASS);
            } else {
                LogStatusRecorder.updateError("3000");
                LogStatusRecorder
                        .isUpdatedLogFile(ENCRYPTION_FAIL);
                isCopied = false;
            }
        }
        return isCopied;
    }

    /**
     * The returned flag starts true and is not changed in this method. The byte cap is shared
     * across both phases: each call gets the unused part of 33554432 bytes (32 MB). For example,
     * after 30 MB the next call gets a 2 MB budget; if it returns 2 MB, logSize reaches the cap
     * and the method returns at once, skipping later lists and the TP deletion.
     */
    private boolean isCopiedLogBasePriority(String logsPath, long limitTime) {
        boolean isCopied = true;
        long logSize = 0;
        long lstLogsServiceCopiedSize;
        long lstContentsLogsSize;
        // 32 MB in total
        long totalLogsCatSize = 33554432L;

        // The LogService folder is copied first, so it takes budget before any requested list.
        File file = new File("/log/LogService/");
        File[] getDirFileName = file.listFiles();

        if (getDirFileName != null) {
            for (int i = 0; i < getDirFileName.length; i++) {
                try {
                    // A getCanonicalPath IOException skips only that entry.
                    String destName = FileUtils.getDestName(getDirFileName[i].getCanonicalPath());
                    String dest = logsPath + destName;
                    lstLogsServiceCopiedSize = copyLogsToSdCard(limitTime,
                            getDirFileName[i].getCanonicalPath(),
                            dest,
                            totalLogsCatSize - logSize);
                    logSize = logSize + lstLogsServiceCopiedSize;

                    if (logSize >= totalLogsCatSize) {
                        return isCopied;
                    }
                } catch (IOException ex) {
                    Log.e(TAG, "get path error");
                }
            }
        }

        int mValidFileListSize = mValidFileList.size();
        for (int index = 0; index < mValidFileListSize; index++) {
            int childFileListSize = mValidFileList.get(index).length;
            for (int j = 0; j < childFileListSize; j++) {
                String destName = FileUtils.getDestName(mValidFileList.get(index)[j]);
                String dest = logsPath + destName;
                lstContentsLogsSize = copyLogsToSdCard(limitTime,
                        mValidFileList.get(index)[j],
                        dest,
                        totalLogsCatSize - logSize);
                logSize = logSize + lstContentsLogsSize;

                if (logSize >= totalLogsCatSize) {
                    return isCopied;
                }
            }
        }

        // These source paths are deleted only when every list was walked without hitting the size
        // cap and the deadline has not passed, so nothing was skipped by the deadline.
        if (SystemClock.elapsedRealtime() <= limitTime) {
            for (int i = 0; i < mTpDataLists.length; i++) {
                FileUtils.deleteDirOrFile(new File(mTpDataLists[i]));
            }
        }

        return isCopied;
    }

    /**
     * Returns the bytes charged against remainingSize. When a file would reach the budget, it is
     * not copied and the whole remainingSize is returned so the caller stops; with 1 MB left and a
     * 3 MB file, the result is 1 MB. A remainingSize of 0 turns off both the cap and the counting,
     * so such a call copies everything and returns 0.
     */
    private long copyLogsToSdCard(long limitTime, String source, String destName, long remainingSize) {
        long result = 0L;

        long nowTime = SystemClock.elapsedRealtime();
        // Checked at the start of every call, including recursive ones, so a subtree reached after
        // the deadline contributes 0 bytes.
        if (nowTime > limitTime) {
            Log.e(TAG, "LTA onlyCopyLogsToSDCard timeout");
            return result;
        }

        // The destination is created before the source is known to be a file or a folder.
        FileUtils.isMakeDir(destName);

        File sourceFile = new File(source);

        if (sourceFile.isFile()) {
            if (remainingSize != 0 && result + sourceFile.length() >= remainingSize) {
                return remainingSize;
            }
            FileUtils.copyFile(sourceFile, destName);
            if (remainingSize != 0) {
                result += sourceFile.length();
            }
            return result;
        }

        // list() gives null for a missing or unreadable path, which counts as nothing copied.
        String[] filePath = sourceFile.list();
        if (filePath == null) {
            return result;
        }

        for (int i = 0; i < filePath.length; i++) {
            if (remainingSize != 0 && result >= remainingSize) {
                return remainingSize;
            }
            String tempSource = source + File.separator + filePath[i];
            // Avoids a doubled separator when the source path already ends with one.
            if (source.endsWith(File.separator)) {
                tempSource = source + filePath[i];
            }
            File lastSourceFile = new File(tempSource);
            if (lastSourceFile.isFile()) {
                // Only files not matched by isShouldIgnored are checked against the budget here;
                // the copy and the byte count below apply to every file.
                if (!isShouldIgnored(lastSourceFile)) {
                    if (remainingSize != 0 && result + lastSourceFile.length() >= remainingSize) {
                        return remainingSize;
                    }
                }
                File file = new File((destName + "/" + lastSourceFile.getName()).toString());
                // An existing destination file is not overwritten, but its source length is still
                // charged.
                if (!file.exists()) {
                    FileUtils.copyFile(lastSourceFile, destName);
                }
                if (remainingSize != 0) {
                    result += lastSourceFile.length();
                }
            }
            if (lastSourceFile.isDirectory()) {
                // The child call gets whatever budget this level has left. The loop stops
                // before this once that budget is used up.
                long temporaryResult = copyLogsToSdCard(limitTime,
                        source + STRING_SEPARATOR + filePath[i],
                        destName + STRING_SEPARATOR + filePath[i],
                        remainingSize - result);
                result += temporaryResult;
            }
        }

        return result;
    }

    private static boolean isShouldIgnored(File logFile) {
        if (NullUtil.isNull(logFile)) {
            return true;
        }
        String fileName = logFile.getName();
        String filePath = logFile.getPath();
        if (NullUtil.isNull(fileName)) {
            return true;
        }
        // Locale.ROOT keeps lower-casing independent of the device language; every prefix constant
        // is already lower case.
        String newFileName = fileName.toLowerCase(Locale.ROOT);
        if (NullUtil.isNull(filePath)) {
            return true;
        }
        if (logFile.isFile() && (filePath.contains(DATA_SYSTEM_DROPBOX))) {
            if (!(newFileName.startsWith(DATA_APP_CRASH) || newFileName.startsWith(SYSTEM_APP_CRASH))) {
                return true;
            }
        }
        return newFileName.startsWith(SYSTEM_BOOT) || newFileName.startsWith(SYSTEM_LAST_KMSG)
                || newFileName.startsWith(SYSTEM_APP_WTF) || newFileName.startsWith(EVENT_LOG)
                || newFileName.startsWith(EVENT_DATA) || newFileName.startsWith(APP_POWER);
    }

}
