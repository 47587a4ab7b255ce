/*
 * Runs two Camera2 devices at once for TOF calibration: a regular camera that previews into the
 * CameraPreviewView's SurfaceTexture, and a TOF camera whose frames go only to ImageReader
 * surfaces supplied by the caller. Callers set both ids with setCameraIdTOF, optionally the
 * ImageReaders and a capture listener, start the background thread, then call startPreview, which
 * closes open devices, sizes the preview and schedules both opens. Each opened device builds its
 * own capture session and reports it to the CameraStateListener with a TOF flag; the public
 * cameraSessionOnConfiguredComplete methods then start the repeating requests. A one-permit
 * semaphore serialises opening and closing.
 */
package com.hihonor.detectrepair.detectionengine.calibrations.fragment.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Display;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.detectionengine.listener.CameraStateListener;
import com.hihonor.detectrepair.detectionengine.utils.Camera2Util;
import com.hihonor.detectrepair.detectionengine.view.CameraPreviewView;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * 用于TOF校准中对Camera2 API的统一管理
 *
 */
public class TOFCameraManager {

    private static final String TAG = "TOFCameraManager";

    private static final String CAMERA_BACKGROUND = "CameraBackground";

    /**
     * Milliseconds before each open runs; both opens are posted with this same delay.
     */
    private static final int OPEN_DELAYED_TIME = 300;

    /**
     * Milliseconds runOpenCamera waits for the open/close permit before reporting failure.
     */
    private static final int SEMAPHORE_LOCK_TIME = 2500;

    /**
     * Caps the display-derived bound passed to chooseOptimalSize, together with
     * MAX_PREVIEW_HEIGHT.
     */
    private static final int MAX_PREVIEW_WIDTH = 1920;

    private static final int MAX_PREVIEW_HEIGHT = 1080;

    // 主activity
    private Activity mActivity;

    private CameraPreviewView mPreviewView;

    /**
     * Set in the main device's onOpened, and cleared on disconnect, error or closeCamera.
     */
    private CameraDevice mCameraDevice;

    /**
     * TOF counterpart of mCameraDevice, managed by the TOF state callback.
     */
    private CameraDevice mCameraDeviceTOF;

    private CameraCaptureSession mCaptureSession;

    private CameraCaptureSession mCaptureSessionTOF;

    /**
     * Built in createCameraPreviewSession, handed to the listener, and built into the repeating
     * request in cameraSessionOnConfiguredComplete.
     */
    private CaptureRequest.Builder mPreviewRequestBuilder;

    /**
     * Targets every TOF ImageReader surface; used by cameraSessionOnConfiguredCompleteTOF.
     */
    private CaptureRequest.Builder mPreviewRequestBuilderTOF;

    /**
     * Null until startBackgroundThread; when null, openCamera and setRepeatingRequest deliver
     * callbacks on the calling thread's looper.
     */
    private Handler mBackgroundHandler;

    private CameraStateListener mCameraStateListener;

    private HandlerThread mBackgroundThread;

    private CameraManager mCameraManagerService;

    private CameraCharacteristics mCameraCharacteristics;

    private CameraCharacteristics mCameraCharacteristicsTOF;

    /**
     * Chosen by setPreviewSize and read by the aspect ratio, the transform and both sessions'
     * texture buffer size.
     */
    private Size mPreviewSize;

    private String mCameraId;

    private String mCameraIdTOF;

    // 外部监听preview预览状态
    private CameraCaptureSession.CaptureCallback mCaptureCallbackClient;

    // 控制Camera打开或关闭的锁
    private Semaphore mCameraOpenCloseLock = new Semaphore(1);

    /**
     * Owned list whose contents setImageReaderTOF replaces; read only when the TOF session is
     * created.
     */
    private List<ImageReader> mImageReaderListTOF = new ArrayList<>();

