/*
 * Hosts a detection page as a fragment that reports its result back to this activity. After the
 * base setup, onCreate either attaches the fragment from getFragment, configured with this
 * listener, the detect flag and an init state, or fills a not-supported DetectionResult. When the
 * fragment calls onDetectFragmentResult, a remote test (flag 1) returns progress and the result
 * through sendProgressToServer. Other modes pass the parsed status to setResultForBack.
 */
package com.hihonor.diagnosis.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.hihonor.diagnosis.pluginsdk.DetectResultListener;
import com.hihonor.diagnosis.pluginsdk.DetectionResult;
import com.hihonor.diagnosis.pluginsdk.R;
import com.hihonor.diagnosis.ui.fragment.CommonStyleBaseFragment;
import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.Utils;

import java.util.HashMap;

public abstract class DetectFragmentActivity extends DetectBaseActivity implements DetectResultListener {
    private static final String TAG = "DetectFragmentActivity";
    private static final int DEFAULT_MAP_SIZE = 3;
    private static final int PLUGIN_ACTIVITY_RESULT_CODE = 2;

    /**
     * show the detection fragment when the feature is supported.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the feature is missing, the base onCreate has already reported it; here the result
        // object gets one test, -1 failures and status "-1".
        if (hasFeature()) {
            setContentView(R.layout.dt_base_activity2);
            addFragment();
        } else {
            mDetectionResult.setTestTimes(1);
            mDetectionResult.setFailTimes(-1);
            mDetectionResult.setStatus(String.valueOf(-1));
        }
    }

    @Override
    protected void doForceFailed() {
        //reserved
    }

    private void addFragment() {
        // A fragment that the manager already holds in the container, for example after
        // recreation, is reused instead of creating a second one.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.container);
        CommonStyleBaseFragment commonStyleFragment;
        if (fragment instanceof CommonStyleBaseFragment) {
            commonStyleFragment = (CommonStyleBaseFragment) fragment;
        } else {
            commonStyleFragment = getFragment();
        }
        //add the detect result listener to the fragment
        commonStyleFragment.setDetectResultListener(this);
        commonStyleFragment.setDetectFlag(mDetectFlag);
        // ddt and quick self-detection start the fragment with init state 1; other modes use 0.
        if (isTestFromDdt() || isQuickIntelligentDetection()) {
            commonStyleFragment.setInitState(1);
        } else {
            commonStyleFragment.setInitState(0);
        }
        commonStyleFragment.setIsShowResult(!isRemoteOrSideDetect());
        // Committed only when the fragment is not already attached, so a reused fragment is not
        // added twice.
        if (!commonStyleFragment.isAdded()) {
            getFragmentManager().beginTransaction().add(R.id.container, commonStyleFragment).commit();
        }
    }

    /**
     * when the detect is finished, this call back is executed.
     *
     * @param status Test result.
     * @param detectionResult Test detailed result.
     * @param errorMsg Error Msg.
     */
    @Override
    public void onDetectFragmentResult(String status, DetectionResult detectionResult, final String errorMsg) {
        Log.i(TAG, "mDetectFlag:" + mDetectFlag);
        mDetectionResult = detectionResult;
        if (mDetectFlag == 1) {
            sendProgressToServer();
        } else {
            // The status must be a numeric string such as "2"; parseInt throws on anything else.
            setResultForBack(Integer.parseInt(detectionResult.getStatus()));
        }
    }

    /**
     * send progrss to server.
     */
    private void sendProgressToServer() {
        // Subtracts the increment added in getExtraInformation. For example, interactionIndex 2 is
        // stored as 3, so progress is computed with 2.
        String progress =
                Utils.getDetectionProgress(mInterItemsListIndex - 1, mDetectionTotalLength);
        Log.i(TAG, "onSendProgressFinish, index:" + mInterItemsListIndex + ", size:" + mInterItems.size());
        // the last item of the list finishes the remote detection.
        if (mInterItemsListIndex == mInterItems.size()) {
            Intent intentRemote1 = new Intent();
            intentRemote1.putExtra("transaction", mTransactionId);
            intentRemote1.putExtra("progress", progress);
            intentRemote1.putExtra("detection_result", mDetectionResult);
            setResult(Activity.RESULT_OK, intentRemote1);
            finish();
        } else {
            HashMap<String, Object> remoteInfo = new HashMap<>(DEFAULT_MAP_SIZE);
            remoteInfo.put("totalLength", mDetectionTotalLength);
            remoteInfo.put("finishFlag", mInterItemsListIndex);
            remoteInfo.put("transaction", mTransactionId);
            remoteInfo.put("progress", progress);
            Intent intentRemote2 = new Intent();
            intentRemote2.putExtra("map", remoteInfo);
            intentRemote2.putExtra("detection_result", mDetectionResult);
            setResult(PLUGIN_ACTIVITY_RESULT_CODE, intentRemote2);
            finish();
        }
    }

    /**
     * Supplies the detection fragment when the container holds none.
     */
    protected abstract CommonStyleBaseFragment getFragment();
}
