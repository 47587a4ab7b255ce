/*
 * The screen reuses or creates the fragment in R.id.container and configures it from the inherited
 * run mode. It then registers itself as the fragment's result listener. The fragment's single
 * callback writes the status into mDetectionResult and ends the screen. When hasFeature is false
 * no layout or fragment is added, so no result comes back through this path.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.interaction.fragment.CommonStyleBaseFragment;
import com.hihonor.hwdetectrepair.commonbase.common.DetectResultListener;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;

import java.util.HashMap;

/**
 * Hosts one of the engine's detection fragments and turns its result into an activity result.
 * Remote runs return progress; every other mode goes through setResultForBack.
 */
public abstract class DetectFragmentActivity extends DetectBaseActivity implements DetectResultListener {
    private static final String TAG = "DetectFragmentActivity";
    private static final int DEFAULT_MAP_SIZE = 4;
    /**
     * Used instead of RESULT_OK while the interactive item list is not yet finished.
     */
    private static final int PLUGIN_ACTIVITY_RESULT_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hasFeature()) {
            setContentView(R.layout.dt_base_activity2);
            addFragment();
        }
    }

    @Override
    protected void doForceFailed() {
        // the hosted fragment decides on its own result
    }

    private void addFragment() {
        // A fragment already in the container, such as one restored after the activity is
        // recreated, is reused so that it is not added twice.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.container);
        CommonStyleBaseFragment commonStyleFragment;
        if (fragment instanceof CommonStyleBaseFragment) {
            commonStyleFragment = (CommonStyleBaseFragment) fragment;
        } else {
            commonStyleFragment = getFragment();
        }
        commonStyleFragment.setDetectResultListener(this);
        commonStyleFragment.setDetectFlag(mDetectFlag);
        // isTestFromDdt runs and quick intelligent runs start the fragment in init state 1; all
        // other runs start it in 0.
        if (isTestFromDdt() || isQuickIntelligentDetection()) {
            commonStyleFragment.setInitState(1);
        } else {
            commonStyleFragment.setInitState(0);
        }
        // Remote or side runs tell the fragment not to show its own result.
        commonStyleFragment.setIsShowResult(!isRemoteOrSideDetect());
        // A reused fragment is already held by the manager, so only a new one is added.
        if (!commonStyleFragment.isAdded()) {
            getFragmentManager().beginTransaction().add(R.id.container, commonStyleFragment).commit();
        }
    }

    /**
     * Called once by the fragment when its detection has a result.
     *
     * @param reqId module name of the fragment
     * @param result the result record, whose status is a detection state
     * @param index transaction id of the run
     */
    @Override
    public void onDetectFragmentResult(String reqId, ResultRecord result, String index) {
        Log.i(TAG, "mDetectFlag:" + mDetectFlag);
        // A null record is saved as ResultRecord.STAT_UNDETECT instead of failing.
        int status = result == null ? ResultRecord.STAT_UNDETECT : result.getStatus();
        mDetectionResult.setStatus(String.valueOf(status));
        // Only flag 1 builds the activity result here; every other flag leaves the status to
        // setResultForBack.
        if (mDetectFlag == 1) {
            sendProgressToServer();
        } else {
            setResultForBack(status);
        }
    }

    private void sendProgressToServer() {
        // Progress counts the items before the current one. For example, index 3 with a total of 5
        // passes 2 and 5 to Utils.getDetectionProgress.
        String progress = Utils.getDetectionProgress(mInterItemsListIndex - 1, mDetectionTotalLength);
        Intent data = new Intent();
        data.putExtra("detection_result", mDetectionResult);
        // The run is finished when there is no item list or the index has reached its size.
        // Otherwise result code 2 is returned with a map that carries the index as finishFlag.
        if (mInterItems == null || mInterItemsListIndex == mInterItems.size()) {
            data.putExtra("transaction", mTransactionId);
            data.putExtra("progress", progress);
            setResult(Activity.RESULT_OK, data);
        } else {
            HashMap<String, Object> remoteInfo = new HashMap<>(DEFAULT_MAP_SIZE);
            remoteInfo.put("totalLength", mDetectionTotalLength);
            remoteInfo.put("finishFlag", mInterItemsListIndex);
            remoteInfo.put("transaction", mTransactionId);
            remoteInfo.put("progress", progress);
            data.putExtra("map", remoteInfo);
            setResult(PLUGIN_ACTIVITY_RESULT_CODE, data);
        }
        // Both branches finish, so the result goes back to the caller at once.
        finish();
    }

    /**
     * The fragment this screen hosts.
     *
     * @return a new fragment of the detection item
     */
    protected abstract CommonStyleBaseFragment getFragment();
}
