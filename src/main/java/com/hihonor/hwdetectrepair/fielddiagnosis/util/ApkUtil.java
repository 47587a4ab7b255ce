/*
 * Uninstalls the running app package when it moves to the background, unless its APK file exists
 * under the system app directory or under that path mirrored beneath the data init directory.
 * initUitl registers one shared lifecycle callback on the Application. Each onActivityStopped then
 * calls uninstallIfInBackground, which reads the top running task and does nothing while that task
 * belongs to the app's package. Otherwise, a stop of FieldDetectActivity goes through the
 * USB-gated path. A stop of any other activity uninstalls directly. The static sIsConnectUsb flag
 * is shared state: callers set it through setIsConnectUsb, and every uninstall clears it.
 */
package com.hihonor.hwdetectrepair.fielddiagnosis.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.VersionedPackage;
import android.os.Bundle;
import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.fielddiagnosis.ui.FieldDetectActivity;

import java.io.File;
import java.util.List;

/**
 * HwDetectRepair to uninstall
 * uninstall HwDetectRepair when app background
 */
public class ApkUtil {
    private static final String TAG = "ApkUtil";
    /**
     * Compared with the package of the top running task in isTopActivity. It is a fixed string,
     * not context.getPackageName().
     */
    private static final String PACKAGE_NAEM = "com.hihonor.hwdetectrepair";
    private static final String APK_NAME = "HwDetectRepair.apk";
    /**
     * With the Unix separator this gives "/system/app/" followed by the app directory;
     * hadSystemApk looks for APK_NAME inside it.
     */
    private static final String SYSTEM_DIR = File.separator + "system" + File.separator + "app"
        + File.separator + "HwDetectRepair";
    /**
     * Used as a prefix of SYSTEM_DIR, so the second path checked is "/data/hw_init/system/app/..."
     * plus APK_NAME.
     */
    private static final String NXT_SYSTEM_DIR = File.separator + "data" + File.separator + "hw_init";
    /**
     * Created lazily once and reused, so every initUitl call registers the same callback object.
     */
    private static ActivityLifecycle sActivityLifecycle;
    /**
     * Only read by isNeedUninstallApk, and reset to false at the start of every unInstallApk call.
     */
    private static boolean sIsConnectUsb = false;

    private ApkUtil() {
    }

