/*
 * Tests the accelerometer by checking that a single reading's vector length is close to Earth
 * gravity. checkSensor computes the magnitude, chooses VALUE_SUCC or VALUE_FAIL, and stores the
 * rounded values in shared preferences and in mSensorValues. It then reports through saveStatus
 * and the listener. setTestResult records a timeout whatever its argument. saveStatus routes each
 * SensorStatus to a save method that writes the result, fault and advice ids and, unless
 * mDetectFlag is 1, a ModuleInfo entry; saveValueSucc reads what checkSensor left in
 * mSensorValues, so checkSensor must run first.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.sensor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.hihonor.detectrepair.detectionengine.listener.SensorDetectionListenerInterface;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;

/**
 * gravity_sensor needed to test
 */
public class GravityDetection extends SensorDetection {
    /**
     * The accepted magnitude is BASE_VALUE ± RANGE, that is 4.8 to 14.8.
     */
    private static final double RANGE = 5;
    private static final double BASE_VALUE = 9.8;
    private static final String TAG = "GravityDetection";
    private static final String SYMBOL_SLASH = "/";
    /**
     * Scale used to round values to two decimals.
     */
    private static final int NUM_HUNDRED = 100;
    /**
     * Formatted readings, one slot per LcdBgItemEnum index; only the GRAVITY slot is written here.
     */
    private String[] mSensorValues = new String[LcdBgItemEnum.values().length];
    private SensorStatus mGravityStatus = SensorStatus.NOT_FOUND;
    private String mModule = "gravity_sensor";

    public GravityDetection(Context context, int detectFlag) {
        super(context, detectFlag);
    }

    @Override
    protected boolean checkAccessibility(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
    }

    @Override
    protected void checkSensor(SensorEvent event, final SensorDetectionListenerInterface listener) {
        if (listener == null) {
            return;
        }
        // A missing event is treated as a failed value and completes with 1.
        if (event == null) {
            Log.i(TAG, "checkSensor event error");
            mGravityStatus = SensorStatus.VALUE_FAIL;
            saveStatus(mModule, LcdBgItemEnum.GRAVITY, mGravityStatus);
            listener.onDetectionComplete(1);
            return;
        }
        double x = event.values[SensorManager.DATA_X];
        double y = event.values[SensorManager.DATA_Y];
        double z = event.values[SensorManager.DATA_Z];
        boolean fail = false;
        double sqrt = Math.sqrt(x * x + y * y + z * z);
        // Each axis is rounded to two decimals; for example x = 0.126 gives Math.round(12.6) = 13,
        // shown as 0.13.
        mSensorValues[LcdBgItemEnum.GRAVITY.getItemIndex()] = "(" + Math.round(x * NUM_HUNDRED)
                / (NUM_HUNDRED * 1.0f) + "," + ((float) Math.round(y * NUM_HUNDRED))
                / (NUM_HUNDRED * 1.0f) + "," + Math.round(z * NUM_HUNDRED) / (NUM_HUNDRED * 1.0f)
                + ")";
        if (x == 0 && y == 0 && z == 0) {
            fail = true;
        } else {
            // Example: (0, 0, 9.81) has magnitude 9.81 and passes, while (0, 0, 20) has magnitude
            // 20 and fails.
            if (sqrt > BASE_VALUE + RANGE || sqrt < BASE_VALUE - RANGE) {
                fail = true;
            }
        }
        if (fail) {
            mGravityStatus = SensorStatus.VALUE_FAIL;
        } else {
            mGravityStatus = SensorStatus.VALUE_SUCC;
        }
        // Saved as x/y/z/magnitude under the key gravity_sensor in the ddt_extra_string
        // preferences, for a pass and a fail alike.
        Utils.setPreferenceStringValue(BaseApplication.getAppContext(), "ddt_extra_string",
                "gravity_sensor",
                Math.round(x * NUM_HUNDRED) / (NUM_HUNDRED * 1.0f) + SYMBOL_SLASH
                        + Math.round(y * NUM_HUNDRED) / (NUM_HUNDRED * 1.0f) + SYMBOL_SLASH
                        + Math.round(z * NUM_HUNDRED) / (NUM_HUNDRED * 1.0f) + SYMBOL_SLASH
                        + Math.round(sqrt * NUM_HUNDRED) / (NUM_HUNDRED * 1.0f));
        Log.i(TAG, "gravity overtime occured");
        saveStatus(mModule, LcdBgItemEnum.GRAVITY, mGravityStatus);
        // The listener gets 1 for a failed reading and 0 for a pass.
        listener.onDetectionComplete(fail ? 1 : 0);
    }

