/*
 * Keeps one process-wide manager that stages plugin APKs and answers lookups against them. prepare
 * copies config.apk and stability.apk from the app's assets into files/plugin when config.apk is
 * missing; setup then installs the framework hooks once and loads plugins. Loading reads
 * plugin_list.xml from inside config.apk, and each file in files/plugin whose name matches an
 * enabled entry becomes a Plugin in mLoadedPlugins. The find and get methods scan that list in
 * load order, so until prepare and setup have run they return empty results.
 */
package com.hihonor.hwdetectrepair.pluginmanager;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.pluginmanager.hook.HookAndroidUtils;
import com.hihonor.hwdetectrepair.pluginmanager.plugin.Plugin;
import com.hihonor.hwdetectrepair.pluginmanager.util.Utils;
import com.hihonor.hwdetectrepair.pluginmanager.xml.ParseHandler;
import com.hihonor.hwdetectrepair.pluginmanager.xml.XmlParser;
import com.hihonor.hwdetectrepair.pluginmanager.xml.bean.PluginInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * PluginManager
 *
 */
public class PluginManager {
    private static final String FILE_CONFIG_APK = "config.apk";
    private static final String FILE_PLUGIN_LIST_XML = "plugin_list.xml";
    private static final int INIT_CAPACITY = 32;
    private static final String TAG = "PluginManager";
    private static final int READ_BUFFER_SIZE = 16 * 1024;
    private static final int EOF = -1;
    /**
     * Volatile so the double-checked read in getInstance sees a fully built instance created on
     * another thread.
     */
    private static volatile PluginManager sInstance;
    /**
     * Static, so the once-only guard in setup holds for the whole process even though setup locks
     * on the instance.
     */
    private static volatile boolean sIsSetup;
    /**
     * Filled by loadPlugins in the order listFiles returns; each lookup takes the first plugin
     * that matches, so this order decides ties between plugins.
     */
    private List<Plugin> mLoadedPlugins = new ArrayList<>(INIT_CAPACITY);
    /**
     * Application context taken in the constructor, so the singleton does not hold on to an
     * activity.
     */
    private Context mContext;

    private PluginManager(Context context) {
        mContext = context;
    }

