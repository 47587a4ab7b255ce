/*
 * Custom View that draws a grey track ring plus a blue progress arc sized to a padded square.
 * setScanStatus starts an endless animator that spins a 90° arc, and setCompleteStatus stops it so
 * onDraw shows a ring filled to mScore with the number in the middle. updateScore animates mScore
 * toward a clamped target and invalidates on each step, while updateScoreImmediately jumps
 * straight to it. Size comes from setCircleSize or setCircleSizePercent and feeds onMeasure.
 * Stroke and text size are recomputed from the drawn size on every frame. Detaching from the
 * window cancels both animators.
 */
package com.hihonor.hwdetectrepair.commonlibrary.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.Locale;

/**
 * The progress circle of the detection screens: a turning arc while detections run (scan
 * status), then a ring filled to the score with the score in its middle (complete status).
 */
public class MainCircleProgressView extends View {
    private static final float PERCENT_PORTRAIT = 0.6f;
    private static final float PERCENT_LANDSCAPE = 0.3f;
    private static final int MAX_SCORE = 100;
    private static final int DEFAULT_SPEED = 10;
    private static final int SCAN_DURATION = 1200;
    private static final float FULL_CIRCLE = 360f;
    private static final float SCAN_SWEEP = 90f;
    private static final float START_ANGLE = -90f;
    private static final float STROKE_RATIO = 0.06f;
    private static final float TEXT_RATIO = 0.25f;
    private static final int DEFAULT_SIZE_DP = 200;
    private static final int TRACK_COLOR = Color.rgb(0xDD, 0xE3, 0xEA);
    private static final int PROGRESS_COLOR = Color.rgb(0x25, 0x6F, 0xFF);
    private static final int TEXT_COLOR = Color.rgb(0x19, 0x19, 0x19);

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();

    private int mCircleSize;
    private boolean mIsScanning;
    private float mScanAngle;
    private int mScore;
    private ValueAnimator mScanAnimator;
    private ValueAnimator mScoreAnimator;

    /**
     * Constructor
     *
     * @param context the context
     */
    public MainCircleProgressView(Context context) {
        this(context, null);
    }

    /**
     * Constructor used by layouts
     *
     * @param context the context
     * @param attrs the layout attributes
     */
    public MainCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setColor(TRACK_COLOR);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(PROGRESS_COLOR);
        mTextPaint.setColor(TEXT_COLOR);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Default diameter of 200 dp converted to pixels, e.g. 600 px at density 3, used until
        // setCircleSize is called.
        mCircleSize = (int) (DEFAULT_SIZE_DP * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The share of the screen width the circle takes in the current orientation.
     *
     * @return the share (0 to 1)
     */
    public float getCircleViewPercent() {
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return isLandscape ? PERCENT_LANDSCAPE : PERCENT_PORTRAIT;
    }

    /**
     * Sizes the circle to a share of the screen width.
     *
     * @param percent the share (0 to 1)
     */
    public void setCircleSizePercent(float percent) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Uses the shorter screen side, so the result is the same in either orientation, e.g.
        // 1080x2340 at 0.6 gives a 648 px diameter.
        setCircleSize((int) (Math.min(metrics.widthPixels, metrics.heightPixels) * percent));
    }

    /**
     * Sizes the circle.
     *
     * @param size the diameter in pixels
     */
    public void setCircleSize(int size) {
        // Zero or negative sizes are ignored, and an unchanged size skips the relayout.
        if (size > 0 && size != mCircleSize) {
            mCircleSize = size;
            requestLayout();
        }
    }

