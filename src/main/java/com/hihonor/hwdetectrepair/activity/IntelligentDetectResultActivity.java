/*
 * Runs a two-step result flow for the quick detection. The static launcher copies the fault list
 * and the detected items into ArrayLists under fixed keys, together with the transaction id.
 * onCreate keeps those extras and shows DetectionResultFragment first. When
 * skipResultCheckFragment is called, the same extras go to FaultDisplayFragment if the fault list
 * is non-empty, or to NoFaultFragment otherwise, and that step is pushed on the back stack so back
 * or up returns to the item list.
 */
package com.hihonor.hwdetectrepair.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.hihonor.hwdetectrepair.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.hihonor.hwdetectrepair.records.DetectionRecord;
import com.hihonor.hwdetectrepair.ui.fragment.DetectionResultFragment;
import com.hihonor.hwdetectrepair.ui.fragment.FaultDisplayFragment;
import com.hihonor.hwdetectrepair.ui.fragment.NoFaultFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Result page of the quick detection: first the list of the detected items
 * (DetectionResultFragment), then, when the user asks for repair, the fault pages.
 */
public class IntelligentDetectResultActivity extends BaseFragmentActivity {
    private static final String TAG = "IntelligentDetectResultActivity";

    private static final String RESULT_LIST = "resultList";

    private static final String RECORD_LIST = "recordList";

    private static final String TRANSACTION_ID = "transactionid";

    /**
     * Extras of the launching intent; never null after onCreate, and every fragment gets its own
     * copy of them.
     */
    private Bundle mExtras;

    /**
     * Opens the result page of a finished quick detection.
     *
     * @param activity the detection screen
     * @param resultList faults found
     * @param recordList the detected items with their status
     * @param transactionId id the results were uploaded under
     */
    public static void skipNewDetectResultActivity(Activity activity, List<SelfDetectResult> resultList,
        List<DetectionRecord> recordList, String transactionId) {
        Intent intent = new Intent(activity, IntelligentDetectResultActivity.class);
        Bundle bundle = new Bundle();
        // Null lists become empty ArrayLists, so the result page always finds a serializable list
        // under each key.
        bundle.putSerializable(RESULT_LIST, resultList == null ? new ArrayList<>() : new ArrayList<>(resultList));
        bundle.putSerializable(RECORD_LIST, recordList == null ? new ArrayList<>() : new ArrayList<>(recordList));
        bundle.putString(TRANSACTION_ID, transactionId);
        intent.putExtras(bundle);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "result page not found");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect_result);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        // Falls back to an empty bundle so that skipResultCheckFragment and showFragment never
        // meet a null.
        mExtras = intent == null || intent.getExtras() == null ? new Bundle() : intent.getExtras();
        // After recreation the fragment manager restores the shown fragment and its back stack, so
        // the item list is added only on a first start.
        if (savedInstanceState == null) {
            showFragment(new DetectionResultFragment(), false);
        }
    }

    /**
     * Leaves the item list for the fault pages; back returns to the list.
     */
    public void skipResultCheckFragment() {
        // Same rule as the category result page: faults are shown only when the stored extra is a
        // non-empty List.
        Object results = mExtras.getSerializable(RESULT_LIST);
        boolean hasFault = results instanceof List && !((List<?>) results).isEmpty();
        showFragment(hasFault ? new FaultDisplayFragment() : new NoFaultFragment(), true);
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        // A new Bundle per fragment, so changes one fragment makes to its arguments do not reach
        // mExtras or the next fragment.
        fragment.setArguments(new Bundle(mExtras));
        android.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.result_fragment, fragment);
        // Only the switch to the fault pages goes on the back stack; the item list is the root, so
        // back from it leaves the screen.
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts as back: from the fault pages it pops to the item list, and from the list it
            // closes the screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
