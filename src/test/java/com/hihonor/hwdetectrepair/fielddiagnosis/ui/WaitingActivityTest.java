/*
 * Robolectric tests for WaitingActivity. They check that it starts ConnectManagerService, and that
 * a Wi-Fi join started through WifiUtils that never connects ends in a failure dialog whose
 * confirm button closes the screen. They also check that a join reaching the QR code's network
 * sets smart network switching to 0 and keeps the screen open, and that opening SplashActivity
 * closes it. Timeouts are reached by moving the main looper's clock forward 46 s at once, not by
 * real waiting.
 */
package com.hihonor.hwdetectrepair.fielddiagnosis.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.hihonor.hwdetectrepair.fielddiagnosis.SplashActivity;
import com.hihonor.hwdetectrepair.fielddiagnosis.communication.ConnectManagerService;
import com.hihonor.hwdetectrepair.fielddiagnosis.util.WifiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * After the QR code began joining the PC's Wi-Fi, the waiting screen starts listening for the PC,
 * follows the join (joined or timed out) and closes when the PC starts the field test.
 */
@RunWith(RobolectricTestRunner.class)
public class WaitingActivityTest {
    @Before
    public void newWifiHelper() {
        // The helper is a process-wide singleton; each test has a new application.
        ReflectionHelpers.setStaticField(WifiUtils.class, "sInstance", null);
    }

    @Test
    public void waitingScreenStartsConnectManagerService() {
        WaitingActivity activity = Robolectric.buildActivity(WaitingActivity.class).setup().get();
        // Setup alone must start the service; the shadow records the started service's intent.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(ConnectManagerService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void wifiNotJoinedInTimeShowsFailureAndLeaves() {
        WaitingActivity activity = Robolectric.buildActivity(WaitingActivity.class).setup().get();
        // The shadow Wi-Fi never reports a connection here, so only the timeout can end this join.
        WifiUtils.getInstance(activity.getApplicationContext()).connectHotSpotWithTimeOut("FieldPC", "secret123");

        // Runs every delayed message due within the next 46 s of virtual time, including the
        // join's timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming the failure dialog must leave the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void joiningPcWifiTurnsOffSmartNetworkSwitching() {
        Application app = RuntimeEnvironment.getApplication();
        // Starts with switching on (1), so reading 0 at the end shows the join turned it off.
        Settings.System.putInt(app.getContentResolver(), "smart_network_switching", 1);
        WaitingActivity activity = Robolectric.buildActivity(WaitingActivity.class).setup().get();
        WifiUtils wifiUtils = WifiUtils.getInstance(app);
        // The QR text yields the network name at index 0 and the password at index 1, here FieldPC
        // and secret123.
        String[] pcWifi = wifiUtils.getWifiInfoFromQrcode("FieldPC,secret123");
        wifiUtils.connectHotSpotWithTimeOut(pcWifi[0], pcWifi[1]);

        // The phone joins the PC's Wi-Fi.
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("FieldPC");
        // The connection info now names the same network the join asked for.
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(joined);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Network wifiNetwork = ShadowNetwork.newInstance(100);
        // If the shadow ConnectivityManager already holds a Wi-Fi network, that one is reused, so
        // addNetwork overwrites its info as connected instead of adding a second Wi-Fi network.
        // Otherwise a new network with id 100 is used.
        for (Network network : connectivity.getAllNetworks()) {
            if (connectivity.getNetworkInfo(network).getType() == ConnectivityManager.TYPE_WIFI) {
                wifiNetwork = network;
            }
        }
        shadowOf(connectivity).addNetwork(wifiNetwork, connected);
        // Announces the state change; the 46 s that follow run past the point where a timeout
        // would have fired.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));

        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "smart_network_switching", -1));
        // The join succeeded, so even after 46 s the timeout must not have closed the screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startOfFieldTestClosesWaitingScreen() {
        WaitingActivity activity = Robolectric.buildActivity(WaitingActivity.class).setup().get();
        // The PC's REQ_START_TEST opens the splash screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(activity.isFinishing());
    }
}
