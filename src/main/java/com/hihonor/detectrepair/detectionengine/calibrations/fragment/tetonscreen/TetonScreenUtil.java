/*
 * Static wrappers over DisplayEngineInterface for the panel color consistency feature. They cover
 * a support check, readers for default range and level RGB arrays, per-channel level setters,
 * main/full display mode switches, and start, finish and abort calibration scene actions. Each
 * call builds a fresh engine instance, and an engine result of 0 is read as success. Readers pass
 * a Bundle that the engine fills. When the engine returns nonzero, the key is missing or the array
 * is null, they return three zeros.
 */
package com.hihonor.detectrepair.detectionengine.calibrations.fragment.tetonscreen;

import android.os.Bundle;
import android.os.PersistableBundle;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.huawei.displayengine.DisplayEngineInterface;

import java.util.Arrays;

/**
 * TetonScreenUtil
 *
 */
public class TetonScreenUtil {
    private static final String TAG = "TetonScreenUtil";

    /**
     * 开启入参key:ACTION_START
     */
    private static final String ACTION_START = "ACTION_START";

    /**
     * 结束入参key:ACTION_FINISH
     */
    private static final String ACTION_FINISH = "ACTION_FINISH";

    /**
     * 停止入参key
     */
    private static final String ACTION_ABORT = "ACTION_ABORT";

    /**
     * 模式key:DisplayMode
     */
    private static final String DISPLAY_MODE = "DisplayMode";

    /**
     * 全屏:Full
     */
    private static final String FULL_SCREEN = "Full";

    /**
     * 主屏:Main
     */
    private static final String MAIN_SCREEN = "Main";

    /**
     * DefaultRanges
     */
    private static final String DEFAULT_RANGES = "DefaultRanges";

    /**
     * FullDefaultLevels
     */
    private static final String FULL_DEFAULT_LEVELS = "FullDefaultLevels";

    /**
     * MainDefaultLevels
     */
    private static final String MAIN_DEFAULT_LEVELS = "MainDefaultLevels";

    /**
     * DefaultLevels
     */
    private static final String DEFAULT_LEVELS = "DefaultLevels";

    /**
     * RGBDimension
     */
    private static final String RGB_DIMENSION = "RGBDimension";

    /**
     * level
     */
    private static final String RGB_DIMENSION_LEVEL = "level";

    /**
     * R
     */
    private static final String RGB_DIMENSION_OF_R = "R";

    /**
     * G
     */
    private static final String RGB_DIMENSION_OF_G = "G";

    /**
     * B
     */
    private static final String RGB_DIMENSION_OF_B = "B";

    /**
     * Effect feature
     */
    private static final String FEATURE_PANELCOLORCONSISTENCY = "FEATURE_PANELCOLORCONSISTENCY";

    /**
     * Effect EFFECT_TYPE_CALIB_RANGE
     */
    private static final String EFFECT_TYPE_CALIB_RANGE = "EFFECT_TYPE_CALIB_RANGE";

    /**
     * Effect EFFECT_TYPE_CALIB_LVLS
     */
    private static final String EFFECT_TYPE_CALIB_LVLS = "EFFECT_TYPE_CALIB_LVLS";

    /**
     * Effect EFFECT_TYPE_CALIB_INFO
     */
    private static final String EFFECT_TYPE_CALIB_INFO = "EFFECT_TYPE_CALIB_INFO";

    /**
     * Effect EFFECT_TYPE_DISPLAY_SWITCH
     */
    private static final String EFFECT_TYPE_DISPLAY_SWITCH = "EFFECT_TYPE_DISPLAY_SWITCH";

    /**
     * Scene SCENE_COLORCONSISTENCY_CALIB
     */
    private static final String SCENE_COLORCONSISTENCY_CALIB = "SCENE_COLORCONSISTENCY_CALIB";

    /**
     * SUPPORT_TETON_SCREEN:1
     */
    private static final int SUPPORT_TETON_SCREEN = 1;

    /**
     * RGB数组大小
     */
    private static final int RGB_ARRAY_SIZE = 3;

