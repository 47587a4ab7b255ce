/*
 * Finds the latest recovery-mode update time and factory reset time by reading recovery logs.
 * parseLogService first looks for a reset_log file in each RECOVERY_PATHS directory and takes a
 * reset time from its last parseable line. It then scans the same directories for plain recovery
 * logs and for gzip-compressed old logs, decompressing the latter into a temporary file before
 * reading them. Log parsing walks sessions between begin and end markers and keeps the largest end
 * time per session type in static fields. getUpdateTime and getResetTime read those fields, so
 * results persist across instances until a new FileParse is constructed.
 */
package com.hihonor.hwdetectrepair.commonlibrary.fat;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * Description: 解析recovery日志
 */
public class FileParse {
    /**
     * Number of characters dropped from the end of the bracketed text before ']', leaving the part
     * parsed as "yyyy-MM-dd HH:mm:ss".
     */
    private static final int INVALID_BIT = 4;
    private static final int NUM_DEFAULT = -1;
    private static final int KB_SIZE = 1024;
    private static final String CODE_UTF_8 = "utf-8";
    private static final String MODE_READ = "r";
    private static final String CMD_BEGIN = "Command: \"recovery\"";
    private static final String CMD_END = "huawei recovery stopped!";
    private static final String CMD_RESET_END = "wipe_data_factory_menu success";
    private static final String RESET = "wipe_data";
    private static final String UPDATE = "UPDATE";
    private static final String EMPTY_STRING = "";
    private static final String RIGHT_BRACKET = "]";
    private static final String LEFT_BRACKET = "[";
    private static final String RECOVERY_LOG_ONE = "recovery_log";
    private static final String RECOVERY_LOG_TOW = "recovery.log";
    private static final String TAG = "FileParse";

    // 结束行未取到时间时为true，下一行继续取时间
    private boolean mIsHadTime = false;
    private static final String SD_UPDATE = "factory_sd_update";
    private static final String CMD_BEGIN_EMUI9 = "Command: \"/sbin/recovery\"";
    private static final String UPDATE_EMUI9 = "--update_package";
    private static final String CMD_END_EMUI9 = "huawei recovery end";
    private static final String RECOVERY_OLDLOG = "recovery_log.old";

    // 重置时间标识符
    private static final String RESET_LOG_NAME = "reset_log";
    private static final String RESET_LOG_START = "time:";
    private static final String RESET_LOG_DATE_END = "mode:";
    // 解压后的临时日志文件，解析完成后删除
    private static final String FILE_BACKUP = ParametersUtils.getLogFileDir() + Constants.SEPARATOR + "recovery_log.txt";
    /**
     * Both loops of parseLogService search these directories in this order. The reset_log search
     * stops at the first directory that gives a nonzero time.
     */
    private static final String[] RECOVERY_PATHS = {"/splash2/recovery/", "/splash2/", "/log/", "/log/recovery"};
    /**
     * These are shared by all instances, and zero means not found yet. parseLogService tests for
     * zero to decide whether to parse at all.
     */
    private static long sUpdateTime = 0L;
    private static long sResetTime = 0L;

    /**
     * 描述：构造函数
     */
    public FileParse() {
        // Clearing the static results makes the next parseLogService call parse the logs again
        // instead of returning at once.
        sUpdateTime = 0L;
        sResetTime = 0L;
    }

    public static long getUpdateTime() {
        return sUpdateTime;
    }

    public static long getResetTime() {
        return sResetTime;
    }

    /**
     * Takes the text from index 5 (the length of "time:") up to the first "mode:", trims it, and
     * parses it as yyyyMMddHHmmss. For example, with "mode:" at index 20 the time text is
     * characters 5 to 19. An empty string is parsed instead when "mode:" is missing (index -1) or
     * starts at or before index 5. Null input gives 0.
     */
    private long getResetLogTimeForStr(String resetLogData) {
        if (NullUtil.isNull(resetLogData)) {
            return 0L;
        }
        String timeStr = "";
        try {
            int indexTime = resetLogData.indexOf(RESET_LOG_DATE_END);
            if (indexTime > resetLogData.length() || indexTime - RESET_LOG_START.length() <= 0) {
                timeStr = "";
            } else {
                timeStr = resetLogData.substring(RESET_LOG_START.length(), indexTime).trim();
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "log error");
        }
        return DateUtil.dateStr2Lng(timeStr, "yyyyMMddHHmmss");
    }

