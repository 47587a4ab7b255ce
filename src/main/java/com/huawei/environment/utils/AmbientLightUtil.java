/*
 * Runs a five-scene ambient light calibration against an executor and reports each step through a
 * registered callback. start imports the CSV config, picks product and timing mode, then moves to
 * scene 1. For each scene, refreshViewWithShowPicInfo selects the phase, reports the display block
 * and backlight level, and schedules calibrationRunnable on a Handler. The runnable reads RGB data
 * and pushes it to the algorithm, and dealPullMsg decides whether to read again, advance, fail or
 * finish. registCalibrationStateCallBack and setProductType must be called before start, and the
 * handler callbacks share the scene and counter fields.
 */
package com.huawei.environment.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.environment.AmbientLigthConfig;
import com.huawei.environment.IAmbientLightUtil;
import com.huawei.environment.ICalibrationResultCallback;
import com.huawei.environment.R;
import com.huawei.environment.entity.ShowPicInfo;

import java.io.File;

public class AmbientLightUtil implements IAmbientLightUtil {
    static String TAG = "QYF_AmbientLightUtil";
    /**
     * Packed results delivered after scene 5: scene 2 fills [0..1], scene 3 fills [2..3], scene 4
     * fills 13 values at [4..16], and scene 5 fills 42 values at [17..58], so 2+2+13+42 = 59
     * slots; scene 1 adds nothing.
     */
    private int[] finalResult = new int[59];
    private static AmbientLightUtil ambientLightUtil;
    private ICalibrationResultCallback calibrationResultCallback;
    private AmbientLightCalibrationExecutor ambientLightCalibrationExecutor;
    private AmbientLigthConfig.ProductType productType = AmbientLigthConfig.ProductType.NONE;
    private int algorithmType;
    private boolean isChoseScence = false;
    private long firstDelay;
    private long perDelay;
    private int recoderTimes;
    private int currentScence;
    //算法csv文件存储路径
    private String csvDataPath;
    private AmbientLigthConfig.TimeType timeType;

    private AmbientLightUtil(Context context) {
        ambientLightCalibrationExecutor = AmbientLightCalibrationExecutor.getInstance(context);
    }

    /**
     * The context is used only when the singleton is first built; later calls ignore their
     * argument.
     */
    public static AmbientLightUtil getInstance(Context context) {
        synchronized (AmbientLightUtil.class) {
            if (ambientLightUtil == null) {
                ambientLightUtil = new AmbientLightUtil(context);
            }
        }
        return ambientLightUtil;
    }

    public void setProductType(AmbientLigthConfig.ProductType productType, Object... args) {
        this.productType = productType;
        // The executor maps the product to an algorithm type; -1 changes how start and each scene
        // select the product.
        algorithmType = ambientLightCalibrationExecutor.setProType(productType, args);
    }

    /**
     * 从资源文件中复制csv数据到sdcard
     *
     * @param csvName 需要复制到sdcard的名字
     * @return 复制结果
     */
    public String copyCSVData2Sdcard(String csvName) {
        // Always copies the same raw resource, stored under the caller's file name.
        return copyCSVData2Sdcard(R.raw.pipline_test_elle_70s, csvName);
    }

    private String copyCSVData2Sdcard(int resId, String csvName) {
        return ambientLightCalibrationExecutor.copyToSDCard(resId, csvName);
    }

