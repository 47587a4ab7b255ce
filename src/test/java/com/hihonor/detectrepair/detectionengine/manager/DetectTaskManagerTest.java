package com.hihonor.detectrepair.detectionengine.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.hihonor.detectrepair.detectionengine.detections.function.communication.CommunicationDetectionService;
import com.hihonor.detectrepair.detectionengine.detections.function.wifi.WifiSpeedTest;
import com.hihonor.hwdetectrepair.commonbase.common.DetectionListenerInterface;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.faulttree.FaultTreeUpdate;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.stubserver.FaultCheckServerRule;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

/**
 * Runs the automatic detections the way the UI hands them to the engine: item ids in, one
 * ResultRecord computed by the task out for each id, then onFinished.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectTaskManagerTest {
    // A task that never hears back from its async half waits its own real-time timeout (10 s, 60 s
    // in mode 1): a group of many such tasks needs minutes on a slow machine.
    private static final long TIMEOUT_MS = 240000L;

    private static final long CLOCK_STEP_MS = 200L;

    private static final String ENGINE_THREAD = "DetectTaskManager";

    private final Set<String> mNotBuilt = ConcurrentHashMap.newKeySet();

    @Rule
    public final FaultCheckServerRule mServerRule = new FaultCheckServerRule();

    @Before
    public void resetEngine() throws Exception {
        // The engine's start fetches the fault trees from the server: the rule's test mode points
        // it at the stand-in server on this machine.
        reset(DetectTaskManager.class, "sInstance");
        reset(FaultTreeUpdate.class, "sFaultTreeUpdate");
    }

    private static void reset(Class<?> type, String singleton) throws Exception {
        Field instance = type.getDeclaredField(singleton);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private Map<String, ResultRecord> run(String... ids) throws InterruptedException {
        return run(0, ids);
    }

    private Map<String, ResultRecord> run(int detectFlag, String... ids) throws InterruptedException {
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
                // The engine's own thread reports the ids it could not build a task for; the
                // dispatcher reports what the tasks computed.
                if (ENGINE_THREAD.equals(Thread.currentThread().getName())) {
                    mNotBuilt.add(testId);
                }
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
            assertFalse("no task built for " + id, mNotBuilt.contains(id));
        }
    }

    @Test
    public void systemAndAppDetectionsReachResults() throws Exception {
        String[] ids = {"RootStatus", "upgrade", "LogDiagnostic", "performance", "AppCrash", "ThirdPartyApp",
            "app_message", "AutoPlayRingtones", "InputMethod", "SecurityChipDetection", "ColorSettings",
            "KnownFault", "dmd", "WeChatMsgDetection", "WeChat_Performance", "AbroadDetection", "SingleAppDetection",
            "LcdDropDetection"};
        // Handed over as the remote diagnosis hands them (mode 1): in mode 0 the stability
        // detection is built but not run.
        assertAllComputed(run(1, ids), ids);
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
    public void wifiSpeedTestOnLinkBelowThresholdFails() throws Exception {
        // The speed-test server sends the 10 MB body at 64 KB/s (512 kbps), below the 1024 kbps
        // threshold, so no run moves it before the shared 20 s deadline.
        int size = 10 * 1024 * 1024;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/speedtest/" + size, exchange -> {
            exchange.sendResponseHeaders(200, size);
            OutputStream body = exchange.getResponseBody();
            byte[] chunk = new byte[32 * 1024];
            for (int sent = 0; sent < size; sent += chunk.length) {
                body.write(chunk);
                body.flush();
                LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(500L));
            }
            exchange.close();
        });
        server.start();
        try {
            assertFalse(WifiSpeedTest.getInstance().speedTest(RuntimeEnvironment.getApplication(),
                    Map.of("hostIp", "127.0.0.1", "hostPort", String.valueOf(server.getAddress().getPort()))));
        } finally {
            server.stop(0);
        }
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
        String[] ids = {"communication", "networkSignal", "call", "gprs", "sim", "EsimTest", "network_connection",
            "callAudio", "NetworkDetectOfCall", "NetIssueWhenCallingTask", "DualCtSimCardDetectionTask",
            "SmartCareDataDetectionTask", "SmartCareMicStemDetectionTask", "SmartCarePADetectionTask",
            "ApnDetectionTask", "SimStateDetectionTask", "SignalDetectionTask", "SimAgingDetectionTask",
            "HistoryCallDetectionTask", "NetworkConnectDetectionTask", "NetworkSetDetectionTask",
            "SimAbrasionDetectionTask", "CallSetDetectionTask", "RealTimeCallDetectionTask", "SimFileDetectionTask",
            "RfHardWareDetectionTask", "AppNetworkDetectionTask", "BackgroundNetworkDetectionTask"};
        assertAllComputed(run(ids), ids);
    }

    @Test
    public void contactSmsCalendarAndGalleryDetectionsReachResults() throws Exception {
        String[] ids = {"ContactDetection", "CONTACT_SHOW_ERROR", "CLOUD_CONTACTS_ERROR", "CONTACT_SAVE_ERROR",
            "CALL_NAME_ERROR", "INCOMING_NO_SOUND", "INCOMING_NOT_SHOWING", "MISSEDCALL_NOTIFICATION", "AUTO_DIALING",
            "SMSDetection", "SMART_SMS", "SMS_NOTIFICATION_SOUND", "Calendar", "MemorandumDetection", "GalleryStart",
            "PictureLost"};
        assertAllComputed(run(ids), ids);
    }

    @Test
    public void calendarWithoutCalendarAppSavesNoSilenceFault() throws Exception {
        // No calendar app is installed, so nothing is checked and no fault may be saved.
        DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(0);
        saver.resetResultSaver(Arrays.asList("Calendar"));
        run("Calendar");
        List<String> faults = saver.getFaultIds("Calendar");
        saver.resetFieldInit();
        assertEquals(0, faults.size());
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
        assertEquals(2, results.size());
        assertTrue(mNotBuilt.contains("no_such_item"));
        assertEquals(ResultRecord.STAT_IDLE, results.get("no_such_item").getStatus());
        assertNotNull(results.get("RootStatus"));
        assertFalse(mNotBuilt.contains("RootStatus"));
        // The engine's start asked for the fault trees, and only the server on this machine.
        assertTrue(mServerRule.getServer().getRequests("/idap/getLatestVersionNoEncrypt").size()
                + mServerRule.getServer().getRequests("/idap/getLatestVersion").size() > 0);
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