    /**
     * get PluginManager instance
     *
     * @param context : context
     * @return PluginManager Instance
     */
    public static PluginManager getInstance(Context context) {
        // Only the first call needs a context; once the instance exists the argument is ignored,
        // which is why later callers may pass null, as HwInstrmentation does.
        if (sInstance == null) {
            synchronized (PluginManager.class) {
                if (sInstance != null) {
                    return sInstance;
                } else if (context == null) {
                    // Null is rejected only when it would be needed to build the instance.
                    throw new IllegalArgumentException(
                            "context must not be null");
                } else {
                    sInstance = new PluginManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * setup hook
     */
    public void setup() {
        synchronized (this) {
            // The flag is set before the hooks run, so a hook or load that fails is not retried by
            // a later call.
            if (sIsSetup) {
                return;
            }
            sIsSetup = true;
        }
        HookAndroidUtils.hook();
        loadPlugins();
    }

    /**
     * prepare PluginManager files
     */
    public void prepare() {
        // Only config.apk is checked; when it exists, stability.apk is not recopied even if it is
        // absent. The results of copyFile are not used here.
        if (!isConfigApkExsit()) {
            copyFile(FILE_CONFIG_APK);
            copyFile("stability.apk");
        }
    }

    /**
     * load plugins
     */
    private void loadPlugins() {
        // Same files/plugin directory that prepare fills and isConfigApkExsit checks.
        File pluginDir = new File(mContext.getFilesDir(), "plugin");

        if (!pluginDir.exists()) {
            pluginDir.mkdir();
        }

        File configFile = new File(pluginDir, FILE_CONFIG_APK);
        if (!configFile.exists()) {
            Log.e(TAG, "config apk not exist.");
            return;
        }
        // config.apk is opened as an asset source, not loaded as a plugin, to read the plugin list
        // packaged inside it.
        Optional<AssetManager> assetManagerOptional = Utils.createAssetManager(configFile);
        if (!assetManagerOptional.isPresent()) {
            Log.e(TAG, "create asset manager fail");
            return;
        }
        List<PluginInfo> pluginInfoList = parseConfigXml(assetManagerOptional.get());
        // Null comes from parseConfigXml when opening or parsing throws; every early return here
        // leaves the previously loaded list as it was.
        if (pluginInfoList == null || pluginInfoList.isEmpty()) {
            Log.e(TAG, "parse plugin info fail");
            return;
        }
        File[] files = pluginDir.listFiles();
        if (files == null) {
            return;
        }
        // Cleared only after the config parsed and the directory listed, so a failed reload keeps
        // the old plugins.
        mLoadedPlugins.clear();
        for (File file : files) {
            // Example: with entries {a.apk, enabled} and {b.apk, disabled}, only a.apk from the
            // directory is loaded; config.apk is loaded too only if the list names it.
            if (findEnablePluginInfo(pluginInfoList, file.getName())) {
                Plugin apk = loadPlugin(file);
                mLoadedPlugins.add(apk);
            }
        }
    }

    /**
     * Returns null, not an empty list, when the asset cannot be opened or the handler cannot
     * instantiate PluginInfo.
     */
    private List<PluginInfo> parseConfigXml(AssetManager assetManager) {
        InputStream inputStream;
        List<PluginInfo> pluginInfoList = null;
        try {
            inputStream = assetManager.open(FILE_PLUGIN_LIST_XML);
            pluginInfoList = XmlParser.getInstance(mContext).parse(inputStream,
                    new ParseHandler<>(PluginInfo.class));
        } catch (InstantiationException | IllegalAccessException | IOException e) {
            Log.e(TAG, "InstantiationException | IllegalAccessException | IOException");
        }
        return pluginInfoList;
    }

    /**
     * File names are compared exactly; with duplicate entries for one file, any enabled one is
     * enough.
     */
    private boolean findEnablePluginInfo(List<PluginInfo> pluginInfos, String fileName) {
        for (PluginInfo item : pluginInfos) {
            if (item.getFile().equals(fileName) && item.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * get detect class by item name
     *
     * @param name item name
     * @return detect class name
     */
    public Optional<String> findDetectClassName(String name) {
        Optional<String> classname;
        for (Plugin plugin : mLoadedPlugins) {
            classname = plugin.getDetectClassName(name);
            // An empty string counts as no match, so the search moves on to the next plugin.
            if (classname.isPresent() && !TextUtils.isEmpty(classname.get())) {
                return classname;
            }
        }
        return Optional.empty();
    }

    /**
     * get plugin resource by item name
     *
     * @param name item name
     * @return plugin resource
     */
    public Optional<Resources> getPluginResource(String name) {
        for (Plugin plugin : mLoadedPlugins) {
            Optional<String> classname = plugin.getDetectClassName(name);
            // Presence alone decides here, so a plugin whose class name for the item is empty
            // still supplies the resources, unlike findDetectClassName.
            if (classname.isPresent()) {
                return Optional.of(plugin.getPluginResource());
            }
        }
        return Optional.empty();
    }

    /**
     * get auto detect class name by item name
     *
     * @param name item name
     * @return detect class name
     */
    public Optional<String> findAutoDetectClassName(String name) {
        Optional<String> classname;
        for (Plugin plugin : mLoadedPlugins) {
            classname = plugin.getAutoDetectClassName(name);
            if (classname.isPresent() && !TextUtils.isEmpty(classname.get())) {
                return classname;
            }
        }
        return Optional.empty();
    }

    /**
     * load single plugins
     *
     * @param apkFile : apk file
     * @return loaded plugin
     */
    private Plugin loadPlugin(File apkFile) {
        // Compares canonical paths so two File objects for the same APK count as one; an
        // IOException skips the check and the plugin is built anyway.
        try {
            for (Plugin loadedApk : mLoadedPlugins) {
                if (loadedApk.getApkFile().getCanonicalPath().equals(apkFile.getCanonicalPath())) {
                    Log.i(TAG, "found plugin");
                    // Returns null when that APK is already in mLoadedPlugins.
                    return null;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException");
        }

        // Each new Plugin is initialised before loadPlugins adds it to the list.
        Plugin apk = new Plugin(mContext, apkFile);
        apk.init();
        return apk;
    }

    /**
     * get all repair item map from loaded plugins
     *
     * @return repair item array
     */
    public List<String> getAllRepairMap() {
        // Concatenates each plugin's list in load order; duplicates across plugins are kept.
        List<String> repairMapList = new ArrayList<>(INIT_CAPACITY);
        for (Plugin plugin : mLoadedPlugins) {
            repairMapList.addAll(plugin.getRepairMap());
        }
        return repairMapList;
    }

    /**
     * get all repair function map from loaded plugins
     *
     * @return repair item array
     */
    public List<String> getAllFunctionMap() {
        List<String> repairFunctionMap = new ArrayList<>(INIT_CAPACITY);
        for (Plugin plugin : mLoadedPlugins) {
            repairFunctionMap.addAll(plugin.getRepairFunctionMap());
        }
        return repairFunctionMap;
    }

    /**
     * get repair task from loaded plugins
     *
     * @param name : item name
     * @return repair task
     */
    public Optional<String> getRepairTask(String name) {
        for (Plugin plugin : mLoadedPlugins) {
            // The first plugin with a task wins; its getRepairTask is called a second time to
            // produce the result.
            if (plugin.getRepairTask(name).isPresent()) {
                return plugin.getRepairTask(name);
            }
        }
        return Optional.empty();
    }

    /**
     * check config apk is is exist
     *
     * @return isExsit flag
     */
    public boolean isConfigApkExsit() {
        File pluginDir = new File(mContext.getFilesDir(), "plugin");
        // A plain file named plugin counts as no config.
        if (pluginDir.exists() && pluginDir.isDirectory()) {
            File configFile = new File(pluginDir, FILE_CONFIG_APK);
            return configFile.exists();
        } else {
            return false;
        }
    }

    private Optional<File> copyFile(String pluginName) {
        InputStream input = null;
        OutputStream output = null;
        try {
            File pluginDir = new File(mContext.getFilesDir(), "plugin");
            if (!pluginDir.exists()) {
                pluginDir.mkdir();
            }

            File apkFile = new File(pluginDir, pluginName);
            // An existing copy is deleted first so createNewFile succeeds and the asset replaces
            // it.
            if (apkFile.exists()) {
                apkFile.delete();
            }
            input = mContext.getAssets().open(pluginName);
            if (apkFile.createNewFile()) {
                output = new FileOutputStream(apkFile);
                int read;
                byte[] buffer = new byte[READ_BUFFER_SIZE];
                // Copies in 16 KiB chunks, writing only the bytes read in each pass, until read
                // returns -1.
                while ((read = input.read(buffer)) != EOF) {
                    output.write(buffer, 0, read);
                }
                output.flush();
            } else {
                Log.e(TAG, "failed to creat apk file");
                return Optional.empty();
            }
            return Optional.of(apkFile);
        } catch (IOException e) {
            Log.e(TAG, "IOException");
            return Optional.empty();
        } finally {
            Utils.closeStream(input);
            Utils.closeStream(output);
        }
    }

    /**
     * get resources
     *
     * @return resources
     */
    public Resources getResources() {
        // Host app resources; HwInstrmentation puts these into each plugin activity it creates.
        return mContext.getResources();
    }
}
