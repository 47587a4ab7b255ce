/*
 * Walks a fixed set of test-item switches and, for each one that ParametersUtils reports as ok,
 * asks one DsmFtaCheck to run parseDmdFta with an item key and a module label. parseDmd is the
 * entry point and does nothing for a null context. checkSwitchForFta stops before building the
 * checker unless dsmCheckSwitch is ok and DetectHelper reports a last test index of zero or more.
 * The detect flag given to the constructor is passed unchanged to that checker, and the audio
 * items are handled in addAudioFta with the same instance.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.dmd;

import android.content.Context;

import com.hihonor.hwdetectrepair.commonbase.utils.DetectHelper;
import com.hihonor.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;

/**
 * Runs the DMD FTA check for every test item whose switch is enabled.
 *
 */
public class DsmStatusCheck {
    /**
     * Only read when building the DsmFtaCheck in checkSwitchForFta.
     */
    private int mDetectFlag;

    public DsmStatusCheck(int detectFlag) {
        this.mDetectFlag = detectFlag;
    }

    /**
     * Entry.
     *
     * @param context the context passed on to the FTA check
     */
    public void parseDmd(Context context) {
        if (context != null) {
            checkSwitchForFta(context);
        }
    }

    private void checkSwitchForFta(Context context) {
        if (!ParametersUtils.isItemValueOk("dsmCheckSwitch")) {
            return;
        }
        // A negative index ends the check with no parseDmdFta call at all.
        if (DetectHelper.getLastTestIndex() < 0) {
            return;
        }
        // A single checker serves every item below, including those in addAudioFta, and is created
        // only after both guards pass.
        DsmFtaCheck dsmFtaCheck = new DsmFtaCheck(mDetectFlag);
        if (ParametersUtils.isItemValueOk("MMITPTestSwitch")) {
            dsmFtaCheck.parseDmdFta(context, "tp", "TP");
        }
        if (ParametersUtils.isItemValueOk("MMILCDDisplayTestSwitch")) {
            dsmFtaCheck.parseDmdFta(context, "lcd_display", "LCD");
        }
        if (ParametersUtils.isItemValueOk("fingerPrintSensorTestSwitch")) {
            dsmFtaCheck.parseDmdFta(context, "finger_print", "Fingerprint");
        }
        // Rear camera, front camera and flashlight all report under the Camera label, so up to
        // three calls can target it.
        if (ParametersUtils.isItemValueOk("rearCameraTestSwitch")) {
            dsmFtaCheck.parseDmdFta(context, "rear_camera", "Camera");
        }
        if (ParametersUtils.isItemValueOk("frontCameraTestSwitch")) {
            dsmFtaCheck.parseDmdFta(context, "front_camera", "Camera");
        }
        if (ParametersUtils.isItemValueOk("MMIFlashLightTestSwitch")) {
            dsmFtaCheck.parseDmdFta(context, "flashlight", "Camera");
        }
        if (ParametersUtils.isItemValueOk("chargeMonitorSwitch")) {
            dsmFtaCheck.parseDmdFta(context, "charging_exception", "Charger");
            // charging_exception is run a second time under Battery only when batteryTestSwitch is
            // not ok; with both switches ok only the Charger call happens.
            if (!ParametersUtils.isItemValueOk("batteryTestSwitch")) {
                dsmFtaCheck.parseDmdFta(context, "charging_exception",
                    "Battery");
            }
        }
        // Runs whether or not the charge branch did, as long as the guards above passed.
        addAudioFta(context, dsmFtaCheck);
    }

    /**
     * Six audio items, all under the Audio label; each ok switch adds one call, in the order
     * listed.
     */
    private void addAudioFta(Context context, DsmFtaCheck dsmFtaCheck) {
        if (ParametersUtils.isItemValueOk("MMISpeakerTestSwitch")) {
            dsmFtaCheck.parseDmdFta(context, "speaker", "Audio");
        }
        if (ParametersUtils.isItemValueOk("MMIMicLoopTestSwitch")) {
            dsmFtaCheck.parseDmdFta(context, "main_mic", "Audio");
        }
        if (ParametersUtils.isItemValueOk("MMIMicLoop2TestSwitch")) {
            dsmFtaCheck.parseDmdFta(context, "main_mic_2", "Audio");
        }
        if (ParametersUtils.isItemValueOk("MMISubMicLoopTestSwitch")) {
            dsmFtaCheck.parseDmdFta(context, "sub_mic", "Audio");
        }
        if (ParametersUtils.isItemValueOk("MMISubMicLoop2TestSwitch")) {
            dsmFtaCheck.parseDmdFta(context, "sub_mic_2", "Audio");
        }
        if (ParametersUtils.isItemValueOk("MMIReceiverTestSwitch")) {
            dsmFtaCheck.parseDmdFta(context, "receiver", "Audio");
        }
    }
}
