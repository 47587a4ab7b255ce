/*
 * Encrypts a source file into a destination file using a fresh random 16-byte AES key and IV for
 * each call. crypt asks getCipher to fill the shared static key and IV arrays and build a CBC
 * cipher. It then seals only the key with the embedded RSA public key (OAEP) and writes the
 * destination in three parts: the RSA output, the raw 16-byte IV, and the AES ciphertext of the
 * source. Because the key and IV live in static fields, the header must be written in the same
 * call that built the cipher. Failures are logged and swallowed, and nothing is thrown to the
 * caller.
 */
package com.hihonor.hwdetectrepair.commonlibrary.logcollection.util;

import android.util.Base64;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptionAndDecryption {
    private static final String TAG = AesEncryptionAndDecryption.class.getSimpleName();
    /**
     * Base64 of an X.509 SubjectPublicKeyInfo structure, decoded with NO_WRAP in encryptWithRSA;
     * only a public key is held here, so this class can seal keys but cannot unseal them.
     */
    private static final String PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwRt7X94nseZVW+tHYIdV"
                    + "J9IjfLa/qDmnSo4u2RRAYHzsnW6+UmXmT+WqznWQ2lcjg/MRWXumEX4wJv2nPBpE"
                    + "MOPPkaqKUSSIAYb/qY8ZZf9pmbQS83aHrEfOwpE+cSkMfavjHNNf/wxAygyomdaB"
                    + "9Il2GtYJ+rUnlIrSIWCB4q1JbGfGNvgMInfBWRhAeIC2tqlip60Q8zCXphXTLVsY"
                    + "IIyI+kfkBN4V2WRJGA9XCTtxYyG8VhllfAViZv26/PXZWkukX1yhMbUWsc7yyMmW"
                    + "oL5OG9hVf1tUO7IL+N6AiVzkMfN85rPLTlY84D7t4T7g0JPJU4xNhIO7MSFJBpWL"
                    + "gwIDAQAB";
    private static final String SHA1 = "SHA1PRNG";
    private static final String TYPE = "AES";
    private static final int BUFFER_SIZE = 8192;
    private static final int BYTE_ARRAYS_LENGTH = 16;
    /**
     * Both arrays are overwritten with fresh random bytes on every getCipher call and read back by
     * crypt afterwards, so crypt calls must not overlap.
     */
    private static byte[] mKeyCode = new byte[BYTE_ARRAYS_LENGTH];
    private static byte[] mIVCode = new byte[BYTE_ARRAYS_LENGTH];

    /**
     * Prefers the SHA1PRNG provider and falls back to the platform default when it is missing, so
     * it never returns null; one int is drawn and discarded before the generator is handed out.
     */
    private static SecureRandom createSecureRandom() {
        SecureRandom temp = null;
        try {
            temp = SecureRandom.getInstance(SHA1);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "SHA1 algorithm not found");
        }
        if (temp == null) {
            temp = new SecureRandom();
        }
        temp.nextInt();
        return temp;
    }

    private static void getRandomBytes(byte[] result) {
        createSecureRandom().nextBytes(result);
    }

    private static byte[] encryptWithRSA(byte[] ivAndKey) {
        byte[] encryptResult;
        try {
            byte[] encodedKey = Base64.decode(PUBLIC_KEY, Base64.NO_WRAP);
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(encodedKey);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PublicKey pubKey = kf.generatePublic(x509KeySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWITHSHA1AndMGF1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            encryptResult = cipher.doFinal(ivAndKey);
        } catch (IllegalArgumentException e) {
            encryptResult = new byte[0];
            Log.e(TAG, "IllegalArgumentException");
        } catch (NoSuchAlgorithmException e) {
            encryptResult = new byte[0];
            Log.e(TAG, "NoSuchAlgorithmException");
        } catch (InvalidKeySpecException e) {
            encryptResult = new byte[0];
            Log.e(TAG, "InvalidKeySpecException");
        } catch (BadPaddingException e) {
            encryptResult = new byte[0];
            Log.e(TAG, "BadPaddingException");
        } catch (IllegalBlockSizeException e) {
            encryptResult = new byte[0];
            Log.e(TAG, "IllegalBlockSizeException");
        } catch (NoSuchPaddingException e) {
            encryptResult = new byte[0];
            Log.e(TAG, "NoSuchPaddingException");
        } catch (InvalidKeyException e) {
            encryptResult = new byte[0];
            Log.e(TAG, "InvalidKeyException");
        }
        return encryptResult;
    }

    /**
     * Refills both shared arrays before building the cipher, so each call yields a new key and IV;
     * returns null if the provider rejects the transformation, key or IV.
     */
    private static Cipher getCipher(int mode) {
        // get all bytes of keycode and ivcode.
        AesEncryptionAndDecryption.getRandomBytes(mKeyCode);
        AesEncryptionAndDecryption.getRandomBytes(mIVCode);
        IvParameterSpec iv = new IvParameterSpec(mIVCode);
        Cipher result;
        try {
            result = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec skeySpec = new SecretKeySpec(mKeyCode, TYPE);
            result.init(mode, skeySpec, iv);
        } catch (InvalidKeyException e) {
            result = null;
            Log.e(TAG, "invalid key ex");
        } catch (NoSuchAlgorithmException e) {
            result = null;
            Log.e(TAG, "NoSuchAlgorithmException ex");
        } catch (NoSuchPaddingException e) {
            result = null;
            Log.e(TAG, "NoSuchPaddingException ex");
        } catch (InvalidAlgorithmParameterException e) {
            result = null;
            Log.e(TAG, "InvalidAlgorithmParameterException ex");
        }
        return result;
    }

    /**
     * crypt the file
     * @param srcPath file to crypt
     * @param desPath output
     */
    public static void crypt(String srcPath, String desPath) {
        // This call must come first, because it generates the key and IV that the header below
        // records.
        Cipher ins = getCipher(Cipher.ENCRYPT_MODE);
        if (ins == null) {
            return;
        }
        // rsa encrypt aes keys and write into dest file
        byte[] keyBytes = AesEncryptionAndDecryption.encryptWithRSA(mKeyCode);
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            // Opened without append, so any existing destination is truncated before the header
            // goes in.
            fos = new FileOutputStream(desPath);
            bos = new BufferedOutputStream(fos);
            bos.write(keyBytes);
            bos.write(mIVCode);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "not target file found in crypt");
        } catch (IOException e) {
            Log.e(TAG, "basic IO Ex");
        } finally {
            FileUtil.closeStream(bos);
            FileUtil.closeStream(fos);
        }
        // encrypt all bytes of src file and append them to dest file.
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        FileOutputStream tempFos = null;
        BufferedOutputStream tempBos = null;
        CipherOutputStream cos = null;
        try {
            File src = new File(srcPath);
            // Append mode places the ciphertext directly after the header; a failed header write
            // is only logged, so this step still runs.
            tempFos = new FileOutputStream(desPath, true);
            tempBos = new BufferedOutputStream(tempFos);
            cos = new CipherOutputStream(tempBos, ins);
            fis = new FileInputStream(src);
            bis = new BufferedInputStream(fis);
            byte[] b = new byte[BUFFER_SIZE];
            int read;
            // read returns -1 at end of file; each chunk goes through the cipher, which holds back
            // any trailing partial 16-byte block until the final step.
            while ((read = bis.read(b, 0, BUFFER_SIZE)) >= 0) {
                cos.write(b, 0, read);
            }
            // flush does not emit the final padded block; closing cos does. PKCS5 always adds 1 to
            // 16 bytes, rounding up to a multiple of 16: a 10-byte file gives 16 bytes, and an
            // 8192-byte file gives 8208.
            cos.flush();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "crypt exception for no file");
        } catch (IOException e) {
            Log.e(TAG, "IO exception when crypt");
        } finally {
            FileUtil.closeStream(bis);
            FileUtil.closeStream(fis);
            // Closing the cipher stream runs the cipher's final step, writes the padding block and
            // also closes tempBos beneath it.
            FileUtil.closeStream(cos);
            FileUtil.closeStream(tempBos);
            FileUtil.closeStream(tempFos);
        }
    }
}
