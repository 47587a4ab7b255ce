/*
 * Plays the test signal for one detection type. It selects the output device and builds an
 * AudioTrack sized to one generator frame. It then hands the track and an AudioDataGenerator to a
 * worker thread, which writes frames until the generator returns null. Once startTesting returns
 * true, that worker owns the track and releases it.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.audio.audiotest;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.hihonor.detectrepair.detectionengine.detections.function.audio.AutoAudioDetection;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.algorithm.assist.AudioDataGenerator;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.algorithm.assist.DetectType;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * Plays the test signal of a detection type on the output device of a route: routes the audio
 * with the device parameter, then streams the generated frames to an AudioTrack on a worker
 * thread.
 */
public class AudioGenerateAndPlayTester {
    private static final String TAG = "AudioGenerateAndPlayTester";
    private static final int BYTES_PER_SAMPLE = 2;
    private static final int MIN_FRAME_SAMPLES = 256;

    private final DetectType mDetectType;
    private final String mOutputDeviceParameter;

    /**
     * Constructor.
     *
     * @param detectType            detection type choosing the signal
     * @param outputDeviceParameter audio parameter that selects the output device
     */
    public AudioGenerateAndPlayTester(DetectType detectType, String outputDeviceParameter) {
        mDetectType = detectType;
        mOutputDeviceParameter = outputDeviceParameter;
    }

    /**
     * Start playing.
     *
     * @return false if the player could not be set up
     */
    public boolean startTesting() {
        AudioManager audioManager = AutoAudioDetection.getAudioManager();
        // The output device is set before the track is built and started, so playback goes to this
        // route's device; a null parameter leaves the current routing as it is.
        if (audioManager != null && mOutputDeviceParameter != null) {
            audioManager.setParameters(mOutputDeviceParameter);
        }
        int bufferBytes = GlobalContent.getSamplesPerFrameSource();
        // Converts the frame size from bytes to samples, with a floor of 256. For example, 320
        // bytes give 160 samples, which is raised to 256, and the track buffer is then 256 * 2 =
        // 512 bytes.
        int frameSamples = Math.max(bufferBytes / BYTES_PER_SAMPLE, MIN_FRAME_SAMPLES);
        AudioTrack audioTrack;
        try {
            audioTrack = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                    .setAudioFormat(new AudioFormat.Builder()
                            .setSampleRate(GlobalContent.SAMPLING_FREQUENCY_DEFAULT_SOURCE)
                            .setEncoding(GlobalContent.DEFAULT_AUDIO_FORMAT)
                            .setChannelMask(GlobalContent.DEFAULT_CHANNEL_CONFIG_SOURCE).build())
                    .setTransferMode(GlobalContent.DEFAULT_PLAY_MODE)
                    .setBufferSizeInBytes(frameSamples * BYTES_PER_SAMPLE)
                    .build();
        } catch (IllegalArgumentException | UnsupportedOperationException e) {
            Log.e(TAG, "audio track can't be made");
            return false;
        }
        // A track that was built but did not initialize is released here, because no worker will
        // take it over.
        if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            Log.e(TAG, "audio track not initialized");
            audioTrack.release();
            return false;
        }
        AudioDataGenerator generator = new AudioDataGenerator(GlobalContent.SAMPLING_FREQUENCY_DEFAULT_SOURCE,
                frameSamples, mDetectType);
        // true means playback was started, not that it finished; errors during playback are only
        // logged.
        new Thread(() -> play(audioTrack, generator), TAG).start();
        return true;
    }

    private void play(AudioTrack audioTrack, AudioDataGenerator generator) {
        try {
            audioTrack.play();
            short[] frame = generator.getNextSignalFrame();
            // A null frame ends the loop, so the length of the signal is set entirely by the
            // generator.
            while (frame != null) {
                audioTrack.write(frame, 0, frame.length);
                frame = generator.getNextSignalFrame();
            }
            audioTrack.stop();
        } catch (IllegalStateException e) {
            Log.e(TAG, "play failed");
        } finally {
            // Released in every case, including an IllegalStateException from play or write.
            audioTrack.release();
        }
    }
}
