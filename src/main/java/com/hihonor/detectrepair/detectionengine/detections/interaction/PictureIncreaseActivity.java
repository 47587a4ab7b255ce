/*
 * Plugs the picture-increase check into DetectFragmentActivity: getFragment returns a new
 * PictureIncreaseFragment on each call, and getActionBarTitle supplies the
 * picture-increases-abnormally string resource as the title.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.interaction.fragment.CommonStyleBaseFragment;
import com.hihonor.detectrepair.detectionengine.detections.interaction.fragment.PictureIncreaseFragment;

/**
 * 图片异常增多
 *
 */
public class PictureIncreaseActivity extends DetectFragmentActivity {
    @Override
    protected CommonStyleBaseFragment getFragment() {
        return new PictureIncreaseFragment();
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_picture_increases_abnormally_title;
    }
}
