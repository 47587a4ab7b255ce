/*
 * Shared constants for the audio detections: prefixes for the mmi_test output and input device
 * parameters, device counts, small numeric values and byte sizes.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.audio;

public class AudioConstants {
    public static final String AUDIO_OUTPUT_PARAM = "mmi_test=on;output_device=";
    public static final String AUDIO_INPUT_PARAM = "mmi_test=on;input_device=";
    public static final int DEVICE_NUM_ONE = 1;
    public static final int DEVICE_NUM_TWO = 2;
    public static final int DEVICE_NUM_THREE = 3;
    public static final int DEVICE_NUM_FOUR = 4;
    public static final short VALUE_TWENTY = 20;
    public static final short VALUE_TWO = 2;
    /**
     * Byte sizes of a Java short and int.
     */
    public static final int SIZE_OF_SHORT = 2;
    public static final int SIZE_OF_INTEGER = 4;
    private AudioConstants() {}
}
