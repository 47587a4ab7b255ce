/*
 * Redirects activity launches in this process through plugin-aware wrappers. hook swaps the cached
 * service inside the android.util.Singleton holder on ActivityManager below API 29, or on
 * ActivityTaskManager from 29, for a dynamic proxy driven by HwAmsInvocationHandler, and swaps
 * ActivityThread's mInstrumentation for a HwInstrmentation wrapping the original. hookDex builds a
 * DexClassLoader for one plugin APK and hands it with the host's loader to DexUtil.insertDex.
 * Hidden framework members are reached through Reflector, and the caught reflection exceptions are
 * logged, not rethrown.
 */
package com.hihonor.hwdetectrepair.pluginmanager.hook;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.hihonor.hwdetectrepair.pluginmanager.reflect.Reflector;
import com.hihonor.hwdetectrepair.pluginmanager.util.Utils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Optional;

/**
 * HookAndroidUtils
 */
public class HookAndroidUtils {
    /**
     * From API 29 activity starts go through ActivityTaskManager rather than ActivityManager,
     * hence the split in hookAms.
     */
    private static final int SDK_29 = 29;
    private static final String TAG = "HookAndroidUtils";
    private static final String SINGLETON_CLASS_NAME = "android.util.Singleton";
    /**
     * Field of android.util.Singleton that caches the created service; both hook paths read and
     * replace it.
     */
    private static final String FIELD_INSTANCE = "mInstance";

    private HookAndroidUtils() {
    }

    /**
     * setup hook
     */
    public static void hook() {
        // The two hooks are independent; each returns quietly when its framework field is missing,
        // so one can apply without the other.
        hookAms();
        hookInstrumentation();
    }

    /**
     * hook dex
     *
     * @param context context
     * @param apk     apk file
     */
    public static void hookDex(Context context, File apk) {
        // Null input is ignored without logging.
        if (context == null || apk == null) {
            return;
        }

        Context realContext = context.getApplicationContext();
        // Only an Application exposes the base context whose loader is used; any other application
        // context leaves the APK unloaded.
        if (realContext instanceof Application) {
            Application application = (Application) realContext;
            ClassLoader parentLoader = application.getBaseContext().getClassLoader();
            // Optimized dex output and native libraries go to dex and libs under the app data
            // directory; the same libs directory is also passed to insertDex.
            File optimizedDirectory = new File(Utils.getAppDataDir(context), "dex");
            File libraryPath = new File(Utils.getAppDataDir(context), "libs");
            DexClassLoader dexClassLoader = new DexClassLoader(apk.getAbsolutePath(),
                    optimizedDirectory.getAbsolutePath(), libraryPath.getAbsolutePath(),
                    parentLoader);
            try {
                DexUtil.insertDex(dexClassLoader, parentLoader, libraryPath);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Log.e(TAG, "NoSuchFieldException | IllegalAccessException ");
            }
        }
    }

    private static void hookInstrumentation() {
        try {
            // currentActivityThread is static, so this hook needs no context.
            Optional<Object> targetObject = Reflector.on().with("android.app.ActivityThread")
                    .method("currentActivityThread").call();
            if (!targetObject.isPresent()) {
                return;
            }
            Optional<Object> fieldObject = Reflector.on(targetObject.get())
                    .field("mInstrumentation").get();
            if (!fieldObject.isPresent()) {
                return;
            }
            // The original instrumentation is kept inside the wrapper, which forwards to it.
            if (fieldObject.get() instanceof Instrumentation) {
                HwInstrmentation hwInstrmentation = new HwInstrmentation(
                        (Instrumentation) fieldObject.get());
                boolean result = Reflector.on(targetObject.get()).field("mInstrumentation")
                        .set(hwInstrmentation);
                Log.i(TAG, "hookInstrumentation, ret:" + result);
            }
        } catch (IllegalStateException | IllegalArgumentException e) {
            Log.e(TAG, "IllegalStateException | IllegalArgumentException");
        }
    }

    private static void hookAms() {
        Log.i(TAG, "hoosAms, sdk:" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= SDK_29) {
            hookAmsSdk29();
        } else {
            hookAmsSdkBelow29();
        }
    }

    private static void hookAmsSdkBelow29() {
        Log.i(TAG, "hookAms 111 :" + Build.VERSION.SDK_INT);
        try {
            Optional<Object> staticObject = Reflector.on().with("android.app.ActivityManager")
                    .field("IActivityManagerSingleton").get();
            if (!staticObject.isPresent()) {
                Log.i(TAG, "hookAms sdk below 29: no service singleton");
                return;
            }
            Optional<Object> fieldObject = Reflector.on(staticObject.get())
                    .with(SINGLETON_CLASS_NAME).field(FIELD_INSTANCE).get();
            // The singleton creates its service lazily; with none created yet there is nothing
            // to wrap.
            if (!fieldObject.isPresent()) {
                Log.i(TAG, "hookAms sdk below 29: no service instance");
                return;
            }
            Class iActivityManagerClass = Class.forName("android.app.IActivityManager");

            // Without a context class loader no proxy is built and the singleton keeps the real
            // service.
            if (Thread.currentThread().getContextClassLoader() != null) {
                Object mIActivityManagerProxy = Proxy.newProxyInstance(
                        Thread.currentThread().getContextClassLoader(),
                        new Class[]{iActivityManagerClass},
                        new HwAmsInvocationHandler(fieldObject.get()));
                // Writing the proxy back into the singleton makes every later caller in this
                // process go through HwAmsInvocationHandler.
                Reflector.on(staticObject.get()).with(SINGLETON_CLASS_NAME)
                        .field(FIELD_INSTANCE).set(mIActivityManagerProxy);
            } else {
                Log.i(TAG, "hookAms sdk below 29 fail");
            }
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "ClassNotFoundException");
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.i(TAG, "IllegalArgumentException | IllegalStateException");
        }
    }

    private static void hookAmsSdk29() {
        Log.i(TAG, "hookAms 111 :" + Build.VERSION.SDK_INT);
        try {
            Optional<Object> staticObject = Reflector.on().with("android.app.ActivityTaskManager")
                    .field("IActivityTaskManagerSingleton").get();
            if (!staticObject.isPresent()) {
                Log.i(TAG, "hookAms: no service singleton");
                return;
            }
            Optional<Object> fieldObject = Reflector.on(staticObject.get())
                    .with(SINGLETON_CLASS_NAME).field(FIELD_INSTANCE).get();
            if (!fieldObject.isPresent()) {
                Log.i(TAG, "hookAms: no service instance");
                return;
            }
            Class<?> iActivityTaskManagerClass = Class.forName("android.app.IActivityTaskManager");
            // The proxy exposes only IActivityTaskManager and hands the real instance to the
            // handler, which forwards calls to it.
            Object mAmsProxy = Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                    new Class[]{iActivityTaskManagerClass}, new HwAmsInvocationHandler(fieldObject.get()));

            Reflector.on(staticObject.get()).with(SINGLETON_CLASS_NAME).field(FIELD_INSTANCE).set(mAmsProxy);
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "ClassNotFoundException");
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.i(TAG, "IllegalArgumentException | IllegalStateException");
        }
    }
}
