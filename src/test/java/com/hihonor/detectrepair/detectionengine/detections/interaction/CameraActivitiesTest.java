/*
 * These tests drive the camera group's screens through Robolectric and check the result code each
 * one leaves for its caller. The picture check runs its camera work on its own thread, so that
 * test mixes real sleeps with advancing the main looper's clock until the answer dialog shows. The
 * other-camera check gets a camera id that no shadow camera backs, so it ends as failed. The
 * flashlight fragment is hosted in a bare activity in quick-detection mode, and its answers reach
 * a listener that collects statuses in order. setUp clears the shared static camera helper, the
 * dialog record and the detect mode, so the tests can run in any order.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.camera.CameraDetection;
import com.hihonor.detectrepair.detectionengine.detections.interaction.fragment.FlashLightFragment;
import com.hihonor.hwdetectrepair.commonbase.common.DetectResultListener;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Camera group: the picture check that the rear and front camera screens start, the check of the
 * other cameras, and the flashlight of the quick screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivitiesTest {
    /**
     * Runs before every test, so that no state left by a previous test's camera, dialogs or mode
     * can carry over.
     */
    @Before
    public void setUp() {
        // the camera helper keeps the opened camera in a static instance
        ReflectionHelpers.setStaticField(CameraDetection.class, "sCameraDetection", null);
        // Empties Robolectric's record of shown dialogs, so getLatestDialog only sees dialogs
        // opened by the current test.
        ShadowDialog.reset();
        // The flashlight test switches to quick-detection mode, so each test starts from the
        // default mode again.
        DetectHelper.setDetectMode(DetectHelper.DETECT_MODE_DEFAULT);
    }

    /**
     * Puts the mode back even when a test fails partway, because the mode outlives the test.
     */
    @After
    public void tearDown() {
        // the quick screen's mode is process-wide
        DetectHelper.setDetectMode(DetectHelper.DETECT_MODE_DEFAULT);
    }

    /**
     * Builds CameraCheckActivity with the extras below. setup() runs create, start and resume, and
     * the idle runs whatever those steps posted to the main looper. Each call gives a fresh
     * activity, so one test can start the screen more than once.
     */
    private ActivityController<CameraCheckActivity> startCheck() {
        // as RearCameraActivity starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraCheckActivity.class);
        // Camera id 0 is the id the rear screen passes, as RearCameraActivityTest checks.
        intent.putExtra("CameraId", 0);
        // The extra's key is spelled detctFlag here and in every test in this group.
        intent.putExtra("detctFlag", 0);
        ActivityController<CameraCheckActivity> controller =
                Robolectric.buildActivity(CameraCheckActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * First run: the user confirms the picture and gets result code 2. Second run: the screen is
     * paused before any answer, which gives result code 5 and finishes it.
     */
    @Test
    public void pictureCheckAnswerImagePassesAndLeavingGivesPause() throws InterruptedException {
        ActivityController<CameraCheckActivity> passed = startCheck();
        SurfaceView surface = passed.get().findViewById(R.id.mCamera_Surface);
        SurfaceHolder holder = surface.getHolder();
        // Robolectric's SurfaceView never creates a surface by itself, so the holder callbacks are
        // fired by hand, and that is what starts the camera.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // the camera opens, counts down and takes the picture on its own thread, then asks the user
        Dialog dialog = null;
        // There are at most 200 rounds. Each one sleeps 50 ms of real time, so the camera thread
        // can move on, and advances the looper clock 100 ms for the posted countdown. That is at
        // most 10 s real and 20 s of clock. The loop stops at the first AlertDialog that is
        // showing, so other dialog types are passed over.
        for (int i = 0; i < 200 && !(dialog instanceof AlertDialog && dialog.isShowing()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            dialog = ShadowDialog.getLatestDialog();
        }
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Result code 2 is the pass that the positive button gives.
        assertEquals(2, shadowOf(passed.get()).getResultCode());

        // A second activity whose surface is never created, so it is still waiting when it is
        // paused.
        ActivityController<CameraCheckActivity> left = startCheck();
        left.pause();
        assertEquals(5, shadowOf(left.get()).getResultCode());
        assertTrue(left.get().isFinishing());
    }

    @Test
    public void otherCameraThatCannotOpenFails() {
        // Camera id "2" maps to the label "Wide". The map goes in as a Serializable extra, and no
        // shadow camera is registered under that id.
        HashMap<String, String> cameras = new HashMap<>();
        cameras.put("2", "Wide");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultipleRearCameraActivity.class);
        intent.putExtra("detctFlag", 0);
        intent.putExtra("MultipleCameraBean", cameras);
        Activity activity = Robolectric.buildActivity(MultipleRearCameraActivity.class, intent).setup().get();
        TextureView preview = activity.findViewById(R.id.textureView_multiple_camera);
        // A TextureView in Robolectric never gets a surface, so the test calls the listener
        // directly, with a 1080 by 1440 texture. This is what makes the activity try to open
        // camera 2.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1440);
        shadowOf(Looper.getMainLooper()).idle();
        // Result code 3 is the fail given when the camera cannot be opened, and the activity
        // finishes itself.
        assertEquals(3, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void flashlightLitAnswerPassesAndNotLitFails() {
        Context context = RuntimeEnvironment.getApplication();
        // Declaring the flash feature and a back-facing camera "0" with a flash gives the fragment
        // a torch to switch.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadowCharacteristics = Shadow.extract(characteristics);
        shadowCharacteristics.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowCharacteristics.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        ShadowCameraManager cameras = Shadow.extract(context.getSystemService(CameraManager.class));
        cameras.addCamera("0", characteristics);

        // The listener appends each status in the order of the answers, so the two runs can be
        // checked with a single list.
        List<Integer> results = new ArrayList<>();
        FlashLightFragment lit = startFlashlight(results);
        // Starting the fragment has already turned on the torch of camera 0.
        assertTrue(cameras.getTorchMode("0"));
        // The lit answer turns the torch off again, as the next line checks.
        lit.getView().findViewById(R.id.twobt_button6).performClick();
        assertFalse(cameras.getTorchMode("0"));

        // The second fragment gets the not-lit answer, so the list should read pass (2) and then
        // fail (3).
        FlashLightFragment dark = startFlashlight(results);
        dark.getView().findViewById(R.id.twobt_button7).performClick();
        assertEquals(List.of(2, 3), results);
    }

    /** Hosts the fragment as the quick screen does: made by name, started at once, results to a listener. */
    private FlashLightFragment startFlashlight(List<Integer> results) {
        // Quick-detection mode stays set until tearDown puts the default back.
        DetectHelper.setDetectMode(DetectHelper.DETECT_MODE_QUICK_DETECTION);
        FlashLightFragment fragment = new FlashLightFragment();
        fragment.setInitState(1);
        fragment.setDetectResultListener(
                (DetectResultListener) (module, result, index) -> results.add(result.getStatus()));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // commitNow adds the fragment at once, so getView is not null when this method returns.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }
}
