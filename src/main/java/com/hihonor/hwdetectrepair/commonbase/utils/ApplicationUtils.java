/*
 * Finds the running Application without a Context by calling ActivityThread.currentApplication
 * through reflection, and caches it in a static field. getAppDataDir derives the data path from
 * that cached Application. findMethod does the lookup: first public methods, including inherited
 * ones, then the methods declared by the class and by each superclass in turn. getApplication is
 * synchronized, so concurrent first calls share one cached instance.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Build;

import com.hihonor.hwdetectrepair.commonbase.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 获得Application
 *
 */
public class ApplicationUtils {
    private static final String TAG = ApplicationUtils.class.getSimpleName();
    /**
     * Set only after a successful reflective lookup; a null result leaves it null, so the next
     * call tries again.
     */
    private static Application sApplication = null;

    /**
     * getApplication
     *
     * @return application
     */
    public static synchronized Application getApplication() {
        if (sApplication != null) {
            return sApplication;
        }
        Application application = null;
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method obj = findMethod(activityThread, "currentApplication");
            // currentApplication is static, so the receiver passed to invoke is null.
            Object ret = obj.invoke(null);
            // The instanceof check also rejects null, so a missing application leaves the cache
            // empty and the method returns null.
            if (ret != null && ret instanceof Application) {
                application = (Application) ret;
                sApplication = application;
            }
        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException e) {
            Log.e(TAG, "ClassNotFoundException | IllegalAccessException | InvocationTargetException");
        }
        return application;
    }

    /**
     * 获取APP所在的文件路径
     *
     * @return APP所在的文件路径
     */
    @SuppressLint("ObsoleteSdkInt")
    public static String getAppDataDir() {
        String path = null;
        Application application = getApplication();
        if (application != null) {
            // Uses getDataDir from API 24 and the parent of the files directory before that; the
            // result is null when no Application is found.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                path = application.getDataDir().getPath();
            } else {
                path = application.getFilesDir().getParent();
            }
        }
        return path;
    }

    /**
     * 通过反射得到方法
     *
     * @param clazz      clazz
     * @param methodName methodName
     * @param parameters parameters
     * @return 方法体
     */
    public static Method findMethod(Class clazz, String methodName,
        Class<?>... parameters) {
        boolean result = false;
        Method method = null;
        try {
            // getMethod sees only public methods, but it includes those inherited from
            // superclasses.
            method = clazz.getMethod(methodName, parameters);
            android.util.Log.i(TAG, "method ok");
            return method;
        } catch (NoSuchMethodException ex) {
            // Walks up the hierarchy with getDeclaredMethod, which also sees non-public methods
            // but only on the class itself; the loop ends at the first match or after Object,
            // whose superclass is null.
            while (true) {
                if (clazz == null) {
                    break;
                }
                try {
                    method = clazz.getDeclaredMethod(methodName, parameters);
                    result = true;
                    android.util.Log.i(TAG, "found method ok:" + methodName);
                    break;
                } catch (NoSuchMethodException e) {
                    android.util.Log.e(TAG, e.getMessage());
                }
                clazz = clazz.getSuperclass();
            }
            // result stays false when no class in the chain declares the method, so the caller
            // gets null.
            if (!result) {
                method = null;
            }
            return method;
        }
    }
}
