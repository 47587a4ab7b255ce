/*
 * Runs the fingerprint check by handing the test to FingerPrintActivity and feeding its answer
 * back into the base fragment's state. The start button sets state 1 and the ignore button sets
 * -1. startDetect builds an intent carrying the detect flag and quick mode, and launches it only
 * when the package manager resolves the activity. When the activity returns with REQUEST_CODE and
 * data, its DETECTION_STATE extra becomes both mCurrentResult and the new state. Saving writes
 * nothing to a result saver; it only reports that detection finished.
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
import com.hihonor.detectrepair.detectionengine.detections.interaction.FingerPrintActivity;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.FingerprintView;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

/**
 * 指纹检测fragment
 *
 */
public class FingerPrintFragment extends CommonStyleBaseFragment {
    private static final String TAG = "FingerPrintFragment";

    /**
     * Request code attached to the activity launch; onActivityResult ignores results that carry
     * any other code.
     */
    private static final int REQUEST_CODE = 17;

    private FingerprintView mFingerprintView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setModule("finger_print");
    }

    @Override
    protected int getInitState() {
        return 0;
    }

    @Override
    protected FingerprintView getDetectView() {
        // Each call builds a new view and keeps it in mFingerprintView, replacing any earlier
        // instance.
        mFingerprintView = new FingerprintView(mContext);
        return mFingerprintView;
    }

    @Override
    protected void startDetect() {
        Intent intent = new Intent(mContext, FingerPrintActivity.class);
        intent.putExtra("detctFlag", mDetectFlag);
        intent.putExtra("DETECT_MODE", "QUICK");
        // Resolving first means a missing activity is only logged; the catch still covers a launch
        // that fails after resolution.
        ResolveInfo info = mContext.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (info != null) {
            try {
                startActivityForResult(intent, REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "can not start next act");
            }
        } else {
            Log.e(TAG, "no this act");
        }
    }

    @Override
    protected void stopDetect() {
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.quick_intelligent_detection_start_btn) {
            setState(1);
        } else if (id == R.id.quick_intelligent_detection_ignore_btn) {
            setState(-1);
        } else if (id == R.id.circle_image) {
            Log.i(TAG, "do not handle");
        } else {
            Log.i(TAG, "onClick other");
            super.onClick(v);
        }
    }

    @Override
    protected void initDdtResultSaver() {

    }

    @Override
    protected int getDetectItemList() {
        return 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "fp result, request:" + requestCode + ", result:" + resultCode);
        // A result without data leaves the state unchanged; data that lacks the extra yields 0,
        // the same value getInitState returns.
        if (requestCode == REQUEST_CODE && data != null) {
            mCurrentResult = data.getIntExtra("DETECTION_STATE", 0);
            setState(mCurrentResult);
        }
    }

    @Override
    protected void saveDdtResultSaver() {
        onDetectFinish();
    }

    @Override
    protected void onDetectSucc() {
        // no something
    }

}