    @Override
    public void start(String csvDataPath, AmbientLigthConfig.TimeType timeType) {
        if (calibrationResultCallback == null) {
            throw new NullPointerException("calibrationResultCallback == null,you should call method AmbientLightUtil.registCalibrationStateCallBack() first");
        }
        if (this.productType == AmbientLigthConfig.ProductType.NONE) {
            throw new NullPointerException("calibrationResultCallback == null,you should call method AmbientLightUtil.setProductType() before");
        }
        //没有选择产品配置文件时先选择产品
        if (algorithmType == -1) {
            Log.i(TAG, "start: 选择对应产品");
            ambientLightCalibrationExecutor.doPiplineChooseProduct(algorithmType);
        }
        boolean importRes = ambientLightCalibrationExecutor.importConfigFile(csvDataPath);
        calibrationResultCallback.onPostImportCSVResult(algorithmType == -1 ? true : importRes);
        Log.i(TAG, "start: 导入配置文件");
        if (importRes || algorithmType == -1) {
            if (algorithmType != -1) {
                Log.i(TAG, "start: 选择对应产品");
                // For a real type, the product is chosen only after a successful import.
                ambientLightCalibrationExecutor.doPiplineChooseProduct(algorithmType);
            }
            this.csvDataPath = csvDataPath;
            //如果时间类型为30s则单独设置
            if (timeType == AmbientLigthConfig.TimeType.TIME_30S) {
                ambientLightCalibrationExecutor.doPiplineModchoose((short) 1);
            } else {
                ambientLightCalibrationExecutor.doPiplineModchoose((short) 0);
            }
            Log.i(TAG, "start: 设置校准时长");
            isChoseScence = true;
            this.timeType = timeType;
            // Reset to 0 so that refreshViewWithShowPicInfo(true) increments it to scene 1.
            currentScence = 0;
            ambientLightCalibrationExecutor.startOrStopApkModel((short) 1);
            refreshViewWithShowPicInfo(true);
        } else {
            // A failed import cancels pending reads and deletes the file at csvDataPath if it is
            // set.
            stop();
        }
    }


