package com.hihonor.detectrepair.detectionengine.detections.function.audio.dsp;

/**
 * IIR filter coefficients
 *
 */
public class IirFilterCoefficients {
    /**
     * a holds the feedback terms and b the feedforward terms. IirFilter needs both to be non-empty
     * with a[0] equal to 1. The arrays are stored and returned as given, not copied.
     */
    private double[] mAcomplexors;
    private double[] mBcomplexors;

    /**
     * Methods get the value of property {@code acomplexors}.
     *
     * @return Returns acomplexors
     */
    public double[] getAcomplexors() {
        return mAcomplexors;
    }

    /**
     * Methods set the value of property {@code acomplexors}.
     *
     * @param acomplexors acomplexors
     */
    public void setAcomplexors(double[] acomplexors) {
        mAcomplexors = acomplexors;
    }

    /**
     * Methods get the value of property {@code bcomplexors}.
     *
     * @return Returns bcomplexors
     */
    public double[] getBcomplexors() {
        return mBcomplexors;
    }

    /**
     * Methods set the value of property {@code bcomplexors}.
     *
     * @param bcomplexors bcomplexors
     */
    public void setBcomplexors(double[] bcomplexors) {
        mBcomplexors = bcomplexors;
    }
}
