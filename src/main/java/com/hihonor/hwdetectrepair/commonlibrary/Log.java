/*
 * Mirrors log calls to Android logcat and appends each one as a timestamped line to a text file
 * under TestParameters.LOG_FILE_DIR. The public level methods all route through log, which drops
 * null messages, prints to logcat at the matching priority and then calls writeLogtoFile. Under
 * the class lock, that method makes sure the directory exists, opens the file in append mode,
 * writes one line and closes the writers again. The static fields hold the message, file and
 * writers only for the duration of one write. deleleDdtLog clears the log directory tree, and
 * getDdtLogFileFullName reports where the file lives.
 */
package com.hihonor.hwdetectrepair.commonlibrary;

import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.hwdetectrepair.commonlibrary.utils.TestParameters;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Responsible for logging module
 *
 */
public class Log {
    /**
     * Tag for the logger's own failure reports on the write path; those go straight to
     * android.util.Log so a failing file write does not call back into this class.
     */
    private static final String TAG = "DDTLog";

    // log level
    private static final char VERBOSE_LEVEL = 'v';

    /**
     * Each level char is both the switch key in log and, through String.valueOf, the level column
     * written to the file line.
     */
    private static final char INFO_LEVEL = 'i';

    private static final char WARN_LEVEL = 'w';

    private static final char DEBUG_LEVEL = 'd';

    private static final char ERROR_LEVEL = 'e';

    // log file name
    private static final String LOG_FILE_NAME = "ddt_test";

    private static final String SEMICOLON = ": ";

    private static final String FILE_NAME_SUFFIX = "_log.txt";

    /**
     * SimpleDateFormat is not thread-safe, so it is only used inside the synchronized getLogTime.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault());

    /**
     * These writer, file and message fields are rebuilt on every writeLogtoFile call; their values
     * matter only inside one synchronized write.
     */
    private static BufferedWriter sBufferWriter = null;

    private static File sFileDirectory = null;

    private static File sLogFile = null;

    private static FileWriter sFileWriter = null;

    private static String sFullFileName = null;

    private static String sLogMessage = null;

    /**
     * Only d checks this flag; when it is false, debug messages reach neither logcat nor the file.
     */
    private static boolean sIsNeedDbgLog = true;

    /**
     * error log
     *
     * @param tag log tag
     * @param msg log content
     */
    public static void e(String tag, String msg) {
        log(tag, msg, ERROR_LEVEL);
    }

    /**
     * warn log
     *
     * @param tag log tag
     * @param msg log content
     */
    public static void w(String tag, String msg) {
        log(tag, msg, WARN_LEVEL);
    }

    /**
     * information log
     *
     * @param tag log tag
     * @param msg log content
     */
    public static void i(String tag, String msg) {
        log(tag, msg, INFO_LEVEL);
    }

    /**
     * debug log
     *
     * @param tag log tag
     * @param msg log content
     */
    public static void d(String tag, String msg) {
        if (sIsNeedDbgLog) {
            log(tag, msg, DEBUG_LEVEL);
        }
    }

    /**
     * verbose log
     *
     * @param tag log tag
     * @param msg log content
     */
    public static void v(String tag, String msg) {
        log(tag, msg, VERBOSE_LEVEL);
    }

    /**
     * according to log level, write log content to the file
     *
     * @param tag log tag
     * @param msg log content
     * @param level log level
     */
    private static void log(String tag, String msg, char level){
        // A null message is dropped entirely: nothing goes to logcat and nothing to the file.
        if (msg == null) {
            return;
        }
        switch (level) {
            case ERROR_LEVEL:
                android.util.Log.e(tag, msg);
                break;
            case WARN_LEVEL:
                android.util.Log.w(tag, msg);
                break;
            case INFO_LEVEL:
                android.util.Log.i(tag, msg);
                break;
            case DEBUG_LEVEL:
                android.util.Log.d(tag, msg);
                break;
            case VERBOSE_LEVEL:
                android.util.Log.v(tag, msg);
                break;
            // log is private and only receives the five level constants, so this branch is a
            // fallback that treats any other char as verbose.
            default:
                android.util.Log.v(tag, msg);
                break;
        }
        // The file write comes after logcat, so the logcat line still appears when the directory
        // or file cannot be written.
        writeLogtoFile(String.valueOf(level), tag, msg);
    }

