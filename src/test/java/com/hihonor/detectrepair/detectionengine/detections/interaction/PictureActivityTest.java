/*
 * Each picture screen is started with the engine's extras, and the test waits while its checks run
 * on their own threads. waitFor advances the main looper and sleeps in real time until a condition
 * holds or a real-time deadline passes. start waits only briefly and asserts nothing, while
 * startCheck taps the start button and waits up to 10 s for a result. With an empty gallery, the
 * damaged, increase and location checks pass and the delete check fails.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.hihonor.detectrepair.detectionengine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Picture group (damaged, delete, increase, location), each started as the engine starts it on a
 * device whose gallery holds no picture: the checks that need no picked image run to their result.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureActivityTest {
    private static <T extends Activity> T start(Class<T> type, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("detctFlag", 0);
        intent.putExtra("DETECTION_NAME", name);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // The short 300 ms wait asserts nothing and just gives any early result a chance to be
        // set. Either way the activity is returned.
        waitFor(() -> shadowOf(activity).getResultIntent() != null, 300);
        return activity;
    }

    /**
     * The checks run on their own handler threads: idles the main looper until the condition holds.
     */
    private static void waitFor(BooleanSupplier condition, long millis) {
        // The deadline is in real time, not in looper clock. Each round advances the clock 50 ms
        // and sleeps 20 ms for real, and the condition is always checked at least once, even when
        // millis is 0.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            sleep();
        } while (System.currentTimeMillis() < end);
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again, so that a caller can still see that the thread was
            // interrupted.
            Thread.currentThread().interrupt();
        }
    }

    private static Activity startCheck(Activity activity) {
        // The first button starts the check. The wait that follows ends as soon as a result intent
        // has been set.
        activity.findViewById(R.id.twobt_button6).performClick();
        waitFor(() -> shadowOf(activity).getResultIntent() != null, 10000);
        return activity;
    }

    private static void assertState(Activity activity, int resultCode, int state) {
        assertEquals(resultCode, shadowOf(activity).getResultCode());
        assertEquals(state, shadowOf(activity).getResultIntent().getIntExtra("DETECTION_STATE", -9));
    }

    @Test
    public void checksWithoutPickedPicturePass() {
        // the damaged check first looks at the SD card, then offers the picture check
        Activity damaged = start(PictureDamagedActivity.class, "PictureDamaged");
        // The answer buttons show only once the SD card step has finished.
        View buttons = damaged.findViewById(R.id.relative2);
        waitFor(() -> buttons.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        // A pass is result code 0 with state 2.
        assertState(startCheck(damaged), 0, 2);

        assertState(startCheck(start(PictureIncreaseActivity.class, "PictureIncrease")), 0, 2);

        assertState(startCheck(start(PictureLocationActivity.class, "PictureLocation")), 0, 2);
    }

    @Test
    public void deleteCheckFailsWithNothingToDeleteAndBackLeavesUndetected() {
        Activity delete = startCheck(start(PictureDeleteActivity.class, "GalleryDelete"));
        // With nothing to delete, the delete check fails: result code 1 and state 3.
        assertState(delete, 1, 3);

        Activity left = start(PictureDeleteActivity.class, "GalleryDelete");
        // Going back before the check gives result code 2, the undetected ending.
        left.onBackPressed();
        assertTrue(left.isFinishing());
        assertEquals(2, shadowOf(left).getResultCode());
    }
}
