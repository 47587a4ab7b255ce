/*
 * Pairs one speaker-side output with one microphone input for an audio route and turns each side
 * into the text key-value parameter that selects it. The constructor runs once per constant, when
 * the enum class is loaded, and fixes both devices and both tokens, so every getter only reads
 * final state and they may be called in any order. Callers take the two parameter strings from
 * getOutputDeviceParameter and getInputDeviceParameter separately, and use isSpeaker to tell the
 * plain speaker route apart.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.audio.algorithm.assist;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * detect route
 * define RECEIVER／SPEAKER_MAIN_MIC／SPEAKER_SUB_MIC／...；
 */
public enum DetectRoute {

    /**
     * Seven outputs times four inputs gives 28 constants, and each possible pairing appears
     * exactly once, grouped by output device.
     */
    RECEIVER_MAIN_MIC(OutputDevice.RECEIVER, InputDevice.MAIN_MIC),
    RECEIVER_SUB_MIC(OutputDevice.RECEIVER, InputDevice.SUB_MIC),
    RECEIVER_MAIN_MIC2(OutputDevice.RECEIVER, InputDevice.MAIN_MIC2),
    RECEIVER_SUB_MIC2(OutputDevice.RECEIVER, InputDevice.SUB_MIC2),

    RECEIVER_SPEAKER_MODE_MAIN_MIC(OutputDevice.RECEIVER_SPEAKER_MODE, InputDevice.MAIN_MIC),
    RECEIVER_SPEAKER_MODE_SUB_MIC(OutputDevice.RECEIVER_SPEAKER_MODE, InputDevice.SUB_MIC),
    RECEIVER_SPEAKER_MODE_MAIN_MIC2(OutputDevice.RECEIVER_SPEAKER_MODE, InputDevice.MAIN_MIC2),
    RECEIVER_SPEAKER_MODE_SUB_MIC2(OutputDevice.RECEIVER_SPEAKER_MODE, InputDevice.SUB_MIC2),

    SPEAKER_MAIN_MIC(OutputDevice.SPEAKER, InputDevice.MAIN_MIC),
    SPEAKER_SUB_MIC(OutputDevice.SPEAKER, InputDevice.SUB_MIC),
    SPEAKER_MAIN_MIC2(OutputDevice.SPEAKER, InputDevice.MAIN_MIC2),
    SPEAKER_SUB_MIC2(OutputDevice.SPEAKER, InputDevice.SUB_MIC2),

    MAIN_LEFT_SPEAKER_MAI_NMIC(OutputDevice.MAIN_LEFT_SPEAKER, InputDevice.MAIN_MIC),
    MAIN_LEFT_SPEAKER_SUB_MIC(OutputDevice.MAIN_LEFT_SPEAKER, InputDevice.SUB_MIC),
    MAIN_LEFT_SPEAKER_MAIN_MIC2(OutputDevice.MAIN_LEFT_SPEAKER, InputDevice.MAIN_MIC2),
    MAIN_LEFT_SPEAKER_SUB_MIC2(OutputDevice.MAIN_LEFT_SPEAKER, InputDevice.SUB_MIC2),

    MAIN_RIGHT_SPEAKER_MAIN_MIC(OutputDevice.MAIN_RIGHT_SPEAKER, InputDevice.MAIN_MIC),
    MAIN_RIGHT_SPEAKER_SUB_MIC(OutputDevice.MAIN_RIGHT_SPEAKER, InputDevice.SUB_MIC),
    MAIN_RIGHT_SPEAKER_MAIN_MIC2(OutputDevice.MAIN_RIGHT_SPEAKER, InputDevice.MAIN_MIC2),
    MAIN_RIGHT_SPEAKER_SUB_MIC2(OutputDevice.MAIN_RIGHT_SPEAKER, InputDevice.SUB_MIC2),

    SEC_LEFT_SPEAKER_MAIN_MIC(OutputDevice.SEC_LEFT_SPEAKER, InputDevice.MAIN_MIC),
    SEC_LEFT_SPEAKER_SUB_MIC(OutputDevice.SEC_LEFT_SPEAKER, InputDevice.SUB_MIC),
    SEC_LEFT_SPEAKER_MAIN_MIC2(OutputDevice.SEC_LEFT_SPEAKER, InputDevice.MAIN_MIC2),
    SEC_LEFT_SPEAKER_SUB_MIC2(OutputDevice.SEC_LEFT_SPEAKER, InputDevice.SUB_MIC2),

    SEC_RIGHT_SPEAKER_MAIN_MIC(OutputDevice.SEC_RIGHT_SPEAKER, InputDevice.MAIN_MIC),
    SEC_RIGHT_SPEAKER_SUB_MIC(OutputDevice.SEC_RIGHT_SPEAKER, InputDevice.SUB_MIC),
    SEC_RIGHT_SPEAKER_MAIN_MIC2(OutputDevice.SEC_RIGHT_SPEAKER, InputDevice.MAIN_MIC2),
    SEC_RIGHT_SPEAKER_SUB_MIC2(OutputDevice.SEC_RIGHT_SPEAKER, InputDevice.SUB_MIC2);


    /**
     * Both devices come straight from the constant's declaration and are not changed after
     * construction.
     */
    private OutputDevice mOutputDevice;
    private InputDevice mInputDevice;

