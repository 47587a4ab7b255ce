/*
 * Holds one product entry from a multi-camera configuration: the product names it applies to and
 * the rear and front camera lists, each item a name and mask id, as filled by
 * MultipleCameraBeanParser.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.camera;

import java.util.List;

/**
 * Configfile MultipleCameraBean
 *
 */
public class MultipleCameraBean {
    /**
     * Stays null when the entry has no product key.
     */
    private List<String> mProductList;
    private List<MaskCameraBean> mRearCameraList;
    private List<MaskCameraBean> mFrontCameraList;

    public List<String> getProductList() {
        return mProductList;
    }

    public void setProductList(List<String> paramProductList) {
        mProductList = paramProductList;
    }

    public List<MaskCameraBean> getRearCameraList() {
        return mRearCameraList;
    }

    public void setRearCameraList(List<MaskCameraBean> paramCameraList) {
        mRearCameraList = paramCameraList;
    }

    public List<MaskCameraBean> getFrontCameraList() {
        return mFrontCameraList;
    }

    public void setFrontCameraList(List<MaskCameraBean> mFrontCameraList) {
        this.mFrontCameraList = mFrontCameraList;
    }
}
