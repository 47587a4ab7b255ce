/*
 * Robolectric tests that drive the splash screen's detect button through to the field detection
 * screen, once in the default mode and once in final-test mode on a device with a depth camera.
 * Each test builds the splash activity and pumps the main looper until the button is enabled,
 * bounded by WAIT_MILLIS. It then clicks the button and reads the next started activity from the
 * shadow; when calibration comes first, the test hands back a result to reach the following
 * intent. The final-test case changes process-wide state (test flag, CalibrationLoader's static,
 * shadow camera), so freeMode resets the test mode after every test.
 */
package com.hihonor.hwdetectrepair.fielddiagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationActivity;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationLoader;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.hwdetectrepair.fielddiagnosis.communication.ConnectManagerService;
import com.hihonor.hwdetectrepair.fielddiagnosis.ui.FieldDetectActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The field diagnosis start screen leads into the detection screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Wall-clock bound on waiting for the detect button; with 20 ms sleeps that is at most about
     * 500 passes of the loop.
     */
    private static final long WAIT_MILLIS = 10000L;

    @Test
    public void detectButtonStartsFieldDetection() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View button = splash.findViewById(R.id.detect_button);
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        // The button is enabled by work that ends off the main thread, so the loop alternates
        // draining posted main-looper tasks with real sleeps. It stops when the button is enabled
        // or the deadline passes, and the assertion below then reports a timeout.
        while (!button.isEnabled() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(button.isEnabled());
        assertEquals(splash.getString(R.string.immediate_detecet), ((Button) button).getText().toString());

        button.performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Whether calibration is needed depends on the emulated device. If the click opened
        // CalibrationActivity, result code 0 (Activity.RESULT_CANCELED) is handed back, and the
        // intent the splash starts after that is checked instead.
        if (next.getComponent().getClassName().endsWith("CalibrationActivity")) {
            shadowOf(splash).receiveResult(next, 0, new Intent());
            next = shadowOf(splash).getNextStartedActivity();
        }

        assertEquals(FieldDetectActivity.class.getName(), next.getComponent().getClassName());
        // After handing off, the splash closes itself.
        assertTrue(splash.isFinishing());
        Intent bind = new Intent(splash, ConnectManagerService.class);
        // The real service is created and its onBind binder is registered for the
        // ConnectManagerService component, so a bind from the detection screen receives a working
        // binder rather than none.
        shadowOf(splash.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(ConnectManagerService.class, bind).create().get().onBind(bind));
        ActivityController<FieldDetectActivity> detect = Robolectric.buildActivity(FieldDetectActivity.class, next);
        // The detection screen is built from the exact intent the splash sent, and it must still
        // be open after setup.
        assertFalse(detect.setup().get().isFinishing());
        // The field run goes on in the background; once the page is gone its results reach no
        // view, so none lands on the next test's main looper.
        detect.pause().stop().destroy();
    }

    @After
    public void freeMode() {
        // Test mode is held process-wide in DetectHelper; resetting it after each test keeps the
        // final-test flag from reaching the next test.
        DetectHelper.resetTestMode();
    }

    @Test
    public void finalTestOnDeviceNeedingCalibrationCalibratesFirst() throws Exception {
        // The PC starts a final test (ConnectManagerService's "testFlag" 1) on a phone with a
        // depth camera, which needs calibrating.
        DetectHelper.setTestFlag(DetectHelper.FLAG_FINAL_TEST);
        // Clears the loader's static instance so nothing cached by an earlier test decides whether
        // this device needs calibration.
        ReflectionHelpers.setStaticField(CalibrationLoader.class, "sCalibrationLoader", null);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadowCharacteristics = Shadow.extract(characteristics);
        // The shadow camera reports depth output and a back-facing lens, and it is registered
        // under id "2" below.
        shadowCharacteristics.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[] {CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT});
        shadowCharacteristics.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        ShadowCameraManager cameras =
                Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class));
        cameras.addCamera("2", characteristics);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View button = splash.findViewById(R.id.detect_button);
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (!button.isEnabled() && System.currentTimeMillis() < end) {
            // idleFor also moves the looper clock 100 ms per pass, so delayed main-thread messages
            // run too, not only those already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100L));
            Thread.sleep(20L);
        }
        assertTrue(button.isEnabled());

        button.performClick();
        Intent calibration = shadowOf(splash).getNextStartedActivity();
        assertEquals(CalibrationActivity.class.getName(), calibration.getComponent().getClassName());
        // The splash stays open while calibration runs, because it has to receive the calibration
        // result.
        assertFalse(splash.isFinishing());

        // RESULT_OK from calibration is what lets the splash move on to the detection screen.
        shadowOf(splash).receiveResult(calibration, Activity.RESULT_OK, new Intent());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FieldDetectActivity.class.getName(), next.getComponent().getClassName());
    }
}
