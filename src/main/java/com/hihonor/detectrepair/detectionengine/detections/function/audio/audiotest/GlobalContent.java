package com.hihonor.detectrepair.detectionengine.detections.function.audio.audiotest;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

import com.hihonor.detectrepair.detectionengine.detections.function.audio.algorithm.assist.DetectRoute;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.algorithm.assist.DetectType;

/**
 * GlobalContent
 */
public class GlobalContent {
    /**
     * default play mode: MODE_STREAM
     */
    public static final int DEFAULT_PLAY_MODE = AudioTrack.MODE_STREAM;

    /**
     * default audio format: PCM16bit
     */
    public static final int DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * default source play channel count: AudioFormat.CHANNEL_OUT_MONO
     */
    public static final int DEFAULT_CHANNEL_CONFIG_SOURCE = AudioFormat.CHANNEL_OUT_MONO;

    /**
     * default recording mode channel count: AudioFormat.CHANNEL_IN_MONO
     */
    public static final int DEFAULT_CHANNEL_CONFIG_RECORDING = AudioFormat.CHANNEL_IN_MONO;

    /**
     * recording default sampling frequency
     */
    public static final int SAMPLING_FREQUENCY_RECORDING_DEFAULT = 44100;

    /**
     * source play default sampling frequency
     */
    public static final int SAMPLING_FREQUENCY_DEFAULT_SOURCE = 44100;

    /**
     * recording sampling frequency for the on/off detection
     */
    public static final int SAMPLING_FREQUENCY_RECORDING_ONOFF = 8000;

    /**
     * Despite the name, this and the source size hold byte counts from getMinBufferSize, which can
     * be negative on error.
     */
    private static int sSamplesPerFrameRecording;

    private static int sSamplesPerFrameSource;

    private static String sInputDeviceParameter;

    private static String sOutputDeviceParameter;

    /**
     * speaker output device parameter
     */
    public static final String OUTPUT_DEVICE_PARAMETER_SPEAKER = "mmi_test=on;output_device=speaker";

    private GlobalContent() {
    }

    /**
     * initializes buffer sizes and device parameters for the detection type and route
     *
     * @param detectType    detectType
     * @param detectionRoad detectionRoad
     */
    public static void initial(DetectType detectType, DetectRoute detectionRoad) {
        if (detectType == null || detectionRoad == null) {
            return;
        }

        // The source size and device parameters are recomputed on every call that passes the null
        // check.
        sSamplesPerFrameSource = AudioTrack
                .getMinBufferSize(SAMPLING_FREQUENCY_DEFAULT_SOURCE, DEFAULT_CHANNEL_CONFIG_SOURCE,
                        DEFAULT_AUDIO_FORMAT);
        // Both parameters are taken from the route before the type switch, so they apply to every
        // detection type.
        sOutputDeviceParameter = detectionRoad.getOutputDeviceParameter();
        sInputDeviceParameter = detectionRoad.getInputDeviceParameter();

        switch (detectType) {
            case    ON_OFF:
                // Only the ON_OFF type sets the recording size, at 8000 Hz; other types keep
                // whatever value a previous call left.
                sSamplesPerFrameRecording = AudioRecord
                        .getMinBufferSize(SAMPLING_FREQUENCY_RECORDING_ONOFF, DEFAULT_CHANNEL_CONFIG_RECORDING,
                                DEFAULT_AUDIO_FORMAT);
                break;
            default:
                break;

        }
    }

    /**
     * getSamplesPerFrameRecording
     *
     * @return the int
     */
    public static int getSamplesPerFrameRecording() {
        // Zero until an ON_OFF initial call has run.
        return sSamplesPerFrameRecording;
    }

    /**
     * getSamplesPerFrameSource
     *
     * @return the int
     */
    public static int getSamplesPerFrameSource() {
        return sSamplesPerFrameSource;
    }

    /**
     * getOutputDeviceParameter
     *
     * @return the string
     */
    public static String getOutputDeviceParameter() {
        return sOutputDeviceParameter;
    }
}
