/*
 * Lets the user enter a password for the Wi-Fi network passed in the launching intent, then
 * connects to it and waits for the result. onCreate reads the ScanResult, wires the buttons and
 * enables Connect once the password reaches 8 characters. A Connect click starts a 10 s uptime
 * window, shows a loading dialog, disables the saved networks, adds this one as WPA-PSK and
 * registers a network-state receiver. Each broadcast and the delayed runnable go through
 * connectResult, which shares mIsAlert, mStartTime, mBroadcastReceiver and both dialogs. A
 * CONNECTED state opens InputVerifyActivity and finishes; otherwise an error dialog appears once
 * the window has passed.
 */
package com.hihonor.hwdetectrepair.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.LockDetection;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.hihonor.hwdetectrepair.remotediagnosis.ui.InputVerifyActivity;

import huawei.android.widget.ShowPasswordEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 *
 * class of WlanConnectionActivity, this class is used to enter the password of the selected wlan
 * and connect to it
 *
 */
public class WlanConnectionActivity extends LockDetectionBaseActivity {
    private static final String QUOTATION_MARK = "\"";
    private static final String TAG = "WlanConnectionActivity";
    /**
     * 10,000 ms, used both as the delay of the timeout runnable and as the threshold in
     * connectResult, so the runnable's check always finds the window elapsed.
     */
    private static final long CONNECT_FAIL_TIME = 10 * 1000;
    private static final int MIN_PASSWORD_LENGTH = 8;
    private static final int INIT_BUTTON_LIST_SIZE = 2;
    /**
     * Number of buttons that must fit side by side; BUTTON_MARGIN is in dp and converted to pixels
     * with dip2px.
     */
    private static final int BUTTON_SIZE = 2;
    private static final int BUTTON_MARGIN = 4;

    private BroadcastReceiver mBroadcastReceiver;

    private Button mCancleButton;

    private Button mConnecttionButton;

    private ScanResult mScanResult;

    private WifiManager mWifiMgr;

    private ShowPasswordEditText mPwdView;

    private AlertDialog mConnectionDialog;

    private long mStartTime;

    private AlertDialog mErrorDialog;

    /**
     * Filled only when drawButtons falls back to the vertical layout.
     */
    private List<Button> mVerticalButtons = new ArrayList<>(INIT_BUTTON_LIST_SIZE);

    /**
     * True from a Connect click until success or timeout, so the failure branch in connectResult
     * runs at most once per attempt.
     */
    private boolean mIsAlert;

