/*
 * Checks the flashlight by switching the rear torch on when detection starts, and off when it
 * stops or the fragment pauses, then records the outcome. initData ends through errorExit when no
 * CameraManager can be obtained, and shows a toast when the battery is low. With a CameraManager,
 * the torch is toggled by reflection for camera ids "0" and "1" when they report a flash and face
 * back. Below API 24, startFlashLight instead opens the legacy Camera in torch mode and starts a
 * preview on a shared SurfaceTexture. saveDdtResultSaver turns the ignored state, or
 * mCurrentResult (NORMAL or FAIL), into a saved result.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Build;
import android.widget.Toast;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.hihonor.detectrepair.detectionengine.detections.interaction.view.FlashLightView;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

/**
 * 闪光灯检测界面。
 *
 */
public class FlashLightFragment extends CommonStyleBaseFragment {
    private static final String TAG = "FlashLightFragment";

    /**
     * SDK level compared with mVersion before the preview texture is attached in the legacy camera
     * path.
     */
    private static final int BUILD_VERSION = 11;

    /**
     * Values of mCurrentResult that saveDdtResultSaver treats as pass and failure; any other value
     * is only logged.
     */
    private static final int NORMAL = 1;

    private static final int FAIL = 2;

    private Camera.Parameters mParameters;

    /**
     * Parameters of the legacy camera, set to torch mode and a preview configuration in
     * startFlashLight.
     */
    private Camera.Parameters mCps;

    private int mVersion;

    /**
     * Class, method and field names used by torchCameraFlashlight for reflective access to
     * CameraManager and CameraCharacteristics.
     */
    private static final String CLASS_NAME_CAMERA_CHARACTER =
            "android.hardware.camera2.CameraCharacteristics";

    private static final String SET_TORCH_MODE = "setTorchMode";

    private static final String GET_CAMERA_CHARACTER = "getCameraCharacteristics";

    private static final String FLASH_INFO_AVAILABLE = "FLASH_INFO_AVAILABLE";

    private static final String LENS_FACING = "LENS_FACING";

    private static final String GET = "get";

    /**
     * A Utils reading equal to this value triggers the BatteryManager fallback; BATTERY_CAPACITY
     * is the percentage below which the low-battery toast appears.
     */
    private static final int BATTERY_CAPACITY_LOW = -1;

    private static final int BATTERY_CAPACITY = 10;

    private CameraManager mCameraManager;

    private Camera mCamera;

    /**
     * Preview target attached to the legacy camera before startPreview; as a static field it is
     * created once with the class and shared by every instance.
     */
    private static SurfaceTexture sSurfaceTexture = new SurfaceTexture(0);

    @Override
    protected void initData() {
        setModule("flashlight");
        // A device without the flash feature is recorded as -1 and errorExit runs; the setup below
        // then continues.
        if (!isSupportFlashLight()) {
            noFlashLight();
        }

        mVersion = Build.VERSION.SDK_INT;
        if (mVersion >= Build.VERSION_CODES.N) {
            Log.i(TAG, "SDK version >=24");
            Object systemService = mContext.getSystemService(Context.CAMERA_SERVICE);
            if (systemService instanceof CameraManager) {
                mCameraManager = (CameraManager) systemService;
            }
        }
        // mCameraManager is assigned only on API 24 or newer, so older SDKs, or a service that is
        // not a CameraManager, end here before super.initData runs.
        if (mCameraManager == null) {
            errorExit();
            return;
        }

        // Example: Utils reports -1, so BatteryManager is read instead; a reading of 9 shows the
        // toast and 10 does not. Without a BatteryManager the value stays -1, which is below 10
        // and also shows the toast.
        int batteryCapacity = Utils.getBatteryCapacity();
        if (batteryCapacity == BATTERY_CAPACITY_LOW) {
            Object service = mContext.getSystemService(Context.BATTERY_SERVICE);
            if (service instanceof BatteryManager) {
                BatteryManager batteryManager = (BatteryManager) service;
                batteryCapacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            } else {
                Log.i(TAG, "batteryManager is null ");
            }
        }
        if (batteryCapacity < BATTERY_CAPACITY) {
            Toast.makeText(mContext, R.string.dt_mmi_flash_battery_low, Toast.LENGTH_LONG).show();
        }
        // Base initialisation runs last, after the module name and the camera manager are set.
        super.initData();
    }

