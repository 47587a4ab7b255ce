/*
 * Builds a PCM WAV (RIFF) header from a total file length and a recording format, and writes
 * header bytes over the start of an existing file. generateWavFileHeader wraps the nested
 * WavHeader class: its constructor derives the RIFF size, byte rate, block align and data size,
 * and getHeader serializes them in field order. writeHeader overwrites the file in place, so the
 * audio can be written first and the header filled in once the total length is known.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.audio.recording;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * wav文件工具类
 *
 */
public class WavUtils {
    private static final String TAG = "WavUtils";
    private static final String ACCESS_FILE_MODE = "rw";
    private static final int SEEK_POSITION = 0;

    private WavUtils() {
    }

    /**
     * 计算byte数组
     *
     * @param chunkSize      chunkSize
     * @param sampleRate     sampleRate
     * @param recordChannel  recordChannel
     * @param sampleEncoding sampleEncoding
     * @return byte数组
     */
    public static byte[] generateWavFileHeader(
            int chunkSize, int sampleRate, int recordChannel, int sampleEncoding) {
        // chunkSize is the whole file length, header included. The channel and encoding ints are
        // narrowed to short, so values above 32767 would wrap.
        WavHeader header = new WavHeader(
                chunkSize, sampleRate, (short) recordChannel, (short) sampleEncoding);

        return header.getHeader();
    }

    /**
     * write head
     *
     * @param filePath file
     * @param header   header
     */
    public static void writeHeader(File filePath, byte[] header) {
        // Returns silently when the path is not an existing regular file, so nothing is created
        // and the caller gets no signal.
        if (!FileUtils.isFile(filePath)) {
            return;
        }
        RandomAccessFile randomAccessFile = null;
        try {
            // Mode "rw" opens the file without truncating it, so seeking to offset 0 and writing
            // replaces only the first header.length bytes and leaves the audio data after them
            // intact.
            randomAccessFile = new RandomAccessFile(filePath, ACCESS_FILE_MODE);
            randomAccessFile.seek(SEEK_POSITION);
            randomAccessFile.write(header);
            randomAccessFile.close();
        } catch (IOException exception) {
            // Failures are only logged, not rethrown, so the caller cannot tell whether the header
            // was written.
            Log.i(TAG, "write file IOException");
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException ioException) {
                    Log.i(TAG, "close IOException");
                }
            }
        }
    }

    /**
     * wav文件头
     */
    public static class WavHeader {
        private static final String BLOCK_NUMBER = "RIFF";
        private static final String FILE_FORMAT = "WAVE";
        private static final int OFFSET_NUMBER = 44;
        private static final int RIFF_CHUNK_HEADER_SIZE = 8;
        private static final int SUB_BLOCK_1_SIZE = 16;
        private static final short AUDIO_FORMAT = 1;
        private static final String SUB_BLOCK_1_IDENTIFICATION = "fmt ";
        private static final String SUB_BLOCK_2_IDENTIFICATION = "data";
        private static final int DIVIDER_BIT = 8;
        private int mRiffChunkSize;
        private int mSampleRate;
        private int mByteRate;
        private int mDataChunkSize;
        private short mChannels;
        private short mBlockAlign;
        private short mSampleBits;

        /**
         * constructor of WavHeader
         *
         * @param riffChunkSize riffChunkSize
         * @param sampleRate    sampleRate
         * @param channels      channels
         * @param sampleBits    sampleBits
         */
        WavHeader(int riffChunkSize, int sampleRate, short channels, short sampleBits) {
            // The RIFF chunk size leaves out the 4-byte "RIFF" id and the 4-byte size field
            // itself. For a 16-bit stereo 44100 Hz file of 88244 bytes in total this gives 88236.
            mRiffChunkSize = riffChunkSize - RIFF_CHUNK_HEADER_SIZE;
            mChannels = channels;
            mSampleRate = sampleRate;
            // Evaluated left to right: 44100 * 16 / 8 * 2 = 176400 bytes per second. Block align
            // for the same format is 2 * 16 / 8 = 4 bytes per frame.
            mByteRate = sampleRate * sampleBits / DIVIDER_BIT * channels;
            mBlockAlign = (short) (channels * sampleBits / DIVIDER_BIT);
            mSampleBits = sampleBits;
            // The data size is everything after the 44-byte header, e.g. 88244 - 44 = 88200. A
            // chunkSize below 44 gives a negative value.
            mDataChunkSize = riffChunkSize - OFFSET_NUMBER;
        }

        /**
         * get head
         *
         * @return head
         */
        public byte[] getHeader() {
            // Fields are appended in RIFF/WAVE header order: the RIFF id and size, the WAVE tag,
            // the "fmt " sub-chunk (size 16, audio format 1 for PCM, channels, sample rate, byte
            // rate, block align, bits per sample), then the "data" id and its size. Each merge
            // appends to the bytes built so far, so the order of these calls is the byte layout.
            byte[] result = ByteUtils.stringToBytes(BLOCK_NUMBER);
            result = ByteUtils.mergerBytes(result, ByteUtils.intToBytes(mRiffChunkSize));
            result = ByteUtils.mergerBytes(result, ByteUtils.stringToBytes(FILE_FORMAT));
            result = ByteUtils.mergerBytes(result, ByteUtils.stringToBytes(SUB_BLOCK_1_IDENTIFICATION));
            result = ByteUtils.mergerBytes(result, ByteUtils.intToBytes(SUB_BLOCK_1_SIZE));
            result = ByteUtils.mergerBytes(result, ByteUtils.shortToBytes(AUDIO_FORMAT));
            result = ByteUtils.mergerBytes(result, ByteUtils.shortToBytes(mChannels));
            result = ByteUtils.mergerBytes(result, ByteUtils.intToBytes(mSampleRate));
            result = ByteUtils.mergerBytes(result, ByteUtils.intToBytes(mByteRate));
            result = ByteUtils.mergerBytes(result, ByteUtils.shortToBytes(mBlockAlign));
            result = ByteUtils.mergerBytes(result, ByteUtils.shortToBytes(mSampleBits));
            result = ByteUtils.mergerBytes(result, ByteUtils.stringToBytes(SUB_BLOCK_2_IDENTIFICATION));
            result = ByteUtils.mergerBytes(result, ByteUtils.intToBytes(mDataChunkSize));
            return result;
        }
    }
}
