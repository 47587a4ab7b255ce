/*
 * Walks the user through a manual check of several cameras, one at a time. The camera IDs and
 * their types arrive as a serialized map in the launching intent, and each camera gets a preview.
 * Once the manager reports the capture session configured, a dialog appears after a short delay
 * asking whether an image showed. Each answer is saved as a pass or fail record chosen by camera
 * type, the index advances, and PreviewUIHandler starts the next preview. When the IDs run out, or
 * a preview fails or disconnects, finishDetect sets the activity result once and closes the
 * activity.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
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

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.camera.KeyGenerator;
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
import java.util.Optional;

public class MultipleRearCameraActivity extends CombineBaseActivity {
    private static final String TAG = "MultipleCameraDetectActivity";

    private static final String REAR_CAMERA_ID = "0";

    private static final int INIT_SIZE = 10;

    private static final int NEXT_CAMERA_PREVIEW = 100;

    private static final long DIALOG_DELAYED_TIME = 1500;

    private static final String MULTI_CAMERA_MASK = "com.huawei.capture.metadata.multiCameraMask";

    /**
     * Camera IDs in test order, built from the map's key set, so the order follows HashMap
     * iteration; mCameraIdIndex points into this list.
     */
    private List<String> mCameraIdList = new ArrayList<>(INIT_SIZE);

    /**
     * Camera ID to camera type, such as Main, Wide or Tele; the type picks both the on-screen
     * title and the result codes saved for that camera.
     */
    private HashMap<String, String> mCameraBeanMap = new HashMap<>();

    /**
     * Built during field initialization, so it is bound to the looper of the thread that
     * constructs the activity; it receives NEXT_CAMERA_PREVIEW to move on to the next camera.
     */
    private PreviewUIHandler mUiHandler = new PreviewUIHandler(this);

    /**
     * Static result key shared by every instance and chosen in initModuleName; every saved fault
     * advice and the final test item update use it.
     */
    private static String REAR_CAMERA_MODULE_NAME;

    private static final Optional<CaptureRequest.Key> HW_MULTI_CAMERA_MASK = KeyGenerator
            .generateCaptureRequestKey(MULTI_CAMERA_MASK, byte.class);

    private CameraPreviewView mTextureView;

    private MultipleCameraManager mCameraManager;

    private TextView mCameraTextView;

    private CaptureRequest.Builder mPreviewRequestBuilder;

    /**
     * Index of the camera being tested; each dialog answer or skipped camera increments it, and a
     * value equal to the list size means no cameras are left.
     */
    private int mCameraIdIndex = 0;

    /**
     * Set by any failed answer or preview error; finishDetect reads it to pick the overall result.
     */
    private boolean mIsCameraFail = false;

    /**
     * Guards finishDetect and saveCameraResult so the result is set once and no records are added
     * after it.
     */
    private boolean mIsFinish = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        mIsSuitBorder = false;
        if (getIntent() != null) {
            HashMap tmpMultipleCamera =
                    (HashMap) getIntent().getSerializableExtra("MultipleCameraBean");
            // If the extra is missing, both collections stay empty, so the first getNextCameraId
            // in onResume returns an empty string and the check finishes at once with result 2 and
            // no saved records.
            if (tmpMultipleCamera != null) {
                mCameraBeanMap = tmpMultipleCamera;
                mCameraIdList = new ArrayList<>(mCameraBeanMap.keySet());
            }
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        super.onCreate(savedInstanceState);
        BorderUiUtils.setActionBarPadding(this);
        initModuleName();
    }

    /**
     * Picks the result key from mDetectFlag: 1 selects the interaction variant, and any other
     * value selects the plain name.
     */
    private void initModuleName() {
        if (mDetectFlag == 1) {
            REAR_CAMERA_MODULE_NAME = "rear_camera_interaction";
        } else {
            REAR_CAMERA_MODULE_NAME = "rear_camera";
        }
    }

    @Override
    protected int getDetectItemList() {
        return 1;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dt_multiple_camera_detect);
        mTextureView = findViewById(R.id.textureView_multiple_camera);
        mCameraTextView = findViewById(R.id.multiple_camera_name);
        // The manager calls back through mCameraStateListener, and those callbacks are what move
        // the test from one camera to the next.
        mCameraManager = new MultipleCameraManager(this, mTextureView, mCameraStateListener);
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_start_check;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background thread is started before the first preview; onDestroy stops it only after
        // closing the camera.
        mCameraManager.startBackgroundThread();
        startMultipleCameraPreview(getNextCameraId(), getNextCameraType());
    }

    /**
     * Three cases. An empty ID means every camera has been handled, so the check ends. A type with
     * no known title is skipped without a saved result by advancing the index and posting the next
     * step. Otherwise the camera is opened, either at once if the TextureView surface exists or
     * later, once it becomes available.
     */
    private void startMultipleCameraPreview(String cameraId, String cameraType) {
        if(TextUtils.isEmpty(cameraId)){
            finishDetect();
            return;
        }
        String cameraTitle = Camera2Util
                .getMultipleCameraTitle(getApplicationContext(), cameraType);
        if (TextUtils.isEmpty(cameraTitle)) {
            // The post-increment compares the old index. With 3 IDs at index 2, the test passes,
            // the index becomes 3, and the posted step finds no ID and finishes.
            if (mCameraIdIndex++ < mCameraIdList.size()) {
                mUiHandler.sendEmptyMessage(NEXT_CAMERA_PREVIEW);
            }
            return;
        }
        mCameraManager.setCameraId(cameraId);
        mCameraTextView.setText(cameraTitle);
        // Before the view is laid out the surface is not ready, so the preview start is deferred
        // to the listener; size changes only re-apply the transform.
        if (mTextureView.isAvailable()) {
            mCameraManager.startPreview();
        } else {
            TextureView.SurfaceTextureListener cameraTextureListener = new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width,
                        int height) {
                    mCameraManager.startPreview();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width,
                        int height) {
                    mCameraManager.configureTransform(width, height);
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                }
            };
            mTextureView.setSurfaceTextureListener(cameraTextureListener);
        }
    }

    /**
     * Returns an empty string once the index passes the last ID; startMultipleCameraPreview treats
     * that as the signal to finish.
     */
    private String getNextCameraId() {
        if (mCameraIdIndex >= mCameraIdList.size()) {
            return "";
        }
        return mCameraIdList.get(mCameraIdIndex);
    }

    private String getNextCameraType() {
        // Bounds-checked against the map size, which equals the list size because the list is
        // built from the map's keys.
        if (mCameraIdIndex >= mCameraBeanMap.size()) {
            return "";
        }
        return mCameraBeanMap.get(mCameraIdList.get(mCameraIdIndex));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While mDetectFlag is 2, the back key is consumed and ignored; other keys, and any other
        // flag value, go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && mDetectFlag == 2) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On foldable devices, a configuration change restarts the preview for the current camera
        // ID.
        if (HwFoldScreenManagerEx.isFoldable()) {
            mCameraManager.startPreview();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The camera is closed before its background thread is stopped.
        super.onDestroy();
        mCameraManager.closeCamera();
        mCameraManager.stopBackgroundThread();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ignores id and builds a new result dialog on each call. showResultDialog passes the
        // camera index as id, so each camera gets its own managed dialog instead of reusing the
        // previous one.
        return initResultDialog();
    }

    private void showResultDialog() {
        // The dialog is shown from a delayed callback, so by then the activity may already be
        // finishing, for example after a preview failure; in that case nothing is shown.
        boolean isFinish = isFinishing() || isDestroyed();
        if (isFinish) {
            Log.i(TAG, "the activity is finish");
            return;
        }
        showDialog(mCameraIdIndex);
    }

    private AlertDialog initResultDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.dt_mmi_manual_camera_finish)
                .setPositiveButton(R.string.dt_mmi_camera_image, (dialogInterface, which) -> {
                    // The result is saved before the increment, so it is recorded against the
                    // camera that was just previewed; the next camera is then queued through the
                    // handler.
                    saveCameraResult(0);
                    if (mCameraIdIndex++ < mCameraIdList.size()) {
                        mUiHandler.sendEmptyMessage(NEXT_CAMERA_PREVIEW);
                    }
                })
                .setNegativeButton(R.string.dt_mmi_camera_noimage, (dialogInterface, which) -> {
                    saveCameraResult(1);
                    if (mCameraIdIndex++ < mCameraIdList.size()) {
                        mUiHandler.sendEmptyMessage(NEXT_CAMERA_PREVIEW);
                    }
                })
                .setCancelable(false)
                .create();
        // The dialog cannot be cancelled and its key events are intercepted, so the user can only
        // move forward by pressing one of the two buttons.
        interceptDialogKeyEvent(dialog);
        return dialog;
    }

    // status: 0 means the camera showed an image, 1 means it failed
    private void saveCameraResult(int mStatus) {
        // Once finishDetect has run, no more records are added.
        if (mIsFinish) {
            Log.e(TAG, "saveCameraResult, mIsFinish is already true");
            return;
        }

        // The fail flag is set before the bounds check, so a failure still changes the final
        // result even when no record can be written.
        if (mStatus == 1) {
            mIsCameraFail = true;
        }

        if (mCameraIdIndex < 0 || mCameraIdIndex >= mCameraBeanMap.size()) {
            Log.e(TAG, "mCameraIdIndex IndexOutOfBoundsException");
            return;
        }

        // Each known type maps to its own fail pair and pass pair of codes, and Depth and Sub-Aux
        // share one set. An unknown or null type leaves all four empty, so nothing is saved for
        // that camera.
        String cameraType = mCameraBeanMap.get(mCameraIdList.get(mCameraIdIndex));
        String failFaultCode = "";
        String failSerialNum = "";
        String passFaultCode = "";
        String passSerialNum = "";

        if (TextUtils.equals(cameraType, "Main")) {
            failFaultCode = "818001010";
            failSerialNum = "518001010";
            passFaultCode = "818001101";
            passSerialNum = "518001101";
        }

        if (TextUtils.equals(cameraType, "Wide")) {
            failFaultCode = "818001012";
            failSerialNum = "518001012";
            passFaultCode = "818001102";
            passSerialNum = "518001102";
        }

        if (TextUtils.equals(cameraType, "Tele")) {
            failFaultCode = "818001018";
            failSerialNum = "518001018";
            passFaultCode = "818001103";
            passSerialNum = "518001103";
        }

        if (TextUtils.equals(cameraType, "Mono")) {
            failFaultCode = "818001020";
            failSerialNum = "518001020";
            passFaultCode = "818001104";
            passSerialNum = "518001104";
        }

        if (TextUtils.equals(cameraType, "Depth") || TextUtils
                .equals(cameraType, "Sub-Aux")) {
            failFaultCode = "818001014";
            failSerialNum = "518001014";
            passFaultCode = "818001105";
            passSerialNum = "518001105";
        }

        if (TextUtils.equals(cameraType, "3D")) {
            failFaultCode = "818001022";
            failSerialNum = "518001022";
            passFaultCode = "818001106";
            passSerialNum = "518001106";
        }

        if (TextUtils.equals(cameraType, "Micro")) {
            failFaultCode = "818001016";
            failSerialNum = "518001016";
            passFaultCode = "818001107";
            passSerialNum = "518001107";
        }

        if (TextUtils.equals(cameraType, "CV")) {
            failFaultCode = "818001023";
            failSerialNum = "518001023";
            passFaultCode = "818001108";
            passSerialNum = "518001108";
        }

        // Only one pair is written: the fail codes with a final argument of 1 when status is 1,
        // otherwise the pass codes with 0.
        if (mStatus == 1) {
            if (!TextUtils.isEmpty(failFaultCode) && !TextUtils.isEmpty(failSerialNum)) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                        REAR_CAMERA_MODULE_NAME, failFaultCode, failSerialNum,
                        1);
            }
        } else {
            if (!TextUtils.isEmpty(passFaultCode) && !TextUtils.isEmpty(passSerialNum)) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                        REAR_CAMERA_MODULE_NAME, passFaultCode, passSerialNum,
                        0);
            }
        }
    }

    private void delayShowResultDialog() {
        // The Handler is bound to the calling thread's looper. The dialog appears 1500 ms after
        // the session is configured, so the user sees live preview before the question.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showResultDialog();
            }
        }, DIALOG_DELAYED_TIME);
    }

    /**
     * Can be reached both from the end of the ID list and from a preview error callback, hence the
     * mIsFinish guard. Any failure marks the test item failed and sets result 3; otherwise the
     * result is 2.
     */
    private void finishDetect() {
        if (mIsFinish) {
            Log.i(TAG, "finishDetect, mIsFinish is already true");
            return;
        }

        mIsFinish = true;
        if (mIsCameraFail) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(REAR_CAMERA_MODULE_NAME, 1, true);
            setResult(3);
        } else {
            setResult(2);
        }
        finish();
    }

    /**
     * These base-class hooks stay empty; results are written directly in saveCameraResult and
     * finishDetect.
     */
    @Override
    protected void initDdtResultSaver() {
    }

    @Override
    protected void startDetect() {
    }

    @Override
    protected void stopDetect() {
    }

    @Override
    protected void saveDdtResultSaver() {
    }

    /**
     * A failed or disconnected preview records a fail for the current camera and ends the whole
     * check, so the remaining cameras are skipped. A configured session schedules the result
     * dialog.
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
        public void cameraSessionOnConfigured(CaptureRequest.Builder previewRequestBuilder,
                boolean hasError) {
            Log.i(TAG, "cameraSessionOnConfigured");
            mPreviewRequestBuilder = previewRequestBuilder;

            mCameraManager.cameraSessionOnConfiguredComplete();
            delayShowResultDialog();
        }
    };

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive; if the reference has been cleared, the message is dropped.
     */
    private static class PreviewUIHandler extends Handler {
        WeakReference<MultipleRearCameraActivity> mActivity;

        PreviewUIHandler(MultipleRearCameraActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MultipleRearCameraActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            if (msg.what == NEXT_CAMERA_PREVIEW) {
                activity
                        .startMultipleCameraPreview(activity.getNextCameraId(),
                                activity.getNextCameraType());
            }
        }
    }
}
