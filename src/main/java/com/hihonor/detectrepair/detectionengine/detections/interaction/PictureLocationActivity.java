/*
 * Plugs the picture-location check into DetectFragmentActivity: getFragment returns a new
 * PictureLocationFragment on each call, and getActionBarTitle supplies the image location info
 * string resource as the title.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.interaction.fragment.CommonStyleBaseFragment;
import com.hihonor.detectrepair.detectionengine.detections.interaction.fragment.PictureLocationFragment;

public class PictureLocationActivity extends DetectFragmentActivity {

    @Override
    protected CommonStyleBaseFragment getFragment() {
        return new PictureLocationFragment();
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_image_location_info_title;
    }
}