    /**
     * Keeps the TOF session and reports its builder with flag true so the listener can tell it
     * from the main session.
     */
    private CameraCaptureSession.StateCallback mStateCallbackTOF = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
            if (NullUtil.isNull(mCameraDeviceTOF)) {
                Log.e(TAG, "onConfigured null error");
                mCameraStateListener.cameraPreviewFail();
                return;
            }
            Log.i(TAG, "mCaptureSessionTOF   ");
            mCaptureSessionTOF = cameraCaptureSession;
            mCameraStateListener.cameraSessionOnConfigured(mPreviewRequestBuilderTOF, true);
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
            mCameraStateListener.cameraPreviewFail();
        }
    };

    /**
     * Main-session counterpart of mStateCallbackTOF, reporting with flag false.
     */
    private CameraCaptureSession.StateCallback mStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
            // camera未打开，关闭检测流程,不应该发生
            if (NullUtil.isNull(mCameraDevice)) {
                Log.e(TAG, "onConfigured null error");
                mCameraStateListener.cameraPreviewFail();
                return;
            }

            // 配置完成，开始预览
            mCaptureSession = cameraCaptureSession;
            // The listener receives the builder before any request runs, so it can add settings
            // before cameraSessionOnConfiguredComplete builds it.
            mCameraStateListener.cameraSessionOnConfigured(mPreviewRequestBuilder, false);
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
            mCameraStateListener.cameraPreviewFail();
        }
    };

    /**
     * Attached only to the TOF repeating request; forwards each completed capture to the client
     * listener when one is set.
     */
    private CameraCaptureSession.CaptureCallback mCaptureCallbackTOF = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            if (!NullUtil.isNull(mCaptureCallbackClient)) {
                mCaptureCallbackClient.onCaptureCompleted(session, request, result);
            }
        }
    };

    /**
     * Only stores references; no camera work happens until setCameraIdTOF and startPreview.
     */
    public TOFCameraManager(Activity activity, CameraPreviewView previewView, CameraStateListener listener) {
        mActivity = activity;
        mPreviewView = previewView;
        mCameraStateListener = listener;
    }

    /**
     * 设置或重置cameraid
     *
     * @param cameraData Camera body data
     * @param cameraIdTOF TOFcamera body data
     */
    public void setCameraIdTOF(String cameraData,String cameraIdTOF) {
        // Ids are stored before the lookups, so they stay set even when the characteristics cannot
        // be read.
        mCameraId = cameraData;
        mCameraIdTOF = cameraIdTOF;
        Log.i(TAG, "setCameraId:" + cameraData+" cameraIdTOF "+cameraIdTOF);

        // 获取摄像头特性
        Object service = mActivity.getSystemService(Context.CAMERA_SERVICE);
        if (service instanceof CameraManager) {
            mCameraManagerService = (CameraManager) service;
            // 获取camera参数
            try {
                // If the main id fails, the TOF lookup is skipped and its characteristics keep any
                // earlier value; errors are only logged, and startPreview reports failure only
                // while mCameraCharacteristics is null.
                mCameraCharacteristics = mCameraManagerService.getCameraCharacteristics(cameraData);
                mCameraCharacteristicsTOF = mCameraManagerService.getCameraCharacteristics(cameraIdTOF);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "cameraId error");
            } catch (CameraAccessException e) {
                Log.e(TAG, "getCameraCharacteristics error");
            }
        } else {
            Log.e(TAG, "CameraManager error");
        }
    }

    /**
     * 设置capturecallback监听camera预览数据
     *
     * @param listener capture callback
     */
    public void setCaptureCallbackClient(CameraCaptureSession.CaptureCallback listener) {
        mCaptureCallbackClient = listener;
    }

    public void setImageReaderTOF(List<ImageReader> imageReaderList) {
        mImageReaderListTOF.clear();
        // A null list leaves the TOF session with no reader surfaces.
        if (!NullUtil.isNull(imageReaderList)) {
            mImageReaderListTOF.addAll(imageReaderList);
        }
    }
    /**
     * 开始预览
     */
    public void startPreview() {
        // Only the main camera is checked; the TOF id is used as stored.
        if (null == mCameraId || null == mCameraCharacteristics) {
            Log.i(TAG, "startPreview null error");
            mCameraStateListener.cameraPreviewFail();
            return;
        }
        // 关闭Camera
        closeCamera();
        // Closing first lets startPreview be called again without holding open devices; the size
        // must be chosen before the aspect ratio and transform, which both read mPreviewSize.
        setPreviewSize(mPreviewView.getWidth(),mPreviewView.getHeight(), mCameraCharacteristics);
        setPreviewAspectRatio(mPreviewSize);
        configureTransform(mPreviewView.getWidth(),mPreviewView.getHeight());
        // 打开Camera
        openCamera();
    }

    /**
     * 计算预览可显示区域的matrix
     *
     * @param viewWidth viewWidth
     * @param viewHeight viewHeight
     */
    public void configureTransform(int viewWidth, int viewHeight) {
        // Uses the current mPreviewSize, so calling this before startPreview has chosen one passes
        // null to the view.
        mPreviewView.configureTransform(viewWidth, viewHeight, mPreviewSize, mActivity);
    }

    /**
     * Tries to open a {@link CameraDevice}.
     */
    private void openCamera() {
        // Every TOF callback releases the permit taken in runOpenCamera, letting the other open or
        // closeCamera go on.
        CameraDevice.StateCallback stateCallbackTOF = new CameraDevice.StateCallback() {
            @Override
            public void onOpened(@NonNull CameraDevice cameraDeviceTOF) {
                mCameraOpenCloseLock.release();
                Log.i(TAG, "Camera onOpened: " + cameraDeviceTOF.getId());
                mCameraDeviceTOF = cameraDeviceTOF;
                createCameraPreviewSessionTOF();
            }

            @Override
            public void onDisconnected(@NonNull CameraDevice cameraDeviceTOF) {
                mCameraOpenCloseLock.release();
                cameraDeviceTOF.close();
                mCameraDeviceTOF = null;
                Log.e(TAG, "openCamera onDisconnected");
                mCameraStateListener.cameraPreviewDisconnected();
            }

            @Override
            public void onError(@NonNull CameraDevice cameraDeviceTOF, int error) {
                mCameraOpenCloseLock.release();
                cameraDeviceTOF.close();
                mCameraDeviceTOF = null;
                Log.e(TAG, "openCamera onError " + error);
                mCameraStateListener.cameraPreviewFail();
            }
        };
        // Same contract as the TOF callback, but for the main device, and onOpened builds the
        // texture-backed session.
        CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
            @Override
            public void onOpened(@NonNull CameraDevice cameraDevice) {
                mCameraOpenCloseLock.release();
                Log.i(TAG, "Camera onOpened: " + cameraDevice.getId());
                mCameraDevice = cameraDevice;
                createCameraPreviewSession();
            }

            @Override
            public void onDisconnected(@NonNull CameraDevice cameraDevice) {
                mCameraOpenCloseLock.release();
                cameraDevice.close();
                mCameraDevice = null;
                Log.e(TAG, "openCamera onDisconnected");
                mCameraStateListener.cameraPreviewDisconnected();
            }

            @Override
            public void onError(@NonNull CameraDevice cameraDevice, int error) {
                mCameraOpenCloseLock.release();
                cameraDevice.close();
                mCameraDevice = null;
                Log.e(TAG, "openCamera onError");
                mCameraStateListener.cameraPreviewFail();
            }
        };
        // The service is looked up again here rather than reusing mCameraManagerService.
        Object service = mActivity.getSystemService(Context.CAMERA_SERVICE);
        if (service instanceof CameraManager) {
            CameraManager manager = (CameraManager) service;
            // new Handler() binds to the calling thread's looper; both runnables get the same
            // delay, so the main camera's open is queued first and the TOF open follows on the
            // same thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOpenCamera(manager,mCameraId,stateCallback);
                }
            }, OPEN_DELAYED_TIME);
            // This open blocks in tryAcquire until the main device's callback frees the permit, or
            // fails after SEMAPHORE_LOCK_TIME.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOpenCamera(manager,mCameraIdTOF,stateCallbackTOF);
                }
            }, OPEN_DELAYED_TIME);
        }
    }

    @SuppressLint("MissingPermission")
    private  void runOpenCamera(CameraManager manager,String cameraId,CameraDevice.StateCallback callback){
        try {
            // The permit is held from here until the device's state callback releases it.
            if (!mCameraOpenCloseLock.tryAcquire(SEMAPHORE_LOCK_TIME, TimeUnit.MILLISECONDS)) {
                Log.e(TAG, "Time out waiting to lock camera opening");
                mCameraStateListener.cameraPreviewFail();
                return;
            }
            Log.i(TAG, "camereid " + cameraId);
            // Device callbacks go to mBackgroundHandler, so startBackgroundThread should run
            // before startPreview.
            manager.openCamera(cameraId, callback, mBackgroundHandler);
        } catch (CameraAccessException e) {
            // No state callback follows a thrown openCamera, so the permit is released here.
            mCameraOpenCloseLock.release();
            Log.e(TAG, "openCamera error:CameraAccessException");
            mCameraStateListener.cameraPreviewFail();
        } catch (IllegalArgumentException | SecurityException e) {
            mCameraOpenCloseLock.release();
            Log.e(TAG, "openCamera error: illegal argument or security exception");
            mCameraStateListener.cameraPreviewFail();
        } catch (InterruptedException e) {
            Log.e(TAG, "Interrupted while trying to lock camera opening");
            mCameraStateListener.cameraPreviewFail();
        }
    }

    /**
     * Creates a new {@link CameraCaptureSession} for camera preview.
     */
    private void createCameraPreviewSession() {
        // The same texture backs only the main session; the TOF session also requires it before
        // building.
        SurfaceTexture texture = mPreviewView.getSurfaceTexture();
        if (texture == null) {
            Log.e(TAG, "SurfaceTexture null error");
            mCameraStateListener.cameraPreviewFail();
            return;
        }

        // Buffers match the chosen preview size so the view's transform and aspect ratio line up
        // with the frames.
        texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        Surface surface = new Surface(texture);
        try {
            List<Surface> surfaceList = new ArrayList<>();
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewRequestBuilder.addTarget(surface);
            surfaceList.add(surface);
            // A null handler runs mStateCallback on the calling thread's looper, here the thread
            // that delivered onOpened.
            mCameraDevice.createCaptureSession(surfaceList, mStateCallback, null);
        } catch (CameraAccessException | IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "createCameraPreviewSession mCameraDevice error");
            mCameraStateListener.cameraPreviewFail();
        }
    }

    /**
     * Creates a new {@link CameraCaptureSession} for camera preview.
     */
    private void createCameraPreviewSessionTOF() {
        SurfaceTexture texture = mPreviewView.getSurfaceTexture();
        if (texture == null) {
            Log.e(TAG, "SurfaceTexture null error");
            mCameraStateListener.cameraPreviewFail();
            return;
        }
        // Sets the shared texture's buffer size even though the TOF session does not draw into it.
        texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());

        try {
            List<Surface> surfaceList = new ArrayList<>();

            mPreviewRequestBuilderTOF = mCameraDeviceTOF.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // Each reader surface is both a request target and a session output; Camera2 requires
            // every target to be among the session's outputs.
            if (!NullUtil.isNull(mImageReaderListTOF)) {
                for (ImageReader imageTOFReader : mImageReaderListTOF) {
                    Surface surfaceDepth = imageTOFReader.getSurface();
                    mPreviewRequestBuilderTOF.addTarget(surfaceDepth);
                    surfaceList.add(surfaceDepth);
                }
            }
            // Session callbacks use the calling thread's looper, as in createCameraPreviewSession.
            mCameraDeviceTOF.createCaptureSession(surfaceList, mStateCallbackTOF, null);
        } catch (CameraAccessException | IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "createCameraPreviewSession mCameraDevice error");
            mCameraStateListener.cameraPreviewFail();
        }
    }

    /**
     * 主相机会话创造完成回调
     *
     */
    public void cameraSessionOnConfiguredComplete() {
        // Precondition: mStateCallback has set mCaptureSession and the builder, which happens only
        // after the main session is configured; the main request has no capture callback.
        try {
            // 依据session和buider创建repeating请求，完成开启预览
            mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mBackgroundHandler);
            mCameraStateListener.cameraPreviewSucc();
        } catch (CameraAccessException | IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "createCameraPreviewSession StateCallback error");
            mCameraStateListener.cameraPreviewFail();
        }
    }

    public void cameraSessionOnConfiguredCompleteTOF() {
        // Precondition: mStateCallbackTOF has set mCaptureSessionTOF; results go through
        // mCaptureCallbackTOF to the client listener.
        try {
            // session和buider创建repeating请求，完成开启预览
            mCaptureSessionTOF.setRepeatingRequest(mPreviewRequestBuilderTOF.build(), mCaptureCallbackTOF, mBackgroundHandler);
            mCameraStateListener.cameraPreviewSucc();
        } catch (CameraAccessException | IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "createCameraPreviewSessionTOF StateCallback error");
            mCameraStateListener.cameraPreviewFail();
        }
    }

    /**
     * 设定camera预览size，对surfaceTexture剪裁后显示
     *
     * @param width 期望获取的宽
     * @param height 期望获取的高
     * @param characteristics 设备特性
     */
    private void setPreviewSize(int width, int height, CameraCharacteristics characteristics) {
        // Both failures report through the listener and leave mPreviewSize unchanged.
        if (null == characteristics) {
            Log.e(TAG, "characteristics null error");
            mCameraStateListener.cameraPreviewFail();
            return;
        }

        // 获取能够获取的预览尺寸
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (null == map) {
            Log.e(TAG, "StreamConfigurationMap null error");
            mCameraStateListener.cameraPreviewFail();
            return;
        }

        // When Camera2Util reports swapped dimensions, both the requested view size and the
        // display bound are swapped into the sensor's orientation before choosing.
        boolean isSwapped = Camera2Util.isSwappedDimensions(mActivity, characteristics);

        // The display size serves as the upper bound for the preview.
        Point maxSize = new Point();
        Display defaultDisplay = mActivity.getWindowManager().getDefaultDisplay();
        defaultDisplay.getSize(maxSize);

        // 查找预览布局须交换宽高的情况
        if (isSwapped) {
            int tmp = width;
            width = height;
            height = tmp;
            maxSize.set(maxSize.y, maxSize.x);
        }

        // Example: a 1080x2340 display swapped to 2340x1080 is capped to 1920x1080.
        if (maxSize.x > MAX_PREVIEW_WIDTH) {
            maxSize.x = MAX_PREVIEW_WIDTH;
        }

        if (maxSize.y > MAX_PREVIEW_HEIGHT) {
            maxSize.y = MAX_PREVIEW_HEIGHT;
        }

        // 设置预览尺寸，最佳尺寸，和最大尺寸
        Size previewSize = new Size(width, height);
        // previewSize is the view's request; maxPreviewSize the capped display bound.
        Size maxPreviewSize = new Size(maxSize.x, maxSize.y);

        // 最大的JPEG输出尺寸
        Size largest = Collections.max(
                Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)),
                new Camera2Util.CompareSizesByArea());

        // The largest JPEG size, compared by Camera2Util.CompareSizesByArea, is passed to
        // chooseOptimalSize with these SurfaceTexture sizes.
        Size[] textureSize = map.getOutputSizes(SurfaceTexture.class);
        // Returns without telling the listener, so mPreviewSize keeps its previous value.
        if (textureSize == null) {
            Log.e(TAG, "textureSize null error");
            return;
        }
        mPreviewSize = Camera2Util.chooseOptimalSize(textureSize, previewSize,
                maxPreviewSize, largest);
    }

    /**
     * 根据可用的Preview Size裁切view
     *
     * @param previewSize 可用的预览尺寸
     */
    private void setPreviewAspectRatio(Size previewSize) {
        // Null arrives here when setPreviewSize could not choose any size on the first run.
        if (previewSize == null) {
            Log.e(TAG, "setPreviewAspectRatio PreviewSize null error");
            mCameraStateListener.cameraPreviewFail();
            return;
        }

        // Landscape passes the size as width:height; portrait flips it, so 1920x1080 yields
        // 1080:1920.
        int orientation = mActivity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i(TAG, "[setPreviewAspectRatio]orientation : Configuration.ORIENTATION_LANDSCAPE");
            mPreviewView.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
        } else {
            Log.i(TAG, "[setPreviewAspectRatio]orientation : Configuration.ORIENTATION_PORTRAIT");
            mPreviewView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
        }
    }

    /**
     * 开辟独立子线程
     */
    public void startBackgroundThread() {
        // Must run before startPreview so device callbacks and repeating requests have a handler.
        mBackgroundThread = new HandlerThread(CAMERA_BACKGROUND);
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    /**
     * 关闭独立子线程
     */
    public void stopBackgroundThread() {
        // Without a thread, only the handler reference is cleared.
        if (null == mBackgroundThread) {
            mBackgroundHandler = null;
            return;
        }
        try {
            // quitSafely lets already-due messages finish, and join waits for the thread to end;
            // if interrupted, both fields keep their values.
            mBackgroundThread.quitSafely();

            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (InterruptedException e) {
            Log.e(TAG, "stopBackgroundThread error");
        }
    }

    /**
     * 关闭camera资源
     */
    public void closeCamera() {
        try {
            // Blocks with no timeout until any in-flight open frees the permit; each session is
            // closed before its device.
            mCameraOpenCloseLock.acquire();
            if (null != mCaptureSession) {
                mCaptureSession.close();
                mCaptureSession = null;
            }
            if (null != mCameraDevice) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            if (null != mCaptureSessionTOF) {
                mCaptureSessionTOF.close();
                mCaptureSessionTOF = null;
            }
            if (null != mCameraDeviceTOF) {
                mCameraDeviceTOF.close();
                mCameraDeviceTOF = null;
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "Interrupted while trying to lock camera closing");
        } finally {
            mCameraOpenCloseLock.release();
        }
    }

    /**
     * 获取CameraCharacteristics
     *
     * @return CameraCharacteristics
     */
    public Optional<CameraCharacteristics> getCameraCharacteristics() {
        // Returns the TOF camera's characteristics, empty until setCameraIdTOF has read them.
        return Optional.ofNullable(mCameraCharacteristicsTOF);
    }

    /**
     * 获取camera后台的handler
     *
     * @return BackgroundHandler
     */
    public Handler getBackgroundHandler() {
        // Null before startBackgroundThread and after a completed stopBackgroundThread.
        return mBackgroundHandler;
    }
}
