package com.hihonor.hwdetectrepair.commonlibrary.views;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * This class encapsulates animation.
 *
 */
public class AnimaRoller {

    private static final Interpolator ACCELER_DECELER_POLATRO = new AccelerateDecelerateInterpolator();

    private Interpolator mInterpolator = ACCELER_DECELER_POLATRO;

    private float mCurrentPoint;

    private float mStartPoint;

    private float mEndPoint;

    private int mDuration;

    private long mStartTime;

    private long mPauseTime;

    private boolean mIsRestore;

    /**
     * Constructor.
     */
    public AnimaRoller() {
    }

    /**
     * restore roller.
     */
    public void restoreRoll() {
        if (mIsRestore) {
            long cutrrent = AnimationUtils.currentAnimationTimeMillis();
            // Shifting the start time by the paused span makes elapsed time exclude the pause, so
            // progress resumes where it stopped; e.g. paused at 300 ms of 1000 and resumed 5000 ms
            // later, progress is still 0.3.
            mStartTime += (cutrrent - mPauseTime);
            mIsRestore = false;
        }
    }

    /**
     * paused roller.
     */
    public void pauseRoll() {
        mPauseTime = AnimationUtils.currentAnimationTimeMillis();
        mIsRestore = true;
    }

    /**
     * start roll.
     *
     * @param start     start position
     * @param end       end position
     * @param duration  duration
     */
    public void startRoll(float start, float end, int duration) {
        // A zero or negative duration jumps straight to the previous end point; the new start and
        // end are ignored.
        if (duration <= 0) {
            finish();
            return;
        }
        mStartPoint = start;
        mEndPoint = end;
        mDuration = duration;
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
    }

    /**
     * continue roll.
     *
     * @param end       end position
     * @param duration  duration
     */
    public void continueRoll(float end, int duration) {
        // Refreshes mCurrentPoint to the present position first, so the new roll starts from where
        // the old one is now rather than from the last polled value.
        isComputeRoll();
        startRoll(mCurrentPoint, end, duration);
    }

    /**
     * boolean compute.
     *
     * @return true if the animation is paused or still running, otherwise false
     */
    public boolean isComputeRoll() {
        // While paused, mCurrentPoint is left unchanged and the roll reports as running, so
        // callers keep polling without the value moving.
        if (mIsRestore) {
            return true;
        }
        long currentTime = AnimationUtils.currentAnimationTimeMillis();
        long roll = currentTime - mStartTime;
        if (roll < mDuration) {
            float progress = (float) roll / mDuration;
            progress = mInterpolator.getInterpolation(progress);
            mCurrentPoint = mStartPoint + progress * (mEndPoint - mStartPoint);
            return true;
        } else {
            // Once elapsed time reaches the duration, the value snaps exactly to the end point,
            // avoiding float drift.
            mCurrentPoint = mEndPoint;
            return false;
        }
    }

    /**
     * get current position value.
     *
     * @return current position
     */
    public float value() {
        return mCurrentPoint;
    }

    /**
     * finishing animation.
     */
    public void finish() {
        mCurrentPoint = mEndPoint;
    }
}
