/*
 * Sends each calibration step to the algorithm object that setProType picks, and reads sensor data
 * through the shared data utility. The public methods match the algorithm's steps: choosing the
 * product, importing the configuration, choosing the mode and phase, pulling the block of a scene,
 * pushing readings and writing the result. Every step except the data-utility calls needs a prior
 * setProType. With no algorithm loaded, a step returns false, -1 or a one-element failure array.
 * The algorithm and any entry live in the single process-wide instance, so all callers share them,
 * and a later setProType replaces them for everyone.
 */
package com.huawei.environment.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.environment.AmbientLigthConfig;
import com.huawei.environment.IAmbientLightCalibration;
import com.huawei.environment.entity.BeiJingALEntry;
import com.huawei.environment.entity.ShowPicInfo;

/**
 * Hands the steps of an ambient light calibration to the algorithm of the chosen light sensor
 * family (Anna, Elle or BeiJing, each in its native library) and reads the sensor's RGB data
 * through CalibrationDataUtil. When the family's native library cannot be loaded, every step
 * reports failure, so the calibration ends as failed.
 */
public class AmbientLightCalibrationExecutor {
    private static final String TAG = "AmbientLightCalibrationExecutor";
    /**
     * copyToSDCard always writes under this one file name, whatever resource it copies.
     */
    private static final String CSV_FILE_NAME = "pipline_test_elle_70s.csv";
    /**
     * This is the node the one-argument writeInArrayNVData uses until setNvFileNodeName changes
     * it.
     */
    private static final String DEFAULT_NV_NODE = "/sys/class/sensors/als_sensor/als_calibrate_under_tp";
    /**
     * Int steps return this when no algorithm is loaded.
     */
    private static final int RESULT_FAIL = -1;
    /**
     * The push steps return an array holding only this value when no algorithm is loaded.
     */
    private static final int STATE_FAIL = 2;

    // layout of the pulled block values, the same as a row of the calibration table
    private static final int INDEX_UP_LEFT_X = 2;
    private static final int INDEX_UP_LEFT_Y = 3;
    private static final int INDEX_WIDTH = 4;
    private static final int INDEX_HEIGHT = 5;
    /**
     * Each color takes three consecutive slots (red, green, blue), so SHOW uses 6 to 8, BACK 9 to
     * 11 and SIDE 18 to 20. Slots 0 and 1 are never read.
     */
    private static final int INDEX_SHOW_RGB = 6;
    private static final int INDEX_BACK_RGB = 9;
    private static final int INDEX_BACK_LIGHT_LEVEL = 12;
    private static final int INDEX_SHOW_TIME = 13;
    private static final int INDEX_READ_DELAY_TIME = 14;
    private static final int INDEX_READ_TIME = 15;
    private static final int INDEX_READ_PER_DELAY = 16;
    private static final int INDEX_SIDE_FLAG = 17;
    private static final int INDEX_SIDE_RGB = 18;
    private static final int INDEX_SIDE_WIDTH = 21;
    /**
     * The highest slot read is 21, so a pulled array needs at least 22 values before any slot is
     * read.
     */
    private static final int PIC_INFO_SIZE = 22;

    private static AmbientLightCalibrationExecutor sExecutor;

    private final CalibrationDataUtil mCalibrationDataUtil;

    /**
     * Null before setProType, and also when the product has no algorithm or its library fails to
     * link. Every step checks it before calling.
     */
    private IAmbientLightCalibration mCalibration;

    /**
     * Used only when doPiplineChooseProduct gets id -1. Every setProType clears it.
     */
    private BeiJingALEntry mBeiJingEntry;

    private String mNvFileNodeName = DEFAULT_NV_NODE;

    private AmbientLightCalibrationExecutor(Context context) {
        mCalibrationDataUtil = CalibrationDataUtil.getInstance(context);
    }

    /**
     * The executor of the process; only the first context is kept.
     *
     * @param context the context
     * @return the executor
     */
    public static synchronized AmbientLightCalibrationExecutor getInstance(Context context) {
        // The method is synchronized, so two callers arriving first at the same time still build
        // only one instance.
        if (sExecutor == null) {
            sExecutor = new AmbientLightCalibrationExecutor(context);
        }
        return sExecutor;
    }

