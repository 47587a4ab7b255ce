/*
 * Connects the device to a Wi-Fi access point whose SSID and password come from a QR code string,
 * and reports the outcome to UI callbacks. A process-wide singleton keeps the parsed credentials,
 * a main-thread Handler and a broadcast receiver registered at construction. getWifiInfoFromQrcode
 * stores mSsid and mPassword. connectHotSpotWithTimeOut starts the connection and schedules the
 * fail-dialog runnable after 45 000 ms. Receiver events, the timeout and the already-connected
 * path all check whether the connected SSID equals mSsid. On a match, changeStatusWhileConnected
 * cancels the timeout and notifies the success listener. mIsStartConnected gates how the receiver
 * reacts. The smart network switching setting can be backed up to preferences and restored.
 */
package com.hihonor.hwdetectrepair.fielddiagnosis.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.detectionengine.detections.function.wifi.WifiAdmin;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.wifi.WifiUtil;

/**
 * connect wifi
 */
public class WifiUtils {
    /**
     * the tag of this class.
     */
    public static final String TAG = "WifiUtils";

    /**
     * short delay time, ms.
     */
    private static final int DELAYED_TIME = 2000;

    /**
     * the timeout of connect wifi, ms.
     */
    private static final int DELAYED_LONG_TIME = 6 * 7500;

    /**
     * Returned by connectHotSpot for a null or empty SSID.
     */
    private static final int CONNECT_FAIL = -1;

    /**
     * Returned as soon as a connection attempt or the delayed success check is started, not when
     * the link is up.
     */
    private static final int CONNECT_SUCC = 0;

    /**
     * Context from the first getInstance call, kept for the singleton's life and used for the
     * receiver, system services and preferences.
     */
    private Context mContext;

    private String mPassword;

    /**
     * Starts empty; isWiFiConnectedToAp rejects an empty connected SSID, so no match is possible
     * before a QR code is parsed.
     */
    private String mSsid = "";

    private QrCodeScanSuccessCallBack mScanSucCallback;

    private ConnectSucListener mConnectSuccListener;

    private WifiManager mWifiManager;

    /**
     * Set by connectHotSpot; cleared on success, by popConnectFailDialog when no connection is
     * found, and by reset.
     */
    private boolean mIsStartConnected = false;

    private ConnectWifiFailCallBack mConnectFailCallback;

    /**
     * Bound to the main looper, so the timeout and the fail dialog run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private volatile static WifiUtils sInstance;

    /**
     * callback when connect fail. using this to startConnectWifiFailDialog().
     */
    public interface ConnectWifiFailCallBack {
        void startConnectWifiFailDialog();
    }

    /**
     * callback when wifi is enabled while connecting. using this to startWaitingActivity().
     */
    public interface QrCodeScanSuccessCallBack {
        void startWaitingActivity();
    }

    /**
     * listener when connecting, using this to onConnectSuccess, finishActivity.
     */
    public interface ConnectSucListener {
        void onConnectSuccess();

        void finishActivity();
    }

    /**
     * A single Runnable instance lets removeCallbacks cancel the 45 s timeout and the 2 s
     * authentication-error dialog alike.
     */
    private Runnable mDialogRunnable = this::popConnectFailDialog;

    /**
     * the singleton.
     *
     * @param context context.
     * @return singleton
     */