    /**
     * Tokens derived from the devices by the constructor switches; they are the only part of the
     * parameter strings that differs between routes.
     */
    private String mOutputDeviceStr;
    private String mInputDeviceStr;

    private static final String OUTPUT_RECEIVER = "receiver";
    private static final String OUTPUT_SPEAKER = "speaker";
    /**
     * Used for RECEIVER_SPEAKER_MODE, so that route is sent under a token that does not repeat its
     * own name.
     */
    private static final String OUTPUT_SMARTPA = "smartpa";

    private static final String OUTPUT_MAIN_LEFT_SPEAKER = "main_left_speaker";
    private static final String OUTPUT_MAIN_RIGHT_SPEAKER = "main_right_speaker";
    private static final String OUTPUT_SEC_LEFT_SPEAKER = "sec_left_speaker";
    private static final String OUTPUT_SEC_RIGHT_SPEAKER = "sec_right_speaker";

    private static final String INPUT_MAIN_MIC = "mainmic";
    private static final String INPUT_SUB_MIC = "submic";
    private static final String INPUT_MAIN_MIC2 = "mainmic2";
    private static final String INPUT_SUB_MIC2 = "submic2";

    /**
     * Maps each device to its token with one switch per side; both switches have a case for every
     * value declared below, so the default branches only log.
     */
    DetectRoute(final OutputDevice outputDevice, final InputDevice inputDevice) {
        mOutputDevice = outputDevice;
        mInputDevice = inputDevice;
        switch (inputDevice) {
            case MAIN_MIC:
                mInputDeviceStr = INPUT_MAIN_MIC;
                break;
            case SUB_MIC:
                mInputDeviceStr = INPUT_SUB_MIC;
                break;
            case MAIN_MIC2:
                mInputDeviceStr = INPUT_MAIN_MIC2;
                break;
            case SUB_MIC2:
                mInputDeviceStr = INPUT_SUB_MIC2;
                break;
            default:
                Log.e("DetectRoute", "get input para error :" + inputDevice);
                break;
        }

        switch (outputDevice) {
            case SPEAKER:
                mOutputDeviceStr = OUTPUT_SPEAKER;
                break;
            case RECEIVER:
                mOutputDeviceStr = OUTPUT_RECEIVER;
                break;
            case RECEIVER_SPEAKER_MODE:
                // RECEIVER_SPEAKER_MODE and RECEIVER share a physical name but get different
                // tokens, "smartpa" and "receiver".
                mOutputDeviceStr = OUTPUT_SMARTPA;
                break;
            case MAIN_LEFT_SPEAKER:
                mOutputDeviceStr = OUTPUT_MAIN_LEFT_SPEAKER;
                break;
            case MAIN_RIGHT_SPEAKER:
                mOutputDeviceStr = OUTPUT_MAIN_RIGHT_SPEAKER;
                break;
            case SEC_LEFT_SPEAKER:
                mOutputDeviceStr = OUTPUT_SEC_LEFT_SPEAKER;
                break;
            case SEC_RIGHT_SPEAKER:
                mOutputDeviceStr = OUTPUT_SEC_RIGHT_SPEAKER;
                break;
            default:
                Log.e("DetectRoute", "get output para error :" + outputDevice);
                break;
        }
    }

    public InputDevice getInputDevice() {
        return mInputDevice;
    }

    public OutputDevice getOutputDevice() {
        return mOutputDevice;
    }

    /**
     * get outputDevice parameter
     * @return parameter String
     */
    public String getOutputDeviceParameter() {
        // For SPEAKER_SUB_MIC this gives "mmi_test=on;output_device=speaker"; each string sets
        // only one device key beside the test flag.
        return "mmi_test=on;output_device=" + mOutputDeviceStr;
    }

    /**
     * get inputDevice parameter
     * @return parameter String
     */
    public String getInputDeviceParameter() {
        // For SPEAKER_SUB_MIC this gives "mmi_test=on;input_device=submic", so the input side
        // needs its own string.
        return "mmi_test=on;input_device=" + mInputDeviceStr;
    }

    /**
     * if speaker route picked or not
     * @return out put device is speaker or not
     */
    public boolean isSpeaker() {
        // True only for the plain SPEAKER output; the four main and sec left or right speakers and
        // RECEIVER_SPEAKER_MODE all return false.
        return mOutputDevice == OutputDevice.SPEAKER;
    }

    /**
     * output device
     */
    public enum OutputDevice {
        /**
         * A new value needs its own case in the constructor switch; without one the default branch
         * logs and the token stays null, so the parameter string ends in "null".
         */
        RECEIVER,
        RECEIVER_SPEAKER_MODE,
        SPEAKER,
        MAIN_LEFT_SPEAKER,
        MAIN_RIGHT_SPEAKER,
        SEC_LEFT_SPEAKER,
        SEC_RIGHT_SPEAKER
    }

    /**
     * input device
     */
    public enum InputDevice {
        /**
         * As with outputs, each value must have a case in the constructor switch or its token is
         * left null.
         */
        MAIN_MIC,
        SUB_MIC,
        MAIN_MIC2,
        SUB_MIC2
    }

}
