/*
 * Runs a compatibility check for third-party apps through a bound ConnectionService.
 * startDetection binds the service, and onServiceConnected stores the connector and sends a
 * Base64-encoded JSON of package names and version names. The server reply is filtered down to
 * apps reported incompatible whose installed version name still matches, and those apps go to a
 * second app-store query. That reply becomes AppResult entries in mThirdAppResults. The finishing
 * paths call setTestOver, which unbinds the service once and reports to the listener;
 * getCompatibility and getThirdAppUpdateResult read the state left behind.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.appcrash;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;

import com.hihonor.detectrepair.detectionengine.detections.function.thirdparty.AppResult;
import com.hihonor.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.hihonor.hwdetectrepair.commonlibrary.Log;
import com.hihonor.hwdetectrepair.commonlibrary.Utils;
import com.hihonor.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.hihonor.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.hihonor.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.hihonor.hwdetectrepair.commonlibrary.utils.HashMapSerializable;
import com.hihonor.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 三方应用兼容性检测
 *
 */
public class ThirdAppCompatibilityCheck {
    private static final String TAG = ThirdAppCompatibilityCheck.class.getSimpleName();

    /**
     * 三方应用客户端ID
     */
    private static final int THIRD_APP_CLIENT = 2;

    /**
     * 应用商店SPID
     */
    private static final String APP_STORE_SPID = "rom_00001";

    /**
     * 三方应用兼容性对外接口
     */
    private static final String EXTERNAL_API_METHOD = "hiapp.external.adaptCheck";

    private static final String UTF_8 = "UTF-8";

    private static final String APP_VER = "appVer";

    private static final String PACKAGE_NAME = "packageName";

    private static final String PRODUCT_VER = "productVer";

    private static final String ANDROID_VER = "androidVer";

    private static final String REPAIR_APPGALLERY_SEARCH = "REPAIR_APPGALLERY_SEARCH";

    private static final String IS_COMPATIBILITY = "isCompatibility";

    /**
     * Compared with optString(IS_COMPATIBILITY), which turns the value into text, so both a JSON
     * boolean false and the string "false" match.
     */
    private static final String FALSE = "false";

    private static final int EMUI_VERSION_P = 9;

    private static final String APP_DATA = "appData";

    /**
     * 应用上架搜索接口返回带isFound
     */
    private static final String IS_FOUND = "isFound";

    private static final String IS_OPEN = "isOpen";

    private static final String IS_ADAPT = "isAdapt";

    private static final String PKG_NAME = "pkgName";

    private static final String RESULT = "result";

    private static final String VERSION = "version";

    private static final String VERSION_CODE = "versionCode";

    private static final String RTN_CODE = "rtnCode";

    private static final String EMPTY_STRING = "";

    private static final String RIGHT_PARENTHESES = ")";

    private static final String LEFT_PARENTHESES = "(";

    private static final String SINGLE_QUOTE = "'";

    /**
     * 列表和字符串的初始容量
     */
    private static final int NUMBER_APP_SIZE = 16;

    /**
     * Results handed out by getThirdAppUpdateResult; cleared on failure paths and filled by
     * addIncompatibleThirdApp or saveThirdAppDetectionResult.
     */
    private List<AppResult> mThirdAppResults = new ArrayList<>(NUMBER_APP_SIZE);

    /**
     * Display labels, taken from mPkgNames, of apps the server flagged; used as the fallback
     * result when the app-store reply cannot be used.
     */
    private List<String> mIncompatibleThirdApps = new ArrayList<>(NUMBER_APP_SIZE);

    /**
     * Set to false as soon as the server flags at least one app, before the app-store query, and
     * stays false whatever that query returns.
     */
    private boolean mIsCompatible = true;

    /**
     * Package name to long version code, filled in joinAppCompatibilityJson and read by parseJson
     * to build the app-store request.
     */
    private Map<String, Long> mVersionCodeMap;

    /**
     * Package name to display label, filled in joinAppCompatibilityJson; the result lists show
     * these labels rather than package names.
     */
    private Map<String, String> mPkgNames;

