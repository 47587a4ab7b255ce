/*
 * Decrypts a pri blob with AES in CFB mode without padding. decryptPri splits the input into an
 * 8-byte seed, a 16-byte IV and the ciphertext. generateSeed turns the seed into key text by
 * appending a fixed constant and lowering each byte by one, and generateIv lowers each IV byte by
 * one. getAesCipher then builds the 16-byte key through getKeySpec and initialises the Cipher.
 * Handled failures are logged and surface as an empty Optional or an empty byte array.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import com.hihonor.hwdetectrepair.commonbase.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Optional;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Description: 使用AES加解密算法, 通过对称秘钥完成解密
 */
public class SecurityUtils {
    private static final String TAG = "SecurityUtils";

    private static final String CHARSET_UTF_8 = "UTF-8";

    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/CFB/NoPadding";

    private static final String ALGORETHM_AES = "AES";

    private static final String PACKET_HIDED_PRI_INFO = "<SECRET>";

    /**
     * This is the AES-128 key length in bytes; getKeySpec always produces a key of exactly this
     * size.
     */
    private static final int BYTE_ARRAY_INIT_SIZE = 16;

    /**
     * Offsets into the pri layout: the seed is bytes 0 to 7, the IV is bytes 8 to 23, and the
     * ciphertext starts at byte 24.
     */
    private static final int SEED_INDEX_IN_PRI_FILE = 8;

    private static final int IV_INDEX_IN_PRI_FILE = 24;

    /**
     * The length is the 24-byte header plus at least 2 bytes of ciphertext; shorter input is
     * rejected before any slicing.
     */
    private static final int MIN_PRI_FILE_LENGTH = 26;

    private SecurityUtils() {}

