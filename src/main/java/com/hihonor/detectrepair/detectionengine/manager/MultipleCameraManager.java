/*
 * Drives one Camera2 device from opening to a running preview, and in DEPTH16 mode draws its
 * frames onto the view by hand. The caller sets a camera id, optional image readers and a format,
 * and starts the background thread. It then calls startPreview, which closes any open device,
 * sizes the preview and the view, and posts the open 300 ms later. The device callback builds a
 * capture session and reports its readiness to the CameraStateListener;
 * cameraSessionOnConfiguredComplete then starts the repeating request. A one-permit semaphore
 * keeps opening and closing apart.
 */
package com.hihonor.detectrepair.detectionengine.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.hihonor.detectrepair.detectionengine.listener.CameraStateListener;
import com.hihonor.detectrepair.detectionengine.utils.Camera2Util;
import com.hihonor.detectrepair.detectionengine.view.CameraPreviewView;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class MultipleCameraManager implements ImageReader.OnImageAvailableListener {
    private static final String TAG = "MultipleCameraManager";

    private static final String CAMERA_BACKGROUND = "CameraBackground";

    private static final int MAX_PREVIEW_HEIGHT = 1080;

    private static final int MAX_FOLD_PREVIEW_WIDTH = 1600;

    private static final int MAX_FOLD_PREVIEW_HEIGHT = 1200;

    private static final int MAX_PREVIEW_WIDTH = 1920;

    /**
     * Milliseconds that openCamera waits on a fresh Handler before runOpenCamera is run.
     */
    private static final int OPEN_DELAYED_TIME = 300;

    /**
     * Milliseconds runOpenCamera waits for the open/close permit before it gives up and reports
     * preview failure.
     */
    private static final int SEMAPHORE_LOCK_TIME = 2500;

    /**
     * Size of the DEPTH16 reader and of the grey bitmap built in onImageAvailable, 480 wide by 640
     * tall.
     */
    private final int TOF_PREVIEW_WIDTH = 480;
    private final int TOF_PREVIEW_HEIGHT = 640;

    private Activity mActivity;

    private Size mPreviewSize;

    private CameraDevice mCameraDevice;

    private String mCameraId;

    /**
     * Single permit shared by runOpenCamera and closeCamera. The open takes it, and exactly one of
     * onOpened, onDisconnected, onError or the open's exception handler gives it back, so
     * closeCamera blocks while an open is still in flight.
     */
    private Semaphore mCameraOpenCloseLock = new Semaphore(1);

    /**
     * image format of the preview stream
     */
    private int mPreviewFormat = ImageFormat.JPEG;

    private Handler mBackgroundHandler;

    private HandlerThread mBackgroundThread;

    private List<ImageReader> mImageReaderList = new ArrayList<ImageReader>();

    private CameraPreviewView mPreviewView;

    private CaptureRequest.Builder mPreviewRequestBuilder;

    private CameraCaptureSession mCaptureSession;

    /**
     * Session callback passed to createCaptureSession. On success it only stores the session and
     * hands the request builder to the listener; no request is sent until
     * cameraSessionOnConfiguredComplete runs.
     */
    private CameraCaptureSession.StateCallback mStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            // The device may have been closed and nulled between opening and configuration, in
            // which case the session is not kept.
            if (NullUtil.isNull(mCameraDevice)) {
                Log.e(TAG, "onConfigured null error");
                mCameraStateListener.cameraPreviewFail();
                return;
            }
            mCaptureSession = session;
            mCameraStateListener.cameraSessionOnConfigured(mPreviewRequestBuilder, false);
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            mCameraStateListener.cameraPreviewFail();
        }
    };

    /**
     * Forwards each completed capture result to the client callback, if one was set, so callers
     * see per-frame results without owning the session.
     */
    private CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            if (!NullUtil.isNull(mCaptureCallbackClient)) {
                mCaptureCallbackClient.onCaptureCompleted(session, request, result);
            }
        }
    };

    private CameraStateListener mCameraStateListener;

    private CameraCaptureSession.CaptureCallback mCaptureCallbackClient;

    private CameraCharacteristics mCameraCharacteristics;

    private CameraManager mCameraManagerService;

    public MultipleCameraManager(@NonNull Activity activity, @NonNull CameraPreviewView previewView,
            @NonNull CameraStateListener cameraStateListener) {
        this.mActivity = activity;
        this.mPreviewView = previewView;
        this.mCameraStateListener = cameraStateListener;
    }

    /**
     * Also loads the camera's characteristics, which startPreview needs. Failures are only logged
     * and leave mCameraCharacteristics unchanged.
     */
    public void setCameraId(@NonNull String cameraId) {
        this.mCameraId = cameraId;
        Log.i(TAG, "setCameraId:" + cameraId);
        Object cameraManagerService = mActivity.getSystemService(Context.CAMERA_SERVICE);
        if (cameraManagerService instanceof CameraManager) {
            mCameraManagerService = (CameraManager) cameraManagerService;
            try {
                mCameraCharacteristics = mCameraManagerService.getCameraCharacteristics(cameraId);
            } catch (IllegalArgumentException ex) {
                Log.e(TAG, "cameraId error");
            } catch (CameraAccessException ex) {
                Log.e(TAG, "getCameraCharacteristics error");
            }
        } else {
            Log.e(TAG, "CameraManager error");
        }
    }

    public void setCaptureCallbackClient(@NonNull CameraCaptureSession.CaptureCallback captureCallback) {
        this.mCaptureCallbackClient = captureCallback;
    }

    /**
     * Replaces the whole reader list. A non-empty list makes the session stream only to these
     * readers instead of the preview texture.
     */
    public void setImageReader(@NonNull ArrayList<ImageReader> imageReaders) {
        this.mImageReaderList.clear();
        if (!NullUtil.isNull(imageReaders)) {
            this.mImageReaderList.addAll(imageReaders);
        }
    }

    /**
     * Both the id and its characteristics must be present; otherwise the listener gets a failure
     * and nothing is opened.
     */
    public void startPreview() {
        if (mCameraId == null || mCameraCharacteristics == null) {
            Log.i(TAG, "startPreview null error");
            mCameraStateListener.cameraPreviewFail();
            return;
        }
        // Closing first releases any previous device and session, so repeated calls restart the
        // preview instead of opening a second device.
        closeCamera();
        setPreviewSize(mPreviewView.getWidth(), mPreviewView.getHeight(), mCameraCharacteristics);
        setPreviewAspectRatio(mPreviewSize);
        configureTransform(mPreviewView.getWidth(), mPreviewView.getHeight());

        // start open Camera
        openCamera();
    }

    public void configureTransform(int width, int height) {
        mPreviewView.configureTransform(width, height, mPreviewSize, mActivity);
    }

    /**
     * The state callbacks run on mBackgroundHandler, because that is the handler runOpenCamera
     * passes to openCamera. The delay Handler is created on the calling thread, so this must be
     * called from a thread that has a Looper.
     */
    private void openCamera() {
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
        Object cameraManagerService = mActivity.getSystemService(Context.CAMERA_SERVICE);
        if (cameraManagerService instanceof CameraManager) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOpenCamera((CameraManager) cameraManagerService, stateCallback);
                }
            }, OPEN_DELAYED_TIME);
        }
    }

    @SuppressLint("MissingPermission")
    private void runOpenCamera(@NonNull CameraManager cameraManagerService,
            @NonNull CameraDevice.StateCallback stateCallback) {
        try {
            // Taking the permit here pairs with its release in the state callbacks. If the permit
            // is still held after 2500 ms, for example by a close in progress, the open is
            // abandoned.
            if (!mCameraOpenCloseLock.tryAcquire(SEMAPHORE_LOCK_TIME, TimeUnit.MILLISECONDS)) {
                Log.e(TAG, "Time out waiting to lock camera opening");
                mCameraStateListener.cameraPreviewFail();
                return;
            }
            cameraManagerService.openCamera(mCameraId, stateCallback, mBackgroundHandler);
        } catch (InterruptedException | CameraAccessException | IllegalArgumentException | SecurityException ex) {
            Log.e(TAG, "openCamera error: illegal argument or security exception");
            mCameraStateListener.cameraPreviewFail();
            // On any failure the device callbacks will never run, so the permit is returned here
            // instead.
            mCameraOpenCloseLock.release();
        }
    }

    /**
     * Runs from onOpened once mCameraDevice is set. The texture buffer gets the chosen preview
     * size even when readers, not the texture, receive the frames.
     */
    private void createCameraPreviewSession() {
        SurfaceTexture texture = mPreviewView.getSurfaceTexture();
        if (texture == null) {
            Log.e(TAG, "SurfaceTexture null error");
            mCameraStateListener.cameraPreviewFail();
            return;
        }
        // 设置预览尺寸
        texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        try {
            List<Surface> surfaceList = new ArrayList<>();
            // 创建CaptureRequest.Builder
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // With readers set, only their surfaces become request targets and session outputs, so
            // the texture stays empty and the DEPTH16 path fills the view through
            // onImageAvailable.
            if (mImageReaderList != null && mImageReaderList.size() > 0) {
                for (ImageReader imageReader : mImageReaderList) {
                    Surface surface = imageReader.getSurface();
                    mPreviewRequestBuilder.addTarget(surface);
                    surfaceList.add(surface);
                }
            } else {
                // 设置预览输出
                Surface surface = new Surface(texture);
                mPreviewRequestBuilder.addTarget(surface);
                surfaceList.add(surface);
            }
            // 创建CaptureSession，该对象负责管理处理预览请求和拍照请求
            mCameraDevice.createCaptureSession(surfaceList, mStateCallback, null);
        } catch (CameraAccessException | IllegalArgumentException | IllegalStateException ex) {
            Log.e(TAG, "createCameraPreviewSession mCameraDevice error");
            mCameraStateListener.cameraPreviewFail();
        }
    }

    /**
     * Must run only after onConfigured has stored mCaptureSession and the listener has finished
     * with mPreviewRequestBuilder. The repeating request keeps frames flowing and feeds
     * mCaptureCallback, and success or failure is reported to the listener.
     */
    public void cameraSessionOnConfiguredComplete() {
        try {
            // 完成预览设置，发送请求
            mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), mCaptureCallback, mBackgroundHandler);
            mCameraStateListener.cameraPreviewSucc();
        } catch (CameraAccessException | IllegalArgumentException | IllegalStateException ex) {
            Log.e(TAG, "createCameraPreviewSession StateCallback error");
            mCameraStateListener.cameraPreviewFail();
        }
    }

    /**
     * Picks mPreviewSize from the view size, the screen size and the camera's output sizes. In
     * DEPTH16 mode it also installs the single depth reader. When it returns early mPreviewSize
     * keeps its old value, and setPreviewAspectRatio reports a failure if that is still null.
     */
    private void setPreviewSize(int width, int height, CameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            Log.e(TAG, "characteristics null error");
            mCameraStateListener.cameraPreviewFail();
            return;
        }
        StreamConfigurationMap streamConfigurationMap = cameraCharacteristics
                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (streamConfigurationMap == null) {
            Log.e(TAG, "StreamConfigurationMap null error");
            mCameraStateListener.cameraPreviewFail();
            return;
        }
        // Check whether the sensor orientation swaps width and height.
        boolean swappedDimensions = Camera2Util.isSwappedDimensions(mActivity, cameraCharacteristics);
        // Point :   which is a class holding two integer coordinates.
        Point displaySize = new Point();
        // Gets the default Display, which holds the size of the physical screen
        mActivity.getWindowManager().getDefaultDisplay().getSize(displaySize);
        int rotatedPreviewWidth = width;
        int rotatedPreviewHeight = height;
        int maxPreviewWidth = displaySize.x;
        int maxPreviewHeight = displaySize.y;
        // When the sensor is rotated against the display, both the requested and the maximum sizes
        // are swapped. For example, a 1080x2000 view on a 1080x2340 screen becomes a 2000x1080
        // request with a 2340x1080 limit.
        if (swappedDimensions) {
            rotatedPreviewWidth = height;
            rotatedPreviewHeight = width;
            maxPreviewWidth = displaySize.y;
            maxPreviewHeight = displaySize.x;
        }
        // check the Max Preview
        if (maxPreviewWidth > MAX_PREVIEW_WIDTH) {
            // The limit is capped at 1920x1080, so the example above ends with a 1920x1080 bound.
            maxPreviewWidth = MAX_PREVIEW_WIDTH;
        }
        if (maxPreviewHeight > MAX_PREVIEW_HEIGHT) {
            maxPreviewHeight = MAX_PREVIEW_HEIGHT;
        }
        // get the preview Size
        Size previewSize = new Size(rotatedPreviewWidth, rotatedPreviewHeight);
        Size maxSize = new Size(maxPreviewWidth, maxPreviewHeight);
        // Depth mode bypasses size matching: a 480x640 reader holding one image at a time becomes
        // the only output, and this object receives its frames on the background handler.
        if (getPreviewFormat() == ImageFormat.DEPTH16) {
            ImageReader mImageReader = ImageReader.newInstance(TOF_PREVIEW_WIDTH, TOF_PREVIEW_HEIGHT,
                    getPreviewFormat(), 1);
            mImageReader.setOnImageAvailableListener(this, mBackgroundHandler);
            ArrayList<ImageReader> mImageReaderArrayList = new ArrayList<>();
            mImageReaderArrayList.add(mImageReader);
            setImageReader(mImageReaderArrayList);
            // This fixed size becomes the texture buffer size, the view's aspect ratio and the
            // destination rectangle when depth bitmaps are drawn.
            mPreviewSize = new Size(1920, 1440);
        } else {
            // The largest output size of the preview format, compared by area, is passed to
            // chooseOptimalSize as its last argument.
            Size maxPreviewSize = Collections.max(
                    Arrays.asList(streamConfigurationMap.getOutputSizes(getPreviewFormat())),
                    new Camera2Util.CompareSizesByArea());
            Size[] textureSize = streamConfigurationMap.getOutputSizes(SurfaceTexture.class);
            if (textureSize == null) {
                Log.e(TAG, "textureSize null error");
                return;
            }
            // The choice is made only among sizes the camera can deliver to a SurfaceTexture.
            mPreviewSize = Camera2Util.chooseOptimalSize(textureSize, previewSize, maxSize, maxPreviewSize);
        }
    }

    public int getPreviewFormat() {
        return mPreviewFormat;
    }

    public void setPreviewFormat(int previewFormat) {
        this.mPreviewFormat = previewFormat;
    }

    /**
     * Runs on mBackgroundHandler for each frame of the depth reader. The image is converted into a
     * local array and closed in the finally block, so the later posted steps only use the copied
     * pixels.
     */
    @Override
    public void onImageAvailable(ImageReader reader) {
        if (reader == null) {
            Log.e(TAG, "PreviewCaptureImageListener the reader or mCameraStateCallback is null");
            return;
        }
        Image image = null;
        try {
            image = reader.acquireNextImage();
            if (image != null) {
                // The buffer is read as 640 rows of 480 16-bit depth samples using the plane's row
                // and pixel strides; the outer loop walks the rows and each 13-bit range value is
                // scaled down to one grey byte.
                int w = TOF_PREVIEW_WIDTH;
                // The mask keeps the low 13 bits and the shift maps 0..8191 onto 0..255. For
                // example, 0x1FFF gives 255, and 0x2040 gives 64 >> 5 = 2, with the top three bits
                // dropped.
                int h = TOF_PREVIEW_HEIGHT;
                int[] rgb = new int[w * h];
                Image.Plane plane = image.getPlanes()[0];
                ByteBuffer mapBuffer = plane.getBuffer();
                int rowStride = plane.getRowStride();
                int pixelStride = plane.getPixelStride();
                int index = 0;
                for (int i = 0; i < h; i++) {
                    int iLine = i * rowStride;
                    for (int j = 0; j < w; j++) {
                        int pos = iLine + j * pixelStride;
                        int grey = (mapBuffer.getShort(pos) & 0x1FFF) >> 5;
                        int red = grey;
                        int green = grey;
                        int blue = grey;
                        rgb[index] = Color.rgb(red, green, blue);
                        index++;
                    }
                }
                // Building the bitmap is posted back to the background thread, and drawing is
                // posted to the view's thread, because the canvas must be locked and posted there.
                mBackgroundHandler.post(() -> {
                    Bitmap mPreviewBitmap = Bitmap.createBitmap(TOF_PREVIEW_WIDTH, TOF_PREVIEW_HEIGHT,
                            Bitmap.Config.ARGB_8888);
                    mPreviewBitmap.setPixels(rgb, 0, TOF_PREVIEW_WIDTH, 0, 0, TOF_PREVIEW_WIDTH, TOF_PREVIEW_HEIGHT);
                    // The 480x640 bitmap is stretched into a rectangle of mPreviewSize.
                    mPreviewView.post(() -> {
                        try {
                            Canvas canvas = mPreviewView.lockCanvas();
                            canvas.drawBitmap(mPreviewBitmap,
                                    new Rect(0, 0, mPreviewBitmap.getWidth(), mPreviewBitmap.getHeight()),
                                    new Rect(0, 0, mPreviewSize.getWidth(), mPreviewSize.getHeight()), null);
                            mPreviewView.unlockCanvasAndPost(canvas);
                        } catch (NullPointerException ex) {
                            Log.e("NullPointerException:", ex.getMessage());
                        }
                        // The bitmap is recycled right after drawing, because a new one is made
                        // for every frame.
                        mPreviewBitmap.recycle();
                    });
                });
            } else {
                Log.e(TAG, "PreviewCaptureImageListener image is null");
            }
        } catch (IllegalStateException ex) {
            Log.e(TAG, "PreviewCaptureImageListener onImageAvailable error, illegal state");
        } finally {
            // Closing the image returns its slot to the reader; with a capacity of one, no further
            // frame can be acquired until this runs.
            if (image != null) {
                try {
                    image.close();
                } catch (IllegalStateException ex) {
                    Log.e(TAG, "closeImage error, illegal state");
                }
            }
        }
    }

    /**
     * Sets the view's ratio from the chosen preview size. In landscape the size is passed as it
     * is; otherwise it is swapped, so a 1920x1080 preview becomes 1080x1920.
     */
    private void setPreviewAspectRatio(Size previewSize) {
        if (previewSize == null) {
            Log.e(TAG, "setPreviewAspectRatio PreviewSize null error");
            mCameraStateListener.cameraPreviewFail();
            return;
        }
        // check the screen orientation and set the preview aspect ratio
        int currentorientation = mActivity.getResources().getConfiguration().orientation;
        if (currentorientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i(TAG, "[setPreviewAspectRatio]orientation : Configuration.ORIENTATION_LANDSCAPE");
            mPreviewView.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
        } else {
            Log.i(TAG, "[setPreviewAspectRatio]orientation : Configuration.ORIENTATION_PORTRAIT");
            mPreviewView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
        }
    }

    /**
     * Must run before startPreview so that device callbacks, depth frames and repeating-request
     * results have a handler to run on.
     */
    public void startBackgroundThread() {
        mBackgroundThread = new HandlerThread(CAMERA_BACKGROUND);
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    /**
     * quitSafely lets messages already queued finish, and join waits for the thread to end. If the
     * wait is interrupted, the fields are left set.
     */
    public void stopBackgroundThread() {
        if (mBackgroundThread == null) {
            mBackgroundHandler = null;
            return;
        }
        // Quits the handler thread's looper Safely.
        try {
            mBackgroundThread.quitSafely();
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (InterruptedException ex) {
            Log.e(TAG, "stopBackgroundThread error");
        }
    }

    /**
     * Waits without a timeout for the permit, so it cannot tear down a device while an open is
     * still running. The session is closed before the device that owns it, and the permit is
     * always returned in finally.
     */
    public void closeCamera() {
        try {
            mCameraOpenCloseLock.acquire();
            if (null != mCaptureSession) {
                mCaptureSession.close();
                mCaptureSession = null;
            }
            if (null != mCameraDevice) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
        } catch (InterruptedException ex) {
            Log.e(TAG, "Interrupted while trying to lock camera closing");
        } finally {
            mCameraOpenCloseLock.release();
        }
    }

    /**
     * Empty until setCameraId has loaded characteristics successfully.
     */
    public Optional<CameraCharacteristics> getCameraCharacteristics() {
        return Optional.ofNullable(mCameraCharacteristics);
    }

    public Handler getBackgroundHandler() {
        return mBackgroundHandler;
    }
}
