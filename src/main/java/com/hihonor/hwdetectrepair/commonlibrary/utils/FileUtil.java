package com.hihonor.hwdetectrepair.commonlibrary.utils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.CipherOutputStream;

/**
 * File utility class.
 */
public class FileUtil {
    private static final int FILE_END_FLAG = -1;
    private static final int BYTE_INIT_SIZE = 1024;
    private static final int DEFAULT_BUFFER_SIZE = 4096;
    private static final int SIZE_TWO_M = 2;
    private static final int SIZE_FIVE_M = 5;
    private static final String TAG = "FileUtil";

    private FileUtil() {
    }

    /**
     * Moves a file by copying it into the target directory and then deleting the source.
     */
    public static boolean isCutFile(File sourceFile, String targetFileName) {
        if (isCopyFile(sourceFile, targetFileName)) {
            // The source is deleted only after a complete copy; if the delete fails the copy stays
            // in place and false is returned.
            return sourceFile.delete();
        }
        return false;
    }

    /**
     * Copies the source file into the target directory, keeping its name.
     *
     * @param srcFile        source file
     * @param targetFileName target directory
     * @return true is successful, false is failed
     */
    public static boolean isCopyFile(File srcFile, String targetFileName) {
        // Copy buffer of 5 * 1024 = 5120 bytes.
        int length = SIZE_FIVE_M * BYTE_INIT_SIZE;
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileInputStream = new FileInputStream(srcFile);
            File targetDir = new File(targetFileName);
            // A failed mkdirs is only logged; the FileOutputStream below then throws
            // FileNotFoundException and the method returns false.
            if (!targetDir.exists()) {
                if (!targetDir.mkdirs()) {
                    Log.i(TAG, "copyFile dir create fail.");
                }
            }
            // An existing file of the same name in the target directory is overwritten.
            fileOutputStream = new FileOutputStream(targetFileName + File.separator + srcFile.getName());
            byte[] bytes = new byte[length];
            int count;
            while ((count = fileInputStream.read(bytes)) != FILE_END_FLAG) {
                fileOutputStream.write(bytes, 0, count);
            }
            fileOutputStream.flush();
            return true;
        } catch (FileNotFoundException ex) {
            Log.e(TAG, "[copyFile] abnormal");
        } catch (SecurityException ex) {
            Log.e(TAG, "[copyFile] occur security error.");
        } catch (IOException ex) {
            Log.e(TAG, "[copyFile] occur io exception.");
        } finally {
            // The output is closed before the input; close errors are swallowed, so a failure
            // during close does not change the returned true.
            closeStream(fileOutputStream);
            closeStream(fileInputStream);
        }
        return false;
    }

    /**
     * Write byte file method.
     *
     * @param path         path
     * @param data         byte array
     * @param isAppendFile true to append to the file, false to overwrite it
     * @return true is successful, false is failed
     */
    public static boolean isWriteFileByByteSucc(String path, byte[] data, boolean isAppendFile) {
        boolean isSuccess = false;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(path, isAppendFile);
            fileOutputStream.write(data);
            fileOutputStream.flush();
            isSuccess = true;
        } catch (FileNotFoundException ex) {
            Log.e(TAG, "isWriteFileByByteSucc abnormal");
        } catch (SecurityException ex) {
            Log.e(TAG, "file can not write in. occur Security error.");
        } catch (IOException ex) {
            Log.e(TAG, "file write io exception.");
        } finally {
            // Closing is part of success here, unlike isCopyFile, so a write whose close fails
            // reports false.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ex) {
                    // a failed close counts as a failed write
                    isSuccess = false;
                    Log.e(TAG, "isWriteFileByByteSucc occur io exception!");
                }
            }
        }
        return isSuccess;
    }

    /**
     * IO stream closed.
     *
     * @param io IO stream
     */
    public static void closeStream(Closeable io) {
        if (io != null) {
            try {
                io.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * IO stream closed.
     *
     * @param io IO stream
     */
    public static void closeStream(CipherOutputStream io) {
        if (io != null) {
            try {
                io.flush();
            } catch (IOException ex) {
                Log.e(TAG, "flush error.");
            }
            try {
                io.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Obtain the normative absolute path of the file
     *
     * @param file File directory
     * @return obtains the normative absolute path
     */
    public static String getCanonicalPath(File file) {
        // Returns "" for a null file or when resolution fails, never null.
        String path = "";
        if (null == file) {
            return path;
        }
        try {
            path = file.getCanonicalPath();
        } catch (IOException ex) {
            Log.e(TAG, "getCanonicalPath error");
        }
        return path;
    }

    /**
     * Stream Conversion Byte Array
     *
     * @param inputStream IO stream
     * @return byte array
     */
    public static byte[] toByteArray(InputStream inputStream) {
        // Returns an empty array, never null, for a null stream or a read failure; bytes read
        // before a failure are discarded.
        byte[] byteArrayTemp = new byte[0];
        if (inputStream == null) {
            return byteArrayTemp;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] bufferTemp = new byte[DEFAULT_BUFFER_SIZE];
        try {
            int count;
            while ((count = inputStream.read(bufferTemp)) != -1) {
                outputStream.write(bufferTemp, 0, count);
            }
            byteArrayTemp = outputStream.toByteArray();
        } catch (IOException ex) {
            Log.e(TAG, "the byteArray IOException is");
        } finally {
            // The input stream is not closed here; the caller keeps ownership of it.
            closeStream(outputStream);
        }
        return byteArrayTemp;
    }

}
