package com.hihonor.hwdetectrepair.commonlibrary.history.database.jank;

/**
 * Holds the clamped limits for jank checks: the frame count is kept within 0 to 10000 and the
 * start-app ratio within 0 to 1.
 */
public class JankThreshold {
    private static final String TAG = "HandleJankThreshold";
    private int mThresholdJankFrame;
    private double mThresholdStartAppRatio;

    /**
     * create jank threshold
     *
     * @param thresholdJankFrame  max smooth frame number
     * @param thresholdStartRatio max smooth ratio of frame and start app
     */
    JankThreshold(int thresholdJankFrame, float thresholdStartRatio) {
        // The float ratio is widened to double here, so a value like 0.1f is stored as about
        // 0.10000000149 and not exactly 0.1.
        setJankThreshold(thresholdJankFrame, thresholdStartRatio);
    }

    /**
     * Out-of-range input is clamped rather than rejected, so -5 becomes 0 and 25000 becomes 10000.
     */
    private void setThresholdJankFrame(int thresholdJankFrame) {
        if (thresholdJankFrame < 0) {
            this.mThresholdJankFrame = 0;
        } else if (thresholdJankFrame > 10000) {
            this.mThresholdJankFrame = 10000;
        } else {
            this.mThresholdJankFrame = thresholdJankFrame;
        }
    }

    public int getThresholdJankFrame() {
        return mThresholdJankFrame;
    }

    public double getThresholdStartAppRatio() {
        return mThresholdStartAppRatio;
    }

    /**
     * Clamps to the 0 to 1 range, so 1.5 is stored as 1 and -0.2 as 0.
     */
    private void setThresholdStartAppRatio(double thresholdStartAppRatio) {
        if (thresholdStartAppRatio < 0) {
            this.mThresholdStartAppRatio = 0;
        } else if (thresholdStartAppRatio > 1) {
            this.mThresholdStartAppRatio = 1;
        } else {
            this.mThresholdStartAppRatio = thresholdStartAppRatio;
        }
    }

    /**
     * set threshold of Jank
     *
     * @param thresholdJankFrame  max smooth frame number
     * @param thresholdStartRatio max smooth ratio of frame and start app
     */
    private void setJankThreshold(int thresholdJankFrame, double thresholdStartRatio) {
        setThresholdJankFrame(thresholdJankFrame);
        setThresholdStartAppRatio(thresholdStartRatio);
    }
}
