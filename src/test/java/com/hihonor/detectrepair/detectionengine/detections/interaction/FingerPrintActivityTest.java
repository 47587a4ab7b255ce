/*
 * Fingerprint detection is started with a declared fingerprint feature, and its start button
 * begins the check. A simulated successful authentication makes the activity report state 2.
 * Pressing the no-response button instead reports state 3.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import com.hihonor.detectrepair.detectionengine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * Fingerprint detection, started as FingerPrintFragment starts it: a reading of the sensor
 * passes, the user's "no response" fails.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerPrintActivityTest {
    private Activity startAndBegin() {
        Context context = RuntimeEnvironment.getApplication();
        // Declaring the fingerprint feature makes the activity see a sensor before it builds its
        // screen.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        Intent intent = new Intent(context, FingerPrintActivity.class);
        intent.putExtra("detctFlag", 0);
        Activity activity = Robolectric.buildActivity(FingerPrintActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The start button begins the check, so that a simulated reading or an answer has
        // something to respond to.
        activity.findViewById(R.id.quick_intelligent_detection_start_btn).performClick();
        return activity;
    }

    @Test
    public void sensorReadingPassesAndNoResponseFails() {
        Activity passed = startAndBegin();
        FingerprintManager manager = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
        ((ShadowFingerprintManager) Shadow.extract(manager)).authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(passed).getResultIntent().getIntExtra("DETECTION_STATE", -9));

        Activity failed = startAndBegin();
        // The second answer button is the no-response answer, which gives the fail state 3.
        failed.findViewById(R.id.fourbt_button2).performClick();
        assertEquals(3, shadowOf(failed).getResultIntent().getIntExtra("DETECTION_STATE", -9));
    }
}
