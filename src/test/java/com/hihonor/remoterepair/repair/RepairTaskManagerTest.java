/*
 * Runs repairs through RepairTaskManager.startDiagnosisRepair and through single repair tasks
 * under Robolectric, against the real settings provider. Progress comes back as Handler messages
 * on the main looper: message 17 carries a RemoteRepairData for an item and message 34 marks the
 * end, so the tests idle the looper in a polling loop until 34 arrives or the timeout passes. The
 * notification tests swap NotificationManager's static sService for a dynamic proxy that answers
 * one named method, and restore the old service in finally. ChannelProvider answers the channel
 * updates made through a content provider call, refusing one channel.
 */
package com.hihonor.remoterepair.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.INotificationManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ParceledListSlice;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.parsetask.RepairDiagnosisData;
import com.hihonor.remoterepair.upload.RepairResultSaver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One-tap repair from the result page: the repair ids are matched to their tasks through
 * RemoteRepair.xml and repair_task_items.xml, run for real and their results saved.
 */
@RunWith(RobolectricTestRunner.class)
public class RepairTaskManagerTest {
    /**
     * Each polling loop gives up after this long; the assertions after it then report the stalled
     * run.
     */
    private static final long TIMEOUT_MILLIS = 20000L;

    @Test
    public void diagnosisRepairRunsKnownIdsAndReportsUnknownOnes() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Without a network the results are cached for a later upload instead of sent now.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Rotation starts at 0, so reading 1 afterwards proves the repair wrote the setting.
        Settings.System.putInt(app.getContentResolver(), "accelerometer_rotation", 0);
        List<RemoteRepairData> results = new ArrayList<>();
        // A one-element array lets the lambda set the flag, since a captured local must be
        // effectively final.
        boolean[] finished = new boolean[1];
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 17) {
                results.add((RemoteRepairData) msg.obj);
            } else if (msg.what == 34) {
                finished[0] = true;
            }
            // Returning true marks every message as handled.
            return true;
        });

        // One known id and one that is not; the run must report both and still finish.
        RepairTaskManager.getInstance().startDiagnosisRepair(Arrays.asList(
                new RepairDiagnosisData("REPAIR_SETTING_AUTOROTATE_SCREEN_SWITCH_ON"),
                new RepairDiagnosisData("REPAIR_NOT_A_REPAIR_ID")), "t1", 0, handler);
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        // Handler messages run only when the main looper is idled, so the loop idles it between
        // sleeps.
        while (!finished[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50L);
        }

        assertTrue(finished[0]);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "accelerometer_rotation", -1));
        assertEquals(2, results.size());
        // The unknown id is reported first with idError, ahead of the known id's result.
        assertEquals("idError", results.get(0).getRepairResultStr());
        assertEquals("REPAIR_SETTING_AUTOROTATE_SCREEN_SWITCH_ON", results.get(1).getRepairId());
    }

    @Test
    public void twoIdsOfTheSameFieldAreEachRepairedAndReported() throws InterruptedException {
        // OFF and ON set the same setting; both must still be run and reported, in either order.
        List<Object> events = repairWithoutNetwork("t3", "REPAIR_SETTING_AUTOROTATE_SCREEN_SWITCH_OFF",
                "REPAIR_SETTING_AUTOROTATE_SCREEN_SWITCH_ON");

        // Two item results and then the end marker.
        assertEquals(3, events.size());
        assertEquals(34, events.get(2));
        List<String> ids = Arrays.asList(((RemoteRepairData) events.get(0)).getRepairId(),
                ((RemoteRepairData) events.get(1)).getRepairId());
        assertTrue(ids.contains("REPAIR_SETTING_AUTOROTATE_SCREEN_SWITCH_OFF"));
        assertTrue(ids.contains("REPAIR_SETTING_AUTOROTATE_SCREEN_SWITCH_ON"));
    }

    @Test
    public void malformedFullRepairIdIsReportedAndTheRunStillFinishes() throws InterruptedException {
        // An id with the repair prefix but no known field still gets one idError result followed
        // by the end marker.
        List<Object> events = repairWithoutNetwork("t2", "REPAIR_ANY_BROKEN");

        assertEquals(2, events.size());
        assertEquals("idError", ((RemoteRepairData) events.get(0)).getRepairResultStr());
        assertEquals(34, events.get(1));
    }

    @Test
    public void resultFileThatCannotBeOpenedIsSkipped() {
        Application app = RuntimeEnvironment.getApplication();
        // The parent folder does not exist, so the file cannot be opened for writing.
        File file = new File(app.getFilesDir(), "missing_dir/result.xml");
        // The call must return without throwing and leave no file behind.
        RepairResultSaver.getInstance().saveResultXmlFile(app, file.getPath(), 0L, 0L,
                DetectResultSaver.DetectionType.SELF_DETECTION_REPAIR_TYPE);
        assertFalse(file.exists());
    }

    @Test
    public void channelRepairFailsWhenAnEarlierChannelUpdateFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        // The two channels the proxied service returns for this package.
        List<NotificationChannel> channels = Arrays.asList(
                new NotificationChannel("a", "a", NotificationManager.IMPORTANCE_DEFAULT),
                new NotificationChannel("b", "b", NotificationManager.IMPORTANCE_DEFAULT));
        Object old = setNotificationService("getNotificationChannelsForPackage",
                new ParceledListSlice<>(channels));
        try {
            // The update of channel "a" fails, the last one ("b") succeeds.
            Robolectric.setupContentProvider(ChannelProvider.class,
                    "com.huawei.systemmanager.NotificationDBProvider");
            RemoteRepairData data = new RemoteRepairData("", 68);
            data.setState(app, 1);
            data.setAssociatedItems(Collections.singletonList(pkg));
            // The sub-item names the package and, after a colon, a JSON array of the channel ids
            // to update.
            data.setAssociatedSubItems(Collections.singletonList(pkg + ":[\"a\",\"b\"]"));

            JSONObject result = new JSONObject(new AppDisplayTask(app, data).performRepairTaskResult());
            // Although the last update succeeded, the earlier failure puts the package under fail
            // with this code, and succ stays empty.
            assertEquals(pkg + ":199201000", result.getString("fail"));
            assertEquals("", result.getString("succ"));
        } finally {
            // Restoring matters because sService is static and shared by every later test in the
            // JVM.
            ReflectionHelpers.setStaticField(NotificationManager.class, "sService", old);
        }
    }

    @Test
    public void notificationClearFailsWhenClearableNotificationsAreNotCleared() {
        Application app = RuntimeEnvironment.getApplication();
        // One posted notification for this package, built with a default Notification.
        StatusBarNotification posted = new StatusBarNotification(app.getPackageName(),
                app.getPackageName(), 1, null, 0, 0, new Notification(), Process.myUserHandle(), null, 0L);
        Object old = setNotificationService("getAppActiveNotifications",
                new ParceledListSlice<>(Collections.singletonList(posted)));
        try {
            // The notification service here offers no way to cancel, so nothing gets cleared.
            String result = new NotificationClearTask(app, new RemoteRepairData("", 0)).performRepairTaskResult();
            // Only checks that the result mentions fail.
            assertTrue(result, result.contains("fail"));
        } finally {
            ReflectionHelpers.setStaticField(NotificationManager.class, "sService", old);
        }
    }

    /**
     * Runs a diagnosis repair of the ids without a network and returns what its handler got: each
     * item's data, then 34 once the run has finished.
     */
    private static List<Object> repairWithoutNetwork(String transactionId, String... ids) throws InterruptedException {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        List<Object> events = new ArrayList<>();
        // Stores 34 for the end marker and the data object for any other message.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> events.add(msg.what == 34 ? 34 : msg.obj));
        List<RepairDiagnosisData> items = new ArrayList<>();
        for (String id : ids) {
            items.add(new RepairDiagnosisData(id));
        }

        RepairTaskManager.getInstance().startDiagnosisRepair(items, transactionId, 0, handler);
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        // Returns what arrived even if 34 never did, so the callers' size checks catch a run that
        // stalls.
        while (!events.contains(34) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50L);
        }
        return events;
    }

    /** Answers {@code name} of the notification service with {@code answer}; returns the old service. */
    private static Object setNotificationService(String name, Object answer) {
        // Read before replacing so the caller can put it back in finally.
        Object old = ReflectionHelpers.getStaticField(NotificationManager.class, "sService");
        // Any other method returns true when its return type is boolean and null otherwise.
        ReflectionHelpers.setStaticField(NotificationManager.class, "sService", Proxy.newProxyInstance(
                INotificationManager.class.getClassLoader(), new Class<?>[] {INotificationManager.class},
                (proxy, method, args) -> name.equals(method.getName()) ? answer
                        : method.getReturnType() == boolean.class ? Boolean.TRUE : null));
        return old;
    }

    /** Notification settings provider that refuses the update of channel "a" only. */
    public static class ChannelProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle reply = new Bundle();
            // Result 1 for channel a and 0 for any other, which the repair test expects to make
            // a's update count as failed.
            reply.putInt("result", "a".equals(extras.getString("channelId")) ? 1 : 0);
            return reply;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
