/*
 * Draws a stroked square outline whose side is twice the given radius, starting one pixel in from
 * the top-left corner. The view's size is fixed by that diameter rather than by its layout.
 * setColor can change the stroke color later, and it triggers a redraw.
 */
package com.hihonor.detectrepair.detectionengine.calibrations.fragment.fingerprint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * 指纹校准压感区域内的边框View类<br>
 */

public class CalibrationIndenterBorderView extends View {
    private static final String TAG = "CalibrationIndenterBorderView";

    /**
     * START_X and START_Y move the rectangle one pixel in from the corner, and onMeasure adds the
     * same pixel to the view size.
     */
    private static final int START_X = 1;

    private static final int START_Y = 1;

    private float mRadius = 0;

    private float mLength = 0;

    private Paint mPaint;

    private int mColor = 0;

    /**
     * Constructor
     *
     * @param context context
     * @param radius  指纹压感区域radius(像素)
     * @param color   指纹压感区域border color
     */
    public CalibrationIndenterBorderView(Context context, float radius, int color) {
        super(context);
        // A zero radius or color is only logged and construction continues. Zero radius gives a
        // 1x1 view with an empty rectangle, and color 0 has zero alpha, so the stroke is
        // invisible.
        if (radius == 0 || color == 0) {
            Log.w(TAG, "radius or color init error");
        }
        mColor = color;
        mRadius = radius;
        // mLength is the diameter, for example radius 40 gives 80.
        this.mLength = mRadius + mRadius;
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setColor(mColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the measure specs and uses the truncated diameter plus one pixel. For example,
        // radius 40.6 gives mLength 81.2, and (int) 81.2 + 1 makes the view 82x82.
        setMeasuredDimension((int) this.mLength + START_X, (int) this.mLength + START_Y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBorder(canvas);
    }

    private void drawBorder(Canvas canvas) {
        if (canvas == null) {
            Log.e(TAG, "drawBorder failed, canvas is null");
            return;
        }
        //(START_X, START_Y)为(1,1),(mLength,mLength)为(2*radius,2*radius)
        canvas.drawRect(START_X, START_Y, this.mLength, this.mLength, mPaint);
    }

    /**
     * 设置border颜色
     *
     * @param color int
     */
    public void setColor(int color) {
        mColor = color;
        // The paint must be updated because onDraw reads only mPaint. invalidate schedules the
        // redraw that shows the new color.
        mPaint.setColor(mColor);
        invalidate();
    }
}
