/*
 * Decrypts the downloaded fault tree archive with RSA and writes the plaintext next to it.
 * decryptFileByRsa reads FaultTree.zip from the fault tree directory. decryptFile loads it along
 * with a private key from the asset encryption.pri, which SecurityUtils.decryptPris turns into
 * Base64 text that is decoded into a PKCS#8 key. getCipherFromPrivateKey builds an OAEP decrypting
 * cipher, and getDecodedFileBytes decrypts block by block. isSaveFileSucc then writes
 * decryptFaultTree.zip, and its result goes to the listener. Failures are mostly logged and passed
 * on as null, an empty array or false rather than thrown.
 */
package com.hihonor.hwdetectrepair.commonlibrary.faulttree;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SecurityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * class rsa decryption.
 */
public class RsaDecryptor {
    private static final String KEY_ALGORITHM = "RSA";
    private static final String TAG = "RsaDecryptor";
    private static final String DECRYPT_RAR_FILE_NAME = "decryptFaultTree.zip";
    private static final String CHARSET_UTF_8 = "UTF-8";
    private static final String RAR_FILE_NAME = "FaultTree.zip";
    private static final String ENCODE_PRI_FILE_NAME = "encryption.pri";
    /**
     * Resolved at class load through BaseApplication.getAppContext, and the same directory
     * FaultTreeUpdate downloads into.
     */
    private static final String DEFAULT_FAULT_TREE_DIR =
            CommonUtils.getAppDataDir(BaseApplication.getAppContext()) + "/faulttree";
    private static final String RSA_CIPHER_ALGORITHM = "RSA/ECB/OAEPWITHSHA1AndMGF1Padding";
    /**
     * RSA ciphertext blocks are as long as the key modulus, so this length matches a 2048-bit key,
     * and the encrypted file is read as a sequence of such blocks.
     */
    private static final int MAX_DECRYPT_BLOCK = 256;

    private Context mContext;

    public RsaDecryptor(@NonNull Context context) {
        mContext = context;
    }

    /**
     * introduction: decrypt file by rsa algorithm.
     *
     * @param listener decrypted listener
     * @return void
     */
    public void decryptFileByRsa(@NonNull DecryptListener listener) {
        // Returns without notifying when the listener is null or the archive is missing, so
        // callers waiting on onDecryptComplete get no call in those cases. A failed decryption
        // still reports false.
        if (listener == null) {
            return;
        }
        File file = new File(DEFAULT_FAULT_TREE_DIR + File.separator + RAR_FILE_NAME);
        if (!file.exists()) {
            Log.e(TAG, "the rar doesn't exist!");
            return;
        }
        byte[] decodedFileBytes = decryptFile(file);
        boolean isSaveFSucc = isSaveFileSucc(DECRYPT_RAR_FILE_NAME, decodedFileBytes);
        listener.onDecryptComplete(isSaveFSucc, DECRYPT_RAR_FILE_NAME);
    }

