/*
 * Reverses a two-layer character scramble on stored strings, and reads the string items it is
 * applied to from an XML asset. decode rotates the input left by 4 characters and XORs it with the
 * inner key. It then rotates that result right by 7 and XORs it with the outer key, which defaults
 * to EN_1. loadAsset separately returns the value attribute of each item element in denbardex.xml.
 */
package com.hihonor.hwdetectrepair.commonlibrary.connection.signature;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * load asset with partial decode
 *
 */
public class PartialDecoder {
    private static final String TAG = "PartialDecoder";

    private static final String DEFAULT_CHARSET = "utf-8";

    private static final int LEFT_FOOT = 7;

    private static final int RIGHT_FOOT = 4;

    private static final String TARGET_ATTR = "value";

    private static final String TAG_NAME = "item";

    /**
     * This is the outer key used by the two-argument decode.
     */
    private static final String EN_1 = "2acf97d1f05gb0c1m42baaad88c44cf2d59c";

    private static final Charset CHARSET = Charset.forName("UTF-8");

    private static final int LIST_SIZE = 2;

    private static final String ASSET_FILE_NAME = "denbardex.xml";

    private PartialDecoder() {
    }

    /**
     * decode property
     *
     * @param codeKey partial key
     * @return decoded key
     */
    public static String decode(String crypted, String codeKey) {
        // This overload fixes codeKey1 to EN_1, so callers supply only the inner key.
        return decode(crypted, EN_1, codeKey);
    }

    /**
     * decode property
     *
     * @param codeKey1 partial key
     * @return decoded key
     */
    public static String decode(String crypted, String codeKey1, String codeKey2) {
        String encryptKey1;
        // The order matters: rotate left by 4 and XOR with codeKey2, then rotate right by 7 and
        // XOR with codeKey1. Swapping the steps or the keys changes the output.
        encryptKey1 = PartialDecoder.getEncrypt(PartialDecoder.moveLeft(crypted, RIGHT_FOOT), codeKey2);
        // encoded again with codeKey1
        encryptKey1 = PartialDecoder.getEncrypt(
                PartialDecoder.moveRight(encryptKey1, LEFT_FOOT),
                codeKey1);
        return encryptKey1;
    }

    /**
     * Load Asset
     *
     * @param context context 进行初始化操作
     */
    public static List<String> loadAsset(Context context) {
        List<String> itemList = new ArrayList<>(LIST_SIZE);
        if (context == null) {
            Log.e(TAG, "getting context failed by null");
            return itemList;
        }
        InputStream is = null;
        try {
            AssetManager assets = context.getAssets();
            Log.d(TAG, "assets in Partial : " + assets.toString());
            is = assets.open(ASSET_FILE_NAME);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, DEFAULT_CHARSET);
            // The loop walks every parse event until the end of the document and reacts only to
            // start tags named item.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !TAG_NAME.equals(parser.getName())) {
                    continue;
                }
                // Values are added in document order. An item without a value attribute adds null.
                itemList.add(parser.getAttributeValue(parser.getNamespace(), TARGET_ATTR));
            }
        } catch (IOException | XmlPullParserException e) {
            Log.e(TAG, "IOException | XmlPullParserException");
            // On a read or parse error, any items already collected are discarded and an empty
            // list is returned.
            return new ArrayList<>(LIST_SIZE);
        } finally {
            FileUtils.closeFileStreamNotThrow(is);
        }
        return itemList;
    }

    private static String moveLeft(String str, int iNum) {
        // 循环左移相应的位移
        char[] ch = str.toCharArray();
        char[] ch1 = str.toCharArray();

        // Each character at index i moves to i minus iNum, and the front characters wrap to the
        // end. For example, "abcdef" rotated by 4 gives "efabcd". The string must be at least iNum
        // long, or the wrapped index goes negative.
        for (int i = 0; i < ch.length; i++) {
            // 移位后的下标比原来的小
            int temp = i - iNum;
            if (temp < 0) {
                ch1[ch.length - iNum + i] = ch[i];
            } else {
                ch1[temp] = ch[i];
            }
        }
        return new String(ch1);
    }

    private static String moveRight(String str, int iNum) {
        // 循环右移相应的位移
        char[] ch = str.toCharArray();
        char[] ch1 = str.toCharArray();

        // Each character at index i moves to i plus iNum, and the characters that overflow wrap to
        // the front. For example, "0123456789" rotated by 7 gives "3456789012".
        for (int i = 0; i < ch.length; i++) {
            // 移位后的下标比原来的大
            int temp = i + iNum;
            if (temp >= ch.length) {
                ch1[temp - ch.length] = ch[i];
            } else {
                ch1[temp] = ch[i];
            }
        }

        return String.valueOf(ch1);
    }

    /**
     * Decrypt
     *
     * @param str   str
     * @param codeKey key
     * @return decode str
     */
    public static String getEncrypt(String str, String codeKey) {
        byte[] secretKey;
        byte[] strByte;
        try {
            secretKey = codeKey.getBytes(CHARSET);
            strByte = str.getBytes(CHARSET);
            // Each byte is XORed with every key byte in turn, which equals one XOR with the XOR of
            // all key bytes. For example, key bytes 0x01 and 0x03 act as a single 0x02. The result
            // is decoded back as UTF-8.
            for (int i = 0; i < strByte.length; i++) {
                for (byte b : secretKey) {
                    strByte[i] ^= b;
                }
            }
            str = new String(strByte, DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            Log.i(TAG, "Catch UnsupportedEncodingException");
            return null;
        }
        return str;
    }
}
