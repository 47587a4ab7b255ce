/*
 * Plain holder for one screen-on app: its package name, total screen energy, a map from component
 * name to energy, and a list of per-component entries. Setters replace whole fields, and getters
 * hand back the stored objects.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 亮屏应用的总功耗以及其对应的硬件类型耗电统计详情
 *
 */
public class HourlyTopScreenApp {
    /**
     * Both collections start empty with capacity 0, so the getters of a fresh object return empty
     * collections rather than null.
     */
    private static final int DEFAULT_SIZE = 0;

    private String mPackageName;

    private int mTotalScreenEnergy;

    // <模块，耗电量>
    private Map<String, Integer> mComponentEnergys = new HashMap<>(DEFAULT_SIZE);

    private List<HourlyTopComponentInfo> mHourlyTopComponentInfos = new ArrayList<>(DEFAULT_SIZE);

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public int getTotalScreenEnergy() {
        return mTotalScreenEnergy;
    }

    public void setTotalScreenEnergy(int totalScreenEnergy) {
        this.mTotalScreenEnergy = totalScreenEnergy;
    }

    public Map<String, Integer> getComponentEnergys() {
        return mComponentEnergys;
    }

    /**
     * Stores the caller's map itself, and getComponentEnergys returns that same reference, so
     * changes made through either are shared.
     */
    public void setComponentEnergys(Map<String, Integer> componentEnergys) {
        this.mComponentEnergys = componentEnergys;
    }

    public List<HourlyTopComponentInfo> getHourlyTopComponentInfos() {
        return mHourlyTopComponentInfos;
    }

    /**
     * Like the map setter, this keeps the caller's list object rather than copying its entries.
     */
    public void setHourlyTopComponentInfos(List<HourlyTopComponentInfo> hourlyTopComponentInfos) {
        this.mHourlyTopComponentInfos = hourlyTopComponentInfos;
    }
}