    /**
     * Static-only holder, so it cannot be instantiated.
     */
    private TetonScreenUtil() {
    }

    /**
     * 判断是否支持Teton屏幕校准
     *
     * @return boolean
     */
    public static boolean isSupportTetonScreen() {
        // Support means the engine reports exactly 1. Any other value, including 0, returns false.
        return getSupported(FEATURE_PANELCOLORCONSISTENCY) == SUPPORT_TETON_SCREEN;
    }

    private static int getSupported(String featureType) {
        // A new engine object per query, so no engine state is held between calls.
        DisplayEngineInterface engine = new DisplayEngineInterface();
        return engine.getSupported(featureType);
    }

    /**
     * 获取RGB范围
     *
     * @return 范围数组
     */
    public static int[] getDefaultRangeArray() {
        int[] rangeDefault = getRangeArray(DEFAULT_RANGES);
        Log.i(TAG, "defaultRangeArray:" + Arrays.toString(rangeDefault));
        return rangeDefault;
    }

    /**
     * 获取主屏初始化RGB值
     *
     * @return 范围数组
     */
    public static int[] getMainRangeArray() {
        int[] mainRangeArray = getRangeArray(MAIN_DEFAULT_LEVELS);
        Log.i(TAG, "mainRangeArray:" + Arrays.toString(mainRangeArray));
        return mainRangeArray;
    }

    /**
     * 获取全屏初始化RGB值
     *
     * @return 范围数组
     */
    public static int[] getFullRangeArray() {
        int[] fullRangeArray = getRangeArray(FULL_DEFAULT_LEVELS);
        Log.i(TAG, "fullRangeArray:" + Arrays.toString(fullRangeArray));
        return fullRangeArray;
    }

    /**
     * Every range lookup issues the same EFFECT_TYPE_CALIB_RANGE query, and type only chooses
     * which key to read from the filled bundle. For example, DEFAULT_RANGES reads "DefaultRanges".
     */
    private static int[] getRangeArray(String type) {
        Bundle bundle = new Bundle();
        int[] rangeArray = new int[RGB_ARRAY_SIZE];
        int effectRange = getEffect(FEATURE_PANELCOLORCONSISTENCY, EFFECT_TYPE_CALIB_RANGE, bundle);
        // The key is read only when the engine returns 0. Otherwise rangeArray keeps its zeroed
        // default of length 3.
        if (effectRange == 0 && bundle.containsKey(type)) {
            rangeArray = bundle.getIntArray(type);
        }
        // The null guard covers a key present with a non-int-array value. An array from the engine
        // is returned as-is, without a length check.
        return rangeArray == null ? new int[RGB_ARRAY_SIZE] : rangeArray;
    }

    /**
     * 获取主屏初始化RGB值
     *
     * @return 范围数组
     */
    public static int[] getMainLevelArray() {
        int[] mainLevelArray = getLevelArray(MAIN_SCREEN);
        Log.i(TAG, "mainLevelArray:" + Arrays.toString(mainLevelArray));
        return mainLevelArray;
    }

    /**
     * 获取全屏初始化RGB值
     *
     * @return 范围数组
     */
    public static int[] getFullLevelArray() {
        int[] fullLevelArray = getLevelArray(FULL_SCREEN);
        Log.i(TAG, "fullLevelArray:" + Arrays.toString(fullLevelArray));
        return fullLevelArray;
    }

    /**
     * The same bundle carries the input DisplayMode ("Main" or "Full") and receives the output
     * "DefaultLevels".
     */
    private static int[] getLevelArray(String screenDisplayMode) {
        Bundle bundle = new Bundle();
        bundle.putString(DISPLAY_MODE, screenDisplayMode);
        int effect = getEffect(FEATURE_PANELCOLORCONSISTENCY, EFFECT_TYPE_CALIB_LVLS, bundle);
        // A nonzero engine result or an absent key gives {0, 0, 0}, which is indistinguishable
        // from real zero levels.
        if (effect != 0 || !bundle.containsKey(DEFAULT_LEVELS)) {
            return new int[RGB_ARRAY_SIZE];
        }
        int[] rangeArray = bundle.getIntArray(DEFAULT_LEVELS);
        return rangeArray == null ? new int[RGB_ARRAY_SIZE] : rangeArray;
    }

