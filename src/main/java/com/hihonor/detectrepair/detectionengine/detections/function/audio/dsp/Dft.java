package com.hihonor.detectrepair.detectionengine.detections.function.audio.dsp;

/**
 * Vector frequency domain transform algorithm tool class
 *
 */
public class Dft {
    private static final double PARAMETER_PI_DOUBLE = Math.PI * 2;
    private static final double PARAMETER_TWO = 2.0;
    private static final int VALUE_TWO = 2;

    private Dft() {
    }

    /**
     * Goertzel algorithm obtains a single point frequency response
     */
    @SuppressWarnings("checkstyle:HiddenField")
    private static Complex goertzelSingle(double[] data, int shift, int n, int index, boolean normalize) {
        // Twiddle factor for bin index over n samples. The bin frequency is index * sampleRate /
        // n.
        Complex complexor = Complex.expj(PARAMETER_PI_DOUBLE / n * index);
        // Cache 2.0 * complexor.re
        Double coeff = PARAMETER_TWO * complexor.getRe();
        // Execute y(n) = {x(n)} + 2.0 * complexor.re * y(n-1) - y(n-2);
        double p1 = 0.0;
        double p2 = 0.0;
        // Second-order Goertzel recurrence over exactly n samples starting at shift, so data must
        // hold shift + n values.
        for (int i = 0; i < n; i++) {
            double p0 = data[shift + i] + coeff * p1 - p2;
            p2 = p1;
            p1 = p0;
        }
        // Two output to calculate the result
        // real = y(n) - complexor.re * y(n-1);
        // imag = complexor.im * y(n-1);
        Complex result = new Complex(complexor.getRe() * p1 - p2, complexor.getIm() * p1);
        // Output normalization
        if (normalize) {
            // Bins strictly between DC and Nyquist divide by n/2, and DC and Nyquist divide by n,
            // so a sine keeps its amplitude. For n = 8, index 1 divides by 4, and indexes 0 and 4
            // divide by 8.
            result = result.div((index > 0 && index * 2 < n) ? n / 2.0 : n);
        }
        return result;
    }

    /**
     * Frequency spectrum calculation for the source vector
     *
     * @param src src
     * @return Complex[]
     */
    public static Complex[] goertzelSpectrum(double[] src) {
        // Null or empty input gives an empty array.
        if (src == null || src.length == 0) {
            return new Complex[0];
        }
        // There is one bin per index from 0 to length/2, so a length of 8 gives 5 bins and a
        // length of 5 gives 3.
        int n = src.length / 2;
        Complex[] dst = new Complex[n + 1];
        for (int i = 0; i <= n; i++) {
            dst[i] = goertzelSingle(src, 0, src.length, i, true);
        }
        return dst;
    }
}
