/*
 * Runs a guided calibration of the front and/or back time-of-flight (TOF) depth sensor and records
 * a pass or fail for each side. A button tap opens a full-screen dialog and calls
 * startTofCalibration, which reads which sides are configured, builds custom camera metadata keys
 * through initCalibration, and starts the front side first when it is needed, else the back. For
 * each side, startCalibrationPreview arms a 30-second timeout, attaches a depth ImageReader and
 * starts the preview. The session callback switches the TOF request into repair mode, and each
 * capture result is passed to processTofCaptureTotalResult. All sequencing (next side, timeout,
 * results, finish) runs through messages on CalibrationHandler, and the save and display steps
 * read the per-side codes in mFrontTofResultCode and mBackTofResultCode.
 */
package com.hihonor.detectrepair.detectionengine.calibrations.fragment.camera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationInfo;
import com.hihonor.detectrepair.detectionengine.calibrations.CalibrationLoader;
import com.hihonor.detectrepair.detectionengine.calibrations.MaskDialog;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.CalibrationBaseFragment;
import com.hihonor.detectrepair.detectionengine.detections.function.camera.KeyGenerator;
import com.hihonor.detectrepair.detectionengine.listener.CameraStateListener;
import com.hihonor.detectrepair.detectionengine.utils.DialogUtil;
import com.hihonor.detectrepair.detectionengine.utils.SysStatusUtil;
import com.hihonor.detectrepair.detectionengine.view.CameraPreviewView;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

public class TofCalibrationFragment extends CalibrationBaseFragment {
    /**
     * Extra keys under which saveTofCalibrationResult stores the fault and advice IDs for each
     * side.
     */
    public static final String RESULT_KEY_BACK_TOF_RESULT_FAULT = "rear_tof_result_fault";
    public static final String RESULT_KEY_BACK_TOF_RESULT_ADVICE = "rear_tof_result_advice";
    public static final String RESULT_KEY_FONT_TOF_RESULT_FAULT = "font_tof_result_fault";
    public static final String RESULT_KEY_FONT_TOF_RESULT_ADVICE = "font_tof_result_advice";
    private static final String TAG = "TofCalibrationFragment";
    /**
     * Custom metadata key names; initCalibration turns them into typed request, result and
     * characteristics keys at run time.
     */
    private static final String COM_HUAWEI_CAPTURE_METADATA_HW_TOF_REPAIR_MODE =
        "com.huawei.capture.metadata.hwTofRepairMode";
    private static final String COM_HUAWEI_CAPTURE_METADATA_TOF_SENSOR_ABNORMAL =
        "com.huawei.capture.metadata.tofSensorAbnormal";
    private static final String COM_HUAWEI_DEVICE_CAPABILITIES_AVAILABLE_TOF_PREVIEW_DEPTH_SIZES =
        "com.huawei.device.capabilities.availableTofPreviewDepthSizes";
    /**
     * Number of entries per width/height pair in the flat array parsed by formatDepthImageSize.
     */
    private static final int INT_IMAGE_SIZE_LENGTH = 2;

    /**
     * Logical camera IDs that tell which side is running; the cameras are opened through
     * setCameraIdTOF together with the matching TOF ID.
     */
    private static final String CAMERA_ID_FRONT = "1";
    private static final String CAMERA_ID_BACK = "0";

    /**
     * Static and mutable: startTofCalibration overwrites it from the calibration config, so every
     * instance sees the last loaded value. An empty or null value is treated as a missing TOF
     * sensor and reported with code -1.
     */
    private static String CAMERA_ID_BACK_TOF = "";

