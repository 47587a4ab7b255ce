/*
 * JNI binding for the calibration library loaded from beijing-native-lib. Most interface methods
 * go straight to native code, and updateBrightnessValue and getRGBData(path) are extra native
 * entry points.
 */
package com.huawei.environment.utils;

import android.util.Log;

import com.huawei.environment.IAmbientLightCalibration;

public class BeiJingCalibrationUtil implements IAmbientLightCalibration {
    static {
        System.loadLibrary("beijing-native-lib");
    }

    @Override
    public int doPiplineChooseProduct(int productid) {
        Log.i("QHJHJHJH", "doPiplineChooseProduct: ");
        return 0;
    }

    @Override
    public native int doPiplineChooseProduct(int productid, String csvPath);

    @Override
    public native int doPiplineModchoose(short calibrationTime);

    @Override
    public native int[] doPiplinePicAlsPush(int[] srcRgb);

    @Override
    public native int[] doPiplinePicAlsPush5_4(int[] srcRgb);

    @Override
    public native int startOrStopApkModel(short temp);

    @Override
    public native int[] doPiplinePicInfoPull();

    @Override
    public native int writeInArrayNVData(int[] dataValue, String nodePath);

    @Override
    public native int doPiplixneGetEdition();

    @Override
    public native int doPiplineDataImport(String csvPath);

    @Override
    public native int doPiplinePhaseChoose(int scence);

    public native int updateBrightnessValue(int currentBacklight);

    public native String getRGBData(String path);
}
