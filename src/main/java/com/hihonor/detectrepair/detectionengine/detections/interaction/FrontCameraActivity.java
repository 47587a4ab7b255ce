/*
 * Reuses the rear camera check unchanged and only swaps in front-side settings.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import com.hihonor.detectrepair.detectionengine.R;

/**
 * Runs the front camera check in two stages: the main front camera (id 1) first, then the other
 * front cameras, and merges both results into one state, as RearCameraActivity does for the rear.
 */
public class FrontCameraActivity extends RearCameraActivity {
    private static final int FRONT_CAMERA_ID = 1;

    /**
     * Sets the front side's camera id, module name, pictures and next screen.
     */
    public FrontCameraActivity() {
        // The values are set in the constructor, so they are in place before any lifecycle method
        // of the parent reads them.
        mCameraId = FRONT_CAMERA_ID;
        mModuleBaseName = "front_camera";
        mTitleRes = R.string.dt_mmi_manual_initial_frontcamera;
        mImageRes = R.drawable.dt_mmi_camera_front;
        mFailAdviceRes = R.string.dt_mmi_manual_fail_frontcamera;
        mMultipleClass = MultipleFrontCameraActivity.class;
    }
}
