/*
 * Applies a requested focus mode to a camera's Parameters only when the device lists it as
 * supported, otherwise logging a warning; the caller still has to pass the parameters to
 * setParameters.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.camera;

import android.hardware.Camera;

import androidx.annotation.NonNull;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.util.List;

/**
 * Camera Helper
 *
 */
public class CameraHelper {
    public static final String TAG = "CameraHelper";

    /**
     * setFocusModelIfSupport
     *
     * @param paramCamera     paramCamera
     * @param parameters      parameters
     * @param paramFocusModel paramFocusModel
     */
    public static void setFocusModelIfSupport(@NonNull Camera paramCamera,
                                              @NonNull Camera.Parameters parameters,
                                              @NonNull String paramFocusModel) {
        Log.i(TAG, "setFocusModelIfSupport:" + paramFocusModel);
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        // Continuous-picture mode first calls cancelAutoFocus on the camera, stopping any
        // autofocus in progress; other modes only change the parameters object.
        if (supportedFocusModes.contains(paramFocusModel)) {
            if (paramFocusModel.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                paramCamera.cancelAutoFocus();
            }
            parameters.setFocusMode(paramFocusModel);
        } else {
            Log.w(TAG, "the camera not support focusModel:" + paramFocusModel);
        }
    }
}
