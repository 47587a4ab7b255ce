/*
 * Reads and changes device settings: airplane mode, Bluetooth, Wi-Fi, GPS, NFC, screen brightness,
 * the smart cover setting, and whether logging processes are running. The Bluetooth, Wi-Fi, GPS
 * and NFC getters and setters share one guard chain: a null context, a missing package manager or
 * a missing hardware feature returns false before any system service is touched. Those setters
 * return true once the change has been requested, not once the device reports the new state.
 * getLogcatState runs ps listings through executeShell and scans their output. NFC is toggled by
 * calling adapter methods by reflection in invokeNfc. No state is kept between calls.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.Utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.InvocationTargetException;
import java.util.Optional;

public class SystemOriginalState {
    private static final String TAG = "SystemOriginalState";

    /**
     * Getters return this as the "on" state, and setters return it as "request issued". A true
     * from a setter therefore does not confirm that the setting changed.
     */
    private static final boolean IS_SIGN_TURN_ON = true;

    private static final boolean IS_SIGN_TURN_OFF = false;

    /**
     * setGpsState writes this value, or LOCATION_MODE_ON (3), into the secure location_mode
     * setting.
     */
    private static final int LOCATION_MODE_OFF = 0;

    private static final int LOCATION_MODE_ON = 3;

    /**
     * executeShell runs only these two command strings and rejects any other command without
     * running it.
     */
    private static final String PS_KMSGLOG = "ps kmsg";

    private static final String PS_LOGCAT = "ps logcat";

    /**
     * These are substrings searched for in each line of the matching ps output.
     */
    private static final String KMSGLOG_SERVICE = "/system/bin/kmsgcat";

    private static final String LOGCAT_SERVICE = "/system/bin/logcat";

    private static final String CHARSET_NAME = "UTF-8";

    // nfc disable or enable
    private static final String NFC_DISABLE = "disable";

    /**
     * invokeNfc looks up the NfcAdapter method by this exact name, so editing either string
     * changes which method is invoked.
     */
    private static final String NFC_ENABLE = "enable";

    // cover enabled
    private static final String COVER_ENABLED = "cover_enabled";

    private SystemOriginalState() {
    }

    /**
     * 获取当前飞行模式是否开启
     *
     * @param context 上下文
     * @return boolean 飞行模式开启为true,否则为false
     */
    public static boolean getAirplaneState(Context context) {
        // A null context reports off rather than throwing.
        if (context == null) {
            return false;
        }
        // Only a mode of exactly 1 counts as on, so 0 or any other value reports off.
        if (Utils.getAirPlaneMode(context) == 1) {
            Log.i(TAG, "airplane's original state is on");
            return IS_SIGN_TURN_ON;
        } else {
            return IS_SIGN_TURN_OFF;
        }
    }

    /**
     * 获取蓝牙当前状态
     *
     * @param context 上下文context
     * @return 蓝牙开启返回true,否则返回false
     */
    public static boolean getBluetoothState(Context context) {
        if (context == null) {
            return IS_SIGN_TURN_OFF;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return IS_SIGN_TURN_OFF;
        }
        // Without the Bluetooth feature the method reports off and never asks for an adapter.
        if (!packageManager.hasSystemFeature("android.hardware.bluetooth")) {
            return IS_SIGN_TURN_OFF;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter is treated the same as a disabled one.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            Log.i(TAG, "bluetooth's original state is on.");
            return IS_SIGN_TURN_ON;
        } else {
            return IS_SIGN_TURN_OFF;
        }
    }

    /**
     * 设置蓝牙为当前状态
     *
     * @param context 上下文context
     * @param enable  设置状态
     * @return 设置成功返回true,否则返回false
     */
    public static boolean setBluetoothState(Context context, boolean enable) {
        if (context == null) {
            return IS_SIGN_TURN_OFF;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return IS_SIGN_TURN_OFF;
        }
        if (!packageManager.hasSystemFeature("android.hardware.bluetooth")) {
            return IS_SIGN_TURN_OFF;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return IS_SIGN_TURN_OFF;
        }
        // The adapter's own return value is discarded, so the true returned below only means the
        // request was made.
        if (enable) {
            bluetoothAdapter.enable();
        } else {
            bluetoothAdapter.disable();
        }
        return IS_SIGN_TURN_ON;
    }

    /**
     * 获取当前wifi状态
     *
     * @param context 上下文对象
     * @return wifi打开返回true,否则返回false
     */
    public static boolean getWifiState(Context context) {
        if (context == null) {
            return IS_SIGN_TURN_OFF;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return IS_SIGN_TURN_OFF;
        }

        if (!packageManager.hasSystemFeature("android.hardware.wifi")) {
            return IS_SIGN_TURN_OFF;
        }
        // An empty Optional, meaning the service could not be converted to a WifiManager, leaves
        // wifiManager null and reports off.
        Optional<WifiManager> objectOptional = Utils.safeTypeConvert(context.getSystemService("wifi"), WifiManager.class);
        WifiManager wifiManager = null;
        if (objectOptional.isPresent()) {
            wifiManager = objectOptional.get();
        }
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            Log.i(TAG, "wifi's original state is on.");
            return IS_SIGN_TURN_ON;
        } else {
            return IS_SIGN_TURN_OFF;
        }
    }

    /**
     * wifi打开或关闭
     *
     * @param context 上下文对象
     * @param enable  要设置的wifi状态
     * @return 成功返回true,否则返回false
     */
    public static boolean setWifiState(Context context, boolean enable) {
        if (context == null) {
            return IS_SIGN_TURN_OFF;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return IS_SIGN_TURN_OFF;
        }
        if (!packageManager.hasSystemFeature("android.hardware.wifi")) {
            return IS_SIGN_TURN_OFF;
        }
        Optional<WifiManager> objectOptional = Utils.safeTypeConvert(context.getSystemService("wifi"), WifiManager.class);
        WifiManager wifiManager = null;
        if (objectOptional.isPresent()) {
            wifiManager = objectOptional.get();
        }
        // Without a usable WifiManager no change is attempted and false is returned.
        if (wifiManager == null) {
            return IS_SIGN_TURN_OFF;
        }
        if (enable) {
            wifiManager.setWifiEnabled(IS_SIGN_TURN_ON);
        } else {
            wifiManager.setWifiEnabled(IS_SIGN_TURN_OFF); // 关闭wifi
        }
        return IS_SIGN_TURN_ON;
    }

    /**
     * 获取gps当前状态
     *
     * @param context 上下文对象
     * @return 打开返回true,否则返回false
     */
    public static boolean getGpsState(Context context) {
        if (context == null) {
            return IS_SIGN_TURN_OFF;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return IS_SIGN_TURN_OFF;
        }

        if (!packageManager.hasSystemFeature("android.hardware.location.gps")) {
            return IS_SIGN_TURN_OFF;
        }
        Optional<LocationManager> objectOptional = Utils.safeTypeConvert(context.getSystemService("location"), LocationManager.class);
        LocationManager locationManager = null;
        if (objectOptional.isPresent()) {
            locationManager = objectOptional.get();
        }
        // Only the "gps" provider is checked, so network-only location still reports false.
        if (locationManager != null && locationManager.isProviderEnabled("gps")) {
            Log.i(TAG, "gps's original state is on.");
            return IS_SIGN_TURN_ON;
        } else {
            return IS_SIGN_TURN_OFF;
        }
    }

    /**
     * 设置gps状态
     *
     * @param context 上下文对象
     * @param enable  状态
     * @return 成功返回true,否则返回false
     */
    public static boolean setGpsState(Context context, boolean enable) {
        if (context == null) {
            return IS_SIGN_TURN_OFF;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return IS_SIGN_TURN_OFF;
        }
        if (!packageManager.hasSystemFeature("android.hardware.location.gps")) {
            return IS_SIGN_TURN_OFF;
        }
        if (enable) {
            // The change is made by writing the secure location_mode setting (3 on, 0 off), not
            // through LocationManager.
            Settings.Secure.putInt(context.getContentResolver(), "location_mode", LOCATION_MODE_ON);
        } else {
            Settings.Secure.putInt(context.getContentResolver(), "location_mode", LOCATION_MODE_OFF);
        }
        return IS_SIGN_TURN_ON;
    }

    /**
     * 获取屏幕原始亮度值
     *
     * @param context 上下文对象
     * @return 屏幕亮度值
     */
    public static int getOriginalBrightness(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // The value comes from Utils.getScreenBrightness using this context's content resolver.
        return Utils.getScreenBrightness(contentResolver);

    }

    /**
     * 获取Logcat开关状态
     *
     * @return 打开true,否则返回false
     */
    public static boolean getLogcatState() {
        boolean isOn = false;
        // The check short-circuits: the kmsg listing runs only when the logcat listing has no line
        // containing the logcat binary path. A match in either listing reports on.
        if (executeShell(PS_LOGCAT, LOGCAT_SERVICE) || executeShell(PS_KMSGLOG, KMSGLOG_SERVICE)) {
            isOn = true;
        }
        Log.i(TAG, "whether logcat service is on ? " + isOn);
        return isOn;
    }

    /**
     * 获取原始状态的Nfc状态
     *
     * @param context 上下文
     * @return 成功返回true, 否则返回false
     */
    public static boolean getNfcState(Context context) {
        if (context == null) {
            return IS_SIGN_TURN_OFF;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return IS_SIGN_TURN_OFF;
        }
        if (!packageManager.hasSystemFeature("android.hardware.nfc")) {
            return IS_SIGN_TURN_OFF;
        }
        // A null adapter or a disabled adapter both fall through to off.
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);

        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            return IS_SIGN_TURN_ON;
        }
        return IS_SIGN_TURN_OFF;
    }

    /**
     * 设置nfc状态
     *
     * @param context 上下文对象
     * @param enable  设置的状态
     * @return 设置成功返回true, 否则返回false
     */
    public static boolean setNfcState(Context context, boolean enable) {
        if (context == null) {
            return IS_SIGN_TURN_OFF;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return IS_SIGN_TURN_OFF;
        }
        if (!packageManager.hasSystemFeature("android.hardware.nfc")) {
            return IS_SIGN_TURN_OFF;
        }
        // Lookup and invocation failures inside invokeNfc are only logged, so true is returned
        // even when nothing was toggled.
        invokeNfc(context, enable);
        return IS_SIGN_TURN_ON;
    }

    /**
     * Picks the "enable" or "disable" name, finds that method on NfcAdapter through
     * CompatUtils.getMethod, and invokes it on the default adapter. It does nothing when there is
     * no adapter or the method is not found.
     */
    private static void invokeNfc(Context context, boolean enable) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if (nfcAdapter != null) {
            String methodName = enable ? NFC_ENABLE : NFC_DISABLE;
            CompatUtils.getMethod(NfcAdapter.class, methodName).ifPresent(nfcMethod -> {
                try {
                    nfcMethod.invoke(nfcAdapter);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    Log.e(TAG, "enable nfc error");
                }
            });
        }
    }

    /**
     * Returns true on the first output line of shellCmd that contains targetName. Reading stops at
     * end of stream or at the first empty line, so an empty line before a match ends the scan with
     * false.
     */
    private static boolean executeShell(String shellCmd, String targetName) {
        Process process = null;
        InputStreamReader inputStreamReader = null;
        LineNumberReader lineNumberReader = null;
        if (!PS_LOGCAT.equals(shellCmd) && !PS_KMSGLOG.equals(shellCmd)) {
            return false;
        } else {
            try {
                // exec splits the string on spaces, so this runs ps with the single argument
                // "logcat" or "kmsg".
                process = Runtime.getRuntime().exec(shellCmd);

                inputStreamReader = new InputStreamReader(process.getInputStream(), CHARSET_NAME);
                lineNumberReader = new LineNumberReader(inputStreamReader);
                String serviceName = lineNumberReader.readLine();
                while (!TextUtils.isEmpty(serviceName)) {
                    Log.i(TAG, "dump service is " + serviceName);

                    // This is a substring test. A line such as "... /system/bin/logcat" matches
                    // LOGCAT_SERVICE.
                    if (serviceName.contains(targetName)) {
                        return IS_SIGN_TURN_ON;
                    }
                    serviceName = lineNumberReader.readLine();
                }
            } catch (IOException ex) {
                // A read failure falls through to the final false.
                Log.e(TAG, "ERROR CODE :  line number reader exception.");
            } finally {
                try {
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                    if (lineNumberReader != null) {
                        lineNumberReader.close();
                    }
                } catch (IOException ex) {
                    Log.e(TAG, "ERROR CODE :  line number reader exception.");
                }
            }
        }
        return IS_SIGN_TURN_OFF;
    }

    /**
     * 获取智能皮套模式，1：打开，0：关闭
     *
     * @param context 上下文对象
     * @return mode
     */
    public static int getHallState(Context context) {
        // The result is 1 (on) when the context is null and also when the setting has never been
        // written.
        int mode = 1;

        if (context == null) {
            Log.e(TAG, "Failed to get the smart cover mode");
            return mode;
        }

        ContentResolver resolver = context.getContentResolver();
        mode = Settings.Global.getInt(resolver, COVER_ENABLED, 1);
        return mode;
    }

    /**
     * 设置智能皮套模式，mode:1,开启；0关闭
     *
     * @param context 上下文对象
     * @param mode 模式
     * @return true,是否设置成功
     */
    public static boolean setHallState(Context context, int mode) {
        if (context == null) {
            Log.e(TAG, "Failed to set the smart cover mode");
            return IS_SIGN_TURN_OFF;
        }
        ContentResolver resolver = context.getContentResolver();
        // Any int is written unchecked, and the result is whatever Settings.Global.putInt reports.
        return Settings.Global.putInt(resolver, COVER_ENABLED, mode);
    }

}
