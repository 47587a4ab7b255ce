/*
 * Exercises config downloading in two steps. The first test starts ConfigUpdateJobService with
 * hand-built job parameters. It polls the service's shadow until the job reports finished and
 * expects no reschedule. The second test runs NotifyConfigUpdate twice against a local
 * ConfigServer over HTTPS: the first download cannot be stored and the second succeeds.
 */
package com.hihonor.hwdetectrepair.smartnotify.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.content.Context;

import com.hihonor.hwdetectrepair.stubserver.ConfigServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The config update retry job asks GRS for the config server and ends when no address is known.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateJobServiceTest {
    @Test
    public void jobEndsWithoutRescheduleWhenGrsKnowsNoConfigServer() throws InterruptedException {
        ConfigUpdateJobService service = Robolectric.setupService(ConfigUpdateJobService.class);
        // The job id is the only value given. Every other field is null, zero or false.
        JobParameters params = new JobParameters(null, null, 1903281024, null, null, null, 0,
                false, false, false, null, null, null);

        // onStartJob returns true when the work goes on in the background. The test therefore
        // polls for up to 10 s until jobFinished has been called.
        assertTrue(service.onStartJob(params));
        long end = System.currentTimeMillis() + 10000L;
        while (!shadowOf(service).getIsJobFinished() && System.currentTimeMillis() < end) {
            Thread.sleep(50L);
        }
        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
    }

    @Test
    public void packageThatFailsItsCheckIsFetchedAgainNextTime() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConfigServer server = new ConfigServer();
        server.start(ConfigServer.DEFAULT_PORT);
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(server.getSslContext().getSocketFactory());
            File rules = new File(app.getCacheDir(), "NotifyRules.xml");
            Files.write(rules.toPath(), "<NotifyRules/>".getBytes(StandardCharsets.UTF_8));
            // The server offers the rules file under "2", which is the value
            // SmartNotifyServiceTest later finds stored for smFat.
            server.putConfig("2", rules);
            File dir = new File(app.getFilesDir(), "smartnotify_faulttree");
            // A folder where the package goes: the download cannot be written and fails its check.
            assertTrue(new File(dir, "NotifyConfig.zip").mkdirs());
            NotifyConfigUpdate update = new NotifyConfigUpdate(app, dir.getPath(), "NotifyConfig.zip",
                    new RequestEntity("https://127.0.0.1:" + ConfigServer.DEFAULT_PORT, "/servicesupport/updateserver/data/x", "GET"));
            update.updateConfig("smFat", false);
            // After the failed first call, nothing has been written to the target folder.
            assertFalse(new File(dir, "NotifyRules.xml").exists());

            update.updateConfig("smFat", false);
            // The identical second call now fetches and writes the rules. This shows the failed
            // attempt was not recorded as done.
            assertTrue(new File(dir, "NotifyRules.xml").exists());
        } finally {
            // Stops the server even when an assert fails, which frees the fixed port that
            // SmartNotifyServiceTest also uses.
            server.stop();
        }
    }
}
