/*
 * Runs the front camera check by launching FrontCameraActivity for camera id 1, then turning its
 * reply into a stored result and a new state. The start button sets state 1 and the ignore button
 * sets -1. startDetect launches the activity only after the package manager resolves it. Whatever
 * returns, onActivityResult saves the front_camera item with the returned DETECTION_STATE, or -1
 * when there is no data, and applies the same value through setState. saveDdtResultSaver only
 * signals that detection finished, because storage already happened on the result.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.interaction.FrontCameraActivity;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.FrontCameraView;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

/**
 * 前置摄像头检测框架调用参考
 *
 */
public class FrontCameraFragment extends CommonStyleBaseFragment {
    private static final String TAG = "FrontCameraFragment";

    /**
     * Sent to the camera activity as the CameraId extra.
     */
    private static final int FRONT_CAMERA_ID = 1;

    private FrontCameraView mFrontCameraView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setModule("front_camera");

    }

    @Override
    protected int getInitState() {
        return 0;
    }

    @Override
    protected void initDdtResultSaver() {

    }

    @Override
    protected void stopDetect() {

    }

    @Override
    protected DetectView getDetectView() {
        mFrontCameraView = new FrontCameraView(mContext);
        return mFrontCameraView;
    }

    @Override
    protected void startDetect() {
        Intent intent = new Intent(mContext, FrontCameraActivity.class);
        intent.putExtra("CameraId", FRONT_CAMERA_ID);
        intent.putExtra("detctFlag", mDetectFlag);
        intent.putExtra("DETECT_MODE", "QUICK");
        ResolveInfo info = mContext.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (info != null) {
            try {
                // Request code 0 is not checked in onActivityResult, so any result that returns is
                // treated as the camera result.
                startActivityForResult(intent, 0);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "can not start next act");
            }
        } else {
            Log.e(TAG, "no this act");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.quick_intelligent_detection_start_btn) {
            setState(1);
        } else if (v.getId() == R.id.quick_intelligent_detection_ignore_btn) {
            setState(-1);
            Log.i(TAG, "set camera undetected");
        } else if (v.getId() == R.id.circle_image) {
            Log.i(TAG, "ignore circle click");
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: null data saves -1 and sets state -1; data whose DETECTION_STATE is 2 saves 2
        // and sets state 2.
        int state = -1;
        if (data != null) {
            state = data.getIntExtra("DETECTION_STATE", -1);
        }
        Log.i(TAG,
                "FrontCameraResult: " + requestCode + " " + resultCode + " " + state);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem("front_camera", state, true);
        setState(state);
    }

    @Override
    protected void saveDdtResultSaver() {
        onDetectFinish();
    }
}
