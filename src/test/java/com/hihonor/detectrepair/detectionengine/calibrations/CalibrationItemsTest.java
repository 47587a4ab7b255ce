/*
 * Drives the calibration screen through single calibrations in final test mode, then checks what
 * the result saver holds and how the screen ends. Each test first prepares device state (a system
 * property, a fake depth camera or a prepared item list). It then starts the screen, clicks that
 * calibration's buttons and reads the saved extras. Singletons, dialogs and global flags are reset
 * around each test, so one test's findings never reach the next.
 */
package com.hihonor.detectrepair.detectionengine.calibrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.camera.TofCalibrationFragment;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.fingerprint.FingerprintCalibrationFragment;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.lightsensor.LightSensorCalibrationFragment;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.tetonscreen.TetonScreenFragment;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CalibrationResultSaver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The four calibrations, run in the final test through the calibration screen as the field test's
 * splash screen starts it: each shows its screen, its outcome is saved for the field test, and the
 * screen finishes with RESULT_OK after the last one.
 */
@RunWith(RobolectricTestRunner.class)
public class CalibrationItemsTest {
    /**
     * The light sensor tests set this true, and tearDown sets it back to false after every test.
     */
    private static final String LIGHT_SWITCH = "vendor.msc.display.cwb_global_switch";

    @Before
    public void setUp() {
        // the loader and the result saver keep what they found for the whole process
        ReflectionHelpers.setStaticField(CalibrationLoader.class, "sCalibrationLoader", null);
        ReflectionHelpers.setStaticField(CalibrationResultSaver.class, "sCalibrationResultSaver", null);
        // Clears recorded dialogs so getLatestDialog can only return one this test opened.
        ShadowDialog.reset();
        // Final test mode is set before any activity starts and is reset again in tearDown.
        DetectHelper.setTestFlag(DetectHelper.FLAG_FINAL_TEST);
    }

    @After
    public void tearDown() {
        DetectHelper.resetTestMode();
        SystemProperties.set(LIGHT_SWITCH, "false");
    }

    private CalibrationActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalibrationActivity.class);
        // setup takes the activity to the resumed state before the looper is idled.
        CalibrationActivity activity = Robolectric.buildActivity(CalibrationActivity.class, intent).setup().get();
        // the loader waits one second for the fault tree before it reports what the device needs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    /** The list as the loader hands it to a later caller in the same process. */
    private void loaderAlreadyFound(CalibrationInfo... items) {
        CalibrationLoader loader = CalibrationLoader.getInstance();
        // A mutable ArrayList is stored, because Arrays.asList alone gives a fixed-size list.
        ReflectionHelpers.setField(loader, "mCalibrationItems", new ArrayList<>(Arrays.asList(items)));
        // Whatever the loader posts then runs on the main looper, which the tests idle.
        ReflectionHelpers.setField(loader, "mLoaderHandler", new Handler(Looper.getMainLooper()));
    }

    private CalibrationInfo item(String name) {
        // Only the name is set; all other fields keep their defaults.
        CalibrationInfo info = new CalibrationInfo();
        info.setCalibrationName(name);
        return info;
    }

    private Fragment shown(CalibrationActivity activity, String name) {
        // Each calibration screen is found by its fragment tag, which the tests expect to equal
        // the item name.
        return activity.getSupportFragmentManager().findFragmentByTag(name);
    }

    private void assertFinishedOk(Activity activity) {
        // Idles first so that a finish posted by the last click has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    private String saved(String item, String key) {
        return CalibrationResultSaver.getInstance().getExtra(item, key);
    }

    @Test
    public void lightSensorWithoutCalibrationDataFailsAndTheUserFinishes() {
        SystemProperties.set(LIGHT_SWITCH, "true");
        CalibrationActivity activity = start();
        // Setting the property alone makes the light sensor screen the one shown.
        assertTrue(shown(activity, "cal_light_sensor") instanceof LightSensorCalibrationFragment);

        // the sensor service gives no calibration data, so the start screen shows the failure
        Dialog start = ShadowDialog.getLatestDialog();
        // The second result button ends the failed calibration.
        start.findViewById(R.id.btn_result_second).performClick();
        // The saved fault is compared as a string.
        assertEquals("845005010", saved("cal_light_sensor", "light_calibration_result_fault"));
        assertFinishedOk(activity);
    }

    @Test
    public void depthCameraCalibrationThatCannotRunFailsAndTheUserFinishes() {
        // A camera with depth output, facing back, is registered as id 2 before the screen starts,
        // so a depth camera is present.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadowCharacteristics = Shadow.extract(characteristics);
        shadowCharacteristics.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[] {CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT});
        shadowCharacteristics.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        ShadowCameraManager cameraManager =
                Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class));
        cameraManager.addCamera("2", characteristics);
        CalibrationActivity activity = start();
        View screen = shown(activity, "cal_camera_tof").getView();
        assertTrue(shown(activity, "cal_camera_tof") instanceof TofCalibrationFragment);

        // The first preparation button tries to start the calibration. It cannot run here, so a
        // fault is saved.
        screen.findViewById(R.id.btn_pre_first).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String fault = saved("cal_camera_tof", TofCalibrationFragment.RESULT_KEY_BACK_TOF_RESULT_FAULT);
        // The saved value must differ from the item name and start with the expected prefix.
        assertNotEquals("cal_camera_tof", fault);
        assertTrue(fault.startsWith("818005"));

        screen.findViewById(R.id.btn_result_second).performClick();
        assertFinishedOk(activity);
    }

    @Test
    public void skippedFingerprintCalibrationIsReportedToTheFieldTest() {
        // The prepared list holds only the fingerprint item, so its screen is the first and the
        // last.
        loaderAlreadyFound(item("cal_fingerprint"));
        CalibrationActivity activity = start();
        assertTrue(shown(activity, "cal_fingerprint") instanceof FingerprintCalibrationFragment);

        // The second preparation button skips the calibration, and the skip is saved as result 2
        // along with a fault code.
        shown(activity, "cal_fingerprint").getView().findViewById(R.id.btn_pre_second).performClick();
        assertEquals("2", saved("cal_fingerprint", "cal_fingerprint_result"));
        assertEquals("848001029", saved("cal_fingerprint", "cal_fingerprint_fault"));
        assertFinishedOk(activity);
    }

    @Test
    public void tetonScreenOnADeviceThatCannotFoldIsPassedOver() {
        // The teton item comes first and the light sensor second; the switch is set so that the
        // light sensor screen can show.
        loaderAlreadyFound(item("cal_teton_screen"), item("cal_light_sensor"));
        SystemProperties.set(LIGHT_SWITCH, "true");
        CalibrationActivity activity = start();
        // the screen calibration ends at once and the next calibration follows
        assertTrue(shown(activity, "cal_light_sensor") instanceof LightSensorCalibrationFragment);
        // An empty fault shows that the passed-over teton calibration saved no failure.
        assertTrue(TextUtils.isEmpty(saved("cal_teton_screen", "teton_screen_calibration_result_fault")));
    }
}
