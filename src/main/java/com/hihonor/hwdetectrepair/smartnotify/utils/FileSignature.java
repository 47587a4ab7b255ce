/*
 * Computes a lowercase hex SHA-256 over a file's bytes followed by the UTF-8 bytes of a unique id.
 * getFileSignature turns any failure (null id, missing or empty file, empty id, read error) into
 * Optional.empty. hash streams the file and then the id into one digest, and encodeHex renders the
 * result.
 */
package com.hihonor.hwdetectrepair.smartnotify.utils;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Optional;

/**
 * get SHA-256 signature of detection file
 *
 */
public class FileSignature {
    /**
     * Buffer size for file reads, and the chunk size for feeding the id bytes.
     */
    private static final int BUFF_LEN = 8192;

    /**
     * 240 is 0xF0, selecting the high nibble; 15 selects the low nibble.
     */
    private static final int FIRST_HASH_MASK = 240;

    private static final int SECOND_HASH_MASK = 15;

    private static final int RIGHT_SHIFT_NUM = 4;

    /**
     * InputStream.read returns -1 at end of stream.
     */
    private static final int DEFAULT_VALUE = -1;

    private static final String STRING_ENCODE_UTF8 = "UTF-8";

    private static final String STRING_ENCODE_SHA256 = "SHA-256";

    private static final char[] DIGITS_LOWER_ARRS =
        {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static final char[] DIGITS_UPPER_ARRS =
        {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private static final String TAG = "FileSignature";

    private FileSignature() {
    }

    /**
     * get the SHA-256 signature of detection file
     *
     * @param reportPath path of report file
     * @param uniqueId unique id
     * @return SHA-256 signature
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static Optional<String> getFileSignature(@NonNull String reportPath, String uniqueId) {
        File file = new File(reportPath);
        String signatureStr = null;
        // A null id returns empty before the file is opened.
        if (uniqueId == null) {
            return Optional.empty();
        }
        byte[] uniqueIdArr = uniqueId.getBytes(Charset.forName(STRING_ENCODE_UTF8));
        try {
            // IllegalArgumentException from hash covers a missing file, an empty file, an empty id
            // and an unknown algorithm; all end in an empty result.
            byte[] signature = hash(file, uniqueIdArr, STRING_ENCODE_SHA256);
            signatureStr = byteArrayToHexString(signature, true);
        } catch (IOException exception) {
            Log.e(TAG, "get file signature fail");
        } catch (IllegalArgumentException exception) {
            Log.e(TAG, "IllegalArgumentException");
        }
        return Optional.ofNullable(signatureStr);
    }

    private static String byteArrayToHexString(byte[] bytes, boolean toLowerCase) {
        return new String(encodeHex(bytes, toLowerCase));
    }

    private static char[] encodeHex(byte[] bytes, boolean toLowerCase) {
        return encodeHex(bytes, toLowerCase ? DIGITS_LOWER_ARRS : DIGITS_UPPER_ARRS);
    }

    private static char[] encodeHex(byte[] data, char[] digits) {
        int length = data.length;
        // Two characters per byte, so a 32-byte SHA-256 digest gives 64 hex characters.
        char[] out = new char[length << 1];
        int i = 0;
        for (int j = 0; i < length; ++i) {
            // The byte is sign-extended to int, but the mask keeps only bits 4-7; e.g. 0xA7 (-89):
            // 240 & -89 = 160, 160 >>> 4 = 10 gives 'a', and 15 & -89 = 7 gives '7'.
            out[j++] = digits[(FIRST_HASH_MASK & data[i]) >>> RIGHT_SHIFT_NUM];
            out[j++] = digits[SECOND_HASH_MASK & data[i]];
        }
        return out;
    }

    private static byte[] hash(File file, byte[] salt, String algorithm) throws IOException {
        if (file == null || !file.exists()) {
            throw new IllegalArgumentException("File '" + file + "' not found.");
        } else {
            MessageDigest digest;
            InputStream ips = null;
            try {
                digest = MessageDigest.getInstance(algorithm);
                ips = new BufferedInputStream(new FileInputStream(file));
                byte[] buff = new byte[BUFF_LEN];
                int total = 0;
                int len;
                while ((len = ips.read(buff)) != DEFAULT_VALUE) {
                    digest.update(buff, 0, len);
                    total += len;
                }
                // The empty-file check runs after reading, so a file of zero bytes is rejected
                // even though it exists.
                if (total <= 0) {
                    throw new IllegalArgumentException("Input file is empty.");
                }
                if (salt == null || salt.length == 0) {
                    throw new IllegalArgumentException("addition is empty.");
                }
                int position = 0;
                // Feeds the id in chunks of 8192 after the file bytes; e.g. a 10000-byte id is fed
                // as 8192 then 1808 bytes.
                while (position < salt.length) {
                    if (position + BUFF_LEN <= salt.length) {
                        digest.update(salt, position, BUFF_LEN);
                    } else {
                        digest.update(salt, position, salt.length - position);
                    }
                    position = position + BUFF_LEN;
                }
                return digest.digest();
            } catch (NoSuchAlgorithmException nsae) {
                // Rethrown as IllegalArgumentException so the caller's existing catch handles it.
                throw new IllegalArgumentException("No or None supported such algorithm:" + algorithm, nsae);
            } finally {
                // Closed in finally so the stream is released on the exception paths too; a close
                // failure is only logged.
                if (ips != null) {
                    try {
                        ips.close();
                    } catch (IOException exception) {
                        Log.e(TAG, "close the Buffer Stream fail");
                    }
                }
            }
        }
    }
}
