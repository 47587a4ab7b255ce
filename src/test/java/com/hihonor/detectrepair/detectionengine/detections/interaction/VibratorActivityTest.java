/*
 * Starts the vibrator detection screen with the extras the engine passes, taps circle_image to
 * begin, then taps one of the two answer buttons. It checks what the screen reports back: the
 * result code and the DETECTION_STATE of its result intent. When a jobId extra was given, it also
 * checks for a local broadcast that carries that job id and the answer.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.detectrepair.detectionengine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Vibrator detection, started as the engine starts it: the user's answer comes back as the
 * detection state.
 */
@RunWith(RobolectricTestRunner.class)
public class VibratorActivityTest {
    /**
     * Without a jobId, the extra is left out of the intent entirely rather than set to null.
     */
    private ShadowActivity runVibrator(int answerButton) {
        return runVibrator(answerButton, null);
    }

    /**
     * The main looper is idled after setup so posts made at start-up run before the clicks;
     * performClick then calls each click handler synchronously on the test thread.
     */
    private ShadowActivity runVibrator(int answerButton, String jobId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VibratorActivity.class);
        intent.putExtra("detctFlag", 0);
        if (jobId != null) {
            intent.putExtra("jobId", jobId);
        }
        intent.putExtra("DETECTION_NAME", "vibrator");
        Activity activity = Robolectric.buildActivity(VibratorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.circle_image).performClick();
        activity.findViewById(answerButton).performClick();
        return shadowOf(activity);
    }

    @Test
    public void userAnswerComesBackAsDetectionState() {
        // twobt_button6 is the pass answer, giving result code 0 and state 2.
        ShadowActivity pass = runVibrator(R.id.twobt_button6);
        assertEquals(0, pass.getResultCode());
        assertEquals(2, pass.getResultIntent().getIntExtra("DETECTION_STATE", -9));

        // twobt_button7 is the fail answer, giving result code 1 and state 3.
        ShadowActivity fail = runVibrator(R.id.twobt_button7);
        assertEquals(1, fail.getResultCode());
        assertEquals(3, fail.getResultIntent().getIntExtra("DETECTION_STATE", -9));
    }

    @Test
    public void supportServiceJobIsToldTheResult() {
        // The receiver is registered before the screen runs, so a broadcast sent during the run
        // cannot be missed; the plain ArrayList is only touched from the main thread.
        List<Intent> results = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        results.add(intent);
                    }
                }, new IntentFilter("com.hihonor.hwdetectrepair.manual_detect_result"));

        // Fail answer with jobId "job-7": the broadcast must echo that id and carry the result
        // "fail".
        runVibrator(R.id.twobt_button7, "job-7");
        // the local broadcast is delivered on the main thread
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one broadcast is expected, so a repeated send for the same answer fails here.
        assertEquals(1, results.size());
        assertEquals("job-7", results.get(0).getStringExtra("jobId"));
        assertEquals("fail", results.get(0).getStringExtra("result"));
    }
}
