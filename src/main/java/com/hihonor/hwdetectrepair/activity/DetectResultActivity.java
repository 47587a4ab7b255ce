/*
 * Shows the outcome of a detection by choosing one of two fragments from the "resultList" extra. A
 * non-empty List opens FaultDisplayFragment; anything else (missing, empty or not a List) opens
 * NoFaultFragment. The whole intent bundle becomes the fragment's arguments, so the fragment reads
 * the results itself.
 */
package com.hihonor.hwdetectrepair.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.ui.fragment.FaultDisplayFragment;
import com.hihonor.hwdetectrepair.ui.fragment.NoFaultFragment;

import java.io.Serializable;
import java.util.List;

/**
 * Result page of a detection by category: the faults found with their advice and repairs, or
 * the page saying that nothing was found.
 */
public class DetectResultActivity extends BaseFragmentActivity {
    private static final String TAG = "DetectResultActivity";

    private static final String RESULT_LIST = "resultList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect_result);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        // On recreation the fragment manager restores the fragment already shown, so adding
        // another one would stack a duplicate; without an intent there is nothing to show.
        if (savedInstanceState != null || intent == null) {
            return;
        }
        // An intent without extras gets an empty bundle, which leads to the no-fault page.
        Bundle bundle = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        Serializable results = bundle.getSerializable(RESULT_LIST);
        boolean hasFault = results instanceof List && !((List<?>) results).isEmpty();
        Log.i(TAG, "has fault: " + hasFault);
        Fragment fragment = hasFault ? new FaultDisplayFragment() : new NoFaultFragment();
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.result_fragment, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the page instead of moving to a parent screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
