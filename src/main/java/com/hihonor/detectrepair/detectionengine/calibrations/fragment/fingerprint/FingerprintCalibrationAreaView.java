/*
 * Paints the full-screen fingerprint calibration layer in four layers: a background fill, a
 * highlight at the fingerprint center, a translucent black cover board and a stroked square
 * border. Geometry and colors are copied once from a FingerprintScreenParam in the constructor,
 * and the highlight radius is scaled by the X scale factor. The public setters only change fields
 * and do not call invalidate, so their effect shows on the next draw. Stripe mode swaps the
 * highlight circle for horizontal bars over its bounding square and swaps the cover circle for a
 * square.
 */
package com.hihonor.detectrepair.detectionengine.calibrations.fragment.fingerprint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * 用于显示指纹校准背景和盖板的画布类<br>
 */

public class FingerprintCalibrationAreaView extends View {
    private static final String TAG = "FingerprintCalibrationAreaView";

    // 解锁盖板的部分透明度
    private static final int COVER_BOARD_DEFAULT_ALPHA = 60;

    // alpha最小值
    private static final int MIN_ALPHA = 0;

    // alpha最大值
    private static final int MAX_ALPHA = 255;

    // 指纹高亮区域画笔
    private Paint mLightPaint = null;

    // 指纹盖板区域画笔
    private Paint mBoardPaint = null;

    // 指纹屏幕背景灯画笔
    private Paint mRectPaint = null;

    // 屏幕边框画笔
    private Paint mBorderPaint = null;

    // 解锁盖板的其它部分透明度
    private int mCoverBoardAlpha = COVER_BOARD_DEFAULT_ALPHA;

    /**
     * Fingerprint center in view pixels, used by every shape except the background.
     */
    private float mCenterX = 0;

    private float mCenterY = 0;

    // 盖住屏幕高亮区域的比上高亮区域大3个像素
    private static final int COVER_BOARD_THAN_HIGH_LIGHT_SIZE = 3;

    /**
     * Highlight radius in pixels after X scaling; initDrawParam sets it.
     */
    private int mHighLightSize = 0;

    /**
     * Cover board radius, kept three pixels larger than the highlight radius once initDrawParam
     * runs.
     */
    private int mCoverBoardSize = COVER_BOARD_THAN_HIGH_LIGHT_SIZE;

    private Context mContext;

    private FingerprintScreenParam mScreenParam;

    // 屏幕实际宽度和初始宽度的比例因子
    private float mScaleX = 0;

    /**
     * Physical screen width; drawBorder divides by it.
     */
    private int mInitScreenWidth = 0;

    private int mCurrentScreenWidth = 0;

    private int mCurrentScreenHeight = 0;

    // 是否需要画条纹
    private boolean mIsDrawStripe = false;

    /**
     * Pixels per millimetre from densityDpi, or 0 when display metrics are missing. A value of 0
     * makes the stripe width 0, so no stripes are drawn.
     */
    private float mPixelPerMm;

    // 当使用条纹的时候，条纹像素是否四舍五入取整
    private boolean mIsPixelRounding = false;

    /**
     * 初始化调用
     *
     * @param context              Context
     * @param fingerprintDrawParam 指纹显示/校准参数
     */
    public FingerprintCalibrationAreaView(@NonNull Context context,
            @NonNull FingerprintScreenParam fingerprintDrawParam) {
        super(context);
        this.mContext = context;
        this.mScreenParam = fingerprintDrawParam;
        // mContext must be assigned before getPixelPerMillimeter reads display metrics through it.
        // Both init methods read mScreenParam, which is assigned just above.
        initDrawParam();
        initPaint();
        mPixelPerMm = getPixelPerMillimeter();
    }

    private void initDrawParam() {
        mInitScreenWidth = mScreenParam.getPhysicalScreenWidth();
        mCurrentScreenWidth = mScreenParam.getDisplayScreenWidth();
        mCurrentScreenHeight = mScreenParam.getDisplayScreenHeight();
        mCenterX = mScreenParam.getFpDisplayCenterX();
        mCenterY = mScreenParam.getFpDisplayCenterY();
        mScaleX = mScreenParam.getScreenScaleX();
        mHighLightSize = mScreenParam.getHighLightSize();
        // Truncating scale: size 100 at scale 1.5 gives radius 150 and cover 153. A scale left at
        // 0 gives radius 0 and cover 3.
        mHighLightSize = (int) (mHighLightSize * mScaleX);
        mCoverBoardSize = mHighLightSize + COVER_BOARD_THAN_HIGH_LIGHT_SIZE;
    }

