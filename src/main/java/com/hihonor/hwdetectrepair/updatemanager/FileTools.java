/*
 * Installs a downloaded update file at a target path only after SignatureUtils.isVerifyOk approves
 * it. replaceFile verifies the file, removes any existing target, copies the bytes in 10240-byte
 * chunks and deletes the downloaded file whether the copy succeeds or fails. An empty Optional
 * means success. closeStream closes streams without throwing and is also used by
 * EncryptCalculator.
 */
package com.hihonor.hwdetectrepair.updatemanager;

import android.content.Context;

import com.hihonor.hwdetectrepair.commonbase.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Optional;

/**
 * 文件工具类，用于升级文件操作
 *
 */
public class FileTools {
    private static final String TAG = "FileTools";

    /**
     * 文件输入输出流读取时默认的缓冲区大小
     */
    private static final int BUFFER_SIZE = 10240;

    private static final int EOF = -1;

    private FileTools() {
    }

    /**
     * 关闭流
     *
     * @param stream 需要关闭的目标流
     */
    public static void closeStream(Closeable stream) {
        // Null is skipped and close failures are only logged, so it can run in finally blocks on
        // streams that never opened.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.e(TAG, "close IOException");
            }
        }
    }

    /**
     * replaceFile
     *
     * @param context       context
     * @param file          file
     * @param installPath   installPath
     * @param encryptDigest encryptDigest
     * @return Optional
     */
    public static Optional<Exception> replaceFile(Context context, File file, String installPath,
                                                  String encryptDigest) {
        if (file == null) {
            return Optional.of(new Exception("file null"));
        }
        // 校验包签名和完整性
        Optional<Exception> verifyResult = SignatureUtils.isVerifyOk(context, file, encryptDigest);
        // 校验失败，删除更新包，抓异常
        if (verifyResult.isPresent()) {
            Log.i(TAG, "verify fail");
            file.delete();
            return verifyResult;
        }
        File newFile = new File(installPath);
        if (newFile.exists()) {
            newFile.delete();
        }
        FileOutputStream out = null;
        FileInputStream inputStream = null;
        int size;
        byte[] readBuffer = new byte[BUFFER_SIZE];
        try {
            newFile.createNewFile();
            out = new FileOutputStream(newFile);
            inputStream = new FileInputStream(file);

            // 读写数据
            size = inputStream.read(readBuffer);
            // EOF is the -1 that read returns at end of stream; each pass writes only the size
            // bytes actually read.
            while (size != EOF) {
                out.write(readBuffer, 0, size);
                size = inputStream.read(readBuffer);
            }
            out.flush();
            Log.i(TAG, "replace ok");
            Log.i(TAG, "file delete");
            file.delete();
            return Optional.empty();
        } catch (IOException e) {
            Log.e(TAG, "createNewFile IOException");
            Log.i(TAG, "file delete");
            // The download is deleted even when the copy fails, so a retry needs it fetched again;
            // the target may be partly written.
            file.delete();
            return Optional.of(e);
        } finally {
            // closeStream tolerates either stream being null when opening failed part way.
            closeStream(out);
            closeStream(inputStream);
        }
    }
}
