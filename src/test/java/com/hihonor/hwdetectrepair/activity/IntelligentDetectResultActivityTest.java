/*
 * Drives the quick detection's result page through its fragments. It starts on the item list
 * (DetectionResultFragment), moves to the fault list (FaultDisplayFragment) through
 * tv_need_repair, and reaches the one-tap repair through youhua_button. The page is entered only
 * through skipNewDetectResultActivity, whose recorded intent is then built into the activity.
 * Bluetooth starts off, and the repair must turn it on from background threads. The helpers
 * therefore poll with real sleeps while idling the main looper, and wait until no TaskDispatcher
 * frame is on any thread. clickInList and repairBluetoothFromFaultPage are package-private and are
 * reused by QuickIntelligentDetectionTest.
 */
package com.hihonor.hwdetectrepair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.hwdetectrepair.records.DetectionRecord;
import com.hihonor.hwdetectrepair.ui.fragment.DetectionResultFragment;
import com.hihonor.hwdetectrepair.ui.fragment.FaultDisplayFragment;
import com.hihonor.remoterepair.repair.TaskDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The result page of the quick detection: the item list first, the fault pages on repair, where the
 * one-tap repair runs; recheck starts the detection again.
 */
@RunWith(RobolectricTestRunner.class)
public class IntelligentDetectResultActivityTest {
    @Test
    public void resultPageRepairsTheFaultsAndRechecks() throws InterruptedException {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting from off means the later isEnabled check can pass only through the repair.
        BluetoothAdapter.getDefaultAdapter().disable();
        List<SelfDetectResult> faults = new ArrayList<>();
        // An "AutoRepair" fault carrying a repair id and the name of a repair action; the one-tap
        // repair on the fault page acts on these.
        SelfDetectResult bluetoothOff = new SelfDetectResult("AutoRepair", null, "null", "833001001");
        bluetoothOff.setSelfDetectResultData("533001001",
            new ArrayList<>(Collections.singletonList("REPAIR_SETTING_BLUETOOTH_SWITCH_ON")), null, null);
        bluetoothOff.setFaultDes(R.string.fault_833001001);
        faults.add(bluetoothOff);
        List<DetectionRecord> records = new ArrayList<>();
        DetectionRecord bluetooth = new DetectionRecord("bluetooth", "quick_item_bluetooth",
            RuntimeEnvironment.getApplication());
        // Status 3 marks the row as failed, the same value QuickIntelligentDetectionTest finds on
        // faulty rows.
        bluetooth.setStatus(3);
        records.add(bluetooth);

        // The static helper only starts the activity from launcher; nothing is built until the
        // recorded intent is taken from the shadow.
        IntelligentDetectResultActivity.skipNewDetectResultActivity(launcher, faults, records, "t1");
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(IntelligentDetectResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("t1", started.getStringExtra("transactionid"));

        IntelligentDetectResultActivity result = repairBluetoothFromFaultPage(launcher, started);

        // Back on the item list (what Activity.onBackPressed does on a device; Robolectric's shadow
        // only finishes), recheck starts the quick detection again.
        result.getFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();
        clickInList(result, R.id.btn_restart);
        assertEquals(QuickIntelligentDetection.class.getName(),
            shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        // Recheck must both start the quick detection and finish this page.
        assertTrue(result.isFinishing());
    }

    @Test
    public void recycledFaultRowWithoutAdviceHidesTheOldAdvice() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        List<SelfDetectResult> faults = new ArrayList<>();
        SelfDetectResult withAdvice = new SelfDetectResult("MajorTip", null, "null", "833001001");
        withAdvice.setFaultDes(R.string.fault_833001001);
        withAdvice.setAdviseDes(R.string.advice_533001001);
        faults.add(withAdvice);
        // No advice string is set for this fault, so its row must show none.
        SelfDetectResult noAdvice = new SelfDetectResult("MajorTip", null, "null", "845001003");
        noAdvice.setFaultDes(R.string.fault_845001003);
        faults.add(noAdvice);
        DetectionRecord bluetooth = new DetectionRecord("bluetooth", "quick_item_bluetooth", launcher);
        bluetooth.setStatus(3);
        IntelligentDetectResultActivity.skipNewDetectResultActivity(launcher, faults,
            new ArrayList<>(Collections.singletonList(bluetooth)), "t1");
        IntelligentDetectResultActivity result = Robolectric.buildActivity(IntelligentDetectResultActivity.class,
            shadowOf(launcher).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        clickInList(result, R.id.tv_need_repair);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = result.getFragmentManager().findFragmentById(R.id.result_fragment).getView()
            .findViewById(R.id.recyclerView);
        // A fixed 1080-wide layout, up to 5000 high, makes both fault rows children of the list,
        // so the loop below can find them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 5000);
        RecyclerView.ViewHolder recycled = null;
        int rowWithoutAdvice = -1;
        // After the loop, recycled holds the holder showing the fault with advice, and
        // rowWithoutAdvice holds the adapter position of the other titled row; rows without
        // sim_title are ignored.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.sim_title);
            if (title != null && title.getText().toString().equals(result.getString(R.string.fault_833001001))) {
                recycled = list.getChildViewHolder(list.getChildAt(i));
            } else if (title != null) {
                rowWithoutAdvice = list.getChildAdapterPosition(list.getChildAt(i));
            }
        }
        // Scrolling reuses the holder of the row with advice for the row without.
        list.getAdapter().bindViewHolder(recycled, rowWithoutAdvice);
        assertEquals(result.getString(R.string.fault_845001003),
            ((TextView) recycled.itemView.findViewById(R.id.sim_title)).getText().toString());
        assertEquals(View.GONE, recycled.itemView.findViewById(R.id.sim_content).getVisibility());
    }

    /**
     * Opens the result page, goes from its item list to the fault pages ("Repair" under the faulty
     * items) and runs the one-tap repair there, which hands the fault's repair id to the repair
     * manager and so switches Bluetooth on. Offline: the repair result is kept for a later upload.
     */
    static IntelligentDetectResultActivity repairBluetoothFromFaultPage(Context context, Intent resultPage)
        throws InterruptedException {
        // As on a device: the radios that stay switchable in airplane mode.
        Settings.System.putString(context.getContentResolver(), "airplane_mode_toggleable_radios",
            "bluetooth,wifi,nfc");
        // With no active network, the repair cannot upload and keeps its result for later.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
            .setActiveNetworkInfo(null);
        IntelligentDetectResultActivity result = Robolectric.buildActivity(IntelligentDetectResultActivity.class,
            resultPage).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.getFragmentManager().findFragmentById(R.id.result_fragment)
            instanceof DetectionResultFragment);
        clickInList(result, R.id.tv_need_repair);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.getFragmentManager().findFragmentById(R.id.result_fragment)
            instanceof FaultDisplayFragment);
        // Guards against Bluetooth already being on, which would let the check below pass without
        // the repair.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        clickInList(result, R.id.youhua_button);
        // The repair switches Bluetooth on from another thread. The loop polls up to 200 times,
        // each pass a 50 ms real sleep plus 100 ms of main-looper time, so about 10 s of wall time
        // before the assertion fails. idleFor also runs delayed posts that fall due within that
        // time.
        for (int i = 0; i < 200 && !BluetoothAdapter.getDefaultAdapter().isEnabled(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // The repair's dispatcher goes on after the switch: it reports the finish and keeps the
        // result for upload. It is let end here, so that it cannot reach a later test.
        for (int i = 0; i < 200 && isRepairDispatcherRunning(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A dispatcher still running after about 10 s fails the test here instead of running on
        // into a later one.
        assertFalse(isRepairDispatcherRunning());
        // A last idle runs whatever the dispatcher posted just before it ended.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /**
     * Scans the stack of every live thread for a frame of TaskDispatcher. This finds the
     * dispatcher whatever its thread is called, but only while one of its methods is on that
     * stack.
     */
    private static boolean isRepairDispatcherRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (TaskDispatcher.class.getName().equals(frame.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    static void clickInList(Activity activity, int id) {
        // Only rows inside result_fragment's RecyclerView are searched, so the id must belong to
        // the page currently shown in that container.
        View page = activity.getFragmentManager().findFragmentById(R.id.result_fragment).getView();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // The same 1080-wide layout, up to 5000 high, so rows beyond the first screen are laid out
        // and findViewById can reach them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 5000);
        View button = list.findViewById(id);
        // The message is the id's resource entry name, so a failure names the missing button;
        // isShown also requires every ancestor to be visible.
        assertTrue(activity.getResources().getResourceEntryName(id), button != null && button.isShown());
        button.performClick();
    }
}
