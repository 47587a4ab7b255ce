/*
 * Holds one drop record: height, pitch, roll, yaw, material code and occurrence time string, each
 * with a getter and setter. LcdDropDetection fills it from a monitoring event, filters and sorts
 * beans on height and material, copies the fields into fault parameters, and logs them through
 * toString.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.lcd;

/**
 * JSON parse Bean.
 *
 */
public class LcdDropBean {
    /**
     * LcdDropDetection appends cm to this value when it builds fault parameters.
     */
    private int mHeight;

    private int mPitch;

    private int mRoll;

    private int mYaw;

    /**
     * Compared for exact equality against the tree's material threshold.
     */
    private int mMaterial;

    /**
     * Kept as the event's raw time string; nothing here parses it.
     */
    private String mHappenTime;

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public int getPitch() {
        return mPitch;
    }

    public void setPitch(int pitch) {
        mPitch = pitch;
    }

    public int getRoll() {
        return mRoll;
    }

    public void setRoll(int roll) {
        mRoll = roll;
    }

    public int getYaw() {
        return mYaw;
    }

    public void setYaw(int yaw) {
        mYaw = yaw;
    }

    public int getMaterial() {
        return mMaterial;
    }

    public void setMaterial(int material) {
        mMaterial = material;
    }

    public String getHappenTime() {
        return mHappenTime;
    }

    public void setHappenTime(String happenTime) {
        mHappenTime = happenTime;
    }

    @Override
    public String toString() {
        return "LcdDropBean{" +
            "mHeight=" + mHeight +
            ", mPitch=" + mPitch +
            ", mRoll=" + mRoll +
            ", mYaw=" + mYaw +
            ", mMaterial=" + mMaterial +
            ", mHappenTime='" + mHappenTime + "}";
    }
}
