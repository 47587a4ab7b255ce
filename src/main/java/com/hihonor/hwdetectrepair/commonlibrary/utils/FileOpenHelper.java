/*
 * Reads text files into strings, zips a file or a filtered directory into one archive, and reads a
 * text file line by line from its end. zipFile gathers sources through getFiles and writes them
 * into a temporary archive beside the destination. It deletes each source once stored, then
 * renames the temporary archive to the destination. ReverseReader keeps an open RandomAccessFile
 * and a moving end position, so an instance is read with repeated readLine calls and released with
 * closeFile.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.huawei.android.os.FileUtilsEx;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * FileOpenHelper
 *
 */
public class FileOpenHelper {
    private static final int DEFAULT_SIZE = 10;
    private static final int BYTE_INIT_SIZE = 1024;
    private static final String LOG_FILE_SUFFIX = ".log";
    private static final String REGEX = "\\r|\\n";
    private static final int FILE_END_FLAG = -1;
    private static final String TAG = "FileOpenHelper";
    private static final String TEMP_FILE_NAME = "just_for_temp.gz";
    private static final String RANDOM_ACCESS_MODE = "r";
    private static final String EMPTY_STRING = "";
    private static final char NEXT_LINE = '\n';
    private static final char RETURN_TO_NEXT = '\r';

    private FileOpenHelper() {}

    /**
     * read data from a file
     *
     * @param fileName file name
     * @return string
     */
    public static String readFile(String fileName) {
        // Returns an empty string, never null, when the file is missing, unreadable, fails to read
        // or yields null.
        try {
            File file = new File(fileName);
            if (file.exists() && file.canRead()) {
                String result = FileUtilsEx.readTextFile(file, 0, null);
                if (result != null) {
                    return  result;
                }
            }
        } catch (IOException e) {
            Log.e(TAG,"read file failed.");
        }
        return EMPTY_STRING;
    }

    /**
     * read data from a file without new line
     *
     * @param fileName file name
     * @return string
     */
    public static String readFileWithoutNewLine(String fileName) {
        String result = readFile(fileName);
        // Removes every carriage return and line feed, even inside the text, so "a\r\nb\n" becomes
        // "ab".
        return result.replaceAll(REGEX, EMPTY_STRING);
    }

