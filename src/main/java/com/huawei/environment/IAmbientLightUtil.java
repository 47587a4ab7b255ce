package com.huawei.environment;

/**
 * Runs an ambient light calibration and writes its result.
 */
public interface IAmbientLightUtil {
    /**
     * Starts the calibration with the given algorithm configuration.
     *
     * @param csvDataPath path of the configuration file
     * @param timeType length of the run
     */
    void start(String csvDataPath, AmbientLigthConfig.TimeType timeType);

    /**
     * Stops the calibration.
     */
    void stop();

    /**
     * Writes the calibration result to the sensor's NV node.
     *
     * @param data the result
     * @param filePath the node, or empty for the default one
     * @return true when written
     */
    boolean writeNVData(int[] data, String filePath);

    /**
     * Sets who is told about the calibration's progress.
     *
     * @param callBack the callback
     */
    void registCalibrationStateCallBack(ICalibrationResultCallback callBack);
}
