package com.hihonor.detectrepair.detectionengine.detections.function.audio.algorithm.assist;

/**
 * Audio data generator
 *
 */

public class AudioDataGenerator {
    private static final int TOTAL_TIME = 1;
    public static final float FREQUENCY_ONOFF = 1000;

    private double mFs = 0;
    private int mSamplesPerFrameSource = 0;
    /**
     * sTime0 is static, so every generator instance shares one time base; creating a new generator
     * resets it for all of them.
     */
    private static double sTime0 = 0; // start time in seconds of the next ON_OFF frame
    private DetectType mDetectType;

    public AudioDataGenerator(final double fs, final int samplesPerFrameSource, final DetectType detectType) {
        sTime0 = 0;
        mFs = fs;
        mSamplesPerFrameSource = samplesPerFrameSource;
        mDetectType = detectType;
    }

    /**
     * Returns null for every type except ON_OFF.
     */
    public short[] getNextSignalFrame() {
        short[] signalQuene = null;

        switch (mDetectType) {
            case ON_OFF:
                signalQuene = getNextSignalFrameOnOff();
                break;
            default:
                break;
        }

        return signalQuene;
    }

    /**
     * get the next frame sample of ON-OFF detection
     *
     * @return next frame samples, or null once the total time is exceeded
     */
    private short[] getNextSignalFrameOnOff() {

        short[] sampleQueue = new short[mSamplesPerFrameSource];
        double time = 0;

        // With a near-zero rate the frame stays all zeros and sTime0 never advances, so null is
        // never returned.
        if (Math.abs(mFs) < 0.1) { // avoid division by zero
            return sampleQueue;
        }

        // Samples continue from sTime0 so consecutive frames join without a phase jump in the 1000
        // Hz tone.
        for (int n = 0; n < mSamplesPerFrameSource; n++) {
            time = sTime0 + ((double) n / mFs);
            double value = Math.sin((2 * Math.PI) * FREQUENCY_ONOFF * time) * Short.MAX_VALUE;
            sampleQueue[n] = (short) value;
        }

        // Next frame starts one sample period after the last sample, e.g. 480 samples at 48000 Hz
        // advance time by 0.01 s.
        sTime0 = time + (1 / mFs);

        // Once the next start passes TOTAL_TIME seconds, the frame just built is discarded and
        // null signals the end; at 48000 Hz and 480 samples per frame, 100 frames are returned.
        if (sTime0 > TOTAL_TIME) {
            sampleQueue = null;
        }

        return sampleQueue;
    }

}
