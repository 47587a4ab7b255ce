/*
 * Answers package-manager questions about installed apps through one lazily created shared
 * instance, plus one static check. Each lookup goes through getApplicationInfo and turns a missing
 * package into a fallback value instead of an exception: false, the uid -1, or the label prefixed
 * with "unsupport". Callers such as AssociatedAppUtil spot unresolved packages by that prefix, so
 * the fallback text and the prefix check must change together.
 */
package com.hihonor.remoterepair.repairutil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用安装内部处理类<br>
 * 
 */
public class AppInstalledSingle {
    private static final int INVALID_VALUE = -1;
    private static final int DEFAULT_LIST_SIZE = 128;
    private static final String TAG = AppInstalledSingle.class.getSimpleName();
    /**
     * Volatile so that the double-checked locking in getInstance cannot hand another thread a
     * reference to a partly constructed instance.
     */
    private static volatile AppInstalledSingle sAppInstall;

    /**
     * 获取实例
     *
     * @return AppInstalledSingle实例
     */
    public static AppInstalledSingle getInstance() {
        if (null == sAppInstall) {
            synchronized (AppInstalledSingle.class) {
                // Checked again inside the lock because another thread may have created the
                // instance while this one was waiting.
                if (null == sAppInstall) {
                    sAppInstall = new AppInstalledSingle();
                }
            }
        }
        return sAppInstall;
    }

    /**
     * 检查对应应用是否被安装
     *
     * @param context 上下文
     * @param packageName 应用包名
     * @return true表示被安装，false表示未安装
     **/
    public boolean isAppInstalled(Context context, String packageName) {
        if (null == context) {
            return false;
        }
        ApplicationInfo info;
        try {
            // Flags 0 asks for no extra data, since only existence matters here. A missing package
            // throws NameNotFoundException, which this method turns into false.
            info = context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException tx) {
            tx.printStackTrace();
            return false;
        }
        return (null != info);
    }

    /**
     * 获取指定包的uid
     *
     * @param packageManager 包管理类
     * @param packageName 包名
     * @return 返回指定包的uid
     */
    public int getUid(PackageManager packageManager, String packageName) {
        // -1 is returned unchanged for a null argument or for a package that cannot be found, so
        // callers must read it as "no uid".
        int uid = INVALID_VALUE;
        if (null == packageManager || null == packageName) {
            return uid;
        }
        try {
            ApplicationInfo info =
                    packageManager.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (null != info) {
                uid = info.uid;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getUid can not getApplicationInfo ");
        }
        return uid;
    }

    /**
     * 通过传入的包名获取包相关信息
     *
     * @param context 当前上下文环境
     * @param packageName 包名
     * @return 返回包相关信息
     **/
    public String getApplicationName(Context context, String packageName) {
        String applicationName;
        if (null == context || null == packageName) {
            return "";
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            applicationName = packageManager
                    .getApplicationLabel(packageManager.getApplicationInfo(packageName,
                            PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {

            // relevant information cannot be get when getApplicationInfo
            applicationName = "unsupport" + packageName;
        }
        return applicationName;
    }

    /**
     * 通过传入的包名获取包相关信息
     *
     * @param context 当前上下文环境
     * @param packageNames 包名(s)列表
     * @return 返回的包相关信息列表
     **/
    public List<String> getApplicationNames(Context context, List<String> packageNames) {
        // The result is never null. For a non-null context it holds one entry per input name, in
        // input order, and unresolved names get the "unsupport" prefix, so its size matches the
        // input list.
        List<String> names = new ArrayList<>(DEFAULT_LIST_SIZE);
        if (null == context) {
            return names;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageNames != null) {
            for (String packageName : packageNames) {
                try {
                    names.add(packageManager
                            .getApplicationLabel(packageManager.getApplicationInfo(packageName,
                                    DEFAULT_LIST_SIZE)).toString());
                } catch (PackageManager.NameNotFoundException tx) {
                    names.add("unsupport" + packageName);
                    Log.e("getApplicationName", "getApplicationName ERROR");
                }
            }
        }
        return names;
    }

    /**
     * 获取是否默认全面屏
     *
     * @param context 上下文
     * @param packageName 需要检测的包名
     * @return 是否是全面屏判定
     */
    public static boolean hasDefaultFullScreen(Context context, String packageName) {
        // Static, unlike the other lookups, so it needs no instance from getInstance.
        if (null == context) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (null == packageManager) {
            return false;
        }
        int targetSdkVersion;
        try {
            targetSdkVersion = packageManager.getApplicationInfo(packageName,
                    DEFAULT_LIST_SIZE).targetSdkVersion;
        } catch (PackageManager.NameNotFoundException tx) {
            Log.e(TAG, "name not found exception");
            return false;
        }
        // Build.VERSION_CODES.O is API level 26, so a target SDK of 25 gives false and 28 gives
        // true. A missing package also gives false.
        return targetSdkVersion >= Build.VERSION_CODES.O;
    }
}
