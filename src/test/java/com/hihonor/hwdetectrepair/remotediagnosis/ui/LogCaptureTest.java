/*
 * Covers two log capture screens separately. The first test installs a package through the shadow
 * package manager and opens SelectAppActivity with that package preselected. It waits for the
 * progress area to hide, then confirms from the menu. The second test writes a one-entry zip
 * archive and opens LogViewActivity on its folder and file name. Both tests wait through
 * waitUntil, which runs the main looper and sleeps so that background loading can finish.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.hihonor.hwdetectrepair.remotediagnosis.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Remote log capture: picking an app to attach, and viewing a captured log archive.
 */
@RunWith(RobolectricTestRunner.class)
public class LogCaptureTest {
    /**
     * The first test installs a package under this name, so the app list has a real entry to show
     * and return.
     */
    private static final String PACKAGE = "com.example.notes";
    private static final long WAIT_MILLIS = 10000L;

    @Test
    public void pickedAppIsReturnedPaddedToThreeSlots() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.sourceDir = "/data/app/notes.apk";
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent pick = new Intent(app, SelectAppActivity.class)
                .putStringArrayListExtra("select_app_package", new ArrayList<>(Arrays.asList(PACKAGE)));
        SelectAppActivity select = Robolectric.buildActivity(SelectAppActivity.class, pick).setup().get();
        View progress = select.findViewById(R.id.progress_bar_area);
        // The progress area is gone once loading ends. The menu is clicked only after that, so the
        // list already holds the package.
        waitUntil(() -> progress.getVisibility() == View.GONE);

        shadowOf(select).clickMenuItem(R.id.rd_feedback_confirm_app);

        ShadowActivity shadowSelect = shadowOf(select);
        // The result code is 3. The single picked package comes back padded with two empty
        // strings, giving a list of three entries.
        assertEquals(3, shadowSelect.getResultCode());
        Intent result = shadowSelect.getResultIntent();
        assertEquals(Arrays.asList(PACKAGE, "", ""), result.getStringArrayListExtra("select_app_package"));
    }

    @Test
    public void capturedLogArchiveIsUnpackedAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "captured");
        // mkdirs returns false when the folder already exists, so files left over from an earlier
        // run make this assert fail.
        assertTrue(dir.mkdirs());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "log.zip")))) {
            zip.putNextEntry(new ZipEntry("kernel.log"));
            zip.write("boot ok".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        // logPath names the folder and logName the archive inside it. Together they point the
        // viewer at captured/log.zip.
        Intent intent = new Intent(app, LogViewActivity.class).putExtra("logPath", dir.getPath())
                .putExtra("logName", "log.zip");
        LogViewActivity activity = Robolectric.buildActivity(LogViewActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_List);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        assertEquals(1, list.getAdapter().getCount());
        // The single entry kernel.log is unpacked under files/logtemp, and the list shows one row
        // for it.
        assertTrue(new File(app.getFilesDir(), "logtemp/kernel.log").isFile());
    }

    /**
     * Unlike the wait in FeedbackLogActivityTest, this one only runs what is already due on the
     * looper and never moves its clock, so delayed posts stay pending. It returns quietly on
     * timeout.
     */
    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
