package com.hihonor.detectrepair.detectionengine.detections.interaction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.hihonor.detectrepair.detectionengine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Vibrator detection, started as the engine starts it: the user's answer comes back as the
 * detection state.
 */
@RunWith(RobolectricTestRunner.class)
public class VibratorActivityTest {
    private ShadowActivity runVibrator(int answerButton) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VibratorActivity.class);
        intent.putExtra("detctFlag", 0);
        intent.putExtra("DETECTION_NAME", "vibrator");
        Activity activity = Robolectric.buildActivity(VibratorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.circle_image).performClick();
        activity.findViewById(answerButton).performClick();
        return shadowOf(activity);
    }

    @Test
    public void userAnswerComesBackAsDetectionState() {
        ShadowActivity pass = runVibrator(R.id.twobt_button6);
        assertEquals(0, pass.getResultCode());
        assertEquals(2, pass.getResultIntent().getIntExtra("DETECTION_STATE", -9));

        ShadowActivity fail = runVibrator(R.id.twobt_button7);
        assertEquals(1, fail.getResultCode());
        assertEquals(3, fail.getResultIntent().getIntExtra("DETECTION_STATE", -9));
    }
}