    /**
     * Chooses the algorithm of the product.
     *
     * @param productType the product
     * @param args a BeiJingALEntry for ALL_PRODUCTS
     * @return the product id for the algorithm, -1 when the product is chosen by its entry
     */
    public int setProType(AmbientLigthConfig.ProductType productType, Object... args) {
        // Cleared first so an entry from an earlier call never reaches a later product choice.
        // Only a BeiJingALEntry passed as the first argument is kept; any other argument is
        // ignored.
        mBeiJingEntry = null;
        if (args != null && args.length > 0 && args[0] instanceof BeiJingALEntry) {
            mBeiJingEntry = (BeiJingALEntry) args[0];
        }
        // The algorithm is replaced even when loading fails, so a failed load leaves no earlier
        // algorithm active. The product id is returned either way.
        mCalibration = loadCalibration(productType);
        return productType.getProductId();
    }

    private IAmbientLightCalibration loadCalibration(AmbientLigthConfig.ProductType productType) {
        // A class whose native code cannot be loaded or linked throws a LinkageError, such as
        // UnsatisfiedLinkError, when it is first used. Catching it here turns a missing library
        // into a null algorithm.
        try {
            switch (productType) {
                case ANNA_AMS_3701:
                case ANNA_STK_32670:
                    return new AnnaCalibrationUtil();
                case ELLE_APDS_9253:
                case ELLE_AMS_3701:
                    return new ElleCalibrationUtil();
                case ALL_PRODUCTS:
                    return new BeiJingCalibrationUtil();
                // Product types not listed above get no algorithm.
                default:
                    return null;
            }
        } catch (LinkageError error) {
            Log.e(TAG, "calibration library of " + productType + " is not available");
            return null;
        }
    }

    /**
     * Copies a raw resource into a folder as the algorithm's configuration file.
     *
     * @param resId the raw resource
     * @param filePath the folder
     * @return the path of the copy, empty when it failed
     */
    public String copyToSDCard(int resId, String filePath) {
        // An empty folder is refused before the utility is called.
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        try {
            return mCalibrationDataUtil.copyToSDCard(filePath, CSV_FILE_NAME, resId);
        } catch (Throwable throwable) {
            Log.e(TAG, "copy configuration failed");
            return "";
        }
    }

    /**
     * Chooses the product; a product chosen by its entry passes the entry's type and panel.
     *
     * @param productId the product id, -1 for the entry
     * @return 0 on success
     */
    public int doPiplineChooseProduct(int productId) {
        if (mCalibration == null) {
            return RESULT_FAIL;
        }
        // Id -1 uses the entry's type and panel only when setProType received an entry. Without an
        // entry, -1 is passed on as an ordinary id.
        if (productId == -1 && mBeiJingEntry != null) {
            return mCalibration.doPiplineChooseProduct(mBeiJingEntry.getProType(), mBeiJingEntry.getLcdTypeStr());
        }
        return mCalibration.doPiplineChooseProduct(productId);
    }

    /**
     * Imports the algorithm configuration.
     *
     * @param csvPath path of the configuration file
     * @return true when imported
     */
    public boolean importConfigFile(String csvPath) {
        if (mCalibration == null || TextUtils.isEmpty(csvPath)) {
            return false;
        }
        // The algorithm reports 0 for success; any other code becomes false.
        return mCalibration.doPiplineDataImport(csvPath) == 0;
    }

    /**
     * This step and the next two pass their argument straight to the algorithm and return its code
     * unchanged.
     */
    public int doPiplineModchoose(short calibrationTime) {
        return mCalibration == null ? RESULT_FAIL : mCalibration.doPiplineModchoose(calibrationTime);
    }

    public int startOrStopApkModel(short temp) {
        return mCalibration == null ? RESULT_FAIL : mCalibration.startOrStopApkModel(temp);
    }

