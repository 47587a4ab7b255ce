/*
 * Runs the rear camera check in two stages and merges the outcomes into one pass or fail. The
 * first stage is a camera check screen; the second is a screen for the extra cameras listed in
 * this camera's preview configuration. initDdtResultSaver reads that configuration into
 * mCameraBeanMap, and retries once after a second if the lookup throws IllegalArgumentException.
 * onActivityResult stores the first screen's result, launches the second screen with the map, and
 * judges the stored result again when the second screen reports. The protected fields let another
 * side reuse the same flow with its own camera id, names, images and next screen.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;
import android.view.View;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.camera.CamOtpHandler;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class RearCameraActivity extends CommonStyleBaseActivity {
    /**
     * Request code for the camera check screen; onActivityResult branches on it, not on a result
     * code.
     */
    private static final int COMMON_CAMERA_RESULT_CODE = 0;

    /**
     * Request code for the extra-camera screen, passed to startActivityForResult in
     * startMultipleRearCamera.
     */
    private static final int MULTIPLE_CAMERA_RESULT_CODE = 1;

    private static final int REAR_CAMERA_ID = 0;

    /**
     * In each "title:id" entry of the preview configuration, the id is at index 1 and the title at
     * index 0.
     */
    private static final int MULTIPLE_CAMERA_ID_INDEX = 1;

    private static final int MULTIPLE_CAMERA_TITLE_INDEX = 0;

    private static final int MULTIPLE_MAX_INDEX = 2;

    private static final int INITIAL_VALUE = -1;

    private static final String TAG = "RearCameraActivity";

    private static final int INIT_SIZE = 10;

    private static final String CAMERA_TREE = "Camera";

    private static final String FAULT_CODE = "faultCode";

    /**
     * Static, so all instances share one value and the last initModuleName call wins; every saver
     * update in this class uses it as the item key.
     */
    private static String REAR_CAMERA_MODULE_NAME;

    private static final int STRING_INDEX_TOW = 2;

    private static final int STRING_INDEX_THREE = 3;

    /**
     * Characteristics key whose bytes hold the comma-separated "title:id" entries that
     * checkMultipleRearCamera parses.
     */
    private static final CameraCharacteristics.Key<byte[]> HN_MMI_CAMERA_PREVIEW_CONF =
        new CameraCharacteristics.Key<>("com.huawei.device.capabilities.mmiPreviewConfig", byte[].class);

    /**
     * Kept from the first screen so that the merged verdict can be computed again once the
     * extra-camera screen reports.
     */
    private Intent mCommonIntentData;

    private int mCommonResultCode;

    /**
     * Starts true, so the first verdict, made before the extra-camera screen has run, treats the
     * extra cameras as passing.
     */
    private boolean mIsMultipleCameraSucc = true;

    /**
     * Set when the characteristics lookup throws IllegalArgumentException; it stays set if the
     * single retry also fails, and then forces the first screen's result to a failure.
     */
    private boolean isIllegalArgumentException = false;

    /**
     * Counts delayed retries of the characteristics read; checkNeedMultipleRearCamera allows only
     * one, after CAMERA_DATA_DELAYED_TIME milliseconds.
     */
    private int CAMERA_DATA_TIMES = 0;

    private int CAMERA_DATA_DELAYED_TIME = 1000;

    // 存放摄像头名称
    private HashMap<String, String> mCameraBeanMap = new HashMap<>();

    /** Camera id, module name, pictures and next screen of this side; FrontCameraActivity sets its own. */
    protected int mCameraId = REAR_CAMERA_ID;

    /**
     * The saver key is this base, plus "_interaction" when mDetectFlag is 1; for example,
     * "rear_camera" becomes "rear_camera_interaction".
     */
    protected String mModuleBaseName = "rear_camera";

    protected int mTitleRes = R.string.dt_mmi_manual_initial_rearcamera;

    protected int mImageRes = R.drawable.dt_mmi_camera_rear;

    protected int mFailAdviceRes = R.string.dt_mmi_manual_fail_rearcamera;

    protected Class<?> mMultipleClass = MultipleRearCameraActivity.class;

    @Override
    protected void initView() {
        super.initView();
        if (isTestFromDdt()) {
            // When isTestFromDdt() holds, the screen is hidden, because initExtra jumps straight
            // to the camera check and the view hooks below return early.
            getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
        initModuleName();
    }

    private void initModuleName() {
        if (mDetectFlag == 1) {
            REAR_CAMERA_MODULE_NAME = mModuleBaseName + "_interaction";
        } else {
            REAR_CAMERA_MODULE_NAME = mModuleBaseName;
        }
    }

    @Override
    protected void stopDetect() {
    }

    @Override
    protected void initExtra() {
        // 快速智检
        if (isTestFromDdt() || isQuickIntelligentDetection()) {
            // When isTestFromDdt() holds, this is the only launch, since startDetect returns early
            // in that case.
            startToCameraCheckActivity();
        }
    }

    private void startToCameraCheckActivity() {
        Intent intent = new Intent(this, CameraCheckActivity.class);
        intent.putExtra("CameraId", mCameraId);
        intent.putExtra("detctFlag", mDetectFlag);
        // The intent is resolved first, so a missing activity is only logged; the catch still
        // guards the launch itself.
        if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            try {
                startActivityForResult(intent, COMMON_CAMERA_RESULT_CODE);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "can not start next act");
            }
        } else {
            Log.i(TAG, "no this act");
        }
    }

    @Override
    protected void initDdtResultSaver() {
        // Fills mCameraBeanMap before any screen result arrives; the returned boolean is not used
        // here.
        checkNeedMultipleRearCamera();
    }

    @Override
    protected void saveDdtResultSaver() {
        // Results go to the saver only when mDetectFlag is 1; for any other flag, both the saver
        // and saveXmlResult are skipped.
        if (mDetectFlag != 1) {
            return;
        }
        // The values -1, 0 and 1 of mCurrentResult are passed through unchanged as the item
        // result. For any other value the item is left alone, but the OTP extra and the XML save
        // below still run.
        switch (this.mCurrentResult) {
            case -1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(REAR_CAMERA_MODULE_NAME, -1, true);
                break;
            case 0:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(REAR_CAMERA_MODULE_NAME, 0, true);
                break;
            case 1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(REAR_CAMERA_MODULE_NAME, 1, true);
                break;
            default:
                Log.i(TAG, "nothing be cased");
                break;
        }
        int result = CamOtpHandler.getInstance().getCalResult();
        // A calibration result of -1 is skipped, so no "otpCalResult:" extra is attached.
        if (result != -1) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addExtraStr(REAR_CAMERA_MODULE_NAME, "otpCalResult:" + result);
        }
        saveXmlResult();
    }

    @Override
    protected boolean isStartImmediately() {
        return false;
    }

    @Override
    protected void startDetect() {
        // When isTestFromDdt() holds, initExtra has already launched the check.
        if (isTestFromDdt()) {
            return;
        }
        startToCameraCheckActivity();
    }

    @Override
    protected int getActionBarTitle() {
        return mTitleRes;
    }

    @Override
    protected void setResultButtonContent() {
    }

    @Override
    protected void changeToReadyViewImp() {
        if (isTestFromDdt()) {
            return;
        }
        // The 3 fills the format argument of the start prompt.
        setText(mTitleTextView, getString(R.string.dt_mmi_manual_camera_start_new, 3));
        setImageRes(mImageRes);
        setBottomArea(0);
    }

    @Override
    protected void changeToDetectingViewImp() {
    }

    @Override
    protected void changeToDetectSuccImp() {
        if (isTestFromDdt()) {
            return;
        }
        setImageRes(R.drawable.dt_ic_noproplem);
        setBottomArea(1);
        setHorizontalButton(0, 0, R.string.dt_mmi_tryagain1, 0);
        setText(0, R.string.dt_mmi_remarks);
        // 0 marks a pass; the fail view passes 1.
        setResult(0);
    }

    @Override
    protected void changeToDetectFailImp() {
        if (isTestFromDdt()) {
            return;
        }
        setImageRes(R.drawable.dt_ic_caveat);
        setBottomArea(1);
        setHorizontalButton(0, 0, R.string.dt_mmi_tryagain1, R.string.dt_mmi_more_services);
        setText(0, R.string.dt_mmi_remarks);
        // The advice string takes the numbers 1, 2 and 3 as its format arguments.
        setAdvice(
            String.format(getString(mFailAdviceRes), 1, STRING_INDEX_TOW, STRING_INDEX_THREE));
        setResult(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult: " + requestCode + " " + resultCode);
        // RESULT_OK is -1, so a result of -1 or -3 ends the activity with state -1 and merges
        // nothing.
        if (resultCode == RESULT_OK || resultCode == -3) {
            setState(-1);
            finish();
            return;
        }
        if (requestCode == COMMON_CAMERA_RESULT_CODE) {
            // When the characteristics read failed on both tries, the item is marked failed with
            // fixed fault codes. The result is then forced to 3, so the merged verdict below is a
            // failure.
            if (isIllegalArgumentException) {
                mFaultCode = "818001005";
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(REAR_CAMERA_MODULE_NAME, 1, true);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(REAR_CAMERA_MODULE_NAME, "818001005", "518002002", 1);
                Log.e(TAG, "sub rear camera check result fail");
                resultCode = 3;
            }
            // 保存主摄结果，待多摄检测结束后合并判断
            mCommonResultCode = resultCode;
            mCommonIntentData = data;
            // Judged now with whatever mIsMultipleCameraSucc holds, then judged again after the
            // extra-camera screen returns. If that screen cannot be started, this first verdict
            // stands.
            checkResultCodeFromCommon(resultCode, data);
            startMultipleRearCamera();
        }
        // Example: the first screen returns 2, so state 2 is set. The second screen then returns
        // 3, mIsMultipleCameraSucc becomes false, and the second judgment sets result 1 and state
        // 3.
        if (requestCode == MULTIPLE_CAMERA_RESULT_CODE) {
            checkResultCodeFromMultiple(resultCode);
        }
    }

    /**
     * 处理多摄检测结果
     *
     * @param resultCode 结果码
     */
    private void checkResultCodeFromMultiple(int resultCode) {
        // A code of 2 means the extra cameras passed and 3 means they failed. Any other code keeps
        // the previous flag, but the verdict is still judged again.
        switch (resultCode) {
            case 2:
                mIsMultipleCameraSucc = true;
                break;
            case 3:
                mIsMultipleCameraSucc = false;
                break;
            default:
                Log.i(TAG, "checkResultCodeFromMultiple resultCode : " + resultCode);
                break;
        }
        // Uses the stored first-screen result, not resultCode, so the final verdict reflects both
        // screens.
        checkResultCodeFromCommon(mCommonResultCode, mCommonIntentData);
    }

    private void checkResultCodeFromCommon(int resultCode, Intent data) {
        // A code of 5 sets state 3 when isTestFromDdt() holds and state 0 otherwise; a code of -1
        // changes the state only when isTestFromDdt() holds.
        switch (resultCode) {
            case 5:
                if (isTestFromDdt()) {
                    setState(3);
                } else {
                    setState(0);
                }
                break;
            case 0:
            case 2:
                if (!mIsMultipleCameraSucc) {
                    // 主摄通过 多摄失败 最终结果为失败
                    mCurrentResult = 1;
                    setState(3);
                } else {
                    // 主摄通过 多摄通过 最终结果为通过
                    mCurrentResult = 0;
                    setState(2);
                }
                break;
            case 1:
            case 3:
                // A failure reported by the check screen: when data is present, its "faultCode"
                // extra replaces mFaultCode.
                mCurrentResult = 1;
                if (data != null) {
                    mFaultCode = data.getStringExtra(FAULT_CODE);
                }
                setState(3);
                break;
            case -1:
                if (isTestFromDdt()) {
                    setState(-1);
                }
                break;
            default:
                Log.i(TAG, "unrecognized resultCode : " + resultCode);
                break;
        }
    }

    /**
     * Returns false while a retry is pending or after the retry has also failed. Otherwise it
     * clears the exception flag and returns whether NullUtil.isNull rejects the map.
     */
    private boolean checkNeedMultipleRearCamera() {
        checkMultipleRearCamera();
        Log.i(TAG, "mCameraBeanMap size:" + mCameraBeanMap.size());

        // 捕获IllegalArgumentException时，等待1s再检测一次
        if (NullUtil.isNull(mCameraBeanMap) && isIllegalArgumentException && CAMERA_DATA_TIMES == 0) {
            CAMERA_DATA_TIMES++;
            mHandler.postDelayed(() -> this.initDdtResultSaver(), CAMERA_DATA_DELAYED_TIME);
            return false;
        }

        // On the second failure, the read gives up with the flag still set, and onActivityResult
        // turns that into a forced failure.
        if (NullUtil.isNull(mCameraBeanMap) && isIllegalArgumentException) {
            Log.e(TAG, "sub rear camera get camera characteristics fail");
            return false;
        }
        Log.e(TAG, "sub rear camera get camera characteristics success");
        // Reached when the map was filled, or when it is empty for another reason, such as no
        // configuration being reported or an access error. In that case the method returns false,
        // but the first screen's result is not forced to fail.
        isIllegalArgumentException = false;
        return !NullUtil.isNull(mCameraBeanMap);
    }

    /**
     * 检测多摄
     */
    private void checkMultipleRearCamera() {
        try {
            CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            // The camera id is passed as its decimal string; for example, 0 becomes "0".
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(
                String.valueOf(mCameraId));
            byte[] bArray = cameraCharacteristics.get(HN_MMI_CAMERA_PREVIEW_CONF);
            // When no configuration is reported, the map is left unchanged and the exception flag
            // is not set.
            if (bArray == null) {
                Log.e(TAG, "preview config not reported, camera id = " + mCameraId);
                return;
            }
            String value = new String(bArray, StandardCharsets.UTF_8).trim();
            for (String cameraBean : value.split(",")) {
                String[] data = cameraBean.split(":");
                // Example: with "Wide:2,Main:0" and mCameraId 0, the map becomes {"2"="Wide"}.
                // "Main:0" is dropped because it names this camera, and an entry without a colon
                // is dropped as invalid. A repeated id keeps its last title.
                if (data.length >= 2 && !data[MULTIPLE_CAMERA_ID_INDEX].trim().equals(String.valueOf(mCameraId))) {
                    mCameraBeanMap.put(data[MULTIPLE_CAMERA_ID_INDEX].trim(), data[MULTIPLE_CAMERA_TITLE_INDEX].trim());
                } else {
                    Log.e(TAG, "getCameraParameterList fail, config data is invalid");
                }
            }
        } catch (CameraAccessException camre) {
            // An access error only logs; the map keeps its entries and the exception flag is
            // unchanged.
            Log.e(TAG, "can not get camera characteristics, camera id = " + mCameraId);
            camre.printStackTrace();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "illegalArgumentException. camera is disable, camera id is unknown devices");
            // Entries from any earlier read are dropped, and the flag drives the single retry in
            // checkNeedMultipleRearCamera.
            mCameraBeanMap.clear();
            isIllegalArgumentException = true;
            e.printStackTrace();
        }
    }

    private void startMultipleRearCamera() {
        Intent intent = new Intent();
        intent.setClass(this, mMultipleClass);
        intent.putExtra("detctFlag", mDetectFlag);
        // The HashMap goes as a Serializable extra under "MultipleCameraBean", and it may be
        // empty.
        intent.putExtra("MultipleCameraBean", mCameraBeanMap);
        // If the screen cannot be resolved, no result with request code 1 arrives, so the verdict
        // from the first screen is final.
        if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            try {
                startActivityForResult(intent, MULTIPLE_CAMERA_RESULT_CODE);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "startMultipleRearCamera activity error");
            }
        } else {
            Log.e(TAG, "no startMultipleRearCamera activity");
        }
    }
}