    /**
     * zip the files to a new file
     *
     * @param src src dir
     * @param destZipFile dest zip file
     * @param filter file filter
     */
    public static void zipFile(File src, String destZipFile, FileFilter filter) {
        List<File> srcFile = getFiles(src, destZipFile, filter);
        if (srcFile == null || srcFile.size() == 0) {
            return;
        }
        // The archive is written under a fixed temporary name in the destination's directory and
        // moved into place at the end.
        String tmpFilePath = new File(destZipFile).getParent() + File.separator + TEMP_FILE_NAME;
        File tmpFile = new File(tmpFilePath);
        ZipOutputStream zipOutputStream = null;
        byte[] buffer = new byte[BYTE_INIT_SIZE];
        InputStream bufferInput = null;
        try {
            zipOutputStream = new ZipOutputStream(new FileOutputStream(tmpFile));
            for (File file : srcFile) {
                // Entries are named by the file name alone, so the archive is flat.
                bufferInput = new BufferedInputStream(new FileInputStream(file));
                zipOutputStream.putNextEntry(new ZipEntry(file.getName()));
                int tmp = 0;
                while ((tmp = bufferInput.read(buffer)) > 0) {
                    zipOutputStream.write(buffer, 0, tmp);
                }
                zipOutputStream.closeEntry();
                bufferInput.close();
                // Sources are removed once copied, so after a full run only the archive remains; a
                // failed delete is only logged.
                if (!file.delete()) {
                    Log.e(TAG,"delete file failed:" + file.getName());
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "zip file got exception.");
        } finally {
            if (bufferInput != null) {
                try {
                    bufferInput.close();
                } catch (IOException e) {
                    Log.e(TAG, "Close file failed.");
                }

            }
            if (zipOutputStream != null) {
                try {
                    zipOutputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Close file failed.");
                }
            }
            // Runs in finally, so the rename happens whether or not zipping completed.
            if (!tmpFile.renameTo(new File(destZipFile))) {
                Log.e(TAG, "tmp file rename failed.");
            }
        }
    }

    /**
     * Never returns null. A null or missing src, or a null destination, gives an empty list; a
     * plain file gives itself; a directory gives only its direct children that pass the filter,
     * without recursion.
     */
    private static List<File> getFiles(File src, String destZipFile, FileFilter filter) {
        List<File> srcFiles = new ArrayList<>(DEFAULT_SIZE);
        if (src == null || !src.exists() || destZipFile == null) {
            return srcFiles;
        }

        if (src.isFile()) {
            srcFiles.add(src);
        } else if (src.isDirectory()) {
            File[] files = src.listFiles(filter);
            if (files != null) {
                srcFiles.addAll(Arrays.asList(files));
            }
        } else {
            Log.e(TAG, "src is not file or directory.");
        }
        return srcFiles;
    }

    /**
     * zip log file
     *
     * @param logFileFolder log file folder
     * @param destZipFile zip file
     */
    public static void zipLogFile(String logFileFolder, String destZipFile) {
        if (TextUtils.isEmpty(logFileFolder)) {
            return;
        }
        // The archive is written into logFileFolder itself, and only entries whose names end in
        // .log are zipped.
        zipFile(new File(logFileFolder),
                logFileFolder + File.separator + destZipFile,
                new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.getName().endsWith(LOG_FILE_SUFFIX);
                    }
                });
    }

    /**
     * reverse file read
     */
    public static class ReverseReader {
        /**
         * mStart is the first byte, mNextEnd the next byte to examine going backwards, and mLen
         * the file length; all stay 0 if the file cannot be opened.
         */
        RandomAccessFile mRandomAccessFile = null;
        long mStart = 0;
        long mNextEnd = 0;
        long mLen = 0;

        /**
         * reverse file read
         *
         * @param path file path
         */
        public ReverseReader(String path) {
            try {
                mRandomAccessFile = new RandomAccessFile(path, RANDOM_ACCESS_MODE);
                mLen = mRandomAccessFile.length();
                mStart = mRandomAccessFile.getFilePointer();
                // Starts at the last byte; an empty file gives -1, whose seek throws and is
                // logged.
                mNextEnd = mStart + mLen - 1;
                mRandomAccessFile.seek(mNextEnd);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "File not found.");
            } catch (IOException e) {
                Log.e(TAG,"[ReverseReader] occur io exception.");
            }
        }

        /**
         * read if reach the end of file
         *
         * @return boolean
         */
        public boolean isEndofStream() {
            // True once the scan has reached byte 0, or when the file was empty.
            return mNextEnd <= 0;
        }

        /**
         * read a line reverse
         *
         * @return a line
         */
        public String readLine() {
            // Scans backwards one byte at a time. At a line break it reads forward from just after
            // the break and steps back two bytes instead of one; on reaching byte 0 it reads the
            // first line. For "abc\nde", the first call returns "de" and the second "abc"; after
            // that, or if the file was never opened, it returns null.
            String ret = null;
            int c;
            while (mNextEnd > mStart && ret == null) {
                try {
                    c = mRandomAccessFile.read();
                    if (c == NEXT_LINE || c == RETURN_TO_NEXT) {
                        ret = mRandomAccessFile.readLine();
                        mNextEnd--;
                    }
                    mNextEnd--;
                    mRandomAccessFile.seek(mNextEnd);
                    if (mNextEnd == 0) {
                        ret = mRandomAccessFile.readLine();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "[readLine] occur io exception.");
                }
            }
            return ret;
        }

        /**
         * close file
         */
        public void closeFile() {
            // Does nothing when the constructor could not open the file.
            try {
                if (mRandomAccessFile != null) {
                    mRandomAccessFile.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "[closeFile] occur io exception.");
            }
        }
    }
}
