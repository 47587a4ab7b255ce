/*
 * Reads and changes device switches (airplane mode, Bluetooth, Wi-Fi, GPS, NFC, smart cover and
 * ebook mode), plus screen brightness and whether the log daemons run, so their state can be
 * recorded and later put back. Each public method is a standalone static call with no shared
 * state. Most first reject a null Context, and the radio ones also check the PackageManager
 * feature flag before reaching an adapter, a system service or a Settings table. Setters report
 * whether a request could be issued, not a confirmed new state, and the boolean getters fall back
 * to off when anything is missing.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.huawei.displayengine.DisplayEngineInterface;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.InvocationTargetException;

/**
 * Operations and queries related to the switch status
 */
public class SystemOriginalState {
    private static final String TAG = "SystemOriginalState";
    /**
     * Results used by the setters: true means the request was handed to the platform, false means
     * the context, feature or adapter was missing.
     */
    private static final boolean IS_SIGN_TURN_ON = true;
    private static final boolean IS_SIGN_TURN_OFF = false;

    /**
     * Paths searched for in the ps output lines; a line containing one of them means that daemon
     * is listed.
     */
    private static final String KMSG_LOG_SERVICE = "/system/bin/kmsgcat";
    private static final String LOGCAT_SERVICE = "/system/bin/logcat";
    /**
     * Values written to Settings.Secure.LOCATION_MODE by setGpsState.
     */
    private static final int LOCATION_MODE_ON = 3;
    private static final int LOCATION_MODE_OFF = 0;
    private static final String CHARSET_NAME = "UTF-8";
    /**
     * Settings.Global key shared by getHallState and setHallState.
     */
    private static final String COVER_ENABLED = "cover_enabled";
    /**
     * These are the only two commands isExecuteShell will run; any other string is rejected before
     * exec.
     */
    private static final String PS_LOGCAT = "ps logcat";
    private static final String PS_KMSG_LOG = "ps kmsg";
    /**
     * Names of NfcAdapter methods looked up by reflection in invokeNfc.
     */
    private static final String NFC_ENABLE = "enable";
    private static final String NFC_DISABLE = "disable";
    /**
     * Settings.System key for the ebook switch, stored as 1 for on and 0 for off.
     */
    public static final String HW_EBOOK_MODE_SWITCH = "hw_ebook_mode_switch";

    /**
     * Feature name passed to DisplayEngineInterface.getSupported; only a reply of exactly 1 counts
     * as supported.
     */
    public static final String FEATURE_READING_GLOBAL = "FEATURE_READING_GLOBAL";
    private SystemOriginalState() {
    }

    /**
     * get original airplane status
     *
     * @param context current environment
     * @return true represent open airplane
     */
    public static boolean getAirplaneState(Context context) {
        boolean isOpenedAirplane = false;
        if (context == null) {
            return isOpenedAirplane;
        }
        // Only a value of exactly 1 from Utils.getAirPlaneMode counts as on; any other value
        // leaves the result false.
        if (Utils.getAirPlaneMode(context) == 1) {
            isOpenedAirplane = true;
            Log.i(TAG, "airplane's original state is on");
        }
        return isOpenedAirplane;
    }

