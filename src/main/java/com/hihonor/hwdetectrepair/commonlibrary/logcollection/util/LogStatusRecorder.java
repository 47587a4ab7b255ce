package com.hihonor.hwdetectrepair.commonlibrary.logcollection.util;

import android.os.StatFs;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.service.LogCollectionService;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Log status recorder for transfer
 */
public class LogStatusRecorder {
    private static final String TAG = "LogStatusRecorder";

    private static final int INIT_LIST_SIZE = 10;
    private static final long NEGATIVE_ONE = -1L;
    private static final String DETAIL_LOGFILE_NAME = "transfer.detail.log";
    private static final String STATUS_FILE_NAME = "transfer.status.log";
    private static final String STATUS_INFO = "[Status-info]";
    private static final String FILE_SIZE_INFO = "[File-size]";
    private static final String STATUS = "Status=";
    private static final String SIZE = "Size=";
    private static final String LOG_FOLDER = "Log folder ";
    private static final String IS_EMPTY = " is empty!";
    private static final String WRITING_STATUS_TO = "writing status to ";
    private static final String LOG = "Log ";
    private static final String DOESNT_EXIST_OR_CAN_T_READ = " doesnt exist or can't read!";

    /**
     * Holds the latest error code under STATUS_INFO and the latest size under FILE_SIZE_INFO; a
     * later update replaces the earlier one, so only the last value of each is written out.
     */
    private static Map<String, String> sStatusMap = new HashMap<String, String>(INIT_LIST_SIZE);

    /**
     * privacy constructor
     */
    private LogStatusRecorder() {
    }

    /**
     * append @message to log file
     *
     * @param message the message to append
     * @return if successful
     */
    public static boolean isUpdatedLogFile(String message) {
        // The storage path is joined directly with the file name, so it has to end in a separator
        // for the log to land inside that folder.
        String DETAIL_LOGFILE_FULLPATH = LogCollectionService.getLogStoragePath() + DETAIL_LOGFILE_NAME;
        String path = FileUtil.getCanonicalPath(new File(DETAIL_LOGFILE_FULLPATH));
        // An empty canonical path means the file cannot be located, and this is the only case that
        // returns false.
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File file = FileUtils.makeFiles(path);
        BufferedWriter out = null;
        try {
            /* using BufferedWriter will improve writer efficient */
            out = new BufferedWriter(new FileWriter(file, true));
            out.append(message);
            out.newLine();
        } catch (IOException e) {
            Log.e(TAG, "[updateLogFile] IOException");
            // Even after an I/O error the result is true, so callers cannot tell whether the line
            // was written.
            return true;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "[updateLogFile] close IOException");
                }
            }
        }
        return true;
    }

    /**
     * update error code
     *
     * @param errorCode the error code to update
     */
    public static void updateError(String errorCode) {
        Log.i(TAG, "" + errorCode);
        sStatusMap.put(STATUS_INFO, errorCode);
    }


    /**
     * write the final status to log status file
     *
     * @return if successful
     */
    public static boolean isWriteToStatusFile() {
        // Records the status write in the detail log before the status file is opened.
        isUpdatedLogFile(WRITING_STATUS_TO + STATUS_FILE_NAME);
        String fullPath = LogCollectionService.getLogStoragePath() + STATUS_FILE_NAME;
        String pathName;
        BufferedWriter outStatus = null;
        try {
            File file = new File(fullPath);
            pathName = file.getCanonicalPath();
            /* using BufferedWriter will improve writer efficient */
            outStatus = new BufferedWriter(new FileWriter(pathName, false));
            String otherError = STATUS + LogStatusRecorder.getOtherErrors();
            outStatus.write(STATUS_INFO + System.lineSeparator());
            outStatus.write(otherError + System.lineSeparator());
            // Layout: a status header, then "Status=<code>", a blank line, a size header, then
            // "Size=<bytes>" with no trailing newline.
            outStatus.write(System.lineSeparator() + FILE_SIZE_INFO + System.lineSeparator());
            outStatus.write(SIZE + LogStatusRecorder.getFileSize());
        } catch (IOException e) {
            Log.e(TAG, "IOException");
        } finally {
            if (outStatus != null) {
                try {
                    outStatus.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing file ");
                }
            }
        }
        // Returns true whether or not the write succeeded.
        return true;
    }

    private static String getOtherErrors() {
        /* Only show one error code */
        if (sStatusMap.containsKey(STATUS_INFO)) {
            return sStatusMap.get(STATUS_INFO);
        }

        /* Using the default error when can't find transfer error */
        return "3000";
    }

    private static String getFileSize() {
        String otherError = "";
        if (sStatusMap.containsKey(FILE_SIZE_INFO)) {
            otherError = sStatusMap.get(FILE_SIZE_INFO);
        }
        /* Default size when no file size was recorded */
        if (otherError.length() == 0) {
            otherError = "0";
        }
        return otherError;
    }

    /**
     * validate and eliminate the invalid logs
     *
     * @param logsPath the logs to validate
     * @return if successful
     */
    public static String[] validateRequestedLogs(String[] logsPath) {
        if (logsPath == null) {
            return new String[0];
        }
        int count = 0;
        int index = 0;
        // Sized for the worst case where every path is valid; count tracks how many slots are
        // actually filled.
        String[] logs = new String[logsPath.length];
        // check if requested files exist
        while (index < logsPath.length) {
            File logsOrFolders = new File(logsPath[index]);

            if (logsOrFolders.exists() && logsOrFolders.canRead()) {
                /* Check if the log selected is a folder */
                if (logsOrFolders.isDirectory()) {
                    File[] listofFiles = logsOrFolders.listFiles();
                    // A null listing, for example when the directory cannot be listed, is treated
                    // the same as an empty folder and skipped.
                    if (listofFiles == null || listofFiles.length < 1) {
                        // Empty folder, don't collect it
                        isUpdatedLogFile(LOG_FOLDER + logsPath[index] + IS_EMPTY);
                    } else {
                        logs[count++] = logsPath[index];
                    }
                } else {
                    // A readable plain file is kept as it is, whatever its size.
                    logs[count++] = logsPath[index];
                }
            } else {
                isUpdatedLogFile(LOG + logsPath[index] + DOESNT_EXIST_OR_CAN_T_READ);
            }
            index++;
        }
        String[] validLogs = new String[count];
        // Trims to the kept entries in their input order; with no valid paths the result is an
        // empty array.
        System.arraycopy(logs, 0, validLogs, 0, count);
        return validLogs;
    }

    /**
     * get available space
     *
     * @return free space
     */
    public static long getAvailableSpaceInBytes() {
        String destPath = LogCollectionService.getStorageDirectory();
        StatFs destStat = new StatFs(destPath);
        // Both factors are cast to long before multiplying so that block count times block size
        // cannot overflow int; 3,000,000 blocks of 4096 bytes is about 12.3 GB.
        return (long) destStat.getAvailableBlocks() * (long) destStat.getBlockSize();
    }

    /**
     * get available space
     *
     * @param path the path to check
     * @return free space
     */
    public static long getAvailableSpaceInBytes(String path) {
        StatFs destStat = new StatFs(path);
        return (long) destStat.getAvailableBlocks() * (long) destStat.getBlockSize();
    }

    /**
     * update file size
     *
     * @param fileSize the file size to update
     */
    public static void updateFileSize(long fileSize) {
        Log.i(TAG, fileSize + "B");
        sStatusMap.put(FILE_SIZE_INFO, fileSize + "");
    }
}
