/*
 * Runs the charging check as one detection item. Pressing start first checks battery temperature
 * and charge level through ChargingUtil, and only when both pass does it move to state 1, whose
 * base-class handler calls startDetect to launch ChargingActivity for a result. The state the
 * activity returns is fed back through setState, and a terminal state makes the base class call
 * saveDdtResultSaver, which here publishes the result. If a precondition fails, a reused dialog
 * explains why and its button marks the item undetected (-1).
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.interaction.ChargingActivity;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.ChargingView;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.hihonor.detectrepair.detectionengine.utils.ChargingUtil;
import com.hihonor.hwdetectrepair.commonbase.common.ResultRecord;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.text.NumberFormat;

/**
 * Description: charging fragment
 *
 */
public class ChargingFragment extends CommonStyleBaseFragment {
    private static final String TAG = "ChargingFragment";
    private static final int REQUEST_CODE = 100;
    public static final String KEY_RESULT_DETAIL = "result_detail";
    private static final double PERCENT_UNIT = 100d;
    private static final String EMPTY_STRING = "";
    /**
     * Detail text returned by ChargingActivity; it is attached to the published record only on
     * success.
     */
    private String mDetailResult = EMPTY_STRING;
    private String mCapacityMinPerText = EMPTY_STRING;
    private String mCapacityMaxPerText = EMPTY_STRING;
    private AlertDialog mTipDialog;
    private ChargingView mChargingView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setModule("charging_mmi");
        // Both bounds are formatted in the default locale's percent style, so 0.03 becomes "3%" in
        // an English locale, and they fill the tip messages in checkDetectEnable.
        mCapacityMinPerText = NumberFormat.getPercentInstance().format(0.03);
        mCapacityMaxPerText = NumberFormat.getPercentInstance().format(0.95);
    }

    @Override
    protected DetectView getDetectView() {
        // Each call builds a new view and replaces mChargingView, and the base getContentMinHeight
        // calls this too, so onPause acts on the view from the latest call.
        mChargingView = new ChargingView(mContext);
        return mChargingView;
    }

    @Override
    protected void startDetect() {
        startActivityForDetect();
    }

    @Override
    protected void stopDetect() {
    }

    @Override
    protected int getInitState() {
        return 0;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.quick_intelligent_detection_start_btn) {
            // Start does not launch detection directly; the charging preconditions are checked
            // first.
            checkDetectEnable();
        } else if (view.getId() == R.id.quick_intelligent_detection_ignore_btn) {
            // Ignore ends the item as undetected, so the base class stops, saves and publishes
            // status -1.
            setState(-1);
            Log.i(TAG, "set charging undetected");
        } else {
            super.onClick(view);
        }
    }

    private void checkDetectEnable() {
        boolean isTempFill = ChargingUtil.isTempFill();
        // temperature range 10..45
        if (!isTempFill && !ChargingUtil.isCapacityFill(mContext)) {
            // Both checks failed, so one message names both ranges; the later branches rerun each
            // check on its own so that a single failure gets its own message.
            showTipDialog(getString(R.string.dt_mmi_charging_unfill, 10,
                    45, mCapacityMinPerText, mCapacityMaxPerText));
        } else if (!ChargingUtil.isTempFill()) {
            showTipDialog(getString(R.string.dt_mmi_charging_temp_unfill, 10,
                    45));
        } else if (!ChargingUtil.isCapacityFill(mContext)) {
            showTipDialog(getString(R.string.dt_mmi_charging_power_unfill, mCapacityMinPerText, mCapacityMaxPerText));
        } else {
            // Both checks passed: state 1 makes the base class call startDetect, which launches
            // ChargingActivity.
            setState(1);
        }
    }

    private void showTipDialog(String message) {
        // The dialog is built once and reused, with only its message changing between calls;
        // outside taps do not dismiss it, and its button sets state -1.
        if (mTipDialog == null) {
            mTipDialog = new AlertDialog.Builder(mContext)
                    .setPositiveButton(getString(R.string.dt_mmi_knew), ((dialog, which) -> setUnfillResult()))
                    .create();
            mTipDialog.setCanceledOnTouchOutside(false);
        }
        mTipDialog.setMessage(message);
        Activity activity = getActivity();
        // The dialog is shown only while the host activity is alive; otherwise the message is set
        // and nothing appears.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            mTipDialog.show();
        }
    }

    private void setUnfillResult() {
        setState(-1);
    }

    private void startActivityForDetect() {
        Intent intent = new Intent(mContext, ChargingActivity.class);
        intent.putExtra("detctFlag", mDetectFlag);
        intent.putExtra("DETECT_MODE", "QUICK");
        // The activity is launched only if it resolves; if it does not, or the launch throws, the
        // error is logged and the state stays at 1.
        if (mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            try {
                startActivityForResult(intent, REQUEST_CODE);
            } catch (ActivityNotFoundException exception) {
                Log.e(TAG, "can not start activity");
            }
        } else {
            Log.e(TAG, "no this activity");
        }
    }

    @Override
    protected void initDdtResultSaver() {
    }

    @Override
    protected void saveDdtResultSaver() {
        // The base class calls this on every terminal state; onDetectFinish publishes only once
        // per run, until state 0 resets it.
        onDetectFinish();
    }

    @Override
    public void onPause() {
        super.onPause();
        mChargingView.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // A missing intent or a missing extra both give -1, so an activity that returns no
            // data leaves the item undetected.
            int detectState = -1;
            if (data != null) {
                detectState = data.getIntExtra("DETECTION_STATE", -1);
            }
            // getStringExtra returns null when the key is absent, and onPublishResult handles that
            // through TextUtils.isEmpty.
            mDetailResult = data == null ? EMPTY_STRING : data.getStringExtra(KEY_RESULT_DETAIL);
            mCurrentResult = detectState;
            // mDetailResult must already be set here, because a terminal setState publishes at
            // once and onPublishResult reads it.
            setState(detectState);
        }
    }

    @Override
    protected void onPublishResult(ResultRecord result) {
        // Only success (state 2) adds the detail text; other outcomes publish the status alone.
        if (mState == 2) {
            if (!TextUtils.isEmpty(mDetailResult)) {
                result.setContent(mDetailResult);
            }
        }
    }
}
