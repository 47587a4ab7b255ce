/*
 * Drives RemoteRepairActivity and its RemoteRepairFragment, tagged remote_repair, with the repair
 * ids passed in the field_diagnose extra. The first test checks that the action resolves to this
 * activity, waits for the fragment to list both repairs, clicks start and waits for the button's
 * done text. It then checks the settings, each row's marks and the single upload recorded by the
 * stub fault-check server. The second test checks that two ids touching one setting stay two rows
 * in their given order. waitUntil idles the main looper between short sleeps because loading,
 * repairing and uploading finish through posted work.
 */
package com.hihonor.remoterepair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.hihonor.hwdetectrepair.stubserver.FaultCheckServer;
import com.hihonor.hwdetectrepair.stubserver.FaultCheckServerRule;
import com.hihonor.remoterepair.R;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The remote repair screen, opened by the REPAIR_REMOTE_REPAIR action as RemoteDiagnosisActivity
 * opens it: the asked repairs are listed, start runs them on the real settings, and their results
 * are uploaded to the fault-check server.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteRepairActivityTest {
    /**
     * waitUntil returns on timeout without failing, so the assertions after each wait report the
     * failure.
     */
    private static final long WAIT_MILLIS = 10000L;
    private static final String ROTATE = "REPAIR_SETTING_AUTOROTATE_SCREEN_SWITCH_ON";
    private static final String SOUND = "REPAIR_SETTING_SCREEN_TOUCH_SOUND_SWITCH_ON";

    /**
     * Provides the stub fault-check server, which records requests by path.
     */
    @Rule
    public final FaultCheckServerRule mServerRule = new FaultCheckServerRule();

    @Test
    public void startRunsTheAskedRepairsAndUploadsTheirResults() throws InterruptedException, JSONException {
        Application app = RuntimeEnvironment.getApplication();
        // Binds the connection service so the result upload reaches the stub server.
        mServerRule.bindConnectionService();
        // Both settings start at 0, so a 1 afterwards shows that each repair really ran.
        Settings.System.putInt(app.getContentResolver(), "accelerometer_rotation", 0);
        Settings.System.putInt(app.getContentResolver(), "sound_effects_enabled", 0);
        // setPackage limits resolution to this app, so the assertion below checks that its own
        // manifest maps the action to RemoteRepairActivity.
        Intent intent = new Intent("com.hihonor.hwdetectrepair.REPAIR_REMOTE_REPAIR").setPackage(app.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("transactionid", "t1");
        bundle.putInt("TIMEOUT", 0);
        bundle.putStringArray("field_diagnose", new String[] {ROTATE, SOUND});
        bundle.putString("extra", "{\"detect_type\":2}");
        intent.putExtras(bundle);
        assertEquals(RemoteRepairActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        RemoteRepairActivity activity = Robolectric.buildActivity(RemoteRepairActivity.class, intent).setup().get();
        RemoteRepairFragment fragment = (RemoteRepairFragment) activity.getFragmentManager()
                .findFragmentByTag("remote_repair");
        // The fragment fills its list through posted work, so both rows must be present before
        // start is pressed.
        waitUntil(() -> fragment.getDisplayList().size() == 2);
        Button start = activity.findViewById(R.id.id_start);
        start.performClick();
        // contentEquals compares the string with the button's CharSequence without converting it.
        waitUntil(() -> activity.getString(R.string.rr_repair_done).contentEquals(start.getText()));

        assertEquals(activity.getString(R.string.rr_repair_done), start.getText().toString());
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "accelerometer_rotation", -1));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "sound_effects_enabled", -1));
        // Both rows succeeded: each shows the success mark and no "Repair failed" text.
        ListView list = activity.findViewById(R.id.id_repair_listview);
        // getChildCount counts only rows that have views, so 2 also shows both rows were laid out.
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            View mark = row.findViewById(R.id.iv_state_success);
            // isShown needs the view and all its ancestors visible, and the background check shows
            // the mark has its image.
            assertTrue(mark.isShown() && mark.getBackground() != null);
            assertFalse(row.findViewById(R.id.faile_part).isShown() || row.findViewById(R.id.item_repair_result).isShown());
        }
        // The saved results go up under the session's transaction id, one entry for each repair run.
        FaultCheckServer server = mServerRule.getServer();
        waitUntil(() -> !server.getRequests("/faultcheck/setDetectionResult").isEmpty());
        List<FaultCheckServer.Request> uploads = server.getRequests("/faultcheck/setDetectionResult");
        // Exactly one upload covers both repairs.
        assertEquals(1, uploads.size());
        // result_content is URL-safe Base64 of a JSON object holding the transaction id and the
        // repair results.
        JSONObject upload = new JSONObject(new String(Base64.getUrlDecoder().decode(
                uploads.get(0).getParams().get("result_content")), StandardCharsets.UTF_8));
        assertEquals("t1", upload.getString("TransactionId"));
        String results = upload.getJSONObject("RepairResults").getString("result");
        assertTrue(results, results.contains(ROTATE) && results.contains(SOUND));
    }

    @Test
    public void twoIdsOfTheSameFieldAreListedAsTwoRepairs() throws InterruptedException {
        // The same setting with the opposite switch.
        String rotateOff = ROTATE.replace("_ON", "_OFF");
        Bundle bundle = new Bundle();
        bundle.putStringArray("field_diagnose", new String[] {rotateOff, ROTATE});
        // Only the ids are needed to list the repairs; no action or transaction extras are given.
        RemoteRepairActivity activity = Robolectric.buildActivity(RemoteRepairActivity.class,
                new Intent().putExtras(bundle)).setup().get();
        ListView list = activity.findViewById(R.id.id_repair_listview);
        waitUntil(() -> list.getAdapter().getCount() == 2);

        List<RemoteRepairData> shown = ((RemoteRepairFragment) activity.getFragmentManager().findFragmentByTag("remote_repair"))
                .getDisplayList();
        // Rows keep the order of the extra's array, even though both ids touch the same setting.
        assertEquals(rotateOff, shown.get(0).getRepairId());
        assertEquals(ROTATE, shown.get(1).getRepairId());
    }

    /**
     * Checks the condition, idles the main looper and sleeps 50 ms, until it holds or ten seconds
     * pass.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50L);
        }
    }
}
