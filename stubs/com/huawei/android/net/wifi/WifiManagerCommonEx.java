/*
 * Stand-in for the vendor's Wi-Fi extension; hands on to AOSP WifiInfo.getMeteredHint, which is
 * set when the access point says it is metered (as a phone's hotspot does).
 */
package com.huawei.android.net.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public final class WifiManagerCommonEx {
    private WifiManagerCommonEx() {
    }

    public static boolean getHwMeteredHint(Context context) {
        if (context == null) {
            return false;
        }
        WifiManager wifiManager = context.getSystemService(WifiManager.class);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info != null && info.getMeteredHint();
    }
}
