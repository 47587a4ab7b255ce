/*
 * Plugs the picture-damaged check into DetectFragmentActivity: getFragment returns a new
 * PictureDamagedFragment on each call, and getActionBarTitle supplies the SD card check string
 * resource as the title.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.interaction.fragment.CommonStyleBaseFragment;
import com.hihonor.detectrepair.detectionengine.detections.interaction.fragment.PictureDamagedFragment;

/**
 * 检测图片损坏
 *
 */
public class PictureDamagedActivity extends DetectFragmentActivity {
    @Override
    protected CommonStyleBaseFragment getFragment() {
        return new PictureDamagedFragment();
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_sd_card_check;
    }
}
