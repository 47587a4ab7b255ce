package com.hihonor.detectrepair.detectionengine.detections.function.audio.algorithm.core;

import com.hihonor.detectrepair.detectionengine.detections.function.audio.dsp.IirFilter;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.dsp.IirFilterCoefficients;

/**
 * filter with coefficients
 */
public class Filter {

    private double[] mWps;

    private double[] mWss;

    /**
     * Fixed 7th-order denominator with a leading 1; it must stay paired with BCOMPLEXORS_ARRAY.
     */
    private static final double[] ACOMPLEXORS_ARRAY = {1,
            -5.58898213993503700000, 13.50474469980379800000,
            -18.27085251780174600000, 14.93652193245194600000,
            -7.37380117687926350000, 2.03439979652476180000,
            -0.24187319897888215000};
    private static final double[] BCOMPLEXORS_ARRAY = {0.49180605829980800000,
            -3.44264240809865600000, 10.32792722429596700000,
            -17.21321204049328000000, 17.21321204049328000000,
            -10.32792722429596700000, 3.44264240809865600000,
            -0.49180605829980800000};

    /**
     * create a filter with band edges normalized to the nyquist frequency
     *
     * @param wp pass-band edge frequencies
     * @param ws stop-band edge frequencies
     * @param rp pass-band parameter, not used
     * @param fs sampling rate
     */
    public Filter(double[] wp, double[] ws, double rp, double fs) {
        // With a near-zero rate the edge arrays stay null.
        if (Math.abs(fs) < 0.1) { // avoid division by zero
            return;
        }
        mWps = new double[wp.length];
        mWss = new double[ws.length];
        for (int i = 0; i < wp.length; i++) {
            // Edges are normalized to Nyquist, e.g. 400 Hz at fs 2500 gives 0.32; they do not
            // affect getCheby1Coefficients.
            mWps[i] = wp[i] / (fs / 2.0);
        }
        for (int i = 0; i < ws.length; i++) {
            mWss[i] = ws[i] / (fs / 2.0);
        }
    }

    /**
     * get chebyshev filter coefficients
     *
     * @return IirFilterCoefficients object
     */
    public IirFilterCoefficients getCheby1Coefficients() {

        IirFilterCoefficients chebyFilterCoefficients = new IirFilterCoefficients();
        chebyFilterCoefficients.setAcomplexors(ACOMPLEXORS_ARRAY);
        chebyFilterCoefficients.setBcomplexors(BCOMPLEXORS_ARRAY);

        return chebyFilterCoefficients;
    }

    /**
     * get filterd data
     *
     * @param inputData raw signals
     * @param coefficients chebyshev filter coefficients
     * @return filtered data
     */
    public double[] getFilterValues(double[] inputData, IirFilterCoefficients coefficients) {
        // Null input or coefficients give an empty array, not an exception.
        if (inputData == null || coefficients == null) {
            return new double[0];
        }

        double[] filterData = new double[inputData.length];
        // A new filter per call starts from zero state, so no history carries between blocks.
        IirFilter filter = new IirFilter(coefficients);
        for (int n = 0; n < inputData.length; n++) {
            filterData[n] = filter.step(inputData[n]);
        }
        return filterData;
    }
}