    /**
     * Description: 根据userKey生成AES密钥
     *
     * @param userKey userKey
     * @return Optional
     */
    public static Optional<SecretKeySpec> getKeySpec(String userKey) {
        try {
            // userKey must not be null, or getBytes throws NullPointerException.
            byte[] rawKey = userKey.getBytes(CHARSET_UTF_8);
            byte[] result = new byte[BYTE_ARRAY_INIT_SIZE];

            // 将密码按16字节分组, 超过16字节截取前16个字节
            // 从rawKey中的第0个位置后截取result.length个字节, 并放到result中以0到result.length顺序排列
            // 如果原始字节小于result长度, 用0补齐
            System.arraycopy(rawKey, 0, result, 0, Math.min(rawKey.length, result.length));

            // 生成AES密钥
            SecretKeySpec keySpec = new SecretKeySpec(result, ALGORETHM_AES);
            return Optional.of(keySpec);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "occur unsupported encoding error.");
            return Optional.empty();
        }
    }

    /**
     * Description: 解密pri文件内容, 前8字节为种子, 随后16字节为IV, 其余为密文
     *
     * @param params params
     * @return byte[]
     */
    public static byte[] decryptPri(byte[] params) {
        try {
            if (params.length < MIN_PRI_FILE_LENGTH) {
                Log.e(TAG, "invalid pri file.");
                return new byte[0];
            }
            // Each slice is a fresh copy, so the in-place byte decrements done later by generateIv
            // never change the caller's params array.
            byte[] readSeed = Arrays.copyOfRange(params, 0, SEED_INDEX_IN_PRI_FILE);
            byte[] iVByte = Arrays.copyOfRange(params, SEED_INDEX_IN_PRI_FILE, IV_INDEX_IN_PRI_FILE);
            byte[] decryptBytes = Arrays.copyOfRange(params, IV_INDEX_IN_PRI_FILE, params.length + 1);

            // 解密操作
            Optional<Cipher> aesCipherOptional = getAesCipher(
                    Cipher.DECRYPT_MODE, generateSeed(readSeed), generateIv(iVByte));
            // If generateIv fails it yields an empty array, which cannot serve as an AES IV. The
            // cipher lookup then comes back empty and is handled by the null check below.
            Cipher aesCipher = aesCipherOptional.orElse(null);
            if (aesCipher == null) {
                Log.e(TAG, "cipher is null.");
                return new byte[0];
            }
            // CFB without padding needs no block alignment, so ciphertext of any length decrypts
            // to output of the same length.
            return aesCipher.doFinal(decryptBytes);
        } catch (IllegalBlockSizeException e) {
            Log.e(TAG, "Illegal block size error.");
        } catch (BadPaddingException e) {
            Log.e(TAG, "Bad padding error.");
        }
        return new byte[0];
    }

    private static String generateSeed(byte[] readSeed) {
        if (NullUtil.isNull(readSeed)) {
            return "";
        }
        try {
            // The 8 seed bytes are decoded as UTF-8, and the fixed PACKET_HIDED_PRI_INFO text is
            // appended before re-encoding.
            String decryptBytes = new String(readSeed, CHARSET_UTF_8);
            String seed = decryptBytes + PACKET_HIDED_PRI_INFO;
            byte[] seedByte = seed.getBytes(CHARSET_UTF_8);
            // Every byte of the combined text is decremented. Any byte of 0x80 or more, which
            // every non-ASCII character produces, makes this fail, and the method then returns an
            // empty string.
            boolean isDecryption = generateDecryptBytes(seedByte);
            if (isDecryption) {
                return new String(seedByte, CHARSET_UTF_8);
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException");
        }
        return "";
    }

    private static byte[] generateIv(byte[] iVByte) {
        // Decrements the IV copy in place and returns that same array; any byte of 0x80 or more
        // gives an empty array instead.
        return generateDecryptBytes(iVByte) ? iVByte : new byte[0];
    }

    // 将每个字节原地减1, 遇到负值字节时返回false
    private static boolean generateDecryptBytes(byte[] iVByte) {
        if (NullUtil.isNull(iVByte)) {
            return false;
        }
        for (int i = 0; i < iVByte.length; i++) {
            // The check comes before the decrement, so a 0 byte passes and becomes -1. On failure,
            // the bytes before the offending one are already decremented, and both callers discard
            // the array in that case.
            if (iVByte[i] < 0) {
                return false;
            }
            // The pre-decrement already stores the new value and the assignment rewrites it, so
            // each byte drops by exactly one; for example, 0x42 becomes 0x41.
            iVByte[i] = --iVByte[i];
        }
        return true;
    }

    /**
     * Description: 产生一个Cipher实例
     *
     * @param mode        mode
     * @param priLoadSeed priLoadSeed
     * @param priLoadIv   priLoadIv
     * @return Optional
     */
    public static Optional<Cipher> getAesCipher(int mode, String priLoadSeed, byte[] priLoadIv) {
        Cipher cipher;
        // A null seed or IV is refused up front and logged without reaching the JCE provider.
        if (NullUtil.isNull(priLoadSeed) || NullUtil.isNull(priLoadIv)) {
            Log.e(TAG, "Fault tree error");
            return Optional.empty();
        }
        try {
            // The seed string becomes a 16-byte key through getKeySpec, whose Optional is empty
            // only when the UTF-8 charset is unsupported.
            SecretKeySpec keySpec = getKeySpec(priLoadSeed).orElse(null);
            if (keySpec != null) {
                // AES/CFB模式, 无填充
                cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
                // 通过密钥和IV初始化Cipher实例
                cipher.init(mode, keySpec, new IvParameterSpec(priLoadIv));
                // This is reached only when init accepted the key and a 16-byte IV. Any other IV
                // length throws InvalidAlgorithmParameterException, caught below. mode may be
                // ENCRYPT_MODE as well as DECRYPT_MODE.
                return Optional.of(cipher);
            } else {
                return Optional.empty();
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "No such Algorithm.");
        } catch (NoSuchPaddingException e) {
            Log.e(TAG, "No such padding error.");
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key.");
        } catch (InvalidAlgorithmParameterException e) {
            Log.e(TAG, "Invalid algorithm parameter.");
        }
        return Optional.empty();
    }
}
