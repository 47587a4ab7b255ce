/*
 * Plain holder for one hardware component type in an hourly ranking: its type name, a description
 * and an energy value, each set and read through accessors with no checks.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

/**
 * 每小时硬件功能类型耗电统计详情
 *
 */
public class HourlyTopComponentInfo {
    private String mComponentType;

    private String mDesc;

    private int mEnergy;

    public String getComponentType() {
        return mComponentType;
    }

    public void setComponentType(String componentType) {
        this.mComponentType = componentType;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        this.mDesc = desc;
    }

    public int getEnergy() {
        return mEnergy;
    }

    public void setEnergy(int energy) {
        this.mEnergy = energy;
    }
}
