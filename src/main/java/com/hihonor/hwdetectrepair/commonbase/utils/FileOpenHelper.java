/*
 * Reads whole text files as strings, zips files into an archive, and reads a file line by line
 * from its end. readFile returns an empty string on any failure. zipLogFile selects the ".log"
 * files directly inside a folder and hands them to zipFile, which writes a temporary archive,
 * deletes each source after it is stored and renames the archive to the target path. ReverseReader
 * keeps an open RandomAccessFile and a backward cursor between calls, so callers loop readLine
 * until it returns null or isEndofStream is true, then call closeFile.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.os.FileUtilsEx;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 文件帮助类
 *
 */
public class FileOpenHelper {
    private static final char NEXT_LINE = '\n';
    private static final char RETURN_TO_NEXT = '\r';
    private static final String RANDOM_ACCESS_MODE = "r";
    private static final String TAG = "FileOpenHelper";
    private static final String TEMP_FILE_NAME = "just_for_temp.gz";
    private static final String LOG_FILE_SUFFIX = ".log";
    /**
     * Matches a single CR or LF, so "a\r\nb" becomes "ab" and line breaks are removed rather than
     * replaced.
     */
    private static final String REGEX = "\\r|\\n";
    private static final String EMPTY_STRING = "";
    private static final int DEFAULT_SIZE = 10;
    private static final int BYTE_INIT_SIZE = 1024;
    private static final int FILE_END_FLAG = -1;

    private FileOpenHelper() {
    }

    /**
     * read file. 读文件
     *
     * @param filePath      文件路径
     * @return              读文件
     */
    public static String readFile(String filePath) {
        // The result is never null: a missing or unreadable file, a null read result and an
        // IOException all end in the empty string.
        File bfile;
        String content = EMPTY_STRING;
        try {
            bfile = new File(filePath);
            if (bfile.exists() && bfile.canRead()) {
                content = FileUtilsEx.readTextFile(bfile, 0, null);
                if (content != null) {
                    return content;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "read file failed.");
        }
        return EMPTY_STRING;
    }

    /**
     * read File Without NewLine 去除换行符
     *
     * @param filePath      文件路径
     * @return              去除换行符内容
     */
    public static String readFileWithoutNewLine(String filePath) {
        // Because readFile never returns null, replaceAll is always called on a real string.
        return readFile(filePath).replaceAll(REGEX, EMPTY_STRING);
    }

    /**
     * zip File 压缩文件
     *
     * @param src            文件路径
     * @param des            归档路径
     * @param filter         文件过滤选择器
     */
    @SuppressWarnings("Finally")
    public static void zipFile(File src, String des, FileFilter filter) {
        // An empty list means the source is missing, null or an empty directory, and then nothing
        // is created or renamed.
        List<File> filesList = getFiles(src, des, filter);
        if (filesList == null || filesList.size() == 0) {
            return;
        }

        // The archive is first written next to the target, for example /data/log/just_for_temp.gz
        // for a target of /data/log/a.zip, and is renamed only at the end.
        File srcFile = new File(new File(des).getParent() + File.separator + TEMP_FILE_NAME);
        ZipOutputStream out = null;
        BufferedInputStream in = null;
        byte[] data = new byte[BYTE_INIT_SIZE];
        try {
            out = new ZipOutputStream(new FileOutputStream(srcFile));
            for (File file : filesList) {
                in = new BufferedInputStream(new FileInputStream(file));
                // Entries are named by bare file name, so files from one directory do not collide
                // but no folder structure is kept.
                out.putNextEntry(new ZipEntry(file.getName()));
                int count;
                while ((count = in.read(data)) > 0) {
                    out.write(data, 0, count);
                }
                out.closeEntry();
                in.close();
                // delete log file
                if (!file.delete()) {
                    Log.e(TAG, "delete file failed:" + file.getName());
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "zip file got exception.");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "Close file failed.");
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "Close file failed.");
                }
            }
            // The rename sits in finally, so it runs whether or not zipping finished.
            if (!srcFile.renameTo(new File(des))) {
                Log.e(TAG, "tmp file rename failed.");
            }
        }
    }

    /**
     * Returns only the top-level entries of a directory; the filter is applied to directory
     * contents but not when src is a single file.
     */
    private static List<File> getFiles(File src, String des, FileFilter filter) {
        List<File> fileList = new ArrayList<File>(DEFAULT_SIZE);
        if (src == null || !src.exists() || des == null) {
            return fileList;
        }
        if (src.isFile()) {
            fileList.add(src);
            return fileList;
        }
        if (src.isDirectory()) {
            File[] files = src.listFiles(filter);
            if (files != null) {
                fileList.addAll(Arrays.asList(files));
            }
        } else {
            Log.e(TAG, "src is not file or directory.");
        }
        return fileList;
    }

    /**
     * zip log File, 输出压缩文件到指定路径
     * 
     * @param srcDir
     *            路径
     */
    public static void zipLogFile(String srcDir, final String attachFileName) {
        if (TextUtils.isEmpty(srcDir)) {
            return;
        }
        zipFile(new File(srcDir),
                srcDir + File.separator + attachFileName, new FileFilter() {
                    @Override
                    public boolean accept(File pathName) {
                        return pathName.getName().endsWith(LOG_FILE_SUFFIX);
                    }
                });
    }

    /**
     * File Reverse Reader. 倒序读取文件
     */
    public static class ReverseReader {
        /**
         * The file handle is owned by the reader and must be released with closeFile.
         */
        RandomAccessFile mRandomAccessFile = null;
        /**
         * mStart is the file position after opening, normally 0; mNextEnd is the index of the next
         * byte to inspect, moving toward the start.
         */
        long mStart = 0, mNextEnd = 0, mLen = 0;

        public ReverseReader(String fileName) {
            super();
            try {
                mRandomAccessFile = new RandomAccessFile(fileName, RANDOM_ACCESS_MODE);
                mLen = mRandomAccessFile.length();
                mStart = mRandomAccessFile.getFilePointer();
                // For a 10-byte file, mNextEnd is 9 and the pointer is placed on the last byte; an
                // empty file gives -1, the seek fails and is only logged.
                mNextEnd = mStart + mLen - 1;
                mRandomAccessFile.seek(mNextEnd);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "File not found.");
            } catch (IOException e) {
                Log.e(TAG, "[ReverseReader] occur io exception.");
            }
        }

        /**
         * 是否读完
         */
        public boolean isEndofStream() {
            // Also true when opening failed, since mNextEnd then stays 0.
            if (mNextEnd <= 0) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * 读取一行
         * 
         */
        public String readLine() {
            // Steps back one byte at a time; on a CR or LF, RandomAccessFile.readLine reads
            // forward from just after it to the end of that line, and the extra decrement skips
            // the break itself. When the cursor reaches 0, the first line is read from the start
            // of the file. Bytes are turned into chars one per byte, so multi-byte text is not
            // decoded. Returns null once mNextEnd is no longer above mStart.
            String value = null;
            while (mNextEnd > mStart && value == null) {
                try {
                    int c = mRandomAccessFile.read();
                    if (c == NEXT_LINE || c == RETURN_TO_NEXT) {
                        value = mRandomAccessFile.readLine();
                        mNextEnd--;
                    }
                    mNextEnd--;
                    mRandomAccessFile.seek(mNextEnd);
                    if (mNextEnd == 0) {
                        value = mRandomAccessFile.readLine();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "[readLine] occur io exception.");
                }
            }
            return value;
        }

        /**
         * 关闭文件
         * 
         */
        public void closeFile() {
            // Safe to call when the constructor failed to open the file, since the handle is then
            // null.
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
