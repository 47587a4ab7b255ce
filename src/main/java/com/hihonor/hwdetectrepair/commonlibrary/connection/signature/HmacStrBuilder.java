package com.hihonor.hwdetectrepair.commonlibrary.connection.signature;

import android.annotation.SuppressLint;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

/**
 * HMAC字符串构造
 *
 */
public class HmacStrBuilder {
    private static final String DEFAULT_CHARSET = "utf-8";

    private static final String TAG = "HmacStrBuilder";

    private static final char AND = '&';

    private static final char EQUALS = '=';

    private static final String TYPE_POST = "POST";

    private static final int INIT_BUFFER_SIZE = 512;

    private static final String EMPTY_STRING = "";

    private HmacStrBuilder() {

    }

    /**
     * 获取APR HMAC签名
     *
     * @param uri       APR API
     * @param appID     APR APP ID
     * @param secertKey APR secert key
     * @param postData  POST data
     * @param ts        APR ts
     * @return Hmac sha256 signature
     * @throws UnsupportedEncodingException UnsupportedEncodingException
     * @throws GeneralSecurityException     GeneralSecurityException
     */
    @SuppressLint("AvoidInHardConnectInStrings")
    public static String getAprPostSign(String uri, String appID, String secertKey, String postData, long ts)
            throws UnsupportedEncodingException,
            GeneralSecurityException {
        // A null or empty secret produces an empty signature instead of an exception.
        if (secertKey == null || EMPTY_STRING.equals(secertKey)) {
            Log.e(TAG, "no channel secret, failed to generate signature");
            return EMPTY_STRING;
        }
        // The signed string is "POST&uri&postData&appID=<id>&timestamp=<ts>". The server must
        // rebuild exactly this field order and these separators for the signature to match.
        StringBuilder msg = new StringBuilder(INIT_BUFFER_SIZE).append(TYPE_POST)
                .append(AND).append(uri)
                .append(AND).append(postData)
                .append(AND).append("appID" + EQUALS + appID)
                .append(AND).append("timestamp" + EQUALS + ts);
        return HmacUtil.digest2Base64(msg.toString(), secertKey.getBytes(DEFAULT_CHARSET));
    }
}