    private void initPaint() {
        mBoardPaint = new Paint();
        mBoardPaint.setStyle(Paint.Style.FILL);
        mBoardPaint.setAntiAlias(true);

        // 设置背景色画笔
        mRectPaint = new Paint();
        mRectPaint.setStyle(Paint.Style.FILL);
        mRectPaint.setAntiAlias(true);
        int backgroundColor = mScreenParam.getBackLightColor();
        Log.d(TAG, "backgroundColor = " + backgroundColor);
        mRectPaint.setColor(backgroundColor);

        mLightPaint = new Paint();
        mLightPaint.setStyle(Paint.Style.FILL);
        mLightPaint.setAntiAlias(true);
        // setColor on the next lines writes all four ARGB channels, so the highlight's final alpha
        // is the alpha inside highLightColor.
        mLightPaint.setAlpha(MAX_ALPHA);
        int highLightColor = mScreenParam.getHighLightColor();
        Log.d(TAG, "highLightColor = " + highLightColor);
        mLightPaint.setColor(highLightColor);
        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // No color is set here; the stroke keeps the Paint default until setBorderColor is called.
        mBorderPaint.setAntiAlias(true);
    }

    private float getPixelPerMillimeter() {
        DisplayMetrics dm = mContext.getApplicationContext().getResources().getDisplayMetrics();
        if (dm == null) {
            return 0.0F;
        }
        // 25.4 mm per inch, so 480 dpi gives about 18.9 pixels per millimetre.
        float pixelPerMm = dm.densityDpi / 25.4f;
        Log.d(TAG, "pixelPerMm:" + pixelPerMm);
        return pixelPerMm;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制背景色
        drawRectBackground(canvas);
        // The order matters because each layer is drawn over the previous one: background,
        // highlight, cover board, then border.
        drawHighLight(canvas);
        drawCoverBoard(canvas);
        drawBorder(canvas);
    }

    private void drawRectBackground(Canvas canvas) {
        if (canvas == null) {
            Log.e(TAG, "drawRectBackground failed, canvas is null");
            return;
        }
        canvas.drawRect(0, 0, mCurrentScreenWidth, mCurrentScreenHeight, mRectPaint);
    }

    private void drawHighLight(Canvas canvas) {
        if (canvas == null) {
            Log.e(TAG, "drawHighLight failed, canvas is null");
            return;
        }
        if (mIsDrawStripe) {
            drawStripe(canvas);
        } else {
            canvas.drawCircle(mCenterX, mCenterY, mHighLightSize, mLightPaint);
        }
    }

    private void drawStripe(Canvas canvas) {
        if (canvas == null) {
            Log.e(TAG, "drawStripe failed, canvas is null");
            return;
        }
        // 絮流计算
        // 条纹宽度 L = 0.2mm * pixelPerMm
        // 相邻条纹的间距为2 * L
        // 再计算出条纹的矩形位置进行绘制
        float numLineFloat = (0.2f * mPixelPerMm);
        // Stripe width is 0.2 mm in pixels. At 18.9 px/mm, 3.78 truncates to 3, or rounds to 4
        // when mIsPixelRounding is set.
        float numLine = (int) numLineFloat;
        if (mIsPixelRounding) {
            numLine = Math.round(numLineFloat);
        }
        // Each period is one bar of height numLine followed by a blank of the same height.
        float gap = 2 * numLine;
        float left = mCenterX - mHighLightSize;
        float right = mCenterX + mHighLightSize;
        float top = mCenterY - mHighLightSize;
        float bottom = mCenterY + mHighLightSize;
        float diameter = bottom - top;
        int num = 0;
        // A zero stripe width would give a zero gap, so the division is skipped and num stays 0.
        if (gap != 0) {
            // Radius 150 with gap 6 gives diameter 300 and 300 / 6 + 1 = 51 bars. The last bar
            // starts at bottom and is clamped to zero height below.
            num = (int) (diameter / gap) + 1;
        }
        Log.d(TAG,
                "width:" + (right - left) + ",height:" + (diameter) + ",stripeNum:" + numLine);
        for (int i = 0; i < num; ++i) {
            float rectTop = top + (i * gap);
            float rectBottom = rectTop + numLine;
            if (rectBottom > bottom) {
                rectBottom = bottom;
            }
            canvas.drawRect(left, rectTop, right, rectBottom, mLightPaint);
        }
    }

