/*
 * Static helpers that animate a view over a fixed 400 ms. One shrinks its layout height from five
 * times its measured height down to that height. One grows its layout width and height from zero
 * to full size. One shrinks its scaleX and scaleY to zero together. Each helper ignores a null
 * view and starts its animator at once.
 */
package com.hihonor.hwdetectrepair.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * Provide some animation effects
 */
public class AnimationUtil {
    private static final String TAG = "AnimationUtil";
    /**
     * Duration in milliseconds shared by all three animations.
     */
    private static final int ANIMATION_DURATION = 400;
    /**
     * Threshold below which the scale-up makes an invisible view visible, which in practice means
     * on its first frames.
     */
    private static final double ANIMATED_VALUE = 0.01;
    private static final int OF_FLOAT = 5;

    private AnimationUtil() {

    }

    /**
     * Scroll up animation.
     *
     * @param topImage Scrolled view.
     */
    public static void makeScrollupAnimation(final View topImage) {
        if (topImage == null) {
            return;
        }
        // Measuring with 0 specs, which mean UNSPECIFIED, gives the view's natural height whatever
        // its current layout params are.
        topImage.measure(0, 0);
        final int height = topImage.getMeasuredHeight();
        // The multiplier runs from 5 down to 1, so a view measuring 100 px starts 500 px tall and
        // ends at 100 px.
        ValueAnimator animator = ValueAnimator.ofFloat(OF_FLOAT, 1);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation.getAnimatedValue() == null) {
                    return;
                }
                float value = (float) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = topImage.getLayoutParams();
                layoutParams.height = (int) (height * value);
                Log.i(TAG, "height:" + layoutParams.height);
                topImage.setLayoutParams(layoutParams);
            }
        });
        animator.start();
    }

    /**
     * Zoom in animation.
     *
     * @param mTopImage Scrolled view.
     * @param viewId id.
     */
    public static void makeScaleUpAnimation(final View mTopImage, int viewId) {
        if (mTopImage == null) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(ANIMATION_DURATION);
        mTopImage.measure(0, 0);
        final int height = mTopImage.getMeasuredHeight();
        final int width;
        // For count_problem the width is MATCH_PARENT (-1); -1 times a fraction below 1 truncates
        // to 0, so the width stays 0 until the last frame sets exactly -1, which is MATCH_PARENT.
        if (viewId == R.id.count_problem) {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            width = mTopImage.getMeasuredWidth();
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation.getAnimatedValue() == null) {
                    return;
                }
                float value = (float) animation.getAnimatedValue();
                // Only an INVISIBLE view is shown here; a GONE view stays hidden while its size
                // still animates.
                if (value < ANIMATED_VALUE) {
                    if (mTopImage.getVisibility() == View.INVISIBLE) {
                        mTopImage.setVisibility(View.VISIBLE);
                    }
                }
                ViewGroup.LayoutParams layoutParams = mTopImage.getLayoutParams();
                layoutParams.height = (int) (height * value);
                layoutParams.width = (int) (width * value);
                mTopImage.setLayoutParams(layoutParams);
            }
        });
        animator.start();
    }

    /**
     * The animation reduces.
     *
     * @param mTopImage Scrolled view.
     */
    public static void makeScaleDownAnimation(final View mTopImage) {
        if (mTopImage == null) {
            return;
        }
        Log.i(TAG, "mTopImage:" + mTopImage);
        AnimatorSet animatorSet = new AnimatorSet();
        // This animates the scale properties rather than the layout params, so the view keeps its
        // layout space and is left at scale 0 afterwards.
        ObjectAnimator yBouncer = ObjectAnimator.ofFloat(mTopImage, "scaleY", 1, 0);
        animatorSet.play(
                ObjectAnimator.ofFloat(mTopImage, "scaleX", 1, 0)).with(yBouncer);
        animatorSet.setDuration(ANIMATION_DURATION);
        animatorSet.start();
    }
}
