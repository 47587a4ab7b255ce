/*
 * Runs the touch panel check as module "tp". Start launches FingerCheckSelfDetectActivity for a
 * result, and either the result code or the ignore button decides the outcome. Each outcome writes
 * a result to the saver picked by mDetectFlag, then calls setState with a terminal state and
 * onDetectFinish to publish it. onCreate seeds the saver with -1 for the item before any run.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.interaction.FingerCheckSelfDetectActivity;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.FingerCheckView;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

/**
 * Description: fragment for tp in self detect activity
 *
 */
public class FingerCheckFragment extends CommonStyleBaseFragment {
    private static final String TAG = "FingerCheckFragment";

    private static final String MODULE_NAME_TP = "tp";

    private static final int REQUEST_CODE_TOUCH = 100;

    /**
     * Fragment constructor
     */
    public FingerCheckFragment() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setModule(MODULE_NAME_TP);
    }

    @Override
    protected DetectView getDetectView() {
        // Returns a new view on each call and keeps no field; the base class holds the one made in
        // onCreateView.
        return new FingerCheckView(mContext);
    }

    @Override
    protected void startDetect() {
        // Only logs; the check itself runs in the launched activity.
        Log.i(TAG, "startDetect");
    }

    @Override
    protected void stopDetect() {
        Log.i(TAG, "stopDetect");
    }

    @Override
    protected void initDdtResultSaver() {
        Log.i(TAG, "initDdtResultSaver");
        // Runs from the base onCreate, so the item stays at -1 in the saver until an outcome
        // overwrites it.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(MODULE_NAME_TP, -1);
    }

    @Override
    protected void saveDdtResultSaver() {
        // Results are written in the saveCheck methods, so this hook, which runs on each terminal
        // state, only logs.
        Log.i(TAG, "saveDdtResultSaver");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.quick_intelligent_detection_start_btn) {
            jumpToActivity();
        } else if (view.getId() == R.id.quick_intelligent_detection_ignore_btn) {
            saveCheckNaResult();
        } else {
            super.onClick(view);
        }
    }

    private void jumpToActivity() {
        Intent intent = new Intent();
        intent.setClass(mContext, FingerCheckSelfDetectActivity.class);
        startActivityForResult(intent, REQUEST_CODE_TOUCH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result is handled here, whatever its request code: 0 counts as pass and
        // every other code as fail.
        if (resultCode == 0) {
            saveCheckPassResult();
        } else {
            saveCheckFailResult();
        }
    }

    private void saveCheckNaResult() {
        // Saver codes differ from state codes: saver -1, 0 and 1 go with states -1, 2 and 3.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(MODULE_NAME_TP, -1, true);
        // setState runs first so that the base class records the status, which onDetectFinish then
        // publishes.
        setState(-1);
        onDetectFinish();
    }

    private void saveCheckPassResult() {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(MODULE_NAME_TP, 0, true);
        setState(2);
        onDetectFinish();
    }

    private void saveCheckFailResult() {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(MODULE_NAME_TP, 1, true);
        // A failure also adds fault advice for the module with the codes given.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(MODULE_NAME_TP, "842002003",
                        "542002003", 1);
        setState(3);
        onDetectFinish();
    }

}
