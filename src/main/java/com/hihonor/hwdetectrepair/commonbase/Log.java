/*
 * Sends each message to logcat at the matching level and appends a timestamped line to
 * ddt_test_log.txt under Constants.DEFAULT_LOG_FILE_DIR. The public level methods all funnel into
 * log, which calls writeLogtoFile. writeLogtoFile runs under the class lock, creates the directory
 * if needed, then opens, writes and closes the file for every message. deleleDdtLog clears that
 * directory tree but keeps entries whose names contain "crash".
 */
package com.hihonor.hwdetectrepair.commonbase;

import com.hihonor.hwdetectrepair.commonbase.base.Constants;
import com.hihonor.hwdetectrepair.commonbase.utils.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 *
 * Writes messages to logcat and appends them to the DDT log file
 *
 */

public class Log {
    private static final String FILE_NAME_SUFFIX = "_log.txt";

    /**
     * SimpleDateFormat is not thread-safe; it is used only inside synchronized getLogTime.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault());

    private static final String LOG_FILE_NAME = "ddt_test";

    private static final String TAG = "DDTLog";

    private static final char VERBOSE_LEVEL = 'v';

    private static final char DEBUG_LEVEL = 'd';

    private static final char INFO_LEVEL = 'i';

    private static final char WARN_LEVEL = 'w';

    private static final char ERROR_LEVEL = 'e';

    /**
     * These static fields are scratch state rewritten on every write; they are shared across
     * threads only inside synchronized writeLogtoFile.
     */
    private static BufferedWriter sBufferWriter = null;

    private static File sFileDirectory = null;

    private static File sLogFile = null;

    private static FileWriter sFileWriter = null;

    private static String sFullFileName = null;

    private static String sLogMessage = null;

    private static boolean sIsNeedDbgLog = true;

    private Log() {
    }

    /**
     * Log an error message
     *
     * @param tag tag
     * @param msg msg
     */
    public static void e(String tag, String msg) {
        log(tag, msg, ERROR_LEVEL);
    }

    /**
     * Log a warning message
     *
     * @param tag tag
     * @param msg msg
     */
    public static void w(String tag, String msg) {
        log(tag, msg, WARN_LEVEL);
    }

    /**
     * Log a debug message
     *
     * @param tag tag
     * @param msg msg
     */
    public static void d(String tag, String msg) {
        if (sIsNeedDbgLog) {
            log(tag, msg, DEBUG_LEVEL);
        }
    }

    /**
     * Log an info message
     *
     * @param tag tag
     * @param msg msg
     */
    public static void i(String tag, String msg) {
        log(tag, msg, INFO_LEVEL);
    }

    /**
     * Log a verbose message
     *
     * @param tag tag
     * @param msg msg
     */
    public static void v(String tag, String msg) {
        log(tag, msg, VERBOSE_LEVEL);
    }

    /**
     * A null msg is dropped before reaching either logcat or the file. The level char becomes the
     * file tag, e.g. 'e' is written as "e".
     */
    private static void log(String tag, String msg, char level) {
        if (msg == null) {
            return;
        }
        // Determine the log level based on the parameters
        switch (level) {
            case ERROR_LEVEL:
                android.util.Log.e(tag, msg);
                break;
            case WARN_LEVEL:
                android.util.Log.w(tag, msg);
                break;
            case DEBUG_LEVEL:
                android.util.Log.d(tag, msg);
                break;
            case INFO_LEVEL:
                android.util.Log.i(tag, msg);
                break;
            case VERBOSE_LEVEL:
                android.util.Log.v(tag, msg);
                break;
            default:
                android.util.Log.v(tag, msg);
                break;
        }
        writeLogtoFile(String.valueOf(level), tag, msg);
    }

    /**
     * Get the current time as "yyyy-MM-dd HH:mm:ss"
     *
     * @return the current time
     */
    private static synchronized String getLogTime() {
        return TIME_FORMAT.format(new Date());
    }

    private static synchronized void writeLogtoFile(String level, String tag, String msg) {
        if (!checkFilePath()) {
            android.util.Log.e(TAG, "Failed to make directory");
            return;
        }
        // For example, i("WlanConnectionActivity", "onReceive") produces the time followed by ":
        // i: WlanConnectionActivity: onReceive".
        sLogMessage = getLogTime() + ": " + level + ": " + tag + ": " + msg;
        sFullFileName = FILE_NAME_SUFFIX;
        sFullFileName = LOG_FILE_NAME + sFullFileName;
        sLogFile = new File(sFileDirectory, sFullFileName);
        try {
            // The true argument opens the file in append mode, so earlier lines are kept across
            // calls.
            sFileWriter = new FileWriter(sLogFile, true);
            sBufferWriter = new BufferedWriter(sFileWriter);
            sBufferWriter.write(sLogMessage);
            sBufferWriter.newLine();
        } catch (IOException e) {
            android.util.Log.e(TAG, "Failed to write with IOException");
        } finally {
            // Turn off the output stream
            FileUtil.closeFileStreamNotThrow(sBufferWriter);
            FileUtil.closeFileStreamNotThrow(sFileWriter);
        }
    }

    /**
     * Runs before every write; on failure writeLogtoFile returns, so the message reaches logcat
     * only.
     */
    private static boolean checkFilePath() {
        sFileDirectory = new File(Constants.DEFAULT_LOG_FILE_DIR);
        if (sFileDirectory == null) {
            android.util.Log.e(TAG, "file directory is null");
            return false;
        }
        try {
            // Create a directory if it does not exist
            if (!sFileDirectory.exists() || !sFileDirectory.isDirectory()) {
                if (!sFileDirectory.mkdirs()) {
                    android.util.Log.e(TAG, "Failed to make directory ");
                    return false;
                }
            }
        } catch (SecurityException se) {
            android.util.Log.e(TAG, "SecurityException");
            return false;
        } catch (Exception e) {
            android.util.Log.e(TAG, "Exception");
            return false;
        }
        return true;
    }

    /**
     * Children are deleted before their parent so that directories are empty by the time they are
     * deleted.
     */
    private static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
        }
        // A directory that still holds a kept crash entry fails to delete. The e call then writes
        // to the log, which recreates the directory and the log file through checkFilePath.
        if (!file.getName().contains("crash") && !file.delete()) {
            e(TAG, "delete failure");
        }
    }

    /**
     * Delete ddt log
     */
    public static void deleleDdtLog() {
        // This line is written into the log file before the deletion runs, so it is removed along
        // with the rest.
        d(TAG, "delete DDT log");
        deleteRecursively(new File(Constants.DEFAULT_LOG_FILE_DIR + File.separator));
    }

    /**
     * Get ddt log path
     *
     * @return ddt log path
     */
    public static String getDdtLogFileFullName() {
        // Uses the same name parts as writeLogtoFile, but joins them with Constants.SEPARATOR
        // instead of building a File.
        return Constants.DEFAULT_LOG_FILE_DIR + Constants.SEPARATOR + "ddt_test" + FILE_NAME_SUFFIX;
    }
}
