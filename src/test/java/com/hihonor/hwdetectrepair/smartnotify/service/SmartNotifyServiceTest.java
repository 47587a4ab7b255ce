/*
 * Exercises the smart-notify path end to end. A broadcast or push message reaches one of the app's
 * receivers or services, which asks to start SmartNotifyService, and startRequestedService then
 * builds that service from the recorded intent. The tests wait on shadows for the outcome: a
 * notification whose id is the fault code's hashCode, a broadcast, a pending job, a self-stop or a
 * saved preference. setUp grants consent and binds PushNotificationService. tearDown destroys the
 * SmartNotifyManager singleton and deletes the log database.
 */
package com.hihonor.hwdetectrepair.smartnotify.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import com.hihonor.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.hihonor.hwdetectrepair.commonlibrary.connection.DeviceVersionInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.provider.EventInfoFlowContentProvider;
import com.hihonor.hwdetectrepair.smartnotify.config.ConfigUpdateJobService;
import com.hihonor.hwdetectrepair.smartnotify.manager.SmartNotifyManager;
import com.hihonor.hwdetectrepair.stubserver.ConfigServer;
import com.hihonor.hiviewpush.app.PushTokenService;
import com.hihonor.phoneservice.connection.PushNotificationService;
import com.hihonor.phoneservice.provider.SmartProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Fault broadcasts reach SmartNotifyService through the app's receivers and end in notices shown
 * by the phone-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartNotifyServiceTest {
    private static final String FAULT_ACTION = "huawei.intent.action.SMART_NOTIFY_FAULT";
    /**
     * This is the wait limit for every poll. awaitNotice uses a fifth of it, 3 s, when it waits
     * for a notice to be gone.
     */
    private static final long WAIT_MS = 15000L;
    /**
     * The path is relative, so it resolves against the process's working directory and not the
     * app's data folder. tearDown deletes it after every test.
     */
    private static final File LOG_DB = new File("data/log/log.db");

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // A China build reads NotifyRules.xml; a global one NotifyRules_oversea.xml.
        SystemProperties.set("ro.config.hw_optb", "156");
        // A phone; push messages target the "default" device type.
        SystemProperties.set("ro.build.characteristics", "default");
        // Inserts consent through the provider's privicestate path with AgreePrivice set to 1.
        // withoutConsentServiceStopsWithoutNotice deletes this row to test the opposite case.
        SmartProvider provider = Robolectric.setupContentProvider(SmartProvider.class,
                SmartProvider.AUTHORITY);
        ContentValues agree = new ContentValues();
        agree.put("AgreePrivice", "1");
        provider.insert(Uri.parse("content://" + SmartProvider.AUTHORITY + "/privicestate"), agree);
        Intent bind = new Intent("com.hihonor.phoneservice.connection.PushNotificationService")
                .setPackage("com.hihonor.phoneservice");
        // The service's binder is registered for this exact intent, so a bindService call with
        // this action and package receives it.
        IBinder binder = Robolectric.setupService(PushNotificationService.class).onBind(bind);
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.hihonor.phoneservice", PushNotificationService.class.getName()),
                binder);
    }

    @After
    public void tearDown() {
        // The manager is a singleton that outlives a single test. It is destroyed here so that its
        // state cannot reach the next test.
        SmartNotifyManager.getInstance(mApp).destroyManager();
        LOG_DB.delete();
    }

    @Test
    public void faultBroadcastEndsInFormattedNotice() throws InterruptedException {
        // The codes are passed as strings and the two extras as int arrays. The expected title
        // below is checked in full, so the text built from these values is pinned exactly.
        mApp.sendBroadcast(new Intent(FAULT_ACTION)
                .putExtra("FAULT_DESCRIPTION", "804001003")
                .putExtra("FAULT_SUGGESTION", "504001003")
                .putExtra("REPLACE_TYPE", 0)
                .putExtra("FAULT_DESCRIPTION_EXTRA", new int[] {1})
                .putExtra("REPAIR_SUGGESTION_EXTRA", new int[] {1}));
        startRequestedService();

        // The notice is looked up by the fault code's hashCode, which serves as the notification
        // id.
        Notification notice = awaitNotice("804001003", true);
        assertNotNull(notice);
        assertEquals("The SIM card in slot 1 reports errors",
                notice.extras.getString(Notification.EXTRA_TITLE));
        // The result goes on to the upload through the app's ConnectionService.
        Intent upload = nextStarted(ConnectionService.class);
        // nextStarted skips recorded intents for other classes. It therefore finds the
        // ConnectionService request even after startRequestedService has already taken the
        // SmartNotifyService start.
        assertNotNull(upload);
        assertEquals(3, upload.getIntExtra("detection_type", -1));
    }

    @Test
    public void usbLiquidFaultIsNoticedThenDismissedOnRepair() throws InterruptedException {
        // MSG_USBLIQUID_TYPE "1" raises the notice, and "0" later removes it, as the two halves of
        // this test show.
        mApp.sendBroadcast(new Intent("huawei.intent.action.USB_LIQUID").putExtra("MSG_USBLIQUID_TYPE", "1"));
        startRequestedService();
        Notification notice = awaitNotice("820001047", true);
        assertNotNull(notice);
        assertEquals("Liquid detected in the USB port", notice.extras.getString(Notification.EXTRA_TITLE));

        mApp.sendBroadcast(new Intent("huawei.intent.action.USB_LIQUID").putExtra("MSG_USBLIQUID_TYPE", "0"));
        startRequestedService();
        // With isShown false, awaitNotice returns null as soon as the notice is gone, and it waits
        // at most 3 s.
        assertNull(awaitNotice("820001047", false));
    }

    @Test
    public void withoutConsentServiceStopsWithoutNotice() throws InterruptedException {
        // The consent row is removed before the broadcast. The service still starts, but it must
        // stop itself and post nothing.
        mApp.getContentResolver().delete(Uri.parse("content://" + SmartProvider.AUTHORITY + "/privicestate"),
                null, null);
        mApp.sendBroadcast(new Intent("huawei.intent.action.USB_LIQUID").putExtra("MSG_USBLIQUID_TYPE", "1"));
        SmartNotifyService service = startRequestedService();
        assertTrue(awaitStoppedBySelf(service));
        assertNull(awaitNotice("820001047", false));
    }

    @Test
    public void startWithoutBroadcastTypeStopsItself() throws InterruptedException {
        // The intent has no action and no extras. It is handed straight to startCommand with flags
        // 0 and start id 1, with no broadcast involved.
        SmartNotifyService service = Robolectric.buildService(SmartNotifyService.class,
                new Intent(mApp, SmartNotifyService.class)).create().startCommand(0, 1).get();
        assertTrue(awaitStoppedBySelf(service));
    }

    @Test
    public void dataCheckBroadcastRunsTheDetectionItsRulesName() throws InterruptedException {
        // In airplane mode the detection reports at once, without waiting for the network.
        Settings.Global.putInt(mApp.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        // extra_blocking_type 1 leads to a service start. slightDataBlockingStartsNoService sends
        // 0 and expects no start.
        mApp.sendBroadcast(new Intent("huawei.intent.action.HI_DATA_CHECK").putExtra("extra_blocking_type", 1));
        startRequestedService();
        // The rules name SmartCareDataDetectionTask, which reports its outcome to the network
        // arbitration by broadcast.
        assertTrue(awaitDataCheckResult());
    }

    @Test
    public void slightDataBlockingStartsNoService() {
        mApp.sendBroadcast(new Intent("huawei.intent.action.HI_DATA_CHECK").putExtra("extra_blocking_type", 0));
        // Idling lets the receiver run. nextStarted must then find no SmartNotifyService intent
        // among the recorded starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted(SmartNotifyService.class));
    }

    @Test
    public void wholeNumberVersionRuleMatchesDeviceOfThatVersion() throws InterruptedException {
        // The device's version as a whole number, e.g. "5" for a device on 5.0.
        String version = DeviceVersionInfo.getInstance(mApp).getEmuiVersion().replaceAll("\\.0$", "");
        // The emui_version rule is built as eq:MagicUI followed by that number. A notice appearing
        // proves the rule matched this device.
        mApp.sendBroadcast(new Intent("com.hihonor.hiviewpush.intent.RECEIVE_PUSH_MSG").putExtra("appId", "102")
                .putExtra("MSG", "{\"detection_name\":\"UsbLiquid\",\"type\":\"InstantMessage\","
                + "\"fault_id\":\"820001047\",\"emui_version\":\"eq:MagicUI" + version + "\",\"update_config\":\"0\","
                + "\"care_policy\":[{\"handle_type\":\"1\",\"notify_title\":\"Dry the port\"}]}"));
        startRequestedService();
        assertNotNull(awaitNotice("820001047", true));
    }

    @Test
    public void pushMessageShowsItsCarePolicyNotice() throws InterruptedException {
        // The title expected below is the notify_title of the single care_policy entry.
        String message = "{\"detection_name\":\"UsbLiquid\",\"type\":\"InstantMessage\",\"module\":\"usb\","
                + "\"fault_id\":\"820001047\",\"fault_type\":\"charge\",\"update_config\":\"0\","
                + "\"care_policy\":[{\"handle_type\":\"1\",\"notify_title\":\"Check the charging port\","
                + "\"notify_content\":\"Let it dry before charging.\"}]}";
        // appId 102 is sent with every push message in these tests.
        mApp.sendBroadcast(new Intent("com.hihonor.hiviewpush.intent.RECEIVE_PUSH_MSG")
                .putExtra("appId", "102").putExtra("MSG", message));
        startRequestedService();
        Notification notice = awaitNotice("820001047", true);
        assertNotNull(notice);
        assertEquals("Check the charging port", notice.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushMessageWithoutCarePolicyStillStartsService() {
        mApp.sendBroadcast(new Intent("com.hihonor.hiviewpush.intent.RECEIVE_PUSH_MSG").putExtra("appId", "102")
                .putExtra("MSG", "{\"detection_name\":\"UsbLiquid\",\"type\":\"InstantMessage\"}"));
        // Only the start is checked. The message has no fault id and no care policy, and no
        // service is built from it here.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(nextStarted(SmartNotifyService.class));
    }

    @Test
    public void hmsPushShowsCarePolicyAndRunsPushedDetection() throws InterruptedException {
        deliverHmsMessage("{\"detection_name\":\"UsbLiquid\",\"type\":\"InstantMessage\",\"module\":\"usb\","
                + "\"fault_id\":\"820001047\",\"update_config\":\"0\",\"care_policy\":[{\"handle_type\":\"1\","
                + "\"notify_title\":\"Dry the USB port\",\"notify_content\":\"Then charge.\"}]}");
        // The HMS route must end in the same kind of notice as the broadcast route, found by the
        // same fault code.
        Notification notice = awaitNotice("820001047", true);
        assertNotNull(notice);
        assertEquals("Dry the USB port", notice.extras.getString(Notification.EXTRA_TITLE));

        // In airplane mode the pushed data detection reports at once, by broadcast.
        Settings.Global.putInt(mApp.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        deliverHmsMessage("{\"detection_name\":\"SmartCareDataDetectionTask\",\"type\":\"InterfaceTest\","
                + "\"module\":\"data\",\"fault_id\":\"804004001\",\"update_config\":\"0\",\"care_policy\":[]}");
        // The care_policy array is empty, so the only outcome checked is the HICURE_RESULT
        // broadcast.
        assertTrue(awaitDataCheckResult());
    }

    @Test
    public void hmsPushWithoutCarePolicyOrJsonDoesNotCrash() throws InterruptedException {
        SmartNotifyService service =
                deliverHmsMessage("{\"detection_name\":\"UsbLiquid\",\"type\":\"InstantMessage\"}");
        // Without a care policy there is nothing to notify: the service ends its run itself.
        assertTrue(awaitStoppedBySelf(service));
        // The run also asked for a push token on a thread of its own. It is let end here, so that
        // it cannot reach the push app that a later test installs.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("thread_name_get_delete_Token".equals(thread.getName())) {
                // join waits up to WAIT_MS for each thread with that name, and returns at once for
                // a thread that has already ended.
                thread.join(WAIT_MS);
            }
        }
        // Malformed data must lead to no SmartNotifyService start. The start from the earlier
        // delivery was already taken off the record by deliverHmsMessage.
        Robolectric.buildService(TransparentTransmitHmsMessageService.class,
                new Intent("com.huawei.push.action.MESSAGING_EVENT").putExtra("data", "not json"))
                .create().startCommand(0, 1);
        assertNull(nextStarted(SmartNotifyService.class));
    }

    /** Waits for the data detection's report to the network arbitration (HICURE_RESULT broadcast). */
    private boolean awaitDataCheckResult() throws InterruptedException {
        // Each round rescans every broadcast sent so far, so a report sent in an earlier round is
        // still found. The result is false only after WAIT_MS has passed.
        long end = System.currentTimeMillis() + WAIT_MS;
        boolean isReported = false;
        while (!isReported && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent sent : shadowOf(mApp).getBroadcastIntents()) {
                isReported |= "huawei.intent.action.HICURE_RESULT".equals(sent.getAction());
            }
            Thread.sleep(50L);
        }
        return isReported;
    }

    /**
     * Does the push service's part: starts the app's service for the messaging action with the
     * message's data, then the SmartNotifyService that service asked for.
     */
    private SmartNotifyService deliverHmsMessage(String data) {
        Intent push = new Intent("com.huawei.push.action.MESSAGING_EVENT").setPackage(mApp.getPackageName());
        // The messaging action is resolved against the manifest first, so a missing service
        // declaration fails here rather than later.
        ResolveInfo resolved = mApp.getPackageManager().resolveService(push, 0);
        assertEquals(TransparentTransmitHmsMessageService.class.getName(), resolved.serviceInfo.name);
        Robolectric.buildService(TransparentTransmitHmsMessageService.class, push.putExtra("data", data))
                .create().startCommand(0, 1);
        // Returns the started SmartNotifyService so that callers can wait for it to stop itself.
        return startRequestedService();
    }

    @Test
    public void powerConnectedFetchesPushTokenAndRunsChargingTree() throws InterruptedException {
        // The charging fault tree reads hiview events; in repair mode through the app's own
        // provider over data/log/log.db. One battery temperature event of 47 degrees today.
        SystemProperties.set("persist.sys.RepairMode", "true");
        // Writes one event with a battery temperature of 47 before the provider that reads log.db
        // is set up.
        writeBatteryTempEvent(47);
        // The provider is registered under its class name as the authority.
        Robolectric.setupContentProvider(EventInfoFlowContentProvider.class,
                EventInfoFlowContentProvider.class.getName());
        PackageInfo pushApp = new PackageInfo();
        pushApp.packageName = "com.hihonor.hiviewpush";
        pushApp.applicationInfo = new ApplicationInfo();
        pushApp.applicationInfo.packageName = pushApp.packageName;
        shadowOf(mApp.getPackageManager()).installPackage(pushApp);
        // A bind with this action to the installed push package returns the PushTokenService
        // binder, so the token request has a service to reach.
        Intent bind = new Intent("pushtopken_request_from_sdk").setPackage(pushApp.packageName);
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(pushApp.packageName, PushTokenService.class.getName()),
                Robolectric.setupService(PushTokenService.class).onBind(bind));

        mApp.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        startRequestedService();
        // get_token_time in the last_update_time preferences marks that a token was fetched. The
        // poll both idles the looper and sleeps, so the mark can come from either the main looper
        // or another thread.
        SharedPreferences updates = mApp.getSharedPreferences("last_update_time", Context.MODE_PRIVATE);
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!updates.contains("get_token_time") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50L);
        }
        assertTrue(updates.contains("get_token_time"));
        Notification notice = awaitNotice("805002001", true);
        assertNotNull(notice);
        assertEquals("The phone gets hot while charging", notice.extras.getString(Notification.EXTRA_TITLE));
    }

    /**
     * Creates the three tables from scratch, so it would fail if log.db already held them.
     * tearDown's delete keeps each run fresh. Every id and link column is 1, which ties the flow
     * row, the event row and the version row together.
     */
    private static void writeBatteryTempEvent(int temperature) {
        // Creates data/log under the working directory, because openOrCreateDatabase does not
        // create missing folders.
        LOG_DB.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(LOG_DB.getAbsolutePath(), null);
        db.execSQL("CREATE TABLE event_version (_ID INTEGER PRIMARY KEY, VERSION_NAME TEXT)");
        db.execSQL("CREATE TABLE event_info (_ID INTEGER PRIMARY KEY, event_id INTEGER, extra TEXT,"
                + " version_id INTEGER)");
        db.execSQL("CREATE TABLE event_info_flow (_ID INTEGER PRIMARY KEY, EVENT_PID INTEGER,"
                + " occurrence_time INTEGER)");
        db.execSQL("INSERT INTO event_version VALUES (1, '1.0.0')");
        db.execSQL("INSERT INTO event_info VALUES (1, 903002010, ?, 1)",
                new Object[] {"{\"BATTERY_TEMP\":\"" + temperature + "\"}"});
        // The occurrence time is in seconds, 600 s before now, so it falls on the current day
        // unless the test runs within ten minutes after midnight.
        db.execSQL("INSERT INTO event_info_flow VALUES (1, 1, ?)",
                new Object[] {System.currentTimeMillis() / 1000 - 600});
        db.close();
    }

    @Test
    public void failedConfigUpdateSchedulesRetryJobThatAppliesNewerConfig() throws Exception {
        ConfigServer server = new ConfigServer();
        server.start(ConfigServer.DEFAULT_PORT);
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(server.getSslContext().getSocketFactory());
            // The app's test mode makes the GRS stand-in name the config server on this machine.
            assertTrue(new File(mApp.getDataDir(), "test_mode.xml").createNewFile());
            // Failure code 500 makes the first download fail. That failure must leave a retry job
            // pending with JobScheduler.
            server.setFailureCode(500);
            mApp.sendBroadcast(new Intent("huawei.intent.action.USB_LIQUID").putExtra("MSG_USBLIQUID_TYPE", "1"));
            startRequestedService();
            JobScheduler scheduler = mApp.getSystemService(JobScheduler.class);
            long end = System.currentTimeMillis() + WAIT_MS;
            while (scheduler.getAllPendingJobs().isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(50L);
            }
            // get(0) assumes the wait ended with a job pending. If it timed out, this line throws
            // instead of asserting.
            JobInfo retry = scheduler.getAllPendingJobs().get(0);
            assertEquals(ConfigUpdateJobService.class.getName(), retry.getService().getClassName());

            File rules = new File(mApp.getCacheDir(), "NotifyRules.xml");
            Files.write(rules.toPath(), "<NotifyRules/>".getBytes(StandardCharsets.UTF_8));
            File whiteList = new File(mApp.getCacheDir(), "631.xml");
            Files.write(whiteList.toPath(), "<whitelists/>".getBytes(StandardCharsets.UTF_8));
            // Failure code 0 lets the server answer normally again, and the config under "2" now
            // carries both files.
            server.setFailureCode(0);
            server.putConfig("2", rules, whiteList);
            ConfigUpdateJobService job = Robolectric.setupService(ConfigUpdateJobService.class);
            // The retry job runs with the id of the pending job, as JobScheduler itself would run
            // it.
            job.onStartJob(new JobParameters(null, null, retry.getId(), null, null, null, 0,
                    false, false, false, null, null, null));
            end = System.currentTimeMillis() + WAIT_MS;
            while (!shadowOf(job).getIsJobFinished() && System.currentTimeMillis() < end) {
                Thread.sleep(50L);
            }
            assertTrue(shadowOf(job).getIsJobFinished());
            assertEquals("<NotifyRules/>", new String(Files.readAllBytes(
                    new File(mApp.getFilesDir(), "smartnotify_faulttree/NotifyRules.xml").toPath()),
                    StandardCharsets.UTF_8));
            // The white list ends up in the data folder's config directory, unlike the rules,
            // which go under files/smartnotify_faulttree.
            assertTrue(new File(mApp.getDataDir(), "config/631.xml").exists());
            // smFat now records "2", the value under which the config was served.
            assertEquals("2", mApp.getSharedPreferences("smartnotify_configrecord", Context.MODE_PRIVATE)
                    .getString("smFat", null));
        } finally {
            server.stop();
        }
    }

    /**
     * Does the host's part of startService: creates the service the receiver asked for and hands
     * it the intent.
     */
    private SmartNotifyService startRequestedService() {
        // Idling first lets the receiver run and record its start request before the lookup. The
        // assert fails if no receiver asked for the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = nextStarted(SmartNotifyService.class);
        assertNotNull(started);
        // Calls startCommand with flags 0 and start id 1, the values of a first start.
        return Robolectric.buildService(SmartNotifyService.class, started).create().startCommand(0, 1).get();
    }

    /** Waits until the service has stopped itself, or the time is up. */
    private boolean awaitStoppedBySelf(SmartNotifyService service) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        // This loop only sleeps and runs nothing on the main looper, so the service must stop
        // itself without posted main-thread work running.
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
            Thread.sleep(50L);
        }
        return shadowOf(service).isStoppedBySelf();
    }

    /**
     * The next service intent for the class that the app started or bound; binds are recorded with
     * the starts.
     */
    private Intent nextStarted(Class<?> serviceClass) {
        // Each getNextStartedService call removes the intent it returns, so intents skipped here
        // are lost to later calls. Intents without a component are skipped as well.
        Intent started = shadowOf(mApp).getNextStartedService();
        while (started != null && (started.getComponent() == null
                || !serviceClass.getName().equals(started.getComponent().getClassName()))) {
            started = shadowOf(mApp).getNextStartedService();
        }
        return started;
    }

    /**
     * Runs the main looper until the notice for the fault is shown (or gone), or the time is up.
     */
    private Notification awaitNotice(String faultCode, boolean isShown) throws InterruptedException {
        NotificationManager manager = mApp.getSystemService(NotificationManager.class);
        // Waiting for a notice to appear allows 15 s, while waiting for it to be gone allows only
        // 3 s.
        long end = System.currentTimeMillis() + (isShown ? WAIT_MS : WAIT_MS / 5);
        Notification found = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // found is reset every round, so a notice removed since the previous round is no
            // longer reported.
            found = null;
            for (StatusBarNotification active : shadowOf(manager).getActiveNotifications()) {
                // Notification ids are compared with the fault code's String.hashCode, so two
                // codes with the same hash would not be told apart here.
                if (active.getId() == faultCode.hashCode()) {
                    found = active.getNotification();
                }
            }
            // Returns as soon as presence matches isShown: the notice when it is shown, null when
            // it is gone. On timeout it returns the last round's result for the caller to assert.
            if ((found != null) == isShown) {
                return found;
            }
            Thread.sleep(50L);
        }
        return found;
    }
}
