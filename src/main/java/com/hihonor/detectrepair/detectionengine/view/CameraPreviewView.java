/*
 * TextureView for camera preview that keeps a chosen width-to-height ratio when measured, and
 * rotates and scales its content to match the display rotation. setAspectRatio stores the ratio
 * and requests layout, so onMeasure shrinks one side to fit it. configureTransform builds a Matrix
 * from the view size, the preview buffer size and the activity's display rotation, then applies it
 * with setTransform. A zero in either ratio side leaves the measured size exactly as the parent
 * gives it.
 */
package com.hihonor.detectrepair.detectionengine.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * 相机预览界面，按宽高比测量并随屏幕旋转调整预览.
 */
public class CameraPreviewView extends TextureView {
    private static final String TAG = "CameraPreviewView";
    private static final int ROTATION_180 = 180;
    private static final int ROTATION_90 = 90;

    /**
     * Subtracted from the rotation constant: ROTATION_90 (1) gives 90 × (1 − 2) = −90 degrees and
     * ROTATION_270 (3) gives +90.
     */
    private static final int ROTATION_SWITCH = 2;

    /**
     * Zero in either field means no ratio is set.
     */
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public CameraPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CameraPreviewView(Context context) {
        this(context, null);
    }

    public CameraPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        if (0 == mRatioWidth || 0 == mRatioHeight) {
            setMeasuredDimension(width, height);
            return;
        }

        // For a 4:3 ratio in a 1080 × 1920 spec, 1080 < 1920 × 4 / 3 = 2560, so the result is 1080
        // × 810. In a 1920 × 1080 spec the test fails, giving 1440 × 1080. Integer division rounds
        // the derived side down.
        if (width < height * mRatioWidth / mRatioHeight) {
            // 横向填满屏幕
            setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
        } else {
            // 狭长屏幕，纵向填满
            setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
        }
    }

    /**
     * 相机预览界面宽高比
     */
    public void setAspectRatio(int width, int height) {
        // Zero is accepted and switches ratio measuring off; only negative values are rejected,
        // and they leave the old ratio in place.
        if (width < 0 || height < 0) {
            Log.e(TAG, "setAspectRatio width or height can not be negative");
            return;
        }
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    /**
     * 设置预览矩阵
     *
     * @param viewWidth 视图宽度
     * @param viewHeight 视图高度
     * @param textureSize 最优预览尺寸
     * @param activity activity
     */
    public void configureTransform(int viewWidth, int viewHeight, Size textureSize, Activity activity) {
        if (textureSize == null || activity == null) {
            Log.e(TAG, "configureTransform null error");
            return;
        }
        // The display rotation is read at call time, so the transform must be rebuilt after the
        // screen turns.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        // The buffer rectangle takes the preview height as its width and the preview width as its
        // height before it is fitted to the view.
        RectF bufferRect = new RectF(0, 0, textureSize.getHeight(), textureSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            // 横屏时缩放并旋转预览
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // For a 1920 × 1080 view and a 1440 × 1080 preview, scale = max(1080 / 1080, 1920 /
            // 1440) ≈ 1.33, so the longer side fills and the other overflows.
            float scale = Math.max((float) viewHeight / textureSize.getHeight(), (float) viewWidth / textureSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(ROTATION_90 * (rotation - ROTATION_SWITCH), centerX, centerY);
            Log.i(TAG, "[configureTransform]rotation:Surface.ROTATION_90");
        } else if (rotation == Surface.ROTATION_180) {
            // An upside-down display only needs a 180-degree turn about the center, with no
            // scaling.
            matrix.postRotate(ROTATION_180, centerX, centerY);
            Log.i(TAG, "[configureTransform]rotation:Surface.ROTATION_180");
        } else {
            // Natural orientation keeps the identity matrix, and setTransform then removes any
            // earlier rotation.
            Log.i(TAG, "[configureTransform]rotation:Surface.ROTATION_0");
        }
        setTransform(matrix);
    }
}
