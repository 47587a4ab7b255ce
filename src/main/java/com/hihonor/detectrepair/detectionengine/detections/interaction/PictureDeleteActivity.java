/*
 * Plugs the picture-delete check into DetectFragmentActivity: getFragment returns a new
 * PictureDeleteFragment on each call, and getActionBarTitle supplies the pic_can_not_be_deleted
 * string resource as the title.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.interaction.fragment.CommonStyleBaseFragment;
import com.hihonor.detectrepair.detectionengine.detections.interaction.fragment.PictureDeleteFragment;

/**
 * 删除 图片
 *
 */
public class PictureDeleteActivity extends DetectFragmentActivity {
    @Override
    protected CommonStyleBaseFragment getFragment() {
        return new PictureDeleteFragment();
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.pic_can_not_be_deleted;
    }
}
