package com.hihonor.hwdetectrepair.smartnotify.push;

/*
 * 断开连接回调，上传完成断开连接
 */
public interface NotifyPushCallback {
    /**
     * 上传完成
     */
    void onUploadComplete();
}
