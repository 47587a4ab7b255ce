package com.hihonor.detectrepair.detectionengine.listener;

import android.hardware.camera2.CaptureRequest;

/**
 * description 操作二次进入相机接口
 *
 *
 */
public interface CameraStateListener {
    /**
     * description 操作二次Camera相机OnConfigured回回调
     */
    void cameraSessionOnConfigured(CaptureRequest.Builder mRequestBuilder, boolean isMaxImage);

    /**
     * description camera 失败
     */
    void cameraPreviewFail();

    /**
     * description 相机预览成功
     */
    void cameraPreviewSucc();

    /**
     * description 退出相机
     */
    void cameraPreviewDisconnected();

}
