package com.hihonor.hwdetectrepair.pluginmanager.plugin;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.pluginmanager.hook.HookAndroidUtils;
import com.hihonor.hwdetectrepair.pluginmanager.util.Utils;
import com.hihonor.hwdetectrepair.pluginmanager.xml.ParseHandler;
import com.hihonor.hwdetectrepair.pluginmanager.xml.XmlElement;
import com.hihonor.hwdetectrepair.pluginmanager.xml.XmlParser;
import com.hihonor.hwdetectrepair.pluginmanager.xml.bean.AutoDetection;
import com.hihonor.hwdetectrepair.pluginmanager.xml.bean.DetectionTaskRecord;
import com.hihonor.hwdetectrepair.pluginmanager.xml.bean.FunctionMapGenerator;
import com.hihonor.hwdetectrepair.pluginmanager.xml.bean.RepairMapGenerator;
import com.hihonor.hwdetectrepair.pluginmanager.xml.bean.RepairTaskRecord;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * This module is a plugin bean entity,
 * it can be used for handle all the information of the plugin:
 * 1.plugin resources
 * 2.plugin configuration file
 * 3.plugin bean handler
 */
public class Plugin {
    private static final String TAG = "Plugin";

    private static final String FILE_DETECT_TASK_ITEMS = "detect_task_items_plugin.xml";

    private static final String FILE_AUTO_DETECT_ITEMS = "auto_detect_items_o_plugin.xml";

    private static final String FILE_REPAIR_MAP = "repair_map.xml";

    private static final String FILE_REPAIR_TASK = "repair_task_items_plugin.xml";

    private static final String FILE_FUNCTION_MAP = "repair_function_map.xml";

    private static final int INIT_CAPACITY = 16;

    private List<AutoDetection> mAutoDetections = new ArrayList<>(INIT_CAPACITY);

    private List<DetectionTaskRecord> mDetectionTaskRecords = new ArrayList<>(INIT_CAPACITY);

    private List<RepairMapGenerator> mRepairMapGenerators = new ArrayList<>(INIT_CAPACITY);

    private List<FunctionMapGenerator> mFuncationMapGenerators = new ArrayList<>(INIT_CAPACITY);

    private List<RepairTaskRecord> mRepairTasks = new ArrayList<>(INIT_CAPACITY);

    private Context mBaseContext;

    private File mApk;

    private Resources mPluginResources;

    /**
     * Constructor method
     *
     * @param baseContext :baseContext
     * @param apk :apk
     */
    public Plugin(Context baseContext, File apk) {
        mBaseContext = baseContext;
        mApk = apk;
    }

    /**
     * this method used to hook plugin resources and dex loader,
     * and parse the xml.
     */
    public void init() {
        // Order matters: the dex is hooked first, then the host resources, and only then are the
        // plugin Resources built, so the parse below reads assets from the plugin APK.
        HookAndroidUtils.hookDex(mBaseContext, mApk);
        Utils.hookHostResources(mBaseContext, mApk);
        // A failed Resources build leaves this null; parseXmlConfig then builds its own Resources
        // again and returns early if that also fails, so parse() is not reached with a null field
        // in that path.
        mPluginResources = Utils.createResources(mBaseContext, mApk).orElse(null);
        parseXmlConfig();
    }

    /**
     * Returns an empty list rather than null on any IO or instantiation failure, so callers can
     * iterate the result without a check. The stream is closed in every path.
     */
    private <T extends XmlElement> List<T> parse(String fileName, Class<T> classType) {
        InputStream is = null;
        try {
            AssetManager assetManager = mPluginResources.getAssets();
            is = assetManager.open(fileName);
            XmlParser xmlParser = XmlParser.getInstance(mBaseContext);
            return xmlParser.parse(is, new ParseHandler<T>(classType));
        } catch (IOException | IllegalAccessException | InstantiationException e) {
            Log.e(TAG, "IOException | IllegalAccessException | InstantiationException, file:" + fileName);
        } finally {
            Utils.closeStream(is);

        }
        return Collections.emptyList();
    }

