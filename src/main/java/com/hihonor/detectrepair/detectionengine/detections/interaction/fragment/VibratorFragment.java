/*
 * Runs the vibrator test. initData gets the Vibrator service; when the device has no vibrator it
 * marks the test undetected and skips the base setup. startDetect starts a repeating pattern that
 * runs until stopDetect cancels it. saveDdtResultSaver maps the user's verdict in mCurrentResult
 * to a pass, a fail or fault advice, under vibrator_interaction when mDetectFlag is 1 and vibrator
 * otherwise.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.VibratorView;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;

/**
 * fragment of vibrator detect
 *
 */
public class VibratorFragment extends CommonStyleBaseFragment {
    private static final String TAG = "VibratorFragment";

    // vibrator no fault
    private static final int RESULT_NORMAL = 1;

    // vibrator not vibrated fault
    private static final int RESULT_NOT_VIBRATE = 2;

    // vibrator vibrated weakly fault
    private static final int RESULT_VIBRATION_WEAK = 3;

    // vibrator noise fault
    private static final int RESULT_VIBRATION_NOISE = 4;

    // vibrator always on fault
    private static final int RESULT_VIBRATION_ALWAYS_ON = 5;

    /**
     * An undetected result is saved as a fail (1) under "vibrator" in saveDdtResultSaver.
     */
    private static final int RESULT_UNDETECT = -1;

    // vibration pattern timings
    private static final int INT_VALUE_ONE_HUNDRED = 100;
    /**
     * Pattern durations in milliseconds for openVibrator.
     */
    private static final int INT_VALUE_TOW_THOUSAND = 2000;
    private static final int INT_VALUE_FIVE_HUNDRED = 500;

    private Vibrator mVibrator;

    @Override
    protected DetectView getDetectView() {
        if (DetectHelper.isQuickIntelligentDetection()) {
            setIsShowResult(false);
        }
        return new VibratorView(mContext);
    }

    @Override
    protected void initData() {
        setModule("vibrator");
        Object vibrateService = mContext.getSystemService(
            Context.VIBRATOR_SERVICE);
        if (vibrateService instanceof Vibrator) {
            mVibrator = (Vibrator) vibrateService;
        }
        // Returning here skips super.initData, so the base setup does not run on devices without a
        // vibrator.
        if (!isVibratorAccess()) {
            Log.i(TAG, "no vibrator and will finish");
            errorExit();
            return;
        }
        super.initData();

    }

    @Override
    protected void stopDetect() {
        closeVibrator();
    }

    private void closeVibrator() {
        Log.i(TAG, "close vibrator");
        if (mVibrator != null) {
            mVibrator.cancel();
        }
    }

    @Override
    protected void initDdtResultSaver() {
        // In side detection the item is first marked -1, and saveDdtResultSaver later overwrites
        // it.
        if (isSideDetect()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    "vibrator", -1);
        }
    }

    @Override
    protected void saveDdtResultSaver() {
        String moduleName;
        if (mDetectFlag == 1) {
            moduleName = "vibrator_interaction";
        } else {
            moduleName = "vibrator";
        }
        // The undetected case always writes to "vibrator", even when moduleName is
        // vibrator_interaction.
        if (mCurrentResult == RESULT_UNDETECT) {
            mFaultCode = "844001001";
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    "vibrator", 1, true);
        } else if (mCurrentResult == RESULT_NORMAL) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    moduleName, 0, true);

        } else if (mCurrentResult == RESULT_NOT_VIBRATE) {
            caseSaveResult(moduleName, "844001001",
                    "544001001", "HW_FAIL");
        } else if (mCurrentResult == RESULT_VIBRATION_ALWAYS_ON) {
            caseSaveResult(moduleName, "844001004",
                    "544001004", "VIB_ALWAYS_ON");
        } else if (mCurrentResult == RESULT_VIBRATION_NOISE) {
            caseSaveResult(moduleName, "844001003",
                    "544001003", "VIB_NOISE");
        } else if (mCurrentResult == RESULT_VIBRATION_WEAK) {
            caseSaveResult(moduleName, "844001002",
                    "544001002", "VIB_WEAK");
        } else {
            Log.i(TAG, "nothing be cased");
        }
        onDetectFinish();
    }

    /**
     * Stores a fail, the fault/advice code pair and a ModuleInfo status for one fault kind;
     * mFaultCode gets the same value for every kind.
     */
    private void caseSaveResult(String moduleName, String faultCode,
                                String fielIdAdvise, String moduleInof) {
        mFaultCode = "844001001";
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                moduleName, 1, true);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(moduleName,
                faultCode, fielIdAdvise, 1);
        ModuleInfo
                .save(new ModuleInfo(null, moduleName, moduleInof));
    }

    @Override
    protected void startDetect() {
        openVibrator();
    }

    private boolean isVibratorAccess() {
        return mVibrator != null && mVibrator.hasVibrator();
    }

    private void openVibrator() {
        if (!isVibratorAccess()) {
            return;
        }
        // Android patterns alternate off and on starting with off: 100 ms off, 2000 ms on, 500 ms
        // off, 0 ms on. Repeat index 0 restarts the 2600 ms cycle until cancel() in closeVibrator.
        long[] pattern = {INT_VALUE_ONE_HUNDRED, INT_VALUE_TOW_THOUSAND, INT_VALUE_FIVE_HUNDRED, 0};
        mVibrator.vibrate(pattern, 0);
    }

    /**
     * Marks the test undetected. Outside quick intelligent detection it also finishes the host
     * activity if it is still alive.
     */
    private void errorExit() {
        setState(-1);
        if (!DetectHelper.isQuickIntelligentDetection()) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }
    }
}
