/*
 * Sets which animation the mic check screen shows. Each call first stops the current animation.
 * States 0 and 1 then show the bottom animation, states 2 and 3 the top one. Any other state makes
 * the whole-phone indicator layout visible instead.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.mic;

import android.content.Context;
import android.view.View;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.view.AutoDetectView;

/**
 * Mic detect view
 **/
public class MicAutoDetectView extends AutoDetectView {

    private static final String TAG = "MicAutoDetectView";

    public MicAutoDetectView(Context context) {
        super(context);
    }

    public void setCurrentAnimation(int state) {
        stopAnimation();

        switch (state) {
            case 0:
            case 1:
                showBottomAnimation();
                break;
            case 2:
            case 3:
                showTopAnimation();
                break;
            default:
                // No animation runs in this branch; only the indicator layout is made visible.
                findViewById(R.id.mic_detect_layout_rl_indicate_all_phone).setVisibility(View.VISIBLE);
                break;
        }
    }
}
