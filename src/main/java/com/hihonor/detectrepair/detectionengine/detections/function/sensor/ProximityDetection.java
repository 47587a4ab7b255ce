/*
 * Checks the proximity sensor over at most ten events. An event whose first two values are not
 * both zero passes at once, while ten events with both values zero fail. Events with fewer than
 * two values, or arriving after the tenth, give -1, and a null event fails at once. Each judgement
 * goes to the detect result saver and is signalled through the listener from SensorDetection.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.hihonor.detectrepair.detectionengine.listener.SensorDetectionListenerInterface;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.SensorUtils;

public class ProximityDetection extends SensorDetection {
    private static final String TAG = "ProximityDetection";

    /**
     * The counter is incremented before judging, so the tenth event is the one where the count
     * equals this value.
     */
    private static final int PROXIMITY_DETECTION_MAX_NUM = 10;

    private int mProximityDetectionTimes = 0;

    public ProximityDetection(Context context, int flag) {
        super(context, flag);
    }

    @Override
    protected boolean checkAccessibility(Context mContext) {
        if (null == mContext) {
            return false;
        }
        return SensorUtils.isSupportProximitySensor();
    }

    @Override
    protected void checkSensor(SensorEvent event,
        SensorDetectionListenerInterface listenerInterface) {
        if (listenerInterface == null) {
            return;
        }

        if (event == null) {
            Log.i(TAG, "checkSensor event error");
            // Unlike in LightDetection, a null event records and signals the failure at once.
            setTestResult(1);
            listenerInterface.onDetectionComplete(1);
            return;
        }

        if (mProximityDetectionTimes < PROXIMITY_DETECTION_MAX_NUM) {
            mProximityDetectionTimes++;
            // Two values are needed because indexes 0 and 1 are both read below.
            if (event.values.length > 1) {
                Log.e(TAG, "event sucesse");
                int result;
                // Example: values (0.0, 0.0) fail this event, while (5.0, 0.0) or (0.0, 1.0) pass
                // it.
                if (event.values[0] == 0 && event.values[1] == 0) {
                    Log.e(TAG, "event values error");
                    result = 1;
                } else {
                    result = 0;
                }

                // Failures are reported only on the tenth event; earlier ones wait for a later
                // reading.
                if (result == 0 || mProximityDetectionTimes == PROXIMITY_DETECTION_MAX_NUM) {
                    setTestResult(result);
                    listenerInterface.onDetectionComplete(result);
                }
            } else {
                Log.e(TAG, "event error");
                // A short event ends the check with -1 at once, without using the remaining
                // attempts.
                setTestResult(-1);
                listenerInterface.onDetectionComplete(-1);
            }
        } else {
            // Reached only by events that arrive after the tenth but before the listener is
            // removed.
            setTestResult(-1);
            listenerInterface.onDetectionComplete(-1);
        }
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_PROXIMITY;
    }

    @Override
    protected void setTestResult(int result) {
        // Known results add a fault id or fault advice with levels 0, 1 and 3; the item result
        // below is updated for every value.
        switch (result) {
            case 0:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultId("proximity_sensor", "845002001", 0);
                break;
            case 1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice("proximity_sensor", "845002002",
                            "545002002", 1);
                break;
            case -1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultId("proximity_sensor", "845002003", 3);
                break;
            default:
                break;
        }
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
            .updateResultOfTestItem("proximity_sensor", result);
    }
}
