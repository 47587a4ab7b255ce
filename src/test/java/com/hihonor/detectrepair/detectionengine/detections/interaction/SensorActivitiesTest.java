/*
 * Drives the light, hall, NFC and GPS detection screens through Robolectric. Each test fakes the
 * hardware a screen looks for and starts the screen through startController with the engine's
 * quick-mode extras. It then feeds sensor events, a tag intent or satellite status, and reads the
 * DETECTION_STATE the screen puts in its result intent: 2 for pass, 3 for fail. The main looper is
 * paused, so every wait moves its clock with idleFor and also sleeps in real time, which lets the
 * screens' worker threads run. The one shadow sensor manager fetched in setUp serves every screen
 * in a test.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.SystemProperties;

import com.hihonor.detectrepair.detectionengine.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.Collections;

/**
 * Light, hall, NFC and GPS detections (sensor group), started in the quick mode the engine uses:
 * the sensor's answer passes, the user's fault button fails.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorActivitiesTest {
    /**
     * The hall screen is given a sensor and fed events under this raw type, so addSensor and send
     * must both use this same number.
     */
    private static final int SENSOR_TYPE_HALL = 65538;

    /**
     * Shadow of the application's SensorManager; sensors added and events sent here reach
     * whichever activity registered a listener during the test.
     */
    private ShadowSensorManager mSensors;

    @Before
    public void setUp() {
        mSensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
    }

    /**
     * Same as startController, but hands back only the activity, for tests that never drive its
     * lifecycle any further.
     */
    private Activity start(Class<? extends Activity> activityClass) {
        return startController(activityClass).get();
    }

    /**
     * Builds the activity with the extras the engine passes (detctFlag 0, DETECT_MODE QUICK) and
     * runs it through setup, which creates, starts and resumes it. It then moves the paused main
     * looper 300 ms so messages posted with short delays at start-up have run before the test
     * acts.
     */
    private <T extends Activity> ActivityController<T> startController(Class<T> activityClass) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activityClass);
        intent.putExtra("detctFlag", 0);
        intent.putExtra("DETECT_MODE", "QUICK");
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return controller;
    }

    /** Runs the main looper (and the time the app's worker threads need) until the screen has a result. */
    private boolean waitForResult(Activity activity) throws InterruptedException {
        // Up to 200 rounds, each moving the looper 100 ms and sleeping 20 ms of real time: about
        // 20 s of simulated time, and at least 4 s of real time, before it gives up and returns
        // false.
        for (int i = 0; i < 200 && shadowOf(activity).getResultIntent() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return shadowOf(activity).getResultIntent() != null;
    }

    private int state(Activity activity) {
        // The -9 default comes back when the result intent lacks DETECTION_STATE, so a missing
        // state fails the assertion apart from 2 or 3. If there is no result intent at all,
        // getResultIntent is null and this line throws.
        return shadowOf(activity).getResultIntent().getIntExtra("DETECTION_STATE", -9);
    }

    /**
     * Wraps the one value in a single-element array under a new shadow sensor of the given type,
     * and hands the event to every listener registered with the shadow manager, on the calling
     * thread.
     */
    private void send(int type, float value) {
        mSensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(ShadowSensor.newInstance(type), new float[] {value}).build());
    }

    @Test
    public void hallSensorClosingPassesAndFaultButtonFails() {
        // Without a sensor of this type added, the shadow manager has none for the screen to find.
        mSensors.addSensor(ShadowSensor.newInstance(SENSOR_TYPE_HALL));
        // Set before the screen starts, so the value is already in place when the activity is
        // created.
        SystemProperties.set("ro.config.huawei_smallwindow", "0,0,100,100");
        Activity passed = start(HallSensorActivity.class);
        // A reading of 0 followed by 1 is the sequence this test expects to pass; no looper idling
        // happens between these events and the assertion.
        send(SENSOR_TYPE_HALL, 0f);
        send(SENSOR_TYPE_HALL, 1f);
        assertEquals(2, state(passed));

        // The second screen still finds the hall sensor added above, because the shadow manager is
        // the same for the whole test.
        Activity failed = start(HallSensorActivity.class);
        // fourbt_button3 is the user's fault button; clicking it ends the detection as failed
        // without any sensor event being sent.
        failed.findViewById(R.id.fourbt_button3).performClick();
        assertEquals(3, state(failed));
    }

    @Test
    public void lightSensorCoveredAndUncoveredPassesAndFaultButtonFails() {
        // Both the light feature flag and a light sensor are faked before the screen starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT, true);
        mSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        Activity passed = start(LightSensorActivity.class);
        // the limits come from the first three seconds of readings
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // One covered reading (0) and two uncovered ones (100) are sent only after the four
        // seconds above have passed on the looper clock.
        send(Sensor.TYPE_LIGHT, 0f);
        send(Sensor.TYPE_LIGHT, 100f);
        send(Sensor.TYPE_LIGHT, 100f);
        assertEquals(2, state(passed));

        Activity failed = start(LightSensorActivity.class);
        failed.findViewById(R.id.fourbt_button3).performClick();
        assertEquals(3, state(failed));
    }

    private ActivityController<NFCSensorActivity> startNfcAndTapStart() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // The NFC feature, a running process named com.android.nfc and an enabled adapter are all
        // faked before the screen starts.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ActivityManager.RunningAppProcessInfo nfcProcess = new ActivityManager.RunningAppProcessInfo();
        nfcProcess.processName = "com.android.nfc";
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(nfcProcess));
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(context));
        adapter.setEnabled(true);
        ActivityController<NFCSensorActivity> controller = startController(NFCSensorActivity.class);
        // the NFC process is awaited on a worker thread, then the user is asked to start
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                .performClick();
        return controller;
    }

    @Test
    public void nfcTagReadPassesAndNoTagInTimeFails() throws InterruptedException {
        ActivityController<NFCSensorActivity> passed = startNfcAndTapStart();
        // A tag discovery reaches the running screen as a new intent, and the state is read right
        // after it.
        passed.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED));
        assertEquals(2, state(passed.get()));

        // Without this reset, getLatestAlertDialog would still return the first screen's dialog.
        // The wait loop would then end at once, and the old dialog's button would be clicked
        // instead of the new one's.
        ShadowAlertDialog.reset();
        ActivityController<NFCSensorActivity> failed = startNfcAndTapStart();
        // 16 s of simulated time pass with no tag intent; the test expects the screen's wait to
        // have run out as a failure within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(3, state(failed.get()));
    }

    /**
     * Builds a status of count GPS satellites numbered 1 to count, all with the same cn0,
     * elevation 45 and azimuth 90, each with ephemeris and almanac and used in a fix. For example,
     * satellites(8, 40f) gives eight satellites at 40 dB-Hz.
     */
    private GnssStatus satellites(int count, float cn0) {
        GnssStatus.Builder builder = new GnssStatus.Builder();
        for (int svid = 1; svid <= count; svid++) {
            builder.addSatellite(GnssStatus.CONSTELLATION_GPS, svid, cn0, 45f, 90f, true, true, true, false, 0f,
                    false, 0f);
        }
        return builder.build();
    }

    /**
     * Fakes the GPS feature and the fine location permission, starts the screen and taps
     * circle_image to begin the search. It then reports the same status again and again, so the
     * worker thread hears satellites whenever it listens.
     */
    private Activity runGps(GnssStatus status) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity activity = start(GPSDetectActivity.class);
        activity.findViewById(R.id.circle_image).performClick();
        LocationManager locationManager = context.getSystemService(LocationManager.class);
        // the search listens on its own thread; the satellites are reported while it does
        for (int i = 0; i < 50 && shadowOf(activity).getResultIntent() == null; i++) {
            shadowOf(locationManager).simulateGnssStatus(status);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // a search that finds too few satellites ends after its minute
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitForResult(activity);
        return activity;
    }

    @Test
    public void gpsSeeingEnoughSatellitesPassesAndWeakSignalFails() throws InterruptedException {
        // The count is eight in both runs and only the signal strength differs, 40 against 10, so
        // pass or fail here comes from cn0 alone.
        assertEquals(2, state(runGps(satellites(8, 40f))));
        assertEquals(3, state(runGps(satellites(8, 10f))));
    }
}
