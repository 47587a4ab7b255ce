/*
 * Keeps a plugin directory under the app's files directory in line with a plugin list. It first
 * asks the update SDK about the config package, downloads any newer copy on a one-thread executor,
 * and then reads plugin_list.xml from that APK through an AssetManager built by reflection. If any
 * step fails, it reads the copy bundled in the app's own assets instead. The parsed list drives
 * two steps: stale or rejected APKs are deleted, then one SDK update check runs for each enabled
 * plugin that is missing or older. Each check either enqueues a PluginDetails with the dispatcher
 * or reports an error to it, and progress reaches the caller through a wrapping UpdateCallback.
 */
package com.hihonor.hwdetectrepair.updatemanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.hihonor.hwdetectrepair.commonbase.Log;
import com.hihonor.hwdetectrepair.updatemanager.bean.PluginInfo;
import com.hihonor.hwdetectrepair.updatemanager.xmlparser.ParseHandler;
import com.hihonor.hwdetectrepair.updatemanager.xmlparser.XmlParser;
import com.huawei.updatesdk.UpdateSdkAPI;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UpdateManager {
    private static final String TAG = "UpdateManager";

    private static final String PACKAGE_CONFIG = "com.hihonor.hwdetectrepair.config";

    private static final String PLUGIN_DIR = "plugin";

    /**
     * Returned by getApkVersion when the archive cannot be read or its path cannot be resolved, so
     * a plugin whose file is missing is checked with current version -1.
     */
    private static final int INVALID_VERSION = -1;

    /**
     * One core and one maximum thread, so config downloads submitted to one executor run strictly
     * one after another.
     */
    private static final int THREAD_COUNT = 1;

    /**
     * Bounds the executor's pending-task queue; each updateConfig call builds its own executor and
     * submits a single task.
     */
    private static final int WORK_QUEUE_CAPACITY = 16;

    private static final String APK_POSTFIX = ".apk";

    private static final String FILE_NAME_CONFIG_APK = "config.apk";

    private static final String FILE_PLUGIN_LIST_XML = "plugin_list.xml";

    /**
     * Created and started once with the singleton. Each update round calls init, then
     * setTaskCount, then enqueue or notifyDownloadError per plugin, and release() closes it.
     */
    private DownloadTaskDispatcher mDispatcher;

    private UpdateManager() {
        mDispatcher = new DownloadTaskDispatcher();
        mDispatcher.start();
    }

    /**
     * 获取UpdateManager实例
     *
     * @return 返回UpdateManager唯一实例
     */
    public static UpdateManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The instance is built when getInstance first touches Holder, and JVM class initialization
     * makes that happen once even with concurrent callers.
     */
    private static class Holder {
        private static final UpdateManager INSTANCE = new UpdateManager();
    }

    /**
     * 更新config配置apk
     *
     * @param context  context
     * @param callback 更新回调 若为null，则不回调
     */
    public void updateConfig(final Context context, final UpdateCallback callback) {
        // Wraps the caller's callback so that a finished config download leads to parsing the
        // plugin list, with the local-assets fallback on error.
        UpdateCallback innerCallback = createConfigApkUpdateCallback(context, callback);
        UpdateSdkAPI.checkTargetAppUpdate(context, PACKAGE_CONFIG, new CheckUpdateCallBack() {
            @Override
            public void onUpdateInfo(Intent intent) {
                Log.i(TAG, "THREAD:" + Thread.currentThread().getName());
                // A null intent ends the check without invoking either callback.
                if (intent == null) {
                    return;
                }

                // parseConfigApk later looks for config.apk in this directory and fails if the
                // directory is absent.
                File filesDir = new File(context.getFilesDir(), PLUGIN_DIR);
                if (!filesDir.exists()) {
                    filesDir.mkdir();
                }

                Serializable serializable = intent.getSerializableExtra("updatesdk_update_info");
                if (serializable != null && serializable instanceof ApkUpgradeInfo) {
                    ApkUpgradeInfo upgradeInfo = (ApkUpgradeInfo) serializable;
                    // A new single-thread executor per call. shutdown() right after execute still
                    // lets the submitted download run to completion and then lets the thread end.
                    ExecutorService executorService = createNewExecutorService();
                    executorService.execute(() -> new Downloader().download(context, upgradeInfo, innerCallback));
                    executorService.shutdown();
                } else { //无新版本
                    // No upgrade info is treated as a failure, so the wrapper falls back to the
                    // plugin_list.xml bundled in the app's assets.
                    if (innerCallback != null) {
                        innerCallback.onUpdateConfig(new Exception("config apk not exist."));
                    }
                }
            }

            @Override
            public void onMarketInstallInfo(Intent intent) {
                // These SDK error paths call the caller's callback directly rather than
                // innerCallback, so the local plugin_list.xml fallback is not tried for them.
                if (callback != null) {
                    callback.onUpdateConfig(new IllegalStateException("onMarketInstallInfo"));
                }
            }

            @Override
            public void onMarketStoreError(int i) {
                if (callback != null) {
                    callback.onUpdateConfig(new IllegalStateException("onMarketStoreError"));
                }
            }

            @Override
            public void onUpdateStoreError(int i) {
                if (callback != null) {
                    callback.onUpdateConfig(new IllegalStateException("onUpdateStoreError"));
                }
            }
        });
    }

    /**
     * Forwards the exception only when a callback was supplied.
     */
    private void onUpdateConfig(UpdateCallback callback, Exception exception) {
        if (callback != null) {
            callback.onUpdateConfig(exception);
        }
    }

    //更新完config之后，如果有错误，尝试解析本地的xml文件兜底
    private UpdateCallback createConfigApkUpdateCallback(final Context context, final UpdateCallback outerCallback) {
        // Decision order: a null exception means the download succeeded, so the downloaded APK is
        // parsed. Any exception left after that triggers the local fallback, and the caller
        // receives the fallback's result. Example: the download fails and the bundled XML parses,
        // so the caller gets onUpdateConfig(null).
        return new UpdateCallback() {
            @Override
            public void onUpdateConfig(Exception exception) {
                //config apk下载成功时，解析其中的插件列表
                if (exception == null) {
                    // Passing this wrapper routes plugin progress from updatePluginFromConfig
                    // through the onUpdate and onComplete overrides below.
                    exception = parseConfigApk(context, this).orElse(null);
                }
                //更新本地文件错误，尝试解析assets中的plugin_list.xml文件
                if (exception != null) {
                    // The fallback's own result replaces the earlier error, and it is null if the
                    // bundled XML parsed.
                    exception = parseLocalConfigXml(context, this).orElse(null);
                    if (outerCallback != null) {
                        outerCallback.onUpdateConfig(exception);
                    }
                } else {
                    if (outerCallback != null) {
                        outerCallback.onUpdateConfig(null);
                    }
                }
            }

            // Progress and completion are passed through unchanged when an outer callback exists.
            @Override
            public void onUpdate(int installed, int total, PluginDetails pluginDetails, Exception e) {
                if (outerCallback != null) {
                    outerCallback.onUpdate(installed, total, pluginDetails, e);
                }
            }

            @Override
            public void onComplete() {
                if (outerCallback != null) {
                    outerCallback.onComplete();
                }
            }
        };
    }

    /**
     * 离线加载config apk
     *
     * @param context context
     * @return 如果有异常则返回异常信息
     */
    public Optional<Exception> parseConfigApkOffline(Context context) {
        // Runs the same directory, signature and parsing checks as parseConfigApk, but only cleans
        // the plugin directory and starts no update checks. It returns empty on success and an
        // IllegalStateException describing the failed step otherwise.
        File filesDir = new File(context.getFilesDir(), PLUGIN_DIR);
        if (!filesDir.exists() || !filesDir.isDirectory()) {
            return Optional.of(new IllegalStateException("plugin dir not exist"));
        }
        File pluginListFile = new File(filesDir, FILE_NAME_CONFIG_APK);
        // SignatureUtils must accept config.apk before any of its assets are read.
        if (!SignatureUtils.isSameSignature(context, pluginListFile)) {
            Log.e(TAG, "config apk signature error");
            return Optional.of(new IllegalStateException("config apk signature error"));
        }
        Optional<AssetManager> optional = createAssetManager(pluginListFile);
        if (!optional.isPresent()) {
            return Optional.of(new IllegalStateException("create asset manager fail"));
        }

        AssetManager am = optional.get();
        try {
            InputStream inputStream = am.open(FILE_PLUGIN_LIST_XML);
            List<PluginInfo> pluginInfos = XmlParser.getInstance(context)
                    .parse(inputStream, new ParseHandler<>(PluginInfo.class));
            cleanUpPluginDir(context, pluginInfos);
            return Optional.empty();
        } catch (IOException | InstantiationException | IllegalAccessException e) {
            // The original exception is only logged; the caller receives a generic "parse xml
            // fail".
            Log.e(TAG, "IOException | InstantiationException | IllegalAccessException");
            return Optional.of(new IllegalStateException("parse xml fail"));
        }
    }

    /**
     * Reads the plugin list shipped in this app's own assets, so no downloaded file or signature
     * check is involved, then cleans the directory and starts plugin update checks.
     */
    private Optional<Exception> parseLocalConfigXml(Context context, UpdateCallback callback) {
        try {
            InputStream inputStream = context.getAssets().open(FILE_PLUGIN_LIST_XML);
            List<PluginInfo> pluginInfos = XmlParser.getInstance(context)
                    .parse(inputStream, new ParseHandler<>(PluginInfo.class));
            cleanUpPluginDir(context, pluginInfos);
            updatePluginFromConfig(context, pluginInfos, callback);
            return Optional.empty();
        } catch (IOException | InstantiationException | IllegalAccessException e) {
            Log.e(TAG, "IOException | InstantiationException | IllegalAccessException");
            return Optional.of(new IllegalStateException("parse xml fail"));
        }
    }

    /**
     * Reads the plugin list from the downloaded config.apk in the plugin directory. It returns an
     * exception describing the first failing step: missing directory, signature rejection,
     * AssetManager creation or XML parsing.
     */
    private Optional<Exception> parseConfigApk(Context context, UpdateCallback callback) {
        File filesDir = new File(context.getFilesDir(), PLUGIN_DIR);
        if (!filesDir.exists() || !filesDir.isDirectory()) {
            return Optional.of(new IllegalStateException("plugin dir not exist"));
        }
        File pluginListFile = new File(filesDir, FILE_NAME_CONFIG_APK);
        if (!SignatureUtils.isSameSignature(context, pluginListFile)) {
            Log.e(TAG, "config apk signature error");
            return Optional.of(new IllegalStateException("config apk signature error"));
        }
        Optional<AssetManager> optional = createAssetManager(pluginListFile);
        if (!optional.isPresent()) {
            return Optional.of(new IllegalStateException("create asset manager fail"));
        }

        AssetManager am = optional.get();
        try {
            InputStream inputStream = am.open(FILE_PLUGIN_LIST_XML);
            List<PluginInfo> pluginInfos = XmlParser.getInstance(context)
                    .parse(inputStream, new ParseHandler<>(PluginInfo.class));
            // Cleanup runs before the update checks, so plugins that fail the signature check are
            // already deleted and counted as missing when updatePluginFromConfig looks for them.
            cleanUpPluginDir(context, pluginInfos);
            updatePluginFromConfig(context, pluginInfos, callback);
            return Optional.empty();
        } catch (IOException | InstantiationException | IllegalAccessException e) {
            Log.e(TAG, "IOException | InstantiationException | IllegalAccessException");
            return Optional.of(new IllegalStateException("parse xml fail"));
        }
    }

    /**
     * Applies these rules to each entry: a name not ending in .apk is deleted, config.apk is kept,
     * and any other APK is kept only if listed and accepted by SignatureUtils. Example with a list
     * containing a.apk: a.apk with a good signature stays, b.apk and notes.txt are deleted.
     */
    private void cleanUpPluginDir(Context context, List<PluginInfo> pluginInfos) {
        File filesDir = new File(context.getFilesDir(), PLUGIN_DIR);
        if (!filesDir.exists() || !filesDir.isDirectory()) {
            return;
        }
        for (File file : filesDir.listFiles()) {
            if (!file.getName().endsWith(APK_POSTFIX)) {
                file.delete();
            } else if (file.getName().equals(FILE_NAME_CONFIG_APK)) {
                //ignore
            } else { //apk
                if (!contains(file.getName(), pluginInfos)) {
                    file.delete();
                } else {
                    if (!SignatureUtils.isSameSignature(context, file)) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Matches on the exact file name against PluginInfo.getFile(). A null or empty list yields
     * false, so every plugin APK other than config.apk is then deleted by cleanUpPluginDir.
     */
    private boolean contains(String fileName, List<PluginInfo> pluginInfos) {
        if (pluginInfos == null || pluginInfos.isEmpty()) {
            return false;
        }
        for (PluginInfo pluginInfo : pluginInfos) {
            if (pluginInfo.getFile().equals(fileName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 创建AssetManager
     *
     * @param file apk路径
     * @return AssetManager
     * @throws IllegalArgumentException 参数错误
     * @throws IllegalStateException    非法状态
     */
    public static Optional<AssetManager> createAssetManager(File file) throws IllegalArgumentException, IllegalStateException {
        // Builds an AssetManager by reflection and adds the APK's absolute path as an asset
        // source, so files inside the APK can be opened by name. Reflection failures become an
        // empty Optional. The value returned by addAssetPath is not checked.
        try {
            AssetManager assetManager = AssetManager.class.newInstance();
            Method method = assetManager.getClass().getMethod("addAssetPath", String.class);
            method.invoke(assetManager, file.getAbsolutePath());
            return Optional.of(assetManager);
        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            Log.e(TAG, "createAssetManager(), InstantiationException | IllegalAccessException");
            return Optional.empty();
        }
    }

    //解析xml文件，提交到下载队列中
    private void updatePluginFromConfig(Context context, List<PluginInfo> pluginInfos, UpdateCallback callback) {
        // With nothing to check, completion is reported at once and the dispatcher is not
        // initialised.
        if (pluginInfos == null || pluginInfos.isEmpty()) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }
        File pluginDir = new File(context.getFilesDir(), PLUGIN_DIR);
        // Without the plugin directory, the method returns without calling the callback.
        if (!pluginDir.exists() || !pluginDir.isDirectory()) {
            return;
        }

        // The dispatcher gets the callback before any SDK check can report back to it.
        mDispatcher.init(callback);

        List<PluginInfo> haveUpdateApkList = new ArrayList<>(pluginInfos.size());

        for (PluginInfo pluginInfo : pluginInfos) {
            // Disabled entries are never checked or downloaded.
            if (!pluginInfo.isEnabled()) { //跳过
                continue;
            }
            File pluginFile = new File(pluginDir, pluginInfo.getFile());
            // A listed file that is absent is always checked for an update.
            if (!pluginFile.exists()) {
                haveUpdateApkList.add(pluginInfo);
                continue;
            }
            int versionCode = getApkVersion(context, pluginFile);
            String packageName = getApkPackage(context, pluginFile);
            // An existing file is checked only if its package matches the list and its version is
            // lower. Example: file version 3 against list version 5 with the same package is
            // checked. Equal versions, or a package mismatch, are skipped.
            if (packageName.equals(pluginInfo.getPackage()) && versionCode < pluginInfo.getVersion()) {
                haveUpdateApkList.add(pluginInfo);
            }
        }

        if (haveUpdateApkList.isEmpty()) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        } else {
            // The total is set before any check starts, so the dispatcher knows how many results
            // to expect for this round.
            mDispatcher.setTaskCount(haveUpdateApkList.size());
        }

        int index = 0;
        for (PluginInfo pluginInfo : haveUpdateApkList) {
            File pluginFile = new File(pluginDir, pluginInfo.getFile());
            // The version is read again here. For a missing file it is -1, so any store version
            // counts as newer.
            int versionCode = getApkVersion(context, pluginFile);
            // The index is the plugin's zero-based position among the plugins needing an update,
            // not among the full list.
            checkUpdate(context, pluginInfo.getPackage(), versionCode, pluginFile.getAbsolutePath(), index);
            index++;
        }
    }

    /**
     * Copies the store's URL, version and SHA-256 into the details, then enqueues a download only
     * if the store version is higher. Example: current 3 and store 5 enqueues; current 5 and store
     * 5 reports an error. A null intent reports nothing to the dispatcher.
     */
    private void notifyUpdateResult(Intent intent, PluginDetails pluginDetails, int currentVersion) {
        if (intent != null) {
            Serializable serializable = intent.getSerializableExtra("updatesdk_update_info");
            if (serializable instanceof ApkUpgradeInfo) {
                ApkUpgradeInfo upgradeInfo = (ApkUpgradeInfo) serializable;
                pluginDetails.setFullUrl(upgradeInfo.getFullDownUrl_());
                pluginDetails.setNewVersion(upgradeInfo.getVersionCode_());
                pluginDetails.setSha256(upgradeInfo.getSha256_());

                if (currentVersion >= upgradeInfo.getVersionCode_()) { //没有新版本
                    mDispatcher.notifyDownloadError(pluginDetails, new IllegalStateException("new version is lower than now version."));
                } else {
                    mDispatcher.enqueue(pluginDetails);
                }
            } else { //没有找到升级信息
                mDispatcher.notifyDownloadError(pluginDetails, new IllegalStateException("found no upgrade version."));
            }
        }
    }

    //检查插件更新
    private void checkUpdate(Context context, String packageName, int versionCode, String file, int index) {
        // Both the current file and the file name are set to the plugin's absolute path.
        PluginDetails pluginDetails = new PluginDetails();
        pluginDetails.setPackageName(packageName);
        pluginDetails.setCurrentVersion(versionCode);
        pluginDetails.setCurrentFile(file);
        pluginDetails.setFileName(file);
        pluginDetails.setIndex(index);

        // Each SDK outcome other than a null intent ends in exactly one dispatcher call, either
        // enqueue or notifyDownloadError.
        UpdateSdkAPI.checkTargetAppUpdate(context, packageName, new CheckUpdateCallBack() {
            @Override
            public void onUpdateInfo(Intent intent) {
                notifyUpdateResult(intent, pluginDetails, versionCode);
            }

            @Override
            public void onMarketInstallInfo(Intent intent) {
                mDispatcher.notifyDownloadError(pluginDetails,
                        new IllegalStateException("onMarketInstallInfo"));
            }

            @Override
            public void onMarketStoreError(int i) {
                mDispatcher.notifyDownloadError(pluginDetails,
                        new IllegalStateException("onMarketStoreError, i=" + i));
            }

            @Override
            public void onUpdateStoreError(int i) {
                mDispatcher.notifyDownloadError(pluginDetails,
                        new IllegalStateException("onUpdateStoreError, i=" + i));
            }
        });
    }

    /**
     * 退出使用时调用
     */
    public void release() {
        // Closes the dispatcher and releases the SDK callback. getInstance keeps returning this
        // same instance, whose dispatcher is now closed.
        mDispatcher.close();
        UpdateSdkAPI.releaseCallBack();
    }

    //获取文件版本
    private int getApkVersion(Context context, File pluginFile) {
        // getPackageArchiveInfo parses the uninstalled APK file. A null result or an IOException
        // from resolving the canonical path yields INVALID_VERSION.
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager
                    .getPackageArchiveInfo(pluginFile.getCanonicalPath(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                return packageInfo.versionCode;
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException");
        }
        return INVALID_VERSION;
    }

    //获取文件包名
    private String getApkPackage(Context context, File pluginFile) {
        // Reads the package name from the APK file the same way as getApkVersion, falling back to
        // the empty string.
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager
                    .getPackageArchiveInfo(pluginFile.getCanonicalPath(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                return packageInfo.packageName;
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException");
        }
        return "";
    }

    private ThreadPoolExecutor createNewExecutorService() {
        // A core size equal to the maximum with zero keep-alive gives a fixed single worker, and
        // the bounded queue holds up to 16 waiting tasks.
        return new ThreadPoolExecutor(THREAD_COUNT, THREAD_COUNT, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(WORK_QUEUE_CAPACITY));
    }
}
