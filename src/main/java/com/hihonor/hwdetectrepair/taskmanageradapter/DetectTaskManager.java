/*
 * Routes detection requests between two engines, the plugin task manager and the original
 * detection engine, both obtained through DetectTaskManagerAdapter. Items returned by
 * filterDetectItem are sent to the original engine (getTaskManager(false)); the remaining ones, or
 * the whole request when the filter returns nothing, go to the plugin manager. Manual detection
 * instead routes by asking the plugin manager whether it knows the item. Result handling, reset,
 * repair checks and fragment creation always go to the plugin manager.
 */
package com.hihonor.hwdetectrepair.taskmanageradapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import com.hihonor.diagnosis.pluginsdk.DetectResultListener;
import com.hihonor.diagnosis.pluginsdk.DetectionResult;
import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.commonbase.common.DetectionListenerInterface;
import com.hihonor.hwdetectrepair.commonbase.common.LoadDetectActivityListener;
import com.hihonor.hwdetectrepair.commonbase.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 兼容模式管理类
 *
 */
public class DetectTaskManager {
    private static final String TAG = "CompatDetectTaskManager";

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static DetectTaskManager sInstance = new DetectTaskManager();
    private DetectTaskManagerAdapter mAdapter;

    private DetectTaskManager() {
        mAdapter = new DetectTaskManagerAdapter();
    }

    public static DetectTaskManager getInstance() {
        return sInstance;
    }

    /**
     * The only effect here is to force the detection engine singleton to be created.
     */
    public void init() {
        com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager.getInstance();
    }

    /**
     * Clears the plugin manager's stored detection results and returns this so calls can be
     * chained, e.g. getInstance().reset().startDetections(...).
     */
    public DetectTaskManager reset() {
        com.hihonor.hwdetectrepair.taskmanager.detect.DetectTaskManager.getInstance().clearDetectionResults();
        return this;
    }

    /**
     * 启动交互式检测
     *
     * @param itemName 检测项名称
     * @param activity 拉起检测页面上下文
     * @param displayMode 检测模式
     * @param listener 拉起Activity后回调
     */
    public void startInteractionDetection(String itemName, Activity activity, int displayMode,
                                          LoadDetectActivityListener listener) {
        Log.i(TAG, "startInteractionDetection, detectionName:" + itemName);
        // Wraps the single name in a list so the batch filter can classify it.
        List<String> items = new ArrayList<>(1);
        items.add(itemName);
        List<String> originItems = filterDetectItem(items);
        // A non-empty filter result means the original engine starts the item by name; otherwise
        // the plugin manager gets the one-element list with no params. Both paths pass the
        // listener.
        if (!NullUtil.isNull(originItems)) {
            Log.i(TAG, "111 original interact start.");
            mAdapter.getTaskManager(false).startInteractionDetection(itemName, activity, displayMode, listener);
        } else {
            Log.i(TAG, "111 plugin interact start.");
            mAdapter.getTaskManager(true).startInteractionDetection(items, activity, displayMode, null, listener);
        }
    }

    /**
     * 启动交互式检测
     *
     * @param interItems 需要检测的项
     * @param activity 拉起的页面
     * @param displayMode 检测模式
     * @param paramsMap 检测需要的参数
     * @return 未找到需要运行的检测项
     */
    public List<String> startInteractionDetection(List<String> interItems,
                                                  Activity activity, int displayMode, Map<String, Object> paramsMap) {
        Log.i(TAG, "startInteractionDetection, interItems:" + interItems);
        List<String> originItems = filterDetectItem(interItems);
        // Routing is all-or-nothing: when the filter returns any items, only those are started, on
        // the original engine, and other entries of interItems are not started here; otherwise the
        // whole list goes to the plugin manager. Neither branch passes a listener.
        if (!NullUtil.isNull(originItems)) {
            Log.i(TAG, "2222 original interact start.");
            mAdapter.getTaskManager(false).startInteractionDetection(originItems, activity, displayMode, paramsMap, null);
        } else {
            Log.i(TAG, "2222 plugin interact start.");
            mAdapter.getTaskManager(true).startInteractionDetection(interItems, activity, displayMode, paramsMap, null);
        }
        // Returns the filter output, i.e. the items handed to the original engine; a result
        // NullUtil treats as empty means the plugin manager took the whole list.
        return originItems;
    }

