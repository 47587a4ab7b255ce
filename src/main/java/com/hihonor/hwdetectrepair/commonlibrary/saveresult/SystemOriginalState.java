/*
 * Static helpers that switch Bluetooth, Wi-Fi, GPS and NFC on or off. Each public method returns
 * false for a null context, a missing PackageManager or a device without the hardware feature.
 * Otherwise it gets the platform service or adapter and issues the enable or disable request. A
 * true result means the request was issued, not that the radio reached the requested state,
 * because the platform calls' own results are not checked.
 */
package com.hihonor.hwdetectrepair.commonlibrary.saveresult;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.nfc.NfcAdapterEx;

/**
 * 初始化系统状态.
 *
 */
public class SystemOriginalState {
    /**
     * Log tag for the NFC error messages.
     */
    private static final String TAG = "SystemOriginalState";

    private SystemOriginalState() {}

    /**
     * 初始化蓝牙状态.
     *
     * @param context 上下文
     * @param isEnable 是否可用
     * @return 是否设置成功
     */
    public static boolean isSetBluetoothStateSuccess(Context context, boolean isEnable) {
        // A null context makes every setter return false without any side effect.
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        // The feature check keeps the adapter untouched on devices without Bluetooth hardware; a
        // null default adapter also gives false.
        if (pm != null && pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                if (isEnable) {
                    // The boolean returned by enable or disable is ignored, so true is returned as
                    // soon as an adapter exists.
                    bluetoothAdapter.enable();
                } else {
                    bluetoothAdapter.disable();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化WIFI状态.
     *
     * @param context 上下文
     * @param isEnable 是否可用
     * @return 是否设置成功
     */
    public static boolean isSetWifiStateSuccess(Context context, boolean isEnable) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (pm != null && pm.hasSystemFeature(PackageManager.FEATURE_WIFI)) {
            return isWifiStateEnable(context, isEnable);
        }
        return false;
    }

    /**
     * getSystemService's result must be a WifiManager; null or any other type falls through to
     * false.
     */
    private static boolean isWifiStateEnable(Context context, boolean isEnable) {
        WifiManager wifiManager = null;
        Object object = context.getSystemService(Context.WIFI_SERVICE);
        if (object instanceof WifiManager) {
            wifiManager = (WifiManager) object;
            if (wifiManager != null) {
                if (isEnable) {
                    // setWifiEnabled's own boolean result is not used, so this method reports
                    // success once the manager was found.
                    wifiManager.setWifiEnabled(true);
                } else {
                    wifiManager.setWifiEnabled(false);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化GPS状态.
     *
     * @param context 上下文
     * @param isEnable 是否可用
     * @return 是否设置成功
     */
    public static boolean isSetGpsStateSuccess(Context context, boolean isEnable) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (pm != null && pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            if (isEnable) {
                // Writes the GPS provider setting through Settings.Secure; true is returned
                // whenever the GPS feature is present.
                Settings.Secure.setLocationProviderEnabled(context.getContentResolver(),
                    LocationManager.GPS_PROVIDER, true);
            } else {
                Settings.Secure.setLocationProviderEnabled(context.getContentResolver(),
                    LocationManager.GPS_PROVIDER, false);
            }
            return true;
        }
        return false;
    }

    /**
     * 初始化NFC状态.
     *
     * @param context 上下文
     * @param isEnable 是否可用
     * @return 是否设置成功
     */
    public static boolean isSetNfcStateSuccess(Context context, boolean isEnable) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (pm != null && pm.hasSystemFeature(PackageManager.FEATURE_NFC)) {
            return isNfcStateEnable(context, isEnable);
        }
        return false;
    }

    private static boolean isNfcStateEnable(Context context, boolean isEnable) {
        try {
            // Switching goes through NfcAdapterEx. IllegalArgumentException and NoExtAPIException
            // are logged and turn into false, and a null adapter also returns false, without a log
            // entry.
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
            if (nfcAdapter != null) {
                if (isEnable) {
                    NfcAdapterEx.enable(nfcAdapter);
                } else {
                    NfcAdapterEx.disable(nfcAdapter);
                }
                return true;
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException while get NFC adapter.");
        } catch (NoExtAPIException e) {
            Log.e(TAG, "NoExtAPIException while operate NFC.");
        }
        return false;
    }
}
