/*
 * Runs a manual check of several front cameras one after another: the camera id-to-type map passed
 * in the launching intent becomes an id list, and mCameraIdIndex walks that list. For each camera,
 * MultipleCameraManager starts a preview, and once its session is configured a result dialog
 * appears after a delay. The user's answer is saved as fault advice for that camera type, and the
 * cursor advances. A message to PreviewUIHandler then starts the next preview. A cursor past the
 * end, or a preview failure, ends the run through finishDetect, which reports overall pass or fail
 * as the activity result.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.listener.CameraStateListener;
import com.hihonor.detectrepair.detectionengine.manager.MultipleCameraManager;
import com.hihonor.detectrepair.detectionengine.utils.Camera2Util;
import com.hihonor.detectrepair.detectionengine.view.CameraPreviewView;
import com.hihonor.diagnosis.ui.activity.CombineBaseActivity;
import com.hihonor.hwdetectrepair.commonbase.utils.BorderUiUtils;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 多个前置摄像头界面
 */
public class MultipleFrontCameraActivity extends CombineBaseActivity {
    private static final String TAG = "MultipleFrontCameraActivity";

    /**
     * Set by initModuleName from mDetectFlag; being static, it is shared by all instances and is
     * the module key under which every result of the run is saved.
     */
    private static String FRONT_CAMERA_MODULE_NAME;

    /**
     * Milliseconds between session configuration and the result dialog, giving the user 1.5 s of
     * live preview before being asked.
     */
    private static final long DIALOG_DELAYED_TIME = 1500L;

    /**
     * Message code for PreviewUIHandler; handling it starts the preview for whichever camera
     * mCameraIdIndex points at.
     */
    private static final int NEXT_CAMERA_PREVIEW = 100;

    /**
     * Positions in the TOF check dialog's single-choice list: position 0 is saved as a pass,
     * positions 1 to 3 as distinct failures.
     */
    private static final int CHOOSE_INDEX_ZERO = 0;

    private static final int CHOOSE_INDEX_ONE = 1;

    private static final int CHOOSE_INDEX_TWO = 2;

    private static final int CHOOSE_INDEX_THREE = 3;

    private static final int INIT_SIZE = 10;

    /**
     * Dialog ids passed to showDialog and resolved in onCreateDialog.
     */
    private final int CAMERA_RESULT_DIALOG = 1001;

    private final int CAMERA_CHECK_DIALOG = 1002;

    private CameraPreviewView mTextureView;

    private TextView mCameraTextView;

    private MultipleCameraManager mCameraManager;

    private PreviewUIHandler mUiHandler = new PreviewUIHandler(this);

    /**
     * Filled from the map's keySet, so cameras are tested in HashMap iteration order, not in the
     * order the caller inserted them.
     */
    private List<String> mCameraIdList = new ArrayList<>(INIT_SIZE);

    /**
     * Cursor shared by preview start, dialogs and result savers; it advances only by
     * post-increment after a result is saved, so each result is recorded against the camera being
     * shown.
     */
    private int mCameraIdIndex = 0;

    // 摄像头ID和类型的映射
    private HashMap<String, String> mCameraBeanMap = new HashMap<>();

    private CaptureRequest.Builder mPreviewRequestBuilder;

    /**
     * Callbacks from MultipleCameraManager; a failure or disconnect records a failure for the
     * current camera and ends the whole run instead of moving on.
     */
    private CameraStateListener mCameraStateListener = new CameraStateListener() {
        @Override
        public void cameraPreviewFail() {
            Log.e(TAG, "cameraPreviewFail");
            saveCameraResult(1);
            finishDetect();
        }

        @Override
        public void cameraPreviewDisconnected() {
            Log.e(TAG, "cameraPreviewDisconnected");
            saveCameraResult(1);
            finishDetect();
        }

        @Override
        public void cameraPreviewSucc() {
            Log.i(TAG, "cameraPreviewSucc");
        }

        @Override
        public void cameraSessionOnConfigured(CaptureRequest.Builder outputCaptureRequest, boolean isSuccess) {
            Log.i(TAG, "cameraSessionOnConfigured");
            // The dialog is scheduled only from here, so it appears only for a camera whose
            // capture session reached configuration.
            mPreviewRequestBuilder = outputCaptureRequest;
            mCameraManager.cameraSessionOnConfiguredComplete();
            delayShowResultDialog();
        }
    };