    /**
     * Bound to the main looper so the timeout runs on the UI thread, where the dialogs and the
     * receiver are handled.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // Evaluates the 10 s window once it has elapsed, also when no further broadcast arrives.
    private final Runnable mConnectTimeoutRunnable = () -> connectResult(new Intent());

    public WlanConnectionActivity() {
        mIsAlert = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without support the activity returns before setContentView, so mPwdView stays null;
        // onResume checks the same condition before touching it.
        if (!LockDetection.isSupportShowPasswordEditText()) {
            return;
        }
        setContentView(R.layout.activity_wlan_connection);
        mWifiMgr = Utils
                .safeTypeConvert(getSystemService(Context.WIFI_SERVICE), WifiManager.class)
                .orElse(null);
        initView();
        Intent intent = getIntent();
        if (intent != null) {
            Parcelable scanResult = null;
            try {
                scanResult = intent.getParcelableExtra("wlan_name");
            } catch (BadParcelableException badParcelable) {
                Log.e(TAG, "The BadParcelable is illeagle");
            }
            // With no extra the method returns before setButtonsListener, so neither button gets a
            // click listener.
            if (scanResult == null) {
                return;
            }
            if (scanResult instanceof ScanResult) {
                mScanResult = (ScanResult) scanResult;
                setTitle(mScanResult.SSID);
            }
        }

        LockDetection.removeNetWork(this);

        setButtonsListener();
        initActionBar();
        mPwdView.addTextChangedListener(new TextWatcher() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // For example, 7 characters keep Connect disabled and the 8th enables it; deleting
                // back to 7 disables it again.
                if (mPwdView.getText().length() >= MIN_PASSWORD_LENGTH) {
                    mConnecttionButton.setEnabled(true);
                } else {
                    mConnecttionButton.setEnabled(false);
                }
            }
        });
    }

    private void initView() {
        mPwdView = findViewById(R.id.pwd_et);
        LinearLayout horizontalLayout = findViewById(R.id.double_button_horizontal);
        LinearLayout verticalLayout = findViewById(R.id.double_button_vertical);
        mConnecttionButton = findViewById(R.id.id_connection_horizontal);
        mCancleButton = findViewById(R.id.id_cancel_horizontal);
        // drawButtons may swap both fields to the vertical buttons, so the disabling below and the
        // listeners set later in onCreate act on whichever pair is visible.
        drawButtons(horizontalLayout, verticalLayout);
        // Prohibit the connection button from being clicked by default
        mConnecttionButton.setEnabled(false);
    }

    private void drawButtons(LinearLayout horizontalLayout, LinearLayout verticalLayout) {
        // A spec of 0 is UNSPECIFIED, so each button reports its natural width.
        mConnecttionButton.measure(0, 0);
        mCancleButton.measure(0, 0);
        int maxButtonWidth = Math.max(mConnecttionButton.getMeasuredWidth(),
                mCancleButton.getMeasuredWidth());
        int screenWidth = Utils.getScreenWidth(this);
        int horizontalMeasuredWidth = View.MeasureSpec.makeMeasureSpec(screenWidth,
                View.MeasureSpec.EXACTLY);
        horizontalLayout.measure(horizontalMeasuredWidth, 0);
        // For example, buttons of 300 and 280 px with 4 dp at density 3 (12 px) give 612 px; the
        // row, measured at exactly the screen width (say 1080 px), is wider, so the horizontal row
        // is kept.
        int desiredWidth = maxButtonWidth * BUTTON_SIZE + Utils.dip2px(this, BUTTON_MARGIN);
        if (horizontalLayout.getMeasuredWidth() > desiredWidth) {
            horizontalLayout.setVisibility(View.VISIBLE);
            verticalLayout.setVisibility(View.GONE);
        } else {
            horizontalLayout.setVisibility(View.GONE);
            verticalLayout.setVisibility(View.VISIBLE);
            mCancleButton = findViewById(R.id.id_cancel_vertical);
            mConnecttionButton = findViewById(R.id.id_connection_vertical);
            initButtonsWidth();
        }
    }

    private void initButtonsWidth() {
        mVerticalButtons.add(mConnecttionButton);
        mVerticalButtons.add(mCancleButton);
        ViewUtils.setButtonMinWidth(mVerticalButtons);
    }

    private void setButtonsListener() {
        if (mConnecttionButton != null) {
            mConnecttionButton.setOnClickListener(view -> {
                // Click the connection button to show the loading box
                mIsAlert = true;
                // Start of the 10 s window (in uptime, the clock of the delay below) that
                // connectResult checks on each network state broadcast and once it has elapsed.
                mStartTime = SystemClock.uptimeMillis();
                // Ensures the timeout check runs even if no further network broadcast arrives
                // after the attempt starts.
                mHandler.postDelayed(mConnectTimeoutRunnable, CONNECT_FAIL_TIME);
                initConnectionDialog();
                mConnectionDialog.show();
                createWifiInfo();
            });
        }
        if (mCancleButton != null) {
            mCancleButton.setOnClickListener(view -> finish());
        }
    }

    /**
     *  Show loading page
     */
    private void initConnectionDialog() {
        if (mScanResult == null) {
            Log.e(TAG, "scanResult is null");
            return;
        }
        // Built only once; the SSID text is set at creation, which matches because mScanResult
        // does not change after onCreate.
        if (mConnectionDialog == null) {
            @SuppressLint("InflateParams") View view =
                    LayoutInflater.from(this).inflate(R.layout.wlan_connection_loading, null);
            // Not cancelable, so the dialog stays until connectResult or wlanConnectResult
            // dismisses it.
            mConnectionDialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .setCancelable(false)
                    .create();
            TextView wlanTextView = view.findViewById(R.id.connection_wlan_name);
            wlanTextView.setText(String.format(Locale.ROOT,
                    this.getResources().getString(R.string.connection_wlan), mScanResult.SSID));
        }
    }

