/*
 * Runs a full-screen camera preview that reads QR codes from each preview frame and uses their
 * contents to join a Wi-Fi hotspot. onCreate builds the views and registers the surface callbacks.
 * surfaceCreated starts a background thread that opens the camera, starts the preview and
 * schedules autofocus every three seconds. Each frame is decoded with MultiFormatReader and the
 * text is parsed by WifiUtils. Invalid text shows a retry dialog; valid text either starts a timed
 * hotspot connection and opens WaitingActivity, or only switches Wi-Fi on. The opening thread, the
 * timer thread and the UI share mCamera and the state flags, and several methods lock on the
 * activity.
 */
package com.hihonor.hwdetectrepair.fielddiagnosis;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.hihonor.hwdetectrepair.commonlibrary.history.database.hiview.record.wifi.WifiUtil;
import com.hihonor.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.hihonor.hwdetectrepair.fielddiagnosis.ui.WaitingActivity;
import com.hihonor.hwdetectrepair.fielddiagnosis.util.WifiUtils;
import com.huawei.android.app.ActionBarEx;
import com.huawei.android.os.BuildEx;
import com.huawei.zxing.MultiFormatReader;
import com.huawei.zxing.Result;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Surface lifecycle callbacks start and stop the camera, and the activity registers itself with
 * WifiUtils as the scan-success callback in onCreate.
 */