    public boolean startManualDetection(String detectionName,
        Activity activity, int displayMode, String callbackAction) {
        // Routes by plugin membership instead of the filter, and returns the chosen engine's
        // boolean as is.
        boolean existInPlugin = isDetectItemExistInPlugin(detectionName);
        if (existInPlugin) {
            return mAdapter.getTaskManager(true).startManualDetection(detectionName, activity, displayMode, callbackAction);
        } else {
            return mAdapter.getTaskManager(false).startManualDetection(detectionName, activity, displayMode, callbackAction);
        }
    }

    /**
     * 通过插件启动交互式检测
     *
     * @param interItems 需要检测的项
     * @param activity 拉起的页面
     * @param displayMode 检测模式
     * @param paramsMap 检测需要的参数
     * @param listener 监听
     */
    public void startInteractionDetectionFromPlugin(List<String> interItems, Activity activity, int displayMode,
                                          Map<String, Object> paramsMap, LoadDetectActivityListener listener) {
        // Skips filtering and always uses the plugin manager, passing the listener through.
        mAdapter.getTaskManager(true).startInteractionDetection(interItems, activity, displayMode, paramsMap, listener);
    }

    public void startDetections(List<String> taskIds, DetectionListenerInterface listener, int mode) {
        // Null or empty taskIds start nothing.
        if (NullUtil.isNull(taskIds)) {
            return;
        }
        Log.i(TAG, "startDetections, taskIds:" + taskIds);
        List<String> items = filterDetectItem(taskIds);
        if (!NullUtil.isNull(items)) {
            Log.i(TAG, "original start....");
            mAdapter.getTaskManager(false).startDetections(items, listener, mode);
        }
        // Copied so removeAll leaves the caller's list untouched; e.g. taskIds [A, B, C] with
        // filter result [B] sends [B] to the original engine and [A, C] to the plugin manager,
        // both with the same listener and mode.
        List<String> pluginItems = new ArrayList<>(taskIds);
        pluginItems.removeAll(items);
        if (!NullUtil.isNull(pluginItems)) {
            Log.i(TAG, "plugin start....");
            mAdapter.getTaskManager(true).startDetections(pluginItems, listener, mode);
        }

    }

    public void saveInteractionDetectionResultForPlugin(DetectionResult result) {
        com.hihonor.hwdetectrepair.taskmanager.detect.DetectTaskManager.getInstance().saveInteractionDetectionResult(result);
    }

    public boolean needRepairPlugin() {
        return com.hihonor.hwdetectrepair.taskmanager.detect.DetectTaskManager.getInstance().needRepair();
    }

    /**
     * Delegates to the plugin manager's getExceptDetectItems; callers treat its result as the
     * items for the original engine.
     */
    private List<String> filterDetectItem(List<String> items) {
        return com.hihonor.hwdetectrepair.taskmanager.detect.DetectTaskManager.getInstance().getExceptDetectItems(items);
    }

    private boolean isDetectItemExistInPlugin(String detectItem) {
        return com.hihonor.hwdetectrepair.taskmanager.detect.DetectTaskManager.getInstance().isDetectionItemExsit(detectItem);
    }
    
    /**
     * Always served by the plugin manager; its Optional is returned unchanged.
     */
    public Optional<Fragment> startDetectFragment(Context context, String taskName, int displayMode,
            DetectResultListener listener) {
        return com.hihonor.hwdetectrepair.taskmanager.detect.DetectTaskManager.getInstance().startDetectFragment(context,
                taskName, displayMode, listener);
    }
}
