package com.hihonor.hwdetectrepair.remotediagnosis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.hihonor.hwdetectrepair.commonlibrary.views.AnimaRoller;

import java.text.NumberFormat;

/**
 * Description: implement animation by displaying TextView
 *
 */
public class RollingView extends TextView {
    /**
     * the tag of log message
     */
    protected static final String TAG = "RollingView";
    private static final int ANIMA_PROGRESS_MAX = 100;
    private static final int SIZE_PERCENT_PERCENT = 100;
    private static final double PERCENT_UNIT = 100d;
    private AnimaRoller mRoller;
    private OnNumberChangedListener mOnNumberChangedListener;
    private Context mContext;

    // The number displayed in current
    private int mCurrentNumber = 0;
    /**
     * Reads one frame of the roller and reposts itself for the next animation frame while the roll
     * is still being computed (or paused), so the text advances once per frame until the roll ends.
     */
    private Runnable mRunnable =
            new Runnable() {
                @Override
                public void run() {
                    if (mRoller == null) {
                        Log.e(TAG, "mRunnable mRoller is null!");
                        return;
                    }
                    boolean computeRoll = mRoller.isComputeRoll();
                    float value = mRoller.value();
                    // The roller value is truncated toward zero, so a fractional frame shows the
                    // lower whole number.
                    updateNumber((int) value);
                    if (computeRoll) {
                        postOnAnimation(mRunnable);
                    }
                }
            };

    /**
     * constructor function.
     *
     * @param context context
     * @param attrs attrs
     */
    public RollingView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * constructor function.
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public RollingView(@NonNull Context context, @NonNull AttributeSet attrs, @NonNull int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    // Show directly
    private void setNumberImmediately(int number) {
        // Pending frames are removed first so a running roll cannot overwrite the number just
        // shown.
        removeCallbacks(mRunnable);
        updateNumber(number);
    }

    /**
     * Terminate the current Roller immediately
     *
     * @param endNumber endNumber
     */
    public void stopRoller(int endNumber) {
        // Dropping the roller before the call makes setNumberByDuration start a fresh roll from
        // endNumber to endNumber, and the listener is removed only after that call so no further
        // changes are reported.
        mRoller = null;
        mCurrentNumber = endNumber;
        setNumberByDuration(endNumber, ANIMA_PROGRESS_MAX);
        removeOnNumberChangedListener();
    }

    /**
     * pause the current Roller
     */
    public void pauseRoller() {
        if (mRoller != null) {
            mRoller.pauseRoll();
        }
    }

    /**
     * restart the current Roller
     */
    public void reStartRoller() {
        if (mRoller != null) {
            mRoller.restoreRoll();
        }
    }

    /**
     * Display the number animation for the specified duration
     *
     * @param number number
     * @param duration duration
     */
    public void setNumberByDuration(int number, int duration) {
        // A zero or negative duration skips animation and shows the number directly.
        if (duration <= 0) {
            Log.w(TAG, "setNumberByDuration, duration is nagative:" + duration);
            setNumberImmediately(number);
            return;
        }
        removeCallbacks(mRunnable);
        // An existing roller continues from its current state toward the new target; only when
        // none exists does a new roll start from the displayed number.
        if (mRoller != null) {
            mRoller.continueRoll(number, duration);
        } else {
            Log.i(TAG, "mCurrentNumber = " + mCurrentNumber);
            mRoller = new AnimaRoller();
            mRoller.startRoll(mCurrentNumber, number, duration);
        }
        post(mRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the frame runnable stops the view reposting itself once it is off screen.
        removeCallbacks(mRunnable);
    }

    public int getCurrentNumber() {
        return mCurrentNumber;
    }

    private void updateNumber(int number) {
        // The stored number is updated before the listener is told, so getCurrentNumber already
        // matches the value passed to it.
        mCurrentNumber = number;
        // For Arabic the number is formatted as a percent of a fraction, e.g. 45 becomes 0.45 and
        // is shown as the locale's 45 percent; other locales show the plain localized number.
        if (CountryUtils.isArabicLanguage(mContext)) {
            setText(NumberFormat.getPercentInstance().format(number / PERCENT_UNIT));
        } else {
            setText(NumberFormat.getInstance().format(number));
        }
        if (mOnNumberChangedListener != null) {
            mOnNumberChangedListener.onNumberChanged(mCurrentNumber);
        }
    }

    /**
     * set the OnNumberChangedListener
     *
     * @param listener listener
     */
    public void setOnNumberChangedListener(OnNumberChangedListener listener) {
        this.mOnNumberChangedListener = listener;
    }

    private void removeOnNumberChangedListener() {
        this.mOnNumberChangedListener = null;
    }

    /**
     * the interface onNumberChange
     */
    @FunctionalInterface
    public interface OnNumberChangedListener {
        /**
         * onNumberChanged
         *
         * @param number number
         */
        void onNumberChanged(int number);
    }
}
