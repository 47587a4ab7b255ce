package com.hihonor.detectrepair.detectionengine.detections.function.audio.recording;

import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * byte array auxiliary operation
 *
 */
public class ByteUtils {
    private static final int DEFAULT_BYTE_VALUE = 0;
    private static final int BYTE_INDEX_0 = 0;
    private static final int BYTE_INDEX_1 = 1;
    private static final int BYTE_INDEX_2 = 2;
    private static final int BYTE_BLOCK_SIZE_2 = 2;
    private static final int BYTE_INDEX_3 = 3;
    private static final int BYTE_BLOCK_SIZE_4 = 4;
    private static final int BYTE_SHIFT_RIGHT_DIGITS_8 = 8;
    private static final int BYTE_SHIFT_RIGHT_DIGITS_24 = 24;
    private static final int BYTE_SHIFT_RIGHT_DIGITS_16 = 16;
    private static final int BYTE_SHIFT_AND_VALUE = 0xff;
    private static final String STRING_EMPTY = "";

    private ByteUtils() {
    }

    /**
     * Converting short signed data to byte arrays
     *
     * @param res short data to be converted
     * @return byte[]
     */
    public static byte[] shortToBytes(short res) {
        // Little-endian: low byte first
        byte[] targets = new byte[BYTE_BLOCK_SIZE_2];
        // Little-endian, with the mask keeping one byte each. 0x1234 gives {0x34, 0x12}, and -1
        // gives {0xFF, 0xFF}.
        targets[BYTE_INDEX_0] = (byte) (res & BYTE_SHIFT_AND_VALUE);
        targets[BYTE_INDEX_1] = (byte) ((res >> BYTE_SHIFT_RIGHT_DIGITS_8) & BYTE_SHIFT_AND_VALUE);
        return targets;
    }

    /**
     * int converted into a 4-byte group
     *
     * @param res res
     * @return byte[]
     */
    public static byte[] intToBytes(int res) {
        // Little-endian: low byte first
        byte[] targets = new byte[BYTE_BLOCK_SIZE_4];
        // 0x12345678 gives {0x78, 0x56, 0x34, 0x12}. The sign bits from shifting a negative value
        // are dropped by the mask.
        targets[BYTE_INDEX_0] = (byte) (res & BYTE_SHIFT_AND_VALUE);
        targets[BYTE_INDEX_1] = (byte) ((res >> BYTE_SHIFT_RIGHT_DIGITS_8) & BYTE_SHIFT_AND_VALUE);
        targets[BYTE_INDEX_2] =
                (byte) ((res >> BYTE_SHIFT_RIGHT_DIGITS_16) & BYTE_SHIFT_AND_VALUE);
        targets[BYTE_INDEX_3] =
                (byte) ((res >> BYTE_SHIFT_RIGHT_DIGITS_24) & BYTE_SHIFT_AND_VALUE);
        return targets;
    }

    /**
     * Convert to a byte array
     *
     * @param str str
     * @return byte[]
     */
    public static byte[] stringToBytes(String str) {
        // Null or empty input gives two zero bytes rather than an empty array, so the result is
        // never of length 0.
        if (TextUtils.isEmpty(str)) {
            return new byte[BYTE_BLOCK_SIZE_2];
        }
        // Encoded as UTF-8, so a non-ASCII character takes more than one byte.
        return str.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Byte array addition
     *
     * @param byte1 byte1
     * @param byte2 byte2
     * @return byte[]
     */
    public static byte[] mergerBytes(byte[] byte1, byte[] byte2) {
        // If either side is null, the result is two zero bytes, not the other array.
        if (NullUtil.isNull(byte1) || NullUtil.isNull(byte2)) {
            return new byte[BYTE_BLOCK_SIZE_2];
        }
        byte[] byteDst = new byte[byte1.length + byte2.length];
        System.arraycopy(byte1, DEFAULT_BYTE_VALUE, byteDst, DEFAULT_BYTE_VALUE, byte1.length);
        System.arraycopy(byte2, DEFAULT_BYTE_VALUE, byteDst, byte1.length, byte2.length);
        return byteDst;
    }

    /**
     * toString
     *
     * @param bs byte array
     * @return String
     */
    public static String toString(byte[] bs) {
        // Null gives an empty string. Otherwise the result looks like "[1, -2]", with bytes shown
        // signed.
        if (NullUtil.isNull(bs)) {
            return STRING_EMPTY;
        }
        return Arrays.toString(bs);
    }
}
