package com.hihonor.hwdetectrepair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;

import com.hihonor.hwdetectrepair.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The lock-screen WLAN flow: start, pick an encrypted network, go on to enter its password.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenWlanTest {
    @Test
    public void startOpensTheWlanListAndCloses() {
        LockDetectionActivity activity = Robolectric.buildActivity(LockDetectionActivity.class).setup().get();
        activity.findViewById(R.id.id_start).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AvailableWlanActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void encryptedNetworksAreListedOnceStrongestFirstAndOpenTheConnection() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Arrays.asList(
            scanResult("Open", "[ESS]", -40),
            scanResult("Home", "[WPA2-PSK-CCMP][ESS]", -70),
            scanResult("Office", "[WPA2-PSK-CCMP][ESS]", -50),
            scanResult("Home", "[WPA2-PSK-CCMP][ESS]", -60)));

        AvailableWlanActivity activity = Robolectric.buildActivity(AvailableWlanActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.wlan_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Office", ((ScanResult) list.getAdapter().getItem(0)).SSID);

        shadowOf(list).performItemClick(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WlanConnectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Home", ((ScanResult) next.getParcelableExtra("wlan_name")).SSID);
    }

    private static ScanResult scanResult(String ssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "00:11:22:33:44:" + (level + 100);
        result.capabilities = capabilities;
        result.level = level;
        return result;
    }
}
