package com.huawei.environment.utils;

import com.huawei.environment.IAmbientLightCalibration;

/**
 * Native algorithm binding backed by anna-native-lib, loaded when the class initialises.
 */
class AnnaCalibrationUtil implements IAmbientLightCalibration {
    static {
        System.loadLibrary("anna-native-lib");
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
     * The csv-taking overload is a no-op returning 0; this variant chooses the product by id only.
     */
    @Override
    public int doPiplineChooseProduct(int productid, String spName) {
        return 0;
    }

    /**
     * 环节选择
     *
     * @param scence 环节
     * @return 返回码 0代表成功
     */
    @Override
    public native int doPiplinePhaseChoose(int scence);

    /**
     * 导入csv配置数据
     *
     * @param csvPath csv文件路径
     * @return 返回码
     */
    @Override
    public native int doPiplineDataImport(String csvPath);

    /**
     * 算法版本选择
     *
     * @param calibrationTime 0代表10S 1代表30S
     * @return 返回码
     */
    @Override
    public native int doPiplineModchoose(short calibrationTime);

    /**
     * 开始接收ALS 数据
     *
     * @param srcRgb rgb数据
     * @return 返回新的数组，第一个参数0代表取数据中 1代表校准成功 2代表校准失败
     */
    @Override
    public native int[] doPiplinePicAlsPush(int[] srcRgb);

    @Override
    public native int[] doPiplinePicAlsPush5_4(int[] srcRgb);

    /**
     * Not part of the interface; the path names the file the native side reads from.
     */
    public native String getRGBData(String path);


    /**
     * 开始或停止APK模式
     *
     * @param temp 1代表开始
     */
    @Override
    public native int startOrStopApkModel(short temp);

    /**
     * 拉取取值窗口信息
     *
     * @return 返回结果
     */
    @Override
    public native int[] doPiplinePicInfoPull();

    @Override
    public native int doPiplixneGetEdition();


    /**
     * 写NV值
     *
     * @return 返回码 0代表成功
     */
    @Override
    public native int writeInArrayNVData(int[] dataValue, String nodePath);
}
