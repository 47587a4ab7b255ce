package com.hihonor.hwdetectrepair.fielddiagnosis.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.fielddiagnosis.R;
import com.hihonor.hwdetectrepair.fielddiagnosis.communication.ConnectManagerService;

/**
 * Shown after the phone joined the service-desk PC's Wi-Fi: starts ConnectManagerService, which
 * listens for the PC, and waits until the PC's handshake opens the field test.
 */
public class WaitingActivity extends Activity {
    private static final String TAG = "WaitingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.field_activity_waiting);
        Intent service = new Intent(this, ConnectManagerService.class);
        try {
            startService(service);
        } catch (IllegalStateException | SecurityException e) {
            Log.e(TAG, "connect service not started");
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving the waiting screen stops listening for the PC.
        stopService(new Intent(this, ConnectManagerService.class));
        super.onBackPressed();
    }
}
