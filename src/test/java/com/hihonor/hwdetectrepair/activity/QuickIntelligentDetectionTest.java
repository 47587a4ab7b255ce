/*
 * Runs the launcher end to end. Its items load on a loader thread and are listed, automatic ones
 * are told apart from interactive ones, and Start runs them all. The loop below alternates
 * main-looper idling with real sleeps so the engine's threads can progress. On each pass it
 * answers at most one thing: an alert dialog, a started detection screen, or the current
 * interactive fragment. It ends when the result page is started. The intent extras are then
 * checked row by row, and the flow finishes with the one-tap Bluetooth repair from
 * IntelligentDetectResultActivityTest.
 */
package com.hihonor.hwdetectrepair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.hihonor.detectrepair.detectionengine.detections.interaction.fragment.CombineBaseFragment;
import com.hihonor.detectrepair.detectionengine.detections.interaction.fragment.VibratorFragment;
import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.commonbase.utils.ParametersUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.hwdetectrepair.records.DetectionRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher: the items of assets/new_auto_detect_items.xml are loaded and listed; Start runs them
 * all and opens the result page, which shows the faults they found and repairs them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceAudioManager.class)
public class QuickIntelligentDetectionTest {
    /**
     * Tried in order on an interactive page, and only the first one that is present, shown and
     * enabled is clicked. A page therefore moves from its start button on to an answer over
     * several passes.
     */
    private static final int[] ANSWERS = {R.id.quick_intelligent_detection_start_btn, R.id.fourbt_button1,
        R.id.twobt_button6, R.id.circle_image};

    /**
     * The vibrator page gets twobt_button7 after start, and the vibrator row is then expected to
     * fail.
     */
    private static final int[] NOT_VIBRATING = {R.id.quick_intelligent_detection_start_btn, R.id.twobt_button7};

    @Test
    public void launchListsTheDetectionItems() throws InterruptedException {
        QuickIntelligentDetection activity = launch();

        // Holds the names of the items that run without interaction.
        List<String> automatic = activity.genericAutoTaskList();
        assertTrue(automatic.contains("performance"));
        assertTrue(automatic.contains("bluetooth"));
        // Items with an interaction fragment are not automatic.
        assertFalse(automatic.contains("vibrator"));
        ExpandableListView list = activity.findViewById(R.id.detect_list);
        // Only checks that at least one group is listed.
        assertTrue(list.getExpandableListAdapter().getGroupCount() > 0);
    }

