/*
 * Runs one camera check on the front or rear camera, chosen by the CameraId extra, in one of two
 * modes picked by isTestFromDdt. In the automatic mode, surfaceCreated starts a chain of messages
 * on mHandler: open the camera, set its parameters, start preview, wait for a frame or an
 * autofocus result, take a picture, restart preview and ask the user to grade the image through
 * dialogs. Throughout that chain a 5-second MSG_TEST_BLOCK watchdog fails the test if a step
 * stalls. In the interactive mode, a HandlerThread opens the camera through CameraDetection, shows
 * a countdown and takes a picture; the picture is then shown with a yes/no result dialog. The
 * automatic path ends in historyDetect, which may add a fault from the camera error history before
 * testFinish turns mResult into a success, fail or error state. mCameraState, mResult and the
 * per-camera status fields are shared by the main thread, the pool thread that starts preview and
 * the camera callbacks.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.diagnosis.ui.activity.CombineBaseActivity;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.detectrepair.detectionengine.concurrency.DetectTaskExecutor;
import com.hihonor.detectrepair.detectionengine.detections.function.camera.CameraDetection;
import com.hihonor.detectrepair.detectionengine.detections.function.camera.CameraHelper;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.history.model.CameraEventInfo;
import com.hihonor.hwdetectrepair.commonlibrary.history.provide.HistoryProvide;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.ThreadPoolManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.RejectedExecutionException;

/**
 * Camera check activity
 *
 */
