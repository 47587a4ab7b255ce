/*
 * Checks the gyroscope by waiting for its readings to change. Each gyroscope event is compared
 * with every earlier reading kept in mGyroscopeDatas. A difference on any of the three axes
 * records a pass in the detect result saver chosen by mDetectFlag and signals completion. If the
 * readings never differ, completion is never signalled here, and the wait in SensorDetection ends
 * by timeout.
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

public class GyroscopeDetection extends SensorDetection {
    private static final String TAG = "GyroscopeDetection";

    // 三位数组
    private static final int VALUE_LENGTH = 3;

    /**
     * Only the initial capacity of the list, not a cap: the list grows by one entry for each
     * accepted event.
     */
    private static final int ARRAY_LENGTH = 10;

    /**
     * Index of the third axis value, which is compared separately with a length check on the
     * stored copy.
     */
    private static final int ARRAY_INDEX = 2;

    /**
     * Holds a copy of every accepted reading in arrival order. It is never cleared, so a second
     * run on the same object compares against readings from the first run.
     */
    private ArrayList<SensorData> mGyroscopeDatas = new ArrayList<>(ARRAY_LENGTH);

    public GyroscopeDetection(Context context, int flag) {
        super(context, flag);
    }

    @Override
    protected boolean checkAccessibility(Context mContext) {
        if (mContext == null) {
            return false;
        }
        PackageManager localPackageManager = mContext.getPackageManager();
        // Support is judged from the declared system feature only; whether a sensor object exists
        // is settled later, when registration is attempted.
        return localPackageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
    }

    @Override
    protected void checkSensor(SensorEvent event,
        SensorDetectionListenerInterface listenerInterface) {
        Log.d(TAG, "GyroscopeDetection checkSensor start");
        if (listenerInterface == null) {
            return;
        }
        if (event == null) {
            return;
        }
        if (event.sensor != null) {
            if (event.sensor.getType() != Sensor.TYPE_GYROSCOPE) {
                return;
            } else {
                // At least three values are needed so that the indexes 0, 1 and 2 read below are
                // in range.
                if (event.values == null || event.values.length < VALUE_LENGTH) {
                    return;
                }
                if (mGyroscopeDatas == null) {
                    return;
                }

                // The first event finds an empty list and is only stored, so a pass needs at least
                // two events.
                int index = mGyroscopeDatas.size();
                boolean isUnchange = true;
                for (int i = 0; i < index; i++) {
                    // Every stored copy came from an event with at least three values, so the
                    // length check holds and this is true exactly when the third axis differs.
                    boolean isequal = (mGyroscopeDatas.get(i).values.length > ARRAY_INDEX)
                            && (event.values[ARRAY_INDEX] != mGyroscopeDatas.get(i).values[ARRAY_INDEX]);
                    // True when any axis differs from this stored reading; for example, a stored
                    // (0.0, 0.0, 0.0) and a new (0.0, 0.01, 0.0) differ on the second axis. Each
                    // differing stored reading triggers its own report, so one event can signal
                    // completion more than once.
                    isUnchange = (event.values[0] != mGyroscopeDatas.get(i).values[0])
                            || (event.values[1] != mGyroscopeDatas.get(i).values[1]) || (isequal);
                    if (isUnchange) {
                        setTestResult(0);
                        Log.d(TAG, "GyroscopeDetection checkSensor end...");
                        listenerInterface.onDetectionComplete(0);
                    }
                }
                try {
                    // Stored after the comparison so an event is never compared with itself, and
                    // copied rather than referenced because Android may reuse SensorEvent objects
                    // between callbacks.
                    SensorData data = new SensorData(event.values.length);
                    System.arraycopy(event.values, 0, data.values, 0, event.values.length);
                    mGyroscopeDatas.add(data);
                } catch (IndexOutOfBoundsException e) {
                    Log.e(TAG, "Gyroscope event value copy IndexOutOfBoundsException ");
                } catch (ArrayStoreException e) {
                    Log.e(TAG, "Gyroscope event value copy ArrayStoreException");
                }
                return;
            }
        } else {
            return;
        }
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_GYROSCOPE;
    }

    @Override
    protected void setTestResult(int result) {
        // Results 0, 1 and -1 map to a fault id or fault advice entry with levels 0, 1 and 3; any
        // other value adds no fault entry.
        switch (result) {
            case 0:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultId("gyroscope_sensor", "845004001", 0);
                break;
            case 1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice("gyroscope_sensor", "845004002",
                                "545004002", 1);
                break;
            case -1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultId("gyroscope_sensor", "845004003", 3);
                break;
            default:
                break;
        }
        // Runs for every result, including values outside the switch, so the item's result is
        // always updated.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem("gyroscope_sensor", result);
    }

    private class SensorData {
        protected float[] values;

        SensorData(int length) {
            values = new float[length];
        }
    }
}
