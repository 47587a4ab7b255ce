/*
 * Copies, moves, writes, reads, deletes and closes files and streams, reporting failures as return
 * values or log messages instead of exceptions. cutFile depends on copyFile succeeding before it
 * deletes the source, and copyFile and toByteArray both rely on the closeStream overloads to
 * release streams in finally blocks. deleteDirOrFile removes a directory tree by recursing into
 * children before deleting the parent.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import android.util.Log;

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
 * 文件帮助类
 *
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    private static final int FILE_END_FLAG = -1;

    private static final int BYTE_INIT_SIZE = 1024;
    private static final int SIZE_TWO_M = 2;
    private static final int SIZE_FIVE_M = 5;
    private static final int DEFAULT_BUFFER_SIZE = 4096;

    private FileUtil() {
    }

    /**
     * 剪切文件
     *
     * @param file 需要剪切的文件
     * @param dir 剪切后的文件夹路径
     * @return 返回是否剪切成功
     */
    public static boolean cutFile(File file, String dir) {
        // Short-circuit evaluation means the source is deleted only when the copy reported
        // success; a failed delete still returns false after a complete copy.
        return copyFile(file, dir) && file.delete();
    }

    /**
     * 复制文件
     *
     * @param file 需要复制的文件
     * @param dir 复制后的文件夹路径
     * @return 是否复制成功
     */
    public static boolean copyFile(File file, String dir) {
        // The copy keeps the source name inside dir and overwrites any existing file of that name.
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(file);
            final File dirtmp = new File(dir);
            if (!dirtmp.exists()) {
                // A failed mkdirs is only logged; the FileOutputStream below then fails with
                // FileNotFoundException and the method returns false.
                boolean isDirCreated = dirtmp.mkdirs();
                if (!isDirCreated) {
                    Log.i(TAG, "copyFile dir create fail.");
                }
            }
            outputStream = new FileOutputStream(dir + File.separator + file.getName());
            // A 5120-byte buffer (1024 × 5).
            byte[] temp = new byte[BYTE_INIT_SIZE * SIZE_FIVE_M];
            int count = inputStream.read(temp);
            while (count != FILE_END_FLAG) {
                outputStream.write(temp, 0, count);
                count = inputStream.read(temp);
            }
            outputStream.flush();
            // The return value is fixed here, but both streams are still closed in finally before
            // the caller gets it.
            return true;
        } catch (FileNotFoundException ec) {
            Log.e(TAG, "[copyFile] file not found.");
        } catch (IOException ec) {
            Log.e(TAG, "[copyFile] occur io exception.");
        } catch (SecurityException e) {
            Log.e(TAG, "[copyFile] occur security error.");
        } finally {
            closeStream(outputStream);
            closeStream(inputStream);
        }
        return false;
    }

    /**
     * 把字节信息写入指定路径的文件中
     *
     * @param filePath 所写的文件
     * @param content 要写入的字节数组
     * @param append 是否追加写入
     * @return 操作是否成功
     */
    public static boolean isWriteFileByByteSucc(String filePath, byte[] content, boolean append) {
        boolean result = false;
        FileOutputStream myOutputStream = null;
        try {
            // With append false the file is truncated first; with true the bytes go after the
            // existing content.
            myOutputStream = new FileOutputStream(filePath, append);
            myOutputStream.write(content);
            myOutputStream.flush();
            result = true;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found.");
        } catch (IOException e) {
            Log.e(TAG, "file write io exception.");
        } catch (SecurityException e) {
            Log.e(TAG, "file can not write in. occur Security error.");
        } finally {
            try {
                if (myOutputStream != null) {
                    myOutputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "isWriteFileByByteSucc occur io exception!");
                // A failed close turns the result into false even when the write and flush
                // succeeded.
                result = false;
            }
        }
        return result;
    }

    /**
     * 文件读写过程中，对应输入输出流的关闭
     *
     * @param closeable 输入输出流
     */

    public static void closeStream(Closeable closeable) {
        // Close errors are ignored silently, so callers get no sign that buffered data may be
        // lost.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * 文件读写过程中，加密流的关闭
     *
     * @param outputStream 加密流
     */
    public static void closeStream(CipherOutputStream outputStream) {
        // Chosen over the Closeable overload whenever the argument's static type is
        // CipherOutputStream. Flushing first means a flush error is logged but close is still
        // attempted, and close finishes the cipher's final block.
        if (outputStream != null) {
            try {
                outputStream.flush();
            } catch (IOException e) {
                Log.e(TAG, "flush error.");
            }

            try {
                outputStream.close();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * 获取完整路径名
     *
     * @param file 参数文件
     * @return 标准路径名字符串
     */
    public static String getCanonicalPath(File file) {
        // Returns the empty string both for a null file and when resolving the path throws.
        String path = "";
        if (file == null) {
            return path;
        }
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            Log.e(TAG, "getCanonicalPath error");
        }
        return path;
    }

    /**
     * 将输入流中的字节按照字节数据放入byte数组
     *
     * @param inputStream 输入流
     * @return byte数组
     */
    public static byte[] toByteArray(InputStream inputStream) {
        // A null stream or a read error gives an empty array rather than null; data already read
        // before an error is dropped.
        byte[] buffer = new byte[0];
        if (inputStream == null) {
            return buffer;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] bufferSize = new byte[DEFAULT_BUFFER_SIZE];
        int currentCount;
        try {
            currentCount = inputStream.read(bufferSize);
            while (currentCount != -1) {
                output.write(bufferSize, 0, currentCount);
                currentCount = inputStream.read(bufferSize);
            }
            buffer = output.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "the byteArray IOException is");
        } finally {
            // Only the byte buffer is closed here; the input stream stays open and belongs to the
            // caller.
            closeStream(output);
        }
        return buffer;
    }

    /**
     * 关闭文件输入输出流
     *
     * @param closeable 文件输入输出流对象
     */
    public static void closeFileStreamNotThrow(Closeable closeable) {
        // Same as closeStream(Closeable) except that a close failure is logged at debug level.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.d(TAG, "File Stream IOException");
            } 
        }
    }

    /**
     * 删除某个文件及文件夹
     *
     * @param dirFile 参数文件
     */
    public static void deleteDirOrFile(File dirFile) {
        if (dirFile == null) {
            return;
        }
        // listFiles returns null when the directory cannot be listed, and then only the delete of
        // the folder itself is tried, which fails if it still has content.
        if (dirFile.isDirectory() && dirFile.listFiles() != null) {
            File[] chidrenFiles = dirFile.listFiles();
            for (File chidrenFile : chidrenFiles) {
                deleteDirOrFile(chidrenFile);
            }
        }
        // Children are removed first so the directory is empty by the time it is deleted; the
        // delete result is ignored.
        dirFile.delete();
    }
}
