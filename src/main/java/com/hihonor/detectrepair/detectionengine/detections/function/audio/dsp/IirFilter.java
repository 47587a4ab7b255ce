/*
 * Runs an IIR filter one sample at a time: each call to step combines the new input with earlier
 * inputs and outputs kept in two ring buffers, weighted by the b and a arrays taken from an
 * IirFilterCoefficients object at construction. The buffers and their positions persist between
 * calls, so one instance must be fed samples in time order.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.audio.dsp;

/**
 * IIR filtering implementation
 */
public class IirFilter {
    private double[] mBuf1Array;
    private double[] mBuf2Array;
    private double[] mAcomplexorsArray;
    private double[] mBcomplexorsArray;
    private int mN1;
    private int mN2;
    private int mPos1;
    private int mPos2;

    public IirFilter(IirFilterCoefficients coefficients) {
        if (coefficients == null) {
            return;
        }
        mAcomplexorsArray = coefficients.getAcomplexors();
        mBcomplexorsArray = coefficients.getBcomplexors();
        // step never divides by a[0], so the output is correct only when a[0] is exactly 1.
        if (mAcomplexorsArray.length < 1 || mBcomplexorsArray.length < 1
                || mAcomplexorsArray[0] != 1) {
            throw new IllegalArgumentException("Invalid coefficients.");
        }
        // b of length 3 keeps 2 past inputs; a of length 1 keeps no past outputs and skips
        // feedback.
        mN1 = mBcomplexorsArray.length - 1;
        mN2 = mAcomplexorsArray.length - 1;
        mBuf1Array = new double[mN1];
        mBuf2Array = new double[mN2];
    }

    /**
     * Commit an input sample to the filter and return an output sample.
     *
     * @param input input
     * @return input
     */
    public double step(double input) {
        double y0 = 0;
        if (mBcomplexorsArray.length > 0) {
            y0 = mBcomplexorsArray[0] * input;
        }
        // Use equivalent protection condition
        int bMax = mBcomplexorsArray.length;

        if (mN1 > 0) {
            int bufMax = mBuf1Array.length;
            for (int i = 1; i <= mN1; i++) {
                // With mN1 = 3 and mPos1 = 0, i = 1, 2, 3 reads slots 2, 1, 0, newest to oldest
                // input.
                int pos = (mPos1 + mN1 - i) % mN1;
                if (i < bMax && pos >= 0 && pos < bufMax) {
                    y0 += mBcomplexorsArray[i] * mBuf1Array[pos];
                }
            }
            if (mPos1 >= 0 && mPos1 < bufMax) {
                // Written after the sum so the current input is not also used as its own delayed
                // term; this slot held the oldest input.
                mBuf1Array[mPos1] = input;
            }

            mPos1 = (mPos1 + 1) % mN1;
        }

        if (mN2 > 0) {
            int bufMax = mBuf2Array.length;
            for (int i = 1; i <= mN2; i++) {
                int pos = (mPos2 + mN2 - i) % mN2;
                if (i < mAcomplexorsArray.length && pos >= 0 && pos < bufMax) {
                    y0 -= mAcomplexorsArray[i] * mBuf2Array[pos];
                }
            }
            if (mPos2 >= 0 && mPos2 < bufMax) {
                // Stores y0 after all feedback terms, so later calls see the finished output.
                mBuf2Array[mPos2] = y0;
            }

            mPos2 = (mPos2 + 1) % mN2;
        }

        return y0;
    }
}
