package com.hihonor.hwdetectrepair.commonlibrary.history.database.jank;

import java.util.Objects;

/**
 * cpu info, ram size and resolution of device
 *
 */
public class DeviceInfo {
    /**
     * Multiplier used when computing the hash code.
     */
    private static final int RAM_SIZE_RATE = 31;

    private String mCpuInfo;
    private int mRamSize;
    private int mResolution;

    /**
     * All three fields feed equals and hashCode, so a DeviceInfo used as a map key must not be
     * changed through the package-private setters while stored.
     */
    DeviceInfo(String cpuInfo, int ramSize, int resolution) {
        setKeyCpuRamResolution(cpuInfo, ramSize, resolution);
    }

    /**
     * Get the cpu info
     *
     * @return String cpu info of the device
     */
    public String getCpuInfo() {
        return mCpuInfo;
    }

    void setCpuInfo(String mCpuInfo) {
        this.mCpuInfo = mCpuInfo;
    }

    /**
     * Get the ram size
     *
     * @return int ram size of the device
     */
    public int getRamSize() {
        return mRamSize;
    }

    /**
     * Any non-positive size is stored as 0, so -5 and 0 give equal keys with equal hash codes.
     */
    private void setRamSize(int ramSize) {
        if (ramSize <= 0) {
            this.mRamSize = 0;
        } else {
            this.mRamSize = ramSize;
        }
    }

    /**
     * Get the resolution
     *
     * @return int resolution of the device
     */
    public int getResolution() {
        return mResolution;
    }

    void setResolution(int resolution) {
        this.mResolution = resolution;
    }

    /**
     * set key cpu, ram, resolution
     *
     * @param cpuInfo    String
     * @param ramSize    int
     * @param resolution int
     */
    private void setKeyCpuRamResolution(String cpuInfo, int ramSize, int resolution) {
        setCpuInfo(cpuInfo);
        setRamSize(ramSize);
        setResolution(resolution);
    }

    @Override
    public boolean equals(Object obj) {
        // The null check is redundant with instanceof but keeps a null argument from reaching the
        // cast.
        if (obj == null || !(obj instanceof DeviceInfo)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        DeviceInfo keyTmp = (DeviceInfo) obj;
        return Objects.equals(keyTmp.mCpuInfo, mCpuInfo)
                && keyTmp.mRamSize == mRamSize
                && keyTmp.mResolution == mResolution;
    }

    @Override
    public int hashCode() {
        // Without cpu info only ram and resolution count, e.g. ram 4, resolution 1080 gives 31*4 +
        // 31*1080 = 33604; swapping the two values gives the same hash, which equals still tells
        // apart.
        if (mCpuInfo == null) {
            return RAM_SIZE_RATE * mRamSize
                    + RAM_SIZE_RATE * mResolution;
        }
        // Integer overflow here simply wraps, which is harmless for a hash.
        return mCpuInfo.hashCode() * RAM_SIZE_RATE
                + RAM_SIZE_RATE * mRamSize
                + RAM_SIZE_RATE * mResolution;
    }

}
