package com.hihonor.hwdetectrepair.remotediagnosis.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * Description: the circular progress bar
 *
 */
public class MyRoundProcess extends RollingView {
    private static final int SPEED_PER_NUM = 100;
    private static final int PROGRESS_MAX = 100;
    private static final String HWDIGIT_REGULAR_TTF = "HWDigit_Regular.ttf";
    private Interpolator mTimerInterpolator = new AccelerateInterpolator();

    /**
     * constructor function.
     *
     * @param context context
     * @param attrs attrs
     */
    public MyRoundProcess(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * constructor function.
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public MyRoundProcess(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // With a null context the view keeps its default typeface instead of loading the digit
        // font from assets.
        if (context == null) {
            return;
        }
        setTypeface(Typeface.createFromAsset(context.getAssets(), HWDIGIT_REGULAR_TTF));
    }

    /**
     * set the number with an animation duration derived from the current progress
     *
     * @param number number
     * @param progress progress
     */
    public void setNumberByProgress(int number, int progress) {
        int progressValue = progress;
        // Progress is clamped to 0..100 so the interpolator input stays within 0..1; out-of-range
        // values are logged but still used after clamping.
        if (progress > PROGRESS_MAX) {
            progressValue = PROGRESS_MAX;
            Log.e(TAG, "setNumberByProgress wrong ! progress:" + progress);
        }
        if (progress < 0) {
            progressValue = 0;
            Log.e(TAG, "setNumberByProgress wrong ! progress:" + progress);
        }
        int duration = getDuration(number);
        // The remaining animation time shrinks as progress rises: with a distance of 10 numbers
        // the full duration is 1000 ms, and at progress 50 the accelerate curve gives 0.25, so the
        // roll takes 750 ms; at 100 it is 0 and the number is shown at once.
        int animationDuration =
                (int) ((1 - mTimerInterpolator.getInterpolation(progressValue * 1f / 100f)) * duration);
        setNumberByDuration(number, animationDuration);
    }

    /**
     * set the number by progress, capping it at 99 while detection is running
     *
     * @param number number
     * @param progress progress
     */
    public void setNumberByProgressWithStartDetect(int number, int progress) {
        // Values of 100 or more are held at 99 so the display never reads complete while detection
        // is still running.
        if (number >= 100) {
            number = 99;
        }

        setNumberByProgress(number, progress);
    }

    private int getDuration(int number) {
        // Each number of distance costs 100 ms, e.g. rolling from 20 to 35 gives 1500 ms; the
        // absolute value makes downward rolls take the same time.
        return Math.abs(getCurrentNumber() - number) * SPEED_PER_NUM;
    }
}
