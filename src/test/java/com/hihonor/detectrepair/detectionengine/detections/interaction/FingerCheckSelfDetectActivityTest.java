/*
 * The touch screen check is started by name and fed touch events at computed points. The first
 * stage takes one down event at the centre of every cell of a 6 by 10 grid, sent through the
 * activity. The second takes taps on the four corner cells of a 6 by 12 grid, sent straight to the
 * first view of the layout, with looper time between them so posted work can run. Leaving through
 * the up button before the end gives result code 2.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.hwdetectrepair.commonlibrary.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

/**
 * Touch screen detection (display and keys group), started by name as the engine does for
 * finger_touch: sliding over every cell and then tapping the four corners passes, leaving fails.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerCheckSelfDetectActivityTest {
    /**
     * A bare down event at time 0. The checks here need only where the touch lands.
     */
    private static MotionEvent down(float x, float y) {
        return MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    private Activity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FingerCheckSelfDetectActivity.class);
        intent.putExtra("detctFlag", 0);
        intent.putExtra("DETECTION_NAME", "finger_touch");
        return Robolectric.buildActivity(FingerCheckSelfDetectActivity.class, intent).setup().get();
    }

    @Test
    public void touchingEveryCellAndTheCornersPasses() {
        Activity activity = start();
        // The grid is built from the screen size that Utils reports, so the points follow whatever
        // size Robolectric configures.
        float width = Utils.getScreenWidth(activity);
        float height = Utils.getScreenHeight(activity);
        // Each point is the centre of a cell. With a 600 px width and a 1000 px height, column 0
        // and row 0 land at x 50 and y 50, and column 5 and row 9 land at x 550 and y 950.
        for (int column = 0; column < 6; column++) {
            for (int row = 0; row < 10; row++) {
                activity.dispatchTouchEvent(down((column + 0.5f) * width / 6, (row + 0.5f) * height / 10));
            }
        }
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        // The view that takes the corner taps is the first child of the first view under the
        // content frame.
        View accuracy = ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        // These are corner cell centres in a 6 by 12 grid. For example, (5.5, 11.5) gives x = 5.5
        // w / 6 and y = 11.5 h / 12, which is the bottom-right cell.
        float[][] corners = {{0.5f, 0.5f}, {5.5f, 0.5f}, {5.5f, 11.5f}, {0.5f, 11.5f}};
        for (float[] corner : corners) {
            accuracy.onTouchEvent(down(corner[0] * width / 6, corner[1] * height / 12));
            // 600 ms of looper clock after each tap lets posted work run before the next corner.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(activity).getResultCode());
        // The whole run passes with result code 0 and state 2.
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("DETECTION_STATE", -9));
    }

    @Test
    public void leavingBeforeTheEndIsNoPass() {
        Activity activity = start();
        // A single touch leaves the grid unfinished, so the run has not passed when the user
        // leaves.
        activity.dispatchTouchEvent(down(1f, 1f));
        // the user leaves through the action bar's up button
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getResultCode());
    }
}
