/*
 * Runs the remote repair screen. It attaches or reuses a RemoteRepairFragment that lists the
 * repairs, then hands the checked ones to RepairTaskManager. Finished items are collected under a
 * lock from the repair callbacks. When the manager reports onFinished, the results are saved and
 * the upload service is started inside that callback, and then the list is posted to the main
 * thread for display. Three flags (optimized, repairing, repaired) decide what each start or
 * cancel click means at the current stage.
 */
package com.hihonor.remoterepair.ui;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.RemoteParams;
import com.hihonor.remoterepair.R;
import com.hihonor.remoterepair.parsetask.RemoteRepairData;
import com.hihonor.remoterepair.repair.RepairTaskManager;
import com.hihonor.remoterepair.upload.RepairResultSaver;

import java.util.ArrayList;
import java.util.List;

/**
 * The remote repair screen (action com.hihonor.hwdetectrepair.REPAIR_REMOTE_REPAIR): shows the
 * repairs the server asked for in RemoteRepairFragment, runs the checked ones, then saves and
 * uploads their results.
 */
public class RemoteRepairActivity extends Activity implements RemoteRepairFragment.CallBack,
        View.OnClickListener {
    private static final String TAG = "RemoteRepairActivity";

    private static final String FRAGMENT_TAG = "remote_repair";

    private static final long MILLIS_PER_SECOND = 1000L;

    private RemoteRepairFragment mFragment;

    private Button mCancelButton;

    private Button mStartButton;

    /**
     * Set by the fragment through sendOptimizedState; while true, the start button only closes the
     * screen.
     */
    private boolean mIsOptimized = false;

    /**
     * Becomes true once results are shown; from then on start closes the screen and cancel leaves
     * the checks alone.
     */
    private boolean mIsRepaired = false;

    /**
     * True from the moment a run begins until its results are shown; it blocks a second run and
     * keeps start disabled.
     */
    private boolean mIsRepairing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.re_activity_remote_repair);
        mCancelButton = findViewById(R.id.id_cancel);
        mStartButton = findViewById(R.id.id_start);
        mCancelButton.setOnClickListener(this);
        mStartButton.setOnClickListener(this);
        // Start reads the fragment's lists, which its worker thread fills; the fragment enables
        // start through onOptimizedStateChange once it has handed them to the main thread.
        mStartButton.setEnabled(false);
        // A fragment the fragment manager already holds under FRAGMENT_TAG is reused, so a
        // recreated activity does not add a second copy to the container.
        Object fragment = getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment instanceof RemoteRepairFragment) {
            mFragment = (RemoteRepairFragment) fragment;
        } else {
            mFragment = new RemoteRepairFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.re_fragment_container, mFragment, FRAGMENT_TAG);
            transaction.commit();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.id_cancel) {
            // Checks are cleared here only before a run, because startRepair has already cleared
            // them once a run begins.
            if (!mIsRepaired && !mIsRepairing) {
                mFragment.noChecked();
            }
            finish();
        } else if (id == R.id.id_start) {
            // Optimized or repaired wins over starting; while a run is in progress, a click only
            // logs.
            if (mIsOptimized || mIsRepaired) {
                finish();
            } else if (!mIsRepairing) {
                startRepair();
            } else {
                Log.i(TAG, "repair is running");
            }
        } else {
            Log.e(TAG, "unknown view");
        }
    }

    private void startRepair() {
        List<RemoteRepairData> selected = mFragment.getSelectedList();
        // Checks are cleared right after the selection is read, even when nothing was checked; an
        // empty selection closes the screen without a run.
        mFragment.noChecked();
        if (selected.isEmpty()) {
            Log.i(TAG, "nothing checked");
            finish();
            return;
        }
        // The flag is set before the manager is called, so a second click or a later
        // onOptimizedStateChange cannot re-enable start mid-run.
        mIsRepairing = true;
        mStartButton.setEnabled(false);
        mFragment.showRepairDialog();
        // Both start values are captured before the run: the date string goes to setRepairData and
        // the millisecond time gives the elapsed seconds.
        final String startDate = DateUtil.getCurrentDateString();
        final long startTime = System.currentTimeMillis();
        // The callbacks add under a lock on the list itself; the list is read on the main thread
        // only after onFinished.
        final ArrayList<RemoteRepairData> results = new ArrayList<>(selected.size());
        RepairTaskManager.getInstance().startRepair(selected, new RepairTaskManager.InterfaceRepairListener() {
            @Override
            public void onRepairComplete(RemoteRepairData data) {
                synchronized (results) {
                    results.add(data);
                }
            }

            @Override
            public void onFinished() {
                // Saving and starting the upload run inside onFinished, before the results are
                // posted to the main thread.
                saveAndUpload(startDate, startTime);
                runOnUiThread(() -> showResults(results));
            }
        });
    }

    private void saveAndUpload(String startDate, long startTime) {
        // Whole seconds, truncated: 2500 ms gives 2. The same value fills both time arguments.
        long totalTime = (System.currentTimeMillis() - startTime) / MILLIS_PER_SECOND;
        RepairResultSaver saver = RepairResultSaver.getInstance();
        saver.saveResultXmlFile(getApplicationContext(), RemoteParams.SELF_DETECTION_REPAIR_FILE_PATH,
                totalTime, totalTime, DetectResultSaver.DetectionType.REMOTE_REPAIR_TYPE);
        // The end date is taken at save time, so the range runs from the start click to
        // completion.
        saver.setRepairData(startDate, DateUtil.getCurrentDateString());
        saver.setTransactionId(mFragment.getTransactionId());
        saver.setDetectType(mFragment.getDetectType());
        // initService is called last, after the dates, transaction id and detect type are set on
        // the saver.
        saver.initService();
    }

    private void showResults(ArrayList<RemoteRepairData> results) {
        // The posted results may arrive after the user has left; the views of a finishing or
        // destroyed activity are not touched, and the flags keep their run values.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        mIsRepairing = false;
        mIsRepaired = true;
        mFragment.showRepairList(results);
        // With cancel hidden and mIsRepaired set, start becomes a done button whose next click
        // finishes the screen.
        mCancelButton.setVisibility(View.GONE);
        mStartButton.setEnabled(true);
        mStartButton.setText(R.string.rr_repair_done);
    }

    @Override
    public void sendOptimizedState(boolean isOptimized) {
        // The value is only recorded here; it takes effect on the next start click.
        mIsOptimized = isOptimized;
    }

    @Override
    public void onOptimizedStateChange() {
        // Start is enabled unless a run is in progress.
        mStartButton.setEnabled(!mIsRepairing);
    }
}
