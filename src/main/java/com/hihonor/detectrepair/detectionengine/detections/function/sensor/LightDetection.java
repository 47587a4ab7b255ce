/*
 * Checks the ambient light sensor on up to three readings. It passes as soon as one reading lies
 * within 0 to 30000, and fails on the third reading if all three are out of range. Each judgement
 * is stored in the detect result saver and signalled through the listener that SensorDetection
 * supplies. The check body runs under mLock, so the attempt counter and mResult are updated by one
 * event at a time.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.hihonor.detectrepair.detectionengine.listener.SensorDetectionListenerInterface;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SensorUtils;

public class LightDetection extends SensorDetection {
    private static final String TAG = "LightDetection";

    private static final float MIN_VALUE_ENVIROMENT_LIGHT = 0.0f;

    /**
     * Inclusive bounds: a reading of exactly 30000 passes, and 30000.1 fails.
     */
    private static final float MAX_VALUE_ENVIROMENT_LIGHT = 30000.0f;

    private static final int MAX_TEST_TIMES = 3;

    private final Object mLock = new Object();

    private int mEnvironmentLightSensorTestTimes = 0;

    /**
     * Hides the base class field of the same name. The value that startCheck returns is set in the
     * base class by the completion callback, not in this field.
     */
    private int mResult = -1;

    public LightDetection(Context context, int flag) {
        super(context, flag);
    }

    @Override
    protected boolean checkAccessibility(Context mContext) {
        if (null == mContext) {
            return false;
        }
        return SensorUtils.isSupportLightSensor();
    }

    @Override
    protected void checkSensor(SensorEvent event,
        SensorDetectionListenerInterface listenerInterface) {
        if (listenerInterface == null) {
            return;
        }

        synchronized (mLock) {
            if (event == null) {
                Log.i(TAG, "checkSensor event error");
                // A null event records a failure but does not signal completion, so the wait in
                // SensorDetection still ends by timeout.
                mResult = 1;
                setTestResult(mResult);
                return;
            }
            // Reset to -1 so that events after the third are reported as -1.
            mResult = -1;
            if (mEnvironmentLightSensorTestTimes < MAX_TEST_TIMES) {
                mResult = 0;
                // Example: readings 40000, 50000 and then 120 give silent failures at counts 0 and
                // 1 and a pass reported at count 2. Three out-of-range readings report 1 on the
                // third.
                if (event.values[0] > MAX_VALUE_ENVIROMENT_LIGHT
                    || event.values[0] < MIN_VALUE_ENVIROMENT_LIGHT) {
                    mResult = 1;
                }
                // report on success or on the last allowed attempt
                if (mResult == 0 || mEnvironmentLightSensorTestTimes == MAX_TEST_TIMES - 1) {
                    setTestResult(mResult);
                    listenerInterface.onDetectionComplete(mResult);
                }
                mEnvironmentLightSensorTestTimes++;
            } else {
                // Reached only by events that arrive after the third but before the listener is
                // removed.
                setTestResult(mResult);
                listenerInterface.onDetectionComplete(mResult);
            }
        }
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_LIGHT;
    }

    @Override
    protected void setTestResult(int result) {
        // Each known result updates the item before adding its fault entry; any other value
        // changes nothing.
        switch (result) {
            case 0:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("light_sensor", 0);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultId("light_sensor", "845005001", 0);
                break;
            case 1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                    updateResultOfTestItem("light_sensor", 1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice("light_sensor", "845005002",
                            "545005002", 1);
                break;
            case -1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("light_sensor", -1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice("light_sensor", "845005003",
                            "545005003", 3);
                break;
            default:
                break;
        }
    }
}
