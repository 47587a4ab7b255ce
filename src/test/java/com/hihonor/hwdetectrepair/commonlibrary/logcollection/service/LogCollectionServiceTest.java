/*
 * Runs LogCollectionService and waits for the ltaCompressFinish local broadcast that marks the end
 * of a collection. listenForFinish registers a receiver before the service starts and returns a
 * flag that the receiver sets, and each test reads completion from that flag. The first test
 * starts the service through its controller and polls; the second calls onHandleIntent directly,
 * twice, on the same service.
 */
package com.hihonor.hwdetectrepair.commonlibrary.logcollection.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class LogCollectionServiceTest {
    /**
     * If no finish broadcast arrives within this many milliseconds, the first test's assertTrue
     * fails.
     */
    private static final long WAIT_MILLIS = 30000L;

    /**
     * The receiver must be registered and the flag created before the service starts, or a
     * broadcast sent early would be missed.
     */
    private static AtomicBoolean listenForFinish(Application app) {
        AtomicBoolean isFinished = new AtomicBoolean(false);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                isFinished.set(true);
            }
        }, new IntentFilter("ltaCompressFinish"));
        return isFinished;
    }

    @Test
    public void collectionEndsWithTheFinishBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AtomicBoolean isFinished = listenForFinish(app);

        // Started as LtaDetect starts it: a plain intent for the service.
        Intent intent = new Intent(app, LogCollectionService.class);
        // startCommand(0, 1) passes no flags and start ID 1, driving onStartCommand as a start
        // request would.
        Robolectric.buildService(LogCollectionService.class, intent).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        // LocalBroadcastManager delivers through the main looper, so each round idles it and then
        // sleeps 50 ms, giving up after 30000 ms.
        while (!isFinished.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertTrue(isFinished.get());
    }

    @Test
    public void plainRunAfterRemoteRunEndsWithTheFinishBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        AtomicBoolean isFinished = listenForFinish(app);
        LogCollectionService service = Robolectric.buildService(LogCollectionService.class).create().get();

        // A remote diagnosis run sends no finish broadcast; the plain run after it on the same
        // service does.
        service.onHandleIntent(new Intent(app, LogCollectionService.class).putExtra("extra", "remote_diagonsis"));
        // Idling lets any queued broadcast arrive before the flag is read, so false here means no
        // broadcast was sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(isFinished.get());
        // The second call reuses the same service object, so any state the remote run left behind
        // carries into this one.
        service.onHandleIntent(new Intent(app, LogCollectionService.class));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(isFinished.get());
    }
}
