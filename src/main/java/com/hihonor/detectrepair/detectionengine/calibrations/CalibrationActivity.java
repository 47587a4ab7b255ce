/*
 * Steps through the device's calibration screens before the field test. onCreate asks
 * CalibrationLoader for the items and keeps a copy of them. startCalibrateItem then finds the
 * finished item's name in that list and puts the fragment of the next known item into the
 * container. Names with no fragment are logged and skipped, and once the list runs out the
 * activity returns RESULT_OK and finishes.
 */
package com.hihonor.detectrepair.detectionengine.calibrations;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.camera.TofCalibrationFragment;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.fingerprint.FingerprintCalibrationFragment;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.lightsensor.LightSensorCalibrationFragment;
import com.hihonor.detectrepair.detectionengine.calibrations.fragment.tetonscreen.TetonScreenFragment;
import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Runs the calibrations the device needs, one screen after the other, before the field test.
 * The items come from CalibrationLoader; each calibration fragment calls startCalibrateItem with
 * its own name when it is done, and after the last one the activity finishes with RESULT_OK.
 */
public class CalibrationActivity extends FragmentActivity {
    private static final String TAG = "CalibrationActivity";

    /**
     * Starts empty, so a null answer from the loader leaves nothing to run and the activity
     * finishes at once.
     */
    private List<CalibrationInfo> mCalibrationItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dt_calibration_activity);
        setActionBarTitle(getString(R.string.calibration_title));
        CalibrationLoader.getInstance().getAllCalibrationItem(this, calibrationInfos -> {
            // The answer is ignored if the activity is already finishing or destroyed, so no
            // fragment is committed to it.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (calibrationInfos != null) {
                mCalibrationItems = new ArrayList<>(calibrationInfos);
            }
            startCalibrateItem(null);
        });
    }

    /**
     * Shows the calibration that follows the given one, or finishes after the last.
     *
     * @param tag name of the calibration just done, null to start with the first
     */
    public void startCalibrateItem(String tag) {
        // A tag that matches no item, null included, leaves next at 0 and restarts from the first
        // item; a match at index i continues from i + 1. Example: with items cal_light_sensor,
        // cal_x, cal_fingerprint and tag cal_light_sensor, next is 1. cal_x has no fragment and is
        // skipped, so cal_fingerprint is shown.
        int next = 0;
        for (int index = 0; index < mCalibrationItems.size(); index++) {
            if (TextUtils.equals(mCalibrationItems.get(index).getName(), tag)) {
                next = index + 1;
                break;
            }
        }
        while (next < mCalibrationItems.size()) {
            String name = mCalibrationItems.get(next).getName();
            Optional<Fragment> fragment = createFragment(name);
            if (fragment.isPresent()) {
                Log.i(TAG, "start calibration " + name);
                // replace removes the previous calibration's fragment. commitAllowingStateLoss
                // lets the switch happen even after the state was saved, though the switch is then
                // lost if the activity is recreated.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.calibration_container, fragment.get(), name)
                        .commitAllowingStateLoss();
                return;
            }
            Log.e(TAG, "unknown calibration " + name);
            next++;
        }
        // Also reached at once when the list is empty.
        Log.i(TAG, "all calibrations done");
        setResult(RESULT_OK);
        finish();
    }

    private Optional<Fragment> createFragment(String name) {
        // A switch on a null String throws NullPointerException, hence this check first.
        if (name == null) {
            return Optional.empty();
        }
        switch (name) {
            case "cal_light_sensor":
                return Optional.of(new LightSensorCalibrationFragment());
            case "cal_fingerprint":
                return Optional.of(new FingerprintCalibrationFragment());
            case "cal_camera_tof":
                return Optional.of(new TofCalibrationFragment());
            case "cal_teton_screen":
                return Optional.of(new TetonScreenFragment());
            default:
                return Optional.empty();
        }
    }

    /**
     * Sets the title of the action bar, for the calibration shown.
     *
     * @param title the title
     */
    public void setActionBarTitle(String title) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }
}
