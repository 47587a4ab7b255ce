package com.huawei.environment;

/**
 * The ambient light calibration algorithm of one light sensor family.
 */
public interface IAmbientLightCalibration {
    /**
     * Chooses the product by its id.
     *
     * @param productid the product id
     * @return 0 on success
     */
    int doPiplineChooseProduct(int productid);

    /**
     * Chooses the product by its id and a configuration.
     *
     * @param productid the product id
     * @param csvPath the configuration
     * @return 0 on success
     */
    int doPiplineChooseProduct(int productid, String csvPath);

    /**
     * Chooses the scene.
     *
     * @param scence the scene, from 1
     * @return 0 on success
     */
    int doPiplinePhaseChoose(int scence);

    /**
     * Imports the algorithm configuration.
     *
     * @param csvPath path of the configuration file
     * @return 0 on success
     */
    int doPiplineDataImport(String csvPath);

    /**
     * Chooses the length of the run.
     *
     * @param calibrationTime 0 for 10 s, 1 for 30 s
     * @return 0 on success
     */
    int doPiplineModchoose(short calibrationTime);

    /**
     * Hands one RGB reading to the algorithm.
     *
     * @param srcRgb the reading
     * @return the state first: 0 reading, 1 success, 2 failure; the result follows from index 2
     */
    int[] doPiplinePicAlsPush(int[] srcRgb);

    /**
     * Hands one RGB reading of scene 4 or 5 to the algorithm.
     *
     * @param srcRgb the reading
     * @return as doPiplinePicAlsPush
     */
    int[] doPiplinePicAlsPush5_4(int[] srcRgb);

    /**
     * Starts or stops the algorithm's app mode.
     *
     * @param temp 1 to start
     * @return 0 on success
     */
    int startOrStopApkModel(short temp);

    /**
     * The block to show and how to read it in the current scene.
     *
     * @return the block's values
     */
    int[] doPiplinePicInfoPull();

    /**
     * The algorithm's version.
     *
     * @return the version
     */
    int doPiplixneGetEdition();

    /**
     * Writes the result to the sensor's NV node.
     *
     * @param dataValue the result
     * @param nodePath the node
     * @return 0 on success
     */
    int writeInArrayNVData(int[] dataValue, String nodePath);
}
