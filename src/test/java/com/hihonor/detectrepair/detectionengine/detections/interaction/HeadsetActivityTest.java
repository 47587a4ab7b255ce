/*
 * Headset detection is started as the engine starts it, under the name "earphone", on a device
 * with no headset. Starting the check fails with result code 1 and state 3. Skipping finishes the
 * screen with result code 2 and state -1, the undetected state.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
 * Headset detection (audio group), started as the engine starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadsetActivityTest {
    private Activity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HeadsetActivity.class);
        intent.putExtra("detctFlag", 0);
        // DETECTION_NAME names the item.
        intent.putExtra("DETECTION_NAME", "earphone");
        Activity activity = Robolectric.buildActivity(HeadsetActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startWithoutHeadsetFailsAndSkipIsUndetected() {
        Activity failed = start();
        // This button starts the check, and with no headset present the check fails.
        failed.findViewById(R.id.twobt_button6).performClick();
        ShadowActivity fail = shadowOf(failed);
        assertEquals(1, fail.getResultCode());
        assertEquals(3, fail.getResultIntent().getIntExtra("DETECTION_STATE", -9));

        Activity skipped = start();
        // This button skips the check, so the item ends as undetected rather than failed.
        skipped.findViewById(R.id.twobt_button7).performClick();
        ShadowActivity skip = shadowOf(skipped);
        assertTrue(skipped.isFinishing());
        assertEquals(2, skip.getResultCode());
        assertEquals(-1, skip.getResultIntent().getIntExtra("DETECTION_STATE", -9));
    }
}
