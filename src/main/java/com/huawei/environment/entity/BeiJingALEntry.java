/*
 * Plain mutable holder with no checks: the type code is 0 and the LCD string is null until their
 * setters run.
 */
package com.huawei.environment.entity;

/**
 * Product of a light sensor whose calibration chooses its configuration by the product type code
 * and the panel (LCD) model.
 */
public class BeiJingALEntry {
    /**
     * Set only through setProType; nothing here checks it against the ProductType ids.
     */
    private int mProType;
    private String mLcdTypeStr;

    public int getProType() {
        return mProType;
    }

    public void setProType(int proType) {
        mProType = proType;
    }

    public String getLcdTypeStr() {
        return mLcdTypeStr;
    }

    public void setLcdTypeStr(String lcdTypeStr) {
        mLcdTypeStr = lcdTypeStr;
    }
}