    public static WifiUtils getInstance(@NonNull Context context) {
        // Double-checked creation on the volatile field; once the instance exists, later context
        // arguments are ignored.
        if (sInstance == null) {
            synchronized (WifiUtil.class) {
                if (sInstance == null) {
                    sInstance = new WifiUtils(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * set scan succeed callback.
     *
     * @param callback callback.
     */
    public void setScanSucCallback(QrCodeScanSuccessCallBack callback) {
        mScanSucCallback = callback;
    }

    /**
     * set connect callback when fail.
     *
     * @param connectWifiFailCallBack callback.
     */
    public void setConnectFailCallback(ConnectWifiFailCallBack connectWifiFailCallBack) {
        mConnectFailCallback = connectWifiFailCallBack;
    }

    private WifiUtils(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        init();
    }

    private void init() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        // Registered once, in the constructor; this class never unregisters it.
        mContext.registerReceiver(mWifiReceiver, filter);
        Log.i(TAG, "register WifiUtils broadcast receiver");
    }

    private BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.e(TAG, "intent is null");
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                Log.e(TAG, "action is null");
                return;
            }
            Log.i(TAG, "receive broadcast action " + action);
            // Maps each action to a small code for the second switch; unknown actions keep -1 and
            // reach the default branch.
            int flag = -1;
            switch (action) {
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    flag = 0;
                    break;
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    flag = 1;
                    break;
                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                    flag = 2;
                    break;
                case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION:
                    flag = 3;
                    break;
                default:
                    break;
            }
            switch (flag) {
                case 0:
                    // A missing extra reads as disabled. Wi-Fi turning on during an attempt shows
                    // the waiting screen and retries with the stored credentials, but only if a
                    // scan callback is set.
                    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                    if (state == WifiManager.WIFI_STATE_ENABLED && mIsStartConnected) {
                        if (mScanSucCallback != null) {
                            mScanSucCallback.startWaitingActivity();
                            // Posts another 45 s timeout on top of any already pending.
                            connectHotSpotWithTimeOut(mSsid, mPassword);
                        }
                    }
                    break;
                case 1:
                case 2:
                    // network state or scan result changed
                    if (isWiFiConnectedToAp()) {
                        changeStatusWhileConnected();
                    }
                    break;
                case 3:
                    int supplicantError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
                    // An authentication error replaces the pending timeout and shows the fail
                    // dialog after 2000 ms on mHandler, so removeCallback can cancel it.
                    if (supplicantError == WifiManager.ERROR_AUTHENTICATING) {
                        Log.e(TAG, "wifi password error!");
                        if (mConnectFailCallback != null && mIsStartConnected) {
                            mHandler.removeCallbacks(mDialogRunnable);
                            mHandler.postDelayed(mDialogRunnable, DELAYED_TIME);
                        }
                    }
                    break;
                default:
                    Log.i(TAG, "do not deal with this action");
                    break;
            }
        }
    };

    /**
     * remove callback.
     */
    public void removeCallback() {
        Log.i(TAG, "remove dialog time out callback");
        // Cancels every pending post of mDialogRunnable, both timeout and authentication-error.
        mHandler.removeCallbacks(mDialogRunnable);
    }

    /**
     * connect hot spot.
     *
     * @param ssid     ssid.
     * @param password password.
     * @return value of connect status
     */
    public int connectHotSpot(String ssid, @NonNull String password) {
        // Empty or null SSID fails before mIsStartConnected changes.
        if (ssid == null || ssid.length() == 0) {
            return CONNECT_FAIL;
        }
        // Set before connecting so broadcasts arriving during the attempt are acted on.
        mIsStartConnected = true;
        if (!isWiFiConnectedToAp()) {
            WifiAdmin wifiAdmin = new WifiAdmin(mContext);
            wifiAdmin.connectWifiSSID(ssid, password);
        } else {
            // Already on the target AP, so success is reported after a 2 s delay instead of
            // waiting for a broadcast.
            wifiAlreadyConnected();
        }
        return CONNECT_SUCC;
    }

    private void wifiAlreadyConnected() {
        // The no-argument Handler uses the calling thread's Looper, unlike mHandler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                changeStatusWhileConnected();
            }
        }, DELAYED_TIME);
    }

    /**
     * connect to target hot spot with time out.
     *
     * @param ssid     ssid.
     * @param password password.
     */
    public void connectHotSpotWithTimeOut(@NonNull String ssid, @NonNull String password) {
        int result = connectHotSpot(ssid, password);
        Log.i(TAG, "connect WiFi-Dongle status: " + result);
        // delay some times, if connect failed, show dialog.
        mHandler.postDelayed(mDialogRunnable, DELAYED_LONG_TIME);
    }

    /**
     * enable wifi.
     */
    public void enableWifi() {
        if (mContext == null) {
            Log.e(TAG, "context is null in enableWifi");
        }
        WifiAdmin wifiAdmin = new WifiAdmin(mContext);
        // Only opens Wi-Fi when it is off; an already-on radio is left alone.
        if (!wifiAdmin.isEnable()) {
            wifiAdmin.openWifi();
        }
    }

    /**
     * get wifi info from qrcode string.
     *
     * @param wifiInfo wifiInfo.
     * @return the wifiinfo array, split at the first ",".
     */
    public String[] getWifiInfoFromQrcode(String wifiInfo) {
        // Also stores the parsed values in mSsid and mPassword, which the receiver and
        // isWiFiConnectedToAp use. A string without a comma returns an empty array and leaves them
        // unchanged.
        if (wifiInfo == null || wifiInfo.length() == 0) {
            return new String[0];
        }
        Log.i(TAG, "getWifiInfoFromQrcode");
        String[] result = new String[]{"", ""};
        if (wifiInfo.contains(",")) {
            // Splits at the first comma and trims both sides: " Lab , p,w " gives SSID "Lab" and
            // password "p,w".
            int index = wifiInfo.indexOf(",");
            mSsid = wifiInfo.substring(0, index);
            mSsid = mSsid.trim();
            result[0] = mSsid;
            mPassword = wifiInfo.substring(index + 1);
            mPassword = mPassword.trim();
            result[1] = mPassword;
            return result;
        }
        return new String[0];
    }

    /**
     * get current connected wifi ssid.
     *
     * @return ssid.
     */
    public String getCurrentConnectedSsid() {
        if (!isWifiConnected()) {
            return "";
        }
        String ssid = "";
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
            // The reported SSID is wrapped in double quotes, so "\"Lab\"" becomes "Lab"; an
            // unquoted SSID is kept as is.
            boolean hasQuotation = ssid != null && ssid.charAt(0) == '\"';
            if (hasQuotation && ssid.charAt(ssid.length() - 1) == '\"') {
                ssid = ssid.substring(1, ssid.length() - 1);
            }

            if (ssid == null) {
                ssid = "";
            }
        }
        return ssid;
    }

    private boolean isWifiConnected() {
        ConnectivityManager connectivityManager =
            (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        Network mNetwork = null;
        // Picks the first network of Wi-Fi type and stops; its info is fetched again below to test
        // whether it is connected.
        for (Network network : connectivityManager.getAllNetworks()) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    mNetwork = network;
                    break;
                }
            }
        }
        if (mNetwork == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(mNetwork);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * the status of wifi enable.
     *
     * @return true, enable. false, unable.
     */
    public boolean isWifiEnable() {
        if (mWifiManager == null) {
            Log.e(TAG, "wifiManager is null in isWifiEnable");
            return false;
        }
        return mWifiManager.isWifiEnabled();
    }

    /**
     * reset config.
     */
    public void reset() {
        // Only stops the receiver reacting; a pending timeout is not cancelled.
        mIsStartConnected = false;
    }

    /**
     * pop fail dialog.
     */
    private void popConnectFailDialog() {
        // The timeout may fire after a connection the receiver missed, so success takes precedence
        // over the dialog.
        if (isWiFiConnectedToAp()) {
            changeStatusWhileConnected();
        } else {
            Log.i(TAG, "popConnectFailDialog");
            mConnectFailCallback.startConnectWifiFailDialog();
            // Clearing the flag stops later authentication-error broadcasts from scheduling the
            // dialog again.
            mIsStartConnected = false;
        }
    }

    /**
     * if the current ssid is wifi dongle ssid.
     *
     * @return result.
     */
    public boolean isWiFiConnectedToAp() {
        String connectedSsid = getCurrentConnectedSsid();
        // Exact, case-sensitive comparison with the SSID parsed from the QR code.
        return !TextUtils.isEmpty(connectedSsid) && connectedSsid.equals(mSsid);
    }

    private void changeStatusWhileConnected() {
        Log.i(TAG, "wifi has connected to ap.");
        // The flag is cleared and the timeout cancelled before the listener runs, so a late
        // timeout cannot show the fail dialog.
        mIsStartConnected = false;
        removeCallback();
        if (mConnectSuccListener != null) {
            mConnectSuccListener.onConnectSuccess();
        }
    }

    public boolean isStartConnected() {
        return mIsStartConnected;
    }

    /**
     * register ConnectSucListener.
     *
     * @param listener listener.
     */
    public void registerConnectSucListener(@NonNull ConnectSucListener listener) {
        mConnectSuccListener = listener;
    }

    /**
     * unregister ConnectSucListener.
     */
    public void unregisterConnectSucListener() {
        mConnectSuccListener = null;
    }

    /**
     * close connect waiting activity.
     */
    public void closeWaitingActivity() {
        if (mConnectSuccListener != null) {
            mConnectSuccListener.finishActivity();
            // Dropping the listener after finishing means a later success is not delivered to a
            // closed screen.
            mConnectSuccListener = null;
        }
    }

    /**
     * backup smart network status and disable smart network.
     */
    public void backupAndDisableSmartNetwork() {
        // Reads -1 when the setting is absent. The value read is saved even when it is not 1, but
        // the setting is switched off only when it was 1.
        int status = Settings.System.getInt(mContext.getContentResolver(), "smart_network_switching", -1);
        Log.i(TAG, "get original smart network status: " + status);
        Utils.setPreferenceValue(mContext, "current_preferences",
            "smart_network_original_status", status);
        if (status == 1) {
            Settings.System.putInt(mContext.getContentResolver(), "smart_network_switching", 0);
        }
    }

    /**
     * restore smart network status.
     */
    public void resetOriginalSmartNetworkStatus() {
        int status =
            Utils.getPreferenceValue(mContext, "current_preferences", "smart_network_original_status");
        // -1 means nothing to restore. E.g. a backup that read 1 wrote 0; this writes 1 back and
        // then stores -1, so a second call returns here.
        if (status == -1) {
            Log.i(TAG, "smart network status not changed.");
            return;
        }
        Settings.System.putInt(mContext.getContentResolver(), "smart_network_switching", status);
        Utils.setPreferenceValue(mContext, "current_preferences", "smart_network_original_status", -1);
    }
}