    @Override
    protected void setTestResult(int result) {
        // The result argument is ignored; this path always records VALUE_TIMEOUT.
        Log.i(TAG, "gravity overtime occured");
        mGravityStatus = SensorStatus.VALUE_TIMEOUT;
        saveStatus(mModule, LcdBgItemEnum.GRAVITY, mGravityStatus);
    }

    private void saveStatus(String module, LcdBgItemEnum item, SensorStatus status) {
        // OPEN_SUCC has no case here and writes nothing.
        switch (status) {
            case NOT_FOUND:
                saveNotFound(module);
                break;
            case REG_FAIL:
                saveRegFail(module);
                break;
            case OPEN_FAIL:
                saveOpenFail(module);
                break;
            case VALUE_FAIL:
                saveValueFail(module);
                break;
            case VALUE_SUCC:
                saveValueSucc(module, item);
                break;
            case VALUE_TIMEOUT:
                saveValueTimeout(module);
                break;
            default:
                break;
        }
    }

    /**
     * Not found is written as result -1 with fault level 3; the other failures below use result 1
     * and level 1.
     */
    private void saveNotFound(String module) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module,
                -1);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(module,
                "845001005",
                "545001005", 3);
        // With mDetectFlag equal to 1, no ModuleInfo entry is saved and only the result saver is
        // updated; the same rule holds in each save method.
        if (mDetectFlag != 1) {
            ModuleInfo.save(new ModuleInfo(null, module, "NOT_EXISTS"));
        }
    }

    /**
     * A registration failure records the result and the module detail but adds no fault/advice
     * pair.
     */
    private void saveRegFail(String module) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module,
                1);
        if (mDetectFlag != 1) {
            ModuleInfo.save(new ModuleInfo(null, module, "REG_FAIL"));
        }
    }

    private void saveOpenFail(String module) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module,
                1);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(module,
                "845001001", "545001001",
                1);
        if (mDetectFlag != 1) {
            ModuleInfo.save(new ModuleInfo(null, module, "OPEN_FAIL"));
        }
    }

    private void saveValueFail(String module) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module,
                1);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(module,
                "845001002", "545001002",
                1);
        if (mDetectFlag != 1) {
            ModuleInfo.save(new ModuleInfo(null, module, "OUT_OF_RANGE"));
        }
    }

    private void saveValueTimeout(String module) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module,
                1);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(module,
                "845001003",
                "545001003",
                1);
        if (mDetectFlag != 1) {
            ModuleInfo.save(new ModuleInfo(null, module, "TIME_OUT"));
        }
    }

    /**
     * A pass stores result 0, a fault id with level 0, and the formatted values under "[Values]:".
     */
    private void saveValueSucc(String module, LcdBgItemEnum item) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module,
                0);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId(module,
                "845001004",
                0);

        ModuleInfo moduleInfo = new ModuleInfo(null, module, "INFO");
        // Reads the string checkSensor stored; if checkSensor has not run, this slot is still
        // null.
        moduleInfo.addUniqInfo("[Values]:", mSensorValues[item.getItemIndex()]);
        if (mDetectFlag != 1) {
            ModuleInfo.save(moduleInfo);
        }
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_ACCELEROMETER;
    }

    private enum SensorStatus {
        NOT_FOUND, OPEN_FAIL, OPEN_SUCC, REG_FAIL, VALUE_FAIL, VALUE_TIMEOUT, VALUE_SUCC
    }

    /**
     * Each constant's itemIndex selects its slot in mSensorValues, whose length is the number of
     * constants.
     */
    private enum LcdBgItemEnum {
        GRAVITY(0), HALL(1);
        private final int itemIndex;

        LcdBgItemEnum(int itemIndex) {
            this.itemIndex = itemIndex;
        }

        public int getItemIndex() {
            return itemIndex;
        }
    }
}