    private static String CAMERA_ID_FRONT_TOF = "";
    /**
     * Message codes handled by CalibrationHandler; MSG_FINISH_OUT_TIME is the per-side timeout,
     * posted 30 seconds after each side starts.
     */
    private static final int MSG_NEXT_TOF_CALIBRATION = 101;
    private static final int MSG_FINISH_DETECT = 102;
    private static final int MSG_SHOW_CALIBRATION_RESULT = 103;
    private static final int MSG_FINISH_OUT_TIME = 104;
    private static final int TOF_CALIBRATION_DISTANCE = 20;
    // 校准过程中的复位模式，执行校准，返回结果
    private static final byte OPERATION_ENTER_REPAIR = 3;
    private static final int INIT_SIZE = 30;
    /**
     * Result codes: getResultByCode counts 0, 1 and 2 as pass, codes from 3 map to fault IDs, -1
     * means the TOF camera ID is missing, and 1000 is set locally for timeouts and setup failures.
     */
    private static final int TOF_RESULT_CODE_ERROR_START = 3;
    private static final int TOF_RESULT_CODE_SYSTEM_ERROR = 1000;
    private static final int TOF_REPAIR_REPORT_CAMERA_NOT_CONNECT = -1;
    // 818005004~818005037为故障ID
    private static final int TOF_FAULT_ID_FIRST = 818005004;
    private static final int TOF_FAULT_ID_LAST = 818005037;
    // TOF未接上报 827009001
    private static final int TOF_NOT_CONNECT_FAULT_ID = 827009001;
    private static final int TOF_ADVICE_ID_FIRST = 518005004;
    private static final int TOF_ADVICE_ID_LAST = 518005037;
    // TOF未接上报 527009001
    private static final int TOF_NOT_CONNECT_ADVICE_ID = 527009001;
    /**
     * Lookups from a result code, as a decimal string, to a fault or advice ID string; the static
     * block below fills them once.
     */
    private static final HashMap<String, String> TOF_ERROR_CODE_FAULT_ID_MAP = new HashMap<>(INIT_SIZE);
    private static final HashMap<String, String> TOF_ERROR_CODE_ADVICE_ID_MAP = new HashMap<>(INIT_SIZE);
    private static final int DEPTH_MAX_IMAGES = 2;
    private static final int TOF_REPAIR_REPORT_UNKNOWN = 0;
    private static final int TOF_REPAIR_REPORT_NOT_NEED = 1;
    private static final int TOF_REPAIR_REPORT_SUCCESS = 2;
    /**
     * initCalibration creates a new one on each call; all deferred steps are posted here.
     */
    private CalibrationHandler mCalibrationHandler;
    private MaskDialog mTofCalibrationDialog;
    private View mDetectContainer;
    /**
     * The flags come from the "Front" and "Back" extras. The codes start at 0 (unknown) and stay 0
     * for a side that is not calibrated, which getResultByCode counts as pass.
     */
    private boolean mIsFrontNeedCalibration = false;
    private int mFrontTofResultCode = TOF_REPAIR_REPORT_UNKNOWN;
    private boolean mIsBackNeedCalibration = false;
    private int mBackTofResultCode = TOF_REPAIR_REPORT_UNKNOWN;
    private TextView mTipTextView;
    /**
     * Typed keys built by initCalibration and null until then; the call sites that use them catch
     * the exceptions these keys can raise.
     */
    private CaptureRequest.Key<Byte> mTagTofRepairMode = null;
    private CaptureResult.Key<Integer> mTagTofRepairResult = null;
    private CameraCharacteristics.Key<Integer[]> mHwTofPreviewDepthSizes;
    private TOFCameraManager mCameraManager;
    private CameraPreviewView mTextureView;
    /**
     * mCameraId is the logical ID of the side being calibrated and decides where a result is
     * stored; mCameraIdTOF is the TOF camera paired with it.
     */
    private String mCameraId = null;
    private String mCameraIdTOF = null;
    /**
     * Gate that lets only the first non-zero result of a side be taken. It is cleared when a
     * result is stored and set again when moving to the next side or on retry through resetParams.
     */
    private boolean mIsHandleResult = true;
    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Registers the capture callback before starting the preview so that results from the
            // first frames reach processTofCaptureTotalResult.
            mCameraManager.setCaptureCallbackClient(mCaptureCallback);
            mCameraManager.startPreview();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            mCameraManager.configureTransform(width, height);
        }

        // Returning true lets the TextureView release the SurfaceTexture itself once it is
        // destroyed.
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
    };
    private CameraStateListener mCameraStateListener = new CameraStateListener() {
        @Override
        public void cameraPreviewFail() {
            Log.i(TAG, "cameraPreviewFail");
        }

        @Override
        public void cameraPreviewDisconnected() {
            Log.i(TAG, "cameraPreviewDisconnected");
        }

        @Override
        public void cameraPreviewSucc() {
            Log.i(TAG, "cameraPreviewSucc");
        }

        @Override
        public void cameraSessionOnConfigured(final CaptureRequest.Builder builder, boolean isTOF) {
            if (isTOF) {
                Log.i(TAG, "cameraSessionOnConfigured , set repair flag");
                try {
                    builder.set(mTagTofRepairMode, OPERATION_ENTER_REPAIR);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "set repair tag error");
                    finishTest();
                    return;
                }
                builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                // The manager is told to continue only after both request fields are set.
                mCameraManager.cameraSessionOnConfiguredCompleteTOF();
            } else {
                mCameraManager.cameraSessionOnConfiguredComplete();
            }
        }
    };
    /**
     * Drains each depth frame at once; the reader holds at most DEPTH_MAX_IMAGES (2), so images
     * left open would stop it from taking more frames.
     */
    private final ImageReader.OnImageAvailableListener mOnDepthImageAvailableListener = reader -> {
        Image img = reader.acquireNextImage();
        img.close();
    };

    /**
     * Every completed capture is checked for the repair result; frames that arrive after a side's
     * result is taken are ignored through mIsHandleResult.
     */
    private CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
            @NonNull TotalCaptureResult result) {
            processTofCaptureTotalResult(result);
        }
    };

    static {
        // 异常码从3开始依次对应故障ID
        int faultCalibrationCode = TOF_RESULT_CODE_ERROR_START;
        // Codes and IDs advance together: code 3 maps to 818005004, code 4 to 818005005, and so on
        // up to code 36 mapping to 818005037, 34 entries in all.
        for (int faultId = TOF_FAULT_ID_FIRST; faultId <= TOF_FAULT_ID_LAST; faultId++) {
            TOF_ERROR_CODE_FAULT_ID_MAP.put(String.valueOf(faultCalibrationCode++), String.valueOf(faultId));
        }
        // Code -1 (TOF camera ID missing) gets its own fault ID; any other code outside 3..36 uses
        // the fallback in getFaultIdByCode.
        TOF_ERROR_CODE_FAULT_ID_MAP.put(String.valueOf(TOF_REPAIR_REPORT_CAMERA_NOT_CONNECT),
            String.valueOf(TOF_NOT_CONNECT_FAULT_ID));

        // 异常码从3开始依次对应建议ID
        int adviceCalibrationCode = TOF_RESULT_CODE_ERROR_START;
        // Same pairing for advice IDs: code 3 maps to 518005004 through code 36 to 518005037.
        for (int adviceId = TOF_ADVICE_ID_FIRST; adviceId <= TOF_ADVICE_ID_LAST; adviceId++) {
            TOF_ERROR_CODE_ADVICE_ID_MAP.put(String.valueOf(adviceCalibrationCode++), String.valueOf(adviceId));
        }
        TOF_ERROR_CODE_ADVICE_ID_MAP.put(String.valueOf(TOF_REPAIR_REPORT_CAMERA_NOT_CONNECT),
            String.valueOf(TOF_NOT_CONNECT_ADVICE_ID));
    }

    /**
     * Static and holding only a weak reference, so pending delayed messages such as the 30-second
     * timeout do not keep a closed fragment alive. Messages that arrive after the fragment is
     * collected are logged and dropped.
     */
    private static class CalibrationHandler extends Handler {
        private WeakReference<TofCalibrationFragment> mReference;

        private CalibrationHandler(TofCalibrationFragment fragment) {
            mReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TofCalibrationFragment fragment = mReference.get();
            if (fragment == null) {
                Log.e(TAG, "CalibrationHandler WeakReference null");
                return;
            }
            switch (msg.what) {
                case MSG_NEXT_TOF_CALIBRATION:
                    // Moves from front to back only when the back side is needed and the front
                    // side just ran; in every other case, including after the back side, the
                    // results are shown.
                    if (fragment.mIsBackNeedCalibration && TextUtils.equals(fragment.mCameraId, CAMERA_ID_FRONT)) {
                        fragment.mCameraId = CAMERA_ID_BACK;
                        fragment.mCameraIdTOF = CAMERA_ID_BACK_TOF;
                        fragment.startCalibrationPreview(fragment.mCameraId, fragment.mCameraIdTOF);
                    } else {
                        sendEmptyMessage(MSG_SHOW_CALIBRATION_RESULT);
                    }
                    break;
                case MSG_FINISH_DETECT:
                    // Drops any queued duplicate finish and the pending timeout, so nothing fires
                    // after the camera is released.
                    removeMessages(MSG_FINISH_DETECT);
                    removeMessages(MSG_FINISH_OUT_TIME);
                    Log.i(TAG, "test finish");
                    if (fragment.mCameraManager != null) {
                        fragment.mCameraManager.closeCamera();
                        fragment.mCameraManager.stopBackgroundThread();
                    }
                    fragment.finishTestItem("cal_camera_tof");
                    break;
                case MSG_SHOW_CALIBRATION_RESULT:
                    fragment.handleCalibrationResult();
                    break;
                case MSG_FINISH_OUT_TIME:
                    // On a timeout while the front camera is active, the code moves on to the back
                    // camera if it is needed, and a still-unknown front code becomes a system error.
                    // A timeout on the last camera turns any still-unknown codes into a system error.
                    if (TextUtils.equals(CAMERA_ID_FRONT, fragment.mCameraId)) {
                        if (fragment.mIsBackNeedCalibration) {
                            if (fragment.mFrontTofResultCode == TOF_REPAIR_REPORT_UNKNOWN) {
                                fragment.mFrontTofResultCode = TOF_RESULT_CODE_SYSTEM_ERROR;
                            }
                            fragment.mCameraManager.closeCamera();
                            // Waits one second after closing the front camera before opening the
                            // back one, the same gap used after a normal front result.
                            fragment.mCalibrationHandler.sendEmptyMessageDelayed(MSG_NEXT_TOF_CALIBRATION,
                                1000L);
                        } else {
                            fragment.handleCalibrationError();
                        }
                    } else if (TextUtils.equals(CAMERA_ID_BACK, fragment.mCameraId)) {
                        fragment.handleCalibrationError();
                    } else {
                        Log.e(TAG, "camera id error :" + fragment.mCameraId);
                        fragment.handleCalibrationError();
                    }
                    break;
                default:
                    Log.e(TAG, "handleMessage: " + msg.what);
                    break;
            }
        }
    }

    /**
     * Builds the depth stream reader for the current camera from its DEPTH16 output sizes; the
     * custom depth-size key only has to exist, and its values are not read here. A missing key,
     * manager, characteristics or stream map, or no DEPTH16 support, yields empty, which
     * startCalibrationPreview records as a system error for that side.
     */
    private Optional<ImageReader> getDepthImageReader() {
        if (mHwTofPreviewDepthSizes == null) {
            Log.e(TAG, "camera outputs depth size is null");
            return Optional.empty();
        }
        if (NullUtil.isNull(mCameraManager)) {
            return Optional.empty();
        }
        Optional<CameraCharacteristics> characteristicsOptional = mCameraManager.getCameraCharacteristics();
        if (!characteristicsOptional.isPresent()) {
            return Optional.empty();
        }
        CameraCharacteristics characteristics = characteristicsOptional.get();
        StreamConfigurationMap scalerStreamConfigurationMap =
            characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (NullUtil.isNull(scalerStreamConfigurationMap)) {
            return Optional.empty();
        }
        if (!scalerStreamConfigurationMap.isOutputSupportedFor(ImageFormat.DEPTH16)) {
            return Optional.empty();
        }
        // 获得当前tof支持的分辨率
        Size[] sizes = scalerStreamConfigurationMap.getOutputSizes(ImageFormat.DEPTH16);
        // Takes the first DEPTH16 size listed by the stream map.
        ImageReader imageReader = ImageReader.newInstance(sizes[0].getWidth(), sizes[0].getHeight(), ImageFormat.DEPTH16,
            DEPTH_MAX_IMAGES);
        // Images are delivered on the camera manager's background handler.
        imageReader.setOnImageAvailableListener(mOnDepthImageAvailableListener,
            mCameraManager.getBackgroundHandler());
        return Optional.of(imageReader);
    }

    /**
     * Reads the repair result from each completed capture. A readable result cancels the pending
     * timeout. A non-zero result taken while mIsHandleResult is set closes the camera and is
     * stored for the current side; 0 means not yet finished.
     */
    private void processTofCaptureTotalResult(TotalCaptureResult result) {
        // 获取tof复位结果
        Integer tofRectifyResult = null;
        try {
            tofRectifyResult = result.get(mTagTofRepairResult);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "can't get tof repair result");
        }

        // Frames where the key is absent or cannot be read leave the timeout in place.
        if (tofRectifyResult == null) {
            Log.e(TAG, "onCaptureCompleted: result is null");
            return;
        }

        mCalibrationHandler.removeMessages(MSG_FINISH_OUT_TIME);
        if (tofRectifyResult != TOF_REPAIR_REPORT_UNKNOWN && mIsHandleResult) {
            mIsHandleResult = false;
            mCameraManager.closeCamera();
            Log.i(TAG, "repair result:" + mCameraId + " " + tofRectifyResult);
            if (TextUtils.equals(mCameraId, CAMERA_ID_BACK)) {
                mBackTofResultCode = tofRectifyResult;
            } else {
                mFrontTofResultCode = tofRectifyResult;
            }
            // The last side is back when back is needed, otherwise front. Example: both sides are
            // needed and front reports 2, so mCameraId is "1", which is not last, and
            // MSG_NEXT_TOF_CALIBRATION switches to back after one second; when back later reports
            // 5, the results show after one second.
            if (TextUtils.equals(mCameraId, mIsBackNeedCalibration ? CAMERA_ID_BACK : CAMERA_ID_FRONT)) {
                mCalibrationHandler.sendEmptyMessageDelayed(MSG_SHOW_CALIBRATION_RESULT, 1000L);
            } else {
                mIsHandleResult = true;
                mCalibrationHandler.sendEmptyMessageDelayed(MSG_NEXT_TOF_CALIBRATION, 1000L);
            }
        }
    }

    /**
     * Codes with no entry, such as 1000 for a system error, fall back to the last fault ID,
     * 818005037.
     */
    private String getFaultIdByCode(String calibrationCode) {
        if (!TOF_ERROR_CODE_FAULT_ID_MAP.containsKey(calibrationCode)) {
            return String.valueOf(TOF_FAULT_ID_LAST);
        }
        return TOF_ERROR_CODE_FAULT_ID_MAP.get(calibrationCode);
    }

    /**
     * Same fallback for advice: code 1000 yields 518005037.
     */
    private String getAdviceIdByCode(String calibrationCode) {
        if (!TOF_ERROR_CODE_ADVICE_ID_MAP.containsKey(calibrationCode)) {
            return String.valueOf(TOF_ADVICE_ID_LAST);
        }
        return TOF_ERROR_CODE_ADVICE_ID_MAP.get(calibrationCode);
    }

    /**
     * Writes extras only for sides that were calibrated. Example: back code 5 fails, so the back
     * fault is 818005006 and the advice is 518005006. A passing side stores only its fault key,
     * set to "cal_camera_tof", and no advice key.
     */
    private void saveTofCalibrationResult() {
        CalibrationResultSaver calibrationResultSaver = CalibrationResultSaver.getInstance();
        if (mIsBackNeedCalibration) {
            if (getResultByCode(mBackTofResultCode) == 1) {
                // 结果为1代表校准失败
                calibrationResultSaver.addExtra("cal_camera_tof", RESULT_KEY_BACK_TOF_RESULT_FAULT,
                    getFaultIdByCode(String.valueOf(mBackTofResultCode)));
                calibrationResultSaver.addExtra("cal_camera_tof", RESULT_KEY_BACK_TOF_RESULT_ADVICE,
                    getAdviceIdByCode(String.valueOf(mBackTofResultCode)));
            } else {
                calibrationResultSaver.addExtra("cal_camera_tof", RESULT_KEY_BACK_TOF_RESULT_FAULT,
                    "cal_camera_tof");
            }
        }
        if (mIsFrontNeedCalibration) {
            if (getResultByCode(mFrontTofResultCode) == 1) {
                calibrationResultSaver.addExtra("cal_camera_tof", RESULT_KEY_FONT_TOF_RESULT_FAULT,
                    getFaultIdByCode(String.valueOf(mFrontTofResultCode)));
                calibrationResultSaver.addExtra("cal_camera_tof", RESULT_KEY_FONT_TOF_RESULT_ADVICE,
                    getAdviceIdByCode(String.valueOf(mFrontTofResultCode)));
            } else {
                calibrationResultSaver.addExtra("cal_camera_tof", RESULT_KEY_FONT_TOF_RESULT_FAULT,
                    "cal_camera_tof");
            }
        }
    }

    /**
     * Reached only through MSG_SHOW_CALIBRATION_RESULT, after the last side or on an error path;
     * results are saved before they are shown.
     */
    private void handleCalibrationResult() {
        saveTofCalibrationResult();
        showCalibrationResultView();
    }

    /**
     * Closes the calibration dialog, then shows fail if either side's code maps to 1. A side that
     * was not calibrated keeps code 0 and counts as pass, so it cannot turn the overall result to
     * fail.
     */
    private void showCalibrationResultView() {
        if (!NullUtil.isNull(mTofCalibrationDialog) && mTofCalibrationDialog.isShowing()) {
            mTofCalibrationDialog.dismiss();
        }
        int frontResult = getResultByCode(mFrontTofResultCode);
        int backResult = getResultByCode(mBackTofResultCode);
        if (frontResult == 1 || backResult == 1) {
            mCalibrationViewHelper.showFailResult();
        } else {
            mCalibrationViewHelper.showSuccessResult();
        }
        // With one side, its line goes first and the second detail is empty; the final else also
        // covers the case where neither flag is set, showing the back line.
        if (mIsBackNeedCalibration && mIsFrontNeedCalibration) {
            mCalibrationViewHelper.setResultDetail(getResultDisplayContent(CAMERA_ID_FRONT, frontResult),
                getResultDisplayContent(CAMERA_ID_BACK, backResult));
        } else if (mIsFrontNeedCalibration) {
            mCalibrationViewHelper.setResultDetail(getResultDisplayContent(CAMERA_ID_FRONT, frontResult), "");
        } else {
            mCalibrationViewHelper.setResultDetail(getResultDisplayContent(CAMERA_ID_BACK, backResult), "");
        }
    }

    /**
     * Any camera ID other than "1" is treated as the back side.
     */
    private String getResultDisplayContent(String cameraId, int result) {
        if (TextUtils.equals(cameraId, CAMERA_ID_FRONT)) {
            if (result == 1) {
                return mActivity.getString(R.string.camera_tof_calibration_front_fail);
            } else {
                return mActivity.getString(R.string.camera_tof_calibration_front_succ);
            }
        } else {
            if (result == 1) {
                return mActivity.getString(R.string.camera_tof_calibration_back_fail);
            } else {
                return mActivity.getString(R.string.camera_tof_calibration_back_succ);
            }
        }
    }

    @Override
    protected View getInitView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_tof_calibration, null);
    }

    /**
     * The start hint is formatted with TOF_CALIBRATION_DISTANCE, which is 20.
     */
    @Override
    protected void initView(View showView) {
        super.initView(showView);
        mActivity.setActionBarTitle(mActivity.getString(R.string.camera_tof_calibration_title));
        mCalibrationViewHelper.setTopIllustration(R.drawable.calibration_camera_tof_start);
        mCalibrationViewHelper.setHintText(
            mActivity.getString(R.string.camera_tof_calibration_start, TOF_CALIBRATION_DISTANCE));
    }

    /**
     * Sets up one calibration run: reads which sides are needed and their TOF camera IDs, builds
     * the keys, reports missing TOF IDs as code -1, then starts the first side. If there is no
     * config entry, it returns after starting the manager, with nothing queued.
     */
    private void startTofCalibration() {
        mTextureView = mDetectContainer.findViewById(R.id.camera_preview_surface_view);
        mCameraManager = new TOFCameraManager(mActivity, mTextureView, mCameraStateListener);
        mCameraManager.startBackgroundThread();
        Optional<CalibrationInfo> calibrationInfoOpl =
            CalibrationLoader.getInstance().getCalibrationInfo("cal_camera_tof");
        if (!calibrationInfoOpl.isPresent()) {
            return;
        }
        CalibrationInfo calibrationInfo = calibrationInfoOpl.get();
        // A side is needed only when its extra is exactly "1".
        mIsBackNeedCalibration = TextUtils.equals(calibrationInfo.getExtra("Back"), "1");
        if (mIsBackNeedCalibration) {
            CAMERA_ID_BACK_TOF = calibrationInfo.getExtra("Back_Camera_Id");
        }
        mIsFrontNeedCalibration = TextUtils.equals(calibrationInfo.getExtra("Front"), "1");
        if (mIsFrontNeedCalibration) {
            CAMERA_ID_FRONT_TOF = calibrationInfo.getExtra("Front_Camera_Id");
        }
        // If key setup fails, both codes become 1000 and the result view is shown at once.
        if (!initCalibration()) {
            mBackTofResultCode = TOF_RESULT_CODE_SYSTEM_ERROR;
            mFrontTofResultCode = TOF_RESULT_CODE_SYSTEM_ERROR;
            mCalibrationHandler.sendEmptyMessage(MSG_SHOW_CALIBRATION_RESULT);
            Log.e(TAG, "init calibration fail");
            return;
        }
        boolean isCameraError = false;
        if (!initCalibration()) {
            handleCalibrationError();
            Log.e(TAG, "init calibration fail");
            return;
        }

        // A needed side with no TOF camera ID gets code -1, which maps to fault 827009001 and
        // advice 527009001; the results are then shown without opening any camera.
        if (mIsFrontNeedCalibration && TextUtils.isEmpty(CAMERA_ID_FRONT_TOF)) {
            mFrontTofResultCode = TOF_REPAIR_REPORT_CAMERA_NOT_CONNECT;
            isCameraError = true;
        }
        if (mIsBackNeedCalibration && TextUtils.isEmpty(CAMERA_ID_BACK_TOF)) {
            mBackTofResultCode = TOF_REPAIR_REPORT_CAMERA_NOT_CONNECT;
            isCameraError = true;
        }
        if (isCameraError) {
            mCalibrationHandler.sendEmptyMessage(MSG_SHOW_CALIBRATION_RESULT);
            Log.e(TAG, "miss TOF");
            return;
        }
        // With no side requested, the test finishes directly.
        if (!mIsFrontNeedCalibration && !mIsBackNeedCalibration) {
            finishTest();
        } else {
            // 如果需要校准前置就从前置开始，如果不需要校准前置就从后置开始
            mCameraId = mIsFrontNeedCalibration ? CAMERA_ID_FRONT : CAMERA_ID_BACK;
            mCameraIdTOF = mIsFrontNeedCalibration ? CAMERA_ID_FRONT_TOF : CAMERA_ID_BACK_TOF;
            startCalibrationPreview(mCameraId, mCameraIdTOF);
        }
    }

    /**
     * Turns any side still at 0 into 1000, keeps codes already reported, then shows the results.
     * Example: front reported 2 and back timed out at 0, so back becomes 1000 and fails.
     */
    private void handleCalibrationError() {
        mFrontTofResultCode =
            (mFrontTofResultCode == TOF_REPAIR_REPORT_UNKNOWN) ? TOF_RESULT_CODE_SYSTEM_ERROR : mFrontTofResultCode;
        mBackTofResultCode =
            (mBackTofResultCode == TOF_REPAIR_REPORT_UNKNOWN) ? TOF_RESULT_CODE_SYSTEM_ERROR : mBackTofResultCode;
        mCalibrationHandler.sendEmptyMessage(MSG_SHOW_CALIBRATION_RESULT);
    }

    private void finishTest() {
        mCalibrationHandler.sendEmptyMessage(MSG_FINISH_DETECT);
    }

    /**
     * Starts one side: posts the 30-second timeout, points the manager at the camera pair,
     * attaches the depth reader, sets the tip, and starts the preview now or once the surface is
     * ready.
     */
    private void startCalibrationPreview(String cameraId, String cameraIdTOF) {
        if (TextUtils.isEmpty(cameraId) || TextUtils.isEmpty(cameraIdTOF)) {
            Log.e(TAG, "cameraId or cameraIdTOF is null");
            handleCalibrationError();
            return;
        }
        // Posted first, so it fires even if the preview never produces a result;
        // processTofCaptureTotalResult removes it once a result is read.
        mCalibrationHandler.sendEmptyMessageDelayed(MSG_FINISH_OUT_TIME, 30000L);
        mCameraManager.setCameraIdTOF(cameraId, cameraIdTOF);
        Optional<ImageReader> depthOptional = getDepthImageReader();
        List<ImageReader> imageReader = new ArrayList<>();
        if (depthOptional.isPresent()) {
            imageReader.add(depthOptional.get());
            mCameraManager.setImageReaderTOF(imageReader);
        } else {
            // Without a depth reader, the side is marked 1000 and the flow moves on;
            // MSG_NEXT_TOF_CALIBRATION then starts the back side or shows the results.
            if (TextUtils.equals(mCameraId, CAMERA_ID_FRONT)) {
                mFrontTofResultCode = TOF_RESULT_CODE_SYSTEM_ERROR;
            } else {
                mBackTofResultCode = TOF_RESULT_CODE_SYSTEM_ERROR;
            }
            mCalibrationHandler.sendEmptyMessage(MSG_NEXT_TOF_CALIBRATION);
            return;
        }
        Log.i(TAG, "start to calibrate:" + cameraId + " "
            + mTextureView.isAvailable()
            + imageReader.size());
        String tipString = TextUtils.equals(cameraId, CAMERA_ID_BACK)
            ? mActivity.getString(R.string.camera_tof_calibration_back_tip)
            : mActivity.getString(R.string.camera_tof_calibration_front_tip);
        setTipViewText(tipString);
        // If the surface texture already exists, the listener will not get onSurfaceTextureAvailable
        if (mTextureView.isAvailable()) {
            mCameraManager.setCaptureCallbackClient(mCaptureCallback);
            mCameraManager.startPreview();
        } else {
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }
    }

    /**
     * Creates a fresh handler and resolves the three custom keys. The repair-mode and
     * repair-result keys must be created, and it returns true only if the depth-size
     * characteristics key was created too.
     */
    private boolean initCalibration() {
        mCalibrationHandler = new CalibrationHandler(this);
        Optional<CaptureRequest.Key> keyStringOptional =
            KeyGenerator.generateCaptureRequestKey(COM_HUAWEI_CAPTURE_METADATA_HW_TOF_REPAIR_MODE, byte.class);
        if (keyStringOptional.isPresent()) {
            mTagTofRepairMode = keyStringOptional.get();
        } else {
            Log.e(TAG, "create tof repair tag error");
            return false;
        }
        Optional<CaptureResult.Key> keyIntegerOptional =
            KeyGenerator.generateCaptureResultKey(COM_HUAWEI_CAPTURE_METADATA_TOF_SENSOR_ABNORMAL, Integer.class);
        if (keyIntegerOptional.isPresent()) {
            mTagTofRepairResult = keyIntegerOptional.get();
        } else {
            Log.e(TAG, "create repair result tag error");
            return false;
        }
        // The lambda parameter shadows the field, so the field is assigned through this.
        KeyGenerator.generateCharacteristicsKey(
                COM_HUAWEI_DEVICE_CAPABILITIES_AVAILABLE_TOF_PREVIEW_DEPTH_SIZES, Integer[].class)
            .ifPresent(mHwTofPreviewDepthSizes -> this.mHwTofPreviewDepthSizes = mHwTofPreviewDepthSizes);
        return mHwTofPreviewDepthSizes != null;
    }

    /**
     * The first button opens the non-cancelable dialog holding the preview and starts calibration;
     * the retry button resets the codes and runs again; the second result button finishes the
     * test.
     */
    @Override
    public void onClick(View view) {
        int rsId = view.getId();
        if (rsId == R.id.btn_pre_first) {
            mTofCalibrationDialog = new MaskDialog(mActivity, R.style.emui_full_screen_dialog);
            mDetectContainer = View.inflate(mActivity, R.layout.tof_calibration_layout, null);
            mTofCalibrationDialog.setContentView(mDetectContainer);
            mTofCalibrationDialog.setCancelable(false);
            mTofCalibrationDialog.show();
            mTipTextView = mDetectContainer.findViewById(R.id.camera_tip_txt);
            startTofCalibration();
            mCalibrationViewHelper.showFailResult();
        } else if (rsId == R.id.btn_result_first) {
            // resetParams leaves the side flags alone, since startTofCalibration reads them again.
            resetParams();
            if (!NullUtil.isNull(mTofCalibrationDialog) && !mTofCalibrationDialog.isShowing()) {
                mTofCalibrationDialog.show();
            }
            startTofCalibration();
        } else if (rsId == R.id.btn_result_second) {
            finishTest();
        } else {
            Log.i(TAG, "unknown view id");
        }
        // When the navigation bar is visible, key events on the dialog are intercepted.
        if (SysStatusUtil.isShowNavigationBar(mActivity)) {
            DialogUtil.interceptDialogKeyEvent(mTofCalibrationDialog);
        }
    }

    /**
     * 0 is TOF_REPAIR_REPORT_UNKNOWN, so both sides start over as not yet reported.
     */
    private void resetParams() {
        mIsHandleResult = true;
        mBackTofResultCode = 0;
        mFrontTofResultCode = 0;
    }

    /**
     * Releases the camera and its thread whenever the fragment pauses; the manager exists only
     * after the first calibration start.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!NullUtil.isNull(mCameraManager)) {
            mCameraManager.closeCamera();
            mCameraManager.stopBackgroundThread();
        }
    }

    /**
     * The tip view exists only after onClick inflates the dialog layout.
     */
    private void setTipViewText(CharSequence text) {
        if (NullUtil.isNull(mTipTextView)) {
            return;
        }
        mTipTextView.setText(text);
    }

    /**
     * Parses a flat width/height array into sizes, widest first. Example: [640, 480, 0, 10, 320,
     * 240] gives 640x480 then 320x240, because pairs with a non-positive side are dropped; a null
     * or odd-length array gives an empty list.
     */
    private List<CameraPreviewSize> formatDepthImageSize(Integer[] cameraSizes) {
        List<CameraPreviewSize> cameraPreviewSizes = new ArrayList<>();
        Log.i(TAG, "formatDepthImageSize:" + Arrays.toString(cameraSizes));
        if (NullUtil.isNull(cameraSizes) || cameraSizes.length % INT_IMAGE_SIZE_LENGTH != 0) {
            Log.e(TAG, "formatDepthImageSize data error");
            return cameraPreviewSizes;
        }
        int width = 0;
        for (int index = 0; index < cameraSizes.length; index++) {
            if (index % INT_IMAGE_SIZE_LENGTH == 0) {
                width = cameraSizes[index];
            } else {
                CameraPreviewSize cameraPreviewSize = new CameraPreviewSize(width, cameraSizes[index]);
                if (width > 0 && cameraSizes[index] > 0) {
                    cameraPreviewSizes.add(cameraPreviewSize);
                }
            }
        }
        // Sorted by width only; the sort is stable, so equal widths keep their input order.
        Collections.sort(cameraPreviewSizes, (o1, o2) -> (o2.getWidth() - o1.getWidth()));
        return cameraPreviewSizes;
    }

    /**
     * Maps a result code to 0 for pass or 1 for fail: 0, 1 and 2 pass, while -1, 1000 and any
     * other code fail.
     */
    private int getResultByCode(int code) {
        if (code == TOF_REPAIR_REPORT_UNKNOWN || code == TOF_REPAIR_REPORT_SUCCESS
            || code == TOF_REPAIR_REPORT_NOT_NEED) {
            return 0;
        } else {
            // 其余结果码视为故障
            return 1;
        }
    }
}
