/*
 * Immutable width and height pair, fixed when constructed and only read afterwards.
 */
package com.hihonor.detectrepair.detectionengine.calibrations.fragment.camera;

/**
 * Width and height of a depth image a TOF camera offers.
 */
public class CameraPreviewSize {
    private final int mWidth;
    private final int mHeight;

    public CameraPreviewSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