    private void parseXmlConfig() {
        // A second Resources instance is created here only as a presence check; the assets are
        // still read through mPluginResources.
        Optional<Resources> resources = Utils.createResources(mBaseContext, mApk);
        if (!resources.isPresent()) {
            // On failure all five lists keep their initial empty values, so every lookup method
            // returns empty instead of failing.
            return;
        }

        //parse the auto detection items
        mAutoDetections = parse(FILE_AUTO_DETECT_ITEMS, AutoDetection.class);
        Log.i(TAG, "autoDetections size:" + mAutoDetections.size());

        //parse the detect task items
        mDetectionTaskRecords = parse(FILE_DETECT_TASK_ITEMS, DetectionTaskRecord.class);
        Log.i(TAG, "detectionTaskRecords, size:" + mDetectionTaskRecords.size());

        //parse the repair map
        mRepairMapGenerators = parse(FILE_REPAIR_MAP, RepairMapGenerator.class);

        //parse the functio map
        mFuncationMapGenerators = parse(FILE_FUNCTION_MAP, FunctionMapGenerator.class);

        //parse the repair_task_items
        mRepairTasks = parse(FILE_REPAIR_TASK, RepairTaskRecord.class);
        Log.i(TAG, "mRepairTasks, size:" + mRepairTasks.size());
    }

    /**
     * return the plugin file package(apk).
     *
     * @return File :plugin apk file
     */
    public File getApkFile() {
        return mApk;
    }

    /**
     * return the plugin resources file.
     *
     * @return Resources the plugin resources file
     */
    public Resources getPluginResource() {
        return mPluginResources;
    }

    /**
     * get the auto detection class name.
     *
     * @param module the detection module name
     * @return the class name in the plugin
     */
    public Optional<String> getAutoDetectClassName(String module) {
        Log.i(TAG, "module:" + module);

        if (module == null) {
            return Optional.empty();
        }

        // The first entry whose name matches wins; later duplicates are never seen.
        for (AutoDetection d : mAutoDetections) {
            Log.i(TAG, "d:" + d.getName());
            if (module.equals(d.getName())) {
                String action = d.getAction();
                String handler = d.getHandler();

                Log.i(TAG, "action:" + action + ", handler:" + handler);

                // A non-empty action takes priority over the handler; if both are empty the result
                // is Optional.of with the handler value, so a null handler would throw here.
                if (TextUtils.isEmpty(action)) {
                    return Optional.of(handler);
                } else {
                    return Optional.of(action);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * find the detection module class name.
     *
     * @param module module
     * @return class name
     */
    public Optional<String> getDetectClassName(String module) {
        Log.i(TAG, "module:" + module);

        if (module == null) {
            return Optional.empty();
        }

        for (DetectionTaskRecord d : mDetectionTaskRecords) {
            Log.i(TAG, "name:" + d.getName());
            if (module.equals(d.getName())) {
                String action = d.getTaskName();
                String activity = d.getActivityName();

                Log.i(TAG, "task:" + action + ", activity:" + activity);

                // Same rule as getAutoDetectClassName: the task name wins over the activity name,
                // and a null activity with an empty task name makes Optional.of throw.
                if (TextUtils.isEmpty(action)) {
                    return Optional.of(activity);
                } else {
                    return Optional.of(action);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * get the plugin repair MAP info.
     *
     * @return the repair class name
     */
    public List<String> getRepairMap() {
        // A new list on each call, so callers can modify it without touching the parsed records;
        // entries keep the XML order, including duplicates.
        List<String> classes = new ArrayList<>(INIT_CAPACITY);
        for (RepairMapGenerator r : mRepairMapGenerators) {
            String className = r.getClassName();

            Log.i(TAG, "repair map class:" + className);
            classes.add(className);
        }
        return classes;
    }

    /**
     * get the plugin function
     * map generator class name.
     *
     * @return the function generator class name
     */
    public List<String> getRepairFunctionMap() {
        List<String> classes = new ArrayList<>(INIT_CAPACITY);
        for (FunctionMapGenerator r : mFuncationMapGenerators) {
            String name = r.getClassName();

            classes.add(name);
        }
        return classes;
    }

    /**
     * get the repair task class name by its simple name.
     *
     * @param simpleName the simple class name
     * @return class name
     */
    public Optional<String> getRepairTask(String simpleName) {
        for (RepairTaskRecord item : mRepairTasks) {
            // Unlike the other lookups there is no null check: a record with a null name throws
            // here, while a null simpleName simply matches nothing.
            if (item.getName().equals(simpleName)) {
                String className = item.getTaskName();
                return Optional.of(className);
            }
        }
        return Optional.empty();
    }
}