    private void initErrorDialog() {
        // Built once and reused across failed attempts; ClickListener only dismisses it.
        if (mErrorDialog == null) {
            mErrorDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.error_password)
                    .setPositiveButton(R.string.diagnosis_i_know, new ClickListener())
                    .create();
        }
    }

    /**
     * Add the selected wlan as a hidden WPA-PSK network and connect to it
     */
    private void createWifiInfo() {
        if (mScanResult == null) {
            Log.e(TAG, "scanResult is null");
            return;
        }
        // Every saved network is disabled first so the device does not stay on or fall back to
        // another one while this attempt runs.
        disabledNetWork();
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        // In this case, the SSID needs quotation marks
        wifiConfiguration.SSID = QUOTATION_MARK + mScanResult.SSID + QUOTATION_MARK;
        // In this case, the password needs quotation marks
        wifiConfiguration.preSharedKey = QUOTATION_MARK + mPwdView.getText().toString()
                + QUOTATION_MARK;
        // Marked hidden so the network is also probed for when the access point does not broadcast
        // its name.
        wifiConfiguration.hiddenSSID = true;
        // The TKIP and CCMP entries in the group and pairwise ciphers allow both older WPA and
        // WPA2 access points.
        wifiConfiguration.allowedAuthAlgorithms
                .set(WifiConfiguration.AuthAlgorithm.OPEN);
        wifiConfiguration.allowedGroupCiphers
                .set(WifiConfiguration.GroupCipher.TKIP);
        wifiConfiguration.allowedKeyManagement
                .set(WifiConfiguration.KeyMgmt.WPA_PSK); // WPA_PSK
        wifiConfiguration.allowedPairwiseCiphers
                .set(WifiConfiguration.PairwiseCipher.TKIP);
        wifiConfiguration.allowedGroupCiphers
                .set(WifiConfiguration.GroupCipher.CCMP);
        wifiConfiguration.allowedPairwiseCiphers
                .set(WifiConfiguration.PairwiseCipher.CCMP);
        wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
        addNetWork(wifiConfiguration);
    }

    private void disabledNetWork () {
        List<WifiConfiguration> existingConfigs = mWifiMgr.getConfiguredNetworks();
        // getConfiguredNetworks may return null while Wi-Fi is off or access is denied.
        if (existingConfigs == null) {
            return;
        }
        for (WifiConfiguration existingConfig : existingConfigs) {
            mWifiMgr.disableNetwork(existingConfig.networkId);
        }
    }

    private void addNetWork(WifiConfiguration wifiConfiguration) {
        // With disableOthers set to true, enableNetwork also makes this id the only enabled
        // configuration before the reconnect.
        int id = mWifiMgr.addNetwork(wifiConfiguration);
        mWifiMgr.enableNetwork(id, true);
        mWifiMgr.saveConfiguration();
        mWifiMgr.reconnect();
        // The receiver object is created once and reused; it is reset to null whenever it is
        // unregistered.
        if(mBroadcastReceiver == null) {
            mBroadcastReceiver = new WlanConnectionBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // NETWORK_STATE_CHANGED_ACTION is sticky, so registering delivers the last known state at
        // once; the receiver skips that delivery.
        registerReceiver(mBroadcastReceiver, filter, "com.hihonor.hwdetectrepair.ACTIVITY_ACCESS", null);
    }

    /**
     * Called by the receiver with a real broadcast and by the timeout runnable with an empty
     * Intent, which has no network-info extra, so only the time check acts. Example: a click at
     * uptime 5,000 and a CONNECTING broadcast at 9,000 give 4,000 < 10,000, so nothing happens;
     * the runnable at 15,000 gives 10,000 and shows the error.
     */
    private void connectResult(Intent intent) {
        wlanConnectResult(intent);
        // If the connection is still not established after the time limit (such as connecting to a
        // wlan with a wrong password), it will prompt the connection failure interface.
        if (mIsAlert && SystemClock.uptimeMillis() - mStartTime >= CONNECT_FAIL_TIME) {
            Log.i(TAG, "wlan connect failed");
            mIsAlert = false;
            mConnectionDialog.dismiss();
            initErrorDialog();
            mErrorDialog.show();
            // Clearing the field lets a later attempt register again and keeps a second result
            // from unregistering twice.
            if (mBroadcastReceiver != null) {
                unregisterReceiver(mBroadcastReceiver);
                mBroadcastReceiver = null;
            }
        }
    }

    /**
     * Only a CONNECTED state ends the attempt; CONNECTING, DISCONNECTED and the other states leave
     * the window running.
     */
    private void wlanConnectResult(Intent intent) {
        // If the connection is successful, turn to input interface
        Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (parcelableExtra instanceof NetworkInfo) {
            NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
            NetworkInfo.State state = networkInfo.getState();
            if (state == NetworkInfo.State.CONNECTED) {
                Log.i(TAG, "wlan connect success");
                mIsAlert = false;
                mConnectionDialog.dismiss();
                // Connection succeeded, open the verification input page
                startInputVerifyActivity();
                if (mBroadcastReceiver != null) {
                    unregisterReceiver(mBroadcastReceiver);
                    mBroadcastReceiver = null;
                }
            }
        }
    }

    /**
     * The lock-detection flag is set and the activity finished only if the start succeeds; on
     * ActivityNotFoundException the page stays open with the loading dialog already dismissed.
     */
    private void startInputVerifyActivity() {
        Intent intent = new Intent(this, InputVerifyActivity.class);
        try {
            startActivity(intent);
            LockDetection.setIsLockDetection(true);
            finish();
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "can not get Activity");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!LockDetection.isSupportShowPasswordEditText()) {
            return;
        }
        // Clearing the text fires the TextWatcher, which disables Connect until a new password is
        // typed.
        mPwdView.setText("");
        // Reset here, as the counterpart of setting it to true before leaving for
        // InputVerifyActivity.
        LockDetection.setIsLockDetection(false);
        LockDetection.removeNetWork(this);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending timeout so it cannot show a dialog after the activity is gone.
        mHandler.removeCallbacks(mConnectTimeoutRunnable);
        super.onDestroy();
    }

    /**
     *  Custom wlan connection broadcast listener
     */
    private class WlanConnectionBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reading the network-info extra in wlanConnectResult can throw
            // BadParcelableException; it is caught and logged here.
            try {
                Log.i(TAG, "onReceive");
                if (context == null || intent == null) {
                    Log.e(TAG, "context or intent is null");
                    return;
                }
                if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    Log.e(TAG, "action error");
                    return;
                }
                // The sticky state delivered at registration predates this connection attempt.
                if (isInitialStickyBroadcast()) {
                    return;
                }
                connectResult(intent);
            } catch (BadParcelableException badParcelable) {
                Log.e(TAG, "The BadParcelable is illeagle");
            }
        }
    }

    private static class ClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
