package com.hihonor.remoterepair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;

import com.hihonor.remoterepair.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The remote repair screen, opened by the REPAIR_REMOTE_REPAIR action as RemoteDiagnosisActivity
 * opens it: the asked repair is listed, and start runs it on the real setting.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteRepairActivityTest {
    private static final long WAIT_MILLIS = 10000L;

    @Test
    public void startRunsTheAskedRepairOnTheSetting() throws InterruptedException, IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Without a network the result is kept for a later upload instead of sent now.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Settings.System.putInt(app.getContentResolver(), "accelerometer_rotation", 0);
        Intent intent = new Intent("com.hihonor.hwdetectrepair.REPAIR_REMOTE_REPAIR").setPackage(app.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("transactionid", "t1");
        bundle.putInt("TIMEOUT", 0);
        bundle.putStringArray("field_diagnose", new String[] {"REPAIR_SETTING_AUTOROTATE_SCREEN_SWITCH_ON"});
        bundle.putString("extra", "{\"detect_type\":2}");
        intent.putExtras(bundle);
        assertEquals(RemoteRepairActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        RemoteRepairActivity activity = Robolectric.buildActivity(RemoteRepairActivity.class, intent).setup().get();
        RemoteRepairFragment fragment = (RemoteRepairFragment) activity.getFragmentManager()
                .findFragmentByTag("remote_repair");
        waitUntil(() -> fragment.getDisplayList().size() == 1);
        Button start = activity.findViewById(R.id.id_start);
        start.performClick();
        waitUntil(() -> activity.getString(R.string.rr_repair_done).contentEquals(start.getText()));

        assertEquals(activity.getString(R.string.rr_repair_done), start.getText().toString());
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "accelerometer_rotation", -1));
        // The result is saved for the upload under the asked repair id.
        String saved = new String(Files.readAllBytes(new File(activity.getFilesDir(),
                "remote_repair_result.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("REPAIR_SETTING_AUTOROTATE_SCREEN_SWITCH_ON"));
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50L);
        }
    }
}