    public int doPiplinePhaseChoose(int scence) {
        return mCalibration == null ? RESULT_FAIL : mCalibration.doPiplinePhaseChoose(scence);
    }

    public int[] doPiplinePicAlsPush(int[] rgbData) {
        // With no algorithm, the caller gets a one-element array holding STATE_FAIL instead of the
        // algorithm's state array.
        return mCalibration == null ? new int[] {STATE_FAIL} : mCalibration.doPiplinePicAlsPush(rgbData);
    }

    public int[] doPiplinePicAlsPush5_4(int[] rgbData) {
        return mCalibration == null ? new int[] {STATE_FAIL} : mCalibration.doPiplinePicAlsPush5_4(rgbData);
    }

    /**
     * The block of the current scene, as pulled from the algorithm; with no values no reading is
     * made.
     *
     * @return the block
     */
    public ShowPicInfo getShowPicInfo() {
        ShowPicInfo info = new ShowPicInfo();
        // A missing algorithm, a null array and an array shorter than 22 values all give a block
        // whose fields are all zero.
        int[] values = mCalibration == null ? null : mCalibration.doPiplinePicInfoPull();
        if (values == null || values.length < PIC_INFO_SIZE) {
            Log.e(TAG, "no block information");
            return info;
        }
        info.upLeft_x = values[INDEX_UP_LEFT_X];
        info.upLeft_y = values[INDEX_UP_LEFT_Y];
        info.width = values[INDEX_WIDTH];
        info.height = values[INDEX_HEIGHT];
        // Color.rgb packs three slots into one opaque color. For example, slots 6 to 8 holding
        // 255, 0, 0 give 0xFFFF0000.
        info.showRgb = Color.rgb(values[INDEX_SHOW_RGB], values[INDEX_SHOW_RGB + 1], values[INDEX_SHOW_RGB + 2]);
        info.backRgb = Color.rgb(values[INDEX_BACK_RGB], values[INDEX_BACK_RGB + 1], values[INDEX_BACK_RGB + 2]);
        info.backLightLevel = values[INDEX_BACK_LIGHT_LEVEL];
        info.showTime = values[INDEX_SHOW_TIME];
        info.readDelayTime = values[INDEX_READ_DELAY_TIME];
        info.readTime = values[INDEX_READ_TIME];
        info.readPerDelay = values[INDEX_READ_PER_DELAY];
        info.sideFlag = values[INDEX_SIDE_FLAG];
        info.sideRgb = Color.rgb(values[INDEX_SIDE_RGB], values[INDEX_SIDE_RGB + 1], values[INDEX_SIDE_RGB + 2]);
        info.sideWidth = values[INDEX_SIDE_WIDTH];
        return info;
    }

    /**
     * One RGB reading of the light sensor.
     *
     * @return the reading, null when it could not be read
     */
    public int[] getRGBData() {
        // Goes straight to the utility, so it works even when no algorithm is loaded.
        return mCalibrationDataUtil.getRGBData();
    }

    public void setRgbDataPath(String filePath) {
        mCalibrationDataUtil.setRgbDataFilePath(filePath);
    }

    public void setNvFileNodeName(String filePath) {
        // The path is stored without checks and used by every later one-argument write.
        mNvFileNodeName = filePath;
    }

    /**
     * Deletes the imported configuration file.
     *
     * @param csvPath its path
     */
    public void deletConfirmData(String csvPath) {
        mCalibrationDataUtil.deleteConData(csvPath);
    }

    /**
     * Writes the result to the NV node set by setNvFileNodeName.
     *
     * @param data the result
     * @return 0 on success
     */
    public int writeInArrayNVData(int[] data) {
        return writeInArrayNVData(data, mNvFileNodeName);
    }

    /**
     * Writes the result to the given NV node.
     *
     * @param data the result
     * @param nodePath the node
     * @return 0 on success
     */
    public int writeInArrayNVData(int[] data, String nodePath) {
        // Returns -1 without touching the node when no algorithm is loaded.
        return mCalibration == null ? RESULT_FAIL : mCalibration.writeInArrayNVData(data, nodePath);
    }
}
