/*
 * Vibration motor detection screen: it shows the motor title, hosts a VibratorFragment, and
 * reports the feature as present only when DtUtils says the device supports a vibrator. Unlike the
 * earpiece screen, it writes no result when the feature is missing.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.interaction.fragment.CommonStyleBaseFragment;
import com.hihonor.detectrepair.detectionengine.detections.interaction.fragment.VibratorFragment;
import com.hihonor.detectrepair.detectionengine.utils.DtUtils;

public class VibratorActivity extends DetectFragmentActivity {

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_manual_initial_motor;
    }

    @Override
    protected CommonStyleBaseFragment getFragment() {
        return new VibratorFragment();
    }

    @Override
    protected boolean hasFeature() {
        return DtUtils.isDeviceSupportVibrator(this);
    }
}
