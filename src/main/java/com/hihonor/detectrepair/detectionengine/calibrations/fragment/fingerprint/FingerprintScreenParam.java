/*
 * Holds the fingerprint canvas parameters: screen sizes, scale factors, fingerprint center,
 * background and highlight colors, and highlight radius. Every field starts at zero and changes
 * only through its setter. FingerprintCalibrationAreaView copies these values once in its
 * constructor, so later setter calls do not reach an existing view. Zero values flow straight into
 * its geometry. For example, a zero physical width removes the border and a zero X scale shrinks
 * the highlight to radius 0.
 */
package com.hihonor.detectrepair.detectionengine.calibrations.fragment.fingerprint;

/**
 * 指纹画布参数实体类<br>
 */

public class FingerprintScreenParam {
    // 指纹实际屏分辨率像素宽
    private int mPhysicalScreenWidth = 0;

    // 指纹实际屏分辨率像素高
    private int mPhysicalScreenHeight = 0;

    // 指纹显示屏分辨率像素宽
    private int mDisplayScreenWidth = 0;

    // 指纹显示屏分辨率像素高
    private int mDisplayScreenHeight = 0;

    // 缩放比例
    private float mScreenScaleX = 0.0f;

    /**
     * Set by setScreenScaleY; this class has no getter for it.
     */
    private float mScreenScaleY = 0.0f;

    // 指纹中心坐标
    private float mFpDisplayCenterX = 0.0f;

    /**
     * Written by setCenterY and read by getFpDisplayCenterY.
     */
    private float mFpDisplayCenterY = 0.0f;

    // 背光灯颜色
    private int mBackLightColor = 0;

    // 高亮区域颜色
    private int mHighLightColor = 0;

    // 高亮区域画笔半径大小
    private int mHighLightSize = 0;

    /**
     * 返回实际屏分辨率像素宽
     *
     * @return 实际屏分辨率像素宽
     */
    public int getPhysicalScreenWidth() {
        // Divisor in the view's border size calculation; zero makes the view skip the border.
        return mPhysicalScreenWidth;
    }

    public void setPhysicalScreenWidth(int screenWidth) {
        this.mPhysicalScreenWidth = screenWidth;
    }

    /**
     * This class has no getter for the physical height.
     */
    public void setPhysicalScreenHeight(int screenHeight) {
        this.mPhysicalScreenHeight = screenHeight;
    }

    /**
     * 返回显示屏分辨率像素宽
     *
     * @return 显示屏分辨率像素宽
     */
    public int getDisplayScreenWidth() {
        return mDisplayScreenWidth;
    }

    /**
     * 设置指纹显示屏分辨率像素宽<br>
     */
    public void setDisplayScreenWidth(int mDisplayWidth) {
        // Width of the background rectangle the view fills.
        this.mDisplayScreenWidth = mDisplayWidth;
    }

    public int getDisplayScreenHeight() {
        return mDisplayScreenHeight;
    }

    /**
     * 设置指纹显示屏分辨率像素高<br>
     */
    public void setDisplayScreenHeight(int mDisplayHeight) {
        this.mDisplayScreenHeight = mDisplayHeight;
    }

    /**
     * 返回缩放比例
     *
     * @return 缩放比例
     */
    public float getScreenScaleX() {
        // Multiplies the highlight size; truncation means 0.5 on a size of 101 yields radius 50.
        return mScreenScaleX;
    }

    /**
     * 设置缩放比例
     *
     * @param screenScale 缩放比例
     */
    public void setScreenScaleX(float screenScale) {
        this.mScreenScaleX = screenScale;
    }

    /**
     * 设置缩放比例
     *
     * @param screenScale 缩放比例
     */
    public void setScreenScaleY(float screenScale) {
        this.mScreenScaleY = screenScale;
    }

    public float getFpDisplayCenterX() {
        return mFpDisplayCenterX;
    }

    /**
     * 设置指纹显示的X
     *
     * @param x 显示的X
     */
    public void setFpDisplayCenterX(float x) {
        // Center X in view pixels, used as the middle of the highlight, cover and border.
        this.mFpDisplayCenterX = x;
    }

    /**
     * 获取指纹显示的Y<br>
     *
     * @return 返回显示的Y
     */
    public float getFpDisplayCenterY() {
        return mFpDisplayCenterY;
    }

    /**
     * 设置指纹显示的Y
     *
     * @param y 显示的Y
     */
    public void setCenterY(float y) {
        // Pairs with getFpDisplayCenterY, despite the shorter setter name.
        this.mFpDisplayCenterY = y;
    }

    /**
     * 返回屏幕背景色
     *
     * @return 屏幕背景色
     */
    public int getBackLightColor() {
        return mBackLightColor;
    }

    /**
     * 设置屏幕背景色
     *
     * @param indenterColor 屏幕背景色
     */
    public void setBackLightColor(int indenterColor) {
        // Despite the parameter name, this is the color the view uses to fill the whole
        // background.
        this.mBackLightColor = indenterColor;
    }

    /**
     * 返回高亮大小
     *
     * @return 高亮大小
     */
    public int getHighLightSize() {
        // Radius in pixels before the view applies the X scale.
        return mHighLightSize;
    }

    /**
     * 设置高亮大小
     *
     * @param highLightSize 高亮大小
     */
    public void setHighLightSize(int highLightSize) {
        this.mHighLightSize = highLightSize;
    }

    /**
     * 返回高亮颜色
     *
     * @return 返回高亮颜色
     */
    public int getHighLightColor() {
        return mHighLightColor;
    }

    /**
     * 设置高亮颜色
     *
     * @param color 高亮颜色
     */
    public void setHighLightColor(int color) {
        // Includes alpha, because the view applies it with Paint.setColor.
        this.mHighLightColor = color;
    }
}
