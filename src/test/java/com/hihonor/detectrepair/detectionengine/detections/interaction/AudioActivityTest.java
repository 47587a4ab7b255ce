/*
 * Starts the speaker, mic loop and receiver screens through Robolectric as a manual run (detctFlag
 * 0). It checks the result each one returns after the user's answer: the normal answer gives
 * result code 0 and state 2, and the fault answer gives code 1 and state 3. The main looper is
 * paused, so each test moves its clock with idle to let prompts, recordings and delayed steps run.
 * A custom AudioManager shadow and a fixed one-second media length make audio behave as on a
 * device. One test writes a headset mic fault straight to the module info file and reads it back.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.interaction.mic.MicBean;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectionParameters;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * Audio group (speaker, mic loop, receiver), each started as the engine starts it for a manual
 * run: the user's answer on what was heard comes back as the detection state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioActivityTest.DeviceAudioManager.class)
public class AudioActivityTest {
    /**
     * Audio parameters as a device's audio service takes them: pairs need no closing ';', and an
     * unknown key reads as an empty string.
     */
    @Implements(AudioManager.class)
    public static class DeviceAudioManager extends ShadowAudioManager {
        /**
         * The base shadow takes only pairs ending in ';', so one is appended when it is missing;
         * "k=v" and "k=v;" are then stored alike.
         */
        @Implementation
        @Override
        protected void setParameters(String keyValuePairs) {
            super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
        }

        @Implementation
        @Override
        protected String getParameters(String keys) {
            // The base shadow gives null for an unknown key; returning "" lets screens call string
            // methods on the answer.
            String value = super.getParameters(keys);
            return value == null ? "" : value;
        }
    }

    @Before
    public void setUp() {
        // every sound the screens play (prompts, the recorded sample) lasts one second
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Builds the screen with the extras the engine sets and drives it through create, start and
     * resume. It then moves the main clock 300 ms so messages posted during start-up run.
     */
    private static <T extends Activity> T start(Class<T> type, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("detctFlag", 0);
        intent.putExtra("DETECTION_NAME", name);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(300);
        return activity;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The test fails when no result intent was set. The default -9 marks a missing DETECTION_STATE
     * extra, apart from every real state, including the -1 used elsewhere.
     */
    private static int state(Activity activity) {
        Intent result = shadowOf(activity).getResultIntent();
        assertNotNull(result);
        return result.getIntExtra("DETECTION_STATE", -9);
    }

    /** Starts the speaker test and waits until the answer buttons show. */
    private static SpeakerActivity playingSpeaker() {
        SpeakerActivity activity = start(SpeakerActivity.class, "loud_speaker");
        // After the start click, 2500 ms of clock covers the one-second sound with margin before
        // the answer panel relative1 is checked.
        activity.findViewById(R.id.twobt_button10).performClick();
        idle(2500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative1).getVisibility());
        return activity;
    }

    @Test
    public void speakerAnswerComesBackAsDetectionState() {
        SpeakerActivity normal = playingSpeaker();
        // fourbt_button1 is the normal answer (code 0, state 2); fourbt_button4 below gives the
        // fault (code 1, state 3). Each answer uses a fresh screen.
        normal.findViewById(R.id.fourbt_button1).performClick();
        assertEquals(0, shadowOf(normal).getResultCode());
        assertEquals(2, state(normal));

        SpeakerActivity silent = playingSpeaker();
        silent.findViewById(R.id.fourbt_button4).performClick();
        assertEquals(1, shadowOf(silent).getResultCode());
        assertEquals(3, state(silent));
    }

    /** Records each mic while the prompt plays, plays the recording back, then gives the answer. */
    private static MicLoopActivity answerMics(int answerButton) {
        MicLoopActivity activity = start(MicLoopActivity.class, "micro_phone");
        activity.findViewById(R.id.twobt_button10).performClick();
        View answers = activity.findViewById(R.id.relative1);
        // Bounded at 40 steps of 500 ms, which is 20 s of clock. The loop stops as soon as a
        // result intent is set, since the answer panel shows once for each mic.
        for (int i = 0; i < 40 && shadowOf(activity).getResultIntent() == null; i++) {
            // the prompt plays while a mic records, then the recording plays back with the answers
            idle(500);
            if (answers.getVisibility() == View.VISIBLE) {
                // The same button answers every mic, so one fault answer should carry through to
                // the final state.
                activity.findViewById(answerButton).performClick();
            }
        }
        return activity;
    }

    @Test
    public void micLoopAnswerComesBackAsDetectionState() {
        MicLoopActivity normal = answerMics(R.id.fourbt_button1);
        assertEquals(0, shadowOf(normal).getResultCode());
        assertEquals(2, state(normal));

        MicLoopActivity noisy = answerMics(R.id.fourbt_button2);
        assertEquals(1, shadowOf(noisy).getResultCode());
        assertEquals(3, state(noisy));
    }

    @Test
    public void headsetMicFaultIsSavedUnderTheHeadsetMic() throws IOException {
        File moduleInfo = new File(DetectionParameters.LOG_FILE_DIR, ModuleInfo.MODULE_INFO_FILE_NAME);
        // The file is deleted first so the lines read back come only from this save.
        moduleInfo.delete();
        MicBean headsetMic = new MicBean(4, 0);
        headsetMic.setDetectResult(4);
        headsetMic.saveModuleInfo();
        List<String> lines = Files.readAllLines(moduleInfo.toPath());
        // The expected lines are ModuleInfo's module and error-number prefixes followed by their
        // values.
        assertTrue(lines.contains(ModuleInfo.BASIC_MODULE + "headset_mic"));
        assertTrue(lines.contains(ModuleInfo.BASIC_ERROR_NO + "HW_FAIL"));
    }

    @Test
    public void receiverAnswerComesBackAsDetectionState() {
        // the answer buttons show as the test starts; answering at once stops the pending prompt
        ReceiverActivity normal = start(ReceiverActivity.class, "telephone_receiver");
        // Clicking circle_image starts the test; the answer panel must already be visible right
        // after that click.
        normal.findViewById(R.id.circle_image).performClick();
        assertEquals(View.VISIBLE, normal.findViewById(R.id.relative1).getVisibility());
        normal.findViewById(R.id.fourbt_button1).performClick();
        assertEquals(0, shadowOf(normal).getResultCode());
        assertEquals(2, state(normal));

        ReceiverActivity noisy = start(ReceiverActivity.class, "telephone_receiver");
        noisy.findViewById(R.id.circle_image).performClick();
        // The fault answer comes at once, with no clock moved, and still yields code 1 and state
        // 3.
        noisy.findViewById(R.id.fourbt_button2).performClick();
        assertEquals(1, shadowOf(noisy).getResultCode());
        assertEquals(3, state(noisy));
    }
}
