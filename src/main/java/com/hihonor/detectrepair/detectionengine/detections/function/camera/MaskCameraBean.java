/*
 * Holds a camera's name and mask id as plain mutable fields with no checks, so either value stays
 * null until its setter is called.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.camera;

/**
 * One camera of a multiple-camera config: its name and the mask id that marks it.
 */
public class MaskCameraBean {
    private String mName;
    private String mMaskId;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getMaskId() {
        return mMaskId;
    }

    public void setMaskId(String maskId) {
        mMaskId = maskId;
    }
}
