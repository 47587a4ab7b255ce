/*
 * Single shared wrapper around the system SensorManager that registers and unregisters a listener
 * on the default sensor of a given type. The manager is fetched once from the application context
 * when the class is first loaded.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseApplication;

public class SensorManagerDelegate {
    private static final String TAG = "SensorManagerDelegate";

    /**
     * Created eagerly at class initialization, so BaseApplication's context must be available by
     * then.
     */
    private static SensorManagerDelegate sDelegate = new SensorManagerDelegate();

    private SensorManager mSensorManager;

    private SensorManagerDelegate() {
        Context context = BaseApplication.getAppContext();
        // Left null when the service does not convert to SensorManager.
        mSensorManager = Utils.safeTypeConvert(context.getSystemService(Context.SENSOR_SERVICE),
                SensorManager.class).orElse(null);
    }

    public static SensorManagerDelegate getInstance() {
        return sDelegate;
    }

    /**
    * isRegisterSensorListener
    *
    * @param sensorType the sensor type
    * @param listener   the listener
    * @return boolean value
    */
    public boolean isRegisterSensorListener(int sensorType, SensorEventListener listener) {
        // Registers the listener at SENSOR_DELAY_UI and returns registerListener's result, or
        // false when the device has no default sensor of this type.
        boolean isRegister = true;
        Sensor sensor = mSensorManager.getDefaultSensor(sensorType);
        if (sensor != null) {
            isRegister = mSensorManager.registerListener(listener, sensor,
                    SensorManager.SENSOR_DELAY_UI);
        } else {
            Log.e(TAG, "INSTRUMENTS_SENSOR_REGISTER_FAIL " + sensorType);
            isRegister = false;
        }
        return isRegister;
    }

    /**
     * UnregisterSensorListener
     *
     * @param sensorType the sensor type
     * @param listener   the listener
     */
    public void unregisterListener(int sensorType, SensorEventListener listener) {
        // Removes the listener from this sensor only; does nothing when no default sensor of the
        // type exists.
        Sensor sensor = mSensorManager.getDefaultSensor(sensorType);
        if (sensor != null) {
            mSensorManager.unregisterListener(listener, sensor);
        }
    }
}
