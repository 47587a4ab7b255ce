package com.huawei.environment.utils;

import com.huawei.environment.IAmbientLightCalibration;

/**
 * Binding backed by elle-native-lib, which chooses the product by id only.
 */
class ElleCalibrationUtil implements IAmbientLightCalibration  {
    static {
        System.loadLibrary("elle-native-lib");
    }


    /**
     * 对应产品
     *
     * @param productid 产品类型
     * @return 返回码
     */
    @Override
    public native int doPiplineChooseProduct(int productid);

    /**
     * The csv-taking overload is a no-op returning 0.
     */
    @Override
    public int doPiplineChooseProduct(int productid, String csvPath) {
        return 0;
    }

    /**
     * 算法版本选择
     *
     * @param calibrationTime 0代表10S 1代表30S
     * @return 返回码
     */
    @Override
    public native int doPiplineModchoose(short calibrationTime);

    /**
     *  开始接收ALS 数据
     * @param srcRgb  rgb数据
     * @return  返回新的数组，第一个参数0代表取数据中 1代表校准成功 2代表校准失败
     */
    @Override
    public native int[] doPiplinePicAlsPush(int[] srcRgb);
    /**
     *  开始接收ALS 数据
     * @param srcRgb  rgb数据
     * @return  返回新的数组，第一个参数0代表取数据中 1代表校准成功 2代表校准失败
     */
    @Override
    public native int[] doPiplinePicAlsPush5_4(int[] srcRgb);

    /**
     * Native read of RGB data from the given path, outside the interface.
     */
    public native String getRGBData(String path);


    @Override
    public native int startOrStopApkModel(short temp);


    @Override
    public native int[] doPiplinePicInfoPull();

    /**
     *
     * 向NV节点写值
     * @param dataValue  需要写入的NV值
     * @return 返回码 0代表成功
     */
    @Override
    public native int writeInArrayNVData(int[] dataValue, String nodePath);

    @Override
    public native int doPiplixneGetEdition();

    @Override
    public native int doPiplineDataImport(String csvPath);

    @Override
    public native int doPiplinePhaseChoose(int scence);
}
