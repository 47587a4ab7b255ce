/*
 * Base detection task that a runner first sets up with init and then runs through call. init
 * records the scene and id, builds the DetectInfo from device details and log paths, stores the
 * completion callback, and lets the subclass mark itself as interactive. call runs
 * performDetection and passes the result to the callback unless the task is interactive.
 */
package com.hihonor.diagnosis.pluginsdk;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.hihonor.faulttreeengine.DetectInfo;
import com.hihonor.faulttreeengine.DeviceDetails;
import com.hihonor.faulttreeengine.commonutils.FaulttreeUtils;

import java.io.File;

/**
 * 检测任务类
 */
public abstract class DetectionTask extends BaseTask {
    private static final String TAG = "DetectionTask";
    /**
     * Log database path handed to DetectInfo.
     */
    private static final String DEFAULT_DB_PATH = "/data/log/log.db";

    protected Context mContext;
    protected DetectInfo mDetectInfo;
    protected DetectionTaskCallback mDetectionCallback;
    /**
     * Set by subclasses in setTrueIfInteractionTask; when true, call does not report the result.
     */
    protected boolean mIsInteractionTask = false;

    public DetectionTask(Context context) {
        this.mContext = context;
    }

    /**
     * 初始化
     *
     * @param context 上下文
     * @param resources 资源
     * @param scene 检测场景
     * @param taskId 任务id
     * @param callback 回调
     */
    public void init(Context context, Resources resources, int scene, String taskId, DetectionTaskCallback callback) {
        // Must run before initDetectInfo, which reads mTaskScene.
        super.init(scene, taskId);
        initDetectInfo(context, resources);
        this.mDetectionCallback = callback;
        setTrueIfInteractionTask();
        FaulttreeUtils.setDetectType(scene);
    }

    /**
     * 获取任务是否为带交互任务
     *
     * @return 是否带交互
     */
    public boolean isInteractionTask() {
        return mIsInteractionTask;
    }

    /**
     * 返回交互activity的名称
     *
     * @return 交互activity的名称
     */
    public String getInteractionActivityName() {
        // Default for tasks with no interaction screen: an empty name.
        return "";
    }

    private void initDetectInfo(Context context, Resources resources) {
        DeviceDetails deviceInfo = new DeviceDetails.Builder(DeviceInfo.getProduct(), DeviceInfo.getPlatform())
                .setCpuName(DeviceInfo.getCpuName())
                .setRamSize(DeviceInfo.getRamSize())
                .setResolution(DeviceInfo.getDeviceResolution())
                .setBatteryCapacity(DeviceInfo.getBatteryCapacity())
                .setDeviceType(DeviceInfo.getDeviceType())
                .build();
        // The reset log path is "files" under the data directory of the constructor's context,
        // while the context passed to init becomes the DetectInfo context.
        mDetectInfo = new DetectInfo.Builder("", null, deviceInfo)
                .setLogPath(DEFAULT_DB_PATH)
                .setDetectScene(mTaskScene)
                .setResetLogPath(getAppDataDir(mContext) + File.separator + "files")
                .setContext(context)
                .setPluginResources(resources)
                .build();
    }

    /**
     * 获取应用数据目录
     *
     * @param context context
     * @return 应用数据目录，context为空时返回null
     */
    public static String getAppDataDir(Context context) {
        String appDataDir = null;
        if (context != null) {
            // From API 24 the data directory is read directly; before that, the parent of the
            // files directory is that same directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                appDataDir = context.getDataDir().getPath();
            } else {
                appDataDir = context.getFilesDir().getParent();
            }
        }
        return appDataDir;
    }

    /**
     * 设置任务是否为带交互任务
     */
    protected abstract void setTrueIfInteractionTask();

    /**
     * 执行任务
     *
     * @return 执行结果
     */
    @Override
    public Integer call() {
        DetectionResult detectionResult = performDetection();

        // 交互任务不在此处回调结果
        if (!mIsInteractionTask) {
            // mDetectionCallback is set only in init, so init must run before call for
            // non-interactive tasks.
            mDetectionCallback.onDetectComplete(this.mTaskId, detectionResult);
        }
        // Always returns 1; the detection result travels only through the callback.
        return Integer.valueOf(1);
    }

    public abstract DetectionResult performDetection();
}
