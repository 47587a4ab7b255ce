/*
 * Chooses the speaker check's animation. Each call stops the current animation, then picks by
 * type. Type 1 uses the top or bottom animation depending on whether the device has a top speaker.
 * Types 2 and 4 compare the index against a threshold of 1 or 2. Any other type shows the
 * whole-phone indicator layout.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction.speaker;

import android.content.Context;
import android.view.View;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.view.AutoDetectView;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.utils.PlatformUtils;

/**
 * Speaker detect view
 *
 **/
public class SpeakerAutoDetectView extends AutoDetectView {

    public SpeakerAutoDetectView(Context context) {
        super(context);
    }

    public void setSpeakerCurrentAnimation(int index, int type) {
        stopAnimation();
        switch (type) {
            case 1:
                if (Utils.isTopSpeaker()) {
                    showTopAnimation();
                } else {
                    showBottomAnimation();
                }
                break;
            case 2:
                showSpeakerCurrentAnimation(index, 1);
                break;
            case 4:
                showSpeakerCurrentAnimation(index, 2);
                break;
            default:
                findViewById(R.id.mic_detect_layout_rl_indicate_all_phone).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * On a tablet, an index below successState shows the top animation; on other devices it shows
     * the bottom one, and the choice flips at or above it. For example, type 4 with index 1 on a
     * phone gives 1 < 2, so bottom.
     */
    private void showSpeakerCurrentAnimation(int index, int successState) {
        if (PlatformUtils.isTablet()) {
            if (index < successState) {
                showTopAnimation();
            } else {
                showBottomAnimation();
            }
        } else {
            if (index < successState) {
                showBottomAnimation();
            } else {
                showTopAnimation();
            }
        }
    }
}
