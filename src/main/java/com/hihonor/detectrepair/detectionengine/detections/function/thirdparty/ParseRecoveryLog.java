/*
 * Scans a fixed set of recovery log paths when constructed and keeps the latest stop-line time
 * found once a reset command has been seen; getResetTime exposes it. The constructor calls
 * isExistRecoveryFile, which passes each existing path to parseRecoveryLog. That method reads
 * lines in order, lets setFileFlags raise update and reset flags from recovery command lines, and
 * takes times from stop lines. The flags and times are fields shared by all files, so a flag
 * raised in one file also applies to stop lines in files read later.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.thirdparty;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * ParseRecoveryLog
 *
 */
public class ParseRecoveryLog {
    private static final String TAG = ParseRecoveryLog.class.getSimpleName();

    private static final String RECOVERY_LOG_PATH1 = "/log/recovery.log";

    private static final String RECOVERY_LOG_PATH2 = "/log/recovery_log";

    private static final String RECOVERY_LOG_DIR_PATH = "/log/recovery/recovery_log";

    private static final String SPLASH_PATH = "/splash2/recovery_log";

    private static final String SPLASH_RECOVERY_PATH = "/splash2/recovery/recovery_log";

    private static final String START_IDX_TYPE = "[";

    private static final String END_IDX_TYPE = "]";

    private static final String SPLASH_2 = "splash2";

    private static final String LOG_RECOVERY_LOG_FILE = "logRecoveryLogFile";

    private static final String LOG_RECOVERY_LOG = "logRecoveryLog";

    private static final String LOG_RECOVERY = "logRecovery";

    private static final String SPLASH_2_RECOVERY = "splash2Recovery";

    private static final String BEGIN_FLAG = "Command: \"recovery\"";

    private static final String UPDATE_FLAG = "UPDATE";

    private static final String RESET_FLAG = "wipe_data";

    private static final String HUAWEI_RECOVERY_STOPPED = "huawei recovery stopped!";

    private static final int INDEX_SHIFTING = 4;

    private static final int DEFAULT_LIST_SIZE = 5;

    /**
     * Latest stop-line time seen while the update flag was set; in this class it is only written
     * to the log.
     */
    private long mUpdateTime = 0L;

    /**
     * Latest stop-line time seen while the reset flag was set; stays 0 when no file yields one.
     */
    private long mResetTime = 0L;

    /**
     * Set once any parsed line carries an update command and never cleared, across all files.
     */
    private boolean mIsUpdateFlag = false;

    private boolean mIsResetFlag = false;

    public ParseRecoveryLog() {
        mUpdateTime = 0L;
        mResetTime = 0L;
        // All parsing happens here, so getResetTime already holds its final value once the object
        // exists.
        isExistRecoveryFile();
    }

    /**
     * getResetTime
     */
    public long getResetTime() {
        return mResetTime;
    }

    private void isExistRecoveryFile() {
        File filePath;
        Map<String, String> recoveryDirPath = new HashMap<>(DEFAULT_LIST_SIZE);
        recoveryDirPath.put(SPLASH_2, SPLASH_PATH);
        recoveryDirPath.put(SPLASH_2_RECOVERY, SPLASH_RECOVERY_PATH);
        recoveryDirPath.put(LOG_RECOVERY_LOG_FILE, RECOVERY_LOG_PATH1);
        recoveryDirPath.put(LOG_RECOVERY_LOG, RECOVERY_LOG_PATH2);
        recoveryDirPath.put(LOG_RECOVERY, RECOVERY_LOG_DIR_PATH);
        // HashMap order is not defined, and each existing file is parsed with the same fields, so
        // mResetTime keeps the latest reset time found in any file.
        for (String filePathKey : recoveryDirPath.keySet()) {
            if (NullUtil.isNull(filePathKey)) {
                continue;
            }
            filePath = new File(recoveryDirPath.get(filePathKey));
            // Missing paths are skipped with only a debug log; if none exist, both times stay 0.
            if (!filePath.exists()) {
                Log.d(TAG, "filePathKey in recoveryDirPath file not exists");
                continue;
            }
            parseRecoveryLog(recoveryDirPath.get(filePathKey));
        }
    }

    private void parseRecoveryLog(String filePathKey) {
        if (NullUtil.isNull(filePathKey)) {
            Log.d(TAG, "parseRecoveryLog: The fileName is null");
            return;
        }
        long resetBeginTime;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            // isResetFlag is per file: each file must contain its own stop line before its lines
            // can move the times.
            boolean isResetFlag = false;
            resetBeginTime = 0L;
            inputStreamReader = new InputStreamReader(
                    new FileInputStream(filePathKey), "UTF-8");
            bufferedReader = new BufferedReader(inputStreamReader);
            String fileLine;
            while ((fileLine = bufferedReader.readLine()) != null) {
                setFileFlags(fileLine);
                if (fileLine.contains(HUAWEI_RECOVERY_STOPPED)) {
                    // Takes the text after the first [ up to the first ], minus its last four
                    // characters, and parses it with yyyy-MM-dd HH:mm:ss. For a bracket holding 23
                    // characters, the first 19 are kept, which is the length of that pattern.
                    String tempTime = fileLine.substring(fileLine.indexOf(START_IDX_TYPE) + 1,
                            fileLine.indexOf(END_IDX_TYPE) - INDEX_SHIFTING);
                    resetBeginTime = DateUtil.dateStr2Lng(tempTime, "yyyy-MM-dd HH:mm:ss");
                    isResetFlag = true;
                }
                // Until a stop line is found in this file, the lines only update the flags.
                if (!isResetFlag) {
                    continue;
                }
                // Every later line re-applies the most recent stop time, so a command line that
                // follows a stop line still raises the time to that stop's value.
                if (mIsUpdateFlag && isResetFlag && (mUpdateTime < resetBeginTime)) {
                    mUpdateTime = resetBeginTime;
                }
                if (mIsResetFlag && isResetFlag && (mResetTime < resetBeginTime)) {
                    mResetTime = resetBeginTime;
                }
            }
            Log.d(TAG, "mResetTime = " + mResetTime + "mUpdateTime = " + mUpdateTime);
        } catch (IOException exp) {
            Log.e(TAG, "parseRecoveryLog IOException");
        } finally {
            if (bufferedReader != null) {
                // The buffered reader is closed first, then the stream reader it wraps.
                FileUtil.closeStream(bufferedReader);
            }
            if (inputStreamReader != null) {
                FileUtil.closeStream(inputStreamReader);
            }
        }
    }

    private void setFileFlags(String fileLine) {
        if (NullUtil.isNull(fileLine)) {
            Log.d(TAG, "setFileFlags: The fileLine is null");
            return;
        }
        // A command line containing both UPDATE and wipe_data raises only the update flag because
        // of the else branch.
        if (fileLine.contains(BEGIN_FLAG)) {
            if (fileLine.contains(UPDATE_FLAG)) {
                mIsUpdateFlag = true;
            } else if (fileLine.contains(RESET_FLAG)) {
                mIsResetFlag = true;
            }
        }
    }
}
