/*
 * Holds per-call options for HidlUtil.callHidlMethod: whether the service lookup retries, and two
 * optional parcel callbacks, one that fills the request before the transact and one that reads the
 * reply after it.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

/**
 * 用于调用hidl服务时的一些传递参数
 */
public class HidlCallArgs {
    /**
     * Passed as the third argument of HwBinder.getService and defaults to true.
     */
    private boolean mIsRetry = true;
    private HidlUtil.ParcelAction<Object> mRequestAction;
    private HidlUtil.ParcelAction<Object> mReplyAction;

    public boolean isNeedRetry() {
        return mIsRetry;
    }

    public void setIsRetry(boolean pIsRetry) {
        this.mIsRetry = pIsRetry;
    }

    public HidlUtil.ParcelAction<Object> getRequestAction() {
        return mRequestAction;
    }

    public void setRequestAction(HidlUtil.ParcelAction<Object> pRequestAction) {
        this.mRequestAction = pRequestAction;
    }

    public HidlUtil.ParcelAction<Object> getReplyAction() {
        return mReplyAction;
    }

    public void setReplyAction(HidlUtil.ParcelAction<Object> pReplyAction) {
        this.mReplyAction = pReplyAction;
    }
}
