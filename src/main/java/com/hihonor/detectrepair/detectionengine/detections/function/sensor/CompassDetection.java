/*
 * Tests the magnetometer by watching whether its readings change. Each magnetic field event with
 * at least three values is compared with every reading stored earlier. Any difference in x, y or z
 * marks the sensor as passing through setTestResult(0) and the listener. The reading is then
 * copied into mCompassDatas, which grows by one for each accepted event. setTestResult maps 0, 1
 * and -1 to fault ids and levels, and it always updates the test item result.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.sensor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.hihonor.detectrepair.detectionengine.listener.SensorDetectionListenerInterface;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

import java.util.ArrayList;

/**
 * Magnetic compass detection
 */
public class CompassDetection extends SensorDetection {
    private static final String TAG = "CompassDetection";
    private static final int ARRAY_LENGTH = 10;
    private static final int ARRAY_INDEX = 2;
    private static final int VALUE_LENGTH = 3;
    /**
     * Copies of all accepted readings so far, in arrival order; the number 10 is only the starting
     * capacity, not a limit.
     */
    private ArrayList<SensorData> mCompassDatas = new ArrayList<>(
            ARRAY_LENGTH);

    public CompassDetection(Context context, int detectFlag) {
        super(context, detectFlag);
    }

    @Override
    protected boolean checkAccessibility(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
    }

    @Override
    protected void checkSensor(SensorEvent event, final SensorDetectionListenerInterface listener) {
        if (listener == null) {
            return;
        }
        if (event == null) {
            return;
        }
        if (event.sensor != null && event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD
                && event.values != null) {
            // An event with fewer than three values cannot be compared on all axes, so it is
            // ignored and not stored.
            if (event.values.length < VALUE_LENGTH) {
                return;
            }
            int size = mCompassDatas.size();
            // The first event finds an empty list and is only stored. A pass needs a later event
            // that differs from a stored one, for example (10,20,30) followed by (10,20,31).
            for (int i = 0; i < size; i++) {
                boolean checkZ = false;
                if (mCompassDatas.get(i).values.length > ARRAY_INDEX
                        && event.values[ARRAY_INDEX] != mCompassDatas.get(i).values[ARRAY_INDEX]) {
                    checkZ = true;
                }

                if (event.values[0] != mCompassDatas.get(i).values[0]
                        || event.values[1] != mCompassDatas.get(i).values[1] || checkZ) {
                    setTestResult(0);
                    listener.onDetectionComplete(0);
                }
            }
            try {
                // The values are copied rather than referenced because the array belongs to the
                // SensorEvent.
                SensorData sensorData = new SensorData(event.values.length);
                System.arraycopy(event.values, 0, sensorData.values, 0, event.values.length);
                mCompassDatas.add(sensorData);
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "Compass event value copy IndexOutOfBoundsException");
            } catch (ArrayStoreException e) {
                Log.e(TAG, "Compass event value copy ArrayStoreException");
            }
        }
    }

    @Override
    protected void setTestResult(int result) {
        // 0 is a pass (level 0), 1 a fault with advice (level 1), and -1 not supported (level 3);
        // any other value only updates the item result.
        switch (result) {
            case 0:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId("compass_sensor",
                        "845003001", 0);
                break;
            case 1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("compass_sensor",
                        "845003002", "545003002", 1);
                break;
            case -1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId("compass_sensor",
                        "845003003", 3);
                break;
            default:
                break;
        }
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                "compass_sensor", result);
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_MAGNETIC_FIELD;
    }

    /**
     * magnetometer information
     */
    private class SensorData {
        /**
         * Its length equals that of the event it came from, which is at least three.
         */
        protected float[] values;

        SensorData(int length) {
            values = new float[length];
        }
    }
}
