/*
 * Recovers an HMAC key from an encrypted asset. decryptHmacKey reads the asset bytes and runs
 * decryptCfb. The first 12 bytes of the asset, joined with the caller's partial key and passed
 * through getXor, form the AES key. The next 16 bytes, also passed through getXor, form the IV.
 * The remaining bytes are AES/CFB ciphertext, decoded as UTF-8. Every failure, from bad parameters
 * to unreadable assets or cipher errors, yields "".
 */
package com.hihonor.hwdetectrepair.commonlibrary.connection.signature;

import android.content.Context;
import android.content.pm.PackageManager;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC密文解码
 *
 */
public class HmacDecoder {
    private static final String CHARSET_UTF_8 = "UTF-8";
    private static final String ALGORITHM_TYPE = "AES";
    private static final String ALGORITHM = "AES/CFB/NoPadding";
    /**
     * This is the IV length, the AES block size required by CFB.
     */
    private static final int CFB_LENGTH2 = 16;
    /**
     * This is the length of the key prefix stored at the start of the asset.
     */
    private static final int CFB_LENGTH = 12;
    private static final String TAG = "HmacSecurityUtils";
    private Context mAppContext;
    private String mAssetsName;
    private byte[] mPartialKeyBytes;

    /**
     * HMAC decoder
     *
     * @param assetName   asset name
     * @param appContext  context
     * @param partialKeyBytes key bytes
     */
    public HmacDecoder(String assetName, Context appContext, byte[] partialKeyBytes) {
        mAssetsName = assetName;
        mAppContext = appContext;
        mPartialKeyBytes = partialKeyBytes;
    }

    /**
     * decrypt mHmac key
     *
     * @return mHmac key
     */
    public String decryptHmacKey() {
        // Any missing constructor argument gives "" without touching assets.
        if (NullUtil.isNull(mAssetsName) || NullUtil.isNull(mAppContext) || NullUtil.isNull(mPartialKeyBytes)) {
            Log.e(TAG, "Invalid params for decryptHmacKey()");
            return "";
        }
        byte[] bytesFromFiles = getBytesFromFile();
        return decryptCfb(bytesFromFiles);
    }

    private byte[] getBytesFromFile() {
        InputStream is = null;
        try {
            is = mAppContext.getPackageManager()
                    .getResourcesForApplication(mAppContext.getPackageName()).getAssets().open(mAssetsName);
            // A read failure falls through to an empty array, which decryptCfb rejects as too
            // short.
            return FileUtil.toByteArray(is);
        } catch (IOException e) {
            Log.e(TAG, "load asset failed");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException load asset failed");
        } finally {
            FileUtil.closeStream(is);
        }
        return new byte[0];
    }

    private String decryptCfb(byte[] cipherText) {
        String emptyString = "";
        // At least 29 bytes are required: 12 for the key prefix, 16 for the IV and one or more for
        // the ciphertext.
        if (cipherText == null || cipherText.length <= CFB_LENGTH + CFB_LENGTH2) {
            Log.e(TAG, "Invalid cipherText in decryptGcm");
            return emptyString;
        }
        // The AES key is the 12-byte prefix plus mPartialKeyBytes, so the partial key must be 4,
        // 12 or 20 bytes to make a 16-, 24- or 32-byte AES key. Any other length makes cipher.init
        // throw InvalidKeyException, which is caught and gives "".
        SecretKeySpec key = generateKey(cipherText);
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            // The IV is bytes 12 to 27 of the asset, unmasked by getXor.
            byte[] ivBytes = getXor(Arrays.copyOfRange(cipherText, CFB_LENGTH, CFB_LENGTH + CFB_LENGTH2));
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivBytes));
            // CFB with NoPadding accepts any ciphertext length, so the tail is used as is.
            byte[] plainText = cipher.doFinal(Arrays.copyOfRange(cipherText,
                    CFB_LENGTH + CFB_LENGTH2,
                    cipherText.length));
            return new String(plainText, CHARSET_UTF_8);
        } catch (NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException e) {
            Log.e(TAG, "IllegalStateException for decryptGcm()");
        } catch (BadPaddingException | NoSuchAlgorithmException exception) {
            Log.e(TAG, "BadPaddingException or NoSuchAlgorithmException for decryptGcm()");
        } catch (IllegalBlockSizeException | UnsupportedEncodingException ex) {
            Log.e(TAG, "IllegalBlockSizeException or UnsupportedEncodingException for decryptGcm()");
        }
        return emptyString;
    }

    private SecretKeySpec generateKey(byte[] cipherText) {
        byte[] keyBytes = concatBytes(Arrays.copyOfRange(cipherText, 0, CFB_LENGTH), mPartialKeyBytes);
        byte[] xor = getXor(keyBytes);
        return new SecretKeySpec(xor, ALGORITHM_TYPE);
    }

    private byte[] concatBytes(byte[] arrayOne, byte[] arrayTwo) {
        byte[] concatBytesArray = new byte[arrayOne.length + arrayTwo.length];
        System.arraycopy(arrayOne, 0, concatBytesArray, 0, arrayOne.length);
        System.arraycopy(arrayTwo, 0, concatBytesArray, arrayOne.length, arrayTwo.length);
        return concatBytesArray;
    }

    /**
     * The first byte is kept as is, and every later byte is XORed with that first byte. For
     * example, {0x05, 0x03, 0x05} becomes {0x05, 0x06, 0x00}. The input must hold at least one
     * byte.
     */
    private byte[] getXor(byte[] array) {
        byte[] result = new byte[array.length];
        result[0] = array[0];
        for (int i = 1; i < array.length; i++) {
            result[i] = (byte) (array[0] ^ array[i]);
        }
        return result;
    }
}
