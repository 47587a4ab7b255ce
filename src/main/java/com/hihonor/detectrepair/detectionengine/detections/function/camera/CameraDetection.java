/*
 * Drives one shared legacy android.hardware.Camera through a capture cycle: open by id, configure
 * and start a preview on a SurfaceHolder, take a JPEG, and return an upright Bitmap. Callers go
 * through getInterface, then doOpenCamera, doStartPreview and doTakePicture in that order, and
 * each step returns quietly when state from the step before is missing. The JPEG arrives
 * asynchronously in mJpegCallback, which rotates it, stores it in mBitMap, sets mIsBitmapCreated
 * and releases the camera, so getBitmapPickure stays empty until then. mCameraInfo, filled at open
 * time, decides both preview orientation and capture rotation.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.hihonor.hwdetectrepair.commonbase.utils.FoldScreenUtils;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * 相机测试管理类
 *
 */
public class CameraDetection {
    private static final String TAG = "CameraDetection";
    private static final int FULL_ROTATE_DEGREES = 360;
    /**
     * Rotation angles in degrees; 90 is applied to rear-camera captures and 270 to all others.
     */
    private static final int INVERTED_ROTATE_DEGREES = 270;
    private static final int VERTICAL_ROTATE_DEGREES = 90;
    private static final int HORIZONTAL_ROTATE_DEGREES = 180;
    /**
     * Divisor giving the bitmap centre, used as the rotation pivot.
     */
    private static final int SIZE_HALVE = 2;
    /**
     * Compared with CameraInfo.facing; 0 is the framework value for a back-facing camera.
     */
    private static final int CAMERA_TYPE_REAR = 0;
    /**
     * Target 16:9 ratio and largest allowed width for the size search in setSize.
     */
    private static final float PREVIEW_SIZE_WIDTH = 1920f;
    private static final float PREVIEW_SIZE_HEIGHT = 1080f;
    private static final int MATRIX_VALUE_LENGTH = 9;
    /**
     * Fixed preview size used instead of setSize on foldable devices.
     */
    private static final int FOLD_PREVIEW_SIZE_WIDTH = 1440;
    private static final int FOLD_PREVIEW_SIZE_HEIGHT = 1080;

    /**
     * Antibanding value applied to every preview, selecting 60 Hz flicker suppression.
     */
    private static final String RT_CAMERA_ANTIBANDING = "60hz";

    /**
     * Lazily created single instance, guarded by the synchronized getInterface.
     */
    private static CameraDetection sCameraDetection;
    private Camera mCamera;
    private Camera.Parameters mParameters;
    /**
     * Id passed to the last doOpenCamera, also used to look up mCameraInfo.
     */
    private int mCameraId = 0;
    /**
     * Filled by checkCameraFacing; if that lookup throws, it keeps its earlier contents.
     */
    private Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
    private Bitmap mBitMap;
    private Context mContext;
    /**
     * True from a successful doStartPreview until the next stop; doTakePicture and updateHolder
     * act only while it is set.
     */
    private boolean mIsPreviewing = false;
    /**
     * Set only by the JPEG callback and cleared when a new capture starts.
     */
    private boolean mIsBitmapCreated = false;

