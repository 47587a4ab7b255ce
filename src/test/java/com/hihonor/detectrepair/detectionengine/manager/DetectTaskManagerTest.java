package com.hihonor.detectrepair.detectionengine.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.CommunicationDetectionService;
import com.hihonor.hwdetectrepair.commonbase.common.DetectionListenerInterface;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;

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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the automatic detections the way the UI hands them to the engine: item ids in, one
 * ResultRecord computed by the task out for each id, then onFinished.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectTaskManagerTest {
    private static final long TIMEOUT_MS = 60000L;

    private static final long CLOCK_STEP_MS = 200L;

    @Before
    public void resetEngine() throws Exception {
        Field instance = DetectTaskManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private Map<String, ResultRecord> run(String... ids) throws InterruptedException {
        Map<String, ResultRecord> results = new ConcurrentHashMap<>();
        AtomicBoolean finished = new AtomicBoolean(false);
        // The UI hands the engine an ArrayList, the only list type TaskDispatcher takes.
        List<String> items = new ArrayList<>(Arrays.asList(ids));
        DetectTaskManager.getInstance().startDetections(items, new DetectionListenerInterface() {
            @Override
            public void onDetectionBegin(String testId) {
            }

            @Override
            public void onDetectionComplete(String testId, ResultRecord result) {
                results.put(testId, result);
            }

            @Override
            public void onFinished() {
                finished.set(true);
            }
        });
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!finished.get() && System.currentTimeMillis() < end) {
            // The paused looper's clock only moves when the test moves it: the detections' delayed
            // messages (on the main and on background loopers) run as it advances.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CLOCK_STEP_MS));
            Thread.sleep(20L);
        }
        assertTrue("engine did not finish", finished.get());
        return results;
    }

    private void assertAllComputed(Map<String, ResultRecord> results, String... ids) {
        List<String> expected = Arrays.asList(ids);
        assertEquals(expected.size(), results.size());
        for (String id : expected) {
            assertNotNull("no result for " + id, results.get(id));
        }
    }

    @Test
    public void systemAndAppDetectionsReachResults() throws Exception {
        String[] ids = {"RootStatus", "upgrade", "LogDiagnostic", "performance", "AppCrash", "app_message",
            "AutoPlayRingtones", "InputMethod", "SecurityChipDetection", "ColorSettings"};
        assertAllComputed(run(ids), ids);
    }

    @Test
    public void powerAndStorageDetectionsReachResults() throws Exception {
        String[] ids = {"battery", "consumption", "temperature", "charging_exception", "storage"};
        assertAllComputed(run(ids), ids);
    }

    @Test
    public void connectivityDetectionsReachResults() throws Exception {
        String[] ids = {"wifi", "bluetooth", "gps", "nfc_detection"};
        assertAllComputed(run(ids), ids);
    }

    @Test
    public void sensorDetectionsReachResults() throws Exception {
        String[] ids = {"gravity", "gyroscope", "compass", "light", "proximity", "hall"};
        assertAllComputed(run(ids), ids);
    }

    @Test
    public void telephonyDetectionsReachResults() throws Exception {
        // Robolectric hands a bound client no binder of its own: give it the running service's,
        // as the system does for the client's action within the app's package.
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("detections.communication.CommunicationDetectionService").setPackage(
                app.getPackageName());
        CommunicationDetectionService service = Robolectric.setupService(CommunicationDetectionService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, CommunicationDetectionService.class), service.onBind(bind));
        String[] ids = {"communication", "networkSignal", "call", "gprs", "sim", "EsimTest"};
        assertAllComputed(run(ids), ids);
    }

    @Test
    public void contactSmsCalendarAndGalleryDetectionsReachResults() throws Exception {
        String[] ids = {"ContactDetection", "SMSDetection", "Calendar", "GalleryStart", "PictureLost"};
        assertAllComputed(run(ids), ids);
    }

    @Test
    @Config(shadows = DetectTaskManagerTest.DeviceAudioManagerShadow.class)
    public void audioDetectionReachesResult() throws Exception {
        String[] ids = {"AutoAudio", "AudioSetting"};
        assertAllComputed(run(ids), ids);
    }

    @Test
    public void unknownIdIsReportedWithEmptyRecord() throws Exception {
        Map<String, ResultRecord> results = run("no_such_item", "RootStatus");
        assertAllComputed(results, "no_such_item", "RootStatus");
    }

    /**
     * Answers AudioManager parameters as a device's audio HAL does: an unknown key reads as an
     * empty string and any key-value string is taken (Robolectric's shadow gives null and
     * rejects a pair without a trailing ';').
     */
    @Implements(AudioManager.class)
    public static class DeviceAudioManagerShadow extends ShadowAudioManager {
        @Implementation
        @Override
        protected String getParameters(String keys) {
            return "";
        }

        @Implementation
        @Override
        protected void setParameters(String keyValuePairs) {
        }
    }
}