    /**
     * Fresh engine per call. The engine is expected to write its results into the bundle passed
     * in.
     */
    private static int getEffect(String feature, String type, Bundle bundle) {
        DisplayEngineInterface engine = new DisplayEngineInterface();
        return engine.getEffect(feature, type, bundle);
    }

    /**
     * 设置红色RGB值
     *
     * @param rValue 设置R值
     * @return true成功
     */
    public static boolean setRgbLevelOfRed(int rValue) {
        return setRgbLevel(rValue, RGB_DIMENSION_OF_R);
    }

    /**
     * 设置绿色RGB值
     *
     * @param gValue 设置G值
     * @return true成功
     */
    public static boolean setRgbLevelOfGreen(int gValue) {
        return setRgbLevel(gValue, RGB_DIMENSION_OF_G);
    }

    /**
     * 设置蓝色RGB值
     *
     * @param bValue 设置B值
     * @return true成功
     */
    public static boolean setRgbLevelOfBlue(int bValue) {
        return setRgbLevel(bValue, RGB_DIMENSION_OF_B);
    }

    /**
     * Example: setRgbLevelOfRed(128) sends {RGBDimension: "R", level: 128} as
     * EFFECT_TYPE_CALIB_INFO. The value is not range-checked here.
     */
    private static boolean setRgbLevel(int value, String rgbLevel) {
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString(RGB_DIMENSION, rgbLevel);
        bundle.putInt(RGB_DIMENSION_LEVEL, value);
        int effect = setEffect(FEATURE_PANELCOLORCONSISTENCY, EFFECT_TYPE_CALIB_INFO, bundle);
        return effect == 0;
    }

    /**
     * 切换主屏激活
     *
     * @return true设置成功
     */
    public static boolean switchMainScreenActivate() {
        return switchScreenActivate(MAIN_SCREEN);
    }

    /**
     * 切换全屏激活
     *
     * @return true设置成功
     */
    public static boolean switchFullScreenActivate() {
        return switchScreenActivate(FULL_SCREEN);
    }

    /**
     * Sends DisplayMode "Main" or "Full" as EFFECT_TYPE_DISPLAY_SWITCH, and returns true only when
     * the engine returns 0.
     */
    private static boolean switchScreenActivate(String screenActive) {
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString(DISPLAY_MODE, screenActive);
        int effect = setEffect(FEATURE_PANELCOLORCONSISTENCY, EFFECT_TYPE_DISPLAY_SWITCH, bundle);
        return effect == 0;
    }

    /**
     * PersistableBundle is used for setters, and Bundle for the getEffect readers above.
     */
    private static int setEffect(String feature, String type, PersistableBundle bundle) {
        DisplayEngineInterface engine = new DisplayEngineInterface();
        return engine.setEffect(feature, type, bundle);
    }

    /**
     * 开启校准
     *
     * @return 设置是否成功
     */
    public static boolean setScreenInitialization() {
        // Start, finish and abort all go to the same calibration scene and differ only in the
        // action string. Each reports success only when the engine returns 0.
        return setScene(SCENE_COLORCONSISTENCY_CALIB, ACTION_START) == 0;
    }

    /**
     * 结束整个阶段的校准
     *
     * @return 设置是否成功
     */
    public static boolean setScreenActionFinish() {
        return setScene(SCENE_COLORCONSISTENCY_CALIB, ACTION_FINISH) == 0;
    }

    /**
     * 中止整个阶段的校准
     *
     * @return 设置是否成功
     */
    public static boolean setScreenActionAbort() {
        return setScene(SCENE_COLORCONSISTENCY_CALIB, ACTION_ABORT) == 0;
    }

    /**
     * Fresh engine per call, passing the scene name and action straight through.
     */
    private static int setScene(String scene, String mode) {
        DisplayEngineInterface engine = new DisplayEngineInterface();
        return engine.setScene(scene, mode);
    }
}