    private static synchronized String getLogTime() {
        return TIME_FORMAT.format(new Date());
    }

    /**
     * Synchronized on the class, so lines from concurrent callers do not interleave or share the
     * static writer fields mid-write.
     */
    private static synchronized void writeLogtoFile(String level, String tag, String msg) {
        boolean exists = checkFilePath();
        if (!exists) {
            android.util.Log.e(TAG, "Failed to make directory");
            return;
        }
        // With level 'e', tag "X" and msg "boom", the line is "<yyyy-MM-dd HH:mm:ss>: e: X: boom".
        sLogMessage = getLogTime() + SEMICOLON + level + SEMICOLON + tag + SEMICOLON + msg;
        sFullFileName = LOG_FILE_NAME + FILE_NAME_SUFFIX;
        sLogFile = new File(sFileDirectory, sFullFileName);
        try {
            // Append mode with a fresh writer per call: each message is one open–write–close
            // cycle, and no handle stays open between calls.
            sFileWriter = new FileWriter(sLogFile, true);
            sBufferWriter = new BufferedWriter(sFileWriter);
            sBufferWriter.write(sLogMessage);
            sBufferWriter.newLine();
        } catch (IOException e) {
            android.util.Log.e(TAG, "Failed to write with IOException");
        } finally {
            // Closing the buffered writer first flushes the pending line into the file writer
            // before that is closed too.
            FileUtils.closeFileStreamNotThrow(sBufferWriter);
            FileUtils.closeFileStreamNotThrow(sFileWriter);
        }
    }

    /**
     * Returns true when the directory already exists or mkdirs creates it; if a regular file
     * occupies the path, mkdirs fails and the write is skipped.
     */
    private static boolean checkFilePath() {
        sFileDirectory = new File(TestParameters.LOG_FILE_DIR);
        if (sFileDirectory == null) {
            android.util.Log.e(TAG, "file directory is null");
            return false;
        }
        try {
            if (!sFileDirectory.exists() || !sFileDirectory.isDirectory()) {
                // make a folder
                boolean result = sFileDirectory.mkdirs();
                if (!result) {
                    android.util.Log.e(TAG, "Failed to make directory ");
                    return false;
                }
            }
        } catch (SecurityException e) {
            android.util.Log.e(TAG,"SecurityException");
            return false;
        } catch (Exception e) {
            android.util.Log.e(TAG, "Exception");
            return false;
        }
        return true;
    }

    /**
     * Depth-first, so children are removed before their parent. An entry whose name contains
     * "crash" is kept, and a directory still holding such an entry fails to delete, which logs
     * "delete failure".
     */
    private static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File child : files) {
                deleteRecursively(child);
            }
        }
        // entries whose name contains "crash" are kept
        if (!file.getName().contains("crash")) {
            if (!file.delete()) {
                Log.e(TAG, "delete failure");
            }
        }
    }

    /**
     * method to delete DDT log files
     */
    public static void deleleDdtLog() {
        // This debug line is itself appended to the log file before the walk starts, so it is
        // deleted along with the rest.
        Log.d(TAG, "delete DDT log");
        File ddtLogFile = new File(TestParameters.LOG_FILE_DIR + File.separator);
        // The walk starts at the log directory itself, so that directory is removed too unless its
        // name contains "crash" or something inside it survives.
        deleteRecursively(ddtLogFile);
    }

    /**
     * method to get log file full path
     */
    public static String getDdtLogFileFullName() {
        // Builds the same "ddt_test_log.txt" name that writeLogtoFile appends to, joined to
        // LOG_FILE_DIR with Constants.SEPARATOR.
        return TestParameters.LOG_FILE_DIR + Constants.SEPARATOR + "ddt_test" + FILE_NAME_SUFFIX;
    }
}
