/*
 * Earpiece detection screen: it hosts a ReceiverFragment, and its feature check asks AudioUtils
 * whether an earpiece exists. When none exists, the "receiver" item is recorded as -1 in the saver
 * for the current flag. In quick intelligent detection the title switches to that mode's title.
 */
package com.hihonor.detectrepair.detectionengine.detections.interaction;

import com.hihonor.detectrepair.detectionengine.R;
import com.hihonor.detectrepair.detectionengine.detections.function.audio.audiotest.AudioUtils;
import com.hihonor.detectrepair.detectionengine.detections.interaction.fragment.CommonStyleBaseFragment;
import com.hihonor.detectrepair.detectionengine.detections.interaction.fragment.ReceiverFragment;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

public class ReceiverActivity extends DetectFragmentActivity {

    @Override
    protected int getActionBarTitle() {
        if (isQuickIntelligentDetection()) {
            return R.string.quick_intelligent_detection_title;
        }
        return R.string.dt_mmi_manual_initial_earpiece;
    }

    @Override
    protected CommonStyleBaseFragment getFragment() {
        return new ReceiverFragment();
    }

    @Override
    protected boolean hasFeature() {
        boolean hasFeature = AudioUtils.isReceiverExists();
        if (!hasFeature) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("receiver", -1);
        }
        return hasFeature;
    }
}
