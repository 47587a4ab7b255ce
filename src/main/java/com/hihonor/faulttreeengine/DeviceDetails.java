/*
 * Immutable device description built through the nested Builder. FaultTreeEngine reads cpu name,
 * ram size, resolution and battery capacity only when the tree's common part has threshold lists.
 * It passes all four as strings, with the battery turned into its decimal text.
 */
package com.hihonor.faulttreeengine;

/**
 * The device a fault tree is run for. Product and platform select the rules that apply; cpu
 * name, ram size, resolution and battery capacity pick the performance thresholds.
 */
public class DeviceDetails {
    private final String mProduct;

    private final String mPlatform;

    /**
     * Null when not set; cpu, ram and resolution are kept as text because the threshold lookup
     * takes strings.
     */
    private final String mCpuName;

    private final String mRamSize;

    private final String mResolution;

    /**
     * Stays 0 if never set, which the engine passes on as "0".
     */
    private final int mBatteryCapacity;

    private final String mDeviceType;

    /**
     * Copies the builder's fields once; the built object has no setters.
     */
    private DeviceDetails(Builder builder) {
        mProduct = builder.mProduct;
        mPlatform = builder.mPlatform;
        mCpuName = builder.mCpuName;
        mRamSize = builder.mRamSize;
        mResolution = builder.mResolution;
        mBatteryCapacity = builder.mBatteryCapacity;
        mDeviceType = builder.mDeviceType;
    }

    public String getProduct() {
        return mProduct;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public String getCpuName() {
        return mCpuName;
    }

    public String getRamSize() {
        return mRamSize;
    }

    public String getResolution() {
        return mResolution;
    }

    public int getBatteryCapacity() {
        return mBatteryCapacity;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    /**
     * Builds DeviceDetails; product and platform are required, the rest optional.
     */
    public static class Builder {
        /**
         * Product and platform are final in the builder too, so they can only come from its
         * constructor.
         */
        private final String mProduct;

        private final String mPlatform;

        private String mCpuName;

        private String mRamSize;

        private String mResolution;

        private int mBatteryCapacity;

        private String mDeviceType;

        /**
         * Builder
         *
         * @param product product name
         * @param platform chip platform
         */
        public Builder(String product, String platform) {
            mProduct = product;
            mPlatform = platform;
        }

        public Builder setCpuName(String cpuName) {
            mCpuName = cpuName;
            return this;
        }

        public Builder setRamSize(String ramSize) {
            mRamSize = ramSize;
            return this;
        }

        public Builder setResolution(String resolution) {
            mResolution = resolution;
            return this;
        }

        public Builder setBatteryCapacity(int batteryCapacity) {
            mBatteryCapacity = batteryCapacity;
            return this;
        }

        public Builder setDeviceType(String deviceType) {
            mDeviceType = deviceType;
            return this;
        }

        /**
         * Each call returns a new instance, so one builder can be reused.
         */
        public DeviceDetails build() {
            return new DeviceDetails(this);
        }
    }
}
