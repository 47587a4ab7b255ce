/*
 * Shows SIM card detection results. It reads a fault id from the launching intent and, only for
 * the two SIM-related fault codes, places a SimDetectResultFragment into the result container,
 * passing it the whole extras bundle. Any other or missing input is logged and leaves the
 * container empty. The up button closes the screen.
 */
package com.hihonor.hwdetectrepair.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.ui.fragment.SimDetectResultFragment;

/**
 * SIM卡检测结果页面
 */
public class SimDetectResultActivity extends BaseFragmentActivity {
    private static final String TAG = "SimDetectResultActivity";

    private static final String FAULT_ID = "faultID";

    private static final String SIM_CARD_CHR_ERR_FAULT_CODE = "804001003";

    private static final String SIM_CARD_TRAY_LOOSE_FAULT_CODE = "804001007";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect_result);
        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) {
            Log.d(TAG, "intent or bundleExtras is null");
            // Returning here after setContentView leaves the empty layout on screen rather than
            // closing it.
            return;
        }
        Bundle bundleExtras = intent.getExtras();
        String faultID = bundleExtras.getString(FAULT_ID);
        // 此页面只处理SIM卡异常后的返回数据
        if (!SIM_CARD_CHR_ERR_FAULT_CODE.equals(faultID) && !SIM_CARD_TRAY_LOOSE_FAULT_CODE.equals(faultID)) {
            Log.d(TAG, "fault code does not match");
            return;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        SimDetectResultFragment simDetectResultFragment = new SimDetectResultFragment();
        // The fragment gets the same extras, so it can read the fault id and any other values the
        // caller sent.
        simDetectResultFragment.setArguments(bundleExtras);
        fragmentTransaction.replace(R.id.result_fragment, simDetectResultFragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else {
            Log.d(TAG, "unknown item.getItemId :" + item);
        }
        // Returns true for every item, so unknown items are logged and still consumed.
        return true;
    }
}
