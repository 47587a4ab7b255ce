package com.hihonor.hwdetectrepair.smartnotify.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemProperties;
import android.service.notification.StatusBarNotification;

import com.hihonor.hwdetectrepair.smartnotify.manager.SmartNotifyManager;
import com.hihonor.phoneservice.connection.PushNotificationService;
import com.hihonor.phoneservice.provider.SmartProvider;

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
    private static final long WAIT_MS = 15000L;

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // A China build reads NotifyRules.xml; a global one NotifyRules_oversea.xml.
        SystemProperties.set("ro.config.hw_optb", "156");
        SmartProvider provider = Robolectric.setupContentProvider(SmartProvider.class,
                SmartProvider.AUTHORITY);
        ContentValues agree = new ContentValues();
        agree.put("AgreePrivice", "1");
        provider.insert(Uri.parse("content://" + SmartProvider.AUTHORITY + "/privicestate"), agree);
        Intent bind = new Intent("com.hihonor.phoneservice.connection.PushNotificationService")
                .setPackage("com.hihonor.phoneservice");
        IBinder binder = Robolectric.setupService(PushNotificationService.class).onBind(bind);
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.hihonor.phoneservice", PushNotificationService.class.getName()),
                binder);
    }

    @After
    public void tearDown() {
        SmartNotifyManager.getInstance(mApp).destroyManager();
    }

    @Test
    public void faultBroadcastEndsInFormattedNotice() throws InterruptedException {
        mApp.sendBroadcast(new Intent(FAULT_ACTION)
                .putExtra("FAULT_DESCRIPTION", "804001003")
                .putExtra("FAULT_SUGGESTION", "504001003")
                .putExtra("REPLACE_TYPE", 0)
                .putExtra("FAULT_DESCRIPTION_EXTRA", new int[] {1})
                .putExtra("REPAIR_SUGGESTION_EXTRA", new int[] {1}));
        startRequestedService();

        Notification notice = awaitNotice("804001003", true);
        assertNotNull(notice);
        assertEquals("The SIM card in slot 1 reports errors",
                notice.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void usbLiquidFaultIsNoticedThenDismissedOnRepair() throws InterruptedException {
        mApp.sendBroadcast(new Intent("huawei.intent.action.USB_LIQUID").putExtra("MSG_USBLIQUID_TYPE", "1"));
        startRequestedService();
        Notification notice = awaitNotice("820001047", true);
        assertNotNull(notice);
        assertEquals("Liquid detected in the USB port", notice.extras.getString(Notification.EXTRA_TITLE));

        mApp.sendBroadcast(new Intent("huawei.intent.action.USB_LIQUID").putExtra("MSG_USBLIQUID_TYPE", "0"));
        startRequestedService();
        assertNull(awaitNotice("820001047", false));
    }

    @Test
    public void withoutConsentServiceStopsWithoutNotice() throws InterruptedException {
        mApp.getContentResolver().delete(Uri.parse("content://" + SmartProvider.AUTHORITY + "/privicestate"),
                null, null);
        mApp.sendBroadcast(new Intent("huawei.intent.action.USB_LIQUID").putExtra("MSG_USBLIQUID_TYPE", "1"));
        SmartNotifyService service = startRequestedService();
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
            Thread.sleep(50L);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(awaitNotice("820001047", false));
    }

    /**
     * Does the host's part of startService: creates the service the receiver asked for and hands
     * it the intent.
     */
    private SmartNotifyService startRequestedService() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(mApp).getNextStartedService();
        assertNotNull(started);
        assertEquals(SmartNotifyService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(SmartNotifyService.class, started).create().startCommand(0, 1).get();
    }

    /**
     * Runs the main looper until the notice for the fault is shown (or gone), or the time is up.
     */
    private Notification awaitNotice(String faultCode, boolean isShown) throws InterruptedException {
        NotificationManager manager = mApp.getSystemService(NotificationManager.class);
        long end = System.currentTimeMillis() + (isShown ? WAIT_MS : WAIT_MS / 5);
        Notification found = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            found = null;
            for (StatusBarNotification active : shadowOf(manager).getActiveNotifications()) {
                if (active.getId() == faultCode.hashCode()) {
                    found = active.getNotification();
                }
            }
            if ((found != null) == isShown) {
                return found;
            }
            Thread.sleep(50L);
        }
        return found;
    }
}