    @Override
    protected void initDdtResultSaver() {
        // Side detection marks the item -1 at the start; other modes reset the item's test counter
        // instead.
        if (isSideDetect()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("flashlight", -1);
        } else {
            DetectResultSaver.initTestTimes("flashlight");
        }
    }

    @Override
    protected void saveDdtResultSaver() {
        String testItem;
        // Detect flag 1 stores the result under a separate interaction item name; every other flag
        // uses "flashlight".
        if (mDetectFlag == 1) {
            testItem = "flash_light_interaction";
        } else {
            testItem = "flashlight";
        }
        // An ignored check (state -1) is saved as result 1 with false and returns without calling
        // onDetectFinish.
        if (mState == -1) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(testItem, 1, false);
            return;
        }
        switch (mCurrentResult) {
            case NORMAL:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(testItem, 0, true);
                break;
            // A failure also sets mFaultCode, adds fault advice for the item and saves a
            // ModuleInfo entry marked HW_FAIL.
            case FAIL:
                mFaultCode = "818003001";
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(testItem, 1, true);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(testItem, "818003001",
                        "518003001", 1);
                ModuleInfo.save(new ModuleInfo(null, testItem, "HW_FAIL"));
                break;
            default:
                Log.i(TAG, "nothing be cased ");
        }
        onDetectFinish();
    }

    @Override
    protected void stopDetect() {
        closeFlashLight();
    }

    @Override
    protected void startDetect() {
        startFlashLight();
    }

    /**
     * From API 24 the torch goes through CameraManager; on older SDKs the legacy Camera is opened
     * and lit through its flash mode and a running preview.
     */
    private void startFlashLight() {
        if (mVersion >= Build.VERSION_CODES.N) {
            setFlashlight(true);
        } else {
            mCamera = Camera.open();
            if (mCamera != null) {
                mCps = mCamera.getParameters();
            }
            if (mCps != null) {
                // A camera that lists no flash modes cannot take torch mode, so it is released at
                // once and nothing is lit.
                if (mCps.getSupportedFlashModes() == null
                        || mCps.getSupportedFlashModes().size() == 0) {
                    // 转点，设置Flash属性不成功
                    mCamera.release();
                    mCamera = null;
                } else {
                    List<Camera.Size> sizes = mCps.getSupportedPreviewSizes();
                    List<int[]> fpsRanges = mCps.getSupportedPreviewFpsRange();
                    // The first entry of each supported list is applied to the preview, and only
                    // when both lists are present.
                    if (sizes != null && fpsRanges != null) {
                        mCps.setPreviewFpsRange(fpsRanges.get(0)[0], fpsRanges.get(0)[1]);
                        mCps.setPreviewSize(sizes.get(0).width, sizes.get(0).height);
                    }
                    mCps.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    if (mCamera == null) {
                        return;
                    }
                    mCamera.setParameters(mCps);
                    try {
                        if (mVersion >= BUILD_VERSION) {
                            mCamera.setPreviewTexture(sSurfaceTexture);
                        }
                        mCamera.startPreview();
                    } catch (IOException exception) {
                        Log.e(TAG, "IOException");
                    }
                }
            }
        }
    }

    /**
     * Reverses startFlashLight. In the legacy branch mCamera ends up null, so a second call
     * (stopDetect followed by onPause) finds no camera and does nothing.
     */
    private void closeFlashLight() {
        if (mVersion >= Build.VERSION_CODES.N) {
            setFlashlight(false);
        } else {
            if (mCamera != null) {
                mParameters = mCamera.getParameters();
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(mParameters);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        }
    }

    private void setFlashlight(boolean enable) {
        // If reading the list throws, ids stays null and NullUtil.isNull ends the call without
        // touching the torch.
        String[] ids = null;
        try {
            // 获取cameraId列表
            ids = mCameraManager.getCameraIdList();
        } catch (CameraAccessException e) {
            Log.e(TAG, "Failed to interact with camera.");
        }
        if (NullUtil.isNull(ids)) {
            return;
        }

        for (String id : ids) {
            // Example: ids {"0","1","2"} give two calls, for "0" and "1"; each one switches the
            // torch only if it passes the flash and lens checks.
            if (!id.equals("0") && !id.equals("1")) {
                continue;
            }
            torchCameraFlashlight(enable, id);
        }
    }

    /**
     * Reads FLASH_INFO_AVAILABLE and LENS_FACING for one camera through reflection, and calls
     * setTorchMode only when the flash is available and the lens faces back. A non-Boolean flash
     * value counts as false, so missing data never turns the torch on.
     */
    private void torchCameraFlashlight(boolean enable, String id) {
        boolean isFlashAvailable;
        boolean hasFlash;
        int lensFacingState;
        try {
            Object useCamera2 = CompatUtils
                    .invokeMethod(GET_CAMERA_CHARACTER, mCameraManager, id);
            Class<?> cameraCharactersClass = CompatUtils
                    .getClass(CLASS_NAME_CAMERA_CHARACTER).orElse(null);
            Field flashField = CompatUtils.getField(cameraCharactersClass, FLASH_INFO_AVAILABLE).orElse(null);
            Object flashFieldValue = CompatUtils.getFieldValue(useCamera2, flashField).orElse(null);
            Object flashObj = CompatUtils
                    .invokeMethod(GET, useCamera2, flashFieldValue);
            if (flashObj instanceof Boolean) {
                isFlashAvailable = (boolean) flashObj;
            } else {
                isFlashAvailable = false;
            }
            Field lensField = CompatUtils.getField(cameraCharactersClass, LENS_FACING).orElse(null);
            Object lensFieldValue = CompatUtils.getFieldValue(useCamera2, lensField).orElse(null);
            Object facingObj = CompatUtils.invokeMethod(GET, useCamera2, lensFieldValue);
            if (facingObj instanceof Integer) {
                lensFacingState = (int) facingObj;
            } else {
                lensFacingState = 0;
            }
            hasFlash = isFlashAvailable && lensFacingState == CameraCharacteristics.LENS_FACING_BACK;
            Log.i(TAG, id + " isFlashAvailable:" + isFlashAvailable + " lensFacing:" + lensFacingState);
            if (hasFlash) {
                CompatUtils.invokeMethod(SET_TORCH_MODE, mCameraManager, id, enable);
            }
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "[setFlashlight] Exception happened");
        }
    }

    /**
     * Switching the torch off on pause keeps it from staying lit while the fragment is not in
     * front.
     */
    @Override
    public void onPause() {
        super.onPause();
        closeFlashLight();
    }

    private boolean isSupportFlashLight() {
        PackageManager pm = mContext.getPackageManager();
        boolean hasFL = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (!hasFL) {
            Log.i(TAG, "No FlashLight");
            return false;
        }
        return true;
    }

    private void noFlashLight() {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem("flashlight", -1);
        errorExit();
    }

    /**
     * Marks the item ignored with state -1. Outside quick intelligent detection it also finishes
     * the host activity, if that activity is neither finishing nor destroyed.
     */
    private void errorExit() {
        setState(-1);
        if (!DetectHelper.isQuickIntelligentDetection()) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }
    }

    @Override
    protected DetectView getDetectView() {
        // In quick intelligent detection the result display is turned off before the view is
        // returned.
        if (DetectHelper.isQuickIntelligentDetection()) {
            setIsShowResult(false);
        }
        return new FlashLightView(mContext);
    }

}
