/*
 * Static helpers for loading resources from an extra asset file, plus small file chores.
 * hookHostResources adds the file to a context's own AssetManager. createResources builds a
 * separate AssetManager through createAssetManager and wraps it in a Resources object. Both reach
 * the non-public addAssetPath method through Reflector.
 */
package com.hihonor.hwdetectrepair.pluginmanager.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.hihonor.hwdetectrepair.pluginmanager.reflect.Reflector;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Optional;

/**
 * 该类提供基本的工具方法
 */
public class Utils {
    private static final String TAG = "Utils";

    /**
     * Looked up by reflection on AssetManager; it takes the file's absolute path as its single
     * String argument.
     */
    private static final String METHOD_ADD_ASSET_PATH = "addAssetPath";

    private Utils() {
    }

    /**
     * hook host resources
     *
     * @param context context param Context
     * @param assetPath asset path
     */
    public static void hookHostResources(Context context, File assetPath) {
        if (context == null || assetPath == null) {
            return;
        }

        // Changes the context's existing AssetManager in place, so that context's Resources can
        // afterwards also find entries from assetPath.
        AssetManager assets = context.getResources().getAssets();
        Reflector.on(assets).method(METHOD_ADD_ASSET_PATH, String.class).call(assetPath.getAbsolutePath());
    }

    /**
     * 创建AssetManager
     *
     * @param path 资源路径
     * @return AssetManager
     * @throws IllegalArgumentException IllegalArgumentException
     * @throws IllegalStateException IllegalStateException
     */
    public static Optional<AssetManager> createAssetManager(File path) throws IllegalArgumentException,
        IllegalStateException {
        if (path == null) {
            return Optional.empty();
        }

        try {
            // A fresh manager only sees the path that addAssetPath adds on the next line. If
            // construction fails, the error is logged and an empty Optional is returned instead of
            // throwing.
            AssetManager assetManager = AssetManager.class.newInstance();
            Reflector.on(assetManager).method(METHOD_ADD_ASSET_PATH, String.class).call(path.getAbsolutePath());
            return Optional.of(assetManager);
        } catch (InstantiationException | IllegalAccessException e) {
            Log.e(TAG, "createAssetManager(), InstantiationException | IllegalAccessException");
        }

        return Optional.empty();
    }

    /**
     * create Resources
     *
     * @param context context
     * @param assetPath asset path
     * @return resources
     */
    public static Optional<Resources> createResources(Context context, File assetPath) {
        if (context == null || assetPath == null) {
            return Optional.empty();
        }
        Optional<AssetManager> assetsManagerOptional = createAssetManager(assetPath);
        if (!assetsManagerOptional.isPresent()) {
            return Optional.empty();
        }
        // Borrowing the context's display metrics and configuration makes density- and
        // locale-qualified entries in the file resolve as they would in the host.
        return Optional.of(new Resources(assetsManagerOptional.get(),
            context.getResources().getDisplayMetrics(), context.getResources().getConfiguration()));
    }

    /**
     * 通过 Context 获取 dataDir 路径
     *
     * @param context Context
     * @return dataDir
     */
    public static String getAppDataDir(Context context) {
        if (context == null) {
            return null;
        }
        String result;
        // From Android N the data directory is available directly; before that it is taken as the
        // parent of the files directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = context.getDataDir().getPath();
        } else {
            result = context.getFilesDir().getParent();
        }
        return result;
    }

    /**
     * 关闭流
     *
     * @param closeable closeable
     */
    public static void closeStream(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        // An IOException from close is logged and swallowed, so this can sit in a finally block
        // without a nested try.
        try {
            closeable.close();
        } catch (IOException e) {
            Log.e(TAG, "closeStream(), IOException");
        }
    }
}
