/*
 * Registers itself with the shared WifiUtils instance as both join listener and failure callback
 * in onCreate, and drops both registrations in onDestroy, so the shared helper keeps no reference
 * to a destroyed screen. The listening service is started here and stopped by the back key or by
 * the failure dialog's button; the path where the field test opens only finishes the screen and
 * leaves the service running.
 */
package com.hihonor.hwdetectrepair.fielddiagnosis.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.fielddiagnosis.R;
import com.hihonor.hwdetectrepair.fielddiagnosis.communication.ConnectManagerService;
import com.hihonor.hwdetectrepair.fielddiagnosis.util.WifiUtils;

/**
 * Shown after the phone began joining the service-desk PC's Wi-Fi: starts ConnectManagerService,
 * which listens for the PC, and waits until the PC's handshake opens the field test. It is the
 * listener of the Wi-Fi join: once joined, smart network switching is turned off so the phone
 * stays on the PC's Wi-Fi; when the join times out, it says so; when the field test opens, it
 * closes.
 */
public class WaitingActivity extends Activity
        implements WifiUtils.ConnectSucListener, WifiUtils.ConnectWifiFailCallBack {
    private static final String TAG = "WaitingActivity";

    private WifiUtils mWifiUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for the whole wait, which has no user input to keep it awake.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.field_activity_waiting);
        // The application context goes to the shared instance, so it never holds this activity as
        // its context.
        mWifiUtils = WifiUtils.getInstance(getApplicationContext());
        mWifiUtils.registerConnectSucListener(this);
        mWifiUtils.setConnectFailCallback(this);
        Intent service = new Intent(this, ConnectManagerService.class);
        // startService can throw when the app may not start a service at this moment; the failure
        // is only logged, and the screen stays up, waiting for a PC that cannot be heard.
        try {
            startService(service);
        } catch (IllegalStateException | SecurityException e) {
            Log.e(TAG, "connect service not started");
        }
    }

    @Override
    public void onConnectSuccess() {
        Log.i(TAG, "joined the PC's Wi-Fi");
        mWifiUtils.backupAndDisableSmartNetwork();
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void startConnectWifiFailDialog() {
        // The join timeout can arrive after the activity began finishing; a dialog on a finishing
        // or destroyed window would fail, so nothing is shown then.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Not cancelable, so the only way out is OK, which stops the listening service and closes
        // the screen together.
        new AlertDialog.Builder(this).setMessage(R.string.field_connect_wifi_fail).setCancelable(false)
                .setPositiveButton(R.string.field_connect_wifi_fail_ok, (dialog, which) -> {
                    stopService(new Intent(this, ConnectManagerService.class));
                    finish();
                }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The join's timeout must not reach a closed screen.
        mWifiUtils.removeCallback();
        mWifiUtils.unregisterConnectSucListener();
    }

    @Override
    public void onBackPressed() {
        // Leaving the waiting screen stops listening for the PC.
        stopService(new Intent(this, ConnectManagerService.class));
        super.onBackPressed();
    }
}
