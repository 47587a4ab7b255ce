/*
 * Draws one rounded rectangle for a touch-screen test cell. It uses the untouched colour until a
 * touch point lands inside the cell, then the touched colour. setRectXy sets the bounds, and
 * onDraw draws nothing until that has happened. Raw points arrive through touchRawXy. The first
 * point inside the bounds sets the finished flag, redraws, and forwards touchFinish to the Context
 * if it implements TouchViewListener. The flag is never reset, so later touches are ignored.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;

/**
 * touch draw
 *
 */
public class TouchView extends View implements TouchViewListener {
    /**
     * Given in dp and converted to pixels once in initPaint. The gap insets each side of the drawn
     * rectangle, and the radius rounds its corners.
     */
    private static final float RECT_GAP_DP = 2;

    private static final float RADIUS_DP = 4;

    private static final int STROKE_WIDTH = 20;

    private Paint mPaint;

    private Context mContext;

    /**
     * Goes from false to true only once, in setTouchFinishState. It chooses the paint colour and
     * blocks repeat callbacks.
     */
    private boolean mIsTouchFinish = false;

    /**
     * Until true, onDraw draws nothing. The four bounds stay at 0.0 before setRectXy.
     */
    private boolean mIsSetRectXy = false;

    private float mLeftUpX;

    private float mLeftUpY;

    private float mRightDownX;

    private float mRightDownY;

    private int mColorTouch;

    private int mColorUntouch;

    private float mRectGapPx;

    private float mRadiusPx;

    public TouchView(Context context) {
        super(context);
        mContext = context;
        initPaint();
    }

    public TouchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint();
        // Colours are resolved once here, so a later theme change is not picked up by an existing
        // view.
        mColorUntouch = mContext.getColor(R.color.tp_untouch_color);
        mColorTouch = mContext.getColor(R.color.tp_touch_color);
        mRectGapPx = Utils.dip2px(mContext, RECT_GAP_DP);
        mRadiusPx = Utils.dip2px(mContext, RADIUS_DP);
    }

    private void setTouchFinishPaint() {
        mPaint.setColor(mColorTouch);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(STROKE_WIDTH);
    }

    private void setUntouchPaint() {
        mPaint.setColor(mColorUntouch);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(STROKE_WIDTH);
    }

    /**
     * set info for touch rect
     *
     * @param leftUpX    test area left point location
     * @param leftUpY    test area up point location
     * @param rightDownX test area rightDown point location
     * @param rightDownY test area rightDown point location
     */
    public void setRectXy(float leftUpX, float leftUpY, float rightDownX, float rightDownY) {
        this.mLeftUpX = leftUpX;
        this.mLeftUpY = leftUpY;
        this.mRightDownX = rightDownX;
        this.mRightDownY = rightDownY;
        // Does not call invalidate. The rectangle first appears on the next draw pass.
        this.mIsSetRectXy = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mIsSetRectXy) {
            return;
        }
        if (mIsTouchFinish) {
            setTouchFinishPaint();
        } else {
            setUntouchPaint();
        }
        // Each edge moves inward by the gap. For example, bounds 0,0,100,100 with a 6 px gap draw
        // 6,6,94,94.
        RectF rect = new RectF(mLeftUpX + mRectGapPx, mLeftUpY + mRectGapPx, mRightDownX - mRectGapPx,
                mRightDownY - mRectGapPx);
        canvas.drawRoundRect(rect, mRadiusPx, mRadiusPx, mPaint);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void setTouchFinishState(float rawX, float rawY) {
        if (mIsTouchFinish) {
            return;
        }
        // The inclusive test uses the stored bounds, not the inset rectangle, so a touch in the
        // gap still counts. Before setRectXy, only the point (0,0) would match.
        if (rawX >= mLeftUpX && rawX <= mRightDownX && rawY >= mLeftUpY && rawY <= mRightDownY) {
            mIsTouchFinish = true;
            // Triggers onDraw, which now picks the touched colour.
            invalidate();
            touchFinish();
        }
    }

    @Override
    public void touchFinish() {
        // If the Context does not implement TouchViewListener, the finish event is dropped.
        if (mContext instanceof TouchViewListener) {
            ((TouchViewListener) mContext).touchFinish();
        }
    }

    @Override
    public void touchRawXy(float rawX, float rawY) {
        // Only the hit test runs here. The point is not stored.
        setTouchFinishState(rawX, rawY);
    }
}
