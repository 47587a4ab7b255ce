/*
 * Runs the speaker test through SpeakerActivity. startDetect clears the view's animation and
 * launches that activity for a result in QUICK mode. onActivityResult reads DETECTION_STATE, which
 * is -1 when no data comes back, saves it under "speaker" and applies it as the fragment state. On
 * the quick-detection screen the start button sets state 1 and the ignore button sets -1.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.interaction.SpeakerActivity;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.SpeakerView;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

/**
 * speaker detect
 *
 */
public class SpeakerFragment extends CommonStyleBaseFragment {
    private static final String TAG = "SpeakerFragment";
    /**
     * onActivityResult does not compare requestCode, so any returned result is taken as the
     * speaker outcome.
     */
    private static final int SPEAKER_DETECT_REQUEST_CODE = 1002;
    private static final String SPEAKER_MODULE_NAME = "loud_speaker";
    SpeakerView mSpeakerView;

    @Override
    protected DetectView getDetectView() {
        mSpeakerView = new SpeakerView(mContext);
        return mSpeakerView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setModule(SPEAKER_MODULE_NAME);
    }

    @Override
    protected void initDdtResultSaver() {

    }

    @Override
    protected void saveDdtResultSaver() {
        // The result is saved in onActivityResult, so this only finishes the flow.
        onDetectFinish();
    }

    @Override
    protected int getInitState() {
        return 0;
    }

    @Override
    protected void startDetect() {
        mSpeakerView.clearSpeakerAnimation();
        Intent intent = new Intent(mContext, SpeakerActivity.class);
        intent.putExtra("detctFlag", 0);
        intent.putExtra("DETECT_MODE", "QUICK");
        startActivityForResult(intent, SPEAKER_DETECT_REQUEST_CODE);
    }

    @Override
    protected void stopDetect() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.quick_intelligent_detection_start_btn) {
            setState(1);
        } else if (v.getId() == R.id.quick_intelligent_detection_ignore_btn) {
            setState(-1);
            Log.i(TAG, "set speaker undetected");
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 also covers a cancelled activity that returns no data.
        int detectionState = -1;
        if (data != null) {
            detectionState = data.getIntExtra("DETECTION_STATE", -1);
        }
        Log.i(TAG, "onActivityResult: " + requestCode + " " + resultCode + " " + detectionState);
        // Saved under "speaker", while the module set in onCreate is "loud_speaker".
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
            "speaker", detectionState, true);
        setState(detectionState);
    }
}
