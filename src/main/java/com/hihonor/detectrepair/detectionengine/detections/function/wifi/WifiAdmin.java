/*
 * Wraps the system WifiManager and ConnectivityManager so callers can switch Wi-Fi on or off, read
 * its state, start a scan, read the connected network's SSID and RSSI, and join a network by SSID
 * and password. Both managers are fetched once in the constructor and shared by every method. Each
 * method is a thin call-through to one of them, so the constructor needs a non-null Context; with
 * a null Context both fields stay null.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.hihonor.hwdetectrepair.commonlibrary.Utils;

import java.util.List;

/**
 * WiFi管理，包括WiFi的开启、关闭、连接
 *
 */
public class WifiAdmin {
    private static final String TAG = "WifiAdmin";
    private WifiManager mWifiManager;
    ConnectivityManager mConnectivityManager;

    /**
     * Each system service goes through Utils.safeTypeConvert and falls back to null via orElse, so
     * a service of an unexpected type leaves its field null instead of throwing here.
     */
    public WifiAdmin(Context context) {
        if (context != null) {
            mWifiManager = Utils
                    .safeTypeConvert(context.getSystemService(Context.WIFI_SERVICE),
                            WifiManager.class).orElse(null);
            mConnectivityManager =
                    Utils
                            .safeTypeConvert(
                                    context.getSystemService(Context.CONNECTIVITY_SERVICE),
                                    ConnectivityManager.class).orElse(null);
        }
    }

    /**
     * 开启WiFi
     */
    public boolean openWifi() {
        // A change is requested only when Wi-Fi is off; if it is already on, the method reports
        // success without calling setWifiEnabled, and otherwise it returns setWifiEnabled's own
        // result.
        if (!mWifiManager.isWifiEnabled()) {
            return mWifiManager.setWifiEnabled(true);
        }
        return true;
    }

    /**
     * 关闭WiFi
     */
    public boolean closeWifi() {
        // This mirrors openWifi: an already disabled radio reports true without a call.
        if (mWifiManager.isWifiEnabled()) {
            return mWifiManager.setWifiEnabled(false);
        }
        return true;
    }

    /**
     * 检查当前WiFi状态
     */
    public int checkState() {
        // The value is one of the WifiManager.WIFI_STATE_* constants, such as WIFI_STATE_ENABLED
        // or WIFI_STATE_DISABLING.
        return mWifiManager.getWifiState();
    }

    /**
     * 查询WiFi是否已经开启
     *
     * @return true：已开启<br>false：未开启
     */
    public boolean isEnable() {
        return mWifiManager.isWifiEnabled();
    }

    /**
     * 是否处于连接成功状态
     *
     * @return true: 已连接到目标wifi false:未连接到目标wifi
     */
    public boolean isWifiConnected() {
        // The legacy per-type NetworkInfo for TYPE_WIFI is read, and a null entry counts as not
        // connected.
        NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info == null) {
            return false;
        } else {
            return info.isConnected() ? true : false;
        }
    }

    /**
     * 扫描wif
     */
    public void startScan() {
        mWifiManager.startScan();
    }

    /**
     * 得到连接的wif的名称
     */
    public String getSsid() {
        // getSSID may come back wrapped in double quotes, so a caller comparing it with a plain
        // name must allow for them. When there is no connection info, the result is an empty
        // string.
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return "";
        }
        return wifiInfo.getSSID();
    }

    /**
     * 获取连接的WIFI的信号强度值，单位：dBm
     */
    public int getSignalLevel() {
        // getRssi is a negative dBm value such as -55, so the 0 returned without connection info
        // lies outside the normal range.
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return 0;
        }
        return wifiInfo.getRssi();
    }

    /**
     * 获取扫描的结果
     */
    public List<ScanResult> getScanResults() {
        return mWifiManager.getScanResults();
    }

    /**
     * 通过SSID和密码来进行连接wifi
     *
     * @param SSID     wifi名称
     * @param password wifi密码
     */
    public boolean connectWifiSSID(String SSID, String password) {
        // The SSID and the key are wrapped in double quotes, the form WifiConfiguration uses for
        // plain-text names and passphrases. A null or empty password builds an open network with
        // key management NONE. Any other password gives WPA-PSK with both TKIP and CCMP allowed as
        // group and pairwise ciphers.
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = "\"" + SSID + "\"";
        if (password == null || "".equals(password)) {
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            wifiConfig.preSharedKey = "\"" + password + "\"";
            wifiConfig.hiddenSSID = true;
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        }
        wifiConfig.status = WifiConfiguration.Status.ENABLED;
        // addNetwork returns the id of the new configuration. enableNetwork with true also
        // disables the other configured networks, and reconnect is then requested; the result is
        // true only when both calls succeed.
        int netId = mWifiManager.addNetwork(wifiConfig);
        return mWifiManager.enableNetwork(netId, true) && mWifiManager.reconnect();
    }
}
