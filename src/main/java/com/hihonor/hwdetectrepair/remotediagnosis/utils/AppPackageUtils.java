/*
 * Static helpers that read this app's version code and version name from PackageManager and fetch
 * the latest version name from the app store. isLastVersion combines both: it compares the local
 * and store version names as dot-stripped numbers. storeVersionName collects the store's answer
 * through an HttpCallBack and is marked for worker-thread use.
 */
package com.hihonor.hwdetectrepair.remotediagnosis.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.connection.HttpCallBack;
import com.hihonor.hwdetectrepair.commonlibrary.connection.NetError;
import com.hihonor.hwdetectrepair.commonlibrary.utils.AppStoreInfoUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app package common methods
 */
public class AppPackageUtils {
    private static final String TAG = "AppPackageUtils";

    private AppPackageUtils(){

    }

    /**
     * query application version code from package manager
     * @param context app context
     * @return app version code
     */
    public static String packageVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        // Stays 0 if the package lookup fails, so the method then returns "0".
        int versionCode = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "packageVersionCode exception");
        }
        return String.valueOf(versionCode);
    }

    /**
     * query application version name from package manager
     * @param context app context
     * @return app version name
     */
    public static String packageVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        // Stays null if the lookup fails, and that null is returned.
        String versionName = null;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "packageVersionName exception");
        }
        return versionName;
    }

    /**
     * judge current app version is last version
     * @param context app context
     * @return true if current app version is last version
     */
    public static boolean isLastVersion(Context context) {
        String currentVersion = packageVersionName(context);
        // A missing local version, or a missing store version below, counts as up to date.
        if (TextUtils.isEmpty(currentVersion)) {
            return true;
        }
        Log.i(TAG, "currentVersion: " + currentVersion);
        String storeVersion = storeVersionName(context);
        if (TextUtils.isEmpty(storeVersion)) {
            return true;
        }
        Log.i(TAG, "storeVersion: " + storeVersion);
        // The dots are removed and the digits are read as one number: "11.0.2" gives 1102 against
        // "11.1.0" giving 1110, so the result is false. Any other non-digit makes parseLong throw
        // NumberFormatException, which is not caught here.
        long storeVersionVal = Long.parseLong(storeVersion.replace(".", ""));
        long currentVersionVal = Long.parseLong(currentVersion.replace(".", ""));
        // An equal or higher local number counts as up to date.
        return currentVersionVal >= storeVersionVal;
    }

    /**
     * query application version from the app store
     * @param context app context
     * @return app version
     */
    @WorkerThread
    public static String storeVersionName(Context context) {
        // A one-element array lets the anonymous callback write the result; it defaults to "".
        final String[] storeVersionName = {""};
        AppStoreInfoUtils.syncQueryInfoFromAppStore(context, new HttpCallBack() {
            @Override
            public void succ(String response) {
                Log.i(TAG, "response: " + response);
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                try {
                    JSONObject responseBody = new JSONObject(response);
                    String version = responseBody.optString("version");
                    // Only a non-empty "version" field replaces the default.
                    if (!TextUtils.isEmpty(version)) {
                        storeVersionName[0] = version;
                    }
                } catch (JSONException ex) {
                    Log.e(TAG, "JSONException");
                }
            }

            @Override
            public void fail(NetError error) {
                // A network failure leaves the result as "".
                Log.e(TAG, "netError");
            }
        });
        // Returns whatever the callback wrote by the time the query call returns; that is "" on an
        // empty response, a missing field, bad JSON or a network failure.
        return storeVersionName[0];
    }
}