    private void dealPullMsg(int[] res) {
        // res[0] is the state (1 success, 2 failure, anything else means keep reading); the
        // scene's payload starts at res[2].
        int state = res[0];
        StringBuffer desc = new StringBuffer("");
        if (state == 1) {
            // Cancels pending reads and deletes the imported CSV file before the result is
            // handled, so no stale read runs while the next scene is set up.
            stop();
            calibrationResultCallback.onPostSingleCalibrationState(currentScence,
                    AmbientLigthConfig.CalibrationSate.SUCCESSED, res);
            if (currentScence == 2) {
                finalResult[0] = res[2];
                finalResult[1] = res[3];
            } else if (currentScence == 3) {
                finalResult[2] = res[2];
                finalResult[3] = res[3];
            } else if (currentScence == 4) {
                for (int iIndex = 0; iIndex < 13; iIndex++) {
                    finalResult[iIndex + 4] = res[iIndex + 2];
                }
            } else if (currentScence == 5) {
                for (int iIndex = 0; iIndex < 42; iIndex++) {
                    finalResult[iIndex + 17] = res[iIndex + 2];
                }
            }
            //如果是第五个场景说明完成整个环节
            if (currentScence == 5) {
                //将背光等级清空
                calibrationResultCallback.onUpdateCurrentBrightnessLevel(-1);
                calibrationResultCallback.onPostFinalCalibrationResult(finalResult);
            } else if (currentScence < 5) {
                isChoseScence = true;
                refreshViewWithShowPicInfo(isChoseScence);
            }
        } else if (state == 2) {
            //校验失败
            stop();
            Log.i(TAG, "校验失败 " + currentScence);
            //将背光等级清空
            calibrationResultCallback.onUpdateCurrentBrightnessLevel(-1);
            calibrationResultCallback.onPostSingleCalibrationState(currentScence, AmbientLigthConfig.CalibrationSate.ERRO, res);
        } else {
            isChoseScence = false;
            //直接回调用户状态
            calibrationResultCallback.onPostSingleCalibrationState(currentScence, AmbientLigthConfig.CalibrationSate.CONTINUE, res);
            // Each read still in progress uses one of the scene's reads; when the count reaches 0
            // the runnable reloads the same scene's window instead of pushing. With readTime 3,
            // three pushes that do not finish are followed by refreshViewWithShowPicInfo(false).
            recoderTimes--;
            calibrationHandler.postDelayed(calibrationRunnable, perDelay);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the singleton, so all
     * reads run on that thread.
     */
    Handler calibrationHandler = new Handler();
    Runnable calibrationRunnable = new Runnable() {
        @Override
        public void run() {
            int[] rgbData = ambientLightCalibrationExecutor.getRGBData();
            // A null reading (empty node or read error) is reported as an RGB data failure and
            // ends the session.
            if (rgbData == null) {
                calibrationResultCallback.onPostRGBDataState(true);
                stop();
                return;
            }
            if (recoderTimes > 0) {
                int res[] = null;
                //如果当前场景为4或5,需要用adjust5_4算法
                if(currentScence == 4 || currentScence == 5){
                    res = ambientLightCalibrationExecutor.doPiplinePicAlsPush5_4(rgbData);
                }else{
                    res = ambientLightCalibrationExecutor.doPiplinePicAlsPush(rgbData);
                }
                dealPullMsg(res);
            }else{
                refreshViewWithShowPicInfo(false);
            }
        }
    };

    /**
     * 刷新取值窗口配置信息
     *
     * @param nextSence 是否是下一个场景
     */
    private void refreshViewWithShowPicInfo(boolean nextSence) {
        int result;
        // Only a move to the next scene increments the scene and selects the phase; a false
        // argument just reloads the read window and counters for the current scene.
        if (nextSence) {
            currentScence++;
            if (this.algorithmType != -1) {
                ambientLightCalibrationExecutor.doPiplineChooseProduct(algorithmType);
            }
            result = ambientLightCalibrationExecutor.doPiplinePhaseChoose(currentScence);
            Log.i(TAG, "refreshViewWithShowPicInfo: 选择环节");
            calibrationResultCallback.onPostLinkSelectionResult(currentScence, result == 0);
            // A non-zero phase result has already been reported as failure through
            // onPostLinkSelectionResult, so the session stops here.
            if (result != 0) {
                stop();
                return;
            }
        }
        //开始取数据
        ShowPicInfo picInfo = ambientLightCalibrationExecutor.getShowPicInfo();
        firstDelay = picInfo.readDelayTime;
        perDelay = picInfo.readPerDelay;
        recoderTimes = picInfo.readTime;
        calibrationResultCallback.onUpdateBlockPosition(picInfo);
        //更新背光等级
        calibrationResultCallback.onUpdateCurrentBrightnessLevel(picInfo.backLightLevel);
        Log.i(TAG, "refreshViewWithShowPicInfo: " + recoderTimes + "   " + currentScence + "   " + this.timeType);
        if (recoderTimes > 0) {
            // Removing first keeps a single pending read even if this is reached while one is
            // still queued.
            calibrationHandler.removeCallbacks(calibrationRunnable);
            calibrationHandler.postDelayed(calibrationRunnable, firstDelay);
        }else{
            if(timeType == AmbientLigthConfig.TimeType.TIME_30S){
                //场景1和4在取值次数为0时仍取一次值
                if((currentScence == 1 || currentScence == 4) && recoderTimes == 0){
                    recoderTimes = 1;
                    calibrationHandler.removeCallbacks(calibrationRunnable);
                    calibrationHandler.postDelayed(calibrationRunnable, firstDelay);
                }
            }else{
                Log.i(TAG, "refreshViewWithShowPicInfo: 算法次数异常");
            }
        }
    }

    public void setRGBPath(String filePath) {
        ambientLightCalibrationExecutor.setRgbDataPath(filePath);
    }

    public void setNVPath(String filePath) {
        ambientLightCalibrationExecutor.setNvFileNodeName(filePath);
    }

    @Override
    public void stop() {
        if (calibrationHandler != null && calibrationRunnable != null) {
            calibrationHandler.removeCallbacks(calibrationRunnable);
        }
        // csvDataPath is null until start succeeds, so before that only pending reads are
        // cancelled.
        if (!TextUtils.isEmpty(csvDataPath) && ambientLightCalibrationExecutor != null && new File(csvDataPath).exists()) {
            ambientLightCalibrationExecutor.deletConfirmData(csvDataPath);
        }
    }

    @Override
    public boolean writeNVData(int[] data, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            // An empty path uses the executor's default node; both branches report success only
            // when the executor returns 0.
            return 0 == ambientLightCalibrationExecutor.writeInArrayNVData(data);
        } else {
            return 0 == ambientLightCalibrationExecutor.writeInArrayNVData(data, filePath);
        }
    }

    @Override
    public void registCalibrationStateCallBack(ICalibrationResultCallback callBack) {
        calibrationResultCallback = callBack;
    }

    public void releaseSrc() {
        // Unlike stop, this only cancels pending reads and leaves the CSV file in place.
        calibrationHandler.removeCallbacks(calibrationRunnable);
    }

}
