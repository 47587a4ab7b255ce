package com.hihonor.detectrepair.detectionengine.utils;

/**
 * HidlCallArgs class
 *
 */
public class HidlCallArgs {
    /**
     * Request Action
     */
    private HidlUtil.ParcelAction<Object> mRequestAction;

    /**
     * Reply Action
     */
    private HidlUtil.ParcelAction<Object> mReplyAction;

    /**
     * whether retry
     */
    private boolean mIsRetry = true;

    /**
     * 结果是否需要重新获取
     *
     * @return true:重试
     */
    public boolean isNeedRetry() {
        // Retry is enabled by default until it is explicitly turned off.
        return mIsRetry;
    }

    /**
     * 设置结果是否需要重新获取
     *
     * @param isRetry 是否需要重新获取
     */
    public void setIsRetry(boolean isRetry) {
        this.mIsRetry = isRetry;
    }

    /**
     * 获取Request Action
     *
     * @return HidlUtil.ParcelAction<Object>
     */
    public HidlUtil.ParcelAction<Object> getRequestAction() {
        // The request and reply actions are initially null; callers must set them before use or
        // handle null.
        return mRequestAction;
    }

    /**
     * 设置Request Action
     *
     * @param parcelAction HidlUtil.ParcelAction
     */
    public void setRequestAction(HidlUtil.ParcelAction<Object> parcelAction) {
        this.mRequestAction = parcelAction;
    }

    /**
     * 获取Reply Action
     *
     * @return HidlUtil.ParcelAction
     */
    public HidlUtil.ParcelAction<Object> getReplyAction() {
        return mReplyAction;
    }

    /**
     * 设置Reply Action
     *
     * @param parcelAction HidlUtil.ParcelAction
     */
    public void setReplyAction(HidlUtil.ParcelAction<Object> parcelAction) {
        this.mReplyAction = parcelAction;
    }
}
