package com.hihonor.detectrepair.detectionengine.detections.interaction;

/**
 * The detection engine's name for the base screen of one detection item. All of the behaviour
 * (detection modes, result codes, the manual_detect_result broadcast for the support service) is
 * that of {@link com.hihonor.diagnosis.ui.activity.DetectBaseActivity}; this type lets the
 * engine's fragment hosts be recognised by the engine's code.
 */
public abstract class DetectBaseActivity extends com.hihonor.diagnosis.ui.activity.DetectBaseActivity {
}