    /**
     * Selected row in the TOF check dialog, updated on each tap; it starts at 0 to match the row
     * the dialog preselects.
     */
    private int mCurrentChooseResult = CHOOSE_INDEX_ZERO;

    /**
     * Set once any camera is saved as failing; finishDetect reads it to choose the overall result.
     */
    private boolean mIsCameraFail = false;

    /**
     * Makes finishDetect run once and makes saveCameraResult ignore results that arrive after the
     * run has ended.
     */
    private boolean mIsFinish = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        mIsSuitBorder = false;
        // The intent map replaces the empty default only when present; with no map the id list
        // stays empty, so the first preview request in onResume gets an empty id and finishes at
        // once.
        if (getIntent() != null) {
            HashMap<String, String> cameraBeanMap = (HashMap<String, String>) getIntent().getSerializableExtra(
                "MultipleCameraBean");
            if (cameraBeanMap != null) {
                mCameraBeanMap = cameraBeanMap;
                mCameraIdList = new ArrayList<>(mCameraBeanMap.keySet());
            }
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        super.onCreate(savedInstanceState);
        BorderUiUtils.setActionBarPadding(this);
        // Reads mDetectFlag, which is inherited from the base class, after super.onCreate has run.
        initModuleName();
    }

    private void initModuleName() {
        // Flag 1 selects the interaction module name; any other value selects the plain front
        // camera name.
        if (mDetectFlag == 1) {
            FRONT_CAMERA_MODULE_NAME = "front_camera_interaction";
        } else {
            FRONT_CAMERA_MODULE_NAME = "front_camera";
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dt_multiple_camera_detect);
        mTextureView = findViewById(R.id.textureView_multiple_camera);
        mCameraTextView = findViewById(R.id.multiple_camera_name);
        mCameraManager = new MultipleCameraManager(this, mTextureView, mCameraStateListener);
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_start_check;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background thread is started before the preview is requested.
        mCameraManager.startBackgroundThread();
        // Resumes at the current cursor, which is 0 on the first resume.
        startMultipleCameraPreview(getNextCameraId(), getNextCameraType());
    }

