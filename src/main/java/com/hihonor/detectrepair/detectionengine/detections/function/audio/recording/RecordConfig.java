/*
 * Holds the sample rate for a recording, defaulting to GlobalContent's recording rate. It also
 * reports fixed channel and sample-size settings in two forms: plain counts for the WAV header and
 * AudioFormat constants for AudioRecord.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.audio.recording;

import android.media.AudioFormat;

import com.hihonor.detectrepair.detectionengine.detections.function.audio.audiotest.GlobalContent;

/**
 * Recording settings: sample rate, mono 16-bit PCM, in the forms AudioRecord and the WAV header
 * take them.
 */
public class RecordConfig {
    private static final int CHANNEL_COUNT_MONO = 1;
    private static final int BITS_PER_SAMPLE_16 = 16;

    private int mSampleRate = GlobalContent.SAMPLING_FREQUENCY_RECORDING_DEFAULT;

    public int getSampleRate() {
        return mSampleRate;
    }

    /**
     * No range check is made; the value is used as given.
     */
    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }

    /**
     * Channel count written to the WAV header.
     *
     * @return 1 for mono
     */
    public int getChannelCount() {
        return CHANNEL_COUNT_MONO;
    }

    /**
     * Bits per sample written to the WAV header.
     *
     * @return 16
     */
    public int getEncoding() {
        // A bit count, not an AudioFormat constant; use getEncodingConfig for AudioRecord.
        return BITS_PER_SAMPLE_16;
    }

    /**
     * Channel mask for AudioRecord.
     *
     * @return AudioFormat.CHANNEL_IN_MONO
     */
    public int getChannelConfig() {
        return GlobalContent.DEFAULT_CHANNEL_CONFIG_RECORDING;
    }

    /**
     * Encoding for AudioRecord.
     *
     * @return AudioFormat.ENCODING_PCM_16BIT
     */
    public int getEncodingConfig() {
        return AudioFormat.ENCODING_PCM_16BIT;
    }
}
