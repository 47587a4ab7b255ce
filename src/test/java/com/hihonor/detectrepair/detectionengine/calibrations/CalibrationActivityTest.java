/*
 * Starts the calibration screen with no items prepared and checks that it finishes by itself with
 * RESULT_OK.
 */
package com.hihonor.detectrepair.detectionengine.calibrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import com.hihonor.detectrepair.detectionengine.calibrations.fragment.camera.TofCalibrationFragment;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

import java.time.Duration;

/**
 * Calibration screen, started as the field test's splash screen starts it: it runs the
 * calibrations the device needs one after the other and returns RESULT_OK after the last.
 */
@RunWith(RobolectricTestRunner.class)
public class CalibrationActivityTest {
    /**
     * setup drives the activity through create, start and resume. Idling the main looper for two
     * seconds then runs the loader's delayed work and whatever follows it, before the checks.
     */
    private CalibrationActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalibrationActivity.class);
        CalibrationActivity activity = Robolectric.buildActivity(CalibrationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    /**
     * Relies on the test environment offering no calibration item at all.
     */
    @Test
    public void withNoCalibrationNeededItFinishesWithOk() {
        CalibrationActivity activity = start();
        // With nothing to calibrate, the screen must finish and report RESULT_OK to its caller.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