    private void drawCoverBoard(Canvas canvas) {
        if (canvas == null) {
            Log.e(TAG, "drawCoverBoard failed, canvas is null");
            return;
        }
        // Clamps the alpha into 0..255, because setCoverBoardAlpha accepts any int.
        if (mCoverBoardAlpha < MIN_ALPHA) {
            mCoverBoardAlpha = MIN_ALPHA;
        } else if (mCoverBoardAlpha > MAX_ALPHA) {
            mCoverBoardAlpha = MAX_ALPHA;
        } else {
            Log.d(TAG, "keep mCoverBoardAlpha");
        }
        // The translucent black is set only on API 26 and above. On older releases mBoardPaint
        // keeps its default color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBoardPaint.setColor(Color.argb(mCoverBoardAlpha, 0, 0, 0));
        }
        if (mIsDrawStripe) {
            // In stripe mode the cover is a square three pixels larger than the square stripe
            // area.
            drawRect(canvas, mBoardPaint);
        } else {
            canvas.drawCircle(mCenterX, mCenterY, mCoverBoardSize, mBoardPaint);
        }
    }

    private void drawRect(Canvas canvas, Paint paint) {
        if (canvas == null) {
            Log.e(TAG, "drawRect failed, canvas is null");
            return;
        }
        canvas.drawRect(mCenterX - mCoverBoardSize, mCenterY - mCoverBoardSize,
                mCenterX + mCoverBoardSize, mCenterY + mCoverBoardSize, paint);
    }

    private void drawBorder(Canvas canvas) {
        if (canvas == null) {
            Log.e(TAG, "drawBox failed, canvas is null");
            return;
        }
        // Scales xdpi by the ratio of current to physical width. For example, xdpi 400,
        // widthPixels 1080 and physical width 1440 give 300 dpi, about 11.8 px/mm, and a half-side
        // of about 118 px, so the square is 20 mm across.
        DisplayMetrics dm = mContext.getApplicationContext().getResources().getDisplayMetrics();
        // 按当前屏宽与初始屏宽的比例等比例换算dpi
        float realWidth = 0.0f;
        // A zero physical width leaves realWidth at 0, so the border is skipped at the
        // borderLength check.
        if (mInitScreenWidth != 0) {
            realWidth = (dm.xdpi * dm.widthPixels) / mInitScreenWidth;
        }
        // 像素每毫米
        double pixelPerMm = realWidth / 25.4f;

        float borderLength = (float) pixelPerMm * 10;
        if (borderLength == 0) {
            return;
        }

        canvas.drawRect(mCenterX - borderLength, mCenterY - borderLength, mCenterX + borderLength,
                mCenterY + borderLength, mBorderPaint);
    }

    /**
     * set cover board's alpha
     *
     * @param coverBoardAlpha 盖板alpha值
     */
    public void setCoverBoardAlpha(int coverBoardAlpha) {
        // Not clamped here; drawCoverBoard clamps the value when it draws.
        mCoverBoardAlpha = coverBoardAlpha;
    }

    /**
     * 设置是否画絮流条纹<br>
     *
     * @param isDrawStripe 是否画絮流条纹
     */
    public void setIsDrawStripe(boolean isDrawStripe) {
        // Affects both the highlight and the cover shape on the next draw.
        this.mIsDrawStripe = isDrawStripe;
    }

    /**
     * 条纹模式，像素是否四舍五入取整<br>
     *
     * @param isPixelRounding true 四舍五入取整, false 直接截断取整
     */
    public void setStripePixelRounding(boolean isPixelRounding) {
        // Only matters in stripe mode, where it decides between rounding and truncating the bar
        // height.
        this.mIsPixelRounding = isPixelRounding;
    }

    /**
     * 设置border颜色
     *
     * @param color 颜色值
     */
    public void setBorderColor(int color) {
        // Guards the paint, which initPaint creates in the constructor.
        if (mBorderPaint != null) {
            mBorderPaint.setColor(color);
        }
    }
}
