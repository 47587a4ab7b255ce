/*
 * Runs the microphone check by launching MicLoopActivity in quick mode and storing its returned
 * state as the micro_phone result. The start button sets state 1 and the ignore button sets -1.
 * startDetect first clears the microphone animation, so getDetectView must have created
 * mMicrophoneView before then. The returned DETECTION_STATE, or -1 without data, is saved and then
 * applied as the state.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.interaction.MicLoopActivity;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.MicrophoneView;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

/**
 * 麦克风检测框架调用参考
 *
 */
public class MicroPhoneFragment extends CommonStyleBaseFragment {
    private static final String TAG = "MicroPhoneFragment";
    /**
     * Set by getDetectView; startDetect dereferences it without a null check.
     */
    MicrophoneView mMicrophoneView;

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
        mMicrophoneView = new MicrophoneView(mContext);
        return mMicrophoneView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setModule("micro_phone");
    }

    /**
     * Request code for the MicLoopActivity launch; onActivityResult does not compare against it.
     */
    private static final int MICROPHONE_DETECT_REQUEST_CODE = 1001;

    @Override
    protected void startDetect() {
        mMicrophoneView.clearMicAnimation();
        Intent intent = new Intent(mContext, MicLoopActivity.class);
        // 不区分反面和手工
        intent.putExtra("detctFlag", 0);
        intent.putExtra("DETECT_MODE", "QUICK");
        // Unlike the other launches, this one has no resolve check or catch around it.
        startActivityForResult(intent, MICROPHONE_DETECT_REQUEST_CODE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.quick_intelligent_detection_start_btn) {
            setState(1);
        } else if (v.getId() == R.id.quick_intelligent_detection_ignore_btn) {
            setState(-1);
            Log.i(TAG, "set microphone undetected");
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: null data saves -1 and sets state -1, whatever the request code.
        int state = -1;
        if (data != null) {
            state = data.getIntExtra("DETECTION_STATE", -1);
        }
        Log.i(TAG, "onActivityResult: " + requestCode + " " + resultCode + " " + state);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem("micro_phone", state, true);
        setState(state);
    }

    @Override
    protected void saveDdtResultSaver() {
        onDetectFinish();
    }
}
