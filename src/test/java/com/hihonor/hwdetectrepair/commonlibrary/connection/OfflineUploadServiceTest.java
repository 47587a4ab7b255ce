/*
 * Writes one cached result file, runs the offline upload job against the stub fault-check server
 * rule, and checks that the file is gone and that exactly one upload request carried its content.
 * The job reaches the server through ConnectionService, so before the job starts the test creates
 * that service and registers its binder with the shadow application.
 */
package com.hihonor.hwdetectrepair.commonlibrary.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.hihonor.hwdetectrepair.stubserver.FaultCheckServer;
import com.hihonor.hwdetectrepair.stubserver.FaultCheckServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfflineUploadServiceTest {
    /**
     * Upper bound for the polling loop below. If the file survives this long, the assertFalse on
     * the file fails the test.
     */
    private static final long WAIT_MILLIS = 20000L;

    @Rule
    public final FaultCheckServerRule mServerRule = new FaultCheckServerRule();

    private FaultCheckServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws IOException {
        mServer = mServerRule.getServer();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void cachedResultIsUploadedAndItsFileDeleted() throws Exception {
        File cacheDir = new File(mApp.getFilesDir(), "upload_cache");
        // mkdirs returns false when the folder already exists, so this also checks that the test
        // starts without an upload_cache folder.
        assertTrue(cacheDir.mkdirs());
        File cached = new File(cacheDir, "result_1");
        String result = "{\"TransactionId\":\"t1\",\"Result\":\"pass\"}";
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(result.getBytes(StandardCharsets.UTF_8));
        }
        Intent intent = new Intent(mApp, ConnectionService.class);
        ConnectionService connectionService = Robolectric.buildService(ConnectionService.class, intent).create().get();
        IBinder binder = connectionService.onBind(intent);
        // A bindService call for ConnectionService, such as the job makes, then receives this
        // exact binder from the service created above.
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, ConnectionService.class),
                binder);

        OfflineUploadService job = Robolectric.buildService(OfflineUploadService.class).create().get();
        // The job is started directly with null parameters rather than through a scheduler.
        job.onStartJob(null);
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        // Deletion of the file is the completion signal. The upload finishes asynchronously, so
        // each round idles the main looper for posted callbacks and sleeps 50 ms, until the file
        // is gone or 20000 ms have passed.
        while (cached.exists() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertFalse(cached.exists());
        // The stub server filters requests by path, so a count of 1 shows that the file was sent
        // exactly once.
        List<FaultCheckServer.Request> requests = mServer.getRequests("/faultcheck/setRemindDetectionResult");
        assertEquals(1, requests.size());
        assertEquals(result, requests.get(0).getParams().get("result_content"));
        // Besides the file's exact JSON text as result_content, the request must carry appID
        // 900001.
        assertEquals("900001", requests.get(0).getParams().get("appID"));
    }
}
