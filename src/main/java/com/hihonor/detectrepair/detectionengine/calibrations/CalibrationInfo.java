/*
 * Plain holder of one calibration item's name and its string extras; the name stays null until
 * setCalibrationName is called.
 */
package com.hihonor.detectrepair.detectionengine.calibrations;

import java.util.HashMap;
import java.util.Map;

/**
 * One calibration item offered before the field test: its name (cal_light_sensor,
 * cal_fingerprint, cal_camera_tof or cal_teton_screen) and the configuration extras its screen
 * reads.
 */
public class CalibrationInfo {
    private String mName;

    /**
     * A HashMap, so putting a key again replaces its old value, and a null key or value is
     * accepted.
     */
    private final Map<String, String> mExtras = new HashMap<>();

    public String getName() {
        return mName;
    }

    public void setCalibrationName(String name) {
        mName = name;
    }

    /**
     * Stores one configuration value of the item.
     *
     * @param key the key
     * @param value the value
     */
    public void putExtra(String key, String value) {
        mExtras.put(key, value);
    }

    /**
     * Reads one configuration value of the item.
     *
     * @param key the key
     * @return the value, or null when the item has none
     */
    public String getExtra(String key) {
        return mExtras.get(key);
    }
}
