/*
 * Moves the fingerprint calibration outcome into the field test results. It reads the fault,
 * advice and result extras saved under cal_fingerprint. When a fault text exists, it adds them to
 * the finger_print module of the field detection saver with a pass or error level.
 */
package com.hihonor.detectrepair.detectionengine.calibrations;

import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

/**
 * Adds the outcome of the calibrations run before the field test to the field test's results.
 * The light sensor, TOF and screen calibrations are read back by their own detections; the
 * fingerprint calibration has no detection of its own, so its fault and advice are added to the
 * fingerprint module here.
 */
public final class CalibrationAllResultSave {
    private static final String TAG = "CalibrationAllResultSave";
    private static final String CAL_FINGERPRINT = "cal_fingerprint";
    private static final String FINGERPRINT_MODULE = "finger_print";
    private static final String CALIBRATION_SUCCESS = "0";
    private static final int FIELD_DETECTION_TYPE = 2;

    private CalibrationAllResultSave() {
    }

    /**
     * Copies the saved calibration results into the field test's result saver; calibrations that
     * did not run add nothing.
     */
    public static void addCalibrationResult() {
        CalibrationResultSaver calibrationResultSaver = CalibrationResultSaver.getInstance();
        String fault = calibrationResultSaver.getExtra(CAL_FINGERPRINT, "cal_fingerprint_fault");
        // With no fault text nothing is added, even if a result value was stored.
        if (TextUtils.isEmpty(fault)) {
            return;
        }
        String advice = calibrationResultSaver.getExtra(CAL_FINGERPRINT, "cal_fingerprint_advice");
        String result = calibrationResultSaver.getExtra(CAL_FINGERPRINT, "cal_fingerprint_result");
        Log.i(TAG, "fingerprint calibration result:" + result + ", fault:" + fault);
        // Only a result of exactly "0" is a pass; a null result or any other value, for example
        // "1", gives LVL_ERR.
        int level = TextUtils.equals(result, CALIBRATION_SUCCESS) ? DetectResultSaver.LVL_PASS
                : DetectResultSaver.LVL_ERR;
        DetectResultSaverFactory.getDetectResultSaver(FIELD_DETECTION_TYPE)
                .addFaultAdvice(FINGERPRINT_MODULE, fault, advice, level);
    }
}
