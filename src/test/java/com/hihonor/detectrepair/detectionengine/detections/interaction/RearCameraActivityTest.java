/*
 * The rear and front camera screens are started with a camera registered under the id each one is
 * expected to use, and the main check is begun with circle_image. The test then answers, in order,
 * the CameraCheckActivity they start for a result and then the other-camera screen they start
 * next. The final state is 2 only when both answers pass, and a fail from the other cameras gives
 * result code 1 and state 3. A camera whose characteristics lack the preview config key still gets
 * the main check started.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import com.hihonor.detectrepair.detectionengine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

import java.nio.charset.StandardCharsets;

/**
 * Rear and front camera detections (camera group): the main camera check and the check of the
 * other cameras are merged into one result.
 */
@RunWith(RobolectricTestRunner.class)
public class RearCameraActivityTest {
    /**
     * The steps run in the order the activity needs. The second started intent is read only after
     * the first result has been received.
     */
    private ShadowActivity runCamera(Class<? extends Activity> cameraClass, int expectedCameraId,
            Class<? extends Activity> multipleClass, int multipleResult) {
        // the camera under test reports one more camera of its side
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadowCharacteristics = Shadow.extract(characteristics);
        // The value is the text Wide:2 as UTF-8 bytes, because the key is declared with the type
        // byte[].
        shadowCharacteristics.set(new CameraCharacteristics.Key<>("com.huawei.device.capabilities.mmiPreviewConfig",
                byte[].class), "Wide:2".getBytes(StandardCharsets.UTF_8));
        CameraManager cameraManager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        ShadowCameraManager shadowCameraManager = Shadow.extract(cameraManager);
        // The camera is registered under the id the screen is expected to pass on: 0 for rear and
        // 1 for front.
        shadowCameraManager.addCamera(String.valueOf(expectedCameraId), characteristics);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cameraClass);
        intent.putExtra("detctFlag", 0);
        Activity activity = Robolectric.buildActivity(cameraClass, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.circle_image).performClick();
        ShadowActivity shadow = shadowOf(activity);

        Intent check = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CameraCheckActivity.class.getName(), check.getComponent().getClassName());
        // -1 is only a default, so a missing CameraId extra fails the check rather than matching.
        assertEquals(expectedCameraId, check.getIntExtra("CameraId", -1));
        // Result code 2 is the pass for the main camera check.
        shadow.receiveResult(check, 2, new Intent());

        Intent multiple = shadow.getNextStartedActivityForResult().intent;
        assertEquals(multipleClass.getName(), multiple.getComponent().getClassName());
        // The other-camera screen is answered with the given code, which the tests pass as 2 for a
        // pass or 3 for a fail.
        shadow.receiveResult(multiple, multipleResult, new Intent());
        return shadow;
    }

    @Test
    public void mainPassAndOthersPassGivePass() {
        ShadowActivity rear = runCamera(RearCameraActivity.class, 0, MultipleRearCameraActivity.class, 2);
        // The main camera passed and the other cameras passed, so the result is state 2.
        assertEquals(2, rear.getResultIntent().getIntExtra("DETECTION_STATE", -9));
    }

    @Test
    public void mainPassButOtherFrontCameraFailGivesFail() {
        ShadowActivity front = runCamera(FrontCameraActivity.class, 1, MultipleFrontCameraActivity.class, 3);
        // The main camera passed but the other cameras failed, and a single fail makes the merged
        // result a fail.
        assertEquals(1, front.getResultCode());
        assertEquals(3, front.getResultIntent().getIntExtra("DETECTION_STATE", -9));
    }

    @Test
    public void cameraWithoutPreviewConfigStillOffersTheCheck() {
        // a device that reports no other cameras leaves the preview config key out
        CameraManager cameraManager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        ShadowCameraManager shadowCameraManager = Shadow.extract(cameraManager);
        // Bare characteristics, with no preview config key set.
        shadowCameraManager.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RearCameraActivity.class);
        intent.putExtra("detctFlag", 0);
        Activity activity = Robolectric.buildActivity(RearCameraActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.circle_image).performClick();

        Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The main check is still started even though no other cameras are reported.
        assertEquals(CameraCheckActivity.class.getName(), check.getComponent().getClassName());
    }
}
