/*
 * Drives a one-item fingerprint check on top of the shared detection screen flow. startDetect asks
 * the platform FingerprintManager to read the sensor, and the callback passes every outcome to
 * onSensorResult. onSensorResult stores RESULT_NORMAL or RESULT_FAIL in mCurrentResult and moves
 * to the success or fail state. A reading counts only while mState is DETECT_STATE_DOING, so late
 * callbacks are ignored. The cancellation signal is the only reading state, and stopDetect, which
 * also runs on pause, cancels it. The saver first gets -1 for finger_print, and mCurrentResult is
 * written only once it is no longer -1.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.view.View;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.utils.FingerprintUtil;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

import java.util.Optional;

/**
 * Fingerprint sensor (finger_print) detection. While it runs, the user lays a finger on the
 * sensor: any reading of the sensor, matched or not, shows it works and passes the item. The user
 * can also tell the result with the two buttons, and a sensor error fails it.
 */
public class FingerPrintActivity extends CommonStyleBaseActivity {
    private static final String TAG = "FingerPrintActivity";
    private static final String MODULE_NAME = "finger_print";
    /**
     * Result codes written to the saver; they are also the keys under which the button texts are
     * read back from mResultStrings.
     */
    private static final int RESULT_NORMAL = 0;
    private static final int RESULT_FAIL = 1;

    /**
     * Non-null only while a reading started by startDetect is pending; stopDetect cancels it and
     * resets it to null.
     */
    private CancellationSignal mCancellationSignal;

    /**
     * Each outcome of one authenticate call is mapped here to a result code; the state change
     * itself is left to onSensorResult.
     */
    private final FingerprintManager.AuthenticationCallback mAuthenticationCallback =
            new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    // A matched finger passes the item just like the unmatched case below, since
                    // both show the sensor reads.
                    onSensorResult(RESULT_NORMAL);
                }

                @Override
                public void onAuthenticationFailed() {
                    // A finger was read but not matched: the sensor itself works.
                    onSensorResult(RESULT_NORMAL);
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // The error code is logged every time, and every code except cancel fails the
                    // item.
                    Log.e(TAG, "fingerprint error " + errorCode);
                    // Cancelling the reading ends it with an error too; that is no result.
                    if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                        onSensorResult(RESULT_FAIL);
                    }
                }
            };

    @Override
    protected boolean hasFeature() {
        return FingerprintUtil.isFingerprintSupported(this);
    }

    /**
     * The guard makes the first result win: once the state is no longer DETECT_STATE_DOING, later
     * callbacks return early. Example: an unmatched finger passes 0, so mCurrentResult becomes 0
     * and the state becomes DETECT_STATE_SUCCESS.
     */
    private void onSensorResult(int result) {
        if (mState != DETECT_STATE_DOING) {
            return;
        }
        mCurrentResult = result;
        setState(result == RESULT_NORMAL ? DETECT_STATE_SUCCESS : DETECT_STATE_FAIL);
    }

    @Override
    protected void startDetect() {
        // Without a manager no reading starts and the state is left unchanged, so only the result
        // buttons can decide the item.
        Optional<FingerprintManager> manager = FingerprintUtil.getFingerprintManager(this);
        if (!manager.isPresent()) {
            Log.e(TAG, "no fingerprint manager");
            return;
        }
        // A fresh signal for each start, so a cancelled signal is never reused.
        mCancellationSignal = new CancellationSignal();
        try {
            // No crypto object, flags 0 and a null handler, which lets the framework deliver the
            // callbacks on the main looper.
            manager.get().authenticate(null, mCancellationSignal, 0, mAuthenticationCallback, null);
        } catch (SecurityException exception) {
            Log.e(TAG, "no permission to read the fingerprint sensor");
        }
    }

    @Override
    protected void stopDetect() {
        // The null check makes repeated stops, such as a pause after a result, do nothing.
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends any pending reading, so no sensor callback arrives while the
        // screen is not in front.
        stopDetect();
    }

    @Override
    protected int getDetectItemList() {
        return 1;
    }

    @Override
    protected void initDdtResultSaver() {
        // -1 marks finger_print as undecided before any result is known.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(MODULE_NAME, -1);
    }

    @Override
    protected void saveDdtResultSaver() {
        // -1 means no result was recorded, so the undecided mark written at start stays.
        if (mCurrentResult != -1) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(MODULE_NAME, mCurrentResult, true);
        }
        // Only flag 1 also saves the result as xml; other flags use the saver alone.
        if (mDetectFlag == 1) {
            saveXmlResult();
        }
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_manual_initial_fingerprint;
    }

    @Override
    protected void setResultButtonContent() {
        // Pairs slot 1 with RESULT_NORMAL and slot 2 with RESULT_FAIL, each with the text shown on
        // it.
        setResourceAlight(1, RESULT_NORMAL, R.string.dt_mmi_manual_normal);
        setResourceAlight(2, RESULT_FAIL, R.string.dt_mmi_fingerprint_no_response);
    }

    @Override
    protected void changeToReadyViewImp() {
        // The ready screen hides the touch hint and offers only start or ignore.
        mTouchNotice.setVisibility(View.GONE);
        setImageRes(R.drawable.dt_ic_fingerprint);
        setText(R.string.dt_manual_initial_fingerprint_start_tip, 0);
        showStartDetectButton(R.string.start_check, R.string.ignore_check);
    }

    @Override
    protected void changeToDetectingViewImp() {
        setText(R.string.dt_mmi_fingerprint_press_tip, 0);
        // During the reading the user can still decide with the two result buttons.
        setDetectResultButton(mResultStrings.get(RESULT_NORMAL), mResultStrings.get(RESULT_FAIL), 0, 0, 0);
        setBottomArea(FLAG_SHOW_VERTICAL_AREA);
    }

    @Override
    protected void changeToDetectSuccImp() {
        setImageRes(R.drawable.dt_ic_noproplem);
        setBottomArea(FLAG_SHOW_HORIZONTAL_AREA);
        // Success offers only a retry; the fail screen below adds more services and an advice
        // text.
        setHorizontalButton(0, 0, R.string.dt_mmi_tryagain1, 0);
        setText(0, R.string.dt_mmi_remarks);
    }

    @Override
    protected void changeToDetectFailImp() {
        setImageRes(R.drawable.dt_ic_caveat);
        setBottomArea(FLAG_SHOW_HORIZONTAL_AREA);
        setHorizontalButton(0, 0, R.string.dt_mmi_tryagain1, R.string.dt_mmi_more_services);
        setText(0, R.string.dt_mmi_remarks);
        setAdvice(getString(R.string.dt_mmi_manual_fail_fingerprint));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.quick_intelligent_detection_start_btn) {
            // Starting moves to DETECT_STATE_DOING, the only state in which sensor results are
            // accepted.
            setState(DETECT_STATE_DOING);
        } else if (id == R.id.quick_intelligent_detection_ignore_btn) {
            // Ignoring marks the item undetected and closes the screen; all other buttons go to
            // the base class.
            setState(DETECT_STATE_UNDETECT);
            finish();
        } else {
            super.onClick(view);
        }
    }
}