    private void startMultipleCameraPreview(String cameraId, String cameraType) {
        // An empty id means the cursor is past the end or no cameras were passed, so the run ends.
        if (TextUtils.isEmpty(cameraId)) {
            finishDetect();
            return;
        }
        String title = Camera2Util.getMultipleCameraTitle(this.getApplicationContext(), cameraType);
        // A type with no title is skipped without saving a result. For example, with types Main
        // then an untitled one, the cursor goes from 1 to 2, a message is posted, the next id is
        // empty and the run finishes.
        if (TextUtils.isEmpty(title)) {
            if (mCameraIdIndex++ < mCameraIdList.size()) {
                mUiHandler.sendEmptyMessage(NEXT_CAMERA_PREVIEW);
            }
            return;
        }
        mCameraTextView.setText(title);
        mCameraManager.setCameraId(cameraId);
        // TOF cameras preview in DEPTH16 format.
        if (cameraType.equals("TOF")) {
            mCameraManager.setPreviewFormat(ImageFormat.DEPTH16);
        }
        // If the texture is ready the preview starts now; otherwise it starts when the listener
        // reports the surface available, and later size changes only reconfigure the transform.
        if (mTextureView.isAvailable()) {
            mCameraManager.startPreview();
        } else {
            TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    mCameraManager.startPreview();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    mCameraManager.configureTransform(width, height);
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning true lets the TextureView release its SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            };
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }
    }

    @Override
    protected int getDetectItemList() {
        return 1;
    }

    @Override
    protected void startDetect() {
    }

    @Override
    protected void stopDetect() {
    }

    @Override
    protected void initDdtResultSaver() {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In mode 2 the back key is consumed, so the user cannot leave the check with it.
        if (keyCode == KeyEvent.KEYCODE_BACK && mDetectFlag == 2) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The camera is closed before the background thread started in onResume is stopped.
        mCameraManager.closeCamera();
        mCameraManager.stopBackgroundThread();
    }

    @Override
    protected void saveDdtResultSaver() {
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case CAMERA_RESULT_DIALOG: {
                dialog = initResultDialog();
                break;
            }
            case CAMERA_CHECK_DIALOG: {
                dialog = initCheckDialog();
                break;
            }
            default: {
                dialog = null;
                break;
            }
        }
        return dialog;
    }

    private void showResultDialog() {
        // The delayed callback may fire after the activity is finishing, so no dialog is shown
        // then.
        if (isFinishing() || isDestroyed()) {
            Log.i(TAG, "the activity is finish");
            return;
        }
        showDialog(CAMERA_RESULT_DIALOG);
    }

    private AlertDialog initResultDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage(R.string.dt_mmi_manual_camera_finish).setPositiveButton(
            R.string.dt_mmi_camera_image, (dialog1, which) -> {
                // The cursor has not moved yet, so this reads the current camera's type; TOF
                // cameras go on to the check dialog, which saves their result itself.
                if (TextUtils.equals(getNextCameraType(), "TOF")) {
                    showDialog(CAMERA_CHECK_DIALOG);
                } else {
                    saveCameraResult(0);
                    // Example with two cameras: on the second one the old index 1 is below 2, the
                    // index becomes 2, a message is sent, the handler gets an empty id and
                    // finishDetect ends the run.
                    if (mCameraIdIndex++ < mCameraIdList.size()) {
                        mUiHandler.sendEmptyMessage(NEXT_CAMERA_PREVIEW);
                    }
                }
            }).setNegativeButton(R.string.dt_mmi_camera_noimage, (dialog12, which) -> {
            // A no-image answer saves a failure for the current camera, then advances the same way
            // as a pass.
            saveCameraResult(1);
            if (mCameraIdIndex++ < mCameraIdList.size()) {
                mUiHandler.sendEmptyMessage(NEXT_CAMERA_PREVIEW);
            }
        }).setCancelable(false).create();

        interceptDialogKeyEvent(dialog);
        return dialog;
    }

    private AlertDialog initCheckDialog() {
        // The list opens with row 0 checked, and each tap stores its row; the confirm button saves
        // the stored choice and advances the cursor.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.dt_mmi_camera_effect_check).setSingleChoiceItems(
            R.array.dt_mmi_display_dialog_TOF, CHOOSE_INDEX_ZERO, (dialog1, which) -> mCurrentChooseResult = which).setPositiveButton(
            R.string.dt_mmi_alert_dialog_confirm, (dialog12, which) -> {
                saveCameraCheckResult();
                if (mCameraIdIndex++ < mCameraIdList.size()) {
                    mUiHandler.sendEmptyMessage(NEXT_CAMERA_PREVIEW);
                }
            }).setCancelable(false).create();
        interceptDialogKeyEvent(dialog);
        return dialog;
    }

    private void saveCameraResult(int result) {
        if (mIsFinish) {
            Log.e(TAG, "saveCameraFailResult, mIsFinish is already true");
            return;
        }
        if (result == 1) {
            mIsCameraFail = true;
        }
        // The map size equals the list size because the list is built from the map's keys.
        if (mCameraIdIndex < 0 || mCameraIdIndex >= mCameraBeanMap.size()) {
            Log.e(TAG, "mCameraIdIndex IndexOutOfBoundsException");
            return;
        }
        // The first two codes are used for a failure and the last two for a pass; a type not
        // listed below leaves all codes empty, so nothing is saved, though a failure still sets
        // mIsCameraFail.
        String cameraType = mCameraBeanMap.get(mCameraIdList.get(mCameraIdIndex));
        String code_1 = "";
        String code_2 = "";
        String code_3 = "";
        String code_4 = "";
        // 主摄
        if (TextUtils.equals(cameraType, "Main")) {
            code_1 = "818001009";
            code_2 = "518001009";
            code_3 = "818001100";
            code_4 = "518001100";
        }
        // wide摄像头
        if (TextUtils.equals(cameraType, "Wide")) {
            code_1 = "818001011";
            code_2 = "518001011";
            code_3 = "818001109";
            code_4 = "518001109";
        }
        // tele摄像头
        if (TextUtils.equals(cameraType, "Tele")) {
            code_1 = "818001017";
            code_2 = "518001017";
            code_3 = "818001110";
            code_4 = "518001110";
        }
        // MONO摄像头
        if (TextUtils.equals(cameraType, "Mono")) {
            code_1 = "818001019";
            code_2 = "518001019";
            code_3 = "818001111";
            code_4 = "518001111";
        }
        // depth摄像头
        if (TextUtils.equals(cameraType, "Depth") || TextUtils.equals(cameraType,
            "Sub-Aux")) {
            // Depth and Sub-Aux cameras share one set of codes.
            code_1 = "818001013";
            code_2 = "518001013";
            code_3 = "818001112";
            code_4 = "518001112";
        }
        // TOF摄像头
        if (TextUtils.equals(cameraType, "TOF")) {
            code_1 = "818007001";
            code_2 = "518007001";
            code_3 = "818001113";
            code_4 = "518001113";
        }
        // Micro摄像头
        if (TextUtils.equals(cameraType, "Micro")) {
            code_1 = "818001015";
            code_2 = "518001015";
            code_3 = "818001114";
            code_4 = "518001114";
        }
        // Example: type Wide with result 0 adds "818001109" and "518001109" with flag 0.
        if (result == 1) {
            if (!TextUtils.isEmpty(code_1) && !TextUtils.isEmpty(code_2)) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(FRONT_CAMERA_MODULE_NAME,
                    code_1, code_2, 1);
            }
        } else {
            if (!TextUtils.isEmpty(code_3) && !TextUtils.isEmpty(code_4)) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(FRONT_CAMERA_MODULE_NAME,
                    code_3, code_4, 0);
            }
        }
    }

    private void saveCameraCheckResult() {
        // Only a TOF camera saves a result from the check dialog.
        if (mCameraBeanMap.get(mCameraIdList.get(mCameraIdIndex)).equals("TOF")) {
            saveTofCameraCheckResult();
        }
    }

    private void saveTofCameraCheckResult() {
        // Any choice other than row 0 marks the whole run as failed.
        if (mCurrentChooseResult != CHOOSE_INDEX_ZERO) {
            mIsCameraFail = true;
        }
        switch (mCurrentChooseResult) {
            case CHOOSE_INDEX_ZERO:
                // The pass entry uses the same codes as the TOF pass in saveCameraResult.
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(FRONT_CAMERA_MODULE_NAME,
                    "818001113", "518001113",
                    0);
                break;
            case CHOOSE_INDEX_ONE:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(FRONT_CAMERA_MODULE_NAME,
                    "818007003", "518007003",
                    1);
                break;
            case CHOOSE_INDEX_TWO:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(FRONT_CAMERA_MODULE_NAME,
                    "818007004", "518007004",
                    1);
                break;
            case CHOOSE_INDEX_THREE:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(FRONT_CAMERA_MODULE_NAME,
                    "818007005", "518007005",
                    1);
                break;
            default:
                Log.e(TAG, "Tof camera check default");
                break;
        }
    }

    /**
     * Returns the id at the current cursor, or an empty string past the end, which
     * startMultipleCameraPreview treats as the end of the run.
     */
    private String getNextCameraId() {
        if (mCameraIdIndex >= mCameraIdList.size()) {
            return "";
        } else {
            return mCameraIdList.get(mCameraIdIndex);
        }
    }

    /**
     * Same lookup for the camera type, bounded by the map size.
     */
    private String getNextCameraType() {
        if (mCameraIdIndex >= mCameraBeanMap.size()) {
            return "";
        } else {
            return mCameraBeanMap.get(mCameraIdList.get(mCameraIdIndex));
        }
    }

    /**
     * 当前摄像头预览配置完成后，延时显示结果对话框
     */
    private void delayShowResultDialog() {
        // The no-argument Handler posts to the looper of the thread calling this method.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showResultDialog();
            }
        }, DIALOG_DELAYED_TIME);
    }

    private void finishDetect() {
        if (mIsFinish) {
            Log.i(TAG, "finishDetect, mIsFinish is already true");
            return;
        }
        // Set first so that repeated calls, and any result arriving later, are ignored.
        mIsFinish = true;
        // Any saved failure marks the test item with 1 and sets result code 3; otherwise the
        // result code is 2.
        if (mIsCameraFail) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(FRONT_CAMERA_MODULE_NAME,
                1);
            setResult(3);
        } else {
            setResult(2);
        }
        finish();
    }

    /**
     * Holds the activity weakly so that queued messages do not keep it alive; messages arriving
     * after it has been collected are dropped.
     */
    private static class PreviewUIHandler extends Handler {
        WeakReference<MultipleFrontCameraActivity> mActivity;

        PreviewUIHandler(MultipleFrontCameraActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final MultipleFrontCameraActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }

            // Only NEXT_CAMERA_PREVIEW is handled; it starts the preview for the camera at the
            // current cursor.
            if (msg.what == NEXT_CAMERA_PREVIEW) {
                activity.startMultipleCameraPreview(activity.getNextCameraId(), activity.getNextCameraType());
            }
        }
    }
}