    /**
     * Shutter and raw callbacks are empty; only the JPEG callback does work.
     */
    private Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
        }
    };

    private Camera.PictureCallback mPictureCallback = (paramArrayOfByte, camera) -> { };

    /**
     * Runs after takePicture completes: decodes the JPEG, rotates it, publishes it, then releases
     * the camera, which also ends the preview. A null byte array leaves the flag false, so
     * getBitmapPickure keeps returning empty.
     */
    private Camera.PictureCallback mJpegCallback = (paramArrayOfByte, camera) -> {
        Log.i(TAG, "mJpegCallback: onPictureTaken...");
        if (paramArrayOfByte != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(paramArrayOfByte, 0, paramArrayOfByte.length);
            Bitmap temp;
            // The rotated result has width and height swapped relative to the decoded JPEG.
            if (isRearCamera()) {
                temp = rotationBitmap(bitmap, VERTICAL_ROTATE_DEGREES);
            } else {
                temp = rotationBitmap(bitmap, INVERTED_ROTATE_DEGREES);
            }
            mBitMap = temp;
            mIsPreviewing = false;
            mIsBitmapCreated = true;
            doStopCamera();
        }
    };

    /**
     * 设置相机id
     *
     * @param cameraId cameraId
     */
    private void setCameraId(int cameraId) {
        mCameraId = cameraId;
    }

    /**
     * 更新holder
     *
     * @param paramSurfaceHolder paramSurfaceHolder
     */
    public void updateHolder(SurfaceHolder paramSurfaceHolder) {
        if (paramSurfaceHolder == null) {
            return;
        }
        if (!mIsPreviewing) {
            Log.i(TAG, "prviewing has been done, no need update holder");
            return;
        }
        // Swaps the preview surface only while a preview runs; a holder error tears the camera
        // down.
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(paramSurfaceHolder);
            } catch (IOException iOException) {
                Log.e(TAG, "ERROR CODE : CAMERA_SET_PREVIEW_DISPLAY_HOLDER_EXCEPTION");
                doStopCamera();
            }
        }
    }

    /**
     * getInterface
     *
     * @return CameraDetection
     */
    public static synchronized CameraDetection getInterface() {
        if (sCameraDetection == null) {
            sCameraDetection = new CameraDetection();
        }
        return sCameraDetection;
    }

    /**
     * 单例私有构造方法
     */
    private CameraDetection() {
    }

    /**
     * doOpenCamera
     *
     * @param paramCamOpenOverCallBack paramCamOpenOverCallBack
     * @param cameraId cameraId
     */
    public void doOpenCamera(final CamOpenOverCallBack paramCamOpenOverCallBack, int cameraId) {
        // An invalid id or missing callback returns without opening; the callback fires only when
        // Camera.open succeeds, and a failure is only logged, leaving mCamera as it was.
        if (cameraId < 0) {
            return;
        }
        if (paramCamOpenOverCallBack == null) {
            return;
        }
        setCameraId(cameraId);
        // Reads the facing for this id into mCameraInfo; preview orientation and capture rotation
        // later depend on it.
        checkCameraFacing();
        Log.i(TAG, "Camera open .");
        try {
            mCamera = Camera.open(cameraId);
            paramCamOpenOverCallBack.cameraHasOpened();
        } catch (RuntimeException e) {
            Log.i(TAG, "Camera open failed");
        }
    }

    /**
     * do start preview
     *
     * @param paramSurfaceHolder paramSurfaceHolder
     * @param paramActivity      paramActivity
     * @return whether the preview was started
     */
    public boolean doStartPreview(SurfaceHolder paramSurfaceHolder, Activity paramActivity) {
        if (paramSurfaceHolder == null) {
            return false;
        }
        if (paramActivity == null) {
            return false;
        }
        if (mCamera == null) {
            return false;
        }
        // A call while already previewing stops the preview and returns false instead of
        // restarting it, so the next call starts afresh.
        if (mIsPreviewing) {
            mCamera.stopPreview();
            mIsPreviewing = false;
            return false;
        }
        // Parameters are read, changed locally, then written back in one setParameters call; the
        // focus helper also only edits this object.
        mParameters = mCamera.getParameters();
        mParameters.setAntibanding(RT_CAMERA_ANTIBANDING);
        mParameters.setPictureFormat(ImageFormat.JPEG);
        mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        if (FoldScreenUtils.isFoldable()) {
            mParameters.setPreviewSize(FOLD_PREVIEW_SIZE_WIDTH, FOLD_PREVIEW_SIZE_HEIGHT);
        } else {
            setSize(mParameters);
        }
        setCameraDisplayOrientation(paramActivity, mCameraInfo, mCamera);
        CameraHelper.setFocusModelIfSupport(mCamera, mParameters, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        mCamera.setParameters(mParameters);
        if (paramSurfaceHolder != null) {
            setPreviewDisplay(paramSurfaceHolder);
        }
        // The surface is attached before startPreview; mIsPreviewing is set only once the preview
        // is running.
        mCamera.startPreview();
        mIsPreviewing = true;
        return true;
    }

    /**
     * Picks the tallest supported picture size with exactly a 16:9 ratio and width up to 1920, and
     * uses it for both preview and picture. From 4000x3000, 2560x1440, 1920x1080 and 1280x720 it
     * skips the first (4:3) and second (too wide) and takes 1920x1080. A null list or no match
     * leaves the camera defaults.
     */
    private void setSize(Camera.Parameters parameters) {
        List<Camera.Size> supportPicSize = parameters.getSupportedPictureSizes();
        if (supportPicSize == null) {
            Log.i(TAG, "supportPicSize is null");
            return;
        }
        // Sorts the list in place by height, largest first, so the first match is the biggest.
        Collections.sort(supportPicSize, (o1, o2) -> o2.height - o1.height);
        for (Camera.Size supportSize : supportPicSize) {
            float width = Float.valueOf(supportSize.width);
            float height = Float.valueOf(supportSize.height);
            // Exact float comparison holds for every size whose ratio is exactly 16:9, because
            // float division of equal rationals rounds to the same value; near-16:9 sizes are
            // rejected.
            if ((PREVIEW_SIZE_WIDTH / PREVIEW_SIZE_HEIGHT) == width / height && width <= PREVIEW_SIZE_WIDTH) {
                parameters.setPreviewSize(supportSize.width, supportSize.height);
                parameters.setPictureSize(supportSize.width, supportSize.height);
                Log.e(TAG, "Camera default Size = width  " + supportSize.width
                        + " height: " + supportSize.height);
                break;
            }
        }
    }

    /**
     * doStopCamera
     */
    public void doStopCamera() {
        // Does nothing when no camera is held. mCamera is nulled even if release throws, so later
        // calls are no-ops and doOpenCamera must run again.
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mIsPreviewing = false;
            try {
                mCamera.release();
            } catch (RuntimeException e) {
                Log.e(TAG, "camera release error");
            }
            mCamera = null;
        }
    }

    /**
     * Combines the sensor mount angle with the display rotation. Front cameras are mirrored, so
     * the sum is subtracted from 360: orientation 270 with rotation 90 gives (360 - 0) % 360 = 0.
     * Other cameras use the difference: orientation 90 with rotation 0 gives 90.
     */
    private void setCameraDisplayOrientation(Activity paramActivity,
                                             Camera.CameraInfo paramCameraInfo,
                                             Camera paramCamera) {
        int rotationDegrees = getDisplayRotation(paramActivity);
        int displayOrientaion;
        if (isFrontCamera()) {
            displayOrientaion = (FULL_ROTATE_DEGREES - (paramCameraInfo.orientation + rotationDegrees)
                    % FULL_ROTATE_DEGREES) % FULL_ROTATE_DEGREES;
        } else {
            displayOrientaion = (paramCameraInfo.orientation
                    - rotationDegrees + FULL_ROTATE_DEGREES) % FULL_ROTATE_DEGREES;
        }
        Log.i(TAG, "setDisplayOrientation = " + displayOrientaion);
        paramCamera.setDisplayOrientation(displayOrientaion);
    }

    /**
     * Starts an asynchronous capture only while previewing; the flag is cleared first so
     * getBitmapPickure reports empty until the JPEG callback finishes, and stays false if
     * takePicture throws.
     */
    public void doTakePicture(Context pContext) {
        if (!mIsPreviewing) {
            return;
        }
        if (mCamera == null) {
            return;
        }
        if (pContext == null) {
            return;
        }
        try {
            mContext = pContext;
            mIsBitmapCreated = false;
            mCamera.takePicture(mShutterCallback, mPictureCallback, mJpegCallback);
        } catch (RuntimeException e) {
            Log.e(TAG, "takePicture failed");
        }
    }

    /**
     * get pickure
     *
     * @return Optional<Bitmap>
     */
    public Optional<Bitmap> getBitmapPickure() {
        // Returns the bitmap only after a successful capture; the flag is reset when a new picture
        // is taken, so later calls return the same bitmap until the next capture or until
        // releaseBitmap nulls it, after which the result is empty.
        if (mIsBitmapCreated) {
            doStopCamera();
            return Optional.ofNullable(mBitMap);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Draws the bitmap rotated by degree into a new RGB_565 bitmap with width and height swapped.
     * setRotate pivots on the centre, leaving part of the image off the new canvas, and
     * postTranslate moves it back. For a 400x300 source at 90 degrees the rotation holds
     * translation (350, -50), the shift adds (-50, 50), and the final (300, 0) fills the 300x400
     * target; at 270 it ends at (0, 400).
     */
    private Bitmap rotationBitmap(Bitmap bitmap, int degree) {
        Matrix m = new Matrix();
        m.setRotate(degree, (float) bitmap.getWidth() / SIZE_HALVE, (float) bitmap.getHeight() / SIZE_HALVE);
        float[] mX = new float[MATRIX_VALUE_LENGTH];
        m.getValues(mX);
        float posX;
        float posY;
        if (degree == VERTICAL_ROTATE_DEGREES) {
            posX = bitmap.getHeight() - mX[Matrix.MTRANS_X];
            posY = 0 - mX[Matrix.MTRANS_Y];
        } else {
            posX = bitmap.getHeight() - mX[Matrix.MTRANS_Y];
            posY = 0 + mX[Matrix.MTRANS_X];
        }
        m.postTranslate(posX, posY);
        Bitmap mMap = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getWidth(), Bitmap.Config.RGB_565);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(mMap);
        canvas.drawBitmap(bitmap, m, paint);
        return mMap;
    }

    /**
     * release bitmap
     */
    public void releaseBitmap() {
        // Recycles the stored capture unless already recycled and drops the reference; a Bitmap
        // handed out by getBitmapPickure is this same object.
        if (mBitMap != null) {
            if (!mBitMap.isRecycled()) {
                mBitMap.recycle();
            }
            mBitMap = null;
        }
    }

    /**
     * Attaches the surface if a camera is held; an IOException releases the camera.
     */
    private void setPreviewDisplay(SurfaceHolder surfaceHolder) {
        try {
            if (mCamera != null) {
                mCamera.setPreviewDisplay(surfaceHolder);
            }
        } catch (IOException e) {
            Log.e(TAG, "ERROR CODE : CAMERA_SET_PREVIEW_DISPLAY_HOLDER_EXCEPTION");
            doStopCamera();
        }
    }

    /**
     * Fills mCameraInfo for mCameraId; a lookup that throws is logged and leaves mCameraInfo
     * unchanged.
     */
    private void checkCameraFacing() {
        Log.i(TAG, "enter into checkCameraFacing ");
        try {
            Camera.getCameraInfo(mCameraId, mCameraInfo);
            Log.i(TAG, "mCameraid: " + mCameraId + "/mCameraInfo.facing: " + mCameraInfo.facing);
        } catch (RuntimeException e) {
            Log.i(TAG, "checkCameraFacing exception");
        }
    }

    /**
     * Converts the display's Surface.ROTATION_* constant to degrees; a missing activity, window
     * manager or display, or an unknown value, counts as 0.
     */
    private int getDisplayRotation(Activity paramActivity) {
        int rotateDegrees = 0;
        Log.i(TAG, "get display rotation");
        if (paramActivity == null) {
            Log.e(TAG, "ERROR CODE : CAMERA_ACTIVITY_NULL");
            return rotateDegrees;
        } else if (paramActivity.getWindowManager() == null) {
            Log.e(TAG, "ERROR CODE : CAMERA_WINDOWMANAGER_NULL");
            return rotateDegrees;
        } else if (paramActivity.getWindowManager().getDefaultDisplay() == null) {
            Log.e(TAG, "ERROR CODE : CAMERA_DISPLAY_NULL");
            return rotateDegrees;
        } else {
            switch (paramActivity.getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    rotateDegrees = 90;
                    break;
                case Surface.ROTATION_180:
                    rotateDegrees = 180;
                    break;
                case Surface.ROTATION_270:
                    rotateDegrees = 270;
                    break;
                case Surface.ROTATION_0:
                default:
                    break;
            }
            return rotateDegrees;
        }
    }

    /**
     * Both facing checks read what checkCameraFacing stored at open time.
     */
    private boolean isRearCamera() {
        return mCameraInfo.facing == CAMERA_TYPE_REAR;
    }

    private boolean isFrontCamera() {
        return mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Passed to doOpenCamera and called on the calling thread right after Camera.open returns a
     * camera.
     */
    public interface CamOpenOverCallBack {
        void cameraHasOpened();
    }
}
