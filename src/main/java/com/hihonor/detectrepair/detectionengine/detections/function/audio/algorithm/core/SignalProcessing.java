/*
 * Stateless static helpers for the audio on/off judgement. normalizeAudioData and the correlation
 * work on double arrays, getArrayAbsMax finds a peak, and eraseZeroValuesInArrayHead trims a Float
 * list in place. Nothing is shared between calls.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.audio.algorithm.core;

import java.util.List;

/**
 * Signal helpers for the on/off detection: scaling PCM to [-1, 1], normalized cross-correlation
 * over a range of lags, the largest magnitude of an array and trimming leading silence.
 */
public class SignalProcessing {
    /**
     * Dividing by 2^15 maps -32768 to exactly -1.0 and 32767 to about 0.99997, so no scaled value
     * exceeds 1 in magnitude.
     */
    private static final double PCM_16_FULL_SCALE = 32768.0;
    /**
     * Guards the division when the overlapping parts carry no energy, such as an all-zero stretch;
     * that lag then scores 0 rather than NaN.
     */
    private static final double EPS = 1e-15;

    private SignalProcessing() {
    }

    /**
     * Scale 16-bit PCM samples to doubles in [-1, 1].
     *
     * @param data PCM samples
     * @return scaled samples, empty for null input
     */
    public static double[] normalizeAudioData(short[] data) {
        if (data == null) {
            return new double[0];
        }
        double[] result = new double[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = data[i] / PCM_16_FULL_SCALE;
        }
        return result;
    }

    /**
     * Normalized cross-correlation of signal and template for the lags -lowerBound to upperBound:
     * each value is the sum of signal[n] * template[n + lag] divided by the product of the norms of
     * the overlapping parts, so it lies in [-1, 1].
     *
     * @param signal     recorded signal
     * @param template   reference signal
     * @param lowerBound largest negative lag
     * @param upperBound largest positive lag
     * @return one value per lag, or null when an input is empty or the bounds are negative
     */
    public static double[] xaxisCorrFromConv(double[] signal, double[] template, int lowerBound, int upperBound) {
        if (signal == null || template == null || signal.length == 0 || template.length == 0
                || lowerBound < 0 || upperBound < 0) {
            return null;
        }
        // One slot per lag, stored at lag + lowerBound. With lowerBound 2 and upperBound 3 there
        // are 6 slots, with lag -2 at index 0 and lag 3 at index 5.
        double[] result = new double[lowerBound + upperBound + 1];
        for (int lag = -lowerBound; lag <= upperBound; lag++) {
            double sum = 0.0;
            double signalEnergy = 0.0;
            double templateEnergy = 0.0;
            // Only pairs whose template index n + lag falls inside the template count, and both
            // energies use the same pairs. A lag with no overlap at all therefore scores 0.
            for (int n = 0; n < signal.length; n++) {
                int k = n + lag;
                if (k < 0 || k >= template.length) {
                    continue;
                }
                sum += signal[n] * template[k];
                signalEnergy += signal[n] * signal[n];
                templateEnergy += template[k] * template[k];
            }
            double norm = Math.sqrt(signalEnergy * templateEnergy);
            result[lag + lowerBound] = norm < EPS ? 0.0 : sum / norm;
        }
        return result;
    }

    /**
     * Largest absolute value in the array.
     *
     * @param data values
     * @return the largest magnitude, 0 for an empty or null array
     */
    public static double getArrayAbsMax(double[] data) {
        // Starting at 0 makes a null or empty array return 0; every absolute value can only raise
        // it.
        double max = 0.0;
        if (data == null) {
            return max;
        }
        for (double value : data) {
            max = Math.max(max, Math.abs(value));
        }
        return max;
    }

    /**
     * Remove the zero samples at the head of the list, which the recorder gives before sound
     * arrives.
     *
     * @param data samples, changed in place
     */
    public static void eraseZeroValuesInArrayHead(List<Float> data) {
        if (data == null) {
            return;
        }
        int firstNonZero = 0;
        while (firstNonZero < data.size()) {
            Float value = data.get(firstNonZero);
            // A null entry is treated like a zero and removed as well.
            if (value != null && value != 0.0f) {
                break;
            }
            firstNonZero++;
        }
        // Clearing the sublist removes the head from the backing list, so the list must allow
        // removal; if every entry is zero or null, the list ends up empty.
        data.subList(0, firstNonZero).clear();
    }
}
