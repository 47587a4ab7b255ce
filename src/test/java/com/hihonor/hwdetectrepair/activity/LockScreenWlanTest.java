/*
 * Drives the lock-screen WLAN screens under Robolectric, with shadowed Wi-Fi scans, looper and
 * broadcasts. Each test builds an activity through setup, acts on its views, then inspects the
 * next started activity or the latest dialog. The shared helpers are startConnection, which opens
 * the connection screen, connectButton, which finds its button, and scanResult, which fakes
 * networks. The main looper is idled after scans, clicks and broadcasts so queued work and
 * receivers have run before the assertions.
 */
package com.hihonor.hwdetectrepair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.remotediagnosis.ui.InputVerifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Arrays;

/**
 * The lock-screen WLAN flow: start, pick an encrypted network, enter its password, connect, then
 * enter the verification code.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenWlanTest {
    @Test
    public void startOpensTheWlanListAndCloses() {
        // setup takes the activity through create, start and resume, so its views exist before the
        // click.
        LockDetectionActivity activity = Robolectric.buildActivity(LockDetectionActivity.class).setup().get();
        activity.findViewById(R.id.id_start).performClick();
        // The click must start the WLAN list and finish this screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AvailableWlanActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void encryptedNetworksAreListedOnceStrongestFirstAndOpenTheConnection() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // One open network and three encrypted ones, two of which share the SSID Home at -70 and
        // -60 dBm.
        shadowOf(wifiManager).setScanResults(Arrays.asList(
            scanResult("Open", "[ESS]", -40),
            scanResult("Home", "[WPA2-PSK-CCMP][ESS]", -70),
            scanResult("Office", "[WPA2-PSK-CCMP][ESS]", -50),
            scanResult("Home", "[WPA2-PSK-CCMP][ESS]", -60)));

        AvailableWlanActivity activity = Robolectric.buildActivity(AvailableWlanActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.wlan_list);
        // The open network is dropped and the two Home entries count once, leaving two rows, with
        // Office at -50 dBm ahead of Home.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Office", ((ScanResult) list.getAdapter().getItem(0)).SSID);

        // Row 1 is therefore Home, which must be passed on under the wlan_name extra.
        shadowOf(list).performItemClick(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WlanConnectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Home", ((ScanResult) next.getParcelableExtra("wlan_name")).SSID);
    }

    @Test
    public void connectingWithThePasswordOpensTheVerificationInput() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WlanConnectionActivity activity = startConnection(context);
        View connect = connectButton(activity);
        // Connect stays disabled until the password field has text.
        assertFalse(connect.isEnabled());
        ((EditText) activity.findViewById(R.id.pwd_et)).setText("secret-pass");
        assertTrue(connect.isEnabled());

        connect.performClick();
        // The click adds a network whose SSID and key are wrapped in double quotes, the form
        // WifiConfiguration uses for ASCII values.
        WifiConfiguration added = wifiManager.getConfiguredNetworks().get(0);
        assertEquals("\"Home\"", added.SSID);
        assertEquals("\"secret-pass\"", added.preSharedKey);

        // The system reports the network as connected: the verification code is asked for next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.hihonor.hwdetectrepair.ACTIVITY_ACCESS");
        // A CONNECTED Wi-Fi state sent as an ordinary broadcast stands for the system reporting
        // the new link.
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InputVerifyActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theLastNetworkStateFromBeforeTheConnectIsNotTakenAsConnected() {
        Context context = RuntimeEnvironment.getApplication();
        // The device was connected to another network just before: the system keeps that state
        // as the sticky network-state broadcast.
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // A sticky broadcast is delivered to any receiver registered for it later, at the moment
        // it registers. The screen therefore sees CONNECTED at once and must not take it as the
        // result of its own connect.
        context.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        WlanConnectionActivity activity = startConnection(context);
        View connect = connectButton(activity);
        ((EditText) activity.findViewById(R.id.pwd_et)).setText("secret-pass");

        connect.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing was started and the screen is not finishing: the stale state did not move the
        // flow on.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noConnectionWithinTenSecondsShowsTheErrorWithoutAnotherBroadcast() {
        WlanConnectionActivity activity = startConnection(RuntimeEnvironment.getApplication());
        ((EditText) activity.findViewById(R.id.pwd_et)).setText("wrong-pass");
        connectButton(activity).performClick();

        // idleFor advances the looper's clock by ten seconds and runs the messages due by then;
        // since no broadcast is sent, only the timeout can bring up the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(activity.getString(R.string.error_password),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Starts the screen the way the list does, with a WPA2 network named Home under wlan_name.
     */
    private static WlanConnectionActivity startConnection(Context context) {
        Intent start = new Intent(context, WlanConnectionActivity.class)
            .putExtra("wlan_name", scanResult("Home", "[WPA2-PSK-CCMP][ESS]", -60));
        return Robolectric.buildActivity(WlanConnectionActivity.class, start).setup().get();
    }

    private static View connectButton(WlanConnectionActivity activity) {
        // The layout holds a horizontal and a vertical connect button; the horizontal one is used
        // when it is shown, otherwise the vertical one.
        return activity.findViewById(R.id.id_connection_horizontal).isShown()
            ? activity.findViewById(R.id.id_connection_horizontal)
            : activity.findViewById(R.id.id_connection_vertical);
    }

    private static ScanResult scanResult(String ssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        // The BSSID's last part is level + 100, so -60 gives 40 and -70 gives 30, which keeps the
        // two Home results apart.
        result.BSSID = "00:11:22:33:44:" + (level + 100);
        result.capabilities = capabilities;
        result.level = level;
        return result;
    }
}
