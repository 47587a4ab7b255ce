/*
 * The lifecycle drives the list. onResume registers for scan-result broadcasts, turns Wi-Fi on if
 * needed, asks for a scan and shows cached results at once. Each broadcast rebuilds mScanResults
 * in place, and onPause unregisters. The adapter holds that same list object, so refreshList must
 * change it rather than replace it, then call notifyDataSetChanged.
 */
package com.hihonor.hwdetectrepair.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.ui.adapter.AvailableWlanAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the encrypted WLANs in range, strongest first; choosing one opens WlanConnectionActivity
 * to enter its password.
 */
public class AvailableWlanActivity extends LockDetectionBaseActivity {
    private static final String TAG = "AvailableWlanActivity";

    private static final String EXTRA_WLAN_NAME = "wlan_name";

    /**
     * Shared with the adapter; it is only cleared and refilled, never reassigned.
     */
    private final List<ScanResult> mScanResults = new ArrayList<>();

    private AvailableWlanAdapter mAdapter;

    private WifiManager mWifiManager;

    private TextView mEmptyView;

    private final BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                refreshList();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_wlan);
        initActionBar();
        // Null when the service is missing or of another type; then no scan starts and the list
        // stays empty.
        mWifiManager = Utils.safeTypeConvert(getApplicationContext().getSystemService(Context.WIFI_SERVICE),
            WifiManager.class).orElse(null);
        mEmptyView = findViewById(R.id.wlan_empty);
        ListView listView = findViewById(R.id.wlan_list);
        mAdapter = new AvailableWlanAdapter(this, mScanResults);
        listView.setAdapter(mAdapter);
        // The tapped position indexes mScanResults, the list the adapter was given.
        listView.setOnItemClickListener((parent, view, position, id) -> openConnection(mScanResults.get(position)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the calls paired, since
        // unregistering a receiver that isn't registered throws.
        registerReceiver(mScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        if (mWifiManager != null) {
            if (!mWifiManager.isWifiEnabled()) {
                mWifiManager.setWifiEnabled(true);
            }
            mWifiManager.startScan();
        }
        // Shows the results the system already holds, before the new scan's broadcast arrives.
        refreshList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mScanReceiver);
    }

    private void refreshList() {
        mScanResults.clear();
        if (mWifiManager != null) {
            List<ScanResult> results = mWifiManager.getScanResults();
            // A copy, so sorting never touches the list the manager returned; null becomes an
            // empty list.
            List<ScanResult> sorted = results == null ? new ArrayList<>() : new ArrayList<>(results);
            // Sorted by descending signal level, so -40 dBm comes before -70 dBm.
            sorted.sort((first, second) -> Integer.compare(second.level, first.level));
            // The set is local, so repeated names are judged only within this refresh.
            Set<String> names = new HashSet<>();
            for (ScanResult result : sorted) {
                // Only networks that ask for a password are offered, each name once, at its
                // strongest access point.
                if (!TextUtils.isEmpty(result.SSID) && isEncrypted(result) && names.add(result.SSID)) {
                    mScanResults.add(result);
                }
            }
        }
        // The empty view shows when nothing qualifies, including when the manager is null.
        mEmptyView.setVisibility(mScanResults.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    private static boolean isEncrypted(ScanResult result) {
        String capabilities = result.capabilities;
        // A substring test on the capabilities text: "[WPA2-PSK-CCMP][ESS]" passes, while an open
        // "[ESS]" fails.
        return capabilities != null && (capabilities.contains("WPA") || capabilities.contains("WEP")
            || capabilities.contains("SAE") || capabilities.contains("PSK"));
    }

    private void openConnection(ScanResult scanResult) {
        Intent intent = new Intent(this, WlanConnectionActivity.class);
        // The whole ScanResult goes as a Parcelable extra under wlan_name, not just its name.
        intent.putExtra(EXTRA_WLAN_NAME, scanResult);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "can not open the connection screen");
        }
    }
}
