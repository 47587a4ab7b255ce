/*
 * Records one route's input on a worker thread. It selects the input device, opens an AudioRecord
 * at the rate the detection type picks and reads RECORD_MILLIS of two-byte PCM. Each chunk's raw
 * bytes and all samples scaled to [-1, 1] go into the RouteResult. AutoAudioDetection is always
 * told when recording has ended.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.audio.audiotest;

import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.hihonor.detectrepair.detectionengine.detections.function.audio.AutoAudioDetection;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.algorithm.assist.DetectRoute;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.algorithm.assist.DetectType;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Records the input device of a route while the test signal plays, on a worker thread. The raw
 * bytes and the samples scaled to [-1, 1] go into the route's result; when recording ends,
 * AutoAudioDetection is told to stop waiting.
 */
public class AudioCaptureTester {
    private static final String TAG = "AudioCaptureTester";
    private static final int BYTES_PER_SAMPLE = 2;
    private static final int MIN_BUFFER_BYTES = 512;
    private static final int RECORD_MILLIS = 1500;
    private static final float PCM_16_FULL_SCALE = 32768.0f;
    private static final int BYTE_MASK = 0xff;
    private static final int BITS_PER_BYTE = 8;

    private final DetectRoute mDetectRoute;
    private final RouteResult mRouteResult;
    private final DetectType mDetectType;

    /**
     * Constructor.
     *
     * @param detectRoute route whose input device records
     * @param routeResult result that receives the recording
     * @param detectType  detection type choosing the sample rate
     */
    public AudioCaptureTester(DetectRoute detectRoute, RouteResult routeResult, DetectType detectType) {
        mDetectRoute = detectRoute;
        mRouteResult = routeResult;
        mDetectType = detectType;
    }

    /**
     * Start recording on a worker thread.
     */
    public void startTesting() {
        new Thread(this::record, TAG).start();
    }

    private void record() {
        AudioRecord audioRecord = null;
        try {
            AudioManager audioManager = AutoAudioDetection.getAudioManager();
            if (audioManager != null && mDetectRoute != null) {
                // The input device is chosen before the recorder is built, so the recording comes
                // from this route's device.
                audioManager.setParameters(mDetectRoute.getInputDeviceParameter());
            }
            int sampleRate = mDetectType == DetectType.ON_OFF
                    ? GlobalContent.SAMPLING_FREQUENCY_RECORDING_ONOFF
                    : GlobalContent.SAMPLING_FREQUENCY_RECORDING_DEFAULT;
            // The buffer never drops below 512 bytes, whatever the frame size reports.
            int bufferBytes = Math.max(GlobalContent.getSamplesPerFrameRecording(), MIN_BUFFER_BYTES);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    GlobalContent.DEFAULT_CHANNEL_CONFIG_RECORDING, GlobalContent.DEFAULT_AUDIO_FORMAT, bufferBytes);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e(TAG, "audio record not initialized");
                return;
            }
            audioRecord.startRecording();
            // Bytes needed for RECORD_MILLIS of two-byte samples. For example, at 16000 Hz this is
            // 16000 * 2 * 1500 / 1000 = 48000 bytes, which is 24000 samples.
            int totalBytes = sampleRate * BYTES_PER_SAMPLE * RECORD_MILLIS / 1000;
            ArrayList<Float> samples = new ArrayList<>(totalBytes / BYTES_PER_SAMPLE);
            byte[] buffer = new byte[bufferBytes];
            int readBytes = 0;
            while (readBytes < totalBytes) {
                // Each read asks for no more than what is left, so the total stops at totalBytes.
                // A zero or negative return (AudioRecord error codes are negative) ends the loop
                // early with what was gathered so far.
                int len = audioRecord.read(buffer, 0, Math.min(buffer.length, totalBytes - readBytes));
                if (len <= 0) {
                    break;
                }
                readBytes += len;
                mRouteResult.setOriginAudioData(Arrays.copyOf(buffer, len));
                for (int i = 0; i + 1 < len; i += BYTES_PER_SAMPLE) {
                    // The bytes are read low byte first. The low byte is masked so its sign is not
                    // extended, and the high byte keeps the sign. Example: bytes 0x34, 0x12 give
                    // 0x1234 = 4660, stored as 4660 / 32768 ≈ 0.142. A trailing odd byte is
                    // skipped by the loop test.
                    short sample = (short) ((buffer[i] & BYTE_MASK) | (buffer[i + 1] << BITS_PER_BYTE));
                    samples.add(sample / PCM_16_FULL_SCALE);
                }
            }
            audioRecord.stop();
            // Samples are handed over only after the loop ends; an exception before this point
            // leaves the on/off data unset.
            mRouteResult.setOnOffData(samples);
        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            Log.e(TAG, "recording failed");
        } finally {
            // Runs on every path, including the early return for an uninitialized recorder, so the
            // recorder is released and the stop signal is always sent.
            if (audioRecord != null) {
                audioRecord.release();
            }
            AutoAudioDetection.setRecordingStop();
        }
    }
}
