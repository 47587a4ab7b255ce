/*
 * Finds the latest factory-reset time and update time on the device by scanning fixed log
 * directories. It reads a reset log whose trailing lines carry a "time: … mode:" stamp, and
 * recovery logs, plain or gzip-compressed, in which begin and end marker lines delimit sessions.
 * Results live in two static fields shared by every instance and exposed by the static getters.
 * The constructor zeroes both fields, and parseLogService only reads files while both are still
 * zero. Compressed logs are inflated into one fixed backup file, parsed like plain logs, then
 * deleted, and mIsHadTime carries a "timestamp still pending" state from one read line to the
 * next.
 */
package com.hihonor.faulttreeengine.parser;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.Utils;
import com.hihonor.hwdetectrepair.commonbase.base.Constants;
import com.hihonor.hwdetectrepair.commonbase.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonbase.utils.FileUtil;
import com.hihonor.hwdetectrepair.commonbase.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonbase.utils.ParametersUtils;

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

public class FileParse {
    private static final String TAG = "FileParse";

    // 获取故障树中故障路径下故障升级时间的文件目录
    private static final String[] RECOVERY_PATHS = {"/splash2/recovery/", "/splash2/", "/log/", "/log/recovery"};

    // sd card update
    private static final String SD_UPDATE = "factory_sd_update";

    // reset
    private static final String RESET = "wipe_data";

    private static final String UPDATE = "UPDATE";

    private static final String UPDATE_EMUI9 = "--update_package";

    private static final String RECOVERY_LOG_1 = "recovery_log";

    private static final String RECOVERY_LOG_2 = "recovery.log";

    private static final String RECOVERY_OLDLOG = "recovery_log.old";

    private static final int NUM_DEFAULT = -1;

    private static final String CODE_UTF_8 = "utf-8";

    // 开始升级的标志
    private static final String CMD_BEGIN = "Command: \"recovery\"";

    // EMUI9 recovery log begin: Command: "/sbin/recovery"
    private static final String CMD_BEGIN_EMUI9 = "Command: \"/sbin/recovery\"";

    // 结束升级的标志
    private static final String CMD_END = "huawei recovery stopped!";

    // EMUI9 recovery log: huawei recovery end
    private static final String CMD_END_EMUI9 = "huawei recovery end";

    // 恢复出厂设置成功的标志
    private static final String CMD_RESET_END = "wipe_data_factory_menu success";

    /**
     * reset log file name
     */
    private static final String RESET_LOG_NAME = "reset_log";

    // date start String
    private static final String RESET_LOG_START = "time:";

    // date end string
    private static final String RESET_LOG_DATE_END = "mode:";

    // invalid return bit
    private static final int INVALID_BIT = 4;

    // 压缩文件备份目录
    private static final String FILE_BACKUP = ParametersUtils.getLogFileDir() + Constants.SEPARATOR + "recovery_log.txt";

    // 空字符串
    private static final String EMPTY_STRING = "";

    // KB大小
    private static final int KB_SIZE = 1024;

    // 字符串左中括号
    private static final String LEFT_BRACKET = "[";

    // 字符串右中括号
    private static final String RIGHT_BRACKET = "]";

    // 文件模式
    private static final String MODE_READ = "r";
    /**
     * Static, so every FileParse instance reads and writes the same two values; 0 means no time
     * has been found yet.
     */
    private static long sUpdateTime;
    private static long sResetTime;

    // 上一行没有时间时置位，下一行继续解析时间
    private boolean mIsHadTime = false;

    /**
     * constructor
     */
    public FileParse() {
        // Creating a parser clears results from any earlier parse, so a fresh instance lets
        // parseLogService read the logs again.
        sUpdateTime = 0L;
        sResetTime = 0L;
    }

    /**
     * get update time
     *
     * @return update time
     */
    public static long getUpdateTime() {
        return sUpdateTime;
    }

