package com.hihonor.remoterepair.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.parsetask.RepairDiagnosisData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One-tap repair from the result page: the repair ids are matched to their tasks through
 * RemoteRepair.xml and repair_task_items.xml, run for real and their results saved.
 */
@RunWith(RobolectricTestRunner.class)
public class RepairTaskManagerTest {
    private static final long TIMEOUT_MILLIS = 20000L;

    @Test
    public void diagnosisRepairRunsKnownIdsAndReportsUnknownOnes() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Without a network the results are cached for a later upload instead of sent now.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Settings.System.putInt(app.getContentResolver(), "accelerometer_rotation", 0);
        List<RemoteRepairData> results = new ArrayList<>();
        boolean[] finished = new boolean[1];
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 17) {
                results.add((RemoteRepairData) msg.obj);
            } else if (msg.what == 34) {
                finished[0] = true;
            }
            return true;
        });

        RepairTaskManager.getInstance().startDiagnosisRepair(Arrays.asList(
                new RepairDiagnosisData("REPAIR_SETTING_AUTOROTATE_SCREEN_SWITCH_ON"),
                new RepairDiagnosisData("REPAIR_NOT_A_REPAIR_ID")), "t1", 0, handler);
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!finished[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50L);
        }

        assertTrue(finished[0]);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "accelerometer_rotation", -1));
        assertEquals(2, results.size());
        assertEquals("idError", results.get(0).getRepairResultStr());
        assertEquals("REPAIR_SETTING_AUTOROTATE_SCREEN_SWITCH_ON", results.get(1).getRepairId());
    }
}
