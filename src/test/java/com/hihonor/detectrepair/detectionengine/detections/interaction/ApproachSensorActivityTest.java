/*
 * Starts the proximity detection in quick mode with a fake proximity sensor and checks the state
 * it returns. A change in the sensor value gives 2; the fault button gives 3.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;

import com.hihonor.detectrepair.detectionengine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Proximity sensor detection (sensor group), started in the quick mode the engine uses: a change
 * of the sensor value passes, the fault button fails.
 */
@RunWith(RobolectricTestRunner.class)
public class ApproachSensorActivityTest {
    private Activity start(ShadowSensorManager sensors) {
        Context context = RuntimeEnvironment.getApplication();
        // The device reports both the proximity feature and a proximity sensor before the activity
        // starts.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY, true);
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        Intent intent = new Intent(context, ApproachSensorActivity.class);
        // Passes the extras as the engine does; DETECT_MODE selects quick mode.
        intent.putExtra("detctFlag", 0);
        intent.putExtra("DETECT_MODE", "QUICK");
        Activity activity = Robolectric.buildActivity(ApproachSensorActivity.class, intent).setup().get();
        // Idles 300 ms so that work posted during start has run before any event is sent.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        return activity;
    }

    private SensorEvent proximity(float value) {
        return SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY), new float[] {value})
                .build();
    }

    @Test
    public void changingValuePassesAndFaultButtonFails() {
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        Activity passed = start(sensors);
        // Going from 5 to 0 is a change in value, which passes.
        sensors.sendSensorEventToListeners(proximity(5f));
        sensors.sendSensorEventToListeners(proximity(0f));
        ShadowActivity pass = shadowOf(passed);
        // Defaulting to -9 makes a missing state fail the check.
        assertEquals(2, pass.getResultIntent().getIntExtra("DETECTION_STATE", -9));

        // The second run reuses the same sensor manager; its fault button gives state 3.
        Activity failed = start(sensors);
        failed.findViewById(R.id.fourbt_button3).performClick();
        assertEquals(3, shadowOf(failed).getResultIntent().getIntExtra("DETECTION_STATE", -9));
    }
}
