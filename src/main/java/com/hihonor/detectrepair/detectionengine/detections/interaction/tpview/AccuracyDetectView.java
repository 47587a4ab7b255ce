/*
 * Runs a touch-accuracy check on a 6-by-12 grid in which the user must tap a target cell that
 * moves from corner to corner. onTouchEvent tests each touch against the current target. On a hit,
 * invalidateRightTouchPosition marks the cell, moves the target to the next corner and redraws.
 * onDraw paints hit cells green and the pending target red. Results go to the ItpTouchListener as
 * a normal touch, an error touch, or the end of the check once all four corners are hit.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.tpview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * AccuracyDetectView
 *
 */
public class AccuracyDetectView extends View {
    private static final String TAG = "AccuracyDetectView";

    private static final int COL_NUMBER = 6;

    private static final int ROW_NUMBER = 12;

    private Paint mPaint;

    private int mCurrentPositionX;

    private int mCurrentPositionY;

    private boolean[][] mTouchedPointArray = new boolean[COL_NUMBER][ROW_NUMBER];

    /**
     * Gates touch handling: false while a touch is handled and during the 500 ms pause after it.
     */
    private boolean mIsCurrentDone = true;

    private ItpTouchListener mAccuracyDetectListener;

    private float mCelX;

    private float mCelY;

    private static final int TIME_TOUCH_DELAY_IN_MIL_SECONDS = 500;

    public AccuracyDetectView(Context context, int width, int height, ItpTouchListener l) {
        super(context);
        mCurrentPositionX = 0;
        mCurrentPositionY = 0;
        // Rows divide the width and columns divide the height, so width 1080 gives mCelY 90 as the
        // row span.
        mCelY = width / (float) ROW_NUMBER;
        mCelX = height / (float) COL_NUMBER;
        mAccuracyDetectListener = l;
        mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.FILL);
        for (int colIndex = 0; colIndex < COL_NUMBER; colIndex++) {
            for (int rowIndex = 0; rowIndex < ROW_NUMBER; rowIndex++) {
                if (mTouchedPointArray[colIndex][rowIndex]) {
                    mPaint.setColor(Color.GREEN);
                    canvas.drawRect(colIndex * mCelX, rowIndex * mCelY, (colIndex + 1) * mCelX,
                        (rowIndex + 1) * mCelY, mPaint);
                }
            }
        }
        // The target is drawn red only while it is unhit; after the last corner it rests on a hit
        // cell, so no red cell remains.
        if (mCurrentPositionX < COL_NUMBER && mCurrentPositionY < ROW_NUMBER) {
            if (!mTouchedPointArray[mCurrentPositionX][mCurrentPositionY]) {
                mPaint.setColor(Color.RED);
                canvas.drawRect(mCurrentPositionX * mCelX, mCurrentPositionY * mCelY,
                    (mCurrentPositionX + 1) * mCelX, (mCurrentPositionY + 1) * mCelY, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any event that arrives during the pause is consumed and ignored, including moves and
        // lifts.
        if (!mIsCurrentDone) {
            return true;
        }
        mIsCurrentDone = false;
        if (isTouchedRightPosition(event.getX(), event.getY())) {
            invalidateRightTouchPosition();
            if (isAllTouched()) {
                if (mAccuracyDetectListener != null) {
                    mAccuracyDetectListener.onDetectEnd();
                    // Returning here skips the delayed reset below, so mIsCurrentDone stays false
                    // and every later touch is ignored.
                    return true;
                }
            }
            if (mAccuracyDetectListener != null) {
                mAccuracyDetectListener.onTouchedNormal();
            }
        } else {
            if (mAccuracyDetectListener != null) {
                mAccuracyDetectListener.onTouchedError();
            }
        }
        postDelayed(() -> mIsCurrentDone = true, TIME_TOUCH_DELAY_IN_MIL_SECONDS);
        return true;
    }

    private void invalidateRightTouchPosition() {
        if (mCurrentPositionX < COL_NUMBER && mCurrentPositionY < ROW_NUMBER) {
            mTouchedPointArray[mCurrentPositionX][mCurrentPositionY] = true;
        }
        Log.d(TAG, "set " + mCurrentPositionX + " " + mCurrentPositionY + " to true");
        // Targets go (0,0), (5,0), (5,11), (0,11); after the fourth hit the else branch runs and
        // the target stays put.
        if (mCurrentPositionX == 0 && mCurrentPositionY == 0) {
            mCurrentPositionX = COL_NUMBER - 1;
        } else if (mCurrentPositionX != 0 && mCurrentPositionY == 0) {
            mCurrentPositionY = ROW_NUMBER - 1;
        } else if (mCurrentPositionX != 0 && mCurrentPositionY != 0) {
            mCurrentPositionX = 0;
        } else {
            Log.d(TAG, "TP AccuracyDetect done");
        }
        invalidate();
    }

    private boolean isTouchedRightPosition(float i, float j) {
        // Bounds are inclusive, so a shared cell edge counts for either cell; with mCelX 400,
        // target column 5 accepts x from 2000 to 2400.
        boolean isRightX =
            i >= mCurrentPositionX * mCelX && i <= (mCurrentPositionX + 1) * mCelX;
        boolean isRightY =
            j >= mCurrentPositionY * mCelY && j <= (mCurrentPositionY + 1) * mCelY;
        return isRightX && isRightY;
    }

    private boolean isAllTouched() {
        // Only the four corners are checked because they are the only cells the target visits.
        boolean isLeftOk = mTouchedPointArray[0][0] && mTouchedPointArray[0][ROW_NUMBER - 1];
        boolean isRightOk =
            mTouchedPointArray[COL_NUMBER - 1][0] && mTouchedPointArray[COL_NUMBER - 1][ROW_NUMBER
                - 1];
        return isLeftOk && isRightOk;
    }
}
