package com.huawei.environment;

import com.huawei.environment.entity.ShowPicInfo;

/**
 * Told about the progress of an ambient light calibration.
 */
public interface ICalibrationResultCallback {
    /**
     * The light sensor's RGB data could be read or not.
     *
     * @param isNull true when no data could be read
     */
    void onPostRGBDataState(boolean isNull);

    /**
     * The calibration of all scenes succeeded.
     *
     * @param datas the result to write to the sensor
     */
    void onPostFinalCalibrationResult(int[] datas);

    /**
     * Where and how the block that the sensor measures is drawn in this scene.
     *
     * @param showPicInfo the block
     */
    void onUpdateBlockPosition(ShowPicInfo showPicInfo);

    /**
     * The algorithm configuration was imported or not.
     *
     * @param importSuc true when imported
     */
    void onPostImportCSVResult(boolean importSuc);

    /**
     * A scene was chosen.
     *
     * @param link the scene
     * @param result true when the algorithm accepted it
     */
    void onPostLinkSelectionResult(int link, boolean result);

    /**
     * State of the scene after one reading.
     *
     * @param link the scene
     * @param calibrationSate its state
     * @param caliImage what the algorithm returned
     */
    void onPostSingleCalibrationState(int link, AmbientLigthConfig.CalibrationSate calibrationSate, int[] caliImage);

    /**
     * The backlight level the scene needs, -1 when the calibration no longer needs one.
     *
     * @param level the level
     */
    void onUpdateCurrentBrightnessLevel(int level);
}
