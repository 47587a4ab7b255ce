package com.hihonor.detectrepair.detectionengine.detections.function.audio.dsp;

/**
 * Complex number base class
 *
 */
public final class Complex {
    private final double mRe;
    private final double mIm;

    /**
     * A complex number represents a point on a phase plane:
     * <p>
     * The construction of complex vectors
     *
     * @param re :real part
     * @param im :an imaginary part
     */
    public Complex(double re, double im) {
        mRe = re;
        mIm = im;
    }

    public double getRe() {
        return mRe;
    }

    public double getIm() {
        return mIm;
    }

    /**
     * Calculate the cos and sin values of an angle
     *
     * @param rad rad
     * @return value
     */
    public static Complex expj(double rad) {
        // Unit vector at angle rad, e^(j*rad) = cos + j*sin. For example, expj(PI / 2) is (0, 1)
        // up to rounding.
        return new Complex(Math.cos(rad), Math.sin(rad));
    }

    /**
     * Calculates the absolute value
     *
     * @return the value
     */
    public double abs() {
        // Magnitude uses hypot, so re*re + im*im never overflows or underflows in between.
        return Math.hypot(mRe, mIm);
    }

    /**
     * Complex arithmetic method
     *
     * @param value value
     * @return the value
     */
    public Complex div(double value) {
        // Reasonable threshold: A value less than 1/10
        if (Math.abs(value) < 0.1) {
            // Any divisor with magnitude under 0.1, including zero or -0.05, yields (0, 0) instead
            // of a scaled value.
            return new Complex(0, 0);
        }
        return new Complex(mRe / value, mIm / value);
    }
}
