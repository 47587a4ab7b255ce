/*
 * Video detection screen that hosts a VideoDetectFragment under the video detection title and
 * leaves the feature check to the base class.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.interaction.fragment.CommonStyleBaseFragment;
import com.hihonor.detectrepair.detectionengine.detections.interaction.fragment.VideoDetectFragment;

/**
 * 视频检测
 */
public class VideoDetectActivity extends DetectFragmentActivity {
    @Override
    protected CommonStyleBaseFragment getFragment() {
        return new VideoDetectFragment();
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_video_detection_title;
    }
}
