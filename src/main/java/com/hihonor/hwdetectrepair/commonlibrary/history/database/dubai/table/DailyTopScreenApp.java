/*
 * Mutable holder for one app entry: package name, screen-on speed, date-hour string, energy and a
 * percent kept as a String. Each setter stores its argument as given, and fields never set read as
 * null or 0.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.database.dubai.table;

/**
 * DailyTopScreenApp
 */
public class DailyTopScreenApp {
    private String mPackageName;
    private int mScreenOnSpeed;
    private String mDateHour;
    private int mEnergy;
    /**
     * Kept as text, so any formatting or parsing of the percent is left to whoever sets and reads
     * it.
     */
    private String mPercent;

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public int getScreenOnSpeed() {
        return mScreenOnSpeed;
    }

    public void setScreenOnSpeed(int screenOnSpeed) {
        mScreenOnSpeed = screenOnSpeed;
    }

    public String getDateHour() {
        return mDateHour;
    }

    public void setDateHour(String dateHour) {
        mDateHour = dateHour;
    }

    public int getEnergy() {
        return mEnergy;
    }

    public void setEnergy(int energy) {
        mEnergy = energy;
    }

    public String getPercent() {
        return mPercent;
    }

    public void setPercent(String percent) {
        mPercent = percent;
    }
}