    /**
     * get reset time
     *
     * @return reset time
     */
    public static long getResetTime() {
        return sResetTime;
    }

    /**
     * get time through string
     *
     * @param str string
     * @return time
     * @decription get time through string
     **/
    private long getResetLogTimeForStr(String str) {
        // Returns 0 for null or empty input without parsing.
        long time = 0;
        if (NullUtil.isNull(str)) {
            return time;
        }
        // 5 is the length of "time:", so the date is cut from after that prefix rather than found
        // by searching for it.
        final int index0 = 5;
        String dateStr = "";
        try {
            int endIndex = str.indexOf(RESET_LOG_DATE_END);
            // When "mode:" is missing (index -1) or starts at index 5 or earlier, dateStr stays
            // empty.
            if (endIndex <= str.length() && endIndex - index0 > 0) {
                dateStr = str.substring(index0, endIndex).trim();
            }

        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "log error");
        }
        Log.i(TAG, "date = " + dateStr);
        time = DateUtil.dateStr2Lng(dateStr, "yyyyMMddHHmmss");
        return time;
    }

    /**
     * get reset log time
     *
     * @param filePath reset log file path
     * @return reset log time
     */
    private long getResetLogTime(final String filePath) {
        // Walks the file backwards one byte at a time; at each byte that matches the line
        // separator it reads from that byte to the end of the file and tries to parse a reset time
        // from that text, stopping at the first nonzero result.
        long currLine = 0;
        long resetDate = 0;
        RandomAccessFile rf = null;
        try {
            rf = new RandomAccessFile(filePath, MODE_READ);
            long len = rf.length();
            if (len > currLine) {
                // Only the first character of the platform separator is matched, which is '\n' on
                // Android.
                final char lineSepErator = System.lineSeparator().charAt(0);
                long pos = len - 1;
                while (pos > 0L) {
                    pos--;
                    rf.seek(pos);

                    // 读到'\n'换行符
                    if (rf.readByte() == lineSepErator) {

                        // 将该字节以上所有内容读入byte数组中
                        byte[] bytes = new byte[(int) (len - pos)];
                        final int readLength = rf.read(bytes);
                        String date = getLastLine(readLength, bytes);
                        resetDate = getResetLogTimeForStr(date);

                        // 该条记录是有效记录，则退出
                        // 否则不退出，继续读取上一行的内容进行判断
                        if (resetDate != 0L) {
                            break;
                        }
                    }
                }
                // Reached when the backward scan ends at offset 0, so the whole file from its
                // first byte gets one more attempt.
                if (pos == 0) {
                    rf.seek(0); // header
                    byte[] bytes = new byte[(int) (len - pos)];
                    final int readLength = rf.read(bytes);
                    String date = getLastLine(readLength, bytes);
                    resetDate = getResetLogTimeForStr(date);
                }
            } else {
                // An empty file yields 0.
                return currLine;
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "can not find");
            return resetDate;
        } catch (IOException e) {
            Log.e(TAG, "read io error");
            return resetDate;
        } finally {
            if (rf != null) {
                try {
                    rf.close();
                } catch (IOException e) {
                    Log.e(TAG, "close io error");
                }
            }
        }
        return resetDate;
    }

    // get the last line text
    private String getLastLine(final int readLength, final byte[] bytes) throws UnsupportedEncodingException {
        String lastLine = EMPTY_STRING;
        // Decodes the whole buffer as UTF-8 unless the read count is exactly 0.
        if (readLength != 0) {
            lastLine = new String(bytes, CODE_UTF_8);
        }
        return lastLine;
    }

    /**
     * parse recovery log, reset log
     */
    public void parseLogService() {
        // A repeated call after either time was found returns without touching the file system.
        if ((sUpdateTime == 0L) && (sResetTime == 0L)) {
            // 重置出厂设置时间
            String resetPath;
            // 优先级为splash2/recovery、splash2、log
            for (String path : RECOVERY_PATHS) {
                resetPath = path + File.separator + RESET_LOG_NAME;
                if (Utils.isFileExists(resetPath)) {
                    // A reset log that exists but yields 0 lets the loop try the next directory.
                    sResetTime = getResetLogTime(resetPath);
                } else {
                    Log.e(TAG, "reset log is not find");
                }
                if (sResetTime != 0L) {
                    break;
                }
            }

            // 升级时间解析
            for (String filePath : RECOVERY_PATHS) {
                // listFiles returns null when the directory is missing or is not a directory.
                File[] tempFile = new File(filePath).listFiles();
                if (tempFile != null) {
                    getFileContent(tempFile);
                } else {
                    Log.i(TAG, "filePath in RECOVERY_PATHS of parseLogService() not exists");
                }
                // Stops after the first directory that yields an update time.
                if (0L != sUpdateTime) {
                    break;
                }
            }
        }
    }

    // get file content in min folder
    private void getFileContent(File[] tempFile) {
        if (tempFile == null) {
            Log.i(TAG, "file is null");
            return;
        }
        String fileName;
        for (File file : tempFile) {
            fileName = file.getName();
            // Exact names are read as plain text; any name containing "recovery_log.old", such as
            // a rotated copy, is treated as gzip.
            if (fileName.equals(RECOVERY_LOG_1)
                || fileName.equals(RECOVERY_LOG_2)) {

                // a text file
                parseRecoveryLog(file.getPath());
            }
            if (fileName.contains(RECOVERY_OLDLOG)) {

                // zip file
                parseZipContent(file.getPath());
            }
        }
    }

    /**
     * get time from string
     *
     * @param line string
     * @return time
     */
    private long getTime(String line) {
        String date;
        if (line.indexOf(LEFT_BRACKET) >= 0
            && line.indexOf(RIGHT_BRACKET) - INVALID_BIT > line.indexOf(LEFT_BRACKET)) {
            // Takes the text between the first '[' and the first ']', minus the last INVALID_BIT
            // (4) characters before ']'. A line with ']' before '[' or with too short a bracket
            // body is treated as a line without a timestamp.
            date = line.substring(line.indexOf(LEFT_BRACKET) + 1, line.indexOf(RIGHT_BRACKET) - INVALID_BIT);
            // A timestamp was found, so no retry on the next line is needed.
            mIsHadTime = false;
        } else {
            // Tells parseRecoveryLog to take the time from the next line read instead.
            mIsHadTime = true;
            date = EMPTY_STRING;
            Log.e(TAG, "log error");
        }
        return DateUtil.dateStr2Lng(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * parse content of recovery Log
     *
     * @param filePath recovery log file path
     */
    private void parseRecoveryLog(String filePath) {
        InputStreamReader read = null;
        BufferedReader buffreader = null;
        try {
            read = new InputStreamReader(new FileInputStream(filePath), StandardCharsets.UTF_8);
            buffreader = new BufferedReader(read);
            parseRecoveryLog(buffreader);
        } catch (IOException e) {
            Log.e(TAG, "IOException");
        } finally {
            // Closing the BufferedReader already closes the wrapped reader, so the second close
            // has no further effect on these JDK readers.
            FileUtil.closeStream(buffreader);
            FileUtil.closeStream(read);
        }
    }

    // check if there is begin sign
    private boolean isLineContainsBegin(String line) {
        return (line.contains(CMD_BEGIN) || line.contains(CMD_BEGIN_EMUI9));
    }

    // check if there is update key
    private boolean isLineContainsUpdateKey(String line) {
        return line.contains(UPDATE) || line.contains(UPDATE_EMUI9) || line.contains(SD_UPDATE);
    }

    // check if there is end sign
    private boolean isLineContainsEnd(String line) {
        // EMUI9 recovery log: huawei recovery end
        return line.contains(CMD_END) || line.contains(CMD_END_EMUI9) || line.contains(CMD_RESET_END);
    }

    // parse content in recovery log
    private void parseRecoveryLog(BufferedReader buffreader) throws IOException {
        // Each begin line starts a session whose kind comes from that same line: an update key
        // wins over "wipe_data", and neither leaves the session untyped. An end line supplies the
        // session's time, which raises the matching static field only when it is later than the
        // stored value.
        String line;

        long time = 0L;
        boolean isUpdate = false;
        boolean isFactoryReset = false;
        boolean hasTime = false;
        while (true) {
            line = buffreader.readLine();
            if (line == null) {
                break;
            }
            if (isLineContainsBegin(line)) {
                isUpdate = false;
                isFactoryReset = false;
                hasTime = false;
                if (isLineContainsUpdateKey(line)) {
                    isUpdate = true;
                } else if (line.contains(RESET)) {
                    isFactoryReset = true;
                } else {
                    Log.i(TAG, "not reset or update log.");
                }
            }
            // Once a reset session starts while a reset time is already known, from the reset log
            // or an earlier session, the rest of this file is skipped, including any later update
            // sessions.
            if (isFactoryReset && sResetTime != 0L) {
                Log.i(TAG, "resetTime: " + sResetTime);
                return;
            }

            // If the end line has no bracketed timestamp, getTime sets mIsHadTime, so the
            // following line, whatever it contains, is parsed for the time. The flag is instance
            // state and can carry over into the next file parsed.
            if (isLineContainsEnd(line) || mIsHadTime) {
                mIsHadTime = false;
                time = getTime(line);
                hasTime = true;
            }
            // Keeps the largest time seen across all files. Each begin marker clears the session
            // flags and hasTime, so every session uses its own end time.
            if (isUpdate && hasTime && sUpdateTime < time) {
                sUpdateTime = time;
            }
            if (isFactoryReset && hasTime && sResetTime < time) {
                sResetTime = time;
            }
        }
        Log.i(TAG, "updateTime: " + sUpdateTime + ", resetTime: " + sResetTime);
    }

    // parse compressed file
    private void parseZipContent(final String path) {
        File file;
        GZIPInputStream gzi = null;
        FileInputStream in = null;
        FileOutputStream out = null;

        try {
            file = new File(FILE_BACKUP);
            // An existing backup file is reused; FileOutputStream below truncates it before
            // writing.
            if (!file.exists() && !file.createNewFile()) {
                Log.e(TAG, "create temp file error");
                return;
            }

            in = new FileInputStream(path);
            gzi = new GZIPInputStream(in);
            out = new FileOutputStream(file);

            byte[] buf = new byte[KB_SIZE];
            // Copies in 1 KB chunks until read returns -1; an empty archive writes nothing and
            // leaves an empty file to parse.
            int num = gzi.read(buf, 0, buf.length); // gzi流读入buf

            int i = num;
            while (i != -1) {
                out.write(buf, 0, i);
                i = gzi.read(buf, 0, buf.length);
            }
            // FileOutputStream is unbuffered, so every chunk is already in the file when the text
            // parser opens it, even though out is still open.
            parseRecoveryLog(FILE_BACKUP);
            // Reached only when inflating and parsing succeed; after an IOException the backup
            // file stays on disk until the next archive overwrites it.
            if (!file.delete()) {
                Log.i(TAG, "delete failure");
            }
        } catch (IOException e) {
            Log.i(TAG, "IOException");
        } finally {
            // Streams are closed in the reverse order of opening, each in its own try so one
            // failure does not skip the rest.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ee) {
                    Log.i(TAG, "close file exception");
                }
            }
            if (gzi != null) {
                try {
                    gzi.close();
                } catch (IOException ee) {
                    Log.i(TAG, "close gzip file exception");
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ee) {
                    Log.i(TAG, "close file exception");
                }
            }
        }
    }
}
