package com.hihonor.detectrepair.detectionengine.calibrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Calibration screen, started as the field test's splash screen starts it: outside the final test
 * no calibration is needed, so it returns at once and the test can go on.
 */
@RunWith(RobolectricTestRunner.class)
public class CalibrationActivityTest {
    @Test
    public void withNoCalibrationNeededItFinishesWithOk() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalibrationActivity.class);
        CalibrationActivity activity = Robolectric.buildActivity(CalibrationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