public class CameraCheckActivity extends CombineBaseActivity
        implements CameraDetection.CamOpenOverCallBack, Handler.Callback, Camera.AutoFocusCallback,
        SurfaceHolder.Callback, GestureDetector.OnGestureListener, Camera.PreviewCallback {
    private static final String TAG = "CameraCheckActivity";
    private static final String EMPTY_STRING = "";
    private static final int CAMERA_ID_INTENT_ERROR = -1;
    /**
     * Compared as a string against the four-character year-plus-month value built by
     * getFactoryDate; only dates that sort before it can make isNeedIntercept true.
     */
    private static final String INTERCEPT_DATE = "1722";
    private static final String INTERCEPT_VENTOR_GUANGBAO = "LITEON";
    private static final String FACTORY_DATE_MONTH_A = "A";
    private static final String FACTORY_DATE_MONTH_B = "B";
    private static final String FACTORY_DATE_MONTH_C = "C";
    /**
     * getFactoryDate maps month code A to the value "10", B to the value "11" and C to the value
     * "12", using these constants.
     */
    private static final String FACTORY_DATE_MONTH_OCT = "10";
    private static final String FACTORY_DATE_MONTH_NOV = "12";
    private static final String FACTORY_DATE_MONTH_DEC = "11";
    private static final String FACTORY_DATE_MONTH_PRE = "0";
    private static final String IDENTIFIER = "androidhwext:style/Theme.Emui.Dialog.Alert";
    /**
     * The what codes handled by handleMessage on mHandler; MSG_TEST_FINISH and
     * MSG_GET_HISTORY_RESULT go to mCameraCheckHandler instead.
     */
    private static final int MSG_UPDATE_PIC_VIEW = 1;
    private static final int MSG_SURFACE_CHANGE = 0;
    private static final int MSG_TEST_BLOCK = 15;
    private static final int MSG_TAKE_PIC_FINISH = 19;
    private static final int MSG_TAKE_PIC_TEST = 13;
    private static final int MSG_PREVIEW_START = 2;
    private static final int MSG_GET_HISTORY_RESULT = 21;

    private static final int MSG_TEST_FINISH = 20;

    /**
     * Result codes kept in mResult. testFinish turns RESULT_NORMAL into success and any other
     * value except -1 into failure; setChooseResult stores RESULT_AF_FAIL for every failure
     * choice, while the list dialog uses all four codes to tell its choices apart.
     */
    private static final int RESULT_NORMAL = 0;
    private static final int RESULT_AF_FAIL = 1;
    private static final int RESULT_AWB_FAIL = 2;
    private static final int RESULT_OIS_FAIL = 3;
    private static final int RESULT_IMG_FAIL = 4;
    private static final int PREVIEW_WIDTH = 1440;
    private static final int PREVIEW_HEIGHT = 1080;
    /**
     * State codes passed to setState and setResult; RESULT_PAUSE_CODE is what the caller receives
     * when the activity is paused.
     */
    private static final int RESULT_SUCCESS_CODE = 2;
    private static final int RESULT_FAIL_CODE = 3;
    private static final int THREAD_SLEEP_FIVE_HUNDRED = 500;
    private static final int THREAD_SLEEP_THREE_THOUSAND = 3000;
    /**
     * The only mCameraId values the automatic mode accepts; isRearCamera and isFrontCamera compare
     * directly against them.
     */
    private static final int CAMERA_TYPE_REAR = 0;
    private static final int CAMERA_TYPE_FRONT = 1;
    private static final int RESULT_PAUSE_CODE = 5;
    /**
     * Values of mCameraState: PREVIEW_STOPPED until the first preview frame, IDLE while
     * previewing, SNAPSHOT_IN_PROGRESS once the JPEG callback runs; closeCamera and startPreview
     * set it back to PREVIEW_STOPPED.
     */
    private static final int PREVIEW_STOPPED = 1;
    private static final int IDLE = 0;
    private static final int SNAPSHOT_IN_PROGRESS = 2;
    /**
     * Used both as list-dialog positions and as fault-advice indexes; IDLE (0) is passed as the
     * index for success advice.
     */
    private static final int PUT_INDEX_ONE = 1;
    private static final int PUT_INDEX_TWO = 2;
    private static final int PUT_INDEX_THREE = 3;
    private static final int PUT_INDEX_FOUR = 4;
    private static final int COMMON_DIALOG = 2;
    private static final int LIST_DIALOG = 1;
    private static final int SUGGESTION_DIALOG = 3;
    private static final int HALF = 2;
    private static final int FOUR = 4;
    private static final int THREE = 3;
    private static final int ROTATE_RATE = 360;
    private static final int ROTATE_RATE_ZERO = 0;
    private static final int ROTATE_RATE_NINETY = 90;
    private static final int ROTATE_RATE_ONE_HUNDRED_EIGHTY = 180;
    private static final int ROTATE_RATE_TWO_HUNDRED_SEVENTY = 270;
    private static final int SUBSTRING_INDEX_EIGHT = 8;
    private static final int SUBSTRING_INDEX_FIVE = 5;
    private static final int SUBSTRING_INDEX_TWO = 2;
    /**
     * Base folder for the picture names built in jpegCallback; savePicture only logs those names.
     */
    private static final String FILE_DIR = ParametersUtils.getLogFileDir() + File.separator + "Pictures";
    /**
     * getFactoryDate accepts any single month digit found in this string and pads it with
     * FACTORY_DATE_MONTH_PRE, so "7" becomes "07"; "0" is not in the string and gives an empty
     * date.
     */
    private static final String FACTORY_DATE_MONTH_NUM = "123456789";
    /**
     * Threshold on the ANR count plus the dump count from the camera history; reaching it adds a
     * fault in getCameraEventResult.
     */
    private static final int CAMERA_EVENT_MAX = 5;
    private static final String OPEN_CAMERA_THREAD_NAME = "openCamera";
    /**
     * Result-saver key chosen by initModuleName; every fault advice, ModuleInfo entry and result
     * update for this check is filed under it.
     */
    private String cameraPrefs;
    private SurfaceView mSurfaceView = null;
    private SurfaceHolder mHolder = null;
    private TextView mCameraTextView;
    /**
     * Set from the doStartPreview result in cameraHasOpened; the background thread reads it before
     * it takes the picture.
     */
    private boolean mIsCameraOpened = false;
    /**
     * Built with the activity on the main thread, so its messages run through handleMessage on the
     * main looper.
     */
    private Handler mHandler = new Handler(this);
    /**
     * Starts at -1 (CAMERA_ID_INTENT_ERROR), so a run that never records a result ends in the
     * error state.
     */
    private int mResult = -1;
    private int mCameraId;
    /**
     * Set to NO_DATA when the JPEG callback gets null data; isCameraStatusAbnormal reads the
     * status that matches mCameraId.
     */
    private CameraStatus mRearCameraStatus = CameraStatus.NORMAL;
    private CameraStatus mFrontCameraStatus = CameraStatus.NORMAL;
    /**
     * Result picked in the list dialog; it defaults to RESULT_NORMAL, which matches the
     * preselected first item.
     */
    private int mCurrentChooseResult = RESULT_NORMAL;
    /**
     * Set by doForceFailed so that a later MSG_TEST_BLOCK does not record a second failure.
     */
    private boolean isDoForceFailed = false;
    /**
     * Maps list-dialog positions to result codes; setResultMap refills it each time the list
     * dialog is built.
     */
    private SparseIntArray mResultMap = new SparseIntArray();
    private CameraCheckHandler mCameraCheckHandler = new CameraCheckHandler(this);
    /**
     * True once the 5-second fallback has finished the test, so a history result that arrives
     * later is ignored.
     */
    private boolean mIsEventFallbackDone = false;

    /**
     * module name
     */
    protected String mModuleName = EMPTY_STRING;
    /**
     * Name fragments that isDeviceSupported matches against the product name, ignoring case.
     */
    private String[] supportedProducts = {"MHA", "LON", "VICTORIA"};
    /**
     * Guards startAutoFocus so that a second autoFocus request is not sent.
     */
    private boolean mIsFocusing = false;

    /**
     * Set when a preview frame arrives or when preview is restarted after the picture;
     * tap-to-focus needs it.
     */
    private boolean mIsPreviewing = false;

    /**
     * Filled by isCameraFacingCheckOk and reused for the display-orientation math in
     * setCameraParameter.
     */
    private Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();

    /**
     * Last parameters read from the camera; shared by setCameraParameter and
     * isStartPreviewAutoFocus.
     */
    private Camera.Parameters cameraParameters = null;

    private ImageView mPicView;
    private Camera mCamera;

    private HandlerThread mThread;
    private CountDownTimer mTimer;

    private int mCameraState = PREVIEW_STOPPED;

    // shutter callback
    private Camera.ShutterCallback shutterCallback = () -> {
    };

    // raw callback
    private Camera.PictureCallback rawCallback = (bs, camera) -> {
    };

    // jpeg callback
    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Cancels the watchdog that onTakePicByHandler armed, because the capture has now
            // delivered a result.
            mHandler.removeMessages(MSG_TEST_BLOCK);
            // Marks a completed capture; onTakePicByHandler accepts this state when another
            // picture is requested.
            mCameraState = SNAPSHOT_IN_PROGRESS;
            String pathName;
            if (isRearCamera()) {
                // Names use mCameraId + 1, so camera 0 gives rear_1.jpg and camera 1 gives
                // front_2.jpg.
                pathName = FILE_DIR + File.separator + "rear_" + (mCameraId + 1) + ".jpg";
            } else {
                pathName = FILE_DIR + File.separator + "front_" + (mCameraId + 1) + ".jpg";
            }
            // Counts the attempt under cameraPrefs before the data is checked, so empty captures
            // are counted too.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateTimesOfTestItem(cameraPrefs);
            Log.i(TAG, "onPictureTaken current number " + mCameraId);
            // A null JPEG buffer marks the current side NO_DATA, which onTakePicFinishedByHandler
            // turns into a failure.
            if (!savePicture(pathName, data)) {
                if (isRearCamera()) {
                    mRearCameraStatus = CameraStatus.NO_DATA;
                } else {
                    mFrontCameraStatus = CameraStatus.NO_DATA;
                }
            }
            // Posts to mHandler so the follow-up runs on the main thread through handleMessage and
            // not inside the camera callback.
            mHandler.sendEmptyMessage(MSG_TAKE_PIC_FINISH);
        }
    };
    /**
     * Used only by tap-to-focus; it logs the outcome and, unlike the autofocus callback in
     * autoFocusIfSupport, never schedules a picture.
     */
    private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Log.i(TAG, "onAutoFocus");
            if (mPicView == null) {
                Log.e(TAG, "mPicView is null");
                return;
            }
            if (mHandler == null) {
                Log.e(TAG, "mHandler == null");
                return;
            }
            if (success) {
                Log.i(TAG, "auto foucs is isSuccess");
            } else {
                Log.i(TAG, "auto foucs is failed");
            }
        }
    };

    /**
     * Capture outcome kept per side; only the JPEG callback moves a status away from NORMAL.
     */
    private enum CameraStatus {
        NORMAL,
        NO_DATA
    }

    /**
     * Receives the end-of-test messages from getCameraEvent; it holds the activity through a
     * WeakReference so a pending 5-second message does not keep a finished activity reachable.
     */
    private static class CameraCheckHandler extends Handler {
        private WeakReference<CameraCheckActivity> mReference;

        private CameraCheckHandler(CameraCheckActivity activity) {
            mReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CameraCheckActivity cameraCheckActivity = mReference.get();
            if (cameraCheckActivity == null) {
                return;
            }
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                // The 5-second fallback fired before the history query reported. The flag turns
                // the later history result into a no-op, and the test ends on the current mResult.
                case MSG_TEST_FINISH:
                    cameraCheckActivity.mIsEventFallbackDone = true;
                    cameraCheckActivity.testFinish(cameraCheckActivity.mResult);
                    break;
                case MSG_GET_HISTORY_RESULT:
                    // The fallback has already finished the test, and finishing again would call
                    // setState a second time.
                    if (cameraCheckActivity.mIsEventFallbackDone) {
                        break;
                    }
                    // Only a CameraEventInfo payload can change mResult; the test finishes either
                    // way.
                    if (msg.obj instanceof CameraEventInfo) {
                        cameraCheckActivity.getCameraEventResult((CameraEventInfo) msg.obj);
                    }
                    cameraCheckActivity.testFinish(cameraCheckActivity.mResult);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mIsSuitBorder = false;
        if (getIntent() != null) {
            // A missing extra gives -1, which initView rejects in automatic mode and which makes
            // both isRearCamera and isFrontCamera false.
            mCameraId = getIntent().getIntExtra("CameraId", CAMERA_ID_INTENT_ERROR);
            mModuleName = getIntent().getStringExtra("ModuleName");
            if (mCamera == null) {
                try {
                    // Opens the camera before super.onCreate so that later layout code can read
                    // its preview size; a failure is only logged and mCamera stays null.
                    mCamera = Camera.open(mCameraId);
                } catch (RuntimeException exception) {
                    Log.i(TAG, "Camera create failed");
                }
            }
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        super.onCreate(savedInstanceState);
        BorderUiUtils.setActionBarPadding(this);
        initModuleName();
    }

    /**
     * Picks cameraPrefs from mDetectFlag and mCameraId. Flag 1 uses the keys ending in
     * _interaction and any other flag uses the plain keys; any id other than 1, including -1, is
     * filed as rear.
     */
    private void initModuleName() {
        if (mDetectFlag == 1) {
            if (isFrontCamera()) {
                cameraPrefs = "front_camera_interaction";
            } else {
                cameraPrefs = "rear_camera_interaction";
            }
        } else if (isFrontCamera()) {
            cameraPrefs = "front_camera";
        } else {
            cameraPrefs = "rear_camera";
        }
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_start_check;
    }

    @Override
    public void cameraHasOpened() {
        // Callback from CameraDetection once the camera is open; openCameraAndTakePicture checks
        // the stored preview result before it takes the picture.
        mIsCameraOpened = CameraDetection.getInterface().doStartPreview(mHolder, this);
    }

    private void showTakePicCountDown() {
        // Lays a countdown view over the root layout; it returns early unless mSurfaceView is the
        // interactive-mode surface.
        Log.i(TAG, "showTakePicCountDown");
        if (mSurfaceView.getId() != R.id.mCamera_Surface) {
            Log.e(TAG, "mSurfaceView view id error");
            return;
        }
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_camera_check_self_root);
        final View countDownView = View.inflate(this, R.layout.dt_camera_count_down_layout, null);
        final TextView tvCountDown = countDownView.findViewById(R.id.tv_take_pic_count_down);
        RelativeLayout.LayoutParams countDownLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        countDownView.setLayoutParams(countDownLayoutParams);
        layout.addView(countDownView);
        // Counts down 4000 ms in 1000 ms ticks and shows the whole seconds left, so 2999 ms left
        // shows 2; when the count reaches 0 the overlay is hidden.
        mTimer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long countDown = millisUntilFinished / 1000;
                if (countDown <= 0) {
                    onFinish();
                }
                tvCountDown.setText(NumberFormat.getInstance().format(countDown));
                tvCountDown.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                countDownView.setVisibility(View.GONE);
            }
        };
        mTimer.start();
    }

    private void showResultDialog() {
        showDialog(COMMON_DIALOG);
    }

    private Optional<AlertDialog> initResultDialog() {
        // Builds the interactive yes/no dialog only while the activity is alive; onCreateDialog
        // turns the empty result into null.
        if (!isFinishing() && !this.isDestroyed()) {
            AlertDialog alertDialog = new AlertDialog.Builder(CameraCheckActivity.this)
                    .setMessage(R.string.dt_mmi_manual_camera_finish)
                    .setPositiveButton(R.string.dt_mmi_camera_image, (dialog, which) -> {
                        // Image seen: setState runs setSuccessResult before the base state change.
                        setState(RESULT_SUCCESS_CODE);
                    })
                    .setNegativeButton(R.string.dt_mmi_camera_noimage, (dialog, which) -> {
                        // No image: records the no-image fault for this side and keeps its code in
                        // mFaultCode, which onDetectFail returns to the caller.
                        if (isRearCamera()) {
                            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                                    .addFaultAdvice(cameraPrefs, "818001010", "518001010", PUT_INDEX_ONE);
                            mFaultCode = "818001010";
                        } else {
                            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                                    .addFaultAdvice(cameraPrefs, "818001009", "518001009", PUT_INDEX_ONE);
                            mFaultCode = "818001009";
                        }
                        Log.i(TAG, "cameraPrefs:" + cameraPrefs);
                        setState(RESULT_FAIL_CODE);
                    }).setCancelable(false)
                    .create();
            return Optional.of(alertDialog);
        } else {
            Log.i(TAG, "the activity is finish");
            return Optional.empty();
        }
    }

    private AlertDialog initCameraCheckOkDialog() {
        // Looks up the dialog theme by name at run time; if the lookup returns 0,
        // AlertDialog.Builder falls back to its default theme.
        int style = mContext.getResources().getIdentifier(IDENTIFIER, null, null);
        AlertDialog alertDialog = new AlertDialog.Builder(this, style).setTitle(R.string.dt_mmi_camera_title)
                .setMessage(R.string.dt_mmi_camera_content)
                .setPositiveButton(R.string.dt_mmi_camera_confirm, (dialog, which) -> {
                    // Confirm opens the list dialog, where the user grades the picture.
                    showDialog(LIST_DIALOG);
                })
                .setNegativeButton(R.string.dt_mmi_camera_cancel, (dialog, which) -> {
                    // Cancel counts as a pass without any grading.
                    mResult = RESULT_NORMAL;
                    setState(RESULT_SUCCESS_CODE);
                }).create();
        interceptDialogKeyEvent(alertDialog);
        return alertDialog;
    }

    private Optional<Bitmap> getBitmap() {
        // Scales the captured bitmap down to the screen width while keeping its aspect ratio. For
        // example, a 4000x3000 image on a 1080-pixel-wide screen becomes 1080x810; images no wider
        // than the screen are returned as they are.
        Bitmap bitmap = CameraDetection.getInterface().getBitmapPickure().orElse(null);
        if (!NullUtil.isNull(bitmap)) {
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            int screenWidth = metric.widthPixels;
            if (bitmap.getWidth() <= screenWidth) {
                return Optional.of(bitmap);
            }
            int screenHigh = bitmap.getHeight() * screenWidth / bitmap.getWidth();
            return Optional.of(Bitmap.createScaledBitmap(bitmap, screenWidth, screenHigh, true));
        }
        Log.i(TAG, "getBitmap cameraDetection interface bitmap is null");
        return Optional.empty();
    }

    private void updatePicViewByHandler() {
        // Replaces the live preview with the captured picture, then asks whether an image was
        // seen; the dialog is shown even when there is no bitmap.
        mSurfaceView.setVisibility(View.GONE);
        mPicView.setVisibility(View.VISIBLE);
        Bitmap bitmap = getBitmap().orElse(null);
        if (!NullUtil.isNull(bitmap)) {
            mPicView.setImageBitmap(bitmap);
        }
        showResultDialog();
    }

    private boolean isSurfaceChangeByHandler() {
        Log.i(TAG, "MSG_SURFACE_CHANGE");
        // A camera that is still previewing or capturing means an earlier session was not
        // released, so the test ends in the error state.
        if (mCameraState != PREVIEW_STOPPED) {
            Log.i(TAG, "Camera not release");
            mResult = CAMERA_ID_INTENT_ERROR;
            historyDetect();
            return false;
        }
        // isOpenCamera assigns mCamera from Camera.open; if that fails, OPEN_FAIL is saved to
        // ModuleInfo and the test fails.
        if (!isOpenCamera() || mCamera == null) {
            ModuleInfo.save(new ModuleInfo(null, cameraPrefs, "OPEN_FAIL"));
            mResult = RESULT_AF_FAIL;
            historyDetect();
            return true;
        }
        try {
            // The one-shot callback makes the first preview frame call onPreviewFrame, which sets
            // the state to IDLE and moves the chain on.
            mCamera.setOneShotPreviewCallback(this);
        } catch (RuntimeException exception) {
            Log.i(TAG, "RuntimeException");
        }

        // Parameters and the preview display must be set before MSG_PREVIEW_START starts the
        // preview.
        setCameraParameter();
        mHandler.sendEmptyMessage(MSG_PREVIEW_START);
        return true;
    }

    private void startProViewByHandler() {
        Log.i(TAG, "stop preview before starting preview");
        // IDLE means a preview is already running, so it is stopped first; if stopping throws, the
        // test ends in the error state.
        if (mCamera != null && mCameraState == IDLE) {
            try {
                Log.i(TAG, "stop preview before starting preview");
                mCamera.stopPreview();
            } catch (RuntimeException exception) {
                Log.e(TAG, "stop preview fail!");
                mResult = CAMERA_ID_INTENT_ERROR;
                historyDetect();
                return;
            }
        }
        startPreview();
        // Arms the 5-second watchdog; sendMsgToTakePicture removes it once a frame or an autofocus
        // result arrives.
        mHandler.sendEmptyMessageDelayed(MSG_TEST_BLOCK, 5000);
    }

    private void onBlockByHandler() {
        Log.i(TAG, "CameraTest BLOCK!");
        // The stalled step decides the fault. With no frame yet (PREVIEW_STOPPED) a preview fault
        // is recorded, and with a running preview (IDLE) a capture fault; a stall after the JPEG
        // callback records neither, and all three end as RESULT_AF_FAIL.
        if (mCameraState == PREVIEW_STOPPED) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(cameraPrefs, "818001002", "518001002", PUT_INDEX_ONE);
            ModuleInfo.save(new ModuleInfo(null, cameraPrefs, "PREVIEW_FAIL"));
        }
        if (mCameraState == IDLE) {
            if (isRearCamera()) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(cameraPrefs, "818001010", "518001010", PUT_INDEX_ONE);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(cameraPrefs, "818001009", "518001009", PUT_INDEX_ONE);
            }
            ModuleInfo.save(new ModuleInfo(null, cameraPrefs, "CAPTURE_FAIL"));
        }
        mResult = RESULT_AF_FAIL;
        historyDetect();
    }

    private void onTakePicByHandler() {
        Log.i(TAG, "MSG_TAKEPIC_TEST");
        // A picture needs a running preview or a finished snapshot; in any other state the test
        // goes straight to the watchdog failure.
        if (mCameraState != IDLE && mCameraState != SNAPSHOT_IN_PROGRESS) {
            mHandler.sendEmptyMessage(MSG_TEST_BLOCK);
            return;
        }
        Log.i(TAG, "begin to take picture current number = " + (mCameraId + 1));
        // The watchdog is armed before the null check, so a missing camera or a takePicture
        // exception still ends in MSG_TEST_BLOCK 5 seconds later.
        mHandler.sendEmptyMessageDelayed(MSG_TEST_BLOCK, 5000);
        if (mCamera == null) {
            Log.e(TAG, "mCamera is null");
            return;
        }
        try {
            mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
        } catch (RuntimeException runtimeException) {
            Log.e(TAG, "takePicture RuntimeException");
        }
    }

    /**
     * Returns true when the current camera's status is NOT NORMAL, for
     * example when the jpeg callback delivered no data. Callers treat true as a failure.
     */
    private boolean isCameraStatusAbnormal() {
        return (isFrontCamera() && mFrontCameraStatus != CameraStatus.NORMAL)
                || (isRearCamera() && mRearCameraStatus != CameraStatus.NORMAL);
    }

    private void onTakePicFinishedByHandler() {
        // Missing data fails the test. Otherwise preview is restarted for grading, the rear camera
        // records whether the intercept rule applies, and the suggestion dialog opens; if the
        // preview restart throws, the test ends in the error state.
        if (isCameraStatusAbnormal()) {
            mResult = RESULT_AF_FAIL;
            historyDetect();
        } else if (isStartPreviewAutoFocus()) {
            mIsPreviewing = true;
            if (isRearCamera()) {
                saveRearCameraSesult();
            }
            if (!this.isFinishing()) {
                showDialog(SUGGESTION_DIALOG);
            }
        } else {
            mResult = CAMERA_ID_INTENT_ERROR;
            historyDetect();
        }
    }

    private void saveRearCameraSesult() {
        // Stores "true" or "false" from isNeedIntercept as the extra string under cameraPrefs.
        if (isNeedIntercept()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addExtraStr(cameraPrefs, "true");
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addExtraStr(cameraPrefs, "false");
        }
    }

    @Override
    protected void setState(int state) {
        // Every success, whether from a dialog or from testFinish, first writes the success fault
        // code for this side.
        if (state == RESULT_SUCCESS_CODE) {
            setSuccessResult();
        }
        super.setState(state);
    }

    private void setSuccessResult() {
        // The front camera (id 1) gets one success code and any other id gets the other; both
        // update the test-item result and add advice at index 0.
        if (isFrontCamera()) {
            mFaultCode = "818001100";
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(mFaultCode, 0, true);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(cameraPrefs, "818001100", "518001100", IDLE);
        } else {
            mFaultCode = "818001101";
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(mFaultCode, 0, true);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(cameraPrefs, "818001101", "518001101", IDLE);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        Log.i(TAG, "message received : " + msg.what);
        switch (msg.what) {
            case MSG_SURFACE_CHANGE:
                // Both outcomes end the case; the return value only shows whether the chain went
                // on to MSG_PREVIEW_START.
                if (!isSurfaceChangeByHandler()) {
                    break;
                }
                break;

            case MSG_PREVIEW_START:
                startProViewByHandler();
                break;

            case MSG_UPDATE_PIC_VIEW:
                updatePicViewByHandler();
                break;
            case MSG_TEST_BLOCK:
                // After doForceFailed the watchdog is ignored, so the failure is not recorded
                // twice.
                if (isDoForceFailed) {
                    break;
                }
                onBlockByHandler();
                break;

            case MSG_TAKE_PIC_TEST:
                onTakePicByHandler();
                break;

            case MSG_TAKE_PIC_FINISH:
                onTakePicFinishedByHandler();
                break;

            default:
                Log.i(TAG, "nothing be cased");
                break;
        }
        // Returning false also lets Handler.handleMessage run, but mHandler is a plain Handler
        // whose own handleMessage does nothing.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "Enter into onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "Enter into onPause");
        // Leaving the screen ends the check: the background thread is interrupted, the camera is
        // released and the caller receives RESULT_PAUSE_CODE.
        CameraDetection.getInterface().doStopCamera();
        if (mThread != null && mThread.isAlive()) {
            // The interrupt wakes openCameraAndTakePicture from its sleep, so it exits without
            // taking or showing a picture.
            mThread.interrupt();
            mThread = null;
        }
        closeCamera();
        setResult(RESULT_PAUSE_CODE);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed when mDetectFlag is 2; other flags keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mDetectFlag == 2) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Automatic mode waits 500 ms before opening the camera and drops any request still
        // pending. Interactive mode starts the thread built in onDetectReady, which must already
        // have run or mThread is null.
        if (isTestFromDdt()) {
            mHandler.removeMessages(MSG_SURFACE_CHANGE);
            mHandler.sendEmptyMessageDelayed(MSG_SURFACE_CHANGE, 500);
        } else {
            mThread.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "SurfaceDestroyed");
        // When the surface goes away, the CameraDetection camera is stopped in both modes.
        CameraDetection.getInterface().doStopCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending watchdog, picture and history message so that none runs against a
        // destroyed activity; the camera itself is released in onPause.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mCameraCheckHandler != null) {
            mCameraCheckHandler.removeCallbacksAndMessages(null);
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On a foldable device the surface is resized for the new display mode and the holder is
        // handed back to the camera owner of the current mode: CameraDetection in interactive
        // mode, mCamera in automatic mode.
        if (HwFoldScreenManagerEx.isFoldable() && mSurfaceView != null) {
            setSurfaceViewLayout();
            mHolder = mSurfaceView.getHolder();
            if (!isTestFromDdt()) {
                CameraDetection.getInterface().updateHolder(mHolder);
            } else {
                if (mCamera == null) {
                    Log.e(TAG, "mCamera is null");
                    return;
                }
                try {
                    mCamera.setPreviewDisplay(mHolder);
                } catch (IOException ignored) {
                    Log.e(TAG, "ERROR CODE : CAMERA_SET_PREVIEW_DISPLAY_HOLDER_EXCEPTION");
                    // An IOException while re-attaching the holder releases the camera through
                    // closeCamera.
                    closeCamera();
                }
            }
        }
    }

    @Override
    protected void onDetectReady() {
        // Only interactive mode needs this thread; surfaceCreated starts it later.
        if (isTestFromDdt()) {
            return;
        }
        // Opens the camera and takes a picture on a separate thread
        mThread = new HandlerThread(OPEN_CAMERA_THREAD_NAME) {
            @Override
            public void run() {
                openCameraAndTakePicture();
            }
        };
    }

    private void openCameraAndTakePicture() {
        // Timeline on the background thread: open the camera, wait 500 ms, show the countdown on
        // the UI thread, wait 3000 ms, take the picture only if preview started, then post
        // MSG_UPDATE_PIC_VIEW to show it 2000 ms later.
        CameraDetection.getInterface().doOpenCamera(this, mCameraId);
        try {
            Thread.sleep(THREAD_SLEEP_FIVE_HUNDRED);
            runOnUiThread(() -> {
                showTakePicCountDown();
            });
            Thread.sleep(THREAD_SLEEP_THREE_THOUSAND);
            if (mIsCameraOpened) {
                CameraDetection.getInterface().doTakePicture(getApplicationContext());
            }
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PIC_VIEW, 2000);
        } catch (InterruptedException ignored) {
            Log.e(TAG, "Thread interrupted ");
        }
    }

    @Override
    protected void onDetectSucc() {
        // Both exits free the CameraDetection bitmap before finishing; the fail exit also returns
        // mFaultCode as the faultCode extra.
        setResult(RESULT_SUCCESS_CODE);
        CameraDetection.getInterface().releaseBitmap();
        finish();
    }

    @Override
    protected void onDetectFail() {
        Intent intent = new Intent();
        intent.putExtra("faultCode", mFaultCode);
        setResult(RESULT_FAIL_CODE, intent);
        CameraDetection.getInterface().releaseBitmap();
        finish();
    }

    @Override
    protected void saveDdtResultSaver() {
        Log.i(TAG, "saveDDTResultSaver");
        // Calibration faults are added first because they can turn mResult into RESULT_AF_FAIL
        // before it is stored.
        addCalibrationFault();
        DetectResultSaver detectResultSaver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
        // Both camera branches store mResult under cameraPrefs; an id other than 0 or 1 stores
        // nothing.
        if (isFrontCamera()) {
            detectResultSaver.updateResultOfTestItem(cameraPrefs, mResult);
        } else if (isRearCamera()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(cameraPrefs, mResult);
        } else {
            Log.e(TAG, "save Result on error camera id:" + mCameraId);
        }
    }

    private void addCalibrationFault() {
        DetectResultSaver detectResultSaver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
        CalibrationResultSaver calibrationResultSaver = CalibrationResultSaver.getInstance();
        // Reads the calibration fault stored for this side. An empty value, or one equal to the
        // section name "cal_camera_tof", is not a fault; any other value fails the check and is
        // added with its stored advice.
        String frontFaultCode = calibrationResultSaver.getExtra("cal_camera_tof", "font_tof_result_fault");
        if (isFrontCamera() && !TextUtils.isEmpty(frontFaultCode)
                && !TextUtils.equals(frontFaultCode, "cal_camera_tof")) {
            mResult = RESULT_AF_FAIL;
            detectResultSaver.addFaultAdvice(cameraPrefs, frontFaultCode,
                    calibrationResultSaver.getExtra("cal_camera_tof", "font_tof_result_advice"),
                    PUT_INDEX_ONE);
        }

        String rearFaultCode = calibrationResultSaver.getExtra("cal_camera_tof", "rear_tof_result_fault");
        if (isRearCamera() && !TextUtils.isEmpty(rearFaultCode)
                && !TextUtils.equals(rearFaultCode, "cal_camera_tof")) {
            mResult = RESULT_AF_FAIL;
            detectResultSaver.addFaultAdvice(cameraPrefs, rearFaultCode,
                    calibrationResultSaver.getExtra("cal_camera_tof", "rear_tof_result_advice"),
                    PUT_INDEX_ONE);
        }
    }

    @Override
    protected void initView() {
        if (isTestFromDdt()) {
            // Automatic mode only accepts ids 0 and 1; any other id ends in the -1 error state at
            // once.
            if (mCameraId != CAMERA_TYPE_REAR && mCameraId != CAMERA_TYPE_FRONT) {
                setState(-1);
                return;
            }
            // A missing feature or unreadable camera info ends the test through historyDetect
            // before any layout is set.
            if (isCameraInfoAbnormal()) {
                historyDetect();
                return;
            }
            setContentView(R.layout.dt_camera_takepicture);
            initDdtView();
        } else {
            setContentView(R.layout.dt_camera_check);
            initSelfDefetctView();
        }
    }

    private boolean isCameraInfoAbnormal() {
        // Checks run in order: the package manager exists, the system feature for this side
        // exists, and the id has camera info. The first two failures give the error result; the
        // last records a not-exists fault.
        String feature = isFrontCamera() ? "android.hardware.camera.front" : "android.hardware.camera";
        if (this.getPackageManager() == null) {
            mResult = CAMERA_ID_INTENT_ERROR;
            return true;
        }
        if (!this.getPackageManager().hasSystemFeature(feature)) {
            mResult = CAMERA_ID_INTENT_ERROR;
            return true;
        }
        if (!isCameraFacingCheckOk()) {
            saveNotExistResult();
            return true;
        }
        return false;
    }

    private void saveNotExistResult() {
        // Records the camera as absent: a fail result, the not-exists fault advice and a
        // NOT_EXISTS ModuleInfo entry.
        mResult = RESULT_AF_FAIL;
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(cameraPrefs, "818001001", "518001001", PUT_INDEX_ONE);
        ModuleInfo.save(new ModuleInfo(null, cameraPrefs, "NOT_EXISTS"));
    }

    private void initSelfDefetctView() {
        // Interactive layout: the surface, picture view and title are looked up and the surface
        // callback is registered, so surfaceCreated can start the background thread.
        mSurfaceView = (SurfaceView) findViewById(R.id.mCamera_Surface);
        if (mSurfaceView == null) {
            Log.e(TAG, "ERROR CODE : CAMERA_SURFACEVIEW_NULL");
            return;
        }
        mPicView = (ImageView) findViewById(R.id.mPic);
        setSurfaceViewLayout();
        mCameraTextView = (TextView) findViewById(R.id.camera_name);
        if (isFrontCamera()) {
            mCameraTextView.setText(getString(R.string.dt_mmi_image_front_main));
        } else if (isRearCamera()) {
            mCameraTextView.setText(getString(R.string.dt_mmi_image_rear_main));
        } else {
            Log.e(TAG, "mCameraTextView is not set text");
        }
        mHolder = mSurfaceView.getHolder();
        if (mHolder != null) {
            mHolder.addCallback(this);
            // SURFACE_TYPE_PUSH_BUFFERS matters only on old platform levels; newer ones ignore it.
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        } else {
            Log.e(TAG, "ERROR CODE : CAMERA_SURFACEHOLDER_NULL");
        }
    }

    private void setSurfaceViewLayout() {
        if (mSurfaceView == null) {
            Log.e(TAG, "surfaceView is null");
            return;
        }
        ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
        DisplayMetrics metric = mContext.getResources().getDisplayMetrics();
        // Foldables use a fixed 3:4 shape. Display mode 1 fills the height, so a 2480-pixel height
        // gives width 1860; any other mode fills the width, so 1080 wide gives height 1440.
        if (HwFoldScreenManagerEx.isFoldable()) {
            if (HwFoldScreenManagerEx.getDisplayMode() == 1) {
                layoutParams.height = metric.heightPixels;
                layoutParams.width = metric.heightPixels * THREE / FOUR;
            } else {
                layoutParams.width = metric.widthPixels;
                layoutParams.height = metric.widthPixels * FOUR / THREE;
            }
        } else if (mCamera == null || mCamera.getParameters() == null || mCamera.getParameters().getPreviewSize() == null) {
            layoutParams.width = metric.widthPixels;
            layoutParams.height = metric.heightPixels;
        } else {
            // rate is preview width divided by preview height. A 1920x1080 preview on a 1080-wide
            // screen gives width 1080 and height 1920, while a 1280x720 preview on a 1440-wide
            // screen is laid out at 720x1280, which is the preview size rotated.
            float rate = (float) mCamera.getParameters().getPreviewSize().width / (float) mCamera.getParameters()
                    .getPreviewSize().height;
            if (mCamera.getParameters().getPreviewSize().width >= metric.widthPixels) {
                layoutParams.width = metric.widthPixels;
                layoutParams.height = (int) ((float) metric.widthPixels * rate);
            } else {
                layoutParams.width = mCamera.getParameters().getPreviewSize().height;
                layoutParams.height = mCamera.getParameters().getPreviewSize().width;
            }
        }
        Log.i(TAG, "the width is " + layoutParams.width + "; the height is " + layoutParams.height);
        mSurfaceView.setLayoutParams(layoutParams);
    }

    private boolean isRearCamera() {
        return mCameraId == CAMERA_TYPE_REAR;
    }

    private boolean isFrontCamera() {
        return mCameraId == CAMERA_TYPE_FRONT;
    }

    private boolean isCameraFacingCheckOk() {
        Log.i(TAG, "enter into checkCameraFacing ");
        try {
            // getCameraInfo throws for an id that has no camera, which is what makes this return
            // false; the facing value is only logged.
            Camera.getCameraInfo(mCameraId, mCameraInfo);
            if (mCameraInfo != null) {
                Log.i(TAG, "mCameraid: " + mCameraId + ",mCameraInfo.facing: " + mCameraInfo.facing);
                return true;
            }
            return false;
        } catch (RuntimeException runtimeException) {
            Log.e(TAG, "invalid camera id: " + mCameraId);
            return false;
        }
    }

    private void setPreviewDisplay(SurfaceHolder holder) {
        try {
            // A null camera is skipped; an IOException releases the camera through closeCamera.
            if (mCamera != null) {
                mCamera.setPreviewDisplay(holder);
            }
        } catch (IOException ignored) {
            Log.e(TAG, "ERROR CODE : CAMERA_SET_PREVIEW_DISPLAY_HOLDER_EXCEPTION, IOException");
            closeCamera();
        }
    }

    private boolean isOpenCamera() {
        Log.i(TAG, "be about to open Camera " + mCameraId);
        try {
            // Replaces mCamera with the result of Camera.open; the RuntimeException that
            // Camera.open throws when it cannot connect gives false.
            mCamera = Camera.open(mCameraId);
            return mCamera != null;
        } catch (RuntimeException runtimeException) {
            Log.i(TAG, "isOpenCamera fail");
            return false;
        }
    }

    private void closeCamera() {
        Log.i(TAG, "be about to close camera,mCameraState" + mCameraState);
        if (mCamera != null) {
            Log.i(TAG, "stopPreview camera");
            try {
                // Preview is stopped before release; if either call throws, mCamera and
                // mCameraState keep their old values.
                mCamera.stopPreview();
                Log.i(TAG, "release camera");
                mCamera.release();
                mCamera = null;
                mCameraState = PREVIEW_STOPPED;
                mIsPreviewing = false;
            } catch (RuntimeException exception) {
                Log.i(TAG, "closeCamera");
            }
        }
    }

    private void historyDetect() {
        getCameraEvent();
    }

    private void testFinish(int result) {
        // Maps mResult to a state: -1 stays the error state, 0 becomes RESULT_SUCCESS_CODE, and
        // any other value, such as 1 or -3, becomes RESULT_FAIL_CODE.
        if (result == CAMERA_ID_INTENT_ERROR) {
            setState(CAMERA_ID_INTENT_ERROR);
            return;
        }
        setState(result == RESULT_NORMAL ? RESULT_SUCCESS_CODE : RESULT_FAIL_CODE);
    }

    private void initDdtView() {
        // Each missing piece ends the test in the error state through historyDetect; a missing
        // picture view is only logged.
        if (mContext == null) {
            Log.e(TAG, "ERROR CODE : CAMERA_CONTEXT_NULL");
            mResult = CAMERA_ID_INTENT_ERROR;
            historyDetect();
            return;
        }
        if (mHandler == null) {
            Log.e(TAG, "ERROR CODE : CAMERA_HANDLER_NULL");
            mResult = CAMERA_ID_INTENT_ERROR;
            historyDetect();
            return;
        }
        // In automatic mode mPicView is the focus-indicator view, not a picture display.
        mPicView = (ImageView) findViewById(R.id.focus_indicator);
        if (mPicView == null) {
            Log.e(TAG, "ERROR CODE : CAMERA_IMAGEVIEW_NULL");
        } else {
            mPicView.setBackgroundDrawable(getResources().getDrawable(R.drawable.view_finder_lock_landscape_green));
        }
        mCameraTextView = (TextView) findViewById(R.id.camera_name);
        if (isFrontCamera()) {
            mCameraTextView.setText(getString(R.string.dt_mmi_image_front_main));
        } else if (isRearCamera()) {
            mCameraTextView.setText(getString(R.string.dt_mmi_image_rear_main));
        }

        mSurfaceView = (SurfaceView) findViewById(R.id.surface);
        if (mSurfaceView == null) {
            Log.e(TAG, "ERROR CODE : CAMERA_SURFACEVIEW_NULL");
            mResult = CAMERA_ID_INTENT_ERROR;
            historyDetect();
            return;
        }
        setSurfaceViewLayout();
        mHolder = mSurfaceView.getHolder();
        if (mHolder != null) {
            // Registering the callback is what later triggers surfaceCreated and the whole
            // automatic chain.
            mHolder.addCallback(this);
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        } else {
            Log.e(TAG, "ERROR CODE : CAMERA_SURFACEHOLDER_NULL");
            mResult = CAMERA_ID_INTENT_ERROR;
            historyDetect();
        }
    }

    @Override
    protected void onDetectDoing() {

    }

    @Override
    protected void startDetect() {
    }

    @Override
    protected void stopDetect() {
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Consumes the tap either way; focus starts only when the camera lists FOCUS_MODE_AUTO.
        Log.i(TAG, "onSingleTapUp");
        if (supportCameraAutoFocus()) {
            startAutoFocus();
        } else {
            Log.i(TAG, "the camera donot support FOCUS_MODE_AUTO");
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    private boolean supportCameraAutoFocus() {
        Log.i(TAG, "supportCameraAutoFocus");
        // Any failure to read the parameters counts as no autofocus. That sends onPreviewFrame
        // straight to the picture and gives the list dialog its shorter set of choices.
        if (mCamera == null) {
            Log.e(TAG, "supportCameraAutoFocus,mCamera is null");
            return false;
        }
        Camera.Parameters autoFocusParam;
        // get param
        try {
            autoFocusParam = mCamera.getParameters();
        } catch (RuntimeException runtimeException) {
            Log.e(TAG, "can not get param");
            return false;
        }
        if (autoFocusParam == null) {
            Log.e(TAG, "supportCameraAutoFocus,parameters is null");
            return false;
        }
        // supported focus modes
        List<String> focusModes = autoFocusParam.getSupportedFocusModes();
        return focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    private void startAutoFocus() {
        Log.i(TAG, "startAutoFocus");
        // Skips while a focus request is pending or before preview is running.
        if (mIsFocusing || !mIsPreviewing) {
            Log.i(TAG, "mIsFocusing:" + mIsFocusing + ", mIsPreviewing:");
            return;
        }
        if (mCamera == null) {
            Log.e(TAG, "startAutoFocus function: camera is null");
            return;
        }
        // FOCUS_MODE_AUTO
        setAutoFocus();
        // The flag is set before the call, so a second tap during focusing is ignored.
        mIsFocusing = true;
        try {

            mCamera.autoFocus(mAutoFocusCallback);
            Log.i(TAG, "call camera autoFocus function");
        } catch (RuntimeException exception) {
            Log.e(TAG, "autoFocus failed");
        }
    }

    private void setAutoFocus() {
        Log.i(TAG, "setAutoFocus");
        if (mCamera == null) {
            Log.e(TAG, "setAutoFocus function: camera is null");
            return;
        }

        try {
            Camera.Parameters mParameters = mCamera.getParameters();
            if (mParameters == null) {
                Log.e(TAG, "mParameters = null");
                return;
            }
            // CameraHelper.setFocusModelIfSupport receives the auto mode and the parameters are
            // written back; only IllegalStateException is caught here.
            CameraHelper.setFocusModelIfSupport(mCamera, mParameters, Camera.Parameters.FOCUS_MODE_AUTO);
            mCamera.setParameters(mParameters);
        } catch (IllegalStateException exception) {
            Log.e(TAG, "setAutoFocus function:set camera parameters is error");
        }
    }

    @Override
    public void onAutoFocus(boolean isSuccess, Camera camera) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Log.i(TAG, "enter into onPreviewFrame");
        // Runs once for each one-shot registration. The first frame proves that preview works, so
        // the state moves to IDLE; without autofocus the picture is scheduled here, otherwise
        // autoFocusIfSupport schedules it.
        mCameraState = IDLE;
        mIsPreviewing = true;
        if (!supportCameraAutoFocus()) {
            sendMsgToTakePicture();
        }
    }

    private void setCameraParameter() {
        if (mCamera == null) {
            Log.e(TAG, "CAMERA_CAMERA_NULL");
            return;
        }
        try {
            cameraParameters = mCamera.getParameters();
        } catch (RuntimeException exception) {
            Log.e(TAG, "can not get param");
            return;
        }
        if (cameraParameters != null) {
            // Orientation is set for both sides. Only the rear camera also gets a middle picture
            // size and flash off, and foldables force a 1440x1080 preview.
            setCameraDisplayOrientation(this, mCameraInfo, mCamera);
            if (isFrontCamera()) {
                Log.i(TAG, "set parameter of front camera");
            } else if (isRearCamera()) {
                Log.i(TAG, "set parameter of rear camera");
                setMidPictureSize(cameraParameters);
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            } else {
                Log.e(TAG, "ERROR CODE : CAMERA_ID_ERROR");
            }
            if (HwFoldScreenManagerEx.isFoldable()) {
                cameraParameters.setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT);
            }
            try {
                mCamera.setParameters(cameraParameters);
            } catch (RuntimeException runtimeException) {
                Log.e(TAG, "CAMERA_SET_PARAMETERS_EXCEPTION, RuntimeException");
            }
        } else {
            Log.e(TAG, "ERROR CODE : CAMERA_PARAMETERS_NULL");
        }
        // Reached when the parameters were set or came back null, but not when getParameters
        // threw.
        setPreviewDisplay(mHolder);
    }

    private void setMidPictureSize(Camera.Parameters cameraParameters) {
        List<Camera.Size> supportedSizes = cameraParameters.getSupportedPictureSizes();
        if (supportedSizes == null) {
            Log.i(TAG, "supportPicSize is null");
            return;
        }
        // Sorts the sizes by height with the largest first, then takes the middle entry; five
        // sizes give index 2, and four sizes also give index 2.
        Collections.sort(supportedSizes, (oldSize, currentSize) -> currentSize.height - oldSize.height);
        Camera.Size size = supportedSizes.get(supportedSizes.size() / 2);
        if (NullUtil.isNull(size)) {
            return;
        }
        Log.i(TAG, "pic width = " + size.width + ", pic height = " + size.height);
        cameraParameters.setPictureSize(size.width, size.height);
    }

    private void setCameraDisplayOrientation(Activity activity, Camera.CameraInfo cameraInfoTemp, Camera camera) {
        int degrees = getDisplayRotation(activity);
        int result;
        // Front: (360 - (orientation + degrees) % 360) % 360, so orientation 270 at rotation 0
        // gives 90. Rear: (orientation - degrees + 360) % 360, so orientation 90 at rotation 90
        // gives 0.
        if (isFrontCamera()) {
            result = (ROTATE_RATE - (cameraInfoTemp.orientation + degrees) % ROTATE_RATE) % ROTATE_RATE;
        } else {
            result = (cameraInfoTemp.orientation - degrees + ROTATE_RATE) % ROTATE_RATE;
        }
        Log.i(TAG, "setDisplayOrientation = " + result);
        camera.setDisplayOrientation(result);
    }

    private int getDisplayRotation(Activity activity) {
        Log.i(TAG, "get display rotation");
        int degrees = ROTATE_RATE_ZERO;
        // Returns 0 degrees when any step on the way to the display is null, and for a rotation
        // constant it does not know.
        if (activity == null) {
            Log.e(TAG, "ERROR CODE : CAMERA_ACTIVITY_NULL");
            return degrees;
        }
        if (activity.getWindowManager() == null) {
            Log.e(TAG, "ERROR CODE : CAMERA_WINDOWMANAGER_NULL");
            return degrees;
        }
        if (activity.getWindowManager().getDefaultDisplay() == null) {
            Log.e(TAG, "ERROR CODE : CAMERA_DISPLAY_NULL");
            return degrees;
        }

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = ROTATE_RATE_ZERO;
                break;
            case Surface.ROTATION_90:
                degrees = ROTATE_RATE_NINETY;
                break;
            case Surface.ROTATION_180:
                degrees = ROTATE_RATE_ONE_HUNDRED_EIGHTY;
                break;
            case Surface.ROTATION_270:
                degrees = ROTATE_RATE_TWO_HUNDRED_SEVENTY;
                break;
            default:
                Log.i(TAG, "nothing is cased !");
                break;
        }
        return degrees;
    }

    private void startPreview() {
        Log.i(TAG, "startPreview");
        if (mCamera == null) {
            Log.e(TAG, "CAMERA_STARTPREVIEW_EITHER_CAMERA_NULL");
            return;
        }
        try {
            // Stopping and starting preview run on a pool thread. A full pool is only logged,
            // which leaves the watchdog that the caller arms to fail the test.
            ThreadPoolManager.getInstance().execute(() -> {
                try {
                    // A preview left running is stopped first; if that throws, the camera is
                    // released and preview is not started.
                    if (mCameraState != PREVIEW_STOPPED) {
                        mCamera.stopPreview();
                        mCameraState = PREVIEW_STOPPED;
                    }
                } catch (RuntimeException e) {
                    Log.e(TAG, "ERROR CODE : CAMERA_STOP_PREVIEW_THREAD_EXCEPTION");
                    // camera service out exception
                    closeCamera();
                    return;
                }
                try {
                    Log.i(TAG, "call camera startPreview function. mCameraId : " + mCameraId);
                    mCamera.startPreview();
                    Log.i(TAG, "startPreview ok! cameraId:" + mCameraId);
                    // Autofocus follows only a successful start.
                    autoFocusIfSupport();
                } catch (RuntimeException e) {
                    Log.e(TAG, "ERROR CODE : CAMERA_START_PREVIEW_THREAD_EXCEPTION");
                    // camera service out exception
                    closeCamera();
                }
            });
        } catch (RejectedExecutionException e) {
            Log.e(TAG, "Thread pool is full");
            e.printStackTrace();
        }
    }

    private void autoFocusIfSupport() {
        // support the function of getSupportedFocusModes FOCUS_MODE_AUTO
        if (supportCameraAutoFocus()) {
            // The callback ignores isSuccess, so a failed focus still leads to a picture; without
            // autofocus support, onPreviewFrame schedules the picture instead.
            mCamera.autoFocus((isSuccess, camera) -> {
                Log.i(TAG, "call camera autoFocus. mCameraId : " + mCameraId);
                sendMsgToTakePicture();
            });
        }
    }

    private void sendMsgToTakePicture() {
        // Removes the preview watchdog and waits 1000 ms before the picture; onTakePicByHandler
        // then arms a new watchdog.
        mHandler.removeMessages(MSG_TEST_BLOCK);
        mHandler.sendEmptyMessageDelayed(MSG_TAKE_PIC_TEST, 1000);
    }

    /*
     * Checks the picture data delivered by the jpeg callback.
     */
    public boolean savePicture(String pictureName, byte[] data) {
        // Only a null buffer counts as a failed capture; pictureName is used for logging.
        Log.i(TAG, "picture's name : " + pictureName);
        if (data == null) {
            Log.e(TAG, "jpegCallback data is null");
            return false;
        }
        return true;
    }

    private boolean isStartPreviewAutoFocus() {
        // The rear camera switches to continuous-picture focus for the grading preview; a
        // parameter failure is logged and preview still starts. Only a startPreview exception
        // makes this return false.
        if (isRearCamera()) {
            try {
                cameraParameters = mCamera.getParameters();
                CameraHelper.setFocusModelIfSupport(mCamera, cameraParameters,
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(cameraParameters);
            } catch (RuntimeException e) {
                Log.e(TAG, "CAMERA_SET_PARAMETERS_EXCEPTION, RuntimeException");
            }
        }
        try {
            mCamera.startPreview();
        } catch (RuntimeException exception) {
            Log.e(TAG, "isStartPreviewAutoFocus exception");
            return false;
        }
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The showDialog ids are LIST_DIALOG to grade the picture, COMMON_DIALOG for the
        // interactive yes/no and SUGGESTION_DIALOG to ask whether to grade. Activity builds each
        // id only once and reuses it.
        switch (id) {
            case LIST_DIALOG:
                return initCameraDialog();
            case COMMON_DIALOG:
                return initResultDialog().orElse(null);
            case SUGGESTION_DIALOG:
                return initCameraCheckOkDialog();
            default:
                return null;
        }
    }

    private void setResultMap(boolean isFocusModeSupported) {
        // Position 0 is always normal. With autofocus the four failure positions map one to one;
        // without it the AF choice is absent, so position 1 means AWB, 2 OIS and 3 image failure.
        mResultMap.put(RESULT_NORMAL, RESULT_NORMAL);
        if (isFocusModeSupported) {
            mResultMap.put(PUT_INDEX_ONE, RESULT_AF_FAIL);
            mResultMap.put(PUT_INDEX_TWO, RESULT_AWB_FAIL);
            mResultMap.put(PUT_INDEX_THREE, RESULT_OIS_FAIL);
            mResultMap.put(PUT_INDEX_FOUR, RESULT_IMG_FAIL);
        } else {
            mResultMap.put(PUT_INDEX_ONE, RESULT_AWB_FAIL);
            mResultMap.put(PUT_INDEX_TWO, RESULT_OIS_FAIL);
            mResultMap.put(PUT_INDEX_THREE, RESULT_IMG_FAIL);
        }
    }

    // Initializes the LIST_DIALOG.
    private AlertDialog initCameraDialog() {
        // The item array has to match the map that setResultMap builds: the autofocus array with
        // five choices or the other with four.
        int itemId;
        if (supportCameraAutoFocus()) {
            setResultMap(true);
            itemId = R.array.dt_mmi_camera_hasAutoFocus;
        } else {
            setResultMap(false);
            itemId = R.array.dt_mmi_camera_noAutoFocus;
        }

        int resId = mContext.getResources().getIdentifier(IDENTIFIER, null, null);
        AlertDialog autoDialog = new AlertDialog.Builder(this, resId).setTitle(R.string.dt_mmi_camera_check)
                .setSingleChoiceItems(itemId, RESULT_NORMAL, (dialog, which) -> {
                    // Item 0 is preselected; a position missing from the map reads as 0, which is
                    // RESULT_NORMAL.
                    mCurrentChooseResult = mResultMap.get(which);
                })
                .setPositiveButton(R.string.dt_mmi_alert_dialog_confirm, (dialog, which) -> {
                    setChooseResult();
                })
                .create();
        interceptDialogKeyEvent(autoDialog);
        return autoDialog;
    }

    private void setChooseResult() {
        String info = "";
        Log.i(TAG, "current result tag is " + mCurrentChooseResult);
        // Each failure choice adds its own fault code and ModuleInfo tag, but all of them store
        // RESULT_AF_FAIL, so testFinish sees a single failure value.
        if (mCurrentChooseResult == RESULT_NORMAL) {
            setSuccessResult();
            mResult = RESULT_NORMAL;
        } else if (mCurrentChooseResult == RESULT_AF_FAIL) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(cameraPrefs, "818002004", "518002004", PUT_INDEX_ONE);
            mResult = RESULT_AF_FAIL;
            info = "AF_FAIL";
        } else if (mCurrentChooseResult == RESULT_AWB_FAIL) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(cameraPrefs, "818002003", "518002003", PUT_INDEX_ONE);
            mResult = RESULT_AF_FAIL;
            info = "AWB_FAIL";
        } else if (mCurrentChooseResult == RESULT_OIS_FAIL) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(cameraPrefs, "818002002", "518002002", PUT_INDEX_ONE);
            mResult = RESULT_AF_FAIL;
            info = "OIS_FAIL";
        } else if (mCurrentChooseResult == RESULT_IMG_FAIL) {
            // Image failure uses the same no-image codes for each side as the interactive dialog.
            if (isFrontCamera()) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(cameraPrefs, "818001009", "518001009", PUT_INDEX_ONE);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(cameraPrefs, "818001010", "518001010", PUT_INDEX_ONE);
            }
            mResult = RESULT_AF_FAIL;
            info = "IMG_FAIL";
        } else {
            Log.e(TAG, "not information be saved");
            mResult = RESULT_NORMAL;
        }
        if (!info.isEmpty()) {
            ModuleInfo.save(new ModuleInfo(null, cameraPrefs, info));
        }
        // Ends through the history check, which can still add a fault.
        historyDetect();
    }

    private void getCameraEvent() {
        // In a final test the history query is skipped and the test ends at once.
        if (DetectHelper.isFinalTest()) {
            testFinish(mResult);
            return;
        }
        mIsEventFallbackDone = false;
        // Arms the 5-second fallback before the query starts; whichever of the two messages is
        // handled first finishes the test.
        mCameraCheckHandler.sendEmptyMessageDelayed(MSG_TEST_FINISH, 5000);
        CameraEventInfo cameraEventInfo = new CameraEventInfo();
        Runnable runnable = () -> {
            // Runs on a pool thread and fills cameraEventInfo, then removes the fallback and posts
            // the filled object back to the main thread.
            HistoryProvide.setCameraInfo(mContext, 7, cameraEventInfo);
            if (mCameraCheckHandler != null) {
                if (mCameraCheckHandler.hasMessages(MSG_TEST_FINISH)) {
                    mCameraCheckHandler.removeMessages(MSG_TEST_FINISH);
                }
                mCameraCheckHandler.sendMessage(
                        mCameraCheckHandler.obtainMessage(MSG_GET_HISTORY_RESULT, cameraEventInfo));
            }
        };
        DetectTaskExecutor.THREAD_POOL_EXECUTOR.execute(runnable);
    }

    private void getCameraEventResult(CameraEventInfo info) {
        if (info == null) {
            return;
        }
        List<String> extraInfo = new ArrayList<>(CAMERA_EVENT_MAX);
        // The ANR count plus the dump count, when at or above CAMERA_EVENT_MAX, adds a fault with
        // that total. For example, 3 ANRs and 2 dumps give 5, so "5" is recorded; a total of 4 is
        // only logged.
        int photoExeptionTotal = info.getErrAnrCount() + info.getErrDumpCount();
        if (photoExeptionTotal >= CAMERA_EVENT_MAX) {
            extraInfo.add(String.valueOf(photoExeptionTotal));
            saveCameraEventResult(cameraPrefs, extraInfo);
        } else {
            Log.i(TAG, "cameraErrEvent count is less than 5");
        }
    }

    private void saveCameraEventResult(String prefsName, List<String> extraInfo) {
        // A run that would otherwise pass becomes -3, which testFinish treats as a failure; an
        // existing failure or -1 keeps its value.
        if (mResult == RESULT_NORMAL) {
            mResult = -3;
        }
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(prefsName, "818001004", "518001004", PUT_INDEX_TWO);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultDescExtra(prefsName, "818001004", extraInfo, PUT_INDEX_TWO);
    }

    private boolean isNeedIntercept() {
        // True only when all three conditions hold: the product name contains one of
        // supportedProducts, the factory date sorts before INTERCEPT_DATE, and the sensor file
        // text contains INTERCEPT_VENTOR_GUANGBAO.
        String deviceName = Utils.getProductNameToLower();
        if (NullUtil.isNull(deviceName) || !isDeviceSupported(deviceName)) {
            return false;
        }
        String factoryDateTime = getFactoryDate();
        // The comparison is character by character on the four-character date, so "1610" sorts
        // before INTERCEPT_DATE and "1801" does not.
        if (NullUtil.isNull(factoryDateTime) || factoryDateTime.compareTo(INTERCEPT_DATE) >= 0) {
            return false;
        }
        String sensor = Utils.readFileByChars("/data/camera/hisi_sensor0");
        return !NullUtil.isNull(sensor) && sensor.contains(INTERCEPT_VENTOR_GUANGBAO);
    }

    private boolean isDeviceSupported(String deviceName) {
        for (String name : supportedProducts) {
            // Substring match on both values lowered in the default locale, so any product name
            // that contains a listed fragment matches.
            if (deviceName.toLowerCase(Locale.getDefault()).contains(name.toLowerCase(Locale.getDefault()))) {
                return true;
            }
        }
        return false;
    }

    private String getFactoryDate() {
        String productSN = CommonUtils.getPropSn();
        // Needs a serial of at least 16 characters; the characters at index 5 to 7 give a
        // two-character year and a one-character month code.
        if (NullUtil.isNull(productSN) || productSN.length() < 16) {
            return EMPTY_STRING;
        }
        try {
            String date = productSN.substring(SUBSTRING_INDEX_FIVE, SUBSTRING_INDEX_EIGHT);
            String year = date.substring(0, SUBSTRING_INDEX_TWO);
            String month = date.substring(SUBSTRING_INDEX_TWO);
            String forDate;
            Log.i(TAG, "date: " + date + ", year:" + year + ", month: " + month);
            // Month code A, B or C becomes "10", "11" or "12", and a digit from 1 to 9 gets a
            // leading zero. So "19A" gives "1910" and "187" gives "1807"; any other code gives an
            // empty string.
            if (FACTORY_DATE_MONTH_A.equalsIgnoreCase(month)) {
                forDate = FACTORY_DATE_MONTH_OCT;
            } else if (FACTORY_DATE_MONTH_B.equalsIgnoreCase(month)) {
                forDate = FACTORY_DATE_MONTH_DEC;
            } else if (FACTORY_DATE_MONTH_C.equalsIgnoreCase(month)) {
                forDate = FACTORY_DATE_MONTH_NOV;
            } else if (FACTORY_DATE_MONTH_NUM.contains(month)) {
                forDate = FACTORY_DATE_MONTH_PRE + month;
            } else {
                return "";
            }
            date = year + forDate;
            Log.i(TAG, "date: " + date);
            return date;
        } catch (IndexOutOfBoundsException indexError) {
            Log.e(TAG, "productSN substring error");
            return "";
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
    protected void doForceFailed() {

        // stop handler
        if (mHandler != null) {
            // Cancels the pending steps of the automatic chain, then records and reports a
            // failure; isDoForceFailed covers a watchdog posted after this point.
            mHandler.removeMessages(MSG_SURFACE_CHANGE);
            mHandler.removeMessages(MSG_PREVIEW_START);
            mHandler.removeMessages(MSG_TEST_BLOCK);
        }
        mResult = RESULT_AF_FAIL;
        isDoForceFailed = true;
        saveDdtResultSaver();
        onDetectFail();
    }
}
