/*
 * Hands the rear camera check to RearCameraActivity and records what that activity returns. The
 * start button sets state 1, and startDetect launches the activity in quick mode with the detect
 * flag. The ignore button sets state -1. The state read from the returned intent is saved under
 * rear_camera through the result saver and then applied to the fragment.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.interaction.RearCameraActivity;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.RearCameraView;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

/**
 * RearCameraFragment
 *
 */
public class RearCameraFragment extends CommonStyleBaseFragment {
    private static final String TAG = "RearCameraFragment";

    /**
     * Holds the rear camera view.
     */
    private RearCameraView mRearCameraView;

    @Override
    protected DetectView getDetectView() {
        mRearCameraView = new RearCameraView(mContext);
        return mRearCameraView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setModule("rear_camera");
    }

    @Override
    protected void initDdtResultSaver() {
        // no op
    }

    @Override
    protected void saveDdtResultSaver() {
        onDetectFinish();
    }

    @Override
    protected void stopDetect() {
        // no op
    }

    @Override
    protected int getInitState() {
        // The fragment starts in state 0. State 1 comes only from the start button.
        return 0;
    }

    @Override
    protected void startDetect() {
        Intent intent = new Intent(mContext, RearCameraActivity.class);
        intent.putExtra("detctFlag", mDetectFlag);
        intent.putExtra("DETECT_MODE", "QUICK");
        // resolveActivity is checked first, so a missing activity is logged instead of launched.
        // ActivityNotFoundException is still caught for failures at launch time. When nothing
        // launches, no result comes back and the state stays as it was.
        if (mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                != null) {
            try {
                startActivityForResult(intent, 0);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "can not start next act");
            }
        } else {
            Log.e(TAG, "no this act");
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.quick_intelligent_detection_start_btn) {
            setState(1);
        } else if (view.getId() == R.id.quick_intelligent_detection_ignore_btn) {
            setState(-1);
            Log.i(TAG, "set camera undetected");
        } else if (view.getId() == R.id.circle_image) {
            Log.i(TAG, "ignore circle click");
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The state defaults to -1 when no intent comes back or the intent lacks DETECTION_STATE.
        // That value is then both saved and set as the state, the same state the ignore button
        // uses.
        int state = -1;
        if (data != null) {
            state = data.getIntExtra("DETECTION_STATE", -1);
        }
        Log.i(TAG, "RearCameraResult: " + requestCode + " " + resultCode + " " + state);
        // The result is saved before setState, under the same key passed to setModule. requestCode
        // and resultCode are only logged.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                "rear_camera", state, true);
        setState(state);
    }
}
