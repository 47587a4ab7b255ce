package com.hihonor.detectrepair.detectionengine.calibrations;

import java.util.ArrayList;

/**
 * Told by CalibrationLoader once the calibration items of the device are known.
 */
public interface CalibrationConfigureLoad {
    /**
     * The calibration items, in the order they are run; empty when none is needed.
     *
     * @param calibrationInfos the items
     */
    void onLoadComplete(ArrayList<CalibrationInfo> calibrationInfos);
}