    /**
     * Walks the file backward one byte at a time. At each byte equal to the first character of the
     * line separator, it reads everything after that byte to end of file and parses a time from
     * that tail, whose first line is the one just reached. It stops at the first nonzero result.
     * If the walk reaches offset 0, the whole file is read from the start and parsed the same way.
     */
    private long getResetLogTime(String fileAddress) {
        RandomAccessFile accessFile = null;
        long logTime = 0L;
        try {
            accessFile = new RandomAccessFile(fileAddress, MODE_READ);
            long length = accessFile.length();
            long seek = 0L;
            if (length > 0) {
                seek = length - 1;
                char newLine = System.lineSeparator().charAt(0);
                while (seek > 0) {
                    seek -= 1;
                    accessFile.seek(seek);
                    byte charByte = accessFile.readByte();
                    if (charByte == newLine) {
                        // readByte has already advanced the pointer, so the following read starts
                        // right after the newline byte.
                        byte[] lastBytes = new byte[(int) (length - seek)];
                        logTime = getResetLogTimeForStr(getLastLine(accessFile.read(lastBytes), lastBytes));
                        if (logTime != 0L) {
                            break;
                        }
                    }
                }
                if (seek == 0L) {
                    accessFile.seek(0L);
                    byte[] lastBytes = new byte[(int) (length - seek)];
                    logTime = getResetLogTimeForStr(getLastLine(accessFile.read(lastBytes), lastBytes));
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "can not find");
        } catch (IOException e) {
            Log.e(TAG, "read io error");
        } finally {
            try {
                if (accessFile != null) {
                    accessFile.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "close io error");
            }
        }
        return logTime;
    }

    /**
     * Decodes the whole buffer as UTF-8 unless the read reported zero bytes, in which case the
     * result is empty.
     */
    private String getLastLine(int readResult, byte[] readBuffer) throws UnsupportedEncodingException {
        String str = "";
        if (readResult != 0) {
            str = new String(readBuffer, CODE_UTF_8);
        }
        return str;
    }

    /**
     * 描述：解析方法
     */
    public void parseLogService() {
        // Results from an earlier call on any instance are reused; only the constructor clears
        // them.
        if (sUpdateTime != 0L || sResetTime != 0L) {
            return;
        }

        // reset_log is checked first so that a known reset time lets parseRecoveryLog stop early
        // at reset sessions.
        for (String path : RECOVERY_PATHS) {
            final String fileAddress = path + File.separator + RESET_LOG_NAME;
            if (Utils.isFileExists(fileAddress)) {
                sResetTime = getResetLogTime(fileAddress);
            } else {
                Log.e(TAG, "reset log is not find");
            }
            if (sResetTime != 0L) {
                break;
            }
        }
        for (String filePath : RECOVERY_PATHS) {
            File[] files = new File(filePath).listFiles();
            if (files != null) {
                getFileContent(files);
            } else {
                Log.i(TAG, "filePath in RECOVERY_PATHS of parseLogService() not exists");
            }
            // The scan stops after the first directory that yields any time. A reset time from
            // reset_log alone therefore ends it after the first directory.
            if (sUpdateTime != 0L || sResetTime != 0L) {
                break;
            }
        }
    }

    /**
     * 描述：读取文件中的内容
     * @param recoveryFiles 恢复文件
     */
    private void getFileContent(File[] recoveryFiles) {
        if (recoveryFiles == null) {
            Log.e(TAG, "file is null");
            return;
        }
        for (File myFile : recoveryFiles) {
            String fileName = myFile.getName();
            // Exactly named current logs are read as text. Any name containing "recovery_log.old"
            // is treated as gzip data.
            if (fileName.equals(RECOVERY_LOG_ONE) || fileName.equals(RECOVERY_LOG_TOW)) {
                parseRecoveryLog(myFile.getPath());
            }
            if (fileName.contains(RECOVERY_OLDLOG)) {
                // The trailing separator is needed because parseZipContent joins the parent path
                // and the file name by plain concatenation.
                parseZipContent(myFile.getParent() + File.separator, fileName);
            }
        }
    }

    /**
     * Parses the text between the first '[' and the first ']', minus its last INVALID_BIT
     * characters. For example, '[' at index 0 and ']' at index 24 give characters 1 to 19, a
     * 19-character time. When either bracket is missing or the two are too close, an empty string
     * is parsed and mIsHadTime is set so the caller tries the next line.
     */
    private long getTime(String text) {
        int left = text.indexOf(LEFT_BRACKET);
        int right = text.indexOf(RIGHT_BRACKET);
        String str = "";
        if (left < 0 || right < 0 || right - INVALID_BIT < left + 1) {
            mIsHadTime = true;
            Log.e(TAG, "log error");
        } else {
            // Only reached when ']' comes more than INVALID_BIT characters after '['.
            str = text.substring(left + 1, right - INVALID_BIT);
            mIsHadTime = false;
        }
        return DateUtil.dateStr2Lng(str, "yyyy-MM-dd HH:mm:ss");
    }

    private boolean isLineContainsBegin(String text) {
        return text.contains(CMD_BEGIN) || text.contains(CMD_BEGIN_EMUI9);
    }

    private boolean isLineContainsUpdateKey(String text) {
        return text.contains(UPDATE) || text.contains(UPDATE_EMUI9) || text.contains(SD_UPDATE);
    }

    private boolean isLineContainsEnd(String text) {
        return text.contains(CMD_END) || text.contains(CMD_END_EMUI9) || text.contains(CMD_RESET_END);
    }

    private void parseRecoveryLog(String filePath) {
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStreamReader = new InputStreamReader(new FileInputStream(filePath), StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(inputStreamReader);
            parseRecoveryLog(bufferedReader);
        } catch (IOException e) {
            Log.e(TAG, "IOException");
        } finally {
            FileUtil.closeStream(bufferedReader);
            FileUtil.closeStream(inputStreamReader);
        }
    }

    /**
     * Runs a state machine over the lines. A begin line clears the flags and classifies the
     * session; update keys are checked before "wipe_data", so a line with both counts as an
     * update. An end line, or the line after an end line lacking a time, marks the session ended
     * and produces tempTime. The larger of tempTime and the stored static time is kept per session
     * type, across every file read.
     */
    private void parseRecoveryLog(BufferedReader reader) throws IOException {
        String recoveryLine;
        boolean isUpdate = false;
        boolean isReset = false;
        boolean isEnd = false;
        long tempTime = 0L;
        while ((recoveryLine = reader.readLine()) != null) {
            if (isLineContainsBegin(recoveryLine)) {
                isUpdate = false;
                isReset = false;
                isEnd = false;
                if (isLineContainsUpdateKey(recoveryLine)) {
                    isUpdate = true;
                } else if (recoveryLine.contains(RESET)) {
                    isReset = true;
                } else {
                    Log.i(TAG, "not reset or update log.");
                }
            }
            // Once a reset time is known, reaching a reset session stops reading this file, so
            // update sessions later in it are not seen.
            if (isReset && sResetTime != 0L) {
                Log.i(TAG, "resetTime: " + sResetTime);
                return;
            }
            // isEnd and tempTime stay set until the next begin line, so the lines after an end
            // keep comparing the same time, which changes nothing.
            if (isLineContainsEnd(recoveryLine) || mIsHadTime) {
                mIsHadTime = false;
                isEnd = true;
                tempTime = getTime(recoveryLine);
            }
            // isUpdate, isReset and isEnd are cleared at each Begin line, so a time only counts
            // toward the current session type.
            if (isUpdate && isEnd && sUpdateTime < tempTime) {
                sUpdateTime = tempTime;
            }
            if (isReset && isEnd && sResetTime < tempTime) {
                sResetTime = tempTime;
            }
        }
        Log.i(TAG, "updateTime: " + sUpdateTime + ", resetTime: " + sResetTime);
    }

    /**
     * Decompresses the gzip file in 1024-byte chunks into FILE_BACKUP, creating or overwriting it,
     * then parses that copy and deletes it. The delete runs only if decompression finished without
     * an IOException. Read errors during parsing are caught inside parseRecoveryLog and do not
     * prevent it.
     */
    private void parseZipContent(String filePath, String recoveryFileName) {
        File fout = null;
        GZIPInputStream in = null;
        FileInputStream fis = null;
        FileOutputStream out = null;

        try {
            fout = new File(FILE_BACKUP);
            if (!fout.exists() && !fout.createNewFile()) {
                Log.e(TAG, "create temp file error");
                return;
            }
            fis = new FileInputStream(filePath + recoveryFileName);
            in = new GZIPInputStream(fis);
            out = new FileOutputStream(fout);
            byte[] buffer = new byte[KB_SIZE];
            int bytes = in.read(buffer, 0, buffer.length);
            while (bytes != -1) {
                out.write(buffer, 0, bytes);
                bytes = in.read(buffer, 0, buffer.length);
            }
            // FileOutputStream writes go straight to the file, so the parser sees every
            // decompressed byte even though out is still open.
            parseRecoveryLog(FILE_BACKUP);
            if (!fout.delete()) {
                Log.e(TAG, "delete failure");
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "close file exception");
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "close gzip file exception");
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e(TAG, "close file exception");
                }
            }
        }
    }
}