    @Test
    public void startRunsEveryItemThenOpensTheResultPage() throws InterruptedException {
        // A phone with Bluetooth, switched off; turning it on times out here (no state broadcast).
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
            .setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        // Switched off up front, so the Bluetooth item finds it off and fails to turn it on within
        // the test.
        BluetoothAdapter.getDefaultAdapter().disable();
        QuickIntelligentDetection activity = launch();
        activity.findViewById(R.id.start_detection_button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent resultPage = null;
        List<String> answered = new ArrayList<>();
        // The automatic items run on the engine's threads; then the interactive ones come one at a
        // time and are answered as a user would: start, pass, or finishing the activity it opens.
        // Bounded by the clock: the engine's threads take some seconds, an item whose async half
        // never answers waits its own 10 s timeout, and Bluetooth waits 60 s to turn on.
        long deadline = System.currentTimeMillis() + 150_000L;
        while (resultPage == null && System.currentTimeMillis() < deadline) {
            Fragment current = activity.getFragmentManager().findFragmentById(R.id.normal_fragment);
            // The clock advances 10 ms per pass while an interactive page is up and 100 ms
            // otherwise, so an interactive page sees many small steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                current instanceof CombineBaseFragment ? 10 : 100));
            // The real sleep gives the engine's background threads time to run; idling alone only
            // runs the main looper.
            Thread.sleep(20);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            // Order matters: an open alert dialog is closed through its neutral button first, then
            // started activities are handled, and the page is answered only when neither is
            // pending.
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            } else if (started != null && started.requestCode < 0) {
                // The shadow records a plain startActivity with requestCode -1, which tells the
                // result page apart from the detections' startActivityForResult.
                resultPage = started.intent;
            } else if (started != null) {
                // Any other started activity is an item's own detection screen; it is answered at
                // once with RESULT_OK and DETECTION_STATE 2, without being built.
                shadow.receiveResult(started.intent, Activity.RESULT_OK,
                    new Intent().putExtra("DETECTION_STATE", 2));
            } else if (current instanceof CombineBaseFragment && current.getView() != null) {
                // The vibration is answered "not vibrating", the others pass.
                answer(current.getView(), current instanceof VibratorFragment ? NOT_VIBRATING : ANSWERS);
                // Each page name is kept once, so the checks below can see which pages were
                // reached.
                if (!answered.contains(current.getClass().getSimpleName())) {
                    answered.add(current.getClass().getSimpleName());
                }
            }
        }
        // The message lists the pages answered, the fragment still shown and the last dialog, so a
        // timeout shows where the run stopped.
        assertNotNull(answered + " on " + activity.getFragmentManager().findFragmentById(R.id.normal_fragment)
            + " dialog " + ShadowDialog.getLatestDialog(), resultPage);
        assertEquals(IntelligentDetectResultActivity.class.getName(),
            resultPage.getComponent().getClassName());
        assertTrue(answered.toString(),
            answered.contains("FingerCheckFragment") && answered.contains("VibratorFragment"));
        // The run must also have written its result file into the log directory.
        assertTrue(new File(ParametersUtils.getLogFileDir(), "self_test_result.xml").isFile());
        assertTrue(activity.isFinishing());
        List<String> rows = new ArrayList<>();
        List<Integer> states = new ArrayList<>();
        // rows and states are built as parallel lists, so indexOf on rows gives the index of that
        // row's state.
        for (Object record : (List<?>) resultPage.getSerializableExtra("recordList")) {
            rows.add(((DetectionRecord) record).getName());
            states.add(((DetectionRecord) record).getStatus());
        }
        // The system items are merged into one row; the interactive ones keep theirs.
        assertTrue(rows.toString(), rows.contains("system_performance") && !rows.contains("performance"));
        assertTrue(rows.contains("vibrator"));
        // The faults found mark their rows: Bluetooth, gravity, the vibrator and the merged charge
        // row fail.
        assertEquals(3, (int) states.get(rows.indexOf("bluetooth")));
        assertEquals(3, (int) states.get(rows.indexOf("vibrator")));
        assertEquals(3, (int) states.get(rows.indexOf("gravity")));
        assertEquals(3, (int) states.get(rows.indexOf("charge")));
        List<String> faults = new ArrayList<>();
        for (Object fault : (List<?>) resultPage.getSerializableExtra("resultList")) {
            faults.add(((SelfDetectResult) fault).getFaultDescriptionId());
        }
        // Bluetooth did not turn on, the gravity sensor failed, power saving is off, the phone
        // does not vibrate, its temperature cannot be checked.
        assertTrue(faults.toString(), faults.containsAll(Arrays.asList("833001001", "845001003", "803004011",
            "844001001", "805001006")));

        // On the fault page, the one-tap repair switches Bluetooth on.
        IntelligentDetectResultActivityTest.repairBluetoothFromFaultPage(activity, resultPage);
    }

    /**
     * Polls up to 200 times, each pass a 50 ms real sleep and a main-looper idle, so it waits
     * about 10 s at most for root_view to become visible.
     */
    private static QuickIntelligentDetection launch() throws InterruptedException {
        QuickIntelligentDetection activity = Robolectric.buildActivity(QuickIntelligentDetection.class)
            .setup().visible().get();
        // The items are read on a loader thread; the list shows once they are in.
        View root = activity.findViewById(R.id.root_view);
        for (int i = 0; i < 200 && root.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, root.getVisibility());
        return activity;
    }

    /**
     * Clicks at most one button. If none is present, shown and enabled, nothing happens, and the
     * caller tries again on its next pass.
     */
    private static void answer(View page, int[] answers) {
        for (int id : answers) {
            View button = page.findViewById(id);
            if (button != null && button.isShown() && button.isEnabled()) {
                button.performClick();
                return;
            }
        }
    }
}