    private Context mContext;

    private String mSingleAppPackage;

    /**
     * Set in onServiceConnected and cleared on disconnect; both server requests go through it.
     */
    private ConnectionService.ServerConnector mServerService = null;

    private TaskListenerInterface mListener;

    /**
     * 三方应用兼容性检测
     * 
     * @param context     android context
     * @param packageName 三方应用包名
     */
    public ThirdAppCompatibilityCheck(Context context, String packageName) {
        mContext = context;
        mSingleAppPackage = packageName;
    }

    /**
     * 启动检测
     * 
     * @param listener 中间结果返回
     */
    public void startDetection(TaskListenerInterface listener) {
        // The listener is stored before binding because every later step reports through it from
        // the service callbacks.
        mListener = listener;
        initService();
    }

    /**
     * Binding is asynchronous: the check continues only in onServiceConnected. With a null context
     * nothing is bound and the listener is never called.
     */
    private void initService() {
        if (mContext != null) {
            try {
                Intent service = new Intent(mContext, ConnectionService.class);
                // BIND_AUTO_CREATE starts the service if it is not already running.
                mContext.bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "activity not found");
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "service unregistered");
            }
        }
    }

    /**
     * setTestOver sets this field to null after unbinding, so a non-null value means the service
     * may still be bound.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.w(TAG, "connect service");
            // safeTypeConvert yields an empty result when the binder is not a ServerConnector,
            // leaving the connector null.
            mServerService = Utils.safeTypeConvert(service, ConnectionService.ServerConnector.class).orElse(null);
            getThirdAppCheckResult();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "disconnect service");
            mServerService = null;
        }
    };

    /**
     * Builds the request JSON. Each package adds its quoted name and version name to two parallel
     * strings and records its version code and label in the maps. An empty return tells the caller
     * there is nothing to send.
     */
    private String joinAppCompatibilityJson() {
        List<PackageInfo> packageInfos = new ArrayList<>(NUMBER_APP_SIZE);
        // With no packages the check finishes as passed through setTestOver(true), and the empty
        // string stops the caller from sending a request.
        if (packageInfos.isEmpty()) {
            setTestOver(true);
            return EMPTY_STRING;
        }
        StringBuilder packageNames = new StringBuilder(NUMBER_APP_SIZE);
        StringBuilder versionNames = new StringBuilder(NUMBER_APP_SIZE);
        mVersionCodeMap = new HashMap<>(NUMBER_APP_SIZE);
        mPkgNames = new HashMap<>(NUMBER_APP_SIZE);
        for (PackageInfo packageinfo : packageInfos) {
            Utils.appendMethod(packageNames, SINGLE_QUOTE + packageinfo.packageName + SINGLE_QUOTE);
            Utils.appendMethod(versionNames, SINGLE_QUOTE + packageinfo.versionName + SINGLE_QUOTE);
            // getLongVersionCode exists from Android API level 28.
            mVersionCodeMap.put(packageinfo.packageName, packageinfo.getLongVersionCode());
            mPkgNames.put(packageinfo.packageName,
                packageinfo.applicationInfo.loadLabel(mContext.getPackageManager()).toString());
        }
        JSONObject appVersionJson = null;
        try {
            appVersionJson = new JSONObject();
            // Each value is wrapped in single quotes and the joined list in parentheses; a version
            // name 1.0 appears as '1.0' inside the brackets.
            appVersionJson.put(APP_VER, LEFT_PARENTHESES + versionNames.toString() + RIGHT_PARENTHESES);
            appVersionJson.put(PACKAGE_NAME, LEFT_PARENTHESES + packageNames.toString() + RIGHT_PARENTHESES);
            appVersionJson.put(PRODUCT_VER, DeviceInfo.getSystemVersionDefaultNull());
            appVersionJson.put(ANDROID_VER, Utils.getAndroidVersionNum());
        } catch (JSONException error) {
            Log.e(TAG, "joinAppCompatibilityJson json error");
        }
        return appVersionJson.toString();
    }

    /**
     * The empty-string check relies on joinAppCompatibilityJson having already reported
     * completion, so no second setTestOver is needed here.
     */
    private void getThirdAppCheckResult() {
        try {
            String param = joinAppCompatibilityJson();
            if (EMPTY_STRING.equals(param)) {
                return;
            }
            // Flags select the URL-safe alphabet ('-' and '_' instead of '+' and '/'), drop
            // trailing '=' padding and omit line breaks. The output is ASCII, so reading it back
            // as UTF-8 is lossless.
            byte[] base64Byte = Base64.encode(param.getBytes(UTF_8),
                Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
            String content = new String(base64Byte, UTF_8);
            Bundle normalParam = new Bundle();
            normalParam.putString("content", content);
            // The reply arrives in ThirdAppCompatibilityServerCallback.
            mServerService.checkThirdAppCompatibility(normalParam, new ThirdAppCompatibilityServerCallback());
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "not support the encoding : " + UTF_8);
        }
    }

    /**
     * Reads the "data" array of the reply. Any JSON or cast failure yields an empty array, which
     * the callback treats as all apps compatible. mIncompatibleThirdApps may still hold labels
     * added before the failure.
     */
    private JSONArray getIncompatibleAppParam(String result) {
        JSONArray array = new JSONArray();
        try {
            JSONObject detectionResult = new JSONObject(result);
            array = parseJson(detectionResult.optJSONArray("data"));
        } catch (JSONException e) {
            Log.e(TAG, "getIncompatibleAppParam JSONException!!");
        } catch (ClassCastException e) {
            Log.e(TAG, "getIncompatibleAppParam ClassCastException!!");
        }
        return array;
    }

    /**
     * Keeps only entries marked incompatible whose reported appVer equals the installed version
     * name. For example, if the server flags 2.0 but the phone now has 2.1, the entry is skipped.
     * Array elements that are not objects are also skipped.
     */
    private JSONArray parseJson(JSONArray paramsJson) throws JSONException, ClassCastException {
        JSONArray array = new JSONArray();
        if (paramsJson == null) {
            return array;
        }
        int length = paramsJson.length();
        for (int i = 0; i < length; i++) {
            JSONObject appJson = Utils.safeTypeConvert(paramsJson.get(i), JSONObject.class).orElse(null);
            if (appJson == null) {
                continue;
            }
            if (FALSE.equals(appJson.optString(IS_COMPATIBILITY))) {
                String packageName = appJson.optString(PACKAGE_NAME);
                String appVer = appJson.optString(APP_VER);
                String currentAppVer = Utils.getAppCurrentVersionName(mContext, packageName);
                if (!NullUtil.isNull(currentAppVer) && currentAppVer.equals(appVer)) {
                    JSONObject appInfo = new JSONObject();
                    // The label comes from mPkgNames, so a package absent from the request adds a
                    // null label.
                    mIncompatibleThirdApps.add(mPkgNames.get(packageName));
                    long versionCode = mVersionCodeMap.get(packageName);
                    appInfo.put(PKG_NAME, packageName);
                    appInfo.put(VERSION, appVer);
                    // Each kept app becomes {pkgName, version, versionCode}; the array is sent as
                    // the "apps" field of the app-store query.
                    appInfo.put(VERSION_CODE, versionCode);
                    array.put(appInfo);
                }
            }
        }
        return array;
    }

    /**
     * Handles the compatibility reply. Success is detected only by the substring "Succ" anywhere
     * in the text.
     */
    private class ThirdAppCompatibilityServerCallback implements ConnectorCallback {
        @Override
        public void onServerResponse(String result) {
            // A null or unsuccessful reply clears any results and ends the check as failed.
            if (result == null || !result.contains("Succ")) {
                Log.i(TAG, "ThirdAppCompatibilityServerCallback response not succ");
                mThirdAppResults.clear();
                setTestOver(false);
                return;
            }
            JSONArray arrayData = getIncompatibleAppParam(result);
            if (arrayData.length() > 0) {
                Log.i(TAG, "ThirdAppCompatibilityServerCallback has incompatible apps : " + arrayData.length());
                mIsCompatible = false;
                queryInformationFromAppStore(arrayData.toString());
            } else {
                // No flagged app with a matching version means the check passes with an empty
                // result list.
                mThirdAppResults.clear();
                setTestOver(true);
            }
        }
    }

    /**
     * Builds the app-store request map. nspKey is computed from the map as filled so far, so it
     * must stay the last entry; any field added after it is not seen by getNspKey.
     */
    private void queryInformationFromAppStore(String params) {
        String ts = Utils.getTimeStamp();
        String version = Utils.getAndroidVersionNum();
        String emuiApiLevel = String.valueOf(Utils.getEmuiApiLevel());
        String phoneType = Utils.getPhoneType();
        String salt = Utils.getSalt();
        Map<String, String> hashMapParam = new HashMap<>(NUMBER_APP_SIZE);
        hashMapParam.put("apps", params);
        hashMapParam.put("spId", APP_STORE_SPID);
        hashMapParam.put("ts", ts);
        hashMapParam.put("method", EXTERNAL_API_METHOD);
        hashMapParam.put(ANDROID_VER, version);
        hashMapParam.put("emuiApiLevel", emuiApiLevel);
        hashMapParam.put("phoneType", phoneType);
        hashMapParam.put("salt", salt);
        hashMapParam.put("clientVer", String.valueOf(THIRD_APP_CLIENT));
        hashMapParam.put("nspKey", Utils.getNspKey(hashMapParam, mContext));
        Bundle normalParam = new Bundle();
        // The map is wrapped in HashMapSerializable so it can be stored in the Bundle with
        // putSerializable.
        normalParam.putSerializable(APP_DATA, new HashMapSerializable(hashMapParam));
        mServerService.checkAppStore(normalParam, new AppStoreServerCallback());
    }

    /**
     * Parses the store reply first, then ends the check: true when at least one AppResult was
     * produced and false when none was. Without a listener the results are still parsed, but
     * setTestOver is not called.
     */
    private class AppStoreServerCallback implements ConnectorCallback {
        @Override
        public void onServerResponse(String result) {
            parseAppStoreResult(result);
            if (mListener == null) {
                return;
            }
            if (mThirdAppResults.isEmpty()) {
                Log.i(TAG, "AppStoreServerCallback appresult empty");
                setTestOver(false);
            } else {
                setTestOver(true);
            }
        }
    }

    /**
     * An empty reply falls back to one entry listing all flagged apps. A reply with "result",
     * isOpen 1 and rtnCode 0 is split per app; any other parsed reply also falls back. A JSON
     * error, such as a missing isOpen, leaves the list empty, so the callback reports false.
     */
    private void parseAppStoreResult(String appStoreResult) {
        if (TextUtils.isEmpty(appStoreResult)) {
            mThirdAppResults.clear();
            addIncompatibleThirdApp();
            return;
        }
        try {
            JSONObject json = new JSONObject(appStoreResult);
            if (json.has(RESULT)) {
                int isApkOpen = json.getInt(IS_OPEN);
                int appStoreCode = json.getInt(RTN_CODE);
                JSONArray appResult = json.getJSONArray(RESULT);
                // For example, isOpen 1 with rtnCode 0 is accepted, while isOpen 0 or any non-zero
                // rtnCode sends the reply to the fallback.
                boolean isResultError = isApkOpen != 1 || appStoreCode != 0;
                if (appResult != null && !isResultError) {
                    saveThirdAppDetectionResult(appResult);
                    return;
                }
                addIncompatibleThirdApp();
                Log.i(TAG, "parseAppStoreResult isResultError, isResultError : " + isResultError);
            } else {
                addIncompatibleThirdApp();
                Log.i(TAG, "parseAppStoreResult app store response has no result");
            }
        } catch (JSONException e) {
            Log.e(TAG, "parseAppStoreResult JSONException");
            mThirdAppResults.clear();
        }
    }

    /**
     * Adds a single AppResult whose extra lists every flagged label. Nothing is added when the
     * list is empty, which makes AppStoreServerCallback report false.
     */
    private void addIncompatibleThirdApp() {
        if (mIncompatibleThirdApps.size() > 0) {
            AppResult appResult = new AppResult("847001022", "547001022", 1);
            StringBuilder packageNames = new StringBuilder(NUMBER_APP_SIZE);
            for (String pakageName : mIncompatibleThirdApps) {
                Utils.appendMethod(packageNames, pakageName);
            }
            appResult.addFaultExtra(packageNames.toString());
            mThirdAppResults.add(appResult);
        }
    }

    /**
     * Splits the store's per-app entries. Apps with isFound 1 and isAdapt 1 go to a searchable
     * result carrying the search repair id; any other combination, such as isFound 1 with isAdapt
     * 0, goes to an incompatible result. At most two AppResults are added.
     */
    private void saveThirdAppDetectionResult(JSONArray appResult) {
        List<String> appsFromAppStore = new ArrayList<>(NUMBER_APP_SIZE);
        List<String> incompatibleAppsInAppStore = new ArrayList<>(NUMBER_APP_SIZE);
        StringBuilder packageNames = new StringBuilder(NUMBER_APP_SIZE);
        StringBuilder searchablePackageNames = new StringBuilder(NUMBER_APP_SIZE);
        try {
            int appCount = appResult.length();
            // A JSONException in this loop leaves the try block before either AppResult is built,
            // so the whole reply adds nothing.
            for (int j = 0; j < appCount; j++) {
                JSONObject json = appResult.getJSONObject(j);
                String pkgName = json.getString(PKG_NAME);
                int isFound = json.getInt(IS_FOUND);
                int isAdapt = json.getInt(IS_ADAPT);
                if (isFound == 1 && isAdapt == 1) {
                    appsFromAppStore.add(mPkgNames.get(pkgName));
                } else {
                    incompatibleAppsInAppStore.add(mPkgNames.get(pkgName));
                }
            }
            if (appsFromAppStore.size() > 0) {
                AppResult searchableApps = new AppResult("847001021", "547001021",
                    1);
                searchableApps.setRepairId(REPAIR_APPGALLERY_SEARCH);
                for (String appName : appsFromAppStore) {
                    Utils.appendMethod(searchablePackageNames, appName);
                }
                searchableApps.addFaultExtra(searchablePackageNames.toString());
                mThirdAppResults.add(searchableApps);
            }
            if (incompatibleAppsInAppStore.size() > 0) {
                AppResult incompatibleApps = new AppResult("847001022",
                    "547001022", 1);
                for (String appName : incompatibleAppsInAppStore) {
                    Utils.appendMethod(packageNames, appName);
                }
                incompatibleApps.addFaultExtra(packageNames.toString());
                mThirdAppResults.add(incompatibleApps);
            }
        } catch (JSONException e) {
            Log.e(TAG, "saveThirdAppDetectionResult JSONException");
        }
    }

    /**
     * 获取应用是否兼容
     * 
     * @return boolean true:应用兼容 false:应用不兼容
     */
    public boolean getCompatibility() {
        return mIsCompatible;
    }

    /**
     * 获取单应用检测结果
     * 
     * @return 单应用结果
     */
    public List<AppResult> getThirdAppUpdateResult() {
        return mThirdAppResults;
    }

    /**
     * Unbinds the service at most once and then passes the outcome to the listener.
     */
    private void setTestOver(boolean result) {
        if (mServiceConnection != null) {
            try {
                mContext.unbindService(mServiceConnection);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "service unregistered");
            }

            // Clearing the field stops a later call from unbinding again, which would throw
            // IllegalArgumentException for a connection that is no longer registered.
            mServiceConnection = null;
        }
        if (mListener != null) {
            mListener.onTestComplete(result);
        }
    }
}
