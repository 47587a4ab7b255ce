/*
 * Hashes a string's UTF-8 bytes with SHA-256 and returns the digest as single-line Base64 with
 * each '/' turned into '$'. The private digest helper returns null if the algorithm or encoding is
 * unavailable, and the public method passes that null on, as it does for null input.
 */
package com.hihonor.hwdetectrepair.commonlibrary.logcollection.util;

import android.util.Base64;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * utils for sha256
 */
public class ShaUtils {
    private static final String TAG = "ShaUtils";
    private static final String SHA256 = "SHA-256";
    private static final String UTF8 = "UTF-8";

    private ShaUtils() {
    }

    private static byte[] sha(String base) {
        try {
            MessageDigest e = MessageDigest.getInstance(SHA256);
            return e.digest(base.getBytes(UTF8));
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "no SHA-256 algorithm");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncoding UTF-8");
        }
        // Reached only after one of the two logged failures.
        return null;
    }

    /**
     * get sha bytes
     *
     * @param base the data to do sha
     * @return the data result sha-256
     */
    public static String shaBase64(String base) {
        if (base == null) {
            return null;
        }
        byte[] byteArray = sha(base);
        if (byteArray == null || byteArray.length == 0) {
            return null;
        }
        // NO_WRAP keeps the output on one line: a 32-byte digest encodes to 44 characters, ending
        // in one '=' pad.
        String encodeString = Base64.encodeToString(byteArray, Base64.NO_WRAP);
        // The replacement is written as "\\$" because replaceAll treats a bare '$' as a group
        // reference.
        if (encodeString != null) {
            // replace every '/' with '$'
            encodeString = encodeString.replaceAll("\\/", "\\$");
        }
        return encodeString;
    }
}
