package com.hihonor.hwdetectrepair.commonlibrary.connection.signature;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class excute HMAC.
 *
 */
public final class HmacUtil {
    private static final String DEFAULT_CHARSET = "UTF-8";

    private HmacUtil() {

    }

    /**
     * 用HMAC算法对字符串进行摘要
     *
     * @param str   需要进行摘要的内容
     * @param key   秘钥
     * @param hmac  摘要算法
     * @return 摘要后进行BASE64编码结果
     * @throws GeneralSecurityException 摘要计算异常
     */
    public static String digest2Base64(String str, byte[] key, HmacAlg hmac) throws GeneralSecurityException {
        byte[] digest = digest2Byte(str, key, hmac);
        String mBase64 = "";
        if (digest == null || digest.length == 0) {
            return mBase64;
        }
        // NO_WRAP keeps line breaks out of the output, so the result can be used as a single
        // header or field value.
        byte[] encodeBytes = Base64.encode(digest, Base64.NO_WRAP);
        if (encodeBytes != null) {
            mBase64 = new String(encodeBytes, Charset.forName(DEFAULT_CHARSET));
        }
        return mBase64;
    }

    /**
     * 用HMAC算法对字符串进行摘要
     *
     * @param str 需要进行摘要的内容
     * @param key 秘钥
     * @return 摘要后结果
     * @throws GeneralSecurityException 摘要计算异常
     */
    public static String digest2Base64(String str, byte[] key) throws GeneralSecurityException {
        return digest2Base64(str, key, HmacAlg.DEFAULT_ALG);
    }

    /**
     * 用HMAC算法对字符串进行摘要
     *
     * @param str 需要进行摘要的内容
     * @param key 秘钥
     * @param hmac 摘要算法
     * @return 摘要后结果
     * @throws GeneralSecurityException 摘要计算异常
     */
    public static byte[] digest2Byte(String str, byte[] key, HmacAlg hmac) throws GeneralSecurityException {
        // An empty message, a null algorithm or an empty key yields an empty array instead of a
        // MAC, because SecretKeySpec rejects an empty key.
        if (TextUtils.isEmpty(str) || hmac == null) {
            return new byte[0];
        }
        if (key == null || key.length == 0) {
            return new byte[0];
        }
        byte[] dataBytes = str.getBytes(Charset.forName(DEFAULT_CHARSET));
        SecretKeySpec signKey = new SecretKeySpec(key, hmac.getName());
        Mac mac = Mac.getInstance(signKey.getAlgorithm());
        mac.init(signKey);
        return mac.doFinal(dataBytes);
    }
}
