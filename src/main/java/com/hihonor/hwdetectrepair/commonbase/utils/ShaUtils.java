/*
 * Hashes a string with SHA-256 over its UTF-8 bytes and returns the digest as unwrapped Base64,
 * with every '/' replaced by '$'. sha does the hashing and returns null on failure. shaBase64
 * guards against null input and maps any failure to an empty Optional.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Optional;

/**
 * Description: ShaUtils 提供 SHA256 的方法
 */
public class ShaUtils {
    private static final String TAG = "ShaUtils";

    /**
     * hash 算法
     */
    private static final String SHA256 = "SHA-256";

    private static final String UTF8 = "UTF-8";

    private ShaUtils() {
    }

    /**
     * sha
     *
     * @param data 需要hash的字符串
     * @return byte
     */
    private static byte[] sha(String data) {
        byte[] result = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(SHA256);
            // data must not be null; shaBase64 checks this before calling.
            result = messageDigest.digest(data.getBytes(UTF8));
        } catch (NoSuchAlgorithmException exceptionNo) {
            Log.e(TAG, "no SHA-256 algorithm");
        } catch (UnsupportedEncodingException exception) {
            Log.e(TAG, "UnsupportedEncoding UTF-8");
        }
        return result;
    }

    /**
     * 返回base64编码的sha256字符串
     *
     * @param base64 需要hash的字符串
     * @return optional
     */
    public static Optional<String> shaBase64(String base64) {
        if (base64 == null) {
            return Optional.empty();
        }
        byte[] sha = sha(base64);
        if (sha == null || sha.length == 0) {
            return Optional.empty();
        }
        String shaStr = Base64.encodeToString(sha, Base64.NO_WRAP);
        if (shaStr != null) {
            // replaceAll takes a regex: "\\/" matches a slash, and "\\$" is an escaped literal
            // dollar, since a bare $ would start a group reference. The 44-character encoding of a
            // 32-byte digest thus never contains '/'.
            shaStr = shaStr.replaceAll("\\/", "\\$");
        }
        return Optional.ofNullable(shaStr);
    }
}
