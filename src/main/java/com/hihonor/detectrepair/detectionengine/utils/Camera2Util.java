package com.hihonor.detectrepair.detectionengine.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Size;
import android.view.Surface;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Camera2 Util
 *
 */
public class Camera2Util {
    private static final String TAG = "Camera2Util";
    private static final String EMPTY_STRING = "";
    private static final int SENSOR_ORIENTATION_0 = 0;
    private static final int SENSOR_ORIENTATION_90 = 90;
    private static final int SENSOR_ORIENTATION_180 = 180;
    private static final int SENSOR_ORIENTATION_270 = 270;

    private Camera2Util() {
    }

    /**
     * Safely get isSwappedDimensions
     *
     * @param activity The Activity is used to get the windowManager
     * @param characteristics The CameraCharacteristics is used to get sensorOrientation
     * @return true if the width and height are swapped in the useful test interface, false otherwise
     */
    public static boolean isSwappedDimensions(Activity activity, CameraCharacteristics characteristics) {
        // A missing argument or orientation reports "not swapped" rather than throwing, so callers
        // fall back to the unswapped size.
        if (activity == null || characteristics == null) {
            Log.e(TAG, "isSwappedDimensions init error");
            return false;
        }
        int displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        if (sensorOrientation == null) {
            Log.e(TAG, "sensorOrientation null error");
            return false;
        }
        return checkSwappedDimensions(displayRotation, sensorOrientation);
    }

    /**
     * Returns true when the sensor is mounted a quarter turn from the current display rotation, so
     * preview width and height must be swapped. Example: display ROTATION_0 with sensor 90 gives
     * true, and display ROTATION_90 with sensor 90 gives false.
     */
    private static boolean checkSwappedDimensions(int displayRotation, int sensorOrientation) {
        switch (displayRotation) {
            case Surface.ROTATION_0 :
            case Surface.ROTATION_180 :
                if (sensorOrientation == SENSOR_ORIENTATION_90 || sensorOrientation == SENSOR_ORIENTATION_270) {
                    return true;
                }
                break;
            case Surface.ROTATION_90 :
            case Surface.ROTATION_270 :
                if (sensorOrientation == SENSOR_ORIENTATION_0 || sensorOrientation == SENSOR_ORIENTATION_180) {
                    return true;
                }
                break;
            // Any value outside the four Surface rotations is logged and treated as not swapped.
            default :
                Log.e(TAG, "Display rotation is invalid: " + displayRotation);
                return false;
        }
        return false;
    }

    /**
     * Find the most suitable resolution for opening the camera (greater than the minimum and less than the maximum)
     *
     * @param choices The size of the camera
     * @param minSize The minimum supported size
     * @param maxSize The Maximum supported size
     * @param aspectRatio The aspect ratio
     * @return Resolution that best meets the requirements
     */
    public static Size chooseOptimalSize(Size[] choices, Size minSize, Size maxSize, Size aspectRatio) {
        // Sizes larger than maxSize in either dimension are dropped. Those left split into ones
        // meeting minSize in both dimensions and ones too small in at least one.
        List<Size> bigEnough = new ArrayList<>();
        List<Size> notBigEnough = new ArrayList<>();
        for (Size item : choices) {
            if (item.getWidth() <= maxSize.getWidth() && item.getHeight() <= maxSize.getHeight()) {
                if (item.getWidth() >= minSize.getWidth() && item.getHeight() >= minSize.getHeight()) {
                    bigEnough.add(item);
                } else {
                    notBigEnough.add(item);
                }
            }
        }
        // Prefer the smallest-area size that meets the minimum. Failing that, take the
        // largest-area size that is too small. Example: with min 640x480 and choices 1920x1080,
        // 1280x720 and 320x240, the result is 1280x720.
        if (bigEnough.size() > 0) {
            // Area ties keep whichever equal-area size Collections.min or max meets first.
            Size minOfSize = Collections.min(bigEnough, new CompareSizesByArea());
            Log.i(TAG,
                "preview size min:getHeight" + minOfSize.getHeight() + ",getWidth" + minOfSize.getWidth());
            return minOfSize;
        } else if (notBigEnough.size() > 0) {
            Size maxOfSize = Collections.max(notBigEnough, new CompareSizesByArea());
            Log.i(TAG,
                "preview size max:getHeight" + maxOfSize.getHeight() + ",getWidth" + maxOfSize.getWidth());
            return maxOfSize;
        } else {
            Log.e(TAG, "Can not find any suitable preview size");
            // Reached when every choice exceeds maxSize. An empty choices array throws here, and a
            // null array throws at the loop.
            return choices[0];
        }
    }

    /**
     * Compare the size of the two sizes
     */
    public static class CompareSizesByArea implements Comparator<Size> {
        /**
         * Rewrite the compare of Comparator
         *
         * @param lhs The left size
         * @param rhs The right size
         * @return This compares are greater than, less than, or equal to a minimum or maximum value, respectively
         * When the return value is greater than 0 the value on the left is larger
         */
        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast it to long to ensure that the multiplication will not
            // overflow
            return Long.signum(
                (long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    /**
     * Get name of the multiple camera title.
     *
     * @param context the context.
     * @param microName the microName.
     * @return name about multiple camera.
     */
    public static String getMultipleCameraTitle(Context context, String microName) {
        if (context == null) {
            return EMPTY_STRING;
        }
        Log.i(TAG, "micro name" + microName);
        String title = EMPTY_STRING;
        switch (microName) {
            case "Micro":
                title = context.getString(R.string.dt_mmi_image_Micro);
                break;
            case "Wide":
                title = context.getString(R.string.dt_mmi_image_Wide);
                break;
            case "Mono":
                title = context.getString(R.string.dt_mmi_image_Mono);
                break;
            case "CV":
                title = context.getString(R.string.dt_mmi_image_CV);
                break;
            case "TOF":
                title = context.getString(R.string.dt_mmi_image_TOF);
                break;
            // "Sub-Aux" and "Depth" share one label.
            case "Sub-Aux":
            case "Depth":
                title = context.getString(R.string.dt_mmi_image_Depth);
                break;
            case "Tele":
                title = context.getString(R.string.dt_mmi_image_Tele);
                break;
            default:
                break;
        }
        return title;
    }
}