    /**
     * introduction: get decodePri.
     *
     * @return String decoded pri
     */
    private String getDecodedPri() {
        InputStream inputStream = null;
        try {
            // The key asset is itself encrypted: SecurityUtils.decryptPris unwraps it and the
            // bytes are read as UTF-8 Base64 text. An IOException yields an empty string rather
            // than null.
            inputStream = mContext.getAssets().open(ENCODE_PRI_FILE_NAME);
            byte[] encodePri = FileUtil.toByteArray(inputStream);
            return new String(SecurityUtils.decryptPris(encodePri), CHARSET_UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "IOException in getDecodedPri");
            return "";
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "InputStream close exception, IOException");
                }
            }
        }
    }

    /**
     * introduction: get the data of encrypted file.
     *
     * @param encodedFile file to be decrypted
     * @return byte[] decrypted bytes
     */
    private byte[] decryptFile(File encodedFile) {
        byte[] fileBytes = null;
        String decodedPri = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(encodedFile);
            fileBytes = FileUtil.toByteArray(inputStream);
            // decodedPri is assigned only after the archive opens, so the null check below catches
            // an archive that cannot be opened. A key read failure in getDecodedPri passes that
            // check.
            decodedPri = getDecodedPri();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Exception in decryptFile");
        } finally {
            FileUtil.closeStream(inputStream);
        }
        if (decodedPri == null) {
            return new byte[0];
        }
        PKCS8EncodedKeySpec paKeySpec = null;
        try {
            // A malformed Base64 key leaves paKeySpec null, and it is still handed to
            // getCipherFromPrivateKey.
            byte[] keyBytes = Base64.decode(decodedPri.getBytes(CHARSET_UTF_8), Base64.DEFAULT);
            paKeySpec = new PKCS8EncodedKeySpec(keyBytes);
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            Log.e(TAG, "keyBytes decode error");
        }
        Cipher cipher = getCipherFromPrivateKey(paKeySpec);
        return getDecodedFileBytes(cipher, fileBytes);
    }

    /**
     * introduction: get cipher private key.
     *
     * @param paKeySpec PKCS8EncodedKeySpec
     * @return Cipher cipher private key
     */
    private Cipher getCipherFromPrivateKey(PKCS8EncodedKeySpec paKeySpec) {
        Cipher cipher = null;
        try {
            // A failure before Cipher.getInstance returns leaves cipher null, and
            // getDecodedFileBytes answers that with an empty array.
            PrivateKey privateKey = KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(paKeySpec);
            cipher = Cipher.getInstance(RSA_CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithm error");
        } catch (InvalidKeySpecException e) {
            Log.e(TAG, "InvalidKeySpec error");
        } catch (NoSuchPaddingException e) {
            Log.e(TAG, "NoSuchPadding error");
        } catch (InvalidKeyException e) {
            Log.e(TAG, "InvalidKey error");
        }
        return cipher;
    }

    private byte[] getDecodedFileBytes(Cipher cipher, byte[] encodedDataBytes) {
        byte[] decodedFileBytes = null;
        if (cipher != null && encodedDataBytes != null) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int inputLen = encodedDataBytes.length;
            byte[] resultBytes;
            int offSet = 0;
            int i = 0;
            byte[] cache;
            // block decrypt
            try {
                // Decrypts each ciphertext block with its own doFinal call, which also resets the
                // cipher for the next block, and concatenates the plaintext. Example: a 600-byte
                // input is read as 256 bytes at offset 0, 256 at offset 256 and the last 88 at
                // offset 512, with the offset recomputed as i * 256 after each block.
                while (inputLen - offSet > 0) {
                    if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                        cache = cipher.doFinal(encodedDataBytes, offSet, MAX_DECRYPT_BLOCK);
                    } else {
                        cache = cipher.doFinal(encodedDataBytes, offSet, inputLen - offSet);
                    }
                    if (cache != null) {
                        outputStream.write(cache, 0, cache.length);
                    }
                    i += 1;
                    offSet = i * MAX_DECRYPT_BLOCK;
                }
                resultBytes = outputStream.toByteArray();
                if (resultBytes != null) {
                    decodedFileBytes = resultBytes;
                }
                outputStream.flush();
            } catch (IllegalBlockSizeException e) {
                Log.e(TAG, "the IllegalBlockSizeException is ");
            } catch (BadPaddingException e) {
                Log.e(TAG, "the BadPaddingException is ");
            } catch (IOException e) {
                Log.e(TAG, "the close IOException is :");
            } finally {
                FileUtil.closeStream(outputStream);
            }
        } else {
            Log.w(TAG, "cipher or encodedDataBytes is null in getDecodedFileBytes");
            return new byte[0];
        }
        return decodedFileBytes;
    }

    /**
     * introduction: save file.
     *
     * @param fileName file name
     * @param data data
     * @return boolean:true-save success,false-save failure
     */
    private boolean isSaveFileSucc(String fileName, byte[] data) {
        // Checks the data through NullUtil.isNull before touching the file, so a rejected result
        // leaves any existing decrypted archive in place.
        if (NullUtil.isNull(data)) {
            return false;
        }
        String decryptedPath = DEFAULT_FAULT_TREE_DIR + File.separator + fileName;
        File decryFile = new File(decryptedPath);
        // A failed delete is only logged, since FileOutputStream then opens the file in overwrite
        // mode and truncates it anyway. The directory must already exist, or opening throws and
        // false is returned.
        if (decryFile.exists() && !decryFile.delete()) {
            Log.e(TAG, "delete failure");
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(decryFile);
            fileOutputStream.write(data, 0, data.length);
            fileOutputStream.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "SaveFile IOException");
            return false;
        } finally {
            FileUtil.closeStream(fileOutputStream);
        }
    }
}
