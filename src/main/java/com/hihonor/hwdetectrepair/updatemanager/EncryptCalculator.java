/*
 * Computes a hex digest of a whole file so that callers such as the signature check can compare it
 * with an expected value. encryptFile streams the file through a MessageDigest chosen by the
 * EncryptMode's algorithm name. bufferToHex then turns the digest into uppercase hexadecimal. Read
 * or algorithm failures are logged and yield null.
 */
package com.hihonor.hwdetectrepair.updatemanager;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.utils.NullUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密计算类，用于加密计算文件
 *
 */
public class EncryptCalculator {
    /**
     * 文件读取缓冲区大小
     */
    private static final int BUFFER_SIZE = 4096;

    private static final String TAG = "EncryptCalculator";

    private EncryptCalculator() {
    }

    /**
     * encryptFile
     *
     * @param filePath filePath
     * @param mode     mode
     * @return String
     */
    public static String encryptFile(String filePath, EncryptMode mode) {
        // A path that NullUtil flags yields an empty string, unlike the failures below, which
        // leave resultStr null.
        if (NullUtil.isNull(filePath)) {
            return "";
        }
        FileInputStream fileInputStream = null;
        String resultStr = null;
        try {
            // 获得加密算法实例
            MessageDigest messageDigest = MessageDigest.getInstance(mode.name);

            // 读取文件生成加密摘要
            fileInputStream = new FileInputStream(filePath);
            byte[] buffer = new byte[BUFFER_SIZE];
            int numRead = 0;
            // read returns -1 at end of file and never 0 for this non-empty buffer, so the whole
            // file is consumed in 4096-byte chunks.
            while ((numRead = fileInputStream.read(buffer)) > 0) {
                messageDigest.update(buffer, 0, numRead);
            }
            // 获得摘要算法的结果
            byte[] md5Bytes = messageDigest.digest();
            // SHA-256 gives 32 bytes, so 64 characters; MD5 gives 16 bytes, so 32 characters.
            resultStr = bufferToHex(md5Bytes, 0, md5Bytes.length);
            Log.d(TAG, "filePath=" + filePath + ", encryptHex=" + resultStr);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "encryptFile NoSuchAlgorithmException");
        } catch (IOException e) {
            Log.e(TAG, "encryptFile IOException");
        } finally {
            // closeStream ignores null, so this is fine even if getInstance threw before the
            // stream opened.
            FileTools.closeStream(fileInputStream);
        }
        return resultStr;
    }

    private static String bufferToHex(byte[] bytes, int start, int end) {
        char[] digital = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
            'D', 'E', 'F'};
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = start; i < start + end; i++) {
            byte chis = bytes[i];
            // The mask is needed because the byte is sign-extended: 0xAB is -85, or 0xFFFFFFAB as
            // an int, and >>> 4 gives 0x0FFFFFFA, which masks to 0xA, giving 'A'.
            stringBuilder.append(digital[(chis >>> 4) & 0x0f]);
            stringBuilder.append(digital[chis & 0x0f]);
        }
        return stringBuilder.toString();
    }

    /**
     * 加密模式
     */
    public enum EncryptMode {
        /**
         * MD5加密
         */
        MD5("MD5"),
        /**
         * SHA256加密
         */
        SHA256("SHA-256");

        /**
         * Standard algorithm name handed to MessageDigest.getInstance.
         */
        private String name;

        EncryptMode(String name) {
            this.name = name;
        }
    }
}
