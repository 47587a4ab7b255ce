package com.hihonor.hwdetectrepair.smartnotify.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The config update retry job asks GRS for the config server and ends when no address is known.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateJobServiceTest {
    @Test
    public void jobEndsWithoutRescheduleWhenGrsKnowsNoConfigServer() throws InterruptedException {
        ConfigUpdateJobService service = Robolectric.setupService(ConfigUpdateJobService.class);
        JobParameters params = new JobParameters(null, null, 1903281024, null, null, null, 0,
                false, false, false, null, null, null);

        assertTrue(service.onStartJob(params));
        long end = System.currentTimeMillis() + 10000L;
        while (!shadowOf(service).getIsJobFinished() && System.currentTimeMillis() < end) {
            Thread.sleep(50L);
        }
        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
    }
}
