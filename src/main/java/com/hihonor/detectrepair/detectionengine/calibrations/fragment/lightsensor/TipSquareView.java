/*
 * Custom view that fills a caller-supplied rectangle and outlines a square over it, sized from a
 * physical radius of 9.5 mm. Constructors read the reference screen size from Settings.Global.
 * onDraw uses the reference width with the display's xdpi and pixel width to turn millimetres into
 * pixels. Nothing is drawn until setRectXy has supplied coordinates.
 */
package com.hihonor.detectrepair.detectionengine.calibrations.fragment.lightsensor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * TipSquareView
 *
 */
public class TipSquareView extends View {
    private static final String TAG = "TipSquareView";

    private static final String APS_INIT_WIDTH = "aps_init_width";

    private static final String APS_INIT_HEIGHT = "aps_init_height";

    // 固定参数
    private static final int DENSITY_DEFAULT_WIDTH = 1;

    private static final int DENSITY_DEFAULT_HEIGHT = 1;

    private static final float INCHES_TO_MM = 25.4f;

    private static final float PRESSHEAD_MM = 9.5f;

    private static final int OFFSET_HEIGHT = 50;

    private static final int DOUBLE_VALUE = 2;

    /**
     * Kept so that onDraw can reach display metrics and resources after construction.
     */
    private Context mContext;

    private float mLeftTopX;

    private float mLeftTopY;

    private float mRightBottomX;

    private float mRightBottomY;

    private Paint mPaint;

    /**
     * Placeholder only, because initPaint always replaces it with a resource color.
     */
    private int mSquareColor = Color.WHITE;

    private int mLineColor = Color.GREEN;

    /**
     * Reference width from Settings.Global, used as the divisor in the pixels-per-millimetre
     * scale. It falls back to 1 when the setting is absent.
     */
    private int mInitScreenWidth = 0;

    private int mInitScreenHeight = 0;

    /**
     * Gates onDraw, so an unconfigured view draws nothing.
     */
    private boolean mIsSetRectXy = false;

    public TipSquareView(Context context) {
        super(context);
        // initDrawParams must run first because initPaint reads mContext.
        initDrawParams(context);
        initPaint();
    }

    public TipSquareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDrawParams(context);
        initPaint();
    }

    public TipSquareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawParams(context);
        initPaint();
    }

    private void initPaint() {
        mSquareColor = mContext.getColor(R.color.light_calibration_square);
        mLineColor = mContext.getColor(R.color.calibration_border_black);
        mPaint = new Paint();
        mPaint.setStrokeWidth(1.0f);
        mPaint.setColor(mSquareColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    private void initDrawParams(Context context) {
        mContext = context;
        mInitScreenWidth = Settings.Global.getInt(mContext.getContentResolver(), APS_INIT_WIDTH,
                DENSITY_DEFAULT_WIDTH);
        mInitScreenHeight = Settings.Global.getInt(mContext.getContentResolver(), APS_INIT_HEIGHT,
                DENSITY_DEFAULT_HEIGHT);
    }

    /**
     * setRectXy
     *
     * @param leftTopX leftTopX
     * @param leftTopY leftTopY
     * @param rightBottomX rightBottomX
     * @param rightBottomY rightBottomY
     */
    public void setRectXy(float leftTopX, float leftTopY, float rightBottomX, float rightBottomY) {
        // Only stores the coordinates and sets the flag. It does not request a redraw itself, so
        // the new rectangle appears on the next draw pass.
        mLeftTopX = leftTopX;
        mLeftTopY = leftTopY;
        mRightBottomX = rightBottomX;
        mRightBottomY = rightBottomY;
        mIsSetRectXy = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mIsSetRectXy) {
            return;
        }
        // Color and style are reset each pass, because the outline pass below leaves the paint set
        // to the line color and STROKE.
        mPaint.setColor(mSquareColor);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        RectF lightRectF = new RectF(mLeftTopX, mLeftTopY, mRightBottomX, mRightBottomY);
        Log.i(TAG, "mLeftTopX:" + mLeftTopX + ",mLeftTopY:" + mLeftTopY
            + ",mRightBottomX:" + mRightBottomX + ",mRightBottomY:" + mRightBottomY);
        canvas.drawRect(lightRectF, mPaint);

        mPaint.setColor(mLineColor);
        mPaint.setStyle(Paint.Style.STROKE);

        DisplayMetrics displayMetrics = mContext.getApplicationContext().getResources().getDisplayMetrics();
        float xDpi = displayMetrics.xdpi;
        int screenWidth = displayMetrics.widthPixels;
        // Example: xdpi 400, widthPixels 1080 and reference width 1080 give 400 / 25.4 ≈ 15.75
        // px/mm, so the radius is ≈ 149.6 px. With the default reference width of 1 the scale is
        // 1080 times larger.
        float pixelsPerMillimeterX = (xDpi * screenWidth) / mInitScreenWidth / INCHES_TO_MM;
        float radius = pixelsPerMillimeterX * PRESSHEAD_MM;
        // testLeft and testRight are the rectangle's horizontal centre minus and plus the radius,
        // so the outline is 2 × radius wide.
        float testLeft = mLeftTopX + (mRightBottomX - mLeftTopX) / DOUBLE_VALUE - radius;
        // The top sits one radius above the rectangle and is clamped at 0. Example: top 500 and
        // radius 150 give 350, while top 100 gives 0.
        float testTop = mLeftTopY - radius > 0 ? mLeftTopY - radius : 0;
        float testRight = mRightBottomX - (mRightBottomX - mLeftTopX) / DOUBLE_VALUE + radius;
        // The height is always 2 × radius measured from the clamped top. The outline stays square,
        // but when clamped it shifts down instead of shrinking.
        float testBottom = radius * DOUBLE_VALUE + testTop;
        RectF testRectF = new RectF(testLeft, testTop, testRight, testBottom);
        Log.i(TAG, "testLeft:" + testLeft + ",testTop:" + testTop
            + ",testRight:" + testRight + ",testBottom:" + testBottom);
        canvas.drawRect(testRectF, mPaint);
    }
}
