/*
 * Checks the video detection in two ways. Through VideoDetectActivity, started as the engine
 * starts it, a start click leads to a result once the detection's own thread has queried the
 * gallery. Directly through VideoPlayDetection, a retriever failure on a file must come back as a
 * false return. The activity test alternates real sleeps with moves of the paused main looper, so
 * work from the worker that lands on that looper gets handled.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.picture.VideoPlayDetection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * Video detection (pictures and video group), hosted by its activity as the engine starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDetectActivityTest {
    /**
     * Idling after setup lets start-up posts run before the test clicks anything.
     */
    private Activity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetectActivity.class);
        intent.putExtra("detctFlag", 0);
        intent.putExtra("DETECTION_NAME", "VideoPlay");
        Activity activity = Robolectric.buildActivity(VideoDetectActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void noVideoToCheckPassesAndLeavingGivesNoResult() throws InterruptedException {
        Activity checked = start();
        // twobt_button6 starts the gallery check.
        checked.findViewById(R.id.twobt_button6).performClick();
        // the gallery is queried on the detection's own thread
        for (int i = 0; i < 50 && shadowOf(checked).getResultIntent() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(0, shadowOf(checked).getResultCode());
        // With nothing to check, the screen passes, giving result code 0 and state 2.
        assertEquals(2, shadowOf(checked).getResultIntent().getIntExtra("DETECTION_STATE", -9));

        Activity left = start();
        // The home item is how the up arrow reaches the screen. The test expects the screen to
        // finish with result code 2 and reads no state from it.
        left.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(left.isFinishing());
        assertEquals(2, shadowOf(left).getResultCode());
    }

    @Test
    public void corruptedVideoIsReportedNotThrown() {
        // the platform's retriever fails a damaged file with a plain RuntimeException
        String path = "/sdcard/DCIM/Camera/broken.mp4";
        // The exception is keyed to the data source built from this path, so only a retriever
        // opened on this same path throws it.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(path),
                new RuntimeException("setDataSource failed: status = 0x80000000"));
        VideoPlayDetection detection = new VideoPlayDetection(RuntimeEnvironment.getApplication(),
                new Handler(Looper.getMainLooper()), 0);

        // The RuntimeException must be caught inside and turned into false, rather than reaching
        // the test.
        assertFalse(detection.startDetectVideo(path));
        // Called after the assertion, so a failing assertion skips it.
        detection.recycleHandlerThread();
    }
}