    /**
     * init ActivityLifecycle to uninstall apk
     *
     * @param context context
     */
    public static void initUitl(final Context context) {
        // With a system copy of the APK no callback is registered, so activity stops never trigger
        // an uninstall.
        if (hadSystemApk()) {
            Log.i(TAG, "had System Apk");
            return;
        }
        if (sActivityLifecycle == null) {
            sActivityLifecycle = new ActivityLifecycle();
        }
        // Only an Application can register lifecycle callbacks; any other Context returns here
        // with nothing registered.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(sActivityLifecycle);
        }
    }

    private static class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The detection screen is matched by exact class name, so a subclass of
            // FieldDetectActivity takes the non-detection path.
            String activityName = activity.getClass().getName();
            if (FieldDetectActivity.class.getName().equals(activityName)) {
                uninstallIfInBackground(activity, true);
            } else {
                uninstallIfInBackground(activity, false);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    private static void uninstallApkOnAppBackground(Context context, boolean isDetectActivity) {
        // The system APK check runs again here because uninstallIfInBackground is public and can
        // be reached without initUitl.
        if (context == null || hadSystemApk()) {
            Log.e(TAG, "no uninstall");
            return;
        }
        // Non-detection activities uninstall unconditionally; the detection activity also needs
        // the USB flag (see isNeedUninstallApk).
        if (!isDetectActivity) {
            unInstallApk(context);
        } else {
            uninstallApkFinishDetection(context);
        }
    }

    /**
     * Uninstall the apk after detection finished, if uninstall is needed.
     *
     * @param context context
     */
    public static void uninstallApkFinishDetection(Context context) {
        if (context == null || !isNeedUninstallApk()) {
            Log.e(TAG, "no uninstall");
            return;
        }
        unInstallApk(context);
    }

    private static void unInstallApk(Context context) {
        Log.i(TAG, "delete apk start");
        // Clearing the flag first makes any later isNeedUninstallApk call return false until USB
        // is reported again.
        setIsConnectUsb(false);
        final PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Round-trips versionCode through a string, so versionCode 57 becomes "57" and then 57
            // again for the VersionedPackage.
            final String versionCodeString = "" + packageInfo.versionCode;
            VersionedPackage vp =
                    new VersionedPackage(context.getPackageName(), Integer.parseInt(versionCodeString));
            // The IntentSender comes from a PendingIntent over an empty Intent with request code
            // 0; the uninstall status it receives is not read here.
            packageManager.getPackageInstaller().uninstall(vp,
                    PendingIntent.getActivity(context, 0, new Intent(), 0).getIntentSender());
        } catch (PackageManager.NameNotFoundException e) {
            if (PendingIntent.getActivity(context, 0, new Intent(), 0) != null) {
                // If the package lookup fails, this falls back to uninstalling by package name
                // alone, with no version.
                packageManager.getPackageInstaller().uninstall(context.getPackageName(),
                        PendingIntent.getActivity(context, 0, new Intent(), 0).getIntentSender());
                Log.e(TAG, "uninstall apk error");
            }
        }
        Log.i(TAG, "delete apk over");
    }

    /**
     * set whether USB is connected, which decides whether the apk needs uninstall
     *
     * @param connectUsb true is need uninstall HwDetectRepair
     */
    public static void setIsConnectUsb(boolean connectUsb) {
        Log.i(TAG, "IsConnectUsb " + connectUsb);
        sIsConnectUsb = connectUsb;
    }

    /**
     * to judge if need uninstall
     *
     * @return is need uninstall
     */
    public static boolean isNeedUninstallApk() {
        // True only when both hold: USB flag set and no system APK; e.g. flag true with the system
        // file present gives false.
        if (!sIsConnectUsb) {
            return false;
        }
        return !hadSystemApk();
    }

    /**
     * determine  whether has APK in systemDir
     *
     * @return true   There is an APK file.
     * <p>
     * false  There is no APK file.
     */
    private static boolean hadSystemApk() {
        File file = new File(SYSTEM_DIR, APK_NAME);
        if (file.exists()) {
            return true;
        }
        // Reached only when the first path is missing.
        File hawFile = new File(NXT_SYSTEM_DIR + SYSTEM_DIR, APK_NAME);
        return hawFile.exists();
    }

    /**
     * uninstall the apk when HwDetectRepair is in background
     *
     * @param context          context
     * @param isDetectActivity is the activity is Inner test fragment's parent activity
     */
    public static void uninstallIfInBackground(final Context context, final boolean isDetectActivity) {
        if (context == null) {
            Log.w(TAG, "context is empty");
            return;
        }
        // determine  activity's parent is background

        Object object = context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager activityManager = null;
        if (object instanceof ActivityManager) {
            activityManager = (ActivityManager) object;
        }
        if (activityManager == null) {
            return;
        }
        // Another activity of the same package still on top means the app is not in the
        // background, so nothing is uninstalled.
        if (isTopActivity(activityManager)) {
            return;
        }
        uninstallApkOnAppBackground(context, isDetectActivity);
    }

    /**
     * judge HwDetectRepair is top activity
     *
     * @param activityManager activity manager
     * @return true if the top activity belongs to HwDetectRepair
     */
    private static boolean isTopActivity(ActivityManager activityManager) {
        // Asks for at most one task, the most recent one.
        List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(1);
        if (taskInfos != null && taskInfos.size() > 0) {
            // gets the package name of the top Activity running in the current foreground
            final String taskTopPackageName = taskInfos.get(0).topActivity.getPackageName();
            // An empty top package name counts as not the app, so the caller goes on to uninstall.
            if (!TextUtils.isEmpty(taskTopPackageName)) {
                Log.i(TAG, "taskTopPackageName" + taskTopPackageName);
                if (PACKAGE_NAEM.equals(taskInfos.get(0).topActivity.getPackageName())) {
                    Log.i(TAG, "isTopActivity");
                    return true;
                }
            }
        }
        return false;
    }
}