    /**
     * Shows the turning arc while detections run.
     */
    public void setScanStatus() {
        // Guard against a second call starting another endless animator while the first is still
        // running.
        if (mIsScanning) {
            return;
        }
        mIsScanning = true;
        // Stops any running score count so it no longer triggers redraws during the scan.
        cancelScoreAnimation();
        mScanAnimator = ValueAnimator.ofFloat(0f, FULL_CIRCLE);
        mScanAnimator.setDuration(SCAN_DURATION);
        // One full turn every 1200 ms at constant speed, repeated until setCompleteStatus or
        // detach cancels it.
        mScanAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mScanAnimator.setInterpolator(new LinearInterpolator());
        mScanAnimator.addUpdateListener(animation -> {
            mScanAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
        mScanAnimator.start();
    }

    /**
     * Stops the turning arc and shows the score ring.
     */
    public void setCompleteStatus() {
        mIsScanning = false;
        if (mScanAnimator != null) {
            // Nulling the animator lets a later setScanStatus build a fresh one, because
            // mIsScanning is now false.
            mScanAnimator.cancel();
            mScanAnimator = null;
        }
        invalidate();
    }

    /**
     * Moves the score to a value, one point every few milliseconds.
     *
     * @param score the score (0 to 100)
     */
    public void updateScore(int score) {
        updateScore(score, DEFAULT_SPEED);
    }

    /**
     * Moves the score to a value.
     *
     * @param score the score (0 to 100)
     * @param speed the milliseconds a point takes
     */
    public void updateScore(int score, int speed) {
        int target = clampScore(score);
        // Cancelling leaves mScore wherever the old count stopped, so the new count continues from
        // the shown value instead of jumping.
        cancelScoreAnimation();
        mScoreAnimator = ValueAnimator.ofInt(mScore, target);
        // Duration is the points to travel times the ms per point, e.g. 40 to 85 at 10 ms gives
        // 450 ms. A negative speed counts as 0, so the score is reached almost at once.
        mScoreAnimator.setDuration((long) Math.abs(target - mScore) * Math.max(speed, 0));
        mScoreAnimator.addUpdateListener(animation -> {
            mScore = (int) animation.getAnimatedValue();
            invalidate();
        });
        mScoreAnimator.start();
    }

    /**
     * Shows a score at once.
     *
     * @param score the score (0 to 100)
     */
    public void updateScoreImmediately(int score) {
        cancelScoreAnimation();
        // Out-of-range input is clamped, e.g. 120 shows 100 and -5 shows 0.
        mScore = clampScore(score);
        invalidate();
    }

    private static int clampScore(int score) {
        return Math.max(0, Math.min(MAX_SCORE, score));
    }

    private void cancelScoreAnimation() {
        if (mScoreAnimator != null) {
            mScoreAnimator.cancel();
            mScoreAnimator = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for the diameter plus padding, and resolveSize lets an exact or smaller parent
        // limit override it.
        int width = resolveSize(mCircleSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(mCircleSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mScanAnimator != null) {
            // Both animators are stopped so their update listeners no longer invalidate a view
            // that is off screen.
            mScanAnimator.cancel();
        }
        cancelScoreAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits the smaller side of the padded content area, and nothing is drawn while
        // that area is empty.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float stroke = size * STROKE_RATIO;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The stroke is centred on the path, so taking off a full stroke width keeps its outer
        // edge inside the square, e.g. size 600 gives stroke 36, radius 282 and an outer edge at
        // 300.
        float radius = (size - stroke) / 2f;
        mArcRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        mTrackPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeWidth(stroke);
        canvas.drawArc(mArcRect, 0f, FULL_CIRCLE, false, mTrackPaint);
        if (mIsScanning) {
            // A start angle of -90° is the top of the circle, and the 90° arc is rotated clockwise
            // by the animated angle.
            canvas.drawArc(mArcRect, START_ANGLE + mScanAngle, SCAN_SWEEP, false, mProgressPaint);
            return;
        }
        // Sweep is proportional to the score, e.g. 75 gives a 270° arc clockwise from the top.
        canvas.drawArc(mArcRect, START_ANGLE, FULL_CIRCLE * mScore / MAX_SCORE, false, mProgressPaint);
        mTextPaint.setTextSize(size * TEXT_RATIO);
        // ascent is negative and descent positive, so subtracting half their sum from centerY puts
        // the middle of the glyphs on the centre line.
        float baseline = centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        // Locale.ROOT keeps ASCII digits whatever the device language is.
        canvas.drawText(String.format(Locale.ROOT, "%d", mScore), centerX, baseline, mTextPaint);
    }
}
