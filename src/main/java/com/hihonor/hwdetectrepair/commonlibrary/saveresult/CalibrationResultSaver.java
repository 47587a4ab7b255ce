package com.hihonor.hwdetectrepair.commonlibrary.saveresult;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * save result utils
 */
public class CalibrationResultSaver {
    private static final String TAG = "CalibrationResultSaver";
    /**
     * Maps each module to its own key/value store. Access is not synchronized, unlike getInstance.
     */
    private Map<String, CalibrationResult> mCalibrationResultMap = new HashMap<>(10);
    private static CalibrationResultSaver sCalibrationResultSaver;

    private CalibrationResultSaver() {
    }

    /**
     * get CalibrationResultSaver instance
     *
     * @return calibration saver
     */
    public synchronized static CalibrationResultSaver getInstance() {
        if (sCalibrationResultSaver == null) {
            sCalibrationResultSaver = new CalibrationResultSaver();
        }
        return sCalibrationResultSaver;
    }

    /**
     * save result
     *
     * @param module the index
     * @param key    the result key
     * @param value  the result value
     */
    public void addExtra(String module, String key, String value) {
        CalibrationResult calibrationResult;
        // The first value saved for a module creates that module's store, and later values reuse
        // it.
        if (mCalibrationResultMap.containsKey(module)) {
            calibrationResult = mCalibrationResultMap.get(module);
        } else {
            calibrationResult = new CalibrationResult();
            mCalibrationResultMap.put(module, calibrationResult);
        }
        calibrationResult.addExtra(key, value);
    }

    /**
     * get result
     *
     * @param module the index
     * @param key    the result key
     * @return the result value
     */
    public String getExtra(String module, String key) {
        // An unknown module returns "", but a known module with an unknown key returns null from
        // the inner map, so callers may see either value.
        if (!mCalibrationResultMap.containsKey(module)) {
            Log.e(TAG, "not contains module: " + module);
            return "";
        }

        CalibrationResult calibrationResult = mCalibrationResultMap.get(module);
        return calibrationResult.getExtra(key);
    }

    /**
     * reset calibration result saver
     */
    public static void resetResultSaver() {
        // Clears the stored results and drops the instance, so the next getInstance builds an
        // empty one. A reference obtained earlier stays usable but now points at the cleared map.
        if (sCalibrationResultSaver != null) {
            sCalibrationResultSaver.mCalibrationResultMap.clear();
            sCalibrationResultSaver = null;
        }
    }

    /**
     * relative change result
     */
    static class CalibrationResult {
        /**
         * Insertion order is kept; putting an existing key again replaces its value but keeps its
         * original position.
         */
        private LinkedHashMap<String, String> mExtraMap = new LinkedHashMap<>(10);

        /**
         * save result
         *
         * @param key   the result key
         * @param value the result value
         */
        public void addExtra(String key, String value) {
            mExtraMap.put(key, value);
        }

        /**
         * get result
         *
         * @param key the result key
         * @return the result value
         */
        public String getExtra(String key) {
            return mExtraMap.get(key);
        }
    }
}