    /**
     * get original bluetooth status
     *
     * @param context the environment
     * @return true represent open bluetooth
     */
    public static boolean getBluetoothState(Context context) {
        boolean isBluetoothSupported = false;
        if (context == null) {
            return IS_SIGN_TURN_OFF;
        }
        PackageManager packageManager = context.getPackageManager();
        // Devices without the Bluetooth feature report off without touching the adapter.
        if (packageManager != null && packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                isBluetoothSupported = true;
                Log.i(TAG, "bluetooth's original state is on.");
            }
        }
        return isBluetoothSupported;
    }

    /**
     * implement turn on and off bluetooth
     *
     * @param context the environment
     * @param isOpen  target status, true represent on, false represent off
     * @return current action result
     */
    public static boolean setBluetoothState(Context context, boolean isOpen) {
        if (context == null) {
            return IS_SIGN_TURN_OFF;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null && packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                if (isOpen) {
                    bluetoothAdapter.enable();
                } else {
                    bluetoothAdapter.disable();
                }
                // True is returned as soon as enable or disable has been called; their own return
                // values are not used, so true does not confirm the new state.
                return IS_SIGN_TURN_ON;
            }
        }
        return IS_SIGN_TURN_OFF;
    }

    /**
     * get original wifi status
     *
     * @param context the environment
     * @return true represent open wifi
     */
    public static boolean getWifiState(Context context) {
        boolean isWifiSupported = false;
        if (context == null) {
            return isWifiSupported;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null && packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI)) {
            // safeTypeConvert gives an empty Optional when the service is not a WifiManager, and
            // orElse(null) folds that into the null check below.
            android.net.wifi.WifiManager wifiManager =
                    Utils.safeTypeConvert(context.getSystemService(Context.WIFI_SERVICE), android.net.wifi
                            .WifiManager.class).orElse(null);
            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                isWifiSupported = true;
                Log.i(TAG, "wifi's original state is on.");
            }
        }
        return isWifiSupported;
    }

    /**
     * implement turn on and off wifi
     *
     * @param context the environment
     * @param isOpen target state
     * @return current result
     */
    public static boolean setWifiState(Context context, boolean isOpen) {
        if (context == null) {
            return IS_SIGN_TURN_OFF;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null && packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI)) {
            android.net.wifi.WifiManager wifiManager =
                    Utils.safeTypeConvert(context.getSystemService(Context.WIFI_SERVICE), android.net.wifi
                            .WifiManager.class).orElse(null);
            if (wifiManager != null) {
                if (isOpen) {
                    wifiManager.setWifiEnabled(true);
                } else {
                    wifiManager.setWifiEnabled(false);
                }
                // As with Bluetooth, the result of setWifiEnabled is not checked before returning
                // true.
                return IS_SIGN_TURN_ON;
            }
        }
        return IS_SIGN_TURN_OFF;
    }

    /**
     * get original gps status
     *
     * @param context the environment
     * @return true represent open gps
     */
    public static boolean getGpsState(Context context) {
        boolean isGpsSupported = false;
        if (context == null) {
            return isGpsSupported;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null && packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            android.location.LocationManager locationManager = Utils.safeTypeConvert(context.getSystemService(Context
                    .LOCATION_SERVICE), android.location.LocationManager.class).orElse(null);
            // Only the GPS provider is checked, so other location providers being enabled does not
            // count as on.
            if (locationManager != null && locationManager.isProviderEnabled(android.location.LocationManager
                    .GPS_PROVIDER)) {
                isGpsSupported = true;
                Log.i(TAG, "gps's original state is on.");
            }
        }
        return isGpsSupported;
    }

    /**
     * implement turn on and off gps
     *
     * @param context the environment
     * @param isOpen target state
     * @return current result
     */
    public static boolean setGpsState(Context context, boolean isOpen) {
        if (context == null) {
            return IS_SIGN_TURN_OFF;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null && packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            if (isOpen) {
                // Writes the whole location mode setting instead of a single provider; putInt's
                // own result is discarded, so true only means the write was attempted.
                Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, LOCATION_MODE_ON);
            } else {
                Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                        LOCATION_MODE_OFF);
            }
            return IS_SIGN_TURN_ON;
        }
        return IS_SIGN_TURN_OFF;
    }

    /**
     * get current screen brightness
     *
     * @param context the environment
     * @return current brightness
     */
    public static int getOriginalBrightness(Context context) {
        return Utils.getScreenBrightness(context.getContentResolver());
    }

    /**
     * Check the status of the logcat service.
     *
     * @return true represent service is on
     */
    public static boolean getLogcatState() {
        boolean isServiceOn = false;
        // check logcat log and kernel log
        if (isExecuteShell(PS_LOGCAT, LOGCAT_SERVICE) || isExecuteShell(PS_KMSG_LOG, KMSG_LOG_SERVICE)) {
            isServiceOn = true;
        }
        Log.i(TAG, "whether logcat service is on ? " + isServiceOn);
        return isServiceOn;
    }

    /**
     * Check the status of the nfc service.
     *
     * @param context the environment
     * @return true represent service is on
     */
    public static boolean getNfcState(Context context) {
        boolean isNfcSupported = false;
        if (context == null) {
            return isNfcSupported;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null && packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)) {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
            if (nfcAdapter != null) {
                // With an adapter present the result is its isEnabled value; a missing feature or
                // adapter yields false.
                isNfcSupported = nfcAdapter.isEnabled();
            }
        }
        return isNfcSupported;
    }

    /**
     * setting NFC status
     *
     * @param context the environment
     * @param isOpen  target status, true or false
     * @return setting result
     */
    public static boolean setNfcState(Context context, boolean isOpen) {
        if (context == null) {
            return IS_SIGN_TURN_OFF;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null && packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)) {
            // True is returned once the feature exists, whether or not invokeNfc finds the adapter
            // or the method.
            invokeNfc(context, isOpen);
            return IS_SIGN_TURN_ON;
        }
        return IS_SIGN_TURN_OFF;
    }

    /**
     * Switches NFC by looking up NfcAdapter's enable or disable method through
     * CompatUtils.getMethod and invoking it with no arguments on the default adapter. If the
     * adapter or the method is absent nothing happens, and invocation failures are only logged.
     */
    private static void invokeNfc(Context context, boolean isOpen) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if (nfcAdapter == null) {
            return;
        }
        String openStateWord = NFC_DISABLE;
        if (isOpen) {
            openStateWord = NFC_ENABLE;
        }
        CompatUtils.getMethod(NfcAdapter.class, openStateWord).ifPresent(method -> {
            try {
                method.invoke(nfcAdapter);
            } catch (IllegalAccessException | InvocationTargetException exception) {
                Log.e(TAG, "enable nfc error");
            }
        });

    }

    /**
     * Runs one of the two allowed ps commands and scans its output line by line for match. It
     * returns true at the first matching line. It returns false at end of output or at the first
     * empty line, since readLine's null and an empty string both pass TextUtils.isEmpty, and also
     * when an IOException occurs.
     */
    private static boolean isExecuteShell(String shell, String match) {
        LineNumberReader lineNumberReader = null;
        InputStreamReader inputStreamReader = null;
        if (!PS_LOGCAT.equals(shell) && !PS_KMSG_LOG.equals(shell)) {
            return false;
        }
        try {
            Process process = Runtime.getRuntime().exec(shell);
            inputStreamReader = new InputStreamReader(process.getInputStream(), CHARSET_NAME);
            lineNumberReader = new LineNumberReader(inputStreamReader);
            String serviceRelateStr = lineNumberReader.readLine();
            while (!TextUtils.isEmpty(serviceRelateStr)) {
                Log.i(TAG, "dump service is " + serviceRelateStr);
                // contains matches anywhere in the line; for example, a "ps logcat" line ending in
                // /system/bin/logcat returns true.
                if (serviceRelateStr.contains(match)) {
                    return true;
                }
                serviceRelateStr = lineNumberReader.readLine();
            }
        } catch (IOException ioException) {
            Log.e(TAG, "ERROR CODE :  line number reader exception.");
        } finally {
            // This finally block also runs on the early return inside the loop, so the readers are
            // closed on every path.
            try {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (lineNumberReader != null) {
                    lineNumberReader.close();
                }
            } catch (IOException closeException) {
                Log.e(TAG, "ERROR CODE :  line number reader exception.");
            }
        }
        return false;
    }

    /**
     * get smart cover mode
     * 1 default
     * 0 manual mode
     *
     * @param context the environment
     * @return default 1
     */
    public static int getHallState(Context context) {
        if (context == null) {
            Log.e(TAG, "Failed to get the smart cover mode");
            return 1;
        }
        // The default of 1 is also returned when the key has never been written.
        return Settings.Global.getInt(context.getContentResolver(), COVER_ENABLED, 1);
    }

    /**
     * setting smart cover mode
     *
     * @param context   the environment
     * @param mode 1:on、0:off
     * @return setting result
     */
    public static boolean setHallState(Context context, int mode) {
        if (context == null) {
            Log.e(TAG, "Failed to set the smart cover mode");
            return IS_SIGN_TURN_OFF;
        }
        // The result is whatever Settings.Global.putInt reports for the write.
        return Settings.Global.putInt(context.getContentResolver(), COVER_ENABLED, mode);
    }

    /**
     * whether contain ebookmode
     *
     * @return true represent work
     */
    public static boolean isEBookAvailable() {
        // A new DisplayEngineInterface is created on every call, so each availability check
        // queries it again.
        return new DisplayEngineInterface().getSupported(FEATURE_READING_GLOBAL) == 1;
    }

    /**
     * close or open ebookmode
     *
     * @param context the environment
     * @param status current mode
     * @return setting result
     */
    public static boolean setEBookState(Context context, boolean status) {
        // check whether the device support ebookmode
        if (!isEBookAvailable()) {
            return IS_SIGN_TURN_OFF;
        }
        if (context == null || context.getContentResolver() == null) {
            return IS_SIGN_TURN_OFF;
        }
        return Settings.System.putInt(context.getContentResolver(), HW_EBOOK_MODE_SWITCH, status ? 1 : 0);
    }

    /**
     * getting ebook mode
     *
     * @param context the environment
     * @return status, true represent ebook mode is on
     */
    public static boolean getEBookState(Context context) {
        if (!isEBookAvailable()) {
            return false;
        }
        if (context == null || context.getContentResolver() == null) {
            return false;
        }
        // A missing key reads as 0, so an unset switch counts as off; only exactly 1 counts as on.
        int mode = Settings.System.getInt(context.getContentResolver(), HW_EBOOK_MODE_SWITCH, 0);
        return mode == 1 ? true : false;
    }
}