public class QrCodeScannerActivity extends BaseActivity
    implements SurfaceHolder.Callback, WifiUtils.QrCodeScanSuccessCallBack {
    /**
     * Set in initView and attached to the camera in doStartPreview; if it is null, the preview
     * runs without a display surface.
     */
    private SurfaceHolder mHolder = null;
    private static final String TAG = "QrCodeScannerActivity";
    /**
     * Used as a multiplier and as a divisor in the scan-frame margin arithmetic of initView.
     */
    private static final int DOUBLE_DISTANCE = 2;
    private static final int CIRCLE_DEGREE = 360;
    private static final int CIRCLE_DEGREE_180 = 180;
    private static final int CIRCLE_DEGREE_90 = 90;
    private static final int CIRCLE_DEGREE_270 = 270;
    /**
     * Divisor applied to the screen height in initView, so height / 5 * 2 gives 40 percent of it.
     */
    private static final int FIVE_PERCENT = 5;
    /**
     * The only state value ever assigned to mCameraState, set when closeCamera releases the
     * camera.
     */
    private static final int PREVIEW_STOPPED = 1;
    private static final String RT_CAMERA_ANTIBANDING = "60hz";
    /**
     * These two charsets are used together to reinterpret decoded QR text in the preview callback.
     */
    private static final String CHARSET_UTF_8 = "utf-8";
    private static final String CHARSET_ISO_8859_1 = "iso8859-1";
    private static final String OPEN_CAMERA_THREAD_NAME = "openCamera";
    private FrameLayout mViewTip;
    private ImageView mIvQrBg;
    private FrameLayout mIvScan;
    /**
     * Camera index passed both to getCameraInfo and to Camera.open.
     */
    private int mCameraId = 0;
    private Camera mCamera;
    /**
     * Holds the result of doStartPreview; decodeRawData drops every frame while it is false.
     */
    private boolean mIsCameraOpened = false;
    /**
     * Set by doStopCamera and cleared by surfaceCreated, and read inside the locked block of
     * doOpenCamera, so a stop that happens first keeps the camera from being opened.
     */
    private boolean mIsCameraStopped = false;
    private WifiUtils mWifiUtils;
    /**
     * Filled by checkCameraFacing and later read for the facing and sensor orientation when the
     * display orientation is computed.
     */
    private Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
    private int mCameraState = PREVIEW_STOPPED;
    private boolean mIsPreviewing = false;
    /**
     * A single task instance that doStartPreview schedules on mTimer at a fixed period.
     */
    private AutoFocusTimerTask mFocusTimerTask = new AutoFocusTimerTask();
    /**
     * Cancelled and set to null in onPause; doStartPreview creates a new one if it finds null.
     */
    private Timer mTimer = new Timer();
    /**
     * Keeps repeated invalid frames from showing the dialog more than once; a dialog button clears
     * it.
     */
    private boolean mIsShowingScanFail;
    private AlertDialog mScanFailDialog;
    /**
     * Set when the user cancels the fail dialog, so frames still in flight no longer open it.
     */
    private boolean mIsExitScan = false;
    /**
     * Views whose margins FoldScreenUtils adjusts on configuration changes; initView adds the tip
     * view.
     */
    private List<ViewGroup> mMarginsUpdateGroupViewList = new ArrayList<>(1);

    private static final int LIST_SIZE = 1;

    /**
     * Timer tasks are used to start auto-focus
     *
     */
    private class AutoFocusTimerTask extends TimerTask {
        /**
         * Runs on the Timer's own thread. startAutoFocus is synchronized on the activity, so it
         * cannot interleave with doStopCamera releasing the camera.
         */
        @Override
        public void run() {
            startAutoFocus();
        }
    }

    // auto focus period in milliseconds
    private static final int SCHEDULE_PERIOD = 3000;
    // Callback after autofocus is complete
    private Camera.AutoFocusCallback mAutoFocusCallback = (success, camera) -> {
        // Only logs the outcome; the next focus attempt comes from the timer, not from here.
        if (success) {
            Log.i(TAG, "auto foucs is success");
        } else {
            Log.e(TAG, "auto foucs is failed");
        }
    };

    /**
     * Opens the camera off the UI thread and is started in surfaceCreated; the Thread object is
     * created once, with the activity.
     */
    private Thread mThread = new Thread(this::doOpenCamera, OPEN_CAMERA_THREAD_NAME);

    /**
     * Reads the camera facing first, then opens the camera and starts the preview while still
     * holding the activity lock, so the synchronized doStopCamera cannot release the camera
     * halfway through start-up.
     */
    public void doOpenCamera() {
        // Must come before doStartPreview, because setCameraDisplayOrientation reads mCameraInfo.
        checkCameraFacing();
        Log.i(TAG, "Camera open .");
        try {
            synchronized (this) {
                // The surface may have been destroyed, or the activity paused, before this thread
                // got to run.
                if (mIsCameraStopped) {
                    return;
                }
                mCamera = Camera.open(mCameraId);

                cameraHasOpened();
            }
        } catch (RuntimeException e) {
            // A RuntimeException from Camera.open or from starting the preview is only logged, and
            // the screen stays without a preview.
            Log.e(TAG, "Camera open failed");
        }
    }

    private void checkCameraFacing() {
        Log.i(TAG, "enter into checkCameraFacing ");
        try {
            // If this throws, mCameraInfo keeps its default fields, so facing stays 0, which
            // equals CAMERA_FACING_BACK.
            Camera.getCameraInfo(mCameraId, mCameraInfo);
            Log.i(TAG, "mCameraid: " + mCameraId + "/mCameraInfo.facing: " + mCameraInfo.facing);
        } catch (RuntimeException e) {
            Log.e(TAG, "checkCameraFacing exception");
        }
    }

    /**
     * start previewing
     *
     * @return true if the preview was started
     */
    public boolean doStartPreview() {
        // Returns false when the camera was never opened; cameraHasOpened stores this in
        // mIsCameraOpened.
        if (mCamera == null) {
            return false;
        }

        // When a preview is already running, it is stopped and false is returned, so
        // mIsCameraOpened becomes false and later frames are not decoded.
        if (mIsPreviewing) {
            mCamera.stopPreview();
            return false;
        }

        // The parameters are changed on a local copy and only take effect at the setParameters
        // call below.
        Camera.Parameters cameraParameters = mCamera.getParameters();
        cameraParameters.setAntibanding(RT_CAMERA_ANTIBANDING);
        cameraParameters.setPictureFormat(ImageFormat.JPEG);
        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

        setCameraDisplayOrientation(this, mCameraInfo, mCamera);
        mCamera.setParameters(cameraParameters);

        // Without a holder the preview still starts, but it has no surface to draw on.
        if (mHolder != null) {
            setPreviewDisplay(mHolder);
        }
        // Installed before startPreview so the frame callback is in place when frames start
        // arriving.
        setPreviewCallback();
        mCamera.startPreview();
        mIsPreviewing = true;

        // onPause sets the timer to null, so a new one is created here if needed.
        if (mTimer == null) {
            mTimer = new Timer();
        }

        // The first autofocus runs at once, then every 3000 ms, for as long as the timer is not
        // cancelled.
        mTimer.schedule(mFocusTimerTask, 0, SCHEDULE_PERIOD);

        return true;
    }

    /**
     * Per-frame pipeline: skip while a connection is under way, decode, reinterpret the text,
     * parse Wi-Fi data, then either report failure, connect, or enable Wi-Fi.
     */
    private void setPreviewCallback() {
        mCamera.setPreviewCallback((bytes, camera) -> {
            // Once WifiUtils reports a connection has started, frames are ignored, so one scan
            // does not start several connections.
            if (mWifiUtils.isStartConnected()) {
                Log.i(TAG, "onPreviewFrame, is start connected, return ");
                return;
            }
            if (bytes == null) {
                Log.e(TAG, "bytes is null!!!");
                return;
            }
            Result result = decodeRawData(bytes).orElse(null);
            if (result != null && result.getText() != null) {
                String textResult;
                try {
                    // Encodes the decoded text back to bytes as ISO-8859-1 and reads them as
                    // UTF-8, so text that the decoder returned one byte per character comes back
                    // as multi-byte characters. If a charset is unsupported, the raw text is used.
                    textResult = new String(result.getText().getBytes(CHARSET_ISO_8859_1), CHARSET_UTF_8);
                    Log.i(TAG, "Wifi dongle result received");
                } catch (UnsupportedEncodingException e) {
                    textResult = result.getText();
                }
                String[] wifiInfo = mWifiUtils.getWifiInfoFromQrcode(textResult);
                // Accepted only when the first element exists and is not empty; both the first and
                // second elements are then passed to connectHotSpotWithTimeOut.
                if (wifiInfo.length == 0 || wifiInfo[0] == null || wifiInfo[0].length() == 0) {
                    Log.e(TAG, "invalid QRCode");
                    if (!mIsExitScan) {
                        startScanFailedDialog();
                    }
                    return;
                }
                // With Wi-Fi off, this frame only switches Wi-Fi on; a later frame of the same
                // code, seen once Wi-Fi is enabled, starts the connection.
                if (mWifiUtils.isWifiEnable()) {
                    mWifiUtils.connectHotSpotWithTimeOut(wifiInfo[0], wifiInfo[1]);
                    startWaitingActivity();
                    return;
                }
                mWifiUtils.enableWifi();
            }
        });
    }

    /**
     * decode a preview frame
     *
     * @param bytes The preview frame to be decoded
     * @return the decoded result, or empty if decoding failed
     */
    private Optional<Result> decodeRawData(byte[] bytes) {
        // Frames that arrive before doStartPreview has returned true are dropped.
        if (!mIsCameraOpened) {
            Log.e(TAG, "mIsCameraOpened is not opened!!!! in decodeRawData(). mIsCameraOpened: " + mIsCameraOpened);
            return Optional.empty();
        }
        Camera.Size previewSize;
        try {
            // getParameters can throw once the camera is released; the frame is then skipped.
            previewSize = mCamera.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            return Optional.empty();
        }
        if (previewSize == null) {
            return Optional.empty();
        }
        // The region spans the whole frame, e.g. a 1920x1080 preview gives (0,0)-(1920,1080), so
        // the code is searched across the full image, not only under the on-screen scan frame.
        Rect rect = new Rect();
        rect.left = 0;
        rect.top = 0;
        rect.right = previewSize.width;
        rect.bottom = previewSize.height;

        Result result = null;
        // A fresh reader is created for each frame.
        MultiFormatReader multiFormatReader = new MultiFormatReader();
        try {
            result = multiFormatReader.decode(bytes, previewSize.width, previewSize.height, rect);
        } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
            Log.e(TAG, "decodeRawData occur exception");
        }
        if (result == null) {
            Log.e(TAG, "decodeRawData occur exception");
        }
        return Optional.ofNullable(result);
    }

    /**
     * stop the preview and release the camera
     */
    public synchronized void doStopCamera() {
        // Set before anything else, under the lock, so that an opening thread that has not entered
        // its block yet returns without opening.
        mIsCameraStopped = true;
        if (mCamera != null) {
            // The frame callback is removed before the preview stops, so no more frames reach
            // decodeRawData.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mIsPreviewing = false;
            try {
                mCamera.release();
            } catch (RuntimeException e) {
                Log.e(TAG, "camera run error");
            }
            // Clearing the field makes later calls, such as from onDestroy after onPause, only set
            // the flag.
            mCamera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "Enter into onPause");
        // Camera and timer are torn down, and then the activity finishes, so scanning does not
        // resume after leaving the screen.
        doStopCamera();

        // The stop flag set in doStopCamera is what keeps a pending open from going ahead; the
        // thread is interrupted and dropped.
        if (mThread != null && mThread.isAlive()) {
            mThread.interrupt();
            mThread = null;
        }

        // Cancelling stops future autofocus runs; purge removes the cancelled tasks from the
        // timer's queue.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        finish();
    }

    /**
     * set the orientation of the camera parameter
     *
     * @param activity The activity
     * @param cameraInfo The camera info
     * @param camera The camera
     */
    private void setCameraDisplayOrientation(Activity activity, Camera.CameraInfo cameraInfo, Camera camera) {
        // Worked example: a back camera with sensor orientation 90 and display rotation 0 gives
        // (90 - 0 + 360) % 360 = 90. A front camera with orientation 270 and rotation 0 gives (360
        // - 270 % 360) % 360 = 90, the front formula mirroring the rotation.
        int result;
        int degrees = getDisplayRotation(activity);
        if (isFrontCamera()) {
            result = (CIRCLE_DEGREE - (cameraInfo.orientation + degrees) % CIRCLE_DEGREE) % CIRCLE_DEGREE;
        } else {
            result = (cameraInfo.orientation - degrees + CIRCLE_DEGREE) % CIRCLE_DEGREE;
        }
        Log.i(TAG, "setDisplayOrientation = " + result);
        camera.setDisplayOrientation(result);
    }

    private boolean isFrontCamera() {
        return mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Converts the Surface rotation constant to degrees; a null activity, window manager or
     * display, or an unlisted value, yields 0.
     */
    private int getDisplayRotation(Activity activity) {
        Log.i(TAG, "get display rotation");
        if (activity == null) {
            Log.e(TAG, "ERROR CODE : CAMERA_ACTIVITY_NULL");
            return 0;
        }
        if (activity.getWindowManager() == null) {
            Log.e(TAG, "ERROR CODE : CAMERA_WINDOWMANAGER_NULL");
            return 0;
        }
        if (activity.getWindowManager().getDefaultDisplay() == null) {
            Log.e(TAG, "ERROR CODE : CAMERA_DISPLAY_NULL");
            return 0;
        }
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return CIRCLE_DEGREE_90;
            case Surface.ROTATION_180:
                return CIRCLE_DEGREE_180;
            case Surface.ROTATION_270:
                return CIRCLE_DEGREE_270;
        }
        return 0;
    }

    /**
     * Stores whether the preview started; this flag alone decides whether decodeRawData handles
     * frames.
     */
    private void cameraHasOpened() {
        mIsCameraOpened = doStartPreview();
    }

    /**
     * Stops the camera again in case onPause did not run first; with mCamera already null this
     * only sets the stop flag.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        doStopCamera();
    }

    /**
     * Window bars and the title bar are set up before setContentView, then views, then WifiUtils,
     * which is registered to call back into this activity.
     */
    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        mIsSuitBorder = false;
        super.onCreate(bundle);
        setNaviBarColor();
        initTitleBar();
        setContentView(R.layout.scan_layout1);
        BorderUiUtils.setActionBarPadding(this);
        initView();
        mWifiUtils = WifiUtils.getInstance(getApplicationContext());
        mWifiUtils.setScanSucCallback(this);
        // Stores -1 in the shared preferences each time the screen is created.
        Utils.setPreferenceValue(this, "current_preferences", "smart_network_original_status", -1);
    }

    private void initView() {
        // The surface view comes from the detectionengine module's resources; if it is missing, no
        // holder is registered and the camera never starts.
        SurfaceView mSurface = findViewById(
                com.hihonor.detectrepair.detectionengine.R.id.mCamera_Surface);
        if (mSurface == null) {
            Log.e(TAG, "ERROR CODE : CAMERA_SURFACEVIEW_NULL");
            return;
        }
        mIvScan = findViewById(R.id.iv_scan);
        mViewTip = findViewById(R.id.scan_tip);
        mIvQrBg = findViewById(R.id.iv_qr_bg);
        mMarginsUpdateGroupViewList.add(mViewTip);
        ViewGroup.LayoutParams layoutParams = mIvScan.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) layoutParams;
            // Places the scan frame so that its centre sits at 40 percent of the screen height,
            // e.g. height 2400 and frame 600 give 2400 / 5 * 2 - 600 / 2 = 660 px, using integer
            // division.
            int screenHeight = FoldScreenUtils.getDisplayMetrics().heightPixels;
            relativeParams.topMargin = screenHeight / FIVE_PERCENT * DOUBLE_DISTANCE
                    - getApplicationContext().getResources().getDimensionPixelSize(R.dimen.qrcode_frame_width)
                    / DOUBLE_DISTANCE;
            mIvScan.setLayoutParams(relativeParams);
        }
        mHolder = mSurface.getHolder();
        if (mHolder != null) {
            // These callbacks drive the whole camera life cycle: surfaceCreated opens the camera
            // and surfaceDestroyed stops it.
            mHolder.addCallback(this);
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        } else {
            Log.e(TAG, "ERROR CODE : CAMERA_SURFACEHOLDER_NULL");
        }
        // The dialog is built once and reused. Because it cannot be cancelled, a button is the
        // only way to close it, and each button clears mIsShowingScanFail.
        mScanFailDialog = new AlertDialog.Builder(this).setMessage(R.string.scan_qr_code_fail).setCancelable(false)
                .setPositiveButton(R.string.scan_qr_code_tring_scan, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mScanFailDialog.dismiss();
                        mIsShowingScanFail = false;
                        // Resets WifiUtils before the next scan attempt; the preview keeps
                        // delivering frames meanwhile.
                        mWifiUtils.reset();
                    }
                }).setNegativeButton(R.string.scan_qr_code_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mScanFailDialog.dismiss();
                        mIsShowingScanFail = false;
                        mIsExitScan = true;
                        finish();
                    }
                }).create();
    }

    /**
     * If the surface cannot be attached, the camera is closed, leaving mCamera null, so later
     * frames and autofocus calls are skipped.
     */
    private void setPreviewDisplay(SurfaceHolder holder) {
        try {
            if (mCamera != null) {
                mCamera.setPreviewDisplay(holder);
            }
        } catch (IOException e) {
            Log.e(TAG, "ERROR CODE : CAMERA_SET_PREVIEW_DISPLAY_HOLDER_EXCEPTION" + ", IOException");
            closeCamera();
        }
    }

    /**
     * Unlike doStopCamera, this neither sets the stop flag nor clears the frame callback. If
     * stopPreview or release throws, mCamera and the flags keep their earlier values.
     */
    private void closeCamera() {
        Log.i(TAG, "be about to close camera,mCameraState" +  mCameraState);
        if (mCamera != null) {
            Log.i(TAG, "stopPreview camera");
            try {
                mCamera.stopPreview();
                Log.i(TAG, "release camera");
                mCamera.release();
                mCamera = null;
                mCameraState = PREVIEW_STOPPED;
                mIsPreviewing = false;
            } catch (RuntimeException e) {
                Log.e(TAG, "closeCamera");
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(TAG, "surfaceChanged");
    }

    /**
     * The stop flag is cleared under the lock before the opening thread starts, so doOpenCamera
     * does not return early.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surface created");
        synchronized (this) {
            mIsCameraStopped = false;
        }
        mThread.start();
    }

    /**
     * The camera cannot keep drawing into a destroyed surface, so it is released here.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "SurfaceDestroyed");
        doStopCamera();
    }

    /**
     * Synchronized against doStopCamera. It is skipped until the preview is running and the camera
     * is present, and it sets the focus mode to auto before each autoFocus call.
     */
    private synchronized void startAutoFocus() {
        Log.i(TAG, "startAutoFocus");
        if (!mIsPreviewing) {
            Log.i(TAG, "mPreviewing:" + mIsPreviewing + ", mPreviewing:");
            return;
        }
        if (mCamera == null) {
            Log.e(TAG, "startAutoFocus function: camera is null");
            return;
        }
        Log.i(TAG, "real start focusing............");
        setAutoFocus();
        try {
            mCamera.autoFocus(mAutoFocusCallback);
            Log.i(TAG, "call camera autoFocus function");
        } catch (RuntimeException e) {
            Log.e(TAG, "autoFocus failed");
        }
    }

    /**
     * Parameter errors are only logged; startAutoFocus still calls autoFocus afterwards.
     */
    private void setAutoFocus() {
        Log.i(TAG, "setAutoFocus");
        if (mCamera == null) {
            Log.e(TAG, "setAutoFocus function: camera is null");
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters == null) {
                Log.e(TAG, "parameters = null");
                return;
            }
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            mCamera.setParameters(parameters);
        } catch (IllegalStateException e) {
            Log.e(TAG, "setAutoFocus function:set camera parameters is error");
        } catch (RuntimeException e) {
            Log.e(TAG, "camera get parameters fail");
        }
    }

    /**
     * The up button acts like back. True is returned for every item, so none is passed on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "option item selected at : " + item.getItemId());
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * By the time the window has focus, views have been laid out and getTop and getHeight are
     * real. For example, frame top 660, spacing 48 and tip height 100 give a tip margin of 660 -
     * 48 - 100 = 512, and the QR background is aligned to the frame top.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ViewGroup.LayoutParams layoutParams = mViewTip.getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams relativeParams = (FrameLayout.LayoutParams) layoutParams;
                int height = mViewTip.getHeight();
                int topMargin = mIvScan.getTop()
                    - getApplicationContext().getResources().getDimensionPixelSize(R.dimen.product_qrcodescan_tip_frame_space)
                    - height;
                relativeParams.topMargin = topMargin;
                mViewTip.setLayoutParams(relativeParams);
            }
            ViewGroup.LayoutParams ivScanParam = mIvQrBg.getLayoutParams();
            if (ivScanParam instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) ivScanParam;
                int topMargin = mIvScan.getTop();
                relativeParams.topMargin = topMargin;
                mIvQrBg.setLayoutParams(relativeParams);
            }
        }
    }

    /**
     * Reapplies FoldScreenUtils margins to the tip view after size or fold changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FoldScreenUtils.updateViewListMargins(this, mMarginsUpdateGroupViewList);
    }

    /**
     * Fulfils the WifiUtils callback and is also called straight after a connection starts; a
     * missing activity is only logged.
     */
    @Override
    public void startWaitingActivity() {
        try {
            Intent waitingIntent = new Intent(this, WaitingActivity.class);
            startActivity(waitingIntent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "activity not found");
        }
    }

    /**
     * The flag is set on the calling thread before posting, so repeated invalid frames post the
     * dialog only once until a button clears it.
     */
    private void startScanFailedDialog() {
        if (!mIsShowingScanFail) {
            mIsShowingScanFail = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mScanFailDialog.show();
                }
            });
        }
    }

    /**
     * Resets WifiUtils and sets the Wi-Fi-in-use flag on each resume; mWifiUtils is normally
     * already set by onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mWifiUtils != null) {
            mWifiUtils.reset();
        }
        WifiUtil.getInstance().setUsingWifiFlag(true);
    }

    /**
     * On Lollipop and later, the content is laid out behind the system bars. Newer EMUI SDK levels
     * clear the light-bar flags and make both bars transparent, while older ones use translucent
     * status and navigation flags.
     */
    private void setNaviBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            View decorView = window.getDecorView();
            int visibility = decorView.getSystemUiVisibility();
            if (BuildEx.VERSION.EMUI_SDK_INT >= 19) {
                visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                visibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                visibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                decorView.setSystemUiVisibility(visibility);
                window.setNavigationBarColor(Color.TRANSPARENT);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                visibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(visibility);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
                attributes.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
                attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
                window.setAttributes(attributes);
            }
        }
    }

    /**
     * Without an action bar nothing is set up. Otherwise the up arrow and title are shown, and the
     * background goes through ActionBarEx on newer EMUI SDK levels or through the standard setter
     * otherwise.
     */
    private void initTitleBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            Log.e(TAG, "actionBar is null");
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.scanning_qr_code);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        if (BuildEx.VERSION.EMUI_SDK_INT >= 17) {
            ActionBarEx.setAppbarBackground(actionBar, new ColorDrawable(getColor(R.color.actionbar_bg)));
        } else {
            actionBar.setBackgroundDrawable(new ColorDrawable(getColor(R.color.actionbar_bg)));
        }
    }
}
